/*
 * Covers the retrieval-configuration operations. Saving a configuration links each referenced
 * fetch item to it, and deleting the configuration resets the link. A new configuration is
 * rejected when its source entity holds more rows than a system-property limit, or when its filter
 * or sort fields match an encrypted item's source field. Unique codes and names must not clash,
 * either with stored rows or within the batch.
 */
package kd.wtc.wtbd.opplugin;

import static kd.wtc.wtbd.OperationTestSupport.errors;
import static kd.wtc.wtbd.OperationTestSupport.run;
import static kd.wtc.wtbd.OperationTestSupport.store;
import static kd.wtc.wtbd.OperationTestSupport.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;

class RetrievalOpTest {

    /**
     * Item 11 is unlinked, item 12 is flagged encrypted with source field `idcard`, and item 13
     * starts out linked to configuration 5.
     */
    private static final String ITEMS = "'wtbd_fetchitem':[{'id':11,'uniquecode':'U11'},"
            + "{'id':12,'uniquecode':'U12','name':'身份证号','orifield':'idcard','isencrypt':true},"
            + "{'id':13,'uniquecode':'U13','fetchconfig':5}]";

    /**
     * Maps each item id to its configuration id. `TreeMap` orders the output by id so it can be
     * compared as a string, and an unlinked item reads as 0.
     */
    private static Map<Long, Long> links() {
        Map<Long, Long> links = new TreeMap<>();
        for (DynamicObject item : stored("wtbd_fetchitem")) {
            links.put(item.getLong("id"), item.getLong("fetchconfig"));
        }
        return links;
    }

    @Test
    void savingConfigurationsLinksTheirItemsAndDeletingUnlinks() {
        store("{" + ITEMS + ",'wtbd_fetchconfig':[{'id':5},{'id':6}]}");
        // Resaves configurations 5 and 6 and adds a new configuration. The new one takes item 13
        // over from 5, and its null item row raises no error.
        OperationResult saved = run("{'entity':'wtbd_fetchconfig','operation':'save','data':["
                + "{'id':5,'fetchfieldentry':[{'fetchitem':{'id':11}}]},{'id':6,'fetchfieldentry':[{'fetchitem':{'id':12}}]},"
                + "{'fetchsource':{'number':'wtbd_holiday'},'fetchfieldentry':[{'fetchitem':{'id':13}},{'fetchitem':null}]}]}");
        assertTrue(saved.isSuccess());
        // The new configuration is the third stored row, after seeded ids 5 and 6.
        long newId = stored("wtbd_fetchconfig").get(2).getLong("id");
        assertEquals("{11=5, 12=6, 13=" + newId + "}", links().toString());
        // Deleting 5 and the new configuration resets items 11 and 13 to 0, while item 12 stays on
        // 6.
        assertTrue(run("{'entity':'wtbd_fetchconfig','operation':'delete','data':[{'id':5},{'id':" + newId + "}]}").isSuccess());
        assertEquals("{11=0, 12=6, 13=0}", links().toString());
    }

    @Test
    void newConfigurationOnTooLargeSourceAndEncryptedFieldsRejected() {
        // Two holiday rows give the source entity a row count of 2 for the size limit.
        store("{" + ITEMS + ",'wtbd_holiday':[{'id':1},{'id':2}]}");
        String request = "{'entity':'wtbd_fetchconfig','operation':'save','data':[{'fetchsource':{'number':'wtbd_holiday',"
                + "'tablename':'t_wtbd_holiday','name':'假期'},'fetchfieldentry':[{'fetchitem':{'id':11}},{'fetchitem':{'id':12}}],"
                + "'relationentry':[{'filterfield':'number'},{'filterfield':'idcard'}],'fetchsortentry':[{'sortfield':'idcard'}]}]}";
        // Limit 1 with 2 rows triggers the size error, and limit 2 does not. The limit is exceeded
        // only when the count is strictly above it. The `finally` block clears the property so
        // later runs use the default limit.
        System.setProperty("wtc.wtbd.retrieval.entity.maxsize", "1");
        try {
            // Three errors are reported: the size error, the relation filter on `idcard`, and the
            // sort on `idcard`. The two privacy errors name item 12 because its source field is
            // `idcard`.
            assertEquals(Arrays.asList("“假期”，该取数实体数据量过大，请修改。", "取数字段“身份证号”涉及隐私加密，取数配置暂不支持。",
                    "取数排序“身份证号”涉及隐私加密，取数配置暂不支持。"), errors(run(request)));
            System.setProperty("wtc.wtbd.retrieval.entity.maxsize", "2");
            assertEquals(2, errors(run(request)).size());
        } finally {
            System.clearProperty("wtc.wtbd.retrieval.entity.maxsize");
        }
        // Rewriting both field names to `name` removes the privacy errors, with the property
        // already cleared. Item 12 stays in the field list and the request still passes.
        assertTrue(run(request.replace("'idcard'", "'name'")).isSuccess());
    }

    @Test
    void duplicateUniqueCodeAndNamesRejected() {
        store("{" + ITEMS + ",'wtbd_fetchgroup':[{'id':1,'name':'G'}],'wtbd_fetchrule':[{'id':1,'name':'R'}]}");
        // The new U11 clashes with item 11, X has no code, id 11 keeping U11 is its own row, and
        // the repeated U20 is reported once.
        OperationResult items = run("{'entity':'wtbd_fetchitem','operation':'save','data':[{'uniquecode':'U11'},{'name':'X'},"
                + "{'id':11,'uniquecode':'U11','name':'工号'},{'uniquecode':'U20'},{'uniquecode':'U20'}]}");
        assertEquals(Arrays.asList("唯一编码“U11”已存在，请修改。", "请填写“唯一编码”。", "唯一编码“U20”已存在，请修改。"), errors(items));
        // The three seeded items plus the first U20 make 4.
        assertEquals(4, stored("wtbd_fetchitem").size());
        for (String entity : new String[]{"wtbd_fetchgroup", "wtbd_fetchrule"}) {
            String name = entity.endsWith("group") ? "G" : "R";
            // For both entities, the batch holds a clash with stored id 1, a self resave of id 1,
            // and a repeated N.
            OperationResult result = run("{'entity':'" + entity + "','operation':'save','data':[{'name':'" + name + "'},"
                    + "{'id':1,'name':'" + name + "'},{'name':'N'},{'name':'N'}]}");
            assertEquals(Arrays.asList("名称“" + name + "”已存在，请修改。", "名称“N”已存在，请修改。"), errors(result));
            // The seeded row plus the first N make 2.
            assertEquals(2, stored(entity).size());
        }
    }
}
