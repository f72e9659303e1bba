package kd.wtc.wtbd.opplugin.web.hp;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbd.opplugin.web.hp.validate.HpConflictedValidator;
import kd.wtc.wtbd.opplugin.web.hp.validate.HpHolidayDateTypeValidator;
import kd.wtc.wtbd.opplugin.web.hp.validate.HpValidator;

/**
 * <p>方案Op</p>
 *
 */
public final class HpOp extends HRDataBaseOp {

    /**
     * 操作服务中添加自定义校验器，在操作执行前执行。在这里可以根据需要添加新的自定义校验器
     *
     * @param args 添加校验器事件参数
     */
    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        // 自定义校验器
        args.addValidator(new HpValidator());
        // 存在互斥的日期类型校验
        args.addValidator(new HpConflictedValidator());
        // 同一天最多支持5个相同日期类型的假期
        args.addValidator(new HpHolidayDateTypeValidator());
    }
}
