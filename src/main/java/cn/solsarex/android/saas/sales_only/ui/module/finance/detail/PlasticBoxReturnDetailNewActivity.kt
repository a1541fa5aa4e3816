/*
 * Shows one plastic-box return order fetched by its id, and lets the user revoke it or share it as
 * a WeChat mini-program card. onCreate reads the id, initView wires the views and click handlers,
 * and onLoad fetches the detail; its success callback refills boxList and the image list and then
 * fills every header and payment field. Totals are recomputed locally from boxList by
 * boxTotalAmount and boxTotalCount rather than read from the response. A successful revoke calls
 * onLoad again, and the share button goes through loadShareData into shareProductToBuyersProgram;
 * return_id is used by every request and by the mini-program path.
 */
package cn.solsarex.android.saas.sales_only.ui.module.finance.detail

import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.wechat.friends.Wechat
import cn.solsarex.android.common.http.flowable.HttpObserver
import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.BoxReturnShareResult
import cn.solsarex.android.saas.sales_only.entity.PlasticBox
import cn.solsarex.android.saas.sales_only.entity.ReturnBoxDetail
import cn.solsarex.android.saas.sales_only.entity.UploadImageEntity
import cn.solsarex.android.saas.sales_only.kotlin_ext.formatMoneyText
import cn.solsarex.android.saas.sales_only.service.PlasticBoxService
import cn.solsarex.android.saas.sales_only.ui.view.dialog.CommonConfirmDialog
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundLinearLayout
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundTextView
import cn.solsarex.android.saas.sales_only.ui.widget.UploadImageCommonAdapter
import cn.solsarex.android.saas.sales_only.util.DensityUtil
import cn.solsarex.android.saas.sales_only.util.FileUtils
import cn.solsarex.android.saas.sales_only.util.ShareUtil
import cn.solsarex.android.saas.sales_only.util.SpanUtil
import cn.solsarex.android.saas.sales_only.util.engine.GlideEngine

import com.blankj.utilcode.util.AppUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.entity.LocalMedia

class PlasticBoxReturnDetailNewActivity: ToolbarActivity(){
    /**
     * Becomes an empty string when the intent has no "id" extra, and is still sent as-is to every
     * service call.
     */
    var return_id = ""
    var boxList = arrayListOf<PlasticBox>()
    /**
     * The adapter wraps this same boxList instance, so onLoad refills the list in place and only
     * notifies; assigning a new list to boxList would leave the adapter showing the old one.
     * Passing false hides each row's delete control.
     */
    var boxAdapter = BoxAdapter(boxList,false)
    var returnDetail: ReturnBoxDetail? = null
    /**
     * Shared by the image adapter and the preview click handler; onLoad clears and refills it on
     * every successful load.
     */
    private var uploadImageList = arrayListOf<UploadImageEntity>()
    private var uploadImageAdapter: UploadImageCommonAdapter? = null

    companion object{
        /**
         * The id may be null; onCreate then falls back to an empty string.
         */
        fun start(context: Context,id: String?){
            val intent = Intent(context, PlasticBoxReturnDetailNewActivity::class.java)
            intent.putExtra("id",id)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plastic_box_return_detail_new)
        return_id = intent.getStringExtra("id") ?: ""
        // initView must run before onLoad: uploadImageAdapter is null until initView creates it,
        // and the load callback notifies both adapters.
        initView()
        onLoad()
    }

