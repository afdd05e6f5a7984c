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
	public static int currentLevel;
	public static boolean mapReady;
	public static int mapMode;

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
		}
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
