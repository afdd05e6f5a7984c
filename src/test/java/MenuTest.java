/*
 * Opens the in-game menu with the soft key and walks its pages with key presses and taps: the
 * status page, items from the bag, equipping and discarding, the quest log, going back to the
 * title, and saving then continuing. Each page draws into an off-screen 176 by 220 image, so the
 * menu's drawing code runs as it would on the device.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Emulator.class)
public class MenuTest {
    private final Play play = new Play().newGame();
    private final Hero hero = GameWorld.hero;
    private final Image screen = Image.createImage(176, 220);

    /**
     * Repaints the world, draws the menu stack over it into screen, and returns the pixels so that
     * two calls can be compared; several key sequences call it between presses, so a page is drawn
     * before the next key as on the device.
     */
    private int[] draw() {
        play.world.repaint();
        InventoryMenu.drawStack(screen.getGraphics());
        int[] rgb = new int[176 * 220];
        screen.getRGB(rgb, 0, 176, 0, 0, 176, 220);
        return rgb;
    }

    // the bag's first cell, then 使用
    private void useFirstItem() {
        play.press(-6);
        play.press(-5);
        draw();
        play.press(-5);
        play.press(-5);
        draw();
        play.press(-5);
    }

    @Test
    public void theSoftKeyOpensTheStatusPageAndBackResumesPlay() {
        // -6 opens the menu on its first page, currentState 0, and sets game state 5; -7 closes
        // it, giving -1 and game state 4 again.
        play.press(-6);
        assertEquals(0, InventoryMenu.currentState);
        assertEquals(5, GameWorld.gameState);
        draw();
        play.press(-7);
        assertEquals(-1, InventoryMenu.currentState);
        assertEquals(4, GameWorld.gameState);
    }

    @Test
    public void aHerbFromTheBagHeals() {
        // A herb heals 30, from 50 to 80, uses up the only one held, and leaves the menu in state
        // 1.
        hero.stats[0] = 50;
        hero.addCountedItem(4, 1, false, 0, 0);
        useFirstItem();
        assertEquals(80, hero.stats[0]);
        assertEquals(0, hero.itemCounts[4]);
        assertEquals(1, InventoryMenu.currentState);
    }

    @Test
    public void itemsCureBoostAndLevelUp() {
        // actionActive[5], set by tryAction, is cleared by item 1, which sets buffFlags[5]; item 7
        // adds half the attack, rounded down (10 becomes 15), which is gone again after 750 ticks;
        // item 15 leaves the level at 2.
        hero.tryAction(5, 3000, 1);
        hero.itemCounts[1] = 1;
        hero.useItem(1);
        assertFalse(hero.actionActive[5]);
        assertTrue(hero.buffFlags[5]);
        int attack = hero.stats[5];
        hero.itemCounts[7] = 1;
        hero.useItem(7);
        assertEquals(attack + attack / 2, hero.stats[5]);
        play.ticks(750);
        assertEquals(attack, hero.stats[5]);
        assertFalse(hero.buffFlags[5]);
        hero.itemCounts[15] = 1;
        hero.useItem(15);
        assertEquals(2, hero.stats[4]);
    }

    // the equipment page's first cell, then 装备
    private void equipFirst() {
        play.press(-6);
        play.press(-4);
        play.press(-5);
        play.press(-5);
        play.press(-5);
        draw();
        play.press(-5);
    }

    @Test
    public void equippingAWeaponChangesTheStatsAndTooLowALevelIsRefused() {
        hero.addEquip(ItemFactory.newItem(0, 0, true), false, 0, 0);
        int attack = hero.stats[5];
        equipFirst();
        // The first weapon adds 4 to attack and sets stats[43] to 0; the item of suffix 10 is
        // refused at this level, so stats[43] stays -1 and the menu goes to state 5.
        assertEquals(0, hero.stats[43]);
        assertEquals(attack + 4, hero.stats[5]);
        // back on the list, the weapon's description runs across the page
        assertEquals(2, InventoryMenu.currentState);
        assertFalse(Arrays.equals(draw(), draw()));
        hero.throwEquip(0);
        assertEquals(attack, hero.stats[5]);
        hero.addEquip(ItemFactory.newItem(0, 10, true), false, 0, 0);
        play.press(-7);
        play.press(-5);
        play.press(-5);
        play.press(-5);
        draw();
        assertEquals(-1, hero.stats[43]);
        assertEquals(5, InventoryMenu.currentState);
    }

    @Test
    public void theDivingKitCannotComeOffUnderWaterAndDiscardAsksFirst() {
        hero.stats[4] = 5;
        hero.addEquip(ItemFactory.newItem(0, 39, true), false, 0, 0);
        hero.equipItem(0);
        hero.lockSlow = true;
        play.press(-6);
        play.press(-4);
        play.press(-5);
        play.press(-4);
        play.press(-4);
        play.press(-5);
        play.press(-5);
        play.press(-5);
        draw();
        // While lockSlow is set, as it is under water, taking the kit off does nothing and
        // stats[45] stays 0; once lockSlow is cleared, the same item goes through the discard
        // choice, whose confirmation removes it and sets stats[45] to -1.
        assertEquals(0, hero.stats[45]);
        hero.lockSlow = false;
        play.press(-5);
        play.press(-4);
        play.press(-4);
        play.press(-3);
        play.press(-5);
        draw();
        play.press(-5);
        assertTrue(hero.equipMap.isEmpty());
        assertEquals(-1, hero.stats[45]);
    }

    @Test
    public void theQuestLogListsTakenQuestsThreeAPageAndWraps() {
        for (int i = 15; i < 20; i++)
            GameWorld.progress[i] = 1;
        play.press(-6);
        play.press(-4);
        play.press(-4);
        play.press(-5);
        assertEquals(3, InventoryMenu.currentState);
        // the marker's y is 24 plus the cursor's index, of five
        draw();
        assertEquals(24, InventoryMenu.listBottom);
        // With five quests taken (15 to 19), four presses down reach index 4 and put the marker at
        // 28, a fifth wraps it to 0 and 24, and up from 0 wraps it back to 28.
        for (int i = 0; i < 4; i++)
            play.press(-2);
        draw();
        assertEquals(28, InventoryMenu.listBottom);
        play.press(-2);
        draw();
        assertEquals(24, InventoryMenu.listBottom);
        play.press(-1);
        draw();
        assertEquals(28, InventoryMenu.listBottom);
    }

    @Test
    public void backToTheTitleAsksFirstThenClearsTheWorld() {
        play.press(-6);
        play.press(-3);
        // The first confirm only asks; the second returns to game state 2 with the menu closed and
        // the map no longer ready.
        play.press(-5);
        assertEquals(0, InventoryMenu.currentState);
        play.press(-5);
        assertEquals(2, GameWorld.gameState);
        assertEquals(-1, InventoryMenu.currentState);
        assertFalse(GameWorld.mapReady);
    }

    @Test
    public void tapsWorkInTheMenuAndInPlay() {
        hero.addEquip(ItemFactory.newItem(0, 0, true), false, 0, 0);
        play.press(-6);
        int[] equipment = GameWorld.buttonTable[1];
        // A buttonTable entry keeps the button's x and y at [1] and [2], and each tap lands 2 px
        // inside. A press and release with no tick between them leaves the page at 0, while a tick
        // between them opens page 2.
        play.world.pointerPressed(equipment[1] + 2, equipment[2] + 2);
        play.world.pointerReleased(0, 0);
        play.ticks(1);
        assertEquals(0, InventoryMenu.currentState);
        play.world.pointerPressed(equipment[1] + 2, equipment[2] + 2);
        play.ticks(1);
        play.world.pointerReleased(0, 0);
        play.ticks(1);
        assertEquals(2, InventoryMenu.currentState);
        // on the weapon's box, a tap picks 丢弃 and a second one asks first
        play.press(-5);
        play.press(-5);
        assertEquals(5, InventoryMenu.currentState);
        int[] discard = GameWorld.buttonTable[11];
        // Two taps on buttonTable[11] pick the discard and bring up its confirmation, which -5
        // then gives.
        for (int i = 0; i < 2; i++) {
            play.world.pointerPressed(discard[1] + 2, discard[2] + 2);
            play.ticks(1);
            play.world.pointerReleased(0, 0);
            play.ticks(1);
        }
        play.press(-5);
        assertTrue(hero.equipMap.isEmpty());
        GameWorld.setGameState(4);
        // In play, a held tap 40 px right of the hero on screen walks him to the right, and after
        // the release he stops with direction 0.
        play.world.pointerPressed(Play.x() - GameWorld.cameraX + 40, Play.y() - GameWorld.cameraY - 10);
        play.ticks(3);
        assertTrue(Play.x() > 48);
        play.world.pointerReleased(0, 0);
        play.ticks(2);
        assertEquals(0, hero.direction);
    }

    @Test
    public void theSavePageKeepsTheGameAndContinueBringsItBack() {
        hero.addGold(123, false, 0, 0);
        hero.addEquip(ItemFactory.newItem(0, 0, true), false, 0, 0);
        hero.equipItem(0);
        GameWorld.progress[16] = 1;
        GameWorld.enterRoom(2, 260, -1);
        play.ticks(1);
        hero.setLevel(3, false);
        // The wasp that find(2) returns is deactivated before saving, and after continuing it must
        // not be back in the actor list.
        Actor wasp = Play.find(2);
        int waspId = wasp.actorId;
        wasp.deactivate(false);
        play.hold(-4, 5);
        play.ticks(10);
        int x = Play.x(), y = Play.y();
        play.press(-6);
        play.press(-2);
        play.press(-5);
        assertEquals(6, InventoryMenu.currentState);
        draw();
        play.press(-5);
        int attack = hero.stats[5];
        // After the save on page 6, these keys go back to the title, game state 2, and -2 then -5
        // there continue the saved game, which must bring back room 2, the gold in stats[9], the
        // attack, quest flag 16, the equipped item under key "0", level 3 and the hero's position.
        play.press(-4);
        play.press(-5);
        play.press(-5);
        assertEquals(2, GameWorld.gameState);
        play.press(-2);
        play.press(-5);
        assertEquals(4, GameWorld.gameState);
        assertEquals(2, GameWorld.stageId);
        assertEquals(123, hero.stats[9]);
        assertEquals(attack, hero.stats[5]);
        assertEquals(1, GameWorld.progress[16]);
        assertEquals("小刀", ((ItemFactory) hero.equipMap.get("0")).name);
        assertEquals(3, hero.stats[4]);
        assertEquals(x, Play.x());
        assertEquals(y, Play.y());
        for (int i = GameWorld.firstActor; i >= 0; i = GameWorld.nextActor[i])
            assertTrue(GameWorld.actors[i].actorId != waspId);
    }
}
