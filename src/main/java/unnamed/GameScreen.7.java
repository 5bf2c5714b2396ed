package unnamed;

import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Random;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Image;

/**
 * Full-screen play canvas. It builds each level's units and buttons, steps them every frame, and
 * scores a finished level.
 */
public class GameScreen extends FullCanvas implements Runnable, CommandListener {
    public static int frameCounter;
    public static int displayMode;
    public static Image[] sharedImages;
    public static int sharedIndex;
    /**
     * Spawn-group count per level, one entry for each of the 17 levels that levelTimes tracks.
     */
    public static final byte[] actionCounts = {5, 7, 3, 1, 1, 4, 4, 5, 2, 3, 6, 1, 5, 6, 5, 5, (byte) 9};
    /**
     * In every frame row, the first byte is the number of frame indexes that follow.
     */
    public static final byte[][] arrowFrames = {new byte[]{1, 2}, new byte[]{2, 2, 3}, new byte[]{1, 0}, new byte[]{2, 0, 1}};
    public static final byte[][] batFrames = {new byte[]{5, 0, 1, 0, 2, 0}};
    public static final byte[][] monsterFrameSets = {new byte[]{4, 7, 6, 5, 4}, new byte[]{2, 11, 10}, new byte[]{3, 13, 13, 7}, new byte[]{1, 16}, new byte[]{1, 15}, new byte[]{4, 0, 1, 2, 3}, new byte[]{2, 8, (byte) 9}, new byte[]{3, 12, 12, 0}, new byte[]{1, 14}};
    public static final byte[][] doorFrames = {new byte[]{2, 3, 2}, new byte[]{2, 7, 6}, new byte[]{2, 2, 2}, new byte[]{2, 8, 8}, new byte[]{2, 0, 1}, new byte[]{2, 4, 5}, new byte[]{2, 1, 1}};
    /**
     * Start x values, paired by index with the y values in enemyStartPos. Entry 0 is the usual
     * start and entry 1 is for level 8.
     */
    public static final short[] playerStartPos = {10, (short) (LevelData.rowYs[2] - 15)};
    public static final short[] enemyStartPos = {144, (short) LevelData.colXs[1]};

    private LevelController level = null;
    public byte gameState2 = 0;
    public int cameraX = 122;
    public boolean paused = false;
    public HeroCharacter currentScreen = null;
    public boolean dialogOpen = false;
    public boolean actionPending = false;
    public int comboCount = 0;
    private Image arrowImage;
    private Image batImage;
    private Image ratImage;
    private Image wolfImage;
    private Image pigmyImage;
    private Image brideImage;
    private Image aleeraImage;
    private Image backImage;
    private Image draculaImage;
    private Image chestImage;
    private Image carriageImage;
    private Image hazardImage;
    private Image coffinImage;
    private Image candleImage;
    private Image clockImage;
    private Image cryptImage;
    private Image bookImage;
    private Image finalImage;
    private long lastFrameTime;
    private long freeMemory;
    private String statusText = "";
    private AnimatedSprite cursor2;
    private AnimatedSprite[] enemies;
    private AnimatedSprite hero;
    private MenuButton blastSprite;
    private MenuButton chestHotspot;
    private MenuButton gateHotspot;
    private MenuButton hazardC;
    private MenuButton cryptHotspot;
    private MenuButton bookHotspot;
    private MenuButton[] actionButtons;
    private MenuButton coffinHotspot;
    private MenuButton candleHotspot;
    private MenuButton bossSprite;
    private Random random = new Random();
    private int blinkTick;
    private byte levelIndex;
    private byte difficulty;
    private long bonusTime;
    private long currentScore;
    /**
     * Milliseconds spent in each level, indexed by levelIndex.
     */
    private long[] levelTimes = new long[17];
    private byte phase2;
    private byte nextPhase;
    private int panelX;
    private int viewY;
    private int viewWidth;
    private int viewHeight;
    private boolean countdownDone;
    private byte countdownValue;
    private byte armorType;
    private int heroX;
    private int heroY;
    private byte cursor;
    private int mapHeight;
    private int animFrame;
    private short heroSpeedX;
    private short heroSpeedY;
    private byte heroState;
    private short energy;
    private byte consecutiveMoves;
    private byte ammo;
    private byte bossPhase2;
    private int[] comboState = {0, -1, -1};
    private boolean bossMode2;
    private boolean[] actionEnabled = new boolean[3];
    private boolean counterReady;
    private boolean[] unitAlive;
    private byte scrollSpeed;
    private byte comboCount2;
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
    private short[] unitSpeedX;
    private short[] unitSpeedY;
    private byte[] enemyType;
    private byte[] unitHealth;
    private byte defaultHealth;
    private byte activeCount;
    private int[] enemyTimers;
    private int bossTimer;
    private boolean dirty;
    private boolean cutsceneActive;
    private boolean fadingOut;
    private boolean levelReady;
    private byte hourHand;
    private byte dialogStep;
    private boolean fireHeld;
    private boolean battleOver;
    private boolean downHeld;
    private boolean endingRequested;
    private boolean canRetry;
    private boolean bossMode = false;
    private boolean finalShown = false;
    private boolean escapedAny = false;
    private boolean exitRequested;
    private int blinkCounter2 = 1;
    public static int bonusCounter;
    public static int bossPhase;
    public static int gameState;
    public static int globalTimer;

