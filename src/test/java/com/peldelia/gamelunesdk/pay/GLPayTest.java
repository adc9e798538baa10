/*
 * Drives PeldeLiaSDK.GLPay under Robolectric and checks the pay answer the game receives as a "2:"
 * callback, along with the orders, requests, logs and analytics events it leaves. setUp starts
 * AppProcess and a host Activity for each test; start() logs in and calls GoogleInit, and pay()
 * waits out GLPay's repeat guard, then idles the main looper. Answers are read through paid() and
 * payResult(), dialogs through dialog(), the web page through webPayPage() and analytics through
 * kochava(). tearDown puts the issue area back to "1" because one test changes that shared config.
 */
package com.peldelia.gamelunesdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.util.IabHelper;
import com.peldelia.gamelunesdk.PeldeLiaSDK;
import com.peldelia.gamelunesdk.data.db.UserDatabase;
import com.peldelia.gamelunesdk.debug.ConfigManager;
import com.peldelia.gamelunesdk.debug.GLUtils;
import com.peldelia.gamelunesdk.debug.ResourceUtils;
import com.peldelia.gamelunesdk.debug.SdkConstants;
import com.peldelia.gamelunesdk.http.HttpCallback;
import com.peldelia.gamelunesdk.http.PeldeLiaApi;
import com.peldelia.gamelunesdk.ui.center.UserCenterActivity;
import com.peldelia.gamelunesdk.ui.common.WebViewActivity;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import peldelia.server.AppProcess;
import peldelia.server.SdkServer;
import peldelia.server.TestServer;

/**
 * Paying from the game: GLPay through the pay check, Google billing (its stand-in) or the web pay
 * page, and the answer the game gets as callback 2.
 */
@RunWith(RobolectricTestRunner.class)
public class GLPayTest {
    private Activity host;
    /**
     * Game callbacks recorded as a code, a colon and JSON; paid() picks code 2, and one test waits
     * for code 3.
     */
    private List<String> callbacks;
    private PeldeLiaSDK sdk;
    private PeldeLiaApi api;

    @Before
    public void setUp() throws Exception {
        AppProcess.start();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        callbacks = AppProcess.init(host);
        sdk = PeldeLiaSDK.getInstance();
        api = PeldeLiaApi.getInstance();
    }

    @After
    public void tearDown() {
        // ConfigManager is a singleton, so an area set by one test would otherwise carry into the
        // next.
        ConfigManager.getInstance().getGameConfig().setGameIssueArea("1");
        TestServer.stop();
    }

    @Test
    public void payFinishesAnUnconsumedPurchaseFirstAndConsumesOneOfAnUnknownOrder() {
        start();
        // A leftover purchase for an order the server does not know: GLPay deals with it first,
        // consumes it, and the game gets no pay answer at all.
        AppProcess.leaveUnconsumed(host, "GL99999999");
        pay("gem_pack_2");
        TestServer.await(() -> !AppProcess.ownsPurchases());
        TestServer.await(() -> true);
        assertTrue(paid().isEmpty());

        String orderId = newOrder();
        // This time the leftover belongs to a real gem_pack_1 order, so the answer names that
        // order and product even though gem_pack_2 was asked for, and no start-pay event is
        // logged.
        AppProcess.leaveUnconsumed(host, orderId);
        pay("gem_pack_2");
        JSONObject data = payResult(0);
        assertEquals(orderId, data.getString("orderId"));
        assertEquals("gem_pack_1", data.getString("productId"));
        assertTrue(kochava().stream().noneMatch(e -> e.contains("peldelia_start_pay")));
    }

    @Test
    public void payTypeZeroRunsGoogleBillingWhichAnswersUnpaid() {
        start();
        // With no purchase set to be paid, Google billing answers res -2 with "Purchase was not
        // paid".
        pay("gem_pack_1");
        JSONObject data = payResult(-2);
        assertTrue(data.getString("error").contains("Purchase was not paid"));
        // The start-pay event is the latest analytics entry after the failed pay.
        assertTrue(kochava().get(kochava().size() - 1).contains("peldelia_start_pay"));

        // The failure is logged; the next login uploads the log and deletes it.
        File log = new File(GLUtils.getAppDir(host, SdkConstants.LOG_DIR_NAME), SdkConstants.LOG_FILE_NAME);
        assertTrue(log.exists());
        // Logging in again is what uploads the failure log; the test waits for the file to
        // disappear.
        String uid = AppProcess.logIn(host, "player01", "secret01").getUserId();
        TestServer.await(() -> !log.exists());
        assertTrue(SdkServer.lastLogs(uid).contains("Purchase was not paid"));
    }

