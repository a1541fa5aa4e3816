/*
 * Lists shops for a selection dialog, showing each name and colouring the shop whose id equals the
 * one given to setShop_id with color_F40C0C, and all others with color_text_dark.
 */
package cn.solsarex.android.saas.sales_only.ui.widget;

import android.widget.TextView;

import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.entity.Shop;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class ShopDialogSelectAdapter extends BaseQuickAdapter<Shop, BaseViewHolder> {
    private String shop_id;

    public ShopDialogSelectAdapter(List<Shop> data) {
        super(R.layout.item_lv_shop_dialog_selelct, data);
    }

    /**
     * Rows recolour only when bound again. A null id highlights no shop.
     */
    public void setShop_id(String shop_id) {
        this.shop_id = shop_id;
    }

    @Override
    protected void convert(BaseViewHolder helper, Shop item) {
        TextView tv_name = helper.getView(R.id.tv_product_name_level);
        tv_name.setText(item.getName());
        if (shop_id != null && shop_id.equals(item.getShop_id())) {
            tv_name.setTextColor(getContext().getResources().getColor(R.color.color_F40C0C));
        } else {
            tv_name.setTextColor(getContext().getResources().getColor(R.color.color_text_dark));
        }
    }
}
