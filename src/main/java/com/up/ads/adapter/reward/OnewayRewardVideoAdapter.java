/*
 * Adapts the Oneway reward video SDK, whose calls here are all static, to BaseRewardVideoAdapter
 * through one shared adapter instance. load checks sdkKey and reports loaded at once when a
 * request is already marked and an ad is ready. Otherwise it configures the SDK once per process
 * and can start a request with OWRewardedAd.init and a listener. The listener sends ready and
 * error results to the current callback and show, click and close to adListener. The static
 * sdkLoading flag ties load, the error callback and show together.
 */
package com.up.ads.adapter.reward;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.up.ads.constants.AdTypeNames;
import com.up.ads.mediation.callback.AdLoadCallback;
import com.up.ads.status.AdAvailability;
import com.up.ads.tool.LogHelper;

import mobi.oneway.sdk.OWRewardedAd;
import mobi.oneway.sdk.OWRewardedAdListener;
import mobi.oneway.sdk.OnewayAdCloseType;
import mobi.oneway.sdk.OnewaySdk;
import mobi.oneway.sdk.OnewaySdkError;

public class OnewayRewardVideoAdapter extends BaseRewardVideoAdapter
{
    /**
     * The one adapter that create hands out, built under the class lock.
     */
    private static OnewayRewardVideoAdapter instance;
    /**
     * Static flag set when load calls init; load reads it both for the ready shortcut and to
     * decide whether to call init.
     */
    private static boolean sdkLoading = false;

    /**
     * Replaced by each load; the listener reads this field, so a result goes to whichever caller
     * loaded last.
     */
    private AdLoadCallback callback;
    private Activity activity;

    public static OnewayRewardVideoAdapter create(Context context)
    {
        if (!(context instanceof Activity))
        {
            return null;
        }

        // Double-checked creation. Every call then hands its own Activity to the one instance, so
        // show uses the latest Activity rather than the first one.
        if (instance == null)
        {
            synchronized (OnewayRewardVideoAdapter.class)
            {
                if (instance == null)
                {
                    instance = new OnewayRewardVideoAdapter(context);
                }
            }
        }
        instance.activity = (Activity) context;
        return instance;
    }

    private OnewayRewardVideoAdapter(Context context)
    {
        activity = (Activity) context;
    }

    @Override
    public String getType()
    {
        return AdTypeNames.ONEWAY_REWARD_VIDEO;
    }

    @Override
    public void load(AdLoadCallback callback)
    {
        if (config == null)
        {
            // A missing config or an empty sdkKey ends load with no callback.
            return;
        }
        if (TextUtils.isEmpty(config.sdkKey))
        {
            LogHelper.w("OnewayRewardVideoAdapter 配置有错，请检查配置参数");
            return;
        }

        this.callback = callback;

        // Example: after a show clears sdkLoading, the next load skips this shortcut even while an
        // ad is ready, and registers the listener again below.
        if (OnewaySdk.isConfigured() && sdkLoading && isReady())
        {
            super.onAlreadyLoaded(); // 同步状态：已完成加载
            if (this.callback != null)
            {
                this.callback.onAdLoaded(config.getAdSpace());
            }
            return;
        }

        // Configured only once per process; later loads reuse that setup and do not pass a new
        // sdkKey.
        if (!OnewaySdk.isConfigured())
        {
            OnewaySdk.configure(activity, config.sdkKey);
        }

        // init and its listener are registered on the first load, and again on the first load after
        // an SDK error or a show clears sdkLoading. A load while a request is in flight waits for it.
        if (!sdkLoading)
        {
            sdkLoading = true;
            super.onLoadStart();

            OWRewardedAd.init(new OWRewardedAdListener()
            {
                @Override
                public void onAdReady()
                {
                    LogHelper.d("Video loaded callback from " + getType());
                    // Records success with onLoadSuccess before telling the callback.
                    OnewayRewardVideoAdapter.super.onLoadSuccess();
                    if (OnewayRewardVideoAdapter.this.callback != null)
                    {
                        OnewayRewardVideoAdapter.this.callback.onAdLoaded(config.getAdSpace());
                    }
                }

                @Override
                public void onAdShow(String placementId)
                {
                    LogHelper.d("Video opened callback from " + getType());
                    if (adListener != null)
                    {
                        adListener.onAdShow();
                    }
                }

                @Override
                public void onAdClick(String placementId)
                {
                    LogHelper.d("Video clicked callback from " + getType());
                    if (adListener != null)
                    {
                        adListener.onAdClick();
                    }
                }

                @Override
                public void onAdClose(String placementId, OnewayAdCloseType onewayAdCloseType)
                {
                    LogHelper.d("Video closed callback from " + getType());
                    if (adListener != null)
                    {
                        adListener.onAdClose();
                    }
                }

                @Override
                public void onSdkError(OnewaySdkError onewaySdkError, String placementId)
                {
                    LogHelper.d("Video failed callback from " + getType());
                    sdkLoading = false;
                    if (OnewayRewardVideoAdapter.this.callback != null)
                    {
                        // The error is reported with its toString text.
                        OnewayRewardVideoAdapter.this.callback.onAdFailed(config.getAdSpace(), "OnewayRewardVideoAdapter failed with code: " + onewaySdkError.toString());
                    }
                }
            });
        }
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
        // Needs the SDK to have an ad and AdAvailability.isRewardAvailable to hold.
        return OWRewardedAd.isReady() && AdAvailability.isRewardAvailable();
    }

    @Override
    public void show()
    {
        // activity is the one given to the latest create call.
        if (activity != null && isReady())
        {
            OWRewardedAd.show(activity);
            // A shown ad is not shown again, so the next load requests a new one.
            sdkLoading = false;
        }
    }

    /**
     * Nothing is released here; the shared instance stays for later create calls.
     */
    @Override
    public void destroy()
    {
    }
}
