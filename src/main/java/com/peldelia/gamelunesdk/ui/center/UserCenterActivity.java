package com.peldelia.gamelunesdk.ui.center;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.peldelia.gamelunesdk.PeldeLiaSDK;
import com.peldelia.gamelunesdk.callback.TabMenuCallback;
import com.peldelia.gamelunesdk.debug.ResourceUtils;
import com.peldelia.gamelunesdk.ui.BaseActivity;

/**
 * User center: the account, notices and about tabs over peldelia_center_parent. The account
 * screens opened from the account tab hide the tabs through TabMenuCallback.
 */
public class UserCenterActivity extends BaseActivity implements TabMenuCallback, View.OnClickListener {

    private LinearLayout layout_tab_menu;
    private Button btn_tab_user;
    private Button btn_tab_notice;
    private Button btn_tab_about;
    private ImageButton btn_close;

    // Kept so that the notice and about tabs reuse the views they cache.
    private final CenterTabUserFragment userFragment = new CenterTabUserFragment();
    private final CenterTabNoticeFragment noticeFragment = new CenterTabNoticeFragment();
    private final CenterTabAboutFragment aboutFragment = new CenterTabAboutFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId(this, "peldelia_user_center"));
        layout_tab_menu = (LinearLayout) findViewById(ResourceUtils.getViewId(this, "peldelia_layout_tab_menu"));
        btn_tab_user = (Button) findViewById(ResourceUtils.getViewId(this, "peldelia_tab_user"));
        btn_tab_notice = (Button) findViewById(ResourceUtils.getViewId(this, "peldelia_tab_notice"));
        btn_tab_about = (Button) findViewById(ResourceUtils.getViewId(this, "peldelia_tab_about"));
        btn_close = (ImageButton) findViewById(ResourceUtils.getViewId(this, "peldelia_imgbtn_close"));
        btn_tab_user.setOnClickListener(this);
        btn_tab_notice.setOnClickListener(this);
        btn_tab_about.setOnClickListener(this);
        btn_close.setOnClickListener(this);

        // "n" opens the notices; any other tag, or none, opens the account tab.
        if ("n".equals(getIntent().getStringExtra("tag"))) {
            showTab(btn_tab_notice);
        } else {
            showTab(btn_tab_user);
        }
    }

    /**
     * Puts the tab's fragment into the container, off the back stack. The shown tab's button is
     * disabled, which marks it and ignores taps on it.
     */
    private void showTab(Button tab) {
        Fragment fragment = userFragment;
        if (tab == btn_tab_notice) {
            fragment = noticeFragment;
        } else if (tab == btn_tab_about) {
            fragment = aboutFragment;
        }
        btn_tab_user.setEnabled(tab != btn_tab_user);
        btn_tab_notice.setEnabled(tab != btn_tab_notice);
        btn_tab_about.setEnabled(tab != btn_tab_about);
        getSupportFragmentManager().beginTransaction()
                .replace(ResourceUtils.getViewId(this, "peldelia_center_parent"), fragment)
                .commit();
    }

    /**
     * Leaves the user center and shows the float button again.
     */
    private void close() {
        finish();
        PeldeLiaSDK.getInstance().showFloatView();
    }

    @Override
    public void onClick(View v) {
        if (v.equals(btn_close)) {
            close();
        } else {
            showTab((Button) v);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves an account screen; on a tab it closes the user center.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else {
            close();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Screens started from this activity for a fragment (Google's consent, 1001, and the Play
        // services dialog, 1002) answer here; the fragment shown gets the result.
        Fragment fragment = getSupportFragmentManager().findFragmentById(
                ResourceUtils.getViewId(this, "peldelia_center_parent"));
        if (fragment != null)
            fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void tabMenuVisibility(int visibility) {
        layout_tab_menu.setVisibility(visibility);
    }
}
