/*
 * Operation plugin for document identity records; all it does is attach its dedicated validator to
 * the operation.
 */
package kd.wtc.wtbd.opplugin.web.origintime;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbd.opplugin.web.origintime.validator.DocumentIdentityValidator;

/**
 * kd.wtc.wtbd.opplugin.web.origintime.DocumentIdentityOp
 *
 * @decription 单据标识-操作插件
 **/
public final class DocumentIdentityOp extends HRDataBaseOp {

    /**
     * The validator added here runs whenever this operation executes on a record.
     */
    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new DocumentIdentityValidator());
    }

}
