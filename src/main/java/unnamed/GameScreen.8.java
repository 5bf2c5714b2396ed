package unnamed;

import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import java.util.Timer;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Image;

/**
 * Per-tick game logic for a level: a phase state machine for the hero and per-group unit updates
 * driven by spawnData.
 */
public class GameScreen extends FullCanvas implements Runnable, CommandListener {

    public static int currentLevel;
    public static int blinkCounter;
    public static Image[] images;
    public static int gameMode = 2;
    public static SoundPlayer soundPlayer;
    public static final String[] actFilePaths =
            {"/1.act", "/2.act", "/3.act", "/4.act", "/5.act"};
    /**
     * There is one entry per level, 17 in all, each the number of spawn groups updateUnits walks.
     * levelIndex must stay within 0..16.
     */
    public static final byte[] actionCounts =
            {5, 7, 3, 1, 1, 4,
        4, 5, 2, 3, 6, 1,
        5, 6, 5, 5, 9};
    private DisplayHolder level = null;
    private Timer timer = null;
    public boolean actionPending = false;
    public int comboCount = 0;

    private Image backImage;
    private Image smallImage;
    private Image[] frames;

    private AnimatedSprite[] enemies;
    private AnimatedSprite hero;
    private ScrollingImage blastSprite;
    private ScrollingImage chestHotspot;
    private ScrollingImage gateHotspot;

    private Random random = new Random();
    private int blinkTick;
    private byte levelIndex;
    private byte phase2;
    private byte nextPhase;
    private int panelX, viewY, viewWidth, viewHeight;
    private int attackCooldown;
    private boolean countdownDone;
    private byte ammo;
    private int heroX;
    private int heroY;
    private byte cursor;
    private int mapHeight;
    private short bossHealth;
    private short bossMaxHealth;
    private byte phase;
    private byte attackPhase;
    private byte jumpPhase;
    private byte dashPhase;
    private byte actionTicks;
    private short energy;
    private byte specialCount;
    private byte bossPhase2;
    private boolean bossMode2;
    private boolean[] actionEnabled = new boolean[3];
    private boolean counterReady;
    private boolean[] unitAlive;
    private byte comboCount2;
    private byte[] animTicks;
    private byte[] attackCounter;
    private byte[] monsterFrameStep;
    private int[] unitX;
    private int[] unitY;
    private int[] itemPrices;
    private int[] damageTable;
    private byte[] enemyType;
    private byte[] unitHealth;
    private byte defaultHealth;
    private int[] enemyTimers;
    private int bossTimer;

    private byte fadeDir = 0;
    private byte commandGroup = 0;

    private boolean cutsceneActive;
    private boolean levelReady;
    private boolean downHeld;
    private int barHeight;
    private int barY;
    private boolean bossMode = false;
    private boolean escapedAny = false;


