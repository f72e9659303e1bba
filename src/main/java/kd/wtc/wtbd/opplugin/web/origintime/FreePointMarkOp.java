/*
 * Operation plugin for free point mark records; all it does is attach its dedicated validator.
 */
package kd.wtc.wtbd.opplugin.web.origintime;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbd.opplugin.web.origintime.validator.FreePointMarkValidator;

/**
 * kd.wtc.wtbd.opplugin.web.origintime.FreePointMarkOp
 *
 * @decription 自由打点标识-操作插件
 **/
public final class FreePointMarkOp extends HRDataBaseOp {

    /**
     * The validator added here runs whenever this operation executes.
     */
    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new FreePointMarkValidator());
    }

}
