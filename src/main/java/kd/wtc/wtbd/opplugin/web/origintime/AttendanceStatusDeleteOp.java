/*
 * Delete operation for attendance status records; its only behavior is adding one delete validator
 * to the operation.
 */
package kd.wtc.wtbd.opplugin.web.origintime;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbd.opplugin.web.origintime.validator.AttendanceStatusDeleteValidator;

/**
 * kd.wtc.wtbd.opplugin.web.origintime.AttendanceStatusDeleteOp
 *
 * @decription 考勤状态-删除操作插件
 **/
public final class AttendanceStatusDeleteOp extends HRDataBaseOp {

    /**
     * Runs while the operation assembles its validators, so the check applies on every delete
     * here.
     */
    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new AttendanceStatusDeleteValidator());
    }

}
