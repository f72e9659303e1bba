/*
 * Checks calendar models before save. When wrokdaysetmode is "B", cycperiodtxt is required and
 * must be a comma-separated list made only of "0" and "1". Its count must match the loop settings,
 * and it must contain at least one "1". Each entity gets at most one fatal message.
 */
package kd.wtc.wtbd.opplugin.validator.workschedule.save;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

public class CalendarModelSaveValidator extends HRDataBaseValidator {
    
    private static final int DAYS_OF_WEEK = 7;
    
    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dy = dataEntity.getDataEntity();
            String workDaySetMode = dy.getString("wrokdaysetmode");
            if ("B".equals(workDaySetMode)) {//自定义周期模式
                String cusCtrlVal = dy.getString("cycperiodtxt");
                // An empty custom cycle text produces the required-field message, and no format
                // checks run for that entity.
                if (HRStringUtils.isEmpty(cusCtrlVal)) {
                    addFatalErrorMessage(dataEntity, ResManager.loadKDString("自定义周期模式下，周期配置为必填项。",
                            "CalendarModelSaveValidator_0",
                            "wtc-wtbd-opplugin"));
                } else {
                    // String.split drops trailing empty strings, so "1,0," gives 2 values. An
                    // inner gap such as "1,,0" gives an empty value, which then fails the 0/1
                    // check. Input of only "," gives 0 values.
                    String[] values = cusCtrlVal.split(",");
                    int loopFactor = dy.getInt("loopfactor");
                    String loopMode = dy.getString("loopmode");
                    // With loopmode "A", each loop counts as a week: loopfactor 2 expects 14
                    // values. Any other loop mode expects exactly loopfactor values, so a factor
                    // of 5 expects 5.
                    int expectedCount = "A".equals(loopMode) ? DAYS_OF_WEEK * loopFactor : loopFactor;
                    // 检查格式：只能是 0 和 1
                    boolean formatError = values.length == 0;
                    if (!formatError) {
                        for (String v : values) {
                            if (!v.equals("1") && !v.equals("0")) {
                                formatError = true;
                                break;
                            }
                        }
                    }
                    // 检查数量
                    if (values.length != expectedCount) {
                        formatError = true;
                    }
                    // Format and count errors come first. The no-work-day message is only reached
                    // by a well-formed list such as seven "0" values with loopmode "A" and factor
                    // 1.
                    if (formatError) {
                        addFatalErrorMessage(dataEntity, ResManager.loadKDString("自定义周期模式下，周期配置格式错误，需为逗号分隔的0或1值，且数量与循环因子匹配。",
                                "CalendarModelSaveValidator_1",
                                "wtc-wtbd-opplugin"));
                    } else if (!cusCtrlVal.contains("1")) {
                        // 至少需要一个工作日
                        addFatalErrorMessage(dataEntity, ResManager.loadKDString("自定义周期模式下，至少需要设置一个工作日。",
                                "CalendarModelSaveValidator_2",
                                "wtc-wtbd-opplugin"));
                    }
                }
            }
        }
    }
}
