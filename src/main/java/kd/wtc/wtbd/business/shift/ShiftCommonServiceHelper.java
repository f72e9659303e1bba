/*
 * Turns a shift record's start, end and rest times into shift period rows, fills in punch points,
 * and checks the shift before it is saved. Every time is turned into seconds relative to midnight
 * of the shift day through toSeconds, so times on the previous or next reference day become
 * negative or 86400 and above. The segments are computed in that scale and written back through
 * setTime. dealGenShiftOperation expects the SHIFT-type periods in index order, as
 * getWorkShiftPeriod returns them, and fullPunchCard expects the punch list from getPunchList.
 * alldayhour is always derived from the rows by getWorkHours.
 */
package kd.wtc.wtbd.business.shift;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbd.common.shift.Punch;
import kd.wtc.wtbd.common.shift.ShiftEntry;
import kd.wtc.wtbd.common.shift.ShiftTypeEnum;
import kd.wtc.wtbs.common.model.shift.RefDateType;
import kd.wtc.wtbs.common.util.Tuple;

/**
 * 班次通用服务：生成班次时段、补全卡点与保存前校验。
 * 时间均为当天秒数，配合参考日（A 前一天，B 当天，C 次日）；
 * 班次时段分录 entryentity 的字段：shiftperiod（班次时段）、startday/starttime、endday/endtime、
 * fixpunchcard（补忘卡开关）、startpunch/endpunch（上班卡/下班卡的卡点配置分录id）。
 */
public final class ShiftCommonServiceHelper {

    /**
     * 86400; the offset of one reference day and the longest span saveValidate accepts.
     */
    private static final int DAY_SECONDS = 24 * 60 * 60;

    private static final String PROJECT = "wtc-wtbd-business";

    private static final String ENTRY = "entryentity";

    private ShiftCommonServiceHelper() {
    }

    /**
     * 查询打卡卡点：卡点配置（wtbd_cardpointconfig）的全部分录
     */
    public static List<Punch> getPunchList() {
        List<Punch> punches = new ArrayList<>(16);
        // An empty filter array loads every card point configuration; punches keep config order,
        // then row order, which decides which on-duty and off-duty punch fullPunchCard picks
        // first.
        DynamicObject[] configs = HRBaseServiceHelper.create("wtbd_cardpointconfig").loadDynamicObjectArray(new QFilter[0]);
        for (DynamicObject config : configs) {
            for (DynamicObject row : config.getDynamicObjectCollection(ENTRY)) {
                punches.add(new Punch(row.getLong("id"), row.getString("shifttbprop")));
            }
        }
        return punches;
    }

    /**
     * 是否免卡休班
     */
    public static boolean isOffNoTime(DynamicObject shiftDy) {
        return shiftDy.getBoolean("isoff");
    }

    /**
     * 按班次开始、结束时间与休息时间（restentry）重建班次时段：休息之间每段工作时间一行，
     * 依次取班次工作时段；全天工时（alldayhour）为各段工作时长之和。
     *
     * @param view 界面，导入时为空
     * @param punches 卡点，生成时段时不用，由 fullPunchCard 补全
     * @return 是否成功，失败时带提示
     */
    public static Tuple<Boolean, String> dealGenShiftOperation(IFormView view, DynamicObject shiftDy,
                                                               Map<ShiftTypeEnum, List<DynamicObject>> workShiftPeriodMap,
                                                               List<Punch> punches) {
        // Example: a 09:00 start on day B gives 32400, and an 18:00 end gives 64800; with A as the
        // start day, 22:00 would give 79200 - 86400 = -7200.
        int start = toSeconds(shiftDy.getString("referencestartday"), shiftDy.getInt("shiftstart"));
        int end = toSeconds(shiftDy.getString("referenceendday"), shiftDy.getInt("shiftend"));
        // An equal start and end is rejected as well, so a shift that gets this far always has a
        // span greater than zero.
        if (end <= start) {
            return new Tuple<>(false, getEndBeforeStartTip());
        }
        // Breaks come back sorted by start, which the cursor walk below needs in order to emit the
        // gaps from left to right.
        List<int[]> breaks = getBreaks(shiftDy);
        List<int[]> segments = new ArrayList<>(breaks.size() + 1);
        int cursor = start;
        for (int[] rest : breaks) {
            // A break that reaches outside the shift fails the whole call before any row is
            // touched, so the existing entries are kept.
            if (rest[0] < start || rest[1] > end) {
                return new Tuple<>(false, ResManager.loadKDString("休息时间须在班次开始时间与结束时间之内。",
                        "ShiftCommonServiceHelper_1", PROJECT));
            }
            // A gap only exists when the break starts after the cursor; a break that begins where
            // the previous one ended adds no zero-length segment.
            if (rest[0] > cursor) {
                segments.add(new int[]{cursor, rest[0]});
            }
            // The max lets overlapping or nested breaks merge. Example: breaks 12:00-13:00 and
            // 12:30-12:45 leave the cursor at 13:00 rather than 12:45.
            cursor = Math.max(cursor, rest[1]);
        }
        // Worked example: 09:00-18:00 with a 12:00-13:00 break gives the segments [32400,43200]
        // and [46800,64800], 3 h and 5 h.
        if (end > cursor) {
            segments.add(new int[]{cursor, end});
        }
        // A missing SHIFT key is treated as no periods, so any shift that needs a segment fails
        // the check below instead of throwing.
        List<DynamicObject> periods = workShiftPeriodMap.getOrDefault(ShiftTypeEnum.SHIFT, Collections.emptyList());
        // This check runs before the clear, so periods.get(idx) below never goes past the end, and
        // a shortage leaves the old rows in place.
        if (segments.size() > periods.size()) {
            return new Tuple<>(false, ResManager.loadKDString("班次时段不足：需要{0}个，已维护{1}个。",
                    "ShiftCommonServiceHelper_2", PROJECT, segments.size(), periods.size()));
        }
        DynamicObjectCollection entries = shiftDy.getDynamicObjectCollection(ENTRY);
        // The rows are rebuilt from scratch, so punch ids and fixpunchcard set on earlier rows are
        // lost; doFixPunchCard and fullPunchCard have to run afterwards.
        entries.clear();
        for (int idx = 0; idx < segments.size(); idx++) {
            DynamicObject entry = entries.addNew();
            // The n-th segment takes the n-th period by index, so the row order and the period
            // numbering match.
            entry.set("shiftperiod", periods.get(idx));
            setTime(entry, "startday", "starttime", segments.get(idx)[0]);
            setTime(entry, "endday", "endtime", segments.get(idx)[1]);
        }
        // With the example above, 28800 seconds gives 8.00.
        shiftDy.set("alldayhour", getWorkHours(entries));
        return new Tuple<>(true, null);
    }

