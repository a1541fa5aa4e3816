/*
 * Renders PlasticBox entries in the shared item_sales_detail_box layout, putting the box name in
 * tv_account_name and the count with a 个 suffix in box_name.
 */
package cn.solsarex.android.saas.sales_only.ui.view.pop;

import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.entity.PlasticBox;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class SalesDetailBoxAdapter extends BaseQuickAdapter<PlasticBox, BaseViewHolder> {

    public SalesDetailBoxAdapter(List<PlasticBox> data) {
        super(R.layout.item_sales_detail_box,data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PlasticBox item) {
        // The holder's setters chain, so both texts are replaced each time a recycled row is
        // bound.
        helper
                .setText(R.id.tv_account_name,item.getName())
                .setText(R.id.box_name,item.getCount() + "个");
    }
}
