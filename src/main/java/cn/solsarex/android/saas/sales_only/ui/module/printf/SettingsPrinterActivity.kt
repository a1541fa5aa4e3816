/*
 * Lets the user choose a printer model and a printer, then saves the choice to preferences and
 * closes, returning RESULT_OK to a caller that asked for it. The stored type in "sp_printer_type"
 * picks the route. Types D and E load cloud printers through the presenter into a second list.
 * Other types go through the Bluetooth-enabled check, then location permission, then a server
 * config fetch (answered in returnPrintfConfig), then Bluetooth discovery, whose broadcasts fill
 * two parallel lists. A connection can finish through the printer library observer, EventBus
 * events, bond-state broadcasts or an already-bonded check, and each route writes the same two
 * preference keys before finish().
 */
package cn.solsarex.android.saas.sales_only.ui.module.printf

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.common.util.image.ImageLoader
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.SaasSalesApp
import cn.solsarex.android.saas.sales_only.entity.CommonFilterSelectEntity
import cn.solsarex.android.saas.sales_only.entity.PrintSettingConfigEntity
import cn.solsarex.android.saas.sales_only.event.Event
import cn.solsarex.android.saas.sales_only.ui.module.WebViewActivity
import cn.solsarex.android.saas.sales_only.ui.view.dialog.PermissionConfirmDialog
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundRelativeLayout
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundTextView
import cn.solsarex.android.saas.sales_only.ui.widget.BluetoothDeviceAdapter
import cn.solsarex.android.saas.sales_only.ui.widget.PrinterModelTypeSelectAdapter
import cn.solsarex.android.saas.sales_only.util.BottomDialogUtils
import cn.solsarex.android.saas.sales_only.util.HttpUtils
import cn.solsarex.android.saas.sales_only.util.LocationUtil
import cn.solsarex.android.saas.sales_only.util.RongDaPrint1
import cn.solsarex.android.saas.sales_only.util.WXUtils
import cn.solsarex.android.saas.sales_only.util.printer.BluetoothUtil
import cn.solsarex.android.saas.sales_only.util.printer.PrintYMHelper

import com.rt.printerlibrary.connect.PrinterInterface
import com.rt.printerlibrary.observer.PrinterObserver
import com.rt.printerlibrary.observer.PrinterObserverManager
import com.tbruyelle.rxpermissions2.RxPermissions

import de.greenrobot.event.EventBus

import java.lang.reflect.Method

/**
 * Implements PrinterObserver so the printer library can report connection state in
 * printerObserverCallback; initView adds the activity to the observer manager and onDestroy
 * removes it.
 */
class SettingsPrinterActivity : ToolbarActivity(), PrinterObserver {
    /**
     * Created lazily on first use, so the presenter is not built until a config or cloud request
     * is made.
     */
    private val presenter by lazy { SettingsPrinterPresenter(this)}
    private var connectDialog: ProgressDialog? = null
    /**
     * When true, every success path sets RESULT_OK with the "intent_printer_connecting" extra
     * before finishing, so the caller can resume printing.
     */
    private var hasReturnPrint = false
    private var btAdapter: BluetoothAdapter? = null
    private var mBluetoothIntentFilter: IntentFilter? = null
    private var mBluetoothReceiver: BroadcastReceiver? = null

    private var application:SaasSalesApp? = null
    var modelType: String? = null
    /**
     * Printer configs from the server; a discovered device is shown in config mode only if its
     * normalised MAC matches one of these for the current shop.
     */
    val configList = ArrayList<PrintSettingConfigEntity>()
    /**
     * Backing list of the Bluetooth adapter; the receiver inserts into it at the same index as
     * into list, so a tapped row index also indexes list.
     */
    private val existConfigList = ArrayList<PrintSettingConfigEntity>()
    /**
     * True only when the server returned at least one config; it switches discovery filtering and
     * makes a tap take its type from the matched config.
     */
    private var isPrintConfig = false

    private val adapter = BluetoothDeviceAdapter(existConfigList)
    private var mRegistered = false
    /**
     * BluetoothDevice objects parallel to existConfigList; the tap handler, the observer callback
     * and the bond broadcast read list[position] to get the address to store.
     */
    val list = ArrayList<BluetoothDevice>()
    /**
     * Index of the tapped device, -1 until a tap; the discovery-finished broadcast unregisters the
     * receiver only while it is still -1.
     */
    var position = -1
    private val cloudDeviceList = ArrayList<PrintSettingConfigEntity>()
    /**
     * Cloud printers get their own list and adapter, so switching model type swaps which
     * RecyclerView is visible instead of reloading one list.
     */
    private val cloudAdapter = BluetoothDeviceAdapter(cloudDeviceList)

