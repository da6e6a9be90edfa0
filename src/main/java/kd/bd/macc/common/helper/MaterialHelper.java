/*
 * Reads two yes-or-no flags, material version and auxiliary properties, from a material record
 * through DynamicObjDataUtil, so a null material reads as false for both.
 */
package kd.bd.macc.common.helper;

import kd.bd.macc.common.utils.DynamicObjDataUtil;
import kd.bos.dataentity.entity.DynamicObject;

/**
 * 物料属性
 */
public class MaterialHelper {

    /**
     * 物料启用了版本
     */
    public static boolean isEnableMaterialVersion(DynamicObject material) {
        return DynamicObjDataUtil.getDynamicObjectBooleanData(material, "isenablematerialversion");
    }

    /**
     * 物料启用了辅助属性
     */
    public static boolean isUseAuxpty(DynamicObject material) {
        return DynamicObjDataUtil.getDynamicObjectBooleanData(material, "isuseauxpty");
    }
}
