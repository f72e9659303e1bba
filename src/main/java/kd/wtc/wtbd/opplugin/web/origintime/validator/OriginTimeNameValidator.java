/*
 * Shared save check of the origin time settings: the shared name rule (NameRepeatValidator).
 * Subclasses with an entry add their row checks through checkEntryRows.
 */
package kd.wtc.wtbd.opplugin.web.origintime.validator;

import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbd.opplugin.web.util.validator.NameRepeatValidator;

/**
 * 原始时间设置-保存校验：名称不能重复，分录行校验
 */
public class OriginTimeNameValidator extends NameRepeatValidator {

    /**
     * 校验分录entryentity：每行必录字段，且两个字段的组合不能重复
     *
     * @param mustKey 必录字段
     * @param mustTip 必录提示，{0}为行号
     * @param firstKey 组合的第一个字段
     * @param secondKey 组合的第二个字段
     * @param repeatTip 重复提示，{0}为行号
     */
    protected void checkEntryRows(String mustKey, String mustTip, String firstKey, String secondKey, String repeatTip) {
        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            Set<String> combinations = new HashSet<>(16);
            int rowNum = 0;
            for (DynamicObject row : dataEntity.getDataEntity().getDynamicObjectCollection("entryentity")) {
                rowNum++;
                if (HRStringUtils.isEmpty(row.getString(mustKey))) {
                    this.addErrorMessage(dataEntity, MessageFormat.format(mustTip, rowNum));
                }
                if (!combinations.add(row.getString(firstKey) + "#" + row.getString(secondKey))) {
                    this.addErrorMessage(dataEntity, MessageFormat.format(repeatTip, rowNum));
                }
            }
        }
    }
}
