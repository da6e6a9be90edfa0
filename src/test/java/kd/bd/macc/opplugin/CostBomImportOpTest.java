package kd.bd.macc.opplugin;

import static kd.bd.macc.opplugin.HostTestSupport.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.ImportLogger.ImportLog;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Pins the cost BOM import checks. beforeImportData accepts or refuses one parsed row and logs
 * why, and afterImportData fills control strategies on imported cost BOMs. Materials are saved
 * once for the class. Each test gets its own plug-in and log list, so messages from several calls
 * in one test add up in call order.
 */
class CostBomImportOpTest {

    /**
     * An unclosed JSON prefix with org O1 and product IM-P; callers append entries and the closing
     * brace.
     */
    private static final String ORG_AND_PRODUCT = "{\"createorg\":{\"number\":\"O1\"},\"material\":{\"number\":\"IM-P\"}";

    private final List<ImportLog> logs = new ArrayList<>();
    private final CostBomImportOp plugin = new CostBomImportOp();

    static {
        DynamicObject pcs = saved("bd_measureunits", "number", "IM-PCS");
        for (String number : new String[]{"IM-P", "IM-C1", "IM-C2"}) {
            saved("bd_material", "number", number, "baseunit", pcs, "status", "C", "enable", "1");
        }
        saved("bd_material", "number", "IM-DRAFT", "baseunit", pcs, "status", "A", "enable", "1");
    }

    private boolean beforeImport(String row) {
        return plugin.beforeImportData(JSON.parseObject(row), Map.of(), logs);
    }

    private List<String> messages() {
        return logs.stream().map(ImportLog::getMessage).toList();
    }

    @Test
    void rowsWithUniqueProductsAndBaseUnitsAreAccepted() {
        assertTrue(beforeImport(ORG_AND_PRODUCT + ",\"copentry\":[{\"copentrymaterial\":{\"number\":\"IM-C2\"}}],"
                + "\"entry\":[{\"entrymaterial\":{\"number\":\"IM-C1\"},\"entryunit\":{\"number\":\"IM-PCS\"}}]}"));
        // A row with neither co-products nor components is accepted too.
        assertTrue(beforeImport(ORG_AND_PRODUCT + "}"));
        assertEquals(List.of(), messages());
    }

    @Test
    void rowsWithoutOrgWithRepeatedProductsOrUnparsableMaterialAreRefused() {
        assertFalse(beforeImport("{\"material\":{\"number\":\"IM-P\"}}"));
        assertFalse(beforeImport(ORG_AND_PRODUCT + ",\"copentry\":[{\"copentrymaterial\":{\"number\":\"IM-C1\"}},"
                + "{\"copentrymaterial\":{\"number\":\"IM-P\"}}]}"));
        // A material given as a bare string instead of an object makes the row unparsable.
        assertFalse(beforeImport("{\"createorg\":{\"number\":\"O1\"},\"material\":\"IM-P\"}"));
        assertEquals(List.of("导入失败。创建组织未填写,请检查。", "导入失败。主产品、联产品、副产品编号存在重复。",
                "导入失败。数据解析异常。"), messages());
    }

    @Test
    void everyComponentUnitOtherThanTheBaseUnitOfAnAuditedMaterialIsLogged() {
        // Four components: IM-C1 with a foreign unit is logged, IM-DRAFT is not because its status
        // is A, IM-C2 without a unit is not, and IM-C2 with IM-G is. IM-KG and IM-G are never
        // saved, yet both still count as mismatches.
        assertFalse(beforeImport(ORG_AND_PRODUCT + ",\"copentry\":[],\"entry\":["
                + "{\"entrymaterial\":{\"number\":\"IM-C1\"},\"entryunit\":{\"number\":\"IM-KG\"}},"
                + "{\"entrymaterial\":{\"number\":\"IM-DRAFT\"},\"entryunit\":{\"number\":\"IM-KG\"}},"
                + "{\"entrymaterial\":{\"number\":\"IM-C2\"}},"
                + "{\"entrymaterial\":{\"number\":\"IM-C2\"},\"entryunit\":{\"number\":\"IM-G\"}}]}"));
        // Each mismatching component gets its own line, and this later call logs IM-C1 again.
        assertFalse(beforeImport(ORG_AND_PRODUCT
                + ",\"entry\":[{\"entrymaterial\":{\"number\":\"IM-C1\"},\"entryunit\":{\"number\":\"IM-KG\"}}]}"));
        assertEquals(List.of("组件[编号：IM-C1]计量单位和组件编号对应物料基本单位不匹配。",
                "组件[编号：IM-C2]计量单位和组件编号对应物料基本单位不匹配。",
                "组件[编号：IM-C1]计量单位和组件编号对应物料基本单位不匹配。"), messages());
    }

    @Test
    void afterImportFillsOnlyBlankControlStrategiesFromTheCreatingOrg() {
        DynamicObject org = saved("bos_org", "number", "IM-ORG");
        saved("bd_ctrlstrategy", "entity", "cad_costbom", "createorg", org, "ctrlstrategy", "5");
        DynamicObject blank = saved("cad_costbom", "createorg", org, "ctrlstrategy", "");
        // Already set to 2, which the after step leaves unchanged.
        DynamicObject set = saved("cad_costbom", "createorg", org, "ctrlstrategy", "2");

        plugin.afterImportData(List.of(blank.getPkValue(), set.getPkValue()), logs);

        assertEquals("5", BusinessDataServiceHelper.loadSingle(blank.getPkValue(), "cad_costbom").getString("ctrlstrategy"));
        assertEquals("2", BusinessDataServiceHelper.loadSingle(set.getPkValue(), "cad_costbom").getString("ctrlstrategy"));
    }
}
