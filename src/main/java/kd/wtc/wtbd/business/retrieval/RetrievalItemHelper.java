/*
 * Keeps fetch items (entity wtbd_fetchitem) linked to the retrieval configuration that uses them.
 * A fetch item holds the id of its configuration in the field fetchconfig; 0 means not linked.
 */
package kd.wtc.wtbd.business.retrieval;

import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 取数项帮助类
 */
public final class RetrievalItemHelper {

    /**
     * 取数项实体标识
     */
    public static final String FETCH_ITEM = "wtbd_fetchitem";

    /**
     * 取数项上关联的取数配置id字段，0表示未关联
     */
    public static final String FETCH_CONFIG = "fetchconfig";

    private RetrievalItemHelper() {
    }

    /**
     * 更新取数项关联的取数配置id：列出的取数项关联到该配置，原关联该配置但未列出的取数项取消关联
     *
     * @param configId 取数配置id
     * @param itemIds 取数项id，为null时取消该配置的全部关联
     */
    public static void updateItemConfigIdField(long configId, List<Long> itemIds) {
        List<Long> ids = itemIds == null ? Collections.emptyList() : itemIds;
        HRBaseServiceHelper helper = new HRBaseServiceHelper(FETCH_ITEM);
        QFilter qFilter = new QFilter(FETCH_CONFIG, "=", configId);
        qFilter.or(new QFilter("id", "in", ids));
        DynamicObject[] items = helper.loadDynamicObjectArray(qFilter.toArray());
        for (DynamicObject item : items) {
            item.set(FETCH_CONFIG, ids.contains(item.getLong("id")) ? configId : 0L);
        }
        helper.update(items);
    }
}
