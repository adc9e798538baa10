/*
 * Exercises the user center as a game reaches it: AppProcess logs a player in, either as a guest
 * or with an account added to SdkServer, and the start intent from that login or from GLUserCenter
 * is built into a UserCenterActivity. The helpers find views by resource name in an activity, a
 * dialog or a row view, tap them after clearing the duplicate-click timestamp, and use
 * TestServer.await to wait for server replies and fragment swaps. screen() reads the fragment in
 * the center's container, so each step can check which tab or account screen is in front.
 * ConfigManager's game config is shared across tests, so tests that change it restore it in
 * finally blocks.
 */
package com.peldelia.gamelunesdk.ui.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.peldelia.gamelunesdk.PeldeLiaSDK;
import com.peldelia.gamelunesdk.debug.ConfigManager;
import com.peldelia.gamelunesdk.debug.GLUtils;
import com.peldelia.gamelunesdk.debug.ResourceUtils;
import com.peldelia.gamelunesdk.debug.SdkConstants;
import com.peldelia.gamelunesdk.pojo.GLInitParam;
import com.peldelia.gamelunesdk.service.FloatViewService;
import com.peldelia.gamelunesdk.ui.common.WebViewActivity;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import peldelia.server.AppProcess;
import peldelia.server.SdkServer;
import peldelia.server.TestServer;

