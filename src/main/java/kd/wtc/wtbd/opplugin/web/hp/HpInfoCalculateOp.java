/*
 * Rebuilds the stored date information of holiday schemes after an operation on them. Before the
 * operation it asks for the holiday entry fields and header fields that the calculation reads. At
 * the end of the transaction it handles the whole batch at once: it collects every entity's boid,
 * computes new rows through HpHolidayInfoService, deletes the old wtbd_holidayportfolioinfo rows
 * whose hp is among those boids, and saves the new ones.
 */
package kd.wtc.wtbd.opplugin.web.hp;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbd.business.hp.HpHolidayInfoService;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Sets;

/**
 * <p>节假方案根据方案信息生成节假方案本身的日期信息</p>
 *
 */
public final class HpInfoCalculateOp extends HRDataBaseOp {

    /**
     * 在操作执行前，通过需要使用的字段或更新字段，控制基础资料传输字段，减少服务间的数据传递
     *
     * @param e 操作前预准备属性事件参数
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Entry fields are requested as holidayentity.field paths, so each row's holiday, type,
        // and start and end year are loaded for the services called in endOperationTransaction.
        e.getFieldKeys().add(WTCStringUtils.joinOnDot("holidayentity", "holiday"));
        e.getFieldKeys().add(WTCStringUtils.joinOnDot("holidayentity", "holidaytype"));
        e.getFieldKeys().add(WTCStringUtils.joinOnDot("holidayentity", "startyear"));
        e.getFieldKeys().add(WTCStringUtils.joinOnDot("holidayentity", "endyear"));
        e.getFieldKeys().add("bsed");
        e.getFieldKeys().add("bsled");
        e.getFieldKeys().add("boid");
        e.getFieldKeys().add("C");
        e.getFieldKeys().add("enable");
    }

    /**
     * 在事务中各操作校验通过后且在事务结束前，用来添加自定义的操作或者其他修改内容，如删除、查询或修改其他单据。执行成功后不能修改入参对象
     *
     * @param e 操作事务结束后事件参数
     */
    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        final Set<Long> boIds = Sets.newHashSetWithExpectedSize(dataEntities.length);
        for (DynamicObject hpDy : dataEntities) {
            boIds.add(WTCDynamicObjectUtils.getBaseDataId(hpDy, "boid"));
        }

        HpHolidayInfoService hpHolidayInfoService = new HpHolidayInfoService();
        // New rows are computed before the old ones are deleted, and both steps run inside the
        // operation's transaction, so a failure in either step does not leave the scheme with its
        // rows deleted and none saved.
        DynamicObject[] hpHolidayInfoByHp = hpHolidayInfoService.getHpHolidayInfoByHp(dataEntities);
        HRBaseServiceHelper hpInfoService = new HRBaseServiceHelper("wtbd_holidayportfolioinfo");
        hpInfoService.deleteByFilter(new QFilter("hp", "in", boIds).toArray());
        hpInfoService.save(hpHolidayInfoByHp);
    }
}
