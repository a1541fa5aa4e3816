/*
 * Draws the index labels evenly down the view and maps touch positions to them. setNeedRealIndex
 * and setSourceDatasAlreadySorted must be called before setmSourceDatas, which reads both to build
 * the label list and then redraws. setNeedRealIndex(true) alone keeps the current labels, and
 * setNeedRealIndex(false) restores A–Z and "#" without redrawing. While a finger is down the bar
 * shows a pressed background and sends the label under the finger, and when the touch ends it
 * clears the background and tells the listener.
 */
package cn.solsarex.android.saas.sales_only.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.mcxtzhang.indexlib.IndexBar.bean.BaseIndexPinyinBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The A–Z side bar of a grouped list. It shows A–Z and "#", or with needRealIndex only the tags
 * found in the source data, and reports the letter under the finger while it is pressed.
 */
public class IndexBar extends View {

    public interface onIndexPressedListener {
        void onIndexPressed(int index, String text);

        void onMotionEventEnd();
    }

    /**
     * Twenty-six letters plus "#", in the order they are drawn.
     */
    private static final String[] INDEX_STRING = {"A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private boolean isNeedRealIndex;
    private boolean isSourceDatasAlreadySorted;
    /**
     * Each bar starts with its own copy of the default labels.
     */
    private List<String> mIndexDatas = new ArrayList<>(Arrays.asList(INDEX_STRING));
    private onIndexPressedListener mOnIndexPressedListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mPressedBackground = Color.parseColor("#33000000");

    public IndexBar(Context context) {
        this(context, null);
    }

    public IndexBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setColor(Color.parseColor("#6B7280"));
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    public boolean isNeedRealIndex() {
        return isNeedRealIndex;
    }

    /**
     * With true the bar shows only the tags of the source data instead of A–Z and "#".
     */
    public void setNeedRealIndex(boolean needRealIndex) {
        isNeedRealIndex = needRealIndex;
        if (!needRealIndex) {
            // Only the label list is reset here; nothing is redrawn until the next layout or draw.
            mIndexDatas = new ArrayList<>(Arrays.asList(INDEX_STRING));
        }
    }

    public boolean isSourceDatasAlreadySorted() {
        return isSourceDatasAlreadySorted;
    }

    /**
     * With true the tags are taken in the order of the source data; otherwise they are sorted
     * with "#" last.
     */
    public void setSourceDatasAlreadySorted(boolean sourceDatasAlreadySorted) {
        isSourceDatasAlreadySorted = sourceDatasAlreadySorted;
    }

    /**
     * The data whose tags (filled in beforehand) make up the bar when needRealIndex is set.
     */
    public IndexBar setmSourceDatas(List<? extends BaseIndexPinyinBean> sourceDatas) {
        if (isNeedRealIndex) {
            List<String> tags = new ArrayList<>();
            if (sourceDatas != null) {
                for (BaseIndexPinyinBean bean : sourceDatas) {
                    String tag = bean.getBaseIndexTag();
                    // Null tags are skipped and repeated tags are kept only once, at their first
                    // position.
                    if (tag != null && !tags.contains(tag)) {
                        tags.add(tag);
                    }
                }
            }
            if (!isSourceDatasAlreadySorted) {
                // Sorts with "#" last and everything else by String.compareTo, so ["B", "#", "A",
                // "B"] becomes ["A", "B", "#"].
                Collections.sort(tags, (o1, o2) -> "#".equals(o1) ? ("#".equals(o2) ? 0 : 1)
                        : "#".equals(o2) ? -1 : o1.compareTo(o2));
            }
            mIndexDatas = tags;
        }
        // The bar redraws even when needRealIndex is off and the labels did not change.
        requestLayout();
        invalidate();
        return this;
    }

    /**
     * The letters the bar shows, top to bottom.
     */
    public List<String> getmIndexDatas() {
        // This is the bar's own list, not a copy.
        return mIndexDatas;
    }

    public IndexBar setmOnIndexPressedListener(onIndexPressedListener listener) {
        mOnIndexPressedListener = listener;
        return this;
    }

    private float cellHeight() {
        // An empty list is treated as one cell, so the division never divides by zero.
        int count = Math.max(mIndexDatas.size(), 1);
        // A 540px height with no padding and 27 labels gives 20px cells.
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) count;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = cellHeight();
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        for (int i = 0; i < mIndexDatas.size(); i++) {
            float centerY = getPaddingTop() + cell * i + cell / 2;
            // The baseline is moved by half of ascent plus descent, which centres the glyphs in
            // the cell. With an ascent of -30 and a descent of 8, the baseline sits 11px below the
            // cell's centre.
            canvas.drawText(mIndexDatas.get(i), x, centerY - (fm.ascent + fm.descent) / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                setBackgroundColor(mPressedBackground);
                if (!mIndexDatas.isEmpty()) {
                    // With 20px cells, a touch at y 105 falls in cell 5, which is "F" in the
                    // default list.
                    int index = (int) ((event.getY() - getPaddingTop()) / cellHeight());
                    // Touches above the first cell or below the last are clamped to the nearest
                    // end, so dragging past the bar keeps reporting the first or last label.
                    index = Math.max(0, Math.min(index, mIndexDatas.size() - 1));
                    if (mOnIndexPressedListener != null) {
                        // The listener is called on every move, including repeatedly for the same
                        // label while the finger stays inside one cell.
                        mOnIndexPressedListener.onIndexPressed(index, mIndexDatas.get(index));
                    }
                }
                // Returning true on ACTION_DOWN makes the view receive the later move and up
                // events.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            // Any other action also ends the press, for example a second finger touching down.
            default:
                setBackgroundColor(Color.TRANSPARENT);
                if (mOnIndexPressedListener != null) {
                    mOnIndexPressedListener.onMotionEventEnd();
                }
                return true;
        }
    }
}
