/*
 * Shows one sales return order, loaded by the id passed to start, and lets the user act on it
 * according to its state and the server's actions list. load fills the shared lists returnList,
 * boxList with plasticBoxMap, and uploadImageList, then sets which controls are editable; every
 * later edit changes those lists in place and then calls setTotalInfo and countOweAmount to redraw
 * the totals and the arrears. Saving, modifying, deleting and revoking turn the lists into request
 * params, share the single mSubmitFlag guard and, except delete, which closes the screen, reload
 * the order when they succeed. Printing goes through judgeConnection, which picks a path from the
 * Sunmi mode flag or the stored printer type; connection results come back through EventBus events
 * and PrinterObserver callbacks, which are registered in onInit and dropped in the lifecycle
 * methods at the end.
 */
package cn.solsarex.android.saas.sales_only.ui.module.returnx

import android.app.Activity
import android.app.DatePickerDialog
import android.app.ProgressDialog
import android.bluetooth.BluetoothDevice
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.toolbar.ProgressActivity
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.UploadImageParams
import cn.solsarex.android.saas.sales_only.entity.Account
import cn.solsarex.android.saas.sales_only.entity.GoodsReturnItem
import cn.solsarex.android.saas.sales_only.entity.GoodsReturnParams
import cn.solsarex.android.saas.sales_only.entity.PlasticBox
import cn.solsarex.android.saas.sales_only.entity.PlasticBoxParams
import cn.solsarex.android.saas.sales_only.entity.ReturnModifyParams
import cn.solsarex.android.saas.sales_only.entity.ReturnReason
import cn.solsarex.android.saas.sales_only.entity.SalesOrderReturn
import cn.solsarex.android.saas.sales_only.entity.SalesOrderReturnParams
import cn.solsarex.android.saas.sales_only.entity.Share
import cn.solsarex.android.saas.sales_only.entity.UploadImageEntity
import cn.solsarex.android.saas.sales_only.event.Event
import cn.solsarex.android.saas.sales_only.service.PrintService
import cn.solsarex.android.saas.sales_only.service.SalesReturnOrderService
import cn.solsarex.android.saas.sales_only.service.UploadService
import cn.solsarex.android.saas.sales_only.ui.module.common.AccountListActivity
import cn.solsarex.android.saas.sales_only.ui.module.home.PlasticBoxListActivity
import cn.solsarex.android.saas.sales_only.ui.module.printf.SettingsPrinterActivity
import cn.solsarex.android.saas.sales_only.ui.widget.SalesOrderReturnItemAdapter
import cn.solsarex.android.saas.sales_only.ui.widget.SalesReturnBoxAdapter
import cn.solsarex.android.saas.sales_only.ui.widget.UploadImageCommonAdapter
import cn.solsarex.android.saas.sales_only.util.FloorValueFilter
import cn.solsarex.android.saas.sales_only.util.HttpObserver
import cn.solsarex.android.saas.sales_only.util.ShareUtil
import cn.solsarex.android.saas.sales_only.util.SummiPrintfHelper
import cn.solsarex.android.saas.sales_only.util.SystemSettingsUtils
import cn.solsarex.android.saas.sales_only.util.TransformUtil
import cn.solsarex.android.saas.sales_only.util.UnitUtils
import cn.solsarex.android.saas.sales_only.util.UploadImageUtils
import cn.solsarex.android.saas.sales_only.util.engine.GlideEngine
import cn.solsarex.android.saas.sales_only.util.keyboard.sales_return.KeyboardHelperSaleReturn
import cn.solsarex.android.saas.sales_only.util.printer.HtmlUtils
import cn.solsarex.android.saas.sales_only.util.printer.PrintManyUtil
import cn.solsarex.android.saas.sales_only.util.sunmi.SunmiUtil

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.entity.LocalMedia
import com.rt.printerlibrary.connect.PrinterInterface
import com.rt.printerlibrary.observer.PrinterObserver
import com.rt.printerlibrary.observer.PrinterObserverManager

import de.greenrobot.event.EventBus

import kotlinx.android.synthetic.main.activity_sales_return_order_detail.*

import java.io.File
import java.io.Serializable
import java.math.BigDecimal
import java.util.Calendar

import woyou.aidlservice.jiuiv5.IWoyouService

/**
 * Implements PrinterObserver so the printer library can report connection changes through
 * printerObserverCallback while this screen is registered with PrinterObserverManager.
 */
class SalesReturnOrderDetailActivity : ProgressActivity(), PrinterObserver {

    companion object {
        /**
         * Does nothing when context is null; the id travels under the "object_id" extra, which
         * onInit reads back into salesReturnOrderId.
         */
        fun start(context: Context?, objectId: String?) {
            if (context == null) return
            val intent = Intent(context, SalesReturnOrderDetailActivity::class.java)
            intent.putExtra("object_id", objectId)
            context?.startActivity(intent)
        }
    }

    override fun getContentResId() = R.layout.activity_sales_return_order_detail

    /**
     * Returns false; after the first load, this screen reloads only through the explicit onLoad
     * calls made after a save, modify or revoke succeeds.
     */
    override fun isOpenResumeLoad() = false

    /**
     * Built in onInit and dismissed by the printer event handler and the connection callback.
     */
    private var progressDialog: ProgressDialog? = null

    /**
     * Read from the intent in onInit; load and revoke turn a null into "", while delete, share and
     * the print requests receive it as it is.
     */
    private var salesReturnOrderId: String? = null

    private lateinit var toolbarTitle: TextView

    private lateinit var toolbarMore: TextView

    /**
     * The same list instance backs salesOrderReturnItemAdapter, so removing or replacing entries
     * here and then calling notifyDataSetChanged is all the adapter needs; it is also the source
     * for every total and for both param builders.
     */
    private var returnList: ArrayList<GoodsReturnItem> = arrayListOf()

    private val salesOrderReturnItemAdapter by lazy {
        SalesOrderReturnItemAdapter(this, returnList)
    }

    /**
     * An empty or null value means no account is chosen; "0" is shown with the credit label and
     * forces a paid amount of "0" in both param builders. It is set by load and by the account
     * picker result.
     */
    var accountId: String? = null

    private var totalPrice = 0.0

    private var totalAmount = 0.0

    /**
     * Holds the last text returned by print(), so the event handler can print it again for
     * messages 291 and 293.
     */
    private var printContent: String = ""

