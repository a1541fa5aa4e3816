package cn.solsarex.android.saas.sales_only.util;

import android.text.TextUtils;

import cn.solsarex.android.common.util.DateUtils;
import cn.solsarex.android.common.util.NumberUtils;
import cn.solsarex.android.common.util.SpUtils;
import cn.solsarex.android.saas.sales_only.entity.ExtraCharge;
import cn.solsarex.android.saas.sales_only.entity.GoodsItem;
import cn.solsarex.android.saas.sales_only.entity.PlasticBox;
import cn.solsarex.android.saas.sales_only.entity.SaleOrderPrintSettingAllEntity;
import cn.solsarex.android.saas.sales_only.entity.SaleOrderPrintSettingEntity;
import cn.solsarex.android.saas.sales_only.entity.SalesOrder;
import cn.solsarex.android.saas.sales_only.util.printer.ByteHelper;
import cn.solsarex.android.saas.sales_only.util.printer.ESCUtil;
import cn.solsarex.android.saas.sales_only.util.printer.PrintUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class YBXPrintfHelper {
    /**
     * 普通字体
     */
    public static final byte[] fontSize = ESCUtil.fontSizeSetBig(1);
    public static final byte[] fontSize_multiple = ESCUtil.fontSizeSetBig(9);
    public static final byte[] fontSize_large_17 = ESCUtil.fontSizeSetBig(2);

    public static final byte[] center = ESCUtil.alignCenter();

    public static final byte[] left = ESCUtil.alignLeft();

    public static final byte[] nextLine = ESCUtil.nextLine(1);
    public static final byte[] nextLine_2 = ESCUtil.nextLine(2);

    /**
     * 第四种销售小票模板
     */
    public static byte[] printSellTemplateFourth(SalesOrder mSalesOrder, SaleOrderPrintSettingAllEntity.PrintSetBean bean,SaleOrderPrintSettingEntity mSetEntity) {
        try {
            String defaultName;
            String customLabel = null;
            String traceLabel = null;
            String barcodeLabel = null;
            String orderNoLabel = null;
            String carLabel = null;
            String shopLabel = null;
            String warehouseLabel = null;
            String phoneLabel = null;
            String sellerLabel = null;
            String dateLabel = null;
            String deliveryLabel = null;
            String payTimeLabel = null;
            String noteLabel = null;
            String seqLabel;
            String batchLabel = null;
            String ownerLabel = null;
            String levelLabel;
            String sourceLabel = null;
            String areaLabel = null;
            String quantityLabel;
            String netWeightLabel;
            String skinLabel = null;
            String weightLabel = null;
            String priceLabel = null;
            String commissionLabel = null;
            String subtotalLabel;
            String totalGoodsLabel = null;
            String serviceFeeLabel = null;
            String totalAmountLabel = null;
            String receivedLabel = null;
            String owedLabel = null;
            String totalOwedLabel = null;
            String payStyleLabel = null;
            String printTimeLabel = null;
            String customerAddrLabel = null;
            String prepayLabel = null;
            String areaPrintFont = "0";
            String noteFont = "0";
            String carFont = "0";
            boolean orderNoShow = true;
            boolean carShow = true;
            boolean customShow = true;
            boolean traceShow = true;
            boolean barcodeShow = true;
            boolean shopShow = true;
            boolean warehouseShow = true;
            boolean phoneShow = true;
            boolean sellerShow = true;
            boolean dateShow = true;
            boolean deliveryShow = true;
            boolean payTimeShow = true;
            boolean noteShow = true;
            boolean seqShow = true;
            boolean batchShow = true;
            boolean ownerShow = true;
            boolean levelShow = true;
            boolean sourceShow = true;
            boolean areaShow = true;
            boolean quantityShow = true;
            boolean netWeightShow = true;
            boolean skinShow = true;
            boolean weightShow = true;
            boolean priceShow = true;
            boolean commissionShow = true;
            boolean subtotalShow = true;
            boolean totalGoodsShow = true;
            boolean serviceFeeShow = true;
            boolean totalAmountShow = true;
            boolean receivedShow = true;
            boolean owedShow = true;
            boolean totalOwedShow = true;
            boolean payStyleShow = true;
            boolean printTimeShow = true;
            boolean customerAddrShow = true;
            boolean prepayShow = false;
            // Each setting row is matched by its built-in field name. A row whose show_state is
            // exactly "1" turns that field on, and any other value turns it off. Fields with no
            // row keep the defaults above: shown, except the prepayment line, which stays hidden
            // unless a row enables it. If two rows share a name, the later row wins.
            if (mSetEntity != null && mSetEntity.getDetail() != null) {
                for (SaleOrderPrintSettingEntity.DetailBean detailBean : mSetEntity.getDetail()) {
                    if (detailBean.getSet_field_name().equals("客户")) {
                        customShow = (detailBean.getShow_state().equals("1"));
                        // A non-empty custom name replaces the built-in name as the printed label.
                        // An empty or null custom name falls back to the built-in name.
                        customLabel = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                    }
                    if (detailBean.getSet_field_name().equals("流水号")) {
                        traceShow = (detailBean.getShow_state().equals("1"));
                        traceLabel = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                    }
                    if (detailBean.getSet_field_name().equals("条形码")) {
                        barcodeShow= (detailBean.getShow_state().equals("1"));
                        barcodeLabel = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                    }
                    if (detailBean.getSet_field_name().equals("订单号")) {
                        orderNoShow = (detailBean.getShow_state().equals("1"));
                        orderNoLabel = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                    }
                    if (detailBean.getSet_field_name().equals("车牌")) {
                        carShow = (detailBean.getShow_state().equals("1"));
                        carLabel = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                        // Only a print_font of "1" prints the plate number in the large font on
                        // its own line. Any other value keeps it in the two-column info block
                        // further down.
                        carFont = detailBean.getPrint_font();
                    }
                    if (detailBean.getSet_field_name().equals("门店")) {
                        shopShow = (detailBean.getShow_state().equals("1"));
                        shopLabel = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                    }
                    if (detailBean.getSet_field_name().equals("仓库")) {
                        warehouseShow = (detailBean.getShow_state().equals("1"));
                        warehouseLabel = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                    }
                    if (detailBean.getSet_field_name().equals("号码")) {
                        phoneShow = (detailBean.getShow_state().equals("1"));
                        phoneLabel = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                    }
                    if (detailBean.getSet_field_name().equals("销售员")) {
                        sellerShow = (detailBean.getShow_state().equals("1"));
                        sellerLabel = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                    }
                    if (detailBean.getSet_field_name().equals("日期")) {
                        dateShow = (detailBean.getShow_state().equals("1"));
                        dateLabel = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                    }
                    if (detailBean.getSet_field_name().equals("送货员")) {
                        deliveryShow = (detailBean.getShow_state().equals("1"));
                        deliveryLabel = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                    }
                    if (detailBean.getSet_field_name().equals("收银时间")) {
                        payTimeShow = (detailBean.getShow_state().equals("1"));
                        payTimeLabel = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                    }
                    if (detailBean.getSet_field_name().equals("备注")) {
                        noteShow = (detailBean.getShow_state().equals("1"));
                        noteLabel = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                        // A noteFont of "1" switches only the note line to the large font. The
                        // font is reset before the item section starts.
                        noteFont = detailBean.getPrint_font();
                    }
                    if (detailBean.getSet_field_name().equals("商品序号")) {
                        seqShow = (detailBean.getShow_state().equals("1"));
                        seqLabel = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                    }
                    if (detailBean.getSet_field_name().equals("批次号")) {
                        batchShow = (detailBean.getShow_state().equals("1"));
                        batchLabel = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                    }
                    if (detailBean.getSet_field_name().equals("货主")) {
                        ownerShow = (detailBean.getShow_state().equals("1"));
                        ownerLabel = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                    }
                    if (detailBean.getSet_field_name().equals("等级")) {
                        levelShow = (detailBean.getShow_state().equals("1"));
                        levelLabel = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                    }
                    if (detailBean.getSet_field_name().equals("溯源码")) {
                        sourceShow = (detailBean.getShow_state().equals("1"));
                        sourceLabel = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                    }
                    if (detailBean.getSet_field_name().equals("产地")) {
                        areaShow = (detailBean.getShow_state().equals("1"));
                        areaLabel = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                        // An area font of "1" enlarges only the origin line of each product. The
                        // normal font is restored right after that line.
                        areaPrintFont = detailBean.getPrint_font();
                    }
                    if (detailBean.getSet_field_name().equals("数量")) {
                        quantityShow = (detailBean.getShow_state().equals("1"));
                        quantityLabel = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                    }
                    if (detailBean.getSet_field_name().equals("净重")) {
                        netWeightShow = (detailBean.getShow_state().equals("1"));
                        netWeightLabel = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                    }
                    if (detailBean.getSet_field_name().equals("去皮")) {
                        skinShow = (detailBean.getShow_state().equals("1"));
                        skinLabel = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                    }
                    if (detailBean.getSet_field_name().equals("重量")) {
                        weightShow = (detailBean.getShow_state().equals("1"));
                        weightLabel = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                    }
                    if (detailBean.getSet_field_name().equals("单价")) {
                        priceShow = (detailBean.getShow_state().equals("1"));
                        priceLabel = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                    }
                    if (detailBean.getSet_field_name().equals("佣金")) {
                        commissionShow = (detailBean.getShow_state().equals("1"));
                        commissionLabel = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                    }
                    if (detailBean.getSet_field_name().equals("小计")) {
                        subtotalShow = (detailBean.getShow_state().equals("1"));
                        subtotalLabel = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                    }
                    if (detailBean.getSet_field_name().equals("商品合计")) {
                        totalGoodsShow = (detailBean.getShow_state().equals("1"));
                        totalGoodsLabel = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                    }
                    if (detailBean.getSet_field_name().equals("手续费")) {
                        serviceFeeShow = (detailBean.getShow_state().equals("1"));
                        serviceFeeLabel = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                    }
                    if (detailBean.getSet_field_name().equals("本单总金额")) {
                        totalAmountShow = (detailBean.getShow_state().equals("1"));
                        totalAmountLabel = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                    }
                    if (detailBean.getSet_field_name().equals("本单实收")) {
                        receivedShow = (detailBean.getShow_state().equals("1"));
                        receivedLabel = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                    }
                    if (detailBean.getSet_field_name().equals("本单欠款")) {
                        owedShow = (detailBean.getShow_state().equals("1"));
                        owedLabel = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                    }
                    if (detailBean.getSet_field_name().equals("总欠款")) {
                        totalOwedShow = (detailBean.getShow_state().equals("1"));
                        totalOwedLabel = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                    }
                    if (detailBean.getSet_field_name().equals("付款方式")) {
                        payStyleShow = (detailBean.getShow_state().equals("1"));
                        payStyleLabel = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                    }
                    if (detailBean.getSet_field_name().equals("打印时间")) {
                        printTimeShow = (detailBean.getShow_state().equals("1"));
                        printTimeLabel = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                    }
                    if (detailBean.getSet_field_name().equals("客户地址")) {
                        customerAddrShow = (detailBean.getShow_state().equals("1"));
                        customerAddrLabel = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                    }
                    if (detailBean.getSet_field_name().equals("预收款核销")) {
                        prepayShow = (detailBean.getShow_state().equals("1"));
                        prepayLabel = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                    }
                }
            }
            PrintUtils printUtils = new PrintUtils();
            ByteHelper byteHelper = new ByteHelper();
            // The template name is printed as a bracketed tag above the header, and only when it
            // is not empty.
            if (mSetEntity != null && !TextUtils.isEmpty(mSetEntity.getName())){
                byteHelper.append(fontSize_multiple, left);
                byteHelper.append(String.format("【%s】", mSetEntity.getName()));
                byteHelper.append(nextLine_2);
            }
            byteHelper.append(fontSize_large_17, center);
            //公司名称
            if (!TextUtils.isEmpty(bean.getPrint_head_set())) {
                byteHelper.append(bean.getPrint_head_set());
            } else {
                defaultName = SpUtils.getString("sp_company_name");
                byteHelper.append(String.format("%s销售单", defaultName));
            }
            byteHelper.append(nextLine);

            byteHelper.append(fontSize_large_17, left);
            //客户
            if (customShow) {
                byteHelper.append(String.format("%s：%s", customLabel, mSalesOrder.getCustom_name()));
                byteHelper.append(nextLine);
            }
            if (traceShow) {
                byteHelper.append(String.format("%s：%s", traceLabel, mSalesOrder.getTrace_no()));
                byteHelper.append(nextLine);
            }
            if (totalGoodsShow) {
                byteHelper.append(String.format("%s：%s件%s%s", totalGoodsLabel, NumberUtils.toStringDecimal(mSalesOrder.getTotal_package()), NumberUtils.toStringDecimal(UnitUtils.INSTANCE.getWeightWithUnit(mSalesOrder.getTotal_net_weight())), SystemSettingsUtils.INSTANCE.getWeightUnit()));
                byteHelper.append(nextLine);
            }
            if (totalAmountShow) {
                byteHelper.append(String.format("%s: %s元", totalAmountLabel, NumberUtils.toStringDecimal(mSalesOrder.getTotal_amount())));
                byteHelper.append(nextLine);
            }
            // Resets to the normal font, so the block below starts small even when the note is
            // skipped.
            byteHelper.append(fontSize, left);
            //备注
            if (noteShow) {
                if ("1".equals(noteFont)) {
                    byteHelper.append(fontSize_large_17, left);
                } else {
                    byteHelper.append(fontSize, left);
                }
                byteHelper.append(String.format("%s: %s", noteLabel, mSalesOrder.getNote()));
                byteHelper.append(nextLine);
            }

            //商品明细
            byteHelper.append(fontSize, center);
            byteHelper.append(printUtils.appendDottedLine());
            // Each product prints a name line, then a quantity/subtotal line, then
            // price/commission, weight/tare, owner/batch/trace and origin lines. Each of these
            // lines depends on its own show flag.
            for (int i = 0; i < mSalesOrder.getProducts().size(); i++) {
                GoodsItem product = mSalesOrder.getProducts().get(i);
                String seqStr = seqShow ? String.format("%s.", i + 1) : "";
                String nameStr;
                // The short name is used only when the short-name print setting is "1" and the
                // product actually has a short name. Otherwise the defined name is used.
                if ("1".equals(SpUtils.getString("sp_print_short_name")) && !TextUtils.isEmpty(product.getShort_name())) {
                    nameStr = product.getShort_name();
                } else {
                    nameStr = product.getDefine_name();
                }
                if (!TextUtils.isEmpty(product.getProduct_level_name()) && levelShow) {
                    nameStr = String.format("%s-%s", nameStr, product.getProduct_level_name());
                }
                // 数量 净重 单价 去皮 重量
                byteHelper.append(fontSize_large_17, left);
                byteHelper.append(seqStr + nameStr);
                byteHelper.append(nextLine);

                String packageStr = NumberUtils.toStringDecimal(product.getPackageValue());
                // Net weight is gross minus tare, both already converted to the display unit. For
                // example, 12.5 gross with 0.5 tare prints as 12. For fixed and multi-unit goods,
                // the branches below may blank this value.
                String netWeightStr = NumberUtils.toStringDecimal(NumberUtils.toDouble(product.getWeightWithUnit()) - NumberUtils.toDouble(product.getTareWithUnit()));
                String skinStr = NumberUtils.toStringDecimal(product.getTareWithUnit());
                String weightStr = NumberUtils.toStringDecimal(product.getWeightWithUnit());
                String commissionStr = product.getTotal_commission();
                String subtotalStr = NumberUtils.toStringDecimal(product.getAmount());
                String priceStr;
                String unitName;
                // The ifFixed kind decides the unit, the price source and which weight strings
                // survive. Multi-unit goods price per their unit and drop all weights. Bulk goods
                // drop the package count and price per weight unit. Fixed goods price per package
                // and keep net weight only when fixed-weight is enabled. All other goods price per
                // weight unit.
                if (TransformUtil.INSTANCE.isFixedMultiUnit(product.getIfFixed())) {
                    unitName = product.getUnit_name();
                    priceStr = NumberUtils.toStringDecimal(product.getBefore_price());
                    netWeightStr = "";
                    skinStr = "";
                    weightStr = "";
                } else if (TransformUtil.INSTANCE.isBulk(product.getIfFixed())) {
                    packageStr = "";
                    unitName = SystemSettingsUtils.INSTANCE.getWeightUnit();
                    priceStr = NumberUtils.toStringDecimal(UnitUtils.INSTANCE.getPriceWithUnit(false, product.getBefore_price()));
                } else if (TransformUtil.INSTANCE.isFixed(product.getIfFixed())) {
                    unitName = product.getPackage_unit_name();
                    priceStr = NumberUtils.toStringDecimal(product.getBefore_price());
                    if (!SystemSettingsUtils.isOpenFixedWeight()) {
                        netWeightStr = "";
                        skinStr = "";
                        weightStr = "";
                    } else {
                        skinStr = "";
                    }
                } else {
                    unitName = SystemSettingsUtils.INSTANCE.getWeightUnit();
                    priceStr = NumberUtils.toStringDecimal(UnitUtils.INSTANCE.getPriceWithUnit(false, product.getBefore_price()));
                }
                // 多单位商品非一级单位时佣金显示为0
                if (TransformUtil.INSTANCE.isFixedMultiUnit(product.getIfFixed()) && !"1".equals(product.getUnit_level())) {
                    commissionStr = "0";
                }
                String numberStr = "";
                // The quantity cell depends on which of quantity and net weight are shown. With
                // both, it combines package count and weight, as in "3箱/36kg". Bulk goods never
                // show a package count, and multi-unit goods never show a weight. If neither
                // applies, the string stays empty and the subtotal prints alone.
                if (quantityShow && netWeightShow) {
                    if (TransformUtil.INSTANCE.isFixedMultiUnit(product.getIfFixed())) {
                        numberStr = packageStr + unitName;
                    } else if (TransformUtil.INSTANCE.isFixed(product.getIfFixed())) {
                        numberStr = packageStr + product.getPackage_unit_name();
                        if (SystemSettingsUtils.isOpenFixedWeight()) {
                            numberStr = numberStr + "/" + netWeightStr + SystemSettingsUtils.INSTANCE.getWeightUnit();
                        }
                    } else if (TransformUtil.INSTANCE.isBulk(product.getIfFixed())) {
                        numberStr = netWeightStr + SystemSettingsUtils.INSTANCE.getWeightUnit();
                    } else {
                        numberStr = packageStr + product.getPackage_unit_name() + "/" + netWeightStr + SystemSettingsUtils.INSTANCE.getWeightUnit();
                    }
                } else if (quantityShow && !TransformUtil.INSTANCE.isBulk(product.getIfFixed())) {
                    if (TransformUtil.INSTANCE.isFixedMultiUnit(product.getIfFixed())) {
                        numberStr = String.format("%s%s", packageStr, unitName);
                    } else {
                        numberStr = String.format("%s%s", packageStr, product.getPackage_unit_name());
                    }
                } else if (netWeightShow) {
                    if (TransformUtil.INSTANCE.isCalibration(product.getIfFixed()) ||
                            TransformUtil.INSTANCE.isBulk(product.getIfFixed())) {
                        numberStr = String.format("%s%s", netWeightStr, SystemSettingsUtils.INSTANCE.getWeightUnit());
                    } else if (TransformUtil.INSTANCE.isFixed(product.getIfFixed())) {
                        if (SystemSettingsUtils.isOpenFixedWeight()) {
                            numberStr = String.format("%s%s", netWeightStr, SystemSettingsUtils.INSTANCE.getWeightUnit());
                        } else {
                            numberStr = "";
                        }
                    } else {
                        numberStr = "";
                    }
                }
                // With a quantity present, the subtotal shares its line as a second column.
                // Without one, the subtotal gets its own line, and nothing prints if the subtotal
                // is hidden as well.
                if (!TextUtils.isEmpty(numberStr)) {
                    if (subtotalShow) {
                        byteHelper.append(printUtils.appendAverageLager(numberStr, String.format("%s元", subtotalStr)));
                    } else {
                        byteHelper.append(numberStr);
                        byteHelper.append(nextLine);
                    }
                } else {
                    if (subtotalShow) {
                        byteHelper.append(String.format("%s元", subtotalStr));
                        byteHelper.append(nextLine);
                    }
                }
                // The price and commission lines always use the normal font, even after the
                // large-font name and quantity lines.
                byteHelper.append(fontSize, left);
                if (priceShow && commissionShow) {
                    byteHelper.append(printUtils.appendAverage(String.format("%s：%s元/%s", priceLabel, priceStr, unitName), String.format("%s：%s元", commissionLabel, commissionStr)));
                } else if (priceShow) {
                    byteHelper.append(String.format("%s：%s元/%s", priceLabel, priceStr, unitName));
                    byteHelper.append(nextLine);
                } else if (commissionShow) {
                    byteHelper.append(String.format("%s：%s元", commissionLabel, commissionStr));
                    byteHelper.append(nextLine);
                }
                // Gross weight and tare are printed only for bulk and calibration goods. Fixed and
                // multi-unit goods skip this line even when the settings show it.
                if (weightShow && skinShow) {
                    if (TransformUtil.INSTANCE.isBulk(product.getIfFixed()) || TransformUtil.INSTANCE.isCalibration(product.getIfFixed())) {
                        byteHelper.append(printUtils.appendAverage(String.format("%s：%s%s", weightLabel, weightStr, SystemSettingsUtils.INSTANCE.getWeightUnit()), String.format("%s：%s%s", skinLabel, skinStr, SystemSettingsUtils.INSTANCE.getWeightUnit())));
                    }
                } else if (weightShow) {
                    if (TransformUtil.INSTANCE.isBulk(product.getIfFixed()) || TransformUtil.INSTANCE.isCalibration(product.getIfFixed())) {
                        byteHelper.append(String.format("%s：%s%s", weightLabel, weightStr, SystemSettingsUtils.INSTANCE.getWeightUnit()));
                        byteHelper.append(nextLine);
                    }
                } else if (skinShow) {
                    if (TransformUtil.INSTANCE.isBulk(product.getIfFixed()) || TransformUtil.INSTANCE.isCalibration(product.getIfFixed())) {
                        byteHelper.append(String.format("%s：%s%s", skinLabel, skinStr, SystemSettingsUtils.INSTANCE.getWeightUnit()));
                        byteHelper.append(nextLine);
                    }
                }

                // The owner, batch and trace-code segments each end in two spaces, so they can be
                // joined on one line. The line is printed only if at least one segment is
                // non-empty.
                String ownerStr = "";
                if (ownerShow && !TextUtils.isEmpty(product.getOwner_name())) {
                    ownerStr = ownerLabel + "：" + product.getOwner_name() + "  ";
                }
                String infoStr = "";
                if (batchShow) {
                    // Agent goods show their container number under the batch label, and other
                    // goods show their batch number.
                    if (product.isAgent()) {
                        infoStr = product.getContainer_no();
                    } else {
                        infoStr = product.getBatch_number();
                    }
                    boolean open = SystemSettingsUtils.isOpenBoard();
                    // The board number is added only when the board setting is on and the product
                    // has one. It is dropped if the batch/container value is empty.
                    String boardStr = open && !TextUtils.isEmpty(product.getBoard_number()) ? " " + product.getBoard_number() : "";
                    if (!TextUtils.isEmpty(infoStr)) {
                        infoStr = batchLabel + "：" + infoStr + boardStr + "  ";
                    }
                }
                String sourceTag = "";
                if (sourceShow && !TextUtils.isEmpty(product.getSource_code())) {
                    sourceTag = sourceLabel + "：" + product.getSource_code() + "  ";
                }
                if (!TextUtils.isEmpty(ownerStr) || !TextUtils.isEmpty(infoStr) || !TextUtils.isEmpty(sourceTag)) {
                    byteHelper.append(fontSize, left);
                    byteHelper.append(String.format("%s%s%s", ownerStr, infoStr, sourceTag));
                    byteHelper.append(nextLine);
                }
                if (areaShow && !TextUtils.isEmpty(product.getArea_name())) {
                    if ("1".equals(areaPrintFont)) {
                        byteHelper.append(fontSize_large_17, left);
                    }
                    byteHelper.append(String.format("%s：%s", areaLabel, product.getArea_name()));
                    byteHelper.append(nextLine);
                    if ("1".equals(areaPrintFont)) {
                        byteHelper.append(fontSize, left);
                    }
                }
                // The closing dotted line is drawn after the last product only when no basket or
                // fee section follows. Those sections draw their own closing line, so this avoids
                // a doubled separator.
                if (i == mSalesOrder.getProducts().size() - 1 && mSalesOrder.getMetarials().isEmpty() && mSalesOrder.getOtherAmount().isEmpty()) {
                    byteHelper.append(fontSize, center);
                    byteHelper.append(printUtils.appendDottedLine());
                }
            }
            if (mSalesOrder.getMetarials().size() > 0) {
                byteHelper.append(fontSize, left);
                byteHelper.append(printUtils.appendDottedLine(" 押退筐明细 "));
                List<PlasticBox> returnPlastics = new ArrayList<>();
                List<PlasticBox> borrowPlastics = new ArrayList<>();
                // Each basket row is copied, not changed in place. A negative count means baskets
                // returned and goes into return_count. Zero or positive means baskets lent and
                // goes into basket_count.
                for (PlasticBox mPlasticBox : mSalesOrder.getMetarials()) {
                    PlasticBox plasticBox = new PlasticBox();
                    plasticBox.setMetarial_id(mPlasticBox.getMetarial_id());
                    plasticBox.setName(mPlasticBox.getName());
                    plasticBox.setDeposit(mPlasticBox.getDeposit());
                    if (NumberUtils.toDouble(mPlasticBox.getCount()) < 0) {
                        // 退的筐
                        plasticBox.setReturn_count(mPlasticBox.getCount());
                        returnPlastics.add(plasticBox);
                    } else {
                        // 押的筐
                        plasticBox.setBasket_count(mPlasticBox.getCount());
                        borrowPlastics.add(plasticBox);
                    }
                }
                // Returns are merged into the lent row with the same metarial_id, and only the
                // first match is used. A return with no matching lent row is added as its own row,
                // with an empty lent count.
                for (PlasticBox returnPlasticBox : returnPlastics) {
                    if (borrowPlastics.isEmpty()) {
                        borrowPlastics.add(returnPlasticBox);
                    } else {
                        boolean has = false;
                        int index = -1;
                        for (int j = 0; j < borrowPlastics.size(); j++) {
                            if (returnPlasticBox.getMetarial_id().equals(borrowPlastics.get(j).getMetarial_id())) {
                                index = j;
                                has = true;
                                break;
                            }
                        }
                        if (has) {
                            borrowPlastics.get(index).setReturn_count(returnPlasticBox.getReturn_count());
                        } else {
                            borrowPlastics.add(returnPlasticBox);
                        }
                    }
                }
                byteHelper.append(printUtils.append("名称", "押筐", "退筐", "单价", "小计"));
                for (PlasticBox mPlasticBox : borrowPlastics) {
                    // The basket subtotal is (lent + returned) × deposit, where returned is
                    // negative. For example, 5 lent, -2 returned and a deposit of 10 give 30.
                    byteHelper.append(printUtils.append(mPlasticBox.getName(), NumberUtils.toStringDecimal(mPlasticBox.getBasket_count()),
                            NumberUtils.toStringDecimal(mPlasticBox.getReturn_count()),
                            NumberUtils.toStringDecimal(mPlasticBox.getDeposit()),
                            NumberUtils.toStringDecimal(NumberUtils.mul(NumberUtils.add(NumberUtils.toString(mPlasticBox.getBasket_count()), NumberUtils.toString(mPlasticBox.getReturn_count())), NumberUtils.toString(mPlasticBox.getDeposit())))
                    ));
                }
                // The basket section closes itself only when no advanced-fee section follows,
                // which closes instead.
                if (mSalesOrder.getOtherAmount().isEmpty()) {
                    byteHelper.append(fontSize, center);
                    byteHelper.append(printUtils.appendDottedLine());
                }
            }
            if (mSalesOrder.getOtherAmount().size() > 0) {
                byteHelper.append(fontSize, left);
                byteHelper.append(printUtils.appendDottedLine(" 垫付费用 "));
                byteHelper.append(printUtils.append("垫付类别", "小计"));
                for (ExtraCharge mExtraCharge : mSalesOrder.getOtherAmount()) {
                    byteHelper.append(printUtils.append(mExtraCharge.getPayment_type_name(), NumberUtils.toStringDecimal(mExtraCharge.getAmount())));
                }
                byteHelper.append(fontSize, center);
                byteHelper.append(printUtils.appendDottedLine());
            }
            if (serviceFeeShow) {
                byteHelper.append(fontSize_large_17, left);
                byteHelper.append(String.format("%s: %s", serviceFeeLabel, NumberUtils.toStringDecimal(mSalesOrder.getTotal_service_amount())));
                byteHelper.append(nextLine);
            }
            // The prepayment-used line needs the setting enabled and an amount above zero. An
            // amount of zero or less is never printed.
            if (prepayShow && NumberUtils.toDouble(mSalesOrder.getTotal_prepare_used_amount()) > 0) {
                byteHelper.append(fontSize_large_17, left);
                byteHelper.append(String.format("%s：%s", prepayLabel, NumberUtils.toStringDecimal(mSalesOrder.getTotal_prepare_used_amount())));
                byteHelper.append(nextLine);
            }
            if (receivedShow) {
                byteHelper.append(fontSize_large_17, left);
                byteHelper.append(String.format("%s: %s", receivedLabel, NumberUtils.toStringDecimal(mSalesOrder.getReceived_amount())));
                byteHelper.append(nextLine);
            }
            byteHelper.append(fontSize_large_17, left);
            // The running total owed is printed only for an order whose custom_id is not "0". The
            // debt for this order alone is printed regardless.
            boolean owerShow = !"0".equals(mSalesOrder.getCustom_id());
            if (owedShow) {
                byteHelper.append(String.format("%s：%s", owedLabel, NumberUtils.toStringDecimal(mSalesOrder.getOwed_amount())));
                byteHelper.append(nextLine);
            }
            if (totalOwedShow && owerShow) {
                byteHelper.append(String.format("%s：%s", totalOwedLabel, NumberUtils.toStringDecimal(mSalesOrder.getTotal_owed())));
                byteHelper.append(nextLine);
            }
            // This condition mirrors the five lines above, so the separator appears only if at
            // least one of them was printed. Keep it in step when a line's rule changes.
            if (serviceFeeShow ||
                    (prepayShow && NumberUtils.toDouble(mSalesOrder.getTotal_prepare_used_amount()) > 0) ||
                    receivedShow || owedShow ||
                    (totalOwedShow && owerShow)) {
                byteHelper.append(fontSize, center);
                byteHelper.append(printUtils.appendDottedLine());
            }
            if (payStyleShow) {
                byteHelper.append(fontSize_large_17, center);
                byteHelper.append(String.format("%s: %s", payStyleLabel, mSalesOrder.getPay_style()));
                byteHelper.append(nextLine);
                byteHelper.append(fontSize, center);
                byteHelper.append(printUtils.appendDottedLine());
            }
            byteHelper.append(fontSize, left);
            // The info fields are collected first and then printed two per row. A trailing odd
            // field gets a row of its own. The pairing below handles up to ten entries, which is
            // the number of fields that can be added here.
            List<String> sortData = new ArrayList<>();
            if (orderNoShow) {
                sortData.add(String.format("%s：%s", orderNoLabel, mSalesOrder.getOrder_no()));
            }
            if (shopShow) {
                sortData.add(String.format("%s：%s", shopLabel, mSalesOrder.getShop_name()));
            }
            if (dateShow) {
                sortData.add(String.format("%s：%s", dateLabel, mSalesOrder.getTdate()));
            }
            if (deliveryShow) {
                sortData.add(String.format("%s：%s", deliveryLabel, mSalesOrder.getDelivery_user_name()));
            }
            if (payTimeShow) {
                sortData.add(String.format("%s：%s", payTimeLabel, mSalesOrder.getPayment_time()));
            }
            // A large-font plate number is printed immediately, before the paired rows. In that
            // case it is left out of the list, so it never takes a column.
            if (carShow) {
                if ("1".equals(carFont)) {
                    byteHelper.append(fontSize_large_17, left);
                    byteHelper.append(String.format("%s：%s", carLabel, mSalesOrder.getCar_number()));
                    byteHelper.append(nextLine);
                    byteHelper.append(fontSize, left);
                } else {
                    sortData.add(String.format("%s：%s", carLabel, mSalesOrder.getCar_number()));
                }
            }
            if (printTimeShow) {
                // The print time is the device's current time at build, not a field of the order.
                sortData.add(String.format("%s：%s", printTimeLabel, DateUtils.getTodaySecond()));
            }
            if (sellerShow) {
                sortData.add(String.format("%s：%s", sellerLabel, mSalesOrder.getSell_user_name()));
            }
            if (phoneShow) {
                sortData.add(String.format("%s：%s", phoneLabel, mSalesOrder.getCustom_phone()));
            }
            if (warehouseShow) {
                sortData.add(String.format("%s：%s", warehouseLabel, mSalesOrder.getWarehouse_name()));
            }
            if (!sortData.isEmpty()) {
                if (sortData.size() == 1) {
                    byteHelper.append(sortData.get(0));
                    byteHelper.append(nextLine);
                } else {
                    byteHelper.append(printUtils.append(sortData.get(0), sortData.get(1)));
                }
                if (sortData.size() > 2) {
                    if (sortData.size() == 3) {
                        byteHelper.append(sortData.get(2));
                        byteHelper.append(nextLine);
                    } else {
                        byteHelper.append(printUtils.append(sortData.get(2), sortData.get(3)));
                    }
                }
                if (sortData.size() > 4) {
                    if (sortData.size() == 5) {
                        byteHelper.append(sortData.get(4));
                        byteHelper.append(nextLine);
                    } else {
                        byteHelper.append(printUtils.append(sortData.get(4), sortData.get(5)));
                    }
                }
                if (sortData.size() > 6) {
                    if (sortData.size() == 7) {
                        byteHelper.append(sortData.get(6));
                        byteHelper.append(nextLine);
                    } else {
                        byteHelper.append(printUtils.append(sortData.get(6), sortData.get(7)));
                    }
                }
                if (sortData.size() > 8) {
                    if (sortData.size() == 9) {
                        byteHelper.append(sortData.get(8));
                        byteHelper.append(nextLine);
                    } else {
                        byteHelper.append(printUtils.append(sortData.get(8), sortData.get(9)));
                    }
                }
            }
            if (customerAddrShow) {
                byteHelper.append(String.format("%s：%s", customerAddrLabel, mSalesOrder.getCustom_address()));
                byteHelper.append(nextLine);
            }
            // A separator is drawn only when the info block or the address printed something.
            if (!sortData.isEmpty() || customerAddrShow) {
                byteHelper.append(fontSize, center);
                byteHelper.append(printUtils.appendDottedLine());
            }
            byteHelper.append(fontSize, left);
            byteHelper.append(printUtils.append(String.format("订货电话: %s", mSalesOrder.getTel()), String.format("联系人: %s", mSalesOrder.getCharge_user_name())));
            byteHelper.append(nextLine);
            if (!TextUtils.isEmpty(bean.getPrint_foot_set())) {
                // A foot font of "1" prints the footer in the large font. The font is reset to
                // normal afterwards, so the support line below stays small.
                if ("1".equals(bean.getFoot_print_font())) {
                    byteHelper.append(fontSize_large_17, left);
                } else {
                    byteHelper.append(fontSize, left);
                }
                byteHelper.append(bean.getPrint_foot_set());
                byteHelper.append(fontSize, left);
                byteHelper.append(nextLine_2);
            }
            byteHelper.append(String.format("技术支持: %s", "示例科技")
                    + String.format("  服务热线: %s", "400-000-0000") + "\n");
            // Extra blank feed after the last text line.
            byteHelper.append(nextLine_2);
            byteHelper.append(nextLine_2);
            return byteHelper.byte_output();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only after the encoding exception above, so callers must handle a null result.
        return null;
    }
}
