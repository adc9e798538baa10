package peldelia.server;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.alibaba.fastjson.JSON;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.util.IabHelper;
import com.google.util.Purchase;
import com.peldelia.gamelunesdk.PeldeLiaSDK;
import com.peldelia.gamelunesdk.PeldeLiaSDKDo;
import com.peldelia.gamelunesdk.data.db.UserDatabase;
import com.peldelia.gamelunesdk.debug.GLUtils;
import com.peldelia.gamelunesdk.bean.User;
import com.peldelia.gamelunesdk.debug.ActivityStack;
import com.peldelia.gamelunesdk.debug.ConfigManager;
import com.peldelia.gamelunesdk.debug.LoadingDialog;
import com.peldelia.gamelunesdk.http.HttpCallback;
import com.peldelia.gamelunesdk.http.HttpRequest;
import com.peldelia.gamelunesdk.http.PeldeLiaApi;
import com.peldelia.gamelunesdk.pay.GoogleBillingGl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.robolectric.util.ReflectionHelpers;

import pelmedex.peldelia.com.PermisionMgr;
import pelmedex.peldelia.com.RewardVideoActivity;

/**
 * What each test starts from: a new app process (Robolectric keeps static fields from test to
 * test, a real process would not) and a fresh server stand-in behind the proxy setting.
 */
public final class AppProcess {

    private AppProcess() {
    }

    public static void start() throws IOException {
        for (Class<?> type : new Class<?>[]{PeldeLiaApi.class, GoogleBillingGl.class,
                UserDatabase.class, ActivityStack.class}) {
            ReflectionHelpers.setStaticField(type, "instance", null);
        }
        ReflectionHelpers.setStaticField(PeldeLiaSDK.class, "peldeLiaSDK", null);
        ReflectionHelpers.setStaticField(PermisionMgr.class, "_instance", null);
        ReflectionHelpers.setStaticField(RewardVideoActivity.class, "_instance", null);
        ReflectionHelpers.setStaticField(PeldeLiaSDKDo.class, "isDebug", false);
        ReflectionHelpers.setStaticField(GLUtils.class, "lastCallTime", 0L);
        ReflectionHelpers.<List<?>>getStaticField(IabHelper.class, "sOwnedPurchases").clear();
        ReflectionHelpers.<Map<?, ?>>getStaticField(IabHelper.class, "sSkuDetails").clear();
        ReflectionHelpers.setStaticField(IabHelper.class, "sNextPurchasePaid", false);
        ReflectionHelpers.setStaticField(GoogleAuthUtil.class, "sAskConsent", false);
        TestServer.start();
    }

    /** The game's side of the SDK: each callback as "action:message", in order. */
    public static List<String> init(Activity host) {
        List<String> callbacks = new ArrayList<>();
        PeldeLiaSDK.getInstance().GLInit(host, (action, message) -> callbacks.add(action + ":" + message));
        return callbacks;
    }

    /**
     * Logs a player in as the login screens do: an auth code, then the account's password login
     * and loginUser, or with no user the device login of a Guest. Returns the current user.
     */
    public static User logIn(Activity host, String user, String password) {
        PeldeLiaApi api = PeldeLiaApi.getInstance();
        String code = JSON.parseObject(call(cb -> api.getAuthCode(host, cb)).data).getString("authCode");
        if (user == null) {
            api.loginByDevice(host, new LoadingDialog(host), code);
        } else {
            Answer login = call(cb -> api.loginByPwd(host, user, password, code, cb));
            if (login.data == null) {
                throw new AssertionError("login failed: " + login.error);
            }
            api.loginUser(api.parseUser(login.data, login.time), host);
        }
        TestServer.await(() -> ConfigManager.getInstance().getCurrentUser().getOpenId() != null);
        return ConfigManager.getInstance().getCurrentUser();
    }

    /**
     * The store keeps a paid purchase of gem_pack_1 (4.99 EUR) for this order, never completed
     * nor consumed, as a run that ended in the middle of a payment leaves it.
     */
    public static void leaveUnconsumed(Activity host, String orderId) {
        IabHelper store = new IabHelper(host, "key");
        store.startSetup(result -> { });
        TestServer.await(() -> true);
        IabHelper.payNextPurchase(4990000, "EUR");
        List<Purchase> bought = new ArrayList<>();
        try {
            store.launchPurchaseFlow(host, "gem_pack_1", 1, (result, purchase) -> bought.add(purchase), orderId);
        } catch (IabHelper.IabAsyncInProgressException e) {
            throw new AssertionError(e);
        }
        TestServer.await(() -> !bought.isEmpty());
    }

    /** Whether the store still holds a purchase that nobody consumed. */
    public static boolean ownsPurchases() {
        return !ReflectionHelpers.<List<?>>getStaticField(IabHelper.class, "sOwnedPurchases").isEmpty();
    }

    /** Makes one call and waits for its answer, which must come on the main thread. */
    public static Answer call(Consumer<HttpCallback> request) {
        Answer answer = new Answer();
        request.accept(answer);
        TestServer.await(() -> answer.done);
        if (!answer.onMain) {
            throw new AssertionError("answer off the main thread");
        }
        return answer;
    }

    /** What a call answered: data and time, or the failure's code and error, or authInvalid. */
    public static class Answer extends HttpCallback {
        public String data;
        public String time;
        public int code;
        public HttpRequest.Error error;
        public boolean authInvalid;
        private boolean done;
        private boolean onMain;

        @Override
        public void onSuccess(String url, String data, String time) {
            this.data = data;
            this.time = time;
            end();
        }

        @Override
        public void onFailure(String url, int code, HttpRequest.Error error) {
            this.code = code;
            this.error = error;
            end();
        }

        @Override
        protected void onAuthInvalid(Context context) {
            super.onAuthInvalid(context);
            authInvalid = true;
            end();
        }

        private void end() {
            onMain = Looper.myLooper() == Looper.getMainLooper();
            done = true;
        }
    }
}
