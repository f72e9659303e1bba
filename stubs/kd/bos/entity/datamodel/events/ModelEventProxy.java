/*
 * Stand-in for the host platform's model event proxy, which fires the import events to the form's
 * listeners. No form plug-in of this project listens, so firing changes nothing and no import is
 * cancelled.
 */
package kd.bos.entity.datamodel.events;

public class ModelEventProxy {

    public void fireBeforeImportData(BeforeImportDataEventArgs args) {
    }

    public void fireAfterImportData(ImportDataEventArgs args) {
    }
}
