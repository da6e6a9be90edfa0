/*
 * Checks CAD BOM data entities when the operation key is submit, taking each entity through header
 * checks (BOM number, product, BOM type, version, auxiliary property), then its co-product rows,
 * then its component rows. A failed header check adds one error and moves on to the next entity. A
 * failed row check adds one error and moves on to the next row, so a co-product row error does not
 * stop the component checks. Besides reporting errors, the validator writes defaults back into the
 * rows: a missing unit becomes the material's base unit, a missing usage numerator or denominator
 * becomes 1, and each component's entryqty is recomputed. The private helper
 * isAffectPricesForAuxpty serves the header, co-product and component checks alike.
 */
package kd.bd.macc.opplugin;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bd.macc.common.helper.MaterialHelper;
import kd.bd.macc.common.utils.DynamicObjDataUtil;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

/**
 * CAD BOM提交校验
 */
public class CadBomSubmitValidate extends AbstractValidator {
	private static final String MATERIAL = "material";
    /**
     * Field key on a material. When it holds a DynamicObject, that object or its primary key
     * stands in for the material in version, unit and auxiliary property checks.
     */
    private static final String MASTERID = "masterid";
	private static final String NUMBER = "number";
    private static final String NAME = "name";

    /**
	 * 提交操作校验实体中的数据
	 */
	@Override
	public void validate() {
		// Nothing is checked unless the operate key equals submit, ignoring case, and at least one
		// entity is present.
		String operate = this.getOperateKey();
		ExtendedDataEntity[] objs = this.getDataEntities();
		if (objs == null || objs.length <= 0) {
			return;
		}
		if (!"submit".equalsIgnoreCase(operate)) {
			return;
		}
		for (ExtendedDataEntity obj : objs) {
			DynamicObject bom = obj.getDataEntity();
			if (bom == null) {
				continue;
			}
			// 1.校验BOM编号必填
			String number = DynamicObjDataUtil.getDynamicObjectStringData(bom, NUMBER);
			// A null, empty or whitespace-only BOM number stops all further checks for this
			// entity.
			if (StringUtils.isBlank(number)) {
				this.addErrorMessage(obj, ResManager
						.loadKDString("请填写“BOM编号”。", "CadBomSubmitValidate_0", "bd-macc-opplugin"));
				continue;
			}
			// 2.校验产品编号必填
			DynamicObject material = DynamicObjDataUtil.getDynamicObjectDynamicObjectData(bom, MATERIAL);
			if (material == null) {
				this.addErrorMessage(obj, String.format(
						ResManager.loadKDString("请填写“产品编号”。", "CadBomSubmitValidate_1", "bd-macc-opplugin")));
				continue;
			}
			// The version is read before the type check, and it may be null. Check 3.3 decides
			// whether null is allowed, and check 3.4 copes with it.
			DynamicObject version = DynamicObjDataUtil.getDynamicObjectDynamicObjectData(bom, "version");
			// 3.校验BOM类型
			DynamicObject type = DynamicObjDataUtil.getDynamicObjectDynamicObjectData(bom, "type");
			// 3.1BOM类型必填
			if (type == null) {
				this.addErrorMessage(obj, String.format(
						ResManager.loadKDString("请填写“BOM类型”。", "CadBomSubmitValidate_2", "bd-macc-opplugin")));
				continue;
			}
			// 3.2物料启用了版本或BOM类型区分版本
			Boolean isenablematerialversion = MaterialHelper.isEnableMaterialVersion(material);
			Boolean isVersion = DynamicObjDataUtil.getDynamicObjectBooleanData(type, "isversion");

			// 3.3此时版本号必填
			if ((isenablematerialversion || isVersion) && version == null) {
				this.addErrorMessage(obj, String.format(
						ResManager.loadKDString("请填写“版本号”。", "CadBomSubmitValidate_3", "bd-macc-opplugin")));
				continue;
			}
			// 3.4产品编号和版本号中的产品编号不一致。
			DynamicObject versionMaterial = DynamicObjDataUtil.getDynamicObjectDynamicObjectData(version, MATERIAL);
			// Gets the key to compare with the version's material: the master object's primary key
			// if masterid holds an object, else the material's own key. For example, product key
			// 100 with a master of key 7 is compared as 7.
			Object materialMaster = DynamicObjDataUtil.getDynamicObjectData(material, MASTERID);
            if (materialMaster instanceof DynamicObject) {
            	materialMaster = ((DynamicObject) materialMaster).getPkValue();
            } else {
            	materialMaster = material.getPkValue();
            }
			// Reports only when the version carries a material. A null master key counts as a
			// mismatch.
			if (versionMaterial != null && (materialMaster==null|| !materialMaster.equals(versionMaterial.getPkValue()))) {
				this.addErrorMessage(obj, String.format(
						ResManager.loadKDString("产品编号[%1$s]不存在版本号[%2$s]。", "CadBomSubmitValidate_4", "bd-macc-opplugin"),
						DynamicObjDataUtil.getDynamicObjectStringData(material, NUMBER),
						DynamicObjDataUtil.getDynamicObjectStringData(version, NAME)));
				continue;
			}

			// 4.校验辅助属性
			DynamicObject auxpty = DynamicObjDataUtil.getDynamicObjectDynamicObjectData(bom, "auxproperty");
			// 4.1物料启用辅助属性&&物料设置影响价格的辅助属性,辅助属性必录
			Boolean isUseAuxpty = MaterialHelper.isUseAuxpty(material);
			Boolean isAffectPricesForAuxpty = isAffectPricesForAuxpty(material);

			// The auxiliary property is required only when both flags hold: the material uses
			// auxiliary properties and at least one of its auxiliary rows affects price.
			if (isUseAuxpty && isAffectPricesForAuxpty && auxpty == null) {
				this.addErrorMessage(obj,
						String.format(ResManager.loadKDString("产品编号[%s]启用了辅助属性，影响价格的辅助属性必录。",
								"CadBomSubmitValidate_6", "bd-macc-opplugin"),
								DynamicObjDataUtil.getDynamicObjectStringData(material, NUMBER)));
				continue;
			}

			// 5.校验是否存在联副产品
			boolean iscoproduct = DynamicObjDataUtil.getDynamicObjectBooleanData(bom, "iscoproduct");
			// 5.1已勾选联副产品，联副产品分录不能为空。
			Object copentryObj = DynamicObjDataUtil.getDynamicObjectData(bom, "copentry");
			DynamicObjectCollection copentrys = null;
			// A copentry value that is absent or not a collection is treated as null.
			if (copentryObj instanceof DynamicObjectCollection) {
				copentrys = (DynamicObjectCollection) copentryObj;
			}
			// A missing or empty co-product list is an error only when the co-product box is
			// checked. Otherwise the entity goes on to the component checks.
			if ((copentrys == null || copentrys.isEmpty()) && iscoproduct) {
				this.addErrorMessage(obj,
						String.format(
								ResManager.loadKDString("已勾选联副产品,联副产品分录不能为空。", "CadBomSubmitValidate_7",
										"bd-macc-opplugin")));
				continue;
			}
			// 5.2联产品分录必录项校验
			for (int i = 0; iscoproduct && i < copentrys.size(); i++) {
				DynamicObject copentry = copentrys.get(i);
				Date copentryvaliddate = DynamicObjDataUtil.getDynamicObjectDateData(copentry, "copentryvaliddate");
				Date copentryinvaliddate = DynamicObjDataUtil.getDynamicObjectDateData(copentry,
						"copentryinvaliddate");
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
				/**
				 * 5.2.1联产品分录行-生效日期>失效日期，报错
				 */
				if (copentryvaliddate != null && copentryinvaliddate != null
						&& copentryvaliddate.after(copentryinvaliddate)) {
					this.addErrorMessage(obj, String.format(
							ResManager.loadKDString("联副产品分录第%1$s行,失效日期[%2$s]<生效日期[%3$s]。",
									"CadBomSubmitValidate_8", "bd-macc-opplugin"),
							i + 1, sdf.format(copentryinvaliddate), sdf.format(copentryvaliddate)));
					continue;
				}
				/**
				 * 5.2.2“产品类型”必填
				 */
				String copentrytype = DynamicObjDataUtil.getDynamicObjectStringData(copentry, "copentrytype");

				// Only a null type is reported here.
				if (copentrytype == null) {
					this.addErrorMessage(obj, String.format(
							ResManager.loadKDString("联副产品分录第%s行,请填写“产品类型”。",
									"CadBomSubmitValidate_9", "bd-macc-opplugin"),
							i + 1));
					continue;
				}
				/**
				 * 5.2.3“物料编号”必填
				 */
				DynamicObject copentrymaterial = DynamicObjDataUtil.getDynamicObjectDynamicObjectData(copentry,
						"copentrymaterial");
				if (copentrymaterial == null) {
					this.addErrorMessage(obj, String.format(
							ResManager.loadKDString("联副产品分录第%s行,请填写“物料编号”。",
									"CadBomSubmitValidate_10", "bd-macc-opplugin"),
							i + 1));
					continue;
				}
				/**
				 * 5.2.4“物料编号”不能与“产品编号”重复
				 */
				if (copentrymaterial.getPkValue().equals(material.getPkValue())) {
					this.addErrorMessage(obj, String.format(
							ResManager.loadKDString("联副产品分录第%1$s行,物料编号[%2$s]与[产品编号]重复。",
									"CadBomSubmitValidate_11", "bd-macc-opplugin"),
							i + 1, DynamicObjDataUtil.getDynamicObjectStringData(copentrymaterial, NUMBER)));
					continue;
				}
				// 5.2.5“物料编号”的外键属性“计量单位属性”>“基本计量单位属性”值等于“计量单位属性”值
				Object copentrymaterialMaster=DynamicObjDataUtil.getDynamicObjectData(copentrymaterial, MASTERID);
				// Base unit, auxiliary property use and the price-affecting flag are read from the
				// master object when there is one, else from the row's material.
				DynamicObject copentrymaterialObj=copentrymaterial;
                if (copentrymaterialMaster instanceof DynamicObject) {
                	copentrymaterialObj = (DynamicObject) copentrymaterialMaster;
                }
				DynamicObject copunit = DynamicObjDataUtil.getDynamicObjectDynamicObjectData(copentry, "copentryunit");
				DynamicObject baseunit = DynamicObjDataUtil.getDynamicObjectDynamicObjectData(copentrymaterialObj,
						"baseunit");
				// A missing unit is filled with the base unit and written back into the row. The
				// check below then passes for that row.
				if (copunit == null) {
					copunit = baseunit;
					copentry.set("copentryunit", copunit);
				}
				// The chosen unit must be the material's base unit, compared by primary key.
				if (!copunit.getPkValue().equals(baseunit.getPkValue())) {
					this.addErrorMessage(obj, String.format(
							ResManager.loadKDString("联副产品分录第%1$s行,物料编号[%2$s]不存在计量单位[%3$s]。",
									"CadBomSubmitValidate_12", "bd-macc-opplugin"),
							i + 1, DynamicObjDataUtil.getDynamicObjectStringData(copentrymaterial, NUMBER),
							DynamicObjDataUtil.getDynamicObjectStringData(copunit, NAME)));
					continue;
				}
				Boolean isuseauxpty = DynamicObjDataUtil.getDynamicObjectBooleanData(copentrymaterialObj,
						"isuseauxpty");
				Boolean isAffectPricesForEntryAuxpty = isAffectPricesForAuxpty(copentrymaterialObj);
				DynamicObject copentryversion = DynamicObjDataUtil.getDynamicObjectDynamicObjectData(copentry,
						"copentryversion");
				/**
				 * 5.2.6 “分录版本号”对应的外键属性“物料”与“物料编号”值相等，不等则报错
				 */
				if (copentryversion != null) {
					DynamicObject entryversionMaterial = DynamicObjDataUtil.getDynamicObjectDynamicObjectData(
							copentryversion, MATERIAL);
					if (entryversionMaterial != null) {
						// Turns the master object into its primary key, or falls back to the
						// material's key. This is done only when the version carries a material.
						if (copentrymaterialMaster instanceof DynamicObject) {
							copentrymaterialMaster = ((DynamicObject) copentrymaterialMaster).getPkValue();
		                } else {
		                	copentrymaterialMaster = copentrymaterial.getPkValue();
		                }
						if (copentrymaterialMaster==null||!copentrymaterialMaster.equals(entryversionMaterial.getPkValue())) {
							this.addErrorMessage(obj, String.format(
									ResManager.loadKDString("联副产品分录第%1$s行,物料编号[%2$s]不存在版本号[%3$s]。",
											"CadBomSubmitValidate_13", "bd-macc-opplugin"),
									i + 1, DynamicObjDataUtil.getDynamicObjectStringData(copentrymaterial, NUMBER),
									DynamicObjDataUtil.getDynamicObjectStringData(copentryversion, NAME)));
							continue;
						}

					}
				}
				/**
				 * 5.2.7 物料启用辅助属性&&物料设置影响价格的辅助属性 “辅助属性”必录
				 */
				DynamicObject copentryauxproperty = DynamicObjDataUtil.getDynamicObjectDynamicObjectData(copentry,
						"copentryauxproperty");
				// This is the last check for the row, so no continue is needed.
				if (isAffectPricesForEntryAuxpty && isuseauxpty && copentryauxproperty == null) {
					this.addErrorMessage(obj, String.format(
							ResManager.loadKDString("联副产品分录第%1$s行,物料编号[%2$s]启用了辅助属性，请填写“辅助属性”。",
									"CadBomSubmitValidate_14", "bd-macc-opplugin"),
							i + 1, DynamicObjDataUtil.getDynamicObjectStringData(copentrymaterial, NUMBER)));
				}
			}
			// 6.组件分录校验
			Object entryObj = DynamicObjDataUtil.getDynamicObjectData(bom, "entry");
			DynamicObjectCollection entrys = null;
			if (entryObj instanceof DynamicObjectCollection) {
				entrys = (DynamicObjectCollection) entryObj;
			}
			if (entrys == null || entrys.isEmpty()) {
				this.addErrorMessage(obj,
						String.format(ResManager.loadKDString("组件分录不能为空。", "CadBomSubmitValidate_15", "bd-macc-opplugin")));
				continue;
			}
			for (int i = 0; i < entrys.size(); i++) {
				DynamicObject entry = entrys.get(i);
				/**
				 * 6.1 组件分录行-生效日期不能晚于失效日期，即生效日期<=失效日期。
				 */
				Date entryvaliddate = DynamicObjDataUtil.getDynamicObjectDateData(entry, "entryvaliddate");
				Date entryinvaliddate = DynamicObjDataUtil.getDynamicObjectDateData(entry, "entryinvaliddate");
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
				// Same strict date rule as for co-product rows: equal dates or a missing date
				// pass.
				if (entryvaliddate != null && entryinvaliddate != null && entryvaliddate.after(entryinvaliddate)) {
					this.addErrorMessage(obj, String.format(
							ResManager.loadKDString("组件分录第%1$s行,失效日期[%2$s]<生效日期[%3$s]。", "CadBomSubmitValidate_16",
									"bd-macc-opplugin"),
							i + 1, sdf.format(entryinvaliddate), sdf.format(entryvaliddate)));
					continue;
				}
				/**
				 * 6.2 组件编号必填
				 */
				DynamicObject entrymaterial = DynamicObjDataUtil.getDynamicObjectDynamicObjectData(entry,
						"entrymaterial");
				if (entrymaterial == null) {
					this.addErrorMessage(obj, String.format(
							ResManager.loadKDString("组件分录第%s行,请填写“组件编号”。", "CadBomSubmitValidate_17",
									"bd-macc-opplugin"),
							i + 1));
					continue;
				}
				Object entrymaterialMaster=DynamicObjDataUtil.getDynamicObjectData(entrymaterial, MASTERID);
				DynamicObject entrymaterialObj=entrymaterial;
                if (entrymaterialMaster instanceof DynamicObject) {
                	entrymaterialObj = (DynamicObject) entrymaterialMaster;
                }
				// isuseauxpty is read now, but it is used only in check 6.9.
				Boolean isuseauxpty = DynamicObjDataUtil.getDynamicObjectBooleanData(entrymaterialObj, "isuseauxpty");

				/**
				 * 6.3 组件编号不能与“产品编号”重复
				 */
				if (entrymaterial.getPkValue().equals(material.getPkValue())) {
					this.addErrorMessage(obj, String.format(
							ResManager.loadKDString("组件分录第%1$s行,组件编号[%2$s]与[产品编号]重复。",
									"CadBomSubmitValidate_25", "bd-macc-opplugin"),
							i + 1, DynamicObjDataUtil.getDynamicObjectStringData(entrymaterial, NUMBER)));
					continue;
				}
				/**
				 * 6.4 计量单位为空设置默认值，
				 */
				DynamicObject entryunit = DynamicObjDataUtil.getDynamicObjectDynamicObjectData(entry, "entryunit");
				DynamicObject baseunit = DynamicObjDataUtil.getDynamicObjectDynamicObjectData(entrymaterialObj,
						"baseunit");
				// The default base unit is written back. Unlike co-product rows, a unit given by
				// the user is not compared with the base unit.
				if (entryunit == null) {
					entryunit = baseunit;
					entry.set("entryunit", entryunit);
				}
				/**
				 * 6.5 组件版本号的外键属性“物料”的值等于“组件编号”的值
				 */
				DynamicObject entryversion = DynamicObjDataUtil.getDynamicObjectDynamicObjectData(entry,
						"entryversion");
				if (entryversion != null) {
					DynamicObject entryversionMaterial = DynamicObjDataUtil.getDynamicObjectDynamicObjectData(
							entryversion, MATERIAL);
					if (entryversionMaterial != null) {
						if (entrymaterialMaster instanceof DynamicObject) {
							entrymaterialMaster = ((DynamicObject) entrymaterialMaster).getPkValue();
		                } else {
		                	entrymaterialMaster = entrymaterial.getPkValue();
		                }
						if (entrymaterialMaster==null||!entrymaterialMaster.equals(entryversionMaterial.getPkValue())) {
							this.addErrorMessage(obj, String.format(
									ResManager.loadKDString("组件分录第%1$s行,组件编号[%2$s]不存在版本号[%3$s]。",
											"CadBomSubmitValidate_19", "bd-macc-opplugin"),
									i + 1, DynamicObjDataUtil.getDynamicObjectStringData(entrymaterial, NUMBER),
									DynamicObjDataUtil.getDynamicObjectStringData(entryversion, NAME)));
							continue;
						}
					}
				}
				/**
				 * 6.6 组件分录行-用量类型为固定时-“用量:分母”为1,“变动损耗率”为0
				 */
				DynamicObjectCollection setupentry = entry.getDynamicObjectCollection("setupentry");
				String entryqtytype = DynamicObjDataUtil.getDynamicObjectStringData(entry, "entryqtytype");
				BigDecimal entryqtydenominator = DynamicObjDataUtil.getDynamicObjectBigDecimalData(entry,
						"entryqtydenominator");
				BigDecimal entryqtynumerator = DynamicObjDataUtil.getDynamicObjectBigDecimalData(entry,
						"entryqtynumerator");
				BigDecimal entryscraprate = DynamicObjDataUtil.getDynamicObjectBigDecimalData(entry, "entryscraprate");
				// Missing numerator and denominator default to 1 and are stored, so a row with
				// neither gets a usage of 1.
				if (entryqtydenominator == null) {
					entryqtydenominator = BigDecimal.ONE;
					entry.set("entryqtydenominator", entryqtydenominator);
				}
				if (entryqtynumerator == null) {
					entryqtynumerator = BigDecimal.ONE;
					entry.set("entryqtynumerator", entryqtynumerator);
				}
				// compareTo catches 0, 0.0 and 0.00. Because the row is skipped here, the division
				// below never gets a zero divisor.
				if (entryqtydenominator.compareTo(BigDecimal.ZERO) == 0) {
					this.addErrorMessage(obj, String.format(
							ResManager.loadKDString("组件分录第%s行,用量:分母不能为0。", "CadBomSubmitValidate_26",
									"bd-macc-opplugin"),
							i + 1));
					continue;
				}
				/**
				 * 6.7组件用量
				 */
				BigDecimal entryqty = entryqtynumerator.divide(entryqtydenominator, RoundingMode.UP);
				entry.set("entryqty", entryqty);
				if (StringUtils.isNotBlank(entryqtytype)) {
					// Type B is the fixed-usage case, matched ignoring case.
					if ("B".equalsIgnoreCase(entryqtytype)) {
						// compareTo ignores scale, so a denominator of 1, 1.0 or 1.00 all pass
						// here. Only a positive scrap rate is reported; an empty one passes.
						if ((entryqtydenominator.compareTo(BigDecimal.ONE) != 0)
								|| (entryscraprate != null && entryscraprate.compareTo(BigDecimal.ZERO) > 0)) {
							this.addErrorMessage(obj, String.format(
									ResManager.loadKDString("组件分录第%s行,用量类型为固定时,用量:分母固定为1,变动损耗率固定为0。",
											"CadBomSubmitValidate_20", "bd-macc-opplugin"),
									i + 1));
							continue;
						}
					}
					/**
					 * 6.8 组件分录行用量类型:=阶梯时,安装位置行不能有数据
					 */
					else if ("C".equalsIgnoreCase(entryqtytype) && setupentry != null
							&& setupentry.size() > 0) {
						this.addErrorMessage(obj, String.format(
								ResManager.loadKDString("组件分录第%s行,用量类型为阶梯时,安装位置分录不能录入。",
										"CadBomSubmitValidate_22", "bd-macc-opplugin"),
								i + 1));
						continue;
					}

				}
				/**
				 * 6.9 组件启用辅助属性
				 */
				Boolean isAffectPricesForEntryAuxpty = isAffectPricesForAuxpty(entrymaterialObj);
				DynamicObject entryauxproperty = DynamicObjDataUtil.getDynamicObjectDynamicObjectData(entry,
						"entryauxproperty");
				// Same two-flag rule as the header check, applied to the component's material or
				// its master.
				if (isAffectPricesForEntryAuxpty && isuseauxpty && entryauxproperty == null) {
					this.addErrorMessage(obj, String.format(
							ResManager.loadKDString("组件分录第%1$s行,组件编号[%2$s]启用了辅助属性，请填写“辅助属性”。",
									"CadBomSubmitValidate_23", "bd-macc-opplugin"),
							i + 1, DynamicObjDataUtil.getDynamicObjectStringData(entrymaterial, NUMBER)));
					continue;
				}
				/**
				 * 6.10组件用量
				 */
				if (setupentry != null && !setupentry.isEmpty()) {
					/**
					 * 安装位置分录的数量之和>组件分录行的组件用量=用量:分子/用量:分母，则报错“组件分录第[1]行,安装位置数量之和大于总数量。
					 */
					BigDecimal entrySumQty = BigDecimal.ZERO;
					for (DynamicObject setup : setupentry) {
						BigDecimal qty = DynamicObjDataUtil.getDynamicObjectBigDecimalData(setup, "setupentryqty");
						// A null position quantity counts as zero.
						entrySumQty = entrySumQty.add(qty == null ? BigDecimal.ZERO : qty);
					}
					// Compares against the rounded entryqty. With numerator 10 and denominator 4,
					// entryqty is 3, so positions of 2 and 1 pass but 2 and 2 fail.
					if (entrySumQty.compareTo(entryqty) > 0) {
						this.addErrorMessage(obj, String.format(
								ResManager.loadKDString("组件分录第%s行,安装位置数量之和大于总数量。", "CadBomSubmitValidate_24",
										"bd-macc-opplugin"),
								i + 1));
						continue;
					}
				}

			}

		}
	}


	/**
	 * 物料设置了影响价格的辅助属性
	 */
	private Boolean isAffectPricesForAuxpty(DynamicObject material) {
		// Returns true at the first auxiliary row whose isaffectprice is set, and false when no
		// row has it or there are no rows.
		DynamicObjectCollection auxptyEntries = material.getDynamicObjectCollection("auxptyentry");
		for (DynamicObject auxptyEntry : auxptyEntries) {
			if (auxptyEntry.getBoolean("isaffectprice")) {
				return true;
			}
		}
		return false;
	}
}
