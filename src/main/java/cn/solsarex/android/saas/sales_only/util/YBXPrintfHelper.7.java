package cn.solsarex.android.saas.sales_only.util;

import android.text.TextUtils;

import cn.solsarex.android.common.util.NumberUtils;
import cn.solsarex.android.common.util.SpUtils;
import cn.solsarex.android.saas.sales_only.entity.CustomerReceiptsDetail;
import cn.solsarex.android.saas.sales_only.entity.GoodsReturnItem;
import cn.solsarex.android.saas.sales_only.entity.PlasticBox;
import cn.solsarex.android.saas.sales_only.entity.SalesOrderReturn;
import cn.solsarex.android.saas.sales_only.entity.ShopSetEntity;
import cn.solsarex.android.saas.sales_only.util.printer.ByteHelper;
import cn.solsarex.android.saas.sales_only.util.printer.ESCUtil;
import cn.solsarex.android.saas.sales_only.util.printer.PrintUtils;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class YBXPrintfHelper {

    public static final byte [] fontSize = ESCUtil.fontSizeSetBig(1);
    public static final byte [] fontSize_large_17 = ESCUtil.fontSizeSetBig(2);
    public static final byte [] center = ESCUtil.alignCenter();
    public static final byte [] left = ESCUtil.alignLeft();
    public static final byte [] right = ESCUtil.alignRight();
    public static final byte [] nextLine = ESCUtil.nextLine(1);
    public static final byte [] nextLine_2 = ESCUtil.nextLine(2);



    public static byte [] printSellReturnOrder(SalesOrderReturn sellReturnException ) {
        ByteHelper bh = null;
        try{
            bh = new ByteHelper();
            //公司名称-退货单
            bh.append(fontSize_large_17, center);
            bh.append(SpUtils.getString("sp_company_name") + "退货单\n");

            bh.append(nextLine);

            //客户名称
            bh.append(fontSize_large_17,left);
            bh.append(String.format("客户：%s\n",sellReturnException.getCustom_name()));

            //订单号  门店
            //销售员  流水号
            //日期
            bh.append(fontSize,left);
            bh.append(new PrintUtils().append(String.format("订单号：%s", sellReturnException.getOrder_no()), String.format("门店：%s", sellReturnException.getShop_name())));
            bh.append(new PrintUtils().append(String.format("销售员：%s", sellReturnException.getSell_user_name()), String.format("流水号：%s", sellReturnException.getTrace_no())));
            bh.append(String.format("日期：%s\n",sellReturnException.getCreate_time()));

            bh.append(fontSize,center);
            bh.append("------------------------------------------------\n");


            List<GoodsReturnItem> products = sellReturnException.getProducts();

            //退货表格模板
            bh.append(fontSize,left);
            // Template "2" switches both the header row and each product's value row to a count /
            // weight / calibrated-quantity / amount layout; the header and the rows must keep the
            // same four columns or the table misaligns.
            boolean sellPrintTemplateId = "2".equals(SystemSettingsUtils.getSellTemplateId());
            if(sellPrintTemplateId){
                bh.append(new PrintUtils().append1("数量","重量","退货量","退款金额"));
            }else{
                bh.append(new PrintUtils().append1("商品","退货数量","退货重量","退款金额"));
            }

            //商品名称 + 退货数量  重量 小计
            double totalWeight = 0.00;
            String totalAmount = "0";
            // The loop bound re-reads getProducts() while items come from the local list; both
            // refer to the same list, so an empty list prints no rows and the totals stay zero.
            for (int i=0;i < sellReturnException.getProducts().size(); i++) {
                GoodsReturnItem item = products.get(i);

                // The running amount is kept as a formatted string and parsed back each pass, so
                // every step is rounded by toStringDecimal before the next add.
                totalAmount = NumberUtils.toStringDecimal(NumberUtils.add(item.getAmount(), NumberUtils.toDouble(totalAmount)));


                String count = NumberUtils.toStringDecimal(item.getPackageValue());
                String returnWeight = NumberUtils.toStringDecimal(item.getWeightWithUnit());
                String returnSubTotal = NumberUtils.toStringDecimal(item.getAmount());

                String weight = "-";
                String weightUnit = "";
                String countUnit = "";
                // Fixed multi-spec items keep the default weight "-" and add nothing to
                // totalWeight, so an order of only such items prints the totals line without
                // weight.
                if (TransformUtil.INSTANCE.isFixedMultiUnit(item.getIfFixed())){
                    //一品多规
                    countUnit = item.getUnit_name();

                }else {
                    //正常商品
                    if (item.isFixed()){//定装
                        countUnit = item.getPackage_unit_name();

                        // Fixed-package weight is shown and counted only when the fixed-weight
                        // setting is on; otherwise the column shows "-" and the total ignores it.
                        if (SystemSettingsUtils.isOpenFixedWeight()){
                            weightUnit = SystemSettingsUtils.INSTANCE.getWeightUnit();
                            weight = returnWeight;
                            totalWeight += NumberUtils.toDouble(item.getWeightWithUnit());
                        }else {
                            weight = "-";
                            weightUnit = "";
                        }

                    }else if (TransformUtil.INSTANCE.isBulk(item.getIfFixed())){//散货

                        // Bulk goods have no package count, so the count column is replaced by "-"
                        // and only weight is printed and summed.
                        countUnit = "";
                        count = "-";
                        weight = returnWeight;
                        weightUnit = SystemSettingsUtils.INSTANCE.getWeightUnit();
                        totalWeight+= NumberUtils.toDouble(item.getWeightWithUnit());

                    }else {//称量
                        countUnit = item.getPackage_unit_name();
                        weight = returnWeight;
                        weightUnit = SystemSettingsUtils.INSTANCE.getWeightUnit();
                        totalWeight += NumberUtils.toDouble(item.getWeightWithUnit());
                    }
                }

                //商品名称-等级 + 台位号



                String name;
                // The level is appended only when present, e.g. "Apple-A"; without it the bare
                // name is printed.
                if(!TextUtils.isEmpty(item.getProduct_level_name())){
                    name = String.format("%s-%s", item.getName(), item.getProduct_level_name());
                }else {
                    name = item.getName();
                }

                String boardNumber = "";
                // The board number is printed only when the board setting is on and the item has
                // one; the two leading spaces separate it from the name.
                if(SystemSettingsUtils.isOpenBoard() && !TextUtils.isEmpty(item.getBoard_number())){
                    boardNumber = "  " + item.getBoard_number();
                }

                bh.append(String.format("(%s) %s  %s",i + 1, name, boardNumber));

                bh.append(nextLine);
                if(sellPrintTemplateId){

                    String fixedWeight = "0";
                    // The third column shows the sales number with its pricing unit only for
                    // calibrated items whose pricing unit id is not "0"; all others print "0".
                    if(!"0".equals(item.getCompute_price_unit_id()) && TransformUtil.INSTANCE.isCalibration(item.getIfFixed())){
                        fixedWeight = NumberUtils.toStringDecimal(item.getSales_number()) + item.getCompute_price_unit_name();
                    }
                    bh.append(new PrintUtils().append1(count + countUnit, weight + weightUnit, fixedWeight, returnSubTotal + "元"));
                }else {
                    // The blank first cell sits under the "商品" header, because the name was
                    // already printed on its own line above.
                    bh.append(new PrintUtils().append1("", count + countUnit, weight + weightUnit, returnSubTotal + "元"));
                }


                // A blank line separates items but is skipped after the last one, so the divider
                // follows the final row directly.
                if(i != sellReturnException.getProducts().size() - 1){
                    bh.append(nextLine);
                }


            }



            bh.append(fontSize,center);
            bh.append("------------------------------------------------\n");

            //商品合计
            bh.append(fontSize, left);

            // The weight part of the totals line appears only when some item added weight; e.g. 2
            // kinds, 3 packages, 12.5 weight gives "2种  3件/12.5" plus the weight unit.
            if(totalWeight > 0){
                PrintUtils printUtils = new PrintUtils();
                printUtils.append("商品合计   " + String.format("%s种  ",products.size())
                        + String.format("%s件/%s"+ SystemSettingsUtils.INSTANCE.getWeightUnit(),
                        NumberUtils.toStringDecimal(sellReturnException.getTotal_package()),NumberUtils.toStringDecimal(totalWeight)),
                        NumberUtils.toStringDecimal(totalAmount) + "元");
                bh.append(printUtils);
            }else{
                PrintUtils printUtils = new PrintUtils();
                printUtils.append("商品合计   " + String.format("%s种  ",products.size())
                        + NumberUtils.toStringDecimal(sellReturnException.getTotal_package()) + "件",
                        NumberUtils.toStringDecimal(totalAmount) + "元");
                bh.append(printUtils);
            }

            bh.append(fontSize,center);
            bh.append("------------------------------------------------\n");

            // The plastic box section, with its own totals, is printed only when the order has at
            // least one box.
            if(sellReturnException.getMaterials() != null && !sellReturnException.getMaterials().isEmpty()) {
                bh.append(fontSize, left);
                bh.append(new PrintUtils().append1("胶筐名称","胶筐数量","押金","胶筐押金"));

                String materialCount = "0";
                String materialSubtotal = "0";
                for (PlasticBox materialBean : sellReturnException.getMaterials()) {

                    // Box count and deposit subtotal are accumulated the same string-parse-add way
                    // as the product amount.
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
            bh.append(String.format("本单应退: %s元\n",NumberUtils.toStringDecimal(sellReturnException.getTotal_amount())));
            bh.append(String.format("本单实退: %s元\n",NumberUtils.toStringDecimal(sellReturnException.getPaid_amount())));
            // Outstanding is total minus paid, computed here instead of being read from the order;
            // e.g. 100 total and 60 paid prints 40.
            bh.append(String.format("本单欠款: %s元\n",NumberUtils.toStringDecimal(NumberUtils.sub(sellReturnException.getTotal_amount(), sellReturnException.getPaid_amount()))));

            bh.append(fontSize,center);
            bh.append("------------------------------------------------\n");

            bh.append(fontSize,left);

            //结算账户：账户名

            bh.append(String.format("结算账户: %s\n",account));
            //备注
            bh.append(String.format("备注: %s\n",sellReturnException.getNote()));
            bh.append(fontSize,center);
            bh.append("------------------------------------------------\n");
            bh.append(String.format("技术支持: %s", "示例科技") +
                    String.format("  服务热线: %s", "400-000-0000") + "\n");

            //添加空行
            bh.append(nextLine_2);
            bh.append(nextLine_2);

            // Returns null only when encoding fails, so callers must handle a null byte array.
            return bh.byte_output();
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }
        return null;
    }

    public static byte [] printfReceipt(CustomerReceiptsDetail receiptEntity) {
        ByteHelper bh = null;
        try {
            List<String> printHeader = SpUtils.getList("sp_print_head_set", String.class);

            bh = new ByteHelper();

            //打印抬头，未设置时为公司名称 - 收款单
            bh.append(fontSize_large_17, center);
            // The first saved header line replaces the default title; without any header the
            // company name plus "收款单" is printed with one extra blank line.
            if (printHeader.size() > 0){
                bh.append(printHeader.get(0) + "\n");
            }else {
                bh.append(SpUtils.getString("sp_company_name") + "收款单\n");
                bh.append(nextLine);
            }

            // Header lines after the first print in the normal size, each followed by two line
            // feeds.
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

            if (hasShow){
                bh.append(new PrintUtils().append("账户","收款金额","手续费"));
            }else {
                bh.append(new PrintUtils().append("账户","收款金额"));
            }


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
            bh.append(new PrintUtils().append(String.format("优惠金额：%s",NumberUtils.toStringDecimal(receiptEntity.getDiscount_amount()))
                    ,String.format("预收核销：%s元",NumberUtils.toStringDecimal(receiptEntity.getPrepare_receipt_amount()))));

            //合计金额

            bh.append(fontSize_large_17,right);
            bh.append(String.format("合计收款金额：%s元",NumberUtils.toStringDecimal(receiptEntity.getTotal_amount())));

            bh.append(nextLine);


            bh.append(fontSize, center);
            bh.append("------------------------------------------------\n");

            // The write-off list prints only when there are settled orders; each gets a name/date
            // line, an optional product line, then a blank line.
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
        // Reached only after an encoding failure, so the caller gets null instead of partial
        // output.
        return null;
    }

}
