/*
 * Application class that sets up the platform at process start and keeps process-wide state.
 * onCreate stores the instance for getInstance and registers the home, HPlus and H5 HTTP handlers.
 * It then turns logging off, starts log storage, registers activity lifecycle callbacks and
 * installs the session cookie interceptors into HttpConfig. Static fields hold the current
 * ProjectModel, and addActivity and removeActivity keep both ActivityStack lists in step.
 */
package com.honeywell.hch.swdinstaller;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;

import com.honeywell.hch.swdinstaller.framework.helper.ActivityStack;
import com.honeywell.hch.swdinstaller.framework.http.SessionCookieRequestInterceptor;
import com.honeywell.hch.swdinstaller.framework.http.SessionCookieResponseInterceptor;
import com.honeywell.hch.swdinstaller.model.device.ProjectModel;
import com.honeywell.mobile.platform.base.LibApplication;
import com.honeywell.mobile.platform.base.util.AppLogger;
import com.honeywell.mobile.platform.base.manager.AppActivityLifecycle;
import com.honeywell.mobile.platform.http.H5HttpRequestHandler;
import com.honeywell.mobile.platform.http.HttpConfig;
import com.honeywell.mobile.platform.log.LogStorageManager;
import com.honeywell.platform.connector.HomeConnector;
import com.honeywell.platform.connector.HPlusConnector;

public class InstallerApplication extends LibApplication {
    private AppActivityLifecycle mAppActivityLifecycle;
    private static InstallerApplication mApplication;
    private static ProjectModel currentProject;
    public static boolean isDebug = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that setup code reached from the following calls can get this object from
        // getInstance; before onCreate, getInstance returns null.
        mApplication = this;
        StartupHelper.prepare();
        initInstance();
        AppLogger.setLoggingEnabled(false);
        LogStorageManager.init(this);
        mAppActivityLifecycle = new AppActivityLifecycle();
        registerActivityLifecycleCallbacks(mAppActivityLifecycle);
        // The request interceptor goes in as a network interceptor and the response interceptor as
        // an ordinary one.
        HttpConfig.setNetworkInterceptor(new SessionCookieRequestInterceptor());
        HttpConfig.setInterceptor(new SessionCookieResponseInterceptor());
    }

    public static InstallerApplication getInstance() {
        return mApplication;
    }

    private void initInstance(){
        HomeConnector.getInstance().register();
        HPlusConnector.getInstance(this).register();
        H5HttpRequestHandler.register();
    }

    /**
     * 退出应用
     */
    public void exit() {
        NotificationManager notificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }

    public void addActivity(Activity activity) {
        ActivityStack.allActivities.add(activity);
        ActivityStack.activeActivities.add(activity);
    }

    public void removeActivity(Activity activity) {
        ActivityStack.allActivities.remove(activity);
        ActivityStack.activeActivities.remove(activity);
    }

    /**
     * Creates an empty ProjectModel on demand, so callers never get null. After resetProject or
     * setCurrentProject(null), the next call builds a fresh one.
     */
    public static ProjectModel getCurrentProject() {
        if (currentProject == null) {
            currentProject = new ProjectModel();
        }
        return currentProject;
    }

    public static void setCurrentProject(ProjectModel project) {
        currentProject = project;
    }

    public static void resetProject() { currentProject = null;}
}
