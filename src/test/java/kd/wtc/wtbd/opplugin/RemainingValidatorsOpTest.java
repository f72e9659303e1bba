/*
 * Exercises the save and delete validators of several basic-data entities. Each test seeds an
 * in-memory store, runs a save or delete request written as single-quoted JSON, compares the
 * returned error messages in order, then reads the stored rows back. The row counts show that one
 * rejected record does not stop the valid records of the same batch from being saved.
 * `@BeforeEach` empties the store, so each test sees only the data it seeds.
 */
package kd.wtc.wtbd.opplugin;

import static kd.wtc.wtbd.OperationTestSupport.errors;
import static kd.wtc.wtbd.OperationTestSupport.run;
import static kd.wtc.wtbd.OperationTestSupport.store;
import static kd.wtc.wtbd.OperationTestSupport.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;

class RemainingValidatorsOpTest {

    @BeforeEach
    void emptyStore() {
        // Resets the store so rows seeded or saved by one test never reach the next.
        store("{}");
    }

    /**
     * Builds a save request from comma-joined records. For example, `save("x", "{'name':'A'}")`
     * yields `{'entity':'x','operation':'save','data':[{'name':'A'}]}`.
     */
    private static String save(String entity, String records) {
        return "{'entity':'" + entity + "','operation':'save','data':[" + records + "]}";
    }

    @Test
    void originTimeNamesUniqueAndPresetsKept() {
        // These seven entities share the same rules: names must be unique against stored rows and
        // within the batch, and preset rows cannot be deleted.
        for (String entity : new String[]{"wtbd_attstatus", "wtbd_attstatusconfig", "wtbd_cardpointconfig",
                "wtbd_documentidentity", "wtbd_freepointmark", "wtbd_projectmapconfig", "wtbd_timelabel"}) {
            // Seeds id 1 as a system preset and id 2 as a user-built row, named so that the batch
            // below can clash with each.
            store("{'" + entity + "':[{'id':1,'name':'预置','issyspreset':true},{'id':2,'name':'自建'}]}");
            // The new `自建` clashes with stored id 2, but the record carrying id 2 is not reported
            // against its own row. The two new `新建` records produce a single message, not one per
            // record.
            assertEquals(Arrays.asList("名称“自建”已存在，请修改。", "名称“新建”已存在，请修改。"), errors(run(save(entity,
                    "{'name':'自建'},{'id':2,'name':'自建'},{'name':'新建'},{'name':'新建'}"))), entity);
            // Only the preset row is refused, and its message quotes the preset's name. Deleting
            // id 2 raises nothing.
            assertEquals(Collections.singletonList("“预置”为系统预置数据，不允许删除。"),
                    errors(run("{'entity':'" + entity + "','operation':'delete','data':[{'id':1},{'id':2}]}")), entity);
            // Packs the first stored id and the row count into one list, so a single assertion
            // checks both.
            assertEquals(Arrays.asList(1L, 2L), Arrays.asList(stored(entity).get(0).getLong("id"),
                    (long) stored(entity).size()), entity);
        }
    }

    @Test
    void originTimeEntryRowsNeedValueAndDistinctPair() {
        // Entry rows are numbered from 1. Row 2 lacks `exceptiontype`. Row 3 repeats row 1's
        // (`shifttbprop`, `tbpcrelid`) pair `('1',2)`, and only the later row is reported.
        assertEquals(Arrays.asList("分录第2行：请填写“异常类型”。", "分录第3行：“班次时段属性”和“关联时段”与其他行重复。"),
                errors(run(save("wtbd_cardpointconfig", "{'name':'C','entryentity':[{'shifttbprop':'1','tbpcrelid':2,"
                        + "'exceptiontype':'A'},{'shifttbprop':'1','tbpcrelid':3},{'shifttbprop':'1','tbpcrelid':2,'exceptiontype':'B'}]}"))));
        // Row 1 is reported for its missing status. Row 2 repeats row 1's pair (`dateattr` 1,
        // `shifttbprop` '1'). Row 3 differs in `dateattr` and passes.
        assertEquals(Arrays.asList("分录第1行：请填写“考勤状态”。", "分录第2行：“日期属性”和“班次时段属性”与其他行重复。"),
                errors(run(save("wtbd_projectmapconfig", "{'name':'P','entryentity':[{'dateattr':1,'shifttbprop':'1'},"
                        + "{'dateattr':1,'shifttbprop':'1','attstsid':5},{'dateattr':2,'shifttbprop':'1','attstsid':5}]}"))));
        // The same `dateattr` with a different `shifttbprop` counts as a distinct pair, and
        // `attstsid` may repeat across rows.
        assertTrue(run(save("wtbd_projectmapconfig", "{'name':'P','entryentity':[{'dateattr':1,'shifttbprop':'1','attstsid':5},"
                + "{'dateattr':1,'shifttbprop':'2','attstsid':5}]}")).isSuccess());
    }

