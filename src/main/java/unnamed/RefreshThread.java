package unnamed;

import multime.MultiME;

public final class RefreshThread extends Thread
{

	boolean running;

	Object lock;

	final VideoComponent target;

	static
	{
		MultiME.classLoaded("bg");
	}

	public RefreshThread(VideoComponent VideoComponent) {
		target = VideoComponent;
		lock = new Object();
	}

	// Runs once, then again each time the lock is notified while still running; running is set
	// first, so a stop during the first run ends the thread.
	public final void run() {
		running = true;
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
