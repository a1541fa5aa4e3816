/*
 * Lists OwnerInfo names in the item_list_common_text_filter layout and highlights the row whose
 * owner id equals the id stored by setOwnerInfo, with orange text on white; every other row gets
 * dark text on color_f0.
 */
package cn.solsarex.android.saas.sales_only.ui.view.pop;

import android.widget.TextView;

import cn.solsarex.android.common.util.UiUtils;
import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.entity.OwnerInfo;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class OwnerFilterAdapter_New extends BaseQuickAdapter<OwnerInfo, BaseViewHolder> {

    private String owner_id;

    /**
     * Only stores the id, so rows already on screen keep their colors until they are bound again;
     * a null id leaves every row unhighlighted.
     */
    public void setOwnerInfo(String owner_id){
        this.owner_id = owner_id;
    }

    public OwnerFilterAdapter_New(List<OwnerInfo> data) {
        super(R.layout.item_list_common_text_filter,data);
    }

    @Override
    protected void convert(BaseViewHolder helper, OwnerInfo item) {
        TextView tv = helper.getView(R.id.name);
        tv.setText(item.getName());
        // Both branches set text color and background, so a recycled row never keeps a previous
        // row's highlight; equals is called on the item's id, so that id must be non-null.
        if(owner_id != null && item.getOwner_id().equals(owner_id)){
            tv.setTextColor(UiUtils.getColor(R.color.color_orange_fe6e00));
            tv.setBackgroundResource(R.color.white);
        }else {
            tv.setTextColor(UiUtils.getColor(R.color.color_text_dark));
            tv.setBackgroundResource(R.color.color_f0);
        }
    }
}
