/*
 * Stand-in for the host platform's record: a named type and its values by property name. Getters
 * are lenient as the host's are: numbers of null are 0, booleans read "1"/"true" and numbers,
 * dates parse "yyyy-MM-dd" and "yyyy-MM-dd HH:mm:ss" text, and a dotted path walks references,
 * where a reference held as a number counts as that id.
 */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObject {

    private final DynamicObjectType dataEntityType;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final DataEntityState dataEntityState = new DataEntityState();

    public DynamicObject(DynamicObjectType dataEntityType) {
        this.dataEntityType = dataEntityType;
    }

    public DynamicObjectType getDataEntityType() {
        return dataEntityType;
    }

    public DataEntityState getDataEntityState() {
        return dataEntityState;
    }

    /** The property names this record holds a value for, in the order they were first set. */
    public Map<String, Object> getValues() {
        return values;
    }

    /**
     * This stub always reads the key as a long from the property named id, where the host takes
     * the key property and its type from the entity's metadata.
     */
    public Object getPkValue() {
        return getLong("id");
    }

    public boolean containsProperty(String name) {
        return values.containsKey(name) || dataEntityType.getProperties().containsKey(name);
    }

    /**
     * In this stub, setting a name the type has not seen adds it to the type, so record types grow
     * from the values they are given; the host's types come from metadata instead.
     */
    public void set(String name, Object value) {
        values.put(name, value);
        dataEntityState.propertyChanged(dataEntityType.registerProperty(name));
    }

    public Object get(String path) {
        if (values.containsKey(path) || path.indexOf('.') < 0) {
            return values.get(path);
        }
        int dot = path.indexOf('.');
        Object head = values.get(path.substring(0, dot));
        String rest = path.substring(dot + 1);
        if (head instanceof DynamicObject) {
            return ((DynamicObject) head).get(rest);
        }
        if (head instanceof Number && "id".equals(rest)) {
            return head;
        }
        return null;
    }

    public long getLong(String path) {
        Object value = get(path);
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getLong("id");
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String && !((String) value).trim().isEmpty()) {
            try {
                return new BigDecimal(((String) value).trim()).longValue();
            } catch (NumberFormatException e) {
                return 0L;
            }
        }
        return 0L;
    }

    public int getInt(String path) {
        return (int) getLong(path);
    }

    public BigDecimal getBigDecimal(String path) {
        Object value = get(path);
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof Number || value instanceof String && !((String) value).trim().isEmpty()) {
            try {
                return new BigDecimal(value.toString().trim());
            } catch (NumberFormatException e) {
                return BigDecimal.ZERO;
            }
        }
        return BigDecimal.ZERO;
    }

    public boolean getBoolean(String path) {
        Object value = get(path);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0;
        }
        if (value instanceof String) {
            return "1".equals(value) || "true".equalsIgnoreCase((String) value);
        }
        return false;
    }

    public String getString(String path) {
        Object value = get(path);
        if (value == null) {
            return null;
        }
        if (value instanceof ILocaleString) {
            return ((ILocaleString) value).getLocaleValue();
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
        }
        if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
        }
        if (value instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) value).getPkValue());
        }
        return value.toString();
    }

    public ILocaleString getLocaleString(String path) {
        Object value = get(path);
        if (value == null || value instanceof ILocaleString) {
            return (ILocaleString) value;
        }
        return new LocaleString(value.toString());
    }

    public Date getDate(String path) {
        Object value = get(path);
        if (value instanceof Date) {
            return (Date) value;
        }
        if (value instanceof String) {
            return parseDate((String) value);
        }
        return null;
    }

    public DynamicObject getDynamicObject(String path) {
        Object value = get(path);
        return value instanceof DynamicObject ? (DynamicObject) value : null;
    }

    /** An unset entry gives a new empty collection, kept on the record. */
    public DynamicObjectCollection getDynamicObjectCollection(String path) {
        Object value = get(path);
        if (value instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) value;
        }
        if (path.indexOf('.') >= 0 && !values.containsKey(path)) {
            return new DynamicObjectCollection(dataEntityType.getChildType(path));
        }
        DynamicObjectCollection rows = new DynamicObjectCollection(dataEntityType.getChildType(path));
        values.put(path, rows);
        dataEntityType.registerProperty(path);
        return rows;
    }

    /** Parses "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd" text; anything else gives null. */
    public static Date parseDate(String text) {
        String trimmed = text.trim();
        String pattern = trimmed.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        try {
            return format.parse(trimmed);
        } catch (ParseException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return dataEntityType.getName() + values;
    }
}
