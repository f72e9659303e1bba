/*
 * Reads holiday scheme date information (wtbd_holidayportfolioinfo, as built by
 * HpHolidayInfoService) for the schemes and date range of a WorkSchHolidayParam: the holidays per
 * date, and the dates on which more than one holiday falls.
 */
package kd.wtc.wtbd.business.hp;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbd.common.entity.workschedule.WorkSchHolidayParam;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * <p>节假方案假期计算服务</p>
 *
 */
public class HpHolidayCalculateService {

    /**
     * 按日期分组参数中方案在日期范围内的假期
     *
     * @param param   方案boid与日期范围（按天，含首尾）
     * @param infoDys 节假方案日期信息
     * @return 日期（当天开始时间，按日期升序） -> 当天的假期id（不重复）
     */
    public LinkedHashMap<Date, List<Long>> groupHoliday(WorkSchHolidayParam param, DynamicObject[] infoDys) {
        LinkedHashMap<Date, List<Long>> result = new LinkedHashMap<>(16);
        // The TreeMap iterates dates in ascending order and the LinkedHashMap keeps that order;
        // the holiday ids keep the order in which they were first met.
        groupHolidayDy(param, infoDys).forEach((date, holidays) -> result.put(date, new ArrayList<>(holidays.keySet())));
        return result;
    }

    /**
     * 获取每个参数下存在多个假期的日期
     *
     * @param params  方案boid与日期范围
     * @param infoDys 节假方案日期信息
     * @return 参数 -> (日期 -> 当天的假期)，仅含有两个及以上假期的日期；每个参数都有一项，无重叠时为空
     */
    public Map<WorkSchHolidayParam, LinkedHashMap<Date, List<DynamicObject>>> getConflictedDy(
            List<WorkSchHolidayParam> params, DynamicObject[] infoDys) {
        Map<WorkSchHolidayParam, LinkedHashMap<Date, List<DynamicObject>>> result = new LinkedHashMap<>(params.size());
        for (WorkSchHolidayParam param : params) {
            LinkedHashMap<Date, List<DynamicObject>> conflicted = new LinkedHashMap<>(16);
            groupHolidayDy(param, infoDys).forEach((date, holidays) -> {
                // A holiday appears at most once per date because of putIfAbsent below, so more
                // than one key means distinct holidays clash.
                if (holidays.size() > 1) {
                    conflicted.put(date, new ArrayList<>(holidays.values()));
                }
            });
            // A param with no clash still gets an empty map, so callers can look up any param they
            // passed in.
            result.put(param, conflicted);
        }
        return result;
    }

    private TreeMap<Date, Map<Long, DynamicObject>> groupHolidayDy(WorkSchHolidayParam param, DynamicObject[] infoDys) {
        // Copied into a set so the lookup per info record is constant time.
        Set<Long> hpIds = new HashSet<>(param.getHolidayPortFolioIds());
        TreeMap<Date, Map<Long, DynamicObject>> dateAndHolidays = new TreeMap<>();
        for (DynamicObject infoDy : infoDys) {
            // Info records belonging to schemes outside the param are ignored, so one shared array
            // can serve several params.
            if (!hpIds.contains(WTCDynamicObjectUtils.getBaseDataId(infoDy, "hp"))) {
                continue;
            }
            for (DynamicObject entry : infoDy.getDynamicObjectCollection("entryentity")) {
                Date holidayDate = entry.getDate("holidaydate");
                long holidayId = WTCDynamicObjectUtils.getBaseDataId(entry, "holiday");
                // Rows with no date or no holiday, or outside the inclusive day range, are
                // dropped.
                if (holidayDate == null || holidayId == 0L
                        || !WTCDateUtils.betweenDay(holidayDate, param.getStartDate(), param.getEndDate())) {
                    continue;
                }
                // Keying by the start of the day merges times on the same day. putIfAbsent keeps
                // the first record per holiday, so when two schemes in the param list the same
                // holiday on one date it counts once and raises no conflict.
                dateAndHolidays.computeIfAbsent(WTCDateUtils.getDayStartTime(holidayDate), k -> new LinkedHashMap<>())
                        .putIfAbsent(holidayId, entry.getDynamicObject("holiday"));
            }
        }
        return dateAndHolidays;
    }
}
