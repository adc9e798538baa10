/*
 * Shows the login choice screen and runs each way in: a saved account for shortcut login, device
 * login, the standard login form, Google and Facebook. On creation it reads the one saved user
 * from UserDatabase. With a user it shows that account and may start an auto-login countdown;
 * without one it shows device login, and the tag on btn_login_device records which of the two that
 * button runs. Device, Google and Facebook logins first fetch an authCode from PeldeLiaApi and
 * then make the login request, while shortcut login sends the saved tokens. A successful login is
 * handed to PeldeLiaApi.loginUser, and an invalid token clears the saved user and falls back to
 * the device view.
 */
package com.peldelia.gamelunesdk.ui;

import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.peldelia.gamelunesdk.auth.GoogleGetTokenTask;
import com.peldelia.gamelunesdk.bean.User;
import com.peldelia.gamelunesdk.bitmap.BitmapDiskCache;
import com.peldelia.gamelunesdk.bitmap.BitmapDisplayConfig;
import com.peldelia.gamelunesdk.bitmap.ImageLoader;
import com.peldelia.gamelunesdk.callback.TitleCallback;
import com.peldelia.gamelunesdk.data.db.UserDatabase;
import com.peldelia.gamelunesdk.http.PeldeLiaApi;
import com.peldelia.gamelunesdk.http.HttpCallback;
import com.peldelia.gamelunesdk.http.HttpRequest;
import com.peldelia.gamelunesdk.debug.ConfigManager;
import com.peldelia.gamelunesdk.debug.GLUtils;
import com.peldelia.gamelunesdk.debug.Logger;
import com.peldelia.gamelunesdk.debug.ResourceUtils;
import com.peldelia.gamelunesdk.debug.SdkConstants;
import com.peldelia.gamelunesdk.view.CircleImageView;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * One click listener, onClick, serves all the login buttons, the terms link and the remove-account
 * icon, telling them apart by view identity.
 */
public class LoginSelectFragment extends BaseFragment implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener {

    private LinearLayout btn_login_standard;
    private LinearLayout btn_login_google;
    private LinearLayout btn_login_facebook;
    private TextView btn_login_device;
    private ImageView img_user_name;
    private ImageView img_user_cloes;
    private CircleImageView img_head;
    private TextView txt_user_name;
    private TextView txt_service_terms;
    /**
     * Saved account read in initUser; null means the device view is showing. toShortcutLogin reads
     * its tokens and replaces it with the server's user on success.
     */
    private User user;

