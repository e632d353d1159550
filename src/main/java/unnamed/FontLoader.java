/*
 * Loads glyph tables for the current font level into static arrays shared by every instance, then
 * lets an instance pick one table by its id. The constructor calls loadFont once per slot with a
 * size from getFontSize(SettingsStore.fontLevel, i). Sizes of 11 and up come from record store
 * "FontData" plus the size; sizes from firstFontId up to firstFontId+resourceCount-1 come from a
 * bundled resource. The first byte of each loaded table is its id in glyphIds. selectFont is meant
 * to run after construction and falls back to slot 0. The static block and staticClinitSuperClone
 * set the same values; staticSuperCleaningRoutine zeroes and nulls them.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

import multime.MultiME;

final class FontLoader {
    /**
     * Number of slots in glyphs and glyphIds, and the number of sizes the constructor asks for.
     */
    public static int fontCount;
    public static int loadedCount;
    
    private static int firstFontId;
    public static int resourceCount;
    
    /**
     * Loaded tables in load order; slot i pairs with glyphIds[i], and only the first loadedCount
     * slots are filled.
     */
    private static byte[][] glyphs;
    public static int[] glyphIds;

    public byte[] glyphData = null;

    public FontLoader() {
        // Restarting the count means a new instance refills the shared slots from 0. loadFont
        // advances it only on success, so failed sizes leave no gaps.
        FontLoader.loadedCount = 0;
        for (int i = 0; i < FontLoader.fontCount; ++i) {            
            // For example, fontLevel 3 asks for sizes 10, 11 and 12: 10 is read from the resource,
            // and 11 and 12 from record stores.
            this.loadFont(getFontSize(SettingsStore.fontLevel, i));
        }
    }
    
    private void loadFont(final int fontSize) {
        InputStream file = null;
        int i = 0;
        RecordStore rs = null;
        if (fontSize >= 11) {
            RecordStore r = null;
            final String recordStoreName = "FontData" + fontSize;
            try {
                r = (rs = MultiME.openRecordStore(recordStoreName, false, "du"));
                final byte[] rawData = r.getRecord(1);
                r.closeRecordStore();
                // Record layout: byte 0 holds a count n, 2n bytes follow, then a big-endian
                // two-byte length, then the table. For example, n=3 gives numGlyphs=6, the length
                // at bytes 7 and 8, and the data from byte 9.
                final int numGlyphs = rawData[0] << 1;
                i = numGlyphs + 1;
                final int sizeOfData = (rawData[i] & 0xFF) << 8 | (rawData[i + 1] & 0xFF);
                i += 2;
                FontLoader.glyphs[FontLoader.loadedCount] = new byte[sizeOfData];
                System.arraycopy(rawData, i, FontLoader.glyphs[FontLoader.loadedCount], 0, sizeOfData);
                // The first byte of the copied table is the id that selectFont matches.
                FontLoader.glyphIds[FontLoader.loadedCount] = FontLoader.glyphs[FontLoader.loadedCount][0];
                ++FontLoader.loadedCount;
            } catch (Exception ex2) {
                try {
                    if (rs != null) {
                        // rs is set only once the store was opened; any failure during cleanup is
                        // ignored by the inner catch.
                        r.closeRecordStore();
                    }
                    if (ex2 instanceof InvalidRecordIDException) {
                        // A store that has no record 1 is deleted.
                        MultiME.deleteRecordStore(recordStoreName, "du");
                    }
                } catch (Exception ex3) {
                }
            }
        } else if (fontSize >= FontLoader.firstFontId && fontSize < FontLoader.resourceCount + FontLoader.firstFontId) {
            final byte[] lengthBytes = new byte[2];
            // Resource layout: one count byte N, then 2N bytes that are skipped, then N entries.
            // Each entry is a big-endian two-byte length L followed by L bytes, the first of which
            // is the entry's size id.
            file = MultiME.getResourceAsStream(this.getClass(), "/res/fonts/FontData.dat", "du");
            try {
                final byte allFontNum = (byte) file.read();
                file.skip(allFontNum << 1);
                for (int f = 0; f < allFontNum; ++f) {
                    // Each wrapper reads from the same underlying stream, so the position moves on
                    // across iterations.
                    new DataInputStream(file).readFully(lengthBytes, 0, 2);
                    final int sizeOfData;
                    sizeOfData = (lengthBytes[0] & 0xFF) << 8 | (lengthBytes[1] & 0xFF);
                    if ((fontSize == (i = (byte) file.read()))) {
                        FontLoader.glyphs[FontLoader.loadedCount] = new byte[sizeOfData];
                        // The id byte already read is put at index 0 and the other L-1 bytes
                        // follow. This gives the same layout as the record store path, where byte
                        // 0 is the id.
                        FontLoader.glyphs[FontLoader.loadedCount][0] = (byte) i;
                        new DataInputStream(file).readFully(FontLoader.glyphs[FontLoader.loadedCount], 1, sizeOfData - 1);
                        FontLoader.glyphIds[FontLoader.loadedCount] = FontLoader.glyphs[FontLoader.loadedCount][0];
                        ++FontLoader.loadedCount;
                    } else {
                        // Skips the rest of an entry whose id does not match. The id byte has
                        // already been consumed, hence L-1.
                        file.skip(sizeOfData - 1);
                    }
                }
                file.close();
            } catch (Exception ex) {
                // On a read failure the current slot is cleared and loadedCount is not advanced.
                FontLoader.glyphs[FontLoader.loadedCount] = null;
            }
        }
    }

    /**
     * Searches the loaded ids in order. An unknown id, or an empty table, selects slot 0, which is
     * null if nothing loaded.
     */
    public final void selectFont(final int fontId) {
        int i = 0;
        while (i < FontLoader.loadedCount && fontId != FontLoader.glyphIds[i]) {
            ++i;
        }
        if (i >= FontLoader.loadedCount) {
            i = 0;
        }
         this.glyphData = FontLoader.glyphs[i];
    }

    /**
     * Maps a level and an index from 0 to 2 to a pixel size. Unlisted levels use 8, 9 and 10. Any
     * other index gives -1, which loadFont skips because -1 is below both load ranges. For
     * example, level 5 with index 1 gives 16.
     */
    public static int getFontSize(final int level, final int cnt) {
        switch (level) {
            case 2: {
                if (cnt == 0) {
                    return 9;
                }
                if (cnt == 1) {
                    return 10;
                }
                if (cnt == 2) {
                    return 11;
                }
                return -1;
            }
            case 3: {
                if (cnt == 0) {
                    return 10;
                }
                if (cnt == 1) {
                    return 11;
                }
                if (cnt == 2) {
                    return 12;
                }
                return -1;
            }
            case 4: {
                if (cnt == 0) {
                    return 12;
                }
                if (cnt == 1) {
                    return 14;
                }
                if (cnt == 2) {
                    return 16;
                }
                return -1;
            }
            case 5: {
                if (cnt == 0) {
                    return 14;
                }
                if (cnt == 1) {
                    return 16;
                }
                if (cnt == 2) {
                    return 18;
                }
                return -1;
            }
            case 6: {
                if (cnt == 0) {
                    return 18;
                }
                if (cnt == 1) {
                    return 21;
                }
                if (cnt == 2) {
                    return 24;
                }
                return -1;
            }
            default: {
                if (cnt == 0) {
                    return 8;
                }
                if (cnt == 1) {
                    return 9;
                }
                if (cnt == 2) {
                    return 10;
                }
                return -1;
            }
        }
    }
	/**
	 * Repeats the static initializer, so calling it after staticSuperCleaningRoutine restores the
	 * starting values.
	 */
	public static void staticClinitSuperClone() {
	    MultiME.classLoaded("du");
	    FontLoader.fontCount = 3;
	    FontLoader.loadedCount = 0;
	    FontLoader.resourceCount = 3;
	    FontLoader.firstFontId = 8;
	    FontLoader.glyphs = new byte[FontLoader.fontCount][];
	    FontLoader.glyphIds = new int[FontLoader.fontCount];
	}
	public static void staticSuperCleaningRoutine() {
	    FontLoader.fontCount = 0;
	    FontLoader.loadedCount = 0;
	    FontLoader.resourceCount = 0;
	    FontLoader.firstFontId = 0;
	    FontLoader.glyphs = null;
	    FontLoader.glyphIds = null;
	}
	static {
		MultiME.classLoaded("du");
		FontLoader.fontCount = 3;
		FontLoader.loadedCount = 0;
		FontLoader.resourceCount = 3;
		FontLoader.firstFontId = 8;
		FontLoader.glyphs = new byte[FontLoader.fontCount][];
		FontLoader.glyphIds = new int[FontLoader.fontCount];
	}
}
