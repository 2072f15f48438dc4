/*
 * Bridges web-page commands to HTTP, socket, device-info and template work, and pairs asynchronous
 * socket replies with the callers that asked for them. handleEventBus reads "js_cmd_event" events,
 * maps the command name to a type constant and dispatches on it. "socket_response" events are
 * matched against pendingRequests by message type. All answers go back as "send_cmmd_result"
 * messages keyed by callback id through sendCommandResult. The constructor starts a timer thread
 * that sweeps pendingRequests every second. A pending socket request is closed by a matching
 * response, by a cancel, or, when its timeout is positive, by the timer, whichever comes first.
 */
package com.honeywell.platform.connector;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.honeywell.hch.swdinstaller.InstallerApplication;
import com.honeywell.hch.swdinstaller.framework.http.ResponseMessage;
import com.honeywell.hch.swdinstaller.framework.http.SocketMessage;
import com.honeywell.hch.swdinstaller.framework.helper.TemplateHelper;
import com.honeywell.mobile.platform.base.event.ActivityLifecycleHelper;
import com.honeywell.mobile.platform.base.event.PlatformEvent;
import com.honeywell.mobile.platform.base.util.AppInfoUtils;
import com.honeywell.mobile.platform.base.util.AppLogger;
import com.honeywell.mobile.platform.base.util.StringUtils;
import com.honeywell.platform.core.Wifi20DeviceManager;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeConnector {

    private static HomeConnector _instance;
    /**
     * Loop flag read by the timer thread; the thread keeps sweeping while it is true.
     */
    private boolean running = true;

    /**
     * Pending socket requests are keyed by message type. A later send with the same type replaces
     * the earlier entry, and that earlier callback gets no reply from the response or the timer.
     * The timer thread sweeps the map while sends and responses change it, so it is concurrent.
     */
    private ConcurrentHashMap<String, JSONObject> pendingRequests = new ConcurrentHashMap<>();

    private HomeConnector() {
        startTimerThread();
    }

    /**
     * Synchronized so concurrent first calls build only one instance, and therefore start only one
     * timer thread.
     */
    public synchronized static HomeConnector getInstance() {
        if (_instance != null) {
            return _instance;
        }

        _instance = new HomeConnector();
        return _instance;
    }

    public void register() {
        ActivityLifecycleHelper.register(this);
    }

    /**
     * Internal codes for the recognised command names. An unrecognised name leaves the type at -1
     * and falls to the default branch, so no reply is sent.
     */
    private static final int HTTP_SEND = 0;
    private static final int HTTP_CANCEL = 1;
    private static final int GET_MOBILE_INFO = 2;
    private static final int SOCKET_SEND = 3;
    private static final int SOCKET_CANCEL = 4;
    private static final int TEMPLATE_SAVE = 5;
    private static final int TEMPLATE_GET_INFO = 6;

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void handleEventBus(PlatformEvent event) {

        if ("js_cmd_event".equals(event.getEventName())) {
            try {
                // Arrays with one element or fewer are dropped without a reply. Any exception
                // during dispatch is logged and no reply is sent.
                JSONArray jsonArray = new JSONArray(event.getBundle().getString("command_param"));

                if (jsonArray.length() <= 1) {
                    return;
                }

                String cmd = jsonArray.getString(0);
                String callBackId = event.getBundle().getString("callback_id");
                // A missing flag reads as false, since Bundle.getBoolean defaults to false.
                Boolean keep = event.getBundle().getBoolean("keepCallback");

                int type = -1;

                if ("cmd_api_send".equals(cmd)) {
                    type = HTTP_SEND;

                } else if ("cmd_api_cancel".equals(cmd)) {
                    type = HTTP_CANCEL;

                } else if ("cmd_get_mobile_info".equals(cmd)) {
                    type = GET_MOBILE_INFO;

                } else if ("cmd_socket_send".equals(cmd)) {
                    type = SOCKET_SEND;

                } else if ("cmd_socket_cancel".equals(cmd)) {
                    type = SOCKET_CANCEL;
                } else if ("cmd_template_save".equals(cmd)) {
                    type = TEMPLATE_SAVE;
                } else if ("cmd_template_get_info".equals(cmd)) {
                    type = TEMPLATE_GET_INFO;
                }

                switch (type) {
                    case HTTP_SEND:

                        // The HTTP request is not executed here. The api value and the whole
                        // argument object, as text, are posted as an "H5_HTTP_REQUEST" message
                        // with the caller's callback id. Replying is left to whoever handles that
                        // message.
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("callbackId", callBackId);
                        JSONObject jsonObject = (JSONObject) jsonArray.get(1);
                        String api = jsonObject.getString("api");

                        bundle.putString("requestUrl", api);
                        bundle.putSerializable("requestData", jsonArray.get(1).toString());

                        ActivityLifecycleHelper.postMessage("H5_HTTP_REQUEST", bundle);
                        break;

                    case HTTP_CANCEL:
                        JSONObject jsonObjCancel = (JSONObject) jsonArray.get(1);
                        String requestId = jsonObjCancel.getString("requestId");

                        break;

                    case GET_MOBILE_INFO:

                        // Replies once, without keeping the callback, with systemType "android"
                        // and a systemInfo object of build fields plus the app version.
                        String version = AppInfoUtils.getAppVersion(InstallerApplication.getContext());

                        JSONObject json = new JSONObject();
                        json.put("systemType", "android");
                        JSONObject systemInfo = new JSONObject();

                        systemInfo.put("board", android.os.Build.BOARD);
                        systemInfo.put("model", android.os.Build.MODEL);
                        systemInfo.put("display", android.os.Build.DISPLAY);
                        systemInfo.put("product", android.os.Build.PRODUCT);
                        systemInfo.put("brand", android.os.Build.BRAND);
                        systemInfo.put("base_os", android.os.Build.VERSION.BASE_OS);
                        systemInfo.put("sdk_int", android.os.Build.VERSION.SDK_INT);
                        systemInfo.put("appVersion", version);

                        json.put("systemInfo", systemInfo);

                        notifyResult(json, callBackId, true);
                        break;

                    case SOCKET_SEND:
                        // The argument must hold msgType, msgData as text, msgFlag and timeout;
                        // keep is optional and defaults to false.
                        String msgData = jsonArray.get(1).toString();

                        JSONObject msgJson = new JSONObject(msgData);
                        String msgType = msgJson.getString("msgType");
                        String msgDataStr = msgJson.getString("msgData");
                        int msgFlag = msgJson.getInt("msgFlag");
                        int timeout = msgJson.getInt("timeout");
                        boolean keepCallback = false;
                        if (msgJson.has("keep")) {
                            keepCallback = msgJson.getBoolean("keep");
                        }

                        // With msgFlag 1, msgData goes to the device manager and the caller is
                        // left waiting for the socket reply. Any other flag sends nothing and
                        // acknowledges at once. A positive or -1 timeout still registers the
                        // caller for a later message of that type.
                        if (msgFlag == 1) {
                            sendSocketMessage(msgType, msgDataStr);
                        } else {
                            sendCommandResult(null, callBackId, true, keepCallback);
                        }
                        // Timeout is in seconds. Only a positive value or -1 registers a pending
                        // entry, and -1 waits without limit because the sweep only expires
                        // positive values. Zero or other negatives register nothing, so a later
                        // response of that type finds no caller to answer. Example: timeout 5,
                        // started at 1000 ms, fails on the first sweep after the clock passes 6000
                        // ms.
                        if (timeout > 0 || timeout == -1) {
                            long startTime = System.currentTimeMillis();
                            JSONObject requestItem = new JSONObject();
                            requestItem.put("messageType", msgType);
                            requestItem.put("started", startTime);
                            requestItem.put("timeout", timeout);
                            requestItem.put("callbackId", callBackId);
                            requestItem.put("keepCallback", keepCallback);

                            pendingRequests.put(msgType, requestItem);
                        }

                        break;

                    case SOCKET_CANCEL:
                        String cancelMsgData = jsonArray.get(1).toString();

                        JSONObject cancelMsgJson = new JSONObject(cancelMsgData);
                        String cancelMsgType = cancelMsgJson.getString("msgType");
                        // The pending caller is answered with {"ignore":true} and released, then
                        // the cancelling caller gets its own acknowledgement. If nothing is
                        // pending for that type, only the acknowledgement is sent.
                        if (!StringUtils.isEmpty(cancelMsgType) && pendingRequests.containsKey(cancelMsgType)) {
                            JSONObject requestItem = pendingRequests.get(cancelMsgType);
                            String cancelCallbackId = requestItem.getString("callbackId");
                            JSONObject responseJson = new JSONObject();

                            try {
                                responseJson.put("ignore", true);
                            } catch (JSONException e) {
                                AppLogger.logErrorMessage("HomeConnector", "ignore", e);
                            }
                            sendCommandResult(responseJson, cancelCallbackId, true, false);
                            AppLogger.log(AppLogger.LogLevel.ERROR, "HomeConnector", "cancel:" + cancelMsgType);

                            pendingRequests.remove(cancelMsgType);
                        }
                        sendCommandResult(null, callBackId, true, keep);

                        break;

                    case TEMPLATE_SAVE:
                        TemplateHelper.saveTemplate("Template 1", InstallerApplication.getCurrentProject());
                        sendCommandResult(null, callBackId, true, keep);
                        break;

                    case TEMPLATE_GET_INFO:

                        sendCommandResult(null, callBackId, true, keep);

                        break;

                    default:
                        break;
                }

            } catch (Exception e) {
                AppLogger.log(AppLogger.LogLevel.ERROR, "HomeConnector", e.toString());
            }
        } else if ("socket_response".equals(event.getEventName())) {
            // Every pending entry whose messageType equals the response type is answered and
            // removed. Entries are stored under that same type, so at most one matches.
            ResponseMessage responseMessage = (ResponseMessage) event.getBundle().get("socket_parameters");
            Object data = responseMessage.getData();
            int code = responseMessage.getErrorCode();
            String msgType = responseMessage.getMsgType();

            Iterator<Map.Entry<String, JSONObject>> iter = pendingRequests.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, JSONObject> entry = iter.next();
                try {
                    if (entry.getValue().getString("messageType").equals(msgType)) {
                        String callbackId = entry.getValue().getString("callbackId");
                        boolean keepCallback = entry.getValue().getBoolean("keepCallback");
                        JSONObject responseJson = new JSONObject();
                        responseJson.put("code", code);

                        responseJson.put("msgFlag", 2);

                        // The data is serialised with Gson and re-read, so arrays and objects
                        // become org.json values. Primitive JSON data leaves msgData out. For
                        // example, data holding a list of two items yields msgData as a
                        // two-element JSONArray.
                        if (data != null) {
                            Gson gson = new Gson();
                            String output = gson.toJson(data);
                            JsonElement element = new JsonParser().parse(output);

                            if (element.isJsonArray()) {
                                JSONArray array = new JSONArray(element.toString());
                                responseJson.put("msgData", array);
                            } else if (element.isJsonObject()) {
                                JSONObject jsonObject = new JSONObject(element.toString());
                                responseJson.put("msgData", jsonObject);
                            }

                        }

                        // Success is reported only for error code 0. The request's keepCallback is
                        // passed through, but the entry is removed either way.
                        sendCommandResult(responseJson, callbackId, code == 0, keepCallback);
                        AppLogger.log(AppLogger.LogLevel.ERROR, "HomeConnector", "remove:" + msgType);
                        iter.remove();
                    }

                } catch (JSONException e) {
                    // A malformed entry is logged and skipped; the loop continues with the
                    // remaining entries.
                    AppLogger.logErrorMessage("HomeConnector", "notifySendCommandResult", e);
                }
            }
        }
    }

    /**
     * One-shot reply: the callback is never kept.
     */
    private void notifyResult(JSONObject json, String callBackId, boolean result) {
        sendCommandResult(json, callBackId, result, false);

    }


    /**
     * request_result_data is added only when json is non-null, so plain acknowledgements carry
     * just the callback id and the two flags.
     */
    private void sendCommandResult(JSONObject json, String callBackId, boolean result, boolean keepCallback) {
        Bundle commandExecutedData = new Bundle();
        commandExecutedData.putString("callback_id", callBackId);
        commandExecutedData.putBoolean("request_result", result);
        commandExecutedData.putBoolean("keepCallback", keepCallback);

        if (json != null) {
            commandExecutedData.putString("request_result_data", json.toString());
        }

        ActivityLifecycleHelper.postMessage("send_cmmd_result", commandExecutedData);
    }


    /**
     * msg is parsed as JSON, an object, an array or a primitive, and handed on as the message data.
     * A handler that cannot read that data answers -1.
     */
    private void sendSocketMessage(String type, String msg) {
        SocketMessage message = new SocketMessage();

        JsonParser parser = new JsonParser();
        JsonElement element = parser.parse(msg);
        if (element.isJsonArray() || element.isJsonObject()) {
            message.setMsgData(element);
        }

        message.setMsgData(parser.parse(msg));
        message.setMsgType(type);

        Wifi20DeviceManager.getInstance().handleMessage(message);
    }

    // Once a second, fails and drops pending socket requests whose timeout has passed.
    private void startTimerThread() {

        // Each sweep sleeps 1000 ms first, so an expiry is noticed up to about a second after its
        // deadline.
        Thread timer = new Thread(new Runnable() {
            @Override
            public void run() {

                while (running) {
                    try {
                        // An interrupted sleep is logged, and the sweep still runs.
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        AppLogger.logErrorMessage("HomeConnector", "startTimerThread", e);
                    }
                    try {

                        long current = System.currentTimeMillis();

                        Iterator iter = pendingRequests.entrySet().iterator();
                        while (iter.hasNext()) {
                            Map.Entry<String, JSONObject> entry = (Map.Entry<String, JSONObject>) iter.next();

                            int timeout = entry.getValue().getInt("timeout");
                            long startTime = entry.getValue().getLong("started");

                            // started is in milliseconds and timeout in seconds, hence the factor
                            // of 1000. The caller gets a failed result with code -1001, and its
                            // callback is not kept.
                            if (timeout > 0 && ((current - startTime) > timeout * 1000)) {
                                String callbackId = entry.getValue().getString("callbackId");
                                JSONObject responseJson = new JSONObject();

                                responseJson.put("code", -1001);

                                sendCommandResult(responseJson, callbackId, false, false);
                                AppLogger.log(AppLogger.LogLevel.ERROR, "HomeConnector", "Socket timeout:" + entry.getValue().getString("messageType"));
                                iter.remove();
                            }
                        }


                    } catch (Exception e) {
                        // An error in a sweep, such as an entry missing a field, abandons the rest
                        // of that sweep; the next one starts a second later.
                        AppLogger.logErrorMessage("HomeConnector", "startTimerThread", e);
                    }

                }

            }
        });

        timer.start();

    }

}
