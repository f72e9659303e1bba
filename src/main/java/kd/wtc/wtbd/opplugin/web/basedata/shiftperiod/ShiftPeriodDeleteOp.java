/*
 * Guards deletion of shift periods. initialize tries to take a mutex held in the application cache
 * under the same key ShiftPeriodSaveOp uses. The validator rejects every entity when that failed,
 * and also rejects any period that is not the last of its parent. onReturnOperation releases the
 * lock only when this instance obtained it.
 */
package kd.wtc.wtbd.opplugin.web.basedata.shiftperiod;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.InitOperationArgs;
import kd.bos.entity.plugin.args.ReturnOperationArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbd.business.basedata.shiftperiod.ShiftPeriodService;
import kd.wtc.wtbd.common.constants.shift.ShiftKDString;
import kd.wtc.wtbs.common.cache.IWTCAppCache;
import kd.wtc.wtbs.common.cache.relate.WTCAppCache;

public final class ShiftPeriodDeleteOp extends HRDataBaseOp {

    /**
     * Set once in initialize and read by the validator and onReturnOperation, so only the holder
     * releases the lock.
     */
    private boolean mutex = false;
    private final IWTCAppCache appCache = WTCAppCache.get("wtbd_shiftperiod");

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // index is loaded so each period's position can be compared with its parent's stored
        // indexes.
        e.getFieldKeys().add("index");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new AbstractValidator() {
            @Override
            public void validate() {
                // Parent ids are collected first so the stored indexes for all parents come from
                // one service call.
                Set<Long> parentIds = Arrays.stream(getDataEntities()).map(dy ->
                        dy.getDataEntity().getLong("parent.id"))
                    .collect(Collectors.toSet());
                Map<Long, List<Integer>> indexesOfPeriodMap = ShiftPeriodService.getInstance().getIndexesOfPeriodByParentId(parentIds);
                for (ExtendedDataEntity extendedDataEntity : this.getDataEntities()) {
                    DynamicObject dataEntity = extendedDataEntity.getDataEntity();
                    long parentId = dataEntity.getLong("parent.id");
                    int index = dataEntity.getInt("index");

                    List<Integer> indexes = indexesOfPeriodMap.get(parentId);
                    // Only the last element of the parent's stored index list may go; with [1, 2,
                    // 3], deleting index 3 passes and index 2 fails. An empty or absent list skips
                    // this check.
                    if (!CollectionUtils.isEmpty(indexes) && indexes.get(indexes.size() - 1) != index) {
                        this.addErrorMessage(extendedDataEntity, ShiftKDString.getDeleteShiftPeriodOnlyMaxIndexTip());
                    }
                    // Without the lock each entity gets a fatal error, formatted with the
                    // operation name and the parent's period count.
                    if (!ShiftPeriodDeleteOp.this.mutex) {
                        this.addFatalErrorMessage(extendedDataEntity,
                            MessageFormat.format(ShiftKDString.getShiftPeriodMutexTip(), this.getOperationName(),
                            CollectionUtils.isEmpty(indexes) ? 0 : indexes.size()));
                    }
                }
            }
        });
    }

    @Override
    public void initialize(InitOperationArgs args) {
        super.initialize(args);
        this.mutex = ShiftPeriodService.getInstance().requireShiftPeriodOpMutex(appCache);
    }

    @Override
    public void onReturnOperation(ReturnOperationArgs args) {
        super.onReturnOperation(args);
        if (this.mutex) { // 如果是有锁的，则在操作完成后需要释放锁
            ShiftPeriodService.getInstance().removeMutex(appCache);
        }
    }
}
