/*
 * A panel holding a RecyclerView of customers, a blank area that hides the panel when tapped, and
 * two add controls. setData makes the panel visible, replaces the list contents in place, and caps
 * the list height at four 48dp rows. Item taps and add taps are forwarded to optional listeners.
 * No callback runs when the panel hides.
 */
package cn.solsarex.android.saas.sales_only.ui.view.pop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.solsarex.android.common.util.UiUtils;
import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.entity.Customer;
import cn.solsarex.android.saas.sales_only.ui.widget.CustomerAdapter;

import java.util.ArrayList;
import java.util.List;

public class CustomerListView extends LinearLayout {
    /**
     * This is the same list instance the adapter holds. setData clears and refills it rather than
     * reassigning it, so that the adapter keeps seeing the current data.
     */
    private List<Customer> list = new ArrayList<>();
    private CustomerAdapter adapter = new CustomerAdapter(list);
    private Context mContext;
    private LinearLayout ll_customer;
    private RecyclerView rv_customer;
    private LinearLayout vg_add;
    private TextView tv_add;
    private OnItemClickListener itemClickListener;
    private OnAddClickListener addClickListener;

    public interface OnItemClickListener {
        void OnItemClick(Customer customer);
    }

    public interface OnAddClickListener {
        void OnAddClick();
    }

    public CustomerListView(Context context) {
        this(context, null);
    }

    public CustomerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    private void init() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.widget_popup_spinner, this);
        ll_customer = view.findViewById(R.id.ll_customer);
        rv_customer = view.findViewById(R.id.rv_customer);
        vg_add = view.findViewById(R.id.vg_add);
        tv_add = view.findViewById(R.id.tv_add);
        rv_customer.setLayoutManager(new LinearLayoutManager(mContext));
        rv_customer.setAdapter(adapter);

        // Inflated with no parent and handed to the adapter, which shows it when the list is
        // empty.
        View empty = LayoutInflater.from(mContext).inflate(R.layout.layout_custom_list_empty, null);
        adapter.setEmptyView(empty);
        adapter.setOnItemClickListener((adapter, view1, position) -> {
            if (itemClickListener != null) {
                // The position indexes the shared list directly, which works because the adapter
                // was built on this same list.
                itemClickListener.OnItemClick(list.get(position));
            }
        });

        view.findViewById(R.id.view_blank).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setVisibility(GONE);

            }
        });


        // Both the add container and its text call the same optional callback. A missing listener
        // makes the tap do nothing.
        vg_add.setOnClickListener(v -> {
            if (addClickListener != null) {
                addClickListener.OnAddClick();
            }
        });
        tv_add.setOnClickListener(v -> {
            if (addClickListener != null) {
                addClickListener.OnAddClick();
            }
        });
    }

    public void setData(List<Customer> customers) {
        setVisibility(View.VISIBLE);
        list.clear();
        list.addAll(customers);
        adapter.notifyDataSetChanged();

        // Example: 5 customers set the height to dp2px(48) × 4, so the list scrolls. 4 or fewer
        // customers set it to WRAP_CONTENT.
        if (customers.size() > 4) {
            ((LinearLayout.LayoutParams) rv_customer.getLayoutParams()).height = UiUtils.dp2px(48) * 4;
        } else {
            ((LinearLayout.LayoutParams) rv_customer.getLayoutParams()).height =
                    LinearLayout.LayoutParams.WRAP_CONTENT;
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnAddClickListener(OnAddClickListener listener) {
        this.addClickListener = listener;
    }
}
