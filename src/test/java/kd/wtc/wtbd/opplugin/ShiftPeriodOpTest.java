/*
 * Covers shift-period maintenance. A new period under the custom set (parent 1) gets the next
 * index after the highest stored one, and its number and name are built from the parent and that
 * index. Only the highest-indexed period may be deleted. Saves are guarded by a cache-held mutex,
 * which each operation must release.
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

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.wtc.wtbd.business.basedata.shiftperiod.ShiftPeriodService;
import kd.wtc.wtbs.common.cache.IWTCAppCache;
import kd.wtc.wtbs.common.cache.relate.WTCAppCache;

class ShiftPeriodOpTest {

    /**
     * A new period under parent 1, whose name is used as the prefix for generated names.
     */
    private static final String PERIOD = "{'parent':{'id':1,'name':'班次工作时段'}}";

    @BeforeEach
    void onePeriodStored() {
        // Parent 1 starts with one period at index 1.
        store("{'wtbd_shiftperiod':[{'id':101,'number':'1_1','index':1,'parent':{'id':1}}]}");
    }

    @Test
    void newPeriodIsNumberedAfterStoredOneAndOnlyTheLastIsDeleted() {
        // The period under parent 2 is refused, since only the custom set may be its parent. The
        // first period is still saved.
        OperationResult result = run("{'entity':'wtbd_shiftperiod','operation':'save','data':[" + PERIOD
                + ",{'parent':{'id':2,'name':'其他'}}]}");
        assertEquals("[请选择自定义时段集作为上级。]", errors(result).toString());
        DynamicObject saved = stored("wtbd_shiftperiod").get(1);
        // The number is formed as parent id, an underscore, then the index: 1 and 2 give `1_2`.
        // The name is the parent name followed by the index.
        assertEquals("1_2", saved.getString("number"));
        assertEquals("班次工作时段2", saved.getString("name"));
        assertEquals(2, saved.getInt("index"));
        // Period 101 has index 1 while index 2 exists, so its deletion is refused.
        OperationResult first = run("{'entity':'wtbd_shiftperiod','operation':'delete','data':[{'id':101}]}");
        assertEquals("[仅能删除序号最大的班次时段。]", errors(first).toString());
    }

    @Test
    void storedIndexesAreReadInOrderPerParent() {
        // Reseeding with index 2 stored first shows that the highest index is found by value, not
        // by row order.
        store("{'wtbd_shiftperiod':[{'id':102,'index':2,'parent':{'id':1}},{'id':101,'index':1,'parent':{'id':1}}]}");
        assertTrue(run("{'entity':'wtbd_shiftperiod','operation':'delete','data':[{'id':102}]}").isSuccess());
        // After 102 is deleted, the highest index is 1 again, so the new period gets 2.
        assertTrue(run("{'entity':'wtbd_shiftperiod','operation':'save','data':[" + PERIOD + "]}").isSuccess());
        assertEquals(2, stored("wtbd_shiftperiod").get(1).getInt("index"));
        // Two new periods in one save receive consecutive indexes 3 and 4.
        assertTrue(run("{'entity':'wtbd_shiftperiod','operation':'save','data':[" + PERIOD + "," + PERIOD + "]}").isSuccess());
        assertEquals(Arrays.asList("1_3", 3, "1_4", 4), Arrays.asList(stored("wtbd_shiftperiod").get(2).getString("number"),
                stored("wtbd_shiftperiod").get(2).getInt("index"), stored("wtbd_shiftperiod").get(3).getString("number"),
                stored("wtbd_shiftperiod").get(3).getInt("index")));
    }

    @Test
    void heldLockRejectsNewPeriodAndOperationsGiveTheirLockBack() {
        IWTCAppCache cache = WTCAppCache.get("wtbd_shiftperiod");
        ShiftPeriodService service = ShiftPeriodService.getInstance();
        // The first acquisition returns true, and a second attempt while the lock is held returns
        // false.
        assertTrue(service.requireShiftPeriodOpMutex(cache));
        assertFalse(service.requireShiftPeriodOpMutex(cache));
        OperationResult locked = run("{'entity':'wtbd_shiftperiod','operation':'save','data':[" + PERIOD + "]}");
        // A save made while the lock is held is rejected with a message about another user
        // maintaining periods.
        assertTrue(errors(locked).get(0).startsWith("其他用户正在维护班次时段"));
        service.removeMutex(cache);

        assertTrue(run("{'entity':'wtbd_shiftperiod','operation':'save','data':[" + PERIOD + "]}").isSuccess());
        // The delete's result is not checked; the lock being free afterwards shows that neither
        // the save nor this delete left it held.
        run("{'entity':'wtbd_shiftperiod','operation':'delete','data':[{'id':101}]}");
        assertTrue(service.requireShiftPeriodOpMutex(cache));
        // Releases the lock so later tests start unlocked.
        service.removeMutex(cache);
    }
}
