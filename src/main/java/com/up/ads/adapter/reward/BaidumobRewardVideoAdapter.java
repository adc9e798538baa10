/*
 * Adapts a Baidu RewardVideoAd to BaseRewardVideoAdapter. load checks the config, keeps the
 * callback, sets HTTPS support and the app SID, then builds a new ad with videoAdListener and
 * starts its load on the calling thread. videoAdListener reports a cached video as success and a
 * download or ad failure to loadCallback, and forwards show, click and close to adListener.
 * isReady and show defer to the SDK object; destroy and the preload hooks do nothing.
 */
package com.up.ads.adapter.reward;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.baidu.mobad.video.XAdManager;
import com.baidu.mobads.AdSettings;
import com.baidu.mobads.AdView;
import com.baidu.mobads.rewardvideo.RewardVideoAd;
import com.up.ads.constants.AdTypeNames;
import com.up.ads.mediation.callback.AdLoadCallback;
import com.up.ads.tool.LogHelper;

public class BaidumobRewardVideoAdapter extends BaseRewardVideoAdapter
{
    private RewardVideoAd rewardVideoAd;

    private AdLoadCallback loadCallback;
    private Activity activity;

    public static BaidumobRewardVideoAdapter create(Context context)
    {
        if (!(context instanceof Activity))
        {
            return null;
        }
        return new BaidumobRewardVideoAdapter(context);
    }

    private BaidumobRewardVideoAdapter(Context context)
    {
        activity = (Activity) context;
    }

    @Override
    public String getType()
    {
        return AdTypeNames.BAIDU_REWARD_VIDEO;
    }

    @Override
    public void load(AdLoadCallback callback)
    {
        // A missing config, or an empty placementId or sdkKey, ends load without calling the
        // callback.
        if (config == null)
        {
            return;
        }
        if (TextUtils.isEmpty(config.placementId) || TextUtils.isEmpty(config.sdkKey))
        {
            LogHelper.w("BaidumobRewardVideoAdapter 配置有错，请检查配置参数");
            return;
        }

        this.loadCallback = callback;

        // The SDK settings are applied on every load, before the ad object is built.
        AdSettings.setSupportHttps(true);
        AdView.setAppSid(activity, config.sdkKey);
        XAdManager.getInstance(activity).setAppSid(config.sdkKey);

        // Each load replaces the previous ad object, so isReady and show then refer to the newest
        // request.
        rewardVideoAd = new RewardVideoAd(activity, config.placementId, videoAdListener);
        super.onLoadStart();
        rewardVideoAd.load();
    }

    /**
     * A field initializer, so it is already set when load passes it to the RewardVideoAd
     * constructor.
     */
    RewardVideoAd.RewardVideoAdListener videoAdListener = new RewardVideoAd.RewardVideoAdListener()
    {
        /**
         * 视频素材Cache成功时会调用该方法
         */
        @Override
        public void onVideoDownloadSuccess()
        {
            LogHelper.d("Video loaded callback from " + getType());
            // Success is recorded with onLoadSuccess before the callback; this is the only
            // load-success path.
            BaidumobRewardVideoAdapter.super.onLoadSuccess();
            if (loadCallback != null)
            {
                loadCallback.onAdLoaded(config.getAdSpace());
            }
        }

        /**
         * 视频素材cache失败时会调用
         */
        @Override
        public void onVideoDownloadFailed()
        {
            LogHelper.d("Video failed callback from " + getType());
            if (loadCallback != null)
            {
                // No reason from the SDK is available here, so the message carries only the
                // adapter name.
                loadCallback.onAdFailed(config.getAdSpace(), "BaidumobRewardVideoAdapter failed ");
            }
        }

        // Playback completion is not forwarded.
        @Override
        public void playCompletion()
        {
        }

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
        public void onAdClick()
        {
            LogHelper.d("Video clicked callback from " + getType());
            if (adListener != null)
            {
                adListener.onAdClick();
            }
        }

        @Override
        public void onAdClose(float playScale)
        {
            LogHelper.d("Video closed callback from " + getType());
            if (adListener != null)
            {
                adListener.onAdClose();
            }
        }

        @Override
        public void onAdFailed(String message)
        {
            LogHelper.d("Video failed callback from " + getType());
            if (loadCallback != null)
            {
                // Reported as a load failure, with the SDK's message appended.
                loadCallback.onAdFailed(config.getAdSpace(), "BaidumobRewardVideoAdapter failed with message: " + message);
            }
        }
    };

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
        // No Activity or network check here; readiness is the SDK object's own answer.
        return rewardVideoAd != null && rewardVideoAd.isReady();
    }

    @Override
    public void show()
    {
        if (isReady())
        {
            rewardVideoAd.show();
        }
    }

    @Override
    public void destroy()
    {
    }
}
