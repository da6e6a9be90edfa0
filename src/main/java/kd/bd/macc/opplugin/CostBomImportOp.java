/*
 * Checks cost BOM import records before they are written and fills in their control strategy
 * afterwards. beforeImportData rejects a record with no creating organization, then collects the
 * main product and co-product material numbers to catch repeats, then passes the component rows to
 * entryValidate, which compares each component's unit with the base unit of its material. Material
 * rows fetched by entryValidate stay in matMap, so later records handled by the same plugin
 * instance reuse them instead of querying again. After import, afterImportData reloads the saved
 * cost BOMs and gives any with an empty control strategy the default strategy of their creating
 * organization.
 */
package kd.bd.macc.opplugin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bd.macc.common.utils.CadEmptyUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.IImportPlugin;
import kd.bos.entity.plugin.ImportLogger.ImportLog;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.JSONUtils;
import kd.bos.util.StringUtils;

/**
 * 成本BOM导入
 */
public class CostBomImportOp implements IImportPlugin {

    /**
     * 存放物料数据
     **/
    private Map<String, Object> matMap = new HashMap<>(16);
    @Override
    public boolean beforeImportData(Map<String, Object> data, Map<String, Object> option, List<ImportLog> importlogs) {
        try {
            // The organization check runs first, so a record without one is rejected before any
            // JSON is parsed.
            if (data.get("createorg") == null){
                importlogs.add(new ImportLog(ResManager.loadKDString("导入失败。创建组织未填写,请检查。"
                    , "CostBomImportOp_1", "macc-cad-opplugin")));
                return false;
            }
            //校验主产品、联产品、副产品编号重复
            Set<String> numberSet = new HashSet<>(16);
            // The main product arrives as a JSON object; its number is the first entry of the set
            // and accounts for productCount starting at 1.
            HashMap materialMap = JSONUtils.cast(data.get("material").toString(), HashMap.class);
            String materialNumber = (String)materialMap.get("number");
            numberSet.add(materialNumber);
            Object copentryObj = data.get("copentry");
            // Without co-product rows nothing can clash with the main product. They are read as an
            // empty list, so the component unit check below still runs.
            if (copentryObj == null){
                copentryObj = "[]";
            }
            //联产品产品、副产品
            List<HashMap> copentry = JSON.parseArray(copentryObj.toString(), HashMap.class);
            int productCount = 1;
            for (HashMap entry : copentry){
                // Rows with no material, or whose material parses to null or an empty map, are
                // skipped and are neither added to the set nor counted.
                if (entry.get("copentrymaterial") == null){
                    continue;
                }
                HashMap copentrymaterial = JSONUtils.cast(entry.get("copentrymaterial").toString(), HashMap.class);
                if (copentrymaterial == null || copentrymaterial.isEmpty()){
                    continue;
                }
                String copMatNumber = (String)copentrymaterial.get("number");
                numberSet.add(copMatNumber);
                productCount++;
            }
            // The set must hold one number per co-product row with a material plus the main product.
            // For example, main A with rows B and A gives the set {A, B}: size 2 against an expected
            // 3, so the row is rejected.
            if (numberSet.size() != productCount){
                importlogs.add(new ImportLog(ResManager.loadKDString("导入失败。主产品、联产品、副产品编号存在重复。"
                    , "CostBomImportOp_0", "macc-cad-opplugin")));
                return false;
            }
            //组件单位、组件 校验
            JSONArray entryJsonArray = (JSONArray)JSON.toJSON(data.get("entry"));
            // Once the product numbers are distinct, the record's result is whatever the unit
            // check returns.
            return entryValidate(importlogs, entryJsonArray);
        }catch (IOException e){
            importlogs.add(new ImportLog(ResManager.loadKDString("导入失败。数据解析异常。"
                , "CostBomImportOp_3", "macc-cad-opplugin")));
            return false;
        }
    }

