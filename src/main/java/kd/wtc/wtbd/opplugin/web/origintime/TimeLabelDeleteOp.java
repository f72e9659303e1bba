/*
 * Delete operation for time label records; its only behavior is adding one delete validator to the
 * operation.
 */
package kd.wtc.wtbd.opplugin.web.origintime;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbd.opplugin.web.origintime.validator.TimeLabelDeleteValidator;

/**
 * kd.wtc.wtbd.opplugin.web.origintime.TimeLabelDeleteOp
 *
 * @decription 时间标签-删除操作插件
 **/
public final class TimeLabelDeleteOp extends HRDataBaseOp {

    /**
     * Runs while the operation assembles its validators, applying on every delete.
     */
    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new TimeLabelDeleteValidator());
    }

}
