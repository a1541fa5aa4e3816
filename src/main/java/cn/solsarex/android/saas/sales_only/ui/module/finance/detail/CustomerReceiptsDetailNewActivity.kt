/*
 * Shows one customer receipt: it loads the user's column settings, then the receipt itself, and
 * fills header fields, a table of settled orders, attached images and, while unpaid online
 * collection has not expired, a countdown with a continue-payment bar. Startup is ordered:
 * onCreate calls initView, then getSet(true), whose success builds the table header and only then
 * calls getCustomerReceiptsDetail, so rows are drawn with the columns already known. The loaded
 * receipt is kept in detail and read later by the revoke dialog, printing and navigation, while
 * receiptId drives every server request. Printing goes through judgementConnection, which picks
 * cloud or Bluetooth by a stored printer type. A printer observer, registered only between onStart
 * and onStop, reruns it when a type "B" printer connects.
 */
package cn.solsarex.android.saas.sales_only.ui.module.finance.detail

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CustomSet
import cn.solsarex.android.saas.sales_only.entity.CustomSetResult
import cn.solsarex.android.saas.sales_only.entity.CustomerReceiptsDetail
import cn.solsarex.android.saas.sales_only.entity.Share
import cn.solsarex.android.saas.sales_only.entity.ShopSetEntity
import cn.solsarex.android.saas.sales_only.entity.UploadImageEntity
import cn.solsarex.android.saas.sales_only.ext.toTransform
import cn.solsarex.android.saas.sales_only.kotlin_ext.formatMoneyText
import cn.solsarex.android.saas.sales_only.service.CustomerService
import cn.solsarex.android.saas.sales_only.service.FinanceService
import cn.solsarex.android.saas.sales_only.service.PrintService
import cn.solsarex.android.saas.sales_only.ui.module.finance.AccountDebtDetailActivity
import cn.solsarex.android.saas.sales_only.ui.module.finance.CustomShowSettingActivity
import cn.solsarex.android.saas.sales_only.ui.module.online_pay.ScanPayActivity
import cn.solsarex.android.saas.sales_only.ui.module.printf.SettingsPrinterActivity
import cn.solsarex.android.saas.sales_only.ui.view.dialog.CommonConfirmDialog
import cn.solsarex.android.saas.sales_only.ui.widget.CustomerReceiptsDetailAdapter
import cn.solsarex.android.saas.sales_only.ui.widget.UploadImageCommonAdapter
import cn.solsarex.android.saas.sales_only.util.ClickUtils
import cn.solsarex.android.saas.sales_only.util.DensityUtil
import cn.solsarex.android.saas.sales_only.util.HttpObserver
import cn.solsarex.android.saas.sales_only.util.OrderJumpUtils
import cn.solsarex.android.saas.sales_only.util.PeterTimeCountTimer
import cn.solsarex.android.saas.sales_only.util.ShareUtil
import cn.solsarex.android.saas.sales_only.util.SpanUtil
import cn.solsarex.android.saas.sales_only.util.engine.GlideEngine
import cn.solsarex.android.saas.sales_only.util.printer.BluetoothUtil
import cn.solsarex.android.saas.sales_only.util.printer.PrintManyUtil

import com.blankj.utilcode.util.SizeUtils
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.rt.printerlibrary.connect.PrinterInterface
import com.rt.printerlibrary.observer.PrinterObserver
import com.rt.printerlibrary.observer.PrinterObserverManager

import kotlinx.android.synthetic.main.activity_customer_receipts_detail_new.*

//收款单详情
class CustomerReceiptsDetailNewActivity : ToolbarActivity(), PrinterObserver {

    companion object {
        /**
         * Passes the receipt id as the "id" extra. From an Activity it starts for a result with
         * REQUEST_CODE_SALES_DETAIL, so the caller can react to the RESULT_OK set after a revoke.
         * Any other non-null context gets a plain start, and a null context starts nothing.
         */
        fun start(context: Context?, id: String?) {
            Intent(context, CustomerReceiptsDetailNewActivity::class.java).apply {
                putExtra("id", id)
                if (context is Activity) {
                    context.startActivityForResult(this, Constant.REQUEST_CODE_SALES_DETAIL)
                } else {
                    context?.startActivity(this)
                }
            }
        }
    }

