/*
 * Creates the game canvas and starts its loop thread on the first start, shows it on each start,
 * and stops the loop by clearing GameWorld.running on exit.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class CMIDlet extends MIDlet
{
	// the one canvas of the game
	public static GameWorld gameWorld;

	protected void startApp()
	{
		// A resumed app keeps its one canvas and loop thread.
		if(gameWorld == null)
		{
			gameWorld = new GameWorld(this);
			new Thread(gameWorld).start();
		}
		Display.getDisplay(this).setCurrent(gameWorld);
	}

	protected void pauseApp()
	{
	}

	protected void destroyApp(boolean unconditional)
	{
		GameWorld.running = false;
	}

	public void quit()
	{
		destroyApp(true);
		notifyDestroyed();
	}
}
