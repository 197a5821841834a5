// Stand-in for com.bytedance.sdk.openadsdk.TTAdConstant (ad SDK, not served): constants the app uses.
package com.bytedance.sdk.openadsdk;

public class TTAdConstant {
    public static final int VERTICAL = 1;
}