    // Read from the "id" extra in initView and sent unchanged to the detail, revoke, share, cloud
    // print and continue-payment calls.
    private var receiptId: String? = null
    // Stays null until getCustomerReceiptsDetail succeeds. Clicks made before then see null
    // fields, and printing does nothing.
    var detail: CustomerReceiptsDetail? = null
    // Ordered column settings. The same list instance is handed to the row adapter, so clearing
    // and refilling it in getSet also changes what the adapter reads.
    private var customSetList = ArrayList<CustomSet>()
    var customerReceiptsDetailAdapter: CustomerReceiptsDetailAdapter? = null
    // Created only when the online payment has not yet expired, and cancelled in onDestroy.
    var peterTimeCountTimer: PeterTimeCountTimer? = null
    var uploadImageAdapter: UploadImageCommonAdapter? = null
    // Passed by reference to uploadImageAdapter, so refilling this list and notifying the adapter
    // updates the grid.
    var uploadImageList = ArrayList<UploadImageEntity>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customer_receipts_detail_new)
        initView()
        // true makes the settings request go on to fetch the receipt, so the header exists before
        // the rows are filled.
        getSet(true)
    }

    private fun initView() {
        initToolBarView()
        receiptId = intent.getStringExtra("id")
        tv_other_info_label.setOnClickListener {
            // Info-only dialog: the right button name is null and the confirm handler just closes
            // it.
            val dialog =
                CommonConfirmDialog.newInstance(
                    "其他应收单",
                    "实收金额超出欠款金额，超出部分将自动转为其他应收单。",
                    false,
                    0,
                    "我知道了",
                    null
                )
            dialog.setOnClickListener(object : CommonConfirmDialog.OnClickListener {
                override fun onConfirm() {
                    dialog.dismiss()
                }
            })
            dialog.show(supportFragmentManager, "common")
        }

        tv_other_detail.setOnClickListener {
            // other_receivable_id is null if the detail has not loaded yet.
            AccountDebtDetailActivity.start(this, detail?.other_receivable_id)
        }

        tv_setting.setOnClickListener {
            // The result of this screen reaches onActivityResult, where an OK result under
            // REQUEST_CODE_FOR_CUSTOM_SETTING calls getSet(false).
            CustomShowSettingActivity.start(activity, 2)
        }

        recycler_view.layoutManager = LinearLayoutManager(this)

        // Starts with no data. Rows are added directly to its data list in
        // getCustomerReceiptsDetail.
        customerReceiptsDetailAdapter = CustomerReceiptsDetailAdapter(null)
        recycler_view.adapter = customerReceiptsDetailAdapter
        customerReceiptsDetailAdapter?.setOnItemClickListener { adapter, view, position ->
            val data = adapter.getItem(position) as CustomerReceiptsDetail.Order
            // Rows without a deal_type_id are not navigable, so a tap on them does nothing.
            if (!TextUtils.isEmpty(data.deal_type_id)) {
                OrderJumpUtils.jump(this@CustomerReceiptsDetailNewActivity, data.deal_type_id, data.old_order_id)
            }
        }

        rcy_image.layoutManager = GridLayoutManager(this, 3)
        uploadImageAdapter = UploadImageCommonAdapter(uploadImageList)
        // Read-only grid, because this screen only views a receipt's attachments.
        uploadImageAdapter?.isEdit = false
        rcy_image.adapter = uploadImageAdapter
        uploadImageAdapter?.setOnItemClickListener { adapter, view, position ->
            val list = ArrayList<LocalMedia>()
            uploadImageList.forEach {
                if (!it.path.isNullOrEmpty()) {
                    val localMedia = LocalMedia()
                    localMedia.path = it.path
                    list.add(localMedia)
                }
            }
            if (position < list.size) {
                PictureSelector.create(this@CustomerReceiptsDetailNewActivity)
                    .openPreview()
                    .setImageEngine(GlideEngine.createGlideEngine())
                    .startActivityPreview(position, false, list)
            }
        }

        rl_revoke.setOnClickListener {
            showRevokeDialog()
        }

        rl_share.setOnClickListener {
            // Ignores a rapid second tap so only one share request is sent.
            if (ClickUtils.isFastDoubleClick()) return@setOnClickListener
            shareReceiptOrder()
        }

        ll_continue.setOnClickListener {
            // Hands the receipt id and the received amount to the payment screen with mode 4, then
            // closes this screen instead of staying under it.
            ScanPayActivity.start(
                this@CustomerReceiptsDetailNewActivity,
                receiptId,
                detail?.amount_received,
                4
            )
            finish()
        }
    }

    private fun initToolBarView() {
        // Custom toolbar whose right-hand "print" button sends every print attempt through
        // judgementConnection.
        val mView: View =
            LayoutInflater.from(this).inflate(R.layout.layout_toolbar_common2, null)
        val tvTitle = mView.findViewById<View>(R.id.toolbar_title) as TextView
        val tvMore = mView.findViewById<View>(R.id.toolbar_more) as TextView
        tvTitle.text = "收款详情"
        tvMore.visibility = View.VISIBLE
        mView.findViewById<View>(R.id.toolbar_back).setOnClickListener { finish() }

        tvMore.text = "打印"
        tvMore.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_print_flag2, 0, 0)
        tvMore.setOnClickListener {
            judgementConnection()
        }

        setToolbarContainer(mView, false)
    }


    private fun getSet(isGetDetail: Boolean) {
        // Fetches the column settings for this receipt-detail page. With isGetDetail true it then
        // loads the receipt. With false it only rebuilds the header and redraws the rows already
        // loaded. A null cols_value leaves the list empty, so no header columns appear.
        FinanceService.getCustomSetDetail("app/financialLog/customReceiptDetail")
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<CustomSetResult>() {
                override fun onSucceed(t: CustomSetResult?) {
                    customSetList.clear()
                    t?.cols_value?.let {
                        customSetList.addAll(it)
                    }
                    customerReceiptsDetailAdapter?.customSetList = customSetList
                    initListTitle()
                    if (isGetDetail) {
                        getCustomerReceiptsDetail()
                    } else {
                        customerReceiptsDetailAdapter?.notifyDataSetChanged()
                    }
                }
            })
    }

    // Rebuilds the header row from scratch each time. Only entries with is_show "1" and one of
    // four known fields add a cell, in the order the settings list them. Widths are fixed at 102,
    // 86, 120 and 92 dp, and other fields are skipped.
    private fun initListTitle() {
        val padding = DensityUtil.dip2px(this, 8f)
        // Equal to padding. It is used as the right padding of the product and amount headers.
        val dipPadding = DensityUtil.dip2px(this, 8f)
        val width_date = DensityUtil.dip2px(this, 102f)
        val width_spinner_height = DensityUtil.dip2px(this, 86f)
        val width_amount = DensityUtil.dip2px(this, 92f)
        val width_product_name = DensityUtil.dip2px(this, 120f)

        ll_list_title.removeAllViews()
        customSetList.forEach {
            if (it.is_show == "1") {
                when {
                    it.field == "tdate" -> {
                        val textView = TextView(this)
                        textView.text = "业务日期"
                        textView.setTextColor(
                            ContextCompat.getColor(
                                this,
                                R.color.color_6b7280
                            )
                        )
                        textView.textSize = 12f
                        textView.gravity = Gravity.CENTER
                        textView.layoutParams = LinearLayout.LayoutParams(
                            width_date,
                            LinearLayout.LayoutParams.MATCH_PARENT
                        )
                        ll_list_title.addView(textView)
                    }
                    it.field == "deal_type_name" -> {
                        val textView = TextView(this)
                        textView.text = "单据类型"
                        textView.setTextColor(
                            ContextCompat.getColor(
                                this,
                                R.color.color_6b7280
                            )
                        )
                        textView.textSize = 12f
                        textView.gravity = Gravity.CENTER_VERTICAL
                        textView.setPadding(padding, 0, 0, 0)
                        textView.layoutParams = LinearLayout.LayoutParams(
                            width_spinner_height,
                            LinearLayout.LayoutParams.MATCH_PARENT
                        )
                        ll_list_title.addView(textView)
                    }
                    it.field == "product_name" -> {
                        val textView = TextView(this)
                        textView.text = "商品"
                        textView.setTextColor(
                            ContextCompat.getColor(
                                this,
                                R.color.color_6b7280
                            )
                        )
                        textView.textSize = 12f
                        textView.gravity = Gravity.CENTER_VERTICAL or Gravity.LEFT
                        textView.setPadding(padding, 0, dipPadding, 0)
                        textView.layoutParams = LinearLayout.LayoutParams(
                            width_product_name,
                            LinearLayout.LayoutParams.MATCH_PARENT
                        )
                        ll_list_title.addView(textView)
                    }
                    it.field == "owed_amount" -> {
                        val textView = TextView(this)
                        textView.text = "欠款金额"
                        textView.setTextColor(
                            ContextCompat.getColor(
                                this,
                                R.color.color_6b7280
                            )
                        )
                        textView.textSize = 12f
                        textView.gravity = Gravity.CENTER_VERTICAL or Gravity.RIGHT
                        textView.setPadding(padding, 0, dipPadding, 0)
                        textView.layoutParams = LinearLayout.LayoutParams(
                            width_amount,
                            LinearLayout.LayoutParams.MATCH_PARENT
                        )
                        ll_list_title.addView(textView)
                    }
                }
            }
        }

        // payed_amount adds no header cell. It only toggles the separate order-amount column and
        // its divider, which hold the per-order amount cells built in getCustomerReceiptsDetail.
        if (customSetList.indexOfFirst {
                it.is_show == "1" && it.field == "payed_amount"
            } != -1
        ) {
            view_line_order_amount.visibility = View.VISIBLE
            ll_order_amount_label.visibility = View.VISIBLE
        } else {
            view_line_order_amount.visibility = View.GONE
            ll_order_amount_label.visibility = View.GONE
        }
    }

    private fun getCustomerReceiptsDetail() {
        // Loads the receipt and writes every view on this screen from it. It also replaces the
        // adapter rows, the amount column and the image list, and may start the countdown.
        FinanceService.getCustomerReceiptsDetail(receiptId)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<CustomerReceiptsDetail>() {
                override fun onSucceed(t: CustomerReceiptsDetail?) {
                    detail = t
                    detail?.also { data ->
                        var isOnline: Boolean =
                            NumberUtils.toLong(data.expire_time) * 1000 - System.currentTimeMillis() > 0L
                        //显示在线支付标识
                        ll_online_pay.visibility = if (isOnline) View.VISIBLE else View.GONE
                        ll_continue.visibility = if (isOnline) View.VISIBLE else View.GONE
                        // The online badge depends only on is_online_order, not on whether the
                        // payment window is still open.
                        iv_online_pay.visibility = if(data.is_online_order == "1") View.VISIBLE else View.GONE
                        rl_share.visibility = View.VISIBLE

                        if (isOnline) {
                            SpanUtil.setTextSizeSpanContainTag(    //实付金额
                                activity,
                                tv_continue_amount,
                                "${formatMoneyText(
                                    NumberUtils.toStringDecimal(data.amount_received)
                                )}元",
                                "元",
                                14f
                            )
                            // The duration is the remaining milliseconds worked out again here,
                            // and it ticks once per 1000 ms.
                            peterTimeCountTimer = PeterTimeCountTimer(
                                NumberUtils.toLong(data.expire_time) * 1000 - System.currentTimeMillis(),
                                1000L
                            )
                            peterTimeCountTimer?.setOnTimerProgressListener { millisUntilFinished ->
                                val hours = millisUntilFinished / (1000 * 60 * 60)
                                val minutes =
                                    millisUntilFinished % (1000 * 60 * 60) / (1000 * 60)
                                val seconds = millisUntilFinished % (1000 * 60) / 1000
                                val time =
                                    "${if (hours >= 10) hours else "0$hours"}:${if (minutes >= 10) minutes else "0$minutes"}:${if (seconds >= 10) seconds else "0$seconds"}"
                                tv_timer.text = time
                            }
                            // When the window runs out, the screen closes rather than showing a
                            // receipt that can no longer be paid.
                            peterTimeCountTimer?.setOnTimerFinishListener {
                                tv_timer.text = "00:00:00"
                                finish()
                            }
                            peterTimeCountTimer?.start()
                        }

                        tv_custom_name.text = data.custom_name
                        tv_tdate.text = data.tdate
                        tv_amount_receivable.text =
                            NumberUtils.toStringDecimal(data.amount_receivable) + "元"
                        tv_advance_receipt.text =
                            NumberUtils.toStringDecimal(data.prepare_receipt_amount) + "元"

                        tv_amount_discount.text = NumberUtils.toStringDecimal(data.discount_amount) + "元"
                        // Received amount with a "元" suffix. The tag "元" and 14f go to SpanUtil so
                        // that suffix is sized apart from the number.
                        SpanUtil.setTextSizeSpanContainTag(
                            this@CustomerReceiptsDetailNewActivity,
                            tv_amount_received,
                            "${formatMoneyText(
                                NumberUtils.toStringDecimal(data.amount_received),
                                false,
                                1f,
                                false
                            )}元",
                            "元",
                            14f
                        )

                        // Joins the payment accounts as "name(amount元)", separated by "/" with
                        // none after the last. Two accounts give "A(x元)/B(y元)". An empty or null
                        // list leaves tv_account_name unchanged.
                        val builder = java.lang.StringBuilder()
                        data.receipt_detail?.forEachIndexed { index, account ->
                            builder.append(account.account_name)
                                .append("(")
                                .append(NumberUtils.toStringDecimal(account.amount))
                                .append("元)")
                            if (index != (data.receipt_detail?.size ?: 0) - 1) builder.append("/")
                        }
                        if (builder.isNotEmpty()) {
                            tv_account_name.text = builder.toString()
                        }
                        //1：开启了销售提成配置
                        if ("1" == SpUtils.get(
                                "sp_shop_settings",
                                ShopSetEntity::class.java
                            ).is_show_sell_fee()
                        ) {
                            ll_sales_fee.visibility = View.VISIBLE
                            tv_sale_fee_amount.text =
                                NumberUtils.toStringDecimal(data.total_service_amount) + "元"
                        } else {
                            ll_sales_fee.visibility = View.GONE
                        }

                        // Shown only when the receipt created an "other receivable" from an
                        // overpayment. It then exposes that amount and order number, and the
                        // other-detail link reads other_receivable_id.
                        if (data.is_other_receipt == "1") {
                            ll_other_info.visibility = View.VISIBLE
                            tv_other_amount.text =
                                "${formatMoneyText(
                                    NumberUtils.toStringDecimal(data.other_receivable_amount),
                                    false,
                                    1f,
                                    false
                                )}元"
                            tv_other_order_no.text = data.other_receivable_order_no
                        } else {
                            ll_other_info.visibility = View.GONE
                        }

                        // Each order is added both as an adapter row and as a 92x48 dp amount cell
                        // in ll_order_detail_amount. The two columns line up only because both are
                        // filled in the same order from the same list.
                        customerReceiptsDetailAdapter?.data?.clear()
                        ll_order_detail_amount.removeAllViews()
                        data.order_list?.forEach { order ->
                            customerReceiptsDetailAdapter?.data?.add(order)
                            LinearLayout.LayoutParams(
                                SizeUtils.dp2px(92f),
                                SizeUtils.dp2px(48f)
                            ).let { params ->
                                val textView = TextView(this@CustomerReceiptsDetailNewActivity)
                                textView.text = NumberUtils.toStringDecimal(order.amount)
                                textView.setTextColor(
                                    ContextCompat.getColor(
                                        this@CustomerReceiptsDetailNewActivity,
                                        R.color.color_line_title
                                    )
                                )
                                textView.textSize = 14f
                                textView.paint.isFakeBoldText = true
                                textView.gravity = Gravity.CENTER_VERTICAL or Gravity.RIGHT
                                textView.setPadding(
                                    SizeUtils.dp2px(8f),
                                    0,
                                    SizeUtils.dp2px(8f),
                                    0
                                )
                                textView.layoutParams = params
                                ll_order_detail_amount.addView(textView)

                                // The amount cell jumps the same way as a row tap and is inert
                                // when deal_type_id is empty.
                                textView.setOnClickListener {
                                    if (!TextUtils.isEmpty(order.deal_type_id)) {
                                        OrderJumpUtils.jump(
                                            this@CustomerReceiptsDetailNewActivity,
                                            order.deal_type_id,
                                            order.old_order_id
                                        )
                                    }
                                }
                            }
                        }
                        customerReceiptsDetailAdapter?.notifyDataSetChanged()

                        tv_note.text = data.note.toTransform()

                        // With no images the grid is only hidden; uploadImageList keeps any
                        // earlier entries.
                        if (data.images.isNullOrEmpty()) {
                            rcy_image.visibility = View.GONE
                        } else {
                            rcy_image.visibility = View.VISIBLE
                            uploadImageList.clear()
                            data.images?.forEach { image ->
                                image.path = image.url
                                image.localPath = ""
                                uploadImageList.add(image)
                            }
                            uploadImageAdapter?.notifyDataSetChanged()
                        }

                        tv_shop_name.text = data.shop_name
                        tv_receipt_user_name.text = data.receipt_user_name
                        tv_receipt_type.text = data.receipt_type_name
                        tv_order_no.text = data.order_no
                        tv_create_time.text = data.create_time
                    }
                }

                // Gives HttpObserver this activity as the context to use while the request runs.
                override fun showProgressDialog(): Context {
                    return this@CustomerReceiptsDetailNewActivity
                }
            })
    }

    private fun showRevokeDialog() {
        // The message is chosen by priority: a paid online order comes first, then a linked other
        // receivable, then a plain void prompt. Title and button labels switch on is_other_receipt
        // alone. Any confirm calls requestInvalid.
        val desc1 = if (detail?.is_online_order == "1" && detail?.pay_status == "1") {
            "在线支付的订单撤销后支付款将原路退回，是否撤销该订单？"
        } else if (detail?.is_other_receipt == "1") {
            "该单已关联其他应收单，是否同步撤销？"
        } else {
            "是否作废该收款单？"
        }

        val title = if (detail?.is_other_receipt == "1") {
            "是否撤销其他应收单"
        } else {
            ""
        }
        val leftName = if (detail?.is_other_receipt == "1") {
            "确定撤销"
        } else {
            "确定"
        }
        val rightName = if (detail?.is_other_receipt == "1") {
            "不撤销"
        } else {
            "取消"
        }
        val dialog =
            CommonConfirmDialog.newInstance(title, desc1, false, 0, leftName, rightName)
        dialog.setOnClickListener(object : CommonConfirmDialog.OnClickListener {
            override fun onConfirm() {
                requestInvalid()
                dialog.dismiss()
            }
        })
        dialog.show(supportFragmentManager, "common")
    }

    // Same confirm flow as showRevokeDialog but with fixed text about a linked advance-receipt
    // order. Confirming calls the same revoke request.
    private fun showRevokePrepareOrderDialog() {
        val desc1 = "该单已关联预收款单，是否同步撤销？"
        val title = "是否撤销预收款单？"
        val leftName = "确定撤销"
        val rightName = "不撤销"
        val dialog =
            CommonConfirmDialog.newInstance(title, desc1, false, 0, leftName, rightName)
        dialog.setOnClickListener(object : CommonConfirmDialog.OnClickListener {
            override fun onConfirm() {
                requestInvalid()
                dialog.dismiss()
            }
        })
        dialog.show(supportFragmentManager, "common")
    }

    // On success it sets RESULT_OK so a caller that used start() for a result can refresh, then
    // closes the screen.
    private fun requestInvalid() {
        CustomerService.revokeReceipts(receiptId)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<Any?>() {
                override fun onSucceed(t: Any?) {
                    setResult(Activity.RESULT_OK)
                    finish()
                }

                override fun showProgressDialog(): Context {
                    return activity
                }
            })
    }

    // Blocks a second cloud print request while one is in flight. It is cleared in onFinish.
    private var cloudPrintFlag = false

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // After the column settings are saved, only the settings are reloaded (getSet(false)) and
        // the current rows are redrawn without fetching the receipt again.
        if (resultCode == Activity.RESULT_OK
            && requestCode == Constant.REQUEST_CODE_FOR_CUSTOM_SETTING
        ) {
            getSet(false)
        } else if (requestCode == Constant.REQUEST_SETTING_PRINTER && resultCode == Activity.RESULT_OK) {
            // The printer settings screen sets this flag when it began a connection, so the print
            // is retried right away.
            if (data?.getBooleanExtra("intent_printer_connecting", false) == true) {
                judgementConnection()
            }
        }
    }

    // Reacts only when the stored printer type is "B". The UI work is posted with runOnUiThread,
    // and state 1 is the success case that triggers printing.
    override fun printerObserverCallback(printerInterface: PrinterInterface<*>?, state: Int) {
        if (TextUtils.isEmpty(SpUtils.getString("sp_printer_type"))) return
        if (SpUtils.getString("sp_printer_type") != "B") return

        runOnUiThread(Runnable {
            if (state == 1) { // 连接成功
                ToastUtils.show("连接成功！")
                judgementConnection()
            } else {
                ToastUtils.show("连接失败")
            }
        })
    }

    private fun judgementConnection() {
        // "E" means a cloud printer: without a saved cloud printer id the settings screen opens,
        // otherwise the server prints. Any other type must pass the Bluetooth adapter and device
        // check. "C" and "B" then print the loaded detail, and other types show a toast. Nothing
        // prints while detail is null.
        val printerType: String? = SpUtils.getString("sp_printer_type")
        // 云打印机
        if ("E" == printerType) {
            // 没有配置打印机
            if (TextUtils.isEmpty(SpUtils.getString("sp_cloud_printer_id"))) {
                SettingsPrinterActivity.startActivity(this)
                return
            }
            // 云打印
            receiptXpPrint()
            return
        }

        val btAdapter: BluetoothAdapter? = BluetoothUtil.getBTAdapter()
        val device: BluetoothDevice? = BluetoothUtil.getDevice(btAdapter)
        // 判断蓝牙适配器和打印机连接
        if (PrintManyUtil.checkBluetoothEnable(activity, btAdapter, device)) {
            // bluetooth local printer
            when (printerType) {
                "C" -> {
                    detail?.let {
                        PrintManyUtil.printfReceipt(activity, printerType, it)
                    }
                }
                "B" -> {
                    detail?.let {
                        PrintManyUtil.printfReceiptRD(activity, it)
                    }
                }
                else -> {
                    ToastUtils.show("不支持的打印机类型")
                }
            }
        }
    }

    private fun receiptXpPrint() {
        // Only the guard flag changes locally. The print itself is requested by receipt id and
        // nothing is done with the response.
        if (cloudPrintFlag) {
            return
        }
        cloudPrintFlag = true
        PrintService.receiptXpPrint(receiptId)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<Any?>() {
                override fun onSucceed(t: Any?) {

                }

                override fun onFinish() {
                    cloudPrintFlag = false
                }
            })
    }

    // Data read back from the printer is not used on this screen.
    override fun printerReadMsgCallback(printerInterface: PrinterInterface<*>?, p1: ByteArray?) {

    }

    override fun onStart() {
        super.onStart()
        // Registered only while visible, so connection callbacks that arrive while stopped never
        // trigger printing here.
        PrinterObserverManager.getInstance().add(this) //添加连接状态监听
    }

    override fun onStop() {
        super.onStop()
        PrinterObserverManager.getInstance().remove(this)//移除连接状态监听
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the countdown so its finish callback cannot close the screen or touch views
        // after destruction.
        peterTimeCountTimer?.cancel()
    }

    private fun shareReceiptOrder() {
        // Asks the server for share content, a title and a base64 image, and passes them with
        // receiptId to ShareUtil.
        FinanceService.shareReceiptOrder(receiptId)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<Share>() {
                override fun onSucceed(t: Share?) {
                    ShareUtil.shareReceiptOrderProgram(t?.title, t?.image_base64, receiptId)
                }

                override fun showProgressDialog(): Context {
                    return this@CustomerReceiptsDetailNewActivity
                }
            })
    }

}
