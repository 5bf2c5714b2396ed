package unnamed;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import cysavio.CysaVioMidlet;

public class GameScreen extends FullCanvas
implements Runnable
		   , CommandListener
{
	public CysaVioMidlet midlet = null;
	public byte gameState2 = 0;
	public int cameraX = 122, cameraY2 = 123;
	public boolean running = true;
	public boolean paused = false;
	public boolean actionPending = false;
	public int comboCount = 0;
	public long keyPressTime = 0L;
	public long elapsedTime = 0L;
	public long elapsedTime2,  endTime;
	public static int counter;
	private Image iconsImage, ratImage, batImage, hydeImage,
			wolfImage, pigmyImage, brideImage, aleeraImage,
			backImage, draculaImage, chestImage, carriageImage,
			horseHeadImage, coffinImage, candleImage, clockImage,
			bannerImage, backWheelImage, finalImage, background,
			blastImage, imgFlower, bowImage;
	private String errorLog = "";
	private Image[] frames;
	private AnimatedSprite cursor2, panelSprite, hero;
	private MenuButton blastSprite, bowSprite, buttonOk;
	private MenuButton[] actionButtons;

	private byte levelIndex;
	private long currentScore;
	private byte phase2;
	private byte savedScreen;
	private int panelX;
	private int viewY;
	private int viewWidth;
	private int viewHeight;
	private int attackRange;
	private int attackCooldown;
	private int baseX, arrowCount;
	private boolean countdownDone;
	private byte phase;
	private short energy;
	private boolean bossMode2;
	public static final byte[][] arrowFrames =
	{{1, 2},
	 {2, 2, 3},
	 {1, 0},
	 {2, 0, 1}
	};
	private byte fadeDir = 0;
	private boolean dirty;
	private boolean levelReady;
	private int barHeight;
	private int barY;
	private boolean exitRequested;
	public static int menuIndex;
	public static int optionIndex;
	public static int levelCursor;
	public static byte helpPage;
	public static byte soundEnabled = 1;
	public static byte effectsLevel = 1;
	public static byte defaultLevel = 1;
	public static int keyLock;
	public Form nameForm;
	public TextField nameField;
	public Command okCommand;
	public static int scoreSlot = 0;
	public static final int NUM_SCORES = 5;
	public static String[] playerNames = new String[]
	{
		"Alex", "Mike",
				"John", "Paul", "Pamela"
	};
	public static long[] playerScores = new long[]
	{
		150000, 140000,
				120000, 110000, 100000
	};

	public static int stageWidth, stageHeight;
	public static Image[] images;
	public static int currentStage = 2;
	public static RecordStore levelLockStore;
	public static SoundPlayer soundPlayer;
	public static byte[] collectedItems = new byte[]
	{
		0, 0, 0, 0, 0, 0
	};
	public static int animFrame3;
	public static int bonusCounter;
	public static int bossPhase;
	public Image backdrop;

	/**
	 * Persists collectedItems as a single record. It is called when leaving from the main menu and
	 * before entering a level from screen 100.
	 */
	public void saveLockStore()
	{
		try
		{
			byte[] data = collectedItems;
			RecordStore rs5 = RecordStore.openRecordStore("levelLockStore", true);
			// RMS record IDs start at 1. The first save adds record 1 and every later save
			// overwrites it, so the store always holds a single record.
			if (rs5.getNumRecords() == 0)
			{
				rs5.addRecord(data, 0, data.length);
			}
			else
			{
				rs5.setRecord(1, data, 0, data.length);
			}
			rs5.closeRecordStore();
		}
		catch (Exception ex)
		{
			System.out.println("Records saved" + ex);
		}
	}

	public void saveHighScores()
	{
		// The record is a leading space followed by five "name~score;" entries, e.g. "
		// Alex~150000;Mike~140000;...". The leading space is needed because loadHighScores starts
		// every field at offset + 1 with offset starting at 0, so the first name is read from
		// index 1.
		String highstrings = " " + playerNames[0] + "~" + playerScores[0] + ";" + playerNames[1] + "~" + playerScores[1] + ";" + playerNames[2] + "~" + playerScores[2] + ";" + playerNames[3] + "~" + playerScores[3] + ";" + playerNames[4] + "~" + playerScores[4] + ";";

		try
		{
			RecordStore rs = RecordStore.openRecordStore("HiScore", true);
			byte[] rec = highstrings.getBytes();
			if (rs.getNumRecords() == 0)
			{
				rs.addRecord(rec, 0, rec.length);
			}
			else
			{
				rs.setRecord(1, rec, 0, rec.length);
			}
			rs.closeRecordStore();
		}
		catch (Exception ex)
		{
		}
	}

	public void loadHighScores()
	{
		int rec = 0;
		byte offset = 0;
		int rec2 = 0;
		// Any failure here is swallowed, including the store not existing yet, since it is opened
		// with create set to false. Entries already parsed stay updated and the rest keep their
		// previous values.
		try
		{
			RecordStore rs = RecordStore.openRecordStore("HiScore", false);

			if (rs.getNumRecords() > 0)
			{
				byte[] recData = rs.getRecord(rec + 1);
				rs.closeRecordStore();
				String highstrings = "";
				String idata = new String(recData);
				byte num = 0;
				// offset always points at the last delimiter seen, or at the leading space. Each
				// name runs from there to the next '~', and each score from that '~' to the next
				// ';'. num advances only on ';', so it counts complete entries.
				for (byte i = 0; i < idata.length(); i++)
				{
					if (idata.charAt(i) == ';') //read score
					{
						playerScores[num] = Integer.parseInt(idata.substring(offset + 1, i));
						num++;
						offset = i;
					}
					else if (idata.charAt(i) == '~') //read name
					{
						playerNames[num] = idata.substring(offset + 1, i);
						offset = i;
					}
				}

			}
		}
		catch (Exception ex)
		{
		}
	}

	public void saveSettings()
	{
		try
		{
			RecordStore rs = RecordStore.openRecordStore("Settings", true);
			// The byte order here must match the indexes read in loadSettings.
			byte[] data = new byte[]
			{
				soundEnabled, effectsLevel, defaultLevel
			};
			if (rs.getNumRecords() == 0)
			{
				rs.addRecord(data, 0, data.length);
			}
			else
			{
				rs.setRecord(1, data, 0, data.length);
			}
			rs.closeRecordStore();
		}
		catch (Exception ex)
		{
		}
	}

	public void loadSettings()
	{
		try
		{
			RecordStore rs = RecordStore.openRecordStore("Settings", false);


			if (rs.getNumRecords() > 0)
			{
				byte[] recData = rs.getRecord(1);
				rs.closeRecordStore();
				soundEnabled = recData[0];
				effectsLevel = recData[1];
				defaultLevel = recData[2];
				// The difficulty follows the stored default level, so both start out matching.
				midlet.difficulty = defaultLevel;
			}
		}
		catch (Exception ex)
		{
		}
	}

	public void showNameEntry()
	{
		nameForm = new Form("   Classifica   ");
		nameForm.append("Inserisci Nome ");
		// Player names are limited to 6 characters.
		nameField = new TextField("", "", 6, TextField.ANY);
		nameForm.append(nameField);
		okCommand = new Command("Salva", Command.BACK, 1);
		nameForm.addCommand(okCommand);
		nameForm.setCommandListener(this);
		midlet.display.setCurrent(nameForm);
	}

	public void commandAction(Command c, Displayable d)
	{
		if (c == okCommand)
		{
			// The new entry must be placed before saveHighScores runs, otherwise the stored record
			// would not include it.
			saveNewScore(nameField.getString());
			saveHighScores();
			phase2 = 99;

		}
		// Any command, not only okCommand, returns to the main screen.
		midlet.display.setCurrent(midlet.mainScreen);
		System.gc();
	}

	public void saveNewScore(String s)
	{
		// Only valid after insertScore returned 1, because it writes into the slot that
		// insertScore freed.
		playerNames[scoreSlot] = s;
		playerScores[scoreSlot] = currentScore;
	}

	public byte insertScore()
	{
		byte match = 0;
		// Scores are kept in descending order. The new score takes the first slot whose score is
		// strictly lower, so a tie ranks below the existing entry; a score of 0 never enters. The
		// entries below move down one and the last is dropped. For example, 125000 against the
		// defaults gives slot 2: 120000 moves to slot 3, 110000 to slot 4, and 100000 is lost.
		for (byte i = 0; i < NUM_SCORES; i++)
		{
			if (playerScores[i] < currentScore && currentScore != 0)
			{
				for (byte j = NUM_SCORES - 1; j > i; j--)
				{
					playerScores[j] = playerScores[j - 1];
					playerNames[j] = playerNames[j - 1];
				}
				match = 1;
				scoreSlot = i;
				break;
			}
		}
		return match;
	}

	/**
	 * Resets the HUD state, loads the HUD images and builds the HUD
	 * sprites and buttons.
	 */
	public void initLevel()
			throws Exception
	{
		exitRequested = false;
		barHeight =
		0;
		// The bar starts collapsed, with height 0, at the bottom edge of the view.
		barY = viewHeight;
		energy = 100;
		loadHudImages();
		countdownDone = true;
		actionButtons = new MenuButton[3];
		// These sprites share a region that starts 24 pixels below viewY and is 24 pixels shorter,
		// so it still ends at viewY + viewHeight.
		panelSprite = new AnimatedSprite(iconsImage, 5, (byte) 0, null, panelX, viewY + 24, viewWidth, viewHeight - 24);
		hero = new AnimatedSprite(background, 30, (byte) 30, actionScripts, panelX, viewY + 24, viewWidth, viewHeight - 24);
		byte[][] flowerScript =
		{{2, 0, 1}
		};
		cursor2 = new AnimatedSprite(imgFlower, 2, (byte) 1, flowerScript, panelX, viewY + 24, viewWidth, viewHeight - 24);

		blastSprite = new MenuButton(blastImage, panelX, // x
				viewY + 24, // y
				viewWidth, viewHeight - 24);
		actionButtons[0] = new MenuButton(frames[0], panelX, viewY + 24, 176, 184);
		actionButtons[1] = new MenuButton(frames[1], panelX, viewY + 24, 176, 184);
		actionButtons[2] = new MenuButton(frames[2], panelX, viewY + 24, 176, 184);

		bowSprite = new MenuButton(bowImage, panelX, // x
				viewY, // y
				176, 184);
		buttonOk = new MenuButton(frames[1], panelX, // x
				viewY, // y
				176, 184);


		int stepSize = 12;

		baseX =
		attackRange;
		arrowCount =
		attackCooldown - stepSize;
	}

	/**
	 * Marks the level as ready.
	 */
	public void markReady()
	{
		gameState2 =
		1;
	}

	/**
	 * The central run loop of the game. This method runs in a separate thread,
	 * it continuously handles the time update and repaint of the game.
	 */
	public void run()
	{
		running = true;
		paused = false;
		long delta = 0;
		long startTime = System.currentTimeMillis();
		long lastUpdateTime = System.currentTimeMillis();
		long pauseStart = 0;
		while (running)
		{
			long currentTime = System.currentTimeMillis(); //absolute time since 1970

			if (paused)
			{
				if (pauseStart == 0)
				{
					pauseStart = currentTime;
				}
			}
			else
			{
				try
				{
					delta = currentTime - lastUpdateTime;

					// after a pause, shift the start time and restart the frame timing
					if (pauseStart != 0)
					{
						startTime += (currentTime - pauseStart);
						lastUpdateTime = currentTime;
						pauseStart = 0;
					}

					// pass the time elapsed since the last update
					update(currentTime - lastUpdateTime);

					// Notify Canvas to schedule repaint.
					if (phase != 15)
					{
						dirty = true;
					}
					repaint();

					// force to execute the paint() immediately.
					serviceRepaints();

					// saves the last update time
					lastUpdateTime = currentTime;
				}
				catch (Throwable e)
				{
					System.err.println(e);
					e.printStackTrace();
					errorLog +=
					e;

					// schedule a repaint
					repaint();
					serviceRepaints();
				}
			}
		}
	}

	// Does nothing.
	public void onTick(int x) {}

	/**
	 * When the canvas is hidden, sound is stopped and the current screen is stored in savedScreen
	 * so that screen 101 can return to it. If screen 101 is already showing, the return target
	 * becomes 4 so 101 never returns to itself. A phase2 of -1 is left untouched.
	 */
	public void hideNotify()
	{
		if (soundEnabled == 1)
		{
			for (int i = 0; i < 30; i++)
			{
				soundPlayer.stopAll();
			}
		}

		if (phase2 != -1)
		{
			if (phase2 == 101)
			{
				savedScreen = 4;
			}
			else
			{
				savedScreen = phase2;
			}

			phase2 = 101;
		}
	}

	public void loadSpriteImages()
	{
		try
		{
			if (hydeImage == null)
			{
				hydeImage = Image.createImage("/hyde.png");
			}
			if (batImage == null)
			{
				batImage = Image.createImage("/bat.png");
			}
			if (ratImage == null)
			{
				ratImage = Image.createImage("/rat.png");
			}
			if (brideImage == null)
			{
				brideImage = Image.createImage("/bride.png");
			}
			if (pigmyImage == null)
			{
				pigmyImage = Image.createImage("/pigmy.png");
			}
			if (aleeraImage == null)
			{
				aleeraImage = Image.createImage("/bride.png");
			}
			if (backImage == null)
			{
				backImage = Image.createImage("/bride.png");
			}
			if (horseHeadImage == null)
			{
				horseHeadImage = Image.createImage("/horsehead.png");
			}
			if (chestImage == null)
			{
				chestImage = Image.createImage("/horse.png");
			}
			if (bannerImage == null)
			{
				bannerImage = Image.createImage("/frontwheel.png");
			}
			if (backWheelImage == null)
			{
				backWheelImage = Image.createImage("/backwheel.png");
			}
			if (carriageImage == null)
			{
				carriageImage = Image.createImage("/carriage.png");
			}
			if (wolfImage == null)
			{
				wolfImage = Image.createImage("/wolf.png");
			}
			if (coffinImage == null)
			{
				coffinImage = Image.createImage("/moon.png");
			}
			if (candleImage == null)
			{
				candleImage = Image.createImage("/cloud.png");
			}
			if (draculaImage == null)
			{
				draculaImage = Image.createImage("/dracula.png");
			}
			if (clockImage == null)
			{
				clockImage = Image.createImage("/clock.png");
			}
			if (finalImage == null)
			{
				finalImage = Image.createImage("/final.png");
			}
		}
		catch (Exception ex)
		{
			System.err.println("Error loading image" + ex);
			ex.printStackTrace();
		}
	}

	public void loadHudImages()
			throws Exception
	{
		try
		{
			if (iconsImage == null)
			{
				iconsImage = Image.createImage("/icons.png");
			}
			if (blastImage == null)
			{
				blastImage = Image.createImage("/blast.png");
			}
			if (imgFlower == null)
			{
				imgFlower = Image.createImage("/splat.png");
			}
			if (background == null)
			{
				background = Image.createImage("/vh.png");
			}

			if (frames == null)
			{
				frames = new Image[3];
			}

			if (frames[0] == null)
			{
				frames[0] = Image.createImage("/health.png");
			}

			if (frames[1] == null)
			{
				frames[1] = Image.createImage("/pistol.png");
			}

			if (frames[2] == null)
			{
				frames[2] = Image.createImage("/bow.png");
			}

			if (bowImage == null)
			{
				bowImage = Image.createImage("/bow.png");
			}
		}
		catch (java.io.IOException ex)
		{
			System.err.println("Error loading image" + ex);
			ex.printStackTrace();
		}
		catch (Throwable ex)
		{
			System.err.println("Error loading image" + ex);
			ex.printStackTrace();
		}
	}

	public void keyPressed(int keyCode)
	{
		// keyLock lets only one press through until keyReleased clears it, so holding a key does
		// not repeat the action. It is static and therefore shared by all instances.
		if (keyLock == 0)
		{
			keyLock =
			1;

			// process keys based on the current screen
			switch (phase2)
			{
				case 4:
					if (keyCode == -7)
					{
						savedScreen = 4;
						phase2 = 101;
						if (soundEnabled == 1)
						{
							soundPlayer.stopAll();
						}
					}
					break;
				case 7:
					if (keyCode == -6)
					{
						byte result2 = insertScore();
						if (result2 == 1)
						{
							showNameEntry();
						}
						else
						{
							phase2 = 99;
						}
					}
					break;
				case 9:
					if (keyCode == -7)
					{
						savedScreen = 9;
						phase2 = 101;
						if (soundEnabled == 1)
						{
							soundPlayer.stopAll();
						}
					}
					break;
				case 10:
					if (keyCode == -6)
					{
						byte result = insertScore();
						if (result == 1)
						{
							showNameEntry();
						}
						else
						{
							phase2 = 99;
						}
					}
					break;
				case 12:
					if (keyCode == -1)
					{
						// The main menu cursor wraps within 0..3; each value selects one of the
						// four cases below.
						if (menuIndex > 0)
						{
							menuIndex--;
						}
						else if (menuIndex == 0)
						{
							menuIndex = 3;
						}

					}
					else if (keyCode == -2)
					{
						if (menuIndex < 3)
						{
							menuIndex++;
						}
						else if (menuIndex == 3)
						{
							menuIndex = 0;
						}
					}
					else if ((keyCode == 32) || (keyCode == -7) || (keyCode == -5))
					{
						switch (menuIndex)
						{
							case 0:
								menuIndex =
								0;
								phase2 =
								16;
								bossMode2 =
								false;
								break;
							case 1:
								loadHighScores();
								phase2 =
								13;
								break;
							case 2:
								loadSettings();
								phase2 =
								14;
								optionIndex = 0;
								break;
							case 3:
								phase2 =
								15;
								helpPage = 0;
								break;
						}
					}
					else if (keyCode == -6)
					{
						saveLockStore();
						midlet.exitGame();
					}
					break;
				case 13:
					if (keyCode == -6)
					{
						phase2 = 12;
					}
					break;
				case 14:
					if (keyCode == -1)
					{
						if (optionIndex > 0)
						{
							optionIndex--;
						}
						else if (optionIndex == 0)
						{
							optionIndex = 2;
						}
					}
					else if (keyCode == -2)
					{
						if (optionIndex < 2)
						{
							optionIndex++;
						}
						else if (optionIndex == 2)
						{
							optionIndex = 0;
						}
					}
					if ((keyCode == 32) || (keyCode == -7) || (keyCode == -5))
					{
						switch (optionIndex)
						{
							case 0:
								phase2 =
								18;
								break;
							case 1:
								soundEnabled = (byte) (soundEnabled == 1 ? 0 : 1);
								break;
							case 2:
								// Cycles the level through 0, 1, 2 and back to 0, keeping
								// midlet.difficulty equal to defaultLevel.
								if (defaultLevel == 0)
								{
									defaultLevel =
									1;
									midlet.difficulty = (byte) 1;
								}
								else if (defaultLevel == 1)
								{
									defaultLevel =
									2;
									midlet.difficulty = (byte) 2;
								}
								else if (defaultLevel == 2)
								{
									defaultLevel =
									0;
									midlet.difficulty = (byte) 0;
								}
								break;
						}
					}
					else if (keyCode == -6)
					{
						saveSettings();
						phase2 =
						12;
						menuIndex = 2;
					}
					break;
				case 15:
					if ((keyCode == 32) || (keyCode == -7) || (keyCode == -5))
					{
						// Help pages stop at 6; further presses stay on the last page.
						if (helpPage < 6)
						{
							helpPage++;
						}
					}
					else if (keyCode == -6)
					{
						phase2 =
						12;
						helpPage = 0;
					}
					break;
				case 16:
					if (keyCode == -1)
					{
						if (menuIndex > 0)
						{
							menuIndex--;
						}
						else if ((menuIndex == 0) && (collectedItems[5] != 0))
						{
							menuIndex = 1;
						}
					}
					else if (keyCode == -2)
					{
						if ((menuIndex < 1) && (collectedItems[5] != 0))
						{
							menuIndex++;
						}
						else if (menuIndex == 1)
						{
							menuIndex = 0;
						}
					}
					else if ((keyCode == 32) || (keyCode == -7) || (keyCode == -5))
					{
						if (menuIndex == 0)
						{
							levelCursor =
							0;
							phase2 =
							17;
						}
						else if (menuIndex == 1)
						{
							phase2 =
							0;
							midlet.level =
							16;
							levelIndex =
							(byte) 16;
							animFrame3 =
							0;
							phase2 =
							111;
							backdrop = images[3];
						}
					}
					else if (keyCode == -6)
					{
						menuIndex = 0;
						phase2 =
						12;
					}
					break;
				case 17:
					// counter becomes the highest index whose entry is 1, and the level cursor
					// wraps within 0..counter. If no entry is 1, counter keeps its previous value.
					for (int i = 0; i < collectedItems.length; i++)
					{
						if (collectedItems[i] == 1)
						{
							counter = i;
						}
					}
					if (keyCode == -1)
					{
						if (levelCursor > 0)
						{
							levelCursor--;
						}
						else if (levelCursor == 0)
						{
							levelCursor = counter;
						}
					}
					else if (keyCode == -2)
					{
						if (levelCursor < counter)
						{
							levelCursor++;
						}
						else if (levelCursor == counter)
						{
							levelCursor = 0;
						}
					}
					else if ((keyCode == 32) || (keyCode == -7) || (keyCode == -5))
					{
						animFrame3 =
						0;
						phase2 =
						111;
						// Cursor positions map to levels 0, 4, 8, 9, 12 and 15. Positions 2 and 3,
						// and positions 4 and 5, share a backdrop.
						switch (levelCursor)
						{
							case 0:
								midlet.level =
								0;
								levelIndex =
								0;
								try
								{
									backdrop = images[0];
								}
								catch (Exception err)
								{
									System.out.println("error loading l0.png" + err);
								}
								bonusCounter =
								0;
								break;
							case 1:
								midlet.level =
								4;
								levelIndex =
								4;
								try
								{
									backdrop = images[1];
								}
								catch (Exception err)
								{
									System.out.println("error loading l1.png" + err);
								}
								bonusCounter =
								0;
								break;
							case 2:
								midlet.level =
								8;
								levelIndex =
								8;
								try
								{
									backdrop = images[2];
								}
								catch (Exception err)
								{
									System.out.println("error loading l2.png" + err);
								}
								bonusCounter =
								0;
								break;
							case 3:
								midlet.level =
								9;
								levelIndex =
								9;
								try
								{
									backdrop = images[2];
								}
								catch (Exception err)
								{
									System.out.println("error loading l2.png" + err);
								}
								bonusCounter =
								0;
								break;
							case 4:
								midlet.level =
								12;
								levelIndex =
								12;
								try
								{
									backdrop = images[3];
								}
								catch (Exception err)
								{
									System.out.println("error loading l3.png" + err);
								}
								bonusCounter =
								0;
								break;
							case 5:
								midlet.level =
								15;
								levelIndex =
								15;
								try
								{
									backdrop = images[3];
								}
								catch (Exception err)
								{
									System.out.println("error loading l3.png" + err);
								}
								bonusCounter =
								0;
								break;
						}
					}
					else if (keyCode == -6)
					{
						phase2 =
						16;
						menuIndex = 0;
					}
					break;
				case 18:
					if (keyCode == -6)
					{
						phase2 = 14;
					}
					break;
				case 99:
					if (keyCode == -6)
					{
						phase2 = 13;
						menuIndex = 0;
					}
					break;
				case 100:
					if (keyCode == -7)
					{
						bossPhase = 1;
						saveLockStore();
						levelReady =
						false;
						enterLevel();
					}
					break;
				// From screen 101, key -6 goes to the main menu and key -7 resumes the screen
				// stored in savedScreen.
				case 101:
					if (keyCode == -6)
					{
						phase2 = 12;
						currentStage = 420;
						menuIndex = 0;
					}
					else if (keyCode == -7)
					{
						phase2 = savedScreen;
					}
			}


			// Keys are turned into game actions only while gameState2 is 1 and not on screens 100
			// or 111. The press time is recorded so that how long the key is held can be measured.
			if (((gameState2 == 1) && (phase2 != 100)) && (phase2 != 111))
			{
				comboCount = getGameAction(keyCode);
				actionPending = true;
				keyPressTime =
				System.currentTimeMillis();
				elapsedTime = 0L;
				elapsedTime2 = 250L;
				endTime = 0L;
			}
		}
	}

	public void keyReleased(int keyCode)
	{
		keyLock = 0;
		// On screens 100 and 111 a release only clears keyLock.
		if ((phase2 != 100) && (phase2 != 111))
		{
			actionPending =
			false;
			if (gameState2 == 1)
			{
				elapsedTime =
				0L;
				keyPressTime =
				0L;
				fadeDir =
				0;
			}
		}
	}


	/**
	 * Digits, '#' and '*' are returned as their raw key codes (35 to 57). These values do not
	 * collide with the small Canvas game action constants that the default branch returns.
	 */
	public int getGameAction(int keys)
	{
		int gameCode;
		switch (keys)
		{
			case 48: // '0'
			case 49: // '1'
			case 50: // '2'
			case 51: // '3'
			case 52: // '4'
			case 53: // '5'
			case 54: // '6'
			case 55: // '7'
			case 56: // '8'
			case 57: // '9'
			case 35: // '#'
			case 42: // '*'
				gameCode = keys;
				break;
			default:
				gameCode = super.getGameAction(keys);
				break;
		}
		return gameCode;
	}

}
