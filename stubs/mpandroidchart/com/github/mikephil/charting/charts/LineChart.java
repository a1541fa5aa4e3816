package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

/**
 * Stand-in for MPAndroidChart's LineChart: draws each data set of its LineData as a line (straight
 * or cubic) through its points, with circles, left/right value axes, an x axis, grid lines,
 * legend and description as configured. A touch highlights the entry nearest in x and shows the
 * marker there. Zooming is not done (the scale/pinch/double-tap settings are kept only).
 */
public class LineChart extends Chart<LineData> {
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final XAxis xAxis = new XAxis();
    private boolean scaleEnabled = true;
    private boolean pinchZoom;
    private boolean doubleTapToZoom = true;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF content = new RectF();
    private float xMin, xMax, yMin, yMax;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public LineData getLineData() {
        return data;
    }

    public boolean isScaleEnabled() {
        return scaleEnabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        doubleTapToZoom = enabled;
    }

    private float dp(float v) {
        return v * getResources().getDisplayMetrics().density;
    }

    private boolean hasEntries() {
        if (data == null) return false;
        for (LineDataSet set : data.getDataSets()) {
            if (set.getValues() != null && !set.getValues().isEmpty()) return true;
        }
        return false;
    }

    /** A round step (1, 2, 5 times a power of ten) near raw. */
    private static float niceStep(float raw) {
        if (raw <= 0 || Float.isNaN(raw) || Float.isInfinite(raw)) return 1;
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double r = raw / magnitude;
        double nice = r <= 1 ? 1 : r <= 2 ? 2 : r <= 5 ? 5 : 10;
        return (float) (nice * magnitude);
    }

    /** The values at which an axis from min to max gets its labels. */
    private static float[] labelValues(AxisBase axis, float min, float max) {
        int count = Math.max(1, axis.getLabelCount());
        if (axis.isForceLabelsEnabled()) {
            float[] values = new float[count];
            for (int i = 0; i < count; i++) values[i] = count == 1 ? min : min + (max - min) * i / (count - 1);
            return values;
        }
        float step = Math.max(axis.getGranularity(), niceStep((max - min) / count));
        float first = (float) (Math.ceil(min / step) * step);
        int n = (int) Math.floor((max - first) / step + 1e-4) + 1;
        float[] values = new float[Math.max(0, n)];
        for (int i = 0; i < values.length; i++) values[i] = first + i * step;
        return values;
    }

    private float px(float x) {
        return xMax == xMin ? content.centerX() : content.left + (x - xMin) / (xMax - xMin) * content.width();
    }

    private float py(float y) {
        return content.bottom - (y - yMin) / (yMax - yMin) * content.height();
    }

