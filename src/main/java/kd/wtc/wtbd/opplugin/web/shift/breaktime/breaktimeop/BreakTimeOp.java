/*
 * Attaches BreakTimeValidator to every run of this operation, so each break-time record is checked
 * and gets its break minutes filled in.
 */
package kd.wtc.wtbd.opplugin.web.shift.breaktime.breaktimeop;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbd.opplugin.web.shift.breaktime.validate.BreakTimeValidator;

/**
 * 描述：
 *  休息时间op
 *
 */
@SuppressWarnings("unused")
public final class BreakTimeOp extends HRDataBaseOp {

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new BreakTimeValidator());
    }
}
