/*
 * Shows a full-screen popup for picking a vehicle model, with a search box, a list and a confirm
 * button over a tinted backdrop. Construction inflates the layout and wires its views, then
 * configures the window. The caller supplies the list adapter, registers the text and confirm
 * listeners, and then shows the popup either below an anchor view or at the bottom of the screen.
 * Text changes and confirm taps are passed to those listeners, while the close icon and taps
 * outside the inner panel dismiss the popup.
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
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.solsarex.android.common.ui.view.ClearEditText
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.ui.listener.SimpleTextWatcher

class CityVehicleSelectPop(private val mContext: Context) : PopupWindow() {
    private lateinit var menuView: View
    private lateinit var etSearch: ClearEditText
    private lateinit var recyclerView: RecyclerView
    private lateinit var popupLayout: LinearLayout
    private lateinit var rlData: RelativeLayout

    /**
     * Called when confirm is tapped. While null, the confirm tap does nothing.
     */
    private var listener: OnClickListener? = null
    /**
     * Lets callers resize the data area. The cast assumes rl_data's parent in the inflated layout
     * is a LinearLayout, so a different parent type throws ClassCastException here.
     */
    val layoutParams: LinearLayout.LayoutParams
        get() = rlData.layoutParams as LinearLayout.LayoutParams

    private var onTextChangeListener: OnTextChangeListener? = null

    /**
     * initWidget must run first, because setPopup reads menuView and popupLayout, which are
     * lateinit and assigned only in initWidget.
     */
    init {
        initWidget()
        setPopup()
    }

    private fun initWidget() {
        // 获得LayoutInflater对象
        val inflater = LayoutInflater.from(mContext)
        // 将布局文件转化为View对象
        menuView = inflater.inflate(R.layout.layout_city_vehicle_select_pop, null)
        val ivClose = menuView.findViewById<ImageView>(R.id.iv_close)
        etSearch = menuView.findViewById(R.id.et_search)
        recyclerView = menuView.findViewById(R.id.recycler_view)
        val tvConfirm = menuView.findViewById<TextView>(R.id.tv_confirm)
        popupLayout = menuView.findViewById(R.id.popup_layout)
        rlData = menuView.findViewById(R.id.rl_data)
        ivClose.setOnClickListener {
            dismiss()
        }


        etSearch.hint = "搜索车型名称"
        etSearch.addTextChangedListener(object : SimpleTextWatcher() {
            // The listener is read on each change, so one registered after construction still
            // receives every later edit. With none registered, typing only updates the box.
            override fun onTextChange(s: CharSequence) {
                onTextChangeListener?.onTextChange(s.toString())
            }
        })
        tvConfirm.setOnClickListener {
            listener?.onClick()
        }
    }


    fun setAdapter(adapter: RecyclerView.Adapter<*>?) {
        // A new vertical LinearLayoutManager is installed on every call. Passing null detaches the
        // current adapter.
        recyclerView.layoutManager = LinearLayoutManager(mContext)
        recyclerView.adapter = adapter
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
        val dw = ColorDrawable(0x33000000)
        this.setBackgroundDrawable(dw)
        // 点击弹出区域以外时关闭
        menuView.setOnTouchListener { v, event ->
            val top = popupLayout.top
            val bottom = popupLayout.bottom
            val left = popupLayout.left
            val right = popupLayout.right
            val x = event.x.toInt()
            val y = event.y.toInt()
            // Only ACTION_UP is checked, so a full press and release outside popupLayout's
            // left/top/right/bottom rectangle dismisses the popup. Returning true consumes every
            // touch that reaches menuView.
            if (event.action == MotionEvent.ACTION_UP) {
                if (y < top || y > bottom || x < left || x > right) {
                    dismiss()
                }
            }
            true
        }
    }

    fun show(view: View?) {
        // The popup sits below the anchor, pushed 20 pixels further down.
        this.showAsDropDown(view, 0, 20)
    }

    fun showBottom(view: View?) {
        this.showAtLocation(view, Gravity.BOTTOM, 0, 0)
    }

    fun setOnClickListener(listener: OnClickListener?) {
        this.listener = listener
    }

    interface OnClickListener {
        fun onClick()
    }

    fun setOnTextChangeListener(onTextChangeListener: OnTextChangeListener) {
        this.onTextChangeListener = onTextChangeListener
    }

    interface OnTextChangeListener {
        fun onTextChange(text: String?)
    }
}
