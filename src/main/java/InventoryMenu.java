/*
 * Runs a stack of menu screens drawn over the game scene: a main menu grid, a bag of counted
 * goods, equipment slots with a stat comparison, a quest list, a partner toggle, shop buy and sell
 * pages, a gem inlay page and a region picker. loadDataInfo reads sprite parts and layouts from a
 * binary file, and buildRects turns each layout's placeholder parts into screen rectangles keyed
 * by a packed id (group << 16 | state << 8 | frame); every page draws and hit-tests through those
 * rectangles. pushState either rewinds to a state already on the stack or pushes a new one, and
 * always runs that state's enter step. refreshState updates only the top state, while drawStack
 * draws each stacked state from the bottom up. All state is static and shared between pages, so
 * code that pushes a page saves and restores the cursor, tab and first visible index around the
 * call. initUi must run before any drawing, and loadImages must run before any part can be drawn.
 */
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Has only static members, so every page shares one cursor array (selection), one tab index and
 * one set of scroll counters. Entering a page resets some of them, which is why callers restore
 * saved values after pushState.
 */
public final class InventoryMenu {
	/**
	 * Set by updateConfirm when a gem is inlaid into a tab whose slot holds nothing. While it is
	 * true, the confirm page shows messageTexts[tabIndex], any key clears it, and handlePointer
	 * turns every tap into key 5.
	 */
	private static boolean messageOpen;
	/**
	 * Indexed by tabIndex, which chooses the slot checked in stats[43], stats[44] or stats[45].
	 */
	public static final String[] messageTexts = {
			"没有装备武器!", "没有装备防具!", "没有装备配饰!"
	};
	/**
	 * The single grid layout (see setupListRect) used by the bag, equipment, trade and gem pages.
	 * Slots 0 (cursor) and 5 (first visible index) are saved before pushState and written back
	 * after it.
	 */
	private static int[] selection;
	/**
	 * Filled with the first eight cell rectangles of layout 769 whenever a grid page is entered.
	 */
	private static int[][] slotRects;
	public static int maxItems;
	/**
	 * Holds equipment ids of slot types 0 to 2 from refreshEquipIds, padded with -1. The shop's
	 * sell tab reuses it for every equipment id the hero owns (see loadTradeList).
	 */
	public static int[] weaponIds;
	/**
	 * Equipment ids of slot type 3, padded with -1.
	 */
	public static int[] armorIds;
	/**
	 * Equipment ids of slot type 4, padded with -1. updateEquipActions treats type 4 as the slot
	 * guarded by lockSlow.
	 */
	public static int[] accessoryIds;
	/**
	 * Mixes indexes into three different count arrays in one list. Only getGoodsType, using
	 * potionCount, gemCount and materialCount, can tell which array an entry refers to.
	 */
	public static int[] shownIndices;
	/**
	 * Gem ids whose count is above zero, in id order, padded with -1. Used by the gem page and the
	 * inlay confirm.
	 */
	public static int[] gemIndices;
	/**
	 * Set by openShop. ItemFactory builds the buy list from it each time loadTradeList runs on tab
	 * 0.
	 */
	private static int currentShopId;
	/**
	 * One of the CATEGORY_ constants, taken from ItemFactory.slotCategories. It decides which of
	 * the three shop arrays below holds the goods, and how prices and icons are read.
	 */
	private static int pendingMode;
	/**
	 * Only the array that matches pendingMode is filled when loadTradeList runs on tab 0. The
	 * other two keep whatever an earlier shop left in them.
	 */
	private static ItemFactory[] shopEquipment;
	private static int[] shopMedicineIds;
	private static int[] shopGemIds;
	// the shops' kinds of goods (ItemFactory.slotCategories)
	public static final int CATEGORY_EQUIPMENT = 0;
	public static final int CATEGORY_MEDICINE = 1;
	public static final int CATEGORY_MATERIAL = 2;
	/**
	 * Message flags for the buy page: while either is set, the dialog is drawn and updateBuyDetail
	 * waits for any key press to clear it.
	 */
	private static boolean noMoneyFlag;
	private static boolean bagFullFlag;
	/**
	 * Yes/no dialogs: while set, the owning update only acts on the confirm or back key, and
	 * handlePointer maps taps to the dialog's two buttons.
	 */
	private static boolean sellConfirm;
	private static boolean discardConfirm;
	/**
	 * Message flags for the equipment action and use dialogs: any key press clears them, and the
	 * dialog stays drawn until then.
	 */
	private static boolean cannotUnequipFlag;
	private static boolean noPartnerFlag;
	private static boolean levelTooLowFlag;
	/**
	 * Read by loadDataInfo. Each entry is [image index, srcX, srcY, width, height, optional
	 * transform]. A negative first value marks a placeholder that is never drawn; buildRects reads
	 * its width and height from [4] and [5].
	 */
	public static short[][] spriteFrames;
	/**
	 * Indexed [group][state][frame]. Each layout is a flat run of triples (part index, offsetX,
	 * offsetY), with offsets measured from the layout's center.
	 */
	public static short[][][][] spriteLayout;
	/**
	 * The y that drawPageMarker last returned. In state 3, handlePointer compares the tap's y with
	 * it to decide between key 2 and key 1.
	 */
	public static int listBottom;
	/**
	 * Keys are the decimal string of the packed id. Values are rows of {part image id, x, y,
	 * width, height}, in the order the placeholders appear in the layout.
	 */
	private static Hashtable rectsById;
	/**
	 * A 176 by 220 rectangle whose center is (88, 110), so drawFrameById places a layout around
	 * the screen center, just as buildRects assumes.
	 */
	private static final int[] fullScreenRect;
	/**
	 * Slot i holds the image that spriteFrames entries with first value i draw from. The picture
	 * file must not use an index above 14.
	 */
	public static Image[] uiImages;
	/**
	 * -1 means no menu state is active, as after popping the last entry.
	 */
	public static int currentState = -1;
	/**
	 * State ids from bottom to top. stackTop indexes the current one, and -1 means the stack is
	 * empty.
	 */
	private static int[] stateStack = new int[15];
	private static int stackTop = -1;
	private static final String[] tagKeys;
	private static byte[] tagState;
	private static final String[] mainMenuLabels;
	private static byte[] mainMenuState;
	/**
	 * Main menu cell 0 to 4. gridCol is gridIndex % 3 and gridRow is gridIndex / 3, and the three
	 * are kept in step by updateMainGrid and handlePointer.
	 */
	private static int gridIndex;
	private static int gridCol;
	private static int gridRow;
	/**
	 * Pixel steps between main menu cells. drawMainMenu offsets the highlight rectangle by gridCol
	 * * cellWidth and gridRow * cellHeight.
	 */
	private static int cellWidth;
	private static int cellHeight;
	/**
	 * Horizontal marquee offset, grown by scrollMarquee and set back to 0 whenever a grid cursor
	 * moves or a tab changes.
	 */
	private static int scrollOffset;
	/**
	 * The two focus flags tell which half of a page takes the arrow keys: the grid (focusOnList)
	 * or the tab row (focusOnMenu).
	 */
	private static boolean focusOnList;
	private static boolean focusOnMenu;
	/**
	 * Vertical scroll of the quest description. It is reset on each cursor step so a new
	 * description starts from the bottom again.
	 */
	private static int scrollPixel;
	/**
	 * Pager for the quest list, built by initSubMenu with three rows per page.
	 */
	private static byte[] subMenuState;
	/**
	 * One row {quest name, progress as text} per quest whose progress is above zero.
	 */
	private static String[][] subMenuEntries;
	/**
	 * Cursor over the three equipment actions (equip, discard, back). It wraps in both directions.
	 */
	private static int actionIndex;
	/**
	 * Means different things per page: the slot tab 0 to 2 on the equipment and gem pages, and the
	 * two-way action cursor in the use dialog. updateUse saves it around pushState(1) for that
	 * reason.
	 */
	private static int tabIndex;
	private static final String[] chapterLabels;
	/**
	 * Tab 0 (buy) or 1 (sell) on the trade page, and the yes/no choice on the partner page.
	 */
	private static int tabPage;
	/**
	 * Frame of the inlay flash. After the first run through 0 to 9 it cycles 1 to 9, because
	 * drawGemPage sets it to 0 and then increments it in the same draw.
	 */
	private static int flashFrame;
	/**
	 * Counts gem page draws since the last reset. The flash is switched off once the count passes
	 * 10.
	 */
	private static int frameCounter;
	/**
	 * Zero or negative offset of wrapped text in the detail panels. Holding key 2 or key 1 moves
	 * it by 5 per frame.
	 */
	private static int textScroll;
	/**
	 * Sizes of the three sections in shownIndices, written by refreshShownIndices and, for the
	 * first two, by loadTradeList.
	 */
	public static int potionCount;
	public static int gemCount;
	public static int materialCount;
	/**
	 * When set and the grid has no focus, drawItemGrid still outlines the cursor cell. drawBagPage
	 * sets it on every draw.
	 */
	public static boolean pendingRefresh;
	private static String[] bagActions;
	/**
	 * Set by drawUseDialog when the entry is a gem or material, which offer only a back action.
	 * handlePointer then turns any tap on a state 7 button into key 5.
	 */
	public static boolean detailMode;
	private static String[] itemActions;
	private static String[] systemMenuItems;
	/**
	 * On the trade page this means the grid has focus. updateTradeList clears it while a buy or
	 * sell detail is open, and those details set it again when they close.
	 */
	private static boolean sellMode;
	/**
	 * True while the trade page's tab row takes left and right.
	 */
	private static boolean menuFocus;
	/**
	 * Cleared when an action dialog opens over the bag or equipment grid, and set again when the
	 * dialog closes.
	 */
	private static boolean showMarquee;
	/**
	 * Set by a successful inlay in updateConfirm, and cleared by drawGemPage once frameCounter
	 * passes 10.
	 */
	private static boolean flashActive;
	private static String[] gemActions;
	/**
	 * Two-way cursor for the inlay confirm, buy detail and sell detail dialogs. It wraps with left
	 * and right.
	 */
	private static int actionCursor;
	private static String[] shopActions;
	private static int blinkIndex;
	/**
	 * Bounce counters for the stat arrows. drawStatsHeader advances slot blinkIndex once per stat
	 * row.
	 */
	private static int[] blinkTimers;
	/**
	 * drawBlink walks blinkColor toward blinkTarget and swaps the target when it gets there.
	 */
	private static int blinkColor;
	private static int blinkTarget;
	/**
	 * While set, the main menu draws the return prompt and updateMainMenu only handles its two
	 * keys.
	 */
	public static boolean exitRequested;
	public static String returnPrompt;
	/**
	 * Packed sprite ids, one per digit style, to which drawDigits adds the digit value. 65792 is 1
	 * << 16 | 1 << 8, so digit d draws group 1, state 1, frame d.
	 */
	public static int[] digitFrameBases;
	/**
	 * An empty pager: initPager with zero entries gives zero pages.
	 */
	private static byte[] pageState;
	/**
	 * Index into regionIds and mapNames. The region keys keep it within 0 to 3.
	 */
	public static short selectedRegion;
	/**
	 * Maps a picker slot to the level id passed to GameWorld.enterMap and compared with
	 * GameWorld.currentLevel.
	 */
	public static final byte[] regionIds;
	/**
	 * Indexed by GameWorld.currentLevel to preselect a slot when gameFlags[60] is negative.
	 */
	public static final byte[] defaultRegionSlots;
	/**
	 * Incremented on each drawRegionSelect, so the selected region's highlight appears only on
	 * even ticks.
	 */
	public static int animTick;
	public static final String[] mapNames;

	static {
		// Capacity of every id list below. Lists are padded with -1 after their last real entry.
		// shownIndices also backs the shop's sell list, which has maxItems * 3 places.
		maxItems = 52;
		// weaponIds starts at maxItems entries, but loadTradeList may replace it with a maxItems *
		// 3 array. Code that loops over its length copes with either size.
		weaponIds = new int[maxItems];
		armorIds = new int[maxItems];
		accessoryIds = new int[maxItems];
		shownIndices = new int[maxItems * 3];
		gemIndices = new int[maxItems];
		// Slot 0 is unused by drawSpriteFrame; slots 1 to 4 are x, y, width and height.
		fullScreenRect = (new int[] { 0, 0, 0, 176, 220 });
		uiImages = new Image[15];
		currentState = -1;
		// Every unused stack slot holds -1.
		for (int i = stateStack.length - 1; i >= 0; i--) {
			stateStack[i] = -1;
		}

		tagKeys = (new String[] { "xx", "yy" });
		tagState = new byte[3];
		// setPage stores the second argument as the page and the third as the page count. With a
		// page count of 0, drawPagedList and stepCursor treat these pagers as empty.
		setPage(tagState, InventoryMenu.tagKeys.length, 0);
		mainMenuLabels = (new String[] { "新游戏", "继续", "帮助", "关于", "退出" });
		mainMenuState = new byte[3];
		setPage(mainMenuState, InventoryMenu.mainMenuLabels.length, 0);
		final int[] array = { -1, 20, 20, 136, 180 };
		cellWidth = 64;
		cellHeight = 24;
		scrollOffset = 0;
		focusOnList = false;
		focusOnMenu = true;
		scrollPixel = 0;
		(new String[1])[0] = "孔夫子的这种态度，就是告诉我们，要把有限的情感，有限的才华，留在最应该使用的地方,今天我们都在说避免资源的浪费，却忽视了心灵的荒芜和自身生命能量的浪费。物质的繁荣，生活节奏的加快，更要求我们在面对一件事情时，要迅速地做出判断，选择属于自己的、最有价值的生活方式.我们在生活中常常有这样的困惑,您想知道你心中的困惑吗？发送信息到000000那里有专业人士为你打去你心中的忧愁。收费2元不含通讯费。";
		tabIndex = 0;
		final String[] onOff = { "开", "关" };
		chapterLabels = new String[] { "章节:", "级别:" };
		tabPage = 0;
		flashFrame = 0;
		frameCounter = 0;
		pendingRefresh = false;
		selection = new int[8];
		slotRects = new int[8][];
		subMenuState = new byte[7];
		bagActions = (new String[] { "装备", "丢弃", "返回" });
		itemActions = (new String[] { "使用", "返回", "" });
		(new String[1])[0] = "返回";
		systemMenuItems = new String[] { "声音", "存档" };
		sellMode = false;
		menuFocus = true;
		final String[] tradeLabels = { "买入", "卖出", "金钱" };
		showMarquee = true;
		flashActive = false;
		gemActions = (new String[] { "镶嵌", "返回" });
		actionCursor = 0;
		shopActions = (new String[] { "买入", "卖出", "返回" });
		blinkTimers = new int[4];
		// blinkColor starts at 16777215 and first moves toward 16711680. See drawBlink for the
		// step size.
		blinkColor = 16777215;
		blinkTarget = 16711680;
		returnPrompt = "确定返回主菜单吗？";
		digitFrameBases = (new int[] { 65792, 65792, 65792, 65792, 65792 });
		pageState = new byte[7];
		// Zero entries give page count 0 and 0 rows on the last page, so every pager routine
		// returns early for this pager.
		initPager(InventoryMenu.pageState, 0, 4, (byte) (-1), (byte) 3);
		regionIds = new byte[] { 0, 1, 2, 3, 4 };
		defaultRegionSlots = new byte[] { 0, 1, 2, 3, 4 };
		mapNames = new String[] { "牛心山", "昆仑雪山", "北京潘家园", "黑风口野人沟", "塔克拉玛干" };
	}

	/**
	 * buildRects reads spriteFrames and spriteLayout, so the file must be loaded first. Every
	 * getRects call then depends on the table built here, so this must run before any page is
	 * drawn.
	 */
	public static void initUi() {
		loadDataInfo("uidata_n73.bin");
		InventoryMenu.currentState = -1;
		// Clears any stack left from an earlier session, since pushState searches the live entries
		// for a match.
		for (int i = InventoryMenu.stateStack.length - 1; i >= 0; --i) {
			InventoryMenu.stateStack[i] = -1;
		}
		buildRects();
	}

	/**
	 * Turns each stored blob into an Image at the same index. Indexes the file leaves out stay
	 * null and are skipped.
	 */
	public static void loadImages() {
		final byte[][] picInfo = loadPicBytes("uires.bin");
		for (int i = 0; i < picInfo.length; ++i) {
			if (picInfo[i] != null) {
				uiImages[i] = Image.createImage(picInfo[i], 0,
						picInfo[i].length);
			}
		}
	}

	// Pager layout: [0] row on page, [1] page, [2] page count, [3] rows per page,
	// [4] rows on last page, [5] marker, [6] entry style.
	private static void initPager(final byte[] pager, final int total,
			final int perPage, final byte marker, final byte style) {
		// Example: 7 entries at 3 per page give 3 pages with 1 row on the last; 6 entries give 2
		// pages with 3 rows on the last; 0 entries give 0 pages.
		pager[0] = 0;
		pager[1] = 0;
		byte pages = (byte) (total / perPage);
		if (total % perPage != 0) {
			pages += 1;
		}
		pager[2] = pages;
		pager[3] = (byte) perPage;
		byte lastPageRows = (byte) (total % perPage);
		// An even split leaves a remainder of 0, but the last page is then full, so its row count
		// becomes rows per page.
		if (total != 0 && total % perPage == 0) {
			lastPageRows = pager[3];
		}
		pager[4] = lastPageRows;
		pager[5] = marker;
		pager[6] = style;
	}

