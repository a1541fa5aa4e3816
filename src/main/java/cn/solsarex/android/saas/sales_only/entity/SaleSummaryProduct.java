/*
 * Holds one product row of a sales summary as Gson builds it from JSON, with every value kept as a
 * String. Two derived getters classify the row from agent_sell_id and batch_number, one returning
 * a code and one a label. Both test the same conditions in the same order, so the code and the
 * label always match. isFixed turns the raw is_fixed text into a Boolean, and only some fields
 * have setters.
 */
package cn.solsarex.android.saas.sales_only.entity;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SaleSummaryProduct implements Serializable {
    /**
     * Gson fills this field from the JSON key is_fixed through the annotation, so renaming the
     * Java field leaves the wire name unchanged.
     */
    @SerializedName("is_fixed")
    private String if_fixed;
    private String source_code;
    private String product_id;
    private String img_url;
    private String agent_sell_id;
    private String define_name;
    private String left_package;
    private String left_weight;
    /**
     * The trailing underscore is needed because package is a Java keyword; the annotation maps it
     * back to the JSON key "package".
     */
    @SerializedName("package")
    private String package_;
    private String weight_unit_str;
    private String stock_package_show;
    private String weight;
    private String avg_price;
    private String amount;
    private String batch_number;
    private String owner_name;
    private String is_merge;
    private String is_agent_merge;
    private String board_number;
    private String board_id;
    private String owner_id;
    private String package_unit_name;

    /**
     * Returns "3" when agent_sell_id is non-empty and not "0". Otherwise it returns "1" when
     * batch_number is null or empty, else "2". For example, agent_sell_id "0" with batch_number
     * "B1" skips the first branch and returns "2".
     */
    public String getProdyct_type_id() {
        // The agent check runs first, so a row with both an agent id and a batch number still
        // returns "3".
        if (!TextUtils.isEmpty(agent_sell_id) && !agent_sell_id.equals("0")) {
            return "3";
        }
        if (TextUtils.isEmpty(batch_number)) {
            return "1";
        }
        return "2";
    }

    /**
     * Mirrors getProdyct_type_id branch for branch, pairing "3" with 代卖, "1" with 自营非批 and "2"
     * with 自营批. A change to one method's conditions must be copied to the other, or code and label
     * drift apart.
     */
    public String getProdyct_type_name() {
        if (!TextUtils.isEmpty(agent_sell_id) && !agent_sell_id.equals("0")) {
            return "代卖";
        }
        if (TextUtils.isEmpty(batch_number)) {
            return "自营非批";
        }
        return "自营批";
    }

    /**
     * Returns false when is_fixed was absent from the JSON; any value other than "1"
     * reads as false.
     */
    public Boolean isFixed() {
        // Calling equals on the literal avoids a NullPointerException when the field is null, and
        // the boxed result is never null.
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

    public String getWeight_unit_str() {
        return weight_unit_str;
    }

    public String getSource_code() {
        return source_code;
    }

    public void setSource_code(String source_code) {
        this.source_code = source_code;
    }

    /**
     * Returns the raw JSON text unchanged, unlike isFixed, which reduces it to true only for "1".
     */
    public String getIf_fixed() {
        return if_fixed;
    }

    public void setIf_fixed(String if_fixed) {
        this.if_fixed = if_fixed;
    }

    public String getStock_package_show() {
        return stock_package_show;
    }

    public void setStock_package_show(String stock_package_show) {
        this.stock_package_show = stock_package_show;
    }

    public String getIs_merge() {
        return is_merge;
    }

    public void setIs_merge(String is_merge) {
        this.is_merge = is_merge;
    }

    public String getBoard_id() {
        return board_id;
    }

    public void setBoard_id(String board_id) {
        this.board_id = board_id;
    }

    public String getBoard_number() {
        return board_number;
    }

    public void setBoard_number(String board_number) {
        this.board_number = board_number;
    }

    public String getIs_agent_merge() {
        return is_agent_merge;
    }

    public void setIs_agent_merge(String is_agent_merge) {
        this.is_agent_merge = is_agent_merge;
    }

    public String getOwner_id() {
        return owner_id;
    }

    public void setOwner_id(String owner_id) {
        this.owner_id = owner_id;
    }

    public String getPackage_unit_name() {
        return package_unit_name;
    }

    public void setPackage_unit_name(String package_unit_name) {
        this.package_unit_name = package_unit_name;
    }
}
