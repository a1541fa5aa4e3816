/*
 * Shows a bottom-sheet confirmation for a customer collection, building its content anew on every
 * show from amounts that arrive as strings and are parsed through NumberUtils. It shows the
 * collected total, an overpayment notice, one row per account with a non-zero amount, the advance
 * payment, the discount and a business date. The note and images are edited in a nested
 * NoteAndImageInputDialog, and its result is copied into uploadImageList. The host must forward
 * image-picker and upload results through returnSelectImgResult and returnUploadImageData while
 * that nested dialog exists. Confirm checks the date and rejects overpayment on online orders,
 * then hands everything to OnViewClickListener.onConfirm.
 */
package cn.solsarex.android.saas.sales_only.ui.view.dialog

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import cn.solsarex.android.common.ui.activity.BaseActivity
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.Account
import cn.solsarex.android.saas.sales_only.entity.UploadImageEntity
import cn.solsarex.android.saas.sales_only.kotlin_ext.formatMoneyText
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundTextView
import cn.solsarex.android.saas.sales_only.util.ClickUtils
import cn.solsarex.android.saas.sales_only.util.SpanUtil
import cn.solsarex.android.saas.sales_only.util.SystemSettingsUtils

import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.SpanUtils
import com.luck.picture.lib.entity.LocalMedia

import java.util.ArrayList

/**
 * amountPayable is shown as the collected total, and amountReceivable is the figure it is checked
 * against.
 */
