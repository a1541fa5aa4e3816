/*
 * Edits the shared good filter held in SaasSalesApp.mGoodSearch. The stored filter prefills the
 * name and ticks the matching categories, and confirm writes a new GoodSearch back before
 * finishing. Leaving without confirm changes nothing in the shared filter.
 */
package cn.solsarex.android.saas.sales_only.ui.module.duomai

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.SaasSalesApp
import cn.solsarex.android.saas.sales_only.entity.duomai.GoodCategory
import cn.solsarex.android.saas.sales_only.entity.duomai.GoodSearch
import cn.solsarex.android.saas.sales_only.service.DuomaiService
import cn.solsarex.android.saas.sales_only.ui.widget.duomai.GoodCategoryAdapter
import cn.solsarex.android.saas.sales_only.util.HttpObserver

import kotlinx.android.synthetic.main.activity_duomai_good_search_filter.*

/**
 * 商品筛选: a name and any number of shop categories. The filter is exchanged through
 * SaasSalesApp.mGoodSearch, as GoodManageActivity expects; confirm stores it there and returns
 * RESULT_OK with an (empty) intent.
 */
class GoodSearchFilterActivity : ToolbarActivity() {

    private val categories = ArrayList<GoodCategory>()
    private val categoryAdapter = GoodCategoryAdapter(categories)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_duomai_good_search_filter)
        setToolbarTitle("筛选")

        // Read once. Reset and category ticks only change the screen until confirm.
        val search = SaasSalesApp.mGoodSearch
        et_good_search_name.setText(search.searchName)
        rv_good_search_category.layoutManager = LinearLayoutManager(this)
        rv_good_search_category.adapter = categoryAdapter
        categoryAdapter.setOnItemClickListener { _, _, position ->
            categories[position].select = !categories[position].select
            categoryAdapter.notifyItemChanged(position)
        }
        tv_good_search_reset.setOnClickListener {
            // Clears the form only; the stored filter keeps its values unless confirm follows.
            et_good_search_name.setText("")
            categories.forEach { it.select = false }
            categoryAdapter.notifyDataSetChanged()
        }
        tv_good_search_confirm.setOnClickListener {
            // A fresh object replaces the old one, and mMarketAttr is carried over unchanged since
            // this screen does not edit it.
            SaasSalesApp.mGoodSearch = GoodSearch().apply {
                // A blank name is stored as null rather than as an empty string.
                searchName = et_good_search_name.text.toString().trim().ifEmpty { null }
                mMarketAttr = search.mMarketAttr
                // Only ticked categories are stored. With none ticked the list is empty, not null.
                categoryList = categories.filter { it.select }.toMutableList()
            }
            // The intent carries no extras; the result lives in mGoodSearch.
            setResult(Activity.RESULT_OK, Intent())
            finish()
        }
        loadCategories(search)
    }

    private fun loadCategories(search: GoodSearch) {
        DuomaiService.getCategoryList()
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<List<GoodCategory>>() {
                override fun onSucceed(t: List<GoodCategory>?) {
                    // Categories from the stored filter are matched by category_id, and the
                    // objects from the server replace them. For example, stored ids [2] tick only
                    // the server row with id 2.
                    val chosen = search.categoryList?.map { it.category_id } ?: emptyList()
                    categories.clear()
                    t?.forEach {
                        it.select = chosen.contains(it.category_id)
                        categories.add(it)
                    }
                    categoryAdapter.notifyDataSetChanged()
                }
            })
    }
}
