/*
 * Runs under the plain JUnit runner, not the emulator's, so KeyInput's static state carries over
 * from test to test and clear() resets it before each one. The tests feed masks straight into the
 * queue and count updates.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class KeyInputTest {
    @Before
    public void clear() {
        KeyInput.reset();
    }

    @Test
    public void fullRingRefusesTheSixthKeyAndKeepsTheOrder() {
        for (int i = 1; i <= 5; i++)
            assertTrue(KeyInput.enqueueKey(i));
        assertFalse(KeyInput.enqueueKey(6));
        // The queue holds five masks; each update moves the oldest into heldKeys, and only once
        // the queue is empty does heldKeys take latestKeys.
        KeyInput.latestKeys = 0x4000;
        for (int i = 1; i <= 5; i++) {
            KeyInput.update();
            assertEquals(i, KeyInput.heldKeys);
        }
        KeyInput.update();
        assertEquals(0x4000, KeyInput.heldKeys);
        assertTrue(KeyInput.enqueueKey(7));
    }

    /**
     * One press takes one update, then gap more updates pass before the next tap.
     */
    private static void tap(int mask, int gap) {
        KeyInput.enqueueKey(mask);
        KeyInput.update();
        for (int i = 0; i < gap; i++)
            KeyInput.update();
    }

    @Test
    public void secondPressWithinFourUpdatesIsADoubleTap() {
        // Presses two updates apart count as a double tap, and isTapped reports it only on the
        // update of the second press; presses five updates apart, as with tap(8, 4), do not count.
        tap(8, 1);
        tap(8, 0);
        assertTrue(KeyInput.isTapped(8));
        KeyInput.update();
        assertFalse(KeyInput.isTapped(8));
        tap(8, 1);
        assertFalse(KeyInput.isTapped(8));
    }

    @Test
    public void slowOrDifferentSecondPressIsNoDoubleTap() {
        tap(8, 4);
        tap(8, 0);
        assertFalse(KeyInput.isTapped(8));
        tap(4, 1);
        assertFalse(KeyInput.isTapped(4));
    }

    @Test
    public void keyCodesMapToMasks() {
        assertEquals(4, KeyInput.keyToMask(-3));
        assertEquals(0x4000, KeyInput.keyToMask(53));
        assertEquals(8192, KeyInput.keyToMask(-7));
        // A code with no mapping gives mask 0.
        assertEquals(0, KeyInput.keyToMask(65));
    }
}
