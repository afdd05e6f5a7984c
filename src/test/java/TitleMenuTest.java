import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Emulator.class)
public class TitleMenuTest {
    private final GameWorld world = new GameWorld(null);

    private void press(int code) {
        world.keyPressed(code);
        GameWorld.tick();
        world.keyReleased(code);
        GameWorld.tick();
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
        assertEquals(4, GameWorld.menuIndex);
    }
}