    /**
     * Null until the first Facebook click. Once set, the Facebook callback is registered and
     * onActivityResult forwards every result to it.
     */
    private CallbackManager callbackManager;
    /**
     * Google account name from the account picker. It stays null until a pick returns RESULT_OK.
     */
    private String mEmail;
    private TitleCallback changeTitleCallBack;
    private Timer timer;
    private AlertDialog automaticLogonDialog;
    private Button btn_switch_dialog;
    /**
     * Countdown value shared by the Timer thread and the main-thread handler. Ticks and the switch
     * button change it while holding the lock on this fragment.
     */
    private int second;

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            if (second == 0) {
                toShortcutLogin();
            } else {
                if (btn_switch_dialog != null) {
                    btn_switch_dialog.setText(activity.getString(ResourceUtils.getStringId(activity, "peldelia_switch")) + "(" + second + ")");
                }
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // 标题显示
        changeTitleCallBack = (TitleCallback) this.activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Layouts and views are found by resource name through ResourceUtils rather than by R
        // constants.
        View frag_main_loginselect = inflater.inflate(ResourceUtils.getLayoutId(activity, "peldelia_loginselect"), container, false);
        img_head = (CircleImageView) frag_main_loginselect.findViewById(ResourceUtils.getViewId(activity, "peldelia_img_head"));
        txt_user_name = (TextView) frag_main_loginselect.findViewById(ResourceUtils.getViewId(activity, "peldelia_txt_user_name"));
        img_user_name = (ImageView) frag_main_loginselect.findViewById(ResourceUtils.getViewId(activity, "peldelia_img_user_name"));
        img_user_cloes = (ImageView) frag_main_loginselect.findViewById(ResourceUtils.getViewId(activity, "peldelia_img_user_cloes"));
        btn_login_standard = (LinearLayout) frag_main_loginselect.findViewById(ResourceUtils.getViewId(activity, "peldelia_layout_login_standard"));
        btn_login_device = (TextView) frag_main_loginselect.findViewById(ResourceUtils.getViewId(activity, "peldelia_btn_login_device"));
        btn_login_google = (LinearLayout) frag_main_loginselect.findViewById(ResourceUtils.getViewId(activity, "peldelia_layout_login_google"));
        btn_login_facebook = (LinearLayout) frag_main_loginselect.findViewById(ResourceUtils.getViewId(activity, "peldelia_layout_login_facebook"));
        txt_service_terms = (TextView) frag_main_loginselect.findViewById(ResourceUtils.getViewId(activity, "peldelia_txt_service_terms"));
        btn_login_standard.setOnClickListener(this);
        btn_login_device.setOnClickListener(this);
        btn_login_google.setOnClickListener(this);
        btn_login_facebook.setOnClickListener(this);
        txt_service_terms.setOnClickListener(this);

        // When the game config's issue area equals "2", the Google and Facebook buttons are hidden
        // and only standard and device or shortcut login remain.
        if (ConfigManager.getInstance().getGameConfig().getGameIssueArea().equals("2")) {
            btn_login_google.setVisibility(View.GONE);
            btn_login_facebook.setVisibility(View.GONE);
        }

        // Runs after the views are bound, because it fills them and sets the btn_login_device tag
        // that onClick reads.
        initUser();
        return frag_main_loginselect;
    }

    @Override
    public void onClick(View v) {
        // A click that GLUtils.isDuplicateClick rejects is dropped before any branch runs, so a
        // quick double tap does not start two requests.
        if (GLUtils.isDuplicateClick()) {
            return;
        }
        if (v.equals(btn_login_standard)) {
            toStandardLogin();
        } else if (v.equals(btn_login_device)) {
            // The tag is set before any click because initUser always calls one of the two show
            // methods. "device" starts device login and "shortcut" logs in with the saved tokens.
            if (v.getTag().equals("device")) {
                toDeviceLogin();
            } else {
                toShortcutLogin();
            }
        } else if (v.equals(btn_login_google)) {
            toGoogleLogin();
        } else if (v.equals(btn_login_facebook)) {
            toFacebookLogin();
        } else if (v.equals(img_user_cloes)) {
            toUserClose();
        } else if (v.equals(txt_service_terms)) {
            // 服务条款
            GLUtils.openUrlInBrowser(activity, Uri.parse(PeldeLiaApi.getInstance().getServiceTermsUrl(activity)));
        }

    }

    /**
     * 用户登录
     */
    private void initUser() {
        UserDatabase db = UserDatabase.getInstance(activity);
        user = db.getUser();
        // The database is closed right after the single read, so each use opens and closes its own
        // instance.
        db.close();
        // With a saved user both steps run: the account row always appears, and the countdown
        // dialog appears only if the checks in showAutomaticLogonDialog pass.
        if (user != null) {
            // 快速登录
            showShortcutLoginView();
            // 自动登录
            showAutomaticLogonDialog();
        } else {
            // 设备登录
            showDeviceView();
        }
    }

