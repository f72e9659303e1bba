/*
 * Helpers for operation tests that go through OperationRunner. store loads a data store from JSON,
 * run executes a request and returns its result, and stored reads back what the in-memory store
 * holds for an entity. record builds an unsaved DynamicObject from the entity's metadata for tests
 * that call the operation service directly. errors flattens a result to its message texts.
 */
package kd.wtc.wtbd;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.InMemoryStore;
import kd.bos.service.operation.OperationRunner;
import kd.bos.servicehelper.util.DynamicObjectSerializeUtil;

/**
 * Runs operations as a user would through the runner: a store and a request in (single-quoted)
 * JSON.
 */
public final class OperationTestSupport {

    private OperationTestSupport() {
    }

    public static void store(String storeJson) {
        OperationRunner.loadStore(DynamicObjectSerializeUtil.readTree(storeJson));
    }

    public static OperationResult run(String requestJson) {
        return OperationRunner.run(DynamicObjectSerializeUtil.readTree(requestJson));
    }

    /** A new record of the entity from (single-quoted) JSON. */
    public static DynamicObject record(String entityName, String json) {
        return DynamicObjectSerializeUtil.toDynamicObject(DynamicObjectSerializeUtil.readTree(json),
                EntityMetadataCache.getDataEntityType(entityName));
    }

    public static List<DynamicObject> stored(String entityName) {
        return InMemoryStore.loadAll(entityName);
    }

    /**
     * Takes every error or validation info of the result, in its order, so tests can compare
     * message texts and counts.
     */
    public static List<String> errors(OperationResult result) {
        return result.getAllErrorOrValidateInfo().stream().map(OperateErrorInfo::getMessage).collect(Collectors.toList());
    }
}
