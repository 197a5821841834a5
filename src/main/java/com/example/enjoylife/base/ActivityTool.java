/*
 * Keeps one process-wide static list of open activities so that any code can finish a given screen
 * or all of them. The list holds strong references, so an activity stays reachable until it is
 * popped.
 */
package com.example.enjoylife.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open activities (BaseActivity pushes itself in onCreate) so that one screen can close
 * another, or the app can close them all on exit.
 */
public class ActivityTool {

    private static final List<Activity> activityList = new ArrayList<>();

    public static void pushOneActivity(Activity activity) {
        activityList.add(activity);
    }

    /**
     * Removes the activity and finishes it. Callers may pass a static field that is still null.
     */
    public static void popOneActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        activityList.remove(activity);
        // Also called from onDestroy, where there is nothing left to finish.
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            activity.finish();
        }
    }

    public static void finishAllActivity() {
        // Iterates over a copy because popOneActivity removes from activityList, and removing from
        // the list being looped over would throw ConcurrentModificationException.
        for (Activity activity : new ArrayList<>(activityList)) {
            popOneActivity(activity);
        }
        activityList.clear();
    }
}
