/*
 * Callback for a successful request that adds a car plate: it shows a success toast, then writes
 * the plate code captured at construction into the activity's tvCarNum view.
 */
package cn.solsarex.android.saas.sales_only.ui.module.order;

import cn.solsarex.android.common.util.ToastUtils;
import cn.solsarex.android.saas.sales_only.util.HttpObserver;

class  SalesDetailActivity$5 extends HttpObserver<Object> {
  final SalesDetailActivity activity;
  final String carCode;

  SalesDetailActivity$5(SalesDetailActivity activity, String carCode) {
    this.activity = activity;
    this.carCode = carCode;
  }
  
  protected void onSucceed(Object paramObject) throws Exception {
    ToastUtils.showShort("车牌添加成功！");
    this.activity.tvCarNum.setText(this.carCode);
  }
}
