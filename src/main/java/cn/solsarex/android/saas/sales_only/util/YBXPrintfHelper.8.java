package cn.solsarex.android.saas.sales_only.util;

import android.text.TextUtils;

import cn.solsarex.android.common.util.NumberUtils;
import cn.solsarex.android.common.util.SpUtils;
import cn.solsarex.android.saas.sales_only.entity.Child;
import cn.solsarex.android.saas.sales_only.entity.CustomCheckPrintSettingEntity;
import cn.solsarex.android.saas.sales_only.entity.CustomerDoc;
import cn.solsarex.android.saas.sales_only.entity.CustomerDocProductEntity;
import cn.solsarex.android.saas.sales_only.entity.CustomerLogPrintEntity;
import cn.solsarex.android.saas.sales_only.util.printer.ByteHelper;
import cn.solsarex.android.saas.sales_only.util.printer.ESCUtil;
import cn.solsarex.android.saas.sales_only.util.printer.PrintUtils;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class YBXPrintfHelper {

    public static final byte[] fontSize = ESCUtil.fontSizeSetBig(1);//字体大小
    public static final byte[] fontSize_large_17 = ESCUtil.fontSizeSetBig(2);
    /***
     * 对齐方式设置
     * **/
    public static final byte[] center = ESCUtil.alignCenter();//字体居中
    public static final byte[] left = ESCUtil.alignLeft();//字体居左
    public static final byte[] right = ESCUtil.alignRight();//字体居右
    public static final byte[] nextLine = ESCUtil.nextLine(1);//换行
    public static final byte[] nextLine_2 = ESCUtil.nextLine(2);
    /**
     * 客户对账单
     * */
    public static byte[] printCustomerLog(ArrayList<CustomerLogPrintEntity> oweDetailsEntities, String customName, HashMap<String, CustomCheckPrintSettingEntity.Item> hashMap) {
        try {
            ByteHelper byteHelper = new ByteHelper();
            PrintUtils printUtils = new PrintUtils();

            // Font and alignment commands change printer state for all following text, so each
            // block sets both before it writes.
            byteHelper.append(fontSize_large_17, center);
            // An empty custom title falls back to the stored company name followed by the default
            // statement title.
            if(hashMap.get("title").getDiy_field_name().isEmpty()){
                byteHelper.append(String.format("%s%s", SpUtils.getString("sp_company_name"), "客户对账单"));
            }else{
                byteHelper.append(String.format("%s", hashMap.get("title").getDiy_field_name()));
            }

            byteHelper.append(nextLine);
            CustomCheckPrintSettingEntity.Item custom = hashMap.get("custom");
            String strCustom = "";
            if(custom.getDiy_field_name().isEmpty()){
                strCustom = "客户";
            }else{
                strCustom = custom.getDiy_field_name();
            }
            // The customer line uses the caller's customName. Each entry's own custom_name is
            // printed later, in the detail section.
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

            // When both shop and staff are shown, the layout depends on their fonts. If either one
            // is large, each gets its own line. If both are normal size, PrintUtils.append fits
            // them side by side on one line.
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
                // Only one of shop or staff is shown here, so it gets a line of its own.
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
            CustomCheckPrintSettingEntity.Item print_time = hashMap.get("print_time");
            String strDate = "";
            if(print_time.getDiy_field_name().isEmpty()){
                strDate = "打印日期";
            }else{
                strDate = print_time.getDiy_field_name();
            }
            String date;
            long nowTimeMillis = System.currentTimeMillis();
            // The print time is the device's current local time, not a time taken from the
            // statement data.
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
            // This separator is 48 characters, the width of one line at the normal font.
            byteHelper.append("------------------------------------------------");
            byteHelper.append(nextLine);

            // The totals are summed over every entry before any detail is printed, so the header
            // shows the full count and amount. An entry with a null doc list adds nothing. The
            // opening-balance row with id "0" is counted as one debt like any other doc.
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
            // Only the total amount is right-aligned and large. The count line above it stays at
            // the normal font.
            byteHelper.append(fontSize_large_17, right);
            byteHelper.append(String.format("合计欠款金额：%s元", NumberUtils.toStringDecimal(signSum)));
            byteHelper.append(nextLine);

            byteHelper.append(fontSize, left);
            byteHelper.append("------------------------------------------------");
            byteHelper.append(nextLine);

            for(CustomerLogPrintEntity entry : oweDetailsEntities) {
                // The customer name header prints only when the entry has a custom_id. This
                // happens before the null check, so an entry with no docs still gets its name and
                // a closing separator.
                if(!TextUtils.isEmpty(entry.getCustom_id())){
                    byteHelper.append(fontSize_large_17, left);
                    byteHelper.append(String.format("%s：%s", strCustom, entry.getCustom_name()));
                    byteHelper.append(nextLine);
                }

                if(entry.getCustomerDocList() == null){
                    continue;
                }

                // These items are looked up once per entry but are the same for every doc. Type
                // decides whether the deal type name follows the date.
                CustomCheckPrintSettingEntity.Item type = hashMap.get("type");
                CustomCheckPrintSettingEntity.Item product_name = hashMap.get("product_name");
                CustomCheckPrintSettingEntity.Item product_quantity = hashMap.get("product_quantity");
                CustomCheckPrintSettingEntity.Item product_price = hashMap.get("product_price");
                CustomCheckPrintSettingEntity.Item subtotal = hashMap.get("subtotal");
                CustomCheckPrintSettingEntity.Item material_name = hashMap.get("material_name");
                CustomCheckPrintSettingEntity.Item income_type = hashMap.get("income_type");

                for(CustomerDoc detailsEntity : entry.getCustomerDocList()){
                    byteHelper.append(fontSize, left);
                    // A doc with id "0" is the opening balance. It prints only a label and its
                    // owed amount, with no date, payment lines or products.
                    if ("0".equals(detailsEntity.getId())) {
                        byteHelper.append(printUtils.append("期初", String.format("欠款：%s", NumberUtils.toStringDecimal(detailsEntity.getOwed_amount()) + "元")));
                    }else{
                        byteHelper.append(printUtils.append(String.format("%s  %s", detailsEntity.getTdate(), type.getShow_state().equals("1") ? detailsEntity.getDeal_type_name() : "" ), String.format("欠款：%s", NumberUtils.toStringDecimal(detailsEntity.getOwed_amount()) + "元")));

                        // Payment-type breakdown lines print only for other-receivable docs that
                        // have at least one child and when income_type is shown.
                        // appendAverageLager is the large-font counterpart of append.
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

                        if(detailsEntity.getProducts() != null && !detailsEntity.getProducts().isEmpty()){
                            for(CustomerDocProductEntity docProduct : detailsEntity.getProducts()){
                                String unit;
                                // Deposit-return products are priced per package unit. Only
                                // material_name controls their layout; the product_name, quantity,
                                // price and subtotal settings do not apply. The name line and the
                                // row of quantity, unit price and amount always print, with only
                                // the name's font varying.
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
                                    // Fixed and fixed-multi-unit goods are counted and priced by
                                    // package. Plain fixed goods also show their weight when fixed
                                    // weight is enabled in the system settings, for example
                                    // "3箱/15kg".
                                    if (TransformUtil.INSTANCE.isFixedMultiUnit(docProduct.is_fixed()) || TransformUtil.INSTANCE.isFixed(docProduct.is_fixed())) {
                                        unit = NumberUtils.toStringDecimal(docProduct.getPackageValue()) + docProduct.getPackage_unit_name();
                                        if (SystemSettingsUtils.isOpenFixedWeight() && TransformUtil.INSTANCE.isFixed(docProduct.is_fixed())) {
                                            unit = unit + "/" + NumberUtils.toStringDecimal(UnitUtils.INSTANCE.getWeightWithUnit(docProduct.getWeight()))
                                                    + SystemSettingsUtils.INSTANCE.getWeightUnit();
                                        }
                                        standard = String.format("%s元/%s", NumberUtils.toStringDecimal(docProduct.getPrice()), docProduct.getPackage_unit_name());
                                    } else if (TransformUtil.INSTANCE.isBulk(docProduct.is_fixed())) {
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

                                    // The four product fields below follow the same rules. A
                                    // large-font field gets its own line, with unit left, price
                                    // centred and subtotal right. Adjacent normal-font fields are
                                    // packed into one three-column row by PrintUtils.append, and
                                    // an empty string keeps a hidden column's place.
                                    if (product_name.getShow_state().equals("1")) {
                                        if (product_name.getPrint_font().equals("1")) {
                                            byteHelper.append(fontSize_large_17, left);
                                        } else {
                                            byteHelper.append(fontSize, left);
                                        }
                                        byteHelper.append(docProduct.getName());
                                        byteHelper.append(nextLine);
                                    }

                                    if (product_quantity.getShow_state().equals("1")) {
                                        if (product_quantity.getPrint_font().equals("1")) {
                                            byteHelper.append(fontSize_large_17, left);
                                            byteHelper.append(unit);
                                            byteHelper.append(nextLine);

                                            if (product_price.getShow_state().equals("1")) {
                                                if (product_price.getPrint_font().equals("1")) {
                                                    byteHelper.append(fontSize_large_17, center);
                                                    byteHelper.append(standard);
                                                    byteHelper.append(nextLine);

                                                    // A large price means the subtotal goes on its own
                                                    // right-aligned line, whatever font it uses.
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
                                                    // The price is normal size here. It is packed with
                                                    // the subtotal only when both are normal size;
                                                    // otherwise it gets a centred line of its own.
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
                                                            byteHelper.append(NumberUtils.toStringDecimal(printUtils.append("", standard, NumberUtils.toStringDecimal(docProduct.getProduct_amount()) + "元")));
                                                        }
                                                    } else {
                                                        byteHelper.append(fontSize, center);
                                                        byteHelper.append(standard);
                                                        byteHelper.append(nextLine);
                                                    }
                                                }
                                            } else {
                                                // The price is hidden, so the subtotal, if shown,
                                                // stands alone right-aligned.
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
                                            // The quantity is normal size. When the price is
                                            // large, the quantity is pushed to its own line above
                                            // the price.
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
                                                    // A normal-size price shares a row with the
                                                    // quantity. A large subtotal moves onto the next
                                                    // right-aligned line, leaving the third column
                                                    // empty.
                                                    if (subtotal.getShow_state().equals("1")) {
                                                        if (subtotal.getPrint_font().equals("1")) {
                                                            byteHelper.append(fontSize, left);
                                                            byteHelper.append(printUtils.append(unit, standard, ""));

                                                            byteHelper.append(fontSize_large_17, right);
                                                            byteHelper.append(NumberUtils.toStringDecimal(docProduct.getProduct_amount()) + "元");
                                                            byteHelper.append(nextLine);
                                                        } else {
                                                            byteHelper.append(fontSize, left);
                                                            byteHelper.append(printUtils.append(unit, standard, NumberUtils.toStringDecimal(docProduct.getProduct_amount()) + "元"));
                                                        }
                                                    } else {
                                                        byteHelper.append(fontSize, left);
                                                        byteHelper.append(printUtils.append(unit, standard, ""));
                                                    }
                                                }
                                            } else {
                                                // With the price hidden, the middle column is left
                                                // empty so the subtotal still lines up at the right.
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
                                        // The quantity is hidden, so the price and subtotal follow
                                        // the same rules without the unit column.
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

                        // This blank line separates consecutive docs in the detail list.
                        byteHelper.append(nextLine);
                    }
                }

                // Every entry, even one with no docs, ends with a separator.
                byteHelper.append(fontSize, left);
                byteHelper.append("------------------------------------------------");
                byteHelper.append(nextLine);
            }
            // The footer is centred at the normal font, then alignment goes back to left for
            // whatever follows.
            String others = String.format("技术支持: %s", "示例科技")
                    + String.format("  服务热线: %s", "400-000-0000");
            byteHelper.append(fontSize, center);
            byteHelper.append(printUtils.append(others));
            byteHelper.append(fontSize, left);
            // Six line feeds in total advance the paper so the last printed line clears the
            // tear-off edge.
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
