//Level data
public final class StageData{
	public static final String names[] = {
		"内蒙历险","雪山惊魂","摸金校尉","古墓凶煞","精绝古城"
	};
	
	public StageData(){
	}

	public static String getName(int i){
		return names[i];
	}

	// the low 12 bits hold the id, the high bits are flags
	public static final int ids[][] = {
		{
			0x40000001,	
			0x10000002,	
			0x00000003,	
			0x00000004,	
			0x10000005,	
			0x00000006,	
			0x10000007,	
			0x08000008		
		},
		{
			0x40000009,	
			0x0000000a,	
			0x0000000b,	
			0x1000000c,	
			0x0000000d,	
			0x0000000e,	
			0x1000000f,	
			0x00000010,	
			0x00000011,	
			0x00000012,	
			0x00000013,	
			0x00000014,	
			0x08000015,	
			0x20000016
		}, 
		{	
			0x40000017
		}, 
		{
			0x40000018,	
			0x00000019,	
			0x0000001a,	
			0x1000001b,	
			0x0000001c,	
			0x0000001d,	
			0x0000001e,	
			0x0000001f,	
			0x10000020,	
			0x00000021,	
			0x00000022,	
			0x00000023,	
			0x00000024,	
			0x00000025,	
			0x08000026
		}
	};

	/**
	 * Two values per stage, four stages in eight slots: maxSizes[2k] is the largest
	 * entries[k][l][0] + [2] and maxSizes[2k + 1] the largest [1] + [3]; stage 0 gives 31 and 2.
	 */
	public static int maxSizes[];

	public static void computeMaxSizes(){
		maxSizes = new int[8];

		int i = 0;
		int j = 0;
		for(int k = 0; k<entries.length; k++)
		{
			for(int l = 0; l<entries[k].length; l++)
			{
				i =  Math.max(i, entries[k][l][0]+entries[k][l][2]);
				j =  Math.max(j, entries[k][l][1]+entries[k][l][3]); 
			}
			maxSizes[k << 1] = i;
			maxSizes[(k << 1) + 1] = j;
			// Reset so each stage's maxima start again from zero.
			i = j = 0;
		}
	}

	public static int getFlaggedId(int k){
		for(int i = 0; i<ids[k].length; i++)
		{
			// Returns the low 12 bits of the first entry flagged with 0x40000000, or -1 if none;
			// stage 1 gives 9.
			if((ids[k][i] & 0x40000000) != 0)
				return ids[k][i] & 0xfff;
		}
		return -1;
	}

	/**
	* one flag for each entry of ids
	*/
	public static boolean visitedRooms[][];

	/**
	 * Each stage has as many rows as ids has entries for it, in the same order; computeMaxSizes
	 * reads only the first four values of a row, which may hold four, six or eight.
	 */
	public static final int entries[][][] = {
		{
			{2, 1, 0, 1,	 0, 0},
			{2, 1, 2, 1,	 0, 0},
			{3, 1, 4, 1,	 0, 0},
			{6, 1, 7, 1,	 0, 0},
			{4, 2, 13, 0,	 0, 0},
			{5, 1, 17, 0,	 0, 0},
			{6, 2, 22, 0,	 0, 0},
			{3, 1, 28, 0}
		},
		{
			{4, 1, 0, 8,	 0, 0},
			{5, 1, 4, 8,	 0, 0},
			{6, 2, 9, 8,	 1, 5},
			{2, 2, 14, 10,	 0, 0,0,1},
			{6, 1, 16, 11,	 0, 0},
			{6, 1, 22, 11,	 0, 0},
			{3, 2, 28, 10,	 0, 1},
			{3, 1, 28, 9,	 1, 2},
			{5, 1, 23, 9,	 0, 0},
			{3, 2, 20, 9,	 0, 0,0,1},
			{4, 1, 16, 10,	 0, 0},
			{5, 1, 23, 10,	 0, 0},
			{1, 12, 31, 0},
			{0, 0, 0, 0}
		},	
		{
			{4, 1, 0, 0,	 0, 0}
		},
		{
					{3, 1, 2, 4},
					{2, 3, 0, 2, 	 0,0,0, 2},
					{4, 1, 2, 2,	 0, 0},
					{3, 2, 6, 1,	 0, 0},
					{1, 2, 9, 0,	 0, 0},
					{5, 1, 10, 0,	 0, 0},
					{3, 2, 15, 0,	 0, 1},
					{2, 1, 18, 1,	 0, 0},
					{2, 1, 20, 1,	 0, 0,1,1},
					{1, 1, 22, 1},
					{1, 2, 21, 2},
					{2, 2, 19, 3,	 0, 0,0,1},
					{4, 2, 21, 4,	 1, 0},
					{3, 1, 19, 6},
					{2, 1, 17, 6,	 0, 0}
			}
	};

	
	public static void initFlags() {
		// Must run before visitedRooms is read; every flag starts false.
		visitedRooms = new boolean[4][];
		for(int k = 0; k<ids.length; k++)
			visitedRooms[k] = new boolean[ids[k].length];;
	}
}
