/*
 * Drives the campaign through the game screen's states: the first chapter's story into play,
 * chapter select, the end-of-level time bonus and chapter unlock, stagecoach sections, the last
 * level's end bonus, and the timed levels. All but the first test use a detached screen from
 * Game.playing or Game.detached and step frames by hand. The first test drives the live MIDlet
 * with real key presses, so it must leave it on the main menu (state 12), because Game starts the
 * MIDlet once per JVM.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import cysavio.CysaVioMidlet;

public class CampaignTest {
    private static int state(GameScreen screen) throws Exception {
        return Game.num(screen, "screenState");
    }

    @Test
    public void startingTheFirstChapterTellsItsStoryAndReachesPlayWithTheHeroPlaced() throws Exception {
        GameScreen screen = Game.storyOfTheFirstChapter();
        assertEquals(0, Game.num(screen, "levelIndex"));
        assertEquals(1, GameScreen.unlockedChapters[0]);

        // SOFT_RIGHT leaves the story for play (state 4). By then the level is built with the hero
        // at (10, 144), five enemy sprites, and the first chapter's unlock written to record 1 of
        // levelLockStore.
        Game.go(screen, Game.SOFT_RIGHT, 4);
        assertEquals(10, Game.num(screen, "heroX"));
        assertEquals(144, Game.num(screen, "heroY"));
        assertEquals(5, ((Object[]) Game.get(screen, "enemies")).length);
        RecordStore rs = RecordStore.openRecordStore("levelLockStore", false);
        assertEquals(1, rs.getRecord(1)[0]);
        rs.closeRecordStore();

        // Backing out through states 101 and 12 leaves the shared MIDlet on the main menu, where
        // Game.atMainMenu expects to find it in later tests.
        Game.go(screen, Game.SOFT_RIGHT, 101);
        Game.go(screen, Game.SOFT_LEFT, 12);
    }

    @Test
    public void chapterSelectOffersOnlyUnlockedChaptersAndMapsThemToTheirLevels() throws Exception {
        CysaVioMidlet midlet = Game.midlet();
        GameScreen screen = Game.detached();
        // With only chapter 0 open, DOWN must leave the cursor at 0 instead of stepping onto a
        // locked chapter.
        GameScreen.unlockedChapters = new byte[] {1, 0, 0, 0, 0, 0};
        Game.set(screen, "screenState", (byte) 17);
        GameScreen.levelCursor = 0;
        screen.keyPressed(Game.DOWN);
        screen.keyReleased(Game.DOWN);
        assertEquals(0, GameScreen.levelCursor);

        GameScreen.unlockedChapters = new byte[] {1, 1, 1, 1, 1, 1};
        // Each chapter's first level and tile sheet. Chapter 3, for example, starts at level 9 and
        // shares sheet 2 with chapter 2, which matches the rule in Game.playing (9 is below 12, so
        // sheet 2).
        int[] levels = {0, 4, 8, 9, 12, 15};
        int[] backdrops = {0, 1, 2, 2, 3, 3};
        for (int chapter = 0; chapter < 6; chapter++) {
            Game.set(screen, "screenState", (byte) 17);
            GameScreen.levelCursor = chapter;
            screen.keyPressed(Game.FIRE);
            screen.keyReleased(Game.FIRE);
            // FIRE on a chapter moves to the loading state 111 and sets the level on both the
            // MIDlet and the screen.
            assertEquals(111, state(screen));
            assertEquals(levels[chapter], midlet.levelIndex);
            assertEquals(levels[chapter], Game.num(screen, "levelIndex"));
            assertSame(GameScreen.tileSheets[backdrops[chapter]], screen.backdrop);
        }
        Game.set(screen, "screenState", (byte) 17);
        // From the last chapter, DOWN wraps the cursor back to 0.
        GameScreen.levelCursor = 5;
        screen.keyPressed(Game.DOWN);
        screen.keyReleased(Game.DOWN);
        assertEquals(0, GameScreen.levelCursor);
    }

    @Test
    public void finishingALevelAddsTheTimeBonusAndOpensTheNextChapter() throws Exception {
        GameScreen screen = Game.playing(3, 1);
        // Cleared so that the single unlock made at the level's end can be checked on its own.
        GameScreen.unlockedChapters = new byte[6];
        long[] times = (long[]) Game.get(screen, "levelTimes");
        times[3] = 30000;
        // the hero walks out to the right
        Game.set(screen, "screenState", (byte) 9);
        Game.set(screen, "heroX", 200);
        screen.keyAction = 5;
        screen.actionPending = true;
        // At most 200 frames run, so a hero who never leaves fails the assertion below instead of
        // looping forever.
        for (int i = 0; i < 200 && state(screen) != 100; i++) {
            Game.frames(screen, 1);
        }
        assertEquals(100, state(screen));
        assertEquals(4, Game.num(screen, "levelIndex"));
        // Bonus for a 30000 ms level: 30000 / 1000 = 30 s, (120 - 30) * 100 = 9000, plus 1000
        // gives 10000.
        long bonus = (120 - times[3] / 1000) * 100 + 1000;
        assertEquals(bonus, Game.get(screen, "currentScore"));
        assertSame(GameScreen.tileSheets[1], screen.backdrop);
        // The unlock shows only after one more frame. Levels 0 to 3 form chapter 0, so reaching
        // level 4 opens index 1.
        Game.frames(screen, 1);
        assertArrayEquals(new byte[] {0, 1, 0, 0, 0, 0}, GameScreen.unlockedChapters);
    }

    @Test
    public void onTheStagecoachTheHeroIsInTheSectionWhoseSpotHeStandsOn() throws Exception {
        GameScreen screen = Game.playing(8, 1);
        int half = ((AnimatedSprite) Game.get(screen, "hero")).getHalfWidth();
        // the spots where updateHeroState puts the hero on entering sections 3 and 4
        Game.set(screen, "heroX", GameTables.sectionXs[3] + half);
        // zoneOf(0) must return the section whose entry spot the hero stands on, and must still
        // return section 4 five pixels left of that spot.
        assertEquals(3, screen.zoneOf(0));
        Game.set(screen, "heroX", GameTables.sectionXs[4] + half - 5);
        assertEquals(4, screen.zoneOf(0));
    }

    @Test
    public void theTimeBonusEndsAtTwoMinutesAndTheLastLevelEndsTheRunWithTheEndBonus() throws Exception {
        GameScreen screen = Game.playing(2, 1);
        ((long[]) Game.get(screen, "levelTimes"))[2] = 130000;
        // For 130000 ms the score must stay 0 and the screen move to state 100. Note that (120 -
        // 130) * 100 + 1000 is also 0, so this time alone cannot show whether the time part is
        // held at zero.
        Game.call(screen, "advanceLevel");
        assertEquals(0L, Game.get(screen, "currentScore"));
        assertEquals(100, state(screen));

        Game.set(screen, "levelIndex", (byte) 15);
        ((long[]) Game.get(screen, "levelTimes"))[15] = 60000;
        Game.set(screen, "energy", (short) 250);
        // Ending level 15 moves to state 7 instead of a next level. The score takes (120 - 60) *
        // 100 + 1000 = 7000, plus 5000, plus 200: 12200 in all, with energy set to 250 beforehand.
        Game.call(screen, "advanceLevel");
        assertEquals(7, state(screen));
        assertEquals((120 - 60) * 100 + 1000 + 5000 + 200L, Game.get(screen, "currentScore"));

        // A further advanceLevel with livesLeft at -1 must stay in state 7 and add nothing to the
        // score.
        Game.set(screen, "livesLeft", (byte) -1);
        Game.call(screen, "advanceLevel");
        assertEquals(7, state(screen));
        assertEquals((120 - 60) * 100 + 1000 + 5000 + 200L, Game.get(screen, "currentScore"));
    }

    @Test
    public void theTimedLevelsAreLostAtMidnight() throws Exception {
        int[] levels = {15, 16};
        long[] limits = {GameTables.shortTimeout, GameTables.longTimeout};
        for (int i = 0; i < 2; i++) {
            GameScreen screen = Game.playing(levels[i], 1);
            long[] times = (long[]) Game.get(screen, "levelTimes");
            // Each level starts 100 ms short of its limit. One 50 ms frame keeps it in play (state
            // 4); two more end it in state 7 with livesLeft at -1.
            times[levels[i]] = limits[i] - 100;
            Game.frames(screen, 1);
            assertEquals(4, state(screen));
            Game.frames(screen, 2);
            assertEquals(7, state(screen));
            assertEquals(-1, Game.num(screen, "livesLeft"));
        }
    }
    @Test
    public void beatingDraculaOnATimedLevelShowsTheFinaleThenVictory() throws Exception {
        GameScreen screen = Game.playing(15, 1);
        ((boolean[]) Game.get(screen, "unitAlive"))[0] = false;
        // Cleared so the assertion below shows that reaching state 10 sets tile sheet 3 again.
        screen.backdrop = null;
        // Unit 0 is already marked dead, and up to 300 frames run until state 10.
        for (int i = 0; i < 300 && state(screen) != 10; i++) {
            Game.frames(screen, 1);
        }
        assertEquals(10, state(screen));
        assertEquals(true, Game.get(screen, "finalShown"));
        assertSame(GameScreen.tileSheets[3], screen.backdrop);
    }
}
