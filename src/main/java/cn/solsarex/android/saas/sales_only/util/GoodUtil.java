/*
 * Static helpers for the sales screens that match order lines against stock and return records,
 * sum counts, weights and money over order lines, plastic boxes and extra charges, draw goods-type
 * icons and labels, check keypad entries against sellable stock, and build a one-product
 * SalesOrderParams. The money helpers stack on each other: getGoodsTotalPrice, getBoxTotalAmount
 * and getTotalAdvancesAmount are summed in getTotalAmount, which passes the sum through UnitUtils
 * rounding driven by rounding type, method and precision. buildSalesOrder reuses getTotalAmount
 * and getSaleAccountFee. Many branches are chosen by the goods-type code ifFix or ifFixed. The
 * class holds no state of its own; some methods read shop settings from SpUtils and switches from
 * SystemSettingsUtils and SalesSettingsUtils.
 */
package cn.solsarex.android.saas.sales_only.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.solsarex.android.common.util.NumberUtils;
import cn.solsarex.android.common.util.SpUtils;
import cn.solsarex.android.common.util.ToastUtils;
import cn.solsarex.android.saas.sales.entity.ProductMultiUnitItemEntity;
import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.entity.Account;
import cn.solsarex.android.saas.sales_only.entity.Customer;
import cn.solsarex.android.saas.sales_only.entity.ExtraCharge;
import cn.solsarex.android.saas.sales_only.entity.GoodItemParams;
import cn.solsarex.android.saas.sales_only.entity.GoodWarnEntity;
import cn.solsarex.android.saas.sales_only.entity.GoodsItem;
import cn.solsarex.android.saas.sales_only.entity.GoodsReturnItem;
import cn.solsarex.android.saas.sales_only.entity.PlasticBox;
import cn.solsarex.android.saas.sales_only.entity.SalesOrder;
import cn.solsarex.android.saas.sales_only.entity.SalesOrderParams;
import cn.solsarex.android.saas.sales_only.entity.ShopSetEntity;
import cn.solsarex.android.saas.sales_only.entity.Stock;
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Every member is public static and no field is declared, so the results depend only on the
 * arguments and on the settings read through SpUtils, SystemSettingsUtils and SalesSettingsUtils.
 */
public class GoodUtil {

    /**
     * Two lines are the same good only when product id, batch number, batch-sell flag, container
     * number, owner id and board id all match through String.equals. A null field on the first
     * argument throws NullPointerException. Both board ids must also be non-empty, so two lines
     * that both have an empty board id are never treated as the same good.
     */
    public static boolean isSameGood(GoodsItem product, GoodsItem cacheProduct) {
        return product.getProduct_id().equals(cacheProduct.getProduct_id())
                && product.getBatch_number().equals(cacheProduct.getBatch_number())
                && product.is_batch_sell().equals(cacheProduct.is_batch_sell())
                && product.getContainer_no().equals(cacheProduct.getContainer_no())
                && product.getOwner_id().equals(cacheProduct.getOwner_id())
                && !TextUtils.isEmpty(product.getBoard_id()) && !TextUtils.isEmpty(cacheProduct.getBoard_id())
                && product.getBoard_id().equals(cacheProduct.getBoard_id());
    }

    /**
     * Uses the same rule as the GoodsItem overload, comparing an order line with a Stock record.
     * The non-empty board id test applies to both sides here too.
     */
    public static boolean isSameGood(GoodsItem goodsItem, Stock stock) {
        return goodsItem.getProduct_id().equals(stock.getProduct_id())
                && goodsItem.getBatch_number().equals(stock.getBatch_number())
                && goodsItem.is_batch_sell().equals(stock.is_batch_sell())
                && goodsItem.getContainer_no().equals(stock.getContainer_no())
                && goodsItem.getOwner_id().equals(stock.getOwner_id())
                && !TextUtils.isEmpty(goodsItem.getBoard_id()) && !TextUtils.isEmpty(stock.getBoard_id())
                && goodsItem.getBoard_id().equals(stock.getBoard_id());
    }

    /**
     * Return lines are compared more loosely than sale lines. Batch, container, board, agent-sell
     * and owner ids all go through idEqual, so an empty id and "0" count as equal. The batch-sell
     * flag is not compared. requireNonNull throws NullPointerException when the stock has no
     * product id.
     */
    public static boolean isSameGood(Stock stock, GoodsReturnItem cacheProduct) {
        return Objects.requireNonNull(stock.getProduct_id()).equals(cacheProduct.getProduct_id())
                && idEqual(stock.getBatch_number(),cacheProduct.getBatch_number())
                && idEqual(stock.getContainer_no(),cacheProduct.getContainer_no())
                && idEqual(stock.getBoard_id(),cacheProduct.getBoard_id())
                && idEqual(stock.getAgent_sell_id(),cacheProduct.getAgent_sell_id())
                && idEqual(stock.getOwner_id(),cacheProduct.getOwner_id());
    }

    /**
     * Null and empty strings are both replaced by "0" before equals. For example idEqual(null,
     * "0") and idEqual("", null) are true, while idEqual("5", "05") is false.
     */
    public static boolean idEqual(String id1,String id2){
        return (TextUtils.isEmpty(id1) ? "0" : id1).equals(TextUtils.isEmpty(id2) ? "0" : id2);
    }

    /**
     * @param product 商品信息
     * @param data 已选商品列表
     * @return 已选商品中是否已存在此商品
     */
    public static boolean isExist(GoodsItem product, List<GoodsItem> data) {
        // The scan stops at the first match, and an empty list gives false. Each list element is
        // passed as the first argument, so a null field on a cached line throws
        // NullPointerException.
        boolean isExist = false;
        for (int i = 0; i < data.size(); i++) {
            if (isSameGood(data.get(i), product)) {
                isExist = true;
                break;
            }
        }
        return isExist;
    }

    public static String getGoodNames(List<GoodsItem> items) {
        // Names are joined with "/" and no separator follows the last one: ["A","B","C"] gives
        // "A/B/C", and an empty list gives "". A null name is concatenated as the text "null".
        String name = "";
        for (int i = 0; i < items.size(); i++) {
            if (i == items.size() - 1) {
                name += items.get(i).getName();
            } else {
                name += items.get(i).getName() + "/";
            }
        }
        return name;
    }

