/*
 * Edits the extra charge rows of an agent-sale order on a screen launched for a result. Rows
 * arrive as a serialized list in the Intent, are shown through AgentChargeAdapter, and go back
 * under the same "datas" key once submit validation passes. The integer type extra decides which
 * rows can be edited. Row taps open pickers for batch, expense category and settlement account, or
 * a pay-status dialog; each picker result is applied to the row stored in mCurrentPos. Voucher
 * images pass a permission gate and a multi-select gallery with request code 188, then upload one
 * file at a time, and each returned URL is attached to the row held in mUploadFee.
 */
package cn.solsarex.android.saas.sales_only.ui.module.order

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.toolbar.ListActivity
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.Account
import cn.solsarex.android.saas.sales_only.entity.AccountsType
import cn.solsarex.android.saas.sales_only.entity.AgentChargeFee
import cn.solsarex.android.saas.sales_only.entity.UploadImageEntity
import cn.solsarex.android.saas.sales_only.service.UploadService
import cn.solsarex.android.saas.sales_only.ui.module.common.AccountListActivity
import cn.solsarex.android.saas.sales_only.ui.module.common.AccountsTypeListActivity
import cn.solsarex.android.saas.sales_only.ui.view.OnItemChildImageClickListener
import cn.solsarex.android.saas.sales_only.ui.view.dialog.PermissionConfirmDialog
import cn.solsarex.android.saas.sales_only.ui.widget.AgentChargeAdapter
import cn.solsarex.android.saas.sales_only.util.HttpObserver
import cn.solsarex.android.saas.sales_only.util.SalesSettingsUtils
import cn.solsarex.android.saas.sales_only.util.engine.GlideEngine
import cn.solsarex.android.saas.sales_only.util.engine.ImageFileCompressEngine
import cn.solsarex.android.saas.sales_only.util.engine.MeSandboxFileEngine
import com.afollestad.materialdialogs.MaterialDialog
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnQueryFilterListener
import com.tbruyelle.rxpermissions2.RxPermissions
import java.io.File

/**
 * Holds the editable list inherited from ListActivity; onLoad does nothing, so rows only come from
 * the Intent through onLoadSuccess and from the add button.
 */
class AgentExtraChargeActivity : ListActivity<AgentChargeAdapter, AgentChargeFee>() {

    /**
     * These two ids are passed unchanged to SellAgentListActivity when a row's batch field is
     * tapped.
     */
    var ownIds: String? = null
    var agentSellIds: String? = null
    /**
     * The Intent overwrites this in onInit, where a missing extra yields 0 rather than this
     * default 1. Values 1 and 4 make every row editable, 2 defers to each row's own canEdit flag,
     * and 3 hides the add and submit controls. Any other value leaves rows read-only.
     */
    var type: Int = 1

    override fun onCreateAdapter(): AgentChargeAdapter {
        return AgentChargeAdapter(list)
    }

    override fun onCreateContentResId(): Int {
        return R.layout.activity_agent_extra_charge
    }

