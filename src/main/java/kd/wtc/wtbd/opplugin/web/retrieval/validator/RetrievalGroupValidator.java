/*
 * Checks retrieval groups on save: no other record of wtbd_fetchgroup may have the same name; a
 * record without a name is not compared.
 */
package kd.wtc.wtbd.opplugin.web.retrieval.validator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

/**
 * 取数分组保存校验器
 */
public class RetrievalGroupValidator extends HRDataBaseValidator {

    private static final String ENTITY = "wtbd_fetchgroup";

    @Override
    public void validate() {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(ENTITY);
        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            DynamicObject dy = dataEntity.getDataEntity();
            String name = dy.getString("name");
            if (HRStringUtils.isEmpty(name)) {
                continue;
            }
            QFilter qFilter = new QFilter("name", "=", name);
            qFilter.and(new QFilter("id", "!=", dy.getLong("id")));
            if (helper.count(ENTITY, qFilter.toArray()) > 0) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("名称“{0}”已存在，请修改。",
                        "RetrievalGroupValidator_0", "wtc-wtbd-opplugin", name));
            }
        }
    }
}
