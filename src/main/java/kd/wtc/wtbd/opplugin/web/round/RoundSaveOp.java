/*
 * Save operation for rounding settings. It adds RoundSaveValidator unless the option variable
 * modeltypeforwf is "list". Before the transaction it tidies each record: entry rows flagged as
 * original value get a target value of 0, then clearDataByMode clears the fields that belong to
 * the unused setting mode.
 */
package kd.wtc.wtbd.opplugin.web.round;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbd.opplugin.web.round.validator.RoundSaveValidator;

/**
 * description: 取整设置 保存op
 *
 */
@SuppressWarnings("unused")
public final class RoundSaveOp extends HRDataBaseOp {

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        final Map<String, String> variables = this.getOption().getVariables();

        // Saves started with modeltypeforwf set to "list" skip RoundSaveValidator; any other
        // value, or none, keeps it.
        if (!"list".equals(variables.get("modeltypeforwf"))) {
            args.addValidator(new RoundSaveValidator());
        }
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs args) {
        DynamicObject[] dys = args.getDataEntities();

        for (DynamicObject dy: dys) {
            DynamicObjectCollection entryDys = dy.getDynamicObjectCollection("entryentity");

            for (DynamicObject entryDy : entryDys) {

                // The property check comes first, so entry types without isoriginvalue are passed
                // over without reading it.
                if (entryDy.getDataEntityType().getProperties().containsKey("isoriginvalue") && entryDy.getBoolean("isoriginvalue")) {

                    // 如果是原始值，则目标值去掉不需要保存，统一设置为0，定义为不影响余下逻辑
                    entryDy.set("targetvalue", 0);

                }
            }

            // This runs after the entry loop; in mode "1" the rows just adjusted are dropped
            // anyway.
            clearDataByMode(dy);
        }
    }

    /**
     * 根据设置模式，清空相应的值
     * @param dy 取整设置数据
     */
    private void clearDataByMode(DynamicObject dy) {
        String settingmode = dy.getString("settingmode");

        // Any settingmode other than "1", including an empty one, is treated as detail mode and
        // loses the header function and accuracy.
        if (HRStringUtils.equals(settingmode, "1")) {
            // 统一设置
            dy.set("entryentity", null);
        } else {
            // 明细设置
            dy.set("function", null);
            dy.set("accuracy", 0);
        }
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {

        // These header fields are read in clearDataByMode, so they are requested for loading here.
        e.getFieldKeys().add("function");
        e.getFieldKeys().add("accuracy");
        e.getFieldKeys().add("settingmode");
    }
}
