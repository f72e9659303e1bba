/*
 * Save check of date types: the date property is required, and no other date type may have the
 * same display code, nor a later one of the same save (a record without a display code is not
 * compared).
 */
package kd.wtc.wtbd.opplugin.validator.datetype;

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
 * 日期类型保存校验
 */
public class DateTypeSaveValidator extends HRDataBaseValidator {

    private static final String ENTITY = "wtbd_datetype";

    @Override
    public void validate() {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(ENTITY);
        // 本次保存中已通过校验的值：后出现的记录同样视为重复
        Set<String> displayCodes = new HashSet<>(16);
        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            DynamicObject dy = dataEntity.getDataEntity();
            if (dy.get("dateproperty") == null) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("请填写“日期属性”。",
                        "DateTypeSaveValidator_0", "wtc-wtbd-opplugin"));
            }
            String displayCode = dy.getString("displaycode");
            if (HRStringUtils.isEmpty(displayCode)) {
                continue;
            }
            QFilter qFilter = new QFilter("displaycode", "=", displayCode);
            qFilter.and(new QFilter("id", "!=", dy.getLong("id")));
            if (helper.count(ENTITY, qFilter.toArray()) > 0 || !displayCodes.add(displayCode)) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("显示编码“{0}”已存在，请修改。",
                        "DateTypeSaveValidator_1", "wtc-wtbd-opplugin", displayCode));
            }
        }
    }
}
