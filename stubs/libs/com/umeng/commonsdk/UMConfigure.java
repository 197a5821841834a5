// Stand-in for com.umeng.commonsdk.UMConfigure (analytics/share SDK, not served): records the init call.
package com.umeng.commonsdk;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, int deviceType, String pushSecret) {
        MobclickAgent.RECORD.add("init:" + deviceType);
    }
}
