/*
 * Lets the user create or edit a saved route made of an ordered list of addresses plus a vehicle
 * type with optional spec tags, then sends it to CarService. The optional "id" extra picks the
 * mode: without it the form starts with two blank address rows, with it the route is fetched and
 * fills the form. Address rows open other activities, and their results come back through
 * onActivityResult, which writes the picked entity into the row recorded in selectAddressPosition.
 * The vehicle is chosen in a bottom popup whose confirm button copies the id, name, image and
 * checked tags into fields that saveCommonRoute later submits.
 */
package cn.solsarex.android.saas.sales_only.ui.module.car_service

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.view.View
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CarServiceDeliverAddressEntity
import cn.solsarex.android.saas.sales_only.entity.CityCarNewEntity
import cn.solsarex.android.saas.sales_only.entity.CommonRouteAddParams
import cn.solsarex.android.saas.sales_only.entity.CommonRouteEntity
import cn.solsarex.android.saas.sales_only.entity.LatLonEntity
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.service.CarService
import cn.solsarex.android.saas.sales_only.ui.view.pop.CityVehicleSelectPop
import cn.solsarex.android.saas.sales_only.ui.widget.CarServiceDeliverAddressAdapter
import cn.solsarex.android.saas.sales_only.ui.widget.CityVehicleSelectAdapter
import cn.solsarex.android.saas.sales_only.util.DensityUtil
import cn.solsarex.android.saas.sales_only.util.EmojiInputFilter
import cn.solsarex.android.saas.sales_only.util.HttpObserver
import cn.solsarex.android.saas.sales_only.util.SpanUtil

import kotlinx.android.synthetic.main.activity_common_route_add.*

class CommonRouteAddActivity : ToolbarActivity() {
    companion object {
        /**
         * A null or empty id opens the screen in add mode; any other value becomes the route id
         * that is loaded and later updated. A null activity means startActivity is never reached.
         */
        fun start(context: Activity?, s: String? = null) {
            val intent = Intent(context, CommonRouteAddActivity::class.java)
            intent.putExtra("id", s)
            context?.startActivity(intent)
        }
    }

