/*
 * Save check of attendance items: an item of the number data type needs a unit. The data type
 * codes follow the project's type codes (A text, B number, C boolean, D date).
 */
package kd.wtc.wtbd.opplugin.web.attitem.validator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

/**
 * 考勤项目保存校验
 */
public class AttItemValidator extends HRDataBaseValidator {

    /**
     * 数据类型：数值
     */
    private static final String DATATYPE_NUMBER = "B";

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            DynamicObject dy = dataEntity.getDataEntity();
            if (DATATYPE_NUMBER.equals(dy.getString("datatype")) && HRStringUtils.isEmpty(dy.getString("unit"))) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("数据类型为数值时，请填写“单位”。",
                        "AttItemValidator_0", "wtc-wtbd-opplugin"));
            }
        }
    }
}
