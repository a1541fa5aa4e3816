/*
 * Shows a saved stock-loss order and lets the user edit it, submit it again as a draft or as a
 * final loss, print it, copy it or delete it. onLoad first asks the server whether cost prices may
 * be shown, then loads the order detail into the shared warehouse, goodsList, applicantId and
 * uploadImageList fields, which every later edit changes in place. requestSave reads those fields,
 * plus the date and note views, into a StockLossSaveBody, and the state in the server's reply
 * decides which screen opens next. Results from the warehouse, goods, employee, board and picture
 * pickers come back through onActivityResult. Printer connection state arrives through the
 * PrinterObserver callbacks and onEventMainThread, and both can start print again.
 */
package cn.solsarex.android.saas.sales_only.ui.module.loss

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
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
import cn.solsarex.android.common.util.StringUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.UploadImageParams
import cn.solsarex.android.saas.sales_only.entity.Employee
import cn.solsarex.android.saas.sales_only.entity.GoodsItem
import cn.solsarex.android.saas.sales_only.entity.LossOrderGoodsParams
import cn.solsarex.android.saas.sales_only.entity.StockLossDetail
import cn.solsarex.android.saas.sales_only.entity.StockLossSaveBody
import cn.solsarex.android.saas.sales_only.entity.UploadImageEntity
import cn.solsarex.android.saas.sales_only.entity.Warehouse
import cn.solsarex.android.saas.sales_only.event.Event
import cn.solsarex.android.saas.sales_only.service.PrintService
import cn.solsarex.android.saas.sales_only.service.StockLossService
import cn.solsarex.android.saas.sales_only.service.UploadService
import cn.solsarex.android.saas.sales_only.ui.module.common.EmployeeListActivity
import cn.solsarex.android.saas.sales_only.ui.module.common.WarehouseListActivity
import cn.solsarex.android.saas.sales_only.ui.module.loss.goods.GoodsListActivity
import cn.solsarex.android.saas.sales_only.ui.module.printf.SettingsPrinterActivity
import cn.solsarex.android.saas.sales_only.ui.listener.OnDateSetListener
import cn.solsarex.android.saas.sales_only.ui.view.pop.StockMenuSelectPop
import cn.solsarex.android.saas.sales_only.ui.widget.StockLossGoodsEditAdapter
import cn.solsarex.android.saas.sales_only.ui.widget.UploadImageCommonAdapter
import cn.solsarex.android.saas.sales_only.util.BeanUtils
import cn.solsarex.android.saas.sales_only.util.EmojiInputFilter
import cn.solsarex.android.saas.sales_only.util.HttpObserver
import cn.solsarex.android.saas.sales_only.util.SpanUtil
import cn.solsarex.android.saas.sales_only.util.SystemSettingsUtils
import cn.solsarex.android.saas.sales_only.util.UploadImageUtils
import cn.solsarex.android.saas.sales_only.util.engine.GlideEngine
import cn.solsarex.android.saas.sales_only.util.keyboard.loss.KeyboardHelper_Loss
import cn.solsarex.android.saas.sales_only.util.printer.PrintManyUtil

import com.afollestad.materialdialogs.MaterialDialog
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.rt.printerlibrary.connect.PrinterInterface
import com.rt.printerlibrary.observer.PrinterObserver
import com.rt.printerlibrary.observer.PrinterObserverManager

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog

import java.io.File
import java.util.Calendar

/**
 * 报损草稿单
 */
open class StockLossDraftActivity : ProgressActivity(), PrinterObserver {
    /**
     * Custom toolbar inflated in initToolbarView; orderOperaDialog anchors its pop-up to it, so it
     * must be set before the more button can be used.
     */
    lateinit var viewToolbar: View

    /**
     * Order id read from the launching intent's "id" extra; the same id is used to load, save,
     * delete and cloud-print the order.
     */
    private var lossId: String? = null
    /**
     * Applicant user id, filled from the loaded detail and replaced when an employee is picked;
     * sent as applicant_id on save.
     */
    private var applicantId: String? = null

