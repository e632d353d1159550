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
						// Each item is taken off the queue before it is handled, so one that fails
						// is not tried again and one added meanwhile waits for its turn.
						while (queue.size() > 0) {
							Object[] work = (Object[]) queue.elementAt(0);
							queue.removeElementAt(0);
							// A malformed item or a context with flag 2 is dropped unhandled.
							if (work == null || work.length != 3) {
								continue;
							}

							int item = ((Integer) work[0]).intValue();
							RenderContext ctx = (RenderContext) work[1];
							if (StringUtil.hasFlag(ctx.flags, 2)) {
								continue;
							}

							Object result = ctx.prepare(item);
							owner.deliver(work[2], result);
							Thread.yield();
							// Pauses between items to give other threads time to run.
							Thread.sleep(30L);
						}
					} catch (OutOfMemoryError outOfMemoryError) {
						// Out of memory: the work still queued is dropped.
						queue.removeAllElements();
						owner.onError(2);
					}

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
