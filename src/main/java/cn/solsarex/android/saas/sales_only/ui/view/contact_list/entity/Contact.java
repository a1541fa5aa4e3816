/*
 * Serializable contact record: id, display name, phone and an attached object of any type.
 */
package cn.solsarex.android.saas.sales_only.ui.view.contact_list.entity;

import java.io.Serializable;

public class Contact implements Serializable {
    public String id;
    public String contactName;
    public String contactPhone;
    public Object obj;
}
