/*
 * Drives a sales-return form. It loads an optional SalesOrder from the intent, copies the order's
 * products into editable return lines and its plastic boxes into a box list, then lets the user
 * adjust lines, boxes, account, reason, date, note and images before submitting. returnList,
 * boxList and plasticBoxMap are the shared state, and each change to them is followed by a notify
 * on the matching adapter and by setTotalInfo and countOweAmount, which recompute the shown totals
 * and the gap between the refund total and the paid amount. Picker results come back through
 * onActivityResult, keyed by request code. Submission validates with checkData, builds
 * SalesOrderReturnParams and posts them one request at a time through SalesReturnOrderService,
 * opening the detail screen on success.
 */
package cn.solsarex.android.saas.sales_only.ui.module.returnx

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.toolbar.ProgressActivity
import cn.solsarex.android.common.ui.view.ClearEditText
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.UploadImageParams
import cn.solsarex.android.saas.sales_only.entity.Account
import cn.solsarex.android.saas.sales_only.entity.GoodsReturnItem
import cn.solsarex.android.saas.sales_only.entity.PlasticBox
import cn.solsarex.android.saas.sales_only.entity.PlasticBoxParams
import cn.solsarex.android.saas.sales_only.entity.ReturnReason
import cn.solsarex.android.saas.sales_only.entity.SalesOrder
import cn.solsarex.android.saas.sales_only.entity.SalesOrderReturn
import cn.solsarex.android.saas.sales_only.entity.SalesOrderReturnParams
import cn.solsarex.android.saas.sales_only.entity.UploadImageEntity
import cn.solsarex.android.saas.sales_only.service.SalesReturnOrderService
import cn.solsarex.android.saas.sales_only.service.UploadService
import cn.solsarex.android.saas.sales_only.ui.module.common.AccountListActivity
import cn.solsarex.android.saas.sales_only.ui.module.home.PlasticBoxListActivity
import cn.solsarex.android.saas.sales_only.ui.view.ExpandListView
import cn.solsarex.android.saas.sales_only.ui.widget.SalesOrderReturnItemAdapter
import cn.solsarex.android.saas.sales_only.ui.widget.SalesReturnBoxAdapter
import cn.solsarex.android.saas.sales_only.ui.widget.UploadImageCommonAdapter
import cn.solsarex.android.saas.sales_only.util.BeanUtils
import cn.solsarex.android.saas.sales_only.util.EmojiInputFilter
import cn.solsarex.android.saas.sales_only.util.FloorValueFilter
import cn.solsarex.android.saas.sales_only.util.HttpObserver
import cn.solsarex.android.saas.sales_only.util.SystemSettingsUtils
import cn.solsarex.android.saas.sales_only.util.TransformUtil
import cn.solsarex.android.saas.sales_only.util.UnitUtils
import cn.solsarex.android.saas.sales_only.util.UploadImageUtils
import cn.solsarex.android.saas.sales_only.util.engine.GlideEngine
import cn.solsarex.android.saas.sales_only.util.keyboard.sales_return.KeyboardHelperSaleReturn
import cn.solsarex.android.saas.sales_only.util.printer.HtmlUtils

import com.afollestad.materialdialogs.MaterialDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.entity.LocalMedia

import java.io.File
import java.math.BigDecimal
import java.util.ArrayList

/**
 * Open, so subclasses can reuse the form; buildSalesOrderReturnParams is also open, so a subclass
 * can change what gets posted.
 */
open class SalesReturnOrderActivity : ProgressActivity() {

