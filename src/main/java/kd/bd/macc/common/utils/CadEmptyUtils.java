/*
 * Null-safe emptiness check: a null collection counts as empty, like one with no elements.
 */
package kd.bd.macc.common.utils;

import java.util.Collection;

/**
 * 空值判断
 */
public class CadEmptyUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
