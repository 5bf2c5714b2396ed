package unnamed;

import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends FullCanvas implements Runnable, CommandListener {

    public static Image[] images;

    // --- Lookup tables ---
    public static final byte[] actionCounts = {5, 7, 3, 1, 1, 4, 4, 5, 2, 3, 6, 1, 5, 6, 5, 5, 9};

    /**
     * Frame tables below share one layout: the first byte of each row is how many frame indices
     * follow it. For example, {5, 0, 1, 0, 2, 0} holds five frames.
     */
    public static final byte[][] arrowFrames = {
            {1, 2}, {2, 2, 3}, {1, 0}, {2, 0, 1}
    };

    public static final byte[][] batFrames = {
            {5, 0, 1, 0, 2, 0}
    };

    public static final byte[][] animationData = {
            {4, 7, 6, 5, 4}, {2, 11, 10}, {3, 13, 13, 7}, {1, 16},
            {1, 15}, {4, 0, 1, 2, 3}, {2, 8, 9}, {3, 12, 12, 0}, {1, 14}
    };

    public static final byte[][] doorData = {
            {2, 3, 2}, {2, 7, 6}, {2, 2, 2}, {2, 8, 8}, {2, 0, 1}, {2, 4, 5}, {2, 1, 1}
    };

    /**
     * Twelve clock-face steps going clockwise from straight up, at a radius of about 5 pixels:
     * index 3 is right, 6 is down and 9 is left. drawClock uses these for the hand indexed by
     * dialogStep.
     */
    public static final byte[][] directionOffsetsA = {
            {0, -5}, {2, -4}, {4, -2}, {5, 0}, {4, 2}, {2, 4},
            {0, 5}, {-2, 4}, {-4, 2}, {-5, 0}, {-4, -2}, {-2, -4}
    };

    /**
     * The same twelve directions as directionOffsetsA at a radius of about 6 pixels, used for the
     * hand indexed by hourHand.
     */
    public static final byte[][] directionOffsetsB = {
            {0, -6}, {3, -5}, {5, -3}, {6, 0}, {5, 3}, {3, 5},
            {0, 6}, {-3, 5}, {-5, 3}, {-6, 0}, {-5, -3}, {-3, -5}
    };

    public ScreenHandler currentScreen = null;
    public boolean actionPending = false;

    // --- Entity images ---
    private Image ratImage, batImage, hydeImage, wolfImage, pigmyImage, brideImage, aleeraImage, backImage;

    // --- Object/item images ---
    private Image chestImage, carriageImage, horseHeadImage, coffinImage, candleImage, clockImage;
    private Image bannerImage, backWheelImage;
    private Image background;

    // --- Core game objects ---
    private AnimatedSprite cursor2;
    private AnimatedSprite[] enemies;
    private AnimatedSprite panelSprite;
    private ScrollingImage blastSprite;
    private ScrollingImage chestHotspot;
    private ScrollingImage gateHotspot;
    private ScrollingImage hazardC;
    private ScrollingImage cryptHotspot;
    private ScrollingImage bookHotspot;
    private ScrollingImage bowSprite;
    private ScrollingImage buttonOk;

    // --- Action buttons ---
    private ScrollingImage[] actionButtons;

    private ScrollingImage coffinHotspot;
    private ScrollingImage candleHotspot;
    private ScrollingImage bossSprite;
    private Random random = new Random();

    private boolean initialized;
    private int blinkTick;
    private byte levelIndex, difficulty;

    // --- Timers ---
    private long bonusTime, currentScore, gameTime, accumulatedTime;
    /**
     * Elapsed time per level, sized to the 17 levels that actionCounts also covers.
     */
    private long[] levelTimes = new long[17];

    private byte phase2, nextPhase;
    private int panelX, viewY, viewWidth, viewHeight;
    private byte armorType, cursor;
    private short bossHealth, bossMaxHealth, energy;
    private int energyBars;
    private byte consecutiveMoves, ammo, bossPhase2;
    private boolean hasLight;
    private boolean[] actionEnabled = new boolean[3];
    private boolean counterReady;
    private boolean[] unitAlive;
    private byte scrollSpeed, comboCount2;

    private byte[] facing, animTicks, attackCounter, colData, monsterFrameStep, monsterKind;
    private int[] unitX, unitY, itemPrices, damageTable;
    private int activeUnit, activeIndex;
    private short[] bossFrames, bossPositions;
    private byte[] enemyType, unitHealth;
    private byte defaultHealth, activeCount;
    /**
     * Layout: [0] draw mode (1 line, 0 dot, anything else nothing), [1] and [2] position, [3] and
     * [4] signs that set the line direction.
     */
    private int[] enemyTimers;

    /**
     * The HUD strip is repainted only while dirty is true, and drawHud clears it afterwards.
     */
    private boolean dirty, cutsceneActive, levelReady;
    private byte hourHand, dialogStep;
    private boolean fireHeld, battleOver, bossMode2, downHeld, endingRequested;
    private int blinkCounter2 = 1;
    public static int bonusCounter, bossPhase, gameState, globalTimer;

    /**
     * Paints the 24-pixel strip at the top: the player portrait and energy bar on the left, ammo
     * and lives, and the opponent portrait, name and health bar on the right. It does nothing
     * unless dirty is set.
     */
    public void drawHud(Graphics g) {
        if (dirty) {
            int healthBarColor = 0x26d78c;
            int healthBarColor2 = healthBarColor;
            g.setClip(panelX, 0, 208, 24);
            g.setColor(0x000000);
            g.fillRect(panelX, 0, 0xd0, 24);

            byte portraitIdx;
            if (!hasLight) portraitIdx = 0;
            else portraitIdx = 3;

            drawPortrait(portraitIdx, panelX + panelSprite.getHalfWidth(), 0, g);

            int portraitIdx2 = 1;
            String rightName = "Hyde";
            // Kind codes match monsterKind in initLevel (2, 3 and 4 share bride.png, 6 wolf, 7
            // dracula). Any other code shows the default portrait 1 and name.
            switch (spawnData[levelIndex][activeIndex]) {
                default:
                    break;
                case 2:
                    portraitIdx2 = 2;
                    rightName = "Marishka";
                    break;
                case 3:
                    portraitIdx2 = 2;
                    rightName = "Aleera";
                    break;
                case 4:
                    portraitIdx2 = 2;
                    rightName = "Verona";
                    break;
                case 6:
                    portraitIdx2 = 3;
                    rightName = "WolfMan";
                    break;
                case 7:
                    portraitIdx2 = 4;
                    rightName = "Dracula";
                    break;
            }

            int bar = 0;
            // Ten cells of 10 points each. For example, energy 73 gives 7 filled cells and 3 black
            // ones. Energy 50 or more stays green, 26 to 49 is amber, and 25 or less is red.
            energyBars = energy / 10;
            if (energy < 50 && energy > 25)
                healthBarColor = 0xd7a726;
            else if (energy <= 25)
                healthBarColor = 0xd74326;

            // From 1 to 25 the bar is drawn only on even blinkTick, so it flashes. At zero or
            // below it is drawn steadily.
            if (energy > 25 || energy <= 0 || blinkTick % 2 == 0) {
                g.setColor(healthBarColor);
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
                // bossPhase2 picks the icon (1 buttonOk, 2 bowSprite). Other values draw only the
                // count.
                if (bossPhase2 == 1) {
                    ox = 31;
                    oy = 10;
                    spr = buttonOk;
                } else if (bossPhase2 == 2) {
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
                // MIDP constants: face system, bold style, small size.
                g.setFont(Font.getFont(0, 1, 8));
                // Anchor 24 is TOP|RIGHT, so the count's right edge sits at x 93.
                g.drawString("" + ammo, 93, 10, 24);
            }

            g.setColor(0xebee8c);
            // A negative armorType is shown as x0.
            byte lives = (byte) (armorType >= 0 ? armorType : 0);
            g.setFont(Font.getFont(0, 1, 8));
            g.drawString("x" + lives, 23, 10, 20);

            // --- Right unit name + health ---
            int bar2 = 0;
            // Same 10-point cells as the energy bar, read from the unit at activeUnit.
            byte fillRows2 = (byte) (unitHealth[activeUnit] / 10);

            if (unitHealth[activeUnit] < 50 && unitHealth[activeUnit] > 25)
                healthBarColor2 = 0xd7a726;
            else if (unitHealth[activeUnit] < 25)
                healthBarColor2 = 0xd74326;

            // These levels show no opponent portrait, name or health bar.
            if (levelIndex != 1 && levelIndex != 5 && levelIndex != 6 && levelIndex != 10 && levelIndex != 13) {
                drawPortrait(
                    (byte) portraitIdx2,
                    panelX + viewWidth + panelSprite.getHalfWidth() - panelSprite.getFrameWidth(),
                    0,
                    g
                );

                if (unitHealth[activeUnit] > 25 || unitHealth[activeUnit] <= 0 || blinkTick % 2 == 0) {
                    g.setClip(0, 0, 0xb0, 0xd0);
                    g.setColor(healthBarColor2);
                    // Cells grow leftward from the right edge: cell n sits 4*n pixels left of cell
                    // 0.
                    for (; bar2 < fillRows2; bar2++)
                        g.fillRect(-5 + panelX + viewWidth - 32 - 4 - bar2 * 4, 4, 4, 3);

                    g.setColor(0x000000);
                    for (; bar2 < 10; bar2++)
                        g.fillRect(-5 + panelX + viewWidth - 32 - 4 - bar2 * 4, 4, 4, 3);

                    g.setColor(healthBarColor2);
                    // bar2 is 10 after both loops, so x is cell 0 minus 36. The 40-pixel rect then
                    // spans all ten cells.
                    g.drawRect(-5 + panelX + viewWidth - 32 - 4 - (bar2 - 1) * 4, 4, 40, 3);
                }

                g.setColor(0xebee8c);
                g.setFont(Font.getFont(0, 1, 8));
                g.drawString(rightName, -5 + panelX + viewWidth - 32 - 4 - 36, 10, 20);
            }

            dirty = false;
        }
    }

    public void drawClock(Graphics g) {
        // Number of whole ticks elapsed, wrapped to 0..11. For example, 13 ticks gives 1.
        byte tick = (byte) ((levelTimes[levelIndex] / GameTables.tickMillis) % 0xc);

        if (tick != hourHand) {
            hourHand = tick;
            // dialogStep advances by one only when the tick value changes to 0, which is once
            // every 12 ticks. Clamping to 0 keeps a negative remainder from indexing the tables.
            if (hourHand <= 0) {
                hourHand = 0;
                dialogStep = (byte) ((dialogStep + 1) % 0xc);
            }
        }

        // Both hands are drawn from the same point. hourHand uses the longer offsets and
        // dialogStep the shorter ones.
        byte hx = directionOffsetsB[hourHand][0];
        byte hy = directionOffsetsB[hourHand][1];
        byte mx = directionOffsetsA[dialogStep][0];
        byte my = directionOffsetsA[dialogStep][1];

        // Clock is drawn inside the playfield viewport.
        int viewX = panelX;
        int viewY = this.viewY;
        int viewW = viewWidth;
        int viewH = viewHeight;

        g.setClip(viewX, viewY, viewX + viewW, viewY + viewH);
        g.setColor(0xffffff);
        g.drawLine(GameTables.screenWidth, GameTables.screenHeight, GameTables.screenWidth + hx, GameTables.screenHeight + hy);
        g.drawLine(GameTables.screenWidth, GameTables.screenHeight, GameTables.screenWidth + mx, GameTables.screenHeight + my);
    }

    public void drawPortrait(byte frame, int x, int y, Graphics g) {
        panelSprite.setOffsetX(x);
        panelSprite.setOffsetY(y);
        panelSprite.setFrameColumn(frame);
        panelSprite.setDirty(true);
        panelSprite.draw(g);
    }

    /**
     * Filled red triangle clipped to the playfield below the 24-pixel HUD strip. dir values other
     * than 0 to 3 draw nothing.
     */
    public void drawArrow(Graphics g, int cx, int cy, byte dir) {
        g.setColor(0xff0000);
        g.setClip(panelX, viewY + 24, viewWidth, viewHeight - 24);

        int size = 7;
        switch (dir) {
            default:
                break;

            case 3: // right arrow
                // Eight lines, each half-height dx, shrinking from 7 to 0. The widest line is at
                // cx-7 and the tip at cx.
                for (int dx = size; dx >= 0; dx--)
                    g.drawLine(cx - dx, cy - dx, cx - dx, cy + dx);
                break;

            case 1: // left arrow
                for (int dx = size; dx >= 0; dx--)
                    g.drawLine(cx + dx, cy - dx, cx + dx, cy + dx);
                break;

            case 2: // down arrow
                // Vertical arrows are also shifted 7 pixels left of cx, so their tip is at cx-7.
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
     * Draws the marker described by enemyTimers. The initial mode of -1 from initLevel draws
     * nothing.
     */
    public void drawPointer(Graphics g) {
        if (enemyTimers[0] == 1) {
            int dx = 5, dy = 0;
            // The line runs against the signs of [3] and [4]: a negative value extends it in the
            // positive direction. Sign pairs not listed, including both zero or [4] positive, fall
            // back to 5 pixels to the right.
            if (enemyTimers[3] < 0 && enemyTimers[4] == 0) {
                dx = 4;
                dy = 0;
            } else if (enemyTimers[3] < 0 && enemyTimers[4] < 0) {
                dx = 4;
                dy = 4;
            } else if (enemyTimers[3] == 0 && enemyTimers[4] < 0) {
                dx = 0;
                dy = 4;
            } else if (enemyTimers[3] > 0 && enemyTimers[4] < 0) {
                dx = -4;
                dy = 4;
            } else if (enemyTimers[3] > 0 && enemyTimers[4] == 0) {
                dx = -4;
                dy = 0;
            }

            g.setColor(0xff0000);
            g.drawLine(enemyTimers[1], enemyTimers[2], enemyTimers[1] + dx, enemyTimers[2] + dy);
        } else if (enemyTimers[0] == 0) {
            g.setColor(0xffffff);
            g.drawArc(enemyTimers[1], enemyTimers[2], 1, 1, 0, 360);
        }
    }

    /**
     * Clears score and timers and sets lives from the difficulty. levelReady is left true, so the
     * next initLevel call takes the timer branch instead of rebuilding units.
     */
    public void resetLevel() {
        currentScore = 0L;
        bonusTime = 0L;
        initialized = true;
        bossMode2 = false;
        gameTime = 0L;
        accumulatedTime = 0L;
        levelTimes[levelIndex] = 0L;
        armorType = GameTables.gapSizes[difficulty];
        bossHealth = 0;
        bossMaxHealth = 0;
        levelReady = true;
        cutsceneActive = false;
        actionPending = false;
        phase2 = 100;
        nextPhase = 100;
    }

    /**
     * Runs in two calls. While levelReady is false it builds the level's units and sets
     * levelReady. On the next call it picks the level timer, and if the level has none it clears
     * levelReady again.
     */
    public void initLevel(Graphics g, int param) {
        // Exceptions are swallowed. If an image fails to load, the call returns with levelReady
        // still false, so the next call starts the build over with activeCount reset.
        try {
            this.blinkCounter2 = 1;
            if (!levelReady) {
                gameState = 2;
                this.bonusTime = 0L;
                this.battleOver = false;
                this.levelTimes[this.levelIndex] = 0L;
                this.activeCount = 0;
                this.activeUnit = 0;
                this.activeIndex = 0;
                this.consecutiveMoves = 0;
                this.fireHeld = false;
                this.hasLight = false;
                this.scrollSpeed = 0;
                this.cursor = -1;
                this.blastSprite.setVisible(false);
                this.cursor2.setVisible(false);
                // Mode -1 keeps drawPointer idle, and -100 keeps the position off screen.
                this.enemyTimers = new int[]{-1, -100, -100, 0, 0};
                if (this.levelIndex == 8) {
                    this.chestHotspot = new ScrollingImage(this.chestImage, this.panelX, this.viewY + 24, this.viewWidth, this.viewHeight - 24);
                    this.gateHotspot = new ScrollingImage(this.carriageImage, this.panelX, this.viewY + 24, this.viewWidth, this.viewHeight - 24);
                    this.hazardC = new ScrollingImage(this.horseHeadImage, this.panelX, this.viewY + 24, this.viewWidth, this.viewHeight - 24);
                    this.cryptHotspot = new ScrollingImage(this.bannerImage, this.panelX, this.viewY + 24, this.viewWidth, this.viewHeight - 24);
                    this.bookHotspot = new ScrollingImage(this.backWheelImage, this.panelX, this.viewY + 24, this.viewWidth, this.viewHeight - 24);
                    this.chestHotspot.setOffset(137, 169);
                    this.gateHotspot.setOffset(70, 159);
                    this.hazardC.setOffset(154, 167);
                    this.cryptHotspot.setOffset(100, 175);
                    this.bookHotspot.setOffset(34, 172);
                    this.cursor = 1;
                } else if (this.levelIndex == 15 || this.levelIndex == 16) {
                    this.coffinHotspot = new ScrollingImage(this.coffinImage, this.panelX, this.viewY + 24, this.viewWidth, this.viewHeight - 24);
                    this.candleHotspot = new ScrollingImage(this.candleImage, this.panelX + 101 - 10, this.viewY + 24, 30, this.viewHeight - 24);
                    this.bossSprite = new ScrollingImage(this.clockImage, this.panelX, this.viewY, this.panelX + this.viewWidth, 48);
                    this.coffinHotspot.setOffset(112, 28);
                    this.candleHotspot.setOffset(25, 28);
                    this.bossSprite.setOffset(GameTables.screenWidth + 1, GameTables.screenHeight + 35);
                    this.coffinHotspot.setVisible(true);
                    this.candleHotspot.setVisible(true);
                    this.bossSprite.setVisible(true);
                    this.hourHand = 0;
                    if (this.levelIndex == 15) {
                        this.dialogStep = 7;
                    } else {
                        this.dialogStep = 5;
                    }
                    this.counterReady = true;
                    this.endingRequested = false;
                }
                // Button 0 with value 2 hides only when energy is at least 100 and ammo is above
                // 0. Buttons 1 and 2 with value 2 hide whenever ammo is above 0. Any other value
                // hides the button. actionEnabled always matches visibility.
                for (byte btn = 0; btn < 3; btn++) {
                    // 1 = always shown; 2 = shown unless the button's energy/ammo requirement is met
                    if (GameTables.stageMap[this.difficulty][this.levelIndex][btn] == 1 || (GameTables.stageMap[this.difficulty][this.levelIndex][btn] == 2 && !((btn != 0 || energy >= 100) && ammo > 0))) {
                        if (levelIndex != 8) {
                            switch (btn) {
                            case 0:
                                this.actionButtons[btn].setOffset(this.panelX + this.viewWidth - 20, this.viewY + this.viewHeight - 60);
                                break;
                            case 1:
                                this.actionButtons[btn].setOffset(this.panelX + this.viewWidth / 2, this.viewY + this.viewHeight - 60);
                                break;
                            case 2:
                                this.actionButtons[btn].setOffset(this.panelX + 15, this.viewY + this.viewHeight - 40);
                                break;
                            }
                        } else if (btn == 0) {
                            // On level 8 the buttons come from rowYs and colXs entries, and
                            // buttons 1 and 2 share one spot.
                            this.actionButtons[btn].setOffset(GameTables.rowYs[2] + 14,GameTables.colXs[4] - 12 - 15);
                        } else if (btn == 1 || btn == 2) {
                            this.actionButtons[btn].setOffset(GameTables.rowYs[4] + 8, GameTables.colXs[4] - 9 - 15);
                        }
                        this.actionButtons[btn].setVisible(true);
                        this.actionEnabled[btn] = true;
                    } else {
                        this.actionButtons[btn].setVisible(false);
                        this.actionEnabled[btn] = false;
                    }
                }
                // spawnData rows hold triples {kind, count, first unit index}. This sums the
                // counts.
                for (byte grp = 0; grp < actionCounts[this.levelIndex]; grp++) {
                    this.activeCount += spawnData[this.levelIndex][grp * 3 + 1];
                }
                this.unitX = new int[this.activeCount];
                this.unitY = new int[this.activeCount];
                this.itemPrices = new int[this.activeCount];
                this.damageTable = new int[this.activeCount];
                this.facing = new byte[this.activeCount];
                this.animTicks = new byte[this.activeCount];
                this.attackCounter = new byte[this.activeCount];
                this.monsterFrameStep = new byte[this.activeCount];
                this.monsterKind = new byte[this.activeCount];
                this.colData = new byte[this.activeCount];
                this.enemyType = new byte[this.activeCount];
                this.unitHealth = new byte[this.activeCount];
                this.bossFrames = new short[this.activeCount];
                this.bossPositions = new short[this.activeCount];
                this.unitAlive = new boolean[this.activeCount];
                this.enemies = new AnimatedSprite[this.activeCount];
                // grp points at the count of the current triple, so grp-1 is its kind and grp+1
                // its first index.
                byte grp = 1;
                for (byte i = 0; i < this.activeCount; i = (byte) (i + 1)) {
                    byte imageId = 9;
                    int pos = 17;
                    byte[][] frameDefs = animationData;
                    byte enemyTypeVal = 5;
                    Image sheet = null;
                    this.bossFrames[i] = 0;
                    this.bossPositions[i] = 0;
                    this.unitAlive[i] = true;
                    // Moves ahead at most one triple per unit. Each triple's first index must
                    // therefore equal the previous first index plus its count.
                    if (i >= spawnData[levelIndex][grp + 1] + spawnData[levelIndex][grp]) {
                        grp += 3;
                    }
                    // Health comes from spawnWeights by kind, except that kinds 0 and 6 use
                    // defaultHealth.
                    byte health = GameTables.spawnWeights[spawnData[levelIndex][grp - 1]];
                    this.monsterKind[i] = spawnData[levelIndex][grp - 1];
                    switch (this.monsterKind[i]) {
                    case 1:
                        imageId = 4;
                        pos = 4;
                        frameDefs = arrowFrames;
                        if (this.ratImage == null) {
                            this.ratImage = Image.createImage("/rat.png");
                        }
                        sheet = this.ratImage;
                        break;
                    case 8:
                        imageId = 1;
                        pos = 3;
                        frameDefs = batFrames;
                        if (this.batImage == null) {
                            this.batImage = Image.createImage("/bat.png");
                        }
                        sheet = this.batImage;
                        break;
                    case 0:
                        imageId = 16;
                        pos = 20;
                        frameDefs = dialogData;
                        if (this.hydeImage == null) {
                            this.hydeImage = Image.createImage("/hyde.png");
                        }
                        sheet = this.hydeImage;
                        health = this.defaultHealth;
                        this.comboCount2++;
                        break;
                    case 3:
                        if (this.aleeraImage == null) {
                            this.aleeraImage = Image.createImage("/bride.png");
                        }
                        sheet = this.aleeraImage;
                        enemyTypeVal = 0;
                        this.comboCount2++;
                        break;
                    case 6:
                        imageId = 16;
                        pos = 16;
                        frameDefs = chestData;
                        if (this.wolfImage == null) {
                            this.wolfImage = Image.createImage("/wolf.png");
                        }
                        sheet = this.wolfImage;
                        health = this.defaultHealth;
                        this.comboCount2++;
                        break;
                    case 2:
                        if (this.brideImage == null) {
                            this.brideImage = Image.createImage("/bride.png");
                        }
                        sheet = this.brideImage;
                        enemyTypeVal = 0;
                        this.comboCount2++;
                        break;
                    case 4:
                        if (this.backImage == null) {
                            this.backImage = Image.createImage("/bride.png");
                        }
                        sheet = this.backImage;
                        enemyTypeVal = 0;
                        this.comboCount2++;
                        break;
                    case 7:
                        try {
                            imageId = 16;
                            pos = 31;
                            frameDefs = trapData;
                            sheet = Image.createImage("/dracula.png");
                            this.comboCount2++;
                        } catch (Exception e) {
                        }
                        break;
                    case 5:
                        imageId = 7;
                        pos = 9;
                        frameDefs = doorData;
                        if (this.pigmyImage == null) {
                            this.pigmyImage = Image.createImage("/pigmy.png");
                        }
                        sheet = this.pigmyImage;
                        break;
                    }
                    this.enemies[i] = new AnimatedSprite(sheet, pos, imageId, frameDefs, this.panelX, this.viewY + 24, this.viewWidth, this.viewHeight - 24);
                    this.unitX[i] = pickSpawnX(this.enemies[i], actionDuration(this.monsterKind[i]));
                    this.unitY[i] = pickSpawnY(this.enemies[i], actionDuration(this.monsterKind[i]));
                    this.itemPrices[i] = this.unitX[i];
                    this.damageTable[i] = this.unitY[i];
                    this.unitHealth[i] = health;
                    // The outer abs keeps the result 0 or 1 even for Integer.MIN_VALUE. Facing
                    // starts at 1 or 9 with equal odds.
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
                    this.monsterFrameStep[i] = -1;
                    this.animTicks[i] = -1;
                    this.attackCounter[i] = -1;
                    this.enemies[i].setOffsetX(this.unitX[i]);
                    this.enemies[i].setOffsetY(this.unitY[i]);
                    // With downHeld set, units past index 5 get type -1 and are hidden. Units 0 to
                    // 5 keep their type.
                    if (this.downHeld && i > 5) {
                        if (i > 5) {
                            this.enemyType[i] = -1;
                            this.enemies[i].setVisible(false);
                        }
                    } else {
                        this.enemyType[i] = enemyTypeVal;
                    }
                }
                this.phase2 = 2;
                this.levelReady = true;
                return;
            }
            // Levels 0, 4, 6, 8, 9, 12, 15 and 16 map to a timer index. Every other level gets -1.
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
            if (timerIdx != -1) {
                this.phase2 = 100;
                bonusCounter = 0;
                bossPhase = 0;
            } else {
                // No timer, so the next call rebuilds the units.
                this.levelReady = false;
            }
        } catch (Exception e2) {
        }
    }

}
