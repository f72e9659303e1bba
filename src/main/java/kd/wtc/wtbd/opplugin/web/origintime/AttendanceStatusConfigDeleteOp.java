/*
 * Delete operation for attendance status configuration records; its only behavior is adding one
 * delete validator to the operation.
 */
package kd.wtc.wtbd.opplugin.web.origintime;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbd.opplugin.web.origintime.validator.AttendanceStatusConfigDeleteValidator;

/**
 * kd.wtc.wtbd.opplugin.web.origintime.AttendanceStatusConfigDeleteOp
 *
 * @decription 考勤状态配置-删除操作插件
 **/
public final class AttendanceStatusConfigDeleteOp extends HRDataBaseOp {

    /**
     * Runs while the operation assembles its validators, so the check applies on every delete of
     * this entity.
     */
    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new AttendanceStatusConfigDeleteValidator());
    }

}
