package unnamed;

import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas that draws the menus and the level view. Most render state is static, so it
 * is shared by every instance and persists between screens.
 */
public class GameScreen extends FullCanvas implements Runnable, CommandListener{

	public static Image[] images;
	public static int defaultCount = 2;
	// number of extra tile columns drawn after the first one
	public static int playerSpeed = 7;
	public static SoundPlayer soundPlayer;
	// a level whose entry is 0 is shown greyed out in the level list
	public static byte[] unlockedLevels = {0, 0, 0, 0, 0, 0};
	public static final byte[][] stepPatterns = {{1, 2}, {2, 2, 3}, {1, 0}, {2, 0, 1}};

	private Image background;
	private Image finalImage;
	private Image mapImage;
	private String errorLog = "";
	private Actor cursor2;
	private Actor enemies[];
	private Actor hero;
	private MenuButton blastSprite;
	private MenuButton chestHotspot;
	private MenuButton gateHotspot;
	private MenuButton hazardC;
	private MenuButton cryptHotspot;
	private MenuButton bookHotspot;
	private MenuButton actionButtons[];
	private MenuButton coffinHotspot;
	private MenuButton candleHotspot;
	private MenuButton bossSprite;
	private byte levelIndex;
	private byte phase2;
	private int viewWidth;
	private int viewHeight;
	private int attackRange;
	private boolean countdownDone;
	private int heroY;
	private byte ammo2;
	private boolean actionEnabled[] = {false,false,false};
	private int unitY[];
	private byte activeCount;
	private boolean finalShown = false;
	private boolean escapedAny = false;

	public static int screenWidth;
	public static int screenHeight;
	public static int optionIndex;
	public static int levelCursor;
	public static byte helpPage;
	public static byte soundEnabled = 1;
	public static byte defaultLevel = 1;

	public Image backdrop;

	public static int tileRows;
	public static int frameIndex;
	public static int mapWidth;
	public static int mapHeight2;
	public static int cameraX2;
	public static int cameraY;

	public static int tileSize2 = 24;

	// tiles per column of the level map
	public static int fontSize = 10;

