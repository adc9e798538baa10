/*
 * Adapts a Mintegral interstitial video handler to BaseInterstitialAdapter. load checks the config
 * and keeps the callback. A TaskExecutor task then reports loaded at once if an ad is already
 * ready. Otherwise it posts to the main thread, where loadVideo initializes the SDK once per
 * process, builds the handler once per adapter and starts a load. videoListener reports video load
 * success or failure to callback and show, close, show failure and click to adListener. show plays
 * only when isReady holds; destroy detaches the listener and drops the handler.
 */
package com.up.ads.adapter.interstitial;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.mintegral.msdk.MIntegralSDK;
import com.mintegral.msdk.interstitialvideo.out.InterstitialVideoListener;
import com.mintegral.msdk.interstitialvideo.out.MTGInterstitialVideoHandler;
import com.mintegral.msdk.out.MIntegralSDKFactory;
import com.up.ads.common.util.TaskExecutor;
import com.up.ads.constants.AdTypeNames;
import com.up.ads.mediation.callback.AdLoadCallback;
import com.up.ads.status.AdAvailability;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.LogHelper;

import java.util.Map;

public class MintegralInterstitialAdapter extends BaseInterstitialAdapter
{
    /**
     * Static, so one successful init covers every adapter instance; it is set only after init
     * returns, so a throw from init leaves it false and the next load tries again.
     */
    public static boolean sdkInitialized = false;

    /**
     * Created lazily by loadVideo for config.unitId and reused until destroy sets it to null.
     */
    private MTGInterstitialVideoHandler videoHandler;

    private AdLoadCallback callback;
    private Activity activity;

    /**
     * Returns null for a Context that is not an Activity, since the constructor casts it.
     */
    public static MintegralInterstitialAdapter create(Context context)
    {
        if (!(context instanceof Activity))
        {
            return null;
        }
        return new MintegralInterstitialAdapter(context);
    }

    private MintegralInterstitialAdapter(Context context)
    {
        activity = (Activity) context;
    }

    @Override
    public String getType()
    {
        return AdTypeNames.MINTEGRAL_INTERSTITIAL;
    }

    @Override
    public void load(AdLoadCallback callback)
    {
        // A missing config, or an empty appId, appKey or unitId, ends load without any callback.
        if (config == null)
        {
            return;
        }
        if (TextUtils.isEmpty(config.appId) || TextUtils.isEmpty(config.appKey) || TextUtils.isEmpty(config.unitId))
        {
            LogHelper.w("MintegralInterstitialAdapter 配置有错，请检查配置参数");
            return;
        }
        // Kept in a field because videoListener and the catch below read it when results arrive; a
        // later load replaces it.
        this.callback = callback;

        TaskExecutor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                // Ready-ad shortcut: no new request is made and onLoadStart is not called; the
                // listener is set again so later show events reach videoListener.
                if (isReady())
                {
                    videoHandler.setInterstitialVideoListener(videoListener);
                    if (MintegralInterstitialAdapter.this.callback != null)
                    {
                        MintegralInterstitialAdapter.this.callback.onAdLoaded(config.getAdSpace());
                    }
                    return;
                }
                // Only the readiness check runs on the executor task; SDK init and the load
                // request are posted with executeOnMainThread.
                TaskExecutor.executeOnMainThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            MintegralInterstitialAdapter.super.onLoadStart();
                            loadVideo();
                        }
                        catch (Throwable throwable)
                        {
                            // Reports a throw from onLoadStart, SDK init, handler creation or load
                            // as a failed load with its message.
                            if (MintegralInterstitialAdapter.this.callback != null)
                            {
                                MintegralInterstitialAdapter.this.callback.onAdFailed(config.getAdSpace(), "MintegralInterstitialAdapter failed with throwable: " + throwable.getMessage());
                            }
                        }
                    }
                });
            }
        });
    }

    private void loadVideo()
    {
        if (!sdkInitialized)
        {
            MIntegralSDK sdk = MIntegralSDKFactory.getMIntegralSDK();
            // The privacy choice from AccessPrivacyInfoManager is passed as 1 when accepted and 0
            // otherwise, before init runs.
            sdk.setUserPrivateInfoType(activity, "authority_all_info",
                    AccessPrivacyInfoManager.isPrivacyInfoAccepted(activity) ? 1 : 0);
            Map<String, String> sdkMap = sdk.getMTGConfigurationMap(config.appId, config.appKey);
            sdk.init(sdkMap, activity.getApplicationContext());
            sdkInitialized = true;
        }
        if (videoHandler == null)
        {
            // The unitId is fixed when the handler is built, so a changed config.unitId takes
            // effect only after destroy.
            videoHandler = new MTGInterstitialVideoHandler(activity, config.unitId);
        }
        // Attached on every load, not just when the handler is created.
        videoHandler.setInterstitialVideoListener(videoListener);
        videoHandler.load();
    }

    @Override
    public void recycleForPreload()
    {

    }

    @Override
    public void restoreForPreload()
    {

    }

    @Override
    public boolean isReady()
    {
        // Needs a handler whose own isReady is true, plus AdAvailability.isDeviceAvailable.
        return videoHandler != null && videoHandler.isReady()
                && AdAvailability.isDeviceAvailable();
    }

    @Override
    public void show()
    {
        if (isReady())
        {
            videoHandler.show();
        }
    }

    @Override
    public void destroy()
    {
        if (videoHandler != null)
        {
            // Only the listener and the reference are dropped; the next load builds a fresh
            // handler.
            videoHandler.setInterstitialVideoListener(null);
            videoHandler = null;
        }
    }

    InterstitialVideoListener videoListener = new InterstitialVideoListener()
    {
        // Left empty: a load counts as done only when onVideoLoadSuccess arrives.
        @Override
        public void onLoadSuccess(String unitId)
        {
        }

        @Override
        public void onVideoLoadSuccess(String unitId)
        {
            LogHelper.d("Interstitial loaded callback from " + getType());
            if (callback != null)
            {
                callback.onAdLoaded(config.getAdSpace());
            }
        }

        @Override
        public void onVideoLoadFail(String errorMsg)
        {
            LogHelper.d("Interstitial failed callback from " + getType());
            if (callback != null)
            {
                callback.onAdFailed(config.getAdSpace(), "MintegralInterstitialAdapter failed with message: " + errorMsg);
            }
        }

        @Override
        public void onAdShow()
        {
            LogHelper.d("Interstitial opened callback from " + getType());
            if (adListener != null)
            {
                adListener.onAdShow();
            }
        }

        @Override
        public void onAdClose(boolean isCompleteView)
        {
            LogHelper.d("Interstitial closed callback from " + getType());
            if (adListener != null)
            {
                adListener.onAdClose();
            }
        }

        // A show failure goes to adListener, not to the load callback.
        @Override
        public void onShowFail(String errorMsg)
        {
            LogHelper.w("MintegralInterstitialAdapter failed to show with message: " + errorMsg);
            if (adListener != null)
            {
                adListener.onAdShowFailed("Mintegral Interstitial callback with " + errorMsg);
            }
        }

        @Override
        public void onVideoAdClicked(String unitId)
        {
            LogHelper.d("Video clicked callback from " + getType());
            if (adListener != null)
            {
                adListener.onAdClick();
            }
        }

        // Video completion and end card events are not forwarded.
        @Override
        public void onVideoComplete(String unitId)
        {
        }

        @Override
        public void onEndcardShow(String unitId)
        {
        }
    };
}
