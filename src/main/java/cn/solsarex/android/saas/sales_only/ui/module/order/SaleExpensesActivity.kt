/*
 * Shows an editable list of sale expense entries passed in by the caller and returns the edited
 * list on save. Each entry gets a category, an account, an amount and up to three voucher images.
 * The incoming list is deep-copied through Gson into the displayed list, and a second clone kept
 * in chargeListOriginal is the baseline for the leave-without-saving check. Category and account
 * are chosen in other activities, and mCurrentPos records the tapped row so onActivityResult can
 * write the choice back to it. Images are picked with PictureSelector and uploaded one at a time,
 * and each successful upload is appended to the fee held in mUploadFee.
 */
package cn.solsarex.android.saas.sales_only.ui.module.order

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.toolbar.ListActivity
import cn.solsarex.android.common.util.NumberUtils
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
import cn.solsarex.android.saas.sales_only.ui.view.dialog.CommonConfirmDialog
import cn.solsarex.android.saas.sales_only.ui.view.dialog.PermissionConfirmDialog
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundTextView
import cn.solsarex.android.saas.sales_only.ui.widget.SaleExpensesAdapter
import cn.solsarex.android.saas.sales_only.util.CloneObjectUtils
import cn.solsarex.android.saas.sales_only.util.GoodUtil
import cn.solsarex.android.saas.sales_only.util.HttpObserver
import cn.solsarex.android.saas.sales_only.util.engine.GlideEngine
import cn.solsarex.android.saas.sales_only.util.engine.ImageFileCompressEngine
import cn.solsarex.android.saas.sales_only.util.engine.MeSandboxFileEngine

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.entity.LocalMedia
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.functions.Consumer

import java.io.File

/**
 * 功能: 销售支出费用
 */
