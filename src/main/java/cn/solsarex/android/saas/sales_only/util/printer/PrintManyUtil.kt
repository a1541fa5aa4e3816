/*
 * Routes each kind of document (sales orders, returns, receipts, stock-loss sheets, delivery
 * orders, customer logs, mall orders and images) to one of three printing paths. The PrintYMHelper
 * path hands data to a new helper. The RongDaPrint path prints only when SaasSalesApp.rtPrinter
 * reports Connected; otherwise it just starts a connection, by stored IP and port or by Bluetooth
 * device, and the user has to print again. The portable path opens the printer by Bluetooth
 * address through PortablePrintUtil, builds bytes with SummiPrintfHelper for type "F" or
 * YBXPrintfHelper for type "C", writes them one byte at a time and closes the link. Most entry
 * points first call checkBluetoothEnable, whose false result stops the print.
 */
package cn.solsarex.android.saas.sales_only.util.printer

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.text.TextUtils

import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.SaasSalesApp
import cn.solsarex.android.saas.sales_only.entity.CustomCheckPrintSettingEntity
import cn.solsarex.android.saas.sales_only.entity.CustomerLogPrintEntity
import cn.solsarex.android.saas.sales_only.entity.CustomerReceiptsDetail
import cn.solsarex.android.saas.sales_only.entity.SaleOrderPrintSettingAllEntity
import cn.solsarex.android.saas.sales_only.entity.SaleOrderPrintSettingEntity
import cn.solsarex.android.saas.sales_only.entity.SalesOrder
import cn.solsarex.android.saas.sales_only.entity.SalesOrderReturn
import cn.solsarex.android.saas.sales_only.entity.StockLossDetail
import cn.solsarex.android.saas.sales_only.entity.lujia.OrderData
import cn.solsarex.android.saas.sales_only.ui.module.printf.SettingsPrinterActivity
import cn.solsarex.android.saas.sales_only.util.RongDaPrint1
import cn.solsarex.android.saas.sales_only.util.RongDaPrint2
import cn.solsarex.android.saas.sales_only.util.SummiPrintfHelper
import cn.solsarex.android.saas.sales_only.util.YBXPrintfHelper

import com.rt.printerlibrary.enumerate.ConnectStateEnum

import java.io.UnsupportedEncodingException
import java.util.ArrayList
import java.util.HashMap

/**
 * Holds no fields of its own; the state its methods share lives elsewhere: the rtPrinter connect
 * state, the SpUtils preferences (copy count, printer type, IP and port) and the link
 * PortablePrintUtil opens and closes.
 */
object PrintManyUtil {
    /**
     * 打印多联营码
     */
    fun printManyYM(context: Activity, printData: String?) {
        // The stored copy count is parsed on every call; a value toInt cannot parse throws
        // NumberFormatException before anything is printed.
        val printNum = SpUtils.getString(Constant.SP_PRINT_NUM).toInt()
        // Only counts above one use the overload that takes the count. A stored "3" calls
        // print(context, printData, 3), while "1", "0" or a negative number all fall back to a
        // single print call.
        if (printNum > 1) {
            PrintYMHelper().print(context, printData, printNum)
        } else {
            PrintYMHelper().print(context, printData)
        }
    }

    /**
     * 营码打印图片
     */
    fun printManyYMImage(context: Context, base64Data: String) {
        // No copy count is read here, unlike printManyYM; the Base64 data goes straight to a new
        // helper.
        PrintYMHelper().printImage(context, base64Data)
    }

    /**
     * 营码打印图片   数组
     */
    fun printManyYMImage(context: Context, base64Data: Array<String>) {
        // Array overload: the whole array goes to one helper call, with no copy count and no
        // Bluetooth check.
        PrintYMHelper().printImage(context, base64Data)
    }