    public void enterLevel() {
        int tempKey = 0;
        int tempUnit = 0;

        // tempKey and tempUnit record the last step and unit reached, so the outer catch can print
        // where setup failed.
        try {
            tempKey = 0;
            blinkCounter2 = 1;
            // A cleared levelReady means the level is not built yet, so it is built here.
            // Otherwise the level's story index is chosen instead.
            if (!levelReady) {
                tempKey = 2;
                gameState = 2;
                bonusTime = 0L;
                battleOver = false;
                levelTimes[levelIndex] = 0L;
                activeCount = 0;
                activeUnit = 0;
                activeIndex = 0;
                consecutiveMoves = 0;
                fireHeld = false;
                bossMode2 = false;
                scrollSpeed = 0;
                cursor = -1;
                blastSprite.setVisible(false);
                cursor2.setVisible(false);
                // projectile: {active flag (-1 = none), x, y, dx, dy}
                enemyTimers = new int[]{-1, -100, -100, 0, 0};

                try {
                    if (levelIndex == 8) {
                        tempKey = 3;
                        // Hotspots cover the view below a 24 px top band, the same area units are
                        // given.
                        chestHotspot = new MenuButton(chestImage, panelX, viewY + 24, viewWidth, viewHeight - 24);
                        gateHotspot = new MenuButton(carriageImage, panelX, viewY + 24, viewWidth, viewHeight - 24);
                        hazardC = new MenuButton(hazardImage, panelX, viewY + 24, viewWidth, viewHeight - 24);
                        cryptHotspot = new MenuButton(cryptImage, panelX, viewY + 24, viewWidth, viewHeight - 24);
                        bookHotspot = new MenuButton(bookImage, panelX, viewY + 24, viewWidth, viewHeight - 24);
                        chestHotspot.setPosition(137, 169);
                        gateHotspot.setPosition(70, 159);
                        hazardC.setPosition(154, 167);
                        cryptHotspot.setPosition(100, 175);
                        bookHotspot.setPosition(34, 172);
                        cursor = 1;
                    } else if (levelIndex == 15 || levelIndex == 16) {
                        tempKey = 4;
                        coffinHotspot = new MenuButton(coffinImage, panelX, viewY + 24, viewWidth, viewHeight - 24);
                        candleHotspot = new MenuButton(candleImage, panelX + 101 - 10, viewY + 24, 30, viewHeight - 24);
                        bossSprite = new MenuButton(clockImage, panelX, viewY, panelX + viewWidth, 48);
                        coffinHotspot.setPosition(112, 28);
                        candleHotspot.setPosition(25, 28);
                        bossSprite.setPosition(LevelData.screenWidth + 1, LevelData.screenHeight + 35);
                        coffinHotspot.setVisible(true);
                        candleHotspot.setVisible(true);
                        bossSprite.setVisible(true);
                        hourHand = 0;
                        if (levelIndex == 15) {
                            tempKey = 5;
                            dialogStep = 7;
                        } else {
                            tempKey = 6;
                            dialogStep = 5;
                        }

                        counterReady = true;
                        endingRequested = false;
                    }
                } catch (Exception ex) {
                    // The exception is swallowed so button and unit setup still run.
                    System.out.println("GGGGG EXEP " + ex);
                }

                tempKey = 7;

                int unitType;
                for (int i = 0; i < 3; ++i) {
                    // A button shows only when its stage slot is 1, or 2 while the matching need
                    // holds: slot 0 needs energy below 100, any slot shows when ammo is 0 or less.
                    // This is the same test the respawn pass in update2 uses.
                    if (LevelData.stageMap[difficulty][levelIndex][i] != 1 && (LevelData.stageMap[difficulty][levelIndex][i] != 2 || (i != 0 || energy >= 100) && ammo > 0)) {
                        actionButtons[i].setVisible(false);
                        actionEnabled[i] = false;
                    } else {
                        if (levelIndex != 8) {
                            switch (i) {
                                case 0:
                                    actionButtons[i].setPosition(panelX + viewWidth - 20, viewY + viewHeight - 60);
                                    break;
                                case 1:
                                    actionButtons[i].setPosition(panelX + viewWidth / 2, viewY + viewHeight - 60);
                                    break;
                                case 2:
                                    actionButtons[i].setPosition(panelX + 15, viewY + viewHeight - 40);
                                    break;
                                default:
                            }
                        } else if (i == 0) {
                            actionButtons[i].setPosition(LevelData.rowYs[2] + 14, LevelData.colXs[4] - 12 - 15);
                        } else if (i == 1 || i == 2) {
                            actionButtons[i].setPosition(LevelData.rowYs[4] + 8, LevelData.colXs[4] - 9 - 15);
                        }

                        actionButtons[i].setVisible(true);
                        actionEnabled[i] = true;
                    }
                }

                tempKey = 8;

                for (unitType = 0; unitType < actionCounts[levelIndex]; ++unitType) {
                    // Adds each group's count. activeCount is a byte, so a level's total must stay
                    // at or below 127 or the compound add wraps.
                    activeCount += spawnData[levelIndex][unitType * 3 + 1];
                }

                tempKey = 9;
                unitX = new int[activeCount];
                unitY = new int[activeCount];
                itemPrices = new int[activeCount];
                damageTable = new int[activeCount];
                facing = new byte[activeCount];
                animTicks = new byte[activeCount];
                attackCounter = new byte[activeCount];
                monsterFrameStep = new byte[activeCount];
                monsterKind = new byte[activeCount];
                colData = new byte[activeCount];
                enemyType = new byte[activeCount];
                unitHealth = new byte[activeCount];
                unitSpeedX = new short[activeCount];
                unitSpeedY = new short[activeCount];
                unitAlive = new boolean[activeCount];
                enemies = new AnimatedSprite[activeCount];
                unitType = 1;
                tempKey = 10;

                for (int unit = 0; unit < activeCount; ++unit) {
                    tempUnit = unit;
                    // These defaults apply to kinds 2, 3 and 4, which set only image and type.
                    // Kinds outside 0 to 8 keep a null image.
                    int frameCount = 9;
                    int halfRad = 17;
                    byte[][] frames = monsterFrameSets;
                    int direction = 5;
                    Image spriteImage = null;
                    unitSpeedX[tempUnit] = 0;
                    unitSpeedY[tempUnit] = 0;
                    unitAlive[tempUnit] = true;

                    // spawnData holds three bytes per spawn group: kind, count and first unit
                    // index. Units move to the next group once the index passes first plus count,
                    // and only one group per unit, so groups must be contiguous, in order and
                    // non-empty.
                    if (tempUnit >= spawnData[levelIndex][unitType + 1] + spawnData[levelIndex][unitType]) {
                        unitType += 3;
                    }

                    // Health comes from the kind's spawn weight, but kinds 0 and 6 use
                    // defaultHealth instead.
                    byte hp = LevelData.spawnWeights[spawnData[levelIndex][unitType - 1]];
                    monsterKind[tempUnit] = spawnData[levelIndex][unitType - 1];
                    switch (monsterKind[tempUnit]) {
                        case 0:
                            frameCount = 16;
                            halfRad = 20;
                            frames = dialogData;
                            spriteImage = ratImage;
                            hp = defaultHealth;
                            // comboCount2 counts kinds 0, 2, 3, 4, 6 and 7. It is only added to
                            // here, never reset.
                            ++comboCount2;
                            break;
                        case 1:
                            frameCount = 4;
                            halfRad = 4;
                            frames = arrowFrames;
                            spriteImage = arrowImage;
                            break;
                        case 2:
                            spriteImage = brideImage;
                            direction = 0;
                            ++comboCount2;
                            break;
                        case 3:
                            spriteImage = aleeraImage;
                            direction = 0;
                            ++comboCount2;
                            break;
                        case 4:
                            spriteImage = backImage;
                            direction = 0;
                            ++comboCount2;
                            break;
                        case 5:
                            frameCount = 7;
                            halfRad = 9;
                            frames = doorFrames;
                            spriteImage = pigmyImage;
                            break;
                        case 6:
                            frameCount = 16;
                            halfRad = 16;
                            frames = chestData;
                            spriteImage = wolfImage;
                            hp = defaultHealth;
                            ++comboCount2;
                            break;
                        case 7:
                            frameCount = 16;
                            halfRad = 31;
                            frames = trapData;
                            spriteImage = draculaImage;
                            ++comboCount2;
                            break;
                        case 8:
                            frameCount = 1;
                            halfRad = 3;
                            frames = batFrames;
                            spriteImage = batImage;
                    }

                    enemies[tempUnit] = new AnimatedSprite(spriteImage, halfRad, (byte) frameCount, frames, panelX, viewY + 24, viewWidth, viewHeight - 24);
                    unitX[tempUnit] = this.pickSpawnX(enemies[tempUnit], this.actionDuration(monsterKind[tempUnit]));
                    unitY[tempUnit] = this.pickSpawnY(enemies[tempUnit], this.actionDuration(monsterKind[tempUnit]));
                    // These mirror the spawn position and are rewritten whenever moveUnit clamps
                    // the unit.
                    itemPrices[tempUnit] = unitX[tempUnit];
                    damageTable[tempUnit] = unitY[tempUnit];
                    unitHealth[tempUnit] = hp;
                    byte dir;
                    // Picks facing 1 or 9 with even odds. The outer abs keeps the remainder
                    // non-negative even when abs of Integer.MIN_VALUE stays negative.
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

                    facing[tempUnit] = dir;
                    monsterFrameStep[tempUnit] = -1;
                    animTicks[tempUnit] = -1;
                    attackCounter[tempUnit] = -1;
                    enemies[tempUnit].setOffsetX(unitX[tempUnit]);
                    enemies[tempUnit].setOffsetY(unitY[tempUnit]);
                    // With downHeld, units from index 6 up start hidden as type -1. update2
                    // reveals units 8, 7 and 6 as comboCount2 reaches 2, 3 and 4, so such levels
                    // need at least 9 units.
                    if (downHeld && tempUnit > 5) {
                        if (tempUnit > 5) {
                            enemyType[tempUnit] = -1;
                            enemies[tempUnit].setVisible(false);
                        }
                    } else {
                        enemyType[tempUnit] = (byte) direction;
                    }
                }

                tempKey = 11;
                this.level.setGameScreen(this);
                phase2 = 2;
                tempKey = 12;
                levelReady = true;
            } else {
                tempKey = 1;
                int stateIndex = -1;
                gameState = 1;
                switch (levelIndex) {
                    case 0:
                        stateIndex = 0;
                        break;
                    case 4:
                        stateIndex = 1;
                        break;
                    case 6:
                        stateIndex = 10;
                        break;
                    case 8:
                        stateIndex = 2;
                        break;
                    // Level 9 sets 3 and then falls through to the shared break. Levels with no
                    // case keep -1.
                    case 9:
                        stateIndex = 3;
                    case 10:
                    case 11:
                    case 13:
                    case 14:
                    default:
                        break;
                    case 12:
                        stateIndex = 4;
                        break;
                    case 15:
                        stateIndex = 5;
                        break;
                    case 16:
                        stateIndex = 6;
                }

                globalTimer = stateIndex;
                // With no story index, levelReady is cleared so the next call builds the level.
                if (stateIndex != -1) {
                    phase2 = 100;
                    bonusCounter = 0;
                    bossPhase = 0;
                } else {
                    levelReady = false;
                }
            }
        } catch (Exception ex) {
            System.out.println("Exception in here " + tempKey + "<<" + tempUnit + "<< " + ex);
        }

    }

