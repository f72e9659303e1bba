/*
 * Operation plugin for retrieval groups; all it does is attach its dedicated validator.
 */
package kd.wtc.wtbd.opplugin.web.retrieval;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbd.opplugin.web.retrieval.validator.RetrievalGroupValidator;

/**
 * kd.wtc.wtbd.opplugin.web.retrieval.RetrievalGroupOp
 *
 * @decription 取数分组-操作插件
 **/
public final class RetrievalGroupOp extends HRDataBaseOp {

    /**
     * The validator added here runs whenever this operation executes.
     */
    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new RetrievalGroupValidator());
    }

}
