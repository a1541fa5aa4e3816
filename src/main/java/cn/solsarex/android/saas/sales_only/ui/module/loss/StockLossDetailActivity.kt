/*
 * Shows one stock-loss document, fetched by the id passed in the intent, and lets the user revoke
 * it, copy it into a new document, print it and view its voucher images. Loading is a chain:
 * onLoad checks the cost-price permission, and that request's success or failure triggers the
 * detail request, whose result updateView binds to the screen. The loaded detail, the goods
 * adapter, the image list and the cloud-print flag are shared between these steps. Printing
 * branches on the stored printer type. Printer settings results, printer observer callbacks and
 * printer events can all re-enter print() or dismiss the connecting dialog.
 */
package cn.solsarex.android.saas.sales_only.ui.module.loss

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.mvp.IPageView
import cn.solsarex.android.common.ui.activity.toolbar.ProgressActivity
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.GoodsItem
import cn.solsarex.android.saas.sales_only.entity.StockLossDetail
import cn.solsarex.android.saas.sales_only.entity.UploadImageEntity
import cn.solsarex.android.saas.sales_only.entity.Warehouse
import cn.solsarex.android.saas.sales_only.event.Event
import cn.solsarex.android.saas.sales_only.service.PrintService
import cn.solsarex.android.saas.sales_only.service.StockLossService
import cn.solsarex.android.saas.sales_only.ui.module.printf.SettingsPrinterActivity
import cn.solsarex.android.saas.sales_only.ui.view.pop.StockMenuSelectPop
import cn.solsarex.android.saas.sales_only.ui.widget.StockLossGoodsAdapter
import cn.solsarex.android.saas.sales_only.ui.widget.UploadImageCommonAdapter
import cn.solsarex.android.saas.sales_only.util.HttpObserver
import cn.solsarex.android.saas.sales_only.util.SpanUtil
import cn.solsarex.android.saas.sales_only.util.UploadImageUtils
import cn.solsarex.android.saas.sales_only.util.engine.GlideEngine
import cn.solsarex.android.saas.sales_only.util.printer.PrintManyUtil

import com.afollestad.materialdialogs.MaterialDialog
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.rt.printerlibrary.connect.PrinterInterface
import com.rt.printerlibrary.observer.PrinterObserver
import com.rt.printerlibrary.observer.PrinterObserverManager

class StockLossDetailActivity : ProgressActivity(), PrinterObserver {

    /**
     * Read from the "id" extra in onInit and passed unchanged to the detail, revoke and
     * cloud-print requests; it is null if the extra is absent.
     */
    private var id : String? = null

    /**
     * Holds the last successfully loaded document and stays null until then, so the copy menu and
     * the B and C print branches do nothing before the first load.
     */
    var detail : StockLossDetail? = null
    /**
     * Created in onInit; in this class it is only ever dismissed, by the printer callback and by
     * printer events.
     */
    private var progressDialog: ProgressDialog? = null
    lateinit var viewToolbar : View

    /**
     * The adapter is built on this list, but updateView later gives the adapter a fresh copy of
     * the products through setNewData instead of filling this list.
     */
    private val goodsList : ArrayList<GoodsItem> = arrayListOf()
    private val goodsAdapter = StockLossGoodsAdapter(goodsList)
    /**
     * Starts as true, so if the permission check fails the total amount is still shown.
     */
    private var isShowCostPrice = true

    /**
     * Guards against overlapping cloud-print requests: it is set before the request and cleared
     * when the request finishes.
     */
    private var cloudPrintFlag = false // 云打印标记

    /**
     * This one list is both shown and edited by the image grid; updateView rebuilds it from the
     * detail's images and the delete click removes from it in place.
     */
    private var uploadImageList = arrayListOf<UploadImageEntity>() // 上传凭证的图片列表
    private var uploadImageAdapter: UploadImageCommonAdapter? = null
    private var selectImage = arrayListOf<LocalMedia>() // 外层选择的图片列表

    override fun getContentResId(): Int {
        return R.layout.activity_stock_loss_detail
    }