	/**
	 * Moves the cursor one row down on key 2 or up on key 1, wrapping across pages and from the
	 * last page to the first. Example with 3 pages of 3 and 1 row on the last: down from page 2
	 * row 0 goes to page 0 row 0, and up from page 0 row 0 goes to page 2 row 0. It returns -1 or
	 * -2 for the two other masks, and 0 otherwise.
	 */
	private static int stepCursor(final byte[] pager) {
		if (KeyInput.isJustPressed(2)) {
			if (pager[2] <= 0) {
				return 0;
			}
			++pager[0];
			// pageLength uses the short last-page count, so the cursor never rests on a missing
			// row.
			if (pager[0] > pageLength(pager) - 1) {
				pager[0] = 0;
				++pager[1];
				if (pager[1] > pager[2] - 1) {
					pager[1] = 0;
				}
			}
			// Restarts the description scroll for the newly selected entry.
			InventoryMenu.scrollPixel = 0;
		} else if (KeyInput.isJustPressed(1)) {
			if (pager[2] <= 0) {
				return 0;
			}
			--pager[0];
			if (pager[0] < 0) {
				--pager[1];
				if (pager[1] < 0) {
					pager[1] = (byte) (pager[2] - 1);
					// Wrapping up from the first page lands on the last real row of the last page,
					// not on the full page size.
					pager[0] = (byte) (pager[4] - 1);
				} else {
					pager[0] = (byte) (pager[3] - 1);
				}
			}
			InventoryMenu.scrollPixel = 0;
		} else {
			if (KeyInput.isJustPressed(20480)) {
				return -1;
			}
			if (KeyInput.isJustPressed(40960)) {
				return -2;
			}
		}
		return 0;
	}

	/**
	 * Only the last page can be short, so every other page reports pager[3] rows.
	 */
	private static byte pageLength(final byte[] pager) {
		if (pager[1] == pager[2] - 1) {
			return pager[4];
		}
		return pager[3];
	}

	private static byte cursorIndex(final byte[] pager) {
		// Flat entry index. Example: page 1, row 2, 3 per page gives 5.
		return (byte) (pager[1] * pager[3] + pager[0]);
	}

	/**
	 * Draws the rows of the current page only. pager[6] chooses whether a count column is read,
	 * and the selected row uses selectedFrame and other text colors. It finishes by placing the
	 * scroll marker and storing its y in listBottom for handlePointer.
	 */
	private static final void drawPagedList(final Graphics g,
			final byte[] pager, final String[][] entries,
			final int[][] rows, final int[] barRect, final int selectedFrame,
			final int normalFrame, final int markerFrame) {
		if (pager[2] <= 0) {
			return;
		}
		final byte page = pager[1];
		final byte perPage = pager[3];
		String label = null;
		String entry = null;
		String countText = null;
		g.setFont(MathTables.font);
		// Stops early on a short last page, because entryCount caps the index.
		for (int i = 0; i < pager[3]; ++i) {
			final int[] row = rows[i];
			final int index = perPage * page + i;
			if (index >= entryCount(pager)) {
				break;
			}
			if (pager[6] == 1) {
				// The shown label is the text after the first space. With no space, indexOf gives
				// -1 and the whole string is used.
				label = (entry = entries[index][0]).substring(entry.indexOf(" ") + 1);
			} else if (pager[6] == 2) {
				label = (entry = entries[index][0]).substring(entry.indexOf(" ") + 1);
				countText = entries[index][1];
			} else if (pager[6] == 3) {
				label = (entry = entries[index][0]).substring(entry.indexOf(" ") + 1);
				countText = entries[index][1];
			}

			int badgeId = 0;
			if (countText != null) {
				// Only the exact counts "1", "99" and "100" pick a badge sprite; any other count
				// keeps badgeId 0.
				if (countText.equals("1")) {
					badgeId = 65564;
				} else if (countText.equals("99")) {
					badgeId = 65565;
				} else if (countText.equals("100")) {
					badgeId = 65566;
				}
			}
			if (i == pager[0]) {
				if (selectedFrame != -1) {
					drawSpriteFrame(g, selectedFrame, rows[i]);
				}

				if (label != null) {
					GameUtils.drawOutlinedText(g, label, row[1] + 3,
							row[2] + (row[4] - g.getFont().getHeight()) / 2, 20, 16576559, 0);
				}
				if (countText != null) {
					drawSpriteFrame(g, badgeId, new int[] { 0, row[1] + row[3] - 30, row[2], 30, row[4] });
				}
			} else {
				g.setColor(8288873);
				if (normalFrame != -1) {
					drawSpriteFrame(g, normalFrame, rows[i]);
				}

				if (label != null) {
					GameUtils.drawOutlinedText(g, label, row[1] + 3,
							row[2] + (row[4] - g.getFont().getHeight()) / 2, 20, 16764764, 4860190);
				}
				if (countText != null) {
					drawSpriteFrame(g, badgeId, new int[] { 0, row[1] + row[3] - 30, row[2], 30, row[4] });
				}
			}
		}
		// drawPageMarker returns 0 on an empty pager, but this method has already returned in that
		// case.
		listBottom = drawPageMarker(g, pager, barRect, markerFrame);
	}

	/**
	 * Places the marker along barRect's height in proportion to the flat cursor index. Example:
	 * bar height 100, 5 entries, index 2 gives y offset 2 * 100 / 4 = 50. A single entry keeps it
	 * at the top and avoids dividing by zero.
	 */
	private static final int drawPageMarker(final Graphics g,
			final byte[] pager, final int[] barRect, final int frame) {
		if (pager[2] <= 0) {
			return 0;
		}
		final byte row = pager[0];
		final byte page = pager[1];
		final byte perPage = pager[3];
		final byte total = (byte) entryCount(pager);
		final int index = perPage * page + row;
		final int x = barRect[1] + barRect[3] / 2;
		int y = barRect[2];
		if (total == 1) {
			y += 0;
		} else {
			y += index * barRect[4] / (total - 1);
		}
		drawSpriteFrame(g, frame, new int[] { 0, x, y, 0, 0 });
		return y;
	}

	private static int entryCount(final byte[] pager) {
		// Total entries. Example: 3 pages of 3 with 1 on the last gives 7. The result is only
		// meaningful when the page count is above 0, which every caller checks first.
		return (pager[2] - 1) * pager[3] + pager[4];
	}

	private static void setPage(final byte[] pager, final int page, final int pages) {
		pager[0] = 0;
		pager[1] = (byte) page;
		pager[2] = (byte) pages;
	}

	/**
	 * Returns null for ids whose layout has no placeholder parts.
	 */
	private static int[][] lookupRects(final int id) {
		return (int[][]) InventoryMenu.rectsById.get(String.valueOf(id));
	}

	// Collects the placeholder parts (negative image id) of every frame as screen rectangles.
	private static void buildRects() {
		InventoryMenu.rectsById = new Hashtable();
		final Hashtable hashtable = new Hashtable();
		// Gathers placeholder parts, keyed by their index, so the layout scan below can recognize
		// them by part index.
		for (int i = 0; i < InventoryMenu.spriteFrames.length; ++i) {
			if (InventoryMenu.spriteFrames[i][0] < 0) {
				hashtable.put(String.valueOf(i),
								InventoryMenu.spriteFrames[i]);
			}
		}
		if (hashtable.size() == 0) {
			return;
		}
		for (int j = 0; j < InventoryMenu.spriteLayout.length; ++j) {
			for (int k = 0; k < InventoryMenu.spriteLayout[j].length; ++k) {
				for (int l = 0; l < InventoryMenu.spriteLayout[j][k].length; ++l) {
					final Vector vector = new Vector();
					int count = InventoryMenu.spriteLayout[j][k][l].length / 3;
					if (count == 0) {
						count = 1;
					}
					for (int part = 0; part < count; ++part) {
						final String key = String.valueOf(InventoryMenu.spriteLayout[j][k][l][part * 3]);
						if (hashtable.containsKey(key)) {
							final short[] frame = (short[]) hashtable.get(key);
							final short id = frame[0];
							final short width = frame[4];
							final short height = frame[5];
							final short x = InventoryMenu.spriteLayout[j][k][l][part * 3 + 1];
							final short y = InventoryMenu.spriteLayout[j][k][l][part * 3 + 2];
							// Layout offsets are relative to the screen center (88, 110).
							// Subtracting half the size gives the top-left corner. Example: offset
							// x 10 and width 20 give 10 - 10 + 88 = 88.
							vector.addElement(new int[] { id,
									x - (width >> 1) + 88,
									y - (height >> 1) + 110, width,
									height });
						}
					}
					if (vector.size() == 0) {
						continue;
					}
					// Keeps the layout order, so row k of getRects is the k-th placeholder in the
					// layout. Every page relies on these fixed row numbers.
					final int[][] value = new int[vector.size()][5];
					int source = 0;
					int target = 0;
					while (target < value.length) {
						value[target] = (int[]) vector.elementAt(source);
						++target;
						++source;
					}
					// Example: id 769 is 3 << 8 | 1, so group 0, state 3, frame 1; id 131072 is 2
					// << 16, so group 2, state 0, frame 0.
					InventoryMenu.rectsById.put(String.valueOf(
							j << 16 | k << 8 | l), value);
				}
			}
		}
	}

	/**
	 * Draws every non-placeholder part of a layout, with the layout's center at (x, y). Each part
	 * is centered on its own offset, and its width and height come from the part's source size.
	 */
	private static void drawSpriteGroup(final Graphics g, final int id,
			final int x, final int y) {
		// Unpacks the id built in buildRects. Example: 3328 is 13 << 8, so group 0, state 13,
		// frame 0.
		final int group = id >> 16 & 0xFF;
		final int state = id >> 8 & 0xFF;
		final int frameId = id >> 0 & 0xFF;
		final short[] layout = InventoryMenu.spriteLayout[group][state][frameId];
		final int length = layout.length;
		int i = 0;
		while (i < length) {
			final short subImageId = layout[i++];
			final short[] part;
			// Placeholders still take up three shorts in the layout, so both offsets are skipped
			// to stay aligned on the next triple.
			if ((part = InventoryMenu.spriteFrames[subImageId])[0] < 0) {
				++i;
				++i;
				continue;
			}
			final short transform;
			// The transform is optional in a part entry. Entries with only five values draw
			// untransformed.
			if (part.length > 5) {
				transform = part[5];
			} else {
				transform = 0;
			}
			final short offsetX = layout[i++];
			final short offsetY = layout[i++];
			if (uiImages[part[0]] == null) {
				System.out.println(new StringBuffer().append("UI image=null! subImgID=").append(subImageId).toString());
				System.out.println(
						new StringBuffer().append("\tid=").append(group)
								.append("  state=").append(state)
								.append("  frameID=").append(frameId).toString());
			}
			GameWorld.drawImagePart(g, uiImages[part[0]], part[1], part[2], part[3], part[4],
					x + offsetX - (part[3] >> 1), y + offsetY - (part[4] >> 1), 20, transform);
		}
	}

	/**
	 * Same drawing as drawSpriteGroup, but centered on rect. Example: rect {0, 10, 20, 30, 40}
	 * gives center (25, 40). rect[0] is not read.
	 */
	public static void drawSpriteFrame(final Graphics g, final int id,
			final int[] rect) {
		final int group = id >> 16 & 0xFF;
		final int state = id >> 8 & 0xFF;
		final int frameId = id >> 0 & 0xFF;
		final int centerX = rect[1] + (rect[3] >> 1);
		final int centerY = rect[2] + (rect[4] >> 1);
		final short[] layout = InventoryMenu.spriteLayout[group][state][frameId];
		final int length = layout.length;
		int i = 0;
		while (i < length) {
			final short subImageId = layout[i++];
			final short[] part;
			if ((part = InventoryMenu.spriteFrames[subImageId])[0] < 0) {
				++i;
				++i;
				continue;
			}
			final short transform;
			if (part.length > 5) {
				transform = part[5];
			} else {
				transform = 0;
			}
			final short offsetX = layout[i++];
			final short offsetY = layout[i++];
			if (uiImages[part[0]] == null) {
				System.out.println(new StringBuffer().append("UI image=null! subImgID=").append(subImageId).toString());
				System.out.println(
						new StringBuffer().
								append("\tid=").append(group)
								.append("  state=").
								append(state)
								.append("  frameID=").
								append(frameId)
								.toString());
			}
			GameWorld.drawImagePart(g, uiImages[part[0]], part[1], part[2], part[3], part[4],
					centerX + offsetX - (part[3] >> 1), centerY + offsetY - (part[4] >> 1), 20, transform);
		}
	}

	/**
	 * Anchors a layout at the screen center, matching the coordinates buildRects produced.
	 */
	private static void drawFrameById(final Graphics g, final int id) {
		drawSpriteFrame(g, id, InventoryMenu.fullScreenRect);
	}

	public static void refreshState() {
		// Only the top state gets input and logic; states below it are just drawn.
		updateState(InventoryMenu.currentState);
	}

	public static void drawStack(final Graphics g) {
		// Draws from the bottom entry up, so the top state is always drawn last.
		for (int i = 0; i <= InventoryMenu.stackTop; ++i) {
			drawState(g, InventoryMenu.stateStack[i]);
		}
	}

	/**
	 * If the state is already on the stack, everything above it is dropped instead of pushing a
	 * duplicate. Example: stack [0, 1, 7] with pushState(1) becomes [0, 1]. Either way the state's
	 * enter step runs again, resetting that page.
	 */
	public static void pushState(final int state) {
		boolean found = false;
		for (int i = 0; i <= InventoryMenu.stackTop; ++i) {
			if (InventoryMenu.stateStack[i] == state) {
				found = true;
				InventoryMenu.stackTop = i;
				InventoryMenu.currentState = InventoryMenu.stateStack[InventoryMenu.stackTop];
				if (InventoryMenu.stackTop > 0) {
				}
				break;
			}
		}
		if (!found) {
			InventoryMenu.currentState = state;
			++InventoryMenu.stackTop;
			InventoryMenu.stateStack[InventoryMenu.stackTop] = InventoryMenu.currentState;
		}
		enterState(InventoryMenu.currentState);
	}

	/**
	 * Does not call enterState, so the page shown again keeps its fields as they were. Popping
	 * past empty keeps stackTop at -1.
	 */
	public static void popState() {
		--InventoryMenu.stackTop;
		if (InventoryMenu.stackTop >= 0) {
			InventoryMenu.currentState = InventoryMenu.stateStack[InventoryMenu.stackTop];
			if (InventoryMenu.stackTop > 0) {
			}
		} else {
			InventoryMenu.currentState = -1;
			if (InventoryMenu.stackTop < -1) {
				InventoryMenu.stackTop = -1;
			}
		}
	}

	/**
	 * Uses only the first rectangle of the layout. Id 131330 fills it after clipping to it, and
	 * the clip stays set for the caller. Id 131331 redraws the scene, and ids 131328 and 131329
	 * draw effect icon 17 at (88, 220).
	 */
	public static final void drawHighlight(final Graphics g, final int id) {
		final int[] rect = getRects(id)[0];
		if (id == 131330 || id == 131330) {
			g.setClip(rect[1], rect[2], rect[3], rect[4]);
			g.setColor(1920347);
			g.fillRect(rect[1], rect[2], rect[3], rect[4]);
		} else if (id == 131331) {
			GameWorld.drawScene(g, 0);
		} else if ((id == 131328 || id == 131329) && id != 131331 && id != 131330 && id != 131330) {
			GameWorld.drawEffectIcon(g, 17, 88, 220, false);
		}
	}

	/**
	 * Row k is the k-th placeholder of the layout; null when the layout has none.
	 */
	public static final int[][] getRects(final int id) {
		return lookupRects(id);
	}

	private static void resetCursor() {
		InventoryMenu.frameCounter = 0;
		InventoryMenu.scrollOffset = 0;
		InventoryMenu.scrollOffset = 0;
		InventoryMenu.scrollPixel = 0;
		InventoryMenu.flashFrame = 0;
		InventoryMenu.tabPage = 0;
	}

	/**
	 * States 5, 7 and 9 need no setup. Their owners prepare selection and flags before pushing
	 * them.
	 */
	private static void enterState(final int state) {
		switch (state) {
		case 0:
			enterMainMenu();
			return;
		case 1:
			enterBagPage();
			return;
		case 2:
			enterEquipPage();
			return;
		case 3:
			initSubMenu();
			return;
		case 5:
			return;
		case 6:
			enterOptions();
			return;
		case 7:
			return;
		case 8:
			enterTradePage();
			return;
		case 9:
			return;
		case 10:
			enterSellPage();
			return;
		case 11:
			enterGemPage();
			return;
		case 12:
			enterDetailSubPage();
			break;
		case 131072:
			enterRegionSelect();
			return;
		default:
			break;
		}
	}

	/**
	 * Besides running the update, this sets GameWorld.gameState for each state, and several
	 * states share the same value.
	 */
	private static void updateState(final int state) {
		// Unknown states leave gameState unchanged.
		switch (state) {
		case 0:
			GameWorld.gameState = 5;
			updateMainMenu();
			return;
		case 1:
			GameWorld.gameState = 6;
			updateBagPage();
			return;
		case 2:
			GameWorld.gameState = 7;
			updateEquipPage();
			return;
		case 3:
			GameWorld.gameState = 8;
			updateSubMenu();
			return;
		case 5:
			GameWorld.gameState = 15;
			updateEquipActions();
			return;
		case 6:
			GameWorld.gameState = 10;
			updateOptions();
			return;
		case 7:
			GameWorld.gameState = 14;
			updateUse();
			return;
		case 8:
			GameWorld.gameState = 12;
			updateTradePage();
			return;
		case 9:
			GameWorld.gameState = 13;
			updateBuyDetail();
			return;
		case 10:
			GameWorld.gameState = 13;
			updateSellPage();
			return;
		case 11:
			GameWorld.gameState = 11;
			updateGemPage();
			return;
		case 12:
			GameWorld.gameState = 13;
			updateConfirm();
			break;
		case 131072:
			// Region select sets gameState to 100 in enterRegionSelect instead.
			updateRegionSelect();
			return;
		default:
			break;
		}
	}

