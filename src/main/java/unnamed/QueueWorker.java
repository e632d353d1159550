package unnamed;

import java.util.Vector;

import multime.MultiME;

final class QueueWorker extends Thread {

	Vector queue;
	Object lock;
	private final PlatformInfo owner;

	QueueWorker(PlatformInfo owner) {
		this.owner = owner;
		queue = new Vector();
		lock = new Object();
	}

	public final void run() {
		while (true) {
			while (true) {
				try {
					// Waits only when the queue is empty; callers must notify lock after adding
					// work. The test is made under the lock, so a notify cannot come between it and
					// the wait.
					try {
						synchronized (lock) {
							if (queue == null || queue.size() == 0) {
								lock.wait();
							}
						}
					} catch (InterruptedException ignored) {
					}

					try {
						for (int i = 0; i < queue.size(); i++) {
							Object[] work = (Object[]) (Object[]) queue.elementAt(i);
							// A malformed item or a context with flag 2 stops processing; the
							// whole queue is still cleared afterwards.
							if (work == null || work.length != 3) {
								break;
							}

							int item = ((Integer) work[0]).intValue();
							RenderContext ctx = (RenderContext) work[1];
							if (StringUtil.hasFlag(ctx.flags, 2)) {
								break;
							}

							Object result = ctx.prepare(item);
							owner.deliver(work[2], result);
							Thread.yield();
							// Pauses between items to give other threads time to run.
							Thread.sleep(30L);
						}
					} catch (OutOfMemoryError outOfMemoryError) {
						owner.onError(2);
					}

					queue.removeAllElements();
					owner.flush();
					break;
				} catch (Throwable ignored) {
					owner.onError(2);
				}
			}
		}
	}
	static {
		MultiME.classLoaded("bm");
	}
	public static void staticClinitSuperClone() {
		MultiME.classLoaded("bm");
	}
	public static void staticSuperCleaningRoutine() {
	}
}
