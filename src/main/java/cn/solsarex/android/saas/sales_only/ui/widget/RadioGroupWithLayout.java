/*
 * Every view added to the layout is walked for RadioButtons. Each one gets a shared listener that,
 * when the button becomes checked, records its id, unchecks all the other buttons in the tree and
 * reports the change. The updating flag keeps these programmatic uncheck calls from re-entering
 * that path.
 */
package cn.solsarex.android.saas.sales_only.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A radio group whose RadioButtons may sit inside nested layouts (a plain RadioGroup only manages
 * its direct children). Checking one button unchecks the others and reports the checked id.
 */
public class RadioGroupWithLayout extends LinearLayout {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(RadioGroupWithLayout layout, int checkedId);
    }

    private int checkedId = View.NO_ID;
    private boolean updating;
    private OnCheckedChangeListener onCheckedChangeListener;

    /**
     * Fires only for a button turning checked, not for one turning unchecked or one that is
     * checked again.
     */
    private final CompoundButton.OnCheckedChangeListener childListener = (button, isChecked) -> {
        // While uncheckOthers runs, setChecked calls on buttons reach this listener, and the
        // updating flag stops them from starting another round.
        if (updating || !isChecked) return;
        setChecked(button.getId());
    };

    public RadioGroupWithLayout(Context context) {
        super(context);
    }

    public RadioGroupWithLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // All addView overloads of ViewGroup end in this one, so every child goes through
        // register. Buttons added later inside a nested group are not registered, because only
        // this layout's addView is overridden.
        super.addView(child, index, params);
        register(child);
    }

    /** Hooks up every RadioButton in the added subtree; one checked in XML becomes the checked id. */
    private void register(View view) {
        if (view instanceof RadioButton) {
            RadioButton button = (RadioButton) view;
            // A generated id lets uncheckOthers tell apart buttons that had no id in the layout.
            if (button.getId() == View.NO_ID) button.setId(View.generateViewId());
            button.setOnCheckedChangeListener(childListener);
            // When several buttons are checked in XML, the last one registered wins, because
            // registering it unchecks the earlier ones.
            if (button.isChecked()) setChecked(button.getId());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                register(group.getChildAt(i));
            }
        }
    }

    public void check(int id) {
        // Checking NO_ID always passes this test. It unchecks every button, since after register
        // no button has NO_ID, and reports NO_ID to the listener.
        if (id != View.NO_ID && id == checkedId) return;
        setChecked(id);
    }

    public int getCheckedRadioButtonId() {
        return checkedId;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        onCheckedChangeListener = listener;
    }

    private void setChecked(int id) {
        checkedId = id;
        // The flag is set before uncheckOthers and cleared after it. The listener is called only
        // after that, so the flag is already clear when the listener runs.
        updating = true;
        uncheckOthers(this, id);
        updating = false;
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(this, id);
        }
    }

    private void uncheckOthers(ViewGroup group, int id) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton) {
                ((RadioButton) child).setChecked(child.getId() == id);
            } else if (child instanceof ViewGroup) {
                uncheckOthers((ViewGroup) child, id);
            }
        }
    }
}
