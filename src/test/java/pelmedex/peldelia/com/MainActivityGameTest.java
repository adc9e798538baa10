/*
 * Drives MainActivity as the game does, through nativeAndroid.callInterfaceFromGame, and checks
 * several results: the messages it sends back, the screens and dialogs it opens, the alarms and
 * notifications it posts, and the SDK callbacks that reach the game. Each test starts from a reset
 * process with one registered account and no game files, with MainActivity opened and its login
 * intent taken. call() and awaitSent() run the main looper so that answers posted there arrive.
 * Tests that need a player go through logIn(), which taps through the real LoginActivity. Tests
 * that restart the activity take the new instance from the same controller with recreated().
 */
package pelmedex.peldelia.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.gamelunesdk.PeldeLiaSDK;
import com.peldelia.gamelunesdk.debug.ConfigManager;
import com.peldelia.gamelunesdk.debug.ResourceUtils;
import com.peldelia.gamelunesdk.ui.LoginActivity;
import com.peldelia.gamelunesdk.ui.center.UserCenterActivity;
import com.peldelia.gamelunesdk.ui.common.WebViewActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import peldelia.server.AppProcess;
import peldelia.server.SdkServer;
import peldelia.server.TestServer;

/** What MainActivity answers when the game calls it, and what the SDK tells the game. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityGameTest {
    private MainActivity main;
    private Intent login;
    private ActivityController<MainActivity> controller;
    private String uid;

    @Before
    public void setUp() throws Exception {
        // Must run first, so the static singletons and server of the previous test are gone before
        // the account is added.
        AppProcess.start();
        // The returned uid is the server's id for this account; sdkCallbacksReachTheGame needs it
        // to file an order.
        uid = SdkServer.addAccount("player1", "secret12", "player1@mail.example");
        // With no game files left, every test's start takes the same path as a fresh install.
        MainActivityStartTest.delete(new File(MainActivityStartTest.game()));
        controller = MainActivityStartTest.open();
        main = controller.get();
        login = MainActivityStartTest.startedLogin(main);
    }

    /** The game calls an interface; returns what it was sent meanwhile. */
    private List<String> call(String name, String message) {
        List<String> sent = main.nativeAndroid.sentMessages;
        // Only messages appended after this index are returned, so earlier ones such as login
        // callbacks don't count.
        int before = sent.size();
        main.nativeAndroid.callInterfaceFromGame(name, message);
        // An always-true condition idles the main looper once, so answers the interface posted
        // there are already in the list.
        TestServer.await(() -> true);
        // subList is a view of the live list, so it is copied to keep the result fixed as more
        // messages arrive.
        return new ArrayList<>(sent.subList(before, sent.size()));
    }

    private void awaitSent(String message) {
        TestServer.await(() -> main.nativeAndroid.sentMessages.contains(message));
    }

    /** The activity made anew by recreate(), once its own start has run to the login. */
    private MainActivity recreated() {
        // After recreate() the controller holds a new instance, so the field must be reread; the
        // old one is destroyed.
        main = controller.get();
        login = MainActivityStartTest.startedLogin(main);
        return main;
    }

    /** Taps that the SDK throttles come at least 600 ms apart, as a person's do. */
    private static void pause() throws InterruptedException {
        Thread.sleep(600);
    }

    /** Logs in with an account on the login screen MainActivity opened; returns its openId. */
    private String logIn() throws Exception {
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        pause();
        // Switches to the username and password form; executePendingTransactions makes its
        // fragment's fields findable before they are filled.
        screen.findViewById(ResourceUtils.getViewId(screen, "peldelia_layout_login_standard")).performClick();
        screen.getSupportFragmentManager().executePendingTransactions();
        ((EditText) screen.findViewById(ResourceUtils.getViewId(screen, "peldelia_edit_username"))).setText("player1");
        ((EditText) screen.findViewById(ResourceUtils.getViewId(screen, "peldelia_edit_password"))).setText("secret12");
        pause();
        screen.findViewById(ResourceUtils.getViewId(screen, "peldelia_btn_login")).performClick();
        // The second wait needs the openId this first wait makes available, since the game is told
        // of the login with it.
        TestServer.await(() -> ConfigManager.getInstance().getCurrentUser().getOpenId() != null);
        String openId = ConfigManager.getInstance().getCurrentUser().getOpenId();
        awaitSent("LoginSuccess:" + openId);
        // Drains every intent started meanwhile, so a later getNextStartedActivity sees only what
        // the test itself triggers.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // The notices the SDK opens after login.
        }
        pause();
        return openId;
    }

    /**
     * A pay request as the game sends it; productId becomes the order's itemId and the other four
     * fields its extra, as payItemUserCenterAndPlayerInfo checks.
     */
    private static final String PAY = "{\"productId\":\"gold_60\",\"goldStoreId\":\"3\",\"accountUid\":\"u9\","
            + "\"pid\":\"p1\",\"serverId\":\"s2\"}";

    @Test
    public void gameQueries() throws Exception {
        String androidId = Settings.Secure.getString(main.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Before any login the openId is sent as the text null.
        assertEquals(List.of("RetPlayOpenId:null"), call("reqOpenId", ""));
        assertEquals(List.of("RetPlatform:android"), call("reqPlatform", ""));
        assertEquals(List.of("QueryAndroidIDSucc:" + androidId), call("queryAndroidId", ""));
        assertEquals(List.of("QueryIsSandboxSucc:true"), call("queryIsSandbox", ""));
        assertEquals(List.of("ResponseResourceVersion:{\"localVersion\":\"1.0.0.1\",\"bNewApk\":true}"),
                call("RequestLocalResourceVersion", ""));
        String openId = logIn();
        assertEquals(List.of("RetPlayOpenId:" + openId), call("reqOpenId", ""));
    }

    @Test
    public void rewardVideo() {
        call("InitVideo", "");
        // The reward can come after call() returns, so its message is awaited.
        call("PlayVideo", "945000001");
        awaitSent("VideoReward:");
        assertEquals("rewardVideoAd close", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowToast.showedToast("verify:true amount:1 name:特殊订单刷新"));
        // The ad played is used up.
        assertEquals(List.of("RetVideo:false"), call("bCanPlay", ""));
    }

    @Test
    public void notifications() {
        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        long now = System.currentTimeMillis();
        // Fields are uid, title, text and delay in ms, separated by backquotes; 60000 should put
        // the alarm a minute ahead, with a 10-second margin for the test's own running time.
        call("addNotify", "7`Hi`Back soon`60000");
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertTrue(alarm.triggerAtTime >= now + 60000 && alarm.triggerAtTime < now + 70000);
        // Firing the alarm delivers its intent, which posts the notification; the wait lets that
        // work run on the main looper.
        shadowOf(alarms).fireAlarm(alarm);
        TestServer.await(() -> shadowOf(notifications).getAllNotifications().size() == 1);
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Hi", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Back soon", shown.extras.getString(Notification.EXTRA_TEXT));

        call("removeAllExistNotify", "");
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        // Added again, a uid keeps one alarm, which removeAlarmNotify cancels.
        call("addNotify", "7`Hi`Back soon`60000");
        call("addNotify", "7`Hi`Back soon`90000");
        call("removeAlarmNotify", "7");
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        // With the delay field empty, no alarm is scheduled.
        call("addNotify", "8`Hi`Back soon`");
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
    }

    @Test
    public void payItemUserCenterAndPlayerInfo() throws Exception {
        logIn();
        // Without pid the request goes no further: neither a dialog nor an activity follows.
        call("PayItem", PAY.replace("\"pid\":\"p1\",", ""));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(main).getNextStartedActivity());

        // With pay type 2 on the server, a choice dialog appears; its other-pay button opens
        // WebViewActivity with tag 1 and the request as JSON.
        SdkServer.setPayType(2);
        call("PayItem", PAY);
        TestServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog()
                .findViewById(ResourceUtils.getViewId(main, "peldelia_btn_other_pay")).performClick();
        Intent pay = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(1, pay.getIntExtra("tag", 0));
        JSONObject requestData = JSON.parseObject(pay.getStringExtra("requestData"));
        assertEquals("gold_60", requestData.getString("itemId"));
        assertEquals(JSON.parseObject("{\"goldStoreId\":\"3\",\"accountUid\":\"u9\",\"pid\":\"p1\",\"serverId\":\"s2\"}"),
                requestData.getJSONObject("extra"));

        call("PersonalCenter", "");
        Intent center = shadowOf(main).getNextStartedActivity();
        assertEquals(UserCenterActivity.class.getName(), center.getComponent().getClassName());
        assertEquals("u", center.getStringExtra("tag"));
        assertEquals(List.of("RetAccountType:Normal"), call("reqPlayerInfo", ""));
    }

    @Test
    public void sdkCallbacksReachTheGame() throws Exception {
        // A purchase that an earlier run paid and left unconsumed: the next start opens the login
        // and logs no one out; after the login it is completed and consumed.
        String orderId = SdkServer.addOrder(uid, "gem_pack_1");
        AppProcess.leaveUnconsumed(main, orderId);
        call("reStart", "");
        recreated();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        TestServer.await(() -> true);
        assertTrue(main.nativeAndroid.sentMessages.stream().noneMatch(m -> m.startsWith("LoginOut:")));
        String openId = logIn();
        // PaySuccess carries res 0 and the order's data; the 4990000 micro-units from
        // leaveUnconsumed come back as a price of 4990000 / 1000000 = 4.99 EUR.
        TestServer.await(() -> main.nativeAndroid.sentMessages.stream().anyMatch(m -> m.startsWith("PaySuccess:")));
        String paid = main.nativeAndroid.sentMessages.stream().filter(m -> m.startsWith("PaySuccess:")).findFirst().get();
        JSONObject result = JSON.parseObject(paid.substring("PaySuccess:".length()));
        assertEquals(0, result.getIntValue("res"));
        JSONObject data = result.getJSONObject("data");
        assertEquals(orderId, data.getString("orderId"));
        assertEquals("gem_pack_1", data.getString("productId"));
        assertEquals(4.99, data.getDoubleValue("price"), 0.001);
        assertEquals("EUR", data.getString("currency"));
        // The store's owned list empties once the purchase is consumed, so this is awaited on its
        // own rather than inferred from PaySuccess.
        TestServer.await(() -> !AppProcess.ownsPurchases());

        // Logout tells the game with the old openId, starts LoginActivity and destroys
        // MainActivity; recreated() then takes the new instance so the test ends on a live
        // activity.
        PeldeLiaSDK.getInstance().GLLogout();
        TestServer.await(() -> true);
        assertTrue(main.nativeAndroid.sentMessages.contains("LoginOut:{\"openId\":\"" + openId + "\"}"));
        Intent again = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), again.getComponent().getClassName());
        assertTrue(main.isDestroyed());
        recreated();
    }

    @Test
    public void restartAndBack() {
        MainActivity before = main;
        call("reStart", "");
        assertTrue(before.isDestroyed());
        assertNotSame(before, recreated());

        // Back moves the task behind others instead of finishing, so the activity and the game
        // keep running.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(main).isTaskMovedToBack());
        assertFalse(main.isFinishing());
    }
}
