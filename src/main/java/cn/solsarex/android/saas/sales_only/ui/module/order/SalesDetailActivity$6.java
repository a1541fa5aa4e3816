/*
 * Callback for a successful request that removes a car plate. It drops the entry at the captured
 * position from the shared list, switches the adapter out of edit mode and refreshes it, and
 * restores the add and edit controls.
 */
package cn.solsarex.android.saas.sales_only.ui.module.order;

import android.widget.TextView;

import cn.solsarex.android.saas.sales_only.ui.widget.CarCodeSelectAdapter;
import cn.solsarex.android.saas.sales_only.util.HttpObserver;

import java.util.ArrayList;

class  SalesDetailActivity$6 extends HttpObserver<Object> {
  final SalesDetailActivity activity;
  final ArrayList listTemp;
  final int position;
  final CarCodeSelectAdapter adapter;
  final TextView tvAdd;
  final TextView tvDelete;

  SalesDetailActivity$6(SalesDetailActivity activity, ArrayList listTemp, int position, CarCodeSelectAdapter adapter, TextView tvAdd, TextView tvDelete) {
    this.activity = activity;
    this.listTemp = listTemp;
    this.position = position;
    this.adapter = adapter;
    this.tvAdd = tvAdd;
    this.tvDelete = tvDelete;
  }
  
  protected void onSucceed(Object paramObject) throws Exception {
    this.listTemp.remove(this.position);
    this.adapter.set_is_edit_enable(false);
    this.adapter.notifyDataSetChanged();
    // 0 is View.VISIBLE, so the add button shows again and the toggle text goes back to "编辑".
    this.tvAdd.setVisibility(0);
    this.tvDelete.setText("编辑");
    // 8 is View.GONE; once the last plate is removed, the edit toggle is hidden because the list
    // is empty.
    if (this.listTemp.size() <= 0)
      this.tvDelete.setVisibility(8); 
  }
}
