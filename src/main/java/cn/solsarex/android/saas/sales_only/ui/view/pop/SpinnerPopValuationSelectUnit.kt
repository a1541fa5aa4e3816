/*
 * Dropdown popup, 120dp wide, that hosts a caller-supplied RecyclerView adapter below an anchor
 * view. The constructor inflates the layout and looks up its views, after which setAdapter fills
 * the list and getLayoutParams lets callers resize it. Touches that end outside popupLayout
 * dismiss the popup. On API 24 and up, show sizes the window to reach the bottom of the visible
 * screen.
 */
package cn.solsarex.android.saas.sales_only.ui.view.pop

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.solsarex.android.common.util.UiUtils
import cn.solsarex.android.saas.sales_only.R

class SpinnerPopValuationSelectUnit(private val context: Context) : PopupWindow() {

    private lateinit var menuView: View
    private lateinit var recyclerView: RecyclerView
    private lateinit var popupLayout: LinearLayout
    private var listener: OnClickListener? = null

    init {
        initWidget()
        setPopup()
    }

    private fun initWidget() {
        menuView = LayoutInflater.from(context).inflate(R.layout.layout_valuation_select_unit_pop, null)
        popupLayout = menuView.findViewById(R.id.popup_layout)
        recyclerView = menuView.findViewById(R.id.recycler_view)
    }

    /**
     * Installs a fresh vertical LinearLayoutManager on each call; until this is called, the list
     * shows nothing.
     */
    fun setAdapter(adapter: RecyclerView.Adapter<*>) {
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
    }

    fun getLayoutParams(): LinearLayout.LayoutParams {
        return recyclerView.layoutParams as LinearLayout.LayoutParams
    }

    private fun setPopup() {
        contentView = menuView
        width = UiUtils.dp2px(120f)
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        setBackgroundDrawable(ColorDrawable(0))
        // Consumes every touch by returning true. Only an ACTION_UP outside popupLayout's left,
        // top, right and bottom bounds dismisses, so a drag that ends inside keeps the popup open.
        menuView.setOnTouchListener { v, event ->
            val top = popupLayout.top
            val bottom = popupLayout.bottom
            val left = popupLayout.left
            val right = popupLayout.right
            val y = event.y.toInt()
            val x = event.x.toInt()
            if (event.action == MotionEvent.ACTION_UP) {
                if (y < top || y > bottom || x < left || x > right) {
                    dismiss()
                }
            }
            true
        }
    }

    fun show(anchor: View) {
        // Requires the anchor's context to be an Activity itself; a wrapped context makes the cast
        // throw.
        show(anchor, anchor.context as Activity)
    }

    fun show(anchor: View, activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val rect = Rect()
            anchor.getGlobalVisibleRect(rect);
            val visibleRect = Rect()
            activity.window.decorView.getWindowVisibleDisplayFrame(visibleRect);
            // Example: a visible-frame bottom of 1920 and an anchor bottom of 600 give a height of
            // 1320, filling the space below the anchor. Below API 24, the preset WRAP_CONTENT
            // height is kept.
            height = visibleRect.bottom - rect.bottom
            showAsDropDown(anchor, 0, 0)
        } else {
            showAsDropDown(anchor, 0, 0)
        }
    }

    /**
     * Dismisses only while the popup is showing, so repeated calls do nothing.
     */
    fun disMiss() {
        if (isShowing) {
            dismiss()
        }
    }

    fun setOnClickListener(listener: OnClickListener) {
        this.listener = listener
    }

    interface OnClickListener {
        fun OnClick(state: Int)
    }
}
