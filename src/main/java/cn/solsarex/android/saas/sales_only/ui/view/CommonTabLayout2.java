/*
 * Adds nothing to CommonTabLayout: each constructor forwards its arguments, so all drawing,
 * attributes and listeners are the superclass's.
 */
package cn.solsarex.android.saas.sales_only.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.flyco.tablayout.CommonTabLayout;

/**
 * The tab bar of the batch picker; a plain FlycoTabLayout CommonTabLayout under the name its
 * layout uses.
 */
public class CommonTabLayout2 extends CommonTabLayout {

    public CommonTabLayout2(Context context) {
        super(context);
    }

    public CommonTabLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonTabLayout2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
