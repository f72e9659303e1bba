/*
 * Holds the id of the shift work-period set and a one-element set of the period-set ids that allow
 * periods to be maintained.
 */
package kd.wtc.wtbd.common.constants.basedata.shiftperiod;

import java.util.Collections;
import java.util.Set;

/**
 * 班次时段常量
 */
public final class ShiftPeriodConst {

    /**
     * 班次时段集（时段的上级）：班次工作时段
     */
    public static final long SHIFT_PERIOD_SET = 1L;

    /**
     * 允许维护时段的自定义时段集
     */
    public static final Set<Long> CUSTOM_PERIOD_SET = Collections.singleton(SHIFT_PERIOD_SET);

    private ShiftPeriodConst() {
    }
}
