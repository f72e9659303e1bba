/*
 * Must-input check for scene field configurations that adds one conditional rule to the shared
 * WtbdMustInputOp rules: when category is "2", belongobj must be filled. The extra fields are
 * requested for loading. An inline validator gathers the missing keys for each record, and the
 * outer class's getErrorMsg turns them into the message.
 */
package kd.wtc.wtbd.opplugin.web.scenecfg;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbd.opplugin.web.common.WtbdMustInputOp;
import kd.wtc.wtbs.common.util.third.collect.Lists;

public final class SceneFieldCfgMustInputOp extends WtbdMustInputOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        super.onPreparePropertys(args);
        // category and belongobj are read by the validator below, so they are loaded along with
        // the parent's fields.
        args.getFieldKeys().addAll(Lists.newArrayList("category", "belongobj"));
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        // 新增自定义校验
        args.addValidator(new AbstractValidator() {
            @Override
            public void validate() {
                for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
                    this.validate(dataEntity);
                }
            }

            private void validate(ExtendedDataEntity dataEntity) {
                DynamicObject dy = dataEntity.getDataEntity();
                String category = dy.getString("category");
                List<String> propKeys = new ArrayList<String>(5);
                // For any other category belongobj is optional, so the key list stays empty.
                if ("2".equals(category)) {
                    // category为"2"时，belongobj为必录项
                    Object belongObj = dy.get("belongobj");
                    if (null == belongObj) {
                        propKeys.add("belongobj");
                    }
                }
                String errorMsg = SceneFieldCfgMustInputOp.this.getErrorMsg(dy, propKeys);
                // A message is added only when getErrorMsg returns non-empty text, so each record
                // gets at most one message from this validator.
                if (HRStringUtils.isNotEmpty(errorMsg)) {
                    this.addErrorMessage(dataEntity, errorMsg);
                }
            }

        } );
    }

}
