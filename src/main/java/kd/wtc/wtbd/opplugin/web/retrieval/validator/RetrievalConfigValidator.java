/*
 * Checks retrieval configurations on save and save-and-new. For records not yet stored (no primary
 * key, or key 0) whose fetch source has a table name, it counts every row of the source entity. It
 * rejects the record when that count exceeds the limit from RetrievalMCConfig. Then, for every
 * record in the batch, it asks RetrievalConfigHelper for the encrypted fields matched to each
 * configuration id, and rejects any filter-field or sort-field row that uses one of them. Errors
 * are added rather than thrown, so every record and every offending row gets its own message.
 */
package kd.wtc.wtbd.opplugin.web.retrieval.validator;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.wtc.wtbd.business.retrieval.RetrievalConfigHelper;
import kd.wtc.wtbd.business.retrieval.service.RetrievalMCConfig;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;

/**
 * 取数配置保存校验器
 *
 */
public class RetrievalConfigValidator extends HRDataBaseValidator {

    /**
     * 执行校验
     */
    @Override
    public void validate() {
        super.validate();
        final String operateKey = this.getOperateKey();
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        // Other operation keys skip both checks; the limit object is built once and shared by
        // every record in the batch.
        if (WTCStringUtils.equals(operateKey, "save") || WTCStringUtils.equals(operateKey, "saveandnew")) {
            RetrievalMCConfig retrievalMCConfig = new RetrievalMCConfig();
            for (ExtendedDataEntity dataEntity : dataEntities) {
                // Only records without a stored key are size-checked, so saving a configuration
                // that already exists passes this check whatever the source's row count.
                if (dataEntity.getBillPkId() == null || HRObjectUtils.equals(dataEntity.getBillPkId(), 0L)) {
                    DynamicObject dy = dataEntity.getDataEntity();
                    DynamicObject fetchsourceDy = dy.getDynamicObject("fetchsource");
                    // A fetch source with a blank table name is not counted.
                    if (HRStringUtils.isNotBlank(fetchsourceDy.getString("tablename"))) {
                        //对取数实体数据量大小进行判断。
                        int count = new HRBaseServiceHelper(fetchsourceDy.getString("number")).count(fetchsourceDy.getString("number"), new QFilter[0]);
                        // The comparison is strictly greater: with a limit of 1000, a count of
                        // 1000 passes and 1001 fails.
                        if (count > retrievalMCConfig.getRetrievalEntityMaxSize()) {
                            String msg = ResManager.loadKDString("“{0}”，该取数实体数据量过大，请修改。",
                                    "RetrievalConfigValidator_0", "wtc-wtbd-opplugin",
                                    fetchsourceDy.getString("name"));
                            this.addErrorMessage(dataEntity, msg);
                        }
                    }
                }
            }
            // 验证隐私加密字段
            validatePrivacyFields(dataEntities);
        }
    }

    /**
     * 验证隐私加密字段
     * @param dataEntities 数据实体
     */
    private void validatePrivacyFields(ExtendedDataEntity[] dataEntities) {
        // 获取所有配置的加密字段
        List<DynamicObject> allDys = Arrays.stream(dataEntities).map(ExtendedDataEntity::getDataEntity).collect(Collectors.toList());
        // The helper handles the whole batch in one call and returns a map keyed by configuration
        // id; records with no entry or an empty list are skipped below.
        Map<Long, List<RetrievalConfigHelper.FieldMappingItem>> matchEncryptFields = RetrievalConfigHelper.getMatchEncryptFields(allDys);
        
        for (ExtendedDataEntity dataEntity : dataEntities) {
            List<RetrievalConfigHelper.FieldMappingItem> encryptFields = matchEncryptFields.get(dataEntity.getDataEntity().getLong("id"));
            if (WTCCollections.isEmpty(encryptFields)) {
                continue;
            }
            validateConfigPrivacyFields(dataEntity, encryptFields);
        }
    }

    /**
     * 验证单个配置的隐私加密字段
     * @param dataEntity 数据实体
     * @param encryptFields 加密字段列表
     */
    private void validateConfigPrivacyFields(ExtendedDataEntity dataEntity, List<RetrievalConfigHelper.FieldMappingItem> encryptFields) {

        // Both entries go through the same routine with only the entry key, field key and display
        // label changed, so one record can collect messages from both.
        validateEntryFields(dataEntity, "relationentry", "filterfield", encryptFields,
                ResManager.loadKDString("取数字段", "RetrievalConfigValidator_2", "wtc-wtbd-opplugin"));
        validateEntryFields(dataEntity, "fetchsortentry", "sortfield", encryptFields,
                ResManager.loadKDString("取数排序", "RetrievalConfigValidator_3", "wtc-wtbd-opplugin"));
    }

    /**
     * 验证分录字段
     * @param dataEntity 数据实体
     * @param entryKey 分录标识
     * @param fieldKey 字段标识
     * @param encryptFields 加密字段列表
     * @param entryName 分录显示名称
     */
    private void validateEntryFields(ExtendedDataEntity dataEntity, String entryKey, String fieldKey,
                                   List<RetrievalConfigHelper.FieldMappingItem> encryptFields, String entryName) {

        DynamicObjectCollection entries = dataEntity.getDataEntity().getDynamicObjectCollection(entryKey);
        // A missing entry collection means there is nothing to check.
        if (entries == null) {
            return;
        }
        
        entries.forEach(entryDy -> {
            String field = entryDy.getString(fieldKey);
            // Rows with no field chosen are skipped; this return only leaves the lambda for the
            // current row, not the method.
            if (WTCStringUtils.isEmpty(field)) {
                return;
            }
            
            // Every encrypted item whose original field equals the row's field adds a message, so
            // one row can yield several errors if several items share that field.
            encryptFields.stream()
                    .filter(item -> field.equals(item.getOriField()))
                    .forEach(item -> {
                        // The item's local description is preferred in the message, and the raw
                        // field key is the fallback when it is empty.
                        String fieldDisplayName = WTCStringUtils.isNotEmpty(item.getLocalDesc()) 
                                ? item.getLocalDesc() : field;
                        String msg = ResManager.loadKDString("{0}“{1}”涉及隐私加密，取数配置暂不支持。",
                                "RetrievalConfigValidator_1", "wtc-wtbd-opplugin", 
                                entryName, fieldDisplayName);
                        this.addErrorMessage(dataEntity, msg);
                    });
        });
    }
}
