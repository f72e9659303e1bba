package kd.wtc.wtbd.opplugin.web.origintime.validator;

/**
 * 单据标识-保存校验：名称不能重复
 */
public class DocumentIdentityValidator extends OriginTimeNameValidator {
}
