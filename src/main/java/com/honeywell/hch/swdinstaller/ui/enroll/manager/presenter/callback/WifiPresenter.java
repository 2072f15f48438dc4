/*
 * Abstract base for a Wi-Fi selection presenter that drives a ConnectView. It keeps scan results,
 * the chosen result and its index, and a WifiState that starts at WIFI_OFF. Subclasses implement
 * scanning, connecting, disconnecting, refreshing, resetting and disposal. They react to changes
 * through onStateChanged and onWifiChanged, and handle a chosen WAPIRouter in onRouterSelected.
 */
package com.honeywell.hch.swdinstaller.ui.enroll.manager.presenter.callback;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.honeywell.hch.swdinstaller.model.enroll.WAPIRouter;
import com.honeywell.hch.swdinstaller.ui.enroll.manager.SmartLinkUiManager;
import com.honeywell.hch.swdinstaller.ui.enroll.ui.interfacefile.ConnectView;

import java.util.ArrayList;

public abstract class WifiPresenter {
    /**
     * The constants are declared in order from WIFI_OFF to CONFIGURED, so comparisons of ordinal
     * values follow that order.
     */
    public enum WifiState {
        WIFI_OFF, WIFI_ON, SCANNING, RESCAN,
        NO_STAT_NETWORKS, MULTIPLE_STAT_NETWORKS,
        STAT_NETWORK_SELECTED, CONNECTING, CONNECTED, CONFIGURED
    }

    protected Context context;
    protected ConnectView view;
    protected WifiManager wifiManager;
    protected ArrayList<ScanResult> scanResults = new ArrayList();
    protected WifiState wifiState = WifiState.WIFI_OFF;
    /**
     * The manager and both providers start null; subclasses are expected to assign them before
     * use.
     */
    protected WifiEnrollManager manager;
    protected SmartLinkUiManager infoProvider;
    protected ProductInfoProvider productInfoProvider;
    protected ScanResult selectedResult;
    /**
     * The index starts at 0, and autoConnect and ready start false, until a subclass changes them.
     */
    protected int selectedIndex = 0;
    protected boolean autoConnect = false;
    protected boolean ready = false;

    public abstract void startScan();

    public abstract void setEnabled(boolean flag);

    public abstract void stopScan();

    public abstract void connect();

    public abstract void disconnect();

    public abstract void refresh();

    public abstract void onStateChanged(WifiState state);

    public abstract void onWifiChanged();

    public abstract void dispose();

    public abstract void onRouterSelected(WAPIRouter router);

    public abstract String getSelectedSsid();

    public abstract void setConnecting(boolean flag);

    protected abstract void reset();

}
