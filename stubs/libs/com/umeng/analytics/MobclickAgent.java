// Stand-in for com.umeng.analytics.MobclickAgent (analytics SDK, not served): sends nothing, only
// records what it is given in RECORD ("pageStart:首页", "resume:HomeActivity", ...).
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MobclickAgent {
    public static final List<String> RECORD = Collections.synchronizedList(new ArrayList<>());

    public enum PageMode {
        MANUAL
    }

    public static void setPageCollectionMode(PageMode mode) {
        RECORD.add("pageMode:" + mode);
    }

    public static void onPageStart(String page) {
        RECORD.add("pageStart:" + page);
    }

    public static void onPageEnd(String page) {
        RECORD.add("pageEnd:" + page);
    }

    public static void onResume(Context context) {
        RECORD.add("resume:" + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        RECORD.add("pause:" + context.getClass().getSimpleName());
    }

    public static void onKillProcess(Context context) {
        RECORD.add("killProcess");
    }
}
