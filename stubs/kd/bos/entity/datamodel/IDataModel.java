/*
 * Stand-in for the host platform's form data model: the event proxy of the form's listeners.
 */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.ModelEventProxy;

public class IDataModel {

    private final ModelEventProxy eventProxy = new ModelEventProxy();

    public void beginInit() {
    }

    public void endInit() {
    }

    /** The form would show the record; nothing here reads it back. */
    public void createNewData(DynamicObject dataEntity) {
    }

    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> serviceType) {
        return serviceType.isInstance(eventProxy) ? (T) eventProxy : null;
    }
}
