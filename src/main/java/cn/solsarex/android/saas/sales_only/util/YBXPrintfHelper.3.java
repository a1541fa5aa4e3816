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
     * Shared command byte arrays. They are public and mutable, so any caller that changes one
     * changes every later print.
     */
    public static final byte[] fontSize = ESCUtil.fontSizeSetBig(1);
    public static final byte[] fontSize_multiple = ESCUtil.fontSizeSetBig(9);
    public static final byte[] fontSize_large_17 = ESCUtil.fontSizeSetBig(2);
    public static final byte[] center = ESCUtil.alignCenter(); //居中
    public static final byte[] left = ESCUtil.alignLeft(); //居左
    public static final byte[] right = ESCUtil.alignRight(); //居右
    public static final byte[] nextLine = ESCUtil.nextLine(1);
    public static final byte[] nextLine_2 = ESCUtil.nextLine(2);

    /**
     * Builds the ESC command bytes for a sales slip from the order, the header and footer
     * settings, and the per-field display settings. Returns null only when the text encoding fails
     * inside ByteHelper. Every field is shown by default except prepaid write-off and the
     * maintainer, which stay hidden unless a setting turns them on.
     */
    public static byte[] printfSellTemplateSecond(SalesOrder order, SaleOrderPrintSettingAllEntity.PrintSetBean printSetBean, SaleOrderPrintSettingEntity entity) {
        try {
            //客户
            boolean showCustomer = true;
            String customerTitle = null;
            //流水号
            boolean showTraceNo = true;
            String traceNoTitle = null;
            //条形码
            boolean showBarCode = true;
            String barcodeTitle = null;
            //订单号
            boolean showOrderNo = true;
            String orderNoTitle = null;
            //车牌号
            boolean showCarNumber = true;
            String carNumberTitle = null;
            String carNumberTitleTagetPrint = "0";
            //门店
            boolean showShop = true;
            String shopTitle = null;
            //仓库
            boolean showWarehouse = true;
            String warehouseTitle = null;
            //号码
            boolean showPhone = true;
            String phoneTitle = null;
            //销售员
            boolean showSellUser = true;
            String sellUserTitle = null;
            //日期
            boolean showDate = true;
            String dateTitle = null;
            //送货员
            boolean showDeliveryUser = true;
            String deliveryUserTitle = null;
            //收银时间
            boolean showPaymentTime = true;
            String paymentTimeTitle = null;
            //打印时间
            boolean showPrintTime = true;
            String printTimeTitle = null;
            //备注
            boolean showNote = true;
            String noteTitle = null;
            String notePrintTagetPrint = "0";
            //商品序号
            boolean showGoodsIndex = true;
            //批次号
            boolean showBatch = true;
            String batchTitle = null;
            //货主
            boolean showOwner = true;
            String ownerTitle = null;
            //等级
            boolean showGrade = true;
            //溯源码
            boolean showSourceCode = true;
            String sourceCodeTitle = null;
            //产地
            boolean showArea = true;
            String areaTitle = null;
            String areaTitleTagetPrint = "0";
            //数量
            boolean showQuantity = true;
            String quantityTitle = null;
            String quantityTitleTagetPrint = "0";
            //净重
            boolean showNetWeight = true;
            String netWeightTitle = null;
            String netWeightTitleTagetPrint = "0";
            //去皮
            boolean showSkin = true;
            String skinTitle = null;
            String skinTitleTagetPrint = "0";
            //重量
            boolean showWeight = true;
            String weightTitle = null;
            String weightTitleTagetPrint = "0";
            //单价
            boolean showPrice = true;
            String priceTitle = null;
            String priceTitleTagetPrint = "0";
            //佣金
            boolean showCommission = true;
            String commissionTitle = null;
            String commissionTitleTagetPrint = "0";
            //小计
            boolean showSubtotal = true;
            String subtotalTitle = null;
            String subtotalTitleTagetPrint = "0";
            //商品合计
            boolean showGoodsTotal = true;
            String totalTitle = null;
            //手续费
            boolean showService = true;
            String serviceTitle = null;
            //抹零
            boolean showRounding = true;
            String roundingTitle = null;
            String roundingTitleTagetPrint = "0";
            //本单总金额
            boolean showTotalAmount = true;
            String totalAmountTitle = null;
            //本单实收
            boolean showReceived = true;
            String receivedTitle = null;
            //本单欠款
            boolean showOwed = true;
            String owedTitle = null;
            //总欠款
            boolean showTotalOwed = true;
            String totalOwedTitle = null;
            //付款方式
            boolean showPayStyle = true;
            String payStyleTitle = null;

            //客户地址
            boolean showAddress = true;
            String addressTitle = null;
            //预收款核销
            boolean showPrepareUsed = false;
            String prepareUsedTitle = null;
            //维护人
            boolean showSaveUser = false;
            String saveUserTitle = null;

            // Each setting entry is matched on its built-in field name and overrides the default
            // for that field. A null field name or show state throws here, and only
            // UnsupportedEncodingException is caught, so such an entry aborts the whole print. If
            // the same name appears twice, the last entry wins. A field with no entry keeps its
            // default visibility and a null title.
            if (entity.getDetail() != null) {
                for (SaleOrderPrintSettingEntity.DetailBean detailBean : entity.getDetail()) {
                    if (detailBean.getSet_field_name().equals("客户")) {
                        showCustomer = detailBean.getShow_state().equals("1");
                        // A custom display name replaces the built-in name only when it is
                        // non-empty.
                        customerTitle = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                    }
                    if (detailBean.getSet_field_name().equals("流水号")) {
                        showTraceNo = detailBean.getShow_state().equals("1");
                        traceNoTitle = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                    }
                    if (detailBean.getSet_field_name().equals("条形码")) {
                        showBarCode = detailBean.getShow_state().equals("1");
                        barcodeTitle = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                    }
                    if (detailBean.getSet_field_name().equals("订单号")) {
                        showOrderNo = detailBean.getShow_state().equals("1");
                        orderNoTitle = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                    }
                    if (detailBean.getSet_field_name().equals("车牌")) {
                        showCarNumber = detailBean.getShow_state().equals("1");
                        carNumberTitle = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                        // A print_font of "1" selects the large font for this field. Any other
                        // value, including null, keeps the normal size.
                        carNumberTitleTagetPrint = detailBean.getPrint_font();
                    }
                    if (detailBean.getSet_field_name().equals("门店")) {
                        showShop = detailBean.getShow_state().equals("1");
                        shopTitle = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                    }
                    if (detailBean.getSet_field_name().equals("仓库")) {
                        showWarehouse = detailBean.getShow_state().equals("1");
                        warehouseTitle = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                    }
                    if (detailBean.getSet_field_name().equals("号码")) {
                        showPhone = detailBean.getShow_state().equals("1");
                        phoneTitle = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                    }
                    if (detailBean.getSet_field_name().equals("销售员")) {
                        showSellUser = detailBean.getShow_state().equals("1");
                        sellUserTitle = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                    }
                    if (detailBean.getSet_field_name().equals("日期")) {
                        showDate = detailBean.getShow_state().equals("1");
                        dateTitle = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                    }
                    if (detailBean.getSet_field_name().equals("送货员")) {
                        showDeliveryUser = detailBean.getShow_state().equals("1");
                        deliveryUserTitle = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                    }
                    if (detailBean.getSet_field_name().equals("收银时间")) {
                        showPaymentTime = detailBean.getShow_state().equals("1");
                        paymentTimeTitle = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                    }
                    if (detailBean.getSet_field_name().equals("备注")) {
                        showNote = detailBean.getShow_state().equals("1");
                        noteTitle = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                        notePrintTagetPrint = detailBean.getPrint_font();
                    }
                    if (detailBean.getSet_field_name().equals("商品序号")) {
                        showGoodsIndex = detailBean.getShow_state().equals("1");
                    }
                    if (detailBean.getSet_field_name().equals("批次号")) {
                        showBatch = detailBean.getShow_state().equals("1");
                        batchTitle = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                    }
                    if (detailBean.getSet_field_name().equals("货主")) {
                        showOwner = detailBean.getShow_state().equals("1");
                        ownerTitle = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                    }
                    if (detailBean.getSet_field_name().equals("等级")) {
                        showGrade = detailBean.getShow_state().equals("1");
                    }
                    if (detailBean.getSet_field_name().equals("溯源码")) {
                        showSourceCode = detailBean.getShow_state().equals("1");
                        sourceCodeTitle = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                    }

                    if (detailBean.getSet_field_name().equals("产地")) {
                        showArea = detailBean.getShow_state().equals("1");
                        areaTitle = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                        areaTitleTagetPrint = detailBean.getPrint_font();
                    }
                    if (detailBean.getSet_field_name().equals("数量")) {
                        showQuantity = detailBean.getShow_state().equals("1");
                        quantityTitle = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                        quantityTitleTagetPrint = detailBean.getPrint_font();
                    }
                    if (detailBean.getSet_field_name().equals("净重")) {
                        showNetWeight = detailBean.getShow_state().equals("1");
                        netWeightTitle = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                        netWeightTitleTagetPrint = detailBean.getPrint_font();
                    }
                    if (detailBean.getSet_field_name().equals("去皮")) {
                        showSkin = detailBean.getShow_state().equals("1");
                        skinTitle = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                        skinTitleTagetPrint = detailBean.getPrint_font();
                    }
                    if (detailBean.getSet_field_name().equals("重量")) {
                        showWeight = detailBean.getShow_state().equals("1");
                        weightTitle = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                        weightTitleTagetPrint = detailBean.getPrint_font();
                    }
                    if (detailBean.getSet_field_name().equals("单价")) {
                        showPrice = detailBean.getShow_state().equals("1");
                        priceTitle = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                        priceTitleTagetPrint = detailBean.getPrint_font();
                    }
                    if (detailBean.getSet_field_name().equals("佣金")) {
                        showCommission = detailBean.getShow_state().equals("1");
                        commissionTitle = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                        commissionTitleTagetPrint = detailBean.getPrint_font();
                    }
                    if (detailBean.getSet_field_name().equals("小计")) {
                        showSubtotal = detailBean.getShow_state().equals("1");
                        subtotalTitle = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                        subtotalTitleTagetPrint = detailBean.getPrint_font();
                    }
                    if (detailBean.getSet_field_name().equals("商品合计")) {
                        showGoodsTotal = detailBean.getShow_state().equals("1");
                        // Unlike the other fields, the fallback title here is "合计" rather than the
                        // setting name itself.
                        totalTitle = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? "合计" : detailBean.getDiy_field_name();
                    }
                    if (detailBean.getSet_field_name().equals("手续费")) {
                        showService = detailBean.getShow_state().equals("1");
                        serviceTitle = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                    }
                    if (detailBean.getSet_field_name().equals("抹零")) {
                        showRounding = detailBean.getShow_state().equals("1");
                        roundingTitle = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                        roundingTitleTagetPrint = detailBean.getPrint_font();
                    }

                    if (detailBean.getSet_field_name().equals("本单总金额")) {
                        showTotalAmount = detailBean.getShow_state().equals("1");
                        totalAmountTitle = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                    }

                    if (detailBean.getSet_field_name().equals("本单实收")) {
                        showReceived = detailBean.getShow_state().equals("1");
                        receivedTitle = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                    }
                    if (detailBean.getSet_field_name().equals("本单欠款")) {
                        showOwed = detailBean.getShow_state().equals("1");
                        owedTitle = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                    }
                    if (detailBean.getSet_field_name().equals("总欠款")) {
                        showTotalOwed = detailBean.getShow_state().equals("1");
                        totalOwedTitle = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                    }
                    if (detailBean.getSet_field_name().equals("付款方式")) {
                        showPayStyle = detailBean.getShow_state().equals("1");
                        payStyleTitle = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                    }

                    if (detailBean.getSet_field_name().equals("打印时间")) {
                        showPrintTime = detailBean.getShow_state().equals("1");
                        printTimeTitle = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                    }

                    if (detailBean.getSet_field_name().equals("客户地址")) {
                        showAddress = detailBean.getShow_state().equals("1");
                        addressTitle = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                    }

                    if (detailBean.getSet_field_name().equals("预收款核销")) {
                        showPrepareUsed = detailBean.getShow_state().equals("1");
                        prepareUsedTitle = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                    }
                    if (detailBean.getSet_field_name().equals("维护人")) {
                        showSaveUser = detailBean.getShow_state().equals("1");
                        saveUserTitle = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                    }
                }
            }

            PrintUtils printUtils = new PrintUtils();
            ByteHelper byteHelper = new ByteHelper();
            //打印设置名称
            if(!TextUtils.isEmpty(entity.getName())){
                byteHelper.append(fontSize_multiple, left);
                byteHelper.append(String.format("【%s】",entity.getName()));
                byteHelper.append(nextLine_2);
            }

            //打印抬头
            byteHelper.append(fontSize_large_17, center);
            // When no header is configured, the stored company name is followed by "销售单".
            if (!TextUtils.isEmpty(printSetBean.getPrint_head_set())){
                byteHelper.append(printSetBean.getPrint_head_set());
            }else{
                byteHelper.append(SpUtils.getString("sp_company_name") + "销售单");
            }

            byteHelper.append(nextLine);
            byteHelper.append(fontSize_large_17, left);
            if (showCustomer) {
                byteHelper.append(String.format("%s：%s", customerTitle, order.getCustom_name()));
                byteHelper.append(nextLine);
            }
            if (showTraceNo) {
                byteHelper.append(String.format("%s：%s", traceNoTitle, order.getTrace_no()));
                byteHelper.append(nextLine);
            }

            List<String> date = new ArrayList<>();
            if (showDate) {
                date.add(String.format("%s：%s", dateTitle, order.getTdate()));
            }
            if (showDeliveryUser) {
                date.add(String.format("%s：%s", deliveryUserTitle, order.getDelivery_user_name()));
            }
            if (showPaymentTime) {
                date.add(String.format("%s：%s", paymentTimeTitle, order.getPayment_time()));
            }
            if (showPrintTime) {
                date.add(String.format("%s：%s", printTimeTitle, DateUtils.getTodaySecond()));
            }

            // Printed two per line. With one or three entries, the odd entry is printed alone and
            // gets an explicit line feed. The paired form gets none here, so PrintUtils.append is
            // relied on to end the line. At most four entries exist.
            if (!date.isEmpty()) {
                byteHelper.append(fontSize, left);
                if (date.size() == 1) {
                    byteHelper.append(date.get(0));
                    byteHelper.append(nextLine);
                } else {
                    byteHelper.append(printUtils.append(date.get(0), date.get(1)));
                }
                if (date.size() > 2) {
                    if (date.size() == 3) {
                        byteHelper.append(date.get(2));
                        byteHelper.append(nextLine);
                    } else {
                        byteHelper.append(printUtils.append(date.get(2), date.get(3)));
                    }
                }
            }

            if (showNote) {
                if ("1".equals(notePrintTagetPrint)) {
                    byteHelper.append(fontSize_large_17, left);
                } else {
                    byteHelper.append(fontSize, left);
                }
                byteHelper.append(String.format("%s: %s", noteTitle, order.getNote()));
                byteHelper.append(nextLine);
            }

            byteHelper.append(fontSize, center);
            byteHelper.append(printUtils.appendDottedLine()); //虚线

            //组装商品信息
            for (int i = 0; i < order.getProducts().size(); i++) {
                int xd = i + 1;

                GoodsItem item = order.getProducts().get(i);

                List<String> xdListStringTagetPrint = new ArrayList<>();
                List<String> xdListString = new ArrayList<>();
                String index = "";
                if (showGoodsIndex) {
                    index = String.format("%s.", xd);
                }
                String name = "";
                //商品是否打印简称
                boolean isPrintShortName = "1".equals(SpUtils.getString("sp_print_short_name"));
                if (isPrintShortName && !TextUtils.isEmpty(item.getShort_name())) {
                    name = item.getShort_name();
                } else {
                    name = item.getDefine_name();
                }
                // The grade is appended as "name-grade" only when the item has one and grade
                // display is on.
                if (!TextUtils.isEmpty(item.getProduct_level_name()) && showGrade) {
                    name = String.format("%s-%s", name, item.getProduct_level_name());
                }

                byteHelper.append(fontSize_large_17, left);
                byteHelper.append(index + name);
                byteHelper.append(nextLine);

                // Electronic-calibration mode requires template "2", a calibrated item and a
                // compute-price unit other than "0". In that mode the price is per compute unit
                // and an extra sales-count figure is listed.
                boolean isCalibForElecMode = false;
                if ("2".equals(SystemSettingsUtils.getSellTemplateId()) && TransformUtil.INSTANCE.isCalibration(item.getIfFixed()) && !"0".equals(item.getCompute_price_unit_id())) {
                    isCalibForElecMode = true;
                }
                String batchNumer = "";
                String customNumer = "";
                String price = "";

                String countWithUnit = NumberUtils.toStringDecimal(item.getPackageValue());
                // Net weight is gross minus tare. Example: 12.5 gross and 0.5 tare give 12.
                String weightWithUnit = NumberUtils.toStringDecimal(NumberUtils.toDouble(item.getWeightWithUnit()) - NumberUtils.toDouble(item.getTareWithUnit()));
                String tareWithUnit = NumberUtils.toStringDecimal(item.getTareWithUnit());
                String weight = NumberUtils.toStringDecimal(item.getWeightWithUnit());

                String totalCommission = NumberUtils.toStringDecimal(item.getTotal_commission());
                String totalPrice = NumberUtils.toStringDecimal(item.getAmount());

                String unit = "";
                String priceUnit = "";
                String weightUnit = SystemSettingsUtils.INSTANCE.getWeightUnit();
                boolean isFixed = item.isFixed();
                // Fixed and fixed-multi-unit items are priced per piece. Multi-unit items use
                // their own unit name, and plain fixed items use the package unit.
                if (isFixed || TransformUtil.INSTANCE.isFixedMultiUnit(item.getIfFixed())) {
                    if (TransformUtil.INSTANCE.isFixedMultiUnit(item.getIfFixed())) {
                        unit = item.getUnit_name();
                    } else {
                        unit = item.getPackage_unit_name();
                    }
                    priceUnit = String.format("元/%s", unit);
                    price = NumberUtils.toStringDecimal(item.getBefore_price());
                    // A fixed item keeps its weight figures when fixed-weight is switched on and
                    // only the tare is blanked. Otherwise every weight column shows "-", and the
                    // weight unit is emptied so no stray unit is printed.
                    if (item.isFixed() && SystemSettingsUtils.isOpenFixedWeight()) {
                        tareWithUnit = "-";
                    } else {
                        weightWithUnit = "-";
                        tareWithUnit = "-";
                        weightUnit = "";
                        weight = "-";
                    }
                } else if (TransformUtil.INSTANCE.isBulk(item.getIfFixed())) {
                    countWithUnit = "-";
                    priceUnit = String.format("元/%s", weightUnit);
                    price = NumberUtils.toStringDecimal(UnitUtils.INSTANCE.getPriceWithUnit(false, item.getBefore_price()));
                } else {
                    unit = item.getPackage_unit_name();
                    if (isCalibForElecMode) {
                        priceUnit = String.format("元/%s", item.getCompute_price_unit_name());
                        price = NumberUtils.toStringDecimal(item.getSales_price());
                    } else {
                        priceUnit = String.format("元/%s", weightUnit);
                        price = NumberUtils.toStringDecimal(UnitUtils.INSTANCE.getPriceWithUnit(false, item.getBefore_price()));
                    }
                }

                // For a multi-unit item, commission is shown only on the main unit (unit level
                // "1"). Any other level prints 0.
                if (TransformUtil.INSTANCE.isFixedMultiUnit(item.getIfFixed()) && !"1".equals(item.getUnit_level())) {// 不是主单位不显示佣金
                    totalCommission = "0";
                }

                if (showQuantity) {
                    boolean isZdredTarget = "1".equals(quantityTitleTagetPrint);
                    if (isZdredTarget) {
                        xdListStringTagetPrint.add(quantityTitle + "：" + countWithUnit + unit);
                    } else {
                        xdListString.add(quantityTitle + "：" + countWithUnit + unit);
                    }
                }
                if (showWeight) {
                    boolean isZdredTarget = "1".equals(weightTitleTagetPrint);
                    if (isZdredTarget) {
                        xdListStringTagetPrint.add(weightTitle + "：" + weight + weightUnit);
                    } else {
                        xdListString.add(weightTitle + "：" + weight + weightUnit);
                    }
                }
                if (showSkin) {
                    boolean isZdredTarget = "1".equals(skinTitleTagetPrint);
                    if (isZdredTarget) {
                        xdListStringTagetPrint.add(skinTitle + "：" + tareWithUnit + weightUnit);
                    } else {
                        xdListString.add(skinTitle + "：" + tareWithUnit + weightUnit);
                    }
                }
                if (showNetWeight) {
                    boolean isZdredTarget = "1".equals(netWeightTitleTagetPrint);
                    if (isZdredTarget) {
                        xdListStringTagetPrint.add(netWeightTitle + "：" + weightWithUnit + weightUnit);
                    } else {
                        xdListString.add(netWeightTitle + "：" + weightWithUnit + weightUnit);
                    }
                }
                if (showPrice) {
                    boolean isZdredTarget = "1".equals(priceTitleTagetPrint);
                    if (isZdredTarget) {
                        xdListStringTagetPrint.add(priceTitle + "：" + price + priceUnit);
                    } else {
                        xdListString.add(priceTitle + "：" + price + priceUnit);
                    }
                }
                if (showCommission) {
                    boolean isZdredTarget = "1".equals(commissionTitleTagetPrint);
                    if (isZdredTarget) {
                        xdListStringTagetPrint.add(commissionTitle + "：" + totalCommission + "元");
                    } else {
                        xdListString.add(commissionTitle + "：" + totalCommission + "元");
                    }
                }
                // The sales count is always printed in the normal font, whatever the quantity font
                // setting.
                if (isCalibForElecMode) {
                    String salesCount = NumberUtils.toStringDecimal(item.getSales_number());
                    xdListString.add(String.format("销量：%s%s", salesCount, item.getCompute_price_unit_name()));
                }
                if (showOwner && !TextUtils.isEmpty(item.getOwner_name())) {
                    batchNumer = ownerTitle + "：" + item.getOwner_name() + "  ";
                }

                if (showBatch) {
                    String batch = "";
                    // Agent items show the container number in the batch slot, and other items
                    // show their batch number.
                    if (item.isAgent()) {
                        batch = item.getContainer_no();
                    } else {
                        batch = item.getBatch_number();
                    }
                    String borderNumber = "";
                    // The board number is added only when the board setting is on, and only when a
                    // batch value exists to attach it to.
                    if (SystemSettingsUtils.isOpenBoard()) {
                        if (!TextUtils.isEmpty(item.getBoard_number())) {
                            borderNumber = " " + item.getBoard_number();
                        }
                    }
                    if (!TextUtils.isEmpty(batch)) {
                        customNumer = batchTitle + "：" + batch + borderNumber + "  ";
                    }
                }
                String sourceCode = "";
                if (showSourceCode && !TextUtils.isEmpty(item.getSource_code())) {
                    sourceCode = sourceCodeTitle + "：" + item.getSource_code() + "  ";
                }
                //大字体的项目逐行打印
                if (!xdListStringTagetPrint.isEmpty()) {
                    byteHelper.append(fontSize_large_17, left);
                    for (int xdListSize = 0; xdListSize < xdListStringTagetPrint.size(); xdListSize++) {
                        byteHelper.append(xdListStringTagetPrint.get(xdListSize));
                        byteHelper.append(nextLine);
                    }
                }
                //普通字体的项目每行三个
                if (!xdListString.isEmpty()) {
                    byteHelper.append(fontSize, left);
                    List<String> ls = new ArrayList<>();
                    List<String> ls2 = new ArrayList<>();
                    List<String> ls3 = new ArrayList<>();
                    // Normal-font figures are spread evenly, three per row, across up to three
                    // rows. Every entry from the seventh on goes into the third row, so more than
                    // nine entries all crowd that row.
                    for (int xdListSize = 0; xdListSize < xdListString.size(); xdListSize++) {
                        if (xdListSize < 3) {
                            ls.add(xdListString.get(xdListSize));
                        } else if (xdListSize >= 3 && xdListSize < 6) {
                            ls2.add(xdListString.get(xdListSize));
                        } else {
                            ls3.add(xdListString.get(xdListSize));
                        }
                    }
                    if (!ls.isEmpty()) {
                        byteHelper.append(printUtils.appendAverage(ls));
                    }
                    if (!ls2.isEmpty()) {
                        byteHelper.append(printUtils.appendAverage(ls2));
                    }
                    if (!ls3.isEmpty()) {
                        byteHelper.append(printUtils.appendAverage(ls3));
                    }
                }

                // Owner, batch and source code share one line, each ending with two spaces. The
                // line is skipped when all three are empty.
                if (!TextUtils.isEmpty(batchNumer) || !TextUtils.isEmpty(customNumer) || !TextUtils.isEmpty(sourceCode)) {
                    byteHelper.append(fontSize, left);
                    byteHelper.append(String.format("%s%s%s", batchNumer, customNumer, sourceCode));
                    byteHelper.append(nextLine);
                }

                if (showArea && !TextUtils.isEmpty(item.getArea_name())) {
                    boolean isZdredTarget = "1".equals(areaTitleTagetPrint);
                    if (isZdredTarget) {
                        byteHelper.append(fontSize_large_17, left);
                    }
                    byteHelper.append(String.format("%s：%s", areaTitle, item.getArea_name()));
                    byteHelper.append(nextLine);
                    // Restores the normal font so the lines that follow do not stay large.
                    if (isZdredTarget) {
                        byteHelper.append(fontSize, left);
                    }
                }
                if (showSubtotal) {
                    boolean isZdredTarget = "1".equals(subtotalTitleTagetPrint);
                    if (isZdredTarget) {
                        byteHelper.append(fontSize_large_17, right);
                    } else {
                        byteHelper.append(fontSize, right);
                    }
                    byteHelper.append(subtotalTitle + "：" + totalPrice);
                    byteHelper.append(nextLine);
                }

                // Items are separated by a blank line. After the last item, the closing dotted
                // line is printed here only when no goods total, boxes or advance-charge section
                // follows. Each of those sections prints its own closing line only when nothing
                // comes after it, so exactly one dotted line ends the goods area.
                if(i != order.getProducts().size()-1){
                    byteHelper.append(nextLine);
                }else{
                    if(!showGoodsTotal && order.getMetarials().isEmpty() && order.getOtherAmount().isEmpty()){
                        byteHelper.append(fontSize, center);
                        byteHelper.append(printUtils.appendDottedLine()); //虚线
                    }
                }
            }

            if (showGoodsTotal) {
                byteHelper.append(fontSize, center);
                byteHelper.append(printUtils.appendDottedLine()); //虚线
                byteHelper.append(fontSize_large_17, left);
                StringBuilder sb = new StringBuilder();
                // Zero totals are left out, and the slash appears only when both parts are
                // present. Example: 3 packages and 12.5 weight give "3件/12.5" followed by the
                // weight unit, then the amount.
                if (NumberUtils.toDouble(order.getTotal_package()) != 0) {
                    sb.append(NumberUtils.toStringDecimal(order.getTotal_package()));
                    sb.append("件");
                }

                if (NumberUtils.toDouble(order.getTotal_net_weight()) != 0) {
                    if (!TextUtils.isEmpty(sb)) {
                        sb.append("/");
                    }
                    sb.append(NumberUtils.toStringDecimal(UnitUtils.INSTANCE.getWeightWithUnit(order.getTotal_net_weight())));
                    sb.append(SystemSettingsUtils.INSTANCE.getWeightUnit());
                }

                byteHelper.append(String.format("%s：%s  %s", totalTitle, sb.toString(), String.format("%s元", NumberUtils.toStringDecimal(order.getBefore_selling_amount()))));
                byteHelper.append(nextLine);
                // This closing dotted line is skipped when a box or advance-charge section
                // follows. That section opens with its own titled dotted line.
                if(order.getMetarials().isEmpty() && order.getOtherAmount().isEmpty()){
                    byteHelper.append(fontSize, center);
                    byteHelper.append(printUtils.appendDottedLine()); //虚线
                }
            }

            if (order.getMetarials().size() > 0) {
                byteHelper.append(fontSize, left);
                byteHelper.append(printUtils.appendDottedLine(" 押退筐明细 "));
                List<PlasticBox> xtList = new ArrayList<>();
                List<PlasticBox> tjList = new ArrayList<>();
                for (PlasticBox ph : order.getMetarials()) {
                    PlasticBox phItem = new PlasticBox();
                    phItem.setMetarial_id(ph.getMetarial_id());
                    phItem.setName(ph.getName());
                    phItem.setDeposit(ph.getDeposit());
                    // Negative counts are returns and the rest are deposits. A zero count lands on
                    // the deposit side.
                    if (NumberUtils.toDouble(ph.getCount()) < 0) {
                        phItem.setReturn_count(ph.getCount());
                        xtList.add(phItem);
                    } else {
                        phItem.setBasket_count(ph.getCount());
                        tjList.add(phItem);
                    }
                }

                // Merges return rows into deposit rows by material id, so one material prints on
                // one line with both counts. A return with no matching deposit row is added as a
                // return-only line. When there are no deposit rows at all, every return row is
                // added directly. Only the first deposit row with a given id receives the return
                // count.
                for (PlasticBox ph : xtList) {
                    if (tjList.isEmpty()) {
                        tjList.add(ph);
                    } else {
                        boolean isCunzai = false;
                        int index = -1;
                        for (int i = 0; i < tjList.size(); i++) {
                            PlasticBox tj = tjList.get(i);
                            if (ph.getMetarial_id().equals(tj.getMetarial_id())) {
                                isCunzai = true;
                                index = i;
                                break;
                            }
                        }
                        if (isCunzai) {
                            tjList.get(index).setReturn_count(ph.getReturn_count());
                        } else {
                            tjList.add(ph);
                        }
                    }
                }

                byteHelper.append(printUtils.append("名称", "押筐", "退筐", "单价", "小计"));
                for (PlasticBox plasticBox : tjList) {
                    // Return counts are negative, so adding them to the deposit count nets the
                    // two. Example: 5 deposited, -2 returned, deposit 10 gives (5 + -2) × 10 = 30.
                    String totalAmountString = NumberUtils.toStringDecimal(NumberUtils.mul(NumberUtils.add(NumberUtils.toString(plasticBox.getBasket_count()), NumberUtils.toString(plasticBox.getReturn_count())), NumberUtils.toString(plasticBox.getDeposit())));
                    byteHelper.append(printUtils.append(plasticBox.getName(), NumberUtils.toStringDecimal(plasticBox.getBasket_count()), NumberUtils.toStringDecimal(plasticBox.getReturn_count()), NumberUtils.toStringDecimal(plasticBox.getDeposit()), totalAmountString));
                }
                // As above, the advance-charge section supplies the separator when it is present.
                if(order.getOtherAmount().isEmpty()){
                    byteHelper.append(fontSize, center);
                    byteHelper.append(printUtils.appendDottedLine()); //虚线
                }
            }

            if(order.getOtherAmount().size() > 0){
                byteHelper.append(fontSize, left);
                byteHelper.append(printUtils.appendDottedLine(" 垫付费用 "));
                byteHelper.append(printUtils.append("垫付类别", "小计"));
                for (ExtraCharge extraCharge : order.getOtherAmount()) {
                    byteHelper.append(printUtils.append(extraCharge.getPayment_type_name(), NumberUtils.toStringDecimal(extraCharge.getAmount())));
                }
                byteHelper.append(fontSize, center);
                byteHelper.append(printUtils.appendDottedLine()); //虚线
            }

            if (showRounding) {
                boolean isZdredTarget = "1".equals(roundingTitleTagetPrint);
                if (isZdredTarget) {
                    byteHelper.append(fontSize_large_17, right);
                } else {
                    byteHelper.append(fontSize, right);
                }
                byteHelper.append(String.format("%s: %s 元", roundingTitle, NumberUtils.toStringDecimal(order.getFloor_amount())));
                byteHelper.append(nextLine);
            }

            if (showTotalAmount) {
                byteHelper.append(fontSize_large_17, left);
                byteHelper.append(String.format("本单总金额: %s", NumberUtils.toStringDecimal(order.getTotal_amount())));
                byteHelper.append(nextLine);
            }

            if (showTotalAmount) {
                byteHelper.append(fontSize_large_17, left);
                byteHelper.append(String.format("%s: %s", totalAmountTitle, NumberUtils.toStringDecimal(order.getTotal_amount())));
                byteHelper.append(nextLine);
            }
            if (showService) {
                byteHelper.append(fontSize_large_17, left);
                byteHelper.append(String.format("%s: %s", serviceTitle, NumberUtils.toStringDecimal(order.getTotal_service_amount())));
                byteHelper.append(nextLine);
            }
            // Prepaid write-off prints only when enabled and the amount is above zero. The same
            // test is repeated in the separator condition below, so the two must change together.
            if (showPrepareUsed && NumberUtils.toDouble(order.getTotal_prepare_used_amount()) > 0) {
                byteHelper.append(fontSize_large_17, left);
                byteHelper.append(String.format("%s：%s", prepareUsedTitle, NumberUtils.toStringDecimal(order.getTotal_prepare_used_amount())));
                byteHelper.append(nextLine);
            }
            if (showReceived) {
                byteHelper.append(fontSize_large_17, left);
                byteHelper.append(String.format("%s: %s", receivedTitle, NumberUtils.toStringDecimal(order.getReceived_amount())));
                byteHelper.append(nextLine);
            }

            byteHelper.append(fontSize_large_17, left);
            // Custom id "0" marks a walk-in customer. The running total owed is shown only for
            // registered customers.
            boolean isCustom = !"0".equals(order.getCustom_id()); //0为散客
            if (showOwed) {
                byteHelper.append(String.format("%s：%s", owedTitle, NumberUtils.toStringDecimal(order.getOwed_amount())));
                byteHelper.append(nextLine);
            }
            if (showTotalOwed && isCustom) {
                byteHelper.append(String.format("%s：%s", totalOwedTitle, NumberUtils.toStringDecimal(order.getTotal_owed())));
                byteHelper.append(nextLine);
            }

            // The dotted line after the money block appears only if at least one of its lines was
            // printed.
            if (showTotalAmount || showService || (showPrepareUsed && NumberUtils.toDouble(order.getTotal_prepare_used_amount()) > 0) || showReceived || showOwed || (showTotalOwed && isCustom)) {
                byteHelper.append(fontSize, center);
                byteHelper.append(printUtils.appendDottedLine()); //虚线
            }

            if (showPayStyle) {
                byteHelper.append(fontSize_large_17, center);
                byteHelper.append(String.format("%s: %s", payStyleTitle, order.getPay_style()));
                byteHelper.append(nextLine);

                byteHelper.append(fontSize, center);
                byteHelper.append(printUtils.appendDottedLine()); //虚线
            }


            //末尾信息
            byteHelper.append(fontSize, left);
            List<String> bottomInfo = new ArrayList<>();
            if (showOrderNo) {
                bottomInfo.add(String.format("%s：%s", orderNoTitle, order.getOrder_no()));
            }

            if (showCarNumber) {
                // A large-font car number is printed at once on its own line, ahead of the paired
                // bottom lines, and the normal font is restored afterwards. In normal font it
                // joins the paired list instead.
                if ("1".equals(carNumberTitleTagetPrint)) {
                    byteHelper.append(fontSize_large_17, left);
                    byteHelper.append(String.format("%s：%s", carNumberTitle, order.getCar_number()));
                    byteHelper.append(nextLine);
                    byteHelper.append(fontSize, left);
                } else {
                    bottomInfo.add(String.format("%s：%s", carNumberTitle, order.getCar_number()));
                }
            }

            if (showShop) {
                bottomInfo.add(String.format("%s：%s", shopTitle, order.getShop_name()));
            }

            if (showSellUser) {
                bottomInfo.add(String.format("%s：%s", sellUserTitle, order.getSell_user_name()));
            }
            if (showPhone) {
                bottomInfo.add(String.format("%s：%s", phoneTitle, order.getCustom_phone()));
            }
            if (showWarehouse) {
                bottomInfo.add(String.format("%s：%s", warehouseTitle, order.getWarehouse_name()));
            }
            // Same pairing as the date block, extended to a possible six entries.
            if (!bottomInfo.isEmpty()) {
                if (bottomInfo.size() == 1) {
                    byteHelper.append(bottomInfo.get(0));
                    byteHelper.append(nextLine);
                } else {
                    byteHelper.append(printUtils.append(bottomInfo.get(0), bottomInfo.get(1)));
                }
                if (bottomInfo.size() > 2) {
                    if (bottomInfo.size() == 3) {
                        byteHelper.append(bottomInfo.get(2));
                        byteHelper.append(nextLine);
                    } else {
                        byteHelper.append(printUtils.append(bottomInfo.get(2), bottomInfo.get(3)));
                    }
                }
                if (bottomInfo.size() > 4) {
                    if (bottomInfo.size() == 5) {
                        byteHelper.append(bottomInfo.get(4));
                        byteHelper.append(nextLine);
                    } else {
                        byteHelper.append(printUtils.append(bottomInfo.get(4), bottomInfo.get(5)));
                    }
                }
            }

            if (showAddress) {
                byteHelper.append(String.format("%s：%s", addressTitle, order.getCustom_address()));
                byteHelper.append(nextLine);
            }
            if (showSaveUser) {
                byteHelper.append(String.format("%s：%s", saveUserTitle, order.getCustom_save_user()));
                byteHelper.append(nextLine);
            }


            byteHelper.append(nextLine);

            byteHelper.append(String.format("订货电话: %s", order.getTel()));
            byteHelper.append(nextLine);

            byteHelper.append(String.format("联系人: %s", order.getCharge_user_name()));
            byteHelper.append(nextLine);

            byteHelper.append(String.format("地址: %s", order.getAddress()));
            byteHelper.append(nextLine_2);

            //打印页脚
            if (!TextUtils.isEmpty(printSetBean.getPrint_foot_set())) {
                // A footer font of "1" prints the footer large. The normal font is restored before
                // the trailing line feeds.
                if ("1".equals(printSetBean.getFoot_print_font())){
                    byteHelper.append(fontSize_large_17, left);
                }else{
                    byteHelper.append(fontSize, left);
                }

                byteHelper.append(printSetBean.getPrint_foot_set());
                byteHelper.append(fontSize, left);
                byteHelper.append(nextLine_2);
            }

            byteHelper.append(String.format("技术支持: %s", "示例科技") + String.format("  服务热线: %s", "400-000-0000") + "\n");
            byteHelper.append(nextLine_2);
            byteHelper.append(nextLine_2);
            byte[] data = byteHelper.byte_output();
            return data;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }
}
