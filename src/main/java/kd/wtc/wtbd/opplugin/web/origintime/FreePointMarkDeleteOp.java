/*
 * Delete operation for free point mark records; its only behavior is adding one delete validator.
 */
package kd.wtc.wtbd.opplugin.web.origintime;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbd.opplugin.web.origintime.validator.FreePointMarkDeleteValidator;

/**
 * @decription 自由打点标识-删除操作插件
 **/
public final class FreePointMarkDeleteOp extends HRDataBaseOp {

    /**
     * Runs while the operation assembles its validators, applying on every delete.
     */
    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new FreePointMarkDeleteValidator());
    }

}
