/*
 * Keeps app-wide preferences in static fields and persists them as one record in the propertiesus
 * record store. loadSettings reads the record once it parses successfully, applying screen-size
 * defaults before the stored values; saveSettings deletes the store and writes a fresh record, so
 * loadSettings can read it as record 1. The record starts with the version int 2, then bytes,
 * booleans and longs in a fixed order, a hash-prefixed UTF string for each text field and
 * sortOrder last. Version-1 records use the same layout without hashes or sortOrder and raise
 * upgrade flags on Session.current.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

import multime.MultiME;

public final class SettingsStore {

    public static byte detailLevel;
    public static boolean soundEnabled;
    public static boolean autoSave;
    public static boolean fullScreen;
    private static boolean touchEnabled;
    private static boolean vibrate;
    private static boolean animate;
    public static byte sortOrder;
    private static byte scrollSpeed;
    private static byte fontSize;
    public static byte quality;
    public static byte volume;
    public static byte fontLevel;
    private static long lastPlayed;
    private static long totalPlayTime;
    public static long bestScore;
    public static String serverUrl;
    public static String language;
    public static String userAgent;
    public static String serverHost;
    public static String deviceId;
    public static String lastUrl;
    /**
     * Set only after a record has been parsed; an empty or unreadable store leaves it false, so
     * the next call tries again.
     */
    private static boolean loaded;
    /**
     * True once a version-1 record was read; readVerifiedString then skips hashes and sortOrder
     * reads as 0.
     */
    static boolean legacyFormat;
    static String[] aboutMenuItems;
    static {
        MultiME.classLoaded("ep");
        detailLevel = 1;
        soundEnabled = false;
        autoSave = false;
        fullScreen = false;
        touchEnabled = true;
        vibrate = false;
        animate = true;
        sortOrder = 0;
        scrollSpeed = 0;
        fontSize = 3;
        quality = 2;
        volume = 2;
        fontLevel = 1;
        lastPlayed = 0L;
        totalPlayTime = 0L;
        bestScore = 0L;
        serverUrl = "";
        language = "";
        userAgent = "Mozilla/5.0 (Windows; U; Windows NT 5.1; en-US; rv:1.8.0.5) Gecko/20060719";
        loaded = false;
        legacyFormat = false;
        String[] ss = {
            "Enable", "Disable"
        };
        String[] ss1 = {
            "Small", "Medium", "Large", "XLarge", "XXLarge", "3XLarge", "Default"
        };
        String[] ss2 = {
            "High", "Medium", "Low"
        };
        aboutMenuItems = new String[] {
            "General", "License Agreement", "FAQs", "Feedback", "About"
        };
    }

    // Strings are stored after their hash code; legacy records carry no hash.
    private static String readVerifiedString(DataInputStream is, String fallback) throws IOException {
        int storedHash = legacyFormat ? 0 : is.readInt();
        String value = is.readUTF();
        // The stream moves past the string even when its hash fails, so later fields stay aligned;
        // a mismatch keeps fallback, the field's current value. Example: "abc" stored after 96354
        // matches its hashCode and is returned.
        if (!legacyFormat && (value == null || value.hashCode() != storedHash)) {
            return fallback;
        }
        return value;
    }

    static final void loadSettings() {
        // Repeat calls after a successful read do nothing, so values changed in memory are not
        // overwritten by the record.
        if (loaded) {
            return;
        }
        // Screens taller than 176 pixels get a higher default font level and sound on, applied
        // before the record so stored values override them.
        if (THJava.midlet.getCanvas().viewHeight > 176) {
            fontLevel = 3;
            soundEnabled = true;
        }
        RecordStore rs = null;
        try {
            DataInputStream datainputstream;
            int version;
            // Opened with create set, so a missing store is made empty, getNumRecords is 0 and the
            // defaults stay.
            rs = MultiME.openRecordStore("propertiesus", true, "ep");
            if (rs.getNumRecords() > 0) {
                datainputstream = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
                // A version-1 record is read with the version-2 layout, minus the string hashes
                // and sortOrder.
                if ((version = datainputstream.readInt()) == 1) {
                    version = 2;
                    legacyFormat = true;
                    Session.current.resetOnUpgrade = true;
                    Session.current.clearOnUpgrade = true;
                    Session.current.notifyOnUpgrade = true;
                }
                if (version == 2) {
                    detailLevel = datainputstream.readByte();
                    soundEnabled = datainputstream.readBoolean();
                    fullScreen = datainputstream.readBoolean();
                    // touchEnabled is present only when usesPlatformKeys is set, matching
                    // saveSettings; the flag must agree between save and load or every later field
                    // shifts by one byte.
                    if (THJava.usesPlatformKeys) {
                        touchEnabled = datainputstream.readBoolean();
                    }
                    vibrate = datainputstream.readBoolean();
                    animate = datainputstream.readBoolean();
                    scrollSpeed = datainputstream.readByte();
                    fontSize = datainputstream.readByte();
                    quality = datainputstream.readByte();
                    volume = datainputstream.readByte();
                    fontLevel = datainputstream.readByte();
                    lastPlayed = datainputstream.readLong();
                    totalPlayTime = datainputstream.readLong();
                    bestScore = datainputstream.readLong();
                    serverUrl = readVerifiedString(datainputstream, serverUrl);
                    language = readVerifiedString(datainputstream, language);
                    userAgent = readVerifiedString(datainputstream, userAgent);
                    serverHost = readVerifiedString(datainputstream, serverHost);
                    deviceId = readVerifiedString(datainputstream, deviceId);
                    lastUrl = readVerifiedString(datainputstream, lastUrl);
                    sortOrder = legacyFormat ? 0 : datainputstream.readByte();
                } else {
                    // Any other version leaves every field at its default, turns off
                    // FeedStore.loadOnStart and still marks the settings loaded.
                    FeedStore.loadOnStart = false;
                }
                datainputstream.close();
                loaded = true;
            }
        } catch (Exception _ex) {
        }
        // The store is closed on every path, including after a failed parse, which keeps the
        // fields read before the failure.
        try {
            if (rs != null) {
                rs.closeRecordStore();
            }
            return;
        } catch (Exception _ex) {
            return;
        }
    }

    static final void saveSettings() {
        try {
            // Deleting first leaves the new record as the only one, read back as record 1; a
            // failure here, such as no store existing yet, is ignored.
            MultiME.deleteRecordStore("propertiesus", "ep");
        } catch (Exception _ex) {
        }
        RecordStore rs = null;
        try {
            ByteArrayOutputStream byteStream;
            DataOutputStream dos;

            (dos = new DataOutputStream(byteStream = new ByteArrayOutputStream(512))).writeInt(2);
            // Field order must mirror loadSettings exactly; the version 2 was written just before
            // this.
            dos.writeByte(detailLevel);
            dos.writeBoolean(soundEnabled);
            dos.writeBoolean(fullScreen);
            if (THJava.usesPlatformKeys) {
                dos.writeBoolean(touchEnabled);
            }
            dos.writeBoolean(vibrate);
            dos.writeBoolean(animate);
            dos.writeByte(scrollSpeed);
            dos.writeByte(fontSize);
            dos.writeByte(quality);
            dos.writeByte(volume);
            dos.writeByte(fontLevel);
            dos.writeLong(lastPlayed);
            dos.writeLong(totalPlayTime);
            dos.writeLong(bestScore);
            // Null text fields are replaced by empty strings in memory as well, since hashCode and
            // writeUTF need a value.
            if (serverUrl == null) {
                serverUrl = "";
            }
            if (language == null) {
                language = "";
            }
            if (userAgent == null) {
                userAgent = "";
            }
            if (serverHost == null) {
                serverHost = "";
            }
            if (deviceId == null) {
                deviceId = "";
            }
            if (lastUrl == null) {
                lastUrl = "";
            }
            // Each string is written as its hashCode followed by its UTF form, which
            // readVerifiedString checks on load.
            dos.writeInt(serverUrl.hashCode());
            dos.writeUTF(serverUrl);
            dos.writeInt(language.hashCode());
            dos.writeUTF(language);
            dos.writeInt(userAgent.hashCode());
            dos.writeUTF(userAgent);
            dos.writeInt(serverHost.hashCode());
            dos.writeUTF(serverHost);
            dos.writeInt(deviceId.hashCode());
            dos.writeUTF(deviceId);
            dos.writeInt(lastUrl.hashCode());
            dos.writeUTF(lastUrl);
            dos.writeByte(sortOrder);
            dos.flush();
            // The bytes are taken after flush and then added as a new record to a freshly opened
            // store; any exception is swallowed, and because the old store is already deleted no
            // record remains until a later save succeeds.
            byte[] buf = byteStream.toByteArray();
            dos.close();
            (rs = MultiME.openRecordStore("propertiesus", true, "ep")).addRecord(buf, 0, buf.length);
        } catch (Exception _ex) {
        }
        try {
            if (rs != null) {
                rs.closeRecordStore();
            }
            return;
        } catch (Exception _ex) {
            return;
        }
    }

    /**
     * Saves only when the value changes, and each save rewrites the whole record, not just this
     * field.
     */
    static final void setUserAgent(String ua) {
        if (userAgent.equals(ua)) {
            return;
        } else {
            userAgent = ua;
            saveSettings();
            return;
        }
    }

    /**
     * Restores the same defaults as the static initializer, including loaded false, so the next
     * loadSettings reads the record again; the screen-height defaults are applied there, not here.
     */
    public static void staticClinitSuperClone() {
        MultiME.classLoaded("ep");
        detailLevel = 1;
        soundEnabled = false;
        autoSave = false;
        fullScreen = false;
        touchEnabled = true;
        vibrate = false;
        animate = true;
        sortOrder = 0;
        scrollSpeed = 0;
        fontSize = 3;
        quality = 2;
        volume = 2;
        fontLevel = 1;
        lastPlayed = 0L;
        totalPlayTime = 0L;
        bestScore = 0L;
        serverUrl = "";
        language = "";
        userAgent = "Mozilla/5.0 (Windows; U; Windows NT 5.1; en-US; rv:1.8.0.5) Gecko/20060719";
        loaded = false;
        legacyFormat = false;
        String[] ss = {
            "Enable", "Disable"
        };
        String[] ss1 = {
            "Small", "Medium", "Large", "XLarge", "XXLarge", "3XLarge", "Default"
        };
        String[] ss2 = {
            "High", "Medium", "Low"
        };
        aboutMenuItems = new String[] {
            "General", "License Agreement", "FAQs", "Feedback", "About"
        };
    }

    /**
     * Zeroes every numeric and boolean setting, sets each text field to null and clears loaded and
     * legacyFormat; aboutMenuItems is left as it is.
     */
    public static void staticSuperCleaningRoutine() {
        detailLevel = 0;
        soundEnabled = false;
        autoSave = false;
        fullScreen = false;
        touchEnabled = false;
        vibrate = false;
        animate = false;
        sortOrder = 0;
        scrollSpeed = 0;
        fontSize = 0;
        quality = 0;
        volume = 0;
        fontLevel = 0;
        lastPlayed = 0L;
        totalPlayTime = 0L;
        bestScore = 0L;
        serverUrl = null;
        language = null;
        userAgent = null;
        serverHost = null;
        deviceId = null;
        lastUrl = null;
        loaded = false;
        legacyFormat = false;
    }
}
