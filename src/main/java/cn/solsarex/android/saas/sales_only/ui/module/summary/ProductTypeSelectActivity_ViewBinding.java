/*
 * Finds the four type TextViews of ProductTypeSelectActivity, stores them in its fields and routes
 * their clicks to its onClick, then undoes all of this in unbind. Each view is also kept in a
 * field of its own so that unbind can remove its click listener. Clicks pass through
 * DebouncingOnClickListener, which drops rapid repeat taps. A second unbind throws
 * IllegalStateException.
 */
package cn.solsarex.android.saas.sales_only.ui.module.summary;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.solsarex.android.saas.sales_only.R;

public class ProductTypeSelectActivity_ViewBinding implements Unbinder {
    private ProductTypeSelectActivity target;

    private View view7f0a0a1f;
    private View view7f0a0a20;
    private View view7f0a0a21;
    private View view7f0a0a22;

    public ProductTypeSelectActivity_ViewBinding(ProductTypeSelectActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public ProductTypeSelectActivity_ViewBinding(final ProductTypeSelectActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws when the id is absent from the layout. Its message names both
        // the field and the method, so the error shows which binding needed the view.
        view = Utils.findRequiredView(source, R.id.tv_type_0, "field 'tv_type_0' and method 'onClick'");
        // castView checks that the found view is a TextView before it is assigned to the field.
        target.tv_type_0 = Utils.castView(view, R.id.tv_type_0, "field 'tv_type_0'", TextView.class);
        view7f0a0a1f = view;
        // target is final so the anonymous listener can call target.onClick. The clicked view is
        // passed on so that onClick can switch on its id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_type_1, "field 'tv_type_1' and method 'onClick'");
        target.tv_type_1 = Utils.castView(view, R.id.tv_type_1, "field 'tv_type_1'", TextView.class);
        view7f0a0a20 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_type_2, "field 'tv_type_2' and method 'onClick'");
        target.tv_type_2 = Utils.castView(view, R.id.tv_type_2, "field 'tv_type_2'", TextView.class);
        view7f0a0a21 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_type_3, "field 'tv_type_3' and method 'onClick'");
        target.tv_type_3 = Utils.castView(view, R.id.tv_type_3, "field 'tv_type_3'", TextView.class);
        view7f0a0a22 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        ProductTypeSelectActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is nulled before any fields are cleared, so a repeated unbind hits the
        // already-cleared check.
        this.target = null;

        target.tv_type_0 = null;
        target.tv_type_1 = null;
        target.tv_type_2 = null;
        target.tv_type_3 = null;

        // Each listener is removed so the view no longer holds a listener that refers back to the
        // activity.
        view7f0a0a1f.setOnClickListener(null);
        view7f0a0a1f = null;
        view7f0a0a20.setOnClickListener(null);
        view7f0a0a20 = null;
        view7f0a0a21.setOnClickListener(null);
        view7f0a0a21 = null;
        view7f0a0a22.setOnClickListener(null);
        view7f0a0a22 = null;
    }
}
