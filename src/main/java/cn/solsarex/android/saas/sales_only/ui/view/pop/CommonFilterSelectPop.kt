/*
 * Shows a titled, full-height list popup that is pinned to the bottom of the screen over a darker
 * tint than the vehicle picker. Construction inflates the layout and then configures the window,
 * and the caller sets the title and adapter before calling show. The close icon dismisses it, and
 * so does a release outside the rounded panel. Clipping is turned off and the popup is lifted by
 * the navigation bar height so the panel stays clear of that bar.
 */
package cn.solsarex.android.saas.sales_only.ui.view.pop

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.solsarex.android.common.util.StatusBarUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundLinearLayout

class CommonFilterSelectPop(private val mContext: Context) : PopupWindow() {
    private lateinit var menuView: View
    private lateinit var recyclerView: RecyclerView
    private lateinit var popupLayout: RoundLinearLayout
    private lateinit var tvTitle: TextView

    /**
     * The cast requires recycler_view to sit directly inside a LinearLayout in the layout.
     * Otherwise this throws ClassCastException.
     */
    fun getLayoutParams(): LinearLayout.LayoutParams {
        return recyclerView.layoutParams as LinearLayout.LayoutParams
    }

    init {
        // Order matters here: setPopup uses the lateinit views that initWidget assigns.
        initWidget()
        setPopup()
    }

    private fun initWidget() {
        // 获得LayoutInflater对象
        val inflater = LayoutInflater.from(mContext)
        // 将布局文件转化为View对象
        menuView = inflater.inflate(R.layout.layout_common_filter_select_pop, null)
        tvTitle = menuView.findViewById(R.id.tv_title)
        val ivClose = menuView.findViewById<ImageView>(R.id.iv_close)
        recyclerView = menuView.findViewById(R.id.recycler_view)
        popupLayout = menuView.findViewById(R.id.popup_layout)
        ivClose.setOnClickListener {
            dismiss()
        }
    }

    fun setAdapter(adapter: RecyclerView.Adapter<*>?) {
        recyclerView.layoutManager = LinearLayoutManager(mContext)
        recyclerView.adapter = adapter
    }

    fun setTitle(title: String?) {
        // A null title leaves the title view empty.
        tvTitle.text = title
    }

    private fun setPopup() {
        // 设置View
        this.contentView = menuView
        // 设置弹出窗体的宽和高
        width = WindowManager.LayoutParams.MATCH_PARENT
        height = WindowManager.LayoutParams.MATCH_PARENT

        // 设置弹出窗体可点击
        this.isFocusable = true
        // 实例化一个ColorDrawable颜色为半透明
        val dw = ColorDrawable(0x66000000)
        this.setBackgroundDrawable(dw)
        // 点击弹出区域以外时关闭
        menuView.setOnTouchListener { v, event ->
            val top = popupLayout.top
            val bottom = popupLayout.bottom
            val left = popupLayout.left
            val right = popupLayout.right
            val x = event.x.toInt()
            val y = event.y.toInt()
            // Same outside-tap rule as the touch handler: a release outside popupLayout's bounds
            // dismisses, and every touch is consumed.
            if (event.action == MotionEvent.ACTION_UP) {
                if (y < top || y > bottom || x < left || x > right) {
                    dismiss()
                }
            }
            true
        }
        // With clipping off, the window may extend past the screen edges instead of being pushed
        // back inside them.
        isClippingEnabled = false
    }

    fun show(view: View?) {
        // With BOTTOM gravity, the y offset raises the window. For example, a 126-pixel navigation
        // bar places the popup's bottom edge 126 pixels above the screen bottom.
        showAtLocation(view, Gravity.BOTTOM, 0, StatusBarUtils.getNavigationBarHeight(mContext))
    }
}
