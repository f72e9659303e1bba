/*
 * Operation plugin for attendance status configuration records; all it does is attach its
 * dedicated validator to the operation.
 */
package kd.wtc.wtbd.opplugin.web.origintime;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbd.opplugin.web.origintime.validator.AttendanceStatusConfigValidator;

/**
 * kd.wtc.wtbd.opplugin.web.origintime.AttendanceStatusConfigOp
 *
 * @decription 考勤状态配置-操作插件
 **/
public final class AttendanceStatusConfigOp extends HRDataBaseOp {

    /**
     * The validator added here runs whenever this operation executes on a configuration record.
     */
    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new AttendanceStatusConfigValidator());
    }

}
