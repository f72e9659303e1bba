package kd.wtc.wtbd.opplugin.web.origintime.validator;

/**
 * 单据标识-删除校验：系统预置数据不允许删除
 */
public class DocutmentIdentityDeleteValidator extends OriginTimePresetDeleteValidator {
}
