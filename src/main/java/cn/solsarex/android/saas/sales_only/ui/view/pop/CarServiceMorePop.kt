/*
 * Shows a full-window action menu whose four entries report codes 0 to 3 to a listener (coupon,
 * suborder, address book, create order). The constructor builds and wires the views in initWidget
 * before setPopup configures the window, since setPopup reads those views.
 */
package cn.solsarex.android.saas.sales_only.ui.view.pop

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import cn.solsarex.android.saas.sales_only.R

/**
 * showCoupon is read only while initWidget runs, so changing it after construction does not show
 * or hide the coupon entry.
 */
class CarServiceMorePop(private val mContext: Context,var showCoupon:Boolean = true):PopupWindow() {

    private lateinit var menuView: View

    private lateinit var popupLayout: LinearLayout

    init {

        initWidget()
        setPopup()
    }

    private fun initWidget(){

        menuView = LayoutInflater.from(mContext).inflate(R.layout.layout_car_service_more_pop,
            null)

        popupLayout = menuView.findViewById(R.id.popup_layout)

        val tvCoupon = menuView.findViewById<TextView>(R.id.tv_coupon)

        val viewDivider = menuView.findViewById<View>(R.id.view_divider)

        val tvSuborder = menuView.findViewById<TextView>(R.id.tv_suborder)

        val tvAddressBook = menuView.findViewById<TextView>(R.id.tv_address_book)

        val tvCreateOrder = menuView.findViewById<TextView>(R.id.tv_create_order)

        tvCoupon.visibility = if(showCoupon) View.VISIBLE else View.GONE

        // The divider follows the coupon entry's visibility.
        viewDivider.visibility = if(showCoupon) View.VISIBLE else View.GONE

        // Menu taps do not call dismiss(), so the popup stays open after a choice unless the
        // listener closes it.
        tvCoupon.setOnClickListener {

            listener?.onClick(0)
        }

        tvSuborder.setOnClickListener {

            listener?.onClick(1)
        }

        tvAddressBook.setOnClickListener {

            listener?.onClick(2)
        }

        tvCreateOrder.setOnClickListener {

            listener?.onClick(3)
        }
    }

    private fun setPopup(){

        contentView = menuView
        width = RelativeLayout.LayoutParams.MATCH_PARENT
        height = RelativeLayout.LayoutParams.MATCH_PARENT
        isFocusable = true
        // Transparent color 0 leaves the screen behind undimmed.
        setBackgroundDrawable(ColorDrawable(0))
        menuView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View, event: MotionEvent): Boolean {

                // A release outside popupLayout's bounds dismisses the menu. For example, with the
                // panel spanning x 600 to 1000, lifting at x 300 closes the menu.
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

                return true
            }
        })
    }

    fun show(anchor: View) {

        showAtLocation(anchor, Gravity.BOTTOM, 0, 0)
    }

    /**
     * Read at tap time, so setOnClickListener may be called any time after construction. Without a
     * listener, taps do nothing.
     */
    private var listener: OnClickListener? = null

    interface OnClickListener{

        fun onClick(type:Int)
    }

    fun setOnClickListener(listener: OnClickListener) {

        this.listener = listener
    }
}
