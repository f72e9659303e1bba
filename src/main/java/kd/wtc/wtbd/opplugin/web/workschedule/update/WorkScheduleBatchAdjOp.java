/*
 * Operation plugin for a batch adjustment of work schedules. The adjustment parameters arrive
 * serialized in the "adjdata" option and are deserialized as a wtbd_batchadjworksch object, which
 * is handed to WorkScheduleBatchAdjValidator. The parameter object and the validator are kept in
 * fields so that later phases of the same operation can reuse them. Before the transaction starts,
 * the operation fails if no parameters were supplied. Inside the transaction, the schedules and
 * sync records that the validator prepared for each data entity are saved to wtbd_workschedule and
 * wtbd_calsyncrecord.
 */
package kd.wtc.wtbd.opplugin.web.workschedule.update;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.util.DynamicObjectSerializeUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbd.opplugin.validator.workschedule.update.WorkScheduleBatchAdjValidator;

/**
 * <h1>排班计划级批量调整

 */
public final class WorkScheduleBatchAdjOp extends HRDataBaseOp {
    private static final Log LOG = LogFactory.getLog(WorkScheduleBatchAdjOp.class);

    /**
     * 调整参数
     */
    private DynamicObject  batchAdjDy = null;
    private WorkScheduleBatchAdjValidator workScheduleBatchAdjValidator;

    @Override
    public void onAddValidators(final AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        String adjdata = getOption().getVariableValue("adjdata", "");

        if(HRStringUtils.isNotEmpty(adjdata)) {
            Object[] deserialize = DynamicObjectSerializeUtil.deserialize(adjdata, EntityMetadataCache.getDataEntityType("wtbd_batchadjworksch"));
            // Only the first deserialized object is used as the parameters; an empty adjdata
            // leaves batchAdjDy null and adds no validator.
            batchAdjDy = (DynamicObject) deserialize[0];
            this.workScheduleBatchAdjValidator =  new WorkScheduleBatchAdjValidator(batchAdjDy);
            args.addValidator(workScheduleBatchAdjValidator);
        }

        LOG.info("WorkScheduleBatchAdjOp.adjdata",adjdata);
    }

    /**
     * 开启事务前调用
     */
    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs  args) {
        super.beforeExecuteOperationTransaction(args);
        // Without adjdata no validator ran and nothing prepared exists to save, so the operation
        // is stopped here with a business exception.
        if(batchAdjDy == null) {
            throw new KDBizException("adjust param of date type and shift is null.");
        }
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);

        if(workScheduleBatchAdjValidator != null && workScheduleBatchAdjValidator.getWorkSchMap() != null) {
            List<DynamicObject> workSchDys = new ArrayList<>(0);
            List<DynamicObject> syncRecordDyList = new ArrayList<>(0);

            for(DynamicObject dataEntity : args.getDataEntities()) {
                // Data entities are matched to the validator's prepared schedules by id, and
                // entities without an entry are skipped; sync records are then looked up by the
                // schedule's own id.
                DynamicObject workSchDy  = workScheduleBatchAdjValidator.getWorkSchMap().get(dataEntity.getLong("id"));

                if(workSchDy != null) {
                    workSchDys.add(workSchDy);
                    List<DynamicObject> recordDys = workScheduleBatchAdjValidator.getSyncRecordDyListMap().get(workSchDy.getLong("id"));

                    if(recordDys != null) {
                        syncRecordDyList.addAll(recordDys);
                    }
                }
            }

            HRBaseServiceHelper helper = HRBaseServiceHelper.create("wtbd_workschedule");
            helper.save(workSchDys.toArray(new DynamicObject[]{}));

            HRBaseServiceHelper syncRecordHelper = new HRBaseServiceHelper("wtbd_calsyncrecord");
            syncRecordHelper.save(syncRecordDyList.toArray(new DynamicObject[]{}));
        }
    }


}
