package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Android-PickerView's WheelView: a column of items with the chosen one in the middle
 * between two divider lines. Dragging moves the items under the finger, a tap on an item above or
 * below the middle moves it to the middle; when the chosen item has changed at the end of a touch
 * the OnItemSelectedListener hears of it.
 */
public class WheelView extends View {
    public enum DividerType { FILL, WRAP, CIRCLE }

    public interface OnItemSelectedListener {
        void onItemSelected(int index);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private List<String> items = new ArrayList<>();
    private int current;
    private OnItemSelectedListener listener;
    private String label;
    private boolean centerLabelOnly;
    private boolean cyclic;
    private boolean alphaGradient;
    private int visibleCount = 7;
    private float textSize;
    private float lineSpacingMultiplier = 1.6f;
    private int textColorOut = 0xFFA8A8A8;
    private int textColorCenter = 0xFF2A2A2A;
    private int dividerColor = 0xFFD5D5D5;
    private DividerType dividerType = DividerType.FILL;
    private int textXOffset;
    private int gravity = Gravity.CENTER;

    private float downY, lastY, dragOffset;
    private int downIndex;
    private boolean moved;

    public WheelView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        textSize = 18 * context.getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * Takes a plain list of strings. The library's WheelView has no setItems and gets its items
     * through setAdapter with a WheelAdapter.
     */
    public void setItems(List<String> items) {
        this.items = items == null ? new ArrayList<>() : items;
        current = Math.max(0, Math.min(current, this.items.size() - 1));
        requestLayout();
        invalidate();
    }

    public int getItemsCount() {
        return items.size();
    }

    public int getCurrentItem() {
        return current;
    }

    public void setCurrentItem(int index) {
        current = items.isEmpty() ? 0 : Math.max(0, Math.min(index, items.size() - 1));
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public void isCenterLabel(boolean centerLabelOnly) {
        this.centerLabelOnly = centerLabelOnly;
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setAlphaGradient(boolean alphaGradient) {
        this.alphaGradient = alphaGradient;
        invalidate();
    }

    public void setItemsVisibleCount(int count) {
        // Even counts round up to odd as in the library, but the library's WheelView also adds two
        // to the count for the partly shown rows above and below.
        visibleCount = count % 2 == 0 ? count + 1 : Math.max(1, count);
        requestLayout();
    }

    /** In sp. */
    public void setTextSize(float sp) {
        if (sp > 0) textSize = sp * getResources().getDisplayMetrics().scaledDensity;
        requestLayout();
    }

    public void setLineSpacingMultiplier(float multiplier) {
        if (multiplier > 0) lineSpacingMultiplier = multiplier;
        requestLayout();
    }

    public void setTextColorOut(int color) {
        textColorOut = color;
        invalidate();
    }

    public void setTextColorCenter(int color) {
        textColorCenter = color;
        invalidate();
    }

    public void setDividerColor(int color) {
        dividerColor = color;
        invalidate();
    }

    public void setDividerType(DividerType type) {
        if (type != null) dividerType = type;
        invalidate();
    }

    public void setTextXOffset(int offset) {
        textXOffset = offset;
        invalidate();
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
        invalidate();
    }

    private float itemHeight() {
        return textSize * lineSpacingMultiplier;
    }

    private String text(int index, boolean center) {
        String s = items.get(index);
        return label != null && (!centerLabelOnly || center) ? s + label : s;
    }

    /** The item index k rows from the chosen one, or -1 past the ends of a non-cyclic wheel. */
    private int indexAt(int k) {
        int n = items.size();
        int i = current + k;
        if (cyclic) return ((i % n) + n) % n;
        return i >= 0 && i < n ? i : -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        paint.setTextSize(textSize);
        float w = 0;
        for (int i = 0; i < items.size(); i++) w = Math.max(w, paint.measureText(text(i, true)));
        int width = (int) w + getPaddingLeft() + getPaddingRight() + Math.abs(textXOffset);
        int height = (int) (itemHeight() * visibleCount) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = itemHeight();
        float centerY = getHeight() / 2f;
        paint.setTextSize(textSize);
        if (!items.isEmpty()) {
            int half = visibleCount / 2 + 1;
            for (int k = -half; k <= half; k++) {
                int index = indexAt(k);
                if (index < 0) continue;
                float y = centerY + k * h + dragOffset;
                boolean center = Math.abs(y - centerY) < h / 2;
                String s = text(index, center);
                paint.setColor(center ? textColorCenter : textColorOut);
                if (alphaGradient) {
                    float distance = Math.min(1f, Math.abs(y - centerY) / (h * (visibleCount / 2f + 0.5f)));
                    paint.setAlpha((int) (255 * (1 - distance)));
                }
                float textWidth = paint.measureText(s);
                float x;
                int horizontal = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
                if (horizontal == Gravity.LEFT || horizontal == Gravity.START) x = getPaddingLeft();
                else if (horizontal == Gravity.RIGHT || horizontal == Gravity.END) x = getWidth() - getPaddingRight() - textWidth;
                else x = (getWidth() - textWidth) / 2;
                canvas.drawText(s, x + textXOffset, y - (paint.descent() + paint.ascent()) / 2, paint);
            }
        }
        paint.setAlpha(255);
        paint.setColor(dividerColor);
        paint.setStrokeWidth(1);
        float top = centerY - h / 2, bottom = centerY + h / 2;
        if (dividerType == DividerType.CIRCLE) {
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(getWidth() / 2f, centerY, h / 2, paint);
            paint.setStyle(Paint.Style.FILL);
        } else {
            float left = 0, right = getWidth();
            if (dividerType == DividerType.WRAP && !items.isEmpty()) {
                float w = paint.measureText(text(current, true));
                left = (getWidth() - w) / 2 - h / 4;
                right = (getWidth() + w) / 2 + h / 4;
            }
            canvas.drawLine(left, top, right, top, paint);
            canvas.drawLine(left, bottom, right, bottom, paint);
        }
    }

    /** Moves the chosen item by steps rows, stopping at the ends of a non-cyclic wheel. */
    private void step(int steps) {
        int n = items.size();
        if (n == 0) return;
        current = cyclic ? (((current + steps) % n) + n) % n : Math.max(0, Math.min(n - 1, current + steps));
    }

    /**
     * There is no fling or settle animation here: the chosen item changes only while the finger
     * drags or on a tap. The library's wheel keeps scrolling after a fling and reports the item
     * once the scroll has settled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items.isEmpty()) return super.onTouchEvent(event);
        float h = itemHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = event.getY();
                downIndex = current;
                moved = false;
                dragOffset = 0;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getY() - downY) > touchSlop) moved = true;
                dragOffset += event.getY() - lastY;
                lastY = event.getY();
                while (dragOffset >= h / 2) {
                    step(-1);
                    dragOffset -= h;
                }
                while (dragOffset <= -h / 2) {
                    step(1);
                    dragOffset += h;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (!moved) step(Math.round((event.getY() - getHeight() / 2f) / h));
                // fall through
            case MotionEvent.ACTION_CANCEL:
                dragOffset = 0;
                invalidate();
                if (current != downIndex && listener != null) listener.onItemSelected(current);
                return true;
        }
        return super.onTouchEvent(event);
    }
}
