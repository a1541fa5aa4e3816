/*
 * Holds one printer entry as Gson reads it. Only name, mac, model_type and is_printer have
 * setters, so those can be changed after reading, while id, shop_id, device_no and status stay as
 * sent.
 */
package cn.solsarex.android.saas.sales_only.entity;

/**
 * A printer known to the shop: a Bluetooth device (mac, is_printer) or a cloud printer
 * (model_type "6"/"7", device_no, status "1"/"2" online).
 */
public class PrintSettingConfigEntity {
    private String id;
    private String shop_id;
    private String name;
    private String mac;
    private String model_type;
    private String device_no;
    private String status;
    private boolean is_printer;

    public String getId() {
        return id;
    }

    public String getShop_id() {
        return shop_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getModel_type() {
        return model_type;
    }

    public void setModel_type(String model_type) {
        this.model_type = model_type;
    }

    public String getDevice_no() {
        return device_no;
    }

    public String getStatus() {
        return status;
    }

    /**
     * JavaBean naming of a boolean field called is_printer yields the doubled isIs_printer and
     * setIs_printer; the JSON key stays is_printer.
     */
    public boolean isIs_printer() {
        return is_printer;
    }

    public void setIs_printer(boolean is_printer) {
        this.is_printer = is_printer;
    }
}
