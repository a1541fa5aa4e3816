/*
 * Builds a bottom dialog whose sections follow showType: a three-column single-choice grid of
 * follower labels and a phone field. On confirm it checks that every shown section has an answer.
 * Only then does it pass the ticked index, as a string, with the trimmed phone to the
 * RightListener and close. A failed check shows a toast and leaves the dialog open.
 */
package cn.solsarex.android.saas.sales_only.ui.view.dialog

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CarTypeEntity
import cn.solsarex.android.saas.sales_only.ui.widget.CarTypeSelectAdapter

/**
 * Asks for what a car-hire order still lacks. showType 0: the number of people riding along,
 * 1: the contact phone, 2: both. The choices are the vehicle's followers (labels), or none / one /
 * two people when it has none; the chosen index ("0", "1", "2") is the follower type handed back
 * with the phone.
 */
class CarServiceFollowPeopleAndPhoneInputDialog(
    activity: Activity,
    private val followers: List<CarTypeEntity>?,
    private val showType: Int,
    private val followPeopleType: String?,
    private val phone: String?
) : AlertDialog(activity, R.style.BottomDialog) {

    interface RightListener {
        fun onClick(selectType: String?, phone: String?)
    }

    private var rightListener: RightListener? = null

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    fun setRightListener(rightListener: RightListener) {
        this.rightListener = rightListener
    }

    private fun initView() {
        val view = layoutInflater.inflate(R.layout.dialog_car_service_follow_people_phone, null)
        val askFollowers = showType == 0 || showType == 2
        // A showType other than 0, 1 or 2 hides both sections, and confirm then passes with no
        // check.
        val askPhone = showType == 1 || showType == 2

        // Copies of the labels, so ticking here leaves the vehicle's own follower list untouched.
        val labels = followers?.mapNotNull { it.label }?.takeIf { it.isNotEmpty() } ?: listOf("没有", "有1人跟车", "有2人跟车")
        // followPeopleType is read as an index: "1" ticks the second choice, while a non-number or
        // an index past the end ticks nothing.
        val selected = followPeopleType?.toIntOrNull()
        val items = labels.mapIndexed { index, label ->
            CarTypeEntity().apply {
                this.label = label
                is_check = index == selected
            }
        }.toMutableList()
        val adapter = CarTypeSelectAdapter(items)
        adapter.setOnItemClickListener { _, _, position ->
            items.forEachIndexed { index, item -> item.is_check = index == position }
            adapter.notifyDataSetChanged()
        }
        view.findViewById<View>(R.id.ll_follow_people).visibility = if (askFollowers) View.VISIBLE else View.GONE
        view.findViewById<RecyclerView>(R.id.rv_follow_people).apply {
            layoutManager = GridLayoutManager(context, 3)
            this.adapter = adapter
        }

        val etPhone = view.findViewById<EditText>(R.id.et_phone)
        view.findViewById<View>(R.id.ll_phone).visibility = if (askPhone) View.VISIBLE else View.GONE
        // The phone is prefilled whether or not its section is shown.
        etPhone.setText(phone)

        view.findViewById<View>(R.id.iv_close).setOnClickListener { dismiss() }
        view.findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            val index = items.indexOfFirst { it.is_check }
            // With nothing ticked the type is null, and with showType 1 that null is passed on as
            // it is.
            val selectType = if (index >= 0) index.toString() else null
            val phoneInput = etPhone.text.toString().trim()
            // The follower check runs before the phone check, so only one toast shows at a time.
            if (askFollowers && selectType == null) {
                ToastUtils.show("请选择跟车人数")
                return@setOnClickListener
            }
            if (askPhone && phoneInput.isEmpty()) {
                ToastUtils.show("请输入联系电话")
                return@setOnClickListener
            }
            // The trimmed phone field is passed even when its section is hidden, so it carries the
            // prefilled phone back.
            rightListener?.onClick(selectType, phoneInput)
            dismiss()
        }
        setContentView(view)
    }

    /** The views are built on each show, from the values given to the constructor. */
    override fun show() {
        super.show()
        initView()
        window?.setGravity(Gravity.BOTTOM)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Lets the soft keyboard open for the phone field inside this dialog.
        window?.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
    }
}
