/*
 * Connects the activity's annotated view fields to views in its window and clears them again on
 * unbind. Each lookup is required: a missing id or wrong type throws with the field's name, so the
 * layout must contain all seven views. The decor view is the default search root, and the header
 * fields stay outside this class because they come from the inflated header.
 */
package cn.solsarex.android.saas.sales_only.ui.module.summary;

import android.view.View;
import android.widget.RadioButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundTextView;
import cn.solsarex.android.saas.sales_only.ui.widget.RadioGroupWithLayout;

public class SaleSummaryProductDetailActivity_ViewBinding implements Unbinder {
    /**
     * Cleared in unbind; null afterwards marks the bindings as released.
     */
    private SaleSummaryProductDetailActivity target;

    public SaleSummaryProductDetailActivity_ViewBinding(SaleSummaryProductDetailActivity target) {
        // With no explicit source, the whole window's decor view is searched.
        this(target, target.getWindow().getDecorView());
    }

    public SaleSummaryProductDetailActivity_ViewBinding(SaleSummaryProductDetailActivity target, View source) {
        this.target = target;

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
        SaleSummaryProductDetailActivity target = this.target;
        // A second unbind fails here instead of quietly nulling already cleared fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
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
