// Stand-in for the host platform, written for running the plug-ins here: queries on stored records.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class QueryServiceHelper {

    public static boolean exists(String entityName, QFilter[] filters) {
        return !SaveServiceHelper.find(entityName, filters).isEmpty();
    }

    /**
     * Plain rows holding only the named fields, each given as "path" or "path alias".
     */
    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        for (DynamicObject record : SaveServiceHelper.find(entityName, filters)) {
            DynamicObject row = new DynamicObject(entityName);
            for (String field : selectFields.split(",")) {
                String[] pathAlias = field.trim().split("\\s+");
                row.set(pathAlias[pathAlias.length - 1], QFilter.valueOf(record, pathAlias[0]));
            }
            rows.add(row);
        }
        return rows;
    }
}