    override fun onInit(savedInstanceState: Bundle?) {
        ownIds = intent.getStringExtra("ownIds")
        agentSellIds = intent.getStringExtra("agentSellIds")
        type = intent.getIntExtra("type", 0)
        // Only these child views are routed to the child click listener set below.
        adapter.addChildClickViewIds(R.id.img_delete, R.id.view_batch, R.id.view_account_type, R.id.view_account, R.id.view_expend_status)
        adapter.setType(type)
        adapter.setOrderState(intent.getStringExtra("orderState"))
        initToolbar()
        val gson = Gson()
        (intent.getSerializableExtra("datas") as ArrayList<*>?)?.let {
            // Round-trips the untyped serializable list through JSON so the rows become a typed
            // ArrayList<AgentChargeFee> of newly built objects; a missing extra skips loading
            // entirely.
            val json = gson.toJson(it)
            val datas: ArrayList<AgentChargeFee> = gson.fromJson(json,
                    object : TypeToken<java.util.ArrayList<AgentChargeFee?>?>() {}.type
            )
            onLoadSuccess(datas)
        }
        findViewById<RelativeLayout>(R.id.view_add).apply {
            visibility = if (type == 3) View.GONE else View.VISIBLE
        }
        findViewById<RelativeLayout>(R.id.view_add).setOnClickListener {
            // New rows start editable so that in type 2, where edit rights come from each row, a
            // row the user adds can still be filled in.
            val bean = AgentChargeFee()
            bean.setCanEdit(true)
            list.add(bean)
            adapter.notifyDataSetChanged()
        }

        adapter.setOnItemChildClickListener { _, view, position ->
            var canEdit = when(type) {
                // Type 1 or 4 allows every row, and type 2 allows only rows whose own flag is set,
                // such as rows added with the add button. Otherwise, including type 3, taps are
                // ignored.
                1, 4 -> { true }
                2 -> { list[position].getCanEdit() }
                else -> { false }
            }
            // Stored before the edit check, so the result handlers and the pay-status dialog know
            // which row the launched picker belongs to.
            mCurrentPos = position
            if (canEdit) {
                when (view.id) {
                    R.id.img_delete -> {
                        // Removing shifts later rows up by one, so the whole adapter is refreshed
                        // instead of a single item.
                        list.removeAt(position)
                        adapter.notifyDataSetChanged()
                    }
                    R.id.view_batch -> {
                        // The last argument passes the goods FIFO setting as "1" or "0"; the
                        // chosen batch comes back under REQUEST_CODE_FOR_SELL_AGENT.
                        SellAgentListActivity.start(this, ownIds, agentSellIds, if (SalesSettingsUtils.isGoodsFifo()) "1" else "0")
                    }
                    R.id.view_account_type -> {
                        AccountsTypeListActivity.start(this, 2)
                    }
                    R.id.view_account -> {
                        AccountListActivity.start(this)
                    }
                    R.id.view_expend_status -> {
                        showExpendStatusDialog()
                    }
                }
            }
        }
        adapter.setOnItemChildImageClickListener(object : OnItemChildImageClickListener {
            override fun onAddImage(parentPosition: Int) {
                // The add-image path does not go through the child click listener, so the target
                // row is recorded here as well.
                mCurrentPos = parentPosition
                val imageList = adapter.getItem(mCurrentPos).voucher_image
                // A row holds at most three vouchers, so the gallery limit is whatever remains:
                // with two images already attached, maxNum is 1.
                val maxNum = if (imageList.isNullOrEmpty()) 3 else 3 - imageList.size
                showPermissionDialog(maxNum)
            }

            override fun onDeleteImage(parentPosition: Int, position: Int) {
                val imageEntity = adapter.getItem(parentPosition)
                // Ignores an index that no longer exists in the row's voucher list.
                if ((imageEntity.voucher_image?.size ?: 0) > position) {
                    imageEntity.voucher_image?.removeAt(position)
                    adapter.notifyDataSetChanged()
                }
            }

            override fun onLookImage(parentPosition: Int, position: Int) {
                val imageEntity = adapter.getItem(parentPosition)
                val previewList = arrayListOf<LocalMedia>()
                // Only images with a non-empty url go into the preview, and the tapped position is
                // then checked against this filtered list's size.
                imageEntity.voucher_image?.forEach {
                    if (!it.url.isNullOrEmpty()) {
                        val localMedia = LocalMedia()
                        localMedia.path = it.url
                        previewList.add(localMedia)
                    }
                }
                if (position < previewList.size) {
                    PictureSelector.create(this@AgentExtraChargeActivity)
                            .openPreview()
                            .setImageEngine(GlideEngine.createGlideEngine())
                            .startActivityPreview(position, false, previewList)
                }
            }

        })
    }

    private fun initToolbar() {
        // Inflated without a parent and handed to the base class at the end through
        // setToolbarContainer.
        val toolbar = layoutInflater.inflate(R.layout.toolbar_agent_extra, null)
        val tvTitle = toolbar.findViewById<TextView>(R.id.tv_title)
        val tvBack = toolbar.findViewById<View>(R.id.view_back)
        val tvSubmit = toolbar.findViewById<View>(R.id.tv_submit)
        // Type 3 is view-only: it gets its own title and no submit button, matching the add button
        // hidden in onInit.
        if (type == 3) {
            tvTitle.text = "代卖垫付费用"
            tvSubmit.visibility = View.GONE
        } else {
            tvTitle.text = "添加费用"
            tvSubmit.visibility = View.VISIBLE
        }
        tvBack.setOnClickListener {
            finish()
        }
        tvSubmit.setOnClickListener {
            // Checks rows in order and stops at the first missing field, naming the row by a
            // 1-based index. If row 2 has a category but no account, the account prompt for row 2
            // is shown and nothing is returned.
            var index = 1
            for (bean in list) {
                if (bean.payment_type.isNullOrEmpty()) {
                    ToastUtils.show("支出${index}请选择支出类别")
                    return@setOnClickListener
                }
                if (bean.account_id.isNullOrEmpty()) {
                    ToastUtils.show("支出${index}请选择结算账户")
                    return@setOnClickListener
                }
                if (bean.amount.isNullOrEmpty()) {
                    ToastUtils.show("支出${index}请输入金额")
                    return@setOnClickListener
                }
                index++
            }

            // Copies the rows into a new ArrayList, so the caller receives a serializable list
            // under the same key it sent.
            setResult(Activity.RESULT_OK, Intent().apply {
                putExtra("datas", arrayListOf<AgentChargeFee>().apply { addAll(list) })
            })
            finish()
        }
        setToolbarContainer(toolbar)
    }

