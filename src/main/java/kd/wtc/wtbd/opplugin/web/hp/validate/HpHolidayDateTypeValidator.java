/*
 * Rejects a holiday scheme when, on any single date, more than five of its holidays share the same
 * date type. A first pass uses HpHolidayCalculateService.groupHoliday to compute, for each entity,
 * the holiday ids that fall on each date over the widest range. A second pass maps those ids to
 * date types using the entity's holidayentity rows. It then counts the date types per date and
 * adds at most one error per entity.
 */
package kd.wtc.wtbd.opplugin.web.hp.validate;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.wtc.wtbd.business.hp.HpHolidayCalculateService;
import kd.wtc.wtbd.business.hp.HpHolidayInfoService;
import kd.wtc.wtbd.common.entity.workschedule.WorkSchHolidayParam;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;

/**
 * <p>
 * 同一天最多支持5个相同日期类型的假期
 *
 */
public class HpHolidayDateTypeValidator extends HRDataBaseValidator {

    /**
     * The limit is exclusive: five holidays of one date type on a date pass, and a sixth raises
     * the error.
     */
    private static final Integer MAX_DATE_TYPE_NUM = 5;

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        HpHolidayInfoService hpHolidayInfoService = new HpHolidayInfoService();
        HpHolidayCalculateService calculateService = new HpHolidayCalculateService();
        // Keyed by the entity object; an entity whose info object is null gets no entry, and the
        // second pass then returns early for it.
        Map<ExtendedDataEntity, LinkedHashMap<Date, List<Long>>> dataEntityAndHolidayInfo
                = Maps.newHashMapWithExpectedSize(dataEntities.length);

        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject hpDy = dataEntity.getDataEntity();
            long boid = WTCDynamicObjectUtils.getBaseDataId(hpDy, "boid");
            DynamicObject hpInfoDy = hpHolidayInfoService.getHpInfoDy(boid,
                    Lists.newArrayList(hpDy), Collections.emptyMap());
            if (hpInfoDy == null) {
                continue;
            }
            WorkSchHolidayParam workSchHolidayParam = new WorkSchHolidayParam();
            workSchHolidayParam.setHolidayPortFolioIds(Lists.newArrayList(boid));
            workSchHolidayParam.setStartDate(WTCDateUtils.getMinEndDate());
            workSchHolidayParam.setEndDate(WTCDateUtils.getMaxEndDate());
            // 从假期方案中获取每天的假期
            LinkedHashMap<Date, List<Long>> dateListLinkedHashMap = calculateService.groupHoliday(workSchHolidayParam,
                    new DynamicObject[]{hpInfoDy});
            dataEntityAndHolidayInfo.put(dataEntity, dateListLinkedHashMap);
        }
        // Checking starts only after every entity has been grouped, so each check reads a fully
        // prepared map.
        for (ExtendedDataEntity dataEntity : dataEntities) {
            this.checkOverDateType(dataEntity, dataEntityAndHolidayInfo);
        }
    }

    /**
     * 检查同一天的假期存在重复的日期类型，且重复个数大于最大值
     *
     * @param dataEntity  校验的数据
     * @param dataEntityAndHolidayInfo 该校验支持的假期的数据集合
     */
    private void checkOverDateType(ExtendedDataEntity dataEntity,
                                   Map<ExtendedDataEntity, LinkedHashMap<Date, List<Long>>> dataEntityAndHolidayInfo) {
        String tip = ResManager.loadKDString("同一天最多支持5个相同日期类型的假期，请核对。",
                "HpHolidayDateTypeValidator_0", "wtc-wtbd-opplugin");

        // A null entry means the entity was skipped in the first pass because it had no info
        // object.
        LinkedHashMap<Date, List<Long>> dateAndHolidayIdMap = dataEntityAndHolidayInfo.get(dataEntity);
        if (dateAndHolidayIdMap == null) {
            return;
        }

        // Both variables refer to the same map, so the loop below replaces each date's holiday ids
        // with date type ids in place. A put on an existing key is not a structural change, so
        // iterating entrySet while doing it is allowed.
        LinkedHashMap<Date, List<Long>> dateAndDateTypeIdMap = dataEntityAndHolidayInfo.get(dataEntity);

        Map<Long, Long> holidayIdAndDateTypeMap = this.getHolidayIdAndDateTypeMap(dataEntity);

        for (Map.Entry<Date, List<Long>> entry : dateAndHolidayIdMap.entrySet()) {
            List<Long> holidayIds = entry.getValue();
            List<Long> dateTypeIds = Lists.newArrayListWithExpectedSize(holidayIds.size());
            for (Long holidayId : holidayIds) {
                Long dateType = holidayIdAndDateTypeMap.get(holidayId);
                // Holidays not found in the entity's rows, or whose date type id is 0, are left
                // out of the count.
                if (dateType == null || dateType == 0L) {
                    continue;
                }
                dateTypeIds.add(dateType);
            }
            dateAndDateTypeIdMap.put(entry.getKey(), dateTypeIds);
        }

        for (Map.Entry<Date, List<Long>> entry : dateAndDateTypeIdMap.entrySet()) {
            List<Long> dateTypeIds = entry.getValue();
            // Example: date type ids [7,7,7,7,7,7,9] give the counts {7=6, 9=1}; 6 exceeds 5, so
            // the error is added.
            Map<Long, Integer> countData = Maps.newHashMapWithExpectedSize(dateTypeIds.size());
            for (Long dateTypeId : dateTypeIds) {
                countData.merge(dateTypeId, 1, Integer::sum);
            }
            Collection<Integer> values = countData.values();
            for (Integer num : values) {
                if (num > MAX_DATE_TYPE_NUM) {
                    this.addErrorMessage(dataEntity, tip);
                    // Returning after the first excess keeps the message to one per entity,
                    // however many dates or date types exceed the limit.
                    return;
                }
            }
        }
    }

    /**
     * Maps each holiday id in the holidayentity rows to its date type id; rows without a holiday
     * are skipped, and a holiday listed twice keeps the value from its last row.
     */
    private Map<Long, Long> getHolidayIdAndDateTypeMap(ExtendedDataEntity dataEntity) {
        DynamicObjectCollection holidayArr = dataEntity.getDataEntity().getDynamicObjectCollection("holidayentity");
        Map<Long, Long> result = Maps.newHashMapWithExpectedSize(holidayArr.size());
        // With no rows the map is empty, so every holiday id lookup returns null and nothing is
        // counted.
        if (CollectionUtils.isEmpty(holidayArr)) {
            return Collections.emptyMap();
        }
        for (DynamicObject holidayEntryDy : holidayArr) {
            DynamicObject holidayDy = holidayEntryDy.getDynamicObject("holiday");
            if (holidayDy != null) {
                result.put(holidayDy.getLong("id"), WTCDynamicObjectUtils.getBaseDataId(holidayDy, "datetype"));
            }
        }
        return result;
    }


}
