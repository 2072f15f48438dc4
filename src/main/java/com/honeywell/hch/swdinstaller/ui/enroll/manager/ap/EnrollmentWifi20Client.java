/*
 * Runs the app side of a device enrollment link. connectDevice opens a TLS socket to a host and
 * port set by system properties, takes a device id from the server certificate's CN during the
 * handshake, reads a random challenge, and answers with a SHA-256 digest of the challenge and id.
 * The socket is then kept in secureSocket and shared by the request methods, each of which hands
 * it to an async task with a JSON request and a ResultListener. Outgoing requests are framed as a
 * 4-byte head, a 2-byte length and the JSON body, and requestRoutersTask joins router lists that
 * arrive in several parts. The nested enum maps numeric Wi-Fi security codes.
 */
package com.honeywell.hch.swdinstaller.ui.enroll.manager.ap;

import android.util.Log;

import com.honeywell.hch.swdinstaller.device.task.CommonRequestTask;
import com.honeywell.hch.swdinstaller.device.task.CommonResponseTask;
import com.honeywell.hch.swdinstaller.device.task.LocalTestRoutersTask;
import com.honeywell.hch.swdinstaller.device.task.GetReportPairedDeviceTask;
import com.honeywell.hch.swdinstaller.device.task.GetSceneListTask;
import com.honeywell.hch.swdinstaller.device.task.RequestPairedDeviceRoutersTask;
import com.honeywell.hch.swdinstaller.device.task.UnDiscoveryDeviceRoutersTask;
import com.honeywell.hch.swdinstaller.device.task.requestTask;
import com.honeywell.hch.swdinstaller.framework.helper.ByteUtils;
import com.honeywell.hch.swdinstaller.ui.enroll.manager.presenter.callback.ResultListener;
import com.honeywell.mobile.platform.base.tls.TlsSocketWrapper;
import com.honeywell.mobile.platform.base.tls.TrustManagerBuilder;
import com.honeywell.mobile.platform.base.util.AppLogger;
import com.honeywell.mobile.platform.base.util.HashUtils;
import com.honeywell.mobile.platform.base.util.HexCodec;
import com.honeywell.mobile.platform.base.util.StringUtils;
import com.honeywell.mobile.platform.base.util.AsyncTaskExecutor;

import java.io.InputStream;
import java.net.Socket;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Communicates with the device over a TLS socket.
 */
public class EnrollmentWifi20Client {
    /**
     * Set lazily by getInstance; every caller shares this one client, so they also share one
     * socket and one handshake state.
     */
    private static volatile EnrollmentWifi20Client instance = null;
    /**
     * Rebuilt on every handshake, so each connectDevice call gets a fresh TLS context carrying the
     * custom trust manager.
     */
    protected SSLContext sslContext;
    /**
     * Socket from the latest handshake. Each request method passes it to its task as it stands at
     * call time, so those methods rely on connectDevice having run first.
     */
    private TlsSocketWrapper secureSocket;

    /**
     * Singleton. Prevent instantiation.
     */
    private EnrollmentWifi20Client() {
    }

    /**
     * Challenge read after the TLS handshake; computeSessionHash needs at least 32 bytes here. It
     * is reset to null at the start of each exchange so a failed read cannot reuse an old
     * challenge.
     */
    private byte[] randomData = null;
    /**
     * Lower-cased CN tail of the server certificate. It is captured inside checkServerTrusted
     * while the handshake runs, before the challenge is read.
     */
    private byte[] macId = null;

    /**
     * @return an instance.
     */
    public static EnrollmentWifi20Client getInstance() {
        // Creates the client on the first call; later calls return the stored instance.
        if (instance == null) {
            instance = new EnrollmentWifi20Client();
        }
        return instance;
    }

