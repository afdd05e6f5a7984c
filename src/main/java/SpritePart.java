import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One image cut into cells. Record: short cellCount; cellCount x {short x, y, w, h};
 * int pngLength; byte[pngLength] png.
 */
public final class SpritePart
{
	// the 3-bit transform codes of the data, as MIDP Sprite transforms
	private static final int transforms[] = {0, 5, 3, 6, 2, 1, 4, 7};

	private Image image;
	private short cells[];		// x, y, w, h of each cell
	private short pose;			// high byte and low byte given to setPose
	private boolean mode;
	private boolean flipped;

	public static SpritePart read(DataInputStream in) throws IOException
	{
		SpritePart part = new SpritePart();
		part.cells = new short[in.readShort() << 2];
		for(int i = 0; i < part.cells.length; i++)
			part.cells[i] = in.readShort();
		byte png[] = new byte[in.readInt()];
		in.readFully(png);
		part.image = Image.createImage(png, 0, png.length);
		return part;
	}

	public int getWidth(int cell)
	{
		return cells[(cell << 2) + 2];
	}

	public int getHeight(int cell)
	{
		return cells[(cell << 2) + 3];
	}

	// draws a cell at x, y; codes 1, 3, 6 and 7 turn it a quarter, so the box takes h x w
	public void draw(Graphics g, int cell, int x, int y, int anchor, int trans)
	{
		int c = cell << 2;
		int t = trans & 7;
		boolean turned = t == 1 || t == 3 || t == 6 || t == 7;
		int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();
		g.setClip(x, y, turned ? cells[c + 3] : cells[c + 2], turned ? cells[c + 2] : cells[c + 3]);
		g.drawRegion(image, cells[c], cells[c + 1], cells[c + 2], cells[c + 3], transforms[t], x, y, anchor);
		g.setClip(clipX, clipY, clipW, clipH);
	}

	public void setPose(int hi, int lo)
	{
		pose = (short)((hi << 8) | (lo & 0xff));
	}

	public short getPose()
	{
		return pose;
	}

	public void setMode(boolean on)
	{
		mode = on;
	}

	public void setFlipped(boolean on)
	{
		flipped = on;
	}

	public void release()
	{
		image = null;
	}
}
