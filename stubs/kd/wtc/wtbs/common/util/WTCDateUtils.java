/*
 * Stand-in for the time-attendance base service library's date helpers.
 */
package kd.wtc.wtbs.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;

public final class WTCDateUtils {

    private WTCDateUtils() {
    }

    /** The start of the day of the date. */
    public static Date getDayStartTime(Date date) {
        return date == null ? null : DateUtils.truncate(date, Calendar.DATE);
    }

    /** True when the day of the date lies in [start, end], by whole days. */
    public static boolean betweenDay(Date date, Date start, Date end) {
        Date day = getDayStartTime(date);
        return !day.before(getDayStartTime(start)) && !day.after(getDayStartTime(end));
    }

    /** The earliest date the system works with: 1900-01-01. */
    public static Date getMinEndDate() {
        return str2Date("1900-01-01", "yyyy-MM-dd");
    }

    /** The latest date the system works with: 2999-12-31. */
    public static Date getMaxEndDate() {
        return str2Date("2999-12-31", "yyyy-MM-dd");
    }

    /** The text parsed by the pattern; null when it does not parse. */
    public static Date str2Date(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
