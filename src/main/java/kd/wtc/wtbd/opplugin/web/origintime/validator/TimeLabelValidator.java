package kd.wtc.wtbd.opplugin.web.origintime.validator;

/**
 * 时间标签-保存校验：名称不能重复
 */
public class TimeLabelValidator extends OriginTimeNameValidator {
}
