/*
 * Turns sales orders, sales returns, stock-loss reports, gift orders, payment receipts and
 * customer statements into one byte array for a receipt printer. Every public method is static and
 * starts a fresh ByteHelper. Each one alternates formatting commands with text or with padded rows
 * from PrintUtils, then returns ByteHelper.byte_output(); the commands are the shared size,
 * alignment, line-feed and cut arrays built from ESCUtil when the class loads. The sales templates
 * first scan a print-setting entity for per-field show flags, custom labels and font choices. They
 * then emit a header, product blocks, basket and fee tables, amount lines and a footer. Global
 * switches such as the weight unit, board numbers and fixed weight are read from
 * SystemSettingsUtils and SpUtils while the bytes are built; an UnsupportedEncodingException is
 * printed and becomes a null return, and any other exception reaches the caller.
 */
package cn.solsarex.android.saas.sales_only.util;

import android.text.TextUtils;

import cn.solsarex.android.common.util.DateUtils;
import cn.solsarex.android.common.util.NumberUtils;
import cn.solsarex.android.common.util.SpUtils;
import cn.solsarex.android.saas.sales.entity.ProductMultiUnitItemEntity;
import cn.solsarex.android.saas.sales_only.entity.Child;
import cn.solsarex.android.saas.sales_only.entity.CustomCheckPrintSettingEntity;
import cn.solsarex.android.saas.sales_only.entity.CustomerDoc;
import cn.solsarex.android.saas.sales_only.entity.CustomerDocProductEntity;
import cn.solsarex.android.saas.sales_only.entity.CustomerLogPrintEntity;
import cn.solsarex.android.saas.sales_only.entity.CustomerReceiptsDetail;
import cn.solsarex.android.saas.sales_only.entity.ExtraCharge;
import cn.solsarex.android.saas.sales_only.entity.GoodsItem;
import cn.solsarex.android.saas.sales_only.entity.GoodsReturnItem;
import cn.solsarex.android.saas.sales_only.entity.PlasticBox;
import cn.solsarex.android.saas.sales_only.entity.SaleOrderPrintSettingAllEntity;
import cn.solsarex.android.saas.sales_only.entity.SaleOrderPrintSettingEntity;
import cn.solsarex.android.saas.sales_only.entity.SalesOrder;
import cn.solsarex.android.saas.sales_only.entity.SalesOrderReturn;
import cn.solsarex.android.saas.sales_only.entity.ShopSetEntity;
import cn.solsarex.android.saas.sales_only.entity.StockLossDetail;
import cn.solsarex.android.saas.sales_only.util.printer.ByteHelper;
import cn.solsarex.android.saas.sales_only.util.printer.ESCUtil;
import cn.solsarex.android.saas.sales_only.util.printer.PrintUtils;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Holds no instance state. The public static final command arrays are its only fields, and each
 * method builds its output in a local ByteHelper, so the methods can be called in any order and
 * from separate call sites without affecting each other. The arrays are shared objects, so writing
 * into one of them would change the commands emitted by every later call.
 */
public class YBXPrintfHelper {
    /**
     * Normal text size. It is appended together with an alignment array before ordinary text, and
     * again after each enlarged line or block. That returns the stream to normal size before the
     * next line, so an enlarged field does not spill into the lines that follow it.
     */
    public static final byte[] fontSize = ESCUtil.fontSizeSetBig(1);
    /**
     * Size used for the bracketed print-setting name that opens the settings-driven sales
     * templates. For example, a setting named A4 prints as 【A4】 followed by two line feeds, before
     * the company header.
     */
    public static final byte[] fontSize_multiple = ESCUtil.fontSizeSetBig(9);
    /**
     * Enlarged size for company headers, customer and trace lines, product names, amount totals,
     * and any configured field whose print_font value is the string "1".
     */
    public static final byte[] fontSize_large_17 = ESCUtil.fontSizeSetBig(2);
    public static final byte[] fontSize_large_34 = ESCUtil.fontSizeSetBig(3);
    /**
     * Alignment arrays. The methods pass one of them right after a size array in two-argument
     * append calls, so each block states both its size and its alignment explicitly rather than
     * depending on what the previous block set.
     */
    public static final byte[] center = ESCUtil.alignCenter();
    public static final byte[] left = ESCUtil.alignLeft();
    public static final byte[] right = ESCUtil.alignRight();
    /**
     * Line-feed commands. Text appended as a plain string is followed by nextLine to end its line,
     * unless the string already ends in a newline. nextLine_2 follows titles and, appended in
     * pairs at the end of most receipts, advances the paper past the final printed line.
     */
    public static final byte[] nextLine = ESCUtil.nextLine(1);
    public static final byte[] nextLine_2 = ESCUtil.nextLine(2);
    public static final byte[] nextLine_7 = ESCUtil.nextLine(7);
    /**
     * Paper-cut command; printfCloudSell appends it after its trailing blank lines.
     */
    public static final byte[] cutPaperData = ESCUtil.getCutPaperData();
    public static final byte[] barcodeUnitWidth = ESCUtil.barcodeUnitWidth(4);
    public static final byte[] barcodeHeight = ESCUtil.barcodeHeight(50);
    public static final byte[] barcodeReadableTextPosition = ESCUtil.barcodeReadableTextPosition(2);

