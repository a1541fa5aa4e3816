/*
 * Drives a freight-booking screen where the user picks a vehicle model, ticks its tags and sets a
 * start, an optional waypoint and an end address before moving on to order confirmation. onLoad
 * fires two requests: one fills the vehicle grid and selects its first entry, the other seeds the
 * address list with a start and an end row. The selected vehicle's id is held in the grid
 * adapter's selectId, and setCarInfo redraws the detail panel and tag grid whenever that selection
 * changes. Results from other screens come back through setRecommendData and setAddressInfo. The
 * confirm button packs the state into CarCountPriceParams through buildParams.
 */
package cn.solsarex.android.saas.sales_only.ui.module.car_service

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.fragment.ProgressFragment
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.common.util.image.ImageLoader
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CarCountPriceParams
import cn.solsarex.android.saas.sales_only.entity.CarServiceDeliverAddressEntity
import cn.solsarex.android.saas.sales_only.entity.CarTypeEntity
import cn.solsarex.android.saas.sales_only.entity.CityCarNewEntity
import cn.solsarex.android.saas.sales_only.entity.DefaultAddressEntity
import cn.solsarex.android.saas.sales_only.entity.LatLonEntity
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.service.CarService
import cn.solsarex.android.saas.sales_only.ui.view.SpacesItemDecoration
import cn.solsarex.android.saas.sales_only.ui.widget.AllCarSpecificationAdapter
import cn.solsarex.android.saas.sales_only.ui.widget.CarServiceDeliverAddressNewAdapter
import cn.solsarex.android.saas.sales_only.ui.widget.CarSpecificationInfoAdapter
import cn.solsarex.android.saas.sales_only.ui.widget.CarTypeSelectAdapter
import cn.solsarex.android.saas.sales_only.util.BottomDialogUtils
import cn.solsarex.android.saas.sales_only.util.DensityUtil
import cn.solsarex.android.saas.sales_only.util.HttpObserver
import cn.solsarex.android.saas.sales_only.util.SpanUtil
import cn.solsarex.android.saas.sales_only.util.WXUtils

import com.blankj.utilcode.util.SizeUtils

import kotlinx.android.synthetic.main.fragment_car_service_deliver.*

class CarServiceDeliverFragment : ProgressFragment() {
     private lateinit var carSpecificationInfoAdapter: CarSpecificationInfoAdapter
     private lateinit var carTypeSelectAdapter : CarTypeSelectAdapter
     // Rows are ordered start, optional waypoint, end; an empty entity stands for an address not
     // yet chosen.
     private val carServiceDeliverAddressAdapter by lazy {
          CarServiceDeliverAddressNewAdapter(mutableListOf())
     }
     private var cityId: String? = null
     private var cityName: String? = null
     // Index of the selected vehicle in the grid; it is updated on grid taps, on load and on
     // dialog confirm, but not by setRecommendData.
     private var selectPosition = 0
     // These three stay null until setRecommendData supplies them; they are then passed to
     // FreightInfoActivity and the confirm screen.
     private var weightRecommend:String? =null
     private var cargoName :String? =null
     private var packingTypeName :String? =null
     // Display summary built in setRecommendData and passed to the confirm screen.
     private var goodsInfo:String? = null
     // Row that the next setAddressInfo call writes into; -1 means no row has been tapped yet.
     private var selectAddressPosition = -1
     // Holds the latest "all vehicles" dialog so setRecommendData can dismiss it if it is still
     // showing.
     private var allCarDialog: AlertDialog? = null

