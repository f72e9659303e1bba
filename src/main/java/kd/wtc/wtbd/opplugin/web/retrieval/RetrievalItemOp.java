/*
 * Operation plugin for retrieval items that loads the unique code and name fields and attaches its
 * validator.
 */
package kd.wtc.wtbd.opplugin.web.retrieval;

import java.util.List;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbd.opplugin.web.retrieval.validator.RetrievalItemValidator;

/**
 * kd.wtc.wtbd.opplugin.web.retrieval.RetrievalItemOp
 *
 * @decription 取数项-操作插件
 **/
public final class RetrievalItemOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        // Calling the parent first keeps whatever fields the base operation already requests; the
        // two keys below are added on top, so the entities the operation and validator receive
        // carry the unique code and name.
        super.onPreparePropertys(args);
        List<String> fieldKeys = args.getFieldKeys();
        fieldKeys.add("uniquecode");
        fieldKeys.add("name");
    }

    /**
     * The validator added here runs whenever this operation executes.
     */
    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new RetrievalItemValidator());
    }

}
