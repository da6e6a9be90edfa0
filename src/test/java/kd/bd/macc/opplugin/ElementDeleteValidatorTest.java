/*
 * Checks the cost element delete validator: a preset element and one that an element detail points
 * at are refused, and the plain element passes.
 */
package kd.bd.macc.opplugin;

import static kd.bd.macc.opplugin.HostTestSupport.saved;
import static kd.bd.macc.opplugin.HostTestSupport.validate;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;

class ElementDeleteValidatorTest {

    @Test
    void presetOrReferredElementsCannotBeDeleted() {
        DynamicObject preset = saved("cad_element", "number", "EL-SYS", "issystem", true);
        DynamicObject referred = saved("cad_element", "number", "EL-REF");
        // Both preset and referenced, and both messages are expected in that order, so the preset
        // check does not end this element's checks.
        DynamicObject presetAndReferred = saved("cad_element", "number", "EL-BOTH", "issystem", true);
        DynamicObject plain = saved("cad_element", "number", "EL-PLAIN");
        saved("cad_elementdetail", "element", referred);
        saved("cad_elementdetail", "element", presetAndReferred);

        assertEquals(List.of(
                "编号为EL-SYS: 系统预置的成本要素不允许删除。",
                "编号为EL-REF: 当前成本要素下匹配了成本子要素，请先删除成本子要素。",
                "编号为EL-BOTH: 系统预置的成本要素不允许删除。",
                "编号为EL-BOTH: 当前成本要素下匹配了成本子要素，请先删除成本子要素。"),
                validate(new ElementDeleteValidator(), "delete", preset, referred, presetAndReferred, plain));
    }
}
