package unnamed;

import javax.microedition.lcdui.Image;

import multime.MultiME;

/**
 * What the phone offers (a pointer) and the background worker that decodes page images: the image
 * loaders post {item, RenderContext, DocumentRenderer} to its QueueWorker, which hands each decoded
 * image to deliver() and ends a batch with flush().
 */
final class PlatformInfo {

    static {
        MultiME.classLoaded("PlatformInfo");
    }

    /**
     * -1 until first asked, then 1 or 0; staticClinitSuperClone sets it back to -1.
     */
    private static int pointer = -1;
    private static PlatformInfo instance;
    private final QueueWorker worker = new QueueWorker(this);

    /** Canvas.hasPointerEvents() of this phone. */
    static boolean hasPointer() {
        if (pointer < 0) {
            // A canvas is made once just to ask; the answer is cached.
            pointer = new BaseCanvas().hasPointerEvents() ? 1 : 0;
        }
        return pointer == 1;
    }

    /** The worker, started on first use by an OwnerThread. */
    static synchronized PlatformInfo get() {
        if (instance == null) {
            instance = new PlatformInfo();
            new OwnerThread(instance).start();
        }
        return instance;
    }

    static void start(PlatformInfo owner) {
        // The lowest priority, so decoding gives way to the other threads.
        owner.worker.setPriority(Thread.MIN_PRIORITY);
        owner.worker.start();
    }

    /** Queues image item of ctx for decoding into doc. */
    void post(int item, RenderContext ctx, DocumentRenderer doc) {
        // Integer wraps item because a Vector holds objects only.
        worker.queue.addElement(new Object[] {new Integer(item), ctx, doc});
        // notify needs worker.lock held.
        synchronized (worker.lock) {
            worker.lock.notify();
        }
    }

    void deliver(Object target, Object result) {
        // result is what RenderContext.prepare returns, {url, Image}, and the Image may be null.
        Object[] image = (Object[]) result;
        ((DocumentRenderer) target).setImage((String) image[0], (Image) image[1]);
    }

    void flush() {
        if (WebClient.homeScreen != null) {
            WebClient.homeScreen.refresh();
        }
    }

    /** Out of memory while decoding (code 2): the cached resource images are let go. */
    void onError(int code) {
        new CleanupThread(this).start();
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("PlatformInfo");
        pointer = -1;
    }

    public static void staticSuperCleaningRoutine() {
        // A later get() makes a new instance with its own worker.
        instance = null;
    }
}
