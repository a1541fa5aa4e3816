/*
 * Serializable bucket of contacts under one label, which EaseContactList sets to an index letter
 * or "#".
 */
package cn.solsarex.android.saas.sales_only.ui.view.contact_list.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ContactGroup implements Serializable {
    public String english;
    public List<Contact> list = new ArrayList<Contact>();
}