    /**
     * 班次的补忘卡开关带到每个班次时段
     */
    public static void doFixPunchCard(DynamicObject shiftDy) {
        boolean fixPunchCard = shiftDy.getBoolean("fixpunchcard");
        shiftDy.getDynamicObjectCollection(ENTRY).forEach(entry -> entry.set("fixpunchcard", fixPunchCard));
    }

    /**
     * 补全卡点：每个时段开始取第一个上班卡，结束取第一个下班卡
     *
     * @param view 界面，导入时为空
     * @param cover 是否覆盖时段上已有的卡点
     * @return 是否成功，卡点缺少上班卡或下班卡时带提示
     */
    public static Tuple<Boolean, String> fullPunchCard(IFormView view, List<ShiftEntry> sortShift, DynamicObject shiftDy,
                                                       List<Punch> punches, boolean cover) {
        // Only the first match of each kind is used, in the order getPunchList produced.
        Punch onDuty = punches.stream().filter(Punch::isOnDuty).findFirst().orElse(null);
        Punch offDuty = punches.stream().filter(Punch::isOffDuty).findFirst().orElse(null);
        if (onDuty == null || offDuty == null) {
            return new Tuple<>(false, ResManager.loadKDString("卡点配置缺少上班卡或下班卡，无法补全打卡卡点。",
                    "ShiftCommonServiceHelper_3", PROJECT));
        }
        for (ShiftEntry shiftEntry : sortShift) {
            DynamicObject entry = shiftEntry.getEntry();
            // When cover is false, only rows whose punch id is still 0 are filled, so punches
            // chosen by hand are kept.
            if (cover || entry.getLong("startpunch") == 0L) {
                entry.set("startpunch", onDuty.getId());
            }
            if (cover || entry.getLong("endpunch") == 0L) {
                entry.set("endpunch", offDuty.getId());
            }
        }
        return new Tuple<>(true, null);
    }

    /**
     * 免卡休班：清空班次时段、工作时间、休息时间与全天工时
     */
    public static void clearFieldValues(DynamicObject shiftDy) {
        // Fields are cleared in place. alldayhour becomes null rather than 0, so a later
        // setAllDayHour sees it as blank.
        shiftDy.getDynamicObjectCollection(ENTRY).clear();
        shiftDy.getDynamicObjectCollection("workentry").clear();
        shiftDy.getDynamicObjectCollection("restentry").clear();
        shiftDy.set("alldayhour", null);
    }

    /**
     * 导入保存前初始化：编码、名称必填，使用状态默认可用
     */
    public static Tuple<Boolean, String> importBeforeSaveInit(DynamicObject shiftDy) {
        // The checks run in order and stop at the first failure, so a row missing both fields
        // reports only the code.
        if (isBlank(shiftDy.getString("number"))) {
            return new Tuple<>(false, ResManager.loadKDString("请填写“编码”。", "ShiftCommonServiceHelper_4", PROJECT));
        }
        if (isBlank(shiftDy.getString("name"))) {
            return new Tuple<>(false, ResManager.loadKDString("请填写“名称”。", "ShiftCommonServiceHelper_5", PROJECT));
        }
        // Only a blank status is defaulted; any value already given is kept as it is.
        if (isBlank(shiftDy.getString("enable"))) {
            shiftDy.set("enable", "1");
        }
        return new Tuple<>(true, null);
    }

