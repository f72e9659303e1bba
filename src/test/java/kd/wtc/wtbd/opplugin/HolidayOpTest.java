/*
 * Save tests for holidays and holiday schemes over a store of five holidays (ids 11 to 15) and one
 * scheme (id 9) that references holiday 11. They check date validation and the clearing of fields
 * a holiday type does not use. They also check the ban on editing referenced holidays, the overlap
 * and per-date-type limits in schemes, and the info rows a scheme save writes. infoRows reads
 * those rows back per scheme as date:holiday id.
 */
package kd.wtc.wtbd.opplugin;

import static kd.wtc.wtbd.OperationTestSupport.errors;
import static kd.wtc.wtbd.OperationTestSupport.run;
import static kd.wtc.wtbd.OperationTestSupport.store;
import static kd.wtc.wtbd.OperationTestSupport.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;

class HolidayOpTest {

    /**
     * Date type shared by most test holidays. Holiday 11 uses date type 1050 instead.
     */
    private static final String HOLIDAY_TYPE = "'datetype':{'id':7,'dateproperty':3}";

    @BeforeEach
    void storedHolidays() {
        // Reset before each test. The index reads below assume these five holidays come before any
        // holiday saved in a test.
        store("{'wtbd_holiday':["
                + "{'id':11,'name':'元旦','holidaytype':'A','fixedtype':'A','month':'1','day':'1','datetype':{'id':1050,'dateproperty':3}},"
                + "{'id':12,'name':'母亲节','holidaytype':'A','fixedtype':'B','dymonth':5,'week':2,'dyday':7," + HOLIDAY_TYPE + "},"
                + "{'id':13,'name':'活动日','holidaytype':'B'," + HOLIDAY_TYPE
                + ",'unfixentry':[{'ufstartdate':'2023-12-31','ufenddate':'2024-01-01'},{'ufstartdate':'2024-05-11','ufenddate':'2024-05-13'}]},"
                + "{'id':14,'name':'闰日','holidaytype':'A','fixedtype':'A','month':2,'day':29," + HOLIDAY_TYPE + "},"
                + "{'id':15,'name':'四月第五个周一','holidaytype':'A','fixedtype':'B','dymonth':'4','week':'5','dyday':'1'," + HOLIDAY_TYPE + "}],"
                + "'wtbd_holidayportfolio':[{'id':9,'boid':9,'datastatus':'1','bsed':'2024-01-01',"
                + "'holidayentity':[{'holiday':{'id':11}}]}]}");
    }

    @Test
    void staticHolidayDateIsCheckedAndUnusedFieldsCleared() {
        OperationResult result = run("{'entity':'wtbd_holiday','operation':'save','data':["
                + "{'name':'错日','holidaytype':'A','fixedtype':'A','month':'2','day':'30'," + HOLIDAY_TYPE + "},"
                + "{'name':'妇女节','holidaytype':'A','fixedtype':'A','month':'3','day':'8','dymonth':5,'week':1,'dyday':1,"
                + "'dystarttime':5," + HOLIDAY_TYPE + ",'unfixentry':[{'ufstartdate':'2024-01-01','ufenddate':'2024-01-02'}]}]}");
        // Only 2/30 fails. The valid record lands at index 5, after the five preset holidays, so
        // the invalid one is not stored.
        assertEquals("[“静态月份”与“日期”组合不是有效日期，请重新设定。]", errors(result).toString());
        DynamicObject saved = stored("wtbd_holiday").get(5);
        assertEquals("8", saved.getString("day"));
        // With fixedtype A, the dynamic fields, start time and non-fixed entry sent in the request
        // are expected to be cleared on save.
        assertNull(saved.get("dymonth"));
        assertEquals(0, saved.getInt("dystarttime"));
        assertTrue(saved.getDynamicObjectCollection("unfixentry").isEmpty());
    }

    @Test
    void referencedHolidayEditRejected() {
        OperationResult result = run("{'entity':'wtbd_holiday','operation':'save','data':[{'id':11,'day':'2'},"
                + "{'id':12,'week':3}]}");
        // Holiday 11 is referenced by scheme 9 and is rejected. Holiday 12 is not referenced, and
        // its new week is stored.
        assertEquals("[不允许编辑已被引用的假期数据。]", errors(result).toString());
        assertEquals(3, stored("wtbd_holiday").get(1).getInt("week"));
    }

