/*
 * Drives CadBomSubmitValidate through the submit operation and pins its messages, their order and
 * the defaults it writes back onto rows. Each test builds unsaved BOMs over saved units and
 * materials, adds co-product or component rows, and compares the full message list from
 * HostTestSupport.validate. Any extra, missing or reordered message fails the test. Rows are
 * counted from 1 within their own entry.
 */
package kd.bd.macc.opplugin;

import static kd.bd.macc.opplugin.HostTestSupport.record;
import static kd.bd.macc.opplugin.HostTestSupport.saved;
import static kd.bd.macc.opplugin.HostTestSupport.validate;
import static kd.bd.macc.opplugin.HostTestSupport.with;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

class CadBomSubmitValidateTest {

    /**
     * JUnit makes a new instance per test method, so these units and materials are saved again for
     * each test.
     */
    private final DynamicObject pcs = saved("bd_measureunits", "number", "B-PCS", "name", "个");
    private final DynamicObject kg = saved("bd_measureunits", "number", "B-KG", "name", "千克");
    private final DynamicObject product = saved("bd_material", "number", "B-P", "baseunit", pcs);
    private final DynamicObject part = saved("bd_material", "number", "B-C", "baseunit", pcs);
    private final DynamicObject plainType = record("cad_bomtype");
    private final DynamicObject versionType = record("cad_bomtype", "isversion", true);

    /**
     * Defaults are set first and keyValues after them, so a test can replace the type, material or
     * number, or set one to null.
     */
    private DynamicObject bom(String number, Object... keyValues) {
        return with(record("cad_bom", "number", number, "material", product, "type", plainType), keyValues);
    }

    /**
     * The entry name is both the row's entity name and the BOM collection key, so "entry" and
     * "copentry" rows land in separate lists.
     */
    private static DynamicObject row(DynamicObject bom, String entry, Object... keyValues) {
        DynamicObject row = record(entry, keyValues);
        bom.getDynamicObjectCollection(entry).add(row);
        return row;
    }

    /**
     * The version's material is what the checks compare: H6 gives the product's BOM a version of
     * the part and expects the missing-version message.
     */
    private static DynamicObject version(DynamicObject material, String name) {
        return record("cad_bomversion", "material", material, "name", name);
    }

    /**
     * Turns on auxiliary properties with one price-affecting property row. A product like this
     * needs those properties filled, and a row with this material needs an auxiliary property
     * value.
     */
    private DynamicObject auxMaterial(String number) {
        DynamicObject material = saved("bd_material", "number", number, "baseunit", pcs, "isuseauxpty", true);
        material.getDynamicObjectCollection("auxptyentry").add(record("bd_auxptyentry", "isaffectprice", true));
        return material;
    }

    private static DynamicObjectCollection setups(String... quantities) {
        DynamicObjectCollection setups = new DynamicObjectCollection();
        for (String quantity : quantities) {
            setups.add(record("setupentry", "setupentryqty", new BigDecimal(quantity)));
        }
        return setups;
    }

    @Test
    void submitPassesAGoodBomWritingBackItsDefaultsAndReportsAFaultyOne() {
        // The good BOM has a version type and its own product's version, so it passes; the bad one
        // lists its product as a component and gives the only message.
        DynamicObject good = bom("BOM-OK", "type", versionType, "version", version(product, "V-P"));
        DynamicObject component = row(good, "entry", "entrymaterial", part);
        DynamicObject bad = bom("BOM-BAD");
        row(bad, "entry", "entrymaterial", product);

        assertEquals(List.of("组件分录第1行,组件编号[B-P]与[产品编号]重复。"),
                validate(new CadBomSubmitValidate(), "submit", good, bad));
        // Unset unit and quantities are written back: the unit from the part's base unit, and
        // numerator, denominator and entryqty all 1.
        assertEquals(pcs, component.get("entryunit"));
        assertEquals(BigDecimal.ONE, component.get("entryqtynumerator"));
        assertEquals(BigDecimal.ONE, component.get("entryqtydenominator"));
        assertEquals(BigDecimal.ONE, component.get("entryqty"));
    }

