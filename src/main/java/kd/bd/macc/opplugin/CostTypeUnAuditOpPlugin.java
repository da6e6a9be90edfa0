/*
 * Blocks un-auditing a cost type that other cost data still references. onAddValidators registers
 * an anonymous validator which, for every selected cost type, builds one filter on the costtype
 * field equal to its id and runs an existence query against seven forms: material cost info and
 * the six forms named by the constants.
 */
package kd.bd.macc.opplugin;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 成本类型 --- 反审核校验
 */
public class CostTypeUnAuditOpPlugin extends AbstractOperationServicePlugIn {

    /**
     * 成本子要素与物料对应表 --- 基础数据
     */
    private static final String FORM_CAD_SUBELEMENT_MATERIAL = "cad_subelement_material";
    /**
     * 产品委外标准价目表 --- 业务数据
     */
    private static final String FORM_CAD_OUTSOURCEPRICE = "cad_outsourceprice";
    /**
     * 采购标准价目表 --- 业务数据
     */
    private static final String FORM_CAD_PURPRICES = "cad_purprices";
    /**
     * 资源标准工时费率表 --- 业务数据
     */
    private static final String FORM_CAD_RESOURCERATE = "cad_resourcerate";
    /**
     * 物料BOM设置单 --- 业务数据
     */
    private static final String FORM_CAD_BOMSETTING = "cad_bomsetting";
    /**
     * 成本工艺路线设置 --- 业务数据
     */
    private static final String FORM_CAD_ROUTERSETTING = "cad_routersetting";



    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        // The parent class's handling runs before the reference check is added.
        super.onAddValidators(e);
        e.addValidator(new AbstractValidator() {
            @Override
            public void validate() {
                for (ExtendedDataEntity dataEntity : this.dataEntities) {
                    // The id is cast straight to Long, since the filter compares it against the
                    // costtype field of each referencing form.
                    Long costTypeId = (Long) dataEntity.getValue("id");
                    // The same filter object serves all seven lookups, so each referencing form
                    // must hold its cost type under the field name costtype.
                    QFilter qfCostType = new QFilter("costtype", QCP.equals, costTypeId);
                    // 校验 【物料成本信息】 是否引用
                    if (QueryServiceHelper.exists("cad_matcostinfo", new QFilter[]{qfCostType})) {
                        // A hit adds an error but does not end the loop, so a cost type used by
                        // three of the forms receives three separate messages.
                        this.addErrorMessage(dataEntity, ResManager.loadKDString("【物料成本信息】已引用该成本类型，不能反审核。"
                                ,"CostTypeUnAuditOpPlugin_0", "bd-macc-opplugin"));
                    }
                    // 校验 【成本子要素与物料对应表】 是否引用
                    if (QueryServiceHelper.exists(FORM_CAD_SUBELEMENT_MATERIAL, new QFilter[]{qfCostType})) {
                        this.addErrorMessage(dataEntity, ResManager.loadKDString("【成本子要素与物料对应表】已引用该成本类型，不能反审核。"
                                ,"CostTypeUnAuditOpPlugin_1", "bd-macc-opplugin"));
                    }
                    // 校验 【产品委外标准价目表】 是否引用
                    if (QueryServiceHelper.exists(FORM_CAD_OUTSOURCEPRICE, new QFilter[]{qfCostType})) {
                        this.addErrorMessage(dataEntity, ResManager.loadKDString("【产品委外标准价目表】已引用该成本类型，不能反审核。"
                                ,"CostTypeUnAuditOpPlugin_2", "bd-macc-opplugin"));
                    }
                    // 校验 【采购标准价目表】 是否引用
                    if (QueryServiceHelper.exists(FORM_CAD_PURPRICES, new QFilter[]{qfCostType})) {
                        this.addErrorMessage(dataEntity, ResManager.loadKDString("【采购标准价目表】已引用该成本类型，不能反审核。"
                                ,"CostTypeUnAuditOpPlugin_5", "bd-macc-opplugin"));
                    }
                    // 校验 【资源标准工时费率表】 是否引用
                    if (QueryServiceHelper.exists(FORM_CAD_RESOURCERATE, new QFilter[]{qfCostType})) {
                        this.addErrorMessage(dataEntity, ResManager.loadKDString("【资源标准工时费率表】已引用该成本类型，不能反审核。"
                                ,"CostTypeUnAuditOpPlugin_3", "bd-macc-opplugin"));
                    }
                    // 校验 【物料BOM设置单】 是否引用
                    if (QueryServiceHelper.exists(FORM_CAD_BOMSETTING, new QFilter[]{qfCostType})) {
                        this.addErrorMessage(dataEntity, ResManager.loadKDString("【物料BOM设置单】已引用该成本类型，不能反审核。"
                                ,"CostTypeUnAuditOpPlugin_6", "bd-macc-opplugin"));
                    }
                    // 校验 【成本工艺路线设置】 是否引用
                    if (QueryServiceHelper.exists(FORM_CAD_ROUTERSETTING, new QFilter[]{qfCostType})) {
                        this.addErrorMessage(dataEntity, ResManager.loadKDString("【成本工艺路线设置】已引用该成本类型，不能反审核。"
                                ,"CostTypeUnAuditOpPlugin_4", "bd-macc-opplugin"));
                    }
                }
            }
        });
    }
}