    public static void setGoodIcon(String ifFix, ImageView ivIcon){
        // The isEmpty test catches null before the switch, because switching on a null String
        // throws NullPointerException. The result matches the default branch's icon.
        if (TextUtils.isEmpty(ifFix)) {
            ivIcon.setImageResource(R.mipmap.ic_good_calibration);
        } else {
            switch (ifFix) {
                case "3": //多单位
                    ivIcon.setImageResource(R.mipmap.ic_good_multi_unit);
                    break;
                case "2": //散装
                    ivIcon.setImageResource(R.mipmap.ic_good_bulk);
                    break;
                case "1": //定装
                    ivIcon.setImageResource(R.mipmap.ic_good_fixed);
                    break;
                default: //非标定
                    ivIcon.setImageResource(R.mipmap.ic_good_calibration);
                    break;
            }
        }
    }

    public static void setGoodIcon(String ifFix, TextView ivIcon){
        // The icon goes in the start position, which is the right side in right-to-left layouts.
        // Passing 0 for the top, end and bottom positions clears any drawable there.
        if (TextUtils.isEmpty(ifFix)) {
            ivIcon.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_good_calibration, 0, 0, 0);
        } else {
            switch (ifFix) {
                case "3": //多单位
                    ivIcon.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_good_multi_unit, 0, 0, 0);
                    break;
                case "2": //散装
                    ivIcon.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_good_bulk, 0, 0, 0);
                    break;
                case "1": //定装
                    ivIcon.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_good_fixed, 0, 0, 0);
                    break;
                default: //非标定
                    ivIcon.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_good_calibration, 0, 0, 0);
                    break;
            }
        }
    }

    public static void setGoodFix(String ifFix, TextView ivFix) {
        // Null or empty goes to the same label as the default branch, which keeps null out of the
        // String switch. For "3" this label differs from the shorter text that the RoundTextView
        // overload shows.
        if (TextUtils.isEmpty(ifFix)) {
            ivFix.setText("非标定");
        } else {
            switch (ifFix) {
                case "3": //多单位
                    ivFix.setText("定装多单位");
                    break;
                case "2": //散装
                    ivFix.setText("散装");
                    break;
                case "1": //定装
                    ivFix.setText("定装");
                    break;
                default: //非标定
                    ivFix.setText("非标定");
                    break;
            }
        }
    }

    /**
     * Each branch sets the fill colour with a transparent second colour, then the text colour,
     * then the text. The empty branch and the default branch are identical. ContextCompat.getColor
     * resolves each colour resource through the given context.
     */
    public static void setGoodFix(Context context, String ifFix, RoundTextView ivFix) {
        if (TextUtils.isEmpty(ifFix)) {
            ivFix.setRvBackgroundColor(ContextCompat.getColor(context, R.color.color_e5efff),
                    ContextCompat.getColor(context, R.color.transparent));
            ivFix.setTextColor(ContextCompat.getColor(context,R.color.color_2776ff));
            ivFix.setText("非标定");
        } else {
            switch (ifFix) {
                case "3": //多单位
                    ivFix.setRvBackgroundColor(ContextCompat.getColor(context, R.color.color_e3fff4), ContextCompat.getColor(context, R.color.transparent));
                    ivFix.setTextColor(ContextCompat.getColor(context,R.color.color_26c48c));
                    ivFix.setText("多单位");
                    break;
                case "2": //散装
                    ivFix.setRvBackgroundColor(ContextCompat.getColor(context, R.color.color_fff0e5),
                            ContextCompat.getColor(context, R.color.transparent));
                    ivFix.setTextColor(ContextCompat.getColor(context,R.color.color_ff8237));
                    ivFix.setText("散装");
                    break;
                case "1": //定装
                    ivFix.setRvBackgroundColor(ContextCompat.getColor(context, R.color.color_ffeeee),
                            ContextCompat.getColor(context, R.color.transparent));
                    ivFix.setTextColor(ContextCompat.getColor(context,R.color.color_F63D3D));
                    ivFix.setText("定装");
                    break;
                default: //非标定
                    ivFix.setRvBackgroundColor(ContextCompat.getColor(context, R.color.color_e5efff),
                            ContextCompat.getColor(context, R.color.transparent));
                    ivFix.setTextColor(ContextCompat.getColor(context,R.color.color_2776ff));
                    ivFix.setText("非标定");
                    break;
            }
        }
    }

    /**
     * Adds up the package counts. Fixed multi-unit lines are first converted by dividing
     * packageValue by relation_master of the unit entry whose unit_id matches the line's unit_id.
     * For example a count of 12 with relation_master 6 adds 2. All other lines add packageValue as
     * it is. The sum is formatted with NumberUtils.toStringDecimal.
     */
    public static String getTotalCount(List<GoodsItem> items) {
        double goodTotalCount = 0;
        double val;
        for (GoodsItem product : items) {
            // The unit list is read only when isFixedMultiUnit is true, because && stops early.
            // For those lines the list must be non-null, since no null check is made here.
            boolean ifFixMultiUnit = TransformUtil.INSTANCE.isFixedMultiUnit(product.getIfFixed()) && product.getUnit_list().size() > 0;
            if(ifFixMultiUnit){
                for(ProductMultiUnitItemEntity multiUnitItemEntity : product.getUnit_list()){
                    // Objects.equals treats two null unit ids as equal. If no entry matches, the
                    // line adds nothing to the total.
                    if(Objects.equals(multiUnitItemEntity.getUnit_id(), product.getUnit_id())){
                        val = NumberUtils.div(NumberUtils.toDouble(product.getPackageValue()),
                                NumberUtils.toDouble(multiUnitItemEntity.getRelation_master()));
                        goodTotalCount += val;
                        break;
                    }
                }
            }else {
                goodTotalCount += NumberUtils.toDouble(product.getPackageValue());
            }
        }
        return NumberUtils.toStringDecimal(goodTotalCount);
    }

    /**
     * Same conversion as getTotalCount, for return lines. It uses the return unit list and checks
     * it for null, so a multi-unit line without that list is counted by its raw packageValue.
     */
    public static String getTotalCount3(List<GoodsReturnItem> items) {
        double goodTotalCount = 0;
        double val;
        for (GoodsReturnItem product : items) {
            boolean ifFixMultiUnit = TransformUtil.INSTANCE.isFixedMultiUnit(product.getIfFixed()) && product.getReturn_unit_list() !=null && product.getReturn_unit_list().size() > 0;
            if(ifFixMultiUnit){
                for(ProductMultiUnitItemEntity multiUnitItemEntity : product.getReturn_unit_list()){
                    if(Objects.equals(multiUnitItemEntity.getUnit_id(), product.getUnit_id())){
                        val = NumberUtils.div(NumberUtils.toDouble(product.getPackageValue()),
                                NumberUtils.toDouble(multiUnitItemEntity.getRelation_master()));
                        goodTotalCount += val;
                        break;
                    }
                }
            }else {
                goodTotalCount += NumberUtils.toDouble(product.getPackageValue());
            }
        }
        return NumberUtils.toStringDecimal(goodTotalCount);
    }

    /**
     * Only lines where isFixed is false add their weight in the display unit. The result is
     * formatted to 2 decimals.
     */
    public static String getTotalWeight(List<GoodsItem> items) {
        double goodTotalWeight = 0;
        for (GoodsItem product : items) {
            if (!product.isFixed()) {
                goodTotalWeight += NumberUtils.toDouble(product.getWeightWithUnit());
            }
        }
        return NumberUtils.toString(goodTotalWeight, 2);
    }

    public static String getTotalNetWeight(List<GoodsItem> items) {
        // The fixed-weight setting is read once before the loop. Fixed lines add their net weight
        // only while that setting is on. Calibration and bulk lines are counted regardless.
        boolean isOpenFixWeight = SystemSettingsUtils.isOpenFixedWeight();
        double goodTotalNetWeight = 0;
        for (GoodsItem product : items) {
            if ((product.isFixed() && isOpenFixWeight) || TransformUtil.INSTANCE.isCalibration(product.getIfFixed()) || TransformUtil.INSTANCE.isBulk(product.getIfFixed())) {
                goodTotalNetWeight += NumberUtils.toDouble(product.getNetWeightWithUnit());
            }
        }
        return NumberUtils.toString(goodTotalNetWeight, 2);
    }

    /**
     * Same filter as getTotalNetWeight, but the raw weight is converted here with
     * UnitUtils.getWeightWithUnit, because the return line is not asked for a net-weight value.
     */
    public static String getTotalNetWeight3(List<GoodsReturnItem> items) {
        boolean isOpenFixWeight = SystemSettingsUtils.isOpenFixedWeight();
        double goodTotalNetWeight = 0;
        for (GoodsReturnItem product : items) {
            if ((product.isFixed() && isOpenFixWeight) || TransformUtil.INSTANCE.isCalibration(product.getIfFixed()) || TransformUtil.INSTANCE.isBulk(product.getIfFixed())) {
                goodTotalNetWeight += NumberUtils.toDouble(UnitUtils.INSTANCE.getWeightWithUnit(product.getWeight()));
            }
        }
        return NumberUtils.toString(goodTotalNetWeight, 2);
    }


    /**
     * Agent lines use custom_commission_unit. With "2" the commission is count × per-unit
     * commission. With "3" it is count × price × percent / 100, so 10 × 5.00 × 3 / 100 = 1.5. Any
     * other code leaves 0. For agent lines that code must be non-null, because equals is called on
     * it. Other lines use count × sell_commission.
     */
    public static double getMultiUnitCommission(GoodsItem item) {
        double commission = 0;
        if (item.isAgent()) {
            if (item.getCustom_commission_unit().equals("2")) {
                commission = NumberUtils.toDouble(item.getPackageValue()) * NumberUtils.toDouble(item.getCustom_commission());
            } else if (item.getCustom_commission_unit().equals("3")) {
                commission = NumberUtils.toDouble(item.getPackageValue()) * NumberUtils.toDouble(item.getPrice())
                        * NumberUtils.toDouble(item.getCustom_commission()) / 100;
            }
        } else {
            //普通销售
            commission = NumberUtils.toDouble(item.getPackageValue()) * NumberUtils.toDouble(item.getSell_commission());
        }
        return commission;
    }

    public static double getGoodsTotalPrice(List<GoodsItem> items) {
        double goodsTotalPrice = 0;
        for (GoodsItem product : items) {
            // Unlike the other sums in this class, the running total and each line amount are
            // turned into strings and combined with NumberUtils.add rather than added with +.
            goodsTotalPrice = NumberUtils.add(NumberUtils.toString(goodsTotalPrice), NumberUtils.toString(product.getAmount()));
        }
        return goodsTotalPrice;
    }

    /**
     * Fixed and fixed multi-unit lines are priced by count. All other lines are priced by net
     * weight, which is weight minus tare. isOpenFixWeight picks before_price when true and price
     * otherwise, for both kinds. For example weight 12.5, tare 0.5 and price 3 add 36.
     */
    public static double getGoodsTotalPriceNoCommission(boolean isOpenFixWeight, List<GoodsItem> items) {
        double goodsTotalPriceNoCommission = 0;
        for (GoodsItem product : items) {
            if (product.isFixed() || TransformUtil.INSTANCE.isFixedMultiUnit(product.getIfFixed())) {
                goodsTotalPriceNoCommission += NumberUtils.mul(NumberUtils.toDouble(product.getPackageValue()),
                        isOpenFixWeight ? NumberUtils.toDouble(product.getBefore_price()) : NumberUtils.toDouble(product.getPrice()));
            } else {
                goodsTotalPriceNoCommission += NumberUtils.mul(NumberUtils.sub(NumberUtils.toDouble(product.getWeight()), NumberUtils.toDouble(product.getTare())),
                        isOpenFixWeight ? NumberUtils.toDouble(product.getBefore_price()) : NumberUtils.toDouble(product.getPrice()));
            }
        }
        return goodsTotalPriceNoCommission;
    }


    public static String getBoxTotalCount(List<PlasticBox> items) {
        int boxTotalCount = 0;
        for (PlasticBox box : items) {
            // Each box count is parsed as an int and summed as an int before formatting.
            boxTotalCount += NumberUtils.toInt(box.getCount());
        }
        return NumberUtils.toStringDecimal(boxTotalCount);
    }

    public static double getBoxTotalAmount(List<PlasticBox> items) {
        double boxTotalAmount = 0;
        for (PlasticBox box : items) {
            boxTotalAmount += box.getTotalPrice();
        }
        return boxTotalAmount;
    }

    /**
     * Sum of the refund amounts of the return lines.
     */
    public static double getTotalProductAmount(List<GoodsReturnItem> items) {
        // Each amount is parsed and added with plain double arithmetic, and no rounding is
        // applied. An empty list gives 0.
        double totalProductAmount = 0;
        for (GoodsReturnItem product : items) {
            totalProductAmount += NumberUtils.toDouble(product.getAmount());
        }
        return totalProductAmount;
    }

    public static double getTotalAdvancesAmount(List<ExtraCharge> items) {
        // Uses plain double addition, like getTotalProductAmount. An empty list gives 0.0.
        double totalAdvancesAmount = 0.0;
        for (ExtraCharge charge : items) {
            totalAdvancesAmount += NumberUtils.toDouble(charge.getAmount());
        }
        return totalAdvancesAmount;
    }

    /**
     * When rounding_type is "1", the discount is taken off before the sum is rounded, so it takes
     * part in rounding. Otherwise it is taken off after rounding. Commission is always taken off
     * after rounding. Example with type "1": goods 100.37, boxes 5 and discount 0.37 give sumTotal
     * 105.00 for getOrderTotalAmount, and commission is then taken from that result.
     * totalCommission is unboxed, so it must not be null.
     */
    public static Double getTotalAmount(String rounding_type, String rounding_method,
                                        String precision, List<GoodsItem> items,
                                        List<PlasticBox> boxes, List<ExtraCharge> charges, Double totalCommission, double totalDiscount, double totalAddedAmount) {
        double total;
        if (!TextUtils.isEmpty(rounding_type) && rounding_type.equals("1")) {
            double sumTotal= getGoodsTotalPrice(items) + getBoxTotalAmount(boxes) + getTotalAdvancesAmount(charges) + totalAddedAmount - totalDiscount;
            double totalAmount =  UnitUtils.INSTANCE.getOrderTotalAmount(rounding_type,rounding_method,precision,sumTotal);
            total = NumberUtils.toDouble(totalAmount-totalCommission, 2);
        } else {
            double sumTotal= getGoodsTotalPrice(items) + getBoxTotalAmount(boxes) + getTotalAdvancesAmount(charges) + totalAddedAmount;
            double totalAmount =  UnitUtils.INSTANCE.getOrderTotalAmount(rounding_type,rounding_method,precision,sumTotal);
            total = NumberUtils.toDouble(totalAmount - totalCommission - totalDiscount, 2);
        }
        return total;
    }

    /**
     * Same flow as the overload above. erasePrice is always taken off after rounding, together
     * with commission, in both branches.
     */
    public static Double getTotalAmount(String rounding_type, String rounding_method,
                                            String precision, List<GoodsItem> items,
                                            List<PlasticBox> boxes, List<ExtraCharge> charges, Double totalCommission, double totalDiscount,
                                        double totalAddedAmount, double erasePrice) {
        double total;
        if (!TextUtils.isEmpty(rounding_type) && rounding_type.equals("1")) {
            double sumTotal= getGoodsTotalPrice(items) + getBoxTotalAmount(boxes) + getTotalAdvancesAmount(charges) + totalAddedAmount - totalDiscount;
            double totalAmount =  UnitUtils.INSTANCE.getOrderTotalAmount(rounding_type,rounding_method,precision,sumTotal);
            total = NumberUtils.toDouble(totalAmount-totalCommission-erasePrice, 2);
        } else {
            double sumTotal= getGoodsTotalPrice(items) + getBoxTotalAmount(boxes) + getTotalAdvancesAmount(charges) + totalAddedAmount;
            double totalAmount =  UnitUtils.INSTANCE.getOrderTotalAmount(rounding_type,rounding_method,precision,sumTotal);
            total = NumberUtils.toDouble(totalAmount - totalCommission - totalDiscount - erasePrice, 2);
        }
        return total;
    }

    /**
     * Uses the stored rounding settings from SystemSettingsUtils instead of arguments. There is no
     * commission, discount, added amount or erase step.
     */
    public static Double getTotalAmount(List<GoodsItem> items, List<PlasticBox> boxes, List<ExtraCharge> charges) {
        double sumTotal = NumberUtils.add(NumberUtils.toString(getGoodsTotalPrice(items)),
                NumberUtils.toString(getBoxTotalAmount(boxes)),
                NumberUtils.toString(getTotalAdvancesAmount(charges)));
        return UnitUtils.INSTANCE.getOrderTotalAmount(SystemSettingsUtils.INSTANCE.getRoundingType(),
                SystemSettingsUtils.INSTANCE.getRoundingMethod(), SystemSettingsUtils.INSTANCE.getPrecision(), sumTotal);
    }

    /**
     * Rounds the goods total alone with the stored settings. buildSalesOrder uses this for its
     * original total and received amount.
     */
    public static Double getTotalAmount(ArrayList<GoodsItem> items) {
        Double goodsTotalPrice = getGoodsTotalPrice(items);
        return UnitUtils.INSTANCE.getOrderTotalAmount(SystemSettingsUtils.INSTANCE.getRoundingType(),
                SystemSettingsUtils.INSTANCE.getRoundingMethod(), SystemSettingsUtils.INSTANCE.getPrecision(), goodsTotalPrice);
    }

    /**
     * Any empty input, method "0" or type "1" gives 0. Type "2" with method "1" gives 1, and type
     * "2" with method "2" gives 2. Every other pair falls through to 0, so ("2", "1") gives 1 and
     * ("3", "1") gives 0.
     */
    public static int getPrecisionType(String rounding_type, String rounding_method) {
        if (TextUtils.isEmpty(rounding_type) || TextUtils.isEmpty(rounding_method) || rounding_method.equals("0") || rounding_type.equals("1")) {
            return 0;
        } else if (rounding_method.equals("1") && rounding_type.equals("2")) {
            return 1;
        } else if (rounding_method.equals("2") && rounding_type.equals("2")) {
            return 2;
        }
        return 0;
    }

    /**
     * Null or empty values give "". discount_type 0 formats with 2 decimals, 1 with 1, and any
     * other type with 0. getDigits uses the same mapping.
     */
    public static String getDiscountValue(int discount_type, String discount_value) {
        if (TextUtils.isEmpty(discount_value)) return "";
        if (discount_type == 0) {
            return NumberUtils.toString(discount_value, 2);
        } else if (discount_type == 1) {
            return NumberUtils.toString(discount_value, 1);
        } else {
            return NumberUtils.toString(discount_value, 0);
        }
    }

    public static ArrayList<GoodsItem> getGoodsAgentList(List<GoodsItem> items) {
        ArrayList<GoodsItem> goodsAgentList = new ArrayList<>();
        goodsAgentList.clear();
        for (GoodsItem product : items) {
            // Keeps only agent lines whose settle id is exactly "0". Lines with a null or other
            // settle id are left out.
            if (product.isAgent() && !TextUtils.isEmpty(product.getSettle_id()) && "0".equals(product.getSettle_id())) {
                goodsAgentList.add(product);
            }
        }
        return goodsAgentList;
    }

    /**
     * Only lines with is_cost_warning "1" are checked. Each flagged name goes into the no-limit
     * list. Lines with lower_warning_limit_out "1" also go into the limit list. Each name is
     * followed by "/", and the trailing slash is removed at the end. Type "2" compares the
     * unit-adjusted price with a fixed warning price. Type "1" compares the price with cost price
     * plus a percentage.
     */
    public static GoodWarnEntity getWarningList(List<GoodsItem> items) {
        boolean showNoLimitOut;
        StringBuilder lowerWarningLimitOutName = new StringBuilder();
        StringBuilder lowerWarningNoLimitOutName = new StringBuilder();

        for (GoodsItem product : items) {
            if ("1".equals(product.is_cost_warning())) {
                // For fixed and fixed multi-unit lines, getPriceWithUnit receives true, and the
                // converted price is compared with cost_warning_price. A line is flagged only when
                // it is strictly lower.
                if ("2".equals(product.getCost_warning_type()) && NumberUtils.toDouble(UnitUtils.INSTANCE.getPriceWithUnit(TransformUtil.INSTANCE.isFixedMultiUnit(product.getIfFixed())
                        || TransformUtil.INSTANCE.isFixed(product.getIfFixed()), product.getPrice())) < NumberUtils.toDouble(product.getCost_warning_price())) {
                    if ("1".equals(product.getLower_warning_limit_out())) {
                        lowerWarningLimitOutName.append(product.getName());
                        lowerWarningLimitOutName.append("/");
                    }
                    lowerWarningNoLimitOutName.append(product.getName());
                    lowerWarningNoLimitOutName.append("/");
                } else if ("1".equals(product.getCost_warning_type()) && (!product.isSelfFifo() || !product.isAgentFifo())) {
                    double showCostPrice = 0.0;
                    if (TransformUtil.INSTANCE.isFixedMultiUnit(product.getIfFixed())) {
                        // The loop has no break, so if several entries share the line's unit id
                        // the last one wins. With no match, showCostPrice stays 0.
                        for (ProductMultiUnitItemEntity entity : product.getUnit_list()) {
                            if (Objects.equals(entity.getUnit_id(), product.getUnit_id())) {
                                showCostPrice = NumberUtils.toDouble(product.getCost_price()) / NumberUtils.toDouble(entity.getRelation_master());
                            }
                        }
                    } else {
                        showCostPrice = NumberUtils.toDouble(product.getCost_price());
                    }
                    // The percentage becomes a multiplier: 20 gives 1.2. A cost of 10.00 then
                    // gives a threshold of 12.00, so a price of 11 is flagged.
                    double alertPrice = 1.0 + NumberUtils.toDouble(product.getCost_warning_percent()) * 0.01;
                    // The threshold is cut to 2 decimals before the strict comparison, so a price
                    // equal to the rounded threshold is not flagged.
                    double multiplyPrice = NumberUtils.toDouble(showCostPrice * alertPrice, 2);

                    showNoLimitOut = NumberUtils.toDouble(product.getPrice()) < multiplyPrice;
                    if (showNoLimitOut) {
                        if ("1".equals(product.getLower_warning_limit_out())) {
                            lowerWarningLimitOutName.append(product.getName());
                            lowerWarningLimitOutName.append("/");
                        }
                        lowerWarningNoLimitOutName.append(product.getName());
                        lowerWarningNoLimitOutName.append("/");
                    }
                }
            }
        }
        GoodWarnEntity goodWarnEntity = new GoodWarnEntity();
        // TextUtils.isEmpty takes any CharSequence, so the builder is tested directly. A field
        // whose builder stayed empty is left unset on the entity.
        if (!TextUtils.isEmpty(lowerWarningLimitOutName)) {
            goodWarnEntity.setLowerWarningLimitOutName(lowerWarningLimitOutName.substring(0, lowerWarningLimitOutName.length() - 1));
        }

        if (!TextUtils.isEmpty(lowerWarningNoLimitOutName)) {
            goodWarnEntity.setLowerWarningNoLimitOutName(lowerWarningNoLimitOutName.substring(0, lowerWarningNoLimitOutName.length() - 1));

        }
        return goodWarnEntity;
    }

    /**
     * Fixed goods show the count followed by the piece character. Bulk goods show the weight
     * converted to the display unit and the configured weight unit. Every other type shows both,
     * as count, piece, "/", weight and unit.
     */
    public static StringBuilder getSellStockAttr(String ifFixed, String packageValue, String weight){
        StringBuilder attrBuilder = new StringBuilder();
        if(TransformUtil.INSTANCE.isFixed(ifFixed)){//定装
            attrBuilder.append(NumberUtils.toStringDecimal(packageValue));
            attrBuilder.append("件");
        }else if(TransformUtil.INSTANCE.isBulk(ifFixed)){//散装
            attrBuilder.append(NumberUtils.toStringDecimal(UnitUtils.INSTANCE.getWeightWithUnit(weight)));
            attrBuilder.append(SystemSettingsUtils.INSTANCE.getWeightUnit());
        }else {//标定
            attrBuilder.append(NumberUtils.toStringDecimal(packageValue));
            attrBuilder.append("件/");
            attrBuilder.append(NumberUtils.toStringDecimal(UnitUtils.INSTANCE.getWeightWithUnit(weight)));
            attrBuilder.append(SystemSettingsUtils.INSTANCE.getWeightUnit());
        }
        return attrBuilder;
    }

    /**
     * Same layout as the three-argument overload, with the caller's packageUnit in place of the
     * hard-coded piece character.
     */
    public static StringBuilder getSellStockAttr(String ifFixed, String packageValue, String weight,String packageUnit){
        StringBuilder attrBuilder = new StringBuilder();
        if(TransformUtil.INSTANCE.isFixed(ifFixed)){//定装
            attrBuilder.append(NumberUtils.toStringDecimal(packageValue));
            attrBuilder.append(packageUnit);
        }else if(TransformUtil.INSTANCE.isBulk(ifFixed)){//散装
            attrBuilder.append(NumberUtils.toStringDecimal(UnitUtils.INSTANCE.getWeightWithUnit(weight)));
            attrBuilder.append(SystemSettingsUtils.INSTANCE.getWeightUnit());
        }else {//标定
            attrBuilder.append(NumberUtils.toStringDecimal(packageValue));
            attrBuilder.append(packageUnit).append("/");
            attrBuilder.append(NumberUtils.toStringDecimal(UnitUtils.INSTANCE.getWeightWithUnit(weight)));
            attrBuilder.append(SystemSettingsUtils.INSTANCE.getWeightUnit());
        }
        return attrBuilder;
    }

    /**
     * The first unit's name is paired with s1, the second with s2, and every later unit with
     * value. Amounts that parse to 0 are skipped together with their name. No separator is added.
     * For units [box, bag, piece] with s1 "2", s2 "0" and value "5", the text is the formatted 2,
     * box, the formatted 5, piece.
     */
    public static StringBuilder getMultiUnitStockAttr(String s1, String s2, String value,List<ProductMultiUnitItemEntity> unitEntityList){
        StringBuilder attrBuilder = new StringBuilder();
        for (int i = 0; i < unitEntityList.size(); i++) {
            ProductMultiUnitItemEntity entity = unitEntityList.get(i);
            if (i == 0) {
                if (NumberUtils.toDouble(s1) != 0) {
                    attrBuilder.append(NumberUtils.toStringDecimal(s1));
                    attrBuilder.append(entity.getName());
                }
            } else if (i == 1) {
                if (NumberUtils.toDouble(s2) != 0) {
                    attrBuilder.append(NumberUtils.toStringDecimal(s2));
                    attrBuilder.append(entity.getName());
                }
            } else {
                if (NumberUtils.toDouble(value) != 0) {
                    attrBuilder.append(NumberUtils.toStringDecimal(value));
                    attrBuilder.append(entity.getName());
                }
            }
        }
        return attrBuilder;
    }

    public static void calculationNumber(EditText etPackValue, boolean isAdd) {
        double packValue = NumberUtils.toDouble(etPackValue);
        // Adds or removes exactly 1. Only decreases are clamped, so 0.5 minus 1 becomes 0 and
        // there is no upper bound.
        if (isAdd) {
            packValue += 1;
        } else {
            packValue -= 1;
            if (packValue <= 0.0) {
                packValue = 0.0;
            }
        }
        etPackValue.setText(NumberUtils.toStringDecimal(packValue));
    }

    /**
     * Multi-unit stock counts as empty only when package count, first number and second number are
     * all at or below 0. Fixed stock is judged by count and bulk stock by weight. Any type not
     * matched by these checks returns false.
     */
    public static boolean checkProductNoStock(Stock product) {
        if (TransformUtil.INSTANCE.isFixedMultiUnit(product.getIfFixed()) &&
                NumberUtils.toDouble(product.getPackageValue())<=0 && NumberUtils.toDouble(product.getFirst_number())<=0 && NumberUtils.toDouble(product.getSecond_number())<=0 ) {
            return true;
        } else if (TransformUtil.INSTANCE.isFixed(product.getIfFixed()) && NumberUtils.toDouble(product.getPackageValue())<=0) {
            return true;
        } else if (TransformUtil.INSTANCE.isBulk(product.getIfFixed()) && NumberUtils.toDouble(product.getWeight())<=0) {
            return true;
        } else if (TransformUtil.INSTANCE.isCalibration(product.getIfFixed())) {
            // The judge flag chooses between a count test and a weight test for calibration goods.
            if ("1".equals(product.getJudge_stock_is_empty())) {//判断库存为空；"1"时件数小于等于0为空，否则重量小于等于0为空
                return NumberUtils.toDouble(product.getPackageValue())<=0;
            }else {
                return NumberUtils.toDouble(product.getWeight())<=0;
            }

        }
        return false;
    }


    public static boolean checkDataKeyBoard(GoodsItem product, boolean isBulk, boolean isCalibration, boolean isReturnSell) {
        // The count check fires only when isCalibration, isBulk and product.isFixed() are all true
        // and the count is at or below 0. Each failure shows a toast and returns false at once, so
        // only the first problem is reported.
        if ((isCalibration) && isBulk && product.isFixed() && NumberUtils.toDouble(product.getPackageValue())<=0) {
            ToastUtils.showShort("件数不能为0");
            return false;
        } else if (NumberUtils.toDouble(product.getPrice()) < 0) {
            ToastUtils.showShort("价格不能为负数");
            return false;
        }

        // Shop settings are loaded from preferences on every call and must be present, because the
        // result is dereferenced. A no_batch_cancel_stock value of "1" turns off every
        // maximum-stock check below.
        ShopSetEntity shopSetEntity = SpUtils.get("sp_shop_settings", ShopSetEntity.class);
        boolean noBatchEnough = "1".equals(shopSetEntity.getNo_batch_cancel_stock());

        // 超出可售库存时提示最大可售数量
        if (!isBulk && !isReturnSell) {
            // && binds tighter than ||, so this reads as (not batch-sell and goods FIFO off) or
            // fixed.
            if (!"1".equals(product.is_batch_sell()) && !SalesSettingsUtils.Companion.isGoodsFifo() || product.isFixed()) {
                if (NumberUtils.toDouble(product.getPackageValue()) > product.getMaxPackageValue() && !noBatchEnough) {
                    ToastUtils.showShort("最多" + product.getMaxPackageValue() + "件");
                    return false;
                }
                // The net weight (weight minus tare) is compared with the maximum. Calibration
                // lines skip this check while the agent auto-weight setting is on.
                if (!product.isFixed() && NumberUtils.toDouble(product.getWeight()) - NumberUtils.toDouble(product.getTare()) > product.getMaxWeight()
                        && !noBatchEnough && (!TransformUtil.INSTANCE.isCalibration(product.getIfFixed()) || !SystemSettingsUtils.isAgentProductAutoWeight())) {
                    ToastUtils.showShort("最多" + product.getMaxWeightWithUnit() + SystemSettingsUtils.INSTANCE.getWeightUnit());
                    return false;
                }
            } else if (NumberUtils.toDouble(product.getPackageValue()) > 0 && !noBatchEnough) {
                if (NumberUtils.toDouble(product.getPackageValue()) > product.getMaxPackageValue()) {
                    ToastUtils.showShort("最多" + product.getMaxPackageValue() + "件");
                    return false;
                }
            } else if (!product.isFixed() && NumberUtils.toDouble(product.getWeight()) - NumberUtils.toDouble(product.getTare()) > product.getMaxWeight()
                    && !noBatchEnough && (!TransformUtil.INSTANCE.isCalibration(product.getIfFixed()) || !SystemSettingsUtils.isAgentProductAutoWeight())) {
                ToastUtils.showShort("最多" + product.getMaxWeightWithUnit() + SystemSettingsUtils.INSTANCE.getWeightUnit());
                return false;
            }
        }
        return true;
    }

    /**
     * Validation for multi-unit entry. The count must be above 0 and the price not negative. The
     * stock check runs only when isMultiUnit and isReturnSell are both false, and it compares
     * quantities in the smallest unit.
     */
    public static boolean checkDataKeyBoard(GoodsItem product, String weightUnit, boolean isMultiUnit, boolean isReturnSell) {
        if (NumberUtils.toDouble(product.getPackageValue())<=0) {
            ToastUtils.showShort("数量不能为0");
            return false;
        } else if (NumberUtils.toDouble(product.getPrice()) < 0) {
            ToastUtils.showShort("价格不能为负数");
            return false;
        }

        if (!isMultiUnit && !isReturnSell) {

            // The last unit entry supplies the conversion factors, so the unit list must not be
            // empty.
            ProductMultiUnitItemEntity entity = product.getUnit_list().get(product.getUnit_list().size() - 1);
            // Sellable stock is maxPackageValue × relation_master, plus first_number ×
            // relation_value and second_number when there are more than 2 units, or plus
            // first_number alone otherwise. Example: 2 × 12 + 1 × 4 + 3 = 31.
            double surplusStock = NumberUtils.mul(NumberUtils.toDouble(product.getMaxPackageValue()), NumberUtils.toDouble(entity.getRelation_master()));
            if (product.getUnit_list().size() > 2) {
                surplusStock += NumberUtils.mul(NumberUtils.toDouble(product.getFirst_number()), NumberUtils.toDouble(entity.getRelation_value()));
                surplusStock += NumberUtils.toDouble(product.getSecond_number());
            } else {
                surplusStock += NumberUtils.toDouble(product.getFirst_number());
            }

            double totalCount;
            // The requested amount is converted the same way. Level "1" multiplies by
            // relation_master. The last entry's own level is taken as already in the smallest
            // unit. Any other level multiplies by relation_value. Entering 3 at level "1" with
            // relation_master 12 gives 36.
            if ("1".equals(product.getUnit_level())) {//库存单位
                totalCount = NumberUtils.mul(NumberUtils.toDouble(product.getPackageValue()), NumberUtils.toDouble(entity.getRelation_master()));
            } else {//包装单位 or 辅助单位
                if(entity.getLevel().equals(product.getUnit_level())){
                    totalCount = NumberUtils.toDouble(product.getPackageValue());
                }else {
                    totalCount = NumberUtils.mul(NumberUtils.toDouble(product.getPackageValue()), NumberUtils.toDouble(entity.getRelation_value()));
                }
            }

            ShopSetEntity shopSetEntity = SpUtils.get("sp_shop_settings", ShopSetEntity.class);
            boolean noBatchEnough = "1".equals(shopSetEntity.getNo_batch_cancel_stock());

            // The stock is converted back into the entered unit for the toast. With 36 > 31 at
            // level "1", the maximum shown is 31 / 12, followed by the caller's weightUnit text.
            if (totalCount > surplusStock && !noBatchEnough) {
                if ("1".equals(product.getUnit_level())) { //库存单位
                    surplusStock = NumberUtils.div(surplusStock, entity.getRelation_master());
                } else if (!entity.getLevel().equals(product.getUnit_level())) {
                    surplusStock = NumberUtils.div(surplusStock, entity.getRelation_value());
                }
                ToastUtils.showShort("最多" + NumberUtils.toStringDecimal(surplusStock) + weightUnit);
                return false;
            }
        }
        return true;
    }

    /**
     * Builds a one-product order. Warehouse id and trading date come from preferences, and the
     * original totals are computed from a one-element list. Multi-account mode creates one Choose
     * per account and sums their prices into the received amount. Single-account mode fills the
     * account fields from the given account. Discount type and value are set to "0" and pay type
     * to "9".
     */
    public static SalesOrderParams buildSalesOrder(String state, GoodsItem goods, boolean multiAccount,
                                                   List<Account> multiAccountList, Account account, Customer customer) {
        SalesOrderParams salesOrder = new SalesOrderParams();
        salesOrder.setState(state);
        salesOrder.setCustom_id(customer.getCustom_id());
        salesOrder.setWarehouse_id(SpUtils.getString("sp_global_warehouse_id"));
        salesOrder.setTdate(SpUtils.getString("sp_tdate"));
        ArrayList<GoodsItem> goodList = new ArrayList<>();
        goodList.clear();
        goodList.add(goods);
        GoodItemParams goodItem = new GoodItemParams();
        goodItem.init(goods);
        salesOrder.getProducts().add(goodItem);
        salesOrder.setRounding_type(SystemSettingsUtils.INSTANCE.getRoundingType());
        salesOrder.setRounding_method(SystemSettingsUtils.INSTANCE.getRoundingMethod());
        salesOrder.setPrecision(SystemSettingsUtils.INSTANCE.getPrecision());
        salesOrder.setOriginalGoodsTotal(NumberUtils.toString(getGoodsTotalPrice(goodList)));
        salesOrder.setOriginalTotal(NumberUtils.toString(getTotalAmount(goodList)));
        // The service-fee setting decides whether per-account service amounts and the total
        // service amount are written. Fees are still summed into totalFee either way.
        boolean isShowServiceFee = "1".equals(SpUtils.get("sp_shop_settings", ShopSetEntity.class).is_show_sell_fee());
        double totalFee = 0.0;
        if (multiAccount) {
            salesOrder.setMoreAccountFlag("1");
            List<SalesOrder.Choose> rChooseList = new ArrayList<>();
            double totalServiceFee = 0.0;
            for (Account account1 : multiAccountList) {
                // The total service fee is the sum over all accounts of their service amounts.
                totalServiceFee = NumberUtils.add(totalServiceFee, NumberUtils.toString(account1.getService_amount()));
                SalesOrder.Choose choose = new SalesOrder.Choose();
                choose.setAccountId(account1.getAccountId());
                choose.setPrice(account1.getPrice());
                if (isShowServiceFee) {
                    choose.setService_amount(NumberUtils.toStringDecimal(account1.getService_amount()));
                }
                rChooseList.add(choose);
            }
            // With an empty account list the choose list is left at its default, and the received
            // amount is built from a zero sum.
            if (!rChooseList.isEmpty())
                salesOrder.setChooseList(rChooseList);

            double receivedAmount = 0.0;
            for (SalesOrder.Choose choose : rChooseList) {
                receivedAmount += NumberUtils.toDouble(choose.getPrice());
            }
            salesOrder.setReceived_amount(NumberUtils.toString(receivedAmount));
            totalFee = totalServiceFee;
        } else {
            salesOrder.setMoreAccountFlag("0");
            if (account != null) {
                // The fee is computed on the rounded goods total. A total of 200 with fee "0.6"
                // gives 200 × 0.6 / 100 = 1.2 before getSaleFeeTotalAmount. A null account leaves
                // the account fields unset and the fee at 0.
                String sumPrice = NumberUtils.toString(getTotalAmount(goodList));
                double accountFeeAmount = getSaleAccountFee(sumPrice, account.getFee());
                salesOrder.setAccount_type_id(account.getAccountTypeId());
                // With an empty account type id, neither account id nor received amount is set,
                // but the fee is still counted. A "credit" account records an empty received
                // amount. Any other type records the rounded total as received.
                if (!TextUtils.isEmpty(account.getAccountTypeId())) {
                    if ("credit".equals(account.getAccountTypeId())) {
                        salesOrder.setAccount_id(account.getAccountId());
                        salesOrder.setReceived_amount("");
                    } else {
                        salesOrder.setAccount_id(account.getAccountId());
                        salesOrder.setReceived_amount(getTotalAmount(goodList).toString());
                    }
                }
                totalFee = accountFeeAmount;
            }
        }
        if (isShowServiceFee) {
            salesOrder.setTotal_service_amount(NumberUtils.toStringDecimal(totalFee));
        }
        //是否可以修改小计
        salesOrder.setIf_can_edit_amount(SalesSettingsUtils.Companion.isSubtotalsModified() ? "1": "0");
        salesOrder.set_fifo(SalesSettingsUtils.Companion.isGoodsFifo() ? "1": "0");
        salesOrder.set_batch_fifo(SalesSettingsUtils.Companion.isBatchFifo() ? "1": "0");
        salesOrder.setDiscount_type("0");
        salesOrder.setDiscount_value("0");
        salesOrder.setPay_type("9");
        return salesOrder;
    }



    /**
     * Returns true when the field's value lies inside the inclusive range of ±99999999999.99, and
     * false outside it. The text is parsed twice, once for each bound.
     */
    public static boolean isBeyond(EditText editText) {
        double maxValue = 99999999999.99;
        double minValue = -99999999999.99;
        return NumberUtils.toDouble(editText) <= maxValue && NumberUtils.toDouble(editText) >= minValue;
    }

    /**
     * The fee is a percentage: price × fee / 100. For example "150" and "2" give 3.0, which is
     * then passed through UnitUtils.getSaleFeeTotalAmount.
     */
    public static double getSaleAccountFee(String price, String fee) {
        double serviceFee = NumberUtils.div(
                NumberUtils.mul(NumberUtils.toString(price), NumberUtils.toString(fee))
                , 100);
        return UnitUtils.INSTANCE.getSaleFeeTotalAmount(serviceFee);
    }


    /**
     * Returns true when the value lies outside ±999999.99. The bounds themselves count as inside,
     * so 999999.99 gives false and 1000000 gives true.
     */
    public static boolean isAdjustCostPrice(String newCostPrice){
        double maxValue = 999999.99;
        double minValue = -999999.99;
        return NumberUtils.toDouble(newCostPrice) > maxValue
                || NumberUtils.toDouble(newCostPrice) < minValue;
    }

    /**
     * Code 0 gives 2 digits, 1 gives 1, and any other code gives 0, matching the decimals used by
     * getDiscountValue.
     */
    public static int getDigits(int discount_item_digits) {//小数位数与取整类型对应
        if (discount_item_digits == 0) {
            return 2;
        } else if (discount_item_digits == 1) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Same inclusive ±99999999999.99 range test as the EditText overload. It returns true when the
     * value is inside.
     */
    public static boolean isBeyond(double maxWeight) {
        double maxValue = 99999999999.99;
        double minValue = -99999999999.99;
        return maxWeight <= maxValue && maxWeight >= minValue;
    }
}
