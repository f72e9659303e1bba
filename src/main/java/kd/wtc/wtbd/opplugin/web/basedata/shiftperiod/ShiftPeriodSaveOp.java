/*
 * Saves shift periods under the same cache-held mutex as deletion. initialize tries to take the
 * lock. The validator checks each entity and caches the stored period indexes per parent.
 * beginOperationTransaction then uses that cache to assign number, name and index to new periods,
 * so validation must run first, since indexesOfPeriodMap is filled only there. onReturnOperation
 * releases the lock only when this instance obtained it.
 */
package kd.wtc.wtbd.opplugin.web.basedata.shiftperiod;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.InitOperationArgs;
import kd.bos.entity.plugin.args.ReturnOperationArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbd.business.basedata.shiftperiod.ShiftPeriodService;
import kd.wtc.wtbd.common.constants.basedata.shiftperiod.ShiftPeriodConst;
import kd.wtc.wtbd.common.constants.shift.ShiftKDString;
import kd.wtc.wtbs.common.cache.IWTCAppCache;
import kd.wtc.wtbs.common.cache.relate.WTCAppCache;

public final class ShiftPeriodSaveOp extends HRDataBaseOp {

    private static final Log LOG = LogFactory.getLog(ShiftPeriodSaveOp.class);

    /**
     * Maps parent id to stored period indexes; written by the validator, read when the transaction
     * begins, and null until validation has run.
     */
    private Map<Long, List<Integer>> indexesOfPeriodMap;
    private boolean mutex = false;
    private final IWTCAppCache appCache = WTCAppCache.get("wtbd_shiftperiod");

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // parent is loaded because the validator and the numbering read parent.id, and the
        // numbering also reads parent.name.
        e.getFieldKeys().add("parent");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new AbstractValidator() {
            @Override
            public void validate() {
                Set<Long> parentIds = Arrays.stream(getDataEntities()).map(dy ->
                        dy.getDataEntity().getLong("parent.id"))
                    .collect(Collectors.toSet());
                ShiftPeriodSaveOp.this.indexesOfPeriodMap = ShiftPeriodService.getInstance().getIndexesOfPeriodByParentId(parentIds);
                for (ExtendedDataEntity extendedDataEntity : this.getDataEntities()) {
                    DynamicObject dataEntity = extendedDataEntity.getDataEntity();
                    long parentId = dataEntity.getLong("parent.id");
                    // Only parents in CUSTOM_PERIOD_SET may own periods; any other parent is a
                    // fatal error, and the mutex check is skipped for that entity.
                    if (!ShiftPeriodConst.CUSTOM_PERIOD_SET.contains(parentId)) {
                        this.addFatalErrorMessage(extendedDataEntity, ShiftKDString.getNoParentErrTip());
                        continue;
                    }
                    // 如果是新增操作的并且无锁可用
                    if (!dataEntity.getDataEntityState().getFromDatabase() && !ShiftPeriodSaveOp.this.mutex) {
                        // Records loaded from the database pass without the lock, because only new
                        // records receive generated numbering later.
                        this.addFatalErrorMessage(extendedDataEntity,
                            MessageFormat.format(ShiftKDString.getShiftPeriodMutexTip(), this.getOperationName()));
                    }
                }
            }
        });
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
        if (LOG.isDebugEnabled()) {
            // The numbers are joined with no separator and are only built when debug logging is
            // on.
            LOG.debug("ShiftPeriodSaveOp.setInfo:{}", Arrays.stream(args.getDataEntities()).map(dy ->
                dy.getString("number")).collect(Collectors.joining()));
        }

        for (DynamicObject dataEntity : args.getDataEntities()) {
            // 如果是新增时
            if (!dataEntity.getDataEntityState().getFromDatabase()) {
                long parentId = dataEntity.getLong("parent.id");
                ILocaleString parentName = dataEntity.getLocaleString("parent.name");

                // A parent with no entry in the map leaves the new period with whatever number,
                // name and index it arrived with.
                List<Integer> indexes = this.indexesOfPeriodMap.get(parentId);
                if (indexes != null) {
                    // Number and name use the count of stored periods plus one, while index
                    // continues from the last stored index; with stored indexes [1, 2, 3] both
                    // give 4. The new index joins the list, so the next new period of the same
                    // parent in this save takes the one after it.
                    int currIndex = indexes.size() + 1;
                    dataEntity.set("number",
                        ShiftPeriodService.getInstance().getNumber(parentId, currIndex));
                    dataEntity.set("name",
                        ShiftPeriodService.getInstance().getName(parentName, currIndex));
                    indexes.add(indexes.get(indexes.size() - 1) + 1);
                    dataEntity.set("index", indexes.get(indexes.size() - 1));
                }
            }
        }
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
