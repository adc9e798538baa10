/*
 * Drives the SDK's login screens end to end under Robolectric, with a plain host activity in place
 * of a game. Each test starts the app process, initialises the SDK against the test server, then
 * opens LoginActivity the way the game does and taps its views by resource name. Results are read
 * from the callback list that AppProcess.init returns, from the User row in UserDatabase, and from
 * toasts, dialogs and preferences. The field seen is a cursor into that list, so next() must be
 * called once per callback, in the order the SDK sends them.
 */
package com.peldelia.gamelunesdk.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.facebook.login.LoginManager;
import com.peldelia.gamelunesdk.PeldeLiaSDK;
import com.peldelia.gamelunesdk.bean.User;
import com.peldelia.gamelunesdk.data.db.UserDatabase;
import com.peldelia.gamelunesdk.debug.ConfigManager;
import com.peldelia.gamelunesdk.debug.GLUtils;
import com.peldelia.gamelunesdk.debug.ResourceUtils;
import com.peldelia.gamelunesdk.debug.SdkConstants;

import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import peldelia.server.AppProcess;
import peldelia.server.SdkServer;
import peldelia.server.TestServer;

/**
 * Logging in through the SDK's real screens, from a plain host activity, against the server
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * The SDK is initialised with this activity, and GLLogin starts LoginActivity from it; open()
     * reads those starts back from its shadow.
     */
    private Activity host;
    /**
     * Each entry is the action number, a colon, then a JSON message; next() splits them apart.
     */
    private List<String> callbacks;
    /**
     * Starts at 0 in every test, because JUnit builds a new instance for each test method.
     */
    private int seen;
    /**
     * The LoginActivity that open() built most recently; id, view, text and string all resolve
     * against it, so they only work after open().
     */
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        // AppProcess.start runs before the host activity is built and before init is given that
        // host.
        AppProcess.start();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        callbacks = AppProcess.init(host);
    }

    @After
    public void tearDown() {
        // Stops whatever server is running at the end, including one that a test started again
        // midway with TestServer.start().
        TestServer.stop();
    }

    @Test
    public void initLoadsConfigAndSetsLanguage() {
        // Right after init, the preferences hold the loaded config, English as the language, and
        // the English name of the homepage link.
        assertEquals("0", pref(SdkConstants.KEY_INIT));
        assertEquals("en", pref(SdkConstants.LANGUAGE));
        assertEquals("Official site", pref(SdkConstants.GAME_HOMEPAGE_NAME_KEY));
        // Init leaves a start entry as the first log under this tag.
        assertTrue(ShadowLog.getLogsForTag("Kochava").get(0).msg.startsWith("start kogame-android-1001"));

        // A language switch rewrites the stored language and the localised link names, and also
        // changes the locale in the host's resource configuration.
        PeldeLiaSDK.getInstance().GLLanguage("ko");
        assertEquals("ko", pref(SdkConstants.LANGUAGE));
        assertEquals("\uacf5\uc2dd \ud648\ud398\uc774\uc9c0", pref(SdkConstants.GAME_HOMEPAGE_NAME_KEY));
        assertEquals(Locale.KOREA, host.getResources().getConfiguration().locale);

        // "ch" is simplified Chinese, its names too.
        PeldeLiaSDK.getInstance().GLLanguage("ch");
        assertEquals("\u5b98\u65b9\u7f51\u7ad9", pref(SdkConstants.GAME_HOMEPAGE_NAME_KEY));
        assertEquals("\u7c89\u4e1d\u4e13\u9875", pref(SdkConstants.GAME_FACEBOOK_NAME_KEY));
        assertEquals(Locale.CHINA, host.getResources().getConfiguration().locale);
    }

    @Test
    public void guestLoginHandsUserToGameAndKeepsIt() {
        JSONObject player = guest();
        User stored = stored();
        // The guest name is built as "Guest" plus the stored user id, and the game receives the
        // same openId and token that were saved in the database.
        assertEquals("Guest" + stored.getUserId(), player.getString("userName"));
        assertEquals(stored.getOpenId(), player.getString("openId"));
        assertEquals(stored.getAccessToken(), player.getString("token"));
        // The progress dialog shown during the request is gone by the time the callback arrives,
        // and the login screen finishes itself.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(login.isFinishing());
    }

    @Test
    public void storedAccountLogsInByTokenUntilTheTokenIsUnknown() throws Exception {
        String openId = guest().getString("openId");
        // Opening again with a stored account turns the device button into the shortcut button and
        // shows the stored name.
        open();
        assertEquals(string("peldelia_login_shortcut"), text("peldelia_btn_login_device"));
        // On a fresh server, the first guest gets id 10001, which gives "Guest" + 10001.
        assertEquals("Guest10001", text("peldelia_txt_user_name"));
        click("peldelia_btn_login_device");
        // A tap on the shortcut logs in with the stored token and returns the same openId as the
        // first login.
        assertEquals(openId, next(1).getString("openId"));

        TestServer.start(); // a new server knows no token
        open();
        click("peldelia_btn_login_device");
        // When the token is unknown, the SDK deletes the stored user; the loop polls until the
        // database is empty.
        TestServer.await(() -> stored() == null);
        assertEquals(string("peldelia_tips_login_token_overdue"), ShadowToast.getTextOfLatestToast());
        // After that deletion, the screen goes back to plain device login and hides the name row.
        assertEquals(string("peldelia_login_device"), text("peldelia_btn_login_device"));
        assertEquals(View.GONE, view("peldelia_txt_user_name").getVisibility());
    }

    @Test
    public void autoLoginCountsDownAndSwitchStopsIt() throws Exception {
        // Auto-logon is set before the first login, so every later open() shows the countdown
        // dialog instead of the plain screen.
        PeldeLiaSDK.getInstance().GLIsAutoLogon(true);
        String openId = guest().getString("openId");
        // The clock is read before open(), so the check below covers the whole countdown; 2900
        // leaves 100 ms of slack under three seconds.
        long opened = System.currentTimeMillis();
        open();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Guest10001", ((TextView) dialog.findViewById(id("peldelia_txt_nikename"))).getText());
        // No tap happens here: the callback arrives only because the countdown ran out.
        assertEquals(openId, next(1).getString("openId"));
        assertTrue(System.currentTimeMillis() - opened >= 2900);

        open();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Switch closes the dialog and has to cancel the pending automatic login.
        dialog.findViewById(id("peldelia_btn_switch")).performClick();
        assertFalse(dialog.isShowing());
        // The countdown is a java.util.Timer, which runs on real time: wait out its three seconds.
        long end = System.currentTimeMillis() + 3500;
        // The main looper is idled again and again, so anything the timer thread posts to it gets
        // a chance to run.
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
        }
        // If the cancel had failed, an extra login callback would make callbacks longer than seen.
        assertEquals(seen, callbacks.size());
        // The login screen stays open so the player can make another choice.
        assertFalse(login.isFinishing());
    }

    @Test
    public void closeMarkRemovesStoredAccountAfterConfirm() {
        guest();
        open();
        click("peldelia_img_user_cloes");
        // Confirming with the positive button still leaves the account stored; the shortcut label
        // remains.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(string("peldelia_login_shortcut"), text("peldelia_btn_login_device"));
        click("peldelia_img_user_cloes");
        // The negative button is the one that removes the account: the database row goes, and so
        // do the shortcut and the close mark.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertNull(stored());
        assertEquals(string("peldelia_login_device"), text("peldelia_btn_login_device"));
        assertEquals(View.GONE, view("peldelia_img_user_cloes").getVisibility());
    }

    @Test
    public void standardLoginChecksFieldsThenLogsIn() {
        SdkServer.addAccount("player01", "secret01", "player01@mail.example");
        open();
        click("peldelia_layout_login_standard");
        // Both checks happen on the device: an empty account, then an empty password, each gives a
        // toast and sends no request, so no dialog is ever created.
        click("peldelia_btn_login");
        assertEquals(string("peldelia_account_cannot_empty"), ShadowToast.getTextOfLatestToast());
        type("peldelia_edit_username", "player01");
        click("peldelia_btn_login");
        assertEquals(string("peldelia_password_cannot_empty"), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        type("peldelia_edit_password", "wrong001");
        click("peldelia_btn_login");
        // The wrong-password text comes from the server's reply rather than from a local string
        // resource.
        TestServer.await(() -> "Account or password is wrong".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        type("peldelia_edit_password", "secret01");
        click("peldelia_btn_login");
        assertEquals("player01", next(1).getString("userName"));
        // SdkServer records each request as its scheme followed by its path.
        assertTrue(SdkServer.requests().contains("https /v2.0/login/bypwd"));
    }

    @Test
    public void registerChecksRulesThenLogsTheNewAccountIn() {
        open();
        click("peldelia_layout_login_standard");
        click("peldelia_txt_register");
        type("peldelia_edit_username", "newplayer");
        type("peldelia_edit_email", "new@mail.example");
        type("peldelia_edit_password", "secret01");
        type("peldelia_edit_again_password", "secret02");
        // A mismatch between the two password fields is caught before the request is sent.
        click("peldelia_btn_register");
        assertEquals(string("peldelia_password_inconformity"), ShadowToast.getTextOfLatestToast());

        type("peldelia_edit_again_password", "secret01");
        click("peldelia_btn_register");
        assertEquals("newplayer", next(1).getString("userName"));
        assertEquals(string("peldelia_register_ok"), ShadowToast.getTextOfLatestToast());
        // An account created by registration is stored with type "Normal", unlike the device-login
        // "Guest".
        assertEquals("Normal", stored().getUserType());
    }

    @Test
    public void forgotPasswordSetsNewPasswordAndLogsIn() {
        SdkServer.addAccount("player01", "secret01", "player01@mail.example");
        open();
        click("peldelia_layout_login_standard");
        click("peldelia_txt_forget_account_and_password");
        type("peldelia_edit_email", "player01@mail.example");
        click("peldelia_txt_send_code");
        // Sending the code starts a countdown from 60 and disables the button; waiting for "59"
        // proves that it ticks.
        TestServer.await(() -> text("peldelia_txt_send_code").equals("60"));
        assertFalse(view("peldelia_txt_send_code").isEnabled());
        TestServer.await(() -> text("peldelia_txt_send_code").equals("59"));

        // Leaving before the reset's answer comes: the answer finds the screen gone.
        type("peldelia_edt_code", SdkServer.lastCode("player01@mail.example"));
        Dialog spinner;
        // SdkServer answers only once it can take this lock, so the reset request is still pending
        // while the back button leaves the screen.
        synchronized (SdkServer.class) { // the server holds its answer until then
            click("peldelia_btn_password_reset");
            spinner = ShadowDialog.getLatestDialog();
            click("peldelia_imgbtn_back");
        }
        // Once the lock is released, the answer arrives: the spinner closes but the new-password
        // screen never appears.
        TestServer.await(() -> !spinner.isShowing());
        assertNull(view("peldelia_txt_nikename"));

        // The second attempt asks for a fresh code, because lastCode returns the one most recently
        // sent to this address.
        click("peldelia_txt_forget_account_and_password");
        type("peldelia_edit_email", "player01@mail.example");
        click("peldelia_txt_send_code");
        TestServer.await(() -> text("peldelia_txt_send_code").equals("60"));
        type("peldelia_edt_code", SdkServer.lastCode("player01@mail.example"));
        click("peldelia_btn_password_reset");
        TestServer.await(() -> view("peldelia_txt_nikename") != null);
        assertEquals("player01", text("peldelia_txt_nikename"));
        type("peldelia_edit_password", "newpass01");
        type("peldelia_edit_again_password", "newpass01");
        click("peldelia_btn_confirm");
        assertEquals("player01", next(1).getString("userName"));
    }

    @Test
    public void googleLoginWithPickedAccount() {
        open();
        click("peldelia_layout_login_google");
        // The first for-result start is the account picker; its reply carries the chosen account
        // name.
        Intent picker = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(login).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "player@gmail.example"));
        next(1);
        // Each third-party login is stored with its provider as the user type.
        assertEquals("google", stored().getUserType());
    }

    @Test
    public void facebookLoginWithLoginResult() {
        open();
        click("peldelia_layout_login_facebook");
        Intent facebook = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(login).receiveResult(facebook, Activity.RESULT_OK,
                new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "fb-token-1"));
        next(1);
        assertEquals("facebook", stored().getUserType());
    }

    @Test
    public void serviceTermsLinkOpensTermsAddress() {
        open();
        click("peldelia_txt_service_terms");
        click("peldelia_layout_login_standard");
        click("peldelia_txt_register");
        click("peldelia_layout_service_terms");
        // Two links, one on the login screen and one on the register screen, each start an
        // ACTION_VIEW to the same terms address; they are read back in the order they were tapped.
        for (int i = 0; i < 2; i++) {
            Intent browser = shadowOf(login).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals("https://api.sdk-host.example/v2.0/game/clauseView", browser.getDataString());
        }

        // Back to the login choice, with no screen left behind it.
        ((BaseFragment) login.getSupportFragmentManager().findFragmentById(id("peldelia_parent")))
                .skipLoginSelectFragment();
        shadowOf(getMainLooper()).idle();
        // skipLoginSelectFragment clears the screens stacked above the login choice, leaving one
        // back-stack entry.
        assertEquals(1, login.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(login.getSupportFragmentManager().findFragmentByTag("LoginSelectFragment").isVisible());
    }

    @Test
    public void userInfoAndLogout() {
        JSONObject player = guest();
        PeldeLiaSDK.getInstance().GLUserInfo();
        // GLUserInfo answers with action 9 and reports the stored type, "Guest" in this case.
        JSONObject info = next(9);
        assertEquals(player.getString("openId"), info.getString("openId"));
        assertEquals(player.getString("userName"), info.getString("userName"));
        assertEquals("Guest", info.getString("type"));

        open();
        PeldeLiaSDK.getInstance().GLLogout();
        // Logout answers with action 3, closes the open login screen, marks the stored user with
        // login state "0", and clears the current user's openId.
        assertEquals(player.getString("openId"), next(3).getString("openId"));
        assertTrue(login.isFinishing());
        assertEquals("0", stored().getLoginState());
        assertNull(ConfigManager.getInstance().getCurrentUser().getOpenId());
    }

    /** Opens the login screen as the game does. */
    private void open() {
        // Starts left over from earlier opens are drained, so the next start read below is the one
        // made by this GLLogin.
        while (shadowOf(host).getNextStartedActivity() != null) {
            // drops the screens opened earlier
        }
        PeldeLiaSDK.getInstance().GLLogin();
        // The activity is built from the intent that GLLogin started, just as the system would
        // build it, and the looper is then idled so posted setup can run.
        login = Robolectric.buildActivity(LoginActivity.class, shadowOf(host).getNextStartedActivity())
                .setup().get();
        shadowOf(getMainLooper()).idle();
    }

    private User stored() {
        // The database is opened and closed on each call; getUser gives null when no account is
        // stored, and several tests assert exactly that.
        UserDatabase database = UserDatabase.getInstance(host);
        User user = database.getUser();
        database.close();
        return user;
    }

    private JSONObject guest() {
        open();
        click("peldelia_btn_login_device");
        return next(1);
    }

    /** Waits for the game's next callback, checks its action and returns its message. */
    private JSONObject next(int action) {
        // index is copied before the increment because the lambda below needs an effectively final
        // value.
        int index = seen++;
        TestServer.await(() -> callbacks.size() > index);
        // The raw callback is the failure message; substring(2) assumes a one-digit action, so
        // "1:{...}" becomes "{...}".
        assertTrue(callbacks.get(index), callbacks.get(index).startsWith(action + ":"));
        return JSONObject.parseObject(callbacks.get(index).substring(2));
    }

    private int id(String name) {
        // View and string ids are looked up by name at run time through ResourceUtils, in the
        // context of the current login screen.
        return ResourceUtils.getViewId(login, name);
    }

    private View view(String name) {
        return login.findViewById(id(name));
    }

    private String text(String name) {
        return ((TextView) view(name)).getText().toString();
    }

    private void type(String name, String text) {
        ((TextView) view(name)).setText(text);
    }

    /** Taps a view; the taps of a test are further apart than the SDK's double-tap guard. */
    private void click(String name) {
        // Setting the static timestamp to 0 makes the SDK's guard see a very long gap since the
        // last tap; the idle then runs whatever the tap posted.
        ReflectionHelpers.setStaticField(GLUtils.class, "lastCallTime", 0L);
        view(name).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private String string(String name) {
        return login.getString(ResourceUtils.getStringId(login, name));
    }

    private String pref(String key) {
        return GLUtils.getFromPrefs(host, key);
    }
}
