/*
 * Lets the user confirm a loading or unloading address shown on a map, edit its house number and
 * contact, and hand the address back to the calling screen. start launches it for a result with
 * the address entity, a type and an isLoad flag. initView reads those extras and wires the inputs,
 * then updateView fills the fields and centres the map on the address. Typing a contact name
 * searches customers and offers a picker that fills in name and phone. Confirm validates the
 * input, may save the address through CarService, then returns the edited entity with RESULT_OK.
 */
package cn.solsarex.android.saas.sales_only.ui.module.car_service

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.method.DigitsKeyListener
import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.BaseActivity
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.AddressAddParams
import cn.solsarex.android.saas.sales_only.entity.CarServiceDeliverAddressEntity
import cn.solsarex.android.saas.sales_only.entity.CommonFilterSelectEntity
import cn.solsarex.android.saas.sales_only.entity.Customer
import cn.solsarex.android.saas.sales_only.entity.DefaultAddressEntity
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.service.CarService
import cn.solsarex.android.saas.sales_only.service.CustomerService
import cn.solsarex.android.saas.sales_only.ui.listener.SimpleTextWatcher
import cn.solsarex.android.saas.sales_only.ui.view.dialog.ConfirmCommonDialog
import cn.solsarex.android.saas.sales_only.util.EmojiInputFilter
import cn.solsarex.android.saas.sales_only.util.HttpObserver
import cn.solsarex.android.saas.sales_only.util.PhoneUtil
import cn.solsarex.android.saas.sales_only.ui.view.dialog.BottomSelectDialog
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition
import com.tencent.tencentmap.mapsdk.maps.model.LatLng
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions
import kotlinx.android.synthetic.main.activity_address_map.*