    /**
     * 更新游戏状态的逻辑
     */
    public void updateLogic() {
        // The blast sprite is hidden at the start of every tick, so it shows only on ticks where
        // something turns it back on.
        blastSprite.setVisible(false);
        if (countdownDone) {
            // 根据不同阶段更新英雄状态
            switch (phase) {
                case 2: {
                    int startFrame = 6;
                    int endFrame = 16;
                    if (bossMode2) {
                        startFrame = 2;
                        endFrame = 7;
                    }
                    setStateAction(hero, (byte) 9, (byte) 1, hero.getLayer(), (byte) startFrame, (byte) endFrame, (byte) 2);
                    phase = 3;
                    break;
                }

                // attackPhase climbs 0..4 and resets on the fifth tick, so phase 3 lasts five
                // ticks before returning to phase 0.
                case 3:
                    if (attackPhase > 3) {
                        attackPhase = 0;
                        phase = 0;
                    } else {
                        attackPhase++;
                    }
                    break;


                // Phases 9, 10 and 11 zero both health values every tick and then fall through to
                // input handling.
                case 9:
                    bossHealth = 0;
                    bossMaxHealth = 0;
                    hero.setState((byte) 2);
                    break;

                case 10:
                    bossHealth = 0;
                    bossMaxHealth = 0;
                    setStateAction(hero, (byte) 1, (byte) 2, bossPhase2, (byte) 5, (byte) 23, (byte) 2);
                    break;

                case 11:
                    bossHealth = 0;
                    bossMaxHealth = 0;
                    hero.setState((byte) 2);
                    break;

                case 13: {
                    int attackStart = 10;
                    int attackEnd = 19;
                    int recoilStart = 7;
                    int recoilEnd = 20;
                    if (bossMode2) {
                        attackStart = 3;
                        attackEnd = 8;
                        recoilStart = 4;
                        recoilEnd = 9;
                    }
                    // On arrival the hero plays the recoil range and moves to phase 16. On level 8
                    // it is also snapped to the zone it landed in.
                    if (moveUnitStep(hero, (byte) -1, heroX, heroY, mapHeight, heroY, (short) 10, (short) 0, 0, 0, (byte) attackStart, (byte) attackEnd, -1)) {
                        setStateAction(hero, (byte) 9, (byte) 1, hero.getLayer(), (byte) recoilStart, (byte) recoilEnd, (byte) 2);
                        // 根据当前位置调整英雄的位置
                        if (levelIndex == 8) {
                            int heroHalfWidth = hero.getHalfWidth();
                            cursor = zoneOf(heroX);
                            int baseY;
                            // Zones below 4 take their base height from the gate hotspot, the rest
                            // from the chest hotspot.
                            if (cursor < 4) {
                                baseY = gateHotspot.offsetY - 159;
                            } else {
                                baseY = chestHotspot.offsetY - 169;
                            }
                            heroY = GameTables.colXs[cursor] + baseY;
                            // Zone 1 keeps the current X. The other zones set X from
                            // GameTables.rowYs plus the hero's half width, with a small per-zone
                            // nudge.
                            switch (cursor) {
                                case 0:
                                    heroX = heroHalfWidth - 2;
                                    break;
                                case 2:
                                    heroX = GameTables.rowYs[2] + heroHalfWidth;
                                    break;
                                case 3:
                                    heroX = GameTables.rowYs[3] + heroHalfWidth + 2;
                                    break;
                                case 4:
                                    heroX = GameTables.rowYs[4] + heroHalfWidth - 5;
                                    break;
                            }
                        }
                        phase = 16;
                    }
                    hero.advance(false);
                    // Returning here skips input handling and the final advance, since advance
                    // already ran once above.
                    return;

                }
                case 14: {
                    // dashPhase counts 0..16, so a dash runs 17 ticks and ends on the 18th. Energy
                    // refills to 100 only while ammo is not negative.
                    if (dashPhase > 16) {
                        if (ammo >= 0) {
                            energy = 100;
                        }
                        phase = 0;
                        dashPhase = 0;
                    } else {
                        int startFrame = 28;
                        int endFrame = 29;
                        if (bossMode2) {
                            startFrame = 14;
                            endFrame = 15;
                        }
                        setStateAction(hero, (byte) 9, (byte) 1, hero.getLayer(), (byte) startFrame, (byte) endFrame, (byte) 2);
                        dashPhase++;
                        hero.advance(true);
                    }
                    return;
                }
                case 15: {
                    bossHealth = 0;
                    bossMaxHealth = 0;
                    // The action runs 37 ticks, and the sprite advances on every fourth one. The
                    // post-increment tests the value before counting it.
                    if (actionTicks > 36) {
                        actionTicks = 1;
                        setHeroFrame(bossMode2);
                        phase = 0;
                    } else if (actionTicks++ % 4 == 0) {
                        hero.advance(false);
                    }
                    // blinkCounter is static and is not reset in this method, so currentLevel
                    // stays 1 only until the count reaches 36 across all phase 15 ticks.
                    blinkCounter++;
                    if (blinkCounter < 36) {
                        currentLevel = 1;
                    } else {
                        currentLevel = 0;
                    }
                    return;
                }

                case 16: {
                    // The post-decrement tests ammo before lowering it, so ammo 0 still grants one
                    // more dash and leaves ammo at -1. When energy is zero or above, the decrement
                    // never runs.
                    if (energy < 0 && ammo-- >= 0) {
                        phase = 14;
                        return;
                    } else {
                        // jumpPhase counts 0..10, then the hero returns to phase 0 on the twelfth
                        // tick.
                        if (jumpPhase > 10) {
                            jumpPhase = 0;
                            phase = 0;
                        } else {
                            jumpPhase++;
                        }
                    }
                    break;
                }
            }

            // 处理玩家输入
            if (this.actionPending && this.phase != 16 && this.phase != 14 && this.phase != 3 && this.phase != 13
                    && (levelIndex != 8 || this.phase2 != 9)) {
                // Each group of case values triggers the same move. bossMode2 picks the shorter
                // frame ranges throughout.
                switch (this.comboCount) {
                    case 1:
                    case 52: {
                        int startFrame = 1;
                        int endFrame = 12;
                        if (bossMode2) {
                            startFrame = 0;
                            endFrame = 5;
                        }
                        bossHealth = 0;
                        if (levelIndex != 8) {
                            int enemyIndex = findEnemy((byte) 2);
                            // The -1 test comes first, so spawnData is never indexed with a
                            // negative group.
                            if (enemyIndex == -1 || !isInstantAction(spawnData[levelIndex][enemyIndex * 3])) {
                                bossMaxHealth = -5;
                            } else {
                                bossMaxHealth = 0;
                            }
                            // These move cases leave actionPending set, so the move runs again on
                            // following ticks while it stays true.
                            setStateAction(hero, (byte) 9, (byte) 1, hero.getLayer(), (byte) startFrame, (byte) endFrame, (byte) 2);
                            phase = 1;
                            break;
                        }
                        bossMaxHealth = 0;
                        phase = 10;
                        handleTurn((byte) 2);
                        actionPending = false;
                        break;
                    }
                    case 2:
                    case 51: {
                        int frame = 12;
                        if (bossMode2) {
                            frame = 5;
                        }
                        int enemyIndex = findEnemy((byte) 1);
                        if (enemyIndex == -1 || !isInstantAction(spawnData[levelIndex][enemyIndex * 3])) {
                            bossHealth = -5;
                        } else {
                            bossHealth = 0;
                        }
                        bossMaxHealth = 0;
                        hero.setLayer((byte) 1);
                        setStateAction(hero, (byte) 9, (byte) 1, hero.getLayer(), (byte) frame, (byte) frame, (byte) 2);
                        phase = 1;
                        break;
                    }
                    case 5:
                    case 56: {
                        int frame2 = 1;
                        if (bossMode2) {
                            frame2 = 0;
                        }

                        int enemyIndex = findEnemy((byte) 9);
                        if (enemyIndex == -1 || !isInstantAction(spawnData[levelIndex][enemyIndex * 3])) {
                            bossHealth = 5;
                        } else {
                            bossHealth = 0;
                        }
                        bossMaxHealth = 0;
                        hero.setLayer((byte) 9);
                        setStateAction(hero, (byte) 9, (byte) 1, hero.getLayer(), (byte) frame2, (byte) frame2, (byte) 2);
                        phase = 1;
                        break;
                    }
                    case 6:
                    case 55: {
                        int startFrame5 = 1;
                        int endFrame5 = 12;
                        if (bossMode2) {
                            startFrame5 = 0;
                            endFrame5 = 5;
                        }

                        bossHealth = 0;
                        if (levelIndex == 8) {
                            bossMaxHealth = 0;
                            setStateAction(hero, (byte) 9, (byte) 1, hero.getLayer(), (byte) 7, (byte) 20, (byte) 2);
                            phase = 12;
                        } else {
                            int enemyIndex = findEnemy((byte) 6);
                            if (enemyIndex == -1 || !isInstantAction(spawnData[levelIndex][enemyIndex * 3])) {
                                bossMaxHealth = 5;
                            } else {
                                bossMaxHealth = 0;
                            }

                            setStateAction(hero, (byte) 9, (byte) 1, hero.getLayer(), (byte) startFrame5, (byte) endFrame5, (byte) 2);
                            phase = 1;
                        }

                        break;
                    }
                    case 8:
                    case 53:
                    case 54:
                        // In this branch actionPending stays set, so the rotation keeps stepping.
                        // The level 8 turn and the plain turn below both clear it.
                        if (bossPhase2 == 2) {
                            if (levelIndex == 8 && cursor != 1 && cursor != 3) {
                                switch (phase) {
                                    case 9:
                                        handleTurn((byte) 3);
                                        break;
                                    case 10:
                                        handleTurn((byte) 2);
                                        break;
                                    case 11:
                                        handleTurn((byte) 11);
                                        break;
                                    default:
                                        handleTurn(hero.getLayer());
                                        break;
                                }
                                actionPending = false;
                                break;
                            }
                            // fadeDir 0 means no rotation is running. Layer 1 starts a backward
                            // rotation through group 9, and every other layer rotates forward.
                            if (fadeDir == 0) {
                                fadeDir = hero.getLayer();
                                switch (fadeDir) {
                                    case 1:
                                        commandGroup = (byte) 9;
                                        break;
                                    default:
                                        commandGroup = (byte) 1;
                                        break;
                                }

                                handleTurn(fadeDir);
                                break;
                            }
                            // 上一次转向结束后继续按方向旋转
                            if (enemyTimers[0] == -1) {
                                switch (commandGroup) {
                                    case 1:
                                        fadeDir = AnimatedSprite.rotateForward(fadeDir);
                                        break;
                                    case 9:
                                        fadeDir = AnimatedSprite.rotateBackward(fadeDir);
                                        break;
                                }

                                handleTurn(fadeDir);
                            }
                            break;
                        }
                        handleTurn(hero.getLayer());
                        actionPending = false;
                        break;
                    case 35:
                    case 42:
                        if (bossMode2 == false) {
                            phase = 10;
                            handleTurn((byte) 2);
                        }
                        actionPending = false;
                        break;
                    case 48:
                        // With no special count, or in boss mode 2, the hero only turns to layer
                        // 9. Otherwise phase 11 is entered except in zones 0, 2 and 4.
                        if (specialCount <= 0 || bossMode2) {
                            hero.setLayer((byte) 9);
                            handleTurn((byte) 9);
                        } else {
                            if (!bossMode2) {
                                if (cursor != 0 && cursor != 2 && cursor != 4) {
                                    phase = 11;
                                    handleTurn((byte) 11);
                                }
                            }
                        }
                        actionPending = false;
                        break;

                    case 49:
                        // With no special count, or in boss mode 2, the hero only turns to layer
                        // 1. Otherwise phase 9 is entered except in zones 0 and 2.
                        if (specialCount <= 0 || bossMode2) {
                            hero.setLayer((byte) 1);

                            handleTurn((byte) 1);

                        } else {
                            if (!bossMode2) {
                                if (cursor != 0 && cursor != 2) {
                                    phase = 9;
                                    handleTurn((byte) 3);
                                }
                            }
                        }
                        actionPending = false;
                        break;
                    case 50:
                        hero.setLayer((byte) 1);
                        handleTurn((byte) 1);

                        actionPending = false;
                        break;
                    case 57:
                        hero.setLayer((byte) 9);
                        handleTurn((byte) 9);
                        actionPending = false;
                        break;
                }

                if (levelIndex == 8) {
                    updateHeroState();
                }
                // 英雄走出右边界
                if (levelIndex != 8 && this.heroX > this.viewWidth) {
                    phase2 = 5;
                    nextPhase = 5;
                }

            } else if (phase != 3 && phase != 16) {
                if (phase == 1 || hero.getState() != 2) {
                    // This uses the same post-decrement test as phase 16. While energy is
                    // negative, ammo is lowered whether or not the test passes. A negative ammo
                    // below then stops the countdown.
                    if (energy < 0 && ammo-- >= 0) {
                        phase = 14;
                    } else {
                        if (ammo < 0) {
                            // Clearing countdownDone sends later ticks to the outer else branch,
                            // so scrollCamera runs instead of hero logic.
                            countdownDone = false;
                        } else {
                            int startFrame = 0;
                            int endFrame = 11;
                            if (bossMode2) {
                                startFrame = 10;
                                endFrame = 12;
                            }
                            setStateAction(hero, (byte) 9, (byte) 1, hero.getLayer(), (byte) startFrame, (byte) endFrame, (byte) 2);
                            phase = 0;


                            bossHealth = 0;
                            bossMaxHealth = 0;
                        }
                    }

                }
            }

            for (int i = 0; i < 3; i++) {
                // actionEnabled has three entries, one for each index checked here.
                if (actionEnabled[i] && isPlatformNear((byte) i)) {
                    useAction((byte) i);
                }
            }

            // Zones 0 and 2 never rest in phase 0; they are moved to phase 10 at the end of the
            // tick.
            if (phase == 0 && (this.cursor == 0 || this.cursor == 2)) {
                phase = 10;

            }
            // The hero sprite advances once per tick, with true only in phase 1.
            this.hero.advance(this.phase == 1);
        } else {
            scrollCamera();
            blinkTick = 0;
        }
    }

