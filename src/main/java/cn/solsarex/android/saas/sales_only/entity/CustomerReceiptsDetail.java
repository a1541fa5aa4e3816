/*
 * Holds one receipt as the server sends it: header strings, several amounts, flags, and lists of
 * accounts, settled orders, print rows, used advance receipts and images. Every amount and flag is
 * a string, and the class stores them as given without computing or checking anything, so totals
 * must be read rather than derived here. The nested row types are static, so they hold no link to
 * an outer instance and each serialises on its own.
 */
package cn.solsarex.android.saas.sales_only.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A customer receipt as the detail request returns it: who paid, into which accounts, which orders it
 * settled and which advance receipts it used. Printers read some fields directly and some through
 * getters, so the fields are public and have getters too.
 */
public class CustomerReceiptsDetail implements Serializable {
    public String order_no;
    public String custom_name;
    public String shop_name;
    public String receipt_user_name;
    public String receipt_type_name;
    public String create_time;
    public String tdate;
    public String note;
    /**
     * The six amount strings here are independent fields; changing one updates none of the others.
     */
    public String amount_receivable;
    public String amount_received;
    public String discount_amount;
    public String prepare_receipt_amount;
    public String total_amount;
    public String total_service_amount;
    /**
     * Flags such as is_show_sell_fee and is_online_order are strings, so a check compares text.
     */
    public String is_show_sell_fee;
    public String is_online_order;
    public String pay_status;
    public String expire_time;
    /**
     * is_other_receipt sits beside three other_receivable_* strings; all four are null until set.
     */
    public String is_other_receipt;
    public String other_receivable_id;
    public String other_receivable_order_no;
    public String other_receivable_amount;
    /**
     * Inside this class, Account means the nested CustomerReceiptsDetail.Account, not the entity
     * Account of the same package, so these rows carry only account_name, amount and
     * service_amount.
     */
    public List<Account> receipt_detail;
    /**
     * order_list and print_order hold different row types: Order keeps product_name and
     * owed_amount, while PrintOrder has a single product string.
     */
    public List<Order> order_list;
    public List<PrintOrder> print_order;
    public List<PrepareReceipt> prepare_receipt_list;
    /**
     * Serialising the receipt fails with NotSerializableException if any image object in this list
     * is not Serializable.
     */
    public List<UploadImageEntity> images;

    public String getOrder_no() {
        return order_no;
    }

    public String getCustom_name() {
        return custom_name;
    }

    public String getShop_name() {
        return shop_name;
    }

    public String getReceipt_user_name() {
        return receipt_user_name;
    }

    public String getNote() {
        return note;
    }

    public String getDiscount_amount() {
        return discount_amount;
    }

    public String getPrepare_receipt_amount() {
        return prepare_receipt_amount;
    }

    public String getTotal_amount() {
        return total_amount;
    }

    public List<Order> getOrder_list() {
        return order_list;
    }

    public List<PrintOrder> getPrint_order() {
        return print_order;
    }

    /**
     * One account the money was received into.
     */
    public static class Account implements Serializable {
        public String account_name;
        public String amount;
        public String service_amount;

        public String getService_amount() {
            return service_amount;
        }
    }

    /**
     * A settled order row: the order it came from (deal type, old id), its date, product and amounts.
     */
    public static class Order implements Serializable {
        public String deal_type_id;
        public String deal_type_name;
        public String old_order_id;
        public String order_no;
        public String tdate;
        public String product_name;
        public String amount;
        public String owed_amount;

        public String getDeal_type_name() {
            return deal_type_name;
        }

        public String getOrder_no() {
            return order_no;
        }

        public String getAmount() {
            return amount;
        }
    }

    /**
     * A settled order as the receipt prints it.
     */
    public static class PrintOrder implements Serializable {
        public String deal_type_name;
        public String tdate;
        public String amount;
        public String product;

        public String getDeal_type_name() {
            return deal_type_name;
        }

        public String getTdate() {
            return tdate;
        }

        public String getAmount() {
            return amount;
        }

        public String getProduct() {
            return product;
        }
    }

    /**
     * An advance receipt used up by this receipt.
     */
    public static class PrepareReceipt implements Serializable {
        public String tdate;
        public String order_no;
        /**
         * PrepareReceipt has no getters, so readers use its public fields directly.
         */
        public String amount_used;
    }
}