    /**
     * disconnect Device socket.
     */
    public void disconnect() {
        // Close errors are swallowed because this also runs as cleanup after a failed handshake;
        // the field keeps the closed wrapper.
        try {
            if (secureSocket != null) {
                secureSocket.close();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Turns the id bytes back into text with HexCodec.bytesToString, the same call
     * exchangeRandomData uses to turn payload bytes into JSON text. Returns an empty string until
     * a certificate CN has matched.
     */
    public String getEncodedMacId() {
        if (macId != null) {
            return HexCodec.bytesToString(macId);
        }
        return "";
    }

    public String getRandomDataHex() {
        // Needs more than 16 bytes of challenge and returns the first 32 characters of its hex
        // form.
        if (randomData != null && randomData.length > 16) {
            return StringUtils.toHex(randomData).substring(0, 32);
        }
        return "";
    }

    /**
     * Authenticate device.
     *
     * @param listener result callback.
     */
    public void connectDevice(final ResultListener listener) {
        AppLogger.log(AppLogger.LogLevel.ERROR, "EnrollmentWifi20Client", "connectDevice");
        // A null socket (first call) or a connected one leads to a new handshake. Only an existing
        // socket that reports itself disconnected fails at once, without reconnecting.
        if (secureSocket != null && !secureSocket.isConnected()) {
            listener.onFailed("connection lost");
        } else {
            performHandshake(listener);
        }
    }

    /**
     * @param listener result callback.
     */
    private void performHandshake(final ResultListener listener) {
        // A failed handshake is reported as onReceive(""), not onFailed, so callers must treat an
        // empty response as a failed handshake. The challenge response's own failure or timeout
        // reaches onFailed or onTimeOut.
        boolean hasError = false;
        try {
            // The steps below must run in this order: the certificate check fills macId during
            // startHandshake, exchangeRandomData then fills randomData, and only then can
            // computeSessionHash combine the two.
            sslContext = SSLContext.getInstance("TLS");
            // Builds the underlying trust manager from two bundled PEM certificate files in BKS
            // form; the anonymous manager below delegates to it.
            TrustManagerBuilder builder = TrustManagerBuilder.create(
                    new String[]{"HoneywellProductPKI.PEM", "HoneywellQAProductPKI.PEM"}, "bks");
            final X509TrustManager trustManager = builder.createTrustManager();
            TrustManager[] tm = new TrustManager[]{new X509TrustManager() {
                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return trustManager.getAcceptedIssuers();
                }

                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    Log.e("TEST", "checkClientTrusted ===");
                    try {
                        trustManager.checkClientTrusted(chain, authType);
                    } catch (CertificateException e) {
                        AppLogger.log(AppLogger.LogLevel.ERROR, "EnrollmentWifi20Client", e.toString());
                    }
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    Log.e("TEST", "checkServerTrusted ===");
                    // Runs inside startHandshake. Any exception thrown here aborts the handshake
                    // and reaches the outer catch, which reports onReceive with an empty string.
                    if (chain == null || chain.length == 0) {
                        throw new IllegalArgumentException("certificate is null or empty");
                    }
                    if (authType == null || authType.length() == 0) {
                        throw new IllegalArgumentException("authtype is null or empty");
                    }
                    boolean foundCN = false;
                    // The compound OR still calls parseMacFromSubject for every certificate, so
                    // when several certificates match, macId comes from the last matching one in
                    // the chain.
                    for (X509Certificate cert : chain) {
                        // parse MacId
                        foundCN |= parseMacFromSubject(cert.getSubjectX500Principal().getName());
                    }
                    if (!foundCN) {
                        throw new IllegalArgumentException("CN is not found");
                    }
                    // Chain validation runs only after a CN has matched; a failure is rethrown as
                    // a new CertificateException with a fixed message.
                    try {
                        trustManager.checkServerTrusted(chain, authType);
                    } catch (CertificateException e) {
                        throw new CertificateException("certificate is not trust");
                    }
                }
            }};
            SecureRandom securerandom = new SecureRandom();
            sslContext.init(null, tm, securerandom);
            Socket socket = sslContext.getSocketFactory().createSocket(System.getProperty("gateway.host", "10.10.10.1"),
                    Integer.getInteger("gateway.port", 8883));
            // The new socket is created before the previous one is closed, and then it replaces
            // that one in secureSocket.
            disconnect();
            secureSocket = wrapSocket(socket);
            secureSocket.setSoTimeout(40000);
            secureSocket.setKeepAlive(true);
            AppLogger.log(AppLogger.LogLevel.ERROR, "EnrollmentWifi20Client", "startHandshake");
            secureSocket.startHandshake();

            // If reading the challenge fails, randomData stays null and computeSessionHash throws.
            // That exception reaches the catch below and ends as an empty onReceive.
            exchangeRandomData();
            byte[] sessionKey = computeSessionHash();
            // The challenge reply is JSON with msgType response and data set to the hex of the
            // 32-byte digest. A requestTask on the executor sends it, and its outcome goes to the
            // caller's listener.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("msgType", "response");
            jsonObject.put("data", StringUtils.toHex(sessionKey));
            String challengeResponse = jsonObject.toString();
            AsyncTaskExecutor.executeTask(new requestTask(secureSocket, challengeResponse,
                    new ResultListener() {
                        @Override
                        public void onReceive(String response) {
                            AppLogger.log(AppLogger.LogLevel.ERROR, "EnrollmentWifi20Client", "challenge response:" + response);
                            // The null checks let callers pass no listener; otherwise the wrapper
                            // forwards each outcome unchanged.
                            if (listener != null) {
                                listener.onReceive(response);
                            }
                        }

                        @Override
                        public void onFailed(String errorMsg) {
                            if (listener != null) {
                                listener.onFailed(errorMsg);
                            }
                        }

                        @Override
                        public void onTimeOut() {
                            if (listener != null) {
                                listener.onTimeOut();
                            }
                        }
                    }));
        } catch (Exception e) {
            AppLogger.log(AppLogger.LogLevel.ERROR, "EnrollmentWifi20Client", e.toString());
            disconnect();
            hasError = true;
        }

        // Reached only when an exception happened before the challenge task was queued; task
        // outcomes arrive separately through the wrapped listener.
        if (hasError) {
            if (listener != null) {
                listener.onReceive("");
            }
        }
    }

    private TlsSocketWrapper wrapSocket(Socket socket) {
        // The cast holds because the socket came from an SSLContext socket factory.
        return new TlsSocketWrapper((SSLSocket) socket);
    }

    /**
     * parse MacId From Subject
     *
     * @param subject string
     * @return result
     */
    private boolean parseMacFromSubject(String subject) {
        boolean foundCN = false;
        // Splits the subject on commas and takes the first CN part that is exactly 22 characters
        // long and contains one of two markers.
        for (String s : subject.split(",")) {
            AppLogger.log(AppLogger.LogLevel.ERROR, "EnrollmentWifi20Client", "name:" + s);
            if (s.startsWith("CN=") && s.contains("device")
                    && (s.length() == 22)) {
                // Skips 3 + 6 + 1 = 10 characters (the prefix, the marker and one more character),
                // so a 22-character part leaves a 12-character id, lower-cased.
                String tmpMac = s.substring("CN=".length() + "device".length() + 1).toLowerCase();
                AppLogger.log(AppLogger.LogLevel.ERROR, "EnrollmentWifi20Client", "MacID:" + tmpMac);
                macId = tmpMac.getBytes();
                foundCN = true;
                break;
            } else if (s.startsWith("CN=") && s.contains("wifi20")
                    && (s.length() == 22)) {
                // Both markers are six characters long, so this branch also keeps the last 12
                // characters. When a part contains both markers, the device branch wins because it
                // is checked first.
                String tmpMac = s.substring("CN=".length() + "wifi20".length() + 1).toLowerCase();
                AppLogger.log(AppLogger.LogLevel.ERROR, "EnrollmentWifi20Client", "MacID:" + tmpMac);
                macId = tmpMac.getBytes();
                foundCN = true;
                break;
            }
        }
        return foundCN;
    }

    private void exchangeRandomData() {
        Log.e("EnrollmentWifi20Client", "getRandomData ===");
        randomData = null;
        InputStream inStream = null;
        try {
            inStream = secureSocket.getInputStream();
            // Drops the first 6 bytes, the same header size the send side builds, and parses the
            // rest as JSON whose data field holds the hex challenge.
            byte[] requestByte = ByteUtils.readBytes(inStream);
            // A reply shorter than 6 bytes makes this size negative; the exception is logged and
            // randomData stays null.
            byte[] payload = new byte[requestByte.length - 6];
            System.arraycopy(requestByte, 6, payload, 0, requestByte.length - 6);
            String json = HexCodec.bytesToString(payload);
            JSONObject jsonObject = new JSONObject(json);
            String data = jsonObject.getString("data");
            randomData = StringUtils.fromHex(data);
            AppLogger.log(AppLogger.LogLevel.ERROR, "EnrollmentWifi20Client", "Json:" + json);
        } catch (Exception ex) {
            AppLogger.logError("EnrollmentWifi20Client", ex);
        } finally {
            // The input stream is closed in every outcome, including success.
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (Exception e) {

                }
            }

        }
    }

