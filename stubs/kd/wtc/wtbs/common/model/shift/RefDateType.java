/*
 * Stand-in for the time-attendance base service library's reference day of a time: the day
 * before, the same day or the next day.
 */
package kd.wtc.wtbs.common.model.shift;

public enum RefDateType {

    LASTDAY("A"), TODAY("B"), NEXTDAY("C");

    public final String code;

    RefDateType(String code) {
        this.code = code;
    }

    /** The type of the code; null for any other code. */
    public static RefDateType from(String code) {
        for (RefDateType type : values()) {
            if (type.code.equals(code)) {
                return type;
            }
        }
        return null;
    }
}
