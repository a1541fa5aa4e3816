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
import android.widget.TextView
import cn.solsarex.android.saas.sales_only.R

/**
 * 描述: 客户管理右上角选择框
 */
class CustomerManagerMenuSelectPop(private val context: Context): PopupWindow() {

    private lateinit var menuView: View
    private lateinit var popupLayout: LinearLayout
    private lateinit var tvBatchSettingMaintainer: TextView
    private lateinit var tvContact: TextView


    init {

        initWidget()
        setPopup()
    }


    private fun initWidget() {
        val layoutInflater = LayoutInflater.from(context)
        // 引入窗口配置文件
        menuView = layoutInflater.inflate(R.layout.layout_customer_manager_menu_select_pop, null)
        popupLayout = menuView.findViewById(R.id.popup_layout)
        tvBatchSettingMaintainer = menuView.findViewById(R.id.tv_batch_setting_maintainer)
        tvContact = menuView.findViewById(R.id.tv_contact_add)
        tvBatchSettingMaintainer.setOnClickListener {
            onClick?.invoke(0)
            // Each action reports its code first and then closes. disMiss checks isShowing, so a
            // repeated tap does not dismiss twice.
            disMiss()
        }

        tvContact.setOnClickListener {
            onClick?.invoke(1)
            disMiss()
        }
    }

    /**
     * Declared after init, so its null initializer runs after initWidget has wired the click
     * lambdas. The lambdas read it only when tapped, by which time setOnClickListener may have set
     * it.
     */
    private var onClick: ((Int) -> Unit)?=null

    private fun setPopup(){
        // 设置PopupWindow的View
        contentView = menuView
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        isFocusable = true
        val dw = ColorDrawable(0x0000000000000000)
        // 设置PopWindow弹出窗体的背景
        this.setBackgroundDrawable(dw)

        menuView.setOnTouchListener { view, event ->
            // 选择框的位置
            val top = popupLayout.top
            val bottom = popupLayout.bottom
            val left = popupLayout.left
            val right = popupLayout.right
            // 当点击位置在选择框外时关闭视图
            val y = event.y.toInt()
            val x = event.x.toInt()

            if (event.action == MotionEvent.ACTION_UP) {
                if (y < top || y > bottom || x < left || x > right) {
                    dismiss()
                }
            }
            // 消费所有触摸事件，避免穿透
            true

        }
    }


    fun show(anchor: View){
        // Requires the anchor's context to be an Activity. Any other context makes the cast throw.
        show(anchor, anchor.context as Activity)
    }

    fun show(anchor: View, activity: Activity) {

        // 7.0及以上的版本
        if (Build.VERSION.SDK_INT >= 24) {
            val rect = Rect()
            // 获取Anchor可视区域
            anchor.getGlobalVisibleRect(rect)
            // 获取手机屏幕高度
            val rect2 = Rect()
            // 获取Window对象
            val window = activity.window
            // 获取视图
            val decorView = window.decorView
            // 获取可视区域，就是去除通知栏部分
            decorView.getWindowVisibleDisplayFrame(rect2)
            // 设置我们弹出窗口为屏幕高度减去通知栏以下的高度
            height = rect2.height() - rect.bottom
            // The height is the visible frame's height minus the anchor's bottom edge. For
            // example, a 1920 px frame and an anchor ending at 300 px give a 1620 px window.
            showAsDropDown(anchor, 0, 0)
        } else {
            showAsDropDown(anchor, 0, 0)
        }

    }
    private fun disMiss() {
        if (isShowing) {
            dismiss()
        }
    }

    fun setOnClickListener(onClick: ((Int) -> Unit)?): CustomerManagerMenuSelectPop {
        this.onClick = onClick
        return this
    }

}
