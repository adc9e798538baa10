// Stand-in for the ad mediation SDK's UPRewardVideoLoadCallback: the outcome of a reward video load.
package com.up.ads.wrapper.video;

public interface UPRewardVideoLoadCallback {
    void onLoadFailed();

    void onLoadSuccessed();
}
