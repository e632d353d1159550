package unnamed;

import multime.MultiME;

/**
 * Applies a player event on the thread that runs it, updating the label, the buffering timer and
 * the play button's state.
 */
final class MediaEventHandler implements Runnable {
    private final String event;
    private final VideoComponent player;

    static {
        MultiME.classLoaded("ed");
    }
    
    MediaEventHandler(final VideoComponent player, final String event) {
        this.player = player;
        this.event = event;
    }
    
    public final void run() {
        // events arrive as the player's shared constant strings, so identity comparison is used
        if (event == "endOfMedia") {
            player.label = event;
            if (player.playButton != null) {
                player.playButton.setState(0);
            }
        }
        else if (event != "deviceUnavailable") {
            if (event == "bufferingStarted") {
                player.startTimer();
            }
            else if (event == "bufferingStopped") {
                player.cancelTimer();
            }
            else if (event == "closed" && !player.retrying) {
                player.label = event;
                player.cancelTimer();
                if (player.playButton != null) {
                    player.playButton.setState(0);
                }
            }
            else if (event == "started") {
                player.label = event;
                player.cancelTimer();
                if (player.playButton != null) {
                    player.playButton.setState(1);
                }
            }
            else if (event == "stopped" && !player.retrying) {
                player.label = event;
                player.cancelTimer();
                if (player.playButton != null) {
                    player.playButton.setState(0);
                }
            }
            else if (event == "error" && !player.retrying) {
                player.label = event;
                player.cancelTimer();
                player.stop();
            }
        }
        // Display updates are suppressed during retries; the widget is drawn again in its new state.
        if (!player.retrying) {
            player.owner.beginPress();
            player.paint();
            player.owner.endPress();
        }
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("ed");
    }

    public static void staticSuperCleaningRoutine() {}
}
