/*
 * Stand-in for the host platform's entity type. There is no metadata here: a type learns its
 * properties from the values its records are given, and keeps one child type per entry or
 * reference property.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.HashMap;
import java.util.Map;

public class DynamicObjectType {

    private final String name;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();
    private final Map<String, DynamicObjectType> childTypes = new HashMap<>();

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    /** Records that a record of this type holds the named property. */
    public synchronized DynamicProperty registerProperty(String propertyName) {
        DynamicProperty property = (DynamicProperty) properties.get(propertyName);
        if (property == null) {
            property = new DynamicProperty(propertyName);
            properties.add(property);
        }
        return property;
    }

    /** The type of the rows or referenced records held under the named property. */
    public synchronized DynamicObjectType getChildType(String propertyName) {
        return childTypes.computeIfAbsent(propertyName, DynamicObjectType::new);
    }
}
