import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

// the central canvas: the loop, the scenes and the world
public final class GameWorld extends Canvas implements Runnable
{
	public static CMIDlet midlet;
	public static boolean running;
	public static int gameState;			// 2 title, 3 help, 9 about, 4 playing, 8 the map screen, 13 back from a person's page
	public static int menuIndex;			// title cursor
	public static int heldKeys;				// masks of the keys held now
	private static int touchKeys;			// the keys a tap holds until the pointer lifts

	public static Sprite sprites[];
	public static boolean partMode;
	public static int currentLevel;			// the chapter: a row of StageData.ids
	public static int stageId;				// the room: a map id
	public static int roomIndex;			// the room's place in StageData.ids and entries
	public static boolean mapReady;
	public static int mapMode;
	public static int cameraX;
	public static int cameraY;
	public static int viewCenterX;
	public static short viewBounds[] = new short[4];
	public static boolean slowMode;
	public static boolean showInfo;			// names and HP over the monsters
	public static Graphics debugGraphics;

	// the actor pool: slot 0 holds the hero; the active ones are linked from firstActor through nextActor
	public static Hero hero;
	public static Actor actors[];
	public static int nextActor[];
	/**
	 * -1 marks an empty list; the last active actor's nextActor is -1 too.
	 */
	public static int firstActor = -1;
	public static int headIndex;			// the actor the tick is at
	public static short classAnimIds[];		// by class: its sprite, its flags, its z order
	public static int classFlags[];
	public static short classZOrder[];
	public static short paramStore[];		// the level actors' records, paramBase[actorId] the start of each
	public static int paramBase[];
	private static short roomActors[][];	// by map id: the first of its actors and how many
	public static short progress[];			// quest states by ItemFactory.questInfo: 0, 1 taken, 99 ready, 100 done
	public static short gameFlags[] = new short[64];

	// scripts: by group, the actor that starts it and, by track, the actors that play them
	public static byte scriptTable[][][];
	public static short scriptStarter[];
	private static short scriptActors[][];
	private static Actor talkingTo;			// the actor the hero talks to
	public static int activeScript = -1;
	public static Actor targetActor;
	public static int targetId;
	public static int scriptTime;
	public static int tickCounter;
	public static Image speechBubble;
	public static int eventCode;
	public static boolean eventFlag;

	public static Image bigFont;
	public static Image midFont;
	public static Image smallFont;
	private static short iconFrames[][] = new short[20][2];	// the one-shot icons' frame and tick

	// the boss bar: shown, x, y, height, segments, filled segments and colour; the shake
	private static boolean barShown;
	private static int barX, barY, barHeight, barSegments, barValue, barColour;
	private static int shake, shakeTicks;

	// the touch zones of the menus: gameState tag, corners, entry
	public static int buttonTable[][];
	public static int startDir = 1;			// the way the hero faces after travel: 1 right
	public static boolean partnerActive;

	private static final int SPLASH = 40;	// the class 54 action of a splash
	private static final int ICONS = 2;		// the sprite of the one-shot icons

	// what each key does in play, shown by 帮助
	private static final String helpLines[] = {
		"2/上: 跳跃", "8/下: 下蹲 下潜 落下平台", "4 6/左右: 移动 双击奔跑",
		"1 3: 斜跳", "5/确认: 攻击 交谈", "左软键: 菜单", "*: 显示信息"
	};

	public GameWorld(CMIDlet m)
	{
		midlet = m;
		setFullScreenMode(true);
		gameState = 2;
		running = true;
		TileMap.initBuffer();
		try
		{
			// sprites.bin is a count byte, then that many sprites. classes.bin is a short count,
			// then per class a short sprite, an int of flags and a short z order.
			DataInputStream in = openStream("sprites.bin");
			sprites = new Sprite[in.readByte()];
			for(int i = 0; i < sprites.length; i++)
				sprites[i] = Sprite.read(in);
			in.close();
			in = openStream("classes.bin");
			int n = in.readShort();
			classAnimIds = new short[n];
			classFlags = new int[n];
			classZOrder = new short[n];
			for(int i = 0; i < n; i++)
			{
				classAnimIds[i] = in.readShort();
				classFlags[i] = in.readInt();
				classZOrder[i] = in.readShort();
			}
			in.close();
		}
		catch(Exception e)
		{
			// A failed read is only printed; the arrays read before it stay as they are.
			e.printStackTrace();
		}
		bigFont = GameUtils.loadImage("bigfont");
		midFont = GameUtils.loadImage("midfont");
		smallFont = GameUtils.loadImage("smallfont");
		// There are 64 pooled objects: slot 0 is the hero and every other one is a Monster object.
		actors = new Actor[64];
		nextActor = new int[actors.length];
		firstActor = -1;
		hero = new Hero();
		actors[0] = hero;
		for(int i = 1; i < actors.length; i++)
			actors[i] = new Monster();
		// slot -1 marks an object free; actorAt counts one as bound only while its slot equals its
		// index.
		for(int i = 0; i < actors.length; i++)
			actors[i].slot = -1;
		StageData.computeMaxSizes();
		loadActors();
		InventoryMenu.initUi();
		InventoryMenu.loadImages();
		buildButtonTable();
	}

