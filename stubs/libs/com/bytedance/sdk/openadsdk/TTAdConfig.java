// Stand-in for com.bytedance.sdk.openadsdk.TTAdConfig (ad SDK, not served): app id and name for
// TTAdSdk.init; the stand-in's plain ads do not need them.
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {

    public static class Builder {
        public Builder appId(String appId) {
            return this;
        }

        public Builder appName(String appName) {
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig();
        }
    }
}
