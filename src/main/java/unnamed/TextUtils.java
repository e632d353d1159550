/*
 * Text helpers: time formatting through one static Calendar, word wrapping to a pixel width, and
 * shortening text to a width with a trailing "..." for both device fonts and BitmapFont. The
 * static initializer creates the Calendar, encodes "..." and reads the platform property.
 * staticSuperCleaningRoutine clears only the Calendar, so formatTime needs staticClinitSuperClone
 * to run again before it can be used.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Font;

import multime.MultiME;

public final class TextUtils
{
    static String timestamp()    {    return formatTime(System.currentTimeMillis(), 0);   }
    
    /**
     * Shared by every formatTime call; each call sets its time first.
     */
    static Calendar cal;
    static String formatTime(long time, int mode)
    {
        cal.setTime(new Date(time));
        
        // Mode 1 leaves fields unpadded and prints an hour of 0 as 12.
        if (mode == 1)
        {
            return new StringBuffer().append(cal.get(Calendar.YEAR)).append("-").append(cal.get(Calendar.MONTH) + 1).append("-").append(cal.get(Calendar.DAY_OF_MONTH))
            .append(" at ").append(cal.get(Calendar.HOUR) == 0 ? 12 : cal.get(Calendar.HOUR)).append(":").append(cal.get(Calendar.MINUTE))
            .append(":").append(cal.get(Calendar.SECOND)).append(" ")
            .append((cal.get(Calendar.AM_PM) == Calendar.AM) ? "AM" : "PM").toString();
        }
        else if (mode == 3)
        {
            String str = "";
            // Mode 3 counts whole minutes elapsed before now. For example, 60 gives "1 hr 0 min"
            // and 1 gives "1 min".
            long t = System.currentTimeMillis() - time;
            long minutes = t / 60000L;
            
            // From 60 minutes on the hours come first, e.g. 125 gives "2 hrs 5 mins".
            if (minutes >= 60)
            {
                long h = minutes / 60;
                
                str = new StringBuffer().append(str).append(h).append(h > 1 ? " hrs " : " hr ").toString();
            }
            
            long m = minutes % 60;
            return new StringBuffer().append(str).append(m).append(m > 1 ? " mins" : " min").toString();
        }
        else
        {
            // Other modes give year, month, day, 24-hour hour, minute and second with no
            // separators, each part after the year padded to two digits: 14 characters for a
            // four-digit year.
            return new StringBuffer().append(cal.get(Calendar.YEAR)).append(twoDigits(cal.get(Calendar.MONTH) + 1)).append(twoDigits(cal.get(Calendar.DATE)))
            .append(twoDigits(cal.get(Calendar.HOUR_OF_DAY))).append(twoDigits(cal.get(Calendar.MINUTE))).append(twoDigits(cal.get(Calendar.SECOND))).toString();
        }
    }
    
    /**
     * For example, 7 gives "07" and 12 gives "12".
     */
    private static String twoDigits(int number) { return new StringBuffer().append(number < 10 ? "0" : "").append(number).toString(); }
    
    /**
     * Consumes text one word at a time and appends finished lines to lines, which is created when
     * null. A word ends after its space, which it keeps, or at a newline, which it drops and which
     * then ends the line. Words wider than width are split by character.
     */
    public static Vector wrapText(String text, final int width, Font fontInfo, Vector lines)
    {
        if (lines == null)
            lines = new Vector();
        
        String strLine = "";
        int iCurrentLineLength = 0;
        int iStringLength = text.length();
        int iStartIndex = 0, iEndIndex; boolean newline = false;
        
        // Text shrinks on every pass, so the loop actually ends at the empty-text check.
        while (iStartIndex <= iStringLength)
        {
            if (text.equals(""))
                break;
            
            // A newline is taken as the break only when a space also follows it.
            iEndIndex  = text.indexOf(' ');
            
            final int idx = text.indexOf("\n");
            
            if (idx > -1 && (iEndIndex > -1) && (idx < iEndIndex))
            {
                iEndIndex  = idx;
                newline = true;
            }
            
            String strWord;
            if (iEndIndex > -1)
            {
                strWord = text.substring(0, (newline == false) ? iEndIndex + 1 : iEndIndex);

                text  = text.substring(iEndIndex + 1);
                
                iStartIndex  += strWord.length();
            }
            else
            {
                strWord = text;
                text  = "";
            }
            
            int iWordWidth = fontInfo.stringWidth(strWord);
            
            if (iWordWidth > width)
            {
                int iStringWidth = 0;
                String printString = "";
                
                for (int i = 0; i < strWord.length(); ++i)
                {
                    final int iCharWidth = fontInfo.charWidth(strWord.charAt(i));
                    // The comparison is strict, so a line's width stays below width.
                    if (iStringWidth + iCharWidth + iCurrentLineLength < width)
                    {
                        printString = new StringBuffer().append(printString).append(strWord.charAt(i)).toString();
                        iStringWidth += iCharWidth;
                    }
                    else
                    {
                        strLine = new StringBuffer().append(strLine).append(printString).toString();
                        
                        int stringWidth = fontInfo.stringWidth(printString);
                        
                        lines.addElement(strLine);
                        strLine = "";
                        iCurrentLineLength = 0;
                        
                        if (!text.equals(strWord))
                        {
                            // A newline after the split word goes back in front of the text with its rest.
                            text = new StringBuffer().append(strWord.substring(i)).append(newline ? "\n" : "").append(text).toString();
                            newline = false;
                            // iStartIndex steps back so it counts only the characters placed on
                            // the line.
                            iStartIndex = iStartIndex - strWord.length() + printString.length();
                            break;
                        }
                        
                        text  = strWord.substring(i);
                        break;
                    }
                    
                }
            }
            else if (iWordWidth + iCurrentLineLength < width)
            {
                // A fitting word is appended, and a newline after it flushes the line.
                strLine = new StringBuffer().append(strLine).append(strWord).toString();
                
                iCurrentLineLength = (iCurrentLineLength + iWordWidth);
                
                if (newline != false)
                {
                    lines.addElement(strLine);
                    strLine = "";
                    iCurrentLineLength = 0;
                    newline = false;
                }
                
            }
            else
            {
                // The current line is emitted and the word that does not fit starts the next line.
                lines.addElement(strLine);
                strLine = strWord;
                iCurrentLineLength = iWordWidth;
                // A word that wraps still ends its line when a newline follows it.
                if (newline)
                {
                    lines.addElement(strLine);
                    strLine = "";
                    iCurrentLineLength = 0;
                    newline = false;
                }
            }
        }
        
        // Text left over after the last word becomes the final line.
        if (!strLine.equals(""))
            lines.addElement(strLine);
        
        return lines;
    }
    
    /**
     * Returns text unchanged when it fits. Otherwise it guesses a length from the width of 'W',
     * then grows it while the next character still fits in width minus the dots. For example,
     * width 100, dots 12 and 'W' 11 start at 8 characters. A dotWidth of -1 means the width of
     * "..." is measured.
     */
    static String truncateText(String text, final int width, final Font fontInfo, final int dotWidth)
    {
        final int originalWidth = fontInfo.stringWidth(text);
        if (originalWidth <= width)  return text;
        
        int len = 0, dw = dotWidth == -1 ? (fontInfo.stringWidth("...")) : dotWidth;
        
        // The guess is clamped to the text length so the substring width stays in range.
        if ((len = (width - dw) / fontInfo.charWidth('W')) > text.length())
            len = text.length();
        
        int chunkWidth = fontInfo.substringWidth(text, 0, len), maxw = width - dw;
        
        while (len < text.length())
        {
            int x = fontInfo.charWidth(text.charAt(len));
            
            if (x + chunkWidth <= maxw)
            {
                chunkWidth += x; ++len;
            }
            else break;
        }
        
        return new StringBuffer().append(text.substring(0, len)).append("...").toString();
    }
    
    static String truncateTextBy(String str, int w, BitmapFont f, int iDotsWidth)
    {
        int index = f.findBreak(str, w);
        
        // The string is cut only when the break falls inside it, and the second break leaves room
        // for the dots.
        if ((index > 0) && (index < str.length()))
        {
            int dw = iDotsWidth == -1 ? f.stringWidth("...") : iDotsWidth;

            index = f.findBreak(str, w - dw);

            str = new StringBuffer().append(str.substring(0, index)).append("...").toString();
        }
        
        return str;
    }
    
    static byte[] ellipsis;
    
    /**
     * Gives the encoded byte count, a space, then the data and a space; for example, 5 encoded
     * bytes give "5 " + data + " ". A null or empty encoding gives just "0 ".
     */
    static String lengthPrefixed(final String data)
    {
        final byte[] bytes = BitmapFont.encode(data);
        final int length = (bytes != null) ? bytes.length : 0;
        
        String returnString =   new StringBuffer().append(length).append(" ").toString();
        
        if (length > 0)
            returnString = new StringBuffer().append(returnString).append(data).append(' ').toString();
        
        return returnString;
    }
    
    static String platform;
    
    static void sleepMillis(final int millis)
    {
        try
        {
            // Interruption and other exceptions are ignored, so the sleep may end early.
            Thread.sleep (millis);
        }
        catch (final Exception x) {}
    }
    
    static long nowMillis() { return System.currentTimeMillis(); }
    
    static
    {
        MultiME.classLoaded("bc");
        cal = Calendar.getInstance();
        ellipsis = BitmapFont.encode("...");
        // System.getProperty returns null when the property is not defined.
        platform = System.getProperty("microedition.platform");
    }
    
    /**
     * Repeats the static initializer's work.
     */
    public static void staticClinitSuperClone() { MultiME.classLoaded("bc"); cal = Calendar.getInstance(); ellipsis = BitmapFont.encode("..."); platform = System.getProperty("microedition.platform"); }
    public static void staticSuperCleaningRoutine() { cal = null; }
}
