/*
 * Shows one complaint record fetched by id and lets the user edit it only while its state is "1".
 * loadDetail fetches the record into mDetail, and refreshUi binds every field and decides from
 * state and deal_state which controls and bottom buttons are live. Choices made on child screens
 * come back through onActivityResult, which writes them into mDetail, mGoodList or the image
 * lists. save copies the form into mDetail and posts it. Picked images are uploaded one at a time,
 * and each success appends to uploadImageList and starts the next one. Most handlers return early
 * unless mDetail.state is "1", so they do nothing until the first load has filled mDetail.
 */
package cn.solsarex.android.saas.sales_only.ui.module.complain

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.InputFilter
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.ComplainDetail
import cn.solsarex.android.saas.sales_only.entity.ComplainGood
import cn.solsarex.android.saas.sales_only.entity.Employee
import cn.solsarex.android.saas.sales_only.entity.Supplier
import cn.solsarex.android.saas.sales_only.entity.UploadImageEntity
import cn.solsarex.android.saas.sales_only.service.ComplainService
import cn.solsarex.android.saas.sales_only.service.UploadService
import cn.solsarex.android.saas.sales_only.ui.module.common.EmployeeListActivity
import cn.solsarex.android.saas.sales_only.ui.view.dialog.PermissionConfirmDialog
import cn.solsarex.android.saas.sales_only.ui.widget.ComplainGoodAdapter
import cn.solsarex.android.saas.sales_only.ui.widget.UploadImageAdapter
import cn.solsarex.android.saas.sales_only.ui.listener.OnDateSetListener
import cn.solsarex.android.saas.sales_only.util.DatePickerDialogUtils
import cn.solsarex.android.saas.sales_only.util.DensityUtil
import cn.solsarex.android.saas.sales_only.util.EmojiInputFilter
import cn.solsarex.android.saas.sales_only.util.HttpObserver
import cn.solsarex.android.saas.sales_only.util.engine.GlideEngine
import cn.solsarex.android.saas.sales_only.util.engine.ImageFileCompressEngine
import cn.solsarex.android.saas.sales_only.util.engine.MeSandboxFileEngine

import com.afollestad.materialdialogs.MaterialDialog
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.entity.LocalMedia
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_complain_detail.*

import java.io.File

/**
 * The class is open and loadDetail is open, so a subclass can change how the record is obtained
 * while reusing refreshUi, which is protected.
 */
open class ComplainDetailActivity : ToolbarActivity() {

    /**
     * Read from the "complain_id" extra in onCreate, and passed unchanged to the detail, delete,
     * close and revoke calls.
     */
    var complainId: String? = null
    /**
     * Null until loadDetail succeeds. Every handler reads state from it, and the result handlers
     * and save write the user's choices back into it.
     */
    var mDetail: ComplainDetail? = null
    /**
     * Records the row sent to ComplainInputActivity, so the edited good that comes back under
     * REQUEST_CODE_COMPLAIN_INPUT replaces that same row.
     */
    var mModifyIndex = 0

    private  var uploadImageAdapter: UploadImageAdapter? = null
    /**
     * Local request code that separates the complainant picker from the purchaser picker, because
     * both screens return an "employee" extra.
     */
    private val REQUEST_CODE_COMPLAIN_USER = 1110

    /**
     * The same list object backs mGoodAdapter, so the code always changes it in place
     * (clear/addAll/removeAt) and then notifies the adapter, and never reassigns it.
     */
    var mGoodList = java.util.ArrayList<ComplainGood>()
    var mGoodAdapter = ComplainGoodAdapter(mGoodList)
    /**
     * Images shown in the grid. Entries from the server and new uploads both land here, and save
     * later sends only the entries that have a filename.
     */
    private var uploadImageList = ArrayList<UploadImageEntity>()
    /**
     * The current batch from the picker. Its indices match the position argument that is passed
     * through the upload chain.
     */
    private var selectImage = ArrayList<LocalMedia>()

