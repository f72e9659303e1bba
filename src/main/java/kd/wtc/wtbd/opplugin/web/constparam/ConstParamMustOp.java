/*
 * Rejects constant parameters whose value is blank in the column matching their declared type. The
 * type code selects a ConstParamTypeEnum whose value names the field to read, so one validator
 * covers text, number, boolean and date parameters.
 */
package kd.wtc.wtbd.opplugin.web.constparam;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.wtbd.common.enums.constparam.ConstParamTypeEnum;

public final class ConstParamMustOp extends HRDataBaseOp{

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // Every value column is loaded because the one to check is only known per entity at
        // validation time, from its type.
        e.getFieldKeys().add("stringvalue");
        e.getFieldKeys().add("type");
        e.getFieldKeys().add("decimalvalue");
        e.getFieldKeys().add("datevalue");
        e.getFieldKeys().add("booleanvalue");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        args.addValidator(new AbstractValidator() {
            @Override
            public void validate() {
                for (ExtendedDataEntity extendedDataEntity : this.getDataEntities()) {
                    DynamicObject dataEntity = extendedDataEntity.getDataEntity();
                    // Entities without a data object are skipped rather than reported.
                    if (dataEntity == null){
                        continue;
                    }
                    String typeValue = dataEntity.getString("type");
                    // getByCode maps the stored type code to the enum, and getValue on that entry
                    // supplies the field key, so a NUMBER parameter is read from the column that
                    // entry names.
                    ConstParamTypeEnum constSetTypeEnum = ConstParamTypeEnum.getByCode(typeValue);
                    String value = dataEntity.getString(constSetTypeEnum.getValue());
                    // The cases differ only in their message. continue jumps to the next entity
                    // and has the same effect as break here, since nothing follows the switch.
                    switch (constSetTypeEnum){
                        case STRING:
                            if (WTCStringUtils.isEmpty(value)) {
                                // Messages are loaded through ResManager with a resource key so
                                // they can be localized.
                                this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("文本值不能为空。", "constParamEnableOp_02", "wtc-wtbd-opplugin"));
                                continue;
                            }
                            break;
                        case NUMBER:
                            if (WTCStringUtils.isEmpty(value)) {
                                this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("数值不能为空。", "constParamEnableOp_03", "wtc-wtbd-opplugin"));
                                continue;
                            }
                            break;
                        case BOOLEAN:
                            if (WTCStringUtils.isEmpty(value)) {
                                this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("布尔值不能为空。", "constParamEnableOp_04", "wtc-wtbd-opplugin"));
                                continue;
                            }
                            break;
                        case DATE:
                            if (WTCStringUtils.isEmpty(value)) {
                                this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("日期值不能为空。", "constParamEnableOp_05", "wtc-wtbd-opplugin"));
                                continue;
                            }
                            break;
                        // Type codes without a case pass with no check.
                        default:
                            break;
                    }
                }
            }
        });
    }
}
