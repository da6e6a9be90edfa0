/*
 * Rejects a cost route import record whose creating organization is missing and accepts every
 * other record; any exception raised during the check is logged as a data parsing failure.
 */
package kd.bd.macc.opplugin;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.IImportPlugin;
import kd.bos.entity.plugin.ImportLogger.ImportLog;

/**
 * 成本路线导入
 */
public class CostRouteImportOp implements IImportPlugin {

    @Override
    public boolean beforeImportData(Map<String, Object> data, Map<String, Object> option, List<ImportLog> importlogs) {
        try {
            if (data.get("createorg") == null){
                importlogs.add(new ImportLog(ResManager.loadKDString("导入失败。创建组织或者生产组织未填写,请检查。"
                    , "CostRouteImportOp_0", "macc-cad-opplugin")));
                return false;
            }
            return true;
        }catch (Exception e){
            // The failure text is loaded under the CostBomImportOp_3 key.
            importlogs.add(new ImportLog(ResManager.loadKDString("导入失败。数据解析异常。"
                , "CostBomImportOp_3", "macc-cad-opplugin")));
            return false;
        }
    }
}
