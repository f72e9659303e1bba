/*
 * Save check of card point configurations: the shared name rule, then each entry row needs an
 * exception type and no two rows share the shift time bucket property and its related bucket.
 */
package kd.wtc.wtbd.opplugin.web.origintime.validator;

import kd.bos.dataentity.resource.ResManager;

/**
 * 卡点配置-保存校验
 */
public class CardPointConfigValidator extends OriginTimeNameValidator {

    @Override
    public void validate() {
        super.validate();
        this.checkEntryRows("exceptiontype",
                ResManager.loadKDString("分录第{0}行：请填写“异常类型”。", "CardPointConfigValidator_0", "wtc-wtbd-opplugin"),
                "shifttbprop", "tbpcrelid",
                ResManager.loadKDString("分录第{0}行：“班次时段属性”和“关联时段”与其他行重复。", "CardPointConfigValidator_1", "wtc-wtbd-opplugin"));
    }
}