     override fun onInit(view: View, savedInstanceState: Bundle?) {
          rcy_car_info.layoutManager = GridLayoutManager(context,7)
          carSpecificationInfoAdapter = CarSpecificationInfoAdapter(null)
          rcy_car_info.adapter = carSpecificationInfoAdapter
          // Tapping a vehicle moves the selection and refreshes the detail panel, and the whole
          // grid redraws so the old highlight clears.
          carSpecificationInfoAdapter.setOnItemClickListener { adapter, v, position ->
               selectPosition = position
               val carInfo = adapter.getItem(position) as CityCarNewEntity
               setCarInfo(carInfo)
               carSpecificationInfoAdapter.selectId = carInfo.id
               carSpecificationInfoAdapter.notifyDataSetChanged()
          }

          tv_refrigerated_truck.setOnClickListener {
               // Opens a mini program page through WXUtils with a fixed id and path; nothing on
               // this screen changes.
               WXUtils.wxLaunchMiniProgram(context,"YOUR_MINI_PROGRAM_ID","/pages/cargoPublishHome/index?scene=1,0000000,8,20230901,1182,0,0,1,1")
          }

          tv_all_car.setOnClickListener {
               showAllCarDialog()
          }

          carTypeSelectAdapter = CarTypeSelectAdapter(null)
          rcy_car_type.adapter = carTypeSelectAdapter
          val layoutManger = GridLayoutManager(context, 10)
          // Labels of five or more characters take a wider span
          layoutManger.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup(){
               override fun getSpanSize(position: Int): Int {
                    // With 10 spans per row, labels of three or four characters take 3 spans each,
                    // so three fit per row with 1 span left over. Five-character labels take 4
                    // spans, so two fit with 2 left. A null entry counts as length 0 and gets 3.
                    val carTag = carTypeSelectAdapter.data[position] as CarTypeEntity?
                    return if ((carTag?.label?.length ?: 0) >= 5) {
                         4
                    } else {
                         3
                    }
               }
          }
          rcy_car_type.layoutManager = layoutManger
          carTypeSelectAdapter.setOnItemClickListener { adapter, _, position ->
               val carType = adapter.getItem(position) as CarTypeEntity
               // Toggling is_check is what buildParams later reads to build vehicle_std.
               carType.is_check = !carType.is_check
               adapter.notifyItemChanged(position)
          }

          rcy_address.layoutManager = LinearLayoutManager(context)
          rcy_address.adapter = carServiceDeliverAddressAdapter
          carServiceDeliverAddressAdapter.addChildClickViewIds(R.id.iv_delete,R.id.tv_select_address)
          carServiceDeliverAddressAdapter.setOnItemChildClickListener { _, view, position ->
               selectAddressPosition =  position
               when (view.id) {
                    R.id.iv_delete -> {
                         carServiceDeliverAddressAdapter.data.removeAt(position)
                         carServiceDeliverAddressAdapter.notifyDataSetChanged()
                    }
                    R.id.tv_select_address -> {
                         AddressBookActivity.start(activity, true)
                    }
               }
          }
          carServiceDeliverAddressAdapter.setOnItemClickListener { adapter, _, position ->
               val carServiceDeliverAddressEntity = adapter.getItem(position) as CarServiceDeliverAddressEntity
               selectAddressPosition = position
               // An empty row opens the city-scoped picker, while a filled row opens the map
               // editor for that entry; the last argument is true only for the start row.
               if (carServiceDeliverAddressEntity.name.isNullOrEmpty()){
                    AddressSelectActivity.start(activity,cityId,cityName,false,0,position == 0)
               }else{
                    AddressMapActivity.start(activity,carServiceDeliverAddressEntity,0,position == 0)
               }
          }

          tv_common_routes.setOnClickListener {
               CommonRouteActivity.start(activity)
          }

          tv_add_address.setOnClickListener {
               // Three rows means start, one waypoint and end, so further additions are refused.
               if (carServiceDeliverAddressAdapter.data.size == 3){
                    ToastUtils.showShort("最多添加1个途经地址")
                    return@setOnClickListener
               }
               // Inserting at size - 1 keeps the end address last: with [start, end] the new blank
               // row goes to index 1. coerceAtLeast(0) keeps an empty list from giving index -1.
               carServiceDeliverAddressAdapter.addData((carServiceDeliverAddressAdapter.data.size - 1).coerceAtLeast(0),CarServiceDeliverAddressEntity())
               carServiceDeliverAddressAdapter.notifyDataSetChanged()
          }

          tv_confirm.setOnClickListener {
               // Only the first and last rows must be named, so an unfilled waypoint passes here
               // and is dropped later by buildParams. The vehicle list must also be non-empty.
               if (carServiceDeliverAddressAdapter.data.size < 2 || carServiceDeliverAddressAdapter.data[0].name.isNullOrEmpty() || carServiceDeliverAddressAdapter.data[carServiceDeliverAddressAdapter.data.size - 1].name.isNullOrEmpty() || carSpecificationInfoAdapter.data.isEmpty()){
                    ToastUtils.showShort("地址不能为空")
                    return@setOnClickListener
               }

               var carInfo: CityCarNewEntity? = null
               // Finds the entry whose id matches the grid selection; carInfo stays null if none
               // matches.
               for (i in carSpecificationInfoAdapter.data){
                    if (carSpecificationInfoAdapter.selectId == i.id){
                         carInfo = i
                    }
               }
               CarServiceConfirmOrderActivity.start(activity, buildParams(), carInfo,goodsInfo,weightRecommend,cargoName,packingTypeName)
          }
     }

