/*
 * Save check of take-card rules: no numeric value of the rule's own fields is negative; each
 * negative field gets its own message naming the field.
 */
package kd.wtc.wtbd.opplugin.validator.takecard;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

/**
 * 取卡规则保存校验
 */
public class TakeCardRuleValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            DynamicObject dy = dataEntity.getDataEntity();
            for (IDataEntityProperty property : dy.getDataEntityType().getProperties()) {
                Object value = dy.get(property.getName());
                if (value instanceof Number && new BigDecimal(value.toString()).signum() < 0) {
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("“{0}”不能为负数。",
                            "TakeCardRuleValidator_0", "wtc-wtbd-opplugin", property.getName()));
                }
            }
        }
    }
}