    private byte[] computeSessionHash() {
        // Example with a 12-byte macId and a 32-byte challenge: the 44 bytes hold
        // challenge[0..15], then macId at 16..27, then challenge[16..31] at 28..43. A longer
        // challenge leaves zero bytes at the end; a shorter one throws.
        byte[] hashInput = new byte[macId.length + randomData.length];
        System.arraycopy(randomData, 0, hashInput, 0, 16);
        System.arraycopy(macId, 0, hashInput, 16, macId.length);
        System.arraycopy(randomData, 16, hashInput, 16 + macId.length, 16);
        return HashUtils.digest(hashInput, "SHA-256");
    }

    /**
     * Router-list request that follows the device's paging. It sends one framed request, then
     * keeps reading parts until part_group_num reaches total_group_num, and returns everything as
     * one JSON array string.
     */
    public class requestRoutersTask extends requestTask {

        public requestRoutersTask(TlsSocketWrapper socket, String request, ResultListener listener) {
            super(socket, request, listener);
        }

        private String sendRequestRouters(String request) {
            JSONArray routerInfoData = new JSONArray();
            AppLogger.log(AppLogger.LogLevel.ERROR, TAG, "sendSocketRequest " + mRequest);
            byte[] bytes = null;
            byte[] databytes = null;
            String response = null;
            if (!StringUtils.isEmpty(request)) {
                // Frame layout: 4 bytes of the inherited mPackHead, a 2-byte body length from
                // HexCodec.shortToBytes, then the body. For the 21-byte getssid request the frame
                // is 27 bytes.
                bytes = new byte[request.getBytes().length + 6];
                System.arraycopy(mPackHead.getBytes(), 0, bytes, 0, 4);
                // The length is cast to short, so the field can only represent bodies up to 32767
                // bytes.
                short bytelen = (short) request.getBytes().length;
                databytes = HexCodec.shortToBytes(bytelen);
                System.arraycopy(databytes, 0, bytes, 4, 2);
                System.arraycopy(request.getBytes(), 0, bytes, 6, bytelen);
                response = sendSocketRequest(bytes);
            } else {
                // A null request makes sendSocketRequest run without a framed body; the paging
                // recursion below uses this path to fetch further parts.
                response = sendSocketRequest(null);
            }
            if (response != null) {
                try {
                    JSONObject dataJsonObject = new JSONObject(response);
                    JSONObject routerInfoJsonObject = dataJsonObject.getJSONObject("data");
                    int total_group_num = routerInfoJsonObject.getInt("total_group_num");
                    int part_group_num = routerInfoJsonObject.getInt("part_group_num");
                    JSONArray routerInfoJsonList = routerInfoJsonObject.getJSONArray("list");
                    for (int i = 0; i < routerInfoJsonList.length(); i++) {
                        routerInfoData.put(routerInfoJsonList.get(i));
                    }
                    // Example: with total_group_num 3 and parts arriving as 1, 2 and 3, this
                    // recurses twice and appends each part's list after the earlier ones, so order
                    // is kept.
                    if (part_group_num < total_group_num) {
                        String remainData = sendRequestRouters(null);
                        if (!StringUtils.isEmpty(remainData)) {
                            JSONArray remainDataJson = new JSONArray(remainData);
                            for (int i = 0; i < remainDataJson.length(); i++) {
                                routerInfoData.put(remainDataJson.get(i));
                            }
                        }
                    }
                } catch (JSONException e) {
                    // Malformed JSON at any level yields an empty string. A nested empty result is
                    // skipped, so the parts already read are still returned.
                    AppLogger.logError(TAG, e);
                    AppLogger.log(AppLogger.LogLevel.ERROR, TAG, "sendSocketRequest response[byte]:" + Arrays.toString(response.getBytes()));
                    return "";
                }
                return routerInfoData.toString();
            } else {
                // Null means no response was read, which is kept distinct from the empty string
                // returned for unparseable data.
                return null;
            }
        }

