/*
 * Checks that the sub-element delete validator refuses disabled and preset sub-elements and lets
 * an enabled, non-preset one through.
 */
package kd.bd.macc.opplugin;

import static kd.bd.macc.opplugin.HostTestSupport.saved;
import static kd.bd.macc.opplugin.HostTestSupport.validate;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class SubElementDeleteValidatorTest {

    @Test
    void disabledOrPresetSubElementsCannotBeDeleted() {
        assertEquals(List.of(
                "SE-OFF: 数据已禁用，不能删除。",
                "SE-SYS: 系统预置的成本子要素不允许删除。"),
                validate(new SubElementDeleteValidator(), "delete",
                        saved("cad_subelement", "number", "SE-OFF", "enable", false, "issystem", true),
                        saved("cad_subelement", "number", "SE-SYS", "enable", true, "issystem", true),
                        saved("cad_subelement", "number", "SE-PLAIN", "enable", true)));
    }
}
