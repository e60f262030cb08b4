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
    GameData gameData;
    Boltman midlet;
    Font font;
    Thread thread;
    Random random;
    Graphics graphics;
    /**
     * An Image kept beside a separate Graphics allows drawing to an off-screen surface; in MIDP,
     * getGraphics works only on a mutable Image, such as one made with Image.createImage(width,
     * height).
     */
    Image backBuffer;
    Graphics bufferGraphics;
    Graphics savedGraphics;
    SaveManager game;
    MusicPlayer soundPlayer;
    EntityUpdater renderer;
    /**
     * Both start cleared: fireHeld is false and fireCount is 0 for a new instance.
     */
    boolean fireHeld = false;
    int fireCount = 0;
    int timer;
    int laneTop;
    int laneMid;
    int laneBottom;
    int centerReady;
    int frameCounter;
    int centerLockRight;
    int savedScore = 0;
    int savedLevel = 0;
    int savedStage = 0;
    int textHalfWidth = 0;
    int baseOffset = 1166;
    boolean running = true;
    int stepSize = 1;
    int startLives = 2;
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
     * Forty-seven ints, all zero at creation.
     */
    public int[] flags = new int[47];
    /**
     * This counter and the five below start at 0 for every new instance.
     */
    public int score = 0;
    public int bestScore = 0;
    public int coins = 0;
    public int bonusScore = 0;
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
    public final int chargeCount;
    public final int[] cooldownTable;
    public final int[] frameTable;
    public final int[] frameIndices;
    public final int[] spriteFrames;
    public final int[] animXTable;
    public final int[] animYTable;
    public final int[] iconIndices;
    public final int[] costTable;
    public final int[] damageTable;
    public final int waveCount;
    public final int[] queueUnits;
    public final int[] queueUnitTypes;
    public final int[] queueTimers;
    public final int[] backgroundLayer;
    public final int[] foregroundLayer;
    public final int[] decorLayer;
    public final int[] overlayLayer;
    public final int[] gridCoordX;
    public final int[] gridCoordY;
    public final int[] iconIds;
    public final int[] iconFrames;
    public final int[] slotMaxDepth;
    public final int eventDelay;
    public final int bonusDuration;
    public final int[] keyLeft;
    public final int[] keyRight;
    public final int[] keyUp;
    public int cursor;
    public int attackPower;
    public int charCursor;
    public int defensePower;
    public int activeCount;
    public int scoreBonus;
    public int cursorX;
    public int cursorY;
    public int cursorCol;
    public int cursorRow;
    public int cursorPage;
    public int[] cooldowns;
    public int[] slotIndex;
    public int[] eventCooldowns;
    public int spinCount;
    public int mapX;
    public int mapY;
    public int mapWidth;
    public int mapHeight;
    public int cameraX;
    public int cameraY;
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
    public final int[] rankValues;
    public final int[] scoreSteps;
    public int stageIndex;
    public int[] spriteX;
    public int[] spriteY;
    public int[] spriteFrame;
    public int spriteCount;
    public int spriteTimer;
    public int[] enemyX;
    public int[] enemyY;
    public int[] enemyType;
    public int[] enemyState;
    public int[] enemyFrame;
    public int[] enemyTimer;
    public int[] enemyHealth;
    public int[] enemySpeed;
    public final int logicWidth;
    public final int logicHeight;
    boolean initialized;
    int loadStep;
    long startTime;
    boolean soundOn;
    boolean vibrationOn;
    int volumeLevel;
    int[] rowCounts;
    int[] columnCounts;
    int selectedRow;
    int selectedColumn;
    int playerX;
    int playerY;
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
    int dialogMode;
    int dialogResult;
    int[] rankIndex;
    final int[] bases;
    final int[] limits;
    int waitTicks;
    int screenWidth;
    int screenHeight;
    int halfWidth;
    int halfHeight;
    int titleTimer;
    int titleFrame;
    int menuLevel;
    int saveKey;
    int difficulty;
    int[] levelScores;
    int[] levelStars;
    int currentStep;
    int keyCode;
    int gemCount;
    int[] cellVisible;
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
    int cellCode;
    int enemyKills;
    int hitCount;
    int missCount;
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
    int flashTimer;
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
    int groundY;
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
    int arrowFrame;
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
    int[] objectLayer;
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
    int[] pathIndex;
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
    String titleText;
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
    int[] imageIds;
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
}
