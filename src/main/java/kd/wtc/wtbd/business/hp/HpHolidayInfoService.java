/*
 * Expands the holidays of holiday schemes into their dates and builds the schemes' date information
 * (wtbd_holidayportfolioinfo): one record per scheme, hp = the scheme's boid, one entryentity row
 * per (date, holiday) in date order, holidaydate at the start of the day and holiday = the holiday
 * record. Holiday type "A" with fixed type "A" falls on month/day each year (skipped in a year
 * without that day, e.g. 29 February); type "A" otherwise on the week-th dyday (1 Monday ... 7
 * Sunday) of dymonth (skipped in a year whose month has fewer such weekdays); type "B" on every
 * day of its unfixentry ranges. Only the years from a row's startyear to its endyear count.
 */
package kd.wtc.wtbd.business.hp;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;

/**
 * <p>节假方案日期信息服务：将方案中的假期展开为具体日期</p>
 *
 */
public class HpHolidayInfoService {

    /**
     * The holiday type value for holidays that fall by rule every year; fixedtype then picks the
     * static or the weekday rule.
     */
    private static final String HOLIDAY_TYPE_FIXED = "A";
    /**
     * The holiday type value for holidays given as explicit date ranges in unfixentry.
     */
    private static final String HOLIDAY_TYPE_UNFIXED = "B";
    /**
     * The fixedtype value meaning a plain month and day; any other value uses dymonth, week and
     * dyday.
     */
    private static final String FIXED_TYPE_STATIC = "A";

    /**
     * 按方案boid生成节假方案日期信息，每个方案一条；无假期日期的方案不生成
     *
     * @param hpDys 节假方案
     * @return 节假方案日期信息
     */
    public DynamicObject[] getHpHolidayInfoByHp(DynamicObject[] hpDys) {
        // Several records with the same boid are merged into one info record, with their holiday
        // rows pooled.
        Map<Long, List<DynamicObject>> boIdAndHps = new LinkedHashMap<>(hpDys.length);
        for (DynamicObject hpDy : hpDys) {
            boIdAndHps.computeIfAbsent(WTCDynamicObjectUtils.getBaseDataId(hpDy, "boid"), k -> new ArrayList<>()).add(hpDy);
        }
        // 一次加载所有方案引用的假期
        Map<Long, DynamicObject> holidayCache = loadHolidays(Arrays.asList(hpDys), new HashMap<>(0));
        List<DynamicObject> result = new ArrayList<>(boIdAndHps.size());
        for (Map.Entry<Long, List<DynamicObject>> entry : boIdAndHps.entrySet()) {
            // A scheme whose rows produce no date is dropped rather than stored as an empty
            // record.
            DynamicObject hpInfoDy = getHpInfoDy(entry.getKey(), entry.getValue(), holidayCache);
            if (hpInfoDy != null) {
                result.add(hpInfoDy);
            }
        }
        return result.toArray(new DynamicObject[0]);
    }

    /**
     * 生成一个方案的日期信息
     *
     * @param boid         方案boid
     * @param hpDys        该方案的数据
     * @param holidayCache 已加载的假期（id -> 假期），缺少的从wtbd_holiday加载
     * @return 日期信息；方案无假期日期时为null
     */
    public DynamicObject getHpInfoDy(long boid, List<DynamicObject> hpDys, Map<Long, DynamicObject> holidayCache) {
        // Any holiday not in the cache given is looked up here, so a caller may pass an empty map.
        Map<Long, DynamicObject> holidays = loadHolidays(hpDys, holidayCache);
        // The TreeMap keeps dates in ascending order, and the entry rows are written in that
        // order.
        TreeMap<LocalDate, Map<Long, DynamicObject>> dateAndHolidays = new TreeMap<>();
        for (DynamicObject hpDy : hpDys) {
            for (DynamicObject entry : hpDy.getDynamicObjectCollection("holidayentity")) {
                Date startYear = entry.getDate("startyear");
                Date endYear = entry.getDate("endyear");
                long holidayId = WTCDynamicObjectUtils.getBaseDataId(entry, "holiday");
                DynamicObject holidayDy = holidays.get(holidayId);
                // 缺少有效年份或假期的行不参与计算
                if (startYear == null || endYear == null || holidayDy == null) {
                    continue;
                }
                for (LocalDate date : getHolidayDates(holidayDy, toLocalDate(startYear).getYear(), toLocalDate(endYear).getYear())) {
                    // putIfAbsent keeps one record per holiday per date, even when several rows or
                    // scheme records give the same holiday for overlapping years.
                    dateAndHolidays.computeIfAbsent(date, k -> new LinkedHashMap<>()).putIfAbsent(holidayId, holidayDy);
                }
            }
        }
        // Returning null instead of an empty record lets getHpHolidayInfoByHp leave the scheme
        // out.
        if (dateAndHolidays.isEmpty()) {
            return null;
        }
        DynamicObject hpInfoDy = new HRBaseServiceHelper("wtbd_holidayportfolioinfo").generateEmptyDynamicObject();
        hpInfoDy.set("hp", boid);
        DynamicObjectCollection entryEntity = hpInfoDy.getDynamicObjectCollection("entryentity");
        for (Map.Entry<LocalDate, Map<Long, DynamicObject>> entry : dateAndHolidays.entrySet()) {
            // Midnight in the system zone, the inverse of toLocalDate, so a date read back through
            // it is the same day.
            Date holidayDate = Date.from(entry.getKey().atStartOfDay(ZoneId.systemDefault()).toInstant());
            for (DynamicObject holidayDy : entry.getValue().values()) {
                DynamicObject row = entryEntity.addNew();
                row.set("holidaydate", holidayDate);
                row.set("holiday", holidayDy);
            }
        }
        return hpInfoDy;
    }

