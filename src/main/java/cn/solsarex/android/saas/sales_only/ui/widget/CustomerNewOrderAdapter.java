/*
 * Lists customers for a new order with a first-letter badge, letter group headers, pin and unpin
 * actions and a swipe menu. Rows with is_star -1 or 1 count as pinned; -1 rows form a leading
 * block with no letter header. A custom_id of "0" marks an entry that cannot be swiped and shows
 * no star. In search mode, set by isSearch, headers depend only on first letters, and the
 * default-customer icon is hidden. Pin taps build a CustomSettingSetParams and pass it to the
 * owning CustomerListActivity. The SectionIndexer methods map letters to rows for a fast-scroll
 * index.
 */
package cn.solsarex.android.saas.sales_only.ui.widget;

import android.view.View;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.entity.CustomSettingSetParams;
import cn.solsarex.android.saas.sales_only.entity.Customer;
import cn.solsarex.android.saas.sales_only.ui.module.order.CustomerListActivity;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.guanaj.easyswipemenulibrary.EasySwipeMenuLayout;

import java.util.List;

public class CustomerNewOrderAdapter extends BaseQuickAdapter<Customer, BaseViewHolder> implements SectionIndexer {

    /**
     * Receives the pin and unpin request built in the tv_top click handler.
     */
    private CustomerListActivity activity;

    public CustomerNewOrderAdapter(CustomerListActivity activity, List<Customer> list) {
        super(R.layout.item_customer_new_order, list);
        this.activity = activity;
    }

    /**
     * Switches header logic to letters only; callers must refresh the list after changing it.
     */
    private boolean isSearch = false;

    public void isSearch(boolean search) {
        isSearch = search;
    }

