/*
 * Stand-in for the time-attendance base service library's history-model helper.
 */
package kd.wtc.wtbs.business.history.service;

import kd.bos.orm.query.QFilter;

public final class WTCHisServiceHelper {

    private WTCHisServiceHelper() {
    }

    /** The filter of records that are (or are not) the current version. */
    public static QFilter isCurrentVersion(boolean current) {
        return new QFilter("iscurrentversion", "=", current);
    }
}
