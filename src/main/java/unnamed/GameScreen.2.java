package unnamed;

import com.nokia.mid.ui.FullCanvas;
import java.util.Calendar;
import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import cysavio.CysaVioMidlet;

/**
 * Full-screen Nokia canvas that owns the game thread and the per-level state. Most tables and
 * loaded images are static, so every instance shares them.
 */
public class GameScreen extends FullCanvas implements Runnable, CommandListener
{
	public static int gameState;
	public static RecordStore levelLockStore;
	private static int bufferSize = 10000;
    private static byte[] buffer = new byte[bufferSize];
    public CysaVioMidlet midlet = null;
    private DisplayHolder level = null;
    public static int globalTimer;
    private Timer timer = null;
    public byte gameState2 = 0;
    public int cameraX = 122;
    public int cameraY2 = 123;
    public boolean running = true;
    public boolean paused = false;
    public boolean gameOver = false;
    public boolean isLevelComplete = false;
    public boolean dialogOpen = false;
    public boolean actionPending = false;
    public int comboCount = 0;
    public long keyPressTime = 0L;
    public long elapsedTime = 0L;
    public long elapsedTime2;
    public long endTime;
    public static int frameIndex;
    public static int frameCounter;
    private Image wolfImage;
    private Image clockImage;
    private long lastFrameTime;
    private long freeMemory;
    private String statusText = "";
    private String errorLog = "";
    private int messageCounter = 0;
    private boolean initialized;
    private int blinkTick;
    private byte levelIndex;
    private byte difficulty;
    private byte maxHealth = 15;
    private long bonusTime;
    private long currentScore;
    private long gameTime;
    private long accumulatedTime;
    /**
     * One slot per level index, 0 to 16, the same count as actionCounts and levelTiles. resetState
     * replaces it with a fresh array of the same size.
     */
    private long[] levelTimes = new long[17];
    private byte phase2;
    private byte nextPhase;
    private int panelX;
    private int viewY;
    private int viewWidth;
    private int viewHeight;
    private int attackRange;
    private int attackCooldown;
    private int healAmount;
    private int coinCount;
    private int baseX;
    private int arrowCount;
    private int killCount;
    private int levelTimer;
    private int centerX;
    private int centerY;
    private boolean countdownDone;
    private byte countdownValue;
    private byte armorType;
    private int heroX;
    private int heroY;
    private byte cursor;
    private int mapHeight;
    private int animFrame;
    private short bossHealth;
    private short bossMaxHealth;
    private byte phase;
    private byte attackPhase;
    private byte jumpPhase;
    private byte dashPhase;
    private byte actionTicks;
    private byte animFrame2;
    private byte cursorIndex;
    private byte blinkTimer;
    private byte aimDirX;
    private byte aimDirY;
    private byte dialogLength;
    private byte ammo2;
    private short energy;
    private int energyBars;
    private byte consecutiveMoves;
    private byte ammo;
    private byte bossPhase2;
    private int[] comboState = new int[] {0, -1, -1};
    private boolean bossMode2;
    private boolean[] actionEnabled = new boolean[3];
    private boolean counterReady;
    private byte scrollSpeed;
    private byte comboCount2;
    private int activeUnit;
    private int activeIndex;
    private byte defaultHealth;
    private byte activeCount;
    private int bossTimer;
    private int attempts;
    private int accuracy;
    private int actionCount;
    private int bonus;
    private byte fadeDir = 0;
    private byte commandGroup = 0;
    private boolean dirty;
    private boolean cutsceneActive;
    private boolean fadingOut;
    private boolean levelReady;
    private boolean isFrozen;
    private byte hourHand;
    private byte dialogStep;
    private boolean fireHeld;
    private boolean battleOver;
    private boolean hasLight;
    private boolean downHeld;
    private boolean endingRequested;
    private boolean canRetry;
    /**
     * Static, so it keeps its value across startLevel and resetState calls; neither touches it.
     */
    public static int currentStage = 2;
    private int barHeight;
    private int barY;
    private boolean muted = false;
    private boolean bossMode = false;
    private boolean finalShown = false;
    private boolean escapedAny = false;
    private boolean blinkOn = true;
    private boolean canAttack = true;
    private boolean canJump = false;
    private boolean canDash = false;
    private boolean exitRequested;
    private boolean hasKey = false;
    private boolean hasMap = false;
    private int blinkCounter2 = 1;
    private byte loadAttempts = 0;
    public static int screenWidth;
    public static int screenHeight;
    public static Thread gameThread;
    public static Image imgLogoBig;
    public static Image fadeInImage;
    public static Image frontImage;
    public static Image backgroundImage;
    public static SoundPlayer soundPlayer;
    /**
     * resetState copies this into difficulty, which then indexes GameTables.gapSizes, so it must
     * stay a valid index there.
     */
    public static byte defaultLevel = 1;
    public static final String[] actFilePaths = new String[] {"/1.act", "/2.act", "/3.act", "/4.act", "/5.act"};
    /**
     * Six bytes persisted as record 1 of levelLockStore; loadLevelLocks copies exactly this many
     * bytes back from the record.
     */
    public static byte[] collectedItems = new byte[] {0, 0, 0, 0, 0, 0};
    /**
     * Seventeen entries, one per level index 0 to 16, matching the lengths of levelTimes and
     * levelTiles.
     */
    public static final byte[] actionCounts = new byte[] {(byte)5, (byte)7, (byte)3, (byte)1, (byte)1, (byte)4, (byte)4, (byte)5, (byte)2, (byte)3, (byte)6, (byte)1, (byte)5, (byte)6, (byte)5, (byte)5, (byte)9};
    /**
     * Seventeen rows, one per level index, each holding 80 values; negative entries sit beside
     * positive ones, so readers must not treat the values as plain array indexes.
     */
    public static int[][] levelTiles = new int[][] {{4, 4, 4, 4, 9, 12, 13, 14, 14, 14, 4, 4, 4, 4, 10, 12, 13, 14, 14, 14, 1, 1, 1, 4, 11, 12, 13, 14, 14, 14, 1, 1, 1, 4, 11, 12, 13, 14, 14, 14, 4, 4, 4, 4, 9, 12, 13, 14, 14, 14, 1, -2, 2, 5, 7, 12, 13, 14, 14, 14, -2, 3, 3, 6, 8, 12, 13, 14, 14, 14, 3, 6, 6, 6, 8, 12, 13, 14, 14, 14}, {4, 4, 4, 1, 9, 12, 13, 14, 14, 14, 1, 1, 1, 4, 10, 12, 13, 14, 14, 14, 4, 4, 4, 4, 9, 12, 13, 14, 14, 14, 1, 1, 1, 1, 11, 12, 13, 14, 14, 14, 4, 4, 4, 1, 11, 12, 13, 14, 14, 14, 1, 1, 1, 4, 9, 12, 13, 14, 14, 14, 4, 4, 4, 4, 10, 12, 13, 14, 14, 14, 1, 1, 1, 1, 11, 12, 13, 14, 14, 14}, {1, 1, 1, 1, 9, 12, 13, 14, 14, 14, 4, 4, 4, 4, 10, 12, 13, 14, 14, 14, 4, 4, 4, 1, 11, 12, 13, 14, 14, 14, -2, -2, 2, 5, 7, 12, 13, 14, 14, 14, 3, 3, 3, 6, 8, 12, 13, 14, 14, 14, 1, 1, 1, 1, 9, 12, 13, 14, 14, 14, 4, 4, 4, 1, 10, 12, 13, 14, 14, 14, 4, 4, 4, 4, 11, 12, 13, 14, 14, 14}, {-2, -2, 2, 5, 7, 12, 13, 14, 14, 14, 3, 3, 3, 6, 8, 12, 13, 14, 14, 14, 4, 4, 4, 4, 9, 12, 13, 14, 14, 14, 4, 4, 4, 1, 10, 12, 13, 14, 14, 14, 4, 4, 4, 1, 11, 12, 13, 14, 14, 14, 1, 1, 1, 4, 9, 12, 13, 14, 14, 14, 4, 4, 4, 1, 10, 12, 13, 14, 14, 14, 4, 4, 4, 4, 11, 12, 13, 14, 14, 14}, {-1, -1, 5, 11, 16, 17, 7, 13, 13, 13, -1, -1, 1, 3, 9, 15, 7, 13, 13, 13, -1, -1, 1, 2, 8, 14, 7, 13, 13, 13, -1, -1, 4, 10, 16, 17, 7, 13, 13, 13, -1, -1, 5, 11, 16, 17, 7, 13, 13, 13, -1, -1, 1, 6, 12, 18, 7, 13, 13, 13, -1, -1, 1, 3, 8, 14, 7, 13, 13, 13, -1, -1, 4, 10, 16, 17, 7, 13, 13, 13}, {-1, -1, 5, 11, 16, 17, 7, 13, 13, 13, -1, -1, 1, 3, 9, 15, 7, 13, 13, 13, -1, -1, 1, 2, 8, 14, 7, 13, 13, 13, -1, -1, 4, 10, 16, 17, 7, 13, 13, 13, -1, -1, 5, 11, 16, 17, 7, 13, 13, 13, -1, -1, 1, 6, 12, 18, 7, 13, 13, 13, -1, -1, 1, 3, 8, 14, 7, 13, 13, 13, -1, -1, 4, 10, 16, 17, 7, 13, 13, 13}, {-1, -1, 5, 11, 16, 17, 7, 13, 13, 13, -1, -1, 1, 3, 9, 15, 7, 13, 13, 13, -1, -1, 1, 2, 8, 14, 7, 13, 13, 13, -1, -1, 4, 10, 16, 17, 7, 13, 13, 13, -1, -1, 5, 11, 16, 17, 7, 13, 13, 13, -1, -1, 1, 6, 12, 18, 7, 13, 13, 13, -1, -1, 1, 3, 8, 14, 7, 13, 13, 13, -1, -1, 4, 10, 16, 17, 7, 13, 13, 13}, {-1, -1, 5, 11, 16, 17, 7, 13, 13, 13, -1, -1, 1, 3, 9, 15, 7, 13, 13, 13, -1, -1, 1, 2, 8, 14, 7, 13, 13, 13, -1, -1, 4, 10, 16, 17, 7, 13, 13, 13, -1, -1, 5, 11, 16, 17, 7, 13, 13, 13, -1, -1, 1, 6, 12, 18, 7, 13, 13, 13, -1, -1, 1, 3, 8, 14, 7, 13, 13, 13, -1, -1, 4, 10, 16, 17, 7, 13, 13, 13}, {-3, -3, 1, 2, 3, 4, 6, 6, 6, 6, -3, -3, 1, 2, 3, 4, 6, 6, 6, 6, -3, -3, 1, 2, 3, 4, 6, 6, 6, 6, -3, -3, 1, 2, 3, 4, 6, 6, 6, 6, -3, -3, 1, 2, 3, 4, 6, 6, 6, 6, -3, -3, 1, 2, 3, 4, 6, 6, 6, 6, -3, -3, 1, 2, 3, 4, 6, 6, 6, 6, -3, -3, 1, 2, 3, 4, 6, 6, 6, 6, -3, -3, 1, 2, 3, 4, 6, 6, 6, 6}, {-4, -4, 1, 2, 3, 4, 6, 6, 6, 6, -4, -4, 1, 2, 3, 4, 6, 6, 6, 6, -4, -4, 1, 2, 3, 4, 6, 6, 6, 6, -4, -4, 1, 2, 3, 4, 6, 6, 6, 6, -4, -4, 1, 2, 3, 4, 6, 6, 6, 6, -4, -4, 1, 2, 3, 4, 6, 6, 6, 6, -4, -4, 1, 2, 3, 4, 6, 6, 6, 6, -4, -4, 1, 2, 3, 4, 6, 6, 6, 6}, {-4, -4, 1, 2, 3, 4, 6, 6, 6, 6, -4, -4, 1, 2, 3, 4, 6, 6, 6, 6, -4, -4, 1, 2, 3, 4, 6, 6, 6, 6, -4, -4, 1, 2, 3, 4, 6, 6, 6, 6, -4, -4, 1, 2, 3, 4, 6, 6, 6, 6, -4, -4, 1, 2, 3, 4, 6, 6, 6, 6, -4, -4, 1, 2, 3, 4, 6, 6, 6, 6, -4, -4, 1, 2, 3, 4, 6, 6, 6, 6}, {-4, -4, 1, 2, 3, 4, 6, 6, 6, 6, -4, -4, 1, 2, 3, 4, 6, 6, 6, 6, -4, -4, 1, 2, 3, 4, 6, 6, 6, 6, -4, -4, 1, 2, 3, 4, 6, 6, 6, 6, -4, -4, 1, 2, 3, 4, 6, 6, 6, 6, -4, -4, 1, 2, 3, 4, 6, 6, 6, 6, -4, -4, 1, 2, 3, 4, 6, 6, 6, 6, -4, -4, 1, 2, 3, 4, 6, 6, 6, 6}, {2, 2, 1, 1, 7, 11, 11, 11, 11, 11, 2, 2, 1, 1, 8, 11, 11, 11, 11, 11, 2, 2, 1, 1, 7, 11, 11, 11, 11, 11, 2, 2, 4, 9, 14, 11, 11, 11, 11, 11, 2, 2, 5, 10, 15, 11, 11, 11, 11, 11, 2, 2, 1, 1, 7, 11, 11, 11, 11, 11, 3, 3, 8, 8, 8, 11, 11, 11, 11, 11, 7, 7, 7, 7, 7, 11, 11, 11, 11, 11}, {2, 2, 1, 1, 1, 11, 16, 16, 16, 16, 2, 2, 8, 8, 8, 11, 16, 16, 16, 16, 2, 2, 1, 6, 1, 11, 16, 16, 16, 16, 2, 2, 8, 8, 8, 11, 16, 16, 16, 16, 2, 2, 1, 6, 1, 11, 16, 16, 16, 16, 2, 2, 8, 8, 8, 11, 16, 16, 16, 16, 2, 2, 1, 1, 1, 11, 16, 16, 16, 16, 2, 2, 1, 6, 1, 11, 16, 16, 16, 16}, {2, 2, 1, 1, 7, 11, 16, 16, 16, 16, 2, 2, 1, 1, 8, 11, 16, 16, 16, 16, 2, 2, 1, 1, 7, 11, 16, 16, 16, 16, 2, 2, 4, 9, 14, 11, 16, 16, 16, 16, 2, 2, 5, 10, 15, 11, 16, 16, 16, 16, 2, 2, 1, 1, 7, 11, 16, 16, 16, 16, 3, 3, 8, 8, 8, 11, 16, 16, 16, 16, 7, 7, 7, 7, 7, 11, 16, 16, 16, 16}, {3, 3, 8, 8, 8, 11, 16, 16, 16, 16, 3, 3, 8, 8, 8, 11, 16, 16, 16, 16, 13, 13, 13, 13, 17, 11, 16, 16, 16, 16, 19, 19, 19, 12, 7, 11, 16, 16, 16, 16, 20, 20, 20, 12, 7, 11, 16, 16, 16, 16, 13, 13, 13, 13, 18, 11, 16, 16, 16, 16, 3, 3, 8, 8, 8, 11, 16, 16, 16, 16, 3, 3, 8, 8, 8, 11, 16, 16, 16, 16}, {3, 3, 8, 8, 8, 11, 16, 16, 16, 16, 3, 3, 8, 8, 8, 11, 16, 16, 16, 16, 13, 13, 13, 13, 17, 11, 16, 16, 16, 16, 19, 19, 19, 12, 7, 11, 16, 16, 16, 16, 20, 20, 20, 12, 7, 11, 16, 16, 16, 16, 13, 13, 13, 13, 18, 11, 16, 16, 16, 16, 3, 3, 8, 8, 8, 11, 16, 16, 16, 16, 3, 3, 8, 8, 8, 11, 16, 16, 16, 16}
    };
    public static int tileRows;
    public static int mapWidth;
    public static int mapHeight2;
    public static int cameraX2;
    public static int cameraY;
    public static int tileSize2 = 24;
    public static int fontSize = 10;
    public static Image[] images;
    private static int[] tempBuffer = null;

