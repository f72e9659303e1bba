/*
 * Checks fetch items on save: the unique code is required and no other fetch item may have it,
 * nor a later one of the same save.
 */
package kd.wtc.wtbd.opplugin.web.retrieval.validator;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.wtc.wtbd.business.retrieval.RetrievalItemHelper;

/**
 * 取数项保存校验器
 */
public class RetrievalItemValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        // One helper serves the count query of every record in this run.
        HRBaseServiceHelper helper = new HRBaseServiceHelper(RetrievalItemHelper.FETCH_ITEM);
        // 本次保存中已通过校验的值：后出现的记录同样视为重复
        Set<String> uniqueCodes = new HashSet<>(16);
        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            DynamicObject dy = dataEntity.getDataEntity();
            String uniqueCode = dy.getString("uniquecode");
            if (HRStringUtils.isEmpty(uniqueCode)) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("请填写“唯一编码”。",
                        "RetrievalItemValidator_0", "wtc-wtbd-opplugin"));
                // A record without a code is neither queried nor added to the set, so it cannot
                // mark a later record as a duplicate.
                continue;
            }
            // 其他取数项已使用该唯一编码
            QFilter qFilter = new QFilter("uniquecode", "=", uniqueCode);
            // The record's own id is left out, so saving an existing item again does not match
            // itself.
            qFilter.and(new QFilter("id", "!=", dy.getLong("id")));
            // When the stored count is above zero, the set is not touched. Otherwise add fails
            // only for a code taken earlier in this save. Example: two new items both have code X
            // and none is stored; the first passes and enters the set, and the second gets the
            // error.
            if (helper.count(RetrievalItemHelper.FETCH_ITEM, qFilter.toArray()) > 0 || !uniqueCodes.add(uniqueCode)) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("唯一编码“{0}”已存在，请修改。",
                        "RetrievalItemValidator_1", "wtc-wtbd-opplugin", uniqueCode));
            }
        }
    }
}
