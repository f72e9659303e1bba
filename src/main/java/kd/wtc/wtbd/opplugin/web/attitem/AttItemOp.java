/*
 * Registers the fields the attendance item validator reads and attaches that validator, so its
 * checks run on every submitted entity.
 */
package kd.wtc.wtbd.opplugin.web.attitem;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbd.opplugin.web.attitem.validator.AttItemValidator;

/**
 * 考勤项目操作校验
 */
public final class AttItemOp extends HRDataBaseOp {
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // Without these keys the loaded entities would lack the columns the validator inspects.
        e.getFieldKeys().add("number");
        e.getFieldKeys().add("datatype");
        e.getFieldKeys().add("unit");
        e.getFieldKeys().add("issave");
        e.getFieldKeys().add("itemtype");
        e.getFieldKeys().add("dataaccuracy");
        e.getFieldKeys().add("precisiontail");
    }

    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new AttItemValidator());
    }
}
