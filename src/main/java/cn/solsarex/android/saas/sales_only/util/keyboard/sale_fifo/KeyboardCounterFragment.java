/*
 * Shows a calculator page where the user types a formula of numbers joined by + and ×, with the
 * total beneath it recomputed on every edit. The host supplies a keyboard helper and a listener,
 * and setTag loads a starting formula with a title for weighing (tag 0) or tare (tag 1). The
 * finish key reports the tag, the raw formula and the formatted sum, and the return label asks the
 * host to go back to the product page. The helper must be set before onViewCreated wires the keys,
 * and the views must exist before setTag is called.
 */
package cn.solsarex.android.saas.sales_only.util.keyboard.sale_fifo;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.solsarex.android.common.util.NumberUtils;
import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.util.CounterValueFilter;
import cn.solsarex.android.saas.sales_only.util.keyboard.KeyboardHelper_Base;

import java.math.BigDecimal;

public class KeyboardCounterFragment extends Fragment {

    private TextView tv_return;
    private TextView tv_title;
    private EditText et_counter;
    private TextView tv_sum;
    private TextView tv_reset;

    private KeyboardHelper_Base helper_base;
    /**
     * Result of the latest count() run, read by the finish key.
     */
    private Double sum = 0.0;

    private Integer tag;
    /**
     * Watcher guard: while false, programmatic setText calls skip the leading-zero trim and the
     * recount.
     */
    private Boolean isTextChangeListener = true;

    public void setKeyboardHelper(KeyboardHelper_Base helper_base) {
        this.helper_base = helper_base;
    }

    /**
     * Writes to tv_title and et_counter, so onCreateView must have run. An empty value shows as
     * "0", and tags other than 0 and 1 keep the previous title. The text is set with the watcher
     * muted, then count() runs once so the sum matches the loaded formula.
     */
    public void setTag(String value, Integer tag) {
        this.tag = tag;
        switch (tag) {
            case 0:
                tv_title.setText("多次称重");
                break;
            case 1:
                tv_title.setText("多次去皮");
                break;
        }
        isTextChangeListener = false;
        et_counter.setText(TextUtils.isEmpty(value) ? "0" : value);
        isTextChangeListener = true;
        count();
    }

    /**
     * Installs key handling only if a helper was set beforehand. The + and × keys append operator
     * characters, and the watcher then recounts.
     */
    private void initKeyboard() {
        if (helper_base != null) {
            helper_base.setOnClickListener(new KeyboardHelper_Base.OnClickListener() {
                @Override
                public void onNext() {

                }

                @Override
                public void onFinish() {
                    if (onClickListener != null) {
                        onClickListener.onConfirm(tag, et_counter.getText().toString(), NumberUtils.toStringDecimal(sum));
                    }
                }

                @Override
                public void onAdd() {
                    et_counter.setText(et_counter.getText() + "+");
                }

                @Override
                public void onSub() {

                }

                @Override
                public void onMul() {
                    et_counter.setText(et_counter.getText() + "×");
                }
            });
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_keyboard_sale_counter, null);
        tv_return = view.findViewById(R.id.tv_return);
        tv_title = view.findViewById(R.id.tv_title);
        et_counter = view.findViewById(R.id.et_counter);
        tv_sum = view.findViewById(R.id.tv_sum);
        tv_reset = view.findViewById(R.id.tv_reset);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tv_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.toProduct();
                }
            }
        });
        et_counter.addTextChangedListener(new TextWatcher() {
            // True when the text was exactly "0" just before this edit, so the first typed
            // character replaces it.
            boolean isZero = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                isZero = "0".equals(s.toString());
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!isTextChangeListener) return;
                // For example "0" becoming "05" is rewritten to "5". The rewrite is muted so it
                // does not re-enter this watcher, and count() below still runs once.
                if (editable.length() > 1 && isZero) {
                    CharSequence charSequence = editable.subSequence(1, editable.length());
                    isTextChangeListener = false;
                    et_counter.setText(charSequence);
                    isTextChangeListener = true;
                }
                count();
            }
        });

        // InputFilter applies to both typed text and setText, so every formula passes through
        // CounterValueFilter.
        InputFilter[] filters = {new CounterValueFilter()};
        et_counter.setFilters(filters);

        // Clearing goes through the watcher, so the sum is recomputed for the empty formula.
        tv_reset.setOnClickListener(v -> et_counter.setText(""));

        initKeyboard();
    }


    /**
     * Called when this page is selected: loads the counter key layout and attaches the keyboard to
     * the formula field.
     */
    public void touch() {
        if (helper_base != null) {
            helper_base.setXml(R.xml.keyboardnumber_counter);
            helper_base.attachTo(et_counter, false);
        }
    }

    /**
     * Splits on + first and then each term on ×, so × binds tighter. For "2×3+1.5" the terms are
     * "2×3" (1×2×3 = 6) and "1.5", for a total of 7.5. Java's split drops trailing empty pieces,
     * so a dangling "2+" or "2×" counts as 2.
     */
    private void count() {
        sum = 0.0;
        String str_counter = et_counter.getText().toString();
        String[] arr = str_counter.split("\\+");
        for (int i = 0; i < arr.length; i++) {
            if (arr[i].contains("×")) {
                Double sub_sum = 1.0;
                String[] newArr = arr[i].split("\\×");
                for (int j = 0; j < newArr.length; j++) {
                    sub_sum *= NumberUtils.toDouble(newArr[j]);
                }
                sum += sub_sum;
            } else {
                sum += NumberUtils.toDouble(arr[i]);

            }
        }

        BigDecimal b = new BigDecimal(sum);
        tv_sum.setText(b.setScale(2, BigDecimal.ROUND_HALF_UP) + "");

        tv_sum.setText(String.valueOf(NumberUtils.toDouble(sum, 2)));
    }

    /**
     * onConfirm carries the tag from setTag, the raw formula text and the sum as a decimal string;
     * toProduct asks to leave this page.
     */
    public interface OnClickListener {
        void onConfirm(Integer tag, String formula, String sum);

        void toProduct();
    }

    public OnClickListener onClickListener = null;

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

}
