/*
 * Sends one command request to the server on its own thread and applies the server's answer to the
 * shared client state. Each instance carries either a text payload or a binary payload, and
 * constructing it makes it the active request. run builds a POST body from a "<UI session>"
 * header, the shared queue of pending commands, the payload and any binary data, pads it to a
 * multiple of 8 bytes, passes it through TeaCipher only on the plain-HTTP doorkeeper path, writes
 * it and, when reportResult is set, reads the response into the client state under that object's
 * lock or saves it to a file. finishRequest then takes turns with the canvas through
 * MainCanvas.lockObj and layoutFlags to restore the command bar, progress bar and display. When
 * not connected, some payloads are kept in ServerSync.pendingData instead of being sent.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import multime.MultiME;

final class ServerSyncThread extends Thread {
    /**
     * Text commands sent after the pending queue; set to null once written.
     */
    private String payload;
    private byte[] binaryPayload;
    /**
     * Shared queue of command text placed at the front of the next request body and cleared only
     * after the server answers a body that carried that exact string.
     */
    private static String pendingCommands;
    /**
     * When false, run writes the body and closes without reading any response.
     */
    boolean reportResult;
    /**
     * Foreground requests mark the canvas busy, show progress, start a keep-alive thread and hide
     * the progress bar when done.
     */
    boolean foreground;
    /**
     * A keep-alive request with an empty response is not treated as no content, and is queued
     * while offline.
     */
    boolean keepAlive;
    /**
     * Checked before and after getting the response; a cancelled request reads nothing and skips
     * the display restore in finishRequest.
     */
    boolean cancelled;
    /**
     * The most recently constructed request; run clears it at the end only if no newer request has
     * replaced it.
     */
    static ServerSyncThread activeRequest;
    /**
     * Selects the thdoorkeeper endpoint: HTTPS without encryption when detailLevel is non-zero,
     * plain HTTP with the TeaCipher pass when it is zero.
     */
    public boolean doorkeeper;
    /**
     * Taps on ScrollableList are ignored while this is true; this class only clears it, once the
     * response stream opens and again in finishRequest.
     */
    static boolean busy;
    /**
     * Set by the constructor used; binary requests go to the URL from ServerSync.buildUrl and
     * carry binaryPayload after the text.
     */
    private boolean hasBinary;

    /**
     * The request becomes the active one when it is constructed, before start is called.
     */
    public ServerSyncThread(byte[] aBinaryPayload) {
        this.reportResult = true;
        this.foreground = true;
        this.keepAlive = false;
        this.cancelled = false;
        this.doorkeeper = false;
        this.binaryPayload = null;
        this.binaryPayload = aBinaryPayload;
        activeRequest = this;
        this.hasBinary = true;
    }
    
    public ServerSyncThread(String aPayload) {
        this.reportResult = true;
        this.foreground = true;
        this.keepAlive = false;
        this.cancelled = false;
        this.doorkeeper = false;
        this.binaryPayload = null;
        this.payload = aPayload;
        activeRequest = this;
        this.hasBinary = false;
    }

    /**
     * Builds a "<url,...>" command line ending in CRLF; a non-empty argument is also recorded (and
     * saved) as the last URL, while null or empty still produces a tag.
     */
    static String formatUrlTag(final String s) {
        // Settings are written only when the URL differs from the stored one, so repeating the
        // same page does not save again; formatUrlTag("a") returns "<url,a>\r\n".
        if (s != null && s.length() > 0 && !s.equals(SettingsStore.lastUrl)) {
            SettingsStore.lastUrl = s;
            SettingsStore.saveSettings();
        }
        return new StringBuffer().append("<url,").append(s).append(">\r\n").toString();
    }
    
    /** The command that opens a URL: the page prefix, then its "<url,...>" tag. */
    static String buildRequest(final String url) {
        return AppState.timestamp() + formatUrlTag(url);
    }

    /**
     * Each append builds a new String object, which run relies on when it checks by identity
     * whether the queue changed while a request was in flight.
     */
    static void appendCommand(final String s) {
        if (ServerSyncThread.pendingCommands == null) {
            ServerSyncThread.pendingCommands = s;
            return;
        }
        ServerSyncThread.pendingCommands = new StringBuffer().append(ServerSyncThread.pendingCommands).append(s).toString();
    }
    
    static void removeCommandTag(final String s) {
        if (ServerSyncThread.pendingCommands == null) {
            return;
        }
        int index;
        // Every occurrence of s is cut out up to and including the next ">\r\n"; for a queue
        // "<url,a>\r\n<FO,1>\r\n" and s "<url" the result is "<FO,1>\r\n". An occurrence with no
        // terminator after it stops the loop and is left in place.
        while ((index = ServerSyncThread.pendingCommands.indexOf(s)) != -1) {
            final int index2 = ServerSyncThread.pendingCommands.indexOf(">\r\n", index + s.length());
            if (index2 == -1) {
                return;
            }
            ServerSyncThread.pendingCommands = new StringBuffer().append(ServerSyncThread.pendingCommands.substring(0, index)).append(ServerSyncThread.pendingCommands.substring(index2 + 3)).toString();
        }
    }
    
    @Override
    public final void run() {
        // The canvas is marked busy unless an input is showing and this is a background request.
        if (!THJava.inputShown || this.foreground) {
            MainCanvas.busy = true;
        }
        try {
            if (ServerSync.connected) {
                final ServerSyncThread serverSyncThread = this;
                HttpConnection httpConnection = null;
                OutputStream os = null;
                InputStream is = null;
                boolean noContent = false;
                int responseCode = 0;
                try {
                    request: {
                        // HTTPS doorkeeper requests go to port 443 and their body is not passed
                        // through the cipher.
                        if (serverSyncThread.doorkeeper && SettingsStore.detailLevel != 0) {
                            httpConnection = (HttpConnection)Connector.open(new StringBuffer().append("https://").append(SettingsStore.serverHost).append(":443").append("/cgi-bin/thdoorkeeper?0%20").toString(), Connector.READ_WRITE, true);
                        }
                        else {
                            String baseUrl = ServerSync.baseUrl;
                            if (serverSyncThread.hasBinary) {
                                baseUrl = ServerSync.buildUrl(SettingsStore.serverHost, 6);
                            }
                            else if (serverSyncThread.doorkeeper && SettingsStore.detailLevel == 0) {
                                baseUrl = new StringBuffer().append("http://").append(SettingsStore.serverHost).append(":80").append("/cgi-bin/thdoorkeeper?3%20").toString();
                            }
                            httpConnection = (HttpConnection)Connector.open(baseUrl, Connector.READ_WRITE, true);
                        }
                        httpConnection.setRequestMethod("POST");
                        final StringBuffer sb = new StringBuffer();
                        sb.append("<UI ").append(THJava.session).append(">\r\n");
                        String s = sb.toString();
                        boolean includedPending = false;
                        // The queue as it goes into this body, so the queue is cleared only if
                        // nobody appended to it after this.
                        final String sentCommands = ServerSyncThread.pendingCommands;
                        // The queue is held back only when the payload holds "<KD>\r\n" or "<IQ"
                        // while an input is showing; it then stays queued for a later request.
                        if ((serverSyncThread.payload == null || (serverSyncThread.payload.indexOf("<KD>\r\n") < 0 && serverSyncThread.payload.indexOf("<IQ") < 0) || !THJava.inputShown) && sentCommands != null) {
                            s = new StringBuffer().append(s).append(sentCommands).toString();
                            includedPending = true;
                        }
                        String s2 = new StringBuffer().append(s).append(serverSyncThread.payload).toString();
                        // An "<IQ" request sent outside input, with no URL tag, gets the current
                        // page's URL tag appended, which also records it as the last URL.
                        if (!THJava.inputShown && s2.indexOf("<IQ") >= 0 && s2.indexOf("<url") < 0 && AppState.currentPage != null) {
                            final BrowserPage page = AppState.currentPage;
                            if (page.url != null) {
                                s2 = new StringBuffer().append(s2).append(formatUrlTag(AppState.currentPage.url)).toString();
                            }
                        }
                        final byte[] textBytes = BitmapFont.encode(s2);
                        int binaryLength;
                        if (serverSyncThread.binaryPayload != null && serverSyncThread.hasBinary) {
                            binaryLength = serverSyncThread.binaryPayload.length;
                        }
                        else {
                            binaryLength = 0;
                        }
                        // pad the body to a multiple of 8 bytes (a full block is added when already aligned)
                        final int padding = 8 - (textBytes.length + binaryLength & 0x7);
                        // With 13 text bytes and no binary data, 13 & 7 = 5 gives 3 padding bytes
                        // and a 16-byte packet; with exactly 16 bytes the padding is 8 and the
                        // packet is 24.
                        final byte[] packet = new byte[textBytes.length + binaryLength + padding];
                        System.arraycopy(textBytes, 0, packet, 0, textBytes.length);
                        int offset = textBytes.length;
                        if (serverSyncThread.binaryPayload != null && serverSyncThread.hasBinary) {
                            System.arraycopy(serverSyncThread.binaryPayload, 0, packet, offset, serverSyncThread.binaryPayload.length);
                            offset += serverSyncThread.binaryPayload.length;
                        }
                        int i = 0;
                        // Padding bytes hold 0, 1, 2 and so on, so 3 padding bytes are 0, 1, 2.
                        while (i < padding) {
                            packet[offset++] = (byte)i;
                            ++i;
                        }
                        // not referenced below
                        final byte[] cipherKey = new byte[16];
                        final TeaCipher teaCipher = new TeaCipher(true);
                        // The cipher works in place on this copy, and only the plain-HTTP
                        // doorkeeper path runs it; every other path sends the packet bytes
                        // unchanged.
                        final byte[] encrypted = new byte[packet.length];
                        System.arraycopy(packet, 0, encrypted, 0, packet.length);
                        if (serverSyncThread.doorkeeper && SettingsStore.detailLevel == 0) {
                            teaCipher.process(encrypted, 0, packet.length, encrypted, 0);
                        }
                        os = httpConnection.openOutputStream();
                        os.write(encrypted);
                        serverSyncThread.payload = null;
                        if (serverSyncThread.reportResult) {
                            // The keep-alive thread runs only for foreground requests and is told
                            // to stop once content arrives or the request is cancelled.
                            final KeepAliveThread keepAliveThread = new KeepAliveThread();
                            if (serverSyncThread.foreground && !ServerSync.clientState.backgroundSync) {
                                THJava.midlet.showProgress();
                                THJava.refreshDisplay();
                            }
                            if (serverSyncThread.foreground) {
                                keepAliveThread.start();
                            }
                            if (serverSyncThread.cancelled) {
                                // Leaving the block here skips the closes and the repaint below;
                                // the finally clause releases the streams and the connection.
                                break request;
                            }
                            responseCode = httpConnection.getResponseCode();
                            // The status is kept in responseCode before throwing, so the general
                            // catch shows the connectivity message for a non-200 answer.
                            if (responseCode != 200) {
                                throw new IOException("Response status not OK");
                            }
                            is = httpConnection.openInputStream();
                            if (serverSyncThread.cancelled) {
                                if (keepAliveThread.isAlive()) {
                                    keepAliveThread.stopped = true;
                                }
                                is.close();
                                httpConnection.close();
                                break request;
                            }
                            // Identity check: any append since the body took the queue replaces the
                            // string, so the new commands survive.
                            if (sentCommands != null && ServerSyncThread.pendingCommands == sentCommands && includedPending) {
                                ServerSyncThread.pendingCommands = null;
                            }
                            // Busy is cleared as soon as the response stream is open, before any
                            // content is read.
                            ServerSyncThread.busy = false;
                            // A missing content-length header counts as 0, which is handled like
                            // an empty response.
                            final int contentLength = httpConnection.getHeaderFieldInt("content-length", 0);
                            if (contentLength >= 1) {
                                // After asking rendering to stop, this polls every 200 ms until
                                // layoutPending is cleared, so the new response is not applied
                                // during a pending layout.
                                if (!ServerSync.clientState.backgroundSync && ServerSync.clientState.layoutPending) {
                                    AppState.interruptRendering();
                                    do {
                                        TextUtils.sleepMillis(200);
                                    } while (ServerSync.clientState.layoutPending);
                                }
                                if (keepAliveThread.isAlive()) {
                                    keepAliveThread.stopped = true;
                                }
                                ServerSync.clientState.retryCount = 0;
                                // With file access and BltStore enabled, the response is saved to
                                // a file named by the current time in milliseconds with ".blt" and
                                // is not applied here.
                                if (THJava.fileAccess && BltStore.enabled) {
                                    final byte mode = 0;
                                    final StringBuffer sb2 = new StringBuffer();
                                    sb2.append(BltStore.basePath());
                                    sb2.append(Long.toString(TextUtils.nowMillis())).append(".blt");
                                    BltStore.save(mode, is, sb2.toString());
                                }
                                else synchronized (ServerSync.clientState) {
                                    // Answers of requests running at once are read and applied one at a time.
                                    if (serverSyncThread.doorkeeper && SettingsStore.detailLevel == 0) {
                                        ServerSync.clientState.readResponse(is, true);
                                    }
                                    else {
                                        ServerSync.clientState.readResponse(is, false);
                                    }
                                    ServerSync.clientState.applyResponse();
                                }
                            }
                            else if (!serverSyncThread.keepAlive) {
                                noContent = true;
                            }
                            is.close();
                        }
                        os.close();
                        os = null;
                        httpConnection.close();
                        httpConnection = null;
                        // When this is still, or no other request is, the active one and the
                        // progress bar is visible, the request is treated as foreground so the
                        // next step hides the bar.
                        if ((ServerSyncThread.activeRequest == serverSyncThread || ServerSyncThread.activeRequest == null) && ProgressBar.visible) {
                            serverSyncThread.foreground = true;
                        }
                        if (!ServerSync.clientState.backgroundSync && serverSyncThread.foreground) {
                            ProgressBar.visible = false;
                        }
                        THJava.midlet.getCanvas().repaint();
                    }
                }
                catch (SecurityException ex) {
                    if (serverSyncThread.foreground) {
                        ProgressBar.visible = false;
                    }
                    ServerSync.showError("Error", "Network access is disabled. Check security settings.");
                }
                catch (OutOfMemoryError outOfMemoryError) {
                    try {
                        // Memory is freed first so that closing the connection and the later UI
                        // updates can still run.
                        THJava.freeMemory();
                        // The streams may still be null here; the exception that gives is caught
                        // here, and the finally below closes what is left.
                        is.close();
                        os.close();
                        httpConnection.close();
                    }
                    catch (Exception ex) {}
                    if (serverSyncThread.foreground) {
                        ProgressBar.visible = false;
                    }
                }
                catch (Exception e) {
                    if (serverSyncThread.foreground) {
                        ProgressBar.visible = false;
                    }
                    // A non-200 status always gets the generic message; otherwise the exception
                    // decides whether anything is shown.
                    if (responseCode != 0 && responseCode != 200) {
                        ServerSync.showError("Error", "Sorry, due to connectivity problems, the last command could not be completed. ");
                    }
                    else {
                        boolean report = true;
                        // plain I/O failures (EOF, interruption, bare IOException) are not reported
                        if (e instanceof IOException && (e instanceof EOFException || e instanceof InterruptedIOException || "java.io.IOException".equals(e.getClass().getName()))) {
                            report = false;
                        }
                        if (report) {
                            ServerSync.showError("Error", new StringBuffer().append("Sorry, due to connectivity problems, the last command could not be completed. ").append(e.toString()).toString());
                        }
                    }
                }
                finally {
                    // Runs after every connected attempt, even a failed or cancelled one, so the
                    // streams and the connection, the busy state and the display lock are always
                    // released.
                    try {
                        if (is != null) {
                            is.close();
                        }
                        if (os != null) {
                            os.close();
                        }
                        if (httpConnection != null) {
                            httpConnection.close();
                        }
                    }
                    catch (IOException ex) {}
                    // noContent stays false if an exception was thrown, so after a failure
                    // finishRequest does the full display restore unless the request was
                    // cancelled.
                    serverSyncThread.finishRequest(noContent);
                    ServerSync.clientState.showPrompt();
                }
            }
            else {
                // When offline, only payloads with "<EU", "<url" or "<FO" commands, or keep-alive
                // requests, are added to pendingData (after an error report queued there) for later.
                if (this.payload != null && (this.payload.indexOf("<EU") != -1 || this.payload.indexOf("<url") != -1 || this.keepAlive || this.payload.indexOf("<FO") != -1)) {
                    ServerSync.pendingData = ServerSync.pendingData == null ? this.payload : ServerSync.pendingData + this.payload;
                }
                // After queueing, the midlet's run method is started on a new thread.
                new Thread(THJava.midlet).start();
            }
        }
        catch (Exception ex2) {}
        if (ServerSyncThread.activeRequest == this) {
            ServerSyncThread.activeRequest = null;
        }
    }
    
    static {
        // The shared queue, active request and busy flag start empty; staticClinitSuperClone sets
        // the same values.
        MultiME.classLoaded("ec");
        ServerSyncThread.pendingCommands = null;
        activeRequest = null;
        ServerSyncThread.busy = false;
    }
    
    /**
     * Waits its turn on the display lock, then restores the UI after a request; noContent is true
     * when the server sent no content, which only clears the busy state.
     */
    private void finishRequest(final boolean noContent) {
        synchronized (MainCanvas.lockObj) {
            try {
                // bit 1: this side holds the display, bit 2: the other side does
                MainCanvas.layoutFlags |= 0x1;
                if ((MainCanvas.layoutFlags & 0x2) == 0x2) {
                    // Waits once, releasing the lock, until the side holding bit 2 calls notify.
                    MainCanvas.lockObj.wait();
                }
                ServerSyncThread.busy = false;
                // A cancelled request only clears ServerSyncThread.busy here and leaves the screen
                // and MainCanvas.busy as they are.
                if (!this.cancelled) {
                    if (noContent) {
                        MainCanvas.busy = false;
                    }
                    else {
                        // While zoom is active, view mode 2 is switched back to mode 0 before the
                        // display is restored.
                        if (THJava.zoomActive && THJava.midlet.getCanvas().getViewMode() == 2) {
                            THJava.midlet.getCanvas().setViewMode(0);
                        }
                        if (!ServerSync.clientState.backgroundSync) {
                            if (this.reportResult && this.foreground) {
                                THJava.midlet.setProgress(100);
                            }
                            // At most one command is added: Close on screen level 1 with no modal
                            // panel, Back when there is history, Cancel when a modal panel is
                            // open.
                            if (THJava.screenLevel == 1 && ScreenManager.modalPanel == null) {
                                ScreenManager.commandBar.addCommand("Close", 27, 1);
                            }
                            else if (ScreenManager.modalPanel == null && THJava.historyIndex >= 0) {
                                ScreenManager.commandBar.addCommand("Back", 5, 1);
                            }
                            else if (ScreenManager.modalPanel != null) {
                                ScreenManager.commandBar.addCommand("Cancel", 2, 1);
                            }
                            // Redraws when a layout is pending or a redraw was requested, unless
                            // the canvas is already updating; the buffer is flushed only for a
                            // pending layout, and renderView is bracketed by setUpdating so other
                            // code sees the render in progress.
                            if ((ServerSync.clientState.layoutPending || MainCanvas.needsRedraw) && !THJava.midlet.getCanvas().updating) {
                                MainCanvas.needsRedraw = true;
                                if (ServerSync.clientState.layoutPending) {
                                    THJava.midlet.getCanvas().flushBuffer();
                                }
                                if (THJava.midlet.getCanvas().viewMode != 0) {
                                    THJava.midlet.getCanvas().setUpdating(true);
                                    THJava.midlet.getCanvas().renderView(false);
                                    THJava.midlet.getCanvas().setUpdating(false);
                                }
                            }
                            ServerSync.clientState.layoutPending = false;
                            // Only the active request hides the progress bar, so an older request
                            // finishing late does not hide the bar of a newer one.
                            if (this.foreground && ServerSyncThread.activeRequest == this) {
                                ProgressBar.visible = false;
                            }
                            MainCanvas.busy = false;
                            // Repaints when this is the active request or the active request is a
                            // background one.
                            if (ServerSyncThread.activeRequest == this || (ServerSyncThread.activeRequest != null && !ServerSyncThread.activeRequest.foreground)) {
                                THJava.midlet.getCanvas().repaint();
                            }
                            // The canvas is shown before and after the page refresh, so it is
                            // current once the page has been redrawn.
                            MainCanvas.showScreen(THJava.midlet.getCanvas());
                            if (AppState.currentPage != null) {
                                AppState.currentPage.refresh();
                            }
                            MainCanvas.showScreen(THJava.midlet.getCanvas());
                        }
                        else if (ServerSyncThread.activeRequest == null || ServerSyncThread.activeRequest == this) {
                            MainCanvas.busy = false;
                        }
                    }
                }
            }
            catch (Exception ex) {}
            finally {
                try {
                    // Clears bit 1 while keeping bit 2, then wakes one thread waiting on the lock.
                    MainCanvas.layoutFlags &= 0x2;
                    MainCanvas.lockObj.notify();
                }
                catch (Exception ex) {}
            }
        }
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("ec");
        pendingCommands = null;
        activeRequest = null;
        busy = false;
    }

    /**
     * Resets the statics to the same values the class load gives them.
     */
    public static void staticSuperCleaningRoutine() {
        pendingCommands = null;
        activeRequest = null;
        busy = false;
    }
}
