/*
 * Edits one good through a form backed by the good field, an image list and a category list. In
 * edit mode the good is fetched first and only then the categories, so each category can be ticked
 * by matching the good's own category ids; in add mode the categories load against an empty
 * GoodItem. Images come from the picture selector through onActivityResult, are uploaded one at a
 * time and are appended on success. Save validates the form, writes it back into good, sends it,
 * posts AddGoodEvent and finishes with RESULT_OK.
 */
package cn.solsarex.android.saas.sales_only.ui.module.duomai

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.duomai.GoodCategory
import cn.solsarex.android.saas.sales_only.entity.duomai.GoodItem
import cn.solsarex.android.saas.sales_only.event.AddGoodEvent
import cn.solsarex.android.saas.sales_only.service.DuomaiService
import cn.solsarex.android.saas.sales_only.ui.widget.duomai.GoodCategoryAdapter
import cn.solsarex.android.saas.sales_only.ui.widget.duomai.UploadImgAdapter
import cn.solsarex.android.saas.sales_only.util.HttpObserver
import cn.solsarex.android.saas.sales_only.util.UploadImageUtils

import com.afollestad.materialdialogs.MaterialDialog
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.PictureConfig

import de.greenrobot.event.EventBus

import kotlinx.android.synthetic.main.activity_duomai_good_edit.*

import okhttp3.ResponseBody

import org.json.JSONObject

import java.io.File

/**
 * 编辑商品: adds a good to the shop (no extras) or edits one (type 1 with product_id and
 * dm_product_id): pictures, name, sold by the piece or by the jin, price, minimum order, sort
 * number, on or off the shelf and its categories (at least one). Saving returns RESULT_OK.
 */
class GoodEditActivity : ToolbarActivity() {