	/**
	 * Turns a tap into key presses. While a message flag is set, any tap sends key 5. While a
	 * yes/no dialog is up, buttons 7 and 8 send keys 6 and 7. Otherwise buttons 5 and 6 send keys
	 * 7 and 6, and each buttonTable row whose [0] equals GameWorld.gameState is hit-tested, with
	 * [6] giving the target index.
	 */
	public static void handlePointer(final int x, final int y) {
		if (!messageOpen && !InventoryMenu.noMoneyFlag && !InventoryMenu.bagFullFlag
				&& !InventoryMenu.cannotUnequipFlag && !InventoryMenu.noPartnerFlag
				&& !InventoryMenu.levelTooLowFlag) {
			if (!InventoryMenu.sellConfirm
					&& !InventoryMenu.discardConfirm
					&& !InventoryMenu.exitRequested) {
				if (GameUtils.pointInRect(x, y,
						GameWorld.buttonTable[5][1],
						GameWorld.buttonTable[5][2],
						GameWorld.buttonTable[5][3],
						GameWorld.buttonTable[5][4])) {
					CMIDlet.gameWorld.keyPressed(7);
					return;
				}
				if (GameUtils.pointInRect(x, y,
						GameWorld.buttonTable[6][1],
						GameWorld.buttonTable[6][2],
						GameWorld.buttonTable[6][3],
						GameWorld.buttonTable[6][4])) {
					CMIDlet.gameWorld.keyPressed(6);
					return;
				}
				// Scanning does not stop at the first hit, so rows that overlap are all acted on.
				for (int i = 0; i < GameWorld.buttonTable.length; i++) {
					if (GameWorld.gameState != GameWorld.buttonTable[i][0]) {
						continue;
					}
					if (GameUtils.pointInRect(x, y,
							GameWorld.buttonTable[i][1],
							GameWorld.buttonTable[i][2],
							GameWorld.buttonTable[i][3],
							GameWorld.buttonTable[i][4])) {
						switch (currentState) {
						case 0: {
							// The first tap selects a cell; a second tap on the same cell sends
							// key 5.
							if (InventoryMenu.gridIndex == GameWorld.buttonTable[i][6]) {
								CMIDlet.gameWorld.keyPressed(5);
								break;
							}
							InventoryMenu.gridIndex = GameWorld.buttonTable[i][6];
							InventoryMenu.gridCol = InventoryMenu.gridIndex % 3;
							InventoryMenu.gridRow = InventoryMenu.gridIndex / 3;
							break;
						}
						case 3: {
							// Taps below the page marker send key 2 and all others send key 1, so
							// tapping the list moves the cursor.
							if (y > InventoryMenu.listBottom) {
								CMIDlet.gameWorld.keyPressed(2);
								break;
							}
							CMIDlet.gameWorld.keyPressed(1);
							break;
						}
						case 5: {
							if (InventoryMenu.actionIndex == GameWorld.buttonTable[i][6]) {
								CMIDlet.gameWorld.keyPressed(5);
								break;
							}
							InventoryMenu.actionIndex = GameWorld.buttonTable[i][6];
							break;
						}
						case 7: {
							if (InventoryMenu.detailMode) {
								CMIDlet.gameWorld.keyPressed(5);
								break;
							}
							if (InventoryMenu.tabIndex == GameWorld.buttonTable[i][6]) {
								CMIDlet.gameWorld.keyPressed(5);
								break;
							}
							InventoryMenu.tabIndex = GameWorld.buttonTable[i][6];
							break;
						}
						case 131072: {
							if (InventoryMenu.selectedRegion == GameWorld.buttonTable[i][6]) {
								CMIDlet.gameWorld.keyPressed(5);
								break;
							}
							if (GameWorld
									.isUnlocked(GameWorld.buttonTable[i][6])) {
								InventoryMenu.selectedRegion = (short) GameWorld.buttonTable[i][6];
							}
							break;
						}
						default:
							break;
						}
					}
				}
				return;
			}
			if (GameUtils.pointInRect(x, y,
					GameWorld.buttonTable[7][1],
					GameWorld.buttonTable[7][2],
					GameWorld.buttonTable[7][3],
					GameWorld.buttonTable[7][4])) {
				CMIDlet.gameWorld.keyPressed(6);
				return;
			}
			if (GameUtils.pointInRect(x, y,
					GameWorld.buttonTable[8][1],
					GameWorld.buttonTable[8][2],
					GameWorld.buttonTable[8][3],
					GameWorld.buttonTable[8][4])) {
				CMIDlet.gameWorld.keyPressed(7);
			}
			return;
		}
		CMIDlet.gameWorld.keyPressed(5);
	}

	private static void drawState(final Graphics g, final int state) {
		switch (state) {
		case 0:
			drawMainMenu(g);
			return;
		case 1:
			drawBagPage(g);
			return;
		case 2:
			drawEquipPage(g);
			return;
		case 3:
			drawSubMenu(g);
			return;
		case 5:
			drawEquipActions(g);
			return;
		case 6:
			drawPartnerPage(g);
			return;
		case 7:
			drawUseDialog(g);
			return;
		case 8:
			drawTradePage(g);
			return;
		case 9:
			drawBuyPage(g);
			return;
		case 10:
			drawSellPage(g);
			return;
		case 11:
			drawGemPage(g);
			return;
		case 12:
			drawConfirmPage(g);
			break;
		case 131072:
			drawRegionSelect(g);
			return;
		default:
			break;
		}
	}

	/**
	 * Only resets scroll counters, so gridIndex is kept and the main menu reopens on the last used
	 * cell.
	 */
	private static void enterMainMenu() {
		resetCursor();
	}

	private static void updateMainMenu() {
		if (InventoryMenu.exitRequested) {
			// The prompt answers first and returns, so no other key reaches the grid while it is
			// open.
			if (KeyInput.isJustPressed(20480)) {
				GameWorld.setGameState(2);
				GameWorld.clearScene();
				InventoryMenu.exitRequested = false;
				return;
			}
			if (KeyInput.isJustPressed(40960)) {
				InventoryMenu.exitRequested = false;
			}
			return;
		}
		// The grid still runs in the same frame after this state change.
		if (KeyInput.isJustPressed(40960)) {
			GameWorld.setGameState(4);
		}
		updateMainGrid();
	}

	private static final void drawMainMenu(final Graphics g) {
		final int[][] rects = getRects(1);
		GameWorld.drawScene(g, 0);
		drawTopBar(g);
		drawFrameById(g, 1);
		g.setColor(1020158);
		// Example: gridIndex 4 is column 1, row 1, so the outline moves 64 right and 24 down from
		// rects[11].
		g.drawRect(rects[11][1] + InventoryMenu.gridCol
				* InventoryMenu.cellWidth, rects[11][2]
				+ InventoryMenu.gridRow * InventoryMenu.cellHeight,
				rects[11][3] - 1, rects[11][4] - 1);
		drawStatsHeader(g);
		drawPlayerStats(g, GameWorld.hero);
		drawPlayerPortrait(g, GameWorld.hero);
		// rects[12] shows stats[9], the gold value that buying checks prices against.
		drawDigits(
				g,
				new StringBuffer().append("")
						.append(GameWorld.hero.stats[9]).toString(),
				rects[12], 0);
		if (InventoryMenu.exitRequested) {
			drawDialog(g, InventoryMenu.returnPrompt, "确定", "取消", 15574577, 4990474);
		}
	}

	private static final void drawTopBar(final Graphics g) {
		drawFrameById(g, 4096);
	}

	/**
	 * Two rows of four give eight visible cells over maxItems entries. The list is rebuilt on
	 * every entry, so items used up in the use dialog disappear when pushState(1) returns here.
	 */
	private static void enterBagPage() {
		resetCursor();
		setupListRect(InventoryMenu.selection, InventoryMenu.maxItems, 2, 4);
		final int[][] rects = getRects(769);
		for (int i = 0; i < 8; ++i) {
			InventoryMenu.slotRects[i] = rects[i];
		}
		refreshShownIndices();
	}

	/**
	 * Builds one flat list: consumables, then gemCounts entries, then materialCounts entries.
	 * getGoodsType uses the three counts to tell the sections apart. Total occupied slots must not
	 * exceed maxItems.
	 */
	private static void refreshShownIndices() {
		int count = 0;
		InventoryMenu.materialCount = 0;
		InventoryMenu.gemCount = 0;
		InventoryMenu.potionCount = 0;
		for (int i = 0; i < GameWorld.hero.itemCounts.length; ++i) {
			if (GameWorld.hero.itemCounts[i] > 0) {
				InventoryMenu.shownIndices[count++] = i;
				// potionCount counts itemCounts entries and gemCount counts gemCounts entries.
				// getGoodsType relies on this order.
				InventoryMenu.potionCount++;
			}
		}
		for (int j = 0; j < GameWorld.hero.gemCounts.length; ++j) {
			if (GameWorld.hero.gemCounts[j] > 0) {
				InventoryMenu.shownIndices[count++] = j;
				InventoryMenu.gemCount++;
			}
		}
		for (int k = 0; k < GameWorld.hero.materialCounts.length; ++k) {
			if (GameWorld.hero.materialCounts[k] > 0) {
				InventoryMenu.shownIndices[count++] = k;
				InventoryMenu.materialCount++;
			}
		}
		// Padding with -1 lets updateBagList refuse empty cells and drawItemGrid skip them.
		for (int l = count; l < InventoryMenu.shownIndices.length; ++l) {
			InventoryMenu.shownIndices[l] = -1;
		}
	}

	private static void updateBagPage() {
		if (KeyInput.isJustPressed(40960)) {
			// State 0 sits below on the stack, so this rewinds to the main menu.
			pushState(0);
			resetCursor();
			InventoryMenu.focusOnList = false;
			InventoryMenu.pendingRefresh = false;
		}
		updateBagList();
		// Runs after updateBagList, which may already have pushed the use dialog for this press.
		if (KeyInput.isJustPressed(20480)) {
			InventoryMenu.pendingRefresh = true;
			InventoryMenu.focusOnList = false;
			InventoryMenu.focusOnMenu = false;
			KeyInput.reset();
		}
	}

	private static void drawBagPage(final Graphics g) {
		final int[][] rects = getRects(1536);
		GameWorld.drawScene(g, 0);
		drawTopBar(g);
		drawFrameById(g, 1536);
		g.setColor(4403739);
		g.fillRect(rects[0][1], rects[0][2], rects[0][3], rects[0][4]);
		final int[][] slots = getRects(769);
		drawFrameById(g, 769);
		for (int i = 0; i < 8; ++i) {
			fillRectColor(g, slots[i], 4403739);
			drawRectColor(g, slots[i], 16768390);
		}
		final int[][] infoRects = getRects(3);
		drawFrameById(g, 3);
		drawStatsHeader(g);
		// Set on every draw, so the grid cursor outline stays visible even without grid focus.
		InventoryMenu.pendingRefresh = true;
		final int index;
		// The section of the cursor's entry decides which ItemFactory tables give the name,
		// description and icon.
		final int goodsType = getGoodsType(index = InventoryMenu.selection[0]);
		String description = "";
		String name = "";
		int iconId = -1;
		if (goodsType >= 0) {
			final int itemId = InventoryMenu.shownIndices[index];
			if (goodsType == 0) {
				description = ItemFactory.medicineDescriptions[itemId];
				name = ItemFactory.consumableInfo[itemId][0];
				iconId = ItemFactory.iconIds[itemId];
			} else if (goodsType == 1) {
				description = ItemFactory.treasureDescriptions[itemId];
				name = ItemFactory.equipmentInfo[itemId][0];
				iconId = ItemFactory.questRewards[itemId][5];
			} else if (goodsType == 2) {
				description = ItemFactory.itemInfo[itemId][1];
				name = ItemFactory.itemInfo[itemId][0];
				iconId = ItemFactory.questItemIcons[itemId];
			}
		}
		g.setColor(5769705);
		if (InventoryMenu.showMarquee) {
			scrollMarquee(description.length());
			// The text starts at the right edge of rects[1] and moves left as scrollOffset grows.
			GameUtils.drawOutlinedText(
					g,
					new StringBuffer().append(name).append(" ").append(description)
							.toString(),
					rects[1][1] + rects[1][3] - InventoryMenu.scrollOffset, rects[1][2]
							- (rects[1][4] - g.getFont().getHeight()) / 2, 20, 16764764, 4860190);
		}
		if (iconId >= 0) {
			lookupRects(1);
			// ORing into 0x700 puts the icon in group 0, state 7, so icon ids must stay below 256
			// or they would spill into the state byte.
			drawSpriteFrame(g, 0x700 | iconId, infoRects[7]);
		}
		final int[][] gridRects = getRects(769);
		drawItemGrid(g, InventoryMenu.selection, gridRects);
	}

	private static final void setupEquipList() {
		setupListRect(InventoryMenu.selection, InventoryMenu.maxItems, 2, 4);
		final int[][] rects = getRects(769);
		for (int i = 0; i < 8; ++i) {
			InventoryMenu.slotRects[i] = rects[i];
		}
	}

	/**
	 * Does not touch tabIndex, so the page opens on whatever tab the caller left set.
	 */
	private static void enterEquipPage() {
		resetCursor();
		setupListRect(InventoryMenu.selection, InventoryMenu.maxItems, 2, 4);
		setupEquipList();
		refreshEquipIds();
	}

	private static void updateEquipPage() {
		// The back key is checked before and after the focus change, so one press does only one
		// thing: with tab focus it leaves for the main menu, and with grid focus it returns focus
		// to the tabs.
		if (KeyInput.isJustPressed(40960) && !InventoryMenu.focusOnList) {
			pushState(0);
			InventoryMenu.tabIndex = 0;
		}
		if (InventoryMenu.focusOnMenu) {
			cycleTab();
		}
		if (InventoryMenu.focusOnList) {
			updateEquipList();
		}
		if (KeyInput.isJustPressed(20480)) {
			InventoryMenu.focusOnList = true;
			InventoryMenu.focusOnMenu = false;
			InventoryMenu.scrollOffset = 0;
			KeyInput.reset();
		}
		if (KeyInput.isJustPressed(40960) && InventoryMenu.focusOnList) {
			// Re-entering state 2 rebuilds the slot lists and resets the grid cursor.
			pushState(2);
			InventoryMenu.focusOnList = false;
			InventoryMenu.focusOnMenu = true;
		}
	}

	private static void drawEquipPage(final Graphics g) {
		final int[][] rects = getRects(768);
		GameWorld.drawScene(g, 0);
		drawTopBar(g);
		drawFrameById(g, 768);
		g.setColor(4403739);
		g.fillRect(rects[1][1], rects[1][2], rects[1][3], rects[1][4]);
		g.setColor(1020158);
		// Tabs are 42 pixels apart, so tab 2 moves the outline 84 right.
		g.drawRect(rects[0][1] + InventoryMenu.tabIndex
				* 42, rects[0][2], rects[0][3] - 1, rects[0][4] - 1);
		lookupRects(3);
		drawFrameById(g, 3);
		final int[][] slots = getRects(769);
		drawFrameById(g, 769);
		for (int j = 0; j < 8; ++j) {
			fillRectColor(g, slots[j], 4403739);
			drawRectColor(g, slots[j], 16768390);
		}
		drawStatsHeader(g);
		drawEquippedIcon(g);
		g.setColor(5769705);
		final int index = InventoryMenu.selection[0];
		final int[] ids = currentIdList();
		final int equipped = equippedId();
		final ItemFactory item;
		// An empty cell holds -1, which is never an equipMap key, so no text is drawn for it.
		if ((item = (ItemFactory) GameWorld.hero.equipMap.get(
				String.valueOf(ids[index]))) != null) {
			// the 5 counts the （已装备） mark
			scrollMarquee(ItemFactory.descriptions[item.stats[32]].length() + 5);
			GameUtils.drawOutlinedText(
					g,
					new StringBuffer()
							.append(
									(ids[index] == equipped) ? "（已装备）"
											: "")
							.append(
									ItemFactory.descriptions[item.stats[32]])
							.toString(), 176 - InventoryMenu.scrollOffset, 75, 0, 16764764, 4860190);
		}
		final int[][] gridRects = getRects(769);
		drawItemGrid(g, InventoryMenu.selection, gridRects);
	}

	/**
	 * Builds one row per quest with progress above zero, as {name, progress}, and pages them three
	 * per page in style 2. Example: 7 such quests give 3 pages with 1 row on the last.
	 */
	private static void initSubMenu() {
		InventoryMenu.subMenuState[0] = 0;
		final Vector vector = new Vector();
		for (int i = 0; i < GameWorld.progress.length; ++i) {
			if (GameWorld.progress[i] > 0) {
				vector.addElement(ItemFactory.questInfo[i][0]);
				vector.addElement(new StringBuffer().append("").append(
						GameWorld.progress[i]).toString());
			}
		}
		// The vector holds name and count in alternating order, so half its size is the row count.
		InventoryMenu.subMenuEntries = new String[vector.size() / 2][2];
		for (int j = 0; j < InventoryMenu.subMenuEntries.length; ++j) {
			InventoryMenu.subMenuEntries[j][0] = (String) vector
					.elementAt(2 * j);
			InventoryMenu.subMenuEntries[j][1] = (String) vector
					.elementAt(2 * j + 1);
		}
		initPager(InventoryMenu.subMenuState, InventoryMenu.subMenuEntries.length, 3, (byte) (-1),
				(byte) 2);
		InventoryMenu.scrollPixel = 0;
	}

	private static void updateSubMenu() {
		// 61440 is the bits of 20480 and 40960 together.
		if (KeyInput.isJustPressed(61440)) {
			pushState(0);
			InventoryMenu.subMenuState[0] = 0;
			InventoryMenu.scrollPixel = 0;
		}
		stepCursor(InventoryMenu.subMenuState);
	}

