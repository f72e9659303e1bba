/*
 * Generates work-schedule entries during save from each entity's generation parameters, merges
 * them with the rows already on the entity, and checks the shifts in the result. For each entity,
 * the status check runs first, then the parameter and date-range checks. After that come
 * generation, date-type adjustment, merge and date sort. The merged list is stored in
 * mergedEntriesMap under the entity before the shift-date and overlap checks run. Those checks
 * use only entries that have a shift. Status, missing-field and date-order problems are fatal
 * errors. Shift-date and overlap problems are plain errors, so an entity that fails them still has
 * its merged list in the map.
 */
package kd.wtc.wtbd.opplugin.validator.workschedule.save;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbd.business.workschedule.WorkScheduleFormHelper;
import kd.wtc.wtbd.business.workschedule.WorkScheduleHelper;
import kd.wtc.wtbd.common.entity.workschedule.WorkScheduleEntryGenParam;
import kd.wtc.wtbd.common.entity.workschedule.WorkScheduleNewEntry;
import kd.wtc.wtbd.common.entity.workschedule.WorkScheduleNewEntryVo;
import kd.wtc.wtbs.business.workschedule.datetypeadj.DateTypeAdjService;
import kd.wtc.wtbs.common.model.workschdule.datetypeadj.DateTypeAdj;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.util.BooleanUtils;

/**
 * <p>工作日程表保存时生成合并数据校验器</p>
 * 
 * <p><b>作用：</b>保存工作日程表时进行生成数据的校验和合并处理</p>
 *
 * <p><b>校验内容：</b></p>
 * <ul>
 *   <li>校验生成所需的必填字段（基准日期、生成开始/结束时间、区域、日历生成规则、轮班规则）</li>
 *   <li>校验日期范围（基准日期 ≤ 生成开始日期 ≤ 生成结束日期）</li>
 *   <li>校验生成的班次日期有效性及班次重叠</li>
 * </ul>
 * 
 * <p><b>合并逻辑：</b></p>
 * <ul>
 *   <li>新增状态（id == 0）、追加方式为A或没有已有条目时，以生成数据为准</li>
 *   <li>B：合并日期相同 - 保留原有条目，不新增；合并日期不相同 - 新增条目</li>
 *   <li>其他：合并日期相同 - 使用生成条目替换；合并日期不相同 - 新增条目</li>
 * </ul>
 *
 */
public class WorkScheduleSaveGenDataValidator extends AbstractValidator {
    
    private static final Log LOG = LogFactory.getLog(WorkScheduleSaveGenDataValidator.class);
    
    /**
     * The path reaches the date-type adjustment rule through the entity's shiftmode reference.
     */
    private static final String SHIFTMODE_DATETYPE_ADJ_ID = "shiftmode.datetypeadj.id";
    
