/*
 * Renders SalesOrder.Choose payment entries in item_sales_detail_box rows. Each row shows the
 * account name and the price, formatted by NumberUtils.toStringDecimal with a 元 suffix. When
 * setShowFee(true) has been called, a service fee line built from getService_amount is shown as
 * well.
 */
package cn.solsarex.android.saas.sales_only.ui.view.pop;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.solsarex.android.common.util.NumberUtils;
import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.entity.SalesOrder;
import cn.solsarex.android.saas.sales_only.util.SpanUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class SalesDetailAccountAdapter extends BaseQuickAdapter<SalesOrder.Choose, BaseViewHolder> {

    private boolean isShowFee;

    /**
     * Affects only rows bound after the call; the default of false hides the fee line.
     */
    public void setShowFee(boolean showFee){
        isShowFee = showFee;
    }

    public SalesDetailAccountAdapter(List<SalesOrder.Choose> data) {
        super(R.layout.item_sales_detail_box,data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SalesOrder.Choose item) {
        TextView tvAmount = helper.getView(R.id.box_num);
        helper
                .setText(R.id.tv_account_name,item.getAccount_name())
                .setText(R.id.box_name,NumberUtils.toStringDecimal(item.getPrice()) + "元");
        // Both branches set visibility, so a recycled row never keeps a fee line from an earlier
        // item. The formatted fee text, color_ed and the 手续费 prefix are passed to
        // SpanUtil.setTextColorSpanAfter.
        if(isShowFee){
            tvAmount.setVisibility(View.VISIBLE);
            tvAmount.setText(String.format("手续费%s元",NumberUtils.toStringDecimal(item.getService_amount())));
            SpanUtil.setTextColorSpanAfter(tvAmount, ContextCompat.getColor(getContext(), R.color.color_ed),"手续费");
        }else {
            tvAmount.setVisibility(View.GONE);
        }
    }
}