/**
 * The user center from the game's side: a logged-in player opens it with GLUserCenter (or the
 * login opens its notices), then uses its tabs and the account screens against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

    /**
     * The activity the SDK is initialised with; starts of activities and services made through the
     * SDK are read back from its shadow.
     */
    private Activity host;
    /**
     * Callback strings in "action:json" form, appended in the order the SDK sends them.
     */
    private List<String> callbacks;

    @Before
    public void setUp() throws Exception {
        AppProcess.start();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        callbacks = AppProcess.init(host);
    }

    /**
     * Logs in as the login screens do (user null: device login as a Guest) and returns the intent
     * of the user center that the login opens.
     */
    private Intent login(String user, String password) {
        // The login callback is expected at the first index added after this point, and it is read
        // without waiting, so logIn must already have delivered it when it returns.
        int before = callbacks.size();
        AppProcess.logIn(host, user, password);
        assertTrue(callbacks.get(before).startsWith("1:"));
        // The activity the login starts, which is the user center opened on its notices tab.
        return shadowOf(host).getNextStartedActivity();
    }

    private Intent loginNormal(String user, String email) {
        // Every normal account shares the password "secret12", which the bind, verify and
        // password-change steps rely on.
        SdkServer.addAccount(user, "secret12", email);
        return login(user, "secret12");
    }

    private static UserCenterActivity start(Intent intent) {
        // The intent's target class is checked first, so a wrong start fails here instead of
        // building the wrong screen.
        assertEquals(UserCenterActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(UserCenterActivity.class, intent).setup().get();
    }

    private UserCenterActivity openCenter() {
        PeldeLiaSDK.getInstance().GLUserCenter();
        return start(shadowOf(host).getNextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T view(Object in, String name) {
        int id = ResourceUtils.getViewId(RuntimeEnvironment.getApplication(), name);
        T view = (T) (in instanceof Activity ? ((Activity) in).findViewById(id)
                : in instanceof AlertDialog ? ((AlertDialog) in).findViewById(id) : ((View) in).findViewById(id));
        // A missing view fails with its resource name as the message, instead of causing a later
        // NullPointerException.
        assertNotNull(name, view);
        return view;
    }

    /** A tap, as a user makes it: later than the SDK's duplicate-click window. */
    private static void click(Object in, String name) {
        // Zeroing the static timestamp puts each tap outside the duplicate-click window.
        ReflectionHelpers.setStaticField(GLUtils.class, "lastCallTime", 0L);
        view(in, name).performClick();
        // The condition is true from the start, so this call returns after its first check.
        TestServer.await(() -> true);
    }

    private static void type(Object in, String name, String text) {
        ((EditText) view(in, name)).setText(text);
    }

    private static String text(Object in, String name) {
        return ((TextView) view(in, name)).getText().toString();
    }

    private static String string(String name) {
        // Resolving through the application means a string can be read before any activity exists,
        // as with toasts that are read after a screen is gone.
        Context app = RuntimeEnvironment.getApplication();
        return app.getString(ResourceUtils.getStringId(app, name));
    }

    private static Object screen(UserCenterActivity center) {
        // Returns Object so that callers test the type of the front screen with instanceof.
        return center.getSupportFragmentManager().findFragmentById(
                ResourceUtils.getViewId(center, "peldelia_center_parent"));
    }

    private static boolean shown(Object in, String name) {
        // Only VISIBLE counts as shown: GONE and INVISIBLE both give false.
        return view(in, name).getVisibility() == View.VISIBLE;
    }

    /** The account tab is back in front, with the tabs shown. */
    private static void awaitAccountTab(UserCenterActivity center) {
        // The fragment can be in the container before its view is created, so the loop waits for
        // both.
        TestServer.await(() -> screen(center) instanceof CenterTabUserFragment
                && ((CenterTabUserFragment) screen(center)).getView() != null);
        assertTrue(shown(center, "peldelia_layout_tab_menu"));
    }

    @Test
    public void opensOnTabsSwitchesAndCloses() {
        UserCenterActivity notices = start(loginNormal("player1", "player@mail.example"));
        // When the login opens the center itself, it passes tag "n" and lands on notices; that tab
        // is disabled because it is already current.
        assertEquals("n", notices.getIntent().getStringExtra("tag"));
        assertTrue(screen(notices) instanceof CenterTabNoticeFragment);
        assertFalse(view(notices, "peldelia_tab_notice").isEnabled());

        UserCenterActivity center = openCenter();
        // GLUserCenter passes tag "u" and lands on the account tab, with the player's name,
        // account and email.
        assertEquals("u", center.getIntent().getStringExtra("tag"));
        assertTrue(screen(center) instanceof CenterTabUserFragment);
        assertEquals("Nickname: player1", text(center, "peldelia_txt_nikename"));
        assertEquals("Account: player1", text(center, "peldelia_txt_account"));
        assertEquals("Email: player@mail.example", text(center, "peldelia_txt_email"));
        assertFalse(shown(center, "peldelia_layout_guest"));
        assertTrue(shown(center, "peldelia_btn_update_email"));
        assertTrue(shown(center, "peldelia_btn_facebook"));
        click(center, "peldelia_tab_about");
        assertTrue(screen(center) instanceof CenterTabAboutFragment);
        // Leaving a tab enables it again, so it can be used to come back.
        assertTrue(view(center, "peldelia_tab_user").isEnabled());
        click(center, "peldelia_tab_notice");
        assertTrue(screen(center) instanceof CenterTabNoticeFragment);
        click(center, "peldelia_tab_user");
        assertTrue(screen(center) instanceof CenterTabUserFragment);

        // Earlier starts are cleared so that the next service read is the one the close button
        // starts.
        shadowOf(host).clearStartedServices();
        click(center, "peldelia_imgbtn_close");
        assertTrue(center.isFinishing());
        assertEquals(FloatViewService.class.getName(),
                shadowOf(host).getNextStartedService().getComponent().getClassName());

        // No e-mail: no code can be mailed, so no change of e-mail. Issue area 2: no Facebook or
        // Google rows, as on the login screen.
        loginNormal("player2", "");
        // Changing the issue area on the shared config affects every screen opened later, so it is
        // set back to "1" in finally.
        ConfigManager.getInstance().getGameConfig().setGameIssueArea("2");
        try {
            UserCenterActivity bare = openCenter();
            assertTrue(shown(bare, "peldelia_btn_update_password"));
            assertFalse(shown(bare, "peldelia_btn_update_email"));
            assertFalse(shown(bare, "peldelia_btn_facebook"));
            assertFalse(shown(bare, "peldelia_btn_google"));
        } finally {
            ConfigManager.getInstance().getGameConfig().setGameIssueArea("1");
        }
    }

    @Test
    public void noticesListKeepsCountAndVersionAndOpensANotice() throws Exception {
        // The update dir serves files from a temp copy of an app drawable, so the second notice's
        // image URL can be fetched.
        Path images = Files.createTempDirectory("notices");
        Files.copy(Paths.get("src/main/res/drawable/peldelia_user_default.png"), images.resolve("n.png"));
        SdkServer.setUpdateDir(images);
        // Notice version "7" with two notices; each array is title, seconds timestamp, image URL
        // and page link, and the first has no image.
        SdkServer.setNotices("7",
                new String[]{"Welcome", "1714564800", "", "http://api.sdk-host.example/notice/1"},
                new String[]{"Maintenance", "1714737600", "http://update.sandbox.example/currentversion/n.png",
                        "http://api.sdk-host.example/notice/2"});
        UserCenterActivity center = start(loginNormal("player1", "player@mail.example"));
        ListView list = view(center, "peldelia_notice_lv");
        TestServer.await(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        // Loading the notices saves their version and count in preferences.
        assertEquals("7", GLUtils.getFromPrefs(center, SdkConstants.NOTICE_VERSION_KEY));
        assertEquals("2", GLUtils.getFromPrefs(center, SdkConstants.NOTICE_COUNT_KEY));
        View row = list.getAdapter().getView(1, null, list);
        // The title is prefixed with the day in brackets, formatted from the notice's timestamp.
        assertEquals("[2024/05/03]Maintenance", text(row, "peldelia_notices_title"));
        ImageView image = view(row, "peldelia_notices_img");
        TestServer.await(() -> image.getDrawable() != null);
        // With an empty image URL the row shows no drawable, while the second row's image does
        // load.
        assertNull(((ImageView) view(list.getAdapter().getView(0, null, list), "peldelia_notices_img")).getDrawable());
        assertFalse(shown(center, "peldelia_notice_tv"));

        // The click is made at position 1 with id 1, on the row built above.
        list.performItemClick(row, 1, 1);
        Intent intent = shadowOf(center).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        // The WebViewActivity is built from the started intent, and it loads the notice's page
        // link.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("http://api.sdk-host.example/notice/2",
                shadowOf((android.webkit.WebView) view(page, "peldelia_webview")).getLastLoadedUrl());

        // The new version has no notices: the empty text is shown, the list is hidden, and the
        // stored version still moves to "8".
        SdkServer.setNotices("8");
        UserCenterActivity empty = openCenter();
        click(empty, "peldelia_tab_notice");
        TestServer.await(() -> shown(empty, "peldelia_notice_tv"));
        assertFalse(shown(empty, "peldelia_notice_lv"));
        assertEquals("8", GLUtils.getFromPrefs(center, SdkConstants.NOTICE_VERSION_KEY));
    }

    @Test
    public void aboutCopiesTheEmailOpensPagesAndHidesRowsWithoutData() {
        loginNormal("player1", "player@mail.example");
        UserCenterActivity center = openCenter();
        click(center, "peldelia_tab_about");
        click(center, "peldelia_about_customer_service_email");
        ClipboardManager clipboard = (ClipboardManager) center.getSystemService(Context.CLIPBOARD_SERVICE);
        // Tapping the service email copies it to the clipboard as the first item of the primary
        // clip and confirms with a toast.
        assertEquals("service@game-home.example", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(string("peldelia_copy_success"), ShadowToast.getTextOfLatestToast());
        // The homepage label is built from the configured homepage name.
        assertEquals("Official site website", text(center, "peldelia_about_cp_homepage"));
        click(center, "peldelia_about_cp_homepage");
        assertEquals("http://www.game-home.example/", shadowOf(center).getNextStartedActivity().getDataString());
        click(center, "peldelia_about_cp_fb_homepage");
        assertEquals("http://fans.game-home.example/", shadowOf(center).getNextStartedActivity().getDataString());

        GLInitParam param = ConfigManager.getInstance().getGameConfig();
        // The three config values are saved first so the finally block can restore them for other
        // tests.
        String[] given = {param.getCustomerServiceEmail(), param.getGameHomePageUrl(), param.getGameFacebookURL()};
        param.setCustomerServiceEmail("");
        param.setGameHomePageUrl("");
        param.setGameFacebookURL("");
        try {
            UserCenterActivity bare = openCenter();
            click(bare, "peldelia_tab_about");
            assertFalse(shown(bare, "peldelia_layout_cp_homepage"));
            assertFalse(shown(bare, "peldelia_layout_cp_fb"));
            assertFalse(shown(bare, "peldelia_about_customer_service_email"));
            assertFalse(shown(bare, "peldelia_about_customer_service_email_tips"));
            // Rows whose config value is empty are hidden, while the SDK's own homepage row stays.
            assertTrue(shown(bare, "peldelia_about_our_homepage"));
        } finally {
            param.setCustomerServiceEmail(given[0]);
            param.setGameHomePageUrl(given[1]);
            param.setGameFacebookURL(given[2]);
        }
    }

    @Test
    public void guestUpgradesToANewAccount() {
        login(null, null);
        UserCenterActivity center = openCenter();
        assertTrue(shown(center, "peldelia_layout_guest"));
        click(center, "peldelia_btn_upgrade");
        assertTrue(screen(center) instanceof AccountUpgradeFragment);
        // Account screens hide the tab menu; awaitAccountTab checks that it comes back.
        assertFalse(shown(center, "peldelia_layout_tab_menu"));
        // The two-letter account name "ab" breaks the length rule; the toast comes before any
        // request and the upgrade screen stays.
        type(center, "peldelia_edit_username", "ab");
        type(center, "peldelia_edit_email", "new@mail.example");
        type(center, "peldelia_edit_password", "secret12");
        type(center, "peldelia_edit_again_password", "secret12");
        click(center, "peldelia_btn_register");
        assertEquals(string("peldelia_account_rule_length"), ShadowToast.getTextOfLatestToast());
        assertTrue(screen(center) instanceof AccountUpgradeFragment);

        type(center, "peldelia_edit_username", "newplayer");
        click(center, "peldelia_btn_register");
        awaitAccountTab(center);
        assertEquals("Account: newplayer", text(center, "peldelia_txt_account"));
        assertEquals("Email: new@mail.example", text(center, "peldelia_txt_email"));
        assertTrue(shown(center, "peldelia_layout_normal"));
        // After the upgrade, the current user in ConfigManager has type "Normal" and the account
        // tab shows the new details.
        assertEquals("Normal", ConfigManager.getInstance().getCurrentUser().getUserType());
    }

    @Test
    public void guestUpgradesWithAnExistingAccount() {
        SdkServer.addAccount("oldplayer", "secret12", "old@mail.example");
        login(null, null);
        UserCenterActivity center = openCenter();
        click(center, "peldelia_btn_upgrade_old");
        assertTrue(screen(center) instanceof AccountUpgradeOldFragment);
        type(center, "peldelia_upgrade_old_username", "oldplayer");
        type(center, "peldelia_upgrade_old_password", "secret12");
        click(center, "peldelia_btn_verify");
        awaitAccountTab(center);
        assertEquals("Account: oldplayer", text(center, "peldelia_txt_account"));
        // Upgrading onto an existing account makes the current user that account and hides the
        // guest area.
        assertFalse(shown(center, "peldelia_layout_guest"));
        assertEquals("oldplayer", ConfigManager.getInstance().getCurrentUser().getUsername());
    }

    /** Opens the bind screen of the button and verifies the password; returns the dialog shown. */
    private static AlertDialog verify(UserCenterActivity center, String button, String password) {
        click(center, button);
        type(center, "peldelia_edit_bind_user_password", password);
        // The dialog shown before the tap is kept, so the wait ends only when a different dialog
        // appears; the same helper serves both the fail and the confirm dialog.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        click(center, "peldelia_btn_verify");
        TestServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void answerFacebook(UserCenterActivity center, String token) {
        // The next for-result start must be the Facebook login; its reply carries the access
        // token.
        Intent login = shadowOf(center).getNextStartedActivityForResult().intent;
        assertEquals(LoginManager.ACTION_LOGIN, login.getAction());
        shadowOf(center).receiveResult(login, Activity.RESULT_OK,
                new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, token));
    }

    @Test
    public void bindsFacebookAfterThePasswordCheckAndShows3001() {
        loginNormal("player1", "player@mail.example");
        UserCenterActivity center = openCenter();
        assertEquals("Bind Facebook", text(center, "peldelia_btn_facebook"));
        AlertDialog failed = verify(center, "peldelia_btn_facebook", "wrong123");
        assertTrue(screen(center) instanceof BindThirdAccountFragment);
        // A wrong password only shows a dialog on the bind screen; continuing closes it and lets
        // the player type again.
        assertEquals("Password is wrong", text(failed, "peldelia_tips"));
        click(failed, "peldelia_btn_bind_continue");
        assertFalse(failed.isShowing());

        type(center, "peldelia_edit_bind_user_password", "secret12");
        click(center, "peldelia_btn_verify");
        TestServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != failed);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        click(confirm, "peldelia_btn_bind_continue");
        answerFacebook(center, "fb-token-1");
        awaitAccountTab(center);
        // A successful bind flips the button to "Unbind Facebook", toasts, and closes the confirm
        // dialog.
        assertEquals("Unbind Facebook", text(center, "peldelia_btn_facebook"));
        assertEquals(string("peldelia_bind_success"), ShadowToast.getTextOfLatestToast());
        assertFalse(confirm.isShowing());

        loginNormal("player2", "second@mail.example");
        UserCenterActivity second = openCenter();
        // A second account binds the same Facebook token: the server refuses, and the SDK shows
        // the peldelia_3001 message as a plain alert.
        click(verify(second, "peldelia_btn_facebook", "secret12"), "peldelia_btn_bind_continue");
        AlertDialog confirmed = ShadowAlertDialog.getLatestAlertDialog();
        answerFacebook(second, "fb-token-1");
        TestServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != confirmed);
        AlertDialog bound = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string("peldelia_3001"), shadowOf(bound).getMessage().toString());
        bound.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        awaitAccountTab(second);
        // Closing that alert returns to the account tab, with the button still offering a bind.
        assertEquals("Bind Facebook", text(second, "peldelia_btn_facebook"));
    }

    @Test
    public void bindsGoogleAndUnbindsIt() {
        loginNormal("player1", "player@mail.example");
        UserCenterActivity center = openCenter();
        click(verify(center, "peldelia_btn_google", "secret12"), "peldelia_btn_bind_continue");
        Intent picker = shadowOf(center).getNextStartedActivityForResult().intent;
        // GoogleAuthUtil is told to ask for consent on its next token request, so the bind must go
        // through a consent screen.
        GoogleAuthUtil.askConsentNext();
        shadowOf(center).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "player@gmail.example"));
        // Google's consent screen answers the activity (1001); the bind goes on.
        // (Plain starts, such as this user center's own, stay listed with -1.)
        TestServer.await(() -> shadowOf(center).peekNextStartedActivityForResult() != null
                && shadowOf(center).peekNextStartedActivityForResult().requestCode != -1);
        ShadowActivity.IntentForResult consent = shadowOf(center).getNextStartedActivityForResult();
        // The consent start is made with request code 1001 and the consent action; answering it
        // lets the bind finish.
        assertEquals(1001, consent.requestCode);
        assertEquals(GoogleAuthUtil.ACTION_CONSENT, consent.intent.getAction());
        shadowOf(center).receiveResult(consent.intent, Activity.RESULT_OK, new Intent());
        awaitAccountTab(center);
        assertEquals("Unbind Google", text(center, "peldelia_btn_google"));
        // The bind is recorded on the current user as "google".
        assertEquals("google", ConfigManager.getInstance().getCurrentUser().getUserBind());

        AlertDialog confirm = verify(center, "peldelia_btn_google", "secret12");
        // With Google already bound, the same button leads to the unbind screen, and verify
        // returns its confirm dialog.
        assertTrue(screen(center) instanceof UnBindThirdAccountFragment);
        assertEquals("Password verified. Unbind the google account from this account?",
                text(confirm, "peldelia_tips"));
        click(confirm, "peldelia_btn_bind_continue");
        awaitAccountTab(center);
        assertEquals("Bind Google", text(center, "peldelia_btn_google"));
        assertEquals(string("peldelia_unbind_success"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changesEmailNicknameAndPassword() {
        loginNormal("player1", "player@mail.example");
        UserCenterActivity center = openCenter();
        click(center, "peldelia_btn_update_email");
        // Opening the email screen mails a code to the current address before the view exists, so
        // both the fragment and its view are awaited.
        TestServer.await(() -> screen(center) instanceof UpdateEmailFragment
                && ((UpdateEmailFragment) screen(center)).getView() != null);
        // The notice shows the current address in masked form.
        assertEquals("A verification code was sent to p***r@mail.example", text(center, "peldelia_txt_notice"));
        // lastCode returns the code SdkServer most recently sent to that address, the same way a
        // player reads it from mail.
        String code = SdkServer.lastCode("player@mail.example");
        assertNotNull(code);
        type(center, "peldelia_edit_code", code);
        type(center, "peldelia_edit_email", "changed@mail.example");
        click(center, "peldelia_btn_update_email");
        awaitAccountTab(center);
        assertEquals("Email: changed@mail.example", text(center, "peldelia_txt_email"));

        click(center, "peldelia_btn_update_nikename");
        assertEquals("player1", text(center, "peldelia_txt_old_nikename"));
        type(center, "peldelia_edit_new_nikename", "Hero Nick");
        click(center, "peldelia_btn_confirm_update");
        awaitAccountTab(center);
        assertEquals("Nickname: Hero Nick", text(center, "peldelia_txt_nikename"));
        // A nickname change keeps the email just changed, so the account tab shows both updates.
        assertEquals("Email: changed@mail.example", text(center, "peldelia_txt_email"));

        click(center, "peldelia_btn_update_password");
        type(center, "peldelia_edit_old_password", "secret12");
        type(center, "peldelia_edit_new_password", "secret34");
        type(center, "peldelia_edit_again_new_password", "secret34");
        click(center, "peldelia_btn_update_password");
        awaitAccountTab(center);
        assertEquals(string("peldelia_update_ok"), ShadowToast.getTextOfLatestToast());
        assertEquals("Nickname: Hero Nick", text(center, "peldelia_txt_nikename"));
        // Logging in with the new password checks that the server took the change.
        login("player1", "secret34");
    }

    private static ImageView floatButton(ShadowWindowManagerImpl windows) {
        // The float button lives in a window that the service adds through the WindowManager, so
        // it is searched for across every view the shadow holds.
        int id = ResourceUtils.getViewId(RuntimeEnvironment.getApplication(), "peldelia_img_float");
        for (View window : windows.getViews()) {
            if (window.findViewById(id) != null) {
                return window.findViewById(id);
            }
        }
        // Null here means no window has the button, which is how its removal is checked.
        return null;
    }

    @Test
    public void floatButtonShowsAfterLoginHidesForTheCenterAndOpensIt() {
        Application app = RuntimeEnvironment.getApplication();
        // The float flag and the white style are set before login, so the login itself starts
        // FloatViewService.
        PeldeLiaSDK.getInstance().GLIsFloatButton(true);
        PeldeLiaSDK.getInstance().GLSetFloatButtonStyle(PeldeLiaSDK.FloatButtonStyle_White);
        loginNormal("player1", "player@mail.example");
        Intent started = shadowOf(host).getNextStartedService();
        assertEquals(FloatViewService.class.getName(), started.getComponent().getClassName());
        ServiceController<FloatViewService> service =
                Robolectric.buildService(FloatViewService.class, started).create().startCommand(0, 1);
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        ImageView button = floatButton(windows);
        // The image is checked against the resource id of the white style chosen above.
        assertEquals(ResourceUtils.getDrawableId(app, "peldelia_float_white"),
                shadowOf(button.getDrawable()).getCreatedFromResId());

        // Placed from the top: a finger moving down 100 pixels moves the button down 100.
        WindowManager.LayoutParams place = (WindowManager.LayoutParams) button.getRootView().getLayoutParams();
        assertEquals(Gravity.TOP | Gravity.LEFT, place.gravity);
        // Down at y 10, then a move to 200; y is read only after that first move, so just the
        // 100-pixel step to 300 is measured.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 200, 0));
        int y = place.y;
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 300, 0));
        assertEquals(y + 100, place.y);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 300, 0));

        // Opening the center hides the button: GLUserCenter stops the service, and destroying it
        // removes its window.
        PeldeLiaSDK.getInstance().GLUserCenter();
        assertEquals("u", shadowOf(host).getNextStartedActivity().getStringExtra("tag"));
        assertEquals(FloatViewService.class.getName(),
                shadowOf(host).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertNull(floatButton(windows));

        Robolectric.buildService(FloatViewService.class, started).create().startCommand(0, 2);
        // Tapping the restarted button stops the service and opens the center from the application
        // context, on the account tab.
        floatButton(windows).performClick();
        assertEquals(FloatViewService.class.getName(),
                shadowOf(host).getNextStoppedService().getComponent().getClassName());
        assertTrue(screen(start(shadowOf(app).getNextStartedActivity())) instanceof CenterTabUserFragment);

        // With the float flag off, closing the center starts no service, unlike the close in
        // opensOnTabsSwitchesAndCloses.
        PeldeLiaSDK.getInstance().GLIsFloatButton(false);
        shadowOf(host).clearStartedServices();
        UserCenterActivity center = openCenter();
        click(center, "peldelia_imgbtn_close");
        assertNull(shadowOf(host).getNextStartedService());
    }
}
