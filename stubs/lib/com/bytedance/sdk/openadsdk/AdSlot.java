// Stand-in for the reward video ad SDK's AdSlot: what an ad request asks for.
package com.bytedance.sdk.openadsdk;

/**
 * Deep links, image size, user id and media extra are taken but play no part in this stand-in.
 */
public class AdSlot {
    private final String mCodeId;
    private final String mRewardName;
    private final int mRewardAmount;
    private final int mOrientation;

    private AdSlot(Builder builder) {
        mCodeId = builder.mCodeId;
        mRewardName = builder.mRewardName;
        mRewardAmount = builder.mRewardAmount;
        mOrientation = builder.mOrientation;
    }

    String getCodeId() {
        return mCodeId;
    }

    String getRewardName() {
        return mRewardName;
    }

    int getRewardAmount() {
        return mRewardAmount;
    }

    int getOrientation() {
        return mOrientation;
    }

    public static class Builder {
        private String mCodeId;
        private String mRewardName;
        private int mRewardAmount;
        private int mOrientation = TTAdConstant.VERTICAL;

        public Builder setCodeId(String codeId) {
            mCodeId = codeId;
            return this;
        }

        /**
         * The flag is dropped here, unlike the SDK's AdSlot, which keeps it and returns it from
         * isSupportDeepLink.
         */
        public Builder setSupportDeepLink(boolean supportDeepLink) {
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            return this;
        }

        public Builder setRewardName(String rewardName) {
            mRewardName = rewardName;
            return this;
        }

        public Builder setRewardAmount(int rewardAmount) {
            mRewardAmount = rewardAmount;
            return this;
        }

        public Builder setUserID(String userId) {
            return this;
        }

        public Builder setMediaExtra(String mediaExtra) {
            return this;
        }

        public Builder setOrientation(int orientation) {
            mOrientation = orientation;
            return this;
        }

        public AdSlot build() {
            return new AdSlot(this);
        }
    }
}
