package com.bigkoo.pickerview.view;

import android.view.View;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Calendar;

/**
 * Stand-in for Android-PickerView's TimePickerView: a WheelTime in the picker dialog. Each turn of
 * a wheel reports the time to the OnTimeSelectChangeListener; "确定" of the default bar reports it
 * to the OnTimeSelectListener. setDate moves the wheels.
 */
public class TimePickerView extends BasePickerView {
    private final WheelTime wheelTime;

    public TimePickerView(PickerOptions options) {
        super(options);
        wheelTime = new WheelTime(wheelsView, options.type, options.textGravity, options.textSizeContent);
        wheelTime.setSelectChangeCallback(() -> {
            if (mPickerOptions.timeSelectChangeListener != null) {
                mPickerOptions.timeSelectChangeListener.onTimeSelectChanged(wheelTime.getDate());
            }
        });
        if (options.startYear != 0 && options.endYear != 0 && options.startYear <= options.endYear) {
            wheelTime.setStartYear(options.startYear);
            wheelTime.setEndYear(options.endYear);
        }
        // The range is passed on unchecked here. The library's TimePickerView throws
        // IllegalArgumentException when startDate is later than endDate.
        wheelTime.setRangDate(options.startDate, options.endDate);
        wheelTime.setLabels(options.label_year, options.label_month, options.label_day,
                options.label_hours, options.label_minutes, options.label_seconds);
        wheelTime.setTextXOffset(options.x_offset_year, options.x_offset_month, options.x_offset_day,
                options.x_offset_hours, options.x_offset_minutes, options.x_offset_seconds);
        wheelTime.setItemsVisible(options.itemsVisibleCount);
        wheelTime.setAlphaGradient(options.isAlphaGradient);
        wheelTime.setCyclic(options.cyclic);
        wheelTime.setDividerColor(options.dividerColor);
        wheelTime.setDividerType(options.dividerType);
        wheelTime.setLineSpacingMultiplier(options.lineSpacingMultiplier);
        wheelTime.setTextColorOut(options.textColorOut);
        wheelTime.setTextColorCenter(options.textColorCenter);
        wheelTime.isCenterLabel(options.isCenterLabel);
        setTime();
    }

    private void setTime() {
        Calendar c = mPickerOptions.date != null ? mPickerOptions.date : Calendar.getInstance();
        wheelTime.setPicker(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
    }

    public void setDate(Calendar date) {
        mPickerOptions.date = date;
        setTime();
    }

    @Override
    protected void onSubmit(View v) {
        if (mPickerOptions.timeSelectListener != null) {
            mPickerOptions.timeSelectListener.onTimeSelect(wheelTime.getDate(), v);
        }
    }
}