    /**
     * 打印多联
     */
    fun printManyRD(activity: Activity, printerType: String, salesOrder: SalesOrder?, printSet: SaleOrderPrintSettingAllEntity.PrintSetBean?,
                    printTemplateId: String?, saleOrderPrintSettingEntity: List<SaleOrderPrintSettingEntity>?) {
        // Type "F" is the network printer: this branch skips checkBluetoothEnable and looks only
        // at the rtPrinter connect state. Every other type goes through the Bluetooth branch
        // below.
        if (printerType == "F") {
            // Printing happens only when the printer is already connected. Otherwise this call
            // only starts a connection and prints nothing.
            if (ConnectStateEnum.Connected == SaasSalesApp.rtPrinter.connectState) {
                // Any missing argument ends the call silently, with no toast.
                if (salesOrder == null) return
                if (printSet == null) return
                if (printTemplateId.isNullOrEmpty()) return
                if (saleOrderPrintSettingEntity == null) return
                // With hand_print_set "1" and at least five setting entities, exactly one copy is
                // printed with the fifth entity (index 4) and print_num is ignored. With four or
                // fewer entities the per-copy loop below runs instead, even when hand_print_set is
                // "1".
                if (printSet.hand_print_set == "1" && saleOrderPrintSettingEntity.size >= 5) {
                    // Each template id maps to one RongDaPrint1 layout; an id not listed here
                    // prints nothing.
                    when (printTemplateId) {
                        "2" -> {
                            RongDaPrint1.getInstance()?.printSellTemplateSecond(activity, salesOrder, printSet, saleOrderPrintSettingEntity[4])
                        }
                        "3" -> {
                            RongDaPrint1.getInstance()?.printSell(activity, salesOrder, printSet, saleOrderPrintSettingEntity[4])
                        }
                        "4" -> {
                            RongDaPrint1.getInstance()?.printSellTemplateThird(activity, salesOrder, printSet, saleOrderPrintSettingEntity[4])
                        }
                        "8" -> {
                            RongDaPrint1.getInstance()?.printSellTemplateSeven(activity, salesOrder, printSet, saleOrderPrintSettingEntity[4])
                        }
                        "7" -> {
                            // The last argument is the zero-based copy index; the single hand-set
                            // copy passes 0.
                            RongDaPrint1.getInstance()?.printMergeSell(activity, salesOrder, printSet, saleOrderPrintSettingEntity[4], 0) //合并
                        }
                        "6" -> {
                            // Template 6 takes no setting entity, so index 4 is not used here.
                            RongDaPrint1.getInstance()?.printSellTemplateSixth(activity, salesOrder, printSet)
                        }
                    }
                } else {
                    //获取需要打印的张数
                    val printNum = printSet.print_num?.toInt() ?: 1
                    // A null print_num means one copy; a non-numeric value throws from toInt; 0 or
                    // less gives an empty range and prints nothing.
                    for (i in 1..printNum) {
                        // i < size + 1 means i <= size, so the entity list caps the copy count.
                        // With print_num "3" and two entities, copies 1 and 2 print with entities
                        // 0 and 1, and copy 3 is skipped.
                        if (i < saleOrderPrintSettingEntity.size + 1) {
                            when (printTemplateId) {
                                "2" -> {
                                    RongDaPrint1.getInstance()?.printSellTemplateSecond(activity, salesOrder, printSet, saleOrderPrintSettingEntity[i - 1])
                                }
                                "3" -> {
                                    RongDaPrint1.getInstance()?.printSell(activity, salesOrder, printSet, saleOrderPrintSettingEntity[i - 1])
                                }
                                "4" -> {
                                    // Template 4 changes layout per copy: copy 1 uses the third
                                    // template, copy 2 the fourth, copy 3 plain printSell and copy
                                    // 4 the second, each with the matching entity. A fifth or
                                    // later copy matches no branch and prints nothing.
                                    when (i) {
                                        1 -> {
                                            RongDaPrint1.getInstance()?.printSellTemplateThird(activity, salesOrder, printSet, saleOrderPrintSettingEntity[0])
                                        }
                                        2 -> {
                                            RongDaPrint1.getInstance()?.printSellTemplateFourth(activity, salesOrder, printSet, saleOrderPrintSettingEntity[1])
                                        }
                                        3 -> {
                                            RongDaPrint1.getInstance()?.printSell(activity, salesOrder, printSet, saleOrderPrintSettingEntity[2])
                                        }
                                        4 -> {
                                            RongDaPrint1.getInstance()?.printSellTemplateSecond(activity, salesOrder, printSet, saleOrderPrintSettingEntity[3])
                                        }
                                    }
                                }
                                "6" -> {
                                    // Having no per-copy entity, template 6 prints the same layout
                                    // once for every copy the loop allows, so the count still
                                    // depends on the entity list size.
                                    RongDaPrint1.getInstance()?.printSellTemplateSixth(activity, salesOrder, printSet)
                                }
                                "7" -> {
                                    // The copy index i - 1 is passed through, so copy 1 gets 0 and
                                    // copy 2 gets 1.
                                    RongDaPrint1.getInstance()?.printMergeSell(activity, salesOrder, printSet, saleOrderPrintSettingEntity[i - 1], i - 1) //合并
                                }
                                "8" -> {
                                    RongDaPrint1.getInstance()?.printSellTemplateSeven(activity, salesOrder, printSet, saleOrderPrintSettingEntity[i - 1])
                                }
                            }
                        }
                    }
                }
            } else {
                /**
                 * 连接打印机
                 */
                try {
                    // The target comes from the stored IP and port preferences. A successful
                    // connect prints nothing by itself.
                    RongDaPrint1.getInstance()?.connect(activity, SpUtils.getString("sp_print_ip"), SpUtils.getString(Constant.SP_PRINT_PORT))
                } catch (e1: UnsupportedEncodingException) {
                    e1.printStackTrace()
                    ToastUtils.show("编码错误！")
                } catch (e1: Exception) {
                    e1.printStackTrace()
                    ToastUtils.show("连接失败，请重新连接！")
                    // Every other connect failure shows a toast and opens SettingsPrinterActivity
                    // with the REQUEST_SETTING_PRINTER code.
                    SettingsPrinterActivity.startActivity(activity, Constant.REQUEST_SETTING_PRINTER)
                }
            }
        } else {
            // The adapter and device are looked up again on every call; they feed the check below
            // and the Bluetooth connect.
            val btAdapter = BluetoothUtil.getBTAdapter()
            val btDevice = BluetoothUtil.getDevice(btAdapter)
            // checkBluetoothEnable branches on the stored printer type, not on this printerType
            // argument. With a stored "F" it tests or starts the network connection and ignores
            // the adapter and device.
            if (checkBluetoothEnable(activity, btAdapter, btDevice)) {
                // From here the template and copy rules are the same as in the network branch
                // above; only the connect call at the end differs.
                if (ConnectStateEnum.Connected == SaasSalesApp.rtPrinter.connectState) {
                    if (salesOrder == null) return
                    if (printSet == null) return
                    if (printTemplateId.isNullOrEmpty()) return
                    if (saleOrderPrintSettingEntity == null) return
                    if (printSet.hand_print_set == "1" && saleOrderPrintSettingEntity.size >= 5) {
                        when (printTemplateId) {
                            "2" -> {
                                RongDaPrint1.getInstance()?.printSellTemplateSecond(activity, salesOrder, printSet, saleOrderPrintSettingEntity[4])
                            }
                            "3" -> {
                                RongDaPrint1.getInstance()?.printSell(activity, salesOrder, printSet, saleOrderPrintSettingEntity[4])
                            }
                            "4" -> {
                                RongDaPrint1.getInstance()?.printSellTemplateThird(activity, salesOrder, printSet, saleOrderPrintSettingEntity[4])
                            }
                            "8" -> {
                                RongDaPrint1.getInstance()?.printSellTemplateSeven(activity, salesOrder, printSet, saleOrderPrintSettingEntity[4])
                            }
                            "7" -> {
                                RongDaPrint1.getInstance()?.printMergeSell(activity, salesOrder, printSet, saleOrderPrintSettingEntity[4], 0) //合并
                            }
                            "6" -> {
                                RongDaPrint1.getInstance()?.printSellTemplateSixth(activity, salesOrder, printSet)
                            }
                        }
                    } else {
                        //获取需要打印的张数
                        val printNum = printSet.print_num?.toInt() ?: 1
                        // Same copy count rules as above: a null print_num means one copy, and the
                        // range is limited by the entity list on the next line.
                        for (i in 1..printNum) {
                            if (i < saleOrderPrintSettingEntity.size + 1) {
                                when (printTemplateId) {
                                    "2" -> {
                                        RongDaPrint1.getInstance()?.printSellTemplateSecond(activity, salesOrder, printSet, saleOrderPrintSettingEntity[i - 1])
                                    }
                                    "3" -> {
                                        RongDaPrint1.getInstance()?.printSell(activity, salesOrder, printSet, saleOrderPrintSettingEntity[i - 1])
                                    }
                                    "4" -> {
                                        // Same per-copy layout cycle for template 4: third,
                                        // fourth, plain, second; copies after the fourth print
                                        // nothing.
                                        when (i) {
                                            1 -> {
                                                RongDaPrint1.getInstance()?.printSellTemplateThird(activity, salesOrder, printSet, saleOrderPrintSettingEntity[0])
                                            }
                                            2 -> {
                                                RongDaPrint1.getInstance()?.printSellTemplateFourth(activity, salesOrder, printSet, saleOrderPrintSettingEntity[1])
                                            }
                                            3 -> {
                                                RongDaPrint1.getInstance()?.printSell(activity, salesOrder, printSet, saleOrderPrintSettingEntity[2])
                                            }
                                            4 -> {
                                                RongDaPrint1.getInstance()?.printSellTemplateSecond(activity, salesOrder, printSet, saleOrderPrintSettingEntity[3])
                                            }
                                        }
                                    }
                                    "6" -> {
                                        RongDaPrint1.getInstance()?.printSellTemplateSixth(activity, salesOrder, printSet)
                                    }
                                    "7" -> {
                                        // The zero-based copy index goes to the merged layout, as
                                        // in the network branch.
                                        RongDaPrint1.getInstance()?.printMergeSell(activity, salesOrder, printSet, saleOrderPrintSettingEntity[i - 1], i - 1) //合并
                                    }
                                    "8" -> {
                                        RongDaPrint1.getInstance()?.printSellTemplateSeven(activity, salesOrder, printSet, saleOrderPrintSettingEntity[i - 1])
                                    }
                                }
                            }
                        }
                    }
                } else {
                    /**
                     * 连接打印机
                     */
                    try {
                        // Connects to the Bluetooth device found above instead of the stored IP
                        // and port.
                        RongDaPrint1.getInstance()?.connect(activity, btDevice)
                    } catch (e1: UnsupportedEncodingException) {
                        e1.printStackTrace()
                        ToastUtils.show("编码错误！")
                    } catch (e1: Exception) {
                        e1.printStackTrace()
                        ToastUtils.show("连接失败，请重新连接！")
                        SettingsPrinterActivity.startActivity(activity, Constant.REQUEST_SETTING_PRINTER)
                    }
                }
            }
        }
    }

