/*
 * Adds actual shift start and end moments to work schedule entries and checks them. The batch
 * converters load every shift at once through loadShiftDyMap and turn each entry into a VO through
 * convert2Vo and getShiftTime. The VOs then feed validateShiftDates, which loads the shifts again,
 * and validateShiftOverlap, which works only on the computed moments. Each check returns a list of
 * messages, and an empty list means the entries passed.
 */
package kd.wtc.wtbd.business.workschedule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbd.common.entity.workschedule.WorkScheduleNewEntry;
import kd.wtc.wtbd.common.entity.workschedule.WorkScheduleNewEntryVo;
import kd.wtc.wtbs.common.model.shift.RefDateType;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * 工作日程表明细的转换与班次校验：班次起止时刻由工作日期、班次(wtbd_shift)的
 * shiftstart/shiftend（秒）及参考日referencestartday/referenceendday（A 前一天，B 当天，C 次日）算出
 */
public final class WorkScheduleFormHelper {

    private WorkScheduleFormHelper() {
    }

    /**
     * 明细转换为带班次起止时刻的VO，顺序不变
     */
    public static List<WorkScheduleNewEntryVo> batchConvert2VoList(List<WorkScheduleNewEntry> entries) {
        // A single load serves every entry, so repeated shift ids cost no extra queries.
        Map<Long, DynamicObject> shiftDyMap = loadShiftDyMap(entries);
        return entries.stream().map(entry -> convert2Vo(entry, shiftDyMap)).collect(Collectors.toList());
    }

    /**
     * 按工作日程表id分组的明细转换为VO，班次一次加载
     */
    public static Map<Long, List<WorkScheduleNewEntryVo>> batchConvert2VoListMap(Map<Long, List<WorkScheduleNewEntry>> entryMap) {
        // Entries from every group are flattened so that all shifts load in one query.
        Map<Long, DynamicObject> shiftDyMap = loadShiftDyMap(entryMap.values().stream()
                .flatMap(List::stream).collect(Collectors.toList()));
        // A LinkedHashMap keeps the iteration order of the map passed in.
        Map<Long, List<WorkScheduleNewEntryVo>> result = new LinkedHashMap<>(entryMap.size());
        entryMap.forEach((workSchId, entries) -> result.put(workSchId, entries.stream()
                .map(entry -> convert2Vo(entry, shiftDyMap)).collect(Collectors.toList())));
        return result;
    }

    /**
     * 校验班次在工作日期当天生效：班次不存在，或工作日期不在班次生效日期bsed至失效日期bsled（为空则长期有效）内时，各给一条提示
     */
    public static List<String> validateShiftDates(List<WorkScheduleNewEntryVo> voList) {
        List<WorkScheduleNewEntry> entries = voList.stream().map(WorkScheduleNewEntryVo::getEntry).collect(Collectors.toList());
        Map<Long, DynamicObject> shiftDyMap = loadShiftDyMap(entries);
        List<String> messages = new ArrayList<>(0);
        for (WorkScheduleNewEntry entry : entries) {
            DynamicObject shiftDy = shiftDyMap.get(entry.getShiftId());
            // An entry with shift id 0 is never loaded, so it also gets this message.
            if (shiftDy == null) {
                messages.add(ResManager.loadKDString("工作日期%1$s的班次不存在。",
                        "WorkScheduleFormHelper_0", "wtc-wtbd-business", entry.getWorkDateStr()));
                continue;
            }
            Date day = WTCDateUtils.getDayStartTime(entry.getWorkDate());
            Date bsed = shiftDy.getDate("bsed");
            Date bsled = shiftDy.getDate("bsled");
            // Both bounds are compared at the start of the day and are inclusive; a work date that
            // falls on the expiry date itself passes.
            if ((bsed != null && day.before(WTCDateUtils.getDayStartTime(bsed)))
                    || (bsled != null && day.after(WTCDateUtils.getDayStartTime(bsled)))) {
                messages.add(ResManager.loadKDString("工作日期%1$s不在班次“%2$s”的生效日期范围内。",
                        "WorkScheduleFormHelper_1", "wtc-wtbd-business", entry.getWorkDateStr(),
                        shiftDy.getString("name")));
            }
        }
        return messages;
    }

