/*
 * Holds one table of the print template as Gson reads it, with its DetailBean fields in the order
 * sent. The name and the list are read only; each DetailBean can have its visibility, label and
 * font changed through setters, while set_field_name stays as read and so acts as the fixed key of
 * a field.
 */
package cn.solsarex.android.saas.sales_only.entity;

import java.util.List;

/**
 * One print setting table of the sales order print template: its name (printed as a title when set)
 * and the fields it prints.
 */
public class SaleOrderPrintSettingEntity {
    private String name;
    private List<DetailBean> detail;

    public String getName() {
        return name;
    }

    public List<DetailBean> getDetail() {
        return detail;
    }

    /**
     * One printable field: its set name, the name to print (diy_field_name), whether it is shown
     * (show_state "1") and its font size (print_font).
     */
    public static class DetailBean {
        /**
         * Never changed here, unlike diy_field_name, the label that can be edited.
         */
        private String set_field_name;
        private String diy_field_name;
        private String show_state;
        private String print_font;

        public String getSet_field_name() {
            return set_field_name;
        }

        public String getDiy_field_name() {
            return diy_field_name;
        }

        public String getShow_state() {
            return show_state;
        }

        public void setShow_state(String show_state) {
            this.show_state = show_state;
        }

        public String getPrint_font() {
            return print_font;
        }

        public void setDiy_field_name(String diy_field_name) {
            this.diy_field_name = diy_field_name;
        }

        public void setPrint_font(String print_font) {
            this.print_font = print_font;
        }
    }
}
