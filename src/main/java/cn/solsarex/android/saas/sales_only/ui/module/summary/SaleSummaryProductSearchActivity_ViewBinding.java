/*
 * Connects SaleSummaryProductSearchActivity to its layout. Each annotated field receives the view
 * with the matching id, and six views are routed to the activity's onClick through debouncing
 * listeners. The activity creates this binder in onCreate and calls unbind in onDestroy, which
 * clears the fields and detaches the listeners. The binder keeps its own references to the six
 * clickable views so unbind can remove their listeners after the activity's fields are gone.
 */
package cn.solsarex.android.saas.sales_only.ui.module.summary;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundRelativeLayout;

public class SaleSummaryProductSearchActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity; unbind sets it to null, and that null is what marks the bindings as
   * cleared.
   */
  private SaleSummaryProductSearchActivity target;

  /**
   * Kept only so unbind can detach the click listener; the activity field for this view is nulled
   * separately.
   */
  private View llWarehouseView;

  private View llCategoryView;

  private View llProductView;

  private View llCustomView;

  private View resetView;

  private View confirmView;

  /**
   * Binds against the window's decor view, so every id is looked up across the whole content
   * hierarchy.
   */
  public SaleSummaryProductSearchActivity_ViewBinding(SaleSummaryProductSearchActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SaleSummaryProductSearchActivity_ViewBinding(final SaleSummaryProductSearchActivity target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing or the view has another type, so a
    // layout change fails at bind time instead of later.
    target.tv_customer = Utils.findRequiredViewAsType(source, R.id.tv_customer, "field 'tv_customer'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_warehouse, "field 'll_warehouse' and method 'onClick'");
    target.ll_warehouse = Utils.castView(view, R.id.ll_warehouse, "field 'll_warehouse'", LinearLayout.class);
    llWarehouseView = view;
    // DebouncingOnClickListener drops clicks that arrive before the previous click has been
    // processed, so a double tap does not open a picker twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tv_warehouse = Utils.findRequiredViewAsType(source, R.id.tv_warehouse, "field 'tv_warehouse'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_product, "field 'll_product' and method 'onClick'");
    target.ll_product = Utils.castView(view, R.id.ll_product, "field 'll_product'", LinearLayout.class);
    llProductView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tv_product = Utils.findRequiredViewAsType(source, R.id.tv_product, "field 'tv_product'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_category, "field 'll_category' and method 'onClick'");
    target.ll_category = Utils.castView(view, R.id.ll_category, "field 'll_category'", LinearLayout.class);
    llCategoryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tv_category = Utils.findRequiredViewAsType(source, R.id.tv_category, "field 'tv_category'", TextView.class);
    target.ll_batch_type = Utils.findRequiredViewAsType(source, R.id.ll_batch_type, "field 'll_batch_type'", LinearLayout.class);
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
    target.line_custom = Utils.findRequiredView(source, R.id.line_custom, "field 'line_custom'");
    target.line_product_category = Utils.findRequiredView(source, R.id.line_product_category, "field 'line_product_category'");
    // ll_custom, tv_reset and tv_confirm have no activity field; they are looked up only to attach
    // the onClick listener.
    view = Utils.findRequiredView(source, R.id.ll_custom, "method 'onClick'");
    llCustomView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_reset, "method 'onClick'");
    resetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_confirm, "method 'onClick'");
    confirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Must be called at most once; a second call throws because target has already been set to null.
   */
  @Override
  public void unbind() {
    SaleSummaryProductSearchActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_customer = null;
    target.ll_warehouse = null;
    target.tv_warehouse = null;
    target.ll_product = null;
    target.tv_product = null;
    target.ll_category = null;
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
    target.line_custom = null;
    target.line_product_category = null;

    // Listeners are removed before the references are dropped so the views no longer call back
    // into the destroyed activity.
    llWarehouseView.setOnClickListener(null);
    llWarehouseView = null;
    llProductView.setOnClickListener(null);
    llProductView = null;
    llCategoryView.setOnClickListener(null);
    llCategoryView = null;
    llCustomView.setOnClickListener(null);
    llCustomView = null;
    resetView.setOnClickListener(null);
    resetView = null;
    confirmView.setOnClickListener(null);
    confirmView = null;
  }
}
