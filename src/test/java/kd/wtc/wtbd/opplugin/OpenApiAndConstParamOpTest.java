/*
 * Checks two save paths. The first is a save through OperationServiceImpl with web-API option
 * variables, compared with one using a plain option. The second covers the type-dependent value
 * rules of constant parameters.
 */
package kd.wtc.wtbd.opplugin;

import static kd.wtc.wtbd.OperationTestSupport.errors;
import static kd.wtc.wtbd.OperationTestSupport.record;
import static kd.wtc.wtbd.OperationTestSupport.run;
import static kd.wtc.wtbd.OperationTestSupport.store;
import static kd.wtc.wtbd.OperationTestSupport.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.service.operation.OperationServiceImpl;

class OpenApiAndConstParamOpTest {

    @BeforeEach
    void emptyStore() {
        store("{}");
    }

    @Test
    void webApiForceAuditSetsStatusAndFlagsPlainRequestNone() {
        // webapitag_of_datasource and the force-audit variable together are expected to save the
        // record with status C instead of A. They also set forceNoAudit and createEffectVersion on
        // the same option object and leave boChange unset.
        OperateOption webApi = OperateOption.create();
        webApi.setVariableValue("webapitag_of_datasource", "true");
        webApi.setVariableValue("kd.wtc.openapi.forceaudit", "true");
        DynamicObject confCombin = record("wtbd_confcombin", "{'number':'W1','status':'A'}");
        assertTrue(new OperationServiceImpl().localInvokeOperation("save", new DynamicObject[]{confCombin}, webApi).isSuccess());
        assertEquals("C", stored("wtbd_confcombin").get(0).getString("status"));
        assertEquals("true", webApi.getVariableValue("forceNoAudit"));
        assertEquals("true", webApi.getVariableValue("createEffectVersion"));
        assertNull(webApi.getVariableValue("boChange"));

        OperateOption plain = OperateOption.create();
        DynamicObject other = record("wtbd_confcombin", "{'number':'W2','status':'A'}");
        new OperationServiceImpl().localInvokeOperation("save", new DynamicObject[]{other}, plain);
        // With no variables, the option stays empty and the record, stored second, keeps status A.
        assertTrue(plain.getVariables().isEmpty());
        assertEquals("A", stored("wtbd_confcombin").get(1).getString("status"));
    }

    @Test
    void constParamNeedsValueOfItsType() {
        // Type B needs decimalvalue, so a stringvalue does not satisfy it. Type D needs a date
        // value.
        OperationResult noNumber = run("{'entity':'wtbd_constparam','operation':'save','data':[{'number':'P1','type':'B','stringvalue':'x'}]}");
        assertEquals("数值不能为空。", errors(noNumber).get(0));
        OperationResult noDate = run("{'entity':'wtbd_constparam','operation':'save','data':[{'number':'P2','type':'D'}]}");
        assertEquals("日期值不能为空。", errors(noDate).get(0));
        OperationResult withNumber = run("{'entity':'wtbd_constparam','operation':'save','data':[{'number':'P3','type':'B','decimalvalue':2.5}]}");
        assertTrue(withNumber.isSuccess());
        // Only P3 is stored, so neither rejected record was written.
        assertEquals(1, stored("wtbd_constparam").size());
    }
}