    /**
     * Current warehouse; only its id and name are read here. Picking a warehouse with a different
     * id empties goodsList.
     */
    private var warehouse: Warehouse = Warehouse()
    /**
     * Order lines, shared with goodsAdapter by reference, so each change must be followed by an
     * adapter notify and updateView to keep the list, count and total in step.
     */
    private val goodsList = ArrayList<GoodsItem>()
    private val goodsAdapter = StockLossGoodsEditAdapter(goodsList)

    /**
     * State sent with the save body; each button sets it right before calling requestSave.
     */
    private var state: String = STATE_DEFAULT

    /**
     * Editor for the line last tapped; kept so the delete confirmation can dismiss it and a
     * board-list result can be handed to it.
     */
    private var keyboardHelper: KeyboardHelper_Loss? = null
    /**
     * Starts true and is overwritten only by a successful permission reply; when false the total
     * shows a dash and the adapter and editor are told to hide cost.
     */
    private var isShowCostPrice = true

    private var progressDialog: ProgressDialog? = null
    /**
     * Blocks a second cloud print request while one is running; onFinish clears it.
     */
    private var cloudPrintFlag = false

    /**
     * Images shown in the grid, both ones loaded from the server and ones uploaded here; entries
     * with an empty filename are left out of the save body.
     */
    private var uploadImageList = ArrayList<UploadImageEntity>()
    private var uploadImageAdapter: UploadImageCommonAdapter? = null
    /**
     * Media returned by the picture selector; uploadImageData walks it by index, one upload at a
     * time.
     */
    private var selectImage = ArrayList<LocalMedia>()

    override fun getContentResId(): Int {
        return R.layout.activity_stock_loss_draft
    }

    override fun isOpenResumeLoad(): Boolean {
        return false
    }

    /**
     * Wires every view listener once; no data is loaded here, as loading starts from onLoad.
     */
    override fun onInit(savedInstanceState: Bundle?) {
        setToolbarTitle("报损单")
        initToolbarView()

        // Note input is capped at 100 characters and passed through EmojiInputFilter.
        findViewById<EditText>(R.id.et_note).filters = arrayOf(InputFilter.LengthFilter(100), EmojiInputFilter())

        lossId = intent.getStringExtra("id")

        findViewById<LinearLayout>(R.id.vg_warehouse).setOnClickListener {
            WarehouseListActivity.startFilterWarehouse(this)
        }
        findViewById<TextView>(R.id.tv_product_add).setOnClickListener {
            // The goods picker receives the current warehouse id, the current lines and the price
            // flag; its result replaces goodsList in onActivityResult.
            GoodsListActivity.start(activity, warehouse.warehouse_id, goodsList, isShowCostPrice)
        }

        findViewById<RecyclerView>(R.id.rv_product).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_product).adapter = goodsAdapter
        // The tapped position is captured here and reused later by the editor's confirm and remove
        // actions.
        goodsAdapter.setOnItemClickListener { _, _, position ->
            showGoodEditDialog(goodsList[position], position)
        }

