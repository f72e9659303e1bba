package kd.wtc.wtbd.opplugin.web.origintime.validator;

/**
 * 卡点配置-删除校验：系统预置数据不允许删除
 */
public class CardPointConfigDeleteValidator extends OriginTimePresetDeleteValidator {
}
