/*
 * Thread whose run returns at once, so starting it does nothing.
 */
package unnamed;

final class IdleThread extends Thread {
	
	public final void run(){
	}
}
