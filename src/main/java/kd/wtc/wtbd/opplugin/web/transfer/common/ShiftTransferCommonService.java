/*
 * Turns source-system shift records into wtbd_shift entities and stores them.
 * convert2ShiftDynamicObj copies the header fields and derives start and end times, a midpoint cut
 * and work windows from the entryentity rows, which hold "HH:mm" start (pre) and end (next)
 * strings with day-type codes. setBreakEntry links break times that were migrated earlier.
 * saveShift drops rows that already exist, marks rows that fail the pre-save check as failed, then
 * runs save, submit and audit in turn on the others, disables rows
 * whose source was not enabled, and deletes by number every row that failed. Start and end are
 * read from the first and last entry, so entry order matters; sortShiftEntry orders the entries.
 */
package kd.wtc.wtbd.opplugin.web.transfer.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.BeforeImportDataEventArgs;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.entity.datamodel.events.ModelEventProxy;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.service.operation.OperationServiceImpl;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbd.opplugin.web.transfer.model.BreakTimeVo;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.model.shift.RefDateType;
import kd.wtc.wtbs.common.transfer.SHRTransferCommonService;
import kd.wtc.wtbs.common.transfer.model.TransferOpResultVo;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;

public class ShiftTransferCommonService {

    /**
     * Field keys on each source entry: day-type codes and "HH:mm" times for a segment's start
     * (pre) and end (next), float offsets that are added to those times in seconds to get work
     * time, and rest start and end times used only by single-segment shifts.
     */
    private static final String SHRSHIFTENTRY_PRE_DAY_TYPE = "pretimedaytype";

    private static final String SHRSHIFTENTRY_PRE_TIME = "pretime";

    private static final String SHRSHIFTENTRY_NEXT_DAY_TYPE = "nexttimedaytype";

    private static final String SHRSHIFTENTRY_NEXT_TIME = "nexttime";

    private static final String SHRSHIFTENTRY_PRE_ADJUSTED = "prefloatadjusted";

    private static final String SHRSHIFTENTRY_NEXT_ADJUSTED = "nextfloatadjusted";

    private static final String SHRSHIFTENTRY_REST_PRE_TIME = "restpretime";

    private static final String SHRSHIFTENTRY_REST_NEXT_TIME = "restnexttime";

    /*
     * 保存
     * @return TransferOpResultVo  按单条数据分别存储操作成功后的ID，失败的errorMsg
     * */
    public static TransferOpResultVo saveShift(List<DynamicObject> dataList) {

        //操作结果存储结构
        Set<Object> successIdSet = new HashSet<>(dataList.size());
        // Keyed by the incoming entity id; the pre-save check and invokeOp fill it, so a failure in
        // any step is recorded here.
        Map<Long, String> failMap = new HashMap<>(dataList.size());

        //重复性校验，重复数据算做成功
        validatorExist(dataList, successIdSet);

        //保存前校验
        dataList.forEach(dy -> {
            String errorMsg = validatorBeforeSave(dy);
            if (WTCStringUtils.isNotEmpty(errorMsg)) {
                failMap.put(dy.getLong("id"), errorMsg);
            }
        });

        //作废数据列表
        Set<Long> abandonDataIds = getAbandonDataIdSet(dataList);

        //保存提交审核
        invokeOp(dataList, "save", successIdSet, failMap);
        // invokeOp skips ids already in failMap, so a row that fails save is never submitted, and
        // one that fails submit is never audited.
        invokeOp(dataList, "submit", successIdSet, failMap);
        invokeOp(dataList, "audit", successIdSet, failMap);

        //更新作废数据
        List<DynamicObject> abandonDys = new ArrayList<>(10);
        // Only rows that passed all three steps are disabled; failed rows are deleted below
        // instead.
        for (DynamicObject datum : dataList) {
            long pkId = datum.getLong("id");
            if (abandonDataIds.contains(pkId) && !failMap.containsKey(pkId)) {
                abandonDys.add(datum);
            }
        }
        updateAbandon(abandonDys);

        //将操作失败的数据按编码删除
        Set<String> numberSet = dataList.stream().filter(dy -> failMap.containsKey(dy.getLong("id"))).map(dy -> dy.getString("number"))
                .collect(Collectors.toSet());
        deleteByNumbers(numberSet);
        return new TransferOpResultVo(successIdSet, failMap);

    }

