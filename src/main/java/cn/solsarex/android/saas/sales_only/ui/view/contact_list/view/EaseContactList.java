/*
 * Compound view that shows contacts grouped by initial letter in an ExpandableListView with a side
 * index bar. Construction reads styled attributes, inflates the layout, wires the sidebar and a
 * ContactAdapter, and installs click listeners; the public init(List) must then be called to
 * supply contacts. setData buckets each contact with setMap, moves the "#" group last, sorts each
 * group by name, pushes the groups to the adapter and expands every group. contactslist is one
 * group list shared with the sidebar and read by the child-click handler.
 */
package cn.solsarex.android.saas.sales_only.ui.view.contact_list.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.ui.view.contact_list.ContactAdapter;
import cn.solsarex.android.saas.sales_only.ui.view.contact_list.entity.Contact;
import cn.solsarex.android.saas.sales_only.ui.view.contact_list.entity.ContactGroup;
import cn.solsarex.android.saas.sales_only.ui.view.contact_list.util.HanziToPinyin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EaseContactList extends RelativeLayout {

    protected static final String TAG = EaseContactList.class.getSimpleName();

    protected List<Contact> contacts;
    protected ExpandableListView listView;
    protected EaseSidebar sidebar;
    protected ContactAdapter adapter;
    protected Context context;

    protected int primaryColor;
    protected int primarySize;
    protected int initialLetterColor;
    protected Drawable initialLetterBg;
    /**
     * Group list rebuilt in place by setData; the sidebar receives this same object and the click
     * handler reads it, so it is cleared and refilled rather than replaced.
     */
    protected List<ContactGroup> contactslist = new ArrayList<>();
    protected boolean showSiderBar;
    private onItemClickListener onItemClickListener;

    public EaseContactList(Context context) {
        super(context);
        init(context,null);
    }

    public EaseContactList(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public EaseContactList(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }

    private void init(Context context, AttributeSet attrs){
        this.context=context;
        // Attributes are read by index within the EaseContactList styleable. Missing ones default
        // to 0, and the sidebar defaults to shown. The TypedArray is recycled before the layout is
        // inflated.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.EaseContactList);
        primaryColor=ta.getColor(2,0);
        primarySize= ta.getDimensionPixelSize(3, 0);
        showSiderBar=ta.getBoolean(4, true);
        initialLetterBg=ta.getDrawable(0);
        initialLetterColor=ta.getColor(1, 0);
        ta.recycle();

        LayoutInflater.from(context).inflate(R.layout.ease_widget_contact_list,this);

        listView=(ExpandableListView) findViewById(R.id.expandableb);
        sidebar=(EaseSidebar)findViewById(R.id.sidebar);
        // Hands the sidebar the still-empty group list object that setData later fills.
        sidebar.setListView(listView,contactslist);

        adapter=new ContactAdapter(context);
        adapter
               .setPrimaryColor(primaryColor)
               .setPrimarySize(primarySize)
               .setInitialLetterBg(initialLetterBg)
               .setInitialLetterColor(initialLetterColor);
        listView.setAdapter(adapter);

        listView.setOnGroupClickListener(onGroupClickListener);

        listView.setOnChildClickListener(onChildClickListener);

        // Only hides the sidebar; it is still created and bound.
        if(!showSiderBar){
            sidebar.setVisibility(View.GONE);
        }
    }

    /**
     * Sorts a null contactName after named contacts; a null name can only occur in the "#" group
     * or in the group of the contact before it.
     */
    private Comparator<Contact> comparator = new Comparator<Contact>(){
        @Override
        public int compare(Contact placeA, Contact placeB) {
            if (placeA.contactName == null) return placeB.contactName == null ? 0 : 1;
            if (placeB.contactName == null) return -1;
            return placeA.contactName.compareTo(placeB.contactName);
        }
    };
    /**
     * Must follow construction to show data. After the groups are rebuilt, it re-binds the sidebar
     * to the group list when the sidebar is shown.
     */
    public void init(List<Contact> users){
        contacts=users;
        setData(contacts);
        if(showSiderBar){
            sidebar.setListView(listView,contactslist);
        }
    }

    private void setData(List<Contact> list) {
        contactslist.clear();
        // A contact with an empty name keeps the initial of the last named contact before it in
        // input order, or "#" if there is none. For example, an unnamed contact right after one
        // placed in group A also joins A.
        String initial = "#";
        for (int i = 0; i < list.size(); i++) {
            if (!TextUtils.isEmpty(list.get(i).contactName)) {
                initial = new GetInitialLetter().getLetter(list.get(i).contactName);
            }else if(initial.equals("#")&& !TextUtils.isEmpty(list.get(i).contactName)) {
                initial = new GetInitialLetter().getLetter(list.get(i).contactName);
            }

            setMap(initial, list.get(i));
        }

        // keep the '#' group at the end
        if(!contactslist.isEmpty() &&  contactslist.get(0).english.charAt(0) == '#') {
            contactslist.add(contactslist.remove(0));
        }
        // Names are ordered by String.compareTo, which is case sensitive, e.g. "Zoe" sorts before
        // "adam".
        for(ContactGroup mapList: contactslist) {
            Collections.sort(mapList.list, comparator);
        }
        adapter.modifyList(contactslist);
        expandAll();



    }

    /**
     * Adds the contact to the group whose label equals initial. Otherwise it creates a group and
     * inserts it before the first group whose label starts with a char not smaller, keeping groups
     * ordered; e.g. adding B to [A, C] gives [A, B, C].
     */
    private void setMap(String initial, Contact contact) {
        int i;


        for(i=0;i<contactslist.size();i++) {
            if(contactslist.get(i).english.equals(initial)) {
                contactslist.get(i).list.add(contact);
                return;
            }
        }
        ContactGroup list = new ContactGroup();
        list.english = initial;
        list.list.add(contact);

        for(i = 0;i<contactslist.size();i++) {
            if(initial.charAt(0)<=contactslist.get(i).english.charAt(0)) {
                contactslist.add(i,list);
                return ;
            }
        }
        contactslist.add(list);
    }

    /**
     * Counts from the adapter's copy, which modifyList has just filled, so every new group is
     * expanded.
     */
    private void expandAll() {
        int count = adapter.getList().size();
        for (int i = 0; i < count; i++) {
            listView.expandGroup(i);
        }
    }


    /**
     * Maps a name to an upper-case index letter A-Z, or "#".
     */
    private final class GetInitialLetter {

        String getLetter(String str) {
            if (TextUtils.isEmpty(str)) return "#";
            // Names starting with a digit go to "#".
            if (Character.isDigit((str.toLowerCase().charAt(0)))) return  "#";
            String head = str.substring(0, 1); // get first letter
            // Converts only the first character. The first letter of the first token's target,
            // upper-cased, is used if it lies in A-Z; anything else gives "#".
            ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(head);
            if (tokens != null
                    && tokens.size() > 0
                    && tokens.get(0).target.length() > 0) {
                String string = tokens.get(0).target.substring(0, 1);
                string = string.toUpperCase();
                char cha = string.charAt(0);
                if (cha <= 'Z' && cha >= 'A') {
                    return string;
                }
            }
            return "#";
        }
    }

    /**
     * Returning true consumes header clicks, so groups cannot be collapsed and stay as expandAll
     * left them.
     */
    ExpandableListView.OnGroupClickListener onGroupClickListener = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            return true;
        }
    };

    ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long longid) {
            if(onItemClickListener!=null){
                // Looks the contact up in contactslist, whose groups are the same objects the
                // adapter shows, so positions match.
                onItemClickListener.onItemClick(contactslist.get(groupPosition).list.get(childPosition));
            }

            return true;

        }
    };


    public void filter(CharSequence str) {
    }

    /**
     * Returns the ExpandableListView, typed as its ListView superclass.
     */
    public ListView getListView() {
        return listView;
    }

    /**
     * Only toggles visibility; unlike init(List), it does not re-bind the sidebar to the group
     * list.
     */
    public void setShowSiderBar(boolean showSiderBar){
        this.showSiderBar = showSiderBar;
        if(this.showSiderBar){
            sidebar.setVisibility(View.VISIBLE);
        }else{
            sidebar.setVisibility(View.GONE);
        }
    }

    /**
     * set click listener
     * @param listener
     */
    public void setOnItemClickListener(onItemClickListener listener){

        // Replaces any earlier listener; null turns off item callbacks, since onChildClick checks
        // for it.
        onItemClickListener=listener;

    }


    /**
     * Callback for a tapped child row, given the Contact at that position.
     */
    public interface onItemClickListener{
        public void onItemClick(Contact contact);
    }
}
