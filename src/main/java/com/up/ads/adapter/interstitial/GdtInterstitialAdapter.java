/*
 * Adapts a GDT InterstitialAD to BaseInterstitialAdapter. load checks the config and keeps the
 * caller's callback. A TaskExecutor task then builds the ad once, attaches listener, clears
 * adLoaded and requests an ad. The listener sends load results to callback and show, click and
 * close events to adListener, and onADReceive is the only place that marks the ad loaded. show
 * plays only when isReady holds, and destroy drops the ad so the next load builds a new one.
 */
package com.up.ads.adapter.interstitial;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.qq.e.ads.interstitial.AbstractInterstitialADListener;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.comm.util.AdError;
import com.up.ads.common.util.TaskExecutor;
import com.up.ads.constants.AdTypeNames;
import com.up.ads.mediation.callback.AdLoadCallback;
import com.up.ads.status.AdAvailability;
import com.up.ads.tool.LogHelper;

public class GdtInterstitialAdapter extends BaseInterstitialAdapter
{
    private InterstitialAD interstitialAd;

    private AdLoadCallback callback;
    private Activity activity;
    /**
     * Set only by onADReceive and cleared at the start of each load; isReady needs it true.
     */
    private boolean adLoaded = false;

    private GdtInterstitialAdapter(Context context)
    {
        activity = (Activity) context;
    }

    /**
     * Returns null for any Context that is not an Activity, such as an application context,
     * because the constructor casts it to Activity.
     */
    public static GdtInterstitialAdapter create(Context context)
    {
        if (!(context instanceof Activity))
        {
            return null;
        }
        return new GdtInterstitialAdapter(context);
    }

    @Override
    public String getType()
    {
        return AdTypeNames.GDT_INTERSTITIAL;
    }

    @Override
    public void load(AdLoadCallback callback)
    {
        // A missing config, or an empty appId or posId, ends load without calling callback, so the
        // caller gets neither success nor failure.
        if (config == null)
        {
            return;
        }
        if (TextUtils.isEmpty(config.appId) || TextUtils.isEmpty(config.posId))
        {
            LogHelper.w("GdtInterstitialAdapter 配置有错，请检查配置参数");
            return;
        }
        // Kept in a field because both the catch below and the shared listener report through it;
        // a later load replaces it, so pending results go to the newest callback.
        this.callback = callback;
        TaskExecutor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // The ad object is built on the first load and reused by later loads until
                    // destroy sets it to null.
                    if (interstitialAd == null)
                    {
                        interstitialAd = new InterstitialAD(activity, config.appId, config.posId);
                        interstitialAd.setADListener(listener);
                    }
                    // Cleared before loadAD so isReady stays false until this request's
                    // onADReceive.
                    adLoaded = false;
                    GdtInterstitialAdapter.super.onLoadStart();
                    interstitialAd.loadAD();
                }
                catch (Throwable throwable)
                {
                    // Covers a throw from building the ad, onLoadStart or loadAD, and reports it
                    // as a failed load with the throwable's message.
                    if (GdtInterstitialAdapter.this.callback != null)
                    {
                        GdtInterstitialAdapter.this.callback.onAdFailed(config.getAdSpace(), "GdtInterstitialAdapter failed with throwable: " + throwable.getMessage());
                    }
                }
            }
        });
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
        // Every condition must hold: an ad object, a received ad, an Activity that is not
        // finishing, and an available network.
        return interstitialAd != null && adLoaded && activity != null && !activity.isFinishing()
                && AdAvailability.isNetworkAvailable();
    }

    @Override
    public void show()
    {
        if (isReady())
        {
            interstitialAd.show();
        }
    }

    @Override
    public void destroy()
    {
        if (interstitialAd != null)
        {
            // The listener is removed before destroy so no later SDK event reaches this adapter.
            interstitialAd.setADListener(null);
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }

    /**
     * A field initializer runs when the adapter is built, so listener is set before any load
     * passes it to setADListener.
     */
    AbstractInterstitialADListener listener = new AbstractInterstitialADListener()
    {
        @Override
        public void onADOpened()
        {
            LogHelper.d("Interstitial opened callback from " + getType());
            if (adListener != null)
            {
                adListener.onAdShow();
            }
        }

        @Override
        public void onADClicked()
        {
            LogHelper.d("Interstitial clicked callback from " + getType());
            if (adListener != null)
            {
                adListener.onAdClick();
            }
        }

        @Override
        public void onADClosed()
        {
            LogHelper.d("Interstitial closed callback from " + getType());
            if (adListener != null)
            {
                adListener.onAdClose();
            }
        }

        @Override
        public void onNoAD(AdError error)
        {
            LogHelper.d("Interstitial failed callback from " + getType());
            if (callback != null)
            {
                callback.onAdFailed(config.getAdSpace(), "GdtInterstitialAdapter failed with code: " + error.getErrorMsg());
            }
        }

        @Override
        public void onADReceive()
        {
            LogHelper.d("Interstitial loaded callback from " + getType());
            // Marked loaded before the callback so a callback that calls isReady or show sees the
            // ad as ready.
            adLoaded = true;
            if (callback != null)
            {
                callback.onAdLoaded(config.getAdSpace());
            }
        }
    };
}
