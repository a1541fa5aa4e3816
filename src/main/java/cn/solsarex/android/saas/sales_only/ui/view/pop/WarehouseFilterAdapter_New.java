/*
 * Binds each warehouse name into a shared text-row layout and decides for each row whether it is
 * the chosen one. setWarehouse only stores the choice and does not redraw rows already shown, so
 * callers refresh the adapter afterwards; a null choice leaves every row unmarked. Both branches
 * set the colour and the icon, because recycled rows would otherwise keep the previous row's
 * state.
 */
package cn.solsarex.android.saas.sales_only.ui.view.pop;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solsarex.android.common.util.UiUtils;
import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.entity.Warehouse;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

/**
 * Warehouse list that marks the selected warehouse with orange text and a visible tag icon.
 */
public class WarehouseFilterAdapter_New extends BaseQuickAdapter<Warehouse, BaseViewHolder> {

    /**
     * Only its id is read.
     */
    private Warehouse warehouse;

    public void setWarehouse(Warehouse warehouse) {
        this.warehouse = warehouse;
    }

    public WarehouseFilterAdapter_New(List<Warehouse> data) {
        super(R.layout.item_list_common_text_new, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Warehouse item) {
        TextView tv = helper.getView(R.id.name);
        ImageView iv = helper.getView(R.id.iv_select_tag);
        tv.setText(item.getName());
        // Compared by id; a warehouse without an id is never shown as selected.
        if (warehouse != null && item.getWarehouse_id() != null && item.getWarehouse_id().equals(warehouse.getWarehouse_id())) {
            tv.setTextColor(UiUtils.getColor(R.color.color_orange_fe6e00));
            iv.setVisibility(View.VISIBLE);
        } else {
            tv.setTextColor(UiUtils.getColor(R.color.color_text_dark));
            iv.setVisibility(View.GONE);
        }
    }
}
