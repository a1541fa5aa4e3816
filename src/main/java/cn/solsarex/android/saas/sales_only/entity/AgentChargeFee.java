/*
 * Carries one extra charge of a sales order: ids, date and amount as strings, voucher images, and
 * three flags. The flags' starting values shape a new row: is_pay 0, is_can_delete true and
 * canEdit false, so a charge built with new is unpaid, removable and not marked as added on the
 * phone. Payment type and account each travel as an id together with its name, so the id to send
 * and the label to show stay together.
 */
package cn.solsarex.android.saas.sales_only.entity;

import java.io.Serializable;
import java.util.List;

/**
 * An extra charge (agent charge or sale expense) on a sales order. is_pay is 1 when the charge is
 * paid out; canEdit marks a row added on the phone; is_can_delete is cleared for rows that may not
 * be removed.
 */
public class AgentChargeFee implements Serializable {
    private String id;
    private String tdate;
    /**
     * Kept as text, for example "12.50"; nothing in this class parses or checks it.
     */
    private String amount;
    private String remark;
    private String payment_type;
    private String payment_type_name;
    private String account_id;
    private String account_name;
    private String agent_sell_id;
    private String container_no;
    /**
     * There is no default list, so this stays null until set and readers must check for null
     * before iterating.
     */
    private List<UploadImageEntity> voucher_image;
    /**
     * This field is public and is also reachable through is_pay() and set_pay(); both touch the
     * same field.
     */
    public int is_pay;
    /**
     * Starts true, so only an explicit set_can_delete(false) keeps a row from being removed.
     */
    private boolean is_can_delete = true;
    private boolean canEdit;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTdate() {
        return tdate;
    }

    public void setTdate(String tdate) {
        this.tdate = tdate;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getPayment_type() {
        return payment_type;
    }

    public void setPayment_type(String payment_type) {
        this.payment_type = payment_type;
    }

    public String getPayment_type_name() {
        return payment_type_name;
    }

    public void setPayment_type_name(String payment_type_name) {
        this.payment_type_name = payment_type_name;
    }

    public String getAccount_id() {
        return account_id;
    }

    public void setAccount_id(String account_id) {
        this.account_id = account_id;
    }

    public String getAccount_name() {
        return account_name;
    }

    public void setAccount_name(String account_name) {
        this.account_name = account_name;
    }

    public String getAgent_sell_id() {
        return agent_sell_id;
    }

    public void setAgent_sell_id(String agent_sell_id) {
        this.agent_sell_id = agent_sell_id;
    }

    public String getContainer_no() {
        return container_no;
    }

    public void setContainer_no(String container_no) {
        this.container_no = container_no;
    }

    public List<UploadImageEntity> getVoucher_image() {
        return voucher_image;
    }

    public void setVoucher_image(List<UploadImageEntity> voucher_image) {
        this.voucher_image = voucher_image;
    }

    public int is_pay() {
        return is_pay;
    }

    public void set_pay(int is_pay) {
        this.is_pay = is_pay;
    }

    public boolean is_can_delete() {
        return is_can_delete;
    }

    public void set_can_delete(boolean is_can_delete) {
        this.is_can_delete = is_can_delete;
    }

    public boolean getCanEdit() {
        return canEdit;
    }

    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
    }
}
