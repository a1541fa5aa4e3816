/*
 * Base fragment on the RxLifecycle fragment lifecycle: onCreateView hands the application to
 * CommonUtils.init before the view is built, and bindUntilDestroy gives a transformer that ends
 * bound streams at this fragment's DESTROY event.
 */
package cn.solsarex.android.common.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.solsarex.android.common.mvp.IBaseView;
import cn.solsarex.android.common.util.CommonUtils;

import com.trello.rxlifecycle4.LifecycleTransformer;
import com.trello.rxlifecycle4.android.FragmentEvent;
import com.trello.rxlifecycle4.components.support.RxFragment;

/**
 * 基础的Fragment
 */

public class BaseFragment extends RxFragment implements IBaseView {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getActivity() must be non-null here, so the fragment has to be attached when its view is
        // created.
        CommonUtils.init(getActivity().getApplication());
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public <T> LifecycleTransformer<T> bindUntilDestroy() {
        return bindUntilEvent(FragmentEvent.DESTROY);
    }


}
