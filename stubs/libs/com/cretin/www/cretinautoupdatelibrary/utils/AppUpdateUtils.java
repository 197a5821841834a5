// Stand-in for com.cretin.www.cretinautoupdatelibrary.utils.AppUpdateUtils (auto-update library, not served):
// when the offered version code is above the installed one, shows an update dialog over the current
// activity; "立即更新" hands the apk URL to DownloadManager (the app's BroadReceiver installs it when done).
package com.cretin.www.cretinautoupdatelibrary.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import com.cretin.www.cretinautoupdatelibrary.model.DownloadInfo;
import com.cretin.www.cretinautoupdatelibrary.model.UpdateConfig;

public class AppUpdateUtils {
    private static final AppUpdateUtils INSTANCE = new AppUpdateUtils();
    private Application mApplication;
    private Activity mCurrentActivity;

    public static AppUpdateUtils getInstance() {
        return INSTANCE;
    }

    /**
     * The config is ignored here, while the library keeps it and applies settings such as the
     * notification, UI theme and MD5 check.
     */
    public static void init(Application application, UpdateConfig config) {
        INSTANCE.mApplication = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                INSTANCE.mCurrentActivity = activity;
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                INSTANCE.mCurrentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (INSTANCE.mCurrentActivity == activity) {
                    INSTANCE.mCurrentActivity = null;
                }
            }
        });
    }

    public void checkUpdate(final DownloadInfo info) {
        final Activity activity = mCurrentActivity;
        if (mApplication == null || activity == null || activity.isFinishing()) {
            return;
        }
        long installed;
        try {
            installed = mApplication.getPackageManager().getPackageInfo(mApplication.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return;
        }
        if (info.getProdVersionCode() <= installed) {
            return;
        }
        boolean force = info.getForceUpdateFlag() != 0;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("发现新版本 " + info.getProdVersionName())
                .setMessage(info.getUpdateLog())
                .setCancelable(!force)
                .setPositiveButton("立即更新", (dialog, which) -> download(info));
        if (!force) {
            builder.setNegativeButton("以后再说", null);
        }
        builder.show();
    }

    private void download(DownloadInfo info) {
        Uri uri = Uri.parse(info.getApkUrl());
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle(info.getProdVersionName());
        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalFilesDir(mApplication, Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment());
        DownloadManager dm = (DownloadManager) mApplication.getSystemService(Context.DOWNLOAD_SERVICE);
        dm.enqueue(request);
    }
}
