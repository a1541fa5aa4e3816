/*
 * Lists categories in the item_list_common_text_new layout. The category whose cat_id matches the
 * one given to setCategory gets orange text and a visible iv_select_tag mark; every other category
 * gets dark text with the mark removed.
 */
package cn.solsarex.android.saas.sales_only.ui.view.pop;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solsarex.android.common.util.UiUtils;
import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.entity.GoodsCategory;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class ProductTypeFilterAdapter_New extends BaseQuickAdapter<GoodsCategory, BaseViewHolder> {

    private GoodsCategory category;

    /**
     * A null selection leaves every mark hidden, and a new value applies only to rows bound after
     * the call.
     */
    public void setCategory(GoodsCategory category){
        this.category = category;
    }

    public ProductTypeFilterAdapter_New(List<GoodsCategory> data) {
        super(R.layout.item_list_common_text_new,data);
    }

    @Override
    protected void convert(BaseViewHolder helper, GoodsCategory item) {
        TextView tv = helper.getView(R.id.name);
        ImageView iv = helper.getView(R.id.iv_select_tag);
        tv.setText(item.getName());
        if(category !=null && item.getCat_id().equals(category.getCat_id())){
            tv.setTextColor(UiUtils.getColor(R.color.color_orange_fe6e00));
            iv.setVisibility(View.VISIBLE);
        }else {
            tv.setTextColor(UiUtils.getColor(R.color.color_text_dark));
            // GONE rather than INVISIBLE, so unselected rows reserve no space for the mark.
            iv.setVisibility(View.GONE);
        }
    }
}
