/*
 * Shows owner rows and highlights the one whose id matches the value given to setCheck_Owner_Id
 * with a distinct background, red bold text and a tinted label. Each row sits in a swipe-menu
 * layout, and left swipe is turned off for the first row and for the selected owner. Styling is
 * applied in both branches, because recycled holders keep the previous row's look.
 */
package cn.solsarex.android.saas.sales_only.ui.widget;

import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.entity.OwnerInfo;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.guanaj.easyswipemenulibrary.EasySwipeMenuLayout;

import java.util.List;

public class OwnerCommonAdapter extends BaseQuickAdapter<OwnerInfo, BaseViewHolder> {


    public OwnerCommonAdapter(List<OwnerInfo> list) {
        super(R.layout.item_list_common_owner, list);
    }

    /**
     * Starts empty so that no row is selected; null is accepted and also selects nothing.
     */
    private String owner_id = "";
    public void setCheck_Owner_Id(String owner_id){
        this.owner_id = owner_id;
    }

    @Override
    protected void convert(BaseViewHolder holder, OwnerInfo item) {
        holder.setText(R.id.tv_owner, item.getName());

        LinearLayout vgItemView = (LinearLayout) holder.getView(R.id.vg_item_view);
        View viewTag = holder.getView(R.id.view_tag);
        TextView tvTag = holder.getView(R.id.tv_owner);
        EasySwipeMenuLayout easySwipeMenuLayout = holder.getView(R.id.easySwipeMenuLayout);


        // A row counts as selected only when the stored id equals the item's owner id exactly.
        if(owner_id != null && owner_id.equals(item.getOwner_id())){
            vgItemView.setBackgroundResource(R.drawable.bg_transparent_line_bottom);
            //设置选中背景色
            tvTag.setBackgroundColor(ContextCompat.getColor(getContext() , R.color.color_f3));
            //设置选中文字色
            tvTag.setTextColor(getContext().getResources().getColor(R.color.color_F40C0C));
            //设置文字加粗
            tvTag.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            // The tag view is hidden in both states.
            viewTag.setVisibility(View.GONE);
        }else{
            vgItemView.setBackgroundResource(R.drawable.bg_white_line_bottom);
            tvTag.setBackgroundResource(R.drawable.bg_transparent_line_right);
            tvTag.setTextColor(getContext().getResources().getColor(R.color.color_text_dark));
            //设置不加粗样式
            tvTag.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            viewTag.setVisibility(View.GONE);
        }

        // Row 0 can never be swiped left, and neither can the selected owner; when the layout
        // position is unknown (negative), neither branch runs and the recycled swipe setting is
        // kept.
        if(holder.getLayoutPosition() == 0){
            easySwipeMenuLayout.setCanLeftSwipe(false);
        }else if(holder.getLayoutPosition() > 0){
            if(owner_id != null && owner_id.equals(item.getOwner_id())){
                easySwipeMenuLayout.setCanLeftSwipe(false);
            } else{
                easySwipeMenuLayout.setCanLeftSwipe(true);
            }
        }

    }
}
