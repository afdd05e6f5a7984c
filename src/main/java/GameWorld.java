import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// the central canvas: the loop, the scenes and the world
public final class GameWorld extends Canvas implements Runnable
{
	public static CMIDlet midlet;
	public static boolean running;
	public static int gameState;			// 2 title, 3 help page, 9 about page, 4 playing
	public static int menuIndex;			// title cursor
	public static int heldKeys;				// masks of the keys held now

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

	// what each key does in play, shown by 帮助
	private static final String helpLines[] = {
		"2/上: 跳跃", "8/下: 下蹲 下潜 落下平台", "4 6/左右: 移动 双击奔跑",
		"1 3: 斜跳", "5/确认: 攻击", "左软键: 菜单", "*: 显示信息"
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
			DataInputStream in = openStream("sprites.bin");
			sprites = new Sprite[in.readByte()];
			for(int i = 0; i < sprites.length; i++)
				sprites[i] = Sprite.read(in);
			in.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public static DataInputStream openStream(String name)
	{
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
		KeyInput.update();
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
			TileMap.updateView(cameraX, cameraY, false);
			break;
		}
	}

	public static void newGame()
	{
		StageData.initFlags();
		loadChapter(0);
		enterRoom(StageData.getFlaggedId(0), 48, -1);
		gameState = 4;
	}

	public static void loadChapter(int chapter)
	{
		currentLevel = chapter;
		TileMap.unload();
		TileMap.load(StageData.ids[chapter]);
	}

	// enters a room of the chapter with the player's point at x, y; y -1 stands on the lowest floor
	public static void enterRoom(int id, int x, int y)
	{
		stageId = id;
		TileMap.loadLevel(id);
		if(y < 0)
			y = TileMap.pixelHeight - 32;
		TileMap.selectTileSprites(id);
		roomIndex = TileMap.indexOfTileId(id);
		int room[] = StageData.entries[currentLevel][roomIndex];
		mapMode = room.length > 7 ? room[7] : 0;
		StageData.flags[currentLevel][roomIndex] = true;
		scrollTo(x, y);
		TileMap.updateView(cameraX, cameraY, true);
		mapReady = true;
	}

	/**
	 * Enters the room of the chapter's layout (StageData.entries, in cells of one room screen)
	 * that holds x, y, a point outside the current room. Returns false when no room lies there.
	 */
	public static boolean leaveRoom(int x, int y)
	{
		int rooms[][] = StageData.entries[currentLevel];
		int cellW = TileMap.pixelWidth / rooms[roomIndex][0];
		int cellH = TileMap.pixelHeight / rooms[roomIndex][1];
		x += rooms[roomIndex][2] * cellW;
		y += rooms[roomIndex][3] * cellH;
		for(int i = 0; i < rooms.length; i++)
		{
			int r[] = rooms[i];
			if(x >= r[2] * cellW && x < (r[2] + r[0]) * cellW && y >= r[3] * cellH && y < (r[3] + r[1]) * cellH)
			{
				enterRoom(StageData.ids[currentLevel][i] & 0xfff, x - r[2] * cellW, y - r[3] * cellH);
				return true;
			}
		}
		return false;
	}

	// the view follows x, y, kept inside the map
	public static void scrollTo(int x, int y)
	{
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

	public void keyPressed(int code)
	{
		heldKeys |= KeyInput.keyToMask(code);
		KeyInput.enqueueKey(heldKeys);
		KeyInput.idleValue = heldKeys;
	}

	protected void keyReleased(int code)
	{
		heldKeys &= ~KeyInput.keyToMask(code);
		KeyInput.enqueueKey(heldKeys);
		KeyInput.idleValue = heldKeys;
	}

	protected void paint(Graphics g)
	{
		if(gameState == 4)
		{
			TileMap.paintView(g, cameraX, cameraY);
			return;
		}
		g.setClip(0, 0, 176, 220);
		g.setColor(0);
		g.fillRect(0, 0, 176, 220);
		g.setFont(MathTables.font);
		switch(gameState)
		{
		case 2:
			for(int i = 0; i < TextStrings.menuLabels.length; i++)
				GameUtils.drawOutlinedText(g, TextStrings.menuLabels[i], 88, 70 + i * 24, 17, i == menuIndex ? 0xffff00 : 0xffffff, i == menuIndex ? 0x804000 : -1);
			break;
		case 3:
			for(int i = 0; i < helpLines.length; i++)
				GameUtils.drawOutlinedText(g, helpLines[i], 8, 16 + i * 20, 20, 0xffffff, -1);
			drawSoftKey(g);
			break;
		case 9:
			GameUtils.drawOutlinedText(g, midlet.getAppProperty("MIDlet-Name"), 88, 80, 17, 0xffffff, -1);
			GameUtils.drawOutlinedText(g, "版本 " + midlet.getAppProperty("MIDlet-Version"), 88, 110, 17, 0xffffff, -1);
			drawSoftKey(g);
			break;
		}
	}

	// 返回 on the right soft key
	private static void drawSoftKey(Graphics g)
	{
		GameUtils.drawOutlinedText(g, TextStrings.dialogLabels[1], 172, 216, 40, 0xffffff, -1);
	}

	public static boolean hasMode(byte m)
	{
		return (mapMode & m) != 0;
	}
}
