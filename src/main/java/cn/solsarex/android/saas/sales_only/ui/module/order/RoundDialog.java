/*
 * Shows a bottom sheet with a custom numeric keyboard where the user enters either a goods
 * discount or an amount rounded off the order, and returns the result in a Bundle. newInstance
 * packs the amounts, the precision choice and the mode into arguments. onCreate unpacks them,
 * onCreateView builds the keyboard around the layout, and onViewCreated sets the input filters,
 * the prefilled value and closing on an outside touch. Confirming stores a Bundle holding
 * "roundAmount" and then dismisses, so onDismiss passes that Bundle to the listener; closing any
 * other way passes whatever data already holds, which is null unless dismiss(Bundle) ran first.
 */
package cn.solsarex.android.saas.sales_only.ui.module.order;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import cn.solsarex.android.common.util.NumberUtils;
import cn.solsarex.android.common.util.ToastUtils;
import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.util.FloorValueFilter;
import cn.solsarex.android.saas.sales_only.util.GoodUtil;
import cn.solsarex.android.saas.sales_only.util.IntegerValueFilter;

import com.chhd.customkeyboard.BottomDialog;
import com.chhd.customkeyboard.CustomKeyboardView;

public class RoundDialog extends DialogFragment {

    /**
     * Result given to the listener on dismissal; it is set by dismiss(Bundle), so a dialog closed
     * by touching outside reports null here.
     */
    protected Bundle data;
    protected CustomKeyboardView keyboardView;

    boolean isDiscount; //是否为商品优惠，否则为抹零
    EditText etRound; //优惠或者抹零金额
    TextView tvTotalReceivableAmount; //商品合计或者本单金额
    private double totalReceivableAmount; //商品合计或者本单金额
    private double goodAmount; //商品合计金额，只读
    private double discountAmount; //需要显示之前输入的金额到UI上
    private int precisionType; //优惠进来的，需要根据对应的精度选项去过滤
    private OnDismissListener onDismissListener;

    public interface OnDismissListener {
        void onDismiss(Bundle data);
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    public static RoundDialog newInstance(boolean isDiscount, int precisionType, double totalReceivableAmount, double goodAmount, double discountAmount) {
        RoundDialog dialog = new RoundDialog();
        Bundle bundle = new Bundle();
        bundle.putDouble("totalReceivableAmount", totalReceivableAmount);
        bundle.putDouble("goodAmount", goodAmount);
        bundle.putDouble("discountAmount", discountAmount);
        bundle.putInt("precisionType", precisionType);
        bundle.putBoolean("isDiscount", isDiscount);
        dialog.setArguments(bundle);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        //BottomDialog 宽度全屏展示
        return new BottomDialog(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        keyboardView = new CustomKeyboardView(getActivity());
        keyboardView.setFill(true);
        keyboardView.setContainerView(R.layout.dialog_collect_money_round);
        keyboardView.setOnKeyClickListener(new CustomKeyboardView.OnKeyClickListener() {
            @Override
            public void onOkClick(CustomKeyboardView view) {
                // In discount mode the entered value must be strictly below the goods total. With
                // goodAmount 50, entering 50 shows a toast and keeps the dialog open, while 49.99
                // is accepted. Round-off mode skips this check entirely.
                if (RoundDialog.this.isDiscount && NumberUtils.toDouble(etRound) >= goodAmount) {
                    String showMsg = "商品优惠金额只能小于商品合计金额";
                    ToastUtils.showShort(showMsg);
                } else {
                    Bundle data = new Bundle();
                    data.putDouble("roundAmount", NumberUtils.toDouble(NumberUtils.toDouble(etRound), 2));
                    dismiss(data);
                }
            }

            @Override
            public void onTabClick(CustomKeyboardView view, EditText editText) {

            }
        });
        return keyboardView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //可以直接使用getArguments(), 此处是读取额外参数
        totalReceivableAmount = getArguments().getDouble("totalReceivableAmount");
        goodAmount = getArguments().getDouble("goodAmount");
        discountAmount = getArguments().getDouble("discountAmount");
        precisionType = getArguments().getInt("precisionType");
        isDiscount = getArguments().getBoolean("isDiscount", false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        etRound = view.findViewById(R.id.et_round);
        tvTotalReceivableAmount = view.findViewById(R.id.tv_total_receivable_amount);
        TextView textView = view.findViewById(R.id.tv_title);
        textView.setText(this.isDiscount ? "优惠" : "抹零");
        if (this.isDiscount) {
            // precisionType selects the filter: 0 gives FloorValueFilter with 2 digits, 1 gives
            // FloorValueFilter with 1 digit, and any other value gives IntegerValueFilter.
            InputFilter[] filters = precisionType == 0 ? new InputFilter[]{new FloorValueFilter().setDigits(2)} : precisionType == 1 ? new InputFilter[]{new FloorValueFilter().setDigits(1)} : new InputFilter[]{new IntegerValueFilter()};
            etRound.setFilters(filters);
            // A zero amount leaves the field empty rather than prefilled with 0.
            if (this.discountAmount != 0) {
                //需要根据精度，进行数字处理一下
                String discountStr = "" + this.discountAmount;
                String value = GoodUtil.getDiscountValue(precisionType, discountStr);
                etRound.setText(value);
                // The cursor is moved to the end so further keys append to the prefilled value.
                etRound.setSelection(etRound.length());
            }
        } else {
            InputFilter[] filters = new InputFilter[]{new FloorValueFilter().setDigits(2)};
            etRound.setFilters(filters);
            if (this.discountAmount != 0) {
                etRound.setText(NumberUtils.toString(discountAmount, 2));
                etRound.setSelection(etRound.length());
            }
        }
        String beanContentString = this.isDiscount ? "商品合计(元)：" : "本单金额(元)：";
        tvTotalReceivableAmount.setText(beanContentString + NumberUtils.toString(totalReceivableAmount, 2));

        View clickOut = view.findViewById(R.id.fl_container);
        // ACTION_DOWN on the outer container closes the dialog without setting data. Returning
        // false lets the touch continue to other handlers.
        clickOut.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                setDismiss();
            }
            return false;
        });
    }

    /**
     * The result is stored before closing so that onDismiss, which runs as part of the dismissal,
     * can hand it to the listener.
     */
    public void dismiss(Bundle data) {
        this.data = data;
        setDismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The listener is optional, and data may be null when the dialog was closed without
        // confirming.
        if (onDismissListener != null) {
            onDismissListener.onDismiss(data);
        }
    }

    private void setDismiss() {
        // Skips dismiss() when there is no dialog or it is already hidden, so a repeated outside
        // touch or confirm does not dismiss twice.
        if (getDialog() != null && getDialog().isShowing()) {
            dismiss();
        }
    }
}
