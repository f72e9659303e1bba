/*
 * Stand-in for the host platform's form data model: holds the record being edited and the
 * event proxy of the form's listeners.
 */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.ModelEventProxy;

public class IDataModel {

    private String entityName;
    private DynamicObject dataEntity;
    private final ModelEventProxy eventProxy = new ModelEventProxy();

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    public void beginInit() {
    }

    public void endInit() {
    }

    public void createNewData(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> serviceType) {
        return serviceType.isInstance(eventProxy) ? (T) eventProxy : null;
    }
}
