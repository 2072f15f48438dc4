/*
 * Static wrappers around the default EventBus instance: objects subscribe and unsubscribe through
 * register and unregister, and any object, or a PlatformEvent built from a name and a Bundle, is
 * posted to the current subscribers.
 */
package com.honeywell.mobile.platform.base.event;

import android.os.Bundle;

import org.greenrobot.eventbus.EventBus;

public class ActivityLifecycleHelper {
    private static final String className = ActivityLifecycleHelper.class.getCanonicalName();

    private ActivityLifecycleHelper() {

    }

    /**
     * Registe Activity or Fragement
     *
     * @param context
     */
    public static void register(Object context) {
        // The isRegistered check makes a repeated register call for the same object a no-op
        // instead of registering it twice.
        if (!EventBus.getDefault().isRegistered(context)) {
            EventBus.getDefault().register(context);
        }
    }


    /**
     * Unregiste Activity or Fragement
     *
     * @param context
     */
    public static void unregister(Object context) {
        EventBus.getDefault().unregister(context);
    }

    /**
     * Post Object
     *
     * @param object
     */
    public static void post(Object object) {
        EventBus.getDefault().post(object);
    }


    /**
     * Wraps the name and Bundle in a PlatformEvent so subscribers of that type can tell events
     * apart by getEventName.
     */
    public static void postMessage(String eventName, Bundle bundle) {
        PlatformEvent event = new PlatformEvent(eventName, bundle);
        EventBus.getDefault().post(event);
    }
}
