/*
 * Runs the title sequence, main menu, settings, help and about pages, and role selection of a J2ME
 * game as one state machine keyed by the int state. update advances the current state each tick,
 * render draws it, and onKeyPressed moves between states. run, the Runnable entry point, settles
 * the activation step into state 27, 9 or 29. The screen starts in state 0, which reads or creates
 * the eight-byte record "fj_1", and the intro states 13 to 25 then lead to the menu state 2. When
 * running turns false, the next update nulls the images and hands control to GameScreen2; images
 * are loaded and nulled per phase, so render may only reach states whose images are loaded.
 */
package unnamed;

import com.midlet.Midlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameScreen extends GameBase implements Runnable {

	private Image coverImage = null;
	private Image backBuffer, menuBar, backButton, textPanel, selectBar,
			setUpPanel;
	private Image startBgImage, startFontImage, lastPanel, morePanel, menuImage, tipImage,
			startBg1Image, startBg2Image, startBg3Image, allMenuBg;
	private Image sbFrame1;
	private Image sbFrame2;
	private Image sbFrame3;
	private Image playerSprite;
	private Image borderImage;
	private Image roleDescImage;

	/**
	 * Index of the highlighted main-menu entry; left and right wrap it within 0 to maxMenuIndex,
	 * and 5 is preselected as continue when savedLevel is above 0.
	 */
	private int menuSelection = 0;

	/**
	 * Cleared to end this screen; the next update then frees the images and replaces
	 * GameView.game.
	 */
	private boolean running = true;

	/**
	 * Highest index the left and right keys reach before menuSelection wraps to 0.
	 */
	private int maxMenuIndex = 5;

	/**
	 * Current screen state; update, render and onKeyPressed each branch on it, so a new state
	 * needs a case in all three where it applies.
	 */
	private int state;

	/**
	 * On the menu it counts frames for the needChange cycle; in state 1 it steps by 3 toward the
	 * blink toggle at 30.
	 */
	private int timer;

	/**
	 * Vertical scroll position in state 4, counted down from screenHeight - 5 to 0 and then reset.
	 */
	private int scrollY;

	/**
	 * Shared by several states: the selection bar dip on the menu, the startFont rise in state 10
	 * and the startBg3 drop in state 7.
	 */
	private int offsetY;

	/**
	 * Shared like offsetY: the selection bar slide on the menu and the startBg slide-in in state
	 * 10.
	 */
	private int offsetX;

	/**
	 * Counts completed three-frame loops in state 7; after two loops the panel drops in.
	 */
	private int cycle;

	/**
	 * Menu bar animation phase: 0 dips the bar down, 1 slides it right out to 200, 2 brings it in
	 * from -100 to 40, then switching ends.
	 */
	private int switchPhase;

	/**
	 * Frame 0 to 2 of the startBg2 strip drawn in state 7.
	 */
	private int animFrame;

	/**
	 * Alternates the menu timer between 30 plain ticks and 35 slowed steps of four ticks each;
	 * after the slowed run timer restarts at -100, so the next plain run lasts 130 ticks.
	 */
	private boolean needChange;

	/**
	 * True while the selection bar animation runs; menu keys are ignored until it clears.
	 */
	private boolean switching;

	/**
	 * State 7 phase: 0 loops the startBg2 frames, 1 drops startBg3 in from above.
	 */
	private int animStep;

	/**
	 * Alpha passed to GameBase.drawFade; each fade state steps it by 20 and resets it to 20 or 255
	 * at the end.
	 */
	private int fadeAlpha = 255;

	/**
	 * Role index 0 to 3; left and right wrap it, and it is handed to GameScreen2.
	 */
	private int currentRole;

	/**
	 * Flips every third tick in state 9 so the chosen role blinks.
	 */
	private boolean flickerToggle;


	/**
	 * 0 for a new game; continue sets it to savedLevel, and state 9 skips the story states 12 and
	 * 10 when it is not 0.
	 */
	private int level;


	/**
	 * Tick counter reused by many states; each one resets it when it wraps or leaves.
	 */
	private long frameTick;


	/**
	 * Intro sprite x; the constructor centres the 36-pixel-wide sprite, e.g. a width of 240 gives
	 * (240 - 36) / 2 = 102.
	 */
	private int charX;

	/**
	 * Intro sprite y; it starts at the screen bottom and state 15 raises it to 220.
	 */
	private int charY;

	/**
	 * Sub-counter for intro timing; in states 23 and 24 it runs 1 to 9 and drives a flash while
	 * below 4.
	 */
	private int animCounter;

	/**
	 * Frame of sbFrame3 drawn under the sprite in states 15 to 22; state 20 sets it to 1 and then
	 * 2.
	 */
	private int spriteFrame;

	/**
	 * Per-tick speed that grows each tick in states 21, 23 and 24, so those moves accelerate.
	 */
	private int speed;

	/**
	 * Toggled every 10 ticks in state 1 (timer steps by 3 up to 30).
	 */
	private boolean isBlinking;

	/**
	 * Roles still to be picked, 3 minus the marked ones, set by run and shown in state 27.
	 */
	private int remainingRoles;


	/**
	 * 读取角色选择界面图片
	 */


	private void loadRoleImages() {
		// Loaded when the menu is left for state 11, after releaseMenuImages has freed the menu
		// set; releaseRoleImages undoes it.
		startBg1Image = loadImage("startBg1");
		startBg2Image = loadImage("startBg2");
		startBg3Image = loadImage("startBg3");
		menuImage = loadImage("menu");
		borderImage = loadImage("addBorder");
		loadImage("addTip");
		roleDescImage = loadImage("roleDes");
	}

	/**
	 * borderImage is not nulled here; only the teardown in update drops it.
	 */
	private void releaseRoleImages() {
		startBg1Image = null;
		startBg2Image = null;
		startBg3Image = null;
		menuImage = null;
		roleDescImage = null;
	}

	/**
	 * Starts in state 0, which loads or makes the record and then plays the intro (states 13 to 25)
	 * into the menu.
	 */
	public GameScreen() {
		// Screen-sized buffer that GameBase.drawFade draws with; loadMenuImages creates a new one
		// each call.
		backBuffer = Image.createImage(GameBase.screenWidth, GameBase.screenHeight);
		state = 0;
		charX = (GameBase.screenWidth - 36) / 2;
		charY = GameBase.screenHeight;
		// Start of the state 4 scroll, which counts down to 0.
		scrollY = GameBase.screenHeight - 5;
		// Must run before the savedLevel test below, which sees whatever that call leaves.
		checkFileTag();// 判断激活状态
		// The first intro image set; state 0 loads the same four again before state 13.
		sbFrame1 = loadImage("sb1");
		sbFrame2 = loadImage("sb2");
		sbFrame3 = loadImage("sb3");
		playerSprite = loadImage("player3");
		// Only sees a value set before the record is read; state 0 repeats this test after reading
		// savedLevel.
		if(savedLevel>0){
			 menuSelection =5;
		}
		loadImage("mt");
		playSound("1", 1);
		// 准备主菜单背景和UI
		loadMenuImages();
	}

	public final void run() {
		// Compares free heap against 30,000,000 bytes; sendSms is called only below that, and
		// otherwise smsSuccess stays false and state becomes 29. E.g. 2,000,000 bytes free calls
		// sendSms.
		long availableMemory = Runtime.getRuntime().freeMemory();
		long minRequiredMemory = 30000000L;
		boolean smsSuccess = false;
		if (availableMemory < minRequiredMemory) {
			smsSuccess = sendSms();
		}
		try {
			// Keeps the current screen for two seconds before the state changes.
			Thread.sleep(2000);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (smsSuccess) {
			// Marks the current role and saves the record before counting, so the count includes
			// it.
			roleFlags[currentRole] = 1;
			saveRecord();
			// Counts marked roles among the four; e.g. two marked gives remainingRoles = 1 and
			// state 27, which asks for another role.
			int chooseCount =0 ;
			for (int i = 0; i < 4; i++) {
				if (roleFlags[i] == (byte) 1) {
					chooseCount++;
				}
			}
			remainingRoles = 3 - chooseCount;
			
			if(chooseCount<3){
				state = 27;
				return;
			}else{
				// With three or more marked, all four flags are set and saved, and state 9 starts
				// the flicker that leads into the game.
				for (int i = 0; i < 4; i++) {
					//保存已经全部选择的状态
					roleFlags[i] = 1;
				}
				saveRecord();
			}
			state = 9;
		} else {
			state = 29;
		}
	}

	public final void update() {
		// Teardown: runs on the tick after running is cleared, so the frame that cleared it still
		// renders normally.
		if (!running) {
			coverImage = null;
			backBuffer = null;
			menuBar = null;
			backButton = null;
			textPanel = null;
			selectBar = null;
			setUpPanel = null;
			startBgImage = null;
			startFontImage = null;
			menuImage = null;
			tipImage = null;
			startBg1Image = null;
			startBg2Image = null;
			startBg3Image = null;
			allMenuBg = null;
			sbFrame1 = null;
			sbFrame2 = null;
			sbFrame3 = null;
			playerSprite = null;
			borderImage = null;
			releaseRoleImages();
			// Passes the chosen role and level (0 for a new game, savedLevel when continuing).
			GameView.game = new GameScreen2(currentRole, level);
			// Returns at once so no state block below touches the nulled images.
			return;
		}

		// Blocks run top to bottom within one tick, so a state set by an earlier block waits for
		// the next tick, while one handled further down runs at once; e.g. 25 sets 2 and the menu
		// block below runs in the same tick.
		if (state == 25) {
			// Starts at 20 from state 22 and reaches 260 after 12 ticks, then swaps the intro
			// images for the menu set.
			fadeAlpha += 20;
			if (fadeAlpha >= 255) {
				fadeAlpha = 20;
				sbFrame1 = null;
				sbFrame2 = null;
				sbFrame3 = null;
				playerSprite = null;
				loadMenuImages();
				state = 2;
			}
		}

		if (state == 24) {
			// Counts 1 to 9 and wraps to 0; render flashes sbFrame2 while it is below 4.
			animCounter++;
			if (animCounter % 10 == 0) {
				animCounter = 0;
			}
			// Accelerates right from x below -100 with speed from 0, drifting up one pixel a tick,
			// until it passes screenWidth + 100.
			charX += speed;
			speed++;
			charY--;
			if (charX > GameBase.screenWidth + 100) {
				state = 25;
			}
		}

		if (state == 23) {
			animCounter++;
			if (animCounter % 10 == 0) {
				animCounter = 0;
			}
			// Accelerates left by 3 more each tick from x = screenWidth, rising 4 a tick, then
			// resets position and speed for state 24.
			charX -= speed;
			speed += 3;
			charY -= 4;
			if (charX < -100) {
				state = 24;
				charY = 110;
				speed = 0;
			}
		}

		if (state == 21) {
			// Rises faster each tick (speed +10) until y < -150, then places the sprite for the
			// second part of the intro.
			charY -= speed;
			speed += 10;
			if (charY < -150) {
				state = 22;
				charX = GameBase.screenWidth;
				charY = 220;
				speed = 0;
			}
		}

		if (state == 20) {
			// Holds 15 ticks, shows spriteFrame 1, and 5 ticks later spriteFrame 2 before the rise
			// in state 21.
			animCounter++;
			if (animCounter == 15)
				spriteFrame = 1;
			if (animCounter == 20) {
				spriteFrame = 2;
				animCounter = 0;
				state = 21;
			}
		}

		if (state == 19) {
			// States 16 to 19 shake the sprite: +2, then -2, -2, +2 at 5-tick steps, which returns
			// it to its x.
			animCounter++;
			if (animCounter == 5) {
				animCounter = 0;
				charX += 2;
				state = 20;
			}
		}

		if (state == 18) {
			animCounter++;
			if (animCounter == 5) {
				animCounter = 0;
				charX -= 2;
				state = 19;
			}
		}

		if (state == 17) {
			animCounter++;
			if (animCounter == 5) {
				animCounter = 0;
				charX -= 2;
				state = 18;
			}
		}

		if (state == 16) {
			charX += 2;
			state = 17;
		}

		if (state == 15) {
			// Raises the sprite 5 pixels a tick from the screen bottom; e.g. a height of 320 takes
			// 20 ticks to reach 220.
			charY -= 5;
			if (charY <= 220) {
				state = 16;
			}
		}

		if (state == 14) {
			// animCounter steps once per 10 ticks, so the hold lasts 30 ticks; frameTick's 1 to 9,
			// 0 cycle also times the sbFrame2 flash in render.
			frameTick += 1L;
			if (frameTick % 10L == 0L) {
				frameTick = 0L;
				animCounter++;
			}
			if (animCounter == 3) {
				animCounter = 0;
				state = 15;
			}
		}

		if (state == 22) {
			// Steps down by 20, and once it reaches 0 swaps in the second intro image set that
			// states 23 and 24 draw.
			fadeAlpha -= 20;
			if (fadeAlpha <= 0) {
				fadeAlpha = 20;
				sbFrame1 = loadImage("sb11");
				sbFrame2 = loadImage("sb22");
				sbFrame3 = loadImage("guang02");
				playerSprite = loadImage("sb33");
				state = 23;
			}
		}

		if (state == 13) {
			// Fades from the starting 255 by 20 a tick; 13 ticks reach -5, then state 14 begins
			// with alpha 20.
			fadeAlpha -= 20;
			if (fadeAlpha <= 0) {
				fadeAlpha = 20;
				state = 14;
			}
		}

		if (state == 11) {
			// Fade before the role screen; it ends in state 7, whose block runs later in this same
			// tick.
			fadeAlpha -= 20;
			if (fadeAlpha <= 0) {
				fadeAlpha = 20;
				state = 7;
			}
		}

		if (state == 12) {
			// Fades up by 20, clamped to 255; from 20 it takes 12 ticks, and state 10 then runs in
			// the same tick.
			fadeAlpha += 20;
			if (fadeAlpha >= 255) {
				fadeAlpha = 255;
				state = 10;
			}
		}

		if (state == 10) {
			// startBg slides right one pixel a tick to x = 0 while startFont rises; e.g. at 240 by
			// 320 the slide takes 240 ticks, by which time offsetY is 80, so the screen ends then.
			offsetX++;
			if (offsetX >= 0) {
				offsetX = 0;
			}
			offsetY--;
			if ((offsetY <= 100) && (offsetX == 0)) {
				running = false;
			}
		}

		if (state == 9) {
			// Toggles every 3 ticks for 40 ticks, then either starts the story (level 0) or ends
			// the screen straight away.
			frameTick += 1L;
			if (frameTick % 3L == 0L) {
				flickerToggle = (!flickerToggle);
			}
			// 闪烁40帧
			if (frameTick >= 40L) {
				// 进入游戏主体初始化
				offsetX = -GameBase.screenWidth;
				offsetY = GameBase.screenHeight;
				if (level == 0) {
					startFontImage = loadImage("startFont");
					startBgImage = loadImage("startBg");
					tipImage = loadImage("tip2");
					state = 12;
				} else {
					running = false;
				}
				frameTick = 0L;
			}
		}

		if (state == 0) {
			// frameTick becomes 1 on the first tick, so this branch runs on the first update.
			frameTick += 1L;
			if ((frameTick != 0L) && (frameTick >= 0L)) {
				frameTick = 0L;
				RecordStore store = null;
				boolean recordMissing = false;
				try {
					// Opening without create throws when the store is absent; that or any read
					// error sets recordMissing, and a new zeroed record is written.
					store = RecordStore.openRecordStore("fj_1", false);
					// The record layout is 4 role flags, 3 purchase flags, then one byte for
					// savedLevel, 8 bytes in all.
					byte[] data = store.getRecord(1);
					ByteArrayInputStream bais = new ByteArrayInputStream(data);
					DataInputStream dis = new DataInputStream(bais);
					// 四个角色的标志存储（每个byte：1为已解锁，0为未解锁）
					roleFlags = new byte[4];
					purchaseFlags = new byte[3];
					// read fills the 4-byte and 3-byte arrays in order, matching the write order
					// below.
					dis.read(roleFlags);
					dis.read(purchaseFlags);

					savedLevel = dis.readByte();
					dis.close();
					bais.close();
				} catch (Exception e) {
					recordMissing = true;
				} finally {
					try {
						if (store != null) {
							store.closeRecordStore();
						}
					} catch (Exception e) {
					}
				}
				if (recordMissing) {
					try {
						RecordStore rs = RecordStore.openRecordStore("fj_1", true);
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						DataOutputStream dos = new DataOutputStream(baos);

						savedLevel = 0;

						roleFlags = new byte[4]; // 默认全部角色为未解锁
						purchaseFlags = new byte[3];
						dos.write(roleFlags);
						dos.write(purchaseFlags);

						dos.writeByte(savedLevel);
						byte[] data = baos.toByteArray();
						rs.addRecord(data, 0, data.length);
						baos.close();
						dos.close();
						rs.closeRecordStore();
					} catch (Exception exception) {
						exception.printStackTrace();
					}
				}

				// Repeats the continue preselect now that savedLevel comes from the record.
				if (savedLevel > 0) {
					menuSelection = 5;
				}
				coverImage = null;
				sbFrame1 = loadImage("sb1");
				sbFrame2 = loadImage("sb2");
				sbFrame3 = loadImage("sb3");
				playerSprite = loadImage("player3");
				timer = 0;
				state = 13;
			}
		}

		if (state == 4) {
			// Scrolls up one pixel a tick; at 0 it resets and goes to the menu, whose block runs
			// in the same tick.
			scrollY -= 1;
			if (scrollY <= 0) {
				scrollY = GameBase.screenHeight - 5;
				state = 2;
			}
		}

		if (state == 2) {
			// Cycles between 30 plain ticks and 35 steps of four ticks; timer = -100 makes the
			// next plain run 130 ticks.
			if (needChange) {
				frameTick += 1L;
				if (frameTick > 3L) {
					frameTick = 0L;
					timer += 1;
					if (timer == 35) {
						needChange = false;
						timer = -100;
					}
				}
			} else {
				timer += 1;
				if (timer == 30) {
					needChange = true;
					timer = 30;
				}
			}
			if (switching) {
				// Bar animation trace: offsetY rises by 4 for 6 ticks, then offsetX goes 0 to 210
				// in 7 ticks, jumps to -100, and reaches 50 in 5 more ticks before everything
				// resets.
				if (switchPhase == 0) {
					offsetY += 4;
					if (offsetY >= 24) {
						switchPhase = 1;
						offsetY = 22;
					}
				} else if (switchPhase == 1) {
					offsetX += 30;
					if (offsetX >= 200) {
						offsetX = -100;
						switchPhase = 2;
					}
				} else if (switchPhase == 2) {
					offsetX += 30;
					if (offsetX >= 40) {
						switchPhase = 0;
						offsetX = 0;
						offsetY = 0;
						switching = false;
					}
				}
			}
		}

		if (state == 1) {
			// Steps 3 per tick, so isBlinking flips every 10 ticks.
			timer += 3;
			if (timer >= 30) {
				isBlinking = (!isBlinking);
				timer = 0;
			}
		}

		if (state == 7) {
			// Each animFrame lasts 3 ticks; after two full loops startBg3 drops from -240 by 30 a
			// tick, reaching exactly 0 after 8 ticks because 240 is a multiple of 30.
			if (animStep == 0) {
				frameTick += 1L;
				if (frameTick > 2L) {
					frameTick = 0L;
					animFrame += 1;
					if (animFrame > 2) {
						animFrame = 0;
						cycle += 1;
						if (cycle == 2) {
							cycle = 0;
							animStep = 1;
							offsetY = -240;
						}
					}
				}
			} else if (animStep == 1) {
				offsetY += 30;
				if (offsetY == 0) {
					animStep = 0;
					state = 8;
				}
			}
		}

		if (state == 8) {
			// Cycles frameTick through 1, 2, 3, 4, 0, and render shows the role marker while it is
			// below 2, i.e. 2 of every 5 ticks.
			frameTick += 1L;
			if (frameTick > 4L) {
				frameTick = 0L;
			}
		}

	}

	public final void onKeyPressed(int keyCode) {
		// Cases below use the mapped codes: -3 and -4 step, -5 selects, -6 and -7 go back or
		// confirm depending on the state.
		int key = GameBase.mapKeyCode(keyCode);
		// Any key in states 17 to 23 skips the rest of the intro; other intro states have no case
		// below, so keys are ignored there.
		if ((state > 16) && (state < 24)) {
			sbFrame1 = null;
			sbFrame2 = null;
			sbFrame3 = null;
			playerSprite = null;
			loadMenuImages();
			state = 2;
			return;
		}

		switch (state) {
		case 1:
			coverImage = null;
			loadMenuImages();
			timer = 0;
			state = 2;
			break;
		case 2:
			// Keys are ignored until the bar animation from the last move ends.
			if (!switching) {
				switch (key) {
				case -5:

					switch (menuSelection) {
					// New game; level keeps its current value, which is 0 unless continue set it
					// earlier.
					case 0:
						releaseMenuImages();
						loadRoleImages();
						animStep = 0;
						currentRole = 0; // 初始角色
						state = 11;
						break;
					case 1:
						// 进入设置界面
						setUpPanel = loadImage("setUp");
						state = 3;
						break;
					case 2:
						// 帮助信息
						textPanel = loadImage("helpFont");
						state = 6;
						break;
					case 3:
						// 关于
						textPanel = loadImage("about");
						state = 5;
						break;
					case 4:
						Midlet.exitApp();
						break;
					case 5:
						// 继续上局进度
						level = savedLevel;
						System.out.println("continue lev is " + level);
						releaseMenuImages();
						loadRoleImages();
						animStep = 0;
						currentRole = 0; // 初始角色
						state = 11;
						break;
					case 6:
						// 更多游戏菜单
						lastPanel = loadImage("last");
						morePanel = loadImage("more");
						state = 88;
						break;
					}

					break;
				case -3:
					// Moving starts the bar animation, which blocks further menu keys until it
					// finishes.
					switching = true;
					menuSelection -= 1;
					if (menuSelection < 0) {
						menuSelection = maxMenuIndex;
					}
					break;
				case -4:
					switching = true;
					menuSelection += 1;
					if (menuSelection > maxMenuIndex) {
						menuSelection = 0;
					}
					break;
				}
			}
			break;
		case 3:
			switch (key) {
			case -7:
				setUpPanel = null;
				state = 2;
				break;
			case -2:
			case -1:
				// Both -1 and -2 toggle sound; render moves the tip marker between the two rows to
				// match.
				if (isSoundOn()) {
					setSoundEnabled(false, "1");
				} else {
					setSoundEnabled(true, "1");
				}
				break;
			}
			break;
		case 4:
			if (key == -7) {
				state = 2;
			}
			break;
		case 5:
			if (key == -7) {

				textPanel = null;
				state = 2;
			}
			break;
		case 6:
			if (key == -7) {

				textPanel = null;
				state = 2;
			}
			break;
		case 7:
			break;
		case 8:
			// 人物选择界面
			switch (key) {
			case -3:

				currentRole--;
				if (currentRole < 0)
					currentRole = 3;
				GameBase.resetPrompt();
				break;
			case -4:

				currentRole++;
				if (currentRole > 3)
					currentRole = 0;
				GameBase.resetPrompt();
				break;
			case -7:
			// Both keys confirm the highlighted role and go straight to the flicker in state 9.
			case -5:
				state = 9;
				 break;
			case -6:
				releaseRoleImages();
				loadMenuImages();
				state = 2;
				break;
			}
			break;
		case 10:
			if (key == -7) {
				running = false;
			}
			break;
		case 27:
			// Any key moves to the next role and back to selection, so another role can be picked.
			currentRole++;
			if (currentRole > 3)
				currentRole = 0;
			GameBase.resetPrompt();
			state = 8;
			 break;
		case 28:
			GameBase.resetPrompt();
			state = 8;
			break;
		case 29:
			GameBase.resetPrompt();
			state = 8;
			break;
		case 88:
			if (key == -7) {
				morePanel=null;
				lastPanel=null;
				state=2;
			}else if (key == -6) {
				// -6 asks the platform to open a web address and then exits the app either way; a
				// ConnectionNotFoundException is only printed.
				try {
					Midlet.instance.platformRequest("http://g.10086.com");
				} catch (ConnectionNotFoundException e) {
					
					e.printStackTrace();
				}
				Midlet.exitApp();
			}
			break;
		}
	 
	}

	public final void render(Graphics g) {
		// Clears to white each frame, so states with no case, including 0, show a blank screen.
		g.setColor(0xffffff);
		g.fillRect(0, 0, GameBase.screenWidth, GameBase.screenHeight);

		switch (state) {
		default:
			break;
		case 0:
			break;
		case 1:
			g.drawImage(coverImage, 0, 0, 0);
			if (isBlinking) {
				g.drawImage(null, 80, 260, 0);
			}
			break;
		case 2:
			g.drawImage(coverImage, 0, 0, 0);// 封面背景！
			// 菜单栏
			drawImageClipped(menuBar, 0, 148, 278, 76, 20, menuSelection, g);
			// Matches the switchPhase trace in update: the bar dips, slides right with frame 1,
			// then comes back in from offsetX + 60.
			if (switchPhase == 0) {

				drawImageClipped(selectBar, 0, 96, 260 + offsetY, 170, 17, 0, g);
				break;
			}
			if (switchPhase == 1) {

				drawImageClipped(selectBar, 0, 96 + offsetX, 260 + offsetY, 170, 17, 1, g);
				break;
			}
			if (switchPhase == 2) {
				drawImageClipped(selectBar, 0, offsetX + 60, 260, 170, 17, 1, g);
			}
			break;
		case 3:

			// 设置界面
			g.drawImage(allMenuBg, 0, 0, 0);
			// 顶部菜单栏
			drawImageClipped(menuBar, 0, (GameBase.screenWidth - menuBar.getWidth()) / 2, 20, 76, 20, 1, g);
			g.drawImage(setUpPanel, (GameBase.screenWidth - setUpPanel.getWidth()) / 2,
					(GameBase.screenHeight - setUpPanel.getHeight()) / 2, 0);

			// Marks the sound row: y 155 when sound is on, 183 when off.
			if (isSoundOn()) {
				g.drawImage(tipImage, 107, 155, 0);
			} else {
				g.drawImage(tipImage, 107, 183, 0);
			}
			// 返回箭头
			g.drawImage(backButton, GameBase.screenWidth - backButton.getWidth(), GameBase.screenHeight - backButton.getHeight(), 0);
			break;
		case 4:
			g.setColor(0);
			g.fillRect(0, 0, GameBase.screenWidth, GameBase.screenHeight);
			g.drawImage(null, 10, scrollY, 0);
			g.drawImage(null, 0, 0, 0);
			g.drawImage(tipImage, GameBase.screenWidth - tipImage.getWidth(), GameBase.screenHeight - tipImage.getHeight(), 0);
			break;
		case 5:
			// 关于界面
			g.drawImage(allMenuBg, 0, 0, 0);
			drawImageClipped(menuBar, 0, (GameBase.screenWidth - menuBar.getWidth()) / 2, 20, 76, 20, 3, g);
			g.drawImage(textPanel, (GameBase.screenWidth - textPanel.getWidth()) / 2,
					(GameBase.screenHeight - textPanel.getHeight()) / 2, 0);
			g.drawImage(backButton, GameBase.screenWidth - backButton.getWidth(), GameBase.screenHeight - backButton.getHeight(), 0);
			break;
		case 6:
			// 帮助界面
			g.drawImage(allMenuBg, 0, 0, 0);
			drawImageClipped(menuBar, 0, (GameBase.screenWidth - menuBar.getWidth()) / 2, 20, 76, 20, 2, g);
			g.drawImage(textPanel, (GameBase.screenWidth - textPanel.getWidth()) / 2,
					(GameBase.screenHeight - textPanel.getHeight()) / 2, 0);
			g.drawImage(backButton, GameBase.screenWidth - backButton.getWidth(), GameBase.screenHeight - backButton.getHeight(), 0);
			break;
		case 7:
			// Each of the three animFrame values draws its own part of startBg2 at its own place;
			// animStep 1 drops startBg3 with offsetY.
			g.drawImage(startBg1Image, 0, 0, 0);
			if (animStep == 0) {
				if (animFrame == 0) {

					drawImageClipped(startBg2Image, animFrame, 59, 21, 90, 256, 0, g);
					break;
				}
				if (animFrame == 1) {
					drawImageClipped(startBg2Image, animFrame, 87, 24, 96, 256, 0, g);
					break;
				}
				if (animFrame == 2) {

					drawImageClipped(startBg2Image, animFrame, 195, 21, 104, 256, 0, g);
					break;
				}
				break;
			}
			if (animStep == 1) {
				drawImageClipped(startBg3Image, 0, 157, 40 + offsetY - 19, 120, 219, 0, g);
			}

			break;
		case 8:
			g.drawImage(startBg1Image, 0, 0, 0);
			drawImageClipped(startBg3Image, 1, 156, 21, 120, 219, 0, g);
			// 切换选择图片绘制
			switch (currentRole) {
			default:
				break;
			case 0:
				drawImageClipped(startBg3Image, 0, 156, 21, 120, 219, 0, g);
				drawImageClipped(roleDescImage, 0, 58, 170, 240, 57, 0, g);
				if (frameTick < 2L) {
					g.drawImage(menuImage, 185, 140, 0);
				}
				break;
			case 1:

				drawImageClipped(startBg2Image, 2, 195, 21, 104, 256, 0, g);
				drawImageClipped(roleDescImage, 0, 58, 170, 240, 57, 1, g);

				if (frameTick < 2L) {

					g.drawImage(menuImage, 235, 140, 0);
				}
				break;
			case 2:

				drawImageClipped(startBg2Image, 0, 59, 21, 90, 256, 0, g);
				drawImageClipped(roleDescImage, 0, 58, 170, 240, 57, 2, g);
				if (frameTick < 2L) {
					g.drawImage(menuImage, 80, 140, 0);
				}
				break;
			case 3:

				drawImageClipped(startBg2Image, 1, 87, 24, 96, 256, 0, g);
				drawImageClipped(roleDescImage, 0, 58, 170, 240, 57, 3, g);
				if (frameTick < 2L) {
					g.drawImage(menuImage, 125, 140, 0);
				}
				break;
			}

			break;
		case 9:
			// 闪烁效果
			g.drawImage(startBg1Image, 0, 0, 0);
			drawImageClipped(startBg3Image, 1, 156, 21, 120, 219, 0, g);
			// The chosen role appears only on ticks where flickerToggle is true.
			if (flickerToggle) {
				switch (currentRole) {
				case 0:
					drawImageClipped(startBg3Image, 0, 156, 21, 120, 219, 0, g);
					break;
				case 1:

					drawImageClipped(startBg2Image, 2, 195, 21, 104, 256, 0, g);
					break;
				case 2:

					drawImageClipped(startBg2Image, 0, 59, 21, 90, 256, 0, g);
					break;
				case 3:
					drawImageClipped(startBg2Image, 1, 87, 24, 96, 256, 0, g);
					break;
				}

			}
			break;
		case 10:
			g.setColor(0);
			g.fillRect(0, 0, GameBase.screenWidth, GameBase.screenHeight);
			g.drawImage(startFontImage, 62, offsetY + 70, 0);
			g.drawImage(startBgImage, offsetX, 0, 0);
			g.drawImage(tipImage, GameBase.screenWidth - tipImage.getWidth(), GameBase.screenHeight - tipImage.getHeight(), 0);
			break;
		case 11:
			g.drawImage(startBg1Image, 0, 0, 0);
			// Covers the frame with the fade drawn from backBuffer at fadeAlpha.
			GameBase.drawFade(fadeAlpha, backBuffer, g);
			break;
		case 12:
			g.drawImage(startBg1Image, 0, 0, 0);
			drawImageClipped(startBg3Image, 1, 156, 21, 120, 219, 0, g);
			GameBase.drawFade(fadeAlpha, backBuffer, g);
			break;
		case 13:
			g.drawImage(sbFrame1, 0, 0, 0);
			GameBase.drawFade(fadeAlpha, backBuffer, g);
			break;
		case 14:
			g.drawImage(sbFrame1, 0, 0, 0);
			drawImageClipped(playerSprite, 0, charX, charY, 36, 53, 0, g);
			// frameTick runs 1 to 9 and 0 here, so the six sbFrame2 copies show for 4 of every 10
			// ticks.
			if (frameTick < 4L) {

				g.drawImage(sbFrame2, 37, 42, 0);
				g.drawImage(sbFrame2, 190, 42, 0);
				g.drawImage(sbFrame2, 37, 149, 0);
				g.drawImage(sbFrame2, 190, 149, 0);
				g.drawImage(sbFrame2, 37, 255, 0);
				g.drawImage(sbFrame2, 190, 255, 0);
			}
			break;
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		case 22:
			g.drawImage(sbFrame1, 0, 0, 0);
			drawImageClipped(playerSprite, 0, charX, charY, 36, 53, 0, g);
			// sbFrame3 is drawn under the sprite, offset by (8, 41), with the frame chosen by
			// spriteFrame.
			drawImageClipped(sbFrame3, spriteFrame, charX + 8, charY + 41, 15,
					38, 0, g);
			break;
		case 23:
			g.drawImage(sbFrame1, 0, 0, 0);
			if (animCounter < 4) {

				g.drawImage(sbFrame2, 0, 0, 0);
			}
			// In states 23 and 24 playerSprite holds "sb33", drawn 109 by 39.
			drawImageClipped(playerSprite, 0, charX, charY, 109, 39, 0, g);
			g.drawImage(sbFrame3, charX + 50, charY + 20, 0);
			break;
		case 24:
			g.drawImage(sbFrame1, 0, 0, 0);
			if (animCounter < 4) {
				g.drawImage(sbFrame2, 0, 0, 0);
			}
			drawImageClipped(playerSprite, 0, charX, charY, 109, 39, 1, g);
			break;
		case 25:
			g.drawImage(sbFrame1, 0, 0, 0);
			GameBase.drawFade(fadeAlpha, backBuffer, g);
			break;
		case 26:
			// Waiting screen: backdrop, marked roles, current role, centred border, then the
			// "please wait" text on top.
			g.drawImage(startBg1Image, 0, 0, 0);
			drawImageClipped(startBg3Image, 1, 156, 21, 120, 219, 0, g);
			// Drawn under the current role: every role already marked in roleFlags, then the
			// current role over them.
			for (int i = 0; i < 4; i++) {
				if (roleFlags[i] == (byte) 1) {
					switch (i) {
					case 0:
						drawImageClipped(startBg3Image, 0, 156, 21, 120, 219, 0, g);
						break;
					case 1:
						drawImageClipped(startBg2Image, 2, 181, 21, 118, 256, 0, g);
						break;
					case 2:
						drawImageClipped(startBg2Image, 0, 50, 21, 118, 256, 0, g);
						break;
					case 3:

						drawImageClipped(startBg2Image, 1, 76, 21, 118, 256, 0, g);
						break;
					}
				}
			}
			switch (currentRole) {
			case 0:
				drawImageClipped(startBg3Image, 0, 156, 40, 120, 219, 0, g);
				break;
			case 1:

				drawImageClipped(startBg2Image, 2, 181, 21, 118, 256, 0, g);
				break;
			case 2:

				drawImageClipped(startBg2Image, 0, 50, 21, 118, 256, 0, g);
				break;
			case 3:
				drawImageClipped(startBg2Image, 1, 76, 21, 118, 256, 0, g);
				break;
			}
			g.drawImage(borderImage, (GameBase.screenWidth - borderImage.getWidth()) / 2, (GameBase.screenHeight - borderImage.getHeight()) / 2, 0);

			g.setColor(0xffffff);
			g.drawString("请稍等…", GameBase.screenWidth / 2 - 30, (GameBase.screenHeight - borderImage.getHeight()) / 2 + 15, 0);
			
			break;
		case 27:
			// 还需选择角色的提示界面
			g.drawImage(startBg1Image, 0, 0, 0);
			drawImageClipped(startBg3Image, 1, 156, 21, 120, 219, 0, g);
			for (int i = 0; i < 4; i++) {
				if (roleFlags[i] == (byte) 1) {
					switch (i) {
					case 0:
						drawImageClipped(startBg3Image, 0, 156, 21, 120, 219, 0, g);
						break;
					case 1:
						drawImageClipped(startBg2Image, 2, 181, 21, 118, 256, 0, g);
						break;
					case 2:
						drawImageClipped(startBg2Image, 0, 50, 21, 118, 256, 0, g);
						break;
					case 3:
						drawImageClipped(startBg2Image, 1, 76, 21, 118, 256, 0, g);
						break;
					}
				}
			}
			switch (currentRole) {
			case 0:
				drawImageClipped(startBg3Image, 0, 156, 21, 120, 219, 0, g);
				break;
			case 1:
				drawImageClipped(startBg2Image, 2, 181, 21, 118, 256, 0, g);
				break;
			case 2:
				drawImageClipped(startBg2Image, 0, 50, 21, 118, 256, 0, g);
				break;
			case 3:
				drawImageClipped(startBg2Image, 1, 76, 21, 118, 256, 0, g);
				break;
			}
			g.drawImage(borderImage, (GameBase.screenWidth - borderImage.getWidth()) / 2, (GameBase.screenHeight - borderImage.getHeight()) / 2, 0);
			g.setColor(0xffffff);
			g.drawString("您还需要选定"+remainingRoles+"个少女角色才" , 5, (GameBase.screenHeight - borderImage.getHeight()) / 2 + 5, 0);
			g.drawString("能开始游戏", 5, (GameBase.screenHeight - borderImage.getHeight()) / 2 + 25, 0);
			break;
		case 28://角色已选
			g.drawImage(startBg1Image, 0, 0, 0);
			drawImageClipped(startBg3Image, 1, 156, 21, 120, 219, 0, g);
			for (int i = 0; i < 4; i++) {
				if (roleFlags[i] == (byte) 1) {
					switch (i) {
					case 0:
						drawImageClipped(startBg3Image, 0, 156, 21, 120, 219, 0, g);
						break;
					case 1:

						drawImageClipped(startBg2Image, 2, 181, 21, 118, 256, 0, g);
						break;
					case 2:

						drawImageClipped(startBg2Image, 0, 50, 21, 118, 256, 0, g);
						break;
					case 3:
						drawImageClipped(startBg2Image, 1, 76, 21, 118, 256, 0, g);
						break;
					}
				}
			}
			switch (currentRole) {
			case 0:
				drawImageClipped(startBg3Image, 0, 156, 21, 120, 219, 0, g);
				break;
			case 1:

				drawImageClipped(startBg2Image, 2, 181, 21, 118, 256, 0, g);
				break;
			case 2:

				drawImageClipped(startBg2Image, 0, 50, 21, 118, 256, 0, g);
				break;
			case 3:
				drawImageClipped(startBg2Image, 1, 76, 21, 118, 256, 0, g);
				break;
			}
			g.drawImage(borderImage, (GameBase.screenWidth - borderImage.getWidth()) / 2, (GameBase.screenHeight - borderImage.getHeight()) / 2, 0);
			g.setColor(0xffffff);
			g.drawString("该角色已选请选择其他角色。", 10, (GameBase.screenHeight - borderImage.getHeight()) / 2 + 20, 0);
			break;
		case 29:
			// 激活失败界面
			g.drawImage(startBg1Image, 0, 0, 0);
			drawImageClipped(startBg3Image, 1, 156, 21, 120, 219, 0, g);
			for (int i = 0; i < 4; i++) {
				if (roleFlags[i] == (byte) 1) {
					switch (i) {
					case 0:
						drawImageClipped(startBg3Image, 0, 156, 21, 120, 219, 0, g);
						break;
					case 1:

						drawImageClipped(startBg2Image, 2, 181, 21, 118, 256, 0, g);
						break;
					case 2:
						drawImageClipped(startBg2Image, 0, 50, 21, 118, 256, 0, g);
						break;
					case 3:
						drawImageClipped(startBg2Image, 1, 76, 31, 118, 256, 0, g);
						break;
					}
				}
			}
			switch (currentRole) {
			case 0:
				drawImageClipped(startBg3Image, 0, 156, 21, 120, 219, 0, g);
				break;
			case 1:
				drawImageClipped(startBg2Image, 2, 162, 40, 118, 256, 0, g);
				break;
			case 2:
				drawImageClipped(startBg2Image, 0, 50, 21, 118, 256, 0, g);
				break;
			case 3:
				drawImageClipped(startBg2Image, 1, 76, 21, 118, 256, 0, g);
				break;
			}
			g.drawImage(borderImage, (GameBase.screenWidth - borderImage.getWidth()) / 2, (GameBase.screenHeight - borderImage.getHeight()) / 2, 0);
			g.setColor(0xffffff);
			g.drawString("激活失败！", GameBase.screenWidth / 2 - 30, (GameBase.screenHeight - borderImage.getHeight()) / 2 + 15, 0);
			break;
		case 88:
			// 更多游戏界面
			g.drawImage(lastPanel, 0, 0, 0);
			// Centres a 200-wide strip of morePanel, e.g. x = (240 - 200) >> 1 = 20, and puts two
			// small parts in the bottom corners for the soft keys.
			drawImageSideClipped(morePanel, 0, 0, (GameBase.screenWidth - 200) >> 1, (GameBase.screenHeight - 48) >> 1, 200, 11, g);
			drawImageSideClipped(morePanel, 0, 90, 0, GameBase.screenHeight - 15, 23, 11, g);
			drawImageSideClipped(morePanel, 24, 90, GameBase.screenWidth - 25, GameBase.screenHeight - 15, 23, 11, g);
			break;
		}
	}

	
	/**
	 * Key releases are not used on this screen.
	 */
	public final void onKeyReleased(int arg0) {
	}

	private void loadMenuImages() {
		// A new back buffer on every call, so the fades drawn after a return to the menu use one
		// at the current screen size.
		backBuffer = Image.createImage(GameBase.screenWidth, GameBase.screenHeight);
		try {
			// On failure coverImage keeps its previous value, null after releaseMenuImages().
			coverImage = Image.createImage("/cover.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
		// tipImage takes the "skip" image here, which the settings and state 4 screens draw.
		selectBar = loadImage("select");
		menuBar = loadImage("menu2");
		allMenuBg = loadImage("allMenuBg");
		backButton = loadImage("back");
		tipImage = loadImage("skip");
	}

	/**
	 * tipImage and backBuffer stay loaded; the teardown in update drops them.
	 */
	private void releaseMenuImages() {
		coverImage = null;
		selectBar = null;
		menuBar = null;
		allMenuBg = null;
		backButton = null;
	}

}
