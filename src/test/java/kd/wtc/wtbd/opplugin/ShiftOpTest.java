/*
 * Covers two save paths for shifts. In the import path, a shift is split at its break times into
 * rows drawn from a custom period set, punches come from the card-point config, and hours are
 * derived. In the transfer path, multi-segment source shifts become break times and audited
 * shifts, but only under the `syncData` option. Times are seconds of the day, and day tags A, B
 * and C stand for the day before, the same day and the next day. `@BeforeEach` seeds periods,
 * breaks and punches for every test.
 */
package kd.wtc.wtbd.opplugin;

import static kd.wtc.wtbd.OperationTestSupport.errors;
import static kd.wtc.wtbd.OperationTestSupport.run;
import static kd.wtc.wtbd.OperationTestSupport.store;
import static kd.wtc.wtbd.OperationTestSupport.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;

class ShiftOpTest {

    /**
     * Periods 11 and 12 belong to parent 1 and are stored with index 2 first. Period 13 belongs to
     * another parent. Break 21 spans 43200–46800 and break 22 spans 68400–70200, both on day B.
     */
    private static final String BASE_STORE = "'wtbd_shiftperiod':["
            + "{'id':12,'parent':{'id':1},'index':2,'number':'SP02','name':'时段2'},"
            + "{'id':11,'parent':{'id':1},'index':1,'number':'SP01','name':'时段1'},"
            + "{'id':13,'parent':{'id':9},'index':1,'number':'X01','name':'其他'}],"
            + "'wtbd_breaktime':[{'id':21,'number':'BT12','name':'午休','brestartdate':43200,'refstartday':'B','breenddate':46800,'refendday':'B'},"
            + "{'id':22,'number':'BT19','name':'晚休','brestartdate':68400,'refstartday':'B','breenddate':70200,'refendday':'B'}]";

    /**
     * Config 31's row 311 is tagged B and row 312 is tagged A. Tests below expect 312 as the start
     * punch and 311 as the end punch.
     */
    private static final String PUNCHES = ",'wtbd_cardpointconfig':[{'id':31,'name':'标准卡点','entryentity':["
            + "{'id':311,'shifttbprop':'B'},{'id':312,'shifttbprop':'A'}]}]";

    @BeforeEach
    void baseData() {
        store("{" + BASE_STORE + PUNCHES + "}");
    }

    /**
     * Marks the save as an import through `ishrimport`, the path that builds period rows and
     * punches.
     */
    private static OperationResult importShifts(String... shifts) {
        return run("{'entity':'wtbd_shift','operation':'save','option':{'ishrimport':'true'},'data':["
                + String.join(",", shifts) + "]}");
    }

    private static Map<String, DynamicObject> storedByNumber(String entity) {
        // `Collectors.toMap` throws on a repeated number, so each test's numbers must be unique.
        return stored(entity).stream().collect(Collectors.toMap(dy -> dy.getString("number"), Function.identity()));
    }

    @Test
    void importedShiftIsSplitAtItsBreakIntoPeriodsWithPunches() {
        // S01 runs 32400–64800 with break 21 inside. S02 ends before it starts on the same day and
        // is rejected.
        OperationResult result = importShifts(
                "{'number':'S01','name':'白班','shiftstart':32400,'shiftend':64800,'referenceendday':'B',"
                        + "'fixpunchcard':true,'restentry':[{'resttimeid':21}]}",
                "{'number':'S02','name':'反班','shiftstart':64800,'shiftend':32400,'referenceendday':'B'}");
        assertEquals(Arrays.asList("班次结束时间须晚于开始时间。"), errors(result));
        List<DynamicObject> shifts = stored("wtbd_shift");
        assertEquals(1, shifts.size());
        DynamicObject shift = shifts.get(0);
        assertEquals("S01", shift.getString("number"));
        assertEquals("1", shift.getString("enable"));
        // 9 hours from 32400 to 64800, minus the one-hour break, gives 8.
        assertEquals(0, new BigDecimal("8").compareTo(shift.getBigDecimal("alldayhour")));
        List<DynamicObject> rows = shift.getDynamicObjectCollection("entryentity");
        assertEquals(2, rows.size());
        // The break at 43200–46800 cuts the shift into these two rows.
        int[][] times = {{32400, 43200}, {46800, 64800}};
        for (int idx = 0; idx < 2; idx++) {
            DynamicObject row = rows.get(idx);
            // Rows take parent 1's periods by index (11, then 12), not in their stored order.
            assertEquals(11 + idx, row.getLong("shiftperiod.id"));
            assertEquals(times[idx][0], row.getInt("starttime"));
            assertEquals(times[idx][1], row.getInt("endtime"));
            // Row 312 (tag A) fills the start punch, row 311 (tag B) fills the end punch, and the
            // header's `fixpunchcard` is copied onto each row.
            assertEquals(312, row.getLong("startpunch"));
            assertEquals(311, row.getLong("endpunch"));
            assertTrue(row.getBoolean("fixpunchcard"));
        }
    }

