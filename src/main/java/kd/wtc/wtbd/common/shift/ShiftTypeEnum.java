/*
 * Maps each shift period type to the id of its parent period set. The single constant SHIFT points
 * to ShiftPeriodConst.SHIFT_PERIOD_SET.
 */
package kd.wtc.wtbd.common.shift;

import kd.wtc.wtbd.common.constants.basedata.shiftperiod.ShiftPeriodConst;

/**
 * 班次时段类型，每种类型对应一个班次时段集（时段的上级）
 */
public enum ShiftTypeEnum {

    /**
     * 班次工作时段
     */
    SHIFT(ShiftPeriodConst.SHIFT_PERIOD_SET);

    private final long periodSetId;

    ShiftTypeEnum(long periodSetId) {
        this.periodSetId = periodSetId;
    }

    /**
     * @return 该类型时段所属时段集id（wtbd_shiftperiod.parent）
     */
    public long getPeriodSetId() {
        return periodSetId;
    }
}
