/*
 * Gives each app test a fresh StubServer on a free port, with the app's base and analytics URLs
 * pointed at it, clears stored preferences and the app's static flags, and stops the server
 * afterwards. Tests build on it by logging in through the real screens with loginAs and then
 * driving views with the click and type helpers, while waitFor idles the main looper until server
 * answers have been handled. Launches are caught from Robolectric's record of started intents, and
 * bluetoothPrinter and grant prepare the device state that printing tests need.
 */
package cn.solsarex.android.saas.sales_only;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.solsarex.android.common.util.SpUtils;
import cn.solsarex.android.saas.sales_only.util.ClickUtils;
import cn.solsarex.android.saas.sales_only.ui.module.LoginActivity;
import cn.solsarex.android.saas.sales_only.ui.module.MainActivity;
import cn.solsarex.android.saas.sales_only.ui.module.SplashActivity;
import stub.server.Store;
import stub.server.StubServer;

/**
 * Base of the app tests: a back-end stand-in per test (SaasSalesApp.BASE_URL points at it), a clean app
 * state per test, waiting on server answers, following started screens, and the login of the seeded owner through
 * the real Splash and LoginActivity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** Seeded owner of 鲜果批发行 (paid, counter open); the others are in SERVER.md. */
    public static final String OWNER_PHONE = "13800000001";
    public static final String PASSWORD = "123456";

    protected static StubServer server;

    /** A freshly seeded stand-in for each test, so that no test sees what another stored. */
    @Before
    public void startServerAndResetApp() throws IOException {
        // Port 0 picks a free port, so the base URL is taken from the server once it has started.
        server = StubServer.start(0);
        System.setProperty(SaasSalesApp.BASE_URL_PROPERTY, server.baseUrl());
        System.setProperty("saas.analytics.url", server.baseUrl());   // AnalysisService's statistics log
        // With no stored session SplashActivity routes to login, which startAtLogin relies on.
        SpUtils.clear();
        // These app flags are static and outlive a single test in the same process, so they are
        // set back to their start values.
        SaasSalesApp.setHotRun(false);
        SaasSalesApp.setShowingExpirePromptDialog(false);
        try {   // the app's double-tap guard remembers the last tap of an earlier test
            java.lang.reflect.Field last = ClickUtils.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            // If the field is renamed or removed, every test fails here in setup rather than later
            // with a click that was silently ignored.
            throw new IllegalStateException(e);
        }
    }

    @After
    public void stopServer() {
        // Stopped after each test so no server outlives its test.
        server.stop();
    }

    /** Idles the main looper (running what the server answers posted to it) until the condition holds; fails after 10 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Idling first runs callbacks the network layer has already posted, so the condition
            // sees their effects.
            shadowOf(Looper.getMainLooper()).idle();
            boolean met;
            synchronized (db()) {   // the stand-in answers under this lock; a condition may read its records
                met = condition.getAsBoolean();
            }
            if (met) {
                return;
            }
            // fail throws an AssertionError, which is what ends the loop on a timeout.
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits until {@code from} starts an activity of the given class and returns the intent (other starts are skipped). */
    public static Intent started(Activity from, Class<? extends Activity> type) {
        // A one-element array lets the lambda hand the intent out, since captured locals must be
        // effectively final.
        Intent[] next = new Intent[1];
        waitFor(type.getSimpleName() + " to be started", () -> {
            // getNextStartedActivity removes the intent it returns, so starts of other classes are
            // consumed and no later call of started can see them.
            Intent i = shadowOf(from).getNextStartedActivity();
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                next[0] = i;
            }
            return next[0] != null;
        });
        return next[0];
    }

    /** Waits until {@code from} starts an activity of the given class, then creates, starts and resumes it with that intent. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        // The caught intent becomes the new activity's launch intent, so the extras the app put in
        // it reach the screen.
        return Robolectric.buildActivity(type, started(from, type)).setup().get();
    }

    /** Hands the result that {@code picker} set (when it finished) back to {@code caller}, which started it for a result. */
    public static void returnResult(Activity picker, Activity caller) {
        // isFinishing turns true once the picker has called finish(), after which its result code
        // and data are settled.
        waitFor("a result", picker::isFinishing);
        // The picker's own intent tells which startActivityForResult call of caller it answers;
        // idling then runs the work that onActivityResult posted.
        shadowOf(caller).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into an EditText (by id) of the activity. */
    public static void type(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        // findViewById searches the whole activity, so the id must be in the layout currently
        // shown.
        assertNotNull("no field " + activity.getResources().getResourceEntryName(id), field);
        // setText fires the field's TextWatchers, so listeners that react to input run as they
        // would when typing.
        field.setText(text);
    }

    /** Clicks a view (by id) of the activity and runs what the click posted. */
    public static void click(Activity activity, int id) {
        click(activity.getWindow().getDecorView(), id);
    }

    /** Clicks a view (by id) under root (e.g. a dialog's view). */
    public static void click(View root, int id) {
        View view = root.findViewById(id);
        assertNotNull("no view " + root.getResources().getResourceEntryName(id), view);
        // performClick calls the listener right away; idling afterwards runs what it posted to the
        // main looper.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown dialog fragment with the tag, once it is there. */
    public static View dialog(androidx.fragment.app.FragmentActivity activity, String tag) {
        androidx.fragment.app.DialogFragment[] d = new androidx.fragment.app.DialogFragment[1];
        // The fragment is added asynchronously and has a view only after onCreateView, so both are
        // waited for; a fragment with this tag that is not a DialogFragment fails the cast.
        waitFor("dialog " + tag, () -> (d[0] = (androidx.fragment.app.DialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag(tag)) != null && d[0].getView() != null);
        return d[0].getView();
    }

    /** Clicks the shown view with this text (or the nearest ancestor that takes clicks, e.g. a list row). */
    public static void clickText(View root, String text) {
        View v = find(root, text);
        assertNotNull("no view with text " + text, v);
        // Climbs from e.g. a row's label to the row; when no ancestor has a listener it ends at
        // the topmost View and clicks that.
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown TextView with exactly this text, or null. */
    public static View find(View v, String text) {
        // contentEquals compares characters only, so styled text still matches; isShown also
        // requires every ancestor to be visible.
        if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText()) && v.isShown()) {
            return v;
        }
        // Depth-first in child order, so the first match is returned even when several views show
        // the same text.
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The program's start: SplashActivity routes (after its one-second splash) to the login screen when no session is stored. */
    public static LoginActivity startAtLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The main looper is paused, so the splash's one-second delayed post runs only when its
        // clock is advanced like this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return follow(splash, LoginActivity.class);
    }

    /** Logs in through Splash and LoginActivity (phone, password, agreement ticked) and returns the home screen it opens. */
    public static MainActivity loginAs(String phone, String password) {
        LoginActivity login = startAtLogin();
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_password, password);
        ((android.widget.CheckBox) login.findViewById(R.id.cb_agreement)).setChecked(true);
        click(login, R.id.btn_sign_in);
        // Waits up to 10 s, while idling the looper, for LoginActivity to start MainActivity.
        MainActivity main = follow(login, MainActivity.class);
        // Checks that the login stored the phone under sp_phone.
        assertEquals(phone, SpUtils.getString("sp_phone"));
        return main;
    }

    /** Logs in as the seeded owner; area tests start here, behind the login, as the program does. */
    public static MainActivity loginAsOwner() {
        return loginAs(OWNER_PHONE, PASSWORD);
    }

    /** The records of the running back-end stand-in. */
    public static Store db() {
        // Reads the server through StubServer.current(), not through the server field.
        return StubServer.current().db;
    }

    /**
     * The decor view is the root of the whole window, so find and clickText given it search every
     * view the activity shows.
     */
    public static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** The user allows these permissions; a device refuses, with no prompt, one that the manifest doesn't declare. */
    public static void grant(String... permissions) {
        try {
            // Checked against the manifest first, so a test cannot pass by granting a permission
            // the real app could never receive.
            List<String> declared = Arrays.asList(RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                    RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
            for (String p : permissions) assertTrue(p + " is declared in the manifest", declared.contains(p));
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
        // Granting on the shadow application makes the app's permission checks report granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** A paired Bluetooth receipt printer (type "C"); what the app sends it is collected. */
    public static ByteArrayOutputStream bluetoothPrinter() {
        grant(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter is enabled and the printer made a bonded device, so code that lists paired
        // devices finds it.
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singletonList(printer)));
        // These preferences select the paired device as the printer and set its type.
        SpUtils.put("sp_printer_address", "00:11:22:33:44:55");
        SpUtils.put("sp_printer_type", "C");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // The bytes written to the shadow socket's output stream come out of this pipe, and a
            // thread copies them into out.
            PipedInputStream sink = shadowOf(printer.createRfcommSocketToServiceRecord(UUID.randomUUID())).getOutputStreamSink();
            Thread reader = new Thread(() -> {
                try {
                    for (int b; (b = sink.read()) != -1; ) {
                        // Writes lock on out, so a test reading out while the reader thread may
                        // still add bytes should lock on it too.
                        synchronized (out) {
                            out.write(b);
                        }
                    }
                } catch (IOException ignored) {
                    // the app closed the link
                }
            });
            // Daemon so the reader, blocked on the pipe, does not keep the test JVM alive.
            reader.setDaemon(true);
            reader.start();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return out;
    }
}