    /**
     * 打印图片
     */
    fun printRDImage(context: Activity, base64Data: Array<String>) {
        // The copy count comes from preferences, and each copy sends the whole image array again.
        // No connect state is checked before the calls are made.
        val printNum = SpUtils.getString(Constant.SP_PRINT_NUM).toInt()
        for (i in 1..printNum) {
            RongDaPrint1.getInstance()?.printImage(context, base64Data)
        }
    }

    /**
     * Builds the concatenated bytes for SP_PRINT_NUM copies of a sales order without printing
     * them. Only type "F" produces bytes; any other type returns an empty list.
     */
    fun printManyOther(salesOrder: SalesOrder?, type: String, saleOrderPrintSettingEntity: List<SaleOrderPrintSettingEntity>): ArrayList<Byte> {
        val printNum = SpUtils.getString(Constant.SP_PRINT_NUM).toInt()
        val byteList = ArrayList<Byte>()
        for (i in 1..printNum) {
            // Copy i uses entity i - 1, and copies past the list size are skipped. A count of 2
            // with three entities yields two SummiPrintfHelper layouts back to back.
            if (i < saleOrderPrintSettingEntity.size + 1) {
                var printByteList: ByteArray? = null
                when (type) {
                    "F" -> {
                        printByteList = SummiPrintfHelper.printfSell(salesOrder, saleOrderPrintSettingEntity[i - 1])
                    }
                }
                // A null result from the helper adds nothing for that copy.
                printByteList?.let { byteList.addAll(it.asList()) }
            }
        }
        return byteList
    }

