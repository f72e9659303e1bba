/*
 * Checks work schedules that are saved through an entry-update operation, then rewrites their
 * entries from the stored rows. validate runs three stages in a fixed order over one shared list
 * of entities. First, each entity is checked on its own. Next, the stored entries and the
 * referenced shift, date type and holiday records are loaded into the instance maps, and
 * references and holiday rules are checked against them. Last, the incoming values are copied onto
 * stored entries that fall on the same day. An entity that fails a stage gets a fatal error and is
 * dropped from all later stages.
 */
package kd.wtc.wtbd.opplugin.validator.workschedule.save;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.util.NumberUtils;

/**
 * 工作日程表更新分录校验器
 * 1. 工作日程表数据必须是从数据库拿出来的。<br>
 * 2. 工作日程表的分录必须满足，班次、日期类型必填校验，假期信息如果有值必须为有效ID。<br>
 * 3. 传入的分录中的班次、日期类型、假期信息必须是数据库实体中存在的，不允许虚假的信息，<br>
 *    （注意，可能传进来的班次日期类型是原先库中没有的，但不影响更新，只要这些ID在库中存在即可）。<br>
 * 4. 如果日期类型的日期属性为节假日，那么假期ID不能为空，且日期类型和假期ID必须与库中当天数据一致，<br>
 *    只能修改已有的节假日分录的班次信息。<br>
 */
public class WorkScheduleSaveUpdateEntryValidator extends AbstractValidator {

    private static final Log LOG = LogFactory.getLog(WorkScheduleSaveUpdateEntryValidator.class);

    /**
     * 操作参数，更新分录操作的key
     */
    public static final String OP_PARAM_UPDATE_ENTRY = "kd.wtc.wtbd.worckschdule.save.updateentry";

    // 分录中引用的数据缓存Map
    private Map<Long, DynamicObject> shiftDyMap;
    /**
     * Lookup maps keyed by record id, together with shiftDyMap above. validateBaseDataExistence
     * fills them on every validate call, and later stages read them.
     * buildDateTypePropertyMapFromCache depends on dateTypeDyMap already being filled.
     */
    private Map<Long, DynamicObject> dateTypeDyMap;
    private Map<Long, DynamicObject> holidayDyMap;
    /**
     * Maps a schedule id to its entries as loaded from the database. It is set in validate before
     * the existence checks, because the holiday rules compare against it. updateEntries later
     * changes these same entry objects and puts them into the entity.
     */
    private Map<Long, List<DynamicObject>> cachedDbEntriesMap;

    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        // With no entities the method returns before any query, and the cached maps stay as an
        // earlier call left them.
        if (dataEntities == null || dataEntities.length == 0) {
            return;
        }
        LOG.info("WorkScheduleSaveUpdateEntryValidator 开始校验，共{}条数据实体", dataEntities.length);

        // 1. 单条数据校验（数据来源、分录字段必填校验）
        List<ExtendedDataEntity> validEntities = new ArrayList<>(dataEntities.length);
        // Each entity is judged on its own. A failure adds a fatal error and keeps the entity out
        // of every later stage.
        for (ExtendedDataEntity entity : dataEntities) {
            DynamicObject dataEntity = entity.getDataEntity();
            if (this.validateSingle(entity, dataEntity)) {
                validEntities.add(entity);
            }
        }

        if (validEntities.isEmpty()) {
            return;
        }

        // 2. 数据库拿出已有的分录，分装好待处理的分录数据
        Set<Long> workSchIds = new HashSet<>(validEntities.size());
        for (ExtendedDataEntity entity : validEntities) {
            long entityId = entity.getDataEntity().getLong("id");
            // A zero id is never added, so only ids that can match a stored schedule are queried.
            if (entityId != 0) {
                workSchIds.add(entityId);
            }
        }

        // An empty id set gives an empty map without a database round trip.
        cachedDbEntriesMap = workSchIds.isEmpty() ? Collections.emptyMap() : this.batchQueryDbEntries(workSchIds);

        // 3. 分录的班次、日期类型、假期信息中的值必须是存在的
        this.validateBaseDataExistence(validEntities);

        // validateBaseDataExistence removes failing entities from validEntities in place, so the
        // list can be empty at this point.
        if (validEntities.isEmpty()) {
            return;
        }

