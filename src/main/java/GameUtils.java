/*
 * Static helpers: length-prefixed serialization of short and int arrays, PNG loading, random
 * numbers, and integer trigonometry on a 256-step circle using fixed-point tables in MathTables.
 * Rectangles are short[4] arrays of left, top, right, bottom. The drawing helpers set their own
 * clip or colour, then put back the full 176 by 220 clip or the caller's colour.
 */
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameUtils 
{
	public GameUtils()
	{
    }   
	
	//1.Read write input stream
	public static final void writeShorts(short[] aword, DataOutputStream dataoutputstream) throws Exception 
	{
		int j = aword.length;
		// The count is written as a 16-bit short, which is the prefix readShorts and readInts read
		// back.
		dataoutputstream.writeShort(j);
		for(int i = 0; i < j; i++)
			dataoutputstream.writeShort(aword[i]);      
	}

	public static final void writeInts(int[] ai, DataOutputStream dataoutputstream) throws Exception
	{
		int j = ai.length;
		dataoutputstream.writeShort(j);
		for(int l = 0; l < j; l++)
			dataoutputstream.writeInt(ai[l]);
	}

	public static final short[] readShorts(DataInputStream datainputstream) throws Exception
	{
		short word0;
		short aword[] = new short[word0 = datainputstream.readShort()];
		for(int i = 0; i < word0; i++)
			aword[i] = datainputstream.readShort();
		return aword;
	}

	public static final int[] readInts(DataInputStream datainputstream) throws Exception
	{
		short word0;
		int ai[] = new int[word0 = datainputstream.readShort()];
		for(int i = 0; i < word0; i++)
			ai[i] = datainputstream.readInt();
		return ai;
	}

	//2.Load image
	public static final Image loadImage(String s)
    {
        Image Image = null;
        try{
			// Any failure, such as a missing resource, is swallowed and null is returned, so
			// callers must check for null.
			Image = Image.createImage((new StringBuffer()).append("/bin/").append(s).append(".png").toString());
			}catch(Exception exception)
			{}
        return Image;
	}
	
	//	For generating random numbers
	public static Random random = new Random();

	public static int randomInt(int minimum, int maximum)
	{
		// Both ends are included: randomInt(3, 5) adds 3 to a value taken modulo 3, giving 3, 4 or
		// 5.
		return Math.abs(random.nextInt()) % ((maximum - minimum) + 1) + minimum;
    }

	/**
	 * Returns the direction of (i, j) on a 256-step circle where 64 is a quarter turn; the zero
	 * vector gives 0.
	 */
	public static int getAngle(int i, int j)
    {
        if(i == 0 && j == 0)
            return 0;
        int k = i < 0 ? -i : i;
        int l = j < 0 ? -j : j;
        int i1;
        // Dividing the smaller magnitude by the larger keeps the ratio within 4096, so atanIndex
        // gives 0 to 32; steeper vectors are mirrored about 64.
        if(k < l)
            i1 = 64 - atanIndex((k << 12) / l);
        else
            i1 = atanIndex((l << 12) / k);
        // Places the angle by quadrant: i = -3, j = -3 gives 128 + i1, and i = 3, j = -3 gives 256
        // - i1.
        return i < 0 ? j >= 0 ? 128 - i1 : 128 + i1 : j < 0 ? 256 - i1 : i1;
	}

	// binary search of the tangent table for the nearest angle step
	private static int atanIndex(int i)
    {
        // j and k start as the bounds 0 and 32; five halvings move l, then whichever bound's table
        // value is nearer to i is returned.
        int j = 0;
        int k = 32;
        int l = 16;
        for(int i1 = 16; i1 > 0;)
        {
            i1 >>= 1;
            if(MathTables.tanTable[l] > i) 
            {
                k = l;
                l -= i1;
            } else    
            {
                j = l;
                l += i1;
            }
        }

        return MathTables.tanTable[k] - i >= i - MathTables.tanTable[j] ? j : k;
	}

	public static int cosScale(int factor, int angle)
	{
			// Folds the angle to 0..64: angle 200 becomes 56 and angle 100 becomes 28; angles
			// strictly between 64 and 192 are negated, so 100 comes out negative. The >> 12
			// divides by 4096.
			int index = angle >= 128 ? 256 - angle : angle;
			index = index > 64 ? 128 - index : index;
			int result = (factor * MathTables.cosTable[index]) >> 12;
			return angle > 64 && angle < 192 ? -result : result;
	}

	public static int sinScale(int factor, int angle)
	{
			int index = angle >= 128 ? 256 - angle : angle;
			index = index > 64 ? 128 - index : index;
			int result = (factor * MathTables.sinTable[index]) >> 12;
			// Only angles above 128 give a negative sine.
			return angle > 128 ? -result : result;
	}
	
	public static int approxDistance(int i, int j)
    {
        int k = i >= 0 ? i : -i;
        int l = j >= 0 ? j : -j;
        int i1 = k <= l ? k : l;
        // Yields max plus 3/8 of min with truncating shifts: (8, 8) gives 16 - 4 - 2 + 1 = 11,
        // near the true 11.3.
        return (k + l) - (i1 >> 1) - (i1 >> 2) + (i1 >> 3);
	}
	
	public static boolean rectsIntersect(short rectA[], short rectB[])
    {
        // A rectangle with equal left and right never intersects, and strict comparisons mean
        // boxes that only touch edges do not count.
        return rectA[0] != rectA[2] && rectB[0] != rectB[2] && rectA[0] < rectB[2] && rectA[2] > rectB[0] && rectA[1] < rectB[3] && rectA[3] > rectB[1];
	}
	
	public static final void moveRect(short srect[], int i, int j)
    {
        srect[0] += i;
        srect[2] += i;
        srect[1] += j;
        srect[3] += j;
    }

    public static boolean rectContains(short srect[], int i, int j)
    {
        return srect[0] <= i && srect[2] >= i && srect[1] <= j && srect[3] >= j;
    }

	public static final void fillRectColor(Graphics graphics, int i, int j, int k, int l, int i1)
    {
        // Corners run from (i, j) across width k and height l; DirectGraphics takes i1 as an ARGB
        // colour, so it may carry alpha.
        int ai[] = new int[4];
        int ai1[] = new int[4];
        ai[0] = i;
        ai1[0] = j;
        ai[1] = i + k;
        ai1[1] = j;
        ai[2] = i + k;
        ai1[2] = j + l;
        ai[3] = i;
        ai1[3] = j + l;
        DirectUtils.getDirectGraphics(graphics).fillPolygon(ai, 0, ai1, 0, 4, i1);
    }
	
	public static final int readPackedInt(byte abyte0[], int i, int j)
    {
        int k = 0;
        int l = 0;
        for(int i1 = j - 1; i1 >= 0; i1--)
        {
            int j1 = (j - i1 - 1) << 3;
            // Byte i lands highest; masking with 255 shifted into place drops each byte's sign
            // extension.
            k |= abyte0[i + i1] << j1 & 255 << j1;
        }

        // Lengths 1 and 2 come back sign-extended: bytes 0xFF, 0xFE with j = 2 give 0xFFFE, then
        // -2.
        switch(j)
        {
        case 1:
            k = abyte0[i];
            break;

        case 2:
            k = (short)k;
            break;

        default:
            break;
        }
        return k;
    }

    public static final void drawDigits(Graphics graphics, Image image, String s, int ai[])
    {
        // The image is a strip of glyph cells, each a tenth of its width; ai[1] and ai[2] are the
        // top-left position.
        int i = image.getWidth() / 10;
        int j = image.getHeight();
        int k = ai[1];
        int l = ai[2];
        for(int i1 = 0; i1 < s.length(); i1++)
        {
            int j1;
            switch(s.charAt(i1))
            {
            case 45: // '-'
                j1 = 10;
                break;

            default:
                j1 = s.charAt(i1) - 48;
                break;
            }
            graphics.setClip(k + i1 * i, l, i, j);
            // The clip shows one cell and the strip is shifted left by glyph index times cell
            // width, so only that glyph falls inside; anchor 20 is TOP | LEFT.
            graphics.drawImage(image, (k + i1 * i) - j1 * i, l, 20);
        }

        graphics.setClip(0, 0, 176, 220);
    }

    public static final void drawOutlinedText(Graphics graphics, String s, int i, int j, int k, int l, int i1)
    {
        int j1 = graphics.getColor();
        // Anchor 65 is BASELINE | HCENTER, which gets MathTables.baselineOffset added to y.
        if(k == 65)
            j += MathTables.baselineOffset;
        // A negative outline colour skips the four one-pixel offset copies drawn behind the text.
        if(i1 >= 0)
        {
            graphics.setColor(i1);
            graphics.drawString(s, i - 1, j, k);
            graphics.drawString(s, i + 1, j, k);
            graphics.drawString(s, i, j - 1, k);
            graphics.drawString(s, i, j + 1, k);
        }
        graphics.setColor(l);
        graphics.drawString(s, i, j, k);
        graphics.setColor(j1);
    }

    /**
     * Draws s in the box ai[1] to ai[4] (x, y, width, height), breaking at '&' or before a line
     * would exceed ai[3], and returns the height used.
     */
    public static int drawWrappedText(Graphics graphics, String s, int i, int ai[], int j, int k, int l, Font font)
    {
        String s1 = null;
		int i1 = 0;
        int j1 = ai[1];
        int k1 = ai[2];
        int l1 = ai[3];
		int i2 = 0;
		int j2 = 0;
        int k2 = 0;
		Font font1 = graphics.getFont();
        graphics.setFont(font);
        for(int l2 = 0; l2 < s.length(); l2++)
        {
            i1 += graphics.getFont().charWidth(s.charAt(l2));
            if(s.charAt(l2) == '&')
            {
                s1 = s.substring(j2, (l2 - 1) + 1);
                j2 = l2 + 1;
                i1 = 0;
            } else
            if(i1 > l1)
            {
                // Steps back so the overflowing character starts the next line, since the loop
                // increment revisits it.
                l2--;
                s1 = s.substring(j2, l2 + 1);
                i1 = 0;
                j2 = l2 + 1;
            } else
            if(l2 == s.length() - 1)
            {
                s1 = s.substring(j2, l2 + 1);
                i1 = 0;
            }
            if(s1 != null)
            {
                graphics.setClip(ai[1], ai[2], ai[3], ai[4]);
                // Anchor 17 (TOP | HCENTER) centres on the box and falls through to draw; anchors
                // other than 17 and 20 draw nothing but still advance the line.
                switch(j)
                {
                case 17: // '\021'
                    j1 = ai[1] + ai[3] / 2;

                case 20: // '\024'
                    drawOutlinedText(graphics, s1, j1, k1 + i, j, k, l);
                    break;
                }
                // Lines are font height plus 2 pixels apart, and i offsets them vertically from
                // the box top.
                i2 = k1 += graphics.getFont().getHeight() + 2;
                s1 = null;
                graphics.setClip(0, 0, 176, 220);
            }
        }

        graphics.setFont(font1);
        return i2 - ai[2];
	}
	
	/**
	 * (k, l) and (i1, j1) are opposite corners in either order, and the bounds are inclusive.
	 */
	public static final boolean pointInRect(int i, int j, int k, int l, int i1, int j1)
    {
        if(k > i1)
        {
            if(i > k || i < i1)
                return false;
        } else
        if(i < k || i > i1)
            return false;
        if(l > j1)
        {
            if(j > l || j < j1)
                return false;
        } else
        if(j < l || j > j1)
            return false;
        return true;
    }
}
