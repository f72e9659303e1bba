/*
 * Attaches ConfCountryValidator as the only validator added here; the superclass's onAddValidators
 * is not called.
 */
package kd.wtc.wtbd.opplugin.web.confcombin;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbd.opplugin.web.util.validator.ConfCountryValidator;

public final class ConfCombinOp extends HRDataBaseOp {

    public void onAddValidators(final AddValidatorsEventArgs args) {
        args.addValidator(new ConfCountryValidator());
    }
}
