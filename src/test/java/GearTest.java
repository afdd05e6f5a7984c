/*
 * Equips items made by ItemFactory, then plays keys and ticks through Play to check what each item
 * does: a gun's magazine, a thrown weapon's arc, a diving kit and boots that jump a second time.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Emulator.class)
public class GearTest {
    private final Play play = new Play().newGame();
    /**
     * Fields initialize in declaration order, so hero is read only after play's newGame has run.
     */
    private final Hero hero = GameWorld.hero;

    private void wear(int suffix) {
        // stats[4] holds the level, since setLevel(3) leaves 3 there in the menu tests; 10 keeps
        // the item from being refused, and equipItem is given the index of the item just added,
        // the last in equipMap.
        hero.stats[4] = 10;
        hero.addEquip(ItemFactory.newItem(0, suffix, true), false, 0, 0);
        assertTrue(hero.equipItem(hero.equipMap.size() - 1));
    }

    private static Actor shot() {
        // Walks the live actor list from firstActor through nextActor until a negative index, and
        // returns the first class-54 actor whose extraParams[2] is 1, or null if there is none.
        for (int i = GameWorld.firstActor; i >= 0; i = GameWorld.nextActor[i])
            if (GameWorld.actors[i].classId == 54 && GameWorld.actors[i].extraParams[2] == 1)
                return GameWorld.actors[i];
        return null;
    }

    @Test
    public void theGunFiresUntilItsMagazineIsEmptyThenRefills() {
        wear(16);
        assertEquals(7, hero.ammo);
        play.hold(-4, 1);
        play.ticks(2);
        play.press(-5);
        assertEquals(hero.stats[36], shot().actionId);
        assertEquals(6, hero.ammo);
        // Up to 20 more shots, 8 ticks apart, empty the magazine from 6; 40 idle ticks then bring
        // it back to 7.
        for (int i = 0; i < 20 && hero.ammo > 0; i++) {
            play.press(-5);
            play.ticks(8);
        }
        assertEquals(0, hero.ammo);
        play.ticks(40);
        assertEquals(7, hero.ammo);
    }

    @Test
    public void aThrownWeaponFliesInAnArc() {
        wear(28);
        play.press(-5);
        Actor grenade = shot();
        assertEquals(768, grenade.accelY);
        assertTrue(grenade.velY < 0);
    }

    @Test
    public void theDivingKitTakesTheHeroUnder() {
        wear(39);
        GameWorld.enterRoom(2, 48, -1);
        play.hold(-4, 5);
        play.press(51);
        play.ticks(16);
        assertEquals(49, hero.direction);
        play.press(-2);
        play.ticks(10);
        assertTrue(hero.lockSlow);
        // 9 * 16 + 8 = 152 is the y where HeroTest finds the hero swimming at the surface, so a
        // larger y means he is below it.
        assertTrue(Play.y() > 9 * 16 + 8);
    }

    @Test
    public void theCloudBootsJumpAgainInTheAir() {
        wear(30);
        play.press(-1);
        play.ticks(3);
        int y = Play.y();
        play.press(-1);
        play.ticks(3);
        assertTrue(Play.y() < y - 10);
    }
}