	/**
	 * The touch zones of the menus, from their layouts: the main menu's five cells, the soft keys
	 * (rows 5 and 6), a dialog's two answers (rows 7 and 8), the quest list, the boxes' buttons and
	 * the map picker's slots. A row: gameState tag, x1, y1, x2, y2, unused, entry.
	 */
	private static void buildButtonTable()
	{
		int cell[] = InventoryMenu.getRects(1)[11];
		int list[][] = InventoryMenu.getRects(1024), equip[][] = InventoryMenu.getRects(512);
		int use[][] = InventoryMenu.getRects(513), regions[][] = InventoryMenu.getRects(131072);
		// The 19 rows are five menu cells, four fixed zones (5 to 8), the quest list, three boxes,
		// two buttons and four picker slots.
		buttonTable = new int[19][];
		// Cells sit three to a row, 64 apart across and 24 down, so cell 4 is at cell[1] + 64,
		// cell[2] + 24.
		for(int i = 0; i < 5; i++)
			buttonTable[i] = zone(5, cell[1] + i % 3 * 64, cell[2] + i / 3 * 24, cell[3], cell[4], i);
		// These fixed zones carry tag -1 instead of a gameState.
		buttonTable[5] = new int[] {-1, 136, 200, 176, 220, 0, 0};
		buttonTable[6] = new int[] {-1, 0, 200, 40, 220, 0, 0};
		buttonTable[7] = new int[] {-1, 5, 136, 65, 156, 0, 0};
		buttonTable[8] = new int[] {-1, 111, 136, 171, 156, 0, 0};
		// One zone covers the list's first three rows, from row 0's top to row 2's bottom.
		buttonTable[9] = zone(8, list[0][1], list[0][2], list[0][3], list[2][2] + list[2][4] - list[0][2], 0);
		for(int i = 0; i < 3; i++)
			buttonTable[10 + i] = zone(15, equip[2 + i][1], equip[2 + i][2], equip[2 + i][3], equip[2 + i][4], i);
		for(int i = 0; i < 2; i++)
			buttonTable[13 + i] = zone(14, use[2 + i][1], use[2 + i][2], use[2 + i][3], use[2 + i][4], i);
		for(int i = 0; i < 4; i++)
			buttonTable[15 + i] = zone(100, regions[i][1], regions[i][2], regions[i][3], regions[i][4], i);
	}

	private static int[] zone(int tag, int x, int y, int w, int h, int entry)
	{
		// Width and height become corners: zone(5, 10, 20, 60, 16, 2) gives {5, 10, 20, 70, 36, 0,
		// 2}.
		return new int[] {tag, x, y, x + w, y + h, 0, entry};
	}

	public static DataInputStream openStream(String name)
	{
		// A missing file gives a null stream whose first read throws; every caller catches and
		// prints that.
		return new DataInputStream("".getClass().getResourceAsStream("/bin/" + name));
	}

	public void run()
	{
		while(running)
		{
			long start = System.currentTimeMillis();
			tick();
			repaint();
			serviceRepaints();
			// A tick is 80 ms: 55 ms of work sleeps 25, and past 70 ms it still sleeps 10, so the
			// frame runs long.
			long wait = 80 - (System.currentTimeMillis() - start);
			try
			{
				Thread.sleep(wait > 10 ? wait : 10);
			}
			catch(InterruptedException e)
			{
			}
		}
	}

	public static void tick()
	{
		// Keys are taken first, so every isJustPressed below sees this tick's presses.
		KeyInput.update();
		// While a menu is open it gets the whole tick and the world stands still.
		if(InventoryMenu.currentState != -1)
		{
			// 存档: confirming it saves the game
			boolean saving = InventoryMenu.currentState == 6 && KeyInput.isJustPressed(20480);
			// saving is read before this runs, so the press is judged by the menu's state at the
			// start of the tick; 20480 is 0x4000 | 4096.
			InventoryMenu.refreshState();
			if(saving)
				saveGame();
			return;
		}
		switch(gameState)
		{
		case 2:
			updateTitle();
			break;
		case 3:
		case 9:
			if(KeyInput.isJustPressed(8192))
				gameState = 2;
			break;
		case 4:
			if(KeyInput.isJustPressed(4096))
				InventoryMenu.pushState(0);
			else
				updateWorld();
			break;
		case 8:
			if(KeyInput.isJustPressed(0x4000 | 4096))
				continueGame();
			break;
		case 13:
			// State 13 lasts one tick, then play resumes.
			gameState = 4;
			break;
		}
	}

