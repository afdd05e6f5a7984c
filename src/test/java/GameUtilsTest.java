/*
 * Checks GameUtils' fixed-point angle helpers and its rectangle tests inside the emulator runner,
 * with no game started.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Emulator.class)
public class GameUtilsTest {
    @Test
    public void everyAngleSurvivesTheTrigRoundTrip() {
        // Each of the 256 angle steps must come back from its own cosine and sine at radius 1000;
        // step 192 is three quarters of a turn, so its sine is -1000.
        for (int a = 0; a < 256; a++)
            assertEquals(a, GameUtils.getAngle(GameUtils.cosScale(1000, a), GameUtils.sinScale(1000, a)));
        assertEquals(1000, GameUtils.cosScale(1000, 0));
        assertEquals(-1000, GameUtils.sinScale(1000, 192));
    }

    @Test
    public void rectsThatOnlyTouchOrHaveNoWidthDoNotIntersect() {
        // Rectangles are x1, y1, x2, y2, so a shared edge at x 10 or a zero width from x 5 to 5 is
        // no overlap, while rectContains still counts the corner 10, 10 as inside.
        short[] a = {0, 0, 10, 10};
        assertTrue(GameUtils.rectsIntersect(a, new short[] {9, 9, 20, 20}));
        assertFalse(GameUtils.rectsIntersect(a, new short[] {10, 0, 20, 10}));
        assertFalse(GameUtils.rectsIntersect(a, new short[] {5, 0, 5, 10}));
        assertTrue(GameUtils.rectContains(a, 10, 10));
        assertTrue(GameUtils.pointInRect(5, 5, 10, 10, 0, 0));
        assertFalse(GameUtils.pointInRect(11, 5, 10, 10, 0, 0));
    }
}
