package com.bigkoo.pickerview.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.view.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Android-PickerView's OptionsPickerView: up to three linked wheels, the second listing
 * the options under the first's choice and the third those under the second's. Turning a wheel
 * keeps the lower wheels' positions where they still exist and reports all three positions to the
 * OnOptionsSelectChangeListener; "确定" of the default bar reports them to the OnOptionsSelectListener.
 */
public class OptionsPickerView<T> extends BasePickerView {
    private final WheelView[] wheels = new WheelView[3];
    private List<T> options1;
    private List<? extends List<T>> options2;
    private List<? extends List<? extends List<T>>> options3;

    public OptionsPickerView(PickerOptions options) {
        super(options);
        for (int i = 0; i < 3; i++) {
            WheelView wheel = new WheelView(options.context);
            options.style(wheel);
            wheel.setOnItemSelectedListener(index -> refresh(true));
            wheelsView.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            wheels[i] = wheel;
        }
    }

    public void setPicker(List<T> options1, List<? extends List<T>> options2, List<? extends List<? extends List<T>>> options3) {
        this.options1 = options1;
        this.options2 = options2;
        this.options3 = options3;
        for (WheelView w : wheels) w.setCurrentItem(0);
        refresh(false);
    }

    private static <E> E at(List<? extends E> list, int index) {
        return list != null && index < list.size() ? list.get(index) : null;
    }

    private static List<String> texts(List<?> items) {
        List<String> texts = new ArrayList<>();
        if (items != null) for (Object o : items) texts.add(String.valueOf(o));
        return texts;
    }

    private void fill(int i, List<?> items) {
        int position = wheels[i].getCurrentItem();
        wheels[i].setItems(texts(items));
        wheels[i].setCurrentItem(position);
        wheels[i].setVisibility(items == null ? View.GONE : View.VISIBLE);
    }

    private void refresh(boolean notify) {
        fill(0, options1);
        fill(1, at(options2, wheels[0].getCurrentItem()));
        fill(2, at(at(options3, wheels[0].getCurrentItem()), wheels[1].getCurrentItem()));
        if (notify && mPickerOptions.optionsSelectChangeListener != null) {
            mPickerOptions.optionsSelectChangeListener.onOptionsSelectChanged(
                    wheels[0].getCurrentItem(), wheels[1].getCurrentItem(), wheels[2].getCurrentItem());
        }
    }

    @Override
    protected void onSubmit(View v) {
        if (mPickerOptions.optionsSelectListener != null) {
            mPickerOptions.optionsSelectListener.onOptionsSelect(
                    wheels[0].getCurrentItem(), wheels[1].getCurrentItem(), wheels[2].getCurrentItem(), v);
        }
    }
}
