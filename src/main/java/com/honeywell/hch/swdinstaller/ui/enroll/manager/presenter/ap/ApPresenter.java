/*
 * Tracks a Wi-Fi state for the step that connects the phone to a device's access point, and
 * reports the outcome to a ConnectView. The constructor stores the context and view, gets the
 * system WifiManager and a DeviceSkuStore, and only then calls the subclass hook initPresenter.
 * Subclass field initializers have not yet run when that hook is called, so the hook must assign
 * listener itself before connect is used. connect marks the state CONNECTING and calls
 * onConnectDeviceSuccess. Subclasses then report one of two outcomes: goToNextStep (CONFIGURED
 * plus the success callback) or handleConnectResult (the failure code). Every state change goes
 * through onStateChanged, which only records the new WifiState.
 */
package com.honeywell.hch.swdinstaller.ui.enroll.manager.presenter.ap;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.honeywell.hch.swdinstaller.framework.api.callback.WifiInfo2;
import com.honeywell.hch.swdinstaller.framework.helper.DeviceSkuStore;
import com.honeywell.hch.swdinstaller.model.config.DIYInstallationState;
import com.honeywell.hch.swdinstaller.model.enroll.WAPIRouter;
import com.honeywell.hch.swdinstaller.ui.enroll.manager.presenter.callback.WifiEnrollManager;
import com.honeywell.hch.swdinstaller.ui.enroll.manager.presenter.callback.WifiPresenter;
import com.honeywell.hch.swdinstaller.ui.enroll.ui.interfacefile.ConnectView;

/**
 * Connects to a device once the phone is on the device's access point. Subclasses set up the
 * enroll listener that verifies the device; its results reach the ConnectView.
 */
public abstract class ApPresenter extends WifiPresenter {

    protected ConnectView connectView;
    protected WifiEnrollManager listener;
    protected DeviceSkuStore wifiHelper;

    public ApPresenter(Context context, ConnectView view) {
        this.context = context;
        this.view = view;
        this.connectView = view;
        // The WifiManager comes from the application context, so it does not keep the Activity
        // passed as context alive.
        this.wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        this.wifiHelper = new DeviceSkuStore(context);
        // This runs last, so the hook already sees context, view, wifiManager and wifiHelper set.
        initPresenter();
    }

    protected abstract void initPresenter();

    /**
     * The network the phone is on now.
     */
    public abstract String getCurrentSsid();

    /**
     * The phone has joined the device's network: the enroll listener now verifies the device.
     */
    public void onConnectDeviceSuccess() {
        // listener is whatever initPresenter assigned; the base class never sets it.
        listener.stop();
    }

    protected void goToNextStep() {
        onStateChanged(WifiState.CONFIGURED);
        connectView.dealWithConnectDeviceSuccess();
    }

    protected void handleConnectResult(WifiInfo2 wifiInfo) {
        setConnecting(false);
        // The WifiInfo2 response code goes to the view unchanged.
        connectView.dealWithConnectDeviceFailed(wifiInfo.getResponseCode());
    }

    @Override
    public void connect() {
        setConnecting(true);
        onConnectDeviceSuccess();
    }

    @Override
    public void setConnecting(boolean flag) {
        // true maps to CONNECTING and false to CONNECTED, never to a Wi-Fi on or off state.
        onStateChanged(flag ? WifiState.CONNECTING : WifiState.CONNECTED);
    }

    @Override
    public void onStateChanged(WifiState state) {
        wifiState = state;
    }

    /**
     * The router the device is to join, with the password the person typed.
     */
    @Override
    public void onRouterSelected(WAPIRouter router) {
        // The router is kept in the shared DIYInstallationState rather than in this presenter, and
        // getSelectedSsid reads it back from there.
        DIYInstallationState.setWAPIRouter(router);
    }

    @Override
    public String getSelectedSsid() {
        // This returns null until a router has been selected.
        return DIYInstallationState.getWAPIRouter() == null ? null : DIYInstallationState.getWAPIRouter().getSSID();
    }

    @Override
    public void startScan() {
        onStateChanged(WifiState.SCANNING);
        wifiManager.startScan();
    }

    @Override
    public void stopScan() {
        // Only the recorded state changes here; nothing is sent to the WifiManager.
        onStateChanged(WifiState.WIFI_ON);
    }

    @Override
    public void setEnabled(boolean flag) {
        wifiManager.setWifiEnabled(flag);
        onStateChanged(flag ? WifiState.WIFI_ON : WifiState.WIFI_OFF);
    }

    @Override
    public void disconnect() {
        wifiManager.disconnect();
    }

    @Override
    public void refresh() {
        onWifiChanged();
    }

    @Override
    public void onWifiChanged() {
        // ready is true only when the current SSID is non-empty.
        ready = !getCurrentSsid().isEmpty();
    }

    @Override
    public void dispose() {
        reset();
    }

    @Override
    protected void reset() {
        // dispose resets the presenter to Wi-Fi off and not ready.
        wifiState = WifiState.WIFI_OFF;
        ready = false;
    }
}
