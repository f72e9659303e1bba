/*
 * Stand-in for the time-attendance base service library's transfer service: splits an operation
 * result into the ids that went through and one message per failed id.
 */
package kd.wtc.wtbs.common.transfer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.wtc.wtbs.common.transfer.model.TransferOpResultVo;

public final class SHRTransferCommonService {

    private SHRTransferCommonService() {
    }

    public static TransferOpResultVo handlerOpResult(OperationResult result) {
        Set<Object> successIds = new HashSet<>();
        for (Object pkId : result.getSuccessPkIds()) {
            successIds.add(Long.valueOf(String.valueOf(pkId)));
        }
        Map<Long, String> failMap = new HashMap<>();
        for (OperateErrorInfo error : result.getAllErrorOrValidateInfo()) {
            failMap.merge(Long.valueOf(String.valueOf(error.getPkValue())), error.getMessage(), (first, next) -> first + "\n" + next);
        }
        return new TransferOpResultVo(successIds, failMap);
    }
}
