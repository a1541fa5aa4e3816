/*
 * Lets the user pick a Bluetooth device for the barcode scanner. It lists nearby named devices
 * found by discovery, and tapping a row either accepts that device at once or starts bonding with
 * it. Discovery starts only after Bluetooth is on and coarse location is granted. That happens
 * either directly in onCreate or after the enable request comes back through onActivityResult. One
 * receiver fills mBluetoothDeviceList and watches bond changes, and position_cache carries the
 * tapped row to the BOND_BONDED handler. Success saves the address under sp_bluetooth_address,
 * posts UartBluetoothSuccess, sets RESULT_OK and closes the screen.
 */
package cn.solsarex.android.saas.sales_only.ui.module.online_pay

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.ProgressDialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.ui.widget.BluetoothDeviceAdapter2
import cn.solsarex.android.saas.sales_only.util.printer.BluetoothUtil

import com.chad.library.adapter.base.BaseQuickAdapter
import com.tbruyelle.rxpermissions2.RxPermissions
import com.solsarex.saas.event.UartBluetoothSuccess

import de.greenrobot.event.EventBus

import kotlinx.android.synthetic.main.activity_barcode_scanner_connect.*

class BarcodeScannerConnectActivity : ToolbarActivity() {
    // Null when the device has no Bluetooth adapter; every use goes through ?., so all Bluetooth
    // steps then do nothing.
    private var btAdapter: BluetoothAdapter? = null
    // "连接中" dialog shown while a bond is being made; a new instance is created on each tap that
    // needs bonding, and it is dismissed on BOND_NONE or BOND_BONDED.
    private var dialog: ProgressDialog? = null
    // Dismissed, only if showing, when discovery finishes or a bond state changes.
    private lateinit var progressDialog: ProgressDialog