    /**
     * Portable-printer counterpart of printManyRD: all copies are built into one byte list, then
     * sent in a single open, write and close session. Failures inside the try show a retry toast
     * and close the link.
     */
    fun checkManyOther(context: Activity, salesOrder: SalesOrder?,
                       type: String, printSet: SaleOrderPrintSettingAllEntity.PrintSetBean?,
                       printTemplateId: String?, printSettingEntities: List<SaleOrderPrintSettingEntity>?) {
        val btAdapter = BluetoothUtil.getBTAdapter()
        val btDevice = BluetoothUtil.getDevice(btAdapter)
        if (checkBluetoothEnable(context, btAdapter, btDevice)) {
            try {
                // The link is opened by the device's Bluetooth address before any bytes are built.
                // When OpenPrinter returns false, the toast shows PortablePrintUtil.ErrorMessage
                // and nothing else happens.
                val isOpenPrint = PortablePrintUtil.OpenPrinter(btDevice.address)
                if (!isOpenPrint) {
                    ToastUtils.showShort(PortablePrintUtil.ErrorMessage)
                    return
                }

                // A missing argument returns without a toast and without reaching the SPPClose
                // call below.
                if (salesOrder == null) return
                if (printSet == null) return
                if (printTemplateId.isNullOrEmpty()) return
                if (printSettingEntities == null) return
                val byteList = ArrayList<Byte>()
                //获取需要打印的张数
                val printNum = printSet.print_num?.toInt() ?: 1    // 打印张数
                // Declared once and reassigned for each copy; each assignment is appended right
                // away, so a copy is added once.
                var printByteList: ByteArray? = null
                // Type "F" ignores printTemplateId and hand_print_set and always uses the Summi
                // printfSell layout per copy. Type "C" follows the template rules. Any other type
                // builds nothing, but the link below is still written to (with no bytes) and
                // closed.
                when (type) {
                    "F" -> {
                        for (i in 1..printNum) {
                            if (i < printSettingEntities.size + 1) {
                                printByteList = SummiPrintfHelper.printfSell(salesOrder, printSettingEntities[i - 1])
                                printByteList?.let { byteList.addAll(it.asList()) }
                            }
                        }
                    }
                    "C" -> {
                        // Same hand-set rule as printManyRD: one copy from entity index 4. On this
                        // path only templates 2, 3, 4 and 7 produce bytes; ids such as 6 or 8
                        // leave the list empty.
                        if (printSet.hand_print_set == "1" && printSettingEntities.size >= 5) {
                            when (printTemplateId) {
                                "2" -> printByteList = YBXPrintfHelper.printfSellTemplateSecond(salesOrder, printSet, printSettingEntities[4])
                                "3" -> printByteList = YBXPrintfHelper.printfSell(salesOrder, printSet, printSettingEntities[4])
                                "4" -> printByteList = YBXPrintfHelper.printSellTemplateThird(salesOrder, printSet, printSettingEntities[4])
                                "7" -> printByteList = YBXPrintfHelper.printMergeTemplate(salesOrder, printSet, printSettingEntities[4], 0)  //合并
                            }
                            printByteList?.let { byteList.addAll(it.asList()) }
                        } else {
                            for (i in 1..printNum) {
                                if (i < printSettingEntities.size + 1) {
                                    when (printTemplateId) {
                                        "2" -> {
                                            printByteList = YBXPrintfHelper.printfSellTemplateSecond(salesOrder, printSet, printSettingEntities[i - 1])
                                        }
                                        "3" -> {
                                            printByteList = YBXPrintfHelper.printfSell(salesOrder, printSet, printSettingEntities[i - 1])
                                        }
                                        "4" -> {
                                            // Template 4 cycles the layout by copy as in
                                            // printManyRD. Copies after the fourth fall to the
                                            // else branch and reuse the third layout with entity 0
                                            // instead of being dropped, which can only happen with
                                            // more than four entities.
                                            when (i) {
                                                1 -> {
                                                    printByteList = YBXPrintfHelper.printSellTemplateThird(salesOrder, printSet, printSettingEntities[0])
                                                }
                                                2 -> {
                                                    printByteList = YBXPrintfHelper.printSellTemplateFourth(salesOrder, printSet, printSettingEntities[1])
                                                }
                                                3 -> {
                                                    printByteList = YBXPrintfHelper.printfSell(salesOrder, printSet, printSettingEntities[2])
                                                }
                                                4 -> {
                                                    printByteList = YBXPrintfHelper.printfSellTemplateSecond(salesOrder, printSet, printSettingEntities[3])
                                                }
                                                else -> {
                                                    printByteList = YBXPrintfHelper.printSellTemplateThird(salesOrder, printSet, printSettingEntities[0])
                                                }
                                            }
                                        }
                                        "7" -> {
                                            // The zero-based copy index is passed on; copy 2 gives
                                            // index 1.
                                            printByteList = YBXPrintfHelper.printMergeTemplate(salesOrder, printSet, printSettingEntities[i - 1], i - 1)  //合并
                                        }
                                    }
                                    printByteList?.let { byteList.addAll(it.asList()) }
                                }
                            }
                        }
                    }
                }
                // The whole job is sent one byte per SPPWrite call, then the link is closed. An
                // empty list still shows the progress toast and closes the link.
                byteList.let {
                    ToastUtils.showShort("打印中，请稍后...")
                    for (i in 0 until it.size) {
                        PortablePrintUtil.SPPWrite(it[i])
                    }
                    PortablePrintUtil.SPPClose()
                }
            } catch (e: Exception) {
                // Any exception, whether from building or from writing, ends the whole job:
                // nothing more is sent, a retry toast appears and the link is closed.
                e.printStackTrace()
                ToastUtils.show("打印失败，请重试！")
                PortablePrintUtil.SPPClose()
            }
        }
    }

