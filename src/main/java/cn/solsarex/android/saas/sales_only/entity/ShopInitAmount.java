/*
 * Holds one shop's opening debt for a customer as strings. Setters cover shop_id, amount, date and
 * note, so those can be filled or edited on the device, while name has only a getter and comes
 * from JSON.
 */
package cn.solsarex.android.saas.sales_only.entity;

import java.io.Serializable;

/**
 * A customer's opening debt at one shop (shop_id and the shop's name): amount, date and note.
 */
public class ShopInitAmount implements Serializable {
    private String shop_id;
    private String name;
    /**
     * A string as sent or typed; nothing here checks that it is a number.
     */
    private String init_amount;
    private String tdate;
    private String note;

    public String getShop_id() {
        return shop_id;
    }

    public void setShop_id(String shop_id) {
        this.shop_id = shop_id;
    }

    public String getName() {
        return name;
    }

    public String getInit_amount() {
        return init_amount;
    }

    public void setInit_amount(String init_amount) {
        this.init_amount = init_amount;
    }

    public String getTdate() {
        return tdate;
    }

    public void setTdate(String tdate) {
        this.tdate = tdate;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