     override fun onLoad() {
          getVehicleList()
          getDefaultAddressData()
     }

     override fun onCreateContentResId(): Int {
          return R.layout.fragment_car_service_deliver
     }

     private fun getDefaultAddressData() {
          CarService.getDefaultAddressData()
               .compose(ResponseTransformer.transform())
               .compose(bindUntilDestroy())
               .subscribe(object : HttpObserver<DefaultAddressEntity>() {
                    override fun onSucceed(data: DefaultAddressEntity?) {
                         // The result always has exactly two rows, start and end. A side without a
                         // city_id becomes a blank placeholder, so the add and confirm logic can
                         // rely on the first and last positions.
                         val list = ArrayList<CarServiceDeliverAddressEntity>()
                         if (!data?.default_shipping_address?.city_id.isNullOrEmpty()){
                              // The start address's city scopes AddressSelectActivity and is sent
                              // in buildParams.
                              cityId = data?.default_shipping_address?.city_id
                              cityName = data?.default_shipping_address?.city_name
                              data?.default_shipping_address?.apply {
                                   // lat and lon are copied into a LatLonEntity on lat_lon, the
                                   // form the entity carries from here on.
                                   val l = LatLonEntity()
                                   l.lat = lat
                                   l.lon = lon
                                   lat_lon = l
                                   list.add(this)
                              }
                         }else{
                              list.add(CarServiceDeliverAddressEntity())
                         }

                         if (!data?.default_delivery_address?.city_id.isNullOrEmpty()){
                              data?.default_delivery_address?.apply {
                                   val l = LatLonEntity()
                                   l.lat = lat
                                   l.lon = lon
                                   lat_lon = l
                                   list.add(this)
                              }
                         }else{
                              list.add(CarServiceDeliverAddressEntity())
                         }

                         // Replaces the whole address list, discarding any rows the user edited
                         // before this response arrived.
                         carServiceDeliverAddressAdapter.setNewData(list)
                    }
               })
     }

     private fun getVehicleList() {
          CarService.getVehicleList()
               .compose(ResponseTransformer.transform())
               .compose(bindUntilDestroy())
               .subscribe(object : HttpObserver<ListData<CityCarNewEntity>>() {
                    override fun onSucceed(data: ListData<CityCarNewEntity>?) {
                         // An empty or null list leaves the grid empty while selectId and the
                         // detail panel keep their earlier values.
                         carSpecificationInfoAdapter.data.clear()
                         data?.list?.let {
                              carSpecificationInfoAdapter.data.addAll(it)
                              if (it.isNotEmpty()){
                                   // Pre-selects the first vehicle so the detail panel and tag
                                   // grid are never blank after a successful load.
                                   carSpecificationInfoAdapter.selectId = it[0].id
                                   selectPosition = 0
                                   setCarInfo(it[0])
                              }
                         }
                         carSpecificationInfoAdapter.notifyDataSetChanged()
                    }
               })
     }

