/*
 * Operation plugin that asks the framework to load the entryentity, useorg and org fields and
 * registers SpecialDateValidator, so records are checked by it before the operation goes on.
 */
package kd.wtc.wtbd.opplugin.web.workschedule.specialdate;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbd.opplugin.validator.workschedule.specialdate.SpecialDateValidator;

/**
 * @Description 特殊日期保存 op
 */
public final class SpecialDateSaveOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        // Fields not listed here may be missing from the loaded data entities, so any check that
        // reads them needs its key added.
        args.getFieldKeys().add("entryentity");
        args.getFieldKeys().add("useorg");
        args.getFieldKeys().add("org");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new SpecialDateValidator());
    }
}