    @Test
    void headerRulesOfAttItemDateTypeCySetAndTakeCardRule() {
        // Seeds display code W on id 1, so a new W clashes while a resave of id 1 does not.
        store("{'wtbd_datetype':[{'id':1,'displaycode':'W','dateproperty':1}]}");
        // Only datatype B requires a unit, so I1 fails while I2 (with a unit) and I3 (datatype A)
        // are saved.
        assertEquals(Collections.singletonList("数据类型为数值时，请填写“单位”。"), errors(run(save("wtbd_attitem",
                "{'number':'I1','datatype':'B'},{'number':'I2','datatype':'B','unit':'hour'},{'number':'I3','datatype':'A'}"))));
        // R lacks a date property, the new W clashes with stored id 1, id 1 itself passes, and the
        // repeated D is reported once.
        assertEquals(Arrays.asList("请填写“日期属性”。", "显示编码“W”已存在，请修改。", "显示编码“D”已存在，请修改。"),
                errors(run(save("wtbd_datetype", "{'displaycode':'R'},{'displaycode':'W','dateproperty':2},"
                + "{'id':1,'displaycode':'W','dateproperty':1},{'displaycode':'D','dateproperty':3},{'displaycode':'D','dateproperty':3}"))));
        // The check is `gapint` below 1, so 0 fails and 1 passes.
        assertEquals(Collections.singletonList("“周期间隔”不能小于1。"),
                errors(run(save("wtbd_cyset", "{'gapint':0},{'gapint':1}"))));
        // Each negative field of T1 gets its own message, labelled by the field key. A zero
        // `earlymin` is accepted.
        assertEquals(Arrays.asList("“latemin”不能为负数。", "“rate”不能为负数。"), errors(run(save("wtbd_takecardrule",
                "{'name':'T1','latemin':-5,'earlymin':0,'rate':-0.5},{'name':'T2','latemin':5,'rate':1.5}"))));
        // Counts follow from the batches above. `attitem`: I2 + I3 = 2. `datetype`: stored id 1
        // plus the first D = 2. `cyset` and `takecardrule`: one passing record each.
        assertEquals(Arrays.asList(2, 2, 1, 1), Arrays.asList(stored("wtbd_attitem").size(), stored("wtbd_datetype").size(),
                stored("wtbd_cyset").size(), stored("wtbd_takecardrule").size()));
    }

    @Test
    void timeTypeRangesBeginBeforeEndWithoutOverlap() {
        // Fixed row 1 runs from 79200 to 7200 but ends on day tag C against start tag B, so it
        // passes. Row 2 has the same times without tags and fails. Week row 1: range 2 has begin
        // == end, and range 3 (36000–46800) overlaps range 1 (28800–43200). The zeros in range 4
        // are not reported, because only `timerangecount` ranges are checked. Disabled row 2 is
        // not checked at all.
        assertEquals(Arrays.asList("固定时间第2行：开始时间应早于结束时间。", "周分录第1行第2个时间段：开始时间应早于结束时间。",
                "周分录第1行第3个时间段与第1个时间段重叠。"), errors(run(save("wtbd_timetype", "{'fixtimeentity':["
                + "{'begintime':79200,'stagdate':'B','endtime':7200,'etagdate':'C'},{'begintime':79200,'endtime':7200}],"
                + "'weekentry':[{'dayenable':true,'timerangecount':3,'start1':28800,'end1':43200,'start2':50400,'end2':50400,"
                + "'start3':36000,'end3':46800,'start4':0,'end4':0},{'dayenable':false,'timerangecount':1,'start1':9,'end1':1}]}"))));
        // Ranges that merely touch (the first ends and the second starts at 43200) do not count as
        // overlapping.
        assertTrue(run(save("wtbd_timetype", "{'weekentry':[{'dayenable':true,'timerangecount':2,'start1':28800,'end1':43200,"
                + "'start2':43200,'end2':64800}]}")).isSuccess());
    }

    @Test
    void roundModesNeedTheirFieldsAndClearTheOther() {
        // Mode 1 requires a rounding function, and mode 2 requires at least one entry row.
        assertEquals(Arrays.asList("统一设置时，请填写“取整方式”。", "明细设置时，请至少填写一行分录。"),
                errors(run(save("wtbd_round", "{'settingmode':'1'},{'settingmode':'2'}"))));
        // Each valid record also carries the other mode's fields, to show what the save discards.
        assertTrue(run(save("wtbd_round", "{'settingmode':'1','function':'up','accuracy':5,'entryentity':[{'targetvalue':3}]},"
                + "{'settingmode':'2','function':'up','accuracy':5,'entryentity':[{'isoriginvalue':true,'targetvalue':3}]}")).isSuccess());
        DynamicObject whole = stored("wtbd_round").get(0);
        DynamicObject detail = stored("wtbd_round").get(1);
        // Mode 1 keeps `function` and `accuracy` and drops its entry rows.
        assertEquals(Arrays.asList("up", 5, 0), Arrays.asList(whole.getString("function"), whole.getInt("accuracy"),
                whole.getDynamicObjectCollection("entryentity").size()));
        // Mode 2 clears `function`.
        assertNull(detail.get("function"));
        // Mode 2 resets `accuracy` to 0, and a row flagged `isoriginvalue` has its target value
        // zeroed.
        assertEquals(Arrays.asList(0, 0), Arrays.asList(detail.getInt("accuracy"),
                detail.getDynamicObjectCollection("entryentity").get(0).getInt("targetvalue")));
        // With `modeltypeforwf` set to `list`, a mode 1 record without a function still saves, so
        // these checks do not run under that option.
        assertTrue(run("{'entity':'wtbd_round','operation':'save','option':{'modeltypeforwf':'list'},"
                + "'data':[{'settingmode':'1'}]}").isSuccess());
    }

    @Test
    void sceneFieldConfigNeedsNumberNameAndBelongObjectInCategoryTwo() {
        // Category 2 reports missing number and name together in one message. S2 (category 2)
        // still needs `belongobj`, while S3 (category 1) does not, so only S3 is stored.
        assertEquals(Arrays.asList("请填写“编码”、“名称”。", "请填写“belongobj”。"), errors(run(save("wtbd_scenefieldcfg",
                "{'category':'2'},{'number':'S2','name':'场景','category':'2'},{'number':'S3','name':'场景','category':'1'}"))));
        assertEquals(1, stored("wtbd_scenefieldcfg").size());
    }
}