	// one tick of play: every linked actor, then the camera and the room
	private static void updateWorld()
	{
		// A menu opened by talkTo makes tick return before this, so the partner stays in talk
		// until the menu closes and no script runs.
		if(talkingTo != null && activeScript < 0)
		{
			talkingTo.isTalking = false;
			talkingTo = null;
		}
		if(activeScript >= 0)
			runScript();
		// headIndex is static so that unlinkActor, called during an actor's tick, can step it past
		// a removed actor.
		for(headIndex = firstActor; headIndex >= 0; )
		{
			int i = headIndex;
			// -2147483520 is 0x80000080. Such actors, and the ones a script moves, skip their own
			// logic but still animate.
			if(actors[i].scriptPos < 0 && !actors[i].hasFlag(-2147483520))
				actors[i].onFrame();
			actors[i].updateAnimation();
			// Advance only if nothing moved headIndex during the tick.
			if(headIndex == i)
				headIndex = nextActor[i];
		}
		// deactivated actors leave the list, and their objects go back to the pool
		for(int i = firstActor; i >= 0; i = nextActor[i])
			if(actors[i] != hero && actors[i].hasFlag(-2147483520) && actors[i].release())
				unlinkActor(i);
		if(shakeTicks > 0)
			shakeTicks--;
		// An actor's tick may have left play; then nothing is streamed or scrolled.
		if(gameState != 4)
			return;
		streamActors();
		hero.updateScreenPos();
		// Positions are in 1/256 pixel, so posX 0x3000 is 48 pixels.
		int x = hero.posX >> 8, y = hero.posY >> 8;
		// a dying hero stays in the room, so that his death plays out
		if(hero.stats[0] > 0 && (x < 0 || x >= TileMap.pixelWidth || y < 0 || y >= TileMap.pixelHeight))
		{
			// With no room there the hero stays outside and the view still follows.
			if(leaveRoom(x, y))
				return;
		}
		TileMap.updateView(cameraX, cameraY, false);
	}

	public static short readScriptShort(byte hi, byte lo)
	{
		// This reads big-endian from two bytes. The masks keep lo from sign extending: 0x01 and
		// (byte)0xF0 give 496, not -16.
		return (short)(((hi & 255) << 8) | (lo & 255));
	}

	// a speech bubble: the text wrapped to width in font, dark on white; a first pass measures it
	public static Image makeBubble(String text, Font font, int width)
	{
		// The text box is x 4, y 3, width less 8, up to 220 high. The height is measured on a
		// throwaway 1x1 image and the bubble is made 6 taller.
		int box[] = {0, 4, 3, width - 8, 220};
		Image bubble = Image.createImage(width, GameUtils.drawWrappedText(Image.createImage(1, 1).getGraphics(), text, 0, box, 20, 0, -1, font) + 6);
		Graphics g = bubble.getGraphics();
		g.setColor(0);
		g.drawRect(0, 0, width - 1, bubble.getHeight() - 1);
		GameUtils.drawWrappedText(g, text, 0, box, 20, 0, -1, font);
		return bubble;
	}

	/**
	 * The hero meets an actor that can be talked to (its group is 0 or more): with 5 inside its
	 * world box, its group starts what it does: 0 a shop (parameter 16398 the shop), 1 the gem
	 * smith, 2 travel, 3 a quest (16398 the quest, 16399 and 16400 the item it asks for, as
	 * Hero.setItemCount counts them, and how many), any other its script. A quest's NPC shows the
	 * quest's state over it.
	 */
	public static void talkTo(Actor a)
	{
		int quest = a.getParam(16398);
		// This runs on every meeting, before the key check, so the marker over a quest NPC follows
		// progress without talking.
		if(a.groupId == 3)
			a.stats[29] = progress[quest];
		// Only the 0x4000 key starts a talk, and only inside the actor's box.
		if(!a.overlapsStatic(hero) || !KeyInput.isJustPressed(0x4000))
			return;
		a.isTalking = true;
		talkingTo = a;
		// The hero's box 1 places the quest text, centred across it at its top.
		hero.getBox(1, Actor.tmpBoxA);
		switch(a.groupId)
		{
		case 0:
			// For a shop, parameter 16398 names the shop.
			InventoryMenu.openShop(quest);
			InventoryMenu.pushState(8);
			break;
		case 1:
			InventoryMenu.pushState(11);
			break;
		case 2:
			InventoryMenu.pushState(131072);
			break;
		case 3:
			// 0 becomes taken; 99 hands the items over (the count negated) and ends the quest; any
			// other state shows nothing.
			if(progress[quest] == 0)
				progress[quest] = 1;
			else if(progress[quest] == 99)
			{
				hero.setItemCount(a.getParam(16399), -a.getParam(16400));
				progress[quest] = 100;
			}
			else
				break;
			Actor.addFloatingText(ItemFactory.questInfo[quest][0], 0, 0xffffff, 0, (Actor.tmpBoxA[0] + Actor.tmpBoxA[2]) / 2, Actor.tmpBoxA[1]);
			break;
		default:
			a.selectAsTarget();
			break;
		}
	}

	// the script group an actor starts, or -1
	public static int findScriptGroup(int actorId)
	{
		// The first group whose starter matches wins.
		for(int i = 0; i < scriptTable.length; i++)
			if(scriptStarter[i] == actorId)
				return i;
		return -1;
	}

	/**
	 * The running script: its clock (a unit every 3 ticks), the actors of its tracks, each moved
	 * by Actor.stepScript; it ends when every track has. A cutscene starter (class 39) plays once.
	 */
	private static void runScript()
	{
		// scriptTime -1 marks a script's first tick: its track actors are found or forced into the
		// pool and set to step 0.
		if(scriptTime == -1)
		{
			tickCounter = 0;
			for(int t = 0; t < scriptTable[activeScript].length; t++)
			{
				Actor a = pooled(scriptActors[activeScript][t]);
				// With the pool full, a track gets no actor and is left out of the run.
				if(a == null && (a = allocActor(scriptActors[activeScript][t], true)) != null)
					a.reset();
				if(a != null)
				{
					a.scriptPos = t;
					a.scriptStep = 0;
				}
			}
		}
		else
			tickCounter++;
		// Three ticks make a unit, so tickCounter 7 gives scriptTime 2.
		scriptTime = tickCounter / 3;
		// This is a local, so the static loop flag is untouched.
		boolean running = false;
		for(int i = firstActor; i >= 0; i = nextActor[i])
			if(actors[i].scriptPos >= 0)
			{
				actors[i].stepScript();
				running |= actors[i].scriptPos >= 0;
			}
		Hero.paused = eventFlag;
		if(!running)
		{
			// targetActor is read unchecked, so a script runs only with it set.
			if(targetActor.classId == 39)
				targetActor.deactivate(false);
			endScript();
		}
	}

