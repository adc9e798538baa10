/*
 * Connects the Baidu banner AdView to the banner adapter base. loadAd checks the config and
 * registers the app id with the ad library. It then builds an AdView whose listener updates the
 * inherited loading and loadTime state and reports to the callback and the click listener. Finally
 * it starts the load timer and wraps the view in a centred 320x48 container that getView returns.
 * getView returns null until a loadAd call gets past validation.
 */
package com.up.ads.adapter.banner;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.baidu.mobad.video.XAdManager;
import com.baidu.mobads.AdSettings;
import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.up.ads.UPAdsSdk;
import com.up.ads.tool.LogHelper;
import com.up.ads.util.DensityUtil;

import org.json.JSONObject;

public class BaiduBannerAdapter extends BaseBannerAdapter {

    private Activity activity;
    private RelativeLayout bannerLayout;

    // 通过静态方法创建对象
    public static BaiduBannerAdapter create(Context context) {
        // Any context that is not an Activity yields null, because the constructor casts to
        // Activity.
        if (context instanceof Activity) {
            return new BaiduBannerAdapter(context);
        } else {
            return null;
        }
    }

    public BaiduBannerAdapter(Context context) {
        activity = (Activity) context;
    }

    @Override
    public void loadAd(final BannerCallback callback) {
        // A missing or invalid config returns without calling the callback, so the caller gets
        // neither onLoaded nor onFailed.
        if (config == null) {
            return;
        }

        // 确认参数是否正确
        if (TextUtils.isEmpty(config.appId)|| TextUtils.isEmpty(config.placementId)) {
            LogHelper.w("BaidumobBannerAdapter 配置有错，请检查配置参数");
            return;
        }

        AdSettings.setSupportHttps(true);
        AdView.setAppSid(activity,config.appId);
        XAdManager.getInstance(activity).setAppSid(config.appId);

        final AdView adView = new AdView(activity, config.placementId);

        adView.setListener(new AdViewListener() {
            public void onAdSwitch() {

            }
            public void onAdShow(JSONObject arg0) {}

            public void onAdReady(AdView arg0) {
                // Records when the ad became ready, and clears the loading flag before the
                // callback runs.
                loadTime = System.currentTimeMillis();
                loading = false;
                if (callback != null) {
                    callback.onLoaded();
                }
            }

            @Override
            public void onAdFailed(String reason) {
                loading = false;
                if (callback != null) {
                    callback.onFailed("BaidumobBannerAdapter failed with message: " + reason);
                }
            }

            public void onAdClick(JSONObject arg0) {
                if (listener != null) {
                    listener.onAdClick();
                }
            }

            public void onAdClose(JSONObject arg0) {

            }
        });


        // 开始计时
        startLoadTimer();

        // The 320 by 48 banner size is converted to pixels by DensityUtil.
        int bannerWidth = DensityUtil.toPx(320);
        int bannerHeight = DensityUtil.toPx(48);
        RelativeLayout.LayoutParams paramsContainer = new RelativeLayout.LayoutParams(bannerWidth, bannerHeight);
        // Each load builds a new container, so any earlier container and its view are replaced.
        // The removeAllViews call on this fresh layout has nothing to remove.
        bannerLayout = new RelativeLayout(UPAdsSdk.getContext());
        paramsContainer.addRule(RelativeLayout.CENTER_HORIZONTAL);
        bannerLayout.removeAllViews();
        bannerLayout.addView(adView, paramsContainer);
    }

    /**
     * 获取banner标签,在这个标签里渲染广告
     */
    @Override
    public View getView() {
        return bannerLayout;
    }

    /**
     * 重置加载状态
     */
    @Override
    public void reset() {
        // Only clears the flag. The container and the AdView built by the last load stay in place.
        loading = false;
    }
}
