package unnamed;

import multime.MultiME;

// Decode's output window: holds the decoded 7z header from index 0
public class OutWindow
	{
	/**
	 * Repeats the static block's registration.
	 */
	byte[] _buffer;

	static
		{
		MultiME.classLoaded("OutWindow");
		}

	public static void staticClinitSuperClone()
		{
		MultiME.classLoaded("OutWindow");
		}

	/**
	 * Empty: _buffer keeps its contents.
	 */
	public static void staticSuperCleaningRoutine()
		{
		}

	}
