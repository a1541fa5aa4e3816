/*
 * Shows a city picker and returns the chosen city's id and name to the activity that started it. A
 * RecyclerView gets up to four header views in a fixed order (located city, history grid if
 * history exists, hot cities grid, letter index grid), followed by a sectioned city list loaded
 * from CarService. onSucceed turns the response into letter section rows in mDatas and feeds
 * index_bar. onFinish then fills or removes the index grid and starts the location permission
 * flow, which writes the current city into tvLocationCity. Every pick goes through setResult,
 * which saves the city to shared-preference history and then finishes.
 */
package cn.solsarex.android.saas.sales_only.ui.module.car_service

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.JsonUtils
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CitySelectEntity
import cn.solsarex.android.saas.sales_only.entity.CitySelectMultiEntity
import cn.solsarex.android.saas.sales_only.entity.CommonFilterSelectEntity
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.service.CarService
import cn.solsarex.android.saas.sales_only.ui.view.SpacesItemDecoration
import cn.solsarex.android.saas.sales_only.ui.view.dialog.PermissionConfirmDialog
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundTextView
import cn.solsarex.android.saas.sales_only.ui.widget.CitySelectAdapter
import cn.solsarex.android.saas.sales_only.ui.widget.CommonGridAdapter
import cn.solsarex.android.saas.sales_only.util.HttpObserver
import cn.solsarex.android.saas.sales_only.util.IndexBar
import com.blankj.utilcode.util.SizeUtils
import com.mcxtzhang.indexlib.IndexBar.bean.BaseIndexPinyinBean
import com.mcxtzhang.indexlib.IndexBar.helper.IndexBarDataHelperImpl
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.map.geolocation.TencentLocation
import com.tencent.map.geolocation.TencentLocationListener
import com.tencent.map.geolocation.TencentLocationManager
import com.tencent.map.geolocation.TencentLocationRequest
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_city_select.*
import java.util.Collections

/**
 * 选择城市
 */
class CitySelectActivity : ToolbarActivity() {
    companion object {

        /**
         * Opens the picker for a result under Constant.REQUEST_CODE_SELECT_CITY, so the caller
         * reads the "cityId" and "cityName" extras in onActivityResult. A null activity starts
         * nothing.
         */
        fun start(activity: Activity?) {
            val intent = Intent(activity, CitySelectActivity::class.java)
            activity?.startActivityForResult(intent, Constant.REQUEST_CODE_SELECT_CITY)
        }
    }

    /**
     * Stays null until location permission is granted in checkPermissions; onDestroy reads it with
     * a safe call.
     */
    var mLocationManager: TencentLocationManager? = null

    /**
     * Created together with mLocationManager once permission is granted. The same object is both
     * registered and passed to the single location request.
     */
    var locationListener: TencentLocationListener? = null

    /**
     * The header views are inflated in initView and their measured heights drive the tv_history,
     * tv_hot and tv_index jumps. A header that was never inflated counts as height 0.
     */
    private var locationCityView: View? = null
    private var hotCityView: View? = null
    private var historyView: View? = null
    private var indexView: View? = null

    private var tvLocationCity: RoundTextView? = null

    /**
     * Mixed rows: section headers holding a letter and city rows holding a CitySelectEntity.
     * mAdapter is built over this list, and onSucceed refills it in place before notifying.
     */
    internal var mDatas = ArrayList<CitySelectMultiEntity>()
    private var mAdapter = CitySelectAdapter(mDatas)

