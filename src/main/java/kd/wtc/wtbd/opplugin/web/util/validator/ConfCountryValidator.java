/*
 * Rejects saving a record whose countries or regions overlap those of another record of the same
 * entity type. For each data entity it queries the records that share any of its country ids,
 * leaving out the record itself, records with the same boid and discarded ones. On a match it adds
 * a fatal error naming the first overlapping country and the matching record's number.
 */
package kd.wtc.wtbd.opplugin.web.util.validator;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.constants.history.HisModelDataStatusEnum;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

public class ConfCountryValidator extends HRDataBaseValidator {
    /**
     * One static helper bound to wtbd_confcombin serves every validation call.
     */
    private static HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtbd_confcombin");
    @Override
    public void validate() {

        // Only the discarded status is left out, so records in any other status count as
        // conflicts.
        List<String> dataStatus = new ArrayList<>();
        dataStatus.add(HisModelDataStatusEnum.DISCARDED.getStatus());
        final ExtendedDataEntity[] dataEntities = getDataEntities();
        Stream.of(dataEntities).forEach(dataEntity -> {
            // 获取国家地区基础数据
            final DynamicObjectCollection countryid = dataEntity.getDataEntity().getDynamicObjectCollection("countryid");
            // 多个值
            List<Long> countryIds = countryid.stream().filter(Objects::nonNull)
                    .map(countryRow -> countryRow.getLong("fbasedataid_id"))
                    .collect(Collectors.toList());

            // 根据国家地区查询其他数据。若存在相同的数据,则提示国家地区和编号
            final DynamicObject[] otherData = serviceHelper.loadDynamicObjectArray(new QFilter[]{
                    new QFilter("countryid.fbasedataid_id", "in", countryIds),
                    new QFilter("id", "!=", dataEntity.getDataEntity().getPkValue()),
                    new QFilter("boid", "!=", dataEntity.getDataEntity().getLong("boid")),
                    new QFilter("datastatus", "not in", dataStatus)
                    });
            if(otherData == null || otherData.length == 0) return;
            final DynamicObjectCollection multdyn = otherData[0].getDynamicObjectCollection("countryid");
            // Takes the first country row of the first match that this entity also has; for ids 1
            // and 2 checked against a record holding 3 and 2, that is the row for 2.
            final DynamicObject dynamicObject = multdyn.stream().filter(item -> countryIds.contains(item.get("fbasedataid_id"))).collect(Collectors.toList()).get(0);
            final String name = dynamicObject.getLocaleString("fbasedataid.name").getLocaleValue();
            final String number = otherData[0].getString("number");

            // %1$s takes the country name and %2$s the record number.
            addFatalErrorMessage(dataEntity, String.format(ResManager.loadKDString("已存在相同国家“%1$s”的数据“%2$s”，请重新选择国家地区。",
                    "ConfCountryValidator_0", "wtc-wtbd-opplugin"), name, number));
        });

    }
}