    @Test
    void twoNonStatutoryHolidaysOnOneDateRejected() {
        // Scheme 500 combines holiday 12 with holiday 13, whose second range covers 2024-05-12,
        // and fails with an overlap on that date. Scheme 501 pairs 11 and 13, which both fall on
        // 2024-01-01 but differ in date type id (1050 against 7), and it saves.
        OperationResult result = run("{'entity':'wtbd_holidayportfolio','operation':'save','data':["
                + scheme(500, "[{'holiday':{'id':12},'startyear':'2024-01-01','endyear':'2025-01-01'},"
                + "{'holiday':{'id':13},'startyear':'2024-01-01','endyear':'2024-01-01'}]") + ","
                + scheme(501, "[{'holiday':{'id':11},'startyear':'2024-01-01','endyear':'2024-01-01'},"
                + "{'holiday':{'id':13},'startyear':'2024-01-01','endyear':'2024-01-01'}]") + "]}");
        assertEquals(1, errors(result).size());
        assertTrue(errors(result).get(0).startsWith("2024-05-12存在重叠假期："));
        // Only 501 is saved, since each record of the request succeeds or fails on its own.
        assertEquals("[501]", result.getSuccessPkIds().toString());
    }

    @Test
    void savingSchemeWritesItsInfoRowsAndSavingAgainReplacesThem() {
        // The expected rows show how ranges act. Holiday 11 (1/1) gives 2024 and 2025. Holiday 14
        // (2/29) has a 2023 to 2025 range but yields only 2024-02-29. Holiday 15 appears only in
        // 2024. The first range of 13 starts on 2023-12-31, but only 2024-01-01 falls inside its
        // own 2024 range. Holiday 12 has no endyear and yields no row.
        OperationResult first = run("{'entity':'wtbd_holidayportfolio','operation':'save','data':[" + scheme(600,
                "[{'holiday':{'id':11},'startyear':'2024-01-01','endyear':'2025-01-01'},"
                + "{'holiday':{'id':14},'startyear':'2023-01-01','endyear':'2025-01-01'},"
                + "{'holiday':{'id':15},'startyear':'2024-01-01','endyear':'2025-01-01'},"
                + "{'holiday':{'id':13},'startyear':'2024-01-01','endyear':'2024-01-01'},"
                + "{'holiday':{'id':12},'startyear':'2024-01-01'}]") + "]}");
        assertTrue(first.isSuccess());
        assertEquals("[2024-01-01:11, 2024-01-01:13, 2024-02-29:14, 2024-04-29:15, 2024-05-11:13, 2024-05-12:13, "
                + "2024-05-13:13, 2025-01-01:11]", infoRows(600));

        run("{'entity':'wtbd_holidayportfolio','operation':'save','data':[{'id':600,'holidayentity':["
                + "{'holiday':{'id':12},'startyear':'2025-01-01','endyear':'2025-01-01'}]}]}");
        // The second save leaves one info record, and its rows hold only the new range. Earlier
        // rows are replaced rather than added to.
        assertEquals(1, stored("wtbd_holidayportfolioinfo").size());
        assertEquals("[2025-05-11:12]", infoRows(600));
    }

    @Test
    void sixHolidaysOfOneDateTypeOnADateRejected() {
        StringBuilder holidays = new StringBuilder();
        StringBuilder rows = new StringBuilder();
        // Builds six holidays, ids 21 to 26, all on 1/1 with date type 1050, and one 2024 scheme
        // row for each.
        for (int id = 21; id <= 26; id++) {
            holidays.append(id == 21 ? "" : ",").append("{'id':").append(id)
                    .append(",'name':'节").append(id).append("','holidaytype':'A','fixedtype':'A','month':1,'day':1,'datetype':1050}");
            rows.append(id == 21 ? "" : ",").append("{'holiday':{'id':").append(id)
                    .append(",'datetype':1050},'startyear':'2024-01-01','endyear':'2024-01-01'}");
        }
        store("{'wtbd_holiday':[" + holidays + "]}");
        OperationResult result = run("{'entity':'wtbd_holidayportfolio','operation':'save','data':["
                + scheme(700, "[" + rows + "]") + "]}");
        // Six holidays on one date exceed the limit of five named in the message.
        assertEquals("[同一天最多支持5个相同日期类型的假期，请核对。]", errors(result).toString());
    }

    private static String scheme(long boid, String rows) {
        // id and boid are set to the same value.
        return "{'id':" + boid + ",'boid':" + boid + ",'bsed':'2024-01-01','holidayentity':" + rows + "}";
    }

    private static String infoRows(long hp) {
        List<String> rows = new ArrayList<>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        for (DynamicObject info : stored("wtbd_holidayportfolioinfo")) {
            // Only info records whose hp matches the scheme are read. Their rows are listed in
            // store order.
            if (info.getLong("hp") == hp) {
                info.getDynamicObjectCollection("entryentity").forEach(row -> rows.add(
                        format.format(row.getDate("holidaydate")) + ":" + row.getLong("holiday.id")));
            }
        }
        return rows.toString();
    }
}
