/*
 * Provides a screen for adding a new delivery address or editing an existing one, depending on
 * whether an "addressId" extra arrives. The location part is held in addressBookEntity, which can
 * come from the address picker results, the server's address-parse response or the loaded detail.
 * updateView copies that entity into the views, and saveAddress reads the typed fields plus the
 * entity's city, coordinates and district to post an add or update request. Two flags shape the
 * contact-name field: onSearchEnable silences the customer search while code sets the name, and
 * isCheck alternates what a tap on the field does.
 */
package cn.solsarex.android.saas.sales_only.ui.module.car_service

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.text.method.DigitsKeyListener
import android.view.View.GONE
import android.view.View.VISIBLE

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.CommonUtils
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.AddressAddParams
import cn.solsarex.android.saas.sales_only.entity.AddressDistinguishEntity
import cn.solsarex.android.saas.sales_only.entity.CarServiceDeliverAddressEntity
import cn.solsarex.android.saas.sales_only.entity.Customer
import cn.solsarex.android.saas.sales_only.entity.LatLonEntity
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.service.CarService
import cn.solsarex.android.saas.sales_only.service.CustomerService
import cn.solsarex.android.saas.sales_only.ui.listener.SimpleTextWatcher
import cn.solsarex.android.saas.sales_only.ui.module.customer.ContactListActivity
import cn.solsarex.android.saas.sales_only.ui.view.pop.CustomSearchPopListView
import cn.solsarex.android.saas.sales_only.util.EmojiInputFilter
import cn.solsarex.android.saas.sales_only.util.HttpObserver
import cn.solsarex.android.saas.sales_only.util.PhoneUtil
import cn.solsarex.android.saas.sales_only.util.SpanUtil

import com.blankj.utilcode.util.SizeUtils

import kotlinx.android.synthetic.main.activity_address_add.*

class AddressAddActivity : ToolbarActivity() {

    // Current location data; saveAddress takes city_id, lat_lon, city_name, district_name and
    // house_number from here, so while it is null those params are all null.
    private var addressBookEntity: CarServiceDeliverAddressEntity? = null
    // Null or empty means add mode; a value picks the edit title, triggers the detail load and
    // makes saveAddress call updateAddress with this id.
    private var addressId: String? = null

