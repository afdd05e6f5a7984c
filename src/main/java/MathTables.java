import javax.microedition.lcdui.Font;

// trigonometry tables in 4.12 fixed point, 256 angle steps a turn, and the menu font
public final class MathTables
{
	// tanTable[i] = tan(i/256 turn) for the first octant, i = 0..32
	public static final short tanTable[] = {
		0, 101, 201, 302, 403, 505, 608, 711, 815, 920, 1026, 1134, 1243, 1353, 1466, 1580,
		1697, 1816, 1937, 2062, 2189, 2320, 2455, 2594, 2737, 2885, 3038, 3197, 3362, 3533,
		3712, 3900, 4096
	};

	// cosTable[i] = cos(i/256 turn) for the first quadrant, i = 0..64
	public static final short cosTable[] = {
		4096, 4095, 4091, 4085, 4076, 4065, 4052, 4036, 4017, 3996, 3973, 3948, 3920, 3889,
		3857, 3822, 3784, 3745, 3703, 3659, 3612, 3564, 3513, 3461, 3406, 3349, 3290, 3229,
		3166, 3102, 3035, 2967, 2896, 2824, 2751, 2675, 2598, 2520, 2440, 2359, 2276, 2191,
		2106, 2019, 1931, 1842, 1751, 1660, 1567, 1474, 1380, 1285, 1189, 1092, 995, 897,
		799, 700, 601, 501, 401, 301, 201, 101, 0
	};

	// sinTable[i] = cosTable[64 - i]
	public static final short sinTable[] = new short[65];

	/**
	 * Face, style and size are MIDP's FACE_SYSTEM, STYLE_PLAIN and SIZE_SMALL.
	 */
	public static final Font font = Font.getFont(0, 0, 8);

	// the width of one CJK glyph
	public static final int charWidth = font.charWidth('\u4e2d');

	// added to y for anchor 65 (BASELINE|HCENTER)
	public static final int baselineOffset = font.getBaselinePosition();

	static
	{
		// Static initialisers run in source order, so cosTable is set by now. i reaches 64 to fill
		// all 65 entries, e.g. sinTable[0] = cosTable[64] = 0 and sinTable[64] = cosTable[0] =
		// 4096.
		for(int i = 0; i <= 64; i++)
			sinTable[i] = cosTable[64 - i];
	}
}
