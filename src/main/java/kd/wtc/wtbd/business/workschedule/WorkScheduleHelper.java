/*
 * Builds one schedule entry for each calendar day from the generation start date to the generation
 * end date. It can then rewrite date types on entries that already exist, using an adjustment
 * rule. genWorkSchedule loads the calendar model, the shift mode, the workday and rest-day date
 * types and the holidays once, before the day loop. It then walks the days, chooses work or rest,
 * lets the first holiday's date type override that choice, and picks a shift row.
 * adjWorkScheduleEntry only touches entries it is given, and it saves the prior date type and
 * property before overwriting them. Days are derived in the JVM's default time zone; the time zone
 * id in the parameter is only copied onto each entry.
 */
package kd.wtc.wtbd.business.workschedule;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbd.business.hp.HpHolidayCalculateService;
import kd.wtc.wtbd.common.entity.workschedule.WorkSchHolidayParam;
import kd.wtc.wtbd.common.entity.workschedule.WorkScheduleEntryGenParam;
import kd.wtc.wtbd.common.entity.workschedule.WorkScheduleNewEntry;
import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.model.workschdule.datetypeadj.DateTypeAdj;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * 工作日程表明细生成与日期类型调整
 * <ul>
 *   <li>日期类型：日历生成规则(wtbd_calendarmodel)的wrokdaysetmode为B时，按cycperiodtxt（逗号分隔的0/1，1为工作日）
 *   自基准日期起循环；否则周一至周五为工作日。工作日/休息日的日期类型取日期属性为工作日/休息日的日期类型(wtbd_datetype)；
 *   节假方案日期信息(wtbd_holidayportfolioinfo)中当天有假期时，取首个假期(wtbd_holiday)的日期类型，日期属性为节假日，
 *   假期id以逗号拼接</li>
 *   <li>班次：轮班规则(wtbd_shiftmode)的entryentity分录按顺序为周期，每行的shift为当天班次；cyclemode为w时按星期取行
 *   （第1行星期一……第7行星期日），否则自基准日期起循环</li>
 * </ul>
 */
public final class WorkScheduleHelper {

    private static final String CUSTOM_CYCLE = "B";
    private static final String CYCLE_BY_WEEK = "w";

    private WorkScheduleHelper() {
    }

