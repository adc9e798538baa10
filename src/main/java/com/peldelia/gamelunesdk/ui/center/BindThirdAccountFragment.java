/*
 * Binds a Facebook or Google login to the current account once the user has re-entered their
 * password. A click sends the password to authorize. On success the returned authorizationCode is
 * stored and the upgrade dialog opens. Its continue button starts the Facebook login or the Google
 * account picker. Both flows come back through onActivityResult and end in bindThird with a token
 * and the stored code. A successful bind saves the new user, leaves the fragment and hands the
 * user to the target fragment.
 */
package com.peldelia.gamelunesdk.ui.center;

import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.peldelia.gamelunesdk.auth.GoogleGetTokenTask;
import com.peldelia.gamelunesdk.auth.GoogleGetTokenTask.GoogleGetTokenTaskCallback;
import com.peldelia.gamelunesdk.callback.TabMenuCallback;
import com.peldelia.gamelunesdk.bean.User;
import com.peldelia.gamelunesdk.debug.Logger;
import com.peldelia.gamelunesdk.debug.ResourceUtils;
import com.peldelia.gamelunesdk.debug.GLUtils;
import com.peldelia.gamelunesdk.debug.SdkConstants;
import com.peldelia.gamelunesdk.http.HttpRequest;
import com.peldelia.gamelunesdk.http.HttpCallback;
import com.peldelia.gamelunesdk.http.PeldeLiaApi;
import com.peldelia.gamelunesdk.ui.BaseFragment;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.Arrays;

/**
 * 绑定第三方账号
 */
