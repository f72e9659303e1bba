/*
 * Validates holiday data. Every entity must point to a date type whose dateproperty is the HOLIDAY
 * date attribute. Each entity's required fields are then checked by holiday type, and the
 * unfixentry date ranges are checked only if those pass. Each per-type check stops at the first
 * error it adds, so an entity gets at most one message from them, in addition to any date-type
 * error.
 */
package kd.wtc.wtbd.opplugin.web.holiday.validate;

import java.time.YearMonth;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.wtc.wtbd.common.constants.workschedule.WorkSchKDString;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.workschedule.specialdate.SpecialDateService;
import kd.wtc.wtbs.common.enums.DateAttribute;

public class HolidayValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        // This runs over all entities before the per-entity loop, so a date-type error does not
        // stop the other checks.
        validateDateType();
        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            DynamicObject dynamicObject = dataEntity.getDataEntity();
            String holidayType = dynamicObject.getString("holidaytype");
            if (!validateMustInput(dataEntity, dynamicObject, holidayType)) {
                // validateUnfix runs only when validateMustInput added no error, and its result
                // does not change the loop.
                if (validateUnfix(dataEntity, dynamicObject, holidayType)) {
                    continue;
                }
            }
        }

    }

    private void validateDateType() {
        for (ExtendedDataEntity extendedDataEntity : this.getDataEntities()) {
            DynamicObject dateTypeDy = null;
            // The reference may be a loaded object or a raw id. An id is loaded from
            // wtbd_datetype, while any other value, including null, leaves dateTypeDy null and
            // produces the error.
            Object dateTypeObj = extendedDataEntity.getDataEntity().get("datetype");
            if (dateTypeObj instanceof DynamicObject) {
                dateTypeDy = (DynamicObject) dateTypeObj;
            } else if (dateTypeObj instanceof Long) {
                dateTypeDy = BusinessDataServiceHelper.loadSingle(dateTypeObj, "wtbd_datetype");
            }
            if (dateTypeDy == null || WTCDynamicObjectUtils.getBaseDataId(dateTypeDy, "dateproperty") != DateAttribute.HOLIDAY.getId()) {
                addErrorMessage(extendedDataEntity, ResManager.loadKDString("请选择日期属性为“节假日”的日期类型。", "HolidayValidator_14", "wtc-wtbd-opplugin"));
            }
        }
    }


    /**
     * Returns true once it has added an error. Only holiday type "A" has required fields here:
     * first fixedtype, then month and day when fixedtype is "A", and otherwise dymonth, week and
     * dyday, in that order.
     */
    private boolean validateMustInput(ExtendedDataEntity dataEntity, DynamicObject dynamicObject, String holidayType) {
        String fixType = dynamicObject.getString("fixedtype");
        if ("A".equals(holidayType)) {
            if (fixType == null) {
                addErrorMessage(dataEntity, ResManager.loadKDString("请填写“循环类型”。", "HolidayValidator_1", "wtc-wtbd-opplugin"));
                return true;
            }
            if ("A".equals(fixType)) {
                String month = dynamicObject.getString("month");
                String day = dynamicObject.getString("day");
                if (month == null) {
                    addErrorMessage(dataEntity, ResManager.loadKDString("请填写“静态月份”", "HolidayValidator_2", "wtc-wtbd-opplugin"));
                    return true;
                }
                if (day == null) {
                    addErrorMessage(dataEntity, ResManager.loadKDString("请填写“日期”。", "HolidayValidator_3", "wtc-wtbd-opplugin"));
                    return true;
                }
                int monthInt = Integer.parseInt(month);
                int dayInt = Integer.parseInt(day);
                // The month range check comes first, so YearMonth.of only ever sees 1 to 12. The
                // year 2000 is a leap year, so February allows 29: month 2 day 29 passes, month 2
                // day 30 fails, and month 4 day 31 fails because April has 30 days.
                if (monthInt < 1 || monthInt > 12 || dayInt < 1 || dayInt > 31 || (dayInt > YearMonth.of(2000, monthInt).lengthOfMonth())) {
                    addErrorMessage(dataEntity, ResManager.loadKDString("“静态月份”与“日期”组合不是有效日期，请重新设定。", "HolidayValidator_16", "wtc-wtbd-opplugin"));
                    return true;
                }
            } else {
                // The dynamic fields are checked only for presence, not for range.
                String month = dynamicObject.getString("dymonth");
                String week = dynamicObject.getString("week");
                String day = dynamicObject.getString("dyday");
                if (month == null) {
                    addErrorMessage(dataEntity, ResManager.loadKDString("请填写“动态月份”。", "HolidayValidator_7", "wtc-wtbd-opplugin"));
                    return true;
                }
                if (week == null) {
                    addErrorMessage(dataEntity, ResManager.loadKDString("请填写“第几个星期”。", "HolidayValidator_8", "wtc-wtbd-opplugin"));
                    return true;
                }
                if (day == null) {
                    addErrorMessage(dataEntity, ResManager.loadKDString("请填写“星期值”。", "HolidayValidator_9", "wtc-wtbd-opplugin"));
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true once it has added an error. Only holiday type "B" is checked, and it must have
     * at least one unfixentry row.
     */
    private boolean validateUnfix(ExtendedDataEntity dataEntity, DynamicObject dynamicObject, String holidayType) {
        DynamicObjectCollection entrys = dynamicObject.getDynamicObjectCollection("unfixentry");
        if ("B".equals(holidayType) && entrys.isEmpty()) {
            addErrorMessage(dataEntity, ResManager.loadKDString("请填写“非循环假期”。", "HolidayValidator_12", "wtc-wtbd-opplugin"));
            return true;
        }
        if ("B".equals(holidayType)) {
            for (DynamicObject entry : entrys) {
                Date startDate = entry.getDate("ufstartdate");
                Date endDate = entry.getDate("ufenddate");
                // Rows missing a start or end date skip this check, and equal dates pass because
                // after is strict.
                if (startDate != null && endDate != null && startDate.after(endDate)) {
                    addErrorMessage(dataEntity, ResManager.loadKDString("“开始日期”不能大于“结束日期”,请重新设定。", "HolidayValidator_15", "wtc-wtbd-opplugin"));
                    return true;
                }
            }
            //校验时间段不能重叠
            boolean isCross = SpecialDateService.getInstance().validateTimeCross(entrys, "ufstartdate", "ufenddate");
            if (isCross) {
                addErrorMessage(dataEntity, WorkSchKDString.getTimePeriodCrossErrTip());
                return true;
            }

        }
        return false;
    }


}
