/*
 * Shows the game full screen and drives it from its own thread: update, repaint, then sleep out a
 * 40 ms frame while Midlet.running holds. paint renders into an off-screen buffer, adds any
 * message, then copies it out; keys go straight to the game.
 */
package unnamed;

import com.midlet.Midlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameView extends Canvas implements Runnable {

	public static GameBase game = null;
	 public GameView() {
		game = new GameScreen();
		
		setFullScreenMode(true);

		new Thread(this).start();
	}
	
		private static long t, idle;
		private static int interval = 40;	 //默认1秒间隔25帧也就是40

		protected final void paint(Graphics g) {
			g.setColor(0x00000);
			
			g.fillRect(0, 0, GameBase.screenWidth, GameBase.screenHeight);
			Graphics bufferGraphics = buffer.getGraphics();
			bufferGraphics.setFont(GameBase.font);
			game.render(bufferGraphics);
			if (GameBase.showMessage) {
				GameBase.drawMessage(bufferGraphics);
			}
			g.drawRegion(buffer, 0, 0, GameBase.screenWidth, GameBase.screenHeight, 0, 0, 0, 0);
		}
	
	public Image		buffer			= Image.createImage(GameBase.screenWidth, GameBase.screenHeight);
	
	protected final void keyPressed(final int keyCode) {
			game.onKeyPressed(keyCode);
		
	}
	 
	public final void keyReleased(final int keyCode) {

		game.onKeyReleased(keyCode);

	}
	
	public final void run() {
		try {
			while (Midlet.running) {
				 t = System.currentTimeMillis();
				game.update();
				repaint();
				idle = System.currentTimeMillis() - t;
				// If a pass takes 15 ms the thread sleeps 25; slower passes sleep 0, capping the
				// loop near 25 frames a second.
				if (idle < interval) {
					idle = interval - idle;
				} else {
					idle = 0;
				}
				Thread.sleep(idle);
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
