/*
 * Opens a phone file read-only, copies it into out in 1 KB chunks, and closes its own stream and
 * connection even when the copy fails; out stays open for the caller.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;

import multime.MultiME;

/**
 * Copies a file of the phone (JSR-75, e.g. "/c/photo.jpg") into a stream: the upload of a form.
 */
public final class StreamCopier {

    static {
        MultiME.classLoaded("StreamCopier");
    }

    public static void copyFile(String localPath, OutputStream out) throws IOException {
        InputConnection file = (InputConnection) Connector.open("file://" + localPath, Connector.READ);
        InputStream in = null;
        try {
            in = file.openInputStream();
            byte[] buffer = new byte[1024];
            int n;
            // The copy ends at the end of the file (-1) or at a read that returns 0.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            // in is still null when openInputStream threw, so only the connection is closed then.
            if (in != null) {
                in.close();
            }
            file.close();
        }
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("StreamCopier");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