    /**
     * 打印退货单营码
     */
    fun printSellReturnOrderYM(activity: Activity, ymPrintData: String) {
        // A YM print only needs checkBluetoothEnable to pass; the pre-built print data goes to a
        // new helper as is.
        val btAdapter = BluetoothUtil.getBTAdapter()
        val btDevice = BluetoothUtil.getDevice(btAdapter)
        if (checkBluetoothEnable(activity, btAdapter, btDevice)) {
            PrintYMHelper().print(activity, ymPrintData)
        }
    }

    /**
     * 打印退货单
     */
    fun printSellReturnOrderRD(activity: Activity, detail: SalesOrderReturn) {
        // Usual RD pattern: print when rtPrinter is already connected, otherwise start a Bluetooth
        // connection and print nothing on this call.
        val btAdapter = BluetoothUtil.getBTAdapter()
        val btDevice = BluetoothUtil.getDevice(btAdapter)
        if (checkBluetoothEnable(activity, btAdapter, btDevice)) {
            if (ConnectStateEnum.Connected == SaasSalesApp.rtPrinter.connectState) {
                // A single return slip is printed; no copy count is read.
                RongDaPrint1.getInstance()?.printSellReturnOrder(activity, detail)
            } else {
                /**
                 * 连接打印机
                 */
                try {
                    RongDaPrint1.getInstance()?.connect(activity, btDevice)
                } catch (e1: UnsupportedEncodingException) {
                    e1.printStackTrace()
                    ToastUtils.show("编码错误！")
                } catch (e1: Exception) {
                    e1.printStackTrace()
                    ToastUtils.show("连接失败，请重新连接！")
                    SettingsPrinterActivity.startActivity(activity, Constant.REQUEST_SETTING_PRINTER)
                }
            }
        }
    }

    /**
     * 打印退货单
     */
    fun printSellReturnOrder(activity: Activity, printerType: String, salesOrderReturn: SalesOrderReturn) {

        // Portable path for return slips: one layout, chosen by printerType, sent in one session.
        val btAdapter = BluetoothUtil.getBTAdapter()
        val btDevice = BluetoothUtil.getDevice(btAdapter)
        if (checkBluetoothEnable(activity, btAdapter, btDevice)) {
            // checkBluetoothEnable also returns true with no device when the stored type is "F"
            // and the network printer is connected, so the device is checked again before its
            // address is used.
            if (btDevice == null) {
                ToastUtils.show("没找到蓝牙！")
                return
            }
            // No try block surrounds this sequence, so exceptions from opening, building or
            // writing are not caught here and reach the caller.
            val isOpenPrint = PortablePrintUtil.OpenPrinter(btDevice.address)
            if (!isOpenPrint) {
                ToastUtils.showShort(PortablePrintUtil.ErrorMessage)
                return
            }
            val byteList = ArrayList<Byte>()
            var printByteList: ByteArray? = null
            // Types other than "F" and "C" build nothing, but the link is still opened, given no
            // bytes and closed.
            when (printerType) {
                "F" -> {
                    printByteList = SummiPrintfHelper.printSellReturnOrder(salesOrderReturn)
                }
                "C" -> {
                    printByteList = YBXPrintfHelper.printSellReturnOrder(salesOrderReturn)
                }
            }
            // A null layout leaves the list empty, and the progress toast below still appears.
            printByteList?.let { byteList.addAll(it.asList()) }
            byteList.let {
                ToastUtils.showShort("打印中，请稍后...")
                for (i in 0 until it.size) {
                    PortablePrintUtil.SPPWrite(it[i])
                }
                PortablePrintUtil.SPPClose()
            }
        }
    }