     private fun setCarInfo(carEntity: CityCarNewEntity?){
          tv_car_load.text = "载重 ${carEntity?.min_load}吨 ~ ${carEntity?.load}吨"
          // SpanUtil recolours the text relative to the "载重" prefix; context!! throws if the
          // fragment is detached.
          tv_car_load.let { SpanUtil.setTextColorSpanAfter(it, ContextCompat.getColor(context!!, R.color.color_line_title),"载重") }
          tv_carrier.text = "容积 ${carEntity?.min_capacity}方 ~ ${carEntity?.capacity}方"
          tv_carrier.let { SpanUtil.setTextColorSpanAfter(it, ContextCompat.getColor(context!!, R.color.color_line_title),"容积") }
          ImageLoader.getInstance().dontAnimate().load(carEntity?.img).into(iv_car_img)

          // Clearing first drops the previous vehicle's ticked tags, so buildParams only sees tags
          // of the vehicle now shown.
          carTypeSelectAdapter.data.clear()
          if (carEntity?.tags.isNullOrEmpty()){
               ll_car_type.visibility = View.GONE
          }else{
               ll_car_type.visibility = View.VISIBLE
               carEntity?.tags?.let { carTypeSelectAdapter.data.addAll(it) }
          }
          carTypeSelectAdapter.notifyDataSetChanged()
     }

     private fun showAllCarDialog(){
          // A new dialog is built on each tap; it is not cancelable, so it closes only through the
          // close icon, confirm, or setRecommendData.
          allCarDialog = BottomDialogUtils.showDialog(activity!!, R.layout.dialog_all_car_specification_select)
          allCarDialog?.setCancelable(false)
          val view = allCarDialog?.findViewById<LinearLayout>(R.id.ll_select)
          val imgClose = view?.findViewById<ImageView>(R.id.img_close) as ImageView
          val rlRecommend = view?.findViewById<RelativeLayout>(R.id.rl_recommend) as RelativeLayout
          val rcyAllCarSpecification = view?.findViewById<RecyclerView>(R.id.rcy_all_car_specification) as RecyclerView
          val tvConfirm = view?.findViewById<TextView>(R.id.tv_confirm) as TextView
          imgClose.setOnClickListener {
               allCarDialog?.dismiss()
          }

          rlRecommend.setOnClickListener {
               FreightInfoActivity.start(activity, false,weightRecommend,cargoName,packingTypeName)
          }

          rcyAllCarSpecification.layoutManager = GridLayoutManager(activity,3)
          val itemDecoration = SizeUtils.dp2px(12f)
          rcyAllCarSpecification.addItemDecoration(SpacesItemDecoration(3,itemDecoration,true))
          val layoutParams = rcyAllCarSpecification.layoutParams as LinearLayout.LayoutParams
          // More than 15 vehicles is more than five full rows of three, so the list is capped at
          // 460dp and scrolls; shorter lists wrap their content.
          if (carSpecificationInfoAdapter.data.size > 15){
               layoutParams.height = DensityUtil.dip2px(context, 460f)
          }else{
               layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
          }
          val allCarSpecificationAdapter = AllCarSpecificationAdapter(carSpecificationInfoAdapter.data)
          allCarSpecificationAdapter.setSelectId(carSpecificationInfoAdapter.selectId)
          rcyAllCarSpecification.adapter = allCarSpecificationAdapter
          // Starts as the current grid selection, so confirming without a tap keeps that vehicle.
          var carEntity: CityCarNewEntity? =null
          for (i in 0 until carSpecificationInfoAdapter.data.size){
               if (carSpecificationInfoAdapter.data[i].id == carSpecificationInfoAdapter.selectId){
                    carEntity = carSpecificationInfoAdapter.data[i]
                    break
               }
          }

          // Taps only move the dialog's highlight and the local carEntity; the main grid changes
          // only when the user confirms.
          allCarSpecificationAdapter.setOnItemClickListener { _, _, position ->
               carEntity = allCarSpecificationAdapter.data[position]
               allCarSpecificationAdapter.setSelectId(allCarSpecificationAdapter.data[position].id)
               allCarSpecificationAdapter.notifyDataSetChanged()
          }

          tvConfirm.setOnClickListener {
               // Guards the case where nothing matched selectId and the user confirmed without
               // tapping a vehicle.
               if (carEntity?.id.isNullOrEmpty()){
                    ToastUtils.showShort("请选择车型")
                    return@setOnClickListener
               }
               carSpecificationInfoAdapter.selectId = carEntity?.id
               // If several entries share the id, the last matching index wins.
               for (i in carSpecificationInfoAdapter.data.indices){
                    if (carSpecificationInfoAdapter.data[i].id == carEntity?.id){
                         selectPosition = i
                    }
               }

               carSpecificationInfoAdapter.notifyDataSetChanged()
               setCarInfo(carEntity)
               allCarDialog?.dismiss()
          }
     }

