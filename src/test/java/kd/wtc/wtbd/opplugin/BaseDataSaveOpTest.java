/*
 * Runs save requests against an empty store and checks both the messages and what gets stored. It
 * covers calendar models, shift modes, break times and configuration combinations.
 */
package kd.wtc.wtbd.opplugin;

import static kd.wtc.wtbd.OperationTestSupport.errors;
import static kd.wtc.wtbd.OperationTestSupport.run;
import static kd.wtc.wtbd.OperationTestSupport.store;
import static kd.wtc.wtbd.OperationTestSupport.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.entity.operate.result.OperationResult;

class BaseDataSaveOpTest {

    /**
     * Each test starts from an empty store, so stored() only sees what that test saved.
     */
    @BeforeEach
    void emptyStore() {
        store("{}");
    }

    @Test
    void calendarModelCustomCycleMustMatchLoopFactor() {
        // Three comma-separated values under loop mode A with factor 1 are expected to give one
        // format error. Seven values under the same mode and factor save.
        OperationResult wrong = run("{'entity':'wtbd_calendarmodel','operation':'save','data':[{'number':'C1',"
                + "'wrokdaysetmode':'B','cycperiodtxt':'1,1,0','loopmode':'A','loopfactor':1}]}");
        assertEquals(1, errors(wrong).size());
        assertTrue(errors(wrong).get(0).contains("格式错误"));
        // Two values fit loop mode B with factor 2, so the format passes. None of them is 1, so
        // the no-work-day message is expected.
        OperationResult noWorkDay = run("{'entity':'wtbd_calendarmodel','operation':'save','data':[{'number':'C2',"
                + "'wrokdaysetmode':'B','cycperiodtxt':'0,0','loopmode':'B','loopfactor':2}]}");
        assertTrue(errors(noWorkDay).get(0).contains("至少需要设置一个工作日"));
        OperationResult right = run("{'entity':'wtbd_calendarmodel','operation':'save','data':[{'number':'C3',"
                + "'wrokdaysetmode':'B','cycperiodtxt':'1,1,1,1,1,0,0','loopmode':'A','loopfactor':1}]}");
        assertTrue(right.isSuccess());
        assertEquals("C3", stored("wtbd_calendarmodel").get(0).getString("number"));
    }

    @Test
    void weeklyShiftModeRejectsPostponedHolidays() {
        // A weekly cycle with an entry using holhandlemethod B gets exactly one error. The daily
        // cycle below saves with B.
        OperationResult postponed = run("{'entity':'wtbd_shiftmode','operation':'save','data':[{'cyclemode':'w',"
                + "'handleholiday':true,'holhandleentry':[{'holhandlemethod':'A'},{'holhandlemethod':'B'}]}]}");
        assertEquals(1, errors(postponed).size());
        OperationResult otherMode = run("{'entity':'wtbd_shiftmode','operation':'save','data':[{'cyclemode':'d',"
                + "'handleholiday':'1','holhandleentry':[{'holhandlemethod':'B'}]}]}");
        assertTrue(otherMode.isSuccess());
    }

    @Test
    void breakTimeMinutesAcrossMidnightAndEndBeforeStart() {
        // The end value 3600 is below the start 82800, but the end reference day differs (C
        // against B). The save succeeds and stores 120 break minutes.
        OperationResult acrossMidnight = run("{'entity':'wtbd_breaktime','operation':'save','data':[{'number':'B1',"
                + "'brestartdate':82800,'refstartday':'B','breenddate':3600,'refendday':'C'}]}");
        assertTrue(acrossMidnight.isSuccess());
        assertEquals(120, stored("wtbd_breaktime").get(0).getInt("breakminute"));
        // With the same reference day and the end value below the start, the save is rejected with
        // the 应早于 message.
        OperationResult endBeforeStart = run("{'entity':'wtbd_breaktime','operation':'save','data':[{'number':'B2',"
                + "'brestartdate':46800,'refstartday':'B','breenddate':43200,'refendday':'B'}]}");
        assertFalse(endBeforeStart.isSuccess());
        assertTrue(errors(endBeforeStart).get(0).contains("应早于"));
        // A missing end value (-1, no reference days) gives exactly one error. The store still
        // holds only B1, so neither rejected record was written.
        OperationResult missingEnd = run("{'entity':'wtbd_breaktime','operation':'save','data':[{'number':'B3',"
                + "'brestartdate':46800,'breenddate':-1}]}");
        assertEquals(1, errors(missingEnd).size());
        assertEquals(1, stored("wtbd_breaktime").size());
    }

    @Test
    void confCombinRejectsCountryUsedByAnotherRecord() {
        // CC1 is in use (datastatus 1) with countries 3 and 2. OLD has datastatus -1 and country
        // 7.
        store("{'wtbd_confcombin':[{'id':1,'boid':1,'number':'CC1','datastatus':'1','countryid':["
                + "{'fbasedataid_id':3,'fbasedataid':{'id':3,'name':'法国'}},{'fbasedataid_id':2,'fbasedataid':{'id':2,'name':'中国'}}]},"
                + "{'id':5,'boid':5,'number':'OLD','datastatus':'-1','countryid':[{'fbasedataid_id':7}]}]}");
        OperationResult used = run("{'entity':'wtbd_confcombin','operation':'save','data':[{'number':'CC2','boid':0,"
                + "'countryid':[{'fbasedataid_id':1},{'fbasedataid_id':2}]}]}");
        // Country 2 is shared with CC1, so the message names that country's stored name and CC1's
        // number. Country 1 is used by no record.
        assertEquals("已存在相同国家“中国”的数据“CC1”，请重新选择国家地区。", errors(used).get(0));
        // Country 7 belongs only to the record with datastatus -1, so it does not block the save.
        OperationResult discardedOnly = run("{'entity':'wtbd_confcombin','operation':'save','data':[{'number':'CC3',"
                + "'countryid':[{'fbasedataid_id':7}]}]}");
        assertTrue(discardedOnly.isSuccess());
        // Re-saving record 1 under a new number must not count its own countries as taken.
        OperationResult itself = run("{'entity':'wtbd_confcombin','operation':'save','data':[{'id':1,'number':'CC1X'}]}");
        assertTrue(itself.isSuccess());
    }
}
