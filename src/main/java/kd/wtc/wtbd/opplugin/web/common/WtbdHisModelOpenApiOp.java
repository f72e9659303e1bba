/*
 * Adjusts operation options only for requests flagged as coming from the Web API, leaving other
 * callers unaffected. The flags are read as strings defaulting to "false" before being converted
 * to boolean.
 */
package kd.wtc.wtbd.opplugin.web.common;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbs.common.util.third.util.BooleanUtils;

public class WtbdHisModelOpenApiOp extends HRDataBaseOp {

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        OperateOption option = this.getOption();
        String isWebApi = option.getVariableValue("webapitag_of_datasource", "false");
        String forceAudit = option.getVariableValue("kd.wtc.openapi.forceaudit", "false");
        // 仅处理来自 WebAPI 的请求
        if (BooleanUtils.toBoolean(isWebApi) && args.getDataEntities() != null) {
            // A single entity already in the database marks the request as a change to an existing
            // record through boChange.
            if (args.getDataEntities().length == 1 && args.getDataEntities()[0].getDataEntityState().getFromDatabase()) {
                getOption().setVariableValue("boChange", "true");
            }
            // With force audit, every entity gets status C and forceNoAudit is set;
            // createEffectVersion is set for every Web API request regardless.
            if (BooleanUtils.toBoolean(forceAudit)) {
                for (DynamicObject dynamicObject : args.getDataEntities()) {
                    dynamicObject.set("status", "C");
                }
                getOption().setVariableValue("forceNoAudit", "true");
            }
            getOption().setVariableValue("createEffectVersion", "true");
        }
    }
}