    /**
     * 校验班次时段重叠：每两条班次时段相交（首尾相接不算）的明细给一条提示；无班次时刻的明细不参与
     */
    public static List<String> validateShiftOverlap(List<WorkScheduleNewEntryVo> voList) {
        // Entries without moments, because the shift is missing or there is no work date, are left
        // out here instead of failing.
        List<WorkScheduleNewEntryVo> timed = voList.stream()
                .filter(vo -> vo.getShiftStartTime() != null && vo.getShiftEndTime() != null)
                .sorted(Comparator.comparing(WorkScheduleNewEntryVo::getShiftStartTime))
                .collect(Collectors.toList());
        List<String> messages = new ArrayList<>(0);
        for (int i = 0; i < timed.size(); i++) {
            WorkScheduleNewEntryVo vo = timed.get(i);
            // 按开始时刻排序，后面的开始时刻不早于本条结束时刻即不再重叠
            for (int j = i + 1; j < timed.size() && timed.get(j).getShiftStartTime().before(vo.getShiftEndTime()); j++) {
                messages.add(ResManager.loadKDString("工作日期%1$s与%2$s的班次时间存在重叠。",
                        "WorkScheduleFormHelper_2", "wtc-wtbd-business", vo.getEntry().getWorkDateStr(),
                        timed.get(j).getEntry().getWorkDateStr()));
            }
        }
        return messages;
    }

    private static WorkScheduleNewEntryVo convert2Vo(WorkScheduleNewEntry entry, Map<Long, DynamicObject> shiftDyMap) {
        DynamicObject shiftDy = shiftDyMap.get(entry.getShiftId());
        // Null moments mark the VO as untimed, which validateShiftOverlap filters out.
        if (shiftDy == null || entry.getWorkDate() == null) {
            return new WorkScheduleNewEntryVo(entry, null, null);
        }
        return new WorkScheduleNewEntryVo(entry,
                getShiftTime(entry.getWorkDate(), shiftDy.getInt("shiftstart"), shiftDy.getString("referencestartday")),
                getShiftTime(entry.getWorkDate(), shiftDy.getInt("shiftend"), shiftDy.getString("referenceendday")));
    }

    /**
     * 工作日期按参考日前后移一天，再加上当天秒数
     */
    private static Date getShiftTime(Date workDate, int seconds, String refDay) {
        // Calendar uses the default time zone, so the moments are local times on the work date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(WTCDateUtils.getDayStartTime(workDate));
        RefDateType refDateType = RefDateType.from(refDay);
        if (refDateType == RefDateType.LASTDAY) {
            calendar.add(Calendar.DATE, -1);
        } else if (refDateType == RefDateType.NEXTDAY) {
            calendar.add(Calendar.DATE, 1);
        }
        // Seconds are added after the day shift. Example: shiftend 21600 with reference day C on
        // work date D gives 06:00 on D + 1.
        calendar.add(Calendar.SECOND, seconds);
        return calendar.getTime();
    }

    private static Map<Long, DynamicObject> loadShiftDyMap(Collection<WorkScheduleNewEntry> entries) {
        Set<Long> shiftIds = new HashSet<>(16);
        for (WorkScheduleNewEntry entry : entries) {
            // A shift id of 0 means no shift and is not queried.
            if (entry.getShiftId() != 0L) {
                shiftIds.add(entry.getShiftId());
            }
        }
        if (shiftIds.isEmpty()) {
            // With no ids, an empty map is returned and no query is made.
            return new LinkedHashMap<>(0);
        }
        DynamicObject[] shiftDys = new HRBaseServiceHelper("wtbd_shift").loadDynamicObjectArray(shiftIds.toArray());
        // The merge function keeps the last record if an id comes back twice, so toMap never
        // throws on duplicate keys.
        return Arrays.stream(shiftDys).collect(Collectors.toMap(dy -> dy.getLong("id"), Function.identity(), (o1, o2) -> o2));
    }
}
