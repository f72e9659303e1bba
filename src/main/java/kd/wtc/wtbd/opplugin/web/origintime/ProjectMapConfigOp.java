/*
 * Operation plugin for project mapping configuration that loads extra entry fields and attaches
 * its validator.
 */
package kd.wtc.wtbd.opplugin.web.origintime;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbd.opplugin.web.origintime.validator.ProjectMapConfigValidator;

/**
 * kd.wtc.wtbd.opplugin.web.origintime.ProjectMapConfigOp
 *
 * @decription 项目映射配置-操作插件
 **/
public final class ProjectMapConfigOp extends HRDataBaseOp {

    /**
     * Adds the entry collection plus its date attribute, shift property and status id columns to
     * the loaded fields, so they are present on the entities the operation and validator receive.
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        args.getFieldKeys().add("entryentity");
        args.getFieldKeys().add("entryentity.dateattr");
        args.getFieldKeys().add("entryentity.shifttbprop");
        args.getFieldKeys().add("entryentity.attstsid");
    }

    /**
     * The validator added here runs whenever this operation executes.
     */
    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new ProjectMapConfigValidator());
    }

}
