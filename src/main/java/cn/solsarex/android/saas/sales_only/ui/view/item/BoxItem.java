/*
 * Shows one plastic box as a row of a name label and an editable count, built by inflating a
 * layout into this LinearLayout. setData fills both fields from a PlasticBox. Callers attach their
 * own touch listener and text watcher.
 */
package cn.solsarex.android.saas.sales_only.ui.view.item;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.entity.PlasticBox;

public class BoxItem extends LinearLayout {
    private View vg_root;
    private TextView tv_name;
    private EditText et_number;

    public BoxItem(Context context) {
        this(context, null);
    }

    public BoxItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        View view = LayoutInflater.from(context).inflate(R.layout.item_key_board_plastic_basket, this);
        vg_root = view.findViewById(R.id.vg_root);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        et_number = (EditText) view.findViewById(R.id.et_number);
    }

    public void setData(PlasticBox data) {
        tv_name.setText(data.getName());
        // The count goes straight into the EditText, so any TextWatcher already attached through
        // addTextChangedListener fires for this programmatic change too.
        et_number.setText(data.getCount());
    }

    /**
     * Sets the listener on this view and on the inner root, so touches landing on either one reach
     * the same callback.
     */
    @Override
    public void setOnTouchListener(OnTouchListener l) {
        super.setOnTouchListener(l);
        vg_root.setOnTouchListener(l);
    }

    public void addTextChangedListener(TextWatcher watcher) {
        et_number.addTextChangedListener(watcher);
    }
}
