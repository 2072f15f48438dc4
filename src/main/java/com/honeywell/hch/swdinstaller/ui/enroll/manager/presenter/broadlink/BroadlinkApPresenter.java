/*
 * Connect-device presenter for Broadlink devices that wires up no listener: initPresenter is
 * empty, the SSID comes from the inherited Wi-Fi helper, and a successful connection goes straight
 * to the view.
 */
package com.honeywell.hch.swdinstaller.ui.enroll.manager.presenter.broadlink;

import android.content.Context;

import com.honeywell.hch.swdinstaller.ui.enroll.manager.presenter.ap.ApPresenter;
import com.honeywell.hch.swdinstaller.ui.enroll.ui.interfacefile.ConnectView;

public class BroadlinkApPresenter extends ApPresenter {

    public BroadlinkApPresenter(Context context, ConnectView view) {
        super(context, view);
    }

    @Override
    protected void initPresenter() {
    }

    @Override
    public String getCurrentSsid() {
        return wifiHelper.getCurrentWifi().getSsid();
    }

    @Override
    public void onConnectDeviceSuccess() {
        connectView.dealWithConnectDeviceSuccess();
    }
}
