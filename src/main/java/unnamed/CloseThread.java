/*
 * Closes an AsyncLoader's output stream on its own thread and records the result in the loader's
 * closeStatus: 1 when close succeeds, 0 when it throws. The loader's generation is read at the
 * start, and the status is written only if it has not changed since, so an older close cannot
 * overwrite a newer result.
 */
package unnamed;

import java.io.DataOutputStream;

import multime.MultiME;

final class CloseThread extends Thread
{
    private final AsyncLoader owner;

    CloseThread(final AsyncLoader loader) {
        owner = loader;
    }

    
    public final void run()
    {
       DataOutputStream os = null;
       short currentGeneration = owner.generation;
      
       os = owner.output;
       // The loader is detached from the stream before closing. A null output makes close throw,
       // which sets status 0.
       owner.output = null;

       try { 
           os.close();
           os = null;

           if (currentGeneration == owner.generation) {
               owner.closeStatus = 1;
           }	
       } 
       catch (final Exception e) {
           if (currentGeneration == owner.generation) {
               owner.closeStatus = 0;
           }
       } finally {
           // os is still set only when the first close threw, so one more close is tried and its
           // failure is ignored.
           if (os != null) {
               try {
                   os.close();
               } catch (final Exception e) {
               }
           }
       }
    }

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("bx");
	}

	public static void staticSuperCleaningRoutine() {
	}

	static {
		MultiME.classLoaded("bx");
	}
}