    /**
     * Replaced by the fetched item in edit mode, so its ids and any fields not on the form go back
     * unchanged on save. In add mode it starts empty.
     */
    private var good = GoodItem()
    private val images = ArrayList<GoodItem.Img>()
    private val imgAdapter = UploadImgAdapter(images)
    private val categories = ArrayList<GoodCategory>()
    private val categoryAdapter = GoodCategoryAdapter(categories)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_duomai_good_edit)
        // type 1 means edit. A missing extra defaults to 0, so the screen adds.
        val isEdit = intent.getIntExtra("type", 0) == 1
        setToolbarTitle(if (isEdit) "编辑商品" else "新增商品")

        rv_good_images.layoutManager = GridLayoutManager(this, 4)
        rv_good_images.adapter = imgAdapter
        imgAdapter.setOnItemClickListener { _, _, position -> confirmRemoveImage(position) }
        rv_good_categories.layoutManager = LinearLayoutManager(this)
        rv_good_categories.adapter = categoryAdapter
        categoryAdapter.setOnItemClickListener { _, _, position ->
            categories[position].select = !categories[position].select
            categoryAdapter.notifyItemChanged(position)
        }

        tv_good_image_add.setOnClickListener { UploadImageUtils.showPermissionDialog(this, null, true) }
        tv_good_save.setOnClickListener { save() }
        tv_good_delete.visibility = if (isEdit) View.VISIBLE else View.GONE
        tv_good_delete.setOnClickListener { confirmDelete() }

        // In edit mode the categories are loaded from inside loadGood's success callback, not
        // here.
        if (isEdit) loadGood() else loadCategories()
    }

    private fun loadGood() {
        DuomaiService.getGoodDetail(intent.getStringExtra("dm_product_id"), intent.getStringExtra("product_id"))
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<GoodItem>() {
                override fun onSucceed(t: GoodItem?) {
                    // loadCategories runs even when the item is null, so the category list still
                    // appears with nothing ticked.
                    t?.let { showGood(it) }
                    loadCategories()
                }
            })
    }

    private fun showGood(item: GoodItem) {
        good = item
        et_good_name.setText(item.dm_product_name)
        et_good_price.setText(item.price)
        et_good_starting.setText(item.starting_quantity)
        et_good_sort.setText(item.sort)
        // Only is_fixed "2" checks by weight; every other value, null included, shows by package.
        if (item.is_fixed == "2") rb_good_by_weight.isChecked = true else rb_good_by_package.isChecked = true
        // status "1" is the only off-shelf value, so a null status shows as on sale.
        cb_good_on_sale.isChecked = item.status != "1"
        images.clear()
        item.img_url?.let { images.addAll(it) }
        imgAdapter.notifyDataSetChanged()
    }

    private fun loadCategories() {
        DuomaiService.getCategoryList()
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<List<GoodCategory>>() {
                override fun onSucceed(t: List<GoodCategory>?) {
                    // These are the good's chosen category ids. For example, with ids [3, 7] and a
                    // server list of 3, 5 and 7, rows 3 and 7 start ticked.
                    val chosen = good.category?.map { it.category_id } ?: emptyList()
                    categories.clear()
                    t?.forEach {
                        it.select = chosen.contains(it.category_id)
                        categories.add(it)
                    }
                    categoryAdapter.notifyDataSetChanged()
                }
            })
    }

    private fun save() {
        val name = et_good_name.text.toString().trim()
        val price = et_good_price.text.toString().trim()
        val chosen = categories.filter { it.select }
        when {
            // Checks run in order and only the first failure is shown. Starting quantity and sort
            // may be left empty.
            name.isEmpty() -> ToastUtils.show("请输入商品名称")
            price.isEmpty() -> ToastUtils.show("请输入单价")
            chosen.isEmpty() -> ToastUtils.show("请选择商品分类")
            else -> {
                good.dm_product_name = name
                good.price = price
                good.starting_quantity = et_good_starting.text.toString().trim()
                good.sort = et_good_sort.text.toString().trim()
                // By weight always sends "2". Otherwise "0" and "3" are kept as loaded and
                // anything else becomes "1". For example, a good loaded as "3" and saved by
                // package stays "3", while one loaded as "2" and switched to by package becomes
                // "1".
                good.is_fixed = if (rb_good_by_weight.isChecked) "2" else if (good.is_fixed == "0" || good.is_fixed == "3") good.is_fixed else "1"
                // Unchecked sends "1", matching the check in showGood.
                good.status = if (cb_good_on_sale.isChecked) "0" else "1"
                good.category = chosen
                // The live image list itself is assigned, in its display order.
                good.img_url = images
                DuomaiService.editOrAddGood(good)
                    .compose(ResponseTransformer.transform())
                    .compose(bindUntilDestroy())
                    .subscribe(object : HttpObserver<Any>() {
                        override fun onSucceed(t: Any?) {
                            ToastUtils.show("保存成功")
                            EventBus.getDefault().post(AddGoodEvent())
                            setResult(Activity.RESULT_OK)
                            finish()
                        }

                        // Only the save overrides this HttpObserver hook, and it returns this
                        // activity.
                        override fun showProgressDialog(): Context {
                            return this@GoodEditActivity
                        }
                    })
            }
        }
    }

    private fun confirmDelete() {
        // Uses the ids of the loaded good; the delete button is only visible in edit mode.
        MaterialDialog.Builder(this)
            .content("是否确定删除该商品？")
            .positiveText("删除")
            .negativeText("取消")
            .onPositive { _, _ ->
                DuomaiService.deleteGood(good.product_id, good.dm_product_id)
                    .compose(ResponseTransformer.transform())
                    .compose(bindUntilDestroy())
                    .subscribe(object : HttpObserver<Any>() {
                        override fun onSucceed(t: Any?) {
                            ToastUtils.show("删除成功")
                            // Returns RESULT_OK like a save does, but posts no AddGoodEvent.
                            setResult(Activity.RESULT_OK)
                            finish()
                        }
                    })
            }
            .show()
    }

    private fun confirmRemoveImage(position: Int) {
        // position is the one tapped when the dialog opened.
        MaterialDialog.Builder(this)
            .content("是否删除这张图片？")
            .positiveText("删除")
            .negativeText("取消")
            .onPositive { _, _ ->
                images.removeAt(position)
                imgAdapter.notifyDataSetChanged()
            }
            .show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == PictureConfig.CHOOSE_REQUEST && resultCode == Activity.RESULT_OK) {
            // Only the first picked file is used; if nothing was picked the list is left alone.
            val media = PictureSelector.obtainSelectorList(data).firstOrNull() ?: return
            // Prefers the compressed file, then realPath, then path.
            val path = if (!media.compressPath.isNullOrEmpty()) media.compressPath else media.realPath ?: media.path
            uploadImage(File(path))
        }
    }

    private fun uploadImage(file: File) {
        if (!file.exists()) {
            ToastUtils.show("文件不存在，请修改文件路径")
            return
        }
        // Not passed through ResponseTransformer; the raw body is parsed here as JSON instead.
        DuomaiService.uploadImg(file)
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<ResponseBody>() {
                override fun onSucceed(t: ResponseBody?) {
                    // A null body parses as an empty object, which has no code 100, so it ends in
                    // the default toast.
                    val res = JSONObject(t?.string() ?: "{}")
                    val url = res.optJSONObject("data")?.optString("url")
                    // Success requires code 100 and a non-empty data.url. Otherwise the server's
                    // msg is shown, or "上传失败" when msg is absent.
                    if (res.optInt("code") != 100 || url.isNullOrEmpty()) {
                        ToastUtils.show(res.optString("msg", "上传失败"))
                        return
                    }
                    // Both image fields take the same returned url.
                    images.add(GoodItem.Img().apply {
                        img_url = url
                        img_url_address = url
                    })
                    imgAdapter.notifyDataSetChanged()
                }
            })
    }
}
