/*
 * Fetches the batch, container and owner lists for the shop saved under sp_shop_id and passes each
 * result to the SpinnerPop_Batch that created this presenter. Each request is unwrapped by
 * ResponseTransformer and bound to the hosting activity through its bindUntilDestroy transformer,
 * and it reaches the popup only from onSucceed. The context must be a BaseActivity, since every
 * call casts it.
 */
package cn.solsarex.android.saas.sales_only.ui.view.pop;

import android.content.Context;

import cn.solsarex.android.common.http.flowable.ResponseTransformer;
import cn.solsarex.android.common.ui.activity.BaseActivity;
import cn.solsarex.android.common.util.SpUtils;
import cn.solsarex.android.saas.sales_only.entity.BatchInfo;
import cn.solsarex.android.saas.sales_only.entity.Container;
import cn.solsarex.android.saas.sales_only.entity.ListData;
import cn.solsarex.android.saas.sales_only.entity.OwnerInfo;
import cn.solsarex.android.saas.sales_only.service.StockService_New;
import cn.solsarex.android.saas.sales_only.util.HttpObserver;

import java.util.ArrayList;
import java.util.List;

public class SpinnerPop_Batch_Presenter {

    private Context mContext;
    private SpinnerPop_Batch pop_batch;

    public SpinnerPop_Batch_Presenter(Context mContext, SpinnerPop_Batch pop_batch) {
        this.mContext = mContext;
        this.pop_batch = pop_batch;
    }

    /**
     * The list always starts with a blank BatchInfo, so the grid holds one entry more than the
     * response.
     */
    public void getBatchList() {
        StockService_New.  INSTANCE.get_batch_list( SpUtils.getString("sp_shop_id")).
                compose(ResponseTransformer.transform()).
                compose(((BaseActivity) mContext).bindUntilDestroy()).
                subscribe(new HttpObserver<ListData<BatchInfo>>() {
                    @Override
                    protected void onSucceed(ListData<BatchInfo> data) throws Exception {
                        List<BatchInfo> list = new ArrayList<>();
                        list.add(new BatchInfo("", ""));
                        list.addAll(data.getList_());
                        pop_batch.showBatchListDialog(list);
                    }
                });
    }

    /**
     * owner_id is final and captured, so the callback checks the owner that was requested even if
     * the popup's owner_id changes in the meantime.
     */
    public void getContainerList(final String owner_id) {
        StockService_New.  INSTANCE.get_container_list( SpUtils.getString("sp_shop_id"), owner_id).
                compose(ResponseTransformer.transform()).
                compose(((BaseActivity) mContext).bindUntilDestroy()).
                subscribe(new HttpObserver<ListData<Container>>() {
                    @Override
                    protected void onSucceed(ListData<Container> data) throws Exception {
                        List<Container> list = new ArrayList<>();
                        // Only owner "0" gets a leading blank container: three returned containers
                        // give four entries for owner "0" and three for any other owner.
                        if ("0".equals(owner_id))
                            list.add(new Container("", ""));
                        list.addAll(data.getList_());
                        pop_batch.showContainerListDialog(list);
                    }
                });
    }

    /**
     * Owners are passed on as returned, with no blank entry added.
     */
    public void getOwnerList() {
        StockService_New.  INSTANCE.get_owner_list( SpUtils.getString("sp_shop_id")).
                compose(ResponseTransformer.transform()).
                compose(((BaseActivity) mContext).bindUntilDestroy()).
                subscribe(new HttpObserver<ListData<OwnerInfo>>() {
                    @Override
                    protected void onSucceed(ListData<OwnerInfo> data) throws Exception {
                        List<OwnerInfo> list = new ArrayList<>();
                        list.addAll(data.getList_());
                        pop_batch.showOwnerListDialog(list);
                    }
                });
    }
}