    /**
     * 全天工时为空时取各班次时段的工作时长之和
     */
    public static void setAllDayHour(DynamicObject shiftDy) {
        // An existing value is never recalculated here, even if the rows have changed since it was
        // set.
        if (isBlank(shiftDy.getString("alldayhour"))) {
            shiftDy.set("alldayhour", getWorkHours(shiftDy.getDynamicObjectCollection(ENTRY)));
        }
    }

    /**
     * 保存校验：非免卡休班的结束时间须晚于开始时间，且不超过24小时
     *
     * @return 错误提示，通过时为空
     */
    public static String saveValidate(DynamicObject shiftDy) {
        // Off shifts have no times, so they pass without any check.
        if (isOffNoTime(shiftDy)) {
            return null;
        }
        int start = toSeconds(shiftDy.getString("referencestartday"), shiftDy.getInt("shiftstart"));
        int end = toSeconds(shiftDy.getString("referenceendday"), shiftDy.getInt("shiftend"));
        if (end <= start) {
            return getEndBeforeStartTip();
        }
        // Exactly 86400 seconds is allowed. Example: a start on day A at 22:00 (-7200) and an end
        // on day C at 22:00 (165600) span 172800 and are rejected.
        if (end - start > DAY_SECONDS) {
            return ResManager.loadKDString("班次时长不能超过24小时。", "ShiftCommonServiceHelper_6", PROJECT);
        }
        return null;
    }

    private static String getEndBeforeStartTip() {
        return ResManager.loadKDString("班次结束时间须晚于开始时间。", "ShiftCommonServiceHelper_0", PROJECT);
    }

    /**
     * 休息时间（wtbd_breaktime）的开始、结束，按开始时间排序
     */
    private static List<int[]> getBreaks(DynamicObject shiftDy) {
        // Ids follow the restentry order and may repeat; duplicates give one break interval each.
        List<Object> ids = new ArrayList<>(4);
        shiftDy.getDynamicObjectCollection("restentry").forEach(rest -> ids.add(rest.getLong("resttimeid")));
        List<int[]> breaks = new ArrayList<>(ids.size());
        if (ids.isEmpty()) {
            return breaks;
        }
        Map<Long, DynamicObject> breakTimeMap = new HashMap<>(ids.size());
        // The ids are used as primary keys; a break that is not found is skipped in silence below,
        // instead of failing.
        for (DynamicObject breakTime : HRBaseServiceHelper.create("wtbd_breaktime").loadDynamicObjectArray(ids.toArray())) {
            breakTimeMap.put(breakTime.getLong("id"), breakTime);
        }
        for (Object id : ids) {
            DynamicObject breakTime = breakTimeMap.get(id);
            if (breakTime != null) {
                breaks.add(new int[]{toSeconds(breakTime.getString("refstartday"), breakTime.getInt("brestartdate")),
                        toSeconds(breakTime.getString("refendday"), breakTime.getInt("breenddate"))});
            }
        }
        // Sorting by start only; breaks that overlap are left to the cursor logic in
        // dealGenShiftOperation.
        breaks.sort(Comparator.comparingInt(rest -> rest[0]));
        return breaks;
    }

    /**
     * 参考日的时间换算为相对当天零点的秒数
     */
    private static int toSeconds(String refDay, int seconds) {
        // Any code other than LASTDAY or NEXTDAY, null included, counts as the same day.
        if (RefDateType.LASTDAY.code.equals(refDay)) {
            return seconds - DAY_SECONDS;
        }
        if (RefDateType.NEXTDAY.code.equals(refDay)) {
            return seconds + DAY_SECONDS;
        }
        return seconds;
    }

    private static void setTime(DynamicObject entry, String dayKey, String timeKey, int seconds) {
        // This inverts toSeconds. Example: -7200 is stored as day A with 79200, and 93600 as day C
        // with 7200.
        RefDateType refDay = seconds < 0 ? RefDateType.LASTDAY : seconds >= DAY_SECONDS ? RefDateType.NEXTDAY : RefDateType.TODAY;
        entry.set(dayKey, refDay.code);
        // toSeconds(code, 0) yields the day offset (-86400, 0 or 86400), so subtracting it returns
        // the time within that day.
        entry.set(timeKey, seconds - toSeconds(refDay.code, 0));
    }

    /**
     * 各班次时段工作时长之和（小时，两位小数）
     */
    private static BigDecimal getWorkHours(DynamicObjectCollection entries) {
        int seconds = 0;
        for (DynamicObject entry : entries) {
            // Each row adds end minus start on the shared scale, so a row that crosses midnight is
            // counted correctly, e.g. 22:00 A to 02:00 B is 7200 - (-7200) = 14400.
            seconds += toSeconds(entry.getString("endday"), entry.getInt("endtime"))
                    - toSeconds(entry.getString("startday"), entry.getInt("starttime"));
        }
        // Rounded half up to two places, e.g. 27000 seconds gives 7.50 and 100 seconds gives 0.03.
        return BigDecimal.valueOf(seconds).divide(BigDecimal.valueOf(3600), 2, RoundingMode.HALF_UP);
    }

    private static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }
}
