/*
 * Static helpers for a Swing database manager: text casing and unescaping, lenient parsing of ints
 * and booleans, null-aware equality, hex encoding of bytes or streams, a reversible character XOR
 * keyed on the login name, and localized duration and byte-size strings. The methods share no
 * mutable state; they read only constants and the resource bundle captured when the class loads.
 * applyCodeStyles is the one method that changes a document, and it gets its keyword positions
 * from FBJKeywords.
 */
package com.jalralio.manager.util;

import com.jalralio.manager.FBJManager;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.Comparator;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

public class FBJCommon {

    /**
     * XOR key for encryptString; it is the operating-system account name, so strings only
     * round-trip for the same user.
     */
    private static final String key = System.getProperty("user.name");
    /**
     * Seconds per minute, hour and day, and bytes per KB, MB and GB, used as unit thresholds by
     * formatTime and formatBytes.
     */
    private static final int minute = 60;
    private static final int hour = 3600;
    private static final int day = 86400;
    private static final int kbyte = 1024;
    private static final int mbyte = 1048576;
    private static final int gbyte = 1073741824;
    /**
     * Captured once when the class loads, so FBJManager.resbundle must already be set by then or
     * every formatTime call fails.
     */
    private static ResourceBundle strings = FBJManager.resbundle;

    /**
     * Lowercases everything, then uppercases the first character and each character following a
     * space, e.g. "hELLO wORLD" becomes "Hello World"; an empty string is returned unchanged
     * because the loop never runs.
     */
    public static String capitalizeString(String str) {
        int max;

        StringBuffer sb = new StringBuffer(str.toLowerCase());
        max = 0;
        while (max > -1 && max < sb.length()) {
            sb.replace(max, max + 1, sb.substring(max, max + 1).toUpperCase());
            if ((max = sb.indexOf(" ", max + 1)) != -1) {
                max++;
            }
        }
        return sb.toString();
    }

    /**
     * Orders strings ignoring case; a non-String element throws ClassCastException.
     */
    public static Comparator caseInsensitiveCompare = new Comparator() {

        public int compare(Object obj1, Object obj2) {
            return ((String) obj1).compareToIgnoreCase((String) obj2);
        }
    };

    /**
     * Replaces every backslash-quote pair with a bare quote, searching again from the start after
     * each replacement, e.g. a\"b becomes a"b.
     */
    public static String unescapeQuote(String s) {
        StringBuffer sbuf = new StringBuffer(s);
        int i = sbuf.indexOf("\\\"");
        while (i > -1) {
            sbuf.replace(i, i + 2, "\"");
            i = sbuf.indexOf("\\\"");
        }
        return sbuf.toString();
    }

    /**
     * Appends codeString in the "regular" style, then recolours keyword ranges blue with the
     * "keyword" style, which inherits from "regular".
     */
    public static void applyCodeStyles(StyledDocument document, String codeString) {
        Style defStyle = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);
        Style regular = document.addStyle("regular", defStyle);
        // The font is set on the shared default style, and "regular" picks it up through
        // inheritance.
        StyleConstants.setFontFamily(defStyle, "SansSerif");

        Style s = document.addStyle("keyword", regular);
        StyleConstants.setForeground(s, Color.blue);

