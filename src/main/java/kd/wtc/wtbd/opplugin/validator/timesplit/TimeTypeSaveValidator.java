/*
 * Save check of time types. Times are second counts within the day. A fixed-time row must begin
 * before it ends, a side whose day tag is "C" (next day) counting one day later. In the week entry,
 * for each enabled day, the first timerangecount ranges (at most five) must each start before they
 * end and must not overlap one another.
 */
package kd.wtc.wtbd.opplugin.validator.timesplit;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.wtc.wtbs.common.model.shift.RefDateType;

/**
 * 时间类型保存校验
 */
public class TimeTypeSaveValidator extends HRDataBaseValidator {

    private static final int ONE_DAY_SECONDS = 86400;

    /**
     * 周分录每天的时间段数上限
     */
    private static final int MAX_RANGE_COUNT = 5;

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            DynamicObject dy = dataEntity.getDataEntity();
            int rowNum = 0;
            for (DynamicObject row : dy.getDynamicObjectCollection("fixtimeentity")) {
                rowNum++;
                if (secondsOf(row, "begintime", "stagdate") >= secondsOf(row, "endtime", "etagdate")) {
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("固定时间第{0}行：开始时间应早于结束时间。",
                            "TimeTypeSaveValidator_0", "wtc-wtbd-opplugin", rowNum));
                }
            }
            rowNum = 0;
            for (DynamicObject row : dy.getDynamicObjectCollection("weekentry")) {
                rowNum++;
                if (row.getBoolean("dayenable")) {
                    validateWeekRow(dataEntity, row, rowNum);
                }
            }
        }
    }

    private static int secondsOf(DynamicObject row, String timeKey, String tagKey) {
        int seconds = row.getInt(timeKey);
        return RefDateType.NEXTDAY.code.equals(row.getString(tagKey)) ? seconds + ONE_DAY_SECONDS : seconds;
    }

    /**
     * 校验周分录一天的时间段：开始早于结束，且各时间段不重叠
     */
    private void validateWeekRow(ExtendedDataEntity dataEntity, DynamicObject row, int rowNum) {
        int count = Math.min(row.getInt("timerangecount"), MAX_RANGE_COUNT);
        for (int i = 1; i <= count; i++) {
            int start = row.getInt("start" + i);
            int end = row.getInt("end" + i);
            if (start >= end) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("周分录第{0}行第{1}个时间段：开始时间应早于结束时间。",
                        "TimeTypeSaveValidator_1", "wtc-wtbd-opplugin", rowNum, i));
                continue;
            }
            for (int j = 1; j < i; j++) {
                if (start < row.getInt("end" + j) && row.getInt("start" + j) < end) {
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("周分录第{0}行第{1}个时间段与第{2}个时间段重叠。",
                            "TimeTypeSaveValidator_2", "wtc-wtbd-opplugin", rowNum, i, j));
                }
            }
        }
    }
}
