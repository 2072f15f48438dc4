/*
 * Base for presenters that scan for access points and connect to one. It holds the context, the
 * WifiManager, the found WAPIRouter list and the selected SSID for subclasses to fill in.
 * Subclasses supply stop, the target SSID, and setters for three nested callbacks. EnrollCallback
 * reports the routers found, completion, or the name of a failed phase. StateCallback reports a
 * boolean result, and ConnectCallback reports the joined WifiInfo2 with its SSID.
 */
package com.honeywell.hch.swdinstaller.ui.enroll.manager.presenter.callback;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.honeywell.hch.swdinstaller.framework.api.callback.WifiInfo2;
import com.honeywell.hch.swdinstaller.model.enroll.WAPIRouter;

import java.util.ArrayList;

public abstract class WifiEnrollManager  {

    protected Context context;
    protected WifiManager wifiManager;
    protected ArrayList<WAPIRouter> routers = new ArrayList();
    protected String selectedSsid;

    public abstract void setRouterListener(EnrollCallback callback);

    public abstract void setStateCallback(StateCallback callback);

    public abstract void setConnectCallback(ConnectCallback callback);

    public abstract String getTargetSsid();

    public abstract void stop();

    public interface EnrollCallback {
        void onRoutersFound(ArrayList<WAPIRouter> routers);

        void onComplete();

        void onFailure(String phase);
    }

    public interface StateCallback {
        void onResult(boolean success);
    }

    public interface ConnectCallback{
        void onConnected(WifiInfo2 info, String ssid);
    }
}
