/*
 * Tracks activities through Android lifecycle callbacks once an instance is registered with the
 * Application. It keeps static counters, a list of created activities and the most recently
 * resumed activity. Because all of this state is static, the query methods can be called from
 * anywhere without holding the callback instance. Visibility and foreground status come from
 * comparing how many start/stop and resume/pause events have been counted.
 */
package com.honeywell.mobile.platform.base.manager;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class AppActivityLifecycle implements Application.ActivityLifecycleCallbacks
{
    /**
     * The counters only ever grow. Status is read by comparing pairs of them, so one started
     * activity with none stopped (1 > 0) counts as visible.
     */
    private static int resumed;
    private static int paused;
    private static int started;
    private static int stopped;

    /**
     * Activities in creation order, each removed again when it is destroyed.
     */
    private static List<Activity> mActivityList = new ArrayList<>();
    /**
     * The last resumed activity, set back to null when that same activity is destroyed.
     */
    private static Activity mCurrentActivity = null;

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle)
    {
        mActivityList.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity)
    {
        mActivityList.remove(activity);
        // The current reference is dropped only if it is the activity being destroyed, so a newer
        // resumed activity stays current.
        clearReferences(activity);
    }

    @Override
    public void onActivityResumed(Activity activity)
    {
        ++resumed;
        setCurrentActivity(activity);
    }

    @Override
    public void onActivityPaused(Activity activity)
    {
        ++paused;
    }

    @Override
    public void onActivityStarted(Activity activity)
    {
        ++started;
    }

    @Override
    public void onActivityStopped(Activity activity)
    {
        ++stopped;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle)
    {
        // no implementation needed
    }


    public static boolean isApplicationVisible()
    {
        // Example: two starts and one stop give 2 > 1, so at least one activity is still started.
        return started > stopped;
    }

    public static boolean isApplicationAlive(Context context, Class<?> cls)
    {
        boolean result = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks at up to 100 running tasks.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo runningTaskInfo : tasks)
        {
            // Uses a substring match on full class names, checking both the top and the base
            // activity of each task; any single match makes the result true.
            if (runningTaskInfo.topActivity.getClassName().contains(cls.getName()) ||
                    runningTaskInfo.baseActivity.getClassName().contains(cls.getName()))
            {
                result = true;
            }
        }
        return result;
    }

    public static boolean isApplicationInForeground()
    {
        // Example: three resumes and three pauses give 3 > 3, which is false, so no activity is
        // currently resumed.
        return resumed > paused;
    }

    public static Activity getCurrentActivity()
    {
        return mCurrentActivity;
    }

    public static void setCurrentActivity(Activity activity)
    {
        mCurrentActivity = activity;
    }

    private static void clearReferences(Activity activity)
    {
        Activity currActivity = getCurrentActivity();
        // The null check avoids calling equals on an empty current slot.
        if (currActivity != null && currActivity.equals(activity))
        {
            setCurrentActivity(null);
        }
    }
}
