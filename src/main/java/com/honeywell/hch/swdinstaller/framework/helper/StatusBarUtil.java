/*
 * Static helpers for status bar styling and for laying views out beneath the status bar.
 * setLightStatusBar applies a system UI flag. On MIUI before version 9, it instead sets MIUI's
 * dark-mode window flag by reflection. adjustViewForStatusBar and addStatusBarHolder push a view
 * down by getStatusBarHeight. addStatusBarHolder also inserts a coloured view of that height into
 * the same parent. Below API 23 or with a null context, both hide the view instead.
 */
package com.honeywell.hch.swdinstaller.framework.helper;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.honeywell.mobile.platform.base.util.AppLogger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarUtil {
    public static void setLightStatusBar(View view, int flag, Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On old MIUI, only whether flag is non-zero matters: any non-zero flag turns on
                // MIUI's dark status bar text.
                if (MiuiUtils.isMiui() && MiuiUtils.getMiuiVersion() < 9) {
                    setMiuiDarkStatusBar(flag != 0, activity);
                }else{
                    view.setSystemUiVisibility(flag);
                }
        }
    }

    public static void hideStatusBar(Activity activity){
        // Below API 23, this and showStatusBar do nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static void showStatusBar(Activity activity){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * The parent's layout type decides which params class is built. A parent that is not a
     * RelativeLayout, LinearLayout or FrameLayout leaves the view visible but not moved.
     */
    public static void adjustViewForStatusBar(View view, Context context){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null) {
            view.setVisibility(View.VISIBLE);
            if (view.getParent() instanceof RelativeLayout) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(view.getLayoutParams());
                params.topMargin = StatusBarUtil.getStatusBarHeight(context);
                view.setLayoutParams(params);
            } else if (view.getParent() instanceof LinearLayout) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(view.getLayoutParams());
                params.topMargin = StatusBarUtil.getStatusBarHeight(context);
                view.setLayoutParams(params);
            } else if (view.getParent() instanceof FrameLayout) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(view.getLayoutParams());
                params.topMargin = StatusBarUtil.getStatusBarHeight(context);
                view.setLayoutParams(params);
            }
        }else{
            view.setVisibility(View.GONE);
        }
    }

    public static void addStatusBarHolder(int color, View view, Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null) {
            view.setVisibility(View.VISIBLE);
            View statusBarView = new View(context);
            statusBarView.setBackgroundColor(color);

            // In a RelativeLayout or FrameLayout, the view gets a top margin and the holder is
            // added last, at the top edge. The holder has the status bar height and the view's
            // width params.
            if (view.getParent() instanceof RelativeLayout) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(view.getLayoutParams());
                RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(view.getLayoutParams());
                viewParams.topMargin = StatusBarUtil.getStatusBarHeight(context);
                view.setLayoutParams(viewParams);
                params.height = StatusBarUtil.getStatusBarHeight(context);
                statusBarView.setLayoutParams(params);
                ((RelativeLayout) view.getParent()).addView(statusBarView);
            } else if (view.getParent() instanceof LinearLayout) {
                // In a LinearLayout, the holder goes in at index 0. It then takes the space above
                // in the stack, so the view's margin is not changed.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(view.getLayoutParams());
                params.height = StatusBarUtil.getStatusBarHeight(context);
                statusBarView.setLayoutParams(params);
                ((LinearLayout)view.getParent()).addView(statusBarView,0);
            } else if (view.getParent() instanceof FrameLayout) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(view.getLayoutParams());
                FrameLayout.LayoutParams viewParams = new FrameLayout.LayoutParams(view.getLayoutParams());
                viewParams.topMargin = StatusBarUtil.getStatusBarHeight(context);
                view.setLayoutParams(viewParams);
                params.height = StatusBarUtil.getStatusBarHeight(context);
                statusBarView.setLayoutParams(params);
                ((FrameLayout) view.getParent()).addView(statusBarView);
            }
        }else{
            view.setVisibility(View.GONE);
        }
    }

    /**
     * The platform's status_bar_height dimension is used when it exists. Otherwise a fixed dp
     * value is scaled by density and rounded up. For example, 24 at density 2.625 gives 63 pixels.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId);
        } else {
            int statusBarHeight;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                statusBarHeight = 24;
            }else{
                statusBarHeight = 25;
            }
            result = (int)Math.ceil(statusBarHeight * resources.getDisplayMetrics().density);
        }
        return result;
    }

    private static void setMiuiDarkStatusBar(boolean miuiDarkStatusBar, Activity activity) {
        Class<? extends Window> clazz = activity.getWindow().getClass();
        try {
            int darkModeFlag;
            // This reads MIUI's hidden EXTRA_FLAG_STATUS_BAR_DARK_MODE constant.
            // setExtraFlags(value, mask) is then called with that flag as the mask, so only that
            // bit is set or cleared. On other systems the lookup throws and the error is only
            // logged.
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            darkModeFlag = field.getInt(layoutParams);
            Method setExtraFlags = clazz.getMethod("setExtraFlags", int.class, int.class);
            setExtraFlags.invoke(activity.getWindow(), miuiDarkStatusBar ? darkModeFlag : 0, darkModeFlag);
        } catch (Exception e) {
            AppLogger.logErrorMessage("StatusBarUtil","changeMIUIStatusBarTextColor",e);
        }
    }
}