class SaleExpensesActivity :
    ListActivity<SaleExpensesAdapter, AgentChargeFee>() {

    /**
     * Set on each child click and each add-image tap. onActivityResult reads it to find the row
     * that a returned category, account or image pick belongs to, so it must be set before any
     * picker is launched.
     */
    private var mCurrentPos: Int = 0//当前选择的item

    /**
     * Clone of the fees as loaded, which isChange compares with list. It stays empty when the
     * screen starts with one blank fee, so the list then always differs from it by size.
     */
    private val chargeListOriginal = ArrayList<AgentChargeFee>()
    /**
     * Read from the intent in onInit. When false, the bottom bar is hidden, child clicks do
     * nothing and back leaves at once.
     */
    private var isCanEdit = true//判断是否可以编辑
    /**
     * Images from the latest picker result, in pick order. Upload positions index into this list,
     * and images that fail to upload are removed from it.
     */
    private var selectImage: ArrayList<LocalMedia> = ArrayList()
    /**
     * Taken from list[mCurrentPos] when picker results arrive, so uploaded images attach to that
     * fee even if mCurrentPos changes before an upload finishes.
     */
    private var mUploadFee: AgentChargeFee? = null//当前上传图片所属的费用

    companion object {
        /**
         * Starts the screen for a result under Constant.REQUEST_CODE_SALES_EXPENSES. The save
         * button returns the edited list under the same saleExpenses key.
         */
        fun start(activity: Activity, list: ArrayList<AgentChargeFee>, isEdit: Boolean) {
            val intent = Intent(activity, SaleExpensesActivity::class.java)
            intent.putExtra("saleExpenses", list)
            intent.putExtra("isCanEdit", isEdit)
            activity.startActivityForResult(
                intent,
                Constant.REQUEST_CODE_SALES_EXPENSES
            )
        }
    }

    /**
     * The adapter shares list with this activity, so rows changed here repaint only after the
     * notify calls made below.
     */
    override fun onCreateAdapter(): SaleExpensesAdapter {
        return SaleExpensesAdapter(list)
    }

    override fun onInit(savedInstanceState: Bundle?) {
        setToolbarTitle("销售支出费用")
        isCanEdit = intent.getBooleanExtra("isCanEdit", true)
        adapter.isCanEdit = isCanEdit
        val saleExpenses =
            intent.getSerializableExtra("saleExpenses") as ArrayList<AgentChargeFee>?
        if (saleExpenses.isNullOrEmpty() && isCanEdit) {
            val chargeFee = AgentChargeFee()
            chargeFee.tdate = SpUtils.getString("sp_tdate")
            chargeFee.is_pay = 1
            list.add(chargeFee)
        } else {
            //深拷贝，防止被修改
            val gson = Gson()
            val json = gson.toJson(saleExpenses)
            val fromJson = gson.fromJson<ArrayList<AgentChargeFee>>(json,
                object : TypeToken<ArrayList<AgentChargeFee>>() {}.type)
            onLoadSuccess(fromJson)
            // A second clone is needed because the rows given to onLoadSuccess are edited in
            // place. Sharing them would make the baseline follow every edit.
            chargeListOriginal.addAll(CloneObjectUtils.cloneObject(fromJson))
        }

        val llBottom = findViewById<LinearLayout>(R.id.ll_bottom)
        llBottom.visibility = if (isCanEdit) View.VISIBLE else View.GONE

        //添加支出费用
        val addBtn = findViewById<RoundTextView>(R.id.tv_add)
        // Adds a blank fee with the same defaults as the first one, then redraws the whole list.
        addBtn.setOnClickListener {
            val chargeFee = AgentChargeFee()
            chargeFee.tdate = SpUtils.getString("sp_tdate")
            chargeFee.is_pay = 1
            list.add(chargeFee)
            adapter.notifyDataSetChanged()
        }

        //保存
        val saveBtn = findViewById<RoundTextView>(R.id.tv_save)
        saveBtn.setOnClickListener {
            // Checks rows in order and stops at the first missing field, naming the fee by its
            // 1-based number. For example, a blank amount in the second row shows the toast for
            // fee 2, and nothing is returned.
            for ((pos, data) in list.withIndex()) {
                if (data.payment_type.isNullOrEmpty()) {
                    ToastUtils.show("费用${pos + 1}请选择支出类别")
                    return@setOnClickListener
                }
                if (data.amount.isNullOrEmpty()) {
                    ToastUtils.show("费用${pos + 1}请输入金额")
                    return@setOnClickListener
                }
                if (data.account_id.isNullOrEmpty()) {
                    ToastUtils.show("费用${pos + 1}请选择结算账户")
                    return@setOnClickListener
                }
            }
            var totalMoney = 0.0
            for (data in list) {
                totalMoney += NumberUtils.toDouble(data.amount)
            }
            if (!GoodUtil.isBeyond(totalMoney)) {
                ToastUtils.showShort("已超出数值范围！")
                return@setOnClickListener
            }
            val intent = Intent()
            // The rows are copied into a new ArrayList, which becomes the saleExpenses extra
            // returned with RESULT_OK before the screen finishes.
            val resultList = ArrayList<AgentChargeFee>()
            resultList.addAll(list)
            intent.putExtra("saleExpenses", resultList)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        // Only these three child views report clicks. The listener sets mCurrentPos even when
        // editing is off, but it acts only when isCanEdit is true.
        adapter.addChildClickViewIds(R.id.img_delete, R.id.tv_payment_type, R.id.tv_account)
        adapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                mCurrentPos = position
                if (isCanEdit) {
                    when (view.id) {
                        R.id.img_delete -> {
                            showDeleteDialog(position)
                        }
                        R.id.tv_payment_type -> {
                            // Opens the category picker with type 2, a title and the row's current
                            // payment_type. The chosen category is handled in onActivityResult
                            // under REQUEST_CODE_ACCOUNTS_TYPE_LIST.
                            val accountsType = list[position]
                            AccountsTypeListActivity.start(
                                this@SaleExpensesActivity, 2,
                                "支出类别", accountsType?.payment_type
                            )
                        }
                        R.id.tv_account -> {
                            //结算账户
                            AccountListActivity.start(this@SaleExpensesActivity)
                        }
                    }
                }
            }
        })
        adapter.onItemChildImageClickListener = object : OnItemChildImageClickListener {
            override fun onAddImage(parentPosition: Int) {
                mCurrentPos = parentPosition
                // A row holds at most three vouchers, so the picker limit is three minus those
                // already attached. With two images present, the user may pick one more.
                var mCanSelectMaxNum = 3
                val entityList = adapter.getItem(mCurrentPos).voucher_image
                if (entityList != null && entityList.isNotEmpty()) {
                    mCanSelectMaxNum = 3 - entityList.size
                }
                showPermissionDialog(mCanSelectMaxNum)
            }

            override fun onDeleteImage(parentPosition: Int, position: Int) {
                val agentChargeFee = adapter.getItem(parentPosition)
                // Removes an image only when position lies inside the row's image list. A null
                // list or an out-of-range position is ignored.
                if ((agentChargeFee.voucher_image?.size ?: 0) > position) {
                    agentChargeFee.voucher_image?.removeAt(position)
                    adapter.notifyDataSetChanged()
                }
            }

            override fun onLookImage(parentPosition: Int, position: Int) {
                val agentChargeFee = adapter.getItem(parentPosition)
                // Only images with a non-empty url are previewed. position is checked against this
                // filtered list before the preview opens.
                val list = ArrayList<LocalMedia>()
                agentChargeFee.voucher_image?.forEach {
                    if (!it.url.isNullOrEmpty()) {
                        val localMedia = LocalMedia()
                        localMedia.path = it.url
                        list.add(localMedia)
                    }
                }
                if (position < list.size) {
                    PictureSelector.create(
                        this@SaleExpensesActivity
                    )
                        .openPreview()
                        .setImageEngine(GlideEngine.createGlideEngine())
                        .startActivityPreview(
                            position, false,
                            list as java.util.ArrayList<LocalMedia>
                        )
                }
            }

        }
    }

    private fun showDeleteDialog(index: Int) {
        // The row is deleted only after the user confirms. The index captured here is the one
        // removed in onConfirm.
        val commonConfirmDialog = CommonConfirmDialog.newInstance("", "确定删除该费用？", true)
        commonConfirmDialog.show(supportFragmentManager, "common")
        commonConfirmDialog.setOnClickListener(object : CommonConfirmDialog.OnClickListener {
            override fun onConfirm() {
                list.removeAt(index)
                adapter.notifyDataSetChanged()
                commonConfirmDialog.dismiss()
            }
        })
    }

    /**
     * A difference in size counts as a change. With equal sizes the result comes from containsAll,
     * so it depends on how AgentChargeFee defines equals.
     */
    private fun isChange(): Boolean {
        return if (chargeListOriginal.size != list.size) {
            true
        } else {
            !chargeListOriginal.containsAll(list)
        }
    }

    override fun onBackPressed() {
        if (!isCanEdit) {
            finish()
            return
        }
        // 列表为空，或任一费用填写了内容
        var isSaveAble = true
        if (list.isNotEmpty()) {
            isSaveAble = false
            for (data in list) {
                if (!data.payment_type.isNullOrEmpty()) {
                    isSaveAble = true
                    break
                }
                if (!data.amount.isNullOrEmpty()) {
                    isSaveAble = true
                    break
                }
                if (!data.account_id.isNullOrEmpty()) {
                    isSaveAble = true
                    break
                }
                if (!data.remark.isNullOrEmpty()) {
                    isSaveAble = true
                    break
                }
                if (!data.voucher_image.isNullOrEmpty()) {
                    isSaveAble = true
                    break
                }
            }
        }
        // The unsaved-data dialog appears only when the list differs from the baseline and is
        // either empty or has some entered field. A new screen with one untouched blank fee
        // differs by size but has nothing entered, so back closes it at once. Deleting every
        // loaded fee leaves an empty list, which does show the dialog.
        if (!(isChange() and isSaveAble)) {
            finish()
        } else {
            val commonConfirmDialog =
                CommonConfirmDialog.newInstance("", "数据未保存,是否退出？", true)
            commonConfirmDialog.show(supportFragmentManager, "common")
            commonConfirmDialog.setOnClickListener(object : CommonConfirmDialog.OnClickListener {
                override fun onConfirm() {
                    this@SaleExpensesActivity.finish()
                    commonConfirmDialog.dismiss()
                }
            })
        }
    }

    /**
     * Resolves the file for selectImage[position]. A missing file shows a toast and ends the
     * chain, so the images selected after it are not uploaded.
     */
    private fun uploadImageData(position: Int) {
        val file = File(getImagePath(position))
        if (!file.exists()) {
            ToastUtils.show("文件不存在，请修改文件路径")
            return
        } else {
            uploadImageData(position, file)
        }
    }

    private fun uploadImageData(position: Int, file: File) {
        // Uploads under the accountLog tag, and the observer passes success or failure to
        // returnUploadImageData. A success with a null map only shows the toast, so no further
        // image is uploaded.
        UploadService.image(file, "accountLog")
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<Map<String, String>>() {
                override fun onSucceed(t: Map<String, String>?) {
                    ToastUtils.showShort("上传成功")
                    if (t != null) {
                        returnUploadImageData(true, position, t)
                    }
                }

                override fun onBefore() {
                    super.onBefore()
                    ToastUtils.showShort("正在上传...")
                }

                override fun onFailed(e: Throwable?, errMsg: String?) {
                    ToastUtils.showShort("上传失败")
                    returnUploadImageData(false, position, null)
                }
            })
    }

    private fun returnUploadImageData(
        isSuccess: Boolean,
        position: Int,
        t: Map<String, String>?
    ) {
        // On success, the response url fills both path and url, and filename defaults to empty.
        // localPath keeps the picked image's original path rather than its cut or compressed one.
        if (isSuccess) {
            if (t != null) {
                val imageInfoEntity = UploadImageEntity()
                imageInfoEntity.path = t["url"]
                imageInfoEntity.url = t["url"]
                imageInfoEntity.localPath = getImagePrimaryPath(position)
                imageInfoEntity.filename = t["filename"] ?: ""
                // The target row is the fee recorded when the images were picked, not position,
                // which indexes selectImage.
                val agentChargeFee = mUploadFee ?: adapter.getItem(mCurrentPos)
                if (agentChargeFee.voucher_image == null || agentChargeFee.voucher_image!!.isEmpty()) {
                    agentChargeFee.voucher_image = ArrayList()
                }
                agentChargeFee.voucher_image?.add(imageInfoEntity)
                adapter.notifyDataSetChanged()
                // Uploads run one after another: each success starts the next selected image. A
                // failure goes on with the image after it (below).
                if (selectImage.size > position + 1) {
                    uploadImageData(position + 1)
                }
            }
        } else {
            // If the second of three images fails, index 1 is removed and the third image shifts
            // to index 1 and is uploaded next. A failure on the last image only removes it.
            if (selectImage.isNotEmpty() && selectImage.size > 0) {
                if (selectImage.size - 1 >= position) {
                    // The failed image is dropped from the selection, and the next one, now at
                    // this index, is uploaded.
                    selectImage.removeAt(position)
                    if (selectImage.size > position) {
                        uploadImageData(position)
                    }
                }
            }
        }
    }

    /**
     * Chooses which file to upload. The compressed path is used whenever isCompressed is set, the
     * cut path when the image is only cut, and the picked path otherwise.
     */
    private fun getImagePath(position: Int): String? {
        var path: String? = null
        if (selectImage[position].isCut && !selectImage[position].isCompressed) {
            // 裁剪过
            path = selectImage[position].cutPath
        } else if (selectImage[position].isCompressed) {
            // 压缩过,或者裁剪同时压缩过,以最终压缩过图片为准
            path = selectImage[position].compressPath
        } else if (selectImage[position].isCut) {
            // 裁剪过
            path = if (selectImage[position].isCompressed) {
                selectImage[position].compressPath
            } else {
                selectImage[position].path
            }
        } else {
            // 原图
            path = selectImage[position].path
        }
        return path
    }

    /**
     * Always the path as picked, before any cutting or compression. It is stored as localPath on
     * the uploaded entry.
     */
    private fun getImagePrimaryPath(position: Int): String? {
        return selectImage[position].path
    }

    private fun showPermissionDialog(mCanSelectMaxNum: Int) {
        // The explanatory dialog is shown only until sp_is_album_permission_agree is stored, which
        // judgePermission does after a grant. Only a confirm with type 2 goes on to the system
        // permission request.
        if (SpUtils.getBoolean("sp_is_album_permission_agree")) {
            judgePermission(mCanSelectMaxNum)
        } else {
            val permissionConfirmDialog = PermissionConfirmDialog
                .newInstance(resources.getString(R.string.permission_album_description))
            permissionConfirmDialog.setOnClickListener(object :
                PermissionConfirmDialog.OnClickListener {
                override fun onConfirm(type: Int) {
                    if (type == 2) {
                        judgePermission(mCanSelectMaxNum)
                    }
                }
            })
            permissionConfirmDialog.show(supportFragmentManager, "permission")
        }
    }

    /**
     * 判断授权
     */
    private fun judgePermission(mCanSelectMaxNum: Int) {
        // The single Boolean is true only when both storage and camera are granted. The gallery
        // then opens for multiple images, capped at the remaining count, and replies under request
        // code 188.
        RxPermissions(this).request(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
        ).subscribe(object : Consumer<Boolean> {
            override fun accept(aBoolean: Boolean) {
                if (aBoolean) {
                    SpUtils.put("sp_is_album_permission_agree", true)
                    PictureSelector.create(this@SaleExpensesActivity.activity)
                        .openGallery(SelectMimeType.ofImage()) // 选择图片
                        .setImageEngine(GlideEngine.createGlideEngine())//设置图片加载引擎
                        .setCompressEngine(ImageFileCompressEngine()) // 设置图片压缩引擎
                        .setSandboxFileEngine(MeSandboxFileEngine())//设置沙盒文件引擎
                        .isPageSyncAlbumCount(true)//分页时同步相册目录数量
                        .setQueryFilterListener { //过滤查询结果
                            false
                        }
                        .setSelectionMode ( SelectModeConfig.MULTIPLE )
                        .isDisplayCamera(true)//相册里面拍照
                        .isPreviewImage(true)//预览
                        .setMaxSelectNum(mCanSelectMaxNum)//最大选择数量
                        .forResult(188)  // 请求码
                } else {
                    ToastUtils.show("读取内存卡权限被拒绝")
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results are ignored for every request code, so the rows stay as they were.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            Constant.REQUEST_CODE_ACCOUNTS_TYPE_LIST -> {
                // The chosen category's id goes to payment_type and its name to payment_type_name
                // on the row at mCurrentPos. Only that row is redrawn.
                val accountsType = data?.getSerializableExtra("accountsType") as AccountsType
                val agentChargeFee = list[mCurrentPos]
                agentChargeFee.payment_type = accountsType.payment_type_id
                agentChargeFee.payment_type_name = accountsType.name
                adapter.notifyItemChanged(mCurrentPos)
            }
            Constant.REQUEST_CODE_ACCOUNT_LIST -> {
                // Same pattern for the settlement account: accountId and name are written to the
                // tapped row.
                val account = data?.getSerializableExtra("account") as Account
                val agentChargeFee = list[mCurrentPos]
                agentChargeFee.account_id = account.accountId
                agentChargeFee.account_name = account.name
                adapter.notifyItemChanged(mCurrentPos)
            }
            188 -> {
                // A new pick replaces the previous selection, records the target fee in mUploadFee
                // and starts the uploads at index 0. An empty result leaves everything unchanged.
                val images = PictureSelector.obtainSelectorList(data)
                if (images.isNotEmpty() && images.size > 0) {
                    selectImage.clear()
                    selectImage.addAll(images)
                    mUploadFee = list[mCurrentPos]
                    uploadImageData(0)
                }
            }
        }
    }

    override fun onCreateContentResId(): Int {
        return R.layout.activity_sale_expenses
    }

    /**
     * Left empty: every row comes from the intent in onInit, and nothing is loaded here.
     */
    override fun onLoad(isLoadMore: Boolean) {
    }
}
