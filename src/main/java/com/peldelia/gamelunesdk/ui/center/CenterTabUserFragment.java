package com.peldelia.gamelunesdk.ui.center;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.peldelia.gamelunesdk.bean.User;
import com.peldelia.gamelunesdk.callback.TabMenuCallback;
import com.peldelia.gamelunesdk.debug.GLUtils;
import com.peldelia.gamelunesdk.debug.ResourceUtils;
import com.peldelia.gamelunesdk.http.HttpCallback;
import com.peldelia.gamelunesdk.http.HttpRequest;
import com.peldelia.gamelunesdk.http.PeldeLiaApi;
import com.peldelia.gamelunesdk.ui.BaseFragment;

/**
 * Account tab: shows the user and opens the account screens. A Guest can upgrade; any other user
 * can change nickname, email (when it has one) and password and bind or unbind Facebook and Google
 * (outside issue area 2). Each screen gets the user in its arguments and sends the changed user
 * back through onActivityResult.
 */
public class CenterTabUserFragment extends BaseFragment implements View.OnClickListener {

    private TabMenuCallback tabMenuCallBack;
    private User user;

    private TextView txt_nickname;
    private TextView txt_account;
    private TextView txt_email;
    private View layout_guest;
    private View layout_normal;
    private Button btn_upgrade;
    private Button btn_upgrade_old;
    private Button btn_update_nikename;
    private Button btn_update_email;
    private Button btn_update_password;
    private Button btn_facebook;
    private Button btn_google;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement TabMenuCallback.
        tabMenuCallBack = (TabMenuCallback) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getLayoutId(activity, "peldelia_center_tab_user"), container, false);
        txt_nickname = (TextView) view.findViewById(ResourceUtils.getViewId(activity, "peldelia_txt_nikename"));
        txt_account = (TextView) view.findViewById(ResourceUtils.getViewId(activity, "peldelia_txt_account"));
        txt_email = (TextView) view.findViewById(ResourceUtils.getViewId(activity, "peldelia_txt_email"));
        layout_guest = view.findViewById(ResourceUtils.getViewId(activity, "peldelia_layout_guest"));
        layout_normal = view.findViewById(ResourceUtils.getViewId(activity, "peldelia_layout_normal"));
        btn_upgrade = (Button) view.findViewById(ResourceUtils.getViewId(activity, "peldelia_btn_upgrade"));
        btn_upgrade_old = (Button) view.findViewById(ResourceUtils.getViewId(activity, "peldelia_btn_upgrade_old"));
        btn_update_nikename = (Button) view.findViewById(ResourceUtils.getViewId(activity, "peldelia_btn_update_nikename"));
        btn_update_email = (Button) view.findViewById(ResourceUtils.getViewId(activity, "peldelia_btn_update_email"));
        btn_update_password = (Button) view.findViewById(ResourceUtils.getViewId(activity, "peldelia_btn_update_password"));
        btn_facebook = (Button) view.findViewById(ResourceUtils.getViewId(activity, "peldelia_btn_facebook"));
        btn_google = (Button) view.findViewById(ResourceUtils.getViewId(activity, "peldelia_btn_google"));
        btn_upgrade.setOnClickListener(this);
        btn_upgrade_old.setOnClickListener(this);
        btn_update_nikename.setOnClickListener(this);
        btn_update_email.setOnClickListener(this);
        btn_update_password.setOnClickListener(this);
        btn_facebook.setOnClickListener(this);
        btn_google.setOnClickListener(this);

        // The view is made again on each return from an account screen; user keeps the latest.
        if (user == null) {
            user = application.getCurrentUser();
        }
        showUser();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        tabMenuCallBack.tabMenuVisibility(View.VISIBLE);
    }

    /**
     * Fills the texts and shows the Guest's buttons or the others'. A bind button reads "Unbind"
     * when the user's bind holds that third.
     */
    private void showUser() {
        txt_nickname.setText(format("peldelia_center_nickname", user.getNickName()));
        txt_account.setText(format("peldelia_center_account", user.getUsername()));
        txt_email.setText(format("peldelia_center_email", user.getEmail()));
        boolean isGuest = "Guest".equals(user.getUserType());
        layout_guest.setVisibility(isGuest ? View.VISIBLE : View.GONE);
        layout_normal.setVisibility(isGuest ? View.GONE : View.VISIBLE);
        // The code is mailed to the current address, so only a user with one can change it.
        btn_update_email.setVisibility(TextUtils.isEmpty(user.getEmail()) ? View.GONE : View.VISIBLE);
        // Issue area 2 has no Facebook or Google login, as on the login screen.
        int thirds = "2".equals(application.getGameConfig().getGameIssueArea()) ? View.GONE : View.VISIBLE;
        btn_facebook.setVisibility(thirds);
        btn_google.setVisibility(thirds);
        btn_facebook.setText(format(isBound("facebook") ? "peldelia_unbind_third" : "peldelia_bind_third", "Facebook"));
        btn_google.setText(format(isBound("google") ? "peldelia_unbind_third" : "peldelia_bind_third", "Google"));
    }

    private String format(String name, String value) {
        return String.format(activity.getString(ResourceUtils.getStringId(activity, name)), value == null ? "" : value);
    }

    private boolean isBound(String third) {
        return user.getUserBind() != null && user.getUserBind().contains(third);
    }

    @Override
    public void onClick(View v) {
        if (GLUtils.isDuplicateClick()) {
            return;
        }
        if (v.equals(btn_upgrade)) {
            open(new AccountUpgradeFragment(), null);
        } else if (v.equals(btn_upgrade_old)) {
            open(new AccountUpgradeOldFragment(), null);
        } else if (v.equals(btn_update_nikename)) {
            open(new UpdateNikenameFragment(), null);
        } else if (v.equals(btn_update_email)) {
            progressBar.show();
            requestEmailCode();
        } else if (v.equals(btn_update_password)) {
            open(new UpdatePasswordFragment(), null);
        } else {
            String third = v.equals(btn_facebook) ? "facebook" : "google";
            open(isBound(third) ? new UnBindThirdAccountFragment() : new BindThirdAccountFragment(), third);
        }
    }

    /**
     * The server mails a code to the current address; the email screen opens once it is sent.
     */
    private void requestEmailCode() {
        PeldeLiaApi.getInstance().getCodeForChangeEmail(activity, new HttpCallback() {
            @Override
            public void onSuccess(String requestTag, String data, String time) {
                progressBar.cancel();
                open(new UpdateEmailFragment(), null);
            }

            @Override
            public void onFailure(String requestTag, int statusCode, HttpRequest.Error error) {
                progressBar.cancel();
                Toast.makeText(activity, error.message, Toast.LENGTH_LONG).show();
            }

            @Override
            protected void onAuthInvalid(Context context) {
                progressBar.cancel();
                super.onAuthInvalid(context);
            }
        });
    }

    /**
     * Opens an account screen in place of this tab, on the back stack, with this fragment as the
     * target of its result.
     */
    private void open(Fragment fragment, String third) {
        Bundle args = new Bundle();
        args.putSerializable("user", user);
        if (third != null) {
            args.putString("third", third);
        }
        fragment.setArguments(args);
        fragment.setTargetFragment(this, 0);
        getFragmentManager().beginTransaction()
                .replace(ResourceUtils.getViewId(activity, "peldelia_center_parent"), fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            user = (User) data.getSerializableExtra("user");
            showUser();
        }
    }
}
