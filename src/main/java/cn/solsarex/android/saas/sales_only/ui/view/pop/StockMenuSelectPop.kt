/*
 * A transparent, full-screen popup menu with three rows (create new order, copy order and delete)
 * that reports the tapped row as 0, 1 or 2 to one registered listener and then closes. The
 * constructor inflates and wires the rows first, then sets up the window from that inflated view.
 * A touch released outside the menu's layout bounds also closes it. show opens it as a drop-down
 * below an anchor view.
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
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import cn.solsarex.android.saas.sales_only.R

class StockMenuSelectPop(private val context: Context, private var showDelete: Boolean) : PopupWindow() {

    private lateinit var menuView: View
    private lateinit var popupLayout: LinearLayout
    private lateinit var tvCreateNewOrder: TextView
    private lateinit var tvCopyOrder: TextView
    private lateinit var tvDelete: TextView
    private var listener: OnClickListener? = null

    /**
     * initWidget must run before setPopup, because setPopup reads the lateinit menuView and
     * popupLayout.
     */
    init {
        initWidget()
        setPopup()
    }

    private fun initWidget() {
        menuView = LayoutInflater.from(context).inflate(R.layout.layout_stock_menu_select_pop, null)
        popupLayout = menuView.findViewById(R.id.popup_layout)
        tvCreateNewOrder = menuView.findViewById(R.id.tv_create_new_order)
        tvCopyOrder = menuView.findViewById(R.id.tv_copy_order)
        tvDelete = menuView.findViewById(R.id.tv_delete)
        // The delete row's visibility is decided once, at inflation.
        tvDelete.visibility = if (showDelete) View.VISIBLE else View.GONE
        tvCreateNewOrder.setOnClickListener {
            // With no listener set, a tap only closes the popup.
            listener?.OnClick(0)
            disMiss()
        }
        tvCopyOrder.setOnClickListener {
            listener?.OnClick(1)
            disMiss()
        }
        tvDelete.setOnClickListener {
            listener?.OnClick(2)
            disMiss()
        }
    }

    private fun setPopup() {
        contentView = menuView
        width = LinearLayout.LayoutParams.MATCH_PARENT
        height = LinearLayout.LayoutParams.MATCH_PARENT
        // Focusable lets the window take key events, so back can close it.
        isFocusable = true
        setBackgroundDrawable(ColorDrawable(0x00000000)) //设置弹出窗体的背景

        // 点击菜单区域以外时关闭弹窗
        menuView.setOnTouchListener { v, event ->
            val height = popupLayout.top
            val bottom = popupLayout.bottom
            val left = popupLayout.left
            val right = popupLayout.right

            // popupLayout's bounds are in its parent's coordinates, so they match these event
            // coordinates only when that parent is menuView.
            val y = event.y.toInt()
            val x = event.x.toInt()
            if (event.action == MotionEvent.ACTION_UP) {
                if (y < height || y > bottom || x < left || x > right) {
                    dismiss()
                }
            }
            // Returning true consumes every touch, so views beneath the popup never receive any.
            true
        }
    }

    fun show(anchor: View) {
        // This cast throws if the anchor's context is not itself an Activity.
        show(anchor, anchor.context as Activity)
    }

    fun show(anchor: View, activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val rect = Rect()
            anchor.getGlobalVisibleRect(rect)
            val rect1 = Rect()
            activity.window.decorView.getWindowVisibleDisplayFrame(rect1)
            // On API 24+ a MATCH_PARENT popup shown as a drop-down can cover the whole screen, so
            // the height is capped to the space below the anchor's visible bottom; e.g.
            // decor frame bottom 1920, anchor bottom 600 gives 1320.
            this.height = rect1.bottom - rect.bottom
            showAsDropDown(anchor, 0, 0)
        } else {
            showAsDropDown(anchor, 0, 0)
        }
    }

    fun disMiss() {
        // The isShowing check keeps dismiss from running on a window that is not showing.
        if (isShowing)
            dismiss()
    }

    interface OnClickListener {
        fun OnClick(state: Int)
    }

    /**
     * Only one listener is held, and a new one replaces the old.
     */
    fun setOnClickListener(listener: OnClickListener) {
        this.listener = listener
    }

}
