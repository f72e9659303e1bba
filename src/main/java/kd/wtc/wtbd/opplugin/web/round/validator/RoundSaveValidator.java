/*
 * Save check of rounding settings: setting mode "1" (one setting for all) needs a rounding
 * function; any other mode is the detail mode, as RoundSaveOp treats it, and needs at least one
 * entry row.
 */
package kd.wtc.wtbd.opplugin.web.round.validator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

/**
 * 取整设置保存校验
 */
public class RoundSaveValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            DynamicObject dy = dataEntity.getDataEntity();
            if (HRStringUtils.equals(dy.getString("settingmode"), "1")) {
                if (HRStringUtils.isEmpty(dy.getString("function"))) {
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("统一设置时，请填写“取整方式”。",
                            "RoundSaveValidator_0", "wtc-wtbd-opplugin"));
                }
            } else if (dy.getDynamicObjectCollection("entryentity").isEmpty()) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("明细设置时，请至少填写一行分录。",
                        "RoundSaveValidator_1", "wtc-wtbd-opplugin"));
            }
        }
    }
}
