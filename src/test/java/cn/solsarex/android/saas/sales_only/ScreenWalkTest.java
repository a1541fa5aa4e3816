/*
 * Walks the app from sign-in through every home entry by sending touch events, and checks each
 * listened-on control of every screen and dialog it reaches. The test method drives the flow,
 * while checkControls walks the view tree through collectFaults. collectFaults uses center,
 * scroller, scrollsSideways and inside to decide where a control sits, and touchTarget with within
 * to decide what a tap there would hit. touch and swipeLeft dispatch events at view centres given
 * in pixels from the root's top-left corner. Both then run the main looper, so that posted clicks
 * and page moves finish before the next step.
 */
package cn.solsarex.android.saas.sales_only;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import cn.solsarex.android.saas.sales_only.ui.module.LoginActivity;
import cn.solsarex.android.saas.sales_only.ui.module.MainActivity;

/**
 * The walk from the start on a 360 x 740 dp phone, by touch: the login screen, the home screen, each entry of its
 * top bar and function grid, and the confirm of a dialog that an entry shows. On every screen and dialog it
 * reaches, each control that the code listens on has a size, lies on the screen (or in a part that scrolls) and
 * takes a touch at its centre.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class ScreenWalkTest extends AppTestBase {

    @Test
    public void everyWayInFromTheStartIsReachedByTouch() {
        LoginActivity login = startAtLogin();
        checkControls("login", root(login));
        type(login, R.id.et_phone, OWNER_PHONE);
        type(login, R.id.et_password, PASSWORD);
        touch(root(login), login.findViewById(R.id.cb_agreement));
        touch(root(login), login.findViewById(R.id.btn_sign_in));
        MainActivity main = follow(login, MainActivity.class);
        // Waiting for a grid label before checking means the home check sees the grid filled in,
        // not empty.
        waitFor("the function grid", () -> find(root(main), "销售开单") != null);
        checkControls("home", root(main));

        // The order matters: the pager is never swiped back, so entries on the grid's first page
        // must come before those on its second. A leading "#" means the entry is looked up by id,
        // and only R.id.iv_user is ever looked up that way.
        List<String> entries = Arrays.asList("#iv_user", "叫车", "消息", "销售开单", "销售历史", "销售退货", "退货历史", "库存查询",
                "赠送", "报损", "客户管理", "客户对账", "销售报表", "订单管理", "订单核销");
        for (String entry : entries) {
            View control = entry.startsWith("#") ? main.findViewById(R.id.iv_user) : find(root(main), entry);
            assertNotNull(entry + " is on the home screen", control);
            // An x at or past the root width puts the entry on the pager's next page, and one
            // swipe brings it in. touch then re-checks the control's position.
            if (center(root(main), control)[0] >= root(main).getWidth()) {
                swipeLeft(main.findViewById(R.id.view_pager));   // the grid's second page
            }
            // If no ancestor has a listener, the climb stops at the top view, and touch's hit
            // assertion then fails for that entry.
            while (!control.hasOnClickListeners() && control.getParent() instanceof View) {
                control = (View) control.getParent();   // a grid item takes the touch on its word
            }
            // Recording the latest dialog first keeps a dialog left over from an earlier entry
            // from being taken for this one.
            Dialog before = ShadowDialog.getLatestDialog();
            touch(root(main), control);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog != before && dialog.isShowing()) {
                checkControls(entry + " dialog", dialog.getWindow().getDecorView());
                touch(dialog.getWindow().getDecorView(), find(dialog.getWindow().getDecorView(), "确定"));
            }
            // Robolectric removes the intent from its queue here, so each entry sees only the
            // screen that it started itself.
            Intent next = shadowOf(main).getNextStartedActivity();
            assertNotNull(entry + " opens a screen", next);
            try {
                // The target screen is built fresh from the intent, and setup takes it through
                // create, start and resume. An unknown class name fails the test as an
                // AssertionError.
                Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                // The condition only turns true once 500 ms of wall-clock time have passed.
                long answered = System.currentTimeMillis() + 500;
                waitFor("the screen's first answers", () -> System.currentTimeMillis() > answered);
                checkControls(entry + " > " + screen.getClass().getSimpleName(), root(screen));
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Each shown control with a click listener has a size, is on the screen and is what a touch at its centre reaches. */
    static void checkControls(String screen, View root) {
        // Faults from the whole tree are gathered first, so a single failure reports all of them
        // at once.
        List<String> faults = new ArrayList<>();
        collectFaults(root, root, faults);
        assertTrue(screen + ": " + faults, faults.isEmpty());
    }

    private static void collectFaults(View root, View v, List<String> faults) {
        // A view that is not visible is skipped together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v.hasOnClickListeners()) {
            String name = v.getId() == View.NO_ID ? v.getClass().getSimpleName() : v.getResources().getResourceEntryName(v.getId());
            int[] at = center(root, v);
            View scroller = scroller(v);
            // Only the first matching fault is reported per view. For example, in the 720 x 1480
            // px root, a button centred at y 1600 inside a ScrollView spanning y 100 to 1300 is
            // not off the screen, because it can scroll. It is also not checked for cover, since
            // the ScrollView's centre of 700 is 900 from the button's centre, which is more than
            // half its 1200 px height.
            if (v.getWidth() == 0 || v.getHeight() == 0) {
                faults.add(name + " is 0 px");
            } else if ((!scrollsSideways(v) && (at[0] < 0 || at[0] >= root.getWidth()))
                    || (scroller == null && (at[1] < 0 || at[1] >= root.getHeight()))) {
                faults.add(name + " is off the screen");
            } else if ((scroller == null || inside(root, scroller, at)) && at[0] >= 0 && at[0] < root.getWidth()
                    && !within(touchTarget(root, at[0], at[1]), v)) {
                faults.add(name + " is covered");
            }
        }
        // Children of a clickable view are checked too.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectFaults(root, ((ViewGroup) v).getChildAt(i), faults);
            }
        }
    }

    /** Touches the view's centre through the root, as a finger does, and runs what the touch posted. */
    static void touch(View root, View v) {
        assertNotNull("the control is there", v);
        int[] at = center(root, v);
        // The hit check comes before the events, so a covered control fails here rather than
        // sending the tap to another view.
        assertTrue(v + " takes a touch at its centre", within(touchTarget(root, at[0], at[1]), v));
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        // DOWN and UP land on the same point 80 ms apart, so the view sees a tap, not a drag.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, at[0], at[1], 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger's drag from right to left across the pager. */
    static void swipeLeft(View pager) {
        int[] at = center(pager.getRootView(), pager);
        long t = SystemClock.uptimeMillis();
        View root = pager.getRootView();
        // The finger starts 300 px right of the pager's centre and moves 60 px left every 10 ms
        // for ten steps. It lifts at 300 px left of centre at 120 ms, giving a 600 px fling.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 300, at[1], 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, at[0] + 300 - i * 60, at[1], 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, at[0] - 300, at[1], 0));
        // One second of looper time lets the page settle before the grid is looked at again.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    private static int[] center(View root, View v) {
        int[] r = new int[2];
        int[] p = new int[2];
        root.getLocationOnScreen(r);
        v.getLocationOnScreen(p);
        // Both screen positions share an origin, so their difference is the offset from the root.
        // A view at (100, 250) sized 200 x 80 under a root at (0, 50) gives (200, 240).
        return new int[] {p[0] - r[0] + v.getWidth() / 2, p[1] - r[1] + v.getHeight() / 2};
    }

    private static View scroller(View v) {
        // Returns the nearest scrolling ancestor only, so inside judges visibility against that
        // one container.
        for (Object p = v.getParent(); p instanceof View; p = ((View) p).getParent()) {
            if (p instanceof ScrollView || p instanceof NestedScrollView || p instanceof HorizontalScrollView
                    || p instanceof RecyclerView || p instanceof AbsListView || p instanceof ViewPager) {
                return (View) p;
            }
        }
        return null;
    }

    private static boolean scrollsSideways(View v) {
        for (Object p = v.getParent(); p instanceof View; p = ((View) p).getParent()) {
            // Any ancestor counts, not only the nearest. A RecyclerView counts only when its
            // layout manager scrolls horizontally.
            if (p instanceof HorizontalScrollView || p instanceof ViewPager || (p instanceof RecyclerView
                    && ((RecyclerView) p).getLayoutManager() != null && ((RecyclerView) p).getLayoutManager().canScrollHorizontally())) {
                return true;
            }
        }
        return false;
    }

    private static boolean inside(View root, View scroller, int[] at) {
        int[] c = center(root, scroller);
        // The comparisons are strict, so a point exactly on the scroller's edge counts as outside
        // it.
        return Math.abs(at[0] - c[0]) < scroller.getWidth() / 2 && Math.abs(at[1] - c[1]) < scroller.getHeight() / 2;
    }

    private static boolean within(View target, View v) {
        // Walks up from the target, so a tap on a child of v counts as reaching v, while a null
        // target gives false.
        for (View c = target; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            if (c == v) {
                return true;
            }
        }
        return false;
    }

    /** The view that a touch at (x, y) of v goes to, picked as ViewGroup.dispatchTouchEvent picks it. */
    private static View touchTarget(View v, float x, float y) {
        // x and y are in v's own coordinates, so anything outside v or a hidden v yields no
        // target.
        if (v.getVisibility() != View.VISIBLE || x < 0 || y < 0 || x >= v.getWidth() || y >= v.getHeight()) {
            return null;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // The last child is tried first because later children draw on top.
            for (int i = g.getChildCount() - 1; i >= 0; i--) {
                View c = g.getChildAt(i);
                // Moves the point into the child's coordinates by adding the parent's scroll and
                // removing the child's offset and translation.
                View t = touchTarget(c, x + g.getScrollX() - c.getLeft() - c.getTranslationX(),
                        y + g.getScrollY() - c.getTop() - c.getTranslationY());
                if (t != null) {
                    return t;
                }
            }
        }
        // A view is returned only when nothing under it took the point and it takes clicks itself.
        // Otherwise the parent goes on to the children below.
        return v.isClickable() || v.isLongClickable() ? v : null;
    }
}
