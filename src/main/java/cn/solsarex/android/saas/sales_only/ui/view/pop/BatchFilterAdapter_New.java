/*
 * Shows BatchInfo entries as grid cells labelled by batch number, with an empty number shown as a
 * fixed label. The selected cell gets orange text and an outlined background, and every other cell
 * gets dark text on a plain background. What the selection string is compared against depends on
 * an owner-sell flag computed when the adapter is created.
 */
package cn.solsarex.android.saas.sales_only.ui.view.pop;

import android.text.TextUtils;
import android.widget.TextView;

import cn.solsarex.android.common.util.SpUtils;
import cn.solsarex.android.common.util.UiUtils;
import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.entity.BatchInfo;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class BatchFilterAdapter_New extends BaseQuickAdapter<BatchInfo, BaseViewHolder> {
    private String batch;
    /**
     * True when the saved "sp_owner_sell_id" string is non-empty and not "0". Example: "12" turns
     * it on, while "" or "0" turn it off. It is read once per adapter instance.
     */
    private boolean isOwnerSell = !TextUtils.isEmpty(SpUtils.getString(
            "sp_owner_sell_id")) && !"0".equals(
            SpUtils.getString("sp_owner_sell_id"));

    public BatchFilterAdapter_New(List<BatchInfo> data) {
        super(R.layout.item_list_gird_batch, data);
    }

    public void setBatch(String batch) {
        this.batch = batch;
    }

    @Override
    protected void convert(BaseViewHolder helper, BatchInfo item) {
        TextView tvName = helper.getView(R.id.tv_name);
        // An item with an empty batch number is labelled with the fixed text instead.
        if (TextUtils.isEmpty(item.getBatch_number())) {
            tvName.setText("全部批次");
        } else {
            tvName.setText(item.getBatch_number());
        }
        // In owner-sell mode the selection is matched against the item's name, and otherwise
        // against its batch number. setBatch must therefore receive the matching kind of value. A
        // null selection highlights no row.
        if (isOwnerSell) {
            if (batch != null && batch.equals(item.getName())) {
                tvName.setTextColor(UiUtils.getColor(R.color.color_orange_fe6e00));
                tvName.setBackgroundResource(R.drawable.shape_rec_fffaf2_str_2_fe6e00_r4);
            } else {
                tvName.setTextColor(UiUtils.getColor(R.color.color_text_dark));
                tvName.setBackgroundResource(R.drawable.shape_rec_f0_r4);

            }
        } else {
            if (batch != null && batch.equals(item.getBatch_number())) {
                tvName.setTextColor(UiUtils.getColor(R.color.color_orange_fe6e00));
                tvName.setBackgroundResource(R.drawable.shape_rec_fffaf2_str_2_fe6e00_r4);
            } else {
                tvName.setTextColor(UiUtils.getColor(R.color.color_text_dark));
                tvName.setBackgroundResource(R.drawable.shape_rec_f0_r4);
            }
        }
    }
}
