/*
 * Shows a full-screen popup with a translucent background that lists car-service delivery
 * addresses in a RecyclerView. The constructor first inflates the layout and wires the list and
 * close button, then sets up the window; setPopup needs menuView and popupLayout to exist already.
 * setData replaces the list contents, and show places the popup at the bottom of the anchor's
 * window. Releasing a touch outside the bounds of popup_layout, or pressing the close icon,
 * dismisses it.
 */
package cn.solsarex.android.saas.sales_only.ui.view.pop

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CarServiceDeliverAddressEntity
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundLinearLayout
import cn.solsarex.android.saas.sales_only.ui.widget.CarServiceAddressInfoPopAdapter

class CarServiceAddressInfoPop(
    private val mContext: Context
) : PopupWindow() {

    private lateinit var menuView: View
    private lateinit var popupLayout: RoundLinearLayout
    lateinit var rcyAddressInfo: RecyclerView
    private lateinit var adapter: CarServiceAddressInfoPopAdapter

    private var listener: OnClickListener? = null

    init {
        // This order is required because setPopup reads the lateinit views that initWidget
        // assigns.
        initWidget()
        setPopup()
    }

    private fun initWidget() {
        menuView = LayoutInflater.from(mContext).inflate(R.layout.layout_car_service_address_info_pop, null)

        popupLayout = menuView.findViewById(R.id.popup_layout)
        val imgClose = menuView.findViewById<ImageView>(R.id.img_close)
        rcyAddressInfo = menuView.findViewById(R.id.rcy_address_info)

        rcyAddressInfo.layoutManager = LinearLayoutManager(mContext)
        // The adapter starts with no items; rows appear only after setData.
        adapter = CarServiceAddressInfoPopAdapter(null)
        rcyAddressInfo.adapter = adapter

        imgClose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                dismiss()
            }

        })
    }

    /**
     * Matching the parent on both axes lets the 0x33000000 background, which is black at low
     * alpha, dim the whole screen behind the content.
     */
    private fun setPopup() {
        //设置弹出窗体的View
        contentView = menuView
        //设置弹出窗体的宽
        width = ViewGroup.LayoutParams.MATCH_PARENT
        //设置弹出窗体的高
        height = ViewGroup.LayoutParams.MATCH_PARENT
        //设置弹出窗体可点击
        isFocusable = true
        //实例化一个ColorDrawable颜色为半透明
        setBackgroundDrawable(ColorDrawable(0x33000000))
        // 点击内容区域以外时关闭弹窗
        menuView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                // popupLayout's edges are measured in its parent's coordinates, while the event
                // coordinates are relative to menuView. The test lines up only when menuView is
                // that parent.
                val top = popupLayout.top
                val bottom = popupLayout.bottom
                val left = popupLayout.left
                val right = popupLayout.right
                val y = event.y.toInt() //点击位置的y坐标
                val x = event.x.toInt() //点击位置的x坐标
                if (event.action == MotionEvent.ACTION_UP) {
                    if (y < top || y > bottom || x < left || x > right) {
                        dismiss()
                    }
                }
                // Every touch is consumed. Only ACTION_UP can dismiss, and a point exactly on an
                // edge counts as inside.
                return true
            }
        })
    }

    /**
     * The list is passed to the adapter unchanged, including null.
     */
    fun setData(addressList: MutableList<CarServiceDeliverAddressEntity>?) {
        adapter.setNewData(addressList)
    }

    fun show(anchor: View) {
        // The anchor only supplies the window; x and y offsets of 0 pin the popup to the bottom.
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0)
    }

    fun setOnClickListener(listener: OnClickListener) {
        this.listener = listener
    }

    interface OnClickListener {
        fun onClick(type: String)
    }
}
