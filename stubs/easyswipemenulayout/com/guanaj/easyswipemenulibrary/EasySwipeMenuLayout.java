package com.guanaj.easyswipemenulibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Stand-in for EasySwipeMenuLayout: a row whose content slides sideways to uncover a menu. The
 * content, left-menu and right-menu children are named by the layout attributes contentView,
 * leftMenuView and rightMenuView (ids; any namespace, the app declares them as attrs); without
 * them the first child is the content and a second child the right menu. Swiping left (when
 * allowed) uncovers the right menu, swiping right the left menu; a release past half the menu's
 * width leaves it open, else the row closes. One row is open at a time, and the last state
 * reached by any row is getStateCache().
 */
public class EasySwipeMenuLayout extends ViewGroup {
    private static State stateCache;
    private static EasySwipeMenuLayout openRow;

    private final int touchSlop;
    private int contentId, leftMenuId, rightMenuId;
    private View content, leftMenu, rightMenu;
    private boolean canLeftSwipe = true;
    private boolean canRightSwipe = true;
    private float downX, downY, lastX;
    private boolean dragging;

    public EasySwipeMenuLayout(Context context) {
        this(context, null);
    }

    public EasySwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Only the three view-id attributes are read here, so the library's canLeftSwipe and
        // canRightSwipe layout attributes have no effect in this stub: a row can swipe both ways
        // unless setCanLeftSwipe or setCanRightSwipe turns a direction off.
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                String name = attrs.getAttributeName(i);
                int id = attrs.getAttributeResourceValue(i, 0);
                if ("contentView".equals(name)) contentId = id;
                else if ("leftMenuView".equals(name)) leftMenuId = id;
                else if ("rightMenuView".equals(name)) rightMenuId = id;
            }
        }
    }

    public static State getStateCache() {
        return stateCache;
    }

    public void setCanLeftSwipe(boolean canLeftSwipe) {
        this.canLeftSwipe = canLeftSwipe;
    }

    public void setCanRightSwipe(boolean canRightSwipe) {
        this.canRightSwipe = canRightSwipe;
    }

    /** Closes this row. */
    public void resetStatus() {
        scrollTo(0, 0);
        stateCache = State.CLOSE;
        if (openRow == this) openRow = null;
    }

    private void findChildren() {
        content = contentId != 0 ? findViewById(contentId) : null;
        leftMenu = leftMenuId != 0 ? findViewById(leftMenuId) : null;
        rightMenu = rightMenuId != 0 ? findViewById(rightMenuId) : null;
        if (content == null && getChildCount() > 0) content = getChildAt(0);
        if (contentId == 0 && leftMenuId == 0 && rightMenuId == 0 && getChildCount() > 1) rightMenu = getChildAt(1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        findChildren();
        int height = 0;
        if (content != null) {
            measureChild(content, widthMeasureSpec, heightMeasureSpec);
            height = content.getMeasuredHeight();
        }
        int menuHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        int menuWidth = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (View menu : new View[]{leftMenu, rightMenu}) {
            if (menu != null) menu.measure(menuWidth, menuHeight);
        }
        setMeasuredDimension(resolveSize(content == null ? 0 : content.getMeasuredWidth(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int top = getPaddingTop();
        if (content != null) content.layout(0, top, width, top + content.getMeasuredHeight());
        if (leftMenu != null) leftMenu.layout(-leftMenu.getMeasuredWidth(), top, 0, top + leftMenu.getMeasuredHeight());
        if (rightMenu != null) rightMenu.layout(width, top, width + rightMenu.getMeasuredWidth(), top + rightMenu.getMeasuredHeight());
    }

    private int minScroll() {
        return canRightSwipe && leftMenu != null ? -leftMenu.getMeasuredWidth() : 0;
    }

    private int maxScroll() {
        return canLeftSwipe && rightMenu != null ? rightMenu.getMeasuredWidth() : 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                int x = getScrollX() + (int) (lastX - ev.getX());
                scrollTo(Math.max(minScroll(), Math.min(maxScroll(), x)), 0);
                lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                settle();
                return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Rows snap open or shut at once through scrollTo, both here and in open and resetStatus,
     * where the library animates these moves with a Scroller. The half-width threshold is fixed,
     * while the library takes it from its fraction attribute.
     */
    private void settle() {
        int x = getScrollX();
        if (x > 0 && x * 2 >= maxScroll()) open(maxScroll(), State.RIGHTOPEN);
        else if (x < 0 && x * 2 <= minScroll()) open(minScroll(), State.LEFTOPEN);
        else resetStatus();
    }

    private void open(int x, State state) {
        if (openRow != null && openRow != this) openRow.scrollTo(0, 0);
        openRow = this;
        scrollTo(x, 0);
        stateCache = state;
    }
}
