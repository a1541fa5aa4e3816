/*
 * Lists Container entries by name and colors the one whose container number equals the selected
 * container's number with colorAccent. The others use dark text.
 */
package cn.solsarex.android.saas.sales_only.ui.view.pop;

import android.widget.TextView;

import cn.solsarex.android.common.util.UiUtils;
import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.entity.Container;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class ContainerFilterAdapter extends BaseQuickAdapter<Container, BaseViewHolder> {
    private Container container;

    /**
     * No refresh happens here. convert reads this container without a null check, so it must be
     * set before binding.
     */
    public void setContainer(Container container) {
        this.container = container;
    }

    public ContainerFilterAdapter(List<Container> data) {
        super(R.layout.item_list_common_text, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Container item) {
        TextView tvName = helper.getView(R.id.tv_name);
        tvName.setText(item.getName());
        // The match is on container number, so containers with the same number but different names
        // all highlight.
        if (item.getContainer_no().equals(container.getContainer_no())) {
            tvName.setTextColor(UiUtils.getColor(R.color.colorAccent));
        } else {
            tvName.setTextColor(UiUtils.getColor(R.color.color_text_dark));
        }
    }
}
