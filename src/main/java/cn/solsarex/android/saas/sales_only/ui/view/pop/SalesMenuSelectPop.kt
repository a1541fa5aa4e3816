/*
 * Shows a full-screen, transparent order-action menu whose entries each report a numeric code
 * through OnClickListener and then close the window. The constructor reads the stored owner-sell
 * id, inflates and wires the entries, and then sets up the window. A finger released outside
 * popupLayout's bounds closes the menu. show() drops the menu below an anchor and, on N and above,
 * limits its height to the visible space under that anchor.
 */
package cn.solsarex.android.saas.sales_only.ui.view.pop

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.saas.sales_only.R

class SalesMenuSelectPop : PopupWindow {

    private lateinit var context: Context//上下文
    private lateinit var menuView: View

    private val isOwnerSell: Boolean

    private lateinit var popupLayout: LinearLayout
    private lateinit var tvCreateNewOrder: TextView
    private lateinit var tvCopyOrder: TextView
    private lateinit var tvPrintOrder: TextView
    private lateinit var tvReturn: TextView
    private lateinit var tvExtension: TextView
    private lateinit var tvRevoke:TextView



    constructor(context: Context) {
        this.context = context
        // True only when the stored value is non-empty and not "0": "" gives false, "0" gives
        // false, and "12" gives true.
        isOwnerSell = !TextUtils.isEmpty(SpUtils.getString("sp_owner_sell_id")) && ("0" != SpUtils.getString("sp_owner_sell_id"))
        initWidget()
        setPopup()
    }

    /**
     * Stays null until setOnClickListener is called; until then a tap on an entry only closes the
     * menu.
     */
    private var listener: OnClickListener? = null


    private fun initWidget() {
        menuView = LayoutInflater.from(context).inflate(R.layout.layout_sales_menu_select_pop, null)

        popupLayout = menuView.findViewById(R.id.popup_layout)
        tvCreateNewOrder = menuView.findViewById(R.id.tv_create_new_order)
        tvCopyOrder = menuView.findViewById(R.id.tv_copy_order)
        tvPrintOrder = menuView.findViewById(R.id.tv_print_order)
        tvReturn = menuView.findViewById(R.id.tv_return)
        tvRevoke = menuView.findViewById(R.id.tv_revoke)
        tvExtension = menuView.findViewById(R.id.tv_extension)

        // Codes sent: 0 create, 1 copy, 2 print, 4 return, 5 revoke. The listener runs before the
        // menu closes.
        tvCreateNewOrder?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                listener?.OnClick(0)
                this@SalesMenuSelectPop.disMiss()
            }
        })

        tvCopyOrder?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                listener?.OnClick(1)
                this@SalesMenuSelectPop.disMiss()
            }
        })

        tvPrintOrder?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                listener?.OnClick(2)
                this@SalesMenuSelectPop.disMiss()
            }
        })


        tvReturn?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                listener?.OnClick(4)
                this@SalesMenuSelectPop.disMiss()
            }
        })
        tvRevoke.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                listener?.OnClick(5)
                this@SalesMenuSelectPop.disMiss()
            }
        })

    }

    private fun setPopup() {
        contentView = menuView
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        isFocusable = true // 设置弹出窗体是否可点击(设置空内容焦点)
        setBackgroundDrawable(ColorDrawable(0x00000000)) // 设置透明背景
        // Compares the touch point, in menuView coordinates, with popupLayout's left, top, right
        // and bottom. It returns true, so every touch on the content view is consumed.
        menuView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {

                val popupTop = popupLayout.top

                val popupBottom = popupLayout.bottom

                val popupLeft = popupLayout.left

                val popupRight = popupLayout.right

                // 当点击窗体以外的区域的时候窗体消失
                val top: Int = event.y.toInt()

                val left: Int = event.x.toInt()
                val action = event.action

                // Only the release counts, so a press inside that ends outside still closes the
                // menu. The comparisons are strict, so a release exactly on an edge counts as
                // inside.
                if (action == MotionEvent.ACTION_UP && (top < popupTop
                    || top > popupBottom || left < popupLeft || left > popupRight)) {

                    this@SalesMenuSelectPop.dismiss()

                }
                return true
            }
        })
    }

    /**
     * 显示popupWindow
     */
    fun show(anchor: View) {
        // On N and above the height is set to the visible frame height minus the anchor's
        // on-screen bottom, so the popup fills only the space under the anchor. For example, a
        // frame height of 1920 and a bottom of 300 give 1620.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val rect = Rect()
            /*获取可见区域高度*/
            anchor.getGlobalVisibleRect(rect)

            // The anchor's context must be an Activity, or this cast throws.
            val context1 = anchor.context as Activity

            val frame = Rect()
            val window = context1.window
            /*计算可见区域高度*/
            window.decorView.getWindowVisibleDisplayFrame(frame)
            /*获取最佳高度*/
            val realHeight = frame.height()

            height = realHeight - rect.bottom
            showAsDropDown(anchor, 0, 0)
        } else {
            // Below N the height stays MATCH_PARENT, as set in setPopup.
            showAsDropDown(anchor, 0, 0)
        }
    }


    /***
     * 隐藏菜单
     */
    fun disMiss() {
        // The isShowing check makes calls on an already closed menu do nothing.
        if (isShowing) {
            dismiss()
        }
    }


    fun setOnClickListener(listener: OnClickListener){
        this.listener = listener
    }

    /**
     * state carries the entry codes listed above.
     */
    interface OnClickListener {
        fun OnClick(state: Int)
    }
}
