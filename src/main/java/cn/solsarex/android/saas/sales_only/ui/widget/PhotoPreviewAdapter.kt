/*
 * Feeds a ViewPager with one zoomable page per drawable resource id in the list, loading each
 * image with Glide. A page view is inflated and added in instantiateItem and removed in
 * destroyItem.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import cn.solsarex.android.saas.sales_only.R
import com.bumptech.glide.Glide
import com.luck.picture.lib.photoview.PhotoView

class PhotoPreviewAdapter(private val context: Context, private val imageEntityList: MutableList<Int>) : PagerAdapter() {
    override fun getCount(): Int {
        return imageEntityList.size
    }

    /**
     * The inflated view is both added to the container and returned as the page key. That lets
     * isViewFromObject match by identity and lets destroyItem cast the key back to a View.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val imageView = View.inflate(context, R.layout.item_photo_pre, null)
        val photoView = imageView.findViewById<PhotoView>(R.id.photo_view)
        Glide.with(context).load(imageEntityList[position]).into(photoView)
        container.addView(imageView)
        return imageView
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view === obj
    }
}
