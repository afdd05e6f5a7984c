// the actions of the hero's sprite (src/data/sprites.txt, sprite 1) for each of its states
public final class ActionIds
{
	/**
	 * Indexed by hero state; only the rows set below exist and the others stay null, so a state
	 * without a row must never look up its action.
	 */
	public static final int ACTIONS[][] = new int[50][];

	// by weapon kind (stats[30]): two ground attacks, the crouching one, the one in the air; the
	// action before a ground or crouching attack is the pose it returns to
	public static final int SKILL_ACTIONS[][] = {
		{1, 1, 3, 4}, {1, 1, 3, 4}, {1, 1, 3, 4},
		{6, 6, 8, 9}, {6, 6, 8, 9}, {6, 6, 8, 9}, {6, 6, 8, 9}, {6, 6, 8, 9}, {6, 6, 8, 9}, {6, 6, 8, 9}
	};

	// how far in front of the actor each kind of projectile starts
	public static final int actionOffsets[] = {16, 16, 16, 16, 16, 16, 16, 16};

	static
	{
		// Each entry is an action number of the hero's sprite, and a row holds the variants of its
		// state.
		ACTIONS[0] = new int[] {0, 10};						// idle, fidget
		ACTIONS[1] = new int[] {11};						// walk
		ACTIONS[2] = new int[] {12};						// run
		ACTIONS[3] = new int[] {13};						// stop running
		ACTIONS[4] = new int[] {2, 2, 14, 14, 15};			// crouch, from a run, (turn), hurt
		ACTIONS[5] = new int[] {23, 16, 17, 18, 19, 23, 20, 21, 23, 23, 23, 22, 23};	// jumps: up and falling
		ACTIONS[6] = new int[] {24};						// fall
		ACTIONS[7] = new int[] {25, 26, 27};				// land, land from a run, attack
		ACTIONS[10] = new int[] {28};						// hurt
		ACTIONS[11] = new int[] {29, 30};					// dying, dead
		ACTIONS[14] = new int[] {31};
		ACTIONS[19] = new int[] {32, 33, 34, 35, 36};
		ACTIONS[26] = new int[] {37, 38, 39, 40};
		ACTIONS[48] = new int[] {41};
		ACTIONS[49] = new int[] {42, 43, 44, 45, 46, 47, 48, 49};	// in the water
	}
}
