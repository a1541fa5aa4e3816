/*
 * Shows uploaded images through BaseQuickAdapter and adds one trailing "add" slot while editing.
 * getItemCount, getItem and convert all treat the position equal to the data size as that slot.
 * The count grows by one only while editing with fewer than selectMax images, getItem hands back a
 * blank entity for that position, and convert shows only the add icon there. Outside edit mode
 * every row shows its image, with no delete or add icon.
 */
package cn.solsarex.android.saas.sales_only.ui.widget;

import android.view.View;
import android.widget.ImageView;

import cn.solsarex.android.common.util.image.ImageLoader;
import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.entity.UploadImageEntity;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class UploadImageBigAdapter extends BaseQuickAdapter<UploadImageEntity, BaseViewHolder> {

    /**
     * Public and set through setEdit, which does not refresh the list, so the caller must notify
     * the adapter after changing it.
     */
    public boolean isEdit = true;
    /**
     * Cap on real images before the add slot is dropped; there is no setter, so it stays 3.
     */
    private int selectMax = 3;

    public UploadImageBigAdapter(List<UploadImageEntity> data) {
        super(R.layout.item_upload_image_big, data);
    }

    public void setEdit(boolean edit) {
        isEdit = edit;
    }

    @Override
    protected void convert(BaseViewHolder helper, UploadImageEntity item) {
        RoundedImageView roundImage = helper.getView(R.id.iv_img);
        ImageView ivDelete = helper.getView(R.id.iv_delete);
        ImageView ivAdd = helper.getView(R.id.iv_add);

        if (isEdit) {
            // True only for the extra trailing slot, whose layout position equals the number of
            // real images.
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
            // Example: 2 images while editing gives 3 rows, the third being the add slot; 3 images
            // gives 3 rows and no slot.
            return getData().size() < selectMax ? getData().size() + 1 : getData().size();
        } else {
            return getData().size();
        }
    }


    @Override
    public UploadImageEntity getItem(int position) {
        if (isEdit) {
            // A new blank entity stands in for the add slot, so it never indexes past the end of
            // the data.
            return position == getData().size() ? new UploadImageEntity() : getData().get(position);
        } else {
            return getData().get(position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a holder is only reused at the position it was
        // made for.
        return position;
    }
}
