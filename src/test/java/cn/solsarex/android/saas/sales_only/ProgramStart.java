/*
 * Drives the app under Robolectric with native graphics on a fixed w360dp-h740dp-xhdpi screen,
 * from a cold start through Splash, password login and on to MainActivity. Each screen it reaches
 * is dumped as text by print, which walks the decor view recursively with collect. The home screen
 * is then rendered into a PNG by screenshot. The main looper is advanced after Splash and again
 * after the home data arrive, so delayed work has run before anything is read or drawn.
 */
package cn.solsarex.android.saas.sales_only;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import cn.solsarex.android.common.util.SpUtils;
import cn.solsarex.android.saas.sales_only.ui.module.LoginActivity;
import cn.solsarex.android.saas.sales_only.ui.module.MainActivity;
import cn.solsarex.android.saas.sales_only.ui.module.SplashActivity;

/**
 * The start command (README): starts the back-end stand-in, launches the app at SplashActivity, logs in with the
 * seeded owner through LoginActivity, reaches MainActivity, prints the text of each screen it passes and writes
 * a screenshot of the home screen to target/start/main.png. Run: mvn -B test -Dtest=ProgramStart
 * It is also the test of routing at start (no session: Splash routes to login) and of password login to the home screen.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class ProgramStart extends AppTestBase {

    @Test
    public void startLogInAndShowHome() throws IOException {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        print("SplashActivity", splash);
        // Advances the main looper's clock by one second so any posted or delayed routing step of
        // Splash runs before follow checks which activity was started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        LoginActivity login = follow(splash, LoginActivity.class);
        print("LoginActivity", login);

        type(login, R.id.et_phone, OWNER_PHONE);
        type(login, R.id.et_password, PASSWORD);
        ((CheckBox) login.findViewById(R.id.cb_agreement)).setChecked(true);
        click(login, R.id.btn_sign_in);
        MainActivity main = follow(login, MainActivity.class);
        // A completed login leaves a non-empty sp_auth value; an empty string here would mean no
        // session was stored.
        assertFalse(SpUtils.getString("sp_auth").isEmpty());

        // the day's totals and the function grid (with the mall's 订单管理) come from the server
        waitFor("the home screen's data", () -> !text(main, R.id.tv_total_amount).isEmpty()
                && find(main.getWindow().getDecorView(), "销售开单") != null && find(main.getWindow().getDecorView(), "订单管理") != null);
        // A further half second lets layout and posted updates that come after the data finish, so
        // the dump and the picture show the settled screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        print("MainActivity", main);
        File png = screenshot(main, new File("target/start/main.png"));
        System.out.println("[start] screenshot of MainActivity: " + png.getAbsolutePath());
    }

    /**
     * Returns an empty string instead of throwing when the id is not in the current layout, so the
     * waitFor condition can be polled before the view exists.
     */
    static String text(Activity a, int id) {
        TextView v = a.findViewById(id);
        return v == null ? "" : v.getText().toString();
    }

    /** Prints the text of every shown TextView (buttons and fields included) of the screen. */
    static void print(String screen, Activity activity) {
        StringBuilder b = new StringBuilder();
        collect(activity.getWindow().getDecorView(), b);
        System.out.println("[start] === " + screen + " ===\n" + b);
    }

    private static void collect(View v, StringBuilder b) {
        // A view that is INVISIBLE or GONE is skipped together with its whole subtree, so hidden
        // parts of the screen never reach the dump.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t == null || t.length() == 0) {
                // An empty field falls back to its hint, so an unfilled input still shows what it
                // asks for.
                t = ((TextView) v).getHint();
            }
            if (t != null && t.toString().trim().length() > 0) {
                // Each entry is trimmed, flattened to one line and indented by two spaces, one
                // entry per line.
                b.append("  ").append(t.toString().trim().replace('\n', ' ')).append('\n');
            }
        }
        // Recursion is depth first in child order, so the lines follow the layout's order from top
        // of the tree down.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), b);
            }
        }
    }

    /** Draws the activity's window into a PNG. */
    static File screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; createBitmap throws if width or height
        // is zero, as it would be before layout.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates target/start and any other missing parent directories before the stream opens
        // the file.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality of 100 has no effect for PNG, which is lossless; the try-with-resources
            // closes the stream even if compress throws.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
