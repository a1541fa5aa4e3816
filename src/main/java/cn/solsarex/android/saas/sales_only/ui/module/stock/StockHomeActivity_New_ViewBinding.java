/*
 * Finds each of the activity's annotated views by id under a root view and assigns it to the
 * matching field, then clears every field again on unbind. The one-argument constructor uses the
 * window's decor view as that root. The quoted field description in each lookup is what the helper
 * puts in its error when an id is missing or has the wrong type.
 */
package cn.solsarex.android.saas.sales_only.ui.module.stock;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.solsarex.android.saas.sales_only.R;

public class StockHomeActivity_New_ViewBinding implements Unbinder {
  private StockHomeActivity_New target;

  public StockHomeActivity_New_ViewBinding(StockHomeActivity_New target) {
    // The window's decor view is the root, so setContentView must already have run when this is
    // built.
    this(target, target.getWindow().getDecorView());
  }

  public StockHomeActivity_New_ViewBinding(StockHomeActivity_New target, View source) {
    this.target = target;

    target.et_search = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'et_search'", EditText.class);
    target.tv_type_count = Utils.findRequiredViewAsType(source, R.id.tv_type_count, "field 'tv_type_count'", TextView.class);
    target.tv_stock_count_title = Utils.findRequiredViewAsType(source, R.id.tv_stock_count_title, "field 'tv_stock_count_title'", TextView.class);
    target.tv_stock_count = Utils.findRequiredViewAsType(source, R.id.tv_stock_count, "field 'tv_stock_count'", TextView.class);
    target.tv_stock_price = Utils.findRequiredViewAsType(source, R.id.tv_stock_price, "field 'tv_stock_price'", TextView.class);
    target.cb_filter = Utils.findRequiredViewAsType(source, R.id.cb_filter, "field 'cb_filter'", CheckBox.class);
    target.cb_cat = Utils.findRequiredViewAsType(source, R.id.cb_cat, "field 'cb_cat'", CheckBox.class);
    target.cb_product_type = Utils.findRequiredViewAsType(source, R.id.cb_product_type, "field 'cb_product_type'", CheckBox.class);
    // This field is a plain View, so it is looked up without a type check.
    target.view_product_type = Utils.findRequiredView(source, R.id.view_product_type, "field 'view_product_type'");
    target.cb_warehouse = Utils.findRequiredViewAsType(source, R.id.cb_warehouse, "field 'cb_warehouse'", CheckBox.class);
    target.cb_batch = Utils.findRequiredViewAsType(source, R.id.cb_batch, "field 'cb_batch'", CheckBox.class);
  }

  @Override
  public void unbind() {
    StockHomeActivity_New target = this.target;
    // The target is checked and then cleared, so only the first unbind succeeds and any later call
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the activity's view references; any use of them after unbind would
    // fail with a null reference.
    target.et_search = null;
    target.tv_type_count = null;
    target.tv_stock_count_title = null;
    target.tv_stock_count = null;
    target.tv_stock_price = null;
    target.cb_filter = null;
    target.cb_cat = null;
    target.cb_product_type = null;
    target.view_product_type = null;
    target.cb_warehouse = null;
    target.cb_batch = null;
  }
}