    /**
     * 存储合并数据的Map，key为工作日程表实体，value为合并后的条目列表
     */
    private final Map<DynamicObject, List<WorkScheduleNewEntry>> mergedEntriesMap = new HashMap<>(16);
    
    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = getDataEntities();
        // A null or empty batch does nothing, and mergedEntriesMap stays untouched.
        if (dataEntities == null || dataEntities.length == 0) {
            return;
        }
        // Entities are handled one by one, and a failure on one does not stop the checks on the
        // others.
        for (ExtendedDataEntity entity : dataEntities) {
            DynamicObject dataEntity = entity.getDataEntity();
            validateSingle(entity, dataEntity);
        }
    }
    
    /**
     * The steps run in order, and each early return skips everything after it. A blocked status or
     * bad parameters mean no generation and no map entry.
     */
    private void validateSingle(ExtendedDataEntity entity, DynamicObject dataEntity) {
        // 1. 状态校验
        // 新增状态（id=0）不校验，仅暂存状态（status=A）才允许通过操作参数生成数据
        long id = dataEntity.getLong("id");
        // Only saved entities (id not 0) are held to the status rule. A new entity always goes on
        // to parameter checks.
        if (id != 0) {
            // The option is read as a string, defaulting to "false". When it parses as true, the
            // status check is bypassed.
            String forceNoAudit = getOption().getVariableValue("forceNoAudit", "false");
            if (!BooleanUtils.toBoolean(forceNoAudit) && !"A".equals(dataEntity.getString("status"))) {
                String name = dataEntity.getString("name");
                addFatalErrorMessage(entity, ResManager.loadKDString(
                        "工作日程表[%1$s]非暂存态，不允许通过操作参数生成数据。",
                        "WorkScheduleSaveGenDataValidator_0", "wtc-wtbd-opplugin", name));
                // A non-"A" status without the option ends the work here, so nothing is generated
                // for this entity.
                return;
            }
        }
        
        // 2. 生成参数必填校验和日期范围校验（合并）
        if (!validateGenParams(entity, dataEntity)) {
            // 生成参数校验不通过，后续校验无意义
            return;
        }
        
        // 3. 生成班次数据、合并数据，并校验班次数据
        genMergeAndValidateShift(entity, dataEntity);
    }
    
    /**
     * 校验生成参数是否完整，并检查日期范围
     * @return true-校验通过，false-校验不通过
     */
    private boolean validateGenParams(ExtendedDataEntity entity, DynamicObject dataEntity) {
        Date baseDate = dataEntity.getDate("basedate");
        Date genStartTime = dataEntity.getDate("genstarttime");
        Date genEndTime = dataEntity.getDate("genendtime");
        // A reference id of 0 is treated as not set, for the time zone as for the calendar model
        // and shift mode below.
        long timezoneId = dataEntity.getLong("timezoneid.id");
        long calendarModelId = dataEntity.getLong("calendarmodel.id");
        long shiftModeId = dataEntity.getLong("shiftmode.id");
        
        // The capacity of 6 matches the six required generation parameters checked below.
        List<String> missingFields = new ArrayList<>(6);
        if (baseDate == null) {
            missingFields.add(ResManager.loadKDString("基准日期",
                    "WorkScheduleSaveGenDataValidator_1", "wtc-wtbd-opplugin"));
        }
        if (genStartTime == null) {
            missingFields.add(ResManager.loadKDString("生成开始日期",
                    "WorkScheduleSaveGenDataValidator_2", "wtc-wtbd-opplugin"));
        }
        if (genEndTime == null) {
            missingFields.add(ResManager.loadKDString("生成结束日期",
                    "WorkScheduleSaveGenDataValidator_3", "wtc-wtbd-opplugin"));
        }
        if (timezoneId == 0) {
            missingFields.add(ResManager.loadKDString("地区/时区",
                    "WorkScheduleSaveGenDataValidator_4", "wtc-wtbd-opplugin"));
        }
        if (calendarModelId == 0) {
            missingFields.add(ResManager.loadKDString("日历生成规则",
                    "WorkScheduleSaveGenDataValidator_5", "wtc-wtbd-opplugin"));
        }
        if (shiftModeId == 0) {
            missingFields.add(ResManager.loadKDString("轮班规则",
                    "WorkScheduleSaveGenDataValidator_6", "wtc-wtbd-opplugin"));
        }
        
        // All missing fields are reported in a single message joined by "、". For example, a
        // missing base date and shift mode give "基准日期、轮班规则".
        if (!missingFields.isEmpty()) {
            String joined = String.join("、", missingFields);
            addFatalErrorMessage(entity, ResManager.loadKDString(
                    "生成工作日程表数据缺少必填字段：%1$s。",
                    "WorkScheduleSaveGenDataValidator_7", "wtc-wtbd-opplugin", joined));
            return false;
        }
        
        // 日期范围校验：basedate ≤ genstarttime ≤ genendtime
        boolean valid = true;
        // Dates are compared in milliseconds, so equal dates pass. Both range checks always run,
        // so one entity can receive both messages.
        if (baseDate != null && genStartTime != null
                && baseDate.getTime() > genStartTime.getTime()) {
            addFatalErrorMessage(entity, ResManager.loadKDString(
                    "生成开始日期不能早于基准日期。",
                    "WorkScheduleSaveGenDataValidator_8", "wtc-wtbd-opplugin"));
            valid = false;
        }
        if (genStartTime != null && genEndTime != null
                && genStartTime.getTime() > genEndTime.getTime()) {
            addFatalErrorMessage(entity, ResManager.loadKDString(
                    "生成结束日期不能早于生成开始日期。",
                    "WorkScheduleSaveGenDataValidator_9", "wtc-wtbd-opplugin"));
            valid = false;
        }
        // False from either range check stops validateSingle before any generation.
        return valid;
    }
    
    /**
     * 生成班次数据、合并数据，并校验班次数据有效性
     * @param entity 扩展实体
     * @param dataEntity 工作日程表实体数据
     */
    private void genMergeAndValidateShift(ExtendedDataEntity entity, DynamicObject dataEntity) {
        // The range is read again here for the date-type adjustment step below.
        Date genStartTime = dataEntity.getDate("genstarttime");
        Date genEndTime = dataEntity.getDate("genendtime");
        
        // 1. 使用 WorkScheduleHelper#genWorkSchedule 进行生成
        List<WorkScheduleNewEntry> newEntries = genEntries(dataEntity);
        // An empty generation result leaves mergedEntriesMap without an entry for this entity and
        // skips all shift checks.
        if (newEntries.isEmpty()) {
            LOG.debug("WorkScheduleSaveGenDataValidator: genWorkSchedule returned empty list.");
            return;
        }
        
        // 2. 按日期类型调整规则调整生成数据，合并数据使用
        long dateTypeAdjId = dataEntity.getLong(SHIFTMODE_DATETYPE_ADJ_ID);
        // The rule is looked up by the id from the shift mode. The adjustment helper then works on
        // newEntries within the generation range, and that same list is what mergeEntries
        // receives.
        DateTypeAdj dateTypeAdj = DateTypeAdjService.getInstance().getDateTypeAdj(dateTypeAdjId);
        WorkScheduleHelper.adjWorkScheduleEntry(newEntries, genStartTime, genEndTime, dateTypeAdj);
        
        // 3. 合并数据：将生成数据与实体中已有分录合并
        List<WorkScheduleNewEntry> mergedEntries = mergeEntries(dataEntity, newEntries);
        // 保存合并后的数据供后续使用
        // The key is the entity itself, as new entities in one batch all still have id 0.
        mergedEntriesMap.put(dataEntity, mergedEntries);
        
        // 4. 仅对有班次的条目校验班次日期有效性
        List<WorkScheduleNewEntry> entriesWithShift = mergedEntries.stream()
                .filter(e -> e.getShiftId() != 0)
                .collect(Collectors.toList());
        // Entries with shiftId 0 stay in the stored merged list but are left out of the date and
        // overlap checks. If none has a shift, no check runs.
        if (entriesWithShift.isEmpty()) {
            return;
        }
        
        // 转换为VO列表进行校验
        List<WorkScheduleNewEntryVo> voList =
                WorkScheduleFormHelper.batchConvert2VoList(entriesWithShift);
        
        // 校验班次日期有效性
        validateShiftDates(entity, voList);
        
        // 校验班次重叠
        validateShiftOverlap(entity, voList);
    }
    
    /**
     * 生成班次数据集合
     * @param dataEntity 工作日程表实体数据
     * @return 生成的班次数据集合
     */
    private List<WorkScheduleNewEntry> genEntries(DynamicObject dataEntity) {
        // The same six values checked in validateGenParams feed the generation parameter, so none
        // of them is missing here.
        Date baseDate = dataEntity.getDate("basedate");
        Date genStartTime = dataEntity.getDate("genstarttime");
        Date genEndTime = dataEntity.getDate("genendtime");
        long timezoneId = dataEntity.getLong("timezoneid.id");
        long calendarModelId = dataEntity.getLong("calendarmodel.id");
        long shiftModeId = dataEntity.getLong("shiftmode.id");
        // Holiday portfolio ids come from the fbasedataid_id column of each row in the
        // holidayportfolios collection.
        List<Long> holidayPortfolioIdList = dataEntity.getDynamicObjectCollection("holidayportfolios")
                .stream()
                .map(dy -> dy.getLong("fbasedataid_id"))
                .collect(Collectors.toList());
        
        WorkScheduleEntryGenParam param = new WorkScheduleEntryGenParam(baseDate, genStartTime,
                genEndTime, timezoneId, calendarModelId, shiftModeId, holidayPortfolioIdList);
        
        // The helper's returned list is used as is; genMergeAndValidateShift treats an empty one
        // as nothing to do.
        return WorkScheduleHelper.genWorkSchedule(param);
    }
    
    /**
     * 合并生成数据与已有分录
     *
     * <p><b>合并策略说明：</b></p>
     * <ul>
     *   <li>新增状态（id == 0）、追加方式为A或没有已有条目时，以生成数据为准</li>
     *   <li>B：合并日期相同 - 保留原有条目，不新增；合并日期不相同 - 新增条目</li>
     *   <li>其他：合并日期相同 - 使用生成条目替换；合并日期不相同 - 新增条目</li>
     * </ul>
     * <p>结果按工作日期排序。</p>
     *
     * @param dataEntity 工作日程表实体数据
     * @param newEntries 新生成的条目数据
     * @return 合并处理后的条目数据集合
     */
    private List<WorkScheduleNewEntry> mergeEntries(DynamicObject dataEntity,
                                                     List<WorkScheduleNewEntry> newEntries) {
        // The id and appendmode together choose the merge strategy below.
        long id = dataEntity.getLong("id");
        String appendMode = dataEntity.getString("appendmode");
        DynamicObjectCollection entryCollection = dataEntity.getDynamicObjectCollection(
                "wtbd_workscheduleentry");
        
        // 将现有条目转换为 WorkScheduleNewEntry 列表
        // entryCollection.size() 可能是 0，后续判断有处理
        List<WorkScheduleNewEntry> existingEntries = new ArrayList<>(entryCollection.size());
        // Existing rows without a workdate are not converted. They drop out of the merged result
        // entirely, so they are neither kept nor replaced.
        for (DynamicObject row : entryCollection) {
            Date workDate = row.getDate("workdate");
            // 工作日期为空的条目不参与合并
            if (workDate != null) {
                existingEntries.add(convertDyToNewEntry(row));
            }
        }
        
        List<WorkScheduleNewEntry> result;
        // Merging happens only for a saved entity, with appendmode other than "A", that has dated
        // rows. For example, a new entity (id 0) with rows keeps only the generated entries.
        if (id != 0 && !"A".equals(appendMode) && !existingEntries.isEmpty()) {
            if ("B".equals(appendMode)) {
                // B：合并日期相同 - 保留原有条目，不新增；合并日期不相同 - 新增条目
                result = mergeIncrementalAdd(existingEntries, newEntries);
            } else {
                // 其他：合并日期相同 - 使用生成条目替换；合并日期不相同 - 新增条目
                result = mergeIncrementalReplace(existingEntries, newEntries);
            }
        } else {
            // 新增状态、追加方式为A或没有已有条目，均以生成数据为准
            result = new ArrayList<>(newEntries);
        }
        
        // 按工作日期排序
        result.sort(Comparator.comparing(e -> {
            Date d = e.getWorkDate();
            // A null work date sorts as 0L, ahead of every real date. List.sort is stable, so
            // entries with equal dates keep their merge order.
            return d != null ? d.getTime() : 0L;
        }));
        
        // The caller stores this sorted list in mergedEntriesMap and filters it for the shift
        // checks.
        return result;
    }
    
    /**
     * 增量添加合并：合并日期相同则保留原有条目，不新增；合并日期不相同则新增条目
     * @param existingEntries 现有条目列表
     * @param newEntries 新生成的条目数据
     * @return 合并后的条目列表
     */
    private List<WorkScheduleNewEntry> mergeIncrementalAdd(List<WorkScheduleNewEntry> existingEntries,
                                                            List<WorkScheduleNewEntry> newEntries) {
        // 获取现有条目的日期集合（使用工作日日期字符串作为key以方便查询）
        Set<String> existingDateSet = existingEntries.stream()
                .map(WorkScheduleNewEntry::getWorkDateStr)
                .collect(Collectors.toSet());
        // 合并：现有条目全部保留 + 新增日期不存在于现有条目中的条目
        List<WorkScheduleNewEntry> result = new ArrayList<>(existingEntries);
        // Example: existing days 1 and 2 with generated days 2 and 3 give existing 1, existing 2,
        // then generated 3. Generated entries are compared only with existing dates, so two
        // generated entries for a new date are both added.
        for (WorkScheduleNewEntry newEntry : newEntries) {
            if (!existingDateSet.contains(newEntry.getWorkDateStr())) {
                result.add(newEntry);
            }
        }
        return result;
    }
    
    /**
     * 增量替换合并：合并日期相同则使用新生成的条目替换现有条目，合并日期不相同则新增条目
     * @param existingEntries 现有条目列表
     * @param newEntries 新生成的条目数据
     * @return 合并后的条目列表
     */
    private List<WorkScheduleNewEntry> mergeIncrementalReplace(List<WorkScheduleNewEntry> existingEntries,
                                                              List<WorkScheduleNewEntry> newEntries) {
        // 将新生成的数据转换为Map（使用工作日日期字符串作为key以方便查询，日期重复时取后者）
        Map<String, WorkScheduleNewEntry> newEntryMap = newEntries.stream()
                .collect(Collectors.toMap(WorkScheduleNewEntry::getWorkDateStr, e -> e, (o1, o2) -> o2));
        // 合并：遍历现有条目，如果日期存在于新数据中则使用新数据替换，否则保留原数据；剩余的新数据追加到末尾
        List<WorkScheduleNewEntry> result = new ArrayList<>(existingEntries.size() + newEntries.size());
        // Example: existing days 1 and 2 with generated days 2 and 3 give existing 1, generated 2,
        // then generated 3. When generated data repeats a date, the later entry wins through the
        // toMap merge function.
        for (WorkScheduleNewEntry existing : existingEntries) {
            String dateStr = existing.getWorkDateStr();
            // remove makes each generated entry usable only once. If two existing rows share a
            // date, the second keeps its own data.
            WorkScheduleNewEntry matched = newEntryMap.remove(dateStr);
            if (matched != null) {
                // 已从Map中移除匹配条目，避免后续重复添加
                result.add(matched);
            } else {
                // 原有条目不在生成范围内
                result.add(existing);
            }
        }
        // 此时newEntryMap中只剩现有表体中没有的日期数据
        result.addAll(newEntryMap.values());
        // Leftover generated entries come in the map's unspecified order; the date sort in
        // mergeEntries fixes the final order.
        return result;
    }
    
    /**
     * 将 DynamicObject 平面字段转换为 WorkScheduleNewEntry 新实体对象
     * @param row 单条条目 DynamicObject
     * @return WorkScheduleNewEntry 对象
     */
    private WorkScheduleNewEntry convertDyToNewEntry(DynamicObject row) {
        // Only the flat fields listed here are copied from the entry row. Anything else on the new
        // entry keeps the value it was constructed with.
        WorkScheduleNewEntry entry = new WorkScheduleNewEntry();
        entry.setWorkDate(row.getDate("workdate"));
    
        // The date type and property are read as raw long ids from the row, and the original type
        // and property are carried separately below.
        entry.setDateTypeId(row.getLong("datetype"));
        entry.setDatePropertyId(row.getLong("datepropertyid"));
        entry.setOriDateTypeId(row.getLong("oridatetype"));
        entry.setOriDatePropertyId(row.getLong("oridatepropertyid"));
    
        entry.setEtimezoneid(row.getLong("etimezoneid"));
        entry.setShiftId(row.getLong("shiftid"));
        entry.setHolidayId(row.getString("holidayid"));
        entry.setWeekDay(row.getInt("weekday"));
        entry.setSelfSet(row.getString("selfset"));
        entry.setEcreatetime(row.getDate("ecreatetime"));
        entry.setEcreatorid(row.getLong("ecreatorid"));
        entry.setEmodifytime(row.getDate("emodifytime"));
        entry.setEmodifierid(row.getLong("emodifierid"));
        entry.setEmodifiername(row.getString("emodifiername"));
        return entry;
    }
    
    /**
     * 校验班次日期有效性
     * @param entity 扩展实体
     * @param voList 生成的VO数据列表
     */
    private void validateShiftDates(ExtendedDataEntity entity,
                                    List<WorkScheduleNewEntryVo> voList) {
        // Each returned message becomes its own non-fatal error on the entity. A null or empty
        // list adds nothing.
        List<String> messages = WorkScheduleFormHelper.validateShiftDates(voList);
        if (WTCCollections.isNotEmpty(messages)) {
            for (String msg : messages) {
                addErrorMessage(entity, msg);
            }
        }
    }
    
    /**
     * 校验班次重叠
     * @param entity 扩展实体
     * @param voList 生成的VO数据列表
     */
    private void validateShiftOverlap(ExtendedDataEntity entity,
                                      List<WorkScheduleNewEntryVo> voList) {
        // Overlap is checked on the same shift-only VO list as the date check, and each message is
        // added as a separate non-fatal error.
        List<String> messages = WorkScheduleFormHelper.validateShiftOverlap(voList);
        if (WTCCollections.isNotEmpty(messages)) {
            for (String msg : messages) {
                addErrorMessage(entity, msg);
            }
        }
    }
    
    /**
     * 获取合并后的数据Map
     * @return 合并后的数据Map，key为工作日程表实体，value为合并后的条目列表
     */
    public Map<DynamicObject, List<WorkScheduleNewEntry>> getMergedEntriesMap() {
        // Returns the live map, which fills only while validate runs. Callers should read it
        // afterwards, and it may also hold lists for entities that failed the shift-date or
        // overlap checks.
        return mergedEntriesMap;
    }
}
