/*
 * Starts the ad SDK and returns its manager, holding no state of its own.
 */
package com.example.enjoylife.base;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.example.enjoylife.R;

/**
 * 穿山甲广告 SDK 初始化及 TTAdManager 获取
 */
public class TTAdManagerHolder {

    public static void init(Context context) {
        // The config takes the app id from Constant.AD_ID and the app name from the app_name
        // string resource.
        TTAdSdk.init(context, new TTAdConfig.Builder()
                .appId(Constant.AD_ID)
                .appName(context.getString(R.string.app_name))
                .build());
    }

    public static TTAdManager get() {
        return TTAdSdk.getAdManager();
    }
}
