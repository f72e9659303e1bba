/*
 * Prepares a date type adjustment save: it loads the entry, special date and target date type
 * fields and adds DateTypeAdjSaveValidator.
 */
package kd.wtc.wtbd.opplugin.web.workschedule.datetypeadj;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbd.opplugin.validator.workschedule.datetypeadj.DateTypeAdjSaveValidator;

public final class DateTypeAdjSaveOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(final PreparePropertysEventArgs args) {
        // Keys added here make those fields loaded on the data entities the validator receives.
        args.getFieldKeys().add("entryentity");
        args.getFieldKeys().add("specialdate");
        args.getFieldKeys().add("todatetype");
    }

    @Override
    public void onAddValidators(final AddValidatorsEventArgs args) {
        args.addValidator(new DateTypeAdjSaveValidator());
    }
}