	/**
	 * With no quests only the empty panel is drawn. Otherwise the rows, the marker bar, and the
	 * selected quest's description are drawn. The description scrolls 2 pixels per frame and
	 * starts again once scrollPixel passes text height plus box height plus 5; for example, a box
	 * of 40 and text of 60 restart after 106.
	 */
	private static void drawSubMenu(final Graphics g) {
		final int[][] rects = getRects(1024);
		GameWorld.drawScene(g, 0);
		drawTopBar(g);
		drawFrameById(g, 1024);
		g.setColor(4403739);
		g.fillRect(rects[5][1], rects[5][2], rects[5][3], rects[5][4]);
		if (InventoryMenu.subMenuEntries.length <= 0) {
			return;
		}
		g.setColor(15976056);
		g.drawRect(rects[4][1], rects[4][2], rects[4][3],
				rects[4][3] * 13);
		drawPagedList(g, InventoryMenu.subMenuState,
				InventoryMenu.subMenuEntries, new int[][] { rects[0],
						rects[1], rects[2] }, rects[4], -1,
				-1, 3328);
		g.setColor(8083519);
		final int textHeight = GameUtils.drawWrappedText(
				g,
				ItemFactory
						.findDescription(InventoryMenu.subMenuEntries[cursorIndex(InventoryMenu.subMenuState)][0]),
				rects[3][4] - InventoryMenu.scrollPixel, rects[3], 17, 15976056, -1, g.getFont());
		InventoryMenu.scrollPixel += 2;
		if (InventoryMenu.scrollPixel > textHeight + rects[3][4] + 5) {
			InventoryMenu.scrollPixel = 0;
		}
	}

	/**
	 * Handles the equip, discard and back actions for the selected equipment. A nested discard
	 * confirm and two message flags take input first. Closing returns to the equipment page with
	 * grid focus and puts back the tab and cursor that pushState(2) would reset.
	 */
	private static void updateEquipActions() {
		final int index = InventoryMenu.selection[0];
		final int[] ids = currentIdList();
		if (InventoryMenu.discardConfirm) {
			boolean confirmed = false;
			if (KeyInput.isJustPressed(20480)) {
				// ids[index] is the equipment id. It leaves equipMap here, and the rebuilt lists
				// on state 2 no longer show it.
				GameWorld.hero.throwEquip(ids[index]);
				confirmed = true;
				InventoryMenu.discardConfirm = false;
			} else if (KeyInput.isJustPressed(40960)) {
				InventoryMenu.discardConfirm = false;
			}
			if (confirmed) {
				InventoryMenu.showMarquee = true;
				InventoryMenu.focusOnList = true;
				InventoryMenu.focusOnMenu = false;
				InventoryMenu.actionIndex = 0;
				InventoryMenu.textScroll = 0;
				// pushState(2) runs enterEquipPage, which resets the cursor and tab. These saved
				// values put the selection back.
				final int savedTab = InventoryMenu.tabIndex;
				final int savedIndex = InventoryMenu.selection[0];
				final int savedTop = InventoryMenu.selection[5];
				pushState(2);
				InventoryMenu.tabIndex = savedTab;
				InventoryMenu.selection[0] = savedIndex;
				InventoryMenu.selection[5] = savedTop;
			}
			return;
		}
		if (InventoryMenu.cannotUnequipFlag) {
			if (KeyInput.hasPressed()) {
				InventoryMenu.cannotUnequipFlag = false;
			}
			return;
		}
		if (InventoryMenu.levelTooLowFlag) {
			if (KeyInput.hasPressed()) {
				InventoryMenu.levelTooLowFlag = false;
			}
			return;
		}
		if (KeyInput.isJustPressed(4)) {
			// Wraps left from 0 to 2.
			InventoryMenu.actionIndex = ((InventoryMenu.actionIndex == 0) ? 2
					: (--InventoryMenu.actionIndex));
		}
		if (KeyInput.isJustPressed(8)) {
			InventoryMenu.actionIndex = (InventoryMenu.actionIndex + 1) % 3;
		}
		if (KeyInput.isJustPressed(20480)
				|| KeyInput.isJustPressed(40960)) {
			final ItemFactory item = (ItemFactory) GameWorld.hero.equipMap
					.get(String.valueOf(ids[index]));
			if (KeyInput.isJustPressed(20480)) {
				switch (InventoryMenu.actionIndex) {
				case 0: {
					// Slot type 4 is the accessory list. While lockSlow is set, no item of that
					// type may be equipped.
					if (GameWorld.hero.lockSlow && item.stats[33] == 4) {
						InventoryMenu.cannotUnequipFlag = true;
						return;
					}
					// A false result from equipItem is shown as the level message, and the dialog
					// stays open.
					if (!GameWorld.hero.equipItem(ids[index])) {
						InventoryMenu.levelTooLowFlag = true;
						return;
					}
					break;
				}
				case 1: {
					// stats[45] is the id the accessory tab treats as worn, so the worn accessory
					// cannot be discarded while lockSlow is set.
					if (GameWorld.hero.lockSlow && ids[index] == GameWorld.hero.stats[45]) {
						InventoryMenu.cannotUnequipFlag = true;
						return;
					}
					InventoryMenu.discardConfirm = true;
					return;
				}
				default:
					break;
				}
			}
			InventoryMenu.showMarquee = true;
			InventoryMenu.focusOnList = true;
			InventoryMenu.focusOnMenu = false;
			InventoryMenu.actionIndex = 0;
			InventoryMenu.textScroll = 0;
			final int savedTab = InventoryMenu.tabIndex;
			final int savedIndex = InventoryMenu.selection[0];
			final int savedTop = InventoryMenu.selection[5];
			pushState(2);
			InventoryMenu.tabIndex = savedTab;
			InventoryMenu.selection[0] = savedIndex;
			InventoryMenu.selection[5] = savedTop;
		}
	}

	/**
	 * Title, scrolling description and the three actions for the selected equipment, with the
	 * selected action redrawn in the highlight color. Any open confirm or message dialog is drawn
	 * last so it sits on top.
	 */
	private static final void drawEquipActions(final Graphics g) {
		GameWorld.drawScene(g, 0);
		final int[][] rects = getRects(512);
		drawFrameById(g, 512);
		g.setColor(16777215);
		final int index = InventoryMenu.selection[0];
		final int[] ids = currentIdList();
		final ItemFactory item = (ItemFactory) GameWorld.hero.equipMap
				.get(String.valueOf(ids[index]));
		// The item counts as worn if its id matches any of the three slot ids, whichever tab is
		// open.
		final int equipped = (ids[index] != GameWorld.hero.stats[43]
				&& ids[index] != GameWorld.hero.stats[44] && ids[index] != GameWorld.hero.stats[45]) ? 0
				: 1;
		GameUtils.drawOutlinedText(g,
				new StringBuffer().append("<").append(item.name).append(
						">").append(equipped != 0 ? "(已装备)" : "").toString(), rects[0][1]
				+ rects[0][3] / 2, rects[0][2], 17, ItemFactory.colors[item.stats[12] * 2],
				ItemFactory.colors[item.stats[12] * 2 + 1]);
		final int textHeight = GameUtils.drawWrappedText(g, item.getDescription(),
				InventoryMenu.textScroll, rects[1], 20, 12362081, -1, g.getFont());
		if (KeyInput.isHeld(2)) {
			// Scrolls down only while the text's bottom is still below the box, and up only until
			// the offset is back to 0.
			if (textHeight + InventoryMenu.textScroll >= rects[1][4]) {
				InventoryMenu.textScroll -= 5;
			}
		} else if (KeyInput.isHeld(1)
						&& InventoryMenu.textScroll < 0) {
			InventoryMenu.textScroll += 5;
		}
		if (textHeight > rects[1][4]) {
			g.setColor(12362081);
			g.drawRect(rects[5][1], rects[5][2] - 5,
					rects[5][3], rects[5][4] + 10);
			// Thumb offset is -textScroll * bar height / overflow. Example: scroll -20, bar 50,
			// text 140 in a box of 100 gives 20 * 50 / 40 = 25 pixels. Reached only when the text
			// overflows, so the divisor is positive.
			drawSpriteGroup(g, 3328, rects[5][1] + 5, rects[5][2]
					- InventoryMenu.textScroll * rects[5][4]
					/ (textHeight - rects[1][4]));
		}
		GameUtils.drawOutlinedText(g, InventoryMenu.bagActions[0], rects[2][1] + rects[2][3] / 2,
				rects[2][2]
						+ (rects[2][4] - g.getFont().getHeight()) / 2, 17, 9139556, 4860190);
		GameUtils.drawOutlinedText(g, InventoryMenu.bagActions[1], rects[3][1] + rects[3][3] / 2,
				rects[3][2]
						+ (rects[3][4] - g.getFont().getHeight()) / 2, 17, 9139556, 4860190);
		GameUtils.drawOutlinedText(g, InventoryMenu.bagActions[2], rects[4][1] + rects[4][3] / 2,
				rects[4][2]
						+ (rects[4][4] - g.getFont().getHeight()) / 2, 17, 9139556, 4860190);
		switch (InventoryMenu.actionIndex) {
		case 0: {
			GameUtils.drawOutlinedText(g, InventoryMenu.bagActions[0], rects[2][1]
					+ rects[2][3] / 2, rects[2][2]
					+ (rects[2][4] - g.getFont().getHeight()) / 2, 17, 15726350, 4860190);
			break;
		}
		case 1:
			GameUtils.drawOutlinedText(g, InventoryMenu.bagActions[1], rects[3][1]
					+ rects[3][3] / 2, rects[3][2]
					+ (rects[3][4] - g.getFont().getHeight()) / 2, 17, 15726350, 4860190);
			break;
		case 2:
			GameUtils.drawOutlinedText(g, InventoryMenu.bagActions[2], rects[4][1]
					+ rects[4][3] / 2, rects[4][2]
					+ (rects[4][4] - g.getFont().getHeight()) / 2, 17, 15726350, 4860190);
			break;
		default:
			break;
		}
		if (InventoryMenu.discardConfirm) {
			drawDialog(g, "确定丢弃？", "确定", "取消", 15574577, 4990474);
		}
		if (InventoryMenu.cannotUnequipFlag) {
			drawDialog(g, "不能卸下潜水套件!", "", "", 15574577, 4990474);
		}
		if (InventoryMenu.levelTooLowFlag) {
			drawDialog(g, "等级不够！", "", "", 15574577, 4990474);
		}
	}

	/**
	 * The use dialog's two actions, use and back, share tabIndex as their cursor. Only a
	 * consumable with action 0 calls useItem. Either key then returns to the bag page, whose enter
	 * step rebuilds the list, and the cursor and tab are put back.
	 */
	private static void updateUse() {
		final int index = InventoryMenu.selection[0];
		final int goodsType = getGoodsType(index);
		// itemId stays 0 for an empty cell, but useItem is reached only for section 0, which never
		// comes from an empty cell.
		int itemId = 0;
		if (goodsType >= 0) {
			itemId = InventoryMenu.shownIndices[index];
		}
		if (KeyInput.isJustPressed(4)) {
			InventoryMenu.tabIndex = ((InventoryMenu.tabIndex == 0) ? 1
					: (--InventoryMenu.tabIndex));
		}
		if (KeyInput.isJustPressed(8)) {
			InventoryMenu.tabIndex = (InventoryMenu.tabIndex + 1) % 2;
		}
		if (KeyInput.isJustPressed(20480)
				|| KeyInput.isJustPressed(40960)) {
			if (goodsType == 0 && KeyInput.isJustPressed(20480)) {
				switch (InventoryMenu.tabIndex) {
				case 0: {
					GameWorld.hero.useItem(itemId);
					break;
				}
				default:
					break;
				}
			}
			InventoryMenu.showMarquee = true;
			InventoryMenu.textScroll = 0;
			InventoryMenu.scrollOffset = 0;
			InventoryMenu.focusOnList = false;
			InventoryMenu.focusOnMenu = true;
			final int savedTab = InventoryMenu.tabIndex;
			final int savedIndex = InventoryMenu.selection[0];
			final int savedTop = InventoryMenu.selection[5];
			pushState(1);
			InventoryMenu.tabIndex = savedTab;
			InventoryMenu.selection[0] = savedIndex;
			InventoryMenu.selection[5] = savedTop;
		}
	}

	private static void drawUseDialog(final Graphics g) {
		GameWorld.drawScene(g, 0);
		final int[][] rects = getRects(513);
		g.setColor(12362081);
		final int index;
		final int goodsType = getGoodsType(index = InventoryMenu.selection[0]);
		// updateBagList opens this dialog only on a filled cell, so itemId is a real index here.
		final int itemId = InventoryMenu.shownIndices[index];
		if (goodsType == 0) {
			InventoryMenu.detailMode = false;
			drawFrameById(g, 513);
			GameUtils.drawOutlinedText(
					g,
					InventoryMenu.itemActions[0],
					rects[2][1] + rects[2][3] / 2, rects[2][2]
							+ (rects[2][4] - g.getFont().getHeight()) / 2, 17, 9139556, 4860190);
			GameUtils.drawOutlinedText(
					g,
					InventoryMenu.itemActions[1],
					rects[3][1] + rects[3][3] / 2, rects[3][2]
							+ (rects[3][4] - g.getFont().getHeight()) / 2, 17, 9139556, 4860190);
			GameUtils.drawOutlinedText(
					g,
					InventoryMenu.itemActions[2],
					rects[4][1] + rects[4][3] / 2, rects[4][2]
							+ (rects[4][4] - g.getFont().getHeight()) / 2, 17, 9139556, 4860190);
			GameUtils.drawOutlinedText(g, InventoryMenu.itemActions[InventoryMenu.tabIndex],
					rects[InventoryMenu.tabIndex
							+ 2][1]
							+ rects[2][3] / 2, rects[InventoryMenu.tabIndex + 2][2]
							+ (rects[InventoryMenu.tabIndex + 2][4] - g.getFont()
									.getHeight()) / 2, 17, 15726350, 4860190);
		} else if (goodsType == 1 || goodsType == 2) {
			InventoryMenu.detailMode = true;
			drawFrameById(g, 3840);
			GameUtils.drawOutlinedText(
					g,
					InventoryMenu.itemActions[1],
					rects[2][1] + rects[2][3] / 2, rects[2][2]
							+ (rects[2][4] - g.getFont().getHeight()) / 2, 17, 15726350, 4860190);
		}
		String title = "";
		String text = "";
		if (goodsType == 0) {
			title = new StringBuffer().append("<").append(
					ItemFactory.consumableInfo[itemId][0]).append(">").toString();
			text = new StringBuffer().append(
					ItemFactory.consumableInfo[itemId][1]).append(
					"&数量:").append(GameWorld.hero.itemCounts[itemId]).toString();
		} else if (goodsType == 1) {
			title = new StringBuffer().append("<").append(
					ItemFactory.equipmentInfo[itemId][0]).append(">").toString();
			text = new StringBuffer().append(
					ItemFactory.equipmentInfo[itemId][1]).append("&数量:").append(
					GameWorld.hero.gemCounts[itemId]).toString();
		} else if (goodsType == 2) {
			title = new StringBuffer().append("<").append(
					ItemFactory.itemInfo[itemId][0]).append(">").toString();
			text = new StringBuffer().append(
					ItemFactory.itemInfo[itemId][1]).append("&数量:").append(
					GameWorld.hero.materialCounts[itemId]).toString();
		}
		GameUtils.drawOutlinedText(g, title, rects[0][1]
				+ rects[0][3] / 2, rects[0][2], 17, ItemFactory.colors[0],
				ItemFactory.colors[1]);
		final int textHeight = GameUtils.drawWrappedText(g, text,
				InventoryMenu.textScroll, rects[1], 20, 12362081, -1, g.getFont());
		if (KeyInput.isHeld(2)) {
			if (textHeight + InventoryMenu.textScroll >= rects[1][4]) {
				InventoryMenu.textScroll -= 5;
			}
		} else if (KeyInput.isHeld(1)
						&& InventoryMenu.textScroll < 0) {
			InventoryMenu.textScroll += 5;
		}
		if (textHeight > rects[1][4]) {
			g.setColor(12362081);
			g.drawRect(rects[5][1], rects[5][2] - 5,
					rects[5][3], rects[5][4] + 10);
			// The thumb is clamped to the bar's bottom edge.
			final int min = Math.min(rects[5][2]
					- InventoryMenu.textScroll * rects[5][4]
					/ (textHeight - rects[1][4]), rects[5][4]
					+ rects[5][2]);
			drawSpriteGroup(g, 3328, rects[5][1] + 5, min);
		}
		if (InventoryMenu.noPartnerFlag) {
			drawDialog(g, "现在没有同伴!", "", "", 15574577, 4990474);
		}
	}

	/**
	 * Preselects choice 0 when the partner is active, otherwise choice 1.
	 */
	private static void enterOptions() {
		if (GameWorld.partnerActive) {
			InventoryMenu.tabPage = 0;
			return;
		}
		InventoryMenu.tabPage = 1;
	}

	/**
	 * Left and right toggle the choice. Confirm on 0 activates the partner and on 1 deactivates
	 * it, and either key returns to the main menu.
	 */
	private static void updateOptions() {
		if (KeyInput.isJustPressed(4)) {
			InventoryMenu.tabPage = ((InventoryMenu.tabPage == 0) ? 1
					: (--InventoryMenu.tabPage));
		}
		if (KeyInput.isJustPressed(8)) {
			InventoryMenu.tabPage = (InventoryMenu.tabPage + 1) % 2;
		}
		if (KeyInput.isJustPressed(40960)
				|| KeyInput.isJustPressed(20480)) {
			if (KeyInput.isJustPressed(20480)) {
				switch (InventoryMenu.tabPage) {
				case 0: {
					GameWorld.partnerActive = true;
					break;
				}
				case 1:
					GameWorld.partnerActive = false;
					break;
				default:
					break;
				}
			}
			pushState(0);
			InventoryMenu.tabPage = 0;
		}
	}

