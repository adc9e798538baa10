/*
 * Base for the SDK's activities. Each one runs fullscreen and is pushed onto ActivityStack when
 * created and removed when destroyed. On configuration changes it reapplies the saved language,
 * and it swallows the Enter key. An instance started from the launcher that is not its task's root
 * finishes at once.
 */
package com.peldelia.gamelunesdk.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.peldelia.gamelunesdk.debug.ActivityStack;
import com.peldelia.gamelunesdk.debug.GLUtils;
import com.peldelia.gamelunesdk.debug.Logger;
import com.peldelia.gamelunesdk.debug.SdkConstants;

public class BaseActivity extends FragmentActivity {

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Enter is always consumed here. It hides the keyboard when one is active for a focused
        // view, and never reaches the focused view or super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

            // isActive with no argument reports whether any view holds the input method. The focus
            // check keeps getWindowToken from being called on a null view.
            if (inputMethodManager.isActive() && getCurrentFocus() != null) {
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.logInfo(SdkConstants.TAG, "BaseActivity gameluneonConfigurationChanged......");
        // The stored language is reapplied after the new configuration arrives, so the user's
        // choice wins over the locale it carries.
        String language = GLUtils.getFromPrefs(this, SdkConstants.LANGUAGE);
        GLUtils.changeLanguage(this, language);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag is in place before any content is added.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().push(this);

        // A launcher relaunch while the task already exists creates a non-root instance. Finishing
        // it leaves the existing task in front. This instance was already pushed onto
        // ActivityStack, and onDestroy removes it again.
        if (!this.isTaskRoot()) {
            Intent mainIntent = getIntent();
            String action = mainIntent.getAction();
            if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && action.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().remove(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