    @Test
    public void payTypesOneAndTwoShowThePayDialog() {
        start();
        // Pay type 1 shows a dialog whose other-pay button is dimmed and does not close it; only
        // the Google pay button does, and billing then answers -2.
        SdkServer.setPayType(1);
        pay("gem_pack_1");
        AlertDialog dialog = dialog();
        View other = dialog.findViewById(ResourceUtils.getViewId(host, "peldelia_btn_other_pay"));
        assertEquals(ResourceUtils.getDrawableId(host, "peldelia_btn_dim"),
                shadowOf(other.getBackground()).getCreatedFromResId());
        other.performClick();
        assertTrue(dialog.isShowing());
        dialog.findViewById(ResourceUtils.getViewId(host, "peldelia_btn_google_pay")).performClick();
        assertFalse(dialog.isShowing());
        payResult(-2);

        // With pay type 2, the other-pay button closes the dialog and opens the web pay page
        // instead.
        SdkServer.setPayType(2);
        pay("gem_pack_2");
        dialog = dialog();
        dialog.findViewById(ResourceUtils.getViewId(host, "peldelia_btn_other_pay")).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(webPayPage().contains("gem_pack_2"));
    }

    @Test
    public void paidPurchaseIsCompletedConsumedAndTracked() {
        start();
        // 1990000 comes back as 1.99 in the answer and in the Purchase event, a factor of one
        // million.
        IabHelper.payNextPurchase(1990000, "USD");
        pay("gem_pack_1");
        JSONObject data = payResult(0);
        assertEquals("GL00000001", data.getString("orderId"));
        assertEquals("gem_pack_1", data.getString("productId"));
        assertEquals(1.99, data.getDoubleValue("price"), 0.001);
        assertEquals("USD", data.getString("currency"));
        assertEquals("google", data.getString("payType"));
        // The purchase is consumed once the server has completed it.
        TestServer.await(() -> !AppProcess.ownsPurchases());
        String token = ConfigManager.getInstance().getCurrentUser().getAccessToken();
        assertTrue(SdkServer.requests().contains("https /v2.0/pay/completePayment"));
        // completePayment is sent, and no recorded request contains the user's access token.
        assertTrue(SdkServer.requests().stream().noneMatch(r -> r.contains(token)));
        String event = kochava().get(kochava().size() - 1);
        assertTrue(event, event.contains("Purchase") && event.contains("GL00000001") && event.contains("1.99"));
    }

    @Test
    public void issueAreasTwoAndThreePayOnTheWebPage() {
        start();
        // Areas 2 and 3 skip billing and the dialog and open WebViewActivity with the product on
        // its page.
        for (String area : new String[]{"2", "3"}) {
            ConfigManager.getInstance().getGameConfig().setGameIssueArea(area);
            pay("gem_pack_" + area);
            assertTrue(webPayPage().contains("gem_pack_" + area));
        }
        // With no issue area, the pay goes as in area 1, through Google.
        ConfigManager.getInstance().getGameConfig().setGameIssueArea(null);
        pay("gem_pack_1");
        payResult(-2);
    }

    @Test
    public void guestGetsTheGuestPayDialogWhoseUpgradeOpensTheUserCenter() {
        // A device login gives a Guest, whose pay attempt gets the guest dialog instead of a
        // purchase.
        login(false);
        sdk.GoogleInit();
        // Clears the activities started during login, so that getNextStartedActivity finds the one
        // the dialog's button starts.
        shadowOf(host).clearNextStartedActivities();
        pay("gem_pack_1");
        AlertDialog dialog = dialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.await(() -> true);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(UserCenterActivity.class.getName(), intent.getComponent().getClassName());
        // "u" is not "n", so UserCenterActivity opens on the account tab, where a Guest sees the
        // upgrade buttons; no pay answer is sent.
        assertEquals("u", intent.getStringExtra("tag"));
        assertTrue(paid().isEmpty());
    }

    @Test
    public void unknownTokenDuringTheCheckLogsThePlayerOut() {
        start();
        String uid = ConfigManager.getInstance().getCurrentUser().getUserId();
        String openId = ConfigManager.getInstance().getCurrentUser().getOpenId();
        // When the server does not know the token at the pay check, the player is logged out: the
        // game gets a code 3 callback with the openId, the user leaves the local database and the
        // current user loses its id.
        ConfigManager.getInstance().getCurrentUser().setAccessToken("unknown");
        pay("gem_pack_1");
        TestServer.await(() -> callbacks.get(callbacks.size() - 1).startsWith("3:"));
        assertEquals(openId, JSON.parseObject(callbacks.get(callbacks.size() - 1).substring(2)).getString("openId"));
        assertNull(UserDatabase.getInstance(host).findUser(uid));
        assertNull(ConfigManager.getInstance().getCurrentUser().getUserId());
        assertTrue(paid().isEmpty());
    }

