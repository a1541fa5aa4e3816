/*
 * Exposes the summary queries of SellSummaryApi as RxJava Flowables: product sales lists and their
 * detail rows, product and category lists, batch lists and a performance summary. Each method gets
 * a Retrofit for SaasSalesApp.BASE_URL from HttpUtils, creates the SellSummaryApi proxy and
 * forwards its arguments in declared order. It then applies RxHelper.ioMainThread() for threading,
 * instead of the explicit subscribeOn/observeOn pair used by the sibling services. Nothing is
 * cached between calls, and a query is sent only when its Flowable is subscribed.
 */
package cn.solsarex.android.saas.sales_only.service

import cn.solsarex.android.common.http.flowable.RxHelper
import cn.solsarex.android.saas.sales_only.SaasSalesApp
import cn.solsarex.android.saas.sales_only.api.SellSummaryApi
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.PerformanceDetailSummaryListEntity
import cn.solsarex.android.saas.sales_only.entity.ProductCategory
import cn.solsarex.android.saas.sales_only.entity.ProductSummary
import cn.solsarex.android.saas.sales_only.entity.ResponseData
import cn.solsarex.android.saas.sales_only.entity.SaleSummaryProductDetailList
import cn.solsarex.android.saas.sales_only.entity.SaleSummaryProductList
import cn.solsarex.android.saas.sales_only.ui.module.summary.CommonBatchInfo
import cn.solsarex.android.saas.sales_only.util.HttpUtils

import io.reactivex.rxjava3.core.Flowable

object SellSummaryService {

    /**
     * 销售明细列表_按商品
     */
    fun getSaleSummaryProductList(
            start: Int,
            limit: Int,
            custom_id: String?,
            warehouse_id: String?,
            product_id: String?,
            cat_id: String?,
            batch_type: String?,
            beginDate: String?,
            endDate: String?
    ): Flowable<ResponseData<SaleSummaryProductList>> {
        // Arguments are positional, so reordering parameters here or in SellSummaryApi swaps
        // String? filters without a compile error. A fixed "0" is added as the last argument, so
        // callers of this method cannot set that value.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL)
                .create(SellSummaryApi::class.java)
                .getSaleSummaryProductList(
                        start,
                        limit,
                        custom_id,
                        warehouse_id,
                        product_id,
                        cat_id,
                        batch_type,
                        beginDate,
                        endDate,
                        "0"
                )
                .compose(RxHelper.ioMainThread())
    }

    /**
     * 销售明细详情
     */
    fun getSaleSummaryProductDetailList(
            start: Int,
            limit: Int,
            agent_sell_id: String?,
            butch_number: String?,
            owner_id: String?,
            order_no: String?,
            trace_no: String?,
            custom_id: String?,
            warehouse_id: String?,
            product_id: String?,
            cat_id: String?,
            batch_type: String?,
            board_id: String?,
            min_amount: String?,
            max_amount: String?,
            beginDate: String?,
            endDate: String?
    ): Flowable<ResponseData<SaleSummaryProductDetailList>> {
        // This call has seventeen positional arguments, fifteen of them nullable Strings, so the
        // compiler cannot catch two swapped filters. Any change must mirror
        // SellSummaryApi.getSaleSummaryProductDetailList exactly. min_amount and max_amount travel
        // as strings and are not parsed or range-checked here.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL)
                .create(SellSummaryApi::class.java)
                .getSaleSummaryProductDetailList(
                        start,
                        limit,
                        agent_sell_id,
                        butch_number,
                        owner_id,
                        order_no,
                        trace_no,
                        custom_id,
                        warehouse_id,
                        product_id,
                        cat_id,
                        batch_type,
                        board_id,
                        min_amount,
                        max_amount,
                        beginDate,
                        endDate
                )
                .compose(RxHelper.ioMainThread())
    }

    /**
     * 商品列表_筛选栏
     */
    fun getProductSelelctList(start: Int,
                              limit: Int,
                              warehouse_id: String?,
                              cat_id: String?,
                              word: String?): Flowable<ResponseData<ListData<ProductSummary>>> {

        // Pages with start and limit and narrows by warehouse, category and search word; null
        // filters are forwarded unchanged.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL)
                .create(SellSummaryApi::class.java)
                .getProductSelelctList(
                        start,
                        limit,
                        warehouse_id,
                        cat_id,
                        word)
                .compose(RxHelper.ioMainThread())
    }

    /**
     * 分类列表
     */
    fun getCategoryList(start: Int,
                        limit: Int): Flowable<ResponseData<ListData<ProductCategory>>> {
        // Paged with start and limit; getCategoryListNew below sends only a search word and no
        // paging values at all.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL)
                .create(SellSummaryApi::class.java)
                .getCategoryList(
                        start,
                        limit
                        )
                .compose(RxHelper.ioMainThread())
    }

    fun getCategoryListNew(
            word: String?
    ): Flowable<ResponseData<ListData<ProductCategory>>> {
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL)
                .create(SellSummaryApi::class.java)
                .getCategoryListNew(word)
                .compose(RxHelper.ioMainThread())
    }

    /**
     * 批号列表接口
     */
    fun getBatchInfoList(word: String): Flowable<ResponseData<ListData<CommonBatchInfo>>> {
        // word is non-null here, unlike the other search words in this object, so callers must
        // supply at least an empty string.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL)
                .create(SellSummaryApi::class.java)
                .getBatchInfoList(word)
                .compose(RxHelper.ioMainThread())
    }

    /**
     * 汇总信息：业务员列表
     */
    fun getPerformanceDetailSummaryList(
            start: Int, limit: Int, custom_ids: String?,
            beginDate: String?,
            endDate: String?
    ): Flowable<ResponseData<PerformanceDetailSummaryListEntity>> {
        // Paged by start and limit, with custom_ids and both dates nullable and passed through
        // unchanged.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL)
                .create(SellSummaryApi::class.java)
                .getPerformanceDetailSummaryList(
                        start,
                        limit,
                        custom_ids,
                        beginDate,
                        endDate
                )
                .compose(RxHelper.ioMainThread())
    }
}