    // Row 0 is treated as the start point: pickers receive position == 0 and setClear checks only
    // row 0. The add button caps the list at three rows.
    private val carServiceDeliverAddressAdapter: CarServiceDeliverAddressAdapter by lazy {
        CarServiceDeliverAddressAdapter(null)
    }
    // Row whose picker was opened last, set on every child click so onActivityResult knows which
    // row to replace; it is -1 until a row is touched.
    private var selectAddressPosition: Int = -1
    // Labels of the checked tags for the chosen vehicle. They are used to pre-check tags when the
    // popup is rebuilt and are sent as vehicle_std on save.
    private val vehicleStdList = ArrayList<String>()
    // Set only by confirming in the popup or by loading an existing route; saving is blocked while
    // it is null or empty.
    private var orderVehicleId: String? = null
    private var orderVehicleName: String? = null
    private var routeId: String? = null
    private var orderVehicleImg: String? = null
    // Built by the first non-search load and reused by later search results, which swap its data
    // in place.
    private var cityVehicleSelectAdapter: CityVehicleSelectAdapter? = null
    private var cityVehicleSelectPop: CityVehicleSelectPop? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_common_route_add)
        initView()
    }

    private fun initView() {
        // routeId drives the mode everywhere: the title, the service call in saveCommonRoute and
        // the success toast.
        routeId = intent.getStringExtra("id")
        setToolbarTitle(if (routeId.isNullOrEmpty()) "添加常用路线" else "编辑常用路线")
        // Tints the asterisk in the vehicle label with color_ff0000.
        SpanUtil.setTextColorSpan(
            tv_vehicle_name_label,
            ContextCompat.getColor(this, R.color.color_ff0000),
            "*"
        )
        // Caps the route name at 100 characters and also runs EmojiInputFilter on input.
        et_route_name.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(100), EmojiInputFilter())
        rcy_address.layoutManager = LinearLayoutManager(this)
        rcy_address.adapter = carServiceDeliverAddressAdapter
        // A new route starts with two empty rows, start and end. An existing route gets its rows
        // only when getCommonRouteDetail succeeds.
        if (routeId.isNullOrEmpty()) {
            val list = ArrayList<CarServiceDeliverAddressEntity>()
            list.add(CarServiceDeliverAddressEntity())
            list.add(CarServiceDeliverAddressEntity())
            carServiceDeliverAddressAdapter.setNewData(list)
        } else {
            getCommonRouteDetail()
        }
        // Only these three child views report clicks. The listener records the row before acting,
        // so the later activity result lands in the right place.
        carServiceDeliverAddressAdapter.addChildClickViewIds(R.id.iv_delete, R.id.tv_select_address, R.id.rl_no_address)
        carServiceDeliverAddressAdapter.setOnItemChildClickListener { _, view, position ->
            selectAddressPosition = position
            val addressBookEntity = carServiceDeliverAddressAdapter.data[position]
            when (view.id) {
                R.id.iv_delete -> {
                    tv_add_address.visibility = View.VISIBLE
                    // Deleting drops the list below the three-row cap, so the add button is shown
                    // again.
                    carServiceDeliverAddressAdapter.data.removeAt(position)
                    carServiceDeliverAddressAdapter.notifyDataSetChanged()
                }
                R.id.tv_select_address -> {
                    AddressBookActivity.start(this, true)
                }
                R.id.rl_no_address -> {
                    // An empty row opens AddressSelectActivity with the stored car city; a filled
                    // row opens AddressMapActivity with its current entity. The last flag tells
                    // both screens whether the row is the start point.
                    if (addressBookEntity.name.isNullOrEmpty()) {
                        AddressSelectActivity.start(
                            this,
                            SpUtils.getString("sp_car_city_id"),
                            SpUtils.getString("sp_car_city_name"),
                            false,
                            1,
                            position == 0
                        )
                    } else {
                        AddressMapActivity.start(this, addressBookEntity, 1, position == 0)
                    }
                }
            }
        }
        tv_add_address.setOnClickListener {
            // Three rows means start, one waypoint and end, which is what the single-waypoint
            // toast refers to.
            if (carServiceDeliverAddressAdapter.data.size >= 3) {
                ToastUtils.showShort("最多添加1个途经地址")
                return@setOnClickListener
            }
            // Inserts before the last row so the end point stays last. With [start, end] (size 2)
            // the new row goes to index 1, giving [start, new, end]; size is then 3, so the button
            // hides.
            carServiceDeliverAddressAdapter.addData(carServiceDeliverAddressAdapter.data.size - 1, CarServiceDeliverAddressEntity())
            carServiceDeliverAddressAdapter.notifyDataSetChanged()
            if (carServiceDeliverAddressAdapter.data.size >= 3) {
                tv_add_address.visibility = View.GONE
            }
        }
        ll_vehicle.setOnClickListener {
            // The vehicle list needs the start row filled first; an empty list skips this check.
            if (!carServiceDeliverAddressAdapter.data.isNullOrEmpty() && carServiceDeliverAddressAdapter.data[0].name.isNullOrEmpty()) {
                ToastUtils.showShort("请先选择地址")
                return@setOnClickListener
            }
            getVehicleList()
        }
        tv_save.setOnClickListener {
            // Every row, waypoints included, must have a name before saving, so saveCommonRoute's
            // skip of unnamed rows drops nothing when reached from here.
            for (datum in carServiceDeliverAddressAdapter.data) {
                if (datum.name.isNullOrEmpty()) {
                    ToastUtils.showShort("地址不能为空")
                    return@setOnClickListener
                }
            }
            if (orderVehicleId.isNullOrEmpty()) {
                ToastUtils.showShort("请选择车型")
                return@setOnClickListener
            }
            saveCommonRoute()
        }
    }

    // Fetches vehicles filtered by key. A null key with isSearch false is the first load that
    // builds the popup; isSearch true refreshes the open popup's adapter instead.
    private fun getVehicleList(key: String? = null, isSearch: Boolean = false) {
        CarService.getVehicleList(key)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<ListData<CityCarNewEntity>>() {

                // A null response or null list shows nothing, so no popup opens.
                override fun onSucceed(t: ListData<CityCarNewEntity>?) {
                    t?.list?.let {
                        showCityVehicleSelectPop(it, isSearch)
                    }
                }

                // Only the first load hands the activity over as the progress host; search
                // requests return null.
                override fun showProgressDialog() = if (isSearch) null else this@CommonRouteAddActivity
            })
    }

    private fun showCityVehicleSelectPop(vehicleList: ArrayList<CityCarNewEntity>, isSearch: Boolean = false) {
        // Re-checks tags found in vehicleStdList, but only on the vehicle matching orderVehicleId,
        // so reopening the popup shows the earlier choice. With chosen id A and stored labels
        // ["x"], tag "x" on A is checked and tag "x" on B is left alone.
        for (cityCarNewEntity in vehicleList) {
            cityCarNewEntity.tags?.forEach { tag ->
                vehicleStdList.forEach {
                    if (tag.label == it && orderVehicleId == cityCarNewEntity.id) {
                        tag.set_check(true)
                    }
                }
            }
        }
        // Search path: finds the chosen vehicle's index in the new results, or -1 if it is absent,
        // then replaces the adapter's data in place.
        if (isSearch) {
            cityVehicleSelectAdapter?.selectPosition = -1
            for (i in vehicleList.indices) {
                if (orderVehicleId != vehicleList[i].id) {
                    cityVehicleSelectAdapter?.selectPosition = -1
                } else {
                    cityVehicleSelectAdapter?.selectPosition = i
                    break
                }
            }
            // If no adapter has been built yet, these safe calls do nothing.
            cityVehicleSelectAdapter?.data?.clear()
            cityVehicleSelectAdapter?.data?.addAll(vehicleList)
            cityVehicleSelectAdapter?.notifyDataSetChanged()
        } else {
            // Builds a new adapter and popup on each tap of ll_vehicle, then preselects the row
            // whose id equals orderVehicleId. With ids [A, B, C] and orderVehicleId B,
            // selectPosition ends at 1; with no match it stays -1.
            cityVehicleSelectAdapter = CityVehicleSelectAdapter(vehicleList)
            for (i in vehicleList.indices) {
                if (orderVehicleId != vehicleList[i].id) {
                    cityVehicleSelectAdapter?.selectPosition = -1
                } else {
                    cityVehicleSelectAdapter?.selectPosition = i
                    break
                }
            }
            cityVehicleSelectPop = CityVehicleSelectPop(this)
            // Each text change in the popup's search box sends a new request with isSearch true.
            cityVehicleSelectPop?.setOnTextChangeListener(object : CityVehicleSelectPop.OnTextChangeListener {
                override fun onTextChange(text: String?) {
                    getVehicleList(text, true)
                }

            })
            // More than two vehicles get a fixed 530dp height converted with DensityUtil; two or
            // fewer wrap their content.
            cityVehicleSelectPop?.layoutParams?.let {
                if (vehicleList.size > 2) {
                    it.height = DensityUtil.dip2px(this, 530.toFloat())
                } else {
                    it.height = LinearLayout.LayoutParams.WRAP_CONTENT
                }
            }
            // Tapping a row selects it. Tapping the already selected row is ignored, so a
            // selection can't be cleared this way.
            cityVehicleSelectAdapter?.setOnItemClickListener { adapter, view, position ->
                if (cityVehicleSelectAdapter?.selectPosition == position) {
                    return@setOnItemClickListener
                }
                cityVehicleSelectAdapter?.selectPosition = position
                adapter.notifyDataSetChanged()
            }
            cityVehicleSelectAdapter?.setOnItemChildClickListener(object : CityVehicleSelectAdapter.OnItemChildClickListener {
                // Tapping a tag also selects its parent vehicle row, then flips that tag's check
                // state.
                override fun onClick(parentPosition: Int, position: Int) {
                    if (cityVehicleSelectAdapter == null || parentPosition != cityVehicleSelectAdapter?.selectPosition) {
                        cityVehicleSelectAdapter?.selectPosition = parentPosition
                    }
                    cityVehicleSelectAdapter?.data?.get(parentPosition)?.tags?.get(position)?.let {
                        it.set_check(!it.`is_check`())
                    }
                    cityVehicleSelectAdapter?.notifyDataSetChanged()
                }

            })
            cityVehicleSelectPop?.setAdapter(cityVehicleSelectAdapter)
            cityVehicleSelectPop?.setOnClickListener(object : CityVehicleSelectPop.OnClickListener {
                override fun onClick() {
                    // Confirming requires a selected row; the ?: 0 fallback below applies only
                    // when the adapter is null.
                    if (cityVehicleSelectAdapter != null && cityVehicleSelectAdapter!!.selectPosition == -1) {
                        ToastUtils.showShort("请选择车型")
                        return
                    }
                    val cityCarNewEntity = cityVehicleSelectAdapter?.data?.get(cityVehicleSelectAdapter?.selectPosition ?: 0)
                    orderVehicleId = cityCarNewEntity?.id
                    orderVehicleName = cityCarNewEntity?.name
                    orderVehicleImg = cityCarNewEntity?.img
                    val str = StringBuilder()
                    // Replaces the stored tags with those checked on the confirmed vehicle; checks
                    // left on other vehicles are discarded.
                    vehicleStdList.clear()
                    cityCarNewEntity?.tags?.forEach { c ->
                        if (c.`is_check`()) {
                            vehicleStdList.add(c.label ?: "")
                        }
                    }
                    // Joins the labels with " | ": ["a", "b"] gives "a | b", shown as "Name | a |
                    // b". With no tags, only the name is shown.
                    vehicleStdList.forEachIndexed { index, std ->
                        str.append(std).apply {
                            if (index != vehicleStdList.size - 1) {
                                str.append(" | ")
                            }
                        }
                    }
                    if (str.isNotEmpty()) {
                        tv_vehicle_name.text = "${cityCarNewEntity?.name} | $str"
                    } else {
                        tv_vehicle_name.text = cityCarNewEntity?.name
                    }
                    cityVehicleSelectPop?.dismiss()
                }
            })
            cityVehicleSelectPop?.showBottom(tv_save)
        }
    }


    private fun getCommonRouteDetail() {
        CarService.getCommonRouteDetail(routeId)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<CommonRouteEntity>() {

                override fun onSucceed(t: CommonRouteEntity?) {
                    // Fills the form from the saved route; a null body leaves the form as it was.
                    t?.let {
                        // Wraps each address's lat and lon in a LatLonEntity because the rest of
                        // the screen reads lat_lon, and saveCommonRoute copies it back into lat
                        // and lon.
                        it.address?.forEach {
                            val latLonEntity = LatLonEntity()
                            latLonEntity.lat = it.lat
                            latLonEntity.lon = it.lon
                            it.lat_lon = latLonEntity
                        }
                        carServiceDeliverAddressAdapter.setNewData(it.address)
                        // The add button stays visible only while fewer than three rows are
                        // loaded.
                        tv_add_address.visibility = if (carServiceDeliverAddressAdapter.data.size < 3) View.VISIBLE else View.GONE
                        et_route_name.setText(it.way_name)
                        orderVehicleId = it.order_vehicle_id
                        orderVehicleName = it.order_vehicle_name
                        orderVehicleImg = it.order_vehicle_img
                        vehicleStdList.clear()
                        val str = StringBuilder()
                        // Rebuilds vehicleStdList from the saved tags so the popup can pre-check
                        // them; null entries are stored as empty strings.
                        it.vehicle_std?.forEachIndexed { index, std ->
                            vehicleStdList.add(std ?: "")
                            str.append(std).apply {
                                if (index != (it.vehicle_std?.size ?: 0) - 1) {
                                    str.append(" | ")
                                }
                            }
                        }
                        // Tags follow the name only when a vehicle id is present.
                        if (str.isNotEmpty() && !orderVehicleId.isNullOrEmpty()) {
                            tv_vehicle_name.text = "$orderVehicleName | $str"
                        } else {
                            tv_vehicle_name.text = orderVehicleName
                        }
                    }
                }

                override fun showProgressDialog() = this@CommonRouteAddActivity
            })
    }

    private fun saveCommonRoute() {
        // Gathers the form into CommonRouteAddParams. Unnamed rows are skipped, and each kept row
        // gets lat and lon from its lat_lon, or null when lat_lon is null.
        val addParams = CommonRouteAddParams()
        addParams.way_name = et_route_name.text.toString()
        val list = ArrayList<CarServiceDeliverAddressEntity>()
        for (datum in carServiceDeliverAddressAdapter.data) {
            if (datum.name.isNullOrEmpty()) continue
            datum.lat = datum.lat_lon?.lat
            datum.lon = datum.lat_lon?.lon
            list.add(datum)
        }
        addParams.address = list
        addParams.order_vehicle_id = orderVehicleId
        addParams.order_vehicle_name = orderVehicleName
        addParams.order_vehicle_img = orderVehicleImg
        addParams.vehicle_std = vehicleStdList
        (if (routeId.isNullOrEmpty()) {
            CarService.saveCommonRoute(addParams)
        } else {
            addParams.id = routeId
            CarService.updateCommonRoute(addParams)
        })?.compose(ResponseTransformer.transform())?.compose(bindUntilDestroy())?.subscribe(object : HttpObserver<Any?>() {
            override fun onSucceed(t: Any?) {
                // The toast matches the mode, then the screen closes.
                ToastUtils.showShort(if (routeId.isNullOrEmpty()) "添加成功" else "编辑成功")
                finish()
            }

            override fun showProgressDialog() = this@CommonRouteAddActivity
        })
    }

    // Runs before a picked address replaces its row, comparing the new city_id with the one
    // currently in row 0.
    private fun setClear(addressBookEntity: CarServiceDeliverAddressEntity) {
        // 起点地址的城市发生变化时,清空已选车型的数据
        if (selectAddressPosition == 0) {
            // Picks for waypoints or the end never clear the vehicle, and a start pick with the
            // same city_id keeps it too.
            if (addressBookEntity.city_id != carServiceDeliverAddressAdapter.data[0].city_id) {
                vehicleStdList.clear()
                orderVehicleId = null
                orderVehicleName = null
                orderVehicleImg = null
                tv_vehicle_name.text = null
                tv_other_service.text = null
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // All three address pickers are handled the same way; cancelled results and results
        // without data are ignored.
        if (data != null && resultCode == Activity.RESULT_OK) {
            if (requestCode == Constant.REQUEST_CODE_SELECT_ADDRESS
                    || requestCode == Constant.REQUEST_CODE_SELECT_ADDRESS_BOOK
                    || requestCode == Constant.REQUEST_CODE_SELECT_ADDRESS_MAP
            ) {
                // The cast throws if the extra is missing or of another type.
                val addressBookEntity = data.getSerializableExtra("addressBookEntity") as CarServiceDeliverAddressEntity
                // Skips the result if the recorded row no longer exists, for example after
                // deletions shrank the list. Otherwise the entity replaces that row and only that
                // row is redrawn.
                if (selectAddressPosition != -1 && selectAddressPosition < carServiceDeliverAddressAdapter.data.size) {
                    setClear(addressBookEntity)
                    carServiceDeliverAddressAdapter.data[selectAddressPosition] = addressBookEntity
                    carServiceDeliverAddressAdapter.notifyItemChanged(selectAddressPosition)
                }
            }
        }
    }
}