    @Test
    void importKeepsUserHoursClearsOffShiftsAndRejectsWhatItCannotBuild() {
        // N01 ends on the next day and supplies its own hours. OFF is a rest shift carrying stray
        // rows. E01's break 22 lies outside 32400–64800. E02 needs three rows but parent 1 has
        // only two periods. E03 runs 28800 to 32400 on the next day, which is 25 hours. The last
        // shift has an empty number.
        OperationResult result = importShifts(
                "{'number':'N01','name':'夜班','shiftstart':79200,'shiftend':25200,'referenceendday':'C','alldayhour':7.5}",
                "{'number':'OFF','name':'休息','isoff':'1','alldayhour':8,'restentry':[{'resttimeid':21}],"
                        + "'entryentity':[{'starttime':1,'endtime':2}]}",
                "{'number':'E01','name':'晚休在外','shiftstart':32400,'shiftend':64800,'referenceendday':'B','restentry':[{'resttimeid':22}]}",
                "{'number':'E02','name':'三段','shiftstart':28800,'shiftend':79200,'referenceendday':'B',"
                        + "'restentry':[{'resttimeid':21},{'resttimeid':22}]}",
                "{'number':'E03','name':'超长','shiftstart':28800,'shiftend':32400,'referenceendday':'C'}",
                "{'number':'','name':'无编码','shiftstart':32400,'shiftend':36000,'referenceendday':'B'}");
        // One message per rejected shift, in batch order, so only N01 and OFF are stored.
        assertEquals(Arrays.asList("休息时间须在班次开始时间与结束时间之内。", "班次时段不足：需要3个，已维护2个。",
                "班次时长不能超过24小时。", "请填写“编码”。"), errors(result));
        Map<String, DynamicObject> shifts = storedByNumber("wtbd_shift");
        assertEquals(2, shifts.size());
        DynamicObject night = shifts.get("N01");
        // The supplied 7.5 is kept rather than recomputed.
        assertEquals(0, new BigDecimal("7.5").compareTo(night.getBigDecimal("alldayhour")));
        DynamicObject nightRow = night.getDynamicObjectCollection("entryentity").get(0);
        // Without breaks the single row ends where the shift ends, on day C at 25200.
        assertEquals("C", nightRow.getString("endday"));
        assertEquals(25200, nightRow.getInt("endtime"));
        DynamicObject off = shifts.get("OFF");
        // A rest shift has its rows, breaks and hours cleared.
        assertTrue(off.getDynamicObjectCollection("entryentity").isEmpty());
        assertTrue(off.getDynamicObjectCollection("restentry").isEmpty());
        assertEquals(0, BigDecimal.ZERO.compareTo(off.getBigDecimal("alldayhour")));

        // Reseeding the store with a config that has only row 311 (tag B) leaves no start punch to
        // assign.
        store("{" + BASE_STORE + ",'wtbd_cardpointconfig':[{'id':31,'entryentity':[{'id':311,'shifttbprop':'B'}]}]}");
        OperationResult noOnDuty = importShifts("{'number':'S01','name':'白班','shiftstart':32400,'shiftend':64800,'referenceendday':'B'}");
        assertEquals(Arrays.asList("卡点配置缺少上班卡或下班卡，无法补全打卡卡点。"), errors(noOnDuty));
    }

