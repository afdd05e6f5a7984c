/*
 * Checks the title menu through Play key presses without starting a game: the menu moves and opens
 * its pages, and continuing without a save keeps the title in state 2.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Emulator.class)
public class TitleMenuTest {
    private final Play play = new Play();

    private void press(int code) {
        play.press(code);
    }

    @Test
    public void helpAndAboutOpenAndComeBack() {
        assertEquals(2, GameWorld.gameState);
        press(-2);
        press(-2);
        assertEquals(2, GameWorld.menuIndex);
        press(-5);
        assertEquals(3, GameWorld.gameState);
        press(-5);
        assertEquals(3, GameWorld.gameState);
        // -7 leaves page 3 for the title, state 2.
        press(-7);
        assertEquals(2, GameWorld.gameState);
        press(-2);
        press(-6);
        assertEquals(9, GameWorld.gameState);
        press(-7);
        press(-1);
        press(-1);
        press(-1);
        press(-1);
        // From index 3, four presses up reach 4.
        assertEquals(4, GameWorld.menuIndex);
    }

    @Test
    public void continueWithoutASaveStaysOnTheTitle() {
        try {
            // Deleting fails if there is no store; the test ignores that, since it only needs no
            // save.
            RecordStore.deleteRecordStore("save");
        } catch (Exception e) {
        }
        press(-2);
        press(-5);
        assertEquals(2, GameWorld.gameState);
    }
}
