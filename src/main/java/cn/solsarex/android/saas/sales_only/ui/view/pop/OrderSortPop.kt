/*
 * Full-screen popup for choosing a start date and an end date and confirming the pair. The
 * constructor shows the initial dates in two labels. Tapping either label opens a date picker, and
 * its result replaces both the stored string and the label text. Confirm hands the current
 * mStartDate and mEndDate to the Listener set by setConfirmListener and then closes the popup.
 * show sizes the window to the area below the anchor on API 24 and later. A touch listener
 * dismisses the popup when a finger lifts outside the inner panel.
 */
package cn.solsarex.android.saas.sales_only.ui.view.pop

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.View.OnTouchListener
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.ui.listener.OnDateSetListener
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import java.util.Calendar

class OrderSortPop(context: Context, startDate: String, endDate: String) : PopupWindow() {

    val mContext = context

    lateinit var menuView: View

    lateinit var popup_layout: LinearLayout
    lateinit var mTvStart: TextView
    lateinit var mTvEnd: TextView
    lateinit var mTvConfirm: TextView

    /**
     * Both dates start as the constructor's strings and are overwritten only by picker results.
     * Confirm reports whatever they hold, whether or not the user picked anything.
     */
    var mStartDate: String = startDate
    var mEndDate: String = endDate

    init {
        val layoutInflater = LayoutInflater.from(context)
        // 引入窗口配置文件
        menuView = layoutInflater.inflate(R.layout.pop_order_date_sort, null)

        popup_layout = menuView.findViewById(R.id.popup_layout)

        mTvStart = menuView.findViewById(R.id.tv_start_date)
        mTvEnd = menuView.findViewById(R.id.tv_end_date)
        mTvConfirm = menuView.findViewById(R.id.tv_confirm)

        mTvStart.text = mStartDate
        mTvEnd.text = mEndDate
        setPopup()

        mTvStart.setOnClickListener {
            // The picker opens on today's date, not on mStartDate. Calendar.MONTH is zero-based.
            val calendar = Calendar.getInstance()
            val datePickerDialog = DatePickerDialog.newInstance(object : OnDateSetListener() {
                override fun onDateSet(date: String) {
                    mStartDate = date
                    mTvStart.text = date

                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
            // Assumes the constructor context is a FragmentActivity; any other context makes the
            // cast throw.
            datePickerDialog.show((context as FragmentActivity).supportFragmentManager, "")
        }
        mTvEnd.setOnClickListener {
            val calendar = Calendar.getInstance()
            val datePickerDialog = DatePickerDialog.newInstance(object : OnDateSetListener() {
                override fun onDateSet(date: String) {
                    mEndDate = date
                    mTvEnd.text = date

                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
            // Same FragmentActivity requirement as the start picker.
            datePickerDialog.show((context as FragmentActivity).supportFragmentManager, "")
        }

        mTvConfirm.setOnClickListener {
            // Without a listener, the tap returns early and the popup stays open.
            mListener ?: return@setOnClickListener
            mListener!!.onConfirm(mStartDate, mEndDate)
            this.dismiss()
        }
    }

    private fun setPopup() {
        setContentView(menuView)
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        isFocusable = true
        setBackgroundDrawable(ColorDrawable(0x33000000))

        menuView.setOnTouchListener(OnTouchListener { v, event ->
            val top = popup_layout.top
            val bottom = popup_layout.bottom
            val left = popup_layout.left
            val right = popup_layout.right
            val y = event.y.toInt()
            val x = event.x.toInt()
            if (event.action == MotionEvent.ACTION_UP) {

                if (y < top || y > bottom || x < left || x > right) {
                    dismiss()
                }
            }
            // Returning true for every event keeps touches outside the panel from reaching views
            // behind the popup.
            true
        })

    }

    fun show(anchor: View) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val rect = Rect()
            // 获取Anchor可视区域
            anchor.getGlobalVisibleRect(rect)
            // 获取手机屏幕高度
            val activity = anchor.context as Activity
            val rect2 = Rect()
            // 获取Window对象
            val window = activity.window
            // 获取视图
            val decorView = window.decorView
            // 获取可视区域，就是去除通知栏部分
            decorView.getWindowVisibleDisplayFrame(rect2)
            // 设置我们弹出窗口为屏幕高度减去通知栏以下的高度
            height = rect2.bottom - rect.bottom
            // Uses the visible frame's bottom coordinate rather than its height. With the frame
            // bottom at 1920 and the anchor ending at 300, the window gets 1620 px.
            showAsDropDown(anchor, 0, 0)
        } else {
            // 7.0以下的版本
            showAsDropDown(anchor, 0, 0)
        }
    }

    fun setConfirmListener(l: Listener) {
        this.mListener = l
    }

    /**
     * Its initializer runs after the init block, so it is null until setConfirmListener is called.
     * The confirm handler reads it only at tap time.
     */
    private var mListener: Listener? = null

    interface Listener {
        fun onConfirm(startDate: String, endDate: String)
    }

}
