/*
 * Builds an expense record from a service order's extra fee and posts it through
 * AccountLogService.save. Callers launch it with start, which passes the order id and amount and
 * waits for a result. The expense type, shop and settlement account come back from list screens
 * through onActivityResult and are stored in expendTypeId, shopId and accountId; the date comes
 * from a dialog. Picked images are staged in selectImage and uploaded one at a time starting at
 * index 0, each success appending to uploadImageList and starting the next. The confirm button
 * validates the fields, then save sends the body and finishes with RESULT_OK.
 */
package cn.solsarex.android.saas.sales_only.ui.module.car_service

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.TextUtils
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.Account
import cn.solsarex.android.saas.sales_only.entity.AccountLogSaveBody
import cn.solsarex.android.saas.sales_only.entity.AccountsType
import cn.solsarex.android.saas.sales_only.entity.Shop
import cn.solsarex.android.saas.sales_only.entity.UploadImageEntity
import cn.solsarex.android.saas.sales_only.service.AccountLogService
import cn.solsarex.android.saas.sales_only.service.UploadService
import cn.solsarex.android.saas.sales_only.ui.module.common.AccountListMultipleActivity
import cn.solsarex.android.saas.sales_only.ui.module.common.AccountsTypeListActivity
import cn.solsarex.android.saas.sales_only.ui.module.common.ShopListActivity
import cn.solsarex.android.saas.sales_only.ui.view.dialog.PermissionConfirmDialog
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundTextView
import cn.solsarex.android.saas.sales_only.ui.widget.UploadImageCommonAdapter
import cn.solsarex.android.saas.sales_only.util.EmojiInputFilter
import cn.solsarex.android.saas.sales_only.util.HttpObserver
import cn.solsarex.android.saas.sales_only.util.SpanUtil
import cn.solsarex.android.saas.sales_only.util.TimeUtil
import cn.solsarex.android.saas.sales_only.util.dateSelect.DateSelectUtils2
import cn.solsarex.android.saas.sales_only.util.engine.GlideEngine
import cn.solsarex.android.saas.sales_only.util.engine.ImageFileCompressEngine
import cn.solsarex.android.saas.sales_only.util.engine.MeSandboxFileEngine

import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.entity.LocalMedia
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.functions.Consumer

import java.io.File

/**
 * 服务单加其他费用 生成支出单
 */
class ExpendOrderActivity : ToolbarActivity() {

    /**
     * Starts as the current shop saved in SpUtils and is replaced by a ShopListActivity result. It
     * must be set before the account picker opens and before confirm.
     */
    private var shopId: String? = null

    /**
     * Filled from the "account" extra of a REQUEST_CODE_ACCOUNT_LIST result. It is required on
     * confirm only when isMore is not "1".
     */
    private var accountId: String? = null

    /**
     * Filled from the "accountsType" result and sent as payment_type. It is also passed back to
     * the type picker as the current choice.
     */
    private var expendTypeId: String? = null

    /**
     * Images already uploaded. The adapter shows this same list, and save sends the entries that
     * have a filename as voucher_image.
     */
    var uploadImageList: ArrayList<UploadImageEntity> = ArrayList()
    /**
     * The batch most recently picked in the gallery. Its indexes drive the chained upload in
     * uploadImageData.
     */
    var selectImage :ArrayList<LocalMedia> = ArrayList()
    var uploadImageAdapter: UploadImageCommonAdapter? = null

    /**
     * "1" switches confirm and save to multi-account mode, which uses accountList amounts; any
     * other value uses the single accountId.
     */
    private var isMore = "0"
    private var accountList= listOf<Account>()

    companion object{
        /**
         * 启动方法
         */
        fun start(context: Activity?,orderId:String?,amount:String?) {
            // initView reads "amount" and save reads "orderId". The request code lets the caller
            // see the RESULT_OK that save sets.
            val starter = Intent(context, ExpendOrderActivity::class.java)
            starter.putExtra("orderId", orderId)
            starter.putExtra("amount", amount)
            context?.startActivityForResult(starter, Constant.REQUEST_CODE_FOR_OTHER_FEE)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_expend_order)
        initView()
    }

