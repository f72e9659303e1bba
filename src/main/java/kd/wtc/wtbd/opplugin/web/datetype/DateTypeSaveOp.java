/*
 * Save operation for date type data: it asks the platform to load the dateproperty and displaycode
 * fields on each data entity and registers DateTypeSaveValidator, whose errors stop the failing
 * entities from being saved.
 */
package kd.wtc.wtbd.opplugin.web.datetype;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbd.opplugin.validator.datetype.DateTypeSaveValidator;

public final class DateTypeSaveOp extends HRDataBaseOp {

    private static final Log LOG = LogFactory.getLog(DateTypeSaveOp.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        LOG.info("DateTypeSaveOp.init");
        args.getFieldKeys().add("dateproperty");
        args.getFieldKeys().add("displaycode");
    }

    @Override
    public void onAddValidators(final AddValidatorsEventArgs args) {
        args.addValidator(new DateTypeSaveValidator());
    }

}
