// Stand-in for the host platform, written for running the plug-ins here: a filter on stored records.
package kd.bos.orm.query;

import java.util.Collection;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public boolean matches(DynamicObject record) {
        Object actual = valueOf(record, property);
        return QCP.in.equals(cp) ? ((Collection<?>) value).contains(actual) : Objects.equals(actual, value);
    }

    /**
     * Follows a dotted path through references; a reference at its end is given as its id.
     */
    public static Object valueOf(DynamicObject record, String path) {
        Object value = record;
        for (String key : path.split("\\.")) {
            value = value instanceof DynamicObject ? ((DynamicObject) value).get(key) : null;
        }
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }
}
