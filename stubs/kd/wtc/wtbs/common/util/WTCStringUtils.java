/*
 * Stand-in for the time-attendance base service library's string helpers; commons-lang3 does the
 * work.
 */
package kd.wtc.wtbs.common.util;

import org.apache.commons.lang3.StringUtils;

public final class WTCStringUtils {

    private WTCStringUtils() {
    }

    public static boolean isEmpty(String text) {
        return StringUtils.isEmpty(text);
    }

    public static boolean isNotEmpty(String text) {
        return StringUtils.isNotEmpty(text);
    }

    public static boolean equals(String left, String right) {
        return StringUtils.equals(left, right);
    }

    /** The parts joined with dots, as a property path. */
    public static String joinOnDot(String... parts) {
        return String.join(".", parts);
    }
}