	private static void drawPartnerPage(final Graphics g) {
		final int[][] rects = getRects(2048);
		GameWorld.drawScene(g, 0);
		drawTopBar(g);
		drawFrameById(g, 3);
		drawStatsHeader(g);
		g.setColor(4403739);
		g.fillRect(rects[6][1], rects[6][2], rects[6][3], rects[6][4]);
		drawFrameById(g, 2048);
		drawPlayerPortrait(g, GameWorld.hero);
		g.setColor(16766273);
		g.drawString(InventoryMenu.systemMenuItems[1], rects[3][1] + rects[3][3] / 2,
				rects[3][2] - (rects[3][4] - g.getFont().getHeight()) / 2, 17);
		GameUtils.drawOutlinedText(
				g,
				new StringBuffer().append(InventoryMenu.chapterLabels[0]).append(
						StageData.getName(GameWorld.currentLevel)).toString(),
				rects[4][1] + rects[4][3] / 2, rects[4][2]
						- (rects[4][4] - g.getFont().getHeight()) / 2 + 10, 17, 16764764, 4860190);
		GameUtils.drawOutlinedText(
				g,
				new StringBuffer().append(InventoryMenu.chapterLabels[1]).append(
						GameWorld.hero.stats[4]).toString(),
				rects[4][1] + rects[4][3] / 2, rects[4][2]
						- (rects[4][4] - g.getFont().getHeight()) / 2 + 30, 17, 16764764, 4860190);
		drawDigits(
				g,
				new StringBuffer().append("").append(GameWorld.hero.stats[9])
						.toString(), rects[5], 0);
	}

	/**
	 * The grid total matches the sell list's maxItems * 3 entries. tabPage is kept, so the lists
	 * reload for the tab that was open.
	 */
	private static void enterTradePage() {
		setupListRect(InventoryMenu.selection, InventoryMenu.maxItems * 3, 2, 4);
		final int[][] rects = getRects(769);
		for (int i = 0; i < 8; ++i) {
			InventoryMenu.slotRects[i] = rects[i];
		}
		loadTradeList();
	}

	// Tab 0 lists the shop's goods, tab 1 lists what the hero can sell.
	private static void loadTradeList() {
		if (InventoryMenu.tabPage == 0) {
			if (InventoryMenu.pendingMode == InventoryMenu.CATEGORY_EQUIPMENT) {
				InventoryMenu.shopEquipment = ItemFactory.createItemList(InventoryMenu.currentShopId);
				return;
			}
			if (InventoryMenu.pendingMode == InventoryMenu.CATEGORY_MEDICINE) {
				InventoryMenu.shopMedicineIds = ItemFactory.getDropIds(InventoryMenu.currentShopId);
				return;
			}
			if (InventoryMenu.pendingMode == InventoryMenu.CATEGORY_MATERIAL) {
				InventoryMenu.shopGemIds = ItemFactory.getDropIdsCopy(InventoryMenu.currentShopId);
				return;
			}
		} else if (InventoryMenu.tabPage == 1) {
			if (InventoryMenu.pendingMode == InventoryMenu.CATEGORY_EQUIPMENT) {
				int count = 0;
				// A fresh array of maxItems * 3 slots replaces the shared 52-slot weaponIds. More keys than
				// that would overflow it.
				InventoryMenu.weaponIds = new int[InventoryMenu.maxItems * 3];
				// Hashtable enumeration order is unspecified, so equipment may appear in a
				// different order after each reload.
				final Enumeration keys = GameWorld.hero.equipMap.keys();
				while (keys.hasMoreElements()) {
					final String key = (String) keys.nextElement();
					InventoryMenu.weaponIds[count++] = Integer.parseInt(key);
				}
				for (int i = count; i < InventoryMenu.weaponIds.length; ++i) {
					InventoryMenu.weaponIds[i] = -1;
				}
				return;
			}
			// Medicine and material shops both list consumables, then gems, in this order, which
			// matches how getGoodsType splits the sections.
			int count = 0;
			InventoryMenu.gemCount = 0;
			InventoryMenu.potionCount = 0;
			for (int i = 0; i < GameWorld.hero.itemCounts.length; ++i) {
				if (GameWorld.hero.itemCounts[i] > 0) {
					InventoryMenu.shownIndices[count++] = i;
					InventoryMenu.potionCount++;
				}
			}
			for (int i = 0; i < GameWorld.hero.gemCounts.length; ++i) {
				if (GameWorld.hero.gemCounts[i] > 0) {
					InventoryMenu.shownIndices[count++] = i;
					InventoryMenu.gemCount++;
				}
			}
			for (int i = count; i < InventoryMenu.shownIndices.length; ++i) {
				InventoryMenu.shownIndices[i] = -1;
			}
		}
	}

	/**
	 * Must run before state 8 is entered, so that pendingMode and the shop id are ready when
	 * loadTradeList runs.
	 */
	public static void openShop(final int shopId) {
		InventoryMenu.currentShopId = shopId;
		setShopMode(ItemFactory.slotCategories[shopId]);
	}

	private static void setShopMode(final int mode) {
		InventoryMenu.pendingMode = mode;
	}

	/**
	 * Each tab change reloads the list for the new tab and restarts the marquee.
	 */
	private static void updateTradeTabs() {
		if (KeyInput.isJustPressed(4)) {
			InventoryMenu.tabPage = ((InventoryMenu.tabPage == 0) ? 1
					: (--InventoryMenu.tabPage));
			InventoryMenu.scrollOffset = 0;
			loadTradeList();
		}
		if (KeyInput.isJustPressed(8)) {
			InventoryMenu.tabPage = (InventoryMenu.tabPage + 1) % 2;
			InventoryMenu.scrollOffset = 0;
			loadTradeList();
		}
	}

	private static void updateTradePage() {
		// This check must come before the next one, which clears sellMode; in the other order a
		// single back press would leave focus on the tabs and then also leave the shop.
		if (KeyInput.isJustPressed(40960) && !InventoryMenu.sellMode) {
			InventoryMenu.tabPage = 0;
			InventoryMenu.scrollOffset = 0;
			GameWorld.setGameState(13);
		}
		if (KeyInput.isJustPressed(40960) && InventoryMenu.sellMode) {
			InventoryMenu.tabPage = 0;
			InventoryMenu.scrollOffset = 0;
			InventoryMenu.sellMode = false;
			InventoryMenu.menuFocus = true;
			// Re-entering state 8 resets the grid and reloads the current tab.
			pushState(8);
		}
		if (InventoryMenu.menuFocus) {
			updateTradeTabs();
		}
		if (InventoryMenu.sellMode) {
			updateTradeList();
		}
		// With tab focus, the first confirm press only moves focus to the grid. updateTradeList
		// ran earlier in this frame only if focus was already there.
		if (KeyInput.isJustPressed(20480)) {
			InventoryMenu.sellMode = true;
			InventoryMenu.menuFocus = false;
		}
	}

	/**
	 * Draws the tab outline (tabs 41 pixels apart), gold, and the cursor item's price: full price
	 * on the buy tab and half on the sell tab. The price stays 0 while the grid has no focus or
	 * the cursor is past the goods.
	 */
	private static void drawTradePage(final Graphics g) {
		final int[][] rects = getRects(2304);
		GameWorld.drawScene(g, 0);
		drawTopBar(g);
		g.setColor(4403739);
		g.fillRect(rects[2][1], rects[2][2], rects[2][3], rects[2][4]);
		drawFrameById(g, 2304);
		final int[][] slots = getRects(769);
		drawFrameById(g, 769);
		for (int i = 0; i < 8; ++i) {
			fillRectColor(g, slots[i], 4403739);
			drawRectColor(g, slots[i], 16768390);
		}
		g.setColor(7470884);
		g.drawRect(rects[0][1] + InventoryMenu.tabPage * 41, rects[0][2], rects[0][3], rects[0][4] - 1);
		drawFrameById(g, 3);
		final int[][] infoRects = getRects(3);
		drawMapHeader(g);
		drawStatsHeader(g);
		GameUtils.drawOutlinedText(g, "店主", infoRects[8][1] + infoRects[8][3] / 2,
				infoRects[8][2] - (infoRects[8][4] - g.getFont().getHeight()) / 2 - 5, 17, 16764764, 4860190);
		final int index = InventoryMenu.selection[0];
		int price = 0;
		switch (InventoryMenu.tabPage) {
		case 0:
			if (!InventoryMenu.sellMode) {
				break;
			}
			if (InventoryMenu.pendingMode == InventoryMenu.CATEGORY_EQUIPMENT) {
				if (index < InventoryMenu.shopEquipment.length) {
					price = InventoryMenu.shopEquipment[index].stats[7];
				}
				break;
			}
			if (InventoryMenu.pendingMode == InventoryMenu.CATEGORY_MEDICINE) {
				if (index < InventoryMenu.shopMedicineIds.length) {
					price = ItemFactory.buyPrices[InventoryMenu.shopMedicineIds[index]];
				}
				break;
			}
			if (InventoryMenu.pendingMode == InventoryMenu.CATEGORY_MATERIAL && index < InventoryMenu.shopGemIds.length) {
				price = ItemFactory.questRewards[InventoryMenu.shopGemIds[index]][4];
			}
			break;
		case 1:
			if (!InventoryMenu.sellMode) {
				break;
			}
			if (InventoryMenu.pendingMode == InventoryMenu.CATEGORY_EQUIPMENT) {
				if (InventoryMenu.weaponIds[index] >= 0) {
					final ItemFactory item;
					price = (item = (ItemFactory) GameWorld.hero.equipMap.get(
							String.valueOf(InventoryMenu.weaponIds[index]))).stats[7];
					final int equipped = InventoryMenu.weaponIds[index] != GameWorld.hero.stats[43]
							&& InventoryMenu.weaponIds[index] != GameWorld.hero.stats[44]
							&& InventoryMenu.weaponIds[index] != GameWorld.hero.stats[45] ? 0 : 1;
					new StringBuffer().append(equipped != 0 ? "（已装备）" : "")
							.append(ItemFactory.descriptions[item.stats[32]]).toString();
				}
			} else {
				int goodsType;
				if ((InventoryMenu.pendingMode == InventoryMenu.CATEGORY_MEDICINE
						|| InventoryMenu.pendingMode == InventoryMenu.CATEGORY_MATERIAL)
						&& (goodsType = getGoodsType(index)) >= 0) {
					final int itemId = InventoryMenu.shownIndices[index];
					if (goodsType == 0) {
						price = ItemFactory.buyPrices[itemId];
					} else if (goodsType == 1) {
						price = ItemFactory.questRewards[itemId][4];
					}
				}
			}
			// Sell price is half, rounded down by integer division. Example: 151 gives 75.
			price /= 2;
			break;
		default:
			break;
		}
		g.drawString(new StringBuffer().append("").append(price).toString(), rects[1][1] + rects[1][3] / 2,
				rects[1][2] - (rects[1][4] - g.getFont().getHeight()) / 2, 17);
		final int[][] gridRects = getRects(769);
		drawItemGrid(g, InventoryMenu.selection, gridRects);
	}

	/**
	 * Entering resets flashFrame, and the list is rebuilt, so gems whose count reached zero drop
	 * out when updateConfirm returns here.
	 */
	private static void enterGemPage() {
		setupListRect(InventoryMenu.selection, InventoryMenu.maxItems, 2, 4);
		final int[][] rects = getRects(769);
		for (int i = 0; i < 8; ++i) {
			InventoryMenu.slotRects[i] = rects[i];
		}
		InventoryMenu.flashFrame = 0;
		refreshGemIndices();
	}

	private static void refreshGemIndices() {
		int count = 0;
		for (int i = 0; i < GameWorld.hero.gemCounts.length; ++i) {
			if (GameWorld.hero.gemCounts[i] > 0) {
				InventoryMenu.gemIndices[count++] = i;
			}
		}
		for (int j = count; j < InventoryMenu.gemIndices.length; ++j) {
			InventoryMenu.gemIndices[j] = -1;
		}
	}

	/**
	 * Works like the equipment page: the tab row picks the slot the gem goes into, and the grid
	 * picks the gem. Back with tab focus sets gameState 13; back with grid focus re-enters the
	 * page and resets the tab to 0.
	 */
	private static void updateGemPage() {
		if (KeyInput.isJustPressed(40960) && !InventoryMenu.focusOnList) {
			GameWorld.setGameState(13);
		}
		if (InventoryMenu.focusOnList) {
			updateGemList();
		}
		// Comes after updateGemList, so the press that moves focus to the grid does not also open
		// the confirm.
		if (KeyInput.isJustPressed(20480)) {
			InventoryMenu.focusOnList = true;
			InventoryMenu.focusOnMenu = false;
			KeyInput.reset();
		}
		if (InventoryMenu.focusOnMenu) {
			cycleTab();
		}
		if (KeyInput.isJustPressed(40960) && InventoryMenu.focusOnList) {
			pushState(11);
			InventoryMenu.focusOnList = false;
			InventoryMenu.focusOnMenu = true;
			InventoryMenu.tabIndex = 0;
		}
	}

	// Marquee scroll: 5px per frame, restarting once a text of that many characters has run off
	// the left edge.
	private static void scrollMarquee(final int chars) {
		InventoryMenu.scrollOffset += 5;
		// Example: with a character width of 12, 20 characters restart after 176 + 240 = 416
		// pixels, on the 84th step of 5.
		if (InventoryMenu.scrollOffset > 176 + chars * MathTables.charWidth) {
			InventoryMenu.scrollOffset = 0;
		}
	}

	private static void drawGemPage(final Graphics g) {
		final int[][] rects = getRects(2816);
		GameWorld.drawScene(g, 0);
		drawTopBar(g);
		drawFrameById(g, 2816);
		g.setColor(4403739);
		g.fillRect(rects[1][1], rects[1][2], rects[1][3], rects[1][4]);
		g.setColor(1020158);
		g.drawRect(rects[0][1] + InventoryMenu.tabIndex * 42, rects[0][2], rects[0][3] - 1, rects[0][4] - 1);
		final int[][] infoRects = getRects(3);
		drawFrameById(g, 3);
		final int[][] slots = getRects(769);
		drawFrameById(g, 769);
		for (int i = 0; i < 8; ++i) {
			fillRectColor(g, slots[i], 4403739);
			drawRectColor(g, slots[i], 16768390);
		}
		drawStatsHeader(g);
		drawEquippedIcon(g);
		if (InventoryMenu.flashActive) {
			final int[] flashRect = infoRects[8];
			// 3584 is 14 << 8, so the flash draws group 0, state 14, frame flashFrame, 20 pixels
			// above rects[8].
			drawSpriteFrame(g, 3584 + InventoryMenu.flashFrame,
					new int[] { 0, flashRect[1], flashRect[2] - 20, flashRect[3], flashRect[4] });
			if (InventoryMenu.flashFrame == 9) {
				InventoryMenu.flashFrame = 0;
			}
			InventoryMenu.flashFrame++;
		}
		// Checked after drawing, so with frameCounter starting at 0 the flash shows on 12 draws
		// and is then switched off.
		if (InventoryMenu.frameCounter++ > 10) {
			InventoryMenu.flashActive = false;
		}
		final int[][] gridRects = getRects(769);
		drawItemGrid(g, InventoryMenu.selection, gridRects);
		final int index = InventoryMenu.selection[0];
		// Empty cells hold -1 and show no description.
		if (InventoryMenu.gemIndices[index] < 0) {
			return;
		}
		scrollMarquee(ItemFactory.treasureDescriptions[InventoryMenu.gemIndices[index]].length());
		GameUtils.drawOutlinedText(g, ItemFactory.treasureDescriptions[InventoryMenu.gemIndices[index]],
				176 - InventoryMenu.scrollOffset, 80, 20, 16764764, 4860190);
	}

	private static void enterDetailSubPage() {
		InventoryMenu.textScroll = 0;
	}

	/**
	 * Inlays the selected gem into the item worn in the chosen tab's slot: enchaseGem, start the
	 * flash, and use up one gem. With nothing worn there, it opens the tab's message and stays.
	 * Closing returns to the gem page, restores the cursor, and zeroes frameCounter so the flash
	 * runs its full length.
	 */
	private static void updateConfirm() {
		if (InventoryMenu.messageOpen) {
			if (KeyInput.hasPressed()) {
				InventoryMenu.messageOpen = false;
			}
			return;
		}
		if (KeyInput.isJustPressed(4)) {
			InventoryMenu.actionCursor = ((InventoryMenu.actionCursor == 0) ? 1
					: (--InventoryMenu.actionCursor));
		}
		if (KeyInput.isJustPressed(8)) {
			InventoryMenu.actionCursor = (InventoryMenu.actionCursor + 1) % 2;
		}
		if (KeyInput.isJustPressed(20480)
				|| KeyInput.isJustPressed(40960)) {
			if (KeyInput.isJustPressed(20480)) {
				switch (InventoryMenu.actionCursor) {
				case 0: {
					boolean equipped = false;
					final int index = InventoryMenu.selection[0];
					String key = "";
					if (InventoryMenu.tabIndex == 0) {
						if ((equipped = (GameWorld.hero.stats[43] >= 0)) != false) {
							key = String.valueOf(GameWorld.hero.stats[43]);
						}
					} else if (InventoryMenu.tabIndex == 1) {
						if ((equipped = (GameWorld.hero.stats[44] >= 0)) != false) {
							key = String.valueOf(GameWorld.hero.stats[44]);
						}
					} else if (InventoryMenu.tabIndex == 2
							&& (equipped = (GameWorld.hero.stats[45] >= 0)) != false) {
						key = String.valueOf(GameWorld.hero.stats[45]);
					}
					if (equipped != false) {
						GameWorld.hero.enchaseGem(
								(ItemFactory) GameWorld.hero.equipMap.get(key),
								InventoryMenu.gemIndices[index]);
						InventoryMenu.flashActive = true;
						// The count is decremented here, not inside the inlay call shown; the
						// rebuilt gemIndices drop the gem when it reaches zero.
						GameWorld.hero.gemCounts[InventoryMenu.gemIndices[index]]--;
						break;
					}
					InventoryMenu.messageOpen = true;
					InventoryMenu.flashActive = false;
					return;
				}
				default:
					break;
				}
			}
			final int savedIndex = InventoryMenu.selection[0];
			final int savedTop = InventoryMenu.selection[5];
			pushState(11);
			InventoryMenu.selection[0] = savedIndex;
			InventoryMenu.selection[5] = savedTop;
			InventoryMenu.showMarquee = true;
			InventoryMenu.focusOnList = true;
			InventoryMenu.focusOnMenu = false;
			InventoryMenu.frameCounter = 0;
			InventoryMenu.scrollOffset = 0;
			InventoryMenu.actionCursor = 0;
			InventoryMenu.textScroll = 0;
		}
	}

