/*
 * Covers work-schedule operations. Generation fills one entry per day from a calendar model, a
 * shift mode, holidays and special-date adjustments. Other operations cover append modes, entry
 * updates, batch shift adjustment with a sync record, and the validators of date-type adjustments
 * and special dates. `BASE` and `STORED` are reseeded before every test, and helpers render
 * entries as compact day strings for comparison.
 */
package kd.wtc.wtbd.opplugin;

import static kd.wtc.wtbd.OperationTestSupport.errors;
import static kd.wtc.wtbd.OperationTestSupport.run;
import static kd.wtc.wtbd.OperationTestSupport.store;
import static kd.wtc.wtbd.OperationTestSupport.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;

class WorkScheduleOpTest {

    /** Date types 11 work, 12 rest, 13 holiday; shifts 31 day 09-18, 32 night 20-10 next day, 33 ended 2024-03-05, 34 23 the day before to 07. */
    private static final String BASE = "'wtbd_datetype':[{'id':11,'name':'工作日','dateproperty':{'id':1}},"
            + "{'id':12,'name':'休息日','dateproperty':{'id':2}},{'id':13,'name':'法定假日','dateproperty':{'id':3}}],"
            + "'wtbd_shift':[{'id':31,'name':'白班','shiftstart':32400,'referencestartday':'B','shiftend':64800,'referenceendday':'B','bsed':'2024-01-01','iscurrentversion':true},"
            + "{'id':32,'name':'夜班','shiftstart':72000,'referencestartday':'B','shiftend':36000,'referenceendday':'C','bsed':'2024-01-01','iscurrentversion':true},"
            + "{'id':33,'name':'旧班','shiftstart':32400,'shiftend':64800,'bsed':'2024-01-01','bsled':'2024-03-05'},"
            + "{'id':34,'shiftstart':82800,'referencestartday':'A','shiftend':25200,'referenceendday':'B'}],"
            + "'wtbd_holiday':[{'id':51,'name':'妇女节','datetype':13}],"
            + "'wtbd_holidayportfolioinfo':[{'id':71,'hp':61,'entryentity':[{'holidaydate':'2024-03-08','holiday':{'id':51,'datetype':13}}]}],"
            + "'wtbd_calendarmodel':[{'id':21,'wrokdaysetmode':'A'},{'id':22,'wrokdaysetmode':'B','cycperiodtxt':'1,1,0'}],"
            + "'wtbd_shiftmode':[{'id':41,'cyclemode':'w','entryentity':[{'shift':31},{'shift':31},{'shift':31},{'shift':31},{'shift':31},{'shift':32},{'shift':32}]},"
            + "{'id':42,'cyclemode':'d','entryentity':[{'shift':31},{'shift':34}]},"
            + "{'id':43,'cyclemode':'d','entryentity':[{'shift':33}]}],"
            + "'wtbd_specialdate':[{'id':81,'entryentity':[{'startdate':'2024-03-05','enddate':'2024-03-05'}]}],"
            + "'wtbd_datetypeadj':[{'id':91,'entryentity':[{'specialdate':81,'todatetype':12}]}]";

    /** Schedule 100, stored in draft with 2024-03-04 (shift 34, fine-tuned) and the holiday 2024-03-05. */
    private static final String STORED = ",'wtbd_workschedule':[{'id':100,'number':'WS','name':'排班','status':'A','wtbd_workscheduleentry':["
            + "{'workdate':'2024-03-04','datetype':11,'datepropertyid':1,'shiftid':34,'selfset':'1'},"
            + "{'workdate':'2024-03-05','datetype':13,'datepropertyid':3,'shiftid':31,'holidayid':'51'}]}]";

    /**
     * Opens a generation save with the `gendata` option and leaves the first data object unclosed,
     * for callers to complete.
     */
    private static final String GEN = "{'entity':'wtbd_workschedule','operation':'save','option':{'kd.wtc.wtbd.worckschdule.save.gendata':'true'},'data':[{";

    @BeforeEach
    void emptyStore() {
        store("{" + BASE + STORED + "}");
    }

    /**
     * Fixes the base date to 2024-03-04 and time zone 1. The calendar model and shift mode are
     * inserted raw, either as an id or as an object.
     */
    private static OperationResult generate(String fields, String start, String end, String calendarModel, String shiftMode) {
        return run(GEN + fields + "'basedate':'2024-03-04','genstarttime':'" + start + "','genendtime':'" + end
                + "','timezoneid':1,'calendarmodel':" + calendarModel + ",'shiftmode':" + shiftMode + "}]}");
    }

    private static DynamicObject schedule(String number) {
        // Calling `get()` on the empty `Optional` throws when no stored schedule has that number.
        return stored("wtbd_workschedule").stream().filter(d -> number.equals(d.getString("number"))).findFirst().get();
    }

    private static List<DynamicObject> entries(String number) {
        return schedule(number).getDynamicObjectCollection("wtbd_workscheduleentry");
    }

