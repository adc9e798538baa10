/*
 * Base for the SDK's fragments. It keeps the host activity from onAttach, then in onCreate takes
 * the ConfigManager instance and builds a LoadingDialog for that activity. It reapplies the saved
 * language on every resume and configuration change. popAllFragment and skipLoginSelectFragment
 * let subclasses send the user back to the login selection screen.
 */
package com.peldelia.gamelunesdk.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.peldelia.gamelunesdk.debug.ConfigManager;
import com.peldelia.gamelunesdk.debug.GLUtils;
import com.peldelia.gamelunesdk.debug.LoadingDialog;
import com.peldelia.gamelunesdk.debug.Logger;
import com.peldelia.gamelunesdk.debug.ResourceUtils;
import com.peldelia.gamelunesdk.debug.SdkConstants;

public class BaseFragment extends Fragment {
    protected ConfigManager application;
    /**
     * Set in onAttach, which runs before onCreate, so the dialog built in onCreate already has its
     * activity.
     */
    protected FragmentActivity activity;
    protected LoadingDialog progressBar;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = getActivity();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.logInfo(SdkConstants.TAG, "BaseFragment gameluneonConfigurationChanged.....");
        String language = GLUtils.getFromPrefs(activity, SdkConstants.LANGUAGE);
        GLUtils.changeLanguage(activity, language);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.application = ConfigManager.getInstance();
        this.progressBar = new LoadingDialog(activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // progressBar stays: a request still on its way cancels it when its answer comes.
        this.application = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.logDebug(SdkConstants.TAG, "baseFragment:onResume");
        String language = GLUtils.getFromPrefs(activity, SdkConstants.LANGUAGE);
        // Runs on every resume, so a fragment shown again after a language change uses the stored
        // language.
        GLUtils.changeLanguage(activity, language);
    }

    protected void popAllFragment() {
        // The count is read once. popBackStack only queues a pop, so the loop queues exactly count
        // of them. Example: three entries give three queued pops and an empty stack.
        int count = activity.getSupportFragmentManager().getBackStackEntryCount();
        for (int i = 0; i < count; i++) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Empties the back stack, then puts a new LoginSelectFragment into peldelia_parent under the
     * tag and back stack name LoginActivity also uses.
     */
    protected void skipLoginSelectFragment() {
        popAllFragment();
        FragmentTransaction ft = activity.getSupportFragmentManager()
                .beginTransaction();
        LoginSelectFragment fragment = new LoginSelectFragment();
        ft.replace(ResourceUtils.getViewId(activity, "peldelia_parent"),
                fragment, "LoginSelectFragment");
        ft.addToBackStack("LoginSelectFragment");
        ft.commit();
    }
}