    /**
     * 打印收货单 营码
     */
    fun printfReceiptYM(activity: Activity, ymPrintData: String) {
        // Same YM route as for return slips: the Bluetooth check, then one print of the pre-built
        // data.
        val btAdapter = BluetoothUtil.getBTAdapter()
        val btDevice = BluetoothUtil.getDevice(btAdapter)
        if (checkBluetoothEnable(activity, btAdapter, btDevice)) {
            PrintYMHelper().print(activity, ymPrintData)
        }
    }

    /**
     * 打印收货单 融达
     */
    fun printfReceiptRD(activity: Activity, detail: CustomerReceiptsDetail) {
        // RD receipt: prints only on an existing connection; otherwise it connects by Bluetooth
        // device and the user must print again.
        val btAdapter = BluetoothUtil.getBTAdapter()
        val btDevice = BluetoothUtil.getDevice(btAdapter)
        if (checkBluetoothEnable(activity, btAdapter, btDevice)) {
            if (ConnectStateEnum.Connected == SaasSalesApp.rtPrinter.connectState) {
                RongDaPrint1.getInstance()?.printReceiptsDetail(activity, detail)
            } else {
                /**
                 * 连接打印机
                 */
                try {
                    RongDaPrint1.getInstance()?.connect(activity, btDevice)
                } catch (e1: UnsupportedEncodingException) {
                    e1.printStackTrace()
                    ToastUtils.show("编码错误！")
                } catch (e1: Exception) {
                    e1.printStackTrace()
                    ToastUtils.show("连接失败，请重新连接！")
                    SettingsPrinterActivity.startActivity(activity, Constant.REQUEST_SETTING_PRINTER)
                }
            }
        }
    }

    /**
     * 打印收货单
     */
    fun printfReceipt(activity: Activity, printerType: String, detail: CustomerReceiptsDetail) {
        // Portable receipt print: the printerType argument picks the Summi or YBX layout and one
        // session sends it.
        val btAdapter = BluetoothUtil.getBTAdapter()
        val btDevice = BluetoothUtil.getDevice(btAdapter)
        if (checkBluetoothEnable(activity, btAdapter, btDevice)) {
            // Rechecked because a connected stored "F" network printer lets checkBluetoothEnable
            // pass without a device.
            if (btDevice == null) {
                ToastUtils.show("没找到蓝牙！")
                return
            }
            val isOpenPrint = PortablePrintUtil.OpenPrinter(btDevice.address)
            if (!isOpenPrint) {
                ToastUtils.showShort(PortablePrintUtil.ErrorMessage)
                return
            }
            val byteList = ArrayList<Byte>()
            var printByteList: ByteArray? = null
            // Only "F" and "C" produce bytes; any other value opens and closes the link without
            // sending anything.
            when (printerType) {
                "F" -> {
                    printByteList = SummiPrintfHelper.printfReceipts(detail)
                }
                "C" -> {
                    printByteList = YBXPrintfHelper.printfReceipt(detail)
                }
            }
            printByteList?.let { byteList.addAll(it.asList()) }
            byteList.let {
                ToastUtils.showShort("打印中，请稍后...")
                for (i in 0 until it.size) {
                    // One byte per write call, as in every portable print in this object.
                    PortablePrintUtil.SPPWrite(it[i])
                }
                PortablePrintUtil.SPPClose()
            }
        }
    }

    /**
     * 损耗单融达打印
     */
    fun printStockLossRD(activity: Activity, detail: StockLossDetail) {
        // RD stock-loss print with the same connect-or-print split: the first call on a
        // disconnected printer only connects.
        val btAdapter = BluetoothUtil.getBTAdapter()
        val btDevice = BluetoothUtil.getDevice(btAdapter)
        if (checkBluetoothEnable(activity, btAdapter, btDevice)) {
            if (ConnectStateEnum.Connected == SaasSalesApp.rtPrinter.connectState) {
                // The print call runs only when rtPrinter already reports Connected.
                RongDaPrint1.getInstance()?.printStockLoss(activity, detail)
            } else {
                /**
                 * 连接打印机
                 */
                try {
                    RongDaPrint1.getInstance()?.connect(activity, btDevice)
                } catch (e1: UnsupportedEncodingException) {
                    e1.printStackTrace()
                    ToastUtils.show("编码错误！")
                } catch (e1: Exception) {
                    e1.printStackTrace()
                    ToastUtils.show("连接失败，请重新连接！")
                    SettingsPrinterActivity.startActivity(activity, Constant.REQUEST_SETTING_PRINTER)
                }
            }
        }
    }