@SuppressLint("SetTextI18n")
class CustomCollectionConfirmDialog(
        var activity: BaseActivity, var isOnlineOrder: Boolean,
        var customId: String?, var amountReceivable: String?, var amountPayable: String?,
        var accountList: ArrayList<Account>, var advancePaymentAmount: String?, var discountAmount: String?,
        var isOpenSaleFee: Boolean, var totalSaleFeeAmount: Double,
        var onViewClickListener: OnViewClickListener?) : AlertDialog(activity, R.style.BottomDialog) {

    /**
     * Stays null until the note row is first tapped, so the forwarding methods below do nothing
     * before then.
     */
    private var noteAndImageInputDialog: NoteAndImageInputDialog? = null

    private var tvNote: TextView? = null

    /**
     * The same list instance is handed to the nested dialog and to onConfirm, so it is refilled in
     * place rather than replaced.
     */
    private var uploadImageList = ArrayList<UploadImageEntity>()


    init {
        // Window features must be requested before any content view is set, so this happens at
        // construction.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    /**
     * Runs on every show(), so it inflates a fresh view, rebinds every listener and rebuilds the
     * account rows each time.
     */
    private fun initView() {
        this.setCancelable(true)

        val contentView = layoutInflater.inflate(R.layout.layout_custom_collection_confirm_dialog, null)
        val ivClose = contentView.findViewById<ImageView>(R.id.iv_close)
        val tvReceiptAmount = contentView.findViewById<TextView>(R.id.tv_receipt_amount)
        val tvExceedTip = contentView.findViewById<RoundTextView>(R.id.tv_exceed_tip)
        val layoutAccounts = contentView.findViewById<LinearLayout>(R.id.layout_accounts)
        val layoutAdvancePayment = contentView.findViewById<RelativeLayout>(R.id.rl_advance_payment)
        val tvAdvancePaymentAmount = contentView.findViewById<TextView>(R.id.tv_advance_payment_amount)
        val tvDiscountAmount = contentView.findViewById<TextView>(R.id.tv_discount_amount)
        val layoutNote = contentView.findViewById<LinearLayout>(R.id.layout_note)
        tvNote = contentView.findViewById(R.id.tv_note)
        val layoutOther = contentView.findViewById<LinearLayout>(R.id.layout_3)
        val tvDate = contentView.findViewById<TextView>(R.id.tv_date)
        val btnConfirm = contentView.findViewById<RoundTextView>(R.id.btn_confirm)

        ivClose.setOnClickListener {
            dismiss()
        }

        // SpanUtil renders the trailing 元 unit at 14sp, while the number keeps the size set in the
        // layout.
        SpanUtil.setTextSizeSpanContainTag(activity, tvReceiptAmount, "${NumberUtils.toStringDecimal(amountPayable).formatMoneyText()}元", "元", 14f)

        // Example: payable 120, receivable 100 and sale fees 5 give 15, so the tip shows 15元. With
        // fees of 20 the result is -5 and the tip is hidden.
        val exceedAmount = NumberUtils.toDouble(amountPayable) - NumberUtils.toDouble(amountReceivable) - totalSaleFeeAmount
        // A negative payable amount hides the tip even when the difference is positive.
        if (NumberUtils.toDouble(amountPayable) >= 0 && exceedAmount > 0) {
            val config = SystemSettingsUtils.getConfig()
            // A setting of "1" words the excess as going to the opening balance. Any other value,
            // or a missing config, names another receivable document.
            val isOverchargeToInit = config?.is_overcharge_to_init == "1"
            tvExceedTip.visibility = View.VISIBLE
            tvExceedTip.text = SpanUtils()
                    .append("实收金额超出欠款金额")
                    .append("${NumberUtils.toStringDecimal(exceedAmount)}元")
                    .setForegroundColor(ContextCompat.getColor(activity, R.color.color_F40C0C))
                    .append("，超出部分将自动转为${if (isOverchargeToInit) "期初" else "其他应收单"}。")
                    .create()
        } else {
            tvExceedTip.visibility = View.GONE
        }

        // Accounts whose price parses to zero get no row, and the section is hidden when every
        // account is zero.
        val haveAmount = accountList.any { NumberUtils.toDouble(it.price) != 0.0 }
        if (!haveAmount) {
            layoutAccounts.visibility = View.GONE
        } else {
            layoutAccounts.visibility = View.VISIBLE
            // Clears any children that came with the inflated layout before adding the rows.
            layoutAccounts.removeAllViews()
            accountList.forEach {
                if (NumberUtils.toDouble(it.price) != 0.0) {
                    val accountView = layoutInflater.inflate(R.layout.layout_custom_collection_confirm_account, null)
                    val ivAccountFlag = accountView.findViewById<ImageView>(R.id.iv_account_flag)
                    val tvAccountName = accountView.findViewById<TextView>(R.id.tv_account_name)
                    val tvAccountAmount = accountView.findViewById<TextView>(R.id.tv_account_amount)
                    val tvSaleFeeAmount = accountView.findViewById<TextView>(R.id.tv_sale_fee_amount)

                    // Ids 4 and 7 share one icon, as do 5 and 8. Unlisted ids get the generic
                    // icon.
                    val resID = when (it.accountTypeId) {
                        "1" -> R.mipmap.ic_account_type_cash2
                        "2" -> R.mipmap.ic_account_type_bank_card2
                        "7" -> R.mipmap.ic_account_type_wx_pay2
                        "8" -> R.mipmap.ic_account_type_ali2
                        "4" -> R.mipmap.ic_account_type_wx_pay2
                        "5" -> R.mipmap.ic_account_type_ali2
                        "more" -> R.mipmap.ic_account_type_more2
                        else -> R.mipmap.ic_account_type_other2
                    }

                    ivAccountFlag.setImageResource(resID)
                    tvAccountName.text = it.name

                    var serviceAmount = 0.0
                    // Example: price 100 with a service_amount of 0.6 and sale fees on gives a row
                    // total of 100.6, plus a note naming the 0.6 fee. With sale fees off, the row
                    // shows only the price.
                    if (isOpenSaleFee && NumberUtils.toDouble(it.service_amount) != 0.0) {
                        serviceAmount = NumberUtils.toDouble(it.service_amount)
                        tvSaleFeeAmount.visibility = View.VISIBLE
                        tvSaleFeeAmount.text = "(含手续费${NumberUtils.toStringDecimal(it.service_amount)}元)"
                    } else {
                        tvSaleFeeAmount.visibility = View.GONE
                    }
                    var collectionAmount = NumberUtils.add(NumberUtils.toString(it.price), serviceAmount)
                    SpanUtil.setTextSizeSpanContainTag(activity, tvAccountAmount, "${NumberUtils.toStringDecimal(collectionAmount).formatMoneyText()}元", "元", 13f)
                    layoutAccounts.addView(accountView)
                }
            }
        }

        // The advance-payment row appears only when its amount parses to non-zero.
        if (NumberUtils.toDouble(advancePaymentAmount) == 0.0) {
            layoutAdvancePayment.visibility = View.GONE
        } else {
            layoutAdvancePayment.visibility = View.VISIBLE
            SpanUtil.setTextSizeSpanContainTag(activity, tvAdvancePaymentAmount, "${NumberUtils.toStringDecimal(advancePaymentAmount).formatMoneyText()}元", "元", 13f)
        }

        // The discount is always shown, even when it is zero.
        SpanUtil.setTextSizeSpanContainTag(activity, tvDiscountAmount, "${NumberUtils.toStringDecimal(discountAmount).formatMoneyText()}元", "元", 13f)

        layoutNote.setOnClickListener {
            showNoteInputDialog()
        }

        // The date is pre-filled from the stored sp_tdate value. This dialog offers no way to
        // change it, so an empty stored value blocks confirm.
        tvDate.text = SpUtils.getString("sp_tdate")
        btnConfirm.setOnClickListener {
            val date = tvDate.text
            if (date.isNullOrEmpty()) {
                ToastUtils.showShort("请选择业务日期")
                return@setOnClickListener
            }
            // Scan-to-pay orders cannot overpay, so the excess is refused here instead of being
            // converted. exceedAmount was fixed when the view was built.
            if (exceedAmount > 0 && isOnlineOrder) {
                ToastUtils.showShort("扫码收款实收金额不能大于应收金额")
                return@setOnClickListener
            }
            // Repeated taps are filtered per button id. Nothing here dismisses the dialog after a
            // confirm.
            if (!ClickUtils.isFastDoubleClick(R.id.btn_confirm)) {
                // prepareAccountId is always null from this dialog.
                onViewClickListener?.onConfirm(isOnlineOrder, tdate = tvDate.text.toString(), note = tvNote?.text.toString(), images = uploadImageList, prepareAccountId = null)
            }
        }

        // The content is fixed at 650dp tall, while show() makes the window itself wrap its
        // content.
        this.setContentView(contentView, android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, SizeUtils.dp2px(650f)))

    }

    private fun showNoteInputDialog() {
        // A new nested dialog is created on each tap, seeded with the current note text and the
        // shared image list. It replaces the stored reference that the forwarders use.
        noteAndImageInputDialog = NoteAndImageInputDialog(activity, tvNote?.text.toString(), uploadImageList, 0)
        noteAndImageInputDialog?.setRightListener(object : NoteAndImageInputDialog.RightListener {
            override fun onClick(noteInput: String, uploadImageListInput: ArrayList<UploadImageEntity>) {
                tvNote?.text = noteInput
                // Clear-then-add copies the confirmed images into the existing list, keeping the
                // reference held by later calls.
                uploadImageList.clear()
                uploadImageList.addAll(uploadImageListInput)
            }
        })
        noteAndImageInputDialog?.show()
    }

    /**
     * Passes picker results on to the open note dialog so it can add them to its images.
     */
    fun returnSelectImgResult(selectList: ArrayList<LocalMedia>) {
        noteAndImageInputDialog?.returnSelectImgResult(selectList)
    }

    /**
     * Passes upload outcomes for an image position on to the note dialog, and only that dialog
     * tracks the upload.
     */
    fun returnUploadImageData(isSuccess: Boolean, position: Int, t: Map<String, String>?) {
        noteAndImageInputDialog?.returnUploadImageData(isSuccess, position, t)
    }

    @SuppressLint("InflateParams")
    override fun show() {
        // The base show() creates the window, so the content and window attributes must come after
        // it.
        super.show()
        initView()
        window?.setGravity(Gravity.BOTTOM)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) //设置window背景
        // Clearing this flag lets the soft keyboard appear for inputs inside the dialog.
        window?.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
    }

    /**
     * onConfirm receives the order type, business date, note text and the confirmed image list.
     */
    interface OnViewClickListener {
        fun onConfirm(isOnlineOrder: Boolean, tdate: String, note: String, images: ArrayList<UploadImageEntity>, prepareAccountId: String?)
    }

}
