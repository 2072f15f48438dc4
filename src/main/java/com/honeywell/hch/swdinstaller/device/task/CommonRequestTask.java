package com.honeywell.hch.swdinstaller.device.task;

import com.honeywell.hch.swdinstaller.ui.enroll.manager.presenter.callback.ResultListener;
import com.honeywell.mobile.platform.base.tls.TlsSocketWrapper;

/**
 * Sends one hex command frame and returns the device's reply as lower-case hex: "" on timeout,
 * null on any other error. The framing and reading are UnDiscoveryDeviceRoutersTask's.
 */
public class CommonRequestTask extends UnDiscoveryDeviceRoutersTask {

    public CommonRequestTask(TlsSocketWrapper tlsSocketWrapper, String request, ResultListener mResultListener) {
        super(tlsSocketWrapper, request, mResultListener);
    }
}