    private void computeRange() {
        xMin = Float.MAX_VALUE;
        xMax = -Float.MAX_VALUE;
        float dataYMin = Float.MAX_VALUE, dataYMax = -Float.MAX_VALUE;
        for (LineDataSet set : data.getDataSets()) {
            for (Entry e : set.getValues()) {
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                dataYMin = Math.min(dataYMin, e.getY());
                dataYMax = Math.max(dataYMax, e.getY());
            }
        }
        // Only the left axis's minimum is read, and the top always comes from the data, so the
        // right axis shares the left axis's range and labels; MPAndroidChart gives each YAxis its
        // own range from the data sets that depend on it and honours a set axis maximum.
        float min = axisLeft.getAxisMinimum();
        yMin = Float.isNaN(min) ? dataYMin : min;
        yMax = Math.max(dataYMax, yMin);
        // No space is added above or below the data, unlike MPAndroidChart's YAxis, which by
        // default widens the range by 10% of it at the top and at the bottom; here the top is only
        // rounded up to a whole step.
        if (!axisLeft.isForceLabelsEnabled()) {
            float step = niceStep((yMax - yMin) / Math.max(1, axisLeft.getLabelCount()));
            yMax = yMin + (float) Math.ceil((yMax - yMin) / step) * step;
        }
        if (yMax == yMin) yMax = yMin + 1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setPathEffect(null);
        paint.setStyle(Paint.Style.FILL);
        if (!hasEntries()) {
            paint.setColor(0xFF333333);
            paint.setTextSize(dp(12));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText == null ? "" : noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        computeRange();
        float[] yLabels = labelValues(axisLeft, yMin, yMax);

        content.set(getPaddingLeft() + dp(5), getPaddingTop() + dp(10), getWidth() - getPaddingRight() - dp(5),
                getHeight() - getPaddingBottom() - dp(5));
        if (axisLeft.isEnabled()) content.left += labelsWidth(axisLeft, yLabels) + dp(axisLeft.getXOffset());
        if (axisRight.isEnabled()) content.right -= labelsWidth(axisRight, yLabels) + dp(axisRight.getXOffset());
        if (legend.isEnabled()) {
            float h = dp(legend.getTextSize()) + dp(6);
            if (legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP) content.top += h;
            else content.bottom -= h;
        }
        if (xAxis.isEnabled()) {
            float h = dp(xAxis.getTextSize()) + dp(6);
            if (xAxis.getPosition() == XAxis.XAxisPosition.TOP) content.top += h;
            else content.bottom -= h;
        }

        drawYAxis(canvas, axisLeft, yLabels, true);
        drawYAxis(canvas, axisRight, yLabels, false);
        drawXAxis(canvas);
        for (LineDataSet set : data.getDataSets()) drawDataSet(canvas, set);
        drawHighlight(canvas);
        drawLegend(canvas);
        if (description != null && description.isEnabled() && description.getText() != null) {
            paint.setTextSize(dp(description.getTextSize()));
            paint.setColor(description.getTextColor());
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), content.right, content.bottom - dp(4), paint);
        }
    }

    private float labelsWidth(YAxis axis, float[] values) {
        paint.setTextSize(dp(axis.getTextSize()));
        float w = 0;
        for (float v : values) w = Math.max(w, paint.measureText(axis.label(v)));
        return w;
    }

    private void line(Canvas canvas, int color, float width, float[] dash, float x1, float y1, float x2, float y2) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(width);
        paint.setPathEffect(dash == null ? null : new DashPathEffect(new float[]{dash[0], dash[1]}, dash[2]));
        canvas.drawLine(x1, y1, x2, y2, paint);
        paint.setPathEffect(null);
        paint.setStyle(Paint.Style.FILL);
    }

    private void drawYAxis(Canvas canvas, YAxis axis, float[] values, boolean left) {
        if (!axis.isEnabled()) return;
        paint.setTextSize(dp(axis.getTextSize()));
        for (float v : values) {
            float y = py(v);
            if (axis.isDrawGridLinesEnabled()) {
                line(canvas, axis.getGridColor(), dp(axis.getGridLineWidth()), axis.getGridDash(), content.left, y, content.right, y);
            }
            paint.setColor(axis.getTextColor());
            paint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
            float x = left ? content.left - dp(axis.getXOffset()) : content.right + dp(axis.getXOffset());
            canvas.drawText(axis.label(v), x, y + paint.getTextSize() / 3, paint);
        }
        if (axis.isDrawAxisLineEnabled()) {
            float x = left ? content.left : content.right;
            line(canvas, axis.getAxisLineColor(), dp(axis.getAxisLineWidth()), null, x, content.top, x, content.bottom);
        }
    }

    private void drawXAxis(Canvas canvas) {
        if (!xAxis.isEnabled()) return;
        boolean bottom = xAxis.getPosition() != XAxis.XAxisPosition.TOP;
        float axisY = bottom ? content.bottom : content.top;
        paint.setTextSize(dp(xAxis.getTextSize()));
        for (float v : labelValues(xAxis, xMin, xMax)) {
            float x = px(v);
            if (xAxis.isDrawGridLinesEnabled()) {
                line(canvas, xAxis.getGridColor(), dp(xAxis.getGridLineWidth()), xAxis.getGridDash(), x, content.top, x, content.bottom);
            }
            paint.setColor(xAxis.getTextColor());
            paint.setTextAlign(Paint.Align.CENTER);
            float y = bottom ? axisY + dp(4) + paint.getTextSize() : axisY - dp(4);
            int save = canvas.save();
            if (xAxis.getLabelRotationAngle() != 0) canvas.rotate(xAxis.getLabelRotationAngle(), x, y);
            canvas.drawText(xAxis.label(v), x, y, paint);
            canvas.restoreToCount(save);
        }
        if (xAxis.isDrawAxisLineEnabled()) {
            line(canvas, xAxis.getAxisLineColor(), dp(xAxis.getAxisLineWidth()), null, content.left, axisY, content.right, axisY);
        }
    }

    private void drawDataSet(Canvas canvas, LineDataSet set) {
        List<Entry> values = set.getValues();
        if (values == null || values.isEmpty()) return;
        Path path = new Path();
        path.moveTo(px(values.get(0).getX()), py(values.get(0).getY()));
        float k = set.getCubicIntensity();
        for (int i = 1; i < values.size(); i++) {
            Entry p1 = values.get(i - 1), p2 = values.get(i);
            if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER) {
                Entry p0 = values.get(Math.max(0, i - 2));
                Entry p3 = values.get(Math.min(values.size() - 1, i + 1));
                float c1x = px(p1.getX()) + (px(p2.getX()) - px(p0.getX())) * k;
                float c1y = py(p1.getY()) + (py(p2.getY()) - py(p0.getY())) * k;
                float c2x = px(p2.getX()) - (px(p3.getX()) - px(p1.getX())) * k;
                float c2y = py(p2.getY()) - (py(p3.getY()) - py(p1.getY())) * k;
                path.cubicTo(c1x, c1y, c2x, c2y, px(p2.getX()), py(p2.getY()));
            } else {
                path.lineTo(px(p2.getX()), py(p2.getY()));
            }
        }
        if (set.isDrawFilledEnabled()) {
            Path fill = new Path(path);
            fill.lineTo(px(values.get(values.size() - 1).getX()), content.bottom);
            fill.lineTo(px(values.get(0).getX()), content.bottom);
            fill.close();
            paint.setColor(set.getColor());
            // The fill always uses this fixed alpha and the set's color; MPAndroidChart takes the
            // data set's fill alpha, fill color or fill drawable.
            paint.setAlpha(0x55);
            canvas.drawPath(fill, paint);
            paint.setAlpha(0xFF);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(set.getColor());
        paint.setStrokeWidth(dp(set.getLineWidth()));
        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < values.size(); i++) {
            float x = px(values.get(i).getX()), y = py(values.get(i).getY());
            if (set.isDrawCirclesEnabled()) {
                paint.setColor(set.getCircleColor(i));
                canvas.drawCircle(x, y, dp(set.getCircleRadius()), paint);
                if (set.isDrawCircleHoleEnabled()) {
                    paint.setColor(0xFFFFFFFF);
                    // The hole is always white and half the circle's radius; MPAndroidChart takes
                    // the hole's color and radius from the data set.
                    canvas.drawCircle(x, y, dp(set.getCircleRadius()) / 2, paint);
                }
            }
            if (set.isDrawValuesEnabled()) {
                paint.setColor(set.getColor());
                paint.setTextSize(dp(9));
                paint.setTextAlign(Paint.Align.CENTER);
                // Values are written with the left axis's label format, not with the data set's
                // value formatter as in MPAndroidChart.
                canvas.drawText(axisLeft.label(values.get(i).getY()), x, y - dp(set.getCircleRadius()) - dp(3), paint);
            }
        }
    }

    private void drawHighlight(Canvas canvas) {
        if (highlight == null || highlightEntry == null) return;
        LineDataSet set = data.getDataSets().get(highlight.getDataSetIndex());
        float x = px(highlightEntry.getX()), y = py(highlightEntry.getY());
        // Only the vertical highlight line is drawn; MPAndroidChart's LineDataSet by default also
        // draws a horizontal line through the highlighted entry.
        line(canvas, set.getHighLightColor(), dp(set.getHighlightLineWidth()), set.getHighlightDash(), x, content.top, x, content.bottom);
        if (marker != null) {
            marker.refreshContent(highlightEntry, highlight);
            marker.draw(canvas, x, y);
        }
    }

    private void drawLegend(Canvas canvas) {
        if (!legend.isEnabled()) return;
        paint.setTextSize(dp(legend.getTextSize()));
        paint.setTextAlign(Paint.Align.LEFT);
        float formSize = dp(8), gap = dp(legend.getFormToTextSpace()), spacing = dp(10);
        float total = 0;
        for (LineDataSet set : data.getDataSets()) total += formSize + gap + paint.measureText(String.valueOf(set.getLabel())) + spacing;
        float x;
        switch (legend.getHorizontalAlignment()) {
            case CENTER: x = (getWidth() - total) / 2; break;
            case RIGHT: x = getWidth() - getPaddingRight() - total; break;
            default: x = getPaddingLeft();
        }
        float y = legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP
                ? getPaddingTop() + paint.getTextSize() : getHeight() - getPaddingBottom() - dp(3);
        for (LineDataSet set : data.getDataSets()) {
            float mid = y - paint.getTextSize() / 3;
            if (legend.getForm() == Legend.LegendForm.LINE) {
                line(canvas, set.getColor(), dp(2), null, x, mid, x + formSize, mid);
            } else if (legend.getForm() != Legend.LegendForm.NONE && legend.getForm() != Legend.LegendForm.EMPTY) {
                paint.setColor(set.getColor());
                canvas.drawRect(x, mid - formSize / 2, x + formSize, mid + formSize / 2, paint);
            }
            x += formSize + gap;
            paint.setColor(legend.getTextColor());
            String label = String.valueOf(set.getLabel());
            canvas.drawText(label, x, y, paint);
            x += paint.measureText(label) + spacing;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || !hasEntries() || content.isEmpty()) return super.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // Every down or move picks an entry, and no touch clears the highlight; in
            // MPAndroidChart a tap on the entry already highlighted removes the highlight.
            highlightNearest(event.getX());
            invalidate();
            return true;
        }
        return action == MotionEvent.ACTION_UP || super.onTouchEvent(event);
    }

    /** Highlights the entry whose x is nearest the touched x, in the first data set that allows highlighting. */
    private void highlightNearest(float touchX) {
        // The touch's y is ignored and the search stops at the first qualifying set;
        // MPAndroidChart compares the nearest entries of all data sets and also weighs their
        // distance from the touch in y.
        List<LineDataSet> sets = data.getDataSets();
        for (int s = 0; s < sets.size(); s++) {
            LineDataSet set = sets.get(s);
            if (!set.isHighlightEnabled() || set.getValues() == null || set.getValues().isEmpty()) continue;
            Entry best = null;
            for (Entry e : set.getValues()) {
                if (best == null || Math.abs(px(e.getX()) - touchX) < Math.abs(px(best.getX()) - touchX)) best = e;
            }
            highlightEntry = best;
            highlight = new Highlight(best.getX(), best.getY(), s);
            return;
        }
    }
}