	private static void endScript()
	{
		activeScript = -1;
		targetActor = null;
		speechBubble = null;
		eventFlag = Hero.paused = false;
	}

	// the room's gates (class 75) open, and let the hero by, or close
	public static void setDoorState(boolean open)
	{
		// The stored records change first, for actors not yet streamed in; then the pooled ones
		// take parameter 2 again. Bit 8 means closed, so 0x0C opens to 0x04.
		for(int id = roomActors[stageId][0]; id < roomActors[stageId][0] + roomActors[stageId][1]; id++)
			if(paramStore[paramBase[id]] == 75)
				paramStore[paramBase[id] + 2] = (short)(open ? paramStore[paramBase[id] + 2] & ~8 : paramStore[paramBase[id] + 2] | 8);
		for(int i = firstActor; i >= 0; i = nextActor[i])
			if(actors[i].classId == 75)
				actors[i].stateFlags = actors[i].getParam(2);
	}

	// the world goes: on the way back to the title, and before a room is entered
	public static void clearScene()
	{
		// Every active object, the hero too, goes free; enterRoom binds the hero again.
		for(int i = firstActor; i >= 0; i = nextActor[i])
			actors[i].slot = -1;
		firstActor = -1;
		mapReady = false;
		barShown = false;
		endScript();
	}

	/**
	 * Travel from the map picker: the region's chapter, in its start room, the hero facing the
	 * way entry gives (1 right); the choice is kept for the picker's next time.
	 */
	public static void enterMap(int region, int entry, boolean flag)
	{
		setGameState(4);
		gameFlags[60] = (short)region;
		loadChapter(region);
		enterRoom(StageData.getFlaggedId(region), 48, -1);
		// entry above 0 faces right; 0 or below faces left.
		hero.setMoveDirection(entry > 0 ? 1 : -1);
	}

	/**
	 * A region is open once its chapter has been visited, or once the chapter before it has
	 * ended: its room flagged 0x08000000 visited, or any of its rooms where none is flagged.
	 */
	public static boolean isUnlocked(int region)
	{
		// Regions past the last chapter never open, and region 0 always does.
		if(region >= StageData.visitedRooms.length)
			return false;
		if(region == 0 || visited(region))
			return true;
		boolean flagged = false;
		for(int i = 0; i < StageData.ids[region - 1].length; i++)
			if((StageData.ids[region - 1][i] & 0x08000000) != 0)
			{
				flagged = true;
				if(StageData.visitedRooms[region - 1][i])
					return true;
			}
		// If the chapter before has a flagged room, only visiting that room opens this one; with
		// none flagged, any visited room does.
		return !flagged && visited(region - 1);
	}

	private static boolean visited(int chapter)
	{
		for(int i = 0; i < StageData.visitedRooms[chapter].length; i++)
			if(StageData.visitedRooms[chapter][i])
				return true;
		return false;
	}

	// a scene: the menu, when one is open, closes first
	public static void setGameState(int state)
	{
		// Pops until the stack is empty, so a menu never shows over the new scene.
		while(InventoryMenu.currentState != -1)
			InventoryMenu.popState();
		gameState = state;
	}

	// the map screen (gameState 8, after the hero died or left): on to the chapter's start room
	private static void continueGame()
	{
		// stats[0] is refilled from stats[1], then the hero goes to the chapter's start room at x
		// 48 on the lowest floor.
		hero.stats[0] = hero.stats[1];
		enterRoom(StageData.getFlaggedId(currentLevel), 48, -1);
		gameState = 4;
	}

	public static void newGame()
	{
		// Level records come back as in the data first, and the quests all start at 0.
		loadActors();
		progress = new short[ItemFactory.questInfo.length];
		gameFlags[60] = -1;
		hero.updateLogic();
		// The flags are set up before enterRoom marks its room visited.
		StageData.initFlags();
		loadChapter(0);
		enterRoom(StageData.getFlaggedId(0), 48, -1);
		gameState = 4;
	}

