/*
 * Carries the whole sales order print configuration as Gson reads it: the chosen template id, one
 * PrintSetBean of template-wide options and the list of SaleOrderPrintSettingEntity tables, each
 * listing its printable fields. Everything is read only through getters and kept as strings or
 * lists as sent, so flags such as is_same_row or is_merge_goods and counts such as print_num are
 * parsed by whoever reads them.
 */
package cn.solsarex.android.saas.sales_only.entity;

import java.util.List;

/**
 * The sales order print settings: the setting tables, the template-wide settings and the chosen
 * template id.
 */
public class SaleOrderPrintSettingAllEntity {
    /**
     * Kept as the string sent; this class does not check it against the tables in list.
     */
    private String sell_print_template_id;
    private PrintSetBean print_set;
    /**
     * Null when the JSON has no list; the tables keep the order in which they arrive.
     */
    private List<SaleOrderPrintSettingEntity> list;

    public String getSell_print_template_id() {
        return sell_print_template_id;
    }

    public PrintSetBean getPrint_set() {
        return print_set;
    }

    public List<SaleOrderPrintSettingEntity> getList() {
        return list;
    }

    /**
     * Template-wide print settings: header and footer text, footer font, WeChat QR code and its note,
     * copies, hand-print and same-row options, merging of goods.
     */
    public static class PrintSetBean {
        /**
         * No setters here: these values are only read from JSON and never changed through this
         * class.
         */
        private String print_head_set;
        private String print_foot_set;
        private String foot_print_font;
        private String qr_code_wx;
        private String qr_code_note;
        private String print_num;
        private String hand_print_set;
        private String is_same_row;
        private String is_merge_goods;

        public String getPrint_head_set() {
            return print_head_set;
        }

        public String getPrint_foot_set() {
            return print_foot_set;
        }

        public String getFoot_print_font() {
            return foot_print_font;
        }

        public String getQr_code_wx() {
            return qr_code_wx;
        }

        public String getQr_code_note() {
            return qr_code_note;
        }

        public String getPrint_num() {
            return print_num;
        }

        public String getHand_print_set() {
            return hand_print_set;
        }

        public String getIs_same_row() {
            return is_same_row;
        }

        public String getIs_merge_goods() {
            return is_merge_goods;
        }
    }
}