        try {
            document.insertString(document.getLength(), codeString, document.getStyle("regular"));
            // Each element is a two-item Vector of offset then length; the offsets are applied as
            // absolute document positions, so they line up with the inserted text only when the
            // document started empty.
            Vector keywordRanges = FBJKeywords.getKeywordRanges(codeString);
            for (int i = 0; i < keywordRanges.size(); i++) {
                Vector next = (Vector) keywordRanges.get(i);
                Integer offset = (Integer) next.get(0);
                Integer length = (Integer) next.get(1);
                document.setCharacterAttributes(offset.intValue(), length.intValue(),
                        document.getStyle("keyword"), true);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns -1 for null or unparsable input, so a literal "-1" cannot be told apart from an
     * undefined value.
     */
    public static int getIntOrUndefined(String s) {
        if (s == null) {
            return -1;
        }
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
        }
        return -1;
    }

    /**
     * Returns true for "YES" in any case and otherwise follows Boolean.valueOf, so only "true" in
     * any case also gives true.
     */
    public static boolean getBoolean(String s) {
        Boolean o;
        if (s.equalsIgnoreCase("YES")) {
            o = Boolean.TRUE;
        } else {
            o = Boolean.valueOf(s);
        }
        return o.booleanValue();
    }

    /**
     * Null-aware equality: two nulls are equal, one null is unequal, and otherwise
     * obj1.equals(obj2) decides.
     */
    public static boolean compareObjects(Object obj1, Object obj2) {
        if ((obj1 == null && obj2 != null)
                || (obj1 != null && obj2 == null)
                || ((obj1 != null && obj2 != null) && !obj1.equals(obj2))) {
            return false;
        }
        return true;
    }

    /**
     * Null input gives null, and any read failure also gives null instead of an exception.
     */
    public static String bytesToHexString(byte[] value) {
        try {
            if (value == null) {
                return null;
            }
            return streamToHexString(new ByteArrayInputStream(value));
        } catch (Exception exception) {
        }
        return null;
    }

    public static String streamToHexString(InputStream stream) throws IOException {
        try {
            int character;
            StringBuffer buff = null;
            char dig[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
            buff = new StringBuffer();
            // read returns 0 to 255 per byte, so the high and low nibbles each index one lowercase
            // digit, e.g. bytes 0x1F, 0xA0 give "1fa0".
            while ((character = stream.read()) >= 0) {
                buff.append(dig[(character >> 4) & 0x0f]);
                buff.append(dig[character & 0x0f]);
            }
            return buff.toString();
        } catch (Exception exception) {
            throw new IOException(exception.getMessage());
        }
    }

    /**
     * XORs each character with the key character at the same position modulo the key length, e.g.
     * with a two-character key, positions 0 to 4 use key indices 0,1,0,1,0; applying it twice
     * restores the input.
     */
    public static String encryptString(String string) {
        StringBuffer buffer = new StringBuffer(string);
        int length = string.length();
        int keyLength = key.length();
        int i = 0;
        int j = 0;
        for (; i < length; i++, j++) {
            if (j >= keyLength) {
                j = 0;
            }
            buffer.setCharAt(i, (char) (string.charAt(i) ^ key.charAt(j)));
        }
        return buffer.toString();
    }

    /**
     * XOR is its own inverse, so decryption reuses encryptString.
     */
    public static String decryptString(String string) {
        return encryptString(string);
    }

    /**
     * Returns the input unchanged when it is not a number.
     */
    public static String formatTime(String value) {
        String s = value;
        try {
            Double d = new Double(value);
            s = formatTime(d.doubleValue());
        } catch (Exception exception) {
        }
        return s;
    }

    /**
     * Splits seconds into days, hours and whole minutes, dropping leftover seconds, e.g. 90061
     * gives 1 day, remainder 3661 gives 1 hour, remainder 61 gives 1 minute.
     */
    public static String formatTime(double value) {
        String s = "";
        double d = value;
        if (value < minute) {
            // less than a minute
            s = strings.getString("lessThanAMinute");
        } else {
            // days
            if (value >= day) {
                // The cast applies to value before the integer division, so fractional seconds are
                // dropped first.
                int days = (int) value / day;
                s = days + " " + ((days == 1) ? strings.getString("day") : strings.getString("days")) + " ";
                d -= (days * day);
            }

            // hours
            if (d >= hour) {
                int hours = (int) d / hour;
                s += hours + " " + ((hours == 1) ? strings.getString("hour") : strings.getString("hours")) + " ";
                d -= (hours * hour);
            }

            // minutes
            if (d >= minute) {
                int minutes = (int) d / minute;
                s += minutes + " " + ((minutes == 1) ? strings.getString("minute") : strings.getString("minutes"));
            }

        }
        return s;
    }

    /**
     * Picks the largest unit the value reaches, e.g. 1023 gives "1023 bytes" and 1536 gives "1.5
     * KB".
     */
    public static String formatBytes(long bytes) {
        String s = "";
        if (bytes >= gbyte) {
            double gb = (bytes / 1024D / 1024D / 1024D);
            // ROUND_DOWN truncates to one decimal, so 1048575 bytes gives "1023.9 KB" rather than
            // rounding up to a megabyte.
            BigDecimal bd = new BigDecimal(gb).setScale(1, BigDecimal.ROUND_DOWN);
            s = bd + " GB";
        } else if (bytes >= mbyte) {
            double mb = (bytes / 1024D / 1024D);
            BigDecimal bd = new BigDecimal(mb).setScale(1, BigDecimal.ROUND_DOWN);
            s = bd + " MB";
        } else if (bytes >= kbyte) {
            double kb = (bytes / 1024D);
            BigDecimal bd = new BigDecimal(kb).setScale(1, BigDecimal.ROUND_DOWN);
            s = bd + " KB";
        } else {
            s = bytes + " bytes";
        }
        return s;
    }
}
