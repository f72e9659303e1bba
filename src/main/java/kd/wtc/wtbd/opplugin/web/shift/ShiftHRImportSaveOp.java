/*
 * Prepares shift saves that come through the web API or an HR import. Before validators run, it
 * records flags in the operation option that later stages read. It attaches
 * ShiftHRImportSaveValidator only for HR imports.
 */
package kd.wtc.wtbd.opplugin.web.shift;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbd.opplugin.validator.shift.ShiftHRImportSaveValidator;
import kd.wtc.wtbs.common.util.third.util.BooleanUtils;

/**
 * 班次导入保存 op
 *
 */
@SuppressWarnings("unused")
public final class ShiftHRImportSaveOp extends HRDataBaseOp {
    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        OperateOption option = this.getOption();
        String isWebApi = option.getVariableValue("webapitag_of_datasource", "false");

        String forceAudit = option.getVariableValue("kd.wtc.openapi.forceaudit", "false");


        // Both option variables default to "false", so without the web API flag none of the flags
        // below are set.
        if (BooleanUtils.toBoolean(isWebApi) &&  args.getDataEntities() != null){
            // 如果批量数据只有一条，并且是从数据库查询的，则标记为变更
            if (args.getDataEntities().length == 1 && args.getDataEntities()[0].getDataEntityState().getFromDatabase()) {
                this.getOption().setVariableValue("boChange", "true");
            }
            // When forceaudit is also true, every record's status is set to "C" before saving and
            // forceNoAudit is recorded.
            if (BooleanUtils.toBoolean(forceAudit)) {
                for (DynamicObject dataEntity : args.getDataEntities()) {
                    dataEntity.set("status", "C");
                }
                // 标记强制不审批
                this.getOption().setVariableValue("forceNoAudit", "true");
            }

            // 标记生成生效版本
            this.getOption().setVariableValue("createEffectVersion", "true");

        }

        String isHRImport = option.getVariableValue("ishrimport", "false");
        // The validator is added independently of the web API branch, so an HR import is validated
        // whether or not it came through the web API.
        if (BooleanUtils.toBoolean(isHRImport)) {
            args.addValidator(new ShiftHRImportSaveValidator());
        }
    }
}
