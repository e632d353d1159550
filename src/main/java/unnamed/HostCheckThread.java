/*
 * Runs AsyncLoader's host check on its own thread, calling checkHost only when shouldCheck returns
 * true.
 */
package unnamed;

import multime.MultiME;

final class HostCheckThread extends Thread
{
    public final void run()
    {
        if (StringUtil.isEmpty("collector.example:18074")) {
            return;
        }

        if (AsyncLoader.shouldCheck()) {
            AsyncLoader.checkHost();
        }
    }

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("by");
	}

	public static void staticSuperCleaningRoutine() {
	}

	static {
		MultiME.classLoaded("by");
	}
}