        findViewById<LinearLayout>(R.id.vg_date).setOnClickListener {
            val calendar = Calendar.getInstance()
            // The picker opens on today's date, and the chosen date string is written straight
            // into tv_date, which requestSave reads back as tdate.
            DatePickerDialog.newInstance(object : OnDateSetListener() {
                override fun onDateSet(date: String) {
                    findViewById<TextView>(R.id.tv_date).text = date
                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show(supportFragmentManager, "")
        }
        findViewById<LinearLayout>(R.id.vg_applicant).setOnClickListener {
            val shopId = SpUtils.getString(Constant.SP_SHOP_ID)
            // Employees are listed for the shop id stored in preferences; the pick returns under
            // REQUEST_CODE_EMPLOYEE_LIST.
            EmployeeListActivity.start(this, shopId)
        }
        findViewById<AppCompatButton>(R.id.btn_draft).setOnClickListener {
            // Both buttons share requestSave and differ only in the state set first: STATE_DRAFT
            // "3" keeps a draft, STATE_DEFAULT "0" submits the loss.
            state = STATE_DRAFT
            requestSave()
        }
        findViewById<AppCompatButton>(R.id.btn_loss).setOnClickListener {
            state = STATE_DEFAULT
            requestSave()
        }

        // Progress dialog that the printer callbacks dismiss. Registering as a printer observer
        // here pairs with removal in onStop and re-adding in onRestart.
        progressDialog = ProgressDialog(activity)
        progressDialog!!.setMessage(activity.resources.getString(R.string.connecting))
        progressDialog!!.isIndeterminate = false
        progressDialog!!.setCanceledOnTouchOutside(false)
        PrinterObserverManager.getInstance().add(this)

        findViewById<RecyclerView>(R.id.rv_pic).layoutManager = GridLayoutManager(this, 3)
        uploadImageAdapter = UploadImageCommonAdapter(uploadImageList)
        findViewById<RecyclerView>(R.id.rv_pic).adapter = uploadImageAdapter
        // iv_add opens the permission dialog that leads to the picture selector, whose result
        // returns as request code 188; iv_delete removes the image at that position.
        uploadImageAdapter?.addChildClickViewIds(R.id.iv_delete, R.id.iv_add)
        uploadImageAdapter?.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.iv_add -> UploadImageUtils.showPermissionDialog(this,uploadImageList)
                R.id.iv_delete -> {
                    uploadImageList.removeAt(position)
                    uploadImageAdapter?.notifyDataSetChanged()
                }
            }
        }
        uploadImageAdapter?.setOnItemClickListener { _, _, position ->
            val listMedia = ArrayList<LocalMedia>()
            for (image in uploadImageList) {
                val path = image.path
                if (path != null && !path.isEmpty()) {
                    val media = LocalMedia()
                    media.path = image.path
                    listMedia.add(media)
                }
            }
            if (position < listMedia.size) {
                PictureSelector.create(this)
                        .openPreview()
                        .setImageEngine(GlideEngine.createGlideEngine())
                        .startActivityPreview(
                                position,
                                false,
                                listMedia
                        )
            }
        }
    }

    /**
     * The toolbar has back, print and more actions; print goes through the same print() path used
     * after Bluetooth or printer-settings results.
     */
    private fun initToolbarView() {
        viewToolbar = LayoutInflater.from(this).inflate(R.layout.view_toolbar_stock_loss_detail, null)
        val titleTv = viewToolbar.findViewById<TextView>(R.id.tv_toolbar_title)
        val printIv = viewToolbar.findViewById<ImageView>(R.id.iv_print)
        val moreIv = viewToolbar.findViewById<ImageView>(R.id.iv_more)
        titleTv.text = "报损单详情"
        viewToolbar.findViewById<View>(R.id.iv_back).setOnClickListener {
            this@StockLossDraftActivity.finish()
        }
        printIv.setOnClickListener {
            this.print()
        }
        moreIv.setOnClickListener {
            orderOperaDialog()
        }
        setToolbarContainer(viewToolbar, false)
    }

    /**
     * Menu indices map to actions: 0 opens an empty add screen, 1 copies the loaded order into the
     * add screen, 2 asks before deleting. Entries 0 and 1 close this screen.
     */
    private fun orderOperaDialog() {
        val pop = StockMenuSelectPop(this, true)
        pop.setOnClickListener(object : StockMenuSelectPop.OnClickListener {
            override fun OnClick(index: Int) {
                when (index) {
                    0 -> {
                        val intent = Intent(activity, StockLossAddActivity::class.java)
                        startActivity(intent)
                        finish()
                    }
                    1 -> {
                        // Copy needs the loaded detail; products, warehouse, date, note and
                        // applicant are taken from detail as last loaded from the server, not from
                        // edits made on screen since then.
                        if (detail != null) {
                            val list = ArrayList<GoodsItem>()
                            if (detail!!.products != null) {
                                for (item in detail!!.products) {
                                    list.add(item)
                                }
                            }
                            StockLossAddActivity.startForCopy(this@StockLossDraftActivity, Warehouse(detail!!.warehouse_id, detail!!.warehouse_name), list, detail!!.tdate, detail!!.note, detail!!.applicant_id, detail!!.applicant_user_name)
                            finish()
                        }
                    }
                    2 -> {
                        showDeleteDialog()
                    }
                }
            }
        })
        pop.show(viewToolbar)
    }