	/**
	 * Draws the six level names. The row under levelCursor is blue, other unlocked rows white, and
	 * locked rows grey. A levelCursor outside 0..5 highlights no row.
	 */
	public void drawLevelSelect(Graphics g)
	{
		int startpoint = 60;
		int index = 0;

		g.setColor(255,255,255);
		// The cursor test comes before the lock test, so a locked level under the cursor still
		// shows blue rather than grey.
		if (levelCursor == index) {
			g.setColor(0x0000FF);
		} else {
			g.setColor(0xFFFFFF);
		}
		if (unlockedLevels[index] == 0 && levelCursor != index)
			g.setColor(0xABABAB);
		// index++ is evaluated after the y position is taken, so row k sits at y = 60 + 20*k. For
		// example, the sixth row is at 160.
		g.drawString(
			"Parigi",
			screenWidth / 2,
			startpoint + index++ * 20,
			Graphics.HCENTER | Graphics.TOP
		);
		if (levelCursor == index) {
			g.setColor(0x0000FF);
		} else {
			g.setColor(0xFFFFFF);
		}
		if (unlockedLevels[index] == 0 && levelCursor != index)
			g.setColor(0xABABAB);
		g.drawString(
			"Transilvania",
			screenWidth / 2,
			startpoint + index++ * 20,
			Graphics.HCENTER | Graphics.TOP
		);
		if (levelCursor == index) {
			g.setColor(0x0000FF);
		} else {
			g.setColor(0xFFFFFF);
		}
		if (unlockedLevels[index] == 0 && levelCursor != index)
			g.setColor(0xABABAB);
		g.drawString(
			"Diligenza",
			screenWidth / 2,
			startpoint + index++ * 20,
			Graphics.HCENTER | Graphics.TOP
		);
		if (levelCursor == index) {
			g.setColor(0x0000FF);
		} else {
			g.setColor(0xFFFFFF);
		}
		if (unlockedLevels[index] == 0 && levelCursor != index)
			g.setColor(0xABABAB);
		g.drawString(
			"Foresta",
			screenWidth / 2,
			startpoint + index++ * 20,
			Graphics.HCENTER | Graphics.TOP
		);
		if (levelCursor == index) {
			g.setColor(0x0000FF);
		} else {
			g.setColor(0xFFFFFF);
		}
		if (unlockedLevels[index] == 0 && levelCursor != index)
			g.setColor(0xABABAB);
		g.drawString(
			"Castello",
			screenWidth / 2,
			startpoint + index++ * 20,
			Graphics.HCENTER | Graphics.TOP
		);
		if (levelCursor == index) {
			g.setColor(0x0000FF);
		} else {
			g.setColor(0xFFFFFF);
		}
		if (unlockedLevels[index] == 0 && levelCursor != index)
			g.setColor(0xABABAB);
		g.drawString(
			"Il Laboratorio di Dracula",
			screenWidth / 2,
			startpoint + index++ * 20,
			Graphics.HCENTER | Graphics.TOP
		);

		g.setColor(255,255,255);
		g.drawString("Indietro", 4, screenHeight - 17, Graphics.TOP | Graphics.LEFT);
		g.drawString("Seleziona", screenWidth - 60, screenHeight - 17, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Draws three option rows at y 60, 80 and 100. optionIndex 0..2 selects which row is blue.
	 */
	public void drawOptions(Graphics g)
	{
		g.setColor(255,255,255);
		int startpoint = 60;
		if (optionIndex == 0)
		{
			g.setColor(0x0000FF);
		} else {
			g.setColor(255,255,255);
		}

		g.drawString(
			"Info",
			screenWidth / 2,
			startpoint,
			Graphics.HCENTER | Graphics.TOP
		);
		if (optionIndex == 1)
		{
			g.setColor(0x0000FF);
		} else {
			g.setColor(255,255,255);
		}

		g.drawString(
			("Suoni  "+(soundEnabled==1? "On": "Off")),
			screenWidth / 2,
			startpoint + 20,
			Graphics.HCENTER | Graphics.TOP
		);

		if (optionIndex == 2)
		{
			g.setColor(0x0000FF);
		} else {
			g.setColor(255,255,255);
		}

		// Only defaultLevel values 0, 1 and 2 have a label. Any other value leaves the third row
		// blank.
		if (defaultLevel == 0)
			g.drawString(
				"Facile",
				screenWidth / 2,
				startpoint + 40,
				Graphics.HCENTER | Graphics.TOP
			);
		if (defaultLevel == 1)
			g.drawString(
				"Normale",
				screenWidth / 2,
				startpoint + 40,
				Graphics.HCENTER | Graphics.TOP
			);
		if (defaultLevel == 2)
			g.drawString(
				"Esperto",
				screenWidth / 2,
				startpoint + 40,
				Graphics.HCENTER | Graphics.TOP
			);

		g.setColor(255,255,255);
		g.drawString("Indietro", 2, screenHeight - 15, Graphics.TOP | Graphics.LEFT);
		g.drawString("Seleziona", screenWidth - 60, screenHeight - 17, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Pages 0..6 are drawn by helpPage. Any other value shows only the title and the soft-key
	 * labels. The anchor 0x11 is HCENTER|TOP.
	 */
	public void drawHelp(Graphics g)
	{
		int y = 28;
		g.setColor(255,255,255);
		g.drawString("AIUTO", screenWidth / 2, 32, 0x11);

		if (helpPage == 0)
		{
			g.drawString("Van Helsing, un mercenario",screenWidth / 2,y+24,0x11);
			g.drawString("divino contro il male, viene",screenWidth / 2,y+42,0x11);
			g.drawString("mandato su una missione dove", screenWidth / 2, y+60, 0x11);
			g.drawString("potrebbe scoprire la verit\u00e0",screenWidth / 2,y+78,0x11);
			g.drawString("su se stesso, il suo passato," , screenWidth / 2,y+96,0x11);
			g.drawString("suo destino. La sua missione", screenWidth / 2, y+114, 0x11);
			g.drawString("consiste nell'annientare il", screenWidth / 2, y+132, 0x11);
		}
		if (helpPage == 1)
		{
			g.drawString("suo famigerato nemico Conte", screenWidth / 2, y+24, 0x11);
			g.drawString("Vlasdislaus Dracula, prima", screenWidth / 2, y+42, 0x11);
			g.drawString("che riesca a propagare il",screenWidth/2,y+60,0x11);
			g.drawString("dono della vita eterna nei", screenWidth / 2, y+78, 0x11);
			g.drawString("suoi migliaia di seguaci",screenWidth / 2, y+96, 0x11);
			g.drawString("chiaramente una catastrofe",screenWidth / 2, y+114, 0x11);
			g.drawString("per l'umanit\u00e0 se riuscir\u00e0", screenWidth / 2, y+132, 0x11);
			g.drawString("nel suo intento", screenWidth / 2, y+150, 0x11);
		}
		if (helpPage == 2)
		{
			g.drawString("Controlli", screenWidth / 2, y+24, 0x11);
			g.drawString("Su", 25, y+43, Graphics.TOP | Graphics.LEFT);
			g.drawString("Muovi sopra",75,y+43,Graphics.TOP | Graphics.LEFT);
			g.drawString("Giu",25,y+59,Graphics.TOP|Graphics.LEFT);
			g.drawString("Muovi in basso",75,y+59,Graphics.TOP|Graphics.LEFT);
			g.drawString("Sinistra", 25, y+75, Graphics.TOP | Graphics.LEFT);
			g.drawString("Vai a sinistra",75,y+75,Graphics.TOP | Graphics.LEFT);
			g.drawString("Destra", 25, y+91, Graphics.TOP | Graphics.LEFT);
			g.drawString("Vai a destra",75,y+91,Graphics.TOP | Graphics.LEFT);
			g.drawString("OK",25,y+107,Graphics.TOP|Graphics.LEFT);
			g.drawString("Attacco / Spara",75,y+107,Graphics.TOP|Graphics.LEFT);
		}
		if (helpPage == 3)
		{
			g.drawString("Armi da sparo", screenWidth / 2, y+24, 0x11);
			g.drawString("Direzionali", screenWidth / 2, y+40, 0x11);
			g.drawString("1", 25, y+56, Graphics.TOP | Graphics.LEFT);
			g.drawString("Spara in ",65,y+56,Graphics.TOP | Graphics.LEFT);
			g.drawString("diagonale sinistra", 65, y+72, Graphics.TOP | Graphics.LEFT);
			g.drawString("*/#", 25, y+88, Graphics.TOP | Graphics.LEFT);
			g.drawString("Spara direttamente",65,y+88,Graphics.TOP | Graphics.LEFT);
			g.drawString("sopra", 65, y+104, Graphics.TOP | Graphics.LEFT);
			g.drawString("0", 25, y+120, Graphics.TOP | Graphics.LEFT);
			g.drawString("Spara in ",65,y+120,Graphics.TOP | Graphics.LEFT);
			g.drawString("diagonale / destra", 65, y+136, Graphics.TOP | Graphics.LEFT);
		}
		if (helpPage == 4)
		{
			g.drawString("Armi da sparo", screenWidth / 2, y+24, 0x11);
			g.drawString("Direzionali", screenWidth / 2, y+40, 0x11);
			g.drawString("2", 25, y+56, Graphics.TOP | Graphics.LEFT);
			g.drawString("Attacco / Spara",65,y+56,Graphics.TOP | Graphics.LEFT);
			g.drawString("Sinistra", 65, y+72, Graphics.TOP | Graphics.LEFT);
			g.drawString("9", 25, y+88, Graphics.TOP | Graphics.LEFT);
			g.drawString("Attacco / Spara",65,y+88,Graphics.TOP | Graphics.LEFT);
			g.drawString("Destra", 65, y+104, Graphics.TOP | Graphics.LEFT);
		}
		if (helpPage == 5)
		{
			g.drawString("Diligenza", screenWidth / 2, y+24, 0x11);
			g.drawString("D-mouse su", 10, y+56, Graphics.TOP | Graphics.LEFT);
			g.drawString("Spara direttamente",60,y+72,Graphics.TOP | Graphics.LEFT);
			g.drawString("sopra", 60, y+88, Graphics.TOP | Graphics.LEFT);
			g.drawString("D-mouse In gi\u00f9", 10, y+104, Graphics.TOP | Graphics.LEFT);
			g.drawString("ti abbassi", 60, y+120, Graphics.TOP | Graphics.LEFT);
		}
		if (helpPage == 6)
		{
			g.drawString("Suggerimento", screenWidth / 2, y+24, 0x11);
			g.drawString("la balestra pu\u00f2 sparare", screenWidth / 2, y+56, 0x11);
			g.drawString("in diagonale & orizzontale,", screenWidth / 2, y+72, 0x11);
			g.drawString("la rivoltella - solo", screenWidth / 2, y+88, 0x11);
			g.drawString("in orizzontale", screenWidth / 2, y+104, 0x11);
		}
		g.drawString("Menu", 4, screenHeight - 17, Graphics.TOP | Graphics.LEFT);
		// Page 6 is the last page, so it shows no "next" label.
		if (helpPage < 6)
			g.drawString("Prossimo", screenWidth - 50, screenHeight - 17, Graphics.TOP | Graphics.LEFT);
	}

	public void drawCredits(Graphics g)
	{
		g.setColor(255, 255, 255);
		int y = 27;
		g.drawString("CREDITS", screenWidth / 2, 32, 0x11);
		g.drawString("Van Helsing \u00e8 un marchio", screenWidth / 2, y+22, 0x11);
		g.drawString("registrato con diritti ",screenWidth / 2, y+38,0x11);
		g.drawString("appartenenti a Acme ",screenWidth / 2, y+54,0x11);
		g.drawString("Pictures Licenza di Acme" ,screenWidth / 2, y+70,0x11);
		g.drawString("Pictures Licenze LLP. Tutti", screenWidth / 2, y+86, 0x11);
		g.drawString("i diritti sono riservati", screenWidth / 2, y+102, 0x11);
		g.drawString("Sviluppato da: Studio Alfa in",screenWidth / 2, y+118,0x11);
		g.drawString("associazione con Studio Beta",screenWidth/2,y+134,0x11);
		g.drawString("e Studio Gamma Ltd.", screenWidth / 2, y+150, 0x11);
		g.drawString("Menu", 4, screenHeight - 17, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Picks the music by level index: 0..7, 8..11, 12..14 and 15..16 each start a different track.
	 * An index outside 0..16 starts none.
	 */
	public void updateCurrentLevel()
	{
		if (levelIndex >= 0 && levelIndex <= 7)
		{
			soundPlayer.playParis();
		} else
		if (levelIndex >= 8 && levelIndex <= 11)
		{
			soundPlayer.playForest();
		} else
		if (levelIndex >= 12 && levelIndex <= 14)
		{
			soundPlayer.playCastle();
		} else
		if (levelIndex == 15 || levelIndex == 16)
		{
			soundPlayer.playDracula();
		}
	}

	// Tiles 1..20 are 24x24 cells cut from the backdrop sheet, five cells per row;
	// negative tiles are plain coloured squares.
	public void drawTiles(Graphics g)
	{
		// Covers the tile indices from cameraX2 up to, but not including, cameraY. renderFrame
		// sets these 10 apart, which is one column of fontSize tiles.
		for (int i = cameraX2; i < cameraY; ++i)
		{
			// Tile i sits in column i / fontSize and row i % fontSize. With a size of 24 and
			// fontSize 10, i = 23 gives column 2, row 3, so it lands at x = 48 + mapWidth and y =
			// 72 + mapHeight2.
			tileRows = tileSize2 * (i / fontSize) + mapWidth;
			frameIndex = tileSize2 * (i % fontSize) + mapHeight2;

			switch (levelTiles[levelIndex][i])
			{
				case -41:
					g.setColor(0xA0CBF8);
					g.fillRect(tileRows, frameIndex, 24, 24);
					break;
				case -4:
					g.setColor(0xA0CBF8);
					g.fillRect(tileRows, frameIndex, 24, 24);
					break;
				case -3:
					g.setColor(0x8ACBF8);
					g.fillRect(tileRows, frameIndex, 24, 24);
					break;
				case -2:
					g.setColor(0xADB5B5);
					g.fillRect(tileRows, frameIndex, 24, 24);
					break;
				case -1:
					g.setColor(0xDDDDDD);
					g.fillRect(tileRows, frameIndex, 24, 24);
					break;
				case 1:
					// The clip limits the sheet to one 24x24 cell. It is reset to the full screen
					// afterwards so that later drawing is not cut off.
					g.setClip(tileRows, frameIndex, 24, 24);
					g.drawImage(backdrop, tileRows, frameIndex, Graphics.TOP|Graphics.LEFT);
					g.setClip(0, 0, screenWidth, screenHeight);
					break;
				case 2:
					g.setClip(tileRows, frameIndex, 24, 24);
					g.drawImage(backdrop, tileRows - 24, frameIndex, Graphics.TOP|Graphics.LEFT);
					g.setClip(0, 0, screenWidth, screenHeight);
					break;
				case 3:
					g.setClip(tileRows, frameIndex, 24, 24);
					g.drawImage(backdrop, tileRows - 48, frameIndex, Graphics.TOP|Graphics.LEFT);
					g.setClip(0, 0, screenWidth, screenHeight);
					break;
				case 4:
					g.setClip(tileRows, frameIndex, 24, 24);
					g.drawImage(backdrop, tileRows - 72, frameIndex, Graphics.TOP|Graphics.LEFT);
					g.setClip(0, 0, screenWidth, screenHeight);
					break;
				case 5:
					g.setClip(tileRows, frameIndex, 24, 24);
					g.drawImage(backdrop, tileRows - 96, frameIndex, Graphics.TOP|Graphics.LEFT);
					g.setClip(0, 0, screenWidth, screenHeight);
					break;
				case 6:
					g.setClip(tileRows, frameIndex, 24, 24);
					g.drawImage(backdrop, tileRows, frameIndex - 24, Graphics.TOP|Graphics.LEFT);
					g.setClip(0, 0, screenWidth, screenHeight);
					break;
				case 7:
					g.setClip(tileRows, frameIndex, 24, 24);
					g.drawImage(backdrop, tileRows - 24, frameIndex - 24, Graphics.TOP|Graphics.LEFT);
					g.setClip(0, 0, screenWidth, screenHeight);
					break;
				case 8:
					g.setClip(tileRows, frameIndex, 24, 24);
					g.drawImage(backdrop, tileRows - 48, frameIndex - 24, Graphics.TOP|Graphics.LEFT);
					g.setClip(0, 0, screenWidth, screenHeight);
					break;
				case 9:
					g.setClip(tileRows, frameIndex, 24, 24);
					g.drawImage(backdrop, tileRows - 72, frameIndex - 24, Graphics.TOP|Graphics.LEFT);
					g.setClip(0, 0, screenWidth, screenHeight);
					break;
				case 10:
					g.setClip(tileRows, frameIndex, 24, 24);
					g.drawImage(backdrop, tileRows - 96, frameIndex - 24, Graphics.TOP|Graphics.LEFT);
					g.setClip(0, 0, screenWidth, screenHeight);
					break;
				case 11:
					g.setClip(tileRows, frameIndex, 24, 24);
					g.drawImage(backdrop, tileRows, frameIndex - 48, Graphics.TOP|Graphics.LEFT);
					g.setClip(0, 0, screenWidth, screenHeight);
					break;
				case 12:
					g.setClip(tileRows, frameIndex, 24, 24);
					g.drawImage(backdrop, tileRows - 24, frameIndex - 48, Graphics.TOP|Graphics.LEFT);
					g.setClip(0, 0, screenWidth, screenHeight);
					break;
				// For tile n, the sheet is shifted by ((n-1)%5)*24 across and ((n-1)/5)*24 down.
				// Tile 13, for example, is shifted by (48, 48).
				case 13:
					g.setClip(tileRows, frameIndex, 24, 24);
					g.drawImage(backdrop, tileRows - 48, frameIndex - 48, Graphics.TOP|Graphics.LEFT);
					g.setClip(0, 0, screenWidth, screenHeight);
					break;
				case 14:
					g.setClip(tileRows, frameIndex, 24, 24);
					g.drawImage(backdrop, tileRows - 72, frameIndex - 48, Graphics.TOP|Graphics.LEFT);
					g.setClip(0, 0, screenWidth, screenHeight);
					break;
				case 15:
					g.setClip(tileRows, frameIndex, 24, 24);
					g.drawImage(backdrop, tileRows - 96, frameIndex - 48, Graphics.TOP|Graphics.LEFT);
					g.setClip(0, 0, screenWidth, screenHeight);
					break;
				case 16:
					g.setClip(tileRows, frameIndex, 24, 24);
					g.drawImage(backdrop, tileRows, frameIndex - 72, Graphics.TOP|Graphics.LEFT);
					g.setClip(0, 0, screenWidth, screenHeight);
					break;
				case 17:
					g.setClip(tileRows, frameIndex, 24, 24);
					g.drawImage(backdrop, tileRows - 24, frameIndex - 72, Graphics.TOP|Graphics.LEFT);
					g.setClip(0, 0, screenWidth, screenHeight);
					break;
				case 18:
					g.setClip(tileRows, frameIndex, 24, 24);
					g.drawImage(backdrop, tileRows - 48, frameIndex - 72, Graphics.TOP|Graphics.LEFT);
					g.setClip(0, 0, screenWidth, screenHeight);
					break;
				case 19:
					g.setClip(tileRows, frameIndex, 24, 24);
					g.drawImage(backdrop, tileRows - 72, frameIndex - 72, Graphics.TOP|Graphics.LEFT);
					g.setClip(0, 0, screenWidth, screenHeight);
					break;
				case 20:
					g.setClip(tileRows, frameIndex, 24, 24);
					g.drawImage(backdrop, tileRows - 96, frameIndex - 72, Graphics.TOP|Graphics.LEFT);
					g.setClip(0, 0, screenWidth, screenHeight);
					break;
				// Zero and any unlisted value draw nothing, so whatever was painted earlier shows
				// through.
				default:
					break;
			}
		}
	}

	public void renderFrame(Graphics g){

		try {

			if (!finalShown)
			{
				// The coffin and candle are painted before the tiles. The map therefore covers
				// them except where tiles draw nothing.
				if (((levelIndex == 15) || (levelIndex == 16)) && !escapedAny)
				{
					coffinHotspot.setVisible(true);
					candleHotspot.setVisible(true);
					coffinHotspot.paint(g);
					candleHotspot.paint(g);
				}

				// Converts the scroll offset into the first visible tile index. For example,
				// mapWidth = -30 and mapHeight2 = 0 give total = 1 and bt = 0, so cameraX2 = 10,
				// cameraY = 20, and drawing starts at column 1.
				int bW = -mapHeight2;
				int bt = bW / tileSize2;

				int total = -mapWidth;
				total = total / tileSize2;
				cameraX2 = (bt+(fontSize*total));
				// A positive scroll offset yields a negative index. It is mirrored here so that
				// the tile lookup stays non-negative.
				if (cameraX2 < 0) cameraX2 = -cameraX2;
				cameraY = (cameraX2 + 10);

				drawTiles(g);

				// Draws one column plus playerSpeed more: 8 columns in total, or 9 on level 8. On
				// level 8 the map is shifted left by up to 23 pixels, and the extra column fills
				// the gap at the right edge.
				if (levelIndex == 8)
					playerSpeed = 8;
				else
					playerSpeed = 7;

				for (int i = 0; i < playerSpeed; ++i)
				{
					cameraX2 = cameraX2+fontSize;
					cameraY = (cameraX2 + 10);

					drawTiles(g);
				}

				if (levelIndex == 8)
				{
					// level 8 scrolls the map to the left and wraps after one tile
					if (-mapWidth < 23)
						--mapWidth;
					else
						mapWidth = 0;
				} else {
					// Outside level 8 both offsets are cleared every frame, so any scroll set
					// elsewhere lasts for one frame at most.
					mapWidth = 0;
					mapHeight2 = 0;
				}
			}
			else {
				// This code never clears the flag. Once the final image has shown, the boss,
				// buttons, units, cursor and pointer stay hidden, and the letterbox turns white.
				escapedAny = true;
				g.setColor(0);
				g.fillRect(0, 0, viewWidth, viewHeight);

				// The image is loaded once and then kept. If the load fails, finalImage stays null
				// and the load is tried again on the next frame.
				if (finalImage == null){
					try {
						finalImage = Image.createImage("/final.png");
					} catch (IOException ioe) { System.out.println("image error "+ioe);}
				}
				// The anchor 0x21 is HCENTER|BOTTOM: the image is centred on attackRange and its
				// bottom edge sits at viewHeight.
				g.drawImage(finalImage, attackRange, viewHeight, 0x21);
			}

			if (((levelIndex == 15) || (levelIndex == 16)) && !escapedAny)
			{
				bossSprite.setVisible(true);
				bossSprite.paint(g);
				drawClock(g);
			}

			if (!escapedAny)
			{
				int j1;

				for (j1 = 0; j1 < 3; j1++)
				{
					if (actionEnabled[j1])
					{
						actionButtons[j1].setVisible(true);
						actionButtons[j1].paint(g);
					}
				}

				// units above the hero are drawn before it, the others after it
				for (j1 = 1; j1 < activeCount; j1++)
				{
					enemies[j1].setVisible(true);
					if (unitY[j1] < heroY) enemies[j1].paint(g);
				}

				// enemies[0] is drawn whatever activeCount is. In each pass it is painted after
				// the other units.
				enemies[0].setVisible(true);
				if (unitY[0] < heroY)
					enemies[0].paint(g);

				hero.setVisible(true);
				hero.paint(g);

				for (int k1 = 1; k1 < activeCount; k1++) {
					if (unitY[k1] >= heroY) enemies[k1].paint(g);
				}

				if (unitY[0] >= heroY)
					enemies[0].paint(g);

				blastSprite.setVisible(true);
				blastSprite.paint(g);

				// Only state 2 shows cursor2, frozen on its current frame. In any other state it
				// is deactivated and not painted.
				if (cursor2.getState() != 2)
					cursor2.setActive(false);
				else {
					cursor2.setAnimating(false);
					cursor2.setVisible(true);
					cursor2.paint(g);
				}
				drawPointer(g);
			}

			if (levelIndex == 8)
			{
				gateHotspot.setVisible(true);
				chestHotspot.setVisible(true);
				hazardC.setVisible(true);
				cryptHotspot.setVisible(true);
				bookHotspot.setVisible(true);

				gateHotspot.paint(g);
				chestHotspot.paint(g);
				hazardC.paint(g);
				cryptHotspot.paint(g);
				bookHotspot.paint(g);
			}

			if (!finalShown)
				drawHud(g);

			// blinking arrow at the right edge of the screen
			if (phase2 == 9 && !(levelIndex == 8) && !(levelIndex == 16))
			{
				final int warningX = viewWidth-2;
				final int warningY = viewHeight/2;
				final int warningType = 3;
				// ammo2 counts 0..7. The arrow is drawn on counts 0, 1 and 2 and hidden on 3..7,
				// so it shows 3 frames out of every 8.
				if (ammo2 < 3)
				{
					drawArrow(g,warningX,warningY,(byte)warningType);
					++ammo2;
				} else {
					if (ammo2 > 6)
						ammo2 = 0;
					else
						++ammo2;
				}
			}
			// Drawn last so that it covers everything else. It is black during play and white
			// after the final image.
			if (!countdownDone)
			{
				if (!escapedAny)
					drawLetterbox(g,0x000000);
				else
					drawLetterbox(g,0xffffff);
			}

		} catch(Throwable e){
			// Any throwable during the frame is logged and appended to errorLog. The frame stays
			// partly drawn and the next one is attempted normally.
			System.err.println(e);
			e.printStackTrace();
			errorLog += e;
		}
	}
}
