/*
 * Stand-in for the time-attendance base service library's special date service.
 */
package kd.wtc.wtbs.business.workschedule.specialdate;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public final class SpecialDateService {

    private static final SpecialDateService INSTANCE = new SpecialDateService();

    private SpecialDateService() {
    }

    public static SpecialDateService getInstance() {
        return INSTANCE;
    }

    /** True when the date ranges of two rows overlap (ends included); rows missing a date are passed over. */
    public boolean validateTimeCross(List<DynamicObject> rows, String startKey, String endKey) {
        for (int i = 0; i < rows.size(); i++) {
            for (int j = i + 1; j < rows.size(); j++) {
                Date start1 = rows.get(i).getDate(startKey);
                Date end1 = rows.get(i).getDate(endKey);
                Date start2 = rows.get(j).getDate(startKey);
                Date end2 = rows.get(j).getDate(endKey);
                if (start1 != null && end1 != null && start2 != null && end2 != null
                        && !start1.after(end2) && !start2.after(end1)) {
                    return true;
                }
            }
        }
        return false;
    }
}
