/*
 * Models one online shop order as Gson fills it: header strings, the buyer in dm_user_info and the
 * lines in product_list, all read only through getters. Amounts, times and states stay strings as
 * sent; only Product converts values, doubling or halving them for goods sold by the jin. showFlag
 * is the one field the phone changes, through its setter.
 */
package cn.solsarex.android.saas.sales_only.entity.duomai;

import cn.solsarex.android.common.util.NumberUtils;

import java.util.List;

/**
 * An order of the online shop. state: "0" waiting to be taken (remaining_time is the deadline,
 * "yyyy-MM-dd HH:mm:ss"), "2" waiting for pick-up, "1" picked up (move_sell_state "1" once turned
 * into a sales order), "4" cancelled.
 */
public class OrderItem {
    private String order_id;
    private String order_sn;
    private String state;
    private String create_time;
    private String remaining_time;
    private String funish_time;
    private String sell_time;
    private String sell_order_sn;
    private String mention_name_all;
    private String total_amount;
    private String note;
    private String move_sell_state;
    private UserInfo dm_user_info;
    /**
     * Null when the JSON has no product_list; the getter hands back this same list.
     */
    private List<Product> product_list;
    /**
     * transient makes Gson skip it in both directions, so every parsed order starts collapsed with
     * false, and a reload drops any expansion.
     */
    private transient boolean showFlag;

    public String getOrder_id() {
        return order_id;
    }

    public String getOrder_sn() {
        return order_sn;
    }

    public String getState() {
        return state;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getRemaining_time() {
        return remaining_time;
    }

    public String getFunish_time() {
        return funish_time;
    }

    public String getSell_time() {
        return sell_time;
    }

    public String getSell_order_sn() {
        return sell_order_sn;
    }

    public String getMention_name_all() {
        return mention_name_all;
    }

    public String getTotal_amount() {
        return total_amount;
    }

    public String getNote() {
        return note;
    }

    public String getMove_sell_state() {
        return move_sell_state;
    }

    public UserInfo getDm_user_info() {
        return dm_user_info;
    }

    public List<Product> getProduct_list() {
        return product_list;
    }

    /** Whether the card shows all its product lines; kept on the phone only. */
    public boolean getShowFlag() {
        return showFlag;
    }

    public void setShowFlag(boolean showFlag) {
        this.showFlag = showFlag;
    }

    /**
     * A product line of the order. is_fixed: "0" counted, "1"/"3" by the piece, "2" by weight in jin.
     */
    public static class Product {
        private String product_id;
        private String name;
        private String image;
        /**
         * Public as well as read by is_fixed(), so it can be read either way; there is no setter.
         */
        public String is_fixed;
        private String count;
        private String weight;
        private String price;
        private String amount;

        public String getProduct_id() {
            return product_id;
        }

        public String getName() {
            return name;
        }

        public String getImage() {
            return image;
        }

        public String getCount() {
            return count;
        }

        public String getWeight() {
            return weight;
        }

        public String getPrice() {
            return price;
        }

        public String getAmount() {
            return amount;
        }

        public String is_fixed() {
            return is_fixed;
        }

        /** Price per kilo of a good sold by the jin (is_fixed "2"): twice the price per jin. */
        public String toKiloPrice() {
            // Example: a price of 12.5 a jin becomes 25 a kilo; the result is the String form
            // NumberUtils gives, not a number.
            return NumberUtils.toString(NumberUtils.mul(price, "2"));
        }

        /** Weight in kilos of a good sold by the jin (is_fixed "2"): half the weight in jin. */
        public String toKiloWeight() {
            // Example: 3 jin becomes 1.5 kilos. The method itself does not check is_fixed, so the
            // caller decides when it applies.
            return NumberUtils.toString(NumberUtils.div(weight, "2"));
        }
    }

    /**
     * The shop customer who placed the order.
     */
    public static class UserInfo {
        private String name;
        private String phone;
        private String face;

        public String getName() {
            return name;
        }

        public String getPhone() {
            return phone;
        }

        public String getFace() {
            return face;
        }
    }
}
