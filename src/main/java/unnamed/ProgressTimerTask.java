/*
 * Moves the shared loading-indicator position right by a fixed step about every 10 ms and repaints
 * the canvas, until running is cleared or the indicator gets within 4 pixels of the view width; if
 * a modal panel, menu, popup, input, zoom or dialog is showing, it stops the progress timer
 * instead.
 */
package unnamed;

import java.util.TimerTask;

import multime.MultiME;

final class ProgressTimerTask extends TimerTask
{
    private static int stepSize;
    static boolean running;
    
    @Override
    public final void run() {
        try {
            while (ProgressTimerTask.running && LoadingIndicator.position < THJava.midlet.getCanvas().viewWidth - 4) {
                if (ScreenManager.modalPanel != null || THJava.menuShown || THJava.popupOpen || THJava.inputShown || THJava.zoomActive || THJava.dialogShown) {
                    THJava.stopProgressTimer();
                    return;
                }
                LoadingIndicator.position += ProgressTimerTask.stepSize;
                THJava.midlet.getCanvas().repaint();
                // Any exception, including an interrupted sleep, ends the task quietly.
                TextUtils.sleepMillis(10);
            }
        }
        catch (Exception ex) {}
    }
    
    static {
        MultiME.classLoaded("ee");
        ProgressTimerTask.stepSize = 3;
        ProgressTimerTask.running = true;
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("ee");
        stepSize = 3;
        running = true;
    }

    /**
     * Clears both statics; staticClinitSuperClone and the static block restore the step of 3 and
     * running true.
     */
    public static void staticSuperCleaningRoutine() {
        stepSize = 0;
        running = false;
    }
}