    public GameScreen(CysaVioMidlet midlet)
    {
        try
        {
            this.midlet = midlet;
            // Screen size is captured once here into statics; startLevel reads getWidth and
            // getHeight again on its own.
            screenWidth = this.getWidth();
            screenHeight = this.getHeight();
            imgLogoBig = Image.createImage("/universal.png");
            fadeInImage = Image.createImage("/splash.png");
            frontImage = Image.createImage("/title.png");
            backgroundImage = Image.createImage("/i-ts.png");
            // Five slots, but only indexes 0 to 3 are loaded here, so images[4] is still null when
            // the constructor returns.
            images = new Image[5];
            images[0] = Image.createImage("/l0.png");
            images[1] = Image.createImage("/l1.png");
            images[2] = Image.createImage("/l2.png");
            images[3] = Image.createImage("/l3.png");
            // The thread starts before phase2, soundPlayer and the level locks are set, so run can
            // observe them still at their defaults.
            gameThread = new Thread(this);
            gameThread.start();
            this.phase2 = (byte)11;
            this.soundPlayer = new SoundPlayer(this.midlet);
            this.loadLevelLocks();
        }
        catch (Exception e)
        {
        }
    }

    public void startLevel(CysaVioMidlet midlet, DisplayHolder level, int startCameraX, int startCameraY, byte levelIndex, byte difficulty, boolean retryAllowed)
    {
        // Reset comes first because it clears almost every field, including difficulty and
        // cameraX; running it after the assignments below would wipe them.
        this.resetState();
        this.midlet = midlet;
        this.level = level;
        this.cameraX = startCameraX;
        this.cameraY2 = startCameraY;
        this.timer = new Timer();
        this.initialized = false;
        // The width and height are kept in killCount and levelTimer; the view values below derive
        // from them.
        this.killCount = this.getWidth();
        this.levelTimer = this.getHeight();
        // Example on a 176x208 screen: centerX 88, centerY 104, attackRange 88, attackCooldown
        // 104. Since half minus half is zero under integer division, panelX and viewY always come
        // out 0 here.
        this.centerX = this.killCount / 2;
        this.centerY = this.levelTimer / 2;
        this.viewWidth = this.killCount;
        this.viewHeight = this.levelTimer;
        this.attackRange = this.viewWidth / 2;
        this.attackCooldown = this.viewHeight / 2;
        this.panelX = this.centerX - this.attackRange;
        this.viewY = this.centerY - this.attackCooldown;
        this.healAmount = 40;
        this.coinCount = 20;
        this.heroX = -1;
        this.heroY = -1;
        this.phase = 0;
        // Overrides the 0 that resetState left; the countdown starts from 9 on every level start.
        this.countdownValue = 9;
        this.attackPhase = 0;
        this.jumpPhase = 0;
        this.dashPhase = 0;
        this.actionTicks = 1;
        this.dialogLength = 0;
        this.levelIndex = levelIndex;
        this.difficulty = difficulty;
        this.ammo2 = 0;
        this.animFrame2 = 0;
        this.cursorIndex = -1;
        this.blinkTimer = -2;
        this.aimDirX = -1;
        this.aimDirY = -1;
        this.ammo = 0;
        this.defaultHealth = 100;
        this.blinkTick = -1;
        this.cursor = -1;
        // True only for the last level index, 16.
        this.downHeld = this.levelIndex == 16;
        // Indexed by the difficulty passed in; a value outside the gapSizes range throws
        // ArrayIndexOutOfBoundsException.
        this.armorType = GameTables.gapSizes[this.difficulty];
        Calendar instance = Calendar.getInstance();
        // Only year, month and day are replaced below, so this date keeps today's time of day and
        // the comparison is effectively by calendar date.
        Calendar instance1 = Calendar.getInstance();
        // Calendar field 1 is YEAR, 2 is MONTH (zero-based, so 0 means January) and 5 is
        // DAY_OF_MONTH.
        instance1.set(1, GameTables.releaseYear);
        instance1.set(2, GameTables.versionMajor);
        instance1.set(5, GameTables.versionMinor);

        // Both branches allow retrying, whatever today's date is
        if (instance.before(instance1))
        {
            this.canRetry = true;
        }
        else
        {
            this.canRetry = true;
        }

        // Sprites load last, after levelIndex and difficulty have been set for this level.
        this.loadSpriteImages();
    }