	private static void drawConfirmPage(final Graphics g) {
		// While the message is open, only the dialog is drawn and the rest of the page is skipped.
		if (InventoryMenu.messageOpen) {
			drawDialog(g, InventoryMenu.messageTexts[InventoryMenu.tabIndex], null, null,
					15574577, 4990474);
			return;
		}
		GameWorld.drawScene(g, 0);
		final int index = InventoryMenu.selection[0];
		final int[][] rects = getRects(2560);
		drawFrameById(g, 2560);
		g.setColor(12362081);
		g.setColor(15726350);
		// Gems use the equipmentInfo table for name and description, as drawUseDialog does for
		// section 1.
		final String name = ItemFactory.equipmentInfo[InventoryMenu.gemIndices[index]][0];
		final String text = new StringBuffer().append(
				ItemFactory.equipmentInfo[InventoryMenu.gemIndices[index]][1])
				.append(
						"&数量").append(
						GameWorld.hero.gemCounts[InventoryMenu.gemIndices[index]])
				.toString();
		GameUtils.drawOutlinedText(
				g,
				new StringBuffer().append("<").append(name).append(">")
						.toString(), rects[0][1] + rects[0][3] / 2,
				rects[0][2], 17, ItemFactory.colors[0],
				ItemFactory.colors[1]);
		final int textHeight = GameUtils.drawWrappedText(g, text,
				InventoryMenu.textScroll, rects[1], 20, 12362081, -1, g.getFont());
		if (KeyInput.isHeld(2)) {
			if (textHeight + InventoryMenu.textScroll >= rects[1][4]) {
				InventoryMenu.textScroll -= 5;
			}
		} else if (KeyInput.isHeld(1)
						&& InventoryMenu.textScroll < 0) {
			InventoryMenu.textScroll += 5;
		}
		if (textHeight > rects[1][4]) {
			g.setColor(12362081);
			g.drawRect(rects[4][1], rects[4][2] - 5,
					rects[4][3], rects[4][4] + 10);
			final int min = Math.min(rects[4][2]
					- InventoryMenu.textScroll * rects[4][4]
					/ (textHeight - rects[1][4]), rects[4][4]
					+ rects[4][2]);
			drawSpriteGroup(g, 3328, rects[4][1] + 5, min);
		}
		GameUtils.drawOutlinedText(g, InventoryMenu.gemActions[0],
				rects[2][1] + rects[2][3] / 2, rects[2][2]
						+ (rects[2][4] - g.getFont().getHeight()) / 2, 17, 9139556, 4860190);
		GameUtils.drawOutlinedText(g, InventoryMenu.gemActions[1],
				rects[3][1] + rects[3][3] / 2, rects[3][2]
						+ (rects[3][4] - g.getFont().getHeight()) / 2, 17, 9139556, 4860190);
		switch (InventoryMenu.actionCursor) {
		case 0: {
			GameUtils.drawOutlinedText(g, InventoryMenu.gemActions[0],
					rects[2][1] + rects[2][3] / 2, rects[2][2]
							+ (rects[2][4] - g.getFont().getHeight()) / 2, 17, 15726350, 4860190);
			return;
		}
		case 1:
			GameUtils.drawOutlinedText(g, InventoryMenu.gemActions[1],
					rects[3][1] + rects[3][3] / 2, rects[3][2]
							+ (rects[3][4] - g.getFont().getHeight()) / 2, 17, 15726350, 4860190);
			break;
		default:
			break;
		}
	}

	/**
	 * Buy detail for the cursor's shop entry. The price is recomputed every frame from the array
	 * chosen by pendingMode. Buying checks gold first, then adds the goods, then deducts gold, so
	 * a full bag costs nothing. Closing returns to the trade page with grid focus and the cursor
	 * put back.
	 */
	private static void updateBuyDetail() {
		if (InventoryMenu.noMoneyFlag) {
			if (KeyInput.hasPressed()) {
				InventoryMenu.noMoneyFlag = false;
			}
			return;
		}
		if (InventoryMenu.bagFullFlag) {
			if (KeyInput.hasPressed()) {
				InventoryMenu.bagFullFlag = false;
			}
			return;
		}
		if (KeyInput.isJustPressed(4)) {
			InventoryMenu.actionCursor = ((InventoryMenu.actionCursor == 0) ? 1
					: (--InventoryMenu.actionCursor));
		}
		if (KeyInput.isJustPressed(8)) {
			InventoryMenu.actionCursor = (InventoryMenu.actionCursor + 1) % 2;
		}
		final int index = InventoryMenu.selection[0];
		int price = 0;
		if (InventoryMenu.pendingMode == InventoryMenu.CATEGORY_EQUIPMENT) {
			if (index < InventoryMenu.shopEquipment.length) {
				price = InventoryMenu.shopEquipment[index].stats[7];
			}
		} else if (InventoryMenu.pendingMode == InventoryMenu.CATEGORY_MEDICINE) {
			if (index < InventoryMenu.shopMedicineIds.length) {
				price = ItemFactory.buyPrices[InventoryMenu.shopMedicineIds[index]];
			}
		} else if (InventoryMenu.pendingMode == InventoryMenu.CATEGORY_MATERIAL && index < InventoryMenu.shopGemIds.length) {
			price = ItemFactory.questRewards[InventoryMenu.shopGemIds[index]][4];
		}
		if (KeyInput.isJustPressed(20480)
				|| KeyInput.isJustPressed(40960)) {
			if (KeyInput.isJustPressed(20480)) {
				switch (InventoryMenu.actionCursor) {
				case 0: {
					// Example: a price of 120 with 100 gold opens the message and buys nothing.
					if (price > GameWorld.hero.stats[9]) {
						InventoryMenu.noMoneyFlag = true;
						return;
					}
					if (InventoryMenu.pendingMode == InventoryMenu.CATEGORY_EQUIPMENT) {
						if (!GameWorld.hero.addEquip(InventoryMenu.shopEquipment[index], false, 0, 0)) {
							InventoryMenu.bagFullFlag = true;
							return;
						}
					} else if (InventoryMenu.pendingMode == InventoryMenu.CATEGORY_MEDICINE) {
						// Only equipment can fail with a full bag; consumables and gems are added
						// without checking.
						GameWorld.hero.addCountedItem(InventoryMenu.shopMedicineIds[index], 1, false, 0, 0);
					} else if (InventoryMenu.pendingMode == InventoryMenu.CATEGORY_MATERIAL) {
						GameWorld.hero.addGem(InventoryMenu.shopGemIds[index], 1, false, 0, 0);
					}
					GameWorld.hero.addGold(-price, false, 0, 0);
					break;
				}
				default:
					break;
				}
			}
			InventoryMenu.sellMode = true;
			InventoryMenu.menuFocus = false;
			final int savedIndex = InventoryMenu.selection[0];
			final int savedTop = InventoryMenu.selection[5];
			pushState(8);
			InventoryMenu.selection[0] = savedIndex;
			InventoryMenu.selection[5] = savedTop;
			InventoryMenu.actionCursor = 0;
			InventoryMenu.textScroll = 0;
			InventoryMenu.scrollOffset = 0;
		}
	}

	/**
	 * Draws a fixed box at (10, 73), 156 by 73, with the message centered at (88, 110). The left
	 * and right labels sit 15 pixels in from the screen edges. Pass null to leave a label out.
	 */
	public static final void drawDialog(final Graphics graphics, final String message,
			final String leftLabel, final String rightLabel, final int color, final int outline) {
		GameUtils
				.fillRectColor(graphics, 10, 73, 156, 73, -2143272896);
		graphics.setColor(16777215);
		GameUtils.drawOutlinedText(graphics, message, 88, 110, 33, color, outline);
		if (leftLabel != null) {
			GameUtils.drawOutlinedText(graphics, leftLabel, 15, 146, 36, color, outline);
		}
		if (rightLabel != null) {
			GameUtils.drawOutlinedText(graphics, rightLabel, 161, 146, 40, color, outline);
		}
	}

	/**
	 * Buy detail: item name and description for tab 0, with buy and back actions. Action 0
	 * highlights the buy label and action 1 the back label. The two message dialogs are drawn
	 * last.
	 */
	private static void drawBuyPage(final Graphics g) {
		final int[][] rects = getRects(2560);
		GameUtils.drawOutlinedText(g, InventoryMenu.shopActions[0],
				rects[2][1] + rects[2][3] / 2, rects[2][2]
						+ (rects[2][4] - g.getFont().getHeight()) / 2, 17, 9139556, 4860190);
		GameUtils.drawOutlinedText(g, InventoryMenu.shopActions[2],
				rects[3][1] + rects[3][3] / 2, rects[3][2]
						+ (rects[3][4] - g.getFont().getHeight()) / 2, 17, 9139556, 4860190);
		final int index = InventoryMenu.selection[0];
		String name = "";
		String text = "";
		if (InventoryMenu.tabPage == 0) {
			if (pendingMode == CATEGORY_EQUIPMENT) {
				name = shopEquipment[index].name;
				text = shopEquipment[index].getDescription();
			} else if (pendingMode == CATEGORY_MEDICINE) {
				name = ItemFactory.consumableInfo[shopMedicineIds[index]][0];
				text = ItemFactory.consumableInfo[shopMedicineIds[index]][1];
			} else if (pendingMode == CATEGORY_MATERIAL) {
				name = ItemFactory.equipmentInfo[shopGemIds[index]][0];
				text = ItemFactory.equipmentInfo[shopGemIds[index]][1];
			}
		}
		drawInfoPanel(g, text);
		GameUtils.drawOutlinedText(g, name,
				rects[0][1] + rects[0][3] / 2, rects[0][2], 17,
				ItemFactory.colors[0], ItemFactory.colors[1]);
		GameUtils.drawOutlinedText(g, InventoryMenu.shopActions[0],
				rects[2][1] + rects[2][3] / 2, rects[2][2]
						+ (rects[2][4] - g.getFont().getHeight()) / 2, 17, 9139556, 4860190);
		GameUtils.drawOutlinedText(g, InventoryMenu.shopActions[2],
				rects[3][1] + rects[3][3] / 2, rects[3][2]
						+ (rects[3][4] - g.getFont().getHeight()) / 2, 17, 9139556, 4860190);
		switch (InventoryMenu.actionCursor) {
		case 0: {
			GameUtils.drawOutlinedText(g, InventoryMenu.shopActions[0],
					rects[2][1] + rects[2][3] / 2, rects[2][2]
							+ (rects[2][4] - g.getFont().getHeight()) / 2, 17, 15726350, 4860190);
			break;
		}
		case 1:
			GameUtils.drawOutlinedText(g, InventoryMenu.shopActions[2],
					rects[3][1] + rects[3][3] / 2, rects[3][2]
							+ (rects[3][4] - g.getFont().getHeight()) / 2, 17, 15726350, 4860190);
			break;
		default:
			break;
		}
		if (InventoryMenu.noMoneyFlag) {
			drawDialog(g, "金钱不够!", null, null, 15574577, 4990474);
		}
		if (InventoryMenu.bagFullFlag) {
			drawDialog(g, "背包已满!", null, null, 15574577, 4990474);
		}
	}

	private static void enterSellPage() {
		InventoryMenu.actionCursor = 0;
	}

	/**
	 * Sell detail. The confirm dialog sells one unit for half its price: equipment is removed with
	 * throwEquip, while consumables and gems lose one from their counts. Either way, closing
	 * returns to the trade page, and the saved tab, cursor and first visible index are written
	 * back over the reset from pushState(8).
	 */
	private static void updateSellPage() {
		if (InventoryMenu.sellConfirm) {
			boolean sold = false;
			if (KeyInput.isJustPressed(20480)) {
				int price = 0;
				final int index = InventoryMenu.selection[0];
				if (pendingMode == CATEGORY_EQUIPMENT) {
					final ItemFactory item;
					// In equipment shops the sell list is weaponIds, filled with every equipment
					// id by loadTradeList on tab 1.
					price = (item = (ItemFactory) GameWorld.hero.equipMap.get(String.valueOf(weaponIds[index]))).stats[7];
					GameWorld.hero.throwEquip(weaponIds[index]);
					System.out.println(
							new StringBuffer()
									.append("================》出售装备： ")
							.append(item.name).toString());
				} else {
					final int goodsType;
					if ((goodsType = getGoodsType(index)) >= 0) {
						final int itemId = shownIndices[index];
						if (goodsType == 0) {
							price = ItemFactory.buyPrices[itemId];
							GameWorld.hero.itemCounts[itemId]--;
							System.out.println(
									new StringBuffer().append(
											"================》出售药品： ")
									.append(ItemFactory.consumableInfo[itemId][0])
											.toString());
						} else if (goodsType == 1) {
							price = ItemFactory.questRewards[itemId][4];
							GameWorld.hero.gemCounts[itemId]--;
							System.out.println(
									new StringBuffer().append(
											"================》出售宝石： ")
									.append(ItemFactory.equipmentInfo[itemId][0])
											.toString());
						}
					}
				}
				// Example: a buy price of 35 earns 17. A cell of an unknown section keeps price 0
				// and earns nothing.
				final int earned = price / 2;
				GameWorld.hero.addGold(earned, false, 0, 0);
				sold = true;
				InventoryMenu.sellConfirm = false;
			} else if (KeyInput.isJustPressed(40960)) {
				InventoryMenu.sellConfirm = false;
			}
			if (sold) {
				InventoryMenu.sellMode = true;
				InventoryMenu.menuFocus = false;
				final int savedIndex = InventoryMenu.selection[0];
				final int savedTop = InventoryMenu.selection[5];
				final int savedPage = InventoryMenu.tabPage;
				// Re-entering state 8 reloads the sell list with the current tabPage, so sold-out
				// entries disappear.
				pushState(8);
				InventoryMenu.selection[0] = savedIndex;
				InventoryMenu.selection[5] = savedTop;
				InventoryMenu.tabPage = savedPage;
				InventoryMenu.actionCursor = 0;
				InventoryMenu.textScroll = 0;
				InventoryMenu.scrollOffset = 0;
			}
			return;
		}
		if (KeyInput.isJustPressed(4)) {
			InventoryMenu.actionCursor = ((InventoryMenu.actionCursor == 0) ? 1
					: (--InventoryMenu.actionCursor));
		}
		if (KeyInput.isJustPressed(8)) {
			InventoryMenu.actionCursor = (InventoryMenu.actionCursor + 1) % 2;
		}
		if (KeyInput.isJustPressed(20480)
				|| KeyInput.isJustPressed(40960)) {
			if (KeyInput.isJustPressed(20480)) {
				switch (InventoryMenu.actionCursor) {
				case 0: {
					// Action 0 only opens the confirm; the sale happens on the next confirm key.
					InventoryMenu.sellConfirm = true;
					return;
				}
				default:
					break;
				}
			}
			InventoryMenu.sellMode = true;
			InventoryMenu.menuFocus = false;
			final int savedIndex = InventoryMenu.selection[0];
			final int savedTop = InventoryMenu.selection[5];
			final int savedPage = InventoryMenu.tabPage;
			pushState(8);
			InventoryMenu.selection[0] = savedIndex;
			InventoryMenu.selection[5] = savedTop;
			InventoryMenu.tabPage = savedPage;
			InventoryMenu.actionCursor = 0;
			InventoryMenu.textScroll = 0;
			InventoryMenu.scrollOffset = 0;
		}
	}

	/**
	 * Sell detail: name, description and sell or back actions for the cursor's entry. Equipment
	 * takes its colors from the item; other goods use the first color pair.
	 */
	private static void drawSellPage(final Graphics g) {
		final int[][] rects = getRects(2560);
		final int index = InventoryMenu.selection[0];
		String name = "";
		String text = "";
		int color = 0;
		int outline = 0;
		if (InventoryMenu.pendingMode == InventoryMenu.CATEGORY_EQUIPMENT) {
			final ItemFactory item;
			name = (item = (ItemFactory) GameWorld.hero.equipMap.get(
					String.valueOf(InventoryMenu.weaponIds[index]))).name;
			text = item.getDescription();
			color = ItemFactory.colors[item.stats[12] * 2];
			outline = ItemFactory.colors[item.stats[12] * 2 + 1];
		} else if (InventoryMenu.pendingMode == InventoryMenu.CATEGORY_MEDICINE
				|| InventoryMenu.pendingMode == InventoryMenu.CATEGORY_MATERIAL) {
			final int goodsType;
			if ((goodsType = getGoodsType(index)) >= 0) {
				final int itemId = InventoryMenu.shownIndices[index];
				if (goodsType == 0) {
					name = ItemFactory.consumableInfo[itemId][0];
					text = new StringBuffer().append(
							ItemFactory.consumableInfo[itemId][1])
							.append("&数量:").append(
									GameWorld.hero.itemCounts[itemId]).toString();
				} else if (goodsType == 1) {
					name = ItemFactory.equipmentInfo[itemId][0];
					text = new StringBuffer().append(
							ItemFactory.equipmentInfo[itemId][1])
							.append("&数量:").append(
									GameWorld.hero.gemCounts[itemId]).toString();
				}
			}
			color = ItemFactory.colors[0];
			outline = ItemFactory.colors[1];
		}
		// Only equipment is worn.
		final int equipped = InventoryMenu.pendingMode != InventoryMenu.CATEGORY_EQUIPMENT
				|| InventoryMenu.weaponIds[index] != GameWorld.hero.stats[43]
				&& InventoryMenu.weaponIds[index] != GameWorld.hero.stats[44]
				&& InventoryMenu.weaponIds[index] != GameWorld.hero.stats[45] ? 0 : 1;
		// drawInfoPanel draws the panel background and the text first, so the title and labels are
		// drawn over it.
		drawInfoPanel(g, text);
		GameUtils.drawOutlinedText(g, new StringBuffer().append("<").append(name).append(">")
				.append(equipped != 0 ? "(已装备)" : "").toString(),
				rects[0][1] + rects[0][3] / 2, rects[0][2], 17, color, outline);
		GameUtils.drawOutlinedText(g, InventoryMenu.shopActions[1],
				rects[2][1] + rects[2][3] / 2, rects[2][2]
						+ (rects[2][4] - g.getFont().getHeight()) / 2, 17, 9139556, 4860190);
		GameUtils.drawOutlinedText(g, InventoryMenu.shopActions[2],
				rects[3][1] + rects[3][3] / 2, rects[3][2]
						+ (rects[3][4] - g.getFont().getHeight()) / 2, 17, 9139556, 4860190);
		switch (InventoryMenu.actionCursor) {
		case 0: {
			GameUtils.drawOutlinedText(g, InventoryMenu.shopActions[1],
					rects[2][1] + rects[2][3] / 2, rects[2][2]
							+ (rects[2][4] - g.getFont().getHeight()) / 2, 17, 15726350, 4860190);
			break;
		}
		case 1:
			GameUtils.drawOutlinedText(g, InventoryMenu.shopActions[2],
					rects[3][1] + rects[3][3] / 2, rects[3][2]
							+ (rects[3][4] - g.getFont().getHeight()) / 2, 17, 15726350, 4860190);
			break;
		default:
			break;
		}
		if (InventoryMenu.sellConfirm) {
			drawDialog(g, "确定卖出？", "确定", "取消", 15574577, 4990474);
		}
	}

