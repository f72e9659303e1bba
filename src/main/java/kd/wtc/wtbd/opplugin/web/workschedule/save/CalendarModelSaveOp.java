/*
 * Prepares a calendar model save by asking for four cycle and work-day fields to be loaded and
 * adding CalendarModelSaveValidator as its validator.
 */
package kd.wtc.wtbd.opplugin.web.workschedule.save;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbd.opplugin.validator.workschedule.save.CalendarModelSaveValidator;

public final class CalendarModelSaveOp extends HRDataBaseOp {

    private static final Log LOG = LogFactory.getLog(CalendarModelSaveOp.class);

    @Override
    public void onPreparePropertys(final PreparePropertysEventArgs args) {
        LOG.info("CalendarModelSaveOp.init");
        // Requesting these keys puts the work-day mode, cycle and loop fields on the data entities
        // passed to CalendarModelSaveValidator.
        args.getFieldKeys().add("wrokdaysetmode");
        args.getFieldKeys().add("cycperiodtxt");
        args.getFieldKeys().add("loopmode");
        args.getFieldKeys().add("loopfactor");
    }

    @Override
    public void onAddValidators(final AddValidatorsEventArgs args) {
        args.addValidator(new CalendarModelSaveValidator());
    }
}
