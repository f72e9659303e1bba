/*
 * Save operation for take-card rules: it asks the platform to load every property of the entity
 * being saved, then adds a take-card rule validator after the validators the superclass registers.
 */
package kd.wtc.wtbd.opplugin.web.takecard;

import java.util.List;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbd.opplugin.validator.takecard.TakeCardRuleValidator;
import kd.wtc.wtbs.business.bill.BillCommonService;

/**
 * 取卡规则保存插件
 *
 */
public final  class TakeCardRuleSaveOp extends HRDataBaseOp {

    private static final Log LOG = LogFactory.getLog(TakeCardRuleSaveOp.class);


    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args){
        super.onPreparePropertys(args);
        // 所有字段
        List<String> props = BillCommonService.collectEntityAllProp(billEntityType);
        args.getFieldKeys().addAll(props);
    }

    @Override
    public void onAddValidators(final AddValidatorsEventArgs args) {
        if (LOG.isInfoEnabled()) {
            LOG.info("TakeCardRuleSaveOp.onAddValidators start ...");
        }
        // The inherited validators are added first, and the rule validator is appended after them.
        super.onAddValidators(args);
        args.addValidator(new TakeCardRuleValidator());

    }

}
