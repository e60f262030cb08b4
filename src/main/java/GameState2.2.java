/*
 * Builds the game's main canvas and all of its starting state. The constructor fills fixed
 * image-id ranges, animation cycles, price and capacity tables, and per-object arrays. It then
 * creates the splash, save, music and entity-update helpers, handing each this canvas, and calls
 * initGame. Image ids index the 1172-slot image cache arrays, so every id stored here must stay
 * below 1172. The order of the final steps matters: the off-screen buffer is sized from fields
 * that initGame must have set, and the worker thread starts last, so run() begins only after
 * construction is complete.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Serves both as the Canvas shown on screen and as the Runnable of its own worker thread. Almost
 * all state sits in package-visible fields, so classes in the same package can read and change it
 * directly.
 */
public class GameState2 extends Canvas implements Runnable {
	Boltman midlet;
	Font font;
	/**
	 * Off-screen image created once in the constructor at displayWidth2 by screenHeight.
	 * bufferGraphics is taken from it at the same time and kept for reuse.
	 */
	Image backBuffer;
	Graphics bufferGraphics;

	/**
	 * Each helper below is constructed with this canvas as its argument. That happens while the
	 * constructor is still running, before backBuffer and thread exist.
	 */
	SplashScreen host;
	Thread thread;
	Random random;
	SaveManager game;
	MusicPlayer soundPlayer;
	EntityUpdater renderer;
	/**
	 * Single image ids 24 to 30, sitting just below the first id table.
	 */
	public final int spriteGroupA;
	public final int levelCount2;
	public final int cellCount;
	public final int spriteGroupB;
	public final int spriteGroupC;
	public final int spriteGroupD;
	public final int spriteGroupE;
	/**
	 * Each id table from here on is a run of consecutive ids. The caching arrays are sized to 1172
	 * because iconRange ends with 1171, the highest id in the class.
	 */
	public final int[] iconRange;
	public final int[] spriteRange;
	public final int[] frameRange;
	public final int[] iconIds2;
	public final int[] frameRangeB;
	public final int[] cellImages;
	public final int[] labelIds;
	public final int[] colorRange;
	public final int[] buttonIds;
	public final int lastId;
	public final int[] iconIds4;
	public final int[] iconIds3;
	public final int[] imageSetA;
	public final int[] imageSetB;
	public final int[] imageSetC;
	public final int[] imageSetD;
	public final int[] iconIds;
	public final int[] dirtyFlags;
	public final int[] altIconIds;
	public final int[] badgeImages;
	public final int[] bulletIds;
	public final int[] digitsWide;
	public final int maxSlots;
	public final int slotLimit;
	public final int[] unloadIds;
	public final int[] markerIds;
	public final int[] releaseIds;
	/**
	 * Unlike most tables, these are not final, so they can be replaced after construction.
	 */
	public int[] frameTable;
	public int[] frameIndices;
	public int[] bounceTable;
	public final int[] animXTable;
	public final int[] animYTable;
	public int[] iconIndices;
	public final int[] costTable2;
	public final int[] damageTable2;
	public final int[] damageTable;
	public final int[] healTable;
	public int[] queueUnits;
	public int[] queueUnitTypes;
	public int[] queueTimers;
	public int[] frameOffsets;
	public int[] frameFlips;
	public int[] completionPercents;
	public int[] weaponCapacity;
	public int[] armorCapacity;
	public int[] accessoryCapacity;
	public int[] consumableCapacity;
	public int[] materialCapacity;
	/**
	 * Both are fixed at 0.
	 */
	public final int minTile;
	public final int spriteLimit;
	int[] rowCounts;
	int[] cellMinX;
	int pathStart;
	int centerX;
	int centerY;
	int halfWidth;
	int halfHeight;
	boolean initialized;
	boolean soundOn2;
	int attackChance;
	int attackRight;
	int cursorDy;
	int moveLeftFlag;
	int attackRange;
	int pendingMode;
	int mode;
	int[] settingValues;
	/**
	 * For the first 31 entries, entry i equals 1 << i, so a flag number can be turned into its
	 * single-bit mask by lookup.
	 */
	final int[] bitValues;
	/**
	 * Each entry is 7 shifted left by 3 times its index, e.g. entry 1 is 7 << 3 = 56 and entry 2
	 * is 7 << 6 = 448. Ten groups cover bits 0 to 29. A group's value is read as (v &
	 * groupMasks[g]) >> (3 * g).
	 */
	final int[] groupMasks;
	int exitState;
	int endTimer;
	int doCount;
	int dialogMode;
	int cellCount2;
	int saveKey;
	int soundOn;
	int difficulty4;
	int speedLevel;
	int pendingCount;
	int[] counts2;
	int[] flags;
	int needRedraw;
	int animStep;
	int animFrame;
	int[] collected;
	int bits;
	/**
	 * Named single-bit masks, each equal to the power of two in its name, from 1 to 256.
	 */
	public final int flagBit1;
	public final int flagBit2;
	public final int flagBit4;
	public final int flagBit8;
	public final int flagBit16;
	public final int flagBit32;
	public final int flagBit64;
	public final int flagBit128;
	public final int flagBit256;
	int completed;
	int actionLevel;
	int spawnTimer;
	int difficulty;
	int keyRepeat;
	int currentPage;
	int currentStep;
	int dialogChoice;
	int comboCount;
	int actionKind;
	int pendingSlot;
	int keyCode;
	int blinkPhase;
	int endingTimer;
	/**
	 * Five rows of two ints each, all starting at zero.
	 */
	int[][] animationTable;
	int dispFlag;
	int cellIndex;
	int sceneState;
	int cameraY;
	int boxY;
	boolean dialogOpen;
	int menuState;
	int abortCode;
	int[] cellVisible;
	int level;
	int cellCode;
	int tick;
	int hitCount;
	int actionCounter;
	int eventCursorA;
	int eventCursor;
	int crateCount;
	int gemCount;
	int boxCount;
	int stepCount;
	int baseIndex;
	int stageCode;
	int bonusFlag;
	int counter;
	int killCount;
	int missCount;
	int countA;
	int countB;
	int flag;
	int bufferLength;
	int state;
	int nextState2;
	int subState;
	int[] costsA;
	int[] colorsB;
	int[] counts;
	int maxHp;
	int armorLevel;
	int health;
	int timerB;
	int animBar;
	int bonusTick;
	int displayBar2;
	int coins2;
	int coins;
	int savedGold;
	int attempts;
	int experience;
	int cursorX;
	int blinkTimer;
	int blinkId;
	int pulseFrame;
	int attackCount;
	int cooldown;
	int dropFlag;
	int activeUnit;
	int actionFlags;
	int difficulty2;
	int pendingCost;
	int pending;
	int altFlag;
	int facing2;
	int playerX;
	int playerLane;
	int flip;
	int bobOffset;
	int animId;
	int tickCount;
	/**
	 * Fixed at 3. slotCount2, further down, is fixed at 5.
	 */
	public final int maxBars;
	int autoEquipFlag;
	int[] categoryTouched;
	public final int slotCount2;
	/**
	 * A fixed five-step sequence that sits beside codeProgress, which starts at 0.
	 */
	final int[] secretCode;
	int[] bestScores;
	int codeProgress;
	int flashTimer2;
	int themeId;
	public final int colorBgValue;
	int animFrame2;
	int animStart;
	int candidateCount;
	int[] candidates;
	int chaseTarget;
	int curX;
	int curY;
	int prevX;
	int enemyCount;
	int prevX2;
	int lastAction;
	int flagDone;
	int clampEnabled;
	int alive;
	int actionFlag;
	int bannerHeight;
	int bannerOffset;
	int attackFlag;
	int ended;
	int stateTimer;
	boolean stateReady;
	int difficulty3;
	int tryCount;
	int[] slotIndices;
	int[] blockedLanes;
	int[] animIds;
	int[] hitPoints;
	int[] hitBoxes;
	int[] currentValues;
	int[] cellTypes;
	int[] cellValues;
	int[] attackTicks;
	int[] cellPositions;
	int[] cellActive;
	int[] cellBlocked;
	int[] objFlags;
	int[] objSpeed;
	int[] cellStacks;
	int[] cellRows;
	int[] cellCols;
	int[] spriteX2;
	int[] ys;
	int[] flags2;
	int[] cellOffsets;
	int[] durations;
	int[] leftExtent;
	int[] baseX;
	int[] anchorX;
	int[] objTouch;
	int[] enemySubState;
	int[] buffer;
	int[] cellLinks;
	final int[] spawnPattern;
	int[] cellsX;
	int[] enemyKinds;
	int[] imageIds;
	int[] objectLayer;
	int[] cellDir;
	int[] delays;
	int[] enemyCells;
	int[] cellX;
	int[] cellHeights;
	int[] blinkIds;
	int[] colorBuffer;
	int[] frames;
	final int[] anchors;
	final int[] glyphOffsets;
	int[] rankIndex;
	public final int modeNone;
	public final int modeStart;

