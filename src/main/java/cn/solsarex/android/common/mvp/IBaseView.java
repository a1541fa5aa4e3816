/*
 * Lets a view supply an RxLifecycle transformer that ends streams at onDestroy.
 */
package cn.solsarex.android.common.mvp;

import com.trello.rxlifecycle4.LifecycleTransformer;

public interface IBaseView {

  /**
   * 绑定生命周期直到onDestroy
   *
   * @return 返回具体治理了生命周期后的数据
   */
  <T> LifecycleTransformer<T> bindUntilDestroy();

}
