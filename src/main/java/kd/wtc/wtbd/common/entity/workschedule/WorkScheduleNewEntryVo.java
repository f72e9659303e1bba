/*
 * Pairs a schedule entry with its shift's start and end instants. All three are fixed at
 * construction and only read back.
 */
package kd.wtc.wtbd.common.entity.workschedule;

import java.util.Date;

/**
 * 工作日程表明细及其班次的起止时刻
 */
public class WorkScheduleNewEntryVo {

    private final WorkScheduleNewEntry entry;
    /**
     * 班次开始、结束时刻（工作日期加上班次的开始/结束时间及参考日）；班次不存在时为null
     */
    private final Date shiftStartTime;
    private final Date shiftEndTime;

    /**
     * The values are stored as given with no checks, so a null entry is accepted.
     */
    public WorkScheduleNewEntryVo(WorkScheduleNewEntry entry, Date shiftStartTime, Date shiftEndTime) {
        this.entry = entry;
        this.shiftStartTime = shiftStartTime;
        this.shiftEndTime = shiftEndTime;
    }

    public WorkScheduleNewEntry getEntry() {
        return entry;
    }

    public Date getShiftStartTime() {
        return shiftStartTime;
    }

    public Date getShiftEndTime() {
        return shiftEndTime;
    }
}
