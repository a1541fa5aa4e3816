/*
 * Lists Bluetooth devices one row each, showing the device name and hardware address; the name can
 * be null for a device that reports none.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.bluetooth.BluetoothDevice
import android.widget.TextView

import cn.solsarex.android.saas.sales_only.R

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class BluetoothDeviceAdapter2(data : MutableList<BluetoothDevice>) : BaseQuickAdapter<BluetoothDevice, BaseViewHolder>(R.layout.item_list_blue_tooth, data){
    override fun convert(holder: BaseViewHolder, item: BluetoothDevice) {
        holder.getView<TextView>(R.id.tv_device_name).text = item.name
        holder.getView<TextView>(R.id.tv_device_address).text = item.address
    }
}
