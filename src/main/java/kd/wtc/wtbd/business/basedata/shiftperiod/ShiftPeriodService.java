/*
 * Shift period service: the stored period indexes of each period set, the numbering and naming of
 * a new period, and the mutex that keeps saving and deleting periods one at a time. The mutex is a
 * key in the given application cache, taken only when no one holds it.
 */
package kd.wtc.wtbd.business.basedata.shiftperiod;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.cache.IWTCAppCache;

/**
 * <p>班次时段服务</p>
 *
 */
public final class ShiftPeriodService {

    private static final ShiftPeriodService INSTANCE = new ShiftPeriodService();

    /**
     * 班次时段操作互斥锁在缓存中的key
     */
    private static final String MUTEX_KEY = "shiftperiod_op_mutex";

    private ShiftPeriodService() {
    }

    public static ShiftPeriodService getInstance() {
        return INSTANCE;
    }

    /**
     * 查询各上级已有时段的序号
     *
     * @param parentIds 上级（时段集）id
     * @return 上级id -> 序号（升序）；没有时段的上级不在其中
     */
    public Map<Long, List<Integer>> getIndexesOfPeriodByParentId(Set<Long> parentIds) {
        DynamicObject[] periods = new HRBaseServiceHelper("wtbd_shiftperiod")
                .loadDynamicObjectArray(new QFilter("parent.id", "in", parentIds).toArray());
        Map<Long, List<Integer>> result = new HashMap<>(parentIds.size());
        for (DynamicObject period : periods) {
            result.computeIfAbsent(period.getLong("parent.id"), k -> new ArrayList<>()).add(period.getInt("index"));
        }
        result.values().forEach(Collections::sort);
        return result;
    }

    /**
     * 获取班次时段操作锁：锁空闲时占用并返回true，否则返回false
     *
     * @param appCache 时段缓存
     * @return 是否获取到锁
     */
    public synchronized boolean requireShiftPeriodOpMutex(IWTCAppCache appCache) {
        if (appCache.get(MUTEX_KEY, Boolean.class) != null) {
            return false;
        }
        appCache.put(MUTEX_KEY, Boolean.TRUE);
        return true;
    }

    /**
     * 释放班次时段操作锁
     *
     * @param appCache 时段缓存
     */
    public synchronized void removeMutex(IWTCAppCache appCache) {
        appCache.remove(MUTEX_KEY);
    }

    /**
     * 新时段编码：上级id_序号，如 1_2
     */
    public String getNumber(long parentId, int index) {
        return parentId + "_" + index;
    }

    /**
     * 新时段名称：上级名称加序号，如 班次工作时段2
     */
    public ILocaleString getName(ILocaleString parentName, int index) {
        String name = parentName == null || parentName.getLocaleValue() == null ? "" : parentName.getLocaleValue();
        return new LocaleString(name + index);
    }
}
