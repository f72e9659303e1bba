/*
 * Finds, per retrieval configuration, the encrypted fetch items among the items of its fetch field
 * entry (rows fetchfieldentry.fetchitem). A fetch item (wtbd_fetchitem) is marked encrypted by its
 * boolean field isencrypt; orifield names the source entity field it maps and name describes it.
 */
package kd.wtc.wtbd.business.retrieval;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 取数配置帮助类
 */
public final class RetrievalConfigHelper {

    /**
     * 取数项是否隐私加密字段
     */
    public static final String IS_ENCRYPT = "isencrypt";

    private RetrievalConfigHelper() {
    }

    /**
     * 获取取数配置中涉及隐私加密的字段
     *
     * @param configDys 取数配置
     * @return 取数配置id -> 其取数字段分录中加密取数项的字段映射
     */
    public static Map<Long, List<FieldMappingItem>> getMatchEncryptFields(List<DynamicObject> configDys) {
        Map<Long, List<FieldMappingItem>> result = new HashMap<>(configDys.size());
        HRBaseServiceHelper helper = new HRBaseServiceHelper(RetrievalItemHelper.FETCH_ITEM);
        for (DynamicObject configDy : configDys) {
            List<Long> itemIds = configDy.getDynamicObjectCollection("fetchfieldentry").stream()
                    .map(row -> row.getLong("fetchitem.id")).filter(id -> id != 0L).collect(Collectors.toList());
            QFilter qFilter = new QFilter("id", "in", itemIds);
            qFilter.and(new QFilter(IS_ENCRYPT, "=", Boolean.TRUE));
            List<FieldMappingItem> fields = result.computeIfAbsent(configDy.getLong("id"), id -> new ArrayList<>(10));
            for (DynamicObject itemDy : helper.loadDynamicObjectArray(qFilter.toArray())) {
                fields.add(new FieldMappingItem(itemDy.getString("orifield"), itemDy.getString("name")));
            }
        }
        return result;
    }

    /**
     * 取数项字段映射：原始字段及其描述
     */
    public static class FieldMappingItem {

        private final String oriField;

        private final String localDesc;

        public FieldMappingItem(String oriField, String localDesc) {
            this.oriField = oriField;
            this.localDesc = localDesc;
        }

        public String getOriField() {
            return oriField;
        }

        public String getLocalDesc() {
            return localDesc;
        }
    }
}
