// Stand-in for the host platform, written for running the plug-ins here: base-data control strategies,
// read from stored "bd_ctrlstrategy" records (entity, createorg, ctrlstrategy).
package kd.bos.servicehelper.basedata;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class BaseDataServiceHelper {

    public static String getBdCtrlStrgy(String entityName, String orgId) {
        for (DynamicObject strategy : SaveServiceHelper.find("bd_ctrlstrategy", new QFilter("entity", QCP.equals, entityName))) {
            if (orgId.equals(strategy.getDynamicObject("createorg").getString("id"))) {
                return strategy.getString("ctrlstrategy");
            }
        }
        return null;
    }
}
