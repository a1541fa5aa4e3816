/*
 * Holds one price level, read only through getters; every value, price included, stays a String as
 * sent, so whoever uses price parses it.
 */
package cn.solsarex.android.saas.sales_only.entity;

import java.io.Serializable;

/**
 * A price level of a product (e.g. grade A/B): its id, name and price. state "1" hides the level
 * in the level picker.
 */
public class GoodLevelEditEntity implements Serializable {
    private String level_id;
    private String name;
    private String price;
    private String state;

    public String getLevel_id() {
        return level_id;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getState() {
        return state;
    }
}
