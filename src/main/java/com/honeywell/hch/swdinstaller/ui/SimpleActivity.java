/*
 * Base activity for the installer screens. onCreate sets up a transparent status bar and registers
 * the activity with the lifecycle helper and the application's activity list. It then inflates the
 * layout from getLayout(), binds its views and calls initView, and onDestroy undoes these
 * registrations. In between it offers slide-animated navigation, a reusable loading dialog, an Rx
 * subscription set released on destroy, title and back-button helpers, and one retry when a
 * permission is denied.
 */
package com.honeywell.hch.swdinstaller.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.honeywell.hch.swdinstaller.InstallerApplication;
import com.honeywell.hch.swdinstaller.R;
import com.honeywell.hch.swdinstaller.framework.helper.StatusBarUtil;
import com.honeywell.hch.swdinstaller.framework.helper.ToastHelper;
import com.honeywell.hch.swdinstaller.framework.view.LoadingProgressDialog;
import com.honeywell.mobile.platform.base.event.ActivityLifecycleHelper;
import com.honeywell.mobile.platform.base.event.PlatformEvent;
import com.honeywell.mobile.platform.base.permission.PermissionCallback;
import com.honeywell.mobile.platform.base.permission.PermissionCodes;
import com.honeywell.mobile.platform.base.permission.PermissionHelper;
import com.honeywell.mobile.platform.base.util.AppLogger;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public abstract class SimpleActivity extends AppCompatActivity implements PermissionCallback {
    public static final String ACTIVITY_PARAM = "param";
    protected Context mContext;
    /**
     * For each permission, holds true once this activity has re-requested it after a denial; see
     * onPermissionDenied.
     */
    protected HashMap<String, Boolean> mPermissionMap = new HashMap<>();

    private LoadingProgressDialog mProgressDialog;
    protected Dialog mDialog;
    protected AlertDialog mAlertDialog;
    CompositeSubscription mCompositeSubscription;//订阅事件集合
    protected PermissionHelper hProPermission;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent flag is added and then cleared. The end state is a transparent status
        // bar drawn by the window, and the layout-fullscreen flag lets content extend beneath it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Transparent status bar
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        ActivityLifecycleHelper.register(this);
        InstallerApplication.getInstance().addActivity(this);

        // The layout must be set before ButterKnife.bind, and both run before initView, so
        // subclasses can use their bound fields there.
        setContentView(getLayout());
        ButterKnife.bind(this);
        // mContext is set before initView, but hProPermission is created only afterwards, so it is
        // still null inside initView.
        mContext = this;

        // On recreation only initView(Bundle) runs; unless a subclass overrides it, it runs
        // initView().
        if (savedInstanceState != null) {
            initView(savedInstanceState);
        } else {
            initView();
        }
        hProPermission = new PermissionHelper(this);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void handleEvent(PlatformEvent platformEvent) {
        AppLogger.log(AppLogger.LogLevel.ERROR, "handleEvent", "handleEvent");
    }

    protected void initStatusBar(int resId) {
        StatusBarUtil.adjustViewForStatusBar(findViewById(resId), this);
        StatusBarUtil.setLightStatusBar(findViewById(R.id.root_view_id), View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, this);
    }

    protected void initStatusBarWithInsertColorView(int color, int viewId) {
        StatusBarUtil.addStatusBarHolder(color, findViewById(viewId), this);
        StatusBarUtil.setLightStatusBar(findViewById(R.id.root_view_id), View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, this);
    }

    /**
     * An empty hook that onCreate does not call, so a subclass that overrides it must also call
     * it, as SelectTemplateActivity does from initView.
     */
    protected void initStatusBar() {

    }

    protected void initStatusBarWithInsertColorView(int color) {

    }

    protected abstract int getLayout();

    protected abstract void initView();

    protected void initView(Bundle savedInstanceState) {
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every screen that resumes removes all of the app's notifications.
        NotificationManager notificationManager = (NotificationManager) InstallerApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed and the field dropped before the activity goes away.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        // unSubsribe also unsubscribes the set itself, after which RxJava unsubscribes anything
        // added to it straight away.
        unSubsribe();
        InstallerApplication.getInstance().removeActivity(this);
        ButterKnife.unbind(this);
        ActivityLifecycleHelper.unregister(this);
    }


    protected void showMessage(String message) {

    }

    protected void showLoadingDialog() {
        // The dialog is created once; later calls re-show that same instance.
        if (mProgressDialog == null) {
            mProgressDialog = LoadingProgressDialog.show(this);
        } else {
            mProgressDialog.show();
        }
    }

    protected void dismissLoadingDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    protected void startIntent(Class<?> targetClass) {
        Intent intent = new Intent(mContext, targetClass);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    protected void startIntentOnJson(Class<?> targetClass, JSONObject param) {
        // The JSON travels as its string form under ACTIVITY_PARAM, so the receiving screen has to
        // parse it back.
        startIntentOnString(targetClass, param.toString());
    }

    protected void startIntentOnString(Class<?> targetClass, String param) {
        Intent intent = new Intent(mContext, targetClass);
        intent.putExtra(ACTIVITY_PARAM, param);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    /**
     * Finishes through the parent's finish(), skipping the backward slide added above.
     */
    public void finishWithoutAnim() {
        super.finish();
    }


    public void hideInputKeyBoard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // When no view has focus, getCurrentFocus() returns null; the exception that follows
            // is swallowed, so the call then does nothing.
            imm.hideSoftInputFromWindow(SimpleActivity.this.getCurrentFocus()
                    .getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    /**
     * Walks the whole view tree depth-first. The listener returns false, so touches on
     * non-EditText views are not consumed and still reach their usual handling.
     */
    protected void setupUI(View view) {
        if (!(view instanceof EditText)) {

            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    protected void addSubscribe(Subscription mSubscribtion) {
        if (mCompositeSubscription == null) {
            mCompositeSubscription = new CompositeSubscription();
        }
        mCompositeSubscription.add(mSubscribtion);
    }

    /**
     * clear unsubscribes the held subscriptions but, unlike unSubsribe, leaves the set open for
     * new ones.
     */
    protected void clearSubscribe() {
        if (mCompositeSubscription != null) {
            mCompositeSubscription.clear();
        }
    }

    protected void unSubsribe() {
        if (mCompositeSubscription != null) {
            mCompositeSubscription.clear();
            mCompositeSubscription.unsubscribe();
        }
    }

    protected void showError(int id) {
        ToastHelper.showError(getString(id));
    }

    /**
     * finishWithoutAnim is used so that finish()'s backward slide does not replace the animation
     * chosen here from isBack.
     */
    protected void gotoActivityWithIntent(Intent intent, boolean isBack) {
        startActivity(intent);
        if (isBack) {
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        } else {
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
        this.finishWithoutAnim();
    }

    protected void backIntent() {
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    /**
     * Both dialogs are cancelled, but the fields keep their references.
     */
    protected void disMissDialog() {
        if (mDialog != null) {
            mDialog.cancel();
        }
        if (mAlertDialog != null) {
            mAlertDialog.cancel();

        }
    }

    @Override
    public void setTitle(CharSequence title) {
        TextView mTitleTv = (TextView) findViewById(R.id.tv_title);
        mTitleTv.setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        TextView mTitleTv = (TextView) findViewById(R.id.tv_title);
        mTitleTv.setText(titleId);
    }

    @Override
    public void onPermissionGranted(String permission) {

    }

    @Override
    public void onPermissionDenied(String permission) {
        // containsKey guards the unboxing of get(), which would throw on a missing key.
        final boolean isRequested = mPermissionMap.containsKey(permission) && (mPermissionMap.get(permission));
        // On Android 6.0 and later, a denied permission that has not yet been retried is marked
        // and requested once more, using the request code PermissionCodes maps it to. Example: a
        // first denial stores true for that permission and re-requests it; the next denial finds
        // isRequested true and does nothing.
        if (!isRequested && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && shouldShowRequestPermissionRationale(permission)) {
            mPermissionMap.put(permission, true);
            requestPermissions(new String[]{permission}, PermissionCodes.getPermissionCode(permission));
        } else if (!isRequested && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mPermissionMap.put(permission, true);
            requestPermissions(new String[]{permission}, PermissionCodes.getPermissionCode(permission));
        }
    }

    @Override
    public void onPermissionNotGranted(String permission) {
        // The permission name is formatted into the denied-permission message, which is shown as
        // an error toast.
        ToastHelper.showError(this.getString(R.string.common_permission_denied, permission));
    }

    protected void setIvBackVisibility(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden back icon also gives up its layout space.
        findViewById(R.id.iv_back).setVisibility(visible ? View.VISIBLE : View.GONE);
    }


}
