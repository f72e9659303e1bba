/*
 * Save operation for time types: it declares the fields the time-type validator reads, namely the
 * data type, the fixed-time entry with its begin and end times and their tags, and the week entry
 * with a day flag and five numbered range, start and end slots per weekday, then registers that
 * validator.
 */
package kd.wtc.wtbd.opplugin.web.timesplit;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbd.opplugin.validator.timesplit.TimeTypeSaveValidator;
import kd.wtc.wtbs.common.util.third.collect.Lists;

/**
 * TimeTypeSaveOp:时间类型保存
 **/

public final class TimeTypeSaveOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        //时间类型
        args.getFieldKeys().add("datatype");
        //固定时间实体
        args.getFieldKeys().add("fixtimeentity");
        // Entry subfields are named with the entry key as a prefix; the entry itself and its
        // subfields are both listed.
        args.getFieldKeys().addAll(Lists.newArrayList(
                "fixtimeentity.begintime",
                "fixtimeentity.stagdate",
                "fixtimeentity.endtime",
                "fixtimeentity.etagdate",
                "fixtimeentity.entryboid1"));
        //周分录
        args.getFieldKeys().add("weekentry");
        // Only slots 1 to 5 are loaded, so a sixth range slot on the week entry would have to be
        // added to this list before the validator could read it.
        args.getFieldKeys().addAll(Lists
                .newArrayList("weekentry.weekday", "weekentry.dayenable", "weekentry.timetype",
                        "weekentry.timerangecount", "weekentry.timerangefield1",
                        "weekentry.timerangefield2", "weekentry.timerangefield3",
                        "weekentry.timerangefield4", "weekentry.timerangefield5", "weekentry.start1",
                        "weekentry.start2", "weekentry.start3", "weekentry.start4",
                        "weekentry.start5", "weekentry.end1", "weekentry.end2", "weekentry.end3",
                        "weekentry.end4", "weekentry.end5", "weekentry.entryboid1"));
    }

    @Override
    public void onAddValidators(final AddValidatorsEventArgs args) {
        // Neither hook calls the superclass, so this class adds only these fields and this
        // validator.
        args.addValidator(new TimeTypeSaveValidator());
    }
}
