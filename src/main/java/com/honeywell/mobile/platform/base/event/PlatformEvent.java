/*
 * Holds an event name and its Bundle payload, both set once in the constructor;
 * ActivityLifecycleHelper.postMessage creates and posts these.
 */
package com.honeywell.mobile.platform.base.event;

import android.os.Bundle;

public class PlatformEvent {

    private String eventName;

    private Bundle bundle;

    public PlatformEvent(String eventName, Bundle bundle) {
        this.eventName = eventName;
        this.bundle = bundle;
    }

    public String getEventName() {
        return eventName;
    }

    public Bundle getBundle() {
        return bundle;
    }
}
