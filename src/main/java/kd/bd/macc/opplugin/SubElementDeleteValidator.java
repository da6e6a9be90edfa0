/*
 * Stops the deletion of a cost sub-element that is disabled or system preset, reloading each one
 * from cad_subelement by its primary key; a key that loads nothing is skipped.
 */
package kd.bd.macc.opplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 成本子要素 — 删除校验
 */
public class SubElementDeleteValidator extends AbstractValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            validateDeleteBy(dataEntity);
        }
    }

    private void validateDeleteBy(ExtendedDataEntity dataEntity) {
        // 成本子要素
        DynamicObject select = BusinessDataServiceHelper
                .loadSingle(dataEntity.getDataEntity().getPkValue(),"cad_subelement");

        if (select == null) {
            return;
        }
        String number = select.getString("number");
        Boolean enable = select.getBoolean("enable");
        // The bill number is set before either check, whether or not an error follows.
        dataEntity.setBillNo(number);
        if (!enable) {
            this.addErrorMessage(dataEntity, ResManager.loadKDString("数据已禁用，不能删除。"
                    ,"SubElementDeleteValidator_1", "bd-macc-opplugin"));
            // Returning here means a disabled sub-element gets only the disabled error, even when
            // it is also system preset.
            return;
        }
        Boolean isSystem = select.getBoolean("issystem");
        if (isSystem) {
            this.addErrorMessage(dataEntity, ResManager.loadKDString("系统预置的成本子要素不允许删除。"
                    ,"SubElementDeleteValidator_2", "bd-macc-opplugin"));
        }
    }
}
