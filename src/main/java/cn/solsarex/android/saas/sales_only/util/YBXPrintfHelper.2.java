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
 * Builds ESC/POS receipt bytes for printing.
 */
public class YBXPrintfHelper {

    public static final byte[] fontSize = ESCUtil.fontSizeSetBig(1);
    public static final byte[] fontSize_multiple = ESCUtil.fontSizeSetBig(9);
    public static final byte[] fontSize_large_17 = ESCUtil.fontSizeSetBig(2);

    public static final byte[] center = ESCUtil.alignCenter();
    public static final byte[] left = ESCUtil.alignLeft();
    public static final byte[] right = ESCUtil.alignRight();

    public static final byte[] nextLine = ESCUtil.nextLine(1);
    public static final byte[] nextLine_2 = ESCUtil.nextLine(2);

    /**
     * Builds the full sales receipt for one order as ESC/POS bytes, in this order: optional
     * template name, header, customer block, info grid, goods table, boxes, advances, totals,
     * payment and note, then footer. Which fields appear and what they are called come from
     * printSettingBean; the same-row layout and the header and footer text come from printSetBean.
     * Returns null if text encoding fails.
     */
    public static byte[] printfSell(SalesOrder order, SaleOrderPrintSettingAllEntity.PrintSetBean printSetBean,
                                    SaleOrderPrintSettingEntity printSettingBean) {
        try {
            boolean is_same_row = "1".equals(printSetBean.getIs_same_row());           //是否同行打印
            // Every field is shown unless a template entry turns it off. Prepayment and the
            // maintainer are the exceptions and stay hidden unless a template entry turns them on.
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
            // A print font of "1" means the large size is used for that field. Any other value
            // keeps the normal size.
            String floor_print_font = "0", car_plate_print_font = "0", note_print_font = "0", area_print_font = "0";
            String custom_name = null, deliver_number = null, order_number = null, car_plate = null,
                    phone = null, shop_name = null, sell_user = null, tdate = null, area = null,
                    deliver_user = null, payment_time = null, note = null,
                    num = null, deadweight = null, weight = null, price = null, depreciation = null,
                    subtotal = null, product_subtotal = null, service_amount = null, floor = null,
                    owed_amount = null, total_owed = null, pay_style = null,
                    print_time = null, address = null, prepay = null, net_weight = null, warehouse = null,
                    keep_man = null,         //维护人
                    source_code = null;
            // Each template entry is matched by its built-in field name. The printed label is the
            // custom name when one is set, otherwise the built-in name. Entries with an unknown
            // name are ignored. If two entries have the same name, the later one wins.
            if (printSettingBean.getDetail() != null) {
                for (SaleOrderPrintSettingEntity.DetailBean detailBean : printSettingBean.getDetail()) {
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
                        // Sequence number, batch, owner, level and total amount only toggle
                        // visibility. Their labels are never printed from the template.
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

            // The template name is printed in brackets above the header, so several templates can
            // be told apart on paper.
            if (!TextUtils.isEmpty(printSettingBean.getName())) {
                helper.append(fontSize_multiple, left);
                helper.append(String.format("【%s】", printSettingBean.getName()));
                helper.append(nextLine_2);
            }

            helper.append(fontSize_large_17, center);
            // A custom header replaces the default title. The default is the stored company name
            // followed by "销售单".
            if (!TextUtils.isEmpty(printSetBean.getPrint_head_set())) {
                helper.append(printSetBean.getPrint_head_set());
            } else {
                String companyName = SpUtils.getString("sp_company_name");
                helper.append(companyName + "销售单");
            }
            helper.append(nextLine);


            // Customer and serial number use the large font and get a line each. The grid that
            // follows switches back to the normal size.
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


            List<String> info_list = new ArrayList<>();
            if (show_order_number) {
                info_list.add(String.format("%s：%s", order_number, order.getOrder_no()));
            }
            // A bold car plate is written straight away on its own large line, so it comes before
            // the whole info grid. A normal-font plate joins the grid in its place instead.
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
            // Print time is added last so it always ends up in the final grid cell.
            if (show_print_time) {//保证打印时间在最后一行
                info_list.add(String.format("%s：%s", print_time, DateUtils.getTodaySecond()));
            }

            // Grid entries are printed two per line in pairs (0,1), (2,3) and so on, for up to ten
            // entries. When the count is odd, the last entry sits alone on its line. For example,
            // 5 entries give the pairs (0,1), (2,3) and then 4 alone.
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

            // Address and maintainer each take a full line because their values can be long.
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
            // These header labels and the per-item values added later use the same show flags in
            // the same order. That keeps each value under its matching column.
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
            // Two spaces indent the columns under item names when names carry a "1."-style
            // sequence number.
            String sequence_prefix;
            if (show_product_order) {
                sequence_prefix = "  ";
            } else {
                sequence_prefix = "";
            }
            // In same-row mode the item name is the first column of the header. The number of
            // entries here decides how many columns each item row gets further down.
            if (is_same_row) {
                goal_info_list.add(0, sequence_prefix + "货品名");
                //货品名与各列同行
                if (goal_info_list.size() == 1) {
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

            // Running net weight, used for the product summary line. Only items that carry a
            // weight add to it.
            double net_work = 0;
            for (int i = 0; i < order.getProducts().size(); i++) {
                GoodsItem item = order.getProducts().get(i);
                List<String> list = new ArrayList<>();

                String goal_num = NumberUtils.toStringDecimal(item.getPackageValue());
                // Net weight is weight minus tare. For example, 10.5 and 0.5 give "10".
                String goal_net_weight = NumberUtils.toStringDecimal(NumberUtils.toDouble(item.getWeightWithUnit()) - NumberUtils.toDouble(item.getTareWithUnit()));
                String goal_deadweight = NumberUtils.toStringDecimal(item.getTareWithUnit());
                String goal_weight = NumberUtils.toStringDecimal(item.getWeightWithUnit());
                String goal_price;
                String goal_total_commission = NumberUtils.toStringDecimal(item.getTotal_commission());//折算佣金
                String goal_subtotal = NumberUtils.toStringDecimal(item.getAmount());

                // Fixed items and fixed multi-unit items use the raw price with no unit
                // conversion. When the fixed-weight setting is on, a fixed item keeps its weight
                // and net-weight columns and adds to the total weight. Otherwise all weight
                // columns print "-".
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
                    net_work += NumberUtils.toDouble(item.getNetWeightWithUnit());
                    goal_price = NumberUtils.toStringDecimal(UnitUtils.INSTANCE.getPriceWithUnit(false, item.getBefore_price()));
                    goal_num = "-";

                } else {
                    net_work += NumberUtils.toDouble(item.getNetWeightWithUnit());
                    goal_price = NumberUtils.toStringDecimal(UnitUtils.INSTANCE.getPriceWithUnit(false, item.getBefore_price()));
                }

                // For fixed multi-unit items, commission is printed only at unit level "1". Every
                // other level prints 0.
                if (TransformUtil.INSTANCE.isFixedMultiUnit(item.getIfFixed()) && !"1".equals(item.getUnit_level())) {
                    goal_total_commission = "0";
                }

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

                // When the row already holds four or more values, the next values wrap past the
                // first line, so they carry their label to stay readable. The check is repeated
                // after each add. For example, with count, net, tare and weight shown, price
                // prints as "单价：12.5" and so do the columns after it.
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
                // Item numbers start at 1, as in "1.", "2.".
                if (show_product_order) {
                    index = String.format("%s.", i + 1);
                } else {
                    index = "";
                }

                String goods_name = "";
                // The short name is used only when the short-name setting is "1" and the item has
                // a short name. In every other case the full name is used.
                if ("1".equals(SpUtils.getString("sp_print_short_name")) && !TextUtils.isEmpty(item.getShort_name())) {
                    goods_name = item.getShort_name();
                } else {
                    goods_name = item.getDefine_name();
                }

                // The level is added with a dash, as in "Apple-A", only when the item has a level
                // and the level is shown.
                if (!TextUtils.isEmpty(item.getProduct_level_name()) && show_product_level_name) {
                    goods_name = String.format("%s-%s", goods_name, item.getProduct_level_name());
                }
                helper.append(fontSize, left);
                //货品名与各列同行
                if (is_same_row) {
                    // The item name becomes the first column. The column count is chosen from the
                    // header list, not from this row, so the row lines up under the header.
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
                    helper.append(index + goods_name);
                    helper.append(nextLine);
                }

                String goal_batch_number;
                // Agent items print the container number in the batch slot.
                if (item.isAgent()) {
                    goal_batch_number = item.getContainer_no();
                } else {
                    goal_batch_number = item.getBatch_number();
                }

                String tupan_number = "";
                // The board number goes on the batch line, so it is printed only when batch
                // numbers are shown and the board setting is on.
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
                // The batch/owner line is skipped only when both are empty. The owner always
                // carries a two-space gap in front of it.
                if (!TextUtils.isEmpty(goal_batch_number) || !TextUtils.isEmpty(goal_owner_name)) {
                    helper.append(String.format("%s%s%s%s", sequence_prefix, goal_batch_number, tupan_number, "  " + goal_owner_name));
                    helper.append(nextLine);
                }

                if (show_source_code && !TextUtils.isEmpty(item.getSource_code())) {
                    helper.append(String.format("%s：%s%s", source_code, sequence_prefix, item.getSource_code()));
                    helper.append(nextLine);
                }
                if (show_area && !TextUtils.isEmpty(item.getArea_name())) {
                    // The large area font is switched back to normal right after the line, so the
                    // following rows stay at the normal size.
                    if ("1".equals(area_print_font)) {
                        helper.append(fontSize_large_17, left);
                    }
                    helper.append(String.format("%s：%s%s", area, sequence_prefix, item.getArea_name()));
                    helper.append(nextLine);
                    if ("1".equals(area_print_font)) {
                        helper.append(fontSize, left);
                    }
                }
                // In separate-row mode the first four values share one line. A fifth value alone
                // is printed right-aligned on the next line. A sixth and seventh value are spread
                // on a second line together with the fifth.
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

                // The closing separator comes after the last item only, so an order with no
                // products gets no separator here.
                if (i == (order.getProducts().size() - 1)) {// 最后一条数据
                    helper.append(fontSize, center);
                    helper.append(utils.appendDottedLine());
                }
            }

            //优惠金额
            helper.append(fontSize, left);
            // The discount line is printed only when it is non-zero. It draws its own separator
            // only when the product summary, which draws one, is hidden.
            if (NumberUtils.toDouble(order.getDiscount_value()) != 0) {
                helper.append(utils.append("优惠金额", NumberUtils.toStringDecimal(order.getDiscount_value())));
                if (!show_product_subtotal) {
                    helper.append(center);
                    helper.append(utils.appendDottedLine());
                }
            }

            if (show_product_subtotal) {
                // The summary shows the label, the number of kinds, the total pieces and the net
                // weight with its unit, followed by the selling amount. For example: "商品合计   3种
                // 12件/25.5斤" and then the amount.
                helper.append(utils.append(product_subtotal + "   " + String.format("%s种   ", order.getProducts().size())
                                + GoodUtil.getTotalCount(order.getProducts()) + "件/" + NumberUtils.toStringDecimal(net_work) + SystemSettingsUtils.INSTANCE.getWeightUnit()
                        , NumberUtils.toStringDecimal(order.getSelling_amount())));
                helper.append(center);
                helper.append(utils.appendDottedLine());
            }

            //渲染胶筐
            if (order.getMetarials().size() > 0) {
                helper.append(fontSize, left);
                helper.append(utils.append("胶筐", "数量", "单价", "小计"));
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
                helper.append(fontSize, left);
                helper.append(utils.append("垫付类别", "小计"));
                for (ExtraCharge extraCharge : order.getOtherAmount()) {
                    helper.append(utils.append(extraCharge.getPayment_type_name(), NumberUtils.toStringDecimal(extraCharge.getAmount())));
                }
                helper.append(fontSize, center);
                helper.append(utils.appendDottedLine());
                helper.append(utils.append("合计", NumberUtils.toStringDecimal(order.getOther_amount())));
            }

            // Floor, total, service fee and owed amounts are right-aligned. Floor uses the large
            // font only when its print font is "1".
            if (show_floor) {
                if ("1".equals(floor_print_font)) {
                    helper.append(fontSize_large_17, right);//右对齐
                } else {
                    helper.append(fontSize, right);//右对齐
                }
                helper.append(String.format("%s: %s 元", floor, NumberUtils.toStringDecimal(order.getFloor_amount())));
                helper.append(nextLine);
            }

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

            // A custom id of "0" means the order has no customer account, so the total owed is not
            // printed.
            boolean is_book = !"0".equals(order.getCustom_id());
            if (show_total_owed && is_book) {
                helper.append(fontSize_large_17, right);//右对齐
                helper.append(String.format("%s: %s 元", total_owed, NumberUtils.toStringDecimal(order.getTotal_owed())));
                helper.append(nextLine);
            }

            // A separator is added only if at least one of the amount lines above was printed.
            if (show_total_amount || show_service_amount || show_owed_amount || (show_total_owed && is_book)) {
                helper.append(fontSize, center);
                helper.append(utils.appendDottedLine());
            }

            if (show_pay_style) {
                helper.append(fontSize_large_17, left);
                helper.append(String.format("%s: %s", pay_style, order.getPay_style()));
                helper.append(nextLine);
            }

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

            // The prepayment line counts here only when it was actually printed, meaning it is
            // shown and the amount is above zero.
            if (show_pay_style || show_prepay && NumberUtils.toDouble(order.getTotal_prepare_used_amount()) > 0 || show_note) {
                helper.append(fontSize, center);
                helper.append(utils.appendDottedLine());
            }

            // When no amount, payment or note lines follow, a box or advance table is closed off
            // here with a separator.
            if (!show_pay_style && !(show_prepay && NumberUtils.toDouble(order.getTotal_prepare_used_amount()) > 0)
                    && !show_note && !show_total_amount && !show_service_amount && !show_owed_amount && !(show_total_owed && is_book)
                    && (order.getOtherAmount().size() > 0 || order.getMetarials().size() > 0)) {
                helper.append(fontSize, center);
                helper.append(utils.appendDottedLine());
            }

            //底部打印
            helper.append(fontSize, left);
            helper.append(String.format("订货电话: %s", order.getTel()) + String.format("  联系人: %s", order.getCharge_user_name()));
            helper.append(nextLine);
            helper.append(String.format("地址: %s", order.getAddress()));
            helper.append(nextLine_2);
            // The custom footer can use the large font. The font is switched back to normal
            // afterwards so the last lines print at normal size.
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
            helper.append(String.format("技术支持: %s", "示例科技") + String.format("  服务热线: %s", "400-000-0000"));
            helper.append("\n");
            // Extra blank lines push the last text past the tear-off edge.
            helper.append(nextLine_2);
            helper.append(nextLine_2);
            return helper.byte_output();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Callers must handle null, which is returned when text encoding fails.
        return null;
    }

}
