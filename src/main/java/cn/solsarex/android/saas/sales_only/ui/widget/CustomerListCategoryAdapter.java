/*
 * Popup list adapter that shows customer category names and draws one position, the checked one,
 * in red while the rest use the normal text color. Rows are inflated once and reused through a
 * Holder kept in the view's tag.
 */
package cn.solsarex.android.saas.sales_only.ui.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.solsarex.android.common.ui.view.popup.Popup;
import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.entity.CustomerCategory;

import java.util.List;

public class CustomerListCategoryAdapter extends Popup.ListAdapter<CustomerCategory> {

    /**
     * Only stores the index; rows pick up the new color the next time convert runs.
     */
    public void setCheck(int position) {
        this.checkPosition = position;
    }

    /**
     * Defaults to 0, so the first category is drawn as checked until setCheck is called; a value
     * outside the list highlights nothing.
     */
    private int checkPosition;

    public CustomerListCategoryAdapter(List<CustomerCategory> list) {
        super(list);
    }

    @Override
    public View convert(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        // A new view is inflated only when there is none to recycle; otherwise the Holder saved in
        // its tag is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_customer_list_category, parent, false);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        CustomerCategory data = getItem(position);

        holder.tvName.setText(data.getName());
        if (checkPosition == position) {
            holder.tvName.setTextColor(getColor(R.color.color_F40C0C));
        } else {
            holder.tvName.setTextColor(getColor(R.color.color_30));
        }

        return convertView;
    }

    class Holder {
        private TextView tvName;

        public Holder(View view) {
            tvName = view.findViewById(R.id.tv_name);
        }
    }
}
