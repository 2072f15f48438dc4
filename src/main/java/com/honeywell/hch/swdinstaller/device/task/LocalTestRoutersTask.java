/*
 * Sends one framed request to a device over an open TLS socket and returns the device's single
 * reply as hex text. doInBackground passes the inherited request string to
 * sendDeviceRequestRouters. With a non-empty request it writes a frame and reads one reply; with
 * an empty one it only reads.
 */
package com.honeywell.hch.swdinstaller.device.task;

import android.util.Log;

import com.honeywell.hch.swdinstaller.framework.helper.ByteUtils;
import com.honeywell.hch.swdinstaller.ui.enroll.manager.presenter.callback.ResultListener;
import com.honeywell.mobile.platform.base.tls.TlsSocketWrapper;
import com.honeywell.mobile.platform.base.util.AppLogger;
import com.honeywell.mobile.platform.base.util.HexCodec;
import com.honeywell.mobile.platform.base.util.StringUtils;

import java.io.DataOutputStream;
import java.net.SocketTimeoutException;

import org.json.JSONArray;

public class LocalTestRoutersTask extends requestTask {

    public LocalTestRoutersTask(TlsSocketWrapper tlsSocketWrapper, String request, ResultListener mResultListener) {
        super(tlsSocketWrapper, request, mResultListener);
    }

    private String sendDeviceRequestRouters(String requestStr) {

        JSONArray jsonArray = new JSONArray();
        String response = null;

        if (!StringUtils.isEmpty(requestStr)) {
            // hexToBytes turns each two hex characters into one byte. Example: 0a0b0c becomes 3
            // bytes, so the length field after the pack head carries 3. The short cast limits
            // payloads to 32767 bytes.
            byte[] requestStrBytes = StringUtils.hexToBytes(requestStr);
            // Frame: pack head + 2-byte payload length + payload
            byte[] sendHex = ByteUtils.concat(new byte[][]{mPackHead.getBytes(), HexCodec.shortToBytes((short) requestStrBytes.length), requestStrBytes});
            Log.i("requestStrBytes", StringUtils.toHex(sendHex));

            response = sendSocketRequest(sendHex);

            return response;

        }

        // With no request nothing is written, and the next message the device sends is returned.
        response = sendSocketRequest(null);

        return response;

    }

    @Override
    protected String doInBackground(Object... params) {
        return sendDeviceRequestRouters(mRequest);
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

            // Only the bytes of this one read are returned; a reply split across reads is not
            // reassembled here.
            byte[] response = ByteUtils.readBytes(mSSLSocket.getInputStream());

            String hexResponse = StringUtils.toHex(response);

            return hexResponse;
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
