/*
 * Gives a BaseQuickAdapter a placeholder view to show when its data is empty, built from a shared
 * layout.
 */
package cn.solsarex.android.saas.sales_only.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.solsarex.android.saas.sales_only.R;

import com.chad.library.adapter.base.BaseQuickAdapter;

public class AdapterUtils {

    public static void bindEmpty(Activity activity, BaseQuickAdapter adapter) {
        // Inflating with a null parent leaves the view without layout params, so they are set on
        // the next line.
        View emptyView = View.inflate(activity, R.layout.layout_empty, null);
        // RecyclerView params with full width and wrapped height let the placeholder span the list
        // width.
        emptyView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        emptyView.setVisibility(View.VISIBLE);
        adapter.setEmptyView(emptyView);
    }
}
