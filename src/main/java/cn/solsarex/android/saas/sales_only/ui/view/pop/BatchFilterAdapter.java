/*
 * Lists BatchInfo entries by name and highlights the one whose batch number equals that of the
 * selected batch, using colorAccent. Every other row uses the dark text color.
 */
package cn.solsarex.android.saas.sales_only.ui.view.pop;

import android.widget.TextView;

import cn.solsarex.android.common.util.UiUtils;
import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.entity.BatchInfo;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class BatchFilterAdapter extends BaseQuickAdapter<BatchInfo, BaseViewHolder> {
    private BatchInfo batch;

    public BatchFilterAdapter(List<BatchInfo> data) {
        super(R.layout.item_list_common_text, data);
    }

    /**
     * Does not refresh rows that are already bound, so call notifyDataSetChanged after changing
     * the selection. convert dereferences this value without a null check, so it must be set
     * before any row binds.
     */
    public void setBatch(BatchInfo batch) {
        this.batch = batch;
    }

    @Override
    protected void convert(BaseViewHolder helper, BatchInfo item) {
        TextView tvName = helper.getView(R.id.tv_name);
        tvName.setText(item.getName());
        // Compares batch numbers, not names. A selected batch and an item with equal batch numbers
        // but different names still match.
        if (item.getBatch_number().equals(batch.getBatch_number())) {
            tvName.setTextColor(UiUtils.getColor(R.color.colorAccent));
        } else {
            tvName.setTextColor(UiUtils.getColor(R.color.color_text_dark));
        }
    }
}
