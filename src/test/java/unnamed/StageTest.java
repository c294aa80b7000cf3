/*
 * Test a whole stage, built by load and play, through its static numbered states: loading,
 * dialogue, play, pause, settings, victory, the out-of-lives prompt and game over. Private fields
 * are read by reflection through Game, and keys go through the GameView as on the phone. waitFor
 * also sleeps 50 ms per frame, up to 200 frames, for states that take time as well as frame steps.
 * firstMonster finds a spawned enemy of a given kind in GameScreen2.actors.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

import com.midlet.Midlet;

/**
 * A stage loads, plays, pauses, is won or lost, and the game over is saved.
 */
public class StageTest {

	@Before
	public void setUp() throws Exception {
		Game.start();
	}

	/** Fade out, loading bar, fade in: ends in the pre-stage dialogue. */
	static GameScreen2 load(int stage) throws Exception {
		// A new screen starts in state 10; 13 frames reach state 0, state 11 follows, and 12 more
		// frames reach state 2.
		GameScreen2 screen = new GameScreen2(0, stage);
		GameView.game = screen;
		assertEquals(10, GameScreen2.state);
		Game.frames(13);
		assertEquals(0, GameScreen2.state);
		waitFor(11);
		Game.frames(12);
		assertEquals(2, GameScreen2.state);
		return screen;
	}

	static GameScreen2 play(int stage) throws Exception {
		GameScreen2 screen = load(stage);
		// -7 skips the pre-stage dialogue straight into play, state 1.
		Game.key(-7);
		assertEquals(1, GameScreen2.state);
		return screen;
	}

	static void waitFor(int state) throws Exception {
		for (int i = 0; i < 200 && GameScreen2.state != state; i++) {
			Game.frames(1);
			Thread.sleep(50);
		}
		assertEquals(state, GameScreen2.state);
	}

	/**
	 * Matches the private kind field and returns null when no monster of that kind is in actors.
	 */
	static Monster firstMonster(int kind) throws Exception {
		for (int i = 0; i < GameScreen2.actors.size(); i++) {
			Object s = GameScreen2.actors.elementAt(i);
			if (s instanceof Monster && Game.intField(s, "kind") == kind) {
				return (Monster) s;
			}
		}
		return null;
	}

	@Test
	public void stageLoadsAndItsDialogueTurnsPagesOrIsSkipped() throws Exception {
		GameScreen2 screen = load(0);
		assertEquals(20, Game.intField(screen, "loadProgress"));
		// Left alone, the dialogue turns to page 1 within 100 frames; -7 ends it, sets the page
		// back to 0 and starts play.
		Game.frames(100);
		assertEquals(1, Game.intField(screen, "subStage"));
		Game.key(-7);
		assertEquals(1, GameScreen2.state);
		assertEquals(0, Game.intField(screen, "subStage"));
		assertNotNull(Game.field(screen, "enemy7Image"));
	}

	@Test
	public void playScrollsSpawnsMovesFiresAndScores() throws Exception {
		GameScreen2 screen = play(0);
		Player2 girl = GameScreen2.player2;
		int scroll = Game.intField(screen, "scrollY");
		Game.frames(30);
		// 30 frames scroll 60 pixels, 2 per frame.
		assertEquals(scroll + 60, Game.intField(screen, "scrollY"));
		assertNotNull(firstMonster(5));
		int x = girl.x;
		Game.view.keyPressed(-3);
		Game.frames(10);
		Game.view.keyReleased(-3);
		assertEquals(x - 50, girl.x);
		// Holding code 53 also makes her fire; the first kill, worth 1, scores 100 and leaves one
		// explosion.
		Game.view.keyPressed(53);
		for (int i = 0; i < 100 && girl.getScore() == 0; i++) {
			Game.frames(1);
		}
		Game.view.keyReleased(53);
		assertEquals(100, girl.getScore());
		assertEquals(1, Monster.effects.size());
	}

	@Test
	public void theBossDiesUnderHerFireAndTheNextStageLoads() throws Exception {
		GameScreen2 screen = play(0);
		byte[][] map = (byte[][]) Game.field(screen, "mapArray");
		// Jumping to the last map row makes the boss appear within 6 frames.
		Game.set(screen, "mapRow", Integer.valueOf(map.length - 1));
		Game.frames(6);
		Monster boss = firstMonster(7);
		assertNotNull(boss);
		Player2 girl = GameScreen2.player2;
		Game.view.keyPressed(-5);
		for (int i = 0; i < 1000 && GameScreen2.state == 1; i++) {
			// She keeps ahead of the swaying boss, out of its fan, where her bullets meet it.
			girl.x = boss.x + 30 + boss.speedX * 40;
			Game.frames(1);
		}
		assertEquals(3, GameScreen2.state);
		assertTrue(boss.isFinished());
		assertEquals(100000, girl.getScore());
		Game.frames(100);
		assertEquals(1, Game.intField(screen, "subStage"));
		// Ending the victory dialogue empties actors, and the next frame moves to stage 1 and
		// loading state 10.
		Game.key(-7);
		assertEquals(0, GameScreen2.actors.size());
		Game.frames(1);
		assertEquals(1, Game.intField(screen, "stage"));
		assertEquals(10, GameScreen2.state);
		Game.frames(13);
		waitFor(11);
	}

