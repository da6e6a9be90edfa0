// Stand-in for the host platform, written for running the plug-ins here: the one in-memory store,
// holding records by entity name. save is the only way in; the other services read through find.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class SaveServiceHelper {

    private static final Map<String, Map<Object, DynamicObject>> STORE = new HashMap<>();
    private static long lastId;

    /**
     * A record without id gets a new Long id; a record with the same entity and id is replaced.
     */
    public static void save(DynamicObject[] dataEntities) {
        for (DynamicObject dataEntity : dataEntities) {
            if (dataEntity.getPkValue() == null) {
                dataEntity.set("id", ++lastId);
            }
            STORE.computeIfAbsent(dataEntity.getEntityName(), k -> new LinkedHashMap<>())
                    .put(dataEntity.getPkValue(), dataEntity.copy());
        }
    }

    /**
     * Copies of the stored records of the entity that match every filter.
     */
    public static List<DynamicObject> find(String entityName, QFilter... filters) {
        List<DynamicObject> found = new ArrayList<>();
        for (DynamicObject record : STORE.getOrDefault(entityName, Map.of()).values()) {
            boolean matches = true;
            for (QFilter filter : filters) {
                matches &= filter.matches(record);
            }
            if (matches) {
                found.add(record.copy());
            }
        }
        return found;
    }
}