    /**
     * 逐步移动 barY，到达 attackCooldown 后重置状态
     */
    public void scrollCamera() {
        // Each tick grows the bar by 2 and moves barY up. Starting from barHeight 0 with
        // viewHeight 208 and attackCooldown 100, barY reaches 100 after 54 ticks. barHeight keeps
        // its value, while barY goes back to viewHeight.
        if (this.barY <= this.attackCooldown) {
            this.actionPending = false;

            blinkTick = 0;
            this.barY = this.viewHeight;
            this.cutsceneActive = true;
            this.levelReady = true;
            this.actionPending = false;

            // phase2 and nextPhase are both set to 7 when the bar finishes.
            phase2 = 7;
            nextPhase = 7;

        } else {
            this.barHeight += 2;
            this.barY = this.viewHeight - this.barHeight;
        }
    }

    /**
     * 更新所有单位的状态和行为
     */
    public void updateUnits() {
        int moveMode = 2;

        // spawnData holds three bytes per group: kind, unit count and first unit index.
        // actionCounts gives the number of groups per level.
        for (int group = 0; group < GameScreen.actionCounts[levelIndex]; ++group) {
            switch (spawnData[levelIndex][group * 3]) {
                case 0:
                    this.updateUnitState(group, (byte) 0);
                    moveMode = 2;
                    break;

                case 1:
                    this.updateAttackers(group, (byte) 1);
                    moveMode = 2;
                    break;

                case 2:
                case 3:
                case 4:
                    this.updateCombatants(group, (byte) 2);
                    moveMode = 1;
                    break;

                case 5:
                    this.updateIdlers(group, (byte) 5);
                    moveMode = 1;
                    break;

                case 6:
                    this.updateUnitState(group, (byte) 6);
                    // Kind 6 leaves moveMode untouched, so its units move with whatever mode the
                    // previous group in this loop set, or 2 when it is the first group.
                    break;

                case 7:
                    if (this.counterReady) {
                        this.updateCombatants(group, (byte) 7);
                        moveMode = 1;
                    } else {
                        this.updateUnitState(group, (byte) 7);
                        moveMode = 2;
                    }
                    break;

                case 8:
                    this.updateIdlers(group, (byte) 8);
                    moveMode = 1;
                    break;
            }

            int base = group * 3;
            byte first = GameScreen.spawnData[levelIndex][base + 2];
            int end = first + GameScreen.spawnData[levelIndex][base + 1];

            for (int unit = first; unit < end; ++unit) {
                // Free slots marked -1 are not moved.
                if (this.enemyType[unit] != -1) {
                    this.moveUnit(this.enemies[unit], (byte) moveMode, unit);
                }
            }
        }

    }