    var device: BluetoothDevice? = null

    /**
     * Set when the print service binds and cleared when it disconnects; until then print_sunmi
     * passes null to SunmiUtil.
     */
    var woyouService: IWoyouService? = null

    /**
     * One in-flight guard shared by delete, save, modify and revoke, so only one of these requests
     * runs at a time; each clears it in onFinish.
     */
    private var mSubmitFlag = false

    /**
     * Rebuilt from the loaded order and handed to the reason picker; its reasonId and desc go into
     * the save params.
     */
    private var returnReason: ReturnReason? = null

    /**
     * Kept in step with plasticBoxMap: the list feeds boxAdapter in display order, while the map,
     * keyed by metarial_id, is what is sent to and read back from the box picker.
     */
    private val boxList = arrayListOf<PlasticBox>()

    /**
     * Because it is keyed by metarial_id, two boxes with the same id collapse into one entry here
     * even when the list still holds both.
     */
    private var plasticBoxMap: HashMap<String, PlasticBox> = hashMapOf()

    /**
     * Wraps the boxList instance at field initialisation, so the list must be changed in place and
     * never reassigned.
     */
    private val boxAdapter = SalesReturnBoxAdapter(boxList)

    /**
     * Holds both the server images from load and newly uploaded ones; only entries with a
     * non-empty filename reach the request params.
     */
    private var uploadImageList: ArrayList<UploadImageEntity> = arrayListOf()

    /**
     * The picker's last selection; uploadImageData walks it by index, one upload after another.
     */
    private var selectImage: ArrayList<LocalMedia> = arrayListOf()

    private var uploadImageAdapter: UploadImageCommonAdapter? = null

    /**
     * Guards sellReturnXpPrint against a second request while one is in flight; cleared in that
     * request's onFinish.
     */
    private var cloudPrintFlag = false

    /**
     * Only wires the screen here; it fetches no order data, and the views are filled when onLoad
     * runs load.
     */
    override fun onInit(savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)

        initSunmi()

        initToolBarView()

        salesReturnOrderId = intent.getStringExtra("object_id")

        // Only created and configured here; the printer event and observer callbacks are what
        // dismiss it.
        progressDialog = ProgressDialog(activity).apply {
            setMessage(activity.resources.getString(R.string.connecting))
            isIndeterminate = false
            setCanceledOnTouchOutside(false)
        }
        // Added here, removed in onStop, added again in onRestart and cleared in onDestroy, so
        // callbacks arrive only while the screen is visible.
        PrinterObserverManager.getInstance().add(this)

        goodsListView.adapter = salesOrderReturnItemAdapter

        salesOrderReturnItemAdapter.setItemClickListener(object : SalesOrderReturnItemAdapter.ItemClickListener {
            override fun onItemClick(view: View, position: Int) {
            }

            override fun onItemLongClick(view: View, position: Int) {
            }

            // The position is valid for returnList because the adapter shows that same list; the
            // totals are redrawn straight after the removal.
            override fun onItemSubViewClick(view: View, position: Int) {
                returnList.removeAt(position)
                salesOrderReturnItemAdapter.notifyDataSetChanged()
                setTotalInfo()
            }
        })

        // When the loaded order's state is "7", item clicks do nothing; otherwise the item opens
        // in the keyboard dialog.
        goodsListView.setOnItemClickListener { _, _, position, _ ->
            if (salesReturnOrder?.state == "7") {
                return@setOnItemClickListener
            }
            showGoodEditDialog(position)
        }

