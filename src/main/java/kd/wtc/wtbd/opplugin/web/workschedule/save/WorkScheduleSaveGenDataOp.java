/*
 * Adds validators chosen by option variables and, after validation, writes the work-schedule
 * entries merged by WorkScheduleSaveGenDataValidator back onto each entity. The validator field
 * links the two events: onAddValidators sets it only when the gen-data variable is true, and
 * beforeExecuteOperationTransaction reads its merged map and does nothing while it is null. For
 * each entity that has merged entries, the old entries are cleared and rebuilt from the merged
 * list with creator defaults. Then floorgendate and ceilinggendate are set to the earliest and
 * latest work date.
 */
package kd.wtc.wtbd.opplugin.web.workschedule.save;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbd.common.entity.workschedule.WorkScheduleNewEntry;
import kd.wtc.wtbd.opplugin.validator.workschedule.save.WorkScheduleSaveGenDataValidator;
import kd.wtc.wtbd.opplugin.validator.workschedule.save.WorkScheduleSaveUpdateEntryValidator;
import kd.wtc.wtbs.common.util.third.util.BooleanUtils;

/**
 * 排班保存：按参数添加校验器，并将校验器合并好的明细写回实体
 */
public final class WorkScheduleSaveGenDataOp extends AbstractOperationServicePlugIn {

    private static final Log LOG = LogFactory.getLog(WorkScheduleSaveGenDataOp.class);
    private static final String OP_PARAM_GEN_DATA = "kd.wtc.wtbd.worckschdule.save.gendata";

    private WorkScheduleSaveGenDataValidator validator;

    @Override
    public void onAddValidators(AddValidatorsEventArgs validatorsEventArgs) {
        super.onAddValidators(validatorsEventArgs);

        // 是否添加基础的生成数据校验器
        String genDataParam = this.getOption().getVariableValue(OP_PARAM_GEN_DATA, "false");
        // Only the exact string true enables it; the default false and any other value leave
        // validator null.
        if("true".equals(genDataParam)){
            validator = new WorkScheduleSaveGenDataValidator();
            validatorsEventArgs.addValidator(validator);
        }

        // 是否添加基础的更新明细的校验器
        String updateEntryParam = this.getOption().getVariableValue(WorkScheduleSaveUpdateEntryValidator.OP_PARAM_UPDATE_ENTRY, "false");
        if("true".equals(updateEntryParam)){
            // Inserted at index 0, ahead of every validator already in the list, including the
            // gen-data validator added above.
            validatorsEventArgs.getValidators().add(0, new WorkScheduleSaveUpdateEntryValidator());
        }

        // 若是web api且存在数据，且要求立刻生效
        final String isWebApi = getOption().getVariableValue("webapitag_of_datasource", "false");
        final String forceAudit = getOption().getVariableValue("kd.wtc.openapi.forceaudit", "false");
        // All three must hold: a web API call, entities present and forced audit requested.
        if(BooleanUtils.toBoolean(isWebApi) && validatorsEventArgs.getDataEntities() != null
                && BooleanUtils.toBoolean(forceAudit)) {
            for (DynamicObject dataEntity : validatorsEventArgs.getDataEntities()) {
                // Every entity gets status C before its validators run.
                dataEntity.set("status", "C");
            }
            // 使得之后的操作不会审核
            this.getOption().setVariableValue("forceNoAudit", "true");
        }
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs args) {
        super.beforeExecuteOperationTransaction(args);
        // Without the gen-data validator there are no merged entries, so entities keep their
        // entries and dates unchanged.
        if(validator == null) return;

        // 获取最终合并好的明细数据
        Map<DynamicObject, List<WorkScheduleNewEntry>> mergedEntriesMap = validator.getMergedEntriesMap();

        for (DynamicObject dataEntity : args.getDataEntities()) {
            // 先删除明细，再添加合并好的明细
            // Entities missing from the map, or mapped to an empty list, keep their entries and
            // dates.
            List<WorkScheduleNewEntry> mergedEntries = mergedEntriesMap.get(dataEntity);
            if (mergedEntries == null || mergedEntries.isEmpty()) {
                continue;
            }
            // 应用合并后的明细数据
            applyMergedEntries(dataEntity, mergedEntries);
            // 更新下限和上限日期
            updateFloorAndCeilingDates(dataEntity);
        }
    }

    private void applyMergedEntries(DynamicObject dataEntity, List<WorkScheduleNewEntry> mergedEntries) {
        DynamicObjectCollection entryCollection = dataEntity.getDynamicObjectCollection("wtbd_workscheduleentry");
        // Clearing first means the entity ends up holding exactly the merged entries and none of
        // the old ones.
        entryCollection.clear();
        //添加默认人
        long userId = RequestContext.get().getCurrUserId();// 默认人
        Date now = new Date();
        for (WorkScheduleNewEntry entry : mergedEntries) {
            DynamicObject entryDy = entryCollection.addNew();
            fillEntryFromNewEntry(entryDy, entry, userId, now); // 传递默认值
        }
    }
    // 填充明细属性
    private void fillEntryFromNewEntry(DynamicObject entryDy, WorkScheduleNewEntry newEntry,
                                       long userId, Date now) {
        entryDy.set("workdate", newEntry.getWorkDate());
        entryDy.set("datetype", newEntry.getDateTypeId());
        entryDy.set("oridatetype", newEntry.getOriDateTypeId());
        entryDy.set("datepropertyid", newEntry.getDatePropertyId());
        entryDy.set("oridatepropertyid", newEntry.getOriDatePropertyId());
        entryDy.set("etimezoneid", newEntry.getEtimezoneid());
        entryDy.set("shiftid", newEntry.getShiftId());
        entryDy.set("holidayid", newEntry.getHolidayId());
        entryDy.set("weekday", newEntry.getWeekDay());
        entryDy.set("selfset", newEntry.getSelfSetStr());
        // 创建时间和创建人缺省时取当前值
        entryDy.set("ecreatetime", newEntry.getEcreatetime() != null ? newEntry.getEcreatetime() : now);
        // A creator id of 0 counts as unset and is replaced by the current user.
        entryDy.set("ecreatorid", newEntry.getEcreatorid() != 0L ?
                newEntry.getEcreatorid() : userId);

    }

    // 更新明细的最小和最大日期
    private void updateFloorAndCeilingDates(DynamicObject dataEntity) {
        DynamicObjectCollection entryCollection = dataEntity.getDynamicObjectCollection("wtbd_workscheduleentry");
        if (entryCollection.isEmpty()) {
            return;  // 如果没有明细条目，直接返回
        }

        // 获取业务日期范围
        Date minDate = null;
        Date maxDate = null;

        // 同时查找最小和最大日期
        for (DynamicObject entry : entryCollection) {
            Date workDate = entry.getDate("workdate");
            if (workDate == null) {
                continue;  // 跳过没有日期的条目
            }

            // Example: work dates on the 3rd, 1st and 5th give a floor of the 1st and a ceiling of
            // the 5th. Entries without a date are skipped, and if none has one, both fields are
            // set to null.
            if (minDate == null || workDate.before(minDate)) {
                minDate = workDate;
            }
            if (maxDate == null || workDate.after(maxDate)) {
                maxDate = workDate;
            }
        }

        // 设置 floorgendate 和 ceilinggendate
        dataEntity.set("floorgendate", minDate);
        dataEntity.set("ceilinggendate", maxDate);
    }
}
