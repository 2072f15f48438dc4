/*
 * Asks a device for its paired devices and routers over an open TLS socket and gathers the paged
 * answer. doInBackground passes the inherited request to sendGetPairedDevicesRouters. That method
 * sends the request framed, or only reads when the request is empty. It then checks whether the
 * first reply carries the 010a marker and, if so, keeps reading pages marked 010b until the last
 * one. The result is a JSON array of the kept pages' hex text. It is [] when the first reply is
 * empty, lacks the marker, or no page reports a nonzero total.
 */
package com.honeywell.hch.swdinstaller.device.task;

import android.text.TextUtils;

import com.honeywell.hch.swdinstaller.framework.helper.ByteUtils;
import com.honeywell.hch.swdinstaller.ui.enroll.manager.presenter.callback.ResultListener;
import com.honeywell.mobile.platform.base.tls.TlsSocketWrapper;
import com.honeywell.mobile.platform.base.util.AppLogger;
import com.honeywell.mobile.platform.base.util.HexCodec;
import com.honeywell.mobile.platform.base.util.StringUtils;

import java.io.DataOutputStream;
import java.net.SocketTimeoutException;

import org.json.JSONArray;

public class RequestPairedDeviceRoutersTask extends requestTask {

    public RequestPairedDeviceRoutersTask(TlsSocketWrapper tlsSocketWrapper, String request, ResultListener mResultListener) {
        super(tlsSocketWrapper, request, mResultListener);
    }

    private String sendGetPairedDevicesRouters(String requestStr) {

        JSONArray jsonArray = new JSONArray();
        AppLogger.log(AppLogger.LogLevel.ERROR, TAG, "sendSocketRequest " + mRequest);
        String response = null;

        if (!StringUtils.isEmpty(requestStr)) {
            // The frame is the pack head, a two-byte payload length, then the payload, which
            // hexToBytes decodes at two characters per byte.
            byte[] requestStrBytes = StringUtils.hexToBytes(requestStr);
            byte[] sendStrBytes = ByteUtils.concat(new byte[][]{mPackHead.getBytes(), HexCodec.shortToBytes((short) requestStrBytes.length), requestStrBytes});
            response = sendSocketRequest(sendStrBytes);
        } else {
            response = sendSocketRequest(null);
        }

        // TextUtils.isEmpty is true for both null and an empty string, so a failed first read
        // skips paging and yields [].
        if (!TextUtils.isEmpty(response)) {

            AppLogger.log(AppLogger.LogLevel.ERROR, TAG, " response: " + response);
            byte[] responseBytes = StringUtils.hexToBytes(response);
            // The bytes that ByteUtils.copyOfRange takes from three bytes before the end are
            // compared as hex with 010a; only a match enters the paging loop.
            byte[] endBytes = ByteUtils.copyOfRange(responseBytes, responseBytes.length - 3, 2);

            if ("010a".equals(StringUtils.toHexString(endBytes))) {
                // Read paged results until the last page arrives
                for (; ; ) {
                    // No further request is written; each pass reads whatever the device sends
                    // next.
                    String pageResponse = sendSocketRequest(null);
                    AppLogger.log(AppLogger.LogLevel.ERROR, TAG, " response: " + pageResponse);
                    if (StringUtils.isEmpty(pageResponse)) {
                        break;
                    }
                    byte[] pageBytes = StringUtils.hexToBytes(pageResponse);
                    // 50 hex characters are the fewest that make substring(46, 50), the command
                    // code in bytes 23 and 24, valid. Shorter replies and other command codes are
                    // skipped and the loop reads again, so it ends only on an empty read or the
                    // last page.
                    if(pageResponse.length() >= 50){
                        String cmd = pageResponse.substring(46, 50);

                        String version  = pageResponse.substring(10, 12);
                        StringUtils.hexToBytes(response);
                        if ((cmd.equals("010b"))) {
                            // The total page count and current page are read at byte offsets 25
                            // and 27. Example: a total of 2 keeps pages 1 and 2 and stops after
                            // page 2, while a total of 0 stops with nothing kept.
                            byte totalNum = HexCodec.bytesToByte(pageBytes, 25);
                            byte curPage = HexCodec.bytesToByte(pageBytes, 27);
                            AppLogger.log(AppLogger.LogLevel.ERROR,TAG,"totalNum:" + totalNum);
                            AppLogger.log(AppLogger.LogLevel.ERROR,TAG,"curPage:" + curPage);
                            if(totalNum > 0){
                                jsonArray.put(pageResponse);
                            }

                            if(totalNum == 0 || totalNum == curPage){
                                break;
                            }
                        }
                    }

                    try {
                        Thread.sleep(500L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return jsonArray.toString();

    }

    @Override
    protected String doInBackground(Object... params) {
        return sendGetPairedDevicesRouters(mRequest);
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

            byte[] responseBytes = ByteUtils.readBytes(mSSLSocket.getInputStream());

            String response = StringUtils.toHexString(responseBytes);

            AppLogger.log(AppLogger.LogLevel.ERROR,"RequestPairedDeviceRoutersTask","sendSocketRequest response:" + response);

            return response;
        } catch (SocketTimeoutException e) {
            // A timeout gives an empty string and other failures give null.
            AppLogger.log(AppLogger.LogLevel.ERROR, TAG, "RequestPairedDeviceRoutersTask SocketTimeoutException e === " + e.toString());
            return "";
        } catch (Exception e) {
            AppLogger.log(AppLogger.LogLevel.ERROR, TAG, "RequestPairedDeviceRoutersTask Exception e === " + e.toString());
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
