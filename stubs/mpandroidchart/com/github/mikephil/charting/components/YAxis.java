package com.github.mikephil.charting.components;

/** Stand-in for MPAndroidChart's YAxis: a value axis at the chart's left or right. */
public class YAxis extends AxisBase {
}