    /**
     * 方案引用的假期：先取缓存，其次从wtbd_holiday加载，都没有时取分录上引用的假期
     */
    private Map<Long, DynamicObject> loadHolidays(List<DynamicObject> hpDys, Map<Long, DynamicObject> holidayCache) {
        // A copy, so the caller's cache is never changed by what is loaded here.
        Map<Long, DynamicObject> holidays = new HashMap<>(holidayCache);
        Map<Long, DynamicObject> entryHolidays = new HashMap<>(16);
        Set<Long> loadIds = new HashSet<>(16);
        for (DynamicObject hpDy : hpDys) {
            for (DynamicObject entry : hpDy.getDynamicObjectCollection("holidayentity")) {
                long holidayId = WTCDynamicObjectUtils.getBaseDataId(entry, "holiday");
                // Ids already cached, or 0, are not queried again.
                if (holidayId != 0L && !holidays.containsKey(holidayId)) {
                    loadIds.add(holidayId);
                    DynamicObject holidayDy = entry.getDynamicObject("holiday");
                    if (holidayDy != null) {
                        entryHolidays.put(holidayId, holidayDy);
                    }
                }
            }
        }
        // With nothing to load, no query is made.
        if (!loadIds.isEmpty()) {
            DynamicObject[] holidayDys = new HRBaseServiceHelper("wtbd_holiday")
                    .loadDynamicObjectArray(new QFilter("id", "in", loadIds).toArray());
            for (DynamicObject holidayDy : holidayDys) {
                holidays.put(holidayDy.getLong("id"), holidayDy);
            }
            // The stored holiday wins, and the object referenced on the row is used only when the
            // query did not return that id.
            entryHolidays.forEach(holidays::putIfAbsent);
        }
        return holidays;
    }

    /**
     * 假期在[startYear, endYear]各年中的日期
     */
    private List<LocalDate> getHolidayDates(DynamicObject holidayDy, int startYear, int endYear) {
        List<LocalDate> dates = new ArrayList<>(16);
        // Any type other than A or B yields no dates.
        String holidayType = holidayDy.getString("holidaytype");
        if (HOLIDAY_TYPE_FIXED.equals(holidayType)) {
            boolean isStatic = FIXED_TYPE_STATIC.equals(holidayDy.getString("fixedtype"));
            // The same month check serves both rules, since the static and weekday rules keep
            // their month in different fields.
            int month = holidayDy.getInt(isStatic ? "month" : "dymonth");
            // A month outside 1-12 gives no dates, and YearMonth.of and LocalDate.of below never
            // see an invalid month.
            if (month < 1 || month > 12) {
                return dates;
            }
            // Both years are inclusive, so a startyear equal to endyear gives at most one date.
            for (int year = startYear; year <= endYear; year++) {
                LocalDate date = isStatic ? getStaticDate(year, month, holidayDy.getInt("day"))
                        : getDynamicDate(year, month, holidayDy.getInt("week"), holidayDy.getInt("dyday"));
                if (date != null) {
                    dates.add(date);
                }
            }
        } else if (HOLIDAY_TYPE_UNFIXED.equals(holidayType)) {
            // Ranges are clipped to 1 January of startYear through 31 December of endYear.
            // Example: a range from late December of the year before startYear up to 3 January
            // contributes only 1-3 January.
            LocalDate first = LocalDate.of(startYear, 1, 1);
            LocalDate last = LocalDate.of(endYear, 12, 31);
            for (DynamicObject entry : holidayDy.getDynamicObjectCollection("unfixentry")) {
                Date startDate = entry.getDate("ufstartdate");
                Date endDate = entry.getDate("ufenddate");
                if (startDate == null || endDate == null) {
                    continue;
                }
                LocalDate start = toLocalDate(startDate);
                LocalDate end = toLocalDate(endDate);
                // A range whose end comes before its start, or before the first day, adds nothing.
                for (LocalDate date = start.isBefore(first) ? first : start; !date.isAfter(end) && !date.isAfter(last);
                     date = date.plusDays(1)) {
                    dates.add(date);
                }
            }
        }
        return dates;
    }

    /**
     * 静态：当年的month月day日；当年无此日（如非闰年的2月29日）时为null
     */
    private LocalDate getStaticDate(int year, int month, int day) {
        // The month length is checked first because LocalDate.of would throw. Example: day 29 of
        // month 2 gives 29 in a leap year and null in a year of 28 days.
        if (day < 1 || day > YearMonth.of(year, month).lengthOfMonth()) {
            return null;
        }
        return LocalDate.of(year, month, day);
    }

    /**
     * 动态：当年month月的第week个星期dyday（1星期一 ... 7星期日）；该月没有第week个时为null
     */
    private LocalDate getDynamicDate(int year, int month, int week, int dyDay) {
        if (week < 1 || dyDay < 1 || dyDay > 7) {
            return null;
        }
        // dayOfWeekInMonth counts on into the next month when the month is too short. Example:
        // week 5 Monday in a month with four Mondays lands in the next month, and the check below
        // then rejects it.
        LocalDate date = LocalDate.of(year, month, 1).with(TemporalAdjusters.dayOfWeekInMonth(week, DayOfWeek.of(dyDay)));
        return date.getMonthValue() == month && date.getYear() == year ? date : null;
    }

    private LocalDate toLocalDate(Date date) {
        // This uses the JVM's default zone, the same one getHpInfoDy uses to convert back, so the
        // two stay consistent.
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }
}
