/*
 * Operation plugin for attendance status records; all it does is attach its dedicated validator to
 * the operation.
 */
package kd.wtc.wtbd.opplugin.web.origintime;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbd.opplugin.web.origintime.validator.AttendanceStatusValidator;

/**
 * kd.wtc.wtbd.opplugin.web.origintime.AttendanceStatusOp
 *
 * @decription 考勤状态-操作插件
 **/
public final class AttendanceStatusOp extends HRDataBaseOp {

    /**
     * The validator added here runs whenever this operation executes on a status record.
     */
    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new AttendanceStatusValidator());
    }

}
