/*
 * Shared save check of the origin time settings: a name already used by another record of the
 * entity being saved is rejected; a record without a name is not compared. Subclasses with an entry
 * add their row checks through checkEntryRows.
 */
package kd.wtc.wtbd.opplugin.web.origintime.validator;

import java.text.MessageFormat;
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
 * 原始时间设置-名称重复校验
 */
public class OriginTimeNameValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        String entityKey = this.getEntityKey();
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entityKey);
        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            DynamicObject dy = dataEntity.getDataEntity();
            String name = dy.getString("name");
            if (HRStringUtils.isEmpty(name)) {
                continue;
            }
            QFilter qFilter = new QFilter("name", "=", name);
            qFilter.and(new QFilter("id", "!=", dy.getLong("id")));
            if (helper.count(entityKey, qFilter.toArray()) > 0) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("名称“{0}”已存在，请修改。",
                        "OriginTimeNameValidator_0", "wtc-wtbd-opplugin", name));
            }
        }
    }

    /**
     * 校验分录entryentity：每行必录字段，且两个字段的组合不能重复
     *
     * @param mustKey 必录字段
     * @param mustTip 必录提示，{0}为行号
     * @param firstKey 组合的第一个字段
     * @param secondKey 组合的第二个字段
     * @param repeatTip 重复提示，{0}为行号
     */
    protected void checkEntryRows(String mustKey, String mustTip, String firstKey, String secondKey, String repeatTip) {
        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            Set<String> combinations = new HashSet<>(16);
            int rowNum = 0;
            for (DynamicObject row : dataEntity.getDataEntity().getDynamicObjectCollection("entryentity")) {
                rowNum++;
                if (HRStringUtils.isEmpty(row.getString(mustKey))) {
                    this.addErrorMessage(dataEntity, MessageFormat.format(mustTip, rowNum));
                }
                if (!combinations.add(row.getString(firstKey) + "#" + row.getString(secondKey))) {
                    this.addErrorMessage(dataEntity, MessageFormat.format(repeatTip, rowNum));
                }
            }
        }
    }
}