    private var totalPrice = 0.0
    private var totalAmount = 0.0
    var salesOrder: SalesOrder? = null
    var returnReason: ReturnReason? = null
    var account: Account? = null
    /**
     * Return lines, handed to the adapter in initGoods and edited in place afterward, never
     * reassigned, so the totals always read the current lines.
     */
    var returnList = ArrayList<GoodsReturnItem>()
    var returnAdapter: SalesOrderReturnItemAdapter? = null
    val boxList = ArrayList<PlasticBox>()
    /**
     * Boxes keyed by metarial_id, passed to and returned from PlasticBoxListActivity; boxList is
     * kept as a copy of its values, so the two must change together.
     */
    var plasticBoxMap = HashMap<String, PlasticBox>()
    /**
     * Built over boxList at construction, so boxList is only mutated, never replaced.
     */
    val boxAdapter: SalesReturnBoxAdapter = SalesReturnBoxAdapter(boxList)
    private var uploadImageAdapter: UploadImageCommonAdapter? = null
    /**
     * Uploaded images; only entries with a non-empty filename are sent with the order.
     */
    private var uploadImageList = ArrayList<UploadImageEntity>()
    /**
     * Media from the last picker result, read by index while uploadImageData walks through it.
     */
    private var selectImage = ArrayList<LocalMedia>()
    /**
     * Set while a save request is in flight so repeated taps on draft or submit send a single
     * request; cleared in the observer's onFinish.
     */
    private var mSubmitFlag: Boolean = false


    override fun getContentResId(): Int {
        return R.layout.activity_return_sales_order
    }

    override fun onLoad() {

    }

