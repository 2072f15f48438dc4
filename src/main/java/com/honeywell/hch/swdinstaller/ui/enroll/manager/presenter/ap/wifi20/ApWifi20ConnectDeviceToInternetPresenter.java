/*
 * Presenter for the step that puts the device on the home network, with a
 * Wifi20EnrollDeviceManager as its inherited scanner. start does nothing, and stop disconnects the
 * EnrollmentWifi20Client instance.
 */
package com.honeywell.hch.swdinstaller.ui.enroll.manager.presenter.ap.wifi20;

import com.honeywell.hch.swdinstaller.ui.enroll.manager.ap.EnrollmentWifi20Client;
import com.honeywell.hch.swdinstaller.ui.enroll.manager.presenter.ap.ApEnrollPresenter;
import com.honeywell.hch.swdinstaller.ui.enroll.ui.interfacefile.ApView;

public class ApWifi20ConnectDeviceToInternetPresenter extends ApEnrollPresenter {

    private static String TAG = "ApWifi20ConnectDeviceToInternetPresenter";

    public ApWifi20ConnectDeviceToInternetPresenter(ApView view) {
        super(view);
        this.scanner = new Wifi20EnrollDeviceManager();
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
        // The manager gets its client field from the same getInstance call, so this disconnects
        // the client that the manager uses too.
        EnrollmentWifi20Client.getInstance().disconnect();
    }
}
