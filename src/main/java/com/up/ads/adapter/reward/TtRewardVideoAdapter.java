/*
 * Adapts the TTAdSdk reward video to BaseRewardVideoAdapter. load checks appId and codeId and
 * initializes the SDK with the app context. It then builds a TTAdNative for the adapter's Activity
 * and a slot, clears adCached, and requests a reward video. The returned ad is stored and given an
 * interaction listener that forwards show, click and close to adListener. Only the later cache
 * callback sets adCached and reports success. isReady needs a stored, cached ad and a live
 * Activity; show plays it once and clears adCached.
 */
package com.up.ads.adapter.reward;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.up.ads.UPAdsSdk;
import com.up.ads.common.util.ScreenUtil;
import com.up.ads.constants.AdTypeNames;
import com.up.ads.mediation.callback.AdLoadCallback;
import com.up.ads.tool.LogHelper;

public class TtRewardVideoAdapter extends BaseRewardVideoAdapter
{
    private TTRewardVideoAd rewardVideoAd;
    private AdLoadCallback callback;
    private Activity activity;
    /**
     * True only from onRewardVideoCached until the next load or show.
     */
    private boolean adCached = false;

    private TtRewardVideoAdapter(Context context)
    {
        activity = (Activity) context;
    }

    public static TtRewardVideoAdapter create(Context context)
    {
        // Returns null for a Context that is not an Activity, since the constructor casts it.
        if (!(context instanceof Activity))
        {
            return null;
        }
        return new TtRewardVideoAdapter(context);
    }

    @Override
    public String getType()
    {
        return AdTypeNames.TT_REWARD_VIDEO;
    }

    @Override
    public void load(AdLoadCallback callback)
    {
        // A missing config, or an empty appId or codeId, ends load with no callback.
        if (config == null)
        {
            return;
        }
        if (TextUtils.isEmpty(config.appId) || TextUtils.isEmpty(config.codeId))
        {
            LogHelper.w("TTRewardVideoAdapter 配置有错，请检查配置参数");
            return;
        }
        // Kept in a field because the request listener reports to it; a later load replaces it.
        this.callback = callback;

        // The SDK is initialized with UPAdsSdk's context, while the TTAdNative below is made for
        // the Activity.
        Context context = UPAdsSdk.getContext();
        // init runs on every load with the same settings built from config.appId.
        TTAdSdk.init(context,
                new TTAdConfig.Builder()
                        .appId(config.appId)
                        .useTextureView(false)
                        .appName(context.getPackageName())
                        .titleBarTheme(1)
                        .allowShowPageWhenScreenLock(true)
                        .debug(false)
                        .supportMultiProcess(false)
                        .build());
        TTAdManager ttAdManager = TTAdSdk.getAdManager();
        TTAdNative adNative = ttAdManager.createAdNative(activity);

        // The slot asks for two ads and uses the parsed ScreenUtil screen size as both accepted
        // width and height; if that string is not an integer, parseInt throws
        // NumberFormatException out of load before onLoadStart.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(config.codeId)
                .setAdCount(2)
                .setImageAcceptedSize(Integer.parseInt(ScreenUtil.getScreenSize(activity)), Integer.parseInt(ScreenUtil.getScreenSize(activity)))
                .build();

        // Cleared before the request so isReady is false until this request's video is cached.
        adCached = false;
        super.onLoadStart();
        adNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener()
        {
            @Override
            public void onError(int code, String message)
            {
                LogHelper.d("Video failed callback from " + getType());
                if (TtRewardVideoAdapter.this.callback != null)
                {
                    // The failure text carries both the SDK code and message.
                    TtRewardVideoAdapter.this.callback.onAdFailed(config.getAdSpace(), "TTRewardVideoAdapter failed with code: " + code + " and message: " + message);
                }
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad)
            {
                // The ad is kept at once, but isReady stays false until onRewardVideoCached sets
                // adCached.
                rewardVideoAd = ad;
                rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener()
                {
                    @Override
                    public void onAdShow()
                    {
                        LogHelper.d("Video opened callback from " + getType());
                        if (adListener != null)
                        {
                            adListener.onAdShow();
                        }
                    }

                    @Override
                    public void onAdVideoBarClick()
                    {
                        LogHelper.d("Video clicked callback from " + getType());
                        if (adListener != null)
                        {
                            adListener.onAdClick();
                        }
                    }

                    @Override
                    public void onAdClose()
                    {
                        LogHelper.d("Video closed callback from " + getType());
                        if (adListener != null)
                        {
                            adListener.onAdClose();
                        }
                    }

                    // Completion, video error and reward verification are not forwarded.
                    @Override
                    public void onVideoComplete()
                    {
                    }

                    @Override
                    public void onVideoError()
                    {
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName)
                    {
                    }
                });
            }

            @Override
            public void onRewardVideoCached()
            {
                LogHelper.d("Video loaded callback from " + getType());
                adCached = true;
                TtRewardVideoAdapter.super.onLoadSuccess();
                if (TtRewardVideoAdapter.this.callback != null)
                {
                    TtRewardVideoAdapter.this.callback.onAdLoaded(config.getAdSpace());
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
        // All must hold: an ad object, a cached video, and an Activity that exists and is not
        // finishing.
        return rewardVideoAd != null && adCached && activity != null && !activity.isFinishing();
    }

    @Override
    public void show()
    {
        if (isReady())
        {
            rewardVideoAd.showRewardVideoAd(activity);
            // Cleared after show so the same ad is not reported ready again; a new load is needed
            // first.
            adCached = false;
        }
    }

    @Override
    public void destroy()
    {
        if (rewardVideoAd != null)
        {
            // The listener is removed and the ad dropped, so isReady is false until a new ad
            // loads.
            rewardVideoAd.setRewardAdInteractionListener(null);
            rewardVideoAd = null;
        }
    }
}
