/*
 * Feeds grouped contacts to an ExpandableListView. Each ContactGroup becomes a header row showing
 * its english label, and each Contact in its list becomes a child row showing name and phone.
 * Callers push data with modifyList, which copies the groups into the adapter's own list and
 * notifies the view. The framework then calls the count, get and view methods against that copy.
 * Row views are recycled through view holders kept in each view's tag, and the color, size and
 * letter-background setters chain and only store values.
 */
package cn.solsarex.android.saas.sales_only.ui.view.contact_list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.ui.view.contact_list.entity.Contact;
import cn.solsarex.android.saas.sales_only.ui.view.contact_list.entity.ContactGroup;

import java.util.ArrayList;
import java.util.List;

public class ContactAdapter extends BaseExpandableListAdapter {

    /**
     * Holds the header row's label view, so a recycled header skips findViewById.
     */
    class  ViewHolder{
        public TextView mTxt ;
    }
    /**
     * Child row holder; mImg and mTxtOrg are looked up, but getChildView only fills the name and
     * phone views.
     */
    class ViewHolderChild{
        public TextView mTxtNickName ;
        public TextView mTxtOrg ;
        public TextView mTvPhone ;
        public ImageView mImg ;
    }

    protected int primaryColor;
    protected int primarySize;
    protected int initialLetterColor;
    protected Drawable initialLetterBg;
    /**
     * Adapter-owned copy of the groups that every position passed in by the framework indexes
     * into; its contents are replaced but the object is never reassigned.
     */
    protected List<ContactGroup> contactlist = new ArrayList<>();

    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Holders of the most recently bound rows; each get*View call overwrites them before use.
     */
    private ViewHolder mViewHolder;
    private ViewHolderChild mViewHolderChild;

    public ContactAdapter(Context context) {
        mContext=context;
        mInflater=LayoutInflater.from(context);
    }

    /**
     * A null list keeps the current groups but still notifies the view. Groups are copied by
     * reference, so their contact lists stay shared with the caller.
     */
    public void modifyList(List<ContactGroup> list) {
        if (list != null){
            contactlist.clear();
            contactlist.addAll(list);
        }
        notifyDataSetChanged();
    }

    public List<ContactGroup> getList(){
        return contactlist;
    }
    /**
     * Empties the groups without notifying the view.
     */
    public void cleanList(){
        contactlist.clear();
    }

    /**
     * Total contacts across all groups, e.g. groups of 3 and 2 give 5.
     */
    public int getCourseCount() {
        int count = 0;
        for (int i = 0;i<contactlist.size();i++) {
            count = count + contactlist.get(i).list.size();
        }
        return  count;
    }

    @Override
    public int getGroupCount() {
        return contactlist != null ? contactlist.size() : 0;
    }

    @Override
    public int getChildrenCount(int i) {
        return contactlist != null ? contactlist.get(i).list.size() : 0;
    }

    @Override
    public List<Contact> getGroup(int groupPosition) {
        return contactlist.get(groupPosition).list;
    }

    @Override
    public Contact getChild(int groupPosition, int childPosition) {
        return contactlist.get(groupPosition).list.get(childPosition);
    }

    /**
     * Ids are plain positions, matching hasStableIds returning false; child ids repeat across
     * groups.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean b, View contentView, ViewGroup parent) {
        // On first use, inflate and cache the holder in the tag. A recycled view reuses the holder
        // stored in its tag, which assumes it was inflated by this method.
        if(contentView==null){
            contentView=mInflater.inflate(R.layout.item_list_contact_titler,parent,false);
            mViewHolder=new ViewHolder();
            mViewHolder.mTxt=(TextView)contentView.findViewById(R.id.tv_contacts);
            contentView.setTag(mViewHolder);
        }else{
            mViewHolder=(ViewHolder) contentView.getTag();
        }
        if(contentView!=null) {
            mViewHolder.mTxt.setText(contactlist.get(groupPosition).english);
        }
        return contentView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean b, View contentView, ViewGroup parent) {


        if(contentView==null){
            contentView=mInflater.inflate(R.layout.item_list_contact,parent,false);
            mViewHolderChild=new ViewHolderChild();
            mViewHolderChild.mImg=(ImageView) contentView.findViewById(R.id.img_contact);
            mViewHolderChild.mTxtNickName=(TextView) contentView.findViewById(R.id.tv_contact_nickname);
            mViewHolderChild.mTxtOrg=(TextView)contentView.findViewById(R.id.tv_contact_org);
            mViewHolderChild.mTvPhone=(TextView)contentView.findViewById(R.id.tv_contact_phone_num);
            contentView.setTag(mViewHolderChild);
        }else{
            mViewHolderChild=(ViewHolderChild) contentView.getTag();
        }

        // Reads the contact from a fresh copy of the group's list; childPosition must still be
        // within that group's size.
        Contact user=null;

        List<Contact> list = new ArrayList<>();
        list.addAll(contactlist.get(groupPosition).list);
        user=list.get(childPosition);

        if(user!=null) {
            mViewHolderChild.mTxtNickName.setText(user.contactName);
            mViewHolderChild.mTvPhone.setText(user.contactPhone);
        }
        return contentView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    /**
     * Each setter returns the adapter so calls can chain, as EaseContactList does right after
     * construction.
     */
    public ContactAdapter setPrimaryColor(int primaryColor) {
        this.primaryColor = primaryColor;
        return this;
    }

    public ContactAdapter setPrimarySize(int primarySize) {
        this.primarySize = primarySize;
        return this;
    }

    public ContactAdapter setInitialLetterBg(Drawable initialLetterBg) {
        this.initialLetterBg = initialLetterBg;
        return this;
    }

    public ContactAdapter setInitialLetterColor(int initialLetterColor) {
        this.initialLetterColor = initialLetterColor;
        return this;
    }
}
