package kd.wtc.wtbd.opplugin.web.origintime.validator;

/**
 * 考勤状态-删除校验：系统预置数据不允许删除
 */
public class AttendanceStatusDeleteValidator extends OriginTimePresetDeleteValidator {
}