    private static String days(List<DynamicObject> entries, String... fields) {
        return entries.stream().map(e -> {
            // Characters 8–9 of the date string give the day of month, such as 04 for 2024-03-04.
            // Each requested field is then appended after a colon, with null shown as "null".
            StringBuilder sb = new StringBuilder(e.getString("workdate").substring(8, 10));
            for (String f : fields) {
                sb.append(':').append(e.getString(f));
            }
            return sb.toString();
        }).collect(Collectors.joining(" "));
    }

    @Test
    void generatingAWeekSavesOneEntryPerDay() {
        // Model 21 (mode A) makes Monday to Friday work and the weekend rest. Mode 41 assigns
        // shift 31 on weekdays and 32 at the weekend. Portfolio 61 turns 03-08 into holiday 51
        // with date type 13.
        OperationResult result = generate("'number':'G1','holidayportfolios':[{'fbasedataid_id':61}],", "2024-03-04", "2024-03-10", "21", "41");
        assertTrue(result.isSuccess(), errors(result).toString());
        List<DynamicObject> entries = entries("G1");
        assertEquals("04:11:1:31:null 05:11:1:31:null 06:11:1:31:null 07:11:1:31:null 08:13:3:31:51 09:12:2:32:null 10:12:2:32:null",
                days(entries, "datetype", "datepropertyid", "shiftid", "holidayid"));
        // 03-04 is a Monday and gets weekday 1, while Sunday 03-10 gets 7.
        assertEquals("1 7", entries.get(0).getString("weekday") + " " + entries.get(6).getString("weekday"));
        DynamicObject ws = schedule("G1");
        // The floor and ceiling dates record the generated range.
        assertEquals("2024-03-04 00:00:00", ws.getString("floorgendate"));
        assertEquals("2024-03-10 00:00:00", ws.getString("ceilinggendate"));
    }

    @Test
    void newSchedulesInOneSaveEachKeepTheirOwnEntries() {
        String common = "'basedate':'2024-03-04','timezoneid':1,'calendarmodel':21,'shiftmode':41}";
        // N1 covers 03-04 to 03-05 and N2 only 03-07. The rendered days show that entries do not
        // mix between records of one save.
        OperationResult result = run(GEN + "'number':'N1','genstarttime':'2024-03-04','genendtime':'2024-03-05'," + common
                + ",{'number':'N2','genstarttime':'2024-03-07','genendtime':'2024-03-07'," + common + "]}");
        assertTrue(result.isSuccess(), errors(result).toString());
        assertEquals("04 05", days(entries("N1")));
        assertEquals("07", days(entries("N2")));
    }

    @Test
    void customCycleAndShiftCycleCountFromBaseDateAndSpecialDatesAdjust() {
        OperationResult result = generate("'number':'G2',", "2024-03-05", "2024-03-08", "22", "{'id':42,'datetypeadj':{'id':91}}");
        assertTrue(result.isSuccess(), errors(result).toString());
        // base 03-04: cycle 1,1,0 gives 05 work (adjusted to rest), 06 rest, 07 and 08 work; shifts alternate 31, 34 from 03-04
        assertEquals("05:12:2:11:1:34 06:12:2:0:0:31 07:11:1:0:0:34 08:11:1:0:0:31",
                days(entries("G2"), "datetype", "datepropertyid", "oridatetype", "oridatepropertyid", "shiftid"));
    }

    @Test
    void generationRejectsShiftsOutOfEffectOrOverlapping() {
        // Shift 33 ended on 03-05, so the 03-06 and 03-07 entries are rejected, while 03-04 and
        // 03-05 pass.
        OperationResult ended = generate("'number':'G3',", "2024-03-04", "2024-03-07", "21", "43");
        assertEquals(Arrays.asList("工作日期2024-03-06不在班次“旧班”的生效日期范围内。", "工作日期2024-03-07不在班次“旧班”的生效日期范围内。"),
                errors(ended));
        // The Sunday night shift ends at 10:00 on 03-11, after Monday's shift 31 starts at 09:00.
        // The Saturday and Sunday nights do not overlap each other.
        OperationResult overlap = generate("'number':'G4',", "2024-03-09", "2024-03-11", "21", "41");
        assertEquals(Arrays.asList("工作日期2024-03-10与2024-03-11的班次时间存在重叠。"), errors(overlap));
    }

    @Test
    void appendModeBKeepsStoredDaysAndDefaultModeReplacesThem() {
        // Mode B keeps stored 03-04 with shift 34 and its `selfset` flag, and adds 03-06.
        OperationResult keep = generate("'id':100,'appendmode':'B',", "2024-03-04", "2024-03-06", "21", "41");
        assertTrue(keep.isSuccess(), errors(keep).toString());
        assertEquals("04:34:1 05:31:0 06:31:0", days(entries("WS"), "shiftid", "selfset"));
        // Mode C regenerates only 03-04, replacing it with shift 31 and clearing `selfset`. The
        // days 03-05 and 03-06 remain from the earlier run.
        OperationResult replace = generate("'id':100,'appendmode':'C',", "2024-03-04", "2024-03-04", "21", "41");
        assertTrue(replace.isSuccess(), errors(replace).toString());
        assertEquals("04:31:0 05:31:0 06:31:0", days(entries("WS"), "shiftid", "selfset"));
        // A schedule whose status is not draft cannot take generated data, and this check reports
        // first.
        OperationResult notDraft = run(GEN + "'id':100,'status':'C'}]}");
        assertTrue(errors(notDraft).get(0).contains("非暂存态"));
    }

