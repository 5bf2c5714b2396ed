package unnamed;

import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import java.util.Timer;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends FullCanvas implements Runnable,
		CommandListener {

	public static int currentLevel;

	public static int blinkCounter;

	public static Image[] images;

	public static final String[] actFilePaths = { "/1.act", "/2.act", "/3.act",
			"/4.act", "/5.act" };

	/**
	 * One entry per level (levelIndex 0 to 16): the number of spawn triples findEnemy reads.
	 */
	public static final byte[] actionCounts = { 5, 7, 3, 1, 1, 4, 4, 5, 2, 3, 6,
			1, 5, 6, 5, 5, 9 };

	private DisplayHolder level = null;

	private Timer timer = null;

	public GameCanvas currentScreen = null;

	public int comboCount = 0;

	private Image wolfImage;

	private Image pigmyImage;

	private Image chestImage;

	private Image finalImage;

	private Image background;

	private Image[] frames;

	private AnimatedSprite[] enemies;

	private AnimatedSprite hero;

	private ScrollingImage chestHotspot;

	private ScrollingImage gateHotspot;

	private ScrollingImage hazardC;

	private ScrollingImage cryptHotspot;

	private ScrollingImage bookHotspot;

	private ScrollingImage[] actionButtons;

	private ScrollingImage candleHotspot;

	private Random random = new Random();

	private byte levelIndex;

	private byte difficulty;

	private byte phase2;

	private byte nextPhase;

	private int panelX;

	private int viewY;

	private int viewWidth;

	private int viewHeight;

	private int heroX;

	private int heroY;

	private byte cursor;

	private short bossHealth;

	private byte phase;

	private byte animFrame2;

	private byte cursorIndex;

	private byte blinkTimer;

	private byte aimDirX;

	private byte aimDirY;

	private short energy;

	private byte ammo;

	private byte bossPhase;

	private boolean bossMode;

	private boolean[] actionEnabled = new boolean[3];

	private boolean[] unitAlive;

	private int[] unitX;

	private int[] unitY;

	private short[] unitSpeed;

	private byte[] enemyType;

	private int bonus;

	private boolean canRetry;

	private int barHeight;

	private int barY;

	private boolean finalShown = false;

	private byte loadAttempts = 0;

	public Image backdrop;

	/**
	 * Walks spawnData[levelIndex] as triples (type at +0, enemy index at +2) and returns the
	 * triple number i, not the enemy index. Returns -1 when nothing is in reach or when action is
	 * not 1, 2, 6 or 9.
	 */
	public int findEnemy(byte action) {
		int h = hero.getHalfWidth();
		int range = 4;
		int z = 1;
		for (int i = 0; i < actionCounts[levelIndex]; i++) {
			int base = i * 3;
			byte k = spawnData[levelIndex][base + 2];
			int h_2 = enemies[k].getHalfWidth();
			byte type = spawnData[levelIndex][base];
			switch (action) {
			case 1:

				// Once any enemy shares a layer flag with the hero, z stays 0 for every later
				// enemy in this scan.
				if (AnimatedSprite.containsFlag(hero.getLayer(), enemies[k]
						.getLayer()))
					z = 0;
				// Horizontal checks widen the hero's half-width by twice the enemy's absolute
				// speed.
				if (unitX[k] < heroX
						&& canReachEnemy(k, h + 2 * Math.abs(unitSpeed[k]),
								h_2, GameTables.reachMargin,
								GameTables.enemyMargins[type][z]))
					return i;
				break;

			case 2:

				if (unitY[k] < heroY
						&& canReachEnemy(k, h, h_2, GameTables.reachMargin,
								GameTables.enemyMargins[type][z]))
					return i;
				break;

			case 6:

				if (unitY[k] > heroY
						&& canReachEnemy(k, h, h_2, GameTables.reachMargin,
								GameTables.enemyMargins[type][z]))
					return i;
				break;

			case 9:

				if (AnimatedSprite.containsFlag(hero.getLayer(), enemies[k]
						.getLayer()))
					z = 0;
				if (unitX[k] > heroX
						&& canReachEnemy(k, h + 2 * Math.abs(unitSpeed[k]),
								h_2, GameTables.reachMargin,
								GameTables.enemyMargins[type][z]))
					return i;
				break;

			default:

				break;
			}
		}
		return -1;
	}

	/**
	 * Example: h=10, h2=8, shift=2 and extra=3 give a reach of 13 pixels. The rows must also be
	 * within 4, and the enemy must be alive with enemyType not -1.
	 */
	public boolean canReachEnemy(int i, int h, int h2, byte shift, byte extra) {
		if (Math.abs(unitX[i] - heroX) <= h + h2 - shift - extra)
			if (Math.abs(heroY - unitY[i]) <= 4)
				if (unitAlive[i] && enemyType[i] != -1)
					return true;
		return false;
	}

	/**
	 * All three branches apply one test: the hero must be within 15 pixels of the button's x and
	 * of its bottom edge.
	 */
	public boolean isPlatformNear(byte platform) {
		if (platform == 0) {

			if (Math.abs(heroX - actionButtons[platform].x) < 15)
				if (Math.abs(heroY
						- (actionButtons[platform].y + actionButtons[platform]
								.getHeight())) < 15)
					return true;
			return false;
		} else if (platform == 1) {

			if (Math.abs(heroX - actionButtons[platform].x) < 15)
				if (Math.abs(heroY
						- (actionButtons[platform].y + actionButtons[platform]
								.getHeight())) < 15)
					return true;
			return false;
		} else {

			if (Math.abs(heroX - actionButtons[platform].x) < 15)
				if (Math.abs(heroY
						- (actionButtons[platform].y + actionButtons[platform]
								.getHeight())) < 15)
					return true;
			return false;
		}

	}

	public void useAction(byte platform) {

		switch (platform) {
		case 0:

			// Energy is capped at 100. A full bar returns before the bonus is counted and before
			// the button is used up.
			if (energy >= 100)
				return;
			else {
				energy += GameTables.energyRefill[difficulty];
				if (energy > 100) {
					energy = 100;
				}
			}

			break;

		case 1:

			if (bossMode || ammo == 6)
				return;
			else {
				// Sets ammo to exactly 6, whatever it held before. The early return above skips
				// the bonus when ammo is already full or in boss mode.
				ammo += (6 - ammo);
				bossPhase = 1;
			}

			break;

		case 2:

			if (bossMode || ammo == 8)
				return;
			else {
				ammo += (8 - ammo);
				bossPhase = 2;
			}

			break;

		default:

			break;
		}
		bonus++;

		// A used button is disabled and hidden, so each platform action works once.
		actionEnabled[platform] = false;
		actionButtons[platform].setVisible(false);
	}

	/**
	 * True for 0, 6, 9 and any value outside 1 to 5, 7 and 8.
	 */
	public boolean isInstantAction(byte action) {
		boolean z = true;
		switch (action) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 7:
		case 8:
			z = false;
			break;
		default:
			break;
		}
		return z;
	}

	/**
	 * Returns 2 for 0, 1 and 6, returns 1 for 2 to 5, 7 and 8, and returns -1 otherwise.
	 */
	public byte actionDuration(byte action) {
		byte h = -1;
		switch (action) {
		case 0:
		case 1:
		case 6:
			h = 2;
			break;
		case 2:
		case 3:
		case 4:
		case 5:
		case 7:
		case 8:
			h = 1;
			break;
		default:
			break;
		}
		return h;
	}

	public int pickSpawnX(AnimatedSprite spr, byte target) {
		int x = panelX + spr.getHalfWidth();
		int x2 = panelX + viewWidth - spr.getHalfWidth();
		// Example: panelX 0, half-width 8 and viewWidth 128 give x=8 and x2=120. val is then 0 to
		// 119, and anything up to 8 becomes 10.
		int val = Math.abs(random.nextInt()) % x2;
		if (val <= x)
			val = x + 2;
		return val;
	}

	/**
	 * Band 1 runs from the view top plus one frame height down to the level's horizon. Band 2 runs
	 * from the horizon to the view bottom.
	 */
	public int pickSpawnY(AnimatedSprite spr, byte platform) {
		int y = 0;
		int y2 = 0;
		switch (platform) {
		case 1:
			y = viewY + spr.getFrameHeight();
			y2 = GameTables.horizonY[levelIndex];
			break;
		case 2:
			y = GameTables.horizonY[levelIndex];
			y2 = viewY + viewHeight;
			break;
		default:
			break;
		}
		// platform must be 1 or 2; any other value leaves y2 at 0, and the modulo throws
		// ArithmeticException.
		int val = Math.abs(random.nextInt()) % y2;
		if (val <= y)
			val = y + 2;
		return val;
	}

	public void idle() {
	}

	public void updatePhysics() {

		int j = 0;
		int i = 0;
		int layer = 3;
		boolean dirX = false;
		boolean dirY = false;
		if (animFrame2 < 16) {
			animFrame2++;
		} else {
			animFrame2 = 0;
		}

		// aimDirX cycles -1, 0, 1 and dirX is true only on the 0 tick, so the crypt and book
		// hotspots show one tick in three.
		if (aimDirX < 0)
			aimDirX++;
		else if (aimDirX < 1) {
			dirX = true;
			aimDirX++;
		} else
			aimDirX = -1;

		if (aimDirY < 0)
			aimDirY++;
		else if (aimDirY < 1) {
			dirY = true;
			aimDirY++;
		} else
			aimDirY = -1;

		// blinkTimer runs -2 to 2, giving j = +1, +1, -1, -1, 0 over five ticks, so this bob nets
		// to zero and the hotspots return to their rows.
		if (blinkTimer < 0) {
			j = 1;
			blinkTimer++;
		} else if (blinkTimer < 2) {
			j = -1;
			blinkTimer++;
		} else
			blinkTimer = -2;

		// cursorIndex runs -1 to 1, giving i = +1, -1, 0; a faster bob, also with zero net drift.
		if (cursorIndex < 0) {
			i = 1;
			cursorIndex++;
		} else if (cursorIndex < 1) {
			i = -1;
			cursorIndex++;
		} else
			cursorIndex = -1;

		// While phase2 is 9, everything slides right 3 pixels per tick, the hero included, so the
		// hero stays aligned with the scenery.
		if (phase2 == 9) {

			gateHotspot.setOffset(gateHotspot.x + layer, gateHotspot.y + j);
			cryptHotspot.setOffset(cryptHotspot.x + layer, cryptHotspot.y
					+ j);
			bookHotspot.setOffset(bookHotspot.x + layer, bookHotspot.y + j);

			chestHotspot.setOffset(chestHotspot.x
					+ layer, chestHotspot.y + i);
			hazardC.setOffset(hazardC.x + layer, hazardC.y);
			heroX += layer;
		} else {
			gateHotspot.setOffset(gateHotspot.x, gateHotspot.y + j);
			cryptHotspot.setOffset(cryptHotspot.x, cryptHotspot.y
					+ j);
			bookHotspot.setOffset(bookHotspot.x, bookHotspot.y + j);

			chestHotspot.setOffset(chestHotspot.x, chestHotspot.y + i);
		}
		cryptHotspot.setVisible(dirX);
		bookHotspot.setVisible(dirX);
		hazardC.setVisible(dirY);
		if (heroX < GameTables.rowYs[4])
			heroY += j;
		else
			heroY += i;

		for (int j2 = 0; j2 < 3; j2++) {
			int y = actionButtons[j2].y;
			int x;
			if (phase2 == 9)
				x = actionButtons[j2].x + layer;
			else
				x = actionButtons[j2].x;
			if (x < GameTables.rowYs[4])
				actionButtons[j2].setOffset(x, y + j);
			else
				actionButtons[j2].setOffset(x, y + i);

		}
		// The slide ends once the gate is a full width past the right edge of the view; phase2 and
		// nextPhase then both become 5.
		if ((phase2 == 9)
				&& (gateHotspot.x > panelX + viewWidth + gateHotspot.getWidth())) {
			phase2 = 5;
			nextPhase = 5;
		}
	}

	public void loadBackdrop() {
		// Only levels 15 and 16 use the backdrop. After five calls, failed ones included,
		// finalShown stops further attempts.
		if (finalShown || (levelIndex != 15 && levelIndex != 16))
			return;
		else {

			try {
				backdrop = images[3];
			} catch (Exception e) {
				System.err.println("Error loading image" + e);
				e.printStackTrace();
			}
			loadAttempts++;
			if (loadAttempts >= 5) {
				finalShown = true;
				resetLoading();
			}
		}
	}

	public void updateBoss() {
		// Uses the candle's position from before this step's 1-pixel move left.
		int a = candleHotspot.x;
		candleHotspot.moveTo(a - 1, 28);
		if (canRetry)
			if (a <= 5 && phase != 15 && !bossMode) {
				setStateAction(hero, (byte) 9, (byte) 1, hero.getLayer(),
						(byte) 24, (byte) 27, (byte) 2);
				phase = 15;
				bossMode = true;
				blinkCounter = 0;
			} else if (a > 5 && a < 30 && bossMode) {
				setStateAction(hero, (byte) 9, (byte) 1, hero.getLayer(),
						(byte) 11, (byte) 13, (byte) 2);
				phase = 15;
				bossMode = false;
				blinkCounter = 0;
			}
		// wraps the scrolling hotspot back to the right edge
		if (a < -25)
			candleHotspot.moveTo(37, 28);
	}

	public byte zoneOf(int x) {
		int y = hero.getHalfWidth();

		if (heroX - y <= GameTables.rowYs[1]) {
			return 0;
		}

		if (heroX + y < GameTables.rowYs[2]) {
			return 1;
		}

		if (heroX - y < GameTables.rowYs[3]) {
			return 2;
		}

		if (heroX + y <= GameTables.rowYs[3]) {
			return 3;
		}

		if (heroX + y >= GameTables.rowYs[3]) {
			return 4;
		}
		return -1;
	}

	// steps the hero from one screen section to the neighbouring one
	public void updateHeroState() {
		// The entry Y follows the hotspots' current bob: gateHotspot.y minus 159 for sections 0 to
		// 3, and chestHotspot.y minus 169 for section 4.
		int i = (gateHotspot.y - 159);

		int h = (chestHotspot.y - 169);
		int val = hero.getHalfWidth();
		// cursor is the hero's section, 0 to 4. comboCount 5 or 56 moves right, 2 or 51 moves
		// left, and the hero is placed at the entry edge of the new section.
		switch (cursor) {

		case 0:
			if (heroX > val - 2
					&& (comboCount == 5 || comboCount == 56)) {
				cursor = 1;
				heroX = (GameTables.rowYs[1] + val);
				heroY = (GameTables.colXs[1] + i);
			}
			break;

		case 1:
			if (heroX - val <= GameTables.rowYs[1]
					&& (comboCount == 2 || comboCount == 51)) {
				phase = 10;
				cursor = 0;
				bossHealth = 0;
				heroX = (val - 2);
				heroY = (GameTables.colXs[0] + i);
				break;
			}
			if (heroX + val >= GameTables.rowYs[2] + 10
					&& (comboCount == 5 || comboCount == 56)) {
				phase = 10;
				cursor = 2;
				bossHealth = 0;
				heroX = (GameTables.rowYs[2] + val);
				heroY = (GameTables.colXs[2] + i);
			}
			break;

		case 2:
			if (heroX - val < GameTables.rowYs[2]
					&& (comboCount == 2 || comboCount == 51)) {
				cursor = 1;

				heroX = (GameTables.rowYs[2] + 10 - val);
				heroY = (GameTables.colXs[1] + i);
				break;
			}

			if (heroX + val > GameTables.rowYs[2]
					&& (comboCount == 5 || comboCount == 56)) {
				cursor = 3;

				heroX = (GameTables.rowYs[3] + val);
				heroY = (GameTables.colXs[3] + i);
			}
			break;

		case 3:
			if (heroX - val < GameTables.rowYs[3]
					&& (comboCount == 2 || comboCount == 51)) {
				phase = 10;
				cursor = 2;
				bossHealth = 0;
				heroX = (GameTables.rowYs[2] + val);
				heroY = (GameTables.colXs[2] + i);
				break;
			}

			if (heroX + val >= GameTables.rowYs[3]
					&& (comboCount == 5 || comboCount == 56)) {
				cursor = 4;

				heroX = (GameTables.rowYs[4] + val - 5);
				heroY = (GameTables.colXs[4] + h);
			}
			break;

		case 4:
			if (heroX <= GameTables.rowYs[4] + val
					&& (comboCount == 2 || comboCount == 51)) {
				cursor = 3;

				heroX = (GameTables.rowYs[3] + val + 2);
				heroY = (GameTables.colXs[3] + i);
				break;
			}
			// Section 4 has no right exit; heroX is pulled back whenever it passes rowYs[4].
			if (heroX > GameTables.rowYs[4])
				heroX = (GameTables.rowYs[4] + val - 5);
			break;

		default:
			break;
		}
	}

	public void setHeroFrame(boolean flag) {
		hero.reset();
		// The layer is read before reset() and reapplied after the sheet swap, together with the
		// stored hero position.
		byte layer = hero.getLayer();
		if (flag)
			hero.setImage(wolfImage, 16, (byte) 16, chestData);
		else
			hero.setImage(background, 30, (byte) 30, actionScripts);
		hero.setLayer(layer);
		hero.setOffsetX(heroX);
		hero.setOffsetY(heroY);
		phase = 0;
	}

	private void setStateAction(AnimatedSprite sprite, byte action,
			byte alt_action, byte state, byte action_anim, byte other_anim,
			byte sprite_state) {

		// When state matches neither action, the sprite is left unchanged.
		if (state == action) {
			sprite.setAnimation(action_anim, false);
			sprite.setState(sprite_state);
		} else if (state == alt_action) {
			sprite.setAnimation(other_anim, false);
			sprite.setState(sprite_state);
		}
	}

	private void playStateAction(AnimatedSprite sprite, byte action,
			byte alt_action, byte state, byte action_anim, byte other_anim,
			byte sprite_state) {

		if (state == action) {
			sprite.setFrameColumn(action_anim);
			sprite.setState(sprite_state);
		} else if (state == alt_action) {
			sprite.setFrameColumn(other_anim);
			sprite.setState(sprite_state);
		}
	}

	private void drawLetterbox(Graphics g, int lineColor) {

		// Clip and colour are saved and restored, so the caller's drawing state is untouched.
		int ss_clipX = g.getClipX();
		int ss_clipY = g.getClipY();
		int ss_clipW = g.getClipWidth();
		int ss_clipH = g.getClipHeight();
		int color = g.getColor();
		g.setColor(lineColor);

		g.setClip(0, 0, viewWidth, viewHeight);
		g.fillRect(0, 0, viewWidth, barHeight);
		g.fillRect(0, barY, viewWidth, barHeight);

		g.setColor(color);
		g.setClip(ss_clipX, ss_clipY, ss_clipW, ss_clipH);
	}

}