	/**
	 * Shared by the buy and sell details. It draws the scene, layout 2560, and the wrapped text
	 * with held-key scrolling, plus a scroll bar when the text overflows rects[1].
	 */
	private static void drawInfoPanel(final Graphics g,
			final String text) {
		GameWorld.drawScene(g, 0);
		final int[][] rects = getRects(2560);
		drawFrameById(g, 2560);
		g.setColor(16768390);
		g.setColor(15726350);
		final int textHeight = GameUtils.drawWrappedText(g, text,
				InventoryMenu.textScroll, rects[1], 20, 12362081, -1, g.getFont());
		if (KeyInput.isHeld(2)) {
			if (textHeight + InventoryMenu.textScroll >= rects[1][4]) {
				InventoryMenu.textScroll -= 5;
			}
		} else if (KeyInput.isHeld(1)
						&& InventoryMenu.textScroll < 0) {
			InventoryMenu.textScroll += 5;
		}
		if (textHeight > rects[1][4]) {
			g.setColor(12362081);
			g.drawRect(rects[4][1], rects[4][2] - 5,
					rects[4][3], rects[4][4] + 10);
			final int min = Math.min(rects[4][2]
					- InventoryMenu.textScroll * rects[4][4]
					/ (textHeight - rects[1][4]), rects[4][4]
					+ rects[4][2]);
			drawSpriteGroup(g, 3328, rects[4][1] + 5, min);
		}
	}

	/**
	 * Draws a bar filled stats[0] * width / stats[1], with the two values beside it, then four
	 * more stats. On the equipment page or its action dialog with grid focus, each of the four
	 * shows the hero's value plus the difference between the selected item and the item worn in
	 * that tab, with an arrow when it changes.
	 */
	private static void drawStatsHeader(final Graphics g) {
		final int[][] rects = getRects(1);
		g.setColor(16768390);
		g.drawRect(rects[0][1] - 1, rects[0][2] - 1,
				rects[0][3] + 1, rects[0][4] + 1);
		g.setColor(16256829);
		// Example: 30 of 120 on an 80 pixel bar fills 20 pixels. stats[1] must not be 0.
		final int barWidth = GameWorld.hero.stats[0]
				* rects[0][3] / GameWorld.hero.stats[1];
		g.fillRect(rects[0][1], rects[0][2], barWidth, rects[0][4]);
		drawDigits(g,
				new StringBuffer().append("").append(GameWorld.hero.stats[0])
						.toString(), rects[1], 0);
		drawDigits(g,
				new StringBuffer().append("").append(GameWorld.hero.stats[1])
						.toString(), rects[2], 0);
		if ((currentState != 2 && currentState != 5)
				|| !InventoryMenu.focusOnList) {
			drawDigits(g,
					new StringBuffer().append("")
							.append(GameWorld.hero.stats[5]).toString(),
					rects[3], 0);
			drawDigits(
					g,
					new StringBuffer().append("").append(
							GameWorld.hero.stats[22]).toString(), rects[4],
					0);
			drawDigits(g, new StringBuffer().append("").append(
					GameWorld.hero.stats[20]).toString(), rects[5], 0);
			drawDigits(
					g,
					new StringBuffer().append("").append(
							GameWorld.hero.stats[21]).toString(), rects[6],
					0);
			return;
		}
		final int equipped = equippedId();
		final int index = InventoryMenu.selection[0];
		final int[] ids = currentIdList();
		final ItemFactory candidate = (ItemFactory) GameWorld.hero.equipMap
				.get(String.valueOf(ids[index]));
		final ItemFactory current = (ItemFactory) GameWorld.hero.equipMap
				.get(String.valueOf(equipped));
		// An empty cell or an empty slot counts as 0, so the difference is just the other item's
		// value.
		final int diff0 = ((null == candidate) ? 0 : candidate.stats[0])
				- ((null == current) ? 0
						: current.stats[0]);
		final int diff1 = ((null == candidate) ? 0 : candidate.stats[1])
				- ((null == current) ? 0
						: current.stats[1]);
		final int diff3 = ((null == candidate) ? 0 : candidate.stats[3])
				- ((null == current) ? 0
						: current.stats[3]);
		final int diff2 = ((null == candidate) ? 0 : candidate.stats[2])
				- ((null == current) ? 0
						: current.stats[2]);
		for (int i = 3; i <= 6; ++i) {
			int style = 0;
			switch (i) {
			case 3: {
				// Example: candidate 12, worn 8, hero value 40 shows 44 in style 4 with the rising
				// arrow.
				style = ((diff0 > 0) ? 4 : ((diff0 < 0) ? 3 : 0));
				drawDigits(
						g,
						new StringBuffer().append("").append(
								diff0 + GameWorld.hero.stats[5]).toString(),
						rects[i], style);
				break;
			}
			case 4: {
				style = ((diff3 > 0) ? 4 : ((diff3 < 0) ? 3 : 0));
				drawDigits(
						g,
						new StringBuffer().append("").append(
								diff3 + GameWorld.hero.stats[22]).toString(),
						rects[i], style);
				break;
			}
			case 5: {
				style = ((diff1 > 0) ? 4 : ((diff1 < 0) ? 3 : 0));
				drawDigits(
						g,
						new StringBuffer().append("").append(
								diff1 + GameWorld.hero.stats[20]).toString(),
						rects[i], style);
				break;
			}
			case 6: {
				style = ((diff2 > 0) ? 4 : ((diff2 < 0) ? 3 : 0));
				drawDigits(
						g,
						new StringBuffer().append("").append(
								diff2 + GameWorld.hero.stats[21]).toString(),
						rects[i], style);
				break;
			}
			default:
				break;
			}
			// The counter steps once per row and wraps after 6, so the arrow's y offset (counter %
			// 5) shifts between 0 and 4 pixels.
			if (InventoryMenu.blinkTimers[InventoryMenu.blinkIndex]++ > 5) {
				InventoryMenu.blinkTimers[InventoryMenu.blinkIndex] = 0;
			}
			if (style == 4) {
				drawSpriteFrame(
						g,
						3329,
						new int[] { 0, rects[i][1],
								rects[i][2]
										+ InventoryMenu.blinkTimers[InventoryMenu.blinkIndex]
										% 5, 0, rects[i][4] });
			} else if (style == 3) {
				drawSpriteFrame(
						g,
						3330,
						new int[] { 0, rects[i][1],
								rects[i][2]
										+ InventoryMenu.blinkTimers[InventoryMenu.blinkIndex]
										% 5, 0, rects[i][4] });
			}
		}
	}

	/**
	 * Shows stats[4], stats[7], stats[8] and the status name. A null actor draws nothing.
	 */
	private static void drawPlayerStats(final Graphics g, final Actor actor) {
		if (actor == null) {
			return;
		}
		final int[][] rects = getRects(2);
		drawDigits(g,
				new StringBuffer().append("").append(actor.stats[4]).toString(),
				rects[0], 0);
		drawDigits(g,
				new StringBuffer().append("").append(actor.stats[7]).toString(),
				rects[2], 0);
		drawStatusName(g, actor);
		drawDigits(g,
				new StringBuffer().append("").append(actor.stats[8]).toString(),
				rects[3], 0);
	}

	private static void drawPlayerPortrait(final Graphics g, final Actor actor) {
		if (actor == null) {
			return;
		}
		final int[][] rects = getRects(0);
		// The hero uses effect icon 0; any other actor uses icon hero.stats[46] + 1.
		if (actor == GameWorld.hero) {
			GameWorld.drawEffectIcon(g, 0, rects[0][1] + rects[0][3] / 2, rects[0][2] + rects[0][4] / 2, false);
		} else {
			GameWorld.drawEffectIcon(g, GameWorld.hero.stats[46] + 1, rects[0][1] + rects[0][3] / 2,
					rects[0][2] + rects[0][4] / 2, false);
		}
		GameUtils.drawOutlinedText(g, actor.label, rects[1][1], rects[1][2], 20, 16764764, 4860190);
	}

	private static void drawMapHeader(final Graphics g) {
		final int[][] rects = getRects(2305);
		// Layout 2305 is centered on the screen center, matching where buildRects placed its
		// rectangles.
		drawSpriteGroup(g, 2305, 88, 110);
		drawDigits(
				g,
				new StringBuffer().append("")
						.append(GameWorld.hero.stats[9]).toString(),
				rects[0], 0);
	}

	private static void drawEquippedIcon(final Graphics g) {
		final int equipped;
		// An empty slot has id -1 and shows no icon. Any other id must be a key of equipMap.
		if ((equipped = equippedId()) < 0) {
			return;
		}
		((ItemFactory) GameWorld.hero.equipMap.get(String.valueOf(equipped)))
				.drawIcon(g, getRects(3)[7]);
	}

	private static void drawStatusName(final Graphics g, final Actor actor) {
		if (actor == null) {
			return;
		}
		final int[] rect = getRects(2)[1];
		final String statusName;
		final int statusColor = Actor.getStatusColor(statusName = actor
				.getStatusName());
		GameUtils.drawOutlinedText(g, statusName,
				rect[1] + 3,
				rect[2] + (rect[4] - g.getFont().getHeight()) / 2,
				20, statusColor, 4335393);
	}

	/**
	 * Hidden when there is at most one page. y is interpolated along the rect, plus 70, and page 1
	 * is pinned to the top. Example: y 10, height 60, page 3 of 5 gives 10 + 60 * 2 / 4 + 70 =
	 * 110.
	 */
	private static final void drawPageIndicator(final Graphics graphics,
			final int page, final int pages, final int[] rect,
			final int frame) {
		if (pages <= 1) {
			return;
		}
		final int x = rect[1] + rect[3] / 2 + 13;
		int y = rect[2] + rect[4] * (page - 1) / (pages - 1) + 70;
		if (page == 1) {
			y = rect[2] + 70;
		}
		drawSpriteGroup(graphics, frame, x, y);
	}

	// List layout: [0] cursor, [1] total, [2] visible slots, [3] rows, [4] columns,
	// [5] first visible index, [6] mark mode, [7] marked index.
	private static final void setupListRect(final int[] list,
			final int total, final int rows, final int columns) {
		list[0] = 0;
		list[1] = total;
		list[3] = rows;
		list[4] = columns;
		// Example: 2 rows by 4 columns gives 8 visible cells.
		list[2] = rows * columns;
		list[5] = 0;
		list[6] = 0;
		list[7] = -1;
	}

	/**
	 * Up and down move a whole row (list[4]); left and right move one entry. Moving past the
	 * visible window scrolls it by one row, and moving off either end of the list is cancelled.
	 * Example with 4 columns, window starting at 0 with 8 visible: down from 6 gives 10 and the
	 * window starts at 4. It overrides gameState with 16 and always returns 0.
	 */
	private static final int navigateList(final int[] list) {
		GameWorld.gameState = 16;
		int cursor = list[0];
		if (KeyInput.isJustPressed(1)) {
			cursor -= list[4];
			KeyInput.reset();
			InventoryMenu.scrollOffset = 0;
		} else if (KeyInput.isJustPressed(2)) {
			cursor += list[4];
			KeyInput.reset();
			InventoryMenu.scrollOffset = 0;
		} else if (KeyInput.isJustPressed(4)) {
			--cursor;
			KeyInput.reset();
			InventoryMenu.scrollOffset = 0;
		} else if (KeyInput.isJustPressed(8)) {
			++cursor;
			KeyInput.reset();
			InventoryMenu.scrollOffset = 0;
		}
		if (cursor < list[5]) {
			if (cursor < 0) {
				// Before the first entry the move is cancelled, not clamped, so left from 0 stays
				// at 0.
				cursor = list[0];
			} else {
				list[5] -= list[4];
			}
		} else if (cursor > list[5] + list[2] - 1) {
			if (cursor > list[1] - 1) {
				// A move past the last entry is cancelled, so down from 50 of 52 stays at 50
				// instead of stopping on 51.
				cursor = list[0];
			} else {
				list[5] += list[4];
			}
		}
		list[0] = cursor;
		return 0;
	}

	private static final void updateTradeList() {
		navigateList(InventoryMenu.selection);
		boolean hasItem = false;
		final int index = InventoryMenu.selection[0];
		// The buy tab checks the shop array's length, while the sell tab relies on the -1 padding
		// of its list.
		if (InventoryMenu.tabPage == 0) {
			if (pendingMode == CATEGORY_EQUIPMENT && index < shopEquipment.length) {
				hasItem = true;
			} else if (pendingMode == CATEGORY_MEDICINE && index < shopMedicineIds.length) {
				hasItem = true;
			} else if (pendingMode == CATEGORY_MATERIAL && index < shopGemIds.length) {
				hasItem = true;
			}
		} else if (pendingMode == CATEGORY_EQUIPMENT
				&& weaponIds[index] >= 0) {
			hasItem = true;
		} else if ((pendingMode == CATEGORY_MEDICINE || pendingMode == CATEGORY_MATERIAL)
				&& shownIndices[index] >= 0) {
			hasItem = true;
		}
		if (KeyInput.isJustPressed(20480) && hasItem) {
			switch (InventoryMenu.tabPage) {
			case 0: {
				pushState(9);
				break;
			}
			case 1:
				pushState(10);
				break;
			default:
				break;
			}
			// Clears grid focus while the detail is open; the detail sets it again when it closes.
			InventoryMenu.sellMode = false;
		}
	}

	private static final void updateBagList() {
		navigateList(InventoryMenu.selection);
		if (KeyInput.isJustPressed(20480)) {
			final int index = InventoryMenu.selection[0];
			// Empty cells hold -1 and do nothing on confirm.
			if (shownIndices[index] < 0) {
				return;
			}
			InventoryMenu.showMarquee = false;
			pushState(7);
		}
	}

	private static final void updateEquipList() {
		navigateList(InventoryMenu.selection);
		if (KeyInput.isJustPressed(20480)) {
			final int index = InventoryMenu.selection[0];
			final int[] ids = currentIdList();
			// Cells past the tab's items hold -1, which is never an equipMap key.
			if (GameWorld.hero.equipMap.get(String.valueOf(ids[index])) == null) {
				return;
			}
			InventoryMenu.showMarquee = false;
			pushState(5);
		}
	}

	// Sorts the hero's equipment ids by slot type.
	private static final void refreshEquipIds() {
		int weaponCount = 0;
		int armorCount = 0;
		int accessoryCount = 0;
		final Enumeration keys = GameWorld.hero.equipMap.keys();
		while (keys.hasMoreElements()) {
			final String key = (String) keys.nextElement();
			final ItemFactory item;
			// stats[33] is the slot type. Types 0 to 2 share the first list, 3 and 4 get their
			// own, and any other type is left out of all three.
			switch ((item = (ItemFactory) GameWorld.hero.equipMap.get(key)).stats[33]) {
			case 0:
			case 1:
			case 2:
				InventoryMenu.weaponIds[weaponCount++] = Integer.parseInt(key);
				continue;
			case 3:
				InventoryMenu.armorIds[armorCount++] = Integer.parseInt(key);
				continue;
			case 4:
				InventoryMenu.accessoryIds[accessoryCount++] = Integer.parseInt(key);
				continue;
			default:
				continue;
			}
		}
		// Pads to the array's own length, which covers both the 52-slot array and the larger one
		// loadTradeList may install.
		for (int i = weaponCount; i < InventoryMenu.weaponIds.length; ++i) {
			InventoryMenu.weaponIds[i] = -1;
		}
		for (int i = armorCount; i < InventoryMenu.armorIds.length; ++i) {
			InventoryMenu.armorIds[i] = -1;
		}
		for (int i = accessoryCount; i < InventoryMenu.accessoryIds.length; ++i) {
			InventoryMenu.accessoryIds[i] = -1;
		}
	}

	private static final void updateGemList() {
		navigateList(InventoryMenu.selection);
		final int index = InventoryMenu.selection[0];
		if (KeyInput.isJustPressed(20480) && InventoryMenu.gemIndices[index] >= 0) {
			InventoryMenu.showMarquee = false;
			pushState(12);
		}
	}

