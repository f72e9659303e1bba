/*
 * Turns each source entity into a target shift during validation. Every entity is first sorted and
 * has its day types handled. Break times from all sources are then collected, turned into
 * break-time objects and merged with the existing ones that filterExistData finds. Each source is
 * converted, given its break entries and checked; a failing source gets an error message and its
 * shift is dropped. Only when the operate variable equals syncData are the break times and the
 * passing shifts saved, and save failures are traced back to their source through a shift-id to
 * source-id map.
 */
package kd.wtc.wtbd.opplugin.web.transfer.validator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.wtc.wtbd.opplugin.web.transfer.common.BreakTimeCommonService;
import kd.wtc.wtbd.opplugin.web.transfer.common.ShiftTransferCommonService;
import kd.wtc.wtbd.opplugin.web.transfer.model.BreakTimeVo;
import kd.wtc.wtbs.common.transfer.model.TransferOpResultVo;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;

public class ShiftTransValidator extends HRDataBaseValidator {
    @Override
    public void validate() {

        final ExtendedDataEntity[] dataEntities = getDataEntities();
        // 构建从数据实体
        List<ExtendedDataEntity> extDyList = Arrays.stream(dataEntities).collect(Collectors.toList());
        // 排班时段排序
        extDyList.forEach(extDy -> ShiftTransferCommonService.sortShiftEntry(extDy.getDataEntity()));

        // 处理日期类型
        extDyList.forEach(extDy -> ShiftTransferCommonService.handlerDayType(extDy.getDataEntity()));

        // 收集源班次的休息时段
        // 使用map，防止重复的休息
        final Map<String, BreakTimeVo> uniqueBreakTimeVoMap = extDyList.stream().map(ExtendedDataEntity::getDataEntity)
                .map(ShiftTransferCommonService::genBreakTimeVos).flatMap(Collection::stream)
                .filter(Objects::nonNull)
                .collect(Collectors.toMap(BreakTimeVo::getNumber, breakTimeVo -> breakTimeVo, (existing, replacement) -> existing));
        // Keying by number means sources with the same date types and times share one break-time
        // object, and the first one seen is kept.
        List<BreakTimeVo> breakTimeVoList = new ArrayList<>(uniqueBreakTimeVoMap.values());
        // 创建待导入的休息时段的动态对象
        List<DynamicObject> sourceBreakTime = BreakTimeCommonService.generateBreakTimeDy(breakTimeVoList);
        // 查询存在的休息时段
        Map<Long, DynamicObject> existBreakTimeDyMap = BreakTimeCommonService.filterExistData(sourceBreakTime);
        sourceBreakTime.addAll(existBreakTimeDyMap.values());
        // The existing records from filterExistData are appended after the generated ones. A
        // generated record that matches a stored one by number or name stands for that stored
        // record in both lookups, so a shift is only linked to break times that are stored.
        Map<String, DynamicObject> existBreakTimeDyNumberMap = sourceBreakTime.stream()
                .collect(Collectors.toMap(breakTimeDy -> breakTimeDy.getString("number"), breakTimeDy -> existBreakTimeDyMap.getOrDefault(breakTimeDy.getLong("id"), breakTimeDy), (existing, replacement) -> replacement));
        Map<String, DynamicObject> existBreakTimeDyNameMap = sourceBreakTime.stream()
                .collect(Collectors.toMap(breakTimeDy -> breakTimeDy.getString("name"), breakTimeDy -> existBreakTimeDyMap.getOrDefault(breakTimeDy.getLong("id"), breakTimeDy), (existing, replacement) -> replacement));

        List<DynamicObject> shiftDyList = new ArrayList<>(getDataEntities().length);
        //新建班次，-》原班次 ，班次id映射
        Map<Long, Long> shiftAndSourceDyIdMap = new HashMap<>(dataEntities.length);
        // 按照源实体转换为目标班次实体
        for( ExtendedDataEntity dataEntity : dataEntities){
            final DynamicObject sourceDy = dataEntity.getDataEntity();

            // 构建班次动态对象
            final DynamicObject shiftDy = ShiftTransferCommonService.convert2ShiftDynamicObj(sourceDy);
            // 设置班次休息时段
            String errorMsg = ShiftTransferCommonService.setBreakEntry(sourceDy, shiftDy, existBreakTimeDyNumberMap, existBreakTimeDyNameMap);

            // 校验
            if(WTCStringUtils.isEmpty(errorMsg)){
                // Pre-save checks run only when the break entries were set without error, so each
                // source reports at most one message here.
                errorMsg =  ShiftTransferCommonService.validatorBeforeSave(shiftDy);
            }
            // 校验失败，添加到错误消息中，不保存当前的班次。
            if(WTCStringUtils.isNotEmpty(errorMsg)){
                addErrorMessage(dataEntity, errorMsg);
            }else{
                // 校验成功，添加到班次集合中。
                shiftDyList.add(shiftDy);
                // The new shift's id is the key that is later matched against the keys of
                // saveShift's fail map.
                shiftAndSourceDyIdMap.put(shiftDy.getLong("id"), sourceDy.getLong("id"));
            }


        }

        // 如果是同步数据，则保存数据
        final boolean isSyncData = "syncData".equals(getOption().getVariableValue("hrinvokerparam#operate", null));
        // Without syncData nothing is saved: the call only converts and checks, and its errors are
        // still reported.
        if(isSyncData){
            // 保存休息时段
            BreakTimeCommonService.saveBreakTime(sourceBreakTime);
            // 保存班次
            TransferOpResultVo shiftSyncResult = ShiftTransferCommonService.saveShift(shiftDyList);

            // 收集失败的信息
            if(WTCCollections.isNotEmpty(shiftSyncResult.getFailMap())){
                // 收集源id和实体对象的映射
                Map<Long, ExtendedDataEntity> sourceIdMap = Arrays.stream(dataEntities)
                        .collect(Collectors.toMap(item -> item.getDataEntity().getLong("id"),
                                item -> item,(existing, replacement) -> replacement));

                // 将失败的信息添加到错误信息中
                for(Map.Entry<Long, String> failEntry : shiftSyncResult.getFailMap().entrySet()){
                    // Each failed shift id leads through shiftAndSourceDyIdMap and sourceIdMap to
                    // the source entity that receives the message; when source ids repeat,
                    // sourceIdMap keeps the last entity.
                    Long shiftDyId = failEntry.getKey();
                    String errorMsg = failEntry.getValue();
                    // 获取源对象id
                    Long sourceDyId = shiftAndSourceDyIdMap.get(shiftDyId);
                    // 获取源对象
                    ExtendedDataEntity extendedDataEntity = sourceIdMap.get(sourceDyId);
                    // 添加错误信息
                    addErrorMessage(extendedDataEntity, errorMsg);
                }
            }
        }


    }


}
