/*
 * Runs the live MIDlet through its menus with real key presses: main-menu wrapping, the high
 * scores loaded from their record store, the options and their saved settings, credits, help
 * pages, and exit with the level locks saved. Each test starts from the main menu (state 12). All
 * but the exit test end back there, since Game keeps one MIDlet for the whole JVM; the exit test
 * restarts it. The record helper reads record 1 of an existing store to check what was written.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

import cysavio.CysaVioMidlet;

public class MenuTest {
    private static int screen(GameScreen screen) throws Exception {
        return Game.num(screen, "screenState");
    }

    private static byte[] record(String store) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(store, false);
        byte[] data = rs.getRecord(1);
        rs.closeRecordStore();
        return data;
    }

    @Test
    public void mainMenuWrapsAndOpensTheHighScoresFromTheirStore() throws Exception {
        GameScreen screen = Game.atMainMenu();
        GameScreen.menuIndex = 0;
        // UP from the first of the four entries wraps to index 3, and DOWN wraps back to 0.
        Game.press(Game.UP);
        assertEquals(3, GameScreen.menuIndex);
        Game.press(Game.DOWN);
        assertEquals(0, GameScreen.menuIndex);

        RecordStore rs = RecordStore.openRecordStore("HiScore", true);
        // Entries are written as name~score, each ended by ';', after a leading space. The loaded
        // names come back without that space.
        byte[] saved = " Ann~900;Bob~800;Cy~700;Di~600;Ed~500;".getBytes();
        rs.addRecord(saved, 0, saved.length);
        rs.closeRecordStore();
        // DOWN moves to entry 1, whose FIRE opens the high scores (state 13) read from this store.
        Game.press(Game.DOWN);
        Game.go(screen, Game.FIRE, 13);
        assertArrayEquals(new String[] {"Ann", "Bob", "Cy", "Di", "Ed"}, GameScreen.playerNames);
        assertArrayEquals(new long[] {900, 800, 700, 600, 500}, GameScreen.playerScores);
        // Gives the emulated display time to paint before checking that rows 59 to 70 show white.
        Thread.sleep(200);
        assertTrue(Game.rowsShow(Game.screenshot(), 59, 70, 0xFFFFFF));

        Game.go(screen, Game.SOFT_LEFT, 12);
    }

    @Test
    public void optionsToggleSoundCycleDifficultyAndSurviveARestart() throws Exception {
        GameScreen screen = Game.atMainMenu();
        CysaVioMidlet midlet = Game.midlet();
        GameScreen.menuIndex = 2;
        Game.go(screen, Game.FIRE, 14);
        assertEquals(0, GameScreen.optionIndex);
        // The option cursor wraps across three entries: UP goes from 0 to 2, and DOWN goes back to
        // 0.
        Game.press(Game.UP);
        assertEquals(2, GameScreen.optionIndex);
        Game.press(Game.DOWN);
        assertEquals(0, GameScreen.optionIndex);

        // Entry 1 toggles sound to 0. Entry 2 steps the difficulty by one on each FIRE and wraps
        // after 2, here from 1 to 2, 0, 1, 2, updating the MIDlet's difficulty too.
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        assertEquals(0, GameScreen.soundEnabled);
        Game.press(Game.DOWN);
        int[] cycle = {2, 0, 1, 2};
        for (int level : cycle) {
            Game.press(Game.FIRE);
            assertEquals(level, GameScreen.defaultDifficulty);
            assertEquals(level, midlet.difficulty);
        }

        // Leaving options returns to menu entry 2 and writes the Settings record as the bytes 0,
        // 1, 2.
        Game.go(screen, Game.SOFT_LEFT, 12);
        assertEquals(2, GameScreen.menuIndex);
        assertArrayEquals(new byte[] {0, 1, 2}, record("Settings"));

        // a new process starts from the defaults
        GameScreen.soundEnabled = 1;
        GameScreen.defaultDifficulty = 1;
        // restart builds a new MIDlet. Opening options afterwards shows sound 0 and difficulty 2
        // read back from Settings, not the values just set.
        midlet = Game.restart();
        screen = Game.atMainMenu();
        GameScreen.menuIndex = 2;
        Game.go(screen, Game.FIRE, 14);
        assertEquals(0, GameScreen.soundEnabled);
        assertEquals(2, GameScreen.defaultDifficulty);
        assertEquals(2, midlet.difficulty);
        Game.go(screen, Game.SOFT_LEFT, 12);
    }

    @Test
    public void creditsOpenFromOptionsAndGoBack() throws Exception {
        GameScreen screen = Game.atMainMenu();
        GameScreen.menuIndex = 2;
        Game.go(screen, Game.FIRE, 14);
        // SOFT_RIGHT in options opens the credits (state 18); SOFT_LEFT then goes back one screen
        // at a time.
        Game.go(screen, Game.SOFT_RIGHT, 18);
        Game.go(screen, Game.SOFT_LEFT, 14);
        Game.go(screen, Game.SOFT_LEFT, 12);
    }

    @Test
    public void helpTurnsItsSevenPagesAndStaysOnTheLast() throws Exception {
        GameScreen screen = Game.atMainMenu();
        GameScreen.menuIndex = 3;
        Game.go(screen, Game.FIRE, 15);
        assertEquals(0, GameScreen.helpPage);
        // SOFT_RIGHT turns to page 1. Seven FIREs would reach page 8, but the cursor holds at the
        // last page, 6.
        Game.press(Game.SOFT_RIGHT);
        assertEquals(1, GameScreen.helpPage);
        for (int i = 0; i < 7; i++) {
            Game.press(Game.FIRE);
        }
        assertEquals(6, GameScreen.helpPage);
        // Going back to the menu resets the page to 0.
        Game.go(screen, Game.SOFT_LEFT, 12);
        assertEquals(0, GameScreen.helpPage);
    }

    @Test
    public void exitSavesTheLevelLocksWhichTheNextStartRestores() throws Exception {
        Game.atMainMenu();
        CysaVioMidlet midlet = Game.midlet();
        GameScreen.unlockedChapters[0] = 1;
        GameScreen.unlockedChapters[1] = 1;
        // SOFT_LEFT on the main menu ends the MIDlet; the test waits until it is no longer the
        // current one.
        Game.press(Game.SOFT_LEFT);
        Game.waitUntil(new Game.Condition() {
            public boolean holds() {
                return !(MIDletBridge.getCurrentMIDlet() instanceof CysaVioMidlet);
            }
        });
        assertArrayEquals(new byte[] {1, 1, 0, 0, 0, 0}, record("levelLockStore"));

        // a new process starts with every chapter locked, then loads the store
        GameScreen.unlockedChapters = new byte[6];
        // restart must give a new MIDlet instance, which fills the cleared array from
        // levelLockStore.
        assertNotSame(midlet, Game.restart());
        assertArrayEquals(new byte[] {1, 1, 0, 0, 0, 0}, GameScreen.unlockedChapters);
    }
}
