// Stand-in for the ad mediation SDK's UPRewardVideoAd: the reward video of the mediation SDK.
package com.up.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.up.ads.wrapper.video.UPRewardVideoAdListener;
import com.up.ads.wrapper.video.UPRewardVideoLoadCallback;

/**
 * A load always succeeds; showing plays the loaded video through to a reward and closes it.
 * Callbacks run on the main thread.
 */
public class UPRewardVideoAd {
    private static UPRewardVideoAd sInstance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private UPRewardVideoAdListener mListener;
    private boolean mReady;

    private UPRewardVideoAd() {
    }

    /** One reward video for the whole app; the activity plays no part in this stand-in. */
    public static synchronized UPRewardVideoAd getInstance(Activity activity) {
        if (sInstance == null) {
            sInstance = new UPRewardVideoAd();
        }
        return sInstance;
    }

    /** Logs the reward video's state in place of the SDK's debug screen. */
    public static synchronized void showVideoDebugActivity(Activity activity) {
        Log.i(UPAdsSdk.TAG, "reward video ready: " + (sInstance != null && sInstance.mReady));
    }

    public void load(final UPRewardVideoLoadCallback callback) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mReady = true;
                callback.onLoadSuccessed();
            }
        });
    }

    public void setUpVideoAdListener(UPRewardVideoAdListener listener) {
        mListener = listener;
    }

    public boolean isReady() {
        return mReady;
    }

    public void show(String placementId) {
        Log.i(UPAdsSdk.TAG, "show reward video " + placementId);
        mReady = false;
        final UPRewardVideoAdListener listener = mListener;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onVideoAdDisplayed();
                listener.onVideoAdReward();
                listener.onVideoAdClosed();
            }
        });
    }
}