    private fun initView(){
        setToolbarTitle("生成支出单")

        // This formatted text is later compared with the multi-account sum and sent as
        // model.amount, so both use the displayed form.
        findViewById<TextView>(R.id.tv_amount).text = NumberUtils.toString(intent.getStringExtra("amount"))

        // The red asterisks mark the fields that the confirm handler rejects when empty.
        SpanUtil.setTextColorSpan(findViewById<TextView>(R.id.tv_expend_type_label),resources.getColor(R.color.color_ff0000),"*")
        SpanUtil.setTextColorSpan(findViewById<TextView>(R.id.tv_shop_label),resources.getColor(R.color.color_ff0000),"*")
        SpanUtil.setTextColorSpan(findViewById<TextView>(R.id.tv_account_label),resources.getColor(R.color.color_ff0000),"*")
        SpanUtil.setTextColorSpan(findViewById<TextView>(R.id.tv_date_label),resources.getColor(R.color.color_ff0000),"*")

        findViewById<LinearLayout>(R.id.ll_expend_type).setOnClickListener {
            // The chosen type comes back in onActivityResult as an "accountsType" extra under
            // REQUEST_CODE_ACCOUNTS_TYPE_LIST.
            AccountsTypeListActivity.start(this, 2, "支出类别", expendTypeId)
        }
        //默认门店为当前门店
        shopId = SpUtils.getString("sp_shop_id")
        (findViewById<TextView>(R.id.tv_shop)).text = SpUtils.getString("sp_shop_name")
        //选择门店
        findViewById<LinearLayout>(R.id.ll_shop).setOnClickListener {
            // The chosen Shop comes back as the "shop" extra under REQUEST_CODE_SHOP_LIST and
            // replaces the default shop.
            val intent = Intent(this@ExpendOrderActivity, ShopListActivity::class.java)
            intent.putExtra("isFilterShop",true)
            intent.putExtra("isShowDisableShop",false)
            startActivityForResult(intent, Constant.REQUEST_CODE_SHOP_LIST)
        }

        findViewById<LinearLayout>(R.id.ll_account).setOnClickListener {
            //若没有选择门店，不能进入选择结算账户界面
            if (shopId.isNullOrEmpty()) {
                ToastUtils.showShort("请选择门店")
                return@setOnClickListener
            }
            AccountListMultipleActivity.start(this@ExpendOrderActivity, shopId)
        }

        // The date defaults to today from TimeUtil. The dialog opens at the current text, and the
        // confirmed yyyy-MM-dd string replaces it; save sends that text as tdate.
        findViewById<TextView>(R.id.tv_date).text = TimeUtil.getDate()
        findViewById<LinearLayout>(R.id.ll_date).setOnClickListener {
            DateSelectUtils2(
                this@ExpendOrderActivity, booleanArrayOf(true, true, true, false, false, false), "yyyy-MM-dd"
            ).showDateDialog(findViewById<TextView>(R.id.tv_date).text.toString(),object :DateSelectUtils2.Listener{
                override fun onConfirm(date: String) {
                    findViewById<TextView>(R.id.tv_date).text = date
                }
            })
        }

        // The adapter holds uploadImageList itself, so removals and uploads only need
        // notifyDataSetChanged to refresh the three-column grid.
        uploadImageAdapter = UploadImageCommonAdapter(uploadImageList)
        findViewById<RecyclerView>(R.id.rcy_image).layoutManager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.rcy_image).adapter = uploadImageAdapter
        uploadImageAdapter?.addChildClickViewIds(R.id.iv_delete, R.id.iv_add)
        //图片的点击事件
        uploadImageAdapter?.setOnItemChildClickListener { adapter, view, position ->
            // 子条目view的点击事件
            if (view.id == R.id.iv_add) { // 新增
                showPermissionDialog()
            } else if (view.id == R.id.iv_delete) { //删除
                // This removes by adapter position, which assumes grid positions line up with
                // uploadImageList indexes.
                uploadImageList.removeAt(position)
                uploadImageAdapter?.notifyDataSetChanged()
            }
        }
        uploadImageAdapter?.setOnItemClickListener { adapter, view, position ->
            val medias = arrayListOf<LocalMedia>()
            // Only entries with a path are previewed. With two images, tapping position 2 fails
            // the position < medias.size check and opens nothing.
            uploadImageList.forEach {
                if (!it.path.isNullOrEmpty()) {
                    medias.add(LocalMedia().apply {
                        path = it.path
                    })
                }
            }
            if (position < medias.size) {
                //预览图片
                PictureSelector.create(this@ExpendOrderActivity).openPreview().setImageEngine(
                    GlideEngine.createGlideEngine()).startActivityPreview(position, false, medias)
            }
        }

