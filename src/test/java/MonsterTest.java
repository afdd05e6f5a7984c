/*
 * Checks monsters, statuses, drops and hero levelling by driving a fresh game through Play's key
 * presses and ticks, then reading actors' stats arrays, flags and drawn pixels. Each test instance
 * starts a new game and reseeds GameUtils.random, so random outcomes repeat from run to run.
 * Actors are looked up by class id on GameWorld's linked actor list, either the first match
 * through Play.find or a total through count.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Emulator.class)
public class MonsterTest {
    /**
     * Field initialisers run before the constructor body, so the new game is started before the
     * seed of 7 is set.
     */
    private final Play play = new Play().newGame();
    private final Hero hero = GameWorld.hero;

    public MonsterTest() {
        // A fixed seed makes every random roll repeat; a test that needs another outcome replaces
        // it, as the wolf test does with 5.
        GameUtils.random = new Random(7);
    }

    /**
     * Follows nextActor from firstActor until a negative index; an empty list gives 0.
     */
    private static int count(int classId) {
        int n = 0;
        for (int i = GameWorld.firstActor; i >= 0; i = GameWorld.nextActor[i])
            if (GameWorld.actors[i].classId == classId)
                n++;
        return n;
    }

    @Test
    public void theHeroKillsAWolfACoinDropsAndWalkingOverItRaisesGold() {
        // the level-1 wolf drops no coin or one: with this seed, one
        GameUtils.random = new Random(5);
        GameWorld.enterRoom(3, 430, -1);
        // Damage lowers stats[0] (see aZoneHurtsWhileTheHeroIsInIt), so a large value keeps the
        // hero standing through the whole fight.
        hero.stats[0] = hero.stats[1] = 5000;
        Actor wolf = Play.find(4);
        // The loop stops once the wolf's stats[0] reaches 0, and after 200 presses at most.
        for (int i = 0; i < 200 && wolf.stats[0] > 0; i++) {
            // When the hero faces away from the wolf, he walks to 20 px on his own side of it: a
            // wolf at x 300 with the hero at 250 sends him to 280. Positions are fixed point, so
            // >> 8 gives pixels.
            if (wolf.posX > hero.posX != (hero.getFacingSign() > 0))
                play.walkTo((wolf.posX >> 8) + (wolf.posX > hero.posX ? -1 : 1) * 20);
            play.press(-5);
        }
        assertEquals(0, wolf.stats[0]);
        assertEquals(5, hero.stats[7]);
        // Thirty ticks pass before the coin is looked up.
        play.ticks(30);
        Actor coin = Play.find(60);
        assertNotNull(coin);
        play.walkTo(coin.posX >> 8);
        // stats[9] is the value addGold raises and buying spends in NpcTest.
        assertTrue(hero.stats[9] > 0);
    }

    @Test
    public void statsGrowWithTheMonstersLevel() {
        Actor wolf = Actor.spawnActor(4, 0, 100 << 8, 100 << 8, false);
        wolf.stats[4] = 3;
        // updateLogic recomputes the stats from stats[4]; the two levels tested fit 15 plus 8 per
        // level above 1 for stats[1].
        wolf.updateLogic();
        assertEquals(31, wolf.stats[1]);
        assertEquals(14, wolf.stats[5]);
        assertEquals(21, wolf.stats[23]);
        wolf.stats[4] = 1;
        wolf.updateLogic();
        assertEquals(15, wolf.stats[1]);
    }

    @Test
    public void luckDecidesTheDropsTier() {
        // Only the two extremes of stats[22] are checked: one of four name prefixes at 1000, one
        // fixed name at -1000.
        hero.stats[22] = 1000;
        String name = ItemFactory.createDrop(0).name;
        assertTrue(name, name.startsWith("白虎") || name.startsWith("青龙") || name.startsWith("玄武") || name.startsWith("朱雀"));
        hero.stats[22] = -1000;
        assertEquals("小刀", ItemFactory.createDrop(0).name);
    }

    @Test
    public void statusesActOnTheHeroAndWearOff() {
        assertTrue(hero.tryAction(1, 1000, 0));
        assertTrue(hero.hasFlag(1077936128));
        assertEquals("冰冻", hero.getStatusName());
        // Twelve ticks are enough for the flag to clear and the status name to go back.
        play.ticks(12);
        assertFalse(hero.hasFlag(1077936128));
        assertEquals("正常", hero.getStatusName());
        hero.tryAction(4, 2000, 5);
        int hp = hero.stats[0];
        // Thirteen ticks lower stats[0], and 26 in all end action 4.
        play.ticks(13);
        assertTrue(hero.stats[0] < hp);
        play.ticks(13);
        assertFalse(hero.actionActive[4]);
    }

    @Test
    public void theHiveSpawnsQueensUpToItsCapAndTheyShootAndSpawnWasps() {
        GameWorld.enterRoom(5, 200, -1);
        hero.stats[0] = hero.stats[1] = 30000;
        int most = 0;
        for (int i = 0; i < 600; i++) {
            play.ticks(1);
            // The peak over all 600 ticks is kept, so queens dying and respawning do not hide the
            // cap of 2.
            most = Math.max(most, count(3));
        }
        assertEquals(2, most);
        assertTrue(count(2) > 0);
    }

    @Test
    public void aJarBreaksSpillsAndStaysBroken() {
        Actor jar = Play.find(70);
        play.walkTo(84);
        // Holds -4 for one tick, the key walkTo uses to move right, so the hero faces right before
        // striking.
        play.hold(-4, 1);
        play.press(-5);
        play.ticks(10);
        assertEquals(11, jar.actionId);
        assertEquals(11, jar.getParam(7));
        // Class 60 is the coin class from the wolf test, so at least three coins spill.
        assertTrue(count(60) >= 3);
    }

    @Test
    public void theBossBarShowsAndFallsWithTheBearsHp() {
        GameWorld.enterRoom(8, 300, -1);
        Actor bear = Play.find(5);
        play.ticks(2);
        Image screen = Image.createImage(176, 220);
        int[] rgb = new int[1];
        GameWorld.drawScene(screen.getGraphics(), 0);
        screen.getRGB(rgb, 0, 1, 41, 206, 1, 1);
        // The bar is sampled at screen pixel (41, 206) on a 176 by 220 frame.
        assertEquals(0xff0000, rgb[0] & 0xffffff);
        bear.applyDamage(-600, -1);
        GameWorld.drawScene(screen.getGraphics(), 0);
        // After the damage the point 10 px further right is sampled, which must no longer be red.
        screen.getRGB(rgb, 0, 1, 41 + 10, 206, 1, 1);
        assertFalse(0xff0000 == (rgb[0] & 0xffffff));
    }

    @Test
    public void theRockBreaksOnlyToTheMace() {
        GameWorld.enterRoom(5, 175, 191);
        Actor rock = Play.find(71);
        play.hold(-4, 1);
        play.press(-5);
        play.ticks(6);
        // A strike with the starting gear leaves the rock's stats[0] at 30.
        assertEquals(30, rock.stats[0]);
        hero.stats[4] = 12;
        hero.addEquip(ItemFactory.newItem(0, 10, true), false, 0, 0);
        assertTrue(hero.equipItem(0));
        // Striking is repeated up to 20 times, until the rock reaches action 6.
        for (int i = 0; i < 20 && rock.actionId != 6; i++)
            play.press(-5);
        play.ticks(10);
        assertEquals(6, rock.actionId);
    }

    @Test
    public void aZoneHurtsWhileTheHeroIsInIt() {
        GameWorld.enterRoom(4, 690, -1);
        play.ticks(3);
        // Three ticks in the room are enough to bring stats[0] below stats[1].
        assertTrue(hero.stats[0] < hero.stats[1]);
    }

    @Test
    public void aNestHatchesWhenTheHeroComesNear() {
        GameWorld.enterRoom(5, 420, -1);
        play.walkTo(480);
        play.ticks(40);
        assertNotNull(Play.find(9));
    }

    @Test
    public void enoughExperienceLevelsTheHeroUp() {
        hero.stats[7] = 100;
        play.ticks(1);
        assertEquals(2, hero.stats[4]);
        assertTrue(hero.hasLevelUp);
        // A single tick turns stats[7] of 100 into level 2 in stats[4] and raises stats[1] to 118.
        assertEquals(118, hero.stats[1]);
    }
}
