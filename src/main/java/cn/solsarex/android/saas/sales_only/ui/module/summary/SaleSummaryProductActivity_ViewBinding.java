/*
 * Binds the seven annotated views of the product sales summary screen to its activity fields and
 * clears them again. Construction performs all lookups at once, and unbind nulls the same fields;
 * a second unbind fails.
 */
package cn.solsarex.android.saas.sales_only.ui.module.summary;

import android.view.View;
import android.widget.RadioButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundTextView;
import cn.solsarex.android.saas.sales_only.ui.widget.RadioGroupWithLayout;

public class SaleSummaryProductActivity_ViewBinding implements Unbinder {
  private SaleSummaryProductActivity target;

  public SaleSummaryProductActivity_ViewBinding(SaleSummaryProductActivity target) {
    // With no source view given, lookups search the whole window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public SaleSummaryProductActivity_ViewBinding(SaleSummaryProductActivity target, View source) {
    this.target = target;

    // Each lookup requires the id to exist in the source view with the named type; the quoted text
    // names the field in ButterKnife's error if it does not.
    target.rg = Utils.findRequiredViewAsType(source, R.id.rg, "field 'rg'", RadioGroupWithLayout.class);
    target.tv_today = Utils.findRequiredViewAsType(source, R.id.tv_today, "field 'tv_today'", RoundTextView.class);
    target.tv_yesterday = Utils.findRequiredViewAsType(source, R.id.tv_yesterday, "field 'tv_yesterday'", RoundTextView.class);
    target.tv_week = Utils.findRequiredViewAsType(source, R.id.tv_week, "field 'tv_week'", RoundTextView.class);
    target.tv_month = Utils.findRequiredViewAsType(source, R.id.tv_month, "field 'tv_month'", RoundTextView.class);
    target.tv_custom = Utils.findRequiredViewAsType(source, R.id.tv_custom, "field 'tv_custom'", RoundTextView.class);
    target.rb_custom = Utils.findRequiredViewAsType(source, R.id.rb_custom, "field 'rb_custom'", RadioButton.class);
  }

  @Override
  public void unbind() {
    SaleSummaryProductActivity target = this.target;
    // Clearing the target first turns any repeated unbind into this IllegalStateException rather
    // than a silent second pass.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Fields are set to null afterwards, so after unbind (called from the activity's onDestroy)
    // the activity no longer holds these views.
    this.target = null;

    target.rg = null;
    target.tv_today = null;
    target.tv_yesterday = null;
    target.tv_week = null;
    target.tv_month = null;
    target.tv_custom = null;
    target.rb_custom = null;
  }
}
