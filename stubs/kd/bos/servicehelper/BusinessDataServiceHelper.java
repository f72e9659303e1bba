/*
 * Stand-in for the host platform's business data service: loads records from the in-memory
 * store.
 */
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public final class BusinessDataServiceHelper {

    private BusinessDataServiceHelper() {
    }

    public static DynamicObject loadSingle(Object pkId, String entityName) {
        DynamicObject[] records = new HRBaseServiceHelper(entityName).loadDynamicObjectArray(new Object[]{pkId});
        return records.length == 0 ? null : records[0];
    }
}
