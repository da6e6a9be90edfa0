// Stand-in for the host platform, written for running the plug-ins here: loads copies of stored records.
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class BusinessDataServiceHelper {

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return SaveServiceHelper.find(entityName, filters).toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        List<DynamicObject> found = SaveServiceHelper.find(entityName, new QFilter("id", QCP.equals, pk));
        return found.isEmpty() ? null : found.get(0);
    }
}
