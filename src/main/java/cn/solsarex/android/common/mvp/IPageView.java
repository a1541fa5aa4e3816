/*
 * Extends IBaseView with callbacks for showing the state of a page load.
 */
package cn.solsarex.android.common.mvp;

public interface IPageView extends IBaseView {

  void onPageLoading();

  void onPageEmpty();

  void onPageError(int type, String msg);

  void onPageSuccess();

  void onPageComplete();

}
