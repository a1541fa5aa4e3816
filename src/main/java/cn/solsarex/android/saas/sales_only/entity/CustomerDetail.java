/*
 * Holds one customer as read from the server, with amounts, dates and flags all kept as strings.
 * Only getters are offered, so outside code can read the object but not change it. The exceptions
 * are is_shop_init_amount and is_shop_owed, which are public fields and also have non-bean
 * accessors. Nested lists may be null when absent. Being Serializable, the object can pass between
 * screens, but serialising it fails with NotSerializableException if any non-null element of its
 * lists is not itself Serializable.
 */
package cn.solsarex.android.saas.sales_only.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A customer as the detail request returns it: base data, opening debt (one amount or per shop),
 * credit settings, linked customers, contacts and images. The flags are "1"/"0" strings.
 */
public class CustomerDetail implements Serializable {
    private String custom_id;
    private String custom_no;
    private String name;
    private String phone;
    private String type_id;
    /** The name of the customer's type, answered beside type_id (shown on the detail and edit screens). */
    private String type_name;
    private String state;
    private String area_id;
    private String address;
    /** "native" is a Java keyword, so the field carries a trailing underscore. */
    @SerializedName("native")
    private String native_;
    private String note;
    private String tdate;
    /**
     * One opening amount sits beside the per-shop list below, with is_shop_init_amount alongside;
     * the class itself keeps no rule tying the three together.
     */
    private String init_amount;
    private String init_note;
    private List<ShopInitAmount> shop_init_amount_list;
    /**
     * This field is public, so code may set it directly; it is still a "1"/"0" string, not a
     * boolean.
     */
    public String is_shop_init_amount;
    public String is_shop_owed;
    private String is_owed;
    private String is_can_debt;
    private String is_limit_owed;
    private String is_phone_consistent;
    private String is_reset_sell_pay_tdate;
    private String is_no_tax;
    /**
     * A single credit limit, beside custom_shop_amount_list, which holds one limit per shop.
     */
    private String risk_amount;
    /**
     * The cycle comes as a value and a unit in two strings, so readers combine them, for example
     * "30" with its unit.
     */
    private String bill_cycle_val;
    private String bill_cycle_unit;
    private String warning_cycle_val;
    private List<CustomerMaxOweSettingEntity> custom_shop_amount_list;
    private List<String> car_number;
    private List<Customer> link_custom_list;
    private List<CustomerMoreContactInfoEntity> link_man;
    private List<UploadImageEntity> images;
    /**
     * shop_ids and user_ids are single strings, not lists.
     */
    private String shop_ids;
    private String user_ids;
    private String bank_name;
    private String bank_account;
    private String bank_username;

    public String getCustom_id() {
        return custom_id;
    }

    public String getCustom_no() {
        return custom_no;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getType_id() {
        return type_id;
    }

    public String getType_name() {
        return type_name;
    }

    public String getState() {
        return state;
    }

    public String getArea_id() {
        return area_id;
    }

    public String getAddress() {
        return address;
    }

    public String getNote() {
        return note;
    }

    public String getTdate() {
        return tdate;
    }

    public String getInit_amount() {
        return init_amount;
    }

    public String getInit_note() {
        return init_note;
    }

    public List<ShopInitAmount> getShop_init_amount_list() {
        return shop_init_amount_list;
    }

    public String getIs_owed() {
        return is_owed;
    }

    public String getIs_can_debt() {
        return is_can_debt;
    }

    public String getIs_limit_owed() {
        return is_limit_owed;
    }

    public String getIs_phone_consistent() {
        return is_phone_consistent;
    }

    public String getIs_reset_sell_pay_tdate() {
        return is_reset_sell_pay_tdate;
    }

    public String getIs_no_tax() {
        return is_no_tax;
    }

    public String getRisk_amount() {
        return risk_amount;
    }

    public String getBill_cycle_val() {
        return bill_cycle_val;
    }

    public String getBill_cycle_unit() {
        return bill_cycle_unit;
    }

    public String getWarning_cycle_val() {
        return warning_cycle_val;
    }

    public List<CustomerMaxOweSettingEntity> getCustom_shop_amount_list() {
        return custom_shop_amount_list;
    }

    public List<String> getCar_number() {
        return car_number;
    }

    public List<Customer> getLink_custom_list() {
        return link_custom_list;
    }

    public List<CustomerMoreContactInfoEntity> getLink_man() {
        return link_man;
    }

    public List<UploadImageEntity> getImages() {
        return images;
    }

    public String getShop_ids() {
        return shop_ids;
    }

    public String getUser_ids() {
        return user_ids;
    }

    public String getBank_name() {
        return bank_name;
    }

    public String getBank_account() {
        return bank_account;
    }

    public String getBank_username() {
        return bank_username;
    }

    /**
     * A bean-style name for native_, so callers never see the underscore.
     */
    public String getNative() {
        return native_;
    }

    /**
     * These two accessors share their names with the public fields, following the fields' spelling
     * rather than the getIs_ form.
     */
    public String is_shop_init_amount() {
        return is_shop_init_amount;
    }

    public String is_shop_owed() {
        return is_shop_owed;
    }
}
