/*
 * Stand-in for the time-attendance base service library's date type adjustment rule: per entry
 * row, the date ranges of its special date and the date type those dates change to.
 */
package kd.wtc.wtbs.common.model.workschdule.datetypeadj;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DateTypeAdj {

    private final long id;
    private final List<Entry> entries = new ArrayList<>();

    public DateTypeAdj(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public List<Entry> getEntries() {
        return entries;
    }

    /** One row of the rule: special date ranges ([start, end], both days included) and the target date type. */
    public static class Entry {

        private final List<Date[]> dateRanges = new ArrayList<>();
        private final long toDateTypeId;
        private final long toDatePropertyId;

        public Entry(long toDateTypeId, long toDatePropertyId) {
            this.toDateTypeId = toDateTypeId;
            this.toDatePropertyId = toDatePropertyId;
        }

        public List<Date[]> getDateRanges() {
            return dateRanges;
        }

        public long getToDateTypeId() {
            return toDateTypeId;
        }

        public long getToDatePropertyId() {
            return toDatePropertyId;
        }
    }
}
