/*
 * Prepares and checks shift records saved through an HR import, working in two passes over the
 * batch. validate() loads the work-shift-period map and the punch list once. The first pass clears
 * the work entries of shifts whose shifttype is "A" and copies createorg into srccreateorg. Only
 * after every entity has been adjusted does the second pass call validateShiftDyn on each one. For
 * a shift that is not off-no-time, validateShiftDyn generates its internal data and fills punch
 * points; otherwise it resets the time fields to fixed values. Both paths then share the save-init
 * and save checks, and the first failing step records the error and stops work on that entity.
 */
package kd.wtc.wtbd.opplugin.validator.shift;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.wtc.wtbd.business.shift.ShiftCommonServiceHelper;
import kd.wtc.wtbd.business.shift.ShiftServiceHelper;
import kd.wtc.wtbd.common.shift.Punch;
import kd.wtc.wtbd.common.shift.ShiftEntry;
import kd.wtc.wtbd.common.shift.ShiftTypeEnum;
import kd.wtc.wtbs.common.model.shift.RefDateType;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCStringUtils;

public class ShiftHRImportSaveValidator extends HRDataBaseValidator {
    
    @Override
    public void validate() {
        // 预加载基础缓存数据
        final Map<ShiftTypeEnum, List<DynamicObject>> workShiftPeriodMap = ShiftServiceHelper.getWorkShiftPeriod();
        // These two caches are loaded once per batch and passed to every validateShiftDyn call, so
        // the helpers do not reload them for each row.
        final List<Punch> punches = ShiftCommonServiceHelper.getPunchList();
        Arrays.stream(getDataEntities())
                .filter(Objects::nonNull)
                .filter(dataEntity -> dataEntity.getDataEntity() != null)
                .forEach(shiftData -> {
                    DynamicObject shiftDyn = shiftData.getDataEntity();
                    // This clearing happens in the first pass, before any generation, so the
                    // generation helpers never see work entries on a shift of type "A".
                    if ("A".equals(shiftDyn.getString( "shifttype"))) {
                        // 单一班制，班次时间段取消
                        shiftDyn.getDynamicObjectCollection("workentry").clear();
                    }
                    // srccreateorg is always overwritten with createorg, whatever the import
                    // supplied for it.
                    shiftDyn.set("srccreateorg", shiftDyn.get("createorg"));
                });

        // 集中处理校验逻辑，确保所有状态在批量处理前已确定
        Arrays.stream(getDataEntities()).forEach(dataEntity -> validateShiftDyn(dataEntity, workShiftPeriodMap, punches));
    }
    
    /**
     * 校验班次数据
     * @param dataEntity 班次数据实体
     * @param workShiftPeriodMap 预加载的班次时间段缓存
     * @param punches 预加载的打卡点缓存
     */
    private void validateShiftDyn(ExtendedDataEntity dataEntity,
                                  Map<ShiftTypeEnum, List<DynamicObject>> workShiftPeriodMap,
                                  List<Punch> punches) {
        kd.bos.dataentity.entity.DynamicObject shiftDyn = dataEntity.getDataEntity();
        if (!ShiftCommonServiceHelper.isOffNoTime(shiftDyn)) {
            // 非免卡休班
            shiftDyn.set("referencestartday", RefDateType.TODAY.code);
            // The user's value is captured before generation, because generation can set
            // alldayhour itself. It is put back at step 1.1, but only when the user supplied a
            // non-null value.
            Object userAlldayHour = shiftDyn.get("alldayhour");
            // 1.自动生成班次内部信息
            final Tuple<Boolean, String> dealGenShiftSuccess = ShiftCommonServiceHelper.dealGenShiftOperation(null, dataEntity.getDataEntity(), workShiftPeriodMap, punches);
            // A false key in the Tuple means failure, and its value holds the message. Returning
            // here skips punch filling and the save checks for this entity.
            if (!dealGenShiftSuccess.getKey()) {
                addErrorMessage(dataEntity, dealGenShiftSuccess.getValue());
                return;
            }
            // 1.1 重置自动班次取全天分钟为用户设置的alldayhour
            if (userAlldayHour != null) {
                shiftDyn.set("alldayhour", userAlldayHour);
            }
            // 2.处理补忘卡开关字段
            ShiftCommonServiceHelper.doFixPunchCard(shiftDyn);	
            // 3.补全打卡卡点信息
            List<ShiftEntry> sortShift = shiftDyn.getDynamicObjectCollection("entryentity")
                    .stream()
                    .map(dy -> new ShiftEntry(null, dy, ShiftTypeEnum.SHIFT))
                    .collect(Collectors.toList());
            // The entryentity rows are wrapped as SHIFT-type ShiftEntry objects in collection
            // order. The helper works on these together with the cached punch list.
            final Tuple<Boolean, String> fullPunchCardTuple = ShiftCommonServiceHelper.fullPunchCard(null, sortShift, shiftDyn, punches, true);
            if (!fullPunchCardTuple.getKey()) {
                addErrorMessage(dataEntity, fullPunchCardTuple.getValue());
                return;
            }
        } else {
            // 免卡休班,清空相关值，走正常保存逻辑
            shiftDyn.set("refmiddlepoint", RefDateType.TODAY.code);
            // An off-no-time shift gets zero middle, start and end points, today as both reference
            // days, allday 1 and shifttype "A", and then has its other field values cleared.
            shiftDyn.set("middlepoint", 0);
            shiftDyn.set("shiftstart", 0);
            shiftDyn.set("referenceendday", RefDateType.TODAY.code);
            shiftDyn.set("shiftend", 0);
            shiftDyn.set("allday", 1);
            shiftDyn.set("shifttype", "A");
            ShiftCommonServiceHelper.clearFieldValues(shiftDyn);
        }

        // Both branches reach this point. Save-init failure is recorded and stops the entity
        // before setAllDayHour and saveValidate run.
        Tuple<Boolean, String> saveInitResult = ShiftCommonServiceHelper.importBeforeSaveInit(dataEntity.getDataEntity());
        if (!saveInitResult.getKey()) {
            addErrorMessage(dataEntity, saveInitResult.getValue());
            return;
        }
        ShiftCommonServiceHelper.setAllDayHour(dataEntity.getDataEntity());
        String errorMsg = ShiftCommonServiceHelper.saveValidate(dataEntity.getDataEntity());
        // Any non-empty message from saveValidate counts as an error for this entity.
        if (WTCStringUtils.isNotEmpty(errorMsg)) {
            addErrorMessage(dataEntity, errorMsg);
        }
    }
}
