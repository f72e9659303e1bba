/*
 * Stand-in for the time-attendance base service library's boolean helpers; commons-lang3 does the
 * work.
 */
package kd.wtc.wtbs.common.util.third.util;

public final class BooleanUtils {

    private BooleanUtils() {
    }

    public static boolean toBoolean(String text) {
        return org.apache.commons.lang3.BooleanUtils.toBoolean(text);
    }
}