public class BindThirdAccountFragment extends BaseFragment implements
        OnClickListener {

    /**
     * Request code for the account picker; onActivityResult matches it to pass the picked account
     * name on to the token fetch.
     */
    private static final int REQUEST_CODE_PICK_ACCOUNT = 1000;

    private Button btn_verify;
    private EditText edit_password;
    private EditText edit_username;
    private TabMenuCallback tabMenuCallBack;
    private User user;
    /**
     * Filled from the picker result; while it is null, getUsername opens the picker again instead
     * of fetching a token.
     */
    private String mEmail; // Google account
    public static final String EXTRA_ACCOUNTNAME = "extra_accountname";
    /**
     * Read from the "third" argument; exactly "facebook" selects the Facebook flow, and any other
     * value selects Google.
     */
    private String bind_third;
    /**
     * Created by initFacebook on the first Facebook attempt; once it is non-null, every activity
     * result is offered to it.
     */
    private CallbackManager callbackManager;
    /**
     * The upgrade dialog, kept in a field so dialogCancel can close it after a bind succeeds,
     * fails with 3001 or hits an invalid auth.
     */
    private AlertDialog dialog;
    /**
     * Set only by a successful authorize; every bindThird call passes it, so binding depends on
     * authorization having run first.
     */
    private String authorizationCode;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement TabMenuCallback, or this cast throws
        // ClassCastException.
        tabMenuCallBack = (TabMenuCallback) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                ResourceUtils.getLayoutId(activity, "peldelia_bind_third"), container, false);

        TextView txt_bind_prompt = (TextView) view
                .findViewById(ResourceUtils.getViewId(activity, "peldelia_txt_bind_prompt"));
        TextView txt_bind_username = (TextView) view
                .findViewById(ResourceUtils.getViewId(activity, "peldelia_txt_bind_username"));
        edit_password = (EditText) view
                .findViewById(ResourceUtils.getViewId(activity, "peldelia_edit_bind_user_password"));
        btn_verify = (Button) view.findViewById(ResourceUtils.getViewId(activity, "peldelia_btn_verify"));
        btn_verify.setOnClickListener(this);
        // The arguments must carry a serializable "user" and a "third" string; the user is
        // dereferenced just below.
        user = (User) getArguments().getSerializable("user");
        bind_third = getArguments().getString("third");
        // The layout text serves as the format pattern, so a text such as "Bind %s" with
        // bind_third "google" becomes "Bind google".
        txt_bind_prompt.setText(String.format(txt_bind_prompt.getText().toString(), bind_third));
        txt_bind_username.setText(String.format(txt_bind_username.getText().toString(), user.getUsername()));

        return view;
    }

    @Override
    public void onClick(View v) {

        // Rapid repeat taps are dropped; the progress bar shown here is cancelled in each
        // authorize callback.
        if (!GLUtils.isDuplicateClick()) {
            progressBar.show();
            authorization();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the host's tab menu while this fragment is resumed; nothing in this class shows it
        // again.
        tabMenuCallBack.tabMenuVisibility(View.GONE);
    }

    /**
     * 判断升级帐号虚拟帐号权限
     */
    private void authorization() {
        // Sends the typed password with the fixed "user" and "bindthird" values; the reply decides
        // whether binding may continue.
        PeldeLiaApi.getInstance().authorize(activity, edit_password.getText().toString(), "user", "bindthird",
                new HttpCallback() {

                    @Override
                    public void onSuccess(String url, String response, String time) {

                        progressBar.cancel();
                        JSONObject json = JSONObject.parseObject(response);
                        //绑定，切换账号需要的code
                        authorizationCode = json.getString("authorizationCode");
                        // Opened only after the code is stored, so any bind started from this
                        // dialog uses the new code.
                        showUpgradeDialog();
                    }

                    @Override
                    public void onFailure(String url, int code, HttpRequest.Error error) {
                        progressBar.cancel();
                        // Code 9777 carries a server message to show; any other code passes null,
                        // which makes the dialog fall back to peldelia_verify_fail.
                        if (code == 9777) {
                            showFailDialog(error.message);

                        } else {
                            showFailDialog(null);
                        }

                    }

                    @Override
                    protected void onAuthInvalid(Context context) {
                        // The progress bar is closed before the shared invalid-auth handling runs.
                        progressBar.cancel();
                        super.onAuthInvalid(context);

                    }
                });
    }


    /**
     * Reuses the bind dialog layout with continue relabelled as verify again; that button only
     * closes the dialog so the password can be retyped, while cancel also leaves the fragment.
     */
    private void showFailDialog(String message) {

        View view = LayoutInflater.from(activity).inflate(
                ResourceUtils.getLayoutId(activity, "peldelia_bind_dialog"), null);
        TextView txt_tips = (TextView) view
                .findViewById(ResourceUtils.getViewId(activity, "peldelia_tips"));
        if(TextUtils.isEmpty(message)){
            txt_tips.setText(ResourceUtils.getStringId(activity, "peldelia_verify_fail"));
        }else{
            txt_tips.setText(message);
        }

        Button btn_bind_continue = (Button) view
                .findViewById(ResourceUtils.getViewId(activity, "peldelia_btn_bind_continue"));
        btn_bind_continue.setText(ResourceUtils.getStringId(activity, "peldelia_verify_again"));
        Button btn_cancel = (Button) view
                .findViewById(ResourceUtils.getViewId(activity, "peldelia_btn_cancel"));
        Builder builder = new Builder(activity, ResourceUtils.getStyleId(activity, "peldelia_dialog"));
        builder.setView(view);
        // This local shadows the dialog field, so dialogCancel never closes this failure dialog.
        final AlertDialog dialog = builder.show();
        btn_cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
                getFragmentManager().popBackStack();
            }
        });

        btn_bind_continue.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();

            }
        });

    }


    private void initFacebook() {
        callbackManager = CallbackManager.Factory.create();
        // Logging out first clears any current Facebook session, so the login that follows asks
        // for a new token.
        LoginManager.getInstance().logOut();

        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {

                    @Override
                    public void onSuccess(LoginResult loginResult) {

                        // Only a result that holds an access token leads to a bind; a cancel does
                        // nothing and leaves the upgrade dialog open for another try.
                        if (loginResult != null && loginResult.getAccessToken() != null) {

                            bindThird("facebook", loginResult.getAccessToken().getToken(), authorizationCode);
                        }

                    }

                    @Override
                    public void onCancel() {

                    }

                    @SuppressLint("ShowToast")
                    @Override
                    public void onError(FacebookException e) {
                        Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();

                    }
                });
    }

    /**
     * Shows the bind dialog with cancel, which closes it and pops the back stack, and continue,
     * which starts the third-party login chosen by bind_third.
     */
    private void showUpgradeDialog() {
        View view = LayoutInflater.from(activity).inflate(
                ResourceUtils.getLayoutId(activity, "peldelia_bind_dialog"), null);
        Button btn_bind_continue = (Button) view
                .findViewById(ResourceUtils.getViewId(activity, "peldelia_btn_bind_continue"));
        Button btn_cancel = (Button) view
                .findViewById(ResourceUtils.getViewId(activity, "peldelia_btn_cancel"));

        Builder builder = new Builder(activity, ResourceUtils.getStyleId(activity, "peldelia_dialog"));
        builder.setView(view);
        dialog = builder.show();
        // Outside touches don't close it; only cancel, a successful bind, the 3001 dialog or an
        // invalid auth closes it.
        dialog.setCanceledOnTouchOutside(false);

        btn_cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
                getFragmentManager().popBackStack();
            }
        });

        btn_bind_continue.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (bind_third.equals("facebook")) {

                    toFacebookLogin();

                } else {
                    toGoogleLogin();
                }
            }
        });

    }


    /**
     * Posts the third-party token and the authorization code to bindThird. On success the returned
     * user replaces the field and is saved, and the upgrade dialog closes.
     */
    private void bindThird(String third, String token, String authorizationCode) {
        progressBar.show();
        PeldeLiaApi.getInstance().bindThird(activity, third, token, authorizationCode,
                new HttpCallback() {

                    @Override
                    public void onSuccess(String url, String response, String time) {
                        progressBar.cancel();
                        dialogCancel();
                        // The user is parsed and saved before sendResult, so the target fragment
                        // receives the bound user and not the old one.
                        user = PeldeLiaApi.getInstance().parseUser(response, time);
                        PeldeLiaApi.getInstance().saveUser(user, activity);
                        getFragmentManager().popBackStack();
                        sendResult();
                        Toast.makeText(activity,
                                ResourceUtils.getStringId(activity, "peldelia_bind_success"), Toast.LENGTH_LONG).show();

                    }

                    @Override
                    public void onFailure(String url, int code, HttpRequest.Error error) {
                        progressBar.cancel();
                        // Only code 9777 whose error carries res 3001 gets the dedicated dialog;
                        // every other failure shows the error message as a toast.
                        if (code == 9777 && error != null && error.res == 3001) {
                            showBindFialDialog();

                        } else {
                            Toast.makeText(activity, error.message, Toast.LENGTH_LONG).show();
                        }

                    }

                    @Override
                    protected void onAuthInvalid(Context context) {
                        progressBar.cancel();
                        dialogCancel();
                        super.onAuthInvalid(context);
                    }
                });

    }

    /**
     * 升级失败
     */
    private void showBindFialDialog() {
        // Its confirm button closes this alert and the upgrade dialog and then leaves the
        // fragment, so the user can't retry from here.
        Builder builder = new Builder(activity);
        builder.setTitle(ResourceUtils.getStringId(activity, "peldelia_reminder_tips"));
        builder.setMessage(activity.getResources().getString(ResourceUtils.getStringId(activity, "peldelia_3001")));
        builder.setNegativeButton(ResourceUtils.getStringId(activity, "peldelia_confirm"), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialogCancel();
                dialog.cancel();
                getFragmentManager().popBackStack();
            }
        });

        builder.show().setCanceledOnTouchOutside(false);
    }

    /**
     * Sends request code 4, RESULT_OK and the updated user under "user" straight to the target
     * fragment; with no target set, nothing is sent.
     */
    private void sendResult() {
        if (getTargetFragment() != null) {
            Intent intent = new Intent();
            intent.putExtra("user", user);
            getTargetFragment().onActivityResult(4, Activity.RESULT_OK, intent);
        }

    }

    private void dialogCancel() {
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.logDebug(SdkConstants.TAG, "onActivityResult requestCode:" + requestCode
                + ", resultCode:" + resultCode);
        // Each result is offered to the Facebook callback manager first, which is how the Facebook
        // login callback registered in initFacebook gets its result.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }

        if (requestCode == REQUEST_CODE_PICK_ACCOUNT) {
            Logger.logDebug(SdkConstants.TAG, "REQUEST_CODE_PICK_ACCOUNT:" + REQUEST_CODE_PICK_ACCOUNT);
            if (resultCode == Activity.RESULT_OK) {
                // The chosen account name arrives under AccountManager.KEY_ACCOUNT_NAME; a
                // cancelled picker leaves mEmail unchanged and starts nothing.
                mEmail = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                // With the account name acquired, go get the auth token.
                getUsername();
            }
        } else if ((requestCode == 1001 || requestCode == 1002) && resultCode == Activity.RESULT_OK) {
            handleAuthorizeResult(resultCode, data);
        }
    }


    /**
     * Opens the picker while no account is known; otherwise fetches the token only when
     * isDeviceOnline reports a connected network.
     */
    private void getUsername() {
        if (mEmail == null) {
            pickUserAccount();
        } else {
            if (isDeviceOnline()) {
                getGoogleToken();
            } else {
                Toast.makeText(activity, "No network connection available", Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    private void getGoogleToken() {
        progressBar.show();
        String SCOPE = "oauth2:server:client_id:%s:api_scope:https://www.googleapis.com/auth/plus.login";
        // The %s in the scope pattern is filled with the google_client_id string resource.
        final String scope = String.format(SCOPE, activity.getString(ResourceUtils.getStringId(activity, "google_client_id")));
        new GoogleGetTokenTask(activity, mEmail, scope, new GoogleGetTokenTaskCallback() {

            @Override
            public void onGoogleGetTokenCallback(final String token) {
                Logger.logDebug(SdkConstants.TAG, "token received:" + !TextUtils.isEmpty(token));
                if (!TextUtils.isEmpty(token)) {
                    // new Handler() attaches to the current thread's Looper, so the bind is posted
                    // to that queue instead of running inside the callback.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            bindThird("google", token, authorizationCode);

                        }
                    }, 0);
                }
            }

            @Override
            public void onClosePro() {
                progressBar.cancel();

            }
        }).execute();
    }

    /**
     * Missing data shows peldelia_google_tip1; RESULT_OK fetches the token again.
     */
    private void handleAuthorizeResult(int resultCode, Intent data) {
        Logger.logDebug(SdkConstants.TAG, "handleAuthorizeResult");
        if (data == null) {
            Toast.makeText(activity, ResourceUtils.getStringId(activity, "peldelia_google_tip1"),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // A cancelled result stays silent; any other code besides RESULT_OK shows the same tip as
        // missing data.
        if (resultCode == Activity.RESULT_OK) {
            getGoogleToken();
        } else if (resultCode != Activity.RESULT_CANCELED) {
            Toast.makeText(activity, ResourceUtils.getStringId(activity, "peldelia_google_tip1"),
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void pickUserAccount() {
        String[] accountTypes = new String[]{"com.google"};
        // Restricts the picker to accounts of type "com.google", with alwaysPromptForAccount set
        // to false.
        Intent intent = AccountPicker.newChooseAccountIntent(null, null, accountTypes, false, null,
                null, null, null);
        startActivityForResult(intent, REQUEST_CODE_PICK_ACCOUNT);
    }

    private void toGoogleLogin() {
        int isGooglePlayServicesAvailable = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(activity);

        // Play Services present leads to the picker; a recoverable problem shows the library's
        // error dialog with request code 0; any other result only shows a toast.
        if (isGooglePlayServicesAvailable == ConnectionResult.SUCCESS) {
            pickUserAccount();
        } else if (GooglePlayServicesUtil.isUserRecoverableError(isGooglePlayServicesAvailable)) {
            Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(
                    isGooglePlayServicesAvailable, activity, 0);
            errorDialog.show();
        } else {
            Toast.makeText(activity, "Unrecoverable Play Services error", Toast.LENGTH_SHORT).show();
        }
    }

    private void toFacebookLogin() {
        // The manager and its callback are set up once; later presses reuse them.
        if (callbackManager == null) {
            initFacebook();
        }
        // Passing the fragment sends the login result to this fragment's onActivityResult; only
        // the "email" read permission is requested.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email"));

    }

    private boolean isDeviceOnline() {
        ConnectivityManager connMgr = (ConnectivityManager) activity
                .getSystemService(Activity.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // True only when there is an active network and it reports itself connected.
        return (networkInfo != null && networkInfo.isConnected());
    }
}
