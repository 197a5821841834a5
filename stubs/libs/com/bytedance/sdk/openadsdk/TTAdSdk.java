// Stand-in for com.bytedance.sdk.openadsdk.TTAdSdk (ad SDK, not served): init once, then getAdManager().
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static TTAdManager sManager;

    public static void init(Context context, TTAdConfig config) {
        sManager = new TTAdManager();
    }

    public static TTAdManager getAdManager() {
        return sManager;
    }
}
