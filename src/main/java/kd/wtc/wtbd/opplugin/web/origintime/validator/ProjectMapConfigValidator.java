/*
 * Save check of project mapping configurations: the shared name rule, then each entry row needs an
 * attendance status and no two rows share the date attribute and the shift time bucket property.
 */
package kd.wtc.wtbd.opplugin.web.origintime.validator;

import kd.bos.dataentity.resource.ResManager;

/**
 * 项目映射配置-保存校验
 */
public class ProjectMapConfigValidator extends OriginTimeNameValidator {

    @Override
    public void validate() {
        super.validate();
        this.checkEntryRows("attstsid",
                ResManager.loadKDString("分录第{0}行：请填写“考勤状态”。", "ProjectMapConfigValidator_0", "wtc-wtbd-opplugin"),
                "dateattr", "shifttbprop",
                ResManager.loadKDString("分录第{0}行：“日期属性”和“班次时段属性”与其他行重复。", "ProjectMapConfigValidator_1", "wtc-wtbd-opplugin"));
    }
}
