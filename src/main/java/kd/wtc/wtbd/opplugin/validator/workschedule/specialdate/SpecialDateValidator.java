/*
 * Checks the special-date entry of each record on save. Every row of entryentity is read for its
 * start and end date, and a missing date or a start after the end adds a fatal error naming the
 * 1-based row. After the rows, SpecialDateService.validateTimeCross looks at the whole entry with
 * the same two keys. A true result adds one fatal overlap error for the record.
 */
package kd.wtc.wtbd.opplugin.validator.workschedule.specialdate;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.wtc.wtbd.common.constants.workschedule.WorkSchKDString;
import kd.wtc.wtbs.business.workschedule.specialdate.SpecialDateService;

/**
 * 特殊日期保存校验：分录每行开始日期、结束日期必填且开始不晚于结束，各行日期段不能重叠
 */
public class SpecialDateValidator extends HRDataBaseValidator {

    /**
     * Keys shared by the row reads and the overlap check, so both compare the same fields.
     */
    private static final String START_DATE = "startdate";
    private static final String END_DATE = "enddate";

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            DynamicObjectCollection rows = dataEntity.getDataEntity().getDynamicObjectCollection("entryentity");
            for (int i = 0; i < rows.size(); i++) {
                DynamicObject row = rows.get(i);
                Date startDate = row.getDate(START_DATE);
                Date endDate = row.getDate(END_DATE);
                if (startDate == null || endDate == null) {
                    // The order check below only runs when both dates exist. Row index i is
                    // zero-based, so the first row is reported as row 1.
                    addFatalErrorMessage(dataEntity, ResManager.loadKDString("第%1$s行：开始日期和结束日期不能为空。",
                            "SpecialDateValidator_0", "wtc-wtbd-opplugin", i + 1));
                } else if (startDate.after(endDate)) {
                    // after is strict, so a row whose start equals its end passes.
                    addFatalErrorMessage(dataEntity, ResManager.loadKDString("第%1$s行：开始日期不能晚于结束日期。",
                            "SpecialDateValidator_1", "wtc-wtbd-opplugin", i + 1));
                }
            }
            // Runs even when rows above already failed, so one record can carry row errors and the
            // overlap error together.
            if (SpecialDateService.getInstance().validateTimeCross(rows, START_DATE, END_DATE)) {
                addFatalErrorMessage(dataEntity, WorkSchKDString.getTimePeriodCrossErrTip());
            }
        }
    }
}
