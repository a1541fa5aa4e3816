/*
 * Runs the image-picking flow. First comes an explanation dialog, then a request for storage and
 * camera permissions, then the PictureSelector gallery opened for a result. The flag
 * sp_is_album_permission_agree in SpUtils links these steps: it is set once permissions are
 * granted, and while it is true the dialog is skipped. The selection arrives in the calling
 * activity under request code 188, where getImagePath or getImagePrimaryPath read each LocalMedia
 * item.
 */
package cn.solsarex.android.saas.sales_only.util

import android.Manifest
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.UploadImageEntity
import cn.solsarex.android.saas.sales_only.ui.view.dialog.PermissionConfirmDialog
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.util.engine.GlideEngine
import cn.solsarex.android.saas.sales_only.util.engine.ImageFileCompressEngine
import cn.solsarex.android.saas.sales_only.util.engine.MeSandboxFileEngine

import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.tbruyelle.rxpermissions2.RxPermissions
import com.trello.rxlifecycle4.components.support.RxAppCompatActivity

object UploadImageUtils {
  /**
   * 调用STORAGE权限(读取内存卡权限方法)
   *
   * @param activity rxAppCompatActivity 的上下文
   * @param uploadImageList 已上传的图片
   * @param isSingle 是否单选
   */
  fun showPermissionDialog(
    activity: RxAppCompatActivity,
    uploadImageList: ArrayList<UploadImageEntity>?,
    isSingle: Boolean = false
  ) {
    // After an earlier grant the flow skips the explanation and goes straight to the permission
    // request.
    if (SpUtils.getBoolean("sp_is_album_permission_agree")) {
      judgePermission(activity, uploadImageList, isSingle)
    } else {
      val dialog: PermissionConfirmDialog =
        PermissionConfirmDialog.newInstance(activity.resources.getString(R.string.permission_album_description))
      dialog.setOnClickListener(object : PermissionConfirmDialog.OnClickListener {
        override fun onConfirm(type: Int) {
          // Only confirm type 2 continues to the permission request; any other type ends the flow
          // without asking.
          if (type == 2) {
            judgePermission(activity, uploadImageList, isSingle)
          }
        }
      })
      dialog.show(activity.supportFragmentManager, "permission")
    }
  }

  /**
   * 调用STORAGE权限(读取内存卡权限方法)
   *
   * @param activity rxAppCompatActivity 的上下文
   * @param uploadImageList 已上传的图片
   * @param isSingle 是否单选
   */
  fun judgePermission(
    activity: RxAppCompatActivity,
    uploadImageList: ArrayList<UploadImageEntity>?,
    isSingle: Boolean = false
  ) {
    // Single mode allows one image. Otherwise the cap is three minus the images already uploaded,
    // so 2 uploaded leaves 1, and a null list counts as 0.
    val maxCount = if (isSingle) 1 else 3 - (uploadImageList?.size ?: 0)
    val rxPermissions = RxPermissions(activity)
    rxPermissions
      .request(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA
      )
      .subscribe { grant: Boolean ->
        if (grant) {
          // Saving the flag makes later calls to showPermissionDialog skip the dialog.
          SpUtils.put("sp_is_album_permission_agree", true)

          // 进入相册设置
          PictureSelector.create(activity)
              .openGallery(1)
              .setImageEngine(GlideEngine.createGlideEngine())
              .setCompressEngine(ImageFileCompressEngine())
              .setSandboxFileEngine(MeSandboxFileEngine())
              .isPageSyncAlbumCount(true) //是否同步刷新相册的文件数量
              .setQueryFilterListener{ media-> false }
              .setSelectionMode(2) // 多选

              .isDisplayCamera(true)
              .isPreviewImage(true)
              .setMaxSelectNum(maxCount)
              .forResult(188)
        } else {
          // This also runs when only one of the two permissions is denied, because RxPermissions
          // request emits true only when all of them are granted.
          ToastUtils.showShort("读取内存卡权限被拒绝")
        }
      }
  }

  /**
   * 使用图片选择器选择完成后，获取指定位置图片（原图）的路径
   * @param position 第几张图片
   * @return 返回图片的路径
   */
  fun getImagePrimaryPath(
    selectImage: ArrayList<LocalMedia>,
    position: Int,
  ): String {
    // This returns the original path whether or not the image was cropped or compressed; an
    // out-of-range position throws.
    return selectImage[position].path
  }
  /**
   * 使用图片选择器选择完成后，获取指定位置图片的上传路径
   * @param position 第几张图片
   * @return 返回图片的路径
   */
  fun getImagePath(
    selectImage: ArrayList<LocalMedia>,
    position: Int,
  ): String {
    // In effect a compressed item yields compressPath, a cropped but uncompressed item yields
    // cutPath, and any other item yields its original path.
    if (selectImage[position].isCut && !selectImage[position].isCompressed) {
      // 裁剪过
      return selectImage[position].cutPath
    }
    // 压缩过取压缩地址,否则取原图地址
    return if (!selectImage[position].isCompressed) {
      if (selectImage[position].isCut) {
        if (selectImage[position].isCompressed) {
          selectImage[position].compressPath
        } else {
          selectImage[position].path
        }
      } else {
        selectImage[position].path
      }
    } else {
      selectImage[position].compressPath
    }
  }

}
