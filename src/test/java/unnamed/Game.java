package unnamed;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.midlet.Midlet;

/**
 * Starts the real MIDlet headless once per test JVM, then stops its frame loop so that a test
 * steps frames and sends keys itself, through the GameView as the phone would.
 */
final class Game {

	static GameView view;

	private static Graphics screen;

	/** Starts the MIDlet, again when a test has ended it. */
	static void start() throws Exception {
		if (view == null || MIDletBridge.getCurrentMIDlet() != Midlet.instance) {
			Midlet.instance = null;
			Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "com.midlet.Midlet" });
			for (int i = 0; i < 200 && (Midlet.instance == null || Midlet.instance.mainScreen == null); i++) {
				Thread.sleep(50);
			}
			view = (GameView) Midlet.instance.mainScreen;
			screen = Image.createImage(360, 360).getGraphics();
		}
		Midlet.running = false;
		Thread.sleep(100);
	}

	/** Steps n frames: update, then paint, as GameView's loop does. */
	static void frames(int n) {
		for (int i = 0; i < n; i++) {
			GameView.game.update();
			view.paint(screen);
		}
	}

	static void key(int keyCode) {
		view.keyPressed(keyCode);
		view.keyReleased(keyCode);
	}

	static int intField(Object owner, String name) throws Exception {
		return ((Number) field(owner, name)).intValue();
	}

	static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	static void set(Object owner, String name, Object value) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(owner, value);
	}
}
