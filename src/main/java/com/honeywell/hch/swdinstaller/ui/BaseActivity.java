/*
 * Common base for the app's activities. On create it registers each instance with the application
 * and the lifecycle helper, and on destroy it undoes both. It also draws content behind a
 * transparent status bar and reacts to platform events that tell a named page to open another page
 * or to close. It centralizes permission handling, re-requesting each denied permission once and
 * tracking this in mPermissionMap. It supplies slide animations for forward and back navigation,
 * hides the keyboard on touches outside edit fields, and offers a layout listener that hides a
 * view while the soft keyboard is up.
 */
package com.honeywell.hch.swdinstaller.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.honeywell.hch.swdinstaller.InstallerApplication;
import com.honeywell.hch.swdinstaller.R;
import com.honeywell.hch.swdinstaller.framework.helper.StatusBarUtil;
import com.honeywell.hch.swdinstaller.framework.helper.ToastHelper;
import com.honeywell.mobile.platform.base.event.ActivityLifecycleHelper;
import com.honeywell.mobile.platform.base.event.PlatformEvent;
import com.honeywell.mobile.platform.base.permission.PermissionCallback;
import com.honeywell.mobile.platform.base.permission.PermissionHelper;
import com.honeywell.mobile.platform.base.permission.PermissionCodes;
import com.honeywell.mobile.platform.base.util.AppInfoUtils;
import com.honeywell.mobile.platform.base.util.DisplayUtils;
import com.honeywell.platform.router.RouterManager;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseActivity extends Activity implements PermissionCallback{

    /**
     * Uses the runtime class name, so each subclass logs under its own name.
     */
    protected String TAG = this.getClass().getSimpleName();
    protected Context mContext;

    protected BroadcastReceiver networkBroadcast;
    protected Dialog mDialog;
    protected AlertDialog mAlertDialog;
    protected ViewGroup mRootRl;
    protected PermissionHelper mPermission;
    /**
     * Records, per permission, whether a re-request after denial has already been made; a missing
     * key counts as false.
     */
    protected HashMap<String, Boolean> mPermissionMap = new HashMap<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These registrations are matched by the unregister and removeActivity calls in onDestroy,
        // so both sides must stay balanced.
        ActivityLifecycleHelper.register(this);
        InstallerApplication.getInstance().addActivity(this);
        mContext = this;
        // On API 23 and above this draws content behind the status bar. The translucent flag is
        // added and then cleared, so what remains is the system-bar-background flag with a
        // transparent color.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        // The helper receives this activity, which implements PermissionCallback and so gets the
        // permission callbacks below.
        mPermission = new PermissionHelper(this);
    }

    /**
     * ThreadMode.POSTING runs this on the thread that posted the event. Only the activity whose
     * class name equals current_page_class acts on it. A start event builds an intent for
     * next_page_class through Class.forName, forwards the param and sub_page extras, and chooses
     * the back or forward slide from isback. A finish event runs backIntent. Any exception, such
     * as a missing bundle key or an unknown class, is swallowed.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void handleEvent(PlatformEvent event){
        try {
            if(event != null && event.getEventName().equals("start_activity_event")){
                if(event.getBundle().getString("current_page_class").equals(getComponentName().getClassName())){
                    Intent intent = new Intent();
                    intent.setClass(this,Class.forName(event.getBundle().getString("next_page_class")));
                    intent.putExtra("param",event.getBundle().getString("param"));
                    intent.putExtra("sub_page",event.getBundle().getString("sub_page"));
                    startActivity(intent);
                    if(event.getBundle().getBoolean("isback")){
                        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                    }else{
                        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    }
                }
            }else if(event != null && event.getEventName().equals("finish_activity_event")){
                if(event.getBundle().getString("current_page_class").equals(getComponentName().getClassName())){
                    backIntent();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Expects the layout to contain actionbar_tile_bg and root_view_id. It pads the action bar
     * background for the status bar and requests dark status bar icons; on older APIs the same
     * value is passed as the literal 8192.
     */
    protected void initStatusBar(){
        StatusBarUtil.adjustViewForStatusBar(findViewById(R.id.actionbar_tile_bg),this);
        StatusBarUtil.setLightStatusBar(findViewById(R.id.root_view_id), Build.VERSION.SDK_INT >= Build.VERSION_CODES.M?View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR:8192,this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Dialogs are cancelled before teardown so they do not outlive the window. Then the
        // onCreate registrations are reversed, and this class is dropped from the router's stack
        // by its canonical name.
        super.onDestroy();
        disMissDialog();
        InstallerApplication.getInstance().removeActivity(this);
        ActivityLifecycleHelper.unregister(this);
        RouterManager.getInstance().removeByClassName(this.getClass().getCanonicalName());
    }

    protected void showToast(String message){
        Toast.makeText(getApplicationContext(),message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPermissionGranted(String permission) {
    }

    @Override
    public void onPermissionNotGranted(String permission) {
        ToastHelper.showError(getString(R.string.common_permission_denied,permission));
    }

    /**
     * On API 23 and above this re-requests a denied permission at most once per activity instance
     * and records the attempt in mPermissionMap. Both branches make the same request, so the
     * rationale check does not change the outcome. Example: the first denial of CAMERA stores
     * CAMERA as true and asks again; a second denial finds hasShow true and does nothing.
     */
    @Override
    public void onPermissionDenied(String permission) {
        boolean hasShow = false;
        if (mPermissionMap.containsKey(permission)) {
            hasShow = mPermissionMap.get(permission);
        }

        if (!hasShow && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && shouldShowRequestPermissionRationale(permission)) {
            mPermissionMap.put(permission, true);
            requestPermissions(new String[]{permission}, PermissionCodes.getPermissionCode(permission));
        } else if (!hasShow && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mPermissionMap.put(permission, true);
            requestPermissions(new String[]{permission}, PermissionCodes.getPermissionCode(permission));
        }
    }

    protected void goToPermissionSetting(){
        AppInfoUtils.openAppSettings(this);
    }

    /**
     * Starts the intent, slides in from the left when isBack is set and from the right otherwise,
     * then finishes this activity so the new screen replaces it instead of stacking on top.
     */
    protected void gotoActivityWithIntent(Intent intent, boolean isBack){
        startActivity(intent);
        if(isBack){
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }else{
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
        finish();
    }

    /**
     * Forward navigation with a right-to-left slide that keeps this activity on the back stack.
     */
    protected void startIntent(Class<?> object) {
        Intent intent = new Intent(mContext, object);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * Opens the given class with the back-style slide but leaves this activity running.
     */
    protected void BackActivityWithNoFinishIntent(Class<?> object) {
        Intent intent = new Intent(mContext, object);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    /**
     * Walks the view tree recursively. Each view that is not an EditText gets a touch listener,
     * replacing any listener already set on it, that hides the keyboard and clears focus unless
     * the view's id is edit_text_id. Returning false leaves the touch unconsumed, so clicks still
     * reach the view. Containers get the listener and are also recursed into.
     */
    public void setupUI(View view) {
        // Set up touch listener for non-EditText views to hide the keyboard
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(v.getId() != R.id.edit_text_id){
                        hideInputKeyBoard();
                        v.clearFocus();
                    }
                    return false;
                }
            });
        }
        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    /**
     * getCurrentFocus returns null when nothing has focus; the resulting exception is caught and
     * printed, so the call then does nothing.
     */
    public void hideInputKeyBoard(){
        try {
            InputMethodManager im = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Cancels whichever of the two dialogs exists; either one may be null.
     */
    protected void disMissDialog(){
        if(mDialog != null){
            mDialog.cancel();
        }

        if(mAlertDialog != null){
            mAlertDialog.cancel();
        }
    }

    /**
     * rootViewId must resolve inside the decor view. On every global layout pass, the keyboard
     * height is estimated as the root height minus the status bar, the navigation bar and the
     * visible frame height. Example: root 2000 px, status bar 60, navigation bar 120 and visible
     * frame 1820 give 0, so the target is shown. A visible frame of 1000 gives 820, which is at
     * least 50 dp, so the target is hidden and shifted down by 820 px.
     */
    public void setListenerToRootView(int rootViewId, final View target) {
        final View rootView = getWindow().getDecorView().findViewById(rootViewId);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
            @Override
            public void onGlobalLayout() {

                //获取navigationBar的高度
                int navigationBarHeight = 0;
                int resId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
                // A system dimen that cannot be found yields id 0, which leaves that height at 0.
                if (resId > 0) {
                    navigationBarHeight = getResources().getDimensionPixelSize(resId);
                }

                //获取statusBar的高度
                int statusBarHeight = 0;
                int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    statusBarHeight = getResources().getDimensionPixelSize(resourceId);
                }

                Rect r = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                int diff = (rootView.getRootView().getHeight() - statusBarHeight - navigationBarHeight - r.height());
                ViewPropertyAnimator animator = target.animate();
                if (diff >= DisplayUtils.dpToPx(50)) { //高度差不小于50dp时判定键盘弹出
                    target.setVisibility(View.GONE);
                    animator.translationY(diff).setDuration(10).start();
                } else {
                    target.setVisibility(View.VISIBLE);
                    animator.translationY(0).setDuration(10).start();
                }
            }
        });
    }

    /**
     * Finishes with the back slide; onBackPressed and the finish event both route through here.
     */
    protected void backIntent(){
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    public void onBackPressed() {
        backIntent();
    }

    protected void processNetworkConnected() {

    }

    protected void processNetworkDisconnected() {

    }

    /**
     * Fades the view from full opacity to 20% twice, 200 ms each pass with one repeat, then leaves
     * it unclickable; a null view is ignored.
     */
    private void startFlick(View view) {
        if (null == view) {
            return;
        }
        Animation animation = new AlphaAnimation(1, 0.2f);
        animation.setDuration(200);
        animation.setRepeatCount(1);
        animation.setInterpolator(new LinearInterpolator());
        view.startAnimation(animation);
        view.setClickable(false);
    }

    /**
     * Loads the content string and, for each id, bolds and colors the first occurrence of that
     * id's string. Every substring must appear in the content, because indexOf returns -1
     * otherwise and setSpan throws. Example: for content "Tap Next to continue" and an id whose
     * string is "Next", the spans cover 4 to 8.
     */
    public SpannableString getSpanable(int content, int[] ids) {
        String res = getString(content);
        SpannableString spannableString = new SpannableString(res);
        for (int id : ids) {
            String forStr = getString(id);
            spannableString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), res.indexOf(forStr), res.indexOf(forStr) + forStr.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.button_blue)), res.indexOf(forStr), res.indexOf(forStr) + forStr.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }
}
