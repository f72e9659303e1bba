/*
 * Validates each break-time record and fills in breakminute. Start and end are read as second
 * counts, where -1 means not filled. A side whose reference day is "C" is shifted by 86400
 * seconds, one day, before the end is compared with the start.
 */
package kd.wtc.wtbd.opplugin.web.shift.breaktime.validate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

public class BreakTimeValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dynamicObject = dataEntity.getDataEntity();
            checkBreakTime(dataEntity,dynamicObject);
        }
    }

    private void checkBreakTime(ExtendedDataEntity dataEntity, DynamicObject dynamicObject) {
        int breakStartTime =dynamicObject.getInt("brestartdate");
        // Only the first missing value is reported; returning here keeps the comparison from
        // running on -1.
        if (breakStartTime == -1) {
            addErrorMessage(dataEntity,ResManager.loadKDString("请填写“休息开始时间”。","BreakTimeValidator_0","wtc-wtbd-opplugin"));
            return;
        }
        int breakEndTime =dynamicObject.getInt("breenddate");
        if (breakEndTime == -1) {
            addErrorMessage(dataEntity,ResManager.loadKDString("请填写“休息结束时间”。","BreakTimeValidator_1","wtc-wtbd-opplugin"));
            return;
        }
        String refDayStart = dynamicObject.getString("refstartday");
        String refDayEnd = dynamicObject.getString("refendday");
        if ("C".equals(refDayStart)) {
            breakStartTime = 86400 + breakStartTime;
        }
        if ("C".equals(refDayEnd)) {
            breakEndTime = 86400 + breakEndTime;
        }
        // An end equal to or earlier than the start is fatal. Example: a start of 82800 whose
        // reference day is not "C" and an end of 3600 with reference "C" becomes 90000, giving
        // (90000 - 82800) / 60 = 120 minutes.
        if (breakEndTime <= breakStartTime) {
            addFatalErrorMessage(dataEntity,ResManager.loadKDString("“休息开始时间”应早于“休息结束时间”。","BreakTimeValidator_2","wtc-wtbd-opplugin"));
        }else {
            // Integer division drops leftover seconds, so a 90-second break is stored as 1 minute.
            int breakMin = (breakEndTime - breakStartTime) / 60;
            dynamicObject.set("breakminute",Math.max(breakMin, 0));
        }
    }
}