        // 4. 更新分录（只更新原来和现在分录中都有的部分，实现对分录中已有的工作日期更新，且不改变分录数量）
        ExtendedDataEntity[] validArray = validEntities.toArray(new ExtendedDataEntity[0]);
        // Only entities that passed both checking stages reach the rewrite.
        this.updateEntries(validArray);
    }

    /**
     * 单条数据校验
     */
    private boolean validateSingle(ExtendedDataEntity entity, DynamicObject dataEntity) {
        // Entities not loaded from the database are rejected here, because the rewrite keys
        // everything on stored rows of the same id.
        if (!dataEntity.getDataEntityState().getFromDatabase()) {
            this.addFatalErrorMessage(entity,
                    ResManager.loadKDString("工作日程表数据不是来自于数据库，不允许通过操作参数更新分录。",
                            "WorkScheduleSaveUpdateEntryValidator_0", "wtc-wtbd-opplugin"));
            return false;
        }

        DynamicObjectCollection entryCollection = dataEntity.getDynamicObjectCollection("wtbd_workscheduleentry");
        // A schedule with no entries passes this stage. updateEntries then finds no incoming
        // entries for it and leaves it unchanged.
        if (entryCollection == null || entryCollection.isEmpty()) {
            return true;
        }

        // The first failing entry ends the check, so each entity gets at most one message from
        // this stage.
        for (DynamicObject entry : entryCollection) {
            long shiftId = entry.getLong("shiftid");
            long dateTypeId = entry.getLong("datetype");
            String holidayId = entry.getString("holidayid");

            // getLong gives 0 for an unset reference, and 0 is treated as missing.
            if (shiftId == 0) {
                this.addFatalErrorMessage(entity,
                        ResManager.loadKDString("工作日程表分录缺少班次信息。",
                                "WorkScheduleSaveUpdateEntryValidator_2", "wtc-wtbd-opplugin"));
                return false;
            }

            if (dateTypeId == 0) {
                this.addFatalErrorMessage(entity,
                        ResManager.loadKDString("工作日程表分录缺少日期类型信息。",
                                "WorkScheduleSaveUpdateEntryValidator_3", "wtc-wtbd-opplugin"));
                return false;
            }

            // A blank holiday string is allowed. A non-blank one must parse to at least one id,
            // because parseHolidayIds returns an empty list for any bad part.
            if (holidayId != null && !holidayId.trim().isEmpty()) {
                List<Long> holidayIds = this.parseHolidayIds(holidayId);
                if (holidayIds.isEmpty()) {
                    this.addFatalErrorMessage(entity,
                            ResManager.loadKDString("工作日程表分录假期ID格式不合法，应为逗号拼接的假期ID。",
                                    "WorkScheduleSaveUpdateEntryValidator_4", "wtc-wtbd-opplugin"));
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 解析假期ID字段，支持逗号拼接
     * 
     * @param holidayIdStr 假期ID字符串，可能单个ID也可能逗号拼接多个ID
     * @return 解析出的假期ID列表，解析失败返回空列表
     */
    private List<Long> parseHolidayIds(String holidayIdStr) {
        // A blank input and a malformed input both give an empty list. Callers check for blankness
        // first when they need to tell the two apart.
        if (holidayIdStr == null || holidayIdStr.trim().isEmpty()) {
            return Collections.emptyList();
        }
        String trimmed = holidayIdStr.trim();
        // String.split drops trailing empty parts, so "12,34," parses to [12, 34]. The input
        // "12,x" fails at "x" and gives an empty list.
        String[] parts = trimmed.split(",");
        List<Long> result = new ArrayList<>(parts.length);
        for (String part : parts) {
            String trimmedPart = part.trim();
            // One bad part rejects the whole string, not just that part.
            if (!NumberUtils.isDigits(trimmedPart)) {
                return Collections.emptyList();
            }
            result.add(Long.parseLong(trimmedPart));
        }
        return result;
    }

    /**
     * 校验分录的班次、日期类型、假期信息等字段是否存在
     */
    private void validateBaseDataExistence(List<ExtendedDataEntity> validEntities) {
        // 收集需要查询的id
        Set<Long> shiftIdSet = new HashSet<>(16);
        // The sets remove duplicate ids across all entities, so each base data type is queried
        // only once per call.
        Set<Long> dateTypeIdSet = new HashSet<>(16);
        Set<Long> holidayIdSet = new HashSet<>(16);

        for (ExtendedDataEntity entity : validEntities) {
            DynamicObject dataEntity = entity.getDataEntity();
            DynamicObjectCollection entryCollection = dataEntity.getDynamicObjectCollection("wtbd_workscheduleentry");

            for (DynamicObject entry : entryCollection) {
                long shiftId = entry.getLong("shiftid");
                if (shiftId != 0) {
                    shiftIdSet.add(shiftId);
                }

                long dateTypeId = entry.getLong("datetype");
                if (dateTypeId != 0) {
                    dateTypeIdSet.add(dateTypeId);
                }

                String holidayId = entry.getString("holidayid");
                // Malformed holiday strings add nothing here; entities that had them were already
                // removed by validateSingle.
                holidayIdSet.addAll(this.parseHolidayIds(holidayId));
            }
        }

        // Shifts get an extra filter from WTCHisServiceHelper.isCurrentVersion(true), so a shift
        // id counts as existing only if it matches that filter. Date types and holidays are
        // matched by id alone.
        shiftDyMap = this.queryBaseDataDyMap(shiftIdSet, "wtbd_shift", WTCHisServiceHelper.isCurrentVersion(true));
        dateTypeDyMap = this.queryBaseDataDyMap(dateTypeIdSet, "wtbd_datetype");
        holidayDyMap = this.queryBaseDataDyMap(holidayIdSet, "wtbd_holiday");

        // 校验分录引用的基础资料是否存在
        Iterator<ExtendedDataEntity> iterator = validEntities.iterator();
        // An explicit iterator is used so that failing entities can be removed from the caller's
        // list while it is being walked.
        while (iterator.hasNext()) {
            ExtendedDataEntity entity = iterator.next();
            DynamicObject dataEntity = entity.getDataEntity();
            DynamicObjectCollection entryCollection = dataEntity.getDynamicObjectCollection("wtbd_workscheduleentry");
            // An entity with no stored entries gets an empty list, so every holiday-type entry on
            // it fails the stored-day check below.
            List<DynamicObject> dbEntriesForEntity = cachedDbEntriesMap != null ? cachedDbEntriesMap
                    .getOrDefault(entity.getDataEntity().getLong("id"), Collections.emptyList())
                    : Collections.emptyList();

            // 把dbEntriesForEntity添加到按天作为key的Map，用于接下来比较
            Map<Date, DynamicObject> dbEntryByDate = null;
            if (!dbEntriesForEntity.isEmpty()) {
                dbEntryByDate = new HashMap<>(dbEntriesForEntity.size());
                for (DynamicObject dbEntry : dbEntriesForEntity) {
                    Date dbWorkDate = dbEntry.getDate("workdate");
                    if (dbWorkDate != null) {
                        // Keys are cut to the start of the day, so stored and incoming dates that
                        // differ only in time of day still match. If two stored entries share a
                        // day, the later one wins.
                        dbEntryByDate.put(WTCDateUtils.getDayStartTime(dbWorkDate), dbEntry);
                    }
                }
            }

            // 检测单行
            boolean entityValid = true;
            // Each check breaks on its first failure, so an entity gets at most one message from
            // this loop.
            for (DynamicObject entry : entryCollection) {
                long shiftId = entry.getLong("shiftid");
                // The nonzero guard mirrors validateSingle, which already rejected zero shift ids.
                if (shiftId != 0 && !shiftDyMap.containsKey(shiftId)) {
                    this.addFatalErrorMessage(entity,
                            ResManager.loadKDString("工作日程表分录中的班次信息不存在，无效ID：%s。",
                                    "WorkScheduleSaveUpdateEntryValidator_5", "wtc-wtbd-opplugin",
                                    String.valueOf(shiftId)));
                    entityValid = false;
                    break;
                }

                long dateTypeId = entry.getLong("datetype");
                if (dateTypeId != 0 && !dateTypeDyMap.containsKey(dateTypeId)) {
                    this.addFatalErrorMessage(entity,
                            ResManager.loadKDString("工作日程表分录中的日期类型信息不存在，无效ID：%s。",
                                    "WorkScheduleSaveUpdateEntryValidator_6", "wtc-wtbd-opplugin",
                                    String.valueOf(dateTypeId)));
                    entityValid = false;
                    break;
                }

                String holidayId = entry.getString("holidayid");
                List<Long> holidayIds = this.parseHolidayIds(holidayId);
                // This break leaves only the holiday-id loop. The check on entityValid below
                // carries the failure out to the entry loop.
                for (Long hid : holidayIds) {
                    if (!holidayDyMap.containsKey(hid)) {
                        this.addFatalErrorMessage(entity,
                                ResManager.loadKDString("工作日程表分录中的假期信息不存在，无效ID：%s。",
                                        "WorkScheduleSaveUpdateEntryValidator_7", "wtc-wtbd-opplugin",
                                        String.valueOf(hid)));
                        entityValid = false;
                        break;
                    }
                }
                if (!entityValid) {
                    break;
                }
                
                // 如本行的datetype对应的日期属性是节假日，不支持通过操作参数新增节假日分录，
                // 只能修改已有的节假日分录，即上面dbEntriesForEntity中根据当天日期找到该行数据，且日期类型和假期ID都以库中数据为准
                if (dateTypeId != 0) {
                    DynamicObject dateTypeDy = dateTypeDyMap.get(dateTypeId);
                    if (dateTypeDy != null) {
                        // The date type counts as a holiday when its dateproperty id equals
                        // DateAttribute.HOLIDAY's id.
                        long datePropertyId = dateTypeDy.getLong("dateproperty.id");
                        boolean isHoliday = datePropertyId == DateAttribute.HOLIDAY.getId();
                        if (isHoliday) {
                            // 校验日期类型和假期ID必须与库中一致
                            Date workDate = entry.getDate("workdate");
                            Date dayStart = WTCDateUtils.getDayStartTime(workDate);
                            DynamicObject dbEntry = dbEntryByDate != null ? dbEntryByDate.get(dayStart) : null;
                            // If no stored entry exists on that day, the holiday entry would be a
                            // new row, so it is rejected.
                            if (dbEntry == null) {
                                this.addFatalErrorMessage(entity,
                                        ResManager.loadKDString("日期属性为“节假日”时，日期类型和假期ID必须与库中当天数据一致，"
                                                + "仅允许修改班次。",
                                                "WorkScheduleSaveUpdateEntryValidator_11", "wtc-wtbd-opplugin"));
                                entityValid = false;
                                break;
                            }
                            long dbDateTypeId = dbEntry.getLong("datetype");
                            String dbHolidayId = dbEntry.getString("holidayid");
                            // The holiday strings are compared as raw text, not as parsed ids. For
                            // example, "12,34" against a stored "34,12" or "12, 34" fails even
                            // though the ids are the same.
                            if (dateTypeId != dbDateTypeId || !Objects.equals(holidayId, dbHolidayId)) {
                                this.addFatalErrorMessage(entity,
                                        ResManager.loadKDString("日期属性为“节假日”时，日期类型和假期ID必须与库中当天数据一致，"
                                                + "仅允许修改班次。",
                                                "WorkScheduleSaveUpdateEntryValidator_11", "wtc-wtbd-opplugin"));
                                entityValid = false;
                                break;
                            }
                            
                        }
                        // 假期id必须在日期属性为节假日时出现，日期属性和假期ID联动
                        boolean hasHolidayId = holidayId != null && !holidayId.trim().isEmpty();
                        // Example: a date type whose property is not holiday, paired with
                        // holidayid "12", is rejected here.
                        if (hasHolidayId && !isHoliday) {
                            this.addFatalErrorMessage(entity,
                                    ResManager.loadKDString("假期ID不为空时，日期类型的日期属性必须为“节假日”。",
                                            "WorkScheduleSaveUpdateEntryValidator_8", "wtc-wtbd-opplugin"));
                            entityValid = false;
                            break;
                        }
                        // This case can follow a passed stored-day comparison: when both the
                        // stored and incoming holiday ids are empty they are equal, and the entry
                        // is still rejected here.
                        if (isHoliday && !hasHolidayId) {
                            this.addFatalErrorMessage(entity,
                                    ResManager.loadKDString("日期类型的日期属性为“节假日”时，假期ID不应为空。",
                                            "WorkScheduleSaveUpdateEntryValidator_10", "wtc-wtbd-opplugin"));
                            entityValid = false;
                            break;
                        }
                    }
                }
            }
            if (!entityValid) {
                // The entity is removed from the shared list, so updateEntries never sees it.
                iterator.remove();
            }
        }
    }

    /**
     * 根据id批量查询指定基础资料实体的DyMap
     */
    private Map<Long, DynamicObject> queryBaseDataDyMap(Collection<Long> pkIds, String entityNumber,
            QFilter... additionalFilters) {
        // An empty id set returns an empty map with no query. Any containsKey lookup against that
        // map then fails.
        if (pkIds.isEmpty()) {
            return Collections.emptyMap();
        }
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entityNumber);
        // Each extra filter is combined with the id filter using "and".
        QFilter qFilter = new QFilter("id", "in", pkIds);
        if (additionalFilters != null) {
            for (QFilter filter : additionalFilters) {
                qFilter.and(filter);
            }
        }
        DynamicObject[] arr = helper.loadDynamicObjectArray(new QFilter[]{qFilter});
        // If duplicate ids come back, the later record is kept.
        return Arrays.stream(arr)
                .collect(Collectors.toMap(dy -> dy.getLong("id"), Function.identity(), (o1, o2) -> o2));
    }

    /**
     * 更新工作日程表的分录数据
     * 
     * @param dataEntities 数据实体
     */
    private void updateEntries(ExtendedDataEntity[] dataEntities) {
        // One user id and one timestamp are stamped on every entry changed in this call.
        long userId = RequestContext.get().getCurrUserId();
        Date now = new Date();

        // 收集工作日程表id
        Set<Long> workSchIds = Arrays.stream(dataEntities)
                .map(e -> e.getDataEntity().getLong("id"))
                .filter(id -> id != 0)
                .collect(Collectors.toSet());

        if (workSchIds.isEmpty()) {
            return;
        }

        // 收集当前传入的分录数据
        Map<Long, List<DynamicObject>> currentEntriesMap = new HashMap<>(workSchIds.size());

        // Entities without entries get no map key, so the loop below skips them.
        for (ExtendedDataEntity entity : dataEntities) {
            DynamicObject dataEntity = entity.getDataEntity();
            long entityId = dataEntity.getLong("id");
            DynamicObjectCollection entryCollection = dataEntity.getDynamicObjectCollection("wtbd_workscheduleentry");
            if (entryCollection != null && !entryCollection.isEmpty()) {
                List<DynamicObject> currentEntries = new ArrayList<>(entryCollection.size());
                for (DynamicObject entry : entryCollection) {
                    currentEntries.add(entry);
                }
                currentEntriesMap.put(entityId, currentEntries);
            }
        }

        // 使用已缓存的原分录数据
        Map<Long, List<DynamicObject>> dbEntriesMap = cachedDbEntriesMap != null ? cachedDbEntriesMap
                : Collections.emptyMap();

        // 从缓存获取日期类型id对应的日期属性id
        Map<Long, Long> dateTypePropertyMap = this.buildDateTypePropertyMapFromCache();

        // 更新，仅更新原来和现在分录中都有的（实现对分录中已有的工作日期更新，且不改变分录数量）
        for (ExtendedDataEntity entity : dataEntities) {
            DynamicObject dataEntity = entity.getDataEntity();
            long entityId = dataEntity.getLong("id");
            List<DynamicObject> currentEntries = currentEntriesMap.get(entityId);
            List<DynamicObject> dbEntries = dbEntriesMap.getOrDefault(entityId, Collections.emptyList());

            // When either side is empty, the entity's entry collection is left exactly as it was
            // passed in.
            if (currentEntries == null || dbEntries.isEmpty()) {
                continue;
            }

            // 将现有分录按（天）添加到Map中便于比较
            Map<Date, DynamicObject> currentEntryByDate = new HashMap<>(currentEntries.size());
            for (DynamicObject entry : currentEntries) {
                Date workDate = entry.getDate("workdate");
                if (workDate != null) {
                    // If two incoming entries share a day, the later one is the one applied.
                    currentEntryByDate.put(WTCDateUtils.getDayStartTime(workDate), entry);
                }
            }

            // 遍历原分录，如果现有分录中有相同工作日期则仅修改某些字段，其他不修改
            for (DynamicObject dbEntry : dbEntries) {
                Date dbWorkDate = dbEntry.getDate("workdate");
                if (dbWorkDate == null) {
                    continue;
                }
                DynamicObject currentEntry = currentEntryByDate.get(WTCDateUtils.getDayStartTime(dbWorkDate));
                if (currentEntry == null) {
                    continue;
                }

                // 记录旧值
                long oriDatePropertyId = dbEntry.getLong("datepropertyid");
                long oriDateTypeId = dbEntry.getLong("datetype");

                // 用新值更新
                long currentDateTypeId = currentEntry.getLong("datetype");

                // 更新datetype后，datepropertyid也需要联动更新，基于新的datetype获取其datepropertyid
                Long datePropertyId = dateTypePropertyMap.get(currentDateTypeId);
                // A date type with no mapped property, or one whose dateproperty is null (mapped
                // to 0), ends up with property id 0.
                if (datePropertyId == null) {
                    datePropertyId = 0L;
                }

                dbEntry.set("shiftid", currentEntry.getLong("shiftid"));
                dbEntry.set("datetype", currentDateTypeId);
                dbEntry.set("datepropertyid", datePropertyId);
                dbEntry.set("holidayid", currentEntry.getString("holidayid"));
                // The value "1" is written to selfset on every entry matched by day.
                dbEntry.set("selfset", "1"); // 标记为微调

                // 修改人、修改时间
                dbEntry.set("emodifierid", userId);
                dbEntry.set("emodifytime", now);
                // 保留原始值
                dbEntry.set("oridatepropertyid", oriDatePropertyId);
                dbEntry.set("oridatetype", oriDateTypeId);
            }

            // 替换分录集合
            DynamicObjectCollection entryCollection = dataEntity.getDynamicObjectCollection("wtbd_workscheduleentry");
            // The incoming rows are replaced by the stored rows, which now hold the updates. The
            // saved entry count therefore always equals the stored count.
            entryCollection.clear();
            for (DynamicObject dbEntry : dbEntries) {
                entryCollection.add(dbEntry);
            }
        }
    }

    /**
     * 批量查询数据库中的工作日程表分录
     */
    private Map<Long, List<DynamicObject>> batchQueryDbEntries(Set<Long> workSchIds) {
        HRBaseServiceHelper helper = HRBaseServiceHelper.create("wtbd_workschedule");
        // Schedules are loaded by primary key, and ids with no stored record are simply absent
        // from the result.
        DynamicObject[] workSchDys = helper.loadDynamicObjectArray(workSchIds.toArray());
        Map<Long, List<DynamicObject>> result = new HashMap<>(workSchIds.size());
        if (workSchDys != null) {
            for (DynamicObject workSchDy : workSchDys) {
                long entityId = workSchDy.getLong("id");
                DynamicObjectCollection workEntries = workSchDy.getDynamicObjectCollection("wtbd_workscheduleentry");
                // Schedules with no stored entries get no key, so callers' getOrDefault returns an
                // empty list for them.
                if (workEntries != null && !workEntries.isEmpty()) {
                    List<DynamicObject> entries = new ArrayList<>(workEntries.size());
                    for (DynamicObject entry : workEntries) {
                        entries.add(entry);
                    }
                    result.put(entityId, entries);
                }
            }
        }
        return result;
    }

    /**
     * 从缓存的dateTypeDyMap中构建datetypeId到datepropertyid的映射
     */
    private Map<Long, Long> buildDateTypePropertyMapFromCache() {
        // If no date types were loaded, the result is an empty map, and updateEntries then writes
        // property id 0.
        if (dateTypeDyMap == null || dateTypeDyMap.isEmpty()) {
            return Collections.emptyMap();
        }
        Map<Long, Long> result = new HashMap<>(dateTypeDyMap.size());
        for (Map.Entry<Long, DynamicObject> entry : dateTypeDyMap.entrySet()) {
            DynamicObject dateProperty = entry.getValue().getDynamicObject("dateproperty");
            // A date type without a dateproperty maps to 0 instead of being left out.
            long dpId = dateProperty != null ? dateProperty.getLong("id") : 0L;
            result.put(entry.getKey(), dpId);
        }
        return result;
    }
}
