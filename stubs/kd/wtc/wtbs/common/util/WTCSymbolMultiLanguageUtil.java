/*
 * Stand-in for the time-attendance base service library's punctuation per language; the
 * language here is Chinese.
 */
package kd.wtc.wtbs.common.util;

public final class WTCSymbolMultiLanguageUtil {

    private WTCSymbolMultiLanguageUtil() {
    }

    /** The enumeration comma. */
    public static String getCaesuraSymbol() {
        return "、";
    }
}
