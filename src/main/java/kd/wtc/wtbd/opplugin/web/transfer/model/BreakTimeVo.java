/*
 * Holds one break period between two reference-day times and derives from them a number that
 * serves as its identity, plus a display name. The constructor stores the inputs and then calls
 * generateNumber, which needs both date types and both times to be set already. Times are seconds
 * of the day, so valid values run from 0 to 86399.
 */
package kd.wtc.wtbd.opplugin.web.transfer.model;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import kd.wtc.wtbd.opplugin.web.transfer.common.SHRTransResManagerHelper;
import kd.wtc.wtbs.common.model.shift.RefDateType;

public class BreakTimeVo {
    private String number;
    private String name;
    private RefDateType startDateType;
    private RefDateType endDateType;
    private int startTime;
    private int endTime;
    private String sourceSysKey;
    public BreakTimeVo(RefDateType startDateType, RefDateType endDateType, int startTime, int endTime, String sourceSysKey) {
        // Null date types or negative times skip every assignment, which leaves number, name and
        // sourceSysKey null and both times zero.
        if (startDateType == null || endDateType == null || startTime < 0 || endTime < 0) {
            return;
        }

        this.startDateType = startDateType;
        this.endDateType = endDateType;
        this.startTime = startTime;
        this.endTime = endTime;
        this.sourceSysKey = sourceSysKey;
        generateNumber();

    }
    private void generateNumber() {
        LocalTime localStartTime = LocalTime.ofSecondOfDay(startTime);
        LocalTime localEndTime = LocalTime.ofSecondOfDay(endTime);
        // Example: start 43200 and end 46800 format as 12:00:00 and 13:00:00, giving M_, the start
        // code, 12:00:00, an underscore, the end code and 13:00:00.
        this.number = String.format("M_%s%s_%s%s",
                startDateType.code,
                localStartTime.format(DateTimeFormatter.ISO_LOCAL_TIME),
                endDateType.code,
                localEndTime.format(DateTimeFormatter.ISO_LOCAL_TIME)
        );
        this.name = SHRTransResManagerHelper.genBreakTimeName(startDateType, endDateType, localStartTime, localEndTime);
    }
    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public RefDateType getStartDateType() {
        return startDateType;
    }

    public RefDateType getEndDateType() {
        return endDateType;
    }

    public int getStartTime() {
        return startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public String getSourceSysKey() {
        return sourceSysKey;
    }



}
