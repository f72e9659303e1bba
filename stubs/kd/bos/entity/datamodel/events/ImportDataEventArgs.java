/*
 * Stand-in for the host platform's import event: whether a listener cancelled the import, with
 * its message.
 */
package kd.bos.entity.datamodel.events;

import java.util.Map;

public class ImportDataEventArgs {

    private boolean cancel;
    private String cancelMessage;

    public ImportDataEventArgs(Object source, Map<String, Object> sourceData, Map<String, Object> fieldValues, Map<String, Object> option) {
    }

    public boolean isCancel() {
        return cancel;
    }

    public String getCancelMessage() {
        return cancelMessage;
    }
}
