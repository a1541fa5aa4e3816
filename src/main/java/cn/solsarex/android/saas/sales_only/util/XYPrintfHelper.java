/*
 * Builds the printer byte streams for three documents: a sales order, a sales return and a
 * customer receipt. Each method creates a fresh ByteHelper and appends formatting command arrays
 * and text in print order, because every alignment, size or bold command has to come before the
 * text it governs. Multi-column rows come from PrintUtils_76.append1. Print preferences are read
 * from SpUtils keys while the stream is built. Each method returns byte_output(), or null when an
 * UnsupportedEncodingException is caught.
 */
package cn.solsarex.android.saas.sales_only.util;

import android.text.TextUtils;

import cn.solsarex.android.common.util.NumberUtils;
import cn.solsarex.android.common.util.SpUtils;
import cn.solsarex.android.saas.sales_only.entity.CustomerReceiptsDetail;
import cn.solsarex.android.saas.sales_only.entity.ExtraCharge;
import cn.solsarex.android.saas.sales_only.entity.GoodsItem;
import cn.solsarex.android.saas.sales_only.entity.GoodsReturnItem;
import cn.solsarex.android.saas.sales_only.entity.PlasticBox;
import cn.solsarex.android.saas.sales_only.entity.SaleOrderPrintSettingEntity;
import cn.solsarex.android.saas.sales_only.entity.SalesOrder;
import cn.solsarex.android.saas.sales_only.entity.SalesOrderReturn;
import cn.solsarex.android.saas.sales_only.util.printer.ByteHelper;
import cn.solsarex.android.saas.sales_only.util.printer.ESCUtil;
import cn.solsarex.android.saas.sales_only.util.printer.PrintUtils_76;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.List;

public class XYPrintfHelper {
    /**
     * Shared command byte arrays, built once and appended by all three methods; fontSize is the
     * normal body size, fontSize_large_17 is used for titles, customer names and grand totals, and
     * fontSize_multiple only for the settings name at the top of a sales order.
     */
    public static final byte[] fontSize = ESCUtil.fontSizeSetBig(1);
    public static final byte[] fontSize_multiple = ESCUtil.fontSizeSetBig(9);
    public static final byte[] fontSize_large_17 = ESCUtil.fontSizeSetBig(2);
    ;
    /**
     * Bold is switched on for titles and totals and must be switched off again explicitly, or the
     * following text would stay bold.
     */
    public static final byte[] bold_on = ESCUtil.boldOn();
    public static final byte[] bold_off = ESCUtil.boldOff();
    public static final byte[] center = ESCUtil.alignCenter();
    public static final byte[] left = ESCUtil.alignLeft();
    public static final byte[] right = ESCUtil.alignRight();
    /**
     * Line-feed commands: nextLine separates items, nextLine_2 follows each extra header line, and
     * nextLine_7 ends every document.
     */
    public static final byte[] nextLine = ESCUtil.nextLine(1);
    public static final byte[] nextLine_2 = ESCUtil.nextLine(2);
    public static final byte[] nextLine_7 = ESCUtil.nextLine(7);


