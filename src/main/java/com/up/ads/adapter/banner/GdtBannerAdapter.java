/*
 * Wraps a GDT BannerView for the banner adapter base. loadAd checks the GDT ids and stores the
 * callback. On the first load it builds the view with a 30-second rotation and a listener that
 * updates the inherited loading and loadTime state. It then starts the load timer and asks the
 * view to load. getView returns null until a loadAd call gets past validation.
 */
package com.up.ads.adapter.banner;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.comm.util.AdError;
import com.up.ads.tool.LogHelper;

public class GdtBannerAdapter extends BaseBannerAdapter {

    private Activity activity;
    private BannerView bannerView;
    private BannerCallback callback;

    // 通过静态方法创建对象
    public static GdtBannerAdapter create(Context context) {
        // Any context that is not an Activity yields null, because the constructor casts to
        // Activity.
        if (context instanceof Activity) {
            return new GdtBannerAdapter(context);
        } else {
            return null;
        }
    }

    public GdtBannerAdapter(Context context) {
        activity = (Activity) context;
    }

    @Override
    public void loadAd(final BannerCallback callback) {
        // An invalid config returns before the callback is stored, so neither onLoaded nor
        // onFailed fires.
        if (config == null) {
            return;
        }

        // 确认参数是否正确
        if (TextUtils.isEmpty(config.gdtAppId)|| TextUtils.isEmpty(config.gdtPlacementId)) {
            LogHelper.w("GdtBannerAdapter 配置有错，请检查配置参数");
            return;
        }


        // The callback must be stored before loadAD, because the listener reads this field when
        // the result arrives.
        this.callback = callback;

        // The view and its listener are created only on the first load. Later calls reuse them, and
        // the listener reads this.callback, so the callback of the latest load is notified.
        if(bannerView == null) {
            // The app and placement ids are fixed when the view is created. A later config with
            // different ids has no effect on the reused view.
            bannerView = new BannerView(activity, ADSize.BANNER, config.gdtAppId, config.gdtPlacementId);
            bannerView.setRefresh(30);// 广告轮播时间，单位为秒
            bannerView.setADListener(new AbstractBannerADListener() {
                @Override
                public void onNoAD(AdError adError) {
                    loading = false;
                    if (GdtBannerAdapter.this.callback != null) {
                        GdtBannerAdapter.this.callback.onFailed("GdtBannerAdapter failed with message: " + adError.getErrorMsg());
                    }
                }

                @Override
                public void onADReceiv() {
                    // Records when the ad arrived, and clears the loading flag before notifying
                    // the callback.
                    loadTime = System.currentTimeMillis();
                    loading = false;
                    if (GdtBannerAdapter.this.callback != null) {
                        GdtBannerAdapter.this.callback.onLoaded();
                    }
                }
                @Override
                public void onADClicked() {
                    if (listener != null) {
                        listener.onAdClick();
                    }
                }
            });
        }

        // 开始计时
        startLoadTimer();
        // Each call issues a new request on the same view, after the timer has started.
        bannerView.loadAD();
    }

    /**
     * 获取banner标签,在这个标签里渲染广告
     */
    @Override
    public View getView() {
        return bannerView;
    }

    /**
     * 重置加载状态
     */
    @Override
    public void reset() {
        // Only clears the flag. The view and the stored callback are kept for the next load.
        loading = false;
    }
}