    @Test
    void syncTransferSavesBreakTimesAndAuditedShiftsOnce() {
        // H02 already exists as audited id 900. Break 950 is named in the form that an 18:00–18:30
        // gap produces.
        store("{'wtbd_shift':[{'id':900,'number':'H02','name':'旧班次','status':'C','enable':'1'}],"
                + "'wtbd_breaktime':[{'id':950,'number':'BTX','name':'休息时间_当天18:00:00~当天18:30:00',"
                + "'brestartdate':64800,'refstartday':'B','breenddate':66600,'refendday':'B'}]}");
        // H01's segments arrive out of order, H02's number clashes with the stored shift, and H03
        // leaves an 18:00–18:30 gap.
        String sources = "'data':["
                + "{'id':10,'number':'H01','name':'白班','enable':'1','entryentity':["
                + "{'pretimedaytype':'1','pretime':'13:00','nexttimedaytype':'1','nexttime':'18:00'},"
                + "{'pretimedaytype':'1','pretime':'09:00','nexttimedaytype':'1','nexttime':'12:00'}]},"
                + "{'id':20,'number':'H02','name':'新班次','enable':'1','entryentity':["
                + "{'pretimedaytype':'1','pretime':'08:00','nexttimedaytype':'1','nexttime':'17:00'}]},"
                + "{'id':30,'number':'H03','name':'晚班','enable':'1','entryentity':["
                + "{'pretimedaytype':'1','pretime':'10:00','nexttimedaytype':'1','nexttime':'18:00'},"
                + "{'pretimedaytype':'1','pretime':'18:30','nexttimedaytype':'1','nexttime':'22:00'}]}]}";
        // Without the `syncData` option, transfer saves nothing, and the seeded counts stay at 1
        // and 1.
        assertTrue(run("{'entity':'wtbd_shrshift','operation':'transfer'," + sources).isSuccess());
        assertEquals(1, stored("wtbd_shift").size());
        assertEquals(1, stored("wtbd_breaktime").size());

        OperationResult result = run("{'entity':'wtbd_shrshift','operation':'transfer',"
                + "'option':{'hrinvokerparam#operate':'syncData'}," + sources);
        assertTrue(result.isSuccess());
        // All three source ids are reported as successes, including 20, whose number already
        // existed.
        assertEquals(Arrays.asList(10L, 20L, 30L), result.getSuccessPkIds());

        Map<String, DynamicObject> breakTimes = storedByNumber("wtbd_breaktime");
        assertEquals(2, breakTimes.size());
        // H01's gap between 12:00 and 13:00 yields one new break with a number built from its tags
        // and times, lasting 60 minutes.
        DynamicObject lunch = breakTimes.get("M_B12:00:00_B13:00:00");
        assertEquals(60, lunch.getInt("breakminute"));

        Map<String, DynamicObject> shifts = storedByNumber("wtbd_shift");
        assertEquals(3, shifts.size());
        // Stored H02 keeps its name and id, so an existing number is not overwritten.
        assertEquals("旧班次", shifts.get("H02").getString("name"));
        assertEquals(900, shifts.get("H02").getLong("id"));
        DynamicObject day = shifts.get("H01");
        assertEquals("C", day.getString("status"));
        // After sorting, the start comes from the 09:00 segment (32400) and the end from the 18:00
        // segment (64800).
        assertEquals(32400, day.getInt("shiftstart"));
        assertEquals(64800, day.getInt("shiftend"));
        assertEquals(lunch.getLong("id"), day.getDynamicObjectCollection("restentry").get(0).getLong("resttimeid"));
        // 名称相同的已有休息时间不再新建，班次引用已有的
        DynamicObject late = shifts.get("H03");
        assertEquals("C", late.getString("status"));
        assertEquals(950, late.getDynamicObjectCollection("restentry").get(0).getLong("resttimeid"));
        // No break is created for H03's gap, since it reuses 950.
        assertFalse(breakTimes.containsKey("M_B18:00:00_B18:30:00"));
    }

    @Test
    void overnightSingleSegmentMiddlePointIsOnTheDayItFallsOn() {
        // No periods or punches are seeded, and the transfer path still succeeds without them.
        store("{}");
        assertTrue(run("{'entity':'wtbd_shrshift','operation':'transfer','option':{'hrinvokerparam#operate':'syncData'},"
                + "'data':[{'id':1,'number':'N1','name':'夜班','enable':'1','entryentity':[{'pretimedaytype':'1',"
                + "'pretime':'22:00','nexttimedaytype':'2','nexttime':'06:00'}]},{'id':2,'number':'N2','name':'晚班',"
                + "'enable':'1','entryentity':[{'pretimedaytype':'1','pretime':'20:00','nexttimedaytype':'2',"
                + "'nexttime':'02:00'}]}]}").isSuccess());
        Map<String, DynamicObject> shifts = storedByNumber("wtbd_shift");
        // N1 runs 22:00 to 06:00; adding half of 8 hours gives 02:00 next day, which is 7200 with
        // tag C. N2 runs 20:00 to 02:00; adding 3 hours gives 23:00 the same day, which is 82800
        // with tag B.
        assertEquals(Arrays.asList(7200, "C", 82800, "B"), Arrays.asList(shifts.get("N1").getInt("middlepoint"),
                shifts.get("N1").getString("refmiddlepoint"), shifts.get("N2").getInt("middlepoint"),
                shifts.get("N2").getString("refmiddlepoint")));
    }
}
