import javax.microedition.lcdui.Font;

// the font of the speech bubbles
public final class GameText
{
	public static final Font dialogFont = Font.getFont(0, 0, 8);
}
