/*
 * Checks fighting on detached screens from Game.playing: damage from the GameTables rows, a
 * fleeing unit, energy loss and the spending of lives, reach, counter moves against a pack, shots
 * and the wolf form. Every screen draws 99 from Game.SameRoll, so random picks repeat from run to
 * run. Hits come from strike, which holds the attack key '9' for one frame, and targets are placed
 * with standRightOfHero. Arrays read through Game.get are the game's own, so writing into them
 * changes the game directly.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CombatTest {
    /** Holds a key for one frame, as a player's press lasts longer than a frame. */
    private static void strike(GameScreen screen, int keyCode) throws Exception {
        screen.keyPressed(keyCode);
        Game.frames(screen, 1);
        screen.keyReleased(keyCode);
        // Clears the static key lock, as Game.restart does, so each strike starts with the lock
        // open.
        GameScreen.keyLock = 0;
    }

    /**
     * Puts a unit dx pixels right of the hero on the hero's row, and sets its state to 6.
     */
    private static void standRightOfHero(GameScreen screen, int unit, int dx) throws Exception {
        ((int[]) Game.get(screen, "unitX"))[unit] = Game.num(screen, "heroX") + dx;
        ((int[]) Game.get(screen, "unitY"))[unit] = Game.num(screen, "heroY");
        ((byte[]) Game.get(screen, "unitState"))[unit] = 6;
    }

    @Test
    public void aPigmyHitByTheHeroLosesTheTablesDamageAndDiesAtZero() throws Exception {
        GameScreen screen = Game.playing(5, 1);
        byte[] health = (byte[]) Game.get(screen, "unitHealth");
        // Level 5's unit 0 starts with the table's full health.
        assertEquals(GameTables.monsterHealth[5], health[0]);
        for (int hit = 1; hit <= 4; hit++) {
            standRightOfHero(screen, 0, 3);
            strike(screen, '9');
            // Math.max treats any negative stored health as 0. Each of the four hits must take
            // exactly attackDamage[0][5] until the unit reaches zero.
            assertEquals(GameTables.monsterHealth[5] - hit * GameTables.attackDamage[0][5], Math.max(0, health[0]));
        }
        // Two more frames let the dead unit be removed: alive turns false and its sprite is
        // hidden.
        Game.frames(screen, 2);
        assertFalse(((boolean[]) Game.get(screen, "unitAlive"))[0]);
        assertFalse(((AnimatedSprite[]) Game.get(screen, "enemies"))[0].isVisible());
    }

    @Test
    public void hydeTakesAHeavyHitOnceAndAtLowHealthFleesUnharmed() throws Exception {
        GameScreen screen = Game.playing(3, 1);
        byte[] health = (byte[]) Game.get(screen, "unitHealth");
        byte[] type = (byte[]) Game.get(screen, "unitState");
        int before = health[0];
        standRightOfHero(screen, 0, 3);
        strike(screen, '9');
        // The first hit takes attackDamage[0][0] and turns unit 0 to state 3.
        assertEquals(before - GameTables.attackDamage[0][0], health[0]);
        assertEquals(3, type[0]);

        // At health equal to attackDamage[3][0], the same hit must leave health unchanged and set
        // state 19 instead.
        health[0] = GameTables.attackDamage[3][0];
        Game.set(screen, "heroState", (byte) 0);
        standRightOfHero(screen, 0, 3);
        strike(screen, '9');
        assertEquals(GameTables.attackDamage[3][0], health[0]);
        assertEquals(19, type[0]);
    }

    @Test
    public void anAttackDrainsEnergyAndAtZeroALifeIsSpentAndTheHeroRevives() throws Exception {
        GameScreen screen = Game.playing(3, 1);
        ((byte[]) Game.get(screen, "unitState"))[0] = -1;
        // onUnitAction on unit 0 drains monsterDamage[1][0] from the starting energy of 100. Row 1
        // matches the difficulty passed to Game.playing.
        Game.call(screen, "onUnitAction", 0, (byte) 0, (byte) 1, (byte) 9, false);
        assertEquals(100 - GameTables.monsterDamage[1][0], Game.num(screen, "energy"));

        // With 5 energy the next hit empties it. Within 100 frames the hero reaches state 14, and
        // livesLeft is 2.
        Game.set(screen, "energy", (short) 5);
        Game.call(screen, "onUnitAction", 0, (byte) 0, (byte) 1, (byte) 9, false);
        for (int i = 0; i < 100 && Game.num(screen, "heroState") != 14; i++) {
            Game.frames(screen, 1);
        }
        assertEquals(14, Game.num(screen, "heroState"));
        assertEquals(2, Game.num(screen, "livesLeft"));
        // Once heroState leaves 14, the hero is back with full energy of 100 and the screen is
        // still in play, state 4.
        for (int i = 0; i < 100 && Game.num(screen, "heroState") == 14; i++) {
            Game.frames(screen, 1);
        }
        assertEquals(100, Game.num(screen, "energy"));
        assertEquals(4, Game.num(screen, "screenState"));
    }

    @Test
    public void losingTheLastLifeClosesTheLetterboxIntoGameOver() throws Exception {
        GameScreen screen = Game.playing(3, 1);
        ((byte[]) Game.get(screen, "unitState"))[0] = -1;
        // No lives left and energy already below zero. The frames must show the letterbox bars
        // growing (barHeight above 0 in some frame) before state 7, and livesLeft must end below
        // 0.
        Game.set(screen, "livesLeft", (byte) 0);
        Game.set(screen, "energy", (short) -5);
        boolean closing = false;
        for (int i = 0; i < 300 && Game.num(screen, "screenState") != 7; i++) {
            Game.frames(screen, 1);
            closing |= Game.num(screen, "barHeight") > 0;
        }
        assertTrue(closing);
        assertEquals(7, Game.num(screen, "screenState"));
        assertTrue(Game.num(screen, "livesLeft") < 0);
    }

    @Test
    public void reachNeedsTheSameRowAndALivingUnit() throws Exception {
        GameScreen screen = Game.playing(5, 1);
        // half widths 10 and 10, less the shift 5 and the margin 0: 15 px
        standRightOfHero(screen, 0, 15);
        // canReachEnemy(unit 0, half widths 10 and 10, shift 5, margin 0) accepts the 15 px gap.
        // It rejects a 16 px gap, a unit 5 px off the hero's row, and a dead unit.
        assertTrue((Boolean) Game.call(screen, "canReachEnemy", 0, 10, 10, (byte) 5, (byte) 0));
        standRightOfHero(screen, 0, 16);
        assertFalse((Boolean) Game.call(screen, "canReachEnemy", 0, 10, 10, (byte) 5, (byte) 0));
        standRightOfHero(screen, 0, 15);
        ((int[]) Game.get(screen, "unitY"))[0] += 5;
        assertFalse((Boolean) Game.call(screen, "canReachEnemy", 0, 10, 10, (byte) 5, (byte) 0));
        ((int[]) Game.get(screen, "unitY"))[0] -= 5;
        ((boolean[]) Game.get(screen, "unitAlive"))[0] = false;
        assertFalse((Boolean) Game.call(screen, "canReachEnemy", 0, 10, 10, (byte) 5, (byte) 0));
    }

    @Test
    public void anAttackCostsTheEnergyOfTheDifficulty() throws Exception {
        GameScreen screen = Game.playing(3, 1);
        for (int difficulty = 0; difficulty < 3; difficulty++) {
            // Each pass resets energy to 100 and heroState to 0, so the drop of
            // monsterDamage[difficulty][0] is measured from the same start for difficulties 0, 1
            // and 2.
            Game.set(screen, "difficulty", (byte) difficulty);
            Game.set(screen, "energy", (short) 100);
            Game.set(screen, "heroState", (byte) 0);
            Game.call(screen, "onUnitAction", 0, (byte) 0, (byte) 1, (byte) 9, false);
            assertEquals(100 - GameTables.monsterDamage[difficulty][0], Game.num(screen, "energy"));
        }
    }

    @Test
    public void aCounterMoveDownsThreeRatsThenTheWholePack() throws Exception {
        GameScreen screen = Game.playing(1, 1);
        // group 1 of level 1: five rats from unit 1
        boolean[] alive = (boolean[]) Game.get(screen, "unitAlive");
        // On group 1, tryCounterMove returns false with second argument 1 and true with 0.
        assertFalse((Boolean) Game.call(screen, "tryCounterMove", 1, (byte) 1, (byte) 1));
        assertTrue((Boolean) Game.call(screen, "tryCounterMove", 1, (byte) 0, (byte) 1));
        // 99 % 5 = 4: the same follower is picked three times
        assertFalse(alive[5]);
        // Unit 1 plus offset 4 is unit 5: all three hits land on it and down it. Units 1 to 4 live
        // on, and unit 1 itself loses one attackDamage[0][1].
        assertTrue(alive[1] && alive[2] && alive[3] && alive[4]);
        assertEquals(GameTables.monsterHealth[1] - GameTables.attackDamage[0][1], ((byte[]) Game.get(screen, "unitHealth"))[1]);
        // A second accepted counter move downs the whole pack, units 1 to 5, and hides their
        // sprites.
        assertTrue((Boolean) Game.call(screen, "tryCounterMove", 1, (byte) 0, (byte) 1));
        for (int unit = 1; unit <= 5; unit++) {
            assertFalse(alive[unit]);
            assertFalse(((AnimatedSprite[]) Game.get(screen, "enemies"))[unit].isVisible());
        }
    }

    @Test
    public void aShotSpendsAmmunitionWhenNoUnitIsInReach() throws Exception {
        GameScreen screen = Game.playing(3, 1);
        ((int[]) Game.get(screen, "unitX"))[0] = -100;
        // With unit 0 moved out of reach to x -100, useAction(1) gives 6 rounds. The strike then
        // fires a shot: ammo drops to 5, one shot is counted, and projectile[0] is 0.
        Game.call(screen, "useAction", (byte) 1);
        assertEquals(6, Game.num(screen, "ammo"));
        strike(screen, '9');
        assertEquals(5, Game.num(screen, "ammo"));
        assertEquals(1, Game.num(screen, "shotsFired"));
        assertEquals(0, ((int[]) Game.get(screen, "projectile"))[0]);
    }

    @Test
    public void theWolfFormComesWithTheCloudAndHitsHarderButTakesNoWeapon() throws Exception {
        GameScreen screen = Game.playing(15, 1);
        ScrollingImage cloud = (ScrollingImage) Game.get(screen, "cloudSprite");
        // Setting the cloud's offsetX to 6 brings on the change. Within 20 frames heroState
        // becomes 15 with wolfForm set, and once it leaves 15 the hero sprite has 16 columns.
        // Game.frames does not mark the screen dirty during state 15.
        cloud.offsetX = 6;
        for (int i = 0; i < 20 && Game.num(screen, "heroState") != 15; i++) {
            Game.frames(screen, 1);
        }
        assertEquals(15, Game.num(screen, "heroState"));
        assertTrue((Boolean) Game.get(screen, "wolfForm"));
        for (int i = 0; i < 60 && Game.num(screen, "heroState") == 15; i++) {
            Game.frames(screen, 1);
        }
        assertEquals(16, ((AnimatedSprite) Game.get(screen, "hero")).columns);

        // In wolf form useAction(1) leaves ammo at 0, and a hit on unit 1 takes attackDamage[3][5]
        // instead of a row-0 value.
        Game.call(screen, "useAction", (byte) 1);
        assertEquals(0, Game.num(screen, "ammo"));
        byte[] health = (byte[]) Game.get(screen, "unitHealth");
        int before = health[1];
        Game.set(screen, "heroState", (byte) 0);
        standRightOfHero(screen, 1, 3);
        strike(screen, '9');
        assertEquals(before - GameTables.attackDamage[3][5], health[1]);
    }
}
