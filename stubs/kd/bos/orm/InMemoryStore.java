/*
 * Stand-in for the host platform's database: entity name -> records by id, in memory. Loading
 * returns copies marked as coming from the database; saving stores copies, and an id of 0 first
 * gets a new id from IDService.
 */
package kd.bos.orm;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.id.IDService;

public final class InMemoryStore {

    private static Map<String, Map<Long, DynamicObject>> tables = new LinkedHashMap<>();

    private InMemoryStore() {
    }

    public static synchronized void clear() {
        tables = new LinkedHashMap<>();
    }

    public static synchronized List<String> entityNames() {
        return new ArrayList<>(tables.keySet());
    }

    /** Copies of every stored record of the entity, as loaded from the database. */
    public static synchronized List<DynamicObject> loadAll(String entityName) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject stored : table(entityName).values()) {
            result.add(loaded(stored));
        }
        return result;
    }

    public static synchronized DynamicObject load(String entityName, long id) {
        DynamicObject stored = table(entityName).get(id);
        return stored == null ? null : loaded(stored);
    }

    public static synchronized void save(DynamicObject record) {
        if (record.getLong("id") == 0L) {
            record.set("id", IDService.get().genLongId());
        }
        long id = record.getLong("id");
        IDService.get().reserve(id);
        table(record.getDataEntityType().getName()).put(id, copy(record));
    }

    public static synchronized void delete(String entityName, long id) {
        table(entityName).remove(id);
    }

    /** The whole store, for restoring it when an operation fails. */
    public static synchronized Map<String, Map<Long, DynamicObject>> snapshot() {
        Map<String, Map<Long, DynamicObject>> snapshot = new LinkedHashMap<>();
        tables.forEach((name, records) -> snapshot.put(name, new LinkedHashMap<>(records)));
        return snapshot;
    }

    public static synchronized void restore(Map<String, Map<Long, DynamicObject>> snapshot) {
        tables = snapshot;
    }

    private static Map<Long, DynamicObject> table(String entityName) {
        return tables.computeIfAbsent(entityName, name -> new LinkedHashMap<>());
    }

    private static DynamicObject loaded(DynamicObject stored) {
        DynamicObject copy = copy(stored);
        copy.getDataEntityState().setFromDatabase(true);
        return copy;
    }

    /** A deep copy: entry rows and referenced records are copied too. */
    public static DynamicObject copy(DynamicObject source) {
        DynamicObject target = new DynamicObject(source.getDataEntityType());
        source.getValues().forEach((name, value) -> target.set(name, copyValue(value)));
        return target;
    }

    private static Object copyValue(Object value) {
        if (value instanceof DynamicObject) {
            return copy((DynamicObject) value);
        }
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection source = (DynamicObjectCollection) value;
            DynamicObjectCollection rows = new DynamicObjectCollection(source.getDynamicObjectType());
            source.forEach(row -> rows.add(copy(row)));
            return rows;
        }
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        return value;
    }
}
