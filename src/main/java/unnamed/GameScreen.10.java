package unnamed;

import com.nokia.mid.ui.FullCanvas;
import java.util.Random;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import cysavio.CysaVioMidlet;

public class GameScreen extends FullCanvas implements  Runnable, CommandListener
{

    public static int currentLevel;
	public static Image[] images;

	//##########################################
    //##############SOUND#######################
	//##########################################

	public static SoundPlayer soundPlayer;

	/**
	 * The first byte of each row is the number of frames that follow.
	 */
	public static final byte[][] animationData =
	{
		{ 4, 7, 6, 5, 4 },
		{ 2, 11, 10 },
		{ 3, 13, 13, 7 },
		{ 1, 16 },
		{ 1, 15 },
		{ 4, 0, 1, 2, 3 },
		{ 2, 8, 9 },
		{ 3, 12, 12, 0 },
		{ 1, 14 }
	};

	//##########################################
    //############GRAPHICS OBJECTS##############
    //##########################################
 	private Image pigmyImage;
	private Image draculaImage;

  	//##########################################
    //############BUFFERS#######################
  	//##########################################

	private String errorLog = "";

	//##########################################
    //####PUBLIC OBJECTS FOR CLASSES############
	//##########################################

	public CysaVioMidlet midlet = null;

	public GameCanvas currentScreen = null;

	//##########################################
    //####PRIVATE OBJECTS FOR CLASSES###########
	//##########################################

    private AnimatedSprite cursor2;
    private AnimatedSprite[] enemies;
	private AnimatedSprite hero;
 	private ScrollingImage blastSprite;

 	/* Generador de números aleatorios */
	private Random random = new Random();

	private byte levelIndex;
	private byte difficulty;
	private long currentScore;
	private byte gameState2;
	private byte nextLevel;
	private int panelX;
	private int viewY;
	private int viewWidth;
	private int viewHeight;
	private int attackRange;
	private int attackCooldown;
	private int centerX;
	private int centerY;
	private int heroX;
	private int heroY;
	private int mapHeight;
	private short bossHealth;
	private short bossMaxHealth;
	private byte phase;
	private byte dialogLength;
	private short energy;
	private byte consecutiveMoves;
	private byte ammo;
	private byte bossPhase2;

	private int[] comboState = { 0, -1, -1 };

	private boolean bossMode2;
	private boolean counterReady;
	private boolean[] unitAlive;
	private byte[] animTicks;
	private int[] unitX;
	private int[] unitY;
	private int[] itemPrices;
	private int[] damageTable;
	private int activeUnit;
	private int activeIndex;
	private short[] bossFrames;
	private short[] bossPositions;
	private byte[] enemyType;
	private byte[] unitHealth;
	private int[] enemyTimers;
	private int bossTimer;
	private int attempts;
	private int accuracy;
	private int actionCount;
	private int bonus;
	private boolean dirty;
	private boolean fadingOut;
	private boolean canRetry;
	private boolean blinkOn = true;
	private boolean hasMap = false;
	private int blinkCounter2 = 1;
	public static Image backgroundImage;
	public static byte soundEnabled = 1;

	/**************************ACTIONS BEGIN***********************/

