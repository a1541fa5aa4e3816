/*
 * Binds the views of a product-detail search screen for sale summaries to fields of its activity,
 * and sends taps on nine views to that activity's single onClick handler, following ButterKnife's
 * Unbinder contract. Construction looks up each required view under a root view and assigns typed
 * references onto the target. Each clickable view gets a debouncing click listener and is also
 * kept in a private field. unbind clears the activity's fields and detaches every listener, and a
 * second call throws.
 */
package cn.solsarex.android.saas.sales_only.ui.module.summary;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundRelativeLayout;

public class SaleSummaryProductDetailSearchActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind, so it also serves as the flag that says whether
     * bindings are still live.
     */
    private SaleSummaryProductDetailSearchActivity target;

    /**
     * Each of these fields holds a view that was given a click listener, so unbind can detach it
     * later; none is null between construction and unbind.
     */
    private View view2131362639;
    private View view2131362524;
    private View view2131362554;
    private View view2131362717;
    private View view2131362654;
    private View view2131362537;
    private View view2131362517;
    private View view2131364131;
    private View view2131363697;

    public SaleSummaryProductDetailSearchActivity_ViewBinding(SaleSummaryProductDetailSearchActivity target) {
        // Uses the window's decor view as the lookup root, so the activity's layout must already
        // be set when this runs, or the required lookups throw.
        this(target, target.getWindow().getDecorView());
    }

    public SaleSummaryProductDetailSearchActivity_ViewBinding(final SaleSummaryProductDetailSearchActivity target, View source) {
        // Every lookup is required: a missing id or a wrong view type throws mid-construction,
        // leaving fields assigned before that point already set on the target.
        this.target = target;

        // Scratch reference reused for each view that needs a listener, whether or not it also
        // fills a field.
        View view;
        target.et_order_no = Utils.findRequiredViewAsType(source, R.id.et_order_no, "field 'et_order_no'", EditText.class);
        target.et_trace_no = Utils.findRequiredViewAsType(source, R.id.et_trace_no, "field 'et_trace_no'", EditText.class);
        target.tv_customer = Utils.findRequiredViewAsType(source, R.id.tv_customer, "field 'tv_customer'", TextView.class);
        target.tv_warehouse = Utils.findRequiredViewAsType(source, R.id.tv_warehouse, "field 'tv_warehouse'", TextView.class);
        // ll_owner needs both a field and a listener, so it is found once untyped and then cast,
        // keeping the plain View for the listener field below.
        view = Utils.findRequiredView(source, R.id.ll_owner, "field 'll_owner' and method 'onClick'");
        target.ll_owner = Utils.castView(view, R.id.ll_owner, "field 'll_owner'", LinearLayout.class);
        view2131362639 = view;
        // DebouncingOnClickListener ignores a tap that arrives before the previous tap's handling
        // has been posted back, so quick repeated taps on these views reach onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                // Every listener forwards to the same target.onClick, which must tell the views
                // apart by the clicked view's id.
                target.onClick(clicked);
            }
        });
        target.tv_owner = Utils.findRequiredViewAsType(source, R.id.tv_owner, "field 'tv_owner'", TextView.class);
        target.tv_product = Utils.findRequiredViewAsType(source, R.id.tv_product, "field 'tv_product'", TextView.class);
        target.tv_category = Utils.findRequiredViewAsType(source, R.id.tv_category, "field 'tv_category'", TextView.class);
        target.ll_batch_type = Utils.findRequiredViewAsType(source, R.id.ll_batch_type, "field 'll_batch_type'", LinearLayout.class);
        // The four batch-type choices are each bound as a triple of round container, label and
        // icon, in the same order.
        target.rrlBatchTypeAll = Utils.findRequiredViewAsType(source, R.id.rrl_batch_type_all, "field 'rrlBatchTypeAll'", RoundRelativeLayout.class);
        target.tvBatchTypeAll = Utils.findRequiredViewAsType(source, R.id.tv_batch_type_all, "field 'tvBatchTypeAll'", TextView.class);
        target.ivBatchTypeAll = Utils.findRequiredViewAsType(source, R.id.iv_batch_type_all, "field 'ivBatchTypeAll'", ImageView.class);
        target.rrlBatchTypeSelfNoBatch = Utils.findRequiredViewAsType(source, R.id.rrl_batch_type_self_no_batch, "field 'rrlBatchTypeSelfNoBatch'", RoundRelativeLayout.class);
        target.tvBatchTypeSelfNoBatch = Utils.findRequiredViewAsType(source, R.id.tv_batch_type_self_no_batch, "field 'tvBatchTypeSelfNoBatch'", TextView.class);
        target.ivBatchTypeSelfNoBatch = Utils.findRequiredViewAsType(source, R.id.iv_batch_type_self_no_batch, "field 'ivBatchTypeSelfNoBatch'", ImageView.class);
        target.rrlBatchTypeSelfBatch = Utils.findRequiredViewAsType(source, R.id.rrl_batch_type_self_batch, "field 'rrlBatchTypeSelfBatch'", RoundRelativeLayout.class);
        target.tvBatchTypeSelfBatch = Utils.findRequiredViewAsType(source, R.id.tv_batch_type_self_batch, "field 'tvBatchTypeSelfBatch'", TextView.class);
        target.ivBatchTypeSelfBatch = Utils.findRequiredViewAsType(source, R.id.iv_batch_type_self_batch, "field 'ivBatchTypeSelfBatch'", ImageView.class);
        target.rrlBatchTypeAgent = Utils.findRequiredViewAsType(source, R.id.rrl_batch_type_agent, "field 'rrlBatchTypeAgent'", RoundRelativeLayout.class);
        target.tvBatchTypeAgent = Utils.findRequiredViewAsType(source, R.id.tv_batch_type_agent, "field 'tvBatchTypeAgent'", TextView.class);
        target.ivBatchTypeAgent = Utils.findRequiredViewAsType(source, R.id.iv_batch_type_agent, "field 'ivBatchTypeAgent'", ImageView.class);
        target.tv_batch = Utils.findRequiredViewAsType(source, R.id.tv_batch, "field 'tv_batch'", TextView.class);
        // The field ll_board is bound from the id ll_board_number, and lookup error messages name
        // the field ll_board, not the id.
        view = Utils.findRequiredView(source, R.id.ll_board_number, "field 'll_board' and method 'onClick'");
        target.ll_board = Utils.castView(view, R.id.ll_board_number, "field 'll_board'", LinearLayout.class);
        view2131362524 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        target.tv_board_number = Utils.findRequiredViewAsType(source, R.id.tv_board_number, "field 'tv_board_number'", TextView.class);
        target.et_min_amount = Utils.findRequiredViewAsType(source, R.id.et_min_amount, "field 'et_min_amount'", EditText.class);
        target.et_max_amount = Utils.findRequiredViewAsType(source, R.id.et_max_amount, "field 'et_max_amount'", EditText.class);
        // Views bound only for clicks get no field on the activity; their sole reference is the
        // matching private field here.
        view = Utils.findRequiredView(source, 2131362554, "method 'onClick'");
        view2131362554 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, 2131362717, "method 'onClick'");
        view2131362717 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, 2131362654, "method 'onClick'");
        view2131362654 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        // The row with id ll_category only receives clicks, while tv_category above is the
        // separate field that shows the chosen category.
        view = Utils.findRequiredView(source, R.id.ll_category, "method 'onClick'");
        view2131362537 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, 2131362517, "method 'onClick'");
        view2131362517 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, 2131364131, "method 'onClick'");
        view2131364131 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, 2131363697, "method 'onClick'");
        view2131363697 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        // Read into a local so the field can be cleared first, which marks the binding as released
        // before any fields are touched.
        SaleSummaryProductDetailSearchActivity target = this.target;
        // A second unbind call fails here instead of silently nulling fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields lets the views be collected; any later access to them by the activity
        // gets a NullPointerException.
        target.et_order_no = null;
        target.et_trace_no = null;
        target.tv_customer = null;
        target.tv_warehouse = null;
        target.ll_owner = null;
        target.tv_owner = null;
        target.tv_product = null;
        target.tv_category = null;
        target.ll_batch_type = null;
        target.rrlBatchTypeAll = null;
        target.tvBatchTypeAll = null;
        target.ivBatchTypeAll = null;
        target.rrlBatchTypeSelfNoBatch = null;
        target.tvBatchTypeSelfNoBatch = null;
        target.ivBatchTypeSelfNoBatch = null;
        target.rrlBatchTypeSelfBatch = null;
        target.tvBatchTypeSelfBatch = null;
        target.ivBatchTypeSelfBatch = null;
        target.rrlBatchTypeAgent = null;
        target.tvBatchTypeAgent = null;
        target.ivBatchTypeAgent = null;
        target.tv_batch = null;
        target.ll_board = null;
        target.tv_board_number = null;
        target.et_min_amount = null;
        target.et_max_amount = null;

        // Each anonymous listener holds the final target, so removing it from its view breaks that
        // view's reference to the activity; nulling the field drops this object's hold on the
        // view.
        view2131362639.setOnClickListener(null);
        view2131362639 = null;
        view2131362524.setOnClickListener(null);
        view2131362524 = null;
        view2131362554.setOnClickListener(null);
        view2131362554 = null;
        view2131362717.setOnClickListener(null);
        view2131362717 = null;
        view2131362654.setOnClickListener(null);
        view2131362654 = null;
        view2131362537.setOnClickListener(null);
        view2131362537 = null;
        view2131362517.setOnClickListener(null);
        view2131362517 = null;
        view2131364131.setOnClickListener(null);
        view2131364131 = null;
        view2131363697.setOnClickListener(null);
        // After this, none of the nine views keeps a listener from this binding, and every private
        // view field is null.
        view2131363697 = null;
    }
}
