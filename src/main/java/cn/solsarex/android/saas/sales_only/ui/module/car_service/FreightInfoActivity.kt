/*
 * Collects cargo details (goods type, packing type and total weight) and hands them back to the
 * launching activity as a result. On creation it loads two option lists from CarService into
 * three-column single-select grids. In each grid it preselects the entry whose name matches the
 * one passed in the launch intent. Confirm checks all three inputs. In order-confirmation mode it
 * returns straight away; otherwise it first fetches a recommended vehicle for the weight. Every
 * back press goes through the private setResult, which fills extras only after isHasResultBack has
 * been set.
 */
package cn.solsarex.android.saas.sales_only.ui.module.car_service

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CityCarNewEntity
import cn.solsarex.android.saas.sales_only.entity.CommonFilterSelectEntity
import cn.solsarex.android.saas.sales_only.entity.FreightTypeEntity
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.VehicleRecommendEntity
import cn.solsarex.android.saas.sales_only.service.CarService
import cn.solsarex.android.saas.sales_only.ui.view.SpacesItemDecoration
import cn.solsarex.android.saas.sales_only.ui.widget.CommonSingleSelectAdapter
import cn.solsarex.android.saas.sales_only.util.EmojiInputFilter
import cn.solsarex.android.saas.sales_only.util.FloorValueFilter
import cn.solsarex.android.saas.sales_only.util.HttpObserver
import cn.solsarex.android.saas.sales_only.util.SpanUtil

import com.blankj.utilcode.util.SizeUtils

import kotlinx.android.synthetic.main.activity_freight_info.*

/**
 * 货物信息页面
 **/
class FreightInfoActivity : ToolbarActivity() {

    // Starts as the "cargoName" extra and is replaced on each grid click; it drives preselection
    // after loading and is returned as "freightModelName".
    private var freightModelName: String? = null
    private var packingTypeName: String? = null

    private val freightModelSelectAdapter by lazy {
        CommonSingleSelectAdapter(null)
    }

    private val packingTypeSelectAdapter by lazy {
        CommonSingleSelectAdapter(null)
    }

    // Set only from the vehicle recommendation response, so in confirm-order mode it stays null
    // and no vehicle extra is returned.
    private var vehicle: CityCarNewEntity? = null
    // Tells a completed confirm apart from plain back navigation; only the confirm-order branch
    // and a successful recommendation set it.
    private var isHasResultBack = false

    companion object {
        /**
         * Extra keys written here must match those read in initView and onClick; a null activity
         * is ignored.
         */
        fun start(context: Activity?,
                  isConfirmOrder: Boolean = false,
                  weightRecommend: String?,
                  cargoName: String?,
                  packingTypeName: String?) {
            if (context == null) return
            val intent = Intent(context, FreightInfoActivity::class.java)
            intent.putExtra("isConfirmOrder", isConfirmOrder)
            intent.putExtra("weightRecommend", weightRecommend)
            intent.putExtra("cargoName", cargoName)
            intent.putExtra("packingTypeName", packingTypeName)
            context?.startActivityForResult(intent, Constant.REQUEST_CODE_FREIGHT_INFO)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_freight_info)
        initView()
        getGoodsNameSearch()
        getPackingTypeRecommend()
    }

    private fun initView() {
        setToolbarTitle("货物信息")
        // Read before the lists load so that both load callbacks can match these names against the
        // incoming entries.
        freightModelName = intent.getStringExtra("cargoName")
        packingTypeName = intent.getStringExtra("packingTypeName")
        SpanUtil.setTextColorSpan(tv_freight_model_label,
                ContextCompat.getColor(this, R.color.color_ff0000), "*")
        SpanUtil.setTextColorSpan(tv_packing_type_label,
                ContextCompat.getColor(this, R.color.color_ff0000), "*")

        SpanUtil.setTextColorSpan(tv_weight_label,
                ContextCompat.getColor(this, R.color.color_ff0000), "*")
        et_weight.filters = arrayOf(FloorValueFilter().setDigits(2), EmojiInputFilter())

        rcy_freight_model.layoutManager = GridLayoutManager(this, 3)
        rcy_freight_model.addItemDecoration(
                SpacesItemDecoration(3, SizeUtils.dp2px(12F), true))
        rcy_freight_model.adapter = freightModelSelectAdapter
        // Only the id drives the highlight and the confirm check; the whole list is redrawn so the
        // previously selected cell refreshes too, and the name is kept for the result.
        freightModelSelectAdapter.setOnItemClickListener { adapter, _, position ->
            val item = adapter.getItem(position) as CommonFilterSelectEntity
            freightModelSelectAdapter.mSelectId = item.id
            freightModelSelectAdapter.notifyDataSetChanged()
            freightModelName = item.name

        }
        rcy_packing_type.layoutManager = GridLayoutManager(this, 3)
        rcy_packing_type.addItemDecoration(
                SpacesItemDecoration(3, SizeUtils.dp2px(12F), true))
        rcy_packing_type.adapter = packingTypeSelectAdapter
        packingTypeSelectAdapter.setOnItemClickListener { adapter, _, position ->
            val item = adapter.getItem(position) as CommonFilterSelectEntity
            packingTypeSelectAdapter.mSelectId = item.id
            packingTypeSelectAdapter.notifyDataSetChanged()
            packingTypeName = item.name

        }
        // A missing "weightRecommend" extra leaves the field empty, so confirm will stop at the
        // weight check.
        et_weight.setText(intent.getStringExtra("weightRecommend"))
        // Checks run in a fixed order: goods type, then packing, then weight, and the first gap
        // shows a toast and stops. The checks read adapter ids, not stored names, so a passed-in
        // name with no matching entry does not count as selected.
        tv_confirm.setOnClickListener {
            if (freightModelSelectAdapter.mSelectId.isNullOrEmpty()) {
                ToastUtils.showShort("请选择货物类型")
                return@setOnClickListener
            }
            if (packingTypeSelectAdapter.mSelectId.isNullOrEmpty()) {
                ToastUtils.showShort("请选择包装方式")
                return@setOnClickListener
            }
            if (et_weight.text.isNullOrEmpty()) {
                ToastUtils.showShort("请输入总重量")
                return@setOnClickListener
            }
            // Confirm-order mode skips the vehicle lookup and returns the current choices
            // directly.
            if (intent.getBooleanExtra("isConfirmOrder", false)) {
                isHasResultBack = true
                onBackPressed()
            } else {
                getRecommendVehicle()
            }
        }
    }

