/*
 * Plain data for one schedule day: its date, its current and pre-adjustment date type and
 * property, shift, holiday ids, weekday, self-set flag and audit fields. Besides the plain
 * accessors it offers string forms of the date and of the self-set flag.
 */
package kd.wtc.wtbd.common.entity.workschedule;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 工作日程表明细（一天一条）
 */
public class WorkScheduleNewEntry {

    /**
     * The generator sets this to the start of the day in the system time zone. Holiday lookups
     * compare it by exact instant.
     */
    private Date workDate;
    /**
     * 0 means no matching date type was found.
     */
    private long dateTypeId;
    private long datePropertyId;
    /**
     * 调整前的日期类型及日期属性
     */
    private long oriDateTypeId;
    private long oriDatePropertyId;
    private long etimezoneid;
    /**
     * Stays 0 when no shift row applies to the day.
     */
    private long shiftId;
    /**
     * 假期id，多个以逗号拼接
     */
    private String holidayId;
    /**
     * 星期几：1 星期一 ... 7 星期日
     */
    private int weekDay;
    /**
     * 是否微调
     */
    private boolean selfSet;
    private Date ecreatetime;
    private long ecreatorid;
    private Date emodifytime;
    private long emodifierid;
    private String emodifiername;

    /**
     * @return 工作日期，格式yyyy-MM-dd；无日期时为null
     */
    public String getWorkDateStr() {
        // The date is formatted in the JVM default time zone, and a new formatter is made on each
        // call.
        return workDate == null ? null : new SimpleDateFormat("yyyy-MM-dd").format(workDate);
    }

    /**
     * @return 是否微调："1" 是，"0" 否
     */
    public String getSelfSetStr() {
        return selfSet ? "1" : "0";
    }

    /**
     * @param selfSet "1"或"true"为微调
     */
    public void setSelfSet(String selfSet) {
        // null and any other text give false. For example "0", "yes" and "true " with a trailing
        // space are all false, while "TRUE" is true because that check ignores case.
        this.selfSet = "1".equals(selfSet) || "true".equalsIgnoreCase(selfSet);
    }

    public Date getWorkDate() {
        return workDate;
    }

    public void setWorkDate(Date workDate) {
        this.workDate = workDate;
    }

    public long getDateTypeId() {
        return dateTypeId;
    }

    public void setDateTypeId(long dateTypeId) {
        this.dateTypeId = dateTypeId;
    }

    public long getDatePropertyId() {
        return datePropertyId;
    }

    public void setDatePropertyId(long datePropertyId) {
        this.datePropertyId = datePropertyId;
    }

    public long getOriDateTypeId() {
        return oriDateTypeId;
    }

    public void setOriDateTypeId(long oriDateTypeId) {
        this.oriDateTypeId = oriDateTypeId;
    }

    public long getOriDatePropertyId() {
        return oriDatePropertyId;
    }

    public void setOriDatePropertyId(long oriDatePropertyId) {
        this.oriDatePropertyId = oriDatePropertyId;
    }

    public long getEtimezoneid() {
        return etimezoneid;
    }

    public void setEtimezoneid(long etimezoneid) {
        this.etimezoneid = etimezoneid;
    }

    public long getShiftId() {
        return shiftId;
    }

    public void setShiftId(long shiftId) {
        this.shiftId = shiftId;
    }

    public String getHolidayId() {
        return holidayId;
    }

    public void setHolidayId(String holidayId) {
        this.holidayId = holidayId;
    }

    public int getWeekDay() {
        return weekDay;
    }

    public void setWeekDay(int weekDay) {
        this.weekDay = weekDay;
    }

    public Date getEcreatetime() {
        return ecreatetime;
    }

    public void setEcreatetime(Date ecreatetime) {
        this.ecreatetime = ecreatetime;
    }

    public long getEcreatorid() {
        return ecreatorid;
    }

    public void setEcreatorid(long ecreatorid) {
        this.ecreatorid = ecreatorid;
    }

    public Date getEmodifytime() {
        return emodifytime;
    }

    public void setEmodifytime(Date emodifytime) {
        this.emodifytime = emodifytime;
    }

    public long getEmodifierid() {
        return emodifierid;
    }

    public void setEmodifierid(long emodifierid) {
        this.emodifierid = emodifierid;
    }

    public String getEmodifiername() {
        return emodifiername;
    }

    public void setEmodifiername(String emodifiername) {
        this.emodifiername = emodifiername;
    }
}
