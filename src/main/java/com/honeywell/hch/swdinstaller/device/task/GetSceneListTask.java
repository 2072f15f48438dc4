/*
 * Collects, page by page, the scene list a device pushes over an open TLS socket. doInBackground
 * runs sendGetSceneListTask, which keeps reading with sendSocketRequest without sending anything
 * and keeps each page whose command field is 020a. It returns the hex text of every kept page in a
 * JSON array, or [] if none arrived.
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

public class GetSceneListTask extends requestTask {

    public GetSceneListTask(TlsSocketWrapper tlsSocketWrapper, ResultListener mResultListener) {
        super(tlsSocketWrapper, "", mResultListener);
    }

    /**
     * The loop ends on an empty read, on the last page, or on the fourth reply with another
     * command; each pass waits 500 ms before the next read.
     */
    private String sendGetSceneListTask() {
        JSONArray jsonArray = new JSONArray();
        int i = 0;
        while (true) {
            String response = sendSocketRequest(null);
            AppLogger.log(AppLogger.LogLevel.ERROR, TAG, " response: " + response);
            if (StringUtils.isEmpty(response)) {
                break;
            }
            // At least 68 hex characters (34 bytes) are needed so that offsets 32 and 33 exist;
            // characters 46 to 49 are the command code in bytes 23 and 24.
            if (response.length() >= 68 && response.substring(46, 50).equals("020a")) {
                byte[] responses = StringUtils.hexToBytes(response);
                byte totalNum = HexCodec.bytesToByte(responses, 32);
                byte curPage = HexCodec.bytesToByte(responses, 33);
                AppLogger.log(AppLogger.LogLevel.ERROR, TAG, "totalNum:" + totalNum);
                AppLogger.log(AppLogger.LogLevel.ERROR, TAG, "curPage:" + curPage);
                if (totalNum > 0) {
                    jsonArray.put(response);
                }
                // Example: with totalNum 3, the pages with curPage 1, 2 and 3 are added and the
                // loop stops after page 3; totalNum 0 stops at once with nothing added.
                if (totalNum == 0 || totalNum == curPage) {
                    break;
                }
            } else {
                // i counts replies with another command: three are skipped, and the fourth ends
                // the loop.
                if (i >= 3) {
                    break;
                }
                i++;
            }
            try {
                Thread.sleep(500L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return jsonArray.toString();
    }

    @Override
    protected String doInBackground(Object... params) {
        return sendGetSceneListTask();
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
            AppLogger.log(AppLogger.LogLevel.ERROR, TAG, "sendSocketRequest response:" + hexResponse);
            return hexResponse;
        } catch (SocketTimeoutException e) {
            AppLogger.log(AppLogger.LogLevel.ERROR, TAG, " SocketTimeoutException e === " + e.toString());
            return "";
        } catch (Exception e) {
            // Failures other than a timeout yield null rather than an empty string.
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
