package com.honeywell.hch.swdinstaller.device.task;

import com.honeywell.hch.swdinstaller.framework.helper.ByteUtils;
import com.honeywell.hch.swdinstaller.ui.enroll.manager.presenter.callback.ResultListener;
import com.honeywell.mobile.platform.base.tls.TlsSocketWrapper;
import com.honeywell.mobile.platform.base.util.AppLogger;
import com.honeywell.mobile.platform.base.util.HexCodec;
import com.honeywell.mobile.platform.base.util.StringUtils;

import java.io.DataOutputStream;
import java.net.SocketTimeoutException;

/**
 * Sends one hex command frame and returns the device's reply as lower-case hex.
 */
public class CommonRequestTask extends requestTask {

    public CommonRequestTask(TlsSocketWrapper tlsSocketWrapper, String request, ResultListener mResultListener) {
        super(tlsSocketWrapper, request, mResultListener);
    }

    @Override
    protected String doInBackground(Object... params) {
        if (StringUtils.isEmpty(mRequest)) {
            return sendSocketRequest(null);
        }
        // Frame: pack head + 2-byte payload length + payload
        byte[] requestBytes = StringUtils.hexToBytes(mRequest);
        return sendSocketRequest(ByteUtils.concat(mPackHead.getBytes(), HexCodec.shortToBytes((short) requestBytes.length), requestBytes));
    }

    /**
     * On timeout this returns "", and on any other error null.
     */
    @Override
    protected String sendSocketRequest(byte[] write_data) {
        DataOutputStream dos = null;
        try {
            if (write_data != null) {
                dos = new DataOutputStream(mSSLSocket.getOutputStream());
                dos.write(write_data);
                dos.flush();
            }
            String response = StringUtils.toHexString(ByteUtils.readBytes(mSSLSocket.getInputStream()));
            AppLogger.log(AppLogger.LogLevel.ERROR, TAG, "sendSocketRequest response:" + response);
            return response;
        } catch (SocketTimeoutException e) {
            AppLogger.log(AppLogger.LogLevel.ERROR, TAG, " SocketTimeoutException e === " + e.toString());
            return "";
        } catch (Exception e) {
            AppLogger.log(AppLogger.LogLevel.ERROR, TAG, " Exception e === " + e.toString());
            return null;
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
