// Example of the host's part, written for running the plug-ins here: it saves the data the plug-ins
// read, creates the real plug-ins, hands them entities or import rows, and prints what they report.
package kd.bd.macc.example;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import com.alibaba.fastjson.JSON;

import kd.bd.macc.opplugin.CadBomSubmitValidate;
import kd.bd.macc.opplugin.CostBomImportOp;
import kd.bd.macc.opplugin.CostRouteImportOp;
import kd.bd.macc.opplugin.CostTypeUnAuditOpPlugin;
import kd.bd.macc.opplugin.ElementDeleteValidator;
import kd.bd.macc.opplugin.SubElementDeleteValidator;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.IImportPlugin;
import kd.bos.entity.plugin.ImportLogger.ImportLog;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Saves the shared records first because the plug-ins read them back from the store, then runs
 * seven sections in order, each printing its label with "passed" or the plug-in's messages.
 */
public class CostAccountingExample {

    public static void main(String[] args) {
        DynamicObject org = saved("bos_org", "number", "O1");
        DynamicObject pcs = saved("bd_measureunits", "number", "PCS", "name", "个");
        DynamicObject kg = saved("bd_measureunits", "number", "KG", "name", "千克");
        // Status "C" matters to the cost BOM import: CostBomImportOpTest expects no base-unit
        // message for a component whose material has status "A".
        DynamicObject product = saved("bd_material", "number", "P01", "baseunit", pcs, "status", "C", "enable", "1");
        DynamicObject part = saved("bd_material", "number", "C01", "baseunit", pcs, "status", "C", "enable", "1");
        DynamicObject steel = saved("bd_material", "number", "C02", "baseunit", kg, "status", "C", "enable", "1");
        // Control strategy "5" for cost BOMs created by O1; section 3 expects the import's after
        // step to copy it into a cost BOM whose own strategy is blank.
        saved("bd_ctrlstrategy", "entity", "cad_costbom", "createorg", org, "ctrlstrategy", "5");

        System.out.println("== 1. CAD BOM submit ==");
        // With isversion false neither BOM needs a version; the submit test expects a version-type
        // BOM without one to be refused.
        DynamicObject type = record("cad_bomtype", "isversion", false);
        DynamicObject good = record("cad_bom", "number", "BOM-1", "material", product, "type", type);
        DynamicObject goodRow = record("cad_bom_entry", "entrymaterial", part, "entryqtynumerator", new BigDecimal("3.00"),
                "entryqtydenominator", new BigDecimal("2"));
        good.getDynamicObjectCollection("entry").add(goodRow);
        // BOM-2 carries two faults, following CadBomSubmitValidateTest: its co-product row uses
        // PCS although steel's base unit is KG, and its component row has fixed quantity type "B"
        // with denominator 2 instead of 1, so two messages are expected.
        DynamicObject bad = record("cad_bom", "number", "BOM-2", "material", product, "type", type, "iscoproduct", true);
        bad.getDynamicObjectCollection("copentry").add(record("cad_bom_copentry", "copentrytype", "A",
                "copentrymaterial", steel, "copentryunit", pcs));
        bad.getDynamicObjectCollection("entry").add(record("cad_bom_entry", "entrymaterial", part, "entryqtytype", "B",
                "entryqtydenominator", new BigDecimal("2"), "entryscraprate", BigDecimal.ZERO));
        validate("BOM-1", CadBomSubmitValidate::new, "submit", good);
        // Read from goodRow itself because the validator writes its defaults onto the object it
        // was given.
        System.out.println("  BOM-1 row 1 entryqty written back: " + goodRow.get("entryqty"));
        validate("BOM-2", CadBomSubmitValidate::new, "submit", bad);

        System.out.println("== 2. Cost BOM import rows ==");
        // The joined template has two %s slots, the co-product material number first and the
        // component unit number second, because entry is appended after the co-product array.
        String entry = ",\"entry\":[{\"entrymaterial\":{\"number\":\"C01\"},\"entryunit\":{\"number\":\"%s\"}}]}";
        String copentry = "{\"createorg\":{\"number\":\"O1\"},\"material\":{\"number\":\"P01\"},"
                + "\"copentry\":[{\"copentrymaterial\":{\"number\":\"%s\"}}]" + entry;
        // C02 with PCS is accepted; in the next two rows P01 repeats the product and KG is not
        // C01's base unit, so each is refused with one log.
        importRow("accepted row", new CostBomImportOp(), String.format(copentry, "C02", "PCS"));
        importRow("repeated product", new CostBomImportOp(), String.format(copentry, "P01", "PCS"));
        importRow("unit not the base unit", new CostBomImportOp(), String.format(copentry, "C02", "KG"));

        System.out.println("== 3. Cost BOM after import ==");
        // Saved with a blank control strategy so afterImportData has one to fill from the
        // bd_ctrlstrategy record saved at the start.
        DynamicObject costBom = saved("cad_costbom", "number", "CB-1", "createorg", org, "ctrlstrategy", "");
        List<ImportLog> logs = new ArrayList<>();
        new CostBomImportOp().afterImportData(List.of(costBom.getPkValue()), logs);
        System.out.println("  CB-1 ctrlstrategy: "
                + BusinessDataServiceHelper.loadSingle(costBom.getPkValue(), "cad_costbom").getString("ctrlstrategy"));

        System.out.println("== 4. Cost route import rows ==");
        // A route row is accepted only with createorg; the empty object is refused with one
        // message.
        importRow("with createorg", new CostRouteImportOp(), "{\"createorg\":{\"number\":\"O1\"}}");
        importRow("without createorg", new CostRouteImportOp(), "{}");

        System.out.println("== 5. Cost type un-audit ==");
        // CT1 is referenced by two forms, so its un-audit should report one message per form; CT2
        // is referenced by none and passes.
        DynamicObject referred = saved("cad_costtype", "number", "CT1");
        saved("cad_purprices", "costtype", referred);
        saved("cad_bomsetting", "costtype", referred);
        DynamicObject free = saved("cad_costtype", "number", "CT2");
        for (DynamicObject costType : new DynamicObject[]{referred, free}) {
            // New event arguments and a new plug-in per cost type, so each cost type is checked by
            // freshly added validators rather than ones already run.
            AddValidatorsEventArgs e = new AddValidatorsEventArgs();
            new CostTypeUnAuditOpPlugin().onAddValidators(e);
            for (AbstractValidator validator : e.getValidators()) {
                validate(costType.getString("number"), () -> validator, "unaudit", costType);
            }
        }

        System.out.println("== 6. Cost element delete ==");
        // E02 gets an element detail pointing at it; E01 is preset and E03 has neither, so only
        // E03 passes.
        DynamicObject detailed = saved("cad_element", "number", "E02");
        saved("cad_elementdetail", "element", detailed);
        for (DynamicObject element : new DynamicObject[]{saved("cad_element", "number", "E01", "issystem", true),
                detailed, saved("cad_element", "number", "E03")}) {
            validate(element.getString("number"), ElementDeleteValidator::new, "delete", element);
        }

        System.out.println("== 7. Cost sub-element delete ==");
        // S01 is disabled, S02 is preset, and only S03 passes.
        for (DynamicObject subElement : new DynamicObject[]{saved("cad_subelement", "number", "S01", "enable", false),
                saved("cad_subelement", "number", "S02", "enable", true, "issystem", true),
                saved("cad_subelement", "number", "S03", "enable", true)}) {
            validate(subElement.getString("number"), SubElementDeleteValidator::new, "delete", subElement);
        }
    }

