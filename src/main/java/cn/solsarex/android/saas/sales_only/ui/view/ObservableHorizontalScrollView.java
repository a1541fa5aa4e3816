/*
 * Adds one optional listener to HorizontalScrollView; onScrollChanged forwards each change to it
 * after the superclass has handled the change.
 */
package cn.solsarex.android.saas.sales_only.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that reports every scroll change to its ScrollListener, e.g. to keep a
 * header row scrolled together with the table below it.
 */
public class ObservableHorizontalScrollView extends HorizontalScrollView {

    public interface ScrollListener {
        /**
         * x and y are the new scroll offsets and oldX and oldY the previous ones, in pixels.
         */
        void onScrollChanged(ObservableHorizontalScrollView scrollView, int x, int y, int oldX, int oldY);
    }

    /**
     * Holds one listener at a time: setting another replaces it, and null stops the callbacks.
     */
    private ScrollListener scrollListener;

    public ObservableHorizontalScrollView(Context context) {
        super(context);
    }

    public ObservableHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ScrollListener getScrollListener() {
        return scrollListener;
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        // The superclass runs first, so the listener sees the view already scrolled to x.
        super.onScrollChanged(x, y, oldX, oldY);
        if (scrollListener != null) {
            scrollListener.onScrollChanged(this, x, y, oldX, oldY);
        }
    }
}
