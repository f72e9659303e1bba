/*
 * Stand-in for the host platform's grouping step of a query result.
 */
package kd.bos.algo;

public class GroupbyDataSet {

    private final DataSet grouped;

    GroupbyDataSet(DataSet grouped) {
        this.grouped = grouped;
    }

    public DataSet finish() {
        return grouped;
    }
}
