/*
 * Save operation for CySet data: it lists the fields that must be loaded on each data entity while
 * the operation runs, and registers CySetSaveValidator after the validators the base class adds.
 */
package kd.wtc.wtbd.opplugin.web.duringcycle;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbd.opplugin.validator.duringcycle.CySetSaveValidator;

public final class CySetSaveOp extends HRDataBaseOp {
    @Override
    public void onAddValidators(final AddValidatorsEventArgs args) {
        // Calling super first puts the base class's validators ahead of CySetSaveValidator in the
        // list.
        super.onAddValidators(args);
        args.addValidator(new CySetSaveValidator());
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Without these keys the listed properties are not loaded on the entities this operation
        // and its validators work on.
        e.getFieldKeys().add("ischeckcycass");
        e.getFieldKeys().add("iscyctodata");
        e.getFieldKeys().add("attachtype");
        e.getFieldKeys().add("attachunit");
        e.getFieldKeys().add("prostartdate");
        e.getFieldKeys().add("cycrefdate");
        e.getFieldKeys().add("selfdate");
        e.getFieldKeys().add("cyctype");
        e.getFieldKeys().add("gapint");
        e.getFieldKeys().add("unit");
        e.getFieldKeys().add("cycunit");
        e.getFieldKeys().add("cycdate");
        e.getFieldKeys().add("cycselec");
    }
}
