/*
 * Thread whose run returns at once, so starting it does nothing.
 */
package unnamed;

final class SpareThread extends Thread {
	
	public final void run(){
	}
}