	@Test
	public void pauseMenuContinuesReturnsToTheMenuOrExits() throws Exception {
		GameScreen2 screen = play(0);
		// -7 in play opens the pause menu, state 5; up from entry 0 wraps to 3 and down wraps back
		// to 0.
		Game.key(-7);
		assertEquals(5, GameScreen2.state);
		Game.key(-1);
		assertEquals(3, Game.intField(screen, "menuIndex"));
		Game.key(-2);
		assertEquals(0, Game.intField(screen, "menuIndex"));
		Game.frames(1);
		// Entry 0 resumes play, entry 2 (two downs) returns to the main menu, and entry 3 (one up)
		// ends the MIDlet.
		Game.key(-5);
		assertEquals(1, GameScreen2.state);
		Game.key(-7);
		Game.key(-2);
		Game.key(-2);
		Game.key(-5);
		assertTrue(GameView.game instanceof GameScreen);
		screen = play(0);
		Game.key(-7);
		Game.key(-1);
		Game.key(-5);
		assertNotSame(Midlet.instance, MIDletBridge.getCurrentMIDlet());
	}

	@Test
	public void inGameSettingsTurnSoundOnAndOff() throws Exception {
		play(0);
		Game.key(-7);
		// Entry 1 opens settings, state 6; here -1 turns sound on and -2 off, the reverse of the
		// main menu's settings.
		Game.key(-2);
		Game.key(-5);
		assertEquals(6, GameScreen2.state);
		Game.key(-1);
		Game.frames(1);
		assertTrue(GameBase.isSoundOn());
		Game.key(-2);
		Game.frames(1);
		assertFalse(GameBase.isSoundOn());
		Game.key(-7);
		assertEquals(1, GameScreen2.state);
	}

	@Test
	public void outOfLivesTheRemedyPromptTurnsPagesFailsToBuyAndGivesUp() throws Exception {
		play(0);
		Player2 girl = GameScreen2.player2;
		// Three startRound calls use up all 3 lives, and the next frame's update moves to prompt
		// state 12 with choice 2.
		for (int i = 0; i < 3; i++) {
			girl.startRound();
		}
		Game.frames(1);
		assertEquals(12, GameScreen2.state);
		assertEquals(2, GameScreen2.choice);
		Game.frames(39);
		assertEquals(1, GameBase.promptStatus);
		Game.key(-5);
		assertEquals(1, GameBase.promptPage);
		Game.frames(10);
		assertEquals(2, GameBase.promptStatus);
		Game.key(-5);
		assertEquals(0, GameBase.promptPage);
		assertEquals(0, GameBase.promptChars);
		// -6 tries to buy and leads through state 13 to 14; -5 there returns to play, and she is
		// still out, so the prompt comes back and -7 gives up into state 4.
		Game.key(-6);
		assertEquals(13, GameScreen2.state);
		Game.frames(1);
		waitFor(14);
		Game.key(-5);
		assertEquals(1, GameScreen2.state);
		Game.frames(1);
		assertEquals(12, GameScreen2.state);
		Game.key(-7);
		assertEquals(4, GameScreen2.state);
	}

	@Test
	public void theOkCommandOnItsFormGoesBackToTheMenu() throws Exception {
		GameScreen2 screen = play(0);
		// An OK command from a form with one text field returns to the main menu and leaves the
		// form empty.
		Form form = new Form("sms");
		form.append(new TextField("", "1", 10, TextField.ANY));
		screen.commandAction(new Command("ok", Command.OK, 1), form);
		assertTrue(GameView.game instanceof GameScreen);
		assertEquals(0, form.size());
	}

	@Test
	public void gameOverSavesTheStageAndTheMenuOffersContinue() throws Exception {
		// One main menu frame first, as the record is made on the menu's first frame.
		GameView.game = new GameScreen();
		Game.frames(1);
		play(1);
		// Forced into state 4, the stage stays for 100 frames and switches to the main menu on the
		// next; the menu reads saved level 1 back and preselects entry 5.
		GameScreen2.state = 4;
		Game.frames(100);
		assertTrue(GameView.game instanceof GameScreen2);
		Game.frames(1);
		assertTrue(GameView.game instanceof GameScreen);
		GameBase.savedLevel = 0;
		Game.frames(1);
		assertEquals(1, GameBase.savedLevel);
		assertEquals(5, Game.intField(GameView.game, "menuSelection"));
	}
}
