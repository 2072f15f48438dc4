/*
 * Connects an ApView to an ApScanPresenter built on the application context, and registers the
 * scanner's state and connect callbacks when constructed. checkInternet tells the view that the
 * device has reached the internet only when DIYInstallationState reports the device as not already
 * enrolled.
 */
package com.honeywell.hch.swdinstaller.ui.enroll.manager.presenter.ap;

import com.honeywell.hch.swdinstaller.framework.api.callback.NetworkCallback;
import com.honeywell.hch.swdinstaller.framework.api.callback.WifiInfo2;
import com.honeywell.hch.swdinstaller.ui.enroll.manager.presenter.callback.EnrollPresenter;
import com.honeywell.hch.swdinstaller.ui.enroll.manager.presenter.callback.WifiEnrollManager;
import com.honeywell.hch.swdinstaller.ui.enroll.ui.interfacefile.ApView;
import com.honeywell.hch.swdinstaller.model.config.DIYInstallationState;
import com.honeywell.mobile.platform.base.LibApplication;

public class ApEnrollPresenter extends EnrollPresenter {
    /**
     * The view lives in view2; the view field inherited from EnrollPresenter is not assigned here.
     */
    protected ApView view2;
    protected ApScanPresenter scanner;

    public ApEnrollPresenter(ApView view) {
        this.view2 = view;

        // The scanner must exist before registerListeners runs, since that method calls setters on
        // it.
        this.scanner = new ApScanPresenter(LibApplication.getContext());
        registerListeners();
    }


    private void registerListeners() {
        this.scanner.setStateCallback(new WifiEnrollManager.StateCallback() {
            public void onResult(boolean state) {
            }
        });
        this.scanner.setConnectCallback(new WifiEnrollManager.ConnectCallback() {
            public void onConnected(WifiInfo2 info, String token) {
            }
        });
    }


    NetworkCallback listener = new NetworkCallback() {};

    protected void checkInternet() {
        if (!DIYInstallationState.getIsDeviceAlreadyEnrolled()) {
            this.view2.deviceHasConnectToInternet();
        }

    }

    public void start() {
    }

    public void stop() {
    }
}
