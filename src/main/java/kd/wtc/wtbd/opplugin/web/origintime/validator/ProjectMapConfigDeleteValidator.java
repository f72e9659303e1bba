package kd.wtc.wtbd.opplugin.web.origintime.validator;

/**
 * 项目映射配置-删除校验：系统预置数据不允许删除
 */
public class ProjectMapConfigDeleteValidator extends OriginTimePresetDeleteValidator {
}
