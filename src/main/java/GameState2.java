/*
 * Holds the state of a MIDP game screen as one Canvas subclass that can also run on a Thread.
 * Counters, lookup tables, arrays and state constants live as fields, with some given initial
 * values at declaration and the remaining finals assigned during construction. The one method
 * lazily builds a MIDI Player from a classpath resource, prefetches it once, and starts it on
 * every call. Audio failures are caught and reported on the console, so they never reach the
 * caller.
 */

import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import java.io.IOException;
import javax.microedition.lcdui.game.Sprite;

/**
 * Extending Canvas lets the MIDP display draw this object and deliver key events to it.
 * Implementing Runnable lets a Thread, such as the one kept in the thread field, execute its run
 * method.
 */
public class GameState2 extends Canvas implements Runnable {

    /**
     * Stays null until playMusic first succeeds in creating a player; afterwards the same instance
     * is reused, so later calls restart it instead of opening the resource again.
     */
    public Player musicPlayer;
    GameText gameData;
    Boltman midlet;
    Font font;
    Thread thread;
    Random random;
    /**
     * An Image kept beside a separate Graphics allows drawing to an off-screen surface; in MIDP,
     * getGraphics works only on a mutable Image, such as one made with Image.createImage(width,
     * height).
     */
    Image backBuffer;
    Graphics bufferGraphics;
    Graphics savedGraphics;
    MusicPlayer soundPlayer;
    /**
     * With fireCount, checked only at type-12 phase 3: if fire is held and the count is nonzero,
     * the action is cancelled back to idle.
     */
    boolean fireHeld = false;
    int fireCount = 0;
    int timer;
    int centerReady;
    int frameCounter;
    int centerLockRight;
    int savedScore = 0;
    int savedLevel = 0;
    int savedStage = 0;
    /**
     * Half the pixel width of the current dialog title, measured again each time a dialog is
     * drawn.
     */
    int textHalfWidth = 0;
    int baseOffset = 1166;
    /**
     * Set to false by kind 44 each time it draws its dialogue box.
     */
    boolean running = true;
    int stepSize = 1;
    int startLives = 2;
    /**
     * Set when the canvas is hidden; paint then draws only the resume prompt and keyPressed waits
     * for key -5.
     */
    boolean paused = false;
    long lastTime = 0L;
    boolean firstFrame = true;
    /**
     * Holds twenty-two entries, with zeros scattered through and one -1 at index 14, so code
     * reading it cannot assume every entry is non-negative.
     */
    int[] offsetTable = {0, 451, 729, 0, 92, 217, 217, 396, 124, 357, 0, 470, 0, 0, -1, 190, 660, 0, 466, 408, 419, 0};
    /**
     * Values stay within 0 to 2, and the first eight entries repeat as the last eight. As a
     * result, index 3 and index 11 both give 0, and index 7 and index 15 both give 2.
     */
    public final int[] wavePattern = {2, 1, 0, 0, 0, 0, 1, 2, 2, 1, 0, 0, 0, 0, 1, 2};
    /**
     * Maps each index to itself: orderIndices[i] equals i for every i from 0 to 5.
     */
    public final int[] orderIndices = {0, 1, 2, 3, 4, 5};
    /**
     * Four slots, all zero when the object is created.
     */
    public int[] pressedKeys = new int[4];
    public int selectedIndex;
    /**
     * Twenty references, each null until something assigns it, so a reader of this array must
     * allow for null entries.
     */
    String[] textLines = new String[20];
    public int menuIndex;
    public int menuCount;
    public int pageIndex;
    public int characterIndex;
    public int itemIndex;
    public int scrollPos;
    /**
     * Three powers of ten. A value such as 347 splits into digits with (v / digitPlaces[k]) % 10,
     * giving 7, 4 and 3 for k = 0, 1 and 2. Any digit at thousands or above has no place here.
     */
    public final int[] digitPlaces = {1, 10, 100};
    /**
	 * Per-level flag words. beginStep sets bit 0 of flags[0] to flags[4] when a step is scored on
	 * one particular cell of that level; the 980000 script sets flags[5] to 1.
	 */
    public int[] flags = new int[47];
    /**
     * phaseFlag is the number of live queue entries held in the parallel queueUnits,
     * queueUnitTypes and queueTimers arrays. equippedSlot and score each hold a back-slot index,
     * or -1 when toggled off.
     */
    public int score = 0;
    public int bestScore = 0;
    /**
     * Collected coin total, kept at or below 99999 by the collect step of kinds 2 to 4.
     */
    public int coins = 0;
    public int bonusScore = 0;
    /**
	 * Item grid cursor: 0..15 are two rows of eight bag slots, 18..23 are slotKinds entries; 16
	 * and 17 are never kept.
	 */
    public int comboCount = 0;
    public int killCount = 0;
    /**
     * Seven entries; the last one, 130, is more than twice any of the others.
     */
    public int[] widthTable = {58, 38, 44, 52, 57, 55, 130};
    /**
     * This final field and the other final fields below without initializers are blank finals.
     * Java requires each one to be assigned exactly once while the object is built, and none can
     * change after that.
     */
    public final int rowOffset;
    public final int slotSize;
    public final int gridX;
    public final int bannerSize;
    public final int gridSize;
    public final int slotCount;
    public int chargeCount;
    public final int[] cooldownTable;
    public final int[] spriteFrames;
    public final int[] animYTable;
    public final int waveCount;
    public final int[] backgroundLayer;
    public final int[] foregroundLayer;
    public final int[] decorLayer;
    public final int[] overlayLayer;
    public final int[] gridCoordX;
    public final int[] gridCoordY;
    public final int[] imageSetE;
    public final int[] iconFrames;
    public final int[] slotMaxDepth;
    public final int eventDelay;
    public final int bonusDuration;
    public final int[] keyLeft;
    public final int[] keyRight;
    public final int[] keyUp;
    public int scoreBonus;
    public int cursorX;
    public int cursorY;
    public int cursorCol;
    public int cursorRow;
    public int cursorPage;
    public int[] slotIndex;
    public int[] eventCooldowns;
    public int spinCount;
    public int mapWidth;
    public int mapHeight;
    public int cameraX;
    public int targetX;
    public int targetY;
    public final int[] stepX;
    public final int[] stepY;
    public int enemyCount;
    public int itemCount;
    public int waveIndex;
    public int[] traceEntity;
    public int traceCount;
    public final int[] crateScore;
    public final int[] gemScore;
    public int stageIndex;
    public int[] spriteX;
    public int[] spriteY;
    public int[] spriteFrame;
    public int spriteTimer;
    public int[] enemyX;
    public int[] enemyY;
    public int[] enemyType;
    public int[] enemyFrame;
    public int[] enemyTimer;
    public int[] enemyHealth;
    public int[] enemySpeed;
    public final int logicWidth;
    public final int logicHeight;
    int loadStep;
    long startTime;
    boolean vibrationOn;
    int volumeLevel;
    int[] rowCounts;
    int[] columnCounts;
    int selectedRow;
    int selectedColumn;
    int playerDx;
    int playerDy;
    int playerFrame;
    int playerState;
    int playerDirection;
    int playerTimer;
    boolean wasPressed;
    boolean pausedRequest;
    int messageX;
    int messageY;
    int messageWidth;
    int messageHeight;
    int messageTimer;
    String messageText;
    int dialogResult;
    final int[] bases;
    final int[] limits;
    int waitTicks;
    int screenWidth;
    int halfWidth;
    int halfHeight;
    int titleTimer;
    int titleFrame;
    int menuLevel;
    int saveKey;
    int[] levelScores;
    int[] levelStars;
    int gemCount;
    int dropFlag;
    public final int textColor;
    public final int shadowColor;
    public final int borderColor;
    public final int backgroundColor;
    public final int highlightColor;
    public final int titleColor;
    public final int menuColor;
    public final int selectColor;
    public final int disabledColor;
    int stateTimer;
    int mapFadeTimer;
    int unitCount;
    int crateCount;
    int totalScore;
    int finalScore;
    int bonusFlag;
    int markIndex;
    int enemyKills;
    int lineCount;
    int lineIndex;
    int[][] tileMap;
    int tileRows;
    int tileCols;
    int tileWidth;
    int tileHeight;
    int scrollX;
    int scrollY;
    int scrollSpeed;
    int viewX;
    int viewY;
    boolean wrapEnabled;
    int spinCnt;
    int spinPhase;
    int[] spriteOffsets;
    int animFrame;
    int animTimer;
    int frameIndex;
    int blinkTimer;
    int blinkState;
    int shakeTimer;
    int shakeOffset;
    int fadeLevel;
    int fadeStep;
    int bossHealth;
    int bossX;
    int bossY;
    int bossState;
    int bossTimer;
    int bossFrame;
    int bulletX;
    int bulletY;
    int bulletState;
    int bulletTimer;
    int lives;
    int energy;
    int maxEnergy;
    int power;
    int[] particleX;
    int[] particleY;
    int[] particleLife;
    int particleCount;
    int itemX;
    int itemY;
    int itemType;
    int itemTimer;
    int itemState;
    int doorX;
    int doorY;
    int doorState;
    int keyX;
    int keyY;
    int keyState;
    int switchState;
    int switchTimer;
    int platformX;
    int platformY;
    int platformDir;
    int platformSpeed;
    int ropeLength;
    int ropeAngle;
    int ropeSpeed;
    int jumpHeight;
    int jumpTimer;
    int fallSpeed;
    int gravity;
    int ceilingY;
    int leftBound;
    int rightBound;
    int checkpointX;
    int checkpointY;
    int respawnTimer;
    public final int maxLives;
    int invincibleTimer;
    int[] scoreDigits;
    public final int digitWidth;
    final int[] digitOffsets;
    int[] highScores;
    int rank;
    int rankTimer;
    int newRecord;
    public final int maxRank;
    String playerName;
    int nameCursor;
    int nameLength;
    int letterIndex;
    int[] letterCodes;
    int helpPage;
    int helpLine;
    int helpLineCount;
    int helpScroll;
    int arrowX;
    int arrowY;
    int arrowTimer;
    int titleX;
    int titleY;
    int titleAlpha;
    int logoX;
    int logoY;
    int logoTimer;
    int splashTimer;
    int splashFrame;
    boolean musicPlaying;
    int musicIndex;
    int loopCount;
    int[] objectX;
    int[] objectY;
    int[] objectType;
    int[] objectState;
    int[] objectTimer;
    int[] objectFrame;
    int[] objectWidth;
    int[] objectHeight;
    int[] objectSpeedX;
    int[] objectSpeedY;
    int[] objectHealth;
    int[] objectFlags;
    int[] objectTarget;
    int[] objectDelay;
    int[] objectScore;
    int[] effectX;
    int[] effectY;
    int[] effectType;
    int[] effectTimer;
    int[] effectFrame;
    int[] coinX;
    int[] coinY;
    int[] coinState;
    int[] coinTimer;
    int[] starX;
    int[] starY;
    int[] starSpeed;
    int[] starColor;
    final int[] starColors;
    int[] bombX;
    int[] bombY;
    int[] bombTimer;
    int[] bombState;
    int[] trailX;
    int[] trailY;
    int[] trailLife;
    int[] waveX;
    int[] waveY;
    int[] wavePhase;
    int[] waveAmplitude;
    int[] waveSpeed;
    final int[] directionX;
    final int[] directionY;
    int pathIndex;
    public final int pathLength;
    public final int pathCount;
    public final int maxObjects;
    public final int maxEffects;
    final int[] frameDurations;
    int[][] levelData;
    int[] levelLengths;
    public final int levelTotal;
    public final int stageTotal;
    public final int chapterTotal;
    public final int bonusStageIndex;
    int chapterIndex;
    int chapterProgress;
    int unlockedLevel;
    int unlockedChapter;
    public final int itemTypeCount;
    final int[][] itemStats;
    public final int maxItems;
    public final int maxSlots;
    final int[] slotX;
    final int[] slotY;
    int[] slotItems;
    final int[] buttonX;
    final int[] buttonY;
    final int[] buttonWidths;
    final int[] buttonHeights;
    final int[] buttonLabels;
    /**
     * These state values are also blank finals, fixed per instance once construction ends.
     * Comparing a current state against them therefore compares against values that never change.
     */
    public final int stateLogo;
    public final int stateSplash;
    public final int stateTitle;
    public final int stateMenu;
    public final int stateHelp;
    public final int stateAbout;
    public final int stateOptions;
    public final int stateLoading;
    public final int stateStageSelect;
    public final int stateStageIntro;
    public final int statePlaying;
    public final int statePaused;
    public final int stateGameOver;
    public final int stateVictory;
    public final int stateHighScore;
    public final int stateNameEntry;
    public final int stateShop;
    public final int stateInventory;
    public final int stateDialog;
    public final int stateConfirmExit;
    public final int stateConfirmRestart;
    public final int stateSaving;
    public final int stateLoadingSave;
    public final int stateCredits;
    public final int stateEnding;
    public final int stateBossIntro;
    public final int stateBossFight;
    public final int stateBonus;
    public final int stateTutorial;
    public final int stateMap;
    public final int stateCutscene;
    public final int stateLevelUp;
    public final int stateContinue;
    public final int stateRanking;
    public final int stateSettings;
    public final int stateSound;
    public final int stateExit;
    public final int stateError;
    int[] menuItems;
    int[] menuOffsets;
    String menuText;
    String helpText;
    String aboutText;
    String exitText;
    int textIndex;
    final int[] textColors;
    final int[] textOffsets;
    int[] tileTypes;
    int[][] collisionMap;
    int collisionRows;
    int collisionCols;
    int collisionIndex;
    int hitX;
    int hitY;
    int[] hitBox;
    int shopCursor;
    int shopPage;
    int shopItemCount;
    int price;
    int purchaseCount;
    int upgradeLevel;
    int weaponLevel;
    int armorLevel;
    int speedLevel;
    int luckLevel;
    Image[] images;
    boolean[] imageLoaded;
    int loadedCount;
    int loadIndex;
    int loadTotal;
    int progress;
    int progressMax;
    int progressStep;
    int[][] animFrames;
    int animCount;
    int animIndex;
    int animDelay;
    int animLoop;
    Image selectImage;
    boolean imagesReady;
    /**
     * A second MusicPlayer reference, separate both from soundPlayer and from the
     * javax.microedition.media Player held in musicPlayer.
     */
    MusicPlayer effectPlayer;
    int soundIndex;
    int soundTimer;
    int vibrateTimer;
    int keyPressedCode;
    int keyReleasedCode;
    int keyRepeatTimer;
    int keyHoldTime;
    int lastKey;
    int pointerX;
    int pointerY;
    int dragStartX;
    int dragStartY;
    int dragX;
    int dragY;
    int touchState;
    int[] touchAreas;
    int[] softKeys;
    int softKeyState;
    boolean leftPressed;
    boolean rightPressed;
    boolean upPressed;
    boolean downPressed;
    boolean firePressed;
    int idleTimer;
    int demoTimer;
    int[] demoKeys;
    int demoIndex;
    int[] noticeTimes;
    int noticeIndex;
    String[] noticeTexts;
    int noticeCount;

    /** Loads the background MIDI on first use and starts playback. */
    public void playMusic() {
        // A single try covers creation, prefetch and start, so any failure ends here and the
        // method returns normally. If createPlayer succeeds but prefetch throws, musicPlayer keeps
        // the new player. The next call then skips creation and calls start, which performs any
        // realize or prefetch steps still pending.
        try {
            // The null check limits player creation to the first successful call, so the MIDI
            // resource is read at most once per player.
            if (musicPlayer == null) {
                // The stream comes from the application JAR at /snd/12.mid, typed as MIDI. If the
                // resource is absent, getResourceAsStream returns null and createPlayer throws
                // IllegalArgumentException, which the catch below absorbs.
                musicPlayer =
                        Manager.createPlayer(getClass().getResourceAsStream("/snd/12.mid"), "audio/midi");
                // Prefetching acquires the player's resources ahead of time, which lowers the
                // delay when start is called.
                musicPlayer.prefetch();
            }
            // Calling start on a player that is already started has no effect. A stopped player
            // resumes from its current media time, and one that reached the end plays again from
            // the beginning. No loop count is set, so each start plays the piece once.
            musicPlayer.start();
        } catch (Exception e) {
            // Only a fixed console line is written. The exception itself is neither printed nor
            // rethrown, so callers of playMusic cannot detect that music failed to start.
            System.out.println("G+.mid,\ufffd\ufffd\ufffd\ufffd\ufffd\u013c\ufffd\u00fb\ufffd\u0435\ufffd\ufffd\ufffd");
        }
    }

/*
 * Builds the game's main canvas and all of its starting state. The constructor fills fixed
 * image-id ranges, animation cycles, price and capacity tables, and per-object arrays. It then
 * creates the splash, save, music and entity-update helpers, handing each this canvas, and calls
 * initGame. Image ids index the 1172-slot image cache arrays, so every id stored here must stay
 * below 1172. The order of the final steps matters: the off-screen buffer is sized from fields
 * that initGame must have set, and the worker thread starts last, so run() begins only after
 * construction is complete.
 */
/**
 * Serves both as the Canvas shown on screen and as the Runnable of its own worker thread. Almost
 * all state sits in package-visible fields, so classes in the same package can read and change it
 * directly.
 */


	/**
	 * Each helper below is constructed with this canvas as its argument. That happens while the
	 * constructor is still running, before backBuffer and thread exist.
	 */
	SplashScreen host;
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
	 * because imageSetF ends with 1171, the highest id in the class.
	 */
	public final int[] imageSetF;
	public final int[] spriteRange;
	public final int[] frameRange;
	public final int[] frameRangeB;
	public final int[] cellImages;
	public final int[] colorRange;
	public final int lastId;
	public final int[] iconIds4;
	public final int[] imageSetA;
	public final int[] imageSetB;
	public final int[] imageSetC;
	public final int[] imageSetD;
	public final int[] dirtyFlags;
	public final int[] altIconIds;
	public final int[] digitsWide;
	public final int slotLimit;
	public final int[] markerIds;
	/**
	 * Unlike most tables, these are not final, so they can be replaced after construction.
	 */
	public int[] frameTable;
	public int[] bounceTable;
	public final int[] costTable2;
	public final int[] damageTable2;
	public int[] armorCapacity;
	public int[] accessoryCapacity;
	public int[] consumableCapacity;
	public int[] materialCapacity;
	/**
	 * Both are fixed at 0.
	 */
	public final int minTile;
	public final int spriteLimit;
	int[] cellMinX;
	int pathStart;
	boolean soundOn2;
	int pendingMode;
	int mode;
	int[] saveData;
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
	int soundOn;
	int difficulty4;
	int pendingCount;
	int[] counts2;
	int needRedraw;
	int animStep;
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
	int currentPage;
	int endingTimer;
	int dispFlag;
	int cellIndex;
	boolean dialogOpen;
	int menuState;
	int eventCursorA;
	int eventCursor;
	int boxCount;
	int stepCount;
	int baseIndex;
	int counter;
	int countA;
	int bufferLength;
	int[] costsA;
	int[] colorsB;
	int[] counts;
	int timerB;
	// Save slots 1 and 2, written and read back by SaveManager only.
	int sessionId, stageSeed;
	int animBar;
	int bonusTick;
	int displayBar2;
	int coins2;
	int attempts;
	int blinkId;
	int pulseFrame;
	int attackCount;
	int activeUnit;
	int pendingCost;
	/**
	 * Fixed at 3. slotCount2, further down, is fixed at 5.
	 */
	public final int maxBars;
	public final int slotCount2;
	int[] bestScores;
	int codeProgress;
	int themeId;
	public final int colorBgValue;
	int animFrame2;
	int animStart;
	int curY;
	int lastAction;
	int clampEnabled;
	boolean stateReady;
	int[] slotIndices;
	int[] animIds;
	int[] hitPoints;
	int[] hitBoxes;
	int[] cellPositions;
	int[] cellActive;
	int[] objSpeed;
	int[] cellStacks;
	int[] cellRows;
	int[] cellCols;
	int[] flags2;
	int[] cellOffsets;
	int[] leftExtent;
	int[] objTouch;
	int[] buffer;
	int[] cellLinks;
	final int[] spawnPattern;
	int[] cellsX;
	int[] cellHeights;
	final int[] anchors;
	final int[] glyphOffsets;
	public final int modeNone;
	public final int modeStart;

	// Constants and counters that only the constructor sets; nothing else reads them.
	int stateNone, stateOne, stateTwo, stateFour, stateFive, stateSix, stateEight, stateNine, stateTen, stateEleven,
			stateTwelve, stateThirteen, stateFourteen, stateFifteen, stateSixteen, stateSeventeen, stateEighteen,
			stateNineteen, stateTwenty, stateTwentyOne, stateTwentyTwo, stateTwentyThree, stateTwentyFour, displayWidth;
	int phaseZero, phaseOne, phaseTwo, phaseThree, phaseFour, phaseFive, phaseSix, phaseSeven, phaseEight, phaseNine;
	int modeRun, modeSelect, rankA, rankB, rankC, rankD, rankE, rankF, rankG, rankH, rankCount, limitTime, bottomLimit;
	int rowSize, colSize, noneValue, extraIndex, resourceIndex, resourceOffset, resourceLength, loadState, loadTimer;
	int keyPressed, keyHeld, offsetX, frameCount, frameTime, pauseFlag, loadedImages, pathStep, pathTimer;
	boolean pathDone;
	int[] rankWeights, priceTable, keyStates;
	int[][] resourceRanges;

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
		imageSetF = new int[] { 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 1171 };
		// Consecutive ids 50 to 143, so entry i holds 50 + i. That gives 94 entries.
		spriteIds = new int[] { 50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61, 62, 63, 64, 65, 66, 67, 68, 69, 70,
				71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 91, 92, 93, 94, 95, 96,
				97, 98, 99, 100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113, 114, 115, 116, 117,
				118, 119, 120, 121, 122, 123, 124, 125, 126, 127, 128, 129, 130, 131, 132, 133, 134, 135, 136, 137,
				138, 139, 140, 141, 142, 143 };
		frameIds = new int[] { 144, 145, 146, 147, 148, 149, 150, 151, 152, 153, 154, 155, 156, 157, 158, 159, 160,
				161, 162, 163, 164, 165, 166, 167, 168, 169, 170, 171, 172, 173, 174, 175, 176, 177, 178, 179, 180, 181,
				182, 183, 184, 185, 186, 187, 188, 189, 190, 191, 192, 193, 194, 195, 196, 197, 198 };
		iconIds2 = new int[] { 199, 200, 201, 202, 203, 204, 205, 206, 207, 208, 209, 210, 211, 212, 213, 214, 215,
				216, 217, 218, 219, 220, 221, 222, 223, 224, 225, 226, 227, 228, 229, 230, 231, 232, 233 };
		imageIds2 = new int[] { 234, 235, 236, 237, 238, 239, 240, 241, 242, 243, 244, 245, 246, 247, 248, 249, 250,
				251, 252, 253, 254, 255, 256, 257, 258, 259, 260, 261, 262, 263, 264, 265, 266, 267, 268, 269, 270, 271,
				272, 273, 274, 275, 276, 277, 278, 279, 280, 281, 282, 283, 284, 285, 286, 287, 288, 289 };
		cellImages = new int[] { 290, 291, 292, 293, 294, 295, 296, 297, 298, 299, 300, 301, 302, 303, 304, 305, 306,
				307, 308, 309, 310, 311, 312, 313, 314, 315, 316 };
		labelIds = new int[] { 317, 318, 319, 320, 321, 322, 323, 324, 325, 326, 327, 328, 329, 330, 331, 332, 333,
				334, 335, 336, 337, 338, 339 };
		headerImages = new int[] { 564, 565, 566, 567, 568, 569, 570, 571, 572, 573, 574, 575, 576, 577, 578, 579, 580,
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
		imageSetE = new int[] { 727, 728, 729, 730, 731, 732, 733, 734, 735, 736 };
		dirtyFlagsK = new int[] { 737, 738, 739, 740, 741, 742, 743, 744, 745, 746, 747, 748, 749, 750, 751, 752, 753,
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
		saveData = new int[88];
		// Entries 0 to 30 are the powers of two from 1 to 1073741824.
		bitValues = new int[] { 1, 2, 4, 8, 16, 32, 64, 128, 256, 512, 1024, 2048, 4096, 8192, 16384, 32768, 65536,
				131072, 262144, 524288, 1048576, 2097152, 4194304, 8388608, 16777216, 33554432, 67108864, 134217728,
				268435456, 536870912, 1073741824, 214748364 };
		// 3-bit masks, one per group
		groupMasks = new int[] { 7, 56, 448, 3584, 28672, 229376, 1835008, 14680064, 117440512, 939524096 };
		mainState = 0;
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
		gridHeight = new int[4];
		colors = new int[4];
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
		spriteFacing = new int[20];
		cellCols = new int[20];
		spriteX2 = new int[20];
		ys = new int[20];
		flags2 = new int[20];
		cellCooldown = new int[20];
		durations = new int[20];
		leftExtent = new int[20];
		baseX = new int[20];
		anchorX = new int[20];
		objTouch = new int[20];
		enemySubState = new int[20];
		buffer = new int[20];
		cellLinks = new int[20];
		steps = new int[] { 4, 0, 1, 0 };
		// A second family of parallel arrays with 25 slots, indexed separately from the 20-slot
		// family.
		active = new int[25];
		enemyKinds = new int[25];
		imageIds = new int[25];
		objectLayer = new int[25];
		cellDir = new int[25];
		delays = new int[25];
		enemyCells = new int[25];
		cellX = new int[25];
		cellY = new int[25];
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
		cellFlags = new int[5][47];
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
		costTable = (new int[][] { { -12, -73 }, { -46, -39 }, { 22, -39 }, { -12, -5 }, { -83, 17 }, { -3, -47 },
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
		// The new-game path (enterState) clears the bag as bestScores.
		bestScores = bagSlots;
		// The stage set-up (initStage, loadWave, spawnEnemy), the transformed form and the scripts
		// reach the shared arrays under their own names; each name is pointed at the one array.
		enemyState = blockedLanes; enemyTarget = animIds; enemyFrame = hitPoints; enemyMaxHp = hitBoxes;
		enemyHp = currentValues; enemyType = cellTypes; enemyAnim = cellValues; enemyAnimTimer = attackTicks;
		enemySpeed = cellPositions; enemyVelX = cellActive; enemyVelY = cellBlocked; enemyHitTimer = objFlags;
		enemyVariant = objSpeed; enemyStun = cellStacks; objectActive = spriteFacing; objectX = spriteX2; objectY = ys;
		objectVelX = flags2; objectVelY = cellCooldown; objectAttack = durations; objectDefense = leftExtent;
		objectBaseTint = baseX; objectTint = anchorX; objectFlash = objTouch; objectHits = enemySubState;
		objectBehavior = buffer; objectKinds = blockedLanes; spriteActions = cellValues; effectSlots = active;
		propIndices = iconIndices; tintColors = frameIds; inventory = bagSlots;
		// fireWeapon switches on the hit request that tryAdvance writes into animIds.
		weaponKinds = animIds;
		worldProgress = categoryTouched; themeClearState = categoryTouched; slotTimers = cooldowns;
		moveMasks = stageParams; clearMasks = new int[5]; rescuedMasks = clearMasks;
		codeSymbols = new int[4]; comboSequence = codeSymbols;
		// Blank finals that no code reads get the values the JVM would give them.
		rowOffset = slotSize = gridX = bannerSize = gridSize = waveCount = eventDelay = bonusDuration =
				logicWidth = logicHeight = textColor = shadowColor = borderColor = backgroundColor =
				highlightColor = titleColor = menuColor = selectColor = disabledColor = maxLives = digitWidth =
				maxRank = pathCount = maxObjects = maxEffects = levelTotal = stageTotal = chapterTotal =
				bonusStageIndex = itemTypeCount = maxItems = stateLogo = stateSplash = stateTitle = stateMenu =
				stateHelp = stateAbout = stateOptions = stateLoading = stateStageSelect = stateStageIntro =
				statePlaying = statePaused = stateGameOver = stateVictory = stateHighScore = stateNameEntry =
				stateShop = stateInventory = stateDialog = stateConfirmExit = stateConfirmRestart = stateSaving =
				stateLoadingSave = stateCredits = stateEnding = stateBossIntro = stateBossFight = stateBonus =
				stateTutorial = stateMap = stateCutscene = stateLevelUp = stateContinue = stateRanking =
				stateSettings = stateSound = stateExit = stateError = screenWidth2k = screenHeight2k = mapColumns
				= mapRows = tileSize = baseX2 = tileCount = displayHeight = CELL_SIZE2 = canvasWidth =
				canvasHeight = baseLine = levelCount = maxColumns = cAniCount = boardOffsetY = screenWidth3 =
				boardWidth = 0;
		cooldownTable = spriteFrames = backgroundLayer = foregroundLayer = decorLayer = overlayLayer =
				gridCoordX = gridCoordY = iconFrames = slotMaxDepth = keyLeft = keyRight = keyUp = stepX = stepY =
				crateScore = gemScore = bases = digitOffsets = starColors = directionX = directionY =
				frameDurations = slotX = slotY = buttonX = buttonY = buttonWidths = buttonHeights = buttonLabels =
				textColors = textOffsets = spriteRange = frameRange = frameRangeB = colorRange = dirtyFlags =
				spawnPattern = layoutRows = rowLengths = portraitIds = sceneValues = null;
		itemStats = mapData = layoutTable = null;
		// The pause screen's and the cutscene's image-id tables: no constructor line fills them, so they
		// take the plain id table.
		iconRefs = miscIconIds = statusIconIds = layerIds = objectIds = backgroundIds = ImageTable.imageIds;
		slotCount = 0;
		limits = null;
		grid = null;
		baseY = 0;
		boardHeight = 0;
		slotKinds = new int[6];
		// setupLeftSlot and setupRightSlot read the back slots as equipSlots.
		equipSlots = slotKinds;
		extraIndex = 0;
		// Ten-entry tables that both start at 0 and rise faster at the higher indices. For
		// example, index 8 is 46 in A and 64 in B.
		wobbleA = new int[] { 0, 2, 4, 6, 10, 14, 24, 34, 46, 60 };
		wobbleB = new int[] { 0, 2, 4, 6, 12, 16, 26, 38, 64, 70 };
		// Falls from 1 down to a floor of -999, the mirror image of the ascending tables above.
		sequence = new int[] { 1, -1, -11, -31, -72, -103, -134, -165, -999 };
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
		backgroundTiles = 0;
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
		objFrames = new int[20][];
		pathLength = 0;
		pathIndex = 0;
		pathStep = 0;
		pathTimer = 0;
		pathDone = false;
		// A separate MusicPlayer from soundPlayer, which is created further down. The two
		// instances do not share an object.
		effectPlayer = new MusicPlayer(this);
		seed = 24;
		bannerY = 30;
		pathCells = new int[8];
		pathDirections = new int[8];
		barOffsets = new int[4];
		activeLevels = new int[4];
		// The three lines of the ending text, in display order.
		dialogueTexts = new String[] { 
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
		// The tutorial (drawScene) reaches the renderer as dialogEngine.
		dialogEngine = renderer;
		// An unseeded Random, unrelated to the seed field set to 24 above.
		random = new Random();

		// Set to -1 before initGame runs, so initGame starts with no screen selected.
		currentScreen = -1;

		// Runs after every table and helper above exists, and before the buffer is made.
		initGame();

		// Image.createImage throws IllegalArgumentException for a width or height of zero or less.
		// backgroundTiles and screenHeight are still 0 from earlier in the constructor, so initGame
		// must give them positive values first.
		backBuffer = Image.createImage(backgroundTiles, screenHeight);
		bufferGraphics = backBuffer.getGraphics();

		// Started last, so run() never sees a missing backBuffer, bufferGraphics or helper.
		thread = new Thread(this);
		thread.start();

	}

	
	

/*
 * Runs the game screen as a state machine on a canvas. A worker thread in run asks for a repaint
 * each frame and sleeps to hold a frame time set by speedLevel. paint first carries out any
 * pending change of state: it runs the exit action of the old mainState, copies endTimer into
 * mainState and runs the entry action of the new one. It then draws that state, any modal dialog
 * and a screen-transition overlay. keyPressed routes keys by the same mainState, but the paused
 * screen, transitions and dialogs take the keys first. The graphics field is replaced at every
 * paint, and the drawing helpers scale a 176x202 layout by 14/10 and draw through that field.
 */

    int spriteCount = 1166;
    /**
     * Holds the frame start time, then is overwritten with the time spent in that frame's repaint
     * call.
     */
    long frameStartMs = 0L;
    public int choiceState = 0;
    public int selectedItem;
    public int itemPage;
    public int[] itemSlots;
    int clipWidth;
    /**
     * Selects the exit and entry actions and the per-frame drawing in paint, and the key handler
     * in keyPressed.
     */
    int mainState;
    /**
     * Next state to enter at the start of the next paint; -1 means no change is pending.
     */
    int endTimer;
    int menuCursor;
    int musicTrack;
    public final int screenWidth2k;
    public final int screenHeight2k;
    int turnCount;
    int pageCount;
    /**
     * Yes/no selection of the open dialog, 0 or 1, flipped by the left and right keys.
     */
    int actionKind;
    int rowIndex;
    int columnIndex;
    int scoreValue;
    int bonusValue;
    int[] enemyHp;
    int[] enemyAi;
    int pathfindCount;
    int[] enemyMoving;
    int[] enemyNext;
    int[] offsetsX;
    int[] enemyPosY;
    int[] enemyPosX;
    public final int mapColumns;
    /**
     * Result of closing a dialog: 0 for cancel, actionKind + 1 for a yes/no answer, 4 for a
     * confirm-only dialog.
     */
    int confirmRequest;
    /**
     * Counter kept between 0 and 3 by the dialog key handling; while it is above 0 the cancel key
     * cannot close a yes/no dialog.
     */
    int blockedFlag;
    public final int mapRows;
    public final int tileSize;
    String subtitleText;
    String statusText;
    int[][] mapGrid;
    /**
     * Channel masks built with makeColor, so the red mask is the low byte and the blue mask the
     * high byte.
     */
    int colorMaskR;
    int colorMaskG;
    int colorMaskB;
    /**
     * Device width in pixels, used for full-screen fills, clips and repaint.
     */
    int backgroundTiles;
    int blinkPhase3;
    int blinkPhase6;
    /**
     * Image cache, load flags and order are indexed by image id; initGame and releaseImages walk
     * ids 0 to 1171.
     */
    Image[] imageCache;
    int[] imageOrder;
    int cursorIndex;
    int animCounter;
    int[] scratch;

    public void hideNotify() {
        // Sound is stopped only when it is enabled, and the paused flag stays set until keyPressed
        // sees key -5.
        if (soundOn == 1) {
            stopSound();
        }
        paused = true;
    }

    public void showNotify() {
    }

    @Override
    public void run() {
        try {
            // Setting thread to null ends the loop after the frame in progress.
            while (thread != null) {
                System.out.println("mainState=========" + mainState);
                System.out.println("stage----------------" + level);
                host.exitGame();
                frameStartMs = System.currentTimeMillis();
                // The repaint area is the whole device screen, not the smaller layout area.
                repaint(0, 0, backgroundTiles, screenHeight);
                frameStartMs = System.currentTimeMillis() - frameStartMs;
                // Target frame length in ms: speedLevel 2 gives 105 - 30 = 75, so a 20 ms frame
                // sleeps 55 ms. When the frame took the target or longer, a fixed 15 ms sleep
                // still gives other threads time.
                int frameDelta = 105 - speedLevel * 15;
                if (frameStartMs < frameDelta) {
                    Thread.sleep(frameDelta - frameStartMs);
                } else {
                    Thread.sleep(15);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void pauseGame() {
        // Called from keyPressed when the paused screen is left; track 1 restarts looping only
        // with sound on and outside state 0.
        stopSound();
        pausedRequest = true;
        if (soundOn == 1 && mainState != 0) {
            soundPlayer.loadPlayers();
            soundPlayer.play(1, true);
        }
    }

    /**
     * Left soft key on the sound prompt: the player chose to play with sound. The splash's hand-off
     * at frame 95 then starts track 1; the right key leaves soundOn at the constructor's 0.
     */
    public void confirmStart() {
        soundOn = 1;
    }

    /**
     * The splash calls this only in the else branch of startMode == 1, right after setting
     * startMode to 1, so it never runs; the silent start is the right key's path instead.
     */
    public void login() {
    }

    @Override
    public void paint(Graphics g) {
        int stageMode = 0;
        // Kept in a field so that every drawing helper in this frame draws to this Graphics.
        this.graphics = g;
        this.g = g;
        this.graphics.setFont(this.font);
        // Returns before any state work, so no state change happens and animTick3 does not advance
        // while paused.
        if (this.paused) {
            this.graphics.setColor(0, 0, 0);
            this.graphics.fillRect(0, 0, this.backgroundTiles, this.screenHeight);
            this.graphics.setColor(255, 255, 255);
            this.graphics.drawString("\u6309\u786e\u8ba4\u952e", this.backgroundTiles / 2 - 30, this.screenHeight / 2 - 10, 0);
            this.graphics.drawString("\u7ee7\u7eed\u6e38\u620f", this.backgroundTiles / 2 - 30, this.screenHeight / 2 + 10, 0);
            return;
        }
        try {
            // A pending 999999 becomes the current state and clears the pending value. No case of
            // the state switch matches 999999, so only the hint screen is drawn.
            if (this.fireHeld) {
                if (this.endTimer == 999999) {
                    this.mainState = 999999;
                    this.endTimer = -1;
                }
                if (this.endTimer == -1 && this.mainState == 999999) {
                    fillScaledRect(0, 0, this.screenWidth2 - 1, this.screenHeight2 - 1, 0, 0, 0);
                    drawScaledBox(28, this.centerY - 85, 142, this.centerY + 85, 0);
                    for (int j = 0; j < 14; j++) {
                        drawText(42, (this.centerY - 75) + (j * 11), GameText.hintLabels[j], j >= 12 ? this.blinkPhase2 != 0 ? colorRed() : colorYellow() : colorWhite(), 1);
                    }
                }
            }
            // Example: mainState 2 and endTimer 3 run releaseUnusedImages, set doCount to 2 and
            // mainState to 3, then run startGame. After initGame, mainState -1 matches no exit
            // action and endTimer 0 enters state 0 through resetDrawState.
            if (this.endTimer != -1) {
                // leave the current state
                switch (this.mainState) {
                    case 0:
                        releaseImages2();
                        break;
                    case 2:
                        releaseUnusedImages();
                        break;
                    case 4:
                        resetView();
                        break;
                    case 5:
                        initScene();
                        break;
                }
                // The old state is saved before mainState is overwritten, and endTimer is reset so
                // the change runs only once.
                this.doCount = this.mainState;
                this.mainState = this.endTimer;
                this.endTimer = -1;
                // enter the new state
                switch (this.mainState) {
                    case 0:
                        resetDrawState();
                        break;
                    case 2:
                        resetGame();
                        break;
                    case 3:
                        startGame();
                        break;
                    case 4:
                        enterConfirmDialog();
                        break;
                    case 5:
                        leaveDialog();
                        break;
                    case 7:
                        clearDelay();
                        break;
                    case 8:
                        resetRound();
                        break;
                    case 9:
                        resetTurn();
                        break;
                    case 13:
                        enterState();
                        break;
                }
            }
            // Draws the current state each frame. State 10 moves straight to 9999 with no entry
            // action, and drawScene2 first runs on the next frame.
            switch (this.mainState) {
                case 0:
                    render();
                    break;
                case 2:
                    drawStage();
                    break;
                case 3:
                    update();
                    break;
                case 4:
                    drawRestartDialog();
                    break;
                case 5:
                    drawContinueDialog();
                    break;
                case 6:
                    drawHud();
                    break;
                case 7:
                    drawSettingsMenu();
                    break;
                case 8:
                    drawPageList();
                    break;
                case 9:
                    drawHelpPage();
                    break;
                case 10:
                    this.mainState = 9999;
                    break;
                case 13:
                    updateState2();
                    break;
                case 9999:
                    drawScene2();
                    break;
            }
            // The dialog is drawn after the state, on top of it. Types 3, 4 and 6 use a 160-unit
            // box, type 5 a taller box, and every other type a 120-unit box.
            if (this.dialogType != 0) {
                if (this.dialogType == 3) {
                    drawScaledBox(this.centerX - 80, this.centerY - 44, (this.centerX + 80) - 1, (this.centerY + 20) - 1, 0);
                    // The pixel half width times 10/14 turns it back into layout units, which
                    // drawText then scales again. Example: a 56 px title gives 28, then 20 units,
                    // so the title starts 20 units left of centerX.
                    this.textHalfWidth = this.font.stringWidth(this.titleText) / 2;
                    drawText(this.centerX - this.textHalfWidth * 10 / 14, this.centerY - 22 - 14, this.titleText, colorWhite(), 1);
                } else if (this.dialogType == 4) {
                    drawScaledBox(this.centerX - 80, this.centerY - 44, (this.centerX + 80) - 1, (this.centerY + 20) - 1, 0);
                    drawSprite((this.centerX - 80) + 5, (this.centerY - 44) + 5 + 0, this.imageIds2[43]);
                    drawText(this.centerX - 74 + 8, this.centerY - 28 + 5 + 14, "x", colorWhite(), 0);
                    drawNumber(this.centerX - 74 + 20, this.centerY - 26 + 5 + 14, this.animFrame, 1, 2, 1);
                    drawText(this.centerX - 74 + 25, this.centerY - 32 + 5 - 14, this.titleText, colorWhite(), 1);
                    drawText(this.centerX - 74 + 25, this.centerY - 30 + 5 + 0, this.subtitleText, colorWhite(), 1);
                } else if (this.dialogType == 5) {
                    this.textHalfWidth = this.font.stringWidth(this.titleText) / 2;
                    drawScaledBox(this.centerX - 80, this.centerY - 64, (this.centerX + 80) - 1, (this.centerY + 20) - 1, 0);
                    drawText(this.centerX - this.textHalfWidth * 10 / 14, this.centerY - 42 - 14, this.titleText, colorWhite(), 1);
                    drawText(this.centerX - 74 + 5, this.centerY - 45 + 28, this.statusText, colorWhite(), 1);
                } else if (this.dialogType == 6) {
                    drawScaledBox(this.centerX - 80, this.centerY - 44, (this.centerX + 80) - 1, (this.centerY + 20) - 1, 0);
                    this.textHalfWidth = this.font.stringWidth(this.titleText) / 2;
                    drawText(this.centerX - this.textHalfWidth * 10 / 14, this.centerY - 22 - 14, this.titleText, colorWhite(), 1);
                } else {
                    drawScaledBox(this.centerX - 60, this.centerY - 30, (this.centerX + 60) - 1, (this.centerY + 20) - 1, 0);
                    this.textHalfWidth = this.font.stringWidth(this.titleText) / 2;
                    drawText(this.centerX - this.textHalfWidth * 10 / 14, (this.centerY - 30) + 8 + 0, this.titleText, colorWhite(), 1);
                }
                // In yes/no dialogs the cursor sprite moves 42 layout units for each step of
                // actionKind, and the selected answer is yellow. Types 2 and 6 show only a centred
                // confirm label.
                switch (this.dialogType) {
                    case 1:
                    case 3:
                        drawSpriteRotated((this.centerX - 48) + (actionKind * 42), this.centerY + 4, this.iconIds3[8], 0, 0, 1, 3);
                        drawText(this.centerX - 28, this.centerY + 3 - 5, "\u662f", actionKind == 0 ? colorYellow() : colorWhite(), 1);
                        drawText(this.centerX + 12, this.centerY + 3 - 5, "\u5426", actionKind != 1 ? colorWhite() : colorYellow(), 1);
                        break;
                    case 2:
                    case 6:
                        drawText(this.centerX, this.centerY - 30 + 28, "\u786e\u8ba4", colorWhite(), 0);
                        break;
                    case 4:
                        drawSpriteRotated((this.centerX - 48) + (actionKind * 42), this.centerY + 9 - 5, this.iconIds3[8], 0, 0, 1, 3);
                        drawText(this.centerX - 28, this.centerY + 3 - 5, "\u662f", actionKind == 0 ? colorYellow() : colorWhite(), 1);
                        drawText(this.centerX + 12, this.centerY + 3 - 5, "\u5426", actionKind != 1 ? colorWhite() : colorYellow(), 1);
                        break;
                    case 5:
                        drawSpriteRotated((this.centerX - 48) + (actionKind * 42), this.centerY + 9 - 5, this.iconIds3[8], 0, 0, 1, 3);
                        drawText(this.centerX - 28, this.centerY + 4 - 5, "\u662f", actionKind == 0 ? colorYellow() : colorWhite(), 1);
                        drawText(this.centerX + 12, this.centerY + 4 - 5, "\u5426", actionKind != 1 ? colorWhite() : colorYellow(), 1);
                        break;
                }
            }
            // For the overlay, the offset is dropped and the height raised to 213 so that
            // drawTransition covers the whole display. After it, the values 8, 288 and 202 are put
            // back, and these must match initGame.
            if (this.animPhase2 != 0) {
                // screen transition: draw over the whole display
                this.offsetY = 0;
                this.clipWidth = 297;
                this.screenHeight2 = 213;
                resetClip();
                // Starting at -1 gives steps 3, 2 and 1 on three frames, and the value ends at -4.
                // Values below -3 are left as they are and draw step 0.
                if (this.animPhase2 < 0) {
                    int ok = 0;
                    switch (this.animPhase2) {
                        case -3:
                            ok = 1;
                            this.animPhase2--;
                            break;
                        case -2:
                            ok = 2;
                            this.animPhase2--;
                            break;
                        case -1:
                            ok = 3;
                            this.animPhase2--;
                            break;
                    }
                    drawTiledTinted(24, 0, 0, this.screenWidth2, this.screenHeight2 + 20, ok, 0, 0, 0);
                } else {
                    // Starting at a value N above 3 draws step 0 for N - 3 frames, then steps 1, 2
                    // and 3, and ends at 0, which turns the overlay off.
                    int ok2 = 0;
                    switch (this.animPhase2) {
                        case 1:
                            ok2 = 3;
                            this.animPhase2--;
                            break;
                        case 2:
                            ok2 = 2;
                            this.animPhase2--;
                            break;
                        case 3:
                            ok2 = 1;
                            this.animPhase2--;
                            break;
                        default:
                            this.animPhase2--;
                            break;
                    }
                    drawTiledTinted(24, 0, 0, this.screenWidth2, this.screenHeight2 + 20, ok2, 0, 0, 0);
                }
                this.offsetY = 8;
                this.clipWidth = 288;
                this.screenHeight2 = 202;
                resetClip();
            }
            this.animTick3++;
            // After overflow the tick restarts at 0, so the blink phases below are never negative.
            // Example: tick 7 gives phases 1, 1 and 1.
            if (this.animTick3 < 0) {
                this.animTick3 = 0;
            }
            this.blinkPhase2 = this.animTick3 % 2;
            this.blinkPhase3 = this.animTick3 % 3;
            this.blinkPhase6 = this.animTick3 % 6;
            System.gc();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    void initGame() {
        // Flags are set up before the save is loaded, because loadSave and the writes below use
        // them.
        initFlags();
        // Marks every cached image as not loaded, so loadImage reads each one again on first use.
        for (int i = 0; i < 1172; i++) {
            imageLoaded[i] = false;
        }
        screenWidth2 = getWidth();
        screenHeight2 = getHeight();
        halfWidth = screenWidth2 / 2;
        halfHeight = screenHeight2 / 2;
        offsetY = 8;
        clipWidth = 288;
        // The real device size is kept in backgroundTiles and screenHeight before screenWidth2 and
        // screenHeight2 are turned into the layout size.
        backgroundTiles = screenWidth2;
        screenHeight = screenHeight2;
        // layout size used by the scaled drawing helpers
        screenWidth2 = 176;
        screenHeight2 = 202;
        // The save is loaded, flags 0, 1 and 5 are forced to 1 whatever it held, and the result is
        // written back.
        game.loadSave();
        // With the layout size this gives a centre of 88, 101 in layout units.
        centerX = screenWidth2 >> 1;
        centerY = screenHeight2 >> 1;
        flags[0] = 1;
        flags[1] = 1;
        flags[5] = 1;
        game.storeSave();
        System.out.println("StageClear[5]==========" + this.flags[5]);
        this.dialogChoice = 0;
        this.pendingSlot = 0;
        this.currentPage = 0;
        this.difficulty = 0;
        this.keyRepeat = 0;
        this.actionKind = 0;
        this.comboCount = 0;
        this.dialogType = 0;
        this.confirmRequest = 0;
        this.animPhase2 = 0;
        // mainState -1 with endTimer 0 makes the first paint perform a transition into state 0.
        this.doCount = -1;
        this.mainState = -1;
        this.endTimer = 0;
        this.dialogMode = 0;
        this.nextState = 2;
        this.battleMode = 1;
        // The hint screen replaces the first state when fireHeld is set.
        if (this.fireHeld) {
            this.endTimer = 999999;
        }
        colorMaskR = makeColor(255, 0, 0);
        colorMaskG = makeColor(0, 255, 0);
        colorMaskB = makeColor(0, 0, 255);
        playMusic(100);
        charCursor = 1;
    }

    /**
     * Runs first in initGame, before loadSave: a fresh set of the six progress flags, which
     * loadSave fills from a save and initGame then forces on at 0, 1 and 5.
     */
    void initFlags() {
        flags = new int[6];
    }

    @Override
    public void keyPressed(int i) {
        this.keyCode = i;
        // The key is recorded as a request for state 2, and handling goes on. State 999999 matches
        // no later case, so nothing else reacts.
        if (this.fireHeld && this.mainState == 999999) {
            switch (keyCode) {
                case -5:
                case 53:
                    endTimer = 2;
                    break;
            }
        }
        // While paused, only key -5 resumes. Every other key is dropped and no state handler sees
        // it.
        if (paused) {
            if (keyCode == -5) {
                pauseGame();
                keyCode = 0;
                paused = false;
            }
            return;
        }
        if (animPhase2 != 0) {
            return;
        }
        // An open dialog takes every key and the method always returns after it, so the state
        // handlers get no input meanwhile.
        if (dialogType != 0) {
            switch (dialogType) {
                case 1:
                case 3:
                case 4:
                case 5:
                    switch (keyCode) {
                        case -7:
                            // The cancel key cannot close the dialog while blockedFlag is above 0.
                            if (this.blockedFlag > 0) {
                                return;
                            }
                            this.dialogType = 0;
                            this.confirmRequest = 0;
                            break;
                        case -5:
                        case 53:
                            this.dialogType = 0;
                            // Yes gives 1 and no gives 2. When blocked is 1 and blockedFlag is 1
                            // or 2, any answer but no raises blockedFlag by one. Example:
                            // blockedFlag 1 and yes gives 2. Any other case resets blockedFlag,
                            // choiceState, actionKind and drawState to 0.
                            this.confirmRequest = actionKind + 1;
                            if (this.blocked == 1) {
                                if (this.blockedFlag > 0 && this.blockedFlag < 3 && this.confirmRequest != 2) {
                                    this.choiceState = 0;
                                    this.actionKind = 0;
                                    this.blockedFlag++;
                                } else {
                                    this.choiceState = 0;
                                    this.actionKind = 0;
                                    this.blockedFlag = 0;
                                    this.drawState = 0;
                                }
                            }
                            break;
                        case -4:
                        case -3:
                        case 52:
                        case 54:
                            // The left/right keys and the number keys 4 and 6 toggle between the
                            // two choices.
                            actionKind = (actionKind + 1) % 2;
                            break;
                        default:
                            break;
                    }
                    break;
                case 2:
                    switch (keyCode) {
                        case -5:
                        case 53:
                            this.dialogType = 0;
                            this.confirmRequest = 4;
                            break;
                        default:
                            break;
                    }
                    break;
                case 6:
                    switch (keyCode) {
                        case -5:
                        case 53:
                            this.dialogType = 0;
                            this.confirmRequest = 4;
                            // Each confirm raises blockedFlag by one, up to a limit of 3.
                            if (this.blockedFlag < 3) {
                                this.blockedFlag++;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
            return;
        }
        // Routes the key to the handler of the current state. States 0 and 9999 pass it to the
        // host, and states with no handler drop it.
        switch (this.mainState) {
            case 0:
                this.host.handleKeyAction(keyCode);
                return;
            case 2:
                handleKey7(keyCode);
                return;
            case 3:
                handleMenuKey(keyCode);
                return;
            case 4:
                handleRestartKey(keyCode);
                return;
            case 5:
                handleContinueKey(keyCode);
                return;
            case 6:
                handleBackKey(keyCode);
                return;
            case 7:
                handleSettingsKey(keyCode);
                return;
            case 8:
                handlePageListKey(keyCode);
                return;
            case 9:
                handlePageKey(keyCode);
                return;
            case 13:
                handleKey2(keyCode);
                return;
            case 9999:
                host.handleSoftKey(keyCode);
                return;
            default:
                return;
        }
    }

    @Override
    public void keyReleased(int i) {
        // Any key release clears flashTimer2.
        this.flashTimer2 = 0;
    }

    // Map data of the current stage.
    int readStageData(int row, int col) {
        // Levels 0 to 4 read the matching StageMaps table, and any other level gives tile 0.
        switch (level) {
            case 0:
                return StageMaps.stage1[row][col];
            case 1:
                return StageMaps.stage2[row][col];
            case 2:
                return StageMaps.stage3[row][col];
            case 3:
                return StageMaps.stage4[row][col];
            case 4:
                return StageMaps.stage5[row][col];
            default:
                return 0;
        }
    }

    // Loads /img/<id>.png once and returns the cache index.
    int loadImage(int id) {
        // Returns the id itself as the cache index, so callers read imageCache[id].
        if (imageLoaded[id]) {
            return id;
        }
        String name = "" + id + ".png";
        try {
            // Image 525 is passed through fadeImage with 40 before it is cached.
            if (id == 525) {
                imageCache[id] = fadeImage(Image.createImage("/img/" + name), 40);
            } else {
                imageCache[id] = Image.createImage("/img/" + name);
            }
            imageLoaded[id] = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        imageLoaded[id] = true;
        return id;
    }

    int colorBlack() {
        return 0;
    }

    int colorWhite() {
        return 16777215;
    }

    int colorYellow() {
        return 16776960;
    }

    int colorRed() {
        return 16711680;
    }

    /**
     * Returns the signed byte, so stored values 128 to 255 come back negative.
     */
    int byteAt(byte[] data, int index) {
        return data[index];
    }

    // Layout coordinates are scaled by 14/10 to the screen.
    void fillScaledRect(int x, int y, int w, int h, int r, int g, int b) {
        // Integer scaling truncates. Example: x 10, y 10 and w 5 give 14, 22 and 7 pixels with
        // offsetY 8.
        int sx = x * 14 / 10;
        int sy = y * 14 / 10 + offsetY;
        int sw = w * 14 / 10;
        int sh = h * 14 / 10;
        graphics.setColor(r, g, b);
        graphics.fillRect(sx, sy, sw, sh);
    }

    void fillRectRaw(int x, int y, int w, int h, int r, int g, int b) {
        // Position and size are in pixels: only the vertical offset is added.
        int sy = y + offsetY;
        graphics.setColor(r, g, b);
        graphics.fillRect(x, sy, w, h);
    }

    void clearScreen() {
        graphics.setColor(0, 0, 0);
        // The translation is removed for the fill, so it covers the device from its real origin,
        // and is then put back.
        int translateX = graphics.getTranslateX();
        int translateY = graphics.getTranslateY();
        graphics.translate(-translateX, -translateY);
        graphics.fillRect(0, 0, backgroundTiles, screenHeight);
        graphics.translate(translateX, translateY);
    }

    void beginBuffer() {
        // Must be paired with endBufferDraw. A second call before the end would overwrite
        // savedGraphics with the buffer's Graphics and lose the screen.
        savedGraphics = graphics;
        graphics = bufferGraphics;
        resetClip();
    }

    void endBuffer() {
        graphics = savedGraphics;
        resetClip();
        // Anchor 20 is TOP|LEFT, so the buffer is copied to the screen's top-left corner.
        graphics.drawImage(backBuffer, 0, 0, 20);
    }

    void flushBuffer() {
        resetClip();
        graphics.drawImage(backBuffer, 0, 0, 20);
    }

    void setScaledClip(int x, int y, int w, int h) {
        int sx = x * 14 / 10;
        int sy = y * 14 / 10 + offsetY;
        int sw = w * 14 / 10;
        int sh = h * 14 / 10;
        graphics.setClip(sx, sy, sw, sh);
    }

    /**
     * Only the origin is scaled. Width and height are taken as pixels.
     */
    void setScaledClipSimple(int x, int y, int w, int h) {
        int sx = x * 14 / 10;
        int sy = y * 14 / 10 + offsetY;
        graphics.setClip(sx, sy, w, h);
    }

    /**
     * Both corners are inclusive. Example: x1 0 and x2 9 scale to 0 and 12, which gives a width of
     * 13 pixels.
     */
    void setScaledClipBounds(int x1, int y1, int x2, int y2) {
        int sx1 = x1 * 14 / 10;
        int sy1 = y1 * 14 / 10 + offsetY;
        int sx2 = x2 * 14 / 10;
        int sy2 = y2 * 14 / 10 + offsetY;
        graphics.setClip(sx1, sy1, sx2 - sx1 + 1, sy2 - sy1 + 1);
    }

    /**
     * Fills a white band between two inclusive layout corners, scaled like setScaledClipBounds.
     * Example: x1 0 and x2 175 scale to 0 and 245, which fills 246 pixels.
     */
    void drawBand(int x1, int y1, int x2, int y2) {
        int sx1 = x1 * 14 / 10;
        int sy1 = y1 * 14 / 10 + offsetY;
        int sx2 = x2 * 14 / 10;
        int sy2 = y2 * 14 / 10 + offsetY;
        graphics.setColor(colorWhite());
        graphics.fillRect(sx1, sy1, sx2 - sx1 + 1, sy2 - sy1 + 1);
    }

    /**
     * Only the left edge is clipped and nothing is scaled. Example: x -5 and w 20 give x 0 and w
     * 15, and x -30 keeps a width of 1.
     */
    void setClipClamped(int x, int y, int w, int h) {
        int cx = x;
        int cy = y + offsetY;
        int cw = w;
        int ch = h;
        if (cx < 0) {
            cw += cx;
            if (cw <= 0) {
                cw = 1;
            }
            cx = 0;
        }
        graphics.setClip(cx, cy, cw, ch);
    }

    void resetClip() {
        int translateX = graphics.getTranslateX();
        int translateY = graphics.getTranslateY();
        graphics.translate(-translateX, -translateY);
        // The full device area is set in untranslated coordinates, so the clip stays the same
        // whatever translation is active.
        graphics.setClip(0, 0, backgroundTiles, screenHeight);
        graphics.translate(translateX, translateY);
    }

    void drawText(int x, int y, String text, int color, int align) {
        int sx = x * 14 / 10;
        int sy = y * 14 / 10 + offsetY;
        graphics.setColor(color);
        // Align 0 anchors TOP|HCENTER (17), 1 TOP|LEFT (20) and 2 TOP|RIGHT (24). Any other value
        // draws nothing.
        if (align == 0) {
            graphics.drawString(text, sx, sy, 17);
        } else if (align == 1) {
            graphics.drawString(text, sx, sy, 20);
        } else if (align == 2) {
            graphics.drawString(text, sx, sy, 24);
        }
    }

    void drawRectScaled(int x, int y, int w, int h, int r, int g, int b) {
        int sx = x * 14 / 10;
        int sy = y * 14 / 10 + offsetY;
        int sw = w * 14 / 10;
        int sh = h * 14 / 10;
        graphics.setColor(r, g, b);
        graphics.drawRect(sx, sy, sw, sh);
    }

    void drawRectOffset(int x, int y, int w, int h, int r, int g, int b) {
        int sy = y + offsetY;
        graphics.setColor(r, g, b);
        graphics.drawRect(x, sy, w, h);
    }

    int makeColor(int r, int g, int b) {
        // Packs red into the low byte and blue into the high byte. Example: makeColor(255, 0, 0)
        // is 0xFF.
        return r & 0xff | (g & 0xff) << 8 | (b & 0xff) << 16;
    }

    int abs(int value) {
        if (value < 0) {
            return -value;
        }
        return value;
    }

    int sign(int value) {
        if (value > 0) {
            return 1;
        }
        if (value == 0) {
            return 0;
        }
        if (value < 0) {
            return -1;
        }
        return value;
    }

    int randomRange(int base, int range) {
        // The result runs from base to base + range - 1. A range of 0 throws ArithmeticException.
        return abs(random.nextInt()) % range + base;
    }

    int max(int first, int second) {
        if (first > second) {
            return first;
        }
        return second;
    }

    int min(int first, int second) {
        if (first < second) {
            return first;
        }
        return second;
    }

    void fillScreen(int r, int g, int b) {
        graphics.setColor(r, g, b);
        graphics.fillRect(0, 0, backgroundTiles, screenHeight);
    }

    void drawScaledLine(int x1, int y1, int x2, int y2, int r, int g, int b) {
        int sx1 = x1 * 14 / 10;
        int sy1 = y1 * 14 / 10 + offsetY;
        int sx2 = x2 * 14 / 10;
        int sy2 = y2 * 14 / 10 + offsetY;
        graphics.setColor(r, g, b);
        graphics.drawLine(sx1, sy1, sx2, sy2);
    }

    void fillArray(int[] array, int from, int to, int value) {
        // from is included and to is excluded.
        for (int i = from; i < to; i++) {
            array[i] = value;
        }
    }

    void playMusic(int track) {
        soundPlayer.setVolume(track);
    }

    void drawLineColor(int x1, int y1, int x2, int y2, int color) {
        int sx1 = x1 * 14 / 10;
        int sy1 = y1 * 14 / 10 + offsetY;
        int sx2 = x2 * 14 / 10;
        int sy2 = y2 * 14 / 10 + offsetY;
        graphics.setColor(color);
        graphics.drawLine(sx1, sy1, sx2, sy2);
    }

    // kind 1: width, 2: height, 3: width from the sprite table
    int getImageDimension(int id, int kind) {
        int size = 0;
        // The image is loaded even for kind 3, which reads the width from SpriteAnchors.offsets. Any
        // other kind returns 0.
        int index = loadImage(id);
        if (kind == 1) {
            size = imageCache[index].getWidth();
        }
        if (kind == 2) {
            size = imageCache[index].getHeight();
        }
        if (kind == 3) {
            size = SpriteAnchors.offsets[id][0];
        }
        return size;
    }

    void releaseImages() {
        // Dropping the references lets the images be garbage collected, and loadImage reads them
        // again on demand.
        for (int i = 0; i < 1172; i++) {
            if (imageLoaded[i]) {
                imageCache[i] = null;
                imageLoaded[i] = false;
            }
        }
    }

    /**
     * Called by Boltman.destroyApp after the loop is told to stop: stops the music and drops every
     * cached image.
     */
    void releaseResources() {
        stopSound();
        releaseImages();
    }

    // Lightens (level > 0) or darkens (level < 0) a color in 32 steps; the key color is replaced.
    int blendColor(int color, int keyColor, int level) {
        // The key color is checked first, so it is always replaced, even at level 0.
        if (color == makeColor(32, 144, 32)) {
            return keyColor;
        }
        if (level == 0) {
            return color;
        }
        if (level <= -32) {
            return 0;
        }
        if (level >= 32) {
            return 16777215;
        }
        // Lightening moves each channel toward its mask by level/32, as c + (max - c) * level >>
        // 5. A channel of 64 at level 16 becomes 64 + 191 * 16 / 32 = 159. Darkening scales each
        // channel by (32 + level)/32, so level -16 turns 200 into 100. The masks keep each channel
        // in its own byte and drop any carry.
        return level > 0
                ? (color & colorMaskR) + ((colorMaskR - (color & colorMaskR)) * level >> 5) & colorMaskR | (color & colorMaskG) + ((colorMaskG - (color & colorMaskG)) * level >> 5) & colorMaskG
                | (color & colorMaskB) + ((colorMaskB - (color & colorMaskB)) * level >> 5) & colorMaskB
                : (color & colorMaskR) * (32 + level) >> 5 & colorMaskR & colorMaskR | (color & colorMaskG) * (32 + level) >> 5 & colorMaskG & colorMaskG
                | (color & colorMaskB) * (32 + level) >> 5 & colorMaskB & colorMaskB;
    }

    void drawSprite(int x, int y, int id) {
        int anchorX = 0;
        int anchorY = 0;
        int sx = x * 14 / 10;
        int sy = y * 14 / 10 + offsetY;
        int index = loadImage(id);
        // Ids 803 and 42 move the anchor down 1 pixel, and ids 804 and 43 move it right 2 pixels.
        // Other ids below 863 use their SpriteAnchors.offsets entry as given. Ids from 863 up are
        // drawn from their top-left corner.
        if (id == 803) {
            anchorX = SpriteAnchors.offsets[id][0];
            anchorY = SpriteAnchors.offsets[id][1] + 1;
        } else if (id == 804) {
            anchorX = SpriteAnchors.offsets[id][0] + 2;
            anchorY = SpriteAnchors.offsets[id][1];
        } else if (id == 42) {
            anchorX = SpriteAnchors.offsets[id][0];
            anchorY = SpriteAnchors.offsets[id][1] + 1;
        } else if (id == 43) {
            anchorX = SpriteAnchors.offsets[id][0] + 2;
            anchorY = SpriteAnchors.offsets[id][1];
        } else if (id == 44) {
            anchorX = SpriteAnchors.offsets[id][0];
            anchorY = SpriteAnchors.offsets[id][1] + 1;
        } else if (id < 863) {
            anchorX = SpriteAnchors.offsets[id][0];
            anchorY = SpriteAnchors.offsets[id][1];
        } else if (id >= 1128) {
            anchorX = 0;
            anchorY = 0;
        }
        // The anchor offset is subtracted so that the sprite's reference point falls on the scaled
        // position, drawn with anchor TOP|LEFT.
        graphics.drawImage(imageCache[index], sx - anchorX, sy - anchorY, 20);
    }

/*
 * Draws cached images onto a Canvas's Graphics at positions adjusted by per-image anchor offsets
 * from SpriteAnchors, with optional mirroring, quarter-turn rotation, tiling and translucency.
 * Every draw method first maps its image id through loadImage to a slot in imageCache, and most
 * scale coordinates by 14/10 before adding the shared offsetY. Translucency copies the image's
 * ARGB pixels, replaces the alpha of every non-transparent pixel and draws a temporary RGB image,
 * unless noBlend forces the opaque path. render sets the clip and hands painting to the host,
 * while the reset and release methods reinitialize counters or clear cache slots.
 */
/**
 * graphics must hold a valid Graphics before any draw method runs, since each one draws through it
 * without a null check.
 */

   /**
     * Kinds 44 and 77 set this to false while they draw and to true afterwards, so after either
     * case it is true whatever it held before.
     */
   boolean noBlend = false;
   /**
    * Ids whose imageCache slots releaseImages2 sets to null.
    */
   public final int[] unloadIds;
   /**
    * Ids whose imageCache slots releaseUnusedImages sets to null, one at a time.
    */
   public final int[] releaseIds;
   boolean gamePaused;
   int actionPending;

   /**
    * Draws one image with its anchor point at (x, y) scaled by 14/10, so x = 25 lands at 35, and y
    * = 25 with offsetY 8 lands at 43.
    */
   void drawSprite(int x, int y, int imageId, int icon) {
      int borderW = 0;
      int borderH = 0;
      x = x * 14 / 10;
      y = y * 14 / 10 + offsetY;
      int i = loadImage(imageId);
      // Ids of 1128 and above skip the SpriteAnchors lookup and draw with their top-left corner at
      // the point; lower ids subtract the stored x and y offsets.
      if (imageId >= 1128) {
         borderW = 0;
         borderH = 0;
      } else {
         borderW = SpriteAnchors.offsets[imageId][0];
         borderH = SpriteAnchors.offsets[imageId][1];
      }
      graphics.drawImage(imageCache[i], x - borderW, y - borderH, Graphics.TOP | Graphics.LEFT);
   }

   /**
    * Draws an image with its anchor at the scaled point, optionally mirrored; imageId must have a
    * row in SpriteAnchors.offsets, because there is no 1128 cutoff here.
    */
   void drawSpriteMirrored(int x, int y, int imageId, int mirror) {
      int f = 0;
      int xx = 0;
      int yy = 0;
      int i = imageId;
      x = x * 14 / 10;
      y = y * 14 / 10 + offsetY;
      i = loadImage(i);
      int imgW = imageCache[i].getWidth();
      int imgH = imageCache[i].getHeight();
      // Mirroring flips the x anchor across the image: with width 30 and anchor 10, xx = 30 - 10 -
      // 1 = 19, so the same pixel column stays on the point. A mirror value other than 0 or 1
      // leaves f at TRANS_NONE and xx at 0, so only the y anchor applies.
      if (mirror == 1) {
         f = Sprite.TRANS_MIRROR;
         xx = imgW - SpriteAnchors.offsets[imageId][0] - 1;
      } else if (mirror == 0) {
         f = Sprite.TRANS_NONE;
         xx = SpriteAnchors.offsets[imageId][0];
      }
      yy = SpriteAnchors.offsets[imageId][1];
      graphics.drawRegion(imageCache[i], 0, 0, imgW, imgH, f, x - xx, y - yy, Graphics.TOP | Graphics.LEFT);
   }

   /**
    * Repeats an image over a width by height area starting at the scaled point, optionally
    * translucent; layer, flip and rotation do not affect the drawing.
    */
   void drawTiledTinted(int imageId, int x, int y, int width, int height, int alpha, int layer, int flip, int rotation) {
      int xx = 0;
      int yy = 0;
      int i = imageId;
      int a = alpha;
      x = x * 14 / 10;
      y = y * 14 / 10 + offsetY;
      width = width * 14 / 10;
      height = height * 14 / 10 + offsetY;
      i = loadImage(i);
      if (imageId >= 1128) {
         xx = 0;
         yy = 0;
      } else {
         xx = SpriteAnchors.offsets[imageId][0];
         yy = SpriteAnchors.offsets[imageId][1];
      }
      int imgW = imageCache[i].getWidth();
      int imgH = imageCache[i].getHeight();
      // With offsetY at 0, a passed height of -1 is still -1 here, since -14/10 truncates to -1,
      // and it then falls back to getImageDimension(imageId, 2).
      if (height == -1)
         height = getImageDimension(imageId, 2);
      // alpha level index to an 8-bit alpha value
      if ((a = alpha) == 0) {
         a = 0xff;
      } else if (a == 1) {
         a = 0xff * 3 / 4;
      } else if (a == 2) {
         a = 0xff * 2 / 4;
      } else if (a == 3) {
         a = 64;
      }

      // Full opacity or noBlend draws the cached image directly and skips the per-pixel copy.
      if (a == 0xff || noBlend) {
         // Tiles step by the image size until they reach the area's far edge, so the last tile may
         // overhang: width 50 with a 20-pixel image draws at x, x+20 and x+40. A zero or negative
         // width or height draws nothing.
         for (int curX = x; curX < x + width; curX += imgW) {
            for (int curY = y; curY < y + height; curY += imgH)
               graphics.drawRegion(imageCache[i], 0, 0, imgW, imgH, Sprite.TRANS_NONE, curX - xx, curY - yy,
                     Graphics.TOP | Graphics.LEFT);
         }
      } else {
         // The copy is rebuilt on every call, costing one int per pixel plus a new image.
         int[] pixelData = new int[imgW * imgH];
         imageCache[i].getRGB(pixelData, 0, imgW, 0, 0, imgW, imgH);

         for (int count = 0; count < pixelData.length; count++) {
            int p = pixelData[count];

            // The alpha of visible pixels is replaced, not scaled, so fully transparent pixels
            // stay hidden while a half-transparent edge pixel takes the full level a.
            if ((p & 0xff000000) != 0) {
               pixelData[count] = a << 24 | (p & 0xffffff);
            }
         }

         // Passing true keeps the alpha channel of the edited pixels when the image is built.
         Image tempImage = Image.createRGBImage(pixelData, imgW, imgH, true);
         for (int curX = x; curX < x + width; curX += imgW) {
            for (int curY = y; curY < y + height; curY += imgH)
               graphics.drawRegion(tempImage, 0, 0, imgW, imgH, Sprite.TRANS_NONE, curX - xx, curY - yy,
                     Graphics.TOP | Graphics.LEFT);
         }

         // Dropping both references lets the temporary buffers be collected once drawing is done.
         pixelData = null;
         tempImage = null;
      }
   }

   /**
    * flip 1 selects the mirrored transforms and rotation 0 to 3 picks the quarter turn; any other
    * combination leaves f at TRANS_NONE and both anchor offsets at 0.
    */
   void drawSpriteRotated(int x, int y, int imageId, int alpha, int layer, int flip, int rotation) {
      int borderW = 0;
      int borderH = 0;
      int f = 0;
      int i = imageId;
      x = x * 14 / 10;
      y = y * 14 / 10 + offsetY;
      int a = 0;
      i = loadImage(i);
      int imgW = imageCache[i].getWidth();
      int imgH = imageCache[i].getHeight();
      // Mirrored without rotation, the x anchor is measured from the right edge: width 30 and
      // anchor x 10 give borderW 20.
      if (flip == 1) {
         if (rotation == 0) {
            f = Sprite.TRANS_MIRROR;
            borderW = imageCache[i].getWidth() - SpriteAnchors.offsets[imageId][0];
            borderH = SpriteAnchors.offsets[imageId][1];
         } else if (rotation == 1) {
            f = Sprite.TRANS_MIRROR_ROT90;
            int w = imageCache[i].getHeight();
            int h = imageCache[i].getWidth();
            borderW = w - SpriteAnchors.offsets[imageId][1];
            borderH = h - SpriteAnchors.offsets[imageId][0];
         } else if (rotation == 2) {
            f = Sprite.TRANS_MIRROR_ROT180;
            imgW = imageCache[i].getWidth();
            imgH = imageCache[i].getHeight();
            borderW = SpriteAnchors.offsets[imageId][0];
            borderH = imgH - SpriteAnchors.offsets[imageId][1];
         } else if (rotation == 3) {
            f = Sprite.TRANS_MIRROR_ROT270;
            int w = imageCache[i].getHeight();
            imgW = imageCache[i].getWidth();
            borderW = SpriteAnchors.offsets[imageId][1];
            borderH = SpriteAnchors.offsets[imageId][0];
         }
      } else if (flip == 0) {
         f = Sprite.TRANS_NONE;
         if (rotation == 0) {

            borderW = SpriteAnchors.offsets[imageId][0];
            borderH = SpriteAnchors.offsets[imageId][1];
         } else if (rotation == 1) {
            // An unmirrored quarter turn measures across from the source height and keeps anchor x
            // as the vertical offset: height 16 and anchor y 4 give borderW 12.
            f = Sprite.TRANS_ROT90;
            int w = imageCache[i].getHeight();
            int h = imageCache[i].getWidth();
            borderW = w - SpriteAnchors.offsets[imageId][1];
            borderH = SpriteAnchors.offsets[imageId][0];
         } else if (rotation == 2) {
            // A half turn measures both anchors from the far edges less one: width 20 and anchor x
            // 5 give borderW 14.
            f = Sprite.TRANS_ROT180;
            int w = imageCache[i].getWidth();
            int h = imageCache[i].getHeight();
            borderW = w - SpriteAnchors.offsets[imageId][0] - 1;
            borderH = h - SpriteAnchors.offsets[imageId][1] - 1;
         } else if (rotation == 3) {
            // Three quarter turns use anchor y across and width minus anchor x down.
            f = Sprite.TRANS_ROT270;
            int w = imageCache[i].getHeight();
            imgW = imageCache[i].getWidth();

            borderW = SpriteAnchors.offsets[imageId][1];
            borderH = imgW - SpriteAnchors.offsets[imageId][0];
         }

      }

      switch (alpha) {
         case 0:
            a = 0xff;
            break;
         case 1:
            a = 0xff * 6 / 8;
            break;
         case 2:
            a = 0xff * 4 / 8;
            break;
         case 3:
            a = 64;
            break;
         case 4:
            a = 25;
            break;
         case 5:
            a = 0;
            break;
      }

      // Width and height are re-read from the cache because drawRegion takes its source region in
      // untransformed coordinates.
      imgW = imageCache[i].getWidth();
      imgH = imageCache[i].getHeight();

      graphics.drawRegion(imageCache[i], 0, 0, imgW, imgH, f, x - borderW, y - borderH,
            Graphics.TOP | Graphics.LEFT);
   }

   /**
    * Uses the same anchor handling as drawSpriteRotated, but an alpha level below full opacity
    * draws a translucent copy; levels outside 0 to 5 fall back to full opacity through the default
    * case.
    */
   void drawTiledTinted(int x, int y, int imageId, int alpha, int layer, int flip, int rotation) {
      int borderW = 0;
      int borderH = 0;
      int f = 0;
      int i = imageId;
      x = x * 14 / 10;
      y = y * 14 / 10 + offsetY;
      int a = 0;
      i = loadImage(i);
      int imgW = imageCache[i].getWidth();
      int imgH = imageCache[i].getHeight();
      if (flip == 1) {
         if (rotation == 0) {
            f = Sprite.TRANS_MIRROR;
            borderW = imageCache[imageId].getWidth() - SpriteAnchors.offsets[imageId][0];
            borderH = SpriteAnchors.offsets[imageId][1];
         } else if (rotation == 1) {
            f = Sprite.TRANS_MIRROR_ROT90;
            int w = imageCache[i].getHeight();
            int h = imageCache[i].getWidth();
            borderW = w - SpriteAnchors.offsets[imageId][1];
            borderH = h - SpriteAnchors.offsets[imageId][0];
         } else if (rotation == 2) {
            f = Sprite.TRANS_MIRROR_ROT180;
            imgW = imageCache[i].getWidth();
            imgH = imageCache[i].getHeight();
            borderW = SpriteAnchors.offsets[imageId][0];
            borderH = imgH - SpriteAnchors.offsets[imageId][1];
         } else if (rotation == 3) {
            f = Sprite.TRANS_MIRROR_ROT270;
            int w = imageCache[i].getHeight();
            imgH = imageCache[i].getWidth();
            borderW = SpriteAnchors.offsets[imageId][1];
            borderH = SpriteAnchors.offsets[imageId][0];
         }
      } else if (flip == 0) {
         if (rotation == 0) {
            f = Sprite.TRANS_NONE;
            borderW = SpriteAnchors.offsets[imageId][0];
            borderH = SpriteAnchors.offsets[imageId][1];
         } else if (rotation == 1) {
            f = Sprite.TRANS_ROT90;
            int w = imageCache[i].getHeight();
            int h = imageCache[i].getHeight();
            borderW = w - SpriteAnchors.offsets[imageId][1];
            borderH = SpriteAnchors.offsets[imageId][0];
         } else if (rotation == 2) {
            f = Sprite.TRANS_ROT180;
            int w = imageCache[i].getWidth();
            int h = imageCache[i].getHeight();
            borderW = w - SpriteAnchors.offsets[imageId][0] - 1;
            borderH = h - SpriteAnchors.offsets[imageId][1] - 1;
         } else if (rotation == 3) {
            f = Sprite.TRANS_ROT270;
            int w = imageCache[i].getHeight();
            imgH = imageCache[i].getWidth();
            borderW = SpriteAnchors.offsets[imageId][1];
            borderH = imgH - SpriteAnchors.offsets[imageId][0];
         }
      }

      // Levels 0 to 5 give 255, 191, 127, 64, 25 and 0; level 5 makes every pixel fully
      // transparent.
      switch (alpha) {
         case 0:
            a = 0xff;
            break;
         case 1:
            a = 0xff * 6 / 8;
            break;
         case 2:
            a = 0xff * 4 / 8;
            break;
         case 3:
            a = 64;
            break;
         case 4:
            a = 25;
            break;
         case 5:
            a = 0;
            break;
         default:
            a = 0xff;
            break;
      }

      imgW = imageCache[i].getWidth();
      imgH = imageCache[i].getHeight();
      if (a == 0xff || noBlend) {

         graphics.drawRegion(imageCache[i], 0, 0, imgW, imgH, f, x - borderW, y - borderH,
               Graphics.TOP | Graphics.LEFT);
      } else {

         // The copy is built from the untransformed pixels and f is applied by drawRegion, so
         // mirroring and rotation still hold on the translucent path.
         int[] pixelData = new int[imgW * imgH];
         imageCache[i].getRGB(pixelData, 0, imgW, 0, 0, imgW, imgH);

         for (int count = 0; count < pixelData.length; count++) {
            int p = pixelData[count];

            if ((p & 0xff000000) != 0) {
               pixelData[count] = a << 24 | (p & 0xffffff);
            }
         }

         Image tempImage = Image.createRGBImage(pixelData, imgW, imgH, true);

         graphics.drawRegion(tempImage, 0, 0, imgW, imgH, f, x - borderW, y - borderH, Graphics.TOP | Graphics.LEFT);

         pixelData = null;
         tempImage = null;
      }
   }

   /**
    * Draws a string with no 14/10 scaling; only offsetY is added. flag 0 centers on x, 1 starts at
    * x, 2 ends at x, and any other flag sets the color but draws nothing.
    */
   void drawText2(int x, int y, String text, int color, int flag) {
      y += offsetY;

      graphics.setColor(color);

      if (flag == 0) {
         graphics.drawString(text, x, y, Graphics.TOP | Graphics.HCENTER);
      } else if (flag == 1) {
         graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
      } else if (flag == 2) {
         graphics.drawString(text, x, y, Graphics.TOP | Graphics.RIGHT);
      }
   }

   /**
    * Draws an image at the unscaled point, with only offsetY added, less its anchor; ids of 1128
    * and above get no anchor.
    */
   void drawSpriteClipped(int x, int y, int imageId, int icon) {
      int borderW = 0;
      int borderH = 0;
      makeColor(32, 144, 32);
      y += offsetY;
      int i = loadImage(imageId);
      if (imageId >= 1128) {
         borderW = 0;
         borderH = 0;
      } else {
         borderW = SpriteAnchors.offsets[imageId][0];
         borderH = SpriteAnchors.offsets[imageId][1];
      }

      int imgW = imageCache[i].getWidth();
      int imgH = imageCache[i].getHeight();

      // The clip values measure how far the anchored image crosses the left and top edges: anchor
      // x 10 at x 4 gives clipX1 6 and clipX2 0.
      int clipX1 = max(0, borderW - x);
      int clipY1 = max(0, borderH - y);
      int clipX2 = max(0, x - borderW);
      int clipY2 = max(0, y - borderH);
      int clipW = min(imgW, imgW - clipX1);
      int clipH = min(imgH, imgH - clipY1);

      graphics.drawImage(imageCache[i], x - borderW, y - borderH, Graphics.TOP | Graphics.LEFT);
   }

   /**
    * Draws an image at the unscaled point with its anchor, nudging some ids: 803, 42 and 44 add
    * one to the y anchor so the image sits one pixel higher, and 804 and 43 add two to the x
    * anchor so it sits two pixels further left.
    */
   void drawIcon(int x, int y, int imageId) {
      int iconW = 0;
      int iconH = 0;
      int i = 0;
      y += offsetY;
      i = loadImage(imageId);
      if (imageId == 803) {
         iconW = SpriteAnchors.offsets[imageId][0];
         iconH = SpriteAnchors.offsets[imageId][1] + 1;
      } else if (imageId == 804) {
         iconW = SpriteAnchors.offsets[imageId][0] + 2;
         iconH = SpriteAnchors.offsets[imageId][1];
      } else if (imageId == 42) {
         iconW = SpriteAnchors.offsets[imageId][0];
         iconH = SpriteAnchors.offsets[imageId][1] + 1;
      } else if (imageId == 43) {
         iconW = SpriteAnchors.offsets[imageId][0] + 2;
         iconH = SpriteAnchors.offsets[imageId][1];
      } else if (imageId == 44) {
         iconW = SpriteAnchors.offsets[imageId][0];
         iconH = SpriteAnchors.offsets[imageId][1] + 1;
      } else if (imageId >= 1128) {
         iconW = 0;
         iconH = 0;
      } else {
         iconW = SpriteAnchors.offsets[imageId][0];
         iconH = SpriteAnchors.offsets[imageId][1];
      }

      graphics.drawImage(imageCache[i], x - iconW, y - iconH, Graphics.TOP | Graphics.LEFT);
   }

   /**
    * Tiles an image over an area without scaling and without any anchor, since xx and yy stay 0;
    * only y is shifted by offsetY. Alpha levels map as in drawTiledTinted.
    */
   void drawTiledRegion(int imageId, int x, int y, int width, int height, int alpha, int layer, int flip, int rotation) {
      int xx = 0;
      int yy = 0;
      int borderH = 0;
      int i = imageId;
      y += offsetY;
      int a = alpha;
      i = loadImage(i);
      int imgW = imageCache[i].getWidth();
      int imgH = imageCache[i].getHeight();
      if ((a = alpha) == 0) {
         a = 0xff;
      } else if (a == 1) {
         a = 0xff * 3 / 4;
      } else if (a == 2) {
         a = 0xff * 2 / 4;
      } else if (a == 3) {
         a = 64;
      }

      if (a == 0xff || noBlend) {
         // Width 50 with a 20-pixel image draws tiles at x, x+20 and x+40, so the last one may
         // spill past the area.
         for (int curX = x; curX < x + width; curX += imgW) {
            for (int curY = y; curY < y + height; curY += imgH)
               graphics.drawRegion(imageCache[i], 0, 0, imgW, imgH, Sprite.TRANS_NONE, curX - xx, curY - yy,
                     Graphics.TOP | Graphics.LEFT);
         }
      } else {
         int[] pixelData = new int[imgW * imgH];
         imageCache[i].getRGB(pixelData, 0, imgW, 0, 0, imgW, imgH);

         for (int count = 0; count < pixelData.length; count++) {
            int p = pixelData[count];

            if ((p & 0xff000000) != 0) {
               pixelData[count] = a << 24 | (p & 0xffffff);
            }
         }

         Image tempImage = Image.createRGBImage(pixelData, imgW, imgH, true);
         for (int curX = x; curX < x + width; curX += imgW) {
            for (int curY = y; curY < y + height; curY += imgH)
               graphics.drawRegion(tempImage, 0, 0, imgW, imgH, Sprite.TRANS_NONE, curX - xx, curY - yy,
                     Graphics.TOP | Graphics.LEFT);
         }

         pixelData = null;
         tempImage = null;
      }
   }

   /**
    * Uses the same flip and rotation anchors as drawSpriteRotated but leaves x unscaled and only
    * shifts y by offsetY.
    */
   void drawSpriteRotatedAt(int x, int y, int imageId, int alpha, int layer, int flip, int rotation) {
      int borderW = 0;
      int borderH = 0;
      int xx = 0;
      int yy = 0;
      int i = imageId;
      int f = 0;
      y += offsetY;
      i = loadImage(i);
      int imgW = imageCache[i].getWidth();
      int imgH = imageCache[i].getHeight();
      if (flip == 1) {
         if (rotation == 0) {
            f = Sprite.TRANS_MIRROR;
            borderW = imageCache[i].getWidth() - SpriteAnchors.offsets[imageId][0];
            borderH = SpriteAnchors.offsets[imageId][1];
         } else if (rotation == 1) {
            f = Sprite.TRANS_MIRROR_ROT90;
            int w = imageCache[i].getHeight();
            int h = imageCache[i].getWidth();
            borderW = w - SpriteAnchors.offsets[imageId][1];
            borderH = h - SpriteAnchors.offsets[imageId][0];
         } else if (rotation == 2) {
            f = Sprite.TRANS_MIRROR_ROT180;
            imgW = imageCache[i].getWidth();
            imgH = imageCache[i].getHeight();
            borderW = SpriteAnchors.offsets[imageId][0];
            borderH = imgH - SpriteAnchors.offsets[imageId][1];
         } else if (rotation == 3) {
            f = Sprite.TRANS_MIRROR_ROT270;
            xx = imageCache[i].getHeight();
            yy = imageCache[i].getWidth();
            borderW = SpriteAnchors.offsets[imageId][1];
            borderH = SpriteAnchors.offsets[imageId][0];
         }
      } else if (flip == 0) {
         if (rotation == 0) {
            f = Sprite.TRANS_NONE;
            borderW = SpriteAnchors.offsets[imageId][0];
            borderH = SpriteAnchors.offsets[imageId][1];
         } else if (rotation == 1) {
            f = Sprite.TRANS_ROT90;
            int w = imageCache[i].getHeight();
            imgW = imageCache[i].getWidth();
            borderW = w - SpriteAnchors.offsets[imageId][1];
            borderH = SpriteAnchors.offsets[imageId][0];
         } else if (rotation == 2) {
            f = Sprite.TRANS_ROT180;
            int w = imageCache[i].getWidth();
            int h = imageCache[i].getHeight();
            borderW = w - SpriteAnchors.offsets[imageId][0] - 1;
            borderH = h - SpriteAnchors.offsets[imageId][1] - 1;
         } else if (rotation == 3) {
            f = Sprite.TRANS_ROT270;
            xx = imageCache[i].getHeight();
            yy = imageCache[i].getWidth();
            borderW = SpriteAnchors.offsets[imageId][1];
            borderH = yy - SpriteAnchors.offsets[imageId][0];
         }
      }

      switch (alpha) {
         case 0:
            alpha = 0xff;
            break;
         case 1:
            alpha = 0xff * 6 / 8;
            break;
         case 2:
            alpha = 0xff * 4 / 8;
            break;
         case 3:
            alpha = 64;
            break;
         case 4:
            alpha = 25;
            break;
         case 5:
            alpha = 0;
            break;
      }

      int w = imageCache[i].getWidth();
      int h = imageCache[i].getHeight();
      // Only a level of -1 reaches this branch, since the switch never yields -1; both branches
      // finish by drawing the cached image with transform f.
      if (alpha == -1) {
         int[] pixelData = new int[w * h];
         imageCache[i].getRGB(pixelData, 0, w, 0, 0, w, h);

         for (int count = 0; count < pixelData.length; count++) {
            int p = pixelData[count];

            if ((p & 0xff000000) != 0) {
               pixelData[count] = alpha << 24 | (p & 0xffffff);
            }
         }

         Image tempImage = Image.createRGBImage(pixelData, w, h, true);

         graphics.drawRegion(imageCache[i], 0, 0, w, h, f, x - borderW, y - borderH,
               Graphics.TOP | Graphics.LEFT);

         pixelData = null;
         tempImage = null;
      } else {
         graphics.drawRegion(imageCache[i], 0, 0, w, h, f, x - borderW, y - borderH,
               Graphics.TOP | Graphics.LEFT);
      }
   }

   /**
    * Draws an image with its top-left corner at the unscaled point, y shifted by offsetY; borderW
    * and borderH stay 0, and flip and rotation do not change the result.
    */
   void drawSpriteAlpha(int x, int y, int imageId, int alpha, int layer, int flip, int rotation) {
      int borderW = 0;
      int borderH = 0;
      int i = loadImage(imageId);
      y += offsetY;

      // Levels 0 to 5 map to 255, 191, 127, 64, 25 and 0; other values pass through as raw alpha,
      // so 200 tints every visible pixel to 200.
      switch (alpha) {
         case 0:
            alpha = 0xff;
            break;
         case 1:
            alpha = 0xff * 6 / 8;
            break;
         case 2:
            alpha = 0xff * 4 / 8;
            break;
         case 3:
            alpha = 64;
            break;
         case 4:
            alpha = 25;
            break;
         case 5:
            alpha = 0;
            break;
      }

      int imgW = imageCache[i].getWidth();
      int imgH = imageCache[i].getHeight();
      if (alpha == 0xff || noBlend) {
         graphics.drawRegion(imageCache[i], 0, 0, imgW, imgH, Sprite.TRANS_NONE, x - borderW, y - borderH,
               Graphics.TOP | Graphics.LEFT);
      } else {
         // The translucent path builds a one-off ARGB copy on each call, as the tiled methods do.
         int[] pixelData = new int[imgW * imgH];
         imageCache[i].getRGB(pixelData, 0, imgW, 0, 0, imgW, imgH);

         for (int count = 0; count < pixelData.length; count++) {
            int p = pixelData[count];

            if ((p & 0xff000000) != 0) {
               pixelData[count] = alpha << 24 | (p & 0xffffff);
            }
         }

         Image tempImage = Image.createRGBImage(pixelData, imgW, imgH, true);
         graphics.drawRegion(tempImage, 0, 0, imgW, imgH, Sprite.TRANS_NONE, x - borderW, y - borderH,
               Graphics.TOP | Graphics.LEFT);

         pixelData = null;
         tempImage = null;
      }
   }

   /**
    * Touches only cellCount2 and blinkPhase; other counters keep their values, unlike resetGame,
    * which sets blinkPhase to 0.
    */
   void resetDrawState() {
      cellCount2 = 0;
      blinkPhase = 0xa;
   }

   /**
    * Resets offsetY to 0 so the draw methods add no vertical shift while the host paints, and
    * clips to backgroundTiles by screenHeight. The clip is set before the host loads sprites and
    * paints its animation into graphics.
    */
   void render() {
      offsetY = 0;
      setClipClamped(0, 0, backgroundTiles, screenHeight);
      host.loadSprites();

      host.paintAnimation(graphics);
   }

   /**
    * Clears every imageCache slot listed in unloadIds, then requests one collection; an id listed
    * twice is simply cleared twice.
    */
   void releaseImages2() {
      int i = 0;

      for (i = 0; i < unloadIds.length; i++) {
         imageCache[unloadIds[i]] = null;
      }

      // System.gc is only a request, so memory may not be reclaimed at once.
      System.gc();
   }

   void updateTick(int i) {
   }

   /**
    * Restores starting values: step 4, no pending action, unpaused, battleActive -1 and chosen
    * animationTable entries. animationTable needs at least four rows of two entries, or this
    * throws ArrayIndexOutOfBoundsException.
    */
   void resetGame() {
      currentStep = 4;
      cellCount2 = 0;
      // Only these five entries are reset; the rest of the table keeps its values.
      animationTable[3][1] = -108;
      animationTable[0][1] = 0;
      animationTable[1][1] = 0;
      animationTable[2][0] = 0;
      animationTable[2][1] = 0;
      blinkPhase = 0;
      actionPending = 0;
      gamePaused = false;
      battleActive = -1;
   }

   /**
    * Works like releaseImages2 but over releaseIds, and it requests a collection after each slot
    * instead of once at the end.
    */
   void releaseUnusedImages() {
      for (int i = 0; i < releaseIds.length; ++i) {
         imageCache[releaseIds[i]] = null;

         System.gc();
      }

   }

/*
 * Runs a timed title scene on a Canvas. update() is the per-frame driver: it steps the scene
 * counter cellCount2, lets updateLayout() move the offsets in animationTable, repaints through
 * paintScene(), then overlays bands, lines and menu items chosen by blinkPhase. drawStage() is a
 * separate staged animation that advances blinkPhase itself and draws icon groups placed from
 * per-phase offset tables. startGame() picks the starting phase and difficulty, and handleKey7()
 * either speeds the staged animation up or restarts the scene. cellCount2, blinkPhase,
 * animationTable and the clip fields are shared by all of these, so the order of calls within a
 * frame matters.
 */

    /**
     * labelIds, dirtyFlagsK, altIconIds and releaseIds hold image ids that are passed to the draw
     * calls. The highest indexes used set their minimum lengths: 9 for labelIds, 23 for
     * dirtyFlagsK and altIconIds, and 24 for releaseIds.
     */
    public final int[] labelIds;
    public final int[] dirtyFlagsK;


    /**
     * offsetY, clipWidth and screenHeight2 are written just before each resetClip() call.
     * paintScene() also reuses screenHeight2 as the vertical base for its sprites, so later code
     * sees whatever clip height was set last.
     */
    int offsetY;
    /**
     * startGame() and handleKey7() clear this, so the next paintScene() rebuilds the border into
     * the buffer instead of flushing the stored copy.
     */
    boolean initialized;
    int animationState;
    int pendingState;
    /**
     * Scene step. Below 110 it advances five per frame through the layout steps. From 1001 to 1009
     * it drives the staggered bounce, and at 1100 and above it toggles between an even value and
     * the next odd one.
     */
    int cellCount2;
    /**
     * Rows are [x, y] offset pairs. Row 3 shifts the side sprites, row 0 the bottom corners, and
     * row 1 the group drawn when battleActive is 5. Row 2 places dirtyFlagsK[16], measured in from
     * the right and bottom edges.
     */
    int[][] animationTable;
    public final int baseX2;
    /**
     * This array is read with its index clamped to 8, so it needs at least nine entries. The last
     * entry is the offset each group keeps once the bounce has played out.
     */
    int[] sequence;

    /**
     * Advances blinkPhase once per call and draws the icons for that phase. Each group appears at
     * its own start phase and disappears at 115. Coordinates come from per-group rows of
     * ShortPairTable.pairTable and ImageTable.frames, indexed by the phase, which can reach 113.
     */
    void drawStage() {
        int dx, dy;

        // advance the animation, faster once it has been skipped
        if (blinkPhase < 113) {
            // handleKey7() sets animationState to 1, but the +5 step only applies from phase 11.
            // The cap makes the last jump land exactly on 113, e.g. 110 becomes 113 rather than
            // 115. Once the phase reaches 113, the outer test stops all further advancing.
            if (animationState == 1 && blinkPhase >= 11) {
                blinkPhase += 5;
                if (blinkPhase > 112)
                    blinkPhase = 113;
            } else if (animationState == 0)
                blinkPhase++;
        }
        // Widens the clip to 297 by 213 with no top offset for this drawing. At the end the clip
        // is set to the fixed values 8, 288 and 202, not to whatever the caller had before.
        offsetY = 0;
        clipWidth = 297;
        screenHeight2 = 213;
        resetClip();
        // Clears the whole backgroundTiles by screenHeight area on every call, so every icon below
        // is redrawn from scratch each frame.
        fillRectRaw(0, 0, backgroundTiles, screenHeight, 0x28, 0x2e, 0x37);
        if (blinkPhase >= 11 && blinkPhase < 115) {
            // Each position is halfWidth or halfHeight plus this group's table offset at the
            // current phase.
            dx = halfWidth + ShortPairTable.pairTable[0][blinkPhase][0];
            dy = halfHeight + ShortPairTable.pairTable[0][blinkPhase][1];
            drawIcon(dx, dy, releaseIds[0]);
            if (blinkPhase >= 21)
                drawIcon(halfWidth + ShortPairTable.pairTable[1][blinkPhase][0], halfHeight + ShortPairTable.pairTable[1][blinkPhase][1], releaseIds[1]);
            if (blinkPhase >= 26)
                drawIcon(halfWidth + ShortPairTable.pairTable[2][blinkPhase][0], halfHeight + ShortPairTable.pairTable[2][blinkPhase][1], releaseIds[2]);
        }
        if (blinkPhase >= 33 && blinkPhase < 115) {
            drawIcon(halfWidth + ShortPairTable.pairTable[3][blinkPhase][0], halfHeight + ShortPairTable.pairTable[3][blinkPhase][1], releaseIds[3]);
            drawIcon(halfWidth + ShortPairTable.pairTable[4][blinkPhase][0], halfHeight + ShortPairTable.pairTable[4][blinkPhase][1] - 2, releaseIds[4]);
        }
        if (blinkPhase >= 46 && blinkPhase < 115) {
            drawIcon(halfWidth + ShortPairTable.pairTable[9][blinkPhase][0], halfHeight + ShortPairTable.pairTable[9][blinkPhase][1], releaseIds[9]);
            drawIcon(halfWidth + ShortPairTable.pairTable[10][blinkPhase][0], halfHeight + ShortPairTable.pairTable[10][blinkPhase][1], releaseIds[10]);
            // Groups 11 and 12 each show on a single phase (52, then 53), which gives a two-frame
            // flash.
            if (blinkPhase == 52)
                drawIcon(halfWidth + ShortPairTable.pairTable[11][blinkPhase][0], halfHeight + ShortPairTable.pairTable[11][blinkPhase][1], releaseIds[11]);
            if (blinkPhase == 53)
                drawIcon(halfWidth + ShortPairTable.pairTable[12][blinkPhase][0], halfHeight + ShortPairTable.pairTable[12][blinkPhase][1], releaseIds[12]);
            // Over phases 52 to 55, frames group 0 shows on all four phases and group 1 only on 53
            // and 55. Group 2 takes over from 56.
            if (blinkPhase >= 52 && blinkPhase <= 55)
                drawIcon(halfWidth + ImageTable.frames[0][blinkPhase][0], halfHeight + ImageTable.frames[0][blinkPhase][1], releaseIds[13]);
            if (blinkPhase == 53 || blinkPhase == 55)
                drawIcon(halfWidth + ImageTable.frames[1][blinkPhase][0], halfHeight + ImageTable.frames[1][blinkPhase][1], releaseIds[14]);
            if (blinkPhase >= 56)
                drawIcon(halfWidth + ImageTable.frames[2][blinkPhase][0], halfHeight + ImageTable.frames[2][blinkPhase][1], releaseIds[15]);
        }
        if (blinkPhase >= 46 && blinkPhase < 115) {
            drawIcon(halfWidth + ImageTable.frames[3][blinkPhase][0], halfHeight + ImageTable.frames[3][blinkPhase][1], releaseIds[16]);
            drawIcon(halfWidth + ImageTable.frames[4][blinkPhase][0], halfHeight + ImageTable.frames[4][blinkPhase][1], releaseIds[17]);
            // Group 5 is drawn on 52 and 54 and then steadily from 56, so it alternates with
            // frames group 1 above.
            if (blinkPhase == 52 || blinkPhase == 54 || blinkPhase >= 56)
                drawIcon(halfWidth + ImageTable.frames[5][blinkPhase][0], halfHeight + ImageTable.frames[5][blinkPhase][1], releaseIds[18]);
        }
        if (blinkPhase >= 60 && blinkPhase < 115) {
            drawIcon(halfWidth + ImageTable.frames[6][blinkPhase][0], halfHeight + ImageTable.frames[6][blinkPhase][1], releaseIds[19]);
            // Groups 7 and 8 hand over at 75: group 7 covers 70 to 74, and group 8 shows from 75
            // on.
            if (blinkPhase >= 70 && blinkPhase <= 74)
                drawIcon(halfWidth + ImageTable.frames[7][blinkPhase][0], halfHeight + ImageTable.frames[7][blinkPhase][1], releaseIds[20]);
            if (blinkPhase >= 75)
                drawIcon(halfWidth + ImageTable.frames[8][blinkPhase][0], halfHeight + ImageTable.frames[8][blinkPhase][1], releaseIds[21]);
        }
        // This tiled overlay has no upper bound, so it stays once phase 91 is reached and covers
        // everything drawn before it. Groups 9 and 10 and the labels are drawn after it and remain
        // on top.
        if (blinkPhase >= 91) {
            drawTiledRegion(24, 0, 0, backgroundTiles, screenHeight, 127, 0, 0, 0x00);
        }
        if (blinkPhase >= 76 && blinkPhase < 115) {
            drawIcon(halfWidth + ImageTable.frames[9][blinkPhase][0], halfHeight + ImageTable.frames[9][blinkPhase][1], releaseIds[22]);
        }
        if (blinkPhase >= 90 && blinkPhase < 115) {
            // Group 10 gets fixed extra offsets of +3 and +10 on top of its table values.
            drawIcon(halfWidth + ImageTable.frames[10][blinkPhase][0] + 3, halfHeight + 10 + ImageTable.frames[10][blinkPhase][1], releaseIds[23]);
        }
        if (blinkPhase >= 100) {
            // The fourth argument grows with the phase: 0 at 100 and 13 at the cap of 113.
            drawSpriteAlpha(0, halfHeight - 63 + 14, labelIds[8], blinkPhase - 100, 0, 0, 0);
        }
        // Once the animation has settled, labelIds[7] is hidden whenever blinkPhase3 is a multiple
        // of 3, so it shows on two ticks out of every three.
        if (blinkPhase >= 110 && (blinkPhase3 % 3) != 0) {
            drawIcon(halfWidth - 91, halfHeight + 35 + 20, labelIds[7]);
        }

        offsetY = 8;
        clipWidth = 288;
        screenHeight2 = 202;
        resetClip();
    }

    /**
     * Applies the offset change for the current value of cellCount2 only. Callers must increment
     * cellCount2 before each call and call it exactly once per step, because skipping or repeating
     * a step changes the accumulated offsets. Every third step from 5 to 41 raises row 0 and rocks
     * row 1. Steps 52 to 55 place row 2, and 60 to 71 scroll row 3 along with rows 0 and 1.
     */
    void updateLayout() {
        switch (cellCount2) {
            case 5:
                // Steps 5, 8, ..., 41 include seven +2 steps and six -2 steps, so row 1 ends 2
                // higher and row 0 ends 13 higher.
                animationTable[0][1]++;
                animationTable[1][1] += 2;
                break;
            case 8:
                animationTable[0][1]++;
                animationTable[1][1] -= 2;
                break;
            case 11:
                animationTable[0][1]++;
                animationTable[1][1] += 2;
                break;
            case 14:
                animationTable[0][1]++;
                animationTable[1][1] -= 2;
                break;
            case 17:
                animationTable[0][1]++;
                animationTable[1][1] += 2;
                break;
            case 20:
                animationTable[0][1]++;
                animationTable[1][1] -= 2;
                break;
            case 23:
                animationTable[0][1]++;
                animationTable[1][1] += 2;
                break;
            case 26:
                animationTable[0][1]++;
                animationTable[1][1] -= 2;
                break;
            case 29:
                animationTable[0][1]++;
                animationTable[1][1] += 2;
                break;
            case 32:
                animationTable[0][1]++;
                animationTable[1][1] -= 2;
                break;
            case 35:
                animationTable[0][1]++;
                animationTable[1][1] += 2;
                break;
            case 38:
                animationTable[0][1]++;
                animationTable[1][1] -= 2;
                break;
            // There is no break here, so step 41 falls into the 42 to 51 case and also sets
            // animationTable[1][0] to 64.
            case 41:
                animationTable[0][1]++;
                animationTable[1][1] += 2;
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
            case 51:
                // Steps 42 to 51 all assign the same value, so the result is the same whichever of
                // them the counter lands on.
                animationTable[1][0] = 64;
                break;
            case 52:
                animationTable[1][1]--;
                // Row 2 is assigned, not added to, so stepping through 52 to 55 always ends at
                // (69, 40) regardless of earlier values.
                animationTable[2][0] = 22;
                animationTable[2][1] = 20;
                break;
            case 53:
                animationTable[2][0] = 58;
                animationTable[2][1] = 33;
                break;
            case 54:
                animationTable[2][0] = 66;
                animationTable[2][1] = 38;
                break;
            case 55:
                animationTable[2][0] = 69;
                animationTable[2][1] = 40;
                break;
            case 60:
                // Row 3 gains 2+2+2+2+10+20+30+20+10+5+4+1 = 108 over steps 60 to 71. This exactly
                // cancels the -108 that startGame() writes before fast-forwarding, leaving row 3
                // at 0.
                animationTable[3][1] += 2;
                animationTable[0][1] += 2;
                animationTable[1][1] += 10;
                // Row 2's y drops by 20 on steps 60 and 61 only, taking it from 40 to 0. That
                // moves dirtyFlagsK[16] from screenHeight2 - 40 down to screenHeight2.
                animationTable[2][1] -= 20;
                break;
            case 61:
                animationTable[3][1] += 2;
                animationTable[0][1] += 2;
                animationTable[1][1] += 10;
                animationTable[2][1] -= 20;
                break;
            case 62:
                animationTable[3][1] += 2;
                animationTable[0][1] += 2;
                animationTable[1][1] += 10;
                break;
            case 63:
                animationTable[3][1] += 2;
                animationTable[0][1] += 2;
                animationTable[1][1] += 10;
                break;
            case 64:
                animationTable[3][1] += 10;
                animationTable[0][1] += 10;
                animationTable[1][1] += 20;
                break;
            case 65:
                animationTable[3][1] += 20;
                animationTable[0][1] += 20;
                animationTable[1][1] += 30;
                break;
            case 66:
                animationTable[3][1] += 30;
                animationTable[1][1] += 20;
                break;
            case 67:
                animationTable[3][1] += 20;
                break;
            case 68:
                animationTable[3][1] += 10;
                break;
            case 69:
                animationTable[3][1] += 5;
                break;
            case 70:
                animationTable[3][1] += 4;
                break;
            case 71:
                animationTable[3][1]++;
                break;
            // Steps 56 to 59, and every step past 71, leave the table unchanged.
            default:
                break;
        }
    }

    // paint scene
    void paintScene() {
        int y, dy;
        int oy;

        // The clip height is 10/14 of screenHeight plus one, e.g. 320 gives 229. screenHeight2
        // then also serves as the baseline for the sprites below.
        offsetY = 0;
        clipWidth = screenHeight;
        screenHeight2 = screenHeight * 10 / 14 + 1;
        resetClip();

        // The first call after initialized is cleared draws the border strips into the buffer
        // between beginBuffer() and endBuffer(). Later calls only flushBuffer(), so the border is
        // not redrawn every frame.
        if (!initialized) {
            beginBuffer();
            initialized = true;
            // Draws a tile every 4 pixels across 240 pixels of width, in a row at y 0 and another
            // at y 150.
            for (int j = 0; j < 240; j += 4) {
                drawIcon(j, 0, dirtyFlagsK[0]);
                drawIcon(j, 150, dirtyFlagsK[22]);
                if (screenHeight > 297)
                    fillRectRaw(0, 297, backgroundTiles, screenHeight, 72, 216, 248);
            }
            endBuffer();
        } else {
            flushBuffer();
        }
        // The left-side sprites sit at fixed heights below animationTable[3][1], so the scroll in
        // steps 60 to 71 moves them together.
        drawSprite(0, animationTable[3][1], dirtyFlagsK[2]);
        drawSprite(0, animationTable[3][1] + 33, dirtyFlagsK[4]);
        drawSprite(9, animationTable[3][1] + 78, dirtyFlagsK[6]);
        drawSprite(0, animationTable[3][1] + 120, dirtyFlagsK[8]);
        // The right-side sprites are placed relative to screenWidth2, in a column opposite the
        // left one.
        drawSprite(screenWidth2 - 76, animationTable[3][1], dirtyFlagsK[3]);
        drawSprite(screenWidth2 - 54, animationTable[3][1] + 16, dirtyFlagsK[5]);
        drawSprite(screenWidth2 - 70, animationTable[3][1] + 102, dirtyFlagsK[7]);
        drawSprite(screenWidth2 - 30, animationTable[3][1] + 101, dirtyFlagsK[9]);
        drawSprite(screenWidth2 - 43, animationTable[3][1] + 147, dirtyFlagsK[10]);
        drawSprite(screenWidth2 - 9, animationTable[3][1] + 175, dirtyFlagsK[11]);
        // dirtyFlagsK[1] is drawn four times: twice plain on the left, and twice mirrored and
        // anchored on screenWidth2 on the right.
        y = screenHeight2 + animationTable[0][1] - 34;
        dy = 2;
        drawSprite(0, y + dy, dirtyFlagsK[1]);
        drawSprite(19, screenHeight2 + animationTable[0][1] - 19, dirtyFlagsK[1]);
        drawSpriteMirrored(screenWidth2, y + dy, dirtyFlagsK[1], 1);
        drawSpriteMirrored(screenWidth2 - 29, screenHeight2 + animationTable[0][1] - 17, dirtyFlagsK[1], 1);
        // This group is drawn only when battleActive is 5. startGame() sets battleActive to -1.
        if (battleActive == 5) {
            // From step 52 these x values shift left by 1, or by 4 for dirtyFlagsK[12]. The extra
            // draws with the -16 argument start at step 41.
            drawSprite(77 - ((cellCount2 >= 52) ? 1 : 0), screenHeight2 + animationTable[1][1], dirtyFlagsK[13]);
            if (cellCount2 >= 41)
                drawSprite(77 - ((cellCount2 >= 52) ? 1 : 0), screenHeight2 + animationTable[1][1], dirtyFlagsK[13], -16);
            drawSprite(77 - ((cellCount2 >= 52) ? 4 : 0), screenHeight2 + animationTable[1][1] + ((cellCount2 >= 52) ? 2 : 0) - 109, dirtyFlagsK[12]);
            if (cellCount2 >= 41)
                drawSprite(77 - ((cellCount2 >= 52) ? 4 : 0), screenHeight2 + animationTable[1][1] + ((cellCount2 >= 52) ? 2 : 0) - 109, dirtyFlagsK[12], -16);
            // Before step 41, dirtyFlagsK[17] shows only while row 1 is nonzero. For example, row
            // 1 is 2 after step 5 and back to 0 after step 8, so the sprite appears and vanishes
            // in turn.
            if (cellCount2 < 41 && animationTable[1][1] != 0)
                drawSprite(77 - ((cellCount2 >= 52) ? 4 : 0), screenHeight2 + animationTable[1][1] + 4, dirtyFlagsK[17]);
            if (cellCount2 == 52)
                drawSprite(73, screenHeight2 + animationTable[1][1] + 5, dirtyFlagsK[17], -16);
            if (cellCount2 >= 52) {
                drawSprite(81, screenHeight2 + animationTable[1][1] + 3, dirtyFlagsK[18], -16);
            }
            if (cellCount2 >= 52) {
                drawSprite(77, screenHeight2 + animationTable[1][1] + 3, dirtyFlagsK[19], -16);
            }
        }
        drawSprite(screenWidth2 - animationTable[2][0], screenHeight2 - animationTable[2][1], dirtyFlagsK[16]);

        // past step 1000 each group bounces along the sequence offsets
        if (cellCount2 >= 72) {
            // The start values 1001 to 1006 stagger the bounce. At step 1005, for example, this
            // group uses sequence[0] while the 1001 groups are already at sequence[4]. Clamping
            // the index at 8 holds the final offset from 1009 upward.
            oy = cellCount2 >= 1005 ? sequence[min(cellCount2 - 1005, 8)] : 0;
            // The fourth argument counts down after the group appears: 3 at step 72, 1 at step 74,
            // and clamped to 0 from 75 on.
            drawTiledTinted(centerX - 30, 55 + oy, altIconIds[cellCount2 % 2], max(0, 75 - cellCount2), 0, 0, 0x00);
        }
        if (cellCount2 >= 75) {
            oy = cellCount2 >= 1006 ? sequence[min(cellCount2 - 1006, 8)] : 0;
            // (cellCount2 - 1) % 2 picks the opposite parity from the group above. Five steps per
            // frame flip the parity every frame, so the two alternate out of step.
            drawTiledTinted(centerX - 46, 82 + oy, altIconIds[2 + (cellCount2 - 1) % 2], max(0, 78 - cellCount2), 0, 0, 0x00);
        }
        if (cellCount2 >= 83) {
            oy = cellCount2 >= 1001 ? sequence[min(cellCount2 - 1001, 8)] : 0;
            // These plain sprites with the -16 argument start between steps 83 and 95. Tinted
            // copies at nearby offsets follow one to three steps later.
            drawSprite(centerX - 37, 51 + oy, altIconIds[4], -16);
        }
        if (cellCount2 >= 85) {
            oy = cellCount2 >= 1001 ? sequence[min(cellCount2 - 1001, 8)] : 0;
            drawSprite(centerX - 8, 50 + oy, altIconIds[5], -16);
        }
        if (cellCount2 >= 91) {
            oy = cellCount2 >= 1002 ? sequence[min(cellCount2 - 1002, 8)] : 0;
            drawSprite(centerX - 47, 75 + oy, altIconIds[7], -16);
            drawSprite(centerX - 57, 75 + oy, altIconIds[8], -16);
            drawSprite(centerX - 42, 87 + oy, altIconIds[22], -16);
        }
        if (cellCount2 >= 92) {
            oy = cellCount2 >= 1002 ? sequence[min(cellCount2 - 1002, 8)] : 0;
            drawSprite(centerX + 14, 74 + oy, altIconIds[9], -16);
            drawSprite(centerX + 14, 85 + oy, altIconIds[9], -16);
            drawSprite(centerX + 14, 96 + oy, altIconIds[9], -16);
        }
        if (cellCount2 >= 94) {
            oy = cellCount2 >= 1003 ? sequence[min(cellCount2 - 1003, 8)] : 0;
            drawSprite(centerX - 74, 57 + oy, altIconIds[10], -16);
            drawSprite(centerX - 75, 50 + oy, altIconIds[13], -16);
            drawSprite(centerX - 82, 72 + oy, altIconIds[14], -16);
            drawSprite(centerX + 56, 54 + oy, altIconIds[15], -16);
        }
        if (cellCount2 >= 95) {
            oy = cellCount2 >= 1003 ? sequence[min(cellCount2 - 1003, 8)] : 0;
            drawSprite(centerX + 55, 61 + oy, altIconIds[12], -16);
        }
        if (cellCount2 >= 84) {
            oy = cellCount2 >= 1001 ? sequence[min(cellCount2 - 1001, 8)] : 0;
            drawTiledTinted(centerX - 38, 48 + oy, altIconIds[4], max(0, 87 - cellCount2), 0, 0, 0x00);
        }
        if (cellCount2 >= 86) {
            oy = cellCount2 >= 1001 ? sequence[min(cellCount2 - 1001, 8)] : 0;
            drawTiledTinted(centerX - 8, 48 + oy, altIconIds[5], max(0, 89 - cellCount2), 0, 0, 0x00);
        }
        if (cellCount2 >= 93) {
            oy = cellCount2 >= 1002 ? sequence[min(cellCount2 - 1002, 8)] : 0;
            drawTiledTinted(centerX - 48, 73 + oy, altIconIds[7], max(0, 96 - cellCount2), 0, 0, 0x00);
        }
        if (cellCount2 >= 94) {
            oy = cellCount2 >= 1002 ? sequence[min(cellCount2 - 1002, 8)] : 0;
            drawTiledTinted(centerX - 58, 73 + oy, altIconIds[8], max(0, 97 - cellCount2), 0, 0, 0x00);
            drawTiledTinted(centerX + 12, 72 + oy, altIconIds[9], max(0, 97 - cellCount2), 0, 0, 0x00);
            drawTiledTinted(centerX + 12, 83 + oy, altIconIds[9], max(0, 97 - cellCount2), 0, 0, 0x00);
            drawTiledTinted(centerX + 12, 94 + oy, altIconIds[9], max(0, 97 - cellCount2), 0, 0, 0x00);
        }
        if (cellCount2 >= 92) {
            oy = cellCount2 >= 1002 ? sequence[min(cellCount2 - 1002, 8)] : 0;
            drawTiledTinted(centerX - 43, 85 + oy, altIconIds[22], max(0, 95 - cellCount2), 0, 0, 0x00);
        }
        if (cellCount2 >= 91) {
            oy = cellCount2 >= 1002 ? sequence[min(cellCount2 - 1002, 8)] : 0;
            // altIconIds[6] here and altIconIds[11] further down are drawn with a fixed 127 rather
            // than a countdown.
            drawTiledTinted(centerX + 18, 74 + oy, altIconIds[6], 127, 0, 0, 0x00);
        }
        if (cellCount2 >= 92) {
            oy = cellCount2 >= 1002 ? sequence[min(cellCount2 - 1002, 8)] : 0;
            drawTiledTinted(centerX + 16, 73 + oy, altIconIds[6], max(0, 95 - cellCount2), 0, 0, 0x00);
        }
        if (cellCount2 >= 97) {
            oy = cellCount2 >= 1003 ? sequence[min(cellCount2 - 1003, 8)] : 0;
            drawTiledTinted(centerX + 55, 52 + oy, altIconIds[15], max(0, 100 - cellCount2), 0, 0, 0x00);
        }
        if (cellCount2 >= 93) {
            oy = cellCount2 >= 1003 ? sequence[min(cellCount2 - 1003, 8)] : 0;
            drawTiledTinted(centerX + 41, 47 + oy, altIconIds[11], 127, 0, 0, 0x00);
        }
        if (cellCount2 >= 95) {
            oy = cellCount2 >= 1003 ? sequence[min(cellCount2 - 1003, 8)] : 0;
            drawTiledTinted(centerX - 75, 55 + oy, altIconIds[10], max(0, 98 - cellCount2), 0, 0, 0x00);
            drawTiledTinted(centerX + 39, 46 + oy, altIconIds[11], max(0, 98 - cellCount2), 0, 0, 0x00);
        }
        if (cellCount2 >= 96) {
            oy = cellCount2 >= 1003 ? sequence[min(cellCount2 - 1003, 8)] : 0;
            drawTiledTinted(centerX + 56, 59 + oy, altIconIds[12], max(0, 99 - cellCount2), 0, 0, 0x00);
        }
        if (cellCount2 >= 97) {
            oy = cellCount2 >= 1003 ? sequence[min(cellCount2 - 1003, 8)] : 0;
            drawTiledTinted(centerX - 76, 48 + oy, altIconIds[13], max(0, 100 - cellCount2), 0, 0, 0x00);
            drawTiledTinted(centerX - 83, 70 + oy, altIconIds[14], max(0, 100 - cellCount2), 0, 0, 0x00);
            // From step 97, when the last group appears, every paint sets endTimer to 3 if
            // mainState is 2.
            if (mainState == 2) {
                endTimer = 3;
            }
        }
    }

    /**
     * Only keyCode -5 is handled. Past phase 110 it restarts: cellCount2 at 1100 skips the layout
     * steps and the bounce, blinkPhase returns to 10, and clearing initialized forces the border
     * to be rebuilt. Within phases 11 to 110 it sets animationState, so drawStage() advances by 5.
     */
    void handleKey7(int keyCode) {
        if (keyCode == -5) {
            if (blinkPhase > 110) {
                cellCount2 = 1100;
                blinkPhase = 10;
                mainState = 3;
                initialized = false;
            } else if (blinkPhase >= 11 && blinkPhase <= 110) {
                animationState = 1;
            }
            // Independently of the phase, a matching saveKey sets difficulty from blocked: 0 gives
            // 1, 1 gives 2, and any other value leaves difficulty unchanged.
            if (blocked == 0) {
                if (saveKey == 671289) difficulty = 1;
            } else if (blocked == 1 && saveKey == 671289) {
                difficulty = 2;
            }
        }
    }

    /**
     * Sets defaults from saveKey and blocked, then lets doCount override them. doCount 2 starts
     * the phase at -1, 4 to 10 force difficulty 0 to 6, and 13 fast-forwards the scene. Any other
     * value keeps blinkPhase at 10.
     */
    void startGame() {
        battleActive = -1;
        difficulty = 0;
        if (saveKey == 671289) {
            if (blocked == 0)
                difficulty = 1;
            else
                difficulty = 2;
            battleActive = -1;
        }
        blinkPhase = 10;
        bannerHeight = 0;
        bannerOffset = 0;
        switch (doCount) {
            case 2:
                blinkPhase = -1;
                break;
            case 4:
                difficulty = 0;
                break;
            case 5:
                difficulty = 1;
                break;
            case 6:
                difficulty = 2;
                break;
            case 7:
                difficulty = 3;
                break;
            case 8:
                difficulty = 4;
                break;
            case 9:
                difficulty = 5;
                break;
            case 10:
                difficulty = 6;
                break;
            case 13:
                // fast-forward the scene to step 97
                cellCount2 = 0;
                animationTable[3][1] = -108;
                animationTable[0][1] = 0;
                animationTable[1][1] = 0;
                animationTable[2][0] = 0;
                animationTable[2][1] = 0;
                // The post-increment makes the body see steps 1 to 97, and the loop exits with
                // cellCount2 at 98, so update() continues with steps 99 to 103. The paintScene()
                // calls here also run its step-97 mainState check.
                for (;cellCount2++ < 97;) {
                    updateLayout();
                    paintScene();
                }
                blinkPhase = 0;
                difficulty = 0;
                break;
        }
        // Forces paintScene() to rebuild the border on the next frame.
        initialized = false;
    }

    /**
     * One frame: step cellCount2, paint the scene, draw the overlay for the current blinkPhase,
     * then move blinkPhase.
     */
    void update() {
        // Runs five steps per frame, calling updateLayout() after each one so no step's offset
        // change is lost. 0 becomes 5 after steps 1 to 5. The counter can pass 110, e.g. from 108
        // it runs to 113.
        if (cellCount2 < 110) {
            cellCount2++;
            updateLayout();
            cellCount2++;
            updateLayout();
            cellCount2++;
            updateLayout();
            cellCount2++;
            updateLayout();
            cellCount2++;
            updateLayout();
        } else {
            // At 1100 and above the counter alternates between a pair such as 1100 and 1101, so
            // the % 2 choices in paintScene() keep flipping while the bounce indexes stay clamped
            // at 8. Between 110 and 1099 the low bit is flipped instead, e.g. 110 and 111.
            if (cellCount2 >= 1100) {
                if (cellCount2 % 2 != 0)
                    cellCount2--;
                else
                    cellCount2++;
            } else
                cellCount2 ^= 1;
        }
        paintScene();
        // Phases -2 to -9 are reached as blinkPhase counts down by one per frame through the
        // decrement at the end of this method.
        switch (blinkPhase) {
            case -9:
                // The ++ here cancels the end-of-frame decrement, so blinkPhase holds at -9 while
                // cellCount2 is above 100.
                drawIntro2();
                blinkPhase++;
                break;
            case -8:
                int dy = centerY + 27;
                fillScaledRect(0, dy, screenWidth2, 17, 0xff, 0xff, 0xff);
                drawTiledTinted(labelIds[7], 0, dy - 5, screenWidth2, 8, 0, 0, 0, 0x00);
                drawTiledTinted(labelIds[8], 0, dy + 13, screenWidth2, 8, 0, 0, 0, 0x00);
                break;
            case -7:
                dy = centerY + 27;
                drawTiledTinted(labelIds[7], 0, dy, screenWidth2, 8, 0, 0, 0, 0x00);
                drawTiledTinted(labelIds[8], 0, dy + 8, screenWidth2, 8, 0, 0, 0, 0x00);
                break;
            case -6:
                dy = centerY + 30;
                drawTiledTinted(labelIds[8], 0, dy + 2, screenWidth2, 8, 0, 0, 0, 0x00);
                drawTiledTinted(labelIds[7], 0, dy, screenWidth2, 5, 0, 0, 0, 0x00);
                break;
            case -5:
                // As the phase falls from -2 to -5, the white line lengthens. With screenWidth2 at
                // 240, its end is at 59, 134, 183 and then 240.
                drawLineColor(0, centerY + 35, screenWidth2, centerY + 35, colorWhite());
                break;
            case -4:
                drawLineColor(0, centerY + 35, screenWidth2 / 7 * 6 - 21, centerY + 35, colorWhite());
                break;
            case -3:
                drawLineColor(0, centerY + 35, screenWidth2 / 3 * 2 - 26, centerY + 35, colorWhite());
                break;
            case -2:
                drawLineColor(0, centerY + 35, screenWidth2 / 3 - 21, centerY + 35, colorWhite());
                break;
        }
        // Below -9 the counter jumps to 1001 and is incremented. Together with the low-bit flip
        // earlier in the frame, it advances two per frame: 111 becomes 1002, then 1003 becomes
        // 1004, and so on until 1009 becomes 1010. That ends the bounce at 1100 and sets
        // blinkPhase to 1. paintScene() sees 1003, 1005, 1007 and 1009 on the way.
        if (blinkPhase < -9) {
            if (cellCount2 >= 110 && cellCount2 < 1000) {
                cellCount2 = 1001;
            }
            if (cellCount2 >= 1001) {
                cellCount2++;
            }
            if (cellCount2 == 1010) {
                cellCount2 = 1100;
                blinkPhase = 1;
            }
        }
        // Over phases 1 to 5 the banner height and offset step through 168/-42, 112/-28, 56/-14,
        // 28/0 and 14/0, then drop to 0/0. The +2 here and the end-of-frame decrement give a net
        // +1 per frame until phase 10. After that the phase alternates between 9 and 10.
        if (blinkPhase > 0) {
            switch (blinkPhase) {
                default:
                    bannerHeight = 0;
                    bannerOffset = 0;
                    break;
                case 1:
                    bannerHeight = 42 * 4;
                    bannerOffset = -42;
                    break;
                case 2:
                    bannerHeight = 28 * 4;
                    bannerOffset = -28;
                    break;
                case 3:
                    bannerHeight = 14 * 4;
                    bannerOffset = -14;
                    break;
                case 4:
                    bannerHeight = 28;
                    bannerOffset = 0;
                    break;
                case 5:
                    bannerHeight = 14;
                    bannerOffset = 0;
                    break;
            }
            drawMenuItems();
            if (blinkPhase < 10) {
                blinkPhase += 2;
            }
        }
        if (cellCount2 > 100) {
            blinkPhase--;
        }
    }

    /**
     * The two labels move apart or together as blinkPhase2 changes: one sits at centerY + 19 +
     * blinkPhase2 and the other at centerY + 43 - blinkPhase2. At 12 both sit at centerY + 31.
     */
    void drawIntro2() {
        int dx, dy;

        fillScaledRect(0, centerY + 26, screenWidth2, 18, 0xff, 0xff, 0xff);
        drawTiledTinted(labelIds[7], 0, centerY + 19 + blinkPhase2, screenWidth2, 8, 0, 0, 0, 0x00);
        drawTiledTinted(labelIds[8], 0, centerY + 43 - blinkPhase2, screenWidth2, 8, 0, 0, 0, 0x00);
        dx = centerX - 69;
        dy = centerY + 29;
        // blink: visible two ticks out of four
        if (animTick3 % 4 < 2)
            drawSprite(dx, dy, labelIds[6]);
    }

/*
 * Runs the menu and dialog screens of a canvas game: the main menu, settings, help and info pages,
 * and the restart and continue confirmations. Key handlers never draw. They only set shared int
 * fields such as endTimer, dialogMode, dialogChoice, nextState and the page cursors, and the
 * drawing methods read those fields on later frames. enterState turns the chosen dialogMode into
 * either a fresh game or a resumed one and records the target in nextState. updateState2 consumes
 * that target once, runs its setup, and then draws the screen for battleActive every frame, while
 * handleKey2 routes keys by the same value. Settings are copied into saveData and written
 * with game.storeHeader, and progress is written with game.storeSave.
 */

    int viewWidth;
    int viewHeight;
    int savedSoundOn = 0;
    int savedDifficulty4 = 0;
    int savedSpeedLevel = 0;
    /**
     * Not read or written by any method here.
     */
    int seedValue = 1166;
    public int[] itemCounts;
    public int activeItem;
    public int[] itemStates;
    public int[] itemTimers;
    int[] enemyStates;
    String caption;
    /**
     * Value -1 lets handleMenuKey act; the dialog and page handlers write 3, 13, difficulty + 4 or
     * doCount into it to request the next step.
     */
    int exitState;
    /**
     * Set to 3 by the main menu's save path and copied into endTimer when the settings, back or
     * page screens are left with key -7.
     */
    int doCount;
    /**
     * 0 makes enterState build a fresh game and 1 makes it resume, following the restart and
     * continue dialogs.
     */
    int dialogMode;
    int cellCursor;
    // holds 671289 when a saved game exists
    int[] stageMarks;
    /**
     * Also serves as the highlighted main menu row; handleMenuKey keeps it in 0..6 and
     * drawMenuItems compares each row index against it.
     */
    int difficulty;
    /**
     * Also serves as the settings row cursor: 0 is the sound row and 1 is the speed row.
     */
    int keyRepeat;
    /**
     * Current screen state; updateState2 draws by it and handleKey2 routes keys by it.
     */
    int battleActive;
    /**
     * A pending screen state, or -1 when none; updateState2 consumes it and sets it back to -1.
     */
    int nextState;
    int stepIndex;
    int[] levels;
    int stepCounter;
    int[] effectValues;
    int effectIndex;
    int[] tileValues;
    int[] tileStates;
    int[] tileFlags;
    public final int tileCount;
    final int[][] mapData;
    String message;
    String title;
    int[][] layout;
    int blinkFrame;
    Image dialogImage;
    int menuSubMode;
    /**
     * digitCount2, digitCount and digitValue are scratch fields shared by all number drawers, so
     * each call overwrites the values left by the last one.
     */
    int digitCount2;
    int digitCount;
    int digitValue;
    int scrollIndex;
    int lastKeyCode;

    /**
     * Draws the main menu rows 36 pixels apart: seven rows when blocked is 0, otherwise eight rows
     * starting 5 pixels higher. The row equal to difficulty gets its own label pair
     * labelIds[i*2+11] and labelIds[i*2+12] plus the blinking markers, and every other row uses
     * the plain pair labelIds[9] and labelIds[10]. For example, with difficulty 3 the fourth row
     * (i2 = 108) uses labelIds[17] and labelIds[18].
     */
    void drawMenuItems() {
        int i;
        int i2;
        if (this.blocked == 0) {
            i2 = 0;
            for (i = 0; i < 7; i++) {
                if (this.difficulty == i) {
                    // In the seven-row layout, row 6 would index labelIds[23] and [24], so it
                    // reuses 11 and 14 instead.
                    if (i == 6) {
                        drawIcon(this.bannerHeight + 57, i2 + 45, this.labelIds[11]);
                        drawSpriteRotatedAt(this.bannerHeight + 232, i2 + 75, this.labelIds[11], 0, 0, 0, 2);
                        drawTiledRegion(this.labelIds[14], this.bannerHeight + 57, i2 + 47, 176, 27, 0, 0, 0, 0);
                    } else {
                        drawIcon(this.bannerHeight + 57, i2 + 45, this.labelIds[i * 2 + 11]);
                        drawSpriteRotatedAt(this.bannerHeight + 232, i2 + 75, this.labelIds[i * 2 + 11], 0, 0, 0, 2);
                        drawTiledRegion(this.labelIds[(i * 2) + 12], this.bannerHeight + 57, i2 + 47, 176, 27, 0, 0, 0, 0);
                    }
                    // altIconIds[blinkPhase2] is drawn at one marker position, and (blinkPhase2 ^ 1)
                    // + 2 picks the opposite frame at another: blinkPhase2 0 gives index 3 and 1
                    // gives index 2.
                    drawIcon(this.bannerOffset + -14, i2 + 26, this.altIconIds[this.blinkPhase2]);
                    drawIcon(this.bannerOffset + 9, i2 + 49, this.altIconIds[22]);
                    drawIcon(this.bannerHeight + 49, i2 + 44, this.altIconIds[(this.blinkPhase2 ^ 1) + 2]);
                    drawIcon(this.bannerHeight + 55, i2 + 49, this.altIconIds[22]);
                    drawIcon(this.bannerHeight + 90, i2 + 48, this.labelIds[i]);
                    if (i == 2) {
                        // Anchor 33 is Graphics.HCENTER | Graphics.BOTTOM, so the image is
                        // centered on x 138 and its bottom edge sits on y 144.
                        this.graphics.drawImage(this.dialogImage, 138, 144, 33);
                    }
                } else {
                    drawIcon(this.bannerHeight + 57, i2 + 45, this.labelIds[9]);
                    drawSpriteRotatedAt(this.bannerHeight + 232, i2 + 75, this.labelIds[9], 0, 0, 0, 2);
                    drawTiledRegion(this.labelIds[10], this.bannerHeight + 57, i2 + 47, 176, 27, 0, 0, 0, 0);
                    drawIcon(this.bannerHeight + 49, i2 + 44, this.altIconIds[3]);
                    drawIcon(this.bannerHeight + 90, i2 + 48, this.labelIds[i]);
                }
                i2 += 36;
            }
            return;
        }
        i2 = 0;
        for (i = 0; i < 8; i++) {
            if (this.difficulty == i) {
                // In the eight-row layout, rows 6 and 7 share the label pair 15 and 16.
                if (i < 6) {
                    drawIcon(this.bannerHeight + 57, i2 + 40, this.labelIds[11 + (i * 2)]);
                    drawSpriteRotatedAt(this.bannerHeight + 232, i2 + 70, this.labelIds[11 + (i * 2)], 0, 0, 0, 2);
                    drawTiledRegion(this.labelIds[(i * 2) + 12], this.bannerHeight + 57, i2 + 42, 176, 27, 0, 0, 0, 0);
                } else {
                    drawIcon(this.bannerHeight + 57, i2 + 40, this.labelIds[15]);
                    drawSpriteRotatedAt(this.bannerHeight + 232, i2 + 70, this.labelIds[15], 0, 0, 0, 2);
                    drawTiledRegion(this.labelIds[16], this.bannerHeight + 57, i2 + 42, 176, 27, 0, 0, 0, 0);
                }
                drawIcon(this.bannerOffset + -14, i2 + 21, this.altIconIds[this.blinkPhase2]);
                drawIcon(this.bannerOffset + 9, i2 + 44, this.altIconIds[22]);
                drawIcon(this.bannerHeight + 49, i2 + 39, this.altIconIds[(this.blinkPhase2 ^ 1) + 2]);
                drawIcon(this.bannerHeight + 55, i2 + 44, this.altIconIds[22]);
                drawIcon(this.bannerHeight + 90, i2 + 43, this.labelIds[i]);
            } else {
                drawIcon(this.bannerHeight + 57, i2 + 40, this.labelIds[9]);
                drawSpriteRotatedAt(this.bannerHeight + 232, i2 + 70, this.labelIds[9], 0, 0, 0, 2);
                drawTiledRegion(this.labelIds[10], this.bannerHeight + 57, i2 + 42, 176, 27, 0, 0, 0, 0);
                drawIcon(this.bannerHeight + 49, i2 + 39, this.altIconIds[3]);
                drawIcon(this.bannerHeight + 90, i2 + 43, this.labelIds[i]);
            }
            i2 += 36;
        }
    }

    /**
     * Acts on main menu keys only while no step is pending (endTimer is -1) and blinkPhase allows
     * it. Up and down wrap difficulty over seven entries, and fire stores difficulty + 4 in
     * endTimer as the chosen action.
     */
    void handleMenuKey(int i) {
        if (this.endTimer != -1) return;
        if (this.blinkPhase == -9) {
            // During the -9 phase, any key except 255 moves the phase on to -10.
            if (i != 255) {
                this.blinkPhase = -10;
            }
        } else if (this.blinkPhase < 0) {
        } else {
            if (this.blinkPhase < 20 || this.blinkPhase > 22) {
                switch (i) {
                    case -1:
                    case 50:
                        // Adding 6 and taking mod 7 steps back one row with wrap: 0 becomes 6 and
                        // 3 becomes 2.
                        this.difficulty = ((this.difficulty + 6) % 7);
                        break;
                    case -2:
                    case 56:
                        this.difficulty = ((this.difficulty + 1) % 7);
                        break;
                    case -5:
                    case 53:
                        // Row 0 gives 4 and row 1 gives 5; both continue into the save path below,
                        // and every other row returns with only endTimer set.
                        this.endTimer = this.difficulty + 4;
                        if (this.endTimer != 4 && this.endTimer != 5) {
                            return;
                        }
                        // falls through for the first two entries
                    case 42:
                        // This case is reached either from fire on rows 0 and 1 or from key 42
                        // (Canvas.KEY_STAR) directly. If fireHeld is false it returns, and on the
                        // fire path endTimer keeps the 4 or 5 written above.
                        if (!this.fireHeld) {
                            return;
                        }
                        // flags[5] is set before storeSave so the written save includes it.
                        this.flags[5] = 1;
                        this.game.storeSave();
                        this.mainState = 8;
                        this.doCount = 3;
                        this.currentPage = 15;
                        this.attackPower = 14;
                        return;
                    default:
                }
            }
        }
    }

    /**
     * Reloads the save and puts the cursor on the second option, so pressing fire right away in
     * the restart dialog cancels instead of restarting.
     */
    void enterConfirmDialog() {
        game.loadSave();
        dialogChoice = 1;
    }

    /**
     * The menu row is reset to 0 only when the dialog closed on its first option. The three view
     * sizes are set before resetClip is called.
     */
    void resetView() {
        if (dialogChoice == 0) {
            difficulty = 0;
        }
        clearScreen();
        offsetY = 8;
        clipWidth = 288;
        screenHeight2 = 202;
        resetClip();
    }

    /**
     * Shows the restart warning only when a save exists (saveKey is 671289). With no save there is
     * nothing to lose, so it goes straight to a fresh game by setting endTimer 13 and dialogMode
     * 0.
     */
    void drawRestartDialog() {
        update();
        if (saveKey == 671289) {
            drawScaledBox(centerX - 70, centerY - 10, centerX + 69, centerY + 50, 0);
            drawScaledBox(centerX - 24, centerY - 23, centerX + 23, centerY - 11, 0);
            drawSprite(centerX - 17, centerY - 20, this.headerImages[18]);
            // The cursor x is centerX - 48 for choice 0, next to the first option at -25, and
            // centerX - 8 for choice 1, next to the second option at +15.
            drawSpriteRotated(centerX - 48 + (dialogChoice * 40), centerY + 38, this.iconIds3[8], 0, 0, 1, 3);
            drawText(centerX - 49, centerY - 2, "之前的存档将丢失.", colorWhite(), 1);
            drawText(centerX - 49, centerY + 14, "确认要重新开始吗?", colorWhite(), 1);
            drawText(centerX - 25, centerY + 33, "是", dialogChoice == 0 ? colorYellow() : colorWhite(), 0);
            drawText((centerX + 15), (centerY + 33), "否", dialogChoice == 1 ? colorYellow() : colorWhite(), 0);
            return;
        }
        endTimer = 13;
        dialogMode = 0;
    }

    /**
     * Works only while a save exists, matching drawRestartDialog. Key -7, or fire on the second
     * option, sets endTimer 3. Fire on the first option sets endTimer 13 with dialogMode 0, which
     * enterState treats as a fresh game.
     */
    void handleRestartKey(int i) {
        if (saveKey == 671289) {
            switch (i) {
                case -7:
                    endTimer = 3;
                    return;
                case -5:
                case 53:
                    if (dialogChoice == 0) {
                        endTimer = 13;
                        dialogMode = 0;
                        return;
                    } else {
                        endTimer = 3;
                        return;
                    }
                case -4:
                case -3:
                case 52:
                case 54:
                    // With only two options, left and right both toggle: (0 + 1) % 2 = 1 and (1 +
                    // 1) % 2 = 0.
                    dialogChoice = (dialogChoice + 1) % 2;
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Reloads the save and puts the cursor on the first option before the continue dialog.
     */
    void leaveDialog() {
        game.loadSave();
        dialogChoice = 0;
    }

    void initScene() {
        clearScreen();
        offsetY = 8;
        clipWidth = 288;
        screenHeight2 = 202;
        resetClip();
    }

    /**
     * Mirror of drawRestartDialog. When no save exists it asks whether to start a new game; when a
     * save exists it skips the question and requests a resume with endTimer 13 and dialogMode 1.
     */
    void drawContinueDialog() {
        update();
        if (saveKey != 671289) {
            drawScaledBox(centerX - 70, centerY - 10, centerX + 69, centerY + 50, 0);
            drawScaledBox(centerX - 24, centerY - 23, centerX + 23, centerY - 11, 0);
            drawSprite(centerX - 17, centerY - 20, this.headerImages[18]);
            drawSpriteRotated(centerX - 48 + (dialogChoice * 40), centerY + 38, this.iconIds3[8], 0, 0, 1, 3);
            drawText(centerX - 49, centerY - 2, "没有保存的游戏.", colorWhite(), 1);
            drawText(centerX - 49, centerY + 14, "要重新开始游戏吗?", colorWhite(), 1);
            drawText(centerX - 25, centerY + 33, "是", dialogChoice == 0 ? colorYellow() : colorWhite(), 0);
            drawText((centerX + 15), (centerY + 33), "否", dialogChoice == 1 ? colorYellow() : colorWhite(), 0);
            return;
        }
        endTimer = 13;
        dialogMode = 1;
    }

    /**
     * Works only when no save exists. Fire on the first option starts a fresh game (dialogMode 0),
     * and fire on the second option or key -7 sets endTimer 3.
     */
    void handleContinueKey(int i) {
        if (saveKey != 671289) {
            switch (i) {
                case -7:
                    endTimer = 3;
                    break;
                case -5:
                case 53:
                    if (dialogChoice == 0) {
                        endTimer = 13;
                        dialogMode = 0;
                        return;
                    } else {
                        endTimer = 3;
                        return;
                    }
                case -4:
                case -3:
                case 52:
                case 54:
                    dialogChoice = (dialogChoice + 1) % 2;
                    return;

            }
        }
    }

    /**
     * Puts the settings cursor back on the first row.
     */
    void clearDelay() {
        this.keyRepeat = 0;
    }

    /**
     * Drawing is handed to the host object: it loads the exit images first and then paints with
     * this canvas's Graphics.
     */
    void drawScene2() {
        this.host.loadExitImages();
        this.host.paintMode(this.graphics);
    }

    void drawHud() {
        this.host.paintMain(this.graphics);
    }

    /**
     * Draws the settings box: a cursor at 19-pixel steps (centerY - 14 for the sound row, centerY
     * + 5 for the speed row), the two labels with the selected one highlighted, and the current
     * values. The sound value is chosen from soundOn, and the speed value maps speedLevel 2, 1 and
     * any other value to three labels.
     */
    void drawSettingsMenu() {
        int i = 0;
        update();
        drawScaledBox(centerX - 80 + 10, centerY - 30, centerX + 79 - 10, centerY + 60 + 10, 0);
        drawScaledBox(centerX - 24, centerY - 43, centerX + 23, centerY - 31, 0);
        drawSprite(centerX - 5, centerY - 38, this.headerImages[8]);
        drawSpriteRotated(centerX - 44, centerY - 14 + (19 * this.keyRepeat), this.iconIds3[8], 0, 0, 1, 3);
        while (i < 2) {
            drawText(centerX - 24, (centerY - 20) + (i * 19), GameText.settingLabels[i], i == this.keyRepeat ? colorYellow() : colorWhite(), 1);
            i++;
        }
        if (this.soundOn == 0) {
            this.caption = "关";
        } else {
            this.caption = "开";
        }
        // The sound value is highlighted with row 0 and the speed value with row 1.
        drawText(centerX + 30, centerY - 20, this.caption, 0 == this.keyRepeat ? colorYellow() : colorWhite(), 1);
        drawText(centerX + 30, (centerY - 20) + 19, this.speedLevel == 2 ? "快" : this.speedLevel == 1 ? "中" : "慢", 1 == this.keyRepeat ? colorYellow() : colorWhite(), 1);
        drawText((centerX + 69) - 3, centerY + 55, "返回", colorWhite(), 2);
    }

    /**
     * Key -7 returns to the step saved in doCount, and key -6 clears the host's exitPending flag.
     */
    void handleBackKey(int i) {
        switch (i) {
            case -7:
                this.endTimer = this.doCount;
                return;
            case -6:
                this.host.exitPending = false;
                return;
        }
    }

    /**
     * Up and down both toggle between the two rows. Left and right change the value of the
     * selected row. Every value change is copied into saveData[3..5] and written through
     * storeHeader.
     */
    void handleSettingsKey(int i) {
        switch (i) {
            case -7:
                this.endTimer = this.doCount;
                return;
            case -2:
            case 56:
                this.keyRepeat = (this.keyRepeat + 1) % 2;
                return;
            case -1:
            case 50:
                this.keyRepeat = (this.keyRepeat + 1) % 2;
                return;
            case -4:
            case -3:
            case 52:
            case 54:
                switch (this.keyRepeat) {
                    case 0:
                        // Turning sound off calls stopSound. Turning it on reloads the players
                        // before play(1, true), so sound can resume after being stopped.
                        if (this.soundOn == 1) {
                            System.out.println("55555555555555555555555555555");
                            this.soundOn = 0;
                            stopSound();
                            break;
                        }
                        this.soundOn = 1;
                        this.soundPlayer.loadPlayers();
                        this.soundPlayer.play(1, true);
                        break;
                    case 1:
                        // Left (-3 or 52) adds 2 and right adds 1, mod 3, which is one step down
                        // or up with wrap. For example, 0 with left becomes 2 and 2 with right
                        // becomes 0.
                        this.speedLevel = ((i == -3 || i == 52 ? 2 : 1) + this.speedLevel) % 3;
                        break;
                }
                this.saveData[3] = this.soundOn;
                this.saveData[4] = this.difficulty4;
                this.saveData[5] = this.speedLevel;
                this.game.storeHeader();
                return;
            default:
        }
    }

    /**
     * Prepares the info pages: the page counters go to 0 and attackPower is set to 18.
     */
    void resetTurn() {
        this.currentPage = 0;
        this.attackPower = 18;
        this.cursor = 0;
        this.currentStep = 0;
    }

    /**
     * Draws info page currentStep: its heading, its wrapped body in a 138 by 102 box, and a
     * "page/total" line using companyInfo.length. charCursor is reset first so the text is drawn
     * from its start.
     */
    void drawHelpPage() {
        update();
        drawScaledBox(centerX - 80, centerY - 80, centerX + 79, centerY + 90, 0);
        drawScaledBox(centerX - 24, centerY - 93, centerX + 23, centerY - 81, 0);
        drawSprite(centerX - 10, centerY - 91, this.headerImages[19]);
        this.charCursor = 0;
        drawText(centerX - 60, (centerY - 52) - 7, GameText.publisherLabels[this.currentStep], colorYellow(), 1);
        drawSpriteAlpha(centerX - 60, centerY - 34, 138, 102, GameText.companyInfo[this.currentStep], 0, colorWhite());
        // The page number is shown 1-based: step 0 reads "1/" followed by the total.
        drawText(centerX, centerY + 59, new StringBuffer().append("").append(this.currentStep + 1).append("/").append(GameText.companyInfo.length).toString(), colorWhite(), 0);
        drawText(centerX, centerY + 74, "←前页  右键:返回  下页→", colorWhite(), 0);
    }

    /**
     * Pages through the info screen. When blocked is 0, left and right cycle 0..3 with wrap (0
     * back becomes 3, 3 forward becomes 0). Otherwise both keys only swap between pages 0 and 3,
     * and a middle page does not move. Key -7 leaves to doCount.
     */
    void handlePageKey(int i) {
        switch (i) {
            case -7:
                this.endTimer = this.doCount;
                return;
            case -3:
            case 52:
                if (this.blocked == 0) {
                    this.currentStep = this.currentStep - 1;
                    if (this.currentStep < 0) {
                        this.currentStep = 3;
                        return;
                    }
                    return;
                } else if (this.currentStep == 0) {
                    this.currentStep = 3;
                    return;
                } else if (this.currentStep == 3) {
                    this.currentStep = 0;
                    return;
                } else {
                    return;
                }
            case -4:
            case 54:
                if (this.blocked == 0) {
                    this.currentStep = this.currentStep + 1;
                    if (this.currentStep > 3) {
                        this.currentStep = 0;
                        return;
                    }
                    return;
                } else if (this.currentStep == 0) {
                    this.currentStep = 3;
                    return;
                } else if (this.currentStep == 3) {
                    this.currentStep = 0;
                    return;
                } else {
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Prepares the help list: page 0, attackPower 18, sub-mode 0 and cursor 0.
     */
    void resetRound() {
        this.currentPage = 0;
        this.attackPower = 18;
        this.menuSubMode = 0;
        this.cursor = 0;
    }

    /**
     * Draws help page currentPage with its category title and wrapped body. When menuSubMode is 5
     * the body is left out and only the page counter and key hint are drawn.
     */
    void drawPageList() {
        update();
        drawScaledBox(centerX - 80, centerY - 80, centerX + 79, centerY + 90, 0);
        drawScaledBox(centerX - 24, centerY - 93, centerX + 23, centerY - 81, 0);
        drawSprite(centerX - 10, centerY - 91, this.headerImages[17]);
        if (this.menuSubMode != 5) {
            this.charCursor = 0;
            drawText(centerX - 70 + 7, (centerY - 52) - 7, GameText.helpTitles[this.currentPage], colorYellow(), 1);
            drawSpriteAlpha(centerX - 70 + 7, centerY - 34, 138, 102, GameText.helpTexts[this.currentPage], 0, colorWhite());
        }
        drawText(centerX, centerY + 59, new StringBuffer().append("").append(this.currentPage + 1).append("/").append(GameText.helpTitles.length).toString(), colorWhite(), 0);
        drawText(centerX, centerY + 74, "←前页  右键:返回  下页→", colorWhite(), 0);
    }

    /**
     * Cycles the help pages over a fixed 16: adding 15 mod 16 steps back, so 0 becomes 15, and
     * adding 1 steps forward, so 15 becomes 0.
     */
    void handlePageListKey(int i) {
        switch (i) {
            case -7:
                this.endTimer = this.doCount;
                return;
            case -3:
            case 52:
                this.currentPage = (this.currentPage + 15) % 16;
                return;
            case -4:
            case 54:
                this.currentPage = (this.currentPage + 1) % 16;
                return;
            default:
                return;
        }
    }

    /**
     * Turns the closed dialog into a game start. Mode 0 wipes the save and sets up a new game with
     * its starting values. Mode 1 picks a resume target from level and cellCode. In both
     * cases the result goes into nextState for updateState2 to apply.
     */
    void enterState() {
        int i = 0;
        this.cellCount2 = 0;
        this.turnCount = 0;
        switch (this.dialogMode) {
            case 0:
                // keep the audio and speed settings across the reset
                this.savedSoundOn = this.soundOn;
                this.savedDifficulty4 = this.difficulty4;
                this.savedSpeedLevel = this.speedLevel;
                // resetSave happens between saving and restoring the three audio and speed values,
                // so those settings survive the wipe and are written back with storeHeader.
                this.game.resetSave();
                this.soundOn = this.savedSoundOn;
                this.difficulty4 = this.savedDifficulty4;
                this.speedLevel = this.savedSpeedLevel;
                this.saveData[3] = this.soundOn;
                this.saveData[4] = this.difficulty4;
                this.saveData[5] = this.speedLevel;
                this.game.storeHeader();
                this.nextState = 0;
                this.level = 0;
                this.hitCount = 0;
                this.cellCode = 0;
                this.gridHeight[0] = 2;
                this.gridHeight[1] = 2;
                this.gridHeight[2] = 2;
                this.gridHeight[3] = 2;
                this.colors[0] = 3;
                this.colors[1] = 3;
                this.colors[2] = 3;
                this.colors[3] = 3;
                this.counts[0] = 10;
                this.counts[1] = 10;
                this.counts[2] = 10;
                this.counts[3] = 10;
                this.maxHp = 700;
                this.health = 700;
                this.animBar = 700;
                this.armorLevel = 700;
                this.boostBar = 0;
                this.bonusTick = 0;
                this.slotKinds[0] = 9;
                this.equippedSlot = 0;
                // equippedSlot 0 and score 1 are set just before each slot setup call and are
                // replaced with -1 further down, once the slots are built.
                setupLeftSlot();
                this.score = 1;
                setupRightSlot();
                // storeSave runs before the map flags, stage marks and best scores below are
                // cleared.
                this.game.storeSave();
                this.stepCounter = 0;
                int col;
                // attackRange is used as the row counter for clearing the 5 by 47 cellFlags grid,
                // so it is left at 5 afterwards.
                this.attackRange = i;
                while (this.attackRange < 5) {
                    for (col = 0; col < 47; col++) {
                        this.cellFlags[this.attackRange][col] = 0;
                    }
                    this.attackRange++;
                }
                this.categoryTouched[0] = 0;
                this.categoryTouched[1] = 0;
                this.categoryTouched[2] = 0;
                this.categoryTouched[3] = 0;
                this.categoryTouched[4] = 0;
                this.pendingCount = 0;
                this.counts2[0] = 0;
                this.counts2[1] = 0;
                this.counts2[2] = 0;
                this.counts2[3] = 0;
                this.counts2[4] = 0;
                this.flags[0] = 1;
                this.flags[1] = 1;
                this.flags[2] = 0;
                this.flags[3] = 0;
                this.flags[4] = 0;
                this.flags[5] = 1;
                this.animStep = 0;
                this.animFrame = 0;
                this.bits = 0;
                // A best score of 17 is kept across a new game; any other value goes back to -1.
                this.bestScores[0] = this.bestScores[0] == 17 ? 17 : -1;
                this.bestScores[1] = this.bestScores[1] == 17 ? 17 : -1;
                this.bestScores[2] = this.bestScores[2] == 17 ? 17 : -1;
                this.bestScores[3] = this.bestScores[3] == 17 ? 17 : -1;
                this.bestScores[4] = this.bestScores[4] == 17 ? 17 : -1;
                this.bestScores[5] = this.bestScores[5] == 17 ? 17 : -1;
                this.bestScores[6] = this.bestScores[6] == 17 ? 17 : -1;
                this.bestScores[7] = this.bestScores[7] == 17 ? 17 : -1;
                this.bestScores[8] = this.bestScores[8] == 17 ? 17 : -1;
                this.bestScores[9] = this.bestScores[9] == 17 ? 17 : -1;
                this.bestScores[10] = this.bestScores[10] == 17 ? 17 : -1;
                this.bestScores[11] = this.bestScores[11] == 17 ? 17 : -1;
                this.bestScores[12] = this.bestScores[12] == 17 ? 17 : -1;
                this.bestScores[13] = this.bestScores[13] == 17 ? 17 : -1;
                this.bestScores[14] = this.bestScores[14] == 17 ? 17 : -1;
                this.bestScores[15] = this.bestScores[15] == 17 ? 17 : -1;
                this.chargeCount = 3;
                changeLevel(0);
                this.completed = 0;
                this.actionLevel = 0;
                this.collected[0] = 0;
                this.collected[1] = 0;
                this.collected[2] = 0;
                this.equippedSlot = -1;
                this.score = -1;
                return;
            case 1:
                // With level 4, cellCode advances 30 to 31 and 31 to 32, each through state 1
                // with battleMode 6. At 32 the target becomes state 5.
                if (this.level == 4 && this.cellCode == 30) {
                    this.nextState = 1;
                    this.battleMode = 6;
                    this.cellCode = 31;
                } else if (this.level == 4 && this.cellCode == 31) {
                    this.nextState = 1;
                    this.battleMode = 6;
                    this.cellCode = 32;
                } else if (this.level == 4 && this.cellCode == 32) {
                    this.nextState = 5;
                } else if (this.level == -1) {
                    this.level = 0;
                    this.nextState = 3;
                } else {
                    this.nextState = 2;
                    this.battleMode = 1;
                }
            default:
        }
    }

    /**
     * Called every frame. When a target is pending, it runs that state's setup once and then moves
     * battleActive to the target. It then draws the current state. With no pending target only the
     * draw switch runs.
     */
    void updateState2() {
        if (this.nextState != -1) {
            switch (this.nextState) {
                case 0:
                    reset();
                    this.animPhase2 = 4;
                    break;
                case 1:
                    // State 1 calls resetLevel2 only for battleMode 6; in every case it clears
                    // initialized and sets battleMode to -1.
                    switch (this.battleMode) {
                        case 6:
                            resetLevel2();
                            this.animPhase2 = 4;
                            break;
                    }
                    this.initialized = false;
                    this.battleMode = -1;
                    break;
                case 2:
                    enterPhase();
                    this.animPhase2 = 4;
                    break;
                case 3:
                    initSession();
                    // Here battleActive still holds the state being left. Leaving state 0 sets it
                    // to 4, which the next line copies into bgSet; leaving any other state only
                    // sets animPhase2.
                    if (this.battleActive != 0) {
                        this.animPhase2 = 4;
                        break;
                    }
                    this.battleActive = 4;
                    break;
                case 4:
                    resetLevel();
                    this.animPhase2 = 4;
                    break;
                case 5:
                    resetSceneState();
                    this.animPhase2 = 4;
                    break;
            }
            // bgSet records the state being left, and nextState goes back to -1 so the setup above
            // runs only once per transition.
            this.bgSet = this.battleActive;
            this.battleActive = this.nextState;
            this.nextState = -1;
        }
        switch (this.battleActive) {
            case 0:
                drawScene();
                return;
            case 1:
                updateGame();
                return;
            case 2:
                drawMain();
                return;
            case 3:
                paintMenu();
                return;
            case 4:
                drawScreen();
                return;
            case 5:
                drawCutscene();
                return;
            default:

        }
    }

    /**
     * Sends each key to the handler for the current state.
     */
    void handleKey2(int i) {
        switch (this.battleActive) {
            case 0:
                handleTutorialKey(i);
                return;
            case 1:
                handleKey(i);
                return;
            case 2:
                // In state 2 with difficulty 1, keys are held back until bit 4 of bits is set.
                // That happens on fire (-5 or 53) once attackPower is above 3 and the text has
                // finished. From the next key on, keys reach handleKey3.
                if (this.difficulty == 1 && (this.bits & 4) == 0) {
                    if ((i == -5 || i == 53) && this.attackPower > 3 && isTextFinished()) {
                        this.bits |= 4;
                        return;
                    }
                    return;
                }
                handleKey3(i);
                return;
            case 3:
                handleKey4(i);
                return;
            case 4:
                handleKey5(i);
                return;
            case 5:
                handleCutsceneKey(i);
                return;
            default:
        }
    }


    /**
     * Key handler of the stage (battleActive 1). An open hint panel (menuState) takes every key:
     * fire closes it once its text has finished and sets that hint's bit in bits, so updateGame
     * does not raise it again. In state 30 keys only answer the four-symbol input. While a script
     * runs (flagDone) the player's keys are ignored; otherwise the key becomes a request through
     * applyKeyAction, and digits also go to matchKeySequence, whose code can replace that request
     * with 36.
     */
    void handleKey(int i) {
        if (this.menuState != 0) {
            if ((i == -5 || i == 53) && isTextFinished()) {
                // 57 -> 2, 59 -> 8, 60 -> 16, 61 -> 32, 62 -> 64, 63 -> 128; other panels, such
                // as 65, only close.
                switch (this.menuState) {
                    case 57:
                        this.bits |= 2;
                        break;
                    case 59:
                        this.bits |= 8;
                        break;
                    case 60:
                        this.bits |= 16;
                        break;
                    case 61:
                        this.bits |= 32;
                        break;
                    case 62:
                        this.bits |= 64;
                        break;
                    case 63:
                        this.bits |= 128;
                        break;
                    default:
                        break;
                }
                this.menuState = 0;
                this.cursor = 0;
                this.attackPower = 0;
            }
            return;
        }
        // Auto-run input, checked before flagDone because the auto-run opening keeps flagDone
        // set. difficulty3 100, 102, 104 and 106 wait for symbol 0, 1, 2 and 3 (see effect 39 in
        // updateObject). Symbols 0 to 3 are up, down, left and right, in the order of the key codes
        // -1 to -4, with '2', '8', '4' and '6' alike. A right key moves difficulty3 to the next odd
        // value; a wrong one puts the marker (tryCount) under the symbol and leaves it waiting.
        if (this.state == 30) {
            int symbol = -1;
            switch (i) {
                case -1:
                case 50:
                    symbol = 0;
                    break;
                case -2:
                case 56:
                    symbol = 1;
                    break;
                case -3:
                case 52:
                    symbol = 2;
                    break;
                case -4:
                case 54:
                    symbol = 3;
                    break;
                default:
                    break;
            }
            if (symbol != -1 && this.difficulty3 >= 100 && this.difficulty3 <= 106 && this.difficulty3 % 2 == 0) {
                if (this.codeSymbols[(this.difficulty3 - 100) / 2] == symbol) {
                    this.tryCount = 0;
                    this.difficulty3++;
                } else {
                    this.tryCount = (this.difficulty3 - 100) / 2 + 1;
                }
            }
            return;
        }
        if (this.flagDone != 0) {
            return;
        }
        // The left soft key opens the bag over the running stage: enterPhase with battleMode 3
        // picks tab 0 without resetting the level, and -7 (or the first row) comes back with
        // battleMode 7.
        if (i == -6) {
            this.battleMode = 3;
            this.nextState = 2;
            return;
        }
        applyKeyAction(i);
        // Digits 0 to 9 as the values matchKeySequence compares with secretCode.
        if (i >= 48 && i <= 57) {
            matchKeySequence(i - 48);
        }
    }

    /**
     * Turns a key into the player's request in nextState2, which updateState3 applies on the
     * next frame. It does not look at flagDone, so scripts can drive the player with it (-1 to -4
     * and 57). Left and right ask for 19 and 18 (-x and +x); in the transformed form (themeId
     * 8357571) 18 is the forward dash and 19 the backstep, so there the keys count from facing2.
     * Fire asks for the jab toward facing2 and starts flashTimer2 at 120, the hold that update2
     * turns into request 36 (or effect 83) at 100 unless keyReleased clears it first.
     */
    void applyKeyAction(int i) {
        switch (i) {
            case -1:
            case 50:
                this.nextState2 = 20;
                break;
            case -2:
            case 56:
                this.nextState2 = 22;
                break;
            case -4:
            case 54:
                this.nextState2 = 18;
                if (this.themeId == 8357571 && this.facing2 == 1) {
                    this.nextState2 = 19;
                }
                break;
            case -3:
            case 52:
                this.nextState2 = 19;
                if (this.themeId == 8357571 && this.facing2 == 1) {
                    this.nextState2 = 18;
                }
                break;
            case -5:
            case 53:
                // Request 2 is the jab facing 0 and request 1 the jab facing 1, so no turn.
                this.nextState2 = this.facing2 == 0 ? 2 : 1;
                // Started only while idle, so a repeated press does not restart the hold.
                if (this.flashTimer2 == 0) {
                    this.flashTimer2 = 120;
                }
                break;
            case 49:
                this.nextState2 = 1;
                break;
            case 51:
                this.nextState2 = 2;
                break;
            case 55:
                this.nextState2 = 24;
                break;
            case 57:
                this.nextState2 = 25;
                break;
            case 42:
                // '*' asks for the special, request 13; updateState3 takes it only with 125 boost.
                this.nextState2 = 13;
                break;
            default:
                break;
        }
    }

    /**
     * Returns the index after cellIndex, or -1 once that index would reach 299. For example, 297
     * gives 298 and 298 gives -1.
     */
    int nextCell() {
        if (this.cellIndex + 1 < 299) {
            return this.cellIndex + 1;
        }
        return -1;
    }

    /**
     * Draws value right-aligned, ending at rightX: digits go from lowest to highest, and each one
     * moves left by its image width plus xAdvance. The digit image is baseId + digit. The do-while
     * counts at least one digit, so 0 draws a single zero. Taking power(10, n) as 10^n, 407 counts
     * 3 digits (407/10 = 40, 407/100 = 4, 407/1000 = 0). The value is expected to be non-negative,
     * since the digit math uses / and %.
     */
    void drawNumberRightRaw(int baseId, int value, int xAdvance, int rightX, int y) {
        this.digitCount2 = 0;
        this.digitCount = 0;
        do {
            this.digitCount++;
        } while ((value / power(10, this.digitCount)) > 0);
        this.digitCount2 = 0;
        while (this.digitCount2 < this.digitCount) {
            this.digitValue = (value / power(10, this.digitCount2)) % 10;
            int x = rightX - this.getImageDimension(baseId + this.digitValue, 1);
            this.drawSprite(x, y, baseId + this.digitValue);
            rightX = x - xAdvance;
            this.digitCount2++;
        }
    }

    /**
     * Same right-aligned layout as drawNumberRightRaw, but each digit is drawn with drawIcon
     * instead of drawSprite.
     */
    void drawNumberRight(int baseId, int value, int xAdvance, int rightX, int y) {
        this.digitCount2 = 0;
        this.digitCount = 0;
        do {
            this.digitCount++;
        } while ((value / power(10, this.digitCount)) > 0);
        this.digitCount2 = 0;
        while (this.digitCount2 < this.digitCount) {
            this.digitValue = (value / power(10, this.digitCount2)) % 10;
            int x = rightX - this.getImageDimension(baseId + this.digitValue, 1);
            this.drawIcon(x, y, baseId + this.digitValue);
            rightX = x - xAdvance;
            this.digitCount2++;
        }
    }

    /**
     * Draws value left-aligned from x, starting with the highest digit (digitCount - 1) down to
     * the lowest. Each step moves right by that digit's image width plus xAdvance, so 407 draws 4,
     * then 0, then 7. Each digit is drawn with drawSprite.
     */
    void drawNumberLeftRaw(int baseId, int value, int xAdvance, int x, int y) {
        this.digitCount2 = 0;
        this.digitCount = 0;
        do {
            this.digitCount++;
        } while ((value / power(10, this.digitCount)) > 0);
        this.digitCount2 = this.digitCount - 1;
        while (this.digitCount2 >= 0) {
            this.digitValue = (value / power(10, this.digitCount2)) % 10;
            this.drawSprite(x, y, baseId + this.digitValue);
            x = x + this.getImageDimension(baseId + this.digitValue, 1) + xAdvance;
            this.digitCount2--;
        }
    }

    /**
     * Same left-aligned layout as drawNumberLeftRaw, but each digit is drawn with drawIcon.
     */
    void drawNumberLeft(int baseId, int value, int xAdvance, int x, int y) {
        this.digitCount2 = 0;
        this.digitCount = 0;
        do {
            this.digitCount++;
        } while ((value / power(10, this.digitCount)) > 0);
        this.digitCount2 = this.digitCount - 1;
        while (this.digitCount2 >= 0) {
            this.digitValue = (value / power(10, this.digitCount2)) % 10;
            this.drawIcon(x, y, baseId + this.digitValue);
            x = x + this.getImageDimension(baseId + this.digitValue, 1) + xAdvance;
            this.digitCount2--;
        }
    }

    /**
     * Draws exactly digits places right-aligned at rightX, whatever the length of value. Places
     * above the value's own length come out as 0, so 7 with digits 3 draws 007. Places below a
     * longer value are cut off, so 1234 with digits 2 draws 34.
     */
    void drawNumberRowRaw(int baseId, int value, int digits, int xAdvance, int rightX, int y) {
        this.digitCount2 = 0;
        this.digitCount = 0;
        do {
            this.digitCount++;
        } while ((value / power(10, this.digitCount)) > 0);
        this.digitCount2 = 0;
        while (this.digitCount2 < digits) {
            this.digitValue = (value / power(10, this.digitCount2)) % 10;
            int x = rightX - this.getImageDimension(baseId + this.digitValue, 1);
            this.drawSprite(x, y, baseId + this.digitValue);
            rightX = x - xAdvance;
            this.digitCount2++;
        }
    }

    /**
     * Same fixed-width layout as drawNumberRowRaw, but each digit is drawn with drawIcon.
     */
    void drawNumberRow(int baseId, int value, int digits, int xAdvance, int rightX, int y) {
        this.digitCount2 = 0;
        this.digitCount = 0;
        do {
            this.digitCount++;
        } while ((value / power(10, this.digitCount)) > 0);
        this.digitCount2 = 0;
        while (this.digitCount2 < digits) {
            this.digitValue = (value / power(10, this.digitCount2)) % 10;
            int x = rightX - this.getImageDimension(baseId + this.digitValue, 1);
            this.drawIcon(x, y, baseId + this.digitValue);
            rightX = x - xAdvance;
            this.digitCount2++;
        }
    }

/*
 * Holds the state and rules of a three-lane MIDP canvas game, mostly as scalar fields plus
 * parallel per-cell arrays that all share one cell index. Drawing helpers place digits, outlined
 * text, clipped icons and background strips through the canvas draw calls. Combat helpers turn a
 * cell's type into movement amounts, weapon damage on currentValues, deductions from health
 * through addGold, and entries appended to the unit queue counted by phaseFlag. Mode changes go
 * through setMode, which is gated by stateReady and stateTimer. addGold also zeroes flashTimer2,
 * so a deduction interrupts a key sequence that matchKeySequence has in progress.
 */

    int baseDelay = 1166;
    /**
     * Multiplies the per-tick damage of the homing shot in state 16: each tick in its damage
     * window removes hitDamage * damageTable[gridHeight[2]], e.g. 2 * 15 = 30.
     */
    int hitDamage = 2;
    /**
     * Kinds 5 and 7 in drawInventory write 150 at index kind - 4, so only entries 1 and 3 are set
     * here.
     */
    public int[] cooldowns = new int[4];
    int targetIndex;
    int subCursor;
    int actionValue;
    /**
     * Key codes that matchKeySequence compares against; five matches in a row complete the
     * sequence.
     */
    final int[] secretCode;
    int[] weaponKinds;
    int[] auxValues;
    public final int displayHeight;
    int laneOffset;
    int currentScreen;
    int digitCount7;
    int digitCount6;
    int digitCount8;
    int auxValue;

    /**
     * Always draws exactly `digits` digits, most significant first, with leading zeros: value 42
     * with digits 3 draws 0, 4, 2. Digits above `digits` are dropped because each position is
     * taken modulo 10. Each digit advances x by that digit sprite's width plus gap.
     */
    void drawNumber2(int iconBase, int value, int digits, int gap, int x, int y) {
        digitCount7 = 0;
        digitCount6 = 0;
        do {
            digitCount6++;
        } while (value / power(10, digitCount6) > 0);
        digitCount7 = digits - 1;
        while (digitCount7 >= 0) {
            digitValue = (value / power(10, digitCount7)) % 10;
            drawSprite(x, y, iconBase + digitValue);
            x = x + getImageDimension(iconBase + digitValue, 1) + gap;
            digitCount7--;
        }
    }

    /**
     * Multiplies by base exp times, so any exp of zero or less yields 1; the result lives in the
     * digitCount8 field and wraps on int overflow, e.g. at 10^10.
     */
    int power(int base, int exp) {
        digitCount8 = 1;
        while (exp > 0) {
            digitCount8 = base * digitCount8;
            exp--;
        }
        return digitCount8;
    }

    /**
     * Returns how far a cell moves. Types 34, 37 and 39, and blocked cells, instead move their
     * distance into pendingCost (negated when facing2 is 0) and return 0. Example: type 5 with
     * dist 1 gives -1, which the final clamp turns into 0.
     */
    int moveCost(int cell, int dist) {
        switch (cellTypes[cell]) {
            case 34:
            case 37:
            case 39:
                pendingCost = facing2 == 0 ? -dist : dist;
                dist = 0;
                break;

            case 18:
                dist = 0;
                break;

            case 31:
            case 32:
                dist -= 2;
                break;

            case 5:
            case 6:
            case 11:
            case 12:
            case 19:
            case 20:
                dist -= 2;
                break;

            case 7:
            case 8:
            case 10:
                // Only distances above 1 get the bonus, so a distance of 1 stays 1.
                if (dist > 1) dist += 2;
                break;
        }
        if (cellBlocked[cell] > 0) {
            pendingCost = facing2 == 0 ? -dist : dist;
            dist = 0;
        }
        // State 14 discards any pendingCost set above and lets a cell on the far side of playerX,
        // relative to facing2, return a negative distance.
        if (state == 14) {
            pendingCost = 0;
            if ((facing2 == 0 && spriteX2[cell] < playerX) || (facing2 == 1 && spriteX2[cell] > playerX))
                return -dist;
        }
        // For this theme value the distance is cut to a third but kept at least 1 unless it was 0:
        // dist 7 gives 2, dist 2 gives 1. Cells on the far side of the player get the negative
        // value.
        if (themeId == 8357571) {
            if (dist == 0) return 0;
            dist /= 3;
            if (dist == 0) dist = 1;
            if ((facing2 == 0 && spriteX2[cell] < playerX) || (facing2 == 1 && spriteX2[cell] > playerX))
                return -dist;
        }
        return dist > 0 ? dist : 0;
    }

    /**
     * Draws the text in black at the four one-pixel neighbours and then in the given colour on
     * top, which gives a one-pixel outline. The coloured pass must come last or the black copies
     * would cover it.
     */
    void markNeighbors(int x, int y, String text, int color, int extra) {
        drawText(x - 1, y, text, colorBlack(), extra);
        drawText(x + 1, y, text, colorBlack(), extra);
        drawText(x, y + 1, text, colorBlack(), extra);
        drawText(x, y - 1, text, colorBlack(), extra);
        drawText(x, y, text, color, extra);
    }

    int getStat(int cell) {
        // Capped at 15, e.g. position 12 plus baseIndex 5 gives 15.
        return min(15, cellPositions[cell] + baseIndex);
    }

    void addGold(int amount) {
        flashTimer2 = 0;
        health += amount;
        // Resetting flashTimer2 makes matchKeySequence reject the next key unless it is the first
        // key of the sequence.
        clampHealth();
    }

    void startMode(int mode) {
        setMode(mode, 1, 1);
    }

    void setMode(int screen, int unused1, int unused2) {
        // Requests are dropped while a transition is running, that is while stateReady is false
        // and stateTimer is positive.
        if (!stateReady && stateTimer > 0) return;
        currentScreen = screen;
        switch (currentScreen) {
            case 1:
                pausedRequest = true;
                break;

            default:
                pausedRequest = false;
                break;
        }
        stateTimer = 0;
        stateReady = true;
    }

    void drawSlot(int col, int row, int icon) {
        // 999 means an empty slot, which draws nothing and leaves defensePower unchanged.
        if (icon == 999) return;
        // defensePower steps a reveal animation: each call opens a taller clip band centred on the
        // slot (4, 10, 20, then 36 pixels), and the full 55-pixel area from step 4 on. Grid
        // coordinates are scaled by 14/10, so col 10 maps to x 15.
        if (defensePower == 0) setClipClamped(col * 14 / 10 + 1, row * 14 / 10 + 26 - 2, 52, 4);
        else if (defensePower == 1) setClipClamped(col * 14 / 10 + 1, row * 14 / 10 + 26 - 5, 52, 10);
        else if (defensePower == 2) setClipClamped(col * 14 / 10 + 1, row * 14 / 10 + 26 - 10, 52, 20);
        else if (defensePower == 3) setClipClamped(col * 14 / 10 + 1, row * 14 / 10 + 26 - 18, 52, 36);
        else setClipClamped(col * 14 / 10 + 1, row * 14 / 10, 52, 55);
        drawIcon(col * 14 / 10 + 26, row * 14 / 10 + 53, icon);
        // Stops counting at 9 so the value cannot grow without bound across repeated draws.
        if (defensePower <= 8) defensePower++;
        resetClip();
    }

    /**
     * Sets offsetY, clipWidth and screenHeight2 to full-screen values only while this background
     * and the 15-pixel bottom bar are drawn, then restores the fixed values 8, 288 and 202. The
     * draw calls depend on that temporary state.
     */
    void initLayout(int top, int span, int unused) {
        offsetY = 0;
        clipWidth = screenHeight;
        screenHeight2 = screenHeight * 10 / 14 + 1;
        setClipClamped(0, top, backgroundTiles, span);
        drawSpriteAlpha(0, top, baseDelay, 0, 0, 0, 0);
        fillRectRaw(0, screenHeight - 15, 240, 15, 8, 8, 16);
        resetClip();
        offsetY = 8;
        clipWidth = 288;
        screenHeight2 = 202;
    }

    /**
     * Kind 0 bobs two sprites by blinkPhase2, kind 1 adds zero to three dots as animTick3 cycles
     * through 0 to 3, and kind 2 adds a tinted tile while blinkPhase2 is nonzero. Any other kind
     * draws nothing.
     */
    void drawIcons(int x, int y, int kind) {
        switch (kind) {
            case 0:
                drawSprite(x, y, iconIds3[29]);
                if (blinkPhase2 != 0)
                    drawSprite(x + 14, y + 6 - blinkPhase2, iconIds3[27]);
                else
                    drawSprite(x + 14, y + 8 - blinkPhase2, iconIds3[33]);
                drawSprite(x + 14, y + 20 - blinkPhase2, iconIds3[28]);
                break;

            case 1:
                drawSprite(x, y, iconIds3[30]);
                if (animTick3 % 4 >= 1) drawSprite(x + 6, y + 8, iconIds3[28]);
                if (animTick3 % 4 >= 2) drawSprite(x + 16, y + 8, iconIds3[28]);
                if (animTick3 % 4 >= 3) drawSprite(x + 26, y + 8, iconIds3[28]);
                break;

            case 2:
                drawSprite(x, y, iconIds3[30]);
                drawSprite(x + 12, y, iconIds3[32]);
                if (blinkPhase2 != 0) {
                    drawTiledTinted(861, (x + 15) * 14 / 10 - 2, (y + 6) * 14 / 10, 9, 9, 2, 0, 0, 0);
                }
                break;
        }
    }

    int getHeight2(int cell) {
        switch (cellTypes[cell]) {
            case 18:
                return baseX[cell] + 2;

            case 29:
            case 30:
            case 38:
                return baseX[cell];

            case 39:
            case 40:
                return baseX[cell] + 4;

            case 25:
            case 26:
            case 27:
            case 28:
                return baseX[cell] + 2;
        }
        // Every type not listed above uses an offset of 3.
        return baseX[cell] + 3;
    }

    /**
     * Maps cellTypes to a unit kind from 0 to 15; types without a mapping, such as 18 or 33, are
     * ignored. With add 0, every queue entry for this cell gets timer 1. Otherwise a new entry is
     * appended, so registering the same cell twice gives two entries.
     */
    void registerUnit(int cell, int add) {
        int kind = -1;
        switch (cellTypes[cell]) {
            case 0:
                kind = 0;
                break;

            case 1:
            case 2:
            case 3:
            case 4:
                kind = 1;
                break;

            case 5:
            case 6:
            case 31:
            case 32:
                kind = 2;
                break;

            case 7:
            case 8:
                kind = 3;
                break;

            case 10:
                kind = 5;
                break;

            case 9:
                kind = 4;
                break;

            case 13:
            case 14:
            case 15:
                kind = 7;
                break;

            case 16:
            case 17:
                kind = 8;
                break;

            case 19:
            case 20:
                kind = 9;
                break;

            case 21:
            case 22:
                kind = 10;
                break;

            case 23:
                kind = 11;
                break;

            case 24:
                kind = 12;
                break;

            case 25:
                kind = 13;
                break;

            case 26:
                kind = 14;
                break;

            case 27:
            case 28:
                kind = 15;
                break;

            case 11:
            case 12:
                kind = 6;
                break;
        }
        if (kind != -1) {
            if (add == 0) {
                int idx = 0;
                for (idx = 0; idx < phaseFlag; idx++) {
                    if (queueUnitTypes[idx] == cell) queueTimers[idx] = 1;
                }
            } else {
                queueUnits[phaseFlag] = kind;
                queueUnitTypes[phaseFlag] = cell;
                queueTimers[phaseFlag] = 0;
                phaseFlag++;
            }
        }
    }

    void changeLevel(int delta) {
        int slot = 0;
        int spare = 0;
        // chargeCount is clamped to the range 0 to 3.
        chargeCount += delta;
        if (chargeCount < 0) chargeCount = 0;
        if (chargeCount > 3) chargeCount = 3;
        // attackRange ends as 1 only when item 18 was already in the bag. When it has to be added,
        // the value stays 0, and if no slot is empty nothing is added.
        attackRange = 0;
        for (slot = 0; slot < 16; slot++) {
            if (bagSlots[slot] == 18) attackRange = 1;
        }
        if (attackRange == 0) {
            for (slot = 0; slot < 16; slot++) {
                if (bagSlots[slot] == -1) {
                    bagSlots[slot] = 18;
                    return;
                }
            }
        }
    }

    void resetCooldown(int cell) {
        // Types 25 to 28 and 30 are handed to animateEnemy instead of having their cooldown
        // cleared.
        if (cellTypes[cell] == 25 || cellTypes[cell] == 26
                || cellTypes[cell] == 27 || cellTypes[cell] == 28
                || cellTypes[cell] == 30) {
            animateEnemy(cell);
        } else cellCooldown[cell] = 0;
    }

    void killUnit(int cell) {
        // The boost that tryAdvance added for this strike is kept within armorLevel.
        if (boostBar > armorLevel) boostBar = armorLevel;
        // Saturating add: each kill is worth 10 plus the kills so far (10, then 11, then 12, and
        // so on), and experience stops at Integer.MAX_VALUE instead of wrapping.
        if (experience < (Integer.MAX_VALUE - (10 + cursorX))) {
            experience += 10 + cursorX;
        } else {
            experience = Integer.MAX_VALUE;
        }
        cursorX++;
        // Each landed strike is a step of the run; beginStep ranks the stage from this count.
        stepCount++;
        blinkTimer = 1;
        blinkId = cursorX;
        actionFlags |= 1;
        hitPoints[cell] = 0;
        cellActive[cell] = 1;
        // Runs last so the renderer sees the zeroed hit points and the active flag.
        renderer.updateEntity(cell);
    }

    void applyPenalty(int cell) {
        // Deducts an amount that depends on the cell type, 80 by default.
        switch (cellTypes[cell]) {
            case 5:
            case 31:
                addGold(-90);
                break;
            case 6:
            case 32:
                addGold(-120);
                break;
            case 11:
                addGold(-60);
                break;
            case 23:
            case 24:
                // Types 23 and 24 deduct nothing; they switch to state 27 and push the player 10
                // pixels against the facing direction (+10 when facing2 is 0).
                state = 27;
                playerX += facing2 == 0 ? 10 : -10;
                break;
            case 25:
                addGold(-25);
                state = 29;
                break;
            case 33:
                // cellValues outside 6 to 10 deduct nothing for type 33.
                switch (cellValues[cell]) {
                    case 6:
                        addGold(-100);
                        break;
                    case 7:
                        addGold(-60);
                        break;
                    case 8:
                        addGold(-80);
                        break;
                    case 9:
                        addGold(-50);
                        break;
                    case 10:
                        addGold(-80);
                        break;
                }
                break;
            case 35:
                switch (cellValues[cell]) {
                    case 10:
                        addGold(-50);
                        break;
                    default:
                        addGold(-100);
                        break;
                }
                break;
            case 34:
            case 37:
                addGold(-100);
                break;
            case 18:
                addGold(-25);
                break;

            case 17:
            case 20:
                addGold(-100);
                break;

            case 26:
            case 8:
                addGold(-120);
                break;

            default:
                addGold(-80);
                break;
        }
    }

    void applyWeaponPenalty(int cell) {
        boolean ok = true;
        // Type 11 and 12 targets take a fixed deduction and skip the kind-based amounts below, but
        // only when the target index is below 20.
        if (enemyCells[cell] < 20) {
            if (cellTypes[enemyCells[cell]] == 11) {
                addGold(-60);
                ok = false;
            } else if (cellTypes[enemyCells[cell]] == 12) {
                addGold(-80);
                ok = false;
            }
        }
        if (ok == true)
            switch (enemyKinds[cell]) {
                case 7:
                    switch (cellTypes[enemyCells[cell]]) {
                        case 2:
                        case 14:
                            // A target with blockedLanes equal to 1 costs 30 less.
                            if (blockedLanes[enemyCells[cell]] == 1) {
                                addGold(-40);
                            } else addGold(-70);
                            break;
                        case 3:
                        case 4:
                        case 15:
                            if (blockedLanes[enemyCells[cell]] == 1) {
                                addGold(-60);
                            } else addGold(-90);
                            break;
                        default:
                            addGold(-80);
                            break;
                    }
                    break;
                case 9:
                    addGold(-15);
                    break;
                case 16:
                    addGold(-20);
                    break;
                case 74:
                    addGold(-40);
                    break;
                default:
                    addGold(-80);
                    break;
            }
    }

    void trySpawn(int x, int y, int cell) {
        int count = 1;
        if (cooldowns[1] > 0) count = 2;
        while (count > 0) {
            // The rate table holds ten entries per cell type; entries 8 and 9 give tier odds out
            // of 10000. With entry 8 at 500 and entry 9 at 1500, a roll of 300 gives tier 4, 1200
            // gives tier 3 and 5000 gives tier 2.
            int roll = randomRange(0, 10000);
            int tier = 2;
            if (roll < AnimTable.typeTable[cellTypes[cell] * 10 + 9]
                    + AnimTable.typeTable[cellTypes[cell] * 10 + 8]) tier = 3;
            if (roll < AnimTable.typeTable[cellTypes[cell] * 10 + 8]) tier = 4;
            spawnEffect(tier, x, y, 0, cell);
            count--;
        }
        // Entry 7 is the coin chance. The first drop on a level whose flag is 1 is forced, and
        // setting the flag to 2 keeps it to one time.
        int rate = AnimTable.typeTable[cellTypes[cell] * 10 + 7];
        if (flags[level] == 1) {
            flags[level] = 2;
            rate = 10000;
        }
        if (randomRange(0, 10000) < rate) {
            // The coin count stops at 999, but the effect still spawns.
            if (coins2 < 999) coins2++;
            spawnEffect(42, x, y, 0, 0);
        }
    }

    void fireWeapon(int cell) {
        int dx = 0;
        // Each kind except 18 spawns effect 1 thirty pixels ahead of the player and subtracts
        // hitDamage times a per-kind factor, with larger factors under the special theme. Kind 18
        // spawns effect 38 at the cell's own sprite and deals no damage.
        switch (weaponKinds[cell]) {
            case 4:
                spawnEffect(1, playerX + (facing2 == 0 ? 30 : -30),
                        playerLane, facing2, 0);
                currentValues[cell] -= hitDamage * (themeId == 8357571 ? 80 : 20);
                break;
            case 17:
                spawnEffect(1, playerX + (facing2 == 0 ? 30 : -30),
                        playerLane, facing2, 0);
                dx = hitDamage * damageTable[gridHeight[1]];

                // repeated stacks weaken the hit
                if (cellStacks[cell] > 1) {
                    // Each stack beyond the first halves the hit: with 3 stacks, 80 becomes 20.
                    dx >>= (cellStacks[cell] - 1);
                }
                currentValues[cell] -= dx;

                if (activeCount != 2) {
                    activeCount = 2;
                }
                break;
            case 5:
            case 6:
                spawnEffect(1, playerX + (facing2 == 0 ? 30 : -30),
                        playerLane, facing2, 0);
                currentValues[cell] -= hitDamage * (themeId == 8357571 ? 80 : 25);
                break;

            case 16:
                spawnEffect(1, playerX + (facing2 == 0 ? 30 : -30),
                        playerLane, facing2, 0);
                // No damage is applied while state is 36.
                if (state != 36)
                    currentValues[cell] -= hitDamage * (themeId == 8357571 ? 100 : costTable2[gridHeight[0]]);
                break;
            case 18:
                spawnEffect(38, spriteX2[cell], ys[cell],
                        spriteFacing[cell], cell);
                break;
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                spawnEffect(1, playerX + (facing2 == 0 ? 30 : -30),
                        playerLane, facing2, 0);
                currentValues[cell] -= hitDamage * (themeId == 8357571 ? 140 : (blockedLanes[cell] == 10 ? 20 : 35));
                activeCount = 0;
                break;
        }
        // Health is floored at 0, whatever kind was used.
        if (currentValues[cell] < 0) currentValues[cell] = 0;
    }

    void matchKeySequence(int key) {
        // Only keys 1 to 254 are considered; other keys leave progress as it is.
        if (key > 0 && key < 255) {
            // Each key after the first has to arrive while flashTimer2 is still positive, and a
            // match sets it back to 2.
            if (secretCode[codeProgress] == key &&
                    (flashTimer2 > 0 || codeProgress == 0)) {
                codeProgress++;
                flashTimer2 = 2;
                if (codeProgress < 5) return;
                // On the fifth match the next state is set to 36, and the fall-through resets
                // progress for another run.
                nextState2 = 36;
            }
            // A wrong key clears progress without counting itself, even if it equals the first
            // code key.
            codeProgress = 0;
        }
    }

    /**
     * Does nothing while flagDone is set or when already on a lane. Otherwise it snaps to the
     * first lane within 17 pixels below its line, checking top to bottom, so the lanes must be in
     * increasing order: with lanes at 40 and 80, position 50 goes to 40 and 60 goes to 80.
     */
    void snapLane() {
        if (flagDone != 0) return;
        if (playerLane == laneTop || playerLane == laneMid
                || playerLane == laneBottom)
            return;
        if (playerLane <= laneTop + 17) playerLane = laneTop;
        else if (playerLane <= laneMid + 17) playerLane = laneMid;
        else playerLane = laneBottom;
    }

    void reset() {
        sceneState = 0;
        cursor = 0;
        attackPower = 0;
        drawState = 0;
        // Clears the selection fields, restarts blinkPhase at 4, and marks the first 25 entries of
        // active as empty with -1, so active needs at least 25 entries.
        blinkPhase = 4;
        subCursor = 0;
        for (int i1 = 0; i1 < 25; i1++) {
            active[i1] = -1;
        }
    }

/*
 * Runs a scripted tutorial on a Canvas one frame at a time. Each call to drawScene clears the
 * screen, paints the step chosen by sceneState, and may move sceneState on. All steps share a few
 * integer fields as scratch state: blinkPhase counts frames or presses, attackChance and
 * attackRight hold the character's x and y, cursorDy and animId hold its pose, and moveLeftFlag
 * counts the frames of each press. Many steps only redraw and wait for another writer of
 * sceneState, blinkPhase, moveLeftFlag or animPhase2, while the rest advance once their own count
 * is reached. Steps 51 to 56 also update live object slots and draw layers after the step itself.
 */
/**
 * drawScene reads and writes the fields below on every call without any synchronisation. Whatever
 * else changes sceneState, blinkPhase, moveLeftFlag, flashTimer2 or animPhase2 between calls is
 * what moves the steps that never advance on their own.
 */


    Graphics g;
    /**
     * Backdrop painter that most steps call first: with 1 in step 0, with 2 in steps 1 to 10, and
     * with 0 from step 12 on. Steps 11 and 36 to 38 use paintMenu instead.
     */
    EntityUpdater dialogEngine;
    /**
     * Set to 0 on the frame step 36 hands over to step 37. Every frame of step 37 then forces it
     * to -1, so the 0 lasts only until step 37 first draws.
     */
    public int drawState;
    /**
     * Passed as an argument to every drawSpriteAlpha text call and reset to 0 on most
     * self-advancing transitions; drawScene never increments it.
     */
    public int cursor;
    /**
     * Cleared together with cursor when steps 0, 40, 42, 45, 49, 51, 52, 54 and 57 advance; not
     * otherwise read in drawScene.
     */
    public int attackPower;
    /**
     * Zeroed on every frame of the key-prompt steps 40, 42, 45, 49, 51, 52 and 54, and of steps 57
     * to 59.
     */
    public int charCursor;
    /**
     * Cleared on exit from steps 40, 42, 45, 49, 51, 52, 54 and 57, alongside cursor and
     * attackPower.
     */
    public int defensePower;
    /**
     * Character pose table. Index 0 is the pose most moves return to, and index 21 is the base
     * sprite drawn at the character position on every character frame. Indexes 1, 2, 3, 11, 12 and
     * 24 are the poses shown during moves.
     */
    public final int[] frameIds;
    /**
     * Images drawn by drawSlot next to the dialog text. Steps 2 to 10 alternate images 6 and 3,
     * steps 13 to 28 alternate 3 and 7, and later steps use 4 or 7.
     */
    public final int[] buttonIds;
    /**
     * Index 31 in step 1 and index 23 in step 12 are drawn with a frame argument from 0 to 3 by
     * the blink ramp; index 20 is the sliding sprite of step 35.
     */
    public final int[] iconIds3;
    int[] attackFrames;
    /**
     * centerX and centerY anchor the prompt boxes, the tutorial pointer and the character's
     * starting point in step 29.
     */
    int centerX;
    /**
     * Character x. Step 29 sets it absolutely; afterwards only relative nudges change it, so each
     * later move starts wherever the previous one left the character.
     */
    int attackChance;
    /**
     * Character base y. Step 29 sets it to centerY + 30, moves push it down, and step 35 parks it
     * at 1000.
     */
    int attackRight;
    /**
     * Vertical offset added to attackRight for the pose sprite only. A negative value lifts the
     * pose above the base sprite, which stays at attackRight.
     */
    int cursorDy;
    /**
     * Per-press frame counter for steps 49 to 57. Step 45 leaves it at 0 and 1 means idle. Once
     * set to 2 it rises by one per frame until the step's end value (5, or 4 in step 54), which
     * resets it to 1 and counts one finished press in blinkPhase.
     */
    int moveLeftFlag;
    /**
     * Handshake value. Steps 0, 11 and 35 set it to -1 at a fixed frame, and steps 0, 10, 11 and
     * 35 advance when they read -4, writing 4 back first. drawScene itself never moves it from -1
     * to -4.
     */
    int animPhase2;
    /**
     * Counter whose meaning depends on the step: frames in steps 0, 1, 11, 12, 29, 35 and 36, move
     * frames in 40, 42 and 45, finished presses in 49 to 54, and release frames in 57.
     * Self-advancing steps usually zero it for the next step.
     */
    int blinkPhase;
    /**
     * Set to 4, with dialogChoice 0, before every paintMenu call in steps 11 and 36 to 38.
     */
    int bgSet;
    /**
     * Current tutorial step, 0 to 59; the print at the top of drawScene logs it on every frame.
     */
    int sceneState;
    int charIndex;
    /**
     * Pose sprite id drawn above the base sprite. Steps copy it from frameIds, and most moves end
     * by restoring frameIds[0].
     */
    int animId;
    /**
     * Charge counter of step 57. While above 0 it counts down there, the meter is drawn between
     * 100 and 116, and reaching exactly 100 triggers the release. Steps 54 and 57 clear it on
     * exit.
     */
    int flashTimer2;
    /**
     * cellDir, cellX and cellY are read only at slot 0, in step 57. cellDir chooses the mirror and
     * the side the offsets go to; cellX and cellY place the effect.
     */
    int[] cellDir;
    public final int CELL_SIZE2;
    /**
     * Used only as the first argument of initLayout, as screenHeight - 64 - 15, which is
     * screenHeight - 79. Every other y in drawScene is measured from screenHeight2.
     */
    int screenHeight;
    /**
     * Distance above screenHeight2 at which drawSpriteAlpha places the dialog text.
     */
    int seed;
    /**
     * Distance above screenHeight2 at which drawSlot places the image beside the dialog.
     */
    int bannerY;

    // Tutorial sequence: each sceneState draws one step with its dialog and key prompt.
    void drawScene() {
        // index is never changed below, so step 57 reads the cell arrays only at slot 0.
        int index = 0;
        // The screen is cleared before any step draws, so every step repaints its whole picture
        // each frame, including steps that only wait.
        clearScreen();
        System.out.println("sceneState=====================" + sceneState);
        switch (sceneState) {
            // Opening step: counts frames in blinkPhase and raises the -1 request only on the
            // frame it equals 110. It moves to step 1 once animPhase2 reads -4, clearing cursor
            // and attackPower on the way.
            case 0:
                this.dialogEngine.drawScene(1);
                // Every dialog step repeats the same sequence: initLayout, an optional drawSlot
                // image, drawSpriteAlpha for its storyIntro line, then drawStatusIcons(1, 0, 3).
                // Keep this order when adding a step.
                initLayout(screenHeight - 64 - 15, 79, 1);
                // Text starts at x 4 with width 168, ending at 172. That is the same right edge as
                // the 46 plus 126 box used once a drawSlot image sits to its left.
                drawSpriteAlpha(4, screenHeight2 - this.seed, 168, 38, GameText.storyIntro[0], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);
                this.blinkPhase++;
                if (this.blinkPhase == 110) {
                    this.animPhase2 = -1;
                }
                // Writing 4 back after seeing -4 stops the next step's own -4 check from firing on
                // the same value.
                if (this.animPhase2 == -4) {
                    this.animPhase2 = 4;
                    this.sceneState = 1;
                    this.cursor = 0;
                    this.attackPower = 0;
                }
                break;
            // Icon ramp with no dialog. Subtraction binds tighter than the shift. Below blinkPhase
            // 8 nothing is drawn. From 8 to 18 the frame is (14 - b) >> 1 clamped at 0, so 8 gives
            // 3, 12 gives 1 and 14 to 18 give 0. From 19 to 24, (b - 17) >> 1 capped at 3 gives 1,
            // 1, 2, 2, 3, 3. Frames 25 and 26 draw nothing, and a count above 26 moves to step 2.
            case 1:
                this.dialogEngine.drawScene(2);
                if (this.blinkPhase >= 8 && this.blinkPhase <= 18) {
                    drawSpriteRotated(this.screenWidth2 - 150, 12, this.iconIds3[31], max(14 - this.blinkPhase >> 1, 0), 0, 0, 0);
                }
                if (this.blinkPhase >= 19 && this.blinkPhase <= 24) {
                    drawSpriteRotated(this.screenWidth2 - 150, 12, this.iconIds3[31], min(this.blinkPhase - 17 >> 1, 3), 0, 0, 0);
                }
                this.blinkPhase++;
                if (this.blinkPhase > 26) {
                    this.sceneState = 2;
                }
                break;
            // Steps 2 to 10 show storyIntro[1] to [9] in turn. The drawSlot image alternates 6 and
            // 3, and the pointer alternates between variant 0 and variant 1. None of these steps
            // changes sceneState except 10.
            case 2:
                this.dialogEngine.drawScene(2);
                initLayout(screenHeight - 64 - 15, 79, 1);
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[6]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[1], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);

                // Pointer variant 0 sits at centerX - 66 and 170 above screenHeight2. Variant 1,
                // used by odd steps, sits at centerX + 7 and 5 pixels lower.
                drawIcons(this.centerX - 66, screenHeight2 - 170, 0);
                break;
            case 3:
                this.dialogEngine.drawScene(2);
                initLayout(screenHeight - 64 - 15, 79, 1);
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[3]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[2], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);

                drawIcons(this.centerX + 7, screenHeight2 - 165, 1);
                break;
            case 4:
                this.dialogEngine.drawScene(2);
                initLayout(screenHeight - 64 - 15, 79, 1);
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[6]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[3], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);

                drawIcons(this.centerX - 66, screenHeight2 - 170, 0);
                break;
            case 5:
                this.dialogEngine.drawScene(2);
                initLayout(screenHeight - 64 - 15, 79, 1);
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[3]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[4], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);

                drawIcons(this.centerX + 7, screenHeight2 - 165, 1);
                break;
            case 6:
                this.dialogEngine.drawScene(2);
                initLayout(screenHeight - 64 - 15, 79, 1);
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[6]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[5], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);

                drawIcons(this.centerX - 66, screenHeight2 - 170, 0);
                break;
            case 7:
                this.dialogEngine.drawScene(2);
                initLayout(screenHeight - 64 - 15, 79, 1);
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[3]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[6], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);

                drawIcons(this.centerX + 7, screenHeight2 - 165, 1);
                break;
            case 8:
                this.dialogEngine.drawScene(2);
                initLayout(screenHeight - 64 - 15, 79, 1);
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[6]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[7], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);

                drawIcons(this.centerX - 66, screenHeight2 - 170, 0);
                break;
            case 9:
                this.dialogEngine.drawScene(2);
                initLayout(screenHeight - 64 - 15, 79, 1);
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[3]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[8], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);

                drawIcons(this.centerX + 7, screenHeight2 - 165, 1);
                break;
            // Last alternating page. It also waits for animPhase2 to read -4, then zeroes
            // blinkPhase so step 11's ten-frame count starts from 0.
            case 10:
                this.dialogEngine.drawScene(2);
                initLayout(screenHeight - 64 - 15, 79, 1);
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[6]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[9], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);

                drawIcons(this.centerX - 66, screenHeight2 - 170, 0);
                if (this.animPhase2 == -4) {
                    this.animPhase2 = 4;
                    this.sceneState = 11;
                    this.blinkPhase = 0;
                }
                break;
            // Title card: menu backdrop and a caption centred on centerX, with releaseImages
            // called every frame. The request goes out at frame 10, and the step moves to 12 with
            // blinkPhase reset once -4 comes back.
            case 11:
                this.bgSet = 4;
                this.dialogChoice = 0;
                paintMenu();
                drawText(this.centerX, screenHeight2 - 31, "神马秘密兵器研究所", colorWhite(), 0);
                releaseImages();
                this.blinkPhase++;
                if (this.blinkPhase == 10) {
                    this.animPhase2 = -1;
                }
                if (this.animPhase2 == -4) {
                    this.animPhase2 = 4;
                    this.sceneState = 12;
                    this.blinkPhase = 0;
                }
                break;
            // Same ramp as step 1, here with iconIds3[23] near the lower right. blinkPhase arrives
            // at 0 from step 11, so the icon first shows on the ninth frame, and sceneState
            // becomes 13 at the end of the 27th frame.
            case 12:
                this.dialogEngine.drawScene(0);
                fillScaledRect(0, screenHeight2 - 2, this.screenWidth2, screenHeight2, 31, 50, 50);
                if (this.blinkPhase >= 8 && this.blinkPhase <= 18) {
                    drawSpriteRotated(this.screenWidth2 - 130, screenHeight2 - 36, this.iconIds3[23], max(14 - this.blinkPhase >> 1, 0), 0, 0, 0);
                }
                if (this.blinkPhase >= 19 && this.blinkPhase <= 24) {
                    drawSpriteRotated(this.screenWidth2 - 130, screenHeight2 - 36, this.iconIds3[23], min(this.blinkPhase - 17 >> 1, 3), 0, 0, 0);
                }

                this.blinkPhase++;
                if (this.blinkPhase > 26) {
                    this.sceneState = 13;
                }
                break;
            // Steps 13 to 28 page through storyIntro[10] to [25], alternating drawSlot images 3
            // and 7. They draw no pointer and never advance on their own.
            case 13:
                this.dialogEngine.drawScene(0);
                initLayout(screenHeight - 64 - 15, 79, 1);
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[3]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[10], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);
                break;
            case 14:
                this.dialogEngine.drawScene(0);
                initLayout(screenHeight - 64 - 15, 79, 1);
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[7]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[11], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);
                break;
            case 15:
                this.dialogEngine.drawScene(0);
                initLayout(screenHeight - 64 - 15, 79, 1);
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[3]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[12], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);
                break;
            case 16:
                this.dialogEngine.drawScene(0);
                initLayout(screenHeight - 64 - 15, 79, 1);
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[7]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[13], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);
                break;
            case 17:
                this.dialogEngine.drawScene(0);
                initLayout(screenHeight - 64 - 15, 79, 1);
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[3]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[14], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);
                break;
            case 18:
                this.dialogEngine.drawScene(0);
                initLayout(screenHeight - 64 - 15, 79, 1);
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[7]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[15], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);
                break;
            case 19:
                this.dialogEngine.drawScene(0);
                initLayout(screenHeight - 64 - 15, 79, 1);
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[3]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[16], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);
                break;
            case 20:
                this.dialogEngine.drawScene(0);
                initLayout(screenHeight - 64 - 15, 79, 1);
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[7]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[17], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);
                break;
            case 21:
                this.dialogEngine.drawScene(0);
                initLayout(screenHeight - 64 - 15, 79, 1);
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[3]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[18], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);
                break;
            case 22:
                this.dialogEngine.drawScene(0);
                initLayout(screenHeight - 64 - 15, 79, 1);
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[7]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[19], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);
                break;
            case 23:
                this.dialogEngine.drawScene(0);
                initLayout(screenHeight - 64 - 15, 79, 1);
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[3]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[20], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);
                break;
            case 24:
                this.dialogEngine.drawScene(0);
                initLayout(screenHeight - 64 - 15, 79, 1);
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[7]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[21], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);
                break;
            case 25:
                this.dialogEngine.drawScene(0);
                initLayout(screenHeight - 64 - 15, 79, 1);
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[3]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[22], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);
                break;
            case 26:
                this.dialogEngine.drawScene(0);
                initLayout(screenHeight - 64 - 15, 79, 1);
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[7]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[23], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);
                break;
            case 27:
                this.dialogEngine.drawScene(0);
                initLayout(screenHeight - 64 - 15, 79, 1);
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[3]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[24], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);
                break;
            case 28:
                this.dialogEngine.drawScene(0);
                initLayout(screenHeight - 64 - 15, 79, 1);
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[7]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[25], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);
                break;
            // Walk-in. When the incremented blinkPhase is 1, the character is placed at (centerX +
            // 88, centerY + 30), lifted 24, in pose frameIds[3]. x then drops 11 per frame to
            // centerX + 33 on frame 6, the lift goes 24, 24, 24, 20, 10, 0, and the pose returns
            // to frameIds[0]. The positions are set only on count 1, so the walk-in plays this way
            // only if blinkPhase enters at 0.
            case 29:
                this.dialogEngine.drawScene(0);
                this.blinkPhase++;
                switch (this.blinkPhase) {
                    case 1:
                        this.attackChance = this.centerX + 88;
                        this.attackRight = this.centerY + 30;
                        this.cursorDy = -24;
                        this.animId = this.frameIds[3];
                        break;
                    case 2:
                        this.attackChance = this.centerX + 77;
                        break;
                    case 3:
                        this.attackChance = this.centerX + 66;
                        break;
                    case 4:
                        this.attackChance = this.centerX + 55;
                        this.cursorDy = -20;
                        break;
                    case 5:
                        this.attackChance = this.centerX + 44;
                        this.cursorDy = -10;
                        break;
                    case 6:
                        this.attackChance = this.centerX + 33;
                        this.cursorDy = 0;
                        this.animId = this.frameIds[0];
                        break;
                    // Frames 7 to 9 match no case and just redraw the resting character. Frame 10
                    // hands over to step 30 without resetting blinkPhase.
                    case 10:
                        this.sceneState = 30;
                        break;
                }
                // Base sprite frameIds[21] goes at the character position, then the pose sprite is
                // drawn cursorDy above it. Both stay unmirrored until facing2 takes over in step
                // 50.
                drawSpriteRotated(this.attackChance, this.attackRight, this.frameIds[21], 1, 0, 1, 0);
                drawSpriteMirrored(this.attackChance, this.attackRight + this.cursorDy, this.animId, 1);
                break;
            // Steps 30 to 34 keep drawing the character where the walk-in left it while paging
            // storyIntro[26] to [30].
            case 30:
                this.dialogEngine.drawScene(0);
                drawSpriteRotated(this.attackChance, this.attackRight, this.frameIds[21], 1, 0, 1, 0);
                drawSpriteMirrored(this.attackChance, this.attackRight + this.cursorDy, this.animId, 1);
                initLayout(screenHeight - 64 - 15, 79, 1);
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[4]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[26], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);
                break;
            case 31:
                this.dialogEngine.drawScene(0);
                drawSpriteRotated(this.attackChance, this.attackRight, this.frameIds[21], 1, 0, 1, 0);
                drawSpriteMirrored(this.attackChance, this.attackRight + this.cursorDy, this.animId, 1);
                initLayout(screenHeight - 64 - 15, 79, 1);
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[3]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[27], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);
                break;
            case 32:
                this.dialogEngine.drawScene(0);
                drawSpriteRotated(this.attackChance, this.attackRight, this.frameIds[21], 1, 0, 1, 0);
                drawSpriteMirrored(this.attackChance, this.attackRight + this.cursorDy, this.animId, 1);
                initLayout(screenHeight - 64 - 15, 79, 1);
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[7]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[28], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);
                break;
            case 33:
                this.dialogEngine.drawScene(0);
                drawSpriteRotated(this.attackChance, this.attackRight, this.frameIds[21], 1, 0, 1, 0);
                drawSpriteMirrored(this.attackChance, this.attackRight + this.cursorDy, this.animId, 1);
                initLayout(screenHeight - 64 - 15, 79, 1);
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[3]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[29], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);
                break;
            case 34:
                this.dialogEngine.drawScene(0);
                drawSpriteRotated(this.attackChance, this.attackRight, this.frameIds[21], 1, 0, 1, 0);
                drawSpriteMirrored(this.attackChance, this.attackRight + this.cursorDy, this.animId, 1);
                initLayout(screenHeight - 64 - 15, 79, 1);
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[7]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[30], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);
                break;
            // Exit move, acting on the incremented blinkPhase. On counts 9 to 14 the character
            // steps left 5 per frame and drops 1, 5, 7, 12, 12, 12 (49 in all), with a lift
            // peaking at 10. On count 15 it is parked at y 1000 for the rest of the step.
            case 35:
                this.dialogEngine.drawScene(0);
                blinkPhase++;
                switch (blinkPhase) {
                    case 9:
                        animId = frameIds[3];
                        attackChance -= 5;
                        attackRight += 1;
                        cursorDy = -4;
                        break;
                    case 10:
                        attackChance -= 5;
                        attackRight += 5;
                        cursorDy = -8;
                        break;
                    case 11: {
                        attackChance -= 5;
                        attackRight += 7;
                        cursorDy = -9;
                        break;
                    }
                    case 12:
                        attackChance -= 5;
                        attackRight += 12;
                        cursorDy = -10;
                        break;
                    case 13:
                        attackChance -= 5;
                        attackRight += 12;
                        break;
                    case 14:
                        attackChance -= 5;
                        attackRight += 12;
                        break;
                    case 15:
                        attackRight = 1000;
                        break;
                    // Count 30 raises the request; the step ends only when animPhase2 reads -4.
                    case 30:
                        animPhase2 = -1;
                        break;
                }
                drawSpriteRotated(attackChance, attackRight, frameIds[21], 1, 0, 1, 0);
                drawSpriteMirrored(attackChance, attackRight + cursorDy, animId, 1);
                // A second sprite slides in from x -127. While blinkPhase is at most 18, x =
                // min((b - 1) * 15, 145) - 127: b = 1 gives -127, b = 10 gives 8, and from 11 on
                // it holds at 18. After that, x = (b - 18) * 15 + 18 continues from that stop, so
                // b = 19 gives 33 and b = 30 gives 198.
                if (blinkPhase <= 18) {
                    int sx1 = min((blinkPhase - 1) * 15, 145) - 127;
                    // Odd frames add 2 pixels of shake, but only up to frame 5 and after frame 18;
                    // frames 6 to 18 sit still.
                    int sy1 = screenHeight2 + 20 + (blinkPhase <= 5 ? blinkPhase % 2 * 2 : 0);
                    drawSprite(sx1, sy1, iconIds3[20]);
                } else {
                    int sx1 = (blinkPhase - 18) * 15 + 145 - 127;
                    int sy1 = screenHeight2 + 20 + blinkPhase % 2 * 2;
                    drawSprite(sx1, sy1, iconIds3[20]);
                }
                // Zeroes blinkPhase so step 36's ten-frame wait starts from 0.
                if (animPhase2 == -4) {
                    animPhase2 = 4;
                    this.sceneState = 36;
                    blinkPhase = 0;
                }
                break;
            // Menu backdrop alone for 10 frames, then step 37 with drawState set to 0.
            case 36:
                bgSet = 4;
                dialogChoice = 0;
                paintMenu();
                blinkPhase++;
                if (blinkPhase == 10) {
                    sceneState = 37;
                    drawState = 0;
                }
                break;
            // Steps 37 and 38 draw the dialog 13 pixels higher and the status icons 7 pixels
            // higher than elsewhere. Each shift of the Graphics origin is undone right after, so
            // nothing drawn later inherits the offset.
            case 37:
                bgSet = 4;
                dialogChoice = 0;
                // Forced to -1 on every frame of this step.
                drawState = -1;
                paintMenu();
                this.g.translate(0, -13);
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[7]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[31], this.cursor, colorWhite());
                this.g.translate(0, 13);

                this.g.translate(0, -7);
                drawStatusIcons(1, 0, 3);
                this.g.translate(0, 7);
                break;
            case 38:
                bgSet = 4;
                dialogChoice = 0;
                paintMenu();
                this.g.translate(0, -13);
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[4]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[32], this.cursor, colorWhite());
                this.g.translate(0, 13);

                this.g.translate(0, -7);
                drawStatusIcons(1, 0, 3);
                this.g.translate(0, 7);
                break;
            // Draws the character at its stored position before the dialog, as steps 30 to 34 do,
            // with storyIntro[38] and image 4.
            case 39:
                this.dialogEngine.drawScene(0);
                drawSpriteRotated(this.attackChance, this.attackRight, this.frameIds[21], 1, 0, 1, 0);
                drawSpriteMirrored(this.attackChance, this.attackRight + this.cursorDy, this.animId, 1);

                initLayout(screenHeight - 64 - 15, 79, 1);
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[4]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[38], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);
                break;
            // Left-key lesson. While blinkPhase is 0 nothing moves and the prompt box shows;
            // drawScene never raises it from 0, so it must be set to 1 elsewhere to start the
            // move. Three frames then move the character left 5, 8 and 17 (30 in all) in pose
            // frameIds[1]. The fourth restores frameIds[0], clears the counters and moves to step
            // 41.
            case 40:
                switch (blinkPhase) {
                    case 1:
                        blinkPhase++;
                        animId = frameIds[1];
                        System.out.println("tv0===================================" + attackChance);
                        attackChance -= 5;
                        break;
                    case 2:
                        blinkPhase++;
                        System.out.println("tv0===================================" + attackChance);
                        attackChance -= 8;
                        break;
                    case 3:
                        blinkPhase++;
                        System.out.println("tv0===================================" + attackChance);
                        attackChance -= 17;
                        break;
                    case 4:
                        // Zeroing blinkPhase here means step 42's move waits on the same 0-to-1
                        // trigger as this one.
                        animId = frameIds[0];
                        sceneState = 41;
                        blinkPhase = 0;
                        cursor = 0;
                        attackPower = 0;
                        defensePower = 0;
                        break;
                }

                dialogEngine.drawScene(0);
                // Checked after the switch so the prompt is not drawn on the hand-over frame. The
                // box spans x centerX - 60 to centerX + 54 and y centerY - 40 to centerY - 21,
                // with the text 5 pixels below its top.
                if (sceneState == 40 && blinkPhase == 0) {
                    drawScaledBox (centerX - 60, centerY - 40, centerX + 60 - 6, centerY - 40 + 18 + 1, 0);
                    drawText(centerX, centerY - 40 + 5, "请按方向键←", colorWhite(), 0);
                }

                drawSpriteRotated(attackChance, attackRight, frameIds[21], 1, 0, 1, 0);
                drawSpriteMirrored(attackChance, attackRight + cursorDy, animId, 1);

                initLayout(screenHeight - 64 - 15, 79, 1);

                charCursor = 0;

                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[7]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[39], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);
                break;
            case 41:
                dialogEngine.drawScene(0);
                drawSpriteRotated(attackChance, attackRight, frameIds[21], 1, 0, 1, 0);
                drawSpriteMirrored(attackChance, attackRight + cursorDy, animId, 1);
                initLayout(screenHeight - 64 - 15, 79, 1);
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[7]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[40], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);
                break;
            // Right-key lesson, the mirror of step 40. x grows 16, 10 and 4, giving back the 30
            // pixels step 40 took. cursorDy moves -6, +4, +2, a hop that nets 0, and the pose is
            // frameIds[2] during the move.
            case 42:
                switch (blinkPhase) {
                    case 1:
                        blinkPhase++;
                        animId = frameIds[2];
                        attackChance += 16;
                        cursorDy -= 6;

                        break;
                    case 2:
                        blinkPhase++;
                        attackChance += 10;
                        cursorDy += 4;
                        break;
                    case 3:
                        blinkPhase++;
                        attackChance += 4;
                        cursorDy += 2;
                        break;
                    case 4:
                        animId = frameIds[0];
                        sceneState = 43;
                        blinkPhase = 0;
                        cursor = 0;
                        attackPower = 0;
                        defensePower = 0;
                        break;
                }

                dialogEngine.drawScene(0);
                if (sceneState == 42 && blinkPhase == 0) {
                    drawScaledBox (centerX - 60, centerY - 40, centerX + 60 - 6, centerY - 40 + 18 + 1, 0);
                    drawText(centerX, centerY - 40 + 5, "请按方向键→", colorWhite(), 0);
                }

                drawSpriteRotated(attackChance, attackRight, frameIds[21], 1, 0, 1, 0);
                drawSpriteMirrored(attackChance, attackRight + cursorDy, animId, 1);

                initLayout(screenHeight - 64 - 15, 79, 1);

                charCursor = 0;

                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[7]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[41], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);
                break;
            case 43:
                dialogEngine.drawScene(0);
                drawSpriteRotated(attackChance, attackRight, frameIds[21], 1, 0, 1, 0);
                drawSpriteMirrored(attackChance, attackRight + cursorDy, animId, 1);
                initLayout(screenHeight - 64 - 15, 79, 1);
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[7]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[42], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);
                break;
            case 44:
                dialogEngine.drawScene(0);
                drawSpriteRotated(attackChance, attackRight, frameIds[21], 1, 0, 1, 0);
                drawSpriteMirrored(attackChance, attackRight + cursorDy, animId, 1);
                initLayout(screenHeight - 64 - 15, 79, 1);
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[7]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[43], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);
                break;
            // Down-key lesson. y grows 1, 5, 7, 12 and 10 (35 in all) with a lift of 4, 8, 9, 10,
            // then 0, and the pose is frameIds[3] until the fifth frame restores frameIds[0].
            case 45:
                switch (blinkPhase) {
                    case 1:
                        blinkPhase++;
                        animId = frameIds[3];
                        attackRight += 1;
                        cursorDy = -4;
                        break;
                    case 2:
                        blinkPhase++;
                        attackRight += 5;
                        cursorDy = -8;
                        break;
                    case 3:
                        blinkPhase++;
                        attackRight += 7;
                        cursorDy = -9;
                        break;
                    case 4:
                        blinkPhase++;
                        attackRight += 12;
                        cursorDy = -10;
                        break;
                    case 5:
                        blinkPhase++;
                        animId = frameIds[0];
                        attackRight += 10;
                        cursorDy = 0;
                        break;
                    case 6:
                        // The exit sets moveLeftFlag to 0 ahead of the press-counting steps that
                        // start at 49.
                        sceneState = 46;
                        blinkPhase = 0;
                        cursor = 0;
                        attackPower = 0;
                        defensePower = 0;
                        moveLeftFlag = 0;
                        break;
                }

                dialogEngine.drawScene(0);
                if (sceneState == 45 && blinkPhase == 0) {
                    drawScaledBox (centerX - 60, centerY - 40, centerX + 60 - 6, centerY - 40 + 18 + 1, 0);
                    drawText(centerX, centerY - 40 + 5, "请按方向键↓", colorWhite(), 0);
                }

                drawSpriteRotated(attackChance, attackRight, frameIds[21], 1, 0, 1, 0);
                drawSpriteMirrored(attackChance, attackRight + cursorDy, animId, 1);

                initLayout(screenHeight - 64 - 15, 79, 1);
                charCursor = 0;
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[7]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[44], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);
                break;
            case 46:
                dialogEngine.drawScene(0);
                drawSpriteRotated(attackChance, attackRight, frameIds[21], 1, 0, 1, 0);
                drawSpriteMirrored(attackChance, attackRight + cursorDy, animId, 1);
                initLayout(screenHeight - 64 - 15, 79, 1);
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[7]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[45], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);
                break;
            case 47:
                dialogEngine.drawScene(0);
                drawSpriteRotated(attackChance, attackRight, frameIds[21], 1, 0, 1, 0);
                drawSpriteMirrored(attackChance, attackRight + cursorDy, animId, 1);
                initLayout(screenHeight - 64 - 15, 79, 1);
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[7]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[46], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);
                break;
            case 48:
                dialogEngine.drawScene(0);
                drawSpriteRotated(attackChance, attackRight, frameIds[21], 1, 0, 1, 0);
                drawSpriteMirrored(attackChance, attackRight + cursorDy, animId, 1);
                initLayout(screenHeight - 64 - 15, 79, 1);
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[7]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[47], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);
                break;
            // Confirm-key lesson. Each press plays from moveLeftFlag: at 2 pose frameIds[11], at 3
            // frameIds[12], at 4 no change. At 5 the pose resets, the counter returns to 1, and
            // blinkPhase counts one finished press.
            case 49:
                if (moveLeftFlag == 2) {
                    animId = frameIds[11];
                }
                if (moveLeftFlag == 3) {
                    animId = frameIds[12];
                }
                if (moveLeftFlag == 5) {
                    animId = frameIds[0];
                    moveLeftFlag = 1;
                    blinkPhase++;
                }
                // The increment runs after the checks, so a counter set to 2 between frames is
                // seen as 2 once before becoming 3. At 0 or 1 it stays put.
                if (moveLeftFlag >= 2) {
                    moveLeftFlag++;
                }
                // On the frame the third press finishes, moveLeftFlag is already 1, so blinkPhase
                // goes from 3 to 4 and step 50 is entered within the same frame.
                if (blinkPhase == 3) {
                    if (moveLeftFlag == 1) {
                        blinkPhase = 4;
                    }
                }
                // The moveLeftFlag != 0 guard keeps the step from leaving while the counter still
                // holds the 0 that step 45 left.
                if (blinkPhase == 4 && moveLeftFlag != 0) {
                    animId = frameIds[0];
                    sceneState = 50;
                    blinkPhase = 0;
                    cursor = 0;
                    attackPower = 0;
                    defensePower = 0;
                    // Steps 50 to 59 pass facing2 as the mirror argument, starting from 1.
                    facing2 = 1;
                }

                dialogEngine.drawScene(0);
                if (sceneState == 49 && blinkPhase < 3) {

                    // The prompt shows while fewer than three presses have finished. The box spans
                    // centerX - 52 to centerX + 46.
                    drawScaledBox (centerX - 52, centerY - 40, centerX + 52 - 6, centerY - 40 + 18 + 1, 0);
                    drawText(centerX, centerY - 40 + 5, "请按确认键.", colorWhite(), 0);
                }

                drawSpriteRotated(attackChance, attackRight, frameIds[21], 1, 0, 1, 0);
                drawSpriteMirrored(attackChance, attackRight + cursorDy, animId, 1);

                initLayout(screenHeight - 64 - 15, 79, 1);
                charCursor = 0;
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[7]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[48], this.cursor, colorWhite());

                drawStatusIcons(1, 0, 3);
                break;
            case 50:
                dialogEngine.drawScene(0);
                drawSpriteRotated(attackChance, attackRight, frameIds[21], 1, 0, facing2, 0);
                drawSpriteMirrored(attackChance, attackRight + cursorDy, animId, facing2);
                initLayout(screenHeight - 64 - 15, 79, 1);
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[7]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[49], this.cursor, colorWhite());

                drawStatusIcons(1, 0, 3);
                break;
            // Number-key lesson with the same three-frame press counter as step 49. On the first
            // frame of a press, a character facing 1 is turned to 0 and shifted 9 pixels left;
            // step 52 undoes that shift when it turns back.
            case 51:
                if (moveLeftFlag == 2) {
                    if (facing2 == 1) {
                        facing2 = 0;
                        attackChance += -9;
                    }

                    animId = frameIds[11];
                }
                if (moveLeftFlag == 3) {
                    animId = frameIds[12];
                }
                if (moveLeftFlag == 5) {
                    animId = frameIds[0];
                    moveLeftFlag = 1;
                    blinkPhase++;
                }
                if (moveLeftFlag >= 2) {
                    moveLeftFlag++;
                }
                if (blinkPhase == 3) {
                    if (moveLeftFlag == 1) {
                            blinkPhase = 4;
                    }
                }
                if (blinkPhase == 4 && moveLeftFlag != 0) {
                    animId = frameIds[0];
                    sceneState = 52;
                    blinkPhase = 0;
                    cursor = 0;
                    attackPower = 0;
                    defensePower = 0;
                }

                dialogEngine.drawScene(0);
                if (sceneState == 51 && blinkPhase < 3) {
                    drawScaledBox (centerX - 50, centerY - 40, centerX + 50 - 6, centerY - 40 + 18 + 1, 0);
                    drawText(centerX, centerY - 40 + 5, "请按数字键3.", colorWhite(), 0);
                }

                drawSpriteRotated(attackChance, attackRight, frameIds[21], 1, 0, facing2, 0);
                drawSpriteMirrored(attackChance, attackRight + cursorDy, animId, facing2);

                initLayout(screenHeight - 64 - 15, 79, 1);
                charCursor = 0;
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[7]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[50], this.cursor, colorWhite());

                drawStatusIcons(1, 0, 3);
                break;
            // Turns back to facing 1 with +9 on the first frame of a press. After three presses it
            // advances to step 53.
            case 52:
                if (moveLeftFlag == 2) {
                    if (facing2 == 0) {
                        facing2 = 1;
                        attackChance += 9;
                    }
                    animId = frameIds[11];
                }
                if (moveLeftFlag == 3) {
                    animId = frameIds[12];
                }
                if (moveLeftFlag == 5) {
                    animId = frameIds[0];
                    moveLeftFlag = 1;
                    blinkPhase++;
                }
                if (moveLeftFlag >= 2) {
                    moveLeftFlag++;
                }
                if (blinkPhase == 3) {
                    if (moveLeftFlag == 1) {
                        blinkPhase = 4;
                    }
                }
                if (blinkPhase == 4 && moveLeftFlag != 0) {
                    animId = frameIds[0];
                    sceneState = 53;
                    blinkPhase = 0;
                    cursor = 0;
                    attackPower = 0;
                    defensePower = 0;

                    // spawnEffect runs once, only on the hand-over frame, 20 pixels left of the
                    // character. Steps 51 to 56 also run the object update and layer drawing at
                    // the end of drawScene.
                    spawnEffect(81, attackChance - 20, attackRight, 0, 0);
                }

                dialogEngine.drawScene(0);
                if (sceneState == 52 && blinkPhase < 3) {
                    drawScaledBox (centerX - 50, centerY - 40, centerX + 50 - 6, centerY - 40 + 18 + 1, 0);
                    drawText(centerX, centerY - 40 + 5, "请按数字键1.", colorWhite(), 0);
                }

                drawSpriteRotated(attackChance, attackRight, frameIds[21], 1, 0, facing2, 0);
                drawSpriteMirrored(attackChance, attackRight + cursorDy, animId, facing2);

                initLayout(screenHeight - 64 - 15, 79, 1);
                charCursor = 0;
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[7]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[51], this.cursor, colorWhite());

                drawStatusIcons(1, 0, 3);
                break;
            case 53:
                dialogEngine.drawScene(0);
                drawSpriteRotated(attackChance, attackRight, frameIds[21], 1, 0, facing2, 0);
                drawSpriteMirrored(attackChance, attackRight + cursorDy, animId, facing2);
                initLayout(screenHeight - 64 - 15, 79, 1);
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[7]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[59], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);
                break;
            // Shorter press. At 2 the character turns to facing 1 and shows frameIds[11]. At 3 it
            // shows frameIds[2] and spawns two effects. At 4 the press ends, so each press shows
            // two frames before returning to 1.
            case 54:
                if (moveLeftFlag == 2) {
                    if (facing2 == 0) {
                        facing2 = 1;
                        attackChance += 9;
                    }

                    animId = frameIds[11];
                }
                if (moveLeftFlag == 3) {
                    animId = frameIds[2];
                    // Which effects spawn depends on finished presses: with blinkPhase 0 or 1,
                    // effects 1 and 4; with 2, effect 41 replaces 4, at the same offsets. flag is
                    // set to 1 only while blinkPhase is 0.
                    switch (blinkPhase) {
                        case 0:
                            flag = 1;
                            spawnEffect(1, attackChance - 18, attackRight + 20, 0, 0);
                            spawnEffect(4, attackChance - 20, attackRight + 1, 0, 0);
                            break;
                        case 1:
                            spawnEffect(1, attackChance - 18, attackRight + 20, 0, 0);
                            spawnEffect(4, attackChance - 20, attackRight + 1, 0, 0);
                            break;
                        case 2:
                            spawnEffect(1, attackChance - 18, attackRight + 20, 0, 0);
                            spawnEffect(41, attackChance - 20, attackRight + 1, 0, 0);
                            break;
                    }

                }
                // Ends the press at 4, one value earlier than steps 49 to 52, which use 5.
                if (moveLeftFlag == 4) {
                    animId = frameIds[0];
                    moveLeftFlag = 1;
                    blinkPhase++;
                }
                if (moveLeftFlag >= 2) {
                    moveLeftFlag++;
                }
                if (blinkPhase == 3) {
                    if (moveLeftFlag == 1) {
                        blinkPhase = 4;
                    }
                }
                // Unlike steps 49 to 52, the exit leaves moveLeftFlag at 1 and clears flashTimer2,
                // the state the charge step 57 checks for.
                if (blinkPhase == 4 && moveLeftFlag != 0) {
                    animId = frameIds[0];
                    sceneState = 55;
                    moveLeftFlag = 1;
                    blinkPhase = 0;
                    cursor = 0;
                    attackPower = 0;
                    defensePower = 0;
                    flashTimer2 = 0;
                }

                dialogEngine.drawScene(0);
                if (sceneState == 54 && blinkPhase < 3) {
                    drawScaledBox (centerX - 50, centerY - 40, centerX + 50 - 6, centerY - 40 + 18 + 1, 0);
                    drawText(centerX, centerY - 40 + 5, "请按数字键7.", colorWhite(), 0);
                }

                drawSpriteRotated(attackChance, attackRight, frameIds[21], 1, 0, facing2, 0);
                drawSpriteMirrored(attackChance, attackRight + cursorDy, animId, facing2);

                initLayout(screenHeight - 64 - 15, 79, 1);
                charCursor = 0;
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[7]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[52], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);
                break;
            case 55:
                dialogEngine.drawScene(0);
                drawSpriteRotated(attackChance, attackRight, frameIds[21], 1, 0, facing2, 0);
                drawSpriteMirrored(attackChance, attackRight + cursorDy, animId, facing2);
                initLayout(screenHeight - 64 - 15, 79, 1);
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[7]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[53], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);

                break;
            case 56:
                dialogEngine.drawScene(0);
                drawSpriteRotated(attackChance, attackRight, frameIds[21], 1, 0, facing2, 0);
                drawSpriteMirrored(attackChance, attackRight + cursorDy, animId, facing2);
                initLayout(screenHeight - 64 - 15, 79, 1);
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[7]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[54], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);

                break;
            // Charge lesson. With moveLeftFlag at 1, flashTimer2 only counts down here, and
            // reaching exactly 100 starts the release with moveLeftFlag 2 and blinkPhase 0. The
            // counter arrives at 0 from step 54, so it has to be raised above 100 elsewhere for
            // the release to happen.
            case 57:
                if (moveLeftFlag == 1) {
                    System.out.println("11111111111111111111111111111111111111111111111");
                    if (flashTimer2 > 0) {
                        flashTimer2--;
                    }
                    if (flashTimer2 == 100) {
                        flashTimer2 = 0;
                        moveLeftFlag = 2;
                        blinkPhase = 0;
                    }
                }
                // Release: the character faces 1 and blinkPhase counts frames. The pose becomes
                // frameIds[24] from frame 6, and after frame 8 moveLeftFlag 3 sends the step to 58
                // within the same frame.
                if (moveLeftFlag == 2) {
                    facing2 = 1;
                    blinkPhase++;

                    if (blinkPhase > 5) {
                        animId = frameIds[24];
                    }
                    if (blinkPhase > 8) {
                        moveLeftFlag = 3;
                    }
                }
                if (moveLeftFlag == 3) {
                    sceneState = 58;
                    cursor = 0;
                    attackPower = 0;
                    defensePower = 0;
                    flashTimer2 = 0;

                }

                dialogEngine.drawScene(0);
                // The prompt shows on every frame this step is still current; the box spans
                // centerX - 70 to centerX + 64.
                if (sceneState == 57) {
                    drawScaledBox (centerX - 70, centerY - 40, centerX + 70 - 6, centerY - 40 + 18 + 1, 0);
                    drawText(centerX, centerY - 40 + 5, "请长按确认键和数字键5.", colorWhite(), 0);
                }

                drawSpriteRotated(attackChance, attackRight, frameIds[21], 1, 0, facing2, 0);
                drawSpriteMirrored(attackChance, attackRight + cursorDy, animId, facing2);
                // Meter shown while flashTimer2 is 100 to 116: a 46 by 5 frame at (x + 20, y +
                // 56), with a fill 3 high whose width is (120 - flashTimer2) * 44 / 20. So 116
                // gives 8, 110 gives 22 and 100 gives the full 44. Each part is clipped to its own
                // rectangle before drawing.
                if (flashTimer2 >= 100 && flashTimer2 <= 116) {
                    int tempcx = this.attackChance + 20;
                    int tempcy = this.attackRight + 56;
                    int currentWidth = 46;
                    int currentHeight = 5;
                    setClipClamped(tempcx, tempcy, currentWidth, currentHeight);
                    drawTiledRegion(24, tempcx, tempcy, currentWidth, currentHeight, 0, 0, 0, 0);
                    setClipClamped(tempcx + 1, tempcy + 1, (120 - flashTimer2) * 44 / 20, 3);
                    drawTiledRegion(861, tempcx + 1, tempcy + 1, (120 - flashTimer2) * 44 / 20, 3, 0, 0, 0, 0);
                    resetClip();
                }

                // Column effect for release frames 1 to 3. Each frame pairs a head sprite at boxY
                // + cellY + 2 with a tiled column from boxY + 2, cellY - 9 tall, narrowing 30, 26,
                // 14 with frame argument 1, 2, 3. cellDir picks the mirror and the offset side:
                // frame 1 puts the head 8 left for direction 0 and 8 right otherwise.
                if (moveLeftFlag == 2) {
                    switch (blinkPhase) {
                        case 1:
                            drawSpriteRotated(this.cameraY + this.cellX[index] + (this.cellDir[index] == 0 ? -8 : 8) + 5, this.boxY + this.cellY[index] + 2, this.spriteIds[25], 1, 0, this.cellDir[index], 0);
                            drawTiledTinted(this.spriteIds[24],
                                    this.cameraY + this.cellX[index] + (this.cellDir[index] == 0 ? -8 : -21) + 5, this.boxY + 2,
                                    30, this.cellY[index] - 9,
                                    1, 0, 0, 0);
                            break;
                        case 2:
                            drawSpriteRotated(this.cameraY + this.cellX[index] + (this.cellDir[index] == 0 ? -6 : 6) + 5, this.boxY + this.cellY[index] + 2, this.spriteIds[27], 2, 0, this.cellDir[index], 0);
                            drawTiledTinted(this.spriteIds[26],
                                    this.cameraY + this.cellX[index] + (this.cellDir[index] == 0 ? -6 : -19) + 5, this.boxY + 2,
                                    26, this.cellY[index] - 9,
                                    2, 0, 0, 0);
                            break;
                        case 3:
                            drawSpriteRotated(this.cameraY + this.cellX[index] + 5, this.boxY + this.cellY[index] + 2, this.spriteIds[29], 3, 0, this.cellDir[index], 0);
                            drawTiledTinted(this.spriteIds[28],
                                    this.cameraY + this.cellX[index] + (this.cellDir[index] == 0 ? 0 : -13) + 5, this.boxY + 2,
                                    14, this.cellY[index] - 9,
                                    3, 0, 0, 0);
                            break;
                    }
                }

                initLayout(screenHeight - 64 - 15, 79, 1);
                charCursor = 0;
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[7]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[55], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);

                break;
            case 58:
                dialogEngine.drawScene(0);
                drawSpriteRotated(attackChance, attackRight, frameIds[21], 1, 0, facing2, 0);
                drawSpriteMirrored(attackChance, attackRight + cursorDy, animId, facing2);
                initLayout(screenHeight - 64 - 15, 79, 1);
                charCursor = 0;
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[7]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[56], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);
                break;
            case 59:
                dialogEngine.drawScene(0);
                drawSpriteRotated(attackChance, attackRight, frameIds[21], 1, 0, facing2, 0);
                drawSpriteMirrored(attackChance, attackRight + cursorDy, animId, facing2);
                initLayout(screenHeight - 64 - 15, 79, 1);
                charCursor = 0;
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[7]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[57], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);
                break;
        }
        // Object pass for steps 51 to 56, after the step's own drawing. Every slot 1 to 9 whose
        // active entry is not -1 is updated first, then layers 0 to 5 are drawn in ascending
        // order, so all objects move before any layer is drawn.
        if (sceneState >= 51 && sceneState <= 56) {
            for (int a = 1; a < 10; a++) {
                if (this.active[a] != -1) {
                    updateObject(a);
                }
            }
            drawLayer(0);
            drawLayer(1);
            drawLayer(2);
            drawLayer(3);
            drawLayer(4);
            drawLayer(5);
        }
    }

/*
 * Sets up and drives one stage of a lane-based action game on a MIDP Canvas, with all state held
 * in fields and slot-indexed parallel arrays. initStage resets the hero, score and helper state
 * and copies this world's base parameters. It then calls initFrontHelper, initRearHelper,
 * clearEffectSlots and clearObjects and, unless abortCode is 50, loadWave, which reads the stage
 * layout and calls spawnEnemy for each entry to fill the 20 shared enemy/object slots. Afterwards
 * initStage picks a flagDone opening in stageCode from world, stage, worldProgress and
 * rescuedMasks. handleTutorialKey moves sceneState forward on key presses, gated by animPhase2,
 * attackPower, blinkPhase and moveLeftFlag.
 */

  Boltman app;
  int laneTopY;
  int laneMidY;
  int laneBottomY;
  int topLaneOpen;
  int midLaneOpen;
  int bottomLaneOpen;
  /**
   * Four timers that initStage zeroes at every stage start, together with activeSlot.
   */
  public int[] slotTimers = new int[4];
  public int activeSlot;
  public int stepFrame;
  public int stepTicks;
  public int stepAnim;
  /**
   * Per-stage copy of the 47 base parameters for the current world; initStage refills it and may
   * override one entry.
   */
  public int[] stageParams = new int[47];
  public int gridColumn = 0;
  public int gridRow = 0;
  public final int[] tintColors;
  public int frontHelperActive;
  public int frontHelperSlot;
  public int frontHelperType;
  public int frontHelperState;
  public int frontHelperFrame;
  public int frontHelperX;
  public int frontHelperY;
  public int frontHelperTimer;
  public int frontHelperOffset;
  public int rearHelperActive;
  public int rearHelperSlot;
  public int rearHelperType;
  public int rearHelperState;
  public int rearHelperFrame;
  public int rearHelperX;
  public int rearHelperY;
  public int rearHelperTimer;
  public int rearHelperOffset;
  public int eventTimer;
  public int eventStep;
  public int eventFlag;
  /**
   * initStage zeroes the first seven entries per stage; entry 5 keeps the index of the prop
   * spawned for world 4 stage 31.
   */
  public int[] propIndices;
  public int bannerState;
  public int bannerTimer;
  boolean stageOver;
  int cursorCount;
  int tutorialInput;
  /**
   * Per-world bitmask of rescue stages; a clear bit makes initStage run the rescue opening for the
   * matching stage.
   */
  int[] rescuedMasks;
  int tutorialFlags;
  /**
   * While nonzero, fire presses in the tutorial are ignored; tutorial steps 0 and 10 set it to -1.
   */
  int keyLock;
  int selectedSlot;
  int tutorialAction;
  int arrivalMode;
  int gameMode;
  int tutorialStep;
  int heroOffsetY;
  int heroOffsetX;
  boolean heroHit;
  int stageTimer;
  int screenId;
  int world;
  int stage;
  int checkpointStage;
  int spawnOffset;
  int heroFrame;
  int dataCursor;
  int heroState;
  int heroVelX;
  int heroVelY;
  int heroTimer;
  int lastWorld;
  int scriptState;
  int hiddenRoute;
  int timeLimit;
  int enemiesLeft;
  int enemiesTotal;
  int spawnRate;
  int gridColumns;
  int gridRows;
  int heroAction;
  int actionFrame;
  int idleTicks;
  int heroMaxHealth;
  int heroHealth;
  int combo;
  int maxCombo;
  int hits;
  int misses;
  int damageTaken;
  int itemsUsed;
  int bossHits;
  int skipFlag;
  int heroX;
  int heroY;
  int heroSpeedX;
  int heroSpeedY;
  int heroTint;
  /**
   * Per-world value; 2 changes one stage parameter and the opening of the checkpoint stage, and 0
   * enables bonusFlag on the listed stages.
   */
  int[] worldProgress;
  int holdTimer;
  int scripted;
  int controlEnabled;
  int autoMove;
  int hudVisible;
  int cameraLocked;
  int heroVisible;
  int sequenceIndex;
  int sequenceTimer;
  int[] comboSequence;
  /**
   * Parallel arrays over 20 slots share one index; enemyState -1 marks a free slot for spawnEnemy.
   */
  int[] enemyState;
  int[] enemyTarget;
  int[] enemyMaxHp;
  int[] enemyAnim;
  int[] enemyAnimTimer;
  int[] enemyVelX;
  int[] enemyVelY;
  int[] enemyHitTimer;
  int[] enemyVariant;
  int[] enemyStun;
  int[] objectActive;
  int[] objectVelX;
  int[] objectVelY;
  int[] objectAttack;
  int[] objectDefense;
  int[] objectBaseTint;
  int[] objectTint;
  int[] objectFlash;
  int[] objectHits;
  int[] objectBehavior;
  /**
   * clearEffectSlots writes -1 to 25 entries, while tutorial step 59 clears only the first 20.
   */
  int[] effectSlots;
  public final int canvasWidth;
  final int[][] layoutTable;
  public final int canvasHeight;
  public final int baseLine;
  int[] inventory;
  int[] equipSlots;
  int[][] objectFrames;
  int randomSeed;

  // Key codes: -5 fire, 53 '5', -3 left, 52 '4', -4 right, 54 '6', -2 down, 56 '8', 35 '#'
  void handleTutorialKey(int key)
  {
    // '#' leaves the tutorial from any step, before the step switch is consulted: sound stops,
    // nextState becomes 3 and the app is paused.
    if (key == 35) {
      stopSound();
      nextState = 3;
      pauseGame();
      return;
    }
    // Steps without a case fall to default, which advances on fire; listed steps wait for their
    // own key or ignore input.
    switch (sceneState) {
      case 0:
        // Step 0 only arms animPhase2 at -1 and does not advance; while animPhase2 stays nonzero, later
        // fire presses here do nothing.
        if (key != -5 && key != 53 || !isTextFinished() || animPhase2 != 0) {
          break;
        }
        animPhase2 = -1;
        break;
      // These steps ignore every key except '#'.
      case 1:
      case 11:
      case 12:
      case 29:
      case 36:
        break;
      case 10:
        // Like step 0, but without the isTextFinished check.
        if (key != -5 && key != 53 || animPhase2 != 0) {
          break;
        }
        animPhase2 = -1;
        break;
      case 37:
        // Step 37 advances to 38 and resets the step counters, but leaves blinkPhase as it
        // was.
        if (key != -5 && key != 53 || !isTextFinished() || animPhase2 != 0) {
          break;
        }
        sceneState++;
        cursor = 0;
        attackPower = 0;
        defensePower = 0;
        break;
      case 38:
        // Step 38 ends the tutorial by setting nextState to 3 without the pause call used for '#'.
        if (key != -5 && key != 53 || animPhase2 != 0) {
          break;
        }
        nextState = 3;
        break;
      case 40:
        // Steps 40, 42 and 45 each take one direction press after more than 3 ticks in the step;
        // setting blinkPhase to 1 blocks repeats.
        if (key != -3 && key != 52 || attackPower <= 3 || blinkPhase != 0) {
          break;
        }
        blinkPhase = 1;
        break;
      case 42:
        if (key != -4 && key != 54 || attackPower <= 3 || blinkPhase != 0) {
          break;
        }
        blinkPhase = 1;
        break;
      case 45:
        if (key != -2 && key != 56 || attackPower <= 3 || blinkPhase != 0) {
          break;
        }
        blinkPhase = 1;
        break;
      case 49:
        // Steps 49, 51, 52 and 54 record a press as moveLeftFlag 2, for fire, '3', '1' and '7'
        // respectively, only while blinkPhase is below 3; step 54 also accepts the press from
        // input 3.
        if (attackPower > 3 && blinkPhase < 3 && moveLeftFlag <= 1 && (key == -5 || key == 53)) {
          moveLeftFlag = 2;
        }
        break;
      case 51:
        if (attackPower > 3 && blinkPhase < 3 && moveLeftFlag <= 1 && key == 51) {
          moveLeftFlag = 2;
        }
        break;
      case 52:
        if (attackPower > 3 && blinkPhase < 3 && moveLeftFlag <= 1 && key == 49) {
          moveLeftFlag = 2;
        }
        break;
      case 54:
        if (attackPower > 3 && blinkPhase < 3 && (moveLeftFlag <= 1 || moveLeftFlag == 3) && key == 55) {
          moveLeftFlag = 2;
        }
        break;
      case 57:
        // Step 57 starts flashTimer2 at 120 only when moveLeftFlag is 1 and the timer is idle, so a
        // held or repeated press does not restart it.
        if (key != -5 && key != 53 || moveLeftFlag != 1 || flashTimer2 != 0) {
          break;
        }
        flashTimer2 = 120;
        System.out.println(new StringBuffer().append("heroZ_1_KeyInput_Time=====================").append(flashTimer2)
                .toString());
        break;
      case 59:
        if (key != -5 && key != 53 || attackPower <= 3 || !isTextFinished() || animPhase2 != 0) {
          break;
        }
        // Step 59 clears 20 effect slots, sets facing2, adds 9 to cursorCount, sets bit 0 of
        // tutorialFlags and jumps back to step 35.
        for (int i3 = 0; i3 < 20; i3++) {
          effectSlots[i3] = -1;
        }
        facing2 = 1;
        cursorCount += 9;
        tutorialFlags |= 1;
        sceneState = 35;
        cursor = 0;
        attackPower = 0;
        defensePower = 0;
        break;
      default:
        if (key != -5 && key != 53 || animPhase2 != 0 || attackPower <= 3 || !isTextFinished() || sceneState == 51 && attackPower < 13) {
          break;
        }
        // Leaving step 46 subtracts 35 from attackRight.
        if (sceneState == 46) {
          attackRight -= 35;
        }
        // Bit 0 of tutorialFlags, set only by step 59 here, decides the exit of step 34: with it
        // clear, 34 goes to 39; with it set, 34 goes to 35.
        if (sceneState == 34 && (tutorialFlags & 1) == 0) {
          sceneState = 39;
        } else {
          sceneState++;
        }
        blinkPhase = 0;
        cursor = 0;
        attackPower = 0;
        // defensePower is kept when entering step 6, so that step's animation carries on from the
        // previous one.
        if (sceneState != 6) {
          defensePower = 0;
        }
        break;
    }
  }

  /**
   * Needs world, stage, worldProgress, rescuedMasks, arrivalMode, inventory and equipSlots set
   * beforehand, because the resets, the helpers and the chosen opening all read them.
   */
  void resetLevel2()
  {
    // The stage set-up reads the level, the room and the layout width as world, stage and viewWidth.
    world = level;
    stage = cellCode;
    viewWidth = screenWidth2;
    stageOver = false;
    menuState = 0;
    cursor = 0;
    attackPower = 0;
    defensePower = 0;
    themeId = 0;
    flashTimer2 = 0;
    blinkPhase = 0;
    // Health refills to maxHp and arrowFrame always restart at 3.
    health = maxHp;
    arrowFrame = 3;
    dialogOpen = false;
    crateCount = 0;
    gemCount = 0;
    boxCount = 0;
    stepCount = 0;
    baseIndex = world;
    eventCursorA = 0;
    stageCode = 0;
    bonusFlag = 0;
    cameraY = 0;
    boxY = 0;
    flagDone = 0;
    clampEnabled = 1;
    alive = 0;
    actionFlag = 1;
    attackFlag = 0;
    ended = 1;
    for (int i2 = 0; i2 < 47; i2++) {
      stageParams[i2] = AnimTable.baseParams[world][i2];
    }
    // With worldProgress 2, worlds 0 to 3 each override one parameter; world 4 keeps its base
    // values.
    if (worldProgress[world] == 2) {
      switch (world) {
        case 0:
          stageParams[12] = 10;
          break;
        case 1:
          stageParams[33] = 14;
          break;
        case 2:
          stageParams[41] = 5;
          break;
        case 3:
          stageParams[17] = 9;
          break;
        default:
          break;
      }
    }
    state = 33;
    subState = 0;
    nextState2 = -1;
    combo = 0;
    maxCombo = 0;
    hits = 0;
    misses = 0;
    bonusScore = 0;
    killCount = 0;
    attackCount = 0;
    itemsUsed = 0;
    bossHits = 0;
    facing2 = 0;
    playerX = -20;
    playerLane = laneMidY;
    flip = 0;
    bobOffset = 0;
    animId = tintColors[themeId == 8357571 ? 24 : 0];
    for (int i2 = 0; i2 < 4; i2++) {
      slotTimers[i2] = 0;
      activeSlot = 0;
    }
    // 17 marks an empty inventory slot
    for (int i2 = 0; i2 < 16; i2++) {
      // selectedSlot becomes the first of the 16 inventory slots that isn't empty; if all are 17,
      // it keeps its earlier value.
      if (inventory[i2] != 17) {
        selectedSlot = i2;
        break;
      }
    }
    // Helpers are placed relative to playerX and playerLane, so they must come after the hero position
    // reset above.
    setupLeftSlot();
    setupRightSlot();
    clearEffectSlots();
    clearObjects();
    // Screen 50 stops here: no wave, lanes, props or flagDone opening.
    if (abortCode == 50) {
      return;
    }
    // loadWave must come before the lane flags, because it sets gridRows.
    loadWave();
    topLaneOpen = 1;
    midLaneOpen = 1;
    bottomLaneOpen = 1;
    // Three rows leave all lanes open, two rows close the top lane, and one row leaves only the
    // middle lane.
    if (gridRows == 2) {
      topLaneOpen = 0;
    }
    if (gridRows == 1) {
      topLaneOpen = 0;
      bottomLaneOpen = 0;
    }
    // Lanes are 35 pixels apart, the same step spawnEnemy uses when it places a row at laneTopY +
    // 35 * row.
    laneTopY = 88;
    laneMidY = 123;
    laneBottomY = 158;
    // The rest of the stage reads the lanes as laneTop, laneMid and laneBottom.
    laneTop = laneTopY;
    laneMid = laneMidY;
    laneBottom = laneBottomY;
    for (int i2 = 0; i2 < 7; i2++) {
      propIndices[i2] = 0;
    }
    eventTimer = 0;
    eventStep = 0;
    eventFlag = 0;
    // Rescue stages that have not been cleared yet in this world
    if (world == 0) {
      switch (stage) {
        case 2:
          // Each rescue stage is tied to one bit; an unrescued stage selects script 2110000 and a
          // cursorCount that is later passed to startEffect, e.g. world 0 stage 27 with bit 4
          // clear gives 126.
          if ((rescuedMasks[world] & 1) == 0) {
            stageCode = 2110000;
            cursorCount = 124;
          }
          break;
        case 10:
          if ((rescuedMasks[world] & 2) == 0) {
            stageCode = 2110000;
            cursorCount = 125;
          }
          break;
        case 18:
          if ((rescuedMasks[world] & 0x10) == 0) {
            stageCode = 2110000;
            cursorCount = 128;
          }
          break;
        case 27:
          if ((rescuedMasks[world] & 4) == 0) {
            stageCode = 2110000;
            cursorCount = 126;
          }
          break;
        case 30:
          if ((rescuedMasks[world] & 8) == 0) {
            stageCode = 2110000;
            cursorCount = 127;
          }
          break;
        case 31:
          if ((rescuedMasks[world] & 0x20) == 0) {
            stageCode = 2110000;
            cursorCount = 129;
          }
          break;
        default:
          break;
      }
    }
    if (world == 1) {
      switch (stage) {
        case 3:
          if ((rescuedMasks[world] & 1) == 0) {
            stageCode = 2110000;
            cursorCount = 130;
          }
          break;
        case 9:
          if ((rescuedMasks[world] & 2) == 0) {
            stageCode = 2110000;
            cursorCount = 131;
          }
          break;
        case 21:
          if ((rescuedMasks[world] & 4) == 0) {
            stageCode = 2110000;
            cursorCount = 132;
          }
          break;
        case 26:
          if ((rescuedMasks[world] & 8) == 0) {
            stageCode = 2110000;
            cursorCount = 133;
          }
          break;
        case 37:
          if ((rescuedMasks[world] & 0x10) == 0) {
            stageCode = 2110000;
            cursorCount = 134;
          }
          break;
        default:
          break;
      }
    }
    if (world == 2) {
      switch (stage) {
        case 3:
          if ((rescuedMasks[world] & 1) == 0) {
            stageCode = 2110000;
            cursorCount = 135;
          }
          break;
        case 9:
          if ((rescuedMasks[world] & 4) == 0) {
            stageCode = 2110000;
            cursorCount = 137;
          }
          break;
        case 13:
          if ((rescuedMasks[world] & 2) == 0) {
            stageCode = 2110000;
            cursorCount = 136;
          }
          break;
        case 24:
          if ((rescuedMasks[world] & 8) == 0) {
            stageCode = 2110000;
            cursorCount = 138;
          }
          break;
        case 35:
          if ((rescuedMasks[world] & 0x10) == 0) {
            stageCode = 2110000;
            cursorCount = 139;
          }
          break;
        case 42:
          if ((rescuedMasks[world] & 0x20) == 0) {
            stageCode = 2110000;
            cursorCount = 140;
          }
          break;
        default:
          break;
      }
    }
    // The rescue opening drops the wave loaded above, locks the camera and starts effect 44 with
    // cursorCount. Its props spawn with objectActive 0, except the last one at viewWidth - 30, and
    // the top prop appears only with three rows. The return skips all later openings.
    if (stageCode == 2110000) {
      clearObjects();
      bannerState = 0;
      flagDone = 1;
      attackFlag = 1;
      state = -1;
      animId = tintColors[22];
      spawnEffect(44, cursorCount, 0, 0, 1);
      if (world == 0) {
        if (gridRows == 3) {
          objectActive[spawnProp(0, viewWidth - 80, laneTopY)] = 0;
        }
        objectActive[spawnProp(stage == 30 ? 6 : 5, viewWidth - 100, laneMidY)] = 0;
        objectActive[spawnProp(1, viewWidth - 80, laneBottomY)] = 0;
        spawnProp(33, viewWidth - 30, laneMidY);
      }
      if (world == 1) {
        if (gridRows == 3) {
          objectActive[spawnProp(9, viewWidth - 80, laneTopY)] = 0;
        }
        objectActive[spawnProp(stage == 21 ? 12 : 11, viewWidth - 100, laneMidY)] = 0;
        objectActive[spawnProp(10, viewWidth - 80, laneBottomY)] = 0;
        spawnProp(34, viewWidth - 30, laneMidY);
      }
      if (world == 2) {
        if (gridRows == 3) {
          objectActive[spawnProp(16, viewWidth - 80, laneTopY)] = 0;
        }
        objectActive[spawnProp(stage == 35 ? 20 : 19, viewWidth - 100, laneMidY)] = 0;
        objectActive[spawnProp(21, viewWidth - 80, laneBottomY)] = 0;
        spawnProp(35, viewWidth - 30, laneMidY);
      }
      return;
    }
    // bonusFlag is set only on these four stages while the world's progress is still 0.
    if ((world == 0 && stage == 30 || world == 1 && stage == 21 || world == 2 && stage == 35 || world == 3 && stage == 16) && worldProgress[world] == 0) {
      bonusFlag = 1;
    }
    // Stages that open with script 165000 and a locked camera.
    if (world == 0 && stage == 34 || world == 1 && stage == 40 || world == 2 && stage == 46 || world == 3 && stage == 18
            || world == 4 && stage == 30) {
      flagDone = 1;
      attackFlag = 1;
      stageCode = 165000;
    }
    // These stage numbers equal the parameter indices overridden above for the same world. Control
    // is off; with progress 2 the opening switches to script 630000 with actionCounter 80, and
    // hitCount records the stage.
    if (world == 0 && stage == 12 || world == 1 && stage == 33 || world == 2 && stage == 41 || world == 3 && stage == 17) {
      spawnEffect(43, 0, 0, 0, 0);
      clampEnabled = 0;
      flagDone = 1;
      actionCounter = -1;
      if (worldProgress[world] == 2) {
        stageCode = 630000;
        actionCounter = 80;
        state = 32;
      }
      hitCount = stage;
    }
    // On a world's first stage, arrivalMode 2 selects script 50000; otherwise the hero starts at y
    // 500 with script 10000, or 15000 in world 4.
    if (stage == 0) {
      flagDone = 1;
      if (arrivalMode == 2) {
        stageCode = 50000;
      } else {
        state = 0;
        playerLane = 500;
        stageCode = 10000;
        if (world == 4) {
          stageCode = 15000;
        }
      }
    }
    // World 4 stage 31 hides the hero at y -145 and keeps the prop spawned at x -60 in
    // propIndices[5].
    if (world == 4 && stage == 31) {
      stageCode = 890000;
      state = 0;
      flagDone = 1;
      clampEnabled = 0;
      ended = 0;
      playerLane = -145;
      propIndices[5] = spawnProp(37, -60, playerLane);
      spawnEffect(80, 0, laneTopY, 0, 0);
    }
    if (world == 4 && stage == 32) {
      stageCode = 980000;
      state = 0;
      playerX = 45;
      playerLane = laneMidY;
    }
    // Stage-type openings apply only when no earlier check chose a script.
    if (stageCode == 0) {
      // Types 5, 11, 15, 18 and 23 are the same set spawnEnemy uses to pull enemies back to the
      // left.
      switch (AnimTable.roomTypes[world][stage]) {
        case 5:
        case 11:
        case 15:
        case 18:
        case 23:
          flagDone = 1;
          alive = 1;
          // World 4 stages 26 to 28 use script 1210000 instead of the combo sequence.
          if (world == 4 && (stage == 26 || stage == 27 || stage == 28)) {
            stageCode = 1210000;
            clampEnabled = 0;
            state = 32;
            break;
          }
          clampEnabled = 0;
          tryCount = 0;
          sequenceTimer = 0;
          // Four combo entries are drawn with randomRange(0, 4) for the hero to follow from
          // tryCount 0.
          comboSequence[0] = randomRange(0, 4);
          comboSequence[1] = randomRange(0, 4);
          comboSequence[2] = randomRange(0, 4);
          comboSequence[3] = randomRange(0, 4);
          state = 30;
          subState = 0;
          // The start position shifts by world, e.g. world 2 gives playerX 10 and cameraY -40.
          playerX = -30 + world * 20;
          cameraY = 0 - world * 20;
          spawnEffect(39, 0, laneBottomY, 0, 0);
          break;
        default:
          break;
      }
      // These world 4 stages set script 610000 whatever the stage type, and unlike the auto-run
      // opening they keep control enabled.
      if (world == 4) {
        switch (stage) {
          case 8:
          case 9:
          case 16:
          case 17:
          case 24:
          case 25:
          case 29:
            state = 32;
            stageCode = 610000;
            flagDone = 1;
            clampEnabled = 1;
            alive = 1;
            spawnEffect(69, 110, laneMidY, 0, 0);
            spawnEffect(70, 110, laneMidY, 0, 0);
            break;
          default:
            break;
        }
      }
    }
  }

  // Equipment 9..12 gives a helper in front of the hero
  void setupLeftSlot()
  {
    // Only slots 0 to 5 are checked; any other value, such as -1, disables the helper.
    if (equippedSlot >= 0 && equippedSlot < 6) {
      if (equipSlots[equippedSlot] >= 9 && equipSlots[equippedSlot] <= 12) {
        comboPhase = 1;
        leftUnitType = equipSlots[equippedSlot];
        frontHelperState = 0;
        frontHelperFrame = 0;
        // The front helper starts 25 pixels ahead of the hero on the same row.
        highlightOffsetX = playerX + 25;
        playerY = playerLane;
        frontHelperTimer = 0;
        frontHelperOffset = -30;
      } else {
        comboPhase = 0;
      }
      return;
    }
    comboPhase = 0;
  }

  // Equipment 13..16 gives a helper behind the hero
  void setupRightSlot()
  {
    // Same slot rule as initFrontHelper, with equipment 13 to 16.
    if (score >= 0 && score < 6) {
      if (equipSlots[score] >= 13 && equipSlots[score] <= 16) {
        rearHelperActive = 1;
        rearHelperType = equipSlots[score];
        rearHelperState = 0;
        rearHelperFrame = 0;
        // The rear helper mirrors the front one, starting 25 pixels behind the hero.
        rearHelperX = playerX - 25;
        rearHelperY = playerLane;
        rearHelperTimer = 0;
        rearHelperOffset = -30;
      } else {
        rearHelperActive = 0;
      }
      return;
    }
    rearHelperActive = 0;
  }

  /**
   * Resets all 20 slots so spawnEnemy sees them as free (state -1); objectActive is still set to 1
   * and Y is parked on the middle lane.
   */
  void clearObjects()
  {
    for (int i1 = 0; i1 < 20; i1++) {
      enemyState[i1] = -1;
      enemyTarget[i1] = -1;
      enemyHp[i1] = 0;
      enemyType[i1] = -1;
      objectActive[i1] = 1;
      objectX[i1] = 0;
      objectY[i1] = laneMidY;
      objectVelX[i1] = 0;
      objectVelY[i1] = 0;
      objectAttack[i1] = 0;
      objectDefense[i1] = 0;
      // Max HP, speed and animation arrays are left as they are, because spawnEnemy sets them for
      // every slot it fills.
      objectBaseTint[i1] = ImageTable.imageIds[0];
      objectTint[i1] = ImageTable.imageIds[0];
    }
  }

  // Reads the stage layout: columns, rows, then per cell an enemy count and the enemy types
  void loadWave()
  {
    dataCursor = 0;
    attackRight = 0;
    actionCounter = 0;
    killCount = 0;
    missCount = 0;
    // dataCursor post-increments on each read, walking one flat stream for this stage.
    flag = readStageData(stage, dataCursor++);
    gridColumn = 0;
    gridRows = readStageData(stage, dataCursor++);
    gridRow = 0;
    int cellCount = flag * gridRows;
    cursorCount = 0;
    bannerState = 0;
    bannerTimer = 0;
    // For example, data 2, 1, 1, 5, 0 gives a 2x1 grid: cell 0 spawns type 5 and cell 1 spawns
    // nothing, leaving dataCursor at 5.
    while (cursorCount < cellCount) {
      attackRight = readStageData(stage, dataCursor++);
      while (attackRight > 0) {
        int enemyType = readStageData(stage, dataCursor++);
        // gridColumn and gridRow at the time of the call decide where spawnEnemy places the enemy.
        spawnEnemy(enemyType);
        // types 18 and 30 are not counted as enemies
        if (enemyType != 18 && enemyType != 30) {
          // actionCounter ends as minus the number of counted enemies; spawnEnemy uses the running
          // value to stagger auto-run stages.
          actionCounter--;
          killCount++;
          missCount++;
        }
        attackRight--;
      }
      // cursorCount is reused here as the cell counter and ends equal to cellCount; initStage may
      // later overwrite it for a rescue opening.
      cursorCount++;
      gridColumn++;
      if (gridColumn >= flag) {
        gridColumn = 0;
        gridRow++;
      }
    }
    // The time limit and spawn rate are fixed, whatever the layout data holds.
    counter = 3000;
    reviveLimit = 3;
    countB = 0;
  }

  void clearEffectSlots()
  {
    for (int i1 = 0; i1 < 25; i1++) {
      effectSlots[i1] = -1;
    }
  }

  /**
   * Returns the first slot with state -1, or 20 with nothing changed when all slots are taken.
   */
  int spawnEnemy(int type)
  {
    int slot = 0;
    while (slot < 20) {
      if (enemyState[slot] != -1) {
        slot++;
        continue;
      }
      enemyState[slot] = 22;
      enemyTarget[slot] = -1;
      // Each type has a 10-entry row in enemyTable; entries 0 to 4 give HP, attack, defense,
      // palette index and behavior.
      enemyMaxHp[slot] = AnimTable.typeTable[type * 10];
      enemyHp[slot] = enemyMaxHp[slot];
      enemyType[slot] = type;
      enemyAnim[slot] = 12;
      enemyAnimTimer[slot] = 11 + randomRange(0, 9);
      enemySpeed[slot] = randomRange(0, 6) + 5;
      enemyVelX[slot] = 0;
      enemyVelY[slot] = 0;
      enemyHitTimer[slot] = 0;
      enemyVariant[slot] = randomRange(0, 4);
      enemyStun[slot] = 0;
      objectActive[slot] = 1;
      // Enemies start far to the right: viewWidth 100 and column 1 give x 10200. With fewer than
      // three rows, rows start one lane lower, so row 0 of two rows lands 35 below laneTopY.
      objectX[slot] = viewWidth * (1 + gridColumn) + 10000;
      objectY[slot] = laneTopY + 35 * (gridRow + (gridRows == 3 ? 0 : 1));
      objectVelX[slot] = 0;
      objectVelY[slot] = 0;
      objectAttack[slot] = AnimTable.typeTable[type * 10 + 1];
      objectDefense[slot] = AnimTable.typeTable[type * 10 + 2];
      objectBaseTint[slot] = ImageTable.imageIds[AnimTable.typeTable[type * 10 + 3]];
      objectTint[slot] = objectBaseTint[slot];
      objectFlash[slot] = 0;
      objectBehavior[slot] = AnimTable.typeTable[type * 10 + 4];
      objectHits[slot] = 0;
      setup: switch (AnimTable.roomTypes[world][stage]) {
        case 5:
        case 11:
        case 15:
        case 18:
        case 23:
          // On auto-run stage types x becomes viewWidth * (column - 1) - 10 * actionCounter, e.g.
          // viewWidth 100, column 0 and actionCounter -3 give -70. Behavior is forced to 1, and all
          // type handling below is skipped.
          objectX[slot] -= 10000 + viewWidth * 2 + actionCounter * 10;
          objectBehavior[slot] = 1;
          break;
        default:
          // Types 2, 4, 14 and 22 keep their grid row; others get a random lane among those open
          // for the row count.
          switch (enemyType[slot]) {
            case 2:
            case 4:
            case 14:
            case 22:
              break;
            default:
              switch (gridRows) {
                case 1:
                  objectY[slot] = laneMidY;
                  break;
                case 2:
                  objectY[slot] = randomRange(0, 2) == 0 ? laneMidY : laneBottomY;
                  break;
                case 3:
                  objectY[slot] = randomRange(0, 3) == 0 ? laneTopY : randomRange(0, 2) == 0 ? laneMidY : laneBottomY;
                  break;
                default:
                  break;
              }
              break;
          }
          // basic enemies are tougher from the third world on
          switch (enemyType[slot]) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
              if (world > 1) {
                // Integer scaling by 3/2, so 5 HP becomes 7.
                enemyMaxHp[slot] = enemyMaxHp[slot] * 3 / 2;
                enemyHp[slot] = enemyHp[slot] * 3 / 2;
              }
              break;
            default:
              break;
          }
          switch (enemyType[slot]) {
            // These types start in state 1, 50 pixels further left; type 4 also gains 3 speed.
            case 2:
            case 4:
            case 14:
            case 22:
              if (enemyType[slot] == 4) {
                enemySpeed[slot] += 3;
              }
              enemyState[slot] = 1;
              enemyFrame[slot] = 0;
              enemyAnim[slot] = 0;
              enemyAnimTimer[slot] = 0;
              objectX[slot] -= 50;
              break setup;
            // Types 3 and 8 get only the speed bonus after the switch.
            case 3:
            case 8:
              break;
            // Types 5 and 31 change animation but skip the speed bonus, while 6 and 32 below get
            // both.
            case 5:
            case 31:
              enemyAnim[slot] = 11;
              enemyAnimTimer[slot] = 0;
              break setup;
            case 6:
            case 32:
              enemyAnim[slot] = 11;
              enemyAnimTimer[slot] = 0;
              break;
            case 18:
              // Type 18 takes tint 22 and then falls through into the type 30 handling.
              objectTint[slot] = tintColors[22];
            case 30:
              // The row Y is recomputed, undoing any random lane, and x ends at viewWidth * (1 +
              // column) - 70.
              objectY[slot] = laneTopY + 35 * (gridRow + (gridRows == 3 ? 0 : 1));
              objectX[slot] -= 10070;
              break setup;
            // Special types from here on sit at fixed offsets from the right edge of the view on
            // the middle lane, mostly with speed 15.
            case 33:
              enemySpeed[slot] = 15;
              objectX[slot] = viewWidth - 45;
              objectY[slot] = laneMidY;
              break setup;
            case 34:
              enemyAnim[slot] = 0;
              enemyAnimTimer[slot] = 0;
              enemySpeed[slot] = 15;
              objectX[slot] = viewWidth - 8;
              objectY[slot] = laneMidY;
              // Type 34 also starts eventTimer at 180.
              eventTimer = 180;
              break setup;
            case 35:
              enemyAnim[slot] = 0;
              enemyAnimTimer[slot] = 0;
              enemySpeed[slot] = 15;
              objectX[slot] = viewWidth - 56;
              objectY[slot] = laneMidY;
              break setup;
            case 36:
            case 37:
              enemyAnim[slot] = 11;
              enemyAnimTimer[slot] = 0;
              // Types 36 and 37 use the boss frame set and start effect 68 bound to this slot.
              objFrames[slot] = AnimTable.bossFrames;
              enemySpeed[slot] = 15;
              objectX[slot] = viewWidth - 53;
              objectY[slot] = laneMidY + 20;
              spawnEffect(68, 0, 0, 0, slot);
              break setup;
            case 39:
              enemyAnim[slot] = 0;
              enemyAnimTimer[slot] = 0;
              enemySpeed[slot] = 15;
              objectX[slot] = viewWidth - 25;
              objectY[slot] = laneMidY;
              break setup;
            case 40:
              enemyAnim[slot] = 0;
              objectBaseTint[slot] = tintColors[24];
              objectTint[slot] = objectBaseTint[slot];
              objectX[slot] = viewWidth - 45;
              objectY[slot] = laneMidY;
              break setup;
            default:
              break setup;
          }
          // Reached only by types 3, 6, 8 and 32, which leave the switch with a plain break.
          enemySpeed[slot] += 3;
          break;
      }
      // Every placed enemy starts with action 1, whichever path set it up.
      registerUnit(slot, 1);
      break;
    }
    return slot;
  }

/*
 * Runs a canvas game whose player, menu and object state live in scalar fields and twenty-entry
 * parallel arrays. spawnObject fills the first free object slot from the ten-entry row of
 * AnimTable for its type. updateGame runs once per frame: it may raise a menu state from progress
 * bits, advances the simulation only while menuState is zero, and always paints. updateState3 runs
 * first in that simulation step and applies the single queued request in nextState2 against the
 * current state, adjusting facing, playerX and subState. Every path through it resets nextState2
 * to -1, so each request is used once.
 */

   public final int maxRows;
   public int comboPhase;
   public int leftUnitType;
   int[] values;
   int bottomMargin;
   public final int levelCount;
   public final int maxColumns;

   // Returns the slot used, or 20 when every slot is taken.
   int spawnProp(int type, int x, int y) {
      // slot is declared outside the loop so its final value is the return; with no free slot the
      // loop ends at 20.
      int slot;
      for(slot = 0; slot < 20; ++slot) {
         if (this.blockedLanes[slot] == -1) {
            this.blockedLanes[slot] = 0;
            this.animIds[slot] = -1;
            // AnimTable holds ten entries per type, and entries 0 to 4 of that row give the
            // starting value, duration, leftExtent, image index and buffer; type 3, for example,
            // reads table[30] through table[34].
            this.hitBoxes[slot] = AnimTable.typeTable[type * 10];
            this.currentValues[slot] = this.hitBoxes[slot];
            this.cellTypes[slot] = type;
            this.cellValues[slot] = 12;
            this.attackTicks[slot] = 10;
            // Starting position is randomRange(0, 6) shifted up by 5; type 37 later overrides it
            // with 15.
            this.cellPositions[slot] = this.randomRange(0, 6) + 5;
            this.cellActive[slot] = 0;
            this.cellBlocked[slot] = 0;
            this.objFlags[slot] = 0;
            this.objSpeed[slot] = this.randomRange(0, 4);
            this.cellStacks[slot] = 0;
            this.spriteX2[slot] = x;
            this.ys[slot] = y;
            this.flags2[slot] = 0;
            // The type switch below runs after this call, so type 29's cellCooldown of -15
            // replaces whatever it stored.
            this.resetCooldown(slot);
            // Facing is 0 when the player is strictly right of the spawn x, otherwise 1, including
            // equal x.
            this.spriteFacing[slot] = this.playerX > x ? 0 : 1;
            this.durations[slot] = AnimTable.typeTable[type * 10 + 1];
            this.leftExtent[slot] = AnimTable.typeTable[type * 10 + 2];
            this.baseX[slot] = ImageTable.imageIds[AnimTable.typeTable[type * 10 + 3]];
            this.anchorX[slot] = this.baseX[slot];
            this.objTouch[slot] = 0;
            this.buffer[slot] = AnimTable.typeTable[type * 10 + 4];
            // Per-type overrides run after the defaults above, so they replace them for that slot.
            switch(type) {
            case 29:
               this.cellCooldown[slot] = -15;
               this.cellValues[slot] = 0;
               break;
            case 37:
               this.cellValues[slot] = 0;
               this.attackTicks[slot] = 0;
               this.objFrames[slot] = AnimTable.bossFrames;
               this.cellPositions[slot] = 15;
               break;
            case 38:
               this.cellValues[slot] = 0;
               break;
            case 40:
               this.baseX[slot] = this.frameIds[24];
               this.anchorX[slot] = this.baseX[slot];
               break;
            default:
               break;
            }

            // On level 1 stage 40 the starting value is halved by integer division, e.g. 15
            // becomes 7, and currentValues is copied again to match.
            if (this.level == 1 && this.cellCode == 40) {
               this.hitBoxes[slot] /= 2;
               this.currentValues[slot] = this.hitBoxes[slot];
            }
            // Leaves after the first free slot, so one call fills at most one slot.
            break;
         }
      }

      return slot;
   }

   void updateGame() {
      // Each check needs its bit in bits clear; they run in order and each overwrites menuState,
      // so when several hold the last true one wins, e.g. low health gives 62 even if the boost
      // check also passed.
      if ((this.bits & 32) == 0 && this.counts2[0] >= 2) {
         this.menuState = 61;
      }

      if ((this.bits & 8) == 0 && this.counts2[0] >= 1) {
         this.menuState = 59;
      }

      if ((this.bits & 16) == 0 && this.boostBar >= 125) {
         this.menuState = 60;
      }

      if ((this.bits & 64) == 0 && this.health <= 250) {
         this.menuState = 62;
      }

      if ((this.bits & 128) == 0 && this.abortCode == 50 && this.actionCounter == 38) {
         this.menuState = 63;
      }

      // Simulation runs only while no menu state is set; paintFrame below still runs every frame.
      if (this.menuState == 0) {
         this.updateState3();
         // themeId 8357571 selects updateState and checkAttackHits; any other value uses
         // updateBoard and checkAttackHitsAndMove.
         if (this.themeId == 8357571) {
            this.updateState();
         } else {
            this.advanceAction();
         }

         this.updatePlayer();
         this.updateCamera();
         // Enemies, sprites and hit checks pause once actionCounter reaches 10.
         if (this.actionCounter < 10) {
            this.updateAllEnemies();
            this.updateSprites();
            if (this.themeId == 8357571) {
               this.checkAttackHits();
            } else {
               this.checkAttackHitsAndMove();
            }
         }

         this.updateActiveSlots();
         this.update2();
      }

      this.paintFrame();
   }


    /**
     * Hit pass of the transformed form (themeId 8357571), run after updateState. Its strikes
     * reach across the screen like the mirrored attacks 6 and 8 of type 40 (tryLunge 200):
     * strikeNearest hits the nearest unit ahead on the lane. One flash 27 ahead (states 1 to 4)
     * strikes ahead only; the flash pairs of states 7, 9 to 12 and 14 strike ahead and behind,
     * turning facing2 for the second strike and back, as type 40 does with spriteFacing. The
     * lunges 8 and 31 strike 50 ahead on their second step, like type 40's attack 7 (tryLunge 50).
     */
    void checkAttackHits() {
        switch (this.state) {
            case 1:
            case 2:
            case 3:
            case 4:
                if (this.subState == 2) {
                    strikeNearest();
                }
                break;
            case 7:
            case 9:
            case 10:
            case 11:
            case 12:
                if (this.subState == 2) {
                    strikeNearest();
                    this.facing2 ^= 1;
                    strikeNearest();
                    this.facing2 ^= 1;
                }
                break;
            case 14:
                switch (this.subState) {
                    case 3:
                    case 5:
                    case 7:
                    case 9:
                    case 11:
                        strikeNearest();
                        this.facing2 ^= 1;
                        strikeNearest();
                        this.facing2 ^= 1;
                        break;
                    default:
                        break;
                }
                break;
            case 8:
            case 31:
                if (this.subState == 2) {
                    strikeAt(50);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Hit pass of the normal form, run after advanceAction, which moves the player and sets the
     * pose; states 14, 15, 16 and 36 strike inside advanceAction. Each strike lands once, on the
     * step whose pose reaches out: step 2 of the jab, the punches and the finishers, so a hit
     * can still set bit 1 of actionFlags before the chain check on step 3. Jab and punches reach
     * 30 (fireWeapon's spark sits 30 ahead), finishers 40, and the lunge 31 50. Finisher 10 strikes
     * where advanceAction puts its four effect 65: from 15 behind to 45 ahead on the lane and
     * around 15 ahead on the lanes 35 above and below. States 20 to 23 strike only as a jump kick
     * (pending set by fire), on step 5, the first step back on a lane.
     */
    void checkAttackHitsAndMove() {
        switch (this.state) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                if (this.subState == 2) {
                    strikeAt(30);
                }
                break;
            case 7:
            case 8:
            case 9:
            case 11:
            case 12:
                if (this.subState == 2) {
                    strikeAt(40);
                }
                break;
            case 10:
                if (this.subState == 2) {
                    strikeInRange(60, this.playerX + (this.facing2 == 0 ? -15 : 15), this.playerLane);
                    strikeInRange(30, this.playerX, this.playerLane - 35);
                    strikeInRange(30, this.playerX, this.playerLane + 35);
                }
                break;
            case 20:
            case 21:
            case 22:
            case 23:
                if (this.pending != 0 && this.subState == 5) {
                    strikeAt(30);
                }
                break;
            case 31:
                if (this.subState == 2) {
                    strikeAt(50);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Advances every live effect slot (active not -1) of the 25 by one step, as drawScene does
     * for slots 1 to 9 in the tutorial.
     */
    void updateActiveSlots() {
        for (int a = 0; a < 25; a++) {
            if (this.active[a] != -1) {
                updateObject(a);
            }
        }
    }

   void updateState3() {
      // While dropFlag is positive, requests 1 and 2 from state 0 are ignored and request 13 is
      // refused.
      if (this.dropFlag > 0) {
         --this.dropFlag;
      }

      for(int i = 0; i < 4; ++i) {
         if (this.cooldowns[i] > 0) {
            --this.cooldowns[i];
         }
      }

      // Dispatches on the queued request; -1, meaning none, matches no case and only reaches the
      // clearing at the end.
      switch(this.nextState2) {
      case 0:
         this.animId = this.frameIds[this.themeId == 8357571 ? 24 : 0];
         this.actionFlags = 0;
         this.flip = 0;
         this.bobOffset = 0;
         // Leaving state 1 or 2 outside theme 8357571 moves playerX 3 toward facing: +3 for facing
         // 0, -3 for facing 1.
         if (this.themeId != 8357571 && (this.state == 1 || this.state == 2)) {
            if (this.facing2 == 0) {
               this.playerX += 3;
            } else {
               this.playerX -= 3;
            }
         }

         this.state = this.nextState2;

         // No break after this loop; control falls into the default case's break.
         for(int i = 0; i < 20; ++i) {
            this.cellStacks[i] = 0;
         }
      case 17:
      default:
         break;
      case 1:
      case 2:
         // Any request 1 or 2 made in state 32 goes to state 8 regardless of direction.
         if (this.state == 32) {
            this.state = 8;
            this.subState = 0;
         } else {
            switch(this.state) {
            case 0:
               if (this.dropFlag > 0) {
                  break;
               }

               this.state = this.nextState2;
               this.subState = 0;
               // Request 2 ends with facing 0 and request 1 with facing 1; turning shifts playerX
               // by 9, e.g. facing 1 at x 100 with request 2 gives facing 0 at x 91.
               if (this.nextState2 == 2) {
                  if (this.facing2 == 1) {
                     this.facing2 = 0;
                     this.playerX -= 9;
                  }
                  break;
               }

               if (this.facing2 == 0) {
                  this.facing2 = 1;
                  this.playerX += 9;
               }
               break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
               // Bit 2 of actionFlags is set only when the request matches facing (2 with facing
               // 0, 1 with facing 1) and subState is 1 to 3.
               if (this.facing2 == 0 && this.nextState2 != 2 || this.facing2 == 1 && this.nextState2 != 1 || this.subState < 1 || this.subState > 3) {
                  break;
               }

               this.actionFlags |= 2;
               break;
            case 20:
            case 22:
               // States 20 and 22 turn toward the request with the same 9-pixel shift, then fall
               // through to set pending like 21 and 23.
               if (this.nextState2 == 1) {
                  if (this.facing2 == 0) {
                     this.playerX += 9;
                  }

                  this.facing2 = 1;
               } else {
                  if (this.facing2 == 1) {
                     this.playerX -= 9;
                  }

                  this.facing2 = 0;
               }
            case 21:
            case 23:
               this.pending = 1;
               if (this.themeId != 8357571) {
                  this.animId = this.frameIds[23];
               }
            }

            // After the state handling, comboPhase moves from 1 to 2 when leftUnitType is 11,
            // playerLane equals one of the three lanes and playerY is within 6 of it.
            if (this.leftUnitType == 11 && this.comboPhase == 1 && (this.playerLane == this.laneTop || this.playerLane == this.laneMid || this.playerLane == this.laneBottom) && abs(this.playerY - this.playerLane) < 7) {
               this.comboPhase = 2;
            }
         }
         break;
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 31:
         // These requests are taken unconditionally and restart subState.
         this.state = this.nextState2;
         this.subState = 0;
         break;
      case 13:
         // Needs state 0 or 32, dropFlag at zero and at least 125 boost; 125 is spent, e.g. 300
         // leaves 175.
         if ((this.state == 0 || this.state == 32) && this.dropFlag <= 0 && this.boostBar >= 125) {
            this.boostBar -= 125;
            if (this.themeId == 8357571) {
               this.state = 14;
            } else {
               // activeUnit 0 to 3 selects states 14 to 17; theme 8357571 always uses 14.
               switch(this.activeUnit) {
               case 0:
                  this.state = 14;
                  break;
               case 1:
                  this.state = 15;
                  break;
               case 2:
                  this.state = 16;
                  break;
               case 3:
                  this.state = 17;
               }
            }

            this.subState = 0;
         }
         break;
      case 18:
      case 19:
         if (this.themeId == 8357571) {
            // In theme 8357571, state 32 drops request 18 and returns to idle state 0 on request
            // 19.
            if (this.state == 32) {
               if (this.nextState2 == 18) {
                  this.nextState2 = -1;
                  return;
               }

               this.animId = this.frameIds[this.themeId == 8357571 ? 24 : 0];
               this.bobOffset = 0;
               this.state = 0;
               break;
            }

            if (this.state == 0) {
               this.state = this.nextState2;
               this.subState = 0;
               break;
            }

            // Repeating 18 early (subState up to 2) enters 32; repeating 19 with subState up to 3
            // sets bit 1 of actionFlags.
            if (this.state == 18 && this.nextState2 == 18 && this.subState <= 2) {
               this.state = 32;
               this.subState = 0;
            }

            if (this.state == 19 && this.nextState2 == 19 && this.subState <= 3) {
               this.actionFlags |= 1;
            }
            break;
         }

         // Outside theme 8357571, state 32 keeps its state for the request matching facing (18
         // with facing 0, 19 with facing 1) and returns to idle for any other.
         if (this.state == 32) {
            if (this.nextState2 != 18 || this.facing2 != 0) {
               if (this.nextState2 != 19 || this.facing2 != 1) {
                  this.animId = this.frameIds[this.themeId == 8357571 ? 24 : 0];
                  this.bobOffset = 0;
                  this.state = 0;
                  break;
               }

               this.nextState2 = -1;
               return;
            }

            this.nextState2 = -1;
         } else if (this.state == 0) {
            this.state = this.nextState2;
            this.subState = 0;
         } else {
            // A repeat matching facing within subState 2 enters 32; a repeat against facing within
            // subState 3 turns the player, sets animId to frameIds[1] and shifts playerX instead.
            if (this.state == 18 && this.nextState2 == 18 && this.facing2 == 0 || this.state == 19 && this.nextState2 == 19 && this.facing2 == 1) {
               if (this.subState <= 2) {
                  this.state = 32;
                  this.subState = 0;
               }
            }

            if (this.state == 18 && this.nextState2 == 18 && this.facing2 == 1 || this.state == 19 && this.nextState2 == 19 && this.facing2 == 0) {
               if (this.subState > 3) {
                  break;
               }

               if (this.state == 18) {
                  this.facing2 = 0;
                  this.animId = this.frameIds[1];
                  if (this.state == 1) {
                     this.playerX -= 18;
                  } else {
                     this.playerX -= 20;
                  }

                  this.bobOffset = 0;
                  break;
               }

               this.facing2 = 1;
               this.animId = this.frameIds[1];
               if (this.state == 1) {
                  this.playerX += 18;
               } else {
                  this.playerX += 20;
               }

               this.bobOffset = 0;
            }
         }
         break;
      case 20:
         // Request 20 needs playerLane below laneTop in value, with laneMid gated by topLaneOpen
         // and laneBottom by midLaneOpen; from state 0 it enters 20, from a facing-matched 18 or
         // 19 early or from 32 it becomes 21.
         if (this.playerLane > this.laneTop && (this.playerLane != this.laneMid || this.topLaneOpen != 0) && (this.playerLane != this.laneBottom || this.midLaneOpen != 0)) {
            if (this.state == 0) {
               this.state = this.nextState2;
               this.subState = 0;
            } else if ((this.state == 18 && this.facing2 == 0 || this.state == 19 && this.facing2 == 1 || this.state == 32) && (this.subState <= 2 || this.state == 32)) {
               this.state = 21;
               this.subState = 0;
            }
         }
         break;
      case 22:
         // Request 22 needs playerLane above laneBottom in value, gated by midLaneOpen on laneTop
         // and bottomLaneOpen on laneMid.
         if (this.playerLane < this.laneBottom && (this.playerLane != this.laneTop || this.midLaneOpen != 0) && (this.playerLane != this.laneMid || this.bottomLaneOpen != 0)) {
            if (this.state == 0) {
               this.state = this.nextState2;
               this.subState = 0;
            }

            // Checked after the state 0 branch, which sets state 22 and so never also matches
            // here; from 18 or 19 with subState up to 1, or from 32, the state becomes 23.
            if ((this.state == 18 || this.state == 19 || this.state == 32) && (this.subState <= 1 || this.state == 32)) {
               this.state = 23;
               this.subState = 0;
            }
         }
         break;
      case 24:
      case 25:
         // In theme 8357571 requests 24 and 25 only turn the player (25 to facing 0, 24 to facing
         // 1) without changing state.
         if (this.themeId == 8357571) {
            if (this.nextState2 == 25) {
               if (this.facing2 == 1) {
                  this.facing2 = 0;
                  this.playerX -= 9;
               }
            } else if (this.facing2 == 0) {
               this.facing2 = 1;
               this.playerX += 9;
            }
         } else {
            if (this.state == 32) {
               this.animId = this.frameIds[0];
               this.bobOffset = 0;
               this.state = 0;
               break;
            }

            if (this.state == 0) {
               this.state = this.nextState2;
               this.subState = 0;
               if (this.nextState2 == 25) {
                  if (this.facing2 == 1) {
                     this.facing2 = 0;
                     this.playerX -= 9;
                  }
               } else if (this.facing2 == 0) {
                  this.facing2 = 1;
                  this.playerX += 9;
               }
            }

            // Also true right after entering from state 0; assigns exactly 1, clearing any other
            // actionFlags bits.
            if (this.state == 24 || this.state == 25) {
               this.actionFlags = 1;
            }
         }
         break;
      case 34:
         this.state = this.nextState2;
         this.subState = 0;
         break;
      case 36:
         // Request 36 is refused in the listed states; otherwise it is entered with flashTimer2
         // reset to 0; both paths clear the request and return here.
         switch(this.state) {
         case -1:
         case 13:
         case 14:
         case 15:
         case 16:
         case 17:
         case 20:
         case 21:
         case 22:
         case 23:
         case 26:
         case 27:
         case 28:
         case 29:
         case 30:
         case 33:
         case 34:
         case 36:
            this.nextState2 = -1;
            return;
         default:
            this.state = this.nextState2;
            this.subState = 0;
            this.flashTimer2 = 0;
            this.nextState2 = -1;
            return;
         }
      }

      // Shared clearing for every case that breaks out of the switch.
      this.nextState2 = -1;
   }

/*
 * A Canvas that plays one step of the player's current action per call to updateState. The action
 * is chosen by state, and subState counts its steps. Each step picks a pose from frameIds into
 * animId, moves playerX and playerLane, sets the draw lift bobOffset and spawns effects through
 * spawnEffect. updateState never changes state itself: it writes the requested next action into
 * nextState2, with 0 when a sequence ends. Horizontal offsets use the positive value when facing2
 * is 0 and the negated value otherwise. boostBar is shared by every action; once it is empty, any
 * pending non-zero transition is redirected to state 36.
 */
/**
 * Holds all player, stage and object state as plain fields, so every branch of updateState reads
 * and writes them directly.
 */

    public int activeMode;
    int ptsSanbok_init;
    int iBackgroundTheme;
    int cRoadTrack;
    int iPosition;
    int iPlaytime;
    int cRoadStep;
    /**
     * Current action code, compared against the case labels in updateState; step progress lives in
     * subState.
     */
    int state;
    int iPlayerEnergy;
    /**
     * Spent 15 per strike, and 2 per call while actionCounter is negative; updateState clamps it at 0.
     */
    int boostBar;
    int iMoneyCount;
    int lockTimer;
    int iBasfd;
    int gameOver;
    /**
     * Vertical position: hops in states 20 and 22 shift it by 35 in total (10+12+7+5+1), and state
     * 10 offsets effects by ±35 from it.
     */
    int playerLane;
    int[] themeClearState;
    int unlockControls;
    int haltFlag;
    int iPenaltyToBest2;
    int iMaxAcc;
    int iGameTime;
    int[] objectKinds;
    int[] spriteY2;
    public final int cAniCount;
    int iTick;

    // Advances the player's current action by one animation step.
    void updateState() {
        // The transformed form reads the level and the room as iBackgroundTheme and cRoadTrack.
        iBackgroundTheme = level;
        cRoadTrack = cellCode;
        int i = 0;
        // Each branch owns its own step numbering; a step with no case label leaves pose and
        // position unchanged for that call.
        switch (state) {
        case 1:
        case 2:
        case 3:
        case 4:
            // Three-step strike: wind-up pose 35, then pose 36 with a hit effect 27 px ahead that
            // costs 15 boost, then a decision on the follow-up.
            switch (++subState) {
            case 1:
                animId = frameIds[35];
                break;
            case 2:
                animId = frameIds[36];
                spawnEffect(10, playerX
                        + (facing2 == 0 ? 27 : -27), playerLane, facing2 ^ 1, -1);
                boostBar -= 15;
                break;
            case 3:
                // An actionFlags value of exactly 3 is consumed here and chains the strike: states
                // 1 and 2 go to 3, state 3 goes to 4, and state 4 goes to 7 or a finisher. Any
                // other value ends the sequence.
                if (actionFlags == 3) {
                    actionFlags = 0;
                    nextState2 = 3;
                    if (state == 3)
                        nextState2 = 4;
                    if (state == 4) {
                        nextState2 = 7;
                        // The bounds check keeps slotKinds from being indexed out of range. For
                        // example, score 2 with slotKinds[2] == 14 gives state 10; a kind outside
                        // 13..16 keeps 7.
                        if (score >= 0 && score < 6) {
                            if (slotKinds[score] == 13)
                                nextState2 = 9;
                            if (slotKinds[score] == 14)
                                nextState2 = 10;
                            if (slotKinds[score] == 15)
                                nextState2 = 11;
                            if (slotKinds[score] == 16)
                                nextState2 = 12;
                        }
                    }
                } else {
                    nextState2 = 0;
                }
                break;
            }
            // Only reached if the branch runs past step 3, so a chain chosen on step 3 stands.
            if (subState >= 4)
                nextState2 = 0;
            break;

        case 7:
        case 9:
        case 10:
        case 11:
        case 12:
            // Lunge attack: step 1 steps 8 px forward and step 4 steps 8 px back, so playerX ends
            // where it started; step 3 has no case and holds the pose.
            switch (++subState) {
            case 1:
                playerX += facing2 == 0 ? 8 : -8;
                animId = frameIds[41];
                break;
            case 2:
                animId = frameIds[42];
                spawnEffect(10, playerX
                        + (facing2 == 0 ? -3 : 3), playerLane, facing2, -1);
                spawnEffect(10, playerX
                        + (facing2 == 0 ? 38 : -38), playerLane, facing2 ^ 1, -1);
                // State 10 costs no boost and instead places four type-65 effects in a diamond
                // around a point 15 px ahead: 30 px in front, 30 px behind, and 35 above and
                // below.
                if (state == 10) {
                    spawnEffect(65, playerX
                            + (facing2 == 0 ? 45 : -45), playerLane, 0, 0);
                    spawnEffect(65, playerX
                            + (facing2 == 0 ? 15 : -15), playerLane - 35, 0, 0);
                    spawnEffect(65, playerX
                            + (facing2 == 0 ? 15 : -15), playerLane + 35, 0, 0);
                    spawnEffect(65, playerX
                            + (facing2 == 0 ? -15 : 15), playerLane, 0, 0);
                } else {
                    boostBar -= 15;
                }
                break;
            case 4:
                animId = frameIds[24];
                playerX += facing2 == 0 ? -8 : 8;
                break;
            }
            if (subState >= 4)
                nextState2 = 0;
            break;

        case 8:
            // Case 2 has no break, so step 2 also runs the step-3 code: 9+2 = 11 px in one call.
            // Total forward travel is 8+11+2+8 = 29 px.
            switch (++subState) {
            case 1:
                animId = frameIds[43];
                playerX += facing2 == 0 ? 8 : -8;
                break;
            case 2:
                animId = frameIds[44];
                playerX += facing2 == 0 ? 9 : -9;
                bobOffset = -5;

            case 3:
                playerX += facing2 == 0 ? 2 : -2;
                bobOffset = -5;
                break;
            case 4:
                animId = frameIds[24];
                playerX += facing2 == 0 ? 8 : -8;
                bobOffset = 0;
                break;
            }
            if (subState >= 4)
                nextState2 = 0;
            break;

        case 14:
            // Fourteen-step combo: strike poses on steps 3, 5, 7, 9 and 11 each spawn a pair of
            // type-10 effects, one behind and one in front. Steps 2, 12 and 13 keep the previous
            // pose.
            switch (++subState) {
            case 1:
            case 4:
                animId = frameIds[37];
                break;
            case 3:
            case 5:
                animId = frameIds[38];
                spawnEffect(10, playerX
                        + (facing2 == 0 ? -17 : 17), playerLane, facing2, -1);
                spawnEffect(10, playerX
                        + (facing2 == 0 ? 25 : -25), playerLane, facing2 ^ 1, -1);
                break;
            case 6:
                animId = frameIds[39];
                break;
            case 7:
                animId = frameIds[40];
                spawnEffect(10, playerX
                        + (facing2 == 0 ? -7 : 7), playerLane, facing2, -1);
                spawnEffect(10, playerX
                        + (facing2 == 0 ? 23 : -23), playerLane, facing2 ^ 1, -1);
                break;
            case 8:
            case 10:
                animId = frameIds[41];
                break;
            case 9:
            case 11:
                animId = frameIds[42];
                spawnEffect(10, playerX
                        + (facing2 == 0 ? -3 : 3), playerLane, facing2, -1);
                spawnEffect(10, playerX
                        + (facing2 == 0 ? 38 : -38), playerLane, facing2 ^ 1, -1);
                break;
            case 14:
                animId = frameIds[24];
                break;
            }
            if (subState >= 14)
                nextState2 = 0;
            break;

        case 18:
            // Forward dash of 30 px in all (26 then 4), ending on the neutral pose 24.
            switch (++subState) {
            case 1:
                animId = frameIds[25];
                break;
            case 2:
                playerX += facing2 == 0 ? 26 : -26;
                break;
            case 3:
                animId = frameIds[24];
                playerX += facing2 == 0 ? 4 : -4;
                break;
            }
            if (subState >= 3)
                nextState2 = 0;
            break;

        case 19:
            // Backstep of 30 px. actionFlags is cleared on step 1, so only a value set during
            // steps 2 and 3 triggers the turn below.
            switch (++subState) {
            case 1:
                actionFlags = 0;
                animId = frameIds[26];
                break;
            case 2:
                playerX += facing2 == 0 ? -20 : 20;
                break;
            case 3:
                animId = frameIds[24];
                playerX += facing2 == 0 ? -10 : 10;
                // Turn around if requested during the move.
                if (actionFlags != 0) {
                    // The turn also shifts playerX 9 px, toward lower x when turning to facing 0
                    // and higher x when turning to facing 1.
                    if (facing2 == 1) {
                        facing2 = 0;
                        playerX -= 9;
                        bobOffset = 0;
                    } else {
                        facing2 = 1;
                        playerX += 9;
                        bobOffset = 0;
                    }
                }
                break;
            }
            if (subState >= 3)
                nextState2 = 0;
            break;

        case 21:
            // State 21 adds 5 px forward on each call, then falls through into the state-20 hop.
            // Over its five steps it covers 25 px sideways and 35 px up.
            if (state == 21)
                playerX += facing2 == 0 ? 5 : -5;
        case 20: // moves up
            // Rising hop: the lane steps shrink (10, 12, 7, 5, 1) while bobOffset eases from -10
            // back to 0. The last step clears pending and restores pose 24.
            switch (++subState) {
            case 1:
                animId = frameIds[27];
                playerLane -= 10;
                bobOffset = -10;
                break;
            case 2:
                playerLane -= 12;
                bobOffset = -9;
                break;
            case 3:
                playerLane -= 7;
                bobOffset = -8;
                break;
            case 4:
                playerLane -= 5;
                bobOffset = -4;
                break;
            case 5:
                playerLane -= 1;
                bobOffset = 0;
                pending = 0;
                animId = frameIds[24];
                break;
            }
            if (subState >= 5)
                nextState2 = 0;
            break;

        case 23:
            // State 23 combines the same 5 px forward drift with the state-22 descent.
            if (state == 23)
                playerX += facing2 == 0 ? 5 : -5;
        case 22: // moves down
            // Mirror of the rising hop: lane steps of 1, 5, 7, 12 and 10 add up to 35 px down.
            switch (++subState) {
            case 1:
                animId = frameIds[27];
                playerLane += 1;
                bobOffset = -4;
                break;
            case 2:
                playerLane += 5;
                bobOffset = -8;
                break;
            case 3:
                playerLane += 7;
                bobOffset = -9;
                break;
            case 4:
                playerLane += 12;
                bobOffset = -10;
                break;
            case 5:
                playerLane += 10;
                bobOffset = 0;
                pending = 0;
                animId = frameIds[24];
                break;
            }
            if (subState >= 5)
                nextState2 = 0;
            break;

        case 26:
            // Two-step knockback of 13 px. It sets cooldown and goes to state 34 instead of 0
            // when energy is spent.
            switch (++subState) {
            case 1:
                bobOffset = 0;
                actionFlags = 0;
                if (facing2 == 0)
                    playerX -= 10;
                else
                    playerX += 10;
                break;
            case 2:
                cooldown = 1;
                actionFlags = 0;
                if (facing2 == 0)
                    playerX -= 3;
                else
                    playerX += 3;
                break;
            }
            if (subState >= 2) {
                nextState2 = 0;
                if (health <= 0)
                    nextState2 = 34;
            }
            break;

        case 27:
            // Long hit reaction: addGold(-50) on step 1, and smaller amounts on later beats
            // while bobOffset alternates between -18 and -19.
            switch (++subState) {
            case 1:
                animId = frameIds[22];
                actionFlags = 0;
                bobOffset = -19;
                addGold(-50);
                break;
            case 4:
            case 7:
            case 10:
            case 13:
                bobOffset = -18;
                // The amount shrinks with the step: steps 4, 7, 10 and 13 give -38, -29, -20 and
                // -11. Together with the first -50 that is -148.
                addGold(-(50 - subState * 3));
                break;
            case 5:
            case 8:
            case 11:
            case 14:
                bobOffset = -19;
                break;
            case 15:
                animId = frameIds[28];
                playerX += facing2 == 0 ? -15 : 15;
                bobOffset = -16;
                // On step 15, with no energy left, the next action is set to 34. Steps 16 and 17
                // only move the player, and the final check sets 0.
                if (health <= 0)
                    nextState2 = 34;
                break;
            case 16:
                playerX += facing2 == 0 ? -10 : 10;
                bobOffset = -13;
                break;
            case 17:
                playerX += facing2 == 0 ? -5 : 5;
                bobOffset = -4;
                cooldown = 1;
                break;
            }
            if (subState >= 17)
                nextState2 = 0;
            break;

        case 28:
            // Same reaction as state 27, shifted two steps later and ending on step 19.
            switch (++subState) {
            case 1:
                animId = frameIds[22];
                actionFlags = 0;
                bobOffset = -19;
                addGold(-50);
                break;
            case 6:
            case 9:
            case 12:
            case 15:
                bobOffset = -18;
                // Steps 6, 9, 12 and 15 give -32, -23, -14 and -5 on top of the first -50.
                addGold(-(50 - subState * 3));
                break;
            case 7:
            case 10:
            case 13:
            case 16:
                bobOffset = -19;
                break;
            case 17:
                animId = frameIds[28];
                playerX += facing2 == 0 ? -15 : 15;
                bobOffset = -16;
                if (health <= 0)
                    nextState2 = 34;
                break;
            case 18:
                playerX += facing2 == 0 ? -10 : 10;
                bobOffset = -13;
                break;
            case 19:
                playerX += facing2 == 0 ? -5 : 5;
                bobOffset = -4;
                cooldown = 1;
                break;
            }
            if (subState >= 19)
                nextState2 = 0;
            break;

        case 29:
            // One-step 3 px push; energy is checked only on that step.
            if (++subState == 1) {
                actionFlags = 0;
                playerX += facing2 == 0 ? -3 : 3;
                if (health <= 0)
                    nextState2 = 34;

            }
            if (subState >= 2)
                nextState2 = 0;
            break;

        case 30:
            // subState is not pre-incremented here, so each case advances it itself. Steps 0 to 2,
            // 11 and 12 fall to default and only count.
            switch (subState) {
            // Leap: three frames at bobOffset -34, then -32, -29, -20 and -7. It covers 75 px (7 ×
            // 10 + 5) and sets clampEnabled on landing.
            case 3:
            case 4:
            case 5:
                subState++;
                animId = frameIds[27];
                playerX += facing2 == 0 ? 10 : -10;
                bobOffset = -34;
                break;
            case 6:
                subState++;
                playerX += facing2 == 0 ? 10 : -10;
                bobOffset = -32;
                break;
            case 7:
                subState++;
                playerX += facing2 == 0 ? 10 : -10;
                bobOffset = -29;
                break;
            case 8:
                subState++;
                playerX += facing2 == 0 ? 10 : -10;
                bobOffset = -20;
                break;
            case 9:
                subState++;
                playerX += facing2 == 0 ? 10 : -10;
                bobOffset = -7;
                break;
            case 10:
                subState++;
                animId = frameIds[24];
                playerX += facing2 == 0 ? 5 : -5;
                bobOffset = 0;
                clampEnabled = 1;
                break;
            case 13:
            case 14:
            case 15:
            case 16:
                // Walking loop over frames 13..16.
                subState++;
                if (subState == 17)
                    subState = 13;
                // After the wrap, (subState + 3) % 4 maps 13, 14, 15 and 16 to poses 31, 32, 33
                // and 34, with frames 14 and 16 flipped.
                animId = frameIds[31 + (subState + 3) % 4];
                if (subState == 14 || subState == 16)
                    flip = -1;
                else
                    flip = 0;
                playerX += facing2 == 0 ? 10 : -10;

                // The walk loop never ends on its own; only a hit from checkHit(40, 0), once
                // difficulty3 reaches 107, moves it on to state 31.
                if (difficulty3 >= 107 && checkHit(40, 0)) {
                    nextState2 = 31;
                }
                break;
            default:
                subState++;
            }

            break;

        case 31:
            // Like state 8, but case 2 falls into cases 3 and 4, so those three steps each move 9
            // px. Travel is 8+27+2+8 = 45 px over six steps.
            switch (++subState) {
            case 1:
                animId = frameIds[43];
                playerX += facing2 == 0 ? 8 : -8;
                break;
            case 2:
                animId = frameIds[44];
            case 3:
            case 4:
                playerX += facing2 == 0 ? 9 : -9;
                bobOffset = -5;
                break;
            case 5:
                playerX += facing2 == 0 ? 2 : -2;
                bobOffset = -5;
                break;
            case 6:
                animId = frameIds[24];
                playerX += facing2 == 0 ? 8 : -8;
                bobOffset = 0;
                break;
            }
            if (subState >= 6)
                nextState2 = 0;
            break;

        case 32:
        case 33:
            // Walk cycle with subState wrapping 0..3 and poses 31 to 34, 10 px per call. State 32
            // has no exit, while state 33 stops once playerX reaches 45.
            subState++;
            if (subState == 4)
                subState = 0;
            animId = frameIds[31 + subState % 4];
            if (subState == 1 || subState == 3)
                flip = -1;
            else
                flip = 0;
            playerX += facing2 == 0 ? 10 : -10;
            // Clamping to 45 stops an overshoot: from 40, a 10 px step would give 50, which is set
            // back to 45.
            if (state == 33 && playerX >= 45) {
                playerX = 45;
                nextState2 = 0;
                // Only these exact theme and track pairs spawn a type-44 effect. The numbers
                // passed differ per theme, and theme 4 also resets stageCode.
                if ((iBackgroundTheme == 0 && cRoadTrack == 34)
                        || (iBackgroundTheme == 1 && cRoadTrack == 40)
                        || (iBackgroundTheme == 2 && cRoadTrack == 46)
                        || (iBackgroundTheme == 3 && cRoadTrack == 18)
                        || (iBackgroundTheme == 4 && cRoadTrack == 30)) {
                    switch (iBackgroundTheme) {
                    case 0:
                        spawnEffect(44, 0, 0, 0, 6);
                        break;
                    case 1:
                        spawnEffect(44, 15, 0, 0, 22);
                        break;
                    case 2:
                        spawnEffect(44, 31, 0, 0, 38);
                        break;
                    case 3:
                        spawnEffect(44, 69, 0, 0, 73);
                        break;
                    case 4:
                        stageCode = 0;
                        spawnEffect(44, 80, 0, 0, 87);
                        break;
                    }
                }
                // Skipped when abortCode is 50. For themes 0 to 3 at their track, a
                // themeClearState of 0 sets stageCode to 720000 and spawns effect 104+2t / 105+2t
                // (theme 2 gives 108 and 109). A value of 1 sets 630000 with no effect.
                if (abortCode != 50
                        && ((iBackgroundTheme == 0 && cRoadTrack == 12)
                        || (iBackgroundTheme == 1 && cRoadTrack == 33)
                        || (iBackgroundTheme == 2 && cRoadTrack == 41) || (iBackgroundTheme == 3 && cRoadTrack == 17))) {
                    if (themeClearState[iBackgroundTheme] == 0) {
                        actionCounter = 0;
                        stageCode = 720000;
                        spawnEffect(44, 104 + iBackgroundTheme * 2, 0, 0, 105 + iBackgroundTheme *
                                2);
                    } else {
                        if (themeClearState[iBackgroundTheme] == 1) {
                            actionCounter = 0;
                            stageCode = 630000;
                        }
                    }
                }
            }
            break;

        case 34: // game over
            // Game-over fall: step 1 raises the control flags and calls releaseImages and
            // game.storeSave exactly once. Steps 2 to 6 slide back 4, 4, 3, 2 and 2 px, so 20 px
            // with the first 5.
            switch (++subState) {
            case 1:
                flagDone = 1;
                clampEnabled = 1;
                alive = 1;
                attackFlag = 1;
                animId = frameIds[28];
                bobOffset = 0;
                actionFlags = 0;
                if (facing2 == 0)
                    playerX -= 5;
                else
                    playerX += 5;
                releaseImages();
                game.storeSave();
                break;
            case 2:
                animId = frameIds[29];
                bobOffset = -14;
                if (facing2 == 0)
                    playerX -= 4;
                else
                    playerX += 4;
                break;
            case 3:
                bobOffset = -12;
                if (facing2 == 0)
                    playerX -= 4;
                else
                    playerX += 4;
                break;
            case 4:
                bobOffset = -6;
                if (facing2 == 0)
                    playerX -= 3;
                else
                    playerX += 3;
                break;
            case 5:
                animId = frameIds[30];
                bobOffset = 0;
                if (facing2 == 0)
                    playerX -= 2;
                else
                    playerX += 2;
                break;
            case 6:
                animId = frameIds[29];
                bobOffset = 3;
                if (facing2 == 0)
                    playerX -= 2;
                else
                    playerX += 2;
                break;
            case 7:
                // When stageCode is 980000, the money cut, the burst and the stageCode reset are
                // all skipped.
                if (stageCode != 980000) {
                    // Integer scaling keeps 80% rounded down, so 37 becomes 148 / 5 = 29.
                    coins = coins * 4 / 5;
                    bobOffset = 0;
                    // bobOffset is borrowed as the loop counter, which passes 0 to 9 as the last
                    // spawnEffect argument for ten effects. The kind is picked between 2, 3 and 4
                    // from randomRange results.
                    while (bobOffset < 10) {
                        spawnEffect(randomRange(0, 10) != 0 ? 2
                                : (randomRange(0, 5) != 0 ? 3 : 4), playerX, playerLane, 0, bobOffset);
                        bobOffset++;
                    }
                }
                animId = frameIds[30];
                // Needed because the loop leaves bobOffset at 10.
                bobOffset = 0;


                if (stageCode != 980000)
                    stageCode = 80000;
                actionCounter = 0;
                altFlag = 1;
                // State 34 never sets nextState2; clearing cursor and raising altFlag is how
                // it ends.
                cursor = 0;
                break;
            case 8:
                // Stay on the last frame.
                subState--;
                break;
            }
            break;

        case 36:
            // Special move: it spawns effect 84 on step 1, acts on objects on step 6, spawns
            // effect 24 on step 9, resets the theme and pose on step 12, and ends on step 13.
            if (++subState == 1) {
                spawnEffect(84, playerX
                        + (facing2 == 0 ? 10 : -10), playerLane, facing2, 0);
            }
            if (subState == 6) {
                activeCount = 0;
                // Scans all 20 object slots and calls tryAdvance on each occupied slot (kind not
                // -1) that is not kind 23. The slot's spriteX2 must lie strictly between
                // bannerHeight - 10 and bannerHeight + screenWidth2 + 10.
                for (int kx = 0; kx < 20; kx++)
                    if (objectKinds[kx] != -1 && objectKinds[kx] != 23
                            && spriteX2[kx] > bannerHeight - 10
                            && spriteX2[kx] < bannerHeight + screenWidth2 + 10) {
                        tryAdvance(kx);
                    }
            }
            if (subState == 9) {
                spawnEffect(24, playerX, playerLane, 0, 0);
            }
            if (subState == 12) {
                playerX += facing2 == 0 ? 10 : -10;

                themeId = 0;
                animId = frameIds[0];
            }
            if (subState >= 13)
                nextState2 = 0;
            break;

        }
        // Runs after every branch, including game over, so a negative actionCounter drains boost on
        // each call.
        if (actionCounter < 0) {
            boostBar -= 2;
        }
        // Clamp, then redirect any pending non-zero transition to state 36. For example, boostBar
        // 10 after a -15 strike becomes 0, and a chained nextState2 of 4 becomes 36; a plain end
        // (0) is left alone.
        if (boostBar <= 0) {
            boostBar = 0;
            if (state != 36)
                if (nextState2 != 0)
                    nextState2 = 36;
        }
    }

/*
 * Runs the player's per-tick action sequences for a Canvas screen. advanceAction reads the running
 * action from state and its step counter from subState, then moves that counter on. For each step
 * it sets a frame from frameIds, shifts playerX, playerLane and bobOffset, spawns effects, and
 * applies damage, healing or gold changes. A sequence reports that it has finished by writing
 * nextState2: usually 0, or another action id when a combo chains or health has run out. Moves
 * that hit enemies scan twenty enemy slots held in parallel arrays (blockedLanes, spriteX2, ys,
 * currentValues and others) and only touch slots inside the strip that starts at bannerHeight and
 * is screenWidth2 wide. The death sequence (34) saves a copy of coins, cuts them, saves through
 * game and then waits on confirmRequest for a revive answer.
 */

	/**
	 * Gets storeSave calls at the first and fifth death steps and after a revive, so it must be
	 * set before state 34 runs.
	 */
	SaveManager game;
    // ===== 常量定义 =====
    private static final int MAX_GIRDS = 20;
    
    // ===== 游戏数组 =====
    
    /**
     * Indexed by gridHeight[2]; the same index also lengthens the damage window of state 16, so a
     * higher entry hits both harder and for more ticks.
     */
    public final int[] damageTable;        // 攻击伤害
    /**
     * Indexed by gridHeight[3]; its entry is added five times per heal sequence (state 17).
     */
    public final int[] healTable;          // 回血数据
    
    // ===== 游戏状态 =====
    /**
     * During the last fall frame of death (state 34, step 6), -7 holds the body in place instead
     * of sliding it back 2 pixels.
     */
    int keyCode;
    /**
     * When 50, the second group of level/cell triggers at the end of state 33 is skipped.
     */
    int abortCode;
    /**
     * Given fixed codes by the state 33 triggers and by death; 980000 suppresses the death burst
     * and is never overwritten by it.
     */
    int stageCode;

    /**
     * Written by advanceAction to end or chain a sequence; this method never copies it into state,
     * and the revive path sets state directly instead.
     */
    int nextState2;						// 下一个动作状态
    /**
     * Most branches increment it first, so a sequence's first call sees step 1 only if it was 0
     * before, as the revive path sets explicitly; some branches decrement it to wait on a step.
     */
    int subState;					// 动画帧计数 

    /**
     * Index 2 sets the damage level and window length of state 16; index 3 sets the heal amount of
     * state 17.
     */
    int[] gridHeight;
    
    /**
     * health is capped here after every heal and reset to this value on revive.
     */
    int maxHp;							//人物最大生命    
    
    
    /**
     * Copy of coins taken just before the death cut, handed back on revive.
     */
    int savedGold;
    
    /**
     * Set to 1 at the end of the hurt sequences 26, 27 and 28.
     */
    int cooldown;
    
    /**
     * Value 3 lets states 1 to 6 chain at step 3 and is consumed (set to 0) when they do; hurt and
     * death clear it, and states 24/25 repeat while it is nonzero after collectItems.
     */
    int actionFlags;
    
    /**
     * In states 7 to 12 it instead holds a value from randomRange(3, 5), where 3 selects frames
     * 17/18 and a 5-pixel lift.
     */
    int difficulty2;						//总计拳击动画有两个阶段 第一阶段 difficulty=1 第二阶段difficulty=2
    /**
     * While nonzero, states 20 to 23 wait one more tick at step 5 before ending; step 6 clears it.
     */
    int pending;

    
    /**
     * -1 on every other walking frame and 0 otherwise, in states 30, 32 and 33.
     */
    int flip;
    /**
     * Also serves as the loop counter for the ten death-burst effects, which is why it is set back
     * to 0 right after each burst.
     */
    int bobOffset;						//跟随下一行移动的坐标的动画用到的变量
    
    
    /**
     * Number of in-view slots found by state 16; 0 sends the shot straight to its wind-down.
     */
    int candidateCount;
    /**
     * Entry 0 is set to -1 before each scan, so it stays -1 when nothing is found, and it is the
     * only entry read back as the target.
     */
    int[] candidates;	//锁定记录范围的敌人
    
    /**
     * Slot of the locked enemy, or -1 when the scan found none; the damage block checks it is not
     * negative before indexing.
     */
    int chaseTarget; //选择的敌人对象
    /**
     * curX/curY: current point of the homing shot, starting at the player and closing on the
     * target.
     */
    int curX;
    /**
     * prevX with enemyCount as its Y: the shot point one step back; -1 means no point yet.
     */
    int prevX;
    /**
     * prevX2 with lastAction as its Y: the shot point two steps back; -1 means no point yet.
     */
    int prevX2;

    /**
     * flagDone, clampEnabled, alive and attackFlag are raised together at death step 1 and again
     * when the revive dialog opens; a revive lowers all but clampEnabled.
     */
    int flagDone; 
    

    
    
    /**
     * Set to 1 on revive.
     */
    int ended;
    
    
    
    /**
     * Per-slot value reduced by the damage of state 16 and never left below 0.
     */
    int[] currentValues;
    
    /**
     * Decides on which side of the enemy sprite the aim offset is added: 0 adds it one way,
     * anything else mirrors it.
     */
    int[] spriteFacing;
    
    
    /**
     * Set to 4 to show the revive question; death step 7 treats 0 as no dialog open.
     */
    int dialogType;
    
    
   
    /**
     * Dialog texts set together with dialogType 4 when a revive is offered.
     */
    String titleText;
    
    /**
     * Width of the view strip for area attacks and the margin used when the camera follows a
     * left-facing charge.
     */
    int screenWidth2;
    int animTick;
    /**
     * Remaining revives: above 0 offers the dialog, and each accepted revive spends one.
     */
    int arrowFrame;
    
    /**
     * A value of 1 sets blockedFlag to 2 at death step 6.
     */
    int blocked;
    
    
    /**
     * Advances the running action by one step. It returns nothing: results go to fields (animId,
     * playerX, playerLane, bobOffset, nextState2, health, per-slot values) and to helpers such as
     * spawnEffect, tryAdvance, strikeAt and addGold. frameIds is read at fixed indices up to 54,
     * so it needs at least 55 entries. Steps with no case only count up until a threshold check
     * ends the sequence.
     */
    void advanceAction() {
        switch (state) {
            case 1:
            case 2:
                subState++;
                // Steps 1 and 2 show frames 11 and 12; step 3 decides whether the jab chains.
                switch (subState) {
                    case 1:
                        animId = frameIds[11];
                        break;
                    case 2:
                        animId = frameIds[12];
                        break;
                    case 3:
                        // A queued input (actionFlags 3) is consumed here and starts combo stage 1
                        // with a random punch state 3 + randomRange(0, 4); otherwise the jab ends.
                        if (actionFlags != 3) {
                            nextState2 = 0;
                        } else {
                            actionFlags = 0;
                            nextState2 = 3 + randomRange(0, 4);
                            difficulty2 = 1;
                        }
                        break;
                }
                // Ends the jab once subState has gone past 3, so a chained jab ends through its
                // new state rather than here.
                if (subState >= 4) {
                    nextState2 = 0;
                }
                break;

            case 3:
            case 4:
            case 5:
            case 6:
                // Each punch moves 3 then 10 pixels in the facing direction (state 6 moves 7 then
                // 6) over steps 1 and 2 while switching frames.
                switch (state) {
                    case 3:
                        subState++;
                        switch (subState) {
                            case 1:
                                animId = frameIds[13];
                                playerX += (facing2 == 0) ? 3 : -3;
                                break;
                            case 2:
                                animId = frameIds[14];
                                playerX += (facing2 == 0) ? 10 : -10;
                                break;
                        }
                        break;
                    case 4:
                        subState++;
                        switch (subState) {
                            case 1:
                                animId = frameIds[15];
                                playerX += (facing2 == 0) ? 3 : -3;
                                break;
                            case 2:
                                animId = frameIds[16];
                                playerX += (facing2 == 0) ? 10 : -10;
                                break;
                        }
                        break;
                    case 5:
                        subState++;
                        switch (subState) {
                            case 1:
                                animId = frameIds[50];
                                playerX += (facing2 == 0) ? 3 : -3;
                                break;
                            case 2:
                                animId = frameIds[51];
                                playerX += (facing2 == 0) ? 10 : -10;
                                break;
                        }
                        break;
                    case 6:
                        subState++;
                        switch (subState) {
                            case 1:
                                animId = frameIds[52];
                                playerX += (facing2 == 0) ? 7 : -7;
                                break;
                            case 2:
                                animId = frameIds[53];
                                playerX += (facing2 == 0) ? 6 : -6;
                                break;
                        }
                        break;
                }
                // Step 3 is the chain point. Stage 1 (difficulty2 1) picks a punch different from
                // the running one; stage 2 goes to state 7 or a finisher. A full combo is
                // therefore jab, punch, different punch, then 7 to 12.
                if (subState == 3) {
                    if (difficulty2 == 1) {
                        if (actionFlags != 3) {
                            nextState2 = 0;
                        } else {
                            actionFlags = 0;
                            // Rolls again until the pick differs from the running state, so the
                            // same punch never plays twice in a row.
                            do {
                                nextState2 = 3 + randomRange(0, 4);
                            } while (state == nextState2);
                        }
                        // Moves to stage 2 even when the chain is not taken.
                        difficulty2 = 2;
                    } else {
                        if (actionFlags != 3) {
                            nextState2 = 0;
                        } else {
                            actionFlags = 0;
                            // 7 never equals a running state of 3 to 6, so this loop runs once.
                            do {
                                nextState2 = 7;
                            } while (state == nextState2);
                            // Kinds 13, 14, 15 and 16 replace 7 with 9, 10, 11 and 12; a score
                            // outside 0 to 5 keeps 7.
                            if (score >= 0 && score < 6) {
                                if (slotKinds[score] == 13) nextState2 = 9;
                                if (slotKinds[score] == 14) nextState2 = 10;
                                if (slotKinds[score] == 15) nextState2 = 11;
                                if (slotKinds[score] == 16) nextState2 = 12;
                            }
                            // Rolls the variant now because states 9 to 12 read difficulty2
                            // without rolling it themselves.
                            difficulty2 = randomRange(3, 5);
                        }
                    }
                }
                if (subState >= 4) {
                    nextState2 = 0;
                }
                break;

            case 7:
            case 8:
                subState++;
                switch (subState) {
                    case 1:
                        // Rolls the variant on every use: 3 plays frames 17/18 and lifts the body
                        // 5 pixels on steps 2 and 3; any other value plays frames 13/54 at ground
                        // level. Forward travel is 8 + 9 + 2 + 8 = 27 pixels.
                        difficulty2 = randomRange(3, 5);
                        if (difficulty2 == 3) {
                            animId = frameIds[17];
                        } else {
                            animId = frameIds[13];
                        }
                        playerX += (facing2 == 0) ? 8 : -8;
                        break;
                    case 2:
                        if (difficulty2 == 3) {
                            animId = frameIds[18];
                        } else {
                            animId = frameIds[54];
                        }
                        playerX += (facing2 == 0) ? 9 : -9;
                        bobOffset = (difficulty2 == 3) ? -5 : 0;
                        break;
                    case 3:
                        playerX += (facing2 == 0) ? 2 : -2;
                        bobOffset = (difficulty2 == 3) ? -5 : 0;
                        break;
                    case 4:
                        animId = frameIds[0];
                        playerX += (facing2 == 0) ? 8 : -8;
                        bobOffset = 0;
                        break;
                }
                if (subState >= 4) {
                    nextState2 = 0;
                }
                break;

            // Same movement as states 7/8, using the variant rolled at the chain point, plus
            // effect 63 spawned on the player's lane 35 and then 45 pixels ahead.
            case 9:
                subState++;
                switch (subState) {
                    case 1:
                        // difficulty 3 使用图片 17, 否则使用图片 13
                        animId = frameIds[(difficulty2 == 3) ? 17 : 13];
                        // 方向: facing2==0 时 +8，facing2==1 时 -8
                        playerX += (facing2 == 0) ? 8 : -8;
                        break;

                    case 2:
                        animId = frameIds[(difficulty2 == 3) ? 18 : 54];
                        playerX += (facing2 == 0) ? 9 : -9;
                        bobOffset = (difficulty2 == 3) ? -5 : 0;

                        // The offset is measured from playerX after this step's 9-pixel move.
                        spawnEffect(
                            63,
                            playerX + ((facing2 == 0) ? 35 : -35),
                            playerLane,
                            0, 0
                        );
                        break;

                    case 3:
                        playerX += (facing2 == 0) ? 2 : -2;
                        bobOffset = (difficulty2 == 3) ? -5 : 0;

                        spawnEffect(
                            63,
                            playerX + ((facing2 == 0) ? 45 : -45),
                            playerLane,
                            0, 0
                        );
                        break;

                    case 4:
                        animId = frameIds[0];
                        playerX += (facing2 == 0) ? 8 : -8;
                        bobOffset = 0;
                        break;
                }

                if (subState >= 4) {
                    nextState2 = 0;
                }
                break;

            // Step 2 spawns four effect 65 instances around the player: 45 ahead; 15 ahead and 35
            // above; 15 ahead and 35 below; and 15 behind.
            case 10:
                subState++;
                switch (subState) {
                    case 1:
                        animId = frameIds[(difficulty2 == 3) ? 17 : 13];
                        playerX += (facing2 == 0) ? 8 : -8;
                        break;

                    case 2:
                        animId = frameIds[(difficulty2 == 3) ? 18 : 54];
                        playerX += (facing2 == 0) ? 9 : -9;
                        bobOffset = (difficulty2 == 3) ? -5 : 0;

                        spawnEffect(
                            65,
                            playerX + ((facing2 == 0) ? 45 : -45),
                            playerLane,
                            0, 0
                        );
                        spawnEffect(
                            65,
                            playerX + ((facing2 == 0) ? 15 : -15),
                            playerLane - 35,
                            0, 0
                        );
                        spawnEffect(
                            65,
                            playerX + ((facing2 == 0) ? 15 : -15),
                            playerLane + 35,
                            0, 0
                        );
                        spawnEffect(
                            65,
                            playerX + ((facing2 == 0) ? -15 : 15),
                            playerLane,
                            0, 0
                        );
                        break;

                    case 3:
                        playerX += (facing2 == 0) ? 2 : -2;
                        bobOffset = (difficulty2 == 3) ? -5 : 0;
                        break;

                    case 4:
                        animId = frameIds[0];
                        playerX += (facing2 == 0) ? 8 : -8;
                        bobOffset = 0;
                        break;
                }

                if (subState >= 4) {
                    nextState2 = 0;
                }
                break;

            // Finishers 11 and 12 only move and animate; they spawn nothing here.
            case 11:
                subState++;
                switch (subState) {
                    case 1:
                        animId = frameIds[(difficulty2 == 3) ? 17 : 13];
                        playerX += (facing2 == 0) ? 8 : -8;
                        break;

                    case 2:
                        animId = frameIds[(difficulty2 == 3) ? 18 : 54];
                        playerX += (facing2 == 0) ? 9 : -9;
                        bobOffset = (difficulty2 == 3) ? -5 : 0;
                        break;

                    case 3:
                        playerX += (facing2 == 0) ? 2 : -2;
                        bobOffset = (difficulty2 == 3) ? -5 : 0;
                        break;

                    case 4:
                        animId = frameIds[0];
                        playerX += (facing2 == 0) ? 8 : -8;
                        bobOffset = 0;
                        break;
                }

                if (subState >= 4) {
                    nextState2 = 0;
                }
                break;

            case 12:
                subState++;
                switch (subState) {
                    case 1:
                        animId = frameIds[(difficulty2 == 3) ? 17 : 13];
                        playerX += (facing2 == 0) ? 8 : -8;
                        break;

                    case 2:
                        animId = frameIds[(difficulty2 == 3) ? 18 : 54];
                        playerX += (facing2 == 0) ? 9 : -9;
                        bobOffset = (difficulty2 == 3) ? -5 : 0;
                        break;

                    case 3:
                        playerX += (facing2 == 0) ? 2 : -2;
                        bobOffset = (difficulty2 == 3) ? -5 : 0;
                        break;

                    case 4:
                        animId = frameIds[0];
                        playerX += (facing2 == 0) ? 8 : -8;
                        bobOffset = 0;
                        break;
                }

                if (subState >= 4) {
                    nextState2 = 0;
                }
                break;
                
            // Area burst: attackFlag is up from step 1 to step 13. At step 10 every occupied slot
            // in view is passed to tryAdvance, over the twenty slots counted by MAX_GIRDS.
            case 14:
                subState++;
                switch (subState) {
                    case 1:
                        attackFlag = 1; spawnEffect(23, 0, 0, 0, 0);
                        break;

                    case 4:
                        spawnEffect(24, 0, playerLane, 0, 0);
                        animId = frameIds[19];
                        break;

                    case 9:
                        animId = frameIds[20];
                        break;

                    case 10: {
                        spawnEffect(27, 0, playerLane, 0, 0);

                        // 遍历所有敌人
                        for (int i = 0; i < MAX_GIRDS; i++) {
                            // Slots marked -1 or 23 are skipped. The view test is strict and
                            // widened by 10 pixels on each side: with bannerHeight 100 and
                            // screenWidth2 240, an enemy counts when 90 < x < 350.
                            if (blockedLanes[i] != -1 && blockedLanes[i] != 23) {
                                // 在当前视野范围内（x在屏幕附近）
                                if (spriteX2[i] > bannerHeight - 10
                                 && spriteX2[i] < bannerHeight + screenWidth2 + 10) {

                                    // 攻击敌人（伤害系统）
                                    tryAdvance(i);
                                }
                            }
                        }
                        break;
                    }

                    // Case labels run out of order; step 13 lowers attackFlag, and the check below
                    // ends the sequence on that same call.
                    case 13:
                        attackFlag = 0;
                        break;
                }

                if (subState >= 13) {
                    nextState2 = 0;
                }
                break;

            // Charge: steps 4 to 8 pan the camera; steps 9 to 18 dash 120 pixels and strike every
            // tick; steps 19 to 23 bounce back 104 pixels. The player ends 16 pixels ahead.
            case 15:
                subState++;
                switch (subState) {
                    case 1:
                        attackFlag = 1;
                        spawnEffect(23, 0, 0, 0, 0);
                        break;

                    case 4:
                        spawnEffect(24, 0, playerLane, 0, 0);
                        animId = frameIds[19];
                        // No break: step 4 also runs the camera pan of steps 5 to 8.
                        alive = 1;
                        // 继续执行 case 5/6/7/8
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        // cameraY 可以被看成最左相机 x，screenWidth2 = 屏幕宽度
                        if (facing2 == 0) {
                            // 朝右理想：cameraY ≈ -(playerX - 50)
                            if (-cameraY > playerX - 50) {
                                // Eases -cameraY toward playerX - 50 by 10 per tick and snaps to
                                // it when a step would overshoot; e.g. playerX 200 with cameraY
                                // -100 gives -110, -120 and so on down to -150. Once the first
                                // check has fired, the second cannot, because the two sides are
                                // then equal or still in the same order.
                                cameraY += 10;
                                if (-cameraY < playerX - 50) {
                                    cameraY = -playerX + 50;
                                }
                            }
                            if (-cameraY < playerX - 50) {
                                cameraY -= 10;
                                if (-cameraY > playerX - 50) {
                                    cameraY = -playerX + 50;
                                }
                            }
                        } else {
                            // 朝左理想：cameraY ≈ -(playerX - 屏幕宽 + 50)
                            if (-cameraY < playerX - screenWidth2 + 50) {
                                // Facing left keeps the player 50 pixels inside the right edge
                                // instead: the target -cameraY is playerX - screenWidth2 + 50,
                                // e.g. 300 - 240 + 50 = 110.
                                cameraY -= 10;
                                if (-cameraY > playerX - screenWidth2 + 50) {
                                    cameraY = -playerX + screenWidth2 - 50;
                                }
                            }
                            if (-cameraY > playerX - screenWidth2 + 50) {
                                cameraY += 10;
                                if (-cameraY < playerX - screenWidth2 + 50) {
                                    cameraY = -playerX + screenWidth2 - 50;
                                }
                            }
                        }
                        break;

                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                        // 12 pixels per tick over ten ticks; from step 9, (subState + 3) % 4 runs
                        // 0 to 3, so the frames cycle through 7, 8, 9 and 10.
                        playerX += (facing2 == 0) ? 12 : -12;
                        animId = frameIds[7 + ((subState + 3) % 4)];

                        if (subState == 18) {
                            activeCount = 2;
                        }
                        
                        // Strikes with argument 15 on every dash tick.
                        strikeAt(15);
                        break;

                    case 19:
                        // Recoil of 25, 25, 25, 20 and 9 pixels against the facing, while
                        // bobOffset rises to -30 and falls back to 0.
                        playerX += (facing2 == 0) ? -25 : 25;
                        bobOffset = -25;
                        animId = frameIds[3];
                        break;

                    case 20:
                        playerX += (facing2 == 0) ? -25 : 25;
                        bobOffset = -30;
                        break;

                    case 21:
                        playerX += (facing2 == 0) ? -25 : 25;
                        bobOffset = -23;
                        break;

                    case 22:
                        playerX += (facing2 == 0) ? -20 : 20;
                        bobOffset = -12;
                        break;

                    case 23:
                        playerX += (facing2 == 0) ? -9 : 9;
                        bobOffset = 0;
                        animId = frameIds[0];
                        // alive was raised at step 4, so it covers the whole charge.
                        alive = 0;
                        attackFlag = 0;
                        break;
                }

                if (subState >= 23) {
                    nextState2 = 0;
                }
                break;

            // Homing shot: step 9 locks the first enemy in view; steps 10 to 14 fly a trail toward
            // it; step 15 snaps onto it; step 18 strikes; steps 19 to 22 + gridHeight[2] drain its
            // value.
            case 16: {
            	// 动画
                subState++;

                switch (subState) {

                    case 1:
                        attackFlag = 1;
                        break;

                    case 4:
                        spawnEffect(24, 0, playerLane, 0, 0);
                        animId = frameIds[19];
                        break;

                    case 9: {
                        // 初始化候选怪物数组
                        for (int i = 0; i < MAX_GIRDS; i++)
                            candidates[0] = -1;

                        // The loop above writes candidates[0] each time, which leaves -1 as the
                        // target when the scan below finds nothing.
                        animStart = 0;
                        candidateCount = 0;

                        // 找到当前屏幕范围内所有潜在目标
                        for (int i = 0; i < MAX_GIRDS; i++) {
                            if (blockedLanes[i] != -1 && blockedLanes[i] != 23) {
                                // A strict view test with no 10-pixel margin, narrower than in
                                // states 14 and 36.
                                if (spriteX2[i] > bannerHeight
                                 && spriteX2[i] < bannerHeight + screenWidth2) {
                                	// 记录范围的怪物index
                                    candidates[candidateCount++] = i;
                                }
                            }
                        }

                        chaseTarget = candidates[0];

                        // 初始化轨迹参数
                        curX = playerX;
                        curY = playerLane;

                        prevX = -1;
                        enemyCount = -1;

                        prevX2 = -1;
                        lastAction = -1;

                        // 没怪物则跳过阶段
                        if (candidateCount == 0) {
                            // With no target, the sequence jumps to step 25, so the next call
                            // lands on 26 and winds down; the chaseTarget >= 0 check keeps the
                            // damage block off index -1.
                            subState = 25;
                        }
                        break;
                    }

                    // ---------------- Phase 1: 追踪阶段 ----------------
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14: {
                        // 追踪目标坐标计算
                        attackChance = spriteX2[chaseTarget]
                                + (
                                (spriteFacing[chaseTarget] == 0)
                                ? getImageDimension(anchorX[chaseTarget], 3)
                                - (getImageDimension(anchorX[chaseTarget], 1) >> 1)
                                : -getImageDimension(anchorX[chaseTarget], 3)
                                + (getImageDimension(anchorX[chaseTarget], 1) >> 1)
                                );

                        // The aim X above is the enemy X plus getImageDimension(id, 3) minus half
                        // of getImageDimension(id, 1), with the sign flipped when spriteFacing is
                        // not 0.
                        attackRight = ys[chaseTarget];

                        // 某种怪物特性偏移
                        if (cellTypes[chaseTarget] == 36 || cellTypes[chaseTarget] == 37) {
                            // Types 36 and 37 aim 43 pixels further left and 31 higher.
                            attackChance -= 43;
                            attackRight -= 31;
                        }

                        // 插值飞行到目标
                        curX -= (curX - attackChance) / (15 - subState);
                        curY -= (curY - attackRight) / (15 - subState);

                        // 绘制轨迹效果（残影或特效）
                        if (prevX2 != -1)
                            spawnEffect(29, prevX2, lastAction, 3, 0);

                        // Draws a three-part trail: the point two steps back with argument 3, one
                        // step back with 2 and the current point with 0; a point still at -1 is
                        // not drawn.
                        if (prevX != -1)
                            spawnEffect(29, prevX, enemyCount, 2, 0);

                        spawnEffect(29, curX, curY, 0, 0);

                        // 更新历史坐标
                        prevX2 = prevX;
                        // Shifts the history after drawing, so the next step treats this step's
                        // point as one step back.
                        lastAction = enemyCount;
                        prevX = curX;
                        enemyCount = curY;

                        break;
                    }

                    case 15: {
                        // 最后追踪阶段：精调对准
                        attackChance = spriteX2[chaseTarget]
                                + (
                                (spriteFacing[chaseTarget] == 0)
                                ? getImageDimension(anchorX[chaseTarget], 3)
                                - (getImageDimension(anchorX[chaseTarget], 1) >> 1)
                                : -getImageDimension(anchorX[chaseTarget], 3)
                                + (getImageDimension(anchorX[chaseTarget], 1) >> 1)
                                );

                        attackRight = ys[chaseTarget];

                        if (cellTypes[chaseTarget] == 36 || cellTypes[chaseTarget] == 37) {
                            attackChance -= 43;
                            attackRight -= 31;
                        }

                        // 直接跳到目标位置
                        curX -= (curX - attackChance);
                        curY -= (curY - attackRight);

                        // curX and curY are set straight to the aim point, so one step aligns
                        // the shot and the sequence goes on to the strike at step 18.
                        spawnEffect(29, curX, curY, 0, 0);
                        break;
                    }

                    // ---------------- Phase 2: 命中阶段 ----------------
                    case 18:
                        // Step 18 shows frame 20 and spawns effect 30 at the shot. When tryAdvance
                        // returns true the step ends; otherwise it falls into the step 26 code,
                        // which lowers attackFlag and restores frame 0.
                        animId = frameIds[20];

                        spawnEffect(30, curX, curY, 0, 0);

                        if (tryAdvance(chaseTarget))
                            break;

                    case 26:
                        attackFlag = 0;
                        animId = frameIds[0];
                        break;
                }

                // 实际伤害结算阶段（持续多个subState）
                if (subState >= 19
                 && subState <= 22 + gridHeight[2]
                 && chaseTarget >= 0) {

                    // One hit per tick across the window: with gridHeight[2] of 1 it covers steps
                    // 19 to 23, five ticks of hitDamage * damageTable[1], and the value is clamped
                    // at 0.
                    currentValues[chaseTarget]
                            -= hitDamage * damageTable[gridHeight[2]];

                    if (activeCount != 2)
                        activeCount = 2;

                    if (currentValues[chaseTarget] < 0)
                        currentValues[chaseTarget] = 0;
                }

                if (subState >= 26) {
                    nextState2 = 0;
                }

                break;
            }

            // Heal: step 4 shows frame 19, spawns effects 26 and 0x1f, then falls through so the
            // first heal lands on the same tick. Further heals at steps 7, 10, 13 and 15 make five
            // in all.
            case 17:
                subState++;
                switch (subState) {
                    case 4:
                        spawnEffect(26, 0, playerLane, 0, 0);
                        animId = frameIds[19];
                        spawnEffect(0x1f, 0, playerLane, 0, 0);
                        // 连续几个回血
                    case 7:
                    case 10:
                    case 13:
                    case 15:
                        // Each heal is capped at maxHp; e.g. an entry of 20 with health 70 of 100
                        // gives 90, then 100, and stays there.
                        health += healTable[gridHeight[3]]; // 回血数值
                        if (health > maxHp) {
                            health = maxHp;
                        }
                        break;

                    case 21:
                        animId = frameIds[0]; // 恢复动画到0
                        break;
                }

                if (subState >= 21) {
                    nextState2 = 0;
                }
                break;

            // Side step: moves 30 pixels toward +X over three ticks whatever the facing (5 + 8 +
            // 17 facing right, 16 + 10 + 4 facing left, with bobOffset shifted -6, +4, +2 for a
            // net 0). It spawns effects 53 to 55 facing right and 56 to 58 facing left.
            case 18:
                subState++;
                if (subState == 1) {
                    animId = frameIds[(facing2 == 0) ? 1 : 2]; // 根据方向切换
                    if (facing2 == 0) {
                        playerX += 5;
                        } else {
                        playerX += 16;
                        bobOffset -= 6;
                    }
                    // facing2 * 3 picks the second trio of effect ids.
                    spawnEffect(53 + (facing2 * 3), playerX, playerLane, facing2, 0);
                } else if (subState == 2) {
                    if (facing2 == 0) {
                        playerX += 8;
                        } else {
                        playerX += 10;
                        bobOffset += 4;
                    }
                    spawnEffect(54 + (facing2 * 3), playerX, playerLane, facing2, 0);
                } else if (subState == 3) {
                    if (facing2 == 0) {
                        playerX += 17;
                    } else {
                        playerX += 4;
                        bobOffset += 2;
                    }
                    spawnEffect(55 + (facing2 * 3), playerX, playerLane, facing2, 0);
                }

                if (subState >= 3) {
                    nextState2 = 0;
                }
                break;

            // Mirror of state 18: moves 30 pixels toward -X, with the frame pair and effect trios
            // swapped, so the effects are 56 to 58 facing right and 53 to 55 facing left.
            case 19:
                subState++;
                if (subState == 1) {
                    animId = frameIds[(facing2 == 0) ? 2 : 1]; // 动画反向
                    if (facing2 == 1) {
                        playerX -= 5;
                    } else {
                        playerX -= 16;
                        // bobOffset is changed relative to its current value, -6 then +4 then +2,
                        // so it ends where it started.
                        bobOffset -= 6;
                    }
                    spawnEffect(56 - (facing2 * 3), playerX, playerLane, facing2, 0);
                } else if (subState == 2) {
                    if (facing2 == 1) {
                        playerX -= 8;
                    } else {
                        playerX -= 10;
                        bobOffset += 4;
                    }
                    spawnEffect(57 - (facing2 * 3), playerX, playerLane, facing2, 0);
                } else if (subState == 3) {
                    if (facing2 == 1) {
                        playerX -= 17;
                    } else {
                        playerX -= 4;
                        bobOffset += 2;
                    }
                    spawnEffect(58 - (facing2 * 3), playerX, playerLane, facing2, 0);
                }

                if (subState >= 3) {
                    nextState2 = 0;
                }
                break;

            // Jump up: the lane moves 10 + 12 + 7 + 5 + 1 = 35 pixels over steps 1 to 5; state 21
            // also drifts 5 pixels forward every tick.
            case 20:
            case 21:
                if (state == 21) {
                    playerX += (facing2 == 0) ? 5 : -5;
                }
                subState++;
                switch (subState) {
                    case 1:
                        animId = frameIds[3];
                        playerLane -= 10;
                        bobOffset = -10;
                        break;
                    case 2:
                        playerLane -= 12;
                        bobOffset = -9;
                        break;
                    case 3:
                        playerLane -= 7;
                        bobOffset = -8;
                        break;
                    case 4:
                        playerLane -= 5;
                        bobOffset = -4;
                        break;
                    // Step 6 clears pending and shares the landing code; the subState == 5 guard
                    // limits the lane move to step 5. With pending nonzero at step 5, the frame is
                    // kept for one more tick.
                    case 6:
                        pending = 0;
                    case 5:
                        if (subState == 5) {
                            playerLane--;
                            bobOffset = 0;
                        }
                        if (pending == 0) {
                            animId = frameIds[0];
                            nextState2 = 0;
                        }
                        break;
                }
                // Ends at step 6 whether or not pending was set.
                if (subState >= 6) {
                    nextState2 = 0;
                }
                break;

            // Drop down: the lane moves 1 + 5 + 7 + 12 + 10 = 35 pixels, the same distance states
            // 20/21 rise, with the same pending rule at steps 5 and 6.
            case 22:
            case 23:
                if (state == 23) {
                    playerX += (facing2 == 0) ? 5 : -5;
                }
                subState++;
                switch (subState) {
                    case 1:
                        animId = frameIds[3];
                        playerLane++;
                        bobOffset = -4;
                        break;
                    case 2:
                        playerLane += 5;
                        bobOffset = -8;
                        break;
                    case 3:
                        playerLane += 7;
                        bobOffset = -9;
                        break;
                    case 4:
                        playerLane += 12;
                        bobOffset = -10;
                        break;
                    case 6:
                        pending = 0;
                    case 5:
                        if (subState == 5) {
                            playerLane += 10;
                            bobOffset = 0;
                        }
                        if (pending == 0) {
                            animId = frameIds[0];
                            nextState2 = 0;
                        }
                        break;
                }
                if (subState >= 6) {
                    nextState2 = 0;
                }
                break;

            // Pickup loop: step 1 clears actionFlags and step 2 calls collectItems. If actionFlags
            // is nonzero afterwards, subState goes back to 0 and the next call repeats step 1;
            // otherwise the sequence ends.
            case 24:
            case 25:
                subState++;
                switch (subState) {
                    case 1:
                        animId = frameIds[11];
                        actionFlags = 0;
                        break;
                    case 2:
                        collectItems();
                        animId = frameIds[2];

                        if (actionFlags == 0) {
                            nextState2 = 0;
                        } else {
                            subState = 0;
                        }
                        break;
                }
                // The reset to 0 at step 2 keeps this check from ending a repeating pickup.
                if (subState >= 3) {
                    nextState2 = 0;
                }
                break;

            // Light hit: snapLane runs every tick, and the player is pushed back 10 then 3 pixels
            // against the facing. At step 2 the sequence ends, or requests death (34) if health is
            // 0 or below.
            case 26:
                snapLane();
                subState++;

                switch (subState) {
                    case 1:
                        bobOffset = 0;
                        actionFlags = 0;
                        if (facing2 == 0) {
                            playerX -= 10;
                        } else {
                            playerX += 10;
                        }
                        break;

                    case 2:
                        cooldown = 1;
                        actionFlags = 0;
                        if (facing2 == 0) {
                            playerX -= 3;
                        } else {
                            playerX += 3;
                        }
                        break;
                }

                if (subState >= 2) {
                    nextState2 = 0;
                    if (health <= 0) {
                        nextState2 = 34;
                    }
                }
                break;

            // Heavy hit: addGold gets -50 at step 1 and -(50 - 3 * subState) at steps 4, 7, 10 and
            // 13, which is -38, -29, -20 and -11, while bobOffset wobbles between -18 and -19.
            // Steps 15 to 17 knock the player back 15, 10 and 5 pixels.
            case 27:
                subState++;
                switch (subState) {
                    case 1:
                        animId = frameIds[0x16];
                        actionFlags = 0;
                        bobOffset = -19;
                        addGold(-50);
                        break;
                    case 4:
                    case 7:
                    case 10:
                    case 13:
                        bobOffset = -18;
                        addGold(-(50 - subState * 3));
                        break;
                    case 5:
                    case 8:
                    case 11:
                    case 14:
                        bobOffset = -19;
                        break;
                    case 15:
                        animId = frameIds[4];
                        playerX += (facing2 == 0) ? -15 : 15;
                        bobOffset = -16;
                        // Death is checked only once, on the step where the knock-back starts.
                        if (health <= 0) {
                            nextState2 = 34;
                        }
                        break;
                    case 16:
                        playerX += (facing2 == 0) ? -10 : 10;
                        bobOffset = -13;
                        break;
                    case 17:
                        playerX += (facing2 == 0) ? -5 : 5;
                        bobOffset = -4;
                        cooldown = 1;
                        break;
                }
                if (subState >= 0x11) {
                    nextState2 = 0;
                }
                break;

            // Same as state 27 with the wobble two steps later: -50, then -32, -23, -14 and -5 at
            // steps 6, 9, 12 and 15, with the knock-back on steps 17 to 19.
            case 28:
                subState++;
                switch (subState) {
                    case 1:
                        animId = frameIds[0x16];
                        actionFlags = 0;
                        bobOffset = -19;
                        addGold(-50);
                        break;
                    case 6:
                    case 9:
                    case 12:
                    case 15:
                        bobOffset = -18;
                        addGold(-(50 - subState * 3));
                        break;
                    case 7:
                    case 10:
                    case 13:
                    case 16:
                        bobOffset = -19;
                        break;
                    case 17:
                        animId = frameIds[4];
                        playerX += (facing2 == 0) ? -15 : 15;
                        bobOffset = -16;
                        if (health <= 0) {
                            nextState2 = 34;
                        }
                        break;
                    case 18:
                        playerX += (facing2 == 0) ? -10 : 10;
                        bobOffset = -13;
                        break;
                    case 19:
                        playerX += (facing2 == 0) ? -5 : 5;
                        bobOffset = -4;
                        cooldown = 1;
                        break;
                }
                if (subState >= 0x13) {
                    nextState2 = 0;
                }
                break;

            // Flinch: one 3-pixel push back and a death check, then the sequence ends at step 2.
            case 29:
                subState++;
                switch (subState) {
                    case 1:
                        actionFlags = 0;
                        playerX += (facing2 == 0) ? -3 : 3;
                        if (health <= 0) {
                            nextState2 = 34;
                        }
                        break;
                }
                if (subState >= 2) {
                    nextState2 = 0;
                }
                break;

            // This branch increments subState inside the cases, so the walk at steps 13 to 16 can
            // wrap. Steps 0 to 2, 11 and 12 only count up. Steps 3 to 9 glide 10 pixels a tick as
            // bobOffset goes from -34 to -7, and step 10 lands 5 pixels further on and sets
            // clampEnabled.
            case 30:
                switch (subState) {
                    case 3:
                    case 4:
                    case 5:
                        subState++;
                        animId = frameIds[3];
                        playerX += (facing2 == 0) ? 10 : -10;
                        bobOffset = -34;
                        break;
                    case 6:
                        subState++;
                        playerX += (facing2 == 0) ? 10 : -10;
                        bobOffset = -32;
                        break;
                    case 7:
                        subState++;
                        playerX += (facing2 == 0) ? 10 : -10;
                        bobOffset = -29;
                        break;
                    case 8:
                        subState++;
                        playerX += (facing2 == 0) ? 10 : -10;
                        bobOffset = -20;
                        break;
                    case 9:
                        subState++;
                        playerX += (facing2 == 0) ? 10 : -10;
                        bobOffset = -7;
                        break;
                    case 10:
                        subState++;
                        animId = frameIds[0];
                        playerX += (facing2 == 0) ? 5 : -5;
                        bobOffset = 0;
                        clampEnabled = 1;
                        break;
                    // Walk loop: 16 wraps to 13, and the frame follows 7 + ((subState + 3) % 4),
                    // giving 8, 9, 10 and 7 for steps 14, 15, 16 and 13. flip is -1 on 14 and 16,
                    // and each tick moves 10 pixels. Only the difficulty3/checkHit test requests
                    // another state.
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                        subState++;
                        if (subState == 17) {
                            subState = 13;
                        }
                        animId = frameIds[7 + ((subState + 3) % 4)];
                        if (subState == 14 || subState == 16) {
                            flip = -1;
                        } else {
                            flip = 0;
                        }
                        playerX += (facing2 == 0) ? 10 : -10;
                        if (difficulty3 >= 107 && checkHit(40, 0)) {
                            nextState2 = 31;
                        }
                        break;
                    default:
                        subState++;
                        break;
                }
                break;

            // Lunge: 8, 9, 9, 9, 2 and 8 pixels, 45 in all; step 2 falls into steps 3 and 4, so it
            // both switches to frame 0x12 and moves.
            case 31:
                subState++;
                switch (subState) {
                    case 1:
                        animId = frameIds[0x11];
                        playerX += (facing2 == 0) ? 8 : -8;
                        break;
                    case 2:
                        animId = frameIds[0x12];
                    case 3:
                    case 4:
                        playerX += (facing2 == 0) ? 9 : -9;
                        bobOffset = -5;
                        break;
                    case 5:
                        playerX += (facing2 == 0) ? 2 : -2;
                        bobOffset = -5;
                        break;
                    case 6:
                        animId = frameIds[0];
                        playerX += (facing2 == 0) ? 8 : -8;
                        bobOffset = 0;
                        break;
                }
                if (subState >= 6) {
                    nextState2 = 0;
                }
                break;

            // Walk cycle: subState runs 1, 2, 3, 0, picking frames 8, 9, 10 and 7, with flip -1 on
            // 1 and 3 and 10 pixels per tick. State 32 never ends here; state 33 ends once playerX
            // reaches 45, clamped to that value.
            case 32:
            case 33:
                // 走动或行走动画切帧
                subState++;
                if (subState == 4) {
                    subState = 0;
                }
                animId = frameIds[7 + (subState % 4)];
                if (subState == 1 || subState == 3) {
                    flip = -1;
                } else {
                    flip = 0;
                }
                playerX += (facing2 == 0) ? 10 : -10;

                if (state == 33 && playerX >= 45) {
                    playerX = 45;
                    nextState2 = 0;

                    // ---- 与特定关卡/地图触发事件 ----
                    if ((level == 0 && cellCode == 34)
                            || (level == 1 && cellCode == 40)
                            || (level == 2 && cellCode == 46)
                            || (level == 3 && cellCode == 18)
                            || (level == 4 && cellCode == 30)) {

                        // Only the listed level/cell pairs reach this switch; each level spawns
                        // effect 44 with its own fixed pair of arguments, and level 4 also sets
                        // stageCode to 0.
                        switch (level) {
                            case 0:
                                spawnEffect(44, 0, 0, 0, 6);
                                break;
                            case 1:
                                spawnEffect(44, 15, 0, 0, 22);
                                break;
                            case 2:
                                spawnEffect(44, 31, 0, 0, 38);
                                break;
                            case 3:
                                spawnEffect(44, 69, 0, 0, 73);
                                break;
                            case 4:
                                stageCode = 0;
                                spawnEffect(44, 80, 0, 0, 87);
                                break;
                        }
                    }

                    // ---- 与另一些关卡特定格子触发事件 ----
                    if (abortCode != 50
                            && ((level == 0 && cellCode == 12)
                            || (level == 1 && cellCode == 33)
                            || (level == 2 && cellCode == 41)
                            || (level == 3 && cellCode == 17))) {

                        // Reached only when abortCode is not 50 and a second set of pairs matches.
                        // categoryTouched[level] 0 sets stageCode 720000 and spawns effect 44 with
                        // 104 + 2 * level and 105 + 2 * level (level 2 gives 108 and 109); 1 sets
                        // 630000 with no effect; any other value does nothing.
                        if (categoryTouched[level] == 0) {
                            actionCounter = 0;
                            stageCode = 720000;
                            spawnEffect(44, 104 + (level * 2), 0, 0, 105 + (level * 2));
                        } else if (categoryTouched[level] == 1) {
                            actionCounter = 0;
                            stageCode = 630000;
                        }
                    }
                }
                break;

            // Death: step 1 raises the flags, releases images and saves; steps 2 to 5 fall back 4,
            // 4, 3 and 2 pixels; step 5 copies and cuts coins and saves again; step 6 opens the
            // revive dialog or runs the death burst; steps 7 and 8 wait until the dialog is
            // answered.
            case 34:
                switch (++subState) {
                    case 1:
                        flagDone = 1;
                        clampEnabled = 1;
                        alive = 1;
                        attackFlag = 1;
                        animId = frameIds[4];
                        bobOffset = 0;

                        actionFlags = 0;

                        playerX += (facing2 == 0) ? -5 : 5;

                        	// releaseImages runs before the save, and only on the first step.
                        	releaseImages();
                        	game.storeSave();
                    
                        break;

                    case 2:
                        animId = frameIds[5];
                        bobOffset = -14;
                        playerX += (facing2 == 0) ? -4 : 4;
                        break;

                    case 3:
                        bobOffset = -12;
                        playerX += (facing2 == 0) ? -4 : 4;
                        break;

                    case 4:
                        bobOffset = -6;
                        playerX += (facing2 == 0) ? -3 : 3;
                        break;

                    case 5:
                        animId = frameIds[6];
                        bobOffset = 0;
                        playerX += (facing2 == 0) ? -2 : 2;

                        // The copy keeps the amount before the cut for the revive at step 7; e.g.
                        // 57 coins become 57 * 4 / 5 = 45, and 7 coins become 6.
                        savedGold = coins;
                        if (coins >= 10) {
                            coins = coins * 4 / 5;
                        	} else if (coins > 0) {
                            coins--;
                        }
                        game.storeSave();
                        break;

                    case 6:
                        animId = frameIds[5];
                        bobOffset = 3;

                        // keyCode -7 holds the body still on this last fall frame.
                        if (keyCode != -7) {
                            playerX += (facing2 == 0) ? -2 : 2;
                        }

                        // blockedFlag set here, or already nonzero, skips both the dialog and the
                        // burst below.
                        if (blocked == 1) {
                            blockedFlag = 2;
                        }

                        if (blockedFlag == 0) {

                            // With revives left, the dialog opens with dialogType 4 and the flags
                            // are raised again; step 7 reads the answer.
                            if (arrowFrame > 0) {
                                // 复活提示
                                titleText = "要复活吗?";
                                subtitleText = "";
                                statusText = "";
                                dialogType = 4;
                                actionKind = 0;
                                flagDone = 1;
                                clampEnabled = 1;
                                alive = 1;
                                attackFlag = 1;
                            } else if (arrowFrame <= 0) {

                                // Death burst: ten effects of type 2, 3 or 4, chosen by two
                                // randomRange rolls, with bobOffset as the index 0 to 9 passed as
                                // the last argument. stageCode 980000 suppresses the burst.
                                if (stageCode != 980000) {
                                    for (bobOffset = 0; bobOffset < 10; bobOffset++) {
                                        int effectType =
                                                (randomRange(0, 10) != 0) ? 2 : (randomRange(0, 5) != 0 ? 3 : 4);

                                        spawnEffect(
                                                effectType,
                                                playerX,
                                                playerLane,
                                                0,
                                                bobOffset
                                        );
                                    }
                                }

                                // Resets bobOffset after its use as the loop counter.
                                animId = frameIds[6];
                                bobOffset = 0;

                                // stageCode becomes 80000 unless it already holds 980000;
                                // actionCounter, altFlag and cursor are reset along with it.
                                if (stageCode != 980000) {
                                    stageCode = 80000;
                                }

                                actionCounter = 0;
                                altFlag = 1;
                                cursor = 0;
                            }
                        }
                        break;

                    case 7:
                        // Answer 1 with revives left restores the player; 1 with none left sets
                        // endTimer 12 and dialogMode 4; 2 runs the same burst as step 6. The
                        // answer is cleared once handled.
                        if (confirmRequest != 0) {

                            if (confirmRequest == 1) {

                                if (arrowFrame > 0) {
                                    // ---- 选择复活 ----
                                    flagDone = 0;
                                    clampEnabled = 1;
                                    alive = 0;
                                    actionFlag = 1;
                                    attackFlag = 0;
                                    ended = 1;

                                    arrowFrame--;
                                    // Writes state directly to 0x11, the heal sequence, with
                                    // subState 0 so that it starts at step 1; health and the coins
                                    // from before the cut are restored and saved.
                                    state = 0x11;   // 跳转状态
                                    subState = 0;

                                    health = maxHp;
                                    coins = savedGold;

                                        game.storeSave();
                                    
                                } else if (arrowFrame == 0) {
                                    // ---- 没复活次数 ----
                                    endTimer = 0xc;
                                    dialogMode = 4;
                                }

                            } else if (confirmRequest == 2) {

                                if (stageCode != 980000) {
                                    for (bobOffset = 0; bobOffset < 10; bobOffset++) {
                                        int type = (randomRange(0, 10) != 0)
                                                ? 2 : (randomRange(0, 5) != 0 ? 3 : 4);
                                        spawnEffect(type, playerX, playerLane, 0, bobOffset);
                                    }
                                }

                                animId = frameIds[6];
                                bobOffset = 0;

                                if (stageCode != 980000) {
                                    stageCode = 80000;
                                }

                                actionCounter = 0;
                                altFlag = 1;
                                cursor = 0;
                            }

                            confirmRequest = 0;

                        } else if (confirmRequest == 0 && dialogType == 0) {

                            // This branch handles no answer with no dialog open (dialogType 0) and
                            // runs the burst. When a dialog is open, subState is stepped back so
                            // the next call lands on step 7 again.
                            if (stageCode != 980000) {
                                for (bobOffset = 0; bobOffset < 10; bobOffset++) {
                                    int type = (randomRange(0, 10) != 0)
                                            ? 2 : (randomRange(0, 5) != 0 ? 3 : 4);
                                    spawnEffect(type, playerX, playerLane, 0, bobOffset);
                                }
                            }

                            animId = frameIds[6];
                            bobOffset = 0;

                            if (stageCode != 980000) {
                                stageCode = 80000;
                            }

                            actionCounter = 0;
                            altFlag = 1;
                            cursor = 0;
                        } else {
                            subState--; // 自旋等待选择
                        }
                        break;

                    // With blockedFlag set, subState drops to 6 so the next call runs step 7
                    // again; otherwise it drops to 7 and the next call stays on step 8.
                    case 8:
                        if (blockedFlag > 0) {
                            subState -= 2;
                            break;
                        }

                        subState--;   // 默认自旋等待
                        break;
                }
                break;                

            // Wave: step 1 spawns effect 84 10 pixels ahead; step 6 resets activeCount and passes
            // every in-view slot (10-pixel margin, -1 and 23 skipped) to tryAdvance; step 9 spawns
            // effect 24 at the player; step 12 moves 10 pixels forward and sets themeId and frame
            // 24; step 13 ends the sequence.
            case 36:
                subState++;

                if (subState == 1) {
                    spawnEffect(
                        84,
                        (facing2 == 0) ? playerX + 10 : playerX - 10,
                        playerLane,
                        facing2,
                        0
                    );
                }

                // 对视野范围内的敌人生效
                if (subState == 6) {
                    activeCount = 0;

                    for (int i = 0; i < MAX_GIRDS; i++) {
                        if (blockedLanes[i] != -1 && blockedLanes[i] != 23) {
                            if (spriteX2[i] > bannerHeight - 10
                             && spriteX2[i] < bannerHeight + screenWidth2 + 10) {
                                tryAdvance(i);
                            }
                        }
                    }
                }

                if (subState == 9) {
                    spawnEffect(24, playerX, playerLane, 0, 0);
                }

                if (subState == 12) {
                    playerX += (facing2 == 0) ? 10 : -10;
                    themeId = 8357571;
                    animId = frameIds[24];
                }

                if (subState >= 13) {
                    nextState2 = 0;
                }
                break;

        }
    }

/*
 * Runs the per-frame logic of a canvas game: a helper unit that trails the player and performs
 * scripted actions, a horizontally scrolling camera, lane snapping for enemies, and per-slot
 * entity updates. updatePlayer treats comboPhase as a state machine: it picks a target or advances
 * a frame counter according to leftUnitType, then eases the helper's position (highlightOffsetX,
 * playerY) toward a goal. updateCamera first clamps playerX inside the world, then eases cameraY
 * toward it. Entity data lives in parallel arrays indexed by slot, and these arrays are read and
 * written by both the helper logic and moveEnemy.
 */

    /**
     * Receives updateAi(slot) once per tick for each processed slot whose action code is between 5
     * and 10, after this class has settled that code.
     */
    EntityUpdater renderer;

    ////////////// Logic //////////////
    final int L_EXIT = 30;
    final int L_ACTION = 34;

    ////////////// Level //////////////
    /**
	 * Set to 2 by every successful strike or hit; drawRoundHeader then steps it to 3 and holds it
	 * there, using it as an index into steps.
	 */
    public int activeCount = 0;
    /**
     * Entries 17 + leftUnitType give the helper's base animation; entries 31 to 34 are the action
     * frames for the strike, grab, dash and spin.
     */
    public final int[] iconIds2;

    ////////////// Player //////////////
    /**
     * For type 9 it steps through a strike cycle 0, 1, 2; at idle it wraps 0..7 and indexes
     * frameIndices and frameTable.
     */
    public int leftTick = 0;
    public int animTick2 = 0, animFrame3 = 0;
    public int facing = 0;
    /**
     * Mirror argument for the character from step 50 on. Step 49 sets it to 1 on exit, the first
     * press of step 51 turns it to 0, and steps 52 and 54 turn it back to 1.
     */
    int facing2 = 0;
    int alive = 0;
    /**
     * Player horizontal position, compared with each enemy's spriteX2 for turning, homing and
     * attack range.
     */
    int playerX = 0;
    /**
     * Helper x position; playerY is the helper's y, and highlightHeight is its vertical draw
     * offset.
     */
    public int highlightOffsetX = 0;
    public int playerY = 0;
    public int highlightHeight = 0;
    public int frameCode;
    /**
     * Read with leftTick at idle, so it needs at least 8 entries.
     */
    public int[] frameIndices;
    /**
     * Scratch horizontal threshold: an attack starts only when the gap between spriteX2 and
     * playerX is strictly below it. Each roll sets it before comparing.
     */
    int attackRange = 0;
    int currentStep = 0;

    /////////////  ScreenY /////////
    /**
	 * The scripts only lower this value, and never below -screenWidth2. The 890000 script also
	 * keeps it at or below 0 on every tick.
	 */
    int cameraY = 0;
    /**
     * Top y of the column effect in step 57; the head sprite sits cellY + 2 below it.
     */
    int boxY = 0;
    /**
	 * Movement range: the Manhattan distance from anchorCell that the cursor may reach. A value of
	 * 50 also skips the cellVisible checks and the fog drawing.
	 */
    int tick = 0;

    /**
     * World width measured in screens; multiplied by screenWidth2.
     */
    int flag = 0;

    ////////////// Stage //////////////
    /**
     * Set to 1 whenever the death sequence finishes without a revive.
     */
    int altFlag = 0;
    ////////////// Scroll //////////////
    /**
     * When 1, the camera is kept inside the world edges.
     */
    int actionFlag = 0;

    int bannerHeight = 0, bannerOffset = 0;






    ////////////// List形式敌人 //////////////

    ////////////// Animation //////////////
    ////////////// Effect //////////////

    /**
     * moveEnemy assumes laneTop < laneMid < laneBottom and spacing wider than 17.
     */
    int laneMid, laneBottom;


    /**
     * Skipped while comboPhase is 0 or state is L_ACTION; otherwise it picks a target, advances
     * the active action or eases back to the follow point, then sets the animation frame.
     */
    void updatePlayer() {
        //PLAYER STATE
        if (comboPhase != 0 && state != L_ACTION) {
            // Resets the base animation every frame; the action branches below overwrite it.
            animTick2 = iconIds2[17 + leftUnitType];
            animFrame3 = 0;
            if (comboPhase == 1) {
                // The first qualifying slot becomes the target; later slots replace it only if
                // they are closer in x. For example, with highlightOffsetX 100, a slot at 130
                // beats one at 60.
                if (leftUnitType == 9) {
                    // pick the nearest entity of kind 23 as target
                    for (int index = 0; index < 20; index++) {
                        if (blockedLanes[index] == 23 && hitPoints[index] >= 3 && buffer[index] > 0) {
                            if (comboPhase == 1) {
                                comboPhase = 2 + index;
                                leftTick = 0;
                            } else if (abs(spriteX2[index] - highlightOffsetX) < abs(spriteX2[comboPhase - 2] - highlightOffsetX)) {
                                comboPhase = 2 + index;
                                leftTick = 0;
                            }
                        }
                    }
                } else if (leftUnitType == 10) {//切换攻击对象
                    // Searches 25 slots. A slot qualifies when active is 0, delays is strictly
                    // between 8 and 1000, and the kind is 2, 3 or 4.
                    for (int index = 0; index < 25; index++) {
                        if (active[index] == 0 && delays[index] > 8 && delays[index] < 1000 &&
                                (enemyKinds[index] == 2 || enemyKinds[index] == 3 || enemyKinds[index] == 4)) {
                            if (comboPhase == 1) {
                                comboPhase = 2 + index;
                            } else if (abs(cellX[index] - highlightOffsetX) < abs(cellX[comboPhase - 2] - highlightOffsetX)) {
                                comboPhase = 2 + index;
                            }
                        }
                    }
                }
            }
            if (comboPhase == 10000) {
                // Returning ends once the helper is within 8 px of the follow point: 20 px left of
                // the player when facing is 0, right otherwise.
                if (abs(highlightOffsetX - (playerX + 20 * (facing == 0 ? -1 : 1))) < 8) {
                    comboPhase = 1;
                }
            }
            if ((comboPhase) > 1 && (comboPhase) < 100) {
                if (leftUnitType == 9) {
                    // Gives up and returns to idle once the target changes kind or its buffer
                    // reaches 0.
                    if (blockedLanes[comboPhase - 2] == 23 && buffer[comboPhase - 2] > 0) {
                        int x = (spriteX2[comboPhase - 2] - (highlightOffsetX + (facing == 0 ? 8 : -8)));
                        int y = (ys[comboPhase - 2] - playerY);
                        // Moves half the remaining gap, clamped to 1..10 px: a gap of 30 gives 10,
                        // a gap of 5 gives 2, a gap of 1 gives 1.
                        highlightOffsetX += (x > 0 ? 1 : (x < 0 ? -1 : 0)) * max(1, min(10, abs(x) >> 1));
                        playerY += (y > 0 ? 1 : (y < 0 ? -1 : 0)) * max(1, min(10, abs(y) >> 1));

                        if (ys[comboPhase - 2] == playerY) {
                            // Once the rows match, the strike runs 0, 1, 2 and back: 0 waits until
                            // x < 8 (any negative gap counts), 1 shows the frame, 2 spends one
                            // buffer unit, spawns, and adds an effect.
                            if (leftTick == 0) {
                                x = (spriteX2[comboPhase - 2] - (highlightOffsetX + (facing == 0 ? 8 : -8)));
                                if (x < 8) leftTick = 1;
                            } else if (leftTick == 1) {
                                animTick2 = iconIds2[31];
                                leftTick = 2;
                            } else {
                                leftTick = 0;
                                animTick2 = iconIds2[31];
                                buffer[comboPhase - 2]--;
                                trySpawn(highlightOffsetX + (facing == 0 ? 11 : (-11)), playerY, comboPhase - 2);
                                spawnEffect(1, highlightOffsetX + (facing == 0 ? (8) : (-8)), playerY, facing, -30);
                            }
                        }
                    } else {
                        comboPhase = 1;
                    }
                } else if (leftUnitType == 10) {
                    // A slot of -1 or a consumed slot (delays at 1000) ends the action.
                    if (active[comboPhase - 2] == -1 || (active[comboPhase - 2] == 0 && delays[comboPhase - 2] >= 1000)) {
                        comboPhase = 1;
                    } else {
                        int x = (cellX[comboPhase - 2] - (highlightOffsetX + (facing == 0 ? 6 : -6)));
                        int y = (cellY[comboPhase - 2] - playerY);
                        highlightOffsetX += (x > 0 ? 1 : (x < 0 ? -1 : 0)) * max(1, min(10, abs(x) >> 1));
                        playerY += (y > 0 ? 1 : (y < 0 ? -1 : 0)) * max(1, min(10, abs(y) >> 1));

                        if (cellY[comboPhase - 2] == playerY) {
                            if ((cellX[comboPhase - 2] - (highlightOffsetX + (facing == 0 ? 6 : -6))) < 6) {
                                animTick2 = iconIds2[32];

                                // Setting delays to 1000 marks the slot consumed, so the check
                                // above sends the helper back to idle on the next frame.
                                delays[comboPhase - 2] = 1000;
                                frames[comboPhase - 2] = 5;
                                objectLayer[comboPhase - 2] = 0;
                            }
                        }
                    }


                } else if (leftUnitType == 11) {
                    // Dash timeline: phases 3–4 snap to the lane, 5 steps 8 px, and 6–20 dash 20
                    // px per frame (300 px in all). Phase 21 returns to the player and lifts 150
                    // px, 22–40 wait, and anything past 40 goes back to idle.
                    comboPhase++;
                    if (comboPhase == 3 || comboPhase == 4) {
                        playerY = playerLane;
                        highlightHeight -= 5;
                        facing = facing2;
                    } else if (comboPhase == 5) {
                        highlightHeight -= 5;
                        highlightOffsetX += facing == 0 ? (8) : (-8);
                    } else if (comboPhase >= 6 && comboPhase <= 20) {
                        highlightOffsetX += facing == 0 ? (20) : (-20);
                        animTick2 = iconIds2[33];
                        for (int index = 0; index < 20; index++) {
                            if (blockedLanes[index] != -1 && blockedLanes[index] != 23 && blockedLanes[index] != 22 && ys[index] == playerY && blockedLanes[index] != 3) {
                                // Hits entities in the same row whose x is within 12 px of the
                                // helper's front edge.
                                if (abs(spriteX2[index] - (highlightOffsetX + (facing == 0 ? (12) : (-12)))) < 12) {
                                    animIds[index] = 3;
                                    activeCount = 2;
                                }
                            }
                        }
                    } else if (comboPhase == 21) {
                        highlightOffsetX = playerX;
                        playerY -= 150;
                    } else if (comboPhase > 40) {
                        comboPhase = 1;
                    }
                } else if (leftUnitType == 12) {
                    // Spin timeline: phase 3 shifts and may cancel, 4–20 move 20 px against facing
                    // while rising 20 px, and 21–40 wait. Past 40 the helper jumps a full screen
                    // off to one side and enters the returning state.
                    comboPhase++;
                    {
                        if (comboPhase == 3) {
                            highlightOffsetX += 20;
                            highlightHeight -= 10;
                            animTick2 = iconIds2[34];
                            if (fireHeld && fireCount != 0) {
                                comboPhase = 1;
                            }
                        } else if (comboPhase >= 4 && comboPhase <= 20) {
                            highlightOffsetX += facing == 0 ? (-20) : (20);
                            highlightHeight -= 20;
                            // Loops animFrame3 through 0..3 as the phase advances.
                            animFrame3 = (comboPhase + 1) % 4;
                        } else if (comboPhase > 40) {
                            highlightOffsetX = highlightOffsetX > playerX ? screenWidth2 : -screenWidth2;
                            playerY = playerLane;
                            comboPhase = 10000;
                        }
                    }
                }
            } else {
                // Idle and returning: the follow point is 20 px behind the player. Each step is
                // half the gap, capped at 10 px for x and 12 px for y, and clamped so it never
                // overshoots; a gap of 7 gives a step of 3.
                facing = facing2;
                int targetX = (playerX + 20 * (facing == 0 ? -1 : 1));
                if (highlightOffsetX != targetX) {
                    if (highlightOffsetX > targetX) {
                        highlightOffsetX -= max(1, min(10, ((highlightOffsetX - targetX) >> 1)));
                        if (highlightOffsetX < targetX) highlightOffsetX = targetX;
                    } else if (highlightOffsetX < targetX) {
                        highlightOffsetX += max(1, min(10, ((targetX - highlightOffsetX) >> 1)));
                        if (highlightOffsetX > targetX) highlightOffsetX = targetX;
                    }
                }
                int targetY = playerLane;
                if (playerY != targetY) {
                    if (playerY > targetY) {
                        playerY -= max(1, min(12, ((playerY - targetY) >> 1)));
                        if (playerY < targetY) playerY = targetY;
                    } else if (playerY < targetY) {
                        playerY += max(1, min(12, ((targetY - playerY) >> 1)));
                        if (playerY > targetY) playerY = targetY;
                    }
                }
            }
            //animation
            if (comboPhase == 1 || comboPhase == 10000) {
                // Idle and returning loop an 8-frame bob taken from frameIndices.
                leftTick = (leftTick + 1) % 8;
                highlightHeight = frameIndices[leftTick];
            } else if (leftUnitType == 9) {
                // During a type-9 action the helper is lifted 1 px, or 7 px on the strike frame.
                highlightHeight = -1;
                if (leftTick == 1) highlightHeight = -7;
            }

            frameCode = frameTable[leftTick];
        }
    }


    /**
     * Clamping must run before the camera step, because that step reads playerX.
     */
    void updateCamera() {
        // 跟随视角
        int worldWidth = screenWidth2 * flag;

        // keep the player inside the world
        if (clampEnabled != 0) {
            // The margins flip with facing: 8 px on the trailing side and 26 px on the leading
            // side.
            if (facing2 == 0) {
                if (playerX < 8) {
                    playerX = 8;
                }
                if (playerX > worldWidth - 26) {
                    playerX = worldWidth - 26;
                }
            } else {
                if (playerX < 26) {
                    playerX = 26;
                }
                if (playerX > worldWidth - 8) {
                    playerX = worldWidth - 8;
                }
            }
        }
        // move the camera toward the player, halving large steps
        if (alive == 0) {
            // While alive is 0, the player's screen x is kept between one third and one half of
            // the screen when facing is 0, and between one half and two thirds otherwise. Gaps
            // over 10 are halved per frame, so 30 moves 15 and 8 moves 8.
            if (facing2 == 0) {
                if (cameraY + playerX < screenWidth2 / 3) {
                    attackRange = screenWidth2 / 3 - (cameraY + playerX);
                    if (attackRange > 10) attackRange /= 2;
                    cameraY += attackRange;
                }
                if (cameraY + playerX > screenWidth2 >> 1) {
                    attackRange = cameraY + playerX - (screenWidth2 >> 1);
                    if (attackRange > 10) attackRange /= 2;
                    cameraY -= attackRange;
                }
            } else {
                if (cameraY + playerX < screenWidth2 >> 1) {
                    attackRange = (screenWidth2 >> 1) - (cameraY + playerX);
                    if (attackRange > 10) attackRange /= 2;
                    cameraY += attackRange;
                }
                if (cameraY + playerX > screenWidth2 - screenWidth2 / 3) {
                    attackRange = cameraY + playerX - (screenWidth2 - screenWidth2 / 3);
                    if (attackRange > 10) attackRange /= 2;
                    cameraY -= attackRange;
                }
            }
        } else if (state == L_EXIT) {
            // Exit mode pushes the player toward the one-third mark when facing is 0, or the
            // two-thirds mark otherwise.
            if (facing2 == 0) {
                if (cameraY + playerX > screenWidth2 / 3) {
                    attackRange = cameraY + playerX - screenWidth2 / 3;
                    if (attackRange > 10) attackRange /= 2;
                    cameraY -= attackRange;
                }
            }
            else if (cameraY + playerX < screenWidth2 / 3 * 2) {
                attackRange = screenWidth2 / 3 * 2 - (cameraY + playerX);
                if (attackRange > 10) attackRange /= 2;
                cameraY += attackRange;
            }
        }
        // Keeps the camera within [screenWidth2 - worldWidth, 0]; for a width of 240 and flag 3,
        // that is [-480, 0].
        if (actionFlag == 1) {
            if (cameraY > 0) cameraY = 0;
            if (cameraY < -worldWidth + screenWidth2) cameraY = -worldWidth + screenWidth2;
        }
        // Banner position follows the scroll offset, and bannerOffset copies boxY.
        bannerHeight = -cameraY;
        bannerOffset = 0 + boxY;
    }

    /**
     * Pulls an entity toward a lane at 3 px per frame. From up to 17 px below a lane it rises to
     * that lane; further down it sinks to the next lane, clamped so it never overshoots. With
     * laneTop 40, y 50 becomes 47 and y 60 becomes 63. Entities above laneTop or below laneBottom
     * are left alone.
     */
    void moveEnemy(int index) {
        //上升下降
        if (ys[index] == laneTop || ys[index] == laneMid || ys[index] == laneBottom) return;

        if (ys[index] > laneTop && ys[index] <= laneTop + 17) {
            attackTicks[index] += 2;
            ys[index] -= 3;
            if (ys[index] < laneTop) ys[index] = laneTop;

        } else if (ys[index] > laneTop + 17 && ys[index] < laneMid) {
            attackTicks[index] += 2;
            ys[index] += 3;
            if (ys[index] > laneMid) ys[index] = laneMid;

        } else if (ys[index] > laneMid && ys[index] <= laneMid + 17) {
            attackTicks[index] += 2;
            ys[index] -= 3;
            if (ys[index] < laneMid) ys[index] = laneMid;

        } else if (ys[index] > laneMid + 17 && ys[index] < laneBottom) {
            attackTicks[index] += 2;
            ys[index] += 3;
            if (ys[index] > laneBottom) ys[index] = laneBottom;

        }
    }


    /**
     * Updates slots 0..19 in order through the renderer.
     */
    void updateAllEnemies() {
        int total = 0;
        for (int index = 0; index < 20; index++) {
            renderer.updateEntity(index);
        }
    }

/*
 * Advances up to twenty enemy slots by one game tick, using a per-frame state machine over
 * parallel per-slot arrays. updateSprites first moves the shared timers. For each slot it then
 * wakes dormant enemies that come near the visible window, and for active ones it dispatches on
 * the action code in cellValues and the kind in cellTypes to walk, turn, back off, hop, lunge,
 * home in or roll an attack. Player position (playerX, playerLane, facing2) and the window
 * (bannerHeight, screenWidth2) are read from fields, and intermediate results pass through the
 * shared tempValue and attackRange fields. Only action codes 5 to 10 reach renderer.updateAi;
 * every other branch ends the slot's turn with continue.
 */
/**
 * Per-enemy data lives in parallel int arrays indexed by slot, and updateSprites reads slots 0 to
 * 19, so each of those arrays needs at least 20 entries; player and window values are plain fields
 * read during the update.
 */

    /**
     * Incremented once per updateSprites call, except while level is 4 and state is 30, when the
     * increment is undone so the value holds still.
     */
    public int frameTimer;
    /**
     * One counter for all slots, advanced every call. A kind-33 enemy that starts an attack after
     * it passes 140 resets it and upgrades the attack to code 9.
     */
    public int elapsed;
    /**
     * Works like elapsed but with a 180 threshold, and is checked only on a tick when the elapsed
     * threshold has also fired; passing it upgrades the attack to code 10.
     */
    public int bonusTimer;
    /**
     * Scratch value shared by every slot within a tick: a walk speed, then a per-mille attack
     * chance, or for kind 33 under code 2 the backward step. Each use writes it before reading.
     */
    int tempValue;
    /**
     * Checked together with state: level 4 with state 30 stops frameTimer from advancing while the
     * other timers run on.
     */
    int level;
    int auxIndex;
    /**
     * While this is 30, dormant enemies stay dormant even inside the wake-up range.
     */
    int screenMode;
    int extraState;
    /**
     * When 1, updateSprites still advances the timers but returns before touching any slot.
     */
    int attackFlag;
    /**
     * Per-slot activity marker. 22 means dormant until the enemy nears the window, and 0 means
     * active and allowed to attack. -1 is written when a kind-29 or kind-30 enemy leaves or
     * reaches the player, and it drops the slot from all further processing here.
     */
    int[] blockedLanes;
    /**
     * Enemy kind per slot. It selects walk speed, attack range, attack chance and which fixed move
     * sequence each action code runs.
     */
    int[] cellTypes;
    /**
     * Action code per slot. 0 lets decideEnemyAction choose, 1 and 12 move toward the player, 2
     * moves away, 3 lowers ys by 35 and 4 raises it by 35. 5 is entered when a roll succeeds in
     * range, 6 to 10 go to the renderer, and 11 runs a charge or a scripted frame sequence.
     */
    int[] cellValues;
    /**
     * Per-slot tick counter for the current action. General kinds under codes 1, 12 and 2 count it
     * down as a duration, while the fixed sequences of codes 3, 4 and 11, kind 40 and kind 30
     * count it up from 0.
     */
    int[] attackTicks;
    /**
     * A slot is processed only while this is zero or negative.
     */
    int[] cellBlocked;
    /**
     * Per-slot attack cooldown. It is decremented on every processed tick whose code is not 5, and
     * general-kind attack rolls need it at zero or below; a successful roll sets 5 for kinds 16 to
     * 22.
     */
    int[] objFlags;
    /**
     * Per-slot offset written tick by tick during fixed moves: negative while a move runs and 0
     * when it ends. Under code 0, kind 29 lowers it by 15 every tick.
     */
    int[] cellCooldown;
    /**
     * First frame of the enemy's sprite; anchorX is set to baseX plus a small offset to pick the
     * frame.
     */
    int[] baseX;
    /**
     * Frame currently used for the slot, rewritten by most action branches.
     */
    int[] anchorX;
    /**
     * For kind 40: under code 2 it picks the vertical drift (0 none, 1 toward +y, anything else
     * toward −y); under codes 3 and 4 it is added to spriteX2 each tick.
     */
    int[] enemySubState;
    int auxCounter;
    int auxMode;

    /**
     * Advances every slot by one tick and is meant to be called once per frame. The timers move
     * first, so they keep counting even while attackFlag pauses the slots.
     */
    void updateSprites() {
        int spare = 0;
        frameTimer++;
        elapsed++;
        bonusTimer++;
        // Undoing the increment keeps frameTimer constant on level 4 state 30, while elapsed and
        // bonusTimer still advance.
        if (level == 4 && state == 30) {
            frameTimer--;
        }
        // Paused tick: the timers have already advanced, but no enemy moves, turns or rolls.
        if (attackFlag == 1) {
            return;
        }
        // Advance each enemy slot according to its current action state
        for (int slot = 0; slot < 20; slot++) {
            // Dormant slot: it wakes once spriteX2 is within 30 of either window edge. For
            // example, with bannerHeight 100 and screenWidth2 176, any spriteX2 from 70 to 306
            // wakes it.
            if (blockedLanes[slot] == 22) {
                if (this.screenMode != 30
                        && this.spriteX2[slot] >= this.bannerHeight - 30
                        && this.spriteX2[slot] <= this.bannerHeight + this.screenWidth2 + 30) {
                    this.blockedLanes[slot] = 0;
                }
            } else if (cellBlocked[slot] <= 0 && blockedLanes[slot] == 0) {
                // Codes 0 and 1 first get the moveEnemy step, before the action-specific logic
                // below.
                switch (cellValues[slot]) {
                    case 0:
                    case 1:
                        moveEnemy(slot);
                        break;
                    default:
                        break;
                }
                // The attack cooldown runs down on every tick except while code 5 is being
                // resolved. It is decremented only while positive, so from a positive value it
                // stops at 0.
                if (cellValues[slot] != 5 && objFlags[slot] > 0) {
                    objFlags[slot]--;
                }
                // Every branch below ends with continue except codes 5 to 10. Those break out of
                // the switch so the slot reaches renderer.updateAi.
                switch (cellValues[slot]) {
                    case 0:
                        switch (cellTypes[slot]) {
                            // Kinds 25 to 28 choose their next action and advance their animation
                            // on every code-0 tick.
                            case 25:
                            case 26:
                            case 27:
                            case 28:
                                decideEnemyAction(slot);
                                animateEnemy(slot);
                                continue;
                            // Kind 29 travels straight at 3 per tick in its facing direction. It
                            // is removed 50 beyond either window edge, or after spawning effect 20
                            // when it is in the player's lane within 15 of the point 10 ahead of
                            // the player.
                            case 29:
                                animateEnemy(slot);
                                this.anchorX[slot] = this.baseX[slot];
                                this.cellCooldown[slot] -= 15;
                                this.spriteX2[slot] += this.spriteFacing[slot] == 0 ? 3 : -3;
                                if (this.spriteX2[slot] < this.bannerHeight - 50 || this.spriteX2[slot] > this.bannerHeight + this.screenWidth2 + 50) {
                                    this.blockedLanes[slot] = -1;
                                }
                                // Worked case: with playerX 120 and facing2 0 the point is 130, so
                                // an enemy at 118 (gap 12) triggers but one at 115 (gap 15) does
                                // not.
                                if (this.playerLane == this.ys[slot]
                                        && abs(this.playerX + (this.facing2 == 0 ? 10 : -10) - this.spriteX2[slot]) < 15) {
                                    spawnEffect(20, this.spriteX2[slot], this.ys[slot], 1, slot);
                                    this.blockedLanes[slot] = -1;
                                }
                                continue;
                            // Kind 40 decides its own action unless stageCode is 890000, in which
                            // case it stays idle in place.
                            case 40:
                                if (this.stageCode != 890000) {
                                    decideEnemyAction(slot);
                                }
                                continue;
                            default:
                                decideEnemyAction(slot);
                                continue;
                        }
                    case 1:
                    case 12:
                        // Kind 40 lunge, which expects attackTicks at 0 on entry. Tick 1 shows
                        // frame 25, ticks 2 and 3 jump 26 then 4 in the facing direction (30 in
                        // all), and tick 3 restores frame 24 and returns to code 0.
                        if (this.cellTypes[slot] == 40) {
                            switch (++this.attackTicks[slot]) {
                                case 1:
                                    this.anchorX[slot] = this.frameIds[25];
                                    break;
                                case 2:
                                    this.spriteX2[slot] += this.spriteFacing[slot] == 0 ? 26 : -26;
                                    break;
                                case 3:
                                    this.spriteX2[slot] += this.spriteFacing[slot] == 0 ? 4 : -4;
                                    this.anchorX[slot] = this.frameIds[24];
                                    this.cellValues[slot] = 0;
                                    break;
                                default:
                                    break;
                            }
                            continue;
                        } else if (this.cellTypes[slot] == 30) {
                            // Capture needs a horizontal gap under 25 from the point 9 ahead of
                            // the player, a vertical gap under 4, and the player exactly on one of
                            // the three lanes. The enemy then snaps to the player's lane, and
                            // effect 20 is spawned 6 toward −x from it.
                            if (abs(this.spriteX2[slot] - (this.playerX + (this.facing2 == 0 ? 9 : -9))) < 25
                                    && abs(this.ys[slot] - this.playerLane) < 4
                                    && (this.playerLane == this.laneTop
                                    || this.playerLane == this.laneMid
                                    || this.playerLane == this.laneBottom)) {
                                this.ys[slot] = this.playerLane;
                                spawnEffect(20, this.spriteX2[slot] - 6, this.ys[slot], 0, slot);
                                this.blockedLanes[slot] = -1;
                            }
                            // Closes in by at most 2 per axis per tick without overshooting. For
                            // example, ys 50 against playerLane 49 would step to 48, so it is
                            // clamped to 49.
                            if (this.ys[slot] > this.playerLane) {
                                this.ys[slot] -= 2;
                                if (this.ys[slot] < this.playerLane) {
                                    this.ys[slot] = this.playerLane;
                                }
                            } else if (this.ys[slot] < this.playerLane) {
                                this.ys[slot] += 2;
                                if (this.ys[slot] > this.playerLane) {
                                    this.ys[slot] = this.playerLane;
                                }
                            }
                            if (this.spriteX2[slot] > this.playerX) {
                                this.spriteX2[slot] -= 2;
                                if (this.spriteX2[slot] < this.playerX) {
                                    this.spriteX2[slot] = this.playerX;
                                }
                            } else if (this.spriteX2[slot] < this.playerX) {
                                this.spriteX2[slot] += 2;
                                if (this.spriteX2[slot] > this.playerX) {
                                    this.spriteX2[slot] = this.playerX;
                                }
                            }
                            // Repeating 8-tick cycle of offsets: -11, -12, -12, -10, -9, -8, -8.
                            // On tick 8 the counter resets to 0 with -10, so the next tick starts
                            // the cycle again.
                            switch (++this.attackTicks[slot]) {
                                case 1:
                                    this.cellCooldown[slot] = -11;
                                    break;
                                case 2:
                                case 3:
                                    this.cellCooldown[slot] = -12;
                                    break;
                                case 4:
                                    this.cellCooldown[slot] = -10;
                                    break;
                                case 5:
                                    this.cellCooldown[slot] = -9;
                                    break;
                                case 6:
                                case 7:
                                    this.cellCooldown[slot] = -8;
                                    break;
                                default:
                                    this.attackTicks[slot] = 0;
                                    this.cellCooldown[slot] = -10;
                                    break;
                            }
                            continue;
                        } else {
                            // Here attackTicks is a countdown. When it reaches 0 or below the slot
                            // returns to code 0, but the movement and rolls below still run on
                            // this tick.
                            if (--this.attackTicks[slot] <= 0) {
                                this.cellValues[slot] = 0;
                            }
                            switch (this.cellTypes[slot]) {
                                // Kinds 25 to 28 walk toward the player at 2 per tick and roll for
                                // an attack every tick.
                                case 25:
                                case 26:
                                case 27:
                                case 28:
                                    animateEnemy(slot);
                                    // Turnaround: once the enemy passes 5 beyond the point 5 ahead
                                    // of the player, it is pushed 18 further, flips facing and
                                    // switches to code 2. It still takes this tick's 2-unit step
                                    // in the old direction.
                                    if (this.spriteFacing[slot] == 1) {
                                        if (this.spriteX2[slot] - 5 < this.playerX + (this.facing2 == 0 ? 5 : -5)) {
                                            this.spriteX2[slot] -= 18;
                                            this.spriteFacing[slot] = 0;
                                            this.cellValues[slot] = 2;
                                        }
                                        this.spriteX2[slot] -= 2;
                                    } else {
                                        if (this.spriteX2[slot] + 5 > this.playerX + (this.facing2 == 0 ? 5 : -5)) {
                                            this.spriteX2[slot] += 18;
                                            this.spriteFacing[slot] = 1;
                                            this.cellValues[slot] = 2;
                                        }
                                        this.spriteX2[slot] += 2;
                                    }
                                    // Per-mille chance. With aggressionLevel 2 the roll must come
                                    // under 142 + 100 = 242, and the chance is zeroed while the
                                    // enemy is outside the visible window.
                                    this.tempValue = 142 + 50 * aggressionLevel(slot);
                                    if (this.spriteX2[slot] < this.bannerHeight || this.spriteX2[slot] > this.bannerHeight + this.screenWidth2) {
                                        this.tempValue = 0;
                                    }
                                    // An attack also needs the slot active and in the player's
                                    // lane. The range depends on kind, from 60 for kind 28 up to
                                    // 200 for kind 27, and a gap inside it switches to code 5 with
                                    // attackTicks reset.
                                    if (randomRange(0, 1000) < this.tempValue && this.blockedLanes[slot] == 0 && this.playerLane == this.ys[slot]) {
                                        switch (this.cellTypes[slot]) {
                                            case 25:
                                                this.attackRange = 70;
                                                break;
                                            case 26:
                                                this.attackRange = 80;
                                                break;
                                            case 27:
                                                this.attackRange = 200;
                                                break;
                                            case 28:
                                                this.attackRange = 60;
                                                break;
                                            default:
                                                break;
                                        }
                                        if (abs(this.spriteX2[slot] - this.playerX) < this.attackRange) {
                                            this.cellValues[slot] = 5;
                                            this.attackTicks[slot] = 0;
                                        }
                                    }
                                    continue;
                                // Kind 35 under code 1: as attackTicks counts down through 9 to 5
                                // the offset runs -5, -7, -6, -4, and at 5 the frame, offset and
                                // code reset to rest. It moves 8 per tick in the facing direction
                                // on every tick, including the last one.
                                case 35:
                                    switch (this.attackTicks[slot]) {
                                        case 5:
                                            this.anchorX[slot] = this.baseX[slot];
                                            this.cellValues[slot] = 0;
                                            this.cellCooldown[slot] = 0;
                                            this.tempValue = 0;
                                            break;
                                        case 6:
                                            this.cellCooldown[slot] = -4;
                                            break;
                                        case 7:
                                            this.cellCooldown[slot] = -6;
                                            break;
                                        case 8:
                                            this.cellCooldown[slot] = -7;
                                            break;
                                        case 9:
                                            this.anchorX[slot] = this.baseX[slot] + 1;
                                            this.cellCooldown[slot] = -5;
                                            break;
                                        default:
                                            break;
                                    }
                                    if (this.spriteFacing[slot] == 1) {
                                        this.spriteX2[slot] -= 8;
                                        continue;
                                    }
                                    this.spriteX2[slot] += 8;
                                    continue;
                                // General kinds: the frame alternates every 2 ticks via
                                // (attackTicks % 4) / 2, so ticks 4 and 5 give baseX + 1 and ticks
                                // 6 and 7 give baseX. Kind 18 keeps its frame, and kind 33
                                // alternates baseX with ImageTable.imageIds[222].
                                default:
                                    switch (this.cellTypes[slot]) {
                                        case 18:
                                            break;
                                        case 33:
                                            if (this.attackTicks[slot] % 4 / 2 == 0) {
                                                this.anchorX[slot] = this.baseX[slot];
                                                break;
                                            }
                                            this.anchorX[slot] = ImageTable.imageIds[222];
                                            break;
                                        default:
                                            if (this.attackTicks[slot] % 4 / 2 == 0) {
                                                this.anchorX[slot] = this.baseX[slot] + 1;
                                                break;
                                            }
                                            this.anchorX[slot] = this.baseX[slot];
                                            break;
                                    }
                                    // Walk speed per kind, defaulting to 2; kind 18 gets 0 and
                                    // does not move.
                                    this.tempValue = 2;
                                    switch (this.cellTypes[slot]) {
                                        case 3:
                                        case 4:
                                        case 6:
                                        case 15:
                                        case 17:
                                        case 32:
                                            this.tempValue = 4;
                                            break;
                                        case 5:
                                        case 11:
                                        case 19:
                                        case 31:
                                            this.tempValue = 1;
                                            break;
                                        case 7:
                                        case 9:
                                            this.tempValue = 3;
                                            break;
                                        case 8:
                                        case 33:
                                            this.tempValue = 5;
                                            break;
                                        case 18:
                                            this.tempValue = 0;
                                            break;
                                        default:
                                            break;
                                    }
                                    // Same turnaround rule as kinds 25 to 28, but tested after the
                                    // step. Kind 18 never turns, and kind 33 also sets attackTicks
                                    // to 10, which its code-2 branch then counts down from 9.
                                    if (this.spriteFacing[slot] == 1) {
                                        this.spriteX2[slot] -= this.tempValue;
                                        switch (this.cellTypes[slot]) {
                                            case 18:
                                                break;
                                            case 33:
                                                if (this.spriteX2[slot] - 5 < this.playerX + (this.facing2 == 0 ? 5 : -5)) {
                                                    this.spriteX2[slot] -= 18;
                                                    this.spriteFacing[slot] = 0;
                                                    this.cellValues[slot] = 2;
                                                    this.attackTicks[slot] = 10;
                                                }
                                                break;
                                            default:
                                                if (this.spriteX2[slot] - 5 < this.playerX + (this.facing2 == 0 ? 5 : -5)) {
                                                    this.spriteX2[slot] -= 18;
                                                    this.spriteFacing[slot] = 0;
                                                    this.cellValues[slot] = 2;
                                                }
                                                break;
                                        }
                                    } else {
                                        this.spriteX2[slot] += this.tempValue;
                                        switch (this.cellTypes[slot]) {
                                            case 18:
                                                break;
                                            case 33:
                                                if (this.spriteX2[slot] + 5 > this.playerX + (this.facing2 == 0 ? 5 : -5)) {
                                                    this.spriteX2[slot] += 18;
                                                    this.spriteFacing[slot] = 1;
                                                    this.cellValues[slot] = 2;
                                                    this.attackTicks[slot] = 10;
                                                }
                                                break;
                                            default:
                                                if (this.spriteX2[slot] + 5 > this.playerX + (this.facing2 == 0 ? 5 : -5)) {
                                                    this.spriteX2[slot] += 18;
                                                    this.spriteFacing[slot] = 1;
                                                    this.cellValues[slot] = 2;
                                                }
                                                break;
                                        }
                                    }
                                    // Chance per kind. Lane-bound kinds need playerLane equal to
                                    // ys and get 142 + 50 per aggression level. Kinds 11, 12, 19,
                                    // 20 and 24 accept a ys gap up to 35 at 71 + 30 per level, and
                                    // kind 33's chance is 1000 while in lane.
                                    this.tempValue = 0;
                                    switch (this.cellTypes[slot]) {
                                        case 1:
                                        case 2:
                                        case 3:
                                        case 4:
                                        case 10:
                                        case 13:
                                        case 14:
                                        case 15:
                                        case 16:
                                        case 17:
                                        case 21:
                                        case 22:
                                        case 31:
                                        case 32:
                                            if (this.playerLane == this.ys[slot]) {
                                                this.tempValue = 142 + 50 * aggressionLevel(slot);
                                            }
                                            break;
                                        case 11:
                                        case 12:
                                        case 19:
                                        case 20:
                                        case 24:
                                            if (abs(this.playerLane - this.ys[slot]) <= 35) {
                                                this.tempValue = 71 + 30 * aggressionLevel(slot);
                                            }
                                            break;
                                        case 33:
                                            if (this.playerLane == this.ys[slot]) {
                                                this.tempValue = 1000;
                                            }
                                            break;
                                        default:
                                            if (this.playerLane == this.ys[slot]) {
                                                this.tempValue = 142 + 50 * aggressionLevel(slot);
                                            }
                                            break;
                                    }
                                    if (this.spriteX2[slot] < this.bannerHeight || this.spriteX2[slot] > this.bannerHeight + this.screenWidth2) {
                                        this.tempValue = 0;
                                    }
                                    // The roll also needs the cooldown at zero or below. For kinds
                                    // 16 to 22 a successful roll sets a 5-tick cooldown, which
                                    // blocks further rolls until objFlags counts back down to 0.
                                    if (randomRange(0, 1000) < this.tempValue && this.objFlags[slot] <= 0) {
                                        switch (this.cellTypes[slot]) {
                                            case 16:
                                            case 17:
                                            case 18:
                                            case 19:
                                            case 20:
                                            case 21:
                                            case 22:
                                                if (this.objFlags[slot] == 0) {
                                                    this.objFlags[slot] = 5;
                                                }
                                                break;
                                            case 27:
                                                if (this.objFlags[slot] == 0) {
                                                    this.objFlags[slot] = 20;
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                        // Range defaults to 50 and varies by kind up to 220. For
                                        // example, kind 13 with the player 130 away passes (130 <
                                        // 140) and switches to code 5.
                                        if (this.blockedLanes[slot] == 0) {
                                            this.attackRange = 50;
                                            switch (this.cellTypes[slot]) {
                                                case 1:
                                                case 2:
                                                case 3:
                                                case 4:
                                                case 10:
                                                case 21:
                                                case 22:
                                                    this.attackRange = 120;
                                                    break;
                                                case 5:
                                                case 6:
                                                    this.attackRange = 60;
                                                    break;
                                                case 11:
                                                case 12:
                                                case 16:
                                                case 17:
                                                    this.attackRange = 90;
                                                    break;
                                                case 13:
                                                case 14:
                                                case 15:
                                                    this.attackRange = 140;
                                                    break;
                                                case 18:
                                                case 19:
                                                case 20:
                                                    this.attackRange = 100;
                                                    break;
                                                case 23:
                                                    this.attackRange = 220;
                                                    break;
                                                case 24:
                                                    this.attackRange = 65;
                                                    break;
                                                case 31:
                                                case 32:
                                                case 33:
                                                    this.attackRange = 70;
                                                    break;
                                                default:
                                                    break;
                                            }
                                            if (abs(this.spriteX2[slot] - this.playerX) < this.attackRange) {
                                                this.cellValues[slot] = 5;
                                                this.attackTicks[slot] = 0;
                                            }
                                        }
                                    }
                                    continue;
                            }
                        }
                    // Code 2 moves the enemy away from the player, mirroring the structure of code
                    // 1 with lower attack chances.
                    case 2:
                        // Kind 40 backward move, counted up from 0. ticks 2 and 3 move 20 then 10
                        // against its facing (30 in all), while ys drifts 5, 25 and 5 in the
                        // direction enemySubState picks. Tick 3 then restores frame 24 and returns
                        // to code 0.
                        if (this.cellTypes[slot] == 40) {
                            switch (++this.attackTicks[slot]) {
                                case 1:
                                    this.anchorX[slot] = this.frameIds[26];
                                    this.ys[slot] += this.enemySubState[slot] == 0 ? 0 : (this.enemySubState[slot] == 1 ? 5 : -5);
                                    break;
                                case 2:
                                    this.spriteX2[slot] += this.spriteFacing[slot] == 0 ? -20 : 20;
                                    this.ys[slot] += this.enemySubState[slot] == 0 ? 0 : (this.enemySubState[slot] == 1 ? 25 : -25);
                                    break;
                                case 3:
                                    this.spriteX2[slot] += this.spriteFacing[slot] == 0 ? -10 : 10;
                                    this.ys[slot] += this.enemySubState[slot] == 0 ? 0 : (this.enemySubState[slot] == 1 ? 5 : -5);
                                    this.anchorX[slot] = this.frameIds[24];
                                    this.cellValues[slot] = 0;
                                    break;
                                default:
                                    break;
                            }
                            continue;
                        } else {
                            // Same countdown as in code 1, but when the move ends it also clears
                            // cellCooldown.
                            if (--this.attackTicks[slot] <= 0) {
                                this.cellValues[slot] = 0;
                                this.cellCooldown[slot] = 0;
                            }
                            switch (this.cellTypes[slot]) {
                                case 25:
                                case 26:
                                case 27:
                                case 28:
                                    animateEnemy(slot);
                                    // Facing flips at the same turnaround point as in code 1, but
                                    // the code stays 2. The 2-unit step goes against the facing,
                                    // so the enemy backs away.
                                    if (this.spriteFacing[slot] == 1) {
                                        if (this.spriteX2[slot] - 5 < this.playerX + (this.facing2 == 0 ? 5 : -5)) {
                                            this.spriteX2[slot] -= 18;
                                            this.spriteFacing[slot] = 0;
                                        }
                                        this.spriteX2[slot] += 2;
                                    } else {
                                        if (this.spriteX2[slot] + 5 > this.playerX + (this.facing2 == 0 ? 5 : -5)) {
                                            this.spriteX2[slot] += 18;
                                            this.spriteFacing[slot] = 1;
                                        }
                                        this.spriteX2[slot] -= 2;
                                    }
                                    // The chance while backing off is lower: 83 + 30 per
                                    // aggression level, which gives 143 at level 2.
                                    this.tempValue = 83 + 30 * aggressionLevel(slot);
                                    if (this.spriteX2[slot] < this.bannerHeight || this.spriteX2[slot] > this.bannerHeight + this.screenWidth2) {
                                        this.tempValue = 0;
                                    }
                                    if (randomRange(0, 1000) < this.tempValue && this.blockedLanes[slot] == 0 && this.playerLane == this.ys[slot]) {
                                        switch (this.cellTypes[slot]) {
                                            case 25:
                                                this.attackRange = 70;
                                                break;
                                            case 26:
                                                this.attackRange = 80;
                                                break;
                                            case 27:
                                                this.attackRange = 200;
                                                break;
                                            case 28:
                                                this.attackRange = 60;
                                                break;
                                            default:
                                                break;
                                        }
                                        if (abs(this.spriteX2[slot] - this.playerX) < this.attackRange) {
                                            this.cellValues[slot] = 5;
                                            this.attackTicks[slot] = 0;
                                        }
                                    }
                                    continue;
                                // Kind 33 retreat after its turnaround. As attackTicks counts down
                                // from 10, ticks 9, 8 and 7 step back 9, 8 and 6 (23 in all) with
                                // offsets -7, -6 and -4. Tick 6 restores the frame, zeroes the
                                // step and returns to code 0.
                                case 33:
                                    switch (this.attackTicks[slot]) {
                                        case 6:
                                            this.anchorX[slot] = this.baseX[slot];
                                            this.cellValues[slot] = 0;
                                            this.cellCooldown[slot] = 0;
                                            this.tempValue = 0;
                                            break;
                                        case 7:
                                            this.cellCooldown[slot] = -4;
                                            this.tempValue = 6;
                                            break;
                                        case 8:
                                            this.cellCooldown[slot] = -6;
                                            this.tempValue = 8;
                                            break;
                                        case 9:
                                            this.anchorX[slot] = this.baseX[slot] + 2;
                                            this.cellCooldown[slot] = -7;
                                            this.tempValue = 9;
                                            break;
                                        default:
                                            break;
                                    }
                                    // Steps go against the facing direction, so after a turnaround
                                    // the enemy moves away from the player.
                                    if (this.spriteFacing[slot] == 1) {
                                        this.spriteX2[slot] += this.tempValue;
                                        continue;
                                    }
                                    this.spriteX2[slot] -= this.tempValue;
                                    continue;
                                // Kind 35 under code 2 uses the same countdown, offsets and frames
                                // as under code 1, but moves 8 per tick against its facing.
                                case 35:
                                    switch (this.attackTicks[slot]) {
                                        case 5:
                                            this.anchorX[slot] = this.baseX[slot];
                                            this.cellValues[slot] = 0;
                                            this.cellCooldown[slot] = 0;
                                            this.tempValue = 0;
                                            break;
                                        case 6:
                                            this.cellCooldown[slot] = -4;
                                            break;
                                        case 7:
                                            this.cellCooldown[slot] = -6;
                                            break;
                                        case 8:
                                            this.cellCooldown[slot] = -7;
                                            break;
                                        case 9:
                                            this.anchorX[slot] = this.baseX[slot] + 1;
                                            this.cellCooldown[slot] = -5;
                                            break;
                                        default:
                                            break;
                                    }
                                    if (this.spriteFacing[slot] == 1) {
                                        this.spriteX2[slot] += 8;
                                        continue;
                                    }
                                    this.spriteX2[slot] -= 8;
                                    continue;
                                // General kinds back away at their walk speed. Here they only flip
                                // facing at the turnaround point, and the test comes before the
                                // step.
                                default:
                                    if (this.attackTicks[slot] % 4 / 2 == 0) {
                                        this.anchorX[slot] = this.baseX[slot] + 1;
                                    } else {
                                        this.anchorX[slot] = this.baseX[slot];
                                    }
                                    this.tempValue = 2;
                                    switch (this.cellTypes[slot]) {
                                        case 3:
                                        case 4:
                                        case 6:
                                        case 15:
                                        case 17:
                                        case 32:
                                            this.tempValue = 4;
                                            break;
                                        case 5:
                                        case 11:
                                        case 19:
                                        case 31:
                                            this.tempValue = 1;
                                            break;
                                        case 7:
                                        case 9:
                                            this.tempValue = 3;
                                            break;
                                        case 8:
                                        case 33:
                                            this.tempValue = 5;
                                            break;
                                        case 18:
                                            this.tempValue = 0;
                                            break;
                                        default:
                                            break;
                                    }
                                    if (this.spriteFacing[slot] == 1) {
                                        if (this.spriteX2[slot] - 5 < this.playerX + (this.facing2 == 0 ? 5 : -5)) {
                                            this.spriteX2[slot] -= 18;
                                            this.spriteFacing[slot] = 0;
                                        }
                                        this.spriteX2[slot] += this.tempValue;
                                    } else {
                                        if (this.spriteX2[slot] + 5 > this.playerX + (this.facing2 == 0 ? 5 : -5)) {
                                            this.spriteX2[slot] += 18;
                                            this.spriteFacing[slot] = 1;
                                        }
                                        this.spriteX2[slot] -= this.tempValue;
                                    }
                                    // Chances are lower than under code 1: 83 + 30 per level for
                                    // in-lane kinds, and 51 + 20 per level for kinds accepting a
                                    // ys gap up to 35. Other kinds get a flat 50 while in lane,
                                    // and kind 15 falls into that flat group here.
                                    this.tempValue = 0;
                                    switch (this.cellTypes[slot]) {
                                        case 1:
                                        case 2:
                                        case 3:
                                        case 4:
                                        case 10:
                                        case 13:
                                        case 14:
                                        case 16:
                                        case 17:
                                        case 21:
                                        case 22:
                                        case 31:
                                        case 32:
                                            if (this.playerLane == this.ys[slot]) {
                                                this.tempValue = 83 + 30 * aggressionLevel(slot);
                                            }
                                            break;
                                        case 11:
                                        case 12:
                                        case 19:
                                        case 20:
                                        case 24:
                                            if (abs(this.playerLane - this.ys[slot]) <= 35) {
                                                this.tempValue = 51 + 20 * aggressionLevel(slot);
                                            }
                                            break;
                                        default:
                                            if (this.playerLane == this.ys[slot]) {
                                                this.tempValue = 50;
                                            }
                                            break;
                                    }
                                    if (this.spriteX2[slot] < this.bannerHeight || this.spriteX2[slot] > this.bannerHeight + this.screenWidth2) {
                                        this.tempValue = 0;
                                    }
                                    // Same cooldown handling and range table as under code 1,
                                    // applied to the lower chances above.
                                    if (randomRange(0, 1000) < this.tempValue && this.objFlags[slot] <= 0) {
                                        switch (this.cellTypes[slot]) {
                                            case 16:
                                            case 17:
                                            case 18:
                                            case 19:
                                            case 20:
                                            case 21:
                                            case 22:
                                                if (this.objFlags[slot] == 0) {
                                                    this.objFlags[slot] = 5;
                                                }
                                                break;
                                            case 27:
                                                if (this.objFlags[slot] == 0) {
                                                    this.objFlags[slot] = 20;
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                        if (this.blockedLanes[slot] == 0) {
                                            this.attackRange = 50;
                                            switch (this.cellTypes[slot]) {
                                                case 1:
                                                case 2:
                                                case 3:
                                                case 4:
                                                case 10:
                                                case 21:
                                                case 22:
                                                    this.attackRange = 120;
                                                    break;
                                                case 5:
                                                case 6:
                                                    this.attackRange = 60;
                                                    break;
                                                case 11:
                                                case 12:
                                                case 16:
                                                case 17:
                                                    this.attackRange = 90;
                                                    break;
                                                case 13:
                                                case 14:
                                                case 15:
                                                    this.attackRange = 140;
                                                    break;
                                                case 18:
                                                case 19:
                                                case 20:
                                                    this.attackRange = 100;
                                                    break;
                                                case 23:
                                                    this.attackRange = 220;
                                                    break;
                                                case 24:
                                                    this.attackRange = 65;
                                                    break;
                                                case 31:
                                                case 32:
                                                    this.attackRange = 70;
                                                    break;
                                                default:
                                                    break;
                                            }
                                            if (abs(this.spriteX2[slot] - this.playerX) < this.attackRange) {
                                                this.cellValues[slot] = 5;
                                                this.attackTicks[slot] = 0;
                                            }
                                        }
                                    }
                                    continue;
                            }
                        }
                    // Code 3 lowers ys by 35 in total over a fixed sequence counted up from 0,
                    // then returns to code 0.
                    case 3:
                        // Kind 40: ys drops by 5, 25 and 5 while spriteX2 moves by enemySubState
                        // each tick. It shows frame 25 until the last tick restores 24.
                        if (cellTypes[slot] == 40) {
                            switch (++this.attackTicks[slot]) {
                                case 1:
                                    this.anchorX[slot] = this.frameIds[25];
                                    this.spriteX2[slot] += this.enemySubState[slot];
                                    this.ys[slot] -= 5;
                                    break;
                                case 2:
                                    this.spriteX2[slot] += this.enemySubState[slot];
                                    this.ys[slot] -= 25;
                                    break;
                                case 3:
                                    this.spriteX2[slot] += this.enemySubState[slot];
                                    this.ys[slot] -= 5;
                                    this.anchorX[slot] = this.frameIds[24];
                                    this.cellValues[slot] = 0;
                                    break;
                                default:
                                    break;
                            }
                            continue;
                        } else if (this.cellTypes[slot] == 23
                                || this.cellTypes[slot] == 24) {
                            switch (++this.attackTicks[slot]) {
                                case 1:
                                    this.anchorX[slot] = this.baseX[slot] + 7;
                                    break;
                                case 2:
                                case 3:
                                case 4:
                                    break;
                                case 5:
                                    this.anchorX[slot] = this.baseX[slot];
                                    this.ys[slot] -= 7;
                                    this.cellCooldown[slot] = 0;
                                    this.cellValues[slot] = 0;
                                    continue;
                                default:
                                    continue;
                            }
                            this.ys[slot] -= 7;
                            this.cellCooldown[slot] = 0;
                            continue;
                        } else {
                            // Other kinds follow an eased profile: ys drops by 10, 12, 7, 5 and 1
                            // (35 in all) with offsets -10, -9, -8, -4 and 0. Frame baseX + 2 is
                            // used until the last tick.
                            switch (++this.attackTicks[slot]) {
                                case 1:
                                    this.anchorX[slot] = this.baseX[slot] + 2;
                                    this.ys[slot] -= 10;
                                    this.cellCooldown[slot] = -10;
                                    break;
                                case 2:
                                    this.ys[slot] -= 12;
                                    this.cellCooldown[slot] = -9;
                                    break;
                                case 3:
                                    this.ys[slot] -= 7;
                                    this.cellCooldown[slot] = -8;
                                    break;
                                case 4:
                                    this.ys[slot] -= 5;
                                    this.cellCooldown[slot] = -4;
                                    break;
                                case 5:
                                    this.anchorX[slot] = this.baseX[slot];
                                    this.ys[slot]--;
                                    this.cellCooldown[slot] = 0;
                                    this.cellValues[slot] = 0;
                                    break;
                            }
                            continue;
                        }
                    // Code 4 mirrors code 3 and raises ys by 35 in total; every path below adds
                    // what code 3 subtracts.
                    case 4:
                        if (cellTypes[slot] == 40) {
                            switch (++this.attackTicks[slot]) {
                                case 1:
                                    this.anchorX[slot] = this.frameIds[25];
                                    this.spriteX2[slot] += this.enemySubState[slot];
                                    this.ys[slot] += 5;
                                    break;
                                case 2:
                                    this.spriteX2[slot] += this.enemySubState[slot];
                                    this.ys[slot] += 25;
                                    break;
                                case 3:
                                    this.spriteX2[slot] += this.enemySubState[slot];
                                    this.ys[slot] += 5;
                                    this.anchorX[slot] = this.frameIds[24];
                                    this.cellValues[slot] = 0;
                                    break;
                                default:
                                    break;
                            }
                            continue;
                        } else if (this.cellTypes[slot] == 23
                                || this.cellTypes[slot] == 24) {
                            switch (++this.attackTicks[slot]) {
                                case 1:
                                    this.anchorX[slot] = this.baseX[slot] + 7;
                                    break;
                                case 2:
                                case 3:
                                case 4:
                                    break;
                                case 5:
                                    this.anchorX[slot] = this.baseX[slot];
                                    this.ys[slot] += 7;
                                    this.cellCooldown[slot] = 0;
                                    this.cellValues[slot] = 0;
                                    continue;
                                default:
                                    continue;
                            }
                            this.ys[slot] += 7;
                            this.cellCooldown[slot] = 0;
                            continue;
                        } else {
                            // ys grows by 1, 5, 7, 12 and 10 with offsets -4, -8, -9, -10 and 0,
                            // which is the code-3 profile in reverse order.
                            switch (++this.attackTicks[slot]) {
                                case 1:
                                    this.anchorX[slot] = this.baseX[slot] + 2;
                                    this.ys[slot]++;
                                    this.cellCooldown[slot] = -4;
                                    break;
                                case 2:
                                    this.ys[slot] += 5;
                                    this.cellCooldown[slot] = -8;
                                    break;
                                case 3:
                                    this.ys[slot] += 7;
                                    this.cellCooldown[slot] = -9;
                                    break;
                                case 4:
                                    this.ys[slot] += 12;
                                    this.cellCooldown[slot] = -10;
                                    break;
                                case 5:
                                    this.anchorX[slot] = this.baseX[slot];
                                    this.ys[slot] += 10;
                                    this.cellCooldown[slot] = 0;
                                    this.cellValues[slot] = 0;
                                    break;
                            }
                            continue;
                        }
                    // Code 5 settles which attack code applies. Kind 33 gets 6 or 7 by a two-way
                    // random pick, upgraded to 9 once elapsed has passed 140, and to 10 when
                    // bonusTimer has also passed 180; each upgrade resets its timer.
                    case 5:
                        switch (this.cellTypes[slot]) {
                            case 33:
                                this.cellValues[slot] = 6;
                                if (randomRange(0, 2) == 0) {
                                    this.cellValues[slot] = 7;
                                }
                                if (this.elapsed > 140) {
                                    this.elapsed = 0;
                                    this.cellValues[slot] = 9;
                                    if (this.bonusTimer > 180) {
                                        this.bonusTimer = 0;
                                        this.cellValues[slot] = 10;
                                    }
                                }
                                break;
                        }
                    // Codes 5 to 10 leave the switch so the slot reaches renderer.updateAi. Under
                    // code 5, kinds other than 33 pass through with the code unchanged.
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                        break;
                    // Code 11 counts attackTicks up from 0 and expects it at 0 on entry.
                    case 11:
                        // Kinds 36 and 37 play a scripted sequence by swapping objFrames tables at
                        // set ticks. Ticks not listed keep the current table, and tick 46 ends the
                        // sequence by returning to code 0.
                        if (cellTypes[slot] == 36 || cellTypes[slot] == 37) {
                            switch (++this.attackTicks[slot]) {
                                case 1:
                                    objFrames[slot] = AnimTable.idleFrames;
                                    break;
                                case 14:
                                    objFrames[slot] = AnimTable.hitFrames;
                                    break;
                                case 15:
                                case 22:
                                case 24:
                                case 26:
                                    objFrames[slot] = AnimTable.attackFrames;
                                    break;
                                case 21:
                                case 23:
                                case 25:
                                case 27:
                                    objFrames[slot] = AnimTable.walkFrames;
                                    break;
                                case 28:
                                    objFrames[slot] = AnimTable.deathFrames;
                                    break;
                                case 29:
                                    objFrames[slot] = AnimTable.jumpFrames;
                                    break;
                                case 30:
                                    objFrames[slot] = AnimTable.fallFrames;
                                    break;
                                case 31:
                                    objFrames[slot] = AnimTable.crouchFrames;
                                    break;
                                case 32:
                                    objFrames[slot] = AnimTable.spinFrames;
                                    break;
                                case 33:
                                    objFrames[slot] = AnimTable.dashFrames;
                                    break;
                                case 34:
                                    objFrames[slot] = AnimTable.spinFrames;
                                    break;
                                case 35:
                                    objFrames[slot] = AnimTable.blockFrames;
                                    break;
                                case 36:
                                    objFrames[slot] = AnimTable.shootFrames;
                                    break;
                                case 37:
                                    objFrames[slot] = AnimTable.stunFrames;
                                    break;
                                case 38:
                                    objFrames[slot] = AnimTable.castFrames;
                                    break;
                                case 39:
                                    objFrames[slot] = AnimTable.dieFrames;
                                    break;
                                case 40:
                                    objFrames[slot] = AnimTable.summonFrames;
                                    break;
                                case 41:
                                    objFrames[slot] = AnimTable.parryFrames;
                                    break;
                                case 46:
                                    this.cellValues[slot] = 0;
                                    break;
                            }
                            continue;
                        } else {
                            // Other kinds charge 10 per tick in the facing direction on ticks 2 to
                            // 6 and 5 on tick 7 (55 in all). They use frame baseX + 2 while the
                            // offset eases from -24 to 0, then return to code 0.
                            switch (++this.attackTicks[slot]) {
                                case 1:
                                    this.anchorX[slot] = this.baseX[slot] + 2;
                                    this.cellCooldown[slot] = -24;
                                    break;
                                case 2:
                                    this.spriteX2[slot] += this.spriteFacing[slot] == 0 ? 10 : -10;
                                    this.cellCooldown[slot] = -24;
                                    break;
                                case 3:
                                    this.spriteX2[slot] += this.spriteFacing[slot] == 0 ? 10 : -10;
                                    this.cellCooldown[slot] = -23;
                                    break;
                                case 4:
                                    this.spriteX2[slot] += this.spriteFacing[slot] == 0 ? 10 : -10;
                                    this.cellCooldown[slot] = -22;
                                    break;
                                case 5:
                                    this.spriteX2[slot] += this.spriteFacing[slot] == 0 ? 10 : -10;
                                    this.cellCooldown[slot] = -14;
                                    break;
                                case 6:
                                    this.spriteX2[slot] += this.spriteFacing[slot] == 0 ? 10 : -10;
                                    this.cellCooldown[slot] = -5;
                                    break;
                                case 7:
                                    this.anchorX[slot] = this.baseX[slot];
                                    this.spriteX2[slot] += this.spriteFacing[slot] == 0 ? 5 : -5;
                                    this.cellCooldown[slot] = 0;
                                    this.cellValues[slot] = 0;
                                    break;
                            }
                            continue;
                        }
                    // Any other code does nothing this tick and does not reach the renderer.
                    default:
                        continue;
                }
                // Reached only for codes 5 to 10, after the code-5 step above has set the final
                // attack code for this tick.
                renderer.updateAi(slot);
            }
        }
    }


    /**
     * Picks the next action code of an idle unit (code 0) on a lane; between lanes it waits
     * until moveEnemy has settled it. The unit turns to the player (as spawnObject does). Off
     * the player's lane it hops one lane toward it (codes 3 and 4) when the lane that way is
     * open, with the gates of requests 20 and 22. Otherwise it walks at the player (code 1,
     * attackTicks a countdown) or, when close, backs off (code 2), less often the higher its
     * aggressionLevel; chargers 5, 6, 31 and 32 may charge (code 11). Codes 3, 4 and 11 count
     * attackTicks up from 0. Kinds with their own sequences: 18 stands, 30 homes in (code 1),
     * 33 backs off with attackTicks 10, 35 dashes with attackTicks 10, 40 uses codes 1 to 4 with
     * enemySubState and attacks 6 to 8. Kinds 34, 36 and 37 have attacks 6 to 10 but no code 5,
     * so they attack straight from here; 39 is left to its script.
     */
    void decideEnemyAction(int slot) {
        if (this.ys[slot] != this.laneTop && this.ys[slot] != this.laneMid && this.ys[slot] != this.laneBottom) {
            return;
        }
        boolean upOpen = this.ys[slot] > this.laneTop && (this.ys[slot] != this.laneMid || this.topLaneOpen != 0)
                && (this.ys[slot] != this.laneBottom || this.midLaneOpen != 0);
        boolean downOpen = this.ys[slot] < this.laneBottom && (this.ys[slot] != this.laneTop || this.midLaneOpen != 0)
                && (this.ys[slot] != this.laneMid || this.bottomLaneOpen != 0);
        int gap = abs(this.spriteX2[slot] - this.playerX);
        // Per-mille attack roll as in updateSprites, zero outside the visible window.
        boolean roll = randomRange(0, 1000) < 142 + 50 * aggressionLevel(slot)
                && this.spriteX2[slot] >= this.bannerHeight && this.spriteX2[slot] <= this.bannerHeight + this.screenWidth2;
        this.attackTicks[slot] = 0;
        switch (this.cellTypes[slot]) {
            case 18:
                // Never turns or moves; code 1 only lets it roll for attacks.
                this.cellValues[slot] = 1;
                this.attackTicks[slot] = randomRange(10, 30);
                return;
            case 39:
                // Takes up again the attack that a hit dropped: iconIndices[6] holds the last one.
                this.cellValues[slot] = this.iconIndices[6];
                return;
            case 34:
                // Keeps facing 1.
                if (roll) {
                    this.cellValues[slot] = 6 + randomRange(0, 5);
                }
                return;
            case 36:
            case 37:
                this.spriteFacing[slot] = this.playerX > this.spriteX2[slot] ? 0 : 1;
                if (roll) {
                    this.cellValues[slot] = 6 + randomRange(0, 5);
                }
                return;
            case 30:
                this.spriteFacing[slot] = this.playerX > this.spriteX2[slot] ? 0 : 1;
                this.cellValues[slot] = 1;
                return;
            case 35:
                this.spriteFacing[slot] = this.playerX > this.spriteX2[slot] ? 0 : 1;
                if (this.playerLane == this.ys[slot] && gap < 60 && roll) {
                    this.cellValues[slot] = 6 + randomRange(0, 5);
                    return;
                }
                this.cellValues[slot] = gap < 40 ? 2 : 1;
                this.attackTicks[slot] = 10;
                return;
            case 40:
                this.spriteFacing[slot] = this.playerX > this.spriteX2[slot] ? 0 : 1;
                // enemySubState: x drift per tick while hopping (toward the player), lane drift
                // while backing off (0 none, 1 toward +y, 2 toward -y).
                this.enemySubState[slot] = 0;
                if (this.playerLane < this.ys[slot] && upOpen) {
                    this.cellValues[slot] = 3;
                    this.enemySubState[slot] = this.spriteFacing[slot] == 0 ? 5 : -5;
                    return;
                }
                if (this.playerLane > this.ys[slot] && downOpen) {
                    this.cellValues[slot] = 4;
                    this.enemySubState[slot] = this.spriteFacing[slot] == 0 ? 5 : -5;
                    return;
                }
                if (this.playerLane == this.ys[slot] && gap < 70 && roll) {
                    this.cellValues[slot] = 6 + randomRange(0, 3);
                    return;
                }
                if (gap < 40) {
                    this.cellValues[slot] = 2;
                    switch (randomRange(0, 3)) {
                        case 1:
                            if (downOpen) {
                                this.enemySubState[slot] = 1;
                            }
                            break;
                        case 2:
                            if (upOpen) {
                                this.enemySubState[slot] = 2;
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                }
                this.cellValues[slot] = 1;
                return;
            default:
                break;
        }
        this.spriteFacing[slot] = this.playerX > this.spriteX2[slot] ? 0 : 1;
        if (this.playerLane < this.ys[slot] && upOpen) {
            this.cellValues[slot] = 3;
            return;
        }
        if (this.playerLane > this.ys[slot] && downOpen) {
            this.cellValues[slot] = 4;
            return;
        }
        switch (this.cellTypes[slot]) {
            case 5:
            case 6:
            case 31:
            case 32:
                // The same 55-pixel charge they enter with.
                if (this.playerLane == this.ys[slot] && gap > 60 && gap < 150 && randomRange(0, 4) == 0) {
                    this.cellValues[slot] = 11;
                    return;
                }
                break;
            default:
                break;
        }
        if (gap < 30 && randomRange(0, 3) >= aggressionLevel(slot)) {
            this.cellValues[slot] = 2;
            this.attackTicks[slot] = this.cellTypes[slot] == 33 ? 10 : randomRange(5, 15);
            return;
        }
        this.cellValues[slot] = 1;
        this.attackTicks[slot] = randomRange(10, 30);
    }

    /**
     * Hover and wing beat of the flying kinds (25 to 28, 30; 29 keeps only the height): steps
     * the slot's phase in objSpeed (0 to 7; spawnObject starts it at randomRange(0, 4), so flyers
     * do not beat together), sets cellCooldown to the hover height -8 to -12 along frameTable, the
     * band kind 30 flies in under code 1, and alternates baseX and baseX + 1 every two ticks.
     * cellCooldown is assigned, not added to, so kind 29's -15 after it stays a fixed offset.
     */
    void animateEnemy(int slot) {
        this.objSpeed[slot] = (this.objSpeed[slot] + 1) % 8;
        this.cellCooldown[slot] = -8 + this.frameTable[this.objSpeed[slot]];
        this.anchorX[slot] = this.baseX[slot] + this.objSpeed[slot] % 4 / 2;
    }

    /**
     * Aggression 0 to 2 of a unit, from getStat in the bands EntityUpdater uses for the stun
     * length: below 7 gives 0, 7 to 10 gives 1, 11 and above gives 2.
     */
    int aggressionLevel(int slot) {
        if (getStat(slot) < 7) {
            return 0;
        }
        if (getStat(slot) < 11) {
            return 1;
        }
        return 2;
    }

/*
 * Advances pooled game objects one step at a time. Each object lives in a slot shared across
 * parallel arrays: its kind, a step counter, a position, an image, a layer, a direction and a
 * signed per-slot value. updateObject picks the behaviour by kind and moves the step counter
 * through a fixed script. Along the way it checks collisions through tryHitBy, spawns follow-up
 * objects through spawnEffect, and changes shared player and score fields. A slot is freed by
 * writing -1 into its active entry. Every timing below is counted in calls to updateObject for
 * that slot, so scripts only play at the intended speed when it is called once per slot per frame.
 */

    /**
     * Coin value per collectible kind, indexed by kind minus 2: kind 2 gives 1, kind 3 gives 10
     * and kind 4 gives 100, so only kinds 2 to 4 may index it.
     */
    public final int[] scoreSteps = {1, 10, 100};
    /**
     * Shared scratch slots used by scripted kinds: entry 5 holds the slot index that kinds 78 to
     * 80 drive through renderer.updateAi, entries 0 and 1 hold a position set alongside it, and
     * entries 2 and 3 hold the landing point that kind 75 records on its first step.
     */
    public int[] iconIndices;
    /**
     * Raised by collecting kinds 45 to 47 and never left above maxHp by that code.
     */
    int health;
    /**
     * Counter owned by kind 39 rather than a per-slot step counter, so every kind 39 slot updated
     * in a frame advances the same value.
     */
    int difficulty3;
    /**
     * Per-slot kind; selects the branch in updateObject and, for kinds 2 to 4 and 45 to 50, also
     * feeds index arithmetic (kind minus 2, kind minus 45).
     */
    int[] enemyKinds;
    /**
     * Per-slot step counter. Most kinds pre-increment it and compare the new value, so the first
     * call sees 1 when it starts at 0; kind 66 counts down, and kinds 2 to 4 and 45 to 50 jump it
     * past 1000 to start a second phase.
     */
    int[] delays;
    /**
     * Per-slot parameter whose meaning depends on kind: the low byte and upper bits for kinds 2 to
     * 4, a slot or lane index for several attack kinds, a target y after the first step of kind 8,
     * and a target x for kind 73.
     */
    int[] enemyCells;
    /**
     * Per-slot signed value that each kind ramps or sets step by step; the collect phases bring it
     * back to 0 or down by a fixed total.
     */
    int[] colorBuffer;

    /**
     * Advances the object at the given slot by one tick according to its kind;
     * setting its active entry to -1 removes it.
     */
    void updateObject(int index) {
        // The label lets the kind 73 branch leave this whole switch from inside its nested switch
        // and skip the shared image update that follows it.
        l1: switch (this.enemyKinds[index]) {
            case 1:
                // Three-step script: the first image on step 1, the second image on layer 2 on
                // step 2, then removal on step 3.
                switch (++this.delays[index]) {
                    case 1:
                        this.imageIds[index] = this.spriteIds[0];
                        break;
                    case 2:
                        this.objectLayer[index] = 2;
                        this.imageIds[index] = this.spriteIds[1];
                        break;
                    case 3:
                        this.active[index] = -1;
                        break;
                    default:
                        break;
                }
                break;
            case 2:
            case 3:
            case 4:
                this.delays[index]++;
                // Picks one of three images per kind: base 5 plus 3 per kind above 2, plus a
                // four-step frame offset. For example, kind 3 on step 6 reads spriteIds[8 +
                // frameOffsets[2]].
                this.imageIds[index] = this.spriteIds[5 + 3 * (this.enemyKinds[index] - 2) + this.frameOffsets[this.delays[index] % 4]];
                this.cellDir[index] = this.frameFlips[this.delays[index] % 4];
                if (this.delays[index] >= 2 && this.delays[index] <= 6) {
                    // The low byte of enemyCells minus 7 is a signed horizontal speed applied on
                    // steps 2 to 6. A byte of 10 moves +3 per step, and a byte of 0 moves -7.
                    this.cellX[index] += (this.enemyCells[index] & 0xff) - 7;
                }
                if (this.delays[index] >= 7 && this.delays[index] <= 9) {
                    // On steps 7 to 9 the speed is halved by an arithmetic shift, which rounds
                    // toward negative infinity: a byte of 10 gives +1, and a byte of 0 gives -7 >>
                    // 1 = -4.
                    this.cellX[index] += (this.enemyCells[index] & 0xff) - 7 >> 1;
                }
                // Keeps the x position at least 8 from the left edge and, below, at most
                // screenWidth2 times flag minus 8, so the pickup cannot drift off the playfield.
                if (this.cellX[index] < 8) {
                    this.cellX[index] = 8;
                }
                if (this.cellX[index] > this.screenWidth2 * this.flag - 8) {
                    this.cellX[index] = this.screenWidth2 * this.flag - 8;
                }
                // Collection is skipped while state is 34, and it can only happen once, because
                // delays is moved to 1000. The next call sees 1001 and starts the fly-to-counter
                // phase. cameraY is added to x so that phase can work in the shifted coordinates.
                // The break leaves the outer switch, so nothing else runs on the collect step.
                if (this.state != 34 && this.delays[index] < 1000 && tryHitBy(index, 4, 4)) {
                    this.delays[index] = 1000;
                    this.cellX[index] += this.cameraY;
                    this.frames[index] = 5;
                    this.objectLayer[index] = 0;
                    break;
                }
                // The bits above the low byte pick one of three bounce profiles, applied on steps
                // 1 to 9. Each profile sums to +11 by step 9; for profile 0 the running total goes
                // -10, -14, -16, -6, +6, +11, +8, +8, +11. Each profile also removes the slot on
                // step 36 if it is never collected.
                switch (this.enemyCells[index] >> 8) {
                    case 0:
                        switch (this.delays[index]) {
                            case 1:
                                this.colorBuffer[index] -= 10;
                                break;
                            case 2:
                                this.colorBuffer[index] -= 4;
                                break;
                            case 3:
                                this.colorBuffer[index] -= 2;
                                break;
                            case 4:
                                this.colorBuffer[index] += 10;
                                break;
                            case 5:
                                this.colorBuffer[index] += 12;
                                break;
                            case 6:
                                this.colorBuffer[index] += 5;
                                break;
                            case 7:
                                this.colorBuffer[index] -= 3;
                                break;
                            case 9:
                                this.colorBuffer[index] += 3;
                                break;
                            case 36:
                                this.active[index] = -1;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 1:
                        switch (this.delays[index]) {
                            case 1:
                                this.colorBuffer[index] -= 12;
                                break;
                            case 2:
                                this.colorBuffer[index] -= 9;
                                break;
                            case 3:
                                this.colorBuffer[index] -= 5;
                                break;
                            case 4:
                                this.colorBuffer[index] += 11;
                                break;
                            case 5:
                                this.colorBuffer[index] += 16;
                                break;
                            case 6:
                                this.colorBuffer[index] += 10;
                                break;
                            case 7:
                                this.colorBuffer[index] -= 4;
                                break;
                            case 9:
                                this.colorBuffer[index] += 4;
                                break;
                            case 36:
                                this.active[index] = -1;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 2:
                        switch (this.delays[index]) {
                            case 1:
                                this.colorBuffer[index] -= 4;
                                break;
                            case 2:
                                this.colorBuffer[index] -= 2;
                                break;
                            case 3:
                                this.colorBuffer[index]--;
                                break;
                            case 4:
                                this.colorBuffer[index] += 6;
                                break;
                            case 5:
                                this.colorBuffer[index] += 9;
                                break;
                            case 6:
                                this.colorBuffer[index] += 3;
                                break;
                            case 7:
                                this.colorBuffer[index] -= 2;
                                break;
                            case 9:
                                this.colorBuffer[index] += 2;
                                break;
                            case 36:
                                this.active[index] = -1;
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                // On odd steps from 27 to 35 the layer is set to 3. Nothing in this branch sets it
                // back before removal on step 36, so it stays 3 from step 27 onward.
                if (this.delays[index] >= 26 && this.delays[index] <= 36 && this.delays[index] % 2 == 1) {
                    this.objectLayer[index] = 3;
                }
                // After collection, steps 1001 to 1006 ease the signed value back to 0 by 4 per
                // step from either side. They also move x toward 10 and y toward screenHeight2
                // minus 36 by dividing the remaining distance by 6, 5, 4, 3, 2 and then 1, so step
                // 1006 lands exactly on the target.
                if (this.delays[index] > 1000) {
                    switch (this.delays[index]) {
                        case 1001:
                        case 1002:
                        case 1003:
                        case 1004:
                        case 1005:
                        case 1006:
                            if (this.colorBuffer[index] > 0) {
                                this.colorBuffer[index] -= 4;
                                if (this.colorBuffer[index] < 0) {
                                    this.colorBuffer[index] = 0;
                                }
                            }
                            if (this.colorBuffer[index] < 0) {
                                this.colorBuffer[index] += 4;
                                if (this.colorBuffer[index] > 0) {
                                    this.colorBuffer[index] = 0;
                                }
                            }
                            // Worked example: x 70 moves 60/6 = 10 to 60 on step 1001, then 50/5 =
                            // 10 to 50, and so on until it reaches 10 on step 1006.
                            this.cellX[index] -= (this.cellX[index] - 10) / (1007 - this.delays[index]);
                            this.cellY[index] += (this.screenHeight2 - 36 - this.cellY[index]) / (1007 - this.delays[index]);
                            break;
                        // Steps 1007 to 1012 lift the object by 4, 3, 2, 1, 1 and 1 pixels (12 in
                        // total), and switch it to layer 2 and then layer 3.
                        case 1007:
                            this.colorBuffer[index] = 0;
                            this.cellY[index] -= 4;
                            break;
                        case 1008:
                            this.cellY[index] -= 3;
                            break;
                        case 1009:
                            this.cellY[index] -= 2;
                            break;
                        case 1010:
                            this.cellY[index]--;
                            this.objectLayer[index] = 2;
                            break;
                        case 1011:
                            this.cellY[index]--;
                            this.objectLayer[index] = 3;
                            break;
                        case 1012:
                            this.cellY[index]--;
                            this.objectLayer[index] = 3;
                            break;
                        // Reached on step 1013, which credits the coins and frees the slot, so it
                        // runs once.
                        default:
                            // Spawns a kind 72 effect when this award carries the coin count into
                            // a new hundred and the total stays within the cap. For example, 195
                            // coins plus 10 gives 95 + 10 = 105, which is at least 100, so the
                            // effect appears; 150 plus 10 does not.
                            if (this.coins % 100 + this.scoreSteps[this.enemyKinds[index] - 2] >= 100 && this.coins + this.scoreSteps[this.enemyKinds[index] - 2] <= 99999) {
                                spawnEffect(72, this.screenWidth2 - 13, this.screenHeight2 - 30 + 10, 0, 0);
                            }
                            // The per-kind tallies are raised even when the coin total is already
                            // at its cap, because the clamp below only limits coins.
                            this.coins += this.scoreSteps[this.enemyKinds[index] - 2];
                            if (this.enemyKinds[index] == 2) {
                                this.crateCount++;
                            } else if (this.enemyKinds[index] == 3) {
                                this.gemCount++;
                            } else {
                                this.boxCount++;
                            }
                            if (this.coins > 99999) {
                                this.coins = 99999;
                            }
                            this.active[index] = -1;
                            break;
                    }
                }
                break;
            // Kinds 5 and 6 are three-step flashes that differ only in their two images. Each sets
            // the signed value to -5 and reverses its facing on step 1, then frees the slot on
            // step 3.
            case 5:
                switch (++this.delays[index]) {
                    case 1:
                        this.colorBuffer[index] = -5;
                        this.imageIds[index] = this.spriteIds[2];
                        this.cellDir[index] ^= 1;
                        break;
                    case 2:
                        this.imageIds[index] = this.spriteIds[3];
                        break;
                    case 3:
                        this.active[index] = -1;
                        break;
                    default:
                        break;
                }
                break;
            case 6:
                switch (++this.delays[index]) {
                    case 1:
                        this.colorBuffer[index] = -5;
                        this.imageIds[index] = this.spriteIds[14];
                        this.cellDir[index] ^= 1;
                        break;
                    case 2:
                        this.imageIds[index] = this.spriteIds[15];
                        break;
                    case 3:
                        this.active[index] = -1;
                        break;
                    default:
                        break;
                }
                break;
            // Travelling object: the facing flips once on step 1, then every call moves it 10 plus
            // half of getStat(enemyCells), to the right when cellDir is 1 and to the left
            // otherwise. If getStat gives 8, it moves 14 pixels per call.
            case 7:
                if (++this.delays[index] == 1) {
                    this.imageIds[index] = this.spriteIds[16];
                    this.cellDir[index] ^= 1;
                }
                this.cellX[index] += (this.cellDir[index] == 1) ? (10 + (getStat(this.enemyCells[index]) >> 1)) : (-10 - (getStat(this.enemyCells[index]) >> 1));
                // It lives for 46 steps. A hit jumps the counter to 46 and puts the object on
                // layer 2, so the next call frees it. An abortCode of 50 frees it at once.
                if (this.delays[index] <= 46) {
                    if (tryHitBy(index, 10, 0)) {
                        this.delays[index] = 46;
                        this.objectLayer[index] = 2;
                    }
                } else {
                    this.active[index] = -1;
                }
                if (this.abortCode == 50) {
                    this.active[index] = -1;
                    break;
                }
                break;
            // Lane-jumping attack: on step 1, enemyCells is read as an index into ys and then
            // overwritten with the target lane's y. Steps 1 to 8 move it 7 pixels forward and
            // trace a fixed signed arc from -31 down to -42 and back to -4; step 9 snaps y onto
            // the target lane and zeroes the value.
            case 8:
                switch (++this.delays[index]) {
                    case 1:
                        // If the source lane is the top lane and the player is lower, or the
                        // source is the bottom lane and the player is higher, the target is the
                        // middle lane, one lane away. Otherwise the target is the player's nearest
                        // lane, using 18-pixel bands: with lanes 40, 80 and 120 and the player at
                        // 95, 95 < 58 fails and 95 < 98 holds, so the middle lane is chosen.
                        if ((this.ys[this.enemyCells[index]] == this.laneTop && this.playerLane > this.laneTop) || (this.ys[this.enemyCells[index]] == this.laneBottom && this.playerLane < this.laneBottom)) {
                            this.enemyCells[index] = this.laneMid;
                        } else {
                            this.enemyCells[index] = ((this.playerLane < this.laneTop + 18) ? this.laneTop : ((this.playerLane < this.laneMid + 18) ? this.laneMid : this.laneBottom));
                        }
                        this.imageIds[index] = this.spriteIds[42];
                        this.cellX[index] += (this.cellDir[index] == 0) ? 7 : -7;
                        this.colorBuffer[index] = -31;
                        break;
                    case 2:
                        this.cellX[index] += (this.cellDir[index] == 0) ? 7 : -7;
                        this.colorBuffer[index] = -38;
                        break;
                    case 3:
                        this.cellX[index] += (this.cellDir[index] == 0) ? 7 : -7;
                        this.colorBuffer[index] = -42;
                        break;
                    case 4:
                        this.cellX[index] += (this.cellDir[index] == 0) ? 7 : -7;
                        this.colorBuffer[index] = -40;
                        break;
                    case 5:
                        this.cellX[index] += (this.cellDir[index] == 0) ? 7 : -7;
                        this.colorBuffer[index] = -35;
                        break;
                    case 6:
                        this.cellX[index] += (this.cellDir[index] == 0) ? 7 : -7;
                        this.colorBuffer[index] = -28;
                        break;
                    case 7:
                        this.cellX[index] += (this.cellDir[index] == 0) ? 7 : -7;
                        this.colorBuffer[index] = -18;
                        break;
                    case 8:
                        this.cellX[index] += (this.cellDir[index] == 0) ? 7 : -7;
                        this.colorBuffer[index] = -4;
                        break;
                    case 9:
                        this.cellX[index] += (this.cellDir[index] == 0) ? 7 : -7;
                        this.cellY[index] = this.enemyCells[index];
                        this.colorBuffer[index] = 0;
                        break;
                    case 10:
                        this.imageIds[index] = this.spriteIds[46];
                        break;
                    case 11:
                        this.imageIds[index] = this.spriteIds[47];
                        break;
                    case 12:
                        this.imageIds[index] = this.spriteIds[48];
                        break;
                    case 13:
                        this.imageIds[index] = this.spriteIds[49];
                        break;
                    case 14:
                        this.active[index] = -1;
                        break;
                    default:
                        break;
                }
                // While travelling, y steps 4 pixels toward the target lane and stops when equal.
                // Step 9 still snaps it in case the distance was not a multiple of 4.
                if (this.delays[index] >= 1 && this.delays[index] <= 8) {
                    this.cellY[index] += (this.enemyCells[index] > this.cellY[index]) ? 4 : ((this.enemyCells[index] < this.cellY[index]) ? -4 : 0);
                }
                // The wide 14-pixel check runs only when step 10 is reached normally. An early
                // 6-pixel hit below sets the counter to 10 after this check, so the next call sees
                // 11 and the wide check is skipped.
                if (this.delays[index] == 10) {
                    tryHitBy(index, 14, 14);
                }
                if (this.delays[index] < 10 && tryHitBy(index, 6, 6)) {
                    this.delays[index] = 10;
                    this.imageIds[index] = this.spriteIds[46];
                }
                if (this.abortCode == 50) {
                    this.active[index] = -1;
                    break;
                }
                break;
            // Charging attack: steps 1 and 2 use table images 176 and 175 and move 5 pixels; steps
            // 3 to 6 use spriteIds 46 to 49 and move 9 pixels with the signed value held at -22.
            // The slot is freed on step 7.
            case 9:
                switch (++this.delays[index]) {
                    case 1:
                    case 2:
                        this.imageIds[index] = ImageTable.imageIds[177 - this.delays[index]];
                        this.cellX[index] += (this.cellDir[index] == 0) ? 5 : -5;
                        this.colorBuffer[index] = -16;
                        break;
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        this.imageIds[index] = this.spriteIds[43 + this.delays[index]];
                        this.cellX[index] += (this.cellDir[index] == 0) ? 9 : -9;
                        this.colorBuffer[index] = -22;
                        // While the lane in blockedLanes is marked 1, step 4 is rewound to 3, so
                        // the charge repeats its first frame and moves an extra half of getStat
                        // each call. It is released once it passes bannerHeight minus 30 going
                        // left (cellDir 1) or bannerOffset plus screenWidth2 plus 30 going right.
                        if (this.delays[index] == 4 && this.blockedLanes[this.enemyCells[index]] == 1) {
                            this.delays[index] = 3;
                            this.cellX[index] += (this.cellDir[index] == 0) ? (getStat(this.enemyCells[index]) >> 1) : (-(getStat(this.enemyCells[index]) >> 1));
                            if ((this.cellDir[index] == 1 && this.cellX[index] < this.bannerHeight - 30) || (this.cellDir[index] == 0 && this.cellX[index] > this.bannerOffset + this.screenWidth2 + 30)) {
                                this.delays[index] = 4;
                                break;
                            }
                        }
                        break;
                    case 7:
                        this.active[index] = -1;
                        break;
                    default:
                        break;
                }
                // tryHitBy runs on every step from 3 to 6, because it is evaluated before the lane
                // test. A hit while the lane is blocked and the counter is still 3 moves the
                // counter to 4, so the next call continues to step 5 instead of being held.
                if (this.delays[index] >= 3 && this.delays[index] <= 6 && tryHitBy(index, 11, 11) && this.blockedLanes[this.enemyCells[index]] == 1 && this.delays[index] == 3) {
                    this.delays[index] = 4;
                }
                if (this.abortCode == 50) {
                    this.active[index] = -1;
                    break;
                }
                break;
            // Two-step flash: layer 0 with its image on step 1, layer 3 on step 2, then freed on
            // step 3.
            case 10:
                switch (++this.delays[index]) {
                    case 1:
                        this.objectLayer[index] = 0;
                        this.imageIds[index] = this.spriteIds[20];
                        break;
                    case 2:
                        this.objectLayer[index] = 3;
                        break;
                    case 3:
                        this.active[index] = -1;
                        break;
                    default:
                        break;
                }
                break;
            // Kinds 11, 12 and 14 strike once with a 17-pixel box and are freed four steps later:
            // on steps 1 and 4, 15 and 19, and 20 and 24 respectively, so the strike is delayed by
            // different amounts.
            case 11:
                if (++this.delays[index] == 1) {
                    tryHitBy(index, 17, 17);
                }
                if (this.delays[index] == 4) {
                    this.active[index] = -1;
                    break;
                }
                break;
            case 12:
                if (++this.delays[index] == 15) {
                    tryHitBy(index, 17, 17);
                }
                if (this.delays[index] == 19) {
                    this.active[index] = -1;
                    break;
                }
                break;
            // Slides left an eighth of the screen width on each of steps 1 to 7, about
            // seven-eighths of the width in total, and is freed on step 8.
            case 13:
                switch (++this.delays[index]) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        this.cellX[index] -= this.screenWidth2 / 8;
                        break;
                    case 8:
                        this.active[index] = -1;
                        break;
                    default:
                        break;
                }
                break;
            case 14:
                if (++this.delays[index] == 20) {
                    tryHitBy(index, 17, 17);
                }
                if (this.delays[index] == 24) {
                    this.active[index] = -1;
                    break;
                }
                break;
            // Within this method the counter stops at 25 and the object stays. Removal only
            // happens once the counter is 100 or more: it then counts five more calls and is freed
            // at 105.
            case 15:
                if (this.delays[index] < 25) {
                    this.delays[index]++;
                }
                if (this.delays[index] >= 100) {
                    this.delays[index]++;
                    if (this.delays[index] >= 105) {
                        this.active[index] = -1;
                        break;
                    }
                    break;
                }
                break;
            // Sweeping strike: a 53-pixel-wide, zero-height check on step 2, then 30 pixels of
            // movement plus a check on each of steps 3 to 5, covering 90 pixels; freed on step 7.
            case 16:
                switch (++this.delays[index]) {
                    case 2:
                        tryHitBy(index, 53, 0);
                        break;
                    case 3:
                    case 4:
                    case 5:
                        this.cellX[index] += (this.cellDir[index] == 0) ? 30 : -30;
                        tryHitBy(index, 53, 0);
                        break;
                    case 7:
                        this.active[index] = -1;
                        break;
                    default:
                        break;
                }
                break;
            case 17:
                if (++this.delays[index] == 28) {
                    this.active[index] = -1;
                    break;
                }
                break;
            // Jumps 38 pixels forward on step 1 and takes its signed value from cellCooldown of
            // the slot in enemyCells, minus 25; freed on step 7.
            case 18:
                switch (++this.delays[index]) {
                    case 1:
                        this.cellX[index] += (this.cellDir[index] == 0) ? 38 : -38;
                        this.colorBuffer[index] = -25 + this.cellCooldown[this.enemyCells[index]];
                        break;
                    case 7:
                        this.active[index] = -1;
                        break;
                    default:
                        break;
                }
                break;
            case 19:
                if (++this.delays[index] == 4) {
                    this.active[index] = -1;
                    break;
                }
                break;
            // On step 1 it copies cellCooldown of the linked slot. With cellDir 1 it skips
            // straight to step 12 with 6 added, so the 11-pixel strike below fires on the same
            // call; otherwise the strike waits until step 12. Either way it is freed on step 16.
            case 20:
                if (++this.delays[index] == 1) {
                    this.colorBuffer[index] = this.cellCooldown[this.enemyCells[index]];
                    if (this.cellDir[index] == 1) {
                        this.delays[index] = 12;
                        this.colorBuffer[index] += 6;
                    }
                }
                if (this.delays[index] == 12) {
                    tryHitBy(index, 11, 11);
                }
                if (this.delays[index] == 16) {
                    this.active[index] = -1;
                    break;
                }
                break;
            case 21:
                switch (++this.delays[index]) {
                    case 1:
                        this.imageIds[index] = this.spriteIds[19];
                        break;
                    case 3:
                        this.objectLayer[index] = 2;
                        this.imageIds[index] = this.spriteIds[18];
                        break;
                    case 4:
                        this.active[index] = -1;
                        break;
                    default:
                        break;
                }
                break;
            // The image comes from baseX of the linked slot plus 4 or 5, alternating across steps
            // 1 to 3 while the layer rises from 1 to 3; freed on step 4.
            case 22:
                switch (++this.delays[index]) {
                    case 1:
                        this.objectLayer[index] = 1;
                        this.colorBuffer[index] = this.cellCooldown[this.enemyCells[index]];
                        this.imageIds[index] = this.baseX[this.enemyCells[index]] + 4;
                        break;
                    case 2:
                        this.objectLayer[index] = 2;
                        this.imageIds[index] = this.baseX[this.enemyCells[index]] + 5;
                        break;
                    case 3:
                        this.objectLayer[index] = 3;
                        this.imageIds[index] = this.baseX[this.enemyCells[index]] + 4;
                        break;
                    case 4:
                        this.active[index] = -1;
                        break;
                    default:
                        break;
                }
                break;
            case 23:
                if (++this.delays[index] == 4) {
                    this.active[index] = -1;
                }
                if (this.delays[index] == 1) {
                    break;
                }
            case 24:
            case 25:
                if (++this.delays[index] == 5) {
                    this.active[index] = -1;
                }
                if (this.delays[index] == 1) {
                    break;
                }
            case 26:
                if (++this.delays[index] == 16) {
                    this.active[index] = -1;
                }
                if (this.delays[index] == 1) {
                    break;
                }
            // Kinds 27, 28, 29, 53 to 58, 63 to 65, 67, 82, 83 and others below are plain timers
            // that only count calls and free the slot on a fixed step.
            case 27:
                if (++this.delays[index] == 5) {
                    this.active[index] = -1;
                    break;
                }
                break;
            case 28:
                if (++this.delays[index] == 3) {
                    this.active[index] = -1;
                    break;
                }
                break;
            case 29:
                if (++this.delays[index] == 2) {
                    this.active[index] = -1;
                    break;
                }
                break;
            // On steps 1, 3 and 5 it sets the shared activeCount to 2, then frees the slot on step
            // 7.
            case 30:
                switch (++this.delays[index]) {
                    case 1:
                    case 3:
                    case 5:
                        this.activeCount = 2;
                        break;
                    case 7:
                        this.active[index] = -1;
                        break;
                    default:
                        break;
                }
                break;
            case 31:
                if (++this.delays[index] == 18) {
                    this.active[index] = -1;
                    break;
                }
                break;
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
                if (++this.delays[index] == 4) {
                    this.active[index] = -1;
                    break;
                }
                break;
            case 38:
                if (++this.delays[index] == 7) {
                    this.active[index] = -1;
                }
                break;
            // Counts the shared difficulty3 up to 30, then jumps it to 100. The odd values 101,
            // 103 and 105 step to the next even value, 107 jumps to 990, and from 990 it counts up
            // and frees the slot at 999. Within this method, 100 and the even values 102, 104 and
            // 106 do not advance. The slot is also freed whenever state is not 30.
            case 39:
                if (this.difficulty3 < 30) {
                    this.difficulty3++;
                    if (this.difficulty3 >= 30) {
                        this.difficulty3 = 100;
                    }
                }
                switch (this.difficulty3) {
                    case 101:
                    case 103:
                    case 105:
                        this.difficulty3++;
                        break;
                    case 107:
                        this.difficulty3 = 990;
                        break;
                    default:
                        break;
                }
                if (this.difficulty3 >= 990 && ++this.difficulty3 == 999) {
                    this.active[index] = -1;
                }
                if (this.state != 30) {
                    this.active[index] = -1;
                    break;
                }
                break;
            // Decelerating drift of the signed value: -4 on each of steps 1 to 4, -2 on each of
            // steps 5 to 7 and -1 on each of steps 8 to 10, -25 in total; freed on step 15.
            case 40:
            case 41:
                switch (++this.delays[index]) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        this.colorBuffer[index] -= 4;
                        break;
                    case 5:
                    case 6:
                    case 7:
                        this.colorBuffer[index] -= 2;
                        break;
                    case 8:
                    case 9:
                    case 10:
                        this.colorBuffer[index]--;
                        break;
                    case 15:
                        this.active[index] = -1;
                        break;
                    default:
                        break;
                }
                break;
            // Eases x toward 20 minus cameraY and y toward screenHeight2 minus 5, dividing the
            // remaining distance by 6 down to 1 over steps 1 to 6 so it lands exactly on step 6;
            // freed on step 12.
            case 42:
                switch (++this.delays[index]) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        this.cellX[index] -= (this.cameraY + this.cellX[index] - 20) / (7 - this.delays[index]);
                        this.cellY[index] += (this.screenHeight2 - 5 - this.cellY[index]) / (7 - this.delays[index]);
                        break;
                    case 12:
                        this.active[index] = -1;
                        break;
                    default:
                        break;
                }
                break;
            // Pickups: on step 1 the image is chosen by kind minus 45 from iconIds2, starting at
            // entry 3. The offset fields are derived from getImageDimension fields 1 to 4 of that
            // image.
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
                if (++this.delays[index] == 1) {
                    this.imageIds[index] = this.iconIds2[3 + this.enemyKinds[index] - 45];
                    this.blinkIds[index] = getImageDimension(this.imageIds[index], 3) - (getImageDimension(this.imageIds[index], 1) >> 1);
                    this.colorBuffer[index] = getImageDimension(this.imageIds[index], 4) - getImageDimension(this.imageIds[index], 2);
                }
                // A hit moves the counter to 1001, and the else branch below still runs on the
                // same call, so the first fade step happens at once. Kinds 45 to 47 heal 15%, 30%
                // and 50% of maxHp: with maxHp 100 that is 15, 30 and 50. Multiplying before
                // dividing keeps small values, since maxHp 30 gives 90/20 = 4. Kind 48 adds a
                // quarter of armorLevel to boostBar. Kinds 49 and 50 change no stat.
                if (this.delays[index] < 1000 && tryHitBy(index, 4, 4)) {
                    this.delays[index] = 1001;
                    this.frames[index] = 5;
                    this.objectLayer[index] = 0;
                    switch (this.enemyKinds[index] - 45) {
                        case 0:
                            this.health += 3 * this.maxHp / 20;
                            if (this.health > this.maxHp) {
                                this.health = this.maxHp;
                            }
                            break;
                        case 1:
                            this.health += 3 * this.maxHp / 10;
                            if (this.health > this.maxHp) {
                                this.health = this.maxHp;
                            }
                            break;
                        case 2:
                            this.health += this.maxHp / 2;
                            if (this.health > this.maxHp) {
                                this.health = this.maxHp;
                            }
                            break;
                        case 3:
                            this.boostBar += this.armorLevel / 4;
                            if (this.boostBar > this.armorLevel) {
                                this.boostBar = this.armorLevel;
                                break;
                            }
                            break;
                        default:
                            break;
                    }
                }
                // Before collection the layer alternates between 0 on odd steps and 1 on even
                // steps. After collection the signed value falls by 4, 4, 4, 4, 2, 2, 2, 1, 1, 1
                // (-25 in total), and the slot is freed on step 1013.
                if (this.delays[index] < 1000) {
                    this.objectLayer[index] = 0;
                    if (this.delays[index] % 2 == 0) {
                        this.objectLayer[index] = 1;
                        break;
                    }
                    break;
                }
                else {
                    switch (this.delays[index]) {
                        case 1001:
                        case 1002:
                        case 1003:
                        case 1004:
                            this.colorBuffer[index] -= 4;
                            break;
                        case 1005:
                        case 1006:
                        case 1007:
                            this.colorBuffer[index] -= 2;
                            break;
                        case 1008:
                        case 1009:
                        case 1010:
                            this.colorBuffer[index]--;
                            break;
                        case 1013:
                            this.active[index] = -1;
                            break;
                        default:
                            break;
                    }
                    break;
                }
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
            case 58:
                if (++this.delays[index] == 2) {
                    this.active[index] = -1;
                    break;
                }
                break;
            case 60:
            case 62:
                if (++this.delays[index] == 150) {
                    this.active[index] = -1;
                    break;
                }
                break;
            case 63:
            case 64:
            case 65:
                if (++this.delays[index] == 5) {
                    this.active[index] = -1;
                    break;
                }
                break;
            // Counts down instead of up and alternates blinkIds between -1 on odd values and 1 on
            // even values from 6 down to 1. It is freed once the counter reaches 0 or below, so a
            // slot that starts at 0 is freed on its first call.
            case 66:
                switch (--this.delays[index]) {
                    case 1:
                    case 3:
                    case 5:
                        this.blinkIds[index] = -1;
                        break;
                    case 2:
                    case 4:
                    case 6:
                        this.blinkIds[index] = 1;
                        break;
                    default:
                        break;
                }
                if (this.delays[index] <= 0) {
                    this.active[index] = -1;
                    break;
                }
                break;
            case 67:
                if (++this.delays[index] == 11) {
                    this.active[index] = -1;
                    break;
                }
                break;
            // Lives only while the linked slot's attackTicks is below 20, with no step counter of
            // its own.
            case 68:
                if (this.attackTicks[this.enemyCells[index]] >= 20) {
                    this.active[index] = -1;
                    break;
                }
                break;
            // Kinds 70, 71 and 77 only count calls; this method never frees them.
            case 70:
            case 71:
            case 77:
                this.delays[index]++;
                break;
            // Hop spawned by the coin-award code: it rises 10, 10, 10, 5, 5, 1, 1 pixels and falls
            // 1, 1, 5, 5, 10, 10, 10, so it is back at its start y after step 14. It then waits
            // and is freed on step 31.
            case 72:
                if (++this.delays[index] == 31) {
                    this.active[index] = -1;
                }
                if (this.delays[index] <= 3) {
                    this.cellY[index] -= 10;
                    break;
                }
                if (this.delays[index] <= 5) {
                    this.cellY[index] -= 5;
                    break;
                }
                if (this.delays[index] <= 7) {
                    this.cellY[index]--;
                    break;
                }
                if (this.delays[index] <= 9) {
                    this.cellY[index]++;
                    break;
                }
                if (this.delays[index] <= 11) {
                    this.cellY[index] += 5;
                    break;
                }
                if (this.delays[index] <= 14) {
                    this.cellY[index] += 10;
                    break;
                }
                break;
            // Approach phase while the counter is 0: it moves left 10 pixels per call until it is
            // within 30 of the target x in enemyCells, or until it passes 30 pixels beyond the
            // player's x plus cameraY. Either condition starts the strike on the next call.
            case 73:
                if (this.delays[index] == 0) {
                    if (this.cellX[index] - 30 > this.enemyCells[index]) {
                        this.cellX[index] -= 10;
                    }
                    else {
                        this.delays[index] = 1;
                    }
                    if (this.cellX[index] - 30 < this.playerX + this.cameraY) {
                        this.delays[index] = 1;
                    }
                }
                // Strike phase: steps 2 to 4 move 6 pixels and steps 5 to 7 move 3, leaving
                // through the label so the image is untouched. Step 8 checks a 14-pixel box. Steps
                // 8 to 11 leave only the inner switch, so they fall to the shared update that sets
                // the value to -30 and the image to spriteIds 46 to 49. The slot is freed on step
                // 12.
                if (this.delays[index] >= 1) {
                    switch (++this.delays[index]) {
                        case 2:
                        case 3:
                        case 4: {
                            this.cellX[index] -= 6;
                            break l1;
                        }
                        case 5:
                        case 6:
                        case 7: {
                            this.cellX[index] -= 3;
                            break l1;
                        }
                        case 8: {
                            tryHitBy(index, 14, 14);
                            break;
                        }
                        case 9:
                        case 10:
                        case 11:
                            break;
                        case 12: {
                            this.active[index] = -1;
                            break l1;
                        }
                        default:
                            break l1;
                    }
                    this.colorBuffer[index] = -30;
                    this.imageIds[index] = this.spriteIds[38 + this.delays[index]];
                    break;
                }
                break;
            // Moves left 40 pixels per call and checks a tall 14 by 120 box each time; freed once
            // x is below -135.
            case 74:
                this.cellX[index] -= 40;
                tryHitBy(index, 14, 120);
                if (this.cellX[index] < -135) {
                    this.active[index] = -1;
                    break;
                }
                break;
            // Step 1 records the landing point (player x plus 12, and the player's nearest lane by
            // the same 18-pixel bands), so later player movement does not change it. It then falls
            // into the fade: -15 per step over steps 1 to 8, -120 in total. Step 11 moves to the
            // recorded point, and the fall-through into steps 11 to 18 adds the 120 back.
            case 75:
                switch (++this.delays[index]) {
                    case 1:
                        this.iconIndices[2] = this.playerX + 12;
                        this.iconIndices[3] = ((this.playerLane < this.laneTop + 18) ? this.laneTop : ((this.playerLane < this.laneMid + 18) ? this.laneMid : this.laneBottom));
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        this.colorBuffer[index] -= 15;
                        break;
                    case 11:
                        this.cellX[index] = this.iconIndices[2];
                        this.cellY[index] = this.iconIndices[3];
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                        this.colorBuffer[index] += 15;
                        break;
                    // Steps 19 to 22 widen the strike: 17 pixels, then 34, then 51 pixels plus two
                    // 17-pixel checks 35 pixels above and below. The y position is put back after
                    // each pair, so it ends where it started.
                    case 19:
                        tryHitBy(index, 17, 17);
                        break;
                    case 20:
                        tryHitBy(index, 34, 34);
                        break;
                    case 21:
                    case 22:
                        tryHitBy(index, 51, 51);
                        this.cellY[index] -= 35;
                        tryHitBy(index, 17, 17);
                        this.cellY[index] += 70;
                        tryHitBy(index, 17, 17);
                        this.cellY[index] -= 35;
                        break;
                    default:
                        break;
                }
                // The image cycles through spriteIds 84 to 87 with the counter modulo 4 on every
                // call, including the step that frees the slot on 23.
                this.imageIds[index] = this.spriteIds[84 + this.delays[index] % 4];
                if (this.delays[index] == 23) {
                    this.active[index] = -1;
                    break;
                }
                break;
            // Scripted input: applyKeyAction receives -4 on steps 1 and 2, 57 on steps 6 to 13 and
            // -3 on step 16. From then on, each call raises the counter to 17 and puts it back to
            // 16, so the script holds there, no key is sent again, and this method never frees the
            // slot.
            case 76:
                switch (++this.delays[index]) {
                    case 1:
                    case 2:
                        this.keyCode = -4;
                        applyKeyAction(this.keyCode);
                        break;
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                        this.keyCode = 57;
                        applyKeyAction(this.keyCode);
                        break;
                    case 16:
                        this.keyCode = -3;
                        applyKeyAction(this.keyCode);
                        break;
                    case 17:
                        this.delays[index]--;
                        break;
                    default:
                        break;
                }

                break;
            // From step 2 it primes the slot held in iconIndices entry 5 (cellValues 6,
            // attackTicks 2) with a start point ahead of the player. It then drives that slot
            // through renderer.updateAi on steps 2 to 20; this method never frees it.
            case 78:
                if (++this.delays[index] == 2) {
                    this.cellValues[this.iconIndices[5]] = 6;
                    this.attackTicks[this.iconIndices[5]] = 2;
                    this.iconIndices[0] = this.playerX + 50;
                    this.iconIndices[1] = this.playerLane - 10;
                }
                if (this.delays[index] >= 2 && this.delays[index] <= 20) {
                    this.renderer.updateAi(this.iconIndices[5]);
                    break;
                }
                break;
            // Steps 9 to 13 move the player 4 right and 2 up per step while bobOffset deepens to
            // -45. Step 14 lifts the player 35 more and clears the bob, for a net move of 20 right
            // and 45 up. Step 18 primes the linked slot at x -60, on its own ys lane, and steps 18
            // to 35 drive it through updateAi.
            case 79:
                switch (++this.delays[index]) {
                    case 9:
                        this.animId = this.frameIds[(this.themeId == 8357571) ? 27 : 3];
                        this.playerX += 4;
                        this.playerLane -= 2;
                        this.bobOffset = -10;
                        break;
                    case 10:
                        this.playerX += 4;
                        this.playerLane -= 2;
                        this.bobOffset = -20;
                        break;
                    case 11:
                        this.playerX += 4;
                        this.playerLane -= 2;
                        this.bobOffset = -30;
                        break;
                    case 12:
                        this.playerX += 4;
                        this.playerLane -= 2;
                        this.bobOffset = -40;
                        break;
                    case 13:
                        this.playerX += 4;
                        this.playerLane -= 2;
                        this.bobOffset = -45;
                        break;
                    case 14:
                        this.playerLane -= 35;
                        this.bobOffset = 0;
                        break;
                    case 18:
                        this.cellValues[this.iconIndices[5]] = 6;
                        this.attackTicks[this.iconIndices[5]] = 2;
                        this.iconIndices[0] = -60;
                        this.iconIndices[1] = this.ys[this.iconIndices[5]];
                        break;
                    default:
                        break;
                }
                if (this.delays[index] >= 18 && this.delays[index] <= 35) {
                    this.renderer.updateAi(this.iconIndices[5]);
                    break;
                }
                break;
            // Step 1 places the linked slot at x -60 on the middle lane and drives it through
            // updateAi on steps 1 to 17. The player reappears at x 45, 8 above the middle lane, on
            // step 15, then moves 4 left and 2 down per step on steps 16 to 19. It ends at x 29 on
            // the middle lane with the bob cleared.
            case 80:
                switch (++this.delays[index]) {
                    case 1:
                        this.cellValues[this.iconIndices[5]] = 6;
                        this.attackTicks[this.iconIndices[5]] = 2;
                        this.spriteX2[this.iconIndices[5]] = -60;
                        this.ys[this.iconIndices[5]] = this.laneMid;
                        this.iconIndices[0] = 65;
                        this.iconIndices[1] = this.laneMid - 10;
                        break;
                    case 15:
                        this.animId = this.frameIds[(this.themeId == 8357571) ? 27 : 3];
                        this.playerX = 45;
                        this.playerLane = this.laneMid - 8;
                        this.bobOffset = -40;
                        break;
                    case 16:
                        this.playerX -= 4;
                        this.playerLane += 2;
                        this.bobOffset = -30;
                        break;
                    case 17:
                        this.playerX -= 4;
                        this.playerLane += 2;
                        this.bobOffset = -20;
                        break;
                    case 18:
                        this.playerX -= 4;
                        this.playerLane += 2;
                        this.bobOffset = -10;
                        break;
                    case 19:
                        this.animId = this.frameIds[(this.themeId == 8357571) ? 24 : 0];
                        this.playerX -= 4;
                        this.playerLane += 2;
                        this.bobOffset = 0;
                        break;
                    default:
                        break;
                }
                if (this.delays[index] >= 1 && this.delays[index] <= 17) {
                    this.renderer.updateAi(this.iconIndices[5]);
                    break;
                }
                break;
            case 82:
            case 83:
                if (++this.delays[index] == 25) {
                    this.active[index] = -1;
                    break;
                }
                break;
            // Fades in from -100 to 0 in steps of 20 over steps 1 to 6. Step 6 also swaps the
            // image and spawns a kind 27 effect at x 0 on the player's lane; step 8 swaps the
            // image again and step 12 frees the slot. Each image choice depends on whether themeId
            // equals the one value tested.
            case 84:
                switch (++this.delays[index]) {
                    case 1:
                        this.imageIds[index] = this.frameIds[(this.themeId == 8357571) ? 3 : 27];
                        this.colorBuffer[index] = -100;
                        break;
                    case 2:
                        this.colorBuffer[index] = -80;
                        break;
                    case 3:
                        this.colorBuffer[index] = -60;
                        break;
                    case 4:
                        this.colorBuffer[index] = -40;
                        break;
                    case 5:
                        this.colorBuffer[index] = -20;
                        break;
                    case 6:
                        this.colorBuffer[index] = 0;
                        this.imageIds[index] = this.frameIds[(this.themeId == 8357571) ? 20 : 32];
                        spawnEffect(27, 0, this.playerLane, 0, 0);
                        break;
                    case 8:
                        this.imageIds[index] = this.frameIds[(this.themeId == 8357571) ? 0 : 24];
                        break;
                    case 12:
                        this.active[index] = -1;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

/*
 * Runs the game's scripted sequences and map progress. update2 advances a frame counter,
 * actionCounter, through a script chosen by stageCode; the script fires effects, moves the player,
 * scrolls the camera and finally sets nextState and battleMode to hand control on. While
 * actionCounter is negative no script runs: the countdown in counter ticks and parked sprite slots
 * are brought back into play. Scripts call beginStep when a cell is finished; it scores the run
 * into rankIndex and experience, marks the cell and its neighbours in cellFlags through
 * markNeighbors, and saves. checkHit and checkHitAt test a one-dimensional attack span against a
 * sprite slot on the same lane. All methods share state through instance fields, so the order in
 * which a script sets them matters.
 */


	
	/**
	 * Bit 0x01 opens the cell to the left in the 11-wide grid, 0x02 the row above, 0x04 the cell
	 * to the right and 0x08 the row below. The array is indexed by cell code, so cell codes used
	 * with it must stay below 47.
	 */
	public int moveMasks[] = new int[47]; // neighbour bits per cell

	
	
	
	
	
	/**
	 * rangeMin and rangeMax hold the target box from the last checkHit or checkHitAt call whose
	 * lanes matched; a call with different lanes leaves them unchanged.
	 */
	int rangeMin;
	int rangeMax;
	
	/**
	 * Set together with nextState at each script ending: 1 alongside nextState 2, and 6 alongside
	 * nextState 1.
	 */
	int battleMode;
	
	/**
	 * missCount and reviveLimit both cap the revive loop, compared against the running total in
	 * countB. When killCount equals missCount, every revived slot enters from the right.
	 */
	int missCount;
	int reviveLimit;
	
	/**
	 * The 10000 and 15000 endings set this to 1, but only for cell 0 when abortCode is not 50.
	 */
	int autoEquipFlag;
	/**
	 * The revive loop never resets countB, so it keeps the running total of revived slots across
	 * calls; countA only counts rounds within one call.
	 */
	int countB;        //the second counter
	
	
	
	int stepMarker;
	/**
	 * Only changes in beginStep, where it grows by the sum of four rankValues entries.
	 */
	int experience;
	int jumpIndex;
	int indexValue;
	int baseValue;
	
	/**
	 * Per-level bitmask. The 2110000 script ORs in one bit chosen by the current cell, so repeated
	 * runs on the same cell leave it unchanged.
	 */
	int[] clearMasks;
	int[] spriteActions;
	/**
	 * Lane of each slot. checkHit and checkHitAt register a hit only when this equals the tested
	 * lane exactly.
	 */
	int[] ys;
	/**
	 * durations and leftExtent give a slot's reach on each side. With spriteFacing 1 the box runs
	 * from x - durations to x + leftExtent; otherwise from x - leftExtent to x + durations.
	 */
	int[] durations;
	/**
	 * Four ranks from 0 to 4, computed in beginStep from steps, time and attacks, plus their
	 * integer average; each one is used as an index into rankValues.
	 */
	int[] rankIndex;
	/**
	 * Needs at least five entries, because every rank from 0 to 4 is used as an index.
	 */
	final int[] rankValues;

	
	/**
	 * cellFlags[level][cell] is 0 when not reached and 1 when opened by a neighbour. Once a step
	 * on the cell is scored it holds the best average rank plus 2 (2 to 6); beginStep and
	 * markNeighbors only ever raise it.
	 */
	int[][] cellFlags;
	
	
	
	String label;
	

	int hitEnd;

    /**
     * Advances one step of game time. The flash countdown always runs; then either the free-play
     * branch runs (actionCounter below 0) or the script chosen by stageCode does. A script
     * pre-increments actionCounter and reacts to specific frame numbers, and most scripts return
     * directly from their case.
     */
    void update2(){
        if(flashTimer2 > 0) flashTimer2--;
        // The decrement comes first, so this branch fires on the tick the timer moves from 101 to
        // 100; it then zeroes the timer, ending the countdown there.
        if(flashTimer2==100)
        {
            flashTimer2 = 0;
            // Either condition sends nextState2 to 36 instead of spawning effect 83.
            if(boostBar >=125 || themeId == 8357571) nextState2 = 36;
            else  spawnEffect(83, 0,0,0,0);
        }
        
        if(actionCounter < 0)
        {
            // The countdown only runs with no dialog open and blockedFlag clear, and it stops at 0
            // rather than going negative.
            if(dialogType == 0 && blockedFlag == 0 && counter > 0) counter--;
            
            // Cells of these five types skip the revive pass entirely.
            switch(AnimTable.roomTypes[level][cellCode])
            {
                case 5:
                case 11:
                case 15:
                case 18:
                case 23:
                break;
                
                default:
                if(missCount > 0)
                {
                    // bring back waiting enemies, at most 20 rounds
                    for(countA = 0;reviveLimit > countB && ++countA <= 20 && missCount > countB;)
                    {
                        // Each round scans the 20 slots for the first one parked with status 22
                        // and revives it; i += 20 ends the scan, so a round revives at most one
                        // slot. Rounds stop when countB reaches reviveLimit or missCount, or after
                        // 20 rounds even if nothing was found.
                        for(int i = 0;i < 20;i++)
                        {
                            if(blockedLanes[i] != 22) continue;
                       
                            // Slots of these cell types stay parked.
                            switch(cellTypes[i])
                            {
                                case 2:
                                case 4:
                                case 14:
                                case 18:
                                case 22:
                                case 30:
                                case 33:
                                case 34:
                                case 35:
                                case 36:
                                case 37:
                                case 39:
                                break;
                                
                                default:
                                // While state is 30 nothing is revived, but each round still
                                // counts toward the limit of 20.
                                if(state != 30)
                                {
                                    // When killCount equals missCount the slot always enters at
                                    // bannerHeight + screenWidth2 + 25. Otherwise a 0 from
                                    // randomRange(0,2) also sends it there, and any other result
                                    // puts it at bannerHeight - 40 facing 0. With bannerHeight 0
                                    // and screenWidth2 176, that is x 201 or x -40.
                                    if(killCount == missCount) spriteX2[i] = (bannerHeight + screenWidth2) + 25;
                                    else if(randomRange(0,2) == 0) spriteX2[i] = (bannerHeight + screenWidth2) + 25;
                                    else{
                                        spriteFacing[i] = 0;
                                        spriteX2[i] = bannerHeight - 40;
                                    }
                                     blockedLanes[i] = 0;
                                     countB++;
                                     i += 20;
                                }
                            }
                        }
                    }
                }
                break;
            }
        }
        else{
            switch(stageCode)
            {
                // Shortest script: frame 27 sets animPhase2 to -1 and frame 31 hands off with
                // nextState 4.
                case 80000:
                {
                    switch(++actionCounter)
                    {
                        case 27:
                        animPhase2 = -1;
                        break;
                                            
                        case 31:
                        nextState = 4;
                        break;
                    }
                }
                return;
                
                case 50000:
                {
                    switch(++actionCounter)
                    {
                        // Frame 1 jumps straight to 20, skipping frames 2 to 19, so the script
                        // reaches its end at frame 61 some 41 ticks later.
                        case 1:
                        actionCounter = 20;
                        playerLane = laneMid;
                        break;
                        
                        case 39:
                            keyCode = -2;
			applyKeyAction(keyCode);
                        break;
                        
                        // There is no case for frame 42, so the player moves on five of the frames
                        // 40 to 45: 25 in x and 15 in lane in total.
                        case 40:
                        case 41:
                        case 43:
                        case 44:
                        case 45:
                        playerX += 5;
                        playerLane+=3;
                        break;
                        
                        case 46:
                        playerLane+=100;
                        break;
                        
                        case 57:
                        animPhase2 = -1;
                        break;
                                            
                        case 61:
                        nextState = 2;
                        battleMode = 1;
                        // nextState stays 2 unless the cell is 0 and abortCode is not 50, which
                        // picks 3. With abortCode 50, cellCode goes back to hitCount, which
                        // beginStep last set to the cell it scored.
                        if(cellCode != 0 || abortCode == 50) {/* do nothing */}
                                            else nextState = 3;
                        if(abortCode == 50)
                        {
                            cellCode = hitCount;
                        }
                        break;
                    }
                }
                return;
                
                case 55000:
                {
                    switch(++actionCounter)
                    {
                        case 5:
                        spawnEffect(24, 110, laneMid, 0, 0);
                        break;
                                            
                        case 7:
                        animId = frameIds[22];
                        break;
                        
                        case 15:
                        animPhase2 = -1;
                        break;
                                            
                        // Same hand-off as the 50000 script, reached at frame 21 instead of 61.
                        case 21:
                        nextState = 2;
                        battleMode = 1;
                        if(cellCode != 0 || abortCode == 50) {/* do nothing */}
                                            else nextState = 3;
                        if(abortCode == 50)
                        {
                            cellCode = hitCount;
                        }
                        break;
                    }
                }
                return;
                
                case 10000:
                case 15000:
                {
                    switch(++actionCounter)
                    {
                        // Frame 1 jumps to 30, so the walk at frame 43 starts 13 ticks after the
                        // script begins.
                        case 1:
                        actionCounter = 30;
			beginStep();
                        break;
                        
                        case 43:
                        // The player is placed at x 70 on the bottom lane before stepping left.
                        playerX = 70;
                        playerLane = laneBottom;
			keyCode = -1;
			applyKeyAction(keyCode);
                        break;
                        
                        // Frame 48 sets menuState to 57 only when bit 2 of bits is clear, then
                        // falls through to the step-left code. Frames 44 to 48 therefore move the
                        // player 25 left in total, from 70 to 45, clearing cursor and attackPower
                        // each time.
                        case 48:
                        if((bits & 2) == 0)
                        {
                            menuState = 57;
                        }
                        case 44:
                        case 45:
                        case 46:
                        case 47:
                        playerX -= 5;
                        cursor = 0;
                        attackPower = 0;
                        break;
                                    
                        case 51:
                        state = 32;
                        break;
                    }
                    
                    // The two codes share frames up to 51 and differ only in how they end.
                    if(stageCode == 10000)
                    {
                        switch(actionCounter)
                        {
                            case 57:
                            animPhase2 = -1;
                            break;
                            
                            case 61:
                            nextState = 2;
                            battleMode = 1;
                            if(cellCode == 0 && abortCode != 50)
                            {
                                autoEquipFlag = 1;
                            }
                            break;
                        }
                    }
                    
                    else{
                        // Checked on every tick of the 15000 script: once playerX passes 80 it is
                        // pinned there and nextState2 is reset.
                        if(playerX > 80)
                        {
                            playerX = 80;
                            nextState2 = 0;
                        }
                        switch(actionCounter)
                        {
                            case 65:
                            spawnEffect(70, playerX, playerLane, 0, 0);
                            break;
                            
                            case 70:
                            spawnEffect(24, playerX, playerLane, 0, 0);
                            break;
                            
                            case 72:
                            animId = frameIds[22];
                            break;
                            
                            case 78:
                            animPhase2 = -1;
                            break;
                        
                            case 82:
                            nextState = 2;
                            battleMode = 1;
                            
                            if(cellCode == 0 && abortCode != 50)
                            {
                                autoEquipFlag = 1;
                            }
                            break;
                        }
                    }
                }
                return;
                
                case 170000:
                {
                    switch(++actionCounter)
                    {
                        // eventCursorA is raised on frame 1 and cleared again on frame 61.
                        case 1:
                        beginStep();
                       
                        eventCursorA = 1;
                        break;
                        
                        
                        case 57:
                        animPhase2 = -1;
                        break;
                                           
                        case 61:
                         // Frame 61 restarts play with the player at x 60 on the middle lane
                         // facing 0, and slot 0 given reach 10 on each side. Per level, slot 0
                         // also gets an image from ImageTable and an x offset from the right edge.
                         // Levels 3 and 4 keep slot 0's previous image and facing, and level 3
                         // moves the player to x 45.
                         animPhase2 = 4;
                         eventCursorA = 0;
                         flagDone = 1;
                        themeId = 0;
                        facing2 = 0;
                        playerX = 60;
                        playerLane = laneMid;
                        nextState2 = 0;
                        durations[0] = 10;
                        leftExtent[0] = 10;
                        
                        switch(level)
                        {
                            case 0:
                            anchorX[0] = ImageTable.imageIds[142];
                            spriteFacing[0] = 1;
                            spriteX2[0] = screenWidth2-45;
                            ys[0] = laneMid;
                            break;
                            
                            case 1:
                            anchorX[0] = ImageTable.imageIds[157];
                            spriteFacing[0] = 1;
                            spriteX2[0] = screenWidth2-45;
                            ys[0] = laneMid;
                            break;
                            
                            case 2:
                            anchorX[0] = ImageTable.imageIds[173];
                            spriteFacing[0] = 1;
                            spriteX2[0] = screenWidth2-56;
                            ys[0] = laneMid;
                            break;
                            
                            case 3:
                            playerX = 45;
                            spriteX2[0] = screenWidth2-53;
                            ys[0] = laneMid;
                            break;
                            
                            case 4:
                            spriteX2[0] = screenWidth2-45;
                            ys[0] = laneMid;
                            break;
                        }
                        
                        break;
                        
                        case 65:
                        // Effect 44 takes a pair of values chosen by level, with cell 17 of level
                        // 3 overriding. For example, level 2 passes 39 and 48, and any level above
                        // 3 passes 88 and 100.
                        spawnEffect(44, (level == 3 && cellCode == 17) ?  67 : (level == 0 ? 7 : (level == 1 ? 23 : (level == 2 ? 39 : (level == 3 ? 74 : 88)))), 0,
                                   0, (level == 3 && cellCode == 17) ?  68 :( level == 0 ? 14 : (level == 1 ? 30 : (level == 2 ? 48 : (level == 3 ? 79 : 100)))));
                        break;
                        
                        case 66:
                        // Frame 66 steps back to 65, so the script waits here on every tick. The
                        // ++ in this method alone never carries actionCounter into the 10000 range
                        // used below.
                        actionCounter--;
                        break;
                    }
                    
                    // These 10000-range frames run only once actionCounter has been set that high.
                    // Level 3 has its own sequence: two bursts of effect 70, the -3 key action,
                    // effect 25, and an ending with nextState 4 at 10027.
                    if(level == 3)
                    {
                        switch(actionCounter)
                        {
                            
                            case 10010:
                            spawnEffect(70, screenWidth2-95, laneMid, 0, 1);
                            spawnEffect(70, screenWidth2-33, laneMid+2, 0, 1);
                            break;
                            
                            case 10011:
                            spawnEffect(70, screenWidth2-73, laneMid+3, 0, 1);
                            spawnEffect(70, screenWidth2-55, laneMid+1, 0, 1);
                            break;
                            
                            case 10012:
                            keyCode = -3;
			applyKeyAction(keyCode);
                            break;

                            case 10018:
                            spawnEffect(25, screenWidth2-93, laneMid, 0, 1);
                            spawnEffect(25, screenWidth2-63, laneMid, 0, 1);
                            spawnEffect(25, screenWidth2-33, laneMid, 0, 1);
                            break;
                            
                            case 10021:
                            animPhase2 = -1;
                            break;
                        
                            case 10027:
                            nextState = 4;
                            break;
                        }
                    }
                    
                    else{
                        switch(actionCounter)
                        {
                            // Levels other than 4 end early at 10011. Level 4 runs on to 10053,
                            // which sets cellCode to 31 with battleMode 6.
                            case 10007:
                            if(level != 4) animPhase2 = -1;
                            break;
                    
                            case 10011:
                            if(level != 4) nextState = 4;
                            break;
                            
                            case 10045:
                            animPhase2 = -1;
                            break;
                    
                            case 10053:
                            nextState = 1;
                            battleMode = 6;
                            cellCode = 31;
                            break;
                        }
                    }
                    
                    // On level 4, cell 30, every tick from frame 10007 spawns effect-63 particles:
                    // 5 minus the start value from randomRange(0,4). They land at random points
                    // kept 10 from the sides and 40 from the top and bottom, and the active slots
                    // are refreshed afterwards.
                    if(level == 4 && cellCode == 30 && actionCounter >= 10007)
                    {
                        for(int i = randomRange(0,4);i < 5;i++)
                        {
                            spawnEffect(63, randomRange(10, screenWidth2-1-10), randomRange(40, screenHeight2-1-40), 0, 0);
                        }
                        updateActiveSlots();
                    }
                }
                return;
                
                case 610000:
                {
                    switch(++actionCounter)
                    {
                        case 1:
                        // Frame 1 waits, stepping the counter back each tick, until playerX passes
                        // 110; only then is the step scored and the player pinned at 110.
                        if(playerX > 110)
                        {
                            beginStep();
                            playerX = 110;
                            nextState2 = 0;
                            break;
                        }
                        actionCounter--;
                        break;
                        
                        case 7:
                        spawnEffect(24, 110, laneMid, 0, 0);
                        break;
                        
                        case 9:
                        animId = frameIds[22];
                        break;
                        
                        case 17:
                        animPhase2 = -1;
                        break;
                                            
                        case 21:
                        nextState = 2;
                        battleMode = 1;
                        // Paired cells swap into each other (8 and 9, 16 and 17, 24 and 25), and
                        // the new cell is scored with beginStep, which adds no experience while
                        // stageCode is 610000. Cell 29 moves to 30 without scoring: cell 30 is
                        // opened directly with flag 1 and hitCount becomes 30.
                        switch(cellCode)
                        {
                            case 8:
                            cellCode = 9;
			    beginStep();
                            break;
                                            
                            case 9:
                            cellCode = 8;
			    beginStep();
                            break;
                            
                            case 16:
                            cellCode = 17;
			    beginStep();
                            break;
                                            
                            case 17:
                            cellCode = 16;
			    beginStep();
                            break;
                            
                            case 24:
                            cellCode = 25;
			    beginStep();
                            break;
                                            
                            case 25:
                            cellCode = 24;
			    beginStep();
                            break;
                            
                            case 29:
                            cellCode = 30;
			    hitCount = 30;
			    cellFlags[level][30] = 1;
                            break;
                        }
                        break;
                    }
                }
                return;
                
                case 630000:
                {
                    switch(++actionCounter)
                    {
                        case 1:
			beginStep();
                        break;
                        
                        case 10:
                        spawnEffect(40, playerX+8, playerLane-20, facing2, 0);
                        
                        break;
                        
                        case 20:
                        // Frame 20 marks the level's category with 2 and rewrites one cell's
                        // neighbour mask; for example, level 0 cell 12 gets 10 (0x02 plus 0x08,
                        // the rows above and below). It then reopens neighbours of the current
                        // cell. Level 4 leaves the masks untouched.
                        categoryTouched[level] = 2;
                        switch(level)
                        {
                            case 0:
                            moveMasks[12] = 10;
                            break;
                            
                            case 1:
                            moveMasks[33] = 14;
                            break;
                            
                            case 2:
                            moveMasks[41] = 5;
                            break;
                            
                            case 3:
                            moveMasks[17] = 9;
                            break;
                        }
                        markNeighbors();
                        break;
                        
                        case 25:
                        state = 32;
                        break;
                        
                        case 40:
                        // Jumps from 40 to 95, skipping frames 41 to 94, so the ending at 96 and
                        // 100 follows within a few ticks.
                        actionCounter = 95;
                        break;
                        
                        case 96:
                        animPhase2 = -1;
                        break;
                        
                        case 100:
                        nextState = 2;
                        battleMode = 1;
                        break;
                    }
                }
                return;
                
                case 720000:
                {
                    // Unlike the other scripts, this one switches before incrementing and only
                    // increments from frame 50 on. After frame 0 moves it to 1 it stays there
                    // until actionCounter is raised to 50 or more. Both endings, 56 with 60 and
                    // 10006 with 10010, are then reached by counting up.
                    switch(actionCounter)
                    {
                        case 0:
                        actionCounter = 1;
			beginStep();
                        break;
                        
                        case 56:
                        case 10006:
                        animPhase2 = -1;
                        break;
                        
                        case 60:
                        case 10010:
                        nextState = 2;
                        battleMode = 1;
                        break;
                    }
                    if(actionCounter >= 50) actionCounter++;
                }
                return;
                
                case 1210000:
                {
                    // Scores the step on frame 1, then ends at frames 20 and 26.
                    if(++actionCounter == 1) beginStep();
                    if(actionCounter == 20) animPhase2 = -1;
                    if(actionCounter == 26)
                    {
                        nextState = 2;
                        battleMode = 1;
                    }
                }
                break;
                
                case 2110000:
                {
                    // Reaching 6 drops back to 5, so this script holds at 5; frames 16 and 20 are
                    // reached only once actionCounter is set past that.
                    if(++actionCounter == 6) actionCounter = 5;
                    if(actionCounter == 16) animPhase2 = -1;
                    if(actionCounter == 20)
                    {
                        // stepMarker gets one bit picked from the current level and cell, which is
                        // then ORed into clearMasks. For example, level 1, cell 21 gives 4, so
                        // clearMasks[1] gains the bit 4. On levels above 2, or on cells not
                        // listed, stepMarker keeps whatever value it held before.
                        if(level == 0)
                        {
                            switch(cellCode)
                            {
                                case 2:
                                stepMarker = 1;
                                break;
                                        
                                case 10:
                                stepMarker = 2;
                                break;
                                        
                                case 18:
                                stepMarker = 16;
                                break;
                                
                                case 27:
                                stepMarker = 4;
                                break;
                            
                                case 30:
                                stepMarker = 8;
                                break;
                                        
                                case 31:
                                stepMarker = 32;
                                break;
                            }
                        }
                        
                        if(level == 1)
                        {
                            switch(cellCode)
                            {
                                case 3:
                                stepMarker = 1;
                                break;
                                        
                                case 9:
                                stepMarker = 2;
                                break;
                                        
                                case 21:
                                stepMarker = 4;
                                break;
                                
                                case 26:
                                stepMarker = 8;
                                break;
                            
                                case 37:
                                stepMarker = 16;
                                break;
                            }
                        }
                        
                        if(level == 2)
                        {
                            switch(cellCode)
                            {
                                case 3:
                                stepMarker = 1;
                                break;
                                        
                                case 9:
                                stepMarker = 4;
                                break;
                                        
                                case 13:
                                stepMarker = 2;
                                break;
                                
                                case 24:
                                stepMarker = 8;
                                break;
                            
                                case 35:
                                stepMarker = 16;
                                break;
                                        
                                case 42:
                                stepMarker = 32;
                                break;
                            }
                        }
                            clearMasks[level] |= stepMarker;
                            
                            // Hands off every time frame 20 is reached, whether or not a new bit
                            // was recorded.
                            nextState = 1;
                            battleMode = 6;
                    }
                }
                return;
                
                case 890000:
                {
                    switch(++actionCounter)
                    {
                        case 1:
			beginStep();
                        break;
                        
                        case 15:
                        // Frames 15 to 16, 52 to 53 and 59 to 60 each spawn effect 44 once and
                        // then hold by stepping back every tick until the counter is moved
                        // elsewhere.
                        spawnEffect(44, 112, 0, 0, 112);
                        break;
                        
                        case 16:
                        actionCounter--;
                        break;
                        
                        case 18:
			// iconIndices[5] must hold a valid slot index by this frame; frame 55 replaces it with
			// a fresh slot from spawnObject.
			spriteActions[iconIndices[5]] = 6;
                        attackTicks[iconIndices[5]] = 2;
                        iconIndices[0] = -95;
                        iconIndices[1] = laneMid-10;
                        break;
                        
                        case 28:
                        alive = 0;
                        clampEnabled = 0;
                        state = 32;
                        break;
                        
                        case 34:
                        actionFlag = 0;
                        break;
                        
                        // Frame 48 removes the actor slot and resets the player frame, then falls
                        // through to frames 49 to 51. cameraY therefore drops 15 on each of four
                        // frames (60 in all) and never goes below -screenWidth2.
                        case 48:
                        blockedLanes[iconIndices[5]] = -1;
                        state = 0;
                        animId = frameIds[themeId == 8357571 ? 24 : 0];
                        
                        case 49:
                        case 50:
                        case 51:
                        alive = 1;
                        cameraY -= 15;
                        if(cameraY < -screenWidth2) cameraY = -screenWidth2;
                        break;
                        
                        case 52:
                        spawnEffect(44, 113, 0, 0, 113);
                        break;
                        
                        case 53:
                        actionCounter--;
                        break;
                        
                        case 55:
                        // Frame 55 places a new object at screenWidth2*2 + 15 on the middle lane
                        // and activates its slot, then falls through to frame 58 to reset its
                        // action.
                        iconIndices[5] = spawnProp(40, screenWidth2*2+15, laneMid);
                        
                        blockedLanes[iconIndices[5]] = 0;
                        
                        case 58:
                        spriteActions[iconIndices[5]] = 1;
                        attackTicks[iconIndices[5]] = 0;
                        break;
                        
                        case 59:
                        spawnEffect(44, 114, 0, 0, 115);
                        break;
                        
                        case 60:
                        actionCounter--;
                        break;
                        
                        case 62:
                        case 67:
                        spriteActions[iconIndices[5]] = 6;
                        attackTicks[iconIndices[5]] = 0;
                        alive = 0;
                        keyCode = -3;
			applyKeyAction(keyCode);
                        break;
                        
                        case 72:
                        // Frame 72 turns the player and moves them 10, then shares the -3 key
                        // action of frames 63 and 71.
                        facing2 = 1;
                        playerX += 10;
                        
                        case 63:
                        case 71:
                        alive = 0;
                        keyCode = -3;
			applyKeyAction(keyCode);
                        break;
                        
                        case 64:
                        spriteActions[iconIndices[5]] = 1;
                        attackTicks[iconIndices[5]] = 0;
                        break;
                        
                        case 69:
                        spriteActions[iconIndices[5]] = 7;
                        attackTicks[iconIndices[5]] = 0;
                        break;
                        
                        case 83:
                        // Frame 83 raises actionFlag before the -4 key action, then resets the
                        // actor's action and copies baseX into its anchorX.
                        actionFlag = 1;
                        keyCode = -4;
			applyKeyAction(keyCode);
                        spriteActions[iconIndices[5]] = 0;
                        anchorX[iconIndices[5]] = baseX[iconIndices[5]];
                        break;
                        
                        case 84:
                        facing2 = 0;
                        playerX -= 9;
                        break;
                        
                        case 98:
                        animPhase2 = -1;
                        break;
                        
                        case 105:
                        nextState = 1;
                        battleMode = 6;
                        cellCode = 32;
                        break;
                    }
                    
                    // Sprites update only inside the two action windows, frames 18 to 32 and 55 to
                    // 91.
                    if((actionCounter >= 18 && actionCounter <= 32) || (actionCounter >= 55 && actionCounter <= 91)) updateSprites();
                    if(cameraY > 0) cameraY = 0;
                }
                break;
                
                case 980000:
                {
                    switch(++actionCounter)
                    {
                        case 1:
                        // flags[5] is set here. State 34 picks effect values 116 instead of 123,
                        // and frame 2 holds the script on that effect.
                        flags[5] = 1;
			beginStep();
                        if(state == 34)
                        {
                            spawnEffect(44, 116, 0, 0, 116);
                        }
			else spawnEffect(44, 123, 0, 0, 123);
                        break;
                        
                        case 2:
                        actionCounter--;
                        break;
                        
                        case 3:
                        spawnEffect(82, 0, 0, 0, 0);
                        // Slot 0 is left alone when its status is 23. Otherwise frames 3 to 5
                        // restart its action 2, update it twice with ticks reset, and then mark it
                        // -1.
                        if(blockedLanes[0] != 23)
                        {
                            spriteActions[0] = 2;
                            attackTicks[0] = 0;
                            updateSprites();
                        }
                        break;
                        
                        case 4:
                        if(blockedLanes[0] != 23)
                        {
                            attackTicks[0] = 0;
                            updateSprites();
                        }
                        break;
                        
                        case 5:
                            if(blockedLanes[0] != 23)
                        {
                            blockedLanes[0] = -1;
                        }
                            break;
                        
                        case 9:
                        if(state == 34)
                        {
                            state = 0;
                            animId = frameIds[themeId == 8357571 ? 24 : 0];
                        }
                        if(facing2 == 1)
                        {
                            facing2 = 0;
                            playerX -= 9;
                        }
                        break;
                        
                        case 20:
                        case 64:
                        state = 32;
                        clampEnabled = 0;
                        alive = 0;
                        break;
                        
                        case 34:
                        // Holds at frame 34 until playerX reaches screenWidth2 + 45, so from here
                        // the script's pace depends on the player's position.
                        if(playerX < screenWidth2+45) actionCounter--;
                        break;
                        
                        case 35:
                        state = 0;
                        animId = frameIds[themeId == 8357571 ? 24 : 0];
                        alive = 1;
                        break;
                        
                        case 40:
                        case 50:
                        // Frames 40 and 44, and again 50 and 54, turn the player right by 9 and
                        // back again, for a net move of zero.
                        facing2 = 1;
                        playerX += 9;
                        break;
                        
                        case 44:
                        case 54:
                        facing2 = 0;
                        playerX -= 9;
                        break;
                        
                        case 78:
                        animPhase2 = -1;
                        break;
                        
                        case 88:
                        nextState = 5;
                        break;
                    }
                    
                    // From frame 20, actionFlag is cleared once playerX reaches centerX. From
                    // frame 22, cameraY drops 10 per tick and never goes below -screenWidth2.
                    if(actionCounter >= 20 && playerX >= centerX) actionFlag = 0;
                    if(actionCounter >= 22)
                    {
                        cameraY -= 10;
                        if(cameraY < -screenWidth2) cameraY = -screenWidth2;
                    }
                }
                break;
                
                
                default:
                {
                    switch(++actionCounter)
                    {
                        // With bonusFlag set, frame 1 leaves eventCursorA as it is. Frame 20 then
                        // opens menuState 65, clears the flag and resets the counter to 0, so the
                        // next tick runs frame 1 again and scores the step a second time.
                        case 1:
                        beginStep();
                        if(bonusFlag == 1) break;
                        eventCursorA = 1;
                        break;
                        
                        case 20:
                        if(bonusFlag == 1)
                        {
			    menuState = 65;
                            bonusFlag = 0;
                            actionCounter = 0;
                            break;
                        }
                        
                        // Without the bonus, frame 20 falls through into this check, so it runs at
                        // frames 20 and 25; these five cell types clear eventCursorA.
                        case 25:
                        switch(AnimTable.roomTypes[level][cellCode])
                        {
                            case 5:
                            case 11:
                            case 15:
                            case 18:
                            case 23:
                            eventCursorA = 0;
                            break;
                        }
                        break;
                        
                        case 57:
                        animPhase2 = -1;
                        break;
                        
                        case 61:
    	                nextState = 2;
                        battleMode = 1;
                        break;
                    }
                }
                return;
            }
        }
    }
    
    /**
     * Scores the cell just played, records progress and saves. It is called at the start of most
     * scripts and again when the 610000 script swaps cells. In order, it updates the per-level
     * flag bits, the completion flag, the four ranks, experience, hitCount and cellFlags, opens
     * neighbouring cells, releases images and stores the save.
     */
    void beginStep()
    {
	 System.out.println("1111111111111111111111111111111111111111111111111111111111111");
		if(level == 0 && cellCode == 34)
                {
                    flags[0] = flags[0] | 1;
                }
                
                if(level == 1 && cellCode == 40)
                {
                    flags[1] = flags[1] | 1;
                }
                
                if(level == 2 && cellCode == 46)
                {
                    flags[2] = flags[2] | 1;
                }
                
                // Level 3, cell 18 also raises actionLevel from 0 to 1; a higher value is left as
                // it is.
                if(level == 3 && cellCode == 18)
                {
                    flags[3] = flags[3] | 1;
                    if(actionLevel == 0) actionLevel = 1;
                }
                
		if(level == 4 && cellCode == 30)
                {
                    flags[4] = flags[4] | 1;
                }
                
                // completed only moves from 0 to 1, and it depends on the flags of levels 0 to 2,
                // not those of levels 3 and 4.
                if(flags[0] != 0 && flags[1] != 0 && flags[2] != 0 && completed == 0) completed = 1;
                
                // Five steps per rank, capped at 4: stepCount 13 gives 2, and stepCount 30 caps at
                // 4.
                rankIndex[0] = min(4, stepCount/5);
                // Rounds counter up to units of 300: counter 301 gives (301 + 299) / 300 = 2, and
                // counter 0 gives 0.
                rankIndex[1] = min(4, (counter+(60*5)-1)/(60*5));
                
                // Fewer attacks rank higher: attackCount 3 gives (8 - 3) / 2 = 2, and attackCount
                // 10 gives -1, which is clamped to 0.
                rankIndex[2] = min(4, max(0, (8-attackCount)/2));
                // Integer division rounds down: ranks 4, 2 and 1 give 7 / 3 = 2.
                rankIndex[3] = (rankIndex[0] + rankIndex[1] + rankIndex[2])/(1 + 2); // average of the three ranks
            
                // Cell 0, the 610000 swap script and the listed cell types earn no experience.
                // Otherwise four rankValues entries are added; for example, ranks 2, 2, 2 and 2
                // add rankValues[2] four times.
                if(cellCode != 0 && stageCode != 610000)
                {
                    if(!(AnimTable.roomTypes[level][cellCode] == 5 || AnimTable.roomTypes[level][cellCode] == 7 || AnimTable.roomTypes[level][cellCode] == 11 ||
                    AnimTable.roomTypes[level][cellCode] == 15 || AnimTable.roomTypes[level][cellCode] == 28 || AnimTable.roomTypes[level][cellCode] == 18 ||
                    AnimTable.roomTypes[level][cellCode] == 29 || AnimTable.roomTypes[level][cellCode] == 23)) experience += rankValues[rankIndex[0]] + rankValues[rankIndex[1]]
                    + rankValues[rankIndex[2]] + rankValues[rankIndex[3]];
                    
                }
                
                saveKey = 671289;
                // hitCount remembers the scored cell; the 50000 and 55000 scripts restore cellCode
                // from it when abortCode is 50.
                hitCount = cellCode;
                // The cell keeps its best mark: with average rank 2 it becomes at least 4, and a
                // later weaker run leaves it as it was.
                if(cellFlags[level][cellCode] < rankIndex[3]+2) cellFlags[level][cellCode] = rankIndex[3]+2;
                
                animFrame2 = 0;
                markNeighbors();
                if(AnimTable.roomTypes[level][cellCode] != 7 && AnimTable.roomTypes[level][cellCode] != 28 && AnimTable.roomTypes[level][cellCode] != 29)
		 {
		 
		 }
	   // Images are released and the save is stored last, after every field above has its new
	   // value.
	   releaseImages();
           game.storeSave();
    }
    /**
     * Looks up every grid position that holds cellCode in the 11 by 7 layout
     * AnimTable.cellRooms[level]. For each direction bit set in moveMasks[cellCode], the neighbour's
     * cellFlags entry becomes 1, but only if it is still 0, so scored cells keep their rank marks.
     */
    void markNeighbors(){
     // open the cells next to the current one that its mask allows
     for(int m = 0; m < 11*7; m++)
                   {
                        // Example: with cellCode at position 25 and mask 10, the cells at
                        // positions 14 and 36 are opened.
                        if(cellCode == AnimTable.cellRooms[level][m])
                        {
                            // 0x02 reads m - 11 and 0x08 reads m + 11, one row up or down; 0x01
                            // and 0x04 read m - 1 and m + 1 in the same row. Positions are not
                            // range-checked, so a mask may only set bits whose neighbour lies on
                            // the grid; 0x01 at a row start would reach the last cell of the row
                            // above.
                            if((moveMasks[cellCode] & 0x02) == 0x02 && cellFlags[level][AnimTable.cellRooms[level][m - 11]] == 0) cellFlags[level][AnimTable.cellRooms[level][m - 11]] = 1;
                            if((moveMasks[cellCode] & 0x08) == 0x08 && cellFlags[level][AnimTable.cellRooms[level][m + 11]] == 0) cellFlags[level][AnimTable.cellRooms[level][m + 11]] = 1;
                            if((moveMasks[cellCode] & 0x01) == 0x01 && cellFlags[level][AnimTable.cellRooms[level][m - 1]] == 0) cellFlags[level][AnimTable.cellRooms[level][m - 1]] = 1;
                            if((moveMasks[cellCode] & 0x04) == 0x04 && cellFlags[level][AnimTable.cellRooms[level][m + 1]] == 0) cellFlags[level][AnimTable.cellRooms[level][m + 1]] = 1;
                        }
                    }
    }
    /**
     * Tests whether the player's attack, span long and reaching forward from playerX in the facing
     * direction, overlaps slot idx on the same lane. As a side effect it leaves the spans in
     * hitStart, hitEnd, rangeMin and rangeMax.
     */
    boolean checkHit(int span, int idx){
        
                if(playerLane == ys[idx])
                {
		    // Facing 0 reaches right: playerX 50 with span 20 gives 50 to 70, while facing 1 gives
		    // 30 to 50.
		    if(facing2 == 0)
		    {
                        hitStart = playerX + span;
                        hitEnd = playerX;
  			
		    }
		    else
		    {
                    	hitStart = playerX;
			hitEnd = playerX - span;
                    }
                            
                    // A slot facing 1 extends durations to its left and leftExtent to its right;
                    // otherwise the two sides swap.
                    if(spriteFacing[idx] == 1)
                    {
                        rangeMin = spriteX2[idx]-durations[idx];
                        rangeMax = spriteX2[idx]+leftExtent[idx];
                    }
                        
                    else{
                        rangeMin = spriteX2[idx]-leftExtent[idx];
                        rangeMax = spriteX2[idx]+durations[idx];
                    }
		
                    // Strict overlap test, so spans that only touch do not hit. Attack 50 to 70
                    // against a slot at x 75, facing 0, with leftExtent 10 and durations 10 gives
                    // a box of 65 to 85; since 70 > 65 and 50 < 85, it hits. A box starting at 70
                    // would miss.
                    if(hitStart > rangeMin && hitEnd < rangeMax) return true;
                }
                
		
                return false;
    }
    /**
     * Same test as checkHit, but for an attack from pos on lane instead of the player's own
     * position; the direction still comes from the player's facing2.
     */
    boolean checkHitAt(int span, int idx, int pos, int lane){
        
                if(lane == ys[idx])
                {
                    if(facing2 == 0)
		    {
                        hitStart = pos + span;
                        hitEnd = pos;
  			
		    }
		    else
		    {
                    	hitStart = pos;
			hitEnd = pos - span;
                    }
                            
                    if(spriteFacing[idx] == 1)
                    {
                        rangeMin = spriteX2[idx]-durations[idx];
                        rangeMax = spriteX2[idx]+leftExtent[idx];
                    }
                        
                    else{
                        rangeMin = spriteX2[idx]-leftExtent[idx];
                        rangeMax = spriteX2[idx]+durations[idx];
                    }
                    // As in checkHit, spans whose edges only touch count as a miss.
                    if(hitStart > rangeMin && hitEnd < rangeMax) 
		    {
			return true;
		    }
                }
                		
                return false;
    }

/*
 * Runs the per-frame combat and drawing logic of a Canvas game over fixed pools: 20 unit slots
 * indexed by lane, whose kind sits in blockedLanes, and 25 effect slots held in active,
 * enemyKinds, cellX, cellY and related arrays. The strike methods scan the unit slots for hits and
 * pass each hit to tryAdvance or setActing, which set animIds, may add to boostBar, and end in
 * killUnit. tryLunge, tryDash and tryHitBy test the reverse direction, a unit or effect
 * overlapping the player, and put the player into a reaction state. Effects are created through
 * spawnEffect or spawnNextSprite, which both fill a free slot via initSprite. paintFrame draws one
 * frame, and activeCount, set to 2 on every hit, is stepped by drawRoundHeader to choose boxY from
 * steps.
 */


	int startValue = 1166;
	
	int scoreMultiplier = 1;
	
	public final int[] layoutRows;
	
	

	int phase;


	int total;
	int attackStep;
	int fAtt;

	int mark;

	final int[] steps;
	/**
	 * Row class from initSprite: 0, 2 and 4 for exactly the top, middle and bottom lane, 1 and 3
	 * for the gaps between them, 5 below the bottom lane and -1 above the top lane, unless a kind
	 * overrides it.
	 */
	int[] frames;
	public final int boardOffsetY;
	int panelBottom;
	int spacing;
	int textTop;

	/**
	 * Scratch overlap bounds shared by the hit tests; each test rewrites all four before
	 * comparing, so values left from an earlier call never matter.
	 */
	int hitStart;

	/**
	 * Hits at most one unit: the slot that checkHit accepts and whose spriteX2 is closest to
	 * playerX. The probe point is mirrored across the screen when facing2 is 0. Example:
	 * screenWidth 240, cameraY 20, playerX 80 gives a probe of 240 - 100 + 10 = 150; with facing2
	 * 1 it is 110.
	 */
	void strikeNearest() {
		// Sentinel distance; if it survives the scan, no slot was hit and nothing changes.
		int bestDist = 99999999;
		int bestLane = 0;
		
		for(int lane = 0; lane < 20; ++lane) {
			switch (this.blockedLanes[lane]) {
			case -1:
			case 23:
				break;
			default:
				if (this.checkHit(this.facing2 == 0
							? this.screenWidth2 - (this.cameraY + this.playerX) + 10
							: this.cameraY + this.playerX + 10, lane)
						&& bestDist > this.abs(this.spriteX2[lane] - this.playerX)) {
					bestDist = this.abs(this.spriteX2[lane] - this.playerX);
					bestLane = lane;
				}
			}
		}

		if (bestDist != 99999999) {
			// activeCount is raised even when tryAdvance later refuses the hit and the method
			// returns early.
			this.activeCount = 2;
	
				// State 10 bypasses tryAdvance's guards and boostBar gain: setActing always kills the
				// unit.
				if (this.state == 10) {
					this.setActing(bestLane);
				} else if (!this.tryAdvance(bestLane)) {
					return;
				}

				if (this.state == 7 || this.state == 8 || this.state == 9 || this.state == 10 || this.state == 11
						|| this.state == 12) {
					// Only state 9 adds effect 63, placed 15 pixels to the side given by
					// spriteFacing (positive when 0), after the unit has already been killed.
					if (this.state == 9) {
						this.spawnEffect(63, this.spriteX2[bestLane] + (this.spriteFacing[bestLane] == 0 ? 15 : -15),
								this.ys[bestLane], 0, 0);
					}
				}
		}
	}

	/**
	 * Hits every eligible slot that checkHit accepts at pos, unlike strikeNearest, which takes
	 * one. A refused hit ends only that slot's switch, so the scan continues with the next slot
	 * and activeCount is not raised for it.
	 */
	void strikeAt(int pos) {
		int index = 0;

		for(int lane = 0; lane < 20; ++lane) {
			switch (this.blockedLanes[lane]) {
			case -1:
			case 23:
				break;
			default:
				if (this.checkHit(pos, lane)) {
					if (this.state == 10) {
						this.setActing(lane);
					} else if (!this.tryAdvance(lane)) {
						break;
					}

					this.activeCount = 2;
				}
			}
		}

	}
	
	/**
	 * Same scan as strikeAt, with checkHitAt receiving span and width as extra arguments for the
	 * overlap test.
	 */
	void strikeInRange(int pos, int span, int width) {
		int index = 0;
		
		for(int lane = 0; lane < 20; ++lane) {
			switch (this.blockedLanes[lane]) {
			case -1:
			case 23:
				break;
			default:
				if (this.checkHitAt(pos, lane, span, width)) {
					if (this.state == 10) {
						this.setActing(lane);
					} else if (!this.tryAdvance(lane)) {
						break;
					}

					this.activeCount = 2;
				}
			}
		}

	}

	/**
	 * Decides whether a struck unit dies; false leaves it alive. The first switch applies per-type
	 * guards, most of which push the unit 8 pixels along facing2 and spawn effect 21 beside it
	 * before refusing. The second switch adds to boostBar by state and sets the death animation, then
	 * killUnit runs. Example: scoreMultiplier 2, state 4, cooldowns[3] 3 gives boostBar += 2 * 7 * 2
	 * = 28.
	 */
	boolean tryAdvance(int lane) {
		if (this.blockedLanes[lane] == 22) {
			return false;
		} else {
			switch (this.state) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 20:
			case 21:
			case 22:
			case 23:
			case 31:
				// Kind 19 always deflects in these states, whatever the cell type.
				if (this.blockedLanes[lane] == 19) {
					this.actionFlags = 1;
					this.spriteX2[lane] += this.facing2 == 0 ? 8 : -8;
					this.spawnEffect(21,
							this.spriteX2[lane] + (this.spriteFacing[lane] == 0 ? 15 : -15),
							this.ys[lane], 0, lane);
					return false;
				}

				switch (this.cellTypes[lane]) {
				case 23:
				case 24:
					// Types 23 and 24 refuse only when cellValues is 5 and attackTicks has reached
					// 6; otherwise execution falls into default and the hit proceeds.
					if (this.cellValues[lane] == 5) {
						if (this.attackTicks[lane] >= 6) {
							return false;
						}
					}
				default:
					break;
				case 29:
					return false;
				case 33:
						// Each value has its own attackTicks window: value 8 deflects at 3 or
						// below, value 9 at 5 or below, and value 10 at 10 or below and again at
						// exactly 20.
						switch (this.cellValues[lane]) {
						case 8:
							if (this.attackTicks[lane] <= 3) {
								this.actionFlags = 1;
							}
							break;
						case 9:
							if (this.attackTicks[lane] <= 5) {
								this.actionFlags = 1;
							}
							break;
						case 10:
							if (this.attackTicks[lane] > 10 && this.attackTicks[lane] != 20) {
								break;
							}
							this.actionFlags = 1;
							break;
						}

						if (this.actionFlags == 1) {
							this.spriteX2[lane] += this.facing2 == 0 ? 8 : -8;
							this.spawnEffect(21,
									this.spriteX2[lane] + (this.spriteFacing[lane] == 0 ? 15 : -15),
									this.ys[lane], 0, lane);
							return false;
						}
					break;
				case 34:
					switch (this.cellValues[lane]) {
					case  6:
					case  8:
					case  9:
					case 10:
						this.actionFlags = 1;
						break;
					}

					if (this.actionFlags == 1) {
						this.spawnEffect(21,
								this.spriteX2[lane] + (this.spriteFacing[lane] == 0 ? 15 : -15),
								this.ys[lane], 0, lane);
						return false;
					}
					break;
				case 35:
					switch (this.cellValues[lane]) {
					case  6:
					case 10:
						if (this.attackTicks[lane] == 2) {
							this.actionFlags = 1;
						}
						break;
					// Value 8 has three bands: 10 or below deflects, 11 to 26 refuses with no
					// effect, and above 26 lets the hit through.
					case  8:
						if (this.attackTicks[lane] <= 10) {
							this.actionFlags = 1;
							break;
						}
						if (this.attackTicks[lane] <= 26) {
							return false;
						}
						break;
					case  9:
						if (this.attackTicks[lane] <= 16) {
							this.actionFlags = 1;
						}
						break;
					}

					if (this.actionFlags == 1) {
						this.spriteX2[lane] += this.facing2 == 0 ? 8 : -8;
						this.spawnEffect(21,
								this.spriteX2[lane] + (this.spriteFacing[lane] == 0 ? 15 : -15),
								this.ys[lane], 0, lane);
						return false;
					}
					break;
				case 39:
					// The check reads iconIndices[6] and elapsed rather than the unit's own
					// counters; when it matches, moveCost is applied with 10 instead of a push.
					if (	this.iconIndices[6] == 6 && this.elapsed > 88
								|| this.iconIndices[6] == 7 && this.elapsed >= 45) {
						this.moveCost(lane, 10);
						this.spawnEffect(21,
								this.spriteX2[lane] + (this.spriteFacing[lane] == 0 ? 15 : -15),
								this.ys[lane], 0, lane);
						return false;
					}
					break;
				case 40:
					switch (this.cellValues[lane]) {
					case 8:
						this.spriteX2[lane] += this.facing2 == 0 ? 8 : -8;
						this.spawnEffect(21,
								this.spriteX2[lane] + (this.spriteFacing[lane] == 0 ? 15 : -15),
								this.ys[lane], 0, lane);
						return false;
					}
				}
				break;
			default:
				break;
			}

			switch (this.state) {
			case 1:
			case 2:
				this.boostBar += this.scoreMultiplier * 5 * (this.cooldowns[3] > 0 ? 2 : 1);
				this.animIds[lane] = 4;
				break;
			case 3:
			case 4:
			case 5:
			case 6:
				this.boostBar += this.scoreMultiplier * 7 * (this.cooldowns[3] > 0 ? 2 : 1);
				this.animIds[lane] = this.difficulty2 == 1 ? 5 : 6;
				break;
			case 7:
				this.boostBar += this.scoreMultiplier * 10 * (this.cooldowns[3] > 0 ? 2 : 1);
				this.animIds[lane] = 9;
				break;
			case 8:
				// With this themeId, state 8 kills without adding to boostBar.
				if (this.themeId != 8357571) {
					this.boostBar += this.scoreMultiplier * 5 * (this.cooldowns[3] > 0 ? 2 : 1);
				}

				this.animIds[lane] = 10;
				break;
			case 9:
				this.boostBar += this.scoreMultiplier * 10 * (this.cooldowns[3] > 0 ? 2 : 1);
				this.animIds[lane] = 11;
				break;
			case 10:
				this.boostBar += this.scoreMultiplier * 10 * (this.cooldowns[3] > 0 ? 2 : 1);
				this.animIds[lane] = 12;
				break;
			case 11:
				this.boostBar += this.scoreMultiplier * 10 * (this.cooldowns[3] > 0 ? 2 : 1);
				this.animIds[lane] = 13;
				break;
			case 12:
				this.boostBar += this.scoreMultiplier * 10 * (this.cooldowns[3] > 0 ? 2 : 1);
				// State 12 also adds 20 to health, capped at maxHp, and spawns effect 67 at the
				// player position. Example: maxHp 100 and health 90 end at 100.
				this.health += 20;
				if (this.health > this.maxHp) {
					this.health = this.maxHp;
				}

				this.spawnEffect(67, this.playerX, this.playerLane, 0, 0);
				this.animIds[lane] = 14;
				break;
			case 14:
				this.animIds[lane] = 16;
				break;
			case 15:
				// State 15 counts hits per slot in cellStacks and refuses once the count reaches
				// gridHeight[1] + 1; with gridHeight[1] 2 and a count starting at 0, three hits
				// succeed and the fourth is refused.
				if (this.cellStacks[lane] >= this.gridHeight[1] + 1) {
					return false;
				}

				++this.cellStacks[lane];
				this.animIds[lane] = 17;
				break;
			case 16:
				this.animIds[lane] = 18;
				break;
			case 20:
			case 21:
			case 22:
			case 23:
				this.boostBar += this.scoreMultiplier * 5 * (this.cooldowns[3] > 0 ? 2 : 1);
				this.animIds[lane] = 4;
				break;
			case 31:
				this.animIds[lane] = 15;
				break;
			case 36:
				this.animIds[lane] = 16;
			}

			// Every path that reaches here kills the unit, including states with no case above,
			// which leave animIds unchanged.
			this.killUnit(lane);
			return true;
		}
	}

	/**
	 * Kill path used in state 10: no guards and no boostBar gain; animIds is set to 12 only when the
	 * kind is not 22, and killUnit runs either way.
	 */
	void setActing(int lane) {
		if (this.blockedLanes[lane] != 22) {
			this.animIds[lane] = 12;
		}

		this.killUnit(lane);
	}

	/**
	 * Tests whether the unit in lane reaches the player, who must be on exactly the same row, and
	 * on a hit puts the player into state 26. The player's box spans 21 pixels, and the unit's
	 * reach extends from spriteX2 in the direction given by spriteFacing. Example: facing2 0 and
	 * playerX 100 give 117 and 96; a unit at 110 facing 1 with reach 20 gives 90 to 110, and since
	 * 117 > 90 and 96 < 110 it counts as a hit.
	 */
	boolean tryLunge(int lane, int reach) {
		switch (this.state) {
		case -1:
		case 14:
		case 15:
		case 16:
		case 17:
		case 27:
		case 28:
		case 34:
		case 36:
			return false;
		default:
			switch (this.blockedLanes[lane]) {
			case -1:
				return false;
			default:
				if (this.playerLane == this.ys[lane]) {
					if (this.facing2 == 0) {
						this.hitStart = this.playerX + 17;
						this.hitEnd = this.playerX - 4;
					} else {
						this.hitStart = this.playerX + 4;
						this.hitEnd = this.playerX - 17;
					}

					if (this.spriteFacing[lane] == 1) {
						this.rangeMin = this.spriteX2[lane] - reach;
						this.rangeMax = this.spriteX2[lane];
					} else {
						this.rangeMin = this.spriteX2[lane];
						this.rangeMax = this.spriteX2[lane] + reach;
					}

					if (this.hitStart > this.rangeMin && this.hitEnd < this.rangeMax) {
						// Type 29 reports a hit to the caller without changing any player state.
						if (this.cellTypes[lane] == 29) {
							return true;
						}

						// When leftUnitType is 12 and comboPhase is 1, a hit from any type except
						// 23 or 24 is turned aside: comboPhase moves to 2, effect 21 appears in
						// front of the player, and false is returned.
						if (this.leftUnitType == 12 && this.comboPhase == 1) {
							boolean unshielded = this.cellTypes[lane] != 23
								&& this.cellTypes[lane] != 24;

							boolean parried = unshielded;

							if (parried) {
								this.comboPhase = 2;
								this.spawnEffect(21,
										this.playerX + (this.facing2 == 0 ? 15 : -15), this.playerLane, 0, 0);
								return false;
							}
						}

						this.activeCount = 2;
						// A player facing away is shifted 9 pixels while turning; facing2 is then
						// set to the opposite of spriteFacing in every case.
						if (this.spriteFacing[lane] == 1) {
							if (this.facing2 == 1) {
								this.facing2 = 0;
								this.playerX -= 9;
							}
						} else if (this.facing2 == 0) {
							this.facing2 = 1;
							this.playerX += 9;
						}

						this.facing2 = this.spriteFacing[lane] ^ 1;
						this.state = 26;
						this.nextState2 = -1;
						this.subState = 0;
						this.attackStep = 0;
						++this.fAtt;
						// The frameIds index depends only on themeId: 28 for that value, otherwise
						// 4.
						this.animId = this.frameIds[this.themeId == 8357571 ? 28 : 4];
						this.applyPenalty(lane);
						this.spawnEffect(1,
								this.playerX + (this.facing2 == 0 ? 0 : 0), this.playerLane, 0, 0);
						// Snap the player back onto the nearest lane
						if (this.playerLane != this.laneTop && this.playerLane != this.laneMid
								&& this.playerLane != this.laneBottom) {
							// A row less than 18 past a lane snaps up to that lane. Example:
							// laneTop 40, laneMid 80 and playerLane 60 is not below 58 but is
							// below 98, so it becomes laneMid.
							if (this.playerLane < this.laneTop + 18) {
								this.playerLane = this.laneTop;
							} else if (this.playerLane < this.laneMid + 18) {
								this.playerLane = this.laneMid;
							} else {
								this.playerLane = this.laneBottom;
							}
						}

						return true;
					}

					return false;
				}

			}

			return false;

		}

	}

	/**
	 * Like tryLunge, but it accepts a row difference of up to 8, has no type-29 case, calls
	 * neither applyPenalty nor the lane snap, and leaves the player in state 27, pushed 10 pixels
	 * along the new facing.
	 */
	boolean tryDash(int lane, int reach) {
		switch (this.state) {
		case -1:
		case 14:
		case 15:
		case 16:
		case 17:
		case 27:
		case 28:
		case 34:
		case 36:
			return false;
		default:
			switch (this.blockedLanes[lane]) {
			case -1:
				return false;
			default:
				if (this.abs(this.playerLane - this.ys[lane]) <= 8) {
					if (this.facing2 == 0) {
						this.hitStart = this.playerX + 17;
						this.hitEnd = this.playerX - 4;
					} else {
						this.hitStart = this.playerX + 4;
						this.hitEnd = this.playerX - 17;
					}

					if (this.spriteFacing[lane] == 1) {
						this.rangeMin = this.spriteX2[lane] - reach;
						this.rangeMax = this.spriteX2[lane];
					} else {
						this.rangeMin = this.spriteX2[lane];
						this.rangeMax = this.spriteX2[lane] + reach;
					}

					if (this.hitStart > this.rangeMin && this.hitEnd < this.rangeMax) {
						if (this.leftUnitType == 12 && this.comboPhase == 1) {
							boolean unshielded = this.cellTypes[lane] != 23
								&& this.cellTypes[lane] != 24;

							boolean parried = unshielded;

							if (parried) {
								this.comboPhase = 2;
								this.spawnEffect(21,
										this.playerX + (this.facing2 == 0 ? 15 : -15), this.playerLane, 0, 0);
								return false;
							}
						}

						this.activeCount = 2;
						this.facing2 = this.spriteFacing[lane] ^ 1;
						this.state = 26;
						this.nextState2 = -1;
						this.subState = 0;
						this.attackStep = 0;
						++this.fAtt;
						this.animId = this.frameIds[this.themeId == 8357571 ? 28 : 4];
						this.state = 27;
						this.playerX += this.facing2 == 0 ? 10 : -10;
						this.spawnEffect(1,
								this.playerX + (this.facing2 == 0 ? 0 : 0), this.playerLane, 0, 0);
						return true;
					}

					return false;
				}

			}

			return false;
		}
	}

	/**
	 * Hit test for an effect slot rather than a unit slot. It uses cellX, cellY and cellDir;
	 * reachA and reachB give the reach on the two sides and are swapped when cellDir is not 1.
	 * Example: cellX 50, cellDir 1, reachA 10, reachB 4 gives a range of 40 to 54.
	 */
	boolean tryHitBy(int unit, int reachA, int reachB) {
		switch (this.state) {
		case -1:
		case 14:
		case 15:
		case 16:
		case 17:
		case 27:
		case 28:
		case 34:
		case 36:
			return false;
		default:
			if (this.playerLane == this.cellY[unit]) {
				if (this.facing2 == 0) {
					this.hitStart = this.playerX + 17;
					this.hitEnd = this.playerX - 4;
				} else {
					this.hitStart = this.playerX + 4;
					this.hitEnd = this.playerX - 17;
				}

				if (this.cellDir[unit] == 1) {
					this.rangeMin = this.cellX[unit] - reachA;
					this.rangeMax = this.cellX[unit] + reachB;
				} else {
					this.rangeMin = this.cellX[unit] - reachB;
					this.rangeMax = this.cellX[unit] + reachA;
				}

				if (this.hitStart > this.rangeMin && this.hitEnd < this.rangeMax) {
					// These kinds report a hit without changing the player's state.
					switch (this.enemyKinds[unit]) {
					case 2:
					case 3:
					case 4:
					case 45:
					case 46:
					case 47:
					case 48:
					case 49:
					case 50:
						return true;
					default:
						// During the combo window the hit is absorbed; unlike in tryLunge, true is
						// returned, and effect 21 goes into a free slot after unit.
						if (this.leftUnitType == 12 && this.comboPhase == 1) {
							this.comboPhase = 2;
							this.spawnNextSprite(21,
									this.playerX + (this.facing2 == 0 ? 15 : -15), this.playerLane, 0, 0, unit);
							return true;
						}

						this.activeCount = 2;
						// Kind 14 keeps the current facing, kind 7 faces the same way as cellDir,
						// and every other kind faces opposite to it.
						if (this.enemyKinds[unit] != 14) {
							this.facing2 = this.cellDir[unit] ^ 1;
						}

						if (this.enemyKinds[unit] == 7) {
							this.facing2 = this.cellDir[unit];
						}

						this.state = 26;
						this.nextState2 = -1;
						this.subState = 0;
						this.attackStep = 0;
						++this.fAtt;
						this.animId = this.frameIds[this.themeId == 8357571 ? 28 : 4];
						this.applyWeaponPenalty(unit);
						this.spawnNextSprite(1,
								this.playerX + (this.facing2 == 0 ? 0 : 0), this.playerLane, 0, 0, unit);
						return true;
					}
				}
			}

			return false;
		}
	}

	/**
	 * Only kind-23 slots on the player's row with hitPoints of at least 3 are checked, against a
	 * 22-pixel box in front of the player and a range built from durations and leftExtent. Each
	 * overlapping call spawns effect 1 and, while buffer is positive, spends one unit of it on a
	 * trySpawn 21 pixels ahead, so buffer caps how many spawns one slot yields.
	 */
	void collectItems() {
		int count = 0;

			for(int i = 0; i < 20; ++i) {
				switch (this.blockedLanes[i]) {
				case 23:
					if (this.playerLane == this.ys[i] && this.hitPoints[i] >= 3) {
						if (this.facing2 == 0) {
							this.hitStart = this.playerX + 22;
							this.hitEnd = this.playerX;
						} else {
							this.hitStart = this.playerX;
							this.hitEnd = this.playerX - 22;
						}

						if (this.spriteFacing[i] == 1) {
							this.rangeMin = this.spriteX2[i] - this.durations[i];
							this.rangeMax = this.spriteX2[i] + this.leftExtent[i];
						} else {
							this.rangeMin = this.spriteX2[i] - this.leftExtent[i];
							this.rangeMax = this.spriteX2[i] + this.durations[i];
						}

						if (this.hitStart > this.rangeMin && this.hitEnd < this.rangeMax) {
							this.activeCount = 2;
							this.spawnEffect(1,
									this.playerX + (this.facing2 == 0 ? 13 : -13), this.playerLane + 10, 0, i);
							if (this.buffer[i] > 0) {
								--this.buffer[i];
								this.trySpawn(this.playerX + (this.facing2 == 0 ? 21 : -21), this.playerLane, i);
							}
						}
					}
				default:
				}
			}

	}

	/**
	 * Floors health at 0; no upper bound is applied here, unlike the maxHp cap in tryAdvance.
	 */
	void clampHealth() {
		if (this.health < 0) {
			this.health = 0;
		}

	}

	/**
	 * A slot whose currentValues is zero or below gets animIds 23 and has anchorX reset to baseX;
	 * any positive value returns it to animIds 0.
	 */
	void settleUnit(int unit) {
		if (this.currentValues[unit] <= 0) {
			this.animIds[unit] = 23;
			this.anchorX[unit] = this.baseX[unit];
		} else {
			this.animIds[unit] = 0;
		}

	}

	/**
	 * Takes the first free slot of 25; when every slot is in use, the request is dropped with no
	 * error.
	 */
	void spawnEffect(int kind, int x, int y, int dir, int source) {
		for(int slot = 0; slot < 25; ++slot) {
			if (this.active[slot] == -1) {
				this.initSprite(kind, x, y, dir, source, slot);
				return;
			}
		}

	}

	/**
	 * Fills every per-slot field before the kind switch, so kinds without a case still start from
	 * zeroed counters and a row class. source is stored in enemyCells, and several kinds also use
	 * it as an index into the unit arrays, so for those it must be a valid unit slot.
	 */
	void initSprite(int kind, int x, int y, int dir, int source, int slot) {
		this.active[slot] = 0;
		this.enemyKinds[slot] = kind;
		this.objectLayer[slot] = 0;
		this.cellDir[slot] = dir;
		this.delays[slot] = 0;
		this.cellX[slot] = x;
		this.cellY[slot] = y;
		this.blinkIds[slot] = 0;
		this.colorBuffer[slot] = 0;
		this.enemyCells[slot] = source;
		this.frames[slot] = -1;
		// Classify the row relative to the three lanes
		if (this.laneTop == y) {
			this.frames[slot] = 0;
		} else if (this.laneTop < y && y < this.laneMid) {
			this.frames[slot] = 1;
		} else if (this.laneMid == y) {
			this.frames[slot] = 2;
		} else if (this.laneMid < y && y < this.laneBottom) {
			this.frames[slot] = 3;
		} else if (this.laneBottom == y) {
			this.frames[slot] = 4;
		} else if (this.laneBottom < y) {
			this.frames[slot] = 5;
		}

		// Kind-specific setup: colorBuffer gets a start value, sometimes randomised, and some
		// kinds force frames to 5.
		switch (kind) {
		case 1:
			this.colorBuffer[slot] = -40;
			// A negative source overrides the default -40 for kind 1.
			if (source < 0) {
				this.colorBuffer[slot] = source;
			}
			break;
		case 2:
		case 3:
		case 4:
			this.colorBuffer[slot] = -10;
			// The image index steps by 3 per kind: kind 2 uses spriteIds[5], kind 3 spriteIds[8]
			// and kind 4 spriteIds[11].
			this.imageIds[slot] = this.spriteIds[5
					+ 3 * (this.enemyKinds[slot] - 2)];
			// Packs two random values, one in the low bits and one shifted up by 8, because <<
			// binds tighter than |.
			this.enemyCells[slot] = this.randomRange(0, 14)
					| this.randomRange(0, 3) << 8;
			break;
		case 5:
			if (this.cellTypes[source] == 35) {
				this.colorBuffer[slot] = -18;
			}
			break;
		case 10:
			// Kind 10 takes its start value from the source unit's type when source is a unit
			// slot, otherwise from subState in state 14, otherwise from state.
			if (source >= 0 && source < 20) {
				switch (this.cellTypes[source]) {
				case 10:
				case 16:
				case 17:
					this.colorBuffer[slot] = -21;
					break;
				case 11:
				case 12:
					this.colorBuffer[slot] = -25;
					break;
				case 18:
					this.colorBuffer[slot] = -14;
					break;
				case 34:
					if (this.attackTicks[source] % 2 == 1) {
						// Odd and even attackTicks place the effect 29 or 13 pixels along cellDir,
						// negative when cellDir is 0.
						this.cellX[slot] += this.cellDir[slot] == 0 ? -29 : 29;
						this.colorBuffer[slot] = -18;
					} else {
						this.cellX[slot] += this.cellDir[slot] == 0 ? -13 : 13;
						this.colorBuffer[slot] = -16;
					}
					break;
				case 35:
					this.colorBuffer[slot] = -26;
					break;
				case 40:
					if (this.cellValues[source] == 8) {
						switch (this.attackTicks[source]) {
						case 4:
						case 7:
							if (this.cellDir[slot] == this.spriteFacing[source]) {
								this.colorBuffer[slot] = -23;
							} else {
								this.colorBuffer[slot] = -26;
							}
							break;
						case 11:
							if (this.cellDir[slot] == this.spriteFacing[source]) {
								this.colorBuffer[slot] = -20;
							} else {
								this.colorBuffer[slot] = -24;
							}
							break;
						case 15:
						case 18:
							this.colorBuffer[slot] = -23;
						}
					} else {
						this.colorBuffer[slot] = -26;
					}
					break;
				default:
					break;
				}
			} else if (this.state == 14) {
				switch (this.subState) {
				case 3:
				case 5:
					if (this.cellDir[slot] == this.facing2) {
						this.colorBuffer[slot] = -23;
					} else {
						this.colorBuffer[slot] = -26;
					}
					break;
				case 7:
					if (this.cellDir[slot] == this.facing2) {
						this.colorBuffer[slot] = -20;
					} else {
						this.colorBuffer[slot] = -24;
					}
					break;
				case 9:
				case 11:
					this.colorBuffer[slot] = -23;
				}
			} else {
				this.colorBuffer[slot] = -26;
				if (this.state == 7 || this.state == 12 || this.state == 10 || this.state == 9
						|| this.state == 11) {
					this.colorBuffer[slot] = -23;
				}
			}
			break;
		case 11:
			// Randomised start: a randomRange return of 5 gives -23.
			this.colorBuffer[slot] = -28 + this.randomRange(0, 18);
			break;
		case 12:
			this.colorBuffer[slot] = -18 + this.randomRange(0, 18);
			// Kind 12 moves dir into delays and clears cellDir.
			this.delays[slot] = dir;
			this.cellDir[slot] = 0;
			if (this.cellTypes[source] == 38) {
				this.frames[slot] = 5;
			}
			break;
		case 16:
			this.colorBuffer[slot] = this.cellTypes[source] == 38 ? -22 : -42;
			break;
		case 20:
			this.imageIds[slot] = this.baseX[source];
			break;
		case 21:
			this.colorBuffer[slot] = -20;
			this.frames[slot]++;
			break;
		case 22:
			this.colorBuffer[slot] = this.cellCooldown[source];
			break;
		case 23:
			this.frames[slot] = -1;
			break;
		case 40:
			// Kind 40 sets its image and then falls into the shared case that sets frames to 5.
			this.imageIds[slot] = this.spriteIds[63];
		case 27:
		case 29:
		case 42:
		case 43:
		case 60:
		case 62:
		case 68:
		case 82:
		case 83:
			this.frames[slot] = 5;
			break;
		case 30:
			this.frames[slot]++;
			this.frames[slot] = 5;
			break;
		case 41:
			this.imageIds[slot] = this.badgeImages[40];
			this.frames[slot] = 5;
			break;
		case 44:
			// Kind 44 also resets caption, attackPower and keyCode, and cursor, which paintFrame
			// passes to drawWrappedText.
			this.caption = "";
			this.cursor = 0;
			this.attackPower = 0;
			this.frames[slot] = 5;
			this.keyCode = -1;
			break;
		case 63:
		case 65:
			this.colorBuffer[slot] = -24;
			break;
		case 64:
			// Same base as kinds 63 and 65, shifted by randomRange(0, 30) - 15; a return of 15
			// keeps -24.
			this.colorBuffer[slot] = -24 + this.randomRange(0, 30) - 15;
			break;
		case 66:
			this.delays[slot] = this.cellBlocked[source];
			break;
		case 71:
		case 72:
		case 77:
			this.frames[slot] = 5;
			break;
		case 73:
			this.imageIds[slot] = ImageTable.imageIds[137];
			this.colorBuffer[slot] = -16;
			break;
		case 74:
			this.imageIds[slot] = ImageTable.imageIds[220];
			this.colorBuffer[slot] = -5;
			break;
		case 75:
			this.imageIds[slot] = this.spriteIds[84];
			this.colorBuffer[slot] = -15;
			break;
		case 81:
			this.imageIds[slot] = ImageTable.imageIds[135];
			this.frames[slot] = 5;
			break;
		default:
			break;
		}

	}

	/**
	 * Same as spawnEffect, but it searches only the slots after slot, so with slot 24 nothing is
	 * created.
	 */
	void spawnNextSprite(int kind, int x, int y, int dir, int source, int slot) {
		for(int next = slot + 1; next < 25; ++next) {
			if (this.active[next] == -1) {
				this.initSprite(kind, x, y, dir, source, next);
				break;
			}
		}

	}

	/**
	 * The first call builds the layout between beginBuffer and endBuffer and sets initialized;
	 * every later call uses flushBuffer instead. Each translate is undone in turn, so graphics
	 * ends the frame at its original origin.
	 */
	void paintFrame() {
		if (!this.initialized) {
			this.beginBuffer();
			this.initialized = true;
			this.initLayout();
			this.endBuffer();
		} else {
			this.flushBuffer();
		}

		// noBlend stays true for the status, header and scene and is cleared only before
		// drawStageOverlay.
		this.noBlend = true;
		this.drawStatus();
		// Clips out the top 30 and bottom 16 pixels; for example, screenHeight 320 leaves a
		// 274-pixel band.
		this.setScaledClip(0, 30, this.screenWidth2, this.screenHeight2 - 30 - 16);
		this.drawRoundHeader();
		this.graphics.translate(0, 27);
		this.renderFrame();
		this.drawLayer(5);
		this.graphics.translate(0, -27);
		this.updateBlinkEffect();
		this.graphics.translate(0, 27);
		this.noBlend = false;
		this.drawStageOverlay();
		this.graphics.translate(0, -27);
		this.resetClip();
		// A non-zero menuState selects the storyIntro text shown in the panel, with cursor passed
		// to the text drawer.
		if (this.menuState != 0) {
			this.initLayout(this.screenHeight - 64 - 15, 79, 1);
			this.drawSlot(2, this.screenHeight2 - this.bannerY, this.buttonIds[7]);
			this.drawSpriteAlpha(46, this.screenHeight2 - this.seed, 126, 38,
					GameText.storyIntro[this.menuState], this.cursor, this.colorWhite());
			this.drawStatusIcons(1, 0, 0);
		} else {
			if (this.running) {
				this.graphics.translate(0, -51);
				this.fillRectRaw(0, this.screenHeight - 15 - 8, 36, 15, 60, 103, 215);
				this.drawStatusIcons(2, 0, 0);
				this.graphics.translate(0, 51);
			}

			// running is reset to true every frame after the check, so a false value suppresses
			// the icon box for one frame only.
			this.running = true;
		}

	}

	/**
	 * Draws the static parts, with the intro and shop shifted down 20 pixels.
	 */
	void initLayout() {
		this.clearScreen();
		this.drawHeader();
		this.drawMenu();
		this.graphics.translate(0, 20);
		this.drawIntro();
		this.drawShop();
		this.graphics.translate(0, -20);
	}

	/**
	 * Static top strip behind the badges: the panel tile down to pixel 50, where the play band's
	 * clip begins (layout row 30 is 30 * 14 / 10 + 8), closed by a 2-pixel edge.
	 */
	void drawHeader() {
		this.offsetY = 0;
		this.clipWidth = this.screenHeight;
		this.screenHeight2 = this.screenHeight * 10 / 14 + 1;
		this.resetClip();
		this.setClipClamped(0, 0, this.backgroundTiles, 50);
		this.drawTiledRegion(this.badgeImages[0], 0, 0, this.backgroundTiles, 50, 0, 0, 0, 0);
		this.setClipClamped(0, 48, this.backgroundTiles, 2);
		this.drawTiledRegion(this.badgeImages[1], 0, 48, this.backgroundTiles, 2, 0, 0, 0, 0);
		this.offsetY = 8;
		this.clipWidth = 288;
		this.screenHeight2 = 202;
		this.resetClip();
	}

	/**
	 * The four unit badges under drawSlots' frames: a slot frame 2 pixels up and left of each
	 * 19 x 19 icon at x 139 + 26 * i, y 14. The icons are badgeImages[32 + 2 * i], the plain
	 * partners of the boost icons badgeImages[33 + 2 * i] that drawSlots flashes at the same spot.
	 */
	void drawMenu() {
		this.offsetY = 0;
		this.clipWidth = this.screenHeight;
		this.screenHeight2 = this.screenHeight * 10 / 14 + 1;
		this.resetClip();
		for (int i = 0; i < 4; i++) {
			this.drawIcon(137 + 26 * i, 12, this.badgeImages[16]);
			this.drawIcon(139 + 26 * i, 14, this.badgeImages[32 + 2 * i]);
		}
		this.offsetY = 8;
		this.clipWidth = 288;
		this.screenHeight2 = 202;
		this.resetClip();
	}

	/**
	 * Static bottom strip from pixel 268, where the play band's clip ends, to the bottom of the
	 * screen. initLayout draws it 20 pixels down, so with offsetY 8 y 240 lands on pixel 268.
	 */
	void drawIntro() {
		this.setClipClamped(0, 240, this.backgroundTiles, this.screenHeight - 268);
		this.drawTiledRegion(this.badgeImages[0], 0, 240, this.backgroundTiles, this.screenHeight - 268, 0, 0, 0, 0);
		this.setClipClamped(0, 240, this.backgroundTiles, 2);
		this.drawTiledRegion(this.badgeImages[1], 0, 240, this.backgroundTiles, 2, 0, 0, 0, 0);
		this.resetClip();
	}

	/**
	 * Empty track of drawProgress's coin bar, in the same place and shift (x 29 to 213, y 246,
	 * 4 high, 20 pixels down), so the bar's caps and segments are drawn over it.
	 */
	void drawShop() {
		this.setClipClamped(29, 246, 185, 4);
		this.drawTiledRegion(24, 29, 246, 185, 4, 0, 0, 0, 0);
		this.resetClip();
	}

	/**
	 * Progress is drawn 20 pixels down and stats 15 pixels down, each offset undone right after.
	 */
	void drawStatus() {
		this.drawQueue();
		this.drawSlots();
		this.graphics.translate(0, 20);
		this.drawProgress();
		this.graphics.translate(0, -20);
		this.graphics.translate(0, 15);
		this.drawStats();
		this.graphics.translate(0, -15);
	}

	/**
	 * killUnit sets blinkTimer to 1 and blinkId to the kill count. For the next 16 frames the
	 * count is shown centred at the top of the play band, on every other frame (blinkPhase2 0),
	 * then blinkTimer returns to 0. A new kill restarts the count from 1.
	 */
	void updateBlinkEffect() {
		if (this.blinkTimer > 0) {
			if (this.blinkPhase2 == 0) {
				this.drawNumber(this.centerX, 34, this.blinkId, 0, 2, 1);
			}
			if (++this.blinkTimer > 16) {
				this.blinkTimer = 0;
			}
		}
	}

	/**
	 * While a hint panel is open (menuState not 0) the stage stands still; the play band is
	 * dimmed with tile 24 at level 2 so the panel stands out. It is drawn in the scene's
	 * translation and clip, after noBlend is cleared, so the tint is translucent.
	 */
	void drawStageOverlay() {
		if (this.menuState != 0) {
			this.drawTiledTinted(24, 0, 0, this.screenWidth2, this.screenHeight2, 2, 0, 0, 0);
		}
	}

	/**
	 * Picks boxY from steps. activeCount advances by one per call until it reaches 3, then holds;
	 * a strike resets it to 2, so the next two frames use steps[2] and then steps[3].
	 */
	void drawRoundHeader() {
		int[] steps = this.steps;
		int activeCount;
		// Advance through the step table, holding at the last entry
		if (this.activeCount < 3) {
			activeCount = this.activeCount;
			this.activeCount = activeCount + 1;
		} else {
			activeCount = 3;
		}

		this.boxY = steps[activeCount];
		this.graphics.translate(0, 28);
		// The scene comes from AnimTable.animations, indexed by level and cellCode, and is drawn
		// 28 pixels down.
		this.renderer.drawScene(AnimTable.animations[this.level][this.cellCode]);
		this.graphics.translate(0, -28);
	}

/*
 * Draws one frame of a lane-based scene in depth order. renderFrame first calls drawLayer2(-1),
 * then walks five depth bands; for each band it draws the matching effects, then every occupied
 * slot and the player whose vertical position falls in that band, then drawLayer. drawSprite
 * handles slot indices 0–19 and the player at index 20. For the player it also moves the follower
 * and advances its animation, so it changes state each time it runs. It reads the shared field
 * layer, which renderFrame sets, and adds cameraY to horizontal and boxY to vertical positions.
 * drawLayer2 draws up to 25 effect entries tagged with a band.
 */

        /**
         * Three vertical thresholds that split depth into five bands: exactly laneTop, strictly
         * between laneTop and laneMid, exactly laneMid, strictly between laneMid and laneBottom,
         * and exactly laneBottom. A slot or player whose y is above laneTop or below laneBottom
         * matches no band, so renderFrame never draws it.
         */
        int laneTop;
        public int hasScroll;
        public int rightUnitType;
        public int rightFrame;
        public int animPhase;
        public int rightX;
        public int rightBaseX;
        public int animOffsetX;
        public int animOffsetY;
        /**
         * Indexed by animPhase, which cycles 0–7, so both tables need at least eight entries.
         */
        public final int[] animXTable;
        /**
         * Loop counter kept as a field and used only by drawSprite's multi-part case.
         */
        int partIndex;
        /**
         * Current depth band (0–4), set by renderFrame's loop and read by drawSprite to repeat the
         * band test for the player.
         */
        int layer;
        String text;
        /**
         * 25 effect entries for drawLayer2: an active value of -1 means unused, frames holds the
         * band the effect belongs to, and enemyKinds chooses what is drawn.
         */
        int[] active;
        public final int screenWidth3;
        /**
         * Per-slot part list for cell types 36 and 37. Element 0 is the part count, and part p
         * uses elements 5p+1 to 5p+5, so a row needs at least 5*count+1 entries.
         */
        int[][] objFrames;

    void renderFrame()
    {

        // Band -1 is drawn before any sprite, so those effects always sit underneath everything
        // else.
        drawLayer2(-1);

        for(layer = 0; layer < 5; layer++)
        {
            drawLayer2(layer);

            // Index 20 stands for the player and uses playerLane as its depth. Within a band the
            // slots are drawn in index order and the player comes last, so the player overlaps
            // slots in the same band.
            for(int i = 0; i <= 20; i++)
            {
                int playerFlip;
                if(i < 20)
                {
                    if(blockedLanes[i] != -1)
                    {
                        playerFlip = ys[i];
                    } else {
                        // Empty slots are skipped before the band test, so their ys values are
                        // never read.
                        continue;
                    }
                } else {
                    playerFlip = playerLane ;
                }
                // The five cases do not overlap, so each slot and the player is drawn at most once
                // per frame.
                switch(layer)
                {
                    case 0:
                        if(laneTop == playerFlip)
                            drawSprite(i);
                        break;
                    case 1:
                        if(laneTop < playerFlip && playerFlip < laneMid)
                            drawSprite(i);
                        break;
                    case 2:
                        if(laneMid == playerFlip)
                            drawSprite(i);
                        break;
                    case 3:
                        if(laneMid < playerFlip && playerFlip < laneBottom)
                            drawSprite(i);
                        break;
                    case 4:
                        if(laneBottom == playerFlip)
                            drawSprite(i);
                        break;
                }
            }

            // Called after the band's sprites, so its output lies on top of them.
            drawLayer(layer);
        }

    }

    void drawSprite(int index)
    {
        {
            char[] scratch = new char[21];
            char[] scratch2 = new char[21];
            // Player path. The band test below repeats the one in renderFrame. The code after that
            // switch (follower, overlay, timer bar) runs whenever index 20 is drawn, whatever the
            // band.
            if(index == 20)
            {
                switch(layer)
                {
                    case 0:
                        if(laneTop == playerLane)
                        {
                            // The frameIds[21] image goes at the player's feet without bobOffset
                            // and is left out when animId equals frameIds[22]. The body is then
                            // drawn over it with bobOffset added, so only the body bobs.
                            if(animId != frameIds[22]) {
                                drawSpriteRotated(cameraY + playerX + flip, boxY + playerLane, frameIds[21], 1, 0, facing2, 0);
                            }
                            drawSpriteMirrored(cameraY + playerX + flip, boxY + playerLane + bobOffset, animId, facing2);
                        }
                        break;
                    case 1:
                        if(laneTop < playerLane && playerLane < laneMid)
                        {
                            if(animId != frameIds[22]) {
                                drawSpriteRotated(cameraY + playerX + flip, boxY + playerLane, frameIds[21], 1, 0, facing2, 0);
                            }
                            drawSpriteMirrored(cameraY + playerX + flip, boxY + playerLane + bobOffset, animId, facing2);
                        }
                        break;
                    case 2:
                        if(laneMid == playerLane)
                        {
                            if(animId != frameIds[22]) {
                                drawSpriteRotated(cameraY + playerX + flip, boxY + playerLane, frameIds[21], 1, 0, facing2, 0);
                            }
                            drawSpriteMirrored(cameraY + playerX + flip, boxY + playerLane + bobOffset, animId, facing2);
                        }
                        break;
                    case 3:
                        if(laneMid < playerLane && playerLane < laneBottom)
                        {
                            if(animId != frameIds[22]) {
                                drawSpriteRotated(cameraY + playerX + flip, boxY + playerLane, frameIds[21], 1, 0, facing2, 0);
                            }
                            drawSpriteMirrored(cameraY + playerX + flip, boxY + playerLane + bobOffset, animId, facing2);
                        }
                        break;
                    case 4:
                        if(laneBottom == playerLane)
                        {
                            if(animId != frameIds[22]) {
                                drawSpriteRotated(cameraY + playerX + flip, boxY + playerLane, frameIds[21], 1, 0, facing2, 0);
                            }
                            drawSpriteMirrored(cameraY + playerX + flip, boxY + playerLane + bobOffset, animId, facing2);
                        }
                        break;
                }

                // Overlay driven by comboPhase. It is suppressed in state 34 and on stage 2110000.
                if(comboPhase != 0 && state != 34 && stageCode != 2110000) {
                    drawSpriteRotated(cameraY + highlightOffsetX + frameCode, boxY + playerY + highlightHeight, animTick2, 0, 0, facing, animFrame3);
                }

                if(hasScroll != 0 )
                {
                    // The follower's horizontal target is 20 units ahead of the player: +20 when
                    // facing2 is 0, −20 otherwise.
                    int cameraDesiredX = playerX + 20 * ((facing2 == 0) ? 1 : -1);
                    // Eases toward the target by half the remaining distance, clamped to 1–10 per
                    // frame, and snaps when it passes. Example: rightX 100, target 130 steps to
                    // 110, 120, 125, 127, 128, 129, 130.
                    if(rightX != cameraDesiredX)
                    {
                        if(rightX > cameraDesiredX)
                        {
                            rightX -= max(1,min(10,(rightX - cameraDesiredX)>>1));
                            if(rightX < cameraDesiredX)
                                rightX = cameraDesiredX;
                        } else if(rightX < cameraDesiredX)
                        {
                            rightX += max(1,min(10,(cameraDesiredX - rightX)>>1));
                            if(rightX > cameraDesiredX)
                                rightX = cameraDesiredX;
                        }
                    }

                    // Vertical follow uses the same half-distance, 1–10 step rule, aiming directly
                    // at playerLane with no offset.
                    int desiredX2 = playerLane;
                    if(rightBaseX != desiredX2)
                    {
                        if(rightBaseX > desiredX2)
                        {
                            rightBaseX -= max(1,min(10,(rightBaseX - desiredX2)>>1));
                            if(rightBaseX < desiredX2)
                                rightBaseX = desiredX2;
                        } else if(rightBaseX < desiredX2)
                        {
                            rightBaseX += max(1,min(10,(desiredX2 - rightBaseX)>>1));
                            if(rightBaseX > desiredX2)
                                rightBaseX = desiredX2;
                        }
                    }
                    // The offsets are read before animPhase is advanced, so this frame uses the
                    // current phase.
                    animOffsetX = animXTable[animPhase];
                    animOffsetY = animYTable[animPhase];

                    // Each unit type owns four consecutive spriteIds starting at 68 for type 13
                    // (type 14 uses 72–75). rightUnitType must be at least 13, or the index goes
                    // negative and the array access throws. Over the 8-phase cycle the four frames
                    // play twice.
                    switch(animPhase % 4)
                    {
                        case 0:
                            rightFrame = spriteIds[68 + 4 * (rightUnitType - 13)];
                            break;
                        case 1:
                            rightFrame = spriteIds[69 + 4 * (rightUnitType - 13)];
                            break;
                        case 2:
                            rightFrame = spriteIds[70 + 4 * (rightUnitType - 13)];
                            break;
                        case 3:
                            rightFrame = spriteIds[71 + 4 * (rightUnitType - 13)];
                            break;
                    }
                    // Advances once per call. renderFrame draws the player at most once per frame,
                    // and only while playerLane lies inside a band.
                    animPhase = (animPhase + 1) % 8;

                    // On stage 2110000 the follower still moves and animates but is not drawn.
                    if(stageCode != 2110000) {
                        drawSprite(cameraY + rightX + animOffsetX, boxY + rightBaseX + animOffsetY, rightFrame);
                    }
                }
                // Timer bar shown while flashTimer2 is 100–116. Unlike the sprite calls, the bar
                // coordinates are multiplied by 14/10. The frame starts 21 units left when facing2
                // is 1, otherwise 9, and measures 46 by 5.
                if(flashTimer2 >= 100 && flashTimer2 <= 116)
                {
                    setClipClamped((cameraY + playerX + ((facing2 == 1) ? -21 : -9)) *14/10, (boxY + playerLane + 5) *14/10, 46, 5);
                    drawTiledRegion(24, (cameraY + playerX + ((facing2 == 1) ? -21 : -9)) *14/10, (boxY + playerLane + 5) *14/10, 46, 5, 0,0,0,0);

                    // The fill width is (120 - flashTimer2) * 44 / 20, so it shrinks from 44 at
                    // 100 to 22 at 110 and 8 at 116. It is inset by one on each side inside the
                    // frame.
                    setClipClamped((cameraY + playerX + ((facing2 == 1) ? -21 : -9)) *14/10 + 1, (boxY + playerLane + 5) *14/10 + 1, (120-flashTimer2) *44/20, 3);
                    drawTiledRegion(861, (cameraY + playerX + ((facing2 == 1) ? -21 : -9)) *14/10 + 1, (boxY + playerLane + 5) *14/10 + 1, (120-flashTimer2) *44/20, 3,0,0,0,0);
                    resetClip();
                }
                // Returns so the slot-only overlays, markers and bars below never apply to the
                // player.
                return;
            }
            else
                switch(cellTypes[index]) {
                    case 0:
                    case 3:
                    case 4:
                    case 6:
                    case 8:
                    case 12:
                    case 15:
                    case 17:
                    case 20:
                    case 31:
                    case 32:
                        drawSpriteRotated(cameraY + spriteX2[index] + ((spriteFacing[index] == 1) ? -12 : 12), boxY + ys[index], frameIds[21], 1, 0, spriteFacing[index] ^ 1, 0);
                        drawSpriteRotated(cameraY + spriteX2[index] + flags2[index], boxY + ys[index] + cellCooldown[index], anchorX[index], objTouch[index], 0, spriteFacing[index] ^ 1, 0);
                        break;
                    default:
                        // Default draws the offset image and then falls into case 18, giving the
                        // same result as the listed group. Case 18 alone draws only the body.
                        drawSpriteRotated(cameraY + spriteX2[index] + ((spriteFacing[index] == 1) ? -12 : 12), boxY + ys[index], frameIds[21], 1, 0, spriteFacing[index] ^ 1, 0);
                        // falls through to draw the body sprite

                    case 18:
                        drawSpriteRotated(cameraY + spriteX2[index] + flags2[index], boxY + ys[index] + cellCooldown[index], anchorX[index], objTouch[index], 0, spriteFacing[index] ^ 1, 0);
                        break;
                    case 29:
                        // Type 29 uses an 8-unit offset instead of 12.
                        drawSpriteRotated(cameraY + spriteX2[index] + ((spriteFacing[index] == 1) ? -8 : 8), boxY + ys[index], frameIds[21], 1, 0, spriteFacing[index] ^ 1, 0);
                        drawSpriteRotated(cameraY + spriteX2[index] + flags2[index], boxY + ys[index] + cellCooldown[index], anchorX[index], objTouch[index], 0, spriteFacing[index] ^ 1, 0);
                        break;
                    case 36:
                    case 37:
                        // Each part's position is its slot position plus the part offsets, minus
                        // 134 and 141, then scaled by 14/10. Parts whose flip flag (element +4) is
                        // 1 are shifted by getImageDimension(image, 1) - 1. The image is
                        // imageIds[177] plus element +1.
                        for(partIndex = 0; partIndex < objFrames[index][0]; partIndex++) {
                            drawSpriteRotatedAt(((cameraY + spriteX2[index] + objFrames[index][partIndex * 5 + 2]) - 134) * 14/10 + ((objFrames[index][partIndex * 5 + 4] == 1)? getImageDimension(ImageTable.imageIds[177] + objFrames[index][partIndex * 5 + 1],1) - 1 : 0), ((boxY + ys[index] + objFrames[index][partIndex * 5 + 3]) - 141) * 14/10, ImageTable.imageIds[177] + objFrames[index][partIndex * 5 + 1], objFrames[index][partIndex * 5 + 5], 0, objFrames[index][partIndex * 5 + 4], 0);
                        }
                        break;
                    case 40:
                        // Type 40 uses a 2-unit offset whose sign is reversed from the other
                        // types. It passes spriteFacing without the XOR, so it mirrors opposite to
                        // them.
                        drawSpriteRotated(cameraY + spriteX2[index] + ((spriteFacing[index] == 1) ? 2 : -2), boxY + ys[index], frameIds[21], 1, 0, spriteFacing[index], 0);
                        drawSpriteRotated(cameraY + spriteX2[index] + flags2[index], boxY + ys[index] + cellCooldown[index], anchorX[index], objTouch[index], 0, spriteFacing[index], 0);
                        break;
                }

            // Overlays for types 23 and 24, drawn only while their per-slot counter is within a
            // fixed window.
            switch(cellTypes[index])
            {
                default:
                    break;
                case 23:
                    // Window 101–115. If the player currently shows frameIds[22], the player is
                    // redrawn with frameIds[28] when themeId is 8357571, otherwise with
                    // frameIds[4].
                    if(attackTicks[index] >= 101 && attackTicks[index] < 116)
                    {
                        if(animId == frameIds[22]) {
                            drawSpriteMirrored(cameraY + playerX , boxY + playerLane  + bobOffset, frameIds[themeId == 8357571? 28 : 4], facing2);
                        }

                            // On every third tick (101, 104, …, 113) the imageIds[102] overlay is
                            // drawn one unit lower than on the other ticks, so it jitters.
                            switch(attackTicks[index]) {
                                case 101:
                                case 104:
                                case 107:
                                case 110:
                                case 113:
                                    drawSpriteRotated(cameraY + spriteX2[index], boxY + ys[index] + cellCooldown[index] + 1, ImageTable.imageIds[102], 0, 0, spriteFacing[index] ^ 1, 0);
                                    break;
                                default:
                                    drawSpriteRotated(cameraY + spriteX2[index], boxY + ys[index] + cellCooldown[index], ImageTable.imageIds[102], 0, 0, spriteFacing[index] ^ 1, 0);
                                    break;
                            }

                    }
                    break;
                case 24:
                    // Window 101–117. The player is redrawn the same way, and the imageIds[112]
                    // overlay drops one unit on ticks 101, 106, 109, 112 and 115.
                    if(enemySubState[index] >= 101 && enemySubState[index] < 118)
                    {
                        if(animId == frameIds[22]) {
                            drawSpriteMirrored(cameraY + playerX , boxY + playerLane  + bobOffset, frameIds[themeId == 8357571? 28 : 4], facing2);
                        }

                        switch (enemySubState[index]) {
                            case 101:
                            case 106:
                            case 109:
                            case 112:
                            case 115:
                                drawSpriteRotated(cameraY + spriteX2[index], boxY + ys[index] + cellCooldown[index] + 1, ImageTable.imageIds[112], 0, 0, spriteFacing[index] ^ 1, 0);
                                break;
                            default:
                                drawSpriteRotated(cameraY + spriteX2[index], boxY + ys[index] + cellCooldown[index], ImageTable.imageIds[112], 0, 0, spriteFacing[index] ^ 1, 0);
                                break;
                        }
                    }
                    break;

            }

            // Any positive cellBlocked value adds the spriteIds[88] image at the body's horizontal
            // offset. It is placed at the slot's base y, ignoring cellCooldown.
            if(cellBlocked[index] > 0)
            {
                drawSpriteMirrored(cameraY + spriteX2[index] + flags2[index], boxY + ys[index], spriteIds[88], spriteFacing[index]);
            }

            // A slot whose body image is frameIds[22] gets neither a marker nor a bar.
            if(anchorX[index] != frameIds[22])
            {
                // The marker sits 35 units above the slot and rises one more unit on odd
                // animTick3. It is centred using half the difference between entries 5 and 6 of
                // the type's 10-entry AnimData record, with the sign set by spriteFacing.
                if(blockedLanes[index] == 23)
                {
                    // With buffer at or below zero, spriteIds[4] is shown except for the listed
                    // types. With a positive buffer, the marker alternates between markerIds[0]
                    // and markerIds[1] by animTick3 parity.
                    if(buffer[index] <= 0)
                    {
                        switch(cellTypes[index])
                        {
                            case 18:
                            case 33:
                            case 34:
                            case 35:
                            case 36:
                            case 37:
                            case 39:
                                break;
                            default:
                                drawSprite(cameraY + spriteX2[index] + (((AnimTable.typeTable[(cellTypes[index] * 10) + 5] - AnimTable.typeTable[(cellTypes[index] * 10) + 6])/2) * ((spriteFacing[index] == 0) ? 1 : -1)) , boxY + ys[index] - 35 - (animTick3 % 2), spriteIds[4]);
                                break;
                        }
                    } else {
                        drawSprite(cameraY + spriteX2[index] + (((AnimTable.typeTable[(cellTypes[index] * 10) + 5] - AnimTable.typeTable[(cellTypes[index] * 10) + 6])/2) * ((spriteFacing[index] == 0) ? 1 : -1)), boxY + ys[index] - 35 - (animTick3 % 2), markerIds[animTick3 % 2]);
                    }
                }
                // The health bar is skipped for marker slots and for type 29. It uses the same 46
                // by 5 frame and 14/10 scaling as the player's timer bar.
                if(blockedLanes[index] != 23 && cellTypes[index] != 29)
                {
                    setClipClamped((cameraY + spriteX2[index] + ((spriteFacing[index] == 1) ? -21 : -9)) *14/10, (boxY + ys[index] + 5) *14/10, 46, 5);
                    // The fifth style argument is 0 while cellActive is between 1 and 25,
                    // otherwise 3, and it applies to both frame and fill.
                    drawTiledRegion(24, (cameraY + spriteX2[index] + ((spriteFacing[index] == 1) ? -21 : -9)) *14/10, (boxY + ys[index] + 5) *14/10, 46, 5, (((cellActive[index] != 0) && (cellActive[index]<=25)) ? 0 : 3),0,0,0);
                    // The fill is drawn only for a positive value, with width currentValues * 44 /
                    // hitBoxes; for example 30 of 60 gives 22. A zero hitBoxes with a positive
                    // value throws ArithmeticException, and a value above hitBoxes draws wider
                    // than the frame.
                    if(currentValues[index] > 0) {
                        setClipClamped((cameraY + spriteX2[index] + ((spriteFacing[index] == 1) ? -21 : -9)) *14/10 + 1, (boxY + ys[index] + 5) *14/10 + 1, currentValues[index]*44/hitBoxes[index], 3);
                        drawTiledRegion(861, (cameraY + spriteX2[index] + ((spriteFacing[index] == 1) ? -21 : -9)) *14/10 + 1, (boxY + ys[index] + 5) *14/10 + 1, currentValues[index]*44/hitBoxes[index], 3, (((cellActive[index] != 0) && (cellActive[index]<=25)) ? 0 : 3),0,0,0);
                    }
                    resetClip();
                }
            }
        }
    }

    /**
     * The parameter layer hides the field of the same name. renderFrame passes -1 and then each
     * band in turn, and only entries whose frames value equals it are drawn.
     */
    void drawLayer2(int layer)
    {
        for(int i = 0; i < 25; i++)
        {
            if(active[i] != -1 && layer == frames[i]) {
                switch(enemyKinds[i]) {
                    case 23:
                        // A tinted band 149 tall and screenWidth2 wide, starting 74 above centerY.
                        drawTiledTinted(spriteIds[21], 0, centerY - 74, screenWidth2, 149,0,0,0,0);
                        // Step 1 draws one 160-wide line centred on centerX, 27 above playerLane,
                        // through a scaled clip that is reset straight afterwards.
                        if(delays[i] == 1) {
                            setScaledClip(centerX - 80, playerLane - 27, 160,1);
                            drawTiledTinted(861, centerX - 80, playerLane - 27, 160,1, 0,0,0,0);
                            resetClip();
                        }
                        // Step 2 draws the same row as broken segments around centerX, with the
                        // last piece running out to screenWidth2.
                        if(delays[i] == 2) {
                            drawTiledTinted(861, 0, playerLane - 27,centerX - 59,1, 0,0,0,0);
                            drawTiledTinted(861, centerX - 56, playerLane - 27,4,1, 0,0,0,0);
                            drawTiledTinted(861, centerX - 50, playerLane - 27,1,1, 0,0,0,0);
                            drawTiledTinted(861, centerX - 39, playerLane - 27,1,1, 0,0,0,0);
                            drawTiledTinted(861, centerX + 56, playerLane - 27,1,1, 0,0,0,0);
                            drawTiledTinted(861, centerX + 63, playerLane - 27,1,1, 0,0,0,0);
                            drawTiledTinted(861, centerX + 70, playerLane - 27,4,1, 0,0,0,0);
                            drawTiledTinted(861, centerX + 77, playerLane - 27,screenWidth2,1, 0,0,0,0);
                        }
                    break;
                    case 24:
                        // Type 24 is drawn at the player's position only on steps 2 and 4. Step 4
                        // lifts it 9 units and passes 3 instead of 1 as the fourth argument.
                        switch(delays[i]) {
                            case 2:
                                drawSpriteRotated(cameraY + playerX, boxY + playerLane , spriteIds[23], 1, 0,facing2,0);
                                break;
                            case 4:
                                drawSpriteRotated(cameraY + playerX, boxY + playerLane - 9, spriteIds[23], 3, 0, facing2,0);
                                break;
                        }
                    break;
                    case 25:
                        // Same two steps as type 24, but placed at the entry's own cellX/cellY and
                        // mirrored by cellDir.
                        switch(delays[i]) {
                            case 2:
                                drawSpriteRotated(cameraY + cellX[i], boxY + cellY[i], spriteIds[23], 1, 0,cellDir[i],0);
                                break;
                            case 4:
                                drawSpriteRotated(cameraY + cellX[i], boxY + cellY[i] - 9, spriteIds[23], 3, 0,cellDir[i],0);
                                break;
                        }
                    break;
                    case 26:
                        // The type 24 pattern repeated every 5 steps: 2, 7, 12 at rest and 4, 9,
                        // 14 raised.
                        switch(delays[i]) {
                            case 2:
                            case 7:
                            case 12:
                                drawSpriteRotated(cameraY + playerX, boxY + playerLane , spriteIds[23], 1, 0, facing2,0);
                                break;
                            case 4:
                            case 9:
                            case 14:
                                drawSpriteRotated(cameraY + playerX, boxY + playerLane - 9, spriteIds[23], 3, 0,facing2,0);
                                break;
                        }
                    break;

                    case 53:
                        // Types 53–58 sit at the entry's position but mirror their offsets with
                        // the player's facing2: the offsets are negative when facing2 is 0 for
                        // 53–55 and positive for 56–58.
                        drawSpriteRotated(cameraY + cellX[i] + ((facing2 == 0) ? -15 : 15), boxY + cellY[i] - 7, spriteIds[66], 0, 0,facing2,0);
                    break;
                    case 54:
                        drawSpriteRotated(cameraY + cellX[i] + ((facing2 == 0) ? -15 : 15), boxY + cellY[i] - 7, spriteIds[66], 0, 0,facing2,0);

                        drawSpriteRotated(cameraY + cellX[i] + ((facing2 == 0) ? -26 : 26), boxY + cellY[i] - 13, spriteIds[67], 2, 0,facing2,0);
                    break;
                    case 55:
                        drawSpriteRotated(cameraY + cellX[i] + ((facing2 == 0) ? -38 : 38), boxY + cellY[i] - 13, spriteIds[67], 2, 0,facing2,0);
                    break;
                    case 56:
                        drawSpriteRotated(cameraY + cellX[i] + ((facing2 == 0) ? 27 : -27), boxY + cellY[i] - 7, spriteIds[66], 0, 0,facing2,0);
                    break;
                    case 57:
                        drawSpriteRotated(cameraY + cellX[i] + ((facing2 == 0) ? 28 : -28), boxY + cellY[i] - 7, spriteIds[66], 0, 0,facing2,0);

                        drawSpriteRotated(cameraY + cellX[i] + ((facing2 == 0) ? 37 : -37), boxY + cellY[i] - 12, spriteIds[67], 2, 0,facing2,0);
                    break;
                    case 58:
                        drawSpriteRotated(cameraY + cellX[i] + ((facing2 == 0) ? 29 : -29), boxY + cellY[i] - 15, spriteIds[67], 2, 0,facing2,0);
                    break;
                    case 69:
                        // A fixed composite: imageSetE[8] at the centre, four frameIds[21] images
                        // around it, and two imageIds[195] sprites above, each with a last
                        // argument of 1.
                        drawSprite (cameraY + cellX[i], boxY + cellY[i], imageSetE[8]);
                           drawSprite (cameraY + cellX[i]-19, boxY + cellY[i]-22, frameIds[21]);
                           drawSprite (cameraY + cellX[i]+40, boxY + cellY[i]-22, frameIds[21]);
                           drawSprite (cameraY + cellX[i]-39, boxY + cellY[i]+10, frameIds[21]);
                           drawSprite (cameraY + cellX[i]+20, boxY + cellY[i]+10, frameIds[21]);
                            drawSpriteRotated (cameraY + cellX[i]-34, boxY + cellY[i]-38, ImageTable.imageIds[195], 0, 0, 0, 1);
                           drawSpriteRotated (cameraY + cellX[i]+25, boxY + cellY[i]-38, ImageTable.imageIds[195], 0, 0, 0, 1);
                    break;
                }
            }
        }

    }

/*
 * Renders up to 25 game-object slots whose data sits in parallel per-slot arrays, inside a Canvas
 * that also runs as a Runnable. drawLayer walks every slot and skips free ones (active value -1)
 * and those whose frames entry differs from its argument. For the rest it switches on the slot's
 * enemyKinds value to pick a drawing recipe. Most recipes place images at mapY plus cellX
 * horizontally and mapX plus cellY vertically, and use the slot's delays counter to pick the
 * animation step. Some kinds follow the player fields, another entry reached through enemyCells or
 * chaseTarget, or fixed screen points around centerX and centerY. A few cases write shared fields
 * or read input while drawing, so calling drawLayer changes state as well as painting.
 */
/**
 * Per-object data lives in arrays indexed by slot number. drawLayer reads slots 0 to 24, so every
 * per-slot array it touches must hold at least 25 entries.
 */

    /**
     * Target of the translate calls in kinds 44 and 77. Each shift of -27 is undone with +27
     * before the case ends, so later draws keep their positions.
     */
    Graphics graphics;
    /**
     * Vertical base for kind 80, which draws its two images 10 pixels above this value.
     */
    int groundY;
    /**
     * Image ids used by most kinds, read either at fixed indexes or at a fixed base plus delays.
     * Kind 39 adds a code symbol to 55, and kind 39 also reads entry 93.
     */
    public final int[] spriteIds;
    /**
     * Digit images for the countdown of kinds 60 and 62. Entry n is drawn for decimal digit n, so
     * the array needs ten entries.
     */
    public final int[] bulletIds;
    /**
     * Vertical screen anchor, paired with centerX in the same kinds.
     */
    int centerY;
    int modeValue;
    /**
     * Added to the x coordinate of most map-relative draws.
     */
    int mapY;
    /**
     * Added to the y coordinate of most map-relative draws. Kinds 19, 24 and 30 start their tiled
     * columns at mapX + 2.
     */
    int mapX;
    /**
     * Kind 44's level-4 branch requires this to equal 30.
     */
    int cellCode;
    int currentIndex;
    /**
     * When a dialogue closes, kind 44 sets it or moves it ahead, depending on stageCode.
     */
    int actionCounter;
    /**
     * Kind 43 draws its extra pieces only while the entry for the current level is at most 1.
     */
    int[] categoryTouched;
    int[] valueTable;
    /**
     * When nonzero, places kind 39's marker at 24 pixels per step.
     */
    int tryCount;
    /**
     * Holds four entries. Kind 39 adds each one to 55 to choose that symbol's image.
     */
    int[] codeSymbols;
    /**
     * X positions of entries reached through enemyCells or chaseTarget, used by kinds 14, 15, 30
     * and 68. Kinds 14 and 15 also read it at the slot's own index.
     */
    int[] spriteX2;
    /**
     * The slot's default image, used by every kind that draws the object itself.
     */
    int[] imageIds;
    /**
     * Passed as the fourth drawing argument for the object in many kinds.
     */
    int[] objectLayer;
    /**
     * Per-slot x added to mapY. Kind 44 uses it as the current dialogue line, kinds 60 and 62 use
     * it as a 15-pixel column number, and kind 72 uses it as a raw screen x.
     */
    int[] cellX;
    /**
     * Per-slot y added to mapX. Kind 72 uses it as a raw screen y.
     */
    int[] cellY;
    /**
     * Extra x offset in kinds 45 to 50 and 66. Kind 71 reuses it as a loop counter.
     */
    int[] blinkIds;
    final int[][] grid;
    /**
     * Vertical offset table read by kinds 31, 67 and 70. Kinds 31 and 70 read up to index 9, so it
     * needs at least ten entries.
     */
    final int[] wobbleA;
    /**
     * Second offset table, indexed exactly like wobbleA for the paired image.
     */
    final int[] wobbleB;
    /**
     * Kind 44 draws its box only while this is 0. Key handling in kind 44 runs regardless of this
     * value.
     */
    int helpIndex;
    /**
     * Base for the dialogue rows: minus bannerY gives the y of the slot image, and minus seed
     * gives the y of the text.
     */
    int screenHeight2;
    /**
     * Shared animation tick. Its value mod 4 picks frames in kinds 17, 31, 67, 70 and 72.
     */
    int animTick3;
    /**
     * Added to 175 to choose kind 13's image. Kinds 17 and 43 double it for the seventh argument,
     * and kind 43 pairs it with 1 - blinkPhase2.
     */
    int blinkPhase2;
    int[] caseTable;

    // Draws every active object whose layer equals the given one.
    void drawLayer(int frame) {
        // This drawing reads the camera as mapY (x) and mapX (y shake).
        mapY = cameraY;
        mapX = boxY;
        // The slot count is fixed at 25. A slot whose frames value differs from the argument is
        // left alone here and is drawn only by a call made with its own value.
        for (int slot = 0; slot < 25; slot++) {
            if ((this.active[slot] == -1) || (frame != this.frames[slot])) {
                continue;
            }

            // Kind values with no case below, such as 23, 51 to 59, 61, 76, 78 and 79, draw
            // nothing.
            int kind = this.enemyKinds[slot];
            switch (kind) {
                case 1:
                    // Plain object: the slot's image at its position, with objectLayer as the
                    // fourth argument and cellDir as the flip.
                    drawSpriteRotated(mapY + cellX[slot], mapX + cellY[slot] + colorBuffer[slot], imageIds[slot], objectLayer[slot], 0, cellDir[slot], 0);
                    break;
                case 2:
                case 3:
                case 4:
                    // While delays is below 1000 the x includes mapY. From 1000 upward mapY is
                    // dropped, so x is cellX alone, while y still includes mapX.
                    drawSpriteRotated((delays[slot] < 1000 ? mapY: 0) + cellX[slot], mapX + cellY[slot] + colorBuffer[slot], imageIds[slot], objectLayer[slot], 0, cellDir[slot], 0);
                    break;
                case 5:
                case 6:
                    drawSpriteRotated(mapY + cellX[slot], mapX + cellY[slot] + colorBuffer[slot], imageIds[slot], objectLayer[slot], 0, cellDir[slot], 0);
                    break;
                case 7:
                case 8:
                case 9:
                case 73:
                case 81:
                    // First draws frameIds[21] 6 pixels to the right when cellDir is 1, or 6 to
                    // the left otherwise, without the colorBuffer lift. Then it draws the object
                    // over it with fourth argument 0.
                    drawSpriteRotated(mapY + cellX[slot] + (cellDir[slot] == 1 ? 6 : -6), mapX + cellY[slot], this.frameIds[21], objectLayer[slot], 0, cellDir[slot], 0);
                    drawSpriteRotated(mapY + cellX[slot], mapX + cellY[slot] + colorBuffer[slot], imageIds[slot], 0, 0, cellDir[slot], 0);
                    break;
                case 10:
                    drawSpriteRotated(mapY + cellX[slot], mapX + cellY[slot] + colorBuffer[slot], imageIds[slot], objectLayer[slot], 0, cellDir[slot], 0);
                    break;
                case 11:
                    // Steps 1 to 3 move from spriteIds 0 alone, to 0 and 1 both drawn with fourth
                    // argument 127, to 1 alone. Any other step draws nothing.
                    switch (delays[slot]) {
                        case 1:
                            drawSprite(mapY + cellX[slot], mapX + cellY[slot] + colorBuffer[slot], this.spriteIds[0]);
                            break;
                        case 2:
                            drawSpriteRotated(mapY + cellX[slot], mapX + cellY[slot] + colorBuffer[slot], this.spriteIds[0], 127, 0, 0, 0);
                            drawSpriteRotated(mapY + cellX[slot], mapX + cellY[slot] + colorBuffer[slot], this.spriteIds[1], 127, 0, 0, 0);
                            break;
                        case 3:
                            drawSpriteRotated(mapY + cellX[slot], mapX + cellY[slot] + colorBuffer[slot], this.spriteIds[1], 127, 0, 0, 0);
                            break;
                        default:
                            break;
                    }
                    break;
                case 12:
                    if (delays[slot] >= 16) {
                        // From step 16 the index is 45 + delays - 15, so step 16 shows entry 46
                        // and step 20 shows entry 50. Below 16 only frameIds[21] is drawn.
                        drawSpriteRotated(mapY + cellX[slot], mapX + cellY[slot] + colorBuffer[slot], spriteIds[45 + delays[slot] - 15], 0, 0, 0, 0);
                        break;
                    } else {
                        drawSpriteRotated(mapY + cellX[slot], mapX + cellY[slot], this.frameIds[21], 1, 0, 0, 0);
                        break;
                    }
                case 13:
                    // The image is ImageTable.imageIds[175 + blinkPhase2], so the phase chooses between
                    // neighbouring images.
                    drawSpriteRotated(mapY + cellX[slot], mapX + cellY[slot], ImageTable.imageIds[175 + blinkPhase2], 0, 0, 0, 0);
                    break;
                case 14:
                case 15:
                    // Rising phase, steps below 9. Pieces are placed relative to the entry linked
                    // through enemyCells and climb 15 pixels per step; at step 4 the top image
                    // sits 100 pixels above that entry's ys. The x adds a quarter of the gap
                    // between this slot's spriteX2 and cellX entries.
                    if (delays[slot] < 9) {
                        // randomRange is called on every draw, so the jitter changes each frame.
                        // Every piece after this one gets its own random x and y.
                        drawSprite(mapY + spriteX2[enemyCells[slot]] + randomRange(0, 3) - 1 + (spriteX2[slot] - cellX[slot]) / 4, mapX + ys[enemyCells[slot]] - delays[slot] * 15 - 40, ImageTable.imageIds[194]);
                        drawSprite(mapY + spriteX2[enemyCells[slot]] + randomRange(0, 5) - 2 + (spriteX2[slot] - cellX[slot]) / 4, mapX + ys[enemyCells[slot]] - delays[slot] * 15 - 38 + randomRange(0, 5), this.spriteIds[89]);
                        // Pieces join one step apart: steps above 1, 2 and 3 add spriteIds 90, 91
                        // and 92 beneath the first two.
                        if (delays[slot] > 1) {
                            drawSprite(mapY + spriteX2[enemyCells[slot]] + randomRange(0, 5) - 2 + (spriteX2[slot] - cellX[slot]) / 4, mapX + ys[enemyCells[slot]] - delays[slot] * 15 - 21 + randomRange(0, 5), this.spriteIds[90]);
                        }
                        if (delays[slot] > 2) {
                            drawSprite(mapY + spriteX2[enemyCells[slot]] + randomRange(0, 5) - 2 + (spriteX2[slot] - cellX[slot]) / 4, mapX + ys[enemyCells[slot]] - delays[slot] * 15 - 8 + randomRange(0, 5), this.spriteIds[91]);
                        }
                        if (delays[slot] > 3) {
                            drawSprite(mapY + spriteX2[enemyCells[slot]] + randomRange(0, 5) - 2 + (spriteX2[slot] - cellX[slot]) / 4, mapX + ys[enemyCells[slot]] - delays[slot] * 15 + 4 + randomRange(0, 5), this.spriteIds[92]);
                        }
                    } else if (delays[slot] > 9) {
                        drawSpriteRotated(mapY + cellX[slot] - 7, mapX + cellY[slot], this.frameIds[21], 1, 0, 0, 0);
                        if (delays[slot] < 20) {
                            drawSpriteRotated(mapY + cellX[slot], mapX + cellY[slot] - (20 - delays[slot]) * 15 - 5, ImageTable.imageIds[194], 0, 0, 0, 2);
                        }
                        if (delays[slot] < 21) {
                            drawSprite(mapY + cellX[slot] + randomRange(0, 5) - 2, mapX + cellY[slot] - (20 - delays[slot]) * 15 - 7 - randomRange(0, 5), this.spriteIds[89]);
                        }
                        if (delays[slot] < 22) {
                            drawSprite(mapY + cellX[slot] + randomRange(0, 5) - 2, mapX + cellY[slot] - (20 - delays[slot]) * 15 - 24 - randomRange(0, 5), this.spriteIds[90]);
                        }
                        if (delays[slot] < 23) {
                            drawSprite(mapY + cellX[slot] + randomRange(0, 5) - 2, mapX + cellY[slot] - (20 - delays[slot]) * 15 - 37 - randomRange(0, 5), this.spriteIds[91]);
                        }
                        if (delays[slot] < 24) {
                            drawSprite(mapY + cellX[slot] + randomRange(0, 5) - 2, mapX + cellY[slot] - (20 - delays[slot]) * 15 - 49 - randomRange(0, 5), this.spriteIds[92]);
                        }
                    }
                    // Only kind 15 continues after landing. Steps 20 to 100 hold the landed pose,
                    // and from step 101 the index delays - 55 plays frames starting at entry 46.
                    if (enemyKinds[slot] == 15) {
                        if (delays[slot] >= 20 && delays[slot] < 101) {
                            drawSpriteRotated(mapY + cellX[slot] - 7, mapX + cellY[slot], this.frameIds[21], 1, 0, 0, 0);
                            drawSpriteRotated(mapY + cellX[slot] - 5, mapX + cellY[slot] - 3, ImageTable.imageIds[194], 0, 0, 0, 1);
                        }
                        if (delays[slot] >= 101) {
                            drawSprite(mapY + cellX[slot] + randomRange(0, 5) - 2, mapX + cellY[slot] + randomRange(0, 5) - 12, this.spriteIds[delays[slot] - 55]);
                        }
                    }
                    // Both kinds add one more jittered piece on steps 20 to 23. It takes the id
                    // stored at spriteIds[delays] and adds 26 to that id.
                    if (delays[slot] >= 20 && delays[slot] <= 23) {
                         drawSprite(mapY + cellX[slot] + randomRange(0, 5) - 2, mapX + cellY[slot] + randomRange(0, 5) - 12, this.spriteIds[delays[slot]] + 26);
                    }
                    break;
                case 16: 
                    // Fourth argument is 0 on steps 2 to 5 and 3 otherwise. The flip is the
                    // opposite of cellDir.
                    drawSpriteRotated(mapY + cellX[slot], mapX + cellY[slot] + colorBuffer[slot], ImageTable.imageIds[196], ((delays[slot] >= 2 && delays[slot] <= 5) ? 0: 3), 0, (cellDir[slot] ^ 1), 0);
                    break;
                case 17: 
                    // The steps pair up as mirror images (1 with 27, 2 with 26, 3 with 25, 4 with
                    // 24), so images 186 to 189 play forward near the start and backward near the
                    // end.
                    switch (delays[slot]) {
                        case 1:
                        case 27:
                            drawSprite(mapY + cellX[slot] - 11, mapX + cellY[slot] - 55, ImageTable.imageIds[186]);
                            break;
                        case 2:
                        case 26:
                            drawSprite(mapY + cellX[slot] - 11, mapX + cellY[slot] - 55, ImageTable.imageIds[187]);
                            break;
                        case 3:
                        case 25:
                            drawSprite(mapY + cellX[slot] - 11, mapX + cellY[slot] - 55, ImageTable.imageIds[188]);
                            break;
                        case 4:
                        case 24:
                            drawSprite(mapY + cellX[slot] - 11, mapX + cellY[slot] - 55, ImageTable.imageIds[189]);
                            break;
                        default:
                            break;
                    }
                    if (delays[slot] >= 7 && delays[slot] <= 20) {
                        // Draws the same frame with flip 0 and then flip 1, giving a symmetric
                        // pair. animTick3 % 4 cycles through four frames starting at entry 62.
                        drawSpriteRotated(mapY + cellX[slot] - 4, mapX + cellY[slot] - 50, this.spriteIds[62 + animTick3 % 4], 0, 0, 0, (blinkPhase2 * 2));
                        drawSpriteRotated(mapY + cellX[slot] - 4, mapX + cellY[slot] - 50, this.spriteIds[62 + animTick3 % 4], 0, 0, 1, (blinkPhase2 * 2));
                    }
                    if (delays[slot] >= 5 && delays[slot] <= 22) {
                        // Overlay shown on steps 5 to 22, a wider window than the pair above, with
                        // its own four frames from entry 84.
                        drawSprite(mapY + cellX[slot] - 4, mapX + cellY[slot] - 50, this.spriteIds[84 + animTick3 % 4]);
                    }
                    break;
                case 18:
                    // Four windows of three steps each, every one 6 pixels further along the
                    // facing: steps 1 to 3 at 0, 2 to 4 at 6, 3 to 5 at 12, 4 to 6 at 18. The
                    // stack therefore moves out while older copies drop away.
                    if (delays[slot] >= 1 && delays[slot] <= 3) {
                        drawSpriteMirrored(mapY + cellX[slot], mapX + cellY[slot] + colorBuffer[slot], spriteIds[43], cellDir[slot]);
                        // The middle piece is tiled between end images 43 and 45. When cellDir is
                        // nonzero its x gets 5 pixels more to the left than the end pieces get.
                        drawTiledTinted(spriteIds[44], mapY + cellX[slot] + (cellDir[slot] == 0 ? 0: -5), mapX + cellY[slot] + colorBuffer[slot] + 4, 5, 5, 0, 0, 0, 0);
                        drawSpriteMirrored(mapY + cellX[slot], mapX + cellY[slot] + colorBuffer[slot] + 9, spriteIds[45], cellDir[slot]);
                    }
                    if (delays[slot] >= 2 && delays[slot] <= 4) {
                        drawSpriteMirrored(mapY + cellX[slot] + (cellDir[slot] == 0 ? 6: -6), mapX + cellY[slot] + colorBuffer[slot] - 2, spriteIds[43], cellDir[slot]);
                        // The tiled middle grows taller step by step, 5, 9 and then 13 pixels. The
                        // top end rises 2 pixels each step to match.
                        drawTiledTinted(spriteIds[44], mapY + cellX[slot] + (cellDir[slot] == 0 ? 6: -11), mapX + cellY[slot] + colorBuffer[slot] + 2, 5, 9, 0, 0, 0, 0);
                        drawSpriteMirrored(mapY + cellX[slot] + (cellDir[slot] == 0 ? 6: -6), mapX + cellY[slot] + colorBuffer[slot] + 11, spriteIds[45], cellDir[slot]);
                    }
                    if (delays[slot] >= 3 && delays[slot] <= 5) {
                        drawSpriteMirrored(mapY + cellX[slot] + (cellDir[slot] == 0 ? 12: -12), mapX + cellY[slot] + colorBuffer[slot] - 4, spriteIds[43], cellDir[slot]);
                        drawTiledTinted(spriteIds[44], mapY + cellX[slot] + (cellDir[slot] == 0 ? 12: -17), mapX + cellY[slot] + colorBuffer[slot], 5, 13, 0, 0, 0, 0);
                        drawSpriteMirrored(mapY + cellX[slot] + (cellDir[slot] == 0 ? 12: -12), mapX + cellY[slot] + colorBuffer[slot] + 13, spriteIds[45], cellDir[slot]);
                    }
                    if (delays[slot] >= 4 && delays[slot] <= 6) {
                        drawSpriteMirrored(mapY + cellX[slot] + (cellDir[slot] == 0 ? 18: -18), mapX + cellY[slot] + colorBuffer[slot] - 4, spriteIds[43], cellDir[slot]);
                        drawTiledTinted(spriteIds[44], mapY + cellX[slot] + (cellDir[slot] == 0 ? 18: -23), mapX + cellY[slot] + colorBuffer[slot], 5, 13, 0, 0, 0, 0);
                        drawSpriteMirrored(mapY + cellX[slot] + (cellDir[slot] == 0 ? 18: -18), mapX + cellY[slot] + colorBuffer[slot] + 13, spriteIds[45], cellDir[slot]);
                    }
                    break;
                case 19:
                    // Each step draws an end image beside the object and a tiled column that
                    // starts at mapX + 2 and is cellY - 9 tall, so it ends 7 pixels above the
                    // slot's y. The column narrows from 30 to 26 to 14 as the steps advance.
                    switch (delays[slot]) {
                        case 1:
                            drawSpriteRotated(mapY + cellX[slot] + (cellDir[slot] == 0 ? -8: 8), mapX + cellY[slot] + 2, spriteIds[25], 1, 0, cellDir[slot], 0);
                            drawTiledTinted(spriteIds[24], mapY + cellX[slot] + (cellDir[slot] == 0 ? -8: -21), mapX + 2, 30, cellY[slot] - 9, 1, 0, 0, 0);
                            break;
                        case 2:
                            drawSpriteRotated(mapY + cellX[slot] + (cellDir[slot] == 0 ? -6: 6), mapX + cellY[slot] + 2, spriteIds[27], 2, 0, cellDir[slot], 0);
                            drawTiledTinted(spriteIds[26], mapY + cellX[slot] + (cellDir[slot] == 0 ? -6: -19), mapX + 2, 26, cellY[slot] - 9, 2, 0, 0, 0);
                            break;
                        case 3:
                            drawSpriteRotated(mapY + cellX[slot], mapX + cellY[slot] + 2, spriteIds[29], 3, 0, cellDir[slot], 0);
                            drawTiledTinted(spriteIds[28], mapY + cellX[slot] + (cellDir[slot] == 0 ? 0: -13), mapX + 2, 14, cellY[slot] - 9, 3, 0, 0, 0);
                            break;
                        default:
                            break;
                    }
                    break;
                case 20:
                    if (delays[slot] < 12) {
                        drawSpriteRotated(mapY + cellX[slot], mapX + cellY[slot] + colorBuffer[slot], imageIds[slot], 0, 0, 0, 0);
                    } else {
                        drawSpriteRotated(mapY + cellX[slot], mapX + cellY[slot] + colorBuffer[slot] - 12, spriteIds[34 + delays[slot]], 0, 0, 0, 0);
                    }
                    break;
                case 21:
                case 84:
                    drawSpriteRotated(mapY + cellX[slot], mapX + cellY[slot] + colorBuffer[slot], imageIds[slot], objectLayer[slot], 0, cellDir[slot], 0);
                    break;
                case 22:
                    drawSpriteRotated(mapY + cellX[slot], mapX + cellY[slot], frameIds[21], 1, 0, 0, 0);
                    drawSpriteRotated(mapY + cellX[slot], mapX + cellY[slot] + colorBuffer[slot], imageIds[slot], objectLayer[slot], 0, cellDir[slot], 0);
                    break;
                case 24:
                    // coordinates scaled by 1.4
                    switch (delays[slot]) {
                        // Follows the player (playerX, playerLane, facing2) rather than the slot's
                        // cell. Only the At and Region calls are scaled by 14/10 with truncating
                        // division: a base of 100 facing 0 gives (92 * 14) / 10 = 128. The plain
                        // drawSpriteRotated call stays unscaled.
                        case 1:
                            drawSpriteRotatedAt(((mapY + playerX + (facing2 == 0 ? -8: 8)) * 14) / 10, ((mapX + playerLane + 2) * 14) / 10, spriteIds[25], 1, 0, facing2, 0);
                            // Column height is (playerLane - 9) * 14 / 10 + 1. For example,
                            // playerLane 59 gives 700 / 10 + 1 = 71.
                            drawTiledRegion(spriteIds[24], ((mapY + playerX + (facing2 == 0 ? -8: -21)) * 14) / 10, ((mapX + 2) * 14) / 10, 42, ((playerLane - 9) * 14) / 10 + 1, 1, 0, 0, 0);
                            drawSpriteRotated(mapY + playerX, mapX + playerLane + 2, spriteIds[22], 0, 0, facing2, 0);
                            break;
                        case 2:
                            drawSpriteRotatedAt(((mapY + playerX + (facing2 == 0 ? -6: 6)) * 14) / 10, ((mapX + playerLane + 2) * 14) / 10, spriteIds[27], 2, 0, facing2, 0);
                            drawTiledRegion(spriteIds[26], ((mapY + playerX + (facing2 == 0 ? -6: -19)) * 14) / 10, ((mapX + 2) * 14) / 10, 37, ((playerLane - 9) * 14) / 10 + 1, 2, 0, 0, 0);
                            break;
                        case 3:
                            drawSpriteRotatedAt((mapY + playerX) * 14 / 10, (mapX + playerLane + 2) * 14 / 10, spriteIds[29], 3, 0, facing2, 0);
                            drawTiledRegion(spriteIds[28], ((mapY + playerX + (facing2 == 0 ? 0: -13)) * 14) / 10, ((mapX + 2) * 14) / 10, 19, ((playerLane - 9) * 14) / 10 + 1, 3, 0, 0, 0);
                            drawSpriteRotated(mapY + playerX, mapX + playerLane - 9, spriteIds[22], 2, 0, facing2, 0);
                            break;
                        default:
                            break;
                    }
                    break;
                case 25:
                    // Same three steps as kind 24, but anchored on the slot's own cellX, cellY and
                    // cellDir instead of the player.
                    switch (delays[slot]) {
                        case 1:
                            drawSpriteRotatedAt(((mapY + cellX[slot] + (cellDir[slot] == 0 ? -8: 8)) * 14) / 10, ((mapX + cellY[slot] + 2) * 14) / 10, spriteIds[25], 1, 0, cellDir[slot], 0);
                            drawTiledRegion(spriteIds[24], ((mapY + cellX[slot] + (cellDir[slot] == 0 ? -8: -21)) * 14) / 10, mapX + 2, 42, ((cellY[slot] - 9) * 14) / 10 + 1, 1, 0, 0, 0);
                            drawSpriteRotated(mapY + cellX[slot], mapX + cellY[slot] + 2, spriteIds[22], 0, 0, cellDir[slot], 0);
                            break;
                        case 2:
                            drawSpriteRotatedAt(((mapY + cellX[slot] + (cellDir[slot] == 0 ? -6: 6)) * 14) / 10, ((mapX + cellY[slot] + 2) * 14) / 10, spriteIds[27], 2, 0, cellDir[slot], 0);
                            drawTiledRegion(spriteIds[26], ((mapY + cellX[slot] + (cellDir[slot] == 0 ? -6: -19)) * 14) / 10, ((mapX + 2) * 14) / 10, 37, ((cellY[slot] - 9) * 14) / 10 + 1, 2, 0, 0, 0);
                            break;
                        case 3:
                            drawSpriteRotatedAt((mapY + cellX[slot]) * 14 / 10, (mapX + cellY[slot] + 2) * 14 / 10, spriteIds[29], 3, 0, cellDir[slot], 0);
                            drawTiledRegion(spriteIds[28], ((mapY + cellX[slot] + (cellDir[slot] == 0 ? 0: -13)) * 14) / 10, ((mapX + 2) * 14) / 10, 19, ((cellY[slot] - 9) * 14) / 10 + 1, 3, 0, 0, 0);
                            drawSpriteRotated(mapY + cellX[slot], mapX + cellY[slot] - 9, spriteIds[22], 2, 0, cellDir[slot], 0);
                            break;
                        default:
                            break;
                    }
                    break;
                case 26:
                    // A 15-step pattern over the three kind-24 frames. Steps 1, 3, 7, 9 and 13 use
                    // the first, even steps use the second, and steps 5, 11 and 15 use the third.
                    // Any other step draws nothing from this switch.
                    switch (delays[slot]) {
                        case 1:
                        case 3:
                        case 7:
                        case 9:
                        case 13:
                            drawSpriteRotatedAt(((mapY + playerX + (facing2 == 0 ? -8: 8)) * 14) / 10, ((mapX + playerLane + 2) * 14) / 10, spriteIds[25], 1, 0, facing2, 0);
                            drawTiledRegion(spriteIds[24], ((mapY + playerX + (facing2 == 0 ? -8: -21)) * 14) / 10, ((mapX + 2) * 14) / 10, 42, ((playerLane - 9) * 14) / 10 + 1, 1, 0, 0, 0);
                            break;
                        case 2:
                        case 4:
                        case 6:
                        case 8:
                        case 10:
                        case 12:
                        case 14:
                            drawSpriteRotatedAt(((mapY + playerX + (facing2 == 0 ? -6: 6)) * 14) / 10, ((mapX + playerLane + 2) * 14) / 10, spriteIds[27], 2, 0, facing2, 0);
                            drawTiledRegion(spriteIds[26], ((mapY + playerX + (facing2 == 0 ? -6: -19)) * 14) / 10, ((mapX + 2) * 14) / 10, 36, ((playerLane - 9) * 14) / 10 + 1, 2, 0, 0, 0);
                            break;
                        case 5:
                        case 11:
                        case 15:
                            drawSpriteRotatedAt((mapY + playerX) * 14 / 10, (mapX + playerLane + 2) * 14 / 10, spriteIds[29], 3, 0, facing2, 0);
                            drawTiledRegion(spriteIds[28], ((mapY + playerX + (facing2 == 0 ? 0: -13)) * 14) / 10, mapX + 2, 20, ((playerLane - 9) * 14) / 10 + 1, 3, 0, 0, 0);
                            break;
                        default:
                            break;
                    }
                    // A separate switch adds spriteIds[22] on steps 1, 6 and 11 (low, fourth
                    // argument 0) and on steps 3, 8 and 13 (11 pixels higher, fourth argument 2).
                    // This is independent of the frame chosen above.
                    switch (delays[slot]) {
                        case 1:
                        case 6:
                        case 11:
                            drawSpriteRotated(mapY + playerX, mapX + playerLane + 2, spriteIds[22], 0, 0, facing2, 0);
                            break;
                        case 3:
                        case 8:
                        case 13:
                            drawSpriteRotated(mapY + playerX, mapX + playerLane - 9, spriteIds[22], 2, 0, facing2, 0);
                            break;
                        default:
                            break;
                    }
                    break;
                case 27:
                    // Steps 1 to 4 set the shared offsets and the fourth argument for the whole
                    // formation. Other steps reuse whatever the fields already hold, because the
                    // values persist between calls.
                    switch (delays[slot]) {
                        case 1:
                            activeCount = 0;
                            attackChance = -88;
                            attackRight = -101;
                            cursorDy = 1;
                            break;
                        case 2:
                            attackChance = -92;
                            attackRight = -111;
                            cursorDy = 2;
                            break;
                        case 3:
                            activeCount = 0;
                            attackChance = -92;
                            attackRight = -115;
                            cursorDy = 3;
                            break;
                        case 4:
                            attackChance = -92;
                            attackRight = -119;
                            cursorDy = 3;
                            break;
                        default:
                            break;
                    }
                    // Ten copies of spriteIds[30] at fixed points around centerX and centerY. On
                    // step 2 the first copy lands at centerX - 61, centerY - 23.
                    drawSpriteRotated(centerX + 31 + attackChance, centerY + 88 + attackRight, spriteIds[30], cursorDy, 0, 0, 0);
                    drawSpriteRotated(centerX + 71 + attackChance, centerY + 97 + attackRight, spriteIds[30], cursorDy, 0, 0, 0);
                    drawSpriteRotated(centerX + 116 + attackChance, centerY + 85 + attackRight, spriteIds[30], cursorDy, 0, 0, 0);
                    drawSpriteRotated(centerX + 157 + attackChance, centerY + 96 + attackRight, spriteIds[30], cursorDy, 0, 0, 0);
                    drawSpriteRotated(centerX + 26 + attackChance, centerY + 133 + attackRight, spriteIds[30], cursorDy, 0, 0, 0);
                    drawSpriteRotated(centerX + 67 + attackChance, centerY + 123 + attackRight, spriteIds[30], cursorDy, 0, 0, 0);
                    drawSpriteRotated(centerX + 111 + attackChance, centerY + 130 + attackRight, spriteIds[30], cursorDy, 0, 0, 0);
                    drawSpriteRotated(centerX + 152 + attackChance, centerY + 122 + attackRight, spriteIds[30], cursorDy, 0, 0, 0);
                    drawSpriteRotated(centerX + 67 + attackChance, centerY + 169 + attackRight, spriteIds[30], cursorDy, 0, 0, 0);
                    drawSpriteRotated(centerX + 152 + attackChance, centerY + 168 + attackRight, spriteIds[30], cursorDy, 0, 0, 0);
                    break;
                case 28:
                    // Draws image 16 + delays, mirrored by the player's facing2 rather than the
                    // slot's cellDir.
                    drawSpriteMirrored(mapY + cellX[slot], mapX + cellY[slot], this.spriteIds[16 + delays[slot]], facing2);
                    break;
                case 29:
                    // Six layered draws at one scaled point. Images 31, 32 and 33 go at the base,
                    // then 33 and 32 again 46 pixels higher with seventh argument 2, then 34 on
                    // top. The extra -1 shifts only the raised 33.
                    drawSpriteRotatedAt((mapY + cellX[slot]) * 14 / 10, (mapX + cellY[slot]) * 14 / 10, spriteIds[31], cellDir[slot], 0, 0, 0);
                    drawSpriteRotatedAt((mapY + cellX[slot]) * 14 / 10, (mapX + cellY[slot]) * 14 / 10, spriteIds[32], cellDir[slot], 0, 0, 0);
                    drawSpriteRotatedAt((mapY + cellX[slot]) * 14 / 10, (mapX + cellY[slot]) * 14 / 10, spriteIds[33], cellDir[slot], 0, 0, 0);
                    drawSpriteRotatedAt((mapY + cellX[slot]) * 14 / 10 - 1, (mapX + cellY[slot]) * 14 / 10 - 46, spriteIds[33], cellDir[slot], 0, 0, 2);
                    drawSpriteRotatedAt((mapY + cellX[slot]) * 14 / 10, (mapX + cellY[slot]) * 14 / 10 - 46, spriteIds[32], cellDir[slot], 0, 0, 2);
                    drawSpriteRotatedAt((mapY + cellX[slot]) * 14 / 10, (mapX + cellY[slot]) * 14 / 10, spriteIds[34], cellDir[slot], 0, 0, 0);
                    break;
                case 30:
                    {
                        // Draws at the entry chosen by chaseTarget, so every kind-30 slot appears
                        // at the same place. Steps 1 to 3 narrow the column to 30, 26 and 14.
                        // Steps 4 to 6 keep width 14, alternate the fourth argument between 1 and
                        // 3, and raise spriteIds[41] 3 pixels per step (-1, -4, -7, -10 from step
                        // 3).
                        switch (delays[slot]) {
                            case 1:
                                drawSpriteRotated(mapY + spriteX2[chaseTarget] + (spriteFacing[chaseTarget] == 0 ? -8: 8), mapX + ys[chaseTarget] + 2, spriteIds[36], 1, 0, spriteFacing[chaseTarget], 0);
                                drawTiledTinted(spriteIds[35], mapY + spriteX2[chaseTarget] + (spriteFacing[chaseTarget] == 0 ? -8: -21), mapX + 2, 30, ys[chaseTarget] - 9, 1, 0, 0, 0);
                                drawSpriteRotated(mapY + spriteX2[chaseTarget], mapX + ys[chaseTarget] + 8, spriteIds[41], 0, 0, spriteFacing[chaseTarget], 0);
                                break;
                            case 2:
                                drawSpriteRotated(mapY + spriteX2[chaseTarget] + (spriteFacing[chaseTarget] == 0 ? -6: 6), mapX + ys[chaseTarget] + 2, spriteIds[38], 2, 0, spriteFacing[chaseTarget], 0);
                                drawTiledTinted(spriteIds[37], mapY + spriteX2[chaseTarget] + (spriteFacing[chaseTarget] == 0 ? -6: -19), mapX + 2, 26, ys[chaseTarget] - 9, 2, 0, 0, 0);
                                drawSpriteRotated(mapY + spriteX2[chaseTarget], mapX + ys[chaseTarget] + 2, spriteIds[41], 0, 0, spriteFacing[chaseTarget], 0);
                                break;
                            case 3:
                                drawSpriteRotated(mapY + spriteX2[chaseTarget], mapX + ys[chaseTarget] + 2, spriteIds[40], 3, 0, spriteFacing[chaseTarget], 0);
                                drawTiledTinted(spriteIds[39], mapY + spriteX2[chaseTarget] + (spriteFacing[chaseTarget] == 0 ? 0: -13), mapX + 2, 14, ys[chaseTarget] - 9, 3, 0, 0, 0);
                                drawSpriteRotated(mapY + spriteX2[chaseTarget], mapX + ys[chaseTarget] - 1, spriteIds[41], 0, 0, spriteFacing[chaseTarget], 0);
                                break;
                            case 4:
                                drawSpriteRotated(mapY + spriteX2[chaseTarget], mapX + ys[chaseTarget] + 2, spriteIds[40], 1, 0, spriteFacing[chaseTarget], 0);
                                drawTiledTinted(spriteIds[39], mapY + spriteX2[chaseTarget] + (spriteFacing[chaseTarget] == 0 ? 0: -13), mapX + 2, 14, ys[chaseTarget] - 9, 1, 0, 0, 0);
                                drawSpriteRotated(mapY + spriteX2[chaseTarget], mapX + ys[chaseTarget] - 4, spriteIds[41], 0, 0, spriteFacing[chaseTarget], 0);
                                break;
                            case 5:
                                drawSpriteRotated(mapY + spriteX2[chaseTarget], mapX + ys[chaseTarget] + 2, spriteIds[40], 3, 0, spriteFacing[chaseTarget], 0);
                                drawTiledTinted(spriteIds[39], mapY + spriteX2[chaseTarget] + (spriteFacing[chaseTarget] == 0 ? 0: -13), mapX + 2, 14, ys[chaseTarget] - 9, 3, 0, 0, 0);
                                drawSpriteRotated(mapY + spriteX2[chaseTarget], mapX + ys[chaseTarget] - 7, spriteIds[41], 0, 0, spriteFacing[chaseTarget], 0);
                                break;
                            case 6:
                                drawSpriteRotated(mapY + spriteX2[chaseTarget], mapX + ys[chaseTarget] + 2, spriteIds[40], 1, 0, spriteFacing[chaseTarget], 0);
                                drawTiledTinted(spriteIds[39], mapY + spriteX2[chaseTarget] + (spriteFacing[chaseTarget] == 0 ? 0: -13), mapX + 2, 14, ys[chaseTarget] - 9, 1, 0, 0, 0);
                                drawSpriteRotated(mapY + spriteX2[chaseTarget], mapX + ys[chaseTarget] - 10, spriteIds[41], 0, 0, spriteFacing[chaseTarget], 0);
                                break;
                            default:
                                    break;
                        }
                        break;
                    }

                case 31:
                    if (delays[slot] >= 1 && delays[slot] <= 10) {
                        // Ten-step windows start at steps 1, 3, 4, 5, 5, 7 and 8. Each reads
                        // wobbleA and wobbleB at delays minus its start (0 to 9) and sits at a
                        // fixed offset mirrored by facing2. The index 52 - animTick3 % 4 / 2 * 2
                        // gives 52 on ticks 0 and 1 and 50 on ticks 2 and 3, while windows using
                        // 50 + ... get the opposite.
                        drawSpriteRotated(mapY + playerX + (facing2 == 0 ? 8: -8), mapX + playerLane - wobbleA[delays[slot] - 1], spriteIds[52 - animTick3 % 4 / 2 * 2], 1, 0, facing2, 0);
                        drawSpriteRotated(mapY + playerX + (facing2 == 0 ? 8: -8), mapX + playerLane - wobbleB[delays[slot] - 1], spriteIds[53 - animTick3 % 4 / 2 * 2], 1, 0, facing2, 0);
                    }
                    if (delays[slot] >= 3 && delays[slot] <= 12) {
                        drawSpriteRotated(mapY + playerX + (facing2 == 0 ? 1: -1), mapX + playerLane - 15 - wobbleA[delays[slot] - 3], spriteIds[50 + animTick3 % 4 / 2 * 2], 1, 0, facing2, 0);
                        drawSpriteRotated(mapY + playerX + (facing2 == 0 ? 1: -1), mapX + playerLane - 15 - wobbleB[delays[slot] - 3], spriteIds[51 + animTick3 % 4 / 2 * 2], 1, 0, facing2, 0);
                    }
                    if (delays[slot] >= 4 && delays[slot] <= 13) {
                        drawSpriteRotated(mapY + playerX + (facing2 == 0 ? 16: -16), mapX + playerLane - 10 - wobbleA[delays[slot] - 4], spriteIds[50 + animTick3 % 4 / 2 * 2], 1, 0, facing2, 0);
                        drawSpriteRotated(mapY + playerX + (facing2 == 0 ? 16: -16), mapX + playerLane - 10 - wobbleB[delays[slot] - 4], spriteIds[51 + animTick3 % 4 / 2 * 2], 1, 0, facing2, 0);
                    }
                    if (delays[slot] >= 5 && delays[slot] <= 14) {
                        drawSpriteRotated(mapY + playerX + (facing2 == 0 ? 4: -4), mapX + playerLane - 5 - wobbleA[delays[slot] - 5], spriteIds[52 - animTick3 % 4 / 2 * 2], 1, 0, facing2, 0);
                        drawSpriteRotated(mapY + playerX + (facing2 == 0 ? 4: -4), mapX + playerLane - 5 - wobbleB[delays[slot] - 5], spriteIds[53 - animTick3 % 4 / 2 * 2], 1, 0, facing2, 0);
                    }
                    if (delays[slot] >= 5 && delays[slot] <= 14) {
                        drawSpriteRotated(mapY + playerX + (facing2 == 0 ? 24: -24), mapX + playerLane - 14 - wobbleA[delays[slot] - 5], spriteIds[50 + animTick3 % 4 / 2 * 2], 1, 0, facing2, 0);
                        drawSpriteRotated(mapY + playerX + (facing2 == 0 ? 24: -24), mapX + playerLane - 14 - wobbleB[delays[slot] - 5], spriteIds[51 + animTick3 % 4 / 2 * 2], 1, 0, facing2, 0);
                    }
                    if (delays[slot] >= 7 && delays[slot] <= 16) {
                        drawSpriteRotated(mapY + playerX + (facing2 == 0 ? 10: -10), mapX + playerLane - 6 - wobbleA[delays[slot] - 7], spriteIds[52 - animTick3 % 4 / 2 * 2], 1, 0, facing2, 0);
                        drawSpriteRotated(mapY + playerX + (facing2 == 0 ? 10: -10), mapX + playerLane - 6 - wobbleB[delays[slot] - 7], spriteIds[53 - animTick3 % 4 / 2 * 2], 1, 0, facing2, 0);
                    }
                    if (delays[slot] >= 8 && delays[slot] <= 17) {
                        drawSpriteRotated(mapY + playerX + (facing2 == 0 ? -10: 10), mapX + playerLane - 8 - wobbleA[delays[slot] - 8], spriteIds[50 + animTick3 % 4 / 2 * 2], 1, 0, facing2, 0);
                        drawSpriteRotated(mapY + playerX + (facing2 == 0 ? -10: 10), mapX + playerLane - 8 - wobbleB[delays[slot] - 8], spriteIds[51 + animTick3 % 4 / 2 * 2], 1, 0, facing2, 0);
                    }
                    break;
                case 32:
                    // Steps 1 to 3 move from spriteIds 0 mirrored, to 1 plus 0 with fourth
                    // argument 2, to 1 alone with fourth argument 2.
                    switch (delays[slot]) {
                        case 1:
                            // Kinds 32 to 38 offset x by the durations entry of the linked index:
                            // left of cellX when cellDir is 1, right otherwise. With durations 20
                            // and cellDir 1, this step gives cellX - 18; with cellDir 0 it gives
                            // cellX + 18.
                            drawSpriteMirrored(mapY + cellX[slot] + (cellDir[slot] == 1 ? -durations[enemyCells[slot]] + 2: durations[enemyCells[slot]] - 2), mapX + cellY[slot] - 44, this.spriteIds[0], cellDir[slot]);
                            break;
                        case 2:
                            drawSpriteMirrored(mapY + cellX[slot] + (cellDir[slot] == 1 ? -durations[enemyCells[slot]] + 2: durations[enemyCells[slot]] - 2), mapX + cellY[slot] - 44, this.spriteIds[1], cellDir[slot]);
                            drawSpriteRotated(mapY + cellX[slot] + (cellDir[slot] == 1 ? -durations[enemyCells[slot]] + 2: durations[enemyCells[slot]] - 2), mapX + cellY[slot] - 44, this.spriteIds[0], 2, 0, cellDir[slot], 0);
                            break;
                        case 3:
                            drawSpriteRotated(mapY + cellX[slot] + (cellDir[slot] == 1 ? -durations[enemyCells[slot]] - 2: durations[enemyCells[slot]] + 2), mapX + cellY[slot] - 45, this.spriteIds[1], 2, 0, cellDir[slot], 0);
                            break;
                        default:
                            break;
                    }
                    break;
                case 33:
                    // Same three-step pattern as kind 32, with a 6-pixel trim on the distance and
                    // the images 51 pixels above the cell.
                    switch (delays[slot]) {
                        case 1:
                            drawSpriteMirrored(mapY + cellX[slot] + (cellDir[slot] == 1 ? -durations[enemyCells[slot]] + 6: durations[enemyCells[slot]] - 6), mapX + cellY[slot] - 51, this.spriteIds[0], cellDir[slot]);
                            break;
                        case 2:
                            drawSpriteMirrored(mapY + cellX[slot] + (cellDir[slot] == 1 ? -durations[enemyCells[slot]] + 6: durations[enemyCells[slot]] - 6), mapX + cellY[slot] - 51, this.spriteIds[1], cellDir[slot]);
                            drawSpriteRotated(mapY + cellX[slot] + (cellDir[slot] == 1 ? -durations[enemyCells[slot]] + 6: durations[enemyCells[slot]] - 6), mapX + cellY[slot] - 51, this.spriteIds[0], 2, 0, cellDir[slot], 0);
                            break;
                        case 3:
                            drawSpriteRotated(mapY + cellX[slot] + (cellDir[slot] == 1 ? -durations[enemyCells[slot]] + 2: durations[enemyCells[slot]] - 2), mapX + cellY[slot] - 52, this.spriteIds[1], 2, 0, cellDir[slot], 0);
                            break;
                        default:
                            break;
                    }
                    break;
                case 34:
                    // Same pattern with trims of 10 and then 6, at heights 31 and 32.
                    switch (delays[slot]) {
                        case 1:
                            drawSpriteMirrored(mapY + cellX[slot] + (cellDir[slot] == 1 ? -durations[enemyCells[slot]] + 10: durations[enemyCells[slot]] - 10), mapX + cellY[slot] - 31, this.spriteIds[0], cellDir[slot]);
                            break;
                        case 2:
                            drawSpriteMirrored(mapY + cellX[slot] + (cellDir[slot] == 1 ? -durations[enemyCells[slot]] + 10: durations[enemyCells[slot]] - 10), mapX + cellY[slot] - 31, this.spriteIds[1], cellDir[slot]);
                            drawSpriteRotated(mapY + cellX[slot] + (cellDir[slot] == 1 ? -durations[enemyCells[slot]] + 10: durations[enemyCells[slot]] - 10), mapX + cellY[slot] - 31, this.spriteIds[0], 2, 0, cellDir[slot], 0);
                            break;
                        case 3:
                            drawSpriteRotated(mapY + cellX[slot] + (cellDir[slot] == 1 ? -durations[enemyCells[slot]] + 6: durations[enemyCells[slot]] - 6), mapX + cellY[slot] - 32, this.spriteIds[1], 2, 0, cellDir[slot], 0);
                            break;
                        default:
                            break;
                    }
                    break;
                case 35:
                    // Step 2 draws both images through drawSpriteRotated with fourth argument 2,
                    // rather than mirroring image 0.
                    switch (delays[slot]) {
                        case 1:
                            drawSpriteMirrored(mapY + cellX[slot] + (cellDir[slot] == 1 ? -durations[enemyCells[slot]] + 14: durations[enemyCells[slot]] - 14), mapX + cellY[slot] - 37, this.spriteIds[0], cellDir[slot]);
                            break;
                        case 2:
                            drawSpriteRotated(mapY + cellX[slot] + (cellDir[slot] == 1 ? -durations[enemyCells[slot]] + 14: durations[enemyCells[slot]] - 14), mapX + cellY[slot] - 37, this.spriteIds[1], 2, 0, cellDir[slot], 0);
                            drawSpriteRotated(mapY + cellX[slot] + (cellDir[slot] == 1 ? -durations[enemyCells[slot]] + 14: durations[enemyCells[slot]] - 14), mapX + cellY[slot] - 37, this.spriteIds[0], 2, 0, cellDir[slot], 0);
                            break;
                        case 3:
                            drawSpriteRotated(mapY + cellX[slot] + (cellDir[slot] == 1 ? -durations[enemyCells[slot]] + 9: durations[enemyCells[slot]] - 9), mapX + cellY[slot] - 38, this.spriteIds[1], 2, 0, cellDir[slot], 0);
                            break;
                        default:
                            break;
                        }
                    break;
                case 36:
                    // On step 2 image 1 uses fourth argument 0, and only on step 3 does it switch
                    // to 2.
                    switch (delays[slot]) {
                        case 1:
                            drawSpriteMirrored(mapY + cellX[slot] + (cellDir[slot] == 1 ? -durations[enemyCells[slot]] + 4: durations[enemyCells[slot]] - 4), mapX + cellY[slot] - 27, this.spriteIds[0], cellDir[slot]);
                            break;
                        case 2:
                            drawSpriteRotated(mapY + cellX[slot] + (cellDir[slot] == 1 ? -durations[enemyCells[slot]] + 4: durations[enemyCells[slot]] - 4), mapX + cellY[slot] - 27, this.spriteIds[1], 0, 0, cellDir[slot], 0);
                            break;
                        case 3:
                            drawSpriteRotated(mapY + cellX[slot] + (cellDir[slot] == 1 ? -durations[enemyCells[slot]] + 1: durations[enemyCells[slot]] - 1), mapX + cellY[slot] - 29, this.spriteIds[1], 2, 0, cellDir[slot], 0);
                            break;
                        default:
                            break;
                    }
                    break;
                case 37:
                    // Same shape as kind 36, but 14 pixels further out and about 20 higher.
                    switch (delays[slot]) {
                        case 1:
                            drawSpriteMirrored(mapY + cellX[slot] + (cellDir[slot] == 1 ? -durations[enemyCells[slot]] + 14: durations[enemyCells[slot]] - 14), mapX + cellY[slot] - 47, this.spriteIds[0], cellDir[slot]);
                            break;
                        case 2:
                            drawSpriteRotated(mapY + cellX[slot] + (cellDir[slot] == 1 ? -durations[enemyCells[slot]] + 14: durations[enemyCells[slot]] - 14), mapX + cellY[slot] - 47, this.spriteIds[1], 0, 0, cellDir[slot], 0);
                            break;
                        case 3:
                            drawSpriteRotated(mapY + cellX[slot] + (cellDir[slot] == 1 ? -durations[enemyCells[slot]] + 11: durations[enemyCells[slot]] - 11), mapX + cellY[slot] - 49, this.spriteIds[1], 2, 0, cellDir[slot], 0);
                            break;
                        default:
                            break;
                    }
                    break;
                case 38:
                    // Three pairs of steps, each a mirrored spriteIds 0 followed by spriteIds 1
                    // with fourth argument 2. The distance trims grow 4, 14, 18 and the heights
                    // grow 27, 37, 39.
                    switch (delays[slot]) {
                        case 1:
                            drawSpriteMirrored(mapY + cellX[slot] + (cellDir[slot] == 1 ? -durations[enemyCells[slot]] + 4: durations[enemyCells[slot]] - 4), mapX + cellY[slot] - 27, this.spriteIds[0], cellDir[slot]);
                            break;
                        case 2:
                            drawSpriteRotated(mapY + cellX[slot] + (cellDir[slot] == 1 ? -durations[enemyCells[slot]] + 4: durations[enemyCells[slot]] - 4), mapX + cellY[slot] - 27, this.spriteIds[1], 2, 0, cellDir[slot], 0);
                            break;
                        case 3:
                            drawSpriteMirrored(mapY + cellX[slot] + (cellDir[slot] == 1 ? -durations[enemyCells[slot]] + 14: durations[enemyCells[slot]] - 14), mapX + cellY[slot] - 37, this.spriteIds[0], cellDir[slot]);
                            break;
                        case 4:
                            drawSpriteRotated(mapY + cellX[slot] + (cellDir[slot] == 1 ? -durations[enemyCells[slot]] + 14: durations[enemyCells[slot]] - 14), mapX + cellY[slot] - 37, this.spriteIds[1], 2, 0, cellDir[slot], 0);
                            break;

                        case 5:
                            drawSpriteMirrored(mapY + cellX[slot] + (cellDir[slot] == 1 ? -durations[enemyCells[slot]] + 18: durations[enemyCells[slot]] - 18), mapX + cellY[slot] - 39, this.spriteIds[0], cellDir[slot]);
                            break;
                        case 6:
                            drawSpriteRotated(mapY + cellX[slot] + (cellDir[slot] == 1 ? -durations[enemyCells[slot]] + 18: durations[enemyCells[slot]] - 18), mapX + cellY[slot] - 39, this.spriteIds[1], 2, 0, cellDir[slot], 0);
                            break;
                        default:
                            break;
                    }
                    break;
                case 39:
                    // The panel appears only from 100 upward: a filled scaled rectangle, then a
                    // second rectangle inset by one pixel on each side.
                    if (difficulty3 >= 100) {
                        fillScaledRect(centerX - 48, centerY - 53, 98,  27, 244, 227, 184);
                
                        this.drawRectScaled(centerX - 47, centerY - 52, 96,  25, 185, 121, 137);
                
                        if (difficulty3 > 100) {
                            // Each symbol shows plain at one value and in mode 16 from the next.
                            // Symbol 0 is plain at 100 and moded above. Symbols 1 to 3 are plain
                            // at 102, 104, 106 and moded from 103, 105, 107. At difficulty3 103 the
                            // first two are moded and the third is still hidden.
                            drawSprite(centerX - 45, centerY - 50, this.spriteIds[55 + codeSymbols[0]], 16);
                        } else {
                            drawSprite(centerX - 45, centerY - 50, this.spriteIds[55 + codeSymbols[0]]);
                        }
                
                        if (difficulty3 > 101) {
                            if (difficulty3 > 102) {
                                drawSprite(centerX - 21, centerY - 50, this.spriteIds[55 + codeSymbols[1]], 16);
                            } else {
                                drawSprite(centerX - 21, centerY - 50, this.spriteIds[55 + codeSymbols[1]]);
                            }
                        }
                
                        if (difficulty3 > 103) {
                            if (difficulty3 > 104) {
                                drawSprite(centerX + 3, centerY - 50, this.spriteIds[55 + codeSymbols[2]], 16);
                            } else {
                                drawSprite(centerX + 3, centerY - 50, this.spriteIds[55 + codeSymbols[2]]);
                            }
                        }
                
                        if (difficulty3 > 105) {
                            if (difficulty3 > 106) {
                                drawSprite(centerX + 27, centerY - 50, this.spriteIds[55 + codeSymbols[3]], 16);
                            } else {
                                drawSprite(centerX + 27, centerY - 50, this.spriteIds[55 + codeSymbols[3]]);
                            }
                        }
                
                        // The marker moves 24 pixels per try: tryCount 1 gives centerX - 37 and 2
                        // gives centerX - 13. This matches the 24-pixel spacing of the symbols
                        // from centerX - 45.
                        if (tryCount != 0) {
                            drawSprite(centerX - 61 + 24 * tryCount, centerY - 42, this.spriteIds[93]);
                        }
                    }
                    break;
                case 40:
                    // On step 12, spriteIds[65] is drawn 8 pixels above the position. The object
                    // is drawn afterwards, on top of it.
                    switch (delays[slot]) {
                        case 12:
                            drawSprite(mapY + cellX[slot], mapX + cellY[slot] + colorBuffer[slot] - 8, this.spriteIds[65]);
                            break;
                        default:
                            break;
                    }
                    drawSprite(mapY + cellX[slot], mapX + cellY[slot] + colorBuffer[slot], imageIds[slot]);
                    break;
                case 41:
                    switch (delays[slot]) {
                        case 12:
                            drawSprite(mapY + cellX[slot], mapX + cellY[slot] + colorBuffer[slot] - 8, this.spriteIds[65]);
                            break;
                        default:
                            break;
                    }
                    // Kind 41 matches kind 40 except that the object sits 6 pixels further left
                    // and 8 pixels higher.
                    drawSprite(mapY + cellX[slot] - 6, mapX + cellY[slot] + colorBuffer[slot] - 8, imageIds[slot]);
                    break;
                case 42:
                    switch (delays[slot]) {
                        case 7:
                            drawSprite(mapY + cellX[slot], mapX + cellY[slot] + colorBuffer[slot] - 8, this.spriteIds[65]);
                            break;
                        default:
                            break;
                    }
                    // The overlay step here is 7. The body is badgeImages[40], 6 pixels left and
                    // 15 up, instead of the slot's own image.
                    drawSpriteRotated(mapY + cellX[slot] - 6, mapX + cellY[slot] + colorBuffer[slot] - 15, badgeImages[40], objectLayer[slot], 0, cellDir[slot], 0);
                    break;
                case 43:
                    // Fixed layout relative to mapY and laneTop that ignores the slot's cell.
                    // Images 60 and 59 are stacked at two anchors.
                    drawSpriteRotated(mapY + 177, laneTop, this.spriteIds[60], 2, 0, 0, 0);
                    drawSprite(mapY + 177, laneTop, this.spriteIds[59]);
                    if (categoryTouched[level] <= 1) {
                        drawSprite(mapY + 153, laneTop - 39, this.spriteIds[61]);
                        drawSprite(mapY + 153, laneTop - 13, this.spriteIds[61]);
                        // The two blinking pieces take blinkPhase2 * 2 and (1 - blinkPhase2) * 2,
                        // so they swap values as the phase flips between 0 and 1.
                        drawSpriteRotated(mapY + 125, laneTop + 7, this.spriteIds[62], 0, 0, 0, (blinkPhase2 * 2));
                        drawSpriteRotated(mapY + 125, laneTop + 33, this.spriteIds[62], 0, 0, 0, ((1 - blinkPhase2) * 2));
                    }
                    drawSpriteRotated(mapY + 93, laneTop + 84, this.spriteIds[60], 2, 0, 0, 0);
                    drawSprite(mapY + 93, laneTop + 84, this.spriteIds[59]);
                    if (categoryTouched[level] <= 1) {
                        drawSprite(mapY + 69, laneTop + 45, this.spriteIds[61]);
                        drawSprite(mapY + 69, laneTop + 71, this.spriteIds[61]);
                    }
                    break;
                case 44:
                    // confirm key (-5 or '5') advances the dialogue
                    if (keyCode == -5 || keyCode == 53) {
                        // A confirm press advances only once isTextFinished reports the current
                        // line complete.
                        boolean isTextFinished = this.isTextFinished();
                        if (isTextFinished) {
                            // cellX holds the current line and enemyCells the last one. Moving
                            // past the last line closes the dialogue.
                            cellX[slot]++;
                            cursor = 0;
                            this.attackPower = 0;
                            if (cellX[slot] > enemyCells[slot]) {
                                attackFlag = 0;
                                this.flagDone = 0;
                                // Freeing the slot ends the dialogue. The stage checks below then
                                // set actionCounter and flagDone for particular stageCode values.
                                active[slot] = -1;
                                if (stageCode == 2110000) {
                                    actionCounter = 10;
                                    this.flagDone = 1;
                                }
                                if (stageCode == 720000 || stageCode == 170000) {
                                    actionCounter = 10000;
                                    this.flagDone = 1;
                                }
                                // Level-4 follow-up. It is skipped for stageCode 175000 and
                                // requires cellCode 30 and blockedLanes[0] other than 23. It
                                // restarts entry 0 of cellValues and attackTicks, sets
                                // iconIndices[6], and zeroes both timers.
                                if (stageCode != 175000 && level == 4 && cellCode == 30 && this.blockedLanes[0] != 23) {
                                    cellValues[0] = 6;
                                    attackTicks[0] = 0;
                                    this.iconIndices[6] = 6;
                                    this.elapsed = 0;
                                    bonusTimer = 0;
                                }
                                // For 890000 the counter jumps ahead by 2, but only from 15, 52 or
                                // 59. Any other value is left unchanged.
                                if (stageCode == 890000) {
                                    this.flagDone = 1;
                                    if (actionCounter == 15) {
                                        actionCounter = 17;
                                    }
                                    if (actionCounter == 52) {
                                        actionCounter = 54;
                                    }
                                    if (actionCounter == 59) {
                                        actionCounter = 61;
                                    }
                                }
                        
                                if (stageCode == 980000) {
                                    this.flagDone = 1;
                                    actionCounter = 2;
                                }
                                // This break leaves the kind switch at once, so the key reset and
                                // the box drawing below are skipped for this frame.
                                break;
                            }
                        }
                        // The press is consumed here whether or not the line advanced.
                        keyCode = -1;
                    }
                    // Drawing happens only when helpIndex is 0. The -27 translate is paired with
                    // +27 at the end so later draws keep their positions.
                    if (helpIndex == 0) {
                        this.running = false;
                        this.noBlend = false;
                        this.graphics.translate(0, -27);
                        this.initLayout(screenHeight - 64 - 15, 79, 1);
                        // A case id of 999 is passed to drawSlot unchanged. Any other id is first
                        // looked up in buttonIds.
                        this.drawSlot(2, this.screenHeight2 - this.bannerY, DialogueData.caseIds[cellX[slot]] == 999 ? 999 : buttonIds[DialogueData.caseIds[cellX[slot]]]);
                        // With id 999 the text starts at centerX - 81 and spans 162 pixels.
                        // Otherwise it starts at x 46 and spans 126.
                        if (DialogueData.caseIds[cellX[slot]] == 999) {
                            drawSpriteAlpha(centerX - 0x51, this.screenHeight2 - this.seed, 162, 38, DialogueData.childDialogue[cellX[slot]], this.cursor, this.colorWhite());
                        } else {
                            drawSpriteAlpha(46, this.screenHeight2 - this.seed, 126, 38, DialogueData.childDialogue[cellX[slot]], this.cursor, this.colorWhite());
                        }
                        this.drawStatusIcons(1, 0, 0);
                        this.graphics.translate(0, 27);
                        this.noBlend = true;
                    }
                    break;
                case 45:
                case 46:
                case 47:
                case 48:
                case 49:
                case 50:    
                    // Below 1000 the object draws with the blinkIds x offset. Steps 1011 and 1012
                    // swap in spriteIds 50 and 51, lowered by half of
                    // getImageDimension(imageIds[slot], 2). Other values from 1000 upward draw
                    // normally again.
                    if (delays[slot] < 1000) {
                        drawSprite(mapY + cellX[slot] + blinkIds[slot], mapX + cellY[slot] + colorBuffer[slot], imageIds[slot]);
                        break;
                    }
                    switch (delays[slot]) {
                        case 1011:
                        case 1012:
                            drawSprite(mapY + cellX[slot], mapX + cellY[slot] + colorBuffer[slot] + (this.getImageDimension(imageIds[slot], 2) >> 1), this.spriteIds[50 + delays[slot] - 1011]);
                            break;
                        default:
                            drawSprite(mapY + cellX[slot] + blinkIds[slot], mapX + cellY[slot] + colorBuffer[slot], imageIds[slot]);
                            break;
                    }
                    break;
                case 60:
                case 62:
                    // Here cellX is a column number, 15 pixels per column at fixed y 31 and 46,
                    // ignoring mapY and mapX. The icon uses fourth argument 2 whenever delays is a
                    // multiple of 6, and 0 otherwise.
                    drawSpriteRotated(15 * cellX[slot], 31, this.iconIds2[8 + enemyKinds[slot] - 60], delays[slot] % 6 == 0 ? 2 : 0, 0, 0, 0);
                    drawTiledTinted(24, 15 * cellX[slot], 46, 15, 6, 2, 0, 0, 0);
                    // countdown digits of 150 - delay
                    if (delays[slot] < 50) {
                        // Three digits (thousands, hundreds, tens) are drawn while 150 - delays is
                        // above 100, two while it is above 10, then one. For example, step 30
                        // gives 120, drawn as 0, 1, 2, and step 100 gives 50, drawn as 0, 5.
                        drawSprite(15 * cellX[slot], 46, bulletIds[(150 - delays[slot]) / 1000 % 10]);
                        drawSprite(5 + 15 * cellX[slot], 46, bulletIds[(150 - delays[slot]) / 100 % 10]);
                        drawSprite(10 + 15 * cellX[slot], 46, bulletIds[(150 - delays[slot]) / 10 % 10]);
                    } else if (delays[slot] < 140) {
                        drawSprite(3 + 15 * cellX[slot], 46, bulletIds[(150 - delays[slot]) / 100 % 10]);
                        drawSprite(8 + 15 * cellX[slot], 46, bulletIds[(150 - delays[slot]) / 10 % 10]);
                    } else {
                        drawSprite(5 + 15 * cellX[slot], 46, bulletIds[(150 - delays[slot]) / 10 % 10]);
                    }
                    break;
                case 63:
                    // Kinds 63, 64 and 65 draw a frame at base 45, 88 or 83 plus delays, all at
                    // the lifted slot position.
                    drawSprite(mapY + cellX[slot], mapX + cellY[slot] + colorBuffer[slot], spriteIds[45 + delays[slot]]);
                    break;
                case 64:
                    drawSprite(mapY + cellX[slot], mapX + cellY[slot] + colorBuffer[slot], spriteIds[88 + delays[slot]]);
                    break;
                case 65:
                    drawSprite(mapY + cellX[slot], mapX + cellY[slot] + colorBuffer[slot], spriteIds[83 + delays[slot]]);
                    break;    
                case 66:
                    // Draws fixed spriteIds[88] with the blinkIds x offset, whatever delays holds.
                    drawSprite(mapY + cellX[slot] + blinkIds[slot], mapX + cellY[slot] + colorBuffer[slot], spriteIds[88]);
                    break;
                case 67:
                    // A shorter form of kind 31: three windows of seven steps each, reading wobble
                    // entries 0 to 6.
                    if (delays[slot] >= 1 && delays[slot] <= 7) {
                        drawSpriteRotated(mapY + playerX + (facing2 == 0 ? 8: -8), mapX + playerLane - wobbleA[delays[slot] - 1], spriteIds[52 - animTick3 % 4 / 2 * 2], 1, 0, facing2, 0);
                        drawSpriteRotated(mapY + playerX + (facing2 == 0 ? 8: -8), mapX + playerLane - wobbleB[delays[slot] - 1], spriteIds[53 - animTick3 % 4 / 2 * 2], 1, 0, facing2, 0);
                    }
                    if (delays[slot] >= 3 && delays[slot] <= 9) {
                        drawSpriteRotated(mapY + playerX + (facing2 == 0 ? 1: -1), mapX + playerLane - 15 - wobbleA[delays[slot] - 3], spriteIds[50 + animTick3 % 4 / 2 * 2], 1, 0, facing2, 0);
                        drawSpriteRotated(mapY + playerX + (facing2 == 0 ? 1: -1), mapX + playerLane - 15 - wobbleB[delays[slot] - 3], spriteIds[51 + animTick3 % 4 / 2 * 2], 1, 0, facing2, 0);
                    }
                    if (delays[slot] >= 4 && delays[slot] <= 10) {
                        drawSpriteRotated(mapY + playerX + (facing2 == 0 ? 16: -16), mapX + playerLane - 10 - wobbleA[delays[slot] - 4], spriteIds[50 + animTick3 % 4 / 2 * 2], 1, 0, facing2, 0);
                        drawSpriteRotated(mapY + playerX + (facing2 == 0 ? 16: -16), mapX + playerLane - 10 - wobbleB[delays[slot] - 4], spriteIds[51 + animTick3 % 4 / 2 * 2], 1, 0, facing2, 0);
                    }
                    break;
                case 68:
                    // Follows the attackTicks of the linked entry. The tiled height is 8 * min(5,
                    // ...): tick 3 gives 8, ticks 7 to 15 give 40, and tick 19 gives 8, so it
                    // grows and shrinks symmetrically.
                    if (attackTicks[enemyCells[slot]] >= 3 && attackTicks[enemyCells[slot]] <= 19) {
                        this.drawTiledTinted(ImageTable.imageIds[198], mapY + spriteX2[enemyCells[slot]] - 10, mapX + ys[enemyCells[slot]] - 43, 12, 8 * min(5, attackTicks[enemyCells[slot]] >= 15 ? 20 - attackTicks[enemyCells[slot]] : attackTicks[enemyCells[slot]] - 2), 0, 0, 0, 0);
                    }
                    // Through tick 7 the base piece and image 190 show. Ticks 8 to 13 alternate
                    // images 191 and 192, rising 4 pixels per tick; tick 11 sits 44 pixels above
                    // ys.
                    if (attackTicks[enemyCells[slot]] <= 7) {
                        drawSpriteRotated(mapY + spriteX2[enemyCells[slot]], mapX + ys[enemyCells[slot]] + 9, frameIds[21], 1, 0, 0, 0);
                        drawSprite(mapY + spriteX2[enemyCells[slot]], mapX + ys[enemyCells[slot]] - 25, ImageTable.imageIds[190]);
                    }
                    switch (attackTicks[enemyCells[slot]]) {
                        case 8:
                        case 10:
                        case 12:
                            drawSprite(mapY + spriteX2[enemyCells[slot]] - 13, mapX + ys[enemyCells[slot]] - 32 - 4 * (attackTicks[enemyCells[slot]] - 8), ImageTable.imageIds[191]);
                            break;
                        case 9:
                        case 11:
                        case 13:
                            drawSprite(mapY + spriteX2[enemyCells[slot]] - 13, mapX + ys[enemyCells[slot]] - 32 - 4 * (attackTicks[enemyCells[slot]] - 8), ImageTable.imageIds[192]);
                            break;
                        default:
                            break;
                    }
                    break;
                case 69:        
                    // Two copies of image 195, 59 pixels apart horizontally and both 6 up, drawn
                    // with seventh argument 1.
                    drawSpriteRotated(mapY + cellX[slot] - 54, mapX + cellY[slot] - 6, ImageTable.imageIds[195], 0, 0, 0, 1);
                    drawSpriteRotated(mapY + cellX[slot] + 5, mapX + cellY[slot] - 6, ImageTable.imageIds[195], 0, 0, 0, 1);
                    break;
                case 70:
                    // The effect repeats every 28 steps. Seven ten-step windows start at 1, 4, 6,
                    // 8, 11, 14 and 17 within each cycle, each reading wobble entries 0 to 9 with
                    // the flip fixed at 0.
                    if (delays[slot] % 28 >= 1 && delays[slot] % 28 <= 10) {
                        drawSpriteRotated(mapY + cellX[slot] + 8, mapX + cellY[slot] - wobbleA[delays[slot] % 28 - 1], spriteIds[52 - animTick3 % 4 / 2 * 2], 1, 0, 0, 0);
                        drawSpriteRotated(mapY + cellX[slot] + 8, mapX + cellY[slot] - wobbleB[delays[slot] % 28 - 1], spriteIds[53 - animTick3 % 4 / 2 * 2], 1, 0, 0, 0);
                    }
                    if (delays[slot] % 28 >= 4 && delays[slot] % 28 <= 13) {
                        drawSpriteRotated(mapY + cellX[slot] + 1, mapX + cellY[slot] - 15 - wobbleA[delays[slot] % 28 - 4], spriteIds[50 + animTick3 % 4 / 2 * 2], 1, 0, 0, 0);
                        drawSpriteRotated(mapY + cellX[slot] + 1, mapX + cellY[slot] - 15 - wobbleB[delays[slot] % 28 - 4], spriteIds[51 + animTick3 % 4 / 2 * 2], 1, 0, 0, 0);
                    }
                    if (delays[slot] % 28 >= 6 && delays[slot] % 28 <= 15) {
                        drawSpriteRotated(mapY + cellX[slot] + 16, mapX + cellY[slot] - 10 - wobbleA[delays[slot] % 28 - 6], spriteIds[50 + animTick3 % 4 / 2 * 2], 1, 0, 0, 0);
                        drawSpriteRotated(mapY + cellX[slot] + 16, mapX + cellY[slot] - 10 - wobbleB[delays[slot] % 28 - 6], spriteIds[51 + animTick3 % 4 / 2 * 2], 1, 0, 0, 0);
                    }
                    if (delays[slot] % 28 >= 8 && delays[slot] % 28 <= 17) {
                        drawSpriteRotated(mapY + cellX[slot] + 4, mapX + cellY[slot] - 5 - wobbleA[delays[slot] % 28 - 8], spriteIds[52 - animTick3 % 4 / 2 * 2], 1, 0, 0, 0);
                        drawSpriteRotated(mapY + cellX[slot] + 4, mapX + cellY[slot] - 5 - wobbleB[delays[slot] % 28 - 8], spriteIds[53 - animTick3 % 4 / 2 * 2], 1, 0, 0, 0);
                    }
                    if (delays[slot] % 28 >= 11 && delays[slot] % 28 <= 20) {
                        drawSpriteRotated(mapY + cellX[slot] + 24, mapX + cellY[slot] - 14 - wobbleA[delays[slot] % 28 - 11], spriteIds[50 + animTick3 % 4 / 2 * 2], 1, 0, 0, 0);
                        drawSpriteRotated(mapY + cellX[slot] + 24, mapX + cellY[slot] - 14 - wobbleB[delays[slot] % 28 - 11], spriteIds[51 + animTick3 % 4 / 2 * 2], 1, 0, 0, 0);
                    }
                    if (delays[slot] % 28 >= 14 && delays[slot] % 28 <= 23) {
                        drawSpriteRotated(mapY + cellX[slot] + 10, mapX + cellY[slot] - 6 - wobbleA[delays[slot] % 28 - 14], spriteIds[52 - animTick3 % 4 / 2 * 2], 1, 0, 0, 0);
                        drawSpriteRotated(mapY + cellX[slot] + 10, mapX + cellY[slot] - 6 - wobbleB[delays[slot] % 28 - 14], spriteIds[53 - animTick3 % 4 / 2 * 2], 1, 0, 0, 0);
                    }
                    if (delays[slot] % 28 >= 17 && delays[slot] % 28 <= 26) {
                        drawSpriteRotated(mapY + cellX[slot] - 10, mapX + cellY[slot] - 8 - wobbleA[delays[slot] % 28 - 17], spriteIds[50 + animTick3 % 4 / 2 * 2], 1, 0, 0, 0);
                        drawSpriteRotated(mapY + cellX[slot] - 10, mapX + cellY[slot] - 8 - wobbleB[delays[slot] % 28 - 17], spriteIds[51 + animTick3 % 4 / 2 * 2], 1, 0, 0, 0);
                    }
                    break;
                case 71:
                    // The fourth argument steps down 3, 2, 1, 0 as delays passes 3, 5 and 7. The
                    // base and every overlay use the same value.
                    drawSpriteRotated(centerX - 23, centerY - 60, iconIds3[41], delays[slot] < 3 ? 3 : (delays[slot] < 5 ? 2 : (delays[slot] < 7 ? 1 : 0)), 0, 0, 0);
                    // blinkIds[slot] is reused as the loop counter, so it holds 3 when this case
                    // ends.
                    for (blinkIds[slot] = 0; blinkIds[slot] < 3; blinkIds[slot]++) {
                        if (flags[blinkIds[slot]] != 0) {
                            drawSpriteRotated(centerX - 23, centerY - 60, iconIds3[42 + blinkIds[slot]], delays[slot] < 3 ? 3 : (delays[slot] < 5 ? 2 : (delays[slot] < 7 ? 1 : 0)), 0, 0, 0);
                        }
                    }
                    break;
                case 72:
                    // Drawn at cellX, cellY as given, without mapY or mapX. Frames follow
                    // animTick3 % 4 through frameOffsets and frameFlips. The fourth argument
                    // becomes 1, 2 and 3 as delays passes 25, 27 and 28.
                    drawSpriteRotated(cellX[slot], cellY[slot], this.spriteIds[11 + frameOffsets[animTick3 % 4]], delays[slot] > 28 ? 3 : (delays[slot] > 27 ? 2 : (delays[slot] > 25 ? 1 : 0)), 0, frameFlips[animTick3 % 4], 0);
                    break;
                case 74:
                    drawSpriteRotated(mapY + cellX[slot] + (cellDir[slot] == 1 ? -12: 12), mapX + cellY[slot], this.frameIds[21], objectLayer[slot], 0, cellDir[slot], 0);
                    // A trail of 13 copies, 10 pixels apart, running right from the cell. The
                    // farthest four use fourth argument 3, the next four use 2, the next four use
                    // 1, and the copy at the cell uses 0. All copies face opposite to cellDir.
                    drawSpriteRotated(mapY + cellX[slot] + 120, mapX + cellY[slot] + colorBuffer[slot], imageIds[slot], 3, 0, (cellDir[slot] ^ 1), 0);
                    drawSpriteRotated(mapY + cellX[slot] + 110, mapX + cellY[slot] + colorBuffer[slot], imageIds[slot], 3, 0, (cellDir[slot] ^ 1), 0);
                    drawSpriteRotated(mapY + cellX[slot] + 100, mapX + cellY[slot] + colorBuffer[slot], imageIds[slot], 3, 0, (cellDir[slot] ^ 1), 0);
                    drawSpriteRotated(mapY + cellX[slot] + 90, mapX + cellY[slot] + colorBuffer[slot], imageIds[slot], 3, 0, (cellDir[slot] ^ 1), 0);
                    drawSpriteRotated(mapY + cellX[slot] + 80, mapX + cellY[slot] + colorBuffer[slot], imageIds[slot], 2, 0, (cellDir[slot] ^ 1), 0);
                    drawSpriteRotated(mapY + cellX[slot] + 70, mapX + cellY[slot] + colorBuffer[slot], imageIds[slot], 2, 0, (cellDir[slot] ^ 1), 0);
                    drawSpriteRotated(mapY + cellX[slot] + 60, mapX + cellY[slot] + colorBuffer[slot], imageIds[slot], 2, 0, (cellDir[slot] ^ 1), 0);
                    drawSpriteRotated(mapY + cellX[slot] + 50, mapX + cellY[slot] + colorBuffer[slot], imageIds[slot], 2, 0, (cellDir[slot] ^ 1), 0);
                    drawSpriteRotated(mapY + cellX[slot] + 40, mapX + cellY[slot] + colorBuffer[slot], imageIds[slot], 1, 0, (cellDir[slot] ^ 1), 0);
                    drawSpriteRotated(mapY + cellX[slot] + 30, mapX + cellY[slot] + colorBuffer[slot], imageIds[slot], 1, 0, (cellDir[slot] ^ 1), 0);
                    drawSpriteRotated(mapY + cellX[slot] + 20, mapX + cellY[slot] + colorBuffer[slot], imageIds[slot], 1, 0, (cellDir[slot] ^ 1), 0);
                    drawSpriteRotated(mapY + cellX[slot] + 10, mapX + cellY[slot] + colorBuffer[slot], imageIds[slot], 1, 0, (cellDir[slot] ^ 1), 0);
                    drawSpriteRotated(mapY + cellX[slot], mapX + cellY[slot] + colorBuffer[slot], imageIds[slot], 0, 0, (cellDir[slot] ^ 1), 0);
                    break;
                case 75:
                    drawSpriteRotated(mapY + cellX[slot] + 4, mapX + cellY[slot], this.frameIds[21], objectLayer[slot], 0, cellDir[slot], 0);
                    // On steps 20 to 22 the base piece and the image are repeated 34 pixels left
                    // and right and about 21 to 35 pixels above and below, forming a cross around
                    // the cell.
                    if (delays[slot] == 20 || delays[slot] == 21 || delays[slot] == 22) {
                        drawSpriteRotated(mapY + cellX[slot] + 4 - (delays[slot] == 26 ? 17 : 34), mapX + cellY[slot], this.frameIds[21], objectLayer[slot], 0, cellDir[slot], 0);
                        drawSpriteRotated(mapY + cellX[slot] + 4 + (delays[slot] == 26 ? 17 : 34), mapX + cellY[slot], this.frameIds[21], objectLayer[slot], 0, cellDir[slot], 0);
                        drawSpriteRotated(mapY + cellX[slot] + 4, mapX + cellY[slot] - (delays[slot] == 20 ? 21: 22), this.frameIds[21], objectLayer[slot], 0, cellDir[slot], 0);

                        drawSpriteRotated(mapY + cellX[slot] + 4, mapX + cellY[slot] + (delays[slot] == 20 ? 21: 22), this.frameIds[21], objectLayer[slot], 0, cellDir[slot], 0);

                        drawSpriteRotated(mapY + cellX[slot] - (delays[slot] == 26 ? 17 : 34), mapX + cellY[slot] + colorBuffer[slot], imageIds[slot], 0, 0, (cellDir[slot] ^ 1), 0);
                        drawSpriteRotated(mapY + cellX[slot] + (delays[slot] == 26 ? 17 : 34), mapX + cellY[slot] + colorBuffer[slot], imageIds[slot], 0, 0, (cellDir[slot] ^ 1), 0);
                        
                        drawSpriteRotated(mapY + cellX[slot], mapX + cellY[slot] + colorBuffer[slot] - (delays[slot] == 26 ? 17 : 35), imageIds[slot], 0, 0, (cellDir[slot] ^ 1), 0);

                        drawSpriteRotated(mapY + cellX[slot], mapX + cellY[slot] + colorBuffer[slot] + (delays[slot] == 26 ? 17 : 35), imageIds[slot], 0, 0, (cellDir[slot] ^ 1), 0);
                    }
                    // The central image is drawn last on every step, over the cross pieces.
                    drawSpriteRotated(mapY + cellX[slot], mapX + cellY[slot] + colorBuffer[slot], imageIds[slot], 0, 0, (cellDir[slot] ^ 1), 0);
                    break;
                case 77:
                    {
                        // Full-screen pass that tiles image 595 over backgroundTiles by
                        // screenHeight. It shifts up 27 and turns noBlend off while it draws, then
                        // restores both.
                        this.graphics.translate(0, -27);
                        this.noBlend = false;
                        // phase = delays / 3 % 8 advances every 3 steps and repeats every 24.
                        // Phases 4 and 5 draw nothing. The fourth argument is 1, 1, 2, 3 for
                        // phases 0 to 3 and 3, 2 for phases 6 and 7; step 21 gives phase 7 and
                        // value 2.
                        if (delays[slot] / 3 % 8 < 4 || delays[slot] / 3 % 8 > 5) {
                            this.drawTiledRegion(595, 0, -this.offsetY, backgroundTiles, this.screenHeight, delays[slot] / 3 % 8 >= 6 ? 9 - delays[slot] / 3 % 8 : (delays[slot] / 3 % 8 == 0 ? 1 : delays[slot] / 3 % 8), 0, 0, 0);
                        }
                        this.noBlend = true;
                        this.graphics.translate(0, 27);
                        break;
                    }
                case 80:
                    // Two fixed images at mapY + 260 and mapY + 276, 10 pixels above groundY. The
                    // values 28 and 30 are passed directly as ids.
                    drawSprite(mapY + 260, groundY - 10, 28);
                    drawSprite(mapY + 276, groundY - 10, 30);
                    break;
                case 82:

                    // A box 100 wide and 28 tall above the center. The text goes at centerY - 46,
                    // with a blank second line at centerY - 33.
                    drawScaledBox(centerX - 50, centerY - 50, centerX + 50,  centerY - 22, 0);

                    drawText(this.centerX, centerY - 46, "成功救出小孙子.", colorWhite(), 0);

                    drawText(this.centerX, centerY - 33, " ", this.colorWhite(), 0);
                    break;
                case 83:
                    // A narrower box, 86 wide and 15 tall, holding a single line of text.
                    drawScaledBox(centerX - 43, centerY - 50, centerX + 43, centerY - 35, 0);
                    drawText(this.centerX, centerY - 46, "气力不足.", colorWhite(), 0);
                    break;
                default:
                    break;
            }
        }
    }

/*
 * Draws a game screen on a Canvas: HUD pieces (four unit badges, coin and level bars, counters, a
 * sliding unit queue) and a panel with tabs picked by difficulty, namely a 16-cell bag with six
 * back slots, and a 77-cell board laid out as 7 rows of 11. drawMain paints its background into a
 * buffer once while initialized is false and only flushes it on later frames, so anything that
 * changes the layout clears initialized. Several draw methods switch offsetY, clipWidth and
 * screenHeight2 to a temporary layout, then restore 8, 288 and 202 before returning. drawInventory
 * also carries out a pending item use when confirmRequest is set. One item runs explorePath to
 * mark board cells within abortCode steps of anchorCell, and enterPhase resets that state
 * according to battleMode.
 */


    /**
     * Each entry serves twice in drawInventory: as the coins2 cost of a kind-17 bag cell, and as
     * the bulletIds index of the cost digit drawn there, so every value must stay a valid
     * bulletIds index.
     */
    public final int[] requiredScrews = {2, 1, 0, 0, 0, 0, 1, 2,  2, 1, 0, 0, 0, 0, 1, 2};//背包格子对应的螺栓数
    /**
    * Bolt cost to unlock each of the six back slots, indexed by comboCount when slotKinds holds
    * 17. Like requiredScrews, it also indexes bulletIds for the blinking cost icon.
    */
    public final int[] backSlotIndex = {0, 1, 2, 3, 4, 5};

    /**
	 * Grid indices 0..76 with column i%11 and row i/11; anchorCell is the cell movement range is
	 * measured from, and -1 means drawBoard should re-anchor on the current cell.
	 */
    public int cursorCell = 0;
    /**
     * Start cell of the board search in explorePath; enterPhase sets it to -1.
     */
    public int anchorCell = 0;
    public final int[] iconRefs;
    /**
     * phaseFlag is the number of live queue entries held in the parallel queueUnits,
     * queueUnitTypes and queueTimers arrays. equippedSlot and score each hold a back-slot index,
     * or -1 when toggled off.
     */
    public int equippedSlot, phaseFlag, queueUnits[], queueUnitTypes[], queueTimers[], scrollOffset, frameOffsets[], frameFlips[];

    int barOffset;

    /**
     * One flag per board cell (77); 1 means the cell is marked, either by explorePath or for every
     * cell when abortCode is 50.
     */
    int[] cellVisible;
    int[] statValues;
    int[] laneStates;
    int[] lanePositions;
    int[] laneTimers;
    int[] laneTypes;
    int[] laneFlags;
    public final int boardHeight, baseY;
    String itemLabel;
    int labelWidth;
    /**
     * Stacks indexed by lastKey search depth: the cell reached at each depth and the next
     * direction still to try there.
     */
    int[] pathCells;
    int[] pathDirections;
    int animationPhase;

    void drawSlots() {
        // Temporary layout for the badge strip: offsetY 0 and a height of screenHeight * 10 / 14 +
        // 1, which gives 229 for a height of 320.
        offsetY = 0;
        clipWidth = screenHeight;
        screenHeight2 = screenHeight * 10 / 14 + 1;
        resetClip();
        // cycle the blink phase
        switch (blinkPhase) {
        case 0:
            blinkPhase = 2;
            break;

        case 1:
            blinkPhase = 3;
            break;

        case 2:
            blinkPhase = 1;
            break;

        default:
            blinkPhase = 0;
            break;
        }
        // Columns sit 26 px apart starting at x 139; the selection frame is drawn only for
        // activeUnit, and not at all when themeId holds that constant or battleActive is 2.
        for (int i2 = 0; i2 < 4; i2++) {
            if (themeId != 8357571 && battleActive != 2) {
                if (activeUnit == i2) {
                    drawIcon(144 + 26 * i2, 0, badgeImages[15]);
                    drawIcon(135 + 26 * i2, 10, badgeImages[17 + blinkPhase2]);
                    // The boost icon appears only when boostBar is at least 125 and only while
                    // blinkPhase2 is 0, so it flashes.
                    if (boostBar >= 125 && blinkPhase2 == 0) {
                        drawIcon(139 + 26 * i2, 14, badgeImages[33 + 2 * i2]);
                    }
                }
            }
            // A positive gridHeight draws a bar 3 + 4 * (h - 1) px wide, so 1 gives 3 px and 3
            // gives 11 px; zero or less tints a 19 x 19 box over the icon instead.
            if (gridHeight[i2] > 0) {
                setClipClamped(139 + 26 * i2, 39, 3 + 4 * (gridHeight[i2] - 1), 3);
                drawTiledRegion(badgeImages[22], 139 + 26 * i2, 39, 3 + 4 * (gridHeight[i2] - 1), 3, 0, 0, 0, 0);
            } else {
                setClipClamped(139 + 26 * i2, 14, 19, 19);
                drawTiledRegion(24, 139 + 26 * i2, 14, 19, 19, 2, 0, 0, 0);
            }
            resetClip();
        }

        // Restores the standard layout that the other draw methods expect.
        offsetY = 8;
        clipWidth = 288;
        screenHeight2 = 202;
        resetClip();
    }

    void drawProgress() {
        // The coin count splits into a level, coins / 100, and the progress within that level,
        // coins % 100; a value of 250 shows level 2 and a bar of 50 * 183 / 100 = 91 px.
        int l = coins % 100;
        if (l > 0) {
            drawIcon(29, 246, badgeImages[26]);
            int k = l * 183 / 100;
            drawTiledRegion(badgeImages[27], 30, 246, k, 4, 0, 0, 0, 0);
            if (k == 183) {
                drawSpriteRotatedAt(213, 246, badgeImages[26], 0, 0, 1, 0);
            }
        }
        // attempts is the shown value that chases coins; j and barOffset are their bar widths out
        // of 130 px. For coins 250 and attempts 210, j is 65 and barOffset is 13, so attempts
        // grows by 52 / 4 + 1 = 14 to 224, and the +1 keeps it moving when the gap is small.
        int j = coins % 100 * 130 / 100;
        barOffset = attempts % 100 * 130 / 100;
        if (coins != attempts) {
            attempts += (j - barOffset) / 4 + 1;
        }
        // Clips to the shorter of the target width and the shown width, so the bar grows smoothly
        // instead of jumping.
        setScaledClip(centerX - 67, screenHeight2 - 16 - 13 + 3, (centerX - 67) + min(j, barOffset),
                (screenHeight2 - 16 - 13) + 5);
        drawSprite(centerX - 67, screenHeight2 - 16 - 13 + 3, badgeImages[26]);
        int i = coins % 100 * 130 / 100;
        // barOffset is reused as the loop cursor, overwriting the width kept just above, and tiles
        // 5 px segments: a width of 65 takes 13 segments.
        barOffset = 0;
        while (barOffset < i) {
            drawSprite(centerX - 66 + barOffset, screenHeight2 - 16 - 13 + 3, badgeImages[27]);
            barOffset += 5;
        }

        if (i == 130) {
            drawSpriteMirrored(centerX + 70 - 7, screenHeight2 - 16 - 13 + 3, badgeImages[26], 1);
        }
        resetClip();
        drawNumberRight(bulletIds[0], coins / 100, 1, 237, 244);
        // The coins2 row is drawn under the temporary layout and the standard one is restored
        // afterwards.
        offsetY = 8;
        clipWidth = screenHeight;
        screenHeight2 = screenHeight * 10 / 14 + 1;
        resetClip();
        drawNumberRow(digitsWide[0], coins2, 3, 2, 42, 277);
        offsetY = 8;
        clipWidth = 288;
        screenHeight2 = 202;
        resetClip();
    }

    void drawStats() {
        offsetY = 8;
        clipWidth = screenHeight;
        screenHeight2 = screenHeight * 10 / 14 + 1;
        resetClip();
        // counter is shown as counter / 600 and then (counter % 600) / 10, so 1234 gives 2 and 3.
        drawNumberRow(bulletIds[0], counter / 600, 2, 1, 105, 285);
        drawNumberRow(bulletIds[0], (counter % 600) / 10, 2, 1, 124, 285);
        drawNumberRow(bulletIds[11], experience, 10, 1, 237, 285);
        offsetY = 8;
        clipWidth = 288;
        screenHeight2 = 202;
        resetClip();
    }

    void drawCounters() {
        // A compact form of drawProgress that draws at the top of the screen with offsetY 0.
        offsetY = 0;
        clipWidth = screenHeight;
        screenHeight2 = screenHeight * 10 / 14 + 1;
        resetClip();
        int i = coins % 100;
        if (i > 0) {
            drawTiledRegion(badgeImages[26], 163, 7, 2, 4, 0, 0, 0, 0);
            // The fill is i * 54 / 100 px, drawn 6 px narrower: progress 50 gives k = 27 and a 21
            // px fill.
            int k = i * 54 / 100;
            drawTiledRegion(badgeImages[27], 164, 7, k - 6, 4, 0, 0, 0, 0);

            if (k == 100) {
                drawSpriteRotatedAt(153, 8, badgeImages[26], 0, 0, 1, 0);
            }
        }
        drawNumberRight(bulletIds[0], coins / 100, 1, 238, 6);
        offsetY = 8;
        clipWidth = 288;
        screenHeight2 = 202;
        resetClip();
        // Unlike drawProgress, the coins2 row is drawn after the standard layout has been
        // restored.
        drawNumberRow(digitsWide[0], coins2, 3, 2, 178, 26);
    }

    void drawQueue() {
        // scrollOffset rises by one per frame up to 100; entries count from the newest backwards
        // against it, so they appear one per frame.
        if (scrollOffset < 100) {
            scrollOffset++;
        }

        // Pass 0 moves timers on, removes finished entries and draws the settled units. Pass 1
        // then draws the entries being removed on top, so they stay visible.
        for (int i = 0; i < 2; i++) {
            for (int i1 = phaseFlag - 1; i1 >= 0; i1--) {
                int xpos = 0;
                if (i == 0 && queueTimers[i1] > 0) {
                    // A positive timer counts up each frame; past 8 the entry is removed and the
                    // later entries move down one place. The loop runs downward, so the moved
                    // entries have already been visited in this pass.
                    if (++queueTimers[i1] > 8) {
                        queueTimers[i1] = 0;
                        phaseFlag--;

                        for (int i4 = i1; i4 < phaseFlag; i4++) {
                            // Copying stops at index 29, because it reads i4 + 1.
                            if (i4 < 29) {
                                queueUnits[i4] = queueUnits[i4 + 1];
                                queueUnitTypes[i4] = queueUnitTypes[i4 + 1];
                                queueTimers[i4] = queueTimers[i4 + 1];
                            }
                        }
                    }
                }

                if (phaseFlag >= 1) {
                    // The queue ends at the left edge of the newest unit's width, less 3 px, and
                    // spacing shrinks as it fills: 5 entries are 10 px apart, 20 entries are 3 px
                    // apart, more than 24 are 2 px apart.
                    xpos = -getImageDimension(ImageTable.imageIds[199 + queueUnits[phaseFlag - 1]], 1) - 3;
                }
                if (phaseFlag <= 5) {
                    xpos -= 10 * i1;
                } else if (phaseFlag <= 7) {
                    xpos -= 8 * i1;
                } else if (phaseFlag <= 10) {
                    xpos -= 6 * i1;
                } else if (phaseFlag <= 13) {
                    xpos -= 5 * i1;
                } else if (phaseFlag <= 17) {
                    xpos -= 4 * i1;
                } else if (phaseFlag <= 24) {
                    xpos -= 3 * i1;
                } else {
                    xpos -= 2 * i1;
                }
                // i2 is how many frames this entry has been shown: the newest entry gets
                // scrollOffset and each older one gets one less. Because i1 falls, i2 falls too,
                // so once it reaches 0 every remaining entry is also hidden.
                int i2 = scrollOffset - ((phaseFlag - 1) - i1);
                if (i2 <= 0) {
                    break;
                }
                // A newly shown entry slides in from 40 px right over four frames, then settles at
                // the computed spot.
                switch (i2) {
                case 1:
                    xpos += 40;
                    break;

                case 2:
                    xpos += 30;
                    break;

                case 3:
                    xpos += 20;
                    break;

                case 4:
                    xpos += 10;
                    break;

                default:
                    break;
                }
                // The draw mode is 3 on odd timer frames, 2 for settled units whose lane in
                // blockedLanes holds 22, and 0 otherwise.
                if (i == 0 && queueTimers[i1] <= 0) {
                    drawSpriteRotated(screenWidth2 + xpos
                            - (i2 == 4 ? getImageDimension(ImageTable.imageIds[199 + queueUnits[i1]], 1) : 0),
                            33 - (i2 == 4 ? getImageDimension(ImageTable.imageIds[199 + queueUnits[i1]], 2) >> 2 : 0),
                            ImageTable.imageIds[199 + queueUnits[i1]],
                            queueTimers[i1] > 0 && queueTimers[i1] % 2 == 1 ? 3
                                    : i2 >= 5 && blockedLanes[queueUnitTypes[i1]] == 22 ? 2 : 0,
                            i2 == 4 ? 0 : 0, 0, 0);
                }
                if (i == 1 && queueTimers[i1] > 0) {
                    drawSpriteRotated(screenWidth2 + xpos
                            - (i2 == 4 ? getImageDimension(ImageTable.imageIds[199 + queueUnits[i1]], 1) : 0),
                            33 - (i2 == 4 ? getImageDimension(ImageTable.imageIds[199 + queueUnits[i1]], 2) >> 2 : 0),
                            ImageTable.imageIds[199 + queueUnits[i1]],
                            queueTimers[i1] > 0 && queueTimers[i1] % 2 == 1 ? 3
                                    : i2 >= 5 && blockedLanes[queueUnitTypes[i1]] == 22 ? 2 : 0,
                            i2 == 4 ? 0 : 0, 0, 0);

                    // On even timer frames a marker is drawn at the unit's centre, shifted 3 px up
                    // and left, so it flashes while the unit is removed.
                    if (queueTimers[i1] % 2 == 0) {
                        drawSprite(screenWidth2 + xpos
                                + (getImageDimension(ImageTable.imageIds[199 + queueUnits[i1]], 1) >> 1) - 3, 33
                                + (getImageDimension(ImageTable.imageIds[199 + queueUnits[i1]], 2) >> 1) - 3,
                                spriteIds[93]);
                    }
                }
            }

        }

    }

    boolean isReachable(int i) {
        // Only cells 0 to 76 exist; a cell is enterable when its AnimTable.cellRooms entry is not -1
        // and its cellFlags value is nonzero.
        if (i < 0 || i >= 77) {
            return false;
        }
        if (AnimTable.cellRooms[level][i] != -1 && cellFlags[level][AnimTable.cellRooms[level][i]] != 0) {
            return true;
        }
        return false;
    }

    // depth-first search marking the cells reachable within abortCode steps
    void explorePath() {
        // Stops before depth 8, which caps the recursion; with four directions and no visited
        // check, the calls stay bounded by that depth.
        if (lastKey > 6) {
            return;
        }

        lastKey++;
        pathDirections[lastKey] = 0;

        while (pathDirections[lastKey] < 4) {
            // Direction 0 steps -11 (one row up), 1 steps +1, 2 steps -1 and 3 steps +11 (one row
            // down).
            pathCells[lastKey] = pathCells[lastKey - 1]
                    + (pathDirections[lastKey] != 0 ? pathDirections[lastKey] != 1 ? pathDirections[lastKey] != 2 ? 11
                            : -1 : 1 : -11);
            // A step is refused when it would go deeper than abortCode, when the cell it leaves
            // has a flag of 1 or less, or when the target cell is not enterable. With abortCode 6,
            // cells up to six steps from pathCells[0] are marked.
            if (abortCode < lastKey || cellFlags[level][AnimTable.cellRooms[level][pathCells[lastKey - 1]]] <= 1
                    || !isReachable(pathCells[lastKey])) {
                pathDirections[lastKey]++;
            } else {
                cellVisible[pathCells[lastKey]] = 1;
                explorePath();
                pathDirections[lastKey]++;
            }
        }
        // Pops this depth so the caller's loop goes on with its own next direction.
        lastKey--;
    }

    void enterPhase() {
        // Forces drawMain to rebuild its cached background.
        initialized = false;
        // tick keeps the previous cellCode, which item kind 18 in drawInventory later restores.
        tick = cellCode;
        cellCode = hitCount;
        // Modes 0 to 2 set abortCode to 3, reset the level and pick tab 0, 1 or 3. Modes 3 to 5
        // set abortCode to 0 without a reset. All modes keep an abortCode of 50.
        switch (battleMode) {
        case 0:
            if (abortCode != 50) {
                abortCode = 3;
            }
            resetLevel2();
            difficulty = 0;
            break;

        case 1:
            if (abortCode != 50) {
                abortCode = 3;
            }
            resetLevel2();
            difficulty = 1;
            break;

        case 2:
            if (abortCode != 50) {
                abortCode = 3;
            }
            resetLevel2();
            difficulty = 3;
            break;

        case 3:
            if (abortCode != 50) {
                abortCode = 0;
            }
            difficulty = 0;
            break;

        case 4:
            if (abortCode != 50) {
                abortCode = 0;
            }
            difficulty = 1;
            break;

        case 5:
            if (abortCode != 50) {
                abortCode = 0;
            }
            difficulty = 3;
            break;

        default:
            break;
        }
        dialogChoice = 0;
        cursor = 0;
        attackPower = 0;
        defensePower = 0;
        // abortCode 50 marks every board cell; any other value clears all of them.
        for (int k = 0; k < 77; k++) {
            if (abortCode == 50) {
                cellVisible[k] = 1;
            } else {
                cellVisible[k] = 0;
            }
        }

        // Clears the search start and both arrow nudges.
        anchorCell = -1;
        cursorDy = moveLeftFlag = 0;
    }


    /**
     * Frees the 20 unit slots, as clearObjects does under its own names: no state (-1), no
     * pending request, no value or type, x 0 and parked on the middle lane.
     */
    void resetUnits() {
        for (int i = 0; i < 20; i++) {
            this.blockedLanes[i] = -1;
            this.animIds[i] = -1;
            this.currentValues[i] = 0;
            this.cellTypes[i] = -1;
            this.spriteX2[i] = 0;
            this.ys[i] = this.laneMid;
        }
    }

    void drawMain() {
        resetClip();
        // The background, headers and the tab-0 frames are drawn into the buffer only on the first
        // frame after initialized is cleared; later frames just flush it.
        if (!initialized) {
            beginBuffer();
            initLayout();
            setScaledClip(0, 30, screenWidth2, screenHeight2 - 30 - 16);
            drawRoundHeader();
            setClipClamped(0, 30, backgroundTiles, screenHeight - 30 - 30 - 30 + 1);
            drawTiledTinted(24, 0, 30, screenWidth2, screenHeight2 - 30 - 30 + 8, 1, 0, 0, 0);
            resetClip();
            drawTiledTinted(badgeImages[1], 0, 31, screenWidth2, 2, 0, 0, 0, 0);
            drawTiledTinted(badgeImages[1], 0, 58, screenWidth2, 2, 0, 0, 0, 0);
            drawTiledTinted(badgeImages[0], 0, 32, screenWidth2, 27, 0, 0, 0, 0);
            switch (difficulty) {
            case 0:
                graphics.translate(-3, 6);
                drawScaledBox(centerX - 80, 77, centerX + 79, 121, 0);
                drawScaledBox(8, 121, 167, 143, 0);
                fillRectRaw(14, 172, 217, 26, 0, 0, 0);
                int j = centerX - 38;
                int k = 65;
                drawScaledBox(j, k, centerX + 38 - 1, 77, 0);
                drawSprite(centerX, k + 2, iconIds2[1]);
                graphics.translate(0, 7);
                drawScaledBox(centerX - 80, 141, centerX + 79, 166, 0);
                drawSprite((centerX - 80) + 4, 147, iconIds2[2]);
                graphics.translate(0, -7);
                graphics.translate(3, -6);
                break;

            default:
                break;
            }

            initialized = true;
            endBuffer();
        } else {
            flushBuffer();
        }
        drawStatus();
        drawSprite(0, 32, iconRefs[0]);
        drawSpriteRotatedAt(240, 44, iconRefs[0], 0, 0, 1, 0);
        // Three tabs at x 47, 121 and 195, each 74 px apart; the one matching difficulty uses the
        // selected icon.
        for (int i1 = 0; i1 < 3; i1++) {
            drawIcon(114 + (i1 - 1) * 74, 43, badgeImages[14]);
            drawIcon((121 + (i1 - 1) * 74) - getImageDimension(iconRefs[1], 1) / 2, 51,
                    i1 == difficulty ? iconRefs[1] : iconRefs[2]);
            drawIcon(121 + (i1 - 1) * 74, 62, iconRefs[3 + i1]);
            drawIcon(121 + (i1 - 1) * 74, 62, iconRefs[6 + i1]);
        }

        drawIcon(116 + (difficulty - 1) * 74, 44, badgeImages[15]);
        drawIcon(84 + (difficulty - 1) * 74, 50, iconRefs[11 + blinkPhase3]);
        resetClip();
        // The side arrows are drawn shifted by moveLeftFlag or cursorDy for a single frame, then
        // reset, which gives a short nudge after a key press.
        if (abortCode != 50) {
            drawSprite(4 - moveLeftFlag, 55, iconRefs[9]);
            if (moveLeftFlag > 0) {
                moveLeftFlag = 0;
            }
            drawSprite((screenWidth2 - 4 + cursorDy) - getImageDimension(iconRefs[10], 1), 55, iconRefs[10]);
            if (cursorDy > 0) {
                cursorDy = 0;
            }
        }
        switch (difficulty) {
        case 0:
            graphics.translate(-3, 6);
            drawInventory();
            graphics.translate(3, -6);
            break;

        case 1:
            graphics.translate(0, 6);
            drawBoard();
            // i2 starts as the Manhattan distance from anchorCell to the cell one row above
            // cursorCell, then is corrected near the top row. For anchor 25 and cursor 48 the
            // distance from 25 to 37 is 1 + 1 = 2; because 48 lies past row end 32, 2 is added,
            // giving 4.
            int i2 = abs(anchorCell / 11 - (cursorCell - 11) / 11)
                    + abs(anchorCell % 11 - (cursorCell - 11) % 11);
            if (cursorCell < 11 && anchorCell < 11 && cursorCell <= anchorCell && cursorCell != 0) {
                i2 -= 10;
            } else if (cursorCell < 11 && anchorCell < 11 && cursorCell > anchorCell && cursorCell != 0) {
                i2 = 12 - i2;
            } else if (cursorCell < 11 && anchorCell > 11 && cursorCell < anchorCell && cursorCell != 0) {
                i2 = 14 - i2;
            }
            if (cursorCell > (anchorCell / 11 + 1) * 11 - 1) {
                i2 += 2;
            }
            graphics.setColor(0xffffff);
            // Shows abortCode + 1 - i2 against abortCode with a label; anchor 25, cursor 48 and
            // abortCode 6 show 3/6.
            graphics.drawString((new StringBuffer()).append("\u884C\u52A8\u529B:").append(abortCode + 1 - i2)
                    .append("/").append(abortCode).toString(), 155, 240, 0);
            graphics.translate(0, -6);
            // The board panel is drawn only while bit value 4 of bits is clear.
            if ((bits & 4) == 0) {
                initLayout(screenHeight - 64 - 15, 79, 1);
                drawSlot(2, screenHeight2 - bannerY, buttonIds[7]);
                drawSpriteAlpha(46, screenHeight2 - seed, 126, 38, GameText.storyIntro[58], cursor, colorWhite());
                drawStatusIcons(1, 0, 0);
            }
            break;

        case 2:
            graphics.translate(0, 7);
            drawMenu2();
            graphics.translate(0, -7);
            break;

        default:
            break;
        }
    }

    void drawInventory() {

        // A pending use runs once for the selected cell comboCount: 0 to 15 are bag cells, and 18
        // and above are back slots read at comboCount - 18.
        if (confirmRequest != 0) {
            if (confirmRequest == 1) {
                int j = comboCount;
                switch (comboCount >= 16 ? slotKinds[comboCount - 18] : bagSlots[comboCount]) {
                case 5:
                case 7:
                    // Kinds 5 and 7 set cooldown 1 or 3, drop each of the 25 active entries whose
                    // kind is 60 + kind - 4 (decrementing itemCount), spawn effect 59 + kind - 4
                    // and use up the cell.
                    cooldowns[bagSlots[comboCount] - 4] = 150;
                    for (int k = 0; k < 25; k++) {
                        if (active[k] != -1 && enemyKinds[k] == 60 + bagSlots[j] - 4) {
                            active[k] = -1;
                            itemCount--;
                        }
                    }

                    spawnEffect(59 + bagSlots[j] - 4, itemCount, 0, 0, 0);
                    itemCount++;
                    bagSlots[j] = -1;
                    break;

                case 6:
                    // Heals 250, capped at maxHp.
                    health += 250;
                    if (health > maxHp) {
                        health = maxHp;
                    }
                    bagSlots[j] = -1;
                    break;

                case 8:
                    // Refused with a message dialog while abortCode is 6 or more, or 0. Otherwise
                    // the board tab opens with a budget of 6 steps and the search is seeded from
                    // anchorCell at depth 0.
                    if (abortCode >= 6) {
                        titleText = "\u6B63\u5728\u4F7F\u7528\u4E2D.";
                        subtitleText = " ";
                        statusText = "";
                        dialogType = 2;
                        break;
                    }
                    if (abortCode == 0) {
                        titleText = "\u6218\u6597\u4E2D\u4E0D\u80FD\u4F7F\u7528.";
                        subtitleText = " ";
                        statusText = "";
                        dialogType = 2;
                        break;
                    }
                    difficulty = 1;
                    initialized = false;
                    abortCode = 6;
                    for (int l = 0; l < 77; l++) {
                        cellVisible[l] = 0;
                    }

                    lastKey = 0;
                    pathCells[0] = anchorCell;
                    cellVisible[anchorCell] = 1;
                    explorePath();
                    bagSlots[j] = -1;
                    break;

                case 9:
                case 10:
                case 11:
                case 12:
                    // Kinds 9 to 12 toggle equippedSlot, and 13 to 16 toggle score, on back slot j
                    // - 18: selecting the same slot again sets -1.
                    if (equippedSlot == j - 18) {
                        equippedSlot = -1;
                    } else {
                        equippedSlot = j - 18;
                    }
                    setupLeftSlot();
                    break;

                case 13:
                case 14:
                case 15:
                case 16:
                    if (score == j - 18) {
                        score = -1;
                    } else {
                        score = j - 18;
                    }
                    setupRightSlot();
                    break;

                case 17:
                    // Kind 17 removes the cell when coins2 covers its cost, for example 2 for bag
                    // cell 0. Otherwise it opens a message dialog that includes the cost.
                    if (coins2 >= (j >= 16 ? backSlotIndex[j - 18] : requiredScrews[j])) {
                        coins2 -= j < 16 ? requiredScrews[j] : backSlotIndex[j - 18];
                        if (j < 16) {
                            bagSlots[j] = -1;
                        } else {
                            slotKinds[j - 18] = -1;
                        }
                    } else {
                        titleText = (new StringBuffer()).append("\u7F3A\u5C11 ")
                                .append(j >= 16 ? backSlotIndex[j - 18] : requiredScrews[j]).append("\u4e2a\u87ba\u6813.")
                                .toString();
                        subtitleText = " ";
                        statusText = "";
                        dialogType = 2;
                    }
                    break;

                case 18:
                    // Refused while abortCode is 50, and with abortCode 0 on one fixed cellCode
                    // per level 0 to 4.
                    if (abortCode == 50) {
                        titleText = "\u6B63\u5728\u4F7F\u7528\u4E2D.";
                        subtitleText = "";
                        statusText = "";
                        dialogType = 2;
                        break;
                    }
                    if (abortCode == 0
                            && (level == 0 && cellCode == 34 || level == 1 && cellCode == 40
                                    || level == 2 && cellCode == 46 || level == 3 && cellCode == 18
                                    || level == 4 && cellCode == 30)) {
                        titleText = "\u4E0D\u80FD\u4F7F\u7528.";
                        subtitleText = "";
                        statusText = "";
                        dialogType = 2;
                        break;
                    }
                    // Leaves the level, sets abortCode 50 so the next enterPhase marks every cell,
                    // and restores the cellCode that enterPhase saved in tick.
                    helpIndex = 1;
                    changeLevel(-1);
                    abortCode = 50;
                    cellCode = tick;
                    switch (battleMode) {
                    case 3:
                    case 4:
                    case 5:
                        // Modes 3 to 5 only reposition the player from cameraY; other modes reset
                        // the level and units and empty the queue.
                        playerX = -cameraY + 45;
                        break;

                    default:
                        resetLevel2();
                        resetUnits();
                        phaseFlag = 0;
                        break;
                    }
                    if (state == 32) {
                        nextState2 = 0;
                    }
                    battleActive = 1;
                    initialized = false;
                    actionCounter = 0;
                    // Levels 3 and above use 55000 instead of 50000.
                    stageCode = 50000;
                    if (level >= 3) {
                        stageCode = 55000;
                    }
                    attackFlag = flagDone = alive = 1;
                    break;

                default:
                    break;
                }
            }
            // Cleared on every path so the action runs once per request.
            confirmRequest = 0;
        }
        // The description is the item name, "::", the cost (kind 17 only) and then the item text;
        // labelWidth is its length plus 2.
        if ((comboCount > 16 ? slotKinds[comboCount - 18] : bagSlots[comboCount]) != -1) {
            itemLabel = GameText.itemNames[comboCount > 16 ? slotKinds[comboCount - 18] : bagSlots[comboCount]];
            itemLabel = (new StringBuffer()).append(itemLabel).append("::").toString();
            if ((comboCount > 16 ? slotKinds[comboCount - 18] : bagSlots[comboCount]) == 17) {
                caption = (new StringBuffer())
                        .append("")
                        .append(comboCount > 16 ? backSlotIndex[comboCount - 18] : requiredScrews[comboCount])
                        .toString();
                if ((comboCount > 16 ? slotKinds[comboCount - 18] : bagSlots[comboCount]) == 17) {
                    itemLabel = (new StringBuffer()).append(itemLabel).append("\u9700\u8981").append(caption)
                            .toString();
                } else {
                    itemLabel = (new StringBuffer()).append(itemLabel).append(caption).toString();
                }
            }
            itemLabel = (new StringBuffer())
                    .append(itemLabel)
                    .append(
                            GameText.itemDescriptions[comboCount > 16 ? slotKinds[comboCount - 18]
                                    : bagSlots[comboCount]]).toString();
            labelWidth = itemLabel.length() + 2;
            setScaledClip(11, 124, 153, 144);
            // scrolling label, drawn twice so that it wraps around
            drawText(11 - (animTick3 > 15 ? animTick3 - 15 : 0) * 2, 127, itemLabel, colorWhite(), 1);
            drawText(11 - (animTick3 > 15 ? animTick3 - 15 : 0) * 2 + font.stringWidth(itemLabel), 127, itemLabel,
                    colorWhite(), 1);

            resetClip();
            // Restarts the scroll after one full label width, so the two copies join seamlessly.
            if ((animTick3 - 15) * 2 > font.stringWidth(itemLabel)) {
                animTick3 = 0;
            }
        }
        // Two rows of eight cells at a 27 px pitch: cell 9 sits at x 42, y 140.
        for (int j1 = 0; j1 < 16; j1++) {
            drawIcon(15 + j1 % 8 * 27, 113 + j1 / 8 * 27, badgeImages[16]);
            if (bagSlots[j1] != -1) {
                if (bagSlots[j1] == 17) {
                    drawTiledRegion(badgeImages[0], 17 + j1 % 8 * 27, 115 + j1 / 8 * 27, 21, 21, 0, 0, 0, 0);
                }
                drawIcon(18 + j1 % 8 * 27, 115 + j1 / 8 * 27, iconIds2[bagSlots[j1] + 3]);
                if (bagSlots[j1] == 18) {
                    drawIcon(18 + j1 % 8 * 27, 115 + j1 / 8 * 27, iconIds2[22 + chargeCount]);
                }
                // Locked kind-17 cells are tinted, and the selected one blinks its cost digit on
                // three of every four ticks.
                if (bagSlots[j1] == 17) {
                    setClipClamped(17 + j1 % 8 * 27, 115 + j1 / 8 * 27, 21, 21);
                    drawTiledRegion(24, 17 + j1 % 8 * 27, 115 + j1 / 8 * 27, 21, 21, 127, 0, 0, 0);
                    resetClip();
                    if (animTick3 % 4 != 0 && j1 == comboCount) {
                        drawIcon(24 + j1 % 8 * 27, 121 + j1 / 8 * 27, bulletIds[requiredScrews[comboCount]]);
                    }
                }
            }
        }

        graphics.translate(0, 7);
        // Back slots form one row at y 203, shifted 7 px down with the translate; locked ones
        // blink their cost, and the equipped or score slot blinks a marker.
        for (int k1 = 0; k1 < 6; k1++) {
            drawIcon(69 + k1 * 27, 203, badgeImages[16]);
            if (slotKinds[k1] == 17) {
                setClipClamped(71 + k1 * 27, 205, 21, 21);
                drawTiledRegion(badgeImages[0], 71 + k1 * 27, 205, 21, 21, 0, 0, 0, 0);
                setClipClamped(71 + k1 * 27, 205, 91 + k1 * 27, 225);
                drawIcon(72 + k1 * 27, 205, badgeImages[28]);
                setClipClamped(71 + k1 * 27, 205, 21, 21);
                drawTiledRegion(24, 71 + k1 * 27, 205, 21, 21, 127, 0, 0, 0);
                resetClip();
                if (animTick3 % 4 != 0 && k1 == comboCount - 18) {
                    drawIcon(78 + k1 * 27, 211, bulletIds[backSlotIndex[k1]]);
                }
            } else if (slotKinds[k1] != -1) {
                setClipClamped(71 + k1 * 27, 205, 91 + k1 * 27, 225);
                drawIcon(71 + k1 * 27, 203, iconIds2[slotKinds[k1] + 3]);
                if (animTick3 % 4 != 0 && (equippedSlot == k1 || score == k1)) {
                    drawIcon(69 + k1 * 27, 203, iconIds2[30]);
                }
                resetClip();
            }
        }

        graphics.translate(0, -7);
        // The cursor is drawn only while no dialog is open. Back slots add 43 px, so comboCount 18
        // lands at x 68 and y 209, over back slot 0.
        if (dialogType == 0) {
            switch (animationPhase) {
            case 0:
                animationPhase = 2;
                break;

            case 1:
                animationPhase = 3;
                break;

            case 2:
                animationPhase = 1;
                break;

            default:
                animationPhase = 0;
                break;
            }
            drawIcon(15 + comboCount % 8 * 27 - 1, 112 + comboCount / 8 * 27 + (comboCount <= 16 ? 0 : 43),
                    badgeImages[17 + blinkPhase2]);
            drawIcon(19 + comboCount % 8 * 27, 105 + comboCount / 8 * 27 + (comboCount <= 16 ? 0 : 43),
                    badgeImages[14]);
            drawIcon(21 + comboCount % 8 * 27, 106 + comboCount / 8 * 27 + (comboCount <= 16 ? 0 : 43),
                    badgeImages[15]);
        } else {
            // Steps animTick3 back on each frame a dialog is open.
            animTick3--;
        }
    }

/*
 * Renders a map of rooms on an 11-column by 7-row grid and a pause menu with sound/speed settings
 * and paged help text, and turns key codes into cursor, menu and inventory actions. handleKey3 is
 * the single input entry point: it first applies mode-switch keys, then dispatches on difficulty,
 * where 2 drives the menu, 0 the item grid and 1 the board cursor. drawBoard and handleKey3 share
 * cursorCell, anchorCell, cellCode and abortCode, and drawBoard calls handleKey3 itself to auto-step
 * the cursor. drawMenu2 consumes confirmRequest once per frame, and initSession resets cursors,
 * computes per-level completion percentages and stores the save.
 */


	boolean debugMode = false;



	public final int[] headerImages;
	/**
	 * Five entries, one per level 0..4, each an integer percentage filled by initSession.
	 */
	public int[] completionPercents;
	/**
	 * Element 0 is the divisor for the completion percentage; element i+1 equal to 1 means
	 * cellFlags[level][i] counts only as 0 or 1, otherwise its raw value is added.
	 */
	public int[] weaponCapacity;

	/**
	 * 0..3 is the highlighted menu row, 4 the settings page, 5 the help pages and 6 the
	 * return-to-main-menu confirmation.
	 */
	int dialogChoice;
	int eatTimer;
	int[] levelStates;
	int[] cellGoals;
	int[] pathFlags;
	int[] pathCells2;
	public final int boardWidth;
	int cursorBlink;
	int turn;

	/**
	 * Draws every non-empty cell of the current level; when it reaches the cell whose room matches
	 * the active room, it updates cursorCell, draws the cursor and badges above it, and may
	 * re-anchor and auto-step.
	 */
	void drawBoard() {
		for (int i4 = 0; i4 < 77; i4++) {
			if (AnimTable.cellRooms[level][i4] != -1) {
				// The active room is tick while abortCode is below 1, otherwise cellCode.
				if (AnimTable.cellRooms[level][i4] == (abortCode < 1 ? tick : cellCode)) {
					cursorCell = i4;
					// Re-anchoring happens only once after anchorCell is set to -1; unless abortCode is
					// 50, it also restarts the path at this cell, marks it visible and calls
					// explorePath.
					if (anchorCell == -1) {
						anchorCell = cursorCell;
						if (abortCode != 50) {
							lastKey = 0;
							pathCells[0] = anchorCell;
							cellVisible[anchorCell] = 1;
							explorePath();
						}
						// Tries up, down, left, then right through the board key handler and stops
						// at the first move that leaves the anchor; the flag is cleared first so
						// this runs once.
						if (autoEquipFlag != 0) {
							autoEquipFlag = 0;
							keyCode = -1;
							handleKey3(keyCode);
							if (anchorCell == cursorCell) {
								keyCode = -2;
								handleKey3(keyCode);
								if (anchorCell == cursorCell) {
									keyCode = -3;
									handleKey3(keyCode);
									if (anchorCell == cursorCell) {
										keyCode = -4;
										handleKey3(keyCode);
									}
								}
							}
						}
					}
					// Tiles are bottom-aligned: x is 111+(col-5)*19 and y is 154+(row-2)*19 minus
					// the image height. For cell 0 this gives x 16 before the blink offset, and y
					// 116 minus the height. blinkPhase6 below 3 picks frame 19 with a 1-pixel
					// shift, otherwise frame 20 with 2.
					drawIcon(((111 + ((i4 % 11) - 5) * 19) - ((blinkPhase6 < 3) ? 1 : 2)), ((154 + ((i4 / 11) - 2) * 19) - getImageDimension(cellImages[(blinkPhase6 < 3) ? 19 : 20], 2)) + ((blinkPhase6 < 3) ? 1 : 2), cellImages[(blinkPhase6 < 3) ? 19 : 20]);
					// With abortCode 50 the badges sit about 13 to 18 pixels above the cursor frame and
					// iconIds2[21] is added; otherwise they sit 4 to 5 pixels above it.
					if (abortCode == 50) {
						drawIcon((((112 + ((i4 % 11) - 5) * 19) - ((blinkPhase6 < 3) ? 1 : 2)) + (getImageDimension(cellImages[(blinkPhase6 < 3) ? 19 : 20], 1) / 2)) - (getImageDimension(badgeImages[14], 1) / 2), ((154 + ((i4 / 11) - 2) * 19) - getImageDimension(cellImages[(blinkPhase6 < 3) ? 19 : 20], 2)) + ((blinkPhase6 < 3) ? 0 : 1) - 13, iconIds2[21]);
						drawIcon((((111 + ((i4 % 11) - 5) * 19) - ((blinkPhase6 < 3) ? 1 : 2)) + (getImageDimension(cellImages[(blinkPhase6 < 3) ? 19 : 20], 1) / 2)) - (getImageDimension(badgeImages[14], 1) / 2), ((154 + ((i4 / 11) - 2) * 19) - getImageDimension(cellImages[(blinkPhase6 < 3) ? 19 : 20], 2)) + ((blinkPhase6 < 3) ? 0 : 1) - 18, badgeImages[14]);
						drawIcon((((111 + ((i4 % 11) - 5) * 19) - ((blinkPhase6 < 3) ? 1 : 2)) + (getImageDimension(cellImages[(blinkPhase6 < 3) ? 19 : 20], 1) / 2)) - (getImageDimension(badgeImages[15], 1) / 2), ((154 + ((i4 / 11) - 2) * 19) - getImageDimension(cellImages[(blinkPhase6 < 3) ? 19 : 20], 2)) + ((blinkPhase6 < 3) ? 0 : 1) - 17, badgeImages[15]);
					} else {
						drawIcon((((111 + ((i4 % 11) - 5) * 19) - ((blinkPhase6 < 3) ? 1 : 2)) + (getImageDimension(cellImages[(blinkPhase6 < 3) ? 19 : 20], 1) / 2)) - (getImageDimension(badgeImages[14], 1) / 2), ((154 + ((i4 / 11) - 2) * 19) - getImageDimension(cellImages[(blinkPhase6 < 3) ? 19 : 20], 2)) + ((blinkPhase6 < 3) ? 0 : 1) - 5, badgeImages[14]);
						drawIcon((((111 + ((i4 % 11) - 5) * 19) - ((blinkPhase6 < 3) ? 1 : 2)) + (getImageDimension(cellImages[(blinkPhase6 < 3) ? 19 : 20], 1) / 2)) - (getImageDimension(badgeImages[15], 1) / 2), ((154 + ((i4 / 11) - 2) * 19) - getImageDimension(cellImages[(blinkPhase6 < 3) ? 19 : 20], 2)) + ((blinkPhase6 < 3) ? 0 : 1) - 4, badgeImages[15]);
					}
				}
				if (cellFlags[level][AnimTable.cellRooms[level][i4]] == 1) {
					// Unrevealed cells are drawn through drawSpriteClipped with -16 unless abortCode is
					// 50.
					if (abortCode != 50 && cellVisible[i4] == 0) {
						drawSpriteClipped(112 + ((i4 % 11) - 5) * 19, (154 + ((i4 / 11) - 2) * 19) - getImageDimension(cellImages[15], 2), cellImages[15], -16);
					} else {
						drawIcon(112 + ((i4 % 11) - 5) * 19, (154 + ((i4 / 11) - 2) * 19) - getImageDimension(cellImages[15], 2), cellImages[15]);
					}
				}
				if (cellFlags[level][AnimTable.cellRooms[level][i4]] > 1) {
					// Room 0 always uses image 18 at a fixed offset; room types 7, 28 and 29
					// switch between images 16 and 17 once categoryTouched for the level exceeds 1.
					if (AnimTable.cellRooms[level][i4] == 0) {
						drawIcon(112 + ((i4 % 11) - 5) * 19, 137 + ((i4 / 11) - 2) * 19, cellImages[18]);
					} else if (AnimTable.roomTypes[level][AnimTable.cellRooms[level][i4]] == 7 || AnimTable.roomTypes[level][AnimTable.cellRooms[level][i4]] == 28 || AnimTable.roomTypes[level][AnimTable.cellRooms[level][i4]] == 29) {
						drawIcon(112 + ((i4 % 11) - 5) * 19, 137 + ((i4 / 11) - 2) * 19, cellImages[(categoryTouched[level] > 1) ? 16 : 17]);
					} else {
						if (abortCode == 50 || cellVisible[i4] != 0) {
							// Each level owns three consecutive room images: type 9 gives (9-3)%5
							// = 1, so image 1+3*level, and type 7 would be capped at 2 by min.
							drawIcon(112 + ((i4 % 11) - 5) * 19, (154 + ((i4 / 11) - 2) * 19) - getImageDimension(cellImages[min(2, (AnimTable.roomTypes[level][AnimTable.cellRooms[level][i4]] - 3) % 5) + 3 * level], 2), cellImages[min(2, (AnimTable.roomTypes[level][AnimTable.cellRooms[level][i4]] - 3) % 5) + 3 * level]);
						} else {
							drawSpriteClipped(112 + ((i4 % 11) - 5) * 19, (154 + ((i4 / 11) - 2) * 19) - getImageDimension(cellImages[min(2, (AnimTable.roomTypes[level][AnimTable.cellRooms[level][i4]] - 3) % 5) + 3 * level], 2), cellImages[min(2, (AnimTable.roomTypes[level][AnimTable.cellRooms[level][i4]] - 3) % 5) + 3 * level], -16);
						}
						// While animFrame2 is non-negative, the anchor cell plays an overlay that
						// advances one frame each time animPhase2 is 0 and stops at 9 by setting
						// -1; attackChance is reused here as the per-cell flag passed to the draw
						// call.
						if (animFrame2 >= 0 && i4 == anchorCell) {
							if (animPhase2 == 0) {
								animFrame2++;
							}
							attackChance = 1;
							if (animFrame2 >= 9) {
								animFrame2 = -1;
							}
						} else {
							attackChance = 0;
						}
						// attackRight is reused as the overlay image index: the room's flag plus
						// 19, forced to 26 for the listed room types and, on level 4, for the
						// listed rooms.
						attackRight = cellFlags[level][AnimTable.cellRooms[level][i4]] + 19;
						switch (AnimTable.roomTypes[level][AnimTable.cellRooms[level][i4]]) {
						case 5:
						case 11:
						case 15:
						case 18:
						case 23:
							attackRight = 26;
							break;
						}
						if (level == 4) {
							switch (AnimTable.cellRooms[level][i4]) {
							case 8:
							case 9:
							case 16:
							case 17:
							case 24:
							case 25:
							case 29:
								attackRight = 26;
								break;
							}
						}
						drawSpriteRotatedAt(116 + ((i4 % 11) - 5) * 19, 148 + ((i4 / 11) - 2) * 19, cellImages[attackRight], 0, attackChance, 0, 0);
					}
				}
			}
		}
	}

	/**
	 * Draws the pause dialog for the current dialogChoice, then applies any pending confirmRequest
	 * and the back key on the confirmation page.
	 */
	void drawMenu2() {
		int i4 = 0;
		// Pages 0..3 and 6 share the four-item list; the pointer is hidden on the confirmation
		// page so only the list shows.
		if (dialogChoice < 4 || dialogChoice == 6) {
			drawScaledBox(centerX - 80, centerY - 25, centerX + 79, centerY + 65, 0);
			if (dialogChoice != 6) {
				// The pointer moves 19 pixels per row, the same spacing as the item text.
				drawSpriteRotated(centerX - 40, (-12 + centerY + 1) + dialogChoice * 19, iconIds3[8], 0, 0, 1, 3);
			}
			for (i4 = 0; i4 < 4; i4++) {
				drawText(centerX - 20, -17 + centerY + i4 * 19, GameText.menuItems[i4], (i4 != dialogChoice) ? colorWhite() : colorYellow(), 1);
			}
		} else if (dialogChoice == 4) {
			// The settings page has two rows: row 0 shows the sound state from soundOn and row 1
			// the speed from speedLevel (2, 1 or anything else).
			drawScaledBox(centerX - 80, centerY - 25, centerX + 79, centerY + 65, 0);
			drawScaledBox(centerX - 24, centerY - 38, centerX + 23, centerY - 26, 0);
			drawSprite(centerX - 5, centerY - 33, headerImages[8]);
			drawSpriteRotated(centerX - 44, centerY + 1 - 10 + keyRepeat * 19, iconIds3[8], 0, 0, 1, 3);
			for (i4 = 0; i4 < 2; i4++) {
				drawText(centerX - 24, -15 + centerY + i4 * 19, GameText.settingLabels[i4], (i4 != keyRepeat) ? colorWhite() : colorYellow(), 1);
			}
			if (soundOn == 0) {
				caption = "关";
			} else {
				caption = "开";
			}
			drawText(centerX + 30, -15 + centerY, caption, (0 != keyRepeat) ? colorWhite() : colorYellow(), 1);
			drawText(centerX + 30, centerY + 9 - 5, (speedLevel == 2) ? "快" : (speedLevel == 1) ? "中" : "慢", (1 != keyRepeat) ? colorWhite() : colorYellow(), 1);
			drawText((centerX + 79) - 3, centerY + 50, "返回", colorWhite(), 2);
		} else if (dialogChoice == 5) {
			// Help pages are indexed by currentPage, and the counter shows currentPage+1 over the
			// number of help titles.
			drawScaledBox(centerX - 80, centerY - 80, centerX + 79, centerY + 90, 0);
			drawScaledBox(centerX - 24, centerY - 93, centerX + 23, centerY - 81, 0);
			drawSprite(centerX - 10, centerY - 91, headerImages[17]);
			// charCursor is reset on every help frame.
			charCursor = 0;
			drawText(((-70 + centerX) + 5), -62 + centerY, GameText.helpTitles[currentPage], colorWhite(), 1);
			drawSpriteAlpha((-70 + centerX) + 7, -34 + centerY, 138, 102, GameText.helpTexts[currentPage], 0, colorWhite());
			drawText(centerX, centerY + 64, "" + (currentPage + 1) + "/" + GameText.helpTitles.length, colorWhite(), 0);
			drawText(centerX, centerY + 74, "←前页  右键:返回  下页→", colorWhite(), 0);
		}
		// confirmRequest is handled in the draw pass: the list returns to row 3, and a value of 1
		// with blockedFlag below 1 starts the exit with cellCount2 1100 and mainState 3.
		if (confirmRequest != 0) {
			dialogChoice = 3;
			if (confirmRequest == 1 && blockedFlag < 1) {
				cellCount2 = 1100;
				blinkPhase = 10;
				mainState = 3;
				difficulty = 0;
				// The value compared here is the one initSession writes before saving; when it
				// matches, the next mode depends on blocked and battleActive becomes -1.
				if (saveKey == 671289) {
					if (blocked == 0) {
						difficulty = 1;
					} else {
						difficulty = 2;
					}
					battleActive = -1;
				}
				initialized = false;
			}
			// Cleared after handling so the request acts on only one frame.
			confirmRequest = 0;
		}
		if (dialogChoice == 6) {
			switch (keyCode) {
			case -7:
				dialogChoice = 3;
				break;
			}
		}
	}

	/**
	 * Processes one key code in three passes over the same key: 49 and 51 cycle the mode, -7 backs
	 * out, and then the handler for the resulting mode runs, so one key can act in more than one
	 * pass.
	 */
	void handleKey3(int key) {
		switch (key) {
		case 49:
			if (dialogChoice != 4 && dialogChoice != 5) {
				if (abortCode != 50) {
					// Adding 2 mod 3 steps backwards (0 to 2, 1 to 0, 2 to 1), while key 51 adds
					// 1. Both passes are skipped on the settings and help pages and when abortCode is
					// 50.
					difficulty = (difficulty + 2) % 3;
					moveLeftFlag = 1;
					initialized = false;
					if (difficulty == 2) {
						dialogChoice = 0;
					}
				}
			}
			break;
		case 51:
			if (dialogChoice != 4 && dialogChoice != 5) {
				if (abortCode != 50) {
					difficulty = (difficulty + 1) % 3;
					cursorDy = 1;
					initialized = false;
					if (difficulty == 2) {
						dialogChoice = 0;
					}
				}
			}
			break;
		}
		switch (key) {
		case -7:
			// On the settings or help page, -7 only sets comboCount here; the page itself is left
			// in the mode-2 pass below.
			if (difficulty == 2 && dialogChoice >= 4) {
				comboCount = 1;
			} else {
				switch (battleMode) {
				case 3:
				case 4:
				case 5:
					// While battleMode is 3 to 5, backing out restores the room from tick and
					// requests state 1 with battleMode 7.
					cellCode = tick;
					nextState = 1;
					battleMode = 7;
					break;
				default:
					difficulty = 1;
					initialized = false;
					break;
				}
			}
			break;
		}
		switch (difficulty) {
		case 2:
			if (dialogChoice < 4) {
				switch (key) {
				case -2:
				case -1:
				case 50:
				case 56:
					// Up keys add 3 and down keys add 1 modulo 4, so row 0 moving up becomes row
					// 3.
					dialogChoice = (dialogChoice + ((key != -1 && key != 50) ? 1 : 3)) % 4;
					break;
				case 53:
				case -5:
					switch (dialogChoice) {
					case 0:
						if (abortCode < 1) {
							cellCode = tick;
							nextState = 1;
							battleMode = 7;
						} else {
							difficulty = 1;
						}
						break;
					case 1:
						dialogChoice = 4;
						keyRepeat = 0;
						break;
					case 2:
						dialogChoice = 5;
						currentPage = 0;
						attackPower = 18;
						break;
					case 3:
						dialogChoice = 6;
						titleText = "要移动到主菜单吗?";
						subtitleText = " ";
						statusText = "";
						dialogType = 1;
						actionKind = 0;
						break;
					}
					// Returning stops the same select key from reaching the settings or help
					// handler below, which would otherwise toggle sound at once after choosing row
					// 1.
					return;
				}
			}
			switch (dialogChoice) {
			case 4:
				switch (key) {
				case -5:
				case 53:
				case -4:
				case 54:
				case -3:
				case 52:
					switch (keyRepeat) {
					case 0:
						// Switching sound on reloads the players before playing track 1 in a loop.
						if (soundOn == 1) {
							soundOn = 0;
							stopSound();
						} else {
							soundOn = 1;
							soundPlayer.loadPlayers();
							soundPlayer.play(1, true);
						}
						break;
					case 1:
						// Left keys add 2 and the rest add 1 modulo 3, so speed 0 moving left
						// becomes 2.
						speedLevel = (speedLevel + ((key == -3 || key == 52) ? 2 : 1)) % 3;
						break;
					}
					// Every change on this page copies the three settings into saveData and
					// writes them out through storeHeader.
					saveData[3] = soundOn;
					saveData[4] = difficulty4;
					saveData[5] = speedLevel;
					game.storeHeader();
					break;
				case -1:
				case 50:
					// There are only two rows, so up and down both toggle between 0 and 1.
					keyRepeat = (keyRepeat + 1) % 2;
					break;
				case -2:
				case 56:
					keyRepeat = (keyRepeat + 1) % 2;
					break;
				case -7:
					dialogChoice = 1;
					break;
				}
				break;
			case 5:
				switch (key) {
				case -4:
					// Paging wraps over 16 pages; adding 15 steps back, so page 0 moving left
					// becomes page 15.
					currentPage = (currentPage + 1) % 16;
					break;
				case 54:
					currentPage = (currentPage + 1) % 16;
					break;
				case -3:
					currentPage = (currentPage + 15) % 16;
					break;
				case 52:
					currentPage = (currentPage + 15) % 16;
					break;
				case -7:
					dialogChoice = 2;
					break;
				}
				break;
			}
			break;
		case 0:
			switch (key) {
			case -2:
			case -1:
			case 50:
			case 56:
				// Down adds 8 and up adds 16 modulo 24, which steps one row: 3 down gives 11, then
				// 19, then 27 mod 24 = 3. Landing on 16 or 17 snaps to 18.
				comboCount = (comboCount + ((key != -1 && key != 50) ? 8 : 16)) % 24;
				if (comboCount == 16 || comboCount == 17) {
					comboCount = 18;
				}
				cursorBlink = 0;
				break;
			case -4:
			case -3:
			case 52:
			case 54:
				// The row base comboCount/8*8 is kept and the column changes modulo 8: right adds
				// 1, left adds 23 (one step back). From 18 left adds 21 instead, so 16+(39%8) = 23
				// wraps past the missing 16 and 17.
				comboCount = comboCount / 8 * 8 + (comboCount + ((key != -3 && key != 52) ? 1 : (comboCount == 18) ? 21 : 23)) % 8;
				if (comboCount == 16 || comboCount == 17) {
					comboCount = 18;
				}
				cursorBlink = 0;
				break;
			case 53:
			case -5:
				// A negative cursor is only reset to 0, without opening a prompt.
				if (comboCount < 0) {
					comboCount = 0;
				} else {
					// Item code 17 opens the expand prompt and -1 is an empty slot that does
					// nothing; other codes open an equip, use or message prompt.
					if (((comboCount >= 16) ? slotKinds[comboCount - 18] : bagSlots[comboCount]) == 17) {
						titleText = "要扩充物品箱吗?";
						subtitleText = "";
						dialogType = 1;
						actionKind = 0;
					} else if (((comboCount >= 16) ? slotKinds[comboCount - 18] : bagSlots[comboCount]) != -1) {
						if (comboCount >= 16) {
							// A slot matching equippedSlot or score gets the unequip wording, any
							// other the equip wording.
							if ((equippedSlot != comboCount - 18) && (score != comboCount - 18)) {
								titleText = "要装备\'" + GameText.itemNames[(comboCount > 16) ? slotKinds[comboCount - 18] : bagSlots[comboCount]] + "\'吗?";
							} else {
								titleText = "要解除\'" + GameText.itemNames[(comboCount > 16) ? slotKinds[comboCount - 18] : bagSlots[comboCount]] + "\'吗?";
							}
							subtitleText = "";
							dialogType = 1;
							actionKind = 0;
						} else if ((comboCount > 16) ? (slotKinds[comboCount - 18] != 0) : (bagSlots[comboCount] == 18) && (chargeCount == 0)) {
							titleText = "电量不足.";
							subtitleText = " ";
							statusText = "";
							dialogType = 2;
						} else {
							titleText = "要使用\'" + GameText.itemNames[(comboCount > 16) ? slotKinds[comboCount - 18] : bagSlots[comboCount]] + "\'吗?";
							subtitleText = " ";
							dialogType = 1;
							actionKind = 0;
						}
					}
				}
				break;
			}
			break;
		case 1:
			if (!dialogOpen) {
				switch (key) {
				case -1:
				case 50:
					// Each direction needs its bit in moveMasks for the current room (here 2 for
					// up), then checks range, exploration, the grid bounds, a non-empty target and
					// visibility.
					if ((moveMasks[cellCode] & 2) == 2) {
						// Distance is summed from rows (i/11) and columns (i%11). With anchor 27,
						// abortCode 1 and cursor 28, moving right to 29 gives |2-2|+|5-7| = 2, which is
						// more than 1, so the move is refused.
						if (abs(anchorCell / 11 - (cursorCell - 11) / 11) + abs(anchorCell % 11 - (cursorCell - 11) % 11) <= abortCode) {
							// At least one of the two rooms must already be explored (flag above
							// 1).
							if (cellFlags[level][AnimTable.cellRooms[level][cursorCell]] > 1 || cellFlags[level][AnimTable.cellRooms[level][cursorCell - 11]] > 1) {
								if (cursorCell - 11 >= 0) {
									if (AnimTable.cellRooms[level][cursorCell - 11] != -1) {
										if (abortCode == 50 || cellVisible[cursorCell - 11] != 0) {
											cursorCell -= 11;
											// The cursor position and cellCode are always updated
											// together, so later lookups by room stay in step.
											cellCode = AnimTable.cellRooms[level][cursorCell];
										}
									}
								}
							}
						}
					}
					break;
				case -2:
				case 56:
					if ((moveMasks[cellCode] & 8) == 8) {
						if ((abs(anchorCell / 11 - (cursorCell + 11) / 11) + abs(anchorCell % 11 - (cursorCell + 11) % 11)) <= abortCode) {
							if (cellFlags[level][AnimTable.cellRooms[level][cursorCell]] > 1 || cellFlags[level][AnimTable.cellRooms[level][cursorCell + 11]] > 1) {
								if ((cursorCell + 11) < 77) {
									if (AnimTable.cellRooms[level][cursorCell + 11] != -1) {
										if (abortCode == 50 || cellVisible[cursorCell + 11] != 0) {
											cursorCell += 11;
											cellCode = AnimTable.cellRooms[level][cursorCell];
										}
									}
								}
							}
						}
					}
					break;
				case -3:
				case 52:
					if ((moveMasks[cellCode] & 1) == 1) {
						if ((abs(anchorCell / 11 - (cursorCell - 1) / 11) + abs(anchorCell % 11 - (cursorCell - 1) % 11)) <= abortCode) {
							if (cellFlags[level][AnimTable.cellRooms[level][cursorCell]] > 1 || cellFlags[level][AnimTable.cellRooms[level][cursorCell - 1]] > 1) {
								if ((cursorCell - 1) >= 0) {
									if (AnimTable.cellRooms[level][cursorCell - 1] != -1) {
										if (abortCode == 50 || cellVisible[cursorCell - 1] != 0) {
											cursorCell--;
											cellCode = AnimTable.cellRooms[level][cursorCell];
										}
									}
								}
							}
						}
					}
					break;
				case -4:
				case 54:
					if ((moveMasks[cellCode] & 4) == 4) {
						if ((abs(anchorCell / 11 - (cursorCell + 1) / 11) + abs(anchorCell % 11 - (cursorCell + 1) % 11)) <= abortCode) {
							if (cellFlags[level][AnimTable.cellRooms[level][cursorCell]] > 1 || cellFlags[level][AnimTable.cellRooms[level][cursorCell + 1]] > 1) {
								if ((cursorCell + 1) < 77) {
									if (AnimTable.cellRooms[level][cursorCell + 1] != -1) {
										if (abortCode == 50 || cellVisible[cursorCell + 1] != 0) {
											cursorCell++;
											cellCode = AnimTable.cellRooms[level][cursorCell];
										}
									}
								}
							}
						}
					}
					break;
				case 35:
					// Keys 35 and 42 act only when debugMode is set.
					if (!debugMode) {
						break;
					}
					categoryTouched[level] = 1;
					break;
				case 42:
					if (!debugMode) {
						break;
					}
					beginStep();
					abortCode = 50;
					explorePath();
					cellFlags[level][cellCode] = 2;
					anchorCell = cursorCell;
					animFrame2 = 0;
					break;
				case -5:
				case 53:
					// With blocked set, rooms 11 and up only raise blockedFlag. Otherwise room 0
					// at abortCode 50 requests state 3, and any other room resets the turn and requests
					// state 1. abortCode then drops to 3.
					if (blocked == 0) {
						if (cellCode == 0 && abortCode == 50) {
							nextState = 3;
						} else {
							resetTurn();
							nextState = 1;
							switch (battleMode) {
							case 3:
							case 4:
							case 5:
								cellCode = tick;
								battleMode = 7;
								break;
							default:
								battleMode = 6;
								break;
							}
						}
						abortCode = 3;
					} else if (cellCode >= 11) {
						blockedFlag = 1;
					} else {
						if (cellCode == 0 && abortCode == 50) {
							nextState = 3;
						} else {
							resetTurn();
							nextState = 1;
							switch (battleMode) {
							case 3:
							case 4:
							case 5:
								cellCode = tick;
								battleMode = 7;
								break;
							default:
								battleMode = 6;
								break;
							}
						}
						abortCode = 3;
					}
					break;
				}
			}
			break;
		}
	}

	/**
	 * Resets the menu cursors, picks the starting row from level and battleActive, recomputes the
	 * five completion percentages from cellFlags, then marks and stores the save.
	 */
	void initSession() {
		choiceState = 0;
		flagDone = 0;
		blinkPhase = 0;
		cursor = 0;
		drawState = 0;
		defensePower = 0;
		keyRepeat = 0;
		// A battleActive of 1 or 2 keeps the current level and uses level+1 as the initial row;
		// any other value clears level to -1, which makes the row 0.
		if (battleActive == 1 || battleActive == 2) {
			keyRepeat = level + 1;
		} else {
			level = -1;
		}
		hitCount = level + 1;
		if (battleActive == 0 || battleActive == 4) {
			hitCount = 0;
		}
		completionPercents[0] = 0;
		int idx;
		for (idx = 0; idx < this.weaponCapacity.length - 1; idx++) {
			// For capacity {4,1,1,2} and flags {2,0,3}, the first two slots count as 1 and 0 and
			// the third adds 3, giving 4.
			completionPercents[0] = completionPercents[0] + ((weaponCapacity[idx + 1] == 1) ? ((cellFlags[0][idx] == 0) ? 0 : 1) : cellFlags[0][idx]);
		}
		// Integer percentage, truncated: 4*100/4 = 100. Element 0 of the capacity array must not
		// be 0, or the division throws.
		completionPercents[0] = completionPercents[0] * 100 / weaponCapacity[0];
		completionPercents[1] = 0;
		for (idx = 0; idx < this.armorCapacity.length - 1; idx++) {
			completionPercents[1] = completionPercents[1] + ((armorCapacity[idx + 1] == 1) ? ((cellFlags[1][idx] == 0) ? 0 : 1) : cellFlags[1][idx]);
		}
		completionPercents[1] = completionPercents[1] * 100 / armorCapacity[0];
		completionPercents[2] = 0;
		for (idx = 0; idx < this.accessoryCapacity.length - 1; idx++) {
			completionPercents[2] = completionPercents[2] + ((accessoryCapacity[idx + 1] == 1) ? ((cellFlags[2][idx] == 0) ? 0 : 1) : cellFlags[2][idx]);
		}
		completionPercents[2] = completionPercents[2] * 100 / accessoryCapacity[0];
		completionPercents[3] = 0;
		for (idx = 0; idx < this.consumableCapacity.length - 1; idx++) {
			completionPercents[3] = completionPercents[3] + ((consumableCapacity[idx + 1] == 1) ? ((cellFlags[3][idx] == 0) ? 0 : 1) : cellFlags[3][idx]);
		}
		completionPercents[3] = completionPercents[3] * 100 / consumableCapacity[0];
		completionPercents[4] = 0;
		for (idx = 0; idx < this.materialCapacity.length - 1; idx++) {
			completionPercents[4] = completionPercents[4] + ((materialCapacity[idx + 1] == 1) ? ((cellFlags[4][idx] == 0) ? 0 : 1) : cellFlags[4][idx]);
		}
		completionPercents[4] = completionPercents[4] * 100 / materialCapacity[0];
		level = -1;
		// This marker is what drawMenu2 checks when choosing the mode after an exit confirmation;
		// it is set before storeSave writes the save.
		saveKey = 671289;
		game.storeSave();
	}

/*
 * Runs a map screen where the player picks one of several nodes and confirms it, and also resets
 * per-stage values. handleKey4 changes the selected node in hitCount and starts a confirm sequence
 * by setting choiceState to 10. paintMenu is called once per frame. It moves choiceState forward,
 * draws the map, and acts on particular choiceState values. Input is locked through flagDone and
 * animPhase2, and visited nodes are stored as bits in pendingCount. resetLevel sets health, timers
 * and the four progress bars before a stage begins.
 */


    /**
     * Keys are handled only while animPhase2 is 0 and no unvisited node's intro is being shown at
     * choiceState 10 or above. Number-pad digits and negative key codes share each case. Selection
     * moves only among nodes 0, 3, 4 and 5, so nodes 1 and 2 can never be reached from here.
     */
    void handleKey4(int i)
    {
        if(animPhase2 == 0 && (choiceState < 10 || hitCount == 0 || (pendingCount & 1 << hitCount) == 0))
        {
            if(flagDone != 0)
            {
                return;
            }
            switch(i)
            {
            default:
                break;

            case -4: // '\uFFFC'
            case 54: // '6'
                // Movement is allowed below choiceState 10 or from 13 on, except during an
                // unvisited node's text at 13 or 14. Moving resets choiceState to 0, which
                // restarts the label's opening animation in paintMenu.
                if((choiceState < 10 || choiceState >= 13) && (hitCount == 0 || (pendingCount & 1 << hitCount) != 0 || choiceState != 13 && choiceState != 14))
                {
                    choiceState = 0;
                    switch(hitCount)
                    {
                    default:
                        break;

                    case 0: // '\0'
                        hitCount = 3;
                        break;

                    case 4: // '\004'
                        hitCount = 0;
                        break;
                    }
                }
                break;

            case -3: // '\uFFFD'
            case 52: // '4'
                if((choiceState < 10 || choiceState >= 13) && (hitCount == 0 || (pendingCount & 1 << hitCount) != 0 || choiceState != 13 && choiceState != 14))
                {
                    choiceState = 0;
                    switch(hitCount)
                    {
                    default:
                        break;

                    case 0: // '\0'
                        // Node 4 can be reached only once animStep is set, which only the '*'
                        // cheat in this class does. Until then, node 0 goes to node 3.
                        hitCount = animStep != 0 ? 4 : 3;
                        break;

                    case 3: // '\003'
                        hitCount = 0;
                        break;

                    case 4: // '\004'
                        hitCount = 3;
                        break;
                    }
                }
                break;

            case -2: // '\uFFFE'
            case 56: // '8'
                if((choiceState < 10 || choiceState >= 13) && (hitCount == 0 || (pendingCount & 1 << hitCount) != 0 || choiceState != 13 && choiceState != 14))
                {
                    choiceState = 0;
                    switch(hitCount)
                    {
                    default:
                        break;

                    case 0: // '\0'
                        hitCount = animStep != 0 ? 4 : 3;
                        break;

                    case 5: // '\005'
                        hitCount = 0;
                        break;
                    }
                }
                break;

            case -1: // '\uFFFF'
            case 50: // '2'
                if((choiceState < 10 || choiceState >= 13) && (hitCount == 0 || (pendingCount & 1 << hitCount) != 0 || choiceState != 13 && choiceState != 14))
                {
                    choiceState = 0;
                    switch(hitCount)
                    {
                    default:
                        break;

                    case 0: // '\0'
                        // Node 5 needs animFrame, which is set by the '#' cheat. Without it this
                        // key leads from node 0 to node 3.
                        hitCount = animFrame != 0 ? 5 : 3;
                        break;

                    case 3: // '\003'
                        hitCount = 0;
                        break;

                    case 4: // '\004'
                        hitCount = 0;
                        break;
                    }
                }
                break;

            case -5: // '\uFFFB'
            case 53: // '5'
                // Starting the sequence hides the description (drawState -1) and clears the panel
                // counters. paintMenu then moves choiceState 10, 11, 12, 13 and so on.
                if(choiceState < 10)
                {
                    choiceState = 10;
                    defensePower = 0;
                    cursor = attackPower = 0;
                    drawState = -1;
                }
                if(blocked == 0)
                {
                    // The node is marked visited only when its intro text has finished at step 13.
                    // Setting choiceState back to 13 lets paintMenu take the visited path on the
                    // next frame. That path goes 14, then animPhase2 -1, then 16, then the
                    // transition.
                    if(hitCount != 0 && (pendingCount & 1 << hitCount) == 0 && choiceState == 13 && isTextFinished())
                    {
                        pendingCount |= 1 << hitCount;
                        choiceState = 13;
                        defensePower = 0;
                    }
                } else
                {
                    // While blocked is non-zero, only node 1 can be confirmed. Confirming any node
                    // above 1 sets blockedFlag instead, which stops paintMenu from acting on
                    // confirmRequest 1.
                    if(hitCount != 1 || (pendingCount & 1 << hitCount) != 0)
                    {
                        if(hitCount > 1)
                            blockedFlag = 1;
                    } else
                    {
                        if(choiceState == 13 && isTextFinished())
                        {
                            pendingCount |= 1 << hitCount;
                            choiceState = 13;
                            defensePower = 0;
                        }
                        break;
                    }
                }
                break;

            case -6: // '\uFFFA'
                // Cancel leaves an unvisited node's intro and returns to free movement. Otherwise,
                // while idle, it opens dialog type 1 with the first choice preselected.
                if(hitCount != 0 && (pendingCount & 1 << hitCount) == 0 && (choiceState == 13 || choiceState == 14))
                {
                    choiceState = 0;
                    drawState = defensePower = 0;
                } else
                if(choiceState < 10)
                {
                    titleText = "\u8981\u79FB\u52A8\u5230\u4E3B\u83DC\u5355\u5417?";
                    subtitleText = " ";
                    statusText = "";
                    dialogType = 1;
                    actionKind = 0;
                }
                break;

            case 42: // '*'
                // These two keys work only while fireHeld is true. Each one sets the flag that
                // opens node 4 (animStep) or node 5 (animFrame).
                if(fireHeld)
                {
                    completed = 4;
                    animStep = 1;
                }
                break;

            case 35: // '#'
                if(fireHeld)
                {
                    actionLevel = 2;
                    animFrame = 1;
                }
                break;
            }
        }
    }

    /**
     * pauseTicks is 32 only when health was below maxHp, and it is set before health is refilled.
     */
    void resetLevel()
    {
        cursor = 0;
        bonusTick = 0;
        difficulty = -1;
        pauseTicks = 0;
        if(health != maxHp)
            pauseTicks = 32;
        boostBar = health = maxHp;
        flashTimer = 0;
        animBar = 0;
        displayBar2 = armorLevel;
        animPhase = 0;
        for(int i = 0; i < 4; i++)
        {
            barOffsets[i] = 0;
            activeLevels[i] = gridHeight[i];
            // The fill is a 0–86 scale measured between the bounds of the current level. For
            // example, bounds 100 and 200 with count 150 give 86*50/100 = 43. max(1, …) prevents
            // division by zero when two bounds are equal. gridHeight[i]+1 must stay inside
            // levelBounds.
            barFill[i] = (86 * (counts[i] - levelBounds[gridHeight[i]])) / max(1, levelBounds[gridHeight[i] + 1] - levelBounds[gridHeight[i]]);
        }

        stageCode = 0;
        delays[0] = 0;
        initialized = false;
    }

    void paintMenu()
    {
        // A pending request is always cleared. Only request 1 with blockedFlag below 1 sets exit
        // values, and a saveKey match also fixes difficulty to 1 or 2 depending on blocked.
        if(confirmRequest != 0)
        {
            if(confirmRequest == 1 && blockedFlag < 1)
            {
                cellCount2 = 1100;
                blinkPhase = 10;
                mainState = 3;
                difficulty = 0;
                if(saveKey == 671289)
                {
                    if(blocked == 0)
                        difficulty = 1;
                    else
                        difficulty = 2;
                    battleActive = -1;
                }
                initialized = false;
            }
            confirmRequest = 0;
        }
        // In the idle phase choiceState stops at 3, which is enough for the label to open fully.
        // From 10 on it counts up every frame and works as the sequence timer.
        choiceState = choiceState >= 10 ? choiceState + 1 : min(3, choiceState + 1);
        offsetY = 0;
        clipWidth = screenHeight;
        screenHeight2 = (10 * screenHeight) / 14 + 1;
        resetClip();
        drawSprite(centerX - 88, 0, iconIds3[0]);
        fillScaledRect(0, 0, screenWidth2, 22, 36, 73, 170);
        fillRectRaw(0, screenHeight - 30, 240, 30, 36, 36, 85);
        initLayout(screenHeight - 64 - 30, 64, 1);
        offsetY = 8;
        clipWidth = 288;
        screenHeight2 = 202;
        resetClip();
        graphics.translate(0, 10);
        drawSprite((centerX - 82) - 17, 8, iconIds3[19]);
        int i;
        for(i = 0; i < 4; i++)
            if(i != 1 && i != 2)
                drawSprite((centerX - 68) + MenuLayout.nodeCoords[i * 2], MenuLayout.nodeCoords[i * 2 + 1] + 14, iconIds3[i + 1]);

        // The badge for the selected node among 1–3 blinks, showing its alternate frame one tick
        // in every four.
        for(i = 0; i < 3; i++)
            if(hitCount == i + 1)
                drawSpriteRotated((centerX - 88) + MenuLayout.badgeCoords[i * 2], MenuLayout.badgeCoords[i * 2 + 1], iconIds3[i + 36], animTick3 % 4 != 0 ? 0 : 1, 0, 0, 0);

        if(hitCount == 4)
            drawSprite(50, 110, 1167);
        else
        if(hitCount == 5)
            drawSprite(83, 10, 1168);
        graphics.translate(0, -10);
        if(animStep != 0 && choiceState < 10)
            drawSprite(36, 106, 1169);
        if(animFrame != 0 && choiceState < 10)
            drawSprite((centerX - 30) + 10, 17, 1170);
        if(battleActive == 3)
        {
            graphics.translate(0, 9);
            drawSprite((centerX - 83) + 21, -4, iconIds3[12]);
            drawSprite((centerX - 83) + 14, -4, iconIds3[11]);
            drawSprite(centerX - 83, -4, iconIds3[9]);
            drawSprite((centerX - 83) + 7, -4, iconIds3[10]);
            drawSprite((centerX - 83) + 28, -4, iconIds3[13]);
            drawSprite(centerX + 2, -4, iconIds3[14]);
            graphics.translate(0, -9);
            graphics.translate(0, -7);
            drawStatusIcons(2, 0, 0);
            graphics.translate(0, 7);
        }
        graphics.translate(0, 10);
        // The label banner opens by 15 px per step up to half of levelWidths[hitCount]. For node 0
        // (width 58), step 1 gives 15 and step 2 gives min(30, 29) = 29.
        drawTiledTinted(iconIds3[6], MenuLayout.labelCoords[hitCount * 2] - min(choiceState * 15, levelWidths[hitCount] / 2), MenuLayout.labelCoords[hitCount * 2 + 1] - 3, min(choiceState * 15, levelWidths[hitCount] / 2) * 2 + 5, -1, 0, 0, 0, 0);
        // The clip matches the open banner so the node's label is revealed only as far as the
        // banner has opened.
        setScaledClip((centerX - 88) + MenuLayout.labelCoords[hitCount * 2] - min(choiceState * 15, levelWidths[hitCount] / 2), MenuLayout.labelCoords[hitCount * 2 + 1] - 3, (centerX - 88) + MenuLayout.labelCoords[hitCount * 2] + min(choiceState * 15, levelWidths[hitCount] / 2) - 1, (MenuLayout.labelCoords[hitCount * 2 + 1] + getImageDimension(iconIds3[6], 2)) - 4);
        int labelOffsetX = 0;
        int arrowOffsetX = 0;
        int arrowOffsetY = 0;
        if(hitCount == 4)
        {
            labelOffsetX = 5;
            arrowOffsetX = 0;
            arrowOffsetY = -36;
        } else
        if(hitCount == 5)
        {
            labelOffsetX = -17;
            arrowOffsetX = -6;
            arrowOffsetY = -30;
        }
        drawSprite((centerX - 88) + MenuLayout.labelCoords[hitCount * 2] + labelOffsetX, MenuLayout.labelCoords[hitCount * 2 + 1] - 1, iconIds3[hitCount <= 3 ? 15 + hitCount : 35 + hitCount]);
        resetClip();
        drawSprite((centerX - 88) + MenuLayout.labelCoords[hitCount * 2] - min(choiceState * 15, levelWidths[hitCount] / 2), MenuLayout.labelCoords[hitCount * 2 + 1], iconIds3[5]);
        drawSprite((centerX - 88) + MenuLayout.labelCoords[hitCount * 2] + min(choiceState * 15, levelWidths[hitCount] / 2), MenuLayout.labelCoords[hitCount * 2 + 1], iconIds3[7]);
        // abs(2 - tick%4) runs 2, 1, 0, 1, so the arrow bobs by up to 2 px above the label.
        if(choiceState < 10)
            drawSprite((centerX - 88) + MenuLayout.labelCoords[hitCount * 2] + arrowOffsetX, (arrowOffsetY + MenuLayout.labelCoords[hitCount * 2 + 1] - getImageDimension(iconIds3[hitCount + 1], 2) / 14 * 10) - abs(2 - animTick3 % 4), iconIds3[8]);
        setScaledClip(0, 0, screenWidth2 - 1, 147);
        if(choiceState < 10)
            drawSpriteMirrored((centerX - 88) + MenuLayout.nodeCoords[keyRepeat * 2], MenuLayout.nodeCoords[keyRepeat * 2 + 1], iconIds3[21], MenuLayout.nodeCoords[hitCount * 2] - MenuLayout.nodeCoords[keyRepeat * 2] < 0 ? 0 : 1);
        if(choiceState >= 10)
        {
            // flagDone stops handleKey4 through step 16. During an unvisited intro it is cleared
            // again further down so that confirm and cancel still work.
            if(choiceState <= 16)
                flagDone = 1;
            else
                flagDone = 0;
            markerFromX = MenuLayout.nodeCoords[keyRepeat * 2];
            markerToX = MenuLayout.nodeCoords[hitCount * 2];
            markerFromY = MenuLayout.nodeCoords[keyRepeat * 2 + 1];
            // For example, at choiceState 11, going from x 20 to x 50 draws at 20 + 30*1/3 = 30.
            // From 13 on, the marker sits on the target.
            markerToY = MenuLayout.nodeCoords[hitCount * 2 + 1];
            // slide the marker from the previous node to the selected one over three steps
            drawSpriteMirrored((centerX - 88) + markerFromX + (((markerToX - markerFromX) * min(3, choiceState - 10)) / 3), markerFromY + (((markerToY - markerFromY) * min(3, choiceState - 10)) / 3), iconIds3[21], MenuLayout.nodeCoords[hitCount * 2] - MenuLayout.nodeCoords[keyRepeat * 2] < 0 ? 0 : 1);
        }
        resetClip();
        if(blocked == 0)
        {
            // bit n of pendingCount marks node n as already visited
            if(hitCount != 0 && (pendingCount & 1 << hitCount) == 0)
            {
                // At step 14 the state is pushed back to 13 each frame, which holds the intro open
                // until the text finishes and fire is pressed. hitCount selects which buttonIds
                // slot is drawn, and node 5's slot is placed 60 px lower.
                if(choiceState == 14)
                {
                    flagDone = 0;
                    choiceState--;
                    i = hitCount;
                    switch(hitCount)
                    {
                    default:
                        break;

                    case 1: // '\001'
                        i = 5;
                        break;

                    case 2: // '\002'
                        i = 2;
                        break;

                    case 3: // '\003'
                        i = 0;
                        break;

                    case 4: // '\004'
                        i = 1;
                        break;

                    case 5: // '\005'
                        i = 9;
                        break;
                    }
                    graphics.translate(0, -10);
                    drawSlot(MenuLayout.labelCoords[hitCount * 2] - 20, (MenuLayout.labelCoords[hitCount * 2 + 1] - 44) + (i != 9 ? 0 : 60), buttonIds[i]);
                    // defensePower falls by one every frame the intro is held. Fire and cancel
                    // reset it to 0.
                    defensePower--;
                    drawSlot(2, screenHeight2 - bannerY - 10, buttonIds[7]);
                    drawSpriteAlpha(46, screenHeight2 - seed - 10, 126, 38, GameText.storyIntro[(33 + hitCount) - 1], cursor, colorWhite());
                    graphics.translate(0, 10);
                }
            } else
            {
                if(choiceState == 16)
                {
                    flagDone = 0;
                    // Step 16 hands off to the next mode: state 4 for node 0, otherwise state 1
                    // with level set to the node index minus one.
                    nextState = hitCount != 0 ? 1 : 4;
                    battleMode = 6;
                    battleStep = 0;
                    cellCode = 0;
                    if(hitCount != 0)
                        level = hitCount - 1;
                }
                if(choiceState == 14)
                    animPhase2 = -1;
            }
        }
        graphics.translate(0, -10);
        // drawState is -1 from the moment fire is pressed, so the description is drawn only while
        // no sequence has started or after a cancel.
        if(drawState == 0)
        {
            if(hitCount == 0)
                drawSpriteAlpha(centerX - 75, 168, 156, 38, MenuText.moveTargets[0], 0, colorWhite());
            else
            {
                drawText(centerX, 165, MenuText.moveTargets[hitCount], colorWhite(), 0);
                // completionPercents is indexed from node 1, so hitCount 0 never reads it.
                rateText = "\u5B8C\u6210\u7387: " + completionPercents[hitCount - 1] + "%";
                drawText(centerX, 183, rateText, colorWhite(), 0);
            }
            drawState = 0;
        }
    }

    /**
     * Indexed by hitCount. Half of each value is how far the label banner opens on each side.
     */
    public int[] levelWidths = {
        58, 38, 44, 52, 57, 55, 130
    };
    int markerFromX;
    int markerToX;
    int markerFromY;
    int markerToY;
    int pendingValue;
    int stageResult;
    int jumpTarget;
    /**
     * The currently selected node. It also indexes MenuLayout coordinates, levelWidths and the
     * icon tables.
     */
    int hitCount;
    int battleStep;
    int altValue;
    int paletteData[];
    String rateText;
    int animValue;
    int retryCount;
    int updateValue;
    int pauseTicks;

/*
 * Draws one frame of a multi-phase hub screen on a Canvas and applies the purchases confirmed
 * since the previous frame. The first frame after initialized is cleared paints a static backdrop
 * into a buffer, and later frames only flush that buffer. Then the code for the current phase
 * draws its animated parts: phases -1 and 0 show dialogue, phase 1 picks one of four options, and
 * phase 2 opens a panel for the chosen option (difficulty 0 to 3). A confirmRequest set elsewhere
 * is applied at the top of each panel, the changes are written through game.storeSave(), and the
 * request is cleared. Many int fields are shared between panels and reused for unrelated jobs, so
 * their meaning depends on the phase and panel.
 */
/**
 * Holds all hub state in fields so that drawScreen, which reads and updates them every frame, and
 * the other members of the class share one copy across frames.
 */


   public final int[] rowLengths;
   int[] colors;
   /**
    * Pairs of x, y offsets from the centre. Row n places option n's button, row n+5 its label, and
    * row n+10 its tinted icon. Row difficulty is also the start point of the sprite that flies
    * into the corner.
    */
   final int[][] costTable;
   /**
    * Cumulative token counts per level. A level's bar can fill only once colors reaches
    * thresholds[level], and the tokens shown for a level are those between thresholds[level] and
    * thresholds[level+1].
    */
   final int[] thresholds;
   /**
    * Cumulative counts per level. Progress on a bar is counts minus levelBounds[level], out of the
    * width of the span up to levelBounds[level+1].
    */
   final int[] levelBounds;
   /**
    * Width in pixels of each animated progress bar, between 0 and 119. It is kept between frames
    * so the bar eases toward its target instead of jumping.
    */
   int[] barFill;
   /**
    * Pairs per hundred steps above 500. The even entry is the bolt price in coins2 and the odd
    * entry is the coin price, for the next +100 of maxHp or armorLevel.
    */
   final int[] purchaseCosts;
   final int[] chargeCosts;
   final int[] itemCoinCosts;
   final int[] extraCosts;
   /**
    * Sixteen bag cells, eight per row. -1 is empty and 17 is locked. Any other value v draws
    * iconIds2[v+3], and 18 also gets a charge overlay.
    */
   int[] bagSlots;
   /**
    * Six back slots with the same coding as bagSlots. Values 9 to 16 come from shop items and
    * equip the left or right side.
    */
   int[] slotKinds;
   int[] caseIds;
   /**
    * Vertical slide offset of each upgrade row, from -39 to 0. It moves 3 pixels per frame once
    * animTick3 passes 5.
    */
   int[] barOffsets;
   /**
    * Current level of each of the four upgrade rows, from 0 to 5. It rises by one when that row's
    * bar fills.
    */
   int[] activeLevels;
   /**
    * Frame counter. It drives the two-frame shop icon swap through tickCount % 4 >> 1.
    */
   int tickCount;

   /**
    * Renders a single frame and applies at most one pending confirmation per call. Since it
    * mutates animation counters such as animBar, barFill, barOffsets, flashTimer and blinkPhase,
    * calling it more than once per tick speeds those animations up.
    */
   void drawScreen() {
      int index = 0;
      // The counter advances on every call, including frames that only flush the cached backdrop.
      this.tickCount++;
      // The static layer is drawn only once between beginBuffer and endBuffer. Anything that
      // changes per frame must therefore be drawn after this block, or it would freeze until
      // initialized is cleared.
      if (!this.initialized) {
         this.initialized = true;
         this.beginBuffer();
         this.renderer.drawScene(0);
         if (this.phase == 2) {
            this.drawBackdrop();
            this.drawResult();
         }

         if (this.phase == 2) {
            // Covers the play area below the header and above the footer in phase 2. Each
            // following panel frame is drawn over it.
            this.drawTiledTinted(24, 0, 29, this.screenWidth2, this.screenHeight2 - 30 - 30 - 1, 127, 0, 0, 0);
            // Draws the static frame of the panel for the chosen option. Every translate is paired
            // with an opposite one, so the graphics origin returns to 0,0 before endBuffer.
            switch(this.difficulty) {
            case 0:
               this.graphics.translate(0, 10);
               this.drawInnerFrame(7, 54, 236, 197);

               int n;
               for(n = 0; n < 4; ++n) {
                  this.drawSprite(this.centerX - 79, this.centerY - 58 + n * 25, this.imageIds2[19 + n]);
                  this.drawSprite(this.centerX - 79, this.centerY - 47 + n * 25, this.imageIds2[31]);
               }

               this.graphics.translate(0, -10);
               break;
            case 1:
               this.graphics.translate(0, 12);
               this.drawInnerFrame(3, 47, 237, 126);

               for(n = 0; n < 4; ++n) {
                  this.drawIcon(26 + n * 58, 49, this.badgeImages[14]);
                  this.drawIcon(20 + n * 58, 57, this.badgeImages[16]);
                  this.drawIcon(20 + n * 58, 101, this.iconIds4[17]);
               }

               this.graphics.translate(0, -12);
               // The second offset is applied only after the first has been undone, so the two
               // boxes sit 17 pixels down, not 29.
               this.graphics.translate(0, 17);
               this.drawScaledBox(8, 100, 167, 144, 0);
               this.drawScaledBox(50, 88, 125, 100, 0);
               this.drawSprite(88, 90, this.iconIds2[1]);
               this.graphics.translate(0, -17);
               break;
            case 2:
               this.drawInnerFrame(6, 73, 237, 174);

               // Draws two coloured tiles, one per stat row (maxHp then armorLevel), 35 pixels
               // apart. Each tile has a white outline and a badge.
               for(n = 0; n < 2; ++n) {
                  if (n == 0) {
                     this.fillScaledRect(this.centerX - 77, this.centerY - 42 + n * 35, 23, 23, 146, 182, 255);
                     this.drawRectScaled(this.centerX - 77, this.centerY - 42 + n * 35, 23, 23, 255, 255, 255);
                  } else if (n == 1) {
                     this.fillScaledRect(this.centerX - 77, this.centerY - 42 + n * 35, 23, 23, 255, 146, 85);
                     this.drawRectScaled(this.centerX - 77, this.centerY - 42 + n * 35, 23, 23, 255, 255, 255);
                  }

                  this.drawSprite(this.centerX - 74, this.centerY - 37 + n * 35, this.badgeImages[n + 9]);
                  this.drawSpriteRotated(this.centerX - 82, this.centerY - 35 + n * 35 + 10, this.badgeImages[14], 0, 0, 0, 3);
               }
               break;
            case 3:
               this.graphics.translate(0, 16);
               this.drawInnerFrame(4, 48, 236, 160);

               for(n = 0; n < 4; ++n) {
                  this.drawIcon(28 + n * 57, 49, this.badgeImages[14]);
               }

               this.drawScaledBox(this.centerX - 80, this.centerY + 18, this.centerX + 79, this.centerY + 43, 0);
               this.drawSprite(this.centerX - 75, this.centerY + 24, this.iconIds2[2]);
               this.graphics.translate(0, -16);
               break;
            default:
               break;
            }
         }

         this.endBuffer();
      } else {
         // Frames after the first reuse the cached backdrop, so the panel frame above is not
         // redrawn every tick.
         this.flushBuffer();
      }

      // The bars and counters are refreshed every frame in phase 2 because they change when
      // purchases are made.
      if (this.phase == 2) {
         this.drawQueue();
         this.drawCounters();
      }

      int n;
      switch(this.phase) {
      case -1:
      case 0:
         if (this.completed >= 2 && this.completed <= 3) {
            // delay counter picks the fade step of the overlay sprites
            if (this.delays[0] < 100) {
               this.delays[0]++;
            }

            // Values above 9000 count down by one per frame, while values below 100 count up. This
            // makes a single counter drive both a fade in and a fade out.
            if (this.delays[0] > 9000) {
               this.delays[0]--;
            }

            // The overlay is skipped between 101 and 9988. For example, at 50 it is drawn fully,
            // and at 9990 it is drawn at fade step 3.
            if (this.delays[0] <= 100 || this.delays[0] > 9988) {
               for(n = 0; n < 4; ++n) {
                  // The fade step falls as the counter moves away from the edge: below 4 it is 3,
                  // below 7 it is 2, below 10 it is 1, then 0. On the high side the cut points are
                  // 9992, 9995 and 9998. For example, a counter of 5 gives step 2.
                  this.drawSpriteRotated(this.centerX - 23, this.centerY - 60, this.iconIds3[41 + n], this.delays[0] >= 4 && (this.delays[0] < 9000 || this.delays[0] >= 9992) ? (this.delays[0] >= 7 && (this.delays[0] < 9000 || this.delays[0] >= 9995) ? (this.delays[0] >= 10 && (this.delays[0] < 9000 || this.delays[0] >= 9998) ? 0 : 1) : 2) : 3, 0, 0, 0);
               }
            }
         }

         // When completed is 1 to 3, a stage dialogue from childDialogues[49 + stageCode] is
         // shown. The portrait is buttonIds[7] for codes 0, 2, 4, 5, 7, 9 and 11, and buttonIds[4]
         // for the other codes up to 12. Codes outside 0 to 12 draw no portrait.
         if (this.completed >= 1 && this.completed <= 3) {
            this.initLayout(this.screenHeight - 64 - 15, 79, 1);
            switch(this.stageCode) {
            case 0:
            case 2:
            case 4:
            case 5:
            case 7:
            case 9:
            case 11:
               this.drawSlot(2, this.screenHeight2 - this.bannerY, this.buttonIds[7]);
               break;
            case 1:
            case 3:
            case 6:
            case 8:
            case 10:
            case 12:
               this.drawSlot(2, this.screenHeight2 - this.bannerY, this.buttonIds[4]);
               break;
            default:
               break;
            }

            this.drawSpriteAlpha(46, this.screenHeight2 - this.seed, 126, 38, DialogueData.childDialogue[49 + this.stageCode], this.cursor, this.colorWhite());
            this.drawStatusIcons(1, 0, 0);
         } else if (this.actionLevel == 1) {
            this.initLayout(this.screenHeight - 64 - 15, 79, 1);
            switch(this.stageCode) {
            case 0:
            case 2:
            case 4:
               this.drawSlot(2, this.screenHeight2 - this.bannerY, this.buttonIds[7]);
               break;
            case 1:
            case 3:
            case 5:
               this.drawSlot(2, this.screenHeight2 - this.bannerY, this.buttonIds[4]);
               break;
            default:
               break;
            }

            this.drawSpriteAlpha(46, this.screenHeight2 - this.seed, 126, 38, DialogueData.childDialogue[117 + this.stageCode], this.cursor, this.colorWhite());
            this.drawStatusIcons(1, 0, 0);
         } else {
            // Picks the prompt. A nonzero altFlag gives 31, and phase -1 gives 30. In phase 0 it
            // gives pauseTicks, plus 1 when needRedraw is 0. For example, phase 0 with needRedraw
            // 0 and pauseTicks 0 gives 1.
            this.textIndex = this.altFlag != 0 ? 31 : (this.phase == 0 ? (this.needRedraw == 0 ? 1 + this.pauseTicks : this.pauseTicks) : 30);
            this.initLayout(this.screenHeight - 64 - 15, 79, 1);
            this.drawSlot(2, this.screenHeight2 - this.bannerY, this.buttonIds[7]);
            // charCursor is forced to 1 while the text is drawn, then set from drawState, so
            // drawWrappedText always sees 1 here.
            this.charCursor = 1;
            this.drawSpriteAlpha(46, this.screenHeight2 - this.seed, 126, 38, GameText.hubPrompts[this.textIndex], this.cursor, this.colorWhite());
            if (this.drawState == -1) {
               this.charCursor = 0;
            } else {
               this.charCursor = 1;
            }

            this.drawStatusIcons(1, 0, 6);
            // Moves to phase 1 only when drawState is -1 and the prompt is one of 0, 1, 32 or 33.
            // Other prompts keep phase 0 or -1 until altFlag, pauseTicks or needRedraw change.
            if (this.drawState == -1 && (this.textIndex == 0 || this.textIndex == 1 || this.textIndex == 32 || this.textIndex == 33)) {
               ++this.phase;
            }
         }
         break;
      case 1:
         // Four option buttons, each with a drop rectangle offset by 4 pixels. When animTick3 is
         // 0, the chosen button (difficulty == n) is drawn on top of that rectangle, giving a
         // pressed look.
         for(n = 0; n < 4; ++n) {
            this.fillScaledRect(this.centerX + this.costTable[n][0] + 4, this.centerY + this.costTable[n][1] + 4, 23, 23, 0, 109, 170);
            this.drawSprite(this.centerX + this.costTable[n][0] + (this.difficulty == n && this.animTick3 == 0 ? 4 : 0), this.centerY + this.costTable[n][1] + (this.difficulty == n && this.animTick3 == 0 ? 4 : 0), this.imageIds2[n]);
            // Only the chosen option's label alternates with the image four entries further on,
            // following blinkPhase2.
            this.drawSprite(this.centerX + this.costTable[n + 5][0], this.centerY + this.costTable[n + 5][1], this.imageIds2[n + 9 + 4 * (this.difficulty == n ? this.blinkPhase2 : 0)]);
            // The chosen option's icon goes through tint steps 5 - animTick3, clamped at 0. For
            // example, animTick3 2 gives step 3 and 5 or more gives 0. Other icons stay at step 3.
            this.drawTiledTinted(this.centerX + this.costTable[n + 10][0], this.centerY + this.costTable[n + 10][1], this.imageIds2[n + 5], this.difficulty == n ? this.max(0, 5 - this.animTick3) : 3, 0, 0, 0);
         }

         this.resetClip();
         this.initLayout(this.screenHeight - 64 - 15, 79, 1);
         this.drawSlot(2, this.screenHeight2 - this.bannerY, this.buttonIds[7]);
         // With no option chosen (difficulty -1), the phase 0 prompt stays. Otherwise prompt 2 +
         // difficulty describes the option.
         this.drawSpriteAlpha(46, this.screenHeight2 - this.seed, 126, 38, GameText.hubPrompts[this.difficulty == -1 ? this.textIndex : 2 + this.difficulty], this.cursor, this.colorWhite());
         if (this.drawState == -1) {
            this.charCursor = 0;
         } else {
            this.charCursor = 1;
         }

         // The last argument to drawStatusIcons is 1 only when difficulty is a valid option index,
         // 0 to 3.
         if (this.difficulty >= 0 && this.difficulty < 4) {
            this.drawStatusIcons(4, 0, 1);
         } else {
            this.drawStatusIcons(4, 0, 0);
         }
         break;
      case 2:
         int delay;
         int cx;
         // The panel for the chosen option: 0 is the four upgrade bars, 1 is the charge slots and
         // bag, 2 is the maxHp and armorLevel upgrade, and 3 is the shop.
         switch(this.difficulty) {
         case 0:
            if (this.confirmRequest != 0) {
               // Adds one token to the selected row if it is still below the next level's
               // threshold, for one coins2. The animated bar restarts from 0, and the request is
               // cleared even when nothing is bought.
               if (this.confirmRequest == 1 && this.colors[this.comboCount] < this.thresholds[this.activeLevels[this.comboCount] + 1]) {
                  ++this.colors[this.comboCount];
                  --this.coins2;
                  this.barFill[this.comboCount] = 0;
                  this.game.storeSave();
               }

               this.confirmRequest = 0;
            }

            for(n = 0; n < 4; ++n) {
               // Target bar width for this row, with progress scaled to 119 pixels. For example,
               // bounds of 100 and 300 with counts 200 give 100 * 119 / 200 = 59.
               delay = (this.counts[n] - this.levelBounds[this.activeLevels[n]]) * 119 / (this.levelBounds[this.activeLevels[n] + 1] - this.levelBounds[this.activeLevels[n]]);
               cx = this.barFill[n];
               this.graphics.translate(0, 10);
               // Level pips are drawn 4 pixels wide per level by clipping one icon to 4 * level.
               if (this.activeLevels[n] > 0) {
                  this.setClipClamped(44, 81 + n * 35, 4 * this.activeLevels[n], 7);
                  this.drawIcon(44, 82 + n * 35, this.badgeImages[22]);
                  this.resetClip();
               }

               // The bar animates only once the row holds enough tokens for its current level, or
               // at the top level 5.
               if (this.thresholds[this.activeLevels[n]] <= this.colors[n] || this.activeLevels[n] >= 5) {
                  if (delay > cx) {
                     // Closes half of the remaining gap each frame, at least 1 pixel. For example,
                     // from 0 toward 59 it goes 29, 44, 51 and so on.
                     cx += this.max(1, delay - cx >> 1);
                  }

                  // A full bar below level 5 raises the level, starts flashTimer at 20 and empties
                  // the bar. At level 5 the bar is left full.
                  if (cx >= 119 && this.activeLevels[n] < 5) {
                     this.flashTimer = 20;
                     ++this.activeLevels[n];
                     if (this.activeLevels[n] < 5) {
                        cx = 0;
                     }
                  }
               }

               this.drawSprite(this.centerX - 11, this.centerY - 44 + n * 25, this.badgeImages[24]);
               this.setScaledClip(this.centerX - 6, this.centerY - 44 + n * 25, 78, 4);
               this.drawTiledTinted(this.badgeImages[25], this.centerX - 6, this.centerY - 44 + n * 25, 78, 83, 0, 0, 0, 0);
               this.resetClip();
               this.drawSpriteMirrored(this.centerX + 76, this.centerY - 44 + n * 25, this.badgeImages[24], 1);
               // The target width is drawn first with the tinted call. The eased width cx is then
               // drawn over it in the plain style, so the unfilled gap stands out.
               if (delay > 0) {
                  this.setClipClamped(108, 80 + n * 35, (this.counts[n] - this.levelBounds[this.activeLevels[n]]) * 119 / (this.levelBounds[this.activeLevels[n] + 1] - this.levelBounds[this.activeLevels[n]]), 84 + n * 35);
                  this.drawSpriteRotatedAt(108, 80 + n * 35, this.badgeImages[26], 127, 0, 0, 0);
                  this.drawTiledRegion(this.badgeImages[27], 115, 80 + n * 35, 106, 4, 127, 0, 0, 0);
                  this.drawSpriteRotatedAt(227, 80 + n * 35, this.badgeImages[26], 127, 0, 1, 0);
               }

               if (cx > 0) {
                  this.setClipClamped(108, 80 + n * 35, cx, 84 + n * 35);
                  this.drawIcon(108, 80 + n * 35, this.badgeImages[26]);
                  this.drawTiledRegion(this.badgeImages[27], 115, 80 + n * 35, 106, 4, 0, 0, 0, 0);
                  this.drawSpriteRotatedAt(227, 80 + n * 35, this.badgeImages[26], 0, 0, 1, 0);
               }

               this.resetClip();
               this.drawSprite(this.centerX - 10, this.centerY - 58 + n * 25, this.badgeImages[23]);
               this.drawScaledLine(this.centerX + 59, this.centerY - 52 + n * 25, this.centerX + 54, this.centerY - 47 + n * 25, 255, 190, 0);
               // Shows progress as two numbers, the amount into the current level and the size of
               // that level's span. The min keeps the upper bound index at 5 or below.
               this.drawNumber(this.centerX + 52, this.centerY - 52 + n * 25, this.counts[n] - this.levelBounds[this.activeLevels[n]], 0, 1, 1);
               this.drawNumber(this.centerX + 72, this.centerY - 52 + n * 25, this.levelBounds[this.min(5, this.activeLevels[n] + 1)] - this.levelBounds[this.activeLevels[n]], 0, 1, 1);
               this.drawNumber(this.centerX - 60 - 2, this.centerY - 46 + n * 25, this.activeLevels[n], 1, 0, 1);
               this.drawSprite(this.centerX - 38, this.centerY - 61 + n * 25, this.badgeImages[14]);
               this.graphics.translate(3, 0);
               this.drawIcon(65, 63 + n * 35, this.badgeImages[16]);
               // Bit 256 of bits marks the bar panel as active. When it is set, the selected row's
               // image alternates every two animTick3 steps and that row gets a cursor.
               if ((this.bits & 256) != 0) {
                  this.drawIcon(68, 66 + n * 35, this.imageIds2[23 + n + (n == this.comboCount ? this.animTick3 % 4 / 2 : 0) * 4]);
                  if (n == this.comboCount) {
                     // Steps blinkPhase through 0, 2, 1, 3 and back to 0, moving one step per
                     // drawn frame.
                     switch(this.blinkPhase) {
                     case 0:
                        this.blinkPhase = 2;
                        break;
                     case 1:
                        this.blinkPhase = 3;
                        break;
                     case 2:
                        this.blinkPhase = 1;
                        break;
                     default:
                        this.blinkPhase = 0;
                     }

                     this.drawSprite(this.centerX - 36 - 2, this.centerY - 60 + n * 25, this.badgeImages[15]);
                     this.drawIcon(64, 62 + n * 35, this.badgeImages[17 + this.blinkPhase2]);
                  }
               } else {
                  this.drawIcon(68, 66 + n * 35, this.imageIds2[23 + n]);
               }

               this.graphics.translate(-3, 0);
               // After the first 5 animation ticks, a row slides up to -39 when its tokens exactly
               // equal the next threshold, and slides back to 0 otherwise. This moves 3 pixels per
               // frame.
               if (this.animTick3 > 5) {
                  if (this.colors[n] == this.thresholds[this.activeLevels[n] + 1]) {
                     this.barOffsets[n] -= 3;
                     if (this.barOffsets[n] < -39) {
                        this.barOffsets[n] = -39;
                     }
                  } else {
                     this.barOffsets[n] += 3;
                     if (this.barOffsets[n] > 0) {
                        this.barOffsets[n] = 0;
                     }
                  }
               }

               this.setClipClamped(0, 54 + n * 35 + 4, this.backgroundTiles, 36);
               this.drawTiledRegion(this.imageIds2[54], 100, 54 + n * 35 + this.barOffsets[n] + 1, 130, 36, 0, 0, 0, 0);
               this.drawIcon(100, 56 + n * 35 + this.barOffsets[n] + 1, this.imageIds2[53]);
               this.drawSpriteRotatedAt(235, 56 + n * 35 + this.barOffsets[n] + 1, this.imageIds2[53], 0, 0, 1, 0);
               this.setClipClamped(108, 88 + n * 35 + this.barOffsets[n], 120, 2);
               this.drawTiledRegion(this.imageIds2[55], 108, 88 + n * 35 + this.barOffsets[n], 120, 2, 0, 0, 0, 0);
               this.setClipClamped(0, 54 + n * 35, this.backgroundTiles, 36);
               // Draws one token socket for each token between this level's threshold and the
               // next, filling those already held. For example, thresholds of 2 and 5 with colors
               // 3 give three sockets, with the first filled.
               if (this.activeLevels[n] < 5) {
                  for(this.attackRange = 0; this.attackRange < this.thresholds[this.activeLevels[n] + 1] - this.thresholds[this.activeLevels[n]]; ++this.attackRange) {
                     this.drawIcon(112 + this.attackRange * 23, 63 + n * 35 + this.barOffsets[n], this.imageIds2[32]);
                     if (this.colors[n] - this.thresholds[this.activeLevels[n]] > this.attackRange) {
                        this.drawIcon(110 + this.attackRange * 23, 61 + n * 35 + this.barOffsets[n], this.iconIds2[20]);
                     }
                  }
               } else if (this.activeLevels[n] == 5) {
                  this.drawIcon(128, 65 + n * 35 + this.barOffsets[n], this.badgeImages[42]);
               }

               this.resetClip();
               // Rows are tinted unless they are the selected row while bit 256 is set. The
               // centre-relative coordinates are scaled by 14/10, so centerX 120 gives (120 - 81)
               // * 14 / 10 = 54.
               if (n != this.comboCount || (this.bits & 256) == 0) {
                  this.setClipClamped((this.centerX - 81) * 14 / 10, (this.centerY - 62 + n * 25) * 14 / 10 + 1, 225, 36);
                  this.drawTiledRegion(24, (this.centerX - 81) * 14 / 10, (this.centerY - 62 + n * 25) * 14 / 10 + 1, 225, 36, 127, 0, 0, 0);
                  this.resetClip();
               }

               // Stores the eased width so the next frame continues the animation from here.
               this.barFill[n] = cx;
               this.graphics.translate(0, -10);
            }

            this.initLayout(this.screenHeight - 64 - 15, 79, 1);
            this.drawSlot(2, this.screenHeight2 - this.bannerY, this.buttonIds[7]);
            // While flashTimer is nonzero after a level-up, prompt 11 + comboCount replaces prompt
            // 7 + comboCount. The timer drops by one per frame and stops at 0.
            this.drawSpriteAlpha(46, this.screenHeight2 - this.seed, 126, 38, GameText.hubPrompts[(this.flashTimer == 0 ? 7 : 11) + this.comboCount], this.cursor, this.colorWhite());
            --this.flashTimer;
            if (this.flashTimer < 0) {
               this.flashTimer = 0;
            }

            this.drawStatusIcons(4, 0, 6);
            // Without bit 256, a second dialogue box with storyIntro[64] is drawn over the one
            // above it.
            if ((this.bits & 256) == 0) {
               this.initLayout(this.screenHeight - 64 - 15, 79, 1);
               this.drawSlot(2, this.screenHeight2 - this.bannerY, this.buttonIds[7]);
               this.drawSpriteAlpha(46, this.screenHeight2 - this.seed, 126, 38, GameText.storyIntro[64], this.cursor, this.colorWhite());
               this.drawStatusIcons(4, 0, 0);
            }
            break;
         case 1:
            if (this.confirmRequest != 0) {
               // With pendingSlot negative, a confirmation calls changeLevel(5) and spends
               // chargeCosts[0] coins.
               if (this.pendingSlot < 0) {
                  if (this.confirmRequest == 1) {
                     this.changeLevel(5);
                     this.coins -= this.chargeCosts[0];
                     this.game.storeSave();
                  }
               } else if (this.confirmRequest == 1) {
                  // Confirming on a locked bag cell (17) tries to unlock it for its requiredScrews
                  // cost in coins2. If there are too few, it fills the message fields with the
                  // required count and sets dialogType 2.
                  if (this.bagSlots[this.comboCount] == 17) {
                     if (this.coins2 >= this.requiredScrews[this.comboCount]) {
                        this.coins2 -= this.requiredScrews[this.comboCount];
                        this.bagSlots[this.comboCount] = -1;
                     } else {
                        // The title line is built from two literals around the required bolt
                        // count.
                        this.titleText = (new StringBuffer()).append("缺少").append(this.requiredScrews[this.comboCount]).append("个螺栓.").toString();
                        this.subtitleText = "";
                        this.statusText = "";
                        this.dialogType = 2;
                     }
                  } else {
                     // Otherwise the chosen charge item pendingSlot is stored as kind pendingSlot
                     // + 4, and chargeCosts[pendingSlot] coins are spent. The cursor returns to
                     // that item's column and pendingSlot is cleared to leave bag placement.
                     this.bagSlots[this.comboCount] = this.pendingSlot + 4;
                     this.coins -= this.chargeCosts[this.pendingSlot];
                     this.comboCount = this.pendingSlot;
                     this.pendingSlot = -1;
                  }

                  // The save is written after every confirmed action in this branch, including a
                  // failed unlock that changed nothing but the dialog.
                  this.game.storeSave();
               }

               this.confirmRequest = 0;
            }

            this.graphics.translate(0, 12);
            // In this panel flashTimer works as a scroll offset, so column n shows item n +
            // flashTimer. Prices are shown divided by 100.
            for(n = 0; n < 4; ++n) {
               this.drawIcon(23 + n * 58, 59, this.iconIds2[7 + n + this.flashTimer]);
               this.drawIcon(30 + n * 58, 84, this.imageIds2[33 + n + this.flashTimer]);
               this.drawNumber(this.centerX - 77 + n * 41, this.centerY - 25, this.chargeCosts[n + this.flashTimer] / 100, 0, 2, 1);
               // These four fields are reused as the left, top, right and bottom edges of the
               // current column's frame, used for the corners or the shade.
               this.attackChance = 5 + n * 58;
               this.attackRight = 49;
               this.cursorDy = 61 + n * 58;
               this.moveLeftFlag = 124;
               // Separators are drawn only between columns, so the last of the four has none.
               if (n < 3) {
                  this.drawTiledRegion(this.badgeImages[1], this.cursorDy - 3, this.attackRight, 3, this.moveLeftFlag - this.attackRight + 1, 0, 0, 0, 0);
               }

               // The highlighted column follows pendingSlot while an item is being placed, and
               // comboCount otherwise, each shifted by the scroll offset.
               if ((this.pendingSlot < 0 ? this.comboCount : this.pendingSlot) - this.flashTimer == n) {
                  this.drawCorners(this.attackChance, this.attackRight, this.cursorDy, this.moveLeftFlag);
                  this.drawIcon(26 + n * 58, 49, this.badgeImages[14]);
                  this.drawIcon(28 + n * 58, 49, this.badgeImages[15]);
               } else {
                  this.setClipClamped(this.attackChance - 1, this.attackRight - 1, this.cursorDy - this.attackChance + 2, this.moveLeftFlag - this.attackRight + 2);
                  this.drawTiledRegion(24, this.attackChance - 1, this.attackRight - 1, this.cursorDy - this.attackChance + 2, this.moveLeftFlag - this.attackRight + 2, 127, 0, 0, 0);
                  this.resetClip();
               }
            }

            this.graphics.translate(0, -12);
            this.graphics.translate(0, 17);

            // Bag grid of 16 cells, 8 per row on a 27-pixel pitch. For example, cell 9 lands at
            // column 1, row 1, which is x 42 and y 172.
            for(n = 0; n < 16; ++n) {
               this.drawIcon(15 + n % 8 * 27, 145 + n / 8 * 27, this.badgeImages[16]);
               if (this.bagSlots[n] != -1) {
                  if (this.bagSlots[n] == 17) {
                     this.setClipClamped(18 + n % 8 * 27, 148 + n / 8 * 27, 19, 19);
                     this.drawTiledRegion(this.badgeImages[0], 18 + n % 8 * 27, 148 + n / 8 * 27, 19, 19, 0, 0, 0, 0);
                  }

                  this.setClipClamped(18 + n % 8 * 27, 148 + n / 8 * 27, 37 + n % 8 * 27, 183 + n / 8 * 27);
                  // Cell contents are clipped to the cell before the icon iconIds2[kind + 3] is
                  // drawn.
                  this.drawIcon(18 + n % 8 * 27, 147 + n / 8 * 27, this.iconIds2[this.bagSlots[n] + 3]);
                  this.resetClip();
                  // Kind 18 also shows the charge level as iconIds2[22 + chargeCount].
                  if (this.bagSlots[n] == 18) {
                     this.drawIcon(18 + n % 8 * 27, 147 + n / 8 * 27, this.iconIds2[22 + this.chargeCount]);
                  }

                  if (this.bagSlots[n] == 17) {
                     this.setClipClamped(18 + n % 8 * 27, 148 + n / 8 * 27, 19, 19);
                     this.drawTiledRegion(24, 18 + n % 8 * 27, 148 + n / 8 * 27, 19, 19, 127, 0, 0, 0);
                     this.resetClip();
                     // On a locked cell that is the placement target, the bolt cost icon blinks
                     // and is hidden on every fourth animTick3 value.
                     if (this.animTick3 % 4 != 0 && this.pendingSlot >= 0 && n == this.comboCount) {
                        this.drawIcon(25 + n % 8 * 27, 152 + n / 8 * 27, this.bulletIds[this.requiredScrews[this.comboCount]]);
                     }
                  }
               }
            }

            this.drawSprite(this.centerX - 88, this.centerY - 60, this.imageIds2[10 + this.blinkPhase2 * 4]);
            this.drawSprite(this.centerX + 72, this.centerY - 60, this.imageIds2[11 + this.blinkPhase2 * 4]);
            // Cursors are drawn only when no dialog is up. While dialogType is nonzero, animTick3
            // is stepped back each frame.
            if (this.dialogType == 0) {
               switch(this.blinkPhase) {
               case 0:
                  this.blinkPhase = 2;
                  break;
               case 1:
                  this.blinkPhase = 3;
                  break;
               case 2:
                  this.blinkPhase = 1;
                  break;
               default:
                  this.blinkPhase = 0;
               }

               // The cursor sits on the charge column when not placing, and on the target bag cell
               // while placing.
               if (this.pendingSlot < 0) {
                  this.graphics.translate(0, -5);
                  this.drawIcon(19 + (this.comboCount - this.flashTimer) * 58, 56, this.badgeImages[17 + this.blinkPhase2]);
                  this.graphics.translate(0, 5);
               } else {
                  this.drawIcon(14 + this.comboCount % 8 * 27, 144 + this.comboCount / 8 * 27, this.badgeImages[17 + this.blinkPhase2]);
                  this.drawIcon(21 + this.comboCount % 8 * 27, 137 + this.comboCount / 8 * 27, this.badgeImages[14]);
                  this.drawIcon(23 + this.comboCount % 8 * 27, 138 + this.comboCount / 8 * 27, this.badgeImages[15]);
               }
            } else {
               --this.animTick3;
            }

            this.graphics.translate(0, -17);
            this.initLayout(this.screenHeight - 64 - 15, 79, 1);
            this.drawSlot(2, this.screenHeight2 - this.bannerY, this.buttonIds[7]);
            // While placing (pendingSlot 0 or more), the fixed prompt 34 is used instead of the
            // per-column prompt 15 + comboCount.
            this.drawSpriteAlpha(46, this.screenHeight2 - this.seed, 126, 38, GameText.hubPrompts[this.pendingSlot < 0 ? 15 + this.comboCount : 34], this.cursor, this.colorWhite());
            this.drawStatusIcons(4, 0, 6);
            break;
         case 2:
            if (this.confirmRequest != 0) {
               // comboCount 0 upgrades maxHp and also raises health by 100. Any other value
               // upgrades armorLevel. Both stop at 1000, and prices come from the pair for the
               // current hundred above 500. For example, maxHp 700 uses purchaseCosts[4] bolts and
               // purchaseCosts[5] coins.
               if (this.confirmRequest == 1) {
                  if (this.comboCount == 0) {
                     if (this.maxHp < 1000) {
                        this.coins2 -= this.purchaseCosts[((this.comboCount == 0 ? this.maxHp : this.armorLevel) - 500) / 100 * 2];
                        this.coins -= this.purchaseCosts[((this.comboCount == 0 ? this.maxHp : this.armorLevel) - 500) / 100 * 2 + 1];
                        this.maxHp += 100;
                        this.health += 100;
                     }
                  } else if (this.armorLevel < 1000) {
                     this.coins2 -= this.purchaseCosts[((this.comboCount == 0 ? this.maxHp : this.armorLevel) - 500) / 100 * 2];
                     this.coins -= this.purchaseCosts[((this.comboCount == 0 ? this.maxHp : this.armorLevel) - 500) / 100 * 2 + 1];
                     this.armorLevel += 100;
                  }

                  this.game.storeSave();
                  // Forces the cached backdrop to be redrawn, because the static counters now show
                  // old values.
                  this.initialized = false;
               }

               this.confirmRequest = 0;
            }

            for(n = 0; n < 2; ++n) {
               // A stat below 1000 shows its next price pair, with the coin price divided by 100.
               // At 1000 a single badge takes the place of the price.
               if ((n == 0 ? this.maxHp : this.armorLevel) < 1000) {
                  this.drawSprite(this.centerX + 9, this.centerY - 44 + n * 35, this.imageIds2[n + 38]);
                  this.drawSprite(this.centerX + 27, this.centerY - 44 + n * 35, this.imageIds2[40]);
                  this.drawSprite(this.centerX + 9, this.centerY - 34 + n * 35, this.badgeImages[28]);
                  this.drawSprite(this.centerX + 40, this.centerY - 30 + n * 35, this.badgeImages[23]);
                  this.attackRight = this.centerY - 27 + n * 35;
                  this.drawNumber(this.centerX + 28, this.attackRight, this.purchaseCosts[((n == 0 ? this.maxHp : this.armorLevel) - 500) / 100 * 2], 0, 0, 1);
                  this.drawNumber(this.centerX + 63, this.attackRight, this.purchaseCosts[((n == 0 ? this.maxHp : this.armorLevel) - 500) / 100 * 2 + 1] / 100, 0, 0, 1);
               } else {
                  this.drawSprite(this.centerX + 11, this.centerY - 35 + n * 35, this.badgeImages[42]);
               }

               // Row frame edges, reused as in the charge panel. The selected row gets corners and
               // the other row is shaded.
               this.attackChance = 8;
               this.attackRight = 75 + n * 49;
               this.cursorDy = 235;
               this.moveLeftFlag = 123 + n * 49;
               if (this.comboCount == n) {
                  this.drawCorners(this.attackChance, this.attackRight, this.cursorDy, this.moveLeftFlag);
                  this.drawSpriteRotated(this.centerX - 82, this.centerY - 35 + n * 35 + 10, this.badgeImages[14], 0, 0, 0, 3);
                  this.drawSpriteRotatedAt(8, 104 + n * 49, this.badgeImages[15], 0, 0, 0, 3);
               } else {
                  this.setClipClamped(this.attackChance, this.attackRight, this.cursorDy - this.attackChance + 1, this.moveLeftFlag - this.attackRight + 1);
                  this.drawTiledRegion(24, this.attackChance, this.attackRight, this.cursorDy - this.attackChance + 1, this.moveLeftFlag - this.attackRight + 1, 127, 0, 0, 0);
                  this.resetClip();
               }
            }

            this.setClipClamped(59, 90, 60, 5);
            this.drawTiledRegion(this.badgeImages[1], 59, 90, 60, 5, 0, 0, 0, 0);
            if (this.maxHp > 500) {
               // The lower track shows the part of maxHp above 500, at 60 pixels per 500. For
               // example, maxHp 800 fills 36 pixels.
               this.setClipClamped(59, 100, (this.maxHp - 500) * 60 / 500, 5);
               this.drawTiledRegion(this.badgeImages[1], 59, 100, (this.maxHp - 500) * 60 / 500, 5, 0, 0, 0, 0);
            }

            if (this.maxHp > 0) {
               // The gauge uses two lines of 42 pixels per 500. The top line holds up to 500 and
               // the second line holds the remainder. The +1 keeps a sliver visible at small
               // values.
               this.setScaledClip(this.centerX - 46, this.centerY - 37, this.min(500, this.maxHp) * 42 / 500 + 1, 3);
               this.drawSprite(this.centerX - 46, this.centerY - 37, this.badgeImages[11]);
            }

            if (this.maxHp > 500) {
               this.setScaledClip(this.centerX - 46, this.centerY - 30, (this.maxHp - 500) * 42 / 500 + 1, 3);
               this.drawSprite(this.centerX - 46, this.centerY - 30, this.badgeImages[11]);
            }

            // animBar trails health. The strip between them is drawn in the tinted style and
            // shrinks as animBar catches up.
            if (this.animBar < this.health) {
               this.setScaledClipSimple(this.centerX - 46 + this.min(500, this.health) * 42 / 500, this.centerY - 37, (this.health - this.animBar) * 42 / 500, 4);
               this.drawSpriteRotated(this.centerX - 46, this.centerY - 37, this.badgeImages[11], 127, 0, 0, 0);
               if (this.animBar > 500) {
                  this.setScaledClipSimple(this.centerX - 46 + this.max(0, (this.health - 500) * 42 / 500), this.centerY - 30, (this.health - this.animBar) * 42 / 500, 4);
                  this.drawSpriteRotated(this.centerX - 46, this.centerY - 30, this.badgeImages[11], 127, 0, 0, 0);
               }

               // Catches up by at most 8 per frame. For example, a gap of 20 closes as 8, 8, then
               // 4.
               this.animBar += this.min(8, this.health - this.animBar);
            }

            this.resetClip();
            this.setClipClamped(59, 139, 60, 5);
            this.drawTiledRegion(this.badgeImages[1], 59, 139, 60, 5, 0, 0, 0, 0);
            if (this.armorLevel > 500) {
               this.setClipClamped(59, 148, (this.armorLevel - 500) * 60 / 500, 5);
               this.drawTiledRegion(this.badgeImages[1], 59, 148, (this.armorLevel - 500) * 60 / 500, 5, 0, 0, 0, 0);
            }

            if (this.armorLevel > 0) {
               this.setScaledClip(this.centerX - 46, this.centerY - 2, this.min(500, this.armorLevel) * 42 / 500 + 1, 5);
               this.drawSprite(this.centerX - 46, this.centerY - 2, this.badgeImages[12]);
            }

            if (this.armorLevel > 500) {
               this.setScaledClip(this.centerX - 46, this.centerY + 4, (this.armorLevel - 500) * 42 / 500 + 1, 5);
               this.drawSprite(this.centerX - 46, this.centerY + 4, this.badgeImages[12]);
            }

            // displayBar2 trails armorLevel in the same way, using the armour gauge rows.
            if (this.displayBar2 < this.armorLevel) {
               this.setScaledClip(this.centerX - 46 + this.min(500, this.armorLevel) * 42 / 500, this.centerY - 2, (this.armorLevel - this.displayBar2) * 42 / 500, 5);
               this.drawSpriteRotated(this.centerX - 46, this.centerY - 2, this.badgeImages[12], 127, 0, 0, 0);
               if (this.displayBar2 > 500) {
                  this.setScaledClip(this.centerX - 46 + this.max(0, (this.armorLevel - 500) * 42 / 500), this.centerY + 4, (this.armorLevel - this.displayBar2) * 42 / 500, 5);
                  this.drawSpriteRotated(this.centerX - 46, this.centerY + 4, this.badgeImages[12], 127, 0, 0, 0);
               }

               this.displayBar2 += this.min(8, this.armorLevel - this.displayBar2);
            }

            this.resetClip();
            this.initLayout(this.screenHeight - 64 - 15, 79, 1);
            this.drawSlot(2, this.screenHeight2 - this.bannerY, this.buttonIds[7]);
            this.drawSpriteAlpha(46, this.screenHeight2 - this.seed, 126, 38, GameText.hubPrompts[20 + this.comboCount], this.cursor, this.colorWhite());
            this.drawStatusIcons(4, 0, 6);
            break;
         case 3:
            if (this.confirmRequest != 0) {
               if (this.confirmRequest == 1) {
                  if (this.pendingSlot < 0) {
                     // Buying bolts is allowed only when the cursor is on items 3 to 5 and enough
                     // coins are held. Those items add 1, 3 or 10 to coins2 for
                     // itemCoinCosts[item] coins.
                     if (this.comboCount >= 0 && this.comboCount < 3 && this.coins >= this.itemCoinCosts[this.comboCount + 3]) {
                        if (this.comboCount + 3 == 3) {
                           ++this.coins2;
                        } else if (this.comboCount + 3 == 4) {
                           this.coins2 += 3;
                        } else if (this.comboCount + 3 == 5) {
                           this.coins2 += 10;
                        }

                        this.coins -= this.itemCoinCosts[this.comboCount + 3];
                     }
                  } else if (this.slotKinds[this.comboCount] == 17) {
                     if (this.coins2 >= this.backSlotIndex[this.comboCount]) {
                        this.coins2 -= this.backSlotIndex[this.comboCount];
                        this.slotKinds[this.comboCount] = -1;
                     } else {
                        this.titleText = (new StringBuffer()).append("缺少").append(this.backSlotIndex[this.comboCount]).append("个螺栓.").toString();
                        this.subtitleText = "";
                        this.statusText = "";
                        this.dialogType = 2;
                     }
                  } else {
                     // The placed item becomes kind pendingSlot + 3. Kinds 9 to 12 set
                     // equippedSlot and 13 to 16 set score, and each calls its matching setup
                     // method.
                     this.slotKinds[this.comboCount] = this.pendingSlot - 6 + 9;
                     switch(this.slotKinds[this.comboCount]) {
                     case 9:
                     case 10:
                     case 11:
                     case 12:
                        this.equippedSlot = this.comboCount;
                        this.setupLeftSlot();
                        break;
                     case 13:
                     case 14:
                     case 15:
                     case 16:
                        this.score = this.comboCount;
                        this.setupRightSlot();
                     }

                     // This is paid in bolts (coins2) from extraCosts, and the cursor goes back to
                     // the shop column of the placed item, pendingSlot - 3.
                     this.coins2 -= this.extraCosts[this.pendingSlot];
                     this.comboCount = this.pendingSlot - 3;
                     this.pendingSlot = -1;
                  }

                  this.game.storeSave();
               }

               this.confirmRequest = 0;
            }

            this.graphics.translate(0, 16);
            // Column n shows shop item n + flashTimer + 3. Items below 3 show fixed amounts 25, 50
            // and 120, and items 3 to 5 show bolt packs of 1, 3 and 10.
            for(n = 0; n < 4; ++n) {
               if (n + this.flashTimer + 3 < 3) {
                  this.drawIcon(23 + n * 57, 68, this.badgeImages[23]);
                  this.drawText2(23 + n * 57, 87, "x", this.colorWhite(), 0);
                  if (n + this.flashTimer == 0) {
                     this.drawNumberAlt(36 + n * 57, 90, 25, 1, 2, 1);
                  } else if (n + this.flashTimer == 1) {
                     this.drawNumberAlt(36 + n * 57, 90, 50, 1, 2, 1);
                  } else if (n + this.flashTimer == 2) {
                     this.drawNumberAlt(36 + n * 57, 90, 120, 1, 2, 1);
                  }
               } else if (n + this.flashTimer + 3 < 6) {
                  this.drawIcon(23 + n * 57, 62, this.badgeImages[28]);
                  this.drawText2(23 + n * 57, 87, "x", this.colorWhite(), 0);
                  if (n + this.flashTimer + 3 == 3) {
                     this.drawNumberAlt(36 + n * 57, 93, 1, 1, 2, 1);
                  } else if (n + this.flashTimer + 3 == 4) {
                     this.drawNumberAlt(36 + n * 57, 93, 3, 1, 2, 1);
                  } else if (n + this.flashTimer + 3 == 5) {
                     this.drawNumberAlt(36 + n * 57, 93, 10, 1, 2, 1);
                  }
               } else if (n + this.flashTimer + 3 < 10) {
                  // Items 6 to 9 alternate between two icons five entries apart every two ticks.
                  // Each is centred by subtracting half of the image dimension returned for
                  // argument 1.
                  this.drawIcon(45 + n * 57 - (this.getImageDimension(this.iconIds2[22 + (n + this.flashTimer - 2 + 3) + 5 * (this.tickCount % 4 >> 1)], 1) >> 1), 95, this.iconIds2[22 + (n + this.flashTimer - 2 + 3) + 5 * (this.tickCount % 4 >> 1)]);
               } else {
                  // Items from 10 on use four-frame sprites from spriteIds, starting at 68 with
                  // four per item. They are offset by frameTable and frameIndices over an 8-step
                  // cycle.
                  this.drawIcon(37 + n * 57 + this.frameTable[this.animTick3 % 8], 89 + this.frameIndices[this.animTick3 % 8], this.spriteIds[68 + 4 * (n + this.flashTimer - 6 - 4 + 3) + this.animTick3 % 4]);
               }

               if (n + this.flashTimer + 3 > 5) {
                  this.drawIcon(34 + n * 57, 105, this.imageIds2[39 + (n + this.flashTimer + 3 < 6 ? 1 : n + this.flashTimer + 3)]);
               } else if (n + this.flashTimer + 3 > 2) {
                  this.drawIcon(34 + n * 57, 105, this.imageIds2[43 + (n + this.flashTimer + 3 < 6 ? 1 : n + this.flashTimer + 3)]);
               } else if (n + this.flashTimer + 3 < 3) {
                  this.drawIcon(34 + n * 57 - (this.getImageDimension(this.iconIds4[17], 1) >> 1), 105, this.iconIds4[17]);
               }

               // The label row shows fixed price strings for items 0 to 2, coin prices divided by
               // 100 for items 3 to 5, and bolt prices for the rest.
               if (n + this.flashTimer + 3 == 0) {
                  this.drawText2(45 + n * 57 - 10, 132, "300원", this.colorWhite(), 0);
               } else if (n + this.flashTimer + 3 == 1) {
                  this.drawText2(45 + n * 57 - 10, 132, "500원", this.colorWhite(), 0);
               } else if (n + this.flashTimer + 3 == 2) {
                  this.drawText2(45 + n * 57 - 10, 132, "1000원", this.colorWhite(), 0);
               } else if (n + this.flashTimer + 3 < 6) {
                  this.drawIcon(10 + n * 57, 127, this.badgeImages[23]);
                  this.drawNumberAlt(48 + n * 57, 133, this.itemCoinCosts[n + this.flashTimer + 3] / 100, 1, 2, 1);
               } else {
                  this.drawIcon(12 + n * 57, 127, this.badgeImages[28]);
                  this.drawNumberAlt(48 + n * 57, 133, this.extraCosts[n + this.flashTimer + 3], 2, 2, 1);
               }

               // Column frame edges, reused as in the other panels. Columns are 57 pixels apart in
               // this panel.
               this.attackChance = 6 + n * 57;
               this.attackRight = 50;
               this.cursorDy = 63 + n * 57;
               this.moveLeftFlag = 158;
               if (n < 3) {
                  this.setClipClamped(this.cursorDy, this.attackRight, 2, this.moveLeftFlag - this.attackRight + 1);
                  this.drawTiledRegion(this.badgeImages[1], this.cursorDy, this.attackRight, 2, this.moveLeftFlag - this.attackRight + 1, 0, 0, 0, 0);
                  this.resetClip();
               }

               // The highlighted column follows pendingSlot - 3 while placing, and comboCount
               // otherwise. The shade's left edge shifts by one pixel depending on which side of
               // the cursor the column lies.
               if ((this.pendingSlot < 0 ? this.comboCount : this.pendingSlot - 3) == n + this.flashTimer) {
                  this.drawCorners(this.attackChance, this.attackRight, this.cursorDy, this.moveLeftFlag);
                  this.drawIcon(28 + n * 57, 49, this.badgeImages[14]);
                  this.drawIcon(30 + n * 57, 50, this.badgeImages[15]);
               } else {
                  this.setClipClamped(this.attackChance + ((this.pendingSlot < 0 ? this.comboCount : this.pendingSlot) > n + this.flashTimer ? 0 : 1), this.attackRight, this.cursorDy - this.attackChance + 1, this.moveLeftFlag - this.attackRight + 2);
                  this.drawTiledRegion(24, this.attackChance + ((this.pendingSlot < 0 ? this.comboCount : this.pendingSlot) > n + this.flashTimer ? 0 : 1), this.attackRight, this.cursorDy - this.attackChance + 1, this.moveLeftFlag - this.attackRight + 2, 127, 0, 0, 0);
                  this.resetClip();
               }
            }

            this.drawSprite(this.centerX - 88, this.centerY - 60, this.imageIds2[10 + this.blinkPhase2 * 4]);
            this.drawSprite(this.centerX + 72, this.centerY - 60, this.imageIds2[11 + this.blinkPhase2 * 4]);

            // Six back slots in one row, 27 pixels apart, drawn with the same kind coding as the
            // bag.
            for(n = 0; n < 6; ++n) {
               this.drawIcon(71 + n * 27, 172, this.badgeImages[16]);
               if (this.slotKinds[n] != -1) {
                  if (this.slotKinds[n] == 17) {
                     this.drawTiledRegion(this.badgeImages[0], 74 + n * 27, 175, 19, 19, 0, 0, 0, 0);
                  }

                  this.setClipClamped(74 + n * 27, 175, 92 + n * 27, 210);
                  this.drawIcon(73 + n * 27, 172, this.iconIds2[this.slotKinds[n] + 3]);
                  this.resetClip();
                  if (this.slotKinds[n] == 17) {
                     this.setClipClamped(74 + n * 27, 175, 19, 19);
                     this.drawTiledRegion(24, 74 + n * 27, 175, 19, 19, 127, 0, 0, 0);
                     this.resetClip();
                     if (this.animTick3 % 4 != 0 && this.pendingSlot >= 0 && n == this.comboCount) {
                        this.drawIcon(81 + n * 27, 179, this.bulletIds[this.backSlotIndex[this.comboCount]]);
                     }
                  } else if (this.animTick3 % 4 != 0 && (this.equippedSlot == n || this.score == n)) {
                     this.drawIcon(71 + n * 27, 172, this.iconIds2[30]);
                  }
               }
            }

            if (this.dialogType == 0) {
               switch(this.blinkPhase) {
               case 0:
                  this.blinkPhase = 2;
                  break;
               case 1:
                  this.blinkPhase = 3;
                  break;
               case 2:
                  this.blinkPhase = 1;
                  break;
               default:
                  this.blinkPhase = 0;
               }

               // While placing, the cursor is drawn on the back slot comboCount. When not placing,
               // the corners drawn above already mark the selection.
               if (this.pendingSlot >= 0) {
                  this.drawIcon(70 + this.comboCount % 8 * 27, 171, this.badgeImages[17 + this.blinkPhase2]);
                  this.drawIcon(77 + this.comboCount % 8 * 27, 166, this.badgeImages[14]);
                  this.drawIcon(79 + this.comboCount % 8 * 27, 166, this.badgeImages[15]);
               }
            } else {
               --this.animTick3;
            }

            this.graphics.translate(0, -16);
            this.initLayout(this.screenHeight - 64 - 15, 79, 1);
            this.drawSlot(2, this.screenHeight2 - this.bannerY, this.buttonIds[7]);
            // The prompt is shown only when not placing. Items below 6 use 38 + comboCount, and
            // later items use 19 + comboCount.
            if (this.pendingSlot < 0) {
               if (this.comboCount + 3 < 6) {
                  this.drawSpriteAlpha(46, this.screenHeight2 - this.seed, 126, 38, GameText.hubPrompts[35 + this.comboCount + 3], this.cursor, this.colorWhite());
               } else {
                  this.drawSpriteAlpha(46, this.screenHeight2 - this.seed, 126, 38, GameText.hubPrompts[21 + this.comboCount - 5 + 3], this.cursor, this.colorWhite());
               }
            }

            this.drawStatusIcons(4, 0, 6);
         }

         // This runs after every panel, so charCursor follows drawState whichever option is open.
         if (this.drawState == -1) {
            this.charCursor = 0;
         } else {
            this.charCursor = 1;
         }

         // The chosen option's icon moves from its costTable position to 60, -92 from the centre
         // over five animTick3 steps. The step is divided by 5 before it is multiplied, so a start
         // x of -40 gives 20 per step and lands at 0 when animTick3 is 2.
         this.drawSprite(this.centerX + (this.animTick3 >= 5 ? 60 : this.costTable[this.difficulty][0] + (60 - this.costTable[this.difficulty][0]) / 5 * this.animTick3), this.centerY + (this.animTick3 >= 5 ? -92 : this.costTable[this.difficulty][1] + (-92 - this.costTable[this.difficulty][1]) / 5 * this.animTick3), this.imageIds2[this.difficulty < 4 ? this.difficulty : 43]);
      }

   }

   /**
    * Phase 2's still copy of the phase 1 option board, drawn into the cached backdrop before it
    * is dimmed: every option's drop rectangle, and the button of every option except the chosen
    * one, which drawScreen flies into the corner.
    */
   void drawBackdrop() {
      for(int n = 0; n < 4; ++n) {
         this.fillScaledRect(this.centerX + this.costTable[n][0] + 4, this.centerY + this.costTable[n][1] + 4, 23, 23, 0, 109, 170);
         if (this.difficulty != n) {
            this.drawSprite(this.centerX + this.costTable[n][0], this.centerY + this.costTable[n][1], this.imageIds2[n]);
         }
      }
   }

   /**
    * The labels and icons of the option board at rest, as phase 1 draws the options that are not
    * chosen: plain labels and icons at tint step 3.
    */
   void drawResult() {
      for(int n = 0; n < 4; ++n) {
         this.drawSprite(this.centerX + this.costTable[n + 5][0], this.centerY + this.costTable[n + 5][1], this.imageIds2[n + 9]);
         this.drawTiledTinted(this.centerX + this.costTable[n + 10][0], this.centerY + this.costTable[n + 10][1], this.imageIds2[n + 5], 3, 0, 0, 0);
      }
   }

/*
 * Handles key presses for a phased menu and shop screen, and draws framed boxes and digit sprites
 * on a Canvas. handleKey5 branches on phase, then on difficulty (the chosen shop item), then on
 * the key code. It changes shared fields such as comboCount, pendingSlot, coins, coins2 and
 * flashTimer. For questions and notices it fills titleText, subtitleText and statusText and sets
 * dialogType, leaving the answer to other code. Purchases that finish at once call
 * game.storeSave(). The drawing helpers clip to each edge and tile images from badgeImages or
 * imageIds2, and drawNumber and drawNumberAlt split digits with power.
 */
// 游戏画布：商店菜单的按键处理与界面绘制

	/**
	 * drawInnerFrame tiles index 17 and drawCorners tiles index 18.
	 */
	public final int[] imageIds2;// 图像 ID 表
	/**
	 * drawFrame tiles index 0 as the fill, index 1 on the top and bottom edges and index 2 on the
	 * left and right edges.
	 */
	public final int[] badgeImages; // 边框图像 ID 表
	/**
	 * In shop item 1 this holds the chosen goods index while comboCount moves over bag slots. In
	 * item 3 it holds the goods index plus 3.
	 */
	int pendingSlot;             // 待处理的物品，-1 表示无
	/**
	 * Used as the first visible row of the scrolling goods lists in shop items 1 and 3.
	 */
	int flashTimer;              // 列表滚动偏移

	// 处理菜单与商店界面的按键
	void handleKey5(int key) {
		// Reused as the index of the scans that look for a free slot.
		int slot = 0;
		switch (this.phase) {
			case -1:
			case 0:
				switch (key) {
					case 53:
					case -5:
					case -7:
						// While completed is 1 to 3, each confirm waits for isTextFinished and
						// then advances stageCode. Stages 5, 10 and 13 move completed to 2, 3 and
						// 4, and 4 leaves this branch.
						if (this.completed >= 1 && this.completed <= 3) {
							if (isTextFinished() == true) {
								this.stageCode++;
								this.cursor = 0;
								this.attackPower = 0;
								if (this.stageCode == 5) {
									this.completed = 2;
									this.animStep = 1;
								}

								if (this.stageCode == 10) {
									this.completed = 3;
									this.delays[0] = 10000;
								}

								if (this.stageCode == 13) {
									this.completed = 4;
								}
							}
						} else if (this.actionLevel == 1) {
							if (this.isTextFinished() == true) {
								this.stageCode++;
								this.cursor = 0;
								this.attackPower = 0;
								if (this.stageCode == 6) {
									this.actionLevel = 2;
									this.animFrame = 1;
								}
							}
						} else if (this.isTextFinished() == true) {
							if (this.phase == -1) {
								this.nextState = 3;
							}

							this.phase++;
							this.animTick3 = 0;
							if (this.phase != -1) {
								this.needRedraw = 1;
							}

							this.altFlag = 0;
						}
						break;
					default:
						break;
				}
				break;
			case 1:
				switch (key) {
					// Leaves the menu: difficulty 4 and phase -1, images released and progress
					// saved.
					case -7:
						this.cursor = 0;
						this.difficulty = 4;
						this.phase = -1;
						this.releaseImages();
						this.game.storeSave();
						break;
					case -5:
					case 53:
						// A difficulty of -1 means no item is chosen, so confirm does nothing.
						if (this.difficulty == -1) {
							return;
						}

						// Entering phase 2 clears the selection, any pending goods and the scroll
						// offset, so each shop opens on its first row.
						this.phase++;
						this.comboCount = 0;
						this.pendingSlot = -1;
						this.animTick3 = 0;
						this.flashTimer = 0;
						this.cursor = 0;
						this.attackPower = 0;
						this.initialized = false;
						break;
					case -4:
					case 54:
						// Items 2 and 3 can be chosen only while blocked is 0; otherwise
						// blockedFlag is set to 1 for other code to show.
						if (this.blocked == 0) {
							this.cursor = 0;
							this.difficulty = 2;
							this.animTick3 = 0;
						} else {
							this.blockedFlag = 1;
						}
						break;
					case -3:
					case 52:
						this.cursor = 0;
						this.difficulty = 1;
						this.animTick3 = 0;
						break;
					case -2:
					case 56:
						if (this.blocked == 0) {
							this.cursor = 0;
							this.difficulty = 3;
							this.animTick3 = 0;
							this.releaseImages();
						} else {
							this.blockedFlag = 1;
						}
						break;
					case -1:
					case 50:
						this.cursor = 0;
						this.difficulty = 0;
						this.animTick3 = 0;
						break;
					default:
						break;
				}
				break;
			case 2:
				if (this.fireHeld == true) {
					if (key == 42) {
						this.coins += 1050;
					}

					if (key == 35) {
						this.coins2++;
					}
				}

				switch (this.difficulty) {
					case 0:
						// Until bit 256 is set, every key returns early. Only a confirm after
						// attackPower has passed 3 and the text has finished sets the bit.
						if ((this.bits & 256) == 0) {
							if ((key == -5 || key == 53) && this.attackPower > 3 && this.isTextFinished() == true) {
								this.cursor = 0;
								this.attackPower = 0;
								this.defensePower = 0;
								this.bits |= 256;
							}

							return;
						}

						switch (key) {
							case -7:
								--this.phase;
								this.initialized = false;
								this.game.storeSave();
								break;
							case 53:
							case -5:
								// A row at level 5 is at its maximum, so confirm is ignored.
								if (this.gridHeight[this.comboCount] >= 5) {
									return;
								}

								// With barOffsets at -39 or below, confirm spends 100 coins for
								// one count while counts is under levelBounds[activeLevels + 1].
								// The level rises once counts equals the next boundary.
								if (this.barOffsets[this.comboCount] <= -39) {
									if (this.levelBounds[this.activeLevels[this.comboCount] + 1] > this.counts[this.comboCount]) {
										if (this.coins < 100) {
											this.titleText = "金币不足.";
											this.subtitleText = "";
											this.statusText = "";
											this.dialogType = 2;
										} else {
											this.coins -= 100;
											++this.counts[this.comboCount];
											if (this.counts[this.comboCount] == this.levelBounds[this.gridHeight[this.comboCount] + 1]) {
												++this.gridHeight[this.comboCount];
											}

											this.game.storeSave();
										}
									}
								} else if (this.barOffsets[this.comboCount] == 0 && this.gridHeight[this.comboCount] < 5) {
									if (this.coins2 > 0) {
										this.titleText = "要使用螺栓吗?";
										this.subtitleText = "";
										this.statusText = "";
										this.dialogType = 1;
										this.actionKind = 0;
									} else {
										this.titleText = "螺栓不足.";
										this.subtitleText = "";
										this.statusText = "";
										this.dialogType = 2;
									}
								}
								break;
							case -2:
							case -1:
							case 50:
							case 56:
								// Key 50 or -1 steps by 3 mod 4, which moves back one row (0 ->
								// 3). The other keys step forward by 1.
								this.comboCount = (this.comboCount + (key != -1 && key != 50 ? 1 : 3)) % 4;
								break;
							default:
								break;
						}
						break;
					case 1:
						switch (key) {
							case -7:
								// With goods pending, this key cancels the slot choice and puts
								// the cursor back on the goods row instead of leaving the shop.
								if (this.pendingSlot < 0) {
									--this.phase;
								} else {
									this.comboCount = this.pendingSlot;
									this.pendingSlot = -1;
								}

								this.initialized = false;
								this.game.storeSave();
								break;
							case -5:
							case 53:
								if (this.pendingSlot < 0) {
									// The coin check runs before any branch, so the radio charge
									// also needs chargeCosts[0] coins.
									if (this.coins < this.chargeCosts[this.comboCount]) {
										this.titleText = "金币不足.";
										this.subtitleText = "";
										this.statusText = "";
										this.dialogType = 2;
										return;
									}

									// Goods 0 is the radio charge, allowed only while chargeCount
									// is below 3.
									if (this.comboCount == 0) {
										if (this.chargeCount < 3) {
											this.titleText = "要充电'无线电'吗?";
											this.subtitleText = "";
											this.dialogType = 1;
											this.actionKind = 0;
										} else {
											this.titleText = "不能再充电了.";
											this.subtitleText = "";
											this.statusText = "";
											this.dialogType = 2;
										}
										return;
									}

									// Remembers the goods and moves the cursor into the 16-slot
									// bag, starting on the first slot that holds -1.
									this.pendingSlot = this.comboCount;

									// 先找空槽位，没有空槽位时再找第一个非 17 的槽位
									for (slot = 0; slot < 16 && this.bagSlots[slot] != -1; ++slot) {
									}

									// If no slot holds -1, the cursor goes to the first slot that
									// does not hold 17.
									if (slot == 16) {
										for (slot = 0; slot < 16 && this.bagSlots[slot] == 17; ++slot) {
										}
									}

									this.comboCount = slot;
									return;
								}

								// A slot holding 17 offers expansion, -1 takes the goods at once,
								// 18 cannot be replaced, and any other value asks whether to
								// replace.
								if (this.bagSlots[this.comboCount] == 17) {
									this.titleText = "要扩充物品箱吗?";
									this.subtitleText = "";
									this.dialogType = 1;
									this.actionKind = 0;
								} else if (this.bagSlots[this.comboCount] == -1) {
									// Bag entries store the goods index plus 4 (goods 2 becomes
									// 6), the same offset used to look up GameText.itemNames
									// below.
									this.bagSlots[this.comboCount] = this.pendingSlot + 4;
									this.coins -= this.chargeCosts[this.pendingSlot];
									this.comboCount = this.pendingSlot;
									this.pendingSlot = -1;
									this.game.storeSave();
								} else if (this.bagSlots[this.comboCount] == 18) {
									this.titleText = "不能替换'无线电'.";
									this.subtitleText = "";
									this.statusText = "";
									this.dialogType = 2;
								} else {
									this.titleText = new StringBuffer().append("要替换为'").append(GameText.itemNames[this.pendingSlot + 4]).append("'吗?").toString();
									this.subtitleText = "";
									this.dialogType = 1;
									this.actionKind = 0;
								}
								break;
							case -4:
							case 54:
								if (this.pendingSlot < 0) {
									// The five-goods list shows four rows from flashTimer, so
									// moving down past row flashTimer + 3 scrolls by one. Wrapping
									// from 4 to 0 resets the scroll.
									if (this.comboCount >= this.flashTimer + 3) {
										++this.flashTimer;
									}

									if (this.comboCount == 4) {
										this.flashTimer = 0;
									}

									// In this case the key is never -3 or 52, so the step is
									// always +1.
									this.comboCount = (this.comboCount + (-3 != key && 52 != key ? 1 : 4)) % 5;
								} else {
									// In the bag the move wraps within the current 8-slot row:
									// slot 15 gives 8 + (7 + 1) % 8 = 8.
									this.comboCount = this.comboCount / 8 * 8 + (this.comboCount % 8 + (-3 != key && 52 != key ? 1 : 7)) % 8;
								}
								break;
							case -3:
							case 52:
								if (this.pendingSlot < 0) {
									if (this.comboCount <= this.flashTimer) {
										--this.flashTimer;
									}

									if (this.comboCount == 0) {
										// Wrapping from 0 to 4 sets the scroll to 1, so rows 1 to
										// 4 show.
										this.flashTimer = 1;
									}

									this.comboCount = (this.comboCount + (-3 != key && 52 != key ? 1 : 4)) % 5;
								} else {
									this.comboCount = this.comboCount / 8 * 8 + (this.comboCount % 8 + (-3 != key && 52 != key ? 1 : 7)) % 8;
								}
								break;
							case -2:
							case -1:
							case 50:
							case 56:
								if (this.pendingSlot >= 0) {
									// Switches between the two 8-slot bag rows, keeping the
									// column: 3 becomes 11 and 11 becomes 3.
									this.comboCount = (this.comboCount + 8) % 16;
								}
								break;
							default:
								break;
						}
						break;
					case 2:
						switch (key) {
							case -7:
								--this.phase;
								this.initialized = false;
								this.game.storeSave();
								break;
							case -5:
							case 53:
								// Row 0 reads maxHp and row 1 reads armorLevel; either stops at
								// 1000.
								if ((this.comboCount == 0 ? this.maxHp : this.armorLevel) >= 1000) {
									this.titleText = "不能再升级了.";
									this.subtitleText = "";
									this.statusText = "";
									this.dialogType = 2;
									return;
								}

								// For example maxHp 700 gives (700 - 500) / 100 * 2 = 4, so the
								// bolt cost is purchaseCosts[4] and the coin cost
								// purchaseCosts[5].
								if (this.purchaseCosts[((this.comboCount == 0 ? this.maxHp : this.armorLevel) - 500) / 100 * 2] > this.coins2) {
									this.titleText = "螺栓不足.";
									this.subtitleText = "";
									this.statusText = "";
									this.dialogType = 2;
									return;
								}

								if (this.purchaseCosts[((this.comboCount == 0 ? this.maxHp : this.armorLevel) - 500) / 100 * 2 + 1] > this.coins) {
									this.titleText = "金币不足.";
									this.subtitleText = "";
									this.statusText = "";
									this.dialogType = 2;
									return;
								}

								if (this.comboCount == 0) {
									this.titleText = "要升级体力吗?";
								} else {
									this.titleText = "要升级气力吗?";
								}

								this.subtitleText = "";
								this.dialogType = 1;
								this.actionKind = 0;
								break;
							case -2:
							case -1:
							case 50:
							case 56:
								// Toggles between the two rows 0 and 1.
								this.comboCount = (this.comboCount + 1) % 2;
								break;
							default:
								break;
						}
						break;
					case 3:
						switch (key) {
							case -7:
								// When mode is 1 this key neither cancels nor leaves the screen,
								// but still saves.
								if (this.mode != 1) {
									if (this.pendingSlot < 0) {
										--this.phase;
									} else {
										// Undoes the +3 offset, putting the cursor back on the
										// goods row it came from.
										this.comboCount = this.pendingSlot - 3;
										this.pendingSlot = -1;
									}
								}

								this.initialized = false;
								this.game.storeSave();
								break;
							case -5:
							case 53:
								if (this.pendingSlot < 0) {
									// Costs are read at comboCount + 3, the same offset stored in
									// pendingSlot.
									if (this.coins2 < this.extraCosts[this.comboCount + 3]) {
										this.titleText = "螺栓不足.";
										this.subtitleText = "";
										this.statusText = "";
										this.dialogType = 2;
										return;
									}

									if (this.coins < this.itemCoinCosts[this.comboCount + 3]) {
										this.titleText = "金币不足.";
										this.subtitleText = "";
										this.statusText = "";
										this.dialogType = 2;
										return;
									}

									// Goods 0 to 2 buy bolts, refused once coins2 reaches 999.
									if (this.comboCount >= 0 && this.comboCount < 3) {
										if (this.coins2 < 999) {
											this.titleText = "要购买螺栓吗?";
											this.subtitleText = "";
											this.dialogType = 1;
											this.actionKind = 0;
										} else {
											this.titleText = "不能再购买螺栓了.";
											this.subtitleText = "";
											this.statusText = "";
											this.dialogType = 2;
										}
										return;
									}

									this.pendingSlot = this.comboCount + 3;

									// 先找空槽位，没有空槽位时再找第一个非 17 的槽位
									for (slot = 0; slot < 6 && this.slotKinds[slot] != -1; ++slot) {
									}

									// If none of the six slots holds -1, the cursor goes to the
									// first one that does not hold 17.
									if (slot == 6) {
										for (slot = 0; slot < 6 && this.slotKinds[slot] == 17; ++slot) {
										}
									}

									this.comboCount = slot;
									return;
								}

								if (this.slotKinds[this.comboCount] == 17) {
									this.titleText = "要扩充物品箱吗?";
									this.subtitleText = "";
									this.dialogType = 1;
									this.actionKind = 0;
								} else if (this.slotKinds[this.comboCount] == -1) {
									// Without enough bolts the choice is dropped and the cursor
									// returns to the goods row it came from, pendingSlot - 3.
									if (this.coins2 < this.extraCosts[this.pendingSlot]) {
										this.titleText = "螺栓不足.";
										this.subtitleText = "";
										this.statusText = "";
										this.dialogType = 2;
										this.comboCount = this.pendingSlot - 3;
										this.pendingSlot = -1;
									} else {
										// pendingSlot - 6 + 9 is pendingSlot + 3: goods 5 has
										// pendingSlot 8 and uses name 11.
										this.titleText = new StringBuffer().append("要购买'").append(GameText.itemNames[this.pendingSlot - 6 + 9]).append("'吗?").toString();
										this.subtitleText = "";
										this.dialogType = 1;
										this.actionKind = 0;
									}
								} else {
									this.titleText = new StringBuffer().append("要替换为'").append(GameText.itemNames[this.pendingSlot - 6 + 9]).append("'吗?").toString();
									this.subtitleText = "";
									this.dialogType = 1;
									this.actionKind = 0;
								}
								break;
							case -4:
							case 54:
								if (this.pendingSlot < 0) {
									// The 11-goods list shows four rows. Wrapping from 10 to 0
									// resets the scroll, and wrapping back from 0 to 10 sets it to
									// 7 so rows 7 to 10 show.
									if (this.comboCount == 10) {
										this.flashTimer = 0;
									} else if (this.comboCount >= this.flashTimer + 3) {
										++this.flashTimer;
									}

									this.comboCount = (this.comboCount + (-3 != key && 52 != key ? 1 : 10)) % 11;
								} else {
									this.comboCount = (this.comboCount + (-3 != key && 52 != key ? 1 : 5)) % 6;
								}

								// Each move clears cursor and attackPower so the text for the new
								// row starts over.
								this.cursor = 0;
								this.attackPower = 0;
								break;
							case -3:
							case 52:
								if (this.pendingSlot < 0) {
									if (this.comboCount == 0) {
										this.flashTimer = 7;
									} else if (this.comboCount <= this.flashTimer) {
										--this.flashTimer;
									}

									this.comboCount = (this.comboCount + (-3 != key && 52 != key ? 1 : 10)) % 11;
								} else {
									this.comboCount = (this.comboCount + (-3 != key && 52 != key ? 1 : 5)) % 6;
								}

								this.cursor = 0;
								this.attackPower = 0;
								break;
							default:
								break;
						}
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}

	}

	// 用边框图块绘制带底色的矩形框
	void drawFrame(int x, int y, int w, int h) {
		// w and h are the right and bottom coordinates, so x = 10 and w = 50 give a 41-pixel edge.
		// Each edge is 2 pixels thick and is clipped before tiling.
		this.setClipClamped(x, y, w - x + 1, 2);
		this.drawTiledRegion(this.badgeImages[1], x, y, w - x + 1, 2, 0, 0, 0, 0);
		this.setClipClamped(x, h - 1, w - x + 1, 2);
		this.drawTiledRegion(this.badgeImages[1], x, h - 1, w - x + 1, 2, 0, 0, 0, 0);
		this.setClipClamped(x, y, 2, h - y + 1);
		this.drawTiledRegion(this.badgeImages[2], x, y, 2, h - y + 1, 0, 0, 0, 0);
		this.setClipClamped(w - 1, y, 2, h - y + 1);
		this.drawTiledRegion(this.badgeImages[2], w - 1, y, 2, h - y + 1, 0, 0, 0, 0);
		// The fill is inset by one pixel and overlaps the inner half of each edge.
		this.setClipClamped(x + 1, y + 1, w - x - 1, h - y - 1);
		this.drawTiledRegion(this.badgeImages[0], x + 1, y + 1, w - x - 1, h - y - 1, 0, 0, 0, 0);
		this.resetClip();
	}

	/**
	 * Tiles a 2-pixel imageIds2[17] border that leaves out the corner pixels, then draws drawFrame
	 * shrunk by one pixel on every side so it sits inside that border.
	 */
	void drawInnerFrame(int x, int y, int w, int h) {
		this.setClipClamped(x + 1, y, w - x - 1, 2);
		this.drawTiledRegion(this.imageIds2[17], x + 1, y, w - x - 1, 2, 0, 0, 0, 0);
		this.setClipClamped(x + 1, h - 1, w - x - 1, 2);
		this.drawTiledRegion(this.imageIds2[17], x + 1, h - 1, w - x - 1, 2, 0, 0, 0, 0);
		this.setClipClamped(x, y + 1, 2, h - y - 1);
		this.drawTiledRegion(this.imageIds2[17], x, y + 1, 2, h - y - 1, 0, 0, 0, 0);
		this.setClipClamped(w - 1, y + 1, 2, h - y - 1);
		this.drawTiledRegion(this.imageIds2[17], w - 1, y + 1, 2, h - y - 1, 0, 0, 0, 0);
		this.resetClip();
		x = x + 1;
		y = y + 1;
		w = w - 1;
		h = h - 1;
		this.drawFrame(x, y, w, h);
	}

	// 坐标按 1.4 倍缩放后绘制方框
	void drawScaledBox(int x, int y, int w, int h, int v) {
		// Integer scaling truncates: 25 becomes 35 and 7 becomes 9, because 98 / 10 is 9.
		x = x * 14 / 10;
		y = y * 14 / 10;
		w = w * 14 / 10;
		h = h * 14 / 10;
		this.setClipClamped(x, y, w - x + 1, h - y + 1);
		this.drawTiledRegion(this.badgeImages[0], x, y, w - x + 1, h - y + 1, v, 0, 0, 0);
		this.resetClip();
		// The rectangle is inset by one pixel inside the tiled area.
		this.drawRectOffset(x + 1, y + 1, w - x - 2, h - y - 2, 36, 36, 85);
	}

	/**
	 * Tiles all four 2-pixel edges with imageIds2[18] and sets no clip first, unlike drawFrame.
	 */
	void drawCorners(int x, int y, int w, int h) {
		this.drawTiledRegion(this.imageIds2[18], x, y, 2, h - y + 1, 0, 0, 0, 0);
		this.drawTiledRegion(this.imageIds2[18], w - 1, y, 2, h - y + 1, 0, 0, 0, 0);
		this.drawTiledRegion(this.imageIds2[18], x, y, w - x + 1, 2, 0, 0, 0, 0);
		this.drawTiledRegion(this.imageIds2[18], x, h - 1, w - x + 1, 2, 0, 0, 0, 0);
	}

	// 逐位绘制数字；align: 0=左对齐, 1=右对齐, 2=居中
	void drawNumber(int x, int y, int n, int style, int align, int spacing) {
		int offset = 0;
		int start = 0;
		// The decimal text serves only to count the digits.
		this.caption = new StringBuffer().append("").append(n).toString();
		int length = this.caption.length();
		// Centering first measures the total width (digit widths plus spacing), starts at minus
		// half of it, then draws left-aligned. Three 6-pixel digits with spacing 1 give 21, so the
		// start is -10.
		if (align == 2) {
			int original = n;
			align = 0;

			for (int k = 0; k < length; ++k) {
				int digitImage;
				if (style == 2) {
					if (align == 0) {
						// Left alignment takes the highest digit first. For 305: 305 / 100 = 3
						// leaves 5, then 5 / 10 = 0, then 5 / 1 = 5.
						digitImage = this.digitsWide[n / this.power(10, length - k - 1)];
					} else {
						digitImage = this.digitsWide[n % 10];
					}
				} else if (align == 0) {
					digitImage = this.bulletIds[n / this.power(10, length - k - 1)];
				} else {
					digitImage = this.bulletIds[n % 10];
				}

				// Right alignment instead peels digits from the lowest with % 10 and / 10.
				n = align == 0 ? n % this.power(10, length - k - 1) : n / 10;
				offset += this.getImageDimension(digitImage, 1) + spacing;
			}

			n = original;
			start = -offset / 2;
			offset = 0;
		}

		for (int k = 0; k < length; ++k) {
			int digitImage;
			if (style == 2) {
				if (align == 0) {
					digitImage = this.digitsWide[n / this.power(10, length - k - 1)];
				} else {
					digitImage = this.digitsWide[n % 10];
				}
			} else if (align == 0) {
				digitImage = this.bulletIds[n / this.power(10, length - k - 1)];
			} else {
				digitImage = this.bulletIds[n % 10];
			}

			n = align == 0 ? n % this.power(10, length - k - 1) : n / 10;
			// In right alignment the width of the following digit sets how far back digit k is
			// drawn, so the layout is exact when all digit images are equally wide.
			int nextImage;
			if (style == 2) {
				if (align == 0) {
					nextImage = this.digitsWide[n / this.power(10, length - k - 1)];
				} else {
					nextImage = this.digitsWide[n % 10];
				}
			} else if (align == 0) {
				nextImage = this.bulletIds[n / this.power(10, length - k - 1)];
			} else {
				nextImage = this.bulletIds[n % 10];
			}

			this.drawSprite(start + x - (align == 0 ? 0 : this.getImageDimension(digitImage, 1)) + (align == 0 ? offset : -k * this.getImageDimension(nextImage, 1)), y, digitImage);
			offset += this.getImageDimension(digitImage, 1) + spacing;
		}

	}

	// 与 drawNumber 相同，但用 drawIcon 绘制每一位
	void drawNumberAlt(int x, int y, int n, int style, int align, int spacing) {
		// Lays out digits with exactly the same steps as drawNumber; only the per-digit draw call
		// is drawIcon.
		int offset = 0;
		int start = 0;
		this.caption = new StringBuffer().append("").append(n).toString();
		int length = this.caption.length();
		if (align == 2) {
			int original = n;
			align = 0;

			for (int k = 0; k < length; ++k) {
				int digitImage;
				if (style == 2) {
					if (align == 0) {
						digitImage = this.digitsWide[n / this.power(10, length - k - 1)];
					} else {
						digitImage = this.digitsWide[n % 10];
					}
				} else if (align == 0) {
					digitImage = this.bulletIds[n / this.power(10, length - k - 1)];
				} else {
					digitImage = this.bulletIds[n % 10];
				}

				n = align == 0 ? n % this.power(10, length - k - 1) : n / 10;
				offset += this.getImageDimension(digitImage, 1) + spacing;
			}

			n = original;
			start = -offset / 2;
			offset = 0;
		}

		for (int k = 0; k < length; ++k) {
			int digitImage;
			if (style == 2) {
				if (align == 0) {
					digitImage = this.digitsWide[n / this.power(10, length - k - 1)];
				} else {
					digitImage = this.digitsWide[n % 10];
				}
			} else if (align == 0) {
				digitImage = this.bulletIds[n / this.power(10, length - k - 1)];
			} else {
				digitImage = this.bulletIds[n % 10];
			}

			n = align == 0 ? n % this.power(10, length - k - 1) : n / 10;
			int nextImage;
			if (style == 2) {
				if (align == 0) {
					nextImage = this.digitsWide[n / this.power(10, length - k - 1)];
				} else {
					nextImage = this.digitsWide[n % 10];
				}
			} else if (align == 0) {
				nextImage = this.bulletIds[n / this.power(10, length - k - 1)];
			} else {
				nextImage = this.bulletIds[n % 10];
			}

			this.drawIcon(start + x - (align == 0 ? 0 : this.getImageDimension(digitImage, 1)) + (align == 0 ? offset : -k * this.getImageDimension(nextImage, 1)), y, digitImage);
			offset += this.getImageDimension(digitImage, 1) + spacing;
		}

	}

	

/*
 * Draws and drives a scripted cutscene on a MIDP Canvas. drawCutscene is called once per frame and
 * advances blinkPhase, which selects the stage: an animated opening, a stretch handed to
 * updateLayout and paintScene, a still composition with a fading overlay, and finally three
 * dialogue boxes. drawWrappedText wraps one page of dialogue into textLines and reveals it line by
 * line through attackPower, storing in drawState where the next page begins. handleCutsceneKey
 * reads that through isTextFinished to turn pages, move to the next dialogue entry, or after the
 * last one start endingTimer and then request nextState 2. resetSceneState puts the shared counters
 * back to their starting values.
 */


	public final int[] portraitIds;
	public final int[] miscIconIds;
	public final int[] statusIconIds;
	public final int[] layerIds;
	public final int[] objectIds;
	public final int[] backgroundIds;
	int menuSelection;
	boolean menuOpen;
	boolean soundLooping;
	int menuMode;
	boolean init;
	int flashLevel;
	int scanRow;
	int sceneTimer;
	int extraCount;
	int endFlash;
	int[] attributes;
	int[] entityData;
	int[] regionData;
	int[] groupData;
	final int[] sceneValues;
	int loadStage;
	int stateFlag;
	int textBoxOffset;
	int portraitOffset;
	String[] dialogueTexts;
	int dialogueIndex;

	// Wraps text into textLines and draws it; "/x" sequences in the text are control codes.
	void drawSpriteAlpha(int x, int y, int width, int height, String text, int startIndex, int color) {
		// u is the scan position in text, v counts filled lines, and limit counts consumed
		// characters so that drawState can point at the start of the next page.
		int u = startIndex;
		int v = 0;
		int limit = startIndex;
		// Box sizes are scaled to screen units: width 126 gives maxWidth 163 and height 38 gives
		// maxHeight 53.
		int maxWidth = width * 13 / 10;
		int maxHeight = height * 14 / 10;
		// A box that is too small, or a start at or past the end of the text, skips wrapping. v
		// then stays 0, nothing is drawn, and drawState is derived from startIndex alone.
		if (maxWidth >= 6 && maxHeight >= 12 && u < text.length()) {
			// All 20 slots are cleared so that lines from the previous page cannot be drawn again.
			for (int i = 0; i < 20; i++) {
				textLines[i] = "";
			}
			try {
				int lineWidth = maxWidth;
				String token = null;
				graphics.setColor(color);
				int slashIdx;
				do {
					// v4 classifies the control code: 0 for none or unknown, 1 for an effect
					// trigger that produces no text, 2 for a line break, 3 for a break plus a
					// blank line, and 4 for stop.
					int v4 = 0;
					slashIdx = text.indexOf("/", u);
					if (slashIdx == -1) {
						token = text.substring(u, text.length());
					} else {
						// A slash as the last character makes charAt throw; the catch below ends
						// wrapping and keeps the lines found so far.
						switch (text.charAt(slashIdx + 1)) {
							case '1':
								// Effects fire only on the first frame of a page, while
								// attackPower is 0. The method runs every frame, so without this
								// check they would spawn repeatedly.
								if (attackPower == 0)
									spawnEffect(71, 0, 0, 0, level);
								v4 = 1;
								break;
							case 'a':
								if (attackPower == 0)
									spawnEffect(76, playerX, playerLane, 0, 0);
								v4 = 1;
								break;
							case 'b':
								if (attackPower == 0)
									spawnEffect(77, 0, 0, 0, 0);
								v4 = 1;
								break;
							case 'c':
								if (attackPower == 0) {
									iconIndices[5] = spawnProp(37, screenWidth2 + 60, playerLane);
									spawnEffect(78, 0, 0, 0, 0);
								}
								v4 = 1;
								break;
							case 'd':
								if (attackPower == 0)
									spawnEffect(79, 0, 0, 0, 0);
								v4 = 1;
								break;
							default:
								break;
						}
						if (text.charAt(slashIdx + 1) == 'n') { // Forces a line break
							v4 = 2;
						}
						if (text.charAt(slashIdx + 1) == 'm') { // Forces a line break followed by an empty line
							v4 = 3;
						}
						if (text.charAt(slashIdx + 1) == 'p') { // Stops the text here
							v4 = 4;
							// This leaves the outer loop at once, before the text in front of the
							// code is taken as a token.
							break;
						}
						if (v4 > 1) {
							// The text before the slash becomes the token, and u skips the
							// two-character code. limit counts the code as well, so drawState
							// stays an index into text.
							token = text.substring(u, slashIdx);
							u = slashIdx + 2;
							limit += 2;
						} else if (v4 == 1) {
							// Effect codes are stepped over without emitting a line. continue
							// re-tests slashIdx and searches again from the new u.
							u += 2;
							limit += 2;
							continue;
						}
					}
					do {
						if (font.stringWidth(token) <= lineWidth) {
							textLines[v++] = token;
							limit += token.length();
							break;
						}
						// A token that is too wide is split at the first prefix whose width
						// reaches lineWidth, and n-1 characters are kept. For example, if "ABCDE"
						// reaches the limit at n=4, "ABC" is stored and "DE" loops again.
						int length = token.length();
						for (int n = 1; n <= length; n++) {
							if (font.substringWidth(token, 0, n) >= lineWidth) {
								textLines[v++] = token.substring(0, n - 1);
								token = token.substring(n - 1, length);
								limit += n - 1;
								break;
							}
						}
					} while (v < 9 && v < (maxHeight + 1) / 13 - 1);
					token = null;
					if (v4 == 3) {
						textLines[v++] = "";
					} else if (v4 == 4) {
						break;
					}
					// When the box is full, any remaining text is left for the next page via
					// limit.
					if (v >= 9 || v >= (maxHeight + 1) / 13 - 1) {
						break;
					}
				} while (slashIdx >= 0);
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
		// v becomes the index of the last filled line, and lines are drawn from the bottom up.
		v--;
		for (; v >= 0; v--) {
			// Line v appears once attackPower reaches 2v+2, so one new line is revealed every two
			// frames.
			if (v <= attackPower / 2 - 1)
				drawText2(x * 14 / 10, y * 14 / 10 + 8 + 20 * v - (font.getHeight() - 2), textLines[v], color, 1);
		}

		// The draw loop always leaves v at -1, so this tests both counters above 2. blinkPhase2
		// picks between the two icons of the prompt.
		if (charCursor != 0 && defensePower > v * 2 + 4 && attackPower > v * 2 + 4)
			if (blinkPhase2 == 0)
				drawIcon(x * 14 / 10 + maxWidth - 15, y * 14 / 10 - 9, 25);
			else
				drawIcon(x * 14 / 10 + maxWidth - 15, y * 14 / 10 - 9, 26);
		// charCursor is set only after drawing, so the prompt can never show on the very first
		// call.
		charCursor = 1;
		// -1 means everything has been consumed. Otherwise this is the index where the next page
		// starts.
		drawState = limit >= text.length() ? -1 : limit;
		attackPower++;
	}

	boolean isTextFinished() {
		if (drawState == -1) {
			return true;
		} else {
			// When text remains, cursor moves to the next page and attackPower resets. The reveal
			// restarts, and effect codes on that page can fire.
			cursor = drawState;
			attackPower = 0;
			return false;
		}
	}

	void drawStatusIcons(int fire, int aim, int lightning) {
		int statusIcon = 0;
		int iconX = 0;
		int drawIconId = -1;
		// Slot 0 is drawn at x 4, slot 1 is centred using half of getImageDimension(id, 1), and
		// slot 2 is right-aligned with a 4-pixel margin. A nonzero code outside 1 to 6 reuses the
		// previous id.
		for (int slot = 0; slot < 3; ++slot) {
			if (slot == 0) {
				statusIcon = fire;
				iconX = 4;
			}
			else if (slot == 1) {
				statusIcon = aim;
				iconX = backgroundTiles / 2;
			}
			else if (slot == 2) {
				statusIcon = lightning;
				iconX = backgroundTiles;
			}
			if (statusIcon != 0) {
				switch(statusIcon) {
					case 1:
						drawIconId = statusIconIds[24];
						break;
					case 2: 
						drawIconId = statusIconIds[25];
						break;
					case 3: 
						drawIconId = statusIconIds[26];
						break;
					case 4: 
						drawIconId = statusIconIds[34];
						break;
					case 5:
						drawIconId = statusIconIds[35];
						break;
					case 6:
						drawIconId = miscIconIds[6];
						break;
					default:
						break;
				}
				if (slot == 1) {
					iconX -= getImageDimension(drawIconId, 1) >> 1;
				}
				else if (slot == 2) {
					iconX -= getImageDimension(drawIconId, 1) + 4;
				}
				drawIcon(iconX, screenHeight - 14 - 8, drawIconId);
			}
		}
	}

	void resetSceneState() {
		blinkPhase = 0;
		animationPhase = 0;
		cellCount2 = 0;
		cursor = 0;
		attackPower = 0;
		drawState = 0;
		dialogueIndex = 0;
		endingTimer = 0;
		// Every counter used by drawCutscene, drawWrappedText and the key handler returns to its
		// starting value, so the cutscene replays from the opening.
		animationTable[3][1] = -108;
		animationTable[0][1] = 0;
		animationTable[1][1] = 0;
		animationTable[2][0] = 0;
		animationTable[2][1] = 0;
		initialized = false;
	}

	void drawCutscene() {
		if (animPhase2 == 0) {
			blinkPhase++;
			// Hold the opening frames until loading has progressed far enough
			if (blinkPhase < 36 && blinkPhase3 < 2) {
				blinkPhase--;
			}
		}
		// blinkPhase stages: 0 to 35 is the opening, 36 to 98 the scene update, 99 to 120 the
		// still frame, and 121 onward the dialogue.
		if (blinkPhase < 36) {
			fillScaledRect(0, 0, screenWidth2, screenHeight2, 0, 0, 0);
			drawBand(0, 65, screenWidth2 - 1, 76);
			drawTiledTinted(backgroundIds[0], 0, 0, screenWidth2, screenHeight2, 0, 0, 0, 0);
			for (int i = 0; i < 8; i++) {
				drawSprite(i * 45, 73 + blinkPhase / 3, backgroundIds[1]);
			}
			drawTiledTinted(layerIds[20], 0, 105, screenWidth2, 36, 0, 0, 0, 0);
			drawSprite(centerX - 81 + blinkPhase / 3 * 2, 114 - blinkPhase / 3 * 2, layerIds[12]);
			drawSprite(centerX + 64 - blinkPhase / 3 * 2, 61 - blinkPhase / 3 * 2, objectIds[13]);
			// Every 3 frames the sprite id cycles 27, 28, 29, 28.
			drawSprite(centerX - 7, 133, 27 + (blinkPhase / 3 % 4 == 0 ? 0 : blinkPhase / 3 % 4 == 1 ? 1 : blinkPhase / 3 % 4 == 2 ? 2 : 1));
			resetClip();
		} else if (blinkPhase < 99) {
			updateLayout();
			paintScene();
			// cellCount2 stops at 95 while this stage continues to 98.
			if (blinkPhase < 95) {
				cellCount2++;
			}
		} else if (blinkPhase < 121) {
			fillScaledRect(0, 0, screenWidth2, screenHeight2, 0, 0, 0);
			drawBand(0, 65, screenWidth2 - 1, 76);
			drawTiledTinted(backgroundIds[0], 0, 0, screenWidth2, screenHeight2, 0, 0, 0, 0);
			for (int i = 0; i < 8; i++) {
				drawSprite(i * 45, 82, backgroundIds[1]);
			}
			drawTiledTinted(layerIds[20], 0, 105, screenWidth2, 36, 0, 0, 0, 0);
			drawSprite(centerX - 29, 92, layerIds[12]);
			drawSprite(centerX + 42, 39, objectIds[13]);
			drawSprite(centerX - 7, 133, 28);
			drawSprite(centerX + 16, 131, ImageTable.imageIds[21]);
			drawSprite(centerX + 29, 132, ImageTable.imageIds[45]);
			if (blinkPhase > 100) {
				drawSprite(centerX - 3, 103, ImageTable.imageIds[46]);
				drawSprite(centerX, 82, ImageTable.imageIds[47]);
				drawSprite(centerX + 4, 83, ImageTable.imageIds[48]);
			}
			resetClip();
			if (blinkPhase >= 112) {
				// The overlay level steps down every 3 frames: 3 at frame 112, 2 at frame 115, 1
				// from frame 118.
				drawTiledTinted(861, 0, 0, screenWidth2, screenHeight2, 4 - (blinkPhase - 109) / 3, 0, 0, 0);
			}
		} else {
			renderer.drawScene(0);
			if (blinkPhase > 131) {
				switch (dialogueIndex) {
					case 0:
						initLayout(screenHeight - 64 - 15, 79, 1);
						drawSlot(2, screenHeight2 - bannerY, buttonIds[4]);
						drawSpriteAlpha(46, screenHeight2 - seed, 126, 38, dialogueTexts[0], cursor, colorWhite());
						break;
					case 1:
						initLayout(screenHeight - 64 - 15, 79, 1);
						drawSlot(2, screenHeight2 - bannerY, buttonIds[6]);
						drawSpriteAlpha(46, screenHeight2 - seed, 126, 38, dialogueTexts[1], cursor, colorWhite());
						break;
					case 2:
						initLayout(screenHeight - 64 - 15, 79, 1);
						drawSlot(2, screenHeight2 - bannerY, buttonIds[4]);
						drawSpriteAlpha(46, screenHeight2 - seed, 126, 38, dialogueTexts[2], cursor, colorWhite());
						break;
					default:
						break;
				}
			}
			if (endingTimer > 0) {
				endingTimer++;
				graphics.translate(0, -8);
				fillScaledRect(0, 0, 240, 320, 255, 255, 255);
				graphics.translate(0, 8);
				drawSprite(centerX - 22, 98, ImageTable.imageIds[49]);
			}
		}
		// Each test post-increments animationPhase. Starting from 0, all three match in turn,
		// leaving flashLevel at 2 and animationPhase at 3.
		if (blinkPhase < 36 && (blinkPhase % 9 == 0 || blinkPhase % 9 == 7)) {
			if (blinkPhase % 9 == 0) {
				if (animationPhase++ == 0) {
					flashLevel = 0;
				}
				if (animationPhase++ == 1) {
					flashLevel = 1;
				}
				if (animationPhase++ == 2) {
					flashLevel = 2;
				}
			}
			if (blinkPhase % 9 == 7) {
				if (animationPhase++ == 0) {
					flashLevel = 2;
				}
				if (animationPhase++ == 1) {
					flashLevel = 1;
				}
				if (animationPhase++ == 2) {
					flashLevel = 0;
				}
			}
			if (animationPhase == 2) {
				animationPhase = 0;
			}
			if (flashLevel == 2) {
				// Dotted pattern above and below the center
				for (int dotX = centerX - 80; dotX < centerX + 80; dotX += 2) {
					scanRow = centerY - 90;
					while (scanRow < centerY - 64) {
						drawLineColor(dotX, scanRow, dotX + 1, scanRow, colorBlack());
						scanRow += 2;
					}
					scanRow = centerY + 64;
					while (scanRow < centerY + 90) {
						drawLineColor(dotX, scanRow, dotX + 1, scanRow, colorBlack());
						scanRow += 2;
					}
				}
			}
		}
	}

	void handleCutsceneKey(int keyCode) {
		// The keys accepted are -5 and 53 (the '5' key), and only from frame 131, the first frame
		// of the dialogue stage.
		if (blinkPhase >= 131 && (keyCode == -5 || keyCode == 53)) {
			if (endingTimer > 0) {
				// Piece 25 named this request nextState; in its field order it stands with the
				// main-state request endTimer, so the finished game leaves through the logo (state 2).
				endTimer = 2;
			} else if (attackPower > 3 && isTextFinished()) {
				dialogueIndex++;
				cursor = 0;
				attackPower = 0;
				if (dialogueIndex > 2) {
					// After the third entry the white flash starts, and the next press sets
					// nextState 2.
					endingTimer = 1;
				}
			}
		}
	}

	void resetMenuState() {
		menuMode = 3;
		menuOpen = false;
		menuSelection = 1;
		soundLooping = false;
	}

	void playSound(int soundId, boolean soundLooping, int unusedParam) {
		// The looping flag is stored before delegating so that the state stays in step with the
		// player.
		this.soundLooping = soundLooping;
		soundPlayer.play(soundId, soundLooping);
	}

	void stopSound() {
		soundPlayer.stopAll();
	}

	Image fadeImage(Image src, int alphaLevel)
	{
		// Gets the ARGB pixels and replaces the alpha of every non-transparent pixel with a fixed
		// value chosen by band. For example, alphaLevel 45 gives 159. Fully transparent pixels are
		// never changed, and an alphaLevel of 100 or more leaves the alpha byte 0.
		int[] image = new int[src.getWidth() * src.getHeight()];
		src.getRGB(image, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
		int newAlphaByte = 0;
		if (alphaLevel < 20)
			newAlphaByte = 63;//255 / 4
		else if (alphaLevel < 40)
			newAlphaByte = 255 / 2 - 16;
		else if (alphaLevel < 60)
			newAlphaByte = 159;
		else if (alphaLevel < 80)
			newAlphaByte = 191;
		else if (alphaLevel < 100)
			newAlphaByte = 223;
		
		for (int i = 0; i < image.length; ) {
			if ((image[i] & 0xFF000000) != 0) {
				image[i] = (newAlphaByte << 24) | (image[i] & 0xFFFFFF);
			}
			i++;
		}
		
		Image newImage = Image.createRGBImage(image, src.getWidth(), src.getHeight(), true);
		image = null;
		return newImage;
	}
}
