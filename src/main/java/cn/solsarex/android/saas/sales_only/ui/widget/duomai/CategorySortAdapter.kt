/*
 * Shows goods categories in a list where touching a row's sort handle passes that row's holder to
 * a DragListener, so the screen that registered the listener can react to it.
 */
package cn.solsarex.android.saas.sales_only.ui.widget.duomai

import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.duomai.GoodCategory

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class CategorySortAdapter(data: MutableList<GoodCategory>) :
    BaseQuickAdapter<GoodCategory, BaseViewHolder>(R.layout.item_category_sort, data), LoadMoreModule {
    /**
     * Read at touch time, not bind time, so a listener set after rows are bound still gets events.
     * While it is null, touches do nothing.
     */
    private var mDragListener: DragListener? = null
    fun setDragListener(listener: DragListener) {
        this.mDragListener = listener
    }

    override fun convert(helper: BaseViewHolder, item: GoodCategory) {
        helper.getView<TextView>(R.id.name).setText(item.name)
        // Each bind installs a new listener on the handle, replacing the one left from the row's
        // previous item.
        helper.getView<ImageView>(R.id.img_sort).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
                if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                    mDragListener?.onDrag(helper)
                }
                // Returning false leaves the touch unconsumed, so the handle's other touch
                // handling still runs after onDrag.
                return false
            }
        })
    }
}
