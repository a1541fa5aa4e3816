package com.bigkoo.pickerview.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bigkoo.pickerview.listener.ISelectTimeCallback;
import com.contrarywind.view.WheelView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Stand-in for Android-PickerView's WheelTime: six wheels (year, month, day, hour, minute, second;
 * those not in type are hidden) placed in the given view (earlier WheelTime wheels there are
 * replaced). The day wheel follows the chosen year and month, the choice is kept within the
 * year range and the range dates, and each turn of a wheel calls the select-change callback.
 * getTime() gives the choice in dateFormat.
 */
public class WheelTime {
    public static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private static final String[] DEFAULT_LABELS = {"年", "月", "日", "时", "分", "秒"};
    private static final int YEAR = 0, MONTH = 1, DAY = 2, HOUR = 3, MINUTE = 4, SECOND = 5;

    private final WheelView[] wheels = new WheelView[6];
    private int startYear = 1900;
    private int endYear = 2100;
    private Calendar startDate;
    private Calendar endDate;
    private ISelectTimeCallback selectChangeCallback;

    public WheelTime(View view, boolean[] type, int gravity, int textSize) {
        ViewGroup group = view instanceof ViewGroup ? (ViewGroup) view : null;
        if (group != null) {
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                if (group.getChildAt(i) instanceof WheelView) group.removeViewAt(i);
            }
        }
        for (int i = 0; i < 6; i++) {
            final int field = i;
            WheelView wheel = new WheelView(view.getContext());
            wheel.setGravity(gravity);
            wheel.setTextSize(textSize);
            wheel.setLabel(DEFAULT_LABELS[i]);
            wheel.setVisibility(type == null || (i < type.length && type[i]) ? View.VISIBLE : View.GONE);
            wheel.setOnItemSelectedListener(index -> onWheelTurned(field));
            wheels[i] = wheel;
            if (group != null) {
                if (group instanceof LinearLayout) {
                    group.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                } else {
                    group.addView(wheel);
                }
            }
        }
    }

    public void setSelectChangeCallback(ISelectTimeCallback callback) {
        selectChangeCallback = callback;
    }

    public int getStartYear() {
        return startYear;
    }

    public void setStartYear(int startYear) {
        this.startYear = startYear;
    }

    public int getEndYear() {
        return endYear;
    }

    public void setEndYear(int endYear) {
        this.endYear = endYear;
    }

    /** Limits the choice to [startDate, endDate] (either may be null) and the year wheel to their years. */
    public void setRangDate(Calendar startDate, Calendar endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
        if (startDate != null) startYear = startDate.get(Calendar.YEAR);
        if (endDate != null) endYear = endDate.get(Calendar.YEAR);
    }

    /** Shows the given time (month 0-based, as in Calendar), kept within the range. */
    public void setPicker(int year, int month, int day, int h, int m, int s) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, 1, h, m, s);
        c.set(Calendar.DAY_OF_MONTH, Math.min(day, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        show(clamp(c));
    }

    private Calendar clamp(Calendar c) {
        if (startDate != null && c.before(startDate)) c = (Calendar) startDate.clone();
        if (endDate != null && c.after(endDate)) c = (Calendar) endDate.clone();
        int year = c.get(Calendar.YEAR);
        if (year < startYear) c.set(Calendar.YEAR, startYear);
        if (year > endYear) c.set(Calendar.YEAR, endYear);
        return c;
    }

    private static List<String> numbers(int from, int to) {
        List<String> list = new ArrayList<>();
        for (int i = from; i <= to; i++) list.add(String.valueOf(i));
        return list;
    }

    private void show(Calendar c) {
        wheels[YEAR].setItems(numbers(startYear, Math.max(startYear, endYear)));
        wheels[YEAR].setCurrentItem(c.get(Calendar.YEAR) - startYear);
        // The month and day wheels here always list the whole year and month, and clamp snaps an
        // out-of-range choice back afterwards. The library's WheelTime narrows these wheels' items
        // in the first and last year and month of the range.
        wheels[MONTH].setItems(numbers(1, 12));
        wheels[MONTH].setCurrentItem(c.get(Calendar.MONTH));
        wheels[DAY].setItems(numbers(1, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        wheels[DAY].setCurrentItem(c.get(Calendar.DAY_OF_MONTH) - 1);
        wheels[HOUR].setItems(numbers(0, 23));
        wheels[HOUR].setCurrentItem(c.get(Calendar.HOUR_OF_DAY));
        wheels[MINUTE].setItems(numbers(0, 59));
        wheels[MINUTE].setCurrentItem(c.get(Calendar.MINUTE));
        wheels[SECOND].setItems(numbers(0, 59));
        wheels[SECOND].setCurrentItem(c.get(Calendar.SECOND));
    }

    private void onWheelTurned(int field) {
        int year = startYear + wheels[YEAR].getCurrentItem();
        int month = wheels[MONTH].getCurrentItem();
        setPicker(year, month, wheels[DAY].getCurrentItem() + 1, wheels[HOUR].getCurrentItem(),
                wheels[MINUTE].getCurrentItem(), wheels[SECOND].getCurrentItem());
        if (selectChangeCallback != null) selectChangeCallback.onTimeSelectChanged();
    }

    /** The chosen time in dateFormat. */
    public String getTime() {
        return String.format("%04d-%02d-%02d %02d:%02d:%02d", startYear + wheels[YEAR].getCurrentItem(),
                wheels[MONTH].getCurrentItem() + 1, wheels[DAY].getCurrentItem() + 1, wheels[HOUR].getCurrentItem(),
                wheels[MINUTE].getCurrentItem(), wheels[SECOND].getCurrentItem());
    }

    Date getDate() {
        try {
            return dateFormat.parse(getTime());
        } catch (ParseException e) {
            throw new IllegalStateException(e);
        }
    }

    public void setLabels(String year, String month, String day, String hours, String minutes, String seconds) {
        String[] labels = {year, month, day, hours, minutes, seconds};
        for (int i = 0; i < 6; i++) wheels[i].setLabel(labels[i] != null ? labels[i] : DEFAULT_LABELS[i]);
    }

    public void setTextXOffset(int year, int month, int day, int hours, int minutes, int seconds) {
        int[] offsets = {year, month, day, hours, minutes, seconds};
        for (int i = 0; i < 6; i++) wheels[i].setTextXOffset(offsets[i]);
    }

    public void setItemsVisible(int count) {
        for (WheelView w : wheels) w.setItemsVisibleCount(count);
    }

    public void setAlphaGradient(boolean alphaGradient) {
        for (WheelView w : wheels) w.setAlphaGradient(alphaGradient);
    }

    public void setCyclic(boolean cyclic) {
        for (WheelView w : wheels) w.setCyclic(cyclic);
    }

    public void setDividerColor(int color) {
        for (WheelView w : wheels) w.setDividerColor(color);
    }

    public void setDividerType(WheelView.DividerType type) {
        for (WheelView w : wheels) w.setDividerType(type);
    }

    public void setLineSpacingMultiplier(float multiplier) {
        for (WheelView w : wheels) w.setLineSpacingMultiplier(multiplier);
    }

    public void setTextColorOut(int color) {
        for (WheelView w : wheels) w.setTextColorOut(color);
    }

    public void setTextColorCenter(int color) {
        for (WheelView w : wheels) w.setTextColorCenter(color);
    }

    public void isCenterLabel(boolean centerLabelOnly) {
        for (WheelView w : wheels) w.isCenterLabel(centerLabelOnly);
    }
}
