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

/**
 * Builds one ESC/POS byte stream for a sales receipt. The constants below are prebuilt printer
 * command bytes, shared by every call, so a receipt only picks a font, an alignment and line feeds
 * by appending them.
 */
public class YBXPrintfHelper {
    public static final byte[] fontSize = ESCUtil.fontSizeSetBig(1);
    public static final byte[] fontSize_multiple = ESCUtil.fontSizeSetBig(9);
    public static final byte[] fontSize_large_17 = ESCUtil.fontSizeSetBig(2);
    public static final byte[] fontSize_large_34 = ESCUtil.fontSizeSetBig(3);
    public static final byte[] center = ESCUtil.alignCenter();
    public static final byte[] left = ESCUtil.alignLeft();
    public static final byte[] right = ESCUtil.alignRight();
    public static final byte[] nextLine = ESCUtil.nextLine(1);
    public static final byte[] nextLine_2 = ESCUtil.nextLine(2);
    public static final byte[] nextLine_7 = ESCUtil.nextLine(7);
    public static final byte[] cutPaperData = ESCUtil.getCutPaperData();
    public static final byte[] barcodeUnitWidth = ESCUtil.barcodeUnitWidth(4);
    public static final byte[] barcodeHeight = ESCUtil.barcodeHeight(50);
    public static final byte[] barcodeReadableTextPosition = ESCUtil.barcodeReadableTextPosition(2);