    /**
     * Renders one page of a sales receipt whose products are split into groups:
     * print_products_index picks one group from getPrint_products(), while the header, totals and
     * footer come from the whole order, so calling this once per group repeats them on every page.
     * printSetBean must be non-null because its head and foot text are read without checks.
     * printSettingBean may be null, in which case every field keeps its default show flag and its
     * label stays null.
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
            // Stays "0" unless the 产地 row supplies a print_font. Only the exact value "1" switches
            // the origin line to the enlarged size; null or any other value keeps the normal size.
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
            // Follows the same rule as origin_print_font. With "1" the 抹零 line prints enlarged;
            // anything else, including null, prints it at normal size.
            String wipe_amount_print_font = "0";

            // The total, received and owed labels have no show flag in this method, so those three
            // lines are printed on every page. When their setting rows are absent, the label
            // prints as null.
            String iAmountTotalFName = null;

            boolean isServiceAmount = true;
            String iServiceAmountFName = null;

            // Prepay write-off and maintainer start hidden, unlike the other fields, so they
            // appear only when their setting row has show_state "1". The prepay line additionally
            // requires an amount above zero when the totals are printed.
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

            // Walks the setting rows once and copies each row's show flag and label into the
            // locals above. Rows are matched by exact set_field_name text, so a field name that
            // matches nothing leaves the defaults in place. When two rows carry the same name, the
            // later row's values win because each match overwrites the earlier assignment.
            if (printSettingBean != null && printSettingBean.getDetail() != null) {
                for (SaleOrderPrintSettingEntity.DetailBean detailBean : printSettingBean.getDetail()) {
                    // equals is called on getSet_field_name() and getShow_state(), so a row with
                    // either value null throws NullPointerException. Only
                    // UnsupportedEncodingException is caught, so that exception leaves the method
                    // and reaches the caller.
                    if (detailBean.getSet_field_name().equals("客户")) {
                        isCustom = detailBean.getShow_state().equals("1");
                        // Label rule used throughout: the user's diy_field_name when it is
                        // non-empty, otherwise the fixed set_field_name. For example, set name 客户
                        // with an empty diy name prints 客户：, while diy name 买家 prints 买家： instead.
                        iCustomFName = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                    }

                    if (detailBean.getSet_field_name().equals("流水号")) {
                        isTraceNo = detailBean.getShow_state().equals("1");
                        String traceNoFName = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                    }

                    if (detailBean.getSet_field_name().equals("条形码")) {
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
                        // print_font is copied as is. A null value makes the later "1".equals
                        // check false, which selects the normal size for the origin line.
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
                        // Unlike most fields, the fallback label here is the fixed text 总金额 rather
                        // than the row's set_field_name; a non-empty diy_field_name still replaces
                        // it.
                        iAmountTotalFName = !TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getDiy_field_name() : "总金额";
                    }

                    if (detailBean.getSet_field_name().equals("本单实收")) {
                        boolean isReceivedAmount = detailBean.getShow_state().equals("1");
                        // Fallback label is 实收. The received line printed later subtracts prepay
                        // usage from total_received before printing.
                        iReceivedAmountFName = !TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getDiy_field_name() : "实收";
                    }

                    if (detailBean.getSet_field_name().equals("本单欠款")) {
                        boolean isOwedAmount = detailBean.getShow_state().equals("1");
                        // Fallback label is 欠款. It is used for this order's owed amount, not for
                        // the customer's total balance, which has its own row.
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
                        // Setting show_state to "1" on this row is the only way to enable the
                        // prepay write-off line, since its flag starts false.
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

            // PrintUtils pads strings into aligned columns and dotted separators; ByteHelper
            // accumulates command bytes and encoded text in call order. The sequence of appends
            // below is therefore exactly the printed layout, top to bottom.
            PrintUtils printUtils = new PrintUtils();
            ByteHelper byteHelper = new ByteHelper();
            // When present, the setting name heads the page in brackets at fontSize_multiple,
            // followed by two line feeds. A null printSettingBean or an empty name skips this
            // heading.
            if (printSettingBean != null && !TextUtils.isEmpty(printSettingBean.getName())) {
                byteHelper.append(fontSize_multiple, left);
                byteHelper.append(String.format("【%s】", printSettingBean.getName()));
                byteHelper.append(nextLine_2);
            }


            byteHelper.append(fontSize_large_17, center);
            // printSetBean is dereferenced without a null check, so callers must pass one. Empty
            // head text falls back to the company name stored under sp_company_name followed by
            // 销售单.
            if (!TextUtils.isEmpty(printSetBean.getPrint_head_set())) {
                byteHelper.append(printSetBean.getPrint_head_set());
            } else {
                byteHelper.append( SpUtils.getString("sp_company_name") + "销售单");
            }
            byteHelper.append(nextLine);

            //客户信息
            byteHelper.append(fontSize_large_17, left);
            // Customer and trace lines stay at the enlarged size set just above. The trace line
            // carries the label taken from the 订单号 row, but it prints getTrace_no().
            if (isCustom) {
                byteHelper.append(String.format("%s：%s", iCustomFName, (salesOrder.getCustom_name())));
                byteHelper.append(nextLine);
            }
            if (isTraceNo) {
                byteHelper.append(String.format("%s：%s", iTraceNoFName, (salesOrder.getTrace_no())));
                byteHelper.append(nextLine);
            }

            // From here the header fields drop back to normal size and each takes a line of its
            // own.
            byteHelper.append(fontSize, left);
            if (isPaymentTime) {
                byteHelper.append(String.format("%s：%s", iPaymentTimeFName, (salesOrder.getPayment_time())));
                byteHelper.append(nextLine);
            }

            if (isPrintTime) {
                // The print-time field shows the moment these bytes are built, from
                // DateUtils.getTodaySecond(), not a time stored on the order, so a reprint shows a
                // different value.
                byteHelper.append(String.format("%s：%s", iPrintTimeFName, (DateUtils.getTodaySecond())));
                byteHelper.append(nextLine);
            }

            if (isCustomAddress) {
                byteHelper.append(String.format("%s：%s", iCustomAddressFName, salesOrder.getCustom_address()));
                byteHelper.append(nextLine);
            }

            // A centered, normal-size dotted line separates the header from the product list.
            byteHelper.append(fontSize, center);
            byteHelper.append(printUtils.appendDottedLine());

            //商品列表
            byteHelper.append(fontSize, left);

            // Copies only the group at print_products_index. A null list, an empty list, or an
            // index at or beyond the group count leaves goodsItemList empty; the page then prints
            // header and totals with no product rows. With two groups, for example, index 2 prints
            // no products. A negative index passes the guard, and get then throws
            // IndexOutOfBoundsException.
            List<GoodsItem> goodsItemList = new ArrayList<>();
            if (salesOrder.getPrint_products() != null && salesOrder.getPrint_products().size() > 0 && salesOrder.getPrint_products().size() > print_products_index) {
                goodsItemList.addAll(salesOrder.getPrint_products().get(print_products_index));
            }
            for (int i = 0; i < goodsItemList.size(); i++) {
                GoodsItem salesOrderItem = goodsItemList.get(i);
                // Numbering uses the position inside the selected group, so each page starts again
                // at 1. With the 商品序号 flag off the prefix is empty.
                String goodsNum = isGoodsNum ? (i + 1) + "." : "";
                String goodsNumAndName = goodsNum + salesOrderItem.getName();

                // A non-empty level name is joined with a hyphen, only when the 等级 flag is on. For
                // example, name 苹果 with level A gives 苹果-A.
                if (!TextUtils.isEmpty(salesOrderItem.getProduct_level_name()) && isGoodsLevel) {
                    goodsNumAndName = goodsNumAndName + "-" + salesOrderItem.getProduct_level_name();
                }
                // The product name prints enlarged; the size then returns to normal for the detail
                // cells that follow.
                byteHelper.append(fontSize_large_17, left);
                byteHelper.append(goodsNumAndName);
                byteHelper.append(nextLine);
                byteHelper.append(fontSize, left);


                // Count and price start as "-", so item types that never set them print a dash.
                // Net weight is gross minus tare with the configured weight unit appended: gross
                // 12.5 and tare 0.5 give 12, formatted by NumberUtils.toStringDecimal, followed by
                // the unit.
                String count = "-";
                String price = "-";
                String netWeight = NumberUtils.toStringDecimal(NumberUtils.toDouble(salesOrderItem.getWeightWithUnit()) - NumberUtils.toDouble(salesOrderItem.getTareWithUnit())) + SystemSettingsUtils.INSTANCE.getWeightUnit();
                String dirtWightWithUnit = NumberUtils.toStringDecimal(salesOrderItem.getTareWithUnit()) + SystemSettingsUtils.INSTANCE.getWeightUnit();
                String weightWithUnit = NumberUtils.toStringDecimal(salesOrderItem.getWeightWithUnit()) + SystemSettingsUtils.INSTANCE.getWeightUnit();
                // Despite its name, this holds the item's total commission. It fills the
                // commission cell, while the subtotal line further down reads getAmount().
                String sub_total_amount = NumberUtils.toStringDecimal(salesOrderItem.getTotal_commission());

                // The item type from getIfFixed() decides how each cell is filled. The branches
                // are tested in order and the first match wins, so fixed multi-unit is checked
                // before bulk and bulk before fixed.
                if (TransformUtil.INSTANCE.isFixedMultiUnit(salesOrderItem.getIfFixed())) {

                    // Fixed multi-unit items count in their selected unit_name and show the
                    // unconverted before_price. Gross, tare and net weight all become "-".
                    count = NumberUtils.toStringDecimal(salesOrderItem.getPackageValue()) + salesOrderItem.getUnit_name();
                    price = NumberUtils.toStringDecimal(salesOrderItem.getBefore_price());
                    weightWithUnit = "-";
                    dirtWightWithUnit = "-";
                    netWeight = "-";
                } else if (TransformUtil.INSTANCE.isBulk(salesOrderItem.getIfFixed())) {
                    // Bulk items keep count "-" and show before_price passed through
                    // UnitUtils.getPriceWithUnit, matching the yuan-per-weight-unit suffix chosen
                    // for bulk items below. The weight cells keep their computed values.
                    price = NumberUtils.toStringDecimal(UnitUtils.INSTANCE.getPriceWithUnit(false, salesOrderItem.getBefore_price()));
                } else if (TransformUtil.INSTANCE.isFixed(salesOrderItem.getIfFixed())) {
                    // Fixed items count in package units and show the unconverted price. Their
                    // weight cells depend on the fixed-weight switch checked next.
                    count = NumberUtils.toStringDecimal(salesOrderItem.getPackageValue()) + salesOrderItem.getPackage_unit_name();
                    price = NumberUtils.toStringDecimal(salesOrderItem.getBefore_price());
                    //固定重量需要判断
                    if (!SystemSettingsUtils.isOpenFixedWeight()) {
                        // With fixed weight off, all three weight cells become "-". With it on,
                        // gross and net weight remain and only tare is dashed.
                        weightWithUnit = "-";
                        dirtWightWithUnit = "-";
                        netWeight = "-";
                    } else {
                        dirtWightWithUnit = "-";
                    }
                } else {
                    // The remaining item types keep every weight cell and show both a package
                    // count and a converted price. Their price suffix below is per weight unit for
                    // calibration items and per package unit otherwise.
                    count = NumberUtils.toStringDecimal(salesOrderItem.getPackageValue()) + salesOrderItem.getPackage_unit_name();
                    price = NumberUtils.toStringDecimal(UnitUtils.INSTANCE.getPriceWithUnit(false, salesOrderItem.getBefore_price()));
                }


                // Multi-unit items whose unit_level is anything other than "1" print a commission
                // of 0; a null level zeroes it as well.
                if (TransformUtil.INSTANCE.isFixedMultiUnit(salesOrderItem.getIfFixed())
                        && !"1".equals(salesOrderItem.getUnit_level())) {
                    sub_total_amount = "0";
                }

                // Collects the enabled detail cells in a fixed order: count, gross weight, tare,
                // net weight, price, commission. Disabled cells are left out rather than blanked,
                // so the later cells move left to fill the gap.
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
                    // Price suffix: bulk and calibration items read yuan per weight unit, fixed
                    // multi-unit items yuan per unit_name, and all others yuan per package unit
                    // name.
                    pathList.add(String.format("%s：%s%s", iPriceFName, (price), TransformUtil.INSTANCE.isBulk(salesOrderItem.getIfFixed()) || TransformUtil.INSTANCE.isCalibration(salesOrderItem.getIfFixed()) ?
                            "元/" + SystemSettingsUtils.INSTANCE.getWeightUnit() : TransformUtil.INSTANCE.isFixedMultiUnit(salesOrderItem.getIfFixed()) ? "元/" + salesOrderItem.getUnit_name() : "元/" + salesOrderItem.getPackage_unit_name()));
                }
                if (isCommission) {
                    pathList.add(String.format("%s：%s元", iCommissionFName, sub_total_amount));
                }
                // Prints the cells three to a row with PrintUtils.appendAverage, padding a short
                // final row with two-space placeholders. With five cells, the rows are cells 0 to
                // 2, then cells 3 and 4 plus one placeholder. With no cells, the loop prints
                // nothing.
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

                // The subtotal prints right-aligned at normal size on its own line and uses
                // getAmount(), not the commission value computed above.
                if (isSubTotal) {
                    byteHelper.append(fontSize, right);
                    byteHelper.append(String.format("%s：%s", iSubTotalFName, NumberUtils.toStringDecimal(salesOrderItem.getAmount())));
                    byteHelper.append(nextLine);
                }

                // Agent items are identified by container number and other items by batch number;
                // both feed the same batch label.
                String batch_no = "";
                if (salesOrderItem.isAgent()) {
                    batch_no = salesOrderItem.getContainer_no();
                } else {
                    batch_no = salesOrderItem.getBatch_number();
                }
                String board = "";
                String owner_name = "";

                // With the batch flag off, both batch and board become null and are skipped. Board
                // numbers are added only when the global board switch is on and the item has one.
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
                // Owner name and source code follow the same rule: a disabled field is set to
                // null. TextUtils.isEmpty treats null and empty alike when the line is assembled
                // below.
                String source_code = salesOrderItem.getSource_code();
                if (!isSourceCode) {
                    source_code = null;
                }
                // Joins the present parts in the order owner, batch, board, source code, each
                // followed by a space except the last. An example is 货主：W 批次号：B12 S3 溯源码：X9.
                // Nothing is printed when every part is empty.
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
                if (!TextUtils.isEmpty(sb.toString())) {
                    byteHelper.append(fontSize, left);
                    byteHelper.append(sb.toString());
                    byteHelper.append(nextLine);
                }
                // The origin line prints only when it is enabled and the item has an area name.
                // With print_font "1" it switches to the enlarged size and back to normal
                // afterwards, so the next product's cells are not enlarged.
                if (isOrigin && !TextUtils.isEmpty(salesOrderItem.getArea_name())) {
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
                // getMetarials() is read with size() directly, so the order must return a non-null
                // list. Each basket entry is copied into a new PlasticBox, and the merge below
                // changes only these new objects.
                byteHelper.append(fontSize, left);
                byteHelper.append(printUtils.appendDottedLine(" 押退筐明细 "));
                List<PlasticBox> boxOndList = new ArrayList<>();
                List<PlasticBox> boxTwoList = new ArrayList<>();
                // Splits entries by the sign of count. Negative counts are returns stored in
                // return_count; zero and positive counts are deposits stored in basket_count.
                for (PlasticBox decoList : salesOrder.getMetarials()) {
                    PlasticBox entity = new PlasticBox();
                    entity.setMetarial_id(decoList.getMetarial_id());
                    entity.setName(decoList.getName());
                    entity.setDeposit(decoList.getDeposit());

                    if (NumberUtils.toDouble(decoList.getCount()) < 0) {
                        entity.setReturn_count(decoList.getCount());
                        boxOndList.add(entity);
                    } else {
                        entity.setBasket_count(decoList.getCount());
                        boxTwoList.add(entity);
                    }
                }

                // Merges each return into the deposit row with the same metarial_id. With no
                // deposits, the return becomes its own row. With a match, that row's return_count
                // is replaced, so two returns of one material keep only the later count. Returns
                // with no matching deposit are appended as separate rows. A return with a null
                // metarial_id throws NullPointerException at equals.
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

                // Five-column header: name, deposited baskets, returned baskets, unit deposit,
                // subtotal.
                byteHelper.append(printUtils.append("名称", "押筐", "退筐", "单价", "小计"));
                for (PlasticBox decoList : boxTwoList) {
                    // The subtotal is (basket_count + return_count) times deposit, computed by
                    // NumberUtils on string values. Return counts are negative, so 5 deposited and
                    // -2 returned at a deposit of 10 give (5 - 2) x 10 = 30.
                    double subTotal = NumberUtils.mul(NumberUtils.add(NumberUtils.toString(decoList.getBasket_count()), NumberUtils.toString(decoList.getReturn_count())), NumberUtils.toString(decoList.getDeposit()));
                    byteHelper.append(printUtils.append(decoList.getName(), NumberUtils.toStringDecimal(decoList.getBasket_count()), NumberUtils.toStringDecimal(decoList.getReturn_count()), NumberUtils.toStringDecimal(decoList.getDeposit()), NumberUtils.toStringDecimal(subTotal)));
                }
            }

            //垫付费用
            if (salesOrder.getOtherAmount().size() > 0) {
                // Advance-fee section: a titled dotted line, a two-column header, then one row per
                // ExtraCharge with its payment type name and amount. getOtherAmount() must return
                // a non-null list.
                byteHelper.append(fontSize, left);
                byteHelper.append(printUtils.appendDottedLine(" 垫付费用 "));
                byteHelper.append(printUtils.append("垫付类别", "小计"));
                for (ExtraCharge decoList : salesOrder.getOtherAmount()) {
                    byteHelper.append(printUtils.append(decoList.getPayment_type_name(), NumberUtils.toStringDecimal(decoList.getAmount())));
                }
            }

            // The totals block starts enlarged after a dotted separator. Any total line that
            // changes the size sets it back to enlarged before the next line.
            byteHelper.append(fontSize, center);
            byteHelper.append(printUtils.appendDottedLine());
            byteHelper.append(fontSize_large_17, left);
            // The 抹零 line uses its own print_font. After it, the size is set back to enlarged, so
            // the total lines that follow are unaffected by its font choice.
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

            // The total-amount line has no show guard and is printed on every call, labelled 总金额
            // unless a custom label was set.
            byteHelper.append(String.format("%s：%s", iAmountTotalFName, NumberUtils.toStringDecimal(salesOrder.getTotal_amount())));
            byteHelper.append(nextLine);

            // Service fee prints from getTotal_service_amount() whenever its flag is on, including
            // when the amount is zero.
            if (isServiceAmount) {
                byteHelper.append(String.format("%s：%s", iServiceAmountFName, NumberUtils.toStringDecimal(salesOrder.getTotal_service_amount())));
                byteHelper.append(nextLine);
            }
            // Prepay write-off needs both the flag and an amount above zero, so a zero amount
            // hides the line even when the field is enabled.
            if (isPrepareUseAmount&&NumberUtils.toDouble(salesOrder.getTotal_prepare_used_amount())>0) {
                byteHelper.append(String.format("%s：%s", iPrepareUseAmountFName, NumberUtils.toStringDecimal(salesOrder.getTotal_prepare_used_amount())));
                byteHelper.append(nextLine);
            }
            // Received is total_received minus total_prepare_used, so the prepaid portion is not
            // shown as cash received: received 100 with 30 taken from prepayment prints 70. This
            // line has no show guard.
            byteHelper.append(String.format("%s：%s", iReceivedAmountFName, NumberUtils.toStringDecimal(NumberUtils.sub(NumberUtils.toString(salesOrder.getTotal_received_amount()),NumberUtils.toString(salesOrder.getTotal_prepare_used_amount())))));
            byteHelper.append(nextLine);

            // Owed amount for this order, printed without a show guard.
            byteHelper.append(String.format("%s：%s", iOwedAmountFName, NumberUtils.toStringDecimal(salesOrder.getOwed_amount())));
            byteHelper.append(nextLine);

            // Payment style is printed as the raw string from getPay_style().
            if (isPaymentType) {
                byteHelper.append(String.format("%s：%s", iPaymentTypeFName, (salesOrder.getPay_style())));
                byteHelper.append(nextLine);
            }
            // A custom_id of "0" suppresses the customer's total owed balance. Any other value,
            // including null, allows it when the flag is on.
            boolean cutomIsNotZero = !"0".equals(salesOrder.getCustom_id());
            if (isOwedBalance&&cutomIsNotZero) {
                byteHelper.append(String.format("%s: %s", iOwedBalanceFName, NumberUtils.toStringDecimal(salesOrder.getTotal_owed())));
                byteHelper.append(nextLine);
            }
            byteHelper.append(fontSize, center);
            byteHelper.append(printUtils.appendDottedLine());


            byteHelper.append(fontSize, left);
            // Shop and phone: when exactly one is enabled, it gets its own line with a full-width
            // colon. When both are enabled, they share one two-column row built by
            // printUtils.append with ": " separators. The phone value is the customer's phone.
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

            // Maintainer line shows getCustom_save_user() and prints only when its setting row
            // enables it.
            if (isMaintainer) {
                byteHelper.append(String.format("%s：%s", iMaintainerFName, salesOrder.getCustom_save_user()));
                byteHelper.append(nextLine);
            }
            byteHelper.append(fontSize, left);

            // The footer contact lines have no settings: order phone, contact person and address,
            // with the address followed by two line feeds.
            byteHelper.append(String.format("订货电话: %s", salesOrder.getTel()));
            byteHelper.append(nextLine);

            byteHelper.append(String.format("联系人: %s", salesOrder.getCharge_user_name()));
            byteHelper.append(nextLine);

            byteHelper.append(String.format("地址: %s", salesOrder.getAddress()));
            byteHelper.append(nextLine_2);

            // Custom footer text prints only when non-empty, enlarged when getFoot_print_font() is
            // "1". The size then returns to normal before the closing lines.
            if (!TextUtils.isEmpty(printSetBean.getPrint_foot_set())) {
                if("1".equals(printSetBean.getFoot_print_font())){
                    byteHelper.append(fontSize_large_17, left);
                }else {
                    byteHelper.append(fontSize, left);
                }
                byteHelper.append(printSetBean.getPrint_foot_set());
                byteHelper.append(fontSize, left);
                byteHelper.append(nextLine_2);
            }

            // The closing support line ends with its own newline. The two nextLine_2 appends after
            // it feed blank paper below the last printed text.
            byteHelper.append(String.format("技术支持: %s", "示例科技")
                    + String.format("  服务热线: %s", "400-000-0000") + "\n");
            byteHelper.append(nextLine_2);
            byteHelper.append(nextLine_2);

            // Returns everything appended so far as one array; the page is complete only after
            // this call.
            return byteHelper.byte_output();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the standard sales receipt for the whole order. It prints header fields paired two
     * per row, a column header, one block per product, a product summary, basket and fee tables,
     * amount lines, payment and note, then the footer. Unlike printMergeTemplate, printSettingBean
     * is dereferenced without a null check, so both setting arguments must be non-null.
     */
    public static byte[] printfSell(SalesOrder order, SaleOrderPrintSettingAllEntity.PrintSetBean printSetBean,
                                    SaleOrderPrintSettingEntity printSettingBean) {
        try {
            // When true, each product's name and its value cells share one row under a header that
            // begins with 货品名. When false, the name gets its own line and the values follow on the
            // rows after it.
            boolean is_same_row = "1".equals(printSetBean.getIs_same_row());           //是否同行打印
            // Show flags default to true, except prepay write-off and maintainer, which default to
            // false. Source code is declared separately with the same true default.
            boolean show_custom_name = true, show_deliver_number = true, show_order_number = true, show_car_plate = true,
                    show_phone = true, show_shop = true, show_sell_user = true, show_tdate = true, show_area = true,
                    show_deliver_user = true, show_payment_time = true, show_note = true,
                    show_product_order = true, show_batch_number = true, show_owner_name = true, show_product_level_name = true,
                    show_num = true, show_deadweight = true, show_weight = true, show_price = true, show_depreciation = true,
                    show_subtotal = true, show_product_subtotal = true, show_service_amount = true, show_floor = true, show_total_amount = true,
                    show_owed_amount = true, show_total_owed = true, show_pay_style = true,
                    show_print_time = true, show_address = true,
                    show_prepay = false, show_net_weight = true, show_warehouse = true, show_keep_man = false;
            boolean show_source_code = true;
            // Per-field font choices. "1" means enlarged; any other value, including a null copied
            // from a row, means normal size.
            String floor_print_font = "0", car_plate_print_font = "0", note_print_font = "0", area_print_font = "0";
            // Labels stay null until their row is read, so a shown field without a row prints null
            // as its label.
            String custom_name = null, deliver_number = null, order_number = null, car_plate = null,
                    phone = null, shop_name = null, sell_user = null, tdate = null, area = null,
                    deliver_user = null, payment_time = null, note = null,
                    num = null, deadweight = null, weight = null, price = null, depreciation = null,
                    subtotal = null, product_subtotal = null, service_amount = null, floor = null,
                    owed_amount = null, total_owed = null, pay_style = null,
                    print_time = null, address = null, prepay = null, net_weight = null, warehouse = null,
                    keep_man = null,         //维护人
                    source_code = null;
            // Only the detail list is null-checked here; an empty list keeps every default.
            if (printSettingBean.getDetail() != null) {
                for (SaleOrderPrintSettingEntity.DetailBean detailBean : printSettingBean.getDetail()) {
                    // A switch on a String calls hashCode on it, so a null set_field_name throws
                    // NullPointerException. Names with no case are ignored, and a repeated name
                    // overwrites the earlier row's values.
                    switch (detailBean.getSet_field_name()) {
                        case "客户":
                            show_custom_name = detailBean.getShow_state().equals("1");
                            custom_name = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                            break;
                        case "流水号":
                            show_deliver_number = detailBean.getShow_state().equals("1");
                            deliver_number = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                            break;
                        case "订单号":
                            show_order_number = detailBean.getShow_state().equals("1");
                            order_number = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                            break;
                        case "车牌":
                            show_car_plate = detailBean.getShow_state().equals("1");
                            car_plate = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                            car_plate_print_font = detailBean.getPrint_font();
                            break;
                        case "门店":
                            show_shop = detailBean.getShow_state().equals("1");
                            shop_name = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                            break;
                        case "仓库":
                            show_warehouse = detailBean.getShow_state().equals("1");
                            warehouse = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                            break;
                        case "号码":
                            show_phone = detailBean.getShow_state().equals("1");
                            phone = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                            break;
                        case "销售员":
                            show_sell_user = detailBean.getShow_state().equals("1");
                            sell_user = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                            break;
                        case "日期":
                            show_tdate = detailBean.getShow_state().equals("1");
                            tdate = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                            break;
                        case "送货员":
                            show_deliver_user = detailBean.getShow_state().equals("1");
                            deliver_user = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                            break;
                        case "收银时间":
                            show_payment_time = detailBean.getShow_state().equals("1");
                            payment_time = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                            break;
                        case "备注":
                            show_note = detailBean.getShow_state().equals("1");
                            note = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                            note_print_font = detailBean.getPrint_font();
                            break;
                        // Sequence, batch, owner and level rows set only their flags; the text
                        // printed for these comes from the product data, not from a label.
                        case "商品序号":
                            show_product_order = detailBean.getShow_state().equals("1");
                            break;
                        case "批次号":
                            show_batch_number = detailBean.getShow_state().equals("1");
                            break;
                        case "货主":
                            show_owner_name = detailBean.getShow_state().equals("1");
                            break;
                        case "等级":
                            show_product_level_name = detailBean.getShow_state().equals("1");
                            break;
                        case "溯源码":
                            show_source_code = detailBean.getShow_state().equals("1");
                            source_code = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                            break;
                        case "产地":
                            show_area = detailBean.getShow_state().equals("1");
                            area = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                            area_print_font = detailBean.getPrint_font();
                            break;
                        case "数量":
                            show_num = detailBean.getShow_state().equals("1");
                            num = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                            break;
                        case "净重":
                            show_net_weight = detailBean.getShow_state().equals("1");
                            net_weight = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                            break;
                        case "去皮":
                            show_deadweight = detailBean.getShow_state().equals("1");
                            deadweight = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                            break;
                        case "重量":
                            show_weight = detailBean.getShow_state().equals("1");
                            weight = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                            break;
                        case "单价":
                            show_price = detailBean.getShow_state().equals("1");
                            price = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                            break;
                        case "佣金":
                            show_depreciation = detailBean.getShow_state().equals("1");
                            depreciation = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                            break;
                        case "小计":
                            show_subtotal = detailBean.getShow_state().equals("1");
                            subtotal = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                            break;
                        case "商品合计":
                            show_product_subtotal = detailBean.getShow_state().equals("1");
                            product_subtotal = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                            break;
                        case "手续费":
                            show_service_amount = detailBean.getShow_state().equals("1");
                            service_amount = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                            break;
                        case "抹零":
                            show_floor = detailBean.getShow_state().equals("1");
                            floor = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                            floor_print_font = detailBean.getPrint_font();
                            break;
                        // Only the flag is taken for 本单总金额; the total line later prints with a
                        // fixed label text.
                        case "本单总金额":
                            show_total_amount = detailBean.getShow_state().equals("1");
                            break;
                        case "本单欠款":
                            show_owed_amount = detailBean.getShow_state().equals("1");
                            owed_amount = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                            break;
                        case "总欠款":
                            show_total_owed = detailBean.getShow_state().equals("1");
                            total_owed = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                            break;
                        case "付款方式":
                            show_pay_style = detailBean.getShow_state().equals("1");
                            pay_style = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                            break;
                        case "打印时间":
                            show_print_time = detailBean.getShow_state().equals("1");
                            print_time = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                            break;
                        case "客户地址":
                            show_address = detailBean.getShow_state().equals("1");
                            address = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                            break;
                        case "预收款核销":
                            show_prepay = detailBean.getShow_state().equals("1");
                            prepay = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                            break;
                        case "维护人":
                            show_keep_man = detailBean.getShow_state().equals("1");
                            keep_man = TextUtils.isEmpty(detailBean.getDiy_field_name()) ? detailBean.getSet_field_name() : detailBean.getDiy_field_name();
                            break;
                    }
                }
            }
            PrintUtils utils = new PrintUtils();
            ByteHelper helper = new ByteHelper();

            // The setting name is printed in brackets at the multiple size, followed by two line
            // feeds.
            if (!TextUtils.isEmpty(printSettingBean.getName())) {
                helper.append(fontSize_multiple, left);
                helper.append(String.format("【%s】", printSettingBean.getName()));
                helper.append(nextLine_2);
            }

            helper.append(fontSize_large_17, center);
            // Custom head text is used if set; otherwise the company name followed by 销售单.
            if (!TextUtils.isEmpty(printSetBean.getPrint_head_set())) {
                helper.append(printSetBean.getPrint_head_set());
            } else {
                String companyName = SpUtils.getString("sp_company_name");
                helper.append(companyName + "销售单");
            }
            helper.append(nextLine);


            // Customer and trace lines print enlarged, then the size drops to normal for the
            // paired info rows.
            helper.append(fontSize_large_17, left);
            if (show_custom_name) {
                helper.append(String.format("%s：%s", custom_name, order.getCustom_name()));
                helper.append(nextLine);
            }
            if (show_deliver_number) {
                helper.append(String.format("%s：%s", deliver_number, order.getTrace_no()));
                helper.append(nextLine);
            }
            helper.append(fontSize, left);


            // Enabled header fields are queued in a fixed order, with print time added last, and
            // flushed two per row below.
            List<String> info_list = new ArrayList<>();
            if (show_order_number) {
                info_list.add(String.format("%s：%s", order_number, order.getOrder_no()));
            }
            // An enlarged car plate is written at once on its own line instead of being queued. It
            // therefore appears above the paired rows, even though order number was queued before
            // it.
            if (show_car_plate) {
                if ("1".equals(car_plate_print_font)) {//粗体
                    helper.append(fontSize_large_17, left);
                    helper.append(String.format("%s：%s", car_plate, order.getCar_number()));
                    helper.append(nextLine);
                    helper.append(fontSize, left);
                } else {
                    info_list.add(String.format("%s：%s", car_plate, order.getCar_number()));
                }

            }
            if (show_shop) {
                info_list.add(String.format("%s：%s", shop_name, order.getShop_name()));
            }
            if (show_phone) {
                info_list.add(String.format("%s：%s", phone, order.getCustom_phone()));
            }
            if (show_sell_user) {
                info_list.add(String.format("%s：%s", sell_user, order.getSell_user_name()));
            }
            if (show_tdate) {
                info_list.add(String.format("%s：%s", tdate, order.getTdate()));
            }
            if (show_deliver_user) {
                info_list.add(String.format("%s：%s", deliver_user, order.getDelivery_user_name()));
            }
            if (show_payment_time) {
                info_list.add(String.format("%s：%s", payment_time, order.getPayment_time()));
            }

            if (show_warehouse) {
                info_list.add(String.format("%s：%s", warehouse, order.getWarehouse_name()));
            }
            if (show_print_time) {//保证打印时间在最后一行
                info_list.add(String.format("%s：%s", print_time, DateUtils.getTodaySecond()));
            }

            // Flushes the queue in pairs: entries 0 and 1 share a row, then 2 and 3, and so on,
            // and an odd final entry gets a line of its own. With seven entries, the rows are 0-1,
            // 2-3, 4-5, then 6 alone. Up to ten entries are handled, which matches the ten fields
            // that can be queued above.
            if (!info_list.isEmpty()) {
                if (info_list.size() == 1) {
                    helper.append(info_list.get(0));
                    helper.append(nextLine);
                } else {
                    helper.append(utils.append(info_list.get(0), info_list.get(1)));
                }
                if (info_list.size() > 2) {
                    if (info_list.size() == 3) {
                        helper.append(info_list.get(2));
                        helper.append(nextLine);
                    } else {
                        helper.append(utils.append(info_list.get(2), info_list.get(3)));
                    }
                }
                if (info_list.size() > 4) {
                    if (info_list.size() == 5) {
                        helper.append(info_list.get(4));
                        helper.append(nextLine);
                    } else {
                        helper.append(utils.append(info_list.get(4), info_list.get(5)));
                    }
                }
                if (info_list.size() > 6) {
                    if (info_list.size() == 7) {
                        helper.append(info_list.get(6));
                        helper.append(nextLine);
                    } else {
                        helper.append(utils.append(info_list.get(6), info_list.get(7)));
                    }
                }
                if (info_list.size() > 8) {
                    if (info_list.size() == 9) {
                        helper.append(info_list.get(8));
                        helper.append(nextLine);
                    } else {
                        helper.append(utils.append(info_list.get(8), info_list.get(9)));
                    }
                }
            }

            // Customer address and maintainer each take a full line after the paired rows.
            if (show_address) {
                helper.append(String.format("%s：%s", address, order.getCustom_address()));
                helper.append(nextLine);
            }

            if (show_keep_man) {
                helper.append(String.format("%s：%s", keep_man, order.getCustom_save_user()));
                helper.append(nextLine);
            }
            helper.append(fontSize, center);
            helper.append(utils.appendDottedLine());
            helper.append(fontSize, left);
            // Builds the column-header labels in the same order the value cells are added for each
            // product: count, net weight, tare, gross weight, price, commission, subtotal.
            List<String> goal_info_list = new ArrayList<>();
            if (show_num) {
                goal_info_list.add(num);
            }
            if (show_net_weight) {
                goal_info_list.add(net_weight);
            }
            if (show_deadweight) {
                goal_info_list.add(deadweight);
            }
            if (show_weight) {
                goal_info_list.add(weight);
            }
            if (show_price) {
                goal_info_list.add(price);
            }
            if (show_depreciation) {
                goal_info_list.add(depreciation);
            }
            if (show_subtotal) {
                goal_info_list.add(subtotal);
            }
            // Two spaces when sequence numbers are shown, so header and detail lines start under
            // the product name rather than under its number.
            String sequence_prefix;
            if (show_product_order) {
                sequence_prefix = "  ";
            } else {
                sequence_prefix = "";
            }
            // In same-row mode 货品名 is put first, and saleOrderAppendAverage gets between one and
            // five entries. Entries past the fifth are not printed, neither in the header nor in
            // the product rows, which choose their column count from this same list.
            if (is_same_row) {
                goal_info_list.add(0, sequence_prefix + "货品名");
                //货品名与各列同行
                if (goal_info_list.size() == 1) {
                    // Only the name column is present, so it prints as plain text followed by a
                    // line feed.
                    helper.append(goal_info_list.get(0));
                    helper.append(nextLine);
                } else if (goal_info_list.size() == 2) {
                    helper.append(utils.saleOrderAppendAverage(goal_info_list.get(0), goal_info_list.get(1)));
                } else if (goal_info_list.size() == 3) {
                    helper.append(utils.saleOrderAppendAverage(goal_info_list.get(0), goal_info_list.get(1), goal_info_list.get(2)));
                } else if (goal_info_list.size() == 4) {
                    helper.append(utils.saleOrderAppendAverage(goal_info_list.get(0), goal_info_list.get(1), goal_info_list.get(2), goal_info_list.get(3)));
                } else {
                    helper.append(utils.saleOrderAppendAverage(goal_info_list.get(0), goal_info_list.get(1), goal_info_list.get(2), goal_info_list.get(3), goal_info_list.get(4)));
                }
            } else {
                //货品名单独一行，其余同行
                if (!goal_info_list.isEmpty()) {
                    // Separate-row mode: the first header label is indented by sequence_prefix.
                    // One to three labels use appendAverage; four or more use append with the
                    // first four only.
                    if (goal_info_list.size() == 1) {
                        helper.append(String.format("%s%s", sequence_prefix, goal_info_list.get(0)));
                        helper.append(nextLine);
                    } else if (goal_info_list.size() == 2) {
                        helper.append(utils.appendAverage(String.format("%s%s", sequence_prefix, goal_info_list.get(0)), goal_info_list.get(1)));
                    } else if (goal_info_list.size() == 3) {
                        helper.append(utils.appendAverage(String.format("%s%s", sequence_prefix, goal_info_list.get(0)), goal_info_list.get(1), goal_info_list.get(2)));
                    } else {
                        helper.append(utils.append(String.format("%s%s", sequence_prefix, goal_info_list.get(0)), goal_info_list.get(1), goal_info_list.get(2), goal_info_list.get(3)));
                    }
                }
            }

            // Accumulates net weight across products for the 商品合计 summary. Fixed multi-unit items
            // add nothing, fixed items add only when fixed weight is on, and every other item adds
            // getNetWeightWithUnit().
            double net_work = 0;
            // order.getProducts() must be non-null. With an empty list, no product blocks print
            // and the dotted line that closes the product section is not drawn.
            for (int i = 0; i < order.getProducts().size(); i++) {
                GoodsItem item = order.getProducts().get(i);
                List<String> list = new ArrayList<>();

                String goal_num = NumberUtils.toStringDecimal(item.getPackageValue());
                // Default values before the type adjustments: count from getPackageValue(), net as
                // gross minus tare, and gross and tare as stored.
                String goal_net_weight = NumberUtils.toStringDecimal(NumberUtils.toDouble(item.getWeightWithUnit()) - NumberUtils.toDouble(item.getTareWithUnit()));
                String goal_deadweight = NumberUtils.toStringDecimal(item.getTareWithUnit());
                String goal_weight = NumberUtils.toStringDecimal(item.getWeightWithUnit());
                String goal_price;
                String goal_total_commission = NumberUtils.toStringDecimal(item.getTotal_commission());//折算佣金
                String goal_subtotal = NumberUtils.toStringDecimal(item.getAmount());

                // Fixed and fixed multi-unit items show the unconverted before_price. A fixed item
                // with fixed weight on keeps gross and net weight but dashes tare; otherwise all
                // three weights become "-".
                if (item.isFixed() || TransformUtil.INSTANCE.isFixedMultiUnit(item.getIfFixed())) {
                    goal_price = NumberUtils.toStringDecimal(item.getBefore_price());
                    if (item.isFixed() && SystemSettingsUtils.isOpenFixedWeight()) {
                        net_work += NumberUtils.toDouble(item.getNetWeightWithUnit());
                        goal_deadweight = "-";
                    } else {
                        goal_deadweight = "-";
                        goal_net_weight = "-";
                        goal_weight = "-";
                    }
                } else if (TransformUtil.INSTANCE.isBulk(item.getIfFixed())) {
                    // Bulk items have no package count, so count prints "-", and the price is
                    // converted by UnitUtils.getPriceWithUnit.
                    net_work += NumberUtils.toDouble(item.getNetWeightWithUnit());
                    goal_price = NumberUtils.toStringDecimal(UnitUtils.INSTANCE.getPriceWithUnit(false, item.getBefore_price()));
                    goal_num = "-";

                } else {
                    // Remaining items keep all values and also use the converted price.
                    net_work += NumberUtils.toDouble(item.getNetWeightWithUnit());
                    goal_price = NumberUtils.toStringDecimal(UnitUtils.INSTANCE.getPriceWithUnit(false, item.getBefore_price()));
                }

                // Commission is set to 0 for multi-unit items that are not on unit level "1".
                if (TransformUtil.INSTANCE.isFixedMultiUnit(item.getIfFixed()) && !"1".equals(item.getUnit_level())) {
                    goal_total_commission = "0";
                }

                // Value cells are added in the header order, so cell n lines up under header label
                // n.
                if (show_num) {
                    list.add(goal_num);
                }
                if (show_net_weight) {
                    list.add(goal_net_weight);
                }
                if (show_deadweight) {
                    list.add(goal_deadweight);
                }
                if (show_weight) {
                    list.add(goal_weight);
                }

                // Once four cells are already in the list, each later price, commission or
                // subtotal cell carries its label, for example 单价：12. In separate-row mode, cells
                // beyond the fourth print on a row of their own, away from the header. The check
                // is repeated before each of the three optional cells.
                boolean isMoreLenght = false;
                if (!list.isEmpty() && list.size() >= 4) {
                    isMoreLenght = true;
                }
                if (show_price) {
                    if (isMoreLenght) {
                        list.add(price + "：" + goal_price);
                    } else {
                        list.add(goal_price);
                    }
                }

                if (!list.isEmpty() && list.size() >= 4) {
                    isMoreLenght = true;
                }
                if (show_depreciation) {// 折算佣金
                    if (isMoreLenght) {
                        list.add(depreciation + "：" + goal_total_commission);
                    } else {
                        list.add(goal_total_commission);
                    }
                }

                if (!list.isEmpty() && list.size() >= 4) {
                    isMoreLenght = true;
                }
                if (show_subtotal) {
                    if (isMoreLenght) {
                        list.add(subtotal + "：" + goal_subtotal);
                    } else {
                        list.add(goal_subtotal);
                    }
                }

                //是否打印序号
                String index;
                // The sequence number is 1-based and followed by a dot, for example 3. for the
                // third product.
                if (show_product_order) {
                    index = String.format("%s.", i + 1);
                } else {
                    index = "";
                }

                String goods_name = "";
                // The short name replaces the full define name only when the stored preference
                // sp_print_short_name is "1" and the product has a non-empty short name.
                if ("1".equals(SpUtils.getString("sp_print_short_name")) && !TextUtils.isEmpty(item.getShort_name())) {
                    goods_name = item.getShort_name();
                } else {
                    goods_name = item.getDefine_name();
                }

                // The level name is appended with a hyphen only when it is present and the level
                // flag is on.
                if (!TextUtils.isEmpty(item.getProduct_level_name()) && show_product_level_name) {
                    goods_name = String.format("%s-%s", goods_name, item.getProduct_level_name());
                }
                helper.append(fontSize, left);
                //货品名与各列同行
                if (is_same_row) {
                    // The name is inserted as the first cell, and the header column count decides
                    // how many cells are passed, so a product row uses the same layout as the
                    // header above it.
                    list.add(0, index + goods_name);
                    if (goal_info_list.size() == 1) {
                        helper.append(index + goods_name);
                        helper.append(nextLine);
                    } else if (goal_info_list.size() == 2) {
                        helper.append(utils.saleOrderAppendAverage(list.get(0), list.get(1)));
                    } else if (goal_info_list.size() == 3) {
                        helper.append(utils.saleOrderAppendAverage(list.get(0), list.get(1), list.get(2)));
                    } else if (goal_info_list.size() == 4) {
                        helper.append(utils.saleOrderAppendAverage(list.get(0), list.get(1), list.get(2), list.get(3)));
                    } else {
                        helper.append(utils.saleOrderAppendAverage(list.get(0), list.get(1), list.get(2), list.get(3), list.get(4)));
                    }
                } else {
                    // Separate-row mode prints the numbered name alone; its values follow after
                    // the batch, source and origin lines.
                    helper.append(index + goods_name);
                    helper.append(nextLine);
                }

                String goal_batch_number;
                // Agent items use their container number and other items their batch number.
                if (item.isAgent()) {
                    goal_batch_number = item.getContainer_no();
                } else {
                    goal_batch_number = item.getBatch_number();
                }

                String tupan_number = "";
                // Disabling batch blanks it and also prevents a board number. With batch enabled,
                // the board number is added after two spaces when the board switch is on and the
                // item has one.
                if (!show_batch_number) {
                    goal_batch_number = "";
                } else {
                    if (SystemSettingsUtils.isOpenBoard() && !TextUtils.isEmpty(item.getBoard_number())) {
                        tupan_number = "  " + item.getBoard_number();
                    }
                }

                String goal_owner_name = item.getOwner_name();
                if (!show_owner_name) {
                    goal_owner_name = "";
                }
                helper.append(fontSize, left);
                // Prints when either batch or owner is non-empty, as prefix, batch, board, two
                // spaces, owner. A board number alone does not trigger the line.
                if (!TextUtils.isEmpty(goal_batch_number) || !TextUtils.isEmpty(goal_owner_name)) {
                    helper.append(String.format("%s%s%s%s", sequence_prefix, goal_batch_number, tupan_number, "  " + goal_owner_name));
                    helper.append(nextLine);
                }

                // Source-code and origin lines put sequence_prefix after the label, for example
                // 溯源码：  X9 when numbering is on.
                if (show_source_code && !TextUtils.isEmpty(item.getSource_code())) {
                    helper.append(String.format("%s：%s%s", source_code, sequence_prefix, item.getSource_code()));
                    helper.append(nextLine);
                }
                // Origin switches to the enlarged size for its own line when its print_font is
                // "1", then returns to normal.
                if (show_area && !TextUtils.isEmpty(item.getArea_name())) {
                    if ("1".equals(area_print_font)) {
                        helper.append(fontSize_large_17, left);
                    }
                    helper.append(String.format("%s：%s%s", area, sequence_prefix, item.getArea_name()));
                    helper.append(nextLine);
                    if ("1".equals(area_print_font)) {
                        helper.append(fontSize, left);
                    }
                }
                // Separate-row mode prints the value cells after the detail lines: one cell as
                // text, two or three with appendAverage, four with append. With five to seven
                // cells, the first four share a row. A fifth cell alone then prints right-aligned,
                // while six or seven cells put the fifth onward on a second aligned row.
                if (!is_same_row && !list.isEmpty()) {

                    if (list.size() == 1) {
                        helper.append(String.format("%s%s", sequence_prefix, list.get(0)));
                        helper.append(nextLine);
                    } else if (list.size() == 2) {
                        helper.append(utils.appendAverage(String.format("%s%s", sequence_prefix, list.get(0)), list.get(1)));
                    } else if (list.size() == 3) {
                        helper.append(utils.appendAverage(String.format("%s%s", sequence_prefix, list.get(0)), list.get(1), list.get(2)));
                    } else if (list.size() == 4) {
                        helper.append(utils.append(String.format("%s%s", sequence_prefix, list.get(0)), list.get(1), list.get(2), list.get(3)));
                    } else {
                        helper.append(utils.append(String.format("%s%s", sequence_prefix, list.get(0)), list.get(1), list.get(2), list.get(3)));

                        if (list.size() == 5) {
                            helper.append(fontSize, right);//右对齐
                            helper.append(list.get(4));
                            helper.append(nextLine);
                        } else if (list.size() == 6) {
                            helper.append(fontSize, left);
                            helper.append(utils.appendAverage(String.format("%s%s", sequence_prefix, list.get(4)), list.get(5)));
                        } else if (list.size() == 7) {
                            helper.append(fontSize, left);
                            helper.append(utils.appendAverage(String.format("%s%s", sequence_prefix, list.get(4)), list.get(5), list.get(6)));
                        }
                    }

                }

                // A dotted line closes the product section after the last product.
                if (i == (order.getProducts().size() - 1)) {// 最后一条数据
                    helper.append(fontSize, center);
                    helper.append(utils.appendDottedLine());
                }
            }

            //优惠金额
            helper.append(fontSize, left);
            // The discount prints only when non-zero. It draws its own closing dotted line only
            // when the 商品合计 summary, which draws one, is hidden.
            if (NumberUtils.toDouble(order.getDiscount_value()) != 0) {
                helper.append(utils.append("优惠金额", NumberUtils.toStringDecimal(order.getDiscount_value())));
                if (!show_product_subtotal) {
                    helper.append(center);
                    helper.append(utils.appendDottedLine());
                }
            }

            // Summary row: label, number of product lines with 种, the count from
            // GoodUtil.getTotalCount with 件, and the net_work weight with the unit. The selling
            // amount goes in the right column. An example is 商品合计   3种   10件/25 plus the unit.
            if (show_product_subtotal) {
                helper.append(utils.append(product_subtotal + "   " + String.format("%s种   ", order.getProducts().size())
                                + GoodUtil.getTotalCount(order.getProducts()) + "件/" + NumberUtils.toStringDecimal(net_work) + SystemSettingsUtils.INSTANCE.getWeightUnit()
                        , NumberUtils.toStringDecimal(order.getSelling_amount())));
                helper.append(center);
                helper.append(utils.appendDottedLine());
            }

            //渲染胶筐
            if (order.getMetarials().size() > 0) {
                // Basket table with a four-column header, then one row per entry with its stored
                // count, its deposit and its deposit subtotal, then a total row. The count column
                // prints the stored count string without decimal formatting.
                helper.append(fontSize, left);
                helper.append(utils.append("胶筐", "数量", "单价", "小计"));
                // totalNum sums the counts through NumberUtils.toInt, so it is an integer. The
                // deposit total in the same row comes from getDeposit_amount(), not from this
                // loop.
                int totalNum = 0;
                for (PlasticBox plasticBox : order.getMetarials()) {
                    totalNum += NumberUtils.toInt(plasticBox.getCount());
                    helper.append(utils.append(plasticBox.getName(), plasticBox.getCount(), NumberUtils.toStringDecimal(plasticBox.getDeposit()), NumberUtils.toStringDecimal(plasticBox.getDeposit_subtotal())));
                }
                helper.append(fontSize, center);
                helper.append(utils.appendDottedLine());
                helper.append(fontSize, left);
                helper.append(utils.append("合计", NumberUtils.toString(totalNum), "", NumberUtils.toStringDecimal(order.getDeposit_amount())));
                helper.append(fontSize, center);
                helper.append(utils.appendDottedLine());
            }

            // 渲染垫付费用
            if (order.getOtherAmount().size() > 0) {
                // Fee table, then a dotted line and a total row read from getOther_amount() rather
                // than summed here.
                helper.append(fontSize, left);
                helper.append(utils.append("垫付类别", "小计"));
                for (ExtraCharge extraCharge : order.getOtherAmount()) {
                    helper.append(utils.append(extraCharge.getPayment_type_name(), NumberUtils.toStringDecimal(extraCharge.getAmount())));
                }
                helper.append(fontSize, center);
                helper.append(utils.appendDottedLine());
                helper.append(utils.append("合计", NumberUtils.toStringDecimal(order.getOther_amount())));
            }

            // Amount lines from here are right-aligned. 抹零 follows its print_font; the others
            // print enlarged with a yuan suffix.
            if (show_floor) {
                if ("1".equals(floor_print_font)) {
                    helper.append(fontSize_large_17, right);//右对齐
                } else {
                    helper.append(fontSize, right);//右对齐
                }
                helper.append(String.format("%s: %s 元", floor, NumberUtils.toStringDecimal(order.getFloor_amount())));
                helper.append(nextLine);
            }

            // This line uses the fixed text 本单总金额, since no label is read for that field.
            if (show_total_amount) {
                helper.append(fontSize_large_17, right);//右对齐
                helper.append(String.format("本单总金额: %s 元", NumberUtils.toStringDecimal(order.getTotal_amount())));
                helper.append(nextLine);
            }


            if (show_service_amount) {
                helper.append(fontSize_large_17, right);//右对齐
                helper.append(String.format("%s: %s 元", service_amount, NumberUtils.toStringDecimal(order.getTotal_service_amount())));
                helper.append(nextLine);
            }

            if (show_owed_amount) {
                helper.append(fontSize_large_17, right);//右对齐
                helper.append(String.format("%s: %s 元", owed_amount, NumberUtils.toStringDecimal(order.getOwed_amount())));
                helper.append(nextLine);
            }

            // is_book is false for custom_id "0"; only then is the customer's total owed hidden.
            boolean is_book = !"0".equals(order.getCustom_id());
            if (show_total_owed && is_book) {
                helper.append(fontSize_large_17, right);//右对齐
                helper.append(String.format("%s: %s 元", total_owed, NumberUtils.toStringDecimal(order.getTotal_owed())));
                helper.append(nextLine);
            }

            // A dotted line closes the amounts block only if at least one of its lines printed; 抹零
            // alone does not count.
            if (show_total_amount || show_service_amount || show_owed_amount || (show_total_owed && is_book)) {
                helper.append(fontSize, center);
                helper.append(utils.appendDottedLine());
            }

            // Payment style and prepay print enlarged and left-aligned below the amounts; the note
            // uses its own font.
            if (show_pay_style) {
                helper.append(fontSize_large_17, left);
                helper.append(String.format("%s: %s", pay_style, order.getPay_style()));
                helper.append(nextLine);
            }

            // Prepay write-off needs its flag and an amount above zero.
            if (show_prepay) {
                if (NumberUtils.toDouble(order.getTotal_prepare_used_amount()) > 0) {
                    helper.append(fontSize_large_17, left);
                    helper.append(String.format("%s：%s元", prepay, NumberUtils.toStringDecimal(order.getTotal_prepare_used_amount())));
                    helper.append(nextLine);
                }
            }

            if (show_note) {//备注
                if ("1".equals(note_print_font)) {
                    helper.append(fontSize_large_17, left);
                } else {
                    helper.append(fontSize, left);
                }
                helper.append(String.format("%s: %s", note, order.getNote()));
                helper.append(nextLine);
            }

            // && binds tighter than ||, so this reads pay style, or prepay with a positive amount,
            // or note. A separator follows whenever any of them printed.
            if (show_pay_style || show_prepay && NumberUtils.toDouble(order.getTotal_prepare_used_amount()) > 0 || show_note) {
                helper.append(fontSize, center);
                helper.append(utils.appendDottedLine());
            }

            // When none of the amount, payment or note lines printed but a basket or fee table
            // did, one more dotted line separates those tables from the footer.
            if (!show_pay_style && !(show_prepay && NumberUtils.toDouble(order.getTotal_prepare_used_amount()) > 0)
                    && !show_note && !show_total_amount && !show_service_amount && !show_owed_amount && !(show_total_owed && is_book)
                    && (order.getOtherAmount().size() > 0 || order.getMetarials().size() > 0)) {
                helper.append(fontSize, center);
                helper.append(utils.appendDottedLine());
            }

            //底部打印
            helper.append(fontSize, left);
            // The footer contact line joins order phone and contact person in one string, followed
            // by the address and two feeds.
            helper.append(String.format("订货电话: %s", order.getTel()) + String.format("  联系人: %s", order.getCharge_user_name()));
            helper.append(nextLine);
            helper.append(String.format("地址: %s", order.getAddress()));
            helper.append(nextLine_2);
            // Custom foot text uses the enlarged size when foot_print_font is "1", then returns to
            // normal.
            if (!TextUtils.isEmpty(printSetBean.getPrint_foot_set())) {
                if ("1".equals(printSetBean.getFoot_print_font())) {
                    helper.append(fontSize_large_17, left);
                } else {
                    helper.append(fontSize, left);
                }
                helper.append(printSetBean.getPrint_foot_set());
                helper.append(fontSize, left);
                helper.append(nextLine_2);
            }
            // Support line, an explicit newline, and four line feeds in two pairs end the receipt.
            helper.append(String.format("技术支持: %s", "示例科技") + String.format("  服务热线: %s", "400-000-0000"));
            helper.append("\n");
            helper.append(nextLine_2);
            helper.append(nextLine_2);
            return helper.byte_output();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sales receipt variant in which each product's name is enlarged on its own line, and its
     * value cells are routed by per-field font. Enlarged cells print one per line; normal cells
     * print three per row. Order number, car plate, shop and similar fields print after the totals
     * instead of in the header. entity and printSetBean are dereferenced without null checks.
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
            // The TagetPrint strings hold each field's print_font. "1" moves that field to the
            // enlarged size and, for value cells, onto a line of its own.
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
            // Prepay write-off and maintainer default to hidden; every other field shows until a
            // setting row turns it off.
            String prepareUsedTitle = null;
            //维护人
            boolean showSaveUser = false;
            String saveUserTitle = null;

            // Same matching as the other templates: exact set_field_name text, and the last
            // matching row wins. A null name or show state throws NullPointerException.
            if (entity.getDetail() != null) {
                for (SaleOrderPrintSettingEntity.DetailBean detailBean : entity.getDetail()) {
                    if (detailBean.getSet_field_name().equals("客户")) {
                        showCustomer = detailBean.getShow_state().equals("1");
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
                        // The goods-total label falls back to 合计 instead of the set field name.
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

            // PrintUtils lays out columns and dotted lines; ByteHelper collects the output in call
            // order.
            PrintUtils printUtils = new PrintUtils();
            ByteHelper byteHelper = new ByteHelper();
            //打印设置名称
            if(!TextUtils.isEmpty(entity.getName())){
                // Setting name in brackets at the multiple size, skipped when the name is empty.
                byteHelper.append(fontSize_multiple, left);
                byteHelper.append(String.format("【%s】",entity.getName()));
                byteHelper.append(nextLine_2);
            }

            //打印抬头
            byteHelper.append(fontSize_large_17, center);
            // Custom head text, or the company name followed by 销售单 when none is set.
            if (!TextUtils.isEmpty(printSetBean.getPrint_head_set())){
                byteHelper.append(printSetBean.getPrint_head_set());
            }else{
                byteHelper.append(SpUtils.getString("sp_company_name") + "销售单");
            }

            byteHelper.append(nextLine);
            // Customer and trace lines print enlarged; the size is set back to normal before the
            // date rows.
            byteHelper.append(fontSize_large_17, left);
            if (showCustomer) {
                byteHelper.append(String.format("%s：%s", customerTitle, order.getCustom_name()));
                byteHelper.append(nextLine);
            }
            if (showTraceNo) {
                byteHelper.append(String.format("%s：%s", traceNoTitle, order.getTrace_no()));
                byteHelper.append(nextLine);
            }

            // Date, delivery person, payment time and print time are queued and printed two per
            // row, with an odd last entry alone. The four possible entries fit the two pair steps
            // below.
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

            // In this template the note uses its own font and prints above the product list.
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
                // xd is the 1-based product number used when numbering is on.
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
                if (!TextUtils.isEmpty(item.getProduct_level_name()) && showGrade) {
                    name = String.format("%s-%s", name, item.getProduct_level_name());
                }

                // The name line prints enlarged; the detail cells set their own size below.
                byteHelper.append(fontSize_large_17, left);
                byteHelper.append(index + name);
                byteHelper.append(nextLine);

                // isCalibForElecMode is true only when three conditions hold: the stored sell
                // template id is "2", the item is a calibration item, and compute_price_unit_id is
                // not "0". It switches the price to sales_price per compute-price unit and adds a
                // 销量 cell.
                boolean isCalibForElecMode = false;
                if ("2".equals(SystemSettingsUtils.getSellTemplateId()) && TransformUtil.INSTANCE.isCalibration(item.getIfFixed()) && !"0".equals(item.getCompute_price_unit_id())) {
                    isCalibForElecMode = true;
                }
                String batchNumer = "";
                String customNumer = "";
                String price = "";

                // Starting values: weightWithUnit holds net weight (gross minus tare) and weight
                // holds gross. weightUnit is cleared later when weights are dashed, so a dash
                // prints without a unit after it.
                String countWithUnit = NumberUtils.toStringDecimal(item.getPackageValue());
                String weightWithUnit = NumberUtils.toStringDecimal(NumberUtils.toDouble(item.getWeightWithUnit()) - NumberUtils.toDouble(item.getTareWithUnit()));
                String tareWithUnit = NumberUtils.toStringDecimal(item.getTareWithUnit());
                String weight = NumberUtils.toStringDecimal(item.getWeightWithUnit());

                String totalCommission = NumberUtils.toStringDecimal(item.getTotal_commission());
                String totalPrice = NumberUtils.toStringDecimal(item.getAmount());

                String unit = "";
                String priceUnit = "";
                String weightUnit = SystemSettingsUtils.INSTANCE.getWeightUnit();
                boolean isFixed = item.isFixed();
                // Fixed and multi-unit items: unit is unit_name for multi-unit and the package
                // unit name otherwise, and the price is unconverted. A fixed item with fixed
                // weight on dashes only tare; otherwise all weights are dashed and weightUnit is
                // emptied.
                if (isFixed || TransformUtil.INSTANCE.isFixedMultiUnit(item.getIfFixed())) {
                    if (TransformUtil.INSTANCE.isFixedMultiUnit(item.getIfFixed())) {
                        unit = item.getUnit_name();
                    } else {
                        unit = item.getPackage_unit_name();
                    }
                    priceUnit = String.format("元/%s", unit);
                    price = NumberUtils.toStringDecimal(item.getBefore_price());
                    if (item.isFixed() && SystemSettingsUtils.isOpenFixedWeight()) {
                        tareWithUnit = "-";
                    } else {
                        weightWithUnit = "-";
                        tareWithUnit = "-";
                        weightUnit = "";
                        weight = "-";
                    }
                } else if (TransformUtil.INSTANCE.isBulk(item.getIfFixed())) {
                    // Bulk items show count "-" with an empty unit, and a converted price per
                    // weight unit.
                    countWithUnit = "-";
                    priceUnit = String.format("元/%s", weightUnit);
                    price = NumberUtils.toStringDecimal(UnitUtils.INSTANCE.getPriceWithUnit(false, item.getBefore_price()));
                } else {
                    unit = item.getPackage_unit_name();
                    // Other items count in package units. In calibration electronic mode the price
                    // is sales_price per compute-price unit; otherwise it is the converted
                    // before_price per weight unit.
                    if (isCalibForElecMode) {
                        priceUnit = String.format("元/%s", item.getCompute_price_unit_name());
                        price = NumberUtils.toStringDecimal(item.getSales_price());
                    } else {
                        priceUnit = String.format("元/%s", weightUnit);
                        price = NumberUtils.toStringDecimal(UnitUtils.INSTANCE.getPriceWithUnit(false, item.getBefore_price()));
                    }
                }

                if (TransformUtil.INSTANCE.isFixedMultiUnit(item.getIfFixed()) && !"1".equals(item.getUnit_level())) {// 不是主单位不显示佣金
                    totalCommission = "0";
                }

                // Each enabled cell goes to the enlarged list or the normal list according to its
                // font, in the order quantity, gross weight, tare, net weight, price, commission.
                if (showQuantity) {
                    boolean isLargeFont = "1".equals(quantityTitleTagetPrint);
                    if (isLargeFont) {
                        xdListStringTagetPrint.add(quantityTitle + "：" + countWithUnit + unit);
                    } else {
                        xdListString.add(quantityTitle + "：" + countWithUnit + unit);
                    }
                }
                if (showWeight) {
                    boolean isLargeFont = "1".equals(weightTitleTagetPrint);
                    if (isLargeFont) {
                        xdListStringTagetPrint.add(weightTitle + "：" + weight + weightUnit);
                    } else {
                        xdListString.add(weightTitle + "：" + weight + weightUnit);
                    }
                }
                if (showSkin) {
                    boolean isLargeFont = "1".equals(skinTitleTagetPrint);
                    if (isLargeFont) {
                        xdListStringTagetPrint.add(skinTitle + "：" + tareWithUnit + weightUnit);
                    } else {
                        xdListString.add(skinTitle + "：" + tareWithUnit + weightUnit);
                    }
                }
                if (showNetWeight) {
                    boolean isLargeFont = "1".equals(netWeightTitleTagetPrint);
                    if (isLargeFont) {
                        xdListStringTagetPrint.add(netWeightTitle + "：" + weightWithUnit + weightUnit);
                    } else {
                        xdListString.add(netWeightTitle + "：" + weightWithUnit + weightUnit);
                    }
                }
                if (showPrice) {
                    boolean isLargeFont = "1".equals(priceTitleTagetPrint);
                    if (isLargeFont) {
                        xdListStringTagetPrint.add(priceTitle + "：" + price + priceUnit);
                    } else {
                        xdListString.add(priceTitle + "：" + price + priceUnit);
                    }
                }
                if (showCommission) {
                    boolean isLargeFont = "1".equals(commissionTitleTagetPrint);
                    if (isLargeFont) {
                        xdListStringTagetPrint.add(commissionTitle + "：" + totalCommission + "元");
                    } else {
                        xdListString.add(commissionTitle + "：" + totalCommission + "元");
                    }
                }
                // The sales-volume cell has no setting. It is added to the normal list whenever
                // calibration electronic mode applies, for example 销量：3 followed by the
                // compute-price unit name.
                if (isCalibForElecMode) {
                    String salesCount = NumberUtils.toStringDecimal(item.getSales_number());
                    xdListString.add(String.format("销量：%s%s", salesCount, item.getCompute_price_unit_name()));
                }
                // batchNumer carries the owner text and customNumer the batch text; both feed the
                // combined line printed below, owner first.
                if (showOwner && !TextUtils.isEmpty(item.getOwner_name())) {
                    batchNumer = ownerTitle + "：" + item.getOwner_name() + "  ";
                }

                // The batch is the container number for agent items and the batch number
                // otherwise. A board number is appended after a space when the board switch is on,
                // and nothing is added when the batch value is empty.
                if (showBatch) {
                    String batch = "";
                    if (item.isAgent()) {
                        batch = item.getContainer_no();
                    } else {
                        batch = item.getBatch_number();
                    }
                    String borderNumber = "";
                    if (SystemSettingsUtils.isOpenBoard()) {
                        if (!TextUtils.isEmpty(item.getBoard_number())) {
                            borderNumber = " " + item.getBoard_number();
                        }
                    }
                    if (!TextUtils.isEmpty(batch)) {
                        customNumer = batchTitle + "：" + batch + borderNumber + "  ";
                    }
                }
                // Source code is added only when enabled and present, with two trailing spaces
                // like the other parts.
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
                    // Indexes 0 to 2 go to the first row, 3 to 5 to the second, and the rest to
                    // the third. With at most seven normal cells (six settings plus 销量), the third
                    // row holds at most one cell.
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

                // Owner, batch and source code share one normal-size line, printed when any of
                // them is present.
                if (!TextUtils.isEmpty(batchNumer) || !TextUtils.isEmpty(customNumer) || !TextUtils.isEmpty(sourceCode)) {
                    byteHelper.append(fontSize, left);
                    byteHelper.append(String.format("%s%s%s", batchNumer, customNumer, sourceCode));
                    byteHelper.append(nextLine);
                }

                // The origin line enlarges and restores the size when its font is "1".
                if (showArea && !TextUtils.isEmpty(item.getArea_name())) {
                    boolean isLargeFont = "1".equals(areaTitleTagetPrint);
                    if (isLargeFont) {
                        byteHelper.append(fontSize_large_17, left);
                    }
                    byteHelper.append(String.format("%s：%s", areaTitle, item.getArea_name()));
                    byteHelper.append(nextLine);
                    if (isLargeFont) {
                        byteHelper.append(fontSize, left);
                    }
                }
                // The subtotal prints right-aligned from getAmount() at its configured size; the
                // next product's name sets its own size.
                if (showSubtotal) {
                    boolean isLargeFont = "1".equals(subtotalTitleTagetPrint);
                    if (isLargeFont) {
                        byteHelper.append(fontSize_large_17, right);
                    } else {
                        byteHelper.append(fontSize, right);
                    }
                    byteHelper.append(subtotalTitle + "：" + totalPrice);
                    byteHelper.append(nextLine);
                }

                // A blank line separates products. After the last product, a dotted line is drawn
                // here only when no goods total, basket table or fee table follows, since each of
                // those starts with its own separator.
                if(i != order.getProducts().size()-1){
                    byteHelper.append(nextLine);
                }else{
                    if(!showGoodsTotal && order.getMetarials().isEmpty() && order.getOtherAmount().isEmpty()){
                        byteHelper.append(fontSize, center);
                        byteHelper.append(printUtils.appendDottedLine()); //虚线
                    }
                }
            }

            // The goods total joins piece count and converted net weight with a slash, leaving out
            // either part when its value is zero. For example, 12 pieces and 30 net give 12件/30
            // plus the unit, while 0 pieces give just the weight. The amount shown is
            // before_selling_amount.
            if (showGoodsTotal) {
                byteHelper.append(fontSize, center);
                byteHelper.append(printUtils.appendDottedLine()); //虚线
                byteHelper.append(fontSize_large_17, left);
                StringBuilder sb = new StringBuilder();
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
                // The goods total is closed with a dotted line only when neither a basket table
                // nor a fee table follows.
                if(order.getMetarials().isEmpty() && order.getOtherAmount().isEmpty()){
                    byteHelper.append(fontSize, center);
                    byteHelper.append(printUtils.appendDottedLine()); //虚线
                }
            }

            // Basket table: entries are split by count sign into returns and deposits, and returns
            // are merged into deposit rows with the same metarial_id by replacing return_count.
            // The subtotal is (basket + return) x deposit, so 4 and -1 at 5 give 15.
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
                    if (NumberUtils.toDouble(ph.getCount()) < 0) {
                        phItem.setReturn_count(ph.getCount());
                        xtList.add(phItem);
                    } else {
                        phItem.setBasket_count(ph.getCount());
                        tjList.add(phItem);
                    }
                }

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
                    String totalAmountString = NumberUtils.toStringDecimal(NumberUtils.mul(NumberUtils.add(NumberUtils.toString(plasticBox.getBasket_count()), NumberUtils.toString(plasticBox.getReturn_count())), NumberUtils.toString(plasticBox.getDeposit())));
                    byteHelper.append(printUtils.append(plasticBox.getName(), NumberUtils.toStringDecimal(plasticBox.getBasket_count()), NumberUtils.toStringDecimal(plasticBox.getReturn_count()), NumberUtils.toStringDecimal(plasticBox.getDeposit()), totalAmountString));
                }
                // A closing dotted line is drawn here only when no fee table follows, because the
                // fee table opens with its own titled line.
                if(order.getOtherAmount().isEmpty()){
                    byteHelper.append(fontSize, center);
                    byteHelper.append(printUtils.appendDottedLine()); //虚线
                }
            }

            // Fee table with a titled separator, a header, one row per charge and a closing dotted
            // line; it has no total row in this template.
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

            // The rounding line is right-aligned at its configured size, with a yuan suffix.
            if (showRounding) {
                boolean isLargeFont = "1".equals(roundingTitleTagetPrint);
                if (isLargeFont) {
                    byteHelper.append(fontSize_large_17, right);
                } else {
                    byteHelper.append(fontSize, right);
                }
                byteHelper.append(String.format("%s: %s 元", roundingTitle, NumberUtils.toStringDecimal(order.getFloor_amount())));
                byteHelper.append(nextLine);
            }

            // Both lines below depend on the same total flag. The first uses the fixed text 本单总金额
            // and the second the configured label; both print getTotal_amount().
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
            // Service fee, prepay write-off and received lines are left-aligned and enlarged. The
            // received line uses getReceived_amount() directly.
            if (showService) {
                byteHelper.append(fontSize_large_17, left);
                byteHelper.append(String.format("%s: %s", serviceTitle, NumberUtils.toStringDecimal(order.getTotal_service_amount())));
                byteHelper.append(nextLine);
            }
            // The prepay line needs both its flag and an amount above zero.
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
            boolean isCustom = !"0".equals(order.getCustom_id()); //0为散客
            // This order's owed amount prints whenever enabled; the customer's total owed also
            // requires a custom_id other than "0".
            if (showOwed) {
                byteHelper.append(String.format("%s：%s", owedTitle, NumberUtils.toStringDecimal(order.getOwed_amount())));
                byteHelper.append(nextLine);
            }
            if (showTotalOwed && isCustom) {
                byteHelper.append(String.format("%s：%s", totalOwedTitle, NumberUtils.toStringDecimal(order.getTotal_owed())));
                byteHelper.append(nextLine);
            }

            // A dotted separator follows the amounts block only if at least one of its lines
            // printed; rounding alone does not trigger it.
            if (showTotalAmount || showService || (showPrepareUsed && NumberUtils.toDouble(order.getTotal_prepare_used_amount()) > 0) || showReceived || showOwed || (showTotalOwed && isCustom)) {
                byteHelper.append(fontSize, center);
                byteHelper.append(printUtils.appendDottedLine()); //虚线
            }

            // Payment style is centered, enlarged, and followed by its own separator.
            if (showPayStyle) {
                byteHelper.append(fontSize_large_17, center);
                byteHelper.append(String.format("%s: %s", payStyleTitle, order.getPay_style()));
                byteHelper.append(nextLine);

                byteHelper.append(fontSize, center);
                byteHelper.append(printUtils.appendDottedLine()); //虚线
            }


            //末尾信息
            byteHelper.append(fontSize, left);
            // Order number, shop, salesman, customer phone and warehouse are queued after the
            // totals and printed two per row. A car plate with print_font "1" prints on its own
            // enlarged line at once instead. At most six entries can be queued, which the three
            // pair steps below cover.
            List<String> bottomInfo = new ArrayList<>();
            if (showOrderNo) {
                bottomInfo.add(String.format("%s：%s", orderNoTitle, order.getOrder_no()));
            }

            if (showCarNumber) {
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

            // Customer address and maintainer lines follow the paired rows.
            if (showAddress) {
                byteHelper.append(String.format("%s：%s", addressTitle, order.getCustom_address()));
                byteHelper.append(nextLine);
            }
            if (showSaveUser) {
                byteHelper.append(String.format("%s：%s", saveUserTitle, order.getCustom_save_user()));
                byteHelper.append(nextLine);
            }


            // A blank line, then order phone, contact and address each on their own line; the
            // address is followed by two feeds.
            byteHelper.append(nextLine);

            byteHelper.append(String.format("订货电话: %s", order.getTel()));
            byteHelper.append(nextLine);

            byteHelper.append(String.format("联系人: %s", order.getCharge_user_name()));
            byteHelper.append(nextLine);

            byteHelper.append(String.format("地址: %s", order.getAddress()));
            byteHelper.append(nextLine_2);

            //打印页脚
            if (!TextUtils.isEmpty(printSetBean.getPrint_foot_set())) {
                // Footer text is enlarged when foot_print_font is "1", then the size returns to
                // normal.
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
            // The collected bytes are returned; an encoding failure returns null instead.
            byte[] data = byteHelper.byte_output();
            return data;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Compact sales receipt. Goods total and total amount print near the top. Each product gets an
     * enlarged quantity and net-weight line, a price and subtotal row, and a gross weight, tare
     * and commission row. Order details come after the totals. templateSetting may be null, which
     * keeps all defaults; printSetBean and mOrderInfo must be non-null.
     */
    public static byte[] printSellTemplateThird(SalesOrder mOrderInfo, SaleOrderPrintSettingAllEntity.PrintSetBean printSetBean,SaleOrderPrintSettingEntity templateSetting) {
        try {

            // Labels start null and are filled from matching setting rows; a shown field without a
            // row prints null as its label.
            String custom_name = null;
            String order_no_name = null;
            String car_number = null;
            String tdate = null;
            String delivery_user_name = null;
            String charge_tel = null;
            String display_paymentTime_name = null;
            String note = null;
            String shop_name = null;
            String warehouse_name = null;
            String sell_user_name = null;
            String trace_no = null;
            String received_amount = null;
            String owed_amount = null;
            String total_owed = null;

            String tare = null;
            String weight = null;
            String total_amount = null;
            String unit_price = null;
            String sub_total = null;
            String goods_total = null;
            String area = null;
            String total_service_amount = null;
            String pay_style = null;
            String floor_amount = null;
            String owner_name = null;
            String batch_number_name = null;
            String total_commission = null;
            String custom_address = null;
            String print_time = null;
            String total_prepare_used_amount = null;
            String custom_save_user = null;
            // Font choices for car number, note, rounding and origin; "1" selects the enlarged
            // size.
            String car_number_print_font = "0";
            String note_print_font = "0";
            String float_print_font = "0";
            String area_print_font = "0";
            // Show flags default to true, except prepay write-off and maintainer, which default to
            // false.
            boolean is_print_custom = true;
            boolean is_print_trace_no = true;
            boolean is_print_total_amount = true;
            boolean is_print_note = true;
            boolean is_print_serial = true;
            boolean is_print_time = true;
            boolean is_print_delivery_user_name = true;
            boolean is_print_every_total_commission = true;
            boolean is_print_display_paymentTime = true;
            boolean is_print_amount = true;
            boolean is_print_order_code = true;
            boolean is_print_car = true;
            boolean is_print_shop = true;
            boolean is_print_warehouse = true;
            boolean is_print_charge_tel = true;
            boolean is_print_sell_user_name = true;
            boolean is_print_total_net_weight = true;
            boolean is_print_total_tare = true;
            boolean is_print_total_weight = true;
            boolean is_print_total_service_amount = true;
            boolean is_print_pay_style = true;
            boolean is_print_floor_amount = true;
            boolean is_print_payment_amount = true;
            boolean is_print_owed_amount = true;
            boolean is_print_total_owed = true;
            boolean is_print_unit_price = true;
            boolean is_print_sub_total = true;
            boolean is_print_goods_total = true;
            boolean is_print_owner_name = true;
            boolean is_print_product_level_name = true;
            boolean is_print_batch_number_name = true;
            boolean is_print_print_time = true;
            boolean is_print_custom_address = true;
            boolean is_print_total_prepare_used_amount = false;
            boolean is_print_custom_save_user = false;
            boolean is_print_source_code = true;
            boolean is_print_product_area = true;
            String source_code = null;

            // Same matching as the rest of the class: exact field name, and later duplicates
            // overwrite. A null name or show state throws NullPointerException.
            if (templateSetting != null && templateSetting.getDetail() != null) {
                for (SaleOrderPrintSettingEntity.DetailBean bean : templateSetting.getDetail()) {
                    if (bean.getSet_field_name().equals("客户")) {
                        is_print_custom = bean.getShow_state().equals("1");
                        custom_name = TextUtils.isEmpty(bean.getDiy_field_name()) ? bean.getSet_field_name() : bean.getDiy_field_name();
                    }
                    if (bean.getSet_field_name().equals("流水号")) {
                        is_print_trace_no = bean.getShow_state().equals("1");
                        trace_no = TextUtils.isEmpty(bean.getDiy_field_name()) ? bean.getSet_field_name() : bean.getDiy_field_name();
                    }
                    if (bean.getSet_field_name().equals("条形码")) {
                        // 本模板读取该设置但不使用
                        bean.getShow_state().equals("1");
                        if (TextUtils.isEmpty(bean.getDiy_field_name())) {
                            bean.getSet_field_name();
                        } else {
                            bean.getDiy_field_name();
                        }
                    }


                    if (bean.getSet_field_name().equals("订单号")) {
                        is_print_order_code = bean.getShow_state().equals("1");
                        order_no_name = TextUtils.isEmpty(bean.getDiy_field_name()) ? bean.getSet_field_name() : bean.getDiy_field_name();
                    }

                    if (bean.getSet_field_name().equals("车牌")) {
                        is_print_car = bean.getShow_state().equals("1");
                        car_number = TextUtils.isEmpty(bean.getDiy_field_name()) ? bean.getSet_field_name() : bean.getDiy_field_name();
                        car_number_print_font = bean.getPrint_font();
                    }
                    if (bean.getSet_field_name().equals("门店")) {
                        is_print_shop = bean.getShow_state().equals("1");
                        shop_name = TextUtils.isEmpty(bean.getDiy_field_name()) ? bean.getSet_field_name() : bean.getDiy_field_name();
                    }
                    if (bean.getSet_field_name().equals("仓库")) {
                        is_print_warehouse = bean.getShow_state().equals("1");
                        warehouse_name = TextUtils.isEmpty(bean.getDiy_field_name()) ? bean.getSet_field_name() : bean.getDiy_field_name();
                    }
                    if (bean.getSet_field_name().equals("号码")) {
                        is_print_charge_tel = bean.getShow_state().equals("1");
                        charge_tel = TextUtils.isEmpty(bean.getDiy_field_name()) ? bean.getSet_field_name() : bean.getDiy_field_name();
                    }
                    if (bean.getSet_field_name().equals("销售员")) {
                        is_print_sell_user_name = bean.getShow_state().equals("1");
                        sell_user_name = TextUtils.isEmpty(bean.getDiy_field_name()) ? bean.getSet_field_name() : bean.getDiy_field_name();
                    }
                    if (bean.getSet_field_name().equals("日期")) {
                        is_print_time = bean.getShow_state().equals("1");
                        tdate = TextUtils.isEmpty(bean.getDiy_field_name()) ? bean.getSet_field_name() : bean.getDiy_field_name();
                    }
                    if (bean.getSet_field_name().equals("送货员")) {
                        is_print_delivery_user_name = bean.getShow_state().equals("1");
                        delivery_user_name = TextUtils.isEmpty(bean.getDiy_field_name()) ? bean.getSet_field_name() : bean.getDiy_field_name();
                    }
                    if (bean.getSet_field_name().equals("收银时间")) {
                        is_print_display_paymentTime = bean.getShow_state().equals("1");
                        display_paymentTime_name = TextUtils.isEmpty(bean.getDiy_field_name()) ? bean.getSet_field_name() : bean.getDiy_field_name();
                    }
                    if (bean.getSet_field_name().equals("备注")) {
                        is_print_note = bean.getShow_state().equals("1");
                        note = TextUtils.isEmpty(bean.getDiy_field_name()) ? bean.getSet_field_name() : bean.getDiy_field_name();
                        note_print_font = bean.getPrint_font();
                    }

                    // For sequence, level, quantity and net weight only the show flag is kept; the
                    // text printed for them is built from product data.
                    if (bean.getSet_field_name().equals("商品序号")) {
                        is_print_serial = bean.getShow_state().equals("1");
                        if (TextUtils.isEmpty(bean.getDiy_field_name())) {
                            bean.getSet_field_name();
                        } else {
                            bean.getDiy_field_name();
                        }
                    }
                    if (bean.getSet_field_name().equals("批次号")) {
                        is_print_batch_number_name = bean.getShow_state().equals("1");
                        batch_number_name = TextUtils.isEmpty(bean.getDiy_field_name()) ? bean.getSet_field_name() : bean.getDiy_field_name();
                    }
                    if (bean.getSet_field_name().equals("货主")) {
                        is_print_owner_name = bean.getShow_state().equals("1");
                        owner_name = TextUtils.isEmpty(bean.getDiy_field_name()) ? bean.getSet_field_name() : bean.getDiy_field_name();
                    }
                    if (bean.getSet_field_name().equals("等级")) {
                        is_print_product_level_name = bean.getShow_state().equals("1");
                        if (TextUtils.isEmpty(bean.getDiy_field_name())) {
                            bean.getSet_field_name();
                        } else {
                            bean.getDiy_field_name();
                        }
                    }
                    if (bean.getSet_field_name().equals("溯源码")) {
                        is_print_source_code = bean.getShow_state().equals("1");
                        source_code = TextUtils.isEmpty(bean.getDiy_field_name()) ? bean.getSet_field_name() : bean.getDiy_field_name();
                    }
                    if (bean.getSet_field_name().equals("产地")) {
                        is_print_product_area = bean.getShow_state().equals("1");
                        area = TextUtils.isEmpty(bean.getDiy_field_name()) ? bean.getSet_field_name() : bean.getDiy_field_name();
                        area_print_font = bean.getPrint_font();
                    }
                    if (bean.getSet_field_name().equals("数量")) {
                        is_print_amount = bean.getShow_state().equals("1");
                        if (TextUtils.isEmpty(bean.getDiy_field_name())) {
                            bean.getSet_field_name();
                        } else {
                            bean.getDiy_field_name();
                        }
                    }
                    if (bean.getSet_field_name().equals("净重")) {
                        is_print_total_net_weight = bean.getShow_state().equals("1");
                        if (TextUtils.isEmpty(bean.getDiy_field_name())) {
                            bean.getSet_field_name();
                        } else {
                            bean.getDiy_field_name();
                        }
                    }
                    if (bean.getSet_field_name().equals("去皮")) {
                        is_print_total_tare = bean.getShow_state().equals("1");
                        tare = TextUtils.isEmpty(bean.getDiy_field_name()) ? bean.getSet_field_name() : bean.getDiy_field_name();
                    }
                    if (bean.getSet_field_name().equals("重量")) {
                        is_print_total_weight = bean.getShow_state().equals("1");
                        weight = TextUtils.isEmpty(bean.getDiy_field_name()) ? bean.getSet_field_name() : bean.getDiy_field_name();
                    }
                    if (bean.getSet_field_name().equals("单价")) {
                        is_print_unit_price = bean.getShow_state().equals("1");
                        unit_price = TextUtils.isEmpty(bean.getDiy_field_name()) ? bean.getSet_field_name() : bean.getDiy_field_name();
                    }
                    if (bean.getSet_field_name().equals("佣金")) {
                        is_print_every_total_commission = bean.getShow_state().equals("1");
                        total_commission = TextUtils.isEmpty(bean.getDiy_field_name()) ? bean.getSet_field_name() : bean.getDiy_field_name();
                    }
                    if (bean.getSet_field_name().equals("小计")) {
                        is_print_sub_total = bean.getShow_state().equals("1");
                        sub_total = TextUtils.isEmpty(bean.getDiy_field_name()) ? bean.getSet_field_name() : bean.getDiy_field_name();
                    }
                    if (bean.getSet_field_name().equals("商品合计")) {
                        is_print_goods_total = bean.getShow_state().equals("1");
                        goods_total = TextUtils.isEmpty(bean.getDiy_field_name()) ? bean.getSet_field_name() : bean.getDiy_field_name();
                    }

                    if (bean.getSet_field_name().equals("手续费")) {
                        is_print_total_service_amount = bean.getShow_state().equals("1");
                        total_service_amount = TextUtils.isEmpty(bean.getDiy_field_name()) ? bean.getSet_field_name() : bean.getDiy_field_name();
                    }
                    if (bean.getSet_field_name().equals("抹零")) {
                        is_print_floor_amount = bean.getShow_state().equals("1");
                        floor_amount = TextUtils.isEmpty(bean.getDiy_field_name()) ? bean.getSet_field_name() : bean.getDiy_field_name();
                        float_print_font = bean.getPrint_font();
                    }
                    if (bean.getSet_field_name().equals("本单总金额")) {
                        is_print_total_amount = bean.getShow_state().equals("1");
                        total_amount = TextUtils.isEmpty(bean.getDiy_field_name()) ? bean.getSet_field_name() : bean.getDiy_field_name();
                    }
                    if (bean.getSet_field_name().equals("本单实收")) {
                        is_print_payment_amount = bean.getShow_state().equals("1");
                        received_amount = TextUtils.isEmpty(bean.getDiy_field_name()) ? bean.getSet_field_name() : bean.getDiy_field_name();
                    }
                    if (bean.getSet_field_name().equals("本单欠款")) {
                        is_print_owed_amount = bean.getShow_state().equals("1");
                        owed_amount = TextUtils.isEmpty(bean.getDiy_field_name()) ? bean.getSet_field_name() : bean.getDiy_field_name();
                    }
                    if (bean.getSet_field_name().equals("总欠款")) {
                        is_print_total_owed = bean.getShow_state().equals("1");
                        total_owed = TextUtils.isEmpty(bean.getDiy_field_name()) ? bean.getSet_field_name() : bean.getDiy_field_name();
                    }
                    if (bean.getSet_field_name().equals("付款方式")) {
                        is_print_pay_style = bean.getShow_state().equals("1");
                        pay_style = TextUtils.isEmpty(bean.getDiy_field_name()) ? bean.getSet_field_name() : bean.getDiy_field_name();
                    }
                    if (bean.getSet_field_name().equals("打印时间")) {
                        is_print_print_time = bean.getShow_state().equals("1");
                        print_time = TextUtils.isEmpty(bean.getDiy_field_name()) ? bean.getSet_field_name() : bean.getDiy_field_name();
                    }
                    if (bean.getSet_field_name().equals("客户地址")) {
                        is_print_custom_address = bean.getShow_state().equals("1");
                        custom_address = TextUtils.isEmpty(bean.getDiy_field_name()) ? bean.getSet_field_name() : bean.getDiy_field_name();
                    }
                    if (bean.getSet_field_name().equals("预收款核销")) {
                        is_print_total_prepare_used_amount = bean.getShow_state().equals("1");
                        total_prepare_used_amount = TextUtils.isEmpty(bean.getDiy_field_name()) ? bean.getSet_field_name() : bean.getDiy_field_name();
                    }
                    if (bean.getSet_field_name().equals("维护人")) {
                        is_print_custom_save_user = bean.getShow_state().equals("1");
                        custom_save_user = TextUtils.isEmpty(bean.getDiy_field_name()) ? bean.getSet_field_name() : bean.getDiy_field_name();
                    }
                }
            }

            PrintUtils util = new PrintUtils();

            ByteHelper byteHelper = new ByteHelper();

            // The setting name in brackets is skipped when templateSetting is null or its name is
            // empty.
            if (templateSetting != null && !TextUtils.isEmpty(templateSetting.getName())) {
                byteHelper.append(fontSize_multiple, left);
                byteHelper.append(String.format("【%s】", templateSetting.getName()));
                byteHelper.append(nextLine_2);
            }

            byteHelper.append(fontSize_large_17, center);
            if (!TextUtils.isEmpty(printSetBean.getPrint_head_set())) {
                byteHelper.append(printSetBean.getPrint_head_set());
            } else {
                byteHelper.append(SpUtils.getString("sp_company_name") + "销售单");
            }
            byteHelper.append(nextLine);
            byteHelper.append(fontSize_large_17, left);

            if (is_print_custom) {
                byteHelper.append(String.format("%s：%s", custom_name, mOrderInfo.getCustom_name()));
                byteHelper.append(nextLine);
            }
            if (is_print_trace_no) {
                byteHelper.append(String.format("%s：%s", trace_no, mOrderInfo.getTrace_no()));
                byteHelper.append(nextLine);
            }
            // The goods total prints enlarged as label, piece count with 件, then converted net
            // weight and unit with no separator, for example 商品合计：12件30 plus the weight unit. Both
            // parts print even when they are zero.
            if (is_print_goods_total) {
                byteHelper.append(String.format("%s：%s件%s%s", goods_total, NumberUtils.toStringDecimal(mOrderInfo.getTotal_package()), NumberUtils.toStringDecimal(UnitUtils.INSTANCE.getWeightWithUnit(mOrderInfo.getTotal_net_weight())), SystemSettingsUtils.INSTANCE.getWeightUnit()));
                byteHelper.append(nextLine);
            }
            // Total amount with a yuan suffix, enlarged.
            if (is_print_total_amount) {
                byteHelper.append(String.format("%s: %s元", total_amount, NumberUtils.toStringDecimal(mOrderInfo.getTotal_amount())));
                byteHelper.append(nextLine);
            }
            byteHelper.append(fontSize, left);
            // Note at its own font; the separator that follows opens the product list.
            if (is_print_note) {
                if ("1".equals(note_print_font)) {
                    byteHelper.append(fontSize_large_17, left);
                } else {
                    byteHelper.append(fontSize, left);
                }
                byteHelper.append(String.format("%s: %s", note, mOrderInfo.getNote()));
                byteHelper.append(nextLine);
            }
            byteHelper.append(fontSize, center);
            byteHelper.append(util.appendDottedLine());
            // Products are numbered from 1 when the sequence flag is on; names use the short name
            // only under the sp_print_short_name preference.
            for (int i = 0; i < mOrderInfo.getProducts().size(); i++) {
                GoodsItem item = mOrderInfo.getProducts().get(i);

                // 名称前的序号
                String serial = "";
                if (is_print_serial) {
                    serial = String.format("%s.", i + 1);
                }
                String define_name = "";
                if ("1".equals(SpUtils.getString("sp_print_short_name")) && !TextUtils.isEmpty(item.getShort_name())) {
                    define_name = item.getShort_name();
                } else {
                    define_name = item.getDefine_name();
                }
                if (!TextUtils.isEmpty(item.getProduct_level_name()) && is_print_product_level_name) {
                    define_name = String.format("%s-%s", define_name, item.getProduct_level_name());
                }
                // The name line is enlarged, and the quantity line below stays enlarged until the
                // size is reset to normal.
                byteHelper.append(fontSize_large_17, left);
                byteHelper.append(serial + define_name);
                byteHelper.append(nextLine);

                // Starting values: amount from package value, net as gross minus tare, tare and
                // gross as stored, and commission as the raw string without decimal formatting.
                String amount = NumberUtils.toStringDecimal(item.getPackageValue());
                String net_weight = NumberUtils.toStringDecimal(NumberUtils.toDouble(item.getWeightWithUnit()) - NumberUtils.toDouble(item.getTareWithUnit()));
                String tare_value = NumberUtils.toStringDecimal(item.getTareWithUnit());
                String weight_value = NumberUtils.toStringDecimal(item.getWeightWithUnit());
                String commission = item.getTotal_commission();
                String sub_total_amount = NumberUtils.toStringDecimal(item.getAmount());
                String price;
                String price_unit;
                // 去皮只在按重量计价时打印
                String tare_show = "";

                // Multi-unit items are priced per unit_name and blank both weights. Bulk items
                // blank the amount and keep tare for the tare cell. Fixed items are priced per
                // package unit and blank weights when fixed weight is off. Others use the
                // converted price per weight unit and keep tare.
                if (TransformUtil.INSTANCE.isFixedMultiUnit(item.getIfFixed())) {
                    price = NumberUtils.toStringDecimal(item.getBefore_price());
                    price_unit = item.getUnit_name();
                    net_weight = "";
                    weight_value = "";
                } else if (TransformUtil.INSTANCE.isBulk(item.getIfFixed())) {
                    price = NumberUtils.toStringDecimal(UnitUtils.INSTANCE.getPriceWithUnit(false, item.getBefore_price()));
                    price_unit = SystemSettingsUtils.INSTANCE.getWeightUnit();
                    amount = "";
                    tare_show = tare_value;
                } else if (TransformUtil.INSTANCE.isFixed(item.getIfFixed())) {
                    price = NumberUtils.toStringDecimal(item.getBefore_price());
                    price_unit = item.getPackage_unit_name();
                    if (!SystemSettingsUtils.isOpenFixedWeight()) {
                        net_weight = "";
                        weight_value = "";
                    }
                } else {
                    price = NumberUtils.toStringDecimal(UnitUtils.INSTANCE.getPriceWithUnit(false, item.getBefore_price()));
                    price_unit = SystemSettingsUtils.INSTANCE.getWeightUnit();
                    tare_show = tare_value;
                }

                // Multi-unit items not on unit level "1" show a commission of 0.
                if (TransformUtil.INSTANCE.isFixedMultiUnit(item.getIfFixed()) && !"1".equals(item.getUnit_level())) {
                    commission = "0";
                }

                // 数量 净重
                String amount_net_weight = "";
                // With quantity and net weight both on: multi-unit prints amount and unit, and
                // bulk prints net weight only. Fixed prints amount and package unit, plus a slash
                // and net weight when fixed weight is on. Others print both, for example 3 plus
                // package unit, a slash, then 24.5 plus the weight unit.
                if (is_print_amount && is_print_total_net_weight) {
                    if (TransformUtil.INSTANCE.isFixedMultiUnit(item.getIfFixed())) {
                        amount_net_weight = amount + price_unit;
                    } else if (TransformUtil.INSTANCE.isFixed(item.getIfFixed())) {
                        amount_net_weight = amount + item.getPackage_unit_name();
                        if (SystemSettingsUtils.isOpenFixedWeight()) {
                            amount_net_weight += "/" + net_weight + SystemSettingsUtils.INSTANCE.getWeightUnit();
                        }
                    } else if (TransformUtil.INSTANCE.isBulk(item.getIfFixed())) {
                        amount_net_weight = net_weight + SystemSettingsUtils.INSTANCE.getWeightUnit();
                    } else {
                        amount_net_weight = amount + item.getPackage_unit_name() + "/" + net_weight + SystemSettingsUtils.INSTANCE.getWeightUnit();
                    }
                } else if (is_print_amount && !TransformUtil.INSTANCE.isBulk(item.getIfFixed())) {
                    if (TransformUtil.INSTANCE.isFixedMultiUnit(item.getIfFixed())) {
                        amount_net_weight = String.format("%s%s", amount, price_unit);
                    } else {
                        amount_net_weight = String.format("%s%s", amount, item.getPackage_unit_name());
                    }
                } else if (is_print_total_net_weight) {
                    if (TransformUtil.INSTANCE.isCalibration(item.getIfFixed()) || TransformUtil.INSTANCE.isBulk(item.getIfFixed())) {
                        amount_net_weight = String.format("%s%s", net_weight, SystemSettingsUtils.INSTANCE.getWeightUnit());
                    } else if (TransformUtil.INSTANCE.isFixed(item.getIfFixed())) {
                        if (SystemSettingsUtils.isOpenFixedWeight()) {
                            amount_net_weight = String.format("%s%s", net_weight, SystemSettingsUtils.INSTANCE.getWeightUnit());
                        }
                    }
                }

                // The line is skipped when nothing was built, for example for a bulk item when
                // only quantity is enabled.
                if (!TextUtils.isEmpty(amount_net_weight)) {
                    byteHelper.append(amount_net_weight);
                    byteHelper.append(nextLine);
                }
                byteHelper.append(fontSize, left);
                // 单价 小计
                String price_total_amount = String.format("%s：%s元/%s", unit_price, price, price_unit);
                String sub_total_total_amount = String.format("%s：%s元", sub_total, sub_total_amount);
                // Price and subtotal share a two-column row when both are on; either one alone
                // takes a line.
                if (is_print_unit_price && is_print_sub_total) {
                    byteHelper.append(util.appendAverage(price_total_amount, sub_total_total_amount));
                } else if (is_print_unit_price) {
                    byteHelper.append(price_total_amount);
                    byteHelper.append(nextLine);
                } else if (is_print_sub_total) {
                    byteHelper.append(sub_total_total_amount);
                    byteHelper.append(nextLine);
                }
                // 毛重 去皮 佣金
                String weight_str = String.format("%s：%s%s", weight, weight_value, SystemSettingsUtils.INSTANCE.getWeightUnit());
                // The weight, tare and commission strings are built for every product; the
                // conditions below decide which of them print.
                String tare_str = String.format("%s：%s%s", tare, tare_show, SystemSettingsUtils.INSTANCE.getWeightUnit());
                String commission_str = String.format("%s：%s元", total_commission, commission);

                // With all three enabled, bulk and calibration items print the three cells in one
                // row, and other items print only the commission. The following branches cover the
                // pairs and singles the same way: weight and tare print only for bulk and
                // calibration items.
                if (is_print_total_weight && is_print_total_tare && is_print_every_total_commission) {
                    if (TransformUtil.INSTANCE.isBulk(item.getIfFixed()) || TransformUtil.INSTANCE.isCalibration(item.getIfFixed())) {
                        byteHelper.append(util.appendAverage(weight_str, tare_str, commission_str));
                    } else {
                        byteHelper.append(commission_str);
                        byteHelper.append(nextLine);
                    }
                } else if (is_print_total_weight && is_print_total_tare && (TransformUtil.INSTANCE.isBulk(item.getIfFixed()) || TransformUtil.INSTANCE.isCalibration(item.getIfFixed()))) {
                    byteHelper.append(util.append(weight_str, tare_str));
                } else if (is_print_total_weight && is_print_every_total_commission) {
                    if (TransformUtil.INSTANCE.isBulk(item.getIfFixed()) || TransformUtil.INSTANCE.isCalibration(item.getIfFixed())) {
                        byteHelper.append(util.append(weight_str, commission_str));
                    } else {
                        byteHelper.append(commission_str);
                        byteHelper.append(nextLine);
                    }
                } else if (is_print_total_tare && is_print_every_total_commission) {
                    if (TransformUtil.INSTANCE.isBulk(item.getIfFixed()) || TransformUtil.INSTANCE.isCalibration(item.getIfFixed())) {
                        byteHelper.append(util.append(tare_str, commission_str));
                    } else {
                        byteHelper.append(commission_str);
                        byteHelper.append(nextLine);
                    }
                } else if (is_print_total_weight && (TransformUtil.INSTANCE.isBulk(item.getIfFixed()) || TransformUtil.INSTANCE.isCalibration(item.getIfFixed()))) {
                    byteHelper.append(weight_str);
                    byteHelper.append(nextLine);
                } else if (is_print_total_tare && (TransformUtil.INSTANCE.isBulk(item.getIfFixed()) || TransformUtil.INSTANCE.isCalibration(item.getIfFixed()))) {
                    byteHelper.append(tare_str);
                    byteHelper.append(nextLine);
                } else if (is_print_every_total_commission) {
                    byteHelper.append(commission_str);
                    byteHelper.append(nextLine);
                }

                // 货主 批次号 溯源码

                String owner_name_str = "";
                // Owner, batch with an optional board number, and source code join on one
                // normal-size line when any of them is present.
                if (is_print_owner_name && !TextUtils.isEmpty(item.getOwner_name())) {
                    owner_name_str = owner_name + "：" + item.getOwner_name() + "  ";
                }
                String batch_number = "";
                if (is_print_batch_number_name) {
                    batch_number = item.isAgent() ? item.getContainer_no() : item.getBatch_number();
                    String board_number = "";
                    if (SystemSettingsUtils.isOpenBoard() && !TextUtils.isEmpty(item.getBoard_number())) {
                        board_number = " " + item.getBoard_number();
                    }
                    if (!TextUtils.isEmpty(batch_number)) {
                        batch_number = batch_number_name + "：" + batch_number + board_number + "  ";
                    }
                }
                String source_code_str = "";
                if (is_print_source_code && !TextUtils.isEmpty(item.getSource_code())) {
                    source_code_str = source_code + "：" + item.getSource_code() + "  ";
                }

                if (!TextUtils.isEmpty(owner_name_str) || !TextUtils.isEmpty(batch_number) || !TextUtils.isEmpty(source_code_str)) {
                    byteHelper.append(fontSize, left);
                    byteHelper.append(String.format("%s%s%s", owner_name_str, batch_number, source_code_str));
                    byteHelper.append(nextLine);
                }

                if (is_print_product_area && !TextUtils.isEmpty(item.getArea_name())) {
                    if ("1".equals(area_print_font)) {
                        byteHelper.append(fontSize_large_17, left);
                    }
                    String area_str = String.format("%s：%s", area, item.getArea_name());
                    byteHelper.append(area_str);
                    byteHelper.append(nextLine);

                    if ("1".equals(area_print_font)) {
                        byteHelper.append(fontSize, left);
                    }
                }

                // After the last product, a dotted line closes the list only when no basket or fee
                // table follows.
                if (i == mOrderInfo.getProducts().size() - 1 && mOrderInfo.getMetarials().isEmpty() && mOrderInfo.getOtherAmount().isEmpty()) {
                    byteHelper.append(fontSize, center);
                    byteHelper.append(util.appendDottedLine());
                }
            }

            // Basket table built the same way as in the other templates. Entries are split by
            // count sign, returns are merged into deposit rows by metarial_id, and the subtotal is
            // (deposit count + return count) x deposit.
            if (mOrderInfo.getMetarials().size() > 0) {
                byteHelper.append(fontSize, left);
                byteHelper.append(util.appendDottedLine(" 押退筐明细 "));
                // 押退整合
                List<PlasticBox> deposits = new ArrayList<>();
                List<PlasticBox> returns = new ArrayList<>();
                for (PlasticBox plasticBox : mOrderInfo.getMetarials()) {
                    PlasticBox data = new PlasticBox();
                    data.setMetarial_id(plasticBox.getMetarial_id());
                    data.setName(plasticBox.getName());
                    data.setDeposit(plasticBox.getDeposit());
                    if (NumberUtils.toDouble(plasticBox.getCount()) < 0) {
                        data.setReturn_count(plasticBox.getCount());
                        returns.add(data);
                    } else {
                        data.setBasket_count(plasticBox.getCount());
                        deposits.add(data);
                    }
                }
                for (PlasticBox bean : returns) {
                    if (deposits.isEmpty()) {
                        deposits.add(bean);
                    } else {
                        int index = -1;
                        boolean is_list_exist = false;
                        for (int k = 0; k < deposits.size(); k++) {
                            if (bean.getMetarial_id().equals(deposits.get(k).getMetarial_id())) {
                                is_list_exist = true;
                                index = k;
                                break;
                            }
                        }

                        if (is_list_exist) {
                            deposits.get(index).setReturn_count(bean.getReturn_count());
                        } else {
                            deposits.add(bean);
                        }
                    }
                }

                byteHelper.append(util.append("名称", "押筐", "退筐", "单价", "小计"));
                for (PlasticBox bean : deposits) {
                    byteHelper.append(util.append(bean.getName(), NumberUtils.toStringDecimal(bean.getBasket_count()), NumberUtils.toStringDecimal(bean.getReturn_count()),
                            NumberUtils.toStringDecimal(bean.getDeposit()), NumberUtils.toStringDecimal(NumberUtils.mul(NumberUtils.add(NumberUtils.toString(bean.getBasket_count()), NumberUtils.toString(bean.getReturn_count())), NumberUtils.toString(bean.getDeposit())))));
                }

                // A dotted line is drawn here only when no fee table follows, since that table
                // opens with its own titled separator.
                if (mOrderInfo.getOtherAmount().isEmpty()) {
                    byteHelper.append(fontSize, center);
                    byteHelper.append(util.appendDottedLine());
                }
            }

            if (mOrderInfo.getOtherAmount().size() > 0) {
                byteHelper.append(fontSize, left);
                byteHelper.append(util.appendDottedLine(" 垫付费用 "));
                byteHelper.append(util.append("垫付类别", "小计"));
                for (ExtraCharge bean : mOrderInfo.getOtherAmount()) {
                    byteHelper.append(util.append(bean.getPayment_type_name(), NumberUtils.toStringDecimal(bean.getAmount())));
                }

                byteHelper.append(fontSize, center);
                byteHelper.append(util.appendDottedLine());
            }

            // Service fee, rounding, prepay write-off and received amount follow the product
            // tables; the total amount was already printed near the top.
            if (is_print_total_service_amount) {
                byteHelper.append(fontSize_large_17, left);
                byteHelper.append(String.format("%s: %s", total_service_amount, NumberUtils.toStringDecimal(mOrderInfo.getTotal_service_amount())));
                byteHelper.append(nextLine);
            }

            // Rounding uses its font choice, left-aligned with a full-width colon.
            if (is_print_floor_amount) {
                if ("1".equals(float_print_font)) {
                    byteHelper.append(fontSize_large_17, left);
                } else {
                    byteHelper.append(fontSize, left);
                }
                byteHelper.append(String.format("%s：%s", floor_amount, NumberUtils.toStringDecimal(mOrderInfo.getFloor_amount())));
                byteHelper.append(nextLine);
            }

            if (is_print_total_prepare_used_amount && NumberUtils.toDouble(mOrderInfo.getTotal_prepare_used_amount()) > 0) {
                byteHelper.append(fontSize_large_17, left);
                byteHelper.append(String.format("%s：%s", total_prepare_used_amount, NumberUtils.toStringDecimal(mOrderInfo.getTotal_prepare_used_amount())));
                byteHelper.append(nextLine);
            }

            if (is_print_payment_amount) {
                byteHelper.append(fontSize_large_17, left);
                byteHelper.append(String.format("%s: %s", received_amount, NumberUtils.toStringDecimal(mOrderInfo.getReceived_amount())));
                byteHelper.append(nextLine);
            }
            byteHelper.append(fontSize_large_17, left);
            // printOwedAmount gates only the customer's total owed; it is false when custom_id is
            // "0".
            boolean printOwedAmount = !"0".equals(mOrderInfo.getCustom_id());
            if (is_print_owed_amount) {
                byteHelper.append(String.format("%s：%s", owed_amount, NumberUtils.toStringDecimal(mOrderInfo.getOwed_amount())));
                byteHelper.append(nextLine);
            }
            if (is_print_total_owed && printOwedAmount) {
                byteHelper.append(String.format("%s：%s", total_owed, NumberUtils.toStringDecimal(mOrderInfo.getTotal_owed())));
                byteHelper.append(nextLine);
            }

            // A dotted line follows the amounts if any of them printed; rounding alone does not
            // trigger it.
            if (is_print_total_service_amount || (is_print_total_prepare_used_amount && NumberUtils.toDouble(mOrderInfo.getTotal_prepare_used_amount()) > 0) || is_print_payment_amount || is_print_owed_amount || (is_print_total_owed && printOwedAmount)) {
                byteHelper.append(fontSize, center);
                byteHelper.append(util.appendDottedLine());
            }

            if (is_print_pay_style) {
                byteHelper.append(fontSize_large_17, center);
                // 付款方式
                byteHelper.append(String.format("%s: %s", pay_style, mOrderInfo.getPay_style()));
                byteHelper.append(nextLine);

                byteHelper.append(fontSize, center);
                byteHelper.append(util.appendDottedLine());
            }
            byteHelper.append(fontSize, left);
            // 两项一行打印：订单号、门店、日期、送货员、收银时间、车牌（大字时单独一行）、打印时间、销售员、号码、仓库
            List<String> data = new ArrayList<>();

            // Order details are queued in this order: order number, shop, date, delivery person,
            // payment time, car, print time, salesman, phone, warehouse. They print two per row;
            // an enlarged car plate prints at once on its own line instead.
            if (is_print_order_code) {
                data.add(String.format("%s：%s", order_no_name, mOrderInfo.getOrder_no()));
            }

            if (is_print_shop) {
                data.add(String.format("%s：%s", shop_name, mOrderInfo.getShop_name()));
            }

            if (is_print_time) {
                data.add(String.format("%s：%s", tdate, mOrderInfo.getTdate()));
            }

            if (is_print_delivery_user_name) {
                data.add(String.format("%s：%s", delivery_user_name, mOrderInfo.getDelivery_user_name()));
            }

            if (is_print_display_paymentTime) {
                data.add(String.format("%s：%s", display_paymentTime_name, mOrderInfo.getPayment_time()));
            }

            if (is_print_car) {
                if ("1".equals(car_number_print_font)) {
                    byteHelper.append(fontSize_large_17, left);
                    byteHelper.append(String.format("%s：%s", car_number, mOrderInfo.getCar_number()));
                    byteHelper.append(nextLine);
                    byteHelper.append(fontSize, left);
                } else {
                    data.add(String.format("%s：%s", car_number, mOrderInfo.getCar_number()));
                }
            }

            if (is_print_print_time) {
                data.add(String.format("%s：%s", print_time, DateUtils.getTodaySecond()));
            }

            if (is_print_sell_user_name) {
                data.add(String.format("%s：%s", sell_user_name, mOrderInfo.getSell_user_name()));
            }

            if (is_print_charge_tel) {
                data.add(String.format("%s：%s", charge_tel, mOrderInfo.getCustom_phone()));
            }

            if (is_print_warehouse) {
                data.add(String.format("%s：%s", warehouse_name, mOrderInfo.getWarehouse_name()));
            }

            //打印
            if (!data.isEmpty()) {
                // Pairs entries 0-1, 2-3 and so on, with an odd last entry alone; the ten possible
                // entries fit the five steps.
                if (data.size() == 1) {
                    byteHelper.append(data.get(0));
                    byteHelper.append(nextLine);
                } else {
                    byteHelper.append(util.append(data.get(0), data.get(1)));
                }
                if (data.size() > 2) {
                    if (data.size() == 3) {
                        byteHelper.append(data.get(2));
                        byteHelper.append(nextLine);
                    } else {
                        byteHelper.append(util.append(data.get(2), data.get(3)));
                    }
                }
                if (data.size() > 4) {
                    if (data.size() == 5) {
                        byteHelper.append(data.get(4));
                        byteHelper.append(nextLine);
                    } else {
                        byteHelper.append(util.append(data.get(4), data.get(5)));
                    }
                }
                if (data.size() > 6) {
                    if (data.size() == 7) {
                        byteHelper.append(data.get(6));
                        byteHelper.append(nextLine);
                    } else {
                        byteHelper.append(util.append(data.get(6), data.get(7)));
                    }
                }
                if (data.size() > 8) {
                    if (data.size() == 9) {
                        byteHelper.append(data.get(8));
                        byteHelper.append(nextLine);
                    } else {
                        byteHelper.append(util.append(data.get(8), data.get(9)));
                    }
                }
            }

            //客户地址
            if (is_print_custom_address) {
                byteHelper.append(String.format("%s：%s", custom_address, mOrderInfo.getCustom_address()));
                byteHelper.append(nextLine);
            }

            //维护人
            if (is_print_custom_save_user) {
                byteHelper.append(String.format("%s：%s", custom_save_user, mOrderInfo.getCustom_save_user()));
                byteHelper.append(nextLine);
            }

            // A dotted line closes the details when any queued row, the address or the maintainer
            // printed.
            if (!data.isEmpty() || is_print_custom_address || is_print_custom_save_user) {
                byteHelper.append(fontSize, center);
                byteHelper.append(util.appendDottedLine());
            }
            byteHelper.append(fontSize, left);
            // Order phone and contact person share one two-column row.
            byteHelper.append(util.append(String.format("订货电话: %s", mOrderInfo.getTel()), String.format("联系人: %s", mOrderInfo.getCharge_user_name())));
            byteHelper.append(nextLine);
            if (!TextUtils.isEmpty(printSetBean.getPrint_foot_set())) {
                if ("1".equals(printSetBean.getFoot_print_font())) {
                    byteHelper.append(fontSize_large_17, left);
                } else {
                    byteHelper.append(fontSize, left);
                }
                byteHelper.append(printSetBean.getPrint_foot_set());
                byteHelper.append(fontSize, left);
                byteHelper.append(nextLine_2);
            }
            // Support line, then four line feeds end the receipt.
            byteHelper.append(String.format("技术支持: %s", "示例科技") + String.format("  服务热线: %s", "400-000-0000") + "\n");
            byteHelper.append(nextLine_2);
            byteHelper.append(nextLine_2);
            return byteHelper.byte_output();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 第四种销售小票模板
     */
    public static byte[] printSellTemplateFourth(SalesOrder mSalesOrder, SaleOrderPrintSettingAllEntity.PrintSetBean bean,SaleOrderPrintSettingEntity mSetEntity) {
        // Fourth sales layout. The top block holds customer, trace, goods total and total amount.
        // Each product then gets an enlarged quantity and subtotal row, a price and commission
        // row, a gross and tare row for weighed items, and a detail line; order details follow the
        // totals. mSetEntity may be null; bean and mSalesOrder must be non-null.
        try {
            // defaultName receives the stored company name only when no custom head text is set.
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
            // Font choices for origin, note and car plate; "1" selects the enlarged size.
            String areaPrintFont = "0";
            String noteFont = "0";
            String carFont = "0";
            // Every field shows by default except prepay write-off.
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
            // Reads each setting row's show flag and label by exact field name. Later duplicates
            // overwrite earlier ones, and a null name or state throws NullPointerException.
            if (mSetEntity != null && mSetEntity.getDetail() != null) {
                for (SaleOrderPrintSettingEntity.DetailBean detailBean : mSetEntity.getDetail()) {
                    if (detailBean.getSet_field_name().equals("客户")) {
                        customShow = (detailBean.getShow_state().equals("1"));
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
            // The setting name in brackets is skipped for a null entity or an empty name.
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
                // The head falls back to the company name followed by 销售单.
                defaultName = SpUtils.getString("sp_company_name");
                byteHelper.append(String.format("%s销售单", defaultName));
            }
            byteHelper.append(nextLine);

            // Customer, trace, goods total and total amount print enlarged at the top.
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
            // Goods total: piece count with 件, then converted net weight and unit with no
            // separator, for example 12件30 plus the weight unit.
            if (totalGoodsShow) {
                byteHelper.append(String.format("%s：%s件%s%s", totalGoodsLabel, NumberUtils.toStringDecimal(mSalesOrder.getTotal_package()), NumberUtils.toStringDecimal(UnitUtils.INSTANCE.getWeightWithUnit(mSalesOrder.getTotal_net_weight())), SystemSettingsUtils.INSTANCE.getWeightUnit()));
                byteHelper.append(nextLine);
            }
            if (totalAmountShow) {
                byteHelper.append(String.format("%s: %s元", totalAmountLabel, NumberUtils.toStringDecimal(mSalesOrder.getTotal_amount())));
                byteHelper.append(nextLine);
            }
            // Note at its own font, then the separator that opens the products.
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
            for (int i = 0; i < mSalesOrder.getProducts().size(); i++) {
                GoodsItem product = mSalesOrder.getProducts().get(i);
                // The sequence prefix is the 1-based number and a dot, or empty when numbering is
                // off.
                String seqStr = seqShow ? String.format("%s.", i + 1) : "";
                String nameStr;
                // The short name is used only under the sp_print_short_name preference and when
                // present; a present, enabled level is joined with a hyphen.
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
                // The name line is enlarged, and the quantity and subtotal row after it stays
                // enlarged.
                byteHelper.append(seqStr + nameStr);
                byteHelper.append(nextLine);

                // Starting values: package count, net weight as gross minus tare, tare, gross, the
                // raw commission string and the formatted subtotal.
                String packageStr = NumberUtils.toStringDecimal(product.getPackageValue());
                String netWeightStr = NumberUtils.toStringDecimal(NumberUtils.toDouble(product.getWeightWithUnit()) - NumberUtils.toDouble(product.getTareWithUnit()));
                String skinStr = NumberUtils.toStringDecimal(product.getTareWithUnit());
                String weightStr = NumberUtils.toStringDecimal(product.getWeightWithUnit());
                String commissionStr = product.getTotal_commission();
                String subtotalStr = NumberUtils.toStringDecimal(product.getAmount());
                String priceStr;
                String unitName;
                // Multi-unit: unit_name and unconverted price, with all weights blank.
                if (TransformUtil.INSTANCE.isFixedMultiUnit(product.getIfFixed())) {
                    unitName = product.getUnit_name();
                    priceStr = NumberUtils.toStringDecimal(product.getBefore_price());
                    netWeightStr = "";
                    skinStr = "";
                    weightStr = "";
                } else if (TransformUtil.INSTANCE.isBulk(product.getIfFixed())) {
                    // Bulk: no package count, and the price converted per weight unit.
                    packageStr = "";
                    unitName = SystemSettingsUtils.INSTANCE.getWeightUnit();
                    priceStr = NumberUtils.toStringDecimal(UnitUtils.INSTANCE.getPriceWithUnit(false, product.getBefore_price()));
                } else if (TransformUtil.INSTANCE.isFixed(product.getIfFixed())) {
                    // Fixed: package unit and unconverted price. Weights are blank when fixed
                    // weight is off; otherwise only tare is blank.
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
                    // Other types: converted price per weight unit, with all values kept.
                    unitName = SystemSettingsUtils.INSTANCE.getWeightUnit();
                    priceStr = NumberUtils.toStringDecimal(UnitUtils.INSTANCE.getPriceWithUnit(false, product.getBefore_price()));
                }
                // 多单位商品非一级单位时佣金显示为0
                if (TransformUtil.INSTANCE.isFixedMultiUnit(product.getIfFixed()) && !"1".equals(product.getUnit_level())) {
                    commissionStr = "0";
                }
                // numberStr combines quantity and net weight as printSellTemplateThird does, and
                // stays empty when neither applies. For a weighed item with both flags on it reads
                // 3 plus package unit, a slash, then 24.5 plus the weight unit.
                String numberStr = "";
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
                    // Quantity alone, except for bulk items, whose package count is blank.
                    if (TransformUtil.INSTANCE.isFixedMultiUnit(product.getIfFixed())) {
                        numberStr = String.format("%s%s", packageStr, unitName);
                    } else {
                        numberStr = String.format("%s%s", packageStr, product.getPackage_unit_name());
                    }
                } else if (netWeightShow) {
                    // Net weight alone: calibration and bulk items, and fixed items only when
                    // fixed weight is on.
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
                // With a quantity text and subtotal on, both share an enlarged two-column row
                // through appendAverageLager; the subtotal has a yuan suffix and no label. Either
                // one alone takes its own line.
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
                // The size returns to normal for price and commission.
                byteHelper.append(fontSize, left);
                // Price carries yuan per unitName; commission carries yuan. With both enabled they
                // share a row; either alone takes a line.
                if (priceShow && commissionShow) {
                    byteHelper.append(printUtils.appendAverage(String.format("%s：%s元/%s", priceLabel, priceStr, unitName), String.format("%s：%s元", commissionLabel, commissionStr)));
                } else if (priceShow) {
                    byteHelper.append(String.format("%s：%s元/%s", priceLabel, priceStr, unitName));
                    byteHelper.append(nextLine);
                } else if (commissionShow) {
                    byteHelper.append(String.format("%s：%s元", commissionLabel, commissionStr));
                    byteHelper.append(nextLine);
                }
                // Gross weight and tare print only for bulk and calibration items; for other types
                // these branches print nothing even when the fields are enabled.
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

                // Owner, batch with board, and source code join on one line when any is present;
                // the batch uses the container number for agent items.
                String ownerStr = "";
                if (ownerShow && !TextUtils.isEmpty(product.getOwner_name())) {
                    ownerStr = ownerLabel + "：" + product.getOwner_name() + "  ";
                }
                String infoStr = "";
                if (batchShow) {
                    if (product.isAgent()) {
                        infoStr = product.getContainer_no();
                    } else {
                        infoStr = product.getBatch_number();
                    }
                    boolean open = SystemSettingsUtils.isOpenBoard();
                    // The board number is appended after a space only with the board switch on and
                    // a non-empty board number.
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
                // The origin line enlarges and restores the size when its font is "1".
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
                // After the last product, the list is closed with a dotted line only when no
                // basket or fee table follows.
                if (i == mSalesOrder.getProducts().size() - 1 && mSalesOrder.getMetarials().isEmpty() && mSalesOrder.getOtherAmount().isEmpty()) {
                    byteHelper.append(fontSize, center);
                    byteHelper.append(printUtils.appendDottedLine());
                }
            }
            // Basket table: entries are split by count sign and returns are merged into deposits
            // by metarial_id. A later return of the same material replaces the earlier return
            // count.
            if (mSalesOrder.getMetarials().size() > 0) {
                byteHelper.append(fontSize, left);
                byteHelper.append(printUtils.appendDottedLine(" 押退筐明细 "));
                List<PlasticBox> returnPlastics = new ArrayList<>();
                List<PlasticBox> borrowPlastics = new ArrayList<>();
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
                    // The subtotal is (deposit count + return count) x deposit, so 6 deposited and
                    // -2 returned at 10 give 40.
                    byteHelper.append(printUtils.append(mPlasticBox.getName(), NumberUtils.toStringDecimal(mPlasticBox.getBasket_count()),
                            NumberUtils.toStringDecimal(mPlasticBox.getReturn_count()),
                            NumberUtils.toStringDecimal(mPlasticBox.getDeposit()),
                            NumberUtils.toStringDecimal(NumberUtils.mul(NumberUtils.add(NumberUtils.toString(mPlasticBox.getBasket_count()), NumberUtils.toString(mPlasticBox.getReturn_count())), NumberUtils.toString(mPlasticBox.getDeposit())))
                    ));
                }
                // A dotted line is drawn here only when no fee table follows.
                if (mSalesOrder.getOtherAmount().isEmpty()) {
                    byteHelper.append(fontSize, center);
                    byteHelper.append(printUtils.appendDottedLine());
                }
            }
            // Fee table with a titled separator and a closing dotted line.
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
            // Amount lines are enlarged: service fee, prepay write-off when positive, received
            // amount, owed, and the customer's total owed unless custom_id is "0".
            if (serviceFeeShow) {
                byteHelper.append(fontSize_large_17, left);
                byteHelper.append(String.format("%s: %s", serviceFeeLabel, NumberUtils.toStringDecimal(mSalesOrder.getTotal_service_amount())));
                byteHelper.append(nextLine);
            }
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
            // owerShow is false for custom_id "0"; it gates only the total owed line.
            boolean owerShow = !"0".equals(mSalesOrder.getCustom_id());
            if (owedShow) {
                byteHelper.append(String.format("%s：%s", owedLabel, NumberUtils.toStringDecimal(mSalesOrder.getOwed_amount())));
                byteHelper.append(nextLine);
            }
            if (totalOwedShow && owerShow) {
                byteHelper.append(String.format("%s：%s", totalOwedLabel, NumberUtils.toStringDecimal(mSalesOrder.getTotal_owed())));
                byteHelper.append(nextLine);
            }
            // A dotted line follows the amounts when any of them printed.
            if (serviceFeeShow ||
                    (prepayShow && NumberUtils.toDouble(mSalesOrder.getTotal_prepare_used_amount()) > 0) ||
                    receivedShow || owedShow ||
                    (totalOwedShow && owerShow)) {
                byteHelper.append(fontSize, center);
                byteHelper.append(printUtils.appendDottedLine());
            }
            // Payment style is centered and enlarged, with its own separator.
            if (payStyleShow) {
                byteHelper.append(fontSize_large_17, center);
                byteHelper.append(String.format("%s: %s", payStyleLabel, mSalesOrder.getPay_style()));
                byteHelper.append(nextLine);
                byteHelper.append(fontSize, center);
                byteHelper.append(printUtils.appendDottedLine());
            }
            byteHelper.append(fontSize, left);
            // Order details are queued in a fixed order and printed two per row; an enlarged car
            // plate prints at once instead. There are ten entries at most, matching the five pair
            // steps.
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
            // A closing separator follows when any detail row or the address printed.
            if (!sortData.isEmpty() || customerAddrShow) {
                byteHelper.append(fontSize, center);
                byteHelper.append(printUtils.appendDottedLine());
            }
            byteHelper.append(fontSize, left);
            // Order phone and contact person share a row, followed by the optional footer text.
            byteHelper.append(printUtils.append(String.format("订货电话: %s", mSalesOrder.getTel()), String.format("联系人: %s", mSalesOrder.getCharge_user_name())));
            byteHelper.append(nextLine);
            if (!TextUtils.isEmpty(bean.getPrint_foot_set())) {
                if ("1".equals(bean.getFoot_print_font())) {
                    byteHelper.append(fontSize_large_17, left);
                } else {
                    byteHelper.append(fontSize, left);
                }
                byteHelper.append(bean.getPrint_foot_set());
                byteHelper.append(fontSize, left);
                byteHelper.append(nextLine_2);
            }
            // Support line and four feeds finish the receipt.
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

    /**
     * Fixed-layout receipt headed [货物联] that reads no print settings. Text pieces go through
     * appendCloud while size and alignment commands still go through append.
     * show_product_level_name controls whether level names are added to product names, and the
     * stream ends with the paper-cut command.
     */
    public static byte[] printfCloudSell(SalesOrder salesOrder, boolean show_product_level_name) {
        try {
            ByteHelper byteHelper = new ByteHelper();
            byteHelper.append(fontSize, left);
            // The [货物联] tag prints small at the top left, before the company header.
            byteHelper.appendCloud("[货物联]");
            byteHelper.append(nextLine);

            byteHelper.append(fontSize_large_17, center);
            byteHelper.appendCloud(SpUtils.getString("sp_company_name") + "销售单");
            byteHelper.append(nextLine);

            byteHelper.append(fontSize_large_17, center);
            // Order and trace numbers print enlarged and centered.
            byteHelper.appendCloud(String.format("订单号：%s", salesOrder.getOrder_no()));
            byteHelper.append(nextLine);
            byteHelper.appendCloud(String.format("流水号：%s", salesOrder.getTrace_no()));
            byteHelper.append(nextLine);

            byteHelper.append(fontSize, center);
            // A literal line of dashes is used as the separator here instead of
            // PrintUtils.appendDottedLine().
            String str = "------------------------------------------------";
            byteHelper.appendCloud(str);
            byteHelper.append(nextLine);

            // Each product prints an enlarged name line and a quantity line; products are
            // separated by a line holding one space.
            for (int i = 0; i < salesOrder.getProducts().size(); i++) {
                byteHelper.append(fontSize_large_17, left);
                //商品名称 含等级
                GoodsItem item = salesOrder.getProducts().get(i);

                // In this method the full define name is used, never the short name. The level is
                // joined with a hyphen when present and show_product_level_name is true.
                byteHelper.appendCloud(!TextUtils.isEmpty(item.getProduct_level_name()) && show_product_level_name ? String.format("%s-%s", item.getDefine_name(), item.getProduct_level_name()) : item.getDefine_name());
                byteHelper.append(nextLine);

                //数量 重量
                String str1;

                // Multi-unit: package value with unit_name.
                if (TransformUtil.INSTANCE.isFixedMultiUnit(item.getIfFixed())) {
                    str1 = String.format("%s",
                            NumberUtils.toStringDecimal(item.getPackageValue()) + item.getUnit_name());
                } else if (TransformUtil.INSTANCE.isBulk(item.getIfFixed())) {
                    // Bulk: converted net weight with the weight unit.
                    str1 = String.format("%s",
                            (NumberUtils.toStringDecimal(item.getNetWeightWithUnit())) + SystemSettingsUtils.INSTANCE.getWeightUnit());
                } else if (TransformUtil.INSTANCE.isFixed(item.getIfFixed())) {
                    // Fixed: package value with the package unit, no weight.
                    str1 = String.format("%s",
                            (NumberUtils.toStringDecimal(item.getPackageValue())) + item.getPackage_unit_name());
                } else {
                    // Other types: package count and unit, followed directly by net weight and
                    // weight unit with no separator, for example 3 plus package unit then 24.5
                    // plus weight unit.
                    str1 = String.format("%s",
                            NumberUtils.toStringDecimal(item.getPackageValue()) + item.getPackage_unit_name() +
                                    NumberUtils.toStringDecimal(item.getNetWeightWithUnit()) + SystemSettingsUtils.INSTANCE.getWeightUnit());
                }
                byteHelper.appendCloud(str1);
                byteHelper.append(nextLine);

                // The spacer line is skipped after the last product, so the closing dashes follow
                // directly.
                if (i != salesOrder.getProducts().size() - 1) {
                    byteHelper.append(fontSize, left);
                    byteHelper.append(" ");
                    byteHelper.append(nextLine);
                }
            }

            byteHelper.append(fontSize, center);
            str = "------------------------------------------------";
            byteHelper.appendCloud(str);
            byteHelper.append(nextLine);

            byteHelper.append(fontSize_large_17, left);
            // Total line: piece count with 件, then net weight and unit unless total_net_weight is
            // zero; with no weight it reads 总数量：12件.
            str = String.format("总数量：%s件%s",
                    NumberUtils.toStringDecimal(salesOrder.getTotal_package()),
                    NumberUtils.toDouble(salesOrder.getTotal_net_weight()) == 0 ? "" : NumberUtils.toStringDecimal(salesOrder.getTotalNetWeightWithUnit()) + SystemSettingsUtils.INSTANCE.getWeightUnit());
            byteHelper.appendCloud(str);
            byteHelper.append(nextLine);

            // The member line shows the customer name.
            str = String.format("会员：%s", salesOrder.getCustom_name());
            byteHelper.appendCloud(str);
            byteHelper.append(nextLine);

            byteHelper.append(fontSize, center);
            // Creator and creation time, centered at normal size.
            str = String.format("开票信息：%s  %s", salesOrder.getCreate_user_name(), salesOrder.getCreate_time());
            byteHelper.appendCloud(str);
            byteHelper.append(nextLine);

            // Company name with order phone, then the address line, then the note enlarged.
            str = String.format("%s  电话%s", SpUtils.getString("sp_company_name"), salesOrder.getTel());
            byteHelper.appendCloud(str);
            byteHelper.append(nextLine);

            str = String.format("地址: %s", salesOrder.getAddress());
            byteHelper.appendCloud(str);
            byteHelper.append(nextLine);

            byteHelper.append(fontSize_large_17, left);
            str = String.format("多品备注: %s", salesOrder.getNote());
            byteHelper.appendCloud(str);
            byteHelper.append(nextLine);

            byteHelper.append(fontSize, center);

            // Support line; the three space-and-feed pairs after it leave blank lines before the
            // cut.
            str = String.format("技术支持: %s", "示例科技")
                    + String.format("  服务热线: %s", "400-000-0000");
            byteHelper.appendCloud(str);

            byteHelper.append(" ");
            byteHelper.append(nextLine);
            byteHelper.append(" ");
            byteHelper.append(nextLine);
            byteHelper.append(" ");
            byteHelper.append(nextLine);
            // The cut command ends the stream.
            byteHelper.append(cutPaperData);

            return byteHelper.byte_output();

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }

    }



    /**
     * 打印报损单
     */
    public static byte[] printfStockLoss(StockLossDetail stockLossDetail) {
        // Stock-loss report: header, order details, a three-column item table, a totals row, total
        // amount, note and contact footer. stockLossDetail and its product list must be non-null.
        try {
            ByteHelper byteHelper = new ByteHelper();
            byteHelper.append(fontSize_large_17, center);
            // The header is the company name followed by 报损单, enlarged and centered.
            byteHelper.append(SpUtils.getString("sp_company_name") + "报损单");
            byteHelper.append(nextLine);

            byteHelper.append(fontSize, left);
            // Order number with operator, then date with shop, two per row; a new PrintUtils is
            // created for each row.
            byteHelper.append(new PrintUtils().append(String.format("订单号：%s", stockLossDetail.getOrder_no()), String.format("操作人：%s", stockLossDetail.getCreate_user_name())));
            byteHelper.append(new PrintUtils().append(String.format("日期：%s", stockLossDetail.getCreate_time()), String.format("门店：%s", stockLossDetail.getShop_name())));

            byteHelper.append(fontSize, center);
            String str = "------------------------------------------------";
            byteHelper.append(str);
            byteHelper.append(nextLine);

            byteHelper.append(fontSize, left);
            // Column header: loss quantity, loss weight, amount.
            byteHelper.append(new PrintUtils().append("报损数量", "报损重量", "金额"));
            List<GoodsItem> products = stockLossDetail.getProducts();
            for (int i = 0; i < products.size(); i++) {
                GoodsItem bean = products.get(i);

                String name = bean.getName();
                String info;
                // Item line: the name, then owner and container number for agent items or the
                // batch number otherwise. 板号: and the board number follow when the board switch is
                // on and one exists.
                if (bean.isAgent()) {
                    info = bean.getOwner_name() + " " + bean.getContainer_no();
                } else {
                    info = bean.getBatch_number();
                }
                if (SystemSettingsUtils.isOpenBoard() && !TextUtils.isEmpty(bean.getBoard_number())) {
                    info += "  板号:" + bean.getBoard_number();
                }
                byteHelper.append(String.format("%s  %s", name, info));
                byteHelper.append(nextLine);

                String package_num;
                String weight;
                // Quantity and weight depend on type. Multi-unit prints unit count and a dash;
                // bulk prints a dash and net weight. Fixed prints package count, with net weight
                // only when fixed weight is on; others print both.
                if (TransformUtil.INSTANCE.isFixedMultiUnit(bean.getIfFixed())) {
                    package_num = NumberUtils.toStringDecimal(bean.getPackageValue()) + bean.getUnit_name();
                    weight = "-";
                } else if (TransformUtil.INSTANCE.isBulk(bean.getIfFixed())) {
                    package_num = "-";
                    weight = NumberUtils.toStringDecimal(bean.getNetWeightWithUnit()) + SystemSettingsUtils.INSTANCE.getWeightUnit();
                } else if (TransformUtil.INSTANCE.isFixed(bean.getIfFixed())) {
                    package_num = NumberUtils.toStringDecimal(bean.getPackageValue()) + bean.getPackage_unit_name();
                    weight = SystemSettingsUtils.isOpenFixedWeight() ? NumberUtils.toStringDecimal(bean.getNetWeightWithUnit()) + SystemSettingsUtils.INSTANCE.getWeightUnit() : "-";
                } else {
                    package_num = NumberUtils.toStringDecimal(bean.getPackageValue()) + bean.getPackage_unit_name();
                    weight = NumberUtils.toStringDecimal(bean.getNetWeightWithUnit()) + SystemSettingsUtils.INSTANCE.getWeightUnit();
                }
                // The amount column shows the cost amount.
                String costAmount = NumberUtils.toStringDecimal(bean.getCost_amount());

                byteHelper.append(new PrintUtils().append(package_num, weight, costAmount));
            }

            byteHelper.append(fontSize, center);
            str = "------------------------------------------------";
            byteHelper.append(str);
            byteHelper.append(nextLine);

            String str1;
            // Totals row: 合计, number of product lines with 种, piece count with 件, converted total
            // weight and unit unless it is zero, and the total amount on the right. For example,
            // 合计    2种  5件 followed by the weight.
            str = "合计    " + products.size() + "种  ";
            str1 = String.format("%s件%s",
                    NumberUtils.toStringDecimal(stockLossDetail.getTotal_package()),
                    NumberUtils.toDouble(stockLossDetail.getTotal_weight()) == 0 ? "" : NumberUtils.toStringDecimal(UnitUtils.INSTANCE.getWeightWithUnit(stockLossDetail.getTotal_weight())) + SystemSettingsUtils.INSTANCE.getWeightUnit());
            str += str1;
            byteHelper.append(fontSize, left);
            byteHelper.append(new PrintUtils().append(str, NumberUtils.toStringDecimal(stockLossDetail.getTotal_amount())));

            byteHelper.append(fontSize, center);
            str = "------------------------------------------------";
            byteHelper.append(str);
            byteHelper.append(nextLine);

            // The total amount prints enlarged and right-aligned, using getTotal_amount() as is,
            // without decimal formatting.
            byteHelper.append(fontSize_large_17, right);
            str = String.format("本单总金额: %s", stockLossDetail.getTotal_amount());
            byteHelper.append(str);
            byteHelper.append(fontSize, center);
            byteHelper.append(nextLine);


            str = "------------------------------------------------";
            byteHelper.append(str);
            byteHelper.append(nextLine);

            byteHelper.append(fontSize, left);
            str = String.format("备注: %s", stockLossDetail.getNote());
            byteHelper.append(str);

            byteHelper.append(nextLine);
            byteHelper.append(fontSize, center);
            str = "------------------------------------------------";
            byteHelper.append(str);
            byteHelper.append(nextLine);

            byteHelper.append(fontSize, left);
            // Order phone and contact person share one line, then the address and support lines,
            // then three space-and-feed pairs.
            str = String.format("订货电话:%s   联系人:%s", stockLossDetail.getTel(), stockLossDetail.getCharge_user_name());
            byteHelper.append(str);
            byteHelper.append(nextLine);

            str = String.format("地址: %s", stockLossDetail.getAddress());
            byteHelper.append(str);
            byteHelper.append(nextLine);

            str = String.format("技术支持: %s", "示例科技")
                    + String.format("  服务热线: %s", "400-000-0000");
            byteHelper.append(str);
            byteHelper.append(" ");
            byteHelper.append(nextLine);
            byteHelper.append(" ");
            byteHelper.append(nextLine);
            byteHelper.append(" ");
            byteHelper.append(nextLine);
            return byteHelper.byte_output();

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }



    /**
     * 打印赠送单
     */
    public static byte[] printfGiveOrder(SalesOrder salesOrder) {
        // Gift order. It follows the stock-loss layout but adds a customer line, the stored shop
        // name, a locally computed piece count and product-cost totals.
        try {
            ByteHelper byteHelper = new ByteHelper();

            byteHelper.append(fontSize_large_17, center);
            // The header is the company name followed by 赠送单.
            byteHelper.append(SpUtils.getString("sp_company_name") + "赠送单");
            byteHelper.append(nextLine);

            byteHelper.append(fontSize_large_17, left);
            byteHelper.append(String.format("客户：%s", salesOrder.getCustom_name()));
            byteHelper.append(nextLine);

            byteHelper.append(fontSize, left);
            byteHelper.append(new PrintUtils().append(String.format("订单号：%s", salesOrder.getOrder_no()), String.format("操作人：%s", salesOrder.getCreate_user_name())));
            // The shop column uses the stored sp_shop_name, not a field on the order.
            byteHelper.append(new PrintUtils().append(String.format("日期：%s", salesOrder.getCreate_time()), String.format("门店：%s", SpUtils.getString("sp_shop_name"))));

            byteHelper.append(fontSize, center);
            String str = "------------------------------------------------";
            byteHelper.append(str);
            byteHelper.append(nextLine);

            byteHelper.append(fontSize, left);
            byteHelper.append(new PrintUtils().append("赠送数量", "赠送重量", "金额"));
            List<GoodsItem> products = salesOrder.getProducts();
            // package_count sums pieces as the loop runs; bulk items add nothing to it.
            double package_count = 0d;
            for (int i = 0; i < products.size(); i++) {
                GoodsItem bean = products.get(i);

                String name = bean.getName();
                String info;
                // Agent item info is the container number, then the owner name; other items show
                // the batch number.
                if (bean.isAgent()) {
                    info = bean.getContainer_no() + " " + bean.getOwner_name();
                } else {
                    info = bean.getBatch_number();
                }
                if (SystemSettingsUtils.isOpenBoard() && !TextUtils.isEmpty(bean.getBoard_number())) {
                    info += "  板号:" + bean.getBoard_number();
                }
                byteHelper.append(String.format("%s  %s", name, info));
                byteHelper.append(nextLine);

                String package_num;
                String weight;
                if (TransformUtil.INSTANCE.isFixedMultiUnit(bean.getIfFixed())) {
                    package_num = NumberUtils.toStringDecimal(bean.getPackageValue()) + bean.getUnit_name();
                    weight = "-";
                    // 多单位数量按所选单位与主单位的换算关系折算成件数
                    for (int j = 0; j < bean.getUnit_list().size(); j++) {
                        ProductMultiUnitItemEntity unit = bean.getUnit_list().get(j);
                        if (unit.getUnit_id().equals(bean.getUnit_id())) {
                            // With package value 24 and relation_master 12, the item adds 2
                            // pieces. If no unit in getUnit_list() matches unit_id, nothing is
                            // added for that item.
                            package_count += NumberUtils.div(bean.getPackageValue(), unit.getRelation_master());
                            break;
                        }
                    }
                } else if (TransformUtil.INSTANCE.isBulk(bean.getIfFixed())) {
                    package_num = "-";
                    weight = NumberUtils.toStringDecimal(bean.getNetWeightWithUnit()) + SystemSettingsUtils.INSTANCE.getWeightUnit();
                } else if (TransformUtil.INSTANCE.isFixed(bean.getIfFixed())) {
                    package_num = NumberUtils.toStringDecimal(bean.getPackageValue()) + bean.getPackage_unit_name();
                    // Fixed and other items add their package value directly.
                    package_count += NumberUtils.toDouble(bean.getPackageValue());
                    weight = SystemSettingsUtils.isOpenFixedWeight() ? NumberUtils.toStringDecimal(bean.getNetWeightWithUnit()) + SystemSettingsUtils.INSTANCE.getWeightUnit() : "-";
                } else {
                    package_num = NumberUtils.toStringDecimal(bean.getPackageValue()) + bean.getPackage_unit_name();
                    package_count += NumberUtils.toDouble(bean.getPackageValue());
                    weight = NumberUtils.toStringDecimal(bean.getNetWeightWithUnit()) + SystemSettingsUtils.INSTANCE.getWeightUnit();
                }
                String costAmount = NumberUtils.toStringDecimal(bean.getCost_amount());

                byteHelper.append(new PrintUtils().append(package_num, weight, costAmount));
            }

            byteHelper.append(fontSize, center);
            str = "------------------------------------------------";
            byteHelper.append(str);
            byteHelper.append(nextLine);

            String str1;
            str = "合计    " + products.size() + "种  ";
            // The totals row uses package_count, and the order's total weight converted with the
            // unit unless that weight is zero.
            str1 = String.format("%s件%s",
                    NumberUtils.toStringDecimal(Double.valueOf(package_count)),
                    NumberUtils.toDouble(salesOrder.getTotal_weight()) == 0 ? "" : NumberUtils.toStringDecimal(UnitUtils.INSTANCE.getWeightWithUnit(salesOrder.getTotal_weight())) + SystemSettingsUtils.INSTANCE.getWeightUnit());
            str += str1;
            byteHelper.append(fontSize, left);
            // The amount column and the total line use getTotal_product_cost().
            byteHelper.append(new PrintUtils().append(str, NumberUtils.toStringDecimal(salesOrder.getTotal_product_cost())));

            byteHelper.append(fontSize, center);
            str = "------------------------------------------------";
            byteHelper.append(str);
            byteHelper.append(nextLine);

            byteHelper.append(fontSize_large_17, right);
            str = String.format("本单总金额: %s", salesOrder.getTotal_product_cost());
            byteHelper.append(str);
            byteHelper.append(fontSize, center);
            byteHelper.append(nextLine);


            str = "------------------------------------------------";
            byteHelper.append(str);
            byteHelper.append(nextLine);

            byteHelper.append(fontSize, left);
            str = String.format("备注: %s", salesOrder.getNote());
            byteHelper.append(str);

            byteHelper.append(nextLine);
            byteHelper.append(fontSize, center);
            str = "------------------------------------------------";
            byteHelper.append(str);
            byteHelper.append(nextLine);

            byteHelper.append(fontSize, left);
            // The contact person is appended only when non-empty; otherwise the line holds just
            // the order phone.
            if (!TextUtils.isEmpty(salesOrder.getCharge_user_name())) {
                str = String.format("订货电话:%s   联系人:%s", salesOrder.getTel(), salesOrder.getCharge_user_name());
            } else {
                str = String.format("订货电话:%s", salesOrder.getTel());
            }
            byteHelper.append(str);
            byteHelper.append(nextLine);

            str = String.format("地址: %s", salesOrder.getAddress());
            byteHelper.append(str);
            byteHelper.append(nextLine);

            str = String.format("技术支持: %s", "示例科技")
                    + String.format("  服务热线: %s", "400-000-0000");
            byteHelper.append(str);
            byteHelper.append(" ");
            byteHelper.append(nextLine);
            byteHelper.append(" ");
            byteHelper.append(nextLine);
            byteHelper.append(" ");
            byteHelper.append(nextLine);
            return byteHelper.byte_output();

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Return receipt: header, customer and order details, an item table whose columns depend on
     * the sell template id, item totals, an optional basket table, refund amounts, settlement
     * account, note and support line. sellReturnException and its product list must be non-null.
     */
    public static byte [] printSellReturnOrder(SalesOrderReturn sellReturnException ) {
        ByteHelper bh = null;
        try{
            bh = new ByteHelper();
            //公司名称-退货单
            bh.append(fontSize_large_17, center);
            // Header strings end with their own newline, so the nextLine after it adds a blank
            // line.
            bh.append(SpUtils.getString("sp_company_name") + "退货单\n");

            bh.append(nextLine);

            //客户名称
            bh.append(fontSize_large_17,left);
            bh.append(String.format("客户：%s\n",sellReturnException.getCustom_name()));

            //订单号  门店
            //销售员  流水号
            //日期
            bh.append(fontSize,left);
            // Order number with shop, and salesman with trace number, share rows; the date has its
            // own line.
            bh.append(new PrintUtils().append(String.format("订单号：%s", sellReturnException.getOrder_no()), String.format("门店：%s", sellReturnException.getShop_name())));
            bh.append(new PrintUtils().append(String.format("销售员：%s", sellReturnException.getSell_user_name()), String.format("流水号：%s", sellReturnException.getTrace_no())));
            bh.append(String.format("日期：%s\n",sellReturnException.getCreate_time()));

            bh.append(fontSize,center);
            bh.append("------------------------------------------------\n");


            List<GoodsReturnItem> products = sellReturnException.getProducts();

            //退货表格模板
            bh.append(fontSize,left);
            // Sell template id "2" uses the columns quantity, weight, 退货量, refund amount. Other
            // ids use product, return quantity, return weight, refund amount, with the product
            // column left blank in the rows.
            boolean sellPrintTemplateId = "2".equals(SystemSettingsUtils.getSellTemplateId());
            if(sellPrintTemplateId){
                bh.append(new PrintUtils().append1("数量","重量","退货量","退款金额"));
            }else{
                bh.append(new PrintUtils().append1("商品","退货数量","退货重量","退款金额"));
            }

            //商品名称 + 退货数量  重量 小计
            double totalWeight = 0.00;
            // totalAmount is kept as a formatted string and re-parsed on each pass: after items of
            // 10.5 and 4.5 it holds the formatted 15. totalWeight sums gross weight from
            // getWeightWithUnit() for weighed items.
            String totalAmount = "0";
            for (int i=0;i < sellReturnException.getProducts().size(); i++) {
                GoodsReturnItem item = products.get(i);

                totalAmount = NumberUtils.toStringDecimal(NumberUtils.add(item.getAmount(), NumberUtils.toDouble(totalAmount)));


                // Count, return weight and subtotal start formatted; weight prints "-" with no
                // unit unless a branch sets it.
                String count = NumberUtils.toStringDecimal(item.getPackageValue());
                String returnWeight = NumberUtils.toStringDecimal(item.getWeightWithUnit());
                String returnSubTotal = NumberUtils.toStringDecimal(item.getAmount());

                String weight = "-";
                String weightUnit = "";
                String countUnit = "";
                // Multi-unit items show count with unit_name and no weight, and add nothing to
                // totalWeight.
                if (TransformUtil.INSTANCE.isFixedMultiUnit(item.getIfFixed())){
                    //一品多规
                    countUnit = item.getUnit_name();

                }else {
                    //正常商品
                    if (item.isFixed()){//定装
                        // Fixed items show package units; their weight is shown and added to the
                        // total only when fixed weight is on.
                        countUnit = item.getPackage_unit_name();

                        if (SystemSettingsUtils.isOpenFixedWeight()){
                            weightUnit = SystemSettingsUtils.INSTANCE.getWeightUnit();
                            weight = returnWeight;
                            totalWeight += NumberUtils.toDouble(item.getWeightWithUnit());
                        }else {
                            weight = "-";
                            weightUnit = "";
                        }

                    }else if (TransformUtil.INSTANCE.isBulk(item.getIfFixed())){//散货

                        // Bulk items show count "-" and their weight, which is added to the total.
                        countUnit = "";
                        count = "-";
                        weight = returnWeight;
                        weightUnit = SystemSettingsUtils.INSTANCE.getWeightUnit();
                        totalWeight+= NumberUtils.toDouble(item.getWeightWithUnit());

                    }else {//称量
                        // Other items show package count and weight, and the weight is added to
                        // the total.
                        countUnit = item.getPackage_unit_name();
                        weight = returnWeight;
                        weightUnit = SystemSettingsUtils.INSTANCE.getWeightUnit();
                        totalWeight += NumberUtils.toDouble(item.getWeightWithUnit());
                    }
                }

                //商品名称-等级 + 台位号



                String name;
                // The name has the level appended when present; there is no flag for it in this
                // method.
                if(!TextUtils.isEmpty(item.getProduct_level_name())){
                    name = String.format("%s-%s", item.getName(), item.getProduct_level_name());
                }else {
                    name = item.getName();
                }

                String boardNumber = "";
                if(SystemSettingsUtils.isOpenBoard() && !TextUtils.isEmpty(item.getBoard_number())){
                    boardNumber = "  " + item.getBoard_number();
                }

                // Item title: the number in parentheses, the name, then the board number after two
                // spaces when the board switch is on, for example (1) 苹果-A  S3.
                bh.append(String.format("(%s) %s  %s",i + 1, name, boardNumber));

                bh.append(nextLine);
                if(sellPrintTemplateId){

                    // fixedWeight is "0" unless the item is a calibration item with
                    // compute_price_unit_id other than "0"; then it is sales_number followed by
                    // the compute-price unit name.
                    String fixedWeight = "0";
                    if(!"0".equals(item.getCompute_price_unit_id()) && TransformUtil.INSTANCE.isCalibration(item.getIfFixed())){
                        fixedWeight = NumberUtils.toStringDecimal(item.getSales_number()) + item.getCompute_price_unit_name();
                    }
                    bh.append(new PrintUtils().append1(count + countUnit, weight + weightUnit, fixedWeight, returnSubTotal + "元"));
                }else {
                    bh.append(new PrintUtils().append1("", count + countUnit, weight + weightUnit, returnSubTotal + "元"));
                }


                // A blank line separates items and is skipped after the last one.
                if(i != sellReturnException.getProducts().size() - 1){
                    bh.append(nextLine);
                }


            }



            bh.append(fontSize,center);
            bh.append("------------------------------------------------\n");

            //商品合计
            bh.append(fontSize, left);

            // With totalWeight above zero, the summary shows pieces and weight with the unit;
            // otherwise it shows pieces only. The piece count comes from getTotal_package() and
            // the amount from the accumulated totalAmount.
            if(totalWeight > 0){
                PrintUtils printUtils = new PrintUtils();
                bh.append(printUtils.append("商品合计   " + String.format("%s种  ",products.size())
                        + String.format("%s件/%s"+ SystemSettingsUtils.INSTANCE.getWeightUnit(),
                        NumberUtils.toStringDecimal(sellReturnException.getTotal_package()),NumberUtils.toStringDecimal(totalWeight)),
                        NumberUtils.toStringDecimal(totalAmount) + "元"));
            }else{
                PrintUtils printUtils = new PrintUtils();
                bh.append(printUtils.append("商品合计   " + String.format("%s种  ",products.size())
                        + NumberUtils.toStringDecimal(sellReturnException.getTotal_package()) + "件",
                        NumberUtils.toStringDecimal(totalAmount) + "元"));
            }

            bh.append(fontSize,center);
            bh.append("------------------------------------------------\n");

            // The basket table prints only when materials are present: name, count, deposit per
            // piece and subtotal. A total row follows, from counts and subtotals accumulated the
            // same way as totalAmount.
            if(sellReturnException.getMaterials() != null && !sellReturnException.getMaterials().isEmpty()) {
                bh.append(fontSize, left);
                bh.append(new PrintUtils().append1("胶筐名称","胶筐数量","押金","胶筐押金"));

                String materialCount = "0";
                String materialSubtotal = "0";
                for (PlasticBox materialBean : sellReturnException.getMaterials()) {

                    materialCount = NumberUtils.toStringDecimal(NumberUtils.add(NumberUtils.toDouble(materialBean.getReturn_count()), NumberUtils.toDouble(materialCount)));

                    materialSubtotal = NumberUtils.toStringDecimal(NumberUtils.add(NumberUtils.toDouble(materialBean.getReturn_subtotal()), NumberUtils.toDouble(materialSubtotal)));


                    bh.append(new PrintUtils().append1(materialBean.getName(), String.format("%s个",NumberUtils.toStringDecimal(materialBean.getReturn_count())), String.format("%s元/个",NumberUtils.toStringDecimal(materialBean.getReturn_deposit())), String.format("%s元",NumberUtils.toStringDecimal(materialBean.getReturn_subtotal()))));
                }

                bh.append(fontSize, center);
                bh.append("------------------------------------------------\n");

                bh.append(new PrintUtils().append1("合计", String.format("%s个", NumberUtils.toStringDecimal(materialCount)), "", String.format("%s元", NumberUtils.toStringDecimal(materialSubtotal))));

                bh.append(fontSize, center);
                bh.append("------------------------------------------------\n");
            }


            // Settlement text: account id "0" prints 赊账. A non-zero owed amount prints the account
            // name with 部分赊账 and that amount; otherwise only the account name prints.
            String account;
            //账户为0：赊账  有欠款：部分赊账
            if("0".equals(sellReturnException.getAccount_id())){
                account = "赊账";
            }else if(NumberUtils.toDouble(sellReturnException.getOwed_amount()) != 0){
                account = sellReturnException.getAccount_name() + String.format("，部分赊账(%s)",NumberUtils.toStringDecimal(sellReturnException.getOwed_amount()));
            }else{
                account = sellReturnException.getAccount_name();
            }

            //本单应退
            //本单实退
            //本单欠款
            bh.append(fontSize_large_17,right);
            // Amounts print enlarged and right-aligned: refund due, refund paid, and owed. Owed is
            // computed here as total minus paid rather than read from getOwed_amount(); 200 and
            // 150 give 50.
            bh.append(String.format("本单应退: %s元\n",NumberUtils.toStringDecimal(sellReturnException.getTotal_amount())));
            bh.append(String.format("本单实退: %s元\n",NumberUtils.toStringDecimal(sellReturnException.getPaid_amount())));
            bh.append(String.format("本单欠款: %s元\n",NumberUtils.toStringDecimal(NumberUtils.sub(sellReturnException.getTotal_amount(), sellReturnException.getPaid_amount()))));

            bh.append(fontSize,center);
            bh.append("------------------------------------------------\n");

            bh.append(fontSize,left);

            //结算账户：账户名

            bh.append(String.format("结算账户: %s\n",account));
            //备注
            bh.append(String.format("备注: %s\n",sellReturnException.getNote()));
            // Separator and support line, then two pairs of feeds.
            bh.append(fontSize,center);
            bh.append("------------------------------------------------\n");
            bh.append(String.format("技术支持: %s", "示例科技") +
                    String.format("  服务热线: %s", "400-000-0000") + "\n");

            //添加空行
            bh.append(nextLine_2);
            bh.append(nextLine_2);

            return bh.byte_output();
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Receipt for customer payments: stored head lines, customer and order details, per-account
     * amounts with an optional service fee, discount and prepay, the total, an optional list of
     * settled orders, and a note.
     */
    public static byte [] printfReceipt(CustomerReceiptsDetail receiptEntity) {
        ByteHelper bh = null;
        try {
            // Head lines come from the stored sp_print_head_set list. The first prints enlarged as
            // the title, and the remaining ones print centered at normal size with two feeds after
            // each.
            List<String> printHeader = SpUtils.getList("sp_print_head_set", String.class);

            bh = new ByteHelper();

            //打印抬头，未设置时为公司名称 - 收款单
            bh.append(fontSize_large_17, center);
            // Without stored head lines, the title is the company name followed by 收款单, plus a
            // blank line.
            if (printHeader.size() > 0){
                bh.append(printHeader.get(0) + "\n");
            }else {
                bh.append(SpUtils.getString("sp_company_name") + "收款单\n");
                bh.append(nextLine);
            }

            for (int i = 1; i < printHeader.size(); i++){

                bh.append(fontSize, center);

                bh.append(printHeader.get(i));
                bh.append(nextLine_2);
            }

            //客户名称
            bh.append(fontSize_large_17, left);
            bh.append("客户：" + receiptEntity.getCustom_name());

            bh.append(nextLine);

            //订单号  门店
            //日期  收款人
            bh.append(fontSize, left);
            bh.append(new PrintUtils().append(String.format("订单号：%s", receiptEntity.getOrder_no()), String.format("门店：%s", receiptEntity.getShop_name())));
            bh.append(new PrintUtils().append(String.format("日期：%s", receiptEntity.create_time), String.format("收款人：%s", receiptEntity.getReceipt_user_name())));

            bh.append(fontSize, center);
            bh.append("------------------------------------------------\n");

            //表格头
            bh.append(fontSize, left);

            //是否展示手续费
            boolean hasShow = "1".equals(SpUtils.get("sp_shop_settings", ShopSetEntity.class).is_show_sell_fee());

            // The service-fee column appears only when the stored shop settings report
            // is_show_sell_fee "1"; header and rows use the same choice.
            if (hasShow){
                bh.append(new PrintUtils().append("账户","收款金额","手续费"));
            }else {
                bh.append(new PrintUtils().append("账户","收款金额"));
            }


            // receipt_detail is read as a field and must be non-null. Each account prints its name
            // and amount, plus its service fee when that column is shown.
            List<CustomerReceiptsDetail.Account> accountList = receiptEntity.receipt_detail;
            for (int i = 0; i < accountList.size(); i++){

                CustomerReceiptsDetail.Account accountBean = accountList.get(i);
                if (hasShow){
                    bh.append(new PrintUtils().append(accountBean.account_name, NumberUtils.toStringDecimal(accountBean.amount), NumberUtils.toStringDecimal(accountBean.getService_amount())));
                }else {
                    bh.append(new PrintUtils().append(accountBean.account_name, NumberUtils.toStringDecimal(accountBean.amount)));
                }
            }
            bh.append(fontSize, center);
            bh.append("------------------------------------------------\n");

            //优惠金额  预收核销
            bh.append(fontSize, left);
            // Discount and prepay write-off share a two-column row; the total follows, enlarged
            // and right-aligned.
            bh.append(new PrintUtils().append(String.format("优惠金额：%s",NumberUtils.toStringDecimal(receiptEntity.getDiscount_amount()))
                    ,String.format("预收核销：%s元",NumberUtils.toStringDecimal(receiptEntity.getPrepare_receipt_amount()))));

            //合计金额

            bh.append(fontSize_large_17,right);
            bh.append(String.format("合计收款金额：%s元",NumberUtils.toStringDecimal(receiptEntity.getTotal_amount())));

            bh.append(nextLine);


            bh.append(fontSize, center);
            bh.append("------------------------------------------------\n");

            // The settled-order list prints only when print_order is non-empty. Each entry shows
            // deal type and date with its amount, a product line when present, and a blank line
            // after it.
            if(receiptEntity.getPrint_order() != null && !receiptEntity.getPrint_order().isEmpty()) {

                bh.append(fontSize, left);


                bh.append(new PrintUtils().append("核销订单", "核销金额"));
                bh.append(nextLine);
                //分条
                for (CustomerReceiptsDetail.PrintOrder order : receiptEntity.getPrint_order()) {
                    bh.append(new PrintUtils().append(String.format("%s：%s", order.getDeal_type_name(), order.getTdate()),NumberUtils.toStringDecimal(order.getAmount())));
                    if (!TextUtils.isEmpty(order.getProduct())) {
                        bh.append(String.format("商品：%s", order.getProduct()));
                        bh.append(nextLine);
                    }

                    bh.append(nextLine);
                }

                bh.append(fontSize, center);
                bh.append("------------------------------------------------\n");
            }

            bh.append(fontSize, left);

            //备注
            bh.append(String.format("备注: %s\n",receiptEntity.getNote()));
            // Note, two feeds, the support line, then two pairs of feeds.
            bh.append(nextLine);
            bh.append(nextLine);
            bh.append(String.format("技术支持: %s", "示例科技") +
                    String.format("  服务热线: %s", "400-000-0000") + "\n");

            //添加空行
            bh.append(nextLine_2);
            bh.append(nextLine_2);

            return bh.byte_output();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Customer statement of owed amounts. hashMap supplies display settings keyed by title,
     * custom, shop, staff, print_time, type, product_name, product_quantity, product_price,
     * subtotal, material_name and income_type. Each key must be present when its lookup is
     * reached, since the Item returned by get is dereferenced directly. oweDetailsEntities groups
     * documents per customer.
     */
    public static byte[] printCustomerLog(ArrayList<CustomerLogPrintEntity> oweDetailsEntities, String customName, HashMap<String, CustomCheckPrintSettingEntity.Item> hashMap) {
        try {
            ByteHelper byteHelper = new ByteHelper();
            PrintUtils printUtils = new PrintUtils();

            byteHelper.append(fontSize_large_17, center);
            // The title is the diy text when non-empty, otherwise the company name followed by
            // 客户对账单. getDiy_field_name() must be non-null because isEmpty is called on it.
            if(hashMap.get("title").getDiy_field_name().isEmpty()){
                byteHelper.append(String.format("%s%s", SpUtils.getString("sp_company_name"), "客户对账单"));
            }else{
                byteHelper.append(String.format("%s", hashMap.get("title").getDiy_field_name()));
            }

            byteHelper.append(nextLine);
            // The customer label falls back to 客户. The line prints only when show_state is "1",
            // enlarged when print_font is "1", using the customName argument.
            CustomCheckPrintSettingEntity.Item custom = hashMap.get("custom");
            String strCustom = "";
            if(custom.getDiy_field_name().isEmpty()){
                strCustom = "客户";
            }else{
                strCustom = custom.getDiy_field_name();
            }
            if(custom.getShow_state().equals("1")){
                if(custom.getPrint_font().equals("1")){
                    byteHelper.append(fontSize_large_17, left);
                    byteHelper.append(String.format("%s：%s", strCustom, customName));
                    byteHelper.append(nextLine);
                }else{
                    byteHelper.append(fontSize, left);
                    byteHelper.append(String.format("%s：%s", strCustom, customName));
                    byteHelper.append(nextLine);
                }
            }

            // Shop and staff values are the stored shop and user names; their labels fall back to
            // 门店 and 打印人.
            CustomCheckPrintSettingEntity.Item shop = hashMap.get("shop");
            CustomCheckPrintSettingEntity.Item person = hashMap.get("staff");

            String strShop = "";
            if(shop.getDiy_field_name().isEmpty()){
                strShop = "门店";
            }else{
                strShop = shop.getDiy_field_name();
            }

            String strPerson = "";
            if(person.getDiy_field_name().isEmpty()){
                strPerson = "打印人";
            }else{
                strPerson = person.getDiy_field_name();
            }

            // Both shown: an enlarged shop forces separate lines, with the staff line at its own
            // size. An enlarged staff alone gives a normal shop line, then an enlarged staff line.
            // With both normal they share one two-column row.
            if(shop.getShow_state().equals("1") && person.getShow_state().equals("1")){
                if(shop.getPrint_font().equals("1")){
                    byteHelper.append(fontSize_large_17, left);
                    byteHelper.append(String.format("%s：%s", strShop, SpUtils.getString("sp_shop_name")));
                    byteHelper.append(nextLine);

                    if(person.getPrint_font().equals("1")){
                        byteHelper.append(fontSize_large_17, left);
                        byteHelper.append(String.format("%s：%s", strPerson, SpUtils.getString("sp_user_name")));
                        byteHelper.append(nextLine);
                    }else{
                        byteHelper.append(fontSize, left);
                        byteHelper.append(String.format("%s：%s", strPerson, SpUtils.getString("sp_user_name")));
                        byteHelper.append(nextLine);
                    }


                }else if(person.getPrint_font().equals("1")){
                    byteHelper.append(fontSize, left);
                    byteHelper.append(String.format("%s：%s", strShop, SpUtils.getString("sp_shop_name")));
                    byteHelper.append(nextLine);

                    byteHelper.append(fontSize_large_17, left);
                    byteHelper.append(String.format("%s：%s", strPerson, SpUtils.getString("sp_user_name")));
                    byteHelper.append(nextLine);
                }else{
                    byteHelper.append(fontSize, left);
                    byteHelper.append(printUtils.append(
                            String.format("%s：%s", strShop, SpUtils.getString("sp_shop_name")),
                            String.format("%s：%s", strPerson, SpUtils.getString("sp_user_name")))
                    );
                }
            }else{
                // When only one of the two is shown, it gets its own line at its configured size.
                if(shop.getShow_state().equals("1") || person.getShow_state().equals("1")){
                    if(shop.getShow_state().equals("1")){
                        if(shop.getPrint_font().equals("1")){
                            byteHelper.append(fontSize_large_17, left);
                            byteHelper.append(String.format("%s：%s", strShop, SpUtils.getString("sp_shop_name")));
                            byteHelper.append(nextLine);
                        }else{
                            byteHelper.append(fontSize, left);
                            byteHelper.append(String.format("%s：%s", strShop, SpUtils.getString("sp_shop_name")));
                            byteHelper.append(nextLine);
                        }
                    }else{
                        if(person.getPrint_font().equals("1")){
                            byteHelper.append(fontSize_large_17, left);
                            byteHelper.append(String.format("%s：%s", strPerson, SpUtils.getString("sp_user_name")));
                            byteHelper.append(nextLine);
                        }else{
                            byteHelper.append(fontSize, left);
                            byteHelper.append(String.format("%s：%s", strPerson, SpUtils.getString("sp_user_name")));
                            byteHelper.append(nextLine);
                        }
                    }
                }
            }
            // The print-time label falls back to 打印日期. The value is the current time formatted as
            // yyyy-MM-dd HH:mm:ss in the device's default time zone.
            CustomCheckPrintSettingEntity.Item print_time = hashMap.get("print_time");
            String strDate = "";
            if(print_time.getDiy_field_name().isEmpty()){
                strDate = "打印日期";
            }else{
                strDate = print_time.getDiy_field_name();
            }
            String date;
            long nowTimeMillis = System.currentTimeMillis();
            SimpleDateFormat sdfELM = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date nowDate = new Date(nowTimeMillis);
            date = sdfELM.format(nowDate);
            if(print_time.getShow_state().equals("1")){
                if(print_time.getPrint_font().equals("1")){
                    byteHelper.append(fontSize_large_17, left);
                    byteHelper.append(String.format("%s：%s", strDate, date));
                }else{
                    byteHelper.append(fontSize, left);
                    byteHelper.append(String.format("%s：%s", strDate, date));
                }
                byteHelper.append(nextLine);
            }

            byteHelper.append(fontSize, left);
            byteHelper.append("------------------------------------------------");
            byteHelper.append(nextLine);

            // First pass: counts every document and sums its owed amount across all entries,
            // skipping entries whose list is null. Two entries with 3 and 2 documents owing 10
            // each give 共5笔欠款 and 50.
            int signCount = 0;
            double signSum = 0.00;
            for(CustomerLogPrintEntity entry : oweDetailsEntities) {
                if(entry.getCustomerDocList() == null){
                    continue;
                }
                for(CustomerDoc detailsEntity : entry.getCustomerDocList()){
                    signCount++;
                    double owed_amount = NumberUtils.toDouble(detailsEntity.getOwed_amount());
                    signSum += owed_amount;
                }
            }
            byteHelper.append(String.format("共%s笔欠款", signCount));
            byteHelper.append(nextLine);
            byteHelper.append(fontSize_large_17, right);
            byteHelper.append(String.format("合计欠款金额：%s元", NumberUtils.toStringDecimal(signSum)));
            byteHelper.append(nextLine);

            byteHelper.append(fontSize, left);
            byteHelper.append("------------------------------------------------");
            byteHelper.append(nextLine);

            // Second pass prints each entry. A customer line prints when custom_id is non-empty,
            // enlarged and using the customer label regardless of its show state. The documents
            // follow, then a dashed line, which is skipped along with the documents when the
            // entry's list is null.
            for(CustomerLogPrintEntity entry : oweDetailsEntities) {
                if(!TextUtils.isEmpty(entry.getCustom_id())){
                    byteHelper.append(fontSize_large_17, left);
                    byteHelper.append(String.format("%s：%s", strCustom, entry.getCustom_name()));
                    byteHelper.append(nextLine);
                }

                if(entry.getCustomerDocList() == null){
                    continue;
                }

                // The remaining setting Items are looked up for each entry and used for the show
                // and font checks below.
                CustomCheckPrintSettingEntity.Item type = hashMap.get("type");
                CustomCheckPrintSettingEntity.Item product_name = hashMap.get("product_name");
                CustomCheckPrintSettingEntity.Item product_quantity = hashMap.get("product_quantity");
                CustomCheckPrintSettingEntity.Item product_price = hashMap.get("product_price");
                CustomCheckPrintSettingEntity.Item subtotal = hashMap.get("subtotal");
                CustomCheckPrintSettingEntity.Item material_name = hashMap.get("material_name");
                CustomCheckPrintSettingEntity.Item income_type = hashMap.get("income_type");

                for(CustomerDoc detailsEntity : entry.getCustomerDocList()){
                    byteHelper.append(fontSize, left);
                    // A document id of "0" is the opening balance; it prints as 期初 with its owed
                    // amount and nothing else.
                    if ("0".equals(detailsEntity.getId())) {
                        byteHelper.append(printUtils.append("期初", String.format("欠款：%s", NumberUtils.toStringDecimal(detailsEntity.getOwed_amount()) + "元")));
                    }else{
                        // Other documents print their date and, when type is shown, the deal type
                        // name, with the owed amount on the right.
                        byteHelper.append(printUtils.append(String.format("%s  %s", detailsEntity.getTdate(), type.getShow_state().equals("1") ? detailsEntity.getDeal_type_name() : "" ), String.format("欠款：%s", NumberUtils.toStringDecimal(detailsEntity.getOwed_amount()) + "元")));

                        // Documents whose deal type id equals
                        // OrderJumpUtils.getDOC_TYPE_OTHER_RECEIVABLE() list their child payment
                        // types and amounts when income_type is shown. The rows are enlarged
                        // through appendAverageLager when its font is "1".
                        if (OrderJumpUtils.INSTANCE.getDOC_TYPE_OTHER_RECEIVABLE().equals(detailsEntity.getDeal_type_id())) {
                            if(income_type.getShow_state().equals("1")){
                                if (detailsEntity.getChild() != null && !detailsEntity.getChild().isEmpty()) {
                                    if(income_type.getPrint_font().equals("1")){
                                        byteHelper.append(fontSize_large_17, left);
                                        for (Child child : detailsEntity.getChild()) {
                                            byteHelper.append(printUtils.appendAverageLager(child.getPayment_type_name(), NumberUtils.toStringDecimal(child.getAmount()) + "元"));
                                        }
                                    }else{
                                        byteHelper.append(fontSize, left);
                                        for (Child child : detailsEntity.getChild()) {
                                            byteHelper.append(printUtils.append(child.getPayment_type_name(), NumberUtils.toStringDecimal(child.getAmount()) + "元"));
                                        }
                                    }
                                }
                            }
                        }

                        // Product lines for the document, if it has any.
                        if(detailsEntity.getProducts() != null && !detailsEntity.getProducts().isEmpty()){
                            for(CustomerDocProductEntity docProduct : detailsEntity.getProducts()){
                                String unit;
                                // Deposit-return documents: quantity is the raw package value with
                                // the package unit, the price is per package unit, and the amount
                                // comes from getAmount(). The material name line depends on the
                                // material_name settings.
                                if (OrderJumpUtils.INSTANCE.getDEAL_TYPE_DEPOSIT_RETURN().equals(detailsEntity.getDeal_type_id())) {
                                    unit = String.format("%s%s", docProduct.getPackageValue(), docProduct.getPackage_unit_name());
                                    String standard = String.format("%s元/%s", NumberUtils.toStringDecimal(docProduct.getPrice()), docProduct.getPackage_unit_name());

                                    if (material_name.getShow_state().equals("1")) {
                                        if (material_name.getPrint_font().equals("1")) {
                                            byteHelper.append(fontSize_large_17, left);
                                            byteHelper.append(printUtils.append(docProduct.getName()));
                                            byteHelper.append(fontSize, left);
                                            byteHelper.append(printUtils.append(unit, standard, NumberUtils.toStringDecimal(docProduct.getAmount()) + "元"));
                                        } else {
                                            byteHelper.append(fontSize, left);
                                            byteHelper.append(printUtils.append(docProduct.getName()));
                                            byteHelper.append(printUtils.append(unit, standard, NumberUtils.toStringDecimal(docProduct.getAmount()) + "元"));
                                        }
                                    } else {
                                        byteHelper.append(fontSize, left);
                                        byteHelper.append(printUtils.append(unit, standard, NumberUtils.toStringDecimal(docProduct.getAmount()) + "元"));
                                    }

                                } else {
                                    String standard;
                                    // Fixed and multi-unit products: package count with unit, plus
                                    // a slash and the converted weight for fixed products when
                                    // fixed weight is on; the price is per package unit.
                                    if (TransformUtil.INSTANCE.isFixedMultiUnit(docProduct.is_fixed()) || TransformUtil.INSTANCE.isFixed(docProduct.is_fixed())) {
                                        unit = NumberUtils.toStringDecimal(docProduct.getPackageValue()) + docProduct.getPackage_unit_name();
                                        if (SystemSettingsUtils.isOpenFixedWeight() && TransformUtil.INSTANCE.isFixed(docProduct.is_fixed())) {
                                            unit = unit + "/" + NumberUtils.toStringDecimal(UnitUtils.INSTANCE.getWeightWithUnit(docProduct.getWeight()))
                                                    + SystemSettingsUtils.INSTANCE.getWeightUnit();
                                        }
                                        standard = String.format("%s元/%s", NumberUtils.toStringDecimal(docProduct.getPrice()), docProduct.getPackage_unit_name());
                                    } else if (TransformUtil.INSTANCE.isBulk(docProduct.is_fixed())) {
                                        // Bulk products: converted weight with out_unit_name, and
                                        // the converted price per that unit.
                                        String weightStr = NumberUtils.toStringDecimal(UnitUtils.INSTANCE.getWeightWithUnit(docProduct.getWeight()));
                                        unit = weightStr + docProduct.getOut_unit_name();
                                        standard = String.format("%s元/%s", NumberUtils.toStringDecimal(UnitUtils.INSTANCE.getPriceWithUnit(docProduct.getPrice())), docProduct.getOut_unit_name());
                                    } else {
                                        // 件数/重量
                                        unit = NumberUtils.toStringDecimal(docProduct.getPackageValue()) + docProduct.getPackage_unit_name() + "/"
                                                + NumberUtils.toStringDecimal(UnitUtils.INSTANCE.getWeightWithUnit(docProduct.getWeight()))
                                                + docProduct.getOut_unit_name();
                                        standard = String.format("%s元/%s", NumberUtils.toStringDecimal(UnitUtils.INSTANCE.getPriceWithUnit(docProduct.getPrice())), docProduct.getOut_unit_name());
                                    }

                                    // The product name line prints at its configured size when
                                    // product_name is shown.
                                    if (product_name.getShow_state().equals("1")) {
                                        if (product_name.getPrint_font().equals("1")) {
                                            byteHelper.append(fontSize_large_17, left);
                                        } else {
                                            byteHelper.append(fontSize, left);
                                        }
                                        byteHelper.append(docProduct.getName());
                                        byteHelper.append(nextLine);
                                    }

                                    // These nested branches place quantity, price and subtotal. An
                                    // enlarged cell gets its own line: quantity left, price
                                    // centered, subtotal right. Cells left at normal size share a
                                    // three-column row through printUtils.append, with empty
                                    // strings for hidden cells. Subtotal values come from
                                    // getProduct_amount().
                                    if (product_quantity.getShow_state().equals("1")) {
                                        if (product_quantity.getPrint_font().equals("1")) {
                                            // Enlarged quantity on its own line; price and
                                            // subtotal then follow their own fonts.
                                            byteHelper.append(fontSize_large_17, left);
                                            byteHelper.append(unit);
                                            byteHelper.append(nextLine);

                                            if (product_price.getShow_state().equals("1")) {
                                                if (product_price.getPrint_font().equals("1")) {
                                                    byteHelper.append(fontSize_large_17, center);
                                                    byteHelper.append(standard);
                                                    byteHelper.append(nextLine);

                                                    if (subtotal.getShow_state().equals("1")) {
                                                        if (subtotal.getPrint_font().equals("1")) {
                                                            byteHelper.append(fontSize_large_17, right);
                                                        } else {
                                                            byteHelper.append(fontSize, right);
                                                        }
                                                        byteHelper.append(NumberUtils.toStringDecimal(docProduct.getProduct_amount()) + "元");
                                                        byteHelper.append(nextLine);
                                                    }
                                                } else {
                                                    if (subtotal.getShow_state().equals("1")) {
                                                        if (subtotal.getPrint_font().equals("1")) {
                                                            byteHelper.append(fontSize, center);
                                                            byteHelper.append(standard);
                                                            byteHelper.append(nextLine);

                                                            byteHelper.append(fontSize_large_17, right);
                                                            byteHelper.append(NumberUtils.toStringDecimal(docProduct.getProduct_amount()) + "元");
                                                            byteHelper.append(nextLine);
                                                        } else {
                                                            // After an enlarged quantity, a normal price and a
                                                            // normal subtotal share a row with an empty first
                                                            // column.
                                                            byteHelper.append(fontSize, left);
                                                            byteHelper.append(printUtils.append("", standard, NumberUtils.toStringDecimal(docProduct.getProduct_amount()) + "元"));
                                                        }
                                                    } else {
                                                        byteHelper.append(fontSize, center);
                                                        byteHelper.append(standard);
                                                        byteHelper.append(nextLine);
                                                    }
                                                }
                                            } else {
                                                if (subtotal.getShow_state().equals("1")) {
                                                    if (subtotal.getPrint_font().equals("1")) {
                                                        byteHelper.append(fontSize_large_17, right);
                                                    } else {
                                                        byteHelper.append(fontSize, right);
                                                    }
                                                    byteHelper.append(NumberUtils.toStringDecimal(docProduct.getProduct_amount()) + "元");
                                                    byteHelper.append(nextLine);
                                                }
                                            }
                                        } else {
                                            // Normal quantity: with an enlarged price, quantity,
                                            // price and subtotal each take a line. Otherwise the
                                            // normal cells are combined into one row, and an
                                            // enlarged subtotal moves to its own right-aligned
                                            // line.
                                            if (product_price.getShow_state().equals("1")) {
                                                if (product_price.getPrint_font().equals("1")) {
                                                    byteHelper.append(fontSize, left);
                                                    byteHelper.append(unit);
                                                    byteHelper.append(nextLine);

                                                    byteHelper.append(fontSize_large_17, center);
                                                    byteHelper.append(standard);
                                                    byteHelper.append(nextLine);

                                                    if (subtotal.getShow_state().equals("1")) {
                                                        if (subtotal.getPrint_font().equals("1")) {
                                                            byteHelper.append(fontSize_large_17, right);
                                                        } else {
                                                            byteHelper.append(fontSize, right);
                                                        }
                                                        byteHelper.append(NumberUtils.toStringDecimal(docProduct.getProduct_amount()) + "元");
                                                        byteHelper.append(nextLine);
                                                    }
                                                } else {
                                                    if (subtotal.getShow_state().equals("1")) {
                                                        if (subtotal.getPrint_font().equals("1")) {
                                                            byteHelper.append(fontSize, left);
                                                            byteHelper.append(printUtils.append(unit, standard, ""));

                                                            byteHelper.append(fontSize_large_17, right);
                                                            byteHelper.append(NumberUtils.toStringDecimal(docProduct.getProduct_amount()) + "元");
                                                            byteHelper.append(nextLine);
                                                        } else {
                                                            byteHelper.append(fontSize, left);
                                                            // With quantity, price and subtotal all normal, the
                                                            // row reads unit text, price text and amount, for
                                                            // example 3 plus package unit, 12元/ plus unit, and
                                                            // 36元.
                                                            byteHelper.append(printUtils.append(unit, standard, NumberUtils.toStringDecimal(docProduct.getProduct_amount()) + "元"));
                                                        }
                                                    } else {
                                                        byteHelper.append(fontSize, left);
                                                        byteHelper.append(printUtils.append(unit, standard, ""));
                                                    }
                                                }
                                            } else {
                                                if (subtotal.getShow_state().equals("1")) {
                                                    if (subtotal.getPrint_font().equals("1")) {
                                                        byteHelper.append(fontSize, left);
                                                        byteHelper.append(printUtils.append(unit));

                                                        byteHelper.append(fontSize_large_17, right);
                                                        byteHelper.append(NumberUtils.toStringDecimal(docProduct.getProduct_amount()) + "元");
                                                        byteHelper.append(nextLine);
                                                    } else {
                                                        byteHelper.append(fontSize, left);
                                                        byteHelper.append(printUtils.append(unit, "", NumberUtils.toStringDecimal(docProduct.getProduct_amount()) + "元"));
                                                    }
                                                } else {
                                                    byteHelper.append(fontSize, left);
                                                    byteHelper.append(printUtils.append(unit));
                                                }
                                            }
                                        }
                                    } else {
                                        // Quantity hidden: price and subtotal follow the same
                                        // rules, and a normal pair shares a row after an empty
                                        // first column.
                                        if (product_price.getShow_state().equals("1")) {
                                            if (product_price.getPrint_font().equals("1")) {
                                                byteHelper.append(fontSize_large_17, center);
                                                byteHelper.append(standard);
                                                byteHelper.append(nextLine);

                                                if (subtotal.getShow_state().equals("1")) {
                                                    if (subtotal.getPrint_font().equals("1")) {
                                                        byteHelper.append(fontSize_large_17, right);
                                                        byteHelper.append(NumberUtils.toStringDecimal(docProduct.getProduct_amount()) + "元");
                                                        byteHelper.append(nextLine);
                                                    } else {
                                                        byteHelper.append(fontSize, right);
                                                        byteHelper.append(NumberUtils.toStringDecimal(docProduct.getProduct_amount()) + "元");
                                                        byteHelper.append(nextLine);
                                                    }
                                                }
                                            } else {
                                                if (subtotal.getShow_state().equals("1")) {
                                                    if (subtotal.getPrint_font().equals("1")) {
                                                        byteHelper.append(fontSize, center);
                                                        byteHelper.append(standard);
                                                        byteHelper.append(nextLine);

                                                        byteHelper.append(fontSize_large_17, right);
                                                        byteHelper.append(NumberUtils.toStringDecimal(docProduct.getProduct_amount()) + "元");
                                                        byteHelper.append(nextLine);
                                                    } else {
                                                        byteHelper.append(fontSize, left);
                                                        byteHelper.append(printUtils.append("", standard, NumberUtils.toStringDecimal(docProduct.getProduct_amount()) + "元"));
                                                    }
                                                } else {
                                                    byteHelper.append(fontSize, center);
                                                    byteHelper.append(standard);
                                                    byteHelper.append(nextLine);
                                                }
                                            }
                                        } else {
                                            // Only the subtotal is shown: right-aligned at its
                                            // configured size.
                                            if (subtotal.getShow_state().equals("1")) {
                                                if (subtotal.getPrint_font().equals("1")) {
                                                    byteHelper.append(fontSize_large_17, right);
                                                    byteHelper.append(printUtils.append(NumberUtils.toStringDecimal(docProduct.getProduct_amount()) + "元"));
                                                } else {
                                                    byteHelper.append(fontSize, right);
                                                    byteHelper.append(printUtils.append(NumberUtils.toStringDecimal(docProduct.getProduct_amount()) + "元"));
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // A blank line follows each document.
                        byteHelper.append(nextLine);
                    }
                }

                byteHelper.append(fontSize, left);
                byteHelper.append("------------------------------------------------");
                byteHelper.append(nextLine);
            }
            // The support line is centered through printUtils.append, then three pairs of feeds
            // end the statement.
            String others = String.format("技术支持: %s", "示例科技")
                    + String.format("  服务热线: %s", "400-000-0000");
            byteHelper.append(fontSize, center);
            byteHelper.append(printUtils.append(others));
            byteHelper.append(fontSize, left);
            byteHelper.append(nextLine_2);
            byteHelper.append(nextLine_2);
            byteHelper.append(nextLine_2);

            return byteHelper.byte_output();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }
}
