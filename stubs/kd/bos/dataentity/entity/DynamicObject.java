// Stand-in for the host platform's data object: values by property name. A base data value is a
// DynamicObject with its "id", and reads under "<name>_id" as that id.
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObject {
    private final String entityName;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject() {
        this(null);
    }

    public DynamicObject(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObjectType getDataEntityType() {
        return new DynamicObjectType(entityName, values.keySet());
    }

    public Object get(String name) {
        if (!values.containsKey(name) && name.endsWith("_id")) {
            Object reference = values.get(name.substring(0, name.length() - 3));
            if (reference instanceof DynamicObject) {
                return ((DynamicObject) reference).getPkValue();
            }
        }
        return values.get(name);
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public Object getPkValue() {
        return values.get("id");
    }

    /**
     * An empty value reads as 0.
     */
    public long getLong(String name) {
        Object value = get(name);
        return value == null ? 0L : value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    /**
     * A collection that holds no value reads as an empty one; a property the object doesn't have
     * throws, as the platform's untyped object has none.
     */
    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        if (!values.containsKey(name)) {
            throw new IllegalArgumentException("no property " + name + " on " + entityName);
        }
        Object value = get(name);
        return value == null ? new DynamicObjectCollection() : (DynamicObjectCollection) value;
    }
}
