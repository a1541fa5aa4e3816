package cn.solsarex.android.saas.sales_only.util;

import android.text.TextUtils;

import cn.solsarex.android.common.util.NumberUtils;
import cn.solsarex.android.common.util.SpUtils;
import cn.solsarex.android.saas.sales.entity.ProductMultiUnitItemEntity;
import cn.solsarex.android.saas.sales_only.entity.GoodsItem;
import cn.solsarex.android.saas.sales_only.entity.SalesOrder;
import cn.solsarex.android.saas.sales_only.entity.StockLossDetail;
import cn.solsarex.android.saas.sales_only.util.printer.ByteHelper;
import cn.solsarex.android.saas.sales_only.util.printer.ESCUtil;
import cn.solsarex.android.saas.sales_only.util.printer.PrintUtils;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * Builds ESC/POS byte streams for the cloud sales slip, the stock-loss slip and the gift slip.
 * Each method returns the complete byte array to send to the printer.
 */
public class YBXPrintfHelper {

    /**
     * Size 1 is the normal body font; size 2 below is used for titles and emphasised lines.
     */
    public static final byte[] fontSize = ESCUtil.fontSizeSetBig(1);
    public static final byte[] fontSize_large_17 = ESCUtil.fontSizeSetBig(2);
    public static final byte[] center = ESCUtil.alignCenter();//居中
    public static final byte[] left = ESCUtil.alignLeft();//居左
    public static final byte[] right = ESCUtil.alignRight();//居右
    public static final byte[] nextLine = ESCUtil.nextLine(1);
    public static final byte[] cutPaperData = ESCUtil.getCutPaperData();


