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
     * Shared command arrays used by every receipt. Each append of a size or alignment pair sets
     * the printer state for the text that follows, until the next pair.
     */
    public static final byte[] fontSize = ESCUtil.fontSizeSetBig(1);
    public static final byte[] fontSize_multiple = ESCUtil.fontSizeSetBig(9);
    public static final byte[] fontSize_large_17 = ESCUtil.fontSizeSetBig(2);
    public static final byte[] center = ESCUtil.alignCenter();
    public static final byte[] left = ESCUtil.alignLeft();
    public static final byte[] nextLine = ESCUtil.nextLine(1);
    public static final byte[] nextLine_2 = ESCUtil.nextLine(2);


    /**
     * Builds one sales receipt as raw ESC/POS bytes. The sections print in this order: template
     * name, title, order header, goods, crate and advance-charge tables, settlement, payment
     * style, paired info rows, contact line and footer. It returns null only if ByteHelper throws
     * UnsupportedEncodingException.
     */
    public static byte[] printSellTemplateThird(SalesOrder mOrderInfo, SaleOrderPrintSettingAllEntity.PrintSetBean printSetBean,SaleOrderPrintSettingEntity templateSetting) {
        try {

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
            String car_number_print_font = "0";
            String note_print_font = "0";
            String float_print_font = "0";
            String area_print_font = "0";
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

            // Each detail entry is matched by its fixed Chinese field name. The label is
            // diy_field_name, or the field name when that is empty, and show_state "1" means
            // print. Fields with no entry keep the defaults above: shown, except prepayment
            // write-off and the maintainer, which stay hidden.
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
                    // This entry is read but sets nothing in this template, so barcode settings
                    // have no effect here.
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

                    // Only the visibility flag matters for serial, level, quantity and net weight.
                    // Their labels are never printed, so the label lookups below have no effect.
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

            // The template name goes in brackets on its own line, followed by two line feeds. It
            // is skipped when there is no setting or the name is empty.
            if (templateSetting != null && !TextUtils.isEmpty(templateSetting.getName())) {
                byteHelper.append(fontSize_multiple, left);
                byteHelper.append(String.format("【%s】", templateSetting.getName()));
                byteHelper.append(nextLine_2);
            }

            byteHelper.append(fontSize_large_17, center);
            // A configured header replaces the title. Otherwise the title is the cached company
            // name followed by "销售单".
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
            if (is_print_goods_total) {
                byteHelper.append(String.format("%s：%s件%s%s", goods_total, NumberUtils.toStringDecimal(mOrderInfo.getTotal_package()), NumberUtils.toStringDecimal(UnitUtils.INSTANCE.getWeightWithUnit(mOrderInfo.getTotal_net_weight())), SystemSettingsUtils.INSTANCE.getWeightUnit()));
                byteHelper.append(nextLine);
            }
            if (is_print_total_amount) {
                byteHelper.append(String.format("%s: %s元", total_amount, NumberUtils.toStringDecimal(mOrderInfo.getTotal_amount())));
                byteHelper.append(nextLine);
            }
            // Resets to normal size so that the note and later lines do not inherit the large font
            // from the header block.
            byteHelper.append(fontSize, left);
            if (is_print_note) {
                // Print font "1" means large text for the note. Any other value, including a
                // missing entry ("0"), means normal size.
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
            // Per item, the lines are: name, quantity/net weight, price and subtotal,
            // weight/tare/commission, owner/batch/source, then origin. Each line is skipped when
            // it has nothing to show.
            for (int i = 0; i < mOrderInfo.getProducts().size(); i++) {
                GoodsItem item = mOrderInfo.getProducts().get(i);

                // 名称前的序号
                String serial = "";
                if (is_print_serial) {
                    serial = String.format("%s.", i + 1);
                }
                String define_name = "";
                // The short name replaces the full name only when the "sp_print_short_name"
                // preference is "1" and the item has a short name.
                if ("1".equals(SpUtils.getString("sp_print_short_name")) && !TextUtils.isEmpty(item.getShort_name())) {
                    define_name = item.getShort_name();
                } else {
                    define_name = item.getDefine_name();
                }
                if (!TextUtils.isEmpty(item.getProduct_level_name()) && is_print_product_level_name) {
                    define_name = String.format("%s-%s", define_name, item.getProduct_level_name());
                }
                byteHelper.append(fontSize_large_17, left);
                byteHelper.append(serial + define_name);
                byteHelper.append(nextLine);

                String amount = NumberUtils.toStringDecimal(item.getPackageValue());
                // Net weight is gross minus tare, both in the display unit. For example, 12.5 −
                // 0.5 prints "12".
                String net_weight = NumberUtils.toStringDecimal(NumberUtils.toDouble(item.getWeightWithUnit()) - NumberUtils.toDouble(item.getTareWithUnit()));
                String tare_value = NumberUtils.toStringDecimal(item.getTareWithUnit());
                String weight_value = NumberUtils.toStringDecimal(item.getWeightWithUnit());
                String commission = item.getTotal_commission();
                String sub_total_amount = NumberUtils.toStringDecimal(item.getAmount());
                String price;
                String price_unit;
                // 去皮只在按重量计价时打印
                String tare_show = "";

                // The pricing basis depends on the item kind. Fixed multi-unit items are priced
                // per unit_name and have no weights. Bulk items are priced per weight unit, have
                // no package count and show tare. Fixed items are priced per package, and their
                // weights are blanked unless fixed-weight mode is on. Every other kind is priced
                // per weight unit and shows tare.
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

                // For multi-unit items, commission prints as "0" unless the unit level is "1".
                if (TransformUtil.INSTANCE.isFixedMultiUnit(item.getIfFixed()) && !"1".equals(item.getUnit_level())) {
                    commission = "0";
                }

                // 数量 净重
                String amount_net_weight = "";
                // When both quantity and net weight are enabled, the line depends on the kind.
                // Multi-unit gives "amount unit". Fixed gives "amount package", plus "/net unit"
                // only in fixed-weight mode. Bulk gives net weight only. Other kinds give "amount
                // package/net unit", for example "3箱/12kg".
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
                    // Net weight alone prints for calibration and bulk items, and for fixed items
                    // only in fixed-weight mode. Multi-unit items print nothing here.
                    if (TransformUtil.INSTANCE.isCalibration(item.getIfFixed()) || TransformUtil.INSTANCE.isBulk(item.getIfFixed())) {
                        amount_net_weight = String.format("%s%s", net_weight, SystemSettingsUtils.INSTANCE.getWeightUnit());
                    } else if (TransformUtil.INSTANCE.isFixed(item.getIfFixed())) {
                        if (SystemSettingsUtils.isOpenFixedWeight()) {
                            amount_net_weight = String.format("%s%s", net_weight, SystemSettingsUtils.INSTANCE.getWeightUnit());
                        }
                    }
                }

                // An empty result, for example when quantity and net weight are both hidden,
                // produces no blank line.
                if (!TextUtils.isEmpty(amount_net_weight)) {
                    byteHelper.append(amount_net_weight);
                    byteHelper.append(nextLine);
                }
                byteHelper.append(fontSize, left);
                // 单价 小计
                String price_total_amount = String.format("%s：%s元/%s", unit_price, price, price_unit);
                String sub_total_total_amount = String.format("%s：%s元", sub_total, sub_total_amount);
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
                // tare_show stays empty for fixed and multi-unit items, so their tare would print
                // with no value. The branches below only print tare for bulk and calibration
                // items.
                String tare_str = String.format("%s：%s%s", tare, tare_show, SystemSettingsUtils.INSTANCE.getWeightUnit());
                String commission_str = String.format("%s：%s元", total_commission, commission);

                // Weight and tare are printed only for bulk or calibration items. Other kinds fall
                // back to the commission line alone when commission is enabled. Branch order
                // matters: the most combined layout must be tested first.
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
                if (is_print_owner_name && !TextUtils.isEmpty(item.getOwner_name())) {
                    // Each piece of the trace line ends with two spaces so that pieces joined on
                    // one line stay apart.
                    owner_name_str = owner_name + "：" + item.getOwner_name() + "  ";
                }
                String batch_number = "";
                if (is_print_batch_number_name) {
                    // Agent items show the container number in the batch slot. The board number is
                    // appended only when board mode is on and a board number exists.
                    batch_number = item.isAgent() ? item.getContainer_no() : item.getBatch_number();
                    String board_number = "";
                    if (SystemSettingsUtils.isOpenBoard() && !TextUtils.isEmpty(item.getBoard_number())) {
                        board_number = " " + item.getBoard_number();
                    }
                    // An empty batch or container number leaves the whole batch piece empty, board
                    // number included.
                    if (!TextUtils.isEmpty(batch_number)) {
                        batch_number = batch_number_name + "：" + batch_number + board_number + "  ";
                    }
                }
                String source_code_str = "";
                if (is_print_source_code && !TextUtils.isEmpty(item.getSource_code())) {
                    source_code_str = source_code + "：" + item.getSource_code() + "  ";
                }

                // The owner, batch and source line prints only when at least one piece is
                // non-empty.
                if (!TextUtils.isEmpty(owner_name_str) || !TextUtils.isEmpty(batch_number) || !TextUtils.isEmpty(source_code_str)) {
                    byteHelper.append(fontSize, left);
                    byteHelper.append(String.format("%s%s%s", owner_name_str, batch_number, source_code_str));
                    byteHelper.append(nextLine);
                }

                if (is_print_product_area && !TextUtils.isEmpty(item.getArea_name())) {
                    // A large origin line switches the size back to normal afterwards, so the next
                    // item's text starts at normal size.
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

                // The closing dotted line is drawn after the last product only when neither the
                // crate table nor the advance-charge table follows. Those sections draw their own
                // closing line, so only one separator ever ends the goods block.
                if (i == mOrderInfo.getProducts().size() - 1 && mOrderInfo.getMetarials().isEmpty() && mOrderInfo.getOtherAmount().isEmpty()) {
                    byteHelper.append(fontSize, center);
                    byteHelper.append(util.appendDottedLine());
                }
            }

            if (mOrderInfo.getMetarials().size() > 0) {
                byteHelper.append(fontSize, left);
                byteHelper.append(util.appendDottedLine(" 押退筐明细 "));
                // 押退整合
                List<PlasticBox> deposits = new ArrayList<>();
                List<PlasticBox> returns = new ArrayList<>();
                // Crate rows are copied and split by the sign of count. A negative count is a
                // return and stored as return_count. Zero or positive counts are deposits and
                // stored as basket_count.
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
                // Each return is merged into the first deposit row with the same material id, or
                // appended as its own row. If two returns share an id, the later one overwrites
                // the earlier one's count instead of adding to it.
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

                // The crate table has five columns: name, deposit count, return count, unit
                // deposit and subtotal.
                byteHelper.append(util.append("名称", "押筐", "退筐", "单价", "小计"));
                for (PlasticBox bean : deposits) {
                    // The subtotal is (deposit count + return count) × deposit, where the return
                    // count is negative. For example, 5 and −2 at 10 gives 30. The string-based
                    // NumberUtils arithmetic is used for this.
                    byteHelper.append(util.append(bean.getName(), NumberUtils.toStringDecimal(bean.getBasket_count()), NumberUtils.toStringDecimal(bean.getReturn_count()),
                            NumberUtils.toStringDecimal(bean.getDeposit()), NumberUtils.toStringDecimal(NumberUtils.mul(NumberUtils.add(NumberUtils.toString(bean.getBasket_count()), NumberUtils.toString(bean.getReturn_count())), NumberUtils.toString(bean.getDeposit())))));
                }

                // When advance charges follow, that table draws the closing line instead, so two
                // dotted lines are never drawn in a row.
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

            if (is_print_total_service_amount) {
                byteHelper.append(fontSize_large_17, left);
                byteHelper.append(String.format("%s: %s", total_service_amount, NumberUtils.toStringDecimal(mOrderInfo.getTotal_service_amount())));
                byteHelper.append(nextLine);
            }

            if (is_print_floor_amount) {
                if ("1".equals(float_print_font)) {
                    byteHelper.append(fontSize_large_17, left);
                } else {
                    byteHelper.append(fontSize, left);
                }
                byteHelper.append(String.format("%s：%s", floor_amount, NumberUtils.toStringDecimal(mOrderInfo.getFloor_amount())));
                byteHelper.append(nextLine);
            }

            // Prepayment write-off is hidden by default and also skipped when the amount is zero
            // or negative.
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
            // A custom_id of "0" suppresses the total-owed line. The per-order owed amount still
            // prints.
            boolean printOwedAmount = !"0".equals(mOrderInfo.getCustom_id());
            if (is_print_owed_amount) {
                byteHelper.append(String.format("%s：%s", owed_amount, NumberUtils.toStringDecimal(mOrderInfo.getOwed_amount())));
                byteHelper.append(nextLine);
            }
            if (is_print_total_owed && printOwedAmount) {
                byteHelper.append(String.format("%s：%s", total_owed, NumberUtils.toStringDecimal(mOrderInfo.getTotal_owed())));
                byteHelper.append(nextLine);
            }

            // This condition repeats the checks of the settlement lines above, so the separator
            // appears only when at least one of them was printed.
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
                // A large-font car number prints at once on its own line, ahead of all paired
                // rows, and is not added to the list. Size is restored to normal afterwards.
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
                // Print time is the device's current time when the bytes are built, not a time
                // taken from the order.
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
                // Each pair of positions is handled the same way: one leftover item gets its own
                // line and a trailing feed. util.append is assumed to end its row itself, since no
                // feed is added after it. With 5 items, for example, the rows are 0+1, 2+3, then 4
                // alone.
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

            // The separator is drawn only if some info row, the address or the maintainer was
            // printed.
            if (!data.isEmpty() || is_print_custom_address || is_print_custom_save_user) {
                byteHelper.append(fontSize, center);
                byteHelper.append(util.appendDottedLine());
            }
            byteHelper.append(fontSize, left);
            // The ordering phone and contact person always print, even when they are empty.
            byteHelper.append(util.append(String.format("订货电话: %s", mOrderInfo.getTel()), String.format("联系人: %s", mOrderInfo.getCharge_user_name())));
            byteHelper.append(nextLine);
            if (!TextUtils.isEmpty(printSetBean.getPrint_foot_set())) {
                // The footer can be large ("1") or normal. Size is reset to normal after it, so
                // the support line always prints small.
                if ("1".equals(printSetBean.getFoot_print_font())) {
                    byteHelper.append(fontSize_large_17, left);
                } else {
                    byteHelper.append(fontSize, left);
                }
                byteHelper.append(printSetBean.getPrint_foot_set());
                byteHelper.append(fontSize, left);
                byteHelper.append(nextLine_2);
            }
            byteHelper.append(String.format("技术支持: %s", "示例科技") + String.format("  服务热线: %s", "400-000-0000") + "\n");
            // Blank lines follow the last text line so that it feeds past the printer's output
            // slot.
            byteHelper.append(nextLine_2);
            byteHelper.append(nextLine_2);
            return byteHelper.byte_output();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

}
