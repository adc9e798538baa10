// Stand-in for the reward video ad SDK's TTRewardVideoAd: one loaded reward video.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Showing plays the video through on the main thread: shown, complete, reward verified with the
 * slot's amount and name, closed.
 */
public class TTRewardVideoAd {

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);

        void onSkippedVideo();
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final AdSlot mAdSlot;
    private RewardAdInteractionListener mListener;

    TTRewardVideoAd(AdSlot adSlot) {
        mAdSlot = adSlot;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        mListener = listener;
    }

    public void showRewardVideoAd(Activity activity, TTAdConstant.RitScenes scene, String sceneName) {
        Log.i(TTAdSdk.TAG, "show reward video " + mAdSlot.getCodeId() + " in " + scene + " " + sceneName);
        final RewardAdInteractionListener listener = mListener;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdShow();
                listener.onVideoComplete();
                listener.onRewardVerify(true, mAdSlot.getRewardAmount(), mAdSlot.getRewardName());
                listener.onAdClose();
            }
        });
    }
}
