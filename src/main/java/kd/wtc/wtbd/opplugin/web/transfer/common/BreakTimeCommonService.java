/*
 * Turns transfer break-time value objects into wtbd_breaktime records and saves them.
 * generateBreakTimeDy builds one record per value object with a pre-allocated id and a computed
 * break length. saveBreakTime then sets aside records whose number or name already exists in
 * storage, saves the rest through the local save operation with permission checks skipped, and
 * returns the saved records along with the stored records that matched. filterExistData supplies
 * that match, keyed by each new record's id.
 */
package kd.wtc.wtbd.opplugin.web.transfer.common;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.id.IDService;
import kd.bos.orm.query.QFilter;
import kd.bos.service.operation.OperationServiceImpl;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbd.opplugin.web.transfer.model.BreakTimeVo;
import kd.wtc.wtbs.common.transfer.SHRTransferCommonService;
import kd.wtc.wtbs.common.transfer.model.TransferOpResultVo;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Sets;

public class BreakTimeCommonService {
    /**
     * Only static helpers are offered, so the class is never instantiated.
     */
    private BreakTimeCommonService() {

    }

    public static List<DynamicObject> generateBreakTimeDy(List<BreakTimeVo> breakTimeVoList) {
        // Empty input returns an immutable empty list, so callers must not add to the result.
        if (WTCCollections.isEmpty(breakTimeVoList)) {
            return Collections.emptyList();
        }
        List<DynamicObject> breakTimeDyList = Lists.newArrayListWithExpectedSize(breakTimeVoList.size());
        HRBaseServiceHelper serviceHelper = HRBaseServiceHelper.create("wtbd_breaktime");
        // Ids come in one batch sized to the input and are assigned by index; these ids later key
        // the existing-data map and the success filter in saveBreakTime.
        long[] idArr = IDService.get().genLongIds(breakTimeVoList.size());
        for (int idx = 0; idx < breakTimeVoList.size(); idx++) {
            BreakTimeVo breakTimeVo = breakTimeVoList.get(idx);
            DynamicObject dynamicObject = serviceHelper.generateEmptyDynamicObject();
            dynamicObject.set("id", idArr[idx]);
            dynamicObject.set("number", breakTimeVo.getNumber());
            dynamicObject.set("name", breakTimeVo.getName());
            // Start and end each store a day code plus a time value, and setBreakMinute reads
            // these same four fields back.
            dynamicObject.set("refstartday", breakTimeVo.getStartDateType().code);
            dynamicObject.set("brestartdate", breakTimeVo.getStartTime());
            dynamicObject.set("refendday", breakTimeVo.getEndDateType().code);
            dynamicObject.set("breenddate", breakTimeVo.getEndTime());
            dynamicObject.set("sourcesyskey", breakTimeVo.getSourceSysKey());
            dynamicObject.set("enable", "1");
            dynamicObject.set("initdatasource", "1");
            dynamicObject.set("status", "C");

            // Must run after the four time fields are set, because it reads them from the record.
            setBreakMinute(dynamicObject);
            breakTimeDyList.add(dynamicObject);
        }

        return breakTimeDyList;
    }

    public static List<DynamicObject> saveBreakTime(List<DynamicObject> breakTimeDyList) {

        // 编号名称重复的直接加到直接成功的列表中去
        Map<Long, DynamicObject> existBreakDyMap = filterExistData(breakTimeDyList);
        // Records matched to stored data by number or name are not saved again.
        List<DynamicObject> saveDatas = breakTimeDyList.stream()
                .filter(dynamicObject -> !existBreakDyMap.containsKey(dynamicObject.getLong("id")))
                .collect(Collectors.toList());

        // 保存
        OperateOption operateOption = OperateOption.create();
        // These two variables let the save skip the right check and the data-permission check.
        operateOption.setVariableValue("ishasright", Boolean.TRUE.toString());
        operateOption.setVariableValue("skipCheckDataPermission", Boolean.TRUE.toString());
        OperationResult operationResult = new OperationServiceImpl().localInvokeOperation("save",
                saveDatas.toArray(new DynamicObject[0]), operateOption);

        TransferOpResultVo opResultVo = SHRTransferCommonService.handlerOpResult(operationResult);

        // Only records whose id appears in the operation's success ids are kept; failed records
        // are dropped without raising an error.
        List<DynamicObject> saveSuccessBreakDyList = saveDatas.stream()
                .filter(dy -> (opResultVo.getSuccessIds().contains(dy.getLong("id"))))
                .collect(Collectors.toList());
        // 已存在的对象添加到 直接生效
        saveSuccessBreakDyList.addAll(existBreakDyMap.values());
        // The result mixes new and stored records, so a matched input appears as the stored
        // record, whose id differs from the generated one.
        return saveSuccessBreakDyList;
    }

