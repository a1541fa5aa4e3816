/*
 * Fills a bar from the left edge in proportion to progress, in the theme's colorPrimary.
 */
package cn.solsarex.android.common.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A thin bar across the top of a web page that fills with its loading progress (0 to 100) and
 * hides itself at 100.
 */
public class HorizontalProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;

    public HorizontalProgressBar(Context context) {
        this(context, null);
    }

    public HorizontalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedValue value = new TypedValue();
        // Kept when the theme does not resolve colorPrimary.
        int color = 0xFF1B8CF2;
        if (context.getTheme().resolveAttribute(cn.solsarex.android.common.R.attr.colorPrimary, value, true)) {
            color = value.data;
        }
        paint.setColor(color);
    }

    public void setProgress(int progress) {
        // Clamped to 0 to 100: 150 becomes 100 and hides the bar, -5 becomes 0; any value below
        // 100 shows it again.
        this.progress = Math.max(0, Math.min(100, progress));
        setVisibility(this.progress >= 100 ? GONE : VISIBLE);
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: a 1080px-wide bar at progress 40 fills 0 to 432; dividing by 100f keeps the
        // fractional width.
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
    }
}
