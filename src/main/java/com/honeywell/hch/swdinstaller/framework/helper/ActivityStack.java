/*
 * Keeps two static lists of activities that callers fill in and can finish in bulk. Each finished
 * activity is taken out of both lists.
 */
package com.honeywell.hch.swdinstaller.framework.helper;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ActivityStack {
    public static List<Activity> allActivities = new ArrayList<Activity>();
    public static List<Activity> activeActivities = new ArrayList<Activity>();

    public static void finishAll() {
        for (Iterator<Activity> it = activeActivities.iterator(); it.hasNext();) {
            Activity activity = it.next();
            // Removing through the iterator lets the loop change the list it walks without a
            // ConcurrentModificationException.
            it.remove();
            allActivities.remove(activity);
            activity.finish();
        }
    }

    /**
     * Finishes every active activity that comes after the one with the given class name.
     */
    public static void finishAllExcept(String activityName) {
        boolean foundActivity = false;
        for (Iterator<Activity> it = activeActivities.iterator(); it.hasNext();) {
            Activity activity = it.next();
            // The match is on the fully qualified class name, and only later entries in list order
            // are finished. The matched activity and the ones before it stay. If no name matches,
            // nothing is finished.
            if (activity.getClass().getName().equals(activityName)) {
                foundActivity = true;
                continue;
            }
            if (foundActivity) {
                it.remove();
                allActivities.remove(activity);
                activity.finish();
            }
        }
    }
}