    companion object {
        fun start(context: Context, complain_id: String?) {
            val starter = Intent(context, ComplainDetailActivity::class.java)
            starter.putExtra("complain_id", complain_id)
            // The cast requires an Activity context, and the screen opens for a result so the
            // caller can react to setResult(RESULT_OK) after any change.
            val activity = context as Activity
            activity.startActivityForResult(starter, Constant.REQUEST_CODE_COMPLAIN_DETAIL)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_complain_detail)
        setToolbarTitle("投诉单详情")
        // Limits the note to 100 characters and runs the emoji filter on what is typed.
        et_note.filters = arrayOf(InputFilter.LengthFilter(100), EmojiInputFilter())
        complainId = intent.getStringExtra("complain_id")
        // The bottom bar stays hidden until refreshUi picks buttons from the loaded state.
        view_bottom?.visibility = View.GONE
        rv_goods.layoutManager = LinearLayoutManager(this)
        rv_goods.adapter = mGoodAdapter
        mGoodAdapter.addChildClickViewIds(R.id.img_delete, R.id.img_modify)
        // Row clicks only act on a draft ("1"). When mDetail is still null the check also fails
        // and nothing happens.
        mGoodAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (mDetail?.state != "1"){
                return@setOnItemChildClickListener
            }
            when(view.id){
                R.id.img_delete->{
                    // The position is captured when the icon is tapped and removed only after the
                    // user confirms.
                    MaterialDialog.Builder(this@ComplainDetailActivity)
                        .title("提示")
                        .content("确定删除商品?")
                        .positiveText("确认")
                        .negativeText("取消")
                        .onPositive { _, _ ->
                            mGoodList.removeAt(position)
                            mGoodAdapter.notifyDataSetChanged()
                        }
                        .show()
                }
                R.id.img_modify->{
                    mModifyIndex = position
                    val item = mGoodList[position]
                    val intent = Intent(this@ComplainDetailActivity, ComplainInputActivity::class.java)
                    // The good is sent as the "info" extra, and the same key is read back when the
                    // edit returns.
                    intent.putExtra("info",item)
                    startActivityForResult(intent, Constant.REQUEST_CODE_COMPLAIN_INPUT)
                }
            }

        }

        uploadImageAdapter = UploadImageAdapter(uploadImageList)//初始化时上传的集合为空，即数据为空，没有任何图片展示
        // This caps the grid at five images. judgePermission uses the same number when it sizes
        // the picker.
        uploadImageAdapter?.setSelectMax(5)//设置图片最大上传张数
        rcy_image.layoutManager = GridLayoutManager(this, 4)
        rcy_image.adapter = uploadImageAdapter
        uploadImageAdapter?.addChildClickViewIds(R.id.img_product_delete, R.id.iv_add)
        uploadImageAdapter?.setOnItemChildClickListener { adapter, view, position ->
                    if (mDetail?.state != "1"){
                        return@setOnItemChildClickListener
                    }
                    // Adding images goes through the permission flow first.
                    if (view.id == R.id.iv_add) {//如果继续添加图片时
                        showPermissionDialog()
                    } else if (view.id == R.id.img_product_delete) {//删除图片时
                        // The image is only removed from the local list. Because save builds
                        // voucher_list from this list, the image drops out on the next save.
                        uploadImageList.removeAt(position)//上传的图片的数组移除当前删除的图片
                        uploadImageAdapter?.notifyDataSetChanged()//最后刷新图片数据
                    }
                }
        // Preview is allowed in any state. Only entries with a non-empty path are turned into
        // LocalMedia for the preview.
        uploadImageAdapter?.setOnItemClickListener { adapter, view, position ->
            val list = ArrayList<LocalMedia>()
            for (item in uploadImageList) {
                if (!item.path.isNullOrEmpty()) {
                    val localMedia = LocalMedia()
                    localMedia.path = item.path
                    list.add(localMedia)
                }
            }
            // If path-less entries were skipped, the tapped position can fall past the end of the
            // preview list. The bound check then ignores the tap.
            if (position<list.size){
                PictureSelector.create(this@ComplainDetailActivity)
                    .openPreview()
                    .setImageEngine(GlideEngine.createGlideEngine())
                    .startActivityPreview(position, false, list)
            }

        }


        // Goods are tied to the supplier, so changing the supplier first asks to clear mGoodList.
        // The list is cleared before the picker opens, even if the user later backs out of it.
        ll_supplier.setOnClickListener {
            if (mDetail?.state != "1"){
                return@setOnClickListener
            }
            if (mGoodList.size>0){
                MaterialDialog.Builder(this@ComplainDetailActivity)
                    .title("提示")
                    .content("切换供应商将清空数据，确认切换?")
                    .positiveText("确认")
                    .negativeText("取消")
                    .onPositive { _, _ ->
                        mGoodList.clear()
                        mGoodAdapter.notifyDataSetChanged()
                        SupplierListActivity.start(this@ComplainDetailActivity)
                    }
                    .show()
            }else{
                SupplierListActivity.start(this@ComplainDetailActivity)
            }
        }

