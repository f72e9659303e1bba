package kd.wtc.wtbd.opplugin.web.origintime.validator;

/**
 * 时间标签-删除校验：系统预置数据不允许删除
 */
public class TimeLabelDeleteValidator extends OriginTimePresetDeleteValidator {
}
