/*
 * On each global layout of the activity's content view, compares the window's visible bottom with
 * the root height and, when the difference looks like a keyboard, caps the content's height to
 * what stays visible.
 */
package cn.solsarex.android.common.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

/**
 * In a full-screen (translucent) activity adjustResize does not shrink the content when the soft
 * keyboard opens (Android issue 5497); this resizes the content view to the visible area itself.
 */
public class AndroidBug5497Workaround {

    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private final View childOfContent;
    private final FrameLayout.LayoutParams layoutParams;
    private int usableHeightPrevious;

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        // Needs setContentView to have run already, and the content's first child must have
        // FrameLayout.LayoutParams.
        childOfContent = content.getChildAt(0);
        layoutParams = (FrameLayout.LayoutParams) childOfContent.getLayoutParams();
        childOfContent.getViewTreeObserver().addOnGlobalLayoutListener(this::possiblyResizeChildOfContent);
    }

    private void possiblyResizeChildOfContent() {
        Rect visible = new Rect();
        childOfContent.getWindowVisibleDisplayFrame(visible);
        int usableHeightNow = visible.bottom;
        // usableHeightPrevious starts at 0, so the first layout always sets the height; later only
        // a changed bottom does.
        if (usableHeightNow != usableHeightPrevious) {
            int fullHeight = childOfContent.getRootView().getHeight();
            int keyboardHeight = fullHeight - usableHeightNow;
            // Example: root 2000px; visible bottom 1200 leaves 800 > 500, so height becomes 1200;
            // bottom 1900 leaves 100 and restores MATCH_PARENT.
            if (keyboardHeight > fullHeight / 4) {
                layoutParams.height = fullHeight - keyboardHeight;
            } else {
                layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
            }
            childOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }
}
