/*
 * Supplies the localized prompt for overlapping time periods, loaded through ResManager by its
 * resource key.
 */
package kd.wtc.wtbd.common.constants.workschedule;

import kd.bos.dataentity.resource.ResManager;

/**
 * 工作日程相关提示语
 */
public final class WorkSchKDString {

    private WorkSchKDString() {
    }

    public static String getTimePeriodCrossErrTip() {
        return ResManager.loadKDString("时间段存在重叠，请修改。", "WorkSchKDString_0", "wtc-wtbd-business");
    }
}
