/*
 * Fills a ShopInfo from a form and sends it with editOrAddShop. In edit mode the stored shop is
 * fetched into info first, so its ids and area survive a save that does not touch them. The area
 * is picked through a chain of dialogs (province, then city, then town), each loaded from
 * AreaService for the previous choice. Only the final town writes the three ids into info. Save
 * checks the required fields, writes them into info and finishes with RESULT_OK.
 */
package cn.solsarex.android.saas.sales_only.ui.module.duomai

import android.app.Activity
import android.content.Context
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.AreaItem
import cn.solsarex.android.saas.sales_only.entity.ResponseData
import cn.solsarex.android.saas.sales_only.entity.duomai.ShopInfo
import cn.solsarex.android.saas.sales_only.service.AreaService
import cn.solsarex.android.saas.sales_only.service.DuomaiService
import cn.solsarex.android.saas.sales_only.ui.widget.duomai.AreaAdapter
import cn.solsarex.android.saas.sales_only.util.HttpObserver

import io.reactivex.rxjava3.core.Flowable

import kotlinx.android.synthetic.main.activity_duomai_shop_setting.*

/**
 * 店铺设置: creates the shop (type 0) or edits it (type 1): name, keeper, phone, area (province,
 * city, town picked in turn), pickup address and description. Saving returns RESULT_OK, on which
 * DuomaiMainActivity reloads the shop.
 */
class ShopSettingActivity : ToolbarActivity() {

    // Kept across the area picker and the form; it starts empty in create mode.
    private var info = ShopInfo()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_duomai_shop_setting)
        val isEdit = intent.getIntExtra("type", 0) == 1
        setToolbarTitle(if (isEdit) "店铺设置" else "创建店铺")
        tv_shop_area.setOnClickListener { pickArea(0, null, ArrayList()) }
        tv_shop_save.setOnClickListener { save() }
        if (isEdit) loadShop()
    }

    private fun loadShop() {
        DuomaiService.getShopInfo()
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<ShopInfo>() {
                override fun onSucceed(t: ShopInfo?) {
                    // A null shop leaves the form empty and info at its default.
                    t ?: return
                    info = t
                    et_shop_name.setText(t.name)
                    et_shop_person.setText(t.person)
                    et_shop_phone.setText(t.phone)
                    et_shop_mention.setText(t.mention_name)
                    et_shop_descript.setText(t.descript)
                    // The area names are not fetched, so an area that is already set only shows
                    // this placeholder.
                    if (!t.town_id.isNullOrEmpty()) tv_shop_area.text = "已设置（点击修改）"
                }
            })
    }

    /**
     * Level 0 lists the provinces, 1 the cities of the chosen province, 2 its towns; the town
     * completes the choice.
     */
    private fun pickArea(level: Int, parentId: String?, chosen: ArrayList<AreaItem>) {
        // Any level above 1 loads towns; a null parent id is sent as an empty string.
        val flowable: Flowable<ResponseData<List<AreaItem>>> = when (level) {
            0 -> AreaService.getProvinceList()
            1 -> AreaService.getCityList(parentId ?: "")
            else -> AreaService.getTownList(parentId ?: "")
        }
        flowable.compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<List<AreaItem>>() {
                override fun onSucceed(t: List<AreaItem>?) {
                    val areas = ArrayList(t ?: emptyList())
                    // An empty level stops the chain with a toast and leaves info as it was.
                    if (areas.isEmpty()) {
                        ToastUtils.show("暂无可选地区")
                        return
                    }
                    val adapter = AreaAdapter(areas)
                    val list = RecyclerView(this@ShopSettingActivity).apply {
                        layoutManager = LinearLayoutManager(this@ShopSettingActivity)
                        this.adapter = adapter
                    }
                    // The title is picked by level, so level must be 0, 1 or 2 here.
                    val dialog = AlertDialog.Builder(this@ShopSettingActivity)
                        .setTitle(arrayOf("选择省份", "选择城市", "选择区县")[level])
                        .setView(list)
                        .setNegativeButton("取消", null)
                        .show()
                    // Each tap closes this dialog before the next one opens. Cancelling any dialog
                    // ends the chain with info untouched.
                    adapter.setOnItemClickListener { _, _, position ->
                        dialog.dismiss()
                        // A copy is made at each step, so the list passed in is never changed.
                        // After the town it holds province, city and town in that order.
                        val next = ArrayList(chosen).apply { add(areas[position]) }
                        if (level < 2) {
                            pickArea(level + 1, areas[position].id, next)
                        } else {
                            info.province_id = next[0].id
                            info.city_id = next[1].id
                            info.town_id = next[2].id
                            // For example, choices P, C and T set the three ids and show "P C T";
                            // a null name adds an empty part.
                            tv_shop_area.text = next.joinToString(" ") { it.name ?: "" }
                        }
                    }
                }
            })
    }

    private fun save() {
        val name = et_shop_name.text.toString().trim()
        val person = et_shop_person.text.toString().trim()
        val phone = et_shop_phone.text.toString().trim()
        val mention = et_shop_mention.text.toString().trim()
        when {
            name.isEmpty() -> ToastUtils.show("请输入店铺名称")
            person.isEmpty() -> ToastUtils.show("请输入联系人")
            phone.isEmpty() -> ToastUtils.show("请输入联系电话")
            // The area counts as set only by town_id, which a finished pick or a loaded shop
            // supplies. Checks run in order and only the first failure is shown.
            info.town_id.isNullOrEmpty() -> ToastUtils.show("请选择所在地区")
            mention.isEmpty() -> ToastUtils.show("请输入提货地址")
            else -> {
                info.name = name
                info.person = person
                info.phone = phone
                info.mention_name = mention
                // The description is optional and is saved even when empty.
                info.descript = et_shop_descript.text.toString().trim()
                DuomaiService.editOrAddShop(info)
                    .compose(ResponseTransformer.transform())
                    .compose(bindUntilDestroy())
                    .subscribe(object : HttpObserver<Any>() {
                        override fun onSucceed(t: Any?) {
                            ToastUtils.show("保存成功")
                            setResult(Activity.RESULT_OK)
                            finish()
                        }

                        // Only the save overrides this HttpObserver hook, and it returns this
                        // activity.
                        override fun showProgressDialog(): Context {
                            return this@ShopSettingActivity
                        }
                    })
            }
        }
    }
}
