/*
 * Stand-in for the host platform: one error of an operation, for one record: its id and its
 * position in the operation's records.
 */
package kd.bos.entity.operate.result;

public class OperateErrorInfo {

    private final Object pkValue;
    private final int dataEntityIndex;
    private final String message;

    public OperateErrorInfo(Object pkValue, int dataEntityIndex, String message) {
        this.pkValue = pkValue;
        this.dataEntityIndex = dataEntityIndex;
        this.message = message;
    }

    public int getDataEntityIndex() {
        return dataEntityIndex;
    }

    public Object getPkValue() {
        return pkValue;
    }

    public String getMessage() {
        return message;
    }
}
