/*
 * Sends the stock screen's requests to the stock and sales services and hands each result back to
 * the activity it was built with. Each request runs through ResponseTransformer, is tied to the
 * activity's lifetime with bindUntilDestroy, and is observed with an HttpObserver; the stock,
 * category and warehouse requests also give the activity as the page view. A stock request turns
 * the activity's booleans and product-type label into string codes before sending. Category and
 * warehouse lists get a "全部" entry with an empty id added in front before the activity shows them.
 */
package cn.solsarex.android.saas.sales_only.ui.module.stock;

import cn.solsarex.android.common.http.flowable.ResponseTransformer;
import cn.solsarex.android.common.mvp.IPageView;
import cn.solsarex.android.common.util.SpUtils;
import cn.solsarex.android.saas.sales_only.entity.GoodsCategory;
import cn.solsarex.android.saas.sales_only.entity.ListData;
import cn.solsarex.android.saas.sales_only.entity.StockList_New;
import cn.solsarex.android.saas.sales_only.entity.Warehouse;
import cn.solsarex.android.saas.sales_only.service.SalesOrderService;
import cn.solsarex.android.saas.sales_only.service.StockService_New;
import cn.solsarex.android.saas.sales_only.util.HttpObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * 库存管理  presenter
 */

public class StockHomeActivity_New_Presenter {
    private StockHomeActivity_New activity;

    public StockHomeActivity_New_Presenter(StockHomeActivity_New activity) {
        this.activity = activity;
    }

    public void getStockList(int start, int limit, String product_name, String cat_id, String product_type, String warehouse_id,
                             String batch, String consign_batch, boolean is_stock, boolean is_ban, boolean is_settled, String owner_id) {
        // Each boolean becomes "1" when true and "0" when false.
        String query_stock = is_stock ? "1" : "0";
        String is_ban_flag = is_ban ? "1" : "0";
        String is_settle_flag = is_settled ? "1" : "0";

        // Label to code: "自营非批" gives "1", "自营批" gives "2", "代卖" gives "3"; any other label, "全部"
        // included, leaves the empty string.
        String product_type_str = "";
        switch (product_type) {
            case "自营批":
                product_type_str = "2";
                break;
            case "代卖":
                product_type_str = "3";
                break;
            case "自营非批":
                product_type_str = "1";
                break;
        }

        // The shop id is read from preferences on each call rather than passed in by the activity.
        StockService_New.INSTANCE.get_stock_list(start, limit, product_name, cat_id, product_type_str, warehouse_id,
                batch, consign_batch, SpUtils.getString("sp_shop_id"),
                query_stock, is_ban_flag, is_settle_flag, owner_id)
                .compose(ResponseTransformer.transform())
                .compose(activity.bindUntilDestroy())
                .subscribe(new HttpObserver<StockList_New>() {
                    @Override
                    protected void onSucceed(StockList_New stockList) throws Exception {
                        // The request's start offset is stored on the result before it goes to the
                        // activity's paging code.
                        stockList.setStart(start);
                        activity.showStockList(stockList);
                    }

                    @Override
                    protected IPageView showPageView() {
                        return activity;
                    }
                });
    }

    public void getCatList(String product_name) {
        StockService_New.INSTANCE.get_cat_list(product_name)
                .compose(ResponseTransformer.transform())
                .compose(activity.bindUntilDestroy())
                .subscribe(new HttpObserver<ListData<GoodsCategory>>() {
                    @Override
                    protected void onSucceed(ListData<GoodsCategory> list) throws Exception {
                        // The added entry matches the activity's default category, so picking it
                        // clears the filter and the adapter can mark it as the current choice.
                        List<GoodsCategory> list1 = new ArrayList<>();
                        list1.add(new GoodsCategory("", "全部"));
                        list1.addAll(list.getList_());
                        activity.showCatListDialog(list1);
                    }

                    @Override
                    protected IPageView showPageView() {
                        return activity;
                    }
                });
    }

    public void getWarehouseList() {
        StockService_New.INSTANCE.get_warehouse_list(SpUtils.getString("sp_shop_id"), "1")
                .compose(ResponseTransformer.transform())
                .compose(activity.bindUntilDestroy())
                .subscribe(new HttpObserver<ListData<Warehouse>>() {
                    @Override
                    protected void onSucceed(ListData<Warehouse> list) throws Exception {
                        // Same front entry as for categories, matching the activity's default
                        // warehouse with an empty id.
                        List<Warehouse> list1 = new ArrayList<>();
                        list1.add(new Warehouse("", "全部"));
                        list1.addAll(list.getList_());
                        activity.showWareHouseListDialog(list1);
                    }

                    @Override
                    protected IPageView showPageView() {
                        return activity;
                    }
                });
    }

    /**
     * Records a share click; the result is ignored, and no page view is given, so nothing is shown
     * for this request.
     */
    public void saveClickShare() {
        SalesOrderService.INSTANCE.saveClickShare("3")
                .compose(ResponseTransformer.transform())
                .compose(activity.bindUntilDestroy())
                .subscribe(new HttpObserver<Object>() {
                    @Override
                    protected void onSucceed(Object o) {
                    }
                });
    }
}