	/**
	 * Draws icons for the visible window, with the source chosen by currentState and, on the trade
	 * page, by tab and shop category. cells[8] is the scroll bar frame, so layout 769 needs at
	 * least nine placeholders and only the first eight are cells. It then outlines the cursor cell
	 * and places the page indicator.
	 */
	private static final void drawItemGrid(final Graphics g,
			final int[] list, final int[][] cells) {
		g.setColor(16768390);
		g.drawRect(cells[8][1], cells[8][2],
				cells[8][3], cells[8][3] * 12);
		final int first = list[5];
		// Only the equipment state reads ids; for other states it is null.
		final int[] ids = currentIdList();
		for (int i = 0; i < cells.length - 1; ++i) {
			if (list[6] == 1 && i + first == list[7]) {
				fillRectColor(g, cells[i], 4403739);
				drawBlink(g, cells[i]);
			}
			if (i + first == list[0] && list[6] == 1) {
				fillRectColor(g, cells[i], 638147);
			}
			if (InventoryMenu.currentState == 2) {
				final ItemFactory item;
				if ((item = (ItemFactory) GameWorld.hero.equipMap
						.get(String.valueOf(ids[i + first]))) != null) {
					item.drawIcon(g, new int[] { 0, cells[i][1], cells[i][2], cells[i][3], cells[i][4] });
				}
			} else if (InventoryMenu.currentState == 1) {
				final int goodsType;
				if ((goodsType = getGoodsType(i + first)) >= 0) {
					final int itemId = InventoryMenu.shownIndices[i + first];
					if (goodsType == 0) {
						drawSpriteFrame(g, 0x700 | ItemFactory.iconIds[itemId], new int[] { 0, cells[i][1], cells[i][2], cells[i][3], cells[i][4] });
					} else if (goodsType == 1) {
						drawSpriteFrame(g, 0x700 | ItemFactory.questRewards[itemId][5], new int[] {
								0, cells[i][1], cells[i][2], cells[i][3], cells[i][4] });
					} else if (goodsType == 2) {
						drawSpriteFrame(g, 0x700 | ItemFactory.questItemIcons[itemId], new int[] { 0, cells[i][1], cells[i][2], cells[i][3], cells[i][4] });
					}
				}
			} else if (InventoryMenu.currentState == 8) {
				if (InventoryMenu.tabPage == 0) {
					if (InventoryMenu.pendingMode == InventoryMenu.CATEGORY_EQUIPMENT) {
						if (i + first < InventoryMenu.shopEquipment.length) {
							shopEquipment[i + first].drawIcon(g, new int[] { 0, cells[i][1], cells[i][2], cells[i][3], cells[i][4] });
						}
					} else if (InventoryMenu.pendingMode == InventoryMenu.CATEGORY_MEDICINE) {
						if (i + first < InventoryMenu.shopMedicineIds.length) {
							drawSpriteFrame(g, 0x700 | ItemFactory.iconIds[InventoryMenu.shopMedicineIds[i
									+ first]], new int[] { 0, cells[i][1], cells[i][2], cells[i][3], cells[i][4] });
						}
					} else if (InventoryMenu.pendingMode == InventoryMenu.CATEGORY_MATERIAL
							&& i + first < InventoryMenu.shopGemIds.length) {
						drawSpriteFrame(g, 0x700 | ItemFactory.questRewards[InventoryMenu.shopGemIds[i
								+ first]][5], new int[] { 0, cells[i][1], cells[i][2], cells[i][3], cells[i][4] });
					}
				} else if (InventoryMenu.tabPage == 1) {
					if (InventoryMenu.pendingMode == InventoryMenu.CATEGORY_EQUIPMENT) {
						if (InventoryMenu.weaponIds[i + first] >= 0) {
							((ItemFactory) GameWorld.hero.equipMap.get(
									String.valueOf(InventoryMenu.weaponIds[i + first])))
											.drawIcon(g, new int[] { 0, cells[i][1], cells[i][2], cells[i][3], cells[i][4] });
						}
					} else {
						final int goodsType;
						if ((goodsType = getGoodsType(i + first)) >= 0) {
							if (goodsType == 0) {
								drawSpriteFrame(g, 0x700 | ItemFactory.iconIds[InventoryMenu.shownIndices[i + first]],
										new int[] { 0, cells[i][1], cells[i][2], cells[i][3], cells[i][4] });
							} else if (goodsType == 1) {
								drawSpriteFrame(g,
										0x700 | ItemFactory.questRewards[InventoryMenu.shownIndices[i + first]][5],
										new int[] { 0, cells[i][1], cells[i][2], cells[i][3], cells[i][4] });
							}
						}
					}
				}
			} else if (InventoryMenu.currentState == 11 && InventoryMenu.gemIndices[i + first] >= 0) {
				drawSpriteFrame(g, 0x700 | ItemFactory.questRewards[InventoryMenu.gemIndices[i + first]][5],
						new int[] { 0, cells[i][1], cells[i][2], cells[i][3], cells[i][4] });
			}
		}
		// navigateList keeps the cursor inside the window, so slot stays between 0 and the visible
		// count minus 1.
		final int slot = list[0] - list[5];
		g.setColor(16067852);
		if (InventoryMenu.focusOnList || (InventoryMenu.sellMode && !InventoryMenu.pendingRefresh)) {
			g.drawRect(cells[slot][1], cells[slot][2],
					cells[slot][3], cells[slot][4]);
		}
		if (InventoryMenu.pendingRefresh && !InventoryMenu.focusOnList) {
			g.drawRect(cells[slot][1], cells[slot][2],
					cells[slot][3], cells[slot][4]);
		}
		// Page means grid row here. Example: cursor 9 with 4 columns is row 3 of 52 / 4 = 13.
		drawPageIndicator(g, list[0] / list[4] + 1,
				list[1] / list[4],
				new int[] { 0, cells[8][1] - 12, cells[8][2] - 65, cells[8][3], cells[8][4] }, 3328);
	}

	/**
	 * Returns null outside the bag and equipment states. Callers only use it in those states.
	 */
	private static int[] currentIdList() {
		int[] ids = null;
		if (currentState != 2 && currentState != 5) {
			if (InventoryMenu.currentState == 1) {
				ids = InventoryMenu.shownIndices;
			}
		} else if (InventoryMenu.tabIndex == 0) {
			ids = InventoryMenu.weaponIds;
		} else if (InventoryMenu.tabIndex == 1) {
			ids = InventoryMenu.armorIds;
		} else if (InventoryMenu.tabIndex == 2) {
			ids = InventoryMenu.accessoryIds;
		}
		return ids;
	}

	/**
	 * Example with 3 consumables, 2 gems and 1 material: indexes 0 to 2 give 0, 3 and 4 give 1, 5
	 * gives 2, and 6 or more give -1 for an empty cell.
	 */
	private static int getGoodsType(final int index) {
		Checker.require(index >= 0, "getGoodsType,index 为负数");
		int type = -1;
		if (index >= InventoryMenu.potionCount + InventoryMenu.gemCount + InventoryMenu.materialCount) {
			type = -1;
		} else if (index >= InventoryMenu.potionCount + InventoryMenu.gemCount) {
			type = 2;
		} else if (index >= InventoryMenu.potionCount) {
			type = 1;
		} else if (index >= 0) {
			type = 0;
		}
		return type;
	}

	/**
	 * -1 for a tabIndex outside 0 to 2.
	 */
	private static int equippedId() {
		int id = -1;
		if (InventoryMenu.tabIndex == 0) {
			id = GameWorld.hero.stats[43];
		} else if (InventoryMenu.tabIndex == 1) {
			id = GameWorld.hero.stats[44];
		} else if (InventoryMenu.tabIndex == 2) {
			id = GameWorld.hero.stats[45];
		}
		return id;
	}

	/**
	 * Moves 20303 per call. Going down from 16777215, three steps reach 16716306 and the fourth
	 * clamps to 16711680, so each direction takes four draws.
	 */
	private static void drawBlink(final Graphics g, final int[] rect) {
		drawRectColor(g, rect, InventoryMenu.blinkColor);
		if (InventoryMenu.blinkTarget == 16711680) {
			InventoryMenu.blinkColor -= 20303;
			if (InventoryMenu.blinkColor <= 16711680) {
				InventoryMenu.blinkColor = 16711680;
				InventoryMenu.blinkTarget = 16777215;
			}
		} else {
			InventoryMenu.blinkColor += 20303;
			if (InventoryMenu.blinkColor >= 16777215) {
				InventoryMenu.blinkColor = 16777215;
				InventoryMenu.blinkTarget = 16711680;
			}
		}
	}

	private static void fillRectColor(final Graphics graphics,
			final int[] rect, final int fillColor) {
		final int color = graphics.getColor();
		graphics.setColor(fillColor);
		// Graphics.drawRect covers width + 1 by height + 1 pixels, so the fill is grown by one to
		// match the outline drawn over it. The previous color is restored afterwards.
		graphics.fillRect(rect[1], rect[2], rect[3] + 1,
				rect[4] + 1);
		graphics.setColor(color);
	}

	private static void drawRectColor(final Graphics graphics,
			final int[] rect, final int lineColor) {
		final int color = graphics.getColor();
		graphics.setColor(lineColor);
		graphics.drawRect(rect[1], rect[2], rect[3], rect[4]);
		graphics.setColor(color);
	}

	private static void cycleTab() {
		if (KeyInput.isJustPressed(4)) {
			// Wraps left from 0 to 2; right wraps from 2 to 0.
			InventoryMenu.tabIndex = ((InventoryMenu.tabIndex == 0) ? 2
					: (--InventoryMenu.tabIndex));
		}
		if (KeyInput.isJustPressed(8)) {
			InventoryMenu.tabIndex = (InventoryMenu.tabIndex + 1) % 3;
		}
	}

	// Main menu grid: 3 columns by 2 rows, five entries.
	private static void updateMainGrid() {
		if (KeyInput.isJustPressed(4)) {
			InventoryMenu.gridIndex--;
			InventoryMenu.gridCol = InventoryMenu.gridIndex % 3;
			InventoryMenu.gridRow = InventoryMenu.gridIndex / 3;
			// Left from 0 wraps to the last cell, 4, which is column 1, row 1.
			if (InventoryMenu.gridIndex < 0) {
				InventoryMenu.gridIndex = 4;
				InventoryMenu.gridCol = 1;
				InventoryMenu.gridRow = 1;
			}
		} else if (KeyInput.isJustPressed(8)) {
			InventoryMenu.gridIndex++;
			InventoryMenu.gridCol = InventoryMenu.gridIndex % 3;
			InventoryMenu.gridRow = InventoryMenu.gridIndex / 3;
			if (InventoryMenu.gridIndex > 4) {
				InventoryMenu.gridIndex = 0;
				InventoryMenu.gridCol = 0;
				InventoryMenu.gridRow = 0;
			}
		} else if (KeyInput.isJustPressed(1)) {
			// Index 2 is the only top-row cell in column 2; row 1 has no column 2, so up and down
			// do nothing there.
			if (InventoryMenu.gridIndex != 2) {
				InventoryMenu.gridRow--;
				if (InventoryMenu.gridRow < 0) {
					InventoryMenu.gridRow = 1;
				}
				InventoryMenu.gridIndex = InventoryMenu.gridRow * 3 + InventoryMenu.gridCol;
			}
		} else if (KeyInput.isJustPressed(2) && InventoryMenu.gridIndex != 2) {
			InventoryMenu.gridRow++;
			if (InventoryMenu.gridRow > 1) {
				InventoryMenu.gridRow = 0;
			}
			InventoryMenu.gridIndex = InventoryMenu.gridRow * 3 + InventoryMenu.gridCol;
		}
		if (KeyInput.isJustPressed(20480) || KeyInput.isJustPressed(4096)) {
			// Cell 0 opens state 1, cell 1 opens state 2 with focus on the tabs, 2 opens the quest
			// list, 3 opens the partner choice, and 4 opens the return prompt.
			switch (InventoryMenu.gridIndex) {
			case 0:
				pushState(1);
				InventoryMenu.scrollOffset = 0;
				return;
			case 1:
				InventoryMenu.focusOnList = false;
				InventoryMenu.focusOnMenu = true;
				pushState(2);
				return;
			case 2:
				pushState(3);
				return;
			case 3:
				pushState(6);
				return;
			case 4:
				InventoryMenu.exitRequested = true;
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Right-aligned: the last digit sits 4 pixels from the rect's right edge and each earlier one
	 * 6 pixels further left. Example: x 100, width 40, "123" starts at 124, then 130 and 136. Text
	 * must hold only digits, so the values shown must not be negative. The clip is reset to the
	 * full 176 by 220 screen.
	 */
	private static void drawDigits(final Graphics g, final String text,
			final int[] rect, final int style) {
		final int length = text.length();
		int x = rect[1] + rect[3] - 4 - (length - 1)
				* 6;
		final int y = rect[2] + rect[4] / 2;
		g.setClip(rect[1], rect[2], rect[3], rect[4]);
		for (int i = 0; i < length; ++i) {
			final int digit = text.charAt(i) - '0';
			drawSpriteGroup(g,
					InventoryMenu.digitFrameBases[style] + digit, x, y);
			x += 6;
		}
		g.setClip(0, 0, 176, 220);
	}

	/**
	 * The format is big-endian shorts: a part count, then each part as its length and values; then
	 * the group, state and frame counts, each layout as its length and values. On a read error it
	 * only prints, and the arrays stay partly filled.
	 */
	private static void loadDataInfo(final String name) {
		try {
			final DataInputStream in;
			InventoryMenu.spriteFrames = new short[(in = GameWorld.openStream(name))
					.readShort()][];
			for (int i = 0; i < InventoryMenu.spriteFrames.length; ++i) {
				InventoryMenu.spriteFrames[i] = new short[in.readShort()];
				for (int j = 0; j < InventoryMenu.spriteFrames[i].length; ++j) {
					InventoryMenu.spriteFrames[i][j] = in.readShort();
				}
			}
			InventoryMenu.spriteLayout = new short[in.readShort()][][][];
			for (int k = 0; k < InventoryMenu.spriteLayout.length; ++k) {
				InventoryMenu.spriteLayout[k] = new short[in.readShort()][][];
				for (int l = 0; l < InventoryMenu.spriteLayout[k].length; ++l) {
					InventoryMenu.spriteLayout[k][l] = new short[in.readShort()][];
					for (int m = 0; m < InventoryMenu.spriteLayout[k][l].length; ++m) {
						InventoryMenu.spriteLayout[k][l][m] = new short[in.readShort()];
						for (int n = 0; n < InventoryMenu.spriteLayout[k][l][m].length; ++n) {
							InventoryMenu.spriteLayout[k][l][m][n] = in.readShort();
						}
					}
				}
			}
			in.close();
		} catch (Exception e) {
			System.out.println("readDataInfo()");
		}
	}

	/**
	 * The format is a short table size, a short entry count, then per entry a short slot index, an
	 * int length and the bytes. Slots the file does not list stay null. Any read error returns
	 * null.
	 */
	private static byte[][] loadPicBytes(final String name) {
		try {
			final DataInputStream in;
			final byte[][] pictures = new byte[(in = GameWorld
					.openStream(name))
					.readShort()][];
			final short count = in.readShort();
			for (int i = 0; i < count; ++i) {
				final short index = in.readShort();
				final byte[] data = new byte[in.readInt()];
				in.readFully(data);
				pictures[index] = data;
			}
			in.close();
			return pictures;
		} catch (Exception e) {
			System.out.println("readPicInfo()");
			return null;
		}
	}

	/**
	 * A non-negative gameFlags[60] wins over the level's default slot. gameState is set here
	 * because updateState sets none for this state.
	 */
	private static void enterRegionSelect() {
		if (GameWorld.gameFlags[60] >= 0) {
			InventoryMenu.selectedRegion = GameWorld.gameFlags[60];
		} else {
			InventoryMenu.selectedRegion = InventoryMenu.defaultRegionSlots[GameWorld.currentLevel];
		}
		GameWorld.gameState = 100;
	}

	private static void updateRegionSelect() {
		if (KeyInput.isJustPressed(20480)) {
			// Choosing the current level's region outside stages 20 and 21 just closes the picker.
			// Any other choice enters that map.
			if (GameWorld.currentLevel == InventoryMenu.regionIds[InventoryMenu.selectedRegion]
					&& GameWorld.stageId != 21 && GameWorld.stageId != 20) {
				GameWorld.setGameState(13);
			} else {
				GameWorld.enterMap(InventoryMenu.regionIds[InventoryMenu.selectedRegion],
						GameWorld.startDir, true);
			}
		} else if (KeyInput.isJustPressed(40960)
				&& GameWorld.stageId != 21 && GameWorld.stageId != 20) {
			GameWorld.setGameState(13);
		}
		int tries = 0;
		if (KeyInput.isJustPressed(5)) {
			// Steps left up to four times until an unlocked region is found. With none unlocked,
			// four steps go round the four slots back to the start.
			do {
				InventoryMenu.selectedRegion = ((InventoryMenu.selectedRegion == 0) ? 3
						: (--InventoryMenu.selectedRegion));
				++tries;
				if (GameWorld.isUnlocked(InventoryMenu.regionIds[InventoryMenu.selectedRegion])) {
					return;
				}
			} while (tries <= 3);
			return;
		}
		if (KeyInput.isJustPressed(10)) {
			// Same search to the right, also stopping after four steps.
			do {
				InventoryMenu.selectedRegion = ((InventoryMenu.selectedRegion == 3) ? 0
						: (++InventoryMenu.selectedRegion));
				++tries;
			} while (!GameWorld.isUnlocked(InventoryMenu.regionIds[InventoryMenu.selectedRegion]) && tries <= 3);
			return;
		}
	}

	private static void drawRegionSelect(final Graphics graphics) {
		GameWorld.drawScene(graphics, 0);
		final int[][] rects = getRects(131072);
		graphics.setColor(16306573);
		graphics.fillRect(0, 63, 176, 93);
		drawFrameById(graphics, 131072);
		GameUtils.drawOutlinedText(graphics,
				InventoryMenu.mapNames[InventoryMenu.selectedRegion], rects[4][1]
						+ rects[4][3] / 2, rects[4][2]
						+ rects[4][4] / 2, 33, 15574577, 4990474);
		// Draws all four region frames, then the selected one's highlight on even animTick values
		// only.
		for (short n = 0; n < 4; ++n) {
			drawSpriteFrame(graphics, 131074, rects[n]);
		}
		if (++InventoryMenu.animTick % 2 == 0) {
			drawSpriteFrame(graphics, 131073,
					rects[InventoryMenu.selectedRegion]);
		}
		graphics.setClip(0, 0, 240, 320);
	}
}