	public void handleTurn(byte action) {
		// Zeroing the hero's per-axis steps stops any hero movement before the turn resolves.
		bossHealth = 0;
		bossMaxHealth = 0;
		byte token = 0;
		int i = 2;
		int j = 13;
		// In bossMode2 the hit is resolved with damage row 3 and shorter reaction values.
		if (bossMode2) {
            i = 1;
            j = 6;
			token = 3;
		}
		int k = findEnemy(action);
		if (k == -1 && ammo > 0 && !bossMode2) {
			if (!bossMode2) {
                int w2 = hero.getHalfWidth();
                int h2 = hero.getFrameHeight();
				if (ammo <= 0) {
                    ammo = 0;
                	return;
				}
				dirty = true;
				// enemyTimers[0] is -1 while no shot is in flight; 0 marks a blast-sprite shot, 1
				// any other. Slots 1-2 hold the start point and 3-4 the step per axis.
				if (enemyTimers[0] == -1) {
					hero.setState((byte) 2);
					if (action == 1) {
						if (bossPhase2 == 1) {
							enemyTimers[0] = 0;
							blastSprite.setOffset(heroX - w2 - 6, heroY - h2 + 7);

							hero.setAnimation((byte) 14, true);
						} else {
							enemyTimers[0] = 1;

							hero.setAnimation((byte) 25, true);
						}
						enemyTimers[1] = heroX - w2 - 6;
						enemyTimers[2] = (heroY - h2) + 23;
						// Action 1 fires left (-25, 0), 9 right, 2 up (0, -25), 3 up-left and 11
						// up-right.
						enemyTimers[3] = -25;
						enemyTimers[4] = 0;
						ammo--;
						attempts++;
						// Spending the last shot clears combo slots 1 and 2.
						if (ammo == 0) {
							comboState[1] = 0;
							comboState[2] = 0;
						}
						phase = 5;
					} else if (action == 9) {
						if (bossPhase2 == 1) {
							enemyTimers[0] = 0;
							blastSprite.setOffset(heroX + w2 + 5, heroY - h2 + 7);

							hero.setAnimation((byte) 3, true);
						} else {
							enemyTimers[0] = 1;

							hero.setAnimation((byte) 21, true);
						}
						enemyTimers[1] = heroX + w2 + 5;
						enemyTimers[2] = (heroY - h2) + 23;
						enemyTimers[3] = 25;
						enemyTimers[4] = 0;
						ammo--;
						attempts++;
						if (ammo == 0) {
							comboState[1] = 0;
							comboState[2] = 0;
						}
						phase = 5;
					} else if (action == 2) {
						if (bossPhase2 == 1) {
							enemyTimers[0] = 0;
							blastSprite.setOffset(heroX, (heroY - h2) - 3);

							hero.setAnimation((byte) 5, true);
						} else {
							enemyTimers[0] = 1;

							hero.setAnimation((byte) 23, true);
						}
						enemyTimers[1] = heroX;
						enemyTimers[2] = heroY;
						enemyTimers[3] = 0;
						enemyTimers[4] = -25;
						ammo--;
						attempts++;
						if (ammo == 0) {
							comboState[1] = 0;
							comboState[2] = 0;
						}
						hero.advance(true);
					} else if (action == 3) {
						if (enemyTimers[0] == -1) {
							if (bossPhase2 == 1) {
								enemyTimers[0] = 0;
								blastSprite.setOffset(heroX - w2 - 2, heroY - h2 - 3);

								hero.setAnimation((byte) 15, true);
							} else {
								enemyTimers[0] = 1;

								hero.setAnimation((byte) 26, true);
							}
							enemyTimers[1] = heroX - 5;
							enemyTimers[2] = heroY;
							enemyTimers[3] = -25;
							enemyTimers[4] = -25;
							ammo--;
							attempts++;
							if (ammo == 0) {
                                comboState[1] = 0;
                                comboState[2] = 0;
							}
						}
						hero.advance(true);
					} else if (action == 11) {
						if (enemyTimers[0] == -1) {
							if (bossPhase2 == 1) {
                                enemyTimers[0] = 0;
								blastSprite.setOffset(heroX + w2 + 2, heroY - h2);

								hero.setAnimation((byte) 4, true);
							} else {
								enemyTimers[0] = 1;

								hero.setAnimation((byte) 22, true);
							}
							enemyTimers[1] = heroX + 5;
							enemyTimers[2] = heroY;
							enemyTimers[3] = 25;
							enemyTimers[4] = -25;
							ammo--;
							attempts++;
							if (ammo == 0) {
								comboState[1] = 0;
								comboState[2] = 0;
							}
						}
						hero.advance(true);
					}
					if (bossPhase2 == 1) {
                        blastSprite.setVisible(true);
					}
				}
			}
			// A shot, or an empty press, returns before the hit handling and the hero state change
			// below.
			return;
		}
		if (k != -1) {
			applyAction(k, token);
		}
		phase = 5;
		setStateAction(hero, (byte) 9, (byte) 1, hero.getLayer(), (byte) i, (byte) j, (byte) 2);
    }

