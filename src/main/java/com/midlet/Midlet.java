/*
 * Starts the game once: the first startApp call publishes the instance, sets running and shows a
 * new GameView; destroyApp, and exitApp through it, clear running.
 */
package com.midlet;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.GameView;

/**
 * Starts the game: one GameView, whose frame loop runs while running is true.
 */
public class Midlet extends MIDlet {

	public static boolean running;

	public static Midlet instance;

	public Displayable mainScreen;

	protected void startApp() {
		// Guarded so that a second startApp call, such as a resume after pauseApp, keeps the
		// existing screen instead of building another.
		if (mainScreen == null) {
			instance = this;
			running = true;
			mainScreen = new GameView();
			Display.getDisplay(this).setCurrent(mainScreen);
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		running = false;
	}

	public static void exitApp() {
		instance.destroyApp(true);
		instance.notifyDestroyed();
	}
}
