/*
 * Connects BatchSelectActivity's et_search field to the view with id R.id.et_search and clears
 * that field again in unbind. The one-argument constructor looks the view up in the activity's
 * decor view. unbind can succeed only once, because a second call finds target already null and
 * throws IllegalStateException.
 */
package cn.solsarex.android.saas.sales_only.ui.module.summary;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.solsarex.android.saas.sales_only.R;

public class BatchSelectActivity_ViewBinding implements Unbinder {
    private BatchSelectActivity target;

    public BatchSelectActivity_ViewBinding(BatchSelectActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public BatchSelectActivity_ViewBinding(BatchSelectActivity target, View source) {
        this.target = target;

        target.et_search = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'et_search'", EditText.class);
    }

    @Override
    public void unbind() {
        BatchSelectActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.et_search = null;
    }
}
