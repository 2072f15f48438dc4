/*
 * Sends an optional framed request to a device over an open TLS socket and returns its single
 * reply as hex text. doInBackground hands the inherited request string to
 * sendDiscoveryRequestRouters. A non-empty request is framed and written before the read; an empty
 * one only waits for the device's next message.
 */
package com.honeywell.hch.swdinstaller.device.task;

import com.honeywell.hch.swdinstaller.framework.helper.ByteUtils;
import com.honeywell.hch.swdinstaller.ui.enroll.manager.presenter.callback.ResultListener;
import com.honeywell.mobile.platform.base.tls.TlsSocketWrapper;
import com.honeywell.mobile.platform.base.util.AppLogger;
import com.honeywell.mobile.platform.base.util.HexCodec;
import com.honeywell.mobile.platform.base.util.StringUtils;

import java.io.DataOutputStream;
import java.net.SocketTimeoutException;

import org.json.JSONArray;

public class UnDiscoveryDeviceRoutersTask extends requestTask{

    public UnDiscoveryDeviceRoutersTask(TlsSocketWrapper tlsSocketWrapper, String request, ResultListener mResultListener) {
        super(tlsSocketWrapper, request, mResultListener);
    }

    private String sendDiscoveryRequestRouters(String requestStr) {

        JSONArray jsonArray = new JSONArray();
        String response = null;

        if (!StringUtils.isEmpty(requestStr)) {
            // Frame layout: the pack head bytes, the payload length as a two-byte short, then the
            // payload decoded from hex at two characters per byte. Example: request 0102 gives a
            // 2-byte payload and a length of 2.
            byte[] requestStrBytes = StringUtils.hexToBytes(requestStr);
            byte[] sendHex = ByteUtils.concat(new byte[][]{mPackHead.getBytes(), HexCodec.shortToBytes((short)requestStrBytes.length), requestStrBytes});
            response = sendSocketRequest(sendHex);
        }else{
            // Nothing is written here, so the reply is whatever the device sends next, or empty on
            // timeout.
            response = sendSocketRequest(null);

            return response;
        }

        return response;

    }

    @Override
    protected String doInBackground(Object... params) {
        return sendDiscoveryRequestRouters(mRequest);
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
            String hexResponse = StringUtils.toHex(response);
            AppLogger.log(AppLogger.LogLevel.ERROR,TAG, " response:" + hexResponse);
            return hexResponse;
        } catch (SocketTimeoutException e) {
            AppLogger.log(AppLogger.LogLevel.ERROR, TAG, " SocketTimeoutException e === " + e.toString());
            return "";
        } catch (Exception e) {
            // A timeout yields an empty string and other failures null, so a caller can tell them
            // apart.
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
