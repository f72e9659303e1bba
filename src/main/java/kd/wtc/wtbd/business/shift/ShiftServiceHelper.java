/*
 * Loads, for each ShiftTypeEnum, the saved shift periods of that type's period set, in ascending
 * index order. dealGenShiftOperation uses the SHIFT list to assign periods to segments.
 */
package kd.wtc.wtbd.business.shift;

import java.util.Arrays;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbd.common.shift.ShiftTypeEnum;

/**
 * 班次服务
 */
public final class ShiftServiceHelper {

    private ShiftServiceHelper() {
    }

    /**
     * 查询各类型的班次时段
     *
     * @return 时段类型 -> 其时段集下已保存的时段（wtbd_shiftperiod），按序号升序
     */
    public static Map<ShiftTypeEnum, List<DynamicObject>> getWorkShiftPeriod() {
        // One query per enum value; a type with no periods still gets an entry, holding an empty
        // list.
        HRBaseServiceHelper serviceHelper = HRBaseServiceHelper.create("wtbd_shiftperiod");
        Map<ShiftTypeEnum, List<DynamicObject>> result = new EnumMap<>(ShiftTypeEnum.class);
        for (ShiftTypeEnum type : ShiftTypeEnum.values()) {
            DynamicObject[] periods = serviceHelper.loadDynamicObjectArray(
                    new QFilter[]{new QFilter("parent", "=", type.getPeriodSetId())});
            // The sort by index sets the order in which generated segments take periods, so the
            // first segment gets the lowest index.
            result.put(type, Arrays.stream(periods)
                    .sorted(Comparator.comparingInt(period -> period.getInt("index")))
                    .collect(Collectors.toList()));
        }
        return result;
    }
}
