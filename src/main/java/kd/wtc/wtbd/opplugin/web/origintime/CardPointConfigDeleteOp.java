/*
 * Delete operation for card point configuration records; its only behavior is adding one delete
 * validator to the operation.
 */
package kd.wtc.wtbd.opplugin.web.origintime;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbd.opplugin.web.origintime.validator.CardPointConfigDeleteValidator;

/**
 * kd.wtc.wtbd.opplugin.web.origintime.CardPointConfigDeleteOp
 *
 * @decription 卡点配置-删除操作插件
 **/
public final class CardPointConfigDeleteOp extends HRDataBaseOp {

    /**
     * Runs while the operation assembles its validators, so the check applies on every delete
     * here.
     */
    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new CardPointConfigDeleteValidator());
    }

}
