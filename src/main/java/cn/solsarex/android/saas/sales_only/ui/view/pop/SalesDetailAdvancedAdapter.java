/*
 * Renders ExtraCharge entries in the shared item_sales_detail_box layout, showing the payment type
 * name and the amount with a 元 suffix.
 */
package cn.solsarex.android.saas.sales_only.ui.view.pop;

import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.entity.ExtraCharge;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class SalesDetailAdvancedAdapter extends BaseQuickAdapter<ExtraCharge, BaseViewHolder> {

    public SalesDetailAdvancedAdapter(List<ExtraCharge> data) {
        super(R.layout.item_sales_detail_box,data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ExtraCharge item) {
        // The amount is concatenated as returned, without the NumberUtils formatting used for
        // account prices.
        helper
                .setText(R.id.tv_account_name,item.getPayment_type_name())
                .setText(R.id.box_name,item.getAmount() + "元");
    }
}
