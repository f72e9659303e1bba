/*
 * Stand-in for the time-attendance base service library's date attributes (the date properties a
 * date type can have), with fixed ids.
 */
package kd.wtc.wtbs.common.enums;

public enum DateAttribute {

    WORKDAY(1L), RESTDAY(2L), HOLIDAY(3L);

    private final long id;

    DateAttribute(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
