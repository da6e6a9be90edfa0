/*
 * Checks that the un-audit plug-in adds one validator that blocks a referenced cost type with one
 * message per referring form, and lets an unreferenced one through.
 */
package kd.bd.macc.opplugin;

import static kd.bd.macc.opplugin.HostTestSupport.saved;
import static kd.bd.macc.opplugin.HostTestSupport.validate;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;

class CostTypeUnAuditOpPluginTest {

    @Test
    void unAuditIsBlockedOncePerReferringFormAndPassesForAFreeCostType() {
        DynamicObject referred = saved("cad_costtype", "number", "CT-ALL");
        DynamicObject free = saved("cad_costtype", "number", "CT-FREE");
        // Seven forms, each saved with a costtype pointing at CT-ALL; the expected messages follow
        // this order.
        for (String form : new String[]{"cad_matcostinfo", "cad_subelement_material", "cad_outsourceprice",
                "cad_purprices", "cad_resourcerate", "cad_bomsetting", "cad_routersetting"}) {
            saved(form, "costtype", referred);
        }
        AddValidatorsEventArgs e = new AddValidatorsEventArgs();
        new CostTypeUnAuditOpPlugin().onAddValidators(e);

        // Exactly one validator, so get(0) below runs every check.
        assertEquals(1, e.getValidators().size());
        // Both cost types go through one run, and CT-FREE adds no message.
        assertEquals(List.of(
                "【物料成本信息】已引用该成本类型，不能反审核。",
                "【成本子要素与物料对应表】已引用该成本类型，不能反审核。",
                "【产品委外标准价目表】已引用该成本类型，不能反审核。",
                "【采购标准价目表】已引用该成本类型，不能反审核。",
                "【资源标准工时费率表】已引用该成本类型，不能反审核。",
                "【物料BOM设置单】已引用该成本类型，不能反审核。",
                "【成本工艺路线设置】已引用该成本类型，不能反审核。"),
                validate(e.getValidators().get(0), "unaudit", referred, free));
    }
}