    public void beginPlay() {
        countdownDone = true;
        countdownValue = 9;
        hero.reset();
        // countdownValue 9 doubles as the hero's layer.
        hero.setLayer(countdownValue);
        heroSpeedX = 0;
        heroSpeedY = 0;
        if (levelIndex == 8) {
            // Level 8 takes the second entry of both start arrays. Other levels start at (10, 144)
            // when either coordinate is -1 or on level 4, and otherwise keep heroY and put heroX
            // 16 px inside the panel's left edge.
            heroX = playerStartPos[1];
            heroY = enemyStartPos[1];
        } else if (heroX == -1 || heroY == -1 || levelIndex == 4) {
            heroX = playerStartPos[0];
            heroY = enemyStartPos[0];
        } else {
            heroX = panelX + 16;
        }

        hero.setOffsetX(heroX);
        hero.setOffsetY(heroY);
        phase2 = 3;
    }

    public void reportMemory() {
        dirty = true;
        cutsceneActive = true;
        hero.setVisible(true);
        levelReady = false;
        System.gc();
       Runtime rs = Runtime.getRuntime();
       // After a collection, lastFrameTime gets the total heap and statusText shows free/total.
       lastFrameTime = rs.totalMemory();
       freeMemory = rs.freeMemory();
     statusText = freeMemory + "/" + lastFrameTime;
       phase2 = 4;
    }

