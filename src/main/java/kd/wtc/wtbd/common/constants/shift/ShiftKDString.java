/*
 * Supplies localized prompt texts for shift-period maintenance. Each text is loaded through
 * ResManager by its own resource key in the wtc-wtbd-business project.
 */
package kd.wtc.wtbd.common.constants.shift;

import kd.bos.dataentity.resource.ResManager;

/**
 * 班次相关提示语
 */
public final class ShiftKDString {

    private ShiftKDString() {
    }

    public static String getNoParentErrTip() {
        return ResManager.loadKDString("请选择自定义时段集作为上级。", "ShiftKDString_0", "wtc-wtbd-business");
    }

    /**
     * {0}：操作名称
     */
    public static String getShiftPeriodMutexTip() {
        // The {0} placeholder is left in the returned text for the caller to fill.
        return ResManager.loadKDString("其他用户正在维护班次时段，暂不能{0}，请稍后再试。", "ShiftKDString_1", "wtc-wtbd-business");
    }

    public static String getDeleteShiftPeriodOnlyMaxIndexTip() {
        return ResManager.loadKDString("仅能删除序号最大的班次时段。", "ShiftKDString_2", "wtc-wtbd-business");
    }
}
