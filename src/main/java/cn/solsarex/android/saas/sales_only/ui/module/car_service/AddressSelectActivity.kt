/*
 * Lets the user pick a delivery address, either by typing a search that calls
 * CarService.addressSearch or by tapping an entry in a locally stored history list. The city used
 * for the search comes from the launch intent, from a one-off Tencent location fix after a
 * permission dialog, or from CitySelectActivity. A chosen address is saved to history first. It is
 * then either returned to the caller at once or passed on to AddressMapActivity, and the map
 * page's result is forwarded back as this activity's result.
 */
package cn.solsarex.android.saas.sales_only.ui.module.car_service

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.toolbar.ListActivity
import cn.solsarex.android.common.util.JsonUtils
import cn.solsarex.android.common.util.SoftKeyboardUtils
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CarServiceDeliverAddressEntity
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.service.CarService
import cn.solsarex.android.saas.sales_only.ui.listener.SimpleTextWatcher
import cn.solsarex.android.saas.sales_only.ui.view.dialog.PermissionConfirmDialog
import cn.solsarex.android.saas.sales_only.ui.widget.AddressSelectAdapter
import cn.solsarex.android.saas.sales_only.util.HttpObserver
import cn.solsarex.android.saas.sales_only.util.LocationUtil

import com.chad.library.adapter.base.BaseQuickAdapter
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.map.geolocation.TencentLocation
import com.tencent.map.geolocation.TencentLocationListener
import com.tencent.map.geolocation.TencentLocationManager
import com.tencent.map.geolocation.TencentLocationRequest

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_address_select.*

import java.io.Serializable
import java.util.ArrayList

/**
 * 地址选择页
 */
class AddressSelectActivity : ListActivity<AddressSelectAdapter, CarServiceDeliverAddressEntity>() {

    /**
     * Sent with every search; replaced by the CitySelectActivity result, and cityName is also set
     * from a location fix.
     */
    private var cityId: String? = null // 城市ID
    private var cityName: String? = null // 城市名称
    /**
     * When true, a selection is returned straight to the caller instead of opening the map page.
     */
    private var isMapSelect: Boolean = false // 是否是选择地图页
    /**
     * These three are only created when no city name was passed in; otherwise they stay null, so
     * the ?. calls in checkPermissions and onDestroy do nothing.
     */
    var mLocationManager: TencentLocationManager? = null
    var request: TencentLocationRequest? = null
    var locationListener: TencentLocationListener? = null

    // 历史地址
    private val addressHistoryAdapter: AddressSelectAdapter by lazy { AddressSelectAdapter(null) }

