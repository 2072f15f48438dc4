package com.honeywell.hch.swdinstaller.ui.enroll.manager.presenter.callback;

import com.honeywell.hch.swdinstaller.ui.enroll.ui.interfacefile.ApView;
import com.honeywell.hch.swdinstaller.ui.enroll.ui.interfacefile.ConnectView2;

/**
 * Holds the target network's mac, ssid, password and security type for an enrollment run begun by
 * start and ended by stop.
 */
public abstract class EnrollPresenter {

    protected String mac;
    protected String ssid;
    protected String password;
    protected String securityType;

    protected ApView view;

    protected ConnectView2 callback;

    public abstract void start();

    public abstract void stop();

}
