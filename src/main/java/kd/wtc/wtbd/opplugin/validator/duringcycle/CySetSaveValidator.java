/*
 * Save check of cycle settings: the cycle interval gapint is at least 1.
 */
package kd.wtc.wtbd.opplugin.validator.duringcycle;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

/**
 * 期间周期设置保存校验
 */
public class CySetSaveValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        // Every entity in the save is checked, and each failing one gets its own error, so one bad
        // record does not stop the others from being checked.
        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            // Zero and negative values fail: 0 is rejected and 1 passes.
            if (dataEntity.getDataEntity().getInt("gapint") < 1) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("“周期间隔”不能小于1。",
                        "CySetSaveValidator_0", "wtc-wtbd-opplugin"));
            }
        }
    }
}