        // The note is capped at 100 characters and passed through EmojiInputFilter before save
        // reads it.
        findViewById<EditText>(R.id.et_note).filters = arrayOf<InputFilter>(InputFilter.LengthFilter(100), EmojiInputFilter())

        findViewById<RoundTextView>(R.id.tv_confirm).setOnClickListener {
            if (expendTypeId.isNullOrEmpty()) {
                ToastUtils.showShort("支出类型不能为空")
                return@setOnClickListener
            }

            if (shopId.isNullOrEmpty()) {
                ToastUtils.showShort("门店不能为空")
                return@setOnClickListener
            }

            // In multi-account mode the account amounts must add up to the displayed amount as
            // doubles. For an amount of 100, accounts of 60 and 40 pass, while 60 and 30 show the
            // toast.
            if (isMore == "1") {
                if (accountList.isEmpty()) {
                    ToastUtils.showShort("结算账户不能为空")
                    return@setOnClickListener
                }
                var sumNumber = 0.0
                for (account in accountList) {
                    sumNumber += NumberUtils.toDouble(account.amount)
                }
                if (NumberUtils.toDouble(findViewById<TextView>(R.id.tv_amount).text) != sumNumber) {
                    ToastUtils.showShort("多账户结算金额必须等于支出金额")
                    return@setOnClickListener
                }
            } else {
                //单个账户
                if (accountId.isNullOrEmpty()) {
                    ToastUtils.showShort("结算账户不能为空")
                    return@setOnClickListener
                }
            }

            // The date is checked last, after the type, shop and account checks; any failure
            // returns before save runs.
            if(findViewById<TextView>(R.id.tv_date).text.isNullOrEmpty()) {
                ToastUtils.showShort("业务日期不能为空")
                return@setOnClickListener
            }
            save()
        }
    }

    /**
     * 选择图片
     */
    private fun showPermissionDialog() {
        // A stored consent flag skips the explanation dialog. Otherwise the dialog goes on to the
        // permission request only when it reports type 2.
        if (SpUtils.getBoolean("sp_is_album_permission_agree")) {
            judgePermission()
        } else {
            val dialog = PermissionConfirmDialog.newInstance(resources
                .getString(R.string.permission_album_description))
            dialog.setOnClickListener(object : PermissionConfirmDialog.OnClickListener {
                override fun onConfirm(type: Int) {
                    if (type == 2) {
                        judgePermission()
                    }
                }
            })
            dialog.show(supportFragmentManager, "permission")
        }
    }

    /**
     * 判断权限
     */
    private fun judgePermission() {
        if (activity != null) {
            // The picker is limited to the slots left out of three. With one image already
            // uploaded, maxSelectNum becomes 2.
            var maxSelectNum = 3
            if (uploadImageList.isNotEmpty() && uploadImageList.size > 0) {
                maxSelectNum -= uploadImageList.size
            }
            val rxPermission = RxPermissions(this)
            // Storage and camera permissions are requested together. On a grant the consent flag
            // is saved and the gallery opens, and its picks return under CHOOSE_REQUEST; a denial
            // only shows a toast.
            rxPermission.request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA).subscribe(Consumer { aBoolean ->
                if (aBoolean!!) {
                    //同意
                    SpUtils.put("sp_is_album_permission_agree", true)
                    PictureSelector.create(this@ExpendOrderActivity)
                        .openGallery(SelectMimeType.ofImage())
                        .setImageEngine(GlideEngine.createGlideEngine())
                        .setCompressEngine(ImageFileCompressEngine())
                        .setSandboxFileEngine(MeSandboxFileEngine())
                        .isPageSyncAlbumCount (true)
                        .setQueryFilterListener { false }
                        .setSelectionMode(SelectModeConfig.MULTIPLE)
                        .isDisplayCamera(true)
                        .isPreviewImage(true)
                        .setMaxSelectNum(maxSelectNum)
                        .forResult(PictureConfig.CHOOSE_REQUEST)
                } else {
                    //拒绝
                    ToastUtils.showShort("读取内存卡权限被拒绝")
                }
            })
        }
    }

    /**
     * Picks the file to upload. A cropped, uncompressed image gives cutPath, any compressed image
     * gives compressPath, and anything else gives path. For example, isCut true with isCompressed
     * true goes to the second branch and returns compressPath.
     */
    private fun getImagePath(position: Int) :String{
        return if (selectImage[position].isCut && !selectImage[position].isCompressed) {
            // 裁剪过
            selectImage[position].cutPath
        } else if (selectImage[position].isCompressed) {
            selectImage[position].compressPath
        } else {
            // 原图
            if (selectImage[position].isCompressed) {
                selectImage[position].compressPath
            } else {
                if (selectImage[position].isCut) {
                    if (selectImage[position].isCompressed) {
                        selectImage[position].compressPath
                    } else {
                        selectImage[position].path
                    }
                } else {
                    selectImage[position].path
                }
            }
        }
    }

    /**
     * The unprocessed path, stored as localPath so the uploaded entry still points to the original
     * pick.
     */
    private fun getImagePrimaryPath(position: Int) :String{
        return selectImage[position].path
    }

    private fun uploadImageData(position: Int) {
        // A missing file shows a toast and returns without uploading, so images after this index
        // in selectImage are not sent.
        val file = File(getImagePath(position))
        if (!file.exists()) {
            ToastUtils.showShort("文件不存在，请修改文件路径")
            return
        }
        uploadImageData(position,file)
    }
    //单个服务器端API接口调用
    private fun uploadImageData(position: Int,file: File) {
        // Uploads under "expendOrder". The response is cast to a string map, and its "url" and
        // "filename" keys fill the new UploadImageEntity.
        UploadService.image(file, "expendOrder")
            .compose(ResponseTransformer.transform())
            .compose(this.bindUntilDestroy<Any>())
            .subscribe(object : HttpObserver<Any?>() {
                override fun onSucceed(stringMap: Any?) {
                    onSucceed(stringMap as MutableMap<String, String>?)
                }
                override fun onBefore() {
                    super.onBefore()
                    ToastUtils.showShort("正在上传...")
                }

                fun onSucceed(stringStringMap: MutableMap<String, String>?) {
                    ToastUtils.showShort("上传成功")
                    stringStringMap?.let {
                        val uploadImageEntity = UploadImageEntity().apply {
                            path = it["url"]
                            url = it["url"]
                            localPath = getImagePrimaryPath(position)
                            // A missing filename becomes "", and save later drops entries whose
                            // filename is empty.
                            filename = it["filename"] ?: ""
                        }
                        uploadImageList.add(uploadImageEntity)
                        uploadImageAdapter?.notifyDataSetChanged()
                        // Uploads run in sequence, one request at a time, so uploadImageList keeps
                        // the pick order. With three picks the chain goes 0, 1, 2 and stops when
                        // nextIndex reaches 3.
                        var nextIndex = position + 1
                        if (selectImage.size > nextIndex) {
                            //递归调用上传
                            uploadImageData(nextIndex)
                        }
                    }
                }

                override fun onFailed(e: Throwable?, errMsg: String?) {
                    ToastUtils.showShort("上传失败")
                    // On failure the failed entry is removed from selectImage and no later index
                    // is uploaded.
                    if (selectImage.isNotEmpty() && selectImage.size > 0 && selectImage.size - 1 >= position) {
                        selectImage.removeAt(position)
                    }
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Each branch needs RESULT_OK and casts its serializable extra to the expected type. With
        // null data the let block is skipped and nothing changes.
        if (requestCode == Constant.REQUEST_CODE_SHOP_LIST && resultCode == Activity.RESULT_OK) {
            data?.let {
                val shop = it.getSerializableExtra("shop") as Shop
                shopId = shop.shop_id
                findViewById<TextView>(R.id.tv_shop).text = shop.name
            }
        } else if (requestCode == Constant.REQUEST_CODE_ACCOUNTS_TYPE_LIST && resultCode == Activity.RESULT_OK) {
            data?.let {
                val accountsType = it.getSerializableExtra("accountsType") as AccountsType
                expendTypeId = accountsType.payment_type_id
                findViewById<TextView>(R.id.tv_expend_type).text = accountsType.name
            }
        } else if (requestCode == Constant.REQUEST_CODE_ACCOUNT_LIST && resultCode == Activity.RESULT_OK) {
            data?.let {
                val account = it.getSerializableExtra("account") as Account
                accountId = account.accountId
                findViewById<TextView>(R.id.tv_account).text = account.name
            }
        } else if(requestCode == PictureConfig.CHOOSE_REQUEST && resultCode == Activity.RESULT_OK) {
            // A new batch replaces selectImage and restarts the upload at index 0. Images already
            // in uploadImageList stay.
            val medias = PictureSelector.obtainSelectorList(data) as ArrayList<LocalMedia>
            if (medias.isNotEmpty() && medias.size > 0) {
                selectImage.clear()
                selectImage.addAll(medias)
                uploadImageData(0)
            }
        }

    }

    /**
     * Reads every value from the views and fields at call time. type "2" marks the log as an
     * expense.
     */
    private fun save(){
        val model = AccountLogSaveBody()
        model.amount = findViewById<TextView>(R.id.tv_amount).text.toString()
        model.type = "2"
        model.payment_type = expendTypeId
        model.tdate = findViewById<TextView>(R.id.tv_date).text.toString()
        model.note = findViewById<EditText>(R.id.et_note).text.toString()
        model.shop_id = shopId

        // Multi-account mode sends one Choose per account with its amount; single mode sends only
        // account_id. more_account_flag tells the two apart.
        if (isMore == "1") {
            model.more_account_flag = "1"
            val list = arrayListOf<AccountLogSaveBody.Choose>()
            for (account in accountList) {
                list.add(AccountLogSaveBody.Choose().apply {
                    account_id = account.accountId
                    price = account.amount
                })
            }
            model.chooseList = list
        } else {
            //结算账户
            model.more_account_flag = "0"
            model.account_id = accountId
        }

        //上传图片列表
        if (uploadImageList.isNotEmpty()) {
            // Only entries that have a filename are copied into voucher_image. If no images were
            // uploaded, voucher_image is not set at all.
            val copyUploadImageList = arrayListOf<UploadImageEntity>()
            copyUploadImageList.clear()
            uploadImageList.forEach {
                if (!TextUtils.isEmpty(it.filename)) {
                    copyUploadImageList.add(it)
                }
            }
            model.voucher_image = copyUploadImageList
        }

        // The order id passed to start ties this expense to its service order.
        model.call_car_order_id = intent.getStringExtra("orderId")

        AccountLogService.save(model)
            .compose(ResponseTransformer.transform())
            .compose(this.bindUntilDestroy<Any>())
            .subscribe(object : HttpObserver<Any?>()  {
                // Supplies this activity to HttpObserver's showProgressDialog hook while the save
                // request runs.
                override fun showProgressDialog() = this@ExpendOrderActivity
                override fun onSucceed(t: Any?) {
                    ToastUtils.showShort("提交成功")
                    // RESULT_OK lets the activity that launched this screen with
                    // REQUEST_CODE_FOR_OTHER_FEE know the expense was saved.
                    setResult(RESULT_OK)
                    finish()
                }
            })


    }
}
