/*
 * Runs a counter keyboard page where the user builds an expression of numbers joined by "+" and
 * "×"; each edit recomputes the total and shows it. setKeyboardHelper must be called before
 * onViewCreated so that key presses get wired, and setTag needs the views found in onCreateView.
 * The tag picks the title and is handed back, with the raw text and the total, to the
 * OnClickListener when the keyboard's finish key is pressed; the return button asks the listener
 * to go back to the product page.
 */
package cn.solsarex.android.saas.sales_only.util.keyboard.sale_single;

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

public class KeyboardCounterSingleFragment extends Fragment {


    private KeyboardHelper_Base helper_base;
    private TextView tv_return, tv_title, tv_sum;
    private EditText et_counter;
    private TextView tv_reset;
    /**
     * Selected mode, 0 or 1 as handled in setTag; it is passed back unchanged in onConfirm.
     */
    private Integer tag;
    private Double sum = 0d;
    /**
     * Guard that is off while the code itself rewrites the text, so the watcher skips its
     * zero-stripping and recount.
     */
    private Boolean isTextChangeListener = true;

    public void setKeyboardHelper(KeyboardHelper_Base helper) {
        this.helper_base = helper;
    }

    public void setTag(String num, Integer tag) {
        this.tag = tag;
        switch (tag) {
            case 0:
                tv_title.setText("多次称重");
                break;
            case 1:
                tv_title.setText("多次去皮");
                break;
        }
        // Loading the preset text with the guard off keeps the watcher from stripping a leading
        // zero, so count() is then run directly; empty input is shown as "0".
        isTextChangeListener = false;
        et_counter.setText(TextUtils.isEmpty(num) ? "0" : num);
        isTextChangeListener = true;
        count();
    }

    private void initKeyboard() {
        if (helper_base != null) {
            helper_base.setOnClickListener(new KeyboardHelper_Base.OnClickListener() {
                @Override
                public void onAdd() {
                    // Appends an operator; the resulting text change reruns count() through the
                    // watcher.
                    et_counter.setText(et_counter.getText() + "+");
                }

                @Override
                public void onSub() {

                }

                @Override
                public void onMul() {
                    et_counter.setText(et_counter.getText() + "×");
                }

                @Override
                public void onNext() {

                }

                @Override
                public void onFinish() {
                    if (onClickListener != null) {
                        // Reports the tag, the raw expression and the last computed sum as text.
                        onClickListener.onConfirm(tag, et_counter.getText().toString(), NumberUtils.toStringDecimal(sum));
                    }
                }
            });
        }
    }

    @Nullable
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
            boolean isZero = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                isZero = "0".equals(s.toString());
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!isTextChangeListener) {
                    return;
                }
                // Drops a placeholder zero once typing extends it, e.g. "0" plus "5" gives "05",
                // which is rewritten to "5"; the guard stops the rewrite from re-entering this
                // block.
                if (s.length() > 1 && isZero) {
                    CharSequence subSequence = s.subSequence(1, s.length());
                    isTextChangeListener = false;
                    et_counter.setText(subSequence);
                    isTextChangeListener = true;
                }
                count();
            }
        });

        InputFilter filter = new CounterValueFilter();
        et_counter.setFilters(new InputFilter[]{filter});


        tv_reset.setOnClickListener(view1 -> {
            // Clearing also passes through the watcher, so the total is recomputed.
            et_counter.setText("");
        });

        initKeyboard();
    }

    /**
     * Loads the counter key layout and binds the helper's keyboard to the counter field; does
     * nothing if no helper was set.
     */
    public void touch() {
        if (helper_base != null) {
            helper_base.setXml(R.xml.keyboardnumber_counter);
            helper_base.attachTo(et_counter, false);
        }

    }

    private void count() {
        sum = 0d;
        String value = et_counter.getText().toString();
        String[] abs = value.split("\\+");
        for (int i = 0; i < abs.length; i++) {
            if (!abs[i].contains("×")) {
                sum += NumberUtils.toDouble(abs[i]);
            } else {
                Double mul = 1d;
                String[] bef = abs[i].split("\\×");
                for (int j = 0; j < bef.length; j++) {
                    mul *= NumberUtils.toDouble(bef[j]);
                }
                sum += mul;
            }
        }
        tv_sum.setText(String.valueOf(NumberUtils.toDouble(sum, 2)));
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public OnClickListener onClickListener = null;


    public interface OnClickListener {
        /**
         * 确定操作调用
         */
        void onConfirm(Integer tag, String counterText, String countText);

        /**
         * 返回开单界面
         */
        void toProduct();


    }

}
