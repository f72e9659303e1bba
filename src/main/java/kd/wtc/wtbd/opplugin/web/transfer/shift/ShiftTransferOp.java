/*
 * Adds ShiftTransValidator before calling the base handler, so shift conversion, its checks and
 * its sync saves all run during this operation's validation.
 */
package kd.wtc.wtbd.opplugin.web.transfer.shift;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbd.opplugin.web.transfer.validator.ShiftTransValidator;

/**
 * 排班转换
 *
 */
public final class ShiftTransferOp extends HRDataBaseOp {

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new ShiftTransValidator());
        super.onAddValidators(args);
    }
}
