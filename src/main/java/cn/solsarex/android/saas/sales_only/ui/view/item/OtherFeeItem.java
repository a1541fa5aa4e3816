/*
 * Shows one extra-fee row: a PaymentType's name and an amount field limited by a two-digit
 * FloorValueFilter. The name and the amount are set separately, through setData and setAmount.
 * Callers attach the touch listener and the text watcher.
 */
package cn.solsarex.android.saas.sales_only.ui.view.item;

import android.content.Context;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.solsarex.android.common.util.NumberUtils;
import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.entity.PaymentType;
import cn.solsarex.android.saas.sales_only.util.FloorValueFilter;

public class OtherFeeItem extends LinearLayout {
    private View vg_root;
    private TextView tv_name;
    private EditText et_amount;

    public OtherFeeItem(Context context) {
        this(context, null);
    }

    public OtherFeeItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        View view = LayoutInflater.from(context).inflate(R.layout.item_rv_other_fee, this);
        vg_root = view.findViewById(R.id.vg_root);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        et_amount = (EditText) view.findViewById(R.id.et_amount);

        et_amount.setFilters(new InputFilter[]{new FloorValueFilter().setDigits(2)});
    }

    public void setData(PaymentType data) {
        tv_name.setText(data.getName());
    }

    /**
     * Writes only amounts that parse above zero, so "0" or a negative value leaves the field
     * unchanged. A write triggers any TextWatcher already attached.
     */
    public void setAmount(String amount) {
        if (NumberUtils.toDouble(amount) > 0) {
            et_amount.setText(amount);
        }
    }

    /**
     * Only the inner root view receives the listener. The call does not reach super.
     */
    public void setOnTouchListener(OnTouchListener l) {
        vg_root.setOnTouchListener(l);
    }

    public void addTextChangedListener(TextWatcher watcher) {
        et_amount.addTextChangedListener(watcher);
    }

}
