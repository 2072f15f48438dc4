/*
 * Base Cordova activity that gives its subclasses event-driven navigation and shared UI helpers.
 * onCreate registers the activity with ActivityLifecycleHelper so that handleEvent receives
 * platform events, and onDestroy cancels its dialogs and unregisters it. Navigation events name
 * activities by class: the activity whose class matches current_page_class either starts
 * next_page_class or finishes itself. JavaScript command events can also send the user home. The
 * other methods supply slide transitions, keyboard hiding, a keyboard-aware layout, a back key
 * that finishes with the back animation, and empty permission callbacks.
 */
package com.honeywell.hch.swdinstaller;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.honeywell.hch.swdinstaller.ui.MainActivity;
import com.honeywell.mobile.platform.base.event.PlatformEvent;
import com.honeywell.mobile.platform.base.event.ActivityLifecycleHelper;
import com.honeywell.mobile.platform.base.permission.PermissionCallback;
import com.honeywell.mobile.platform.base.permission.PermissionHelper;
import com.honeywell.mobile.platform.base.util.AppLogger;
import com.honeywell.mobile.platform.base.util.DisplayUtils;

import org.apache.cordova.CordovaActivity;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;

public class WebBaseActivity extends CordovaActivity implements PermissionCallback {

    protected String TAG = "WebBaseActivity";
    protected BroadcastReceiver networkBroadcast;
    /**
     * When set, both dialogs are cancelled by disMissDialog during onDestroy.
     */
    protected Dialog mDialog;
    protected AlertDialog mAlertDialog;
    protected Context mContext;
    protected ViewGroup mRootRl;
    protected PermissionHelper mHPlusPermission;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityLifecycleHelper.register(this);
        mContext = this;
        mHPlusPermission = new PermissionHelper(this);
    }

    /**
     * Delivered on whatever thread posts the event. Every registered activity receives every
     * event, so the class-name checks below decide which one acts. Any exception, such as a null
     * event name or a missing bundle key, is swallowed.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void handleEvent(PlatformEvent event) {
        try {
            if (event != null && event.getEventName().equals("start_activity_event")) {
                String activityName = this.getComponentName().getClassName();
                if (event.getBundle().getString("current_page_class").equals(activityName)) {
                    Intent intent = new Intent();
                    String nextActivity = event.getBundle().getString("next_page_class");
                    // next_page_class must be a fully qualified class name. If Class.forName
                    // cannot find it, the outer catch swallows the exception and nothing starts.
                    Class<?> nextActivityCls = Class.forName(nextActivity);
                    intent.setClass(this, nextActivityCls);
                    // param and sub_page are forwarded as string extras, null when absent, and
                    // this activity stays open.
                    intent.putExtra("param", event.getBundle().getString("param"));
                    intent.putExtra("sub_page",event.getBundle().getString("sub_page"));
                    startActivity(intent);
                    // isback true slides the new screen in from the left, as for a return; false
                    // slides it in from the right, as for a forward step.
                    if (event.getBundle().getBoolean("isback")) {
                        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                    } else {
                        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    }
                }
            } else if (event != null && event.getEventName().equals("finish_activity_event")) {
                String activityName = this.getComponentName().getClassName();
                if (event.getBundle().getString("current_page_class").equals(activityName)) {
                    // Finishes with the back animation, the same path the back key takes.
                    backIntent();
                }

            } else if (event != null && "js_cmd_event".equals(event.getEventName())) {
                try {
                    JSONArray jsonArray = new JSONArray(event.getBundle().getString("command_param"));
                    // Only element 0, the command name, is read, yet two elements are required, so
                    // a bare [name] array is ignored. Parse errors are logged by the inner catch.
                    if (jsonArray.length() > 1) {
                        String commandName = jsonArray.getString(0);
                        String callbackId = event.getBundle().getString("callback_id");
                        switch (commandName) {
                            case "cmd_back_home":
                                // Opens MainActivity and closes this screen without a custom
                                // transition.
                                startActivity(new Intent(mContext, MainActivity.class));
                                finish();
                                break;
                            case "cmd_account_callCustomerCare":
                                // Does nothing in this class unless a subclass overrides
                                // callServiceCenter.
                                callServiceCenter();
                                break;
                            default:
                                break;
                        }
                    }
                } catch (Exception e) {
                    AppLogger.log(AppLogger.LogLevel.ERROR, TAG, e.toString());
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // On API 23 and up, the translucent flag added first is cleared again before the colour is
        // set. The window therefore draws the status bar itself, transparent, over content laid
        // out full-screen. Subclasses that call super can recolour it afterwards.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels this class's dialogs only; subclass fields that hide them by name are not
        // touched.
        disMissDialog();
        ActivityLifecycleHelper.unregister(this);
    }

    protected void showToast(String str) {
        Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();
    }

    /**
     * Starts the intent with a back slide when backFlag is true and a forward slide otherwise,
     * then finishes this activity.
     */
    protected void gotoActivityWithIntent(Intent intent, boolean backFlag) {
        startActivity(intent);
        if (backFlag) {
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        } else {
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
        finish();
    }

    /**
     * Forward slide; unlike gotoActivityWithIntent, this activity stays open.
     */
    protected void startIntent(Class<?> cls) {
        startActivity(new Intent(mContext, cls));
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * Back slide while this activity stays open underneath.
     */
    protected void BackActivityWithNoFinishIntent(Class<?> cls) {
        startActivity(new Intent(mContext, cls));
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    /**
     * Walks the view tree depth-first. Every view except EditText, containers included, gets a
     * touch listener that hides the keyboard, and that listener replaces any it had before.
     */
    public void setupUI(final View view) {
        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideInputKeyBoard();
                    // Returning false leaves the touch unconsumed, so the view still gets its
                    // normal handling.
                    return false;
                }
            });
        }
        // If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    public void hideInputKeyBoard() {
        try {
            // When no view has focus, getCurrentFocus returns null; the resulting exception is
            // caught and printed, and nothing is hidden.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    protected void disMissDialog() {
        if (mDialog != null) {
            // cancel also runs any cancel listener. The fields keep their dialogs, so a later call
            // cancels the same ones again.
            mDialog.cancel();
        }
        if (mAlertDialog != null) {
            mAlertDialog.cancel();
        }
    }

    /**
     * Each call adds a layout listener that hides the given view while the soft keyboard seems
     * open and shows it otherwise. The root view is looked up by id in the decor view.
     */
    public void setListenerToRootView(int rootViewId, final View view) {
        final View rootView = getWindow().getDecorView().findViewById(rootViewId);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                int navBarHeight = 0;
                // getIdentifier returns 0 when the system dimension is missing, and the bar height
                // then stays 0.
                int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    navBarHeight = getResources().getDimensionPixelSize(resourceId);
                }
                int statusBarHeight = 0;
                int resourceIdStatus = getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (resourceIdStatus > 0) {

                    statusBarHeight = getResources().getDimensionPixelSize(resourceIdStatus);
                }
                Rect r = new Rect();
                // r will be populated with the coordinates of your view that
                // area still visible.
                WebBaseActivity.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                // Height taken by neither the bars nor the visible frame. For example, a 2000 px
                // root with a 60 px status bar, a 120 px nav bar and 1820 px visible gives 0, so
                // the view shows. With the keyboard up and 1000 px visible it gives 820, above the
                // 50 dp threshold, so the view is hidden and moved down 820 px.
                int heightDiff = rootView.getRootView().getHeight() - (statusBarHeight + navBarHeight + r.height());
                ViewPropertyAnimator vpa = view.animate();
                if (heightDiff >= DisplayUtils.dpToPx(50f)) {// if more than
                    // 50 dp, it's
                    // probably a
                    // keyboard...
                    view.setVisibility(View.GONE);
                    vpa.translationY(heightDiff).setDuration(10).start();
                } else {
                    view.setVisibility(View.VISIBLE);
                    vpa.translationY(0).setDuration(10).start();
                }
            }
        });
    }

    protected void backIntent() {
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of back is handled here; repeats from a held key, and every other
        // key, go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            backIntent();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    protected void goToPermissionSetting() {
        Intent intent = new Intent();
        // Opens the system's details page for this app, where its permissions can be changed. The
        // NEW_TASK flag starts that page in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", this.getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    protected void callServiceCenter() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    @Override
    public void onPermissionDenied(String s) {

    }

    @Override
    public void onPermissionGranted(String s) {

    }

    @Override
    public void onPermissionNotGranted(String s) {

    }
}
