/*
 * Rejects a holiday scheme whose own holidays overlap on a date, unless one of the overlapping
 * holidays has an exempt date type. For each entity it builds the scheme's info object through
 * HpHolidayInfoService. It then asks HpHolidayCalculateService for conflicts over the widest date
 * range. It adds one error per conflicting date, listing the distinct names of the holidays
 * involved.
 */
package kd.wtc.wtbd.opplugin.web.hp.validate;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.wtc.wtbd.business.hp.HpHolidayCalculateService;
import kd.wtc.wtbd.business.hp.HpHolidayInfoService;
import kd.wtc.wtbd.common.entity.workschedule.WorkSchHolidayParam;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtbs.common.util.WTCSymbolMultiLanguageUtil;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Sets;

public class HpConflictedValidator extends HRDataBaseValidator {

    /**
     * These date type ids are compared against each holiday's datetype; a date is exempt when any
     * overlapping holiday carries either id.
     */
    private static final long STATUTORY_HOLIDAY_FULL = 1050L;
    private static final long STATUTORY_HOLIDAY_HALF = 1060L;

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        HpHolidayInfoService hpHolidayInfoService = new HpHolidayInfoService();
        HpHolidayCalculateService calculateService = new HpHolidayCalculateService();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject hpDy = dataEntity.getDataEntity();
            long boid = WTCDynamicObjectUtils.getBaseDataId(hpDy, "boid");
            // The info object is built from the entity being saved, passed in as a one-element
            // list with an empty map; a null result skips the entity without error.
            DynamicObject hpInfoDy = hpHolidayInfoService.getHpInfoDy(boid,
                    Lists.newArrayList(hpDy), Collections.emptyMap());
            if (hpInfoDy == null) {
                continue;
            }
            List<WorkSchHolidayParam> workSchHolidayParamList = Lists.newArrayListWithExpectedSize(dataEntities.length);
            WorkSchHolidayParam workSchHolidayParam = new WorkSchHolidayParam();
            workSchHolidayParam.setHolidayPortFolioIds(Lists.newArrayList(boid));
            // The range runs from the minimum to the maximum end date, so conflicts in any year
            // covered by the scheme are found.
            workSchHolidayParam.setStartDate(WTCDateUtils.getMinEndDate());
            workSchHolidayParam.setEndDate(WTCDateUtils.getMaxEndDate());
            workSchHolidayParamList.add(workSchHolidayParam);
            // 获取重复的元数据信息
            Map<WorkSchHolidayParam, LinkedHashMap<Date, List<DynamicObject>>> conflictedDy
                    = calculateService.getConflictedDy(workSchHolidayParamList, new DynamicObject[]{hpInfoDy});

            if (CollectionUtils.isEmpty(conflictedDy)) {
                continue;
            }

            for (Map.Entry<WorkSchHolidayParam, LinkedHashMap<Date, List<DynamicObject>>> entry : conflictedDy.entrySet()) {
                LinkedHashMap<Date, List<DynamicObject>> value = entry.getValue();
                for (Map.Entry<Date, List<DynamicObject>> data : value.entrySet()) {
                    Date conflictDate = data.getKey();
                    List<DynamicObject> dys = data.getValue();
                    // 若假期类型是法定节假日（1050或者1060） 则可以跳过
                    boolean verifyContinue = verifyInStatutoryHoliday(dys);
                    if (verifyContinue) {
                        continue;
                    }

                    // Names go into a set, so a holiday that appears twice on one date is listed
                    // once; the set has no fixed order, so the name order in the message can vary.
                    Set<String> conflictNameSet = Sets.newHashSetWithExpectedSize(dys.size());
                    dys.forEach(dy -> conflictNameSet.add(dy.getString("name")));
                    // %1$s receives the date formatted in the system time zone with the user's
                    // format, and %2$s receives the names joined by the locale's caesura symbol.
                    String content = ResManager.loadKDString("%1$s存在重叠假期：%2$s，请修改。", "HpConflictedValidator_0", "wtc-wtbd-opplugin");
                    String conflictName = String.join(WTCSymbolMultiLanguageUtil.getCaesuraSymbol(), conflictNameSet);
                    this.addErrorMessage(dataEntity, String.format(content, WTCInteDateUtil.formatDateBySysTzAndUserFmt(conflictDate), conflictName));
                }
            }
        }
    }

    private boolean verifyInStatutoryHoliday(List<DynamicObject> holidayDys) {
        final Set<Long> dateTypeIds = Sets.newLinkedHashSetWithExpectedSize(holidayDys.size());
        for (DynamicObject holidayDy : holidayDys) {
            long dateType = WTCDynamicObjectUtils.getBaseDataId(holidayDy, "datetype");
            dateTypeIds.add(dateType);
        }
        return dateTypeIds.contains(STATUTORY_HOLIDAY_FULL) || dateTypeIds.contains(STATUTORY_HOLIDAY_HALF);
    }
}
