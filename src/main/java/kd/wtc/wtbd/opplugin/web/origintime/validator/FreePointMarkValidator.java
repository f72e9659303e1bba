package kd.wtc.wtbd.opplugin.web.origintime.validator;

/**
 * 自由打点标识-保存校验：名称不能重复
 */
public class FreePointMarkValidator extends OriginTimeNameValidator {
}
