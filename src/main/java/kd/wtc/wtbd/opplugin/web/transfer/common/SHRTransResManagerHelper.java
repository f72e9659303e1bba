/*
 * Builds localized strings for break-time transfer: labels for the previous, same and next day, an
 * error message for when a break time cannot be generated, and a break-time name that joins both
 * day labels with the formatted start and end times.
 */
package kd.wtc.wtbd.opplugin.web.transfer.common;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import kd.bos.dataentity.resource.ResManager;
import kd.wtc.wtbs.common.model.shift.RefDateType;

public class SHRTransResManagerHelper {

    public static String getRefDateTypeStr(RefDateType dateType) {
        String dateTypeStr = "";
        switch (dateType) {
            case LASTDAY:
                dateTypeStr = ResManager.loadKDString("前一天", "SHRTransResManagerHelper_1", "wtc-wtbd-business");
                break;
            case TODAY:
                dateTypeStr = ResManager.loadKDString("当天", "SHRTransResManagerHelper_2", "wtc-wtbd-business");
                break;
            case NEXTDAY:
                dateTypeStr = ResManager.loadKDString("次日", "SHRTransResManagerHelper_3", "wtc-wtbd-business");
                break;
            // Any other date type yields an empty label, so the generated name then carries no day
            // word.
            default:
        }
        return dateTypeStr;
    }

    public static String canNotGenBreakTime() {
        return ResManager.loadKDString("不能正确生成休息时间，请检查数据。", "SHRTransResManagerHelper_4", "wtc-wtbd-business");
    }

    public static String genBreakTimeName(RefDateType startDateType, RefDateType endDateType, LocalTime localStartTime,
        LocalTime localEndTime) {
        // Placeholders {0} to {3} take the start day, start time, end day and end time;
        // ISO_LOCAL_TIME always prints seconds, so 12:00 becomes 12:00:00, and it adds a fraction
        // only when one is nonzero.
        return ResManager.loadKDString("休息时间_{0}{1}~{2}{3}", "SHRTransResManagerHelper_5", "wtc-wtbd-business",
            getRefDateTypeStr(startDateType), localStartTime.format(DateTimeFormatter.ISO_LOCAL_TIME),
                getRefDateTypeStr(endDateType), localEndTime.format(DateTimeFormatter.ISO_LOCAL_TIME));
    }
}