    /**
     * Builds the goods copy of a sales order in the large font. Product lines come from
     * getProducts(), and the flag controls whether level names are printed.
     */
    public static byte[] printfCloudSell(SalesOrder salesOrder, boolean show_product_level_name) {
        try {
            ByteHelper byteHelper = new ByteHelper();
            byteHelper.append(fontSize, left);
            byteHelper.appendCloud("[货物联]");
            byteHelper.append(nextLine);

            byteHelper.append(fontSize_large_17, center);
            byteHelper.appendCloud(SpUtils.getString("sp_company_name") + "销售单");
            byteHelper.append(nextLine);

            byteHelper.append(fontSize_large_17, center);
            byteHelper.appendCloud(String.format("订单号：%s", salesOrder.getOrder_no()));
            byteHelper.append(nextLine);
            byteHelper.appendCloud(String.format("流水号：%s", salesOrder.getTrace_no()));
            byteHelper.append(nextLine);

            byteHelper.append(fontSize, center);
            String str = "------------------------------------------------";
            byteHelper.appendCloud(str);
            byteHelper.append(nextLine);

            for (int i = 0; i < salesOrder.getProducts().size(); i++) {
                byteHelper.append(fontSize_large_17, left);
                //商品名称 含等级
                GoodsItem item = salesOrder.getProducts().get(i);

                // The level name is appended as "name-level" only when the caller asks for it and
                // the level is non-empty. Otherwise only the define name is printed.
                byteHelper.appendCloud(!TextUtils.isEmpty(item.getProduct_level_name()) && show_product_level_name ? String.format("%s-%s", item.getDefine_name(), item.getProduct_level_name()) : item.getDefine_name());
                byteHelper.append(nextLine);

                //数量 重量
                String str1;

                // The checks run in this order: fixed multi-unit, then bulk, then fixed. Anything
                // else falls to the last branch, which prints both the package count and the net
                // weight.
                if (TransformUtil.INSTANCE.isFixedMultiUnit(item.getIfFixed())) {
                    str1 = String.format("%s",
                            NumberUtils.toStringDecimal(item.getPackageValue()) + item.getUnit_name());
                } else if (TransformUtil.INSTANCE.isBulk(item.getIfFixed())) {
                    str1 = String.format("%s",
                            (NumberUtils.toStringDecimal(item.getNetWeightWithUnit())) + SystemSettingsUtils.INSTANCE.getWeightUnit());
                } else if (TransformUtil.INSTANCE.isFixed(item.getIfFixed())) {
                    str1 = String.format("%s",
                            (NumberUtils.toStringDecimal(item.getPackageValue())) + item.getPackage_unit_name());
                } else {
                    str1 = String.format("%s",
                            NumberUtils.toStringDecimal(item.getPackageValue()) + item.getPackage_unit_name() +
                                    NumberUtils.toStringDecimal(item.getNetWeightWithUnit()) + SystemSettingsUtils.INSTANCE.getWeightUnit());
                }
                byteHelper.appendCloud(str1);
                byteHelper.append(nextLine);

                // The blank small-font line is a separator between products. It is skipped after
                // the last item, so the closing dash line follows directly.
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
            // The weight part is dropped entirely when the total net weight parses to zero. The
            // result is then just the package count followed by 件, with no weight and no unit.
            str = String.format("总数量：%s件%s",
                    NumberUtils.toStringDecimal(salesOrder.getTotal_package()),
                    NumberUtils.toDouble(salesOrder.getTotal_net_weight()) == 0 ? "" : NumberUtils.toStringDecimal(salesOrder.getTotalNetWeightWithUnit()) + SystemSettingsUtils.INSTANCE.getWeightUnit());
            byteHelper.appendCloud(str);
            byteHelper.append(nextLine);

            str = String.format("会员：%s", salesOrder.getCustom_name());
            byteHelper.appendCloud(str);
            byteHelper.append(nextLine);

            byteHelper.append(fontSize, center);
            str = String.format("开票信息：%s  %s", salesOrder.getCreate_user_name(), salesOrder.getCreate_time());
            byteHelper.appendCloud(str);
            byteHelper.append(nextLine);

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

            str = String.format("技术支持: %s", "示例科技")
                    + String.format("  服务热线: %s", "400-000-0000");
            byteHelper.appendCloud(str);

            // Three blank lines feed the last text past the cutter before the cut command is sent.
            byteHelper.append(" ");
            byteHelper.append(nextLine);
            byteHelper.append(" ");
            byteHelper.append(nextLine);
            byteHelper.append(" ");
            byteHelper.append(nextLine);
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
        try {
            ByteHelper byteHelper = new ByteHelper();
            byteHelper.append(fontSize_large_17, center);
            byteHelper.append(SpUtils.getString("sp_company_name") + "报损单");
            byteHelper.append(nextLine);

            byteHelper.append(fontSize, left);
            byteHelper.append(new PrintUtils().append(String.format("订单号：%s", stockLossDetail.getOrder_no()), String.format("操作人：%s", stockLossDetail.getCreate_user_name())));
            byteHelper.append(new PrintUtils().append(String.format("日期：%s", stockLossDetail.getCreate_time()), String.format("门店：%s", stockLossDetail.getShop_name())));

            byteHelper.append(fontSize, center);
            String str = "------------------------------------------------";
            byteHelper.append(str);
            byteHelper.append(nextLine);

            byteHelper.append(fontSize, left);
            // Column headers; each product's row below fills these same three columns in order.
            byteHelper.append(new PrintUtils().append("报损数量", "报损重量", "金额"));
            List<GoodsItem> products = stockLossDetail.getProducts();
            for (int i = 0; i < products.size(); i++) {
                GoodsItem bean = products.get(i);

                String name = bean.getName();
                String info;
                // Agent goods are identified by owner and container; other goods by batch number.
                if (bean.isAgent()) {
                    info = bean.getOwner_name() + " " + bean.getContainer_no();
                } else {
                    info = bean.getBatch_number();
                }
                // The board number is added only when the board setting is on and the item
                // actually has one.
                if (SystemSettingsUtils.isOpenBoard() && !TextUtils.isEmpty(bean.getBoard_number())) {
                    info += "  板号:" + bean.getBoard_number();
                }
                byteHelper.append(String.format("%s  %s", name, info));
                byteHelper.append(nextLine);

                String package_num;
                String weight;
                // Column rules per item kind. Multi-unit shows quantity with "-" for weight. Bulk
                // shows "-" for quantity. Fixed shows weight only when the fixed-weight setting is
                // on. Any other kind shows both.
                if (TransformUtil.INSTANCE.isFixedMultiUnit(bean.getIfFixed())) {
                    package_num = NumberUtils.toStringDecimal(bean.getPackageValue()) + bean.getUnit_name();
                    weight = "-";
                } else if (TransformUtil.INSTANCE.isBulk(bean.getIfFixed())) {
                    package_num = "-";
                    weight = NumberUtils.toStringDecimal(bean.getNetWeightWithUnit()) + SystemSettingsUtils.INSTANCE.getWeightUnit();
                } else if (TransformUtil.INSTANCE.isFixed(bean.getIfFixed())) {
                    package_num = NumberUtils.toStringDecimal(bean.getPackageValue()) + bean.getPackage_unit_name();
                    // With fixed-weight display switched off, the weight column prints "-" even
                    // when a net weight exists.
                    weight = SystemSettingsUtils.isOpenFixedWeight() ? NumberUtils.toStringDecimal(bean.getNetWeightWithUnit()) + SystemSettingsUtils.INSTANCE.getWeightUnit() : "-";
                } else {
                    package_num = NumberUtils.toStringDecimal(bean.getPackageValue()) + bean.getPackage_unit_name();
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
            // Counts product lines, not quantities.
            str = "合计    " + products.size() + "种  ";
            // As on the sales slip, the weight is printed only when total_weight is non-zero. It
            // is converted with UnitUtils before the configured weight unit is appended.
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

            byteHelper.append(fontSize_large_17, right);
            // The total is inserted as returned by the getter. The summary row above formats the
            // same value with toStringDecimal.
            str = String.format("本单总金额: %s", stockLossDetail.getTotal_amount());
            byteHelper.append(str);
            // The font is switched back to normal before the line break, so the following dash
            // line prints at normal size and centred.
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
        try {
            ByteHelper byteHelper = new ByteHelper();

            byteHelper.append(fontSize_large_17, center);
            byteHelper.append(SpUtils.getString("sp_company_name") + "赠送单");
            byteHelper.append(nextLine);

            byteHelper.append(fontSize_large_17, left);
            byteHelper.append(String.format("客户：%s", salesOrder.getCustom_name()));
            byteHelper.append(nextLine);

            byteHelper.append(fontSize, left);
            byteHelper.append(new PrintUtils().append(String.format("订单号：%s", salesOrder.getOrder_no()), String.format("操作人：%s", salesOrder.getCreate_user_name())));
            // The shop name is read from stored preferences, not from the order.
            byteHelper.append(new PrintUtils().append(String.format("日期：%s", salesOrder.getCreate_time()), String.format("门店：%s", SpUtils.getString("sp_shop_name"))));

            byteHelper.append(fontSize, center);
            String str = "------------------------------------------------";
            byteHelper.append(str);
            byteHelper.append(nextLine);

            byteHelper.append(fontSize, left);
            // Column headers; each product's row below fills these same three columns in order.
            byteHelper.append(new PrintUtils().append("赠送数量", "赠送重量", "金额"));
            List<GoodsItem> products = salesOrder.getProducts();
            // Starts at 0 and is summed per line below. An empty product list leaves it at 0.
            double package_count = 0d;
            for (int i = 0; i < products.size(); i++) {
                GoodsItem bean = products.get(i);

                String name = bean.getName();
                String info;
                // Here the container number comes before the owner name, the reverse of the
                // stock-loss slip.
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
                            // Converts the chosen unit back into whole packages by dividing by
                            // that unit's relation_master. For example, 12 of a unit whose
                            // relation_master is 6 adds 2 to package_count. Only the first
                            // unit_list entry whose unit_id matches is used. An item whose unit_id
                            // matches no entry adds nothing to the total.
                            package_count += NumberUtils.div(bean.getPackageValue(), unit.getRelation_master());
                            break;
                        }
                    }
                } else if (TransformUtil.INSTANCE.isBulk(bean.getIfFixed())) {
                    package_num = "-";
                    weight = NumberUtils.toStringDecimal(bean.getNetWeightWithUnit()) + SystemSettingsUtils.INSTANCE.getWeightUnit();
                } else if (TransformUtil.INSTANCE.isFixed(bean.getIfFixed())) {
                    package_num = NumberUtils.toStringDecimal(bean.getPackageValue()) + bean.getPackage_unit_name();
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
            // Counts product lines, not quantities.
            str = "合计    " + products.size() + "种  ";
            // The package total here is the package_count summed in the loop, not an order-level
            // field. Bulk items never add to it, so an order of only bulk goods prints 0件 here.
            str1 = String.format("%s件%s",
                    NumberUtils.toStringDecimal(Double.valueOf(package_count)),
                    NumberUtils.toDouble(salesOrder.getTotal_weight()) == 0 ? "" : NumberUtils.toStringDecimal(UnitUtils.INSTANCE.getWeightWithUnit(salesOrder.getTotal_weight())) + SystemSettingsUtils.INSTANCE.getWeightUnit());
            str += str1;
            byteHelper.append(fontSize, left);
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
            // The contact name is left out when empty, so no dangling "联系人:" label is printed.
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

}
