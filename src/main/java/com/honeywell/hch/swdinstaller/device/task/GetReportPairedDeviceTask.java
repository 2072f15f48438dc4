/*
 * Waits on an open TLS socket for the device's paired-device report and sends nothing itself.
 * doInBackground runs sendReportPairedDevices, which polls sendSocketRequest with no payload up to
 * three times, one second apart. It returns the first hex reply whose command field reads 0101, or
 * an empty string if none arrives.
 */
package com.honeywell.hch.swdinstaller.device.task;

import com.honeywell.hch.swdinstaller.framework.helper.ByteUtils;
import com.honeywell.hch.swdinstaller.ui.enroll.manager.presenter.callback.ResultListener;
import com.honeywell.mobile.platform.base.tls.TlsSocketWrapper;
import com.honeywell.mobile.platform.base.util.AppLogger;
import com.honeywell.mobile.platform.base.util.StringUtils;

import java.io.DataOutputStream;
import java.net.SocketTimeoutException;

public class GetReportPairedDeviceTask extends requestTask {

    public GetReportPairedDeviceTask(TlsSocketWrapper tlsSocketWrapper, ResultListener mResultListener) {
        super(tlsSocketWrapper, null, mResultListener);
    }

    /**
     * Each reply is hex text with two characters per byte, so substring(46, 50) is the command
     * code held in bytes 23 and 24. Trace: the reads at i = 0 and i = 1 fail and each sleeps; the
     * read at i = 2 fails and the method returns an empty string, which makes three reads and two
     * pauses in all.
     */
    private String sendReportPairedDevices() {

        String response;
        int i = 0;
        while (true) {
            response = sendSocketRequest(null);
            AppLogger.log(AppLogger.LogLevel.ERROR, TAG, "response: " + response);
            if (response != null && response.length() > 50) {
                AppLogger.log(AppLogger.LogLevel.ERROR, TAG, "cmd length:" + response.length());
                AppLogger.log(AppLogger.LogLevel.ERROR, TAG, "cmd:" + response.substring(46, 50));
            }
            // A reply counts only at 80 or more hex characters (40 bytes); null, empty or shorter
            // replies are retried.
            if (response != null && !StringUtils.isEmpty(response) && response.length() >= 80 && response.substring(46, 50).equals("0101")) {
                break;
            }
            if (i >= 2) {
                return "";
            }
            i += 1;
            try {
                Thread.sleep(1000L);
            } catch (Exception ex) {
                // Thread.interrupted() clears the interrupt flag, so an interrupted sleep just
                // moves on to the next read.
                Thread.interrupted();
            }
        }
        return response;
    }

    @Override
    protected String doInBackground(Object... params) {
        return sendReportPairedDevices();
    }

    @Override
    protected String sendSocketRequest(byte[] write_data) {
        DataOutputStream dos = null;
        try {
            // Send the request data (if any), then read the device's response
            if (write_data != null) {
                dos = new DataOutputStream(mSSLSocket.getOutputStream());
                dos.write(write_data);
                dos.flush();
            }
            byte[] response = ByteUtils.readBytes(mSSLSocket.getInputStream());
            String hexResponse = StringUtils.toHexString(response);
            AppLogger.log(AppLogger.LogLevel.ERROR, TAG, " response:" + hexResponse);
            return hexResponse;
        } catch (SocketTimeoutException e) {
            AppLogger.log(AppLogger.LogLevel.ERROR, TAG, " SocketTimeoutException e === " + e.toString());
            return "";
        } catch (Exception e) {
            AppLogger.log(AppLogger.LogLevel.ERROR, TAG, " Exception e === " + e.toString());
            return "";
        } finally {
            try {
                if (dos != null) {
                    dos.close();
                }
            } catch (Exception e) {
            }
        }
    }
}
