package unnamed;

import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.ButtonName;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEDeviceButtonsHelper;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;

import cysavio.CysaVioMidlet;

/**
 * Test helper: runs the MIDlet once per JVM in MicroEmulator's headless host, presses the
 * phone's keys, reads the game's fields and the emulated screen.
 */
final class Game {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    interface Condition {
        boolean holds() throws Exception;
    }

    private Game() {
    }

    /** The running MIDlet, started on first use. */
    static CysaVioMidlet midlet() throws Exception {
        if (!(MIDletBridge.getCurrentMIDlet() instanceof CysaVioMidlet)) {
            if (MIDletBridge.getMicroEmulator() == null) {
                Headless.main(new String[] {"--appclassloader", "system", "cysavio.CysaVioMidlet"});
            } else {
                restart();
            }
        }
        final CysaVioMidlet midlet = (CysaVioMidlet) MIDletBridge.getCurrentMIDlet();
        waitUntil(new Condition() {
            public boolean holds() {
                return Display.getDisplay(midlet).getCurrent() != null;
            }
        });
        return midlet;
    }

    /** Destroys the running MIDlet and starts a new one, as a user restarting the game. */
    static CysaVioMidlet restart() throws Exception {
        // the key that ended the last run was released on the emulator's launcher; a new process
        // would start with the key lock open
        GameScreen.keyLock = 0;
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        return midlet();
    }

    /** The game's screen, once it shows the main menu. */
    static GameScreen atMainMenu() throws Exception {
        final GameScreen screen = midlet().canvas;
        waitUntil(new Condition() {
            public boolean holds() throws Exception {
                return num(screen, "screenState") == 12;
            }
        });
        return screen;
    }

    /** Presses and releases one of the phone's buttons, as a user does. */
    static void press(int keyCode) throws Exception {
        String name;
        switch (keyCode) {
            case UP: name = "UP"; break;
            case DOWN: name = "DOWN"; break;
            case LEFT: name = "LEFT"; break;
            case RIGHT: name = "RIGHT"; break;
            case FIRE: name = "SELECT"; break;
            case SOFT_LEFT: name = "SOFT1"; break;
            case SOFT_RIGHT: name = "SOFT2"; break;
            case '*': name = "ASTERISK"; break;
            case '#': name = "POUND"; break;
            default: name = String.valueOf((char) keyCode);
        }
        J2SEButton button = J2SEDeviceButtonsHelper.getButton(ButtonName.getButtonName(name));
        J2SEInputMethod input = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
        input.buttonPressed(button, '\0');
        Thread.sleep(60);
        input.buttonReleased(button, '\0');
        Thread.sleep(120);
    }

    static void waitUntil(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 40000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    static void waitForScreen(final GameScreen screen, final int screenState) throws Exception {
        waitUntil(new Condition() {
            public boolean holds() throws Exception {
                return num(screen, "screenState") == screenState;
            }
        });
    }

    /** Presses a key and waits for the screen it leads to. */
    static void go(GameScreen screen, int keyCode, int screenState) throws Exception {
        press(keyCode);
        waitForScreen(screen, screenState);
    }

    /** From the main menu to the story of the first chapter, as a new player starts. */
    static GameScreen storyOfTheFirstChapter() throws Exception {
        GameScreen screen = atMainMenu();
        GameScreen.menuIndex = 0;
        GameScreen.levelCursor = 0;
        go(screen, FIRE, 16);
        go(screen, FIRE, 17);
        go(screen, FIRE, 100);
        return screen;
    }

    static Object get(Object target, String name) throws Exception {
        return field(target instanceof Class ? (Class) target : target.getClass(), name).get(target instanceof Class ? null : target);
    }

    static int num(Object target, String name) throws Exception {
        return ((Number) get(target, name)).intValue();
    }

    static void set(Object target, String name, Object value) throws Exception {
        field(target instanceof Class ? (Class) target : target.getClass(), name).set(target instanceof Class ? null : target, value);
    }

    static Object call(Object target, String name, Object... args) throws Exception {
        for (Method m : target.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                return m.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static Field field(Class type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** What the phone's screen shows now. */
    static BufferedImage screenshot() {
        J2SEDeviceDisplay display = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
        return (BufferedImage) ((J2SEMutableImage) display.getDisplayImage()).getImage();
    }

    /** True when some pixel of the rows y0..y1 has exactly this RGB colour. */
    static boolean rowsShow(BufferedImage image, int y0, int y1, int rgb) {
        for (int y = y0; y <= y1; y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                if ((image.getRGB(x, y) & 0xFFFFFF) == rgb) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A second GameScreen of the running MIDlet whose loop is stopped, so a test steps its
     * update and paint itself, frame by frame, as the loop would.
     */
    static GameScreen detached() throws Exception {
        GameScreen screen = new GameScreen(midlet());
        Thread loop = GameScreen.gameThread;
        // run() sets running when it starts, so stop it until it has seen the flag
        for (int i = 0; i < 50 && loop.isAlive(); i++) {
            screen.running = false;
            loop.join(100);
        }
        if (loop.isAlive()) {
            fail("the detached screen's loop did not stop");
        }
        return screen;
    }

    /** Runs n frames of a detached screen: update, then paint, as GameScreen.run does. */
    static void frames(GameScreen screen, int n) throws Exception {
        Graphics g = Image.createImage(176, 220).getGraphics();
        for (int i = 0; i < n; i++) {
            screen.update(50);
            if (num(screen, "heroState") != 15) {
                set(screen, "dirty", true);
            }
            screen.paint(g);
        }
    }

    /** Draws the same large number every time: no dodges, no lucky rolls, the same spawn spots. */
    static final class SameRoll extends Random {
        public int nextInt() {
            return 99;
        }
    }

    /** Starts level index on a detached screen as the loading screen does, and plays it to state 4. */
    static GameScreen playing(int levelIndex, int difficulty) throws Exception {
        CysaVioMidlet midlet = midlet();
        GameScreen screen = detached();
        set(screen, "random", new SameRoll());
        midlet.levelIndex = (byte) levelIndex;
        midlet.difficulty = (byte) difficulty;
        set(screen, "levelIndex", (byte) levelIndex);
        // the chapter's tiles, as chapter select or the previous level's end picks them
        screen.backdrop = GameScreen.tileSheets[levelIndex < 4 ? 0 : levelIndex < 8 ? 1 : levelIndex < 12 ? 2 : 3];
        set(screen, "screenState", (byte) 111);
        GameScreen.loadingPaints = 0;
        Graphics g = Image.createImage(176, 220).getGraphics();
        for (int i = 0; i < 1000 && num(screen, "screenState") != 4; i++) {
            if (num(screen, "screenState") == 100) {
                // builds the level as the story screen does for levels without a story
                set(screen, "levelReady", false);
                screen.initLevel(g, levelIndex);
            }
            frames(screen, 1);
        }
        return screen;
    }
}
