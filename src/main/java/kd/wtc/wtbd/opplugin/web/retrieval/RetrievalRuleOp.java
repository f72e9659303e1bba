/*
 * Operation plugin for retrieval rules; all it does is attach its dedicated validator.
 */
package kd.wtc.wtbd.opplugin.web.retrieval;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbd.opplugin.web.retrieval.validator.RetrievalRuleValidator;

/**
 * kd.wtc.wtbd.opplugin.web.retrieval.RetrievalRuleOp
 *
 * @decription 取数规则-操作插件
 **/
public final class RetrievalRuleOp extends HRDataBaseOp {

    /**
     * The validator added here runs whenever this operation executes.
     */
    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new RetrievalRuleValidator());
    }

}
