package unnamed;

import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Image;

// Game screen class that extends canvas and implements a runnable and
// command listener
public class GameScreen extends FullCanvas implements Runnable,
		CommandListener {

	public static Image[] images;
	public static SoundPlayer soundPlayer;
	private LevelController level = null;

	public boolean playing = false;
	private Image image;
	private AnimatedSprite units[];
	/** Hero sprite object */
	private AnimatedSprite hero;
	private MenuButton drops[];

	private Random random = new Random();
	private byte levelIndex;
	private byte phase2;
	private byte nextPhase;

	private int panelX;
	private int viewY;
	private int viewWidth;
	private int viewHeight;
	private int heroX;
	private int heroY;
	private byte bossPhase;
	private short taikonHealth;
	private byte phase;
	private boolean leapDisabled;
	private boolean dropActive[] = new boolean[3];
	private boolean dragonMode;
	private boolean bools[];
	private byte comboCount2;
	private byte directions[];
	private byte animTicks[];
	private byte attackCounter[];
	private byte colData[];
	private int unitX[];
	private int unitY[];
	private int startXs[];
	private int endXs[];
	private short pushX[];
	private byte states[];
	private byte health[];
	private boolean cutscenePlaying;
	private boolean levelLoaded;
	private boolean bossDefeated;
	private boolean isFirstLevel = false;
	private boolean unitRemoved = false;

	/**
	 * Moves the first unit of a group toward the hero and keeps the other
	 * units of the group in formation around it.
	 * 
	 * @param group Index of the unit group in the level data.
	 * @param action Current player action.
	 */
	public void updateAttackers(int group, byte action) {
		// Each group takes three bytes of the level row: byte 1 is the unit count and byte 2 the
		// first unit index. Group 2 reads bytes 7 and 8, and the units are first to first + count
		// - 1 in every per-unit array.
		byte first = levelData[levelIndex][group * 3 + 2];
		int end = first
				+ levelData[levelIndex][group * 3 + 1];
		for (int unit = first; unit < end; unit++) {
			// The first unit leads and the others copy it. If the leader is inactive, break ends
			// the loop, so this frame nobody in the group moves, hides or animates.
			if (unit == first) {
				if (!bools[unit]) {
					units[unit].setVisible(false);
					break;
				}
				int animStart = 0;
				int animEnd = 3;
				// Speed is 0 to 3 and 0 is raised to 1, so the leader always moves 1 to 3 per
				// step.
				short speed = (short) (Math
						.abs(random.nextInt()) % 4);
				if (speed == 0)
					speed = 1;
				int halfWidth = units[unit].getHalfWidth();
				int heroReach = hero.getReach();
				switch (states[unit]) {
				case 0:
					if (action == 1) {
						faceTarget(unit, (byte) 0,
								(byte) 2);
					}
					break;
				case 3:
				case 4:
				case 5:
					// side picks the hero's right (0) or left (1) flank. With heroX 100, reach 10,
					// halfWidth 8 and an offset sum of 25, side 0 aims at 100 + 10 + 8 - 25 = 93.
					byte side = (byte) (Math
							.abs(random.nextInt()) % 2);
					switch (side) {
					case 0:
						startXs[unit] = (heroX
								+ heroReach + halfWidth)
								- (GameTables.startLevel
										+ GameTables.scoreTable[action][0] + 5);
						break;
					case 1:
						startXs[unit] = (heroX
								- heroReach - halfWidth)
								+ (GameTables.startLevel
										+ GameTables.scoreTable[action][0] + 5);
						break;
					}
					// endXs holds the target y here, 2 above the hero's y.
					endXs[unit] = heroY - 2;
					moveTo(units[unit],
							(byte) 2, unitX[unit],
							unitY[unit],
							startXs[unit],
							endXs[unit], speed, (short) 0,
							1, 1,
							(byte) animStart, (byte) animEnd,
							unit);
					if (action == 1) {
						faceTarget(unit, (byte) 0,
								(byte) 2);
					}
					if (inAttackRange(
							unit,
							hero.getHalfWidth(),
							units[unit].getHalfWidth(),
							GameTables.startLevel,
							GameTables.scoreTable[action][0]))
						attackHero(
								unit,
								(byte) action, (byte) animStart,
								(byte) animEnd, false);
					break;
				}
			} else if (bools[unit]) {
				// nextInt() % 3 keeps the sign, so each follower jitters by -2 to 2 on both axes.
				int jitterX = random.nextInt() % 3;
				int jitterY = random.nextInt() % 3;
				unitX[unit] = unitX[first]
						+ jitterX;
				unitY[unit] = unitY[first]
						+ jitterY;
				units[unit].setAnimation(
						units[first].getAnimation(), false);
				units[unit].setDirection(directions[first]);
				units[unit].setPlayMode((byte) 2);

				int offX = 0;
				int offY = 0;
				// Followers 1 to 4 get fixed formation offsets around the leader. Any further
				// follower gets only the jitter.
				switch (unit - first) {
				case 1:
					offX = 3;
					offY = -3;
					break;
				case 2:
					offX = 5;
					offY = 5;
					break;
				case 3:
					offX = -5;
					offY = 5;
					break;
				case 4:
					offX = -3;
					offY = -3;
					break;
				}
				unitX[unit] += offX;
				unitY[unit] += offY;
			} else
				units[unit].setVisible(false);
			units[unit].animate(false);
		}
	}

	/**
	 * Updates a group of units that come back off screen some time after
	 * they were beaten and then chase the hero again.
	 * 
	 * @param group Index of the unit group in the level data.
	 * @param action Current player action.
	 */
	public void updateIdlers(int group, byte action) {
		byte first = levelData[levelIndex][group * 3 + 2];
		int end = first
				+ levelData[levelIndex][group * 3 + 1];
		for (int unit = first; unit < end; unit++) {
			// State -1 is a respawn countdown kept in colData. Once it passes 50 the unit returns
			// straight into chase state 18 with health read from the level row at index action.
			// The break stops the rest of the group for this frame.
			if (states[unit] == -1) {
				if (colData[unit] > 50) {
					units[unit].setVisible(true);
					bools[unit] = true;
					states[unit] = 18;
					colData[unit] = 0;
					health[unit] = levelData[levelIndex][action];
				} else
					colData[unit]++;
				break;
			}
			if (bools[unit]) {
				int speed = 3;
				int animStart = 0;
				int animEnd = 4;
				switch (states[unit]) {
				case 0:
					// Action 8 runs faster on a single frame, because animEnd equals animStart.
					if (action == 8) {
						speed = 5;
						animEnd = animStart;
					}
					faceTarget(unit, (byte) animStart,
							(byte) animEnd);
					break;
				case 3:
					// A hit unit with no health left is dropped, and with action 5 plays animation
					// 3 once. Otherwise it goes back to wandering.
					if (health[unit] <= 0) {
						bools[unit] = false;
						if (action == 5) {
							units[unit].setAnimation((byte) 3,
									false);
							units[unit].setPlayMode((byte) 2);
						}
					} else
						states[unit] = 6;
					break;
				case 5:
					if (action == 8
							|| (units[unit].getPlayMode() != 2))
						states[unit] = 6;
					break;
				case 6:
					if (action == 8) {
						speed = 5;
						animEnd = animStart;
					}
					// The unit roams inside a box kept one half-size in from the view edges, and
					// chases again once moveWithin reports true.
					int leftBound = viewY
							+ units[unit].getHalfWidth();
					int topBound = viewY + units[unit].getHalfHeight();
					int rightBound = panelX
							+ viewWidth
							- units[unit].getHalfWidth();
					int bottomBound = topBound
							+ units[unit].getHalfHeight();
					if (moveWithin(units[unit], (byte) 1,
							unitX[unit], unitY[unit],
							startXs[unit], endXs[unit],
							leftBound, topBound, rightBound, bottomBound, (short) speed,
							0, 0, (byte) animStart,
							(byte) animEnd, unit)) {
						states[unit] = 18;
					}
					break;
				case 18:
					if (action == 8) {
						speed = 5;
						animEnd = animStart;
					}
					if (chaseHero(units[unit], action,
							unitX[unit], unitY[unit],
							(short) speed, (byte) animStart,
							(byte) animEnd, unit)) {
						// In phases 3 and 16 a unit that reaches the hero does not attack and
						// wanders instead.
						if (phase != 3
								&& phase != 16) {
							if (action == 8)
								attackHero(
										unit,
										(byte) action,
										(byte) animStart,
										(byte) animEnd, false);
							else
								attackHero(
										unit,
										(byte) action,
										(byte) (animStart + 1),
										(byte) (animEnd + 1),
										false);
							states[unit] = 5;
						} else {
							states[unit] = 6;
						}
					}
					break;
				}
				units[unit].animate(
						action == 8);
			} else if (states[unit] != 14) {
				units[unit].setVisible(false);
				states[unit] = 14;
			} else {
				states[unit] = -1;
				switch (Math.abs(random.nextInt()) % 2) {
				case 0:
					unitX[unit] = panelX - 50;
					break;
				case 1:
					unitX[unit] = panelX
							+ viewWidth + 50;
					break;
				}
				unitY[unit] = pickSpawnY(
						units[unit], (byte) 1);
			}
		}
	}

	/**
	 * Updates the combat units of one group, moving each through its
	 * state machine for the current player action.
	 * 
	 * @param group Index of the unit group in the level data.
	 * @param action Current player action.
	 */
	public void updateCombatants(int group, byte action) {
		byte first = levelData[levelIndex][group * 3 + 2];
		int end = first
				+ levelData[levelIndex][group * 3 + 1];
		for (int unit = first; unit < end; unit++) {
			// A unit in state -1 ends processing of the whole rest of the group.
			if (states[unit] == -1)
				break;
			if (bools[unit]) {

				int slowSpeed = 3;
				int midSpeed = 9;
				int fastSpeed = 15;
				switch (states[unit]) {
				case 0: {
					int animStart = 0;
					int animEnd = 6;
					if (action == 2)
						animEnd = 5;
					int leftBound = viewY
							+ units[unit].getHalfWidth();
					int topBound = viewY
							+ units[unit].getHalfHeight();
					int rightBound = panelX + viewWidth
							- units[unit].getHalfWidth();
					int bottomBound;
					// On level 8 the roaming floor comes from colXs[1] minus 20 instead of the
					// unit's height.
					if (levelIndex != 8) {
						bottomBound = topBound + units[unit].getHalfHeight();
					} else {
						bottomBound = GameTables.colXs[1] - 20;
					}
					if (moveWithin(units[unit], (byte) 1,
							unitX[unit], unitY[unit],
							startXs[unit], endXs[unit],
							leftBound, topBound,
							rightBound, bottomBound, (short) 3,
							0, 0,
							(byte) animStart, (byte) animEnd,
							unit)) {
						// chance is 0 to 99. With action 7, 0 to 30 leaps (state 17) unless leaps
						// are off, under 50 dashes (state 8), and the rest keep wandering. With
						// action 2, 0 to 15 leaps except in level 8 boss phases 0 and 2, and up to
						// 60 dashes.
						int chance = Math.abs(random
								.nextInt()) % 100;
						faceTarget(unit,
								(byte) animStart, (byte) animEnd);
						if (action == 7) {
							if (chance <= 30
									&& !leapDisabled) {
								states[unit] = 17;
								break;
							}
							if (chance < 50) {
								startXs[unit] = unitX[unit];
								endXs[unit] = heroY;
								states[unit] = 8;
							}
							break;
						}
						if (action == 2) {
							if (chance <= 15
									&& !leapDisabled
									&& !(levelIndex == 8 && (bossPhase == 0 || bossPhase == 2))) {
								states[unit] = 17;
								break;
							}

							if (chance <= 60) {
								startXs[unit] = unitX[unit];
								if (levelIndex == 8) {
									endXs[unit] = GameTables.colXs[1] - 5;
								} else {
									endXs[unit] = heroY;
								}
								states[unit] = 8;
							}
						}
					}
					break;
				}
				case 3:
					// On the stagger's first frame the hit animation starts. With action 2 the
					// unit is also knocked 10 px away from the hero.
					if (attackCounter[unit] == 0) {
						beginAnimation(units[unit],
								(byte) 9,
								(byte) 1,
								units[unit].getFacing(),
								(byte) 13, (byte) 12,
								(byte) 1);
						if (action == 2) {
							if (unitX[unit] > heroX)
								unitX[unit] += 10;
							else
								unitX[unit] -= 10;
						}
					}
					// Once the counter passes 4 the stagger ends.
					if (attackCounter[unit] > 4) {
						int animStart = 3;
						int animEnd = 9;
						if (action == 2) {
							animStart = 2;
							animEnd = 7;
						}
						finishAnimation(
								units[unit], (byte) 9,
								(byte) 1,
								units[unit].getFacing(),
								(byte) animStart,
								(byte) animEnd, (byte) 2);
						// Units within 5 px of the hero's row flee off one side and others off the
						// opposite side. ±300 sends them well past the view.
						if (units[unit].getFacing() == 9) {
							if (Math.abs(unitY[unit]
									- heroY) < 5)
								startXs[unit] = -300;
							else
								startXs[unit] = viewWidth
										+ 300;
						}
						if (units[unit].getFacing() == 1) {
							if (Math.abs(unitY[unit]
									- heroY) < 5)
								startXs[unit] = viewWidth
										+ 300;
							else
								startXs[unit] = -300;
						}
						// A beaten unit falls to 24 px above the view bottom on level 8 with
						// action 2, otherwise to 34 px above it, then state 13 removes it.
						if (health[unit] <= 0) {
							if (action == 2) {
								startXs[unit] = unitX[unit];
								if (levelIndex == 8) {
									endXs[unit] = viewY + viewHeight - 24;
								} else {
									endXs[unit] = viewY + viewHeight - 24 - 10;
								}
							} else {
								startXs[unit] = unitX[unit];
								endXs[unit] = viewY + viewHeight - 24 - 10;
							}
							states[unit] = 13;
						} else {
							endXs[unit] = unitY[unit];
							states[unit] = 6;
						}
						attackCounter[unit] = 0;
						break;
					}
					attackCounter[unit]++;
					break;
				case 4:
					if (action == 7) {
						// The wait lasts until the tick counter exceeds 5. It is reset to -1 after
						// the dash starts.
						if (animTicks[unit] > 5) {
							startXs[unit] = unitX[unit];
							endXs[unit] = heroY;
							states[unit] = 8;
							animTicks[unit] = -1;
							break;
						}
						animTicks[unit]++;
					}
					break;

				case 5: {
					int animStart = 0;
					int animEnd = 6;

					if (action == 2) {
						animEnd = 5;
					}

					int retreat = 0;
					int inReach = 0;
					int targetX = 0;
					// The unit aims to stand just outside the touching distance on its own side of
					// the hero. If it is already inside that distance it skips the move.
					int reach = hero.getHalfWidth()
							+ units[unit].getHalfWidth();
					if (heroX + reach < unitX[unit])
						targetX = heroX + reach;
					else if (heroX - reach > unitX[unit])
						targetX = heroX - reach;
					else
						inReach = 1;
					if (levelIndex == 8) {
						endXs[unit] = GameTables.colXs[1];
					}
					if (retreat != 0) {
						endXs[unit] = unitY[unit];
						states[unit] = 6;
						break;
					}

					// moveTo returning false means it is still on its way, so it tries again next
					// frame.
					if (inReach == 0 && !moveTo(units[unit], (byte) 1,
							unitX[unit], unitY[unit],
							targetX, endXs[unit], (short) 10,
							taikonHealth, 0, 0, (byte) animStart,
							(byte) animEnd, unit)) {
						break;
					}
					// The vertical tolerance is 5 px off level 8. Otherwise it is 14 px, unless
					// boss phase 3 and phase 12 coincide. Phase 16 blocks every attack.
					if (levelIndex != 8 && Math.abs(heroY - unitY[unit]) < 5 && phase != 16) {
						attackHero(
								unit,
								(byte) action,
								(byte) (animStart + 1),
								(byte) (animEnd + 1),
								true);
					} else if ((bossPhase != 3 || phase != 12) && Math.abs(heroY - unitY[unit]) < 14 && phase != 16) {
						attackHero(
								unit,
								(byte) action,
								(byte) (animStart + 1),
								(byte) (animEnd + 1),
								true);
					}

					// After attacking, the unit is pushed 15 px away from the side it faces and
					// retreats along its current row.
					if (units[unit].getFacing() == 9) {
						pushX[unit] = 15;
					} else if (units[unit].getFacing() == 1) {
						pushX[unit] = -15;
					}
					endXs[unit] = unitY[unit];
					states[unit] = 6;
					fastSpeed = 15;
					break;
				}
				case 6: {
					byte animation = units[unit].getAnimation();
					int firstFrame = 1;
					int secondFrame = 3;
					int thirdFrame = 7;
					int fourthFrame = 9;
					int animStart = 0;
					int animEnd = 6;
					if (action == 2) {
						secondFrame = 2;
						thirdFrame = 6;
						fourthFrame = 7;
						animEnd = 5;
					}

					// The retreat only moves once the unit is out of the four hit animations or
					// they have stopped playing once. The && keeps moveTo from being called until
					// then.
					if ((animation != firstFrame
							&& animation != secondFrame
							&& animation != thirdFrame
							&& animation != fourthFrame
							|| units[unit].getPlayMode() != 2)
							&& moveTo(units[unit], (byte) 1,
							unitX[unit], unitY[unit],
							startXs[unit], endXs[unit],
							(short) fastSpeed, (short) 0, 0, 0,
							(byte) animStart,
							(byte) animEnd, unit)) {
						// A unit that has left the view comes back in at the left or right edge at
						// y 31, using x -4 or 80 on level 8.
						if (unitX[unit] <= panelX
								- units[unit].getHalfWidth()
								|| unitX[unit] >= panelX
										+ viewWidth
										+ units[unit].getHalfWidth()) {
							if (Math.abs(random.nextInt()) % 100 <= 50) {
								if (levelIndex == 8) {
									startXs[unit] = unitX[unit] = -4;
								} else {
									startXs[unit] = unitX[unit] = 0;
								}
							} else {
								if (levelIndex == 8) {
									startXs[unit] = unitX[unit] = 80;
								} else {
									startXs[unit] = unitX[unit] = 90;
								}
							}
							endXs[unit] = unitY[unit] = 31;
						}
						states[unit] = 0;
					}
					break;
				}
				case 8: {
					int speed = 10;
					int animStart = 0;
					int animEnd = 6;
					if (action == 2) {
						speed = 7;
						animStart = 3;
						animEnd = 8;
					}
					if (moveTo(units[unit],
							(byte) 1, unitX[unit],
							unitY[unit], startXs[unit],
							endXs[unit], (short) speed, (short) 0, 0, 0,
							(byte) animStart,
							(byte) animEnd, unit)) {
						if (action == 2) {
							beginAnimation(
									units[unit], (byte) 9,
									(byte) 1,
									units[unit].getFacing(),
									(byte) 8, (byte) 11,
									(byte) 1);
						} else {
							// Outside action 2, roughly half the dashes (0 to 50) turn into
							// chases, and return skips the rest of the group this frame.
							if (Math.abs(random.nextInt()) % 100 <= 50) {
								dragonMode = false;
								states[unit] = 18;
								return;
							}
						}
						if (units[unit].getFacing() == 9) {
							startXs[unit] = viewWidth + 300;
						} else if (units[unit].getFacing() == 1) {
							startXs[unit] = -300;
						}
						states[unit] = 5;
					}
					break;
				}
				case 13: {
					int animStart = 5;
					int animEnd = 5;
					if (action == 2) {
						animStart = 3;
						animEnd = 8;
					}
					if (moveTo(units[unit], (byte) 1,
							unitX[unit], unitY[unit],
							startXs[unit],
							endXs[unit], (short) 10,
							(short) 0, 0, 0, (byte) animStart,
							(byte) animEnd, unit)) {

						bools[unit] = false;
						units[unit].setAnimation((byte) 4, false);
						units[unit].setPlayMode((byte) 2);
					}
					break;
				}
				case 17: {
					int animStart = 0;
					int animEnd = 6;
					if (action == 2) {
						animEnd = 5;
						fastSpeed = 10;
					}
					if (chaseHero(units[unit], (byte) 7,
							unitX[unit], unitY[unit],
							(short) fastSpeed, (byte) animStart, (byte) animEnd, unit)) {
						int leftBound = viewY
								+ units[unit].getHalfWidth();
						int rightBound = panelX + viewWidth
								- units[unit].getHalfWidth();
						// rightBound must be positive, because % by zero throws. Picks at or below
						// leftBound are moved to leftBound + 2.
						int randomX = Math.abs(random.nextInt())
								% rightBound;
						if (randomX > leftBound)
							startXs[unit] = randomX;
						else
							startXs[unit] = leftBound + 2;
						endXs[unit] = 31;
						if (phase != 3
								&& phase != 13
								&& phase != 16) {
							attackHero(
									unit,
									(byte) 7,
									(byte) (animStart + 1),
									(byte) (animEnd + 1),
									true);
							if (Math.abs(random.nextInt()) % 5 <= 30)
								states[unit] = 6;
							break;
						}
						states[unit] = 6;
					}
					break;
				}
				// With action 7 the exit ends the level into a cutscene. With action 2 it only
				// removes the unit and adjusts comboCount2.
				case 19:
					if (action == 7) {
						if (moveTo(units[unit],
								(byte) 1, unitX[unit],
								unitY[unit], panelX
										+ viewWidth + 20,
								unitY[unit], (short) 7, (short) 0, 7, 0, (byte) 0,
								(byte) 6, unit)) {
							playing = false;
							cutscenePlaying = true;
							levelLoaded = true;
							bossDefeated = true;
							phase2 = 7;
							nextPhase = 7;
							states[unit] = -1;
							return;
						}
						break;
					}
					if (action == 2) {
						if (moveTo(units[unit],
								(byte) 1, unitX[unit],
								unitY[unit], panelX
										+ viewWidth + 20,
								unitY[unit], (short) 15, (short) 0, 0, 0, (byte) 0,
								(byte) 5, unit)) {
							states[unit] = -1;
							if (levelIndex != 8
									&& levelIndex != 7
									&& levelIndex != 16) {
								comboCount2 = 0;
							} else
								comboCount2--;
						}
						break;
					}
					break;

				}
				// On level 7 with action 2, a unit at 25 health or less switches to the exit state
				// unless it is staggered or already gone.
				if ((action == 2)
						&& (levelIndex == 7)) {
					if ((health[unit] <= 25)
							&& (states[unit] != 19)
							&& (states[unit] != 3)
							&& (states[unit] != -1)) {
						states[unit] = 19;
					}
				}
				units[unit].animate(false);
			} else if (!bools[unit] && phase2 == 4
					&& states[unit] != 14) {
				units[unit].animate(false);

				if (action == 7)
					isFirstLevel = true;
				if (units[unit].getPlayMode() != 2) {

					if ((levelIndex != 8)
							&& (levelIndex != 7)
							&& (levelIndex != 16)) {
						comboCount2 = 0;
					} else {
						comboCount2--;
					}
					states[unit] = 14;

					if (action == 7) {
						unitRemoved = true;
						units[unit].setVisible(false);
					}
					if (action == 2 && levelIndex != 8) {
						// roll is 0 to 2 and 1 becomes 0, so slot 0 is chosen two times in three
						// and slot 1 never. If the slot is occupied, nothing drops.
						int roll = Math.abs(random.nextInt() % 3);
						int dropIndex = roll == 1 ? 0 : roll;
						if (!dropActive[dropIndex]) {
							dropActive[dropIndex] = true;
							drops[dropIndex].setActive(true);
							drops[dropIndex].setPosition(
									unitX[unit], unitY[unit]);
						}
					}
				}
			} else if (action == 2 && units[unit].isFinished()) {
				states[unit] = -1;
				units[unit].setVisible(false);
			}
		}
	}
}
