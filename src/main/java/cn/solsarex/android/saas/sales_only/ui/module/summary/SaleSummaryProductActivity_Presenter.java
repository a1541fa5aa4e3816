/*
 * Loads one page of the product sales summary for its activity. It sends selected filter fields to
 * the summary service and binds the request to the activity's lifetime. On success it records the
 * requested start on the result and passes it to the activity for display.
 */
package cn.solsarex.android.saas.sales_only.ui.module.summary;

import cn.solsarex.android.common.http.flowable.ResponseTransformer;
import cn.solsarex.android.common.mvp.IPageView;
import cn.solsarex.android.saas.sales_only.entity.SaleSummaryProductList;
import cn.solsarex.android.saas.sales_only.service.SellSummaryService;
import cn.solsarex.android.saas.sales_only.util.HttpObserver;

public class SaleSummaryProductActivity_Presenter {
    private SaleSummaryProductActivity activity;

    public SaleSummaryProductActivity_Presenter(SaleSummaryProductActivity activity) {
        this.activity = activity;
    }

    /**
     * Only customer, warehouse, product, category, product type and the two dates are sent; board,
     * batch, agent and owner fields on the entity are not part of this request.
     */
    public void getSaleSummaryProductList(int start, int length, SaleSummaryProductSearchEntity searchEntity) {
        SellSummaryService.INSTANCE
                .getSaleSummaryProductList(start,length,searchEntity.customer_id
                        ,searchEntity.warehouse_id,searchEntity.product_id,searchEntity.cat_id
                        ,searchEntity.product_type_id,searchEntity.begin_date,searchEntity.end_date )
                .compose(ResponseTransformer.transform())
                .compose(activity.bindUntilDestroy())
                .subscribe(new HttpObserver<SaleSummaryProductList>() {
                    @Override
                    protected void onSucceed(SaleSummaryProductList data) throws Exception {
                        // Stamping the requested start lets the paging base class tell a first
                        // page from an appended one when onLoadSuccess receives the data.
                        data.setStart(start);
                        activity.showSaleSummaryProductList(data);
                    }

                    @Override
                    protected IPageView showPageView() {
                        // The activity itself serves as the IPageView given to the observer.
                        return activity;
                    }
                });
    }
}
