/*
 * Stand-in for the host platform's part in starting an operation, as a user would:
 *   OperationRunner STORE.json REQUEST.json
 * STORE.json holds the store ({"entity": [records]}); it is read, the operation runs, and the
 * store is written back. REQUEST.json: {"entity": ..., "operation": ..., "option": {...},
 * "data": [records]}; an option given as an object or array is passed on as its JSON text. A
 * record whose id is stored is loaded and the given fields are set on it; any other record is
 * new. The operation result is printed as JSON.
 */
package kd.bos.service.operation;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.InMemoryStore;
import kd.bos.servicehelper.util.DynamicObjectSerializeUtil;

public final class OperationRunner {

    private OperationRunner() {
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: OperationRunner STORE.json REQUEST.json");
            System.exit(2);
        }
        File storeFile = new File(args[0]);
        loadStore(storeFile.exists() ? DynamicObjectSerializeUtil.MAPPER.readTree(storeFile) : JsonNodeFactory.instance.objectNode());
        OperationResult result = run(DynamicObjectSerializeUtil.MAPPER.readTree(new File(args[1])));
        DynamicObjectSerializeUtil.MAPPER.writerWithDefaultPrettyPrinter().writeValue(storeFile, storeToJson());
        System.out.println(DynamicObjectSerializeUtil.MAPPER.writerWithDefaultPrettyPrinter().writeValueAsString(resultToJson(result)));
    }

    /** Replaces the store with the records of {"entity": [records]}. */
    public static void loadStore(JsonNode storeJson) {
        InMemoryStore.clear();
        Iterator<Map.Entry<String, JsonNode>> entities = storeJson.fields();
        while (entities.hasNext()) {
            Map.Entry<String, JsonNode> entity = entities.next();
            for (JsonNode record : entity.getValue()) {
                InMemoryStore.save(DynamicObjectSerializeUtil.toDynamicObject(record, EntityMetadataCache.getDataEntityType(entity.getKey())));
            }
        }
    }

    public static ObjectNode storeToJson() {
        ObjectNode store = JsonNodeFactory.instance.objectNode();
        for (String entityName : InMemoryStore.entityNames()) {
            ArrayNode records = store.putArray(entityName);
            InMemoryStore.loadAll(entityName).forEach(record -> records.add(DynamicObjectSerializeUtil.toJson(record)));
        }
        return store;
    }

    /** Runs the request's operation on its records, loading the stored ones first. */
    public static OperationResult run(JsonNode request) {
        String entityName = request.path("entity").asText();
        OperateOption option = OperateOption.create();
        request.path("option").fields().forEachRemaining(variable -> option.setVariableValue(variable.getKey(),
                variable.getValue().isValueNode() ? variable.getValue().asText() : variable.getValue().toString()));
        List<DynamicObject> dataEntities = new ArrayList<>();
        for (JsonNode recordJson : request.path("data")) {
            DynamicObject stored = InMemoryStore.load(entityName, recordJson.path("id").asLong());
            if (stored == null) {
                dataEntities.add(DynamicObjectSerializeUtil.toDynamicObject(recordJson, EntityMetadataCache.getDataEntityType(entityName)));
            } else {
                DynamicObjectSerializeUtil.setValues(stored, recordJson);
                dataEntities.add(stored);
            }
        }
        return new OperationServiceImpl().localInvokeOperation(request.path("operation").asText(),
                dataEntities.toArray(new DynamicObject[0]), option);
    }

    public static ObjectNode resultToJson(OperationResult result) {
        ObjectNode json = JsonNodeFactory.instance.objectNode();
        json.put("success", result.isSuccess());
        if (result.getMessage() != null) {
            json.put("message", result.getMessage());
        }
        ArrayNode ids = json.putArray("successPkIds");
        result.getSuccessPkIds().forEach(id -> ids.add(String.valueOf(id)));
        ArrayNode errors = json.putArray("errors");
        for (OperateErrorInfo error : result.getAllErrorOrValidateInfo()) {
            errors.addObject().put("record", error.getDataEntityIndex())
                    .put("pkValue", String.valueOf(error.getPkValue())).put("message", error.getMessage());
        }
        return json;
    }
}
