/*
 * Shows uploaded images with an optional trailing add slot. In edit mode, while fewer than
 * selectMax images exist, getItemCount reports one extra position, getItem returns a new empty
 * entity for it, and convert shows the add icon there instead of an image with a delete icon.
 * Outside edit mode every position shows an image without add or delete controls.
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

public class UploadImageAdapter extends BaseQuickAdapter<UploadImageEntity, BaseViewHolder> {
    /**
     * Image limit at which the add slot disappears; default 3.
     */
    private int selectMax = 3;
    public boolean isEdit = true;

    public UploadImageAdapter(List<UploadImageEntity> data) {
        super(R.layout.item_upload_image,data);
    }

    public void setEdit(boolean edit) {
        isEdit = edit;
    }

    public void setSelectMax(int selectMax) {
        this.selectMax = selectMax;
    }

    @Override
    protected void convert(BaseViewHolder helper, UploadImageEntity item) {
        RoundedImageView mIvImg = helper.getView(R.id.iv_img);
        ImageView mIvDelete = helper.getView(R.id.img_product_delete);
        ImageView mIvAdd = helper.getView(R.id.iv_add);
        if (isEdit) {
            // The add slot is the position equal to the data size, which exists only while the
            // list is under selectMax.
            if (getData().size() == helper.getLayoutPosition()){ // 添加照片
                mIvAdd.setVisibility(View.VISIBLE);
                mIvDelete.setVisibility(View.GONE);
                mIvImg.setVisibility(View.GONE);
            } else { // 有照片
                mIvAdd.setVisibility(View.GONE);
                mIvDelete.setVisibility(View.VISIBLE);
                mIvImg.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().load(item.getUrl()).into(mIvImg);
            }
        } else {
            mIvDelete.setVisibility(View.GONE);
            mIvAdd.setVisibility(View.GONE);
            mIvImg.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().load(item.getUrl()).into(mIvImg);
        }
    }

    @Override
    public int getItemCount() {
        // Example with selectMax 3: two images give three positions, the last being the add slot;
        // three images give three positions and no add slot.
        if (isEdit) {
            if (getData().size() < selectMax) {
                return getData().size() + 1;
            } else {
                return getData().size();
            }
        } else {
            return getData().size();
        }
    }

    @Override
    public UploadImageEntity getItem(int position) {
        if (isEdit) {
            // There is no list element at the add slot's index, so an empty entity is returned
            // instead.
            if (position == getData().size()) {
                return new UploadImageEntity();
            } else {
                return getData().get(position);
            }
        } else {
            return getData().get(position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a view holder is reused only for the same
        // position.
        return position;
    }
}
