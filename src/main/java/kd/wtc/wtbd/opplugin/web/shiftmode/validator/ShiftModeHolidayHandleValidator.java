/*
 * Stops a shift mode from saving when its cycle mode is "w", holiday handling is switched on and
 * any holiday-handling entry uses method "B"; such a record gets a fatal error, and all other
 * records pass unchecked. It relies on the fields the save operation's property hook loads.
 */
package kd.wtc.wtbd.opplugin.web.shiftmode.validator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

/**
 * 按周模式不支持假期顺延处理方式校验
 */
public class ShiftModeHolidayHandleValidator extends HRDataBaseValidator {
    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dy = dataEntity.getDataEntity();
            String cycleMode = dy.getString("cyclemode");
            // Any other cycle mode skips the check, whatever its holiday settings are.
            if ("w".equals(cycleMode)) {
                boolean handleHol = dy.getBoolean("handleholiday");
                if (handleHol) {
                    // 处理假期
                    DynamicObjectCollection holHandleEntry = dy.getDynamicObjectCollection("holhandleentry");
                    // A null or empty entry collection leaves nothing to check, so the record
                    // passes.
                    if (holHandleEntry != null && !holHandleEntry.isEmpty()) {
                        for (DynamicObject entry : holHandleEntry) {
                            String handleMethod = entry.getString("holhandlemethod");
                            if ("B".equals(handleMethod)) {
                                // 假期顺延
                                this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("按周模式不支持假期顺延处理方式。",
                                        "ShiftModeHolidayHandleValidator_0", "wtc-wtbd-opplugin"));
                                // Stops at the first "B" entry, so a record gets this message at
                                // most once even when several entries match.
                                break;
                            }
                        }
                    }
                }
            }

        }
    }
}
