/*
 * Covers the end of a run: whether a score enters the five-place high-score table, the name form
 * that records it, saving and reloading the table, and the return to the game screen. The @Before
 * method restores the same five names and scores before each test, because the tests change the
 * static tables. The first and last tests work on the live MIDlet and wait for its display; the
 * other two use a detached screen.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.Before;
import org.junit.Test;

import cysavio.CysaVioMidlet;

public class EndOfRunTest {
    private static final String[] NAMES = {"Alex", "Mike", "John", "Paul", "Pamela"};
    /**
     * Highest first. The fifth score, 100000, is the one a tie must not beat.
     */
    private static final long[] SCORES = {150000L, 140000L, 120000L, 110000L, 100000L};

    @Before
    public void defaultTable() {
        // Cloned so the tests' writes never reach the constants they are compared against.
        GameScreen.playerNames = NAMES.clone();
        GameScreen.playerScores = SCORES.clone();
    }

    private static Displayable shown(CysaVioMidlet midlet) {
        return Display.getDisplay(midlet).getCurrent();
    }

    @Test
    public void aRankedRunAsksForANameSavesItAndShowsTheStatisticsThenTheTable() throws Exception {
        final CysaVioMidlet midlet = Game.midlet();
        final GameScreen screen = Game.atMainMenu();
        // 125000 lies between 140000 and 120000, so it ranks third and the fifth entry drops out.
        Game.set(screen, "currentScore", 125000L);
        // State 7 is set on the live screen; SOFT_LEFT then brings up the name form.
        Game.set(screen, "screenState", (byte) 7);
        Game.press(Game.SOFT_LEFT);
        Game.waitUntil(new Game.Condition() {
            public boolean holds() {
                return shown(midlet) instanceof Form;
            }
        });
        Form form = (Form) shown(midlet);
        assertEquals("   Classifica   ", form.getTitle());
        screen.nameField.setString("Zed");
        Game.press(Game.SOFT_LEFT);
        Game.waitUntil(new Game.Condition() {
            public boolean holds() {
                return shown(midlet) == screen;
            }
        });
        // After the name is saved, the screen reaches state 99 with Zed in third place.
        Game.waitForScreen(screen, 99);
        assertArrayEquals(new String[] {"Alex", "Mike", "Zed", "John", "Paul"}, GameScreen.playerNames);

        // Resetting the static arrays and then calling loadHighScores shows that the new table
        // came from storage, not from memory.
        GameScreen.playerNames = NAMES.clone();
        GameScreen.playerScores = SCORES.clone();
        screen.loadHighScores();
        assertArrayEquals(new String[] {"Alex", "Mike", "Zed", "John", "Paul"}, GameScreen.playerNames);
        assertArrayEquals(new long[] {150000L, 140000L, 125000L, 120000L, 110000L}, GameScreen.playerScores);

        Game.go(screen, Game.SOFT_LEFT, 13);
    }

    @Test
    public void aTieOrAZeroScoreGoesStraightToTheStatistics() throws Exception {
        GameScreen screen = Game.detached();
        long[] scores = {100000L, 0L};
        // A score equal to last place (100000) and a score of 0 both get insertScore 0. SOFT_LEFT
        // from state 10 then goes straight to state 99, with the table untouched.
        for (long score : scores) {
            Game.set(screen, "currentScore", score);
            assertEquals(0, screen.insertScore());
            Game.set(screen, "screenState", (byte) 10);
            screen.keyPressed(Game.SOFT_LEFT);
            screen.keyReleased(Game.SOFT_LEFT);
            assertEquals(99, Game.num(screen, "screenState"));
        }
        assertArrayEquals(SCORES, GameScreen.playerScores);
        assertArrayEquals(NAMES, GameScreen.playerNames);
    }

    @Test
    public void aTopScoreTakesTheFirstSlotAndPushesTheRestDown() throws Exception {
        GameScreen screen = Game.detached();
        Game.set(screen, "currentScore", 150001L);
        // One more than the top score: insertScore returns 1 and scoreSlot is 0. saveNewScore then
        // shifts every entry down one place, dropping the last.
        assertEquals(1, screen.insertScore());
        assertEquals(0, GameScreen.scoreSlot);
        screen.saveNewScore("Top");
        assertArrayEquals(new long[] {150001L, 150000L, 140000L, 120000L, 110000L}, GameScreen.playerScores);
        assertArrayEquals(new String[] {"Top", "Alex", "Mike", "John", "Paul"}, GameScreen.playerNames);
    }

    @Test
    public void anyCommandOnTheNameFormReturnsToTheGameScreen() throws Exception {
        final CysaVioMidlet midlet = Game.midlet();
        final GameScreen screen = midlet.canvas;
        // showNameEntry puts up the form. A command other than the form's own must still bring
        // back the game screen, without saving a name.
        screen.showNameEntry();
        Game.waitUntil(new Game.Condition() {
            public boolean holds() {
                return shown(midlet) instanceof Form;
            }
        });
        screen.commandAction(new Command("Other", Command.SCREEN, 1), shown(midlet));
        Game.waitUntil(new Game.Condition() {
            public boolean holds() {
                return shown(midlet) == screen;
            }
        });
        assertSame(screen, shown(midlet));
        assertArrayEquals(NAMES, GameScreen.playerNames);
    }
}
