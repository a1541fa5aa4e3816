/*
 * Lets the user type a sum of products such as 2+3×4 into one field, shows the running total, and
 * reports the raw expression and the total when the keyboard's finish key is pressed. Call
 * setKeyboardHelper before the view is created, because onViewCreated wires the keyboard callbacks
 * only when a helper is present. Later, touch() attaches the counter key layout to the field.
 * setTag loads a starting expression and tag once the views exist. A TextWatcher recomputes the
 * total through count() on each edit, and the shared isTextChangeListener flag keeps it from
 * reacting to programmatic rewrites.
 */
package cn.solsarex.android.saas.sales_only.util.keyboard.sale;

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
    /**
     * Unrounded total of the current expression; count() resets it to zero and rebuilds it on
     * every call.
     */
    private Double sum = 0d;

    /**
     * Chosen by setTag: 0 and 1 pick the two titles, and the value is passed back unchanged in
     * onConfirm so the caller knows which quantity the total is for.
     */
    private Integer tag;


    /**
     * While false, the TextWatcher returns at once, skipping both leading-zero stripping and the
     * recount.
     */
    private Boolean isTextChangeListener = true;

    private KeyboardHelper_Base helper_base;

    public void setKeyboardHelper(KeyboardHelper_Base helper_base) {
        this.helper_base = helper_base;
    }

    /**
     * Must be called after onCreateView, since it writes to tv_title and et_counter; a tag other
     * than 0 or 1 keeps the previous title, and an empty text starts the field at "0".
     */
    public void setTag(String text,Integer tag){
        this.tag = tag;

        switch (tag){
            case 0:
                tv_title.setText("多次称重");
                break;
            case 1:
                tv_title.setText("多次去皮");
                break;
        }

        // The watcher is paused so the text passed in is kept whole, then count() refreshes the
        // total for it.
        isTextChangeListener = false;
        et_counter.setText(TextUtils.isEmpty(text)?"0":text);
        isTextChangeListener = true;
        count();

    }

    /**
     * Runs from onViewCreated, so a helper set after that is never wired; the subtract and next
     * keys do nothing here.
     */
    private void initKeyboard(){
        if (helper_base != null){
            helper_base.setOnClickListener(new KeyboardHelper_Base.OnClickListener() {
                @Override
                public void onAdd() {
                    // Java's split drops a trailing empty piece, so "5+" counts as 5 and "5×" as 5
                    // until the next number is typed.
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
                    // Returns the raw expression so it can be reloaded later through setTag, along
                    // with the total formatted by NumberUtils.
                    if(onClickListener != null){
                        onClickListener.onConfirm(tag,et_counter.getText().toString(), NumberUtils.toStringDecimal(sum));
                    }
                }
            });
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent; the views are cached in fields because setTag, count and the
        // listeners use them after creation.
        View view = inflater.inflate(R.layout.view_keyboard_sale_counter,null);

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
                if(onClickListener != null){
                    onClickListener.toProduct();
                }
            }
        });
        et_counter.addTextChangedListener(new TextWatcher() {
            // Records whether the field held exactly "0" just before this edit, so a real zero
            // such as the one in "10" is left alone.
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
                if(!isTextChangeListener){
                    return;
                }

                // 去掉输入时的前导 0
                if(s.length() > 1 && isZero){
                    // Example: the field shows "0", typing 5 gives "05", and the first character
                    // is dropped to leave "5"; the cleared flag stops this rewrite from being
                    // checked again.
                    CharSequence sequence = s.subSequence(1, s.length());
                    isTextChangeListener = false;
                    et_counter.setText(sequence);
                    isTextChangeListener = true;
                }


                // Runs after any stripping, so the total matches the final text.
                count();
            }
        });

        CounterValueFilter filter = new CounterValueFilter();

        InputFilter[] filters = new InputFilter[]{filter};
        et_counter.setFilters(filters);

        tv_reset.setOnClickListener(v->{
            // Clearing goes through the watcher, which recounts the total.
            et_counter.setText("");
        });

        initKeyboard();
    }

    /**
     * Loads the counter key layout and attaches the keyboard to et_counter; it does nothing when
     * no helper was set.
     */
    public void touch(){
        if(helper_base != null){
            helper_base.setXml(R.xml.keyboardnumber_counter);
            helper_base.attachTo(et_counter,false);
        }
    }

    private void count(){
        sum = 0d;
        String[] ss = et_counter.getText().toString().split("\\+");
        for(int i=0;i<ss.length;i++)
        {
            if (!ss[i].contains("×"))
                sum += NumberUtils.toDouble(ss[i]);
            else
            {
                Double counter = 1d;
                String[] sss = ss[i].split("\\×");
                for(int j=0;j<sss.length;j++){
                    counter = counter * NumberUtils.toDouble(sss[j]);
                }
                sum += counter;
            }
        }
        BigDecimal b = new BigDecimal(sum);
        tv_sum.setText(b.setScale(2, BigDecimal.ROUND_HALF_UP)+"");
        tv_sum.setText(NumberUtils.toDouble(sum, 2)+"");
    }

    /**
     * onConfirm receives the tag, the raw expression and the formatted total; toProduct is called
     * from the return button.
     */
    public interface OnClickListener{
        void onConfirm(Integer tag,String counter,String sum);
        void toProduct();
    }
    /**
     * 设置选择回调函数
     *
     * @param onClickListener
     */
    public OnClickListener onClickListener = null;

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
