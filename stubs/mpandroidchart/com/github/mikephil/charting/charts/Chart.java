package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * Stand-in for MPAndroidChart's Chart: a view that draws its data T, with a description, a legend,
 * a text shown while it has no data, and a marker shown at the entry picked by touch.
 */
public abstract class Chart<T> extends View {
    protected T data;
    protected String noDataText = "No chart data available.";
    protected boolean touchEnabled = true;
    protected Description description = new Description();
    protected final Legend legend = new Legend();
    protected MarkerView marker;
    protected Highlight highlight;
    protected Entry highlightEntry;

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public T getData() {
        return data;
    }

    /** Sets what to draw (null: nothing, the no-data text shows) and drops the highlight. */
    public void setData(T data) {
        this.data = data;
        highlight = null;
        highlightEntry = null;
        // The chart repaints itself here, while MPAndroidChart's setData leaves the redraw to an
        // invalidate() call by the caller.
        invalidate();
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public Description getDescription() {
        return description;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public Legend getLegend() {
        return legend;
    }

    public MarkerView getMarker() {
        return marker;
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }
}
