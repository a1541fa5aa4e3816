/*
 * Binds saved printer configurations into a settings list, with name, address and device icon,
 * plus an online/offline badge for model types 6 and 7. The tick comes from isConnected, which
 * compares each entry with values stored through SpUtils. For model types 6 and 7 it uses the
 * saved cloud printer id, and for every other type the saved printer address.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.text.TextUtils
import android.view.View
import android.widget.ImageView

import androidx.core.content.ContextCompat

import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.PrintSettingConfigEntity
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundTextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import java.util.ArrayList

class BluetoothDeviceAdapter(items : ArrayList<PrintSettingConfigEntity>) : BaseQuickAdapter<PrintSettingConfigEntity, BaseViewHolder>(R.layout.item_list_setting_printer, items) {
    override fun convert(helper: BaseViewHolder, item: PrintSettingConfigEntity) {
        val ivDeviceFlag = helper.getView<ImageView>(R.id.iv_device_flag)
        val tvDeviceStatus = helper.getView<RoundTextView>(R.id.tv_device_status)
        // The name is written only when non-empty; otherwise the view keeps the text it already
        // had.
        if(!TextUtils.isEmpty(item.name)) {
            helper.setText(R.id.tv_device_name, item.name)
        }
        // Falls back to device_no when mac is null or empty.
        helper.setText(R.id.tv_device_address, if(item.mac.isNullOrEmpty()) item.device_no else item.mac)
            .setGone(R.id.iv_selected, !isConnected(item))
        if ("6" == item.model_type || "7" == item.model_type) {
            ivDeviceFlag.setImageResource(R.mipmap.ic_print_device_flag)
            tvDeviceStatus.visibility = View.VISIBLE
            // Status "1" or "2" counts as online; any other value, including null, shows offline.
            if (item.status=="1"|| item.status=="2") {
               tvDeviceStatus.setText("在线")
                tvDeviceStatus.setRvBackgroundColor(ContextCompat.getColor(context,R.color.color_0CC276))
            } else {
                tvDeviceStatus.setText("离线")
                tvDeviceStatus.setRvBackgroundColor(ContextCompat.getColor(context,R.color.color_9CA3AF))
            }
        } else {
            tvDeviceStatus.visibility = View.GONE
            // Other models hide the status badge and take their icon from isIs_printer.
            ivDeviceFlag.setImageResource(if (item.isIs_printer) R.mipmap.ic_print_device_flag else R.mipmap.ic_bluetooth_device_falg)
        }
    }

    /**
     * 是否是选中设备
     */
    private fun isConnected(device: PrintSettingConfigEntity) : Boolean {
        val isConnected:Boolean
        if ("6" == device.model_type|| "7" == device.model_type) {
            isConnected = SpUtils.getString("sp_cloud_printer_id") == device.id
        } else {
            val printerMac = SpUtils.getString("sp_printer_address")
            // An empty saved address never matches, so no Bluetooth entry is ticked until an
            // address has been saved.
            isConnected = !TextUtils.isEmpty(printerMac)&&printerMac == device.mac
        }
        return isConnected
    }
}
