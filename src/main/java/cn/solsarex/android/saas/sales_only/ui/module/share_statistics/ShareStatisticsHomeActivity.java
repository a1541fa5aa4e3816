/*
 * Shows share statistics in one list. onLoad fetches a single ShareStatistics object and turns it
 * into five fixed summary rows followed by the server's detail list. ShareStatisticsHomeAdapter
 * draws each row according to its view type. The click listener set in onInit opens
 * ShareLogDetailsActivity for the three click-count rows.
 */
package cn.solsarex.android.saas.sales_only.ui.module.share_statistics;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import cn.solsarex.android.common.http.flowable.ResponseTransformer;
import cn.solsarex.android.common.ui.activity.toolbar.PullToRefreshActivity;
import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.entity.ShareStatistics;
import cn.solsarex.android.saas.sales_only.entity.ShareStatisticsDetails;
import cn.solsarex.android.saas.sales_only.service.ShareService;
import cn.solsarex.android.saas.sales_only.util.HttpObserver;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ShareStatisticsHomeActivity extends PullToRefreshActivity<ShareStatisticsHomeActivity.ShareStatisticsHomeAdapter, ShareStatisticsDetails> {

    @Override
    protected ShareStatisticsHomeAdapter onCreateAdapter() {
        return new ShareStatisticsHomeAdapter(ShareStatisticsHomeActivity.this, list);
    }

    @Override
    public void onLoad(boolean isRefresh) {

        ShareService.INSTANCE.getShareStatistics()
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(new HttpObserver<ShareStatistics>() {
                    @Override
                    protected void onSucceed(ShareStatistics data) throws Exception {
                        // The five fixed rows take positions 0 to 4, so server detail entries
                        // start at position 5. The last constructor argument is 0, 1 or 2 for the
                        // three click-count rows and -1 for the other two, matching the cases of
                        // the click switch in onInit.
                        List<ShareStatisticsDetails> list = new ArrayList<>();
                        if (data != null) {
                            list.add(new ShareStatisticsDetails("销售分享页点击次数", data.getSell_num(), 0, 0));
                            list.add(new ShareStatisticsDetails("采购分享页点击次数", data.getBuy_num(), 0, 1));
                            list.add(new ShareStatisticsDetails("库存分享页点击次数", data.getStock_num(), 0, 2));
                            list.add(new ShareStatisticsDetails("申请使用人数", data.getUse_num(), 1, -1));
                            // A heading row with an empty count, placed directly above the detail
                            // entries.
                            list.add(new ShareStatisticsDetails("申请使用明细", "", 2, -1));
                            list.addAll(data.getDetail_list());
                            // onLoadSuccess is only called when data is non-null; a null response
                            // calls nothing here.
                            onLoadSuccess(list);
                        }
                    }

                    @Override
                    protected Context showProgressDialog() {
                        return ShareStatisticsHomeActivity.this;
                    }
                });
    }

    @Override
    protected int onCreateContentResId() {
        return R.layout.activity_share_statistics_home;
    }

    @Override
    protected void onInit(Bundle savedInstanceState) {
        setToolbarTitle("分享统计");

        adapter.setOnItemClickListener((adapter, view, position) -> {
            // Each click-count row maps to the type string ShareLogDetailsActivity uses for its
            // title and request: 0 to "1", 1 to "2", 2 to "3". Any other value, such as -1, is
            // ignored.
            switch (list.get(position).getBusinessType()) {
                case 0:
                    Intent intent0 = new Intent(ShareStatisticsHomeActivity.this, ShareLogDetailsActivity.class);
                    intent0.putExtra("type", "1");
                    startActivity(intent0);
                    break;
                case 1:
                    Intent intent1 = new Intent(ShareStatisticsHomeActivity.this, ShareLogDetailsActivity.class);
                    intent1.putExtra("type", "2");
                    startActivity(intent1);
                    break;
                case 2:
                    Intent intent2 = new Intent(ShareStatisticsHomeActivity.this, ShareLogDetailsActivity.class);
                    intent2.putExtra("type", "3");
                    startActivity(intent2);
                    break;
                default:
                    break;
            }
        });
    }

    public class ShareStatisticsHomeAdapter extends BaseQuickAdapter<ShareStatisticsDetails, BaseViewHolder> {

        private Drawable enterArrow;

        public ShareStatisticsHomeAdapter(Context context, List<ShareStatisticsDetails> data) {
            super(R.layout.item_share_statistics, data);
            // Loaded once per adapter and shared by every row.
            enterArrow = ContextCompat.getDrawable(context, R.mipmap.ic_arrow_right);
            // setCompoundDrawables draws with the drawable's own bounds, so without this call the
            // arrow would have zero size and not appear.
            enterArrow.setBounds(0, 0, enterArrow.getMinimumWidth(), enterArrow.getMinimumHeight());
        }

        @Override
        protected void convert(BaseViewHolder helper, ShareStatisticsDetails item) {
            LinearLayout ll_item_count = helper.getView(R.id.ll_item_count);
            TextView tv_desc = helper.getView(R.id.tv_desc);
            TextView tv_item_count = helper.getView(R.id.tv_item_count);
            TextView tv_item_desc = helper.getView(R.id.tv_item_desc);
            TextView tv_company = helper.getView(R.id.tv_company);
            TextView tv_create_time = helper.getView(R.id.tv_share_time);
            TextView tv_user = helper.getView(R.id.tv_user);
            TextView tv_phone_number = helper.getView(R.id.tv_phone_number);
            TextView tv_address = helper.getView(R.id.tv_address);
            ConstraintLayout cl_item_details = helper.getView(R.id.cl_item_details);

            // Visibility is set for every row, not only when a view is shown, because view holders
            // are reused and would otherwise keep the state of an earlier row. View types 0 and 1
            // show the count, 2 shows the heading text, and 3 shows the detail block.
            ll_item_count.setVisibility(item.getViewType() == 1 || item.getViewType() == 0? View.VISIBLE : View.GONE);
            tv_item_desc.setVisibility(item.getViewType() == 2? View.VISIBLE : View.GONE);
            cl_item_details.setVisibility(item.getViewType() == 3? View.VISIBLE : View.GONE);
            // Only view type 0, the clickable count rows, gets the arrow; passing null clears it
            // on reused views.
            tv_item_count.setCompoundDrawables(null, null, item.getViewType() == 0? enterArrow : null, null);

            // Both description views get the same text; only the visible one shows it.
            tv_item_desc.setText(item.getItemDesc());
            tv_desc.setText(item.getItemDesc());
            tv_item_count.setText(item.getItemCount());
            tv_company.setText(item.getCompany());
            tv_create_time.setText(item.getCreate_time());
            // Label prefixes are added even to rows whose detail block is hidden.
            tv_user.setText("联系人： " + item.getContact());
            tv_phone_number.setText("手机号： " + item.getPhone());
            tv_address.setText("经营地址： " + item.getAddress());
        }
    }

}