	public void applyAction(int i, byte byte0) {
	    boolean flag = false;
		// Each level's spawnData row holds triples: attack kind at i*3, group size at i*3+1, first
		// unit index at i*3+2.
		byte action = spawnData[levelIndex][i * 3];
		switch (action) {
			case 0:
			case 6:
				flag = tryHeavyAttack(i, byte0, action);
				break;
	
			case 1:
				flag = tryCounterMove(i, byte0, action);
				break;

			case 2:
			case 3:
			case 4:
				flag = tryRangedAttack(i, byte0, (byte) 2 );
				break;

			case 5:
			case 8:
				flag = tryAttack(i, byte0, action);
			break;

			case 7:
				if( counterReady )
					flag = tryRangedAttack(i, byte0, action);
				else
					flag = tryHeavyAttack(i, byte0, action);
			break;
		}
		// Only hits from rows 1 and 2 count toward bossTimer, the hit count used for accuracy.
		if ((byte0 == 1 || byte0 == 2) && flag) {
			bossTimer++;
		}
		if (flag) {
            byte byte1 = spawnData[levelIndex][i * 3 + 2];
			cursor2.setVisible(true);
			cursor2.setAnimation((byte) 0, false);
			cursor2.setState((byte) 2);

			cursor2.setOffsetX(unitX[byte1]);
			// The cursor's top is aligned with the top of the target unit.
			cursor2.setOffsetY((unitY[byte1] - enemies[byte1].getHalfHeight()) + cursor2.getHalfHeight());
			if (unitHealth[byte1] < 0) {
                unitHealth[byte1] = 0;
			}
		} else {
            cursor2.setVisible(false);
            cursor2.setState((byte) 1);
        }
    }

	public boolean tryCounterMove(int i, byte byte0, byte byte1) {
 		byte byte4 = spawnData[levelIndex][i * 3 + 1];
        byte byte5 = spawnData[levelIndex][i * 3 + 2];
		if (byte0 == 0 && enemyType[byte5] != -1 && unitAlive[byte5]) {
			bossPositions[byte5] = 0;
			bossFrames[byte5] = 0;
			// At zero or less health the whole group byte5..byte5+byte4-1 is hidden and marked
			// dead.
			if (unitHealth[byte5] <= 0) {
				for (int i2 = byte5; i2 < byte5 + byte4; i2++) {
                    unitAlive[i2] = false;
                    enemies[i2].setVisible(false);
                }
				return true;
			}
			// Offsets fall in 1..byte4-1, with 0 turned into 1, so the group's first unit is never
			// picked and offset 1 comes up twice as often. Repeated offsets mean fewer than three
			// units may be cleared.
			int k = Math.abs(random.nextInt()) % byte4;
			int l = Math.abs(random.nextInt()) % byte4;
			int i1 = Math.abs(random.nextInt()) % byte4;
			k = k != 0 ? k : 1;
			l = l != 0 ? l : 1;
			i1 = i1 != 0 ? i1 : 1;
			int j2 = k + byte5;
			int k2 = l + byte5;
			int l2 = i1 + byte5;
			unitAlive[j2] = false;
			unitAlive[k2] = false;
			unitAlive[l2] = false;
            unitHealth[byte5]-= GameData.damage[byte0][byte1];
			return true;
		}
		return false;
    }

	public boolean tryAttack(int i, byte byte0, byte byte1) {
		byte byte4 = spawnData[levelIndex][i * 3 + 2];
		if (enemyType[byte4] != -1 && unitAlive[byte4]) {
			if (byte1 == 5) {
				setStateAction(enemies[byte4], (byte) 9, (byte) 1, enemies[byte4].getLayer(), (byte) 2, (byte) 6, (byte) 2);
                bossPositions[byte4] = 0;
                bossFrames[byte4] = 0;
            }
			unitHealth[byte4] -= GameData.damage[byte0][byte1];
			enemyType[byte4] = 3;
			return true;
		}
		return false;
    }