    private fun initToolbar() {
        val toolbarView = layoutInflater.inflate(R.layout.layout_toolbar_common2, null)
        toolbarView.findViewById<ImageView>(R.id.toolbar_back).setOnClickListener {
            finish()
        }
        toolbarView.findViewById<TextView>(R.id.toolbar_title).text = "退筐单详情"
        toolbarView.findViewById<TextView>(R.id.toolbar_save).apply {
            visibility = View.GONE
            setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_print_flag2, 0, 0)
            text = "打印"
            setOnClickListener {
            }
        }
        // The more button stays hidden here; when shown, tapping it reveals the ll_more_bg
        // overlay, and initView's overlay click hides that overlay again.
        toolbarView.findViewById<TextView>(R.id.toolbar_more).apply {
            visibility = View.GONE
            text = "更多"
            setOnClickListener {
                findViewById<View>(R.id.ll_more_bg).visibility = View.VISIBLE
            }
        }
        setToolbarContainer(toolbarView)
    }

    fun initView(){
        initToolbar()
        findViewById<View>(R.id.ll_more_bg).setOnClickListener {
            findViewById<View>(R.id.ll_more_bg).visibility = View.GONE
        }
        findViewById<RecyclerView>(R.id.rv_box).adapter = boxAdapter
        findViewById<RecyclerView>(R.id.rv_box).layoutManager = LinearLayoutManager(this)
        // Paints a 0.5dp divider under each visible row except the last, inset 12dp on both sides.
        // onDrawOver draws above the items and reserves no space, so each line overlaps the top of
        // the next row. For example, with 3 attached children i runs over 0 and 1, giving two
        // lines.
        findViewById<RecyclerView>(R.id.rv_box).addItemDecoration(object : RecyclerView.ItemDecoration(){
            override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
                val left = DensityUtil.dip2px(this@PlasticBoxReturnDetailNewActivity, 12F)
                val right = parent.width - DensityUtil.dip2px(this@PlasticBoxReturnDetailNewActivity, 12F)
                val childCount = parent.childCount
                val paint = Paint()
                paint.color = ContextCompat.getColor(this@PlasticBoxReturnDetailNewActivity, R.color.color_d1d5db)
                // Walks only the currently attached child views, not the adapter's full item
                // count.
                for (i in 0 until childCount - 1) {
                    val view = parent.getChildAt(i)
                    val top = view.bottom
                    val bottom = (view.bottom + DensityUtil.dip2px(this@PlasticBoxReturnDetailNewActivity, 0.5F))
                    c.drawRect(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat(), paint)
                }
            }
        })
        // 图片
        findViewById<RecyclerView>(R.id.rv_pic).apply {
            layoutManager = GridLayoutManager(this@PlasticBoxReturnDetailNewActivity, 3)
            uploadImageAdapter =
                UploadImageCommonAdapter(uploadImageList, 64)
            // Keeps the grid read-only, since this screen only displays images stored with the
            // order.
            uploadImageAdapter!!.isEdit = false
            adapter = uploadImageAdapter
            // Builds the preview list from items whose path is non-empty, then opens the preview
            // at the tapped position. If the tapped position is not below the filtered list's
            // size, nothing opens.
            uploadImageAdapter!!.setOnItemClickListener { _, _, position ->
                val selectList = ArrayList<LocalMedia>()
                for (item in uploadImageList) {
                    if (!item.path.isNullOrEmpty()) {
                        val localMedia = LocalMedia()
                        localMedia.setPath(item.path)
                        selectList.add(localMedia)
                    }
                }
                if (position < selectList.size) {
                    PictureSelector.create(this@PlasticBoxReturnDetailNewActivity)
                        .openPreview()
                        .setImageEngine(GlideEngine.createGlideEngine())
                        .startActivityPreview(position, false, selectList)

                }
            }
        }
        //底部两个按钮
        findViewById<RoundTextView>(R.id.tv_cancel).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Revoking needs confirmation first; the dialog is dismissed before the request
                // starts.
                val dialog = CommonConfirmDialog.newInstance("", "确定撤销吗?")
                dialog.setOnClickListener(object : CommonConfirmDialog.OnClickListener {
                    override fun onConfirm() {
                        dialog.dismiss()
                        // On success the detail is fetched again, so the state header and bottom
                        // bar are redrawn from the state the server returns.
                        PlasticBoxService.revoke(return_id)
                            .compose(ResponseTransformer.transform())
                            .compose(bindUntilDestroy())
                            .subscribe(object : HttpObserver<Any?>() {
                                override fun showProgressDialog(): Context {
                                    return this@PlasticBoxReturnDetailNewActivity
                                }

                                override fun onSucceed(data: Any?) {
                                    onLoad()
                                }

                            })
                    }
                })
                dialog.show(supportFragmentManager, "common")
            }
        })
        findViewById<RoundLinearLayout>(R.id.ll_share).setOnClickListener {
            loadShareData()
        }
    }

    /**
     * Runs from onCreate and after a successful revoke; each successful call replaces all shown
     * data rather than appending a page.
     */
    fun onLoad(){
        PlasticBoxService.getReturnBoxDetail(return_id)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<ReturnBoxDetail>() {
                override fun onSucceed(t: ReturnBoxDetail?) {
                    // A null result leaves whatever the screen showed before unchanged.
                    if(t != null){
                        returnDetail = t
                        boxList.clear()
                        // Copies into the existing list so the adapter built over boxList sees the
                        // new rows.
                        boxList.addAll(t!!.metarials)
                        boxAdapter.notifyDataSetChanged()
                        findViewById<TextView>(R.id.tv_state).text = t!!.state_text
                        // State "0" is the only value that gets the green header and shows the
                        // bottom bar with revoke and share; every other value greys the header and
                        // hides that bar.
                        if(t!!.state == "0"){
                            findViewById<View>(R.id.view_top_bg).setBackgroundResource(R.drawable.shape_53d074_to_0cc276_gradient_bg)
                            findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.VISIBLE
                        }else{
                            findViewById<View>(R.id.view_top_bg).setBackgroundResource(R.color.color_9CA3AF)
                            findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.GONE
                        }
                        // The badge compares paid_amount with the sum of line totals, not with a
                        // server total; both are compared as formatted decimal text, so a tiny
                        // rounding difference does not show as part-paid.
                        if(NumberUtils.toStringDecimal(NumberUtils.toDouble(t!!.paid_amount)) == NumberUtils.toStringDecimal(boxTotalAmount())){
                            findViewById<ImageView>(R.id.iv_pay_state).setImageResource(R.mipmap.ic_purchase_paid)
                            findViewById<TextView>(R.id.tv_own_amount).setTextColor(
                                ContextCompat.getColor(this@PlasticBoxReturnDetailNewActivity, R.color.color_111928))
                        }else{
                            findViewById<TextView>(R.id.tv_own_amount).setTextColor(
                                ContextCompat.getColor(this@PlasticBoxReturnDetailNewActivity, R.color.color_F40C0C))
                            // Reached only when paid differs from the box total: zero paid shows
                            // the unpaid badge, and any other amount, including one above the
                            // total, shows the part-paid badge. For example, total 100 and paid 30
                            // give part-paid with the owed text in red.
                            if(NumberUtils.toDouble(t!!.paid_amount) == 0.0){
                                findViewById<ImageView>(R.id.iv_pay_state).setImageResource(R.mipmap.ic_purchase_un_pay)
                            }else{
                                findViewById<ImageView>(R.id.iv_pay_state).setImageResource(R.mipmap.ic_purchase_pay_apart)
                            }
                        }
                        findViewById<TextView>(R.id.tv_date).text = "业务日期:"+t!!.tdate
                        findViewById<TextView>(R.id.tv_name).text = t!!.custom_name
                        // Sums each row's count parsed to a Double, so counts "3" and "2" give 5.0
                        // before formatting.
                        findViewById<TextView>(R.id.tv_box_num).text = NumberUtils.toStringDecimal(boxTotalCount())+"个"
                        findViewById<TextView>(R.id.tv_box_amount).text = "${NumberUtils.toStringDecimal(boxTotalAmount()).formatMoneyText()}元"
                        findViewById<TextView>(R.id.tv_paid_amount).text = "${NumberUtils.toStringDecimal(t!!.paid_amount).formatMoneyText()}元"
                        // An account_id that parses to zero shows a fixed label instead of
                        // account_name.
                        findViewById<TextView>(R.id.tv_account).text = if (NumberUtils.toDouble(t!!.account_id) == 0.0) "赊账" else t!!.account_name
                        // Owed amount is the local box total minus paid_amount via
                        // NumberUtils.sub, so 100 minus 30 shows 70; overpayment yields a negative
                        // value. The text and the "元" tag with 14F are handed to SpanUtil.
                        SpanUtil.setTextSizeSpanContainTag(this@PlasticBoxReturnDetailNewActivity,
                            findViewById<TextView>(R.id.tv_own_amount),
                            "${NumberUtils.toStringDecimal(NumberUtils.sub(boxTotalAmount(), NumberUtils.toDouble(t!!.paid_amount))).formatMoneyText()}元","元",14F)
                        // The shop row is hidden when shop_id parses to zero, but tv_shop is still
                        // set below either way.
                        if(NumberUtils.toDouble(t!!.shop_id) == 0.0){
                            findViewById<LinearLayout>(R.id.ll_shop).visibility = View.GONE
                        }else{
                            findViewById<LinearLayout>(R.id.ll_shop).visibility = View.VISIBLE
                        }
                        findViewById<TextView>(R.id.tv_shop).text = t!!.shop_name
                        findViewById<TextView>(R.id.tv_note).text = if (t!!.note.isNullOrEmpty()) "-" else t!!.note
                        // 图片
                        uploadImageList.clear()
                        if (t!!.images.isNotEmpty()) {
                            findViewById<RecyclerView>(R.id.rv_pic).visibility = View.VISIBLE
                            for (image in t!!.images) {
                                // Server images reuse their url as path and clear the local path,
                                // so the preview handler's path filter picks up the remote url.
                                image.setPath(image.url)
                                image.setLocalPath("")
                                uploadImageList.add(image)
                            }
                            uploadImageAdapter?.notifyDataSetChanged()
                        } else {
                            findViewById<RecyclerView>(R.id.rv_pic).visibility = View.GONE
                        }
                        findViewById<TextView>(R.id.tv_create_user).text = t!!.create_user_name
                        findViewById<TextView>(R.id.tv_create_time).text = t!!.create_time
                        findViewById<TextView>(R.id.tv_order_no).text = t!!.order_no
                    }
                }

                override fun showProgressDialog(): Context {
                    return this@PlasticBoxReturnDetailNewActivity
                }
            })
    }

    /**
     * A nested, not inner, class, so it holds no reference to the activity; edit only controls the
     * delete control's visibility.
     */
    class BoxAdapter(data: MutableList<PlasticBox>, var edit: Boolean = true) : BaseQuickAdapter<PlasticBox, BaseViewHolder>(
        R.layout.item_plastic_box_return_new, data), LoadMoreModule {

        override fun convert(holder: BaseViewHolder, item: PlasticBox) {
            // Row numbers come from layoutPosition, so they start at 1 and follow the on-screen
            // order.
            holder.setText(R.id.tv_number,(holder.layoutPosition + 1).toString()+".")
                .setText(R.id.tv_box_name,item.name)
                .setText(R.id.tv_box_num,item.count)
                .setText(R.id.tv_box_price,NumberUtils.toStringDecimal(item.deposit))
                .setText(R.id.tv_box_amount,NumberUtils.toStringDecimal(item.getTotalPrice()).formatMoneyText())
                .setGone(R.id.rl_delete, !edit)
        }
    }

    /**
     * Fetches the share title and base64 image on each share tap; a null result skips sharing.
     */
    fun loadShareData(){
        PlasticBoxService.shareOrder(return_id)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<BoxReturnShareResult?>() {
                override fun onSucceed(result: BoxReturnShareResult?) {
                    result?.let {
                        shareProductToBuyersProgram(it.title,it.image_base64)
                    }
                }

                override fun showProgressDialog(): Context {
                    return this@PlasticBoxReturnDetailNewActivity
                }
            })
    }

    /**
     * Sums getTotalPrice over boxList; an empty list gives 0.0, so the result is only meaningful
     * after onLoad has refilled the list, which it does before calling this. Two rows totalling
     * 30.0 and 10.0 give 40.0.
     */
    private fun boxTotalAmount(): Double {
        var total = 0.0
        for (box in boxList) {
            total += box.getTotalPrice()
        }
        return total
    }

    private fun boxTotalCount(): Double {
        var total = 0.0
        for (box in boxList) {
            total += NumberUtils.toDouble(box.count)
        }
        return total
    }

    /**
     * 分享到微信小程序
     */
    fun shareProductToBuyersProgram(msg: String?, baseData: String?) {
        // The toast is shown before the share begins; success or failure is reported only through
        // the ShareUtil listener set below.
        ToastUtils.show("正在分享中，请稍候")
        val platform = ShareSDK.getPlatform(Wechat.NAME)
        val paramsToShare = Platform.ShareParams()
        paramsToShare.setText(msg)
        paramsToShare.setTitle(msg)
        paramsToShare.setUrl("https://www.vendor.example/")

        // The image is optional: empty data or a failed decode (null bitmap) shares the card
        // without image data.
        if (!TextUtils.isEmpty(baseData)) {
            // This bare non-null assertion smart-casts baseData for the decode call; the isEmpty
            // check has already ruled out null.
            baseData!!
            val bitmap = FileUtils.baseToBitmap(baseData)
            if (bitmap != null) {
                paramsToShare.setImageData(bitmap)
            }
        }
        // The mini-program page path carries return_id, so the shared card opens this same order.
        paramsToShare.setWxPath("pages/homeOrder/orderDetail?type=3&id=$return_id")
        // 调试包分享预览版(2)，正式包分享正式版(0)
        paramsToShare.setWxMiniProgramType(if (AppUtils.isAppDebug()) 2 else 0)
        paramsToShare.setWxWithShareTicket(false)

        // 小程序分享类型
        paramsToShare.setShareType(11)
        paramsToShare.setWxUserName("YOUR_MINI_PROGRAM_USER_NAME")
        // ShareUtil receives the platform's share callbacks; it must be set before share is called
        // to get them.
        platform.platformActionListener = ShareUtil()
        platform.share(paramsToShare)
    }
}