    public void update2(long elapsedMs) {
        if (!levelReady) {
            // In boss mode the hero and units step only on every 10th tick.
            if (!escapedAny && !bossMode || bossMode && blinkTick % 10L == 0L) {
                updateHero();
                // A negative armorType means the hero is lost, so the rest of the frame is
                // skipped.
                if (armorType < 0) {
                    return;
                }

                // The timed-level update runs only on level 15, or on level 16 once comboCount2 is
                // 2 or less, on every 5th tick, while heroState is not 15 and canRetry is set.
                // Otherwise only level 8 gets its hotspot update.
                if (levelIndex != 15 && (levelIndex != 16 || comboCount2 > 2) || blinkTick % 5L != 0L || heroState == 15 || !canRetry) {
                    if (levelIndex == 8) {
                        updateHotspotLevel();
                    }
                } else {
                    updateTimedLevel();
                }

                // heroState 14 and 15 freeze the level clock, the units and the projectile, but
                // the hero still moves.
                if (heroState != 15 && heroState != 14) {
                    levelTimes[levelIndex] += elapsedMs;
                    updateUnits();
                    scrollView();
                }

                moveUnit(hero, (byte) -1, -1);
                if (phase2 == 4) {
                    for (int i = 0; i < 3; i++) {
                        // comboState -1 means the counter is off. It counts up to the slot's
                        // respawn delay and stays there, so a used button comes back whenever the
                        // need holds again.
                        if (comboState[i] >= 0 && comboState[i] < LevelData.respawnDelays[i]) {
                            comboState[i]++;
                        } else if (comboState[i] >= LevelData.respawnDelays[i] && !actionEnabled[i] && LevelData.stageMap[difficulty][levelIndex][i] == 2
                                && (i == 0 && energy < 100 || ammo <= 0)) {
                            int x = -1;
                            int y = -1;
                            if (levelIndex != 8) {
                                // The remainder lies from -5 to 5, so abs gives 0 to 5. Cases 3
                                // and 5 give the same spot, so that spot comes up two times in
                                // six.
                                switch (Math.abs(random.nextInt() % 6)) {
                                    case 0:
                                        x = panelX + 10;
                                        y = LevelData.frameTimes[levelIndex];
                                        break;
                                    case 1:
                                        x = panelX + 30;
                                        y = LevelData.frameTimes[levelIndex];
                                        break;
                                    case 2:
                                        x = panelX + viewWidth - 30;
                                        y = LevelData.frameTimes[levelIndex];
                                        break;
                                    case 3:
                                        x = panelX + viewWidth - 20;
                                        y = viewY + viewHeight - 40 - 10;
                                        break;
                                    case 4:
                                        x = panelX + 10;
                                        y = viewY + viewHeight - 25 - 10;
                                        break;
                                    case 5:
                                        x = panelX + viewWidth - 20;
                                        y = viewY + viewHeight - 40 - 10;
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                int spot;
                                if (cursor == 0) {
                                    spot = 0;
                                } else if (cursor == 4) {
                                    spot = 0;
                                } else {
                                    spot = 0;
                                }
                                switch (spot) {
                                    case 0:
                                        x = LevelData.rowYs[1] - 26;
                                        y = LevelData.colXs[0] - 15;
                                        break;
                                    default:
                                        x = LevelData.rowYs[1] - 26;
                                        y = LevelData.colXs[0] - 15;
                                        break;
                                }
                            }
                            actionButtons[i].setPosition(x, y);
                            actionButtons[i].setVisible(true);
                            actionEnabled[i] = true;
                        }
                    }
                }

                if (downHeld) {
                    switch (comboCount2) {
                        case 2:
                            if (enemyType[8] == -1) {
                                enemyType[8] = 0;
                                enemies[8].setVisible(true);
                            }
                            break;
                        case 3:
                            if (enemyType[7] == -1) {
                                enemyType[7] = 0;
                                enemies[7].setVisible(true);
                            }
                            break;
                        case 4:
                            if (enemyType[6] == -1) {
                                enemyType[6] = 5;
                                enemies[6].setVisible(true);
                            }
                            break;
                        default:
                            break;
                    }
                }

                // Runs once per level, latched by fireHeld, which enterLevel clears. Stage slot 3
                // buttons open, with slot 0 only while energy is below 100, and they stack down
                // from the level's top limit in 15 px steps.
                if (comboCount2 <= 0 && !fireHeld && !escapedAny) {
                    for (int i = 0; i < 3; i++) {
                        if (LevelData.stageMap[difficulty][levelIndex][i] == 3 && (i != 0 || energy < 100)) {
                            actionEnabled[i] = true;
                            actionButtons[i].setVisible(true);
                            actionButtons[i].setPosition(panelX + viewWidth - 20, LevelData.frameTimes[levelIndex] + i * 15);
                        }
                    }
                    fireHeld = true;
                    phase2 = 9;
                    nextPhase = 9;
                }

                // Running past the time limit on level 15 or 16 loses the run and goes to phase 7.
                if (levelIndex == 15 && levelTimes[levelIndex] >= LevelData.shortTimeout || levelIndex == 16 && levelTimes[levelIndex] >= LevelData.longTimeout) {
                    armorType = -1;
                    levelReady = true;
                    nextPhase = 7;
                    phase2 = 7;
                }
            }

            if (bossMode) {
                if (!finalShown && blinkTick % 10L == 0L) {
                    updateFinale();
                } else if (finalShown && countdownDone) {
                    // The final image loads only once. If loading fails it stays null and is tried
                    // again next frame.
                    if (finalImage == null) {
                        try {
                            finalImage = Image.createImage("/final.png");
                        } catch (IOException ex) {
                            System.out.println("image error " + ex);
                        }
                    }
                    nextPhase = 10;
                    phase2 = 10;
                    bonusCounter = 0;
                    bossPhase = 0;
                } else if (!countdownDone) {
                    runCountdown();
                }
            }
        } else if (actionPending) {
            levelReady = false;
            actionPending = false;
        }
    }

    public void advanceLevel() {
        if (armorType >= 0) {
            fadingOut = true;
            if (120L > levelTimes[levelIndex] / 1000L) {
                // Finishing under 120 s earns (120 - seconds) * 100 + 1000. For example, 45000 ms
                // gives (120 - 45) * 100 + 1000 = 8500. Milliseconds are cut to whole seconds
                // first.
                bonusTime = (120L - levelTimes[levelIndex] / 1000L) * 100L + 1000L;
            } else {
                bonusTime = 0L;
            }

            ++levelIndex;
            // The check runs after the increment, so finishing level 15 brings the index to 16 and
            // ends the run with the end bonus.
            if (levelIndex < 16) {
                levelReady = true;
                phase2 = 100;
                nextPhase = 100;
            } else {
                levelReady = true;
                phase2 = 7;
                nextPhase = 7;
                bonusTime += 5000L;
                // energy / 100 * 100 rounds down to a whole hundred, so energy 250 adds 200.
                bonusTime += (long) (energy / 100 * 100);
            }

            currentScore += bonusTime;
        } else {
            // A lost run (armorType below 0) goes to phase 7 with no score added.
            levelReady = true;
            fadingOut = true;
            phase2 = 7;
        }

    }

    public void resumeGame() {
        dirty = false;
        // When play is not running or a fade is under way, resuming requests exit instead.
        if (!levelReady || fadingOut) {
            levelReady = true;
            fadingOut = true;
            exitRequested = true;
        } else if (armorType >= 0 && (levelIndex != 15 || levelTimes[levelIndex] < LevelData.shortTimeout) && (levelIndex != 16 || levelTimes[levelIndex] < LevelData.longTimeout)) {
            if (escapedAny) {
                levelReady = false;
            }
        } else {
            frameCounter = 2;
            bossPhase = 0;
        }

    }

    public void moveUnit(AnimatedSprite sprite, byte type, int index) {
        int margin = 5;
        int offset = 0;
        int posX;
        int posY;
        if (type == -1) {
            posX = heroX += heroSpeedX;
            posY = heroY += heroSpeedY;
        } else {
            posX = unitX[index] += unitSpeedX[index];
            posY = unitY[index] += unitSpeedY[index];
        }

        sprite.setOffsetX(posX);
        sprite.setOffsetY(posY);
        int edge=-1;
        // Type -1 is the hero, and index is then unused. Units of type 19 skip edge clamping,
        // because edge stays -1.
        if (type == -1 || type != -1 && enemyType[index] != 19) {
            edge=computeClipFlags(posX, posY, sprite.getHalfWidth(), type,
                    (short) margin, (short) offset);
        }

        // edge bits: 1 left, 2 right, 4 top, 8 bottom
        if (edge > 0) {
            if ((edge & 1) == 1) {
                // The sprite centre is clamped so up to margin (5 px) of it may hang past the
                // side.
                sprite.setOffsetX(panelX + sprite.getHalfWidth() - margin);
            } else if ((edge & 2) == 2) {
                sprite.setOffsetX(panelX + viewWidth - sprite.getHalfWidth() + margin);
            }

            if ((edge & 4) == 4) {
                // The top limit comes from the level's frameTimes entry, not from viewY. The
                // bottom limit leaves a 24 px band.
                sprite.setOffsetY(LevelData.frameTimes[levelIndex]);
            } else if ((edge & 8) == 8) {
                sprite.setOffsetY(viewY + viewHeight - 24);
            }

            if (type == -1) {
                if ((edge & 1) == 1 || (edge & 2) == 2) {
                    // Clamped hero positions are also copied to mapHeight and animFrame.
                    mapHeight=heroX = sprite.getOffsetX();
                }

                if ((edge & 4) == 4 || (edge & 8) == 8) {
                    animFrame=heroY = sprite.getOffsetY();
                }
            } else {
                if ((edge & 1) == 1 || (edge & 2) == 2) {
                    // Clamped unit positions are also copied to itemPrices and damageTable, which
                    // start as the spawn position.
                    itemPrices[index]=unitX[index] = sprite.getOffsetX();
                }

                if ((edge & 4) == 4 || (edge & 8) == 8) {
                    damageTable[index]=unitY[index] = sprite.getOffsetY();
                }
            }
        }

    }

    public void scrollView() {
        if (enemyTimers[0] == -1) {
            return;
        } else {
            byte unit = 0;
            int deltaX = enemyTimers[3];
            int deltaY = enemyTimers[4];
            int startX = Math.min(enemyTimers[1], enemyTimers[1] + deltaX);
            int startY = Math.min(enemyTimers[2], enemyTimers[2] + deltaY);
            int endX = Math.max(enemyTimers[1], enemyTimers[1] + deltaX);
            int endY = Math.max(enemyTimers[2], enemyTimers[2] + deltaY);

            for (int i = 0; i < actionCounts[levelIndex]; ++i) {
                unit = spawnData[levelIndex][i * 3 + 2];
                int itemX = unitX[unit];
                int spriteY = unitY[unit];
                spriteY -= enemies[unit].getHalfHeight();
                int adjX = unitX[unit] - enemyTimers[1];
                int adjY = spriteY - enemyTimers[2];
                // Box around the segment from the current point to the next one, widened by 15 px
                // on each side. The unit's y is moved up by half its height before the test.
                if (itemX >= startX - 15 && itemX <= endX + 15 && spriteY >= startY - 15 && spriteY <= endY + 15) {
                    // hit handling
                    applyAction(i, bossPhase2);
                    break;
                }
            }

            // The test runs before the move, so the box covers the step about to be taken. The
            // projectile keeps moving while it is within 5 px of the view and is switched off once
            // it leaves.
            if (enemyTimers[1] > panelX - 5 && enemyTimers[1] < panelX + viewWidth + 5 && enemyTimers[2] > viewY - 5 && enemyTimers[2] < viewY + viewHeight + 5) {
                enemyTimers[1] += enemyTimers[3];
                enemyTimers[2] += enemyTimers[4];
            } else {
                enemyTimers[0] = -1;
            }

        }
    }
}
