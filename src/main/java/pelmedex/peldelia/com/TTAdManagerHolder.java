package pelmedex.peldelia.com;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * Starts the reward video ad SDK once at launch and hands out its manager.
 */
public class TTAdManagerHolder {

    public static void init(Context context) {
        TTAdConfig config = new TTAdConfig.Builder()
                .appId(context.getString(R.string.tt_ad_app_id))
                .appName(context.getString(R.string.app_name))
                .build();
        TTAdSdk.init(context, config);
    }

    public static TTAdManager get() {
        return TTAdSdk.getAdManager();
    }
}
