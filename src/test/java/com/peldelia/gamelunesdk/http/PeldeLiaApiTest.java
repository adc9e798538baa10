/*
 * Runs PeldeLiaApi calls under Robolectric against the local server that AppProcess and SdkServer
 * drive. setUp starts AppProcess, builds a host Activity and passes it to AppProcess.init, whose
 * returned list collects the game's callbacks; login() adds an account and logs in, so a test has
 * a current user. AppProcess.call turns a callback-style request into an Answer, and the tests
 * assert on its code, error, data, time and authInvalid.
 */
package com.peldelia.gamelunesdk.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.gamelunesdk.bean.User;
import com.peldelia.gamelunesdk.debug.ConfigManager;
import com.peldelia.gamelunesdk.debug.GLUtils;
import com.peldelia.gamelunesdk.debug.ResourceUtils;
import com.peldelia.gamelunesdk.debug.SdkConstants;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import peldelia.server.AppProcess;
import peldelia.server.AppProcess.Answer;
import peldelia.server.SdkServer;
import peldelia.server.TestServer;

/**
 * The SDK's calls that no screen makes, and the protocol's paths, through PeldeLiaApi and
 * HttpRequest against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PeldeLiaApiTest {
    private Activity host;
    /**
     * Each entry is a game callback string that starts with its code and a colon, as login()
     * checks with "1:".
     */
    private List<String> callbacks;
    private PeldeLiaApi api;

    @Before
    public void setUp() throws Exception {
        AppProcess.start();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        callbacks = AppProcess.init(host);
        api = PeldeLiaApi.getInstance();
    }

    @Test
    public void clauseViewIsTheTermsPage() {
        assertTrue(api.getClauseView(host).contains("terms of service"));
    }

    @Test
    public void payOrderViewMakesAnOrderThatTheOrderListShows() {
        login();
        String page = api.createPayOrderView(host, "{\"itemId\":\"gem_pack_1\"}");
        // The page is passed as the assertion message, so a failing run shows what came back.
        assertTrue(page, page.contains("Order GL") && page.contains("gem_pack_1"));
        assertTrue(api.getOrderList(host).contains("gem_pack_1 unpaid"));
    }

    @Test
    public void orderInfoOfOwnOrderAndErrorOfUnknownOrder() {
        login();
        // The leading greedy .* makes the regex keep the last "Order GL" plus digits, e.g. "…
        // Order GL00000002 …" gives "GL00000002"; with no match the page comes back unchanged.
        String orderId = api.createPayOrderView(host, "{\"itemId\":\"gem_pack_2\"}")
                .replaceAll("(?s).*Order (GL\\d+).*", "$1");
        JSONObject info = JSON.parseObject(AppProcess.call(cb -> api.getOrderInfo(host, orderId, cb)).data);
        assertEquals("gem_pack_2", info.getString("itemId"));
        assertFalse(info.getBooleanValue("paid"));

        // An unknown order reaches onFailure with status 9777 and error res 4001, and its message
        // names the id.
        Answer unknown = AppProcess.call(cb -> api.getOrderInfo(host, "GL99999999", cb));
        assertEquals(9777, unknown.code);
        assertEquals(4001, unknown.error.res);
        assertTrue(unknown.error.message.contains("GL99999999"));
    }

    @Test
    public void refreshTokenLogsInAgainAndRetiresTheOldTokens() {
        User old = login();
        // The same user id with a different access token shows the refresh gives new tokens for
        // the same account.
        Answer refreshed = AppProcess.call(cb -> api.loginByRefreshToken(host, old.getRefreshToken(), cb));
        User user = api.parseUser(refreshed.data, refreshed.time);
        assertEquals(old.getUserId(), user.getUserId());
        assertNotEquals(old.getAccessToken(), user.getAccessToken());

        // The old access token is now unknown: onAuthInvalid, whose default tells so.
        assertTrue(AppProcess.call(cb -> api.getOrderInfo(host, "GL00000001", cb)).authInvalid);
        assertEquals(host.getString(ResourceUtils.getStringId(host, "peldelia_tips_login_token_overdue")),
                ShadowToast.getTextOfLatestToast());
        // The refresh token used once is rejected the second time.
        assertTrue(AppProcess.call(cb -> api.loginByRefreshToken(host, old.getRefreshToken(), cb)).authInvalid);

        // Once the refreshed user is logged in, the next call authenticates and fails only on the
        // unknown order, with res 4001 rather than authInvalid.
        api.loginUser(user, host);
        assertEquals(user.getAccessToken(), ConfigManager.getInstance().getCurrentUser().getAccessToken());
        assertEquals(4001, AppProcess.call(cb -> api.getOrderInfo(host, "GL00000001", cb)).error.res);
    }

    @Test
    public void sendLogUploadsTheLogsAndDeletesTheFile() {
        User user = login();
        GLUtils.appendLog(host, "g1", user.getUserId(), user.getOpenId(), "first failure");
        // The quotes and the backslash check that the log text survives the upload's JSON encoding
        // unchanged.
        GLUtils.appendLog(host, "g1", user.getUserId(), user.getOpenId(), "second \"failure\" in C:\\game");
        File log = new File(GLUtils.getAppDir(host, SdkConstants.LOG_DIR_NAME), SdkConstants.LOG_FILE_NAME);
        assertTrue(log.length() > 0);

        api.sendLog(host);
        // The test polls until the file is deleted, then reads the logs the server recorded for
        // this uid.
        TestServer.await(() -> !log.exists());
        List<JSONObject> logs = JSON.parseArray(SdkServer.lastLogs(user.getUserId()), JSONObject.class);
        // Two appends give two entries, in the order they were appended.
        assertEquals(2, logs.size());
        assertEquals("first failure", logs.get(0).getString("log"));
        assertEquals(user.getUserId(), logs.get(1).getString("uid"));
        assertEquals("second \"failure\" in C:\\game", logs.get(1).getString("log"));
    }

    @Test
    public void noServerReachesOnFailureWith9999() {
        // With the server stopped, the request ends in onFailure with status 9999, res -1 and no
        // data.
        TestServer.stop();
        Answer answer = AppProcess.call(cb -> api.getAuthCode(host, cb));
        assertEquals(9999, answer.code);
        assertEquals(-1, answer.error.res);
        assertNull(answer.data);
    }

    /** A new account logged in as the password login screen does. */
    private User login() {
        SdkServer.addAccount("player01", "secret01", "player01@mail.test");
        AppProcess.logIn(host, "player01", "secret01");
        // The newest game callback must carry code 1 before the current user is read.
        assertTrue(callbacks.get(callbacks.size() - 1).startsWith("1:"));
        return ConfigManager.getInstance().getCurrentUser();
    }
}
