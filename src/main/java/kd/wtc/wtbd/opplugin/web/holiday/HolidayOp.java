/*
 * Operation plugin for holiday data: it registers HolidayValidator and HolidayDeleteValidator, and
 * before the transaction it clears the fields that do not belong to each entity's holiday type and
 * fixed type, so only the data for the chosen mode is stored. Holiday type "A" keeps either the
 * static fields (month, day) or the dynamic ones (dymonth, dyday, week), depending on fixedtype;
 * any other type keeps neither and loses fixedtype as well.
 */
package kd.wtc.wtbd.opplugin.web.holiday;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbd.opplugin.web.holiday.validate.HolidayDeleteValidator;
import kd.wtc.wtbd.opplugin.web.holiday.validate.HolidayValidator;

public final class HolidayOp extends HRDataBaseOp {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        // It only delegates, so no fields are loaded beyond those the base class asks for.
        super.onPreparePropertys(args);
    }

    @Override
    public void onAddValidators(final AddValidatorsEventArgs args) {
        args.addValidator(new HolidayValidator());
        args.addValidator(new HolidayDeleteValidator());
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs args) {
        super.beforeExecuteOperationTransaction(args);
        for (DynamicObject dataEntity : args.getDataEntities()) {
            String holidayType = dataEntity.getString("holidaytype");
            if ("A".equals(holidayType)) {
                // Type "A" entities never keep unfixentry rows; the collection is replaced with an
                // empty one.
                dataEntity.set("unfixentry", new DynamicObjectCollection());
                String fix = dataEntity.getString("fixedtype");
                if (!"A".equals(fix)) {
                    cleanFixStaticData(dataEntity);
                } else {
                    cleanFixDyData(dataEntity);
                }
            } else {
                // Other holiday types, such as "B", keep only unfixentry, so fixedtype and both
                // the static and dynamic fields are cleared.
                dataEntity.set("fixedtype", null);
                cleanFixStaticData(dataEntity);
                cleanFixDyData(dataEntity);
            }
        }
    }

    private void cleanFixDyData(DynamicObject dataEntity) {
        dataEntity.set("dymonth", null);
        dataEntity.set("dyday", null);
        dataEntity.set("week", null);
        // Times are reset to 0 rather than to null.
        dataEntity.set("dystarttime", 0);
        dataEntity.set("dyendtime", 0);
    }

    private void cleanFixStaticData(DynamicObject dataEntity) {
        dataEntity.set("month", null);
        dataEntity.set("day", null);
        dataEntity.set("starttime", 0);
        dataEntity.set("endtime", 0);
    }
}