    private fun getGoodsNameSearch() {
        CarService.getGoodsNameSearch()
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<ListData<FreightTypeEntity>>() {
                    override fun onSucceed(t: ListData<FreightTypeEntity>?) {
                        // Maps standardGoodsId to id and cargoName to name; a null response or
                        // list gives an empty grid.
                        val entityList = ArrayList<CommonFilterSelectEntity>()
                        t?.list?.forEach {
                            val entity = CommonFilterSelectEntity()
                            entity.id = it.standardGoodsId
                            entity.name = it.cargoName
                            entityList.add(entity)
                        }
                        // The first entry whose name equals freightModelName wins, and it is set
                        // before setNewData so the first render shows it. For example, if the
                        // passed name matches entry 2 of 5, mSelectId takes entry 2's
                        // standardGoodsId; with no match it stays unset.
                        for (i in 0 until entityList.size) {
                            if (freightModelName == entityList[i].name) {
                                freightModelSelectAdapter.mSelectId = entityList[i].id
                                break
                            }
                        }
                        freightModelSelectAdapter.setNewData(entityList)
                    }
                })
    }

    private fun getPackingTypeRecommend() {
        CarService.getPackingTypeRecommend()
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<ListData<CommonFilterSelectEntity>>() {
                    override fun onSucceed(t: ListData<CommonFilterSelectEntity>?) {

                        // Packing options arrive already as select entities, so only the same name
                        // matching is applied.
                        val list = t?.list
                        if (list != null) {
                            for (i in 0 until list.size) {
                                if (packingTypeName == list[i].name) {
                                    packingTypeSelectAdapter.mSelectId = list[i].id
                                    break
                                }
                            }
                        }
                        packingTypeSelectAdapter.setNewData(t?.list)
                    }
                })
    }

    private fun getRecommendVehicle() {
        // The weight text is sent exactly as typed, limited only by the input filters set in
        // initView.
        CarService.getRecommendVehicle(et_weight.text.toString())
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<VehicleRecommendEntity>() {
                    // Supplies this activity to HttpObserver's showProgressDialog hook; the two
                    // list loads do not override it.
                    override fun showProgressDialog(): Context? {
                        return this@FreightInfoActivity
                    }

                    // A null body still returns the user's choices, just without a vehicle.
                    override fun onSucceed(t: VehicleRecommendEntity?) {
                        isHasResultBack = true
                        vehicle = t?.vehicle
                        onBackPressed()
                    }

                })
    }

    // Overloads Activity.setResult by parameter count; the two-argument call below resolves to the
    // framework method, not back to this one.
    private fun setResult(data: Intent) {
        if (isHasResultBack) {
            // The vehicle is attached only when it has a non-empty id.
            if (!vehicle?.id.isNullOrEmpty())
                data.putExtra("vehicleEntity", vehicle)
            data.putExtra("packingTypeName", packingTypeName)
            data.putExtra("freightModelName", freightModelName)
            data.putExtra("weightRecommend", et_weight.text.toString())
        }
        // RESULT_OK is reported even for plain back with an empty Intent, so the caller has to
        // inspect the extras to know whether anything was confirmed.
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    // Also reached from the confirm branch and the recommendation callback; super is not called
    // because setResult already finishes the activity.
    override fun onBackPressed() {
        setResult(Intent())
    }
}
