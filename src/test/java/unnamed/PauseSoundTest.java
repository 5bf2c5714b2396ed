/*
 * Drives the game screen with helpers that press soft keys and advance frames, then reads the
 * shared static sound objects, whose state is 0 while playing and 1 once stopped. The tests check
 * which tune starts and stops when play is paused, when the display is hidden, when the level
 * changes and when sound is switched off. Short sleeps give the screen's own thread time to act
 * before any state is read.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

import com.nokia.mid.sound.Sound;

import cysavio.CysaVioMidlet;

public class PauseSoundTest {
    /**
     * These mirror the values the Sound class reports from getState.
     */
    private static final int PLAYING = 0;
    private static final int STOPPED = 1;

    /**
     * Shared setup that starts the first chapter and presses the right soft key until state 4, so
     * the Paris tune should already be playing.
     */
    private static GameScreen playingTheFirstChapter() throws Exception {
        GameScreen screen = Game.storyOfTheFirstChapter();
        Game.go(screen, Game.SOFT_RIGHT, 4);
        return screen;
    }

    @Test
    public void pausingPlayShowsThePauseScreenAndResumesOrLeavesToTheMenu() throws Exception {
        GameScreen screen = playingTheFirstChapter();
        Thread.sleep(200);
        assertEquals(PLAYING, SoundPlayer.parisSound.getState());

        Game.go(screen, Game.SOFT_RIGHT, 101);
        Thread.sleep(200);
        assertEquals(STOPPED, SoundPlayer.parisSound.getState());
        // The pause screen must draw white somewhere in rows 100 to 115.
        assertTrue(Game.rowsShow(Game.screenshot(), 100, 115, 0xFFFFFF));
        // Resuming first, so that the left-key exit below is tested from a fresh pause.
        Game.go(screen, Game.SOFT_RIGHT, 4);

        Game.go(screen, Game.SOFT_RIGHT, 101);
        Game.go(screen, Game.SOFT_LEFT, 12);
        // Leaving to the menu must put the menu cursor back on its first item.
        assertEquals(0, GameScreen.menuIndex);
    }

    @Test
    public void hidingTheGamePausesItAndItResumesWhereItWas() throws Exception {
        CysaVioMidlet midlet = Game.midlet();
        GameScreen screen = playingTheFirstChapter();
        // Putting another Displayable in front hides the canvas, and the game must enter state 101
        // on its own.
        Display.getDisplay(midlet).setCurrent(new Form("Call"));
        Game.waitForScreen(screen, 101);
        Display.getDisplay(midlet).setCurrent(screen);
        // After the canvas comes back, it must stay paused rather than resume play by itself.
        Thread.sleep(300);
        assertEquals(101, Game.num(screen, "screenState"));
        Game.go(screen, Game.SOFT_RIGHT, 4);
        Game.go(screen, Game.SOFT_RIGHT, 101);
        Game.go(screen, Game.SOFT_LEFT, 12);
    }

    @Test
    public void eachLocationPlaysItsOwnTune() throws Exception {
        GameScreen screen = Game.detached();
        Sound[] tunes = {SoundPlayer.parisSound, SoundPlayer.forestSound, SoundPlayer.castleSound, SoundPlayer.draculaSound};
        // Each pair is the first and last level of one location, so the range edges are checked:
        // level 7 must still give the Paris tune and level 8 the forest one.
        int[][] levels = {{0, 7}, {8, 11}, {12, 14}, {15, 16}};
        for (int tune = 0; tune < 4; tune++) {
            for (int level : levels[tune]) {
                // Stopping everything first, so that a tune left over from the previous level
                // cannot make the check pass.
                GameScreen.soundPlayer.stopAll();
                Game.set(screen, "levelIndex", (byte) level);
                screen.playLevelMusic();
                for (int other = 0; other < 4; other++) {
                    assertEquals(other == tune ? PLAYING : STOPPED, tunes[other].getState());
                }
            }
        }
    }

    @Test
    public void withSoundOffNothingPlays() throws Exception {
        GameScreen screen = Game.playing(0, 1);
        GameScreen.soundPlayer.stopAll();
        GameScreen.soundEnabled = 0;
        // Three frames give the game loop chances to start music, which it must skip while sound
        // is off.
        Game.frames(screen, 3);
        assertEquals(STOPPED, SoundPlayer.parisSound.getState());
        // Turning sound back on must restart the tune within one frame, and it also restores the
        // shared static setting.
        GameScreen.soundEnabled = 1;
        Game.frames(screen, 1);
        assertEquals(PLAYING, SoundPlayer.parisSound.getState());
    }
}
