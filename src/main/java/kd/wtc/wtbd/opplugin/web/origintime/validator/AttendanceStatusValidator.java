package kd.wtc.wtbd.opplugin.web.origintime.validator;

/**
 * 考勤状态-保存校验：名称不能重复
 */
public class AttendanceStatusValidator extends OriginTimeNameValidator {
}