        @Override
        protected String doInBackground(Object... params) {
            return sendRequestRouters(mRequest);
        }
    }

    public void getSsid(final ResultListener listener) {
        // Sends msgType getssid through requestRoutersTask, so a paged router list reaches the
        // listener as a single JSON array string.
        String jsonstr = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("msgType", "getssid");
            jsonstr = jsonObject.toString();
        } catch (JSONException e) {
            AppLogger.logError("EnrollmentWifi20Client", e);
        }
        AsyncTaskExecutor.executeTask(new requestRoutersTask(secureSocket, jsonstr,
                listener));
    }

    public void discoverRouters(final String request, final ResultListener listener) {
        // These wrappers only bind the current secureSocket, the request and the listener to a
        // task class and queue it; framing and parsing happen in those task classes.
        AsyncTaskExecutor.executeTask(new LocalTestRoutersTask(secureSocket, request, listener));
    }

    public void undiscoverRouters(final String request, final ResultListener listener) {
        AsyncTaskExecutor.executeTask(new UnDiscoveryDeviceRoutersTask(secureSocket, request, listener));
    }

    public void requestPairedRouters(final String request, final ResultListener listener) {
        AsyncTaskExecutor.executeTask(new RequestPairedDeviceRoutersTask(secureSocket, request, listener));
    }

    public void getReportPairedDevices(final ResultListener listener) {
        AsyncTaskExecutor.executeTask(new GetReportPairedDeviceTask(secureSocket, listener));
    }

    public void commonRequest(final String request, final ResultListener listener) {
        AsyncTaskExecutor.executeTask(new CommonRequestTask(secureSocket, request, listener));
    }

    public void commonResponse(final String request, final ResultListener listener) {
        AsyncTaskExecutor.executeTask(new CommonResponseTask(secureSocket, request, listener));
    }

    public void getSceneList(final ResultListener listener) {
        AsyncTaskExecutor.executeTask(new GetSceneListTask(secureSocket, listener));
    }


    public void getSku(final ResultListener listener) {
        String jsonstr = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("msgType", "getsku");
            jsonstr = jsonObject.toString();
        } catch (JSONException e) {
            AppLogger.logError("EnrollmentWifi20Client", e);
        }
        // Unlike getSsid, this uses a plain requestTask, so the single reply is passed to the
        // listener as it arrives.
        AsyncTaskExecutor.executeTask(new requestTask(secureSocket, jsonstr,
                new ResultListener() {
                    @Override
                    public void onReceive(String response) {
                        if (listener != null) {
                            listener.onReceive(response);
                        }
                    }

                    @Override
                    public void onFailed(String errorMsg) {
                        listener.onFailed(errorMsg);
                    }

                    @Override
                    public void onTimeOut() {
                        listener.onTimeOut();
                    }
                }));
    }


    /**
     * Numeric codes for Wi-Fi security modes, 0 to 7 in declaration order.
     */
    public enum WifiSecurityType {
        //no security
        SECURITY_TYPE_NONE(0),
        //WEP
        SECURITY_TYPE_WEP(1),
        //WPA TKIP
        SECURITY_TYPE_WPA_TKIP(2),
        //WPA AES
        SECURITY_TYPE_WPA_AES(3),
        //WPA2 TKIP
        SECURITY_TYPE_WPA2_TKIP(4),
        //WPA2 AES
        SECURITY_TYPE_WPA2_AES(5),
        //WPA2 MIXED
        SECURITY_TYPE_WPA2_MIXED(6),
        //auto
        SECURITY_TYPE_AUTO(7);

        private int mType;

        WifiSecurityType(int type) {
            mType = type;
        }

        public int getType() {
            return mType;
        }

        /**
         * Linear scan over the eight values: fromValue(5) returns SECURITY_TYPE_WPA2_AES, and an
         * unknown code such as 9 falls back to SECURITY_TYPE_NONE instead of failing.
         */
        public static WifiSecurityType fromValue(int type) {
            for (WifiSecurityType securityType : WifiSecurityType.values()) {
                if (securityType.getType() == type) {
                    return securityType;
                }
            }
            return SECURITY_TYPE_NONE;
        }
    }
}