    @Test
    void operationsOtherThanSubmitAreNotChecked() {
        assertEquals(List.of(), validate(new CadBomSubmitValidate(), "save", record("cad_bom")));
    }

    @Test
    void theFirstFailingHeaderCheckIsTheOnlyErrorOfItsBom() {
        // Each BOM breaks one header rule and also lists its product as a component. One message
        // per BOM shows that the first header failure skips the rest of that BOM's checks,
        // including its rows. H1's number is blank but not empty, and H5's product has versions
        // enabled but no version.
        DynamicObject[] boms = {bom(" "), bom("H2", "material", null), bom("H3", "type", null),
                bom("H4", "type", versionType),
                bom("H5", "material", saved("bd_material", "number", "B-VER", "isenablematerialversion", true)),
                bom("H6", "version", version(part, "V-C")), bom("H7", "material", auxMaterial("B-AUXP")),
                bom("H8", "iscoproduct", true)};
        for (DynamicObject bom : boms) {
            row(bom, "entry", "entrymaterial", product);
        }
        DynamicObject noComponents = bom("H9");

        assertEquals(List.of("请填写“BOM编号”。", "请填写“产品编号”。", "请填写“BOM类型”。", "请填写“版本号”。", "请填写“版本号”。",
                "产品编号[B-P]不存在版本号[V-C]。", "产品编号[B-AUXP]启用了辅助属性，影响价格的辅助属性必录。",
                "已勾选联副产品,联副产品分录不能为空。", "组件分录不能为空。"),
                validate(new CadBomSubmitValidate(), "submit", boms[0], boms[1], boms[2], boms[3], boms[4], boms[5],
                        boms[6], boms[7], noComponents));
    }

    @Test
    void eachFaultyCoProductRowIsReportedAndTheComponentsAreStillChecked() {
        // Seven faulty co-product rows, one fault each, in the order of the message list.
        DynamicObject bom = bom("COP", "iscoproduct", true);
        row(bom, "copentry", "copentrytype", "A", "copentrymaterial", part,
                "copentryvaliddate", Date.valueOf("2026-02-01"), "copentryinvaliddate", Date.valueOf("2026-01-01"));
        row(bom, "copentry", "copentrymaterial", part);
        row(bom, "copentry", "copentrytype", "A");
        row(bom, "copentry", "copentrytype", "A", "copentrymaterial", product);
        row(bom, "copentry", "copentrytype", "A", "copentrymaterial", part, "copentryunit", kg);
        row(bom, "copentry", "copentrytype", "A", "copentrymaterial", part, "copentryversion", version(product, "V-P"));
        row(bom, "copentry", "copentrytype", "A", "copentrymaterial", auxMaterial("B-AUXC"));
        // The version belongs to the part, so this row passes and only gets its unit filled.
        DynamicObject good = row(bom, "copentry", "copentrytype", "A", "copentrymaterial", part,
                "copentryversion", version(part, "V-C"));
        // This component fault is still reported, so co-product errors do not end the BOM's
        // checks.
        row(bom, "entry", "entrymaterial", product);

        assertEquals(List.of("联副产品分录第1行,失效日期[2026-01-01 00-00-00]<生效日期[2026-02-01 00-00-00]。",
                "联副产品分录第2行,请填写“产品类型”。",
                "联副产品分录第3行,请填写“物料编号”。",
                "联副产品分录第4行,物料编号[B-P]与[产品编号]重复。",
                "联副产品分录第5行,物料编号[B-C]不存在计量单位[千克]。",
                "联副产品分录第6行,物料编号[B-C]不存在版本号[V-P]。",
                "联副产品分录第7行,物料编号[B-AUXC]启用了辅助属性，请填写“辅助属性”。",
                "组件分录第1行,组件编号[B-P]与[产品编号]重复。"),
                validate(new CadBomSubmitValidate(), "submit", bom));
        assertEquals(pcs, good.get("copentryunit"));
    }

