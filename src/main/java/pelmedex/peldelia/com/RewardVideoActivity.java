/*
 * Loads a rewarded video through the openadsdk library, plays it as soon as it loads, and reports
 * the reward outcome to the game through MainActivity.nativeAndroid. Despite its name, it is a
 * plain singleton, not an activity. InitSDK must run before any load, because it sets targetAct
 * and creates the mTTAdNative loader that loadAd uses. Each load replaces the stored ad, and
 * showing an ad clears it.
 */
package pelmedex.peldelia.com;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

public class RewardVideoActivity{
	private static RewardVideoActivity _instance;
	
	/**
	 * Created once in InitSDK from the application context and reused by every load.
	 */
	private TTAdNative mTTAdNative;
	
	/**
	 * Set by the load callback and cleared by mShowAd; it is non-null only while a loaded ad has
	 * not been shown.
	 */
	private TTRewardVideoAd mttRewardVideoAd;
	private boolean mHasShowDownloadActive = false;
	
	private String mHorizontalCodeId;
	private String mVerticalCodeId;
	
	private MainActivity targetAct;

	
	public static RewardVideoActivity instance(){
		if(_instance == null){
			_instance = new RewardVideoActivity();
		}
		return _instance;
	}
	
	/**
	 * Keeps the activity for toasts, ad display and game callbacks, asks the ad SDK to request any
	 * permissions it needs, then builds the loader.
	 */
	public void InitSDK(MainActivity act){
		
		targetAct = act;
		TTAdManager ttAdManager = TTAdManagerHolder.get();

	    //调用requestPermissionIfNecessary，动态请求权限
	    TTAdManagerHolder.get().requestPermissionIfNecessary(targetAct);

	    //创建TTAdNative对象
	    mTTAdNative = ttAdManager.createAdNative(targetAct.getApplicationContext());
	}

	/**
	 * Stores the id and loads a landscape ad; the vertical variant differs only in orientation.
	 */
	public void mLoadAd(String horizontalCodeId) {
		mHorizontalCodeId = horizontalCodeId;
        loadAd(mHorizontalCodeId, TTAdConstant.HORIZONTAL);
    }

    /**
     * 加载竖版，也就是构造 AdSlot 的时候，设置一下 TTAdConstant.VERTICAL
     */
    public void mLoadAdVertical(String verticalCodeId) {
        mVerticalCodeId = verticalCodeId;
        loadAd(mVerticalCodeId, TTAdConstant.VERTICAL);
    }
	
	/**
	 * The reference is cleared after showing, so one loaded ad plays only once and GetBCanPlay
	 * returns false until the next load.
	 */
	public void mShowAd() {
		if (mttRewardVideoAd != null) {
	        mttRewardVideoAd.showRewardVideoAd(targetAct, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test");
	        mttRewardVideoAd = null;
		}
    }
	
	/**
	 * The load callback sets the reference and then calls mShowAd in the same run, which clears
	 * it, so this returns true only within that window.
	 */
	public boolean GetBCanPlay(){
		return mttRewardVideoAd != null;
	}

	/**
	 * Builds a request for one reward under the given code id at 1080 by 1920 with the given
	 * orientation; the result arrives asynchronously in the listener below.
	 */
	private void loadAd(String codeId, int orientation) {
		AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setRewardName("特殊订单刷新") // 奖励的名称
                .setRewardAmount(1)	 // 奖励的数量
                .setUserID("")//用户id
                .setMediaExtra("media_extra") //附加参数
                .setOrientation(orientation) //期望视频的播放方向：TTAdConstant.HORIZONTAL 或 TTAdConstant.VERTICAL
                .build();
		mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
	        @Override
	        public void onError(int code, String message) {
	        	// A failed load only shows a toast; the game receives no callback.
	        	TToast.show(targetAct, message);
	        }
	
	        //视频资源缓存到本地的回调
	        @Override
	        public void onRewardVideoCached() {
	        	TToast.show(targetAct, "rewardVideoAd video cached");
	        }
	
	        //视频广告的素材加载完毕
	        @Override
	        public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
	        	TToast.show(targetAct, "rewardVideoAd loaded");
	            mttRewardVideoAd = ad;
	            // The interaction listener is attached before the ad is shown, so the show, close
	            // and reward events reach it.
	            mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
	
	                @Override
	                public void onAdShow() {
	                	TToast.show(targetAct, "rewardVideoAd show");
	                }
	
	                @Override
	                public void onAdVideoBarClick() {
	                	TToast.show(targetAct, "rewardVideoAd bar click");
	                }
	
	                @Override
	                public void onAdClose() {
	                	TToast.show(targetAct, "rewardVideoAd close");
	                }
	
	                //视频播放完成回调
	                @Override
	                public void onVideoComplete() {
	                	TToast.show(targetAct, "rewardVideoAd complete");
	                }
	
	                @Override
	                public void onVideoError() {
	                	TToast.show(targetAct, "rewardVideoAd error");
	                }
	
	                //奖励验证回调，rewardVerify：是否有效，rewardAmount：奖励数量，rewardName：奖励名称
	                @Override
	                public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
	                	TToast.show(targetAct, "verify:" + rewardVerify + " amount:" + rewardAmount +
	                    " name:" + rewardName);
	                	// Only this callback notifies the game, with VideoReward when the reward
	                	// is verified and VideoDontReward otherwise; close, skip and video errors
	                	// only show toasts.
	                	if(rewardVerify){
	                		targetAct.nativeAndroid.callExternalInterface("VideoReward", "");
	                	}else{
	                		targetAct.nativeAndroid.callExternalInterface("VideoDontReward", "");
	                	}
	                }
	
	                @Override
	                public void onSkippedVideo() {
	                	TToast.show(targetAct, "rewardVideoAd has onSkippedVideo");
	                }
	            });

                //加载完成后立即播放
                mShowAd();
            }
        });
	}
}