	/**
	 * Everything in the game is built here, in a set order, and the constructor ends by starting
	 * the worker thread. Creating a second instance therefore starts a second thread.
	 */
	public GameState2(Boltman midlet) {
		spriteGroupA = 24;
		levelCount2 = 25;
		cellCount = 26;
		spriteGroupB = 27;
		spriteGroupC = 28;
		spriteGroupD = 29;
		spriteGroupE = 30;
		// Ids 31 to 49, followed by 1171.
		iconRange = new int[] { 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 1171 };
		// Consecutive ids 50 to 143, so entry i holds 50 + i. That gives 94 entries.
		spriteRange = new int[] { 50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61, 62, 63, 64, 65, 66, 67, 68, 69, 70,
				71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 91, 92, 93, 94, 95, 96,
				97, 98, 99, 100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113, 114, 115, 116, 117,
				118, 119, 120, 121, 122, 123, 124, 125, 126, 127, 128, 129, 130, 131, 132, 133, 134, 135, 136, 137,
				138, 139, 140, 141, 142, 143 };
		frameRange = new int[] { 144, 145, 146, 147, 148, 149, 150, 151, 152, 153, 154, 155, 156, 157, 158, 159, 160,
				161, 162, 163, 164, 165, 166, 167, 168, 169, 170, 171, 172, 173, 174, 175, 176, 177, 178, 179, 180, 181,
				182, 183, 184, 185, 186, 187, 188, 189, 190, 191, 192, 193, 194, 195, 196, 197, 198 };
		iconIds2 = new int[] { 199, 200, 201, 202, 203, 204, 205, 206, 207, 208, 209, 210, 211, 212, 213, 214, 215,
				216, 217, 218, 219, 220, 221, 222, 223, 224, 225, 226, 227, 228, 229, 230, 231, 232, 233 };
		frameRangeB = new int[] { 234, 235, 236, 237, 238, 239, 240, 241, 242, 243, 244, 245, 246, 247, 248, 249, 250,
				251, 252, 253, 254, 255, 256, 257, 258, 259, 260, 261, 262, 263, 264, 265, 266, 267, 268, 269, 270, 271,
				272, 273, 274, 275, 276, 277, 278, 279, 280, 281, 282, 283, 284, 285, 286, 287, 288, 289 };
		cellImages = new int[] { 290, 291, 292, 293, 294, 295, 296, 297, 298, 299, 300, 301, 302, 303, 304, 305, 306,
				307, 308, 309, 310, 311, 312, 313, 314, 315, 316 };
		labelIds = new int[] { 317, 318, 319, 320, 321, 322, 323, 324, 325, 326, 327, 328, 329, 330, 331, 332, 333,
				334, 335, 336, 337, 338, 339 };
		colorRange = new int[] { 564, 565, 566, 567, 568, 569, 570, 571, 572, 573, 574, 575, 576, 577, 578, 579, 580,
				581, 582, 583 };
		buttonIds = new int[] { 584, 585, 586, 587, 588, 589, 590, 591, 592, 593, 594 };
		lastId = 595;
		iconIds4 = new int[] { 596, 597, 598, 599, 600, 601, 602, 603, 604, 605, 606, 607, 608, 609, 610, 611, 612,
				613, 614, 615, 616 };
		iconIds3 = new int[] { 618, 619, 620, 621, 622, 623, 624, 625, 626, 627, 628, 629, 630, 631, 632, 633, 634,
				635, 636, 637, 638, 639, 640, 641, 642, 643, 644, 645, 646, 647, 648, 649, 650, 651, 652, 653, 654, 655,
				656, 657, 658, 659, 660, 661, 662, 663 };
		imageSetA = new int[] { 664, 665, 666, 667, 668, 669, 670, 671, 672, 673, 674, 675, 676, 677, 678, 679, 680,
				681, 682, 683, 684, 685, 686, 687 };
		imageSetB = new int[] { 688, 689, 690, 691, 692, 693, 694, 695, 696, 697, 698, 699, 700, 701, 702, 703 };
		imageSetC = new int[] { 704, 705, 706, 707, 708, 709, 710, 711 };
		imageSetD = new int[] { 712, 713, 714, 715, 716, 717, 718, 719, 720, 721, 722, 723, 724, 725, 726 };
		iconIds = new int[] { 727, 728, 729, 730, 731, 732, 733, 734, 735, 736 };
		dirtyFlags = new int[] { 737, 738, 739, 740, 741, 742, 743, 744, 745, 746, 747, 748, 749, 750, 751, 752, 753,
				754, 755, 756, 757, 758, 759 };
		altIconIds = new int[] { 760, 761, 762, 763, 764, 765, 766, 767, 768, 769, 770, 771, 772, 773, 774, 775, 776,
				777, 778, 779, 780, 781, 782, 783, 784, 785 };
		badgeImages = new int[] { 786, 787, 788, 789, 790, 791, 792, 793, 794, 795, 796, 797, 798, 799, 800, 801, 802,
				803, 804, 805, 806, 807, 808, 809, 810, 811, 812, 813, 814, 815, 816, 817, 818, 819, 820, 821, 822, 823,
				824, 825, 826, 827, 828 };
		bulletIds = new int[] { 829, 830, 831, 832, 833, 834, 835, 836, 837, 838, 839, 840, 841, 842, 843, 844, 845,
				846, 847, 848, 849, 850 };
		digitsWide = new int[] { 851, 852, 853, 854, 855, 856, 857, 858, 859, 860 };
		maxSlots = 861;
		slotLimit = 862;
		// These three tables sit near the top of the id range, from 1128 to 1160.
		unloadIds = new int[] { 1128, 1129, 1130 };
		markerIds = new int[] { 1135, 1136 };
		releaseIds = new int[] { 1137, 1138, 1139, 1140, 1141, 1142, 1143, 1144, 1145, 1146, 1147, 1148, 1149, 1150,
				1151, 1152, 1153, 1154, 1155, 1156, 1157, 1158, 1159, 1160 };
		// frameTable and animXTable are the same 8-step triangle wave, running 0 down to -4 and
		// back. frameIndices is that wave shifted two steps, and animYTable swings between -25 and
		// -29. Any index into these must stay in 0..7.
		frameTable = new int[] { 0, -1, -2, -3, -4, -3, -2, -1 };
		frameIndices = new int[] { -2, -1, 0, -1, -2, -3, -4, -3 };
		bounceTable = new int[] { 3, 4, 4, 3, 5, 3, 5, 4, 4, 5, 3, 4, 5, 3, 3 };
		animXTable = new int[] { 0, -1, -2, -3, -4, -3, -2, -1 };
		animYTable = new int[] { -27, -26, -25, -26, -27, -28, -29, -28 };
		iconIndices = new int[7];
		// Each of these tables has six entries with entry 0 set to zero, so valid levels run from
		// 1 to 5. For example, costTable2[3] is 120 and healTable[3] is 22.
		costTable2 = new int[] { 0, 90, 105, 120, 135, 150 };
		damageTable2 = new int[] { 0, 67, 72, 81, 90, 103 };
		damageTable = new int[] { 0, 25, 26, 27, 28, 29 };
		healTable = new int[] { 0, 12, 17, 22, 27, 32 };
		// Three parallel 30-entry queues, where one index describes one queued entry across all
		// three arrays.
		queueUnits = new int[30];
		queueUnitTypes = new int[30];
		queueTimers = new int[30];
		// A four-step cycle showing frames 0, 1, 2, 1. The frame is mirrored only on the fourth
		// step, where frameFlips is 1.
		frameOffsets = new int[] { 0, 1, 2, 1 };
		frameFlips = new int[] { 0, 0, 0, 1 };
		completionPercents = new int[5];
		// Each capacity table starts with two header-like entries (169 and 0 here). The remaining
		// entries are each either 6 or 1, and the five tables have different lengths.
		weaponCapacity = new int[] { 169, 0, 6, 6, 6, 6, 1, 6, 6, 6, 6, 6, 6, 1, 6, 1, 6, 6, 6, 6, 1, 6, 6, 1, 6, 6, 6,
				6, 6, 1, 6, 6, 6, 6, 1, 6 };
		armorCapacity = new int[] { 205, 0, 6, 6, 6, 1, 6, 6, 1, 6, 6, 6, 6, 6, 6, 6, 6, 1, 6, 6, 6, 6, 6, 1, 6, 6, 6,
				6, 1, 6, 6, 6, 6, 1, 1, 6, 6, 6, 6, 6, 6, 6 };
		accessoryCapacity = new int[] { 241, 0, 6, 6, 6, 1, 6, 6, 6, 6, 6, 6, 1, 6, 6, 6, 6, 6, 6, 1, 6, 6, 6, 6, 1,
				6, 6, 6, 6, 6, 6, 6, 6, 6, 1, 6, 6, 6, 6, 6, 1, 6, 1, 6, 6, 6, 6, 6 };
		consumableCapacity = new int[] { 88, 0, 6, 1, 6, 6, 6, 6, 6, 6, 6, 1, 1, 6, 6, 6, 6, 6, 1, 6 };
		materialCapacity = new int[] { 100, 0, 6, 6, 6, 1, 6, 1, 6, 1, 1, 6, 1, 6, 6, 6, 1, 1, 1, 6, 1, 6, 6, 6, 1, 1,
				1, 1, 1, 1, 1, 6 };
		minTile = 0;
		spriteLimit = 0;
		rowCounts = new int[23];
		cellMinX = new int[23];
		pathStart = 0;
		centerX = 0;
		centerY = 0;
		halfWidth = 0;
		halfHeight = 0;
		initialized = false;
		soundOn2 = false;
		attackChance = 0;
		attackRight = 0;
		cursorDy = 0; 
		moveLeftFlag = 0;
		attackRange = 0;
		pendingMode = 0;
		mode = 0;
		settingValues = new int[88];
		// Entries 0 to 30 are the powers of two from 1 to 1073741824.
		bitValues = new int[] { 1, 2, 4, 8, 16, 32, 64, 128, 256, 512, 1024, 2048, 4096, 8192, 16384, 32768, 65536,
				131072, 262144, 524288, 1048576, 2097152, 4194304, 8388608, 16777216, 33554432, 67108864, 134217728,
				268435456, 536870912, 1073741824, 214748364 };
		// 3-bit masks, one per group
		groupMasks = new int[] { 7, 56, 448, 3584, 28672, 229376, 1835008, 14680064, 117440512, 939524096 };
		exitState = 0;
		endTimer = 0;
		doCount = 0;
		dialogMode = 0;
		cellCount2 = 0;
		saveKey = 0;
		// Set to 1 here but overwritten with 0 later in the constructor, so sound always starts
		// off.
		soundOn = 1;
		difficulty4 = 0;
		speedLevel = 1;
		pendingCount = 0;
		counts2 = new int[5];
		flags = new int[6];
		needRedraw = 0;
		animStep = 0;
		animFrame = 0;
		collected = new int[3];
		bits = 0;
		flagBit1 = 1;
		flagBit2 = 2;
		flagBit4 = 4;
		flagBit8 = 8;
		flagBit16 = 16;
		flagBit32 = 32;
		flagBit64 = 64;
		flagBit128 = 128;
		flagBit256 = 256;
		completed = 0;
		actionLevel = 0;
		spawnTimer = 0;
		difficulty = 0;
		keyRepeat = 0;
		currentPage = 0;
		currentStep = 0;
		dialogChoice = 0;
		comboCount = 0;
		actionKind = 0;
		pendingSlot = 0;
		keyCode = 0;
		blinkPhase = 0;
		endingTimer = 0;
		animationTable = new int[5][2];
		dispFlag = 0; 
		cellIndex = 0;
		sceneState = 0;
		cameraY = 0;
		boxY = 0;
		dialogOpen = false;
		menuState = 0; 
		abortCode = 0;
		// Holds 77 entries, unlike the 20- and 25-slot object arrays.
		cellVisible = new int[77];
		level = 0; 
		cellCode = 0;
		tick = 0;
		hitCount = 0;
		actionCounter = 0;
		eventCursorA = 0;
		eventCursor = 0;
		crateCount = 0;
		gemCount = 0;
		boxCount = 0;
		stepCount = 0;
		baseIndex = 0;
		stageCode = 0;
		bonusFlag = 0;
		counter = 0;
		killCount = 0;
		missCount = 0;
		countA = 0;
		countB = 0;
		flag = 0;
		bufferLength = 0;
		state = 0;
		nextState2 = 0;
		subState = 0;
		costsA = new int[4];
		colorsB = new int[4];
		counts = new int[4];
		maxHp = 0; 
		armorLevel = 0;
		health = 0;
		timerB = 0;
		animBar = 0;
		bonusTick = 0;
		displayBar2 = 0;
		coins2 = 0;
		coins = 0;
		savedGold = 0;
		attempts = 0;
		experience = 0;
		cursorX = 0;
		blinkTimer = 0;
		blinkId = 0;
		pulseFrame = 0;
		attackCount = 0;
		cooldown = 0;
		dropFlag = 0;
		activeUnit = 0;
		actionFlags = 0;
		difficulty2 = 0;
		pendingCost = 0;
		pending = 0;
		altFlag = 0;
		facing2 = 0;
		playerX = 0;
		playerLane = 0;
		flip = 0;
		bobOffset = 0;
		animId = 0;
		tickCount = 0;
		maxBars = 3;
		autoEquipFlag = 0;
		categoryTouched = new int[5];
		slotCount2 = 5;
		secretCode = new int[] { 4, 6, 1, 3, 5 };
		bestScores = new int[10];
		codeProgress = 0;
		flashTimer2 = 0;
		themeId = 0;
		colorBgValue = 8357571;
		animFrame2 = 0;
		animStart = 0;
		candidateCount = 0;
		candidates = new int[20];
		chaseTarget = 0;
		curX = 0;
		curY = 0; 
		prevX = 0;
		enemyCount = 0;
		prevX2 = 0;
		lastAction = 0;
		flagDone = 0;
		clampEnabled = 0;
		alive = 0;
		actionFlag = 0;
		bannerHeight = 0;
		bannerOffset = 0;
		attackFlag = 0;
		ended = 0; 
		stateTimer = 0;
		stateReady = false;
		difficulty3 = 0;
		tryCount = 0;
		// Parallel per-object arrays of 20 slots each, where one index names one object in every
		// array. Anything that adds objects must keep the index below 20.
		slotIndices = new int[4];
		blockedLanes = new int[20];
		animIds = new int[20];
		hitPoints = new int[20];
		this.hitBoxes = new int[20];
		currentValues = new int[20];
		cellTypes = new int[20];
		cellValues = new int[20];
		attackTicks = new int[20];
		cellPositions = new int[20];
		cellActive = new int[20];
		cellBlocked = new int[20];
		objFlags = new int[20];
		objSpeed = new int[20];
		cellStacks = new int[20];
		cellRows = new int[20];
		cellCols = new int[20];
		spriteX2 = new int[20];
		ys = new int[20];
		flags2 = new int[20];
		cellOffsets = new int[20];
		durations = new int[20];
		leftExtent = new int[20];
		baseX = new int[20];
		anchorX = new int[20];
		objTouch = new int[20];
		enemySubState = new int[20];
		buffer = new int[20];
		cellLinks = new int[20];
		spawnPattern = new int[] { 4, 0, 1, 0 };
		// A second family of parallel arrays with 25 slots, indexed separately from the 20-slot
		// family.
		cellsX = new int[25];
		enemyKinds = new int[25];
		imageIds = new int[25];
		objectLayer = new int[25];
		cellDir = new int[25];
		delays = new int[25];
		enemyCells = new int[25];
		cellX = new int[25];
		cellHeights = new int[25];
		blinkIds = new int[25];
		colorBuffer = new int[25];
		frames = new int[25];
		// Stored in ascending order, from -100 to 200.
		anchors = new int[] { -100, -46, 24, 46, 50, 54, 81, 151, 200 };
		glyphOffsets = new int[] { 0, 21, 42, 63, 94 };
		rankIndex = new int[4];
		modeNone = 0;
		modeStart = 1;
		modeRun = 2;
		modeSelect = 3;
		// Ascending score steps of 0, 50, 100, 200 and 500.
		rankValues = new int[] { 0, 50, 100, 200, 500 };
		// Five rows of 47 zero-filled entries, allocated at once as a rectangular table.
		rankScores = new int[5][47];
		rankWeights = new int[] { 35, 41, 47, 12, 17 };
		rankA = 1;
		rankB = 2;
		rankC = 4;
		rankD = 8;
		rankE = 0;
		rankF = 0;
		rankG = 0;
		rankH = 0;
		rankCount = 4;
		// Fifteen two-value pairs. Rows 9 and 14 are {0, 0}.
		tileOffsets = (new int[][] { { -12, -73 }, { -46, -39 }, { 22, -39 }, { -12, -5 }, { -83, 17 }, { -3, -47 },
				{ -19, -31 }, { 10, -31 }, { -3, -18 }, { 0, 0 }, { -30, -89 }, { -82, -51 }, { 27, -6 }, { -12, 28 },
				{ 0, 0 } });
		limitTime = 60;
		bottomLimit = -92;
		// Both tables ascend and end in 999, so an ascending search for the first entry above a
		// value below 999 always stops inside the table.
		thresholds = new int[] { 0, 1, 3, 6, 10, 15, 999 };
		levelBounds = new int[] { 0, 1, 5, 15, 30, 50, 999 };
		barFill = new int[4];
		// Alternating pairs: each odd index holds the price for the number just before it. For
		// example, index 0 is 1 with price 200 at index 1, and index 8 is 5 with price 600 at
		// index 9.
		purchaseCosts = new int[] { 1, 200, 2, 300, 3, 400, 4, 500, 5, 600 };
		chargeCosts = new int[] { 200, 100, 100, 100, 100 };
		// itemCoinCosts and extraCosts are parallel 14-entry tables. Entries 3 to 5 carry coin
		// prices of 2000, 5000 and 15000, and entries 6 to 13 carry a cost of 10 in extraCosts
		// instead.
		itemCoinCosts = new int[] { 0, 0, 0, 2000, 5000, 15000, 0, 0, 0, 0, 0, 0, 0, 0 };
		extraCosts = new int[] { 0, 0, 0, 0, 0, 0, 10, 10, 10, 10, 10, 10, 10, 10 };
		priceTable = new int[] { 300, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		rowSize = 16;
		colSize = 15;
		noneValue = -1;
		// A run of constants from 0 to 24. displayWidth and maxRows take the values 3 and 7 within
		// that run.
		stateNone = 0;
		stateOne = 1;
		stateTwo = 2;
		displayWidth = 3;
		stateFour = 4;
		stateFive = 5;
		stateSix = 6;
		maxRows = 7;
		stateEight = 8;
		stateNine = 9;
		stateTen = 10;
		stateEleven = 11;
		stateTwelve = 12;
		stateThirteen = 13;
		stateFourteen = 14;
		stateFifteen = 15;
		stateSixteen = 16;
		stateSeventeen = 17;
		stateEighteen = 18;
		stateNineteen = 19;
		stateTwenty = 20;
		stateTwentyOne = 21;
		stateTwentyTwo = 22;
		stateTwentyThree = 23;
		stateTwentyFour = 24;
		phaseZero = 0;
		phaseOne = 1;
		phaseTwo = 2;
		phaseThree = 3;
		phaseFour = 4;
		phaseFive = 5;
		phaseSix = 6;
		phaseSeven = 7;
		phaseEight = 8;
		phaseNine = 9;
		bagSlots = new int[16];
		extraSlots = new int[6];
		extraIndex = 0;
		// Ten-entry tables that both start at 0 and rise faster at the higher indices. For
		// example, index 8 is 46 in A and 64 in B.
		upgradeCostsA = new int[] { 0, 2, 4, 6, 10, 14, 24, 34, 46, 60 };
		upgradeCostsB = new int[] { 0, 2, 4, 6, 12, 16, 26, 38, 64, 70 };
		// Falls from 1 down to a floor of -999, the mirror image of the ascending tables above.
		rankThresholds = new int[] { 1, -1, -11, -31, -72, -103, -134, -165, -999 };
		// {offset, length} of each resource chunk
		resourceRanges = (new int[][] { { 0, 0 }, { 0, 906 }, { 906, 1936 }, { 2842, 3059 }, { 5901, 1346 }, { 7247, 486 },
				{ 7733, 1841 }, { 9574, 1364 }, { 10938, 1725 }, { 12663, 1682 }, { 14345, 1558 }, { 15903, 4380 },
				{ 20283, 1997 }, { 22280, 2537 }, { 24817, 1907 }, { 26724, 1405 }, { 28129, 878 }, { 29007, 2782 },
				{ 31789, 416 }, { 32205, 1983 }, { 34188, 1773 }, { 35961, 1821 }, { 37782, 22435 } });
		// Position within resourceRanges, together with the offset and length taken from the
		// selected row. All three start at 0 before any load.
		resourceIndex = 0;
		resourceOffset = 0;
		resourceLength = 0;
		loadState = 0;
		loadTimer = 0;
		keyStates = new int[4];
		keyPressed = 0;
		keyHeld = 0;
		lastKey = 0;
		displayWidth2 = 0;
		screenHeight = 0;
		offsetX = 0;
		offsetY = 0;
		frameCount = 0;
		frameTime = 0;
		pauseFlag = 0;
		// Three parallel arrays indexed by image id, from 0 to 1171.
		imageCache = new Image[1172];
		caseIds = new int[1172];
		imageLoaded = new boolean[1172];
		loadedImages = 0;
		mark = 0;
		animTick = 0;
		// Only the outer array exists here. Each of the 20 rows stays null until it is given its
		// own array, so a row must be allocated before it is indexed.
		pathBuffers = new int[20][];
		pathLength = 0;
		pathIndex = 0;
		pathStep = 0;
		pathTimer = 0;
		pathDone = false;
		// A separate MusicPlayer from soundPlayer, which is created further down. The two
		// instances do not share an object.
		musicHelper = new MusicPlayer(this);
		seed = 24;
		bannerY = 30;
		pathCells = new int[8];
		pathDirections = new int[8];
		barOffsets = new int[4];
		activeLevels = new int[4];
		// The three lines of the ending text, in display order.
		endingTexts = new String[] { 
			"这次任务终于完成了。别人都是救公主，为什么我只能救这个倒霉孩子呢？这差距也太大了。但愿下次董事长的女儿被绑架吧。", 
			"阿诺，你说的话我可听见了。我现在要你降职，继续卖你的猪肉吧。", 
			"不要啊！！" 
		};
		stageIndex = 0;
		try {
			// A missing or unreadable image is ignored, which leaves dialogImage without an image.
			// Code that draws it must allow for that.
			dialogImage = Image.createImage("/img/more.png");
		} catch (IOException e) {
		}
		soundOn = 0;
		// Created before this.midlet is assigned, so the SplashScreen constructor sees midlet as
		// null if it reads it.
		host = new SplashScreen(this);
		this.midlet = midlet;
		setFullScreenMode(true);
		// Face 0, style 0, size 8 are the MIDP system face, plain style and small size.
		font = Font.getFont(0, 0, 8);
		game = new SaveManager(this);
		soundPlayer = new MusicPlayer(this);
		renderer = new EntityUpdater(this);
		// An unseeded Random, unrelated to the seed field set to 24 above.
		random = new Random();

		// Set to -1 before initGame runs, so initGame starts with no screen selected.
		currentScreen = -1;

		// Runs after every table and helper above exists, and before the buffer is made.
		initGame();

		// Image.createImage throws IllegalArgumentException for a width or height of zero or less.
		// displayWidth2 and screenHeight are still 0 from earlier in the constructor, so initGame
		// must give them positive values first.
		backBuffer = Image.createImage(displayWidth2, screenHeight);
		bufferGraphics = backBuffer.getGraphics();

		// Started last, so run() never sees a missing backBuffer, bufferGraphics or helper.
		thread = new Thread(this);
		thread.start();

	}

	
	
}