    override fun onInit(savedInstanceState: Bundle?) {
        setToolbarTitle("销售退货单")
        val bundle = intent
        // When the extra is absent, salesOrder stays null and the form starts with no lines or
        // boxes; initGoods then binds the adapter to returnList before it is filled below.
        salesOrder = bundle?.getSerializableExtra("object_sales_order") as SalesOrder?

        initGoods(returnList)

        // The current box map is sent to the picker, whose result replaces both plasticBoxMap and
        // boxList in onActivityResult.
        findViewById<TextView>(R.id.tv_box_add).setOnClickListener {
            val intent = Intent(activity, PlasticBoxListActivity::class.java)
            intent.putExtra("intent_plastic_box", plasticBoxMap)
            startActivityForResult(intent, Constant.REQUEST_CODE_PLASTIC_BOX)
        }

        findViewById<RecyclerView>(R.id.rcy_box).adapter = boxAdapter
        findViewById<RecyclerView>(R.id.rcy_box).layoutManager = LinearLayoutManager(this)
        boxAdapter.addChildClickViewIds(R.id.iv_cb_delete)
        boxAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.iv_cb_delete) {
                // A deleted box leaves both the map and the list, then totals and the owed amount
                // are refreshed, since box prices count toward getTotalPrice.
                val id = boxList[position].metarial_id
                plasticBoxMap.remove(id)
                boxList.removeAt(position)
                boxAdapter.notifyDataSetChanged()
                setTotalInfo()
                countOweAmount()
            }
        }

        boxAdapter.setOnItemClickListener(BoxItemClickListener(this))

        // Cleared before copying so the lines come from the order's products only.
        returnList.clear()
        if (salesOrder != null) {
            for (item in salesOrder!!.products) {

                // Each order product becomes a return line with its quantities reset, so a freshly
                // loaded form totals 0 until lines are edited.
                val returnItem = GoodsReturnItem()
                BeanUtils.copyProperties(item, returnItem)
                returnItem.packageValue = "0"
                returnItem.weight = "0"
                returnItem.sales_number = null
                returnItem.amount = "0"
                // sell_product_id links the line back to the product's id, falling back to an
                // empty string when that id is null.
                returnItem.sell_product_id = item.id?:""
                returnList.add(returnItem)
            }
            returnAdapter?.isEnable = true
            returnAdapter?.notifyDataSetChanged()
            //已有的周转箱
            for (item in salesOrder!!.metarials) {
                boxList.add(item)
                // Boxes whose metarial_id is null share one map key, so only the last of them
                // stays in the map while boxList keeps every one.
                plasticBoxMap[item.metarial_id ?: ""] = item
            }
            boxAdapter.notifyDataSetChanged()
            findViewById<TextView>(R.id.tv_customer).text = salesOrder!!.custom_name
            findViewById<TextView>(R.id.tv_warehouse).text = salesOrder!!.warehouse_name
            setTotalInfo()
            countOweAmount()
        }


        // FloorValueFilter with two digits limits the paid amount's decimals; the watcher below
        // recomputes the owed amount on every edit.
        val filters = arrayOfNulls<InputFilter>(1)
        filters[0] = FloorValueFilter().setDigits(2)
        findViewById<ClearEditText>(R.id.et_paid_amount).filters = filters
        findViewById<ClearEditText>(R.id.et_paid_amount).addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Same difference as countOweAmount, plus a warning when paid exceeds the refund
            // total: a total of 23.00 with paid 25 gives -2.0, rounded half-up to -2.00, below 0,
            // so the toast shows; the field itself is not reverted.
            override fun afterTextChanged(s: Editable?) {
                val difference = NumberUtils.toDouble(getTotalPrice()) - NumberUtils.toDouble(findViewById<ClearEditText>(R.id.et_paid_amount))
                findViewById<TextView>(R.id.orderArrears).text = NumberUtils.toString(difference, Constant.DEFAULT_SCALE)
                if (BigDecimal(difference).setScale(2, BigDecimal.ROUND_HALF_UP).toDouble() < 0) {
                    ToastUtils.show("无效的实退金额，实退金额不能大于退款金额")
                }

            }
        })

        // Fills the paid amount with the full refund total, which fires the watcher and sets the
        // owed amount to zero.
        findViewById<TextView>(R.id.fullReceipt).setOnClickListener {
            findViewById<ClearEditText>(R.id.et_paid_amount).setText(NumberUtils.toString(getTotalPrice(), Constant.DEFAULT_SCALE))
        }
        // The default date comes from the stored sp_tdate preference and is sent as tdate from
        // this view's text.
        findViewById<TextView>(R.id.tv_date).text = SpUtils.getString("sp_tdate")
        findViewById<LinearLayout>(R.id.vg_date).setOnClickListener(DateClickListener(this))
        findViewById<LinearLayout>(R.id.vg_account).setOnClickListener {
            val intent = Intent(activity, AccountListActivity::class.java)
            intent.putExtra("isShowCredit", true)
            startActivityForResult(intent, Constant.REQUEST_CODE_ACCOUNT_LIST)
        }
        findViewById<LinearLayout>(R.id.vg_return_reason).setOnClickListener {
            ReturnReasonActivity.start(
                this@SalesReturnOrderActivity,
                returnReason
            )
        }

        //存草稿
        findViewById<TextView>(R.id.tv_draft).setOnClickListener {
            // Drafts need only the open-store flag and at least one line; checkData is skipped, so
            // a draft may carry a paid amount above the total or no account.
            if (!SpUtils.getBoolean("sp_working", false)) {
                ToastUtils.show("门店尚未营业，请到柜台进行开档！")
                return@setOnClickListener
            }
            if (returnList.isEmpty()) {
                ToastUtils.show("请至少退货一件商品")
                return@setOnClickListener
            }
            saveReturnOrder(true)
        }

        findViewById<TextView>(R.id.tv_return_goods).setOnClickListener {
            if (!SpUtils.getBoolean("sp_working", false)) {
                ToastUtils.show("门店尚未营业，请到柜台进行开档！")
                return@setOnClickListener
            }

            // Submitting requires the open-store flag and every checkData rule.
            if (!checkData()) {
                return@setOnClickListener
            }

            //判断是否报损
            if (SystemSettingsUtils.isSellReturnAutoLoss()) {
                // With the auto-loss setting on, the save happens only after the user confirms the
                // dialog.
                showAutoLossDialog()
            } else {
                saveReturnOrder(false)
            }
        }

        findViewById<EditText>(R.id.et_note).filters =
            arrayOf<InputFilter>(EmojiInputFilter())


        // Images are laid out three per row.
        findViewById<RecyclerView>(R.id.rcy_image).layoutManager = (GridLayoutManager(this, 3))
        uploadImageAdapter = UploadImageCommonAdapter(uploadImageList)
        findViewById<RecyclerView>(R.id.rcy_image).adapter = uploadImageAdapter
        uploadImageAdapter?.addChildClickViewIds(R.id.iv_cb_delete, R.id.iv_add)

        uploadImageAdapter?.setOnItemChildClickListener(object  : OnItemChildClickListener{
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                if (view.id == R.id.iv_add) {
                    UploadImageUtils.showPermissionDialog(this@SalesReturnOrderActivity, uploadImageList)
                } else if (view.id == R.id.iv_cb_delete) {
                    // Deletion uses the adapter position as the index into uploadImageList.
                    uploadImageList.removeAt(position)
                    uploadImageAdapter?.notifyDataSetChanged()
                }
            }
        })

        uploadImageAdapter?.setOnItemClickListener(object : OnItemClickListener{
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                // The preview list holds only entries with a path; a tap whose position is at or
                // past that count opens nothing.
                val list = ArrayList<LocalMedia>()
                for (item in uploadImageList) {
                    if(!TextUtils.isEmpty(item.path)){
                        val localMedia = LocalMedia()
                        localMedia.path = item.path
                        list.add(localMedia)
                    }
                }
                if(position < list.size){
                    PictureSelector.create(this@SalesReturnOrderActivity).openPreview()
                        .setImageEngine(GlideEngine.createGlideEngine())
                        .startActivityPreview(
                            position, false, list
                        )
                }
            }
        })
    }

    /**
     * A call while mSubmitFlag is set returns at once. On success it sets RESULT_OK for the
     * caller, opens the detail screen with the returned return_id and closes this form.
     */
    private fun saveReturnOrder(draft: Boolean) {
        if (mSubmitFlag) {
            return
        }
        mSubmitFlag = true
        SalesReturnOrderService.saveSalesRetrun(buildSalesOrderReturnParams(draft))
            .compose(ResponseTransformer.transform())
            .subscribe(object : HttpObserver<SalesOrderReturn>() {
                override fun showProgressDialog(): Context {
                    return activity
                }

                override fun onSucceed(data: SalesOrderReturn?) {
                    setResult(Activity.RESULT_OK)

                    SalesReturnOrderDetailActivity.start(this@SalesReturnOrderActivity, data?.return_id)
                    finish()
                }

                override fun onFinish() {
                    super.onFinish()
                    mSubmitFlag = false
                }
            })
    }

    /**
     * Checks run in order and the first failure shows a message and returns false: paid amount
     * required unless the account id is "0", paid not above the refund total after rounding to two
     * places, an account required when paid is non-zero, and at least one line.
     */
    private fun checkData(): Boolean {
        // With no account chosen, account?.accountId is null, which differs from "0", so an empty
        // paid field is rejected here before the account check below.
        if (account?.accountId != "0" && TextUtils.isEmpty(findViewById<ClearEditText>(R.id.et_paid_amount).text)) {
            ToastUtils.show("请输入实退金额")
            return false
        }
        val paidAmount = findViewById<ClearEditText>(R.id.et_paid_amount)
        val difference = NumberUtils.toDouble(getTotalPrice()) - NumberUtils.toDouble(paidAmount)
        if (BigDecimal(difference).setScale(2, BigDecimal.ROUND_HALF_UP).toDouble() < 0) {
            ToastUtils.show("无效的实退金额，实退金额不能大于退款金额")
            return false
        }
        // A null account passes only when the paid amount reads as 0, for example an input of
        // "0.00".
        if (account == null && NumberUtils.toDouble(findViewById<ClearEditText>(R.id.et_paid_amount).text) != 0.0) {
            ToastUtils.show("请选择结算账户")
            return false
        }
        if (returnList.isEmpty()) {
            ToastUtils.show("请至少退货一件商品")
            return false
        }
        return true
    }

    /**
     * Collects the form state into the request. It changes the return lines in place, so the
     * clearing of board and sales_number fields stays on returnList even if the save then fails.
     */
    open fun buildSalesOrderReturnParams(draft: Boolean): SalesOrderReturnParams {
        val params = SalesOrderReturnParams()
        if (salesOrder != null) {
            params.sell_id = salesOrder!!.sell_id
        }
        // An account with id "0" always sends a paid amount of "0"; otherwise a blank field also
        // becomes "0".
        if (account?.accountId == "0") {
            params.paid_amount = "0"
        } else {
            val paidAmount = findViewById<ClearEditText>(R.id.et_paid_amount).text.toString()
            params.paid_amount = if (TextUtils.isEmpty(paidAmount.trim())) "0" else paidAmount
        }
        params.note = findViewById<EditText>(R.id.et_note).text.toString()
        params.reason_id = returnReason?.reasonId
        params.define_reason = returnReason?.desc
        // 3 = draft, 0 = submitted
        params.state = if (draft) "3" else "0"
        params.tdate = findViewById<TextView>(R.id.tv_date).text.toString()
        params.account_id = account?.accountId
        val products = ArrayList<GoodsReturnItem>()
        for (item in returnList) {
            // Board fields are cleared on every line when the board setting is off.
            if (!SystemSettingsUtils.isOpenBoard()) {
                item.board_id = null
                item.board_number = null
            }
            // sales_number survives only when the sell template id is "2", the line is a
            // calibration item and its compute_price_unit_id is not "0"; any one failing clears
            // it.
            if ("2" != SystemSettingsUtils.getSellTemplateId()
                || !TransformUtil.isCalibration(item.ifFixed)
                || item.compute_price_unit_id == "0") {
                item.sales_number = null
            }
            products.add(item)
        }
        params.products = products
        // materials is set only when boxes exist; each box maps its count and deposit to the
        // return fields.
        if (boxList.isNotEmpty()) {
            val materials = ArrayList<PlasticBoxParams>()
            for (box in boxList) {
                val boxParams = PlasticBoxParams()
                boxParams.return_count = box.count
                boxParams.return_deposit = box.deposit
                boxParams.material_id = box.metarial_id
                boxParams.id = box.id
                materials.add(boxParams)
            }
            params.materials = materials
        }
        // Images without a filename are dropped, so when none has one an empty list is still sent.
        if (uploadImageList.isNotEmpty()) {
            val images = ArrayList<UploadImageParams>()
            for (item in uploadImageList) {
                if (!TextUtils.isEmpty(item.filename)) {
                    val imageParams = UploadImageParams()
                    imageParams.filename = item.filename
                    imageParams.url = item.url
                    images.add(imageParams)
                }
            }
            params.images = images
        }
        return params
    }

    /**
     * With any return line present, leaving asks for confirmation first; the positive button calls
     * the base onBackPressed.
     */
    override fun onBackPressed() {
        if (returnList.size > 0) {
            MaterialDialog.Builder(activity)
                .title("提醒")
                .content("是否确定退出？")
                .positiveText("确定")
                .negativeText("取消")
                .onPositive { dialog, which -> super@SalesReturnOrderActivity.onBackPressed() }
                .show()
        } else {
            super.onBackPressed()
        }
    }


    /**
     * Uploads the image at position and, on success, appends it and starts the upload of position
     * + 1, so a picked batch uploads one at a time in order. A missing file, a failed call or a
     * null response ends the chain, leaving later images unsent.
     */
    fun uploadImageData(position: Int, imagePath: String) {
        val file = File(imagePath)
        if (!file.exists()) {
            ToastUtils.showShort("文件不存在，请修改文件路径")
            return
        }
        UploadService.image(file, "product")
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<Any>() {
                override fun onSucceed(data: Any?) {
                    // The response is read as a map; its url fills both path and url, and its
                    // filename later decides whether the image is sent with the order.
                    val dataMap = data as Map<String, String>?

                    if (dataMap != null) {
                        val entity = UploadImageEntity()
                        entity.path = dataMap["url"]
                        entity.url = dataMap["url"]
                        entity.localPath = UploadImageUtils.getImagePrimaryPath(selectImage, position)
                        entity.filename = dataMap["filename"] ?: ""
                        uploadImageList.add(entity)
                        uploadImageAdapter?.notifyDataSetChanged()
                        // With three selected images, positions 0, 1 and 2 upload in turn, and the
                        // chain stops after 2 because size 3 is not greater than 3.
                        if (selectImage.size > position + 1) {
                            uploadImageData(position + 1, UploadImageUtils.getImagePath(selectImage, position + 1))
                        }
                    }
                }

                override fun onFailed(throwable: Throwable?, errorMsg: String?) {
                    ToastUtils.show("上传失败")
                }
            })
    }

    /**
     * Binds the goods list: removing a line, or editing one through the dialog, refreshes the
     * adapter, the totals and the owed amount.
     */
    private fun initGoods(mList: List<GoodsReturnItem>) {
        returnAdapter = SalesOrderReturnItemAdapter(
            this,
            mList
        )
        returnAdapter?.setItemClickListener(object : SalesOrderReturnItemAdapter.ItemClickListener {
            override fun onItemSubViewClick(v: View, position: Int) {
                returnList.removeAt(position)
                returnAdapter?.notifyDataSetChanged()
                setTotalInfo()
                countOweAmount()
            }

            override fun onItemClick(v: View, position: Int) {

            }

            override fun onItemLongClick(v: View, position: Int) {

            }
        })


        findViewById<ExpandListView>(R.id.goodsListView).adapter = returnAdapter

        // Tapping a row opens the edit dialog for that position.
        findViewById<ExpandListView>(R.id.goodsListView).onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id -> showGoodEditDialog(position) }
        setTotalInfo()
    }

    //修改商品
    private fun showGoodEditDialog(position: Int) {
        // The dialog works on the adapter's item at that position; on confirm the edited item
        // replaces the line at the same index, keeping order.
        val goodsItem = returnAdapter?.getItem(position) as GoodsReturnItem?
        if (goodsItem != null) {
            val helper = KeyboardHelperSaleReturn().initDialog(this, true, goodsItem)
            helper.setOnClickListener(object : KeyboardHelperSaleReturn.OnClickListener {
                override fun onConfirm(goodsItem: GoodsReturnItem) {
                    returnList.removeAt(position)
                    returnList.add(position, goodsItem)
                    returnAdapter?.notifyDataSetChanged()
                    setTotalInfo()
                    countOweAmount()
                }
            })
            helper.show()
        }
    }

    private fun getTotalPrice(): Double {
        var productPrice = 0.0
        var boxPrice = 0.0
        for (item in returnList) {
            productPrice += NumberUtils.toDouble(item.amount)
        }
        for (box in boxList) {
            boxPrice += NumberUtils.toDouble(box.getTotalPrice())
        }
        return productPrice + boxPrice
    }

    /**
     * Only product lines, without boxes; shown as the amount total while getTotalPrice feeds the
     * money total.
     */
    private fun getTotalAmount():Double{
        var p = 0.0
        for (item in returnList) {
            p += NumberUtils.toDouble(item.amount)
        }
        return p
    }

    /**
     * Counts packages by line type: fixed multi-unit lines divide packageValue by the
     * relation_master of the unit whose unit_id matches the line's, bulk lines add nothing, all
     * others add packageValue. For example, 24 with a relation_master of 12 adds
     * NumberUtils.div(24, 12), which is 2.
     */
    private fun getTotalCount(): String {
        var sum = 0.0
        for (item in returnList) {
            if(TransformUtil.isFixedMultiUnit(item.ifFixed)){
                // A fixed multi-unit line with no return_unit_list, or with no matching unit, adds
                // nothing.
                if(item.return_unit_list != null){
                    for (unit in item.return_unit_list!!) {
                        if(unit.unit_id == item.unit_id){
                            sum += NumberUtils.div(
                                NumberUtils.toDouble(item.packageValue),
                                NumberUtils.toDouble(unit.relation_master)
                            )
                        }
                    }

                }
            }else if(TransformUtil.isBulk(item.ifFixed)){
                //散重不参与件数统计
            }else{
                sum += NumberUtils.toDouble(item.packageValue)
            }
        }
        val temp = NumberUtils.toStringDecimal(sum)
        return temp
    }

    /**
     * 计算金额差值
     */
    fun countOweAmount() {
        // The owed amount is the refund total minus the paid field, shown at DEFAULT_SCALE; unlike
        // the text watcher, it shows no warning when negative.
        val difference = NumberUtils.toDouble(getTotalPrice()) - NumberUtils.toDouble(findViewById<ClearEditText>(R.id.et_paid_amount))
        findViewById<TextView>(R.id.orderArrears).text = NumberUtils.toString(difference, Constant.DEFAULT_SCALE)
    }

    /**
     * Refreshes the four summary views from returnList and boxList; called after every change to
     * either.
     */
    fun setTotalInfo() {
        findViewById<TextView>(R.id.total_return_count).text =
            HtmlUtils.buildColorSpanned(
                R.string.str_total_return_count_sum,
                NumberUtils.toStringDecimal(getTotalCount())
            )
        var totalWeight = 0.0
        for (item in returnList) {
            // Weight counts fixed lines only when the fixed-weight setting is on, and always
            // counts calibration and bulk lines; other lines add nothing.
            if ((SystemSettingsUtils.isOpenFixedWeight() && TransformUtil.isFixed(item.ifFixed))
                    || TransformUtil.isCalibration(item.ifFixed) || TransformUtil.isBulk(item.ifFixed)) {
                totalWeight += NumberUtils.toDouble(item.weight)
            }
        }

        // The weight is converted by UnitUtils.getWeightWithUnit and labelled with the configured
        // weight unit.
        findViewById<TextView>(R.id.total_return_weight).text =
            HtmlUtils.buildColorSpanned(
                R.string.str_total_return_weight_sum,
                NumberUtils.toStringDecimal(UnitUtils.getWeightWithUnit(NumberUtils.toString(totalWeight))), "#EE5567",
                SystemSettingsUtils.getWeightUnit()
            )
        findViewById<TextView>(R.id.total_amount).text =
            HtmlUtils.buildColorSpanned(
                R.string.str_total_return_amount_sum,
                NumberUtils.toString(getTotalAmount(), Constant.DEFAULT_SCALE)
            )

        // The money total includes boxes, unlike the amount total above.
        findViewById<TextView>(R.id.tv_total_money).text =
            String.format("¥%s", NumberUtils.toString(getTotalPrice(), Constant.DEFAULT_SCALE))
    }


    /**
     * Confirms the auto-loss before a non-draft save; cancelling saves nothing.
     */
    private fun showAutoLossDialog() {
        MaterialDialog.Builder(this)
            .title("提醒")
            .content("退货商品将自动报损，是否继续操作？")
            .positiveText("确定")
            .negativeText("取消")
            .onPositive { dialog, action -> saveReturnOrder(false) }
            .show()
    }


    /**
     * Picker results are handled only when RESULT_OK comes with data; other results leave the form
     * unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == Constant.REQUEST_CODE_REUTURN) {
                returnReason = data.getSerializableExtra("intent_reason") as ReturnReason
                when {
                    returnReason == null -> return
                    else -> {

                        // A reason id of "0" or empty shows only desc; otherwise content and desc
                        // are joined with a space.
                        if (returnReason!!.reasonId == "0"||TextUtils.isEmpty(returnReason!!.reasonId)) {
                            findViewById<TextView>(R.id.tv_return_reason).text = returnReason!!.desc
                        } else {
                            findViewById<TextView>(R.id.tv_return_reason).text = returnReason!!.content + " " + returnReason!!.desc
                        }
                    }
                }
            } else if (requestCode == Constant.REQUEST_CODE_ACCOUNT_LIST) {
                // Choosing an account with id "0" clears the paid field, matching
                // buildSalesOrderReturnParams, which sends "0" for that account.
                account = data.getSerializableExtra("account") as Account
                findViewById<TextView>(R.id.tv_account).text = account?.name
                if("0" == account?.accountId){
                    findViewById<ClearEditText>(R.id.et_paid_amount).setText(null)
                }
            } else if (requestCode == Constant.REQUEST_CODE_PLASTIC_BOX) {
                // The returned map replaces the old one entirely and boxList is rebuilt from its
                // values, so box order follows the map's iteration order rather than the previous
                // list.
                val boxMap = data.getSerializableExtra("intent_plastic_box") as HashMap<String, PlasticBox>?
                plasticBoxMap.clear()
                if (boxMap != null) {
                    plasticBoxMap.putAll(boxMap)
                }
                boxList.clear()
                boxList.addAll(plasticBoxMap.values)
                boxAdapter.notifyDataSetChanged()

                setTotalInfo()
                countOweAmount()
            } else if (requestCode == 188) {
                // A non-empty selection replaces selectImage and starts the upload chain at index
                // 0.
                val result = PictureSelector.obtainSelectorList(data)
                if (!result.isEmpty() && result.size > 0) {
                    selectImage!!.clear()
                    selectImage!!.addAll(result)
                    uploadImageData(0, UploadImageUtils.getImagePath(selectImage, 0))
                }
            }
        }
    }
}