    @Test
    void updateEntryWritesOntoStoredDayAndKeepsHolidays() {
        // The `updateentry` option matches incoming entries to stored days by work date.
        String update = "{'entity':'wtbd_workschedule','operation':'save','option':{'kd.wtc.wtbd.worckschdule.save.updateentry':'true'},"
                + "'data':[{'id':100,'wtbd_workscheduleentry':[";
        OperationResult ok = run(update + "{'workdate':'2024-03-04','shiftid':31,'datetype':12}]}]}");
        assertTrue(ok.isSuccess(), errors(ok).toString());
        // Changing 03-04 to type 12 sets date property 2 and keeps the previous 11/1 in the
        // original-type fields. 03-05 is left alone.
        assertEquals("04:31:12:2:11:1 05:31:13:3:null:null",
                days(entries("WS"), "shiftid", "datetype", "datepropertyid", "oridatetype", "oridatepropertyid"));
        OperationResult holiday = run(update + "{'workdate':'2024-03-05','shiftid':32,'datetype':11,'holidayid':'51'}]}]}");
        assertFalse(holiday.isSuccess());
        assertEquals(1, errors(holiday).size());
        // Skipping the 9 characters "04:31:12 " leaves 03-05's part, which is unchanged after the
        // rejected update.
        assertEquals("05:31:13", days(entries("WS"), "shiftid", "datetype").substring(9));
    }

    @Test
    void batchAdjustChangesShiftInRangeAndSavesSyncRecord() {
        // Only stored days inside 03-05..03-09 change, so 03-04 keeps shift 34 and no entries are
        // added for 03-06 to 03-09. One F record logs 白班→夜班 for 03-05.
        OperationResult adjusted = run("{'entity':'wtbd_workschedule','operation':'batchadjust','option':{'adjdata':{'entryentity1':["
                + "{'startdate':'2024-03-05','enddate':'2024-03-09','shift':{'id':32,'name':'夜班'}}]}},'data':[{'id':100}]}");
        assertTrue(adjusted.isSuccess(), errors(adjusted).toString());
        assertEquals("04:34 05:32", days(entries("WS"), "shiftid"));
        List<DynamicObject> records = stored("wtbd_calsyncrecord");
        assertEquals(1, records.size());
        assertEquals("F 白班 夜班 2024-03-05 00:00:00", records.get(0).getString("synctype") + " " + records.get(0).getString("syncbefore")
                + " " + records.get(0).getString("syncafter") + " " + records.get(0).getString("syncdate"));
        // Without `adjdata` the adjustment fails and adds no second record.
        OperationResult noData = run("{'entity':'wtbd_workschedule','operation':'batchadjust','data':[{'id':100}]}");
        assertFalse(noData.isSuccess());
        assertEquals(1, stored("wtbd_calsyncrecord").size());
    }

    @Test
    void dateTypeAdjustmentRejectsSpecialDateTwiceAndMissingFields() {
        OperationResult twice = run("{'entity':'wtbd_datetypeadj','operation':'save','data':[{'number':'A1','entryentity':["
                + "{'specialdate':81,'todatetype':12},{'specialdate':{'id':81},'todatetype':11},{'todatetype':11},{'specialdate':82}]}]}");
        assertEquals(Arrays.asList("第2行：特殊日期已在第1行使用，同一特殊日期只能设置一次。", "第3行：特殊日期不能为空。", "第4行：调整后日期类型不能为空。"),
                errors(twice));
        // Only seeded adjustment 91 remains.
        assertEquals(1, stored("wtbd_datetypeadj").size());
    }

    @Test
    void specialDatesRejectOverlapAndBadRanges() {
        OperationResult result = run("{'entity':'wtbd_specialdate','operation':'save','data':["
                + "{'number':'S1','entryentity':[{'startdate':'2024-05-01','enddate':'2024-05-05'},{'startdate':'2024-05-05','enddate':'2024-05-07'}]},"
                + "{'number':'S2','entryentity':[{'startdate':'2024-05-09','enddate':'2024-05-08'},{'startdate':'2024-06-01'}]},"
                + "{'number':'S3','entryentity':[{'startdate':'2024-05-01','enddate':'2024-05-05'},{'startdate':'2024-05-06','enddate':'2024-05-06'}]}]}");
        assertEquals(Arrays.asList("时间段存在重叠，请修改。", "第1行：开始日期不能晚于结束日期。", "第2行：开始日期和结束日期不能为空。"), errors(result));
        // The filter excludes seeded special date 81, leaving only what this save stored.
        assertEquals(Arrays.asList("S3"), stored("wtbd_specialdate").stream().filter(d -> d.getLong("id") != 81)
                .map(d -> d.getString("number")).collect(Collectors.toList()));
    }
}
