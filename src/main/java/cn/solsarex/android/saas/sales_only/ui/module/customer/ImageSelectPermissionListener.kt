/*
 * Handles the outcome of a permission request as an RxJava Consumer. On a grant it records consent
 * in SpUtils and opens PictureSelector's gallery for the given activity, limited to maxNum picks.
 * On a denial it only shows a toast.
 */
package cn.solsarex.android.saas.sales_only.ui.module.customer

import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.util.engine.GlideEngine
import cn.solsarex.android.saas.sales_only.util.engine.ImageFileCompressEngine
import cn.solsarex.android.saas.sales_only.util.engine.MeSandboxFileEngine

import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.entity.LocalMedia

import io.reactivex.functions.Consumer

internal class ImageSelectPermissionListener(val maxNum: Int, val activity: CustomerAddActivity, private val uploadImageList: ArrayList<LocalMedia>) : Consumer<Boolean> {
    override fun accept(t: Boolean) {
        // The picker's selection goes to the activity's onActivityResult under request code 188,
        // not to this listener, and NoQueryFilter is installed as its query filter.
        if (t) {
            SpUtils.put("sp_is_album_permission_agree", true)
            //有权限继续逻辑
            PictureSelector.create(activity)
                    .openGallery(1)
                    .setImageEngine(GlideEngine.createGlideEngine())
                    .setCompressEngine(ImageFileCompressEngine())
                    .setSandboxFileEngine(MeSandboxFileEngine())
                    .isPageSyncAlbumCount(true)
                    .setQueryFilterListener(NoQueryFilter())
                    .setSelectionMode(2)
                    .isDisplayCamera(true)
                    .isPreviewImage(true)
                    .setMaxSelectNum(maxNum)
                    .forResult(188)

        } else {
            // A denial leaves the stored consent flag untouched.
            ToastUtils.showShort("读取内存卡权限被拒绝")
        }
    }
}
