/*
 * Fetches data for the single-product keyboard page and hands successful results back to its
 * fragment. The two requests load the account list for the account picker and the product's board
 * list. Each request is transformed, bound to the host activity's lifetime, and reports only
 * successes. The fragment's activity must be a BaseActivity for the cast to work.
 */
package cn.solsarex.android.saas.sales_only.util.keyboard.sale_single;

import cn.solsarex.android.common.http.flowable.ResponseTransformer;
import cn.solsarex.android.common.ui.activity.BaseActivity;
import cn.solsarex.android.common.util.SpUtils;
import cn.solsarex.android.saas.sales_only.entity.Account;
import cn.solsarex.android.saas.sales_only.entity.GoodsItem;
import cn.solsarex.android.saas.sales_only.entity.ProductBoardEntity;
import cn.solsarex.android.saas.sales_only.entity.ShopSetEntity;
import cn.solsarex.android.saas.sales_only.service.SalesOrderService;
import cn.solsarex.android.saas.sales_only.service.StockService;
import cn.solsarex.android.saas.sales_only.util.HttpObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * 单数商品键盘
 */
public class KeyboardProductSingleFragment_Presenter {
    private KeyboardProductSingleFragment fragment;
    public KeyboardProductSingleFragment_Presenter(KeyboardProductSingleFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Wraps the server list with two local options. A credit entry with an empty id goes first,
     * and a "more accounts" entry goes last. Example: server [A, B] becomes [credit, A, B, more]
     * before the dialog opens.
     */
    public void getAccountList() {
        SalesOrderService.INSTANCE.getUsuallyAccountList()
                .compose(ResponseTransformer.transform())
                .compose(((BaseActivity)fragment.getActivity()).bindUntilDestroy())
                .subscribe(new HttpObserver<ArrayList<Account>>() {
                    @Override
                    protected void onSucceed(ArrayList<Account> data) throws Exception {
                        Account accountNone = new Account("", "赊账");
                        accountNone.setAccountTypeId("credit");

                        Account accountMore = new Account("more", "多账户");
                        accountMore.setAccountTypeId("more");

                        data.add(0, accountNone);
                        data.add(accountMore);

                        fragment.showAccountDialog(data);
                    }
                });
    }

    void getBoardListData(GoodsItem good, String distributeId, boolean isSwitch, String sell_type) {
        // The close flag is "1" only when the stored shop setting no_batch_cancel_stock is "1".
        // Otherwise it is null.
        String close = "1".equals(SpUtils.get("sp_shop_settings", ShopSetEntity.class).getNo_batch_cancel_stock()) ? "1" : null;
        // Agent goods are queried by container number; other goods by batch number.
        new StockService().getProductBoardList(good.getAgent_sell_id(), good.isAgent() ? good.getContainer_no() : good.getBatch_number()
                , distributeId, good.getProduct_id(), sell_type, 1, close)
                .compose(ResponseTransformer.transform())
                .compose(((BaseActivity)fragment.getActivity()).bindUntilDestroy())
                .subscribe(new HttpObserver<List<ProductBoardEntity>>() {
                    @Override
                    protected void onSucceed(List<ProductBoardEntity> data) throws Exception {
                        // A null list is ignored. isSwitch is passed through unchanged to the
                        // board popup.
                        if (data != null) {
                            fragment.showBoardSelectPop(isSwitch, data);
                        }
                    }
                });
    }

}
