/*
 * Operation plugin for card point configuration that loads extra entry fields and attaches its
 * validator.
 */
package kd.wtc.wtbd.opplugin.web.origintime;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbd.opplugin.web.origintime.validator.CardPointConfigValidator;

/**
 * kd.wtc.wtbd.opplugin.web.origintime.CardPointConfigOp
 *
 * @decription 卡点配置-操作插件
 **/
public final class CardPointConfigOp extends HRDataBaseOp {

    /**
     * Adds the entry collection and three of its columns to the loaded fields, so they are present
     * on the data entities the operation and its validator receive.
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        args.getFieldKeys().add("entryentity");
        args.getFieldKeys().add("entryentity.shifttbprop");
        args.getFieldKeys().add("entryentity.tbpcrelid");
        args.getFieldKeys().add("entryentity.exceptiontype");
    }

    /**
     * The validator added here runs whenever this operation executes.
     */
    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new CardPointConfigValidator());
    }

}
