/*
 * Hosts the Cordova web view in this screen and drives it from platform events. On creation it
 * either starts loading launchUrl when no web view exists yet, or reuses the existing one by
 * moving its view into the appview container. The JSON "param" extra then names the h5_page that
 * RouterManager opens. For a reused view this happens at once; for a fresh one it happens after a
 * ten-second delay behind a loading dialog. Later, handleEvent runs the base class's handling
 * first and then serves dialog, loading and toast commands sent from JavaScript as "js_cmd_event".
 * The first-load delay, the loading commands and onDestroy all share one mDialog.
 */
package com.honeywell.hch.swdinstaller;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.honeywell.hch.swdinstaller.framework.helper.StatusBarUtil;
import com.honeywell.hch.swdinstaller.framework.helper.ToastHelper;
import com.honeywell.hch.swdinstaller.framework.view.DialogHelper;
import com.honeywell.hch.swdinstaller.framework.view.LoadingProgressDialog;
import com.honeywell.mobile.platform.base.permission.PermissionCallback;
import com.honeywell.mobile.platform.base.permission.PermissionHelper;
import com.honeywell.mobile.platform.base.util.AppLogger;
import com.honeywell.mobile.platform.base.event.ActivityLifecycleHelper;
import com.honeywell.mobile.platform.base.event.PlatformEvent;
import com.honeywell.platform.router.RouterManager;

