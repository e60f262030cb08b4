public class AnimTable {
	// Static stage and board tables. GameState2 (spawnEnemy, spawnObject, trySpawn, initStage,
	// beginStep, markNeighbors, drawBoard, isReachable, explorePath, the board keys, the enemy
	// drawing) and EntityUpdater (hit extents, the boss attack sequences) read them.

	// Ten ints per type, types 0 to 40: [0] HP, [1] front reach, [2] back reach, [3] index into
	// ImageTable.imageIds (frames base to base + 12), [4] drop count, [5] and [6] hit extents,
	// [7] coin chance out of 10000, [8] and [9] odds of the two bigger coin tiers out of 10000.
	public static final int[] typeTable = new int[41 * 10];

	// Per level (5) and room (47): the room type. 5, 11, 15, 18 and 23 are auto-run rooms, 7, 28
	// and 29 give no experience; the board picks the room image from (type - 3) % 5.
	public static final int[][] roomTypes = new int[5][47];

	// Per level and room: the neighbour mask, 1 left, 2 up, 4 right, 8 down. A bit only points
	// at a board cell that holds a room.
	public static final int[][] baseParams = new int[5][47];

	// Per level: the room on each cell of the 11 by 7 board, -1 for an empty cell.
	public static final int[][] cellRooms = new int[5][77];

	// Per level and room: the scene code that EntityUpdater.drawScene paints behind the stage.
	public static final int[][] animations = new int[5][47];

	// Boss part lists: the part count, then per part the image offset from
	// ImageTable.imageIds[177], dx, dy, flip and alpha step.
	public static final int[] bossFrames = {1, 0, 0, 0, 0, 0};
	public static final int[] baseFrames = {1, 0, 0, 0, 0, 0};
	public static final int[] warpStep1 = {1, 0, 0, 0, 0, 0};
	public static final int[] warpStep2 = {1, 0, 0, 0, 0, 0};
	public static final int[] warpStep3 = {1, 0, 0, 0, 0, 0};
	public static final int[] warpStep4 = {1, 0, 0, 0, 0, 0};
	public static final int[] warpStep5 = {1, 0, 0, 0, 0, 0};
	public static final int[] warpStep6 = {1, 0, 0, 0, 0, 0};
	public static final int[] warpStep7 = {1, 0, 0, 0, 0, 0};
	public static final int[] warpStep8 = {1, 0, 0, 0, 0, 0};
	public static final int[] warpStep9 = {1, 0, 0, 0, 0, 0};
	public static final int[] warpStep10 = {1, 0, 0, 0, 0, 0};
	public static final int[] warpStep11 = {1, 0, 0, 0, 0, 0};
	public static final int[] warpStep12 = {1, 0, 0, 0, 0, 0};
	public static final int[] warpStep13 = {1, 0, 0, 0, 0, 0};
	public static final int[] fadeStep1 = {1, 0, 0, 0, 0, 0};
	public static final int[] fadeStep2 = {1, 0, 0, 0, 0, 0};
	public static final int[] fadeStep3 = {1, 0, 0, 0, 0, 0};
	public static final int[] fadeStep4 = {1, 0, 0, 0, 0, 0};
	public static final int[] fadeStep5 = {1, 0, 0, 0, 0, 0};
	public static final int[] fadeStep6 = {1, 0, 0, 0, 0, 0};
	public static final int[] fadeStep7 = {1, 0, 0, 0, 0, 0};
	public static final int[] fadeStep8 = {1, 0, 0, 0, 0, 0};
	public static final int[] fadeStep9 = {1, 0, 0, 0, 0, 0};
	public static final int[] fadeStep10 = {1, 0, 0, 0, 0, 0};
	public static final int[] fadeStep11 = {1, 0, 0, 0, 0, 0};
	public static final int[] fadeStep12 = {1, 0, 0, 0, 0, 0};
	public static final int[] idleFrames = {1, 0, 0, 0, 0, 0};
	public static final int[] hitFrames = {1, 0, 0, 0, 0, 0};
	public static final int[] attackFrames = {1, 0, 0, 0, 0, 0};
	public static final int[] walkFrames = {1, 0, 0, 0, 0, 0};
	public static final int[] deathFrames = {1, 0, 0, 0, 0, 0};
	public static final int[] jumpFrames = {1, 0, 0, 0, 0, 0};
	public static final int[] fallFrames = {1, 0, 0, 0, 0, 0};
	public static final int[] crouchFrames = {1, 0, 0, 0, 0, 0};
	public static final int[] spinFrames = {1, 0, 0, 0, 0, 0};
	public static final int[] dashFrames = {1, 0, 0, 0, 0, 0};
	public static final int[] blockFrames = {1, 0, 0, 0, 0, 0};
	public static final int[] shootFrames = {1, 0, 0, 0, 0, 0};
	public static final int[] stunFrames = {1, 0, 0, 0, 0, 0};
	public static final int[] castFrames = {1, 0, 0, 0, 0, 0};
	public static final int[] dieFrames = {1, 0, 0, 0, 0, 0};
	public static final int[] summonFrames = {1, 0, 0, 0, 0, 0};
	public static final int[] parryFrames = {1, 0, 0, 0, 0, 0};

	static {
		// Every type gets the same small record.
		for (int t = 0; t < 41; t++) {
			typeTable[t * 10] = 100;
			typeTable[t * 10 + 1] = 20;
			typeTable[t * 10 + 2] = 20;
			typeTable[t * 10 + 3] = 0;
			typeTable[t * 10 + 4] = 1;
			typeTable[t * 10 + 5] = 20;
			typeTable[t * 10 + 6] = 20;
			typeTable[t * 10 + 7] = 1000;
			typeTable[t * 10 + 8] = 500;
			typeTable[t * 10 + 9] = 1500;
		}
		// Each level is a row of three rooms in the middle board row: the start room 0 on cell
		// 37, room 1 on cell 38 and the level's last room on cell 39, and two rooms above.
		int[] lastRoom = {34, 40, 46, 18, 30};
		int[] scene = {3, 8, 12, 16, 20};
		for (int l = 0; l < 5; l++) {
			for (int i = 0; i < 77; i++) {
				cellRooms[l][i] = -1;
			}
			for (int r = 0; r < 47; r++) {
				roomTypes[l][r] = 3;
				animations[l][r] = scene[l];
			}
			cellRooms[l][37] = 0;
			cellRooms[l][38] = 1;
			cellRooms[l][39] = lastRoom[l];
			baseParams[l][0] = 4;
			baseParams[l][1] = 5;
			baseParams[l][lastRoom[l]] = 1;
			// Rooms 2 and 3 sit above rooms 1 and 0 (cells 27 and 26): room 2 opens down to room
			// 1 and left to room 3, and a wall stands between room 3 and the start room.
			cellRooms[l][27] = 2;
			cellRooms[l][26] = 3;
			baseParams[l][1] |= 2;
			baseParams[l][2] = 8 | 1;
			baseParams[l][3] = 4;
		}
	}
}
