package unnamed;

import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import java.util.Timer;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import cysavio.CysaVioMidlet;

// The main game canvas for Van Helsing.
public class GameScreen extends FullCanvas implements Runnable, CommandListener {
    /**
     * These counters are static, so their values are shared by every GameScreen and survive a new
     * instance being created; reset them explicitly when a fresh game needs them cleared.
     */
    public static int frameCounter;
    public static int frameCount;
    public static int animFrame3;
    public static int currentLevel;
    public static int levelCount;
    public static Image[] images;
    public static int currentStage = 2;
    public static int tileSize = 40;
    public static int playerSpeed = 7;
    public static RecordStore levelLockStore;
    public static byte currentMusic = 1;
    public static SoundPlayer soundPlayer;
    // Paths of the bundled .act resource files
    public static final String[] actFilePaths = {
            "/1.act",
            "/2.act",
            "/3.act",
            "/4.act",
            "/5.act"
    };
    public static byte[] collectedItems = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
    public static int counter;
    /**
     * Entry i equals spawnData[i].length / 3, the number of triples in that row. For example, row
     * 16 holds 27 bytes, so its count is 9. Editing a spawnData row means updating the matching
     * count here too. Both tables have 17 rows, the same length as actionTimes.
     */
    public static final byte[] actionCounts = {
            5, 7, 3, 1,
            1, 4, 4, 5,
            2, 3, 6, 1,
            5, 6, 5, 5, 9
    };
    /**
     * Every row is a run of three-byte groups, so its length must stay a multiple of three. There
     * is one row per entry in actionCounts.
     */
    public static final byte[][] spawnData = {
            {0, 1, 0, 8, 1, 1, 8, 1, 2, 8, 1, 3, 8, 1, 4},
            {0, 1, 0, 1, 5, 1, 1, 5, 6, 8, 1, 11, 8, 1, 12, 8, 1, 13, 8, 1, 14},
            {0, 1, 0, 1, 5, 1, 1, 5, 6},
            {0, 1, 0},
            {2, 1, 0},
            {5, 1, 0, 5, 1, 1, 1, 5, 2, 1, 5, 7},
            {5, 1, 0, 5, 1, 1, 5, 1, 2, 5, 1, 3},
            {3, 1, 0, 5, 1, 1, 5, 1, 2, 5, 1, 3, 5, 1, 4},
            {3, 1, 0, 4, 1, 1},
            {6, 1, 0, 1, 5, 1, 1, 5, 6},
            {5, 1, 0, 5, 1, 1, 5, 1, 2, 5, 1, 3, 1, 5, 4, 1, 5, 9},
            {6, 1, 0},
            {4, 1, 0, 5, 1, 1, 5, 1, 2, 5, 1, 3, 5, 1, 4},
            {5, 1, 0, 5, 1, 1, 5, 1, 2, 5, 1, 3, 1, 5, 4, 1, 5, 9},
            {4, 1, 0, 5, 1, 1, 5, 1, 2, 5, 1, 3, 5, 1, 4},
            {7, 1, 0, 5, 1, 1, 5, 1, 2, 5, 1, 3, 5, 1, 4},
            {0, 1, 0, 2, 1, 1, 5, 1, 2, 5, 1, 3, 5, 1, 4, 5, 1, 5, 6, 1, 6, 3, 1, 7, 7, 1, 8}
    };
    /**
     * Each row starts with the number of entries that follow, so a row's length is always its
     * first byte plus one. For example, {4, 2, 3, 4, 3} holds four entries. A row of just {0} is
     * empty. The last two rows end in -1, so entries here are not all non-negative.
     */
    public static final byte[][] actionScripts = {
            {1, 0},
            {4, 2, 3, 4, 3},
            {3, 8, 9, 0},
            {3, 13, 12, 0},
            {1, 13},
            {1, 14},
            {4, 0, 17, 17, 0},
            {1, 21},
            {0},
            {3, 0, 19, 0},
            {1, 29},
            {1, 1},
            {4, 7, 6, 5, 6},
            {3, 11, 10, 1},
            {3, 15, 16, 1},
            {1, 15},
            {4, 1, 18, 18, 1},
            {0},
            {3, 1, 20, 1},
            {1, 28},
            {1, 22},
            {5, 23, 23, 23, 24, 0},
            {1, 24},
            {1, 25},
            {5, 17, 0, 17, 0, 21},
            {5, 27, 27, 27, 26, 1},
            {1, 26},
            {5, 18, 1, 18, 1, 22},
            {2, 21, -1},
            {2, 22, -1}
    };
    /**
     * Same layout as actionScripts: the first byte counts the entries after it. For example, {2,
     * 19, 18} has two.
     */
    public static final byte[][] dialogData = {
            {1, 1},
            {4, 5, 1, 4, 1},
            {3, 9, 8, 1},
            {1, 15},
            {4, 1, 11, 11, 1},
            {1, 13},
            {2, 19, 18},
            {3, 0, 19, 0},
            {1, 0},
            {4, 2, 0, 3, 0},
            {3, 6, 7, 0},
            {1, 14},
            {4, 0, 10, 10, 0},
            {1, 12},
            {2, 16, 17},
            {3, 0, 18, 0}
    };
    /**
     * The first byte is the number of frame indexes that follow.
     */
    public static final byte[][] arrowFrames = {
            {1, 2},
            {2, 2, 3},
            {1, 0},
            {2, 0, 1}
    };
    /**
     * A single row: the leading 5 counts the five indexes after it.
     */
    public static final byte[][] batFrames = {{5, 0, 1, 0, 2, 0}};
    /**
     * Count-prefixed rows. For example, {3, 13, 13, 7} lists three entries, and the repeated 13
     * holds that frame for two steps.
     */
    public static final byte[][] animationData = {
            {4, 7, 6, 5, 4},
            {2, 11, 10},
            {3, 13, 13, 7},
            {1, 16},
            {1, 15},
            {4, 0, 1, 2, 3},
            {2, 8, 9},
            {3, 12, 12, 0},
            {1, 14}
    };
    /**
     * Every row has a count of 2, so each row has exactly two entries. Some rows repeat a value,
     * such as {2, 2, 2}.
     */
    public static final byte[][] doorData = {
            {2, 3, 2},
            {2, 7, 6},
            {2, 2, 2},
            {2, 8, 8},
            {2, 0, 1},
            {2, 4, 5},
            {2, 1, 1}
    };
    /**
     * Count-prefixed rows like the other tables. The last two rows end in -1, as in actionScripts.
     */
    public static final byte[][] chestData = {
            {4, 0, 1, 2, 3},
            {2, 6, 7},
            {2, 4, 4},
            {1, 4},
            {1, 5},
            {4, 15, 14, 13, 12},
            {2, 9, 8},
            {2, 11, 11},
            {1, 11},
            {1, 10},
            {4, 0, 0, 1, 1},
            {5, 4, 0, 4, 0, 5},
            {4, 15, 15, 14, 14},
            {5, 11, 15, 11, 15, 10},
            {2, 5, -1},
            {2, 10, -1}
    };
    /**
     * Count-prefixed rows. Each row's first byte must equal the number of bytes after it.
     */
    public static final byte[][] trapData = {
            {4, 7, 6, 5, 4},
            {2, 10, 11},
            {1, 18},
            {2, 13, 13},
            {4, 15, 15, 16, 16},
            {1, 14},
            {4, 0, 1, 2, 3},
            {2, 8, 9},
            {1, 17},
            {2, 12, 12},
            {3, 22, 23, 24},
            {2, 20, 21},
            {1, 19},
            {3, 27, 26, 25},
            {2, 29, 28},
            {1, 30}
    };
    /**
     * This is computed once, when the class is initialized, from GameTables.rowYs. Changing rowYs
     * later does not move this start point. The cast to short wraps any value outside
     * -32768..32767.
     */
    public static final short[] playerStartPos = {
            10,
            (short) (GameTables.rowYs[2] - 15)
    };
    /**
     * This is also fixed at class initialization from GameTables.colXs, and narrowed to short in
     * the same way.
     */
    public static final short[] enemyStartPos = {
            144,
            (short) GameTables.colXs[1]
    };
    // Offsets for twelve directions, radius 5
    public static final byte[][] directionOffsetsA = {
            {0, -5}, {2, -4}, {4, -2}, {5, 0},
            {4, 2}, {2, 4}, {0, 5}, {-2, 4},
            {-4, 2}, {-5, 0}, {-4, -2}, {-2, -4}
    };
    // Offsets for twelve directions, radius 6
    public static final byte[][] directionOffsetsB = {
            {0, -6}, {3, -5}, {5, -3}, {6, 0},
            {5, 3}, {3, 5}, {0, 6}, {-3, 5},
            {-5, 3}, {-6, 0}, {-5, -3}, {-3, -5}
    };
    public CysaVioMidlet midlet = null;
    private DisplayHolder level = null;
    private Timer timer = null;
    public byte gameState2 = 0;
    public int cameraX = 122;
    public int cameraY2 = 123;
    public boolean running = true;
    public boolean paused = false;
    public GameCanvas currentScreen = null;
    public boolean gameOver = false;
    public boolean isLevelComplete = false;
    public boolean dialogOpen = false;
    public boolean actionPending = false;
    public int comboCount = 0;
    public long keyPressTime = 0L;
    public long elapsedTime = 0L;
    public long elapsedTime2;
    public long endTime;
    private Image ratImage;
    private Image batImage;
    private Image hydeImage;
    private Image wolfImage;
    private Image pigmyImage;
    private Image brideImage;
    private Image aleeraImage;
    private Image backImage;
    private Image draculaImage;
    private Image chestImage;
    private Image carriageImage;
    private Image horseHeadImage;
    private Image coffinImage;
    private Image candleImage;
    private Image clockImage;
    private Image bannerImage;
    private Image backWheelImage;
    private Image fadeInImage;
    private Image backdrop;
    private Image background;
    private Image blastImage;
    private Image bowImage;
    private Image finalImage;
    private Image[] frames;
    private long lastFrameTime;
    private long lastTickTime;
    private String messageText = "";
    private String titleText = "";
    private AnimatedSprite hero;
    private AnimatedSprite[] enemies;
    private AnimatedSprite bossSprite;
    private AnimatedSprite panelSprite;
    private ScrollingImage blastSprite;
    private ScrollingImage bowSprite;
    private ScrollingImage gateHotspot;
    private ScrollingImage hazardC;
    private ScrollingImage cryptHotspot;
    private ScrollingImage bookHotspot;
    private ScrollingImage bowSprite2;
    private ScrollingImage buttonOk;
    private ScrollingImage[] actionButtons;
    private ScrollingImage coffinHotspot;
    private ScrollingImage candleHotspot;
    private ScrollingImage clockHotspot;
    private int messageCounter = 0;
    /**
     * The no-argument Random picks a different seed on each run, so sequences drawn from it are
     * not reproducible between sessions.
     */
    private Random random = new Random();
    private boolean initialized;
    private int gameMode;
    private byte menuIndex2;
    private byte cursor;
    private byte optionsIndex = 15;
    private long stateTime;
    private long inputTime;
    private long waveTime;
    private long spawnTime;
    /**
     * One slot per row of spawnData and actionCounts (17). Adding a row there without growing this
     * array would overflow the index.
     */
    private long[] actionTimes = new long[17];
    private byte levelIndex;
    private byte waveIndex;
    private byte livesLeft;
    private int panelX;
    private int groundLevel;
    private int titleY;
    private int instructionY;
    private int optionsY;
    private int highScoreY;
    private int movementStep;
    private int linePixels;
    private int hudHeight;
    private int animFrame;
    private int actionTicks;
    private int bossTimer;
    private int blinkCounter;
    private int scrollOffset;
    private boolean bossActive;
    private byte heroFrame;
    private byte heroDirection;
    private int heroX;
    private int heroY;
    private byte heroState;
    private int targetX;
    private int targetY;
    private short bossX;
    private short bossY;
    private byte weaponType;
    private byte ammo;
    private byte shotFrame;
    private byte shotDirection;
    private byte bossFrame;
    private byte bossHealth;
    private byte bossState;
    private byte bossDirection;
    private byte hitFlash;
    private byte stunTicks;
    private byte jumpStep;
    private byte fallStep;
    private short scoreBonus;
    private int score;
    private byte healthPoints;
    private byte maxHealth;
    private byte weaponLevel;
    private int[] comboState = {
            0, -1, -1
    };
    private boolean comboActive;
    private boolean[] comboFlags = new boolean[3];
    private boolean shooting;
    private boolean[] enemyAlive;
    private byte defaultHealth;
    private byte activeCount;
    private byte[] facing;
    private byte[] animTicks;
    private byte[] attackCounter;
    private byte[] colData;
    private byte[] monsterFrameStep;
    private byte[] monsterKind;
    private int[] unitX;
    private int[] unitY;
    private int[] itemPrices;
    private int[] damageTable;
    private int activeUnit;
    private int activeIndex;
    private short[] bossFrames;
    private short[] bossPositions;
    private byte[] enemyType;
    private byte[] unitHealth;
    private byte enemyIndex;
    private byte spawnIndex;
    private int[] enemyTimers;
    private int spawnTimer;
    private int spawnDelay;
    private int killCount;
    private int hitCount;
    private int bonusScore;
    private byte flashTicks = 0;
    private byte shakeTicks = 0;
    private boolean keyUp;
    private boolean keyDown;
    private boolean keyLeft;
    private boolean keyRight;
    private boolean keyFire;
    private byte pressedKey;
    private byte heldKey;
    private boolean needsRepaint;
    private boolean menuVisible;
    private boolean introDone;
    private boolean levelLoaded;
    private boolean resourcesLoaded;
    private boolean exitRequested;
    private int menuX;
    private int menuY;
    private boolean softKeyLeft = false;
    private boolean softKeyRight = false;
    private boolean inMenu = false;
    private boolean inHelp = false;
    private boolean firstRun = true;
    private boolean showIntro = true;
    private boolean nameEntry = false;
    private boolean scoreSaved = false;
    private boolean loading;
    private boolean bossDefeated = false;
    private boolean gameWon = false;
    private int menuPage = 1;
    private byte menuSelection = 0;
    public static int screenWidth;
    public static int screenHeight;
    public static Thread gameThread;
    public static Image imgLogoBig;
    public static Image frontImage;
    public static Image backgroundImage;
    public static Image overlayImage;
    public static int screenCols;
    public static int menuIndex;
    public static int rowSpan;
    public static int levelCursor;
    public static byte helpPage;
    /**
     * Static, so the setting outlasts any single GameScreen instance.
     */
    public static byte soundEnabled = 1;
    public static byte effectsLevel = 1;
    public static byte defaultLevel = 1;
    public static int keyLock;
    public Form nameForm;
    public TextField nameField;
    public Command okCommand;
    public static int scoreSlot = 0;
    // Default high score table
    public static String[] playerNames = {
            "Alex", "Mike", "John", "Paul", "Pamela"
    };
    /**
     * Parallel to playerNames: score i belongs to name i. Both hold five entries, ordered from
     * highest to lowest. Keep the two arrays the same length and in step when inserting a score.
     */
    public static long[] playerScores = {
            150000L, 140000L, 120000L, 110000L, 100000L
    };
    public static byte difficultyFlag;
    public static int bonusCounter;
    public static int gameOverTimer;
    public static int coinsCollected = 0;
    public static int bossPhase;
    public Image iconsImage;
}
