package unnamed;

import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import cysavio.CysaVioMidlet;

/**
 * Full-screen canvas driven by the state number in phase2. Both update and paint dispatch on it,
 * and paint also moves between some states (5→6, 4→9, 11→12, 111→0). A state change can therefore
 * take effect in the middle of a frame.
 */
public class GameScreen extends FullCanvas implements Runnable, CommandListener {
    public static int paintCounter;
    public static int animFrame3;
    public static int transforming;
    public static int blinkCounter;
    public static Image[] images;
    // number of frames the loading screen stays up
    public static int loadFrameLimit = 2;
    public static SoundPlayer sound;
    // chapters whose story screen has been shown
    public static byte[] collectedItems = {0, 0, 0, 0, 0, 0};
    public static int levelCounter;
    /**
     * In every row, the first byte equals the number of entries that follow it. The same holds in
     * animationData.
     */
    public static final byte[][] arrowFrames = {{1, 2}, {2, 2, 3}, {1, 0}, {2, 0, 1}};
    public static final byte[][] animationData = {{4, 7, 6, 5, 4}, {2, 11, 10}, {3, 13, 13, 7}, {1, 16}, {1, 15}, {4, 0, 1, 2, 3},
            {2, 8, 9}, {3, 12, 12, 0}, {1, 14}};
    public CysaVioMidlet midlet = null;
    public byte gameState2 = 0;
    public int cameraX = 122;
    public boolean paused = false;
    public boolean dialogOpen = false;
    private Image background;
    private Image backdrop;
    private int tickCount;
    private byte levelIndex;
    private byte phase2;
    private byte nextPhase;
    private int panelX;
    private int viewY;
    private int viewWidth;
    private int viewHeight;
    private byte[] unitHealth;
    private boolean levelReady;
    public static int screenWidth;
    public static int screenHeight;
    public static Image logoImage;
    public static Image splashImage;
    public static Image frameOverlay;
    public static Image menuBackground;
    public static int splashTimer;
    public static int menuIndex;
    /**
     * 1 means sound is on. Every sound call is guarded by a check for == 1.
     */
    public static byte soundEnabled = 1;
    public static String[] highScoreNames = {"Alex", "Mike", "John", "Paul", "Pamela"};
    /**
     * Starts in descending order, and entries line up with highScoreNames by index.
     */
    public static long[] highScores = {150000L, 140000L, 120000L, 110000L, 100000L};
    public static byte errorFlag;
    public static int delayCounter;
    public static int gameOverTimer;
    public static int coinsCollected = 0;
    public Image finalImage;

    /**
     * Advances the current state once per call. tickCount increases on every call, whatever the
     * state. States 4 and 9 share the in-game logic.
     */
    public void update(long now) {
        switch (phase2) {
            case 0:
                updateLevelStart();
                break;
            case 1:
                try {
                    updateLevelLoad();
                } catch (Exception ex) {
                    // An exception while loading does not propagate. It only sets errorFlag to 1,
                    // and the state stays 1 unless the flag is acted on.
                    errorFlag = 1;
                }
                break;
            case 2:
                updateLevelIntro();
                break;
            case 3:
                updateTransition();
                break;
            case 4:
            case 9:
                updateGame(now);
                break;
            case 6:
                updateCutscene();
                break;
            case 7:
                updateGameOver();
                break;
            default:
                break;
        }
        tickCount++;
    }