    /**
     * 生成开始日期至生成结束日期每天一条明细
     */
    public static List<WorkScheduleNewEntry> genWorkSchedule(WorkScheduleEntryGenParam param) {
        // The same system zone turns the input dates into days and builds each workDate at the
        // start of that day. The holiday map is keyed by Dates, and Date.equals compares exact
        // instants, so both sides must be built the same way for a holiday to be found.
        ZoneId zone = ZoneId.systemDefault();
        // A null base date, start date or end date fails here with a NullPointerException.
        LocalDate baseDay = toLocalDate(param.getBaseDate(), zone);
        LocalDate startDay = toLocalDate(param.getGenStartTime(), zone);
        LocalDate endDay = toLocalDate(param.getGenEndTime(), zone);

        DynamicObject calendarModel = BusinessDataServiceHelper.loadSingle(param.getCalendarModelId(), "wtbd_calendarmodel");
        // If the model is absent or its mode is not B, workDayCycle stays null and the
        // Monday-to-Friday rule applies. String.split drops trailing empty parts, so "1,1," gives
        // a cycle of length 2.
        String[] workDayCycle = calendarModel != null && CUSTOM_CYCLE.equals(calendarModel.getString("wrokdaysetmode"))
                ? calendarModel.getString("cycperiodtxt").split(",") : null;
        DynamicObject shiftMode = BusinessDataServiceHelper.loadSingle(param.getShiftModeId(), "wtbd_shiftmode");
        // The rows are copied into a list so they can be read by index. Without a shift mode the
        // list is empty and no day gets a shift.
        List<DynamicObject> shiftRows = shiftMode == null ? new ArrayList<>(0)
                : new ArrayList<>(shiftMode.getDynamicObjectCollection("entryentity"));
        boolean byWeek = shiftMode != null && CYCLE_BY_WEEK.equals(shiftMode.getString("cyclemode"));
        // Each of these ids is 0 when no date type carries that attribute.
        long workDayTypeId = getDateTypeId(DateAttribute.WORKDAY);
        long restDayTypeId = getDateTypeId(DateAttribute.RESTDAY);
        // The holidays and their date types are resolved once for the whole range rather than once
        // per day.
        Map<Date, List<Long>> holidayMap = groupHoliday(param);
        Map<Long, Long> holidayDateTypeMap = getHolidayDateTypeMap(holidayMap);

        List<WorkScheduleNewEntry> entries = new ArrayList<>(16);
        // The end day is included. If the start day is after the end day, an empty list is
        // returned.
        for (LocalDate day = startDay; !day.isAfter(endDay); day = day.plusDays(1)) {
            int weekDay = day.getDayOfWeek().getValue();
            // This is negative for days before the base date.
            long daysFromBase = ChronoUnit.DAYS.between(baseDay, day);
            // floorMod keeps the index within the cycle even before the base date. With cycle
            // "1,1,0" and a day two days before the base, daysFromBase is -2, the index is 1, the
            // value is "1", so the day is a workday.
            boolean workDay = workDayCycle != null
                    ? "1".equals(workDayCycle[(int) Math.floorMod(daysFromBase, (long) workDayCycle.length)].trim())
                    : weekDay <= 5;

            WorkScheduleNewEntry entry = new WorkScheduleNewEntry();
            entry.setWorkDate(Date.from(day.atStartOfDay(zone).toInstant()));
            entry.setWeekDay(weekDay);
            entry.setEtimezoneid(param.getTimezoneId());
            entry.setDateTypeId(workDay ? workDayTypeId : restDayTypeId);
            entry.setDatePropertyId(workDay ? DateAttribute.WORKDAY.getId() : DateAttribute.RESTDAY.getId());
            List<Long> holidayIds = holidayMap.get(entry.getWorkDate());
            if (holidayIds != null && !holidayIds.isEmpty()) {
                // If the first holiday was not found in wtbd_holiday, the date type falls back to
                // 0.
                entry.setDateTypeId(holidayDateTypeMap.getOrDefault(holidayIds.get(0), 0L));
                entry.setDatePropertyId(DateAttribute.HOLIDAY.getId());
                // For example, holiday ids 11 and 12 become "11,12".
                entry.setHolidayId(holidayIds.stream().map(String::valueOf).collect(Collectors.joining(",")));
            }
            // In weekly mode Monday maps to row 0 and Sunday to row 6. Otherwise the day cycles
            // through the rows from the base date: with 3 rows and daysFromBase 10, row 1 is used.
            int rowIndex = byWeek ? weekDay - 1
                    : shiftRows.isEmpty() ? 0 : (int) Math.floorMod(daysFromBase, (long) shiftRows.size());
            // This guard leaves shiftId at 0 when there are no rows, or when a weekly mode has
            // fewer than seven rows and the day falls beyond them.
            if (rowIndex < shiftRows.size()) {
                entry.setShiftId(shiftRows.get(rowIndex).getLong("shift.id"));
            }
            entries.add(entry);
        }
        return entries;
    }

    /**
     * 按日期类型调整规则调整明细：范围内落在规则特殊日期上的明细改为该行的目标日期类型，原日期类型及日期属性记入ori字段；
     * 目标不是节假日时清空假期id。规则为空时不调整
     */
    public static void adjWorkScheduleEntry(List<WorkScheduleNewEntry> entries, Date start, Date end, DateTypeAdj adj) {
        // A null rule leaves every entry unchanged.
        if (adj == null) {
            return;
        }
        for (WorkScheduleNewEntry entry : entries) {
            Date workDate = entry.getWorkDate();
            // Entries with no date, or outside the start-to-end day range as judged by
            // WTCDateUtils.betweenDay, are skipped.
            if (workDate == null || !WTCDateUtils.betweenDay(workDate, start, end)) {
                continue;
            }
            DateTypeAdj.Entry adjEntry = matchAdjEntry(workDate, adj);
            if (adjEntry == null) {
                continue;
            }
            // The current values are saved before they are overwritten, so the ori fields hold the
            // type and property the entry had when this call reached it.
            entry.setOriDateTypeId(entry.getDateTypeId());
            entry.setOriDatePropertyId(entry.getDatePropertyId());
            entry.setDateTypeId(adjEntry.getToDateTypeId());
            entry.setDatePropertyId(adjEntry.getToDatePropertyId());
            // Holiday ids survive only when the target date property is holiday.
            if (adjEntry.getToDatePropertyId() != DateAttribute.HOLIDAY.getId()) {
                entry.setHolidayId(null);
            }
        }
    }