    // Shared with mAdapter; the receiver adds to it and search clears it, each followed by
    // notifyDataSetChanged so the rows stay in step with the list.
    private val mBluetoothDeviceList = ArrayList<BluetoothDevice>()
    private var mAdapter = BluetoothDeviceAdapter2(mBluetoothDeviceList)
    // Index of the last tapped row, -1 until a tap; the BOND_BONDED branch reads it and checks it
    // against the list size before use.
    private var position_cache = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_barcode_scanner_connect)
        setToolbarTitle("连接扫码设备")

        recycler_view.layoutManager = LinearLayoutManager(this)
        recycler_view.adapter = mAdapter

        progressDialog = ProgressDialog(this)
        progressDialog.setMessage("加载中")
        progressDialog.isIndeterminate = false
        progressDialog.setCanceledOnTouchOutside(false)

        // Registered here and unregistered in onDestroy, so it is live before any discovery starts
        // and no ACTION_FOUND broadcast is missed.
        val filter = IntentFilter(BluetoothDevice.ACTION_FOUND)
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
        registerReceiver(mReceiver, filter)
        val filter2 = IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
        registerReceiver(mReceiver, filter2)

        //获取默认蓝牙适配器
        btAdapter = BluetoothAdapter.getDefaultAdapter()

        // With no adapter nothing is started; otherwise discovery is reached either now or after
        // the enable request returns in onActivityResult.
        btAdapter?.let {
            if (it.isEnabled) {
                requestPermission()
            } else {//先打开蓝牙
                val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                startActivityForResult(enableBtIntent, Constant.REQUEST_ENABLE_BT)
            }
        }
        // Skips taps on an index past the end of the list.
        mAdapter.setOnItemClickListener { adapter: BaseQuickAdapter<*, *>, view: View, i: Int ->
            if (i >= mBluetoothDeviceList.size) return@setOnItemClickListener
            position_cache = i
            btAdapter?.cancelDiscovery()
            val device = mBluetoothDeviceList[i]
            var isDevice: Boolean
            // A device with no address cannot be checked, so it takes the bonding path.
            if (device.address.isNullOrEmpty()) {
                isDevice = false
            } else {
                isDevice = BluetoothUtil.getIsDevice(btAdapter, device.address)//判断是否是选中的device
            }

            // Accepted devices finish at once with the same saved key, event and result as the
            // BOND_BONDED branch in mReceiver.
            if (isDevice) {
                SpUtils.put("sp_bluetooth_address", device.address)
                ToastUtils.show("连接成功！")
                setResult(RESULT_OK)
                EventBus.getDefault().post(UartBluetoothSuccess())
                finish()
            } else {
                dialog = ProgressDialog(this)
                dialog?.let {
                    it.setMessage("连接中")
                    it.isIndeterminate = false
                    it.setCanceledOnTouchOutside(false)
                    it.show()
                }

                // createBond is called by reflection and runs asynchronously; its outcome arrives
                // later as ACTION_BOND_STATE_CHANGED in mReceiver.
                BluetoothDevice::class.java.getMethod("createBond").invoke(device)//连接蓝牙
            }
        }

        tv_fresh.setOnClickListener {
            search()
        }
    }

    // Restarts discovery from an empty list; a running scan is cancelled first so startDiscovery
    // begins fresh, and results come in through mReceiver.
    private fun search() {
        btAdapter?.let {
            //假如正在搜索
            if (it.isDiscovering) {
                it.cancelDiscovery()//就取消查找
            }
            mBluetoothDeviceList.clear()
            mAdapter.notifyDataSetChanged()
            //开始查找
            it.startDiscovery()
        }

    }

    // Discovery runs only if coarse location is granted; on denial this path starts no scan.
    @SuppressLint("CheckResult")
    private fun requestPermission() {
        RxPermissions(this)
                .request(Manifest.permission.ACCESS_COARSE_LOCATION)
                .subscribe { aBoolean ->
                    if (aBoolean) {
                        search()
                    }
                }
    }

    // On success, REQUEST_ENABLE_BT goes on to the permission step, while REQUEST_ENABLE_LOCATION
    // goes straight to search.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (Constant.REQUEST_ENABLE_BT == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                Toast.makeText(this, "打开蓝牙成功", Toast.LENGTH_LONG).show()
                requestPermission()
            } else {
                Toast.makeText(this, "打开蓝牙失败", Toast.LENGTH_LONG).show()
            }
        }
        if (Constant.REQUEST_ENABLE_LOCATION == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                search()
            }
        }
    }

    private val mReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Devices with no name are skipped, and an address already listed is not added again,
            // so repeated broadcasts for one device give one row.
            if (BluetoothDevice.ACTION_FOUND == intent?.action) {
                val device: BluetoothDevice? = intent?.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)
                if (device?.name.isNullOrEmpty()) return
                var isRepeat = false
                for (d in mBluetoothDeviceList) {
                    if (d.address == device?.address) {
                        isRepeat = true
                    }
                }
                if (!isRepeat && device != null) {
                    mBluetoothDeviceList.add(device)
                }
                mAdapter.notifyDataSetChanged()
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED == intent?.action) {
                if (progressDialog.isShowing) {
                    progressDialog.dismiss()
                }
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED == intent?.action) {
                if (progressDialog.isShowing) {
                    progressDialog.dismiss()
                }
                val device = intent?.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                // BOND_BONDING is ignored; BOND_NONE only closes the connecting dialog so the user
                // can tap again.
                when (device?.bondState) {
                    BluetoothDevice.BOND_BONDING -> {
                    }
                    BluetoothDevice.BOND_NONE -> {
                        val d = dialog
                        if (d != null && d.isShowing)
                            d.dismiss()
                    }
                    // Uses the row at position_cache, not the broadcast's device; e.g. after a tap
                    // on row 1, the address of mBluetoothDeviceList[1] is saved.
                    BluetoothDevice.BOND_BONDED -> {
                        if (position_cache != -1) {
                            if (mBluetoothDeviceList.size > position_cache) {
                                val deviceSelected = mBluetoothDeviceList[position_cache]
                                val address = deviceSelected?.address
                                if (address != null) {
                                    ToastUtils.show("连接成功！")
                                    val d = dialog
                                    if (d != null && d.isShowing)
                                        d.dismiss()
                                    SpUtils.put("sp_bluetooth_address", address)
                                    EventBus.getDefault().post(UartBluetoothSuccess())
                                    setResult(RESULT_OK)
                                    finish()
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // Unregisters before super so no broadcast reaches the destroyed activity.
    override fun onDestroy() {
        unregisterReceiver(mReceiver)
        super.onDestroy()
    }

    companion object {
        /**
         * Opens the screen for a result under REQUEST_CODE_FOR_BLUE_TOOTH; RESULT_OK comes back
         * once a device is chosen.
         */
        fun start(activity: Activity) {
            val intent = Intent(activity, BarcodeScannerConnectActivity::class.java)
            activity.startActivityForResult(intent, Constant.REQUEST_CODE_FOR_BLUE_TOOTH)
        }
    }
}
