/*
 * Drives the hero of a new game, who starts at x 48 on the floor at y 191, with key codes and
 * ticks through Play. After walks, jumps, platforms, water, slopes, attacks and deaths, it checks
 * his direction, position and the game state.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Emulator.class)
public class HeroTest {
    private final Play play = new Play().newGame();
    private final Hero hero = GameWorld.hero;

    @Test
    public void walksAndRunsOnADoubleTap() {
        // Ten held ticks walk 36 px, from 48 to 84; a second press of the same key soon after
        // turns the walk into a run, direction 2, that moves 8 px a tick.
        play.hold(-4, 10);
        assertEquals(1, hero.direction);
        assertEquals(48 + 36, Play.x());
        play.ticks(2);
        play.press(-4);
        play.hold(-4, 5);
        assertEquals(2, hero.direction);
        int x = Play.x();
        play.ticks(1);
        assertEquals(x + 8, Play.x());
    }

    @Test
    public void jumpsStraightUpAndDiagonally() {
        play.press(-1);
        assertEquals(5, hero.direction);
        assertTrue(Play.y() < 191);
        play.ticks(20);
        assertEquals(191, Play.y());
        assertEquals(48, Play.x());
        // Key 51 jumps diagonally: after 20 ticks the hero is back on the floor more than 40 px to
        // the right, while the straight jump left x at 48.
        play.press(51);
        play.ticks(20);
        assertEquals(191, Play.y());
        assertTrue(Play.x() > 48 + 40);
    }

    @Test
    public void landsOnAOneWayPlatformThenCrouchesAndDropsThroughIt() {
        play.hold(-4, 22);
        play.ticks(3);
        play.press(-1);
        play.ticks(20);
        // 143 is 191 less three 16-px tiles, the platform's top; the first down press crouches
        // with direction 4, and the second drops the hero through to the floor.
        assertEquals(143, Play.y());
        play.press(-2);
        assertEquals(4, hero.direction);
        play.press(-2);
        play.ticks(20);
        assertEquals(191, Play.y());
    }

    @Test
    public void meleeAttackHitsOnItsKeyFrame() {
        play.press(-5);
        assertEquals(8, hero.direction);
        assertEquals(ActionIds.SKILL_ACTIONS[0][0], hero.actionId);
        // Waits at most 10 ticks for the attack's key frame, frame 1, where getBox(2) must give a
        // box of non-zero width.
        for (int i = 0; i < 10 && hero.frameIndex != 1; i++)
            play.ticks(1);
        assertEquals(1, hero.frameIndex);
        short[] box = new short[4];
        hero.getBox(2, box);
        assertTrue(box[0] < box[2]);
        assertTrue(hero.canAct());
    }

    @Test
    public void swimsAtTheSurfaceOfAPool() {
        GameWorld.enterRoom(2, 48, -1);
        play.hold(-4, 5);
        play.press(51);
        play.ticks(16);
        assertEquals(49, hero.direction);
        // In room 2's pool the hero floats at y 152 with direction 49, and holding the walk key
        // there picks ACTIONS[49][3].
        assertEquals(9 * 16 + 8, Play.y());
        play.hold(-4, 3);
        assertEquals(ActionIds.ACTIONS[49][3], hero.actionId);
    }

    @Test
    public void walksUpAndDownTheSlopesOfAHill() {
        GameWorld.enterRoom(3, 48, -1);
        // Room 3's hill rises within 30 ticks, tops out at y 143 after 10 more, and is back down
        // to 191 after 40 more.
        play.hold(-4, 30);
        assertTrue(Play.y() < 191);
        play.hold(-4, 10);
        assertEquals(143, Play.y());
        play.hold(-4, 40);
        assertEquals(191, Play.y());
    }

    @Test
    public void theDeadlyTileEndsTheRunAndTheMapScreenGoesOn() {
        // the pit is under a platform that gives way (class 92)
        GameWorld.enterRoom(4, 440, -1);
        play.hold(-4, 6);
        play.ticks(30);
        assertEquals(8, GameWorld.gameState);
        play.press(-5);
        assertEquals(4, GameWorld.gameState);
        assertEquals(1, GameWorld.stageId);
        assertEquals(48, Play.x());
    }

    @Test
    public void dyingEndsOnTheMapScreen() {
        GameWorld.enterRoom(3, 340, -1);
        hero.stats[0] = 1;
        play.hold(-4, 8);
        assertEquals(11, hero.direction);
        play.ticks(40);
        assertEquals(8, GameWorld.gameState);
        // Pressing -5 on the end screen goes on with stats[0] refilled to stats[1].
        play.press(-5);
        assertEquals(hero.stats[1], hero.stats[0]);
        // a death that throws the hero past the room's edge ends there too
        GameWorld.enterRoom(1, TileMap.pixelWidth - 1, -1);
        play.press(-3);
        hero.stats[0] = 1;
        hero.tryAction(4, 2000, 5);
        play.ticks(40);
        assertEquals(8, GameWorld.gameState);
    }

    @Test
    public void starTogglesTheInfoOverlay() {
        play.press(42);
        assertTrue(GameWorld.showInfo);
        play.press(42);
        assertFalse(GameWorld.showInfo);
    }
}