    /**
     * 规则中首个特殊日期包含该日的行
     */
    private static DateTypeAdj.Entry matchAdjEntry(Date workDate, DateTypeAdj adj) {
        // Rows are tried in their order in the rule, and each row's ranges in their own order. The
        // first range that contains the day wins.
        for (DateTypeAdj.Entry adjEntry : adj.getEntries()) {
            for (Date[] range : adjEntry.getDateRanges()) {
                if (WTCDateUtils.betweenDay(workDate, range[0], range[1])) {
                    return adjEntry;
                }
            }
        }
        return null;
    }

    /**
     * 工作日程表节假方案在生成范围内的假期：日期（当天开始时间） -> 假期id
     */
    private static Map<Date, List<Long>> groupHoliday(WorkScheduleEntryGenParam param) {
        List<Long> hpIds = param.getHolidayPortfolioIds();
        // With no portfolios, no query is made and no day is treated as a holiday.
        if (hpIds == null || hpIds.isEmpty()) {
            return new HashMap<>(0);
        }
        // All info rows of the given portfolios are loaded. The generation date window is passed
        // to the holiday service in holidayParam.
        DynamicObject[] infoDys = new HRBaseServiceHelper("wtbd_holidayportfolioinfo").loadDynamicObjectArray(
                new QFilter[]{new QFilter("hp", "in", hpIds)});
        WorkSchHolidayParam holidayParam = new WorkSchHolidayParam();
        holidayParam.setHolidayPortFolioIds(hpIds);
        holidayParam.setStartDate(param.getGenStartTime());
        holidayParam.setEndDate(param.getGenEndTime());
        return new HpHolidayCalculateService().groupHoliday(holidayParam, infoDys);
    }

    /**
     * 假期id -> 假期的日期类型id
     */
    private static Map<Long, Long> getHolidayDateTypeMap(Map<Date, List<Long>> holidayMap) {
        // Ids are collected across all days and de-duplicated, then passed as primary keys to a
        // single load.
        Object[] holidayIds = holidayMap.values().stream().flatMap(List::stream).distinct().toArray();
        if (holidayIds.length == 0) {
            return new HashMap<>(0);
        }
        DynamicObject[] holidayDys = new HRBaseServiceHelper("wtbd_holiday").loadDynamicObjectArray(holidayIds);
        Map<Long, Long> result = new HashMap<>(holidayDys.length);
        for (DynamicObject holidayDy : holidayDys) {
            // A holiday that does not come back from the load is missing from this map, which
            // makes its date type 0 at the lookup.
            result.put(holidayDy.getLong("id"), holidayDy.getLong("datetype.id"));
        }
        return result;
    }

    /**
     * 日期属性为该属性的日期类型id，没有时为0
     */
    private static long getDateTypeId(DateAttribute dateAttribute) {
        DynamicObject[] dateTypes = new HRBaseServiceHelper("wtbd_datetype").loadDynamicObjectArray(
                new QFilter[]{new QFilter("dateproperty", "=", dateAttribute.getId())});
        // If several date types share the attribute, the first row returned is used.
        return dateTypes.length == 0 ? 0L : dateTypes[0].getLong("id");
    }

    private static LocalDate toLocalDate(Date date, ZoneId zone) {
        return date.toInstant().atZone(zone).toLocalDate();
    }
}
