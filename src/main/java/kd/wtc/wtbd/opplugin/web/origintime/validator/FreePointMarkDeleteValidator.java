package kd.wtc.wtbd.opplugin.web.origintime.validator;

/**
 * 自由打点标识-删除校验：系统预置数据不允许删除
 */
public class FreePointMarkDeleteValidator extends OriginTimePresetDeleteValidator {
}
