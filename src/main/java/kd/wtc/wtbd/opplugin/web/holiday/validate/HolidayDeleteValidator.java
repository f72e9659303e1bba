/*
 * Rejects saving holidays that are referenced by non-discarded wtbd_holidayportfolio rows, unless
 * the only business change is the name. It first gathers the ids of the entities that need the
 * check, then runs one grouped query to find which of those ids are referenced, and then attaches
 * an error to each matching entity.
 */
package kd.wtc.wtbd.opplugin.web.holiday.validate;

import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.constants.history.HisModelDataStatusEnum;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Sets;

public class HolidayDeleteValidator extends HRDataBaseValidator {
    @Override
    public void validate() {
        Set<Long> needVerifyData = Sets.newHashSetWithExpectedSize(this.getDataEntities().length);
        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            Iterable<IDataEntityProperty> bizChangedProperties = dataEntity.getDataEntity().getDataEntityState().getBizChangedProperties();
            Set<String> changeProperty = Sets.newHashSetWithExpectedSize(16);
            for (IDataEntityProperty dataEntityProperty : bizChangedProperties) {
                changeProperty.add(dataEntityProperty.getName());
            }
            // An entity whose only changed property is name is skipped. One with no business
            // changes, or with name plus anything else, is checked. For example, {name} is skipped
            // and {name, day} is checked.
            if (!(changeProperty.size() == 1 && changeProperty.contains("name"))) {
                needVerifyData.add((Long) dataEntity.getDataEntity().getPkValue());
            }
        }
        Set<Long> usedInDataBase = Sets.newHashSetWithExpectedSize(16);
        // This path from holidayentity rows to the referenced holiday id is used both as the
        // filter field and as the selected column.
        String holidayIdPro = WTCStringUtils.joinOnDot("holidayentity", "holiday", "id");
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("wtbd_holidayportfolio");
        QFilter qFilter = new QFilter(holidayIdPro, "in", needVerifyData);
        qFilter.and(new QFilter("datastatus", "!=", HisModelDataStatusEnum.DISCARDED.getStatus()));
        try (DataSet dataSet = hrBaseServiceHelper.queryDataSet("HolidayDeleteValidator", holidayIdPro, qFilter.toArray())) {
            // Grouping by the id gives each referenced holiday once, however many portfolio rows
            // use it.
            try (DataSet groupedDataSet = dataSet.groupBy(new String[]{holidayIdPro}).finish()) {
                while (groupedDataSet.hasNext()) {
                    Row next = groupedDataSet.next();
                    usedInDataBase.add((Long) next.get(0));
                }
            }
        }
        String tip = ResManager.loadKDString("不允许编辑已被引用的假期数据。", "HolidayDeleteValidator_0", "wtc-wtbd-opplugin");
        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            // Only ids gathered in the first loop can be in usedInDataBase, and a bill id of 0
            // never gets the error.
            if (usedInDataBase.contains(dataEntity.getBillPkId()) && !HRObjectUtils.equals(dataEntity.getBillPkId(), 0L)) {
                addErrorMessage(dataEntity, tip);
            }
        }
    }
}
