/*
 * A mutable holder passed to the holiday service, carrying the portfolio ids and an inclusive date
 * window. Its fields are filled one at a time through the setters.
 */
package kd.wtc.wtbd.common.entity.workschedule;

import java.util.Date;
import java.util.List;

/**
 * <p>工作日程取假期参数：节假方案（boid）与取数日期范围</p>
 *
 */
public class WorkSchHolidayParam {

    /**
     * 节假方案boid
     */
    private List<Long> holidayPortFolioIds;

    /**
     * 开始日期（含）
     */
    private Date startDate;

    /**
     * 结束日期（含）
     */
    private Date endDate;

    public List<Long> getHolidayPortFolioIds() {
        return holidayPortFolioIds;
    }

    /**
     * The list reference is stored as given, so later changes made by the caller show through.
     */
    public void setHolidayPortFolioIds(List<Long> holidayPortFolioIds) {
        this.holidayPortFolioIds = holidayPortFolioIds;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }
}