    companion object {
        // Plain launch; hasReturnPrint stays false, so no result is set on success.
        fun startActivity(context: Activity?) {
            val intent = Intent(context, SettingsPrinterActivity::class.java)
            context?.startActivity(intent)
        }

        // Adds the flag that makes the screen set RESULT_OK on a successful connection; the caller
        // receives it under requestCode.
        fun startActivity(context: Activity, requestCode:Int) {
            val intent = Intent(context, SettingsPrinterActivity::class.java)
            intent.putExtra("intent_printer_connecting", true)
            context.startActivityForResult(intent, requestCode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_printf_setting)
        // Registration is needed for onEventMainThread to receive connection events; onDestroy
        // unregisters.
        EventBus.getDefault().register(this)
        initView()
        initToolBarView()
        initBluetooth()
    }

    private fun initView(){
        PrinterObserverManager.getInstance().add(this)
        application = getApplication() as SaasSalesApp
        if (intent.hasExtra("intent_printer_connecting"))
            // Default false also covers a caller that sends the key with a non-boolean value.
            hasReturnPrint = intent.getBooleanExtra("intent_printer_connecting", false)
        // An empty stored type makes setPrinterAttr show the empty state and open the model
        // selection dialog straight away.
        modelType = SpUtils.getString("sp_printer_type")
        setPrinterAttr()

        findViewById<ImageView>(R.id.iv_print_device_ad).setOnClickListener {
            WXUtils.wxLaunchMiniProgram(this,"YOUR_MINI_PROGRAM_ID","page/index/index")
        }

        findViewById<RoundRelativeLayout>(R.id.rl_model_type_select).setOnClickListener {
            showModelTypeSelectDialog()
        }

        findViewById<RecyclerView>(R.id.rcy_printer_bluetooth).setLayoutManager(LinearLayoutManager(this))
        findViewById<RecyclerView>(R.id.rcy_printer_bluetooth).setAdapter(adapter)
        // Tapping a discovered Bluetooth device: decide the printer type, record the position,
        // stop discovery, then connect by type.
        adapter.setOnItemClickListener { _, _, index: Int ->
            if (list.size > index) {
                val device = list[index]
                var connectType = modelType
                if(isPrintConfig){
                    for (config in configList) {
                        // Normalises the address before comparing: "aa:bb:cc:dd:ee:ff" becomes
                        // "AABBCCDDEEFF" and is compared with the config MAC upper-cased; a null
                        // config MAC never matches.
                        if (device.address.uppercase().replace(":".toRegex(), "") == config.mac?.uppercase()) {
                            // A matched config without a model type stops the tap with a toast,
                            // and nothing is connected.
                            if (TextUtils.isEmpty(config.model_type)) {
                                ToastUtils.showShort("请选择打印机类型")
                                return@setOnItemClickListener
                            }
                            // Persists the type mapped from the config's code; for example code
                            // "2" gives "B" and takes the "B" branch below.
                            SpUtils.put("sp_printer_type",getConfigType(config.model_type))
                            connectType = getConfigType(config.model_type)
                            break
                        }
                    }
                }else{
                    // Without server configs, the user-chosen modelType is the only source of the
                    // type, so it must be set.
                    if(modelType.isNullOrEmpty()) {
                        ToastUtils.showShort("请先设置打印类型")
                        return@setOnItemClickListener
                    }
                }

                // Stored before connecting, because the asynchronous success handlers find the
                // device through list[position].
                position = index
                // Discovery is cancelled before connecting or bonding.
                btAdapter?.cancelDiscovery()
                // The branch follows the matched config's type when there is one, otherwise
                // modelType; modelType itself is not changed here.
                when (connectType) {
                    "A" -> {
                        // Type A closes the other connection first; PrintYMHelper reports success
                        // by posting Event(291), which onEventMainThread turns into saved
                        // preferences and finish().
                        application?.closeRT()
                        PrintYMHelper().connect(this,device.address,true,object :PrintYMHelper.ConnectSuccessListener{
                            override fun OnSuccess() {
                                if (index != -1 && list.size > index) {
                                    EventBus.getDefault().post(Event(291))
                                }
                            }
                        })
                    }
                    "B" -> {
                        // Type B closes the type-A connection and shows the progress dialog;
                        // printerObserverCallback and onEventMainThread dismiss that dialog.
                        application?.closeYM()
                        if (connectDialog != null)
                            connectDialog?.show()
                        RongDaPrint1.getInstance()?.connect(this, device, 1)
                    }
                    else -> {
                        // Any other type, including "" from an unmapped config code, closes both
                        // connections and either finishes at once for an already-known device or
                        // starts bonding.
                        application?.closeYM()
                        application?.closeRT()
                        if (connectDialog != null)
                            connectDialog?.show()
                        try {
                            if (!TextUtils.isEmpty(device.address)) {
                                // When getIsDevice reports the address as known to the adapter, no
                                // bonding is needed, so the address is saved and the screen closes
                                // here.
                                val flags = BluetoothUtil.getIsDevice(BluetoothUtil.getBTAdapter(), device.address)
                                if (flags) {
                                    SpUtils.put("sp_printer_address", device.address)
                                    // Clearing the cloud id whenever a Bluetooth address is saved,
                                    // and the reverse in the cloud tap, keeps only one target set
                                    // at a time.
                                    SpUtils.put("sp_cloud_printer_id", "")
                                    ToastUtils.show("连接成功！")
                                    if (hasReturnPrint) {
                                        val intent = Intent()
                                        intent.putExtra("intent_printer_connecting", true)
                                        setResult(Activity.RESULT_OK, intent)
                                    }
                                    finish()
                                    return@setOnItemClickListener
                                }
                            }
                            // 配对
                            val createBondMethod: Method = BluetoothDevice::class.java.getMethod("createBond")
                            Log.e(packageName, "开始配对")
                            createBondMethod.invoke(device)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }
                }
            }
        }
        findViewById<RecyclerView>(R.id.rcy_printer_cloud).setLayoutManager(LinearLayoutManager(this))
        findViewById<RecyclerView>(R.id.rcy_printer_cloud).setAdapter(cloudAdapter)
        // Tapping a cloud printer stores its id and clears the Bluetooth address; no connection is
        // attempted here.
        cloudAdapter.setOnItemClickListener { adapter, _, i->
            val entity = adapter.getItem(i) as PrintSettingConfigEntity
            // Status "0" is refused with a toast, and the screen stays open.
            if ("0" == entity.status) {
                ToastUtils.show("打印机已离线")
                return@setOnItemClickListener
            }

            // Only codes "6" and "7" update the stored type (to "E" and "D"); any other code keeps
            // the current type.
            if(entity.model_type=="6")
                SpUtils.put("sp_printer_type", "E")
            else if(entity.model_type=="7")
                SpUtils.put("sp_printer_type", "D")
            SpUtils.put("sp_cloud_printer_id",entity.id)
            SpUtils.put("sp_printer_address", "")
            if (hasReturnPrint) {
                val intent = Intent()
                intent.putExtra("intent_printer_connecting", true)
                setResult(Activity.RESULT_OK, intent)
            }
            finish()
        }
        findViewById<TextView>(R.id.tv_printer_cloud_add).setOnClickListener {
            PrinterCloudAddActivity.start(this)
        }

        // Cloud types simply reload; Bluetooth types rerun the enable and permission checks, which
        // end in a new config fetch and discovery.
        findViewById<RoundRelativeLayout>(R.id.tv_refresh).setOnClickListener {
            if(modelType=="D"||modelType=="E") {
                search()
            }else{
                judgeBluetoothStatus()
            }
        }

        findViewById<RoundTextView>(R.id.tv_print_cloud_setting).setOnClickListener {
            PrintCloudSettingActivity.start(this)
        }

        // Created after the listeners, but it is only shown from a tap, so it is never null when
        // the B and default branches use it.
        connectDialog = ProgressDialog(this)
        connectDialog?.let {
            it.setMessage(resources.getString(R.string.connecting))
            it.isIndeterminate = false
            it.setCanceledOnTouchOutside(false)
        }
    }

    private fun initToolBarView() {
        val toolbarView = LayoutInflater.from(this).inflate(R.layout.layout_toolbar_common2, null)
        val toolbarTitle = toolbarView.findViewById<TextView>(R.id.toolbar_title)
        val toolbarMore = toolbarView.findViewById<TextView>(R.id.toolbar_more)
        toolbarTitle.text = "连接打印机"

        toolbarMore.visibility = View.VISIBLE
        toolbarMore.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_doubt3, 0, 0)
        toolbarMore.text = "常见问题"
        toolbarMore.setOnClickListener {
            // Opens the help page with a query flag and the HTTP header params from HttpUtils.
            WebViewActivity.start(this,R.style.AppTheme,Constant.HOME_HELP_URL_SEARCH+"?searchPrint=1",HttpUtils.getHeadParams(),"帮助中心")
        }

        val backButton = toolbarView.findViewById<View>(R.id.toolbar_back)
        backButton.setOnClickListener { finish() }

        // The false argument is passed to ToolbarActivity along with the inflated custom toolbar.
        setToolbarContainer(toolbarView, false)
    }

    /**
     * The receiver and filter are only prepared here; registration happens in search() just before
     * discovery starts, and the receiver is unregistered when discovery finishes before a device is
     * tapped.
     */
    private fun initBluetooth() {
        // All four actions go to this one receiver: found devices, bond changes, discovery end and
        // link loss.
        mBluetoothReceiver = BluetoothDeviceReceiver()
        mBluetoothIntentFilter = IntentFilter()
        mBluetoothIntentFilter?.addAction(BluetoothDevice.ACTION_FOUND)
        mBluetoothIntentFilter?.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
        mBluetoothIntentFilter?.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
        mBluetoothIntentFilter?.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
        btAdapter = BluetoothAdapter.getDefaultAdapter()
    }

    /**
     * Result of presenter.getPrinterConfig. A null result is ignored; otherwise both lists are
     * replaced and a fresh search starts. An empty config list turns off config filtering, so
     * every named device is shown.
     */
    fun returnPrintfConfig(t: List<PrintSettingConfigEntity>?) {
        if(t!=null){
            existConfigList.clear()
            configList.clear()
            configList.addAll(t)
            isPrintConfig = configList.isNotEmpty()
            search()
        }
    }

    /**
     * Replaces the cloud list; null leaves it empty, and setEmptyViewAttr(3) then shows the
     * add-printer hint.
     */
    fun returnCloudPrintfConfig(list: MutableList<PrintSettingConfigEntity>?) {
        cloudDeviceList.clear()
        list?.let { cloudDeviceList.addAll(it) }
        cloudAdapter.notifyDataSetChanged()
        setEmptyViewAttr(3)
    }

    /**
     * For cloud types, asks the presenter for cloud printers. For other types, restarts Bluetooth
     * discovery from empty lists.
     */
    private fun search() {
        if (modelType == "D" || modelType == "E" ) {
            presenter.getCloudConfig(modelType)
        }else {
            // The discovery restart runs only when LocationUtil.isOpenLocation returns false;
            // otherwise search does nothing for Bluetooth types.
            if (!LocationUtil.isOpenLocation(this)) {
                if (btAdapter != null && btAdapter!!.isDiscovering()) {
                    btAdapter?.cancelDiscovery()
                }
                // Unregistering first means the delayed registerReceiver below never leaves two
                // registrations of the same receiver.
                if (mRegistered) {
                    unregisterReceiver(mBluetoothReceiver)
                    mRegistered = false
                }
                this.list.clear()
                existConfigList.clear()
                adapter.notifyDataSetChanged()
                // After 500 ms the receiver is registered and discovery started. mRegistered is
                // set first, so onDestroy will unregister it even if discovery fails to start.
                Handler().postDelayed({
                    mRegistered = true
                    registerReceiver(mBluetoothReceiver, mBluetoothIntentFilter)
                    btAdapter?.startDiscovery()
                }, 500)
            }
        }
    }

    /**
     * Model selection sheet. It is not cancelable and offers five types with letter ids A to E.
     * Picking one saves it, updates the labels and reruns setPrinterAttr, which switches lists and
     * starts the matching search.
     */
    private fun showModelTypeSelectDialog() {
        val dialog = BottomDialogUtils.showDialog(this, R.layout.dialog_printer_model_type_select)
        dialog.setCancelable(false)
        val contentView = dialog.findViewById<LinearLayout>(R.id.dialog_content)
        val close = contentView?.findViewById<ImageView>(R.id.img_close) as ImageView
        val connectTutorial = contentView.findViewById<View>(R.id.tv_connect_tutorial) as TextView
        val recyclerView = contentView.findViewById<View>(R.id.rcy_model_type) as RecyclerView
        close.setOnClickListener { dialog.dismiss() }
        connectTutorial.visibility = View.VISIBLE
        connectTutorial.setOnClickListener {
            PrinterConnectionTutorialActivity.start(this)
        }
        recyclerView.layoutManager = LinearLayoutManager(this)
        val list = ArrayList<CommonFilterSelectEntity>()
        list.add(CommonFilterSelectEntity("E","芯烨云打印机","(80mm热敏)"))
        list.add(CommonFilterSelectEntity("D","得实云打印机","(针式)"))
        list.add(CommonFilterSelectEntity("B","容大打印机","(80mm热敏)"))
        list.add(CommonFilterSelectEntity("C","优博讯便携打印机","(80mm热敏)"))
        list.add(CommonFilterSelectEntity("A","印美打印机","(针式)"))
        val adapter = PrinterModelTypeSelectAdapter(list)
        adapter.setSelectId(modelType)
        recyclerView.adapter = adapter
        adapter.setOnItemClickListener { baseQuickAdapter, _, i ->
            val entity = baseQuickAdapter.getItem(i) as CommonFilterSelectEntity
            SpUtils.put("sp_printer_type", entity.id)
            // A stored cloud printer id is dropped when the type changes, e.g. moving from "E" to
            // "B" clears it, so a stale cloud target is not kept.
            if (modelType != entity.id && !TextUtils.isEmpty(SpUtils.getString("sp_cloud_printer_id")) )
                SpUtils.put("sp_cloud_printer_id", "")
            modelType = entity.id
            findViewById<TextView>(R.id.tv_printer_name).text = entity.name
            findViewById<TextView>(R.id.tv_printer_type).text = entity.value
            setPrinterAttr()
            dialog.dismiss()
        }
    }

    /**
     * With Bluetooth on, continues to the permission step. Otherwise it shows the Bluetooth-off
     * empty state and asks the system to enable it; the answer comes back in onActivityResult
     * under REQUEST_ENABLE_BT.
     */
    private fun judgeBluetoothStatus(){
        if (btAdapter != null && btAdapter!!.isEnabled) {
            showPermissionDialog()
        } else {
            // 设备蓝牙没有开启，可以申请打开蓝牙
            setEmptyViewAttr(1)
            val bluetoothIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            this@SettingsPrinterActivity.startActivityForResult(bluetoothIntent, Constant.REQUEST_ENABLE_BT)
        }
    }

    /**
     * Shows the chosen type's labels and icon, switches between the Bluetooth and cloud lists, and
     * starts the matching flow. An empty type shows the empty state and opens the selection
     * dialog.
     */
    private fun setPrinterAttr(){
        if(modelType.isNullOrEmpty()){
            findViewById<TextView>(R.id.tv_model_type_empty).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rl_model_type).visibility = View.GONE
            setEmptyViewAttr(0)
            showModelTypeSelectDialog()
        }else{
            findViewById<TextView>(R.id.tv_model_type_empty).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rl_model_type).visibility = View.VISIBLE
            var name:String
            var type:String
            when(modelType){
                "A"->{
                    name = "印美打印机"
                    type = "针式"
                }
                "B"->{
                    name = "容大打印机"
                    type = "80mm热敏"
                }
                "C"->{
                    name = "优博讯便携打印机"
                    type = "80mm热敏"
                }
                "D"->{
                    name = "得实云打印机"
                    type = "针式"
                }
                "E"->{
                    name = "芯烨云打印机"
                    type = "80mm热敏"
                }
                else->{
                    // An unknown stored letter leaves both labels blank and is still treated as a
                    // Bluetooth type below.
                    name = ""
                    type = ""
                }
            }
            findViewById<TextView>(R.id.tv_printer_name).text = name
            findViewById<TextView>(R.id.tv_printer_type).text = type

            if(modelType=="D"||modelType=="E"){
                findViewById<RecyclerView>(R.id.rcy_printer_bluetooth).visibility=View.GONE
                findViewById<RecyclerView>(R.id.rcy_printer_cloud).visibility=View.VISIBLE
                findViewById<ImageView>(R.id.iv_model_type).setImageResource(R.mipmap.ic_printer_cloud_flag)
                findViewById<TextView>(R.id.tv_printer_cloud_add).visibility=View.VISIBLE
                search()
            }else{
                // For Bluetooth types the enable and permission flow starts before the lists are
                // swapped; cloud types call search() directly.
                judgeBluetoothStatus()
                findViewById<RecyclerView>(R.id.rcy_printer_bluetooth).visibility=View.VISIBLE
                findViewById<RecyclerView>(R.id.rcy_printer_cloud).visibility=View.GONE
                findViewById<ImageView>(R.id.iv_model_type).setImageResource(R.mipmap.ic_printer_bluetooth_flag)
                findViewById<TextView>(R.id.tv_printer_cloud_add).visibility=View.GONE
            }
        }
    }

    /**
     * Empty-state codes: 0 no type chosen, 1 Bluetooth off, 2 searching animation, 3 cloud result,
     * 4 Bluetooth result, 5 location not granted; any other code does nothing. Codes 3 and 4 act
     * only in their own mode and hide the empty view when their list has data.
     */
    private fun setEmptyViewAttr(type:Int) {
        when (type) {
            0->{
                if(contentContainer.findViewById<RelativeLayout>(R.id.ll_empty_view).visibility == View.GONE)
                    contentContainer.findViewById<RelativeLayout>(R.id.ll_empty_view).visibility = View.VISIBLE
                if (findViewById<RelativeLayout>(R.id.rl_empty_gif).visibility==View.VISIBLE)
                    findViewById<RelativeLayout>(R.id.rl_empty_gif).visibility=View.GONE
                findViewById<ImageView>(R.id.iv_empty_flag).setImageResource(R.mipmap.ic_printer_cloud_empty_flag)
                findViewById<TextView>(R.id.tv_empty).text = "请先选择打印机类型"
                findViewById<TextView>(R.id.tv_printer_cloud_add).visibility=View.GONE
            }
            1->{
                if(contentContainer.findViewById<RelativeLayout>(R.id.ll_empty_view).visibility == View.GONE)
                    contentContainer.findViewById<RelativeLayout>(R.id.ll_empty_view).visibility = View.VISIBLE
                if (findViewById<RelativeLayout>(R.id.rl_empty_gif).visibility==View.VISIBLE)
                    findViewById<RelativeLayout>(R.id.rl_empty_gif).visibility=View.GONE
                findViewById<ImageView>(R.id.iv_empty_flag).setImageResource(R.mipmap.ic_bluetooth_disable_bg)
                findViewById<TextView>(R.id.tv_empty).text = "请开启手机蓝牙"
            }
            2->{
                if(contentContainer.findViewById<RelativeLayout>(R.id.ll_empty_view).visibility == View.GONE)
                    contentContainer.findViewById<RelativeLayout>(R.id.ll_empty_view).visibility = View.VISIBLE
                // Unlike the other codes, this one shows the animation panel and loads the
                // searching GIF into it.
                findViewById<RelativeLayout>(R.id.rl_empty_gif).visibility=View.VISIBLE
                ImageLoader.getInstance().with(this)
                        .load(R.mipmap.ic_bluetooth_search_gif)
                        .into(findViewById<ImageView>(R.id.iv_empty_gif))
            }
            3->{
                // Ignored for Bluetooth types, so a late cloud response cannot overwrite the
                // Bluetooth empty state.
                if(modelType=="D"||modelType=="E"){
                    if(cloudAdapter.data.isNullOrEmpty()){
                        if(contentContainer.findViewById<RelativeLayout>(R.id.ll_empty_view).visibility == View.GONE)
                            contentContainer.findViewById<RelativeLayout>(R.id.ll_empty_view).visibility = View.VISIBLE
                        if (findViewById<RelativeLayout>(R.id.rl_empty_gif).visibility==View.VISIBLE)
                            findViewById<RelativeLayout>(R.id.rl_empty_gif).visibility=View.GONE
                        findViewById<ImageView>(R.id.iv_empty_flag).setImageResource(R.mipmap.ic_printer_cloud_empty_flag)
                        findViewById<TextView>(R.id.tv_empty).text = "暂无可连接设备，请先添加云打印机"
                    }else{
                        if(contentContainer.findViewById<RelativeLayout>(R.id.ll_empty_view).visibility == View.VISIBLE)
                            contentContainer.findViewById<RelativeLayout>(R.id.ll_empty_view).visibility = View.GONE
                    }
                }
            }
            4->{
                // Runs on every ACTION_FOUND broadcast, so the message switches to "not found" as
                // soon as one broadcast arrives with the list still empty.
                if(modelType!="D"&&modelType!="E"){
                    if(adapter.data.isNullOrEmpty()){
                        if(contentContainer.findViewById<RelativeLayout>(R.id.ll_empty_view).visibility == View.GONE)
                            contentContainer.findViewById<RelativeLayout>(R.id.ll_empty_view).visibility = View.VISIBLE
                        if (findViewById<RelativeLayout>(R.id.rl_empty_gif).visibility==View.VISIBLE)
                            findViewById<RelativeLayout>(R.id.rl_empty_gif).visibility=View.GONE
                        findViewById<ImageView>(R.id.iv_empty_flag).setImageResource(R.mipmap.ic_printer_cloud_empty_flag)
                        findViewById<TextView>(R.id.tv_empty).text = "未找到可用打印机，请刷新"
                    }else{
                        if(contentContainer.findViewById<RelativeLayout>(R.id.ll_empty_view).visibility == View.VISIBLE)
                            contentContainer.findViewById<RelativeLayout>(R.id.ll_empty_view).visibility = View.GONE
                    }
                }
            }
            5->{
                if(contentContainer.findViewById<RelativeLayout>(R.id.ll_empty_view).visibility == View.GONE)
                    contentContainer.findViewById<RelativeLayout>(R.id.ll_empty_view).visibility = View.VISIBLE
                if (findViewById<RelativeLayout>(R.id.rl_empty_gif).visibility==View.VISIBLE)
                    findViewById<RelativeLayout>(R.id.rl_empty_gif).visibility=View.GONE
                findViewById<ImageView>(R.id.iv_empty_flag).setImageResource(R.mipmap.ic_printer_location_disable_flag)
                findViewById<TextView>(R.id.tv_empty).text = "请开启定位权限"
            }
            else->{

            }
        }
    }

    /**
     * Maps a server model code to the local letter: "1"→A, "2"→B, "3"→C, "6"→E, "7"→D. Any other
     * code, or null, gives "", which the tap handler sends to its default branch.
     */
    fun getConfigType(modelType: String?): String {
        return when (modelType) {
            "1" -> "A"
            "2" -> "B"
            "3" -> "C"
            "6" -> "E"
            "7" -> "D"
            else -> ""
        }
    }

    /**
     * Bluetooth types show the searching animation first. Once the user has agreed, the
     * explanation dialog is skipped and the system request runs directly.
     */
    private fun showPermissionDialog() {
        if(modelType!="D" && modelType!="E")
            setEmptyViewAttr(2)
        if(SpUtils.getBoolean("sp_is_location_permission_agree")){
            judgePermission()
        }else{
            val dialog = PermissionConfirmDialog.newInstance(resources.getString(R.string.permission_location_description))
            dialog.setOnClickListener(object : PermissionConfirmDialog.OnClickListener {
                override fun onConfirm(type: Int) {
                    // Only confirm type 2 goes on to the system permission request. Any other
                    // value falls back to a cloud search or the location-denied empty state.
                    if (type == 2){
                        judgePermission()
                    }else{
                        if(modelType=="D"||modelType=="E")
                            search()
                        else
                            setEmptyViewAttr(5)
                    }
                }
            })
            dialog.show(supportFragmentManager, "permission")
        }
    }

    /**
     * On grant, the agreement is remembered and the server config is fetched; returnPrintfConfig
     * then starts discovery. On denial, cloud types still search and Bluetooth types show empty
     * state 5.
     */
    private fun judgePermission(){
        RxPermissions(this).request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe {
                    if(it) {
                        SpUtils.put("sp_is_location_permission_agree",true)
                        presenter.getPrinterConfig()
                    }
                    else {
                        if(modelType=="D"||modelType=="E")
                            search()
                        else
                            setEmptyViewAttr(5)
                    }
                }
    }

    /**
     * Continues the flows left for system screens: enabling Bluetooth, the location setting, and
     * adding a cloud printer.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            Constant.REQUEST_ENABLE_BT->{
                if (resultCode == Activity.RESULT_OK) {
                    ToastUtils.showShort(resources.getString(R.string.open_bt_success))
                    // After Bluetooth is enabled, the flow resumes at the permission step; on
                    // refusal only a toast is shown.
                    showPermissionDialog()
                } else {
                    ToastUtils.showShort(resources.getString(R.string.open_bt_faile))
                }
            }
            Constant.REQUEST_ENABLE_LOCATION->{
                // Returning from the location request code restarts search whatever the result
                // code.
                search()
            }
            Constant.REQUEST_CODE_PRINTER_CLOUD_ADD->{
                if (resultCode == Activity.RESULT_OK) {
                    if(modelType=="D"||modelType=="E")
                        // A cloud printer added successfully reloads the list, but only while a
                        // cloud type is selected.
                        presenter.getCloudConfig(modelType)
                }
            }
            else->{}
        }
    }



    /**
     * Library connection callback. The work runs on the UI thread, which first dismisses the
     * progress dialog. State 1 saves the tapped device's address and finishes; state 0 shows a
     * toast; other states only dismiss the dialog.
     */
    override fun printerObserverCallback(p0: PrinterInterface<*>?, state: Int) {
        runOnUiThread {
            // 取消对话框
            if (connectDialog != null && connectDialog?.isShowing() == true) {
                connectDialog?.dismiss()
            }

            when (state) {
                1 -> {
                    // With stored type "F" no address is saved, but the success toast and finish()
                    // still run.
                    if (SpUtils.getString("sp_printer_type") != "F") {
                        if (position != -1 && list.size > position ) {
                            val device = list[position]
                            if (!TextUtils.isEmpty(device.address)) {
                                SpUtils.put("sp_printer_address", device.address)
                                SpUtils.put("sp_cloud_printer_id", "")
                            }
                        }
                    }
                    ToastUtils.showShort(resources.getString(R.string.connect_success))
                    if (hasReturnPrint) {
                        val intent = Intent()
                        intent.putExtra("intent_printer_connecting", true)
                        setResult(Activity.RESULT_OK, intent)
                    }
                    finish()
                }
                0 -> ToastUtils.showShort("连接失败")
            }
        }
    }

    override fun printerReadMsgCallback(p0: PrinterInterface<*>?, p1: ByteArray?) {
    }


    /**
     * EventBus delivers this on the main thread. Event 291 (posted after a type-A connect) saves
     * the tapped device's address and finishes. 292 and 294 only show toasts. 293 finishes with
     * RESULT_OK only when a result was requested, and always shows its toast.
     */
    fun onEventMainThread(connectEvent: Event) {
        if (connectDialog != null && connectDialog?.isShowing() == true) {
            connectDialog?.dismiss()
        }
        when (connectEvent.msg) {
            // Needs a valid tapped position; without one, event 291 only dismisses the dialog.
            291 -> if (position != -1 && list.size > position) {
                val device = list[position]
                if (!TextUtils.isEmpty(device.address)) {
                    ToastUtils.show(resources.getString(R.string.connect_success))
                    val device1 = list[position]
                    SpUtils.put("sp_printer_address", device1.address)
                    SpUtils.put("sp_cloud_printer_id", "")

                    if (hasReturnPrint) {
                        val intent = Intent()
                        intent.putExtra("intent_printer_connecting", true)
                        setResult(Activity.RESULT_OK, intent)
                    }
                    finish()
                }
            }
            292 -> ToastUtils.show(resources.getString(R.string.connect_faile))
            293 -> {
                if (hasReturnPrint) {
                    val intent = Intent()
                    intent.putExtra("intent_printer_connecting", true)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
                ToastUtils.show(resources.getString(R.string.connect_exist))
            }
            294 -> ToastUtils.show(resources.getString(R.string.config_null))
            else -> {
            }
        }
    }

    /**
     * Inner class so it can read and change the activity's lists, position and mRegistered
     * directly.
     */
    private inner class BluetoothDeviceReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                BluetoothDevice.ACTION_FOUND -> {
                    // 找到设备后获取其设备
                    val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                    when {
                        device != null -> {
                            // Duplicate check by address, because discovery can report the same
                            // device more than once.
                            var isContain = false
                            val sizes = list.size
                            for (i in 0 until sizes) {
                                val bluetoothDevice = list[i]
                                if (bluetoothDevice.address == device.address) {
                                    isContain = true
                                }
                            }
                            // Devices without a name are never listed.
                            if (!isContain && !TextUtils.isEmpty(device.name)) {
                                // Without configs every named device is listed. Those
                                // BluetoothUtil judges to be printers go to the top, because both
                                // lists get them at index 0.
                                if(!isPrintConfig){
                                    val entity = PrintSettingConfigEntity()
                                    entity.mac = device.address
                                    entity.name = device.name
                                    entity.isIs_printer = BluetoothUtil.isBluetoothPrinter(device)
                                    if (entity.isIs_printer ) {
                                        existConfigList.add(0, entity)
                                        list.add(0, device)
                                    } else {
                                        existConfigList.add(entity)
                                        list.add(device)
                                    }
                                }else{
                                    val sizes1 = configList.size
                                    // In config mode nothing is listed unless a shop id is stored.
                                    // A device appears only when a config has the same shop id and
                                    // its MAC equals the device MAC without colons, and it is
                                    // shown under the config's name and model type.
                                    if(!TextUtils.isEmpty(SpUtils.getString("sp_shop_id"))){
                                        for (i in 0 until sizes1) {
                                            if(!TextUtils.isEmpty(configList[i].shop_id)){
                                                if(SpUtils.getString("sp_shop_id")==configList[i].shop_id){
                                                    if(device.address.uppercase().replace(":".toRegex(), "")==configList[i].mac.uppercase()){
                                                        val entity = PrintSettingConfigEntity()
                                                        entity.mac = device.address
                                                        entity.name = configList[i].name
                                                        entity.model_type = configList[i].model_type
                                                        entity.isIs_printer = BluetoothUtil.isBluetoothPrinter(device)
                                                        if (entity.isIs_printer ) {
                                                            existConfigList.add(0, entity)
                                                            list.add(0, device)
                                                        } else {
                                                            existConfigList.add(entity)
                                                            list.add(device)
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // Refreshes only when a new named device was processed, even if
                                // config filtering added nothing.
                                adapter.notifyDataSetChanged()
                            }
                        }
                    }
                  // Runs for every found broadcast, including duplicates and nameless devices, so
                  // the empty state tracks the current adapter data.
                  setEmptyViewAttr(4)
                }
                BluetoothAdapter.ACTION_DISCOVERY_FINISHED -> {
                    btAdapter?.cancelDiscovery()
                    // Discovery end (only while no device has been tapped, so a pending bond
                    // broadcast still arrives) and link loss unregister the receiver and clear
                    // mRegistered, so a new search or onDestroy does not unregister it twice.
                    if (position == -1) {
                        unregisterReceiver(mBluetoothReceiver)
                        mRegistered = false
                    }
                }
                BluetoothDevice.ACTION_ACL_DISCONNECTED -> {
                    // 判断蓝牙是否断开
                    btAdapter?.cancelDiscovery()
                    // Unlike discovery end, link loss unregisters whatever the value of position.
                    unregisterReceiver(mBluetoothReceiver)
                    mRegistered = false
                }
                BluetoothDevice.ACTION_BOND_STATE_CHANGED -> {
                    // A missing extra reads as -1 and matches no branch.
                    when (intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1)) {
                        BluetoothDevice.BOND_BONDING -> Log.e(packageName, "配对中")
                        // Bonding started from the tap handler has finished, so the tapped
                        // device's address is saved, the cloud id cleared, and the screen closed.
                        BluetoothDevice.BOND_BONDED -> if (position != -1 && list.size > position ) {
                            val device = list[position]
                            if (!TextUtils.isEmpty(device.address)) {
                                if (connectDialog != null && connectDialog?.isShowing() == true) {
                                    connectDialog?.dismiss()
                                }
                                val device1 = list[position]
                                SpUtils.put("sp_printer_address", device1.address)
                                SpUtils.put("sp_cloud_printer_id", "")
                                ToastUtils.show(resources.getString(R.string.connect_success))
                                if (hasReturnPrint) {
                                    val intent1 = Intent()
                                    intent1.putExtra("intent_printer_connecting", true)
                                    setResult(Activity.RESULT_OK, intent1)
                                }
                                finish()
                            }
                        }
                        BluetoothDevice.BOND_NONE -> Log.e(packageName, "取消配对")
                    }
                }
            }
        }
    }

    /**
     * Tears down in this order: EventBus, receiver (only if still registered, to avoid a second
     * unregister), discovery, printer observer. The progress dialog is dismissed after
     * super.onDestroy().
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)

        if (mRegistered) {
            unregisterReceiver(mBluetoothReceiver)
            mRegistered = false
        }
        // 释放资源，停止搜索设备
        if (btAdapter != null && btAdapter!!.isDiscovering) {
            btAdapter!!.cancelDiscovery()
        }
        PrinterObserverManager.getInstance().remove(this)
        super.onDestroy()
        if (connectDialog != null && connectDialog!!.isShowing) {
            connectDialog!!.dismiss()
        }
    }

}
