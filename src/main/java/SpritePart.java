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
		// Four shorts per cell, so a count of 3 makes 12 entries. A count read as negative throws
		// NegativeArraySizeException.
		part.cells = new short[in.readShort() << 2];
		for(int i = 0; i < part.cells.length; i++)
			part.cells[i] = in.readShort();
		byte png[] = new byte[in.readInt()];
		// readFully waits for the whole PNG, or throws EOFException on a short record.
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

	// draws a cell at x, y, inside the caller's clip
	public void draw(Graphics g, int cell, int x, int y, int anchor, int trans)
	{
		int c = cell << 2;
		// The mask keeps any trans value inside the 8-entry table.
		g.drawRegion(image, cells[c], cells[c + 1], cells[c + 2], cells[c + 3], transforms[trans & 7], x, y, anchor);
	}

	public void setPose(int hi, int lo)
	{
		// lo is masked so that a negative low byte does not spill into the high one: hi 2, lo -1
		// gives 0x02FF.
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
		// drawRegion throws NullPointerException for a null image, so draw must not follow
		// release.
		image = null;
	}
}