    /**
     * The whole screen is cleared to black before any state draws. States that draw nothing, or
     * that break early, still show a black frame. The outer catch ignores any drawing error.
     */
    public void paint(Graphics graphics) {
        try {
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            // Text lines sit at top + 16, top + 32, and so on. With top = -12 the first line lands
            // at y = 4 and each further line is 16 px lower.
            int top = -12;
            switch (phase2) {
                case 0:
                    graphics.setColor(0);
                    graphics.fillRect(panelX, viewY, viewWidth, viewHeight);
                    break;
                case 1:
                    // MIDP setColor(int) ignores the high byte, so only the low 24 bits (0xF00000)
                    // set the fill colour.
                    graphics.setColor(267386880);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    break;
                case 2:
                    graphics.setColor(0);
                    graphics.fillRect(panelX, viewY, viewWidth, viewHeight);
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
                    // The top 24 px of the view are left out of the game drawing.
                    graphics.setClip(panelX, viewY + 24, viewWidth, viewHeight - 24);
                    drawGame(graphics);
                    // unitHealth holds bytes, so x / 10 == 0 for any value from -9 to 9. On level
                    // 8, both values falling into that range switches to state 9 from inside
                    // paint.
                    if (levelIndex == 8 && unitHealth[0] / 10 == 0 && unitHealth[1] / 10 == 0) {
                        phase2 = 9;
                        nextPhase = 9;
                    }
                    // The clip is widened back to the full screen first, otherwise the label and
                    // notice below would be cut off by the game clip.
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    graphics.setColor(255, 255, 255);
                    // Anchor 4 | 16 is LEFT | TOP. Elsewhere, 1 | 16 is HCENTER | TOP.
                    graphics.drawString("Pausa", screenWidth - 42, screenHeight - 12, 4 | 16);
                    // blink the transformation notice
                    if (transforming == 1 && blinkCounter % 2 == 0) {
                        graphics.setColor(16777215);
                        graphics.drawString("Trasformando", 88, 100, 1 | 16);
                    }
                    if (soundEnabled == 1) {
                        updateSound();
                    }
                    break;
                case 5:
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    // Only levels 4, 8, 9, 12 and 15 (counted from 1) have a picture here: 4 uses
                    // images[1], 8 and 9 use images[2], and 12 and 15 use images[3]. Any other
                    // level skips straight to state 6.
                    switch (levelIndex + 1) {
                        case 4:
                        case 8:
                        case 9:
                        case 12:
                        case 15:
                            // Cleared first, so a failed image lookup leaves finalImage null
                            // rather than keeping the previous level's picture.
                            finalImage = null;
                            try {
                                if (levelIndex + 1 == 4) {
                                    finalImage = images[1];
                                } else if (levelIndex + 1 != 8 && levelIndex + 1 != 9) {
                                    if (levelIndex + 1 == 12 || levelIndex + 1 == 15) {
                                        finalImage = images[3];
                                    }
                                } else {
                                    finalImage = images[2];
                                }
                            } catch (Exception ex) {
                                System.out.println("EXXXXXPPP " + ex);
                            }
                            drawCutscene(graphics);
                            break;
                        default:
                            nextPhase = 6;
                            phase2 = 6;
                            break;
                    }
                    // Reset on every paint while in state 5, so the counter starts from 0 when a
                    // later state begins using it.
                    delayCounter = 0;
                    break;
                case 7:
                    if (soundEnabled == 1) {
                        // Called on every game-over frame, not just the first.
                        sound.stopAll();
                    }
                    gameOverTimer++;
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    // Cleared so the blinking transformation notice cannot carry over once play
                    // resumes.
                    transforming = 0;
                    graphics.setColor(255, 255, 255);
                    graphics.drawString("Van Helsing! Sei stato", screenWidth / 2, top + 16, 1 | 16);
                    graphics.drawString("sconfitto. Il tuo nemico", screenWidth / 2, top + 32, 1 | 16);
                    graphics.drawString("continua a dilagare il male.", screenWidth / 2, top + 48, 1 | 16);
                    graphics.drawString("Forse vi reincotrerete", screenWidth / 2, top + 64, 1 | 16);
                    graphics.drawString("OK", 4, screenHeight - 17, 4 | 16);
                    break;
                case 8:
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    graphics.drawImage(menuBackground, 0, 0, 4 | 16);
                    break;
                case 10:
                    if (soundEnabled == 1) {
                        sound.stopAll();
                    }
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    transforming = 0;
                    delayCounter++;
                    graphics.setClip(panelX, viewY, viewWidth, viewHeight);
                    graphics.drawImage(background, 0, 0, 4 | 16);
                    drawGame(graphics);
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
                    // Counted in paints, not time: paints 1–59 show the logo on white, 60–119 show
                    // the title image, and the 120th switches to the menu.
                    if (splashTimer < 60) {
                        graphics.setColor(255, 255, 255);
                        graphics.fillRect(0, 0, screenWidth, screenHeight);
                        // With a TOP anchor, subtracting half the logo height centres it
                        // vertically. For example, with a 208 px screen and a 40 px logo, the top
                        // is at 104 - 20 = 84.
                        graphics.drawImage(logoImage, screenWidth / 2, screenHeight / 2 - logoImage.getHeight() / 2, 1 | 16);
                        break;
                    }
                    if (splashTimer >= 60 && splashTimer < 120) {
                        graphics.drawImage(splashImage, 0, 0, 4 | 16);
                        graphics.drawImage(frameOverlay, 0, 0, 4 | 16);
                        break;
                    }
                    // Both images are released before entering the menu state, which never uses
                    // them. They must not be drawn again after this point. The switching paint
                    // itself shows only the black clear.
                    splashImage = null;
                    logoImage = null;
                    phase2 = 12;
                    break;
                case 12:
                    // Each menu state repaints the background and frame, then its own content,
                    // because nothing is kept between frames.
                    graphics.drawImage(menuBackground, 0, 0, 4 | 16);
                    graphics.drawImage(frameOverlay, 0, 0, 4 | 16);
                    drawMainMenu(graphics);
                    break;
                case 13:
                    graphics.drawImage(menuBackground, 0, 0, 4 | 16);
                    graphics.drawImage(frameOverlay, 0, 0, 4 | 16);
                    drawHighScores(graphics);
                    break;
                case 14:
                    graphics.drawImage(menuBackground, 0, 0, 4 | 16);
                    graphics.drawImage(frameOverlay, 0, 0, 4 | 16);
                    drawOptions(graphics);
                    break;
                case 15:
                    graphics.drawImage(menuBackground, 0, 0, 4 | 16);
                    graphics.drawImage(frameOverlay, 0, 0, 4 | 16);
                    drawHelp(graphics);
                    break;
                case 16:
                    graphics.drawImage(menuBackground, 0, 0, 4 | 16);
                    graphics.drawImage(frameOverlay, 0, 0, 4 | 16);
                    drawCampaignMenu(graphics);
                    break;
                case 17:
                    graphics.drawImage(menuBackground, 0, 0, 4 | 16);
                    graphics.drawImage(frameOverlay, 0, 0, 4 | 16);
                    drawLevelSelect(graphics);
                    break;
                case 18:
                    graphics.drawImage(menuBackground, 0, 0, 4 | 16);
                    graphics.drawImage(frameOverlay, 0, 0, 4 | 16);
                    drawCredits(graphics);
                    break;
                case 99:
                    graphics.drawImage(menuBackground, 0, 0, 4 | 16);
                    graphics.drawImage(frameOverlay, 0, 0, 4 | 16);
                    drawStatistics(graphics);
                    break;
                case 100:
                    delayCounter++;
                    graphics.setColor(255, 255, 255);
                    graphics.drawImage(menuBackground, 0, 0, 4 | 16);
                    switch (levelIndex) {
                        case 0:
                            // Each story screen records its chapter: levels 0, 4, 8, 9, 12 and 15
                            // set entries 0 to 5. Entry 5 unlocks the second campaign item.
                            collectedItems[0] = 1;
                            if (delayCounter >= coinsCollected * 0) {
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
                            // These levels use the shared chapter screen instead of story text,
                            // and the screen is cleared to black before it is drawn.
                            drawChapterScreen(graphics, levelIndex);
                            break;
                        case 4:
                            collectedItems[1] = 1;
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
                            collectedItems[2] = 1;
                            graphics.drawString("Hai colpito (o preso) una delle", screenWidth / 2, top + 16, 1 | 16);
                            graphics.drawString("consorti di Dracula e trovato", screenWidth / 2, top + 32, 1 | 16);
                            graphics.drawString("Frankenstein. Aiutalo a scappare.", screenWidth / 2, top + 48, 1 | 16);
                            break;
                        case 9:
                            collectedItems[3] = 1;
                            graphics.drawString("Hai preso Marishka,", screenWidth / 2, top + 16, 1 | 16);
                            graphics.drawString("ma aspetta, sento", screenWidth / 2, top + 32, 1 | 16);
                            graphics.drawString("puzza di cane, cane grosso", screenWidth / 2, top + 48, 1 | 16);
                            graphics.drawString("...Wolf Man!", screenWidth / 2, top + 64, 1 | 16);
                            break;
                        case 12:
                            collectedItems[4] = 1;
                            graphics.drawString("\u00e8 stata dura... ti ha morso??", screenWidth / 2, top + 16, 1 | 16);
                            graphics.drawString("Van helsing ti ha morso??", screenWidth / 2, top + 32, 1 | 16);
                            graphics.drawString("Stai attento ti", screenWidth / 2, top + 48, 1 | 16);
                            graphics.drawString("stai avvicinando", screenWidth / 2, top + 60, 1 | 16);
                            graphics.drawString("a Dracula!", screenWidth / 2, top + 76, 1 | 16);
                            break;
                        case 15:
                            collectedItems[5] = 1;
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
                    graphics.drawString("Continua", screenWidth - 50, screenHeight - 17, 4 | 16);
                    break;
                case 101:
                    if (soundEnabled == 1) {
                        sound.stopAll();
                    }
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    graphics.drawImage(menuBackground, 0, 0, 4 | 16);
                    graphics.setColor(16777215);
                    graphics.drawString("GIOCO PAUSA", screenWidth / 2, screenHeight / 2 - 6, 1 | 16);
                    graphics.drawString("Menu", 4, screenHeight - 17, 4 | 16);
                    graphics.drawString("Continua", screenWidth - 50, screenHeight - 17, 4 | 16);
                    break;
                case 111:
                    graphics.setColor(0);
                    // Fixed 176 × 208 sizes are used here rather than screenWidth and
                    // screenHeight.
                    graphics.fillRect(0, 0, 176, 208);
                    graphics.drawImage(menuBackground, 0, 0, 4 | 16);
                    // animFrame3 counts paints in this state and is not reset here. It has to be
                    // below 2 on entry for the load to run again.
                    animFrame3++;
                    graphics.setColor(0);
                    graphics.fillRect(0, 190, 176, 18);
                    graphics.setColor(16777215);
                    graphics.drawString("Caricamento...", 88, 104, 1 | 16);
                    // the loading text is drawn once before the level is actually loaded
                    if (animFrame3 == 2) {
                        startLevel(midlet, midlet.levelController, CysaVioMidlet.score, CysaVioMidlet.lives,
                                midlet.levelIndex, midlet.gameMode, midlet.savedGame);
                        try {
                            initLevel();
                        } catch (Exception ex) {
                            System.out.println("afterexception " + ex);
                        }
                        // Runs even when initLevel throws, because the exception is caught above.
                        markReady();
                    }
                    // With the default limit of 2, loading happens on paint 2 and state 0 starts
                    // on paint 3. A limit of 1 loads and switches in the same paint. A limit of 0
                    // leaves this state before the load ever runs.
                    if (animFrame3 > loadFrameLimit) {
                        phase2 = 0;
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
     * Items are 20 px apart and menuIndex 0–3 selects one, drawn in blue. The soft-key labels sit
     * in the bottom corners.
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
     * Always draws exactly five rows, 18 px apart, so both arrays need at least five entries.
     * Names and scores are parallel by index.
     */
    public void drawHighScores(Graphics graphics) {
        int y = 35;
        graphics.setColor(255, 255, 255);
        graphics.drawString("CLASSIFICA", screenWidth / 2, y, 1 | 16);
        graphics.drawString("1", 15, y + 24, 4 | 16);
        graphics.drawString("" + highScoreNames[0], 40, y + 24, 4 | 16);
        graphics.drawString("" + highScores[0], 110, y + 24, 4 | 16);
        graphics.drawString("2", 15, y + 42, 4 | 16);
        graphics.drawString("" + highScoreNames[1], 40, y + 42, 4 | 16);
        graphics.drawString("" + highScores[1], 110, y + 42, 4 | 16);
        graphics.drawString("3", 15, y + 60, 4 | 16);
        graphics.drawString("" + highScoreNames[2], 40, y + 60, 4 | 16);
        graphics.drawString("" + highScores[2], 110, y + 60, 4 | 16);
        graphics.drawString("4", 15, y + 78, 4 | 16);
        graphics.drawString("" + highScoreNames[3], 40, y + 78, 4 | 16);
        graphics.drawString("" + highScores[3], 110, y + 78, 4 | 16);
        graphics.drawString("5", 15, y + 96, 4 | 16);
        graphics.drawString("" + highScoreNames[4], 40, y + 96, 4 | 16);
        graphics.drawString("" + highScores[4], 110, y + 96, 4 | 16);
        graphics.drawString("OK", 4, screenHeight - 17, 4 | 16);
    }

    /**
     * getStats must return at least four values, in the order of the labels. stats[2] is shown
     * with a percent sign.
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
     * Same layout as the main menu, with two items 20 px apart.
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
        if (collectedItems[5] == 0) {
            graphics.setColor(11250603);
        }
        graphics.drawString("Helter Skelter", screenWidth / 2, y + 20, 1 | 16);
        graphics.setColor(255, 255, 255);
        graphics.drawString("Indietro", 4, screenHeight - 17, 4 | 16);
        graphics.drawString("Seleziona", screenWidth - 60, screenHeight - 17, 4 | 16);
    }
}
