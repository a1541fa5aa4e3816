/*
 * Shows a two-column grid of share posts loaded from FinanceService, with the shop name from the
 * intent shown on the page. Tapping a post loads its image into the page's preview layout and
 * opens a bottom dialog with WeChat friend, Moments and cancel options. Choosing a platform
 * dismisses the dialog, snapshots view_post_preview into a bitmap at that moment and passes it,
 * with the post id, to ShareUtil.
 */
package cn.solsarex.android.saas.sales_only.ui.module.finance

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments
import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.toolbar.ListActivity
import cn.solsarex.android.common.util.image.ImageLoader
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CustomSharePost
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.service.FinanceService
import cn.solsarex.android.saas.sales_only.ui.widget.CustomSharePostAdapter
import cn.solsarex.android.saas.sales_only.util.HttpObserver
import cn.solsarex.android.saas.sales_only.util.ShareUtil

import com.chad.library.adapter.base.BaseQuickAdapter

import kotlinx.android.synthetic.main.activity_share_post_list.view_post_preview

class SharePostListActivity : ListActivity<CustomSharePostAdapter, CustomSharePost>() {
    /**
     * Read from the "shopName" extra in onInit and shown both in tv_shop_name and in each share
     * dialog; null leaves both labels empty.
     */
    private var shopName : String? = null
    private var shopId : String? = null

    override fun onCreateAdapter(): CustomSharePostAdapter {
        return CustomSharePostAdapter(list)
    }

    override fun onCreateLayoutManager(): RecyclerView.LayoutManager {
        // Two columns per row.
        return GridLayoutManager(this, 2)
    }

    override fun onInit(savedInstanceState: Bundle?) {
        setToolbarTitle("催账")
        shopId = intent.getStringExtra("shopId")
        shopName = intent.getStringExtra("shopName")
        var mTvShopName = findViewById<TextView>(R.id.tv_shop_name)
        mTvShopName.text = shopName
    }

    override fun onLoad(isLoadMore: Boolean) {
        // The response is unwrapped by ResponseTransformer, and the subscription is bound to the
        // activity's destroy through bindUntilDestroy.
        FinanceService.getCustomSharePostList()
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<ListData<CustomSharePost>>() {
                    override fun onSucceed(t: ListData<CustomSharePost>?) {
                        // A null response or a null list skips onLoadSuccess entirely, so nothing
                        // is added for that load.
                        t?.list?.let { onLoadSuccess(it) }
                    }
                })
    }

    override fun onCreateContentResId(): Int {
        return R.layout.activity_share_post_list
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)
        val item = adapter.getItem(position) as CustomSharePost
        // This fills the activity's own img_post, which the page layout shows. The dialog's
        // img_post is a separate view found in mDialogView.
        ImageLoader.getInstance().load(item.url).into(findViewById<ImageView>(R.id.img_post))
        showShareDialog(position)
    }

    /**
     * position indexes the inherited list, which is read again inside the click listeners when an
     * option is tapped.
     */
    private fun showShareDialog(position: Int) {
        // 实例化底部弹窗
        val mDialog = AlertDialog.Builder(this, R.style.BottomDialog).create()
        val mDialogView = layoutInflater.inflate(R.layout.dialog_custom_share_platform, null)
        val mTvName = mDialogView.findViewById<TextView>(R.id.tv_name)
        val mImgPost = mDialogView.findViewById<ImageView>(R.id.img_post)
        mTvName.text = shopName
        ImageLoader.getInstance().load(list[position].url).into(mImgPost)
        // 微信好友
        val mViewWX = mDialogView.findViewById<View>(R.id.view_weixin)
        // 微信朋友圈
        val mViewCircle = mDialogView.findViewById<View>(R.id.view_circle)
        //取消按钮
        val mViewCancel = mDialogView.findViewById<View>(R.id.view_cancel)
        mViewWX.setOnClickListener {
            mDialog.dismiss()
            // getBitmap runs on tap, not when the dialog opens, so the snapshot holds whatever the
            // preview layout shows at that moment.
            ShareUtil.shareCustomLogPostImage(this, Wechat.NAME, getBitmap(), list[position].id)
        }
        mViewCircle.setOnClickListener {
            mDialog.dismiss()
            ShareUtil.shareCustomLogPostImage(this, WechatMoments.NAME, getBitmap(), list[position].id)
        }
        mViewCancel.setOnClickListener {
            mDialog.dismiss()
        }
        //设置Dialog展示View
        mDialog.setView(mDialogView)
        // The window tweaks below follow show(), so they act on the dialog's window as displayed.
        mDialog.show()
        // 获取对应的window
        val mWindow = mDialog.window
        // 指定窗体位置
        mWindow?.setGravity(Gravity.BOTTOM)
        // 宽度铺满，高度自适应
        val mWidth = ViewGroup.LayoutParams.MATCH_PARENT
        // Full width, content height and bottom gravity together make the dialog sit as a sheet
        // along the screen's bottom edge.
        val mHeight = ViewGroup.LayoutParams.WRAP_CONTENT
        // 设置窗体高宽
        mWindow?.setLayout(mWidth, mHeight)
        // 去除边框
        mWindow?.setBackgroundDrawable(ColorDrawable(0x00000000))
        // 允许弹窗内弹出输入法
        mWindow?.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
    }

    /**
     * 将图片分享布局转换位图格式
     */
    private fun getBitmap():Bitmap{
        // Width and height come from the laid-out preview view. If either is 0, createBitmap
        // throws. RGB_565 stores no alpha channel.
        var bitmap:Bitmap= Bitmap.createBitmap(view_post_preview.width, view_post_preview.height, Bitmap.Config.RGB_565)
        var canvas: Canvas = Canvas(bitmap)
        // The bitmap has no alpha, so it is filled white first. Transparent parts of the view then
        // come out white.
        canvas.drawColor(Color.WHITE);
        view_post_preview.draw(canvas)
        return bitmap
    }

}
