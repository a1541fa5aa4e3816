/*
 * Holds a view and gets its Activity, Application or Fragment by checking whether the view is an
 * Activity or an androidx Fragment; each getter returns null for a view that is neither.
 */
package cn.solsarex.android.common.mvp;

import android.app.Activity;
import android.app.Application;

import androidx.fragment.app.Fragment;

public class BasePresenter<View> {
  protected View view;

  public BasePresenter(View view) {
    this.view = view;
  }

  protected Application getApplication() {
    Application application = null;
    if (view instanceof Activity) {
      application = ((Activity) view).getApplication();
    } else if (view instanceof Fragment) {
      // A Fragment view must be attached here, because the Application is taken from its host
      // activity.
      application = ((Fragment) view).getActivity().getApplication();
    }
    return application;
  }

  protected Activity getActivity() {
    Activity activity = null;
    if (view instanceof Activity) {
      activity = ((Activity) view);
    } else if (view instanceof Fragment) {
      activity = ((Fragment) view).getActivity();
    }
    return activity;
  }

  protected Fragment getFragment() {
    Fragment fragment = null;
    if (view instanceof Fragment) {
      fragment = (Fragment) view;
    }
    return fragment;
  }

}
