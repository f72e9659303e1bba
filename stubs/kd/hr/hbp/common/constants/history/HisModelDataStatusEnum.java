/*
 * Stand-in for the host platform's HR history-model data status: the status codes the code
 * names.
 */
package kd.hr.hbp.common.constants.history;

public enum HisModelDataStatusEnum {

    DISCARDED("-1");

    private final String status;

    HisModelDataStatusEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