    /**
     * Returns null when the entity setting name or the stored header list cannot be encoded. A
     * null entity leaves every optional field visible. The header list from "sp_print_head_set"
     * supplies the bold title (entry 0) and centred subtitle lines (the remaining entries). An
     * empty list falls back to the company name plus "销售单".
     */
    public static byte[] printfSell(SalesOrder salesOrder, SaleOrderPrintSettingEntity entity) {

        try {
            List<String> nameArray = (List<String>) SpUtils.getList("sp_print_head_set", String.class);
            ByteHelper byteHelper = new ByteHelper();

            // The optional print-setting name is printed right-aligned above the title, and only
            // when an entity with a non-empty name is given.
            if (entity != null && !TextUtils.isEmpty(entity.getName())) {
                byteHelper.append(fontSize_multiple, right);
                byteHelper.append(entity.getName() + "\n");
            }

            byteHelper.append(bold_on, fontSize_large_17, center);
            // Entry 0 of the header list becomes the bold title. Without entries, the title is
            // built from the company name and gets an extra blank line under it.
            if (nameArray.size() > 0) {
                byteHelper.append(nameArray.get(0) + "\n");
            } else {

                byteHelper.append(SpUtils.getString("sp_company_name") + "销售单" + "\n");
                byteHelper.append(nextLine);

            }

            // Bold is turned off before the subtitle loop, so only the title line is bold.
            byteHelper.append(bold_off);
            // The loop starts at 1 because entry 0 was already printed as the title. With three
            // entries, two centred lines are printed.
            for (int i = 1; i < nameArray.size(); i++) {
                byteHelper.append(fontSize, center);
                byteHelper.append(nameArray.get(i));
                byteHelper.append(nextLine_2);
            }


            // Only the customer line uses the larger size. The order number, trace number, shop,
            // plate, seller and date lines switch back to normal size.
            byteHelper.append(fontSize_large_17, left);
            byteHelper.append(String.format("客户：%s" + "\n", salesOrder.getCustom_name()));

            byteHelper.append(fontSize, left);
            byteHelper.append(String.format("单号：%s" + "\n", salesOrder.getOrder_no()));
            byteHelper.append(String.format("流水号：%s" + "\n", salesOrder.getTrace_no()));
            byteHelper.append(String.format("门店：%s" + "\n", salesOrder.getShop_name()));
            byteHelper.append(String.format("车牌：%s" + "\n", salesOrder.getCar_number()));
            byteHelper.append(String.format("销售员：%s" + "\n", salesOrder.getSell_user_name()));
            byteHelper.append(String.format("日期：%s" + "\n", salesOrder.getCreate_time()));


            byteHelper.append(fontSize, center);
            byteHelper.append("---------------------------------" + "\n");
            byteHelper.append(fontSize, left);

            //产品列表
            List<GoodsItem> goodsItemArray = salesOrder.getProducts();

            // Tare printing is on only when this setting is exactly "1". The header below and the
            // four row layouts in the item loop both depend on it.
            String round = SpUtils.getString("sp_print_tare_set");
            boolean isTare = round.equals("1");

            // Every flag defaults to true, so without a settings entity all columns print. A
            // DetailBean whose field name matches one of the six labels sets its flag to whether
            // show_state is "1". If the same label appears twice, the last one wins. For example,
            // "佣金" with show_state "0" clears isCommOpen.
            boolean isSinglePrceOpen = true;
            boolean isCommOpen = true;
            boolean isTotalOpen = true;
            boolean isSellingOpen = true;
            boolean isTotalAmountOpen = true;
            boolean isPayStyleOpen = true;

            if (entity != null) {
                for (SaleOrderPrintSettingEntity.DetailBean detailBean : entity.getDetail()) {
                    if (detailBean.getSet_field_name().equals("单价")) {
                        isSinglePrceOpen = detailBean.getShow_state().equals("1");
                    }
                    if (detailBean.getSet_field_name().equals("佣金")) {
                        isCommOpen = detailBean.getShow_state().equals("1");
                    }
                    if (detailBean.getSet_field_name().equals("小计")) {
                        isTotalOpen = detailBean.getShow_state().equals("1");
                    }
                    if (detailBean.getSet_field_name().equals("商品合计")) {
                        isSellingOpen = detailBean.getShow_state().equals("1");
                    }
                    if (detailBean.getSet_field_name().equals("本单总金额")) {
                        isTotalAmountOpen = detailBean.getShow_state().equals("1");
                    }
                    if (detailBean.getSet_field_name().equals("付款方式")) {
                        isPayStyleOpen = detailBean.getShow_state().equals("1");
                    }
                }
            }


            // The header's fourth column must match what the item loop prints in that slot. It
            // reads "去皮" (tare) whenever tare printing is on, because both tare branches put tare
            // in the fourth column. Every other combination puts the unit price there.
            if (isTare)
                byteHelper.append(new PrintUtils_76().append1("商品", "数量", "净重", "去皮"));
            else
                byteHelper.append(new PrintUtils_76().append1("商品", "数量", "净重", "单价"));

            // Each item prints a title line, an optional trace-code line, then two column rows
            // whose layout depends on the tare and commission flags.
            for (int x = 0; x < goodsItemArray.size(); x++) {
                GoodsItem item = goodsItemArray.get(x);

                String order = "";
                // With "sp_print_serial" set to "1", the title is prefixed by a one-based index
                // such as "(1)" or "(2)".
                if ("1".equals(SpUtils.getString("sp_print_serial"))) {
                    order = String.format("(%s)", x + 1);
                }
                //判断是否打印简称
                String name;
                // The short name is used only when the setting is on and the item actually has
                // one. Otherwise the full name is printed.
                if ("1".equals(SpUtils.getString("sp_print_short_name")) && !TextUtils.isEmpty(item.getShort_name())) {
                    name = item.getShort_name();
                } else {
                    name = item.getName();
                }

                // The grade name is appended with a hyphen when present and enabled. For example,
                // name "Apple" with grade "A" prints "Apple-A".
                if (!TextUtils.isEmpty(item.getProduct_level_name()) && SpUtils.getString("sp_print_level_set").equals("1")) {
                    name = String.format("%s-%s", name, item.getProduct_level_name());
                }
                String itemTitle = "";
                // Agent items show their container number and other items their batch number, each
                // separated from the name by two spaces.
                if (item.isAgent()) {
                    itemTitle = "  " + item.getContainer_no();
                } else {
                    itemTitle = "  " + item.getBatch_number();
                }

                // The board number appears only when the board setting is on and the item has a
                // non-empty board number.
                String boardTitle = SystemSettingsUtils.INSTANCE.isOpenBoard()
                        && !TextUtils.isEmpty(item.getBoard_number())
                        ? "  " + item.getBoard_number() : "";

                String ownerTitle = "  " + item.getOwner_name();
                // Turning off "sp_print_batch_set" removes both the batch/container text and the
                // board number from the title line.
                if (!SpUtils.getString("sp_print_batch_set").equals("1")) {
                    itemTitle = "";
                    boardTitle = "";
                }
                if (!SpUtils.getString("sp_print_owner_set").equals("1")) {//是否打印货主
                    ownerTitle = "";
                }
                // The owner name is added to the title only for agent items. For other items
                // ownerTitle is computed but not printed.
                if (item.isAgent()) {
                    byteHelper.append(String.format("%s%s%s%s%s", order, name, itemTitle, boardTitle, ownerTitle));
                    byteHelper.append(nextLine);
                } else {
                    byteHelper.append(String.format("%s%s%s%s", order, name, itemTitle, boardTitle));
                    byteHelper.append(nextLine);
                }
                //打印溯源码
                if (!TextUtils.isEmpty(item.getSource_code()) && SpUtils.getString("sp_print_source_set").equals("1")) {
                    byteHelper.append(String.format("溯源码：%s", item.getSource_code()));
                    byteHelper.append(nextLine);
                }
                String count = item.getPackageValue();
                // Net weight is the gross weight minus the tare, both in display units, formatted
                // to two decimals. For example, 12.5 gross and 0.8 tare give 11.7.
                String netWeight = NumberUtils.toString(NumberUtils.toDouble(item.getWeightWithUnit()) - NumberUtils.toDouble(item.getTareWithUnit()), 2);
                String tare = NumberUtil.numberDeal2(item.getTareWithUnit());
                String comMon = item.getTotal_commission();
                String total = item.getAmount();
                String singlePrce;
                // Fixed and fixed multi-unit items print their raw before-price and dashes for net
                // weight and tare. Bulk items convert the price through UnitUtils and print "-"
                // for count. All other items keep the count and the weights and convert the price
                // the same way as bulk items.
                if (item.isFixed() || TransformUtil.INSTANCE.isFixedMultiUnit(item.getIfFixed())) {
                    singlePrce = NumberUtils.toStringDecimal(item.getBefore_price());
                    netWeight = "-";
                    tare = "-";
                } else {
                    if (TransformUtil.INSTANCE.isBulk(item.getIfFixed())) {
                        NumberUtils.toDouble(item.getWeightWithUnit());

                        singlePrce = NumberUtils.toStringDecimal(UnitUtils.INSTANCE.getPriceWithUnit(false,item.getBefore_price()));
                        count = "-";
                    } else {
                        NumberUtils.toDouble(item.getWeightWithUnit());
                        singlePrce = NumberUtils.toStringDecimal(UnitUtils.INSTANCE.getPriceWithUnit(false,item.getBefore_price()));
                    }

                }
                // Hidden fields are replaced with "-" rather than dropped, so the remaining
                // columns keep their positions.
                if (!isSinglePrceOpen) {
                    singlePrce = "-";
                }

                // For a fixed multi-unit item, commission is shown only on unit level "1". Every
                // other level prints "-".
                if (TransformUtil.INSTANCE.isFixedMultiUnit(item.getIfFixed()) && !item.getUnit_level().equals("1")) {
                    comMon = "-";
                }
                if (!isTotalOpen) {
                    total = "-";
                }

                // The first row always leaves the name column empty and fills count, net weight
                // and the column chosen by the header (tare or unit price). When both tare and
                // commission are shown, unit price moves to the second row beside commission and
                // subtotal.
                if (isTare && isCommOpen) {
                    byteHelper.append(new PrintUtils_76().append1("",
                            count, netWeight, tare));
                    byteHelper.append(new PrintUtils_76().append1(String.format("单价  %s", singlePrce),
                            String.format("佣金  %s", comMon), String.format("小计  %s", total)));
                } else if (isCommOpen) {
                    byteHelper.append(new PrintUtils_76().append1("", count, netWeight, singlePrce));
                    byteHelper.append(new PrintUtils_76().append1(String.format("佣金  %s", comMon),
                            String.format("小计  %s", total)));

                } else if (isTare) {
                    byteHelper.append(new PrintUtils_76().append1("", count, netWeight, tare));
                    byteHelper.append(new PrintUtils_76().append1(String.format("单价  %s", singlePrce),
                            String.format("小计  %s", total)));

                } else {
                    byteHelper.append(new PrintUtils_76().append1("", count, netWeight, singlePrce));
                    // With neither tare nor commission shown, the second row carries only the
                    // subtotal label and value.
                    byteHelper.append(new PrintUtils_76().append1("小计", total));
                }


                // A blank line separates items but is skipped after the last one, so the closing
                // separator sits directly under the final row.
                if (x != salesOrder.getProducts().size() - 1) {
                    byteHelper.append(nextLine);
                }

            }
            byteHelper.append(fontSize, center);
            byteHelper.append("--------------------------------" + "\n");
            byteHelper.append(fontSize, left);

            // The discount row appears only when the value is non-empty and parses to something
            // other than zero.
            if (!TextUtils.isEmpty(salesOrder.getDiscount_value()) && NumberUtils.toDouble(salesOrder.getDiscount_value()) != 0) {
                byteHelper.append(new PrintUtils_76().append1("优惠金额", salesOrder.getDiscount_value()));
            }

            // The total row reads, for example, "合计   3种  12件", with the selling amount in the
            // right column. The piece count comes from GoodUtil.getTotalCount over the products.
            // When hidden, only "合计   -" is printed.
            if (isSellingOpen) {
                byteHelper.append(new PrintUtils_76().append1("合计" + "   " + String.format("%s种  ", goodsItemArray.size())
                        + String.format("%s件", GoodUtil.getTotalCount(salesOrder.getProducts())), salesOrder.getSelling_amount()));
            } else {
                byteHelper.append(String.format("合计" + "   " + "%s", "-"));
                byteHelper.append(nextLine);
            }

            //胶筐信息
            if (salesOrder.getMetarials().size() > 0) {
                byteHelper.append(fontSize, center);
                byteHelper.append("---------------------------------" + "\n");
                byteHelper.append(fontSize, left);
                byteHelper.append(new PrintUtils_76().append1("胶筐", "数量", "单价", "小计"));
                int metariaCount = 0;
                for (PlasticBox metarial : salesOrder.getMetarials()) {
                    metariaCount += NumberUtils.toInt(metarial.getCount());
                    byteHelper.append(new PrintUtils_76().append1
                            (metarial.getName(), metarial.getCount(), metarial.getDeposit(), metarial.getDeposit_subtotal()));
                }

                byteHelper.append(fontSize, center);
                byteHelper.append("--------------------------------" + "\n");
                byteHelper.append(fontSize, left);
                byteHelper.append(new PrintUtils_76().append1("合计", NumberUtils.toString(Integer.valueOf(metariaCount)), "", salesOrder.getDeposit_amount()));

            }
            //其它金额
            if (salesOrder.getOtherAmount().size() > 0) {
                byteHelper.append(fontSize, center);
                byteHelper.append("---------------------------------" + "\n");
                byteHelper.append(fontSize, left);
                byteHelper.append(new PrintUtils_76().append1("垫付类型", "小计"));
                for (ExtraCharge charge : salesOrder.getOtherAmount()) {
                    byteHelper.append(new PrintUtils_76().append1(charge.getPayment_type_name(), charge.getAmount()));
                }
                byteHelper.append(fontSize, center);
                byteHelper.append("--------------------------------" + "\n");
                byteHelper.append(fontSize, left);
                byteHelper.append(new PrintUtils_76().append1("合计", salesOrder.getOther_amount()));

            }

            // The grand total is printed bold, large and right-aligned, or as "-" when hidden by
            // the settings.
            String totalAmount = salesOrder.getTotal_amount();
            if (!isTotalAmountOpen) {
                totalAmount = "-";
            }

            byteHelper.append(bold_on, fontSize_large_17, right);
            byteHelper.append(String.format("本单总金额: %s 元" + "\n", totalAmount));

            byteHelper.append(bold_off, fontSize, center);
            byteHelper.append("---------------------------------" + "\n");

            // The payment style comes straight from the order, unlike the return method, which
            // derives it from owed and total amounts.
            String payStyle = salesOrder.getPay_style();
            if (!isPayStyleOpen) {
                payStyle = "-";
            }

            byteHelper.append(fontSize, left);
            byteHelper.append(String.format("付款方式: %s" + "\n", payStyle));
            byteHelper.append(String.format("备注: %s" + "\n", salesOrder.getNote()));

            byteHelper.append(fontSize, center);
            byteHelper.append("---------------------------------" + "\n");

            byteHelper.append(fontSize, left);

            // Order phone and contact name share one two-column row. The address follows on its
            // own line with an extra blank line after it.
            byteHelper.append(new PrintUtils_76().append1(String.format("订货电话: %s", salesOrder.getTel()),
                    String.format("联系人: %s", salesOrder.getCharge_user_name())));
            byteHelper.append(String.format("地址: %s" + "\n\n", salesOrder.getAddress()));

            // Each stored footer line is printed on its own line. The extra feed is added only
            // when at least one footer line exists.
            List<String> footStrs = SpUtils.getList("sp_print_foot_set", String.class);
            Iterator<String> iiterator = footStrs.iterator();
            while (iiterator.hasNext()) {
                String s = iiterator.next();
                byteHelper.append(s + "\n");
            }
            if (footStrs.size() > 0)
                byteHelper.append(nextLine);


            // A fixed pair of support lines closes each of the three documents, followed by
            // nextLine_7.
            byteHelper.append(String.format("技术支持: %s" + "\n", "示例科技"));
            byteHelper.append(String.format("服务热线: %s" + "\n\n", "400-000-0000"));


            byteHelper.append(nextLine_7);

            return byteHelper.byte_output();

        } catch (UnsupportedEncodingException e) {
            // After the stack trace the method falls through to return null, so callers have to
            // handle a missing byte array.
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Unlike the sales method, there is no header list, no settings entity and no visibility
     * flags. The title is always the company name plus "退货单", and every item always gets its
     * serial number and grade name.
     */
    public static byte[] printSellReturnOrder(SalesOrderReturn salesOrderReturn) {
        try {
            ByteHelper byteHelper = new ByteHelper();
            byteHelper.append(bold_on, fontSize_large_17, center);
            byteHelper.append(SpUtils.getString("sp_company_name") + "退货单" + "\n");
            byteHelper.append(nextLine);

            byteHelper.append(bold_off);

            byteHelper.append(fontSize_large_17, left);
            byteHelper.append(String.format("客户：%s" + "\n", salesOrderReturn.getCustom_name()));

            byteHelper.append(fontSize, left);
            byteHelper.append(String.format("订单号：%s" + "\n", salesOrderReturn.getOrder_no()));
            byteHelper.append(String.format("门店：%s" + "\n", salesOrderReturn.getShop_name()));
            byteHelper.append(String.format("销售员：%s" + "\n", salesOrderReturn.getSell_user_name()));
            byteHelper.append(String.format("流水号：%s" + "\n", salesOrderReturn.getTrace_no()));
            byteHelper.append(String.format("日期：%s" + "\n", salesOrderReturn.getCreate_time()));

            byteHelper.append(fontSize, center);
            byteHelper.append("---------------------------------" + "\n");
            byteHelper.append(fontSize, left);

            //产品列表
            List<GoodsReturnItem> goodsItemArray = salesOrderReturn.getProducts();

            byteHelper.append(new PrintUtils_76().append1("商品", "数量", "重量", "退款金额"));

            // Only non-fixed items (bulk and standard) add to this running weight. Fixed items
            // print "-" for weight and contribute nothing.
            double weights = 0;
            for (int x = 0; x < goodsItemArray.size(); x++) {
                GoodsReturnItem item = goodsItemArray.get(x);

                String count = item.getPackageValue();
                // Weight and refund amount are formatted to two decimals per row. Count stays as
                // the package text unless the item is bulk.
                String weight = NumberUtils.toString(item.getWeightWithUnit(), 2);
                String money = NumberUtils.toString(item.getAmount(), 2);

                if (item.isFixed() || TransformUtil.INSTANCE.isFixedMultiUnit(item.getIfFixed())) {
                    weight = "-";
                } else {
                    if (TransformUtil.INSTANCE.isBulk(item.getIfFixed())) {
                        weights += NumberUtils.toDouble(item.getWeightWithUnit()) ;
                        count = "-";
                    } else {
                        weights += NumberUtils.toDouble(item.getWeightWithUnit());
                    }
                }
                String name = item.getName();
                if (!TextUtils.isEmpty(item.getProduct_level_name())) {
                    name = String.format("%s-%s", name, item.getProduct_level_name());
                }

                String boardTitle = SystemSettingsUtils.INSTANCE.isOpenBoard()
                        && !TextUtils.isEmpty(item.getBoard_number())
                        ? "  " + item.getBoard_number() : "";

                // Board number follows the same rule as in the sales order: board setting on and
                // value present.
                byteHelper.append(String.format("(%s) %s  %s", x + 1, name, boardTitle));
                byteHelper.append(nextLine);

                byteHelper.append(new PrintUtils_76().append1
                        ("", count, weight, money));


                // As in the sales order, the blank line is skipped after the last item.
                if (x != salesOrderReturn.getProducts().size() - 1) {
                    byteHelper.append(nextLine);
                }

            }
            byteHelper.append(fontSize, center);
            byteHelper.append("--------------------------------" + "\n");

            byteHelper.append(fontSize, left);

            // When any weight was summed, the total shows pieces and weight, for example "5件/30.5"
            // followed by the configured weight unit. Otherwise it shows pieces only. The right
            // column is the total amount plus "元" in both cases.
            if (weights > 0) {
                String weightUnit = SystemSettingsUtils.INSTANCE.getWeightUnit();
                byteHelper.append(new PrintUtils_76().append1
                        ("合计" + "   " + String.format("%s种  ", goodsItemArray.size())
                                + String.format("%s件/%s"+ weightUnit
                                , NumberUtils.toStringDecimal(salesOrderReturn.getTotal_package())
                                , NumberUtils.toString(weights, 2)), NumberUtils.toStringDecimal(salesOrderReturn.getTotal_amount()) + "元"));
            } else {
                byteHelper.append(new PrintUtils_76().append1
                        ("合计" + "   " + String.format("%s种  ", goodsItemArray.size())
                                + NumberUtils.toStringDecimal(salesOrderReturn.getTotal_package()) + "件", NumberUtils.toStringDecimal(salesOrderReturn.getTotal_amount()) + "元"));
            }
            byteHelper.append(fontSize, center);
            byteHelper.append("--------------------------------" + "\n");

            String payStyle = "";
            // The amounts are compared as parsed doubles. When owed equals the total, the label is
            // "赊账" alone. A smaller positive owed amount, such as 40 of 100, gives the account
            // name plus "部分赊账(40)". With nothing owed, only the account name is shown.
            if (NumberUtils.toDouble(salesOrderReturn.getOwed_amount()) == NumberUtils.toDouble(salesOrderReturn.getTotal_amount())) {
                payStyle += "赊账";
            } else if (NumberUtils.toDouble(salesOrderReturn.getOwed_amount()) > 0) {
                payStyle += salesOrderReturn.getAccount_name() + String.format("部分赊账(%s)", NumberUtils.toStringDecimal(salesOrderReturn.getOwed_amount()));
            } else {
                payStyle += salesOrderReturn.getAccount_name();
            }

            byteHelper.append(bold_on, fontSize_large_17, right);
            // The bold refund line prints the paid amount, which can differ from the total amount
            // shown in the summary row.
            byteHelper.append(String.format("本单退款金额: %s 元" + "\n", NumberUtils.toStringDecimal(salesOrderReturn.getPaid_amount())));

            byteHelper.append(bold_off, fontSize, center);
            byteHelper.append("---------------------------------" + "\n");
            byteHelper.append(fontSize, left);
            byteHelper.append(String.format("付款方式: %s" + "\n", payStyle));
            byteHelper.append(String.format("备注: %s" + "\n", salesOrderReturn.getNote()));
            byteHelper.append(fontSize, left);

            byteHelper.append(nextLine);

            byteHelper.append(String.format("技术支持: %s" + "\n", "示例科技"));
            byteHelper.append(String.format("服务热线: %s" + "\n\n", "400-000-0000"));


            byteHelper.append(nextLine_7);

            return byteHelper.byte_output();

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The title handling is the same as in the sales order, but the fallback title is the company
     * name plus "收款单". After the header come the accounts with their amounts, then discount and
     * total, then the orders written off by this receipt. Returns null on an encoding failure.
     */
    public static byte[] printfReceipt(CustomerReceiptsDetail crd) {
        try {
            List<String> nameArray = (List<String>) SpUtils.getList("sp_print_head_set", String.class);
            ByteHelper byteHelper = new ByteHelper();

            byteHelper.append(bold_on, fontSize_large_17, center);
            if (nameArray.size() > 0) {
                byteHelper.append(nameArray.get(0) + "\n");
            } else {
                byteHelper.append(SpUtils.getString("sp_company_name") + "收款单" + "\n");
                byteHelper.append(nextLine);

            }

            byteHelper.append(bold_off);
            for (int i = 1; i < nameArray.size(); i++) {
                byteHelper.append(fontSize, center);
                byteHelper.append(nameArray.get(i));
                byteHelper.append(nextLine_2);
            }


            byteHelper.append(fontSize_large_17, left);
            byteHelper.append(String.format("客户：%s" + "\n", crd.getCustom_name()));

            byteHelper.append(fontSize, left);
            byteHelper.append(String.format("订单号：%s" + "\n", crd.getOrder_no()));
            byteHelper.append(String.format("日期：%s" + "\n", crd.create_time));
            byteHelper.append(String.format("门店：%s" + "\n", crd.getShop_name()));
            byteHelper.append(String.format("收款人：%s" + "\n", crd.getReceipt_user_name()));

            byteHelper.append(fontSize, center);
            byteHelper.append("---------------------------------" + "\n");
            byteHelper.append(fontSize, left);

            //账户列表
            byteHelper.append(new PrintUtils_76().append1("账户", "收款金额"));

            // Each account row shows the account name and its amount to two decimals. The list is
            // read directly from the receipt_detail field.
            List<CustomerReceiptsDetail.Account> accounts = crd.receipt_detail;

            for (int x = 0; x < accounts.size(); x++) {
                CustomerReceiptsDetail.Account account = accounts.get(x);
                byteHelper.append(new PrintUtils_76().append1(account.account_name,
                        NumberUtils.toString(account.amount, 2)));
            }

            byteHelper.append(fontSize, left);
            // The discount line is always printed, even when zero, unlike the sales order, which
            // skips a zero discount.
            byteHelper.append(String.format("优惠金额：%s" + "\n", NumberUtils.toString(crd.getDiscount_amount(), 2)));
            byteHelper.append(nextLine);

            byteHelper.append(fontSize_large_17, right);
            byteHelper.append(String.format("合计收款金额：%s" + "\n", NumberUtils.toString(crd.getTotal_amount(), 2)));

            byteHelper.append(fontSize, center);
            byteHelper.append("---------------------------------" + "\n");
            byteHelper.append(fontSize, left);

            byteHelper.append(new PrintUtils_76().append1("核销订单", "核销金额"));

            List<CustomerReceiptsDetail.Order> orders = crd.getOrder_list();
            for (int i = 0; i < orders.size(); i++) {
                CustomerReceiptsDetail.Order order = orders.get(i);

                // Opening-balance entries have no meaningful order number, so they print the
                // "期初余额" label instead. The null check keeps entries without a deal type on the
                // order-number path.
                if (order.getDeal_type_name() != null && order.getDeal_type_name().equals("期初余额")) {
                    byteHelper.append(new PrintUtils_76().append1("期初余额", NumberUtils.toString(order.getAmount(), 2)));
                } else {
                    byteHelper.append(new PrintUtils_76().append1(order.getOrder_no(), NumberUtils.toString(order.getAmount(), 2)));
                }
            }

            byteHelper.append(fontSize, center);
            byteHelper.append("---------------------------------" + "\n");
            byteHelper.append(fontSize, left);
            byteHelper.append(String.format("备注: %s" + "\n", crd.getNote()));

            // Two feeds separate the note from the fixed support lines.
            byteHelper.append(nextLine);
            byteHelper.append(nextLine);

            byteHelper.append(String.format("技术支持: %s" + "\n", "示例科技"));
            byteHelper.append(String.format("服务热线: %s" + "\n\n", "400-000-0000"));

            byteHelper.append(nextLine_7);

            return byteHelper.byte_output();

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return null;
    }


}
