/*
 * Null-safe getters for one property of a record; each returns null, or false for the boolean,
 * when the record itself is null, and otherwise defers to the record's own getter.
 */
package kd.bd.macc.common.utils;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 取数据包属性值: a null data package gives null, or false for a boolean.
 */
public class DynamicObjDataUtil {

    public static Object getDynamicObjectData(DynamicObject obj, String key) {
        return obj == null ? null : obj.get(key);
    }

    public static String getDynamicObjectStringData(DynamicObject obj, String key) {
        return obj == null ? null : obj.getString(key);
    }

    public static DynamicObject getDynamicObjectDynamicObjectData(DynamicObject obj, String key) {
        return obj == null ? null : obj.getDynamicObject(key);
    }

    public static boolean getDynamicObjectBooleanData(DynamicObject obj, String key) {
        return obj != null && obj.getBoolean(key);
    }

    /**
     * A plain cast, so a stored value of another type throws ClassCastException, while a missing
     * value stays null.
     */
    public static Date getDynamicObjectDateData(DynamicObject obj, String key) {
        return (Date) getDynamicObjectData(obj, key);
    }

    public static BigDecimal getDynamicObjectBigDecimalData(DynamicObject obj, String key) {
        return (BigDecimal) getDynamicObjectData(obj, key);
    }
}