    /**
     * 重复性校验，重复数据算做成功，dataList中已存在的数据会被删除
     */
    private static void validatorExist(List<DynamicObject> dataList, Set<Object> successIdSet) {
        // An empty list returns early, so no query is built from empty "in" sets.
        if (WTCCollections.isEmpty(dataList)) {
            return;
        }
        // 重复性校验，重复数据直接算做成功(编码，或名称+创建组织)
        // 根据number查询
        Set<String> numberSet = dataList.stream().map(dy -> dy.getString("number")).collect(Collectors.toSet());
        QFilter numberQFilter = new QFilter("number", "in", numberSet);
        // 根据name+创建组织查询
        Set<String> nameSet = dataList.stream().map(dy -> dy.getString("name")).collect(Collectors.toSet());
        Set<Long> createOrgSet = dataList.stream().map(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "createorg")).collect(Collectors.toSet());
        QFilter nameAndCreateOrgQFilter = new QFilter("name", "in", nameSet).and(new QFilter("createorg", "in", createOrgSet));

        QFilter queryQFilter = numberQFilter.or(nameAndCreateOrgQFilter);
        DynamicObject[] existShiftArr = HRBaseServiceHelper.create("wtbd_shift").loadDynamicObjectArray(queryQFilter.toArray());

        // Example: an incoming row named "Day" with org 100 matches a stored "Day" only if that
        // stored row also has org 100. A stored "Day" with org 200 may be loaded because another
        // incoming row uses org 200, but it fails this pairwise check.
        for (DynamicObject shiftDy : dataList) {
            for (DynamicObject existShiftDy : existShiftArr) {
                boolean sameNumber = Objects.equals(shiftDy.getString("number"), existShiftDy.getString("number"));
                boolean sameCreateOrg = Objects.equals(shiftDy.getString("name"), existShiftDy.getString("name"))
                        && WTCDynamicObjectUtils.getBaseDataId(shiftDy, "createorg") == WTCDynamicObjectUtils.getBaseDataId(existShiftDy, "createorg");
                if (sameNumber || sameCreateOrg) {
                    successIdSet.add(shiftDy.getLong("id"));
                    break;
                }
            }
        }
        // Duplicates are reported as successful under their incoming id, not the id of the stored
        // record they matched.
        dataList.removeIf(shift -> successIdSet.contains(shift.getLong("id")));
    }

    /**
     * 班次保存前数据校验
     * */
    public static String validatorBeforeSave(DynamicObject shiftDy) {
        // Builds a web-API view of wtbd_shift and loads the row into its model inside
        // beginInit/endInit. It then fires the before- and after-import events so the form's
        // import listeners check the data. The result is the after-event's cancel message, which
        // carries any check failure text.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("formId", "wtbd_shift");
        map.put("type", "base");
        FormShowParameter baseShowParameter = FormShowParameter.createFormShowParameter(map);
        baseShowParameter.setFormId("wtbd_shift");
        IFormView formView = baseShowParameter.createViewForWebApi();
        formView.initialize(baseShowParameter);
        Map<String, Object> option = new HashMap<>();
        formView.getModel().beginInit();
        formView.getModel().createNewData(shiftDy);
        formView.getModel().endInit();
        Map<String, Object> sourceObjMap = new HashMap<>();
        sourceObjMap.put("offnonplan", "0");
        // A null alldayhour becomes the text "null" instead of throwing.
        sourceObjMap.put("alldayhour", String.valueOf(shiftDy.get("alldayhour")));
        BeforeImportDataEventArgs eventArgs = new BeforeImportDataEventArgs(formView.getModel(), sourceObjMap, new HashMap<>(0), option);
        ((ModelEventProxy) formView.getModel().getService(ModelEventProxy.class)).fireBeforeImportData(eventArgs);

        //合法性校验
        ImportDataEventArgs afterEventArgs = new ImportDataEventArgs(formView.getModel(), sourceObjMap, new HashMap<>(0), option);
        //暴露校验方法
        ((ModelEventProxy) formView.getModel().getService(ModelEventProxy.class)).fireAfterImportData(afterEventArgs);

        return afterEventArgs.getCancelMessage();
    }

    /**
     * 获取迁移后被作废班次ID集合
     */
    private static Set<Long> getAbandonDataIdSet(List<DynamicObject> dynamicObjects) {
        // Collects the ids of rows whose enable flag is false; saveShift disables these only after
        // they have been audited.
        Set<Long> result = new HashSet<>(16);
        for (DynamicObject dynamicObject : dynamicObjects) {
            if (!dynamicObject.getBoolean("enable")) {
                result.add(dynamicObject.getLong("id"));
            }
        }
        return result;
    }

    /**
     * Runs one operation on every row not yet failed. The rows are gathered into a Set, so their
     * order is not kept. handlerOpResult splits the result into successful ids and a failure map,
     * and both are merged into the shared collections.
     */
    private static void invokeOp(List<DynamicObject> dataList, String opKey, Set<Object> successIdSet, Map<Long, String> failMap) {
        Set<DynamicObject> dyOpSet = dataList.stream()
                .filter(dy -> !failMap.containsKey(dy.getLong("id"))).collect(Collectors.toSet());
        OperateOption operateOption = OperateOption.create();
        // The options grant the right, skip the data-permission check and leave the modify date
        // unchanged, so the migrated modifytime stays as copied.
        operateOption.setVariableValue("ishasright", Boolean.TRUE.toString());
        operateOption.setVariableValue("skipCheckDataPermission", Boolean.TRUE.toString());
        operateOption.setVariableValue("updateModifyDate", "false");
        OperationResult operationResult = new OperationServiceImpl().localInvokeOperation(opKey, dyOpSet.toArray(new DynamicObject[0]), operateOption);
        TransferOpResultVo opResultVo = SHRTransferCommonService.handlerOpResult(operationResult);
        successIdSet.addAll(opResultVo.getSuccessIds());
        failMap.putAll(opResultVo.getFailMap());
    }

    private static void updateAbandon(List<DynamicObject> abandonDys) {
        if (WTCCollections.isEmpty(abandonDys)) {
            return;
        }
        Set<String> numbers = abandonDys.stream().map(dy -> dy.getString("number")).collect(Collectors.toSet());
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(getEntity());
        // Stored records are reloaded by number, and their enable flag is set to "0" before they
        // are updated.
        DynamicObject[] dynamicObjectArr = serviceHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("number", "in", numbers)});
        for (DynamicObject dynamicObject : dynamicObjectArr) {
            dynamicObject.set("enable", "0");
        }
        serviceHelper.update(dynamicObjectArr);
    }

    private static String getEntity() {
        return "wtbd_shift";
    }

    private static void deleteByNumbers(Set<String> number) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(getEntity());
        // Removes every wtbd_shift whose number is in the set, whatever its id.
        serviceHelper.deleteByFilter(new QFilter[]{new QFilter("number", "in", number)});
    }

    /*
    首段开始日期类型为0时，将日期类型0转为1，其余转为2
     */
    public static void handlerDayType(DynamicObject sourceDy) {
        // Runs only when the first entry starts with day type "0". Every code is then shifted: "0"
        // becomes "1" and anything else becomes "2". Example: entries (0,1) and (1,1) become (1,2)
        // and (2,2).
        DynamicObjectCollection sourceEntries = sourceDy.getDynamicObjectCollection("entryentity");
        if (WTCCollections.isEmpty(sourceEntries)) {
            return;
        }
        // If the first entry's start type is anything other than "0", no entry is changed.
        boolean hasPreDayType = "0".equals(sourceEntries.get(0).getString("pretimedaytype"));
        if (!hasPreDayType) {
            return;
        }

        sourceEntries.forEach(entry -> {
            String startDayType = entry.getString("pretimedaytype");
            String endDayType = entry.getString("nexttimedaytype");
            if ("0".equals(startDayType)) {
                entry.set("pretimedaytype", "1");
            } else {
                entry.set("pretimedaytype", "2");
            }
            if ("0".equals(endDayType)) {
                entry.set("nexttimedaytype", "1");
            } else {
                entry.set("nexttimedaytype", "2");
            }
        });
    }

    public static DynamicObject convert2ShiftDynamicObj(DynamicObject sourceDy) {
        // Starts from an empty wtbd_shift object. Header fields are copied as they are,
        // initdatasource is set to "1", and times come from the source entries.
        DynamicObject shiftDy = new HRBaseServiceHelper("wtbd_shift").generateEmptyDynamicObject();
        shiftDy.set("id", sourceDy.get("id"));
        shiftDy.set("createorg", sourceDy.get("createorg"));
        shiftDy.set("number", sourceDy.get("number"));
        shiftDy.set("name", sourceDy.get("name"));
        shiftDy.set("enable", sourceDy.get("enable"));
        shiftDy.set("ctrlstrategy", sourceDy.get("ctrlstrategy"));
        shiftDy.set("bsed", sourceDy.get("bsed"));
        shiftDy.set("clockrule", sourceDy.get("clockrule"));
        shiftDy.set("shiftcolor", sourceDy.get("shiftcolor"));
        shiftDy.set("alldayhour", sourceDy.get("alldayhour"));
        shiftDy.set("description", sourceDy.get("description"));
        shiftDy.set("creator", sourceDy.get("creator"));
        shiftDy.set("createtime", sourceDy.get("createtime"));
        shiftDy.set("modifier", sourceDy.get("modifier"));
        shiftDy.set("modifytime", sourceDy.get("modifytime"));
        shiftDy.set("initdatasource", "1");
        shiftDy.set("sourcesyskey", sourceDy.getString("sourcesyskey"));


        // setWorkEntry must run before shifttype is chosen, because the type depends on whether
        // any workentry rows were added. Rows are added only for entries whose two float offsets
        // are both non-zero.
        shiftDy.set("isoff", "0");
        shiftDy.set("offnonplan", "0");
        //班次开始时间
        shiftDy.set("shiftstart", getShiftStartOrEndTime(sourceDy, true));
        //班次开始工作时间日期类型
        shiftDy.set("referencestartday", getShiftStartOrEndType(sourceDy, true));
        //班次结束时间
        shiftDy.set("shiftend", getShiftStartOrEndTime(sourceDy, false));
        //班次结束工作时间日期类型
        shiftDy.set("referenceendday", getShiftStartOrEndType(sourceDy, false));

        //休息切割点
        setWorkCutPoint(sourceDy, shiftDy);

        //工作时间
        setWorkEntry(sourceDy, shiftDy);


        //设置班次类型，有工作时间时为C类型，否则为A类型
        shiftDy.set("shifttype", WTCCollections.isEmpty(shiftDy.getDynamicObjectCollection("workentry")) ? "A" : "C");


        return shiftDy;
    }

    /**
     * 获取班次开始/结束时间
     *
     * @param sourceDy 原班次源数据
     * @param start    true:开始时间  false:结束时间
     * @return 时间（单位s）
     */
    public static int getShiftStartOrEndTime(DynamicObject sourceDy, boolean start) {
        // No entries gives 0. Otherwise the start comes from the first entry's pretime and the end
        // from the last entry's nexttime. Example: "08:30" gives 30600.
        DynamicObjectCollection sourceEntries = sourceDy.getDynamicObjectCollection("entryentity");
        if (WTCCollections.isEmpty(sourceEntries)) {
            return 0;
        }
        DynamicObject entryDy = start ? sourceEntries.get(0) : sourceEntries.get(sourceEntries.size() - 1);
        String entryKey = start ? SHRSHIFTENTRY_PRE_TIME : SHRSHIFTENTRY_NEXT_TIME;
        return getDateSecondOfDay(entryDy, entryKey);
    }


    /**
     * 获取班次开始/结束工作日类型
     */
    public static String getShiftStartOrEndType(DynamicObject sourceDy, boolean start) {
        // No entries gives null. The codes go through convertDayType, so "0" and "1" both become
        // today and only "2" becomes next day.
        DynamicObjectCollection sourceEntries = sourceDy.getDynamicObjectCollection("entryentity");
        if (WTCCollections.isEmpty(sourceEntries)) {
            return null;
        }
        String preDayType = sourceEntries.get(0).getString(SHRSHIFTENTRY_PRE_DAY_TYPE);
        String nextDayType = sourceEntries.get(sourceEntries.size() - 1).getString(SHRSHIFTENTRY_NEXT_DAY_TYPE);

        return convertDayType(start ? preDayType : nextDayType);
    }

    /**
     * 设置休息切割点
     */
    public static void setWorkCutPoint(DynamicObject sourceDy, DynamicObject shiftDy) {
        // Writes middlepoint in seconds and refmiddlepoint as a day type. With no entries, neither
        // field is set.
        DynamicObjectCollection sourceEntries = sourceDy.getDynamicObjectCollection("entryentity");
        if (WTCCollections.isEmpty(sourceEntries)) {
            return;
        }
        int middleTimeSecond;
        String middleDayType;
        DynamicObject firstParagraphShift = sourceEntries.get(0);

        //多时段班次，以第一段结束时间作为休息切割点
        if (sourceEntries.size() > 1) {
            // With several segments, the cut point is where the first segment ends.
            middleTimeSecond = getDateSecondOfDay(firstParagraphShift, SHRSHIFTENTRY_NEXT_TIME);
            middleDayType = convertDayType(firstParagraphShift.getString(SHRSHIFTENTRY_NEXT_DAY_TYPE));
        }
        // 单时段班次
        else {
            int startTimeSecond = getDateSecondOfDay(firstParagraphShift, SHRSHIFTENTRY_PRE_TIME);
            String startTimeType = firstParagraphShift.getString(SHRSHIFTENTRY_PRE_DAY_TYPE);

            int endTimeSecond = getDateSecondOfDay(firstParagraphShift, SHRSHIFTENTRY_NEXT_TIME);
            String endTimeType = firstParagraphShift.getString(SHRSHIFTENTRY_NEXT_DAY_TYPE);

            // Same day type at both ends: the midpoint is the plain average. Example: 08:00
            // (28800) to 17:00 (61200) gives 45000, which is 12:30.
            if (startTimeType != null && startTimeType.equals(endTimeType)) {
                middleTimeSecond = (startTimeSecond + endTimeSecond) / 2;
                middleDayType = convertDayType(endTimeType);
            } else {
                // Different or missing day types: a day is added to the end before averaging.
                // Example: 20:00 (72000) to 02:00 (7200) gives (72000+7200+86400)/2 = 82800, which
                // is 23:00, and it takes the start's day type. A midpoint at or past 24:00 belongs to
                // the end's day, with the day taken off: 22:00 to 06:00 gives 02:00 of the end's day.
                middleTimeSecond = (startTimeSecond + endTimeSecond + 24 * 3600) / 2;
                if (middleTimeSecond < 24 * 3600) {
                    middleDayType = convertDayType(startTimeType);
                } else {
                    middleTimeSecond -= 24 * 3600;
                    middleDayType = convertDayType(endTimeType);
                }
            }
        }
        shiftDy.set("middlepoint", middleTimeSecond);
        shiftDy.set("refmiddlepoint", middleDayType);
    }


    /**
     * 设置工作时间
     */
    public static void setWorkEntry(DynamicObject sourceDy, DynamicObject shiftDy) {
        DynamicObjectCollection sourceEntries = sourceDy.getDynamicObjectCollection("entryentity");
        if (WTCCollections.isEmpty(sourceEntries)) {
            return;
        }
        for (DynamicObject sourceEntry : sourceEntries) {
            // The floats are read as ints and added to seconds. An entry yields a work window only
            // when both are non-zero.
            int preTimeFloat = sourceEntry.getInt(SHRSHIFTENTRY_PRE_ADJUSTED);
            int nextTimeFloat = sourceEntry.getInt(SHRSHIFTENTRY_NEXT_ADJUSTED);

            //SHRSHIFTENTRY_PRE_ADJUSTED和SHRSHIFTENTRY_NEXT_ADJUSTED都不为0才生成工作时间
            if (preTimeFloat != 0 && nextTimeFloat != 0) {
                // Adds one workentry row for each qualifying source entry, in source order.
                DynamicObjectCollection workEntryColl = shiftDy.getDynamicObjectCollection("workentry");
                DynamicObject workEntry = workEntryColl.addNew();

                int preTimeSecond = getDateSecondOfDay(sourceEntry, SHRSHIFTENTRY_PRE_TIME);
                int nextTimeSecond = getDateSecondOfDay(sourceEntry, SHRSHIFTENTRY_NEXT_TIME);

                // Example: pre 08:00 (28800) plus 1800 gives 30600; next 17:00 (61200) minus 1800
                // gives 59400.
                int workStartTime = preTimeSecond + preTimeFloat;
                int workEndTime = nextTimeSecond - nextTimeFloat;

                String startDayType;
                String endDayType;

                // A start pushed past midnight is wrapped into the next day. The test is strict,
                // so a start of exactly 86400 keeps its value and the entry's own day type.
                if (workStartTime - 86400 > 0) {
                    workStartTime -= 86400;
                    startDayType = RefDateType.NEXTDAY.code;
                } else {
                    startDayType = convertDayType(sourceEntry.getString(SHRSHIFTENTRY_PRE_DAY_TYPE));
                }

                // An end pulled before midnight is wrapped back by one day and marked today.
                // Example: next 00:10 (600) minus 1800 gives -1200, which becomes 85200 (23:40).
                if (workEndTime < 0) {
                    workEndTime += 86400;
                    endDayType = RefDateType.TODAY.code;
                } else {
                    endDayType = convertDayType(sourceEntry.getString(SHRSHIFTENTRY_NEXT_DAY_TYPE));
                }


                workEntry.set("workstartday", startDayType);
                workEntry.set("workstarttime", workStartTime);
                workEntry.set("workendday", endDayType);
                workEntry.set("workendtime", workEndTime);
            }
        }
    }

    /**
     * 设置休息时间
     */
    public static String setBreakEntry(DynamicObject sourceDy, DynamicObject shiftDy, Map<String, DynamicObject> existBreakTimeDyNumberMap,
                                       Map<String, DynamicObject> existBreakTimeDyNameMap) {
        // The lambda cannot assign a local, so an AtomicReference holds the message. It stays ""
        // when every break time is found; otherwise it holds one generic message, however many
        // break times were missing.
        AtomicReference<String> errorMsg = new AtomicReference<>("");
        // 1.构造休息时间VO
        List<BreakTimeVo> breakTimeVos = genBreakTimeVos(sourceDy);

        //2.通过编码或名称匹配已迁移的休息时间，若找不到，则记录错误信息
        List<DynamicObject> existBreakDyList = breakTimeVos.stream().map(breakTimeVo -> {
                    // Lookup is by number first, then by name. Break times that are not found are
                    // dropped, and the ones found are linked in order.
                    DynamicObject existBreakTimeDy = existBreakTimeDyNumberMap.get(breakTimeVo.getNumber());
                    if (existBreakTimeDy == null) {
                        existBreakTimeDy = existBreakTimeDyNameMap.get(breakTimeVo.getName());
                    }
                    if (existBreakTimeDy == null) {
                        errorMsg.set(SHRTransResManagerHelper.canNotGenBreakTime());
                    }
                    return existBreakTimeDy;
                }
        ).filter(Objects::nonNull).collect(Collectors.toList());

        //3.设置休息时间
        DynamicObjectCollection restEntryColl = shiftDy.getDynamicObjectCollection("restentry");
        for (DynamicObject restTimeDy : existBreakDyList) {
            DynamicObject restNewEntry = restEntryColl.addNew();
            // Each rest entry references the whole break-time object, not just its id.
            restNewEntry.set("resttimeid", restTimeDy);
        }
        return errorMsg.get();
    }


    /**
     * 获取休息时间VO列表
     *
     * @param sourceDy 班次源数据
     */
    public static List<BreakTimeVo> genBreakTimeVos(DynamicObject sourceDy) {
        // Every break-time VO carries the shift's sourcesyskey, which is how the break times are
        // tied to their source.
        String sourceSysKey = sourceDy.getString("sourcesyskey");
        DynamicObjectCollection sourceEntries = sourceDy.getDynamicObjectCollection("entryentity");
        if (WTCCollections.isEmpty(sourceEntries)) {
            return Collections.emptyList();
        }
        //1.多时段班次，上个时段结束为下个时段的休息开始，下个时段开始为上个时段的休息结束
        if (sourceEntries.size() > 1) {
            List<BreakTimeVo> breakTimeList = Lists.newArrayListWithExpectedSize(sourceEntries.size());
            // Each gap between consecutive segments becomes a break. Example: segments 08:00-12:00
            // and 13:30-17:30 give a rest from 43200 to 48600. Adjacent segments, where one ends
            // as the next starts, give no break.
            for (int idx = 1; idx < sourceEntries.size(); idx++) {
                DynamicObject preEntry = sourceEntries.get(idx - 1);
                DynamicObject currentEntry = sourceEntries.get(idx);
                int restStartTime = getDateSecondOfDay(preEntry, SHRSHIFTENTRY_NEXT_TIME);
                int restEndTime = getDateSecondOfDay(currentEntry, SHRSHIFTENTRY_PRE_TIME);
                RefDateType restStartTimeType = RefDateType.from(convertDayType(preEntry.getString(SHRSHIFTENTRY_NEXT_DAY_TYPE)));
                RefDateType restEndTimeType = RefDateType.from(convertDayType(currentEntry.getString(SHRSHIFTENTRY_PRE_DAY_TYPE)));
                //日期类型有一个为空时算做无效
                if (restStartTimeType == null  || restEndTimeType == null) {
                    continue;
                }

                if (restStartTime >= 0 && restEndTime >= 0 && restStartTime != restEndTime) {
                    breakTimeList.add(new BreakTimeVo(restStartTimeType, restEndTimeType, restStartTime, restEndTime, sourceSysKey));
                }
            }
            return breakTimeList;


        } else {
            //2.单时段班次，仅当休息时间开始不等于休息时间结束时生成唯一休息时间
            DynamicObject shiftEntry = sourceEntries.get(0);

            int startTime = getDateSecondOfDay(shiftEntry, SHRSHIFTENTRY_PRE_TIME);
            int restStartTime = getDateSecondOfDay(shiftEntry, SHRSHIFTENTRY_REST_PRE_TIME);
            int restEndTime = getDateSecondOfDay(shiftEntry, SHRSHIFTENTRY_REST_NEXT_TIME);

            RefDateType restStartTimeType;
            RefDateType restEndTimeType;
            // Rest times are compared with the shift start in clock seconds. A rest at or before
            // the start is put on the next day. Example: start 22:00 (79200) with rest 02:00
            // (7200) gives NEXTDAY; rest 23:00 gives TODAY.
            if (startTime >= restStartTime) {
                restStartTimeType = RefDateType.NEXTDAY;
            } else {
                restStartTimeType = RefDateType.TODAY;
            }
            if (startTime >= restEndTime) {
                restEndTimeType = RefDateType.NEXTDAY;
            } else {
                restEndTimeType = RefDateType.TODAY;
            }
            // Equal rest start and end give no break. This includes both fields being blank, since
            // each then reads as 0.
            if (restStartTime == restEndTime) {
                return Collections.emptyList();
            } else {
                return Collections.singletonList(new BreakTimeVo(restStartTimeType, restEndTimeType, restStartTime, restEndTime, sourceSysKey));
            }
        }
    }

    public static int getDateSecondOfDay(DynamicObject entryDy, String timeType) {
        // Returns 0 for a null entry, a missing property, an empty value or a string that cannot
        // be parsed. So a missing time cannot be told apart from "00:00".
        if (entryDy == null || !entryDy.containsProperty(timeType) || WTCStringUtils.isEmpty(entryDy.getString(timeType))) {
            return 0;
        }
        String timeStr = entryDy.getString(timeType);
        //时间类型为date
        Date date = WTCDateUtils.str2Date(timeStr, "HH:mm");
        // The "HH:mm" pattern has no seconds, so the result is a whole number of minutes in
        // seconds. Example: "13:45" gives 49500.
        return date == null ? 0 : date.getHours() * 3600 +
                date.getMinutes() * 60 + date.getSeconds();
    }


    public static String convertDayType(String timeType) {

        // 今日为1，昨日为0，明日为2
        if ("2".equals(timeType)) {
            return RefDateType.NEXTDAY.code;
        }
        return RefDateType.TODAY.code;
    }

    public static void sortShiftEntry(DynamicObject shiftDy) {
        DynamicObjectCollection entryColl = shiftDy.getDynamicObjectCollection("entryentity");
        // Integer.valueOf throws on a null or non-numeric day type. The sort is in place: by day
        // type numerically, then by start second. Example: (1,"13:30") comes before (2,"01:00").
        Comparator<DynamicObject> comparePreDayType = Comparator.comparing(dy -> Integer.valueOf(dy.getString(SHRSHIFTENTRY_PRE_DAY_TYPE)));
        Comparator<DynamicObject> comparePreTime = Comparator.comparing(dy -> getDateSecondOfDay(dy, SHRSHIFTENTRY_PRE_TIME));
        entryColl.sort(comparePreDayType.thenComparing(comparePreTime));
    }

    public static DynamicObject[] queryBreakTime(List<BreakTimeVo> breakTimeVoList) {
        // Builds one condition that matches any VO by number or by name. An empty list returns an
        // empty array without querying.
        QFilter qf = null;
        for (BreakTimeVo breakTimeVo : breakTimeVoList) {
            //按名称或编码查询
            QFilter thisDyQFilter = new QFilter("number", "=", breakTimeVo.getNumber()).or(new QFilter("name","=",breakTimeVo.getName()));
            if (qf == null) {
                qf = thisDyQFilter;
            } else {
                qf.or(thisDyQFilter);
            }
        }
        // 查询班次迁移来源的休息时间
        if (qf == null) {
            return new DynamicObject[0];
        }
        // The sourcesyskey condition limits the results to break times that carry a source-system
        // key.
        qf.and(new QFilter("sourcesyskey", "is not null", null));
        return HRBaseServiceHelper.create("wtbd_breaktime").loadDynamicObjectArray(qf.toArray());

    }

}
