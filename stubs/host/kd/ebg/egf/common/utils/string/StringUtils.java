/* Stand-in for the host framework: the string helpers that the plug-in calls. */
package kd.ebg.egf.common.utils.string;

import java.util.regex.Pattern;

public class StringUtils {
    /** Splits on the whole separator string; null gives null. */
    public static String[] split(String s, String separator) {
        return s == null ? null : s.split(Pattern.quote(separator));
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static String catWithSpace(String[] parts) {
        return String.join(" ", parts);
    }
}
