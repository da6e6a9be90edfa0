/*
 * Stops the deletion of a cost element that is system preset or still has cost sub-elements under
 * it. For each entity, validate reloads the element from cad_element by its primary key and runs
 * both checks independently, so one element can receive both errors.
 */
package kd.bd.macc.opplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 成本要素 — 删除校验
 */
public class ElementDeleteValidator extends AbstractValidator {
    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            validateDeleteBy(dataEntity);
        }
    }

    private void validateDeleteBy(ExtendedDataEntity dataEntity) {
        // 成本要素
        DynamicObject select = BusinessDataServiceHelper
                .loadSingle(dataEntity.getDataEntity().getPkValue(),"cad_element");

        // A key that no longer loads a cost element is passed over without an error.
        if (select == null) {
            return;
        }
        String number = select.getString("number");
        Boolean isSystem = select.getBoolean("issystem");
        if (isSystem) {
            // The entity's bill number is replaced by a label built from the element number before
            // the error is added.
            dataEntity.setBillNo(String.format(ResManager.loadKDString("编号为%s"
                    ,"ElementDeleteValidator_0", "bd-macc-opplugin"),number));
            this.addErrorMessage(dataEntity, ResManager.loadKDString("系统预置的成本要素不允许删除。"
                    ,"ElementDeleteValidator_1", "bd-macc-opplugin"));
        }

        //检验是否已被其他单据（基础资料）引用
        String elementId = select.getString("id");
        // The id is read as a string and parsed to a long for the filter on the element field of
        // cad_elementdetail.
        QFilter filter = new QFilter("element", QCP.equals, Long.parseLong(elementId));
        // 成本子要素
        DynamicObjectCollection selects = QueryServiceHelper.query("cad_elementdetail",
                "element", new QFilter[]{filter});
        // A single matching sub-element row is enough to block the deletion.
        if (selects != null && !selects.isEmpty()) {
            dataEntity.setBillNo(String.format(ResManager.loadKDString("编号为%s"
                    , "ElementDeleteValidator_2", "bd-macc-opplugin"), number));
            this.addErrorMessage(dataEntity, ResManager.loadKDString("当前成本要素下匹配了成本子要素，请先删除成本子要素。"
                    , "ElementDeleteValidator_3", "bd-macc-opplugin"));
        }
    }
}