     // Applies a vehicle recommended elsewhere. An empty id is ignored entirely, leaving the
     // freight fields and selection as they were.
     fun setRecommendData(carInfo: CityCarNewEntity?, packingTypeName: String?, freightModelName: String?, weightRecommend: String?){
          if (carInfo?.id.isNullOrEmpty()){
               return
          }

          if (allCarDialog?.isShowing == true){
               allCarDialog?.dismiss()
          }

          this.weightRecommend = weightRecommend
          this.cargoName = freightModelName
          this.packingTypeName = packingTypeName
          // Builds "model(packing、weight吨)", with the weight formatted by NumberUtils.toString.
          this.goodsInfo = "$freightModelName($packingTypeName、${NumberUtils.toString(weightRecommend)}吨)"
          carSpecificationInfoAdapter.selectId = carInfo?.id
          carSpecificationInfoAdapter.notifyDataSetChanged()
          setCarInfo(carInfo)
     }

     fun setAddressInfo(addressBookEntity: CarServiceDeliverAddressEntity) {
          // Only a row tapped earlier and still within range is replaced, and the row keeps its
          // position in the list.
          if (selectAddressPosition != -1 && selectAddressPosition < carServiceDeliverAddressAdapter.data.size){
               // Changing the start address also changes the city used by the picker and by
               // buildParams.
               if (selectAddressPosition == 0){
                    cityId = addressBookEntity.city_id
                    cityName = addressBookEntity.city_name
               }
               carServiceDeliverAddressAdapter.data[selectAddressPosition] = addressBookEntity
               carServiceDeliverAddressAdapter.notifyItemChanged(selectAddressPosition)
          }
     }

     private fun buildParams(): CarCountPriceParams {
          val carCountPriceParams = CarCountPriceParams()
          carCountPriceParams.city_id = cityId
          carCountPriceParams.city_name = cityName
          // vehicle_std is set only when at least one tag is ticked; otherwise it keeps whatever
          // CarCountPriceParams defaults to. A ticked tag with a null label is sent as an empty
          // string.
          if (carTypeSelectAdapter.data.isNotEmpty()){
               val list = ArrayList<String>()
               for (i in carTypeSelectAdapter.data){
                    if (i.is_check){
                         list.add(i.label ?: "")
                    }
               }
               if (list.isNotEmpty()){
                    carCountPriceParams.vehicle_std = list
               }
          }

          // Unnamed rows, such as a blank waypoint, are left out, so addr_info holds two or three
          // addresses in route order.
          val list = ArrayList<CarServiceDeliverAddressEntity>()
          for (i in carServiceDeliverAddressAdapter.data){
               if (!i.name.isNullOrEmpty()){
                    list.add(i)
               }
          }
          carCountPriceParams.addr_info = list
          // Coupon and order-time fields are always sent as these fixed string values.
          carCountPriceParams.coupon_id = "0"
          carCountPriceParams.is_use_coupon = "1"
          carCountPriceParams.order_time = "0"
          return carCountPriceParams
     }
}
