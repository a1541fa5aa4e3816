/*
 * Fills customer debt rows with the name, amount owed and number of owed entries, and wires three
 * taps per row. A tap on the content opens the customer's log detail, a tap on the call area dials
 * the stored phone, and a tap on the box-return label opens the return screen. Each row sits in a
 * swipe-menu layout, and a content tap first closes an open menu rather than navigating. The
 * adapter must be built with a CustomerAmountsActivity, which supplies the shop id and acts as the
 * launch context.
 */
package cn.solsarex.android.saas.sales_only.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.solsarex.android.common.util.SystemActionUtils;
import cn.solsarex.android.common.util.ToastUtils;
import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.entity.Customer;
import cn.solsarex.android.saas.sales_only.ui.module.finance.CustomerAmountsActivity;
import cn.solsarex.android.saas.sales_only.ui.module.finance.detail.CustomLogDetailActivity;
import cn.solsarex.android.saas.sales_only.ui.module.finance.detail.ReturnBoxActivity;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.guanaj.easyswipemenulibrary.EasySwipeMenuLayout;
import com.guanaj.easyswipemenulibrary.State;

import java.util.List;

public class CustomerAmountsAdapter extends BaseQuickAdapter<Customer, BaseViewHolder> implements LoadMoreModule {


    /**
     * Held as the concrete activity so that getshop_id() can be read when the detail screen opens.
     */
    private CustomerAmountsActivity mContext;

    public CustomerAmountsAdapter(Context context,List<Customer> list) {
        super(R.layout.item_list_customer_account, list);
        // Any Context that is not a CustomerAmountsActivity fails here with a ClassCastException.
        mContext = (CustomerAmountsActivity) context;
    }

    @Override
    protected void convert(BaseViewHolder holder, Customer item) {

        EasySwipeMenuLayout easySwipeMenuLayout = holder.getView(R.id.easySwipeMenuLayout);

        TextView tvName = holder.getView(R.id.tv_name);
        TextView tvOwnedAmount = holder.getView(R.id.tv_owned_amount);
        TextView tvOwnedCount = holder.getView(R.id.tv_owned_count);
        LinearLayout llContent = holder.getView(R.id.content);
        LinearLayout llCall = holder.getView(R.id.ll_call);
        TextView tvReturnBox = holder.getView(R.id.tv_box_return);


        tvName.setText(item.getName());
        tvOwnedAmount.setText(String.format("欠款余额:%s", item.getAmount_owed()));
        tvOwnedCount.setText(String.format("欠款笔数：%s", item.getOwedCount()));

        llContent.setOnClickListener(v -> {
            // The swipe state comes from a static cache, so a null value counts as closed; any
            // other non-CLOSE state makes the tap reset this row's layout instead of opening the
            // detail screen.
            if (EasySwipeMenuLayout.getStateCache() != null && !EasySwipeMenuLayout.getStateCache().equals(State.CLOSE)) {
                easySwipeMenuLayout.resetStatus();
            } else {
                CustomLogDetailActivity.Companion.start(mContext, item, mContext.getshop_id(), null);
            }
        });

        // Both branches set visibility because recycled holders keep whatever the previous
        // customer left.
        if (TextUtils.isEmpty(item.getPhone())) {
            llCall.setVisibility(View.GONE);// 号码为空时不可打电话
        } else {
            llCall.setVisibility(View.VISIBLE);// 号码不为空时可打电话
        }

        // The phone is checked again at tap time; a toast is shown when it is empty.
        llCall.setOnClickListener(v -> {
            if (!TextUtils.isEmpty(item.getPhone())) {
                SystemActionUtils.dial(item.getPhone());
            } else {
                ToastUtils.show("号码为空号！");
            }
        });

        tvReturnBox.setOnClickListener(v -> ReturnBoxActivity.Companion.start(mContext, item));


    }
}
