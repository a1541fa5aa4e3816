/*
 * Builds the raw byte streams for a receipt printer for three documents: a sales order, a sales
 * return and a customer receipt. Each static method creates a new ByteHelper and appends text and
 * ESC command arrays in the order they should print, then returns byte_output(). A size and
 * alignment pair is appended before each block, so the text that follows takes that formatting
 * until the next pair. Layout choices come from stored preferences read through SpUtils keys.
 * Sales orders also use a per-field show/hide setting entity. If an UnsupportedEncodingException
 * is thrown while appending, the method returns null, so callers must handle a null result.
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
import cn.solsarex.android.saas.sales_only.util.printer.PrintUtils_2;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class SummiPrintfHelper {
    /**
     * Command arrays are built once when the class loads and are shared by all three methods. They
     * are appended ahead of text to switch size or alignment, and each builder argument is passed
     * to ESCUtil as written.
     */
    public static final byte[] fontSize = ESCUtil.fontSizeSetBig(1);
    public static final byte[] fontSize_multiple = ESCUtil.fontSizeSetBig(9);
    public static final byte[] fontSize_large_17 = ESCUtil.fontSizeSetBig(2);
    public static final byte[] center = ESCUtil.alignCenter();
    public static final byte[] left = ESCUtil.alignLeft();
    public static final byte[] right = ESCUtil.alignRight();
    /**
     * Feed commands built with the counts 1, 2 and 7. Appending one after a text line that already
     * ends in "\n" adds extra spacing.
     */
    public static final byte[] nextLine = ESCUtil.nextLine(1);
    public static final byte[] nextLine_2 = ESCUtil.nextLine(2);
    public static final byte[] nextLine_7 = ESCUtil.nextLine(7);

    /**
     * Prints a sales order from top to bottom: an optional setting name, the title and header
     * lines, the order fields, the item rows, then the totals, crate and advance-payment sections,
     * the total amount, the payment method and note, contact details and footer lines. The
     * settingEntity may be null; in that case every optional field is shown.
     */
    public static byte[] printfSell(SalesOrder salesOrder, SaleOrderPrintSettingEntity settingEntity) {
        try {
            List<String> head = SpUtils.getList("sp_print_head_set",String.class);
            ByteHelper byteHelper = new ByteHelper();
            // The setting name is printed first, right-aligned and in the fontSize_multiple size,
            // and only when the entity exists and has a non-empty name.
            if (settingEntity != null && !TextUtils.isEmpty(settingEntity.getName())){
                byteHelper.append(fontSize_multiple, right);
                byteHelper.append(settingEntity.getName()+"\n");
            }

            byteHelper.append(fontSize, center);
            // A stored header list replaces the default title with its first line. With an empty
            // list, the title is the company name plus the sales order label, followed by one
            // extra feed.
            if (head.size() > 0) {
                byteHelper.append(head.get(0) + "\n");
            } else {
                byteHelper.append(SpUtils.getString("sp_company_name") + "销售单" + "\n");
                byteHelper.append(nextLine);
            }
            // Starts at index 1 because index 0 was already used as the title. Each further header
            // line is centered and followed by a two-line feed.
            for (int i = 1; i < head.size(); i++) {
                byteHelper.append(fontSize, center);
                byteHelper.append(head.get(i));
                byteHelper.append(nextLine_2);
            }
            // Only the customer line uses fontSize_large_17. The size is switched back to fontSize
            // for the remaining order fields.
            byteHelper.append(fontSize_large_17, left);
            byteHelper.append(String.format("客户：%s\n", salesOrder.getCustom_name()));
            byteHelper.append(fontSize, left);
            byteHelper.append(String.format("单号：%s\n", salesOrder.getOrder_no()));
            byteHelper.append(String.format("流水号：%s\n", salesOrder.getTrace_no()));
            byteHelper.append(String.format("门店：%s\n", salesOrder.getShop_name()));
            byteHelper.append(String.format("车牌：%s\n", salesOrder.getCar_number()));
            byteHelper.append(String.format("销售员：%s\n", salesOrder.getSell_user_name()));
            byteHelper.append(String.format("日期：%s\n", salesOrder.getCreate_time()));

            byteHelper.append(fontSize, center);
            byteHelper.append("--------------------------------\n");

            byteHelper.append(fontSize, left);
            List<GoodsItem> products = salesOrder.getProducts();
            // Tare display is on only when the stored value is exactly "1". Any other value,
            // including an empty string, turns it off.
            boolean tareState = SpUtils.getString("sp_print_tare_set").equals("1");
            // All six visibility flags start as true, so a null entity, or a detail list without a
            // given label, leaves that field visible.
            boolean price = true;
            boolean position = true;
            boolean sum = true;
            boolean count = true;
            boolean total_money = true;
            boolean pay_style = true;
            if (settingEntity != null) {
                // Each detail entry is matched by its label text, and the flag is set to true only
                // when show_state is "1". If a label appears twice, the later entry wins.
                for (SaleOrderPrintSettingEntity.DetailBean setBean : settingEntity.getDetail()) {
                    if (setBean.getSet_field_name().equals("单价")) {
                        price = setBean.getShow_state().equals("1");
                    }
                    if (setBean.getSet_field_name().equals("佣金")) {
                        position = setBean.getShow_state().equals("1");
                    }
                    if (setBean.getSet_field_name().equals("小计")) {
                        sum = setBean.getShow_state().equals("1");
                    }
                    if (setBean.getSet_field_name().equals("商品合计")) {
                        count = setBean.getShow_state().equals("1");
                    }
                    if (setBean.getSet_field_name().equals("本单总金额")) {
                        total_money = setBean.getShow_state().equals("1");
                    }
                    if (setBean.getSet_field_name().equals("付款方式")) {
                        pay_style = setBean.getShow_state().equals("1");
                    }
                }
            }
            // The header's fourth column shows tare only when both tare display and the "佣金" flag
            // (position) are on. Otherwise it shows unit price, matching the item row layouts
            // below.
            if (tareState && position) {
                byteHelper.append(new PrintUtils_2().append1("商品", "数量", "净重", "去皮"));
            } else {
                byteHelper.append(new PrintUtils_2().append1("商品", "数量", "净重", "单价"));
            }
            // Each product prints a name line, an optional trace-code line, then one or two value
            // rows. The layout of the value rows depends on tareState and position.
            for (int i = 0; i < products.size(); i++) {
                GoodsItem goodsItem = products.get(i);
                String indexStr = "";
                // With serial numbering on, the prefix is one-based: the first item prints as
                // "(1)".
                if ("1".equals(SpUtils.getString("sp_print_serial"))) {
                    indexStr =  String.format("(%s)", i + 1) ;
                }else { indexStr = "";
                }

                String goodName = "";
                // The short name is used only when the preference is "1" and the item has a
                // non-empty short name. Otherwise the full name is used.
                if (("1".equals(SpUtils.getString("sp_print_short_name"))&&!TextUtils.isEmpty(goodsItem.getShort_name()))){
                    goodName = goodsItem.getShort_name();
                }else {
                    goodName = goodsItem.getName();
                }
                // When the level preference is on, the level name is joined after a hyphen. For
                // example, name "Apple" with level "A" prints "Apple-A".
                if (!TextUtils.isEmpty(goodsItem.getProduct_level_name())&&SpUtils.getString("sp_print_level_set").equals("1")){
                    goodName = String.format("%s"+"-"+"%s",goodName,goodsItem.getProduct_level_name());
                }
                String batchNumber = "";
                String boardNumber= "";
                String ownerName= "";
                // Agent items show their container number in the batch slot, and other items show
                // their batch number. Both get a two-space separator.
                if (goodsItem.isAgent()) {
                    batchNumber = "  " + goodsItem.getContainer_no();
                } else {
                    batchNumber = "  " + goodsItem.getBatch_number();
                }
                // The board number is added only when the board feature is on and the item has a
                // board number. Otherwise it stays empty.
                if (SystemSettingsUtils.INSTANCE.isOpenBoard()){
                    if (!TextUtils.isEmpty(goodsItem.getBoard_number())){
                        boardNumber="  " + goodsItem.getBoard_number();
                    }else {
                        boardNumber = "";
                    }
                }
                ownerName="  " + goodsItem.getOwner_name();

                // Turning off the batch preference clears both batch and board text. Board display
                // therefore depends on the batch preference as well as the board feature.
                if (!SpUtils.getString("sp_print_batch_set").equals("1")){
                    boardNumber ="";
                    batchNumber = "";
                }
                if (!SpUtils.getString("sp_print_owner_set").equals("1")){
                    ownerName = "";
                }
                // The owner name is printed only for agent items, and only if the owner preference
                // left it non-empty.
                if (goodsItem.isAgent()){
                    byteHelper.append(String.format("%s%s%s%s%s",indexStr, goodName, batchNumber,boardNumber,ownerName));
                    byteHelper.append(nextLine);
                } else {
                    byteHelper.append(String.format("%s%s%s%s",indexStr, goodName, batchNumber,boardNumber));
                    byteHelper.append(nextLine);
                }
                // The trace-code line needs both a non-empty code and the source preference set to
                // "1".
                if (!TextUtils.isEmpty(goodsItem.getSource_code())&&SpUtils.getString("sp_print_source_set").equals("1")){
                    byteHelper.append(String.format("溯源码：%s",goodsItem.getSource_code()));
                    byteHelper.append(nextLine);
                }

                String goodsNum = goodsItem.getPackageValue();
                // Net weight is the weight minus the tare, passed to NumberUtils.toString with the
                // argument 2. For example, weight 12.5 and tare 0.5 give a net value of 12.
                String weight = NumberUtils.toString(NumberUtils.toDouble(goodsItem.getWeightWithUnit()) - NumberUtils.toDouble(goodsItem.getTareWithUnit()), 2);
                // priceA holds the tare value formatted by numberDeal2. It fills the tare column,
                // not a price.
                String priceA = NumberUtil.numberDeal2(goodsItem.getTareWithUnit());
                String price_commission = goodsItem.getTotal_commission();
                String subtotal = goodsItem.getAmount();
                String priceB;
                // Fixed and fixed multi-unit items are priced per package, so the tare and weight
                // columns show "-". The price comes from getBefore_price without unit conversion.
                if (goodsItem.isFixed() || TransformUtil.INSTANCE.isFixedMultiUnit(goodsItem.getIfFixed())) {
                    priceB = NumberUtils.toStringDecimal(goodsItem.getBefore_price());
                    priceA = "-";
                    weight = "-";
                } else if (TransformUtil.INSTANCE.isBulk(goodsItem.getIfFixed())) {
                    double weightD = NumberUtils.toDouble(goodsItem.getWeightWithUnit());
                    priceB = NumberUtils.toStringDecimal(UnitUtils.INSTANCE.getPriceWithUnit(false,goodsItem.getBefore_price()));
                    goodsNum = "-";
                } else {
                    double weightD = NumberUtils.toDouble(goodsItem.getWeightWithUnit());
                    priceB = NumberUtils.toStringDecimal(UnitUtils.INSTANCE.getPriceWithUnit(false,goodsItem.getBefore_price()));
                }
                // Hidden fields are printed as "-" rather than left out, so the rows keep the same
                // layout.
                priceB = price ? priceB : "-";
                // Commission is replaced by "-" for fixed multi-unit items whose unit level is not
                // "1".
                if (TransformUtil.INSTANCE.isFixedMultiUnit(goodsItem.getIfFixed())&&!goodsItem.getUnit_level().equals("1")){
                    price_commission = "-";
                }
                subtotal = sum ? subtotal : "-";
                // There are four layouts. With tare and position both on, tare goes in the row and
                // price and commission go on a right-aligned second row with the subtotal. With
                // position only, price goes in the row and a commission/subtotal row follows. With
                // tare only, a tare/subtotal row follows. With neither, only a right-aligned
                // subtotal follows.
                if (tareState && position) {
                    byteHelper.append(new PrintUtils_2().append1("", goodsNum, weight, priceA));
                    byteHelper.append(fontSize, right);
                    byteHelper.append(new PrintUtils_2().append1(String.format("单价  %s", priceB), String.format("佣金  %s", price_commission)));
                    byteHelper.append(String.format("小计  %s\n", subtotal));
                    byteHelper.append(fontSize, left);
                } else if (position) {
                    byteHelper.append(new PrintUtils_2().append1("", goodsNum, weight, priceB));
                    byteHelper.append(new PrintUtils_2().append1(String.format("佣金  %s", price_commission), String.format("小计  %s", subtotal)));
                } else if (tareState) {
                    byteHelper.append(new PrintUtils_2().append1("", goodsNum, weight, priceB));
                    byteHelper.append(new PrintUtils_2().append1(String.format("去皮  %s", priceA), String.format("小计  %s", subtotal)));
                } else {
                    byteHelper.append(new PrintUtils_2().append1("", goodsNum, weight, priceB));
                    byteHelper.append(fontSize, right);
                    byteHelper.append(String.format("小计  %s\n", subtotal));
                    byteHelper.append(fontSize, left);
                }
                // A blank feed separates items but is skipped after the last one, so the divider
                // follows directly.
                if (i != salesOrder.getProducts().size() - 1) {
                    byteHelper.append(nextLine);
                }
            }

            byteHelper.append(fontSize, center);
            byteHelper.append("--------------------------------\n");
            byteHelper.append(fontSize, left);
            // The discount row is printed only when the value is non-empty and converts to a
            // non-zero number.
            if (!TextUtils.isEmpty(salesOrder.getDiscount_value())&&NumberUtils.toDouble(salesOrder.getDiscount_value()) != 0){
                byteHelper.append(new PrintUtils_2().append1("优惠金额", salesOrder.getDiscount_value()));
            }

            // The total row shows the product count, the piece total from GoodUtil.getTotalCount
            // and the selling amount. When count is hidden, the row prints just "-".
            if (count) {
                byteHelper.append(new PrintUtils_2().append1("合计" + "   " + String.format("%s种  ", products.size()) + String.format("%s件", GoodUtil.getTotalCount(salesOrder.getProducts())), salesOrder.getSelling_amount()));
            } else {
                byteHelper.append(String.format("合计   %s", "-"));
                byteHelper.append(nextLine);
            }
            // The crate section is printed only when the order has crate entries.
            if (salesOrder.getMetarials().size() > 0) {
                byteHelper.append(fontSize, center);
                byteHelper.append("--------------------------------\n");
                byteHelper.append(fontSize, left);
                byteHelper.append(new PrintUtils_2().append1("胶筐", "数量", "单价", "小计"));
                // The crate count total is summed from each entry's count through
                // NumberUtils.toInt. The amount in the total row comes from the order's deposit
                // amount, not from the row subtotals.
                int plasticCount = 0;
                for (PlasticBox plasticBox : salesOrder.getMetarials()) {
                    plasticCount += NumberUtils.toInt(plasticBox.getCount());
                    byteHelper.append(new PrintUtils_2().append1(plasticBox.getName(), plasticBox.getCount(), plasticBox.getDeposit(), plasticBox.getDeposit_subtotal()));
                }
                byteHelper.append(fontSize, center);
                byteHelper.append("--------------------------------\n");
                byteHelper.append(fontSize, left);
                byteHelper.append(new PrintUtils_2().append1("合计", NumberUtils.toString(plasticCount), "", salesOrder.getDeposit_amount()));
            }

            // The advance-payment section appears only for a non-empty list. It uses the
            // two-column append, and its total comes from getOther_amount.
            if (salesOrder.getOtherAmount().size() > 0) {
                byteHelper.append(fontSize, center);
                byteHelper.append("--------------------------------\n");
                byteHelper.append(fontSize, left);
                byteHelper.append(new PrintUtils_2().append("垫付类型", "小计"));
                for (ExtraCharge extraCharge : salesOrder.getOtherAmount()) {
                    byteHelper.append(new PrintUtils_2().append(extraCharge.getPayment_type_name(), extraCharge.getAmount()));
                }
                byteHelper.append(fontSize, center);
                byteHelper.append("--------------------------------\n");
                byteHelper.append(fontSize, left);
                byteHelper.append(new PrintUtils_2().append("合计", salesOrder.getOther_amount()));
            }


            // The "本单总金额" flag only switches the printed value to "-"; the line itself is always
            // printed.
            String total_money_is_hidden = total_money ? salesOrder.getTotal_amount() : "-";

            byteHelper.append(fontSize, right);
            byteHelper.append(String.format("本单总金额: %s 元\n", total_money_is_hidden));
            byteHelper.append(fontSize, center);
            byteHelper.append("--------------------------------\n");

            // The payment method obeys the "付款方式" flag. The note and contact lines that follow are
            // always printed.
            String pay_style_is_hide = pay_style ? salesOrder.getPay_style() : "-";
            byteHelper.append(fontSize, left);
            byteHelper.append(String.format("付款方式: %s\n", pay_style_is_hide));
            byteHelper.append(String.format("备注: %s\n", salesOrder.getNote()));
            byteHelper.append(fontSize, center);
            byteHelper.append("--------------------------------\n");
            byteHelper.append(fontSize, left);
            byteHelper.append(String.format("订货电话: %s\n", salesOrder.getTel()));
            byteHelper.append(String.format("联系人: %s\n", salesOrder.getCharge_user_name()));
            byteHelper.append(String.format("地址: %s\n\n", salesOrder.getAddress()));
            // Stored footer lines are printed in order. An extra feed follows only when at least
            // one footer line exists.
            List<String> footer = SpUtils.getList("sp_print_foot_set",String.class);
            for (String line : footer) {
                byteHelper.append(line + "\n");
            }
            if (footer.size() > 0) {
                byteHelper.append(nextLine);
            }
            // Fixed support and hotline lines end every sales order, followed by a two-line feed.
            byteHelper.append(String.format("技术支持: %s\n", "示例科技"));
            byteHelper.append(String.format("服务热线: %s\n\n", "400-000-0000"));
            byteHelper.append(nextLine_2);
            return byteHelper.byte_output();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Prints a return order with the same framing as a sales order. It has no header list, setting
     * entity or field hiding, and the totals depend on whether any weighed items were returned.
     */
    public static byte[] printSellReturnOrder(SalesOrderReturn salesOrderReturn) {
        try {
            ByteHelper byteHelper = new ByteHelper();
            byteHelper.append(fontSize, center);

            // The title always comes from the company name plus the return order label.
            byteHelper.append(SpUtils.getString("sp_company_name") + "退货单" + "\n");
            byteHelper.append(nextLine);
            byteHelper.append(fontSize_large_17, left);
            byteHelper.append(String.format("客户：%s\n", salesOrderReturn.getCustom_name()));
            byteHelper.append(fontSize, left);
            byteHelper.append(String.format("订单号：%s\n", salesOrderReturn.getOrder_no()));
            byteHelper.append(String.format("门店：%s\n", salesOrderReturn.getShop_name()));
            byteHelper.append(String.format("销售员：%s\n", salesOrderReturn.getSell_user_name()));
            byteHelper.append(String.format("流水号：%s\n", salesOrderReturn.getTrace_no()));
            byteHelper.append(String.format("日期：%s\n", salesOrderReturn.getCreate_time()));

            byteHelper.append(fontSize, center);
            byteHelper.append("--------------------------------\n");

            byteHelper.append(fontSize, left);
            List<GoodsReturnItem> products = salesOrderReturn.getProducts();
            // Every item row has four values: an empty first column, then package count, weight
            // and refund amount.
            byteHelper.append(new PrintUtils_2().append1("商品", "数量", "重量", "退款金额"));
            // total accumulates only the weights of items that are not fixed. It decides which
            // total row format is used.
            double total = 0;

            for (int i = 0; i < products.size(); i++) {
                GoodsReturnItem goodsItem = products.get(i);
                String packageNum = goodsItem.getPackageValue();
                String value = NumberUtils.toString(goodsItem.getWeightWithUnit(), 2);
                String value_1 = NumberUtils.toString(goodsItem.getAmount(), 2);
                // Fixed and fixed multi-unit items print "-" for weight and add nothing to total.
                // Bulk items print "-" for package count but still add their weight.
                if (goodsItem.isFixed() || TransformUtil.INSTANCE.isFixedMultiUnit(goodsItem.getIfFixed())) {
                    value = "-";
                } else if (TransformUtil.INSTANCE.isBulk(goodsItem.getIfFixed())) {
                    total += NumberUtils.toDouble(goodsItem.getWeightWithUnit());
                    packageNum = "-";
                } else {
                    total += NumberUtils.toDouble(goodsItem.getWeightWithUnit());
                }
                // The level name is appended whenever it is non-empty. No preference is checked,
                // unlike on the sales order.
                String productNames = (!TextUtils.isEmpty(goodsItem.getProduct_level_name()))?String.format("%s"+"-"+"%s",goodsItem.getName(),goodsItem.getProduct_level_name()):goodsItem.getName();
                String boardNumber= "";
                // The board number follows the same rule as on the sales order, but no batch
                // preference clears it here.
                if (SystemSettingsUtils.INSTANCE.isOpenBoard()){
                    if (!TextUtils.isEmpty(goodsItem.getBoard_number())){
                        boardNumber="  " + goodsItem.getBoard_number();
                    }else {
                        boardNumber = "";
                    }
                }
                // Serial numbers always start at "(1)" for the first item, regardless of the
                // serial preference.
                byteHelper.append(String.format("(%s) %s  %s", i + 1, productNames,boardNumber));
                byteHelper.append(nextLine);

                byteHelper.append(new PrintUtils_2().append1("", packageNum, value, value_1));
                if (i != salesOrderReturn.getProducts().size() - 1) {
                    byteHelper.append(nextLine);
                }
            }

            byteHelper.append(fontSize, center);
            byteHelper.append("--------------------------------\n");
            byteHelper.append(fontSize, left);
            // When any weight was summed, the total row shows pieces and weight with the system
            // weight unit. For example, two bulk items of 3 and 2 give a weight of 5. With no
            // weighed items, only the piece count is shown.
            if (total > 0) {
                byteHelper.append("合计\n");
                byteHelper.append(new PrintUtils_2().append1(String.format("%s种  ", products.size()) + String.format("%s件/%s"+ SystemSettingsUtils.INSTANCE.getWeightUnit(),NumberUtils.toStringDecimal(salesOrderReturn.getTotal_package()),NumberUtils.toString(total,2)),salesOrderReturn.getTotal_amount()));
            } else {
                byteHelper.append(new PrintUtils_2().append1("合计" + "   " + String.format("%s种  ", products.size()) + String.format("%s件", NumberUtils.toStringDecimal(salesOrderReturn.getTotal_package())), salesOrderReturn.getTotal_amount()));
            }

            byteHelper.append(fontSize, center);
            byteHelper.append("--------------------------------\n");
            String pay_style = "";
            // If the owed amount equals the total, the whole return is on credit. If some amount
            // is owed, the account name is followed by a partial-credit note with that amount; for
            // example, total 100 and owed 30 print the account name plus "部分赊账(30)". Otherwise
            // only the account name is printed.
            if (NumberUtils.toDouble(salesOrderReturn.getOwed_amount()) == NumberUtils.toDouble(salesOrderReturn.getTotal_amount())) {
                pay_style = "赊账";
            } else if (NumberUtils.toDouble(salesOrderReturn.getOwed_amount()) > 0) {
                pay_style = salesOrderReturn.getAccount_name() + String.format("部分赊账(%s)", salesOrderReturn.getOwed_amount());
            } else {
                pay_style = salesOrderReturn.getAccount_name();
            }
            byteHelper.append(fontSize, right);
            // The refund line prints the paid amount rather than the total amount.
            byteHelper.append(String.format("本单退款金额: %s 元\n", salesOrderReturn.getPaid_amount()));

            byteHelper.append(fontSize, center);
            byteHelper.append("--------------------------------\n");
            byteHelper.append(fontSize, left);
            byteHelper.append(String.format("付款方式: %s\n", pay_style));
            byteHelper.append(String.format("备注: %s\n", salesOrderReturn.getNote()));

            byteHelper.append(fontSize, left);

            byteHelper.append(nextLine);

            // Fixed support and hotline lines close the return, followed by a two-line feed.
            byteHelper.append(String.format("技术支持: %s\n", "示例科技"));
            byteHelper.append(String.format("服务热线: %s\n\n", "400-000-0000"));
            byteHelper.append(nextLine_2);
            return byteHelper.byte_output();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Prints a customer receipt in three parts. The first lists the amount received per account.
     * The second shows the discount and received totals. The third lists the orders the payment
     * was applied to, with the amount applied to each.
     */
    public static byte[] printfReceipts(CustomerReceiptsDetail detail){
        try {
            List<String> head = SpUtils.getList("sp_print_head_set",String.class);
            ByteHelper byteHelper = new ByteHelper();
            byteHelper.append(fontSize, center);

            // Uses the same header rule as the sales order: the first stored line becomes the
            // title, otherwise the company name plus the receipt label.
            if (head.size() > 0) {
                byteHelper.append(head.get(0) + "\n");
            } else {
                byteHelper.append(SpUtils.getString("sp_company_name") + "收款单" + "\n");
                byteHelper.append(nextLine);
            }
            for (int i = 1; i < head.size(); i++) {
                byteHelper.append(fontSize, center);
                byteHelper.append(head.get(i));
                byteHelper.append(nextLine_2);
            }
            // These fields are printed without a trailing "\n"; each line is ended by an explicit
            // nextLine instead.
            byteHelper.append(fontSize_large_17, left);
            byteHelper.append(String.format("客户：%s", detail.getCustom_name()));
            byteHelper.append(nextLine);
            byteHelper.append(fontSize, left);
            byteHelper.append(String.format("订单号：%s", detail.getOrder_no()));
            byteHelper.append(nextLine);
            byteHelper.append(String.format("日期：%s", detail.create_time));
            byteHelper.append(nextLine);
            byteHelper.append(String.format("门店：%s", detail.getShop_name()));
            byteHelper.append(nextLine);
            byteHelper.append(String.format("收款人：%s", detail.getReceipt_user_name()));

            byteHelper.append(nextLine);
            byteHelper.append(fontSize, center);
            byteHelper.append("--------------------------------\n");
            byteHelper.append(fontSize, left);
            // Rows use the two-argument append, unlike the four-column rows on sales orders.
            List<CustomerReceiptsDetail.Account> receipt_detail = detail.receipt_detail;
            byteHelper.append(new PrintUtils_2().append("账户", "收款金额"));
            for (int i = 0; i < receipt_detail.size(); i++) {
                CustomerReceiptsDetail.Account account = receipt_detail.get(i);
                byteHelper.append(new PrintUtils_2().append(account.account_name, account.amount));
                // A feed between account rows is skipped after the last row, so the divider
                // follows directly.
                if (i != receipt_detail.size() - 1) {
                    byteHelper.append(nextLine);
                }
            }

            byteHelper.append(fontSize, center);
            byteHelper.append("--------------------------------\n");
            byteHelper.append(fontSize, left);
            // The discount and total received amounts are passed through NumberUtils.toString with
            // the argument 2. The total is right-aligned.
            byteHelper.append(String.format("优惠金额：%s", NumberUtils.toString(detail.getDiscount_amount(), 2)));
            byteHelper.append(nextLine);
            byteHelper.append(fontSize, right);
            byteHelper.append(String.format("合计收款金额：%s", NumberUtils.toString(detail.getTotal_amount(), 2)));
            byteHelper.append(nextLine);
            byteHelper.append(fontSize, center);
            byteHelper.append("--------------------------------\n");
            byteHelper.append(fontSize, left);

            List<CustomerReceiptsDetail.Order> order_list = detail.getOrder_list();
            byteHelper.append(new PrintUtils_2().append("核销订单", "核销金额"));
            for (int i = 0; i < order_list.size(); i++) {
                CustomerReceiptsDetail.Order order = order_list.get(i);
                // Rows whose deal type is "期初余额" print that label instead of an order number. The
                // null check keeps rows with no deal type on the order-number branch.
                if (order.getDeal_type_name() != null && order.getDeal_type_name().equals("期初余额")) {
                    byteHelper.append(new PrintUtils_2().append("期初余额", NumberUtils.toString(order.getAmount(), 2)));
                } else {
                    byteHelper.append(new PrintUtils_2().append(order.getOrder_no(), NumberUtils.toString(order.getAmount(), 2)));
                }
                if (i != order_list.size() - 1) {
                    byteHelper.append(nextLine);
                }
            }

            byteHelper.append(fontSize, center);
            byteHelper.append("--------------------------------\n");
            byteHelper.append(fontSize, left);
            byteHelper.append(String.format("备注: %s\n", detail.getNote()));

            byteHelper.append(nextLine);
            byteHelper.append(nextLine);
            // The newline sits inside the argument string here. The extra feeds after the hotline
            // line add more trailing space than the other two documents.
            byteHelper.append(String.format("技术支持: %s", "示例科技\n"));
            byteHelper.append(String.format("服务热线: %s", "400-000-0000") + "\n");
            byteHelper.append(nextLine_2);
            byteHelper.append(nextLine);
            byteHelper.append(nextLine);
            return byteHelper.byte_output();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }
}
