/*
 * Stand-in for the time-attendance base service library's date type adjustment service: loads a
 * rule of wtbd_datetypeadj from the store. Each entry row names a special date (wtbd_specialdate,
 * whose entry rows hold startdate and enddate) and a target date type (todatetype).
 */
package kd.wtc.wtbs.business.workschedule.datetypeadj;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.model.workschdule.datetypeadj.DateTypeAdj;

public final class DateTypeAdjService {

    private static final DateTypeAdjService INSTANCE = new DateTypeAdjService();

    private DateTypeAdjService() {
    }

    public static DateTypeAdjService getInstance() {
        return INSTANCE;
    }

    /** The stored rule; null when the id is 0 or not stored. */
    public DateTypeAdj getDateTypeAdj(long id) {
        DynamicObject adjDy = id == 0L ? null : BusinessDataServiceHelper.loadSingle(id, "wtbd_datetypeadj");
        if (adjDy == null) {
            return null;
        }
        DateTypeAdj dateTypeAdj = new DateTypeAdj(id);
        for (DynamicObject row : adjDy.getDynamicObjectCollection("entryentity")) {
            long toDateTypeId = WTCDynamicObjectUtils.getBaseDataId(row, "todatetype");
            DynamicObject toDateType = BusinessDataServiceHelper.loadSingle(toDateTypeId, "wtbd_datetype");
            DateTypeAdj.Entry entry = new DateTypeAdj.Entry(toDateTypeId,
                    toDateType == null ? 0L : WTCDynamicObjectUtils.getBaseDataId(toDateType, "dateproperty"));
            DynamicObject specialDate = BusinessDataServiceHelper.loadSingle(
                    WTCDynamicObjectUtils.getBaseDataId(row, "specialdate"), "wtbd_specialdate");
            if (specialDate != null) {
                for (DynamicObject range : specialDate.getDynamicObjectCollection("entryentity")) {
                    Date start = range.getDate("startdate");
                    Date end = range.getDate("enddate");
                    if (start != null && end != null) {
                        entry.getDateRanges().add(new Date[]{start, end});
                    }
                }
            }
            dateTypeAdj.getEntries().add(entry);
        }
        return dateTypeAdj;
    }
}