    override fun onLoad(isLoadMore: Boolean) {
        // 数据由 Intent 传入，无需加载
    }

    /**
     * 支出状态选择
     */
    private fun showExpendStatusDialog() {
        // Preselects the row's current pay state as an item index and writes back the index
        // picked, 0 for the first item and 1 for the second. It edits list[mCurrentPos], which was
        // set when the row was tapped.
        MaterialDialog.Builder(this)
                .items("未支出", "已支出")
                .itemsCallbackSingleChoice(list[mCurrentPos].is_pay()) { dialog, itemView, which, text ->
                    list[mCurrentPos].set_pay(which)
                    adapter.notifyItemChanged(mCurrentPos)
                    true
                }
                .show()
    }

    /**
     * Step of the upload chain for one selected image. If the resolved file is missing, a toast is
     * shown and the chain stops, so later images are not sent.
     */
    private fun uploadImageData(position: Int) {
        val file = File(getImagePath(position))
        if (file.exists()) {
            uploadImageData(position, file)
        } else {
            ToastUtils.show("文件不存在，请修改文件路径")
        }
    }

    /**
     * Both success and failure continue through returnUploadImageData, which decides whether to
     * move on to another image.
     */
    private fun uploadImageData(position: Int, file: File) {
        UploadService.image(file, "accountLog")
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<Map<String, String>>() {
                    override fun onBefore() {
                        super.onBefore()
                        ToastUtils.showShort("正在上传...")
                    }

                    override fun onSucceed(response: Map<String, String>?) {
                        ToastUtils.showShort("上传成功")
                        // A null success body still shows the success toast but continues nothing,
                        // so the chain ends at this image.
                        response?.let {
                            returnUploadImageData(true, position, it)
                        }
                    }

                    override fun onFailed(t: Throwable?, errMsg: String?) {
                        ToastUtils.showShort("上传失败")
                        returnUploadImageData(false, position, null)
                    }
                })
    }

    /**
     * Drives the sequential upload, where position indexes selectImage. Each success advances to
     * position + 1. Each failure deletes the failed entry and retries the same index, which now
     * holds the next image.
     */
    private fun returnUploadImageData(isSuccess: Boolean, position: Int, t: Map<String, String>?) {
        if (isSuccess) {
            t?.let {
                val voucherImage = UploadImageEntity()
                // The returned url serves as both path and url, while localPath keeps the original
                // picked file path rather than the compressed or cropped one.
                voucherImage.path = t["url"]
                voucherImage.url = t["url"]
                voucherImage.localPath = getImagePrimaryPath(position)
                voucherImage.filename = t["filename"] ?: ""

                // The image is attached to the row recorded when the images were picked, not to
                // the position argument, which indexes selectImage.
                val item = mUploadFee ?: adapter.getItem(mCurrentPos)

                // Creates the list when it is null or empty, so the add below always has a target.
                if (item.voucher_image.isNullOrEmpty()) {
                    item.voucher_image = arrayListOf()
                }
                item.voucher_image?.add(voucherImage)
                adapter.notifyDataSetChanged()

                // 依次上传下一张
                if (selectImage.size > position + 1) {
                    uploadImageData(position + 1)
                }

            }
        } else {
            // Example: with three images, a failure at index 1 removes that image, leaving a size
            // of 2. Index 1, formerly the third image, is uploaded next. A failure at the last
            // index removes it and ends the chain.
            if (!selectImage.isNullOrEmpty() && selectImage.size > 0 && selectImage.size - 1 >= position) {
                selectImage.removeAt(position)
                // 依次上传下一张
                if (selectImage.size > position) {
                    uploadImageData(position)
                }
            }
        }
    }

    /**
     * The current gallery batch. It is replaced on each new pick and shrinks as failed uploads are
     * removed, so indexes passed to the upload methods refer to its current contents.
     */
    private var selectImage = arrayListOf<LocalMedia>()
    /**
     * Row index shared by the click handlers, the pay-status dialog and onActivityResult; it is
     * stored before any picker or dialog is opened.
     */
    private var mCurrentPos = 0
    /**
     * Assigned only when a gallery result arrives and not cleared afterwards.
     */
    private var mUploadFee: AgentChargeFee? = null//当前上传图片所属的费用

    private fun getImagePath(position: Int): String {
        val media = selectImage[position]
        // Compression wins over cropping. A cropped but uncompressed image returns cutPath, any
        // compressed image returns compressPath, and an untouched image returns its original path.
        val finalPath: String = if (media.isCut && !media.isCompressed) {
            media.cutPath
        } else {
            if (media.isCompressed) {
                media.compressPath
            } else {
                if (media.isCut) {
                    if (media.isCompressed) {
                        media.compressPath
                    } else {
                        media.path
                    }
                } else {
                    media.path
                }
            }
        }
        return finalPath
    }

    private fun getImagePrimaryPath(position: Int): String {
        val media = selectImage[position]
        return media.path
    }

    private fun showPermissionDialog(maxNum: Int) {
        // A flag stored after an earlier grant skips the explanation dialog; otherwise the dialog
        // must be confirmed with type 2 before the system request runs.
        if (SpUtils.getBoolean("sp_is_album_permission_agree")) {
            judgePermission(maxNum)
        } else {
            val dialog = PermissionConfirmDialog.newInstance(resources.getString(R.string.permission_album_description))
            dialog.setOnClickListener(object : PermissionConfirmDialog.OnClickListener {
                override fun onConfirm(type: Int) {
                    if (type == 2) {
                        judgePermission(maxNum)
                    }
                }
            })
            dialog.show(supportFragmentManager, "permission")
        }
    }

    private fun judgePermission(maxNum: Int) {
        // Storage and camera are both requested, and the gallery below also offers camera capture.
        // Once both are granted, the flag is saved and the gallery opens with request code 188,
        // which onActivityResult handles.
        RxPermissions(this)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .subscribe { granted ->
                    if (granted) {
                        SpUtils.put("sp_is_album_permission_agree", true)
                        PictureSelector.create(activity)
                                .openGallery(SelectMimeType.ofImage())
                                .setImageEngine(GlideEngine.createGlideEngine())
                                .setCompressEngine(ImageFileCompressEngine())
                                .setSandboxFileEngine(MeSandboxFileEngine())
                                .isPageSyncAlbumCount(true)
                                .setQueryFilterListener(OnQueryFilterListener {
                                    false
                                })
                                .setSelectionMode(SelectModeConfig.MULTIPLE)
                                .isDisplayCamera(true)
                                .isPreviewImage(true)
                                .setMaxSelectNum(maxNum)
                                .forResult(188)
                    } else { // 未授权权限
                        ToastUtils.show("读取内存卡权限被拒绝")
                    }
                }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed pickers change nothing.
        if (resultCode != RESULT_OK) return

        when (requestCode) {
            // Each picker result is written to the row at mCurrentPos, which the tap that launched
            // the picker has set.
            Constant.REQUEST_CODE_ACCOUNTS_TYPE_LIST -> {
                val accountsType = (data?.getSerializableExtra("accountsType") as AccountsType)
                val item = list[mCurrentPos]
                item.payment_type = accountsType.payment_type_id
                item.payment_type_name = accountsType.name
                adapter.notifyItemChanged(mCurrentPos)
            }
            Constant.REQUEST_CODE_ACCOUNT_LIST -> {
                val account = (data?.getSerializableExtra("account") as Account)
                val item = list[mCurrentPos]
                item.account_id = account.accountId
                item.account_name = account.name
                adapter.notifyItemChanged(mCurrentPos)
            }
            Constant.REQUEST_CODE_FOR_SELL_AGENT -> {
                list[mCurrentPos].agent_sell_id = data?.getStringExtra("agent_sell_id")
                list[mCurrentPos].container_no = data?.getStringExtra("container_no")
                adapter.notifyItemChanged(mCurrentPos)
            }
            188 -> {//图片
                // A new pick replaces the previous batch, records the target row in mUploadFee and
                // starts uploading from index 0.
                val localSelectImage = PictureSelector.obtainSelectorList(data) as ArrayList<LocalMedia>
                if (!localSelectImage.isNullOrEmpty() && localSelectImage.size > 0) {
                    selectImage.clear()
                    selectImage.addAll(localSelectImage)
                    mUploadFee = list[mCurrentPos]
                    uploadImageData(0)
                }
            }
        }
    }

    companion object {
        /**
         * Sends the rows and context as extras and waits on REQUEST_CODE_FOR_AGENT_EXTRA. The
         * caller gets the edited rows back under "datas" only when submit passes validation.
         * orderState is handed to the adapter.
         */
        fun start(activity: Activity, list: ArrayList<AgentChargeFee>, ownIds: String?, agentSellIds: String?, type: Int, orderState: String? = null) {
            val intent = Intent(activity, AgentExtraChargeActivity::class.java)
                    .putExtra("datas", list)
                    .putExtra("ownIds", ownIds)
                    .putExtra("agentSellIds", agentSellIds)
                    .putExtra("type", type)
                    .putExtra("orderState", orderState)
            activity.startActivityForResult(intent, Constant.REQUEST_CODE_FOR_AGENT_EXTRA)
        }
    }

}