	public boolean tryHeavyAttack(int i, byte byte0, byte byte1) {
		byte byte4 = spawnData[levelIndex][i * 3 + 2];
		// Types 3, 4, 7 and 19 exclude a unit from this attack.
		if (gameState2 == 4 && unitAlive[byte4] && enemyType[byte4] != -1 && enemyType[byte4] != 3 && enemyType[byte4] != 4 && enemyType[byte4] != 7 && enemyType[byte4] != 19) {
			activeIndex = i * 3;
			activeUnit = byte4;
			bossPositions[byte4] = 0;
			bossFrames[byte4] = 0;
			if (byte1 == 0) {
				// Values 0..25 pass, so the dodge chance is 26 in 100, and only when containsFlag
				// accepts the two layers.
				if (Math.abs(random.nextInt()) % 100 <= 25 && AnimatedSprite.containsFlag(enemies[byte4].getLayer(), hero.getLayer())) {
					setStateAction(enemies[byte4], (byte) 9, (byte) 1, enemies[byte4].getLayer(), (byte) 3, (byte) 11, (byte) 2);
					animTicks[byte4] = 0;
					enemyType[byte4] = 4;
					return false;
				}
				// The test reduces to health <= damage[3][kind] with byte0 not 3. Setting
				// counterReady makes applyAction send kind 7 to tryRangedAttack from then on.
				if (unitHealth[byte4] <= GameData.damage[3][byte1] && (unitHealth[byte4] > GameData.damage[3][byte1] || byte0 != 3)) {
                    counterReady = true;
                    enemyType[byte4] = 19;
				} else {
					unitHealth[byte4] -= GameData.damage[byte0][byte1];
					enemyType[byte4] = 3;
				}
			} else if (byte1 == 7) {
                // The dodge chance is 51 in 100, or 81 when byte0 is 1 or 2.
                int k = 50;
				switch (byte0) {
					case 1:
						k = 80;
						break;

					case 2:
						k = 80;
						break;
				}
				if (Math.abs(random.nextInt()) % 100 <= k && AnimatedSprite.containsFlag(enemies[byte4].getLayer(), hero.getLayer())) {
					setStateAction(enemies[byte4], (byte) 9, (byte) 1, enemies[byte4].getLayer(), (byte) 12, (byte) 15, (byte) 2);
					animTicks[byte4] = 0;
					enemyType[byte4] = 4;
					return false;
				}
			}
            int token = 4;
			int j = 12;
			if (byte1 == 6) {
                token = 2;
				j = 7;
			} else if (byte1 == 7) {
                token = 3;
				j = 9;
			}
			setStateAction(enemies[byte4], (byte) 9, (byte) 1, enemies[byte4].getLayer(), (byte) token, (byte) j, (byte) 2);
			enemyType[byte4] = 3;
			// For kind 7 at low health, only byte0 3 takes the last hit; otherwise the hit still
			// counts but deals nothing.
			if (byte1 == 7 && byte0 != 3 && unitHealth[byte4] <= GameData.damage[3][byte1]) {
                return true;
			}
			unitHealth[byte4] -= GameData.damage[byte0][byte1];
            return true;
		}
		return false;
    }

