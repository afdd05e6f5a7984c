/*
 * Checks the town's shops, the smith, travel between regions, quests and a scripted cutscene by
 * pressing keys through Play and then reading InventoryMenu's state, the hero's counts and stats,
 * and GameWorld's progress. draw renders the menu stack into a fresh 176 by 220 image and hands
 * back every pixel, so a test can either just run the painting code or compare two frames. town
 * marks the room that unlocks region 2 and then enters the chapter 2 town beside a chosen person.
 * Each test starts a new game of its own.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Emulator.class)
public class NpcTest {
    private final Play play = new Play().newGame();
    private final Hero hero = GameWorld.hero;

    /**
     * Pixels come back row by row with a stride of 176; most callers ignore the result and call
     * draw only so that the page is painted.
     */
    private int[] draw() {
        Image screen = Image.createImage(176, 220);
        InventoryMenu.drawStack(screen.getGraphics());
        int[] rgb = new int[176 * 220];
        screen.getRGB(rgb, 0, 176, 0, 0, 176, 220);
        return rgb;
    }

    // into the town of chapter 2, standing by the person at x
    private void town(int x) {
        // This flag is the one thePickerSkipsLockedRegions shows making isUnlocked(2) true; it is
        // set before the map is entered.
        StageData.visitedRooms[1][12] = true;
        GameWorld.enterMap(2, 1, true);
        GameWorld.enterRoom(23, x, -1);
        play.ticks(2);
    }

    @Test
    public void buyingInAShopCostsGoldUnlessThereIsTooLittle() {
        town(80);
        // At x 80 the first select opens state 8, and two more reach state 9.
        play.press(-5);
        assertEquals(8, InventoryMenu.currentState);
        play.press(-5);
        play.press(-5);
        assertEquals(9, InventoryMenu.currentState);
        play.press(-5);
        draw();
        // With no gold the buy is refused and itemCounts[0] stays 0; after adding 1000 the same
        // press buys, leaving 1000 minus buyPrices[0].
        play.press(-5);
        assertEquals(0, hero.itemCounts[0]);
        hero.addGold(1000, false, 0, 0);
        play.press(-5);
        assertEquals(1, hero.itemCounts[0]);
        assertEquals(1000 - ItemFactory.buyPrices[0], hero.stats[9]);
    }

    @Test
    public void sellingPaysHalfThePriceAfterAsking() {
        hero.addCountedItem(4, 2, false, 0, 0);
        hero.addEquip(ItemFactory.newItem(0, 0, true), false, 0, 0);
        hero.equipItem(0);
        town(80);
        play.press(-5);
        // Right then select leads into the sell list, the page that is then scrolled.
        play.press(-4);
        play.press(-5);
        // the sell list has three pages of places past the bag's 52
        for (int i = 0; i < 13; i++)
            play.press(-2);
        draw();
        // Thirteen presses up undo the 13 presses down, so the first entry, the consumable, is
        // selected again.
        for (int i = 0; i < 13; i++)
            play.press(-1);
        play.press(-5);
        assertEquals(10, InventoryMenu.currentState);
        // the worn weapon's id is the consumable's place in the list: the consumable is not marked worn
        int[] worn = draw();
        // Clearing stats[43] must leave the frame unchanged, which holds only if the frame shows
        // no worn mark.
        hero.stats[43] = -1;
        assertArrayEquals(worn, draw());
        play.press(-5);
        draw();
        // The first select only asks, so both items are still held; the second sells one for half
        // of buyPrices[4], rounded down by integer division, so a price of 25 would pay 12.
        assertEquals(2, hero.itemCounts[4]);
        play.press(-5);
        assertEquals(1, hero.itemCounts[4]);
        assertEquals(ItemFactory.buyPrices[4] / 2, hero.stats[9]);
    }

    @Test
    public void aGemGoesIntoTheWornWeaponOrTheSmithSaysThereIsNone() {
        // The weapon is added but not worn yet.
        hero.addGem(0, 1, false, 0, 0);
        hero.addEquip(ItemFactory.newItem(0, 0, true), false, 0, 0);
        // x 344 is the smith, class 83, whose page is state 11.
        town(344);
        play.press(-5);
        assertEquals(11, InventoryMenu.currentState);
        // the gem's description runs across the page
        assertFalse(Arrays.equals(draw(), draw()));
        play.press(-5);
        play.press(-5);
        assertEquals(12, InventoryMenu.currentState);
        play.press(-5);
        draw();
        assertEquals(1, hero.gemCounts[0]);
        // With no weapon worn this press leaves the gem in the bag; only after equipItem does the
        // next press set it.
        play.press(-5);
        hero.equipItem(0);
        int attack = hero.stats[5];
        play.press(-5);
        assertEquals(0, hero.gemCounts[0]);
        assertEquals(attack + ItemFactory.questRewards[0][0], hero.stats[5]);
        // The worn weapon is looked up in equipMap under the string key "0".
        assertTrue(((ItemFactory) hero.equipMap.get("0")).getDescription().indexOf("镶嵌宝石:1") >= 0);
    }

    @Test
    public void theTownsPeopleOnTheHillAndBesideThePoolCanBeTalkedTo() {
        town(100);
        // x, class, the page it opens: the weapons shop on the slope, the gem shop on the top, the smith on the way down
        int[][] people = {{216, 81, 8}, {280, 82, 8}, {344, 83, 11}};
        for (int[] p : people) {
            play.walkTo(p[0]);
            play.press(-5);
            assertEquals(p[2], InventoryMenu.currentState);
            assertTrue(Play.find(p[1]).isTalking);
            // Resetting to state 4, the state travel ends in, closes the page so that the next
            // press starts a new talk.
            GameWorld.setGameState(4);
        }
        play.walkTo(436);
        play.press(-5);
        // 131072 is the same state the travel test opens and the picker test pushes.
        assertEquals(131072, InventoryMenu.currentState);
        GameWorld.setGameState(4);
        // past the pool, the quest giver on the floor
        GameWorld.enterRoom(23, 680, -1);
        play.ticks(2);
        play.walkTo(616);
        play.press(-5);
        // Talking to the giver sets progress[23] to 1.
        assertEquals(1, GameWorld.progress[23]);
    }

    @Test
    public void travelGoesToAnOpenRegionAndBack() {
        GameWorld.enterRoom(8, 470, -1);
        play.ticks(2);
        play.press(-5);
        assertEquals(131072, InventoryMenu.currentState);
        draw();
        // Right then select picks the next region, which lands on level 1 and stage 9.
        play.press(-4);
        play.press(-5);
        assertEquals(1, GameWorld.currentLevel);
        assertEquals(9, GameWorld.stageId);
        assertEquals(4, GameWorld.gameState);
        GameWorld.enterRoom(9, 80, -1);
        play.ticks(2);
        play.press(-5);
        play.press(-4);
        play.press(-5);
        // From room 9 the same keys lead back to level 0 and stage 1.
        assertEquals(0, GameWorld.currentLevel);
        assertEquals(1, GameWorld.stageId);
    }

    @Test
    public void thePickerSkipsLockedRegions() {
        assertTrue(GameWorld.isUnlocked(0));
        // Region 1 needs visitedRooms[0][7], region 2 needs [1][12] and not [1][11], region 3
        // needs [2][0], and region 4 stays locked here.
        assertFalse(GameWorld.isUnlocked(1));
        StageData.visitedRooms[0][7] = true;
        assertTrue(GameWorld.isUnlocked(1));
        assertFalse(GameWorld.isUnlocked(2));
        StageData.visitedRooms[1][11] = true;
        assertFalse(GameWorld.isUnlocked(2));
        StageData.visitedRooms[1][12] = true;
        assertTrue(GameWorld.isUnlocked(2));
        StageData.visitedRooms[2][0] = true;
        assertTrue(GameWorld.isUnlocked(3));
        assertFalse(GameWorld.isUnlocked(4));
        GameWorld.enterRoom(1, 48, -1);
        InventoryMenu.pushState(131072);
        play.press(-4);
        // Right moves the picker to region 1.
        assertEquals(1, InventoryMenu.selectedRegion);
        StageData.visitedRooms[2][0] = false;
        StageData.visitedRooms[1][12] = false;
        play.press(-4);
        // With regions 2 to 4 now locked, the next right press skips them and lands on region 0.
        assertEquals(0, InventoryMenu.selectedRegion);
    }

    @Test
    public void aQuestIsTakenHandedInAndShownOverItsGiver() {
        GameWorld.enterRoom(1, 190, -1);
        play.ticks(2);
        Actor giver = Play.find(65);
        // the mark that the hero can talk shows over the giver's head
        Image screen = Image.createImage(176, 220);
        GameWorld.drawScene(screen.getGraphics(), 0);
        int[] rgb = new int[1];
        // The mark's pixel is 33 px above the giver's position on screen, that is its world
        // position minus the camera.
        screen.getRGB(rgb, 0, 1, (giver.posX >> 8) - GameWorld.cameraX, (giver.posY >> 8) - GameWorld.cameraY - 33, 1, 1);
        assertEquals(0xffffff, rgb[0] & 0xffffff);
        play.press(-5);
        assertEquals(1, GameWorld.progress[18]);
        play.ticks(1);
        // The giver's stats[29] copies progress[18] one tick later.
        assertEquals(1, giver.stats[29]);
        hero.addCountedItem(0, 1, false, 0, 0);
        play.ticks(2);
        // Holding the item moves the quest to 99 by itself; handing it in moves it to 100 and
        // takes the item.
        assertEquals(99, GameWorld.progress[18]);
        assertEquals(99, giver.stats[29]);
        play.press(-5);
        assertEquals(100, GameWorld.progress[18]);
        assertEquals(0, hero.itemCounts[0]);
    }

    @Test
    public void aCutsceneTalksMovesItsActorsOnTimeOpensTheGateAndStartsTheRide() {
        GameWorld.enterRoom(6, 20, -1);
        play.ticks(1);
        Actor walker = Play.find(83);
        assertEquals(100, walker.posX >> 8);
        // the starter claims the script this tick, and its clock starts the next
        play.ticks(1);
        assertTrue(GameWorld.activeScript >= 0);
        assertNotNull(GameWorld.speechBubble);
        assertTrue(Hero.paused);
        play.ticks(15);
        // Fifteen ticks take scriptTime only to 5, and the walker moves from x 100 to x 150.
        assertEquals(5, GameWorld.scriptTime);
        assertEquals(150, walker.posX >> 8);
        assertTrue(walker.hasFlag(-2147483647));
        play.ticks(6);
        assertNull(GameWorld.speechBubble);
        play.ticks(15);
        assertFalse(walker.hasFlag(-2147483640));
        play.ticks(6);
        assertFalse(Hero.paused);
        assertEquals(2, GameWorld.mapMode);
        int x = Play.x();
        play.ticks(10);
        // During the ride the hero moves 40 px in 10 ticks, 4 px a tick.
        assertEquals(x + 40, Play.x());
        play.ticks(60 * 3);
        // After 180 more ticks the script is released and mapMode goes back to 0.
        assertEquals(-1, GameWorld.activeScript);
        assertEquals(0, GameWorld.mapMode);
    }
}
