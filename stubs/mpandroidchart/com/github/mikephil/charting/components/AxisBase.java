package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

/** Stand-in for MPAndroidChart's AxisBase: an axis line, its labels and its grid lines. */
public abstract class AxisBase extends ComponentBase {
    private int axisLineColor = 0xFF808080;
    private float axisLineWidth = 1f;
    private boolean drawAxisLine = true;
    private int gridColor = 0xFFDDDDDD;
    private float gridLineWidth = 1f;
    private boolean drawGridLines = true;
    private float[] gridDash;
    private Float axisMinimum;
    private float granularity;
    private int labelCount = 6;
    private boolean forceLabels;
    private ValueFormatter valueFormatter;

    public int getAxisLineColor() {
        return axisLineColor;
    }

    public void setAxisLineColor(int axisLineColor) {
        this.axisLineColor = axisLineColor;
    }

    /** In dp. */
    public float getAxisLineWidth() {
        return axisLineWidth;
    }

    public void setAxisLineWidth(float axisLineWidth) {
        this.axisLineWidth = axisLineWidth;
    }

    public void setDrawAxisLine(boolean drawAxisLine) {
        this.drawAxisLine = drawAxisLine;
    }

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }

    public int getGridColor() {
        return gridColor;
    }

    public void setGridColor(int gridColor) {
        this.gridColor = gridColor;
    }

    /** In dp. */
    public float getGridLineWidth() {
        return gridLineWidth;
    }

    public void setGridLineWidth(float gridLineWidth) {
        this.gridLineWidth = gridLineWidth;
    }

    public void setDrawGridLines(boolean drawGridLines) {
        this.drawGridLines = drawGridLines;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        gridDash = new float[]{lineLength, spaceLength, phase};
    }

    /** {line length, space length, phase}, or null for solid grid lines. */
    public float[] getGridDash() {
        return gridDash;
    }

    /** The value the axis starts at; NaN when it follows the data. */
    public float getAxisMinimum() {
        // Unset, this gives NaN in this stub, unlike MPAndroidChart, which returns the minimum it
        // worked out from the data.
        return axisMinimum == null ? Float.NaN : axisMinimum;
    }

    public void setAxisMinimum(float axisMinimum) {
        this.axisMinimum = axisMinimum;
    }

    /** The smallest step between two labels; 0 for none. */
    public float getGranularity() {
        return granularity;
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    /**
     * @param force true: exactly count labels, spread evenly from the axis' start to its end;
     *              false: about count labels at round steps
     */
    public void setLabelCount(int count, boolean force) {
        // The count is kept as given in this stub, unlike MPAndroidChart, which clamps it to
        // between 2 and 25.
        this.labelCount = count;
        this.forceLabels = force;
    }

    public int getLabelCount() {
        return labelCount;
    }

    public boolean isForceLabelsEnabled() {
        return forceLabels;
    }

    /**
     * Unset, this returns null in this stub, unlike MPAndroidChart, which creates and returns a
     * default formatter.
     */
    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setValueFormatter(ValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }

    /** The label of a value: the formatter's text, else the value in plain digits. */
    public String label(float value) {
        if (valueFormatter != null) return valueFormatter.getFormattedValue(value);
        return value == (long) value ? String.valueOf((long) value) : String.valueOf(value);
    }
}