    /**
     * Created with no data and bound to the index grid in getIndexView. onFinish later fills it
     * with the sorted index letters.
     */
    private val indexAdapter: CommonGridAdapter by lazy { CommonGridAdapter(null) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_city_select)
        // The views must exist before the request starts, because the callbacks write into
        // mAdapter, index_bar and the index header.
        initView()
        getCityList()
    }

    private fun initView() {
        setToolbarTitle("选择城市")

        // Position 0 is the located-city header, which is always the first header added.
        findViewById<TextView>(R.id.tv_location).setOnClickListener { rv.scrollToPosition(0) }

        val history = getHistory()

        val isHistoryEmpty = history == null || history.isEmpty()

        if (isHistoryEmpty) {
            tv_history.visibility = View.GONE
        } else {
            tv_history.visibility = View.VISIBLE
        }

        // Each shortcut scrolls the first header upward by the total height of the headers above
        // its target. For example, with a 120 px location header and a 300 px history header,
        // tapping tv_hot scrolls by -420 so the hot grid sits at the top. This depends on the
        // header order used below.
        tv_history.setOnClickListener { setHeadScroller(-(locationCityView?.height ?: 0)) }
        tv_hot.setOnClickListener { setHeadScroller(-((locationCityView?.height ?: 0) + (historyView?.height ?: 0))) }
        tv_index.setOnClickListener { setHeadScroller(-((locationCityView?.height ?: 0) + (historyView?.height ?: 0) + (hotCityView?.height ?: 0))) }

        val manager = LinearLayoutManager(this)
        rv.layoutManager = manager

        getLocationCityView()
        locationCityView?.let { mAdapter.addHeaderView(it) }

        // The history header is added only when saved history exists, matching the visibility of
        // tv_history set above.
        if (!isHistoryEmpty) {
            getHistoryCityView()
            historyView?.let { mAdapter.addHeaderView(it) }
        }

        getHotCityView()
        hotCityView?.let { mAdapter.addHeaderView(it) }

        getIndexView()
        indexView?.let { mAdapter.addHeaderView(it) }

        rv.adapter = mAdapter

        // Section header rows are ignored. A city row returns its city_id and name.
        mAdapter.setOnItemClickListener { adapter, _, position ->
            if (!mDatas[position].isHeader) {
                mDatas[position].citySelectEntity?.let {
                    setResult(it.city_id, it.name)
                }
            }
        }
    }

    private fun getCityList() {
        CarService
            .getCityListNew()
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<ListData<CitySelectEntity>>() {
                override fun showProgressDialog(): Context {
                    return this@CitySelectActivity
                }

                // Shows the location prompt once loading ends, then builds the index grid from
                // whatever letters index_bar holds at that point. If it has none, the index header
                // and its shortcut are removed.
                override fun onFinish() {
                    super.onFinish()
                    showPermissionDialog()
                    val mSortedIndexDatas = index_bar.getmIndexDatas()
                    if (mSortedIndexDatas.isNullOrEmpty()) {
                        indexView?.let { mAdapter.removeHeaderView(it) }
                        tv_index.visibility = View.GONE
                    } else {
                        tv_index.visibility = View.VISIBLE
                        var tmp = ArrayList<CommonFilterSelectEntity>()
                        mSortedIndexDatas.forEach {
                            tmp.add(CommonFilterSelectEntity(null, it))
                        }
                        indexAdapter.data.clear()
                        indexAdapter.data.addAll(tmp)
                        indexAdapter.notifyDataSetChanged()
                    }
                }

                override fun onSucceed(t: ListData<CitySelectEntity>?) {
                    t?.let { data ->
                        var list = data.list
                        val mIndexBarDataHelper: IndexBarDataHelperImpl = IndexBarDataHelperImpl()
                        // The helper computes pinyin for each entity and then fills in its index
                        // tag. The sort below relies on both fields.
                        mIndexBarDataHelper.convert(list)
                        mIndexBarDataHelper.fillInexTag(list)
                        // "#" entries go last, the rest by pinyin
                        Collections.sort(list, Comparator<BaseIndexPinyinBean> { o1, o2 ->
                            if (o1.baseIndexTag == "#") {
                                if (o2.baseIndexTag == "#") 0 else 1
                            } else {
                                // Reached only when o1 is not "#", so this branch returns -1
                                // whenever o2 is "#", putting o1 first.
                                if (o2.baseIndexTag == "#") {
                                    if (o1.baseIndexTag == "#") 0 else -1
                                } else o1.baseIndexPinyin.compareTo(o2.baseIndexPinyin)
                            }
                        })
                        // Because the list is sorted, equal tags are adjacent, and a header row is
                        // emitted each time the tag changes. Tags A, A, B become [header A, city,
                        // city, header B, city].
                        mDatas.clear()
                        var nowIndex = ""
                        list?.forEach {
                            if (it.baseIndexTag != nowIndex) {
                                nowIndex = it.baseIndexTag
                                var multiEntity = CitySelectMultiEntity(nowIndex)
                                mDatas.add(multiEntity)
                            }
                            mDatas.add(CitySelectMultiEntity(it))
                        }
                        mAdapter.notifyDataSetChanged()
                        // The source list is already sorted here, so index_bar is told not to sort
                        // it again. It then builds its letters from the tags.
                        index_bar.setNeedRealIndex(true)
                        index_bar.setSourceDatasAlreadySorted(true)
                        index_bar.setmSourceDatas(list)
                        index_bar.invalidate()
                        index_bar.setmOnIndexPressedListener(object : IndexBar.onIndexPressedListener {
                            override fun onIndexPressed(index: Int, letter: String) {
                                setSmoothScroller(letter)
                            }

                            override fun onMotionEventEnd() {
                            }
                        })
                    }
                }
            })
    }

    /**
     * Finds the index in mDatas of the section header whose text equals the letter. If several
     * match, the last match wins. The target position is that index plus one. If nothing matches,
     * the target stays 0, the top of the list.
     */
    internal fun setSmoothScroller(letter: String) {
        var city_letter_position = 0
        mDatas.forEachIndexed { index, citySelectMultiEntity ->
            if (citySelectMultiEntity.isHeader && citySelectMultiEntity.header == letter) {
                city_letter_position = index + 1
            }
        }
        // SNAP_TO_START makes the target row stop at the top edge instead of just scrolling into
        // view.
        val mScroller = object : LinearSmoothScroller(this) {
            override fun getVerticalSnapPreference(): Int {
                return LinearSmoothScroller.SNAP_TO_START;
            }
        }
        mScroller.setTargetPosition(city_letter_position)
        (rv.layoutManager as LinearLayoutManager).startSmoothScroll(mScroller)
    }

    /**
     * Negative offsets move the first header up by that many pixels. Offset 0 shows the list from
     * the top.
     */
    private fun setHeadScroller(y: Int) {
        (rv.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(0, y)
    }

    private fun getLocationCityView() {
        locationCityView = layoutInflater.inflate(R.layout.layout_city_select_location_hv, null)
        tvLocationCity = locationCityView?.findViewById(R.id.tv_location_city)

        // An empty label means no location has been obtained yet, so a tap restarts the permission
        // and location flow. Otherwise the located name is returned with a null id.
        tvLocationCity?.setOnClickListener {
            if (tvLocationCity?.text.isNullOrEmpty()) {
                showPermissionDialog()
            } else {
                setResult(null, tvLocationCity?.text.toString())
            }
        }
    }

    /**
     * Shows the saved history in a 4-column grid, keeping the ids that were stored with each
     * entry.
     */
    private fun getHistoryCityView() {
        historyView = layoutInflater.inflate(R.layout.layout_city_select_history_hv, null)
        val rv = historyView?.findViewById<RecyclerView>(R.id.rv)
        rv?.layoutManager = GridLayoutManager(this, 4)
        rv?.addItemDecoration(SpacesItemDecoration(4, SizeUtils.dp2px(8.0f), false))
        val historyList = getHistory()
        val adapter = CommonGridAdapter(historyList?.toMutableList())
        rv?.adapter = adapter

        adapter.setOnItemClickListener { adapter, view, position ->
            val item = adapter.getItem(position) as CommonFilterSelectEntity
            setResult(item.id, item.name)
        }
    }

    /**
     * Reuses the history layout with a new title. The hot cities are fixed names with null ids, so
     * picking one returns a null cityId.
     */
    private fun getHotCityView() {
        hotCityView = layoutInflater.inflate(R.layout.layout_city_select_history_hv, null)
        val tvTitle = hotCityView?.findViewById<TextView>(R.id.tv_title)
        val rv = hotCityView?.findViewById<RecyclerView>(R.id.rv)
        tvTitle?.text = "热门城市"
        rv?.layoutManager = GridLayoutManager(this, 4)
        rv?.addItemDecoration(SpacesItemDecoration(4, SizeUtils.dp2px(8.0f), false))
        val tempList = ArrayList<CommonFilterSelectEntity>()
        tempList.add(CommonFilterSelectEntity(null, "东莞"))
        tempList.add(CommonFilterSelectEntity(null, "嘉兴"))
        tempList.add(CommonFilterSelectEntity(null, "长沙"))
        tempList.add(CommonFilterSelectEntity(null, "成都"))
        tempList.add(CommonFilterSelectEntity(null, "广州"))
        tempList.add(CommonFilterSelectEntity(null, "北京"))
        tempList.add(CommonFilterSelectEntity(null, "上海"))
        tempList.add(CommonFilterSelectEntity(null, "深圳"))
        val adapter = CommonGridAdapter(tempList)
        rv?.adapter = adapter

        adapter.setOnItemClickListener { adapter, view, position ->
            val item = adapter.getItem(position) as CommonFilterSelectEntity
            setResult(item.id, item.name)
        }
    }

    /**
     * A 6-column grid of index letters. Tapping one scrolls the list the same way index_bar does.
     */
    private fun getIndexView() {
        indexView = layoutInflater.inflate(R.layout.layout_city_select_history_hv, null)
        val tvTitle = indexView?.findViewById<TextView>(R.id.tv_title)
        val rv = indexView?.findViewById<RecyclerView>(R.id.rv)
        tvTitle?.text = "字母索引"
        rv?.layoutManager = GridLayoutManager(this, 6)
        rv?.addItemDecoration(SpacesItemDecoration(6, SizeUtils.dp2px(8.0f), false))
        rv?.adapter = indexAdapter

        indexAdapter.setOnItemClickListener { adapter, view, position ->
            val item = adapter.getItem(position) as CommonFilterSelectEntity
            setSmoothScroller(item.name)
        }
    }

    /**
     * Reads the stored JSON list, or starts an empty one when nothing is stored. Any entry with
     * the same name is dropped, the new city is put at the front, and the list is written back.
     * Choosing a city again therefore moves it to the top instead of duplicating it.
     */
    private fun addHistory(cityId: String?, cityName: String?) {
        var list: MutableList<CommonFilterSelectEntity>?
        val string = SpUtils.getString("sp_car_service_city_history")

        list = if (TextUtils.isEmpty(string)) {
            ArrayList<CommonFilterSelectEntity>()
        } else {
            JsonUtils.parseList(string, CommonFilterSelectEntity::class.java) as MutableList<CommonFilterSelectEntity>
        }
        val iterator = list.iterator()
        while (iterator.hasNext()) {
            val entity = iterator.next()
            if (entity?.name == cityName) {
                iterator.remove()
            }
        }
        list.add(0, CommonFilterSelectEntity(cityId, cityName))
        // keep at most 8 entries
        for (i in 0 until list.size) {
            if (i > 7) {
                list.removeAt(i)
            }
        }
        SpUtils.put("sp_car_service_city_history", JsonUtils.toJson(list))
    }

    /**
     * Returns an empty list when the preference string is empty. Otherwise it returns whatever
     * JsonUtils.parseList yields, which initView also checks for null.
     */
    private fun getHistory(): List<CommonFilterSelectEntity>? {
        val string = SpUtils.getString("sp_car_service_city_history")
        return if (TextUtils.isEmpty(string)) {
            ArrayList<CommonFilterSelectEntity>()
        } else {
            JsonUtils.parseList(string, CommonFilterSelectEntity::class.java)
        }
    }

    /**
     * Overloads Activity.setResult. The history is saved before the result is set and the screen
     * finishes.
     */
    private fun setResult(cityId: String?, cityName: String?) {
        addHistory(cityId, cityName)
        val intent = Intent()
        intent.putExtra("cityId", cityId)
        intent.putExtra("cityName", cityName)
        setResult(RESULT_OK, intent)
        finish()
    }

    internal fun showPermissionDialog() {
        // Once the user has agreed before, the stored flag skips the explanation dialog and goes
        // straight to the runtime request. Otherwise only a confirm callback with type 2 continues
        // the flow.
        if (SpUtils.getBoolean("sp_is_location_permission_agree")) {
            checkPermissions()
        } else {
            val dialog = PermissionConfirmDialog.newInstance(resources.getString(R.string.permission_location_description))
            dialog.setOnClickListener(object : PermissionConfirmDialog.OnClickListener {
                override fun onConfirm(type: Int) {
                    if (type == 2) {
                        checkPermissions()
                    }
                }
            })
            dialog.show(supportFragmentManager, "permission")
        }
    }

    /**
     * RxPermissions reports a single Boolean for both location permissions together. On a grant,
     * the agreement flag is stored and one fresh location is requested. On a denial, a toast is
     * shown.
     */
    private fun checkPermissions() {
        RxPermissions(this)
            .request(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
            .subscribe(object : Consumer<Boolean> {
                override fun accept(isGranted: Boolean?) {
                    if (isGranted!!) {
                        SpUtils.put("sp_is_location_permission_agree", true)
                        mLocationManager = TencentLocationManager.getInstance(this@CitySelectActivity)
                        locationListener = object : TencentLocationListener {
                            override fun onLocationChanged(location: TencentLocation?, error: Int, reason: String?) {
                                // A result without a city clears the label, so a later tap on it
                                // asks for location again.
                                if (location?.city.isNullOrEmpty()) {
                                    tvLocationCity?.text = null
                                } else {
                                    tvLocationCity?.text = location?.city
                                }
                            }

                            override fun onStatusUpdate(name: String?, status: Int, desc: String?) {

                            }
                        }
                        mLocationManager?.addLocationListener(locationListener)
                        val request = TencentLocationRequest.create()
                        // Asks for a GPS-first fix. The callback runs on the main looper, so the
                        // listener may update tvLocationCity directly.
                        request?.isGpsFirst = true
                        mLocationManager?.requestSingleFreshLocation(
                            request, locationListener, Looper.getMainLooper()
                        )
                    } else {
                        ToastUtils.showShort("获取定位权限被禁止，该功能不能使用")
                    }
                }
            })
    }

    override fun onDestroy() {
        // Unregisters the listener. If permission was never granted, both values are still null.
        mLocationManager?.removeUpdates(locationListener)
        super.onDestroy()
    }
}
