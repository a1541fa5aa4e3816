/*
 * A plain data holder: every field is a String that stays null until a screen sets it, and the
 * object carries no logic of its own.
 */
package cn.solsarex.android.saas.sales_only.ui.module.summary;

import java.io.Serializable;

/**
 * Filters of the product sales summary and detail screens. The screens read and write the fields
 * directly and pass the whole object between screens as a Serializable extra.
 */
public class SaleSummaryProductSearchEntity implements Serializable {
    /**
     * Dates are kept as text, in whatever format the screens write and send.
     */
    public String begin_date;
    public String end_date;
    public String product_id;
    public String product_name;
    /** null = all, "1" own goods without batch, "2" own goods with batch, "3" agent goods. */
    public String product_type_id;
    public String product_type_name;
    public String batch_number;
    public String board_id;
    public String board_number;
    public String agent_sell_id;
    public String owner_id;
    public String owner_name;
    public String warehouse_id;
    public String warehouse_name;
    public String customer_id;
    public String customer_name;
    public String cat_id;
    public String cat_name;
    public String order_no;
    public String trace_no;
    /**
     * The amount bounds are text too; nothing here parses them or compares min with max.
     */
    public String minAmount;
    public String maxAmount;
}
