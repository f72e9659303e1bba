/*
 * Stand-in for the time-attendance base service library's transfer result: the ids that went
 * through and a message per failed id.
 */
package kd.wtc.wtbs.common.transfer.model;

import java.util.Map;
import java.util.Set;

public class TransferOpResultVo {

    private final Set<Object> successIds;
    private final Map<Long, String> failMap;

    public TransferOpResultVo(Set<Object> successIds, Map<Long, String> failMap) {
        this.successIds = successIds;
        this.failMap = failMap;
    }

    public Set<Object> getSuccessIds() {
        return successIds;
    }

    public Map<Long, String> getFailMap() {
        return failMap;
    }
}
