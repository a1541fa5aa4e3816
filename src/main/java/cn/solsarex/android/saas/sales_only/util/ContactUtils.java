/*
 * Reads every phone-number row from the device contacts provider into MyContacts objects holding
 * display name and number.
 */
package cn.solsarex.android.saas.sales_only.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import cn.solsarex.android.saas.sales_only.entity.MyContacts;

import java.util.ArrayList;
import java.util.List;

public class ContactUtils {
    /**
     * Provider column names, used both as the query projection and to look up column indexes.
     */
    public static final String NUM = "data1";// 手机号码
    public static final String NAME = "display_name";// 联系人

    public static List<MyContacts> getAllContacts(Context context) {
        List<MyContacts> contactsList = new ArrayList<MyContacts>();
        ContentResolver cr = context.getContentResolver();
        // 查询
        Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{NUM,
                        NAME}, null, null,
                null);
        // Each row is one number, so a contact with two numbers yields two entries; the query
        // needs the READ_CONTACTS permission.
        while (cursor.moveToNext()) {
            MyContacts myContacts = new MyContacts();
            myContacts.setName(cursor.getString(cursor.getColumnIndex(NAME)));
            myContacts
                    .setPhone(cursor.getString(cursor.getColumnIndex(NUM)));
            contactsList.add(myContacts);
        }
        return contactsList;
    }
}
