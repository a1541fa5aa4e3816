/*
 * Shows share posters in a paged list (LoadMoreModule). Each row shows click_count followed by a
 * usage label, and loads the image at item.url into the poster view through ImageLoader. The load
 * runs on every bind, so a reused view gets this row's image.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.widget.ImageView
import android.widget.TextView

import cn.solsarex.android.common.util.image.ImageLoader
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CustomSharePost

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class CustomSharePostAdapter(data: MutableList<CustomSharePost>) : BaseQuickAdapter<CustomSharePost, BaseViewHolder>(R.layout.item_share_post, data),LoadMoreModule {


    override fun convert(helper: BaseViewHolder, item: CustomSharePost) {

        helper.getView<TextView>(R.id.tv_use)
            .setText("${item.click_count}人使用")

        val poster = helper.getView<ImageView>(R.id.img)
        ImageLoader.getInstance().load(item.url).into(poster)
    }
}
