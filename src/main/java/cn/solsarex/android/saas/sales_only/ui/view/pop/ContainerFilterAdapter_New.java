/*
 * Lists containers labelled by container number, with an empty number shown as a fixed label. A
 * row is selected when its agent_sell_id equals the stored string, which gives orange text and a
 * visible check icon. Other rows get dark text with the icon hidden.
 */
package cn.solsarex.android.saas.sales_only.ui.view.pop;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solsarex.android.common.util.UiUtils;
import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.entity.Container;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class ContainerFilterAdapter_New extends BaseQuickAdapter<Container, BaseViewHolder> {
    private String container;

    /**
     * Takes an agent_sell_id, not a container number, because convert compares it against
     * getAgent_sell_id. It does not refresh rows already bound.
     */
    public void setContainer(String container) {
        this.container = container;
    }

    public ContainerFilterAdapter_New(List<Container> data) {
        super(R.layout.item_list_common_text_new, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Container item) {
        TextView tvName = helper.getView(R.id.tv_name);
        ImageView ivSelectTag = helper.getView(R.id.iv_select_tag);
        if (TextUtils.isEmpty(item.getContainer_no())) {
            tvName.setText("全部批次");
        } else {
            tvName.setText(item.getContainer_no());
        }
        // A null selection leaves every row unmarked.
        if (container!=null && item.getAgent_sell_id().equals(container)) {
            tvName.setTextColor(UiUtils.getColor(R.color.color_orange_fe6e00));
            ivSelectTag.setVisibility(View.VISIBLE);
        } else {
            tvName.setTextColor(UiUtils.getColor(R.color.color_text_dark));
            ivSelectTag.setVisibility(View.GONE);
        }
    }
}
