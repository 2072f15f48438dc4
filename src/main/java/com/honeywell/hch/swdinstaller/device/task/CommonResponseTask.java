package com.honeywell.hch.swdinstaller.device.task;

import com.honeywell.hch.swdinstaller.ui.enroll.manager.presenter.callback.ResultListener;
import com.honeywell.mobile.platform.base.tls.TlsSocketWrapper;

/**
 * Writes nothing and reads the next frame the device sends on its own, such as a status report
 * after a command; the request is the command code awaited. The reply comes back as lower-case
 * hex: "" on timeout, null on any other error.
 */
public class CommonResponseTask extends CommonRequestTask {

    public CommonResponseTask(TlsSocketWrapper tlsSocketWrapper, String request, ResultListener mResultListener) {
        super(tlsSocketWrapper, request, mResultListener);
    }

    @Override
    protected String doInBackground(Object... params) {
        return sendSocketRequest(null);
    }
}
