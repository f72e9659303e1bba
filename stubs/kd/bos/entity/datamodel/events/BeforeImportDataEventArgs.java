/*
 * Stand-in for the host platform's event fired before an import.
 */
package kd.bos.entity.datamodel.events;

import java.util.Map;

public class BeforeImportDataEventArgs extends ImportDataEventArgs {

    public BeforeImportDataEventArgs(Object source, Map<String, Object> sourceData, Map<String, Object> fieldValues, Map<String, Object> option) {
        super(source, sourceData, fieldValues, option);
    }
}
