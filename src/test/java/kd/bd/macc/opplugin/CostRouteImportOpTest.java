/*
 * Checks that CostRouteImportOp accepts a route row only when it names a creating org, and that
 * refusing a row without one logs exactly one message.
 */
package kd.bd.macc.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.entity.plugin.ImportLogger.ImportLog;

class CostRouteImportOpTest {

    @Test
    void routeRowsNeedACreatingOrg() {
        List<ImportLog> logs = new ArrayList<>();
        CostRouteImportOp plugin = new CostRouteImportOp();

        assertTrue(plugin.beforeImportData(JSON.parseObject("{\"createorg\":{\"number\":\"O1\"}}"), Map.of(), logs));
        // Has no createorg key at all; only this call adds to logs.
        assertFalse(plugin.beforeImportData(JSON.parseObject("{\"number\":\"R1\"}"), Map.of(), logs));
        assertEquals(1, logs.size());
        assertEquals("导入失败。创建组织或者生产组织未填写,请检查。", logs.get(0).getMessage());
    }
}
