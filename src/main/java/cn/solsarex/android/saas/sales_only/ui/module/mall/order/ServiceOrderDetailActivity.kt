/*
 * Shows one after-sales return order, fetched from either the solitaire or the store return
 * endpoint depending on an intent flag, and lets a pending order be rejected or turned into a
 * sales return. loadDetail feeds the response into updateView, which stores it in detail and
 * rebuilds the product rows through updateProductView. Text watchers on each row write the entered
 * quantities, weights and amounts back onto the product objects in detail, so later rebuilds, the
 * running total in count() and the payload in changeToSaleReturn all read the same edited data.
 * initView must run before loadDetail, because it sets returnId and isSolitaireService and creates
 * the image adapter that updateView refreshes.
 */
package cn.solsarex.android.saas.sales_only.ui.module.mall.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.UploadImageEntity
import cn.solsarex.android.saas.sales_only.entity.lujia.OrderData
import cn.solsarex.android.saas.sales_only.entity.lujia.ServiceOrderData
import cn.solsarex.android.saas.sales_only.entity.lujia.ServiceOrderDetailResult
import cn.solsarex.android.saas.sales_only.service.LujiaService
import cn.solsarex.android.saas.sales_only.ui.listener.SimpleTextWatcher
import cn.solsarex.android.saas.sales_only.ui.view.dialog.CommonChooseDialog
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundLinearLayout
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundTextView
import cn.solsarex.android.saas.sales_only.ui.widget.UploadImageBigAdapter
import cn.solsarex.android.saas.sales_only.util.DensityUtil
import cn.solsarex.android.saas.sales_only.util.EmojiInputFilter
import cn.solsarex.android.saas.sales_only.util.FloorValueFilter
import cn.solsarex.android.saas.sales_only.util.HttpObserver
import cn.solsarex.android.saas.sales_only.util.SpanUtil
import cn.solsarex.android.saas.sales_only.util.TransformUtil
import cn.solsarex.android.saas.sales_only.util.engine.GlideEngine

import com.bumptech.glide.Glide
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.entity.LocalMedia

/**
 * Screen state lives in detail, and the editable return figures live on its product objects rather
 * than in the views, so views can be thrown away and rebuilt at any time.
 */
class ServiceOrderDetailActivity : ToolbarActivity() {

    /**
     * Read from the intent in initView and sent unchanged to the detail, reject and conversion
     * calls; nothing here checks it for null.
     */
    private var returnId: String? = null
    /**
     * Backing list owned by uploadImageAdapter; updateView refills it in place so the adapter
     * keeps pointing at the same list object.
     */
    private var uploadImageList: ArrayList<UploadImageEntity> = ArrayList()

    /**
     * Picks which service endpoints and which order-detail screen are used, for loading,
     * rejecting, converting and opening the source order.
     */
    @JvmField
    var isSolitaireService: Boolean = false

    /**
     * Built in initView with isEdit = false, so the grid only displays and previews the attached
     * images.
     */
    private var uploadImageAdapter: UploadImageBigAdapter? = null

    /**
     * Null until the first successful load; every click handler reads it with safe calls, so taps
     * before the response arrives find no products to check or send.
     */
    @JvmField
    var detail: ServiceOrderData? = null

    /**
     * Holds the id of the product whose batch row was tapped last; onActivityResult uses it to
     * decide which product receives the returned batch, so only one pending batch choice is
     * tracked at a time.
     */
    @JvmField
    var productId: String? = null

