/*
 * Holds one sale line of a product's sales detail as Gson builds it from JSON, almost every value
 * as a String. Beside the product fields of the summary row, it carries the order number,
 * customer, price, deal, date, seller, shop, warehouse and trace number of a single sale. unfold
 * is the one field holding non-JSON-style state: a Boolean that starts false and changes through
 * setUnfold. Because the class is Serializable, its fields must stay Serializable types for
 * instances to serialize.
 */
package cn.solsarex.android.saas.sales_only.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SaleSummaryProductDetail implements Serializable {
    /**
     * Gson maps the JSON key is_fixed onto this field through the annotation, so the Java name can
     * differ from the wire name.
     */
    @SerializedName("is_fixed")
    private String if_fixed;
    private String product_id;
    private String img_url;
    private String agent_sell_id;
    private String define_name;
    private String left_package;
    private String left_weight;
    /**
     * package is a Java keyword, so the field takes a trailing underscore and the annotation
     * restores the JSON key.
     */
    @SerializedName("package")
    private String package_;
    private String weight_unit_str;
    private String weight;
    private String avg_price;
    private String amount;
    private String batch_number;
    private String owner_name;
    private String order_no;
    private String custom_name;
    private String price;
    private String deal_id;
    private String tdate;
    private String sell_user_name;
    private String deal_type_id;
    private String source_code;
    private String unit_name;
    private String board_number;
    private String package_unit_name;
    private String shop_name;
    /**
     * The initializer runs in the implicit no-arg constructor, which Gson uses when one exists.
     * getUnfold therefore reads false, not null, until something sets it. Passing null to
     * setUnfold would make it null again.
     */
    private Boolean unfold = false;
    private String warehouse_name;
    private String trace_no;

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getWarehouse_name() {
        return warehouse_name;
    }

    public void setWarehouse_name(String warehouse_name) {
        this.warehouse_name = warehouse_name;
    }

    public String getShop_name() {
        return shop_name;
    }

    public void setShop_name(String shop_name) {
        this.shop_name = shop_name;
    }

    public String getSell_user_name() {
        return sell_user_name;
    }

    public void setSell_user_name(String sell_user_name) {
        this.sell_user_name = sell_user_name;
    }

    /**
     * Returns false if is_fixed is missing; only the exact string "1" counts as
     * fixed.
     */
    public Boolean isFixed() {
        // Putting the literal first keeps a null field from throwing; any value but exactly "1"
        // yields false.
        return "1".equals(if_fixed);
    }

    public String getProduct_id() {
        return product_id;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getAgent_sell_id() {
        return agent_sell_id;
    }

    public String getDefine_name() {
        return define_name;
    }

    public String getBatch_number() {
        return batch_number;
    }

    public String getOwner_name() {
        return owner_name;
    }

    public String getLeft_package() {
        return left_package;
    }

    public String getLeft_weight() {
        return left_weight;
    }

    public String getPackage_() {
        return package_;
    }

    public String getWeight() {
        return weight;
    }

    public String getAvg_price() {
        return avg_price;
    }

    public String getAmount() {
        return amount;
    }

    public String getOrder_no() {
        return order_no;
    }

    public String getCustom_name() {
        return custom_name;
    }

    public void setDeal_type_id(String deal_type_id) {
        this.deal_type_id = deal_type_id;
    }

    public String getDeal_type_id() {
        return deal_type_id;
    }

    public String getDeal_id() {
        return deal_id;
    }

    public void setDeal_id(String deal_id) {
        this.deal_id = deal_id;
    }

    public String getTdate() {
        return tdate;
    }

    public String getWeight_unit_str() {
        return weight_unit_str;
    }

    public void setUnfold(Boolean unfold) {
        this.unfold = unfold;
    }

    public Boolean getUnfold() {
        return unfold;
    }

    /**
     * Gives the unconverted is_fixed text, which may be null or any string, whereas isFixed
     * collapses it to a Boolean.
     */
    public String getIf_fixed() {
        return if_fixed;
    }

    public String getTrace_no() {
        return trace_no;
    }

    public String getPrice() {
        return price;
    }

    public String getSource_code() {
        return source_code;
    }

    public void setSource_code(String source_code) {
        this.source_code = source_code;
    }

    public void setIf_fixed(String if_fixed) {
        this.if_fixed = if_fixed;
    }

    public String getUnit_name() {
        return unit_name;
    }

    public void setUnit_name(String unit_name) {
        this.unit_name = unit_name;
    }

    public String getBoard_number() {
        return board_number;
    }

    public void setBoard_number(String board_number) {
        this.board_number = board_number;
    }

    public String getPackage_unit_name() {
        return package_unit_name;
    }

    public void setPackage_unit_name(String package_unit_name) {
        this.package_unit_name = package_unit_name;
    }
}
