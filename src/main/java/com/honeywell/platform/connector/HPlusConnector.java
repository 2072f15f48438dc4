/*
 * Bridges commands sent from web pages into native actions. handleEvent receives "js_cmd_event"
 * platform events whose "command_param" holds a JSON array: a command name followed by an argument
 * object. It dispatches on that name to page navigation, platform info, logging, opening a URL or
 * registering web pages. Only the platform info command replies, posting a "send_cmmd_result"
 * message tagged with the caller's callback id. getInstance creates one shared instance, and
 * register hands it to ActivityLifecycleHelper.
 */
package com.honeywell.platform.connector;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.honeywell.mobile.platform.base.LibApplication;
import com.honeywell.mobile.platform.base.event.ActivityLifecycleHelper;
import com.honeywell.mobile.platform.base.event.PlatformEvent;
import com.honeywell.mobile.platform.base.util.AppInfoUtils;
import com.honeywell.mobile.platform.base.util.AppLogger;
import com.honeywell.platform.router.RouterManager;

import java.util.Iterator;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class HPlusConnector {
    private static HPlusConnector instance;

    private Context context;
    private final String tag = "HPlusConnector";

    private HPlusConnector(Context context) {
        this.context = context;
    }

    /**
     * The first call's context is kept; later calls return the same instance and ignore their
     * argument.
     */
    public static HPlusConnector getInstance(Context context) {
        if (instance == null) {
            instance = new HPlusConnector(context);
        }
        return instance;
    }

    public void register() {
        ActivityLifecycleHelper.register(this);
    }

    /**
     * POSTING delivery runs this handler synchronously on whatever thread posted the event. Any
     * exception from parsing, a missing key or a wrong element type ends handling with no reply.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void handleEvent(PlatformEvent event) {
        if ("js_cmd_event".equals(event.getEventName())) {
            try {
                JSONArray jsonArray = new JSONArray(event.getBundle().getString("command_param"));
                // Element 0 is the command name and element 1 its argument object; commands that
                // read no argument, such as the platform info one, still need a second element.
                if (jsonArray != null && jsonArray.length() > 1) {
                    String command = jsonArray.getString(0);
                    if ("cmd_router".equals(command)) {
                        String method = ((JSONObject) jsonArray.get(1)).getString("method");
                        if (method.equals("PUSH")) {
                            String page_name = "";
                            // Absent or null keys fall back to these defaults: no page name, an
                            // empty parameter object and no animation.
                            String page_param = "{}";
                            boolean animation = false;


                            if (!((JSONObject) jsonArray.get(1)).isNull("page_name")) {
                                page_name = ((JSONObject) jsonArray.get(1)).getString("page_name");
                            }
                            if (!((JSONObject) jsonArray.get(1)).isNull("page_param")) {
                                page_param = ((JSONObject) jsonArray.get(1)).getString("page_param");
                            }

                            if (!((JSONObject) jsonArray.get(1)).isNull("page_animation")) {
                                animation = ((JSONObject) jsonArray.get(1)).getBoolean("page_animation");
                            }


                            JSONObject jsonParam = null;
                            // page_param normally carries a JSON object as text; any other string
                            // is wrapped, so "abc" is passed on as {"param":"abc"}.
                            try {
                                jsonParam = new JSONObject(page_param);
                            } catch (Exception e) {
                                jsonParam = new JSONObject();
                                jsonParam.put("param", page_param);

                            }

                            RouterManager.getInstance().navigate(page_name, jsonParam, animation);
                        } else if (method.equals("POP")) {
                            String page_name = "";
                            // With neither key present, the router gets index -1 and an empty page
                            // name.
                            int index = -1;
                            if (!((JSONObject) jsonArray.get(1)).isNull("index")) {
                                index = ((JSONObject) jsonArray.get(1)).getInt("index");
                            }
                            if (!((JSONObject) jsonArray.get(1)).isNull("page_name")) {
                                page_name = ((JSONObject) jsonArray.get(1)).getString("page_name");
                            }

                            RouterManager.getInstance().back(index, page_name);
                        }
                    } else if ("cmd_platform_getInfo".equals(command)) {
                        // The reply is matched to the waiting caller by the callback id from the
                        // event bundle, not from the command array.
                        String callback_id = event.getBundle().getString("callback_id");

                        sendPlatformInfo(callback_id);
                    } else if ("cmd_log_record".equals(command)) {
                        JSONObject logToRecord = (JSONObject) jsonArray.get(1);

                        // Every recorded entry is written at ERROR level; both tag and msg are
                        // required, or the exception ends handling.
                        AppLogger.log(AppLogger.LogLevel.ERROR, logToRecord.getString("tag"), logToRecord.getString("msg"));

                    } else if ("cmd_url_open".equals(command)) {
                        String url = ((JSONObject) jsonArray.get(1)).getString("url");

                        // Component and selector are cleared, so only the action, category and URL
                        // choose the target app. FLAG_ACTIVITY_NEW_TASK is needed because the
                        // activity is started from the application context rather than from an
                        // activity.
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        Uri content_url = Uri.parse(url);
                        intent.setData(content_url);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        LibApplication.getContext().startActivity(intent);
                    } else if ("cmd_router_registerH5Page".equals(command)) {
                        // Each key of the argument object is a page name, and its value, read as a
                        // string, is registered for that name.
                        JSONObject pages = (JSONObject) jsonArray.get(1);
                        Iterator iterator = pages.keys();

                        while (iterator.hasNext()) {
                            String pageName = ((String)iterator.next());

                            RouterManager.getInstance().registerH5Page(pageName, pages.getString(pageName));
                        }
                    }
                }

            } catch (Exception e) {

            }
        }

    }

    /**
     * Sends device model, Android release and native app version as a successful result under
     * callback_id; any failure while building it sends nothing.
     */
    private void sendPlatformInfo(String callback_id) {
        try {
            JSONObject result = new JSONObject();

            result.put("phoneType", Build.MODEL);
            result.put("romVersion", Build.VERSION.RELEASE);
            result.put("nativeVersion", AppInfoUtils.getNativeVersion(LibApplication.getContext()));

            Bundle commandExecutedData = new Bundle();
            commandExecutedData.putString("request_result_data", result.toString());
            commandExecutedData.putString("callback_id", callback_id);
            commandExecutedData.putBoolean("request_result", true);
            ActivityLifecycleHelper.postMessage("send_cmmd_result", commandExecutedData);

        } catch (Exception e) {

        }
    }

}
