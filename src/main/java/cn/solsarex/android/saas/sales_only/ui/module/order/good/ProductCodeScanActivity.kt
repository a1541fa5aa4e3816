/*
 * Provides a full-screen scanner that reads a code with the ZBar camera view and returns the text
 * to the caller through setResult. Callers start it with start(), which uses
 * startActivityForResult. Camera permission comes first: a stored agreement flag skips the
 * explanation dialog, and otherwise the dialog must be confirmed with type 2 before the runtime
 * request. Once permission is granted, the flag is saved, this activity becomes the view's
 * delegate and scanning starts. A successful scan returns RESULT_OK with a "result" extra and
 * finishes, and back returns RESULT_CANCELED.
 */
package cn.solsarex.android.saas.sales_only.ui.module.order.good

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView

import cn.bingoogolapple.qrcode.core.QRCodeView
import cn.bingoogolapple.qrcode.zbar.ZBarView
import cn.solsarex.android.common.ui.activity.FullScreenActivity
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.ui.view.dialog.PermissionConfirmDialog

import com.blankj.utilcode.util.LogUtils
import com.tbruyelle.rxpermissions2.RxPermissions

class ProductCodeScanActivity : FullScreenActivity(), QRCodeView.Delegate{
    /**
     * Records whether the flashlight was last switched on. It starts false and is toggled on each
     * tap of iv_light.
     */
    private var isOpenLight = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_code_scan)

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish() }

        findViewById<ImageView>(R.id.iv_light).setOnClickListener {
            if (isOpenLight) { findViewById<ZBarView>(R.id.z_bar).closeFlashlight() } else {
                findViewById<ZBarView>(R.id.z_bar).openFlashlight() }
            isOpenLight = !isOpenLight
        }
        showPermissionDialog()
    }

    private fun showPermissionDialog() {
        // The flag is written only after the system grants the permission, so a denial or a
        // dismissed dialog means the dialog shows again next time.
        val isAgree=SpUtils.getBoolean("sp_is_camera_permission_agree")
        if(isAgree){
            checkPermissions()
        }else{
            val dialog = PermissionConfirmDialog.newInstance(resources.getString(R.string.permission_camera_description))
            dialog.setOnClickListener(object : PermissionConfirmDialog.OnClickListener {
                override fun onConfirm(type: Int) {
                    // Only type 2 continues to the permission request; any other type leaves the
                    // scanner without a camera.
                    if (type == 2) {
                        checkPermissions()
                    }
                }
            })
            dialog.show(supportFragmentManager, "permission")
        }
    }

    /**
     * The subscription returned by subscribe is not kept, which is what the suppression covers.
     */
    @SuppressLint("CheckResult")
    private fun checkPermissions() {
        var p=RxPermissions(this).request(Manifest.permission.CAMERA)
        p.subscribe { granted ->
            if (granted) {
                SpUtils.put("sp_is_camera_permission_agree",true)
                // The delegate is set before scanning starts, so scan callbacks reach this
                // activity.
                findViewById<ZBarView>(R.id.z_bar).setDelegate(this)
                findViewById<ZBarView>(R.id.z_bar).startCamera()
                findViewById<ZBarView>(R.id.z_bar).startSpotAndShowRect() // 显示扫描框，并开始识别
            } else {ToastUtils.show("获取相机权限被禁止，该功能不能使用")} }
    }

    /**
     * result can be null and is put into the extra unchanged.
     */
    override fun onScanQRCodeSuccess(result: String?) {
        LogUtils.d("result:$result")
        val intent=Intent()
        intent.putExtra("result",result)
        setResult(Activity.RESULT_OK,intent)
        finish()
    }

    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {

    }
    override fun onScanQRCodeOpenCameraError() {
        ToastUtils.show("扫码失败")
    }

    /**
     * Runs on every resume, including the first one right after onCreate, so this start does not
     * wait for the permission result.
     */
    override fun onResume() {
        super.onResume()
        findViewById<ZBarView>(R.id.z_bar).startCamera()
        findViewById<ZBarView>(R.id.z_bar).startSpotAndShowRect() // 显示扫描框，并开始识别
    }

    /**
     * Stops both the preview and recognition, so neither runs while the activity is paused.
     */
    override fun onPause() {
        super.onPause()
        findViewById<ZBarView>(R.id.z_bar).stopCamera()
        findViewById<ZBarView>(R.id.z_bar).stopSpotAndHiddenRect()
    }
    /**
     * Sets RESULT_CANCELED with an empty intent before the default back handling finishes the
     * activity.
     */
    override fun onBackPressed() {
        val intent=Intent()
        setResult(Activity.RESULT_CANCELED,intent)
        super.onBackPressed()
    }

    companion object {
        /**
         * The caller receives the outcome in onActivityResult under
         * Constant.REQUEST_SCAN_REQUEST_CODE and reads the "result" extra.
         */
        fun start(activity:Activity) {
            val intent=Intent(activity, ProductCodeScanActivity::class.java)
           activity.startActivityForResult(intent, Constant.REQUEST_SCAN_REQUEST_CODE)
        }
    }

}
