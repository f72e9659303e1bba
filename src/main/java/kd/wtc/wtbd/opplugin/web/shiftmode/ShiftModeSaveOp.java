/*
 * Save operation for shift modes: it asks the platform to load the cycle mode, the
 * holiday-handling flag and the holiday-handling entry with its method field, then registers the
 * validator that reads exactly those fields, so the field list and that validator's reads must
 * change together.
 */
package kd.wtc.wtbd.opplugin.web.shiftmode;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbd.opplugin.web.shiftmode.validator.ShiftModeHolidayHandleValidator;

/**
 * <p>
 * 班次管理-保存操作
 */
public final class ShiftModeSaveOp extends HRDataBaseOp {

    private static final Log LOG = LogFactory.getLog(ShiftModeSaveOp.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        LOG.info("ShiftModeSaveOp.init");
        args.getFieldKeys().add("cyclemode");
        args.getFieldKeys().add("handleholiday");
        args.getFieldKeys().add("holhandleentry");
        args.getFieldKeys().add("holhandlemethod");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        // Neither hook calls the superclass, so this class itself adds only the four fields above
        // and this one validator.
        args.addValidator(new ShiftModeHolidayHandleValidator());
    }
}