    /**
     * Fills an unsaved record from alternating name and value arguments; an odd count throws
     * ArrayIndexOutOfBoundsException and a non-String name throws ClassCastException.
     */
    private static DynamicObject record(String entityName, Object... keyValues) {
        DynamicObject record = new DynamicObject(entityName);
        for (int i = 0; i < keyValues.length; i += 2) {
            record.set((String) keyValues[i], keyValues[i + 1]);
        }
        return record;
    }

    private static DynamicObject saved(String entityName, Object... keyValues) {
        DynamicObject record = record(entityName, keyValues);
        SaveServiceHelper.save(new DynamicObject[]{record});
        return record;
    }

    /**
     * Data entities and the operate key must be set before validate(), since the submit check
     * ignores other operations such as save.
     */
    private static void validate(String label, Supplier<AbstractValidator> validators, String operateKey, DynamicObject entity) {
        AbstractValidator validator = validators.get();
        validator.setDataEntities(new ExtendedDataEntity[]{new ExtendedDataEntity(entity)});
        validator.setOperateKey(operateKey);
        validator.validate();
        print(label, validator.getErrorMessages());
    }

    /**
     * The boolean from beforeImportData picks the accepted or refused label, and each logged
     * message is printed below it.
     */
    private static void importRow(String label, IImportPlugin plugin, String row) {
        List<ImportLog> logs = new ArrayList<>();
        boolean accepted = plugin.beforeImportData(JSON.parseObject(row), Map.of(), logs);
        List<String> messages = new ArrayList<>();
        logs.forEach(log -> messages.add(log.getMessage()));
        print(label + (accepted ? " (accepted)" : " (refused)"), messages);
    }

    private static void print(String label, List<String> messages) {
        System.out.println("  " + label + (messages.isEmpty() ? ": passed" : ":"));
        messages.forEach(message -> System.out.println("    " + message));
    }
}