class AddressMapActivity : BaseActivity() {
    // Single working copy of the address: onActivityResult overwrites its fields in place and
    // setIntent returns it. If the extra is absent it stays null, and every ?. read on it yields
    // null.
    private var carServiceDeliverAddressEntity: CarServiceDeliverAddressEntity? = null
    // Only passed on to AddressSelectActivity; nothing else here reads it.
    private var type = 0
    // Chooses loading versus unloading for the button text, marker icon, dialog wording, which
    // default address is checked and the saved type ("1" or "2").
    private var isLoad = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initView, because the synthetic view references resolve
        // against it.
        setContentView(R.layout.activity_address_map)
        initView()
    }

    private fun initView() {
        iv_back.setOnClickListener { finish() }
        // Cast to a nullable type, so a missing extra gives null instead of throwing.
        carServiceDeliverAddressEntity =
            intent.getSerializableExtra("carServiceDeliverAddressEntity") as CarServiceDeliverAddressEntity?
        type = intent.getIntExtra("type", 0)
        isLoad = intent.getBooleanExtra("isLoad", false)
        tv_confirm.text = if (isLoad) "确认发货地址" else "确认收货地址"
        et_house_number.filters = arrayOf(InputFilter.LengthFilter(50), EmojiInputFilter())
        et_contacts_name.filters = arrayOf(InputFilter.LengthFilter(50), EmojiInputFilter())
        et_contacts_phone_no.filters = arrayOf(InputFilter.LengthFilter(20), EmojiInputFilter())
        // This replaces the filter array set just above, so the phone field takes at most 11
        // characters, and the key listener limits it to digits.
        et_contacts_phone_no.filters = arrayOf(InputFilter.LengthFilter(11), EmojiInputFilter())
        et_contacts_phone_no.keyListener = DigitsKeyListener.getInstance("0123456789")
        // Passes the current city along; onActivityResult accepts a result only when its request
        // code is Constant.REQUEST_CODE_SELECT_ADDRESS.
        tv_modify_address.setOnClickListener {
            AddressSelectActivity.start(
                this@AddressMapActivity,
                carServiceDeliverAddressEntity?.city_id,
                carServiceDeliverAddressEntity?.city_name,
                true,
                type,
                isLoad
            )
        }
        // Empty text clears isCheck, so the next click takes the cursor-to-end branch. Non-empty
        // text sets isCheck and searches customers on every change, unless onSearchEnable has been
        // cleared around a setText call made by the code.
        et_contacts_name.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChange(s: CharSequence?) {
                if (s.isNullOrEmpty()) {
                    isCheck = false
                    return
                }
                isCheck = true
                if (onSearchEnable) {
                    getCustomListByName()
                }
            }

        })
        // Clicks alternate between selecting all the text and putting the cursor at the end. In
        // the first branch, setText fires the watcher with search disabled, which sets isCheck to
        // true; the line after flips it to false, so the next click moves the cursor to the end
        // and sets isCheck back to true.
        et_contacts_name.setOnClickListener {
            if (isCheck && !et_contacts_name.text.isNullOrEmpty()) {
                onSearchEnable = false
                et_contacts_name.requestFocus()
                et_contacts_name.setSelectAllOnFocus(true)
                et_contacts_name.setText(et_contacts_name.text)
                et_contacts_name.selectAll()
                onSearchEnable = true
                isCheck = !isCheck
            } else {
                if (!et_contacts_name.text.isNullOrEmpty())
                    et_contacts_name.setSelection(et_contacts_name.length())
                isCheck = !isCheck
            }
        }
        // Pre-checks the save option from is_shop_set; it is unchecked when there is no entity.
        cb_add_address.isChecked = carServiceDeliverAddressEntity?.is_shop_set()?: false

        // Checks run in order: an address name is required, and a phone number is optional but
        // must pass PhoneUtil.isMobileNum when it is filled in.
        tv_confirm.setOnClickListener {
            if (carServiceDeliverAddressEntity?.name.isNullOrEmpty()) {
                ToastUtils.show("请选择地址")
                return@setOnClickListener
            }
            val mobile = et_contacts_phone_no.text
            if (!mobile.isNullOrEmpty()) {
                if (!PhoneUtil.isMobileNum(mobile.toString())) {
                    ToastUtils.show("请输入正确的手机号码")
                    return@setOnClickListener
                }
            }
            // When checked, the address goes to the server before returning; when unchecked, it
            // returns at once with no network call.
            if (cb_add_address.isChecked) {
                getDefaultAddressData()
            } else
                setIntent()
        }
        updateView()
    }

    // Runs once from initView and again after each address picked in onActivityResult, so it
    // redraws everything from the entity.
    private fun updateView() {
        tv_name.text = carServiceDeliverAddressEntity?.name
        tv_address_detail.text = carServiceDeliverAddressEntity?.addr
        et_house_number.setText(carServiceDeliverAddressEntity?.house_number)
        // Search is turned off so that filling in the stored name does not send a customer query.
        onSearchEnable = false
        et_contacts_name.setText(carServiceDeliverAddressEntity?.contacts_name)
        et_contacts_name.selectAll()
        onSearchEnable = true
        et_contacts_phone_no.setText(carServiceDeliverAddressEntity?.contacts_phone_no)

        val convert = mMapView.map
        val mLatitude = NumberUtils.toDouble(carServiceDeliverAddressEntity?.lat_lon?.lat)
        val mLongitude = NumberUtils.toDouble(carServiceDeliverAddressEntity?.lat_lon?.lon)
        val mLatlon = LatLng(mLatitude, mLongitude)
        // Zoom level 18 with no tilt or rotation, centred on the address.
        val position = CameraPosition(mLatlon, 18f, 0.0f, 0.0f)
        convert.moveCamera(CameraUpdateFactory.newCameraPosition(position))
        val descriptor = BitmapDescriptorFactory.fromResource(
            if (isLoad) R.mipmap.ic_location_load_flag else R.mipmap.ic_location_unload_flag

        )
        val markerOption = MarkerOptions(mLatlon)
            .icon(descriptor)
            .draggable(true)
            .flat(true)
            .alpha(0.5f)
            .infoWindowEnable(false)
        // The title is the address name, and it shows in the info window opened below.
        markerOption.title(carServiceDeliverAddressEntity?.name)

        val marker = convert.addMarker(markerOption)
        // The options turned the info window off; it is turned on on the marker itself so that
        // showInfoWindow can display the title.
        marker.isInfoWindowEnable = true
        marker.showInfoWindow()
    }

    // Both answers save the address: the right button saves it as the default (isSet true) and the
    // left one saves it without that.
    private fun showSetDefaultAddressDialog() {
        val s = "是否将该地址设为默认${if (isLoad) "装货" else "卸货"}地址？"
        val dialog = ConfirmCommonDialog.newInstance(13, s)
        dialog.setRightListener(object : ConfirmCommonDialog.RightListener{
            override fun onClick() {
                saveAddress(true)
            }

        })
        dialog.setLeftListener(object : ConfirmCommonDialog.LeftListener{
            override fun onClick() {
               saveAddress(false)
            }

        })
        dialog.show(supportFragmentManager, "defaultAddress")
    }
    private var onSearchEnable = true
    private var isCheck = true

    // Sends the field's current text, so each change searches separately. bindUntilDestroy ties
    // the request to this activity's lifecycle.
    private fun getCustomListByName() {
        CustomerService.getCustomListByName(et_contacts_name.text.toString())
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<ListData<Customer>>() {
                override fun onSucceed(t: ListData<Customer>?) {

                    // With a null or empty list, no dialog appears.
                    if (t?.list.isNullOrEmpty() || t?.list?.size ?: 0 <= 0)
                        return

                    showCustomSelectDialog(t?.list)
                }

            })
    }

    // Each customer maps to one entry, name to name and phone to value, in the same order, so the
    // selected position indexes straight into filterList.
    private fun showCustomSelectDialog(list: ArrayList<Customer>?) {
        val filterList = ArrayList<CommonFilterSelectEntity>()
        if (list != null) {
            for (item in list) {
                val commonFilterSelectEntity = CommonFilterSelectEntity()
                commonFilterSelectEntity.name = item.name
                commonFilterSelectEntity.value = item.phone
                filterList.add(commonFilterSelectEntity)
            }
        }
        val dialog = BottomSelectDialog(this, "选择客户", filterList, "无选择（客户）", true)
        dialog.setListener(object : BottomSelectDialog.Listener {
            override fun onSelect(position: Int) {

                val entity = filterList[position]
                // isCheck is set so the next click selects all. Search is off while the chosen
                // name is written, so it does not trigger another query.
                isCheck = true
                onSearchEnable = false

                et_contacts_name.setText(entity.name)
                et_contacts_name.setSelection(et_contacts_name.length())
                onSearchEnable = true
                et_contacts_phone_no.setText(entity.value)
                dialog.dismiss()
            }
        })

        dialog.setOnDismissListener { }
        dialog.show()
    }


    // Asks for the server's default addresses. If the default for the current direction has no
    // city_id, the user is asked whether to make this address the default; otherwise it is saved
    // as non-default. For example, when isLoad is true and default_shipping_address is null,
    // city_id reads as null, isNullOrEmpty is true, and the dialog opens.
    private fun getDefaultAddressData() {
        CarService.getDefaultAddressData().compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<DefaultAddressEntity>() {
                override fun onSucceed(t: DefaultAddressEntity?) {
                    if (isLoad && t?.default_shipping_address?.city_id.isNullOrEmpty()) {
                        //未设置默认装货地址
                        showSetDefaultAddressDialog()
                        return
                    }
                    if (!isLoad && t?.default_delivery_address?.city_id.isNullOrEmpty()) {
                        //未设置默认卸货地址
                        showSetDefaultAddressDialog()
                        return
                    }
                    saveAddress(false)
                }


            })
    }

    // Location fields come from the entity and contact and house number from the inputs. type is
    // "1" for the default loading address, "2" for the default unloading address and "0" for
    // neither.
    private fun saveAddress(isSet: Boolean) {
        val addressAddParams = AddressAddParams()
        addressAddParams.name = carServiceDeliverAddressEntity?.name
        addressAddParams.addr = carServiceDeliverAddressEntity?.addr
        addressAddParams.city_id = carServiceDeliverAddressEntity?.city_id
        addressAddParams.contacts_name = et_contacts_name.text.toString()
        addressAddParams.contacts_phone_no = et_contacts_phone_no.text.toString()
        addressAddParams.lon = carServiceDeliverAddressEntity?.lat_lon?.lon
        addressAddParams.lat = carServiceDeliverAddressEntity?.lat_lon?.lat
        addressAddParams.city_name = carServiceDeliverAddressEntity?.city_name
        addressAddParams.house_number = et_house_number.text.toString()
        if (isSet)
            addressAddParams.type =if(isLoad) "1" else "2"
        else
            addressAddParams.type = "0"
        CarService.saveAddress(addressAddParams).compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<Any>() {
                // The screen returns only after a successful save; on failure it stays open.
                override fun onSucceed(t: Any?) {
                    setIntent()
                }

                override fun showProgressDialog(): Context {
                    return this@AddressMapActivity
                }
            })
    }

    // Copies the edited fields into the entity before returning it under "addressBookEntity". With
    // a null entity, the extra is null.
    private fun setIntent() {
        val intent = Intent()
        carServiceDeliverAddressEntity?.house_number = et_house_number.text.toString()
        carServiceDeliverAddressEntity?.contacts_name = et_contacts_name.text.toString()
        carServiceDeliverAddressEntity?.contacts_phone_no = et_contacts_phone_no.text.toString()
        intent.putExtra("addressBookEntity", carServiceDeliverAddressEntity)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // data must be non-null because the cast below is non-nullable; a result without the extra
        // would throw there.
        if (requestCode == Constant.REQUEST_CODE_SELECT_ADDRESS && resultCode == Activity.RESULT_OK && data != null) {
            val addressBookEntity =
                data.getSerializableExtra("addressBookEntity") as CarServiceDeliverAddressEntity
            // Fields are copied one by one into the existing entity, so fields not listed here,
            // such as the shop-set flag, keep their values. With a null entity nothing is copied,
            // but updateView still runs.
            carServiceDeliverAddressEntity?.contacts_name = addressBookEntity.contacts_name
            carServiceDeliverAddressEntity?.contacts_phone_no = addressBookEntity.contacts_phone_no
            carServiceDeliverAddressEntity?.name = addressBookEntity.name
            carServiceDeliverAddressEntity?.addr = addressBookEntity.addr
            carServiceDeliverAddressEntity?.city_id = addressBookEntity.city_id
            carServiceDeliverAddressEntity?.lat_lon = addressBookEntity.lat_lon
            carServiceDeliverAddressEntity?.district_name = addressBookEntity.district_name
            carServiceDeliverAddressEntity?.city_name = addressBookEntity.city_name
            carServiceDeliverAddressEntity?.house_number = addressBookEntity.house_number
            updateView()
        }
    }

    companion object {
        /**
         * A null context starts nothing, because of the safe call. The caller receives the result
         * under Constant.REQUEST_CODE_SELECT_ADDRESS_MAP.
         */
        fun start(
            context: Activity?,
            carServiceDeliverAddressEntity: CarServiceDeliverAddressEntity?,
            type: Int,
            isLoad: Boolean
        ) {
            val intent = Intent(context, AddressMapActivity::class.java)
            intent.putExtra("carServiceDeliverAddressEntity", carServiceDeliverAddressEntity)
            intent.putExtra("type", type)
            intent.putExtra("isLoad", isLoad)
            context?.startActivityForResult(
                intent, Constant
                    .REQUEST_CODE_SELECT_ADDRESS_MAP
            )
        }
    }

    // Each lifecycle callback below passes the same event on to the map view, so the map starts,
    // pauses and is released along with the activity.
    override fun onStart() {
        super.onStart()
        mMapView.onStart()
    }

    override fun onStop() {
        super.onStop()
        //MapView生命周期与Activity同步
        mMapView.onStop()
    }

    override fun onResume() {
        super.onResume()
        //在activity执行onResume时执行mapView.onResume ()，实现地图生命周期管理
        mMapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        //在activity执行onPause时执行mapView.onPause ()，实现地图生命周期管理
        mMapView.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        //在activity执行onDestroy时执行mapView.onDestroy()，实现地图生命周期管理
        mMapView.onDestroy()
    }
}