    @Test
    void eachFaultyComponentRowIsReported() {
        // B-M has no base unit of its own and points to this KG master through masterid.
        DynamicObject master = saved("bd_material", "number", "B-MASTER", "baseunit", kg);
        DynamicObject bom = bom("ENT");
        row(bom, "entry", "entrymaterial", part,
                "entryvaliddate", Date.valueOf("2026-02-01"), "entryinvaliddate", Date.valueOf("2026-01-01"));
        row(bom, "entry");
        row(bom, "entry", "entrymaterial", part, "entryversion", version(product, "V-P"));
        // Type B is fixed: rows 4 and 5 break it with denominator 2 and scrap rate 0.1, row 9
        // passes with denominator 1.00 so scale is ignored, and row 13 passes with both unset.
        row(bom, "entry", "entrymaterial", part, "entryqtytype", "B",
                "entryqtydenominator", new BigDecimal("2"), "entryscraprate", BigDecimal.ZERO);
        row(bom, "entry", "entrymaterial", part, "entryqtytype", "B", "entryscraprate", new BigDecimal("0.1"));
        // Type C refuses any setup row.
        row(bom, "entry", "entrymaterial", part, "entryqtytype", "C", "setupentry", setups("0.1"));
        row(bom, "entry", "entrymaterial", auxMaterial("B-AUXE"));
        // Row 8's setups sum to 0.35 against a quantity of 1/3 and are reported; row 10's sum to
        // 0.34 and are not, which fixes where that comparison draws the line.
        row(bom, "entry", "entrymaterial", part, "entryqtynumerator", new BigDecimal("1.00"),
                "entryqtydenominator", new BigDecimal("3"), "setupentry", setups("0.2", "0.15"));
        row(bom, "entry", "entrymaterial", part, "entryqtytype", "B",
                "entryqtydenominator", new BigDecimal("1.00"), "entryscraprate", BigDecimal.ZERO);
        row(bom, "entry", "entrymaterial", part, "entryqtynumerator", new BigDecimal("1.00"),
                "entryqtydenominator", new BigDecimal("3"), "setupentry", setups("0.2", "0.14"));
        // Version and unit resolve through masterid: the master's version passes, and the master's
        // KG is written back.
        DynamicObject mastered = row(bom, "entry", "entryversion", version(master, "V-M"),
                "entrymaterial", saved("bd_material", "number", "B-M", "masterid", master));
        row(bom, "entry", "entrymaterial", part, "entryqtydenominator", BigDecimal.ZERO);
        row(bom, "entry", "entrymaterial", part, "entryqtytype", "B");
        DynamicObjectCollection unfilled = setups("1");
        unfilled.add(record("setupentry"));
        // Setups summing to the defaulted quantity 1, plus one empty setup row, pass.
        row(bom, "entry", "entrymaterial", part, "setupentry", unfilled);

        assertEquals(List.of("组件分录第1行,失效日期[2026-01-01 00-00-00]<生效日期[2026-02-01 00-00-00]。",
                "组件分录第2行,请填写“组件编号”。",
                "组件分录第3行,组件编号[B-C]不存在版本号[V-P]。",
                "组件分录第4行,用量类型为固定时,用量:分母固定为1,变动损耗率固定为0。",
                "组件分录第5行,用量类型为固定时,用量:分母固定为1,变动损耗率固定为0。",
                "组件分录第6行,用量类型为阶梯时,安装位置分录不能录入。",
                "组件分录第7行,组件编号[B-AUXE]启用了辅助属性，请填写“辅助属性”。",
                "组件分录第8行,安装位置数量之和大于总数量。",
                "组件分录第12行,用量:分母不能为0。"),
                validate(new CadBomSubmitValidate(), "submit", bom));
        assertEquals(kg, mastered.get("entryunit"));
    }
}