	public boolean tryRangedAttack(int i, byte byte0, byte byte1) {
        byte byte4 = spawnData[levelIndex][i * 3 + 2];
		// Type 6 can only be hit by kind 7; types 3, 4 and 13 are excluded.
		if (gameState2 == 4 && enemyType[byte4] != -1 && enemyType[byte4] != 3 && enemyType[byte4] != 4 && (byte1 == 7 || enemyType[byte4] != 6) && enemyType[byte4] != 13 && unitAlive[byte4]) {
			bossPositions[byte4] = 0;
			bossFrames[byte4] = 0;
			activeIndex = i * 3;
			activeUnit = byte4;
			if (byte1 == 7) {
                int k = 50;
				switch (byte0) {
					case 1:
						k = 80;
						break;

					case 2:
						k = 80;
						break;
				}
				if (Math.abs(random.nextInt()) % 100 <= k && AnimatedSprite.containsFlag(enemies[byte4].getLayer(), hero.getLayer())) {
					setStateAction(enemies[byte4], (byte) 9, (byte) 1, enemies[byte4].getLayer(), (byte) 2, (byte) 8, (byte) 2);
					animTicks[byte4] = 0;
					enemyType[byte4] = 4;
					return false;
				}
                // Same reduction as the heavy attack: at low health and byte0 not 3 no damage is
                // applied, and state 19 is set only while canRetry is false.
                if (unitHealth[byte4] <= GameData.damage[3][byte1] && (unitHealth[byte4] > GameData.damage[3][byte1] || byte0 != 3)) {
	                    if( !canRetry )
                        	enemyType[byte4] = 19;
				} else {
					unitHealth[byte4] -= GameData.damage[byte0][byte1];
					enemyType[byte4] = 3;
				}
			} else {
				unitHealth[byte4] -= GameData.damage[byte0][byte1];
				enemyType[byte4] = 3;
			}
			return true;
		}
		return false;
	}

	public void faceTarget(int i, byte byte0, byte byte1) {
		// Equal x leaves layer and animation as they were.
		if (heroX < unitX[i]) {
            enemies[i].setLayer((byte) 1);
            enemies[i].setAnimation(byte1, false);
		} else if (heroX > unitX[i]) {
            enemies[i].setLayer((byte) 9);
            enemies[i].setAnimation(byte0, false);
		}
        enemies[i].setState((byte) 2);
	}

	public boolean moveTowardTarget(AnimatedSprite spr, byte byte0, int i, int j, short word0, byte byte1, byte byte2, int k) {
		int l = 0;
		int i1;
		int j1 = heroY;
		if (heroX < i) {
			// The goal x sits beside the hero on the unit's side, both half-widths apart minus the
			// reach offsets.
			i1 = (heroX + (hero.getHalfWidth() + spr.getHalfWidth())) - (GameData.reachOffset + GameData.actionOffsets[byte0][0]);
		} else {
			i1 = (heroX - (hero.getHalfWidth() + spr.getHalfWidth())) + GameData.reachOffset + GameData.actionOffsets[byte0][0];
		}
		if (moveUnitStep(spr, actionDuration(byte0), i, j, i1, j1, word0, bossHealth, 0, 0, byte1, byte2, k)) {
            return true;
		}
		return false;
    }

	public boolean attackWithJitter(AnimatedSprite spr, byte byte0, int i, int j, int k, int l, int i1, int j1, int k1, int l1, short word0, int i2, int j2, byte byte1, byte byte2, int l2) {
		if (moveUnitStep(spr, byte0, i, j, k, l, word0, (short) 0, i2, j2, byte1, byte2, l2)) {
			int i3 = Math.abs(random.nextInt());
			int j3 = Math.abs(random.nextInt());
			int k3 = i3 % k1;
			int l3 = j3 % l1;
			// Each result is always above its floor: with k1 10 and i1 3, a roll of 2 becomes 5
			// and a roll of 7 stays 7. k1 and l1 must be nonzero.
			itemPrices[l2] = k3 <= i1 ? i1 + 2 : k3;
			damageTable[l2] = l3 <= j1 ? j1 + 2 : l3;
			return true;
		}
		return false;
	}

	public void onUnitAction(int i, byte byte0, byte byte1, byte byte2, boolean flag) {
        dirty = true;
        byte token = 2;
    	hero.getHalfWidth();
		boolean flag2 = true;
		switch (byte0) {
            case 1:
            case 8:
                flag2 = false;
                break;

			case 2:
			case 3:
			case 4:
			case 7:
				consecutiveMoves++;
				if (enemyType[i] == 5) {
                    token = 13;
				}
				break;

			case 0:
			case 5:
			case 6:
				consecutiveMoves++;
				break;
		}
		// The third counted move in a row forces phase 13 and restarts the count; kinds 1 and 8
		// are not counted.
		if (consecutiveMoves > 2) {
            token = 13;
			consecutiveMoves = 0;
		}
		faceTarget(i, byte1, byte2);
		updateStatus(i, GameData.energyCost[difficulty][byte0], token, flag, flag2);
		enemies[i].setState((byte) 2);
	}