    @Override
    protected void convert(BaseViewHolder holder, Customer item) {

        EasySwipeMenuLayout easySwipeMenuLayout = holder.getView(R.id.easySwipeMenuLayout);

        holder.setText(R.id.tv_name, item.getName());
        // Uses the first character of the name as the badge, so an empty name throws here.
        holder.setText(R.id.tv_name_first, item.getName().substring(0, 1));
        // The default-customer icon shows only on row 0 outside search, and the letter badge is
        // hidden whenever the icon is visible.
        holder.setGone(R.id.iv_default_customer, holder.getLayoutPosition() != 0 || isSearch);
        if (holder.getView(R.id.iv_default_customer).getVisibility() != View.GONE) {
            holder.setGone(R.id.tv_name_first, true);
        } else {
            holder.setGone(R.id.tv_name_first, false);
        }

        // The "0" entry can be swiped in neither direction, so its pin menu stays unreachable.
        if (item.getCustom_id().equals("0")) {
            easySwipeMenuLayout.setCanLeftSwipe(false);
            easySwipeMenuLayout.setCanRightSwipe(false);
        } else {
            easySwipeMenuLayout.setCanLeftSwipe(true);
            easySwipeMenuLayout.setCanRightSwipe(true);
        }


        // A letter header shows on the first row and wherever the first char differs from the
        // previous row's; other rows show the plain divider line.
        if (isSearch) {
            if (holder.getLayoutPosition() == 0) {
                holder.getView(R.id.view_classify_one).setVisibility(View.VISIBLE);
                holder.getView(R.id.tv_classify).setVisibility(View.VISIBLE);
                holder.setText(R.id.tv_classify, item.getFirstChar().toString());
                holder.getView(R.id.view_line).setVisibility(View.GONE);
            } else if (item.getFirstChar() != getData().get(holder.getLayoutPosition() - 1).getFirstChar()) {
                holder.getView(R.id.tv_classify).setVisibility(View.VISIBLE);
                holder.getView(R.id.view_classify_one).setVisibility(View.VISIBLE);
                holder.setText(R.id.tv_classify, item.getFirstChar().toString());
                holder.getView(R.id.view_line).setVisibility(View.GONE);
            } else {
                holder.getView(R.id.tv_classify).setVisibility(View.GONE);
                holder.getView(R.id.view_classify_one).setVisibility(View.GONE);
                holder.getView(R.id.view_line).setVisibility(View.VISIBLE);
            }
        } else {
            // Rows with is_star -1 never get a letter header; the "0" entry shows only the
            // classify divider view, and other -1 rows show the line.
            if (item.is_star() == -1) {
                if (item.getCustom_id().equals("0")) {
                    holder.getView(R.id.tv_classify).setVisibility(View.GONE);
                    holder.getView(R.id.view_classify_one).setVisibility(View.VISIBLE);
                    holder.getView(R.id.view_line).setVisibility(View.GONE);
                } else {
                    holder.getView(R.id.tv_classify).setVisibility(View.GONE);
                    holder.getView(R.id.view_classify_one).setVisibility(View.GONE);
                    holder.getView(R.id.view_line).setVisibility(View.VISIBLE);
                }

            } else {
                // This reads the row at position minus one, so at position 0 it would index -1;
                // the branch relies on row 0 having is_star -1.
                if (getData().get(holder.getLayoutPosition() - 1).is_star() == -1) {
                    // The first row after the -1 block always opens a letter group, even if its
                    // letter matches the block's last row.
                    holder.getView(R.id.tv_classify).setVisibility(View.VISIBLE);
                    holder.getView(R.id.view_classify_one).setVisibility(View.VISIBLE);
                    holder.setText(R.id.tv_classify, item.getFirstChar().toString());
                    holder.getView(R.id.view_line).setVisibility(View.GONE);
                } else if (item.getFirstChar() != getData().get(holder.getLayoutPosition() - 1).getFirstChar()) {
                    holder.getView(R.id.tv_classify).setVisibility(View.VISIBLE);
                    holder.getView(R.id.view_classify_one).setVisibility(View.VISIBLE);
                    holder.setText(R.id.tv_classify, item.getFirstChar().toString());
                    holder.getView(R.id.view_line).setVisibility(View.GONE);
                } else {
                    holder.getView(R.id.tv_classify).setVisibility(View.GONE);
                    holder.getView(R.id.view_classify_one).setVisibility(View.GONE);
                    holder.getView(R.id.view_line).setVisibility(View.VISIBLE);
                }
            }
        }

        // Pinned rows, is_star -1 or 1, offer unpin and show a star, except the "0" entry, which
        // gets no star.
        if (item.is_star() == -1 || item.is_star() == 1) {
            ((TextView) holder.getView(R.id.tv_top)).setText("取消置顶");
            if (!item.getCustom_id().equals("0")) {
                holder.getView(R.id.iv_star).setVisibility(View.VISIBLE);
            } else {
                holder.getView(R.id.iv_star).setVisibility(View.GONE);

            }
        } else {
            ((TextView) holder.getView(R.id.tv_top)).setText("置顶");
            holder.getView(R.id.iv_star).setVisibility(View.GONE);
        }

        holder.getView(R.id.tv_top).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomSettingSetParams customSettingSetParams = new CustomSettingSetParams();
                // Sends state "0" to unpin a pinned row and "1" to pin any other, always for this
                // single custom_id.
                if (item.is_star() == -1 || item.is_star() == 1) {
                    customSettingSetParams.setState("0");
                } else {
                    customSettingSetParams.setState("1");
                }
                customSettingSetParams.getCustom_ids().add(item.getCustom_id());
                activity.setUsualCustom(customSettingSetParams);

            }
        });

    }

    @Override
    public Object[] getSections() {
        return new Object[0];
    }

    @Override
    public int getPositionForSection(int i) {
        // Scans from index 1, skipping row 0 and every is_star -1 row, and returns the first row
        // whose first char equals i; for example, i = 'B' returns the index of the first unpinned
        // B customer, and -1 if there is none.
        if (!getData().isEmpty()) {
            for (int j = 1; j < getItemCount();j++) {
                Customer sectionBean = getData().get(j);
                if (sectionBean.is_star() != -1) {
                    if (sectionBean.getFirstChar() == i) {
                        return j;
                    }
                }
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int i) {
        // The section number is the first char's code, matching the value getPositionForSection
        // compares against.
        return getData().get(i).getFirstChar();
    }
}
