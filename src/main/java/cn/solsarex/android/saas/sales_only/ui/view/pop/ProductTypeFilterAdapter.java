/*
 * Lists GoodsCategory names in the item_list_common_text layout and colors the category that
 * matches the one passed to setCategory with colorAccent; matching is by cat_id, not by object
 * identity.
 */
package cn.solsarex.android.saas.sales_only.ui.view.pop;

import android.widget.TextView;

import cn.solsarex.android.common.util.UiUtils;
import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.entity.GoodsCategory;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class ProductTypeFilterAdapter extends BaseQuickAdapter<GoodsCategory, BaseViewHolder> {

    private GoodsCategory category;

    /**
     * Only stores the selection, so visible rows change color when they are next bound; null
     * clears any highlight.
     */
    public void setCategory(GoodsCategory category){
        this.category = category;
    }

    public ProductTypeFilterAdapter(List<GoodsCategory> data) {
        super(R.layout.item_list_common_text,data);
    }

    @Override
    protected void convert(BaseViewHolder helper, GoodsCategory item) {
        TextView tv = helper.getView(R.id.name);
        tv.setText(item.getName());
        // Both branches set the color, so a recycled row drops a stale highlight.
        if(category !=null && item.getCat_id().equals(category.getCat_id())){
            tv.setTextColor(UiUtils.getColor(R.color.colorAccent));
        }else {
            tv.setTextColor(UiUtils.getColor(R.color.color_text_dark));
        }
    }
}
