/*
 * Activity that hosts the login screens. onCreate inflates peldelia_login_activity and hides the
 * back and close buttons, then initDefualt shows LoginSelectFragment under the login title.
 * changeTitleCallback shows a title with the back button, and setVisibilityTitleView hides them.
 * The back button and the back key both pop one entry, but only while the title is not GONE.
 * Activity results go on to the LoginSelectFragment found by tag.
 */
package com.peldelia.gamelunesdk.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.peldelia.gamelunesdk.callback.TitleCallback;
import com.peldelia.gamelunesdk.debug.ActivityStack;
import com.peldelia.gamelunesdk.debug.Logger;
import com.peldelia.gamelunesdk.debug.ResourceUtils;
import com.peldelia.gamelunesdk.debug.SdkConstants;

/**
 * Hosts the login flow in peldelia_parent, starting with LoginSelectFragment. Fragments set the
 * title and reveal the back button through TitleCallback.
 */
@SuppressLint("HandlerLeak")
public class LoginActivity extends BaseActivity implements TitleCallback, View.OnClickListener {

    /**
     * Its visibility doubles as the flag toBack reads: GONE means back does nothing.
     */
    private TextView txt_title;
    private ImageButton btn_back;

    private void initDefualt() {
        txt_title.setText(ResourceUtils.getStringId(this,
                "peldelia_title_login"));
        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();
        LoginSelectFragment fragment = new LoginSelectFragment();
        ft.replace(ResourceUtils.getViewId(this, "peldelia_parent"),
                fragment, "LoginSelectFragment");
        // The first fragment is also on the back stack, so one pop from it empties
        // peldelia_parent.
        ft.addToBackStack("LoginSelectFragment");
        ft.commit();
    }

    private void toBack() {
        // After setVisibilityTitleView, the title is GONE and back is ignored until a fragment
        // calls changeTitleCallback again.
        if (txt_title.getVisibility() != View.GONE)
            getSupportFragmentManager().popBackStack();
    }

    @Override
    public void changeTitleCallback(int titleId) {
        txt_title.setText(titleId);
        txt_title.setVisibility(View.VISIBLE);
        btn_back.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Found by the tag that initDefualt and skipLoginSelectFragment both use. If no fragment
        // has that tag, the result goes only to super.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(
                "LoginSelectFragment");
        if (fragment != null)
            fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(this.btn_back)) {
            toBack();
            return;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.logInfo(SdkConstants.TAG, "LoginActivity gameluneonConfigurationChanged......");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before any content is set, so it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // This pushes the class object. BaseActivity.onCreate then pushes the instance too.
        ActivityStack.getInstance().push(LoginActivity.class);
        super.onCreate(savedInstanceState);

        setContentView(ResourceUtils.getLayoutId(this,
                "peldelia_login_activity"));
        this.btn_back = (ImageButton) this.findViewById(ResourceUtils
                .getViewId(this, "peldelia_imgbtn_back"));
        this.btn_back.setOnClickListener(this);
        // Back stays hidden until a fragment calls changeTitleCallback.
        this.btn_back.setVisibility(View.GONE);
        ImageButton btn_close = (ImageButton) this.findViewById(ResourceUtils
                .getViewId(this, "peldelia_imgbtn_close"));
        // Close is looked up only to hide it and gets no listener.
        btn_close.setVisibility(View.GONE);
        this.txt_title = (TextView) this.findViewById(ResourceUtils.getViewId(
                this, "peldelia_txt_title"));
        initDefualt();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back never reaches super.onKeyDown here: it only runs toBack, which pops at most one
            // entry.
            toBack();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    @Override
    public void setVisibilityTitleView() {
        this.txt_title.setVisibility(View.GONE);
        // INVISIBLE, unlike GONE, hides the back button but keeps its space in the layout.
        this.btn_back.setVisibility(View.INVISIBLE);

    }
}
