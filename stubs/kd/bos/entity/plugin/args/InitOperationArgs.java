/*
 * Stand-in for the host platform: the operation key, when a plug-in is initialised.
 */
package kd.bos.entity.plugin.args;

public class InitOperationArgs {

    private final String operationKey;

    public InitOperationArgs(String operationKey) {
        this.operationKey = operationKey;
    }

    public String getOperationKey() {
        return operationKey;
    }
}
