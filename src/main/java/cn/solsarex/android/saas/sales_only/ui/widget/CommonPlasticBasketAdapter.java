/*
 * Binds each CommonPlasticBasketEntity to an item_owner_setting row, showing its name and picking
 * the row background and status icon from the item's state. LoadMoreModule lets the host attach
 * paged loading to the list.
 */
package cn.solsarex.android.saas.sales_only.ui.widget;

import android.view.View;
import android.widget.ImageView;

import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.entity.CommonPlasticBasketEntity;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class CommonPlasticBasketAdapter extends BaseQuickAdapter<CommonPlasticBasketEntity, BaseViewHolder> implements LoadMoreModule {


    public CommonPlasticBasketAdapter(List<CommonPlasticBasketEntity> list) {
        super(R.layout.item_owner_setting, list);
    }

    @Override
    protected void convert(BaseViewHolder holder, CommonPlasticBasketEntity item) {

        holder.setText(R.id.tv_name, item.getName());
        View vgItemView = holder.getView(R.id.rl_layout);
        // A state of exactly 0 gives the fill_dc background and the hide icon below; any other
        // value, including negatives, gives the white background and the open icon.
        vgItemView.setBackgroundResource(item.getState() == 0 ?
                R.drawable.shape_rect_fill_dc_r8 :
                R.drawable.shape_rect_fill_white_radius_8);

        ImageView showOrHideIcon = (ImageView) holder.getView(R.id.iv_status);
        showOrHideIcon.setImageResource(item.getState() == 0 ? R.mipmap. ic_sale_hide : R.mipmap. ic_sale_open);

    }
}
