/*
 * Stand-in for the host platform's query row: the values of the selected fields, by position or
 * by field name.
 */
package kd.bos.algo;

import java.util.List;

public class Row {

    private final List<String> fields;
    private final List<Object> values;

    public Row(List<String> fields, List<Object> values) {
        this.fields = fields;
        this.values = values;
    }

    public Object get(int index) {
        return values.get(index);
    }

    public Object get(String field) {
        return values.get(fields.indexOf(field));
    }

}
