/*
 * Drive a fresh GameScreen through its numbered states with Game.frames and Game.key and read
 * private fields such as state and menuSelection by reflection. setUp runs Game.start before each
 * test, so a test that exits the MIDlet leaves a restart for the next one. menu, until and select
 * are the shared steps: wait for a state, then press keys.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

import com.midlet.Midlet;

/**
 * The intro, the main menu and its screens, role select and continue.
 */
public class MenuTest {

	@Before
	public void setUp() throws Exception {
		Game.start();
	}

	/**
	 * Waits for intro state 17, where -5 leads to state 2, which the tests treat as the main menu.
	 */
	private static GameScreen menu() throws Exception {
		GameView.game = new GameScreen();
		until(17, 100);
		Game.key(-5);
		assertEquals(2, state());
		return (GameScreen) GameView.game;
	}

	private static int state() throws Exception {
		return Game.intField(GameView.game, "state");
	}

	/**
	 * Checks before stepping, so a state already reached costs no frame, and it fails if maxFrames
	 * pass without it.
	 */
	private static void until(int wanted, int maxFrames) throws Exception {
		for (int i = 0; i < maxFrames && state() != wanted; i++) {
			Game.frames(1);
		}
		assertEquals(wanted, state());
	}

	/**
	 * Steps right with a 20-frame pause each time, longer than the 18 frames the selection bar
	 * needs before it takes the next move, then confirms with -5.
	 */
	private static void select(int entry) throws Exception {
		while (Game.intField(GameView.game, "menuSelection") != entry) {
			Game.key(-4);
			Game.frames(20);
		}
		Game.key(-5);
	}

	@Test
	public void startPlaysTheIntroIntoTheMenuAndMakesTheRecord() throws Exception {
		assertSame(Game.view, Display.getDisplay(Midlet.instance).getCurrent());
		GameView.game = new GameScreen();
		assertEquals(0, state());
		Game.frames(1);
		assertEquals(13, state());
		// Opening with false requires the store to exist, so this fails unless the first frame
		// created the record.
		RecordStore.openRecordStore("fj_1", false).closeRecordStore();
		until(2, 400);
	}

	@Test
	public void aKeyInTheIntroSkipsToTheMenu() throws Exception {
		GameView.game = new GameScreen();
		until(15, 100);
		// A key in state 15 is ignored; only in state 17 does it open the menu.
		Game.key(-5);
		assertEquals(15, state());
		until(17, 100);
		Game.key(-5);
		assertEquals(2, state());
	}

	@Test
	public void leftAndRightMoveOverSixEntriesAndWaitForTheBar() throws Exception {
		GameScreen menu = menu();
		Game.set(menu, "menuSelection", Integer.valueOf(0));
		// The second right press comes while switching is still true and is dropped, so the
		// selection moves only from 0 to 1.
		Game.key(-4);
		Game.key(-4);
		assertEquals(1, Game.intField(menu, "menuSelection"));
		assertTrue(((Boolean) Game.field(menu, "switching")).booleanValue());
		Game.frames(18);
		assertFalse(((Boolean) Game.field(menu, "switching")).booleanValue());
		Game.key(-3);
		Game.frames(18);
		Game.key(-3);
		// From 1, two left presses pass 0 and wrap to 5, and the right press below wraps from 5
		// back to 0.
		assertEquals(5, Game.intField(menu, "menuSelection"));
		Game.frames(18);
		Game.key(-4);
		assertEquals(0, Game.intField(menu, "menuSelection"));
	}

	@Test
	public void settingsTurnSoundOnAndOff() throws Exception {
		menu();
		select(1);
		assertEquals(3, state());
		// In the main settings screen -2 turns sound on and -1 turns it off; -7 closes the screen.
		Game.key(-2);
		Game.frames(1);
		assertTrue(GameBase.isSoundOn());
		Game.key(-1);
		Game.frames(1);
		assertFalse(GameBase.isSoundOn());
		Game.key(-7);
		assertEquals(2, state());
	}

	@Test
	public void helpAndAboutOpenAndClose() throws Exception {
		menu();
		select(2);
		assertEquals(6, state());
		Game.frames(1);
		Game.key(-7);
		assertEquals(2, state());
		select(3);
		assertEquals(5, state());
		Game.frames(1);
		Game.key(-7);
		assertEquals(2, state());
	}

	@Test
	public void roleSelectGoesBackOrStartsStageZeroWithTheChosenGirl() throws Exception {
		GameScreen menu = menu();
		Game.key(-5);
		until(8, 100);
		// Left gives role 3, and two right presses give 1, so the choice wraps around.
		Game.key(-3);
		assertEquals(3, Game.intField(menu, "currentRole"));
		Game.key(-4);
		Game.key(-4);
		assertEquals(1, Game.intField(menu, "currentRole"));
		Game.key(-6);
		assertEquals(2, state());
		Game.key(-5);
		until(8, 100);
		Game.key(-4);
		Game.key(-4);
		Game.key(-5);
		assertEquals(9, state());
		until(10, 100);
		Game.key(-7);
		Game.frames(1);
		assertTrue(GameView.game instanceof GameScreen2);
		assertEquals(0, Game.intField(GameView.game, "stage"));
		// Compares the top-left pixel of player2.png with her sprite to check that the chosen
		// girl's image was loaded.
		Image girl = Image.createImage("/Image/player2.png");
		int[] want = new int[1];
		int[] got = new int[1];
		girl.getRGB(want, 0, 1, 0, 0, 1, 1);
		GameScreen2.player2.image.getRGB(got, 0, 1, 0, 0, 1, 1);
		assertEquals(want[0], got[0]);
		// Lets the stage finish loading so it does not run into the next test.
		StageTest.waitFor(11);
	}

	@Test
	public void continueStartsTheSavedStageAfterTheRecordIsRead() throws Exception {
		menu();
		// Saves level 2 and clears it in memory, so the next menu() must read it back from the
		// record.
		GameBase.savedLevel = 2;
		GameBase.saveRecord();
		GameBase.savedLevel = 0;
		GameScreen menu = menu();
		assertEquals(2, GameBase.savedLevel);
		assertEquals(5, Game.intField(menu, "menuSelection"));
		Game.key(-5);
		until(8, 100);
		Game.key(-5);
		// The stage is entered right after the key, without role changes, and 41 frames later
		// stage 2 is playing.
		until(9, 1);
		Game.frames(41);
		assertTrue(GameView.game instanceof GameScreen2);
		assertEquals(2, Game.intField(GameView.game, "stage"));
		StageTest.waitFor(11);
	}

	@Test
	public void exitEndsTheMidlet() throws Exception {
		menu();
		select(4);
		// After the exit entry the bridge reports another MIDlet, which makes the next Game.start
		// launch a fresh one.
		assertNotSame(Midlet.instance, MIDletBridge.getCurrentMIDlet());
	}
}