	// the level actors of every room and the scripts, as a new game finds them
	private static void loadActors()
	{
		try
		{
			DataInputStream in = openStream("actors.bin");
			// actors.bin holds n records of size shorts each, then per map id the first record and
			// the count. With n 3 and size 20, paramBase is {0, 20, 40}.
			int n = in.readShort(), size = in.readShort();
			paramStore = new short[n * size];
			paramBase = new int[n];
			for(int i = 0; i < paramStore.length; i++)
				paramStore[i] = in.readShort();
			for(int i = 0; i < n; i++)
				paramBase[i] = i * size;
			roomActors = new short[in.readShort()][2];
			for(int i = 0; i < roomActors.length; i++)
			{
				roomActors[i][0] = in.readShort();
				roomActors[i][1] = in.readShort();
			}
			in.close();
			in = openStream("scripts.bin");
			// scripts.bin holds per group its starter and tracks, and per track its actor and step
			// count at 9 bytes a step, so 4 steps read 36.
			scriptTable = new byte[in.readShort()][][];
			scriptStarter = new short[scriptTable.length];
			scriptActors = new short[scriptTable.length][];
			for(int g = 0; g < scriptTable.length; g++)
			{
				scriptStarter[g] = in.readShort();
				scriptTable[g] = new byte[in.readShort()][];
				scriptActors[g] = new short[scriptTable[g].length];
				for(int t = 0; t < scriptTable[g].length; t++)
				{
					scriptActors[g][t] = in.readShort();
					scriptTable[g][t] = new byte[in.readShort() * 9];
					in.readFully(scriptTable[g][t]);
				}
			}
			in.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The room's actors come into the pool as their world boxes (parameters 10 to 13) near the
	 * view, and leave when they are far from it, unless they keep themselves alive.
	 */
	private static void streamActors()
	{
		short box[] = new short[4];
		int first = roomActors[stageId][0];
		for(int id = first; id < first + roomActors[stageId][1]; id++)
		{
			Actor.copyBoxFromWorld(id, box);
			Actor a = pooled(id);
			// An actor comes in within 64 pixels of the view but leaves only beyond 128, so one
			// near the edge is not made and dropped every tick.
			if(a == null && nearView(box, 64))
			{
				if((a = allocActor(id, false)) != null)
					a.reset();
			}
			else if(a != null && !nearView(box, 128))
			{
				// The slot is kept before release, which may clear it.
				int slot = a.slot;
				if(a.release())
					unlinkActor(slot);
			}
		}
	}

	// the pool's object bound to level actor id, or null
	private static Actor pooled(int id)
	{
		// The loop starts at 1, so the hero is never returned.
		for(int i = 1; i < actors.length; i++)
			if(actors[i].slot >= 0 && actors[i].actorId == id)
				return actors[i];
		return null;
	}

	// whether a box lies within margin of the view
	private static boolean nearView(short box[], int margin)
	{
		// Boxes are x1, y1, x2, y2. With the view at x 0 to 176 and margin 64, a box from x 230 is
		// near and one from 250 is not.
		return box[2] >= viewBounds[0] - margin && box[0] <= viewBounds[2] + margin && box[3] >= viewBounds[1] - margin && box[1] <= viewBounds[3] + margin;
	}

	/**
	 * The saved game, in the record store "save": the chapter and room, the hero's stats, counts,
	 * equipment and place, the quests, the flags, the level actors' persisted fields and the rooms
	 * visited.
	 */
	static void saveGame()
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			// The field order here must match loadGame's exactly, or every later field reads
			// shifted.
			out.writeShort(currentLevel);
			out.writeShort(stageId);
			GameUtils.writeShorts(hero.stats, out);
			GameUtils.writeInts(hero.itemCounts, out);
			GameUtils.writeInts(hero.gemCounts, out);
			GameUtils.writeInts(hero.materialCounts, out);
			out.writeShort(hero.equipMap.size());
			for(Enumeration keys = hero.equipMap.keys(); keys.hasMoreElements(); )
			{
				String key = (String)keys.nextElement();
				ItemFactory item = (ItemFactory)hero.equipMap.get(key);
				out.writeUTF(key);
				out.writeUTF(item.name);
				GameUtils.writeShorts(item.stats, out);
				GameUtils.writeInts(item.gemLevels, out);
			}
			// Positions are written in whole pixels; loadGame shifts them back by 8.
			out.writeShort(hero.posX >> 8);
			out.writeShort(hero.posY >> 8);
			GameUtils.writeShorts(progress, out);
			GameUtils.writeShorts(gameFlags, out);
			// codes lists the offsets in a record that persist; they are written for every record,
			// in id order.
			byte codes[] = Monster.getSpriteData()[0];
			for(int i = 0; i < paramBase.length; i++)
				for(int k = 0; k < codes.length; k++)
					out.writeShort(paramStore[paramBase[i] + codes[k]]);
			for(int k = 0; k < StageData.visitedRooms.length; k++)
				for(int i = 0; i < StageData.visitedRooms[k].length; i++)
					out.writeBoolean(StageData.visitedRooms[k][i]);
			RecordStore store = RecordStore.openRecordStore("save", true);
			byte data[] = bytes.toByteArray();
			// A new store's first record gets id 1, so later saves overwrite that one.
			if(store.getNumRecords() == 0)
				store.addRecord(data, 0, data.length);
			else
				store.setRecord(1, data, 0, data.length);
			store.closeRecordStore();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	// 继续游戏: the saved game, in its room; without one the title stays
	private static void loadGame()
	{
		try
		{
			// Opening with create true leaves an empty store when none exists, and the title then
			// stays.
			RecordStore store = RecordStore.openRecordStore("save", true);
			if(store.getNumRecords() == 0)
			{
				store.closeRecordStore();
				return;
			}
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
			store.closeRecordStore();
			int chapter = in.readShort(), room = in.readShort();
			// The saved fields go into a fresh Hero, and copyFrom carries them over.
			Hero saved = new Hero();
			saved.stats = GameUtils.readShorts(in);
			saved.itemCounts = GameUtils.readInts(in);
			saved.gemCounts = GameUtils.readInts(in);
			saved.materialCounts = GameUtils.readInts(in);
			for(int n = in.readShort(); n > 0; n--)
			{
				String key = in.readUTF();
				ItemFactory item = new ItemFactory();
				item.name = in.readUTF();
				item.stats = GameUtils.readShorts(in);
				item.gemLevels = GameUtils.readInts(in);
				saved.equipMap.put(key, item);
			}
			saved.posX = in.readShort() << 8;
			saved.posY = in.readShort() << 8;
			hero.copyFrom(saved);
			progress = GameUtils.readShorts(in);
			gameFlags = GameUtils.readShorts(in);
			// Records go back to the data first, and only the persisted fields are then
			// overwritten, in saveGame's order.
			loadActors();
			byte codes[] = Monster.getSpriteData()[0];
			for(int i = 0; i < paramBase.length; i++)
				for(int k = 0; k < codes.length; k++)
					paramStore[paramBase[i] + codes[k]] = in.readShort();
			// The visited arrays are set up before the saved values are read into them.
			StageData.initFlags();
			for(int k = 0; k < StageData.visitedRooms.length; k++)
				for(int i = 0; i < StageData.visitedRooms[k].length; i++)
					StageData.visitedRooms[k][i] = in.readBoolean();
			loadChapter(chapter);
			// y is never -1 here, so the hero stands where he was saved.
			enterRoom(room, hero.posX >> 8, hero.posY >> 8);
			gameState = 4;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void loadChapter(int chapter)
	{
		currentLevel = chapter;
		// The old chapter goes before the new one loads.
		TileMap.unload();
		TileMap.load(StageData.ids[chapter]);
	}

	// enters a room of the chapter with the player's point at x, y; y -1 stands on the lowest floor
	public static void enterRoom(int id, int x, int y)
	{
		stageId = id;
		TileMap.loadLevel(id);
		// For the lowest floor, a map 440 high puts y at 407.
		if(y < 0)
			y = TileMap.pixelHeight - 33;
		TileMap.selectTileSprites(id);
		roomIndex = TileMap.indexOfTileId(id);
		int room[] = StageData.entries[currentLevel][roomIndex];
		// The room's mode is element 7 when its row has one, else 0.
		mapMode = room.length > 7 ? room[7] : 0;
		StageData.visitedRooms[currentLevel][roomIndex] = true;
		// The scene is cleared before the hero is bound to slot 0 with no level actor.
		clearScene();
		hero.slot = -1;
		hero.bindSlot(0, -1, true);
		hero.classId = 0;
		hero.animId = classAnimIds[0];
		hero.setPosition(x, y);
		hero.reset();
		// The camera is placed before the view is drawn and actors are streamed, since both use
		// it.
		scrollTo(x, y);
		TileMap.updateView(cameraX, cameraY, true);
		mapReady = true;
		streamActors();
	}

	/**
	 * Enters the room of the chapter's layout (StageData.entries, in cells of one room screen)
	 * that holds x, y, a point outside the current room. Returns false when no room lies there.
	 */
	public static boolean leaveRoom(int x, int y)
	{
		int rooms[][] = StageData.entries[currentLevel];
		// An entries row is cells wide, cells high, column, row, and the current room's cell size
		// serves for all rooms. Take a room 2 cells and 352 pixels wide at column 1: cellW is 176,
		// x 360 becomes 536, and a room at column 3, 1 wide, spans 528 to 704 and is entered at x
		// 8.
		int cellW = TileMap.pixelWidth / rooms[roomIndex][0];
		int cellH = TileMap.pixelHeight / rooms[roomIndex][1];
		x += rooms[roomIndex][2] * cellW;
		y += rooms[roomIndex][3] * cellH;
		for(int i = 0; i < rooms.length; i++)
		{
			int r[] = rooms[i];
			if(x >= r[2] * cellW && x < (r[2] + r[0]) * cellW && y >= r[3] * cellH && y < (r[3] + r[1]) * cellH)
			{
				// The low 12 bits of an id are the map id; higher bits are flags such as
				// 0x08000000.
				enterRoom(StageData.ids[currentLevel][i] & 0xfff, x - r[2] * cellW, y - r[3] * cellH);
				return true;
			}
		}
		return false;
	}

	// the view follows x, y, kept inside the map
	public static void scrollTo(int x, int y)
	{
		// The screen is 176 x 220, centred on the point. On a map 400 wide, x 380 gives 224, not
		// 292; smaller maps pin to 0.
		cameraX = Math.max(0, Math.min(x - 88, TileMap.pixelWidth - 176));
		cameraY = Math.max(0, Math.min(y - 110, TileMap.pixelHeight - 220));
		viewCenterX = cameraX + 88;
		viewBounds[0] = (short)cameraX;
		viewBounds[1] = (short)cameraY;
		viewBounds[2] = (short)(cameraX + 176);
		viewBounds[3] = (short)(cameraY + 220);
	}

	private static void updateTitle()
	{
		int n = TextStrings.menuLabels.length;
		// Adding n - 1 steps back without going negative, so 0 with 5 entries goes to 4.
		if(KeyInput.isJustPressed(1))
			menuIndex = (menuIndex + n - 1) % n;
		else if(KeyInput.isJustPressed(2))
			menuIndex = (menuIndex + 1) % n;
		else if(KeyInput.isJustPressed(0x4000 | 4096))
		{
			switch(menuIndex)
			{
			case 0:
				newGame();
				break;
			case 1:
				loadGame();
				break;
			case 2:
				gameState = 3;
				break;
			case 3:
				gameState = 9;
				break;
			case 4:
				midlet.quit();
				break;
			}
		}
	}

	// the actor in a slot, or null when the slot is free
	public static Actor actorAt(int slot)
	{
		return slot >= 0 && actors[slot].slot == slot ? actors[slot] : null;
	}

	// a free object of the pool bound to level actor id (-1 for a spawned one), or null
	public static Actor allocActor(int id, boolean force)
	{
		// Only the first free object is tried; when its bindSlot refuses, the result is null.
		for(int i = 1; i < actors.length; i++)
			if(actors[i].slot < 0)
				return actors[i].bindSlot(i, id, force) ? actors[i] : null;
		return null;
	}

	// puts an actor at the head of the active list, once
	public static void linkActor(Actor a)
	{
		// An actor already linked changes nothing, so no cycle forms.
		for(int i = firstActor; i >= 0; i = nextActor[i])
			if(i == a.slot)
				return;
		nextActor[a.slot] = firstActor;
		firstActor = a.slot;
	}

	private static void unlinkActor(int slot)
	{
		// nextActor[slot] is left as it was, so a walk standing on the removed actor still reaches
		// the rest. A slot not in the list changes nothing.
		if(firstActor == slot)
			firstActor = nextActor[slot];
		else
			for(int i = firstActor; i >= 0; i = nextActor[i])
				if(nextActor[i] == slot)
					nextActor[i] = nextActor[slot];
		// The tick moves past the removed actor, and updateWorld then does not step again.
		if(headIndex == slot)
			headIndex = nextActor[slot];
	}

	public static boolean hasMode(byte m)
	{
		return (mapMode & m) != 0;
	}

	public static void setMapMode(int mode)
	{
		mapMode = mode;
	}

	// a splash where the hero meets the water's surface
	public static void spawnSplash(int x, int y)
	{
		// Converts pixels to 1/256 pixel positions.
		Actor splash = Actor.spawnActor(54, SPLASH, x << 8, y << 8, false);
		if(splash != null)
		{
			// Drawn over actors of lower z.
			splash.zOrder = 100;
			splash.extraParams[3] = 1;
		}
	}

	public void keyPressed(int code)
	{
		// The held set is queued whole, not only the new key.
		heldKeys |= KeyInput.keyToMask(code);
		KeyInput.enqueueKey(heldKeys);
		KeyInput.latestKeys = heldKeys;
	}

	// a tap: the menu's zones while it is open, the hero's directions in play; what a tap presses
	// is let go when the pointer lifts
	protected void pointerPressed(int x, int y)
	{
		int held = heldKeys;
		if(InventoryMenu.currentState != -1)
			InventoryMenu.handlePointer(x, y);
		else if(gameState == 4)
			hero.handleTouch(x, y);
		// Only the keys this tap added are let go on lift, so a key already held stays.
		touchKeys |= heldKeys & ~held;
	}

	protected void pointerReleased(int x, int y)
	{
		heldKeys &= ~touchKeys;
		touchKeys = 0;
		KeyInput.enqueueKey(heldKeys);
		KeyInput.latestKeys = heldKeys;
	}

	protected void keyReleased(int code)
	{
		heldKeys &= ~KeyInput.keyToMask(code);
		KeyInput.enqueueKey(heldKeys);
		KeyInput.latestKeys = heldKeys;
	}

	protected void paint(Graphics g)
	{
		if(InventoryMenu.currentState != -1)
		{
			InventoryMenu.drawStack(g);
			return;
		}
		if(gameState == 4)
		{
			drawScene(g, 0);
			return;
		}
		g.setClip(0, 0, 176, 220);
		g.setColor(0);
		g.fillRect(0, 0, 176, 220);
		g.setFont(MathTables.font);
		switch(gameState)
		{
		case 2:
			// Anchor 17 is HCENTER | TOP; 20 below is LEFT | TOP.
			for(int i = 0; i < TextStrings.menuLabels.length; i++)
				GameUtils.drawOutlinedText(g, TextStrings.menuLabels[i], 88, 70 + i * 24, 17, i == menuIndex ? 0xffff00 : 0xffffff, i == menuIndex ? 0x804000 : -1);
			break;
		case 3:
			for(int i = 0; i < helpLines.length; i++)
				GameUtils.drawOutlinedText(g, helpLines[i], 8, 16 + i * 20, 20, 0xffffff, -1);
			drawSoftKey(g);
			break;
		case 8:
			drawChapterMap(g);
			break;
		case 9:
			GameUtils.drawOutlinedText(g, midlet.getAppProperty("MIDlet-Name"), 88, 80, 17, 0xffffff, -1);
			GameUtils.drawOutlinedText(g, "版本 " + midlet.getAppProperty("MIDlet-Version"), 88, 110, 17, 0xffffff, -1);
			drawSoftKey(g);
			break;
		}
	}

	/**
	 * The world: the map, the visible actors by z order, the floating texts, the speech bubble and
	 * the boss bar.
	 */
	public static void drawScene(Graphics g, int unused)
	{
		// The offset flips each tick: shake 3 goes +3, -3, +3 while shakeTicks counts down.
		int dx = shakeTicks > 0 ? (shakeTicks % 2 == 0 ? shake : -shake) : 0;
		g.translate(dx, 0);
		TileMap.paintView(g, cameraX, cameraY);
		g.setClip(0, 0, 176, 220);
		debugGraphics = g;
		int order[] = new int[actors.length];
		int n = 0;
		for(int i = firstActor; i >= 0; i = nextActor[i])
		{
			if(!actors[i].hasFlag(-2147483640))
				continue;
			int j = n++;
			// This inserts by zOrder, and strict > keeps equal ones in list order. -2147483640 is
			// 0x80000008.
			for(; j > 0 && actors[order[j - 1]].zOrder > actors[i].zOrder; j--)
				order[j] = order[j - 1];
			order[j] = i;
		}
		for(int i = 0; i < n; i++)
			actors[order[i]].paint(g);
		// Reset, as an actor's paint may set its own clip.
		g.setClip(0, 0, 176, 220);
		Actor.drawFloatingTexts(g);
		// Undone before the bubble and bar, so these do not shake.
		g.translate(-dx, 0);
		if(speechBubble != null)
			g.drawImage(speechBubble, 88, 4, 17);
		if(barShown)
		{
			g.setColor(0);
			// The frame spans all segments at one pixel each, and barValue pixels are filled.
			g.drawRect(barX - 1, barY - 1, barSegments + 1, barHeight + 1);
			g.setColor(barColour);
			g.fillRect(barX, barY, barValue, barHeight);
		}
	}

	/**
	 * The map screen: the world behind, the panel (InventoryMenu.drawHighlight's parts), and on it
	 * the chapter's rooms as StageData lays them out, the visited ones filled.
	 */
	private static void drawChapterMap(Graphics g)
	{
		InventoryMenu.drawHighlight(g, 131331);
		InventoryMenu.drawHighlight(g, 131330);
		InventoryMenu.drawHighlight(g, 131328);
		g.setClip(0, 0, 176, 220);
		int panel[] = InventoryMenu.getRects(131330)[0];
		// maxSizes holds width then height per chapter.
		int w = StageData.maxSizes[currentLevel << 1], h = StageData.maxSizes[(currentLevel << 1) + 1];
		// Cells fit the chapter's largest layout: a panel 160 x 120 with a 5 x 3 layout gives
		// min(30, 32) = 30.
		int cell = Math.min((panel[3] - 8) / w, (panel[4] - 24) / h);
		int x0 = panel[1] + (panel[3] - w * cell) / 2, y0 = panel[2] + 20 + (panel[4] - 20 - h * cell) / 2;
		GameUtils.drawOutlinedText(g, StageData.getName(currentLevel), 88, panel[2] + 4, 17, 0xffffff, -1);
		for(int i = 0; i < StageData.entries[currentLevel].length; i++)
		{
			int r[] = StageData.entries[currentLevel][i];
			g.setColor(i == roomIndex ? 0xffff00 : StageData.visitedRooms[currentLevel][i] ? 0x8080ff : 0x404040);
			g.fillRect(x0 + r[2] * cell, y0 + r[3] * cell, r[0] * cell, r[1] * cell);
			g.setColor(0);
			g.drawRect(x0 + r[2] * cell, y0 + r[3] * cell, r[0] * cell, r[1] * cell);
		}
		// Anchor 36 is LEFT | BOTTOM.
		GameUtils.drawOutlinedText(g, TextStrings.dialogLabels[0], 4, 198, 36, 0xffffff, -1);
	}

	/**
	 * Draws the current frame of a one-shot icon (a action of the icon sprite) at x, y and moves it
	 * on; true when it has played through.
	 */
	public static boolean drawEffectIcon(Graphics g, int id, int x, int y, boolean flip)
	{
		// Each id keeps its own frame and tick in iconFrames, so ids run 0 to 19.
		boolean done = sprites[ICONS].advanceFrame((short)id, iconFrames[id]);
		sprites[ICONS].draw(g, id, iconFrames[id][0], x, y, flip);
		return done;
	}

	public static void drawImagePart(Graphics g, Image image, int x, int y, int w, int h, int dx, int dy, int anchor, int transform)
	{
		// The arguments are put in drawRegion's order, transform before the destination.
		g.drawRegion(image, x, y, w, h, transform, dx, dy, anchor);
	}

	// the boss bar: shown, x, y, its height, the segments (one pixel each), the filled ones and the colour
	public static void drawBar(boolean show, int x, int y, int a, int b, int height, int segments, int c, int value, int colour, int d, int e, int f)
	{
		barShown = show;
		barX = x;
		barY = y;
		barHeight = height;
		barSegments = segments;
		barValue = value;
		barColour = colour;
	}

	public static void setBarValue(int value)
	{
		barValue = value;
	}

	// the screen shakes by strength pixels for ms
	public static void shakeScreen(int strength, int ms)
	{
		shake = strength;
		// One tick per 80 ms, so 400 ms gives 5 and under 80 gives none.
		shakeTicks = ms / 80;
	}

	// 返回 on the right soft key
	private static void drawSoftKey(Graphics g)
	{
		// Anchor 40 is RIGHT | BOTTOM at the screen's corner.
		GameUtils.drawOutlinedText(g, TextStrings.dialogLabels[1], 172, 216, 40, 0xffffff, -1);
	}

}
