/*
 * Looks for the printer only among paired Bluetooth devices. Every lookup walks the adapter's
 * bonded set, so a printer that is in range but not paired is never found. An empty saved address,
 * a null adapter or a null bonded set each give null or false rather than an exception.
 */
package cn.solsarex.android.saas.sales_only.util.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import cn.solsarex.android.common.util.SpUtils;

import java.util.Set;

/** Bluetooth lookups for the printer: the adapter, the saved paired printer, pairing and device class checks. */
public class BluetoothUtil {

    public static BluetoothAdapter getBTAdapter() {
        // Null on a device without Bluetooth, which getDevice and findBonded both accept.
        return BluetoothAdapter.getDefaultAdapter();
    }

    /** The paired device whose address is saved as the printer ("sp_printer_address"), or null. */
    public static BluetoothDevice getDevice(BluetoothAdapter adapter) {
        String address = SpUtils.getString("sp_printer_address");
        if (TextUtils.isEmpty(address)) {
            return null;
        }
        return findBonded(adapter, address);
    }

    /** Whether the device with this address is already paired. */
    public static boolean getIsDevice(BluetoothAdapter adapter, String address) {
        // An empty address is rejected before the bonded set is read.
        return !TextUtils.isEmpty(address) && findBonded(adapter, address) != null;
    }

    /** Printers report the imaging major device class. */
    public static boolean isBluetoothPrinter(BluetoothDevice device) {
        BluetoothClass bluetoothClass = device == null ? null : device.getBluetoothClass();
        return bluetoothClass != null && bluetoothClass.getMajorDeviceClass() == BluetoothClass.Device.Major.IMAGING;
    }

    private static BluetoothDevice findBonded(BluetoothAdapter adapter, String address) {
        Set<BluetoothDevice> bonded = adapter == null ? null : adapter.getBondedDevices();
        if (bonded == null) {
            return null;
        }
        for (BluetoothDevice device : bonded) {
            // Case is ignored, so a saved address in either case matches. The first match is
            // returned.
            if (address.equalsIgnoreCase(device.getAddress())) {
                return device;
            }
        }
        return null;
    }
}