        // Same clear-then-pick rule as the supplier row, applied when the purchaser changes.
        ll_purchase_user.setOnClickListener {
            if (mDetail?.state != "1"){
                return@setOnClickListener
            }
            if (mGoodList.size>0){
                MaterialDialog.Builder(this@ComplainDetailActivity)
                    .title("提示")
                    .content("切换采购员将清空数据，确认切换?")
                    .positiveText("确认")
                    .negativeText("取消")
                    .onPositive { _, _ ->
                        mGoodList.clear()
                        mGoodAdapter.notifyDataSetChanged()
                        EmployeeListActivity.start(this@ComplainDetailActivity)
                    }
                    .show()
            }else{
                EmployeeListActivity.start(this@ComplainDetailActivity)
            }
        }

        ll_date.setOnClickListener {
            if (mDetail?.state != "1"){
                return@setOnClickListener
            }
            // The date text currently shown is passed in as the dialog's starting value.
            DatePickerDialogUtils.show(supportFragmentManager, object : OnDateSetListener() {
                override fun onDateSet(date: String) {
                    tv_date.text = date
                    // Written into mDetail straight away. save also reads tv_date again, so both
                    // stay the same.
                    mDetail?.tdate = date
                }
            }, tv_date.text.toString())
        }
        ll_complain_user.setOnClickListener {
            if (mDetail?.state == "1"){
                val intent = Intent(this@ComplainDetailActivity, EmployeeListActivity::class.java)
                // Restricts the employee list to the shop id stored in preferences.
                intent.putExtra("shopId", SpUtils.getString("sp_shop_id"))
                startActivityForResult(intent, REQUEST_CODE_COMPLAIN_USER)
            }
        }

