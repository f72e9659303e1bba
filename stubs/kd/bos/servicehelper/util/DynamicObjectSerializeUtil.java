/*
 * Stand-in for the host platform's record serializer, in JSON: a record is an object of its
 * values; nested objects are references or entry rows, arrays of objects are entry collections,
 * integers are longs, other numbers decimals, and dates are written as "yyyy-MM-dd HH:mm:ss".
 */
package kd.bos.servicehelper.util;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public final class DynamicObjectSerializeUtil {

    /** Also reads single-quoted JSON, which is easier to write inside Java strings. */
    public static final ObjectMapper MAPPER = new ObjectMapper().configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES, true);

    private DynamicObjectSerializeUtil() {
    }

    /** Records of the given type from a JSON object or array of objects. */
    public static Object[] deserialize(String json, DynamicObjectType type) {
        JsonNode node = readTree(json);
        List<DynamicObject> records = new ArrayList<>();
        if (node.isArray()) {
            node.forEach(item -> records.add(toDynamicObject(item, type)));
        } else {
            records.add(toDynamicObject(node, type));
        }
        return records.toArray();
    }

    public static JsonNode readTree(String json) {
        try {
            return MAPPER.readTree(json);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static DynamicObject toDynamicObject(JsonNode node, DynamicObjectType type) {
        DynamicObject record = new DynamicObject(type);
        setValues(record, node);
        return record;
    }

    /** Sets each field of the JSON object on the record; a record's own id is kept. */
    public static void setValues(DynamicObject record, JsonNode node) {
        Iterator<Map.Entry<String, JsonNode>> fields = node.fields();
        while (fields.hasNext()) {
            Map.Entry<String, JsonNode> field = fields.next();
            if ("id".equals(field.getKey()) && record.getLong("id") != 0L) {
                continue;
            }
            record.set(field.getKey(), toValue(field.getValue(), record.getDataEntityType().getChildType(field.getKey())));
        }
    }

    private static Object toValue(JsonNode node, DynamicObjectType childType) {
        if (node.isObject()) {
            return toDynamicObject(node, childType);
        }
        if (node.isArray()) {
            DynamicObjectCollection rows = new DynamicObjectCollection(childType);
            node.forEach(item -> rows.add(toDynamicObject(item, childType)));
            return rows;
        }
        if (node.isIntegralNumber()) {
            return node.longValue();
        }
        if (node.isNumber()) {
            return node.decimalValue();
        }
        if (node.isBoolean()) {
            return node.booleanValue();
        }
        return node.isNull() ? null : node.asText();
    }

    public static ObjectNode toJson(DynamicObject record) {
        ObjectNode node = JsonNodeFactory.instance.objectNode();
        record.getValues().forEach((name, value) -> {
            if (value == null) {
                node.putNull(name);
            } else if (value instanceof DynamicObject) {
                node.set(name, toJson((DynamicObject) value));
            } else if (value instanceof DynamicObjectCollection) {
                ArrayNode rows = node.putArray(name);
                ((DynamicObjectCollection) value).forEach(row -> rows.add(toJson(row)));
            } else if (value instanceof Boolean) {
                node.put(name, (Boolean) value);
            } else if (value instanceof BigDecimal) {
                node.put(name, (BigDecimal) value);
            } else if (value instanceof Double || value instanceof Float) {
                node.put(name, ((Number) value).doubleValue());
            } else if (value instanceof Number) {
                node.put(name, ((Number) value).longValue());
            } else if (value instanceof Date) {
                node.put(name, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value));
            } else if (value instanceof ILocaleString) {
                node.put(name, ((ILocaleString) value).getLocaleValue());
            } else {
                node.put(name, value.toString());
            }
        });
        return node;
    }
}