    /**
     * Loading is chained: the price permission request runs first and the detail request starts
     * from its result.
     */
    override fun onLoad() {
        checkShowStockPriceAuth()
    }

    /**
     * 采购价显示权限
     */
    private fun checkShowStockPriceAuth() {
        StockLossService.checkShowStockPriceAuth()
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<String>() {
                    // Only the reply "1" shows cost prices. The detail loads whether the check
                    // succeeds or fails; after a failure isShowCostPrice keeps its default of
                    // true.
                    override fun onSucceed(new: String?) {
                        isShowCostPrice = new == "1"
                        goodsAdapter.isShowCostPrice = isShowCostPrice
                        getStockLossDetailData()
                    }

                    override fun onFailed(t: Throwable?, errMessage: String?) {
                        super.onFailed(t, errMessage)
                        getStockLossDetailData()
                    }
                })
    }

    /**
     * Last detail returned by the server; copy and the B and C print paths read it and do nothing
     * while it is null.
     */
    var detail: StockLossDetail? = null

    /**
     * Open so subclasses can override how the order is loaded. A null reply leaves fields and
     * views unchanged; showPageView hands this activity to the observer as its page view.
     */
    protected open fun getStockLossDetailData() {
        StockLossService.getStockLossDetailData(lossId)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<StockLossDetail>() {
                    override fun onSucceed(new: StockLossDetail?) {

                        if (new != null) {
                            detail = new
                            updateView(new)
                        }
                    }

                    override fun showPageView(): IPageView {
                        return this@StockLossDraftActivity
                    }
                })
    }

    /**
     * Copies the detail into fields and views. Each product is copied into a new GoodsItem with
     * BeanUtils, so editing goodsList does not change detail.products.
     */
    protected fun updateView(detail: StockLossDetail) {
        warehouse.warehouse_id = detail.warehouse_id
        warehouse.name = detail.warehouse_name
        findViewById<TextView>(R.id.tv_state).text = detail.stateText
        findViewById<TextView>(R.id.tv_order_no).text = String.format("单号：%s", detail.order_no)
        findViewById<TextView>(R.id.tv_warehouse).text = warehouse.name
        findViewById<TextView>(R.id.tv_date).text = detail.tdate
        applicantId = detail.applicant_id
        findViewById<TextView>(R.id.tv_applicant).text = detail.applicant_user_name
        findViewById<EditText>(R.id.et_note).setText(detail.note)

        goodsList.clear()
        for (item1 in detail.products) {
            val goodsItem = GoodsItem()
            BeanUtils.copyProperties(item1, goodsItem)
            goodsList.add(goodsItem)
        }
        goodsAdapter.setNewData(goodsList)
        uploadImageList.clear()

        // The picture area is hidden only when there are no images and the state is not "3". For
        // example, a "3" order with no images shows an empty editable grid and the tip, while a
        // "0" order with two images shows them read-only without the tip.
        if ((detail.images == null || detail.images.isEmpty()) && detail.state != "3") {
            findViewById<RecyclerView>(R.id.rv_pic).visibility = View.GONE
            findViewById<TextView>(R.id.tv_pic_tips).visibility = View.GONE
        } else {
            findViewById<RecyclerView>(R.id.rv_pic).visibility = View.VISIBLE
            if (detail.images != null) {
                for (entity in detail.images) {
                    // Server images carry a url, which is also used as path for display and
                    // preview; localPath is blanked because no local file exists.
                    entity.path = entity.url
                    entity.localPath = ""
                    uploadImageList.add(entity)
                }
            }
            uploadImageAdapter?.isEdit = detail.state == "3"
            uploadImageAdapter?.notifyDataSetChanged()
            findViewById<TextView>(R.id.tv_pic_tips).visibility = if (detail.state == "3") View.VISIBLE else View.GONE
        }
        // Ends with the no-argument updateView so the count and total match the freshly loaded
        // lines.
        updateView()
    }

    /**
     * Recomputes product section visibility, line count and total from goodsList; call after every
     * change to the list.
     */
    private fun updateView() {
        findViewById<LinearLayout>(R.id.vg_product_detail).visibility = if (goodsList.size > 0) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tv_loss_count).text = String.format("报损商品：%s", goodsList.size)
        if (isShowCostPrice) {
            // The amount is formatted by NumberUtils and styled by SpanUtil, with "¥" as the split
            // point between the two text styles.
            val totalAmount = String.format("合计金额：¥%s", NumberUtils.toStringDecimal(getTotalAmount()))
            SpanUtil.setOrderNoDataTextColor(this, findViewById<TextView>(R.id.tv_total_amount), totalAmount, "¥", R.style.tvStyleThree, R.style.tvStyleSeven)
        } else {
            findViewById<TextView>(R.id.tv_total_amount).text = "合计金额：-"
        }
    }

    /**
     * Sums each line's totalCostAmount; for example, lines of 12.5 and 7.5 give 20.0, and an empty
     * list gives 0.0.
     */
    private fun getTotalAmount(): Double {
        var amount = 0.0
        goodsList.forEach {
            amount += it.totalCostAmount
        }
        return amount
    }

    /**
     * A new helper is created on every tap and told the warehouse id and price flag; the earlier
     * one is replaced in keyboardHelper.
     */
    private fun showGoodEditDialog(goodsItem: GoodsItem, position: Int) {
        keyboardHelper = KeyboardHelper_Loss()
        keyboardHelper!!.createDialog(this, goodsItem, warehouse.warehouse_id, true, isShowCostPrice)
        keyboardHelper!!.show()
        keyboardHelper!!.setOnClickListener(object : KeyboardHelper_Loss.OnClickListener {

            override fun onRemove() {
                showDeleteGoodDialog(position)
            }

            override fun onConfirm(goodsItem: GoodsItem?) {
                if (goodsItem != null) {
                    // The edited item replaces the one at the captured position, so the order of
                    // lines stays the same.
                    goodsList.removeAt(position)
                    goodsList.add(position, goodsItem)
                    goodsAdapter.notifyDataSetChanged()
                    updateView()
                }
            }
        })
    }

    /**
     * Removes by index, so position must still point at the tapped line; the editor is dismissed
     * first so it cannot act on the removed item.
     */
    fun showDeleteGoodDialog(position: Int) {
        MaterialDialog.Builder(this)
                .title("提示")
                .content("确定删除该商品")
                .positiveText("确定")
                .onPositive { _, _ ->
                    keyboardHelper?.dismiss()
                    goodsList.removeAt(position)
                    goodsAdapter.notifyDataSetChanged()
                    updateView()
                }
                .negativeText("取消")
                .show()
    }

    /**
     * Builds the save body from current fields and views, after checkData has filled blank
     * quantities; nothing is sent if validation fails.
     */
    private fun requestSave() {
        if (!checkData()) {
            return
        }

        val params = StockLossSaveBody()
        params.loss_id = lossId
        params.warehouse_id = warehouse.warehouse_id
        params.state = state

        val orderGoodsList = ArrayList<LossOrderGoodsParams>()
        for (item in goodsList) {
            val orderGoodsParams = LossOrderGoodsParams()
            orderGoodsParams.packageValue = item.packageValue
            orderGoodsParams.weight = item.weight
            orderGoodsParams.product_id = item.product_id
            orderGoodsParams.batch_number = item.batch_number
            orderGoodsParams.agent_sell_id = item.agent_sell_id
            orderGoodsParams.unit_id = item.unit_id
            // board_id is sent only while the board setting is on.
            if (SystemSettingsUtils.isOpenBoard()) {
                orderGoodsParams.board_id = item.board_id
            }
            orderGoodsParams.market_value = item.market_value
            orderGoodsList.add(orderGoodsParams)
        }
        params.products = orderGoodsList
        params.tdate = findViewById<TextView>(R.id.tv_date).text.toString()
        params.applicant_id = applicantId
        params.note = findViewById<EditText>(R.id.et_note).text.toString()

        // Only images that have a filename are sent, each with its filename and url; with no
        // images at all, images stays unset on the body.
        if (uploadImageList.isNotEmpty()) {
            val images = ArrayList<UploadImageParams>()
            for (image in uploadImageList) {
                if (!TextUtils.isEmpty(image.filename)) {
                    val uploadImage = UploadImageParams()
                    uploadImage.filename = image.filename
                    uploadImage.url = image.url
                    images.add(uploadImage)
                }
            }
            params.images = images
        }

        StockLossService.save(params)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<StockLossDetail>() {
                    // The reply's state picks the next screen: "3" reopens this draft screen for
                    // the returned id, any other state opens StockLossDetailActivity, and this
                    // screen closes in both cases.
                    override fun onSucceed(new: StockLossDetail?) {
                        if (new == null) {
                            throw NullPointerException()
                        }
                        if (new!!.state =="3"){
                            start(activity,new!!.loss_id?:"")
                        }else{
                            StockLossDetailActivity.start(activity, new!!.loss_id?:"")
                        }
                        finish()
                    }

                    override fun showProgressDialog(): Context {
                        return activity
                    }
                })
    }

    //上传图片
    fun uploadImageData(index: Int, path: String) {
        // Uploads selectImage[index] and, once it succeeds, starts index + 1, so a batch goes up
        // one file at a time in order. For three picks, 0 then 1 then 2 run and the chain stops
        // after 2 because size is not greater than 3. A missing file or failed upload ends the
        // chain, and images uploaded before it stay in the list.
        val file = File(path)
        if (!file.exists()) {// 判断文件是否存在
            ToastUtils.showShort("文件不存在，请修改文件路径")
            return
        }
        UploadService.image(file, "product")
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<Map<String, String>>() {
                    override fun onSucceed(data: Map<String, String>?) {
                        if (data != null) {
                            val uploadImg = UploadImageEntity();
                            uploadImg.path = data["url"]
                            uploadImg.url = data["url"]
                            // localPath comes from the selector entry at the same index, while
                            // path and url both use the server's url.
                            uploadImg.localPath = UploadImageUtils.getImagePrimaryPath(selectImage, index)
                            uploadImg.filename = data["filename"] ?: ""
                            uploadImageList.add(uploadImg)
                            uploadImageAdapter?.notifyDataSetChanged()
                            if (selectImage.size > index + 1) {
                                val positionImage = index + 1
                                val imagePath = UploadImageUtils.getImagePath(selectImage, positionImage)
                                uploadImageData(positionImage, imagePath)
                            }
                        }
                    }

                    override fun onFailed(t: Throwable?, errMessage: String?) {
                        ToastUtils.show("上传失败")
                    }

                });
    }

    /**
     * Requires a warehouse id and at least one line. Blank packageValue or weight is written back
     * as "0" on the items themselves, so the change is also visible in goodsList afterwards.
     */
    private fun checkData(): Boolean {
        if (TextUtils.isEmpty(warehouse.warehouse_id)) {
            ToastUtils.showShort("请选择仓库")
            return false
        }
        if (goodsList.isEmpty() && goodsList.size < 1) {
            ToastUtils.showShort("请选择商品")
            return false
        }

        goodsList.forEach {
            if (StringUtils.isBlank(it.packageValue)) {
                it.packageValue = "0"
            }
            if (StringUtils.isBlank(it.weight)) {
                it.weight = "0"
            }
        }

        return true
    }

    /**
     * Confirmation comes first; delete runs only on the positive button.
     */
    fun showDeleteDialog() {
        MaterialDialog.Builder(this)
                .title("提醒")
                .content("确定删除该报损单吗？")
                .positiveText("确定")
                .negativeText("取消")
                .onPositive { _, _ ->
                    this@StockLossDraftActivity.delete()
                }
                .show()
    }

    /**
     * Deletes the order by lossId and closes the screen once the request succeeds.
     */
    private fun delete() {
        StockLossService.delete(lossId)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<Any>() {

                    override fun onSucceed(o: Any?) {
                        finish()
                    }

                    override fun showProgressDialog(): Context {
                        return activity
                    }
                })
    }

    /**
     * Handles each result by request code. Most branches also require RESULT_OK and non-null data;
     * the Bluetooth, printer-settings and image branches check their own conditions.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == Constant.REQUEST_CODE_WAREHOUSE && resultCode == Activity.RESULT_OK && data != null) {
            val newWarehouse = data.getSerializableExtra("intent_warehouse") as Warehouse
            // Choosing the same warehouse keeps the lines; a different one replaces the warehouse
            // and clears all lines.
            if (warehouse.warehouse_id != newWarehouse.warehouse_id) {
                warehouse = newWarehouse
                findViewById<TextView>(R.id.tv_warehouse).text = warehouse.name
                goodsList.clear()
                goodsAdapter.notifyDataSetChanged()
                updateView()
            }
        } else if (requestCode == Constant.REQUEST_CODE_GOODS_LIST && resultCode == Activity.RESULT_OK && data != null) {
            // The picker returns the whole selection, which replaces the current lines rather than
            // adding to them.
            val selectedList = data.getSerializableExtra("selectedList") as ArrayList<GoodsItem>
            goodsList.clear()
            goodsList.addAll(selectedList)
            goodsAdapter.notifyDataSetChanged()
            updateView()
        } else if (requestCode == Constant.REQUEST_CODE_FOR_BOARD_LIST && resultCode == Activity.RESULT_OK && data != null) {
            val boardId = data.getStringExtra("BoardId")
            val boardNumber = data.getStringExtra("BoardNumber")
            val costPrice = data.getStringExtra("CostPrice")
            // The board pick is meant for the open line editor and is passed to keyboardHelper; if
            // none was ever created, nothing happens.
            keyboardHelper?.setBoardId(boardId, boardNumber, costPrice)
        } else if (requestCode == Constant.REQUEST_ENABLE_BT) {//打开蓝牙
            if (resultCode == Activity.RESULT_OK) {
                // With Bluetooth now on, printing is tried again.
                print()
            } else {
                ToastUtils.show(R.string.open_bt_faile)
            }
        } else if (requestCode == Constant.REQUEST_SETTING_PRINTER) {//打印机设置
            if (data != null) {
                if (data.getBooleanExtra("intent_printer_connecting", false)) {
                    print()
                }
            }
        } else if (requestCode == Constant.REQUEST_CODE_EMPLOYEE_LIST && resultCode == Activity.RESULT_OK && data != null) {//员工列表
            val employee = data.getSerializableExtra("employee") as Employee
            applicantId = employee.user_id
            findViewById<TextView>(R.id.tv_applicant).text = employee.name
        }else if (requestCode == 188) {    //图片 callBack
            val selectList = PictureSelector.obtainSelectorList(data) as ArrayList<LocalMedia>
            // A non-empty selection replaces selectImage and starts the upload chain at index 0.
            if (selectList.isNotEmpty() && selectList.size > 0) {
                selectImage.clear()
                selectImage.addAll(selectList)
                val imagePath = UploadImageUtils.getImagePath(selectImage, 0)
                uploadImageData(0, imagePath)
            }
        }
    }

    /**
     * Branches on the stored printer type: none opens printer settings, "B" and "C" print locally
     * from detail, "E" asks the server to print by lossId, and any other value shows an error.
     */
    private fun print() {
        if (TextUtils.isEmpty(SpUtils.getString("sp_printer_type"))) {
            ToastUtils.show("请选择打印机类型！")
            SettingsPrinterActivity.startActivity(activity, Constant.REQUEST_SETTING_PRINTER)
        } else if (SpUtils.getString("sp_printer_type") == "B") {
            if (detail == null) {
                return
            }
            PrintManyUtil.printStockLossRD(this, detail!!)
        } else if (SpUtils.getString("sp_printer_type") == "C") {
            if (detail == null) {
                return
            }
            PrintManyUtil.printStockLoss(this, detail!!)
        } else if ("E" == SpUtils.getString("sp_printer_type")) {
            stockLossXpPrint()
        } else {
            ToastUtils.show("不支持的打印机类型！")
        }
    }

    //芯烨云打印
    private fun stockLossXpPrint() {
        // A repeat tap while a cloud request is running returns here without sending another
        // request.
        if (cloudPrintFlag) {
            return
        }
        cloudPrintFlag = true
        PrintService.stockLossXpPrint(lossId)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<Any>() {

                    override fun onFinish() {
                        cloudPrintFlag = false
                    }

                    override fun onSucceed(data: Any?) {
                    }
                })
    }

    /**
     * 回调，打印机连接状态
     *
     * @param printerInterface
     * @param i                1-连接成功   其它-连接失败
     */
    override fun printerObserverCallback(printerInterface: PrinterInterface<*>?, i: Int) {
        // Ignored when no printer type is stored. Dialog and toast work is posted through
        // runOnUiThread, and a successful connection calls print() again.
        if (TextUtils.isEmpty(SpUtils.getString("sp_printer_type"))) {
            return
        }
        runOnUiThread {
            progressDialog?.dismiss()
            if (i == 1) {
                ToastUtils.showShort("连接成功！")
                print()
            } else {
                ToastUtils.showShort("连接失败")
            }
        }
    }

    /**
     * 回调，打印机信息
     */
    override fun printerReadMsgCallback(printerInterface: PrinterInterface<*>?, bytes: ByteArray?) {
    }

    /**
     * Only events with code 1 are acted on; each of the three handled msg values dismisses the
     * progress dialog, and two of them also reopen printer settings.
     */
    fun onEventMainThread(connectEvent: Event) {
        if (connectEvent.code == 1) {
            if (connectEvent.msg == 292) {//连接失败
                ToastUtils.show("连接失败,请重新")
                SettingsPrinterActivity.startActivity(activity, Constant.REQUEST_SETTING_PRINTER)
                progressDialog?.dismiss()
            } else if (connectEvent.msg == 295) {
                progressDialog?.dismiss()
            } else if (connectEvent.msg == 296) {//重新进入打印机设置
                SettingsPrinterActivity.startActivity(activity, Constant.REQUEST_SETTING_PRINTER)
                progressDialog?.dismiss()
            }
        }
    }

    /**
     * Observer registration is removed here and restored in onRestart, so printer callbacks reach
     * this screen only between those points; onDestroy calls clear() on the manager.
     */
    override fun onStop() {
        PrinterObserverManager.getInstance().remove(this)
        super.onStop()
    }

    override fun onDestroy() {
        PrinterObserverManager.getInstance().clear()
        super.onDestroy()
    }

    override fun onRestart() {
        super.onRestart()
        PrinterObserverManager.getInstance().add(this)
    }


    /**
     * These strings are the states sent on save; the same "3" is what updateView and the save
     * reply test against.
     */
    companion object {
        /**
         * 默认
         */
        private var STATE_DEFAULT:String = "0"

        /**
         * 草稿
         */
        private var STATE_DRAFT:String = "3"


        /**
         * context is cast to Activity, so callers must pass an Activity; the id becomes lossId in
         * onInit.
         */
        fun start(context: Context, id: String) {
            val intent = Intent(context, StockLossDraftActivity::class.java)
            intent.putExtra("id", id)
            (context as Activity).startActivity(intent)
        }
    }
}
