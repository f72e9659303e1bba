/*
 * Checks each date type adjustment row by row on save. A fatal error is raised for a missing
 * special date, for a missing target date type, and for a special date that repeats an earlier
 * row. All errors of a record are collected, not only the first one.
 */
package kd.wtc.wtbd.opplugin.validator.workschedule.datetypeadj;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

/**
 * 日期类型调整保存校验：分录每行特殊日期、目标日期类型必填，同一特殊日期只能出现在一行
 */
public class DateTypeAdjSaveValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            DynamicObjectCollection rows = dataEntity.getDataEntity().getDynamicObjectCollection("entryentity");
            // 特殊日期id -> 首次出现的行号
            Map<Long, Integer> specialDateRowMap = new HashMap<>(rows.size());
            for (int i = 0; i < rows.size(); i++) {
                DynamicObject row = rows.get(i);
                // Row numbers in messages count from 1.
                int rowNo = i + 1;
                long specialDateId = row.getLong("specialdate.id");
                // An id of 0 means the special date is empty. Such rows take no part in the
                // duplicate check, so several empty rows do not report each other.
                if (specialDateId == 0L) {
                    addFatalErrorMessage(dataEntity, ResManager.loadKDString("第%1$s行：特殊日期不能为空。",
                            "DateTypeAdjSaveValidator_0", "wtc-wtbd-opplugin", rowNo));
                } else {
                    // putIfAbsent keeps the first row number and returns it for every repeat. For
                    // example, special date 7 on rows 1, 3 and 5 makes rows 3 and 5 both report
                    // that it is already used in row 1.
                    Integer firstRowNo = specialDateRowMap.putIfAbsent(specialDateId, rowNo);
                    if (firstRowNo != null) {
                        addFatalErrorMessage(dataEntity, ResManager.loadKDString("第%1$s行：特殊日期已在第%2$s行使用，同一特殊日期只能设置一次。",
                                "DateTypeAdjSaveValidator_1", "wtc-wtbd-opplugin", rowNo, firstRowNo));
                    }
                }
                // This is checked independently of the special date, so one row can yield two
                // errors.
                if (row.getLong("todatetype.id") == 0L) {
                    addFatalErrorMessage(dataEntity, ResManager.loadKDString("第%1$s行：调整后日期类型不能为空。",
                            "DateTypeAdjSaveValidator_2", "wtc-wtbd-opplugin", rowNo));
                }
            }
        }
    }
}