import org.apache.cordova.CordovaActivity;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class CordovaWebViewActivity extends WebBaseActivity implements PermissionCallback {

    private final String TAG = "WebViewControlActivity";
    /**
     * Identifies the delayed first-navigation message; onDestroy removes it if it is still
     * pending.
     */
    private static final int LOAD_CORDOVA_WEBVIEW = 1000;
    /**
     * Delay in milliseconds, ten seconds, between starting the first load and navigating to the
     * requested page.
     */
    private static final int DELAY_TIME = 10000;
    /**
     * This LoadingProgressDialog hides the base class's mDialog, so the base disMissDialog never
     * reaches it and onDestroy here dismisses it directly.
     */
    private LoadingProgressDialog mDialog;
    /**
     * True only when this instance started the web view load itself; it selects delayed rather
     * than immediate navigation.
     */
    private boolean isWebViewLoading = false;
    /**
     * Separate from the base class's field of the same name, which the base onCreate has already
     * filled.
     */
    protected PermissionHelper mHPlusPermission;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base onCreate registers this activity for platform events and builds its own
        // permission helper before the lines below run.
        super.onCreate(savedInstanceState);
        AppLogger.log(AppLogger.LogLevel.INFO, TAG, "onCreate---");
        setContentView(R.layout.cordova_activity_main);
        ActivityLifecycleHelper.register(this);
        mHPlusPermission = new PermissionHelper(this);
        // appView is read through the class, so a web view built earlier is reused. Only when none
        // exists does loadUrl start loading launchUrl, and that is what makes the later navigation
        // wait.
        if (CordovaActivity.appView == null) {
            isWebViewLoading = true;
            loadUrl(launchUrl);
        } else {
            isWebViewLoading = false;
        }
        // A view can have only one parent, so the web view is first taken out of its previous
        // container. That container is cast to RelativeLayout, and removeAllViews clears every
        // child it holds.
        if (appView != null && appView.getView() != null && appView.getView().getParent() != null) {
            ((RelativeLayout) (appView.getView().getParent())).removeAllViews();
        }
        if (appView != null) {
            ((RelativeLayout) findViewById(R.id.appview)).addView(appView.getView());
        }
        // A missing extras bundle, a missing "param" or invalid JSON throws, and the exception is
        // swallowed. The screen then shows no dialog and navigates nowhere.
        try {
            String params = getIntent().getExtras().getString("param");
            JSONObject jsonObject = new JSONObject(params);
            if (isWebViewLoading) {
                mDialog = LoadingProgressDialog.show(this);
                // The parsed JSON travels in msg.obj. After DELAY_TIME the handler dismisses the
                // dialog and openPage routes to its h5_page. For example, a param of
                // {"h5_page":"X"} on a fresh load opens X ten seconds later.
                Message msg = mHandler.obtainMessage(LOAD_CORDOVA_WEBVIEW);
                msg.obj = jsonObject;
                mHandler.sendMessageDelayed(msg, DELAY_TIME);
            } else {
                // With an already loaded web view the page is routed to at once, and the whole
                // JSON object is passed along with the page name.
                RouterManager.getInstance().navigate(jsonObject.getString("h5_page"), jsonObject, false);
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Limited to API 23 and up, which the light status bar flag and Context.getColor(int)
        // require. This runs after the base onResume, so the colour set here replaces the base's
        // transparent one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); //获取焦点之后 先清除掉透明 在进行添加
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(this.getColor(R.color.enroll_page_background));

            StatusBarUtil.setLightStatusBar(findViewById(R.id.root_view_id), View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR,CordovaWebViewActivity.this);
            StatusBarUtil.adjustViewForStatusBar(findViewById(R.id.appview), CordovaWebViewActivity.this);
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(PlatformEvent event) {
        super.handleEvent(event);
        try {
            // Every registered activity receives the same event, so only the one whose class name
            // equals "current_page_class" acts on it. The base handler starts the next activity.
            if (event != null && event.getEventName().equals("finish_activity_event")) {
                String activityName = this.getComponentName().getClassName();
                if (event.getBundle().getString("current_page_class").equals(activityName)) {
                    finish();
                    overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                }
            } else if (event != null && "js_cmd_event".equals(event.getEventName())) {
                // command_param is a JSON array of [commandName, argumentObject], and arrays with
                // fewer than two elements are ignored. If the second element is not a JSONObject,
                // the cast throws and the outer catch swallows it.
                JSONArray jsonArray = new JSONArray(event.getBundle().getString("command_param"));
                if (jsonArray != null && jsonArray.length() > 1) {
                    switch (jsonArray.getString(0)) {
                        case "cmd_dialog_showConfirm":
                            String callbackID = event.getBundle().getString("callback_id");
                            JSONObject commandObj = (JSONObject) jsonArray.get(1);
                            DialogHelper.showJsonDialog(this, commandObj, callbackID);
                            break;

                        case "cmd_dialog_showLoading":
                            commandObj = (JSONObject) jsonArray.get(1);
                            String action = commandObj.getString("action");
                            if ("open_loading_action".equals(action)) {
                                // Repeated open requests reuse the shown dialog. Once it is closed
                                // or dismissed (as after the first page load), the next open
                                // creates a new one.
                                if (mDialog == null || !mDialog.isShowing()) {
                                    mDialog = LoadingProgressDialog.show(this);
                                }
                            } else if ("close_loading_action".equals(action)) {
                                if (mDialog != null) {
                                    mDialog.dismiss();
                                    mDialog = null;
                                }
                            }
                            break;

                        case "cmd_dialog_dropDown":
                            commandObj = (JSONObject) jsonArray.get(1);
                            // isError picks the toast style: true shows an error and false shows a
                            // notice. A missing isError or message key throws, and no toast
                            // appears.
                            boolean isError = commandObj.getBoolean("isError");
                            String msg = commandObj.getString("message");
                            if (isError) {
                                ToastHelper.showError(msg);
                            } else {
                                ToastHelper.showNotice(msg);
                            }
                            break;

                        case "cmd_dialog_saveTemplate":
                            // Only the callback id is used here, though the length check above
                            // still requires a second array element.
                            DialogHelper.showSaveTemplateDialog(this, event.getBundle().getString("callback_id"));
                            break;

                        default:
                            break;
                    }
                }
            }

        } catch (Exception e) {
        }
    }


    /**
     * Created without a Looper argument while the activity is constructed, so its messages are
     * handled on the main thread. Only LOAD_CORDOVA_WEBVIEW is acted on.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == LOAD_CORDOVA_WEBVIEW) {
                if (mDialog != null)
                    if (mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                openPage(msg);
            }
        }
    };

    private void openPage(Message msg) {
        try {
            // msg.obj must be the JSONObject stored in onCreate. A missing h5_page throws and is
            // swallowed, so no navigation happens.
            JSONObject jsonObject = (JSONObject) msg.obj;
            RouterManager.getInstance().navigate(jsonObject.getString("h5_page"), jsonObject, false);
        } catch (Exception e) {

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A first load still waiting neither navigates nor keeps its dialog once the host is gone.
        mHandler.removeMessages(LOAD_CORDOVA_WEBVIEW);
        // The base onDestroy has already run, but it cancels only the base class's dialogs, so
        // this subclass's loading dialog is dismissed here.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        ActivityLifecycleHelper.unregister(this);
        RouterManager.getInstance().removeByName("web_control");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes straight to the base implementation, whose body is empty.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * notify the web page that send cmd result
     *
     * @param requestResultObj the request result data object
     * @param callbackId       the callback id notify on which
     * @param requestResult    the result boolean
     * @param isKeepCallback   whether notify continuously
     */
    private void notifySendCommandResult(JSONObject requestResultObj, String callbackId,
                                         boolean requestResult, boolean isKeepCallback) {
        Bundle bundle = new Bundle();
        // tell the web page which cmd receive the result
        bundle.putString("callback_id", callbackId);
        // tell the web page the result is success or failed
        bundle.putBoolean("request_result", requestResult);
        // tell the web page if need receive result multiple times
        bundle.putBoolean("keepCallback", isKeepCallback);
        // the data return to the web page
        if (requestResultObj != null) {
            // The data travels as a JSON string; when the object is null the key is left out
            // rather than set empty.
            bundle.putString("request_result_data", requestResultObj.toString());
        }
        // The result is posted as a "send_cmmd_result" platform event through
        // ActivityLifecycleHelper rather than written to the web view directly.
        ActivityLifecycleHelper.postMessage("send_cmmd_result", bundle);
    }
}
