/*
 * Plugs a Wifi20EnrollDeviceManager into the shared ApPresenter flow as its listener.
 * initPresenter builds the manager and wires up two callbacks: a state result moves the flow to
 * the next step, and a connect result is passed to handleConnectResult. The current SSID is read
 * from the inherited Wi-Fi helper.
 */
package com.honeywell.hch.swdinstaller.ui.enroll.manager.presenter.ap.wifi20;

import android.content.Context;

import com.honeywell.hch.swdinstaller.framework.api.callback.WifiInfo2;
import com.honeywell.hch.swdinstaller.ui.enroll.manager.presenter.ap.ApPresenter;
import com.honeywell.hch.swdinstaller.ui.enroll.manager.presenter.callback.WifiEnrollManager;
import com.honeywell.hch.swdinstaller.ui.enroll.ui.interfacefile.ConnectView;
import com.honeywell.mobile.platform.base.util.AppLogger;

public class ApWifi20ConnectDevicePresenter extends ApPresenter {

    public ApWifi20ConnectDevicePresenter(Context context, ConnectView view) {
        super(context, view);
    }

    @Override
    protected void initPresenter() {
        AppLogger.log(AppLogger.LogLevel.DEBUG, "ApWifi20ConnectDevicePresenter", "initPresenter");
        listener = new Wifi20EnrollDeviceManager();
        listener.setStateCallback(new WifiEnrollManager.StateCallback() {
            @Override
            public void onResult(boolean needAuth) {
                // needAuth is not looked at, so every state result moves the flow to the next
                // step.
                goToNextStep();
            }
        });
        listener.setConnectCallback(new WifiEnrollManager.ConnectCallback() {
            @Override
            public void onConnected(WifiInfo2 wifiInfo, String mac) {
                // The mac argument is dropped; the manager shown passes null for it anyway. Only
                // the WifiInfo2 and its response code go on.
                handleConnectResult(wifiInfo);
            }
        });
    }

    @Override
    public String getCurrentSsid() {
        return wifiHelper.getCurrentWifi().getSsid();
    }
}
