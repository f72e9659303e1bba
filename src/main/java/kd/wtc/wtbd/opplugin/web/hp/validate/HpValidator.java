/*
 * Checks a holiday scheme's effective start date and the year range of each of its holiday rows,
 * comparing calendar years only. A missing bsed stops the row checks for that entity. Each row can
 * raise at most one error.
 */
package kd.wtc.wtbd.opplugin.web.hp.validate;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

public class HpValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            DynamicObject dynamicObject = dataEntity.getDataEntity();
            Date startDate = dynamicObject.getDate("bsed");
            // Without a start date there is no year to compare rows against, so that entity's rows
            // are not checked.
            if (startDate == null) {
                this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("请填写生效年份。",
                        "HpValidator_3", "wtc-wtbd-opplugin"));
                continue;
            }
            int year = HRDateTimeUtils.getYear(startDate);
            DynamicObjectCollection entrys = dynamicObject.getDynamicObjectCollection("holidayentity");
            for (DynamicObject entry : entrys) {
                Date startYear = entry.getDate("startyear");
                Date endYear = entry.getDate("endyear");
                // Rows that lack either year are passed over without error.
                if (startYear == null || endYear == null) {
                    continue;
                }
                int syear = HRDateTimeUtils.getYear(startYear);
                int eyear = HRDateTimeUtils.getYear(endYear);
                // An inverted range skips the next check, so the row reports only this error.
                if (syear > eyear) {
                    this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("有效结束年份需大于等于有效开始年份。",
                            "HpValidator_1", "wtc-wtbd-opplugin"));
                    continue;
                }

                // Example: with bsed in 2024, a row ending in 2023 fails and a row ending in 2024
                // passes, since only the years are compared.
                if (eyear < year) {
                    this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("有效结束年份需大于等于生效年份。",
                            "HpValidator_2", "wtc-wtbd-opplugin"));
                }
            }
        }
    }
}
