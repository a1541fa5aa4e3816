/*
 * Runs a camera scanner that reads a pickup code and hands it to the result screen. The camera
 * starts only after the runtime permission is granted. That happens straight away when an earlier
 * grant was stored in preferences, or after the user confirms the explanation dialog. Scanning
 * pauses on each hit and resumes after a blank result, and the camera follows onResume and
 * onPause. A RESULT_OK from the result screen becomes this screen's own result.
 */
package cn.solsarex.android.saas.sales_only.ui.module.mall.scan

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

import com.tbruyelle.rxpermissions2.RxPermissions

/**
 * 订单核销: scans the pickup code a customer shows and opens ScanResultActivity with it, which lists
 * that customer's orders waiting for pickup. When an order was handled there, RESULT_OK is passed
 * on to the caller (OrderListActivity refreshes its list).
 */
class ScanActivity : FullScreenActivity(), QRCodeView.Delegate {
    /**
     * Tracks the flash state locally, because the toggle flips it without asking the scanner view.
     */
    private var isOpenLight = false
    private lateinit var zBar: ZBarView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_code_scan)
        zBar = findViewById(R.id.z_bar)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<ImageView>(R.id.iv_light).setOnClickListener {
            if (isOpenLight) zBar.closeFlashlight() else zBar.openFlashlight()
            isOpenLight = !isOpenLight
        }
        // The stored flag skips the explanation dialog; it is only written after a grant.
        if (SpUtils.getBoolean("sp_is_camera_permission_agree")) {
            checkPermissions()
        } else {
            val dialog = PermissionConfirmDialog.newInstance(resources.getString(R.string.permission_camera_description))
            dialog.setOnClickListener(object : PermissionConfirmDialog.OnClickListener {
                override fun onConfirm(type: Int) {
                    // Only a confirm of type 2 goes on to the system permission request; any other
                    // type leaves the camera off.
                    if (type == 2) checkPermissions()
                }
            })
            dialog.show(supportFragmentManager, "permission")
        }
    }

    @SuppressLint("CheckResult")
    private fun checkPermissions() {
        RxPermissions(this).request(Manifest.permission.CAMERA).subscribe { granted ->
            if (granted) {
                SpUtils.put("sp_is_camera_permission_agree", true)
                // The delegate is set before scanning starts so that onScanQRCodeSuccess receives
                // the first hit.
                zBar.setDelegate(this)
                zBar.startCamera()
                zBar.startSpotAndShowRect()
            } else {
                ToastUtils.show("获取相机权限被禁止，该功能不能使用")
            }
        }
    }

    override fun onScanQRCodeSuccess(result: String?) {
        // Spotting stops first so the same code is not reported again while the result screen
        // opens.
        zBar.stopSpotAndHiddenRect()
        if (result.isNullOrBlank()) {
            ToastUtils.show("未能识别到提货码")
            zBar.startSpotAndShowRect()
            return
        }
        // Surrounding whitespace is trimmed before the code is passed on.
        ScanResultActivity.start(this, result.trim())
    }

    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {
    }

    override fun onScanQRCodeOpenCameraError() {
        ToastUtils.show("扫码失败")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == Constant.REQUEST_CODE_ORDER_LIST && resultCode == Activity.RESULT_OK) {
            // Passing RESULT_OK upward lets the opener see it once this screen finishes.
            setResult(Activity.RESULT_OK)
        }
    }

    override fun onResume() {
        super.onResume()
        zBar.startCamera()
        zBar.startSpotAndShowRect()
    }

    override fun onPause() {
        super.onPause()
        zBar.stopCamera()
        zBar.stopSpotAndHiddenRect()
    }
}
