/*
 * Sets the window's full-screen flag before BaseActivity's set-up runs.
 */
package cn.solsarex.android.common.ui.activity;

import android.os.Bundle;
import android.view.WindowManager;

/**
 * A screen that covers the whole display, status bar included (the scanners).
 */
public class FullScreenActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The flag goes on the window before super.onCreate and before any content view is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }
}
