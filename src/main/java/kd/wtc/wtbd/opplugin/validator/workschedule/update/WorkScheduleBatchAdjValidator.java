/*
 * Applies a batch schedule adjustment to the work schedules being validated, then checks the
 * adjusted schedules for shift overlaps. validate loads every schedule under the operation and
 * calls handleWorkSchs, which changes shift and date-type values in memory on entries whose work
 * date falls in an adjustment row's range. For each changed value it also builds an unsaved sync
 * record. The same loaded objects are then turned into entry VOs for the overlap check, so the
 * check sees the adjusted values. Callers read the changed schedules and sync records through the
 * two getters after validate has run.
 */
package kd.wtc.wtbd.opplugin.validator.workschedule.update;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.wtc.wtbd.business.workschedule.WorkScheduleFormHelper;
import kd.wtc.wtbd.common.entity.workschedule.WorkScheduleNewEntry;
import kd.wtc.wtbd.common.entity.workschedule.WorkScheduleNewEntryVo;
import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;

public class WorkScheduleBatchAdjValidator extends HRDataBaseValidator {
    private static final Log LOG = LogFactory.getLog(WorkScheduleBatchAdjValidator.class);

    /**
     * Adjustment bill whose "entryentity1" rows hold a date range plus an optional target shift,
     * date type and holiday; when null, validate only runs the base checks.
     */
    private DynamicObject batchAdjDy = null;
    /**
     * Loaded schedules keyed by id, filled by validate; stays null if validate returns early.
     */
    private Map<Object, DynamicObject> workSchMap;
    /**
     * Sync records per schedule id; a schedule appears here only if at least one of its entries
     * changed.
     */
    private Map<Long, List<DynamicObject>> syncRecordDyListMap = new NullableConcurrentHashMap<>();

    public WorkScheduleBatchAdjValidator(DynamicObject batchAdjDy){
        this.batchAdjDy = batchAdjDy;
    }

    @Override
    public void validate() {
        // Base validation runs first, so the adjustment and overlap check run even for entities it
        // has already flagged.
        super.validate();
        if (batchAdjDy == null) {
            return;
        }
        HRBaseServiceHelper helper = HRBaseServiceHelper.create("wtbd_workschedule");
        DynamicObject[] workSchDys = helper.loadDynamicObjectArray(Arrays.stream(getDataEntities()).map(ExtendedDataEntity::getBillPkId).toArray());
        // If the load returns the same id twice, the merge keeps the first object, and
        // handleWorkSchs then changes only that one.
        workSchMap = Arrays.stream(workSchDys).collect(Collectors.toMap(dy -> dy.getLong("id"), Function.identity(), (o1, o2) -> o1));
        // Must run before getEntryVos because it changes the entry rows that the VOs are built
        // from; if moved later, the overlap check would see the values from before the adjustment.
        handleWorkSchs();
        //校验排班内冲突
        Map<Long, List<WorkScheduleNewEntryVo>> entryVoMap = getEntryVos(Arrays.stream(workSchDys).collect(Collectors.toList()));
        for(ExtendedDataEntity extendedDataEntity:getDataEntities()){
            // Entities with no VOs, or whose id has no entry in the map, are skipped without
            // error.
            List<WorkScheduleNewEntryVo> workScheduleNewEntryVos = entryVoMap.get(extendedDataEntity.getBillPkId());
            if(WTCCollections.isEmpty(workScheduleNewEntryVos)){
                continue;
            }
            //排版内冲突
            List<String> errMsgs = WorkScheduleFormHelper.validateShiftOverlap(workScheduleNewEntryVos);
            if(WTCCollections.isNotEmpty(errMsgs)){
                for(String errMsg:errMsgs){
                    // Every overlap message is attached to this entity, so one schedule can
                    // collect several errors.
                    this.addErrorMessage(extendedDataEntity, errMsg);
                }
            }
        }
    }