    /**
     * 更新单位的基本状态和行为
     */
    public void updateUnitState(int group, byte kind) {
        int base = group * 3;
        byte first = GameScreen.spawnData[levelIndex][base + 2];
        int end = first + GameScreen.spawnData[levelIndex][base + 1];

        for (int unit = first; unit < end; ++unit) {

            if (enemyType[unit] == -1) {
                // A slot marked -1 ends the whole group, not just this unit. Later units in the
                // same group get no update and no advance this tick.
                return;
            }
            if (unitAlive[unit]) {

                switch (enemyType[unit]) {
                    case 0:
                        if (kind == 6) {
                            faceTarget(unit, (byte) 0, (byte) 5);
                        } else if (kind == 7) {
                            faceTarget(unit, (byte) 10, (byte) 13);
                        } else {
                            faceTarget(unit, (byte) 0, (byte) 8);
                        }
                        break;

                    default:
                        break;

                    case 3:
                        // Only while the counter is 0 is the unit pushed 10 px away from the hero.
                        if (this.attackCounter[unit] == 0) {
                            if (this.unitX[unit] > this.heroX) {
                                this.unitX[unit] += 10;
                            } else {
                                this.unitX[unit] -= 10;
                            }
                        }


                        // The counter climbs 0..5 over five ticks, so the switch to 6 comes on the
                        // sixth tick at the earliest. It also waits until the sprite is out of
                        // state 2.
                        if (this.attackCounter[unit] > 4 && this.enemies[unit].getState() != 2) {
                            this.attackCounter[unit] = 0;
                            this.enemyType[unit] = 6;
                            // A unit with health left goes to state 6 and stays alive. At zero or
                            // below it plays its death frames and unitAlive is cleared.
                            if (this.unitHealth[unit] <= 0) {
                                int startFrame = 5;
                                int endFrame = 13;
                                if (kind == 6) {
                                    startFrame = 4;
                                    endFrame = 9;
                                } else if (kind == 7) {
                                    startFrame = endFrame = 4;
                                }

                                this.setStateAction(this.enemies[unit], (byte) 9, (byte) 1, this.enemies[unit].getLayer(), (byte) startFrame, (byte) endFrame, (byte) 2);
                                this.unitAlive[unit] = false;
                            }
                        } else {
                            ++this.attackCounter[unit];
                        }
                        break;

                    case 4:
                        if (kind == 0) {
                            if (this.animTicks[unit] > 5) {
                                int chance;
                                if (levelIndex == 3) {
                                    chance = 90;
                                } else if (levelIndex == 16) {
                                    chance = 50;
                                } else {
                                    chance = 30;
                                }

                                // Math.abs leaves Integer.MIN_VALUE negative, so that one draw
                                // gives a negative remainder and always passes. Otherwise the
                                // values 0..99 give chance + 1 hits in 100, e.g. 31 for chance 30.
                                if (Math.abs(this.random.nextInt()) % 100 <= chance) {
                                    this.enemyType[unit] = 7;
                                } else {
                                    this.enemyType[unit] = 6;
                                }

                                // Resetting to -1 rather than 0 makes every later wait one tick
                                // longer than the first one.
                                this.animTicks[unit] = -1;
                            } else {
                                ++this.animTicks[unit];
                            }
                        } else if (kind == 7) {
                            if (this.animTicks[unit] > 5) {
                                this.enemyType[unit] = 6;
                                this.animTicks[unit] = -1;
                            } else {
                                ++this.animTicks[unit];
                            }
                        }
                        break;

                    case 5:
                        if (enemies[unit].getState() != 2) {
                            int threshold = 2;
                            if (kind == 6) {
                                threshold = 3;
                            }

                            // Remainders 0..4 against threshold 2 send 3 of 5 draws to state 6.
                            // When kind is 6, 4 of 5 draws go there.
                            if (Math.abs(random.nextInt()) % 5 <= threshold) {
                                enemyType[unit] = 6;
                            } else {
                                enemyType[unit] = 18;
                            }
                        }

                        break;

                    case 6: {
                        // The bounds keep the sprite's half width inside the panel horizontally
                        // and stop 24 px above the bottom of the view. The top comes from a
                        // per-level table.
                        int minX = this.panelX + this.enemies[unit].getHalfWidth();
                        int minY = GameTables.frameTimes[levelIndex];
                        int maxX = this.panelX + viewWidth - this.enemies[unit].getHalfWidth();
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

                        if (this.attackWithJitter(this.enemies[unit], (byte) 2, this.unitX[unit], this.unitY[unit], this.itemPrices[unit], this.damageTable[unit], minX, minY, maxX, maxY, (short) speed, 0, 0, (byte) startFrame, (byte) endFrame, unit)) {
                            if (kind == 6) {
                                this.enemyType[unit] = 18;
                            } else if (kind == 0) {
                                if (Math.abs(this.unitX[unit] - this.heroX) < 10 && Math.abs(this.unitY[unit] - this.heroY) < 10) {
                                    this.enemyType[unit] = 7;
                                } else {
                                    this.enemyType[unit] = 18;
                                }
                            } else if (kind == 7) {
                                // The remainders 0..50 pass, which is 51 draws in 100.
                                if (Math.abs(this.random.nextInt()) % 100 <= 50) {
                                    this.counterReady = true;
                                    this.enemyType[unit] = 0;
                                } else {
                                    this.enemyType[unit] = 18;
                                }
                            }
                        }
                        break;
                    }

                    case 7:
                        if (kind == 0) {
                            if (this.monsterFrameStep[unit] <= 0) {
                                this.setStateAction(this.enemies[unit], (byte) 9, (byte) 1, this.enemies[unit].getLayer(), (byte) 6, (byte) 14, (byte) 2);
                            }

                            // Steps 0 and 1 raise the unit 5 px each and steps 2 and 3 lower it 5
                            // px each, so Y ends where the jump began. Step 4 only counts, and the
                            // landing runs on the tick after.
                            if (this.monsterFrameStep[unit] < 2) {
                                this.unitY[unit] -= 5;
                                ++this.monsterFrameStep[unit];
                            } else if (this.monsterFrameStep[unit] < 4) {
                                this.unitY[unit] += 5;
                                ++this.monsterFrameStep[unit];
                            } else if (this.monsterFrameStep[unit] > 4) {
                                this.monsterFrameStep[unit] = 0;
                                this.enemyType[unit] = 18;
                                this.playStateAction(this.enemies[unit], (byte) 9, (byte) 1, this.enemies[unit].getLayer(), (byte) 19, (byte) 16, (byte) 1);

                                int dx = this.unitX[unit] - this.heroX;
                                int dy = this.unitY[unit] - this.heroY;
                                // 距离英雄小于 24 时命中
                                if (dx * dx + dy * dy < 576) {
                                    this.updateStatus(unit, (byte) 10, (byte) 13, true, true);
                                }

                                this.idle();
                            } else {
                                ++this.monsterFrameStep[unit];
                            }
                        } else {
                            this.enemyType[unit] = 18;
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

                        if (this.moveTowardTarget(this.enemies[unit], (byte) 0, this.unitX[unit], this.unitY[unit], (short) speed, startFrame, endFrame, unit)) {
                            // No strike happens while the hero is in phase 3 or 16 or the unit's
                            // sprite is in state 2. The unit then stays in 18 and tries again next
                            // tick.
                            if (this.phase == 3 || this.phase == 16 || this.enemies[unit].getState() == 2) {
                                break;
                            }

                            // The strike uses the movement frame range shifted up by one.
                            this.updateStatus(unit, kind, (byte) (startFrame + 1), (byte) (endFrame + 1), false);
                            this.enemyType[unit] = 5;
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

                        // The target X is 20 px past the right edge of the view, so the unit is
                        // off screen when it arrives.
                        if (this.moveUnitStep(this.enemies[unit], (byte) 2, this.unitX[unit], this.unitY[unit], this.panelX + this.viewWidth + 20, this.unitY[unit], (short) 7, (short) 0, 7, 0, (byte) startFrame, (byte) endFrame, unit)) {
                            // The unit's health is copied into defaultHealth before its slot is
                            // freed.
                            this.defaultHealth = this.unitHealth[unit];
                            this.enemyType[unit] = -1;
                            // Levels 7, 8 and 16 count comboCount2 down once per unit. Every other
                            // level zeroes it.
                            if (levelIndex != 8 && levelIndex != 7 && levelIndex != 16) {
                                this.comboCount2 = 0;
                            } else {
                                --this.comboCount2;
                            }
                        }
                        break;
                    }
                }

                // && binds tighter than ||, so the level tests read: level 1 always, level 0 below
                // 75 health, level 2 below 50. States 19, 3 and -1 are never overwritten here.
                if (kind == 0 && (levelIndex == 1 || levelIndex == 0 && this.unitHealth[unit] < 75 || levelIndex == 2 && this.unitHealth[unit] < 50) && this.enemyType[unit] != 19 && this.enemyType[unit] != 3 && this.enemyType[unit] != -1) {
                    this.enemyType[unit] = 19;
                } else if (kind == 6 && levelIndex == 9 && this.unitHealth[unit] < 75 && this.enemyType[unit] != 19 && this.enemyType[unit] != 3 && this.enemyType[unit] != -1) {
                    this.enemyType[unit] = 19;
                }

                this.enemies[unit].advance(false);
            }
            // A dead unit keeps animating while phase2 is 4. It is marked 14 only once its sprite
            // leaves state 2, and 14 keeps this branch from running for it again.
            if (!(this.unitAlive[unit]) && this.phase2 == 4 && this.enemyType[unit] != 14) {
                this.enemies[unit].advance(false);
                if (kind == 7) {
                    // bossMode is set on every tick a dead kind 7 unit animates, before its
                    // animation finishes.
                    this.bossMode = true;
                }
                if (this.enemies[unit].getState() != 2) {
                    if (levelIndex != 8 && levelIndex != 7 && levelIndex != 16) {
                        this.comboCount2 = 0;
                    } else {
                        --this.comboCount2;
                    }

                    this.enemyType[unit] = 14;
                    if (kind == 7) {
                        this.escapedAny = true;
                        this.enemies[unit].setVisible(false);
                    }

                    if (kind == 0 && levelIndex == 3) {
                        this.defaultHealth = 100;
                        this.idle();
                    }
                }
            } else if (this.downHeld && this.enemyType[unit] == 14) {
                this.enemyType[unit] = -1;
                this.enemies[unit].setVisible(false);
            }

        }

    }

}
