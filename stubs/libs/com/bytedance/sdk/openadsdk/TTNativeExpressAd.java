// Stand-in for com.bytedance.sdk.openadsdk.TTNativeExpressAd (ad SDK, not served): a solid-colour view
// of the requested size (dp); render() answers onRenderSuccess(view, width, height) on the main thread.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

public class TTNativeExpressAd {
    private final View mView;
    private final float mWidth;
    private final float mHeight;
    private ExpressAdInteractionListener mListener;

    TTNativeExpressAd(Context context, AdSlot adSlot) {
        mWidth = adSlot.expressWidth;
        // 高度 0 时按 16:9 给出
        mHeight = adSlot.expressHeight > 0 ? adSlot.expressHeight : adSlot.expressWidth * 9 / 16;
        float density = context.getResources().getDisplayMetrics().density;
        mView = new View(context);
        mView.setBackgroundColor(Color.rgb(0xFF, 0xBD, 0x00));
        mView.setLayoutParams(new ViewGroup.LayoutParams((int) (mWidth * density), (int) (mHeight * density)));
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        mListener = listener;
    }

    /**
     * Only onRenderSuccess is ever called; onAdShow, onAdClicked and onRenderFail never fire,
     * unlike the SDK, which reports impressions and clicks through them.
     */
    public void render() {
        TTAdNative.HANDLER.post(() -> {
            if (mListener != null) {
                mListener.onRenderSuccess(mView, mWidth, mHeight);
            }
        });
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }
}
