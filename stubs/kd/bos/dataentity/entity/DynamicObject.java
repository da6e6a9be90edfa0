// Stand-in for the host platform, written for running the plug-ins here: one record of an entity.
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicObject {

    private final String entityName;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    public Object get(String key) {
        return values.get(key);
    }

    public void set(String key, Object value) {
        values.put(key, value);
    }

    public String getString(String key) {
        Object value = get(key);
        return value == null ? null : value.toString();
    }

    public boolean getBoolean(String key) {
        return Boolean.TRUE.equals(get(key));
    }

    public DynamicObject getDynamicObject(String key) {
        return (DynamicObject) get(key);
    }

    /**
     * As the host does for entry properties, a key that holds no rows gets a new empty collection.
     */
    public DynamicObjectCollection getDynamicObjectCollection(String key) {
        return (DynamicObjectCollection) values.computeIfAbsent(key, k -> new DynamicObjectCollection());
    }

    public Object getPkValue() {
        return get("id");
    }

    /**
     * A deep copy, so that what the store hands out and what it keeps stay apart.
     */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(entityName);
        values.forEach((key, value) -> {
            if (value instanceof DynamicObject) {
                value = ((DynamicObject) value).copy();
            } else if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = new DynamicObjectCollection();
                ((DynamicObjectCollection) value).forEach(row -> rows.add(row.copy()));
                value = rows;
            }
            copy.set(key, value);
        });
        return copy;
    }
}
