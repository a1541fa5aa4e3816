/*
 * Sets up CommonUtils before each activity starts and offers, through IBaseView, a lifecycle-bound
 * transformer for Rx streams. It keeps at most one update tip dialog showing at a time.
 */
package cn.solsarex.android.common.ui.activity;

import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import cn.solsarex.android.common.mvp.IBaseView;
import cn.solsarex.android.common.util.CommonUtils;

import com.trello.rxlifecycle4.LifecycleTransformer;
import com.trello.rxlifecycle4.android.ActivityEvent;
import com.trello.rxlifecycle4.components.support.RxAppCompatActivity;

/**
 * Root of the app's activities: Rx streams can be tied to its lifetime (bindUntilDestroy), and it
 * shows the server's "please update" tip.
 */
public class BaseActivity extends RxAppCompatActivity implements IBaseView {

    /**
     * Kept so that a second call while the dialog is showing does nothing.
     */
    private AlertDialog updateTipDialog;

    /** This activity, under the name the Java screens use (getActivity() from Kotlin). */
    protected BaseActivity activity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so CommonUtils is initialised before the framework restores
        // state or a subclass builds its views.
        CommonUtils.init(getApplication());
        super.onCreate(savedInstanceState);
    }

    /**
     * Disposes the stream when this activity reaches onDestroy.
     */
    @Override
    public <T> LifecycleTransformer<T> bindUntilDestroy() {
        return bindUntilEvent(ActivityEvent.DESTROY);
    }

    public BaseActivity getActivity() {
        return this;
    }

    /**
     * The server refused this app version (code 999): its message, once, until dismissed.
     */
    public void showUpdateTipDialog(String msg) {
        // A finishing activity shows nothing; once the dialog is dismissed, the next call builds a
        // new one.
        if (isFinishing() || (updateTipDialog != null && updateTipDialog.isShowing())) {
            return;
        }
        updateTipDialog = new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("确定", null)
                .show();
    }
}
