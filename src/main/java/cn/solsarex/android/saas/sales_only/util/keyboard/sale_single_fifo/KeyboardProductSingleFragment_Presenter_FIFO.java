/*
 * Loads the usual accounts for the FIFO single-product keyboard and hands the list to its fragment
 * to show in a dialog. The request passes through ResponseTransformer and is bound with
 * bindUntilDestroy to the fragment's host activity. onSucceed adds two fixed entries before
 * showing the list.
 */
package cn.solsarex.android.saas.sales_only.util.keyboard.sale_single_fifo;

import cn.solsarex.android.common.http.flowable.ResponseTransformer;
import cn.solsarex.android.common.ui.activity.BaseActivity;
import cn.solsarex.android.saas.sales_only.entity.Account;
import cn.solsarex.android.saas.sales_only.service.SalesOrderService;
import cn.solsarex.android.saas.sales_only.util.HttpObserver;

import java.util.ArrayList;

/**
 * 单数商品键盘（先进先出）
 */
public class KeyboardProductSingleFragment_Presenter_FIFO {
    private KeyboardProductSingleFragment_FIFO fragment;

    public KeyboardProductSingleFragment_Presenter_FIFO(KeyboardProductSingleFragment_FIFO fragment) {
        this.fragment = fragment;
    }

    public void getAccountList() {
        // getActivity() is cast to BaseActivity, so the fragment must be attached to one when this
        // is called.
        SalesOrderService.INSTANCE.getUsuallyAccountList()
                .compose(ResponseTransformer.transform())
                .compose(((BaseActivity) fragment.getActivity()).bindUntilDestroy())
                .subscribe(new HttpObserver<ArrayList<Account>>() {
                    @Override
                    protected void onSucceed(ArrayList<Account> data) throws Exception {
                        // Credit goes first and the multi-account entry last, around the server's
                        // usual accounts.
                        Account accountNone = new Account("", "赊账");
                        accountNone.setAccountTypeId("credit");

                        Account accountMore = new Account("more", "多账户");
                        accountMore.setAccountTypeId("more");

                        // Inserting at index 0 before appending gives the order credit, then the
                        // server's accounts, then multi-account. An empty server list shows just
                        // those two entries.
                        data.add(0, accountNone);
                        data.add(accountMore);

                        fragment.showAccountDialog(data);
                    }
                });
    }
}
