/*
 * Converts dp and sp to pixels and reads the screen size, all through LibApplication.getContext(),
 * which must return a usable Context before any call.
 */
package com.honeywell.mobile.platform.base.util;

import android.content.Context;
import android.view.WindowManager;

import com.honeywell.mobile.platform.base.LibApplication;

public class DisplayUtils {

    public static int dpToPx(float dp) {
        final float scale = LibApplication.getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel, e.g. 3 dp at
        // density 1.5 gives 4.5 + 0.5 = 5.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * get screen width
     */
    public static int getScreenWidth() {
        WindowManager wm = (WindowManager) LibApplication.getContext().getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getWidth();
    }

    /**
     * get screen height
     */
    public static int getScreenHeight() {
        WindowManager wm = (WindowManager) LibApplication.getContext().getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getHeight();
    }

    public static int spToPx(float sp) {
        float fontScale = LibApplication.getContext().getResources().getDisplayMetrics().scaledDensity;
        // scaledDensity includes the user's font-size setting, so the sp result grows with it,
        // unlike dpToPx.
        return (int) (sp * fontScale + 0.5f);
    }
}
