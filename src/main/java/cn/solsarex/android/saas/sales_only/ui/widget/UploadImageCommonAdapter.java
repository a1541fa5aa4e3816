/*
 * Same image-upload adapter pattern, with two additions: an optional square cell size given in dp,
 * and a cap on images that can be changed. While editing, a trailing add slot exists only when
 * fewer than selectMax images are present. getItem supplies a blank entity for that slot, and
 * convert sizes every cell before it decides which icons to show. With widthDp left at 0 the cell
 * keeps the size set in its layout.
 */
package cn.solsarex.android.saas.sales_only.ui.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.solsarex.android.common.util.image.ImageLoader;
import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.entity.UploadImageEntity;
import cn.solsarex.android.saas.sales_only.util.DensityUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class UploadImageCommonAdapter extends BaseQuickAdapter<UploadImageEntity, BaseViewHolder> {

    public boolean isEdit = true;
    private int selectMax = 3;
    /**
     * Side length in dp for a square cell; 0 or less means no override.
     */
    private int widthDp = 0;

    public UploadImageCommonAdapter(List<UploadImageEntity> data) {
        super(R.layout.item_upload_image_common, data);
    }

    public UploadImageCommonAdapter(List<UploadImageEntity> data,int widthDp) {
        super(R.layout.item_upload_image_common, data);
        this.widthDp = widthDp;
    }

    /**
     * Takes effect on the next getItemCount call, so it should be set before the list is shown or
     * followed by a refresh.
     */
    public void setSelectMax(int selectMax) {
        this.selectMax = selectMax;
    }

    public void setEdit(boolean edit) {
        isEdit = edit;
    }

    @Override
    protected void convert(BaseViewHolder helper, UploadImageEntity item) {


        RelativeLayout rl_content = helper.getView(R.id.rl_content);
        // The cast assumes rl_content sits directly inside a LinearLayout in the item layout; any
        // other parent throws ClassCastException.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rl_content.getLayoutParams();
        if(widthDp > 0) {
            // Width and height both come from widthDp, so the cell is always square. Example:
            // widthDp 80 becomes 80 dp converted to pixels for the screen density.
            layoutParams.width = DensityUtil.dip2px(getContext(), widthDp);
            layoutParams.height = DensityUtil.dip2px(getContext(), widthDp);
            rl_content.setLayoutParams(layoutParams);
        }

        RoundedImageView roundImage = helper.getView(R.id.iv_img);
        ImageView ivDelete = helper.getView(R.id.iv_delete);
        ImageView ivAdd = helper.getView(R.id.iv_add);

        if (isEdit) {
            // The add slot is the only position equal to the data size, because real images occupy
            // 0 to size - 1.
            if (getData().size() == helper.getLayoutPosition()) {
                ivAdd.setVisibility(View.VISIBLE);
                ivDelete.setVisibility(View.GONE);
                roundImage.setVisibility(View.GONE);
            } else {
                ivAdd.setVisibility(View.GONE);
                ivDelete.setVisibility(View.VISIBLE);
                roundImage.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().load(item.getUrl()).into(roundImage);
            }
        } else {
            ivDelete.setVisibility(View.GONE);
            ivAdd.setVisibility(View.GONE);
            roundImage.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().load(item.getUrl()).into(roundImage);
        }
    }

    @Override
    public int getItemCount() {
        if (isEdit) {
            // Example: with selectMax set to 5 and 4 images, the count is 5 and position 4 is the
            // add slot. With 5 images the count is 5 and there is no slot.
            return getData().size() < selectMax ? getData().size() + 1 : getData().size();
        } else {
            return getData().size();
        }
    }


    @Override
    public UploadImageEntity getItem(int position) {
        if (isEdit) {
            // Returns a fresh blank entity for the add slot instead of reading past the end of the
            // list.
            return position == getData().size() ? new UploadImageEntity() : getData().get(position);
        } else {
            return getData().get(position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A distinct view type per position keeps holders from being shared between positions.
        return position;
    }
}