    // Flipped on every tap of the name field to alternate between select-all and cursor-to-end;
    // set false when the name is cleared and true after a popup pick.
    private var isCheck: Boolean = true
    // The name watcher only queries customers while this is true; each programmatic setText on the
    // name turns it off for that call, so filling the field does not reopen the popup.
    private var onSearchEnable: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_address_add)

        initView()
    }

    private fun initView() {

        addressId = intent.getStringExtra("addressId")
        setToolbarTitle(if (addressId.isNullOrEmpty()) "添加地址" else "编辑地址")

        // Note and name are capped at 100 characters and the phone at 11, and the phone accepts
        // only the digits 0-9; the address text has no length cap.
        et_note.filters = arrayOf(InputFilter.LengthFilter(100), EmojiInputFilter())
        et_contacts_name.filters = arrayOf(InputFilter.LengthFilter(100), EmojiInputFilter())
        et_address_info.filters = arrayOf(EmojiInputFilter())
        et_contacts_phone_no.filters = arrayOf(InputFilter.LengthFilter(11), EmojiInputFilter())
        et_contacts_phone_no.keyListener = DigitsKeyListener.getInstance("0123456789")

        if (addressId != null) {
            getAddressBookDetail()
        }

        // Colours the asterisk in the address label red, matching the save check that the address
        // name must not be empty.
        SpanUtil.setTextColorSpan(tv_address_label, Color.parseColor("#ff0000"), "*")

        // Opens the address picker seeded with the city id and name stored in SpUtils; the chosen
        // entity comes back through onActivityResult.
        rl_address.setOnClickListener {
            AddressSelectActivity.start(this@AddressAddActivity,
                    SpUtils.getString("sp_car_city_id"),
                    SpUtils.getString("sp_car_city_name"), false, 2, false)
        }

        // Opens the contact list; a chosen contact's name and phone extras are applied in
        // onActivityResult.
        rl_mail_list.setOnClickListener {
            ContactListActivity.start(this@AddressAddActivity, 3)
        }

        // Tapping the popup view itself dismisses it.
        pop_custom.setOnClickListener {
            if (pop_custom.visibility == VISIBLE) {
                pop_custom.visibility = GONE
            }
        }

        // Filling the name with search off stops the watcher from querying again for the name just
        // chosen, and isCheck = true makes the next tap select the whole name.
        pop_custom.setOnItemClickListener(object : CustomSearchPopListView.OnItemClickListener {
            override fun onItemClick(custom: Customer) {
                pop_custom.visibility = GONE
                isCheck = true
                onSearchEnable = false
                et_contacts_name.setText(custom?.name)
                et_contacts_name.setSelection(et_contacts_name.length())
                onSearchEnable = true
                et_contacts_phone_no.setText(custom?.phone)
            }
        })

        // Every change triggers a separate customer query on the full text; clearing the field
        // hides the popup and resets isCheck so the next tap takes the cursor-to-end branch.
        et_contacts_name.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChange(s: CharSequence?) {
                if (s.isNullOrEmpty()) {
                    isCheck = false
                    pop_custom.visibility = GONE
                } else {
                    isCheck = true
                    if (onSearchEnable)
                        getCustomListByName()
                }
            }
        })

        // Taps alternate between selecting the whole name and moving the cursor to its end
        et_contacts_name.setOnClickListener {
            // Re-setting the same text with search off makes select-all-on-focus apply without a
            // query. Example: with "Li" in the field, the first tap selects all and sets isCheck
            // false, and the second tap moves the cursor to the end and sets it true again.
            if (isCheck && !et_contacts_name.text.isNullOrEmpty()) {
                onSearchEnable = false
                et_contacts_name.requestFocus()
                et_contacts_name.setSelectAllOnFocus(true)
                et_contacts_name.setText(et_contacts_name.text)
                et_contacts_name.selectAll()
                onSearchEnable = true
                isCheck = !isCheck
            } else {
                if (!et_contacts_name.text.isNullOrEmpty()) {
                    et_contacts_name.setSelection(et_contacts_name.length())
                }
                isCheck = !isCheck
            }
        }

        // Empty input shows only the paste button; any text swaps it for the clear and recognise
        // buttons.
        et_address_info.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s.isNullOrEmpty()) {
                    tv_clear.visibility = GONE
                    tv_distinguish.visibility = GONE
                    tv_paste.visibility = VISIBLE
                } else {
                    tv_clear.visibility = VISIBLE
                    tv_distinguish.visibility = VISIBLE
                    tv_paste.visibility = GONE
                }

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

        // Keeps load and unload mutually exclusive while allowing neither; the uncheck fires the
        // other listener with isChecked false, so it does not loop.
        cb_load.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked && cb_unload.isChecked) {
                cb_unload.isChecked = false
            }
        }

        cb_unload.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked && cb_load.isChecked) {
                cb_load.isChecked = false
            }
        }


        // Clearing to null runs the watcher's empty branch, which brings the paste button back.
        tv_clear.setOnClickListener {
            et_address_info.setText(null)
        }

        tv_distinguish.setOnClickListener {
            if (et_address_info.text.isNullOrEmpty()) {
                ToastUtils.show("识别地址不能为空")
            } else {
                distinguishAddress()
            }
        }

        // Pasted text passes through the same watcher, which switches the buttons.
        tv_paste.setOnClickListener {
            et_address_info.setText(CommonUtils.pasteToResult(this@AddressAddActivity))
        }

        // The address name is required; the phone is optional, but a non-empty one must pass
        // PhoneUtil.isMobileNum before saving.
        tv_save.setOnClickListener {
            if (tv_address_name.text.isNullOrEmpty()) {
                ToastUtils.show("地址不能为空")
            } else if (!et_contacts_phone_no.text.isNullOrEmpty() &&
                    !PhoneUtil.isMobileNum(et_contacts_phone_no.text.toString())) {
                ToastUtils.show("请输入正确的手机号码")
            } else {
                saveAddress()
            }

        }

    }

    // Overwrites note, contact name and phone with the entity's values even when they are null, so
    // applying a picked address also replaces contact fields typed earlier.
    private fun updateView() {
        addressBookEntity?.let {
            tv_address_name.text = it.name
            if (it.addr.isNullOrEmpty()) {
                tv_address_detail.visibility = GONE
                // Nulling the text makes saveAddress send an empty addr instead of a stale one
                // from an earlier entity.
                tv_address_detail.text = null
            } else {
                tv_address_detail.visibility = VISIBLE
                tv_address_detail.text = it.addr
            }
            et_note.setText(it.remark)
            onSearchEnable = false
            et_contacts_name.setText(it.contacts_name)
            et_contacts_name.setSelection(et_contacts_name.length())
            // selectAll runs after the cursor move, so the loaded name ends up fully selected.
            et_contacts_name.selectAll()
            onSearchEnable = true
            et_contacts_phone_no.setText(it.contacts_phone_no)
        }
    }

    // Sends the raw pasted text to the parse service and merges the result into the current
    // entity, creating one if none exists. In edit mode, fields the parse does not set, such as id
    // and house_number, are kept.
    private fun distinguishAddress() {
        CarService.addressParse(et_address_info.text.toString())
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<AddressDistinguishEntity>() {
                    override fun showProgressDialog(): Context {
                        return this@AddressAddActivity
                    }

                    override fun onSucceed(t: AddressDistinguishEntity?) {
                        t?.let {

                            if (addressBookEntity == null) {
                                addressBookEntity = CarServiceDeliverAddressEntity()
                            }

                            addressBookEntity?.contacts_name = it.name
                            addressBookEntity?.contacts_phone_no = it.phone
                            // Only the first candidate address is used; an empty or null list
                            // clears every location field, so the save check then fails on the
                            // empty name.
                            it.address_list.let {
                                if (it.isNullOrEmpty()) {
                                    addressBookEntity?.name = null
                                    addressBookEntity?.addr = null
                                    addressBookEntity?.city_id = null
                                    addressBookEntity?.lat_lon = null
                                    addressBookEntity?.district_name = null
                                    addressBookEntity?.city_name = null
                                } else {
                                    addressBookEntity?.name = it[0].name
                                    addressBookEntity?.addr = it[0].addr
                                    addressBookEntity?.city_id = it[0].city_id
                                    addressBookEntity?.lat_lon = it[0].lat_lon
                                    addressBookEntity?.district_name = it[0].district_name
                                    addressBookEntity?.city_name = it[0].city_name
                                }
                            }

                            updateView()
                        }
                    }
                })
    }

    // Loads the saved address for addressId and makes it the current entity, then checks the load
    // or unload box from its type.
    private fun getAddressBookDetail() {
        CarService.getAddressBookDetail(addressId)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<CarServiceDeliverAddressEntity>() {
                    override fun showProgressDialog(): Context {
                        return this@AddressAddActivity
                    }

                    override fun onSucceed(t: CarServiceDeliverAddressEntity?) {
                        t?.let {
                            // The detail returns flat lat and lon, but saveAddress reads
                            // coordinates from lat_lon, so they are wrapped here.
                            it.lat_lon = LatLonEntity().apply {
                                lat = t.lat
                                lon = t.lon
                            }

                            addressBookEntity = it
                            updateView()
                            // A type of "1" checks load and "2" checks unload; any other value
                            // leaves both boxes unchecked.
                            when (it.type) {
                                "1" -> cb_load.isChecked = true
                                "2" -> cb_unload.isChecked = true
                            }
                        }
                    }
                })
    }

    // Shows matching customers under the form when the list is non-empty, otherwise hides the
    // popup; responses may arrive out of order relative to keystrokes.
    private fun getCustomListByName() {
        CustomerService.getCustomListByName(et_contacts_name.text.toString())
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<ListData<Customer>>() {
                    override fun onSucceed(listData: ListData<Customer>?) {
                        if (!listData?.list.isNullOrEmpty()) {
                            pop_custom.visibility = VISIBLE
                            // The top padding pushes the list below the address row and note
                            // block. Example: 114dp at 3x density is 342px, and with rows of 150px
                            // and 120px the padding is 612px.
                            pop_custom.setPadding(0, SizeUtils.dp2px(114F) + rl_address.height + ll_note.height, 0, 0)
                            pop_custom.setData(listData?.list)
                        } else {
                            pop_custom.visibility = GONE
                        }
                    }
                })
    }

    // Builds the request from the current views plus the entity's location fields. Type is "1" for
    // load, "2" for unload and "0" for neither.
    private fun saveAddress(): Unit {
        val params = AddressAddParams()
        params.name = tv_address_name.text.toString()
        params.addr = tv_address_detail.text.toString()
        params.city_id = addressBookEntity?.city_id
        params.contacts_name = et_contacts_name.text.toString()
        params.contacts_phone_no = et_contacts_phone_no.text.toString()
        params.lon = addressBookEntity?.lat_lon?.lon
        params.lat = addressBookEntity?.lat_lon?.lat
        params.city_name = addressBookEntity?.city_name
        params.district_name = addressBookEntity?.district_name
        params.house_number = addressBookEntity?.house_number
        params.remark = et_note.text.toString()
        when {
            cb_load.isChecked -> params.type = "1"
            cb_unload.isChecked -> params.type = "2"
            else -> params.type = "0"
        }

        // The if-else yields the save or the update Observable, and the chained transformers apply
        // to whichever was chosen.
        if (addressId.isNullOrEmpty()) {
            CarService.saveAddress(params)
        } else {
            params.id = addressId
            CarService.updateAddress(params)
        }.compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<Any>() {
                    override fun showProgressDialog(): Context {
                        return this@AddressAddActivity
                    }

                    override fun onSucceed(t: Any?) {
                        // The add or edit message depends on whether the current entity has an id,
                        // not on addressId.
                        ToastUtils.show(if (addressBookEntity?.id.isNullOrEmpty()) "添加成功" else "编辑成功")
                        finish()
                    }
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Non-OK results return here, so the resultCode checks inside the branches are always true
        // once reached.
        if (resultCode != Activity.RESULT_OK) return

        when (requestCode) {
            Constant.REQUEST_CODE_CONTACT_LIST_ADD -> {
                val name = data?.getStringExtra("name")
                val phone = data?.getStringExtra("phone")

                // Search is off while the picked contact's name is set, so choosing from contacts
                // does not open the customer popup.
                onSearchEnable = false
                et_contacts_name.setText(name)
                et_contacts_name.setSelection(et_contacts_name.length())
                onSearchEnable = true
                et_contacts_phone_no.setText(phone)
            }

            Constant.REQUEST_CODE_SELECT_ADDRESS -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // Replaces the whole entity, dropping fields from a loaded detail, such as id
                    // and type, in favour of the picker's; a missing extra makes the non-null cast
                    // throw.
                    addressBookEntity = data.getSerializableExtra("addressBookEntity") as CarServiceDeliverAddressEntity
                    updateView()
                }
            }

            // Map selection is handled the same way as list selection.
            Constant.REQUEST_CODE_SELECT_ADDRESS_MAP -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    addressBookEntity = data.getSerializableExtra("addressBookEntity") as CarServiceDeliverAddressEntity
                    updateView()
                }
            }
        }
    }

    companion object {
        /**
         * Omitting addressId opens the screen in add mode. The screen is launched for a result
         * under REQUEST_CODE_SELECT_ADDRESS_ADD, and a null context launches nothing.
         */
        fun start(context: Activity?, addressId: String? = null) {
            val intent = Intent(context, AddressAddActivity::class.java).apply {
                putExtra("addressId", addressId)
            }
            context?.startActivityForResult(intent, Constant.REQUEST_CODE_SELECT_ADDRESS_ADD)
        }
    }
}
