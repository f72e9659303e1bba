/*
 * Shared delete check of the origin time settings: a preset record (issyspreset) can't be deleted.
 */
package kd.wtc.wtbd.opplugin.web.origintime.validator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

/**
 * 原始时间设置-预置数据删除校验
 */
public class OriginTimePresetDeleteValidator extends HRDataBaseValidator {

    /**
     * Every record of the delete is checked on its own. A true issyspreset adds an error naming
     * the record by its name, and the remaining records in the same request are still checked.
     */
    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            DynamicObject dy = dataEntity.getDataEntity();
            if (dy.getBoolean("issyspreset")) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("“{0}”为系统预置数据，不允许删除。",
                        "OriginTimePresetDeleteValidator_0", "wtc-wtbd-opplugin", dy.getString("name")));
            }
        }
    }
}
