/*
 * Shows a row of image thumbnails from GoodItem.Img entries, loading each URL with Glide. The
 * entry at position mCurrent gets the selected background and every other entry gets the normal
 * one. setCurrent only stores the index, so the caller must refresh the affected rows for the
 * highlight to move.
 */
package cn.solsarex.android.saas.sales_only.ui.widget.duomai

import android.text.TextUtils
import android.view.View
import android.widget.ImageView

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.duomai.GoodItem

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class UploadImgAdapter(data: MutableList<GoodItem.Img>) :
    BaseQuickAdapter<GoodItem.Img, BaseViewHolder>(R.layout.item_upload_pic, data) {
    
    /**
     * It defaults to 0, so the first image is highlighted until setCurrent is called.
     */
    private var mCurrent = 0

    override fun convert(helper: BaseViewHolder, item: GoodItem.Img) {
        val imagView = helper.getView<ImageView>(R.id.img)
        if (!TextUtils.isEmpty(item.img_url_address)) {
            Glide.with(context).load(item.img_url_address).into(imagView)
        }
        
        val bgView = helper.getView<View>(R.id.bg)
        // This compares against layoutPosition, the row's position at bind time.
        if (helper.layoutPosition == mCurrent) {
            bgView.setBackgroundResource(R.drawable.bg_img_select)
        } else {
            bgView.setBackgroundResource(R.drawable.bg_img_normal)
        }
    }

    fun setCurrent(cur: Int) {
        mCurrent = cur
    }
}