    /**
     * 损耗单佑邦翔打印
     */
    fun printStockLoss(context: Activity, detail: StockLossDetail) {
        // Stock loss has only the YBX layout on the portable path; no printer type argument is
        // taken.
        val btAdapter = BluetoothUtil.getBTAdapter()
        val btDevice = BluetoothUtil.getDevice(btAdapter)
        if (checkBluetoothEnable(context, btAdapter, btDevice)) {
            try {
                // Opened before the layout is built; when it fails, the toast shows
                // PortablePrintUtil.ErrorMessage and the method returns.
                val isOpenPrint = PortablePrintUtil.OpenPrinter(btDevice.address)
                if (!isOpenPrint) {
                    ToastUtils.showShort(PortablePrintUtil.ErrorMessage)
                    return
                }
                val byteList = ArrayList<Byte>()
                // A null result leaves the list empty, so only the toast is shown and the link is
                // closed.
                val printfStockLoss = YBXPrintfHelper.printfStockLoss(detail)
                printfStockLoss?.let { byteList.addAll(it.asList()) }
                byteList.let {
                    ToastUtils.showShort("打印中，请稍后...")
                    for (i in 0 until it.size) {
                        PortablePrintUtil.SPPWrite(it[i])
                    }
                    PortablePrintUtil.SPPClose()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                ToastUtils.show("打印失败，请重试！")
                PortablePrintUtil.SPPClose()
            }
        }
    }

    /**
     * 送货单  融达打印
     */
    fun printGiveOrderRD(activity: Activity, detail: SalesOrder) {
        // RD delivery-order print; the SalesOrder is passed straight to RongDaPrint1 with no
        // template or copy handling.
        val btAdapter = BluetoothUtil.getBTAdapter()
        val btDevice = BluetoothUtil.getDevice(btAdapter)
        if (checkBluetoothEnable(activity, btAdapter, btDevice)) {
            if (ConnectStateEnum.Connected == SaasSalesApp.rtPrinter.connectState) {
                RongDaPrint1.getInstance()?.printGiveOrder(activity, detail)
            } else {
                /**
                 * 连接打印机
                 */
                try {
                    // Reached only when not connected; a successful connect prints nothing until
                    // the method is called again.
                    RongDaPrint1.getInstance()?.connect(activity, btDevice)
                } catch (e1: UnsupportedEncodingException) {
                    e1.printStackTrace()
                    ToastUtils.show("编码错误！")
                } catch (e1: Exception) {
                    e1.printStackTrace()
                    ToastUtils.show("连接失败，请重新连接！")
                    SettingsPrinterActivity.startActivity(activity, Constant.REQUEST_SETTING_PRINTER)
                }
            }
        }
    }

    /**
     * 送货单 佑邦翔打印
     */
    fun printGiveOrder(context: Activity, detail: SalesOrder) {
        // Delivery order on the portable printer; the whole job runs inside the try.
        val btAdapter = BluetoothUtil.getBTAdapter()
        val btDevice = BluetoothUtil.getDevice(btAdapter)
        if (checkBluetoothEnable(context, btAdapter, btDevice)) {
            try {
                // Only the YBX layout is used, and failures are shown and the link is closed.
                val isOpenPrint = PortablePrintUtil.OpenPrinter(btDevice.address)
                if (!isOpenPrint) {
                    ToastUtils.showShort(PortablePrintUtil.ErrorMessage)
                    return
                }
                val byteList = ArrayList<Byte>()
                // The YBX builder takes only the order; its bytes are appended only when they are
                // not null.
                val printfGiveOrder = YBXPrintfHelper.printfGiveOrder(detail)
                printfGiveOrder?.let { byteList.addAll(it.asList()) }
                byteList.let {
                    ToastUtils.showShort("打印中，请稍后...")
                    for (i in 0 until it.size) {
                        PortablePrintUtil.SPPWrite(it[i])
                    }
                    PortablePrintUtil.SPPClose()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                ToastUtils.show("打印失败，请重试！")
                PortablePrintUtil.SPPClose()
            }
        }
    }

    /**
     * 打印客户异动
     */
    fun printCustomerLogRD(activity: Activity, logList: ArrayList<CustomerLogPrintEntity>, customerName: String?, settingMap: HashMap<String, CustomCheckPrintSettingEntity.Item>) {
        // RD customer log print: logList, customerName and the settings map are passed through
        // unchanged.
        val btAdapter = BluetoothUtil.getBTAdapter()
        val btDevice = BluetoothUtil.getDevice(btAdapter)
        if (checkBluetoothEnable(activity, btAdapter, btDevice)) {
            if (ConnectStateEnum.Connected == SaasSalesApp.rtPrinter.connectState) {
                RongDaPrint1.getInstance()?.printCustomerLog(activity, logList, customerName, settingMap)
            } else {
                /**
                 * 连接打印机
                 */
                try {
                    // Connects by Bluetooth device; an encoding error only shows its toast, while
                    // any other error also opens printer settings.
                    RongDaPrint1.getInstance()?.connect(activity, btDevice)
                } catch (e1: UnsupportedEncodingException) {
                    e1.printStackTrace()
                    ToastUtils.show("编码错误！")
                } catch (e1: Exception) {
                    e1.printStackTrace()
                    ToastUtils.show("连接失败，请重新连接！")
                    SettingsPrinterActivity.startActivity(activity, Constant.REQUEST_SETTING_PRINTER)
                }
            }
        }
    }

    /**
     * 打印客户异动 佑邦翔
     */
    fun printCustomerLog(context: Activity, logList: ArrayList<CustomerLogPrintEntity>, customerName: String?, settingMap: HashMap<String, CustomCheckPrintSettingEntity.Item>) {
        // Portable customer log print with the YBX layout only.
        val btAdapter = BluetoothUtil.getBTAdapter()
        val btDevice = BluetoothUtil.getDevice(btAdapter)
        if (checkBluetoothEnable(context, btAdapter, btDevice)) {
            try {
                // The sequence is the same as for the other YBX prints: open, build, write byte by
                // byte, close. Failures are shown and the link is closed.
                val isOpenPrint = PortablePrintUtil.OpenPrinter(btDevice.address)
                if (!isOpenPrint) {
                    ToastUtils.showShort(PortablePrintUtil.ErrorMessage)
                    return
                }
                val byteList = ArrayList<Byte>()
                // The same logList, customerName and settingMap as on the RD path go to the YBX
                // builder.
                val printfGiveOrder = YBXPrintfHelper.printCustomerLog(logList, customerName, settingMap)
                printfGiveOrder?.let { byteList.addAll(it.asList()) }
                byteList.let {
                    ToastUtils.showShort("打印中，请稍后...")
                    for (i in 0 until it.size) {
                        PortablePrintUtil.SPPWrite(it[i])
                    }
                    PortablePrintUtil.SPPClose()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                ToastUtils.show("打印失败，请重试！")
                PortablePrintUtil.SPPClose()
            }
        }
    }

    /**
     * 打印商城下单 融达
     */
    fun printMallOrderDetailRD(activity: Activity, orderData: OrderData) {
        // Mall orders are printed through RongDaPrint2, but the connect attempt below goes through
        // RongDaPrint1; the check between them is the shared rtPrinter connect state.
        val btAdapter = BluetoothUtil.getBTAdapter()
        val btDevice = BluetoothUtil.getDevice(btAdapter)
        if (checkBluetoothEnable(activity, btAdapter, btDevice)) {
            if (ConnectStateEnum.Connected == SaasSalesApp.rtPrinter.connectState) {
                // Prints only when rtPrinter is already connected.
                RongDaPrint2.getInstance()?.printMallOrderDetail(activity, orderData)
            } else {
                /**
                 * 连接打印机
                 */
                try {
                    // The connection is started with RongDaPrint1 even though the print call above
                    // uses RongDaPrint2.
                    RongDaPrint1.getInstance()?.connect(activity, btDevice)
                } catch (e1: UnsupportedEncodingException) {
                    e1.printStackTrace()
                    ToastUtils.show("编码错误！")
                } catch (e1: Exception) {
                    e1.printStackTrace()
                    ToastUtils.show("连接失败，请重新连接！")
                    SettingsPrinterActivity.startActivity(activity, Constant.REQUEST_SETTING_PRINTER)
                }
            }
        }
    }

    /**
     * Runs before printing and returns true only when printing may go ahead. For a stored type "F"
     * it checks only the network printer: if rtPrinter is not connected, it starts a connection by
     * stored IP and port and returns false, so the caller prints nothing that time; if it is
     * connected, it returns true without looking at the adapter or the device. For any other
     * stored type it needs a non-null, enabled adapter, a non-empty stored type and a device. Each
     * failure shows a toast, opens printer settings and returns false.
     */
    fun checkBluetoothEnable(activity: Activity, bluetoothAdapter: BluetoothAdapter?, device: BluetoothDevice?): Boolean {
        // The stored preference, not any printerType argument passed to the callers, decides which
        // branch runs.
        val printerType = SpUtils.getString("sp_printer_type")
        if (!printerType.isNullOrEmpty() && printerType == "F") {
            //融达 网络打印机
            if (ConnectStateEnum.Connected != SaasSalesApp.rtPrinter.connectState) {
                try {
                    // The connect result is not awaited here; the method returns false right after
                    // the attempt, whether it succeeded or threw.
                    RongDaPrint1.getInstance()?.connect(activity, SpUtils.getString("sp_print_ip"), SpUtils.getString(Constant.SP_PRINT_PORT))
                } catch (e1: UnsupportedEncodingException) {
                    e1.printStackTrace()
                    ToastUtils.show("编码错误！")
                } catch (e1: Exception) {
                    e1.printStackTrace()
                    ToastUtils.show("连接失败，请重新连接！")
                    SettingsPrinterActivity.startActivity(activity, Constant.REQUEST_SETTING_PRINTER)
                }
                return false
            }
        } else {
            // The Bluetooth checks run in a fixed order (adapter, enabled state, stored type,
            // device), and the first one that fails picks the toast.
            if (bluetoothAdapter == null) {
                ToastUtils.show("请打开蓝牙！")
                SettingsPrinterActivity.startActivity(activity, Constant.REQUEST_SETTING_PRINTER)
                return false
            }
            if (!bluetoothAdapter.isEnabled) {
                ToastUtils.show("请连接蓝牙！")
                SettingsPrinterActivity.startActivity(activity, Constant.REQUEST_SETTING_PRINTER)
                return false
            }
            // Reached only when the stored type is not "F", so this catches an empty or missing
            // type; a stored "C" passes on to the device check.
            if (TextUtils.isEmpty(SpUtils.getString("sp_printer_type"))) {
                ToastUtils.show("请选择打印机")
                SettingsPrinterActivity.startActivity(activity, Constant.REQUEST_SETTING_PRINTER)
                return false
            }
            // The device is checked last, so a disabled adapter is reported before a missing
            // device.
            if (device == null) {
                ToastUtils.show("没找到蓝牙！")
                SettingsPrinterActivity.startActivity(activity, Constant.REQUEST_SETTING_PRINTER)
                return false
            }
        }
        // True here means either a connected network printer or a Bluetooth setup with an adapter,
        // a stored type and a device, not that a portable link has been opened.
        return true
    }
}
