/*
 * Operation plugin for time label records; all it does is attach its dedicated validator.
 */
package kd.wtc.wtbd.opplugin.web.origintime;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbd.opplugin.web.origintime.validator.TimeLabelValidator;

/**
 * kd.wtc.wtbd.opplugin.web.origintime.TimeLabelOp
 *
 * @decription 时间标签-操作插件
 **/
public final class TimeLabelOp extends HRDataBaseOp {

    /**
     * The validator added here runs whenever this operation executes.
     */
    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new TimeLabelValidator());
    }

}
