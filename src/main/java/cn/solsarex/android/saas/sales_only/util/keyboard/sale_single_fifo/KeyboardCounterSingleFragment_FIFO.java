/*
 * Provides the counter page of the sale keyboard, where a weight or tare is typed as numbers
 * joined by + and × and the running total is shown. A host first calls setTag to choose the mode
 * and seed the text, then touch to bind the shared KeyboardHelper_Base to the input box. The
 * keyboard's add and multiply keys append operators, text edits recalculate the total through
 * count(), and the finish key hands the tag, the raw expression and the formatted total to the
 * registered OnClickListener.
 */
package cn.solsarex.android.saas.sales_only.util.keyboard.sale_single_fifo;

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

public class KeyboardCounterSingleFragment_FIFO extends Fragment {
    private KeyboardHelper_Base helper_base;

    private EditText et_counter;
    /**
     * Mode set by setTag: 0 titles the page for repeated weighing and 1 for repeated tare, and it
     * is passed back unchanged in onConfirm.
     */
    private Integer tag;
    private TextView tv_title;
    private TextView tv_sum;
    private TextView tv_return;
    private TextView tv_reset;
    /**
     * Total from the last count() run, which resets it to 0.0 before adding terms.
     */
    private Double sum = 0.0;
    /**
     * Read by the TextWatcher: while false, text set by code skips zero-stripping and
     * recalculation, which also keeps the watcher's own setText from re-entering it.
     */
    private Boolean isTextChangeListener = true;

    public void setKeyboardHelper(KeyboardHelper_Base helper_base) {
        this.helper_base = helper_base;
    }

    /**
     * Uses tv_title and et_counter, so the view must already be created. An empty or null count
     * becomes "0". The text is set with the watcher muted, then count() runs directly so tv_sum
     * matches the seeded expression; for example "2×3" shows 6.
     */
    public void setTag(String count, Integer tag) {
        this.tag = tag;
        switch(tag) {
            case 0:
                tv_title.setText("多次称重");
                break;
            case 1:
                tv_title.setText("多次去皮");
                break;
        }
        if (TextUtils.isEmpty(count)) {
            count = "0";
        }
        isTextChangeListener = false;
        et_counter.setText(count);
        isTextChangeListener = true;
        count();
    }

    public OnClickListener onClickListener = null;

    public interface OnClickListener {
        void onConfirm(Integer tag, String count, String sum);
        void toProduct();
    }

    /**
     * Runs from onViewCreated, so it does nothing unless setKeyboardHelper was called before the
     * view was created. The operator keys only append text, and the watcher then recalculates.
     */
    private void initKeyboard(){
        if(helper_base != null) {
            helper_base.setOnClickListener(new KeyboardHelper_Base.OnClickListener() {
                @Override
                public void onSub() {
                }

                @Override
                public void onAdd() {
                    et_counter.setText(et_counter.getText()+"+");
                }

                @Override
                public void onMul() {
                    et_counter.setText(et_counter.getText()+"×");
                }

                @Override
                public void onFinish() {
                    // The expression goes out as typed so it can be reopened later, while the
                    // total is formatted by NumberUtils.toStringDecimal.
                    if (onClickListener != null){
                        onClickListener.onConfirm(tag, et_counter.getText().toString(), NumberUtils.toStringDecimal(sum));
                    }
                }

                @Override
                public void onNext() {
                }
            });
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View convertView = inflater.inflate(R.layout.view_keyboard_sale_counter, null);
        tv_return = (TextView) convertView.findViewById(R.id.tv_return);
        tv_title = (TextView) convertView.findViewById(R.id.tv_title);
        et_counter = (EditText) convertView.findViewById(R.id.et_counter);
        tv_sum = (TextView) convertView.findViewById(R.id.tv_sum);
        tv_reset = (TextView) convertView.findViewById(R.id.tv_reset);
        return convertView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tv_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null){
                    onClickListener.toProduct();
                }
            }
        });
        et_counter.addTextChangedListener(new TextWatcher() {
            // Captured before each edit: true only when the text was exactly "0".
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
                if (!isTextChangeListener) return;
                // Replaces a lone "0": typing 5 after "0" gives "05", which is cut to "5". The
                // watcher is muted so this inner setText does not recurse.
                if (s.length() > 1 && isZero) {
                    CharSequence subSequence = s.subSequence(1, s.length());
                    isTextChangeListener = false;
                    et_counter.setText(subSequence);
                    isTextChangeListener = true;
                }
                count();
            }
        });
        InputFilter[] filters = {new CounterValueFilter()};
        et_counter.setFilters(filters);
        // Clearing the text fires the watcher, which recalculates and redisplays the total.
        tv_reset.setOnClickListener(v -> {
            et_counter.setText("");
        });
        initKeyboard();
    }

    /**
     * Switches the shared keyboard to the counter key layout and binds it to et_counter. The
     * dialog helper calls this each time the counter page is selected.
     */
    public void touch(){
        if(helper_base != null) {
            helper_base.setXml(R.xml.keyboardnumber_counter);
            helper_base.attachTo(et_counter, false);
        }
    }

    /**
     * Splits the text on + into terms and each term on × into factors, multiplies the factors and
     * adds the terms. Example "2×3+4.5": terms "2×3" and "4.5" give 6 + 4.5 = 10.5. A trailing
     * operator, as in "3+" or "3×", leaves just "3", because String.split drops trailing empty
     * strings.
     */
    private void count() {
        sum = 0.0;
        String[] split = et_counter.getText().toString().split("\\+");
        for (int i = 0; i < split.length; i++) {
            if (!split[i].contains("×")){
                sum += NumberUtils.toDouble(split[i]);
            } else {
                double sum2 = 1.0;
                String[] split2 = split[i].split("×");
                for (int j = 0; j < split2.length; j++) {
                    sum2 *= NumberUtils.toDouble(split2[j]);
                }
                sum += sum2;
            }
        }
        tv_sum.setText(String.valueOf(NumberUtils.toDouble(sum, 2)));
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
