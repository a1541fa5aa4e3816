/*
 * Lists plain strings and marks the one equal to the selected string with orange text and a
 * visible check icon. Every other row gets dark text and a hidden icon.
 */
package cn.solsarex.android.saas.sales_only.ui.view.pop;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solsarex.android.common.util.UiUtils;
import cn.solsarex.android.saas.sales_only.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class CommonStringAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    private String selectedString;

    /**
     * Does not rebind rows already shown, so call notifyDataSetChanged after changing the
     * selection.
     */
    public void setString(String selectedString) {
        this.selectedString = selectedString;
    }

    public CommonStringAdapter(List<String> data) {
        super(R.layout.item_list_common_text_new, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        TextView tvName = helper.getView(R.id.tv_name);
        ImageView ivSelectTag = helper.getView(R.id.iv_select_tag);
        tvName.setText(item);
        // Matching is exact and case-sensitive. If the list holds the same string twice, both rows
        // are marked. A null selection marks nothing.
        if (selectedString!=null &&item.equals(selectedString)) {
            tvName.setTextColor(UiUtils.getColor(R.color.color_orange_fe6e00));
            ivSelectTag.setVisibility(View.VISIBLE);
        } else {
            tvName.setTextColor(UiUtils.getColor(R.color.color_text_dark));
            ivSelectTag.setVisibility(View.GONE);
        }
    }
}
