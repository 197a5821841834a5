// Stand-in for com.bytedance.sdk.openadsdk.TTSplashAd (ad SDK, not served): a full-screen solid-colour
// view; once it is on screen the listener gets onAdShow, and onAdTimeOver 3 s later (unless it was
// taken off screen before).
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

public class TTSplashAd {
    private static final long SHOW_TIME = 3000;
    private final View mView;
    private AdInteractionListener mListener;

    TTSplashAd(Context context) {
        mView = new View(context);
        mView.setBackgroundColor(Color.rgb(0xFF, 0xBD, 0x00));
        mView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        final Runnable timeOver = () -> {
            if (mListener != null) {
                mListener.onAdTimeOver();
            }
        };
        // The view has no skip button and no click handling, so onAdSkip and onAdClicked never
        // fire, unlike the SDK's splash view.
        mView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // 监听器在 addView 之后才设置，所以推迟到下一轮
                TTAdNative.HANDLER.post(() -> {
                    if (mListener != null) {
                        mListener.onAdShow(v, 0);
                    }
                });
                TTAdNative.HANDLER.postDelayed(timeOver, SHOW_TIME);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                TTAdNative.HANDLER.removeCallbacks(timeOver);
            }
        });
    }

    public View getSplashView() {
        return mView;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        mListener = listener;
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }
}