	public void updateStatus(int i, byte byte0, byte token, boolean flag, boolean flag1) {
		if (phase == 13) {
            return;
		}
		actionCount++;
		energy -= byte0;
		if (token == 13) {
            setHorizontalTarget((short) enemies[i].getLayer());
		}
		// The phase is only replaced when idle (0) or when flag forces it; phase 13 blocks every
		// change.
		if (phase == 0 || flag) {
            phase = token;
		}
	}

	public void setHorizontalTarget(short word0) {
		if (phase == 13) {
            return;
		}
		// mapHeight is set 20 pixels to the side matching the layer: +20 for 9, -20 for 1.
		if (word0 == 9) {
            mapHeight = heroX + 20;
		} else if (word0 == 1) {
            mapHeight = heroX - 20;
		}
	}

	/* Sets the per-axis step toward (k, l), clamped so it does not pass it; true once both axes have arrived */
	public boolean moveUnitStep(AnimatedSprite spr, byte action, int target, int j, int k, int l, short unitH, short unitW, int i1, int j1, byte byte0, byte byte1, int k1) {
		byte byte2 = 0;
		byte byte3;
		// A purely vertical move keeps the current facing, so the animation follows the layer the
		// sprite already has.
		if (spr.getLayer() == 1) {
			byte3 = byte1;
		} else {
			byte3 = byte0;
		}
		if (k == target) {
			byte2 |= 1;
			if (action == -1) {
				bossHealth = 0;
			} else {
				bossFrames[k1] = 0;
			}
		} else if (k < target) {
			byte3 = byte1;
			spr.setLayer((byte) 1);
			spr.setAnimation(byte3, false);
			spr.setState((byte) 2);
			if (action == -1) {
				bossHealth = (short) -unitH;
                if (k + unitW > target + bossHealth) {
                    bossHealth = (short) (k + unitW - target);
				}
			} else {
                bossFrames[k1] = (short) -unitH;
                if (k + unitW > target + bossFrames[k1]) {
                    bossFrames[k1] = (short) (k + unitW - target);
				}
			}
		} else if (k > target) {
			byte3 = byte0;
			spr.setLayer((byte) 9);
			spr.setAnimation(byte3, false);
			spr.setState((byte) 2);
			if (action == -1) {
				bossHealth = unitH;
				if (k + unitW < target + bossHealth) {
					bossHealth = (short) (k + unitW - target);
				}
			} else {
				bossFrames[k1] = unitH;
				if (k + unitW < target + bossFrames[k1]) {
                    bossFrames[k1] = (short) (k + unitW - target);
				}
			}
		}
		if (l == j) {
			byte2 |= 2;
			if (action == -1) {
				bossMaxHealth = 0;
			} else {
				bossPositions[k1] = 0;
			}
		} else if (l < j) {
			spr.setAnimation(byte3, false);
			spr.setState((byte) 2);
			if (action == -1) {
				bossMaxHealth = (short) -unitH;
				if (l + unitW > j + bossMaxHealth) {
					bossMaxHealth = (short) (l + unitW - j);
				}
			} else {
				bossPositions[k1] = (short) -unitH;
				if (l + unitW > j + bossPositions[k1]) {
					bossPositions[k1] = (short) (l + unitW - j);
				}
			}
		} else if (l > j) {
			spr.setAnimation(byte3, false);
			spr.setState((byte) 2);
			if (action == -1) {
				bossMaxHealth = unitH;
				if (l + unitW < j + bossMaxHealth) {
					bossMaxHealth = (short) (l + unitW - j);
				}
			} else {
				bossPositions[k1] = unitH;
				if (l + unitW < j + bossPositions[k1]) {
					bossPositions[k1] = (short) (l + unitW - j);
				}
			}
		}
		// Bit 1 marks x arrived and bit 2 y arrived; the step of an arrived axis is zeroed.
		return byte2 == 3;
    }