    override fun onInit(savedInstanceState: Bundle?) {
        setToolbarTitle("报损单")
        initToolbarView()
        id = intent.getStringExtra("id")

        val listLayout: LinearLayout = findViewById(R.id.vg_product_detail)
        listLayout.visibility = View.VISIBLE

        val addTextView: TextView = findViewById(R.id.tv_product_add)
        addTextView.visibility = View.GONE

        val recyclerView: RecyclerView = findViewById(R.id.rv_product)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = goodsAdapter

        val revokeButton: AppCompatButton = findViewById(R.id.btn_revoke)
        revokeButton.setOnClickListener {
            showRevokeDialog()
        }

        progressDialog = ProgressDialog(activity)
        progressDialog?.setMessage(activity.resources.getString(R.string.connecting))
        progressDialog?.isIndeterminate = false
        progressDialog?.setCanceledOnTouchOutside(false)
        // Registration is paired with removal in onStop and re-adding in onRestart, so printer
        // callbacks arrive only between those points.
        PrinterObserverManager.getInstance().add(this)

        // 上传凭证的图片列表
        val rvPic: RecyclerView = findViewById(R.id.rv_pic)
        rvPic.layoutManager = GridLayoutManager(
            this,
            3
        )
        uploadImageAdapter = UploadImageCommonAdapter(uploadImageList)
        rvPic.adapter = uploadImageAdapter
        // Only clicks on these two child views reach the child-click listener below.
        uploadImageAdapter?.addChildClickViewIds(R.id.iv_delete, R.id.iv_add)
        uploadImageAdapter?.setOnItemChildClickListener { adapter, view, i ->
            val vId = view.id
            when (vId) {
                R.id.iv_add -> {
                    // Receives the same list instance that backs the grid.
                    UploadImageUtils.showPermissionDialog(this, uploadImageList)
                }
                R.id.iv_delete -> {
                    // i is the adapter position; the item is removed in place and the whole grid
                    // is redrawn.
                    uploadImageList.removeAt(i)
                    uploadImageAdapter?.notifyDataSetChanged()
                }
            }
        }
        uploadImageAdapter?.setOnItemClickListener { adapter, view, i ->
            val tempSelectImages: ArrayList<LocalMedia> = arrayListOf()
            uploadImageList.forEach {
                if (!it.path.isNullOrEmpty()) {
                    tempSelectImages.add(LocalMedia().apply {
                        path = it.path
                    })
                }
            }
            // A position at or beyond the number of previewable images, e.g. i=2 when two entries
            // have paths, opens no preview.
            if (i < tempSelectImages.size) {
                PictureSelector.create(this@StockLossDetailActivity)
                    .openPreview()
                    .setImageEngine(GlideEngine.createGlideEngine())
                    .startActivityPreview(i, false, tempSelectImages)
            }

        }
    }

    override fun onLoad() {
        // Starts the load chain: the permission check first, then the detail.
        checkShowStockPriceAuth()
    }

    override fun isOpenResumeLoad(): Boolean {
        return false
    }

    private fun initToolbarView() {
        // Inflated with no parent; it is installed as the toolbar by setToolbarContainer at the
        // end of this method.
        viewToolbar = LayoutInflater.from(this).inflate(R.layout.view_toolbar_stock_loss_detail, null)

        val tvTitle: TextView = viewToolbar.findViewById(R.id.tv_toolbar_title)
        val ivPrint: ImageView = viewToolbar.findViewById(R.id.iv_print)
        val ivAdd: ImageView = viewToolbar.findViewById(R.id.iv_add)

        tvTitle.text = "报损单详情"

        viewToolbar.findViewById<View>(R.id.iv_back).setOnClickListener {
            finish()
        }

        ivPrint.setOnClickListener {
            print()
        }

        ivAdd.setOnClickListener {
            val popupWindow = StockMenuSelectPop(this@StockLossDetailActivity, false)
            popupWindow.setOnClickListener(object : StockMenuSelectPop.OnClickListener {
                override fun OnClick(state: Int) {
                    // State 0 opens an empty add screen and 1 copies this document; any other
                    // value is ignored.
                    when (state) {
                        // 新增
                        0 -> {
                            startActivity(Intent(activity, StockLossAddActivity::class.java))
                            finish()
                        }
                        // 复制
                        1 -> {
                            // The local copy of the mutable property allows the smart cast to
                            // non-null inside the block.
                            val detail = detail
                            if (detail != null) {
                                val products = arrayListOf<GoodsItem>()
                                // Products are copied into a new list, so the add screen does not
                                // receive this document's list itself.
                                detail.products?.let { products.addAll(it) }
                                // Passes warehouse, date, note, applicant and products; the order
                                // number, state and images are not carried over.
                                StockLossAddActivity.startForCopy(
                                    this@StockLossDetailActivity,
                                    Warehouse(detail.warehouse_id, detail.warehouse_name),
                                    products,
                                    detail.tdate,
                                    detail.note,
                                    detail.applicant_id,
                                    detail.applicant_user_name
                                )
                                // Finishing means the back button will not return to this detail.
                                finish()
                            }
                        }
                    }
                }
            })
            popupWindow.show(viewToolbar)
        }
        setToolbarContainer(viewToolbar, false)
    }

