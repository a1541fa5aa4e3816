/*
 * Shows the share log of one business type as a sectioned list. onInit reads the "type" extra and
 * sets the title, and onLoad fetches the logs for that type. onLoad flattens them into date
 * headers, each followed by its entries, and ShareLogAdapter renders both row kinds. onLoad
 * depends on the type field that onInit sets. ShareStatisticsHomeActivity starts this screen with
 * type "1", "2" or "3".
 */
package cn.solsarex.android.saas.sales_only.ui.module.share_statistics;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import cn.solsarex.android.common.http.flowable.ResponseTransformer;
import cn.solsarex.android.common.ui.activity.toolbar.PullToRefreshActivity;
import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.entity.ShareLog;
import cn.solsarex.android.saas.sales_only.entity.ShareLogDetailEntity;
import cn.solsarex.android.saas.sales_only.entity.ShareLogDetails;
import cn.solsarex.android.saas.sales_only.service.ShareService;
import cn.solsarex.android.saas.sales_only.util.HttpObserver;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ShareLogDetailsActivity extends PullToRefreshActivity<ShareLogDetailsActivity.ShareLogAdapter, ShareLogDetailEntity> {

    private String type;// 业务类型 1. 销售分享 2. 采购分享 3. 库存分享

    @Override
    protected ShareLogAdapter onCreateAdapter() {
        return new ShareLogAdapter(list);
    }

    @Override
    public void onLoad(boolean isRefresh) {
        ShareService.INSTANCE.getShareLogs(type)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(new HttpObserver<List<ShareLog>>() {
                    @Override
                    protected void onSucceed(List<ShareLog> data) throws Exception {
                        // Rebuilt on every load in a flat order: a header, its entries, then the
                        // next header. Example: two dates with two logs and one log give five
                        // entries: header, index 0, index 1, header, index 0.
                        List<ShareLogDetailEntity> list = new ArrayList<>();
                        if (data != null) {
                            // The refresh indicator is stopped here only when data is non-null;
                            // with null data an empty list is still passed to onLoadSuccess.
                            swipeRefreshLayout.setRefreshing(false);

                            for (int i = 0; i < data.size(); i++) {
                                list.add(new ShareLogDetailEntity(data.get(i).getDate()));

                                if (data.get(i).getList() != null) {
                                    for (int j = 0; j < data.get(i).getList().size(); j++) {
                                        // The index restarts at 0 for each date, and convert shows
                                        // it plus one, so each group is numbered from 1.
                                        data.get(i).getList().get(j).setIndex(j);
                                        list.add(new ShareLogDetailEntity(data.get(i).getList().get(j)));
                                    }
                                }
                            }
                        }

                        onLoadSuccess(list);
                    }

                    @Override
                    protected Context showProgressDialog() {
                        return ShareLogDetailsActivity.this;
                    }
                });
    }

    @Override
    protected int onCreateContentResId() {
        return R.layout.activity_share_statistics_home;
    }

    @Override
    protected void onInit(Bundle savedInstanceState) {
        type = getIntent().getStringExtra("type");

        // A value other than "1", "2" or "3" leaves the toolbar title unchanged.
        if (type.equals("1")) {
            setToolbarTitle("销售分享明细");
        } else if (type.equals("2")) {
            setToolbarTitle("采购分享明细");
        } else if (type.equals("3")) {
            setToolbarTitle("库存分享明细");
        }
    }

    public class ShareLogAdapter extends BaseSectionQuickAdapter<ShareLogDetailEntity, BaseViewHolder> {

        public ShareLogAdapter(List<ShareLogDetailEntity> data) {
            // Two layouts are given: one for date header rows and one for log rows.
            super(R.layout.item_share_log, R.layout.item_share_log_group, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, ShareLogDetailEntity item) {
            TextView tv_index = helper.getView(R.id.tv_index);
            TextView tv_product_names = helper.getView(R.id.tv_product_names);
            TextView tv_share_time = helper.getView(R.id.tv_share_time);
            TextView tv_click_num = helper.getView(R.id.tv_click_num);

            // Only detail rows reach convert, so getShareLogDetail is expected to be non-null
            // here.
            ShareLogDetails shareLogDetail = item.getShareLogDetail();
            tv_index.setText(String.valueOf(shareLogDetail.getIndex() + 1));
            tv_product_names.setText(shareLogDetail.getProduct_names());
            tv_share_time.setText("分享时间： " + shareLogDetail.getShare_time());
            tv_click_num.setText("页面点击次数： " + shareLogDetail.getClick_num());
        }

        @Override
        protected void convertHeader(BaseViewHolder helper, ShareLogDetailEntity item) {
            TextView tv_share_time = helper.getView(R.id.tv_share_time);
            // Header rows show the date string the entry was built from in onLoad.
            tv_share_time.setText(item.getHeader());
        }
    }
}