        tv_product_add.setOnClickListener {
            if (mDetail?.state == "1"){
                // Passes the current goods together with the supplier and purchaser ids. The
                // selection returns under REQUEST_CODE_COMPLAIN_GOODS_SELECT and replaces the
                // whole list.
                GoodListActivity.start(this@ComplainDetailActivity,mGoodList,mDetail?.supplier_id,mDetail?.buy_user_id)
            }
        }
        // Called last, after all adapters and listeners are set up, so refreshUi can bind into
        // them once the data arrives.
        loadDetail()
    }

    /**
     * Each branch writes the returned choice into both the visible text and mDetail, and save
     * later sends mDetail. resultCode is not checked, so each branch relies on data or the picker
     * list to tell whether anything came back.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Purchaser chosen. Only user_id and name are copied from the returned Employee.
        if (Constant.REQUEST_CODE_EMPLOYEE_LIST!=null && requestCode == Constant.REQUEST_CODE_EMPLOYEE_LIST && data != null) {
            val info = data.getSerializableExtra("employee") as Employee
            tv_purchase_user.text = info.name
            this.mDetail?.buy_user_id = info.user_id
            this.mDetail?.buy_user_name = info.name
        } else if (requestCode == REQUEST_CODE_COMPLAIN_USER && data != null) {
            val info = data.getSerializableExtra("employee") as Employee
            tv_complain_user.text = info.name
            this.mDetail?.complain_user_id = info.user_id
            this.mDetail?.complain_user_name = info.name
        }else if(Constant.REQUEST_CODE_SUPPLIER_LIST!=null && requestCode == Constant.REQUEST_CODE_SUPPLIER_LIST&& data != null) {
            val info = data.getSerializableExtra("supplier") as Supplier
            tv_supplier_name.text = info.name
            this.mDetail?.supplier_id = info.supplier_id
            this.mDetail?.supplier_name = info.name
        }else if (requestCode == PictureConfig.CHOOSE_REQUEST) {
            // Image picker result. A new batch replaces selectImage and uploads start at index 0.
            // For example, picking three images runs uploadImageData(0), then 1, then 2, each one
            // starting only after the previous one succeeds.
            val localMedia = PictureSelector.obtainSelectorList(data) as ArrayList<LocalMedia>
            if (localMedia.isNotEmpty() && localMedia.size > 0) {
                selectImage.clear()
                selectImage.addAll(localMedia)
                uploadImageData(0, getImagePath(0))
            }
        }else if (Constant.REQUEST_CODE_COMPLAIN_GOODS_SELECT!=null &&  requestCode == Constant.REQUEST_CODE_COMPLAIN_GOODS_SELECT && data != null) {
            // The returned list replaces the current goods completely and is not merged.
            val list = data.getSerializableExtra("select_good_list") as java.util.ArrayList<ComplainGood>
            mGoodList.clear()
            mGoodList.addAll(list)
            mGoodAdapter.notifyDataSetChanged()

        }else if(Constant.REQUEST_CODE_COMPLAIN_INPUT!=null && requestCode == Constant.REQUEST_CODE_COMPLAIN_INPUT && data != null){
            val info = data.getSerializableExtra("info") as ComplainGood
            // mModifyIndex must still point at a valid row here. A delete between opening the
            // editor and returning would shift rows.
            mGoodList[mModifyIndex] = info
            mGoodAdapter.notifyItemChanged(mModifyIndex)
        }
    }

    /**
     * Callers re-run this after every close, revoke or save to pull the server's new state and
     * rebind the whole screen.
     */
    open fun loadDetail(){
        ComplainService.getComplainDetail(complainId)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<ComplainDetail>() {
                override fun onSucceed(t: ComplainDetail?) {
                    // The whole detail object is replaced, so any unsaved edits held in the old
                    // mDetail are dropped.
                    mDetail = t
                    refreshUi()
                }
            })
    }

    /**
     * Editable rows show a right arrow and stay enabled. Read-only rows lose the arrow and have
     * their hint cleared so no placeholder text appears.
     */
    private fun setEnable(enableEdit: Boolean,view: TextView){
        view.setCompoundDrawablesWithIntrinsicBounds(null,null,if (enableEdit)resources.getDrawable(R.mipmap.ic_arrow_right) else null,null)
        view.isEnabled = enableEdit
        if (!enableEdit){
            view.hint = ""
        }

    }

    protected fun refreshUi(){
        mDetail?.apply {
            // Only states "0", "1" and "7" change the status icon. Any other state keeps whatever
            // icon the view already had.
            when(state){
                "0"->{
                    img_state.setImageResource(R.mipmap.ic_sales_status)
                }
                "1"->{
                    img_state.setImageResource(R.mipmap.ic_draft_status)
                }
                "7"->{
                    img_state.setImageResource(R.mipmap.ic_revoke_status)
                }
            }
            tv_state.text = state_name
            // The handling label appears only for state "0". Its text and colors come from
            // deal_state "1", "5" or "6", and any other value leaves the previous label style in
            // place.
            if (state == "0"){
                tv_deal_state.visibility = View.VISIBLE
                when(deal_state){
                    "1"->{
                        tv_deal_state.setTextColor(Color.parseColor("#ee0000"))
                        tv_deal_state.setBackgroundResource(R.drawable.bg_ffe4e4_radius_11)
                        tv_deal_state.text = "待受理"
                    }
                    "5"->{
                        tv_deal_state.setTextColor(Color.parseColor("#0072ff"))
                        tv_deal_state.setBackgroundResource(R.drawable.bg_daeaff_radius_11)
                        tv_deal_state.text = "已完成"
                    }
                    "6"->{
                        tv_deal_state.setTextColor(Color.parseColor("#6b6b6b"))
                        tv_deal_state.setBackgroundResource(R.drawable.bg_eeeeee_radius_11)
                        tv_deal_state.text = "已关闭"
                    }
                }
            }else{
                tv_deal_state.visibility = View.GONE
            }

            tv_order_no.text = "单号: ${order_no}"

            // Each of the four picker rows can be edited only while state is "1".
            setEnable(state == "1",tv_supplier_name)
            setEnable(state == "1",tv_purchase_user)
            setEnable(state == "1",tv_date)
            setEnable(state == "1",tv_complain_user)

            tv_supplier_name.text = supplier_name
            tv_purchase_user.text = buy_user_name
            tv_date.text = tdate
            tv_complain_user.text = complain_user_name

            tv_product_add.visibility = if (state == "1") View.VISIBLE else View.GONE
            // The goods list is rebuilt from products on every refresh. A null products leaves the
            // list empty.
            mGoodList.clear()
            products?.let { mGoodList.addAll(it) }
            mGoodAdapter.setEnable(state == "1")
            mGoodAdapter.notifyDataSetChanged()


            et_note.setText(note)
            et_note.isEnabled = state == "1"
            if (state != "1"){
                et_note.hint = ""
            }

            tv_image_max.visibility = if (state == "1") View.VISIBLE else View.GONE
            uploadImageList.clear()
            // Server images have no local file, so path is set from url so that display and
            // preview work, and localPath is cleared.
            voucher_list?.forEach {
                it.path = it.url
                it.localPath = ""
                uploadImageList.add(it)
            }
            uploadImageAdapter?.isEdit = state == "1"
            uploadImageAdapter?.notifyDataSetChanged()
            // In read-only states the image section is hidden when there are no images, and shown
            // in every other case.
            if (state != "1" && uploadImageList.size == 0){
                ll_image.visibility = View.GONE
                rcy_image.visibility = View.GONE
            }else{
                ll_image.visibility = View.VISIBLE
                rcy_image.visibility = View.VISIBLE
            }

            // When complain_log_list is null, ll_log keeps its current visibility. Logs appear
            // only outside state "1".
            val logList = complain_log_list
            if (logList != null){
                if (logList.isNotEmpty() && state != "1"){
                    ll_log.visibility = View.VISIBLE
                    // Old rows are removed first, because refreshUi runs again after each action
                    // and would otherwise add the log rows twice.
                    ll_log_content.removeAllViews()
                    logList.forEach {
                        val view = layoutInflater.inflate(R.layout.item_complain_log,null)
                        val tv_time:TextView = view.findViewById(R.id.tv_time)
                        val tv_content:TextView = view.findViewById(R.id.tv_content)
                        tv_time.text = it.create_time
                        tv_content.text = it.content
                        // Each log row gets a fixed height of 80dp, converted to pixels.
                        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,DensityUtil.dip2px(this@ComplainDetailActivity,80f))
                        ll_log_content.addView(view,params)
                    }
                }else{
                    ll_log.visibility = View.GONE
                }

            }

            // Draft: delete, save-as-draft ("1") and submit ("0"). Listeners are attached here on
            // every refresh, and each new one replaces the previous one.
            if (state == "1"){
                view_bottom.visibility = View.VISIBLE
                btn_delete.visibility = View.VISIBLE
                btn_draft.visibility = View.VISIBLE
                btn_give.visibility = View.VISIBLE

                btn_close.visibility = View.GONE
                btn_revoke.visibility = View.GONE

                btn_delete.setOnClickListener {
                    showOperateDialog(1)
                }

                btn_draft.setOnClickListener {
                    save("1")
                }

                btn_give.setOnClickListener {
                    save("0")
                }
            }else if(state == "7"){
                view_bottom.visibility = View.GONE
            } else if (state == "0") {
                if (deal_state == "1"){
                    view_bottom.visibility = View.VISIBLE
                    btn_delete.visibility = View.GONE
                    btn_draft.visibility = View.GONE
                    btn_give.visibility = View.GONE
                    btn_close.visibility = View.VISIBLE
                    btn_revoke.visibility = View.VISIBLE
                    btn_close.setOnClickListener {
                        close()
                    }
                    btn_revoke.setOnClickListener {
                        showOperateDialog(2)
                    }
                }else{
                    view_bottom.visibility = View.GONE
                }
            }


        }

    }

    /**
     * type 1 confirms a delete and type 2 confirms a revoke. Any other type shows an empty message
     * and does nothing on confirm.
     */
    private fun showOperateDialog(type:Int) {
        var content = ""
        if (type == 1) {
            content = "是否确定删除?"
        } else if (type == 2) {
            content = "是否确定撤销?"
        }

        MaterialDialog.Builder(activity)
            .title("提醒")
            .content(content)
            .positiveText("确定")
            .negativeText("取消")
            .onPositive { _, _ ->
                if (type == 1) {
                        delete()
                } else if (type == 2) {
                        revoke()
                }
            }
            .show()
    }

    /**
     * After a successful delete, the screen returns RESULT_OK and finishes, because the record no
     * longer exists.
     */
    private fun delete(){
        ComplainService.delete(complainId)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object :HttpObserver<Any>(){
                override fun onSucceed(t: Any?) {
                    ToastUtils.show("操作成功")
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            })
    }

    /**
     * Builds a custom dialog that asks for a close reason. The request is sent only when the
     * reason is not empty.
     */
    private fun close(){
        val dialog = AlertDialog.Builder(this).create()
        val view = layoutInflater.inflate(R.layout.dialog_complain_close, null)
        val tv_cancel: TextView =  view.findViewById(R.id.tv_cancel)
        val tv_confirm: TextView =  view.findViewById(R.id.tv_confirm)
        val etv_reason: EditText =  view.findViewById(R.id.etv_reason)
        // The reason is capped at 200 characters and filtered for emoji.
        etv_reason.filters = arrayOf(InputFilter.LengthFilter(200), EmojiInputFilter())

        tv_cancel.setOnClickListener {
            dialog.dismiss()
        }
        tv_confirm.setOnClickListener {
            val reason = etv_reason.text.toString()
            if (reason.isEmpty()){
                ToastUtils.show("请输入关闭原因")
                return@setOnClickListener
            }
            dialog.dismiss()
            // The dialog is dismissed before the request starts. The result then shows up as
            // reloaded state on the screen.
            ComplainService.close(complainId,reason)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object :HttpObserver<Any>(){
                    override fun onSucceed(t: Any?) {
                        ToastUtils.show("操作成功")
                        // Reloads to show the new state, and sets RESULT_OK so the caller can
                        // refresh too. The screen stays open.
                        loadDetail()
                        setResult(Activity.RESULT_OK)
                    }
                })
        }
        dialog.setView(view)
        dialog.show()
    }

    /**
     * Revokes without a reason, then reloads and marks the result as changed.
     */
    private fun revoke(){
        ComplainService.revoke(complainId)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<Any>() {
                override fun onSucceed(t: Any?) {
                    ToastUtils.show("操作成功")
                    loadDetail()
                    setResult(Activity.RESULT_OK)
                }
            })
    }

    /**
     * state "1" keeps the record as a draft and posts it through savePendingComplain. Any other
     * value goes through saveComplain.
     */
    private fun save(state:String){
        // A supplier and at least one good are required before the record is changed or sent.
        if (mDetail?.supplier_id ==null){
            ToastUtils.show("请选择供应商")
            return
        }
        if (mGoodList.size == 0){
            ToastUtils.show("请选择商品")
            return
        }

        // The form is copied into mDetail before the request. If the request fails, mDetail still
        // holds the new state value.
        mDetail?.state = state
        mDetail?.tdate = tv_date.text.toString()
        mDetail?.products = mGoodList
        mDetail?.note = et_note.text.toString()
        //只提交已上传（有文件名）的图片，每张新建实体只带文件名和地址
        if (uploadImageList.isNotEmpty()) {
            // For example, if the list holds two uploads with filenames and one entry with an
            // empty filename, two trimmed entries are sent.
            val newImgList = ArrayList<UploadImageEntity>()
            newImgList.clear()
            for (entity in uploadImageList) {
                if (!TextUtils.isEmpty(entity.filename)) {
                    val child = UploadImageEntity()
                    child.filename = entity.filename
                    child.url = entity.url
                    newImgList.add(child)
                }
            }
            mDetail?.voucher_list = newImgList
        } else {
            mDetail?.voucher_list = ArrayList<UploadImageEntity>()
        }

        // Both services return the same response type, so one chain handles either path.
        val observer = if (state == "1") ComplainService.savePendingComplain(mDetail) else ComplainService.saveComplain(mDetail)
        observer.compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<ComplainDetail>() {
                override fun onSucceed(t: ComplainDetail?) {
                    // Success with a null body shows no toast and does not reload.
                    t?.apply {
                        ToastUtils.show("保存成功")
                        loadDetail()
                        setResult(Activity.RESULT_OK)
                    }
                }
            })
    }

    /**
     * 图片主路径
     */
    private fun getImagePrimaryPath(position: Int): String {
        // The untouched original path. This is the one stored as localPath, even when a cut or
        // compressed file was uploaded.
        return selectImage[position].path
    }


    private fun showPermissionDialog() {
        // Once the user has accepted the album explanation, it is skipped and the runtime
        // permission request runs directly.
        if (SpUtils.getBoolean("sp_is_album_permission_agree")) {
            judgePermission()
        } else {
            val permissionConfirmDialog = PermissionConfirmDialog.newInstance(resources.getString(R.string.permission_album_description))
            permissionConfirmDialog.setOnClickListener(object : PermissionConfirmDialog.OnClickListener {
                override fun onConfirm(type: Int) {
                    // Only the confirm type 2 continues to the permission request.
                    if (type == 2) {
                        judgePermission()
                    }
                }
            })
            permissionConfirmDialog.show(supportFragmentManager, "permission")
        }
    }

    fun judgePermission() {
        // Allows only the remaining slots out of five. For example, with 2 images already shown,
        // up to 3 more can be picked. With 5 shown, the value is 0.
        val maxNum = if(uploadImageList.isNotEmpty() && uploadImageList.size>0) 5 - uploadImageList.size else 5
        val rxPermissions = RxPermissions(this)
        rxPermissions
            .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
            .subscribe(Consumer { aBoolean ->
                if (aBoolean == true) {
                    // The flag is saved only when storage and camera are both granted, so a denial
                    // shows the explanation dialog again next time.
                    SpUtils.put("sp_is_album_permission_agree", true)
                    PictureSelector.create(this@ComplainDetailActivity)
                        .openGallery(1)//图片
                        .setImageEngine(GlideEngine.createGlideEngine())
                        .setCompressEngine(ImageFileCompressEngine())
                        .setSandboxFileEngine(MeSandboxFileEngine())
                        .isPageSyncAlbumCount(true)
                        .setSelectionMode(2)//多选
                        .isDisplayCamera(true)
                        .isPreviewImage(true)//是否可预览图片
                        .setMaxSelectNum(maxNum)
                        .forResult(PictureConfig.CHOOSE_REQUEST)
                } else {
                    ToastUtils.showShort("读取内存卡权限被拒绝")
                }
            })
    }

    /**
     * 获取图片路径，有裁剪->裁剪，无裁剪->原图
     */
    private fun getImagePath(position:Int): String {
        // A cut file that was not compressed uses cutPath. Any compressed file uses compressPath,
        // and otherwise the original path is used.
        return if (selectImage[position].isCut && !selectImage[position].isCompressed) {
            //裁剪过
            selectImage[position].cutPath
        } else {// 压缩过,或者没有压缩也没有裁
            if (selectImage[position].isCompressed || selectImage[position].isCut && selectImage[position].isCompressed) {
                //已压缩
                selectImage[position].compressPath
            } else {
                //原图
                selectImage[position].path
            }
        }
    }

    /**
     * Uploads one image. A success hands off to returnUploadImageResult, which starts the next
     * image.
     */
    private fun uploadImageData(position: Int, imagePath: String) {
        val file = File(imagePath)
        // A missing file stops the chain, so the images after it in the batch are not uploaded.
        if (!file.exists()) {
            ToastUtils.showShort("文件不存在，请修改文件路径")
            return
        }
        // The file is sent with the "product" category. The response is read as a map with "url"
        // and "filename".
        UploadService.image(file, "product").compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<Map<String, String>>() {
                override fun onBefore() {
                    super.onBefore()
                    ToastUtils.showShort("正在上传...")
                }

                override fun onSucceed(t: Map<String, String>?) {
                    ToastUtils.showShort("上传成功")
                    returnUploadImageResult(position, t!!)
                }

                // A failure only shows a toast. The chain stops, and images already uploaded stay
                // in the list.
                override fun onFailed(e: Throwable?, errMsg: String?) {
                    ToastUtils.showShort("上传失败")
                }
            })
    }

    /**
     * 记录上传成功的图片，并继续上传下一张
     *
     * @param position 已上传图片在所选列表中的位置
     * @param t 上传接口返回的地址和文件名
     */
    fun returnUploadImageResult(position: Int, t: Map<String, String>) {
        // Both path and url take the returned address, so the new image displays the same way as
        // images loaded from the server.
        val entity = UploadImageEntity()
        entity.path = t["url"]
        entity.url = t["url"]
        entity.localPath = getImagePrimaryPath(position)
        // A missing "filename" becomes an empty string, and save then leaves this image out.
        entity.filename = t["filename"] ?: ""
        uploadImageList.add(entity)
        uploadImageAdapter?.notifyDataSetChanged()
        // Continues only while there is a next index. For example, with 3 picked images, position
        // 2 is the last one and the chain ends there.
        if (selectImage.size > position + 1) {
            uploadImageData(position + 1, getImagePath(position + 1))
        }
    }
}
