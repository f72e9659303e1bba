/*
 * Shared save check: a name already used by another record of the entity being saved, or by an
 * earlier record of the same save, is rejected; a record without a name is not compared.
 */
package kd.wtc.wtbd.opplugin.web.util.validator;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

/**
 * 名称重复校验
 */
public class NameRepeatValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        String entityKey = this.getEntityKey();
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entityKey);
        // 本次保存中已通过校验的值：后出现的记录同样视为重复
        Set<String> names = new HashSet<>(16);
        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            DynamicObject dy = dataEntity.getDataEntity();
            String name = dy.getString("name");
            if (HRStringUtils.isEmpty(name)) {
                continue;
            }
            QFilter qFilter = new QFilter("name", "=", name);
            qFilter.and(new QFilter("id", "!=", dy.getLong("id")));
            if (helper.count(entityKey, qFilter.toArray()) > 0 || !names.add(name)) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("名称“{0}”已存在，请修改。",
                        "NameRepeatValidator_0", "wtc-wtbd-opplugin", name));
            }
        }
    }
}
