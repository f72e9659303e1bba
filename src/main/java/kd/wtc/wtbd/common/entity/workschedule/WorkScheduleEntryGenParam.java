/*
 * Immutable input for generating schedule entries. The dates, time zone, calendar model, shift
 * mode and holiday portfolios are fixed in the constructor and only read back through getters.
 */
package kd.wtc.wtbd.common.entity.workschedule;

import java.util.Date;
import java.util.List;

/**
 * 工作日程表明细生成参数
 */
public class WorkScheduleEntryGenParam {

    /**
     * 基准日期，周期从这一天开始计数
     */
    private final Date baseDate;
    /**
     * First and last day to generate, both included. Only their day in the system time zone
     * counts.
     */
    private final Date genStartTime;
    private final Date genEndTime;
    /**
     * Copied onto each generated entry. The dates are not converted with it.
     */
    private final long timezoneId;
    private final long calendarModelId;
    private final long shiftModeId;
    /**
     * 假期方案id
     */
    private final List<Long> holidayPortfolioIds;

    /**
     * No argument is checked, and the holiday list is kept by reference.
     */
    public WorkScheduleEntryGenParam(Date baseDate, Date genStartTime, Date genEndTime, long timezoneId,
                                     long calendarModelId, long shiftModeId, List<Long> holidayPortfolioIds) {
        this.baseDate = baseDate;
        this.genStartTime = genStartTime;
        this.genEndTime = genEndTime;
        this.timezoneId = timezoneId;
        this.calendarModelId = calendarModelId;
        this.shiftModeId = shiftModeId;
        this.holidayPortfolioIds = holidayPortfolioIds;
    }

    public Date getBaseDate() {
        return baseDate;
    }

    public Date getGenStartTime() {
        return genStartTime;
    }

    public Date getGenEndTime() {
        return genEndTime;
    }

    public long getTimezoneId() {
        return timezoneId;
    }

    public long getCalendarModelId() {
        return calendarModelId;
    }

    public long getShiftModeId() {
        return shiftModeId;
    }

    public List<Long> getHolidayPortfolioIds() {
        return holidayPortfolioIds;
    }
}
