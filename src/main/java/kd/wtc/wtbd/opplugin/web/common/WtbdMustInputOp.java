/*
 * Base must-input operation: on save, number and name are required. getErrorMsg names the empty
 * ones among the given fields, so subclasses can report their own required fields the same way.
 */
package kd.wtc.wtbd.opplugin.web.common;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbs.common.util.third.collect.Lists;

/**
 * 必录校验操作插件：保存时编码、名称必录
 */
public class WtbdMustInputOp extends HRDataBaseOp {

    /**
     * Fields required on save. The same list is loaded in onPreparePropertys and checked in the
     * validator, so a key added here is both loaded and checked.
     */
    private static final List<String> MUST_INPUT_KEYS = Lists.newArrayList("number", "name");

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        super.onPreparePropertys(args);
        args.getFieldKeys().addAll(MUST_INPUT_KEYS);
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        // The validator only acts on the save operation key and returns at once for any other
        // operation this plugin handles.
        args.addValidator(new AbstractValidator() {
            @Override
            public void validate() {
                if (!"save".equals(this.getOperateKey())) {
                    return;
                }
                for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
                    // Called through the outer instance, so a subclass that overrides getErrorMsg
                    // also changes the text for these keys.
                    String errorMsg = WtbdMustInputOp.this.getErrorMsg(dataEntity.getDataEntity(), MUST_INPUT_KEYS);
                    if (HRStringUtils.isNotEmpty(errorMsg)) {
                        this.addErrorMessage(dataEntity, errorMsg);
                    }
                }
            }
        });
    }

    /**
     * 必录提示
     *
     * @param dy 数据
     * @param keys 必录字段
     * @return 提示填写其中为空的字段，都已填写时为空文本
     */
    public String getErrorMsg(DynamicObject dy, List<String> keys) {
        // Empty fields are named in key order and joined with "、". With number and name both
        // empty, the text “编码”、“名称” fills the {0} of the message.
        String emptyFields = keys.stream().filter(key -> HRStringUtils.isEmpty(dy.getString(key)))
                .map(key -> "“" + getFieldName(key) + "”").collect(Collectors.joining("、"));
        // An empty result means every key is filled, and the validator adds no message for it.
        if (emptyFields.isEmpty()) {
            return "";
        }
        return ResManager.loadKDString("请填写{0}。", "WtbdMustInputOp_0", "wtc-wtbd-opplugin", emptyFields);
    }

    private static String getFieldName(String key) {
        switch (key) {
            case "number":
                return ResManager.loadKDString("编码", "WtbdMustInputOp_1", "wtc-wtbd-opplugin");
            case "name":
                return ResManager.loadKDString("名称", "WtbdMustInputOp_2", "wtc-wtbd-opplugin");
            // A key other than number or name is shown as the raw key.
            default:
                return key;
        }
    }
}
