/*
 * Stand-in for the host platform's query filter, evaluated on records in memory. Supports "=",
 * "!=", "in", "not in" and "is not null". A path through an entry collection matches when any row
 * matches; a reference compared with a value compares its id. and/or change this filter itself,
 * are applied left to right, and return it.
 */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;

public class QFilter {

    private final String property;
    private final String compareType;
    private final Object value;
    private final List<QFilter> chain = new ArrayList<>();
    private final List<Boolean> chainIsAnd = new ArrayList<>();

    public QFilter(String property, String compareType, Object value) {
        this.property = property;
        this.compareType = compareType.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        chain.add(filter);
        chainIsAnd.add(true);
        return this;
    }

    public QFilter or(QFilter filter) {
        chain.add(filter);
        chainIsAnd.add(false);
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public String getProperty() {
        return property;
    }

    /** True when every filter matches the record; no filters match everything. */
    public static boolean matchesAll(QFilter[] filters, DynamicObject record) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !filter.matches(record)) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean matches(DynamicObject record) {
        return matches(record, null, null);
    }

    /**
     * Evaluates the filter with the given path bound to one value, as a query row of that path
     * sees it.
     */
    public boolean matches(DynamicObject record, String boundPath, Object boundValue) {
        List<Object> candidates = Objects.equals(property, boundPath)
                ? Collections.singletonList(boundValue) : valuesOf(record, property);
        boolean result = false;
        for (Object candidate : candidates) {
            if (test(candidate)) {
                result = true;
                break;
            }
        }
        for (int i = 0; i < chain.size(); i++) {
            boolean next = chain.get(i).matches(record, boundPath, boundValue);
            result = chainIsAnd.get(i) ? result && next : result || next;
        }
        return result;
    }

    /** Every value the path reaches, walking through entry rows; a single null when none. */
    public static List<Object> valuesOf(Object current, String path) {
        List<Object> result = new ArrayList<>();
        collect(current, path, result);
        if (result.isEmpty()) {
            result.add(null);
        }
        return result;
    }

    private static void collect(Object current, String path, List<Object> result) {
        if (current instanceof Collection) {
            for (Object row : (Collection<?>) current) {
                collect(row, path, result);
            }
            return;
        }
        if (path.isEmpty()) {
            result.add(current);
            return;
        }
        int dot = path.indexOf('.');
        String head = dot < 0 ? path : path.substring(0, dot);
        String rest = dot < 0 ? "" : path.substring(dot + 1);
        if (current instanceof DynamicObject) {
            collect(((DynamicObject) current).get(head), rest, result);
        } else if (current instanceof Number && "id".equals(head) && rest.isEmpty()) {
            result.add(current);
        }
    }

    private boolean test(Object actual) {
        switch (compareType) {
            case "=":
                return same(actual, value);
            case "!=":
            case "<>":
                return !same(actual, value);
            case "in":
                return in(actual);
            case "not in":
                return !in(actual);
            case "is not null":
                return normalize(actual) != null;
            case "is null":
                return normalize(actual) == null;
            // Compare types other than those listed above throw here, such as ">", "<" or "like".
            // The platform's QFilter accepts those and evaluates filters in a database query
            // rather than on records in memory.
            default:
                throw new UnsupportedOperationException("QFilter compare type " + compareType);
        }
    }

    private boolean in(Object actual) {
        Collection<?> options;
        if (value instanceof Collection) {
            options = (Collection<?>) value;
        } else if (value instanceof Object[]) {
            options = Arrays.asList((Object[]) value);
        } else {
            options = Collections.singletonList(value);
        }
        for (Object option : options) {
            if (same(actual, option)) {
                return true;
            }
        }
        return false;
    }

    private static boolean same(Object actual, Object expected) {
        Object left = normalize(actual);
        Object right = normalize(expected);
        if (left == null || right == null) {
            return left == right;
        }
        if (right instanceof Boolean) {
            return right.equals(left instanceof Boolean ? left : "1".equals(left.toString()) || "true".equals(left.toString()));
        }
        if (left instanceof BigDecimal && right instanceof BigDecimal) {
            return ((BigDecimal) left).compareTo((BigDecimal) right) == 0;
        }
        return left.toString().equals(right.toString());
    }

    private static Object normalize(Object value) {
        if (value instanceof DynamicObject) {
            return normalize(((DynamicObject) value).getPkValue());
        }
        if (value instanceof ILocaleString) {
            return ((ILocaleString) value).getLocaleValue();
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        return value;
    }
}