    /**
     * Returns the printer bytes for one page of the order, or null when the text cannot be
     * encoded. print_products_index picks the group from getPrint_products(). An index at or past
     * its size prints the receipt with no goods lines rather than failing. salesOrder and
     * printSetBean are used without null checks, so both must be non-null.
     */
    public static byte[] printMergeTemplate(SalesOrder salesOrder, SaleOrderPrintSettingAllEntity.PrintSetBean printSetBean, SaleOrderPrintSettingEntity printSettingBean, int print_products_index) {
        try {
            // 配置信息
            boolean isCustom = true;
            String iCustomFName = null;

            boolean isTraceNo = true;
            String iTraceNoFName = null;

            boolean isPaymentTime = true;
            String iPaymentTimeFName = null;

            boolean isPrintTime = true;
            String iPrintTimeFName = null;

            boolean isCustomAddress = true;
            String iCustomAddressFName = null;

            boolean isGoodsNum = true;

            boolean isBatchNo = true;
            String iBatchNoFName = null;

            boolean isOwnerName = true;
            String iOwnerNameFName = null;

            boolean isGoodsLevel = true;

            boolean isSourceCode = true;
            String iSourceCodeFName = null;

            boolean isOrigin = true;
            String iOriginFName = null;
            String origin_print_font = "0";

            boolean isCount = true;
            String iCountFName = null;

            boolean isNetWeight = true;
            String iNetWeightFName = null;

            boolean isDirt = true;
            String iDirtFName = null;

            boolean isWeight = true;
            String iWeightFName = null;

            boolean isPrice = true;
            String iPriceFName = null;

            boolean isCommission = true;
            String iCommissionFName = null;

            boolean isSubTotal = true;
            String iSubTotalFName = null;

            boolean isWipeAmount = true;
            String iWipeAmountFName = null;
            String wipe_amount_print_font = "0";

            String iAmountTotalFName = null;

            boolean isServiceAmount = true;
            String iServiceAmountFName = null;

            boolean isPrepareUseAmount = false;
            String iPrepareUseAmountFName = null;

            String iReceivedAmountFName = null;

            String iOwedAmountFName = null;

            boolean isPaymentType = true;
            String iPaymentTypeFName = null;

            boolean isOwedBalance = true;
            String iOwedBalanceFName = null;

            boolean isShop = true;
            String iShopFName = null;

            boolean isPhone = true;
            String iPhoneFName = null;

            boolean isMaintainer = false;
            String iMaintainerFName = null;

            // The setting list is matched by the fixed Chinese field names. If a name appears
            // twice, the later entry wins. Getters are called on each entry without null checks,
            // so every entry needs a set_field_name and a show_state.
            if (printSettingBean != null && printSettingBean.getDetail() != null) {
                for (SaleOrderPrintSettingEntity.DetailBean detailBean : printSettingBean.getDetail()) {
                    if (detailBean.getSet_field_name().equals("客户")) {
                        isCustom = detailBean.getShow_state().equals("1");
                        iCustomFName = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                    }

                    if (detailBean.getSet_field_name().equals("流水号")) {
                        isTraceNo = detailBean.getShow_state().equals("1");
                        // This local is never read. The trace-number line takes its title from the
                        // order-number entry below.
                        String traceNoFName = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                    }

                    if (detailBean.getSet_field_name().equals("条形码")) {
                        // Several entries (barcode, order number, vehicle, warehouse, salesman,
                        // date, deliverer, remark, goods subtotal, totals) set only locals scoped
                        // to their if block. Changing them has no effect on the output unless they
                        // are lifted out.
                        boolean isBarcode = detailBean.getShow_state().equals("1");
                        String iBarcodeFName = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                    }

                    if (detailBean.getSet_field_name().equals("订单号")) {
                        boolean isOrderNo = detailBean.getShow_state().equals("1");
                        // 流水号一行的标题取自订单号的配置
                        iTraceNoFName = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                    }

                    if (detailBean.getSet_field_name().equals("车牌")) {
                        boolean isVehicleNo = detailBean.getShow_state().equals("1");
                        String iVehicleNoFName = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                    }

                    if (detailBean.getSet_field_name().equals("门店")) {
                        isShop = detailBean.getShow_state().equals("1");
                        iShopFName = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                    }

                    if (detailBean.getSet_field_name().equals("仓库")) {
                        boolean isWarehouse = detailBean.getShow_state().equals("1");
                        String iWarehouseFName = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                    }

                    if (detailBean.getSet_field_name().equals("号码")) {
                        isPhone = detailBean.getShow_state().equals("1");
                        iPhoneFName = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                    }

                    if (detailBean.getSet_field_name().equals("销售员")) {
                        boolean isSalesman = detailBean.getShow_state().equals("1");
                        String iSalesmanFName = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                    }

                    if (detailBean.getSet_field_name().equals("日期")) {
                        boolean isSaleTime = detailBean.getShow_state().equals("1");
                        String iSaleTimeFName = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                    }

                    if (detailBean.getSet_field_name().equals("送货员")) {
                        boolean isDeliverMan = detailBean.getShow_state().equals("1");
                        String iDeliverManFName = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                    }

                    if (detailBean.getSet_field_name().equals("收银时间")) {
                        isPaymentTime = detailBean.getShow_state().equals("1");
                        iPaymentTimeFName = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                    }

                    if (detailBean.getSet_field_name().equals("备注")) {
                        boolean isRemark = detailBean.getShow_state().equals("1");
                        String iRemarkFName = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                    }

                    if (detailBean.getSet_field_name().equals("商品序号")) {
                        isGoodsNum = detailBean.getShow_state().equals("1");
                        String iProductNoFName = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                    }

                    if (detailBean.getSet_field_name().equals("批次号")) {
                        isBatchNo = detailBean.getShow_state().equals("1");
                        iBatchNoFName = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                    }

                    if (detailBean.getSet_field_name().equals("货主")) {
                        isOwnerName = detailBean.getShow_state().equals("1");
                        iOwnerNameFName = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                    }

                    if (detailBean.getSet_field_name().equals("等级")) {
                        isGoodsLevel = detailBean.getShow_state().equals("1");
                        String iProductLevelFName = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                    }

                    if (detailBean.getSet_field_name().equals("溯源码")) {
                        isSourceCode = detailBean.getShow_state().equals("1");
                        iSourceCodeFName = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                    }

                    if (detailBean.getSet_field_name().equals("产地")) {
                        isOrigin = detailBean.getShow_state().equals("1");
                        iOriginFName = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                        origin_print_font = detailBean.getPrint_font();
                    }

                    if (detailBean.getSet_field_name().equals("数量")) {
                        isCount = detailBean.getShow_state().equals("1");
                        iCountFName = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                    }

                    if (detailBean.getSet_field_name().equals("净重")) {
                        isNetWeight = detailBean.getShow_state().equals("1");
                        iNetWeightFName = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                    }

                    if (detailBean.getSet_field_name().equals("去皮")) {
                        isDirt = detailBean.getShow_state().equals("1");
                        iDirtFName = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                    }

                    if (detailBean.getSet_field_name().equals("重量")) {
                        isWeight = detailBean.getShow_state().equals("1");
                        iWeightFName = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                    }

                    if (detailBean.getSet_field_name().equals("单价")) {
                        isPrice = detailBean.getShow_state().equals("1");
                        iPriceFName = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                    }

                    if (detailBean.getSet_field_name().equals("佣金")) {
                        isCommission = detailBean.getShow_state().equals("1");
                        iCommissionFName = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                    }

                    if (detailBean.getSet_field_name().equals("小计")) {
                        isSubTotal = detailBean.getShow_state().equals("1");
                        iSubTotalFName = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                    }

                    if (detailBean.getSet_field_name().equals("商品合计")) {
                        boolean isGoodsSubTotal = detailBean.getShow_state().equals("1");
                        String iProductSubtotalFName = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                    }

                    if (detailBean.getSet_field_name().equals("抹零")){
                        isWipeAmount = detailBean.getShow_state().equals("1");
                        iWipeAmountFName = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                        wipe_amount_print_font = detailBean.getPrint_font();
                    }

                    if (detailBean.getSet_field_name().equals("本单总金额")) {
                        boolean isAmountTotal = detailBean.getShow_state().equals("1");
                        // The three totals use their own fallback titles ("总金额", "实收", "欠款")
                        // instead of the set field name. Their lines print whatever show_state
                        // says.
                        iAmountTotalFName = !TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getDiy_field_name() : "总金额";
                    }

                    if (detailBean.getSet_field_name().equals("本单实收")) {
                        boolean isReceivedAmount = detailBean.getShow_state().equals("1");
                        iReceivedAmountFName = !TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getDiy_field_name() : "实收";
                    }

                    if (detailBean.getSet_field_name().equals("本单欠款")) {
                        boolean isOwedAmount = detailBean.getShow_state().equals("1");
                        iOwedAmountFName = !TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getDiy_field_name() : "欠款";
                    }

                    if (detailBean.getSet_field_name().equals("总欠款")) {
                        isOwedBalance = detailBean.getShow_state().equals("1");
                        iOwedBalanceFName = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                    }

                    if (detailBean.getSet_field_name().equals("付款方式")) {
                        isPaymentType = detailBean.getShow_state().equals("1");
                        iPaymentTypeFName = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                    }

                    if (detailBean.getSet_field_name().equals("打印时间")) {
                        isPrintTime = detailBean.getShow_state().equals("1");
                        iPrintTimeFName = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                    }

                    if (detailBean.getSet_field_name().equals("客户地址")) {
                        isCustomAddress = detailBean.getShow_state().equals("1");
                        iCustomAddressFName = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                    }
                    if (detailBean.getSet_field_name().equals("预收款核销")) {
                        isPrepareUseAmount = detailBean.getShow_state().equals("1");
                        iPrepareUseAmountFName = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                    }

                    if (detailBean.getSet_field_name().equals("手续费")) {
                        isServiceAmount = detailBean.getShow_state().equals("1");
                        iServiceAmountFName = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                    }

                    if (detailBean.getSet_field_name().equals("维护人")) {
                        isMaintainer = detailBean.getShow_state().equals("1");
                        iMaintainerFName = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                    }
                }
            }

            PrintUtils printUtils = new PrintUtils();
            ByteHelper byteHelper = new ByteHelper();
            // The template name header is only printed when a template with a name was passed in.
            if (printSettingBean != null && !TextUtils.isEmpty(printSettingBean.getName())) {
                byteHelper.append(fontSize_multiple, left);
                byteHelper.append(String.format("【%s】", printSettingBean.getName()));
                byteHelper.append(nextLine_2);
            }


            byteHelper.append(fontSize_large_17, center);
            // An empty head text falls back to the company name stored in SharedPreferences plus
            // "销售单".
            if (!TextUtils.isEmpty(printSetBean.getPrint_head_set())) {
                byteHelper.append(printSetBean.getPrint_head_set());
            } else {
                byteHelper.append( SpUtils.getString("sp_company_name") + "销售单");
            }
            byteHelper.append(nextLine);

            //客户信息
            byteHelper.append(fontSize_large_17, left);
            if (isCustom) {
                byteHelper.append(String.format("%s：%s", iCustomFName, (salesOrder.getCustom_name())));
                byteHelper.append(nextLine);
            }
            if (isTraceNo) {
                byteHelper.append(String.format("%s：%s", iTraceNoFName, (salesOrder.getTrace_no())));
                byteHelper.append(nextLine);
            }

            byteHelper.append(fontSize, left);
            if (isPaymentTime) {
                byteHelper.append(String.format("%s：%s", iPaymentTimeFName, (salesOrder.getPayment_time())));
                byteHelper.append(nextLine);
            }

            if (isPrintTime) {
                byteHelper.append(String.format("%s：%s", iPrintTimeFName, (DateUtils.getTodaySecond())));
                byteHelper.append(nextLine);
            }

            if (isCustomAddress) {
                byteHelper.append(String.format("%s：%s", iCustomAddressFName, salesOrder.getCustom_address()));
                byteHelper.append(nextLine);
            }

            byteHelper.append(fontSize, center);
            byteHelper.append(printUtils.appendDottedLine());

            //商品列表
            byteHelper.append(fontSize, left);

            List<GoodsItem> goodsItemList = new ArrayList<>();
            // Copying into a new list means an empty or short print_products gives zero goods
            // lines instead of an index error.
            if (salesOrder.getPrint_products() != null && salesOrder.getPrint_products().size() > 0 && salesOrder.getPrint_products().size() > print_products_index) {
                goodsItemList.addAll(salesOrder.getPrint_products().get(print_products_index));
            }
            for (int i = 0; i < goodsItemList.size(); i++) {
                GoodsItem salesOrderItem = goodsItemList.get(i);
                String goodsNum = isGoodsNum ? (i + 1) + "." : "";
                String goodsNumAndName = goodsNum + salesOrderItem.getName();

                if (!TextUtils.isEmpty(salesOrderItem.getProduct_level_name()) && isGoodsLevel) {
                    goodsNumAndName = goodsNumAndName + "-" + salesOrderItem.getProduct_level_name();
                }
                byteHelper.append(fontSize_large_17, left);
                byteHelper.append(goodsNumAndName);
                byteHelper.append(nextLine);
                byteHelper.append(fontSize, left);


                String count = "-";
                String price = "-";
                // These defaults suit calibrated and bulk items. Net weight is gross minus tare;
                // for example, 10.5 minus 0.5 prints "10" plus the configured weight unit. The
                // branches below replace these values with "-" where weight does not apply.
                String netWeight = NumberUtils.toStringDecimal(NumberUtils.toDouble(salesOrderItem.getWeightWithUnit()) - NumberUtils.toDouble(salesOrderItem.getTareWithUnit())) + SystemSettingsUtils.INSTANCE.getWeightUnit();
                String dirtWightWithUnit = NumberUtils.toStringDecimal(salesOrderItem.getTareWithUnit()) + SystemSettingsUtils.INSTANCE.getWeightUnit();
                String weightWithUnit = NumberUtils.toStringDecimal(salesOrderItem.getWeightWithUnit()) + SystemSettingsUtils.INSTANCE.getWeightUnit();
                String sub_total_amount = NumberUtils.toStringDecimal(salesOrderItem.getTotal_commission());

                // The branch order matters: fixed multi-unit is tested before bulk and fixed, and
                // any other type falls to the last branch. Bulk keeps the default "-" count. Bulk
                // and the last branch convert the price per weight unit through UnitUtils.
                if (TransformUtil.INSTANCE.isFixedMultiUnit(salesOrderItem.getIfFixed())) {

                    count = NumberUtils.toStringDecimal(salesOrderItem.getPackageValue()) + salesOrderItem.getUnit_name();
                    price = NumberUtils.toStringDecimal(salesOrderItem.getBefore_price());
                    weightWithUnit = "-";
                    dirtWightWithUnit = "-";
                    netWeight = "-";
                } else if (TransformUtil.INSTANCE.isBulk(salesOrderItem.getIfFixed())) {
                    price = NumberUtils.toStringDecimal(UnitUtils.INSTANCE.getPriceWithUnit(false, salesOrderItem.getBefore_price()));
                } else if (TransformUtil.INSTANCE.isFixed(salesOrderItem.getIfFixed())) {
                    count = NumberUtils.toStringDecimal(salesOrderItem.getPackageValue()) + salesOrderItem.getPackage_unit_name();
                    price = NumberUtils.toStringDecimal(salesOrderItem.getBefore_price());
                    //固定重量需要判断
                    if (!SystemSettingsUtils.isOpenFixedWeight()) {
                        weightWithUnit = "-";
                        dirtWightWithUnit = "-";
                        netWeight = "-";
                    } else {
                        dirtWightWithUnit = "-";
                    }
                } else {
                    count = NumberUtils.toStringDecimal(salesOrderItem.getPackageValue()) + salesOrderItem.getPackage_unit_name();
                    price = NumberUtils.toStringDecimal(UnitUtils.INSTANCE.getPriceWithUnit(false, salesOrderItem.getBefore_price()));
                }


                // For multi-unit lines whose unit level is not "1", the commission prints as 0, so
                // only the level-1 line of a multi-unit item carries it.
                if (TransformUtil.INSTANCE.isFixedMultiUnit(salesOrderItem.getIfFixed())
                        && !"1".equals(salesOrderItem.getUnit_level())) {
                    sub_total_amount = "0";
                }

                List<String> pathList = new ArrayList<>();
                if (isCount) {
                    pathList.add(String.format("%s：%s", iCountFName, (count)));
                }
                if (isWeight) {
                    pathList.add(String.format("%s：%s", iWeightFName, (weightWithUnit)));
                }
                if (isDirt) {
                    pathList.add(String.format("%s：%s", iDirtFName, (dirtWightWithUnit)));
                }
                if (isNetWeight) {
                    pathList.add(String.format("%s：%s", iNetWeightFName, (netWeight)));
                }
                if (isPrice) {
                    pathList.add(String.format("%s：%s%s", iPriceFName, (price), TransformUtil.INSTANCE.isBulk(salesOrderItem.getIfFixed()) || TransformUtil.INSTANCE.isCalibration(salesOrderItem.getIfFixed()) ?
                            "元/" + SystemSettingsUtils.INSTANCE.getWeightUnit() : TransformUtil.INSTANCE.isFixedMultiUnit(salesOrderItem.getIfFixed()) ? "元/" + salesOrderItem.getUnit_name() : "元/" + salesOrderItem.getPackage_unit_name()));
                }
                if (isCommission) {
                    pathList.add(String.format("%s：%s元", iCommissionFName, sub_total_amount));
                }
                // The enabled fields are printed three per row. Missing cells are padded with two
                // spaces, so 5 fields give one row of 3 and one row of 2 plus a blank cell.
                for (int j = 0; j < pathList.size(); j += 3) {
                    String path_1 = pathList.get(j);
                    String path_2 = "  ";
                    String path_3 = "  ";
                    if (j + 1 < pathList.size()) {
                        path_2 = pathList.get(j + 1);
                    }
                    if (j + 2 < pathList.size()) {
                        path_3 = pathList.get(j + 2);
                    }
                    byteHelper.append(fontSize, left);
                    byteHelper.append(printUtils.appendAverage(path_1, path_2, path_3));
                }

                if (isSubTotal) {
                    byteHelper.append(fontSize, right);
                    byteHelper.append(String.format("%s：%s", iSubTotalFName, NumberUtils.toStringDecimal(salesOrderItem.getAmount())));
                    byteHelper.append(nextLine);
                }

                String batch_no = "";
                // Agent items show the container number in the batch slot. Other items show the
                // batch number.
                if (salesOrderItem.isAgent()) {
                    batch_no = salesOrderItem.getContainer_no();
                } else {
                    batch_no = salesOrderItem.getBatch_number();
                }
                String board = "";
                String owner_name = "";

                // Board numbers share the batch switch and appear only when the board setting is
                // on. The board value prints with no title.
                if (!isBatchNo) {
                    batch_no = null;
                    board = null;
                } else if (SystemSettingsUtils.isOpenBoard()) {
                    if (!TextUtils.isEmpty(salesOrderItem.getBoard_number())) {
                        board = salesOrderItem.getBoard_number();
                    }
                }
                if (!isOwnerName) {
                    owner_name = null;
                } else {
                    owner_name = salesOrderItem.getOwner_name();
                }
                String source_code = salesOrderItem.getSource_code();
                if (!isSourceCode) {
                    source_code = null;
                }
                StringBuilder sb = new StringBuilder();
                if (!TextUtils.isEmpty(owner_name)) {
                    sb.append(iOwnerNameFName + "：" + owner_name + " ");
                }
                if (!TextUtils.isEmpty(batch_no)) {
                    sb.append(iBatchNoFName + "：" + batch_no + " ");
                }
                if (!TextUtils.isEmpty(board)) {
                    sb.append(board + " ");
                }
                if (!TextUtils.isEmpty(source_code)) {
                    sb.append(iSourceCodeFName + "：" + source_code);
                }
                // The owner, batch, board and trace-code line is skipped when all of its values
                // are empty.
                if (!TextUtils.isEmpty(sb.toString())) {
                    byteHelper.append(fontSize, left);
                    byteHelper.append(sb.toString());
                    byteHelper.append(nextLine);
                }
                if (isOrigin && !TextUtils.isEmpty(salesOrderItem.getArea_name())) {
                    // A print_font of "1" prints the origin in the large font. The font must be
                    // switched back so the next goods line does not inherit it.
                    if ("1".equals(origin_print_font)) {
                        byteHelper.append(fontSize_large_17, left);
                    }
                    byteHelper.append(String.format("%s：%s", iOriginFName, salesOrderItem.getArea_name()));
                    byteHelper.append(nextLine);
                    //切换回来
                    if ("1".equals(origin_print_font)) {
                        byteHelper.append(fontSize, left);
                    }
                }

            }

            //押退筐
            if (salesOrder.getMetarials().size() > 0) {
                byteHelper.append(fontSize, left);
                byteHelper.append(printUtils.appendDottedLine(" 押退筐明细 "));
                List<PlasticBox> boxOndList = new ArrayList<>();
                List<PlasticBox> boxTwoList = new ArrayList<>();
                for (PlasticBox decoList : salesOrder.getMetarials()) {
                    PlasticBox entity = new PlasticBox();
                    entity.setMetarial_id(decoList.getMetarial_id());
                    entity.setName(decoList.getName());
                    entity.setDeposit(decoList.getDeposit());

                    // A negative count means boxes returned and goes to the first list. A zero or
                    // positive count means a deposit and goes to the second list. Each entry is a
                    // new copy, so the order's own items are never changed.
                    if (NumberUtils.toDouble(decoList.getCount()) < 0) {
                        entity.setReturn_count(decoList.getCount());
                        boxOndList.add(entity);
                    } else {
                        entity.setBasket_count(decoList.getCount());
                        boxTwoList.add(entity);
                    }
                }

                // Returns are merged into the deposit row with the same material id, giving one
                // row per material with both counts. A material that is only returned is added as
                // its own row. The id must be non-null. If several returns share an id, the last
                // one overwrites the earlier ones instead of adding up.
                for (PlasticBox entity : boxOndList) {
                    if (boxTwoList.isEmpty()) {
                        boxTwoList.add(entity);
                    } else {
                        int index = -1;
                        boolean isExist = false;
                        for (int i = 0; i < boxTwoList.size(); i++) {
                            if (entity.getMetarial_id().equals(boxTwoList.get(i).getMetarial_id())) {
                                isExist = true;
                                index = i;
                                break;
                            }
                        }
                        if (isExist) {
                            boxTwoList.get(index).setReturn_count(entity.getReturn_count());
                        } else {
                            boxTwoList.add(entity);
                        }
                    }
                }

                byteHelper.append(printUtils.append("名称", "押筐", "退筐", "单价", "小计"));
                for (PlasticBox decoList : boxTwoList) {
                    // The subtotal is (deposit count + return count) × unit deposit. Because
                    // returns are negative, 5 deposited and -2 returned at 10 gives 30.
                    double subTotal = NumberUtils.mul(NumberUtils.add(NumberUtils.toString(decoList.getBasket_count()), NumberUtils.toString(decoList.getReturn_count())), NumberUtils.toString(decoList.getDeposit()));
                    byteHelper.append(printUtils.append(decoList.getName(), NumberUtils.toStringDecimal(decoList.getBasket_count()), NumberUtils.toStringDecimal(decoList.getReturn_count()), NumberUtils.toStringDecimal(decoList.getDeposit()), NumberUtils.toStringDecimal(subTotal)));
                }
            }

            //垫付费用
            if (salesOrder.getOtherAmount().size() > 0) {
                byteHelper.append(fontSize, left);
                byteHelper.append(printUtils.appendDottedLine(" 垫付费用 "));
                byteHelper.append(printUtils.append("垫付类别", "小计"));
                for (ExtraCharge decoList : salesOrder.getOtherAmount()) {
                    byteHelper.append(printUtils.append(decoList.getPayment_type_name(), NumberUtils.toStringDecimal(decoList.getAmount())));
                }
            }

            byteHelper.append(fontSize, center);
            byteHelper.append(printUtils.appendDottedLine());
            byteHelper.append(fontSize_large_17, left);
            // Only the wipe-off line follows its own font setting. Afterwards the font is set back
            // to large, because the total lines that follow expect it.
            if (isWipeAmount) {
                if ("1".equals(wipe_amount_print_font)) {
                    byteHelper.append(fontSize_large_17, left);
                } else {
                    byteHelper.append(fontSize, left);
                }
                byteHelper.append(String.format("%s：%s", iWipeAmountFName, NumberUtils.toStringDecimal(salesOrder.getFloor_amount())));
                //恢复成大字体
                byteHelper.append(fontSize_large_17, left);
                byteHelper.append(nextLine);
            }

            byteHelper.append(String.format("%s：%s", iAmountTotalFName, NumberUtils.toStringDecimal(salesOrder.getTotal_amount())));
            byteHelper.append(nextLine);

            if (isServiceAmount) {
                byteHelper.append(String.format("%s：%s", iServiceAmountFName, NumberUtils.toStringDecimal(salesOrder.getTotal_service_amount())));
                byteHelper.append(nextLine);
            }
            if (isPrepareUseAmount&&NumberUtils.toDouble(salesOrder.getTotal_prepare_used_amount())>0) {
                byteHelper.append(String.format("%s：%s", iPrepareUseAmountFName, NumberUtils.toStringDecimal(salesOrder.getTotal_prepare_used_amount())));
                byteHelper.append(nextLine);
            }
            // The received amount printed here leaves out prepaid funds used. For example, 100
            // received with 30 prepaid prints 70. That 30 is shown on its own line above only when
            // it is greater than zero and enabled.
            byteHelper.append(String.format("%s：%s", iReceivedAmountFName, NumberUtils.toStringDecimal(NumberUtils.sub(NumberUtils.toString(salesOrder.getTotal_received_amount()),NumberUtils.toString(salesOrder.getTotal_prepare_used_amount())))));
            byteHelper.append(nextLine);

            byteHelper.append(String.format("%s：%s", iOwedAmountFName, NumberUtils.toStringDecimal(salesOrder.getOwed_amount())));
            byteHelper.append(nextLine);

            if (isPaymentType) {
                byteHelper.append(String.format("%s：%s", iPaymentTypeFName, (salesOrder.getPay_style())));
                byteHelper.append(nextLine);
            }
            // A custom_id of "0" leaves out the total balance owed. A null custom_id still counts
            // as non-zero.
            boolean cutomIsNotZero = !"0".equals(salesOrder.getCustom_id());
            if (isOwedBalance&&cutomIsNotZero) {
                byteHelper.append(String.format("%s: %s", iOwedBalanceFName, NumberUtils.toStringDecimal(salesOrder.getTotal_owed())));
                byteHelper.append(nextLine);
            }
            byteHelper.append(fontSize, center);
            byteHelper.append(printUtils.appendDottedLine());


            byteHelper.append(fontSize, left);
            // When both shop and phone are on, they share one two-column row. When only one is on,
            // it gets its own line.
            if (isShop || isPhone) {
                if (isShop && !isPhone) {
                    byteHelper.append(String.format("%s：%s", iShopFName, salesOrder.getShop_name()));
                    byteHelper.append(nextLine);
                } else if (!isShop && isPhone) {
                    byteHelper.append(String.format("%s：%s", iPhoneFName, salesOrder.getCustom_phone()));
                    byteHelper.append(nextLine);
                } else {
                    byteHelper.append(printUtils.append(iShopFName + ": " + salesOrder.getShop_name(), iPhoneFName + ": " + salesOrder.getCustom_phone()));
                }
            }

            if (isMaintainer) {
                byteHelper.append(String.format("%s：%s", iMaintainerFName, salesOrder.getCustom_save_user()));
                byteHelper.append(nextLine);
            }
            byteHelper.append(fontSize, left);

            byteHelper.append(String.format("订货电话: %s", salesOrder.getTel()));
            byteHelper.append(nextLine);

            byteHelper.append(String.format("联系人: %s", salesOrder.getCharge_user_name()));
            byteHelper.append(nextLine);

            byteHelper.append(String.format("地址: %s", salesOrder.getAddress()));
            byteHelper.append(nextLine_2);

            if (!TextUtils.isEmpty(printSetBean.getPrint_foot_set())) {
                // A foot_print_font of "1" prints the footer large. The font is then reset so the
                // support line below prints normal size.
                if("1".equals(printSetBean.getFoot_print_font())){
                    byteHelper.append(fontSize_large_17, left);
                }else {
                    byteHelper.append(fontSize, left);
                }
                byteHelper.append(printSetBean.getPrint_foot_set());
                byteHelper.append(fontSize, left);
                byteHelper.append(nextLine_2);
            }

            byteHelper.append(String.format("技术支持: %s", "示例科技")
                    + String.format("  服务热线: %s", "400-000-0000") + "\n");
            byteHelper.append(nextLine_2);
            byteHelper.append(nextLine_2);

            return byteHelper.byte_output();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }
}
