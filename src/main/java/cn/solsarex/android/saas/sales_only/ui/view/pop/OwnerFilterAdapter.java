/*
 * Binds a list of OwnerInfo entries to rows of the item_list_common_text layout, showing only each
 * owner's name in the row's name TextView, with no selection highlight.
 */
package cn.solsarex.android.saas.sales_only.ui.view.pop;

import android.widget.TextView;

import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.entity.OwnerInfo;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class OwnerFilterAdapter extends BaseQuickAdapter<OwnerInfo, BaseViewHolder> {

    public OwnerFilterAdapter(List<OwnerInfo> data) {
        super(R.layout.item_list_common_text,data);
    }

    @Override
    protected void convert(BaseViewHolder helper, OwnerInfo item) {
        TextView tv = helper.getView(R.id.name);
        // Text is the only state set per row, so a recycled row simply has its previous name
        // overwritten.
        tv.setText(item.getName());
    }
}
