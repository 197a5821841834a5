// Stand-in for com.bytedance.sdk.openadsdk.TTAdManager (ad SDK, not served): makes TTAdNative loaders.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    TTAdManager() {
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }

    // 本替身的广告不需要额外权限
    public void requestPermissionIfNecessary(Context context) {
    }
}
