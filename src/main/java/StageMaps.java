public class StageMaps {
	// Stage layouts, one table per level, one row per room (0 to 46). GameState2.getStageTile
	// reads them for the wave loader: columns, rows, then per cell an enemy count and that many
	// enemy types.
	public static final int[][] stage1 = new int[47][];
	public static final int[][] stage2 = new int[47][];
	public static final int[][] stage3 = new int[47][];
	public static final int[][] stage4 = new int[47][];
	public static final int[][] stage5 = new int[47][];

	static {
		// Room 0, each level's arrival room, holds no enemy: update2 runs the room's opening script
		// (10000) only while actionCounter is not negative, and loadWave leaves it at minus the
		// enemy count. The other rooms: one column of three rows, so all three lanes are open; one
		// enemy of type 0 in the first cell, the other two cells empty.
		for (int i = 0; i < 47; i++) {
			int[] room = i == 0 ? new int[] {1, 1, 0} : new int[] {1, 3, 1, 0, 0, 0};
			stage1[i] = room;
			stage2[i] = room;
			stage3[i] = room;
			stage4[i] = room;
			stage5[i] = room;
		}
		// The last rooms of levels 0 to 2 (their opening is script 165000) hold the level's boss
		// in the first cell: types spawnEnemy sets up at the right edge, near where script 170000
		// puts the beaten boss (x from the right edge 45, 45 and 56); beaten, they run 170000.
		stage1[34] = new int[] {1, 3, 1, 33, 0, 0};
		stage2[40] = new int[] {1, 3, 1, 34, 0, 0};
		stage3[46] = new int[] {1, 3, 1, 35, 0, 0};
		// Level 3's boss (type 36) ends with the same script. Level 4's last room holds type 39,
		// whose attack 6 the closing of the room's dialogue starts; room 31 stays empty for script
		// 890000, which brings its own actors, and room 32 holds the type 40 that 980000 expects.
		stage4[18] = new int[] {1, 3, 1, 36, 0, 0};
		stage5[30] = new int[] {1, 3, 1, 39, 0, 0};
		stage5[31] = new int[] {1, 1, 0};
		stage5[32] = new int[] {1, 3, 1, 40, 0, 0};
	}
}
