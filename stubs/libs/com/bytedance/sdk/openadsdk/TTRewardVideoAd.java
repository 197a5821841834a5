// Stand-in for com.bytedance.sdk.openadsdk.TTRewardVideoAd (ad SDK, not served): no video is played;
// showRewardVideoAd() answers on the main thread as a watched-to-the-end video: onAdShow,
// onVideoComplete, onRewardVerify(true, amount, name of the AdSlot), onAdClose.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public class TTRewardVideoAd {
    private final AdSlot mSlot;
    private RewardAdInteractionListener mListener;

    TTRewardVideoAd(AdSlot slot) {
        mSlot = slot;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        mListener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        final RewardAdInteractionListener listener = mListener;
        // With no listener set, nothing happens at all, while the SDK would still play the video.
        if (listener == null) {
            return;
        }
        TTAdNative.HANDLER.post(() -> {
            listener.onAdShow();
            listener.onVideoComplete();
            listener.onRewardVerify(true, mSlot.rewardAmount, mSlot.rewardName);
            listener.onAdClose();
        });
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);

        void onSkippedVideo();
    }
}
