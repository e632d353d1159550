package unnamed;

import multime.MultiME;

public final class RefreshThread extends Thread
{

	/**
	 * Cleared to stop the thread; the lock is then notified so that the wait returns.
	 */
	boolean running;

	/**
	 * Notify it to play again.
	 */
	Object lock;

	final VideoComponent target;

	static
	{
		MultiME.classLoaded("bg");
	}

	/**
	 * The thread is made here but not started.
	 */
	public RefreshThread(VideoComponent video) {
		target = video;
		lock = new Object();
		running = true;
	}

	// Runs once, then again each time the lock is notified while still running; running is set
	// when the thread is made, so a stop before or during the first run ends the thread.
	public final void run() {
		target.startPlayback();
		while (running)
			try {
				synchronized (lock) {
					// The lock must be held for wait and notify; to stop the thread, set running
					// false and then notify the lock.
					lock.wait();
					if (running) {
						target.startPlayback();
					} else {
						return;
					}
				}
			} catch (Exception e) {
				// Exceptions, including interrupts, are only printed and the loop goes on waiting.
				e.printStackTrace();
			}
	}


	public static void staticClinitSuperClone()
	{
		MultiME.classLoaded("bg");
	}
	
	public static void staticSuperCleaningRoutine()
	{
	}
}
