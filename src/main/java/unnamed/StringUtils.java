package unnamed;

import android.graphics.Color;
import android.graphics.RectF;
import android.util.Patterns;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StringUtils {

    /**
     * Read once, when the class loads.
     */
    public static final String lineSeparator = System.getProperty("line.separator");

    /**
     * Checks whether s is != null, has a length > 0 and is not "null"
     */
    public static boolean hasValue(String s) {
        // The literal text "null" counts as no value. hasValue is the exact negation of
        // isNullOrEmpty, and emptyIfNull also maps "null" to "".
        return s != null && s.length() > 0 && !s.equals("null");
    }

    public static String emptyIfNull(String s) {
        if (!hasValue(s)) {
            return "";
        }
        return s;
    }

    public static boolean isNullOrEmpty(String s) {
        return (s == null || s.length() == 0 || s.equals("null"));
    }

    public static boolean isNumeric(String s) {
        if (isNullOrEmpty(s)) {
            return false;
        }
        // The repeat count equals the length, so "123" is matched against "[0-9]{3}". Only ASCII
        // digits pass, so "-1" and "1.5" are false.
        return s.matches(String.format(Locale.US, "[0-9]{%d}", s.length()));
    }

    /**
     * Example: isNumericRange( "12349", 0, 1) true isNumericRange( "AA", 0, 1)
     * false
     * 
     * @return true, if part of s defined by startIndex and endIndex are numeric
     */
    public static boolean isNumericRange(String s, int startIndex, int endIndex) {
        if (isNullOrEmpty(s)) {
            return false;
        }
        // Throws StringIndexOutOfBoundsException if endIndex exceeds s.length().
        final String sPart = s.substring(startIndex, endIndex);
        return isNumeric(sPart);
    }

    /**
     * Joins elements to a string, separated by sSeparator, e.g. for "one",
     * "two", "three" separated by " - " the result would be "one - two - three"
     * 
     * @return null, if userList is null
     */
    public static String join(List<String> userList, String sSeparator) {
        if (userList == null) {
            return null;
        }

        final StringBuilder sb = new StringBuilder();
        // The separator goes only between elements, so an empty list gives "". A null element is
        // appended as the text "null".
        for (Iterator<String> iter = userList.iterator(); iter.hasNext();) {
            sb.append(iter.next());
            if (iter.hasNext()) {
                sb.append(sSeparator);
            }
        }

        return sb.toString();
    }

    public static List<String> toList(String[] array) {
        // Copied into an ArrayList so the result can grow, unlike Arrays.asList. A null array
        // throws.
        return new ArrayList<String>(Arrays.asList(array));
    }

    /**
     * 
     * @param sText
     *            string to be checked
     * @param sPossibleChars
     *            list of possible chars
     * @return true, if sText does not contain chars that are not defined in
     *         sPossibleChars
     */
    public static boolean containsOnlyChars(String sText, String sPossibleChars) {
        boolean bFound = true;
        // The scan stops at the first character missing from sPossibleChars. An empty sText
        // returns true.
        for (int i = 0; (bFound && i < sText.length()); i++) {
            final char textChar = sText.charAt(i);
            boolean bCharFound = false;
            for (int k = 0; (bCharFound == false) && (k < sPossibleChars.length()); k++) {
                if (textChar == sPossibleChars.charAt(k)) {
                    bCharFound = true;
                }
            }
            bFound = bCharFound;
        }
        return bFound;
    }

    /**
     * Converts four bound strings into a RectF: RectF( sBounds[1], sBounds[0],
     * sBounds[3], sBounds[2] )
     * 
     * Attention: if there are not exactly four values or any of them cannot be
     * converted into a float value, all values are 0.f
     * 
     * @return rectangle that represents bounding box
     */
    public static RectF toRectF(String[] sBounds) {
        // Example: {"10","20","30","40"} gives RectF(left 20, top 10, right 40, bottom 30). A null
        // array is not caught.
        float fftl = 0.f;
        float fftr = 0.f;
        float ffbl = 0.f;
        float ffbr = 0.f;
        try {
            if (sBounds.length == 4) {
                fftl = Float.valueOf(sBounds[0]).floatValue();
                fftr = Float.valueOf(sBounds[1]).floatValue();
                ffbl = Float.valueOf(sBounds[2]).floatValue();
                ffbr = Float.valueOf(sBounds[3]).floatValue();
            }
        } catch (NumberFormatException e) {
            // ffbr is assigned last, so it is still 0 whenever parsing throws.
            fftl = 0.f;
            fftr = 0.f;
            ffbl = 0.f;
        }
        return new RectF(fftr, fftl, ffbr, ffbl);
    }

    /**
     * Returns the substring before the last occurrence of a separator. The separator is not
     * returned.
     * 
     * If separator is not found, original string is returned.
     */
    public static String substringBeforeLast(String string, String seperator) {
        // Example: "a.png.png" with ".png" gives "a.png".
        final int idx = string.lastIndexOf(seperator);
        if (idx != -1) {
            string = string.substring(0, idx);
        }

        return string;
    }

    /**
     * Parses a color without letting exceptions of Color.parseColor() escape.
     * 
     * @return 0 for a null or empty string, MAGENTA if string cannot be parsed as a color
     */
    public static int parseColorOrDefault(String strColor) {
        if (StringUtils.isNullOrEmpty(strColor)) {
            // 0 is fully transparent, whereas an unparseable string gives opaque magenta.
            return 0;
        }

        int iColor = Color.MAGENTA;
        try {
            iColor = Color.parseColor(strColor);
        } catch (final Exception e) {
            // do nothing besides of returning magenta
        }
        return iColor;
    }

    public static String concat(String s1, String s2) {
        return s1.concat(s2);
    }

    /**
     * Capitalize a string:<br>
     * "lorem" =>> "Lorem"
     */
    public static String capitalize(String s) {
        // Throws on an empty string. toUpperCase uses the default locale.
        return String.format("%s%s", s.substring(0, 1).toUpperCase(), s.substring(1));
    }

    public static String replaceLiteral(String sSource, String sSearch, String sReplace) {
        if (sSource == null || sSearch == null || sReplace == null) {
            return null;
        }
        // Both arguments are quoted, so regex characters in sSearch and "$" or "\" in sReplace
        // stay literal. Example: ("a.b", ".", "$") gives "a$b".
        return sSource.replaceAll(Pattern.quote(sSearch), Matcher.quoteReplacement(sReplace));
    }

    public static final boolean isValidEmail(CharSequence target) {
        // A null target throws. The text "null" is rejected like an empty string.
        if (isNullOrEmpty(target.toString())) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }
}
