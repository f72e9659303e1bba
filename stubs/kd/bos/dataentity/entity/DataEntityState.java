/*
 * Stand-in for the host platform's record state: whether the record was loaded from the store,
 * and which properties were set since.
 */
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DataEntityState {

    private boolean fromDatabase;
    private final List<IDataEntityProperty> bizChangedProperties = new ArrayList<>();

    public boolean getFromDatabase() {
        return fromDatabase;
    }

    public void setFromDatabase(boolean fromDatabase) {
        this.fromDatabase = fromDatabase;
        bizChangedProperties.clear();
    }

    public List<IDataEntityProperty> getBizChangedProperties() {
        return bizChangedProperties;
    }

    void propertyChanged(IDataEntityProperty property) {
        if (!bizChangedProperties.contains(property)) {
            bizChangedProperties.add(property);
        }
    }
}
