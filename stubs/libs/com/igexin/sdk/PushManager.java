// Stand-in for com.igexin.sdk.PushManager (push SDK, not served). initialize() gives this install a
// client id and a gyuid (kept in SharedPreferences) and hands them to the app as the SDK does: a
// broadcast "com.getui.gy.action." + <meta-data GY_APP_ID of the manifest> to the app's own package,
// extras "clientid" and "gyuid", posted on the main thread so receivers registered just after
// initialize() get it.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        final Context app = context.getApplicationContext();
        String appId;
        try {
            ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            appId = info.metaData == null ? null : info.metaData.getString("GY_APP_ID");
        } catch (Exception e) {
            appId = null;
        }
        if (appId == null) {
            return;
        }
        SharedPreferences sp = app.getSharedPreferences("push_sdk", Context.MODE_PRIVATE);
        final Intent intent = new Intent("com.getui.gy.action." + appId)
                .setPackage(app.getPackageName())
                .putExtra("clientid", id(sp, "clientid"))
                .putExtra("gyuid", id(sp, "gyuid"));
        new Handler(Looper.getMainLooper()).post(() -> app.sendBroadcast(intent));
    }

    private static String id(SharedPreferences sp, String key) {
        String id = sp.getString(key, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(key, id).apply();
        }
        return id;
    }
}
