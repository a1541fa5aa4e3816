/*
 * Connects to the Bluetooth scanner whose address is saved in shared preferences and gathers its
 * readings into one scan result. Each string read arrives through the callback, is moved to the UI
 * thread and appended to mScanStr. The first read of a burst schedules mRunnable, which 500 ms
 * later posts the blank-stripped text as a UartResult on EventBus and resets the buffer.
 * initBluetooth must run before reads arrive, and close cancels a pending post.
 */
package cn.solsarex.android.saas.sales_only.util

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.os.Handler
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.StringUtils
import com.blankj.utilcode.util.LogUtils
import com.itonsoft.uart.Uart
import com.itonsoft.uart.UartCallback
import com.itonsoft.uart.UartFactory
import com.solsarex.saas.event.UartResult
import de.greenrobot.event.EventBus

class UartManager(context: Activity) {
    internal val context: Activity

    internal var mIsFirst = true
    internal var mScanStr = ""
    internal var mLength: Int = 0

    private var mUart: Uart? = null
    private var mBluetoothAdapter: BluetoothAdapter? = null
    private var mConnectedUart = false
    internal var mHandler: Handler? = Handler()

    init {
        this.context = context
    }

    var mUartCallback: UartCallback = object : UartCallback {
        override fun uartRead(bytes: ByteArray?) {

        }

        override fun uartState(state: String?) {
            LogUtils.d("state:$state")
        }

        override fun uartRead(code: String?) {
            context.runOnUiThread(Runnable {
                LogUtils.d("read:$code")
                if (mIsFirst) {
                    mScanStr = ""
                    //首个字符到达后500毫秒提交扫描结果
                    mHandler!!.postDelayed(mRunnable, 500)
                }
                // Clearing mIsFirst keeps later chunks of the same burst from scheduling more
                // submits.
                mIsFirst = false
                // Each chunk is cut to its first mLength characters, the length last reported
                // through uartRead(Int), so that report must come before the string.
                mScanStr += code?.substring(0, mLength)
            })
        }

        override fun uartRead(length: Int) {
            mLength = length
        }

        override fun uartFindEndNg() {

        }

        override fun uartFindDeviceEnd(devices: List<BluetoothDevice>?) {}
    }

    internal var mRunnable: Runnable = object : Runnable {
        override fun run() {
            val event = UartResult()
            event.content = StringUtils.replaceBlank(mScanStr)
            EventBus.getDefault().post(event)
            // Resetting mIsFirst lets the next read start a new burst and a new 500 ms timer.
            mIsFirst = true
            mScanStr = ""
        }
    }

    fun initBluetooth() {
        try {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
            // Without an adapter, or with Bluetooth off, nothing connects and no reads arrive.
            if (mBluetoothAdapter == null || !mBluetoothAdapter!!.isEnabled) {

            } else {
                val address = SpUtils.getString("sp_bluetooth_address")
                LogUtils.d("address:$address")
                if (address == null || address.isEmpty()) return
                val device: BluetoothDevice = mBluetoothAdapter!!.getRemoteDevice(address)
                mUart = UartFactory.getUart(context, device, mUartCallback)
                mUart?.uartConnected(device)
                mConnectedUart = true
            }
        } catch (e: Exception) {
        }

    }

    /**
     * Cancels a pending submit and lets go of the scanner link, so no UartResult is posted after
     * close.
     */
    fun close() {
        mHandler?.removeCallbacks(mRunnable)
        mUart?.uartConnected(null)
        mUart = null
    }
}
