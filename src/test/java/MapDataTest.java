/*
 * Loads chapters, rooms and sprites from the game's data files and checks room sizes, tile values,
 * drawing, room changes and the bounds of a chapter's map. play is made without newGame, so each
 * test loads only what it uses.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.FilterInputStream;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Emulator.class)
public class MapDataTest {
    private final Play play = new Play();

    @Test
    public void newGameEntersChapterZerosStartRoom() {
        play.newGame();
        assertEquals(4, GameWorld.gameState);
        assertEquals(0, GameWorld.currentLevel);
        assertEquals(1, GameWorld.stageId);
        assertEquals(22, TileMap.widthInTiles);
        assertEquals(14, TileMap.heightInTiles);
        assertEquals(10, TileMap.getTile(0, 5));
        assertEquals(0, TileMap.getTile(5, 5));
        assertEquals(17, TileMap.getTile(8, 9));
        assertTrue(GameWorld.mapReady);
    }

    @Test
    public void theSpritesReadTheSameFromAStreamThatGivesAByteAtATime() throws Exception {
        // This stream hands back at most one byte per read call, so Sprite.read must give the same
        // data however the bytes arrive; the first byte counts the sprites that follow.
        DataInputStream in = new DataInputStream(new FilterInputStream(GameWorld.openStream("sprites.bin")) {
            public int read(byte[] b, int off, int len) throws java.io.IOException {
                return super.read(b, off, Math.min(len, 1));
            }
        });
        for (int i = in.readByte() - 1; i >= 0; i--) {
            // The file's sprites are compared with the last ones of GameWorld.sprites: with 3 in
            // the file and 5 loaded, i runs 2, 1, 0 and picks indices 2, 3, 4.
            Sprite read = Sprite.read(in), whole = GameWorld.sprites[GameWorld.sprites.length - 1 - i];
            assertArrayEquals(whole.keyframeIndex, read.keyframeIndex);
            assertArrayEquals(whole.keyframeData, read.keyframeData);
        }
    }

    @Test
    public void theMapDrawsTheSameWithoutItsBuffer() {
        play.newGame();
        TileMap.updateView(160, 0, true);
        int[][] screens = new int[2][176 * 220];
        for (int i = 0; i < 2; i++) {
            // One pass paints with wrapView on and one with it off, each over a screen first
            // filled in the default colour, black, and the two must match pixel for pixel.
            TileMap.wrapView = i == 0;
            Image screen = Image.createImage(176, 220);
            screen.getGraphics().fillRect(0, 0, 176, 220);
            TileMap.paintView(screen.getGraphics(), 160, 0);
            screen.getRGB(screens[i], 0, 176, 0, 0, 176, 220);
        }
        assertArrayEquals(screens[0], screens[1]);
    }

    @Test
    public void everyRoomOfEveryChapterLoads() {
        StageData.initFlags();
        for (int k = 0; k < StageData.ids.length; k++) {
            GameWorld.loadChapter(k);
            for (int i = 0; i < StageData.ids[k].length; i++) {
                int[] room = StageData.entries[k][i];
                // The entry table counts room sizes in blocks of 11 by 14 tiles, tiles are 16 px
                // high, and the low 12 bits of an id give the room number.
                assertEquals(room[0] * 11, TileMap.sourceWidths[i]);
                assertEquals(room[1] * 14, TileMap.sourceHeights[i]);
                // chapter 1's room 22 has no size: it loads, and there is nowhere in it to stand
                if (room[0] == 0)
                    TileMap.loadLevel(StageData.ids[k][i] & 0xfff);
                else
                    GameWorld.enterRoom(StageData.ids[k][i] & 0xfff, 48, -1);
                assertEquals(room[0] * 11, TileMap.widthInTiles);
                assertEquals(room[1] * 14 * 16, TileMap.pixelHeight);
            }
        }
    }

    @Test
    public void aChaptersMapSpansItsRoomsBothWays() {
        StageData.computeMaxSizes();
        assertEquals(31, StageData.maxSizes[0]);
        assertEquals(2, StageData.maxSizes[1]);
        assertEquals(12, StageData.maxSizes[3]);
    }

    @Test
    public void fileTilesBecomeTheRuntimeKinds() {
        StageData.initFlags();
        GameWorld.loadChapter(0);
        GameWorld.enterRoom(3, 48, -1);
        // the hill: 19 -> 12 rising, 17 -> 9 rising, 20 -> 6 rising (the first chain is not undone by the second)
        assertEquals(12, TileMap.getTile(4, 11));
        // lastTileFlags is 0x80 after each rising slope tile and 0 after a plain one.
        assertEquals(0x80, TileMap.lastTileFlags);
        assertEquals(9, TileMap.getTile(5, 10));
        assertEquals(0x80, TileMap.lastTileFlags);
        assertEquals(6, TileMap.getTile(7, 9));
        assertEquals(0x80, TileMap.lastTileFlags);
        // 12 -> 10 and 10 -> 12 swap, 4 and 7 stay
        assertEquals(10, TileMap.getTile(5, 0));
        assertEquals(7, TileMap.getTile(11, 9));
        assertEquals(12, TileMap.getTile(18, 11));
        assertEquals(0, TileMap.lastTileFlags);
        assertEquals(4, TileMap.getTile(13, 9));
        // 14 -> 17, not on to -119
        GameWorld.enterRoom(1, 48, -1);
        assertEquals(17, TileMap.getTile(9, 9));
    }

    @Test
    public void leavingARoomEntersTheRoomBesideItAtTheSamePlace() {
        StageData.initFlags();
        GameWorld.loadChapter(0);
        GameWorld.enterRoom(1, 48, -1);
        // Room 1 has no room to its left, so a point 5 px past its left edge stays put, while 5 px
        // past its right edge enters room 2.
        assertFalse(GameWorld.leaveRoom(-5, 100));
        assertTrue(GameWorld.leaveRoom(TileMap.pixelWidth + 5, 100));
        assertEquals(2, GameWorld.stageId);
        GameWorld.enterRoom(4, 48, -1);
        assertTrue(GameWorld.leaveRoom(TileMap.pixelWidth + 5, 100));
        assertEquals(5, GameWorld.stageId);
        // The expected value puts y 100 of room 4 at 224 + 100 = 324 in room 5, one room height of
        // 14 tiles of 16 px lower, with the camera 110 px above that at 214 and x at 0.
        assertEquals(224 + 100 - 110, GameWorld.cameraY);
        assertEquals(0, GameWorld.cameraX);
        assertTrue(StageData.visitedRooms[0][4]);
    }
}
