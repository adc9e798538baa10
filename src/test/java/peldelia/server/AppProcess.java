package peldelia.server;

import android.app.Activity;

import com.google.util.IabHelper;
import com.peldelia.gamelunesdk.PeldeLiaSDK;
import com.peldelia.gamelunesdk.PeldeLiaSDKDo;
import com.peldelia.gamelunesdk.data.db.UserDatabase;
import com.peldelia.gamelunesdk.debug.GLUtils;
import com.peldelia.gamelunesdk.debug.ActivityStack;
import com.peldelia.gamelunesdk.http.PeldeLiaApi;
import com.peldelia.gamelunesdk.pay.GoogleBillingGl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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
        TestServer.start();
    }

    /** The game's side of the SDK: each callback as "action:message", in order. */
    public static List<String> init(Activity host) {
        List<String> callbacks = new ArrayList<>();
        PeldeLiaSDK.getInstance().GLInit(host, (action, message) -> callbacks.add(action + ":" + message));
        return callbacks;
    }
}
