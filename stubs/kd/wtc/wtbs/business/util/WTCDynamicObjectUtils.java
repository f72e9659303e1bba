/*
 * Stand-in for the time-attendance base service library's record helpers.
 */
package kd.wtc.wtbs.business.util;

import kd.bos.dataentity.entity.DynamicObject;

public final class WTCDynamicObjectUtils {

    private WTCDynamicObjectUtils() {
    }

    /** The id of the referenced base data, whether held as a record or as its id; 0 when unset. */
    public static long getBaseDataId(DynamicObject dataEntity, String key) {
        Object value = dataEntity.get(key);
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getLong("id");
        }
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }
}
