/*
 * Stand-in for the host platform's HR data service: loads, queries, counts, saves and deletes the
 * records of one entity in the in-memory store.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.InMemoryStore;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public static HRBaseServiceHelper create(String entityName) {
        return new HRBaseServiceHelper(entityName);
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityName));
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return InMemoryStore.loadAll(entityName).stream()
                .filter(record -> QFilter.matchesAll(filters, record))
                .toArray(DynamicObject[]::new);
    }

    public DynamicObject[] loadDynamicObjectArray(Object[] pkIds) {
        return loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", Arrays.asList(pkIds))});
    }

    /** Rows of the selected paths (comma-separated); a path through entry rows gives a row each. */
    public DataSet queryDataSet(String algoKey, String selectFields, QFilter[] filters) {
        List<String> fields = new ArrayList<>();
        for (String field : selectFields.split(",")) {
            fields.add(field.trim());
        }
        List<Row> rows = new ArrayList<>();
        for (DynamicObject record : loadDynamicObjectArray(filters)) {
            if (fields.size() == 1) {
                for (Object value : QFilter.valuesOf(record, fields.get(0))) {
                    if (matchesBound(filters, record, fields.get(0), value)) {
                        rows.add(new Row(fields, Collections.singletonList(value)));
                    }
                }
            } else {
                List<Object> values = new ArrayList<>(fields.size());
                fields.forEach(field -> values.add(QFilter.valuesOf(record, field).get(0)));
                rows.add(new Row(fields, values));
            }
        }
        return new DataSet(rows);
    }

    private static boolean matchesBound(QFilter[] filters, DynamicObject record, String path, Object value) {
        for (QFilter filter : filters) {
            if (filter != null && !filter.matches(record, path, value)) {
                return false;
            }
        }
        return true;
    }

    public int count(String entityName, QFilter[] filters) {
        return new HRBaseServiceHelper(entityName).loadDynamicObjectArray(filters).length;
    }

    public Object[] save(DynamicObject[] records) {
        for (DynamicObject record : records) {
            InMemoryStore.save(record);
        }
        return records;
    }

    public void update(DynamicObject[] records) {
        save(records);
    }

    public void deleteByFilter(QFilter[] filters) {
        for (DynamicObject record : loadDynamicObjectArray(filters)) {
            InMemoryStore.delete(entityName, record.getLong("id"));
        }
    }
}