	public void resetLoading() {
		try {
			hasMap = false;

		} catch (Throwable throwable) {
			System.err.println(throwable);
			throwable.printStackTrace();
			errorLog += throwable;
			repaint();
			serviceRepaints();
		}
    }

	public void updateStats() {
		if (attempts != 0) {
			// Example: 3 hits of 4 shots gives 75, adding 750 plus bonus*25 to the score.
			accuracy = (bossTimer * 100) / attempts;
			if (accuracy > 100) {
                accuracy = 100;
			}
			if (bossTimer > attempts) {
                bossTimer = attempts;
			}
		} else {
            accuracy = 0;
		}
		currentScore += bonus * 25;
		currentScore += (((accuracy * 1000) / 100));
    }

	public void drawLevelComplete(Graphics g) {
		if (soundEnabled == 1) {
        	soundPlayer.stopAll();
        }
		// The message shows for 80 frames (0..79) before the level switches to state 6.
		if (dialogLength++ < 80) {
            fadingOut = true;
			drawMessage(g, new StringBuffer().append(getRaceName(levelIndex)).append(" completo!").toString(), 20);
		} else {
			dialogLength = 0;
			nextLevel = 6;
			gameState2 = 6;
		}
    }

 	public String getRaceName(byte byte0) {
		// Levels 0-3 and 4-7 map to the first two names, 8 to Dracula, 9-11 to the forest and
		// 12-15 to the castle; any other level gives "".
		if (byte0 < 4) {
            return GameText.parisName;
		}
		if (byte0 < 8) {
            return GameText.transylvaniaName;
		}
		if (byte0 < 9) {
            return GameText.draculaName;
		}
		if (byte0 < 12) {
            return GameText.forestName;
		}
		if (byte0 < 15) {
            return GameText.castleName;
		}
		if (byte0 == 15) {
            return GameText.castleName;
		} else {
            return "";
		}
	}

/******************TEXT DRAWING BEGIN*******************************/

	public void drawMessage(Graphics g, String s, int i) {
		if (fadingOut) {
            drawBlinkingText(g, s, i);
		}
    }

	public void drawBlinkingText(Graphics g, String s, int i) {
		g.setColor(0);
		g.fillRect(panelX, viewY, viewWidth, viewHeight);
		g.drawImage(backgroundImage, attackRange, attackCooldown, Graphics.HCENTER | Graphics.VCENTER);
		// Text toggles every i frames; with i at zero or below it stays as it is.
		if (i > 0 && blinkCounter2 % i == 0) {
            blinkOn = !blinkOn;
		}
		if (blinkOn) {
            g.setColor(0xffffff);
			g.drawString(s, centerX, centerY, Graphics.BOTTOM | Graphics.HCENTER);
		}
		// drawMessage must set fadingOut again each frame for the text to stay.
		fadingOut = false;
		blinkCounter2++;
	}

/******************TEXT DRAWING END*******************************/

	public int[] getStats() {
		// Each call adds the bonus and accuracy to the score again.
		updateStats();
		return (new int[] {
            bossTimer, attempts, accuracy, bonus
		});
	}

	public int computeClipFlags(int i, int j, int k, byte byte0, short word0, short word1) {
		int l = 0;
		// Bits: 1 left of the margin, 2 right of it, 4 above the level floor top, 8 within 24
		// pixels of the view bottom. Level 8 skips the vertical checks, and state 9 skips the
		// right check and, on level 8, the left.
		int i1 = (panelX + k) - word0;
		int j1 = (panelX + viewWidth) - k + word0;
		switch (byte0) {
            default:
                break;

			case -1:
			case 2:
				if (i < i1 && (levelIndex != 8 || gameState2 != 9)) {
                    l |= 1;
				} else if (i > j1 && gameState2 != 9) {
                    l |= 2;
				}
				if (levelIndex != 8) {
					if (j < GameData.floorTop[levelIndex]) {
                        l |= 4;
					} else if (j > (viewY + viewHeight) - 24) {
                        l |= 8;
					}
				}
				break;
		}
		return l;
	}
}