    private void handleWorkSchs() {
        DynamicObjectCollection entryentity1 = batchAdjDy.getDynamicObjectCollection("entryentity1");
        // Sets drop duplicate ids, so each shift and date type is loaded once for all schedules.
        Set<Long> shiftIdSet = new HashSet<>(16);
        Set<Long> dateTypeIdSet = new HashSet<>(16);
        for (DynamicObject workSchDy : workSchMap.values()) {
            DynamicObjectCollection workEntries = workSchDy.getDynamicObjectCollection("wtbd_workscheduleentry");
            for (DynamicObject workEntry : workEntries) {
                shiftIdSet.add(workEntry.getLong("shiftid"));
                dateTypeIdSet.add(workEntry.getLong("datetype"));
            }
        }
        Map<Long, DynamicObject> shiftDyMap = queryBaseDataDyMap(shiftIdSet, "wtbd_shift");
        Map<Long, DynamicObject> dateTypeDyMap = queryBaseDataDyMap(dateTypeIdSet, "wtbd_datetype");
        // One timestamp is taken before the loop, so every sync record from this run shares the
        // same create and modify time.
        Date now = new Date();
        for (DynamicObject workSchDy : workSchMap.values()) {
            List<DynamicObject> syncRecordDyList = new ArrayList<>(10);
            DynamicObjectCollection workEntries = workSchDy.getDynamicObjectCollection("wtbd_workscheduleentry");
            for (DynamicObject workEntry : workEntries) {
                Date workDate = workEntry.getDate("workdate");
                // Entries with no matching adjustment row keep their values and produce no record.
                DynamicObject matchAdjDy = matchAdjDy(workDate, entryentity1);
                if (matchAdjDy == null) {
                    continue;
                }
                long shiftId = workEntry.getLong("shiftid");
                long dateTypeId = workEntry.getLong("datetype");
                DynamicObject shiftDy = shiftDyMap.get(shiftId);
                DynamicObject dateTypeDy = dateTypeDyMap.get(dateTypeId);
                DynamicObject adjShiftDy = matchAdjDy.getDynamicObject("shift");
                DynamicObject adjDateTypeDy = matchAdjDy.getDynamicObject("datetype");
                // A shift record (type "F") is made only when the adjustment names a shift that
                // differs from the current one; the same shift id is a no-op.
                if (adjShiftDy != null && !HRObjectUtils.equals(adjShiftDy.getLong("id"), shiftId)) {
                    // The current user is read from the request context here, so this method
                    // depends on running inside a request.
                    DynamicObject baseSyncRecordDy = getBaseSyncRecordDy(workEntry, now, RequestContext.get().getCurrUserId(), workSchDy);
                    baseSyncRecordDy.set("synctype", "F");
                    // If the old shift id did not load, "syncbefore" is left unset while
                    // "syncafter" is still filled.
                    if (shiftDy != null) {
                        baseSyncRecordDy.set("syncbefore", shiftDy.getString("name"));
                    }
                    baseSyncRecordDy.set("syncafter", adjShiftDy.getString("name"));
                    syncRecordDyList.add(baseSyncRecordDy);
                    workEntry.set("shiftid", adjShiftDy.getLong("id"));
                }
                // A date-type change (record type "B") is checked on its own, so one entry can
                // yield two records, one for the shift and one for the date type.
                if (adjDateTypeDy != null && !HRObjectUtils.equals(adjDateTypeDy.getLong("id"), dateTypeId)) {
                    DynamicObject baseSyncRecordDy = getBaseSyncRecordDy(workEntry, now, RequestContext.get().getCurrUserId(), workSchDy);
                    baseSyncRecordDy.set("synctype", "B");
                    if (dateTypeDy != null) {
                        baseSyncRecordDy.set("syncbefore", dateTypeDy.getString("name"));
                    }
                    baseSyncRecordDy.set("syncafter", adjDateTypeDy.getString("name"));
                    syncRecordDyList.add(baseSyncRecordDy);
                    workEntry.set("datetype", adjDateTypeDy.getLong("id"));
                    // The date property is copied along with the date type so that both fields
                    // stay consistent on the entry.
                    workEntry.set("datepropertyid", adjDateTypeDy.getLong("dateproperty.id"));
                    String holidayIds = workEntry.getString("holidayid");
                    // A holiday id left on an entry whose new date property is not the holiday
                    // property is cleared. For example, a holiday entry moved to a working-day
                    // type ends up with an empty "holidayid".
                    if (HRStringUtils.isNotEmpty(holidayIds) && adjDateTypeDy.getLong("dateproperty.id") != DateAttribute.HOLIDAY.getId()) {
                        workEntry.set("holidayid", "");
                    }
                    String holiday = matchAdjDy.getString("holidayid");
                    // Only when the new property is the holiday one and the adjustment row names a
                    // holiday is that holiday written, with the previous date type and property
                    // kept in the "ori" fields.
                    if(HRStringUtils.isNotEmpty(holiday) && adjDateTypeDy.getLong("dateproperty.id") == DateAttribute.HOLIDAY.getId()){
                        workEntry.set("holidayid", holiday);
                        if(dateTypeDy != null){
                            workEntry.set("oridatetype", dateTypeDy.getLong("id"));
                            workEntry.set("oridatepropertyid", dateTypeDy.getLong("dateproperty.id"));
                        }
                    }
                }
            }
            if (!syncRecordDyList.isEmpty()) {
                syncRecordDyListMap.put(workSchDy.getLong("id"), syncRecordDyList);
            }
        }
    }

