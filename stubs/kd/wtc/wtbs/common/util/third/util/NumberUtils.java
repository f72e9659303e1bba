/*
 * Stand-in for the time-attendance base service library's number helpers; commons-lang3 does the
 * work.
 */
package kd.wtc.wtbs.common.util.third.util;

public final class NumberUtils {

    private NumberUtils() {
    }

    public static boolean isDigits(String text) {
        return org.apache.commons.lang3.math.NumberUtils.isDigits(text);
    }
}
