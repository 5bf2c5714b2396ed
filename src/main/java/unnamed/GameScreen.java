/*
 * Runs the game on one full-screen canvas. A background thread calls update and then forces a
 * repaint about every 50 ms, and both switch on screenState, which keyPressed also changes for the
 * menu, story, pause and score screens. Picking a level enters loading state 111, whose second
 * paint calls startLevel, initLevel and markReady. State 0 then resets the run, and story state
 * 100 leads to enterLevel, which builds the units. Units live in parallel arrays grouped by
 * spawnData's kind, count and first-index triples, and updateUnits and updateHero drive their
 * state machines. Three RecordStore stores keep the unlocked chapters, the high scores and the
 * settings.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;
import java.io.IOException;
import java.util.Calendar;
import java.util.Random;
import java.util.Timer;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import cysavio.CysaVioMidlet;

// The main game canvas for Van Helsing.
/**
 * Full-screen canvas driven by the state number in screenState. Both update and paint dispatch on it,
 * and paint also moves between some states (5→6, 4→9, 11→12, 111→0). A state change can therefore
 * take effect in the middle of a frame.
 */
public class GameScreen extends FullCanvas implements Runnable, CommandListener {
    public static int frameCounter;
    public static int paintCounter;
    /**
     * Counts paints of loading state 111. keyPressed zeroes it before switching to 111, paint runs
     * the level load when the count reaches 2, and once it passes loadingPaintLimit paint moves on
     * to state 0.
     */
    public static int loadingPaints;
    /**
     * updateHero sets this to 1 during a transformation while transformTicks is below 36, and the
     * game-over and ending paints clear it. Paint states 4 and 9 show the notice only on even
     * transformTicks values, which makes it blink.
     */
    public static int transformNotice;
    /**
     * Counts ticks spent in hero state 15. updateCloud zeroes it each time a transformation
     * starts, so every transformation shows the notice again for its first 36 ticks.
     */
    public static int transformTicks;
    /**
     * Indexes 0 to 3 hold the level tile sheets. keyPressed and the state 5 paint copy one of them
     * into backdrop, which drawTiles cuts into 24-pixel cells.
     */
    public static Image[] tileSheets;
    // number of frames the loading screen stays up
    public static int loadingPaintLimit = 2;
    public static int tileSize = 40;
    // number of extra tile columns drawn after the first one
    public static int extraColumns = 7;
    /**
     * Holds the handle that loadLevelLocks opens. saveLockStore opens the store again by name
     * instead of using this field.
     */
    public static RecordStore levelLockStore;
    public static byte currentMusic = 1;
    /**
     * The constructor creates it only after the game thread has started. Every play and stop call
     * in this class sits behind a soundEnabled == 1 test.
     */
    public static SoundPlayer soundPlayer;
    // Paths of the bundled .act resource files
    public static final String[] actFilePaths = {
            "/1.act",
            "/2.act",
            "/3.act",
            "/4.act",
            "/5.act"
    };
    /**
     * Six chapter flags, each 1 once unlocked. The story screen sets entry 0 on level 0, 1 on
     * level 4, 2 on level 8, 3 on level 9, 4 on level 12 and 5 on level 15. The level select lets
     * its cursor reach the highest index that holds 1, and entry 5 also opens the second campaign
     * item. saveLockStore writes the six bytes as record 1.
     */
    public static byte[] unlockedChapters = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
    /**
     * Each key press in state 17 recomputes this as the highest unlocked chapter index, and it is
     * the upper wrap point of levelCursor.
     */
    public static int lastUnlockedChapter;
    /**
     * Number of three-byte groups in each level's spawnData row, indexed by levelIndex 0 to 16.
     * Each entry equals its row length divided by three; for example, the 21-byte row of level 1
     * has 7 groups. Every group loop in this class stops at this count.
     */
    public static final byte[] spawnGroupCounts = {
            5, 7, 3, 1,
            1, 4, 4, 5,
            2, 3, 6, 1,
            5, 6, 5, 5, 9
    };
    /**
     * Every row is a run of three-byte groups, so its length must stay a multiple of three. There
     * is one row per entry in spawnGroupCounts.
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
     * Hero animations. The first byte of every row equals the number of frame numbers after it, so
     * {4, 2, 3, 4, 3} lists four frames and {0} lists none. The row index is the animation number
     * that setAnimation and setStateAction receive for the hero; for example, heroAttack uses 14
     * for a left pistol shot and 25 for other left shots. There are 30 rows, matching the
     * animation count initLevel passes with this table.
     */
    public static final byte[][] heroFrames = {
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
     * Same layout as heroFrames: the first byte counts the entries after it. For example, {2,
     * 19, 18} has two.
     */
    public static final byte[][] hydeFrames = {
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
     * Rat animations for kind 1. Its four rows match the animation count enterLevel passes, and
     * updateSwarm moves rats with rows 0 and 3.
     */
    public static final byte[][] ratFrames = {
            {1, 2},
            {2, 2, 3},
            {1, 0},
            {2, 0, 1}
    };
    /**
     * Bat animation for kind 8. It has a single row, and updateRespawningUnits keeps every bat
     * animation index at 0 by setting leftAnim equal to rightAnim.
     */
    public static final byte[][] batFrames = {{5, 0, 1, 0, 2, 0}};
    /**
     * Bride animations shared by kinds 2, 3 and 4. Its nine rows match the default animation count
     * of 9 in enterLevel.
     */
    public static final byte[][] brideFrames = {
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
     * Pigmy animations for kind 5. Its seven rows match the count enterLevel passes for that kind.
     */
    public static final byte[][] pigmyFrames = {
            {2, 3, 2},
            {2, 7, 6},
            {2, 2, 2},
            {2, 8, 8},
            {2, 0, 1},
            {2, 4, 5},
            {2, 1, 1}
    };
    /**
     * Count-prefixed rows like the other tables. The last two rows end in -1, as in heroFrames.
     */
    public static final byte[][] wolfFrames = {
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
     * Animations for kind 7. Its sixteen rows match the count passed with the 31-column sheet.
     */
    public static final byte[][] draculaFrames = {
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
     * This is computed once, when the class is initialized, from GameTables.sectionXs. Changing sectionXs
     * later does not move this start point. The cast to short wraps any value outside
     * -32768..32767.
     */
    public static final short[] heroStartXs = {
            10,
            (short) (GameTables.sectionXs[2] - 15)
    };
    /**
     * This is also fixed at class initialization from GameTables.sectionYs, and narrowed to short in
     * the same way.
     */
    public static final short[] heroStartYs = {
            144,
            (short) GameTables.sectionYs[1]
    };
    // Offsets for twelve directions, radius 5
    public static final byte[][] shortHandOffsets = {
            {0, -5}, {2, -4}, {4, -2}, {5, 0},
            {4, 2}, {2, 4}, {0, 5}, {-2, 4},
            {-4, 2}, {-5, 0}, {-4, -2}, {-2, -4}
    };
    // Offsets for twelve directions, radius 6
    public static final byte[][] longHandOffsets = {
            {0, -6}, {3, -5}, {5, -3}, {6, 0},
            {5, 3}, {3, 5}, {0, 6}, {-3, 5},
            {-5, 3}, {-6, 0}, {-5, -3}, {-3, -5}
    };
    /**
     * The constructor sets this and every startLevel call sets it again. The menu code reads its
     * display, difficulty and levelIndex fields.
     */
    public CysaVioMidlet midlet = null;
    /**
     * Only startLevel sets this. enterLevel's build path calls show on it, so it needs a
     * startLevel call first.
     */
    private DisplayHolder displayHolder = null;
    private Timer timer = null;
    /**
     * Stays 0 until markReady runs after a level load. keyPressed turns keys into game actions
     * only while this is 1, and resetState puts it back to 0.
     */
    public byte readyState = 0;
    public int initialCameraX = 122;
    public int initialCameraY = 123;
    /**
     * The run loop repeats while this is true. run sets it on entry and resetState sets it again.
     */
    public boolean running = true;
    /**
     * While this is true, run skips update and painting and records when the pause began. On
     * resume it shifts startTime by the paused span and sets lastUpdateTime to now, so the first
     * update after a pause gets an elapsed time of 0.
     */
    public boolean paused = false;
    public GameCanvas currentScreen = null;
    public boolean gameOver = false;
    public boolean isLevelComplete = false;
    public boolean dialogOpen = false;
    /**
     * keyPressed sets this when it records a game action, and keyReleased clears it. One-shot
     * actions such as shots clear it themselves so they fire once per press, while moves leave it
     * set and repeat each tick the key stays down.
     */
    public boolean actionPending = false;
    /**
     * Holds either a raw key code for the digits, '#' and '*', or a MIDP game action from
     * getGameAction. updateHero's switch matches both, for example 2 (LEFT) together with 51.
     */
    public int keyAction = 0;
    public long keyPressTime = 0L;
    public long elapsedTime = 0L;
    public long keyRepeatDelay;
    public long endTime;
    private Image ratImage;
    private Image batImage;
    private Image hydeImage;
    private Image wolfImage;
    private Image pigmyImage;
    private Image marishkaImage;
    private Image aleeraImage;
    private Image veronaImage;
    private Image draculaImage;
    private Image horseImage;
    private Image carriageImage;
    private Image horseHeadImage;
    private Image moonImage;
    private Image cloudImage;
    private Image clockImage;
    private Image frontWheelImage;
    private Image backWheelImage;
    private Image finalImage;
    private Image iconsImage;
    private Image heroImage;
    private Image blastImage;
    private Image splatImage;
    private Image bowImage;
    private Image[] pickupImages;
    private long totalMemory;
    private long freeMemory;
    private String statusText = "";
    /**
     * run, renderFrame and clearMapFlag append the text of each caught Throwable here, and
     * resetState empties it.
     */
    private String errorLog = "";
    private AnimatedSprite splatSprite;
    /**
     * One sprite per unit, indexed like unitX and the other per-unit arrays. Each level build
     * creates a new array.
     */
    private AnimatedSprite[] enemies;
    /** Hero sprite object */
    private AnimatedSprite hero;
    /**
     * A single sprite over the icons sheet. drawPortrait moves it and picks a frame column for
     * each HUD portrait: 0 for the hero, 3 for the wolf form, and 1 to 4 for opponents.
     */
    private AnimatedSprite portraitSprite;
    /**
     * Muzzle flash for pistol shots. heroAttack places and shows it, and updateHero hides it at
     * the start of every tick, so each flash appears for one frame.
     */
    private ScrollingImage blastSprite;
    private ScrollingImage horseSprite;
    private ScrollingImage carriageSprite;
    private ScrollingImage horseHeadSprite;
    private ScrollingImage frontWheelSprite;
    private ScrollingImage backWheelSprite;
    private ScrollingImage bowSprite;
    /**
     * HUD icon built from the pistol pickup image. drawHud shows it while weaponType is 1.
     */
    private ScrollingImage pistolSprite;
    /**
     * Three pickups: 0 refills energy, 1 gives six pistol shots and 2 gives eight bow shots, as
     * useAction applies them. pickupShown tracks which of them are visible.
     */
    private ScrollingImage[] pickupSprites;
    private ScrollingImage moonSprite;
    private ScrollingImage cloudSprite;
    private ScrollingImage clockSprite;
    private int messageCounter = 0;
    /**
     * Shared by spawn positions, starting facings, AI rolls and pickup drops. Most rolls take
     * Math.abs(nextInt()) modulo a range, such as % 100 for percent chances.
     */
    private Random random = new Random();
    private boolean initialized;
    /**
     * Incremented once per update in every state. Blinking HUD bars use its parity, and updatePlay
     * paces the cloud on every 5th tick and the ending on every 10th. closeLetterbox and the
     * out-of-play path reset it to 0, and startLevel sets -1 so the first update makes it 0.
     */
    private int blinkTick;
    /**
     * Row index, 0 to 16, into spawnData, spawnGroupCounts, levelTiles, levelTimes and the
     * per-level GameTables arrays. advanceLevel increments it. Levels 15 and 16 are the timed
     * clock levels, and level 8 is the carriage level with its own movement rules.
     */
    private byte levelIndex;
    /**
     * Index into startingLives and into the difficulty-keyed rows of pickupModes, monsterDamage
     * and energyRefill. Values 0, 1 and 2 match the three labels on the options screen.
     */
    private byte difficulty;
    private byte maxHealth = 15;
    /**
     * Time bonus that advanceLevel computes and adds to currentScore.
     */
    private long levelBonus;
    private long currentScore;
    private long gameTime;
    private long accumulatedTime;
    /**
     * One slot per row of spawnData and spawnGroupCounts (17). Adding a row there without growing this
     * array would overflow the index.
     */
    private long[] levelTimes = new long[17];
    /**
     * Screen states used in this class: 0 reset run, 1 build level, 2 place hero, 3 start play, 4
     * play, 5 level-complete banner, 6 advance level, 7 game over, 9 level cleared, 10 ending
     * text, 11 splash, 12 main menu, 13 high scores, 14 options, 15 help, 16 campaign menu, 17
     * level select, 18 credits, 99 statistics, 100 story, 101 pause, 111 loading. update acts on 0
     * to 4, 6, 7 and 9; the other states are driven by paint and keys.
     */
    private byte screenState;
    private byte nextScreenState;
    /**
     * Return target for pause screen 101. hideNotify writes it, and so does the pause key in
     * states 4 and 9.
     */
    private byte savedScreen;
    /**
     * viewLeft, viewY, viewWidth and viewHeight describe the play view. startLevel sets them from
     * the canvas size, with viewLeft and viewY at 0.
     */
    private int viewLeft;
    private int viewY;
    private int viewWidth;
    private int viewHeight;
    private int halfViewWidth;
    private int halfViewHeight;
    private int healAmount;
    private int coinCount;
    private int baseX;
    private int arrowCount;
    private int canvasWidth;
    private int canvasHeight;
    private int centerX;
    private int centerY;
    /**
     * Set to true when initLevel or placeHero runs. updateHero clears it once the last life is
     * gone; from then on updateHero calls closeLetterbox every tick and renderFrame draws the
     * letterbox bars.
     */
    private boolean inPlay;
    /**
     * Facing codes throughout this class are 1 for left and 9 for right, as moveUnitStep sets
     * them. placeHero starts the hero at 9.
     */
    private byte heroStartFacing;
    /**
     * Lives still in reserve; a negative value means the run is lost. Each lost life is taken with
     * a post-decrement inside the energy test, so a hero on 0 lives gets one more dying sequence
     * before reaching -1.
     */
    private byte livesLeft;
    /**
     * Hero position. startLevel sets both coordinates to -1 so placeHero knows to use the start
     * tables, and moveUnit adds heroStepX and heroStepY to them on every play tick.
     */
    private int heroX;
    private int heroY;
    /**
     * The hero's section on level 8, 0 to 4 across carriage and horse, as updateHeroState and
     * zoneOf compute it. On other levels it is -1, so the section tests in updateHero's shooting
     * cases pass there.
     */
    private byte heroSection;
    /**
     * The x that hero state 13 moves toward. setHorizontalTarget puts it 20 px to one side, and
     * moveUnit copies a clamped x into it.
     */
    private int heroTargetX;
    private int heroTargetY;
    /**
     * Per-tick hero movement, which moveUnit adds to the position. moveUnitStep clamps each step
     * so the hero stops exactly on its target.
     */
    private short heroStepX;
    private short heroStepY;
    /**
     * Hero state in updateHero: 0 idle, 1 walking, 2 hit (then 3 for five ticks), 5 attacking, 9,
     * 10 and 11 the up-left, up and up-right aim poses, 12 the level 8 down move, 13 knocked
     * sideways toward heroTargetX, 14 dying, 15 transforming and 16 recovering after a knockback.
     */
    private byte heroState;
    private byte hurtTicks;
    private byte knockdownTicks;
    private byte dyingTicks;
    private byte transformTimer;
    private byte carriageTicks;
    private byte horseBobStep;
    private byte carriageBobStep;
    private byte wheelFlickerStep;
    private byte horseHeadFlickerStep;
    /**
     * Counts paints of the level-complete banner. drawLevelComplete shows the banner for 80 paints
     * and then moves to state 6.
     */
    private byte levelCompleteTicks;
    private byte arrowBlinkTick;
    /**
     * Hero health, 100 when full. damageHero subtracts monster damage and can push it below 0,
     * which costs a life in updateHero. The HUD shows one cell per 10 points.
     */
    private short energy;
    private int energyBars;
    private byte consecutiveHits;
    /**
     * Shots left. Pickup 1 sets it to 6 and pickup 2 sets it to 8. When heroAttack brings it to 0,
     * the respawn counters of pickups 1 and 2 restart.
     */
    private byte ammo;
    /**
     * Current gun: 0 none, 1 pistol (blast flash and projectile mode 0), 2 bow (projectile mode 1
     * and the aim sweep in updateHero). When a projectile hits, this value is also the damage row
     * passed to hitEnemy.
     */
    private byte weaponType;
    /**
     * Pickup respawn counters, -1 while stopped. Slot 0 starts counting at 0, and slots 1 and 2
     * start when ammo runs out.
     */
    private int[] pickupRespawnTicks = {
            0, -1, -1
    };
    private boolean wolfForm;
    private boolean[] pickupShown = new boolean[3];
    /**
     * While true, kind 7 is updated by updateFlyingBosses and hit through tryHitFlyingBoss; while
     * false, the ground versions handle both. Level 15 and 16 builds set it, and the AI flips it
     * when a dive lands or a roam ends.
     */
    private boolean draculaFlying;
    private boolean[] unitAlive;
    private byte scrollSpeed;
    /**
     * Bosses still to beat. Each unit of kind 0, 2, 3, 4, 6 or 7 adds one at build time. An exit
     * or a death subtracts one on levels 7, 8 and 16 and zeroes the count on other levels. At 0 or
     * below updatePlay clears the level, and on wave levels the count also releases hidden units.
     */
    private byte bossesLeft;
    private byte[] facing;
    /**
     * Per-unit dodge counters, -1 when idle. A dodge sets the counter to 0, and the unit acts
     * again once it passes 5.
     */
    private byte[] dodgeTicks;
    /**
     * Per-unit counters that time stagger state 3 after a hit.
     */
    private byte[] staggerTicks;
    /**
     * Per-unit countdown that updateRespawningUnits runs while a unit is in state -1.
     */
    private byte[] respawnTicks;
    /**
     * Per-unit step of the kind 0 jump in state 7.
     */
    private byte[] jumpStep;
    private byte[] monsterKind;
    private int[] unitX;
    private int[] unitY;
    private int[] unitTargetX;
    private int[] unitTargetY;
    /**
     * The unit whose health the right side of the HUD shows. It is set whenever a ground or flying
     * boss is hit.
     */
    private int opponentUnit;
    /**
     * Offset of that unit's group in its spawnData row (the group index times 3).
     * spawnData[levelIndex][opponentGroupBase] is therefore its kind, which picks the HUD name and
     * portrait.
     */
    private int opponentGroupBase;
    private short[] unitStepX;
    private short[] unitStepY;
    /**
     * Per-unit AI state: -1 inactive or hidden, 0 approach or roam, 3 staggered, 4 dodging, 5
     * after an attack, 6 roaming to a random target, 7 jump attack, 8 dive, 13 falling after
     * death, 14 dead, 17 swoop at the hero, 18 chase, 19 leaving to the right. Each per-kind
     * update method gives these states its own handling.
     */
    private byte[] unitState;
    /**
     * Per-unit health, stored as a byte. hitEnemy raises a negative value to 0 after each
     * successful hit.
     */
    private byte[] unitHealth;
    /**
     * Health handed to the next kind 0 or kind 6 unit that is built. startLevel sets it to 100,
     * and a boss leaving in state 19 stores its remaining health here, so a later unit of those
     * kinds starts with that value.
     */
    private byte carriedHealth;
    /**
     * Number of units in the level, the sum of the count bytes of its spawnData groups. It sizes
     * every per-unit array.
     */
    private byte unitCount;
    /**
     * Projectile as {mode, x, y, dx, dy}: mode -1 none, 0 pistol, 1 bow. updateProjectile moves it
     * by dx and dy each tick and sets the mode back to -1 once it is more than 5 px outside the
     * view.
     */
    private int[] projectile;
    private int targetsHit;
    private int shotsFired;
    private int accuracy;
    private int hitsTaken;
    private int pickupsUsed;
    /**
     * Bow aim while the fire key is held: first the facing the sweep started from, then each
     * following direction. keyReleased zeroes it.
     */
    private byte sweepDir = 0;
    /**
     * Sweep direction: 1 steps the aim with rotateForward and 9 with rotateBackward.
     */
    private byte sweepRotation = 0;
    /**
     * HUD redraw flag. run sets it each frame except in hero state 15, onUnitAction and heroAttack
     * also set it, and drawHud draws only while it is set and then clears it.
     */
    private boolean dirty;
    private boolean cutsceneActive;
    /**
     * Gate for drawMessage. drawLevelComplete sets it on each banner paint, drawBlinkingText
     * clears it after drawing, and advanceLevel and updateGameOver also set it.
     */
    private boolean fadingOut;
    /**
     * This flag has two meanings. During play, false lets updatePlay run the game and true holds
     * play until the next key press. In enterLevel and initLevel(Graphics), false means the units
     * must be built, and true sends the call to the story lookup instead.
     */
    private boolean levelReady;
    private boolean isFrozen;
    private byte clockMinute;
    private byte clockHour;
    /**
     * Latch that makes updatePlay clear a level only once; each level build resets it.
     */
    private boolean levelCleared;
    private boolean battleOver;
    private boolean hasLight;
    /**
     * Set only for level 16. Units past index 5 start hidden, and updatePlay reveals them as
     * bossesLeft falls.
     */
    private boolean spawnInWaves;
    private boolean endingRequested;
    /**
     * startLevel sets this to true on every path. It gates the cloud-driven transformation in
     * updatePlay and updateCloud, and while it is true a low-health kind 7 hit in the air is not
     * sent to state 19.
     */
    private boolean canRetry;
    /**
     * Letterbox bars: barHeight is each bar's height and barY is the top of the bottom bar.
     * closeLetterbox grows them and drawLetterbox paints them.
     */
    private int barHeight;
    private int barY;
    private boolean muted = false;
    /**
     * draculaKilled is set while a dead kind 7 unit animates, finalShown after the fifth
     * advanceToFinalImage call, and draculaVanished once the kind 7 death animation ends or the
     * final image shows. Together these flags drive the ending.
     */
    private boolean draculaKilled = false;
    private boolean finalShown = false;
    private boolean draculaVanished = false;
    private boolean blinkOn = true;
    private boolean canAttack = true;
    private boolean canJump = false;
    private boolean canDash = false;
    private boolean exitRequested;
    private boolean hasKey = false;
    private boolean hasMap = false;
    private int textBlinkCounter = 1;
    /**
     * Counts advanceToFinalImage calls; the fifth call shows the final image.
     */
    private byte loadAttempts = 0;
    public static int screenWidth;
    public static int screenHeight;
    /**
     * The thread that runs run, started in the constructor.
     */
    public static Thread gameThread;
    public static Image imgLogoBig;
    public static Image titleImage;
    public static Image backgroundImage;
    public static Image splashImage;
    /**
     * Paint count of splash state 11: the logo shows below 60, the title from 60 to 119, and then
     * the main menu opens.
     */
    public static int splashTimer;
    /**
     * Cursor shared by the main menu (0 to 3) and the campaign menu (0 to 1).
     */
    public static int menuIndex;
    /**
     * Options cursor, 0 to 2: credits, sound, difficulty.
     */
    public static int optionIndex;
    /**
     * Level select cursor, 0 to lastUnlockedChapter.
     */
    public static int levelCursor;
    /**
     * Help page, 0 to 6. The select key advances it and stops at 6.
     */
    public static byte helpPage;
    /**
     * 1 when sound is on. The options screen toggles it, and it is saved as the first settings
     * byte.
     */
    public static byte soundEnabled = 1;
    /**
     * Saved and loaded as the second settings byte.
     */
    public static byte effectsLevel = 1;
    /**
     * resetState copies this into difficulty, which then indexes GameTables.startingLives, so it must
     * stay a valid index there.
     */
    public static byte defaultDifficulty = 1;
    /**
     * Set on the first key press and cleared on release, so holding a key gives one keyPressed
     * action and no repeats until the key is released.
     */
    public static int keyLock;
    public Form nameForm;
    public TextField nameField;
    public Command okCommand;
    /**
     * Slot freed by insertScore, where saveNewScore writes the new entry.
     */
    public static int scoreSlot = 0;
    // Default high score table
    public static String[] playerNames = {
            "Alex", "Mike", "John", "Paul", "Pamela"
    };
    /**
     * Kept in descending order, which insertScore relies on. loadHighScores reads each value with
     * Integer.parseInt, so stored scores must fit in an int.
     */
    public static long[] playerScores = {
            150000L, 140000L, 120000L, 110000L, 100000L
    };
    public static byte errorFlag;
    /**
     * Counts story and ending paints; it is zeroed when a story screen starts.
     */
    public static int storyPaints;
    /**
     * Counts paints of the game-over screen.
     */
    public static int gameOverTimer;
    public static int coinsCollected = 0;
    public static int bossPhase;
    /**
     * The sheet drawTiles cuts into 24-pixel cells. keyPressed and the level-complete paint choose
     * it per chapter.
     */
    public Image backdrop;
    public static int gameState;
    public static int globalTimer;
    /**
     * Scratch pixel position of the tile being drawn, written by drawTiles.
     */
    public static int tileY;
    /**
     * One row per level, stored column by column: entries 10c to 10c+9 are the ten tiles of column
     * c, top to bottom. renderFrame draws 8 columns, or 9 on level 8, so a row must hold at least
     * that many entries. Values 1 to 20 pick a cell of backdrop, negative values in drawTiles'
     * switch draw a flat colour, and any other value draws nothing.
     */
    public static int[][] levelTiles = new int[][] {{4, 4, 4, 4, 9, 12, 13, 14, 14, 14, 4, 4, 4, 4, 10, 12, 13, 14, 14, 14, 1, 1, 1, 4, 11, 12, 13, 14, 14, 14, 1, 1, 1, 4, 11, 12, 13, 14, 14, 14, 4, 4, 4, 4, 9, 12, 13, 14, 14, 14, 1, -2, 2, 5, 7, 12, 13, 14, 14, 14, -2, 3, 3, 6, 8, 12, 13, 14, 14, 14, 3, 6, 6, 6, 8, 12, 13, 14, 14, 14}, {4, 4, 4, 1, 9, 12, 13, 14, 14, 14, 1, 1, 1, 4, 10, 12, 13, 14, 14, 14, 4, 4, 4, 4, 9, 12, 13, 14, 14, 14, 1, 1, 1, 1, 11, 12, 13, 14, 14, 14, 4, 4, 4, 1, 11, 12, 13, 14, 14, 14, 1, 1, 1, 4, 9, 12, 13, 14, 14, 14, 4, 4, 4, 4, 10, 12, 13, 14, 14, 14, 1, 1, 1, 1, 11, 12, 13, 14, 14, 14}, {1, 1, 1, 1, 9, 12, 13, 14, 14, 14, 4, 4, 4, 4, 10, 12, 13, 14, 14, 14, 4, 4, 4, 1, 11, 12, 13, 14, 14, 14, -2, -2, 2, 5, 7, 12, 13, 14, 14, 14, 3, 3, 3, 6, 8, 12, 13, 14, 14, 14, 1, 1, 1, 1, 9, 12, 13, 14, 14, 14, 4, 4, 4, 1, 10, 12, 13, 14, 14, 14, 4, 4, 4, 4, 11, 12, 13, 14, 14, 14}, {-2, -2, 2, 5, 7, 12, 13, 14, 14, 14, 3, 3, 3, 6, 8, 12, 13, 14, 14, 14, 4, 4, 4, 4, 9, 12, 13, 14, 14, 14, 4, 4, 4, 1, 10, 12, 13, 14, 14, 14, 4, 4, 4, 1, 11, 12, 13, 14, 14, 14, 1, 1, 1, 4, 9, 12, 13, 14, 14, 14, 4, 4, 4, 1, 10, 12, 13, 14, 14, 14, 4, 4, 4, 4, 11, 12, 13, 14, 14, 14}, {-1, -1, 5, 11, 16, 17, 7, 13, 13, 13, -1, -1, 1, 3, 9, 15, 7, 13, 13, 13, -1, -1, 1, 2, 8, 14, 7, 13, 13, 13, -1, -1, 4, 10, 16, 17, 7, 13, 13, 13, -1, -1, 5, 11, 16, 17, 7, 13, 13, 13, -1, -1, 1, 6, 12, 18, 7, 13, 13, 13, -1, -1, 1, 3, 8, 14, 7, 13, 13, 13, -1, -1, 4, 10, 16, 17, 7, 13, 13, 13}, {-1, -1, 5, 11, 16, 17, 7, 13, 13, 13, -1, -1, 1, 3, 9, 15, 7, 13, 13, 13, -1, -1, 1, 2, 8, 14, 7, 13, 13, 13, -1, -1, 4, 10, 16, 17, 7, 13, 13, 13, -1, -1, 5, 11, 16, 17, 7, 13, 13, 13, -1, -1, 1, 6, 12, 18, 7, 13, 13, 13, -1, -1, 1, 3, 8, 14, 7, 13, 13, 13, -1, -1, 4, 10, 16, 17, 7, 13, 13, 13}, {-1, -1, 5, 11, 16, 17, 7, 13, 13, 13, -1, -1, 1, 3, 9, 15, 7, 13, 13, 13, -1, -1, 1, 2, 8, 14, 7, 13, 13, 13, -1, -1, 4, 10, 16, 17, 7, 13, 13, 13, -1, -1, 5, 11, 16, 17, 7, 13, 13, 13, -1, -1, 1, 6, 12, 18, 7, 13, 13, 13, -1, -1, 1, 3, 8, 14, 7, 13, 13, 13, -1, -1, 4, 10, 16, 17, 7, 13, 13, 13}, {-1, -1, 5, 11, 16, 17, 7, 13, 13, 13, -1, -1, 1, 3, 9, 15, 7, 13, 13, 13, -1, -1, 1, 2, 8, 14, 7, 13, 13, 13, -1, -1, 4, 10, 16, 17, 7, 13, 13, 13, -1, -1, 5, 11, 16, 17, 7, 13, 13, 13, -1, -1, 1, 6, 12, 18, 7, 13, 13, 13, -1, -1, 1, 3, 8, 14, 7, 13, 13, 13, -1, -1, 4, 10, 16, 17, 7, 13, 13, 13}, {-3, -3, 1, 2, 3, 4, 6, 6, 6, 6, -3, -3, 1, 2, 3, 4, 6, 6, 6, 6, -3, -3, 1, 2, 3, 4, 6, 6, 6, 6, -3, -3, 1, 2, 3, 4, 6, 6, 6, 6, -3, -3, 1, 2, 3, 4, 6, 6, 6, 6, -3, -3, 1, 2, 3, 4, 6, 6, 6, 6, -3, -3, 1, 2, 3, 4, 6, 6, 6, 6, -3, -3, 1, 2, 3, 4, 6, 6, 6, 6, -3, -3, 1, 2, 3, 4, 6, 6, 6, 6}, {-4, -4, 1, 2, 3, 4, 6, 6, 6, 6, -4, -4, 1, 2, 3, 4, 6, 6, 6, 6, -4, -4, 1, 2, 3, 4, 6, 6, 6, 6, -4, -4, 1, 2, 3, 4, 6, 6, 6, 6, -4, -4, 1, 2, 3, 4, 6, 6, 6, 6, -4, -4, 1, 2, 3, 4, 6, 6, 6, 6, -4, -4, 1, 2, 3, 4, 6, 6, 6, 6, -4, -4, 1, 2, 3, 4, 6, 6, 6, 6}, {-4, -4, 1, 2, 3, 4, 6, 6, 6, 6, -4, -4, 1, 2, 3, 4, 6, 6, 6, 6, -4, -4, 1, 2, 3, 4, 6, 6, 6, 6, -4, -4, 1, 2, 3, 4, 6, 6, 6, 6, -4, -4, 1, 2, 3, 4, 6, 6, 6, 6, -4, -4, 1, 2, 3, 4, 6, 6, 6, 6, -4, -4, 1, 2, 3, 4, 6, 6, 6, 6, -4, -4, 1, 2, 3, 4, 6, 6, 6, 6}, {-4, -4, 1, 2, 3, 4, 6, 6, 6, 6, -4, -4, 1, 2, 3, 4, 6, 6, 6, 6, -4, -4, 1, 2, 3, 4, 6, 6, 6, 6, -4, -4, 1, 2, 3, 4, 6, 6, 6, 6, -4, -4, 1, 2, 3, 4, 6, 6, 6, 6, -4, -4, 1, 2, 3, 4, 6, 6, 6, 6, -4, -4, 1, 2, 3, 4, 6, 6, 6, 6, -4, -4, 1, 2, 3, 4, 6, 6, 6, 6}, {2, 2, 1, 1, 7, 11, 11, 11, 11, 11, 2, 2, 1, 1, 8, 11, 11, 11, 11, 11, 2, 2, 1, 1, 7, 11, 11, 11, 11, 11, 2, 2, 4, 9, 14, 11, 11, 11, 11, 11, 2, 2, 5, 10, 15, 11, 11, 11, 11, 11, 2, 2, 1, 1, 7, 11, 11, 11, 11, 11, 3, 3, 8, 8, 8, 11, 11, 11, 11, 11, 7, 7, 7, 7, 7, 11, 11, 11, 11, 11}, {2, 2, 1, 1, 1, 11, 16, 16, 16, 16, 2, 2, 8, 8, 8, 11, 16, 16, 16, 16, 2, 2, 1, 6, 1, 11, 16, 16, 16, 16, 2, 2, 8, 8, 8, 11, 16, 16, 16, 16, 2, 2, 1, 6, 1, 11, 16, 16, 16, 16, 2, 2, 8, 8, 8, 11, 16, 16, 16, 16, 2, 2, 1, 1, 1, 11, 16, 16, 16, 16, 2, 2, 1, 6, 1, 11, 16, 16, 16, 16}, {2, 2, 1, 1, 7, 11, 16, 16, 16, 16, 2, 2, 1, 1, 8, 11, 16, 16, 16, 16, 2, 2, 1, 1, 7, 11, 16, 16, 16, 16, 2, 2, 4, 9, 14, 11, 16, 16, 16, 16, 2, 2, 5, 10, 15, 11, 16, 16, 16, 16, 2, 2, 1, 1, 7, 11, 16, 16, 16, 16, 3, 3, 8, 8, 8, 11, 16, 16, 16, 16, 7, 7, 7, 7, 7, 11, 16, 16, 16, 16}, {3, 3, 8, 8, 8, 11, 16, 16, 16, 16, 3, 3, 8, 8, 8, 11, 16, 16, 16, 16, 13, 13, 13, 13, 17, 11, 16, 16, 16, 16, 19, 19, 19, 12, 7, 11, 16, 16, 16, 16, 20, 20, 20, 12, 7, 11, 16, 16, 16, 16, 13, 13, 13, 13, 18, 11, 16, 16, 16, 16, 3, 3, 8, 8, 8, 11, 16, 16, 16, 16, 3, 3, 8, 8, 8, 11, 16, 16, 16, 16}, {3, 3, 8, 8, 8, 11, 16, 16, 16, 16, 3, 3, 8, 8, 8, 11, 16, 16, 16, 16, 13, 13, 13, 13, 17, 11, 16, 16, 16, 16, 19, 19, 19, 12, 7, 11, 16, 16, 16, 16, 20, 20, 20, 12, 7, 11, 16, 16, 16, 16, 13, 13, 13, 13, 18, 11, 16, 16, 16, 16, 3, 3, 8, 8, 8, 11, 16, 16, 16, 16, 3, 3, 8, 8, 8, 11, 16, 16, 16, 16}
    };
    public static int tileX;
    /**
     * Scroll offsets in pixels, added to every tile position. Only level 8 changes mapOffsetX;
     * other levels reset both offsets to 0 each frame.
     */
    public static int mapOffsetX;
    public static int mapOffsetY;
    /**
     * First tile index and one past the last tile index for the current drawTiles call.
     */
    public static int firstTile;
    public static int endTile;
    /**
     * Tile cell size in pixels. The cell offsets in drawTiles assume 24.
     */
    public static int tilePixels = 24;
    // tiles per column of the level map
    public static int tilesPerColumn = 10;
    public static final int NUM_SCORES = 5;

    /**
     * Loads the splash, title, menu background and four tile sheets, starts the game thread,
     * enters splash state 11 and restores the unlocked chapters. Any exception is swallowed, so a
     * failed image load leaves the fields after it unset and the canvas is still built.
     */
    public GameScreen(CysaVioMidlet midlet)
    {
        try
        {
            this.midlet = midlet;
            // screenWidth and screenHeight size the full-screen clears and the menu layout.
            screenWidth = this.getWidth();
            screenHeight = this.getHeight();
            imgLogoBig = Image.createImage("/universal.png");
            splashImage = Image.createImage("/splash.png");
            titleImage = Image.createImage("/title.png");
            backgroundImage = Image.createImage("/i-ts.png");
            // Five slots, but only indexes 0 to 3 are loaded here, so tileSheets[4] is still null when
            // the constructor returns.
            tileSheets = new Image[5];
            tileSheets[0] = Image.createImage("/l0.png");
            tileSheets[1] = Image.createImage("/l1.png");
            tileSheets[2] = Image.createImage("/l2.png");
            tileSheets[3] = Image.createImage("/l3.png");
            // The thread starts before screenState, soundPlayer and the level locks are set, so run can
            // observe them still at their defaults.
            gameThread = new Thread(this);
            gameThread.start();
            this.screenState = 11;
            this.soundPlayer = new SoundPlayer(this.midlet);
            this.loadLevelLocks();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Prepares a level from the choices stored on the midlet. It resets state, records the midlet
     * and display holder, derives the view from the canvas size, sets the per-level starting
     * values and loads the sprite images. The second paint of loading state 111 calls it, passing
     * the midlet's levelIndex, difficulty and paused values.
     */
    public void startLevel(CysaVioMidlet midlet, DisplayHolder displayHolder, int startCameraX, int startCameraY, byte levelIndex, byte difficulty, boolean retryAllowed)
    {
        // Reset comes first because it clears almost every field, including difficulty and
        // initialCameraX; running it after the assignments below would wipe them.
        this.resetState();
        this.midlet = midlet;
        this.displayHolder = displayHolder;
        this.initialCameraX = startCameraX;
        this.initialCameraY = startCameraY;
        this.timer = new Timer();
        this.initialized = false;
        // The width and height are kept in canvasWidth and canvasHeight; the view values below derive
        // from them.
        this.canvasWidth = this.getWidth();
        this.canvasHeight = this.getHeight();
        // Example on a 176x208 screen: centerX 88, centerY 104, halfViewWidth 88, halfViewHeight
        // 104. Since half minus half is zero under integer division, viewLeft and viewY always come
        // out 0 here.
        this.centerX = this.canvasWidth / 2;
        this.centerY = this.canvasHeight / 2;
        this.viewWidth = this.canvasWidth;
        this.viewHeight = this.canvasHeight;
        this.halfViewWidth = this.viewWidth / 2;
        this.halfViewHeight = this.viewHeight / 2;
        this.viewLeft = this.centerX - this.halfViewWidth;
        this.viewY = this.centerY - this.halfViewHeight;
        // healAmount and coinCount are per-level starting values; resetState sets them back to 0.
        this.healAmount = 40;
        this.coinCount = 20;
        // -1 marks the hero as not yet placed, so placeHero uses the start tables.
        this.heroX = -1;
        this.heroY = -1;
        this.heroState = 0;
        this.heroStartFacing = 9;
        this.hurtTicks = 0;
        this.knockdownTicks = 0;
        this.dyingTicks = 0;
        // transformTimer starts at 1, so hero state 15 counts from 1 up to 37 before it ends.
        this.transformTimer = 1;
        this.levelCompleteTicks = 0;
        this.levelIndex = levelIndex;
        this.difficulty = difficulty;
        this.arrowBlinkTick = 0;
        this.carriageTicks = 0;
        // Starting phases for the bob and flicker cycles in updateCarriage.
        this.horseBobStep = -1;
        this.carriageBobStep = -2;
        this.wheelFlickerStep = -1;
        this.horseHeadFlickerStep = -1;
        this.ammo = 0;
        // The first kind 0 or kind 6 unit of the run starts with 100 health.
        this.carriedHealth = 100;
        // -1 so that the increment in the first update makes blinkTick 0.
        this.blinkTick = -1;
        this.heroSection = -1;
        // Only level 16 releases its later units in waves.
        this.spawnInWaves = this.levelIndex == 16;
        // Indexed by the difficulty passed in; a value outside the startingLives range throws
        // ArrayIndexOutOfBoundsException.
        this.livesLeft = GameTables.startingLives[this.difficulty];
        Calendar instance = Calendar.getInstance();
        Calendar instance1 = Calendar.getInstance();
        // Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH, so instance1 keeps today's
        // time of day on the date taken from GameTables.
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

        // Loads any sprite sheet that is still null; later level starts reuse the images already
        // loaded.
        this.loadSpriteImages();
    }

    /**
     * Returns every per-level field to its starting value. Values here must stay in step with the
     * field initializers, for example initialCameraX 122 and initialCameraY 123, because startLevel relies on
     * this method rather than a fresh object.
     */
    public void resetState()
    {
        this.unitCount = 0;
        this.inPlay = false;
        this.heroStartFacing = 0;
        // Uses whatever difficulty is still set. difficulty itself returns to defaultDifficulty
        // further down, and startLevel then overwrites it with the chosen value.
        this.livesLeft = GameTables.startingLives[this.difficulty];
        this.hurtTicks = 0;
        this.knockdownTicks = 0;
        this.dyingTicks = 0;
        this.transformTimer = 0;
        this.carriageTicks = 0;
        this.horseBobStep = 0;
        this.carriageBobStep = 0;
        this.wheelFlickerStep = 0;
        this.horseHeadFlickerStep = 0;
        this.levelCompleteTicks = 0;
        this.arrowBlinkTick = 0;
        this.energy = 100;
        this.energyBars = 10;
        this.consecutiveHits = 0;
        this.ammo = 0;
        this.weaponType = 0;
        this.wolfForm = false;
        this.draculaFlying = false;
        this.scrollSpeed = 0;
        this.bossesLeft = 0;
        this.opponentUnit = 0;
        this.opponentGroupBase = 0;
        this.muted = false;
        this.draculaKilled = false;
        this.finalShown = false;
        this.draculaVanished = false;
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
        this.clockMinute = 0;
        this.clockHour = 0;
        this.levelCleared = false;
        this.battleOver = false;
        this.hasLight = false;
        this.spawnInWaves = false;
        this.endingRequested = false;
        this.canRetry = false;
        this.targetsHit = 0;
        this.shotsFired = 0;
        this.accuracy = 0;
        this.hitsTaken = 0;
        this.pickupsUsed = 0;
        this.levelBonus = 0L;
        this.currentScore = 0L;
        this.consecutiveHits = 0;
        this.ammo = 0;
        this.textBlinkCounter = 1;
        this.loadAttempts = 0;
        this.hasKey = false;
        this.hasMap = false;
        this.exitRequested = false;
        this.muted = false;
        this.draculaKilled = false;
        this.finalShown = false;
        this.draculaVanished = false;
        this.blinkOn = true;
        this.canAttack = true;
        this.canJump = false;
        this.canDash = false;
        this.barHeight = 0;
        this.barY = 0;
        this.battleOver = false;
        this.hasLight = false;
        this.spawnInWaves = false;
        this.endingRequested = false;
        this.canRetry = false;
        this.clockMinute = 0;
        this.clockHour = 0;
        this.dirty = false;
        this.cutsceneActive = false;
        this.fadingOut = false;
        this.levelReady = false;
        this.isFrozen = false;
        this.sweepDir = 0;
        this.sweepRotation = 0;
        this.targetsHit = 0;
        this.shotsFired = 0;
        this.accuracy = 0;
        this.hitsTaken = 0;
        this.pickupsUsed = 0;
        this.unitCount = 0;
        // carriedHealth becomes 0 here; startLevel sets it back to 100 after this call.
        this.carriedHealth = 0;
        this.opponentUnit = 0;
        this.opponentGroupBase = 0;
        this.bossesLeft = 0;
        this.scrollSpeed = 0;
        this.draculaFlying = false;
        this.pickupShown = new boolean[3];
        // The combo array is reset in place, so anything holding the same array reference sees the
        // reset; pickupShown instead gets a new array.
        this.pickupRespawnTicks[0] = 0;
        this.pickupRespawnTicks[1] = -1;
        this.pickupRespawnTicks[2] = -1;
        this.wolfForm = false;
        this.weaponType = 0;
        this.ammo = 0;
        this.heroStartFacing = 0;
        this.livesLeft = GameTables.startingLives[this.difficulty];
        // heroX and heroY become 0 here; startLevel then marks them -1.
        this.heroX = 0;
        this.heroY = 0;
        this.heroSection = 0;
        this.heroTargetX = 0;
        this.heroTargetY = 0;
        this.heroStepX = 0;
        this.heroStepY = 0;
        this.heroState = 0;
        this.hurtTicks = 0;
        this.knockdownTicks = 0;
        this.dyingTicks = 0;
        this.transformTimer = 0;
        this.carriageTicks = 0;
        this.horseBobStep = 0;
        this.carriageBobStep = 0;
        this.wheelFlickerStep = 0;
        this.horseHeadFlickerStep = 0;
        this.levelCompleteTicks = 0;
        this.arrowBlinkTick = 0;
        this.energy = 100;
        this.energyBars = 10;
        this.consecutiveHits = 0;
        this.inPlay = false;
        this.centerX = 0;
        this.centerY = 0;
        this.nextScreenState = 0;
        this.viewLeft = 0;
        this.viewY = 0;
        this.halfViewWidth = 0;
        this.halfViewHeight = 0;
        this.healAmount = 0;
        this.coinCount = 0;
        this.baseX = 0;
        this.arrowCount = 0;
        // A fresh array, so times recorded for earlier levels are dropped.
        this.levelTimes = new long[17];
        this.gameTime = 0L;
        this.accumulatedTime = 0L;
        this.maxHealth = 15;
        this.levelBonus = 0L;
        this.blinkTick = 0;
        this.difficulty = defaultDifficulty;
        this.initialized = false;
        new Random();
        this.messageCounter = 0;
        this.errorLog = "";
        this.statusText = "";
        this.totalMemory = 0L;
        this.freeMemory = 0L;
        this.gameOver = false;
        this.isLevelComplete = false;
        this.dialogOpen = false;
        this.actionPending = false;
        this.keyAction = 0;
        this.keyPressTime = 0L;
        this.elapsedTime = 0L;
        this.keyRepeatDelay = 0L;
        this.endTime = 0L;
        this.running = true;
        this.paused = false;
        this.initialCameraX = 122;
        this.initialCameraY = 123;
        this.readyState = 0;
    }

    // Restores the level lock flags from the "levelLockStore" record store
    public void loadLevelLocks()
    {
        try
        {
            // Opened with create set to true, so a first run gets an empty store instead of an
            // exception.
            levelLockStore = RecordStore.openRecordStore("levelLockStore", true);

            // On an empty store unlockedChapters keeps its current values, which are all zeros on a
            // first run.
            if (levelLockStore.getNumRecords() > 0)
            {
                // Record ids start at 1, and saveLockStore keeps all the flags in that single
                // record.
                byte[] record = levelLockStore.getRecord(1);

                // Copies exactly unlockedChapters.length bytes; a record shorter than six bytes
                // throws part way, leaving the earlier entries copied and the rest unchanged.
                for (int index = 0; index < unlockedChapters.length; ++index)
                {
                    unlockedChapters[index] = record[index];
                }
            }
        }
        catch (Exception e)
        {
            System.out.println("RecordStore Exception" + e);
        }
    }

	/**
	 * Persists unlockedChapters as a single record. It is called when leaving from the main menu and
	 * before entering a level from screen 100.
	 */
	public void saveLockStore()
	{
		try
		{
			// The flag array itself is written: six bytes in chapter order.
			byte[] data = unlockedChapters;
			RecordStore rs = RecordStore.openRecordStore("levelLockStore", true);
			// The first save adds record 1, and later saves overwrite it.
			if (rs.getNumRecords() == 0)
			{
				rs.addRecord(data, 0, data.length);
			}
			else
			{
				rs.setRecord(1, data, 0, data.length);
			}
			rs.closeRecordStore();
		}
		catch (Exception ex)
		{
			System.out.println("Records saved" + ex);
		}
	}

	public void saveHighScores()
	{
		// Builds one string of name~score; pairs after a leading space; with the default table it
		// begins " Alex~150000;Mike~140000;". loadHighScores parses exactly this layout, and
		// saveNewScore replaces '~' and ';' in names so the delimiters stay unambiguous.
		String recordText = " " + playerNames[0] + "~" + playerScores[0] + ";" + playerNames[1] + "~" + playerScores[1] + ";" + playerNames[2] + "~" + playerScores[2] + ";" + playerNames[3] + "~" + playerScores[3] + ";" + playerNames[4] + "~" + playerScores[4] + ";";

		try
		{
			RecordStore rs = RecordStore.openRecordStore("HiScore", true);
			// getBytes here and new String in loadHighScores both use the platform default
			// encoding, so the two sides match on the same device.
			byte[] rec = recordText.getBytes();
			// Same single-record scheme as saveLockStore: add record 1 the first time and
			// overwrite it afterwards.
			if (rs.getNumRecords() == 0)
			{
				rs.addRecord(rec, 0, rec.length);
			}
			else
			{
				rs.setRecord(1, rec, 0, rec.length);
			}
			rs.closeRecordStore();
		}
		catch (Exception ex)
		{
		}
	}

	public void loadHighScores()
	{
		int rec = 0;
		byte offset = 0;
		try
		{
			// Opened with create set to false, so a missing store throws and the catch keeps the
			// default table.
			RecordStore rs = RecordStore.openRecordStore("HiScore", false);

			if (rs.getNumRecords() > 0)
			{
				byte[] recData = rs.getRecord(rec + 1);
				rs.closeRecordStore();
				String highstrings = "";
				String recordText = new String(recData);
				byte entryIndex = 0;
				// offset always points at the last delimiter seen, or at the leading space. Each
				// name runs from there to the next '~', and each score from that '~' to the next
				// ';'. entryIndex advances only on ';', so it counts complete entries.
				for (byte i = 0; i < recordText.length(); i++)
				{
					if (recordText.charAt(i) == ';') //read score
					{
						// Example: for " Alex~150000;" the '~' at index 5 gives the name
						// substring(1, 5), which is Alex. The ';' at index 12 then gives the score
						// substring(6, 12), which is 150000, and entryIndex moves to 1.
						playerScores[entryIndex] = Integer.parseInt(recordText.substring(offset + 1, i));
						entryIndex++;
						offset = i;
					}
					else if (recordText.charAt(i) == '~') //read name
					{
						playerNames[entryIndex] = recordText.substring(offset + 1, i);
						offset = i;
					}
				}

			}
		}
		catch (Exception ex)
		{
		}
	}

	public void saveSettings()
	{
		try
		{
			RecordStore rs = RecordStore.openRecordStore("Settings", true);
			// Three bytes in this order: sound, effects level, difficulty. loadSettings reads them
			// back by position.
			byte[] data = new byte[]
			{
				soundEnabled, effectsLevel, defaultDifficulty
			};
			if (rs.getNumRecords() == 0)
			{
				rs.addRecord(data, 0, data.length);
			}
			else
			{
				rs.setRecord(1, data, 0, data.length);
			}
			rs.closeRecordStore();
		}
		catch (Exception ex)
		{
		}
	}

	public void loadSettings()
	{
		try
		{
			RecordStore rs = RecordStore.openRecordStore("Settings", false);


			if (rs.getNumRecords() > 0)
			{
				byte[] recData = rs.getRecord(1);
				rs.closeRecordStore();
				// Same byte order as saveSettings.
				soundEnabled = recData[0];
				effectsLevel = recData[1];
				defaultDifficulty = recData[2];
				// Keeps the midlet's difficulty in step with the loaded default.
				midlet.difficulty = defaultDifficulty;
			}
		}
		catch (Exception ex)
		{
		}
	}

	public void showNameEntry()
	{
		nameForm = new Form("   Classifica   ");
		nameForm.append("Inserisci Nome ");
		// The name field accepts at most six characters.
		nameField = new TextField("", "", 6, TextField.ANY);
		nameForm.append(nameField);
		// The only command on the form; commandAction saves the entry when it receives this
		// command.
		okCommand = new Command("Salva", Command.BACK, 1);
		nameForm.addCommand(okCommand);
		nameForm.setCommandListener(this);
		midlet.display.setCurrent(nameForm);
	}

	public void commandAction(Command c, Displayable d)
	{
		// Any command returns to the game canvas. Only okCommand stores the name, saves the table
		// and moves to statistics screen 99.
		if (c == okCommand)
		{
			saveNewScore(nameField.getString());
			saveHighScores();
			screenState = 99;

		}
		midlet.display.setCurrent(midlet.canvas);
		System.gc();
	}

	public void saveNewScore(String name)
	{
		// Only valid after insertScore returned 1, because it writes into the slot that
		// insertScore freed.
		// The record separates names and scores with '~' and ';', so a name keeps neither.
		playerNames[scoreSlot] = name.replace('~', ' ').replace(';', ' ');
		playerScores[scoreSlot] = currentScore;
	}

	/**
	 * Finds the first entry strictly below currentScore, moves it and the entries after it down
	 * one place (dropping the last), sets scoreSlot to the freed index and returns 1. A zero
	 * score, or one that beats no entry, returns 0 with the table unchanged. Example: with the
	 * default table and a score of 130000, slot 2 is freed and 120000 and 110000 move to slots 3
	 * and 4.
	 */
	public byte insertScore()
	{
		byte match = 0;
		for (byte i = 0; i < NUM_SCORES; i++)
		{
			if (playerScores[i] < currentScore && currentScore != 0)
			{
				for (byte j = NUM_SCORES - 1; j > i; j--)
				{
					playerScores[j] = playerScores[j - 1];
					playerNames[j] = playerNames[j - 1];
				}
				match = 1;
				scoreSlot = i;
				break;
			}
		}
		return match;
	}

	/**
	 * Resets the HUD state, loads the HUD images and builds the HUD
	 * sprites and pickups.
	 */
	public void initLevel()
			throws Exception
	{
		exitRequested = false;
		barHeight =
		0;
		// The bottom letterbox bar starts at viewHeight, below the view.
		barY = viewHeight;
		energy = 100;
		// The HUD images load first because the sprites built below use them.
		loadHudImages();
		inPlay = true;
		// The three pickup sprites use a fixed 176 by 184 area, not the view size.
		pickupSprites = new ScrollingImage[3];
		portraitSprite = new AnimatedSprite(iconsImage, 5, (byte) 0, null, viewLeft, viewY + 24, viewWidth, viewHeight - 24);
		// 30 columns and 30 animations, one per heroFrames row.
		hero = new AnimatedSprite(heroImage, 30, (byte) 30, heroFrames, viewLeft, viewY + 24, viewWidth, viewHeight - 24);
		byte[][] splatFrames =
		{{2, 0, 1}
		};
		splatSprite = new AnimatedSprite(splatImage, 2, (byte) 1, splatFrames, viewLeft, viewY + 24, viewWidth, viewHeight - 24);

		blastSprite = new ScrollingImage(blastImage, viewLeft, // x
				viewY + 24, // y
				viewWidth, viewHeight - 24);
		pickupSprites[0] = new ScrollingImage(pickupImages[0], viewLeft, viewY + 24, 176, 184);
		pickupSprites[1] = new ScrollingImage(pickupImages[1], viewLeft, viewY + 24, 176, 184);
		pickupSprites[2] = new ScrollingImage(pickupImages[2], viewLeft, viewY + 24, 176, 184);

		bowSprite = new ScrollingImage(bowImage, viewLeft, // x
				viewY, // y
				176, 184);
		pistolSprite = new ScrollingImage(pickupImages[1], viewLeft, // x
				viewY, // y
				176, 184);


		int stepSize = 12;

		baseX =
		halfViewWidth;
		arrowCount =
		halfViewHeight - stepSize;
	}

	/**
	 * Marks the level as ready.
	 */
	public void markReady()
	{
		// From here on keyPressed turns keys into game actions.
		readyState =
		1;
	}

	/**
	 * The central run loop of the game. This method runs in a separate thread,
	 * it continuously handles the time update and repaint of the game.
	 */
	public void run()
	{
		running = true;
		paused = false;
		long startTime = System.currentTimeMillis();
		long lastUpdateTime = System.currentTimeMillis();
		long pauseStart = 0;
		while (running)
		{
			long currentTime = System.currentTimeMillis(); //absolute time since 1970

			if (paused)
			{
				// pauseStart 0 means not paused, so only the first paused pass records the time.
				if (pauseStart == 0)
				{
					pauseStart = currentTime;
				}
			}
			else
			{
				try
				{
					// after a pause, shift the start time and restart the frame timing
					if (pauseStart != 0)
					{
						startTime += (currentTime - pauseStart);
						lastUpdateTime = currentTime;
						pauseStart = 0;
					}

					// pass the time elapsed since the last update
					update(currentTime - lastUpdateTime);

					// Notify Canvas to schedule repaint.
					if (heroState != 15)
					{
						dirty = true;
					}
					// serviceRepaints blocks until the pending paint has run, so each update is
					// followed by its paint before the next update starts.
					repaint();

					// force to execute the paint() immediately.
					serviceRepaints();

					// saves the last update time
					lastUpdateTime = currentTime;

					// A handset's own speed paced this loop; on a faster host each frame lasts 50 ms.
					long rest = 50 - (System.currentTimeMillis() - currentTime);
					if (rest > 0)
					{
						Thread.sleep(rest);
					}
				}
				catch (Throwable e)
				{
					// A throwable from update or painting is logged, and the loop goes straight to
					// the next frame without sleeping.
					System.err.println(e);
					e.printStackTrace();
					errorLog +=
					e;

					// schedule a repaint
					repaint();
					serviceRepaints();
				}
			}
		}
	}

	// Does nothing.
	public void onSoftKey(int softKey) {}

	/**
	 * When the canvas is hidden, sound is stopped and the current screen is stored in savedScreen
	 * so that screen 101 can return to it. If screen 101 is already showing, the return target
	 * becomes 4 so 101 never returns to itself. A screenState of -1 is left untouched.
	 */
	public void hideNotify()
	{
		if (soundEnabled == 1)
		{
			for (int i = 0; i < 30; i++)
			{
				soundPlayer.stopAll();
			}
		}

		if (screenState != -1)
		{
			if (screenState == 101)
			{
				savedScreen = 4;
			}
			else
			{
				savedScreen = screenState;
			}

			screenState = 101;
		}
	}

	/**
	 * Loads each gameplay sheet that is still null; the three bride fields each get their own
	 * Image from the same file. The first failing load ends the method, so any field after it that
	 * was null stays null.
	 */
	public void loadSpriteImages()
	{
		try
		{
			if (hydeImage == null)
			{
				hydeImage = Image.createImage("/hyde.png");
			}
			if (batImage == null)
			{
				batImage = Image.createImage("/bat.png");
			}
			if (ratImage == null)
			{
				ratImage = Image.createImage("/rat.png");
			}
			if (marishkaImage == null)
			{
				marishkaImage = Image.createImage("/bride.png");
			}
			if (pigmyImage == null)
			{
				pigmyImage = Image.createImage("/pigmy.png");
			}
			if (aleeraImage == null)
			{
				aleeraImage = Image.createImage("/bride.png");
			}
			if (veronaImage == null)
			{
				veronaImage = Image.createImage("/bride.png");
			}
			if (horseHeadImage == null)
			{
				horseHeadImage = Image.createImage("/horsehead.png");
			}
			if (horseImage == null)
			{
				horseImage = Image.createImage("/horse.png");
			}
			if (frontWheelImage == null)
			{
				frontWheelImage = Image.createImage("/frontwheel.png");
			}
			if (backWheelImage == null)
			{
				backWheelImage = Image.createImage("/backwheel.png");
			}
			if (carriageImage == null)
			{
				carriageImage = Image.createImage("/carriage.png");
			}
			if (wolfImage == null)
			{
				wolfImage = Image.createImage("/wolf.png");
			}
			if (moonImage == null)
			{
				moonImage = Image.createImage("/moon.png");
			}
			if (cloudImage == null)
			{
				cloudImage = Image.createImage("/cloud.png");
			}
			if (draculaImage == null)
			{
				draculaImage = Image.createImage("/dracula.png");
			}
			if (clockImage == null)
			{
				clockImage = Image.createImage("/clock.png");
			}
			if (finalImage == null)
			{
				finalImage = Image.createImage("/final.png");
			}
		}
		catch (Exception ex)
		{
			System.err.println("Error loading image" + ex);
			ex.printStackTrace();
		}
	}

	/**
	 * Like loadSpriteImages, but for the HUD, hero, blast and pickup images. Both catches print
	 * the failure, so no exception reaches the caller despite the throws clause.
	 */
	public void loadHudImages()
			throws Exception
	{
		try
		{
			if (iconsImage == null)
			{
				iconsImage = Image.createImage("/icons.png");
			}
			if (blastImage == null)
			{
				blastImage = Image.createImage("/blast.png");
			}
			if (splatImage == null)
			{
				splatImage = Image.createImage("/splat.png");
			}
			if (heroImage == null)
			{
				heroImage = Image.createImage("/vh.png");
			}

			if (pickupImages == null)
			{
				pickupImages = new Image[3];
			}

			if (pickupImages[0] == null)
			{
				pickupImages[0] = Image.createImage("/health.png");
			}

			if (pickupImages[1] == null)
			{
				pickupImages[1] = Image.createImage("/pistol.png");
			}

			if (pickupImages[2] == null)
			{
				pickupImages[2] = Image.createImage("/bow.png");
			}

			if (bowImage == null)
			{
				bowImage = Image.createImage("/bow.png");
			}
		}
		catch (java.io.IOException ex)
		{
			System.err.println("Error loading image" + ex);
			ex.printStackTrace();
		}
		catch (Throwable ex)
		{
			System.err.println("Error loading image" + ex);
			ex.printStackTrace();
		}
	}

	/**
	 * Handles a key once per hold, because keyLock blocks repeats until keyReleased. The switch
	 * moves between screens using -6 and -7 for the left and right soft keys, -5 for the centre
	 * key, -1 and -2 for up and down, and 32 for space. Afterwards, while a level is ready, the
	 * key is stored as a game action for updateHero.
	 */
	public void keyPressed(int keyCode)
	{
		if (keyLock == 0)
		{
			keyLock =
			1;

			// process keys based on the current screen
			switch (screenState)
			{
				case 4:
					// The right soft key pauses play and remembers state 4 for the resume.
					if (keyCode == -7)
					{
						savedScreen = 4;
						screenState = 101;
						if (soundEnabled == 1)
						{
							soundPlayer.stopAll();
						}
					}
					break;
				case 7:
					// The left soft key, labelled OK, opens name entry if the score qualifies;
					// otherwise it goes straight to the statistics screen.
					if (keyCode == -6)
					{
						byte result = insertScore();
						if (result == 1)
						{
							showNameEntry();
						}
						else
						{
							screenState = 99;
						}
					}
					break;
				case 9:
					if (keyCode == -7)
					{
						savedScreen = 9;
						screenState = 101;
						if (soundEnabled == 1)
						{
							soundPlayer.stopAll();
						}
					}
					break;
				case 10:
					if (keyCode == -6)
					{
						byte result = insertScore();
						if (result == 1)
						{
							showNameEntry();
						}
						else
						{
							screenState = 99;
						}
					}
					break;
				case 12:
					// Up and down wrap the cursor over the four items: 0 comes after 3 and 3
					// before 0.
					if (keyCode == -1)
					{
						if (menuIndex > 0)
						{
							menuIndex--;
						}
						else if (menuIndex == 0)
						{
							menuIndex = 3;
						}

					}
					else if (keyCode == -2)
					{
						if (menuIndex < 3)
						{
							menuIndex++;
						}
						else if (menuIndex == 3)
						{
							menuIndex = 0;
						}
					}
					else if ((keyCode == 32) || (keyCode == -7) || (keyCode == -5))
					{
						switch (menuIndex)
						{
							case 0:
								menuIndex =
								0;
								// Play opens the campaign menu with the cursor on its first item
								// and the hero in human form.
								screenState =
								16;
								wolfForm =
								false;
								break;
							case 1:
								// Scores are reloaded from storage before they are shown.
								loadHighScores();
								screenState =
								13;
								break;
							case 2:
								loadSettings();
								screenState =
								14;
								optionIndex = 0;
								break;
							case 3:
								screenState =
								15;
								helpPage = 0;
								break;
						}
					}
					else if (keyCode == -6)
					{
						// Exit saves the unlocked chapters before the midlet quits.
						saveLockStore();
						midlet.exit();
					}
					break;
				case 13:
					if (keyCode == -6)
					{
						screenState = 12;
					}
					break;
				case 14:
					if (keyCode == -1)
					{
						if (optionIndex > 0)
						{
							optionIndex--;
						}
						else if (optionIndex == 0)
						{
							optionIndex = 2;
						}
					}
					else if (keyCode == -2)
					{
						if (optionIndex < 2)
						{
							optionIndex++;
						}
						else if (optionIndex == 2)
						{
							optionIndex = 0;
						}
					}
					if ((keyCode == 32) || (keyCode == -7) || (keyCode == -5))
					{
						switch (optionIndex)
						{
							case 0:
								screenState =
								18;
								break;
							case 1:
								// Toggles between 1 and 0.
								soundEnabled = (byte) (soundEnabled == 1 ? 0 : 1);
								break;
							case 2:
								// Cycles the level through 0, 1, 2 and back to 0, keeping
								// midlet.difficulty equal to defaultDifficulty.
								if (defaultDifficulty == 0)
								{
									defaultDifficulty =
									1;
									midlet.difficulty = 1;
								}
								else if (defaultDifficulty == 1)
								{
									defaultDifficulty =
									2;
									midlet.difficulty = 2;
								}
								else if (defaultDifficulty == 2)
								{
									defaultDifficulty =
									0;
									midlet.difficulty = 0;
								}
								break;
						}
					}
					else if (keyCode == -6)
					{
						// Leaving options saves the settings and returns to the main menu with
						// Options highlighted.
						saveSettings();
						screenState =
						12;
						menuIndex = 2;
					}
					break;
				case 15:
					if ((keyCode == 32) || (keyCode == -7) || (keyCode == -5))
					{
						if (helpPage < 6)
						{
							helpPage++;
						}
					}
					else if (keyCode == -6)
					{
						screenState =
						12;
						helpPage = 0;
					}
					break;
				case 16:
					if (keyCode == -1)
					{
						// The second item can be reached only when chapter 5 is unlocked; without
						// it, up and down leave the cursor on item 0.
						if (menuIndex > 0)
						{
							menuIndex--;
						}
						else if ((menuIndex == 0) && (unlockedChapters[5] != 0))
						{
							menuIndex = 1;
						}
					}
					else if (keyCode == -2)
					{
						if ((menuIndex < 1) && (unlockedChapters[5] != 0))
						{
							menuIndex++;
						}
						else if (menuIndex == 1)
						{
							menuIndex = 0;
						}
					}
					else if ((keyCode == 32) || (keyCode == -7) || (keyCode == -5))
					{
						if (menuIndex == 0)
						{
							levelCursor =
							0;
							screenState =
							17;
						}
						else if (menuIndex == 1)
						{
							screenState =
							0;
							midlet.levelIndex =
							16;
							levelIndex =
							16;
							loadingPaints =
							0;
							screenState =
							111;
							// The second campaign item runs level 16 with the fourth tile sheet,
							// through loading state 111.
							backdrop = tileSheets[3];
						}
					}
					else if (keyCode == -6)
					{
						menuIndex = 0;
						screenState =
						12;
					}
					break;
				case 17:
					// lastUnlockedChapter becomes the highest index whose entry is 1, and the level cursor
					// wraps within 0..lastUnlockedChapter. If no entry is 1, it keeps its previous value.
					for (int i = 0; i < unlockedChapters.length; i++)
					{
						if (unlockedChapters[i] == 1)
						{
							lastUnlockedChapter = i;
						}
					}
					if (keyCode == -1)
					{
						if (levelCursor > 0)
						{
							levelCursor--;
						}
						else if (levelCursor == 0)
						{
							levelCursor = lastUnlockedChapter;
						}
					}
					else if (keyCode == -2)
					{
						if (levelCursor < lastUnlockedChapter)
						{
							levelCursor++;
						}
						else if (levelCursor == lastUnlockedChapter)
						{
							levelCursor = 0;
						}
					}
					else if ((keyCode == 32) || (keyCode == -7) || (keyCode == -5))
					{
						loadingPaints =
						0;
						screenState =
						111;
						// Cursor positions map to the first level of each chapter: 0 to level 0, 1
						// to 4, 2 to 8, 3 to 9, 4 to 12 and 5 to 15, each with its tile sheet as
						// backdrop. midlet.levelIndex is set as well because the load in state 111
						// reads it.
						switch (levelCursor)
						{
							case 0:
								midlet.levelIndex =
								0;
								levelIndex =
								0;
								try
								{
									backdrop = tileSheets[0];
								}
								catch (Exception err)
								{
									System.out.println("error loading l0.png" + err);
								}
								storyPaints =
								0;
								break;
							case 1:
								midlet.levelIndex =
								4;
								levelIndex =
								4;
								try
								{
									backdrop = tileSheets[1];
								}
								catch (Exception err)
								{
									System.out.println("error loading l1.png" + err);
								}
								storyPaints =
								0;
								break;
							case 2:
								midlet.levelIndex =
								8;
								levelIndex =
								8;
								try
								{
									backdrop = tileSheets[2];
								}
								catch (Exception err)
								{
									System.out.println("error loading l2.png" + err);
								}
								storyPaints =
								0;
								break;
							case 3:
								midlet.levelIndex =
								9;
								levelIndex =
								9;
								try
								{
									backdrop = tileSheets[2];
								}
								catch (Exception err)
								{
									System.out.println("error loading l2.png" + err);
								}
								storyPaints =
								0;
								break;
							case 4:
								midlet.levelIndex =
								12;
								levelIndex =
								12;
								try
								{
									backdrop = tileSheets[3];
								}
								catch (Exception err)
								{
									System.out.println("error loading l3.png" + err);
								}
								storyPaints =
								0;
								break;
							case 5:
								midlet.levelIndex =
								15;
								levelIndex =
								15;
								try
								{
									backdrop = tileSheets[3];
								}
								catch (Exception err)
								{
									System.out.println("error loading l3.png" + err);
								}
								storyPaints =
								0;
								break;
						}
					}
					else if (keyCode == -6)
					{
						screenState =
						16;
						menuIndex = 0;
					}
					break;
				case 18:
					if (keyCode == -6)
					{
						screenState = 14;
					}
					break;
				case 99:
					if (keyCode == -6)
					{
						screenState = 13;
						menuIndex = 0;
					}
					break;
				case 100:
					if (keyCode == -7)
					{
						// The right soft key on a story screen saves the chapter flags and builds
						// the level. Clearing levelReady first makes enterLevel build the units
						// instead of looking up the story again.
						bossPhase = 1;
						saveLockStore();
						levelReady =
						false;
						enterLevel();
					}
					break;
				case 101:
					if (keyCode == -6)
					{
						screenState = 12;
						// Abandoning a paused game goes to the main menu.
						loadingPaintLimit = 420;
						menuIndex = 0;
					}
					else if (keyCode == -7)
					{
						// Continue returns to the screen that hideNotify or the pause key saved.
						screenState = savedScreen;
					}
			}


			// Keys are turned into game actions only while readyState is 1 and not on screens 100
			// or 111. The press time is recorded so that how long the key is held can be measured.
			if (((readyState == 1) && (screenState != 100)) && (screenState != 111))
			{
				keyAction = getGameAction(keyCode);
				actionPending = true;
				keyPressTime =
				System.currentTimeMillis();
				elapsedTime = 0L;
				keyRepeatDelay = 250L;
				endTime = 0L;
			}
		}
	}

	public void keyReleased(int keyCode)
	{
		// Releasing any key unlocks keyPressed. Outside the story and loading screens it also ends
		// the pending action, so held moves stop.
		keyLock = 0;
		if ((screenState != 100) && (screenState != 111))
		{
			actionPending =
			false;
			if (readyState == 1)
			{
				elapsedTime =
				0L;
				keyPressTime =
				0L;
				// Zeroing sweepDir ends the bow sweep, so the next fire press starts again from
				// the hero's facing.
				sweepDir =
				0;
			}
		}
	}


	/**
	 * Returns the raw key code for the digits 0 to 9, '#' and '*', and the MIDP game action (UP 1,
	 * LEFT 2, RIGHT 5, DOWN 6, FIRE 8) for any other key. updateHero's switch relies on the two
	 * ranges not overlapping.
	 */
	public int getGameAction(int keyCode)
	{
		int gameCode;
		switch (keyCode)
		{
			case 48: // '0'
			case 49: // '1'
			case 50: // '2'
			case 51: // '3'
			case 52: // '4'
			case 53: // '5'
			case 54: // '6'
			case 55: // '7'
			case 56: // '8'
			case 57: // '9'
			case 35: // '#'
			case 42: // '*'
				gameCode = keyCode;
				break;
			default:
				gameCode = super.getGameAction(keyCode);
				break;
		}
		return gameCode;
	}

    /**
     * Runs one game tick for the current state. Menu, story and pause states do nothing here apart
     * from the blinkTick count.
     */
    public void update(long elapsedMs) {
        switch (screenState) {
            case 0:
                resetRun();
                break;
            case 1:
                try {
                    // enterLevel catches its own exceptions, so this catch is only a second guard.
                    enterLevel();
                } catch (Exception ex) {
                    errorFlag = 1;
                }
                break;
            case 2:
                placeHero();
                break;
            case 3:
                startPlay();
                break;
            case 4:
            case 9:
                updatePlay(elapsedMs);
                break;
            case 6:
                advanceLevel();
                break;
            case 7:
                updateGameOver();
                break;
            default:
                break;
        }
        blinkTick++;
    }

    /**
     * Clears the screen and draws the current state. Some cases also change screenState, so the
     * next update already sees the new state. Any exception ends drawing for that frame.
     */
    public void paint(Graphics graphics) {
        try {
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            // Text rows are placed at top + 16 and below, so the first row starts 4 px from the
            // top.
            int top = -12;
            switch (screenState) {
                case 0:
                    graphics.setColor(0);
                    graphics.fillRect(viewLeft, viewY, viewWidth, viewHeight);
                    break;
                case 1:
                    graphics.setColor(267386880);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    break;
                case 2:
                    graphics.setColor(0);
                    graphics.fillRect(viewLeft, viewY, viewWidth, viewHeight);
                    break;
                case 3:
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    break;
                case 4:
                case 9:
                    paintCounter = 0;
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    // Play is clipped below the 24-pixel HUD band; drawHud sets its own clip.
                    graphics.setClip(viewLeft, viewY + 24, viewWidth, viewHeight - 24);
                    renderFrame(graphics);
                    // Level 8 counts as cleared once units 0 and 1 both have less than 10 health,
                    // which moves play to state 9, where the carriage drives off.
                    if (levelIndex == 8 && unitHealth[0] / 10 == 0 && unitHealth[1] / 10 == 0) {
                        screenState = 9;
                        nextScreenState = 9;
                    }
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    graphics.setColor(255, 255, 255);
                    // Labels the right soft key, which pauses. Anchor 4 | 16 is LEFT | TOP and 1 |
                    // 16 is HCENTER | TOP.
                    graphics.drawString("Pausa", screenWidth - 42, screenHeight - 12, 4 | 16);
                    // blink the transformation notice
                    if (transformNotice == 1 && transformTicks % 2 == 0) {
                        graphics.setColor(16777215);
                        graphics.drawString("Trasformando", 88, 100, 1 | 16);
                    }
                    if (soundEnabled == 1) {
                        // Called on every play frame, so SoundPlayer receives a request for the
                        // level group's music each time.
                        playLevelMusic();
                    }
                    break;
                case 5:
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    // Only levels 4, 8, 9, 12 and 15 (counted from 1) have a picture here: 4 uses
                    // tileSheets[1], 8 and 9 use tileSheets[2], and 12 and 15 use tileSheets[3]. Any other
                    // level skips straight to state 6.
                    switch (levelIndex + 1) {
                        case 4:
                        case 8:
                        case 9:
                        case 12:
                        case 15:
                            backdrop = null;
                            try {
                                if (levelIndex + 1 == 4) {
                                    backdrop = tileSheets[1];
                                } else if (levelIndex + 1 != 8 && levelIndex + 1 != 9) {
                                    if (levelIndex + 1 == 12 || levelIndex + 1 == 15) {
                                        backdrop = tileSheets[3];
                                    }
                                } else {
                                    backdrop = tileSheets[2];
                                }
                            } catch (Exception ex) {
                                System.out.println("EXXXXXPPP " + ex);
                            }
                            drawLevelComplete(graphics);
                            break;
                        default:
                            nextScreenState = 6;
                            screenState = 6;
                            break;
                    }
                    // Each banner paint zeroes storyPaints.
                    storyPaints = 0;
                    break;
                case 7:
                    if (soundEnabled == 1) {
                        soundPlayer.stopAll();
                    }
                    gameOverTimer++;
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    transformNotice = 0;
                    graphics.setColor(255, 255, 255);
                    // Text rows are 16 px apart from y 4, centred on the screen.
                    graphics.drawString("Van Helsing! Sei stato", screenWidth / 2, top + 16, 1 | 16);
                    graphics.drawString("sconfitto. Il tuo nemico", screenWidth / 2, top + 32, 1 | 16);
                    graphics.drawString("continua a dilagare il male.", screenWidth / 2, top + 48, 1 | 16);
                    graphics.drawString("Forse vi reincotrerete", screenWidth / 2, top + 64, 1 | 16);
                    graphics.drawString("OK", 4, screenHeight - 17, 4 | 16);
                    break;
                case 8:
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    graphics.drawImage(backgroundImage, 0, 0, 4 | 16);
                    break;
                case 10:
                    if (soundEnabled == 1) {
                        soundPlayer.stopAll();
                    }
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    transformNotice = 0;
                    storyPaints++;
                    graphics.setClip(viewLeft, viewY, viewWidth, viewHeight);
                    graphics.drawImage(heroImage, 0, 0, 4 | 16);
                    renderFrame(graphics);
                    graphics.setColor(255, 255, 255);
                    graphics.drawString("Finalmente, hai liberato il", screenWidth / 2, top + 16, 1 | 16);
                    graphics.drawString("mondo dalla forma pi\u00f9 pura", screenWidth / 2, top + 32, 1 | 16);
                    graphics.drawString("del male La principessa Anna", screenWidth / 2, top + 48, 1 | 16);
                    graphics.drawString("ti ha dato un antidoto e sei", screenWidth / 2, top + 64, 1 | 16);
                    graphics.drawString("tornato umano. Hai sconfitto", screenWidth / 2, top + 80, 1 | 16);
                    graphics.drawString("il tuo nemico,ora ti", screenWidth / 2, top + 96, 1 | 16);
                    graphics.drawString("puoi riposare.", screenWidth / 2, top + 112, 1 | 16);
                    graphics.drawString("OK", 4, screenHeight - 17, 4 | 16);
                    break;
                case 11:
                    // splash: logo first, then the title screen, then the main menu
                    splashTimer++;
                    if (splashTimer < 60) {
                        graphics.setColor(255, 255, 255);
                        graphics.fillRect(0, 0, screenWidth, screenHeight);
                        // The logo is centred horizontally with its middle on the screen's
                        // vertical centre.
                        graphics.drawImage(imgLogoBig, screenWidth / 2, screenHeight / 2 - imgLogoBig.getHeight() / 2, 1 | 16);
                        break;
                    }
                    if (splashTimer >= 60 && splashTimer < 120) {
                        graphics.drawImage(splashImage, 0, 0, 4 | 16);
                        graphics.drawImage(titleImage, 0, 0, 4 | 16);
                        break;
                    }
                    // The splash images are released once the menu starts.
                    splashImage = null;
                    imgLogoBig = null;
                    screenState = 12;
                    break;
                case 12:
                    graphics.drawImage(backgroundImage, 0, 0, 4 | 16);
                    graphics.drawImage(titleImage, 0, 0, 4 | 16);
                    drawMainMenu(graphics);
                    break;
                case 13:
                    graphics.drawImage(backgroundImage, 0, 0, 4 | 16);
                    graphics.drawImage(titleImage, 0, 0, 4 | 16);
                    drawHighScores(graphics);
                    break;
                case 14:
                    graphics.drawImage(backgroundImage, 0, 0, 4 | 16);
                    graphics.drawImage(titleImage, 0, 0, 4 | 16);
                    drawOptions(graphics);
                    break;
                case 15:
                    graphics.drawImage(backgroundImage, 0, 0, 4 | 16);
                    graphics.drawImage(titleImage, 0, 0, 4 | 16);
                    drawHelp(graphics);
                    break;
                case 16:
                    graphics.drawImage(backgroundImage, 0, 0, 4 | 16);
                    graphics.drawImage(titleImage, 0, 0, 4 | 16);
                    drawCampaignMenu(graphics);
                    break;
                case 17:
                    graphics.drawImage(backgroundImage, 0, 0, 4 | 16);
                    graphics.drawImage(titleImage, 0, 0, 4 | 16);
                    drawLevelSelect(graphics);
                    break;
                case 18:
                    graphics.drawImage(backgroundImage, 0, 0, 4 | 16);
                    graphics.drawImage(titleImage, 0, 0, 4 | 16);
                    drawCredits(graphics);
                    break;
                case 99:
                    graphics.drawImage(backgroundImage, 0, 0, 4 | 16);
                    graphics.drawImage(titleImage, 0, 0, 4 | 16);
                    drawStatistics(graphics);
                    break;
                case 100:
                    storyPaints++;
                    graphics.setColor(255, 255, 255);
                    graphics.drawImage(backgroundImage, 0, 0, 4 | 16);
                    switch (levelIndex) {
                        case 0:
                            // Showing a story screen unlocks its chapter before the player
                            // continues.
                            unlockedChapters[0] = 1;
                            if (storyPaints >= coinsCollected * 0) {
                                graphics.drawString("Parigi 1892... Mr Hyde sta", screenWidth / 2, top + 16, 1 | 16);
                            }
                            graphics.drawString("terrorizzando Parigi. Questo", screenWidth / 2, top + 32, 1 | 16);
                            graphics.drawString("\u00e8 opera di Dracula.", screenWidth / 2, top + 48, 1 | 16);
                            graphics.drawString("Van Helsing, devi fermare", screenWidth / 2, top + 64, 1 | 16);
                            graphics.drawString("Dracula, ma prima ", screenWidth / 2, top + 80, 1 | 16);
                            graphics.drawString("sconfiggi Hyde!", screenWidth / 2, top + 96, 1 | 16);
                            break;
                        case 1:
                        case 2:
                        case 3:
                        case 6:
                        case 7:
                        case 10:
                        case 11:
                        case 13:
                        case 14:
                            graphics.setColor(0);
                            graphics.fillRect(0, 0, screenWidth, screenHeight);
                            levelReady = false;
                            // Levels without story text skip it: the screen is blanked and
                            // initLevel(Graphics) either builds the level or looks up its story
                            // index.
                            initLevel(graphics, levelIndex);
                            break;
                        case 4:
                            unlockedChapters[1] = 1;
                            graphics.drawString("Hai sconfitto Mr Hyde. Ora devi", screenWidth / 2, top + 16, 1 | 16);
                            graphics.drawString("trovare Dracula e fermarlo. Ma", screenWidth / 2, top + 32, 1 | 16);
                            graphics.drawString("prima devi fermare le mogli di", screenWidth / 2, top + 48, 1 | 16);
                            graphics.drawString("dracula che stanno causando", screenWidth / 2, top + 64, 1 | 16);
                            graphics.drawString("stragi a Hevoc in Transilvania.", screenWidth / 2, top + 80, 1 | 16);
                            graphics.drawString("Carl ha qualcosa che ti pu\u00f2", screenWidth / 2, top + 96, 1 | 16);
                            graphics.drawString("aiutare: una balestra con", screenWidth / 2, top + 112, 1 | 16);
                            graphics.drawString("frecce imbevute in acqua santa.", screenWidth / 2, top + 128, 1 | 16);
                            graphics.drawString("Usale giudiziosamente.", screenWidth / 2, top + 144, 1 | 16);
                            break;
                        case 5:
                            graphics.drawString("Prova ad usare i tasti", screenWidth / 2, top + 16, 1 | 16);
                            graphics.drawString("1, */#, 0 per un tiro pi\u00f9", screenWidth / 2, top + 32, 1 | 16);
                            graphics.drawString("accurato - Carl", screenWidth / 2, top + 48, 1 | 16);
                            break;
                        case 8:
                            unlockedChapters[2] = 1;
                            graphics.drawString("Hai colpito (o preso) una delle", screenWidth / 2, top + 16, 1 | 16);
                            graphics.drawString("consorti di Dracula e trovato", screenWidth / 2, top + 32, 1 | 16);
                            graphics.drawString("Frankenstein. Aiutalo a scappare.", screenWidth / 2, top + 48, 1 | 16);
                            break;
                        case 9:
                            unlockedChapters[3] = 1;
                            graphics.drawString("Hai preso Marishka,", screenWidth / 2, top + 16, 1 | 16);
                            graphics.drawString("ma aspetta, sento", screenWidth / 2, top + 32, 1 | 16);
                            graphics.drawString("puzza di cane, cane grosso", screenWidth / 2, top + 48, 1 | 16);
                            graphics.drawString("...Wolf Man!", screenWidth / 2, top + 64, 1 | 16);
                            break;
                        case 12:
                            unlockedChapters[4] = 1;
                            graphics.drawString("\u00e8 stata dura... ti ha morso??", screenWidth / 2, top + 16, 1 | 16);
                            graphics.drawString("Van helsing ti ha morso??", screenWidth / 2, top + 32, 1 | 16);
                            graphics.drawString("Stai attento ti", screenWidth / 2, top + 48, 1 | 16);
                            graphics.drawString("stai avvicinando", screenWidth / 2, top + 60, 1 | 16);
                            graphics.drawString("a Dracula!", screenWidth / 2, top + 76, 1 | 16);
                            break;
                        case 15:
                            unlockedChapters[5] = 1;
                            graphics.drawString("Sei stato morso!!!", screenWidth / 2, top + 16, 1 | 16);
                            graphics.drawString("Wolf man ti ha morso.", screenWidth / 2, top + 32, 1 | 16);
                            graphics.drawString("Devi trovare un antitodo", screenWidth / 2, top + 48, 1 | 16);
                            graphics.drawString("prima del 12 rintocco", screenWidth / 2, top + 64, 1 | 16);
                            graphics.drawString("di mezzanotte;", screenWidth / 2, top + 80, 1 | 16);
                            graphics.drawString("\u00e8 l'unica cura.", screenWidth / 2, top + 96, 1 | 16);
                            break;
                        case 16:
                            graphics.drawString("Van Helsing,", screenWidth / 2, top + 16, 1 | 16);
                            graphics.drawString("devi sconfiggere tutti", screenWidth / 2, top + 32, 1 | 16);
                            graphics.drawString("i nemici prima del 12", screenWidth / 2, top + 48, 1 | 16);
                            graphics.drawString("rintocco di mezzanotte!", screenWidth / 2, top + 64, 1 | 16);
                            graphics.drawString("Buona fortuna!", screenWidth / 2, top + 80, 1 | 16);
                            break;
                        default:
                            break;
                    }
                    // Labels the right soft key, which builds the level from this screen.
                    graphics.drawString("Continua", screenWidth - 50, screenHeight - 17, 4 | 16);
                    break;
                case 101:
                    if (soundEnabled == 1) {
                        soundPlayer.stopAll();
                    }
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    graphics.drawImage(backgroundImage, 0, 0, 4 | 16);
                    graphics.setColor(16777215);
                    graphics.drawString("GIOCO PAUSA", screenWidth / 2, screenHeight / 2 - 6, 1 | 16);
                    // Menu on the left soft key abandons the game, and Continua on the right
                    // resumes it.
                    graphics.drawString("Menu", 4, screenHeight - 17, 4 | 16);
                    graphics.drawString("Continua", screenWidth - 50, screenHeight - 17, 4 | 16);
                    break;
                case 111:
                    graphics.setColor(0);
                    // Uses fixed 176 by 208 sizes, not screenWidth and screenHeight.
                    graphics.fillRect(0, 0, 176, 208);
                    graphics.drawImage(backgroundImage, 0, 0, 4 | 16);
                    // loadingPaints counts paints in this state and is not reset here. It has to be
                    // below 2 on entry for the load to run again.
                    loadingPaints++;
                    graphics.setColor(0);
                    graphics.fillRect(0, 190, 176, 18);
                    graphics.setColor(16777215);
                    graphics.drawString("Caricamento...", 88, 104, 1 | 16);
                    // the loading text is drawn once before the level is actually loaded
                    if (loadingPaints == 2) {
                        // The load reads the choices the menus stored on the midlet.
                        startLevel(midlet, midlet.displayManager, CysaVioMidlet.startCameraX, CysaVioMidlet.startCameraY,
                                midlet.levelIndex, midlet.difficulty, midlet.paused);
                        try {
                            initLevel();
                        } catch (Exception ex) {
                            System.out.println("afterexception " + ex);
                        }
                        markReady();
                    }
                    if (loadingPaints > loadingPaintLimit) {
                        screenState = 0;
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            // drawing errors are ignored
        }
    }

    /**
     * Draws the four items 20 px apart from y 60, the selected one in blue, with the soft-key
     * labels at the bottom corners.
     */
    public void drawMainMenu(Graphics graphics) {
        int y = 60;
        if (menuIndex == 0) {
            graphics.setColor(0, 0, 255);
        } else {
            graphics.setColor(255, 255, 255);
        }
        graphics.drawString("Gioca", screenWidth / 2, y, 1 | 16);
        if (menuIndex == 1) {
            graphics.setColor(0, 0, 255);
        } else {
            graphics.setColor(255, 255, 255);
        }
        graphics.drawString("Punteggio", screenWidth / 2, y + 20, 1 | 16);
        if (menuIndex == 2) {
            graphics.setColor(0, 0, 255);
        } else {
            graphics.setColor(255, 255, 255);
        }
        graphics.drawString("Opzioni", screenWidth / 2, y + 40, 1 | 16);
        if (menuIndex == 3) {
            graphics.setColor(0, 0, 255);
        } else {
            graphics.setColor(255, 255, 255);
        }
        graphics.drawString("Aiuto", screenWidth / 2, y + 60, 1 | 16);
        graphics.setColor(255, 255, 255);
        graphics.drawString("Uscire", 4, screenHeight - 17, 4 | 16);
        graphics.drawString("Seleziona", screenWidth - 60, screenHeight - 17, 4 | 16);
    }

    /**
     * Five rows 18 px apart: rank at x 15, name at x 40 and score at x 110.
     */
    public void drawHighScores(Graphics graphics) {
        int y = 35;
        graphics.setColor(255, 255, 255);
        graphics.drawString("CLASSIFICA", screenWidth / 2, y, 1 | 16);
        graphics.drawString("1", 15, y + 24, 4 | 16);
        graphics.drawString("" + playerNames[0], 40, y + 24, 4 | 16);
        graphics.drawString("" + playerScores[0], 110, y + 24, 4 | 16);
        graphics.drawString("2", 15, y + 42, 4 | 16);
        graphics.drawString("" + playerNames[1], 40, y + 42, 4 | 16);
        graphics.drawString("" + playerScores[1], 110, y + 42, 4 | 16);
        graphics.drawString("3", 15, y + 60, 4 | 16);
        graphics.drawString("" + playerNames[2], 40, y + 60, 4 | 16);
        graphics.drawString("" + playerScores[2], 110, y + 60, 4 | 16);
        graphics.drawString("4", 15, y + 78, 4 | 16);
        graphics.drawString("" + playerNames[3], 40, y + 78, 4 | 16);
        graphics.drawString("" + playerScores[3], 110, y + 78, 4 | 16);
        graphics.drawString("5", 15, y + 96, 4 | 16);
        graphics.drawString("" + playerNames[4], 40, y + 96, 4 | 16);
        graphics.drawString("" + playerScores[4], 110, y + 96, 4 | 16);
        graphics.drawString("OK", 4, screenHeight - 17, 4 | 16);
    }

    /**
     * Shows hits, shots, accuracy and pickups used, in the order getStats returns them.
     */
    public void drawStatistics(Graphics graphics) {
        int y = 35;
        graphics.setColor(255, 255, 255);
        graphics.drawString("STATISTICHE GIOCO", screenWidth / 2, y, 1 | 16);
        int[] stats = getStats();
        graphics.drawString("Bersagli Colpiti", 30, y + 24, 4 | 16);
        graphics.drawString("" + stats[0], 130, y + 24, 4 | 16);
        graphics.drawString("Colpi Sparati", 30, y + 42, 4 | 16);
        graphics.drawString("" + stats[1], 130, y + 42, 4 | 16);
        graphics.drawString("Accuratezza", 30, y + 60, 4 | 16);
        graphics.drawString("" + stats[2] + " %", 130, y + 60, 4 | 16);
        graphics.drawString("Potenziati", 30, y + 78, 4 | 16);
        graphics.drawString("" + stats[3], 130, y + 78, 4 | 16);
        graphics.drawString("OK", 4, screenHeight - 17, 4 | 16);
    }

    /**
     * Draws the two campaign items with the selected one in blue.
     */
    public void drawCampaignMenu(Graphics graphics) {
        int y = 60;
        if (menuIndex == 0) {
            graphics.setColor(0, 0, 255);
        } else {
            graphics.setColor(255, 255, 255);
        }
        graphics.drawString("Campaign", screenWidth / 2, y, 1 | 16);
        if (menuIndex == 1) {
            graphics.setColor(0, 0, 255);
        } else {
            graphics.setColor(255, 255, 255);
        }
        // greyed out until the last chapter has been reached
        if (unlockedChapters[5] == 0) {
            graphics.setColor(11250603);
        }
        graphics.drawString("Helter Skelter", screenWidth / 2, y + 20, 1 | 16);
        graphics.setColor(255, 255, 255);
        graphics.drawString("Indietro", 4, screenHeight - 17, 4 | 16);
        graphics.drawString("Seleziona", screenWidth - 60, screenHeight - 17, 4 | 16);
    }

	public void drawLevelSelect(Graphics g)
	{
		int y = 60;
		int index = 0;

		g.setColor(255,255,255);
		if (levelCursor == index) {
			g.setColor(0x0000FF);
		} else {
			g.setColor(0xFFFFFF);
		}
		// Locked chapters are drawn grey unless the cursor is on them.
		if (unlockedChapters[index] == 0 && levelCursor != index)
			g.setColor(0xABABAB);
		// index++ uses the value before the increment, so the rows sit at y 60, 80, 100 and so on.
		g.drawString(
			"Parigi",
			screenWidth / 2,
			y + index++ * 20,
			Graphics.HCENTER | Graphics.TOP
		);
		if (levelCursor == index) {
			g.setColor(0x0000FF);
		} else {
			g.setColor(0xFFFFFF);
		}
		if (unlockedChapters[index] == 0 && levelCursor != index)
			g.setColor(0xABABAB);
		g.drawString(
			"Transilvania",
			screenWidth / 2,
			y + index++ * 20,
			Graphics.HCENTER | Graphics.TOP
		);
		if (levelCursor == index) {
			g.setColor(0x0000FF);
		} else {
			g.setColor(0xFFFFFF);
		}
		if (unlockedChapters[index] == 0 && levelCursor != index)
			g.setColor(0xABABAB);
		g.drawString(
			"Diligenza",
			screenWidth / 2,
			y + index++ * 20,
			Graphics.HCENTER | Graphics.TOP
		);
		if (levelCursor == index) {
			g.setColor(0x0000FF);
		} else {
			g.setColor(0xFFFFFF);
		}
		if (unlockedChapters[index] == 0 && levelCursor != index)
			g.setColor(0xABABAB);
		g.drawString(
			"Foresta",
			screenWidth / 2,
			y + index++ * 20,
			Graphics.HCENTER | Graphics.TOP
		);
		if (levelCursor == index) {
			g.setColor(0x0000FF);
		} else {
			g.setColor(0xFFFFFF);
		}
		if (unlockedChapters[index] == 0 && levelCursor != index)
			g.setColor(0xABABAB);
		g.drawString(
			"Castello",
			screenWidth / 2,
			y + index++ * 20,
			Graphics.HCENTER | Graphics.TOP
		);
		if (levelCursor == index) {
			g.setColor(0x0000FF);
		} else {
			g.setColor(0xFFFFFF);
		}
		if (unlockedChapters[index] == 0 && levelCursor != index)
			g.setColor(0xABABAB);
		g.drawString(
			"Il Laboratorio di Dracula",
			screenWidth / 2,
			y + index++ * 20,
			Graphics.HCENTER | Graphics.TOP
		);

		g.setColor(255,255,255);
		g.drawString("Indietro", 4, screenHeight - 17, Graphics.TOP | Graphics.LEFT);
		g.drawString("Seleziona", screenWidth - 60, screenHeight - 17, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Draws the three option rows; the selected one is blue and the sound row shows On or Off.
	 */
	public void drawOptions(Graphics g)
	{
		g.setColor(255,255,255);
		int y = 60;
		if (optionIndex == 0)
		{
			g.setColor(0x0000FF);
		} else {
			g.setColor(255,255,255);
		}

		g.drawString(
			"Info",
			screenWidth / 2,
			y,
			Graphics.HCENTER | Graphics.TOP
		);
		if (optionIndex == 1)
		{
			g.setColor(0x0000FF);
		} else {
			g.setColor(255,255,255);
		}

		g.drawString(
			("Suoni  "+(soundEnabled==1? "On": "Off")),
			screenWidth / 2,
			y + 20,
			Graphics.HCENTER | Graphics.TOP
		);

		if (optionIndex == 2)
		{
			g.setColor(0x0000FF);
		} else {
			g.setColor(255,255,255);
		}

		// Only defaultDifficulty values 0, 1 and 2 have a label. Any other value leaves the third row
		// blank.
		if (defaultDifficulty == 0)
			g.drawString(
				"Facile",
				screenWidth / 2,
				y + 40,
				Graphics.HCENTER | Graphics.TOP
			);
		if (defaultDifficulty == 1)
			g.drawString(
				"Normale",
				screenWidth / 2,
				y + 40,
				Graphics.HCENTER | Graphics.TOP
			);
		if (defaultDifficulty == 2)
			g.drawString(
				"Esperto",
				screenWidth / 2,
				y + 40,
				Graphics.HCENTER | Graphics.TOP
			);

		g.setColor(255,255,255);
		g.drawString("Indietro", 2, screenHeight - 15, Graphics.TOP | Graphics.LEFT);
		g.drawString("Seleziona", screenWidth - 60, screenHeight - 17, Graphics.TOP | Graphics.LEFT);
	}

	public void drawHelp(Graphics g)
	{
		int y = 28;
		g.setColor(255,255,255);
		// 0x11 is HCENTER | TOP.
		g.drawString("AIUTO", screenWidth / 2, 32, 0x11);

		if (helpPage == 0)
		{
			g.drawString("Van Helsing, un mercenario",screenWidth / 2,y+24,0x11);
			g.drawString("divino contro il male, viene",screenWidth / 2,y+42,0x11);
			g.drawString("mandato su una missione dove", screenWidth / 2, y+60, 0x11);
			g.drawString("potrebbe scoprire la verit\u00e0",screenWidth / 2,y+78,0x11);
			g.drawString("su se stesso, il suo passato," , screenWidth / 2,y+96,0x11);
			g.drawString("suo destino. La sua missione", screenWidth / 2, y+114, 0x11);
			g.drawString("consiste nell'annientare il", screenWidth / 2, y+132, 0x11);
		}
		if (helpPage == 1)
		{
			g.drawString("suo famigerato nemico Conte", screenWidth / 2, y+24, 0x11);
			g.drawString("Vlasdislaus Dracula, prima", screenWidth / 2, y+42, 0x11);
			g.drawString("che riesca a propagare il",screenWidth/2,y+60,0x11);
			g.drawString("dono della vita eterna nei", screenWidth / 2, y+78, 0x11);
			g.drawString("suoi migliaia di seguaci",screenWidth / 2, y+96, 0x11);
			g.drawString("chiaramente una catastrofe",screenWidth / 2, y+114, 0x11);
			g.drawString("per l'umanit\u00e0 se riuscir\u00e0", screenWidth / 2, y+132, 0x11);
			g.drawString("nel suo intento", screenWidth / 2, y+150, 0x11);
		}
		if (helpPage == 2)
		{
			g.drawString("Controlli", screenWidth / 2, y+24, 0x11);
			g.drawString("Su", 25, y+43, Graphics.TOP | Graphics.LEFT);
			g.drawString("Muovi sopra",75,y+43,Graphics.TOP | Graphics.LEFT);
			g.drawString("Giu",25,y+59,Graphics.TOP|Graphics.LEFT);
			g.drawString("Muovi in basso",75,y+59,Graphics.TOP|Graphics.LEFT);
			g.drawString("Sinistra", 25, y+75, Graphics.TOP | Graphics.LEFT);
			g.drawString("Vai a sinistra",75,y+75,Graphics.TOP | Graphics.LEFT);
			g.drawString("Destra", 25, y+91, Graphics.TOP | Graphics.LEFT);
			g.drawString("Vai a destra",75,y+91,Graphics.TOP | Graphics.LEFT);
			g.drawString("OK",25,y+107,Graphics.TOP|Graphics.LEFT);
			g.drawString("Attacco / Spara",75,y+107,Graphics.TOP|Graphics.LEFT);
		}
		if (helpPage == 3)
		{
			g.drawString("Armi da sparo", screenWidth / 2, y+24, 0x11);
			g.drawString("Direzionali", screenWidth / 2, y+40, 0x11);
			g.drawString("1", 25, y+56, Graphics.TOP | Graphics.LEFT);
			g.drawString("Spara in ",65,y+56,Graphics.TOP | Graphics.LEFT);
			g.drawString("diagonale sinistra", 65, y+72, Graphics.TOP | Graphics.LEFT);
			g.drawString("*/#", 25, y+88, Graphics.TOP | Graphics.LEFT);
			g.drawString("Spara direttamente",65,y+88,Graphics.TOP | Graphics.LEFT);
			g.drawString("sopra", 65, y+104, Graphics.TOP | Graphics.LEFT);
			g.drawString("0", 25, y+120, Graphics.TOP | Graphics.LEFT);
			g.drawString("Spara in ",65,y+120,Graphics.TOP | Graphics.LEFT);
			g.drawString("diagonale / destra", 65, y+136, Graphics.TOP | Graphics.LEFT);
		}
		if (helpPage == 4)
		{
			g.drawString("Armi da sparo", screenWidth / 2, y+24, 0x11);
			g.drawString("Direzionali", screenWidth / 2, y+40, 0x11);
			g.drawString("2", 25, y+56, Graphics.TOP | Graphics.LEFT);
			g.drawString("Attacco / Spara",65,y+56,Graphics.TOP | Graphics.LEFT);
			g.drawString("Sinistra", 65, y+72, Graphics.TOP | Graphics.LEFT);
			g.drawString("9", 25, y+88, Graphics.TOP | Graphics.LEFT);
			g.drawString("Attacco / Spara",65,y+88,Graphics.TOP | Graphics.LEFT);
			g.drawString("Destra", 65, y+104, Graphics.TOP | Graphics.LEFT);
		}
		if (helpPage == 5)
		{
			g.drawString("Diligenza", screenWidth / 2, y+24, 0x11);
			g.drawString("D-mouse su", 10, y+56, Graphics.TOP | Graphics.LEFT);
			g.drawString("Spara direttamente",60,y+72,Graphics.TOP | Graphics.LEFT);
			g.drawString("sopra", 60, y+88, Graphics.TOP | Graphics.LEFT);
			g.drawString("D-mouse In gi\u00f9", 10, y+104, Graphics.TOP | Graphics.LEFT);
			g.drawString("ti abbassi", 60, y+120, Graphics.TOP | Graphics.LEFT);
		}
		if (helpPage == 6)
		{
			g.drawString("Suggerimento", screenWidth / 2, y+24, 0x11);
			g.drawString("la balestra pu\u00f2 sparare", screenWidth / 2, y+56, 0x11);
			g.drawString("in diagonale & orizzontale,", screenWidth / 2, y+72, 0x11);
			g.drawString("la rivoltella - solo", screenWidth / 2, y+88, 0x11);
			g.drawString("in orizzontale", screenWidth / 2, y+104, 0x11);
		}
		g.drawString("Menu", 4, screenHeight - 17, Graphics.TOP | Graphics.LEFT);
		// The last page shows no next label, because the select key no longer advances there.
		if (helpPage < 6)
			g.drawString("Prossimo", screenWidth - 50, screenHeight - 17, Graphics.TOP | Graphics.LEFT);
	}

	public void drawCredits(Graphics g)
	{
		g.setColor(255, 255, 255);
		int y = 27;
		g.drawString("CREDITS", screenWidth / 2, 32, 0x11);
		g.drawString("Van Helsing \u00e8 un marchio", screenWidth / 2, y+22, 0x11);
		g.drawString("registrato con diritti ",screenWidth / 2, y+38,0x11);
		g.drawString("appartenenti a Acme ",screenWidth / 2, y+54,0x11);
		g.drawString("Pictures Licenza di Acme" ,screenWidth / 2, y+70,0x11);
		g.drawString("Pictures Licenze LLP. Tutti", screenWidth / 2, y+86, 0x11);
		g.drawString("i diritti sono riservati", screenWidth / 2, y+102, 0x11);
		g.drawString("Sviluppato da: Studio Alfa in",screenWidth / 2, y+118,0x11);
		g.drawString("associazione con Studio Beta",screenWidth/2,y+134,0x11);
		g.drawString("e Studio Gamma Ltd.", screenWidth / 2, y+150, 0x11);
		g.drawString("Menu", 4, screenHeight - 17, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Picks the track by level range: 0 to 7, 8 to 11, 12 to 14, and 15 or 16. Any other value
	 * plays nothing.
	 */
	public void playLevelMusic()
	{
		if (levelIndex >= 0 && levelIndex <= 7)
		{
			soundPlayer.playParis();
		} else
		if (levelIndex >= 8 && levelIndex <= 11)
		{
			soundPlayer.playForest();
		} else
		if (levelIndex >= 12 && levelIndex <= 14)
		{
			soundPlayer.playCastle();
		} else
		if (levelIndex == 15 || levelIndex == 16)
		{
			soundPlayer.playDracula();
		}
	}

	// Tiles 1..20 are 24x24 cells cut from the backdrop sheet, five cells per row;
	// negative tiles are plain coloured squares.
	public void drawTiles(Graphics g)
	{
		// Covers the tile indices from firstTile up to, but not including, endTile. renderFrame
		// sets these 10 apart, which is one column of tilesPerColumn tiles.
		for (int i = firstTile; i < endTile; ++i)
		{
			// Tile i sits in column i / tilesPerColumn and row i % tilesPerColumn. With a size of 24 and
			// tilesPerColumn 10, i = 23 gives column 2, row 3, so it lands at x = 48 + mapOffsetX and y =
			// 72 + mapOffsetY.
			tileX = tilePixels * (i / tilesPerColumn) + mapOffsetX;
			tileY = tilePixels * (i % tilesPerColumn) + mapOffsetY;

			// Cell n (1 to 20) sits at column (n-1) % 5 and row (n-1) / 5 of the sheet, so the
			// sheet is drawn shifted by that cell's offset under a 24-pixel clip. Example: tile 13
			// is drawn at tileX - 48, tileY - 48, so sheet pixel (48, 48) lands on the tile.
			switch (levelTiles[levelIndex][i])
			{
				case -41:
					g.setColor(0xA0CBF8);
					g.fillRect(tileX, tileY, 24, 24);
					break;
				case -4:
					g.setColor(0xA0CBF8);
					g.fillRect(tileX, tileY, 24, 24);
					break;
				case -3:
					g.setColor(0x8ACBF8);
					g.fillRect(tileX, tileY, 24, 24);
					break;
				case -2:
					g.setColor(0xADB5B5);
					g.fillRect(tileX, tileY, 24, 24);
					break;
				case -1:
					g.setColor(0xDDDDDD);
					g.fillRect(tileX, tileY, 24, 24);
					break;
				case 1:
					g.setClip(tileX, tileY, 24, 24);
					g.drawImage(backdrop, tileX, tileY, Graphics.TOP|Graphics.LEFT);
					g.setClip(0, 0, screenWidth, screenHeight);
					break;
				case 2:
					g.setClip(tileX, tileY, 24, 24);
					g.drawImage(backdrop, tileX - 24, tileY, Graphics.TOP|Graphics.LEFT);
					g.setClip(0, 0, screenWidth, screenHeight);
					break;
				case 3:
					g.setClip(tileX, tileY, 24, 24);
					g.drawImage(backdrop, tileX - 48, tileY, Graphics.TOP|Graphics.LEFT);
					g.setClip(0, 0, screenWidth, screenHeight);
					break;
				case 4:
					g.setClip(tileX, tileY, 24, 24);
					g.drawImage(backdrop, tileX - 72, tileY, Graphics.TOP|Graphics.LEFT);
					g.setClip(0, 0, screenWidth, screenHeight);
					break;
				case 5:
					g.setClip(tileX, tileY, 24, 24);
					g.drawImage(backdrop, tileX - 96, tileY, Graphics.TOP|Graphics.LEFT);
					g.setClip(0, 0, screenWidth, screenHeight);
					break;
				case 6:
					g.setClip(tileX, tileY, 24, 24);
					g.drawImage(backdrop, tileX, tileY - 24, Graphics.TOP|Graphics.LEFT);
					g.setClip(0, 0, screenWidth, screenHeight);
					break;
				case 7:
					g.setClip(tileX, tileY, 24, 24);
					g.drawImage(backdrop, tileX - 24, tileY - 24, Graphics.TOP|Graphics.LEFT);
					g.setClip(0, 0, screenWidth, screenHeight);
					break;
				case 8:
					g.setClip(tileX, tileY, 24, 24);
					g.drawImage(backdrop, tileX - 48, tileY - 24, Graphics.TOP|Graphics.LEFT);
					g.setClip(0, 0, screenWidth, screenHeight);
					break;
				case 9:
					g.setClip(tileX, tileY, 24, 24);
					g.drawImage(backdrop, tileX - 72, tileY - 24, Graphics.TOP|Graphics.LEFT);
					g.setClip(0, 0, screenWidth, screenHeight);
					break;
				case 10:
					g.setClip(tileX, tileY, 24, 24);
					g.drawImage(backdrop, tileX - 96, tileY - 24, Graphics.TOP|Graphics.LEFT);
					g.setClip(0, 0, screenWidth, screenHeight);
					break;
				case 11:
					g.setClip(tileX, tileY, 24, 24);
					g.drawImage(backdrop, tileX, tileY - 48, Graphics.TOP|Graphics.LEFT);
					g.setClip(0, 0, screenWidth, screenHeight);
					break;
				case 12:
					g.setClip(tileX, tileY, 24, 24);
					g.drawImage(backdrop, tileX - 24, tileY - 48, Graphics.TOP|Graphics.LEFT);
					g.setClip(0, 0, screenWidth, screenHeight);
					break;
				case 13:
					g.setClip(tileX, tileY, 24, 24);
					g.drawImage(backdrop, tileX - 48, tileY - 48, Graphics.TOP|Graphics.LEFT);
					g.setClip(0, 0, screenWidth, screenHeight);
					break;
				case 14:
					g.setClip(tileX, tileY, 24, 24);
					g.drawImage(backdrop, tileX - 72, tileY - 48, Graphics.TOP|Graphics.LEFT);
					g.setClip(0, 0, screenWidth, screenHeight);
					break;
				case 15:
					g.setClip(tileX, tileY, 24, 24);
					g.drawImage(backdrop, tileX - 96, tileY - 48, Graphics.TOP|Graphics.LEFT);
					g.setClip(0, 0, screenWidth, screenHeight);
					break;
				case 16:
					g.setClip(tileX, tileY, 24, 24);
					g.drawImage(backdrop, tileX, tileY - 72, Graphics.TOP|Graphics.LEFT);
					g.setClip(0, 0, screenWidth, screenHeight);
					break;
				case 17:
					g.setClip(tileX, tileY, 24, 24);
					g.drawImage(backdrop, tileX - 24, tileY - 72, Graphics.TOP|Graphics.LEFT);
					g.setClip(0, 0, screenWidth, screenHeight);
					break;
				case 18:
					g.setClip(tileX, tileY, 24, 24);
					g.drawImage(backdrop, tileX - 48, tileY - 72, Graphics.TOP|Graphics.LEFT);
					g.setClip(0, 0, screenWidth, screenHeight);
					break;
				case 19:
					g.setClip(tileX, tileY, 24, 24);
					g.drawImage(backdrop, tileX - 72, tileY - 72, Graphics.TOP|Graphics.LEFT);
					g.setClip(0, 0, screenWidth, screenHeight);
					break;
				case 20:
					g.setClip(tileX, tileY, 24, 24);
					g.drawImage(backdrop, tileX - 96, tileY - 72, Graphics.TOP|Graphics.LEFT);
					g.setClip(0, 0, screenWidth, screenHeight);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Draws one play frame in layers: sky sprites on the clock levels, the tile map, pickups,
	 * units and hero sorted by y, then blast, splat and projectile, the carriage on level 8, the
	 * HUD, the exit arrow and the letterbox. Once finalShown is set, the final image replaces the
	 * map and the world. Errors are logged and end the frame early.
	 */
	public void renderFrame(Graphics g){

		try {

			if (!finalShown)
			{
				// The moon and cloud are painted before the tiles. The map therefore covers
				// them except where tiles draw nothing.
				if (((levelIndex == 15) || (levelIndex == 16)) && !draculaVanished)
				{
					moonSprite.setDirty(true);
					cloudSprite.setDirty(true);
					moonSprite.draw(g);
					cloudSprite.draw(g);
				}

				// Converts the scroll offset into the first visible tile index. For example,
				// mapOffsetX = -30 and mapOffsetY = 0 give firstColumn = 1 and firstRow = 0, so firstTile = 10,
				// endTile = 20, and drawing starts at column 1.
				int scrollY = -mapOffsetY;
				int firstRow = scrollY / tilePixels;

				int firstColumn = -mapOffsetX;
				firstColumn = firstColumn / tilePixels;
				firstTile = (firstRow+(tilesPerColumn*firstColumn));
				if (firstTile < 0) firstTile = -firstTile;
				endTile = (firstTile + 10);

				drawTiles(g);

				// Draws one column plus extraColumns more: 8 columns in total, or 9 on level 8. On
				// level 8 the map is shifted left by up to 23 pixels, and the extra column fills
				// the gap at the right edge.
				if (levelIndex == 8)
					extraColumns = 8;
				else
					extraColumns = 7;

				for (int i = 0; i < extraColumns; ++i)
				{
					// Each pass moves one column to the right.
					firstTile = firstTile+tilesPerColumn;
					endTile = (firstTile + 10);

					drawTiles(g);
				}

				if (levelIndex == 8)
				{
					// level 8 scrolls the map to the left and wraps after one tile
					if (-mapOffsetX < 23)
						--mapOffsetX;
					else
						mapOffsetX = 0;
				} else {
					mapOffsetX = 0;
					mapOffsetY = 0;
				}
			}
			else {
				// This code never clears the flag. Once the final image has shown, the boss,
				// pickups, units, splat and projectile stay hidden, and the letterbox turns white.
				draculaVanished = true;
				g.setColor(0);
				g.fillRect(0, 0, viewWidth, viewHeight);

				if (finalImage == null){
					try {
						finalImage = Image.createImage("/final.png");
					} catch (IOException ioe) { System.out.println("image error "+ioe);}
				}
				// The anchor 0x21 is HCENTER|BOTTOM: the image is centred on halfViewWidth and its
				// bottom edge sits at viewHeight.
				g.drawImage(finalImage, halfViewWidth, viewHeight, 0x21);
			}

			// On the clock levels the clock face and hands are drawn above the map.
			if (((levelIndex == 15) || (levelIndex == 16)) && !draculaVanished)
			{
				clockSprite.setDirty(true);
				clockSprite.draw(g);
				drawClock(g);
			}

			if (!draculaVanished)
			{
				int i;

				for (i = 0; i < 3; i++)
				{
					if (pickupShown[i])
					{
						pickupSprites[i].setDirty(true);
						pickupSprites[i].draw(g);
					}
				}

				// units above the hero are drawn before it, the others after it
				for (i = 1; i < unitCount; i++)
				{
					enemies[i].setDirty(true);
					if (unitY[i] < heroY) enemies[i].draw(g);
				}

				// enemies[0] is drawn whatever unitCount is. In each pass it is painted after
				// the other units.
				enemies[0].setDirty(true);
				if (unitY[0] < heroY)
					enemies[0].draw(g);

				// The hero is drawn between the two unit passes, so units with a smaller y appear
				// behind it.
				hero.setDirty(true);
				hero.draw(g);

				for (int unit = 1; unit < unitCount; unit++) {
					if (unitY[unit] >= heroY) enemies[unit].draw(g);
				}

				if (unitY[0] >= heroY)
					enemies[0].draw(g);

				blastSprite.setDirty(true);
				blastSprite.draw(g);

				// Only state 2 shows splatSprite, stepping through its frames once. In any other state
				// it is hidden and not painted.
				if (splatSprite.getState() != 2)
					splatSprite.setVisible(false);
				else {
					splatSprite.advance(false);
					splatSprite.setDirty(true);
					splatSprite.draw(g);
				}
				drawProjectile(g);
			}

			// The carriage sprites are drawn over the units and the hero.
			if (levelIndex == 8)
			{
				carriageSprite.setDirty(true);
				horseSprite.setDirty(true);
				horseHeadSprite.setDirty(true);
				frontWheelSprite.setDirty(true);
				backWheelSprite.setDirty(true);

				carriageSprite.draw(g);
				horseSprite.draw(g);
				horseHeadSprite.draw(g);
				frontWheelSprite.draw(g);
				backWheelSprite.draw(g);
			}

			if (!finalShown)
				drawHud(g);

			// blinking arrow at the right edge of the screen
			if (screenState == 9 && !(levelIndex == 8) && !(levelIndex == 16))
			{
				final int warningX = viewWidth-2;
				final int warningY = viewHeight/2;
				final int warningType = 3;
				// arrowBlinkTick counts 0..7. The arrow is drawn on counts 0, 1 and 2 and hidden on 3..7,
				// so it shows 3 frames out of every 8.
				if (arrowBlinkTick < 3)
				{
					drawArrow(g,warningX,warningY,(byte)warningType);
					++arrowBlinkTick;
				} else {
					if (arrowBlinkTick > 6)
						arrowBlinkTick = 0;
					else
						++arrowBlinkTick;
				}
			}
			if (!inPlay)
			{
				if (!draculaVanished)
					drawLetterbox(g,0x000000);
				else
					drawLetterbox(g,0xffffff);
			}

		} catch(Throwable e){
			System.err.println(e);
			e.printStackTrace();
			errorLog += e;
		}
	}

    /**
     * Draws the 24-pixel top band, only while dirty is set: on the left the hero portrait, energy
     * cells, ammo and lives; on the right the opponent's portrait, cells and name.
     */
    public void drawHud(Graphics g) {
        if (dirty) {
            int healthBarColor = 0x26d78c;
            int opponentBarColor = healthBarColor;
            g.setClip(viewLeft, 0, 208, 24);
            g.setColor(0x000000);
            g.fillRect(viewLeft, 0, 0xd0, 24);

            byte portraitIdx;
            if (!wolfForm) portraitIdx = 0;
            else portraitIdx = 3;

            drawPortrait(portraitIdx, viewLeft + portraitSprite.getHalfWidth(), 0, g);

            int opponentPortrait = 1;
            String rightName = "Hyde";
            // The opponent's kind picks the portrait and name; any kind without a case keeps the
            // first-portrait defaults.
            switch (spawnData[levelIndex][opponentGroupBase]) {
                default:
                    break;
                case 2:
                    opponentPortrait = 2;
                    rightName = "Marishka";
                    break;
                case 3:
                    opponentPortrait = 2;
                    rightName = "Aleera";
                    break;
                case 4:
                    opponentPortrait = 2;
                    rightName = "Verona";
                    break;
                case 6:
                    opponentPortrait = 3;
                    rightName = "WolfMan";
                    break;
                case 7:
                    opponentPortrait = 4;
                    rightName = "Dracula";
                    break;
            }

            int bar = 0;
            // Example: energy 47 fills 4 of the 10 cells in the middle colour, since 47 lies
            // between 26 and 49. At 25 or less the low colour is used.
            energyBars = energy / 10;
            if (energy < 50 && energy > 25)
                healthBarColor = 0xd7a726;
            else if (energy <= 25)
                healthBarColor = 0xd74326;

            // At 25 or below, while energy is still above 0, the bar is drawn only on even
            // blinkTick values, which makes it blink.
            if (energy > 25 || energy <= 0 || blinkTick % 2 == 0) {
                g.setColor(healthBarColor);
                // Cell i is a 4 by 3 block at x 23 + 4i: filled cells first, then the empty ones
                // in black.
                for (; bar < energyBars; bar++)
                    g.fillRect(17 + bar * 4 + 6, 4, 4, 3);

                g.setColor(0x000000);
                for (; bar < 10; bar++)
                    g.fillRect(17 + bar * 4 + 6, 4, 4, 3);

                g.setColor(healthBarColor);
                g.drawRect(23, 4, 40, 3);
            }

            if (ammo > 0) {
                ScrollingImage spr = null;
                int ox = 0, oy = 0;
                // weaponType picks the icon (1 pistolSprite, 2 bowSprite). Other values draw only the
                // count.
                if (weaponType == 1) {
                    ox = 31;
                    oy = 10;
                    spr = pistolSprite;
                } else if (weaponType == 2) {
                    ox = 31;
                    oy = 10;
                    spr = bowSprite;
                }

                if (spr != null) {
                    spr.setOffset(45 + ox, 3 + oy);
                    spr.setVisible(true);
                    spr.setDirty(true);
                    spr.draw(g);
                }

                g.setColor(0xebee8c);
                g.setFont(Font.getFont(0, 1, 8));
                // Anchor 24 is RIGHT | TOP, so the count ends at x 93.
                g.drawString("" + ammo, 93, 10, 24);
            }

            g.setColor(0xebee8c);
            // A negative livesLeft is shown as x0.
            byte lives = (livesLeft >= 0 ? livesLeft : 0);
            g.setFont(Font.getFont(0, 1, 8));
            // Anchor 20 is LEFT | TOP.
            g.drawString("x" + lives, 23, 10, 20);

            // --- Right unit name + health ---
            int opponentBar = 0;
            // Same 10-point cells as the energy bar, read from the unit at opponentUnit.
            byte opponentFillRows = (byte) (unitHealth[opponentUnit] / 10);

            if (unitHealth[opponentUnit] < 50 && unitHealth[opponentUnit] > 25)
                opponentBarColor = 0xd7a726;
            else if (unitHealth[opponentUnit] <= 25)
                opponentBarColor = 0xd74326;

            // Levels 1, 5, 6, 10 and 13 show no opponent portrait, bar or name.
            if (levelIndex != 1 && levelIndex != 5 && levelIndex != 6 && levelIndex != 10 && levelIndex != 13) {
                drawPortrait(
                    (byte) opponentPortrait,
                    viewLeft + viewWidth + portraitSprite.getHalfWidth() - portraitSprite.getFrameWidth(),
                    0,
                    g
                );

                if (unitHealth[opponentUnit] > 25 || unitHealth[opponentUnit] <= 0 || blinkTick % 2 == 0) {
                    g.setClip(0, 0, 0xb0, 0xd0);
                    g.setColor(opponentBarColor);
                    // Opponent cells run from right to left: with viewLeft 0 and viewWidth 176,
                    // cell 0 is at x 135 and cell 9 at x 99.
                    for (; opponentBar < opponentFillRows; opponentBar++)
                        g.fillRect(-5 + viewLeft + viewWidth - 32 - 4 - opponentBar * 4, 4, 4, 3);

                    g.setColor(0x000000);
                    for (; opponentBar < 10; opponentBar++)
                        g.fillRect(-5 + viewLeft + viewWidth - 32 - 4 - opponentBar * 4, 4, 4, 3);

                    g.setColor(opponentBarColor);
                    // opponentBar is 10 after both loops, so x is cell 0 minus 36. The 40-pixel rect then
                    // spans all ten cells.
                    g.drawRect(-5 + viewLeft + viewWidth - 32 - 4 - (opponentBar - 1) * 4, 4, 40, 3);
                }

                g.setColor(0xebee8c);
                g.setFont(Font.getFont(0, 1, 8));
                g.drawString(rightName, -5 + viewLeft + viewWidth - 32 - 4 - 36, 10, 20);
            }

            dirty = false;
        }
    }

    /**
     * Draws the clock hands on levels 15 and 16 from the level's running time.
     */
    public void drawClock(Graphics g) {
        // tick is the number of elapsed GameTables.tickMillis periods, modulo 12.
        byte tick = (byte) ((levelTimes[levelIndex] / GameTables.tickMillis) % 0xc);

        if (tick != clockMinute) {
            clockMinute = tick;
            // clockHour advances by one only when the tick value changes to 0, which is once
            // every 12 ticks. Clamping to 0 keeps a negative remainder from indexing the tables.
            if (clockMinute <= 0) {
                clockMinute = 0;
                clockHour = (byte) ((clockHour + 1) % 0xc);
            }
        }

        // Both hands are drawn from the same point. clockMinute uses the longer offsets and
        // clockHour the shorter ones.
        byte minuteDx = longHandOffsets[clockMinute][0];
        byte minuteDy = longHandOffsets[clockMinute][1];
        byte hourDx = shortHandOffsets[clockHour][0];
        byte hourDy = shortHandOffsets[clockHour][1];

        // Clock is drawn inside the playfield viewport.
        int viewX = viewLeft;
        int viewY = this.viewY;
        int viewW = viewWidth;
        int viewH = viewHeight;

        g.setClip(viewX, viewY, viewW, viewH);
        g.setColor(0xffffff);
        g.drawLine(GameTables.clockCenterX, GameTables.clockCenterY, GameTables.clockCenterX + minuteDx, GameTables.clockCenterY + minuteDy);
        g.drawLine(GameTables.clockCenterX, GameTables.clockCenterY, GameTables.clockCenterX + hourDx, GameTables.clockCenterY + hourDy);
    }

    /**
     * Moves the shared portrait sprite to the given point and draws the given frame column there.
     */
    public void drawPortrait(byte frame, int x, int y, Graphics g) {
        portraitSprite.setOffsetX(x);
        portraitSprite.setOffsetY(y);
        portraitSprite.setFrameColumn(frame);
        portraitSprite.setDirty(true);
        portraitSprite.draw(g);
    }

    /**
     * Draws a filled red triangle out of lines inside the play clip. For dir 3 it stacks vertical
     * lines from x cx - 7 to cx, each 2*dx + 1 px tall as dx shrinks from 7 to 0, so the tip
     * points right at (cx, cy).
     */
    public void drawArrow(Graphics g, int cx, int cy, byte dir) {
        g.setColor(0xff0000);
        g.setClip(viewLeft, viewY + 24, viewWidth, viewHeight - 24);

        int size = 7;
        switch (dir) {
            default:
                break;

            case 3: // right arrow
                for (int dx = size; dx >= 0; dx--)
                    g.drawLine(cx - dx, cy - dx, cx - dx, cy + dx);
                break;

            case 1: // left arrow
                for (int dx = size; dx >= 0; dx--)
                    g.drawLine(cx + dx, cy - dx, cx + dx, cy + dx);
                break;

            case 2: // down arrow
                for (int dx = size; dx >= 0; dx--)
                    g.drawLine(cx - dx - size, cy - dx, cx + dx - size, cy - dx);
                break;

            case 0: // up arrow
                for (int dx = size; dx >= 0; dx--)
                    g.drawLine(cx - dx - size, cy + dx, cx + dx - size, cy + dx);
                break;
        }
    }

    /**
     * Draws the marker described by projectile. The initial mode of -1 from initLevel draws
     * nothing.
     */
    public void drawProjectile(Graphics g) {
        if (projectile[0] == 1) {
            // Each case draws a 4-pixel tail pointing back along the shot's travel, for example
            // (-4, 0) for a rightward shot and (4, 4) for an up-left one.
            int dx = 5, dy = 0;
            if (projectile[3] < 0 && projectile[4] == 0) {
                dx = 4;
                dy = 0;
            } else if (projectile[3] < 0 && projectile[4] < 0) {
                dx = 4;
                dy = 4;
            } else if (projectile[3] == 0 && projectile[4] < 0) {
                dx = 0;
                dy = 4;
            } else if (projectile[3] > 0 && projectile[4] < 0) {
                dx = -4;
                dy = 4;
            } else if (projectile[3] > 0 && projectile[4] == 0) {
                dx = -4;
                dy = 0;
            }

            g.setColor(0xff0000);
            g.drawLine(projectile[1], projectile[2], projectile[1] + dx, projectile[2] + dy);
        } else if (projectile[0] == 0) {
            g.setColor(0xffffff);
            // Pistol shots appear as a tiny white arc at the shot point.
            g.drawArc(projectile[1], projectile[2], 1, 1, 0, 360);
        }
    }

    /**
     * Starts a run: zeroes the score, refills the lives for the difficulty, clears this level's
     * time and goes to story state 100. Setting levelReady to true makes the next enterLevel or
     * initLevel(Graphics) call look up the story instead of building.
     */
    public void resetRun() {
        currentScore = 0L;
        levelBonus = 0L;
        initialized = true;
        hasLight = false;
        gameTime = 0L;
        accumulatedTime = 0L;
        levelTimes[levelIndex] = 0L;
        livesLeft = GameTables.startingLives[difficulty];
        heroStepX = 0;
        heroStepY = 0;
        levelReady = true;
        cutsceneActive = false;
        actionPending = false;
        screenState = 100;
        nextScreenState = 100;
    }

    /**
     * Level build used by the story paint for levels with no story text. With levelReady false it
     * builds the pickups and units as enterLevel does, loading any missing sheet along the way,
     * and then enters state 2. With levelReady true it maps the level to a story index and either
     * shows state 100 or clears levelReady, so the next call builds.
     */
    public void initLevel(Graphics g, int unusedLevelIndex) {
        // Exceptions are swallowed. If an image fails to load, the call returns with levelReady
        // still false, so the next call starts the build over with unitCount reset.
        try {
            this.textBlinkCounter = 1;
            if (!levelReady) {
                gameState = 2;
                this.levelBonus = 0L;
                this.battleOver = false;
                this.levelTimes[this.levelIndex] = 0L;
                this.unitCount = 0;
                this.opponentUnit = 0;
                this.opponentGroupBase = 0;
                this.consecutiveHits = 0;
                this.levelCleared = false;
                this.wolfForm = false;
                this.scrollSpeed = 0;
                this.heroSection = -1;
                this.blastSprite.setVisible(false);
                this.splatSprite.setVisible(false);
                // Mode -1 keeps drawProjectile idle, and -100 keeps the position off screen.
                this.projectile = new int[]{-1, -100, -100, 0, 0};
                if (this.levelIndex == 8) {
                    this.horseSprite = new ScrollingImage(this.horseImage, this.viewLeft, this.viewY + 24, this.viewWidth, this.viewHeight - 24);
                    this.carriageSprite = new ScrollingImage(this.carriageImage, this.viewLeft, this.viewY + 24, this.viewWidth, this.viewHeight - 24);
                    this.horseHeadSprite = new ScrollingImage(this.horseHeadImage, this.viewLeft, this.viewY + 24, this.viewWidth, this.viewHeight - 24);
                    this.frontWheelSprite = new ScrollingImage(this.frontWheelImage, this.viewLeft, this.viewY + 24, this.viewWidth, this.viewHeight - 24);
                    this.backWheelSprite = new ScrollingImage(this.backWheelImage, this.viewLeft, this.viewY + 24, this.viewWidth, this.viewHeight - 24);
                    this.horseSprite.setOffset(137, 169);
                    this.carriageSprite.setOffset(70, 159);
                    this.horseHeadSprite.setOffset(154, 167);
                    this.frontWheelSprite.setOffset(100, 175);
                    this.backWheelSprite.setOffset(34, 172);
                    this.heroSection = 1;
                } else if (this.levelIndex == 15 || this.levelIndex == 16) {
                    this.moonSprite = new ScrollingImage(this.moonImage, this.viewLeft, this.viewY + 24, this.viewWidth, this.viewHeight - 24);
                    this.cloudSprite = new ScrollingImage(this.cloudImage, this.viewLeft + 101 - 10, this.viewY + 24, 30, this.viewHeight - 24);
                    this.clockSprite = new ScrollingImage(this.clockImage, this.viewLeft, this.viewY, this.viewLeft + this.viewWidth, 48);
                    this.moonSprite.setOffset(112, 28);
                    this.cloudSprite.setOffset(25, 28);
                    this.clockSprite.setOffset(GameTables.clockCenterX + 1, GameTables.clockCenterY + 35);
                    this.moonSprite.setVisible(true);
                    this.cloudSprite.setVisible(true);
                    this.clockSprite.setVisible(true);
                    this.clockMinute = 0;
                    if (this.levelIndex == 15) {
                        this.clockHour = 7;
                    } else {
                        this.clockHour = 5;
                    }
                    this.draculaFlying = true;
                    this.endingRequested = false;
                }
                // Pickup 0 with value 2 hides only when energy is at least 100 and ammo is above
                // 0. Pickups 1 and 2 with value 2 hide whenever ammo is above 0. Any other value
                // hides the pickup. pickupShown always matches visibility.
                for (byte btn = 0; btn < 3; btn++) {
                    // 1 = always shown; 2 = shown unless the pickup's energy/ammo requirement is met
                    if (GameTables.pickupModes[this.difficulty][this.levelIndex][btn] == 1 || (GameTables.pickupModes[this.difficulty][this.levelIndex][btn] == 2 && !((btn != 0 || energy >= 100) && ammo > 0))) {
                        if (levelIndex != 8) {
                            switch (btn) {
                            case 0:
                                this.pickupSprites[btn].setOffset(this.viewLeft + this.viewWidth - 20, this.viewY + this.viewHeight - 60);
                                break;
                            case 1:
                                this.pickupSprites[btn].setOffset(this.viewLeft + this.viewWidth / 2, this.viewY + this.viewHeight - 60);
                                break;
                            case 2:
                                this.pickupSprites[btn].setOffset(this.viewLeft + 15, this.viewY + this.viewHeight - 40);
                                break;
                            }
                        } else if (btn == 0) {
                            // On level 8 the pickups come from sectionXs and sectionYs entries, and
                            // pickups 1 and 2 share one spot.
                            this.pickupSprites[btn].setOffset(GameTables.sectionXs[2] + 14,GameTables.sectionYs[4] - 12 - 15);
                        } else if (btn == 1 || btn == 2) {
                            this.pickupSprites[btn].setOffset(GameTables.sectionXs[4] + 8, GameTables.sectionYs[4] - 9 - 15);
                        }
                        this.pickupSprites[btn].setVisible(true);
                        this.pickupShown[btn] = true;
                    } else {
                        this.pickupSprites[btn].setVisible(false);
                        this.pickupShown[btn] = false;
                    }
                }
                // Example: level 5's groups have counts 1, 1, 5 and 5, so unitCount becomes 12.
                for (byte grp = 0; grp < spawnGroupCounts[this.levelIndex]; grp++) {
                    this.unitCount += spawnData[this.levelIndex][grp * 3 + 1];
                }
                this.unitX = new int[this.unitCount];
                this.unitY = new int[this.unitCount];
                this.unitTargetX = new int[this.unitCount];
                this.unitTargetY = new int[this.unitCount];
                this.facing = new byte[this.unitCount];
                this.dodgeTicks = new byte[this.unitCount];
                this.staggerTicks = new byte[this.unitCount];
                this.jumpStep = new byte[this.unitCount];
                this.monsterKind = new byte[this.unitCount];
                this.respawnTicks = new byte[this.unitCount];
                this.unitState = new byte[this.unitCount];
                this.unitHealth = new byte[this.unitCount];
                this.unitStepX = new short[this.unitCount];
                this.unitStepY = new short[this.unitCount];
                this.unitAlive = new boolean[this.unitCount];
                this.enemies = new AnimatedSprite[this.unitCount];
                byte grp = 1;
                for (byte i = 0; i < this.unitCount; i = (byte) (i + 1)) {
                    byte imageId = 9;
                    int columns = 17;
                    byte[][] frameDefs = brideFrames;
                    byte startState = 5;
                    Image sheet = null;
                    this.unitStepX[i] = 0;
                    this.unitStepY[i] = 0;
                    this.unitAlive[i] = true;
                    // grp points at the count byte of the current group; when i reaches that
                    // group's first index plus its count, grp jumps 3 bytes to the next group.
                    // Example for level 0: unit 0 reads kind 0 with grp 1, then at unit 1 the test
                    // 1 >= 1 + 0 moves grp to 4, so unit 1 is kind 8.
                    if (i >= spawnData[levelIndex][grp + 1] + spawnData[levelIndex][grp]) {
                        grp += 3;
                    }
                    // Health comes from monsterHealth by kind, except that kinds 0 and 6 use
                    // carriedHealth.
                    byte health = GameTables.monsterHealth[spawnData[levelIndex][grp - 1]];
                    this.monsterKind[i] = spawnData[levelIndex][grp - 1];
                    switch (this.monsterKind[i]) {
                    case 1:
                        imageId = 4;
                        columns = 4;
                        frameDefs = ratFrames;
                        if (this.ratImage == null) {
                            this.ratImage = Image.createImage("/rat.png");
                        }
                        sheet = this.ratImage;
                        break;
                    case 8:
                        imageId = 1;
                        columns = 3;
                        frameDefs = batFrames;
                        if (this.batImage == null) {
                            this.batImage = Image.createImage("/bat.png");
                        }
                        sheet = this.batImage;
                        break;
                    case 0:
                        imageId = 16;
                        columns = 20;
                        frameDefs = hydeFrames;
                        if (this.hydeImage == null) {
                            this.hydeImage = Image.createImage("/hyde.png");
                        }
                        sheet = this.hydeImage;
                        health = this.carriedHealth;
                        this.bossesLeft++;
                        break;
                    case 3:
                        if (this.aleeraImage == null) {
                            this.aleeraImage = Image.createImage("/bride.png");
                        }
                        sheet = this.aleeraImage;
                        startState = 0;
                        this.bossesLeft++;
                        break;
                    case 6:
                        imageId = 16;
                        columns = 16;
                        frameDefs = wolfFrames;
                        if (this.wolfImage == null) {
                            this.wolfImage = Image.createImage("/wolf.png");
                        }
                        sheet = this.wolfImage;
                        health = this.carriedHealth;
                        this.bossesLeft++;
                        break;
                    case 2:
                        if (this.marishkaImage == null) {
                            this.marishkaImage = Image.createImage("/bride.png");
                        }
                        sheet = this.marishkaImage;
                        startState = 0;
                        this.bossesLeft++;
                        break;
                    case 4:
                        if (this.veronaImage == null) {
                            this.veronaImage = Image.createImage("/bride.png");
                        }
                        sheet = this.veronaImage;
                        startState = 0;
                        this.bossesLeft++;
                        break;
                    case 7:
                        try {
                            imageId = 16;
                            columns = 31;
                            frameDefs = draculaFrames;
                            sheet = Image.createImage("/dracula.png");
                            this.bossesLeft++;
                        } catch (Exception e) {
                        }
                        break;
                    case 5:
                        imageId = 7;
                        columns = 9;
                        frameDefs = pigmyFrames;
                        if (this.pigmyImage == null) {
                            this.pigmyImage = Image.createImage("/pigmy.png");
                        }
                        sheet = this.pigmyImage;
                        break;
                    }
                    this.enemies[i] = new AnimatedSprite(sheet, columns, imageId, frameDefs, this.viewLeft, this.viewY + 24, this.viewWidth, this.viewHeight - 24);
                    this.unitX[i] = pickSpawnX(this.enemies[i], spawnBand(this.monsterKind[i]));
                    this.unitY[i] = pickSpawnY(this.enemies[i], spawnBand(this.monsterKind[i]));
                    this.unitTargetX[i] = this.unitX[i];
                    this.unitTargetY[i] = this.unitY[i];
                    this.unitHealth[i] = health;
                    // The starting facing is random: 1 (left) or 9 (right).
                    switch (Math.abs(Math.abs(this.random.nextInt()) % 2)) {
                    default:
                        imageId = 0;
                        break;
                    case 0:
                        imageId = 1;
                        break;
                    case 1:
                        imageId = 9;
                        break;
                    }
                    this.facing[i] = imageId;
                    this.jumpStep[i] = -1;
                    this.dodgeTicks[i] = -1;
                    this.staggerTicks[i] = -1;
                    this.enemies[i].setOffsetX(this.unitX[i]);
                    this.enemies[i].setOffsetY(this.unitY[i]);
                    // With spawnInWaves set, units past index 5 get type -1 and are hidden. Units 0 to
                    // 5 keep their type.
                    if (this.spawnInWaves && i > 5) {
                        if (i > 5) {
                            this.unitState[i] = -1;
                            this.enemies[i].setVisible(false);
                        }
                    } else {
                        this.unitState[i] = startState;
                    }
                }
                this.screenState = 2;
                this.levelReady = true;
                return;
            }
            // Maps levels that have a story to the index kept in globalTimer: 0 for level 0, 1 for
            // 4, 10 for 6, 2 for 8, 3 for 9, 4 for 12, 5 for 15 and 6 for 16.
            byte timerIdx = -1;
            gameState = 1;
            switch (this.levelIndex) {
            case 0:
                timerIdx = 0;
                break;
            case 4:
                timerIdx = 1;
                break;
            case 6:
                timerIdx = 10;
                break;
            case 8:
                timerIdx = 2;
                break;
            case 9:
                timerIdx = 3;
                break;
            case 12:
                timerIdx = 4;
                break;
            case 15:
                timerIdx = 5;
                break;
            case 16:
                timerIdx = 6;
                break;
            }
            globalTimer = timerIdx;
            // A level with a story goes to state 100; any other clears levelReady so the next call
            // builds it.
            if (timerIdx != -1) {
                this.screenState = 100;
                storyPaints = 0;
                bossPhase = 0;
            } else {
                this.levelReady = false;
            }
        } catch (Exception e2) {
        }
    }

    /**
     * Build used when the player continues from a story screen. With levelReady false it resets
     * the level state, sets up the carriage or clock sprites, places the pickups, builds every
     * unit from spawnData and shows this canvas in state 2. With levelReady true it only checks
     * whether the level has story text. Sheets come from loadSpriteImages and are not loaded here.
     */
    public void enterLevel() {
        int setupStep = 0;
        int currentUnit = 0;

        // setupStep and currentUnit record the last step and unit reached, so the outer catch can print
        // where setup failed.
        try {
            setupStep = 0;
            textBlinkCounter = 1;
            if (!levelReady) {
                setupStep = 2;
                gameState = 2;
                levelBonus = 0L;
                battleOver = false;
                levelTimes[levelIndex] = 0L;
                unitCount = 0;
                opponentUnit = 0;
                opponentGroupBase = 0;
                consecutiveHits = 0;
                levelCleared = false;
                wolfForm = false;
                scrollSpeed = 0;
                heroSection = -1;
                blastSprite.setVisible(false);
                splatSprite.setVisible(false);
                // projectile: {active flag (-1 = none), x, y, dx, dy}
                projectile = new int[]{-1, -100, -100, 0, 0};

                try {
                    if (levelIndex == 8) {
                        setupStep = 3;
                        horseSprite = new ScrollingImage(horseImage, viewLeft, viewY + 24, viewWidth, viewHeight - 24);
                        carriageSprite = new ScrollingImage(carriageImage, viewLeft, viewY + 24, viewWidth, viewHeight - 24);
                        horseHeadSprite = new ScrollingImage(horseHeadImage, viewLeft, viewY + 24, viewWidth, viewHeight - 24);
                        frontWheelSprite = new ScrollingImage(frontWheelImage, viewLeft, viewY + 24, viewWidth, viewHeight - 24);
                        backWheelSprite = new ScrollingImage(backWheelImage, viewLeft, viewY + 24, viewWidth, viewHeight - 24);
                        // These are the starting positions; updateCarriage bobs and slides the
                        // sprites from here.
                        horseSprite.setOffset(137, 169);
                        carriageSprite.setOffset(70, 159);
                        horseHeadSprite.setOffset(154, 167);
                        frontWheelSprite.setOffset(100, 175);
                        backWheelSprite.setOffset(34, 172);
                        // The hero starts in section 1, on the carriage.
                        heroSection = 1;
                    } else if (levelIndex == 15 || levelIndex == 16) {
                        setupStep = 4;
                        moonSprite = new ScrollingImage(moonImage, viewLeft, viewY + 24, viewWidth, viewHeight - 24);
                        cloudSprite = new ScrollingImage(cloudImage, viewLeft + 101 - 10, viewY + 24, 30, viewHeight - 24);
                        clockSprite = new ScrollingImage(clockImage, viewLeft, viewY, viewLeft + viewWidth, 48);
                        moonSprite.setOffset(112, 28);
                        cloudSprite.setOffset(25, 28);
                        clockSprite.setOffset(GameTables.clockCenterX + 1, GameTables.clockCenterY + 35);
                        moonSprite.setVisible(true);
                        cloudSprite.setVisible(true);
                        clockSprite.setVisible(true);
                        clockMinute = 0;
                        // Clock start hours are 7 on level 15 and 5 on level 16, both with the
                        // minute hand at 0.
                        if (levelIndex == 15) {
                            setupStep = 5;
                            clockHour = 7;
                        } else {
                            setupStep = 6;
                            clockHour = 5;
                        }

                        draculaFlying = true;
                        endingRequested = false;
                    }
                } catch (Exception ex) {
                    // The exception is swallowed so pickup and unit setup still run.
                    System.out.println("GGGGG EXEP " + ex);
                }

                setupStep = 7;

                int group;
                for (int i = 0; i < 3; ++i) {
                    // A pickup shows only when its mode is 1, or 2 while the matching need
                    // holds: slot 0 needs energy below 100, any slot shows when ammo is 0 or less.
                    // This is the same test the respawn pass in updatePlay uses.
                    if (GameTables.pickupModes[difficulty][levelIndex][i] != 1 && (GameTables.pickupModes[difficulty][levelIndex][i] != 2 || (i != 0 || energy >= 100) && ammo > 0)) {
                        pickupSprites[i].setVisible(false);
                        pickupShown[i] = false;
                    } else {
                        // Default pickup spots: health near the lower right, pistol at the middle
                        // of the bottom, bow at the lower left. Level 8 places them from sectionXs
                        // and sectionYs entries instead.
                        if (levelIndex != 8) {
                            switch (i) {
                                case 0:
                                    pickupSprites[i].setOffset(viewLeft + viewWidth - 20, viewY + viewHeight - 60);
                                    break;
                                case 1:
                                    pickupSprites[i].setOffset(viewLeft + viewWidth / 2, viewY + viewHeight - 60);
                                    break;
                                case 2:
                                    pickupSprites[i].setOffset(viewLeft + 15, viewY + viewHeight - 40);
                                    break;
                                default:
                            }
                        } else if (i == 0) {
                            pickupSprites[i].setOffset(GameTables.sectionXs[2] + 14, GameTables.sectionYs[4] - 12 - 15);
                        } else if (i == 1 || i == 2) {
                            pickupSprites[i].setOffset(GameTables.sectionXs[4] + 8, GameTables.sectionYs[4] - 9 - 15);
                        }

                        pickupSprites[i].setVisible(true);
                        pickupShown[i] = true;
                    }
                }

                setupStep = 8;

                for (group = 0; group < spawnGroupCounts[levelIndex]; ++group) {
                    // Adds each group's count. unitCount is a byte, so a level's total must stay
                    // at or below 127 or the compound add wraps.
                    unitCount += spawnData[levelIndex][group * 3 + 1];
                }

                setupStep = 9;
                unitX = new int[unitCount];
                unitY = new int[unitCount];
                unitTargetX = new int[unitCount];
                unitTargetY = new int[unitCount];
                facing = new byte[unitCount];
                dodgeTicks = new byte[unitCount];
                staggerTicks = new byte[unitCount];
                jumpStep = new byte[unitCount];
                monsterKind = new byte[unitCount];
                respawnTicks = new byte[unitCount];
                unitState = new byte[unitCount];
                unitHealth = new byte[unitCount];
                unitStepX = new short[unitCount];
                unitStepY = new short[unitCount];
                unitAlive = new boolean[unitCount];
                enemies = new AnimatedSprite[unitCount];
                group = 1;
                setupStep = 10;

                for (int unit = 0; unit < unitCount; ++unit) {
                    currentUnit = unit;
                    int animCount = 9;
                    int columns = 17;
                    byte[][] frames = brideFrames;
                    int startState = 5;
                    Image spriteImage = null;
                    unitStepX[currentUnit] = 0;
                    unitStepY[currentUnit] = 0;
                    unitAlive[currentUnit] = true;

                    // The group advances by at most one step per unit, so groups must list
                    // consecutive unit indices in order, each starting where the previous one
                    // ended.
                    if (currentUnit >= spawnData[levelIndex][group + 1] + spawnData[levelIndex][group]) {
                        group += 3;
                    }

                    // Health comes from the kind's spawn weight, but kinds 0 and 6 use
                    // carriedHealth instead.
                    byte hp = GameTables.monsterHealth[spawnData[levelIndex][group - 1]];
                    monsterKind[currentUnit] = spawnData[levelIndex][group - 1];
                    switch (monsterKind[currentUnit]) {
                        case 0:
                            animCount = 16;
                            columns = 20;
                            frames = hydeFrames;
                            spriteImage = hydeImage;
                            hp = carriedHealth;
                            // bossesLeft counts kinds 0, 2, 3, 4, 6 and 7. It is only added to
                            // here, never reset.
                            ++bossesLeft;
                            break;
                        case 1:
                            animCount = 4;
                            columns = 4;
                            frames = ratFrames;
                            spriteImage = ratImage;
                            break;
                        case 2:
                            spriteImage = marishkaImage;
                            startState = 0;
                            ++bossesLeft;
                            break;
                        case 3:
                            spriteImage = aleeraImage;
                            startState = 0;
                            ++bossesLeft;
                            break;
                        case 4:
                            spriteImage = veronaImage;
                            startState = 0;
                            ++bossesLeft;
                            break;
                        case 5:
                            animCount = 7;
                            columns = 9;
                            frames = pigmyFrames;
                            spriteImage = pigmyImage;
                            break;
                        case 6:
                            animCount = 16;
                            columns = 16;
                            frames = wolfFrames;
                            spriteImage = wolfImage;
                            hp = carriedHealth;
                            ++bossesLeft;
                            break;
                        case 7:
                            animCount = 16;
                            columns = 31;
                            frames = draculaFrames;
                            spriteImage = draculaImage;
                            ++bossesLeft;
                            break;
                        case 8:
                            animCount = 1;
                            columns = 3;
                            frames = batFrames;
                            spriteImage = batImage;
                    }

                    // Arguments follow the kind: the sheet, its column count, an animation count
                    // equal to the frame table's row count, and the frame table.
                    enemies[currentUnit] = new AnimatedSprite(spriteImage, columns, (byte) animCount, frames, viewLeft, viewY + 24, viewWidth, viewHeight - 24);
                    // spawnBand puts kinds 0, 1 and 6 in the ground band below the horizon and the
                    // other kinds in the air band above it.
                    unitX[currentUnit] = this.pickSpawnX(enemies[currentUnit], this.spawnBand(monsterKind[currentUnit]));
                    unitY[currentUnit] = this.pickSpawnY(enemies[currentUnit], this.spawnBand(monsterKind[currentUnit]));
                    unitTargetX[currentUnit] = unitX[currentUnit];
                    unitTargetY[currentUnit] = unitY[currentUnit];
                    unitHealth[currentUnit] = hp;
                    byte dir;
                    switch (Math.abs(Math.abs(random.nextInt()) % 2)) {
                        case 0:
                            dir = 1;
                            break;
                        case 1:
                            dir = 9;
                            break;
                        default:
                            dir = 0;
                    }

                    facing[currentUnit] = dir;
                    jumpStep[currentUnit] = -1;
                    dodgeTicks[currentUnit] = -1;
                    staggerTicks[currentUnit] = -1;
                    enemies[currentUnit].setOffsetX(unitX[currentUnit]);
                    enemies[currentUnit].setOffsetY(unitY[currentUnit]);
                    // With spawnInWaves, units from index 6 up start hidden as type -1. updatePlay
                    // reveals units 8, 7 and 6 as bossesLeft reaches 2, 3 and 4, so such levels
                    // need at least 9 units.
                    if (spawnInWaves && currentUnit > 5) {
                        if (currentUnit > 5) {
                            unitState[currentUnit] = -1;
                            enemies[currentUnit].setVisible(false);
                        }
                    } else {
                        unitState[currentUnit] = (byte) startState;
                    }
                }

                setupStep = 11;
                // Shows this canvas through the holder before play starts.
                this.displayHolder.show(this);
                screenState = 2;
                setupStep = 12;
                levelReady = true;
            } else {
                setupStep = 1;
                int timerIndex = -1;
                gameState = 1;
                switch (levelIndex) {
                    case 0:
                        timerIndex = 0;
                        break;
                    case 4:
                        timerIndex = 1;
                        break;
                    case 6:
                        timerIndex = 10;
                        break;
                    case 8:
                        timerIndex = 2;
                        break;
                    case 9:
                        timerIndex = 3;
                    case 10:
                    case 11:
                    case 13:
                    case 14:
                    default:
                        break;
                    case 12:
                        timerIndex = 4;
                        break;
                    case 15:
                        timerIndex = 5;
                        break;
                    case 16:
                        timerIndex = 6;
                }

                globalTimer = timerIndex;
                if (timerIndex != -1) {
                    screenState = 100;
                    storyPaints = 0;
                    bossPhase = 0;
                } else {
                    levelReady = false;
                }
            }
        } catch (Exception ex) {
            System.out.println("Exception in here " + setupStep + "<<" + currentUnit + "<< " + ex);
        }

    }

    /**
     * Puts the hero at its start point facing right and moves to state 3. Level 8 uses the second
     * start entry, on the carriage. A hero not yet placed, or any start of level 4, uses the first
     * entry. Otherwise heroY is kept and heroX is set 16 px in from the left edge.
     */
    public void placeHero() {
        inPlay = true;
        heroStartFacing = 9;
        hero.reset();
        // heroStartFacing 9 doubles as the hero's facing.
        hero.setFacing(heroStartFacing);
        heroStepX = 0;
        heroStepY = 0;
        if (levelIndex == 8) {
            heroX = heroStartXs[1];
            heroY = heroStartYs[1];
        } else if (heroX == -1 || heroY == -1 || levelIndex == 4) {
            heroX = heroStartXs[0];
            heroY = heroStartYs[0];
        } else {
            heroX = viewLeft + 16;
        }

        hero.setOffsetX(heroX);
        hero.setOffsetY(heroY);
        screenState = 3;
    }

    /**
     * Enters play state 4 after running garbage collection and recording memory use in statusText.
     */
    public void startPlay() {
        dirty = true;
        cutsceneActive = true;
        hero.setVisible(true);
        levelReady = false;
        System.gc();
       Runtime runtime = Runtime.getRuntime();
       // After a collection, totalMemory gets the total heap and statusText shows free/total.
       totalMemory = runtime.totalMemory();
       freeMemory = runtime.freeMemory();
     statusText = freeMemory + "/" + totalMemory;
       screenState = 4;
    }

    /**
     * One play tick. With levelReady false it updates the hero, the carriage or cloud, the units
     * and the projectile, applies the hero step, respawns pickups, releases waves, clears the
     * level, applies the time limits and runs the ending. With levelReady true it only waits for a
     * key press to resume.
     */
    public void updatePlay(long elapsedMs) {
        if (!levelReady) {
            // Once draculaKilled is set, the hero and units step only on every 10th tick.
            if (!draculaVanished && !draculaKilled || draculaKilled && blinkTick % 10L == 0L) {
                updateHero();
                // A negative livesLeft means the hero is lost, so the rest of the frame is
                // skipped.
                if (livesLeft < 0) {
                    return;
                }

                // The timed-level update runs only on level 15, or on level 16 once bossesLeft is
                // 2 or less, on every 5th tick, while heroState is not 15 and canRetry is set.
                // Otherwise only level 8 gets its carriage update.
                if (levelIndex != 15 && (levelIndex != 16 || bossesLeft > 2) || blinkTick % 5L != 0L || heroState == 15 || !canRetry) {
                    if (levelIndex == 8) {
                        updateCarriage();
                    }
                } else {
                    updateCloud();
                }

                // Time stops and units freeze while the hero is dying (14) or transforming (15).
                if (heroState != 15 && heroState != 14) {
                    levelTimes[levelIndex] += elapsedMs;
                    updateUnits();
                    updateProjectile();
                }

                moveUnit(hero, (byte) -1, -1);
                if (screenState == 4) {
                    for (int i = 0; i < 3; i++) {
                        // pickupRespawnTicks -1 means the counter is off. It counts up to the slot's
                        // respawn delay and stays there, so a used pickup comes back whenever the
                        // need holds again.
                        if (pickupRespawnTicks[i] >= 0 && pickupRespawnTicks[i] < GameTables.pickupRespawnDelays[i]) {
                            pickupRespawnTicks[i]++;
                        } else if (pickupRespawnTicks[i] >= GameTables.pickupRespawnDelays[i] && !pickupShown[i] && GameTables.pickupModes[difficulty][levelIndex][i] == 2
                                && (i == 0 && energy < 100 || ammo <= 0)) {
                            int x = -1;
                            int y = -1;
                            if (levelIndex != 8) {
                                // Six fixed spots: three at the horizon and three near the bottom
                                // edge.
                                switch (Math.abs(random.nextInt() % 6)) {
                                    case 0:
                                        x = viewLeft + 10;
                                        y = GameTables.horizonYs[levelIndex];
                                        break;
                                    case 1:
                                        x = viewLeft + 30;
                                        y = GameTables.horizonYs[levelIndex];
                                        break;
                                    case 2:
                                        x = viewLeft + viewWidth - 30;
                                        y = GameTables.horizonYs[levelIndex];
                                        break;
                                    case 3:
                                        x = viewLeft + viewWidth - 20;
                                        y = viewY + viewHeight - 40 - 10;
                                        break;
                                    case 4:
                                        x = viewLeft + 10;
                                        y = viewY + viewHeight - 25 - 10;
                                        break;
                                    case 5:
                                        x = viewLeft + viewWidth - 20;
                                        y = viewY + viewHeight - 40 - 10;
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                // On level 8 every section leads to the same spot, taken from
                                // sectionXs[1] and sectionYs[0].
                                int spot;
                                if (heroSection == 0) {
                                    spot = 0;
                                } else if (heroSection == 4) {
                                    spot = 0;
                                } else {
                                    spot = 0;
                                }
                                switch (spot) {
                                    case 0:
                                        x = GameTables.sectionXs[1] - 26;
                                        y = GameTables.sectionYs[0] - 15;
                                        break;
                                    default:
                                        x = GameTables.sectionXs[1] - 26;
                                        y = GameTables.sectionYs[0] - 15;
                                        break;
                                }
                            }
                            pickupSprites[i].setOffset(x, y);
                            pickupSprites[i].setVisible(true);
                            pickupShown[i] = true;
                        }
                    }
                }

                if (spawnInWaves) {
                    switch (bossesLeft) {
                        case 2:
                            if (unitState[8] == -1) {
                                unitState[8] = 0;
                                enemies[8].setVisible(true);
                            }
                            break;
                        case 3:
                            if (unitState[7] == -1) {
                                unitState[7] = 0;
                                enemies[7].setVisible(true);
                            }
                            break;
                        case 4:
                            if (unitState[6] == -1) {
                                unitState[6] = 5;
                                enemies[6].setVisible(true);
                            }
                            break;
                        default:
                            break;
                    }
                }

                // Runs once per level, latched by levelCleared, which enterLevel clears. Pickups whose
                // mode is 3 open, with slot 0 only while energy is below 100, and they stack down
                // from the level's top limit in 15 px steps.
                if (bossesLeft <= 0 && !levelCleared && !draculaVanished) {
                    for (int i = 0; i < 3; i++) {
                        if (GameTables.pickupModes[difficulty][levelIndex][i] == 3 && (i != 0 || energy < 100)) {
                            pickupShown[i] = true;
                            pickupSprites[i].setVisible(true);
                            pickupSprites[i].setOffset(viewLeft + viewWidth - 20, GameTables.horizonYs[levelIndex] + i * 15);
                        }
                    }
                    levelCleared = true;
                    screenState = 9;
                    nextScreenState = 9;
                }

                // Running past the time limit on level 15 or 16 loses the run and goes to state 7.
                if (levelIndex == 15 && levelTimes[levelIndex] >= GameTables.shortTimeout || levelIndex == 16 && levelTimes[levelIndex] >= GameTables.longTimeout) {
                    livesLeft = -1;
                    levelReady = true;
                    nextScreenState = 7;
                    screenState = 7;
                }
            }

            // Ending: advanceToFinalImage counts one step on every 10th tick, so the fifth step
            // sets finalShown, and the next tick moves to ending state 10.
            if (draculaKilled) {
                if (!finalShown && blinkTick % 10L == 0L) {
                    advanceToFinalImage();
                } else if (finalShown && inPlay) {
                    if (finalImage == null) {
                        try {
                            finalImage = Image.createImage("/final.png");
                        } catch (IOException ex) {
                            System.out.println("image error " + ex);
                        }
                    }
                    nextScreenState = 10;
                    screenState = 10;
                    storyPaints = 0;
                    bossPhase = 0;
                } else if (!inPlay) {
                    closeLetterbox();
                }
            }
        } else if (actionPending) {
            // A key press ends the hold, so the next tick runs play again.
            levelReady = false;
            actionPending = false;
        }
    }

    public void advanceLevel() {
        if (livesLeft >= 0) {
            fadingOut = true;
            // Example: clearing a level in 45 s gives a bonus of (120 - 45) * 100 + 1000 = 8500;
            // taking 120 s or more gives 0.
            if (120L > levelTimes[levelIndex] / 1000L) {
                levelBonus = (120L - levelTimes[levelIndex] / 1000L) * 100L + 1000L;
            } else {
                levelBonus = 0L;
            }

            ++levelIndex;
            // Levels below 16 continue to the next story screen. Reaching index 16 or more ends
            // the run in state 7 with 5000 extra, plus 100 only when energy is exactly 100,
            // because energy / 100 is 0 below that.
            if (levelIndex < 16) {
                levelReady = true;
                screenState = 100;
                nextScreenState = 100;
            } else {
                levelReady = true;
                screenState = 7;
                nextScreenState = 7;
                levelBonus += 5000L;
                levelBonus += (long) (energy / 100 * 100);
            }

            currentScore += levelBonus;
        } else {
            // A lost run (livesLeft below 0) goes to state 7 with no score added.
            levelReady = true;
            fadingOut = true;
            screenState = 7;
        }

    }

    /**
     * Runs each tick of state 7. While levelReady is false or fadingOut is set, it sets
     * levelReady, fadingOut and exitRequested. Otherwise a surviving, in-time run clears
     * levelReady once draculaVanished is set, and a lost or timed-out run sets frameCounter to 2
     * and bossPhase to 0.
     */
    public void updateGameOver() {
        dirty = false;
        if (!levelReady || fadingOut) {
            levelReady = true;
            fadingOut = true;
            exitRequested = true;
        } else if (livesLeft >= 0 && (levelIndex != 15 || levelTimes[levelIndex] < GameTables.shortTimeout) && (levelIndex != 16 || levelTimes[levelIndex] < GameTables.longTimeout)) {
            if (draculaVanished) {
                levelReady = false;
            }
        } else {
            frameCounter = 2;
            bossPhase = 0;
        }

    }

    /**
     * Adds the current step to the hero (type -1) or to unit index, moves the sprite there and
     * pulls it back inside the view if computeClipFlags reports an edge. Only types -1 and 2 get
     * edge flags, so units moved with mode 1 are never clamped. A unit in state 19 skips the
     * check, so it can leave on the right.
     */
    public void moveUnit(AnimatedSprite sprite, byte type, int index) {
        int margin = 5;
        int offset = 0;
        int posX;
        int posY;
        if (type == -1) {
            posX = heroX += heroStepX;
            posY = heroY += heroStepY;
        } else {
            posX = unitX[index] += unitStepX[index];
            posY = unitY[index] += unitStepY[index];
        }

        sprite.setOffsetX(posX);
        sprite.setOffsetY(posY);
        int clipFlags=-1;
        if (type == -1 || type != -1 && unitState[index] != 19) {
            clipFlags=computeClipFlags(posX, posY, sprite.getHalfWidth(), type,
                    (short) margin, (short) offset);
        }

        // edge bits: 1 left, 2 right, 4 top, 8 bottom
        if (clipFlags > 0) {
            if ((clipFlags & 1) == 1) {
                // The left clamp puts the sprite half its width in from the left edge, minus the 5
                // px margin.
                sprite.setOffsetX(viewLeft + sprite.getHalfWidth() - margin);
            } else if ((clipFlags & 2) == 2) {
                sprite.setOffsetX(viewLeft + viewWidth - sprite.getHalfWidth() + margin);
            }

            if ((clipFlags & 4) == 4) {
                // The top limit comes from the level's horizonYs entry, not from viewY. The
                // bottom limit leaves a 24 px band.
                sprite.setOffsetY(GameTables.horizonYs[levelIndex]);
            } else if ((clipFlags & 8) == 8) {
                sprite.setOffsetY(viewY + viewHeight - 24);
            }

            if (type == -1) {
                if ((clipFlags & 1) == 1 || (clipFlags & 2) == 2) {
                    // Clamped hero positions are also copied to heroTargetX and heroTargetY.
                    heroTargetX=heroX = sprite.getOffsetX();
                }

                if ((clipFlags & 4) == 4 || (clipFlags & 8) == 8) {
                    heroTargetY=heroY = sprite.getOffsetY();
                }
            } else {
                if ((clipFlags & 1) == 1 || (clipFlags & 2) == 2) {
                    // Clamped unit positions are also copied to unitTargetX and unitTargetY, which
                    // start as the spawn position.
                    unitTargetX[index]=unitX[index] = sprite.getOffsetX();
                }

                if ((clipFlags & 4) == 4 || (clipFlags & 8) == 8) {
                    unitTargetY[index]=unitY[index] = sprite.getOffsetY();
                }
            }
        }

    }

    /**
     * Tests this tick's path of the shot against the first unit of each group and hits the first
     * one within 15 px. It then moves the shot, or ends it once it is more than 5 px outside the
     * view.
     */
    public void updateProjectile() {
        if (projectile[0] == -1) {
            return;
        } else {
            byte unit = 0;
            int deltaX = projectile[3];
            int deltaY = projectile[4];
            int startX = Math.min(projectile[1], projectile[1] + deltaX);
            // The box spans from the current point to the next one, so a 25-pixel step cannot skip
            // past a unit.
            int startY = Math.min(projectile[2], projectile[2] + deltaY);
            int endX = Math.max(projectile[1], projectile[1] + deltaX);
            int endY = Math.max(projectile[2], projectile[2] + deltaY);

            for (int i = 0; i < spawnGroupCounts[levelIndex]; ++i) {
                unit = spawnData[levelIndex][i * 3 + 2];
                int enemyX = unitX[unit];
                int enemyY = unitY[unit];
                // Moves the test point up by half the sprite's height.
                enemyY -= enemies[unit].getHalfHeight();
                if (enemyX >= startX - 15 && enemyX <= endX + 15 && enemyY >= startY - 15 && enemyY <= endY + 15) {
                    // hit handling
                    hitEnemy(i, weaponType);
                    break;
                }
            }

            if (projectile[1] > viewLeft - 5 && projectile[1] < viewLeft + viewWidth + 5 && projectile[2] > viewY - 5 && projectile[2] < viewY + viewHeight + 5) {
                projectile[1] += projectile[3];
                projectile[2] += projectile[4];
            } else {
                projectile[0] = -1;
            }

        }
    }


    /**
     * 更新游戏状态的逻辑
     */
    public void updateHero() {
        // The blast flash lasts one frame: it is hidden at the start of every tick, and heroAttack
        // shows it again only when a pistol shot is fired.
        blastSprite.setVisible(false);
        if (inPlay) {
            // 根据不同阶段更新英雄状态
            switch (heroState) {
                // damageHero sets state 2. This case plays the hit animation for the current
                // facing, and state 3 then counts down.
                case 2: {
                    int startFrame = 6;
                    int endFrame = 16;
                    if (wolfForm) {
                        startFrame = 2;
                        endFrame = 7;
                    }
                    setStateAction(hero, (byte) 9, (byte) 1, hero.getFacing(), (byte) startFrame, (byte) endFrame, (byte) 2);
                    heroState = 3;
                    break;
                }

                // hurtTicks climbs 0..4 and resets on the fifth tick, so state 3 lasts five
                // ticks before returning to state 0.
                case 3:
                    if (hurtTicks > 3) {
                        hurtTicks = 0;
                        heroState = 0;
                    } else {
                        hurtTicks++;
                    }
                    break;


                // Aim states 9 and 11 hold still with sprite state 2. State 10 also replays the
                // upward animation for the weapon, 5 for the pistol and 23 for the bow, as
                // heroAttack uses for an upward shot.
                case 9:
                    heroStepX = 0;
                    heroStepY = 0;
                    hero.setState((byte) 2);
                    break;

                case 10:
                    heroStepX = 0;
                    heroStepY = 0;
                    setStateAction(hero, (byte) 1, (byte) 2, weaponType, (byte) 5, (byte) 23, (byte) 2);
                    break;

                case 11:
                    heroStepX = 0;
                    heroStepY = 0;
                    hero.setState((byte) 2);
                    break;

                case 13: {
                    // A knockback slides the hero to heroTargetX at 10 px per tick.
                    int attackStart = 10;
                    int attackEnd = 19;
                    int recoilStart = 7;
                    int recoilEnd = 20;
                    if (wolfForm) {
                        attackStart = 3;
                        attackEnd = 8;
                        recoilStart = 4;
                        recoilEnd = 9;
                    }
                    // On arrival the hero plays the recoil range and moves to state 16. On level 8
                    // it is also snapped to the zone it landed in.
                    if (moveUnitStep(hero, (byte) -1, heroX, heroY, heroTargetX, heroY, (short) 10, (short) 0, 0, 0, (byte) attackStart, (byte) attackEnd, -1)) {
                        setStateAction(hero, (byte) 9, (byte) 1, hero.getFacing(), (byte) recoilStart, (byte) recoilEnd, (byte) 2);
                        // 根据当前位置调整英雄的位置
                        if (levelIndex == 8) {
                            int heroHalfWidth = hero.getHalfWidth();
                            heroSection = zoneOf(heroX);
                            int baseY;
                            // Zones below 4 take their base height from the carriage, the rest
                            // from the horse.
                            if (heroSection < 4) {
                                baseY = carriageSprite.offsetY - 159;
                            } else {
                                baseY = horseSprite.offsetY - 169;
                            }
                            heroY = GameTables.sectionYs[heroSection] + baseY;
                            // Zone 1 keeps the current X. The other zones set X from
                            // GameTables.sectionXs plus the hero's half width, with a small per-zone
                            // nudge.
                            switch (heroSection) {
                                case 0:
                                    heroX = heroHalfWidth - 2;
                                    break;
                                case 2:
                                    heroX = GameTables.sectionXs[2] + heroHalfWidth;
                                    break;
                                case 3:
                                    heroX = GameTables.sectionXs[3] + heroHalfWidth + 2;
                                    break;
                                case 4:
                                    heroX = GameTables.sectionXs[4] + heroHalfWidth - 5;
                                    break;
                            }
                        }
                        heroState = 16;
                    }
                    hero.advance(false);
                    return;

                }
                case 14: {
                    // dyingTicks counts 0..16, so the dying animation runs 17 ticks and ends on the 18th. Energy
                    // refills to 100 only while livesLeft is not negative.
                    if (dyingTicks > 16) {
                        if (livesLeft >= 0) {
                            energy = 100;
                        }
                        heroState = 0;
                        dyingTicks = 0;
                    } else {
                        int startFrame = 28;
                        int endFrame = 29;
                        if (wolfForm) {
                            startFrame = 14;
                            endFrame = 15;
                        }
                        setStateAction(hero, (byte) 9, (byte) 1, hero.getFacing(), (byte) startFrame, (byte) endFrame, (byte) 2);
                        dyingTicks++;
                        hero.advance(true);
                    }
                    return;
                }
                case 15: {
                    heroStepX = 0;
                    heroStepY = 0;
                    // Every fourth count advances the transformation animation, and after 36
                    // counts setHeroForm swaps the sheet to match wolfForm.
                    if (transformTimer > 36) {
                        transformTimer = 1;
                        setHeroForm(wolfForm);
                        heroState = 0;
                    } else if (transformTimer++ % 4 == 0) {
                        hero.advance(false);
                    }
                    // transformTicks is static and is not reset in this method, so transformNotice
                    // stays 1 only until the count reaches 36 across all state 15 ticks.
                    transformTicks++;
                    if (transformTicks < 36) {
                        transformNotice = 1;
                    } else {
                        transformNotice = 0;
                    }
                    return;
                }

                case 16: {
                    // Example: with energy below 0 and livesLeft 1, the test passes, livesLeft
                    // becomes 0 and the hero starts dying. With livesLeft -1 the test fails and
                    // livesLeft drops to -2.
                    if (energy < 0 && livesLeft-- >= 0) {
                        heroState = 14;
                        return;
                    } else {
                        // knockdownTicks counts 0..10, then the hero returns to state 0 on the twelfth
                        // tick.
                        if (knockdownTicks > 10) {
                            knockdownTicks = 0;
                            heroState = 0;
                        } else {
                            knockdownTicks++;
                        }
                    }
                    break;
                }
            }

            // 处理玩家输入
            if (this.actionPending && this.heroState != 16 && this.heroState != 14 && this.heroState != 3 && this.heroState != 13
                    && (levelIndex != 8 || this.screenState != 9)) {
                // Each group of case values triggers the same move. wolfForm picks the shorter
                // frame ranges throughout.
                switch (this.keyAction) {
                    // UP or key 4: on level 8 it aims upward. Elsewhere it walks up 5 px per tick
                    // unless a blocking enemy is within reach above.
                    case 1:
                    case 52: {
                        int startFrame = 1;
                        int endFrame = 12;
                        if (wolfForm) {
                            startFrame = 0;
                            endFrame = 5;
                        }
                        heroStepX = 0;
                        if (levelIndex != 8) {
                            int enemyGroup = findEnemy((byte) 2);
                            // Among the kinds in use, blocksHero is true only for kinds 0 and 6,
                            // so only those units stop the walk.
                            if (enemyGroup == -1 || !blocksHero(spawnData[levelIndex][enemyGroup * 3])) {
                                heroStepY = -5;
                            } else {
                                heroStepY = 0;
                            }
                            setStateAction(hero, (byte) 9, (byte) 1, hero.getFacing(), (byte) startFrame, (byte) endFrame, (byte) 2);
                            heroState = 1;
                            break;
                        }
                        heroStepY = 0;
                        heroState = 10;
                        heroAttack((byte) 2);
                        actionPending = false;
                        break;
                    }
                    // LEFT or key 3 faces left and walks left 5 px per tick, unless a blocking
                    // enemy is in reach on that side.
                    case 2:
                    case 51: {
                        int frame = 12;
                        if (wolfForm) {
                            frame = 5;
                        }
                        int enemyGroup = findEnemy((byte) 1);
                        if (enemyGroup == -1 || !blocksHero(spawnData[levelIndex][enemyGroup * 3])) {
                            heroStepX = -5;
                        } else {
                            heroStepX = 0;
                        }
                        heroStepY = 0;
                        hero.setFacing((byte) 1);
                        setStateAction(hero, (byte) 9, (byte) 1, hero.getFacing(), (byte) frame, (byte) frame, (byte) 2);
                        heroState = 1;
                        break;
                    }
                    // RIGHT or key 8 faces right and walks right in the same way.
                    case 5:
                    case 56: {
                        int frame = 1;
                        if (wolfForm) {
                            frame = 0;
                        }

                        int enemyGroup = findEnemy((byte) 9);
                        if (enemyGroup == -1 || !blocksHero(spawnData[levelIndex][enemyGroup * 3])) {
                            heroStepX = 5;
                        } else {
                            heroStepX = 0;
                        }
                        heroStepY = 0;
                        hero.setFacing((byte) 9);
                        setStateAction(hero, (byte) 9, (byte) 1, hero.getFacing(), (byte) frame, (byte) frame, (byte) 2);
                        heroState = 1;
                        break;
                    }
                    // DOWN or key 7: on level 8 it plays animation 7 or 20 and enters state 12
                    // without moving; elsewhere it walks down.
                    case 6:
                    case 55: {
                        int startFrame = 1;
                        int endFrame = 12;
                        if (wolfForm) {
                            startFrame = 0;
                            endFrame = 5;
                        }

                        heroStepX = 0;
                        if (levelIndex == 8) {
                            heroStepY = 0;
                            setStateAction(hero, (byte) 9, (byte) 1, hero.getFacing(), (byte) 7, (byte) 20, (byte) 2);
                            heroState = 12;
                        } else {
                            int enemyGroup = findEnemy((byte) 6);
                            if (enemyGroup == -1 || !blocksHero(spawnData[levelIndex][enemyGroup * 3])) {
                                heroStepY = 5;
                            } else {
                                heroStepY = 0;
                            }

                            setStateAction(hero, (byte) 9, (byte) 1, hero.getFacing(), (byte) startFrame, (byte) endFrame, (byte) 2);
                            heroState = 1;
                        }

                        break;
                    }
                    // FIRE, key 5 or key 6. With the bow in level 8 sections 0, 2 and 4, it shoots
                    // along the current aim state. With the bow elsewhere, holding the key sweeps
                    // the aim one step per finished arrow. Any other weapon attacks along the
                    // facing once per press.
                    case 8:
                    case 53:
                    case 54:
                        if (weaponType == 2) {
                            if (levelIndex == 8 && heroSection != 1 && heroSection != 3) {
                                switch (heroState) {
                                    case 9:
                                        heroAttack((byte) 3);
                                        break;
                                    case 10:
                                        heroAttack((byte) 2);
                                        break;
                                    case 11:
                                        heroAttack((byte) 11);
                                        break;
                                    default:
                                        heroAttack(hero.getFacing());
                                        break;
                                }
                                actionPending = false;
                                break;
                            }
                            // sweepDir 0 means no rotation is running. Facing 1 starts a backward
                            // rotation through group 9, and every other facing rotates forward.
                            if (sweepDir == 0) {
                                sweepDir = hero.getFacing();
                                switch (sweepDir) {
                                    case 1:
                                        sweepRotation = 9;
                                        break;
                                    default:
                                        sweepRotation = 1;
                                        break;
                                }

                                heroAttack(sweepDir);
                                break;
                            }
                            // 上一次转向结束后继续按方向旋转
                            if (projectile[0] == -1) {
                                // A new direction is taken only once the previous arrow has left
                                // the view, so each sweep step waits for its shot.
                                switch (sweepRotation) {
                                    case 1:
                                        sweepDir = AnimatedSprite.rotateForward(sweepDir);
                                        break;
                                    case 9:
                                        sweepDir = AnimatedSprite.rotateBackward(sweepDir);
                                        break;
                                }

                                heroAttack(sweepDir);
                            }
                            break;
                        }
                        heroAttack(hero.getFacing());
                        actionPending = false;
                        break;
                    // Keys # and * shoot straight up in human form only.
                    case 35:
                    case 42:
                        if (wolfForm == false) {
                            heroState = 10;
                            heroAttack((byte) 2);
                        }
                        actionPending = false;
                        break;
                    case 48:
                        // With no ammo, or in wolf form, the hero only turns to facing
                        // 9. Otherwise state 11 is entered except in zones 0, 2 and 4.
                        if (ammo <= 0 || wolfForm) {
                            hero.setFacing((byte) 9);
                            heroAttack((byte) 9);
                        } else {
                            if (!wolfForm) {
                                if (heroSection != 0 && heroSection != 2 && heroSection != 4) {
                                    heroState = 11;
                                    heroAttack((byte) 11);
                                }
                            }
                        }
                        actionPending = false;
                        break;

                    case 49:
                        // With no ammo, or in wolf form, the hero only turns to facing
                        // 1. Otherwise state 9 is entered except in zones 0 and 2.
                        if (ammo <= 0 || wolfForm) {
                            hero.setFacing((byte) 1);

                            heroAttack((byte) 1);

                        } else {
                            if (!wolfForm) {
                                if (heroSection != 0 && heroSection != 2) {
                                    heroState = 9;
                                    heroAttack((byte) 3);
                                }
                            }
                        }
                        actionPending = false;
                        break;
                    // Key 2 faces left and attacks to the left.
                    case 50:
                        hero.setFacing((byte) 1);
                        heroAttack((byte) 1);

                        actionPending = false;
                        break;
                    // Key 9 faces right and attacks to the right.
                    case 57:
                        hero.setFacing((byte) 9);
                        heroAttack((byte) 9);
                        actionPending = false;
                        break;
                }

                // On level 8, section changes follow the move keys.
                if (levelIndex == 8) {
                    updateHeroState();
                }
                // 英雄走出右边界
                if (levelIndex != 8 && this.heroX > this.viewWidth) {
                    screenState = 5;
                    nextScreenState = 5;
                }

            } else if (heroState != 3 && heroState != 16) {
                // With no usable action, a walking hero, or one whose animation has stopped,
                // returns to the idle animation and stops moving. Negative energy here also costs
                // a life.
                if (heroState == 1 || hero.getState() != 2) {
                    // This uses the same post-decrement test as state 16. While energy is
                    // negative, ammo is lowered whether or not the test passes. A negative ammo
                    // below then stops the countdown.
                    if (energy < 0 && livesLeft-- >= 0) {
                        heroState = 14;
                    } else {
                        if (livesLeft < 0) {
                            // Clearing inPlay sends later ticks to the outer else branch,
                            // so closeLetterbox runs instead of hero logic.
                            inPlay = false;
                        } else {
                            int startFrame = 0;
                            int endFrame = 11;
                            if (wolfForm) {
                                startFrame = 10;
                                endFrame = 12;
                            }
                            setStateAction(hero, (byte) 9, (byte) 1, hero.getFacing(), (byte) startFrame, (byte) endFrame, (byte) 2);
                            heroState = 0;


                            heroStepX = 0;
                            heroStepY = 0;
                        }
                    }

                }
            }

            // Touching a shown pickup uses it.
            for (int i = 0; i < 3; i++) {
                // pickupShown has three entries, one for each index checked here.
                if (pickupShown[i] && isPickupNear((byte) i)) {
                    useAction((byte) i);
                }
            }

            // Zones 0 and 2 never rest in state 0; they are moved to state 10 at the end of the
            // tick.
            if (heroState == 0 && (this.heroSection == 0 || this.heroSection == 2)) {
                heroState = 10;

            }
            // The hero sprite advances once per tick, with true only in state 1.
            this.hero.advance(this.heroState == 1);
        } else {
            closeLetterbox();
            blinkTick = 0;
        }
    }

    /**
     * 逐步移动 barY，到达 halfViewHeight 后重置状态
     */
    public void closeLetterbox() {
        // Each tick grows the bar by 2 and moves barY up. Starting from barHeight 0 with
        // viewHeight 208 and halfViewHeight 100, barY reaches 100 after 54 ticks. barHeight keeps
        // its value, while barY goes back to viewHeight.
        if (this.barY <= this.halfViewHeight) {
            this.actionPending = false;

            blinkTick = 0;
            this.barY = this.viewHeight;
            this.cutsceneActive = true;
            this.levelReady = true;
            this.actionPending = false;

            // screenState and nextScreenState are both set to 7 when the bar finishes.
            screenState = 7;
            nextScreenState = 7;

        } else {
            this.barHeight += 2;
            this.barY = this.viewHeight - this.barHeight;
        }
    }

    /**
     * 更新所有单位的状态和行为
     */
    public void updateUnits() {
        // moveMode is the type moveUnit receives: 2 for ground kinds, which computeClipFlags keeps
        // inside the play area, and 1 for flying and respawning kinds, which are not clamped. Kind
        // 6 leaves it as the previous group set it.
        int moveMode = 2;

        // spawnData holds three bytes per group: kind, unit count and first unit index.
        // spawnGroupCounts gives the number of groups per level.
        for (int group = 0; group < GameScreen.spawnGroupCounts[levelIndex]; ++group) {
            switch (spawnData[levelIndex][group * 3]) {
                case 0:
                    this.updateGroundBosses(group, (byte) 0);
                    moveMode = 2;
                    break;

                case 1:
                    this.updateSwarm(group, (byte) 1);
                    moveMode = 2;
                    break;

                case 2:
                case 3:
                case 4:
                    this.updateFlyingBosses(group, (byte) 2);
                    moveMode = 1;
                    break;

                case 5:
                    this.updateRespawningUnits(group, (byte) 5);
                    moveMode = 1;
                    break;

                case 6:
                    this.updateGroundBosses(group, (byte) 6);
                    break;

                case 7:
                    if (this.draculaFlying) {
                        this.updateFlyingBosses(group, (byte) 7);
                        moveMode = 1;
                    } else {
                        this.updateGroundBosses(group, (byte) 7);
                        moveMode = 2;
                    }
                    break;

                case 8:
                    this.updateRespawningUnits(group, (byte) 8);
                    moveMode = 1;
                    break;
            }

            int base = group * 3;
            byte first = GameScreen.spawnData[levelIndex][base + 2];
            int end = first + GameScreen.spawnData[levelIndex][base + 1];

            // Each active unit of the group then has its step applied.
            for (int unit = first; unit < end; ++unit) {
                if (this.unitState[unit] != -1) {
                    this.moveUnit(this.enemies[unit], (byte) moveMode, unit);
                }
            }
        }

    }

    /**
     * 更新单位的基本状态和行为
     */
    public void updateGroundBosses(int group, byte kind) {
        int base = group * 3;
        byte first = GameScreen.spawnData[levelIndex][base + 2];
        int end = first + GameScreen.spawnData[levelIndex][base + 1];

        for (int unit = first; unit < end; ++unit) {

            if (unitState[unit] == -1) {
                return;
            }
            if (unitAlive[unit]) {

                switch (unitState[unit]) {
                    case 0:
                        // State 0 only turns the unit toward the hero, with its kind's walking
                        // animations.
                        if (kind == 6) {
                            faceHero(unit, (byte) 0, (byte) 5);
                        } else if (kind == 7) {
                            faceHero(unit, (byte) 10, (byte) 13);
                        } else {
                            faceHero(unit, (byte) 0, (byte) 8);
                        }
                        break;

                    default:
                        break;

                    case 3:
                        // On the first stagger tick the unit is knocked 10 px away from the hero.
                        if (this.staggerTicks[unit] == 0) {
                            if (this.unitX[unit] > this.heroX) {
                                this.unitX[unit] += 10;
                            } else {
                                this.unitX[unit] -= 10;
                            }
                        }


                        // After five more ticks, once the hit animation has ended, the unit roams.
                        // At 0 health it plays its death animation and is marked dead instead.
                        if (this.staggerTicks[unit] > 4 && this.enemies[unit].getState() != 2) {
                            this.staggerTicks[unit] = 0;
                            this.unitState[unit] = 6;
                            if (this.unitHealth[unit] <= 0) {
                                int startFrame = 5;
                                int endFrame = 13;
                                if (kind == 6) {
                                    startFrame = 4;
                                    endFrame = 9;
                                } else if (kind == 7) {
                                    startFrame = endFrame = 4;
                                }

                                this.setStateAction(this.enemies[unit], (byte) 9, (byte) 1, this.enemies[unit].getFacing(), (byte) startFrame, (byte) endFrame, (byte) 2);
                                this.unitAlive[unit] = false;
                            }
                        } else {
                            ++this.staggerTicks[unit];
                        }
                        break;

                    case 4:
                        if (kind == 0) {
                            // After six dodge ticks, kind 0 jumps at the hero with a chance of 91
                            // in 100 on level 3, 51 on level 16 and 31 elsewhere; otherwise it
                            // roams. Kind 7 always roams.
                            if (this.dodgeTicks[unit] > 5) {
                                int chance;
                                if (levelIndex == 3) {
                                    chance = 90;
                                } else if (levelIndex == 16) {
                                    chance = 50;
                                } else {
                                    chance = 30;
                                }

                                if (Math.abs(this.random.nextInt()) % 100 <= chance) {
                                    this.unitState[unit] = 7;
                                } else {
                                    this.unitState[unit] = 6;
                                }

                                this.dodgeTicks[unit] = -1;
                            } else {
                                ++this.dodgeTicks[unit];
                            }
                        } else if (kind == 7) {
                            if (this.dodgeTicks[unit] > 5) {
                                this.unitState[unit] = 6;
                                this.dodgeTicks[unit] = -1;
                            } else {
                                ++this.dodgeTicks[unit];
                            }
                        }
                        break;

                    case 5:
                        // Once the attack animation has ended the unit rolls 0 to 4. Up to 2 (3 in
                        // 5) it roams, otherwise it chases; kind 6 roams on up to 3 (4 in 5).
                        if (enemies[unit].getState() != 2) {
                            int threshold = 2;
                            if (kind == 6) {
                                threshold = 3;
                            }

                            if (Math.abs(random.nextInt()) % 5 <= threshold) {
                                unitState[unit] = 6;
                            } else {
                                unitState[unit] = 18;
                            }
                        }

                        break;

                    case 6: {
                        // Roaming stays between the view's side edges and between the horizon and
                        // 24 px above the bottom. Kind 6 roams fastest, at speed 7.
                        int minX = this.viewLeft + this.enemies[unit].getHalfWidth();
                        int minY = GameTables.horizonYs[levelIndex];
                        int maxX = this.viewLeft + viewWidth - this.enemies[unit].getHalfWidth();
                        int maxY = this.viewY + this.viewHeight - 24;
                        int startFrame = 1;
                        int endFrame = 9;
                        int speed = 2;
                        if (kind == 6) {
                            startFrame = 0;
                            endFrame = 5;
                            speed = 7;
                        } else if (kind == 7) {
                            startFrame = 10;
                            endFrame = 13;
                            speed = 3;
                        }

                        if (this.roamWithin(this.enemies[unit], (byte) 2, this.unitX[unit], this.unitY[unit], this.unitTargetX[unit], this.unitTargetY[unit], minX, minY, maxX, maxY, (short) speed, 0, 0, (byte) startFrame, (byte) endFrame, unit)) {
                            // On reaching the roam point, kind 6 chases; kind 0 jumps if it is
                            // within 10 px of the hero on both axes and chases otherwise; kind 7
                            // takes off with a 51 in 100 chance and chases otherwise.
                            if (kind == 6) {
                                this.unitState[unit] = 18;
                            } else if (kind == 0) {
                                if (Math.abs(this.unitX[unit] - this.heroX) < 10 && Math.abs(this.unitY[unit] - this.heroY) < 10) {
                                    this.unitState[unit] = 7;
                                } else {
                                    this.unitState[unit] = 18;
                                }
                            } else if (kind == 7) {
                                if (Math.abs(this.random.nextInt()) % 100 <= 50) {
                                    this.draculaFlying = true;
                                    this.unitState[unit] = 0;
                                } else {
                                    this.unitState[unit] = 18;
                                }
                            }
                        }
                        break;
                    }

                    case 7:
                        if (kind == 0) {
                            // From jumpStep 0 the unit rises 5 px on steps 0 and 1, drops 5 px on
                            // steps 2 and 3, waits on step 4, then lands on the next tick,
                            // returning to 0 and the chase.
                            if (this.jumpStep[unit] <= 0) {
                                this.setStateAction(this.enemies[unit], (byte) 9, (byte) 1, this.enemies[unit].getFacing(), (byte) 6, (byte) 14, (byte) 2);
                            }

                            if (this.jumpStep[unit] < 2) {
                                this.unitY[unit] -= 5;
                                ++this.jumpStep[unit];
                            } else if (this.jumpStep[unit] < 4) {
                                this.unitY[unit] += 5;
                                ++this.jumpStep[unit];
                            } else if (this.jumpStep[unit] > 4) {
                                this.jumpStep[unit] = 0;
                                this.unitState[unit] = 18;
                                this.playStateAction(this.enemies[unit], (byte) 9, (byte) 1, this.enemies[unit].getFacing(), (byte) 19, (byte) 16, (byte) 1);

                                int dx = this.unitX[unit] - this.heroX;
                                int dy = this.unitY[unit] - this.heroY;
                                // 距离英雄小于 24 时命中
                                if (dx * dx + dy * dy < 576) {
                                    // Example: dx 15 and dy 18 give 225 + 324 = 549, below 576, so
                                    // the hero takes 10 damage with reaction state 13.
                                    this.damageHero(unit, (byte) 10, (byte) 13, true, true);
                                }

                                this.idle();
                            } else {
                                ++this.jumpStep[unit];
                            }
                        } else {
                            this.unitState[unit] = 18;
                        }
                        break;

                    case 18: {
                        int speed = 1;
                        byte startFrame = 1;
                        byte endFrame = 9;
                        if (kind == 6) {
                            speed = 6;
                            startFrame = 0;
                            endFrame = 5;
                        } else if (kind == 7) {
                            speed = 3;
                            startFrame = 10;
                            endFrame = 13;
                        }

                        // Chasing walks to the strike point beside the hero: kind 6 at speed 6,
                        // kind 7 at 3 and kind 0 at 1.
                        if (this.moveTowardHero(this.enemies[unit], (byte) 0, this.unitX[unit], this.unitY[unit], (short) speed, startFrame, endFrame, unit)) {
                            // No strike happens while the hero is in state 3 or 16 or the unit's
                            // sprite is in state 2. The unit then stays in 18 and tries again next
                            // tick.
                            if (this.heroState == 3 || this.heroState == 16 || this.enemies[unit].getState() == 2) {
                                break;
                            }

                            // The strike animations are the walking ones plus one.
                            this.onUnitAction(unit, kind, (byte) (startFrame + 1), (byte) (endFrame + 1), false);
                            this.unitState[unit] = 5;
                        }
                        break;
                    }

                    case 19: {
                        int startFrame = 1;
                        int endFrame = 9;
                        if (kind == 6) {
                            startFrame = 0;
                            endFrame = 5;
                        }

                        // Leaving walks past the right edge at speed 7.
                        if (this.moveUnitStep(this.enemies[unit], (byte) 2, this.unitX[unit], this.unitY[unit], this.viewLeft + this.viewWidth + 20, this.unitY[unit], (short) 7, (short) 0, 7, 0, (byte) startFrame, (byte) endFrame, unit)) {
                            // The unit's health is copied into carriedHealth before its slot is
                            // freed.
                            this.carriedHealth = this.unitHealth[unit];
                            this.unitState[unit] = -1;
                            // Levels 7, 8 and 16 count bossesLeft down once per unit. Every other
                            // level zeroes it.
                            if (levelIndex != 8 && levelIndex != 7 && levelIndex != 16) {
                                this.bossesLeft = 0;
                            } else {
                                --this.bossesLeft;
                            }
                        }
                        break;
                    }
                }

                // Retreat rules: kind 0 leaves at once on level 1, below 75 health on level 0 and
                // below 50 on level 2; kind 6 leaves below 75 on level 9. Units that are
                // staggered, already leaving or inactive are not changed.
                if (kind == 0 && (levelIndex == 1 || levelIndex == 0 && this.unitHealth[unit] < 75 || levelIndex == 2 && this.unitHealth[unit] < 50) && this.unitState[unit] != 19 && this.unitState[unit] != 3 && this.unitState[unit] != -1) {
                    this.unitState[unit] = 19;
                } else if (kind == 6 && levelIndex == 9 && this.unitHealth[unit] < 75 && this.unitState[unit] != 19 && this.unitState[unit] != 3 && this.unitState[unit] != -1) {
                    this.unitState[unit] = 19;
                }

                this.enemies[unit].advance(false);
            }
            // A dead unit keeps animating while screenState is 4. It is marked 14 only once its sprite
            // leaves state 2, and 14 keeps this branch from running for it again.
            if (!(this.unitAlive[unit]) && this.screenState == 4 && this.unitState[unit] != 14) {
                this.enemies[unit].advance(false);
                if (kind == 7) {
                    // draculaKilled is set on every tick a dead kind 7 unit animates, before its
                    // animation finishes.
                    this.draculaKilled = true;
                }
                if (this.enemies[unit].getState() != 2) {
                    if (levelIndex != 8 && levelIndex != 7 && levelIndex != 16) {
                        this.bossesLeft = 0;
                    } else {
                        --this.bossesLeft;
                    }

                    this.unitState[unit] = 14;
                    if (kind == 7) {
                        this.draculaVanished = true;
                        this.enemies[unit].setVisible(false);
                    }

                    if (kind == 0 && levelIndex == 3) {
                        this.carriedHealth = 100;
                        this.idle();
                    }
                }
            } else if (this.spawnInWaves && this.unitState[unit] == 14) {
                this.unitState[unit] = -1;
                this.enemies[unit].setVisible(false);
            }

        }

    }

	/**
	 * Moves the first unit of a group toward the hero and keeps the other
	 * units of the group in formation around it.
	 * 
	 * @param group Index of the unit group in the level data.
	 * @param kind Kind of the units in the group.
	 */
	public void updateSwarm(int group, byte kind) {
		byte first = spawnData[levelIndex][group * 3 + 2];
		int end = first
				+ spawnData[levelIndex][group * 3 + 1];
		for (int unit = first; unit < end; unit++) {
			if (unit == first) {
				// A dead leader hides itself and ends the loop, so its followers are not touched
				// again. tryCounterMove marks the whole group dead when it brings the leader down.
				if (!unitAlive[unit]) {
					enemies[unit].setVisible(false);
					break;
				}
				int rightAnim = 0;
				int leftAnim = 3;
				// Speed is 1 to 3 each tick, with 0 raised to 1, so 1 comes up twice as often as 2
				// or 3.
				short speed = (short) (Math
						.abs(random.nextInt()) % 4);
				if (speed == 0)
					speed = 1;
				int halfWidth = enemies[unit].getHalfWidth();
				int heroReach = hero.getHalfWidth();
				switch (unitState[unit]) {
				case 0:
					if (kind == 1) {
						faceHero(unit, (byte) 0,
								(byte) 2);
					}
					break;
				case 3:
				case 4:
				case 5:
					byte side = (byte) (Math
							.abs(random.nextInt()) % 2);
					// Each tick the leader picks a random side of the hero and walks to the strike
					// point there, 2 px above heroY.
					switch (side) {
					case 0:
						unitTargetX[unit] = (heroX
								+ heroReach + halfWidth)
								- (GameTables.reachOffset
										+ GameTables.kindReachOffsets[kind][0] + 5);
						break;
					case 1:
						unitTargetX[unit] = (heroX
								- heroReach - halfWidth)
								+ (GameTables.reachOffset
										+ GameTables.kindReachOffsets[kind][0] + 5);
						break;
					}
					unitTargetY[unit] = heroY - 2;
					moveUnitStep(enemies[unit],
							(byte) 2, unitX[unit],
							unitY[unit],
							unitTargetX[unit],
							unitTargetY[unit], speed, (short) 0,
							1, 1,
							(byte) rightAnim, (byte) leftAnim,
							unit);
					if (kind == 1) {
						faceHero(unit, (byte) 0,
								(byte) 2);
					}
					// When in reach the leader strikes; rats do not add to the hero's hit streak.
					if (canReachEnemy(
							unit,
							hero.getHalfWidth(),
							enemies[unit].getHalfWidth(),
							GameTables.reachOffset,
							GameTables.kindReachOffsets[kind][0]))
						onUnitAction(
								unit,
								kind, (byte) rightAnim,
								(byte) leftAnim, false);
					break;
				}
			} else if (unitAlive[unit]) {
				// Followers copy the leader's position with a jitter of -2 to 2 on each axis, plus
				// a fixed offset for places 1 to 4; a fifth or later follower gets only the
				// jitter.
				int jitterX = random.nextInt() % 3;
				int jitterY = random.nextInt() % 3;
				unitX[unit] = unitX[first]
						+ jitterX;
				unitY[unit] = unitY[first]
						+ jitterY;
				// They also copy the leader's animation and facing, so the swarm moves as one.
				enemies[unit].setAnimation(
						enemies[first].getAnimation(), false);
				enemies[unit].setFacing(facing[first]);
				enemies[unit].setState((byte) 2);

				int offX = 0;
				int offY = 0;
				switch (unit - first) {
				case 1:
					offX = 3;
					offY = -3;
					break;
				case 2:
					offX = 5;
					offY = 5;
					break;
				case 3:
					offX = -5;
					offY = 5;
					break;
				case 4:
					offX = -3;
					offY = -3;
					break;
				}
				unitX[unit] += offX;
				unitY[unit] += offY;
			} else
				enemies[unit].setVisible(false);
			enemies[unit].advance(false);
		}
	}

	/**
	 * Updates a group of units that come back off screen some time after
	 * they were beaten and then chase the hero again.
	 * 
	 * @param group Index of the unit group in the level data.
	 * @param kind Kind of the units in the group.
	 */
	public void updateRespawningUnits(int group, byte kind) {
		byte first = spawnData[levelIndex][group * 3 + 2];
		int end = first
				+ spawnData[levelIndex][group * 3 + 1];
		for (int unit = first; unit < end; unit++) {
			// State -1 is a respawn countdown kept in respawnTicks. Once it passes 50 the unit returns
			// straight into chase state 18 with health read from the level row at index action.
			// The break stops the rest of the group for this frame.
			if (unitState[unit] == -1) {
				if (respawnTicks[unit] > 50) {
					enemies[unit].setVisible(true);
					unitAlive[unit] = true;
					unitState[unit] = 18;
					respawnTicks[unit] = 0;
					unitHealth[unit] = spawnData[levelIndex][kind];
				} else
					respawnTicks[unit]++;
				break;
			}
			if (unitAlive[unit]) {
				int speed = 3;
				int rightAnim = 0;
				int leftAnim = 4;
				switch (unitState[unit]) {
				// State 0 only faces the hero. Bats use a single animation and speed 5.
				case 0:
					// Kind 8 runs faster on a single frame, because leftAnim equals rightAnim.
					if (kind == 8) {
						speed = 5;
						leftAnim = rightAnim;
					}
					faceHero(unit, (byte) rightAnim,
							(byte) leftAnim);
					break;
				case 3:
					// A hit unit at 0 health dies, and a pigmy also plays animation 3; otherwise
					// the unit roams.
					if (unitHealth[unit] <= 0) {
						unitAlive[unit] = false;
						if (kind == 5) {
							enemies[unit].setAnimation((byte) 3,
									false);
							enemies[unit].setState((byte) 2);
						}
					} else
						unitState[unit] = 6;
					break;
				case 5:
					// After an attack, bats roam at once and pigmies roam once the animation ends.
					if (kind == 8
							|| (enemies[unit].getState() != 2))
						unitState[unit] = 6;
					break;
				case 6:
					if (kind == 8) {
						speed = 5;
						leftAnim = rightAnim;
					}
					int leftBound = viewY
							+ enemies[unit].getHalfWidth();
					int topBound = viewY + enemies[unit].getHalfHeight();
					int rightBound = viewLeft
							+ viewWidth
							- enemies[unit].getHalfWidth();
					int bottomBound = topBound
							+ enemies[unit].getHalfHeight();
					if (roamWithin(enemies[unit], (byte) 1,
							unitX[unit], unitY[unit],
							unitTargetX[unit], unitTargetY[unit],
							leftBound, topBound, rightBound, bottomBound, (short) speed,
							0, 0, (byte) rightAnim,
							(byte) leftAnim, unit)) {
						unitState[unit] = 18;
					}
					break;
				case 18:
					if (kind == 8) {
						speed = 5;
						leftAnim = rightAnim;
					}
					if (moveTowardHero(enemies[unit], kind,
							unitX[unit], unitY[unit],
							(short) speed, (byte) rightAnim,
							(byte) leftAnim, unit)) {
						// A strike needs the hero outside states 3 and 16; otherwise the unit goes
						// back to roaming.
						if (heroState != 3
								&& heroState != 16) {
							if (kind == 8)
								onUnitAction(
										unit,
										kind,
										(byte) rightAnim,
										(byte) leftAnim, false);
							else
								onUnitAction(
										unit,
										kind,
										(byte) (rightAnim + 1),
										(byte) (leftAnim + 1),
										false);
							unitState[unit] = 5;
						} else {
							unitState[unit] = 6;
						}
					}
					break;
				}
				enemies[unit].advance(
						kind == 8);
			} else if (unitState[unit] != 14) {
				enemies[unit].setVisible(false);
				unitState[unit] = 14;
			} else {
				unitState[unit] = -1;
				switch (Math.abs(random.nextInt()) % 2) {
				case 0:
					unitX[unit] = viewLeft - 50;
					break;
				case 1:
					unitX[unit] = viewLeft
							+ viewWidth + 50;
					break;
				}
				unitY[unit] = pickSpawnY(
						enemies[unit], (byte) 1);
			}
		}
	}

	/**
	 * Updates the combat units of one group, moving each through its
	 * state machine for the current player action.
	 * 
	 * @param group Index of the unit group in the level data.
	 * @param kind Kind of the units in the group.
	 */
	public void updateFlyingBosses(int group, byte kind) {
		byte first = spawnData[levelIndex][group * 3 + 2];
		int end = first
				+ spawnData[levelIndex][group * 3 + 1];
		for (int unit = first; unit < end; unit++) {
			// A unit in state -1 ends the loop and skips the rest of the group this tick.
			if (unitState[unit] == -1)
				break;
			if (unitAlive[unit]) {

				int slowSpeed = 3;
				int midSpeed = 9;
				int fastSpeed = 15;
				switch (unitState[unit]) {
				// Roams in the air; on reaching each target it faces the hero and may start an
				// attack.
				case 0: {
					int rightAnim = 0;
					int leftAnim = 6;
					if (kind == 2)
						leftAnim = 5;
					int leftBound = viewY
							+ enemies[unit].getHalfWidth();
					int topBound = viewY
							+ enemies[unit].getHalfHeight();
					int rightBound = viewLeft + viewWidth
							- enemies[unit].getHalfWidth();
					int bottomBound;
					// On level 8 the roaming floor comes from sectionYs[1] minus 20 instead of the
					// unit's height.
					if (levelIndex != 8) {
						bottomBound = topBound + enemies[unit].getHalfHeight();
					} else {
						bottomBound = GameTables.sectionYs[1] - 20;
					}
					if (roamWithin(enemies[unit], (byte) 1,
							unitX[unit], unitY[unit],
							unitTargetX[unit], unitTargetY[unit],
							leftBound, topBound,
							rightBound, bottomBound, (short) 3,
							0, 0,
							(byte) rightAnim, (byte) leftAnim,
							unit)) {
						// For kind 7, a roll of 0 to 30 swoops (state 17) unless the hero is a
						// wolf, a roll below 50 dives toward the hero's row (state 8), and
						// anything higher roams again. For brides, which updateUnits always passes
						// as kind 2, a roll of 0 to 15 swoops except in level 8 sections 0 and 2,
						// and a roll up to 60 dives.
						int chance = Math.abs(random
								.nextInt()) % 100;
						faceHero(unit,
								(byte) rightAnim, (byte) leftAnim);
						if (kind == 7) {
							if (chance <= 30
									&& !wolfForm) {
								unitState[unit] = 17;
								break;
							}
							if (chance < 50) {
								unitTargetX[unit] = unitX[unit];
								unitTargetY[unit] = heroY;
								unitState[unit] = 8;
							}
							break;
						}
						if (kind == 2) {
							if (chance <= 15
									&& !wolfForm
									&& !(levelIndex == 8 && (heroSection == 0 || heroSection == 2))) {
								unitState[unit] = 17;
								break;
							}

							if (chance <= 60) {
								unitTargetX[unit] = unitX[unit];
								if (levelIndex == 8) {
									unitTargetY[unit] = GameTables.sectionYs[1] - 5;
								} else {
									unitTargetY[unit] = heroY;
								}
								unitState[unit] = 8;
							}
						}
					}
					break;
				}
				// On the first stagger tick the unit shows frame column 13 or 12, and a bride is
				// knocked 10 px away.
				case 3:
					if (staggerTicks[unit] == 0) {
						playStateAction(enemies[unit],
								(byte) 9,
								(byte) 1,
								enemies[unit].getFacing(),
								(byte) 13, (byte) 12,
								(byte) 1);
						if (kind == 2) {
							if (unitX[unit] > heroX)
								unitX[unit] += 10;
							else
								unitX[unit] -= 10;
						}
					}
					// After five ticks it flies off. Facing right, it heads 300 px beyond the left
					// edge when level with the hero and beyond the right edge otherwise; facing
					// left, the reverse. At 0 health it instead drops to the floor in state 13.
					if (staggerTicks[unit] > 4) {
						int rightAnim = 3;
						int leftAnim = 9;
						if (kind == 2) {
							rightAnim = 2;
							leftAnim = 7;
						}
						setStateAction(
								enemies[unit], (byte) 9,
								(byte) 1,
								enemies[unit].getFacing(),
								(byte) rightAnim,
								(byte) leftAnim, (byte) 2);
						if (enemies[unit].getFacing() == 9) {
							if (Math.abs(unitY[unit]
									- heroY) < 5)
								unitTargetX[unit] = -300;
							else
								unitTargetX[unit] = viewWidth
										+ 300;
						}
						if (enemies[unit].getFacing() == 1) {
							if (Math.abs(unitY[unit]
									- heroY) < 5)
								unitTargetX[unit] = viewWidth
										+ 300;
							else
								unitTargetX[unit] = -300;
						}
						if (unitHealth[unit] <= 0) {
							if (kind == 2) {
								unitTargetX[unit] = unitX[unit];
								if (levelIndex == 8) {
									unitTargetY[unit] = viewY + viewHeight - 24;
								} else {
									unitTargetY[unit] = viewY + viewHeight - 24 - 10;
								}
							} else {
								unitTargetX[unit] = unitX[unit];
								unitTargetY[unit] = viewY + viewHeight - 24 - 10;
							}
							unitState[unit] = 13;
						} else {
							unitTargetY[unit] = unitY[unit];
							unitState[unit] = 6;
						}
						staggerTicks[unit] = 0;
						break;
					}
					staggerTicks[unit]++;
					break;
				case 4:
					if (kind == 7) {
						if (dodgeTicks[unit] > 5) {
							unitTargetX[unit] = unitX[unit];
							unitTargetY[unit] = heroY;
							unitState[unit] = 8;
							dodgeTicks[unit] = -1;
							break;
						}
						dodgeTicks[unit]++;
					}
					break;

				case 5: {
					int rightAnim = 0;
					int leftAnim = 6;

					if (kind == 2) {
						leftAnim = 5;
					}

					int retreat = 0;
					int inReach = 0;
					int targetX = 0;
					int reach = hero.getHalfWidth()
							+ enemies[unit].getHalfWidth();
					// The strike point is beside the hero, one combined half-width away on the
					// unit's side. Within that distance the unit is already in reach and does not
					// move.
					if (heroX + reach < unitX[unit])
						targetX = heroX + reach;
					else if (heroX - reach > unitX[unit])
						targetX = heroX - reach;
					else
						inReach = 1;
					if (levelIndex == 8) {
						unitTargetY[unit] = GameTables.sectionYs[1];
					}
					if (retreat != 0) {
						unitTargetY[unit] = unitY[unit];
						unitState[unit] = 6;
						break;
					}

					if (inReach == 0 && !moveUnitStep(enemies[unit], (byte) 1,
							unitX[unit], unitY[unit],
							targetX, unitTargetY[unit], (short) 10,
							heroStepY, 0, 0, (byte) rightAnim,
							(byte) leftAnim, unit)) {
						break;
					}
					// The vertical tolerance is 5 px off level 8. Otherwise it is 14 px, unless
					// heroSection 3 and state 12 coincide. State 16 blocks every attack.
					if (levelIndex != 8 && Math.abs(heroY - unitY[unit]) < 5 && heroState != 16) {
						onUnitAction(
								unit,
								kind,
								(byte) (rightAnim + 1),
								(byte) (leftAnim + 1),
								true);
					} else if ((heroSection != 3 || heroState != 12) && Math.abs(heroY - unitY[unit]) < 14 && heroState != 16) {
						onUnitAction(
								unit,
								kind,
								(byte) (rightAnim + 1),
								(byte) (leftAnim + 1),
								true);
					}

					// After striking, this tick's step becomes 15 px in the facing direction and
					// the unit goes back to roaming.
					if (enemies[unit].getFacing() == 9) {
						unitStepX[unit] = 15;
					} else if (enemies[unit].getFacing() == 1) {
						unitStepX[unit] = -15;
					}
					unitTargetY[unit] = unitY[unit];
					unitState[unit] = 6;
					fastSpeed = 15;
					break;
				}
				case 6: {
					byte animation = enemies[unit].getAnimation();
					int rightAttackAnim = 1;
					int rightRecoilAnim = 3;
					int leftAttackAnim = 7;
					int leftRecoilAnim = 9;
					int rightAnim = 0;
					int leftAnim = 6;
					if (kind == 2) {
						rightRecoilAnim = 2;
						leftAttackAnim = 6;
						leftRecoilAnim = 7;
						leftAnim = 5;
					}

					// While an attack or recoil animation is still playing, the unit holds;
					// otherwise it flies to its target. If it arrives off screen, it re-enters at
					// x 0 or 90 (-4 or 80 on level 8) and y 31 with near-even odds.
					if ((animation != rightAttackAnim
							&& animation != rightRecoilAnim
							&& animation != leftAttackAnim
							&& animation != leftRecoilAnim
							|| enemies[unit].getState() != 2)
							&& moveUnitStep(enemies[unit], (byte) 1,
							unitX[unit], unitY[unit],
							unitTargetX[unit], unitTargetY[unit],
							(short) fastSpeed, (short) 0, 0, 0,
							(byte) rightAnim,
							(byte) leftAnim, unit)) {
						if (unitX[unit] <= viewLeft
								- enemies[unit].getHalfWidth()
								|| unitX[unit] >= viewLeft
										+ viewWidth
										+ enemies[unit].getHalfWidth()) {
							if (Math.abs(random.nextInt()) % 100 <= 50) {
								if (levelIndex == 8) {
									unitTargetX[unit] = unitX[unit] = -4;
								} else {
									unitTargetX[unit] = unitX[unit] = 0;
								}
							} else {
								if (levelIndex == 8) {
									unitTargetX[unit] = unitX[unit] = 80;
								} else {
									unitTargetX[unit] = unitX[unit] = 90;
								}
							}
							unitTargetY[unit] = unitY[unit] = 31;
						}
						unitState[unit] = 0;
					}
					break;
				}
				case 8: {
					int speed = 10;
					int rightAnim = 0;
					int leftAnim = 6;
					if (kind == 2) {
						speed = 7;
						rightAnim = 3;
						leftAnim = 8;
					}
					// Dive: on arrival a bride shows its frame columns and flies through to the
					// far side, while kind 7 lands with a 51 in 100 chance and chases on foot.
					if (moveUnitStep(enemies[unit],
							(byte) 1, unitX[unit],
							unitY[unit], unitTargetX[unit],
							unitTargetY[unit], (short) speed, (short) 0, 0, 0,
							(byte) rightAnim,
							(byte) leftAnim, unit)) {
						if (kind == 2) {
							playStateAction(
									enemies[unit], (byte) 9,
									(byte) 1,
									enemies[unit].getFacing(),
									(byte) 8, (byte) 11,
									(byte) 1);
						} else {
							if (Math.abs(random.nextInt()) % 100 <= 50) {
								draculaFlying = false;
								unitState[unit] = 18;
								return;
							}
						}
						if (enemies[unit].getFacing() == 9) {
							unitTargetX[unit] = viewWidth + 300;
						} else if (enemies[unit].getFacing() == 1) {
							unitTargetX[unit] = -300;
						}
						unitState[unit] = 5;
					}
					break;
				}
				case 13: {
					int rightAnim = 5;
					int leftAnim = 5;
					if (kind == 2) {
						rightAnim = 3;
						leftAnim = 8;
					}
					// Falling: when it reaches the floor the unit is marked dead and plays
					// animation 4.
					if (moveUnitStep(enemies[unit], (byte) 1,
							unitX[unit], unitY[unit],
							unitTargetX[unit],
							unitTargetY[unit], (short) 10,
							(short) 0, 0, 0, (byte) rightAnim,
							(byte) leftAnim, unit)) {

						unitAlive[unit] = false;
						enemies[unit].setAnimation((byte) 4, false);
						enemies[unit].setState((byte) 2);
					}
					break;
				}
				case 17: {
					int rightAnim = 0;
					int leftAnim = 6;
					if (kind == 2) {
						leftAnim = 5;
						fastSpeed = 10;
					}
					// Swoop: on reaching the hero the unit picks a random new target high up at y
					// 31. It strikes unless the hero is in state 3, 13 or 16, and then roams.
					if (moveTowardHero(enemies[unit], (byte) 7,
							unitX[unit], unitY[unit],
							(short) fastSpeed, (byte) rightAnim, (byte) leftAnim, unit)) {
						int leftBound = viewY
								+ enemies[unit].getHalfWidth();
						int rightBound = viewLeft + viewWidth
								- enemies[unit].getHalfWidth();
						// randomX is below rightBound, and it is raised to leftBound + 2 when it
						// is not above leftBound.
						int randomX = Math.abs(random.nextInt())
								% rightBound;
						if (randomX > leftBound)
							unitTargetX[unit] = randomX;
						else
							unitTargetX[unit] = leftBound + 2;
						unitTargetY[unit] = 31;
						if (heroState != 3
								&& heroState != 13
								&& heroState != 16) {
							onUnitAction(
									unit,
									(byte) 7,
									(byte) (rightAnim + 1),
									(byte) (leftAnim + 1),
									true);
							if (Math.abs(random.nextInt()) % 5 <= 30)
								unitState[unit] = 6;
							break;
						}
						unitState[unit] = 6;
					}
					break;
				}
				// With action 7 the exit ends the level into a cutscene. With action 2 it only
				// removes the unit and adjusts bossesLeft.
				case 19:
					if (kind == 7) {
						if (moveUnitStep(enemies[unit],
								(byte) 1, unitX[unit],
								unitY[unit], viewLeft
										+ viewWidth + 20,
								unitY[unit], (short) 7, (short) 0, 7, 0, (byte) 0,
								(byte) 6, unit)) {
							actionPending = false;
							cutsceneActive = true;
							levelReady = true;
							battleOver = true;
							screenState = 7;
							nextScreenState = 7;
							unitState[unit] = -1;
							return;
						}
						break;
					}
					if (kind == 2) {
						if (moveUnitStep(enemies[unit],
								(byte) 1, unitX[unit],
								unitY[unit], viewLeft
										+ viewWidth + 20,
								unitY[unit], (short) 15, (short) 0, 0, 0, (byte) 0,
								(byte) 5, unit)) {
							unitState[unit] = -1;
							if (levelIndex != 8
									&& levelIndex != 7
									&& levelIndex != 16) {
								bossesLeft = 0;
							} else
								bossesLeft--;
						}
						break;
					}
					break;

				}
				// On level 7 a bride leaves once its health is 25 or less.
				if ((kind == 2)
						&& (levelIndex == 7)) {
					if ((unitHealth[unit] <= 25)
							&& (unitState[unit] != 19)
							&& (unitState[unit] != 3)
							&& (unitState[unit] != -1)) {
						unitState[unit] = 19;
					}
				}
				enemies[unit].advance(false);
			} else if (!unitAlive[unit] && screenState == 4
					&& unitState[unit] != 14) {
				enemies[unit].advance(false);

				if (kind == 7)
					draculaKilled = true;
				if (enemies[unit].getState() != 2) {

					if ((levelIndex != 8)
							&& (levelIndex != 7)
							&& (levelIndex != 16)) {
						bossesLeft = 0;
					} else {
						bossesLeft--;
					}
					unitState[unit] = 14;

					if (kind == 7) {
						draculaVanished = true;
						enemies[unit].setVisible(false);
					}
					// A bride killed off level 8 may drop a pickup at its position: a roll of 0 or
					// 1 gives health and 2 gives the bow, so health comes two times in three. A
					// pickup already shown is left alone.
					if (kind == 2 && levelIndex != 8) {
						int roll = Math.abs(random.nextInt() % 3);
						int dropIndex = roll == 1 ? 0 : roll;
						if (!pickupShown[dropIndex]) {
							pickupShown[dropIndex] = true;
							pickupSprites[dropIndex].setVisible(true);
							pickupSprites[dropIndex].setOffset(
									unitX[unit], unitY[unit]);
						}
					}
				}
			} else if (kind == 2 && enemies[unit].getState() != 2) {
				unitState[unit] = -1;
				enemies[unit].setVisible(false);
			}
		}
	}

	/**************************ACTIONS BEGIN***********************/

	public void heroAttack(byte direction) {
		heroStepX = 0;
		heroStepY = 0;
		byte weapon = 0;
		int rightAnim = 2;
		int leftAnim = 13;
		// In wolfForm the hit is resolved with damage row 3 and shorter reaction values.
		if (wolfForm) {
            rightAnim = 1;
            leftAnim = 6;
			weapon = 3;
		}
		int group = findEnemy(direction);
		if (group == -1 && ammo > 0 && !wolfForm) {
			if (!wolfForm) {
                int halfWidth = hero.getHalfWidth();
                int height = hero.getFrameHeight();
				if (ammo <= 0) {
                    ammo = 0;
                	return;
				}
				dirty = true;
				// projectile[0] is -1 while no shot is in flight; 0 marks a blast-sprite shot, 1
				// any other. Slots 1-2 hold the start point and 3-4 the step per axis.
				if (projectile[0] == -1) {
					hero.setState((byte) 2);
					if (direction == 1) {
						if (weaponType == 1) {
							projectile[0] = 0;
							blastSprite.setOffset(heroX - halfWidth - 6, heroY - height + 7);

							hero.setAnimation((byte) 14, true);
						} else {
							projectile[0] = 1;

							hero.setAnimation((byte) 25, true);
						}
						projectile[1] = heroX - halfWidth - 6;
						projectile[2] = (heroY - height) + 23;
						projectile[3] = -25;
						projectile[4] = 0;
						// Each shot uses one ammo and counts toward accuracy.
						ammo--;
						shotsFired++;
						if (ammo == 0) {
							pickupRespawnTicks[1] = 0;
							pickupRespawnTicks[2] = 0;
						}
						// Horizontal shots enter attack state 5; upward and diagonal shots keep
						// the hero's state and only advance the animation.
						heroState = 5;
					} else if (direction == 9) {
						if (weaponType == 1) {
							projectile[0] = 0;
							blastSprite.setOffset(heroX + halfWidth + 5, heroY - height + 7);

							hero.setAnimation((byte) 3, true);
						} else {
							projectile[0] = 1;

							hero.setAnimation((byte) 21, true);
						}
						projectile[1] = heroX + halfWidth + 5;
						projectile[2] = (heroY - height) + 23;
						projectile[3] = 25;
						projectile[4] = 0;
						ammo--;
						shotsFired++;
						if (ammo == 0) {
							pickupRespawnTicks[1] = 0;
							pickupRespawnTicks[2] = 0;
						}
						heroState = 5;
					} else if (direction == 2) {
						if (weaponType == 1) {
							projectile[0] = 0;
							blastSprite.setOffset(heroX, (heroY - height) - 3);

							hero.setAnimation((byte) 5, true);
						} else {
							projectile[0] = 1;

							hero.setAnimation((byte) 23, true);
						}
						projectile[1] = heroX;
						projectile[2] = heroY;
						projectile[3] = 0;
						projectile[4] = -25;
						ammo--;
						shotsFired++;
						if (ammo == 0) {
							pickupRespawnTicks[1] = 0;
							pickupRespawnTicks[2] = 0;
						}
						hero.advance(true);
					} else if (direction == 3) {
						if (projectile[0] == -1) {
							if (weaponType == 1) {
								projectile[0] = 0;
								blastSprite.setOffset(heroX - halfWidth - 2, heroY - height - 3);

								hero.setAnimation((byte) 15, true);
							} else {
								projectile[0] = 1;

								hero.setAnimation((byte) 26, true);
							}
							projectile[1] = heroX - 5;
							projectile[2] = heroY;
							projectile[3] = -25;
							projectile[4] = -25;
							ammo--;
							shotsFired++;
							if (ammo == 0) {
                                pickupRespawnTicks[1] = 0;
                                pickupRespawnTicks[2] = 0;
							}
						}
						hero.advance(true);
					} else if (direction == 11) {
						if (projectile[0] == -1) {
							if (weaponType == 1) {
                                projectile[0] = 0;
								blastSprite.setOffset(heroX + halfWidth + 2, heroY - height);

								hero.setAnimation((byte) 4, true);
							} else {
								projectile[0] = 1;

								hero.setAnimation((byte) 22, true);
							}
							projectile[1] = heroX + 5;
							projectile[2] = heroY;
							projectile[3] = 25;
							projectile[4] = -25;
							ammo--;
							shotsFired++;
							if (ammo == 0) {
								pickupRespawnTicks[1] = 0;
								pickupRespawnTicks[2] = 0;
							}
						}
						hero.advance(true);
					}
					if (weaponType == 1) {
                        blastSprite.setVisible(true);
					}
				}
			}
			return;
		}
		// A melee swing plays the attack animation for the facing even when nothing is in reach.
		if (group != -1) {
			hitEnemy(group, weapon);
		}
		heroState = 5;
		setStateAction(hero, (byte) 9, (byte) 1, hero.getFacing(), (byte) rightAnim, (byte) leftAnim, (byte) 2);
    }

	/**
	 * Routes a hit on a group's first unit to the rule for its kind, counts ranged hits toward
	 * accuracy and places the splat on the unit's upper body.
	 */
	public void hitEnemy(int group, byte weapon) {
	    boolean hit = false;
		byte kind = spawnData[levelIndex][group * 3];
		switch (kind) {
			case 0:
			case 6:
				hit = tryHitGroundBoss(group, weapon, kind);
				break;
	
			case 1:
				hit = tryCounterMove(group, weapon, kind);
				break;

			case 2:
			case 3:
			case 4:
				// Kinds 2, 3 and 4 all use kind 2's damage column.
				hit = tryHitFlyingBoss(group, weapon, (byte) 2 );
				break;

			case 5:
			case 8:
				hit = tryAttack(group, weapon, kind);
			break;

			case 7:
				if( draculaFlying )
					hit = tryHitFlyingBoss(group, weapon, kind);
				else
					hit = tryHitGroundBoss(group, weapon, kind);
			break;
		}
		// Only hits from rows 1 and 2 count toward targetsHit, the hit count used for accuracy.
		if ((weapon == 1 || weapon == 2) && hit) {
			targetsHit++;
		}
		if (hit) {
            byte unit = spawnData[levelIndex][group * 3 + 2];
			splatSprite.setVisible(true);
			splatSprite.setAnimation((byte) 0, false);
			splatSprite.setState((byte) 2);

			splatSprite.setOffsetX(unitX[unit]);
			splatSprite.setOffsetY((unitY[unit] - enemies[unit].getHalfHeight()) + splatSprite.getHalfHeight());
			if (unitHealth[unit] < 0) {
                unitHealth[unit] = 0;
			}
		} else {
            splatSprite.setVisible(false);
            splatSprite.setState((byte) 1);
        }
    }

	/**
	 * Rats: only a melee hit with damage row 0 on a live leader counts. The leader takes the
	 * damage and up to three random followers drop out; a leader already at 0 health takes the
	 * whole group down.
	 */
	public boolean tryCounterMove(int group, byte weapon, byte kind) {
 		byte groupSize = spawnData[levelIndex][group * 3 + 1];
        byte firstUnit = spawnData[levelIndex][group * 3 + 2];
		if (weapon == 0 && unitState[firstUnit] != -1 && unitAlive[firstUnit]) {
			unitStepY[firstUnit] = 0;
			unitStepX[firstUnit] = 0;
			// At zero or less health the whole group firstUnit..firstUnit+groupSize-1 is hidden and marked
			// dead.
			if (unitHealth[firstUnit] <= 0) {
				for (int unit = firstUnit; unit < firstUnit + groupSize; unit++) {
                    unitAlive[unit] = false;
                    enemies[unit].setVisible(false);
                }
				return true;
			}
			// Offsets fall in 1..groupSize-1, with 0 turned into 1, so the group's first unit is never
			// picked and offset 1 comes up twice as often. Repeated offsets mean fewer than three
			// units may be cleared.
			int offset1 = Math.abs(random.nextInt()) % groupSize;
			int offset2 = Math.abs(random.nextInt()) % groupSize;
			int offset3 = Math.abs(random.nextInt()) % groupSize;
			offset1 = offset1 != 0 ? offset1 : 1;
			offset2 = offset2 != 0 ? offset2 : 1;
			offset3 = offset3 != 0 ? offset3 : 1;
			int unit1 = offset1 + firstUnit;
			int unit2 = offset2 + firstUnit;
			int unit3 = offset3 + firstUnit;
			unitAlive[unit1] = false;
			unitAlive[unit2] = false;
			unitAlive[unit3] = false;
            unitHealth[firstUnit]-= GameTables.attackDamage[weapon][kind];
			return true;
		}
		return false;
    }

	/**
	 * Pigmies and bats: a live unit takes the damage and enters stagger state 3. A pigmy also
	 * stops and plays its hit animation.
	 */
	public boolean tryAttack(int group, byte weapon, byte kind) {
		byte unit = spawnData[levelIndex][group * 3 + 2];
		if (unitState[unit] != -1 && unitAlive[unit]) {
			if (kind == 5) {
				setStateAction(enemies[unit], (byte) 9, (byte) 1, enemies[unit].getFacing(), (byte) 2, (byte) 6, (byte) 2);
                unitStepY[unit] = 0;
                unitStepX[unit] = 0;
            }
			unitHealth[unit] -= GameTables.attackDamage[weapon][kind];
			unitState[unit] = 3;
			return true;
		}
		return false;
    }

	/**
	 * Hits a ground boss that is not already staggered, dodging, jumping or leaving, and makes it
	 * the HUD opponent. Kind 0 may dodge, or at low health without weapon 3 it leaves in state 19.
	 * Kind 7 may dodge. Otherwise the hit animation plays and the damage applies.
	 */
	public boolean tryHitGroundBoss(int group, byte weapon, byte kind) {
		byte unit = spawnData[levelIndex][group * 3 + 2];
		if (screenState == 4 && unitAlive[unit] && unitState[unit] != -1 && unitState[unit] != 3 && unitState[unit] != 4 && unitState[unit] != 7 && unitState[unit] != 19) {
			opponentGroupBase = group * 3;
			opponentUnit = unit;
			unitStepY[unit] = 0;
			unitStepX[unit] = 0;
			if (kind == 0) {
				// Values 0..25 pass, so the dodge chance is 26 in 100, and only when containsFlag
				// accepts the two facings.
				if (Math.abs(random.nextInt()) % 100 <= 25 && AnimatedSprite.containsFlag(enemies[unit].getFacing(), hero.getFacing())) {
					setStateAction(enemies[unit], (byte) 9, (byte) 1, enemies[unit].getFacing(), (byte) 3, (byte) 11, (byte) 2);
					dodgeTicks[unit] = 0;
					unitState[unit] = 4;
					return false;
				}
				// The test reduces to health <= damage[3][kind] with weapon not 3. Setting
				// draculaFlying makes hitEnemy send kind 7 to tryHitFlyingBoss from then on.
				if (unitHealth[unit] <= GameTables.attackDamage[3][kind] && (unitHealth[unit] > GameTables.attackDamage[3][kind] || weapon != 3)) {
                    draculaFlying = true;
                    unitState[unit] = 19;
				} else {
					unitHealth[unit] -= GameTables.attackDamage[weapon][kind];
					unitState[unit] = 3;
				}
			} else if (kind == 7) {
                // The dodge chance is 51 in 100, or 81 when weapon is 1 or 2.
                int dodgeChance = 50;
				switch (weapon) {
					case 1:
						dodgeChance = 80;
						break;

					case 2:
						dodgeChance = 80;
						break;
				}
				if (Math.abs(random.nextInt()) % 100 <= dodgeChance && AnimatedSprite.containsFlag(enemies[unit].getFacing(), hero.getFacing())) {
					setStateAction(enemies[unit], (byte) 9, (byte) 1, enemies[unit].getFacing(), (byte) 12, (byte) 15, (byte) 2);
					dodgeTicks[unit] = 0;
					unitState[unit] = 4;
					return false;
				}
			}
            int rightAnim = 4;
			int leftAnim = 12;
			if (kind == 6) {
                rightAnim = 2;
				leftAnim = 7;
			} else if (kind == 7) {
                rightAnim = 3;
				leftAnim = 9;
			}
			setStateAction(enemies[unit], (byte) 9, (byte) 1, enemies[unit].getFacing(), (byte) rightAnim, (byte) leftAnim, (byte) 2);
			// Kind 0 took its state and damage above; only the hit animation is left.
			if (kind == 0) {
				return true;
			}
			unitState[unit] = 3;
			// For kind 7 at low health, only weapon 3 takes the last hit; otherwise the hit still
			// counts but deals nothing.
			if (kind == 7 && weapon != 3 && unitHealth[unit] <= GameTables.attackDamage[3][kind]) {
                return true;
			}
			unitHealth[unit] -= GameTables.attackDamage[weapon][kind];
            return true;
		}
		return false;
    }

	public boolean tryHitFlyingBoss(int group, byte weapon, byte kind) {
        byte unit = spawnData[levelIndex][group * 3 + 2];
		// Flying bosses cannot be hit while falling (13), staggered or dodging, and brides also
		// not while roaming in state 6.
		if (screenState == 4 && unitState[unit] != -1 && unitState[unit] != 3 && unitState[unit] != 4 && (kind == 7 || unitState[unit] != 6) && unitState[unit] != 13 && unitAlive[unit]) {
			unitStepY[unit] = 0;
			unitStepX[unit] = 0;
			opponentGroupBase = group * 3;
			opponentUnit = unit;
			if (kind == 7) {
                int dodgeChance = 50;
				switch (weapon) {
					case 1:
						dodgeChance = 80;
						break;

					case 2:
						dodgeChance = 80;
						break;
				}
				if (Math.abs(random.nextInt()) % 100 <= dodgeChance && AnimatedSprite.containsFlag(enemies[unit].getFacing(), hero.getFacing())) {
					setStateAction(enemies[unit], (byte) 9, (byte) 1, enemies[unit].getFacing(), (byte) 2, (byte) 8, (byte) 2);
					dodgeTicks[unit] = 0;
					unitState[unit] = 4;
					return false;
				}
                // Same reduction as in tryHitGroundBoss: at low health and weapon not 3 no damage is
                // applied, and state 19 is set only while canRetry is false.
                if (unitHealth[unit] <= GameTables.attackDamage[3][kind] && (unitHealth[unit] > GameTables.attackDamage[3][kind] || weapon != 3)) {
	                    if( !canRetry )
                        	unitState[unit] = 19;
				} else {
					unitHealth[unit] -= GameTables.attackDamage[weapon][kind];
					unitState[unit] = 3;
				}
			} else {
				unitHealth[unit] -= GameTables.attackDamage[weapon][kind];
				unitState[unit] = 3;
			}
			return true;
		}
		return false;
	}

	/**
	 * Turns the unit toward the hero with the matching animation and sets its sprite state to 2.
	 */
	public void faceHero(int unit, byte rightAnim, byte leftAnim) {
		// Equal x leaves facing and animation as they were.
		if (heroX < unitX[unit]) {
            enemies[unit].setFacing((byte) 1);
            enemies[unit].setAnimation(leftAnim, false);
		} else if (heroX > unitX[unit]) {
            enemies[unit].setFacing((byte) 9);
            enemies[unit].setAnimation(rightAnim, false);
		}
        enemies[unit].setState((byte) 2);
	}

	/**
	 * Walks a unit to the strike point beside the hero on its side, one combined half-width minus
	 * the reach offsets away, at the hero's height. spawnBand(kind) decides whether moveUnit later
	 * clamps it. Example: hero x 100, half-widths 10 and 8, reach offsets summing to 5, unit on
	 * the right: the goal x is 100 + 18 - 5 = 113.
	 */
	public boolean moveTowardHero(AnimatedSprite spr, byte kind, int x, int y, short speed, byte rightAnim, byte leftAnim, int unit) {
		int goalX;
		int goalY = heroY;
		if (heroX < x) {
			goalX = (heroX + (hero.getHalfWidth() + spr.getHalfWidth())) - (GameTables.reachOffset + GameTables.kindReachOffsets[kind][0]);
		} else {
			goalX = (heroX - (hero.getHalfWidth() + spr.getHalfWidth())) + GameTables.reachOffset + GameTables.kindReachOffsets[kind][0];
		}
		if (moveUnitStep(spr, spawnBand(kind), x, y, goalX, goalY, speed, heroStepX, 0, 0, rightAnim, leftAnim, unit)) {
            return true;
		}
		return false;
    }

	/**
	 * Moves toward the current roam target and, on arrival, picks a new random one within the
	 * bounds; returns true on that arrival.
	 */
	public boolean roamWithin(AnimatedSprite spr, byte type, int x, int y, int targetX, int targetY, int minX, int minY, int maxX, int maxY, short speed, int i2, int j2, byte rightAnim, byte leftAnim, int unit) {
		if (moveUnitStep(spr, type, x, y, targetX, targetY, speed, (short) 0, i2, j2, rightAnim, leftAnim, unit)) {
			int rollX = Math.abs(random.nextInt());
			int rollY = Math.abs(random.nextInt());
			int pickedX = rollX % maxX;
			int pickedY = rollY % maxY;
			// Each result is always above its floor: with maxX 10 and minX 3, a roll of 2 becomes 5
			// and a roll of 7 stays 7. maxX and maxY must be nonzero.
			unitTargetX[unit] = pickedX <= minX ? minX + 2 : pickedX;
			unitTargetY[unit] = pickedY <= minY ? minY + 2 : pickedY;
			return true;
		}
		return false;
	}

	/**
	 * A unit strikes the hero. Boss and pigmy kinds add to the hit streak, the unit faces the
	 * hero, and the damage for the difficulty and kind is applied.
	 */
	public void onUnitAction(int unit, byte kind, byte rightAnim, byte leftAnim, boolean forceState) {
        dirty = true;
        byte reactionState = 2;
    	hero.getHalfWidth();
		boolean counted = true;
		switch (kind) {
            case 1:
            case 8:
                counted = false;
                break;

			case 2:
			case 3:
			case 4:
			case 7:
				consecutiveHits++;
				// A flying boss that strikes from state 5 always knocks the hero back with state
				// 13.
				if (unitState[unit] == 5) {
                    reactionState = 13;
				}
				break;

			case 0:
			case 5:
			case 6:
				consecutiveHits++;
				break;
		}
		// The third counted move in a row forces state 13 and restarts the count; kinds 1 and 8
		// are not counted.
		if (consecutiveHits > 2) {
            reactionState = 13;
			consecutiveHits = 0;
		}
		faceHero(unit, rightAnim, leftAnim);
		// Damage comes from monsterDamage indexed by difficulty, then by kind.
		damageHero(unit, GameTables.monsterDamage[difficulty][kind], reactionState, forceState, counted);
		enemies[unit].setState((byte) 2);
	}

	/**
	 * Takes energy, counts the hit and sets the hero's reaction state.
	 */
	public void damageHero(int unit, byte damage, byte reactionState, boolean forceState, boolean counted) {
		if (heroState == 13) {
            return;
		}
		hitsTaken++;
		energy -= damage;
		if (reactionState == 13) {
            // A knockback targets a point 20 px away in the attacker's facing direction.
            setHorizontalTarget((short) enemies[unit].getFacing());
		}
		// The state is only replaced when idle (0) or when forceState is set; state 13 blocks every
		// change.
		if (heroState == 0 || forceState) {
            heroState = reactionState;
		}
	}

	public void setHorizontalTarget(short attackerFacing) {
		if (heroState == 13) {
            return;
		}
		// heroTargetX is set 20 pixels to the side matching the facing: +20 for 9, -20 for 1.
		if (attackerFacing == 9) {
            heroTargetX = heroX + 20;
		} else if (attackerFacing == 1) {
            heroTargetX = heroX - 20;
		}
	}

	/* Sets the per-axis step toward (targetX, targetY), clamped so it does not pass it; true once both axes have arrived */
	public boolean moveUnitStep(AnimatedSprite spr, byte type, int x, int y, int targetX, int targetY, short speed, short offset, int i1, int j1, byte rightAnim, byte leftAnim, int unit) {
		byte arrivedAxes = 0;
		byte animation;
		// A purely vertical move keeps the current facing, so the animation follows the facing the
		// sprite already has.
		if (spr.getFacing() == 1) {
			animation = leftAnim;
		} else {
			animation = rightAnim;
		}
		// Example: x 100, target 93, speed 5, offset 0. The step is -5; at 95 it is clamped to -2;
		// the call at 93 reports the axis as arrived, so true comes one tick after the last move.
		if (targetX == x) {
			arrivedAxes |= 1;
			// Type -1 writes the hero's step; any other type writes the unit's step.
			if (type == -1) {
				heroStepX = 0;
			} else {
				unitStepX[unit] = 0;
			}
		} else if (targetX < x) {
			animation = leftAnim;
			spr.setFacing((byte) 1);
			spr.setAnimation(animation, false);
			spr.setState((byte) 2);
			if (type == -1) {
				heroStepX = (short) -speed;
                if (targetX + offset > x + heroStepX) {
                    heroStepX = (short) (targetX + offset - x);
				}
			} else {
                unitStepX[unit] = (short) -speed;
                if (targetX + offset > x + unitStepX[unit]) {
                    unitStepX[unit] = (short) (targetX + offset - x);
				}
			}
		} else if (targetX > x) {
			animation = rightAnim;
			spr.setFacing((byte) 9);
			spr.setAnimation(animation, false);
			spr.setState((byte) 2);
			if (type == -1) {
				heroStepX = speed;
				if (targetX + offset < x + heroStepX) {
					heroStepX = (short) (targetX + offset - x);
				}
			} else {
				unitStepX[unit] = speed;
				if (targetX + offset < x + unitStepX[unit]) {
                    unitStepX[unit] = (short) (targetX + offset - x);
				}
			}
		}
		// The vertical axis reuses the animation chosen by the horizontal test.
		if (targetY == y) {
			arrivedAxes |= 2;
			if (type == -1) {
				heroStepY = 0;
			} else {
				unitStepY[unit] = 0;
			}
		} else if (targetY < y) {
			spr.setAnimation(animation, false);
			spr.setState((byte) 2);
			if (type == -1) {
				heroStepY = (short) -speed;
				if (targetY + offset > y + heroStepY) {
					heroStepY = (short) (targetY + offset - y);
				}
			} else {
				unitStepY[unit] = (short) -speed;
				if (targetY + offset > y + unitStepY[unit]) {
					unitStepY[unit] = (short) (targetY + offset - y);
				}
			}
		} else if (targetY > y) {
			spr.setAnimation(animation, false);
			spr.setState((byte) 2);
			if (type == -1) {
				heroStepY = speed;
				if (targetY + offset < y + heroStepY) {
					heroStepY = (short) (targetY + offset - y);
				}
			} else {
				unitStepY[unit] = speed;
				if (targetY + offset < y + unitStepY[unit]) {
					unitStepY[unit] = (short) (targetY + offset - y);
				}
			}
		}
		return arrivedAxes == 3;
    }

	public void clearMapFlag() {
		try {
			hasMap = false;

		} catch (Throwable throwable) {
			System.err.println(throwable);
			throwable.printStackTrace();
			errorLog += throwable;
			repaint();
			serviceRepaints();
		}
    }

	/**
	 * Computes accuracy, then adds 25 per pickup used and 10 per accuracy point to currentScore.
	 */
	public void updateStats() {
		if (shotsFired != 0) {
			// Example: 3 hits of 4 shots gives 75, adding 750 plus pickupsUsed*25 to the score.
			accuracy = (targetsHit * 100) / shotsFired;
			if (accuracy > 100) {
                accuracy = 100;
			}
			if (targetsHit > shotsFired) {
                targetsHit = shotsFired;
			}
		} else {
            accuracy = 0;
		}
		currentScore += pickupsUsed * 25;
		currentScore += (((accuracy * 1000) / 100));
    }

	/**
	 * Shows the area-complete banner for 80 paints with a 20-count blink, then moves to state 6.
	 */
	public void drawLevelComplete(Graphics g) {
		if (soundEnabled == 1) {
        	soundPlayer.stopAll();
        }
		if (levelCompleteTicks++ < 80) {
            fadingOut = true;
			drawMessage(g, new StringBuffer().append(getAreaName(levelIndex)).append(" completo!").toString(), 20);
		} else {
			levelCompleteTicks = 0;
			nextScreenState = 6;
			screenState = 6;
		}
    }

 	public String getAreaName(byte levelIndex) {
		// Levels 0-3 and 4-7 map to the first two names, 8 to the stagecoach, 9-11 to the forest and
		// 12-15 to the castle; any other level gives "".
		if (levelIndex < 4) {
            return GameText.parisName;
		}
		if (levelIndex < 8) {
            return GameText.transylvaniaName;
		}
		if (levelIndex < 9) {
            return GameText.stagecoachName;
		}
		if (levelIndex < 12) {
            return GameText.forestName;
		}
		if (levelIndex < 15) {
            return GameText.castleName;
		}
		if (levelIndex == 15) {
            return GameText.castleName;
		} else {
            return "";
		}
	}

/******************TEXT DRAWING BEGIN*******************************/

	public void drawMessage(Graphics g, String text, int blinkPeriod) {
		if (fadingOut) {
            drawBlinkingText(g, text, blinkPeriod);
		}
    }

	public void drawBlinkingText(Graphics g, String text, int blinkPeriod) {
		g.setColor(0);
		g.fillRect(viewLeft, viewY, viewWidth, viewHeight);
		g.drawImage(backgroundImage, halfViewWidth, halfViewHeight, Graphics.HCENTER | Graphics.VCENTER);
		// With period 20 the text switches between shown and hidden every 20 calls.
		if (blinkPeriod > 0 && textBlinkCounter % blinkPeriod == 0) {
            blinkOn = !blinkOn;
		}
		if (blinkOn) {
            g.setColor(0xffffff);
			// The BOTTOM | HCENTER anchor centres the line just above the canvas centre.
			g.drawString(text, centerX, centerY, Graphics.BOTTOM | Graphics.HCENTER);
		}
		fadingOut = false;
		textBlinkCounter++;
	}

/******************TEXT DRAWING END*******************************/

	public int[] getStats() {
		updateStats();
		return (new int[] {
            targetsHit, shotsFired, accuracy, pickupsUsed
		});
	}

	/**
	 * Reports which edges a position crosses, for the hero (-1) and ground units (2) only. The
	 * side limits let a sprite hang margin pixels past the edge: with viewWidth 176, halfWidth 10
	 * and margin 5 they are 5 and 171. In state 9 the right edge is open, on level 8 in state 9
	 * the left edge too, and level 8 has no vertical limits.
	 */
	public int computeClipFlags(int x, int y, int halfWidth, byte type, short margin, short offset) {
		int flags = 0;
		int leftLimit = (viewLeft + halfWidth) - margin;
		int rightLimit = (viewLeft + viewWidth) - halfWidth + margin;
		switch (type) {
            default:
                break;

			case -1:
			case 2:
				if (x < leftLimit && (levelIndex != 8 || screenState != 9)) {
                    flags |= 1;
				} else if (x > rightLimit && screenState != 9) {
                    flags |= 2;
				}
				if (levelIndex != 8) {
					if (y < GameTables.horizonYs[levelIndex]) {
                        flags |= 4;
					} else if (y > (viewY + viewHeight) - 24) {
                        flags |= 8;
					}
				}
				break;
		}
		return flags;
	}

	/**
	 * Returns the index of the first group whose first unit is in reach in the given direction (1
	 * left, 9 right, 2 up, 6 down), or -1. The side reach grows by twice the unit's horizontal
	 * step.
	 */
	public int findEnemy(byte direction) {
		int heroHalfWidth = hero.getHalfWidth();
		int range = 4;
		int reachColumn = 1;
		for (int i = 0; i < spawnGroupCounts[levelIndex]; i++) {
			int base = i * 3;
			byte unit = spawnData[levelIndex][base + 2];
			int enemyHalfWidth = enemies[unit].getHalfWidth();
			byte kind = spawnData[levelIndex][base];
			switch (direction) {
			case 1:

				// Once any enemy shares a facing flag with the hero, reachColumn stays 0 for every later
				// enemy in this scan.
				if (AnimatedSprite.containsFlag(hero.getFacing(), enemies[unit]
						.getFacing()))
					reachColumn = 0;
				if (unitX[unit] < heroX
						&& canReachEnemy(unit, heroHalfWidth + 2 * Math.abs(unitStepX[unit]),
								enemyHalfWidth, GameTables.reachOffset,
								GameTables.kindReachOffsets[kind][reachColumn]))
					return i;
				break;

			case 2:

				if (unitY[unit] < heroY
						&& canReachEnemy(unit, heroHalfWidth, enemyHalfWidth, GameTables.reachOffset,
								GameTables.kindReachOffsets[kind][reachColumn]))
					return i;
				break;

			case 6:

				if (unitY[unit] > heroY
						&& canReachEnemy(unit, heroHalfWidth, enemyHalfWidth, GameTables.reachOffset,
								GameTables.kindReachOffsets[kind][reachColumn]))
					return i;
				break;

			case 9:

				if (AnimatedSprite.containsFlag(hero.getFacing(), enemies[unit]
						.getFacing()))
					reachColumn = 0;
				if (unitX[unit] > heroX
						&& canReachEnemy(unit, heroHalfWidth + 2 * Math.abs(unitStepX[unit]),
								enemyHalfWidth, GameTables.reachOffset,
								GameTables.kindReachOffsets[kind][reachColumn]))
					return i;
				break;

			default:

				break;
			}
		}
		return -1;
	}

	/**
	 * Example: heroReach=10, enemyHalfWidth=8, shift=2 and extra=3 give a reach of 13 pixels. The rows must also be
	 * within 4, and the enemy must be alive with unitState not -1.
	 */
	public boolean canReachEnemy(int unit, int heroReach, int enemyHalfWidth, byte shift, byte extra) {
		if (Math.abs(unitX[unit] - heroX) <= heroReach + enemyHalfWidth - shift - extra)
			if (Math.abs(heroY - unitY[unit]) <= 4)
				if (unitAlive[unit] && unitState[unit] != -1)
					return true;
		return false;
	}

	/**
	 * All three branches apply one test: the hero must be within 15 pixels of the pickup's x and
	 * of its bottom edge.
	 */
	public boolean isPickupNear(byte pickup) {
		if (pickup == 0) {

			if (Math.abs(heroX - pickupSprites[pickup].offsetX) < 15)
				if (Math.abs(heroY
						- (pickupSprites[pickup].offsetY + pickupSprites[pickup]
								.getHeight())) < 15)
					return true;
			return false;
		} else if (pickup == 1) {

			if (Math.abs(heroX - pickupSprites[pickup].offsetX) < 15)
				if (Math.abs(heroY
						- (pickupSprites[pickup].offsetY + pickupSprites[pickup]
								.getHeight())) < 15)
					return true;
			return false;
		} else {

			if (Math.abs(heroX - pickupSprites[pickup].offsetX) < 15)
				if (Math.abs(heroY
						- (pickupSprites[pickup].offsetY + pickupSprites[pickup]
								.getHeight())) < 15)
					return true;
			return false;
		}

	}

	/**
	 * Applies a pickup: 0 adds the difficulty's refill to energy, 1 loads the pistol and 2 loads
	 * the bow. A pickup that would change nothing returns early and stays in place.
	 */
	public void useAction(byte pickup) {

		switch (pickup) {
		case 0:

			// Energy is capped at 100. A full bar returns before pickupsUsed is counted and before
			// the pickup is used up.
			if (energy >= 100)
				return;
			else {
				// The refill amount comes from energyRefill for the difficulty.
				energy += GameTables.energyRefill[difficulty];
				if (energy > 100) {
					energy = 100;
				}
			}

			break;

		case 1:

			if (wolfForm || ammo == 6)
				return;
			else {
				// Sets ammo to exactly 6, whatever it held before. The early return above skips
				// the count in pickupsUsed when ammo is already full or in wolf form.
				ammo += (6 - ammo);
				weaponType = 1;
			}

			break;

		case 2:

			if (wolfForm || ammo == 8)
				return;
			else {
				ammo += (8 - ammo);
				weaponType = 2;
			}

			break;

		default:

			break;
		}
		pickupsUsed++;

		// A used pickup is disabled and hidden, so each pickup works once.
		pickupShown[pickup] = false;
		pickupSprites[pickup].setVisible(false);
	}

	/**
	 * Only kinds 0 and 6, and any value outside 1 to 8, stop the hero's walk.
	 */
	public boolean blocksHero(byte kind) {
		boolean blocks = true;
		switch (kind) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 7:
		case 8:
			blocks = false;
			break;
		default:
			break;
		}
		return blocks;
	}

	/**
	 * Band 2 is the ground area, for kinds 0, 1 and 6; band 1 is the air area, for the other
	 * kinds; any other value gives -1.
	 */
	public byte spawnBand(byte kind) {
		byte band = -1;
		switch (kind) {
		case 0:
		case 1:
		case 6:
			band = 2;
			break;
		case 2:
		case 3:
		case 4:
		case 5:
		case 7:
		case 8:
			band = 1;
			break;
		default:
			break;
		}
		return band;
	}

	public int pickSpawnX(AnimatedSprite spr, byte band) {
		int minX = viewLeft + spr.getHalfWidth();
		int maxX = viewLeft + viewWidth - spr.getHalfWidth();
		// Example: viewLeft 0, half-width 8 and viewWidth 128 give minX=8 and maxX=120. pickedX is then 0 to
		// 119, and anything up to 8 becomes 10.
		int pickedX = Math.abs(random.nextInt()) % maxX;
		if (pickedX <= minX)
			pickedX = minX + 2;
		return pickedX;
	}

	/**
	 * Band 1 picks y between the top plus one frame height and the horizon, band 2 between the
	 * horizon and the bottom. A roll at or below the minimum becomes the minimum plus 2.
	 */
	public int pickSpawnY(AnimatedSprite spr, byte band) {
		int minY = 0;
		int maxY = 0;
		switch (band) {
		case 1:
			minY = viewY + spr.getFrameHeight();
			maxY = GameTables.horizonYs[levelIndex];
			break;
		case 2:
			minY = GameTables.horizonYs[levelIndex];
			maxY = viewY + viewHeight;
			break;
		default:
			break;
		}
		// band must be 1 or 2; any other value leaves maxY at 0, and the modulo throws
		// ArithmeticException.
		int pickedY = Math.abs(random.nextInt()) % maxY;
		if (pickedY <= minY)
			pickedY = minY + 2;
		return pickedY;
	}

	public void idle() {
	}

	/**
	 * Level 8 tick: bobs the carriage, wheels and horse together with the hero and pickups riding
	 * on them, flickers the wheels and horse head, and during state 9 slides everything right
	 * until the carriage is off screen.
	 */
	public void updateCarriage() {

		int carriageShiftY = 0;
		int horseShiftY = 0;
		int slideStep = 3;
		boolean wheelsVisible = false;
		boolean horseHeadVisible = false;
		if (carriageTicks < 16) {
			carriageTicks++;
		} else {
			carriageTicks = 0;
		}

		// wheelFlickerStep cycles -1, 0, 1 and wheelsVisible is true only on the 0 tick, so the front and back
		// wheels show one tick in three.
		if (wheelFlickerStep < 0)
			wheelFlickerStep++;
		else if (wheelFlickerStep < 1) {
			wheelsVisible = true;
			wheelFlickerStep++;
		} else
			wheelFlickerStep = -1;

		if (horseHeadFlickerStep < 0)
			horseHeadFlickerStep++;
		else if (horseHeadFlickerStep < 1) {
			horseHeadVisible = true;
			horseHeadFlickerStep++;
		} else
			horseHeadFlickerStep = -1;

		// carriageBobStep runs -2 to 2, giving carriageShiftY = +1, +1, -1, -1, 0 over five ticks, so this bob nets
		// to zero and the sprites return to their rows.
		if (carriageBobStep < 0) {
			carriageShiftY = 1;
			carriageBobStep++;
		} else if (carriageBobStep < 2) {
			carriageShiftY = -1;
			carriageBobStep++;
		} else
			carriageBobStep = -2;

		// horseBobStep runs -1 to 1, giving horseShiftY = +1, -1, 0; a faster bob, also with zero net drift.
		if (horseBobStep < 0) {
			horseShiftY = 1;
			horseBobStep++;
		} else if (horseBobStep < 1) {
			horseShiftY = -1;
			horseBobStep++;
		} else
			horseBobStep = -1;

		// While screenState is 9, everything slides right 3 pixels per tick, the hero included, so the
		// hero stays aligned with the scenery.
		if (screenState == 9) {

			carriageSprite.setOffset(carriageSprite.offsetX + slideStep, carriageSprite.offsetY + carriageShiftY);
			frontWheelSprite.setOffset(frontWheelSprite.offsetX + slideStep, frontWheelSprite.offsetY
					+ carriageShiftY);
			backWheelSprite.setOffset(backWheelSprite.offsetX + slideStep, backWheelSprite.offsetY + carriageShiftY);

			horseSprite.setOffset(horseSprite.offsetX
					+ slideStep, horseSprite.offsetY + horseShiftY);
			horseHeadSprite.setOffset(horseHeadSprite.offsetX + slideStep, horseHeadSprite.offsetY);
			heroX += slideStep;
		} else {
			carriageSprite.setOffset(carriageSprite.offsetX, carriageSprite.offsetY + carriageShiftY);
			frontWheelSprite.setOffset(frontWheelSprite.offsetX, frontWheelSprite.offsetY
					+ carriageShiftY);
			backWheelSprite.setOffset(backWheelSprite.offsetX, backWheelSprite.offsetY + carriageShiftY);

			horseSprite.setOffset(horseSprite.offsetX, horseSprite.offsetY + horseShiftY);
		}
		frontWheelSprite.setVisible(wheelsVisible);
		backWheelSprite.setVisible(wheelsVisible);
		horseHeadSprite.setVisible(horseHeadVisible);
		// The hero bobs with the carriage while left of sectionXs[4] and with the horse from there
		// on; the pickups below follow the same rule.
		if (heroX < GameTables.sectionXs[4])
			heroY += carriageShiftY;
		else
			heroY += horseShiftY;

		for (int pickup = 0; pickup < 3; pickup++) {
			int y = pickupSprites[pickup].offsetY;
			int x;
			if (screenState == 9)
				x = pickupSprites[pickup].offsetX + slideStep;
			else
				x = pickupSprites[pickup].offsetX;
			if (x < GameTables.sectionXs[4])
				pickupSprites[pickup].setOffset(x, y + carriageShiftY);
			else
				pickupSprites[pickup].setOffset(x, y + horseShiftY);

		}
		// The slide ends once the carriage is a full width past the right edge of the view; screenState and
		// nextScreenState then both become 5.
		if ((screenState == 9)
				&& (carriageSprite.offsetX > viewLeft + viewWidth + carriageSprite.getWidth())) {
			screenState = 5;
			nextScreenState = 5;
		}
	}

	/**
	 * Counts ending steps on levels 15 and 16 only. The fifth call sets finalShown, so renderFrame
	 * shows the final image in place of the map.
	 */
	public void advanceToFinalImage() {
		if (finalShown || (levelIndex != 15 && levelIndex != 16))
			return;
		else {

			try {
				backdrop = tileSheets[3];
			} catch (Exception e) {
				System.err.println("Error loading image" + e);
				e.printStackTrace();
			}
			loadAttempts++;
			if (loadAttempts >= 5) {
				finalShown = true;
				clearMapFlag();
			}
		}
	}

	/**
	 * Sets the cloud one pixel left of where it was; updatePlay calls this every 5th tick on the
	 * clock levels. A cloud at x 5 or less turns the hero into a wolf, and a cloud between 5 and
	 * 30 turns a wolf back. Below -25 the cloud wraps to 37.
	 */
	public void updateCloud() {
		// Uses the cloud's position from before this step's 1-pixel move left.
		int cloudX = cloudSprite.offsetX;
		cloudSprite.shiftOffset(cloudX - 1, 28);
		if (canRetry)
			if (cloudX <= 5 && heroState != 15 && !wolfForm) {
				setStateAction(hero, (byte) 9, (byte) 1, hero.getFacing(),
						(byte) 24, (byte) 27, (byte) 2);
				heroState = 15;
				wolfForm = true;
				transformTicks = 0;
			} else if (cloudX > 5 && cloudX < 30 && wolfForm) {
				setStateAction(hero, (byte) 9, (byte) 1, hero.getFacing(),
						(byte) 11, (byte) 13, (byte) 2);
				heroState = 15;
				wolfForm = false;
				transformTicks = 0;
			}
		// wraps the scrolling cloud back to the right edge
		if (cloudX < -25)
			cloudSprite.shiftOffset(37, 28);
	}

	/**
	 * Maps the hero's x to level 8 sections 0 to 4 by comparing its left or right edge with the
	 * sectionXs boundaries, in order; the first match wins, and -1 is returned when none matches.
	 */
	public byte zoneOf(int x) {
		int heroHalfWidth = hero.getHalfWidth();

		if (heroX - heroHalfWidth <= GameTables.sectionXs[1]) {
			return 0;
		}

		if (heroX + heroHalfWidth < GameTables.sectionXs[2]) {
			return 1;
		}

		if (heroX - heroHalfWidth < GameTables.sectionXs[3]) {
			return 2;
		}

		if (heroX + heroHalfWidth <= GameTables.sectionXs[4]) {
			return 3;
		}

		if (heroX + heroHalfWidth >= GameTables.sectionXs[3]) {
			return 4;
		}
		return -1;
	}

	// steps the hero from one screen section to the neighbouring one
	public void updateHeroState() {
		// The entry Y follows the sprites' current bob: carriageSprite.offsetY minus 159 for sections 0 to
		// 3, and horseSprite.offsetY minus 169 for section 4.
		int carriageBobY = (carriageSprite.offsetY - 159);

		int horseBobY = (horseSprite.offsetY - 169);
		int heroHalfWidth = hero.getHalfWidth();
		// heroSection is the hero's section, 0 to 4. keyAction 5 or 56 moves right, 2 or 51 moves
		// left, and the hero is placed at the entry edge of the new section.
		switch (heroSection) {

		case 0:
			if (heroX > heroHalfWidth - 2
					&& (keyAction == 5 || keyAction == 56)) {
				heroSection = 1;
				heroX = (GameTables.sectionXs[1] + heroHalfWidth);
				heroY = (GameTables.sectionYs[1] + carriageBobY);
			}
			break;

		case 1:
			if (heroX - heroHalfWidth <= GameTables.sectionXs[1]
					&& (keyAction == 2 || keyAction == 51)) {
				heroState = 10;
				heroSection = 0;
				heroStepX = 0;
				heroX = (heroHalfWidth - 2);
				heroY = (GameTables.sectionYs[0] + carriageBobY);
				break;
			}
			if (heroX + heroHalfWidth >= GameTables.sectionXs[2] + 10
					&& (keyAction == 5 || keyAction == 56)) {
				heroState = 10;
				heroSection = 2;
				heroStepX = 0;
				heroX = (GameTables.sectionXs[2] + heroHalfWidth);
				heroY = (GameTables.sectionYs[2] + carriageBobY);
			}
			break;

		case 2:
			if (heroX - heroHalfWidth < GameTables.sectionXs[2]
					&& (keyAction == 2 || keyAction == 51)) {
				heroSection = 1;

				heroX = (GameTables.sectionXs[2] + 10 - heroHalfWidth);
				heroY = (GameTables.sectionYs[1] + carriageBobY);
				break;
			}

			if (heroX + heroHalfWidth > GameTables.sectionXs[2]
					&& (keyAction == 5 || keyAction == 56)) {
				heroSection = 3;

				heroX = (GameTables.sectionXs[3] + heroHalfWidth);
				heroY = (GameTables.sectionYs[3] + carriageBobY);
			}
			break;

		case 3:
			if (heroX - heroHalfWidth < GameTables.sectionXs[3]
					&& (keyAction == 2 || keyAction == 51)) {
				heroState = 10;
				heroSection = 2;
				heroStepX = 0;
				heroX = (GameTables.sectionXs[2] + heroHalfWidth);
				heroY = (GameTables.sectionYs[2] + carriageBobY);
				break;
			}

			if (heroX + heroHalfWidth >= GameTables.sectionXs[3]
					&& (keyAction == 5 || keyAction == 56)) {
				heroSection = 4;

				heroX = (GameTables.sectionXs[4] + heroHalfWidth - 5);
				heroY = (GameTables.sectionYs[4] + horseBobY);
			}
			break;

		case 4:
			if (heroX <= GameTables.sectionXs[4] + heroHalfWidth
					&& (keyAction == 2 || keyAction == 51)) {
				heroSection = 3;

				heroX = (GameTables.sectionXs[3] + heroHalfWidth + 2);
				heroY = (GameTables.sectionYs[3] + carriageBobY);
				break;
			}
			// Section 4 has no right exit; heroX is pulled back whenever it passes sectionXs[4].
			if (heroX > GameTables.sectionXs[4])
				heroX = (GameTables.sectionXs[4] + heroHalfWidth - 5);
			break;

		default:
			break;
		}
	}

	/**
	 * Swaps the hero sheet, using 16 columns and 16 animations with wolfFrames, or 30 and 30 with
	 * heroFrames. It keeps the facing and position and returns the hero to idle.
	 */
	public void setHeroForm(boolean wolf) {
		hero.reset();
		// The facing is read before reset() and reapplied after the sheet swap, together with the
		// stored hero position.
		byte heroFacing = hero.getFacing();
		if (wolf)
			hero.setImage(wolfImage, 16, (byte) 16, wolfFrames);
		else
			hero.setImage(heroImage, 30, (byte) 30, heroFrames);
		hero.setFacing(heroFacing);
		hero.setOffsetX(heroX);
		hero.setOffsetY(heroY);
		heroState = 0;
	}

	/**
	 * Picks an animation by facing: when state equals action the first animation is used, when it
	 * equals altAction the second, and otherwise nothing changes. Most callers pass (9, 1, facing,
	 * right, left), so the right-facing animation comes first; the state 10 aim passes weaponType
	 * instead of a facing.
	 */
	private void setStateAction(AnimatedSprite sprite, byte action,
			byte altAction, byte state, byte actionAnim, byte otherAnim,
			byte spriteState) {

		if (state == action) {
			sprite.setAnimation(actionAnim, false);
			sprite.setState(spriteState);
		} else if (state == altAction) {
			sprite.setAnimation(otherAnim, false);
			sprite.setState(spriteState);
		}
	}

	/**
	 * Makes the same choice as setStateAction, but sets a frame column instead of an animation.
	 */
	private void playStateAction(AnimatedSprite sprite, byte action,
			byte altAction, byte state, byte actionColumn, byte otherColumn,
			byte spriteState) {

		if (state == action) {
			sprite.setFrameColumn(actionColumn);
			sprite.setState(spriteState);
		} else if (state == altAction) {
			sprite.setFrameColumn(otherColumn);
			sprite.setState(spriteState);
		}
	}

	/**
	 * Draws the top bar from y 0 and the bottom bar from barY, each barHeight tall, then restores
	 * the caller's clip and colour.
	 */
	private void drawLetterbox(Graphics g, int lineColor) {

		int savedClipX = g.getClipX();
		int savedClipY = g.getClipY();
		int savedClipWidth = g.getClipWidth();
		int savedClipHeight = g.getClipHeight();
		int color = g.getColor();
		g.setColor(lineColor);

		g.setClip(0, 0, viewWidth, viewHeight);
		g.fillRect(0, 0, viewWidth, barHeight);
		g.fillRect(0, barY, viewWidth, barHeight);

		g.setColor(color);
		g.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
	}
}
