/*
 * Stand-in for the host platform's query result: rows of the selected fields, read once.
 */
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class DataSet implements Iterator<Row>, AutoCloseable {

    private final List<Row> rows;
    private int position;

    public DataSet(List<Row> rows) {
        this.rows = rows;
    }

    @Override
    public boolean hasNext() {
        return position < rows.size();
    }

    @Override
    public Row next() {
        return rows.get(position++);
    }

    /** Groups the remaining rows by the given fields; finish() gives one row per group. */
    public GroupbyDataSet groupBy(String[] groupFields) {
        Set<List<Object>> groups = new LinkedHashSet<>();
        while (hasNext()) {
            Row row = next();
            List<Object> key = new ArrayList<>(groupFields.length);
            for (String field : groupFields) {
                key.add(row.get(field));
            }
            groups.add(key);
        }
        List<String> groupFieldList = new ArrayList<>();
        for (String field : groupFields) {
            groupFieldList.add(field);
        }
        List<Row> groupRows = new ArrayList<>(groups.size());
        groups.forEach(key -> groupRows.add(new Row(groupFieldList, key)));
        return new GroupbyDataSet(new DataSet(groupRows));
    }

    @Override
    public void close() {
        position = rows.size();
    }
}
