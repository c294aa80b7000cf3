/*
 * Test rules of play on one stage-2 screen, loaded once and made current again before each test.
 * newGirl resets the static flags, empties actors and effects, creates a fresh Player2 and moves
 * mapRow to 1000, so that only the sprites a test adds are in play, which the actor counts here
 * rely on. Tests place monsters, bullets and items next to her and step frames or press keys.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules play rests on: hits, lives, bombs, power items, the boss and the score.
 */
public class RulesTest {

	private static GameScreen2 screen;

	private Player2 girl;

	@BeforeClass
	public static void loadStage() throws Exception {
		Game.start();
		screen = StageTest.play(2);
	}

	@Before
	public void newGirl() throws Exception {
		GameView.game = screen;
		// State 1 is play, as StageTest.play asserts on entry.
		GameScreen2.state = 1;
		GameScreen2.actors.removeAllElements();
		Monster.effects.removeAllElements();
		Monster.levelWon = false;
		Monster.playerHit = false;
		Monster.playerSafe = false;
		// A fresh girl has 3 lives, 3 bombs, power 0 and score 0.
		girl = GameScreen2.player2 = new Player2(0);
		Game.set(screen, "mapRow", Integer.valueOf(1000));
	}

	private Monster monster(int kind, String image, int x, int y, int hitPoints) {
		// Every test monster falls at speed 3, and its hit points are also its worth.
		Monster m = new Monster(kind, GameBase.loadImage(image), x, y, 3, hitPoints);
		GameScreen2.actors.addElement(m);
		return m;
	}

	@Test
	public void herBulletsTakeHitPointsAndAKillExplodesAndScores() throws Exception {
		// The boss enters from above; fire is held only until the first hit, so it loses exactly
		// 20 and her score stays 0.
		Monster boss = monster(15, "enemy6", girl.x - 30, -40, 3000);
		Game.view.keyPressed(-5);
		for (int i = 0; i < 60 && Game.intField(boss, "hitPoints") == 3000; i++) {
			Game.frames(1);
		}
		Game.view.keyReleased(-5);
		assertEquals(2980, Game.intField(boss, "hitPoints"));
		assertEquals(0, girl.getScore());
		// Worth 1 scores 100; its explosion is gone 11 frames later, and the dead monster is
		// dropped from actors.
		Monster small = monster(5, "enemy1", girl.x, girl.y - 120, 1);
		Game.key(-5);
		for (int i = 0; i < 20 && !small.isFinished(); i++) {
			Game.frames(1);
		}
		assertEquals(100, girl.getScore());
		assertEquals(1, Monster.effects.size());
		Game.frames(11);
		assertEquals(0, Monster.effects.size());
		assertFalse(GameScreen2.actors.contains(small));
	}

	@Test
	public void aBombHitsEveryMonsterAndOnlyWhileSheHasOne() throws Exception {
		Monster boss = monster(7, "enemy6", 0, 30, 1000);
		Monster mid = monster(16, "enemy7", 200, 40, 50);
		// 200 damage takes the boss from 1000 to 800 and kills the mid boss, whose worth 50 scores
		// 5000; kind 16 is not a boss, so the level is not won.
		Game.key(-6);
		assertEquals(2, girl.getBombCount());
		assertEquals(800, Game.intField(boss, "hitPoints"));
		assertTrue(mid.isFinished());
		assertEquals(5000, girl.getScore());
		assertFalse(Monster.levelWon);
		Game.key(-6);
		Game.key(-6);
		assertEquals(0, girl.getBombCount());
		// With no bombs left nothing happens, and the boss stays at 1000 minus three bombs, 400.
		Game.key(-6);
		assertEquals(0, girl.getBombCount());
		assertEquals(400, Game.intField(boss, "hitPoints"));
	}

	@Test
	public void aHitCostsALifeAndSheIsSafeWhileSheComesBack() throws Exception {
		Image bullet = GameScreen2.bulletImages[3];
		int startX = girl.x;
		// Moved off her start, so the check below shows that losing a life put her back there.
		girl.x = 10;
		GameScreen2.actors.addElement(new Sprite(bullet, girl.x, girl.y, 0, 0));
		// The first frame only raises playerHit; the life is taken on the second.
		Game.frames(1);
		assertTrue(Monster.playerHit);
		Game.frames(1);
		assertEquals(2, girl.getLives());
		assertEquals(startX, girl.x);
		assertTrue(Monster.playerSafe);
		// During the 50-update safe period a monster on top of her costs nothing, and after 55
		// frames the flag is off and a bullet takes a second life.
		monster(5, "enemy1", girl.x, girl.y, 1);
		Game.frames(45);
		assertEquals(2, girl.getLives());
		Game.frames(10);
		assertFalse(Monster.playerSafe);
		GameScreen2.actors.addElement(new Sprite(bullet, girl.x, girl.y, 0, 0));
		Game.frames(2);
		assertEquals(1, girl.getLives());
	}

	@Test
	public void powerItemsWidenHerFireUpToThreeBullets() throws Exception {
		// Three items take power from 0 to 1 to 2, and the third stays at 2; one frame of fire
		// then gives three bullets.
		for (int i = 0; i < 3; i++) {
			GameScreen2.actors.addElement(new Sprite(GameScreen2.powImage, girl.x, girl.y, 0, 0));
			Game.frames(1);
		}
		Game.view.keyPressed(-5);
		Game.frames(1);
		Game.view.keyReleased(-5);
		assertEquals(3, ((Vector<?>) Game.field(girl, "bullets")).size());
	}

	@Test
	public void aBossKillWinsTheLevelAndStopsHerHeldKeys() throws Exception {
		monster(10, "enemy3", 0, 30, 20);
		// A bomb kills the 20-point boss: 999990 plus 2000 is capped at 1000000.
		girl.score = 999990;
		Game.view.keyPressed(-3);
		Game.key(-6);
		assertTrue(Monster.levelWon);
		assertEquals(1000000, girl.getScore());
		Game.frames(1);
		assertEquals(3, GameScreen2.state);
		GameScreen2.state = 1;
		Monster.levelWon = false;
		// Left was held before the win, yet she does not move once play resumes, so the held key
		// was dropped.
		int x = girl.x;
		Game.frames(1);
		assertEquals(x, girl.x);
	}

	@Test
	public void monstersFireFromTheUpperHalfOnly() throws Exception {
		// Kind 5 fires once at update 40, and only the upper monster does, so actors hold two
		// monsters and one bullet.
		monster(5, "enemy1", 0, 0, 1);
		monster(5, "enemy1", 300, 200, 1);
		Game.frames(40);
		assertEquals(3, GameScreen2.actors.size());
	}

	@Test
	public void monstersThatLeaveTheScreenAreDropped() throws Exception {
		// Starting near the bottom, it falls off the screen within 5 frames and is removed from
		// actors.
		Monster m = monster(5, "enemy1", 300, 350, 1);
		Game.frames(5);
		assertTrue(m.isFinished());
		assertFalse(GameScreen2.actors.contains(m));
	}
}
