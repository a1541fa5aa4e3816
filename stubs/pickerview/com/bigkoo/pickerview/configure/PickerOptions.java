package com.bigkoo.pickerview.configure;

import android.content.Context;
import android.view.Gravity;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.contrarywind.view.WheelView;

import java.util.Calendar;

/**
 * Stand-in for Android-PickerView's PickerOptions: the settings a picker is built with, as public
 * fields (a zero year or a null label/date means "not set").
 */
public class PickerOptions {
    public static final int TYPE_PICKER_OPTIONS = 1;
    public static final int TYPE_PICKER_TIME = 2;

    public final int buildType;

    public Context context;
    public OnOptionsSelectListener optionsSelectListener;
    public OnOptionsSelectChangeListener optionsSelectChangeListener;
    public OnTimeSelectListener timeSelectListener;
    public OnTimeSelectChangeListener timeSelectChangeListener;
    /**
     * Unless set, layoutRes stays 0 here, so BasePickerView draws its own button bar. The
     * library's PickerOptions constructor instead gives it the library's own options or time
     * layout, chosen by buildType.
     */
    public int layoutRes;
    public CustomListener customListener;
    public boolean cancelable = true;

    /** Which of year, month, day, hour, minute, second the time picker shows. */
    public boolean[] type = {true, true, true, false, false, false};
    public Calendar date;
    public Calendar startDate;
    public Calendar endDate;
    public int startYear;
    public int endYear;
    public String label_year, label_month, label_day, label_hours, label_minutes, label_seconds;
    public int x_offset_year, x_offset_month, x_offset_day, x_offset_hours, x_offset_minutes, x_offset_seconds;

    public int textGravity = Gravity.CENTER;
    /** In sp. */
    public int textSizeContent = 18;
    public int itemsVisibleCount = 9;
    public boolean isAlphaGradient;
    public boolean cyclic;
    public boolean isCenterLabel;
    public float lineSpacingMultiplier = 1.6f;
    public int textColorOut = 0xFF999999;
    public int textColorCenter = 0xFF333333;
    public int dividerColor = 0xFFDDDDDD;
    public WheelView.DividerType dividerType = WheelView.DividerType.FILL;

    public PickerOptions(int buildType) {
        this.buildType = buildType;
    }

    /** Applies the look settings to one wheel. */
    public void style(WheelView wheel) {
        wheel.setGravity(textGravity);
        wheel.setTextSize(textSizeContent);
        wheel.setItemsVisibleCount(itemsVisibleCount);
        wheel.setAlphaGradient(isAlphaGradient);
        wheel.setCyclic(cyclic);
        wheel.isCenterLabel(isCenterLabel);
        wheel.setLineSpacingMultiplier(lineSpacingMultiplier);
        wheel.setTextColorOut(textColorOut);
        wheel.setTextColorCenter(textColorCenter);
        wheel.setDividerColor(dividerColor);
        wheel.setDividerType(dividerType);
    }
}