    /**
     * 自动登录提示框
     */
    private void showAutomaticLogonDialog() {
        // 1 开启 0 关闭
        Log.i(SdkConstants.TAG, "user state " + user.getLoginState() + ".........init:" + GLUtils.getFromPrefs(activity, SdkConstants.KEY_INIT));
        // The countdown opens only when the KEY_AUTO_LOGIN pref is "1", the KEY_INIT pref is "0"
        // and the saved user's login state is "1". In any other case the shortcut view stays up
        // with no countdown.
        if (GLUtils.getFromPrefs(activity, SdkConstants.KEY_AUTO_LOGIN).equals("1")) {
            if (GLUtils.getFromPrefs(activity, SdkConstants.KEY_INIT).equals("0")) {
                if (user.getLoginState().equals("1")) {
                    final View dialog_view = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "peldelia_automatic_logon"), null);
                    TextView txt_nikename = (TextView) dialog_view.findViewById(ResourceUtils.getViewId(activity, "peldelia_txt_nikename"));
                    txt_nikename.setText(user.getNickName());
                    // Assigned before the timer starts so the handler can relabel this button on
                    // every tick.
                    btn_switch_dialog = (Button) dialog_view.findViewById(ResourceUtils.getViewId(activity, "peldelia_btn_switch"));
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity, ResourceUtils.getStyleId(activity, "peldelia_dialog"));
                    builder.setView(dialog_view);
                    btn_switch_dialog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (timer != null) {
                                // Resetting second to 4 before cancelling means any message the
                                // timer has already queued is handled as a countdown label, not as
                                // the zero that would start login. The lock keeps a tick from
                                // writing over the reset.
                                synchronized (LoginSelectFragment.this) {
                                    second = 4;// 停止时间
                                    timer.cancel();
                                }
                            }
                            // The dialog closes whether or not a timer existed, leaving the
                            // shortcut view for a manual choice.
                            automaticLogonDialog.cancel();
                        }
                    });

                    automaticLogonDialog = builder.show();
                    automaticLogonDialog.setCanceledOnTouchOutside(false);// 点击Dialog外部不关闭Dialog
                    // 自定义dialog大小
                    automaticLogonDialog.getWindow().setLayout(800, 480);
                    // Consuming the back key, together with setCanceledOnTouchOutside(false),
                    // leaves the switch button as the only way to stop the countdown.
                    automaticLogonDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                return true;
                            } else {
                                return false; // 默认返回 false
                            }
                        }
                    });
                    // Worked timing: the first run at 0 ms lowers second to 3 and shows "(3)",
                    // then "(2)" at 1000 ms and "(1)" at 2000 ms. At 3000 ms it reaches 0, the
                    // handler calls toShortcutLogin and the task cancels the timer, so login
                    // starts about three seconds after the dialog appears.
                    second = 4;// 停止时间
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            synchronized (LoginSelectFragment.this) {
                                second -= 1;
                                // The message carries second as its what value, but the handler
                                // reads the field when the message is dispatched.
                                mHandler.sendEmptyMessage(second);
                                if (second <= 0) {
                                    // Cancelling from inside the task stops any further runs once
                                    // zero is reached.
                                    timer.cancel();
                                }
                            }
                        }
                    }, 0, 1000);
                }
            }
        }

    }

    /**
     * 展示快速登录
     */
    private void showShortcutLoginView() {
        // The close icon is made visible and wired only here, so removing an account is offered
        // only for a saved user.
        img_user_name.setVisibility(View.VISIBLE);
        txt_user_name.setVisibility(View.VISIBLE);
        txt_user_name.setText(user.getNickName());
        img_user_cloes.setVisibility(View.VISIBLE);
        img_user_cloes.setOnClickListener(this);
        // The tag "shortcut" sends the next tap on this button to toShortcutLogin.
        btn_login_device.setText(ResourceUtils.getStringId(activity, "peldelia_login_shortcut"));
        btn_login_device.setTag("shortcut");
        // A new loader is built on each call, with its disk cache in SdkConstants.IMAGE_CACHE_DIR,
        // and it loads the saved avatar URL into the round head image.
        BitmapDisplayConfig bitmapDisplayConfig = new BitmapDisplayConfig();
        BitmapDiskCache bitmapDisk = new BitmapDiskCache(activity, SdkConstants.IMAGE_CACHE_DIR);
        ImageLoader imageLoader = new ImageLoader(activity, bitmapDisplayConfig, bitmapDisk);
        imageLoader.display(img_head, user.getAvatar());
    }

    /**
     * 展示设备登录
     */
    private void showDeviceView() {
        // Hides the account row, resets the head to the default drawable and sets the tag
        // "device", so the next tap on the button runs device login.
        img_user_name.setVisibility(View.GONE);
        txt_user_name.setVisibility(View.GONE);
        img_user_cloes.setVisibility(View.GONE);
        btn_login_device.setText(ResourceUtils.getStringId(activity, "peldelia_login_device"));
        btn_login_device.setTag("device");
        img_head.setImageResource(ResourceUtils.getDrawableId(activity, "peldelia_user_default"));
    }

    @SuppressLint("ShowToast")
    private void toUserClose() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(ResourceUtils.getStringId(activity, "peldelia_reminder_tips"));
        // The saved nickname is formatted into the peldelia_remove_accout_tips text.
        builder.setMessage(String.format(getResources().getString(ResourceUtils.getStringId(activity, "peldelia_remove_accout_tips")), user.getNickName()));

        // The button labelled peldelia_cancel is registered as positive and only closes the
        // dialog. The one labelled peldelia_confirm is registered as negative and removes the
        // account.
        builder.setPositiveButton(ResourceUtils.getStringId(activity, "peldelia_cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.setNegativeButton(ResourceUtils.getStringId(activity, "peldelia_confirm"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // The view switches first, changing the button tag to "device", and then the
                // stored user is cleared. The in-memory user field is left unchanged.
                showDeviceView();
                removeUserDB();
            }
        });
        builder.show();
    }

    /**
     * 设备登录
     */
    private void toDeviceLogin() {
        progressBar.show();
        // Device login is also two requests: fetch an authCode, then pass it to loginByDevice,
        // which is handed the progress bar to close.
        PeldeLiaApi.getInstance().getAuthCode(activity, new HttpCallback() {
            @SuppressLint("ShowToast")
            @Override
            public void onFailure(String url, int errorCode, HttpRequest.Error error) {
                progressBar.cancel();
                Toast.makeText(activity, error.message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String url, String data, String time) {
                try {
                    JSONObject json = new JSONObject(data);
                    // getString throws if authCode is missing, and the catch then closes the
                    // progress bar without a message.
                    String authCode = json.getString("authCode");
                    PeldeLiaApi.getInstance().loginByDevice(activity, progressBar, authCode);
                } catch (Exception e) {
                    e.printStackTrace();
                    progressBar.cancel();
                }
            }
        });
    }

    /**
     * 快速登录
     */
    private void toShortcutLogin() {
        // The auto-login countdown can reach here on its own, so the bar is shown only when it is
        // not already up.
        if (!progressBar.isShowing()) {
            progressBar.show();
        }
        // Sends the saved access token, refresh token and user id from the user read in initUser.
        PeldeLiaApi.getInstance().loginByToken(activity, user.getAccessToken(),  user.getRefreshToken(), user.getUserId(), new HttpCallback() {
            @Override
            protected void onAuthInvalid(Context context) {
                if (timer != null) {
                    timer.cancel();
                }
                if (automaticLogonDialog != null) {
                    automaticLogonDialog.cancel();
                }
                // token 过期
                Toast.makeText(context, ResourceUtils.getStringId(context, "peldelia_tips_login_token_overdue"), Toast.LENGTH_SHORT).show();
                progressBar.cancel();
                // 删除用户
                removeUserDB();
                showDeviceView();
            }

            @Override
            public void onFailure(String url, int errorCode, HttpRequest.Error error) {
                progressBar.cancel();
                Toast.makeText(activity, error.message, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(String url, String data, String time) {
                if (progressBar != null) {
                    progressBar.cancel();
                }
                // The field takes the server's user, so it no longer holds the one read from the
                // database.
                user = PeldeLiaApi.getInstance().parseUser(data, time);
                PeldeLiaApi.getInstance().loginUser(user, activity);
            }
        });
    }

    /**
     * 删除登录状态值
     */
    private void removeUserDB() {
        // Only the stored record is cleared here. Callers switch the view themselves.
        UserDatabase db = UserDatabase.getInstance(activity);
        db.clearUser();
        db.close();
    }

    /**
     * 标准登录
     */
    private void toStandardLogin() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        StandardLoginFragment login_fragment = new StandardLoginFragment();
        // Puts the standard login screen in the peldelia_parent container and keeps this fragment
        // on the back stack, so back returns here.
        ft.replace(ResourceUtils.getViewId(getActivity(), "peldelia_parent"), login_fragment);
        ft.addToBackStack("StandardLoginFragment");
        ft.commit();
    }

    /**
     * 谷歌登录
     */
    private void toGoogleLogin() {
        // Google flow: check Play Services, pick an account (request 1000), then getUsername,
        // getGoogleToken, getAuthCode and loginByThird.
        final int googlePlayStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (googlePlayStatus == ConnectionResult.SUCCESS) {
            pickUserAccount();
        } else {
            if (GooglePlayServicesUtil.isUserRecoverableError(googlePlayStatus)) {
                // 弹出更新Google Play Services对话框
                GooglePlayServicesUtil.getErrorDialog(googlePlayStatus, activity, 0).show();
            } else {
                Toast.makeText(activity, "Unrecoverable Play Services error", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Facebook 登录
     */
    private void toFacebookLogin() {
        // The Facebook setup runs once per fragment instance, on the first Facebook click.
        if (callbackManager == null) {
            initFacebook();
        }
        // Passing the fragment means the Facebook result arrives in this fragment's
        // onActivityResult, which forwards it to callbackManager. The login asks for the "email"
        // read permission.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email"));
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onDestroy() {
        // Cancelling the timer and dialog here stops any later tick from counting down after the
        // fragment is destroyed, and unregistering detaches the Facebook callback.
        super.onDestroy();
        if (callbackManager != null) {
            LoginManager.getInstance().unregisterCallback(callbackManager);
        }
        if (timer != null) {
            timer.cancel();
        }
        if (automaticLogonDialog != null) {
            automaticLogonDialog.cancel();
        }
    }

    private void getUsername() {
        // A null mEmail means no account has been picked yet, so the picker opens again. Otherwise
        // the token is fetched only while a connection is up.
        if (mEmail == null) {
            pickUserAccount();
        } else {
            if (isDeviceOnline()) {
                getGoogleToken();
            } else {
                Toast.makeText(activity, "No network connection available", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private boolean isDeviceOnline() {
        ConnectivityManager connMgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // No active network gives null, and so false. Otherwise the result is whether that network
        // is connected.
        return (networkInfo != null && networkInfo.isConnected());
    }

    private void pickUserAccount() {
        String[] accountTypes = new String[] { "com.google" };
        // Only accounts of type "com.google" are offered. The picker result comes back to
        // onActivityResult with request code 1000.
        Intent intent = AccountPicker.newChooseAccountIntent(null, null, accountTypes, false, null, null, null, null);
        startActivityForResult(intent, 1000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the Facebook callback manager first, if one exists, whatever the
        // request code.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == 1000) {
            // When the picker is cancelled, nothing happens and mEmail keeps its previous value.
            if (resultCode == Activity.RESULT_OK) {
                mEmail = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                getUsername();
            }
        } else if (requestCode == 1001 || requestCode == 1002) {
            if (resultCode == Activity.RESULT_OK) {
                handleAuthorizeResult(resultCode, data);
            }
        }
    }

    private void handleAuthorizeResult(int resultCode, Intent data) {
        Logger.logDebug(SdkConstants.LOG_TAG, "handleAuthorizeResult");
        // A missing result Intent shows peldelia_google_tip1. RESULT_OK fetches the token,
        // RESULT_CANCELED is silent, and any other code shows the same tip.
        if (data == null) {
            Toast.makeText(activity, ResourceUtils.getStringId(activity, "peldelia_google_tip1"), Toast.LENGTH_SHORT).show();
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            getGoogleToken();
        } else if (resultCode != Activity.RESULT_CANCELED) {
            Toast.makeText(activity, ResourceUtils.getStringId(activity, "peldelia_google_tip1"), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including a return from StandardLoginFragment through the back
        // stack, so the title bar is shown again here.
        changeTitleCallBack.setVisibilityTitleView();
    }

    private void getGoogleToken() {
        progressBar.show();
        // The client id from the google_client_id string resource fills the %s in an
        // oauth2:server:client_id scope string that also names the plus.login API scope.
        String scopes = String.format("oauth2:server:client_id:%s:api_scope:https://www.googleapis.com/auth/plus.login",
                activity.getString(ResourceUtils.getStringId(activity, "google_client_id")));
        GoogleGetTokenTask task = new GoogleGetTokenTask(activity, mEmail, scopes, new GoogleGetTokenTask.GoogleGetTokenTaskCallback() {

            @Override
            public void onGoogleGetTokenCallback(final String token) {
                Logger.logDebug(SdkConstants.LOG_TAG, "token:" + token);
                // A null or empty token stops the flow here; no authCode is requested.
                if (!TextUtils.isEmpty(token)) {
                    // Posting with zero delay runs getAuthCode on a later pass of the looper on
                    // the thread that ran this callback, not inside the callback itself.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getAuthCode("google", token);
                        }
                    }, 0);
                }
            }

            @Override
            public void onClosePro() {
                progressBar.cancel();
            }
        });
        task.execute();
    }

    /**
     * Third-party login is two requests. First a fresh authCode comes from getAuthCode, then
     * loginByThird receives the provider name ("google" or "facebook"), its token and that authCode.
     */
    private void getAuthCode(final String third, final String thirdInfo) {
        // Shown again because Facebook reaches this point without having shown the bar.
        progressBar.show();
        final PeldeLiaApi api = PeldeLiaApi.getInstance();
        api.getAuthCode(activity, new HttpCallback() {

            @Override
            public void onFailure(String url, int errorCode, HttpRequest.Error error) {
                Toast.makeText(activity, error.message, Toast.LENGTH_SHORT).show();
                progressBar.cancel();
            }

            @Override
            public void onSuccess(String url, String data, String time) {
                JSONObject json;
                try {
                    json = new JSONObject(data);
                    String authCode = json.getString("authCode");
                    // The second request sends the provider name, its token and the fresh authCode
                    // together.
                    api.loginByThird(activity, third, thirdInfo, authCode, new HttpCallback() {

                        @SuppressLint("ShowToast")
                        @Override
                        public void onFailure(String url, int errorCode, HttpRequest.Error error) {
                            Toast.makeText(activity, error.message, Toast.LENGTH_SHORT).show();
                            if (progressBar != null) {
                                progressBar.cancel();
                            }
                        }

                        @Override
                        public void onSuccess(String url, String data, String time) {
                            if (progressBar != null) {
                                progressBar.cancel();
                            }
                            // A local variable shadows the field, so a third-party login leaves
                            // the saved-user field unchanged.
                            User user = api.parseUser(data, time);
                            api.loginUser(user, activity);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    progressBar.cancel();
                    Toast.makeText(activity, ResourceUtils.getStringId(activity, "peldelia_url_invalidation"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void initFacebook() {
        // Logs out of any existing Facebook session before the callback is registered.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().logOut();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onCancel() {

            }

            @SuppressLint("ShowToast")
            @Override
            public void onError(FacebookException error) {
                Toast.makeText(activity, error.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(LoginResult result) {
                // Only a result that carries an access token moves on to the authCode request;
                // otherwise nothing happens.
                if (result != null) {
                    if (result.getAccessToken() != null) {
                        getAuthCode("facebook", result.getAccessToken().getToken());
                    }
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