    /**
     * The prefilled address is set before the text watcher is attached, so the prefill itself does
     * not start a search through the watcher.
     */
    override fun onInit(savedInstanceState: Bundle?) {
        setToolbarTitle("选择地址")

        cityId = intent.getStringExtra("cityId")
        cityName = intent.getStringExtra("cityName")
        isMapSelect = intent.getBooleanExtra("isMapSelect", false)

        tv_city.setOnClickListener {
            CitySelectActivity.start(this)
        }
        et_search.hint = "请输入地址"

        if (intent.hasExtra("address")) {
            et_search.setText(intent.getStringExtra("address"))
        }

        // Every edit calls onLoad, so each keystroke sends a new search, or switches back to the
        // history view once the text is empty.
        et_search.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChange(s: CharSequence?) {
                onLoad(false)
            }
        })

        // Enter only hides the keyboard; returning false lets the EditText still handle the key
        // itself.
        et_search.setOnKeyListener(View.OnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    SoftKeyboardUtils.hideSoftInput(this)
                }
            }
            false
        })

        // Location lookup runs only when the caller gave no city name.
        if (cityName.isNullOrEmpty()) {
            mLocationManager = TencentLocationManager.getInstance(this)
            locationListener = object : TencentLocationListener {
                override fun onLocationChanged(location: TencentLocation?, error: Int, reason: String?) {
                    // A fix without a city name falls back to manual city selection.
                    if (location != null && !location.city.isNullOrEmpty()) {
                        cityName = location.city
                        tv_city.text = cityName
                    } else {
                        CitySelectActivity.start(this@AddressSelectActivity)
                    }
                }

                override fun onStatusUpdate(name: String?, status: Int, desc: String?) {}
            }
            mLocationManager?.addLocationListener(locationListener)
            request = TencentLocationRequest.create()
            request?.isGpsFirst = true

            // The location request is not sent here; it is sent from checkPermissions once
            // permission is granted.
            showPermissionDialog()
        } else {
            tv_city.text = cityName
        }

        // History sits in its own RecyclerView inside nsv_view, and its clicks go through setItem
        // just like search results.
        rcy_history.layoutManager = LinearLayoutManager(this)
        rcy_history.adapter = addressHistoryAdapter
        addressHistoryAdapter.setOnItemClickListener { adapter, _, i ->
            setItem(adapter.getItem(i) as CarServiceDeliverAddressEntity)
        }
    }

    override fun onCreateAdapter(): AddressSelectAdapter {
        return AddressSelectAdapter(list)
    }

    override fun onCreateContentResId(): Int {
        return R.layout.activity_address_select
    }

    override fun isOpenResumeLoad(): Boolean {
        return false
    }

    /**
     * The isLoadMore flag is not read, so every call loads the whole result. With empty text,
     * search results are cleared by loading an empty list and the stored history is shown, or the
     * empty hint if there is none.
     */
    override fun onLoad(isLoadMore: Boolean) {
        if (et_search.text.isNullOrEmpty()) {
            nsv_view.visibility = View.VISIBLE
            recycler_view.visibility = View.GONE

            onLoadSuccess(ArrayList())

            val data = getHistory()
            if (data.isNullOrEmpty()) {
                rcy_history.visibility = View.GONE
                tv_history_empty.visibility = View.VISIBLE
            } else {
                rcy_history.visibility = View.VISIBLE
                tv_history_empty.visibility = View.GONE
                addressHistoryAdapter.data.clear()
                addressHistoryAdapter.data.addAll(data)
                addressHistoryAdapter.notifyDataSetChanged()
            }
        } else {
            nsv_view.visibility = View.GONE
            recycler_view.visibility = View.VISIBLE

            // The request is bound to the activity's destroy. If the response has a null list,
            // onLoadSuccess is not called and the previous results stay on screen.
            CarService.addressSearch(et_search.text.toString(), cityName, cityId)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<ListData<CarServiceDeliverAddressEntity>>() {
                    override fun onSucceed(t: ListData<CarServiceDeliverAddressEntity>?) {
                        t?.list?.let {
                            onLoadSuccess(it)
                        }
                    }
                })
        }
    }

    /**
     * Handles taps on the search result list; history taps use their own listener set in onInit.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)
        setItem(adapter.getItem(position) as CarServiceDeliverAddressEntity)
    }

    /**
     * 地址选择结束
     */
    private fun setItem(item: CarServiceDeliverAddressEntity) {
        // History is recorded before branching, so both the return path and the map path save the
        // choice.
        addHistory(item)

        if (isMapSelect || intent.getIntExtra("type", 0) == 2) {
            val intent = Intent()
            intent.putExtra("addressBookEntity", item as Serializable)
            setResult(Activity.RESULT_OK, intent)
            finish()
        } else {
            // When launched with an address extra, the caller's contact and phone are copied onto
            // the item and is_shop_set is marked before the map page opens.
            if (intent.hasExtra("address")) {
                item.contacts_name = intent.getStringExtra("contact")
                item.contacts_phone_no = intent.getStringExtra("tel")
                item.is_shop_set = true
            }

            // The map page's result is handled in onActivityResult under
            // REQUEST_CODE_SELECT_ADDRESS_MAP.
            AddressMapActivity.start(this,
                item,
                intent.getIntExtra("type", 0),
                intent.getBooleanExtra("isLoad", false)
            )
        }
    }

    /**
     * 添加历史地址
     */
    private fun addHistory(item: CarServiceDeliverAddressEntity) {
        // History is kept as a JSON list in SpUtils under this key, which getHistory reads as
        // well.
        val historyFormJson = SpUtils.getString("sp_car_service_address_history")
        val data = if (TextUtils.isEmpty(historyFormJson)) {
            ArrayList()
        } else {
            JsonUtils.parseList(historyFormJson, CarServiceDeliverAddressEntity::class.java)
        }

        // Entries are de-duplicated by name only, so an entry with the same name is replaced even
        // if its other fields differ. The new item then goes to the front: with history [A, B, C],
        // picking B gives [B, A, C].
        val iterator = data.iterator()
        while (iterator.hasNext()) {
            val i = iterator.next()
            if (i?.name == item.name) {
                iterator.remove()
            }
        }

        data.add(0, item)
        for (i in 0 until data.size) {
            if (i > 9) {
                data.removeAt(i)
            }
        }
        SpUtils.put("sp_car_service_address_history", JsonUtils.toJson(data))
    }

    /**
     * 获取历史地址列表
     */
    private fun getHistory(): List<CarServiceDeliverAddressEntity>? {
        // Returns an empty list when nothing has been stored yet.
        val historyFormJson = SpUtils.getString("sp_car_service_address_history")
        return if (TextUtils.isEmpty(historyFormJson)) {
            ArrayList()
        } else {
            JsonUtils.parseList(historyFormJson, CarServiceDeliverAddressEntity::class.java)
        }
    }

    /**
     * 打开定位权限申请弹窗
     */
    private fun showPermissionDialog() {
        // Once permission has been granted, the flag is stored, so later visits skip the
        // explanation dialog.
        if (SpUtils.getBoolean("sp_is_location_permission_agree")) {
            checkPermissions()
        } else {
            val dialog = PermissionConfirmDialog.newInstance(resources.getString(R.string.permission_location_description))
            dialog.setOnClickListener(object : PermissionConfirmDialog.OnClickListener {
                override fun onConfirm(type: Int) {
                    // Only type 2 leads to the permission request; any other value opens city
                    // selection instead.
                    if (type == 2) {
                        checkPermissions()
                    } else {
                        CitySelectActivity.start(this@AddressSelectActivity)
                    }
                }
            })
            dialog.show(supportFragmentManager, "permission")
        }
    }

    /**
     * 权限
     */
    @SuppressLint("CheckResult")
    private fun checkPermissions() {
        SoftKeyboardUtils.showSoftInput(et_search)
        RxPermissions(this)
            .request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
            .subscribe(Consumer<Boolean> {
                if (it) {
                    SpUtils.put("sp_is_location_permission_agree", true)
                    // On API 28 and below, the location request is sent without checking
                    // LocationUtil. Newer versions also need LocationUtil.isLocationEnabled,
                    // otherwise the user picks a city manually. The single fix is delivered on the
                    // main looper to locationListener, which updates tv_city.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P
                        || LocationUtil.isLocationEnabled(activity)
                    ) {
                        mLocationManager?.requestSingleFreshLocation(request, locationListener, Looper.getMainLooper())
                    } else {
                        CitySelectActivity.start(this)
                    }
                } else {
                    CitySelectActivity.start(this)
                    ToastUtils.showShort("获取定位权限被禁止，该功能不能使用")
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A city result updates both city fields and reruns onLoad, so a search already in
        // progress is repeated for the new city.
        if (requestCode == Constant.REQUEST_CODE_SELECT_CITY
            && resultCode == Activity.RESULT_OK
            && data != null) {
            cityId = data.getStringExtra("cityId")
            cityName = data.getStringExtra("cityName")
            tv_city.text = cityName
            onLoad(false)
        } else if (requestCode == Constant.REQUEST_CODE_SELECT_ADDRESS_MAP
            && resultCode == Activity.RESULT_OK
            && data != null) {
            val item = data.getSerializableExtra("addressBookEntity") as CarServiceDeliverAddressEntity

            val intent = Intent()
            intent.putExtra("addressBookEntity", item as Serializable)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    /**
     * Stops location updates before teardown; this does nothing when the manager was never
     * created.
     */
    override fun onDestroy() {
        mLocationManager?.removeUpdates(locationListener)
        super.onDestroy()
    }

    companion object {
        /**
         * Starts this page for result with REQUEST_CODE_SELECT_ADDRESS; the caller receives the
         * choice as "addressBookEntity". A null context starts nothing.
         */
        fun start(context: Activity?, cityId: String?, cityName: String?, isMapSelect: Boolean, type: Int, isLoad: Boolean) {
            val intent = Intent(context, AddressSelectActivity::class.java)
            intent.putExtra("cityId", cityId)
            intent.putExtra("cityName", cityName)
            intent.putExtra("isMapSelect", isMapSelect)
            intent.putExtra("type", type)
            intent.putExtra("isLoad", isLoad)
            context?.startActivityForResult(intent, Constant.REQUEST_CODE_SELECT_ADDRESS)
        }

        /**
         * Intent.putExtra keeps the key even when the value is null, so every launch through this
         * overload makes hasExtra("address") true. That turns on the contact and phone copying in
         * setItem.
         */
        fun start(context: Activity?, cityId: String?, cityName: String?, isMapSelect: Boolean, type: Int, isLoad: Boolean, address: String?, contact: String?, tel: String?) {
            val intent = Intent(context, AddressSelectActivity::class.java)
            intent.putExtra("cityId", cityId)
            intent.putExtra("cityName", cityName)
            intent.putExtra("isMapSelect", isMapSelect)
            intent.putExtra("type", type)
            intent.putExtra("isLoad", isLoad)
            intent.putExtra("address", address)
            intent.putExtra("contact", contact)
            intent.putExtra("tel", tel)
            context?.startActivityForResult(intent, Constant.REQUEST_CODE_SELECT_ADDRESS)
        }
    }
}