    /**
     * 检查查看进价权限
     */
    private fun checkShowStockPriceAuth() {
        StockLossService.checkShowStockPriceAuth()
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<String>() {
                override fun onSucceed(isStockPriceAuth: String?) {
                    // Only the exact string "1" grants the permission; null or any other value
                    // hides the cost price.
                    isShowCostPrice = isStockPriceAuth == "1"
                    goodsAdapter.isShowCostPrice = isShowCostPrice
                    getStockLossDetailData()
                }

                // On failure the detail still loads, with isShowCostPrice left at its previous
                // value and the adapter's flag not set.
                override fun onFailed(e: Throwable, errMsg: String) {
                    super.onFailed(e, errMsg)
                    getStockLossDetailData()
                }
            })
    }

    /**
     * 获取报损单详情
     */
    private fun getStockLossDetailData() {
        StockLossService.getStockLossDetailData(id)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<StockLossDetail>() {
                override fun onSucceed(data: StockLossDetail?) {
                    // A null result leaves both the detail and the screen unchanged.
                    if (data != null) {
                        detail = data
                        updateView(data)
                    }
                }

                override fun showPageView(): IPageView {
                    return this@StockLossDetailActivity
                }
            })
    }

    /**
     * 数据绑定
     */
    private fun updateView(detail : StockLossDetail) {
        val stateTextView: TextView = findViewById(R.id.tv_state)
        stateTextView.text = detail.stateText

        val orderNoTextView: TextView = findViewById(R.id.tv_order_no)
        orderNoTextView.text = String.format("单号：%s", detail.order_no)

        val warehouseTextView: TextView = findViewById(R.id.tv_warehouse)
        warehouseTextView.text = detail.warehouse_name

        val dateTextView: TextView = findViewById(R.id.tv_date)
        dateTextView.text = detail.tdate

        val applicantTextView: TextView = findViewById(R.id.tv_applicant)
        applicantTextView.text = detail.applicant_user_name

        val noteEditText: EditText = findViewById(R.id.et_note)
        noteEditText.setText(detail.note)

        // The count shown below is the number of product lines, e.g. three lines give "报损商品：3",
        // not the summed quantities.
        goodsAdapter.setNewData(detail.products.toMutableList())

        val lossCountTextView : TextView = findViewById(R.id.tv_loss_count)
        lossCountTextView.text = String.format("报损商品：%s", detail.products.size)

        if (isShowCostPrice) {
            val totalAmountTextView : TextView = findViewById(R.id.tv_total_amount)
            // The amount is formatted by NumberUtils.toStringDecimal, and SpanUtil applies the two
            // styles split at the "¥" sign.
            SpanUtil.setOrderNoDataTextColor(this, totalAmountTextView, String.format("合计金额：¥%s", NumberUtils.toStringDecimal(detail.total_amount)), "¥", R.style.tvStyleThree, R.style.tvStyleSeven)
        } else {
            val totalAmountTextView: TextView = findViewById(R.id.tv_total_amount)
            totalAmountTextView.text = "合计金额：-"
        }

        // The revoke button shows only when the actions list contains "REVOKE"; a null list hides
        // it.
        if (detail.actions?.contains("REVOKE") == true) {
            val revokeButton: AppCompatButton = findViewById(R.id.btn_revoke)
            revokeButton.visibility = View.VISIBLE
        } else {
            val revokeButton: AppCompatButton = findViewById(R.id.btn_revoke)
            revokeButton.visibility = View.GONE
        }


        // The list is cleared first so that a reload does not duplicate images.
        uploadImageList.clear()
        // 上传凭证
        if (detail.images.isNullOrEmpty() && detail.state != "3") {
            val rvPic: RecyclerView = findViewById(R.id.rv_pic)
            rvPic.visibility = View.GONE
            val tvPicTips: TextView = findViewById(R.id.tv_pic_tips)
            tvPicTips.visibility = View.GONE
        } else {
            val rvPic: RecyclerView = findViewById(R.id.rv_pic)
            rvPic.visibility = View.VISIBLE
            detail.images?.forEach {
                // Points path at the remote url and clears localPath, so display and preview use
                // the server copy.
                it.path = it.url
                it.localPath = ""
                uploadImageList.add(it)
            }
            uploadImageAdapter?.isEdit = detail.state == "3"
            uploadImageAdapter?.notifyDataSetChanged()
            val tvPicTips: TextView = findViewById(R.id.tv_pic_tips)
            tvPicTips.visibility = if (detail.state == "3") View.VISIBLE else View.GONE
        }

    }

    /**
     * 弹框
     */
    private fun showRevokeDialog() {
        // Revoke runs only from the positive button; dismissing or cancelling the dialog does
        // nothing.
        MaterialDialog.Builder(this)
            .title("提示")
            .content("单据撤销将撤销相应的库存、财务，且撤销后不能恢复，是否确认撤销该单据？")
            .positiveText("确定")
            .negativeText("取消")
            .onPositive { dialog, which ->
                revoke()
            }
            .show()
    }

    /**
     * 撤销
     */
    private fun revoke() {
        StockLossService.revoke(id)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<Any>() {
                override fun onSucceed(data: Any?) {
                    // On success the screen closes without reloading.
                    finish()
                }

                override fun showProgressDialog(): Context? {
                    return activity
                }
            })
    }

    /**
     * 打印
     */
    private fun print() {
        // With no printer type stored, it opens printer settings; onActivityResult retries print()
        // only if a printer then connected.
        if (TextUtils.isEmpty(SpUtils.getString("sp_printer_type"))) {
            ToastUtils.show("请选择打印机类型！")
            SettingsPrinterActivity.startActivity(activity,Constant.REQUEST_SETTING_PRINTER!!)
        } else if (SpUtils.getString("sp_printer_type") == "B") {
            // Types B and C print from the loaded detail and silently do nothing before it loads,
            // while E sends only the id to the server.
            detail?.let { PrintManyUtil.printStockLossRD(this@StockLossDetailActivity, it) }
        } else if (SpUtils.getString("sp_printer_type") == "C") {
            detail?.let { PrintManyUtil.printStockLoss(this@StockLossDetailActivity, it) }
        } else if ("E" == SpUtils.getString("sp_printer_type")) {
            stockLossXpPrint()
        } else {
            ToastUtils.show("不支持的打印机类型！")
        }
    }

    /**
     * 云打印
     */
    private fun stockLossXpPrint() {
        // Taps made while a request is pending return here without sending another.
        if (cloudPrintFlag) {
            return
        }
        cloudPrintFlag = true
        PrintService
            .stockLossXpPrint(id)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<Any?>() {
                override fun onSucceed(data: Any?) {}
                // Clearing the flag in onFinish allows printing again after the request ends.
                override fun onFinish() {
                    cloudPrintFlag = false
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            // Bluetooth enabled gives another print attempt; a refusal only shows a toast.
            Constant.REQUEST_ENABLE_BT-> if (resultCode == Activity.RESULT_OK) {
                print()
            } else {
                ToastUtils.show(R.string.open_bt_faile)
            }
            // Prints only when the settings screen returns intent_printer_connecting as true; a
            // null intent or false does nothing.
            Constant.REQUEST_SETTING_PRINTER-> if(null != data && data.getBooleanExtra("intent_printer_connecting", false)) {
                //选择打印机后连接打印机成功才执行打印,否则什么都不执行
                print()
            }
        }
    }

    override fun printerReadMsgCallback(printerInterface: PrinterInterface<*>?, bytes: ByteArray?) {}

    /**
     * Does nothing when no printer type is stored; UI work is posted to the main thread with
     * runOnUiThread. Status 1 shows success and prints again, and any other status shows a failure
     * toast.
     */
    override fun printerObserverCallback(printerInterface: PrinterInterface<*>?, status: Int) {
        if (TextUtils.isEmpty(SpUtils.getString("sp_printer_type"))) {
            return
        }
        runOnUiThread {
            progressDialog?.dismiss()
            if (status == 1) {
                ToastUtils.showShort("连接成功！")
                print()
            } else {
                ToastUtils.showShort("连接失败")
            }
        }
    }

    /**
     * Only events with code 1 are handled: msg 292 shows a toast, reopens printer settings and
     * dismisses the dialog; 295 only dismisses it; 296 reopens settings and dismisses it. Any
     * other msg is ignored.
     */
    fun onEventMainThread(event: Event) {
        if (event.code == 1) {
            if (event.msg == 292) {
                ToastUtils.show("连接失败,请重新")
                //重新配置打印机
                SettingsPrinterActivity.startActivity(activity, Constant.REQUEST_SETTING_PRINTER!!)
                if (progressDialog != null) {
                    progressDialog?.dismiss()
                }
            } else if (event.msg == 295) {
                if (progressDialog != null) {
                    progressDialog?.dismiss()
                }
            } else if (event.msg == 296) {
                SettingsPrinterActivity.startActivity(activity, Constant.REQUEST_SETTING_PRINTER!!)
                if (progressDialog != null) {
                    progressDialog?.dismiss()
                }
            }
        }
    }

    override fun onStop() {
        // Removed before the activity stops and re-added in onRestart, so a stopped screen does
        // not react to printer status.
        PrinterObserverManager.getInstance().remove(this)
        super.onStop()
    }

    override fun onRestart() {
        super.onRestart()
        PrinterObserverManager.getInstance().add(this)
    }

    companion object {
        /**
         * The context must be an Activity, because it is cast before startActivity is called; the
         * id becomes the "id" extra that onInit reads.
         */
        fun start(context: Context, id: String)  {
            var intent = Intent(context, StockLossDetailActivity::class.java)
            intent.putExtra("id", id)
            (context as Activity).startActivity(intent)

        }
    }
}
