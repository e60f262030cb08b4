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
		// One column, one row, one enemy of type 0.
		for (int i = 0; i < 47; i++) {
			stage1[i] = new int[] {1, 1, 1, 0};
			stage2[i] = new int[] {1, 1, 1, 0};
			stage3[i] = new int[] {1, 1, 1, 0};
			stage4[i] = new int[] {1, 1, 1, 0};
			stage5[i] = new int[] {1, 1, 1, 0};
		}
	}
}