    /**
     * initView runs before loadDetail because the load reads returnId and isSolitaireService, and
     * its result refreshes the adapter that initView creates.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_service_order_detail)
        initView()
        initToolBarView()
        loadDetail()
    }

    /**
     * Reads the intent extras, wires the two bottom action buttons and sets up the read-only
     * three-column image grid with tap-to-preview.
     */
    private fun initView() {
        returnId = intent.getStringExtra("returnId")
        isSolitaireService = intent.getBooleanExtra("isSolitaireService", false)

        findViewById<RoundTextView>(R.id.tv_reject).setOnClickListener {
            showRejectDialog()
        }

        // Before the confirm dialog opens, each product is checked in list order, and the first
        // missing field stops the handler with a toast. For example, a bulk product with an empty
        // real_weight fails the weight check, because the package check is skipped for bulk items.
        findViewById<RoundTextView>(R.id.tv_change_sale_return).setOnClickListener {
            detail?.product_list?.forEach {
                // Quantity is required for every product except bulk ones.
                if (it.real_package.isNullOrEmpty() && !TransformUtil.isBulk(it.ifFixed)) {
                    ToastUtils.show("请输入实退数量")
                    return@setOnClickListener
                } else if (it.real_weight.isNullOrEmpty() && !TransformUtil.isFixedMultiUnit(it.ifFixed) && !TransformUtil.isFixed(it.ifFixed)) {
                    ToastUtils.show("请输入实退重量")
                    return@setOnClickListener
                } else if (it.real_amount.isNullOrEmpty()) {
                    ToastUtils.show("请输入实退金额")
                    return@setOnClickListener
                }
            }

            // The conversion only starts from the dialog's right-hand button; closing the dialog
            // any other way sends nothing.
            var dialog: CommonChooseDialog = CommonChooseDialog.newInstance(
                "将自动生成销售退货单，退款金额也\n将原路退回,是否继续操作",
                true,
                false
            )
            dialog.setRightListener(object : CommonChooseDialog.PositiveListener {
                override fun OnClick() {
                    changeToSaleReturn()
                }
            })
            dialog.show(supportFragmentManager, "dialog")
        }

        // Created once with the shared list; later loads change the list contents and notify the
        // adapter, without making a new adapter.
        uploadImageAdapter = UploadImageBigAdapter(uploadImageList)
        uploadImageAdapter?.isEdit = false
        findViewById<RecyclerView>(R.id.rv_img).apply {
            layoutManager = GridLayoutManager(this@ServiceOrderDetailActivity, 3)
            adapter = uploadImageAdapter
        }
        // Tapping an image opens the library previewer on the images that have a non-empty path,
        // starting at the tapped position.
        uploadImageAdapter?.setOnItemClickListener { adapter, view, position ->
            val selectList = arrayListOf<LocalMedia>()
            // Entries without a path are left out, so the preview list can be shorter than
            // uploadImageList.
            uploadImageList.forEach {
                if (!it.path.isNullOrEmpty()) {
                    val mediaEntity = LocalMedia()
                    mediaEntity.path = it.path
                    selectList.add(mediaEntity)
                }
            }
            // 预览图片
            if (position < selectList.size) {
                // The position check stops the previewer from being given an index beyond the list
                // it was handed.
                PictureSelector.create(this@ServiceOrderDetailActivity)
                    .openPreview()
                    .setImageEngine(GlideEngine.createGlideEngine())
                    .startActivityPreview(position, false, selectList)
            }
        }

    }