    /**
     * Copies each entry row into a WorkScheduleNewEntry, skipping rows without a work date, groups
     * the copies by schedule id, and hands the grouped map to WorkScheduleFormHelper for VO
     * conversion.
     */
    private Map<Long, List<WorkScheduleNewEntryVo>> getEntryVos(List<DynamicObject> workSchDyList){
        Map<Long,List<WorkScheduleNewEntry>> listMap = Maps.newHashMapWithExpectedSize(workSchDyList.size());
        for(DynamicObject workSchDy:workSchDyList){
            DynamicObjectCollection entryEntity = workSchDy.getDynamicObjectCollection("wtbd_workscheduleentry");
            List<WorkScheduleNewEntry> workScheduleNewEntries = entryEntity.stream().filter(row-> row.getDate("workdate") != null).map(row -> {
                WorkScheduleNewEntry entry = new WorkScheduleNewEntry();
                entry.setWorkDate(row.getDate("workdate"));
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
            }).collect(Collectors.toList());
            // A schedule whose rows all lack a work date is still put in the map, with an empty
            // list.
            listMap.put(workSchDy.getLong("id"),workScheduleNewEntries);
        }
        return WorkScheduleFormHelper.batchConvert2VoListMap(listMap);
    }

    private Map<Long, DynamicObject> queryBaseDataDyMap(Collection<Long> pkIds, String entityNumber) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entityNumber);
        DynamicObject[] dyArr = helper.loadDynamicObjectArray(pkIds.toArray());
        // Unlike the schedule map in validate, this merge keeps the later object when an id
        // appears twice.
        return Arrays.stream(dyArr).collect(Collectors.toMap(dy -> dy.getLong("id"), Function.identity(), (o1, o2) -> o2));
    }

    /**
     * Builds a new, unsaved sync record with the fields shared by both change types; the caller
     * adds the type and the before and after names.
     */
    private DynamicObject getBaseSyncRecordDy(DynamicObject oldEntry, Date now, long userId, DynamicObject workSchedule) {
        HRBaseServiceHelper syncRecordHelper = new HRBaseServiceHelper("wtbd_calsyncrecord");
        DynamicObject record = syncRecordHelper.generateEmptyDynamicObject();
        record.set("workschedule", workSchedule.getLong("id"));
        record.set("number", workSchedule.getString("number"));
        record.set("name", workSchedule.getString("name"));
        record.set("calendarmodel", workSchedule.getLong("calendarmodel.id"));
        HRBaseServiceHelper calendarModelHelper = new HRBaseServiceHelper("wtbd_calendarmodel");
        // The calendar model reference is a new empty object carrying only an id, and that id is
        // taken from the model's "sourcevid" rather than its own id.
        DynamicObject calendarModel = calendarModelHelper.generateEmptyDynamicObject();
        calendarModel.set("id", workSchedule.getLong("calendarmodel.sourcevid"));
        record.set("calendarmodelfid", calendarModel);
        record.set("calname", workSchedule.getString("calendarmodel.name"));
        record.set("createorg", workSchedule.getDynamicObject("createorg"));
        // The record's date is the entry's work date, so each record points at the one day that
        // changed.
        record.set("syncdate", oldEntry.getDate("workdate"));
        record.set("createtime", now);
        record.set("modifytime", now);
        record.set("creator", userId);
        record.set("modifier", userId);
        record.set("useorg",workSchedule.get("useorg"));
        return record;
    }

    /**
     * Returns the first row, in row order, whose start and end dates both exist and whose range
     * holds the work date. For example, with rows for the 1st to the 10th and the 5th to the 15th,
     * a work date on the 7th matches the first row.
     */
    private DynamicObject matchAdjDy(Date workDate, DynamicObjectCollection entryentity1) {
        // A null work date never matches, and neither does a row with a missing start or end date.
        if (workDate != null) {
            for (DynamicObject entryDy : entryentity1) {
                Date startDate = entryDy.getDate("startdate");
                Date endDate = entryDy.getDate("enddate");
                if (startDate != null && endDate != null && WTCDateUtils.betweenDay(workDate, startDate, endDate)) {
                    return entryDy;
                }
            }
        }
        return null;
    }

    /**
     * Returns the map built during validate; the schedules in it hold the adjusted entry values.
     */
    public Map<Object, DynamicObject> getWorkSchMap() {
        return workSchMap;
    }

    public Map<Long, List<DynamicObject>> getSyncRecordDyListMap() {
        return syncRecordDyListMap;
    }

}