    /**
     * Returns every per-level field to its starting value. Values here must stay in step with the
     * field initializers, for example cameraX 122 and cameraY2 123, because startLevel relies on
     * this method rather than a fresh object.
     */
    public void resetState()
    {
        this.activeCount = 0;
        this.countdownDone = false;
        this.countdownValue = 0;
        // Uses whatever difficulty the previous level left, since difficulty is only reset further
        // down.
        this.armorType = GameTables.gapSizes[this.difficulty];
        this.attackPhase = 0;
        this.jumpPhase = 0;
        this.dashPhase = 0;
        this.actionTicks = 0;
        this.animFrame2 = 0;
        this.cursorIndex = 0;
        this.blinkTimer = 0;
        this.aimDirX = 0;
        this.aimDirY = 0;
        this.dialogLength = 0;
        this.ammo2 = 0;
        this.energy = 100;
        this.energyBars = 10;
        this.consecutiveMoves = 0;
        this.ammo = 0;
        this.bossPhase2 = 0;
        this.bossMode2 = false;
        this.counterReady = false;
        this.scrollSpeed = 0;
        this.comboCount2 = 0;
        this.activeUnit = 0;
        this.activeIndex = 0;
        this.muted = false;
        this.bossMode = false;
        this.finalShown = false;
        this.escapedAny = false;
        this.blinkOn = true;
        this.canAttack = true;
        this.canJump = false;
        this.canDash = false;
        this.exitRequested = false;
        this.hasKey = false;
        this.hasMap = false;
        this.dirty = false;
        this.cutsceneActive = false;
        this.fadingOut = false;
        this.levelReady = false;
        this.isFrozen = false;
        this.hourHand = 0;
        this.dialogStep = 0;
        this.fireHeld = false;
        this.battleOver = false;
        this.hasLight = false;
        this.downHeld = false;
        this.endingRequested = false;
        this.canRetry = false;
        this.bossTimer = 0;
        this.attempts = 0;
        this.accuracy = 0;
        this.actionCount = 0;
        this.bonus = 0;
        this.bonusTime = 0L;
        this.currentScore = 0L;
        this.consecutiveMoves = 0;
        this.ammo = 0;
        this.blinkCounter2 = 1;
        this.loadAttempts = 0;
        this.hasKey = false;
        this.hasMap = false;
        this.exitRequested = false;
        this.muted = false;
        this.bossMode = false;
        this.finalShown = false;
        this.escapedAny = false;
        this.blinkOn = true;
        this.canAttack = true;
        this.canJump = false;
        this.canDash = false;
        this.barHeight = 0;
        this.barY = 0;
        this.battleOver = false;
        this.hasLight = false;
        this.downHeld = false;
        this.endingRequested = false;
        this.canRetry = false;
        this.hourHand = 0;
        this.dialogStep = 0;
        this.dirty = false;
        this.cutsceneActive = false;
        this.fadingOut = false;
        this.levelReady = false;
        this.isFrozen = false;
        this.fadeDir = 0;
        this.commandGroup = 0;
        this.bossTimer = 0;
        this.attempts = 0;
        this.accuracy = 0;
        this.actionCount = 0;
        this.bonus = 0;
        this.activeCount = 0;
        this.defaultHealth = 0;
        this.activeUnit = 0;
        this.activeIndex = 0;
        this.comboCount2 = 0;
        this.scrollSpeed = 0;
        this.counterReady = false;
        this.actionEnabled = new boolean[3];
        // The combo array is reset in place, so anything holding the same array reference sees the
        // reset; actionEnabled instead gets a new array.
        this.comboState[0] = 0;
        this.comboState[1] = -1;
        this.comboState[2] = -1;
        this.bossMode2 = false;
        this.bossPhase2 = 0;
        this.ammo = 0;
        this.countdownValue = 0;
        this.armorType = GameTables.gapSizes[this.difficulty];
        this.heroX = 0;
        this.heroY = 0;
        this.cursor = 0;
        this.mapHeight = 0;
        this.animFrame = 0;
        this.bossHealth = 0;
        this.bossMaxHealth = 0;
        this.phase = 0;
        this.attackPhase = 0;
        this.jumpPhase = 0;
        this.dashPhase = 0;
        this.actionTicks = 0;
        this.animFrame2 = 0;
        this.cursorIndex = 0;
        this.blinkTimer = 0;
        this.aimDirX = 0;
        this.aimDirY = 0;
        this.dialogLength = 0;
        this.ammo2 = 0;
        this.energy = 100;
        this.energyBars = 10;
        this.consecutiveMoves = 0;
        this.countdownDone = false;
        this.centerX = 0;
        this.centerY = 0;
        this.nextPhase = 0;
        this.panelX = 0;
        this.viewY = 0;
        this.attackRange = 0;
        this.attackCooldown = 0;
        this.healAmount = 0;
        this.coinCount = 0;
        this.baseX = 0;
        this.arrowCount = 0;
        // Seventeen slots, matching the number of level indexes.
        this.levelTimes = new long[17];
        this.gameTime = 0L;
        this.accumulatedTime = 0L;
        this.maxHealth = 15;
        this.bonusTime = 0L;
        this.blinkTick = 0;
        // Back to the shared default; startLevel overwrites it with the caller's difficulty right
        // after this returns.
        this.difficulty = defaultLevel;
        this.initialized = false;
        new Random();
        this.messageCounter = 0;
        this.errorLog = "";
        this.statusText = "";
        this.lastFrameTime = 0L;
        this.freeMemory = 0L;
        this.gameOver = false;
        this.isLevelComplete = false;
        this.dialogOpen = false;
        this.actionPending = false;
        this.comboCount = 0;
        this.keyPressTime = 0L;
        this.elapsedTime = 0L;
        this.elapsedTime2 = 0L;
        this.endTime = 0L;
        this.running = true;
        this.paused = false;
        this.cameraX = 122;
        this.cameraY2 = 123;
        this.gameState2 = 0;
    }

    // Restores the level lock flags from the "levelLockStore" record store
    public void loadLevelLocks()
    {
        try
        {
            // Passing true creates the store when it does not yet exist, so a first run ends up
            // with an empty store rather than an exception. The store is left open in the static
            // field.
            levelLockStore = RecordStore.openRecordStore("levelLockStore", true);

            // On an empty store collectedItems keeps its current values, which are all zeros on a
            // first run.
            if (levelLockStore.getNumRecords() > 0)
            {
                // Record IDs in a record store start at 1, so this reads the first record written.
                byte[] record = levelLockStore.getRecord(1);

                // Copies exactly collectedItems.length bytes; a record shorter than six bytes
                // throws part way, leaving the earlier entries copied and the rest unchanged.
                for (int index = 0; index < collectedItems.length; ++index)
                {
                    collectedItems[index] = record[index];
                }
            }
        }
        catch (Exception e)
        {
            // Any record store failure is only printed; the game continues with the in-memory
            // flags.
            System.out.println("RecordStore Exception" + e);
        }
    }

}