        //塑料筐
        tv_box_add.setOnClickListener {
            // Sends the current map so the picker receives the present selection; the reply is
            // handled under REQUEST_CODE_PLASTIC_BOX in onActivityResult.
            val intent = Intent(activity, PlasticBoxListActivity::class.java)
            intent.putExtra("intent_plastic_box", plasticBoxMap as Serializable)
            startActivityForResult(intent, Constant.REQUEST_CODE_PLASTIC_BOX)
        }
        rcy_box.adapter = boxAdapter
        rcy_box.layoutManager = LinearLayoutManager(this)
        boxAdapter.addChildClickViewIds(R.id.iv_delete)
        boxAdapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.iv_delete -> {
                    // Removes the box from both the map and the list so the two stay in step, then
                    // redraws the totals and the arrears.
                    val code = boxList[position].metarial_id
                    plasticBoxMap.remove(code)
                    boxList.removeAt(position)
                    boxAdapter.notifyDataSetChanged()
                    setTotalInfo()
                    countOweAmount()
                }
            }
        }
        //编辑塑料筐数量
        boxAdapter.setOnItemClickListener { _, _, position ->
            if (!boxAdapter.isCanEdit) {
                return@setOnItemClickListener
            }
            val box = boxList[position]
            // The dialog opens with the current count and does not accept empty input; the text is
            // stored as typed, and the totals parse it again through NumberUtils.
            MaterialDialog.Builder(this)
                .inputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
                .input(null, box.count, false) { _, input ->
                    box.count = input.toString()
                    boxAdapter.notifyDataSetChanged()
                    setTotalInfo()
                    countOweAmount()
                }
                .positiveText("确定")
                .negativeText("取消")
                .show()
        }

        // Limits the paid amount to two decimal places. On each change the arrears are total minus
        // paid: with a total of 100 and 120 typed, the arrears show -20.00 and a warning toast
        // appears, but the text stays.
        val filter = FloorValueFilter().setDigits(2)
        et_paid_amount.filters = arrayOf<InputFilter>(filter)
        et_paid_amount.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val arrears = NumberUtils.toDouble(getTotalPrice()) - NumberUtils.toDouble(et_paid_amount)
                tv_order_arrears.text = NumberUtils.toString(arrears, Constant.DEFAULT_SCALE)
                if (arrears < 0) {
                    ToastUtils.show("无效的实退金额，实退金额不能大于退款金额")
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        // Fills in the whole total, including boxes, as the paid amount, so the watcher above
        // drops the arrears to 0.
        tv_all_return.setOnClickListener {
            et_paid_amount.setText(NumberUtils.toString(getTotalPrice(), Constant.DEFAULT_SCALE))
        }
        vg_account.setOnClickListener {
            // isShowCredit lets the list offer the credit choice; the chosen Account is applied
            // under REQUEST_CODE_ACCOUNT_LIST.
            val intent = Intent(activity, AccountListActivity::class.java)
            intent.putExtra("isShowCredit", true)
            startActivityForResult(intent, Constant.REQUEST_CODE_ACCOUNT_LIST)
        }

        //选择单据日期
        vg_date.setOnClickListener {
            // The picker starts on today. Its month is zero-based, hence month + 1, and the format
            // pads month and day to two digits, so month index 0 day 5 becomes "01-05" after the
            // year.
            val calendar = Calendar.getInstance()
            DatePickerDialog(this, { _, year, month, dayOfMonth ->
                tv_order_date.text = String.format("%d-%02d-%02d", year, month + 1, dayOfMonth)
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
        }

        vg_return_reason.setOnClickListener {
            // Opens the reason picker with the current reason so it starts from that choice.
            ReturnReasonActivity.start(this, returnReason)
        }

        //上传图片
        rcy_image.layoutManager = GridLayoutManager(this, 3)
        // Shows images in a three-column grid; add and delete are child views of each cell.
        uploadImageAdapter = UploadImageCommonAdapter(uploadImageList)
        rcy_image.adapter = uploadImageAdapter
        uploadImageAdapter?.addChildClickViewIds(R.id.iv_delete, R.id.iv_add)
        uploadImageAdapter?.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.iv_add) {
                // The permission dialog receives the current list; the chosen pictures come back
                // under PictureConfig.CHOOSE_REQUEST.
                UploadImageUtils.showPermissionDialog(this, uploadImageList)
            } else if (view.id == R.id.iv_delete) {
                uploadImageList.removeAt(position)
                uploadImageAdapter?.notifyDataSetChanged()
            }
        }
        uploadImageAdapter?.setOnItemClickListener { adapter, view, position ->
            val data = arrayListOf<LocalMedia>()
            for (i in uploadImageList) {
                if (!i.path.isNullOrEmpty()) {
                    val localMedia = LocalMedia()
                    localMedia.path = i.path
                    data.add(localMedia)
                }
            }
            if (position < data.size) {
                //预览图片
                PictureSelector.create(this)
                    .openPreview()
                    .setImageEngine(GlideEngine.createGlideEngine())
                    .startActivityPreview(position, false, data)
            }
        }

        //操作
        tv_delete.setOnClickListener {
            showDeleteDialog()
        }
        tv_draft.setOnClickListener {
            // A draft needs only one returned item; the amount and account checks in checkData are
            // skipped.
            if (returnList.isEmpty()) {
                ToastUtils.show("请至少退货一件商品")
                return@setOnClickListener
            }
            saveReturnOrder(true)
        }
        tv_return_goods.setOnClickListener {
            // A full submit must pass checkData and, when the auto-loss setting is on, a
            // confirmation dialog before saveReturnOrder(false) runs.
            if (!checkData()) {
                return@setOnClickListener
            }
            if (SystemSettingsUtils.isSellReturnAutoLoss()) {
                showAutoLossDialog()
            } else {
                saveReturnOrder(false)
            }
        }

        //保存修改
        btn_modify.setOnClickListener {
            saveModifyReturn()
        }
        btn_revoke.setOnClickListener {
            showRevokeDialog()
        }
        btn_print.setOnClickListener {
            judgeConnection()
        }
    }

    private fun getTotalPrice(): Double {
        var productTotal = 0.0
        var boxTotal = 0.0
        for (item in returnList) {
            productTotal += NumberUtils.toDouble(item.amount)
        }
        for (box in boxList) {
            boxTotal += NumberUtils.toDouble(box.getTotalPrice())
        }
        return productTotal + boxTotal
    }

    /**
     * Products only, without boxes; setTotalInfo shows it as the product refund line, while
     * getTotalPrice drives the bottom total and the arrears.
     */
    private fun getTotalAmount(): Double {
        var total = 0.0
        for (item in returnList) {
            total += NumberUtils.toDouble(item.amount)
        }
        return total
    }

    private fun initToolBarView() {
        // Inflates a custom toolbar layout. Back closes the screen and the extra button shares the
        // order; load later sets its title and the share button's visibility by state.
        val view = LayoutInflater.from(this).inflate(R.layout.layout_toolbar_common2, null)
        toolbarTitle = view.findViewById(R.id.toolbar_title) as TextView
        toolbarMore = view.findViewById(R.id.toolbar_more) as TextView
        view.findViewById<View>(R.id.toolbar_back).setOnClickListener {
            finish()
        }
        toolbarMore.text = "分享"
        toolbarMore.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_share3, 0, 0)
        toolbarMore.setOnClickListener {
            shareReturnOrder()
        }
        setToolbarContainer(view, false)
    }

    public override fun onLoad() {
        // A missing id is sent as "" rather than skipping the request.
        load(salesReturnOrderId ?: "")
    }

    /**
     * The last order loaded, null until the first load succeeds. Its state gates item and box
     * editing, and its sell, warehouse and customer ids are copied into the save params.
     */
    private var salesReturnOrder: SalesOrderReturn? = null

    private fun load(id: String) {
        // Fetches the detail with a progress dialog on this screen; bindUntilDestroy ties the
        // request to this screen's lifetime.
        SalesReturnOrderService.detail(id)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<SalesOrderReturn>() {
                override fun showProgressDialog(): Context {
                    return this@SalesReturnOrderDetailActivity
                }

                override fun onSucceed(salesOrderReturn: SalesOrderReturn?) {
                    salesReturnOrder = salesOrderReturn
                    salesReturnOrder?.let {
                        tv_order_state.text = it.getStatus(it.state)
                        tv_order_no.text = it.order_no
                        tv_create_user_name.text = it.create_user_name
                        tv_customer.text = it.custom_name
                        tv_warehouse.text = it.warehouse_name
                        // Replaces the products wholesale; item editing in the adapter is turned
                        // on only for state "3".
                        returnList.clear()
                        returnList.addAll(it.products)
                        salesOrderReturnItemAdapter.isEnable = "3" == it.state
                        salesOrderReturnItemAdapter.notifyDataSetChanged()
                        setTotalInfo()
                        //塑料筐
                        boxList.clear()
                        plasticBoxMap.clear()
                        // Copies the server's material_id, return_count and return_deposit into
                        // metarial_id, count and deposit, which the adapter and the param builders
                        // read. A null material_id becomes the key "", so several such boxes would
                        // share one map entry.
                        it.materials?.forEach {
                            it.metarial_id = it.material_id ?: ""
                            it.count = NumberUtils.toStringDecimal(it.return_count)
                            it.deposit = NumberUtils.toStringDecimal(it.return_deposit)
                            boxList.add(it)
                            plasticBoxMap.put(it.metarial_id ?: "", it)
                        }
                        boxAdapter.isCanEdit = "7" != it.state
                        tv_box_add.visibility = if (boxAdapter.isCanEdit) View.VISIBLE else View.GONE
                        boxAdapter.notifyDataSetChanged()

                        // Setting the text fires the watcher, which computes arrears from the
                        // local totals; the next line then overwrites that with the server's
                        // owed_amount, so this order of the two lines decides what shows.
                        et_paid_amount.setText(it.paid_amount)
                        tv_order_arrears.text = it.owed_amount
                        accountId = it.account_id
                        // Account id "0" shows the credit label instead of an account name.
                        tv_account.text = if (accountId == "0") "赊账" else it.account_name
                        tv_order_date.text = it.tdate
                        et_note.setText(it.note)

                        //图片
                        uploadImageList.clear()
                        // Images can be edited only in states "0" and "3". In any other state an
                        // order without images hides the grid entirely.
                        uploadImageAdapter?.isEdit = "0" == it.state || "3" == it.state
                        tv_image_label.visibility = if ("0" == it.state || "3" == it.state) View.VISIBLE else View.GONE
                        if (it.images.isNullOrEmpty() && "0" != it.state && "3" != it.state) {
                            rcy_image.visibility = View.GONE
                        } else {
                            rcy_image.visibility = View.VISIBLE
                            // Server images use their url as path so the preview can open them;
                            // localPath is blanked because these files were never picked on this
                            // device.
                            it.images?.forEach {
                                it.path = it.url
                                it.localPath = ""
                                uploadImageList.add(it)
                            }
                            uploadImageAdapter?.notifyDataSetChanged()
                        }

                        // Null reason fields become "" so the picker always receives a
                        // ReturnReason.
                        returnReason = ReturnReason(it.reason_id?:"", it.define_reason?:"")
                        // The reason row is shown when there is a reason text or when the order is
                        // in state "3", where it can be chosen.
                        if (!TextUtils.isEmpty(it.reason) || it.state == "3") {
                            tv_return_reason.text = it.reason?.trim()
                            vg_return_reason.visibility = View.VISIBLE
                        } else {
                            vg_return_reason.visibility = View.GONE
                        }

                        // State "3" is the value buildSalesOrderReturnParams sends for a draft.
                        // Here the screen unlocks date, reason, note, account and paid amount, and
                        // shows draft and submit; delete depends on the DELETE action.
                        if ("3" == it.state) {
                            toolbarTitle.text = "销售退货单"
                            toolbarMore.visibility = View.GONE
                            vg_date.isEnabled = true
                            tv_order_date.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_chevron_right_gray_16dp, 0)
                            vg_return_reason.isEnabled = true
                            tv_return_reason.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_chevron_right_gray_16dp, 0)
                            tv_return_reason.hint = "请选择退货原因"
                            et_note.isEnabled = true
                            et_note.hint = "请输入备注"
                            tv_draft.visibility = View.VISIBLE
                            if (it.actions?.contains("DELETE") == true) {
                                tv_delete.visibility = View.VISIBLE
                            } else {
                                tv_delete.visibility = View.GONE
                            }
                            tv_return_goods.visibility = View.VISIBLE
                            btn_print.visibility = View.GONE
                            btn_revoke.visibility = View.GONE
                            vg_account.isEnabled = true
                            iv_arrow.visibility = View.VISIBLE
                            btn_modify.visibility = View.GONE
                            et_paid_amount.isEnabled = true
                            ll_paid_amount.setBackgroundResource(0)
                            tv_all_return.visibility = View.VISIBLE
                            tv_total_amount_label.text = "退款金额："
                        } else {
                            // Any other state is read-only for date, reason and note; the server's
                            // actions list decides revoke, print and modify.
                            toolbarTitle.text = "销售退货单明细"
                            toolbarMore.visibility = View.VISIBLE
                            vg_date.isEnabled = false
                            tv_order_date.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                            vg_return_reason.isEnabled = false
                            tv_return_reason.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                            tv_return_reason.hint = null
                            et_note.isEnabled = false
                            et_note.hint = null
                            tv_total_amount_label.text = "合计："

                            tv_delete.visibility = View.GONE
                            tv_draft.visibility = View.GONE
                            tv_return_goods.visibility = View.GONE
                            btn_print.visibility = View.VISIBLE

                            // REVOKE controls both revoke and print, so the print shown just above
                            // is hidden again when REVOKE is absent.
                            if (it.actions?.contains("REVOKE") == true) {
                                btn_revoke.visibility = View.VISIBLE
                                btn_print.visibility = View.VISIBLE
                            } else {
                                btn_revoke.visibility = View.GONE
                                btn_print.visibility = View.GONE
                            }

                            // With MODIFY, only the account and paid amount stay editable, saved
                            // through btn_modify and saveModifyReturn.
                            if (it.actions?.contains("MODIFY") == true) { //可修改
                                vg_account.isEnabled = true
                                iv_arrow.visibility = View.VISIBLE
                                btn_modify.visibility = View.VISIBLE
                                et_paid_amount.isEnabled = true
                                ll_paid_amount.setBackgroundResource(R.drawable.shape_rec_f0_r4)
                                tv_all_return.visibility = View.VISIBLE
                            } else {
                                iv_arrow.visibility = View.GONE
                                vg_account.isEnabled = false
                                btn_modify.visibility = View.GONE
                                tv_all_return.visibility = View.GONE
                                et_paid_amount.isEnabled = false
                                ll_paid_amount.setBackgroundResource(0)
                            }
                        }
                    }
                }

            })
    }

    /**
     * 计算欠款
     */
    private fun countOweAmount() {
        // Same arithmetic as the paid amount watcher, without the warning toast; called after
        // products or boxes change.
        val arrears = NumberUtils.toDouble(getTotalPrice()) - NumberUtils.toDouble(et_paid_amount)
        tv_order_arrears.text = NumberUtils.toString(arrears, Constant.DEFAULT_SCALE)
    }

    /**
     * 设置合计
     */
    private fun setTotalInfo() {
        // Redraws four figures from the current lists: returned count, weight, product refund and
        // the bottom total including boxes.
        total_return_count.text = HtmlUtils.buildColorSpanned(R.string.str_total_return_count_sum,
            NumberUtils.toStringDecimal(getTotalCount()))

        var weightTotal = 0.0
        for (item in returnList) {
            // && binds tighter than ||, so fixed items add weight only when the fixed-weight
            // setting is on, while calibration and bulk items always add theirs.
            if (SystemSettingsUtils.isOpenFixedWeight() && TransformUtil.isFixed(item.ifFixed) || TransformUtil.isCalibration(item.ifFixed) || TransformUtil.isBulk(item.ifFixed)) {
                weightTotal += NumberUtils.toDouble(item.weight)
            }
        }
        total_return_weight.text = HtmlUtils.buildColorSpanned(R.string.str_total_return_weight_sum,
            NumberUtils.toStringDecimal(UnitUtils.getWeightWithUnit(NumberUtils.toString(weightTotal))),
            "#EE5567", SystemSettingsUtils.getWeightUnit())

        //商品退款金额
        total_amount.text = HtmlUtils.buildColorSpanned(R.string.str_total_return_amount_sum,
            NumberUtils.toString(getTotalAmount(), Constant.DEFAULT_SCALE))

        //底部合计
        tv_total_amount.text = "¥%s".format(NumberUtils.toString(getTotalPrice(), Constant.DEFAULT_SCALE))
    }

    /**
     * Fixed multi-unit items add packageValue divided by the relation_master of the unit whose id
     * matches the item's unit_id; for example, 20 over 10 adds 2. Bulk items add nothing, and
     * every other item adds its packageValue.
     */
    private fun getTotalCount(): String {
        var countTotal = 0.0
        for (item in returnList) {
            //多单位定装按所选单位换算件数
            if (TransformUtil.isFixedMultiUnit(item.ifFixed)) {
                item.return_unit_list?.forEach {
                    if (it.unit_id == item.unit_id) {
                        countTotal += NumberUtils.div(NumberUtils.toDouble(item.packageValue), NumberUtils.toDouble(it.relation_master))
                    }
                }
            } else if (!TransformUtil.isBulk(item.ifFixed)) {
                countTotal += NumberUtils.toDouble(item.packageValue)
            }
        }
        return NumberUtils.toStringDecimal(countTotal)
    }

    /**
     * The dialog is told whether the order has a sell_id other than "0" and which state it is in.
     * On confirm the edited item replaces the old one at the same index, then totals and arrears
     * are redrawn.
     */
    private fun showGoodEditDialog(position: Int) {
        (salesOrderReturnItemAdapter.getItem(position) as GoodsReturnItem?)?.let { orderData ->
            KeyboardHelperSaleReturn()
                .initDialog(this, salesReturnOrder?.sell_id != "0", orderData, salesReturnOrder?.state)
                .apply {
                    setOnClickListener(object : KeyboardHelperSaleReturn.OnClickListener {
                        override fun onConfirm(goodsItem: GoodsReturnItem) {
                            returnList.removeAt(position)
                            returnList.add(position, goodsItem)
                            salesOrderReturnItemAdapter.notifyDataSetChanged()
                            setTotalInfo()
                            countOweAmount()
                        }
                    })
                }
                .show()
        }
    }

    //删除确认
    private fun showDeleteDialog() {
        MaterialDialog.Builder(this)
            .title("提醒")
            .content("确认删除吗？")
            .positiveText("确定")
            .negativeText("取消")
            .onPositive(object : MaterialDialog.SingleButtonCallback {
                override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                    requestDelete()
                }
            }).show()
    }

    /**
     * 删除
     */
    private fun requestDelete() {
        // Returns at once while another guarded request is running. On success the screen closes,
        // and onFinish releases the guard whatever the result.
        if (mSubmitFlag) {
            return
        }
        mSubmitFlag = true
        SalesReturnOrderService.delete(salesReturnOrderId)
            .compose(bindUntilDestroy())
            .compose(ResponseTransformer.transform())
            .subscribe(object : HttpObserver<Any>() {
                override fun onSucceed(any: Any?) {
                    finish()
                }

                override fun showProgressDialog(): Context {
                    return this@SalesReturnOrderDetailActivity
                }

                override fun onFinish() {
                    super.onFinish()
                    mSubmitFlag = false
                }
            })
    }

    /**
     * The checks run in order and the first failure shows a toast and returns false. Non-credit
     * accounts need a paid amount, the arrears must not be negative, no account is allowed only
     * with a zero paid amount, and at least one item is required.
     */
    private fun checkData(): Boolean {
        // A null accountId is also not "0", so with no account chosen the paid amount must still
        // be filled in, and the later check then requires it to be zero.
        if (accountId != "0") {
            //实退金额
            if (TextUtils.isEmpty(et_paid_amount.text)) {
                ToastUtils.show("请输入实退金额")
                return false
            }
        }

        val arrears = NumberUtils.toDouble(getTotalPrice()) - NumberUtils.toDouble(et_paid_amount)
        // Arrears are rounded half-up to two decimals before the sign test, so -0.004 becomes 0.00
        // and passes while -0.006 becomes -0.01 and fails.
        val arrearsResult = BigDecimal(arrears).setScale(2, BigDecimal.ROUND_HALF_UP).toDouble()
        if (arrearsResult < 0.00) {
            ToastUtils.show("无效的实退金额，实退金额不能大于退款金额")
            return false
        }

        if (accountId.isNullOrEmpty()) {
            if (NumberUtils.toDouble(et_paid_amount.text) != 0.0) {
                ToastUtils.show("请选择结算账户")
                return false
            }
        }

        if (returnList.isEmpty()) {
            ToastUtils.show("请至少退货一件商品")
            return false
        }
        return true
    }

    /**
     * 构建退货单参数，isDraft 为 true 时保存为草稿
     */
    private fun buildSalesOrderReturnParams(isDraft: Boolean): SalesOrderReturnParams {
        // isDraft picks the state sent: "3" for a draft and "0" otherwise. Credit sends a paid
        // amount of "0", and a blank or spaces-only amount is also sent as "0".
        val salesOrderReturnParams = SalesOrderReturnParams().apply {
            return_id = salesReturnOrderId
            sell_id = salesReturnOrder?.sell_id
            warehouse_id = salesReturnOrder?.warehouse_id
            custom_id = salesReturnOrder?.custom_id
            if (accountId == "0") {
                paid_amount = "0"
            } else {
                val originalString = et_paid_amount.text.toString()
                paid_amount = if (TextUtils.isEmpty(originalString.trim())) "0" else originalString
            }
            note = et_note.text.toString()
            reason_id = returnReason?.reasonId
            define_reason = returnReason?.desc
            state = if (isDraft) "3" else "0"
            tdate = tv_order_date.text.toString()
            account_id = accountId
        }

        val productBuilder = arrayListOf<GoodsReturnItem>()
        for (product in returnList) {
            //未开启板号时清空板号信息
            if (!SystemSettingsUtils.isOpenBoard()) {
                // Changes the GoodsReturnItem objects in returnList itself, so the cleared board
                // fields stay cleared on screen after the save.
                product.board_id = null
                product.board_number = null
            }
            //仅模板 2 的非主计价单位校秤商品提交销售数量
            if ("2" != SystemSettingsUtils.getSellTemplateId() || !TransformUtil.isCalibration(product.ifFixed) || product.compute_price_unit_id == "0") {
                product.sales_number = null
            }
            productBuilder.add(product)
        }
        salesOrderReturnParams.products = productBuilder
        //塑料筐
        if (boxList.isNotEmpty()) {
            val materialBuilder = arrayListOf<PlasticBoxParams>()
            for (box in boxList) {
                val boxParams = PlasticBoxParams()
                boxParams.return_count = box.count
                boxParams.return_deposit = box.deposit
                boxParams.material_id = box.metarial_id
                boxParams.id = box.id
                materialBuilder.add(boxParams)
            }
            salesOrderReturnParams.materials = materialBuilder
        }

        //图片
        if (uploadImageList.isNotEmpty()) {
            // Images without a filename are skipped, so an empty images list can still be sent
            // when every entry lacks one.
            val imagesList = arrayListOf<UploadImageParams>()
            for (i in uploadImageList) {
                if (!TextUtils.isEmpty(i.filename)) {
                    val imagesParams = UploadImageParams()
                    imagesParams.filename = i.filename
                    imagesParams.url = i.url
                    imagesList.add(imagesParams)
                }
            }
            salesOrderReturnParams.images = imagesList
        }
        return salesOrderReturnParams
    }

    /**
     * 自动报损提醒
     */
    private fun showAutoLossDialog() {
        // Shown only when the auto-loss setting is on; confirming submits the order as non-draft.
        MaterialDialog.Builder(this)
            .title("提醒")
            .content("退货商品将自动报损，是否继续操作？")
            .positiveText("确定")
            .negativeText("取消")
            .onPositive(object : MaterialDialog.SingleButtonCallback {
                override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                    saveReturnOrder(false)
                }
            }).show()
    }

    /**
     * 保存退货单，flag 为 true 时保存为草稿
     */
    private fun saveReturnOrder(flag: Boolean) {
        // Takes the guard before building the params. On success it sets RESULT_OK for the caller
        // and reloads, so the screen switches to the state the server returns.
        if (mSubmitFlag) {
            return
        }
        mSubmitFlag = true
        SalesReturnOrderService.saveSalesRetrun(buildSalesOrderReturnParams(flag))
            .compose(ResponseTransformer.transform())
            .subscribe(object : HttpObserver<SalesOrderReturn>() {
                override fun showProgressDialog(): Context {
                    return activity
                }

                override fun onSucceed(t: SalesOrderReturn?) {
                    setResult(Activity.RESULT_OK)
                    onLoad()
                }

                override fun onFinish() {
                    super.onFinish()
                    mSubmitFlag = false
                }
            })
    }

    /**
     * 构建修改退货单参数
     */
    private fun buildSalesOrderReturn(): ReturnModifyParams {
        // Unlike the draft builder, this copies the chosen fields into new GoodsReturnParams
        // objects, so returnList itself is not changed. board_id is copied only when the board
        // setting is on.
        val salesOrderReturnParams = ReturnModifyParams().apply {
            return_id = salesReturnOrderId
            account_id = accountId
            // Credit sends "0"; otherwise the paid text is sent as typed.
            if (accountId == "0") {
                paid_amount = "0"
            } else {
                paid_amount = et_paid_amount.text.toString()
            }
        }

        val productBuilder = arrayListOf<GoodsReturnParams>()
        for (product in returnList) {
            val productParams = GoodsReturnParams()
            productParams.packageValue = product.packageValue
            productParams.weight = product.weight
            productParams.amount = product.amount
            productParams.id = product.id
            productParams.unit_level = product.unit_level
            productParams.price = product.price
            productParams.product_id = product.product_id
            productParams.sell_product_id = product.sell_product_id
            productParams.agent_sell_id = product.agent_sell_id
            productParams.batch_number = product.batch_number
            if (SystemSettingsUtils.isOpenBoard()) {
                productParams.board_id = product.board_id
            }
            productParams.set_fixed(product.ifFixed)
            productParams.unit_id = product.unit_id
            productBuilder.add(productParams)
        }
        salesOrderReturnParams.products = productBuilder
        //塑料筐
        if (boxList.isNotEmpty()) {
            val materialBuilder = arrayListOf<PlasticBoxParams>()
            for (box in boxList) {
                val boxParams = PlasticBoxParams()
                boxParams.return_count = box.count
                boxParams.return_deposit = box.deposit
                boxParams.material_id = box.metarial_id
                boxParams.id = box.id
                materialBuilder.add(boxParams)
            }
            salesOrderReturnParams.materials = materialBuilder
        }

        //图片
        if (uploadImageList.isNotEmpty()) {
            val imagesList = arrayListOf<UploadImageParams>()
            for (i in uploadImageList) {
                if (!TextUtils.isEmpty(i.filename)) {
                    val imagesParams = UploadImageParams()
                    imagesParams.filename = i.filename
                    imagesParams.url = i.url
                    imagesList.add(imagesParams)
                }
            }
            salesOrderReturnParams.images = imagesList
        }
        return salesOrderReturnParams
    }

    /**
     * 保存修改
     */
    private fun saveModifyReturn() {
        // Validation runs before the guard is checked, so the toasts can appear even while another
        // request is in flight.
        if (returnList.isEmpty()) {
            ToastUtils.show("请至少退货一件商品")
            return
        }
        if (TextUtils.isEmpty(et_paid_amount.text)) {
            ToastUtils.show("请输入实退金额")
            return
        }
        if (TextUtils.isEmpty(accountId)) {
            ToastUtils.show("请选择结算账户")
            return
        }
        if (mSubmitFlag) {
            return
        }
        mSubmitFlag = true
        // On success it shows a short confirmation and reloads; onFinish releases the guard.
        SalesReturnOrderService.saveModifyReturn(buildSalesOrderReturn())
            .compose(ResponseTransformer.transform()).compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<Any>() {
                override fun onSucceed(any: Any?) {
                    ToastUtils.showShort("保存成功")
                    onLoad()
                }

                override fun showProgressDialog(): Context {
                    return activity
                }

                override fun onFinish() {
                    super.onFinish()
                    mSubmitFlag = false
                }
            })
    }

    //撤销确认
    private fun showRevokeDialog() {
        MaterialDialog.Builder(this)
            .title("提醒")
            .content("是否确认撤销？")
            .positiveText("确定")
            .negativeText("取消")
            .onPositive(object : MaterialDialog.SingleButtonCallback {
                override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                    // A null order id is sent as "" to the revoke request.
                    requestRevoke(salesReturnOrderId ?: "")
                }
            }).show()
    }

    /**
     * 撤销
     */
    private fun requestRevoke(id: String) {
        // Shares the submit guard with save, modify and delete. On success the order is reloaded
        // so buttons follow the new state and actions.
        if (mSubmitFlag) {
            return
        }
        mSubmitFlag = true
        SalesReturnOrderService.revoke(id)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<SalesOrderReturn>() {
                override fun onSucceed(result: SalesOrderReturn?) {
                    onLoad()
                }

                override fun showProgressDialog(): Context {
                    return activity
                }

                override fun onFinish() {
                    super.onFinish()
                    mSubmitFlag = false
                }
            })
    }

    /**
     * 分享退货单
     */
    private fun shareReturnOrder() {
        // Requests share data for this order and passes its title and base64 image, with the order
        // id, to ShareUtil.
        SalesReturnOrderService.shareReturnOrder(salesReturnOrderId)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<Share>() {
                override fun onSucceed(share: Share?) {
                    ShareUtil.shareReturnOrderProgram(share?.title, share?.image_base64, salesReturnOrderId)
                }

                override fun showProgressDialog(): Context {
                    return activity
                }
            })
    }

    /**
     * Starts and then binds the printer service by its package and action. woyouService stays null
     * until onServiceConnected runs and becomes null again on disconnect.
     */
    fun initSunmi() {
        var servicecon: ServiceConnection = object : ServiceConnection {
            override fun onServiceDisconnected(name: ComponentName?) {
                woyouService = null
            }

            // Without a Sunmi printer service the system may connect with no binder.
            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                woyouService = IWoyouService.Stub.asInterface(service)
            }
        }
        var intent = Intent()
        intent.setPackage("woyou.aidlservice.jiuiv5")
        intent.setAction("woyou.aidlservice.jiuiv5.IWoyouService")
        startService(intent)
        bindService(intent, servicecon, Context.BIND_AUTO_CREATE)
    }


    /**
     * 按打印机类型打印
     */
    private fun judgeConnection() {
        // Sunmi mode always wins. Otherwise the stored printer type decides: none prompts the user
        // and opens printer settings, "A" prints server-formatted text, "E" asks the server to
        // print, and any other value goes to print_local.
        if (Constant.SUNMI_MODE) {
            print_sunmi()
            return
        }
        val printerType = SpUtils.getString("sp_printer_type")
        if (TextUtils.isEmpty(printerType)) {
            ToastUtils.show("请选择打印机")
            SettingsPrinterActivity.startActivity(activity, Constant.REQUEST_SETTING_PRINTER)
        } else if ("A" == printerType) {
            print()
        } else if ("E" == printerType) {
            sellReturnXpPrint()
        } else {
            print_local()
        }
    }

    /**
     * Fetches the print detail, formats it with SummiPrintfHelper and sends it over the bound
     * service; a null result prints nothing.
     */
    private fun print_sunmi() {
        SalesReturnOrderService.printDetail(salesReturnOrderId)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<SalesOrderReturn>() {
                override fun onSucceed(salesOrderReturn: SalesOrderReturn?) {
                    salesOrderReturn?.let {
                        val data = SummiPrintfHelper.printSellReturnOrder(it)
                        SunmiUtil().sendData(woyouService, data)
                    }
                }
            })
    }

    private fun print() {
        // Unlike the other requests, this one has no ResponseTransformer and expects a plain
        // string. That string is saved in printContent so later printer events can print it again.
        SalesReturnOrderService.printReturnOrder(salesReturnOrderId)
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<String>() {

                override fun showProgressDialog(): Context {
                    return activity
                }

                override fun onSucceed(s: String?) {
                    s?.let {
                        printContent = it
                        PrintManyUtil.printSellReturnOrderYM(this@SalesReturnOrderDetailActivity, it)
                    }
                }
            })
    }

    private fun print_local() {
        SalesReturnOrderService.printDetail(salesReturnOrderId)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<SalesOrderReturn>() {
                // The printer type is read again on success. "B" uses the RD printer routine,
                // while "C", "D" and "E" go to printSellReturnOrder with the type; any other value
                // prints nothing.
                override fun onSucceed(salesOrderReturn: SalesOrderReturn?) {
                    salesOrderReturn?.let {
                        val printerType = SpUtils.getString("sp_printer_type")
                        if ("B" == printerType) {
                            PrintManyUtil.printSellReturnOrderRD(this@SalesReturnOrderDetailActivity, it)
                        } else if ("C" == printerType || "D" == printerType || "E" == printerType) {
                            PrintManyUtil.printSellReturnOrder(this@SalesReturnOrderDetailActivity, printerType, it)
                        }
                    }
                }
            })
    }

    /**
     * Uses the return_id of the loaded order, so nothing useful is sent before the first load
     * succeeds; the flag stops repeat taps until the request finishes.
     */
    private fun sellReturnXpPrint() {
        if (cloudPrintFlag) {
            return
        }
        cloudPrintFlag = true
        PrintService.sellReturnXpPrint(salesReturnOrder?.return_id)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<Any>() {
                override fun onSucceed(any: Any?) {

                }

                override fun onFinish() {
                    cloudPrintFlag = false
                }
            })
    }

    //打印机连接事件
    fun onEventMainThread(connectEvent: Event) {
        if (connectEvent.code == 1) {
            when (connectEvent.msg) {
                291 -> PrintManyUtil.printSellReturnOrderYM(this, printContent)
                292 -> {
                    SettingsPrinterActivity.startActivity(activity, Constant.REQUEST_SETTING_PRINTER)
                    progressDialog?.dismiss()
                }
                296 -> {
                    SettingsPrinterActivity.startActivity(activity, Constant.REQUEST_SETTING_PRINTER)
                    progressDialog?.dismiss()
                }
                295 -> {
                    progressDialog?.dismiss()
                }
                293 -> PrintManyUtil.printSellReturnOrderYM(this, printContent)
            }
        }
    }

    //逐张上传所选图片
    fun uploadImageData(index: Int, path: String) {
        // Uploads pictures one at a time: each success appends an entry and starts the next index,
        // so a selection of three runs 0, 1, 2 and stops when size 3 is not greater than 3. A
        // failure or a missing file ends the chain, and the remaining pictures are not uploaded.
        val uploadFile = File(path)
        if (uploadFile.exists()) {
            UploadService.image(uploadFile, "product")
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<Map<String, String>>() {
                    override fun onSucceed(map: Map<String, String>?) {
                        map?.let {
                            val uploadImageModel = UploadImageEntity()
                            // path and url both take the server url, so the preview and the params
                            // use the uploaded copy. A missing filename becomes "", and that entry
                            // is then left out of the request images.
                            uploadImageModel.path = it["url"]
                            uploadImageModel.url = it["url"]
                            uploadImageModel.localPath = UploadImageUtils.getImagePrimaryPath(selectImage, index)
                            uploadImageModel.filename = it["filename"] ?: ""
                            uploadImageList.add(uploadImageModel)
                            uploadImageAdapter?.notifyDataSetChanged()
                            if (selectImage.size > index + 1) {
                                uploadImageData(index + 1, UploadImageUtils.getImagePath(selectImage, index + 1))
                            }
                        }
                    }

                    override fun onFailed(t: Throwable?, err: String?) {
                        ToastUtils.show("上传失败")
                    }
                })
        } else {
            ToastUtils.showShort("文件不存在，请修改文件路径")
        }
    }

    /**
     * Each result code resumes the flow that started it: printer setup retries judgeConnection,
     * the account and box pickers update their fields, and the picture picker starts the upload
     * chain.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            Constant.REQUEST_CONNECT_DEVICE -> {

            }
            // Enabling Bluetooth retries printing; a refusal shows a toast.
            Constant.REQUEST_ENABLE_BT -> if (resultCode == RESULT_OK) {
                judgeConnection()
            } else {
                ToastUtils.show(R.string.open_bt_faile)
            }
            Constant.REQUEST_SETTING_PRINTER -> {
                // Retries printing only when the settings screen reports it is connecting.
                if (data != null && data.getBooleanExtra("intent_printer_connecting", false)) {
                    judgeConnection()
                }
            }
            Constant.REQUEST_CODE_ACCOUNT_LIST -> if (data != null) {
                // Choosing the account with id "0" empties the paid amount, and the watcher then
                // sets the arrears to the full total.
                val account = data.getSerializableExtra("account") as Account
                accountId = account.accountId
                tv_account.text = account.name
                if ("0" == accountId) {
                    et_paid_amount.setText(null)
                }
            }
            Constant.REQUEST_CODE_PLASTIC_BOX -> if (data != null) {
                // A cancelled picker returns no data and leaves the boxes as they were.
                val map = data?.getSerializableExtra("intent_plastic_box") as HashMap<String, PlasticBox>?
                plasticBoxMap.clear()
                map?.let {
                    plasticBoxMap.putAll(map)
                }
                // The list is rebuilt from the map's values, so its order follows HashMap
                // iteration, not the order shown before.
                boxList.clear()
                boxList.addAll(plasticBoxMap.values)
                boxAdapter.notifyDataSetChanged()
                setTotalInfo()
                countOweAmount()
            }
            PictureConfig.CHOOSE_REQUEST -> {
                // A new selection replaces selectImage and starts uploading from index 0; the new
                // images are added after the ones already in uploadImageList.
                val selectList = PictureSelector.obtainSelectorList(data)
                if (!selectList.isNullOrEmpty()) {
                    if (selectList.isNotEmpty() && selectList.size > 0) {
                        selectImage.clear()
                        selectImage.addAll(selectList)
                        uploadImageData(0, UploadImageUtils.getImagePath(selectImage, 0))
                    }
                }
            }

            Constant.REQUEST_SETTING_PRINTER -> if (Activity.RESULT_OK == resultCode) {
                judgeConnection()
            }
        }
    }

    override fun printerObserverCallback(printerInterface: PrinterInterface<*>?, state: Int) {
        // Ignores callbacks until a printer type has been stored.
        if (TextUtils.isEmpty(SpUtils.getString("sp_printer_type"))) {
            return
        }
        // Hops to the UI thread because the dialog, the toasts and the print path all touch the
        // screen. State 1 counts as connected and retries printing; any other state reports
        // failure.
        runOnUiThread {
            progressDialog?.dismiss()
            if (state == 1) {
                ToastUtils.showShort("连接成功！")
                judgeConnection()
            } else {
                ToastUtils.showShort("连接失败")
            }
        }
    }

    override fun printerReadMsgCallback(printerInterface: PrinterInterface<*>?, bytes: ByteArray?) {

    }

    override fun onStop() {
        super.onStop()
        // Stops connection callbacks while the screen is hidden; onRestart adds it back.
        PrinterObserverManager.getInstance().remove(this)
    }

    override fun onRestart() {
        super.onRestart()
        PrinterObserverManager.getInstance().add(this)
    }

    override fun onDestroy() {
        // Unregisters from EventBus and clears all observers from the shared
        // PrinterObserverManager, not only this screen.
        EventBus.getDefault().unregister(this)
        PrinterObserverManager.getInstance().clear()
        super.onDestroy()
    }
}
