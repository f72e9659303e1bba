/*
 * Stand-in for the time-attendance base service library's bill service: the property names of an
 * entity type.
 */
package kd.wtc.wtbs.business.bill;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;

public final class BillCommonService {

    private BillCommonService() {
    }

    public static List<String> collectEntityAllProp(MainEntityType entityType) {
        return entityType.getProperties().stream().map(IDataEntityProperty::getName).collect(Collectors.toList());
    }
}
