/*
 * Shows a full-window popup for picking an invoice type and reports the pick through a listener.
 * The constructor inflates and wires the views in initWidget, then configures the window in
 * setPopup. Each option row sends its code to the listener and closes the popup: null for none,
 * "1" for electronic, "2" for paper. setData marks the current choice using the same codes.
 */
package cn.solsarex.android.saas.sales_only.ui.view.pop

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundLinearLayout

class CarServiceInvoiceSelectPop(private val mContext: Context):PopupWindow() {

    private lateinit var menuView: View

    private lateinit var popupLayout: RoundLinearLayout

    private lateinit var rlNoInvoice:RelativeLayout

    private lateinit var ivNoInvoice: ImageView

    private lateinit var rlElectronicInvoice:RelativeLayout

    private lateinit var ivElectronicInvoice: ImageView

    private lateinit var rlPaperInvoice:RelativeLayout

    private lateinit var ivPaperInvoice: ImageView

    init {

        initWidget()
        // Must run after initWidget, because it reads menuView and popupLayout, which are lateinit
        // and would throw if not yet assigned.
        setPopup()
    }

    private fun initWidget(){

        menuView = LayoutInflater.from(mContext).inflate(R.layout.layout_car_service_invoice_select_pop,
            null)

        popupLayout = menuView.findViewById(R.id.popup_layout)

        val ivClose = menuView.findViewById<ImageView>(R.id.iv_close)

        rlNoInvoice = menuView.findViewById(R.id.rl_no_invoice)

        ivNoInvoice = menuView.findViewById(R.id.iv_no_invoice)

        rlElectronicInvoice = menuView.findViewById(R.id.rl_electronic_invoice)

        ivElectronicInvoice = menuView.findViewById(R.id.iv_electronic_invoice)

        rlPaperInvoice = menuView.findViewById(R.id.rl_paper_invoice)

        ivPaperInvoice = menuView.findViewById(R.id.iv_paper_invoice)

        ivClose.setOnClickListener {

            dismiss()
        }

        // The listener is read when the row is tapped, so a listener set after construction is
        // used. With none set, the tap only dismisses.
        rlNoInvoice.setOnClickListener {

            // null stands for no invoice, the same value setData handles in its default case.
            listener?.onClick(null)

            dismiss()
        }

        rlElectronicInvoice.setOnClickListener {

            listener?.onClick("1")

            dismiss()
        }

        rlPaperInvoice.setOnClickListener {

            listener?.onClick("2")

            dismiss()
        }
    }

    /**
     * Marks the given type's check icon: "1" marks electronic, "2" marks paper, and null or any
     * other string marks no invoice. Only the matching icon is changed.
     */
    fun setData(type:String?){

        when (type) {
            "2" -> { //paper
                ivPaperInvoice.setImageResource(R.mipmap.ic_button_select_02)
            }
            "1" -> { //electronic
                ivElectronicInvoice.setImageResource(R.mipmap.ic_button_select_02)
            }
            else -> { //none
                ivNoInvoice.setImageResource(R.mipmap.ic_button_select_02)
            }
        }
    }

    private fun setPopup(){

        contentView = menuView
        width = RelativeLayout.LayoutParams.MATCH_PARENT
        height = RelativeLayout.LayoutParams.MATCH_PARENT
        isFocusable = true
        setBackgroundDrawable(ColorDrawable(0x33000000))
        menuView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View, event: MotionEvent): Boolean {

                // Compares the release point, in menuView's coordinates, with popupLayout's
                // bounds. For example, with the panel spanning y 800 to 1400, lifting at y 500
                // dismisses while lifting at y 900 does not.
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

                // Returning true consumes each touch that reaches the backdrop listener, and of
                // those only an ACTION_UP outside the panel has an effect.
                return true
            }
        })
    }

    fun show(anchor: View) {

        showAtLocation(anchor, Gravity.BOTTOM, 0, 0)
    }

    private var listener: OnClickListener? = null

    interface OnClickListener{

        fun onClick(type: String?)
    }

    fun setOnClickListener(listener: OnClickListener) {

        this.listener = listener
    }
}