    /**
     * Replaces the default toolbar with a custom layout: a fixed title, the order button hidden,
     * and a back icon that only finishes this screen.
     */
    private fun initToolBarView() {
        val toolbarView = LayoutInflater.from(this).inflate(
            R.layout.view_toolbar_solitaire_manager,
            null
        )
        val tvTitle = toolbarView.findViewById<TextView>(R.id.tv_title)
        val tvOrder = toolbarView.findViewById<TextView>(R.id.tv_order)
        tvTitle.text = "售后详情"
        tvOrder.visibility = View.GONE

        toolbarView.findViewById<ImageView>(R.id.iv_back)
            .setOnClickListener { finish() }

        setToolbarContainer(toolbarView, false)
        // The app bar background is set after the custom view is installed, using the white color
        // resource.
        appBarLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.color_white))
    }

    /**
     * Picks the endpoint by isSolitaireService. The response passes through ResponseTransformer
     * and is bound to the activity lifecycle, so no callback runs after destroy.
     */
    private fun loadDetail() {
        if (isSolitaireService) {
            LujiaService.getSolitaireReturnOrderDetail(returnId)
        } else {
            LujiaService.getStoreReturnOrderDetail(returnId)
        }.compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<ServiceOrderDetailResult>() {
                // A response without order_info leaves the screen as it is, with detail still
                // null.
                override fun onSucceed(result: ServiceOrderDetailResult?) {
                    result?.order_info?.let {
                        updateView(it)
                    }
                }
            })
    }

    /**
     * Stores the order in detail and then fills the screen. Status "0" shows the bottom action
     * bar, "1" and "2" hide it, and "2" also shows the reject reason. Any other status leaves the
     * state icon, text and bar as they were.
     */
    private fun updateView(serviceOrderData: ServiceOrderData) {
        detail = serviceOrderData
        if (serviceOrderData.order_status == "0") {
            findViewById<ImageView>(R.id.iv_state).setImageResource(R.mipmap.details_state_waiting)
            findViewById<TextView>(R.id.tv_state).text = "待处理"
            findViewById<TextView>(R.id.tv_reject_reason).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.VISIBLE
        } else if (serviceOrderData.order_status == "1") {
            findViewById<ImageView>(R.id.iv_state).setImageResource(R.mipmap.details_state_successful)
            findViewById<TextView>(R.id.tv_state).text = "已退货"
            findViewById<TextView>(R.id.tv_reject_reason).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.GONE
        } else if (serviceOrderData.order_status == "2") {
            findViewById<ImageView>(R.id.iv_state).setImageResource(R.mipmap.details_state_refused)
            findViewById<TextView>(R.id.tv_state).text = "已拒绝"
            findViewById<TextView>(R.id.tv_reject_reason).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_reject_reason).text = "拒绝原因：" + serviceOrderData.reject_reason
            findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.GONE
        }
        // Must come after detail is assigned, because updateProductView builds its rows from
        // detail rather than from the parameter.
        updateProductView()
        // The total first shows the server's real_total_amount, with the ¥ sign at text size 20f.
        // It is only recomputed from the rows by count() once an amount field is edited.
        SpanUtil.setTextSizeSpan(
            this, findViewById<TextView>(R.id.tv_total_amount),
            "¥" + NumberUtils.toStringDecimal(serviceOrderData.real_total_amount), "¥", 20f
        )
        findViewById<TextView>(R.id.tv_return_desc).text = serviceOrderData.reason
        findViewById<TextView>(R.id.tv_apply_time).text = serviceOrderData.create_time
        findViewById<TextView>(R.id.tv_service_no).text = serviceOrderData.return_order_no
        findViewById<TextView>(R.id.tv_order_no).text = serviceOrderData.order_no

        // The order number opens the matching order detail screen for result; a returned order_no
        // is handled in onActivityResult.
        findViewById<TextView>(R.id.tv_order_no).setOnClickListener {
            if (isSolitaireService) {
                val intent = Intent(this, SolitaireOrderDetailActivity::class.java)
                intent.putExtra("orderId", serviceOrderData.order_id)
                startActivityForResult(intent, Constant.REQUEST_LUJIA_ORDER_DETAIL)
            } else {
                val intent = Intent(this, OrderDetailActivity::class.java)
                intent.putExtra("order_id", serviceOrderData.order_id)
                intent.putExtra("type", 4)
                startActivityForResult(intent, Constant.REQUEST_LUJIA_ORDER_DETAIL)
            }
        }

        // Clearing before refilling stops a second load from showing duplicate images.
        uploadImageList.clear()

        // Each image's url is copied into path, which the preview builder reads, and localPath is
        // blanked, so the entries are treated as remote images.
        if (!serviceOrderData.img.isNullOrEmpty()) {
            serviceOrderData.img?.forEach {
                it.path = it.url
                it.localPath = ""
                uploadImageList.add(it)
            }
            uploadImageAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Rebuilds every product row from detail. Because entered values are stored on the product
     * objects, calling this again, for example after a batch change, shows the user's edits again
     * instead of losing them.
     */
    private fun updateProductView() {
        // Removing the old rows first keeps repeated rebuilds from stacking duplicate rows.
        findViewById<LinearLayout>(R.id.ll_goods).removeAllViews()
        detail?.product_list?.forEach { product ->
            val productView = layoutInflater.inflate(R.layout.item_lujia_order_good_return_detail, null)
            val imageView = productView.findViewById<ImageView>(R.id.img_good)
            val tvName = productView.findViewById<TextView>(R.id.tv_name)
            val productType = productView.findViewById<RoundTextView>(R.id.tv_product_type)
            val llBatch = productView.findViewById<LinearLayout>(R.id.ll_batch)
            val tvBatch = productView.findViewById<TextView>(R.id.tv_batch)
            val tvBatchNumberlabel = productView.findViewById<TextView>(R.id.tv_batch_number_label)
            val tvPrice = productView.findViewById<TextView>(R.id.tv_price)
            val tvNumber = productView.findViewById<TextView>(R.id.tv_number)
            val tvWeight = productView.findViewById<TextView>(R.id.tv_weight)
            val tvAmount = productView.findViewById<TextView>(R.id.tv_amount)
            val llReturnInput = productView.findViewById<RoundLinearLayout>(R.id.ll_return_input)
            val llNumberInput = productView.findViewById<LinearLayout>(R.id.ll_number_input)
            val llWeightInput = productView.findViewById<LinearLayout>(R.id.ll_weight_input)
            val etNumber = productView.findViewById<EditText>(R.id.et_number)
            val etWeight = productView.findViewById<EditText>(R.id.et_weight)
            val etAmount = productView.findViewById<EditText>(R.id.et_amount)
            val viewOne = productView.findViewById<View>(R.id.v_one)
            // One filter array, holding a FloorValueFilter set up with setDigits(2), is shared by
            // all three inputs of the row.
            val filters = arrayOf<InputFilter>(
                FloorValueFilter().setDigits(2)
            )
            etNumber.filters = filters
            etWeight.filters = filters
            etAmount.filters = filters

            Glide.with(this)
                .load(product.product_image)
                .placeholder(R.mipmap.ic_mall_product_default)
                .error(R.mipmap.ic_mall_product_default)
                .into(imageView)

            tvName.text = product.product_name

            // Type "1" hides the batch row and types "2" and "3" show it. Any other type value
            // keeps the layout's default visibility and type label.
            when (product.product_type) {
                "1" -> {
                    productType.delegate.backgroundColor =
                        ContextCompat.getColor(this, R.color.color_ffeeee)
                    productType.setTextColor(ContextCompat.getColor(this, R.color.color_e30d0d))
                    productType.text = "自营非批"
                    productType.requestLayout()
                    llBatch.visibility = View.GONE
                }
                "2" -> {
                    productType.delegate.backgroundColor =
                        ContextCompat.getColor(this, R.color.color_e4fffb)
                    productType.setTextColor(ContextCompat.getColor(this, R.color.color_26))
                    productType.text = "自营批"
                    productType.requestLayout()
                    llBatch.visibility = View.VISIBLE
                }
                "3" -> {
                    productType.delegate.backgroundColor =
                        ContextCompat.getColor(this, R.color.color_fff4ec)
                    productType.setTextColor(ContextCompat.getColor(this, R.color.color_ff7700))
                    productType.text = "代卖"
                    productType.requestLayout()
                    llBatch.visibility = View.VISIBLE
                }
            }

            // An empty or null batch number is shown as "-".
            tvBatch.text = "批次：" + if (product.batch_number.isNullOrEmpty()) {
                "-"
            } else {
                product.batch_number
            }

            // Records which product is being changed before opening the batch list, so the result
            // can be matched back to this product.
            llBatch.setOnClickListener {
                productId = product.id
                SolitaireReturnProductBatchListActivity.start(
                    this,
                    product.product_type,
                    detail?.order_id,
                    product.store_product_id,
                    isSolitaireService
                )
            }

            tvPrice.text = "¥" + product.price_text

            // Only a pending order (status "0") has enabled inputs and a clickable batch row. The
            // batch label shows only when the order is pending and the batch row is visible. A
            // disabled batch row ignores clicks.
            if (detail?.order_status == "0") {
                llReturnInput.delegate.backgroundColor =
                    ContextCompat.getColor(this, R.color.color_white)
                etNumber.isEnabled = true
                etWeight.isEnabled = true
                etAmount.isEnabled = true
                llBatch.isEnabled = true
                if (llBatch.visibility == View.VISIBLE) {
                    tvBatchNumberlabel.visibility = View.VISIBLE
                } else {
                    tvBatchNumberlabel.visibility = View.GONE
                }
            } else {
                llReturnInput.delegate.backgroundColor =
                    ContextCompat.getColor(this, R.color.color_f5)
                etNumber.isEnabled = false
                etWeight.isEnabled = false
                etAmount.isEnabled = false
                llBatch.isEnabled = false
                tvBatchNumberlabel.visibility = View.GONE
            }

            // Initial values are written before the watchers are attached, so filling the fields
            // neither rewrites the product nor triggers count().
            etNumber.setText(NumberUtils.toStringDecimal(product.real_package))
            // For a pending calibration product whose real_weight parses to 0.0, the requested
            // weight is copied in as the starting value. For example, weight "10" with real_weight
            // "0" makes the field show 10.
            if (NumberUtils.toDouble(product.real_weight) == 0.0 && detail?.order_status == "0" && TransformUtil.isCalibration(
                    product.ifFixed
                )
            ) {
                product.real_weight = product.weight
            }
            etWeight.setText(NumberUtils.toStringDecimal(product.real_weight))
            etAmount.setText(NumberUtils.toStringDecimal(product.real_amount))

            // Typed quantities go straight onto the product, and that is what the validation and
            // the conversion request read.
            etNumber.addTextChangedListener(object : SimpleTextWatcher() {
                override fun onTextChange(s: CharSequence?) {
                    product.real_package = s.toString()
                }
            })

            etWeight.addTextChangedListener(object : SimpleTextWatcher() {
                override fun onTextChange(s: CharSequence?) {
                    // The weight field writes real_weight for calibration and bulk items, since
                    // the conversion check requires real_weight for both. Types other than
                    // calibration or bulk ignore this field.
                    if (TransformUtil.isCalibration(product.ifFixed)) {
                        product.real_weight = s.toString()
                    } else if (TransformUtil.isBulk(product.ifFixed)) {
                        product.real_weight = s.toString()
                    }
                }
            })

            // Each amount edit is stored and the total is recomputed from all rows at once.
            etAmount.addTextChangedListener(object : SimpleTextWatcher() {
                override fun onTextChange(s: CharSequence?) {
                    product.real_amount = s.toString()
                    count()
                }
            })

            // The type decides which requested figures and input rows appear: calibration shows
            // quantity and weight, fixed and fixed multi-unit show quantity only, and bulk shows
            // weight only. Other types keep the layout defaults.
            if (TransformUtil.isCalibration(product.ifFixed)) {
                tvNumber.visibility = View.VISIBLE
                tvWeight.visibility = View.VISIBLE
                tvNumber.text =
                    "退货数量：" + NumberUtils.toStringDecimal(product.packageValue) + "件"
                tvWeight.text =
                    "退货重量：" + NumberUtils.toStringDecimal(product.weight) + "斤"
                llNumberInput.visibility = View.VISIBLE
                llWeightInput.visibility = View.VISIBLE
                viewOne.visibility = View.VISIBLE
            } else if (TransformUtil.isFixed(product.ifFixed)) {
                tvNumber.visibility = View.VISIBLE
                tvWeight.visibility = View.GONE
                tvNumber.text =
                    "退货数量：" + NumberUtils.toStringDecimal(product.packageValue) + "件"
                llNumberInput.visibility = View.VISIBLE
                llWeightInput.visibility = View.GONE
                viewOne.visibility = View.GONE
            } else if (TransformUtil.isBulk(product.ifFixed)) {
                tvNumber.visibility = View.GONE
                tvWeight.visibility = View.VISIBLE
                tvWeight.text =
                    "退货重量：" + NumberUtils.toStringDecimal(product.weight) + "斤"
                llNumberInput.visibility = View.GONE
                llWeightInput.visibility = View.VISIBLE
                viewOne.visibility = View.GONE
            } else if (TransformUtil.isFixedMultiUnit(product.ifFixed)) {
                tvNumber.visibility = View.VISIBLE
                tvWeight.visibility = View.GONE
                tvNumber.text =
                    "退货数量：" + NumberUtils.toStringDecimal(product.packageValue) + "件"
                llNumberInput.visibility = View.VISIBLE
                llWeightInput.visibility = View.GONE
                viewOne.visibility = View.GONE
            }

            // Shows the requested refund amount, which stays separate from the editable
            // real_amount.
            tvAmount.text = "退款金额：¥" + product.amount

            // Each row gets full width and a 12dp top margin, converted to pixels before it is
            // added.
            val layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            layoutParams.topMargin = DensityUtil.dip2px(this, 12f)
            findViewById<LinearLayout>(R.id.ll_goods).addView(productView, layoutParams)
        }
    }

    /**
     * Sums real_amount over all products and shows the result with a sized ¥ sign; for example,
     * amounts "12.5" and "7.5" display as a total of 20.
     */
    @JvmName("count")
    fun count() {
        var price: Double? = null
        // When detail or its product list is null, price stays null and is passed on as it is.
        detail?.product_list?.let { list ->
            var sum = 0.0
            list.forEach {
                sum += NumberUtils.toDouble(it.real_amount)
            }
            price = sum
        }
        SpanUtil.setTextSizeSpan(
            this, findViewById<TextView>(R.id.tv_total_amount),
            "¥" + NumberUtils.toStringDecimal(price), "¥", 20f
        )
    }

    /**
     * A reject reason can only be sent if it is non-empty, and emoji input is filtered out. The
     * dialog closes as soon as the request is sent, without waiting for the response.
     */
    private fun showRejectDialog() {
        val dialog = AlertDialog.Builder(this).create()
        val rejectView = layoutInflater.inflate(R.layout.dialog_reject_reason, null)

        val etvReason = rejectView.findViewById<EditText>(R.id.etv_reason)
        etvReason.filters = arrayOf<InputFilter>(EmojiInputFilter())
        rejectView.findViewById<View>(R.id.tv_no)
            .setOnClickListener {
                dialog.dismiss()
            }

        rejectView.findViewById<View>(R.id.tv_confirm)
            .setOnClickListener {
                val reason = etvReason.text.toString()
                // An empty reason shows a toast and keeps the dialog open, so the user can type
                // one.
                if (reason.isEmpty()) {
                    ToastUtils.show("请输入拒绝理由")
                    return@setOnClickListener
                }
                reject(reason)
                dialog.dismiss()
            }

        dialog.setView(rejectView)
        // Touching outside the dialog does not close it; only the two buttons do.
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    /**
     * Sends the reason to the endpoint matching isSolitaireService. On success the screen returns
     * RESULT_OK and closes, so the caller can refresh.
     */
    private fun reject(reason: String) {
        if (isSolitaireService) {
            LujiaService.saveSolitaireReturnOrderReject(returnId, reason)
        } else {
            LujiaService.saveReturnOrderReject(returnId, reason)
        }.compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<Any>(){
                override fun onSucceed(t: Any?) {
                    ToastUtils.show("操作成功")
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            })

    }

    /**
     * Converts the return into a sales return. It sends returnId, the account id, return_tdate and
     * the products carrying the values entered in the rows; on success it returns RESULT_OK and
     * closes.
     */
    @JvmName("changeToSaleReturn")
    fun changeToSaleReturn() {
        // The product list is copied into a new ArrayList of OrderData.Product for the request; if
        // detail is null, the list is sent empty.
        val list = ArrayList<OrderData.Product>()
        detail?.product_list?.forEach {
            list.add(it)
        }
        if (isSolitaireService) {
            LujiaService.saveSolitaireReturnOrderAndBuildSell(
                returnId, detail?.account_id,
                detail?.return_tdate, list
            )
        }else{
            LujiaService.saveReturnOrderAndBuildSell(
                returnId, detail?.account_id,
                detail?.return_tdate, list
            )
        }.compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<Any>(){
                override fun onSucceed(t: Any?) {
                    ToastUtils.show("操作成功")
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            })
    }

    /**
     * Handles two results. From the order detail screen, a non-empty order_no is passed back to
     * this screen's caller and this screen closes. From the batch list, the chosen batch is
     * applied to the product recorded in productId and the rows are rebuilt.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == Constant.REQUEST_LUJIA_ORDER_DETAIL && resultCode == Activity.RESULT_OK) {
            // An OK result without an order_no leaves this screen open.
            if (!data?.getStringExtra("order_no").isNullOrEmpty()) {
                val intent = Intent()
                intent.putExtra("order_no", data?.getStringExtra("order_no"))
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        } else if (requestCode == Constant.REQUEST_CODE_BATCH_INFO_LIST && resultCode == Activity.RESULT_OK && data != null) {
            // Both extras are applied as received, even if null, to every product whose id equals
            // productId.
            val batchNumber = data.getStringExtra("batchNumber")
            val agentSellId = data.getStringExtra("agentSellId")
            detail?.product_list?.forEach {
                if (it.id == productId) {
                    it.agent_sell_id = agentSellId
                    it.batch_number = batchNumber
                }
            }
            // Rebuilding shows the new batch number while keeping the other values entered on each
            // product.
            updateProductView()
        }
    }
}