    @Override
    public void afterImportData(List<Object> pkIds, List<ImportLog> importlogs) {
        //导入的 “控制策略” 为空，填写默认的策略
        if(!CollectionUtils.isEmpty(pkIds)) {
            // Only the creating organization and control strategy are loaded, which is all the
            // loop reads and writes.
            DynamicObject[] costBoms = BusinessDataServiceHelper.load("cad_costbom",
                "createorg,ctrlstrategy",
                new QFilter[] { new QFilter("id", "in", pkIds) });
            for (DynamicObject costBom : costBoms) {
                String createOrgId = costBom.getDynamicObject("createorg").getString("id");
                // A strategy that was imported is kept; only an empty one is replaced by the
                // default for the cost BOM form and that organization.
                if (StringUtils.isEmpty(costBom.getString("ctrlstrategy"))) {
                    String bdCtrlStrgy = BaseDataServiceHelper.getBdCtrlStrgy("cad_costbom", createOrgId);
                    costBom.set("ctrlstrategy", bdCtrlStrgy);
                }
            }

            // Every loaded cost BOM is saved in one call, including those whose strategy was
            // already set.
            SaveServiceHelper.save(costBoms);
        }
    }

    /**
     * 校验组件单位是否匹配物料基本单位
     */
    private boolean entryValidate(List<ImportLog> importlogs, JSONArray entryJsonArray) {
        // Starts true and only ever turns false, so one mismatch fails the record; a null entry
        // array passes.
        boolean flag = true;
        if(entryJsonArray == null) {
            return flag;
        }
        // First pass: gather the component material numbers not yet cached, so one query covers
        // them all; a number repeated across rows can appear more than once in the IN list.
        List<String> entryMatNums = new ArrayList<>(10);
        for (int i = 0; i < entryJsonArray.size(); i++) {
            JSONObject entryJson = (JSONObject)entryJsonArray.get(i);
            JSONObject entryMatJson = (JSONObject)entryJson.get("entrymaterial");
            if(entryMatJson == null || entryMatJson.getString("number") == null) {
                continue;
            }
            String entryMatNum = entryMatJson.getString("number");

            if(!matMap.containsKey(entryMatNum)) {
                entryMatNums.add(entryMatNum);
            }
        }
        // When every number is already cached the query is skipped.
        if(!CadEmptyUtils.isEmpty(entryMatNums)) {
            String matField = "id,number,createorg,baseunit.number unitNum";

            QFilter numQfilter = new QFilter("number", QCP.in, entryMatNums);

            // Only materials with status C and enable 1 are cached; a number that matches none
            // stays out of matMap, its rows are skipped in the second pass, and it is queried
            // again on the next call.
            QFilter status = new QFilter("status", QCP.equals, "C");
            QFilter enable = new QFilter("enable", QCP.equals, "1");

            DynamicObjectCollection matObjCol = QueryServiceHelper.query("bd_material", matField, new QFilter[]{numQfilter, status, enable});
            for (int i = 0; i < matObjCol.size(); i++) {
                DynamicObject matObj = matObjCol.get(i);
                String matNum = matObj.getString("number");
                // Each cached row carries its base unit number under the alias unitNum, which the
                // second pass reads.
                matMap.put(matNum, matObj);
            }
        }

        for (int i = 0; i < entryJsonArray.size(); i++) {
            JSONObject entryJson = (JSONObject)entryJsonArray.get(i);

            JSONObject entryMatJson = (JSONObject)entryJson.get("entrymaterial");
            if(entryMatJson == null || entryMatJson.getString("number") == null) {
                continue;
            }
            String entryMatNum = entryMatJson.getString("number");
            DynamicObject entryMatObj = (DynamicObject)matMap.get(entryMatNum);
            if(entryMatObj == null) {
                continue;
            }
            String entryMatUnitNum = entryMatObj.getString("unitNum");

            JSONObject entryunitJson = (JSONObject)entryJson.get("entryunit");
            if(entryunitJson == null){
                continue;
            }
            String entryUnitNum = entryunitJson.getString("number");

            // A mismatch is reported only when both unit numbers are present; for example base
            // unit PCS against component unit KG fails, while a blank component unit passes.
            if(!kd.bos.dataentity.utils.StringUtils.isEmpty(entryMatUnitNum)
                    && !kd.bos.dataentity.utils.StringUtils.isEmpty(entryUnitNum)
                    && !entryMatUnitNum.equals(entryUnitNum)) {
                String info = String.format(ResManager.loadKDString("组件[编号：%s]计量单位和组件编号对应物料基本单位不匹配。"
                    , "CostBomImportOp_2", "macc-cad-opplugin"), entryMatNum);

                importlogs.add(new ImportLog(info));
                // The loop keeps going after a failure, so every mismatched component gets its own
                // log entry.
                flag = false;
            }
        }
        return flag;
    }
}
