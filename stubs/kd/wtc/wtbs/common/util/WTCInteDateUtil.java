/*
 * Stand-in for the time-attendance base service library's date formatting: the system time zone
 * and the user's format, which here is yyyy-MM-dd.
 */
package kd.wtc.wtbs.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class WTCInteDateUtil {

    private WTCInteDateUtil() {
    }

    public static String formatDateBySysTzAndUserFmt(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }
}
