/*
 * Stand-in for the host platform: the rows of an entry (or of a multi-select field), all of one
 * row type.
 */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    private final DynamicObjectType dynamicObjectType;

    public DynamicObjectCollection() {
        this(new DynamicObjectType("entry"));
    }

    public DynamicObjectCollection(DynamicObjectType rowType) {
        this.dynamicObjectType = rowType;
    }

    public DynamicObjectType getDynamicObjectType() {
        return dynamicObjectType;
    }

    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(dynamicObjectType);
        add(row);
        return row;
    }
}
