/*
 * Operation plugin for retrieval configurations that keeps retrieval items linked to the
 * configuration that uses them. Field loading, validation and an in-transaction step run in that
 * framework order: the prepared fields make the fetch field entry readable, the validator checks
 * the records, then beginOperationTransaction writes item links through RetrievalItemHelper. On
 * save the item ids from the entry are sent with the configuration id; on delete each
 * configuration id is sent with a null item list.
 */
package kd.wtc.wtbd.opplugin.web.retrieval;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbd.business.retrieval.RetrievalItemHelper;
import kd.wtc.wtbd.opplugin.web.retrieval.validator.RetrievalConfigValidator;
import kd.wtc.wtbs.common.util.WTCCollections;

/**
 * kd.wtc.wtbd.opplugin.web.retrieval.RetrievalConfigOp
 *
 * @decription 取数配置-操作插件
 **/
public final class RetrievalConfigOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        // Fields added here are loaded onto the data entities, so the fetch field entry read in
        // doSaveFetchConfigItem is available during the transaction.
        List<String> fieldKeys = args.getFieldKeys();
        fieldKeys.add("fetchfieldentry");
        fieldKeys.add("fetchfieldentry.id");
        fieldKeys.add("enable");
        fieldKeys.add("fetchsource");
        fieldKeys.add("relationentry");
        fieldKeys.add("field");
        fieldKeys.add("filterfield");
        fieldKeys.add("sortfield");
        fieldKeys.add("fetchsortentry");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new RetrievalConfigValidator());
    }

    /**
     * Runs inside the operation's transaction, so the helper updates commit or roll back together
     * with the save or delete itself; operation keys other than save and delete fall through the
     * switch and do nothing.
     */
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        String opKey = args.getOperationKey();
        DynamicObject[] dataEntities = args.getDataEntities();
        // Ids are collected up front for every entity; only the delete branch uses them.
        List<Long> pkIds = Arrays.stream(dataEntities).map(param -> param.getLong("id")).collect(Collectors.toList());
        switch (opKey) {
            case "save":
                Arrays.stream(dataEntities).forEach(this::doSaveFetchConfigItem);
                break;
            case "delete":
                // Each deleted configuration id is sent with a null item list, where save sends
                // the collected item ids.
                pkIds.forEach(id -> RetrievalItemHelper.updateItemConfigIdField(id, null));
                break;
        }
    }

    /**
     * @param dynamicObject 取数配置实体对象
     * @Description 按取数字段分录中的取数项更新其关联的配置id
     */
    private void doSaveFetchConfigItem(DynamicObject dynamicObject) {
        // Collects the ids of items referenced in the fetch field entry and passes them, with this
        // configuration's id, to the helper.
        long fetchConfigId = dynamicObject.getLong("id");
        DynamicObjectCollection objects = dynamicObject.getDynamicObjectCollection("fetchfieldentry");
        // With an empty or missing entry the method returns before the helper call, so no item
        // links change on that save.
        if (WTCCollections.isEmpty(objects)) {
            return;
        }
        List<Long> newestItemIds = new ArrayList<>(10);
        for (DynamicObject obj : objects) {
            long fetchItemId = obj.getLong("fetchitem.id");
            // Rows whose item id reads 0 are skipped; for rows holding items 101, 0 and 205 the
            // list becomes [101, 205].
            if (fetchItemId != 0) {
                newestItemIds.add(fetchItemId);
            }
        }
        RetrievalItemHelper.updateItemConfigIdField(fetchConfigId, newestItemIds);
    }

}
