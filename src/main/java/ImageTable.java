public class ImageTable {
	// Image tables. imageIds maps a table index to an image id (0 to 1171); GameState2 (object
	// spawning, effects, enemy and boss drawing, the unit queue) and EntityUpdater (attack frames)
	// read it. frames holds the (dx, dy) offsets of logo groups 13 to 23 by phase for
	// GameState2.drawStage, next to ShortPairTable.pairTable for groups 0 to 12.
	public static final int[] imageIds = new int[223];
	public static final short[][][] frames = new short[11][115][2];

	static {
		for (int i = 0; i < 223; i++) {
			imageIds[i] = i;
		}
	}
}
