/*
 * Spreads the search entity's fields into one paged sales detail request, unwraps the response,
 * ties the stream to the activity and hands the page back to it.
 */
package cn.solsarex.android.saas.sales_only.ui.module.summary;

import cn.solsarex.android.common.http.flowable.ResponseTransformer;
import cn.solsarex.android.common.mvp.IPageView;
import cn.solsarex.android.saas.sales_only.entity.SaleSummaryProductDetailList;
import cn.solsarex.android.saas.sales_only.service.SellSummaryService;
import cn.solsarex.android.saas.sales_only.util.HttpObserver;

public class SaleSummaryProductDetailActivity_Presenter {
    /**
     * Set once in the constructor; results and page-state handling both go to this activity.
     */
    private SaleSummaryProductDetailActivity activity;

    public SaleSummaryProductDetailActivity_Presenter(SaleSummaryProductDetailActivity activity) {
        this.activity = activity;
    }

    /**
     * start and rows pass straight through; the filter fields follow in a fixed order that must
     * match the service method's parameters.
     */
    public void getSaleSummaryProductDetailList(int start, int rows,
                                                SaleSummaryProductSearchEntity searchEntity){
        // Unwrapping with ResponseTransformer comes before the activity's bindUntilDestroy
        // transformer, so the lifecycle binding wraps the finished stream.
        SellSummaryService.INSTANCE
                .getSaleSummaryProductDetailList(start,rows,
                        searchEntity.agent_sell_id,
                        searchEntity.batch_number,
                        searchEntity.owner_id,
                        searchEntity.order_no,
                        searchEntity.trace_no,
                        searchEntity.customer_id,
                        searchEntity.warehouse_id,
                        searchEntity.product_id,
                        searchEntity.cat_id,
                        searchEntity.product_type_id,
                        searchEntity.board_id,
                        searchEntity.minAmount,
                        searchEntity.maxAmount,
                        searchEntity.begin_date,
                        searchEntity.end_date)
                .compose(ResponseTransformer.transform())
                .compose(activity.bindUntilDestroy())
                .subscribe(new HttpObserver<SaleSummaryProductDetailList>() {
                    @Override
                    protected void onSucceed(SaleSummaryProductDetailList object) throws Exception {
                        // Stamps the requested start onto the response, so the page offset travels
                        // with the data into the activity's list handling.
                        object.setStart(start);
                        activity.showSaleSummaryProductDeatlList(object);

                    }

                    @Override
                    protected IPageView showPageView() {
                        // Hands the activity to HttpObserver as the page view for request states.
                        return activity;
                    }
                });

    }
}