    private static void setBreakMinute(DynamicObject dynamicObject) {
        int breakStartTime = dynamicObject.getInt("brestartdate");
        int breakEndTime = dynamicObject.getInt("breenddate");
        // A value of -1 on either side leaves breakminute unset.
        if (breakEndTime == -1 || breakStartTime == -1) {
            return;
        }
        breakStartTime = getTimeInt(dynamicObject.getString("refstartday"), breakStartTime);
        breakEndTime = getTimeInt(dynamicObject.getString("refendday"), breakEndTime);
        // Times are in seconds; for example, a start of 43200 and an end of 46800 on the same day
        // give (46800 - 43200) / 60 = 60 minutes. Integer division drops leftover seconds, and a
        // negative span is clamped to 0.
        int breakMin = (breakEndTime - breakStartTime) / 60;
        dynamicObject.set("breakminute", Math.max(breakMin, 0));
    }

    private static int getTimeInt(String refDay, int breakTime) {
        // Only code "C" moves a time forward one day, by 86400 seconds; for example, an end of
        // 3600 becomes 90000, and with a start of 82800 that yields 120 minutes. Any other code
        // leaves the time as is.
        if ("C".equals(refDay)) {
            breakTime = 24 * 60 * 60 + breakTime;
        }
        return breakTime;
    }

    /**
     * 查询已经存在的休息时间
     * @param dataList 休息时间数据列表
     * @return 映射
     */
    public static Map<Long, DynamicObject> filterExistData(List<DynamicObject> dataList) {
        // Numbers and names are gathered separately and queried with OR, so a stored record that
        // matches either one counts as existing.
        Set<String> numbers = Sets.newHashSetWithExpectedSize(dataList.size());
        Set<String> names = Sets.newHashSetWithExpectedSize(dataList.size());
        for (DynamicObject dy : dataList) {
            numbers.add(dy.getString("number"));
            names.add(dy.getString("name"));
        }
        QFilter numberFilter = new QFilter("number", "in", numbers);
        QFilter nameFilter = new QFilter("name", "in", names);
        QFilter qf = numberFilter.or(nameFilter);

        DynamicObject[] existDyArr = HRBaseServiceHelper.create("wtbd_breaktime").loadDynamicObjectArray(qf.toArray());
        // With no stored matches the map is empty, so every input record gets saved.
        if (existDyArr == null || existDyArr.length < 1) {
            return Maps.newHashMapWithExpectedSize(0);
        }
        // If several stored records share a number or a name, the one loaded last wins.
        Map<String, DynamicObject> existsNumberMap =
            Arrays.stream(existDyArr).collect(Collectors.toMap(dy -> dy.getString("number"), dy -> dy, (v1, v2) -> v2));
        Map<String, DynamicObject> existsNameMap =
            Arrays.stream(existDyArr).collect(Collectors.toMap(dy -> dy.getString("name"), dy -> dy, (v1, v2) -> v2));

        Map<Long, DynamicObject> directSuccessIds = Maps.newHashMapWithExpectedSize(existDyArr.length);
        for (DynamicObject dy : dataList) {
            String number = dy.getString("number");
            String name = dy.getString("name");
            DynamicObject existsNumberDy = existsNumberMap.get(number);
            DynamicObject existsNameDy = existsNameMap.get(name);
            // Number is checked after name, so when the two match different stored records, the
            // number match is the one kept.
            if (existsNameDy != null) {
                directSuccessIds.put(dy.getLong("id"), existsNameDy);
            }
            if (existsNumberDy != null) {
                directSuccessIds.put(dy.getLong("id"), existsNumberDy);
            }
        }

        return directSuccessIds;
    }

}