    @Test
    public void analyticsReachKochavaExceptInDebug() {
        start();
        assertTrue(kochava().get(kochava().size() - 1).contains("peldelia_login"));
        // The same five calls run twice: in the first round the events reach the log, and after
        // openDebug none do.
        for (boolean debug : new boolean[]{false, true}) {
            if (debug) {
                sdk.openDebug();
            }
            // Clearing the log leaves only this round's events for kochava().
            ShadowLog.clear();
            sdk.GLEventMonitorForOpenProductList();
            sdk.GLEventMonitorForGuide("role1", "server1", "5");
            sdk.eventMonitorForStartPay("gem_pack_1", "web");
            sdk.eventMonitorForAccountUpgrade();
            sdk.eventMonitorForOtherCompletePay("GL00000009", "gem_pack_1", "2.99", "USD", "web", false);
            List<String> events = kochava();
            if (debug) {
                assertEquals(Collections.emptyList(), events);
            } else {
                String[] names = {"peldelia_open_product_list", "peldelia_guide", "peldelia_start_pay",
                        "peldelia_account_upgrade", "Purchase"};
                assertEquals(names.length, events.size());
                for (int i = 0; i < names.length; i++) {
                    // Each event is matched by its name between a space and a colon, in call
                    // order.
                    assertTrue(events.get(i), events.get(i).contains(" " + names[i] + ": "));
                }
                assertTrue(events.get(1).contains("role1"));
                // "2.99", passed as a string, appears as the number 2.99 in the Purchase event's
                // JSON.
                assertTrue(events.get(4), events.get(4).contains("\"price\":2.99") && events.get(4).contains("USD"));
            }
        }
    }

    @Test
    public void installReferrerReachesBothHandlers() {
        // The referrer broadcast is aimed at this package; one handler stores it in preferences
        // and the other logs it under the analytics tag.
        host.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(host.getPackageName()).putExtra("referrer", "utm_source=store"));
        TestServer.await(() -> "utm_source=store".equals(GLUtils.getFromPrefs(host, "referrer")));
        assertTrue(kochava().contains("referrer utm_source=store"));
    }

    private String newOrder() {
        // Creates a gem_pack_1 order directly through the API and returns its id; call() fails the
        // test when no data comes back.
        return JSON.parseObject(call(cb -> api.createOrder(host, "{\"itemId\":\"gem_pack_1\"}", cb)))
                .getString("orderId");
    }

    /** A player logged in by password, then GoogleInit, as MainActivity does at login. */
    private void start() {
        login(true);
        sdk.GoogleInit();
    }

    /** A Normal player (password login) or a Guest (device login), logged in as the SDK does. */
    private void login(boolean normal) {
        if (normal) {
            SdkServer.addAccount("player01", "secret01", "player01@mail.test");
        }
        // A null account name makes AppProcess log in by device, which gives a Guest.
        AppProcess.logIn(host, normal ? "player01" : null, "secret01");
    }

    /** GLPay as the game calls it, once the 600 ms in which it ignores a repeated call are over. */
    private void pay(String productId) {
        // Reads GLUtils' private lastCallTime by reflection and waits until 600 ms have passed
        // since it; a call at t=1000 lets the next pay go at t=1600.
        long last = ReflectionHelpers.<Long>getStaticField(GLUtils.class, "lastCallTime");
        TestServer.await(() -> System.currentTimeMillis() - last >= 600);
        sdk.GLPay(host, productId, Collections.singletonMap("serverId", "s1"));
        // Idling the main looper runs the work GLPay posted to it before the test inspects the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog dialog() {
        // The dialog can appear after pay() returns, so the test polls until the newest dialog is
        // an AlertDialog.
        TestServer.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The one pay answer the game got, with this res; its data. */
    private JSONObject payResult(int res) {
        // Waits for a pay answer, then asserts there is exactly one, so a duplicate answer fails
        // the test.
        TestServer.await(() -> !paid().isEmpty());
        TestServer.await(() -> true);
        assertEquals(1, paid().size());
        // substring(2) drops the "2:" prefix, which leaves the JSON answer with res and data.
        JSONObject answer = JSON.parseObject(paid().get(0).substring(2));
        assertEquals(answer.toString(), res, answer.getIntValue("res"));
        // Removing the answers already read lets the next pay in the same test be read the same
        // way.
        callbacks.removeAll(paid());
        return answer.getJSONObject("data");
    }

    private List<String> paid() {
        return callbacks.stream().filter(c -> c.startsWith("2:")).collect(Collectors.toList());
    }

    /** The web pay page WebViewActivity shows for the order it was started with. */
    private String webPayPage() {
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        // The captured intent is replayed into a real WebViewActivity; its tag 1 path fetches the
        // page on a background thread before calling loadDataWithBaseURL, so the test polls for
        // that call.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView view = web.findViewById(ResourceUtils.getViewId(web, "peldelia_webview"));
        TestServer.await(() -> shadowOf(view).getLastLoadDataWithBaseURL() != null);
        return shadowOf(view).getLastLoadDataWithBaseURL().data;
    }

    private static List<String> kochava() {
        // Keeps the lines logged under the analytics tag that start with "event" or "referrer".
        return ShadowLog.getLogsForTag("Kochava").stream().map(l -> l.msg)
                .filter(m -> m.startsWith("event") || m.startsWith("referrer")).collect(Collectors.toList());
    }

    private static String call(Consumer<HttpCallback> request) {
        AppProcess.Answer answer = AppProcess.call(request);
        // An answer without data is a failure, and its error goes into the assertion message.
        if (answer.data == null) {
            throw new AssertionError(String.valueOf(answer.error));
        }
        return answer.data;
    }
}
