/*
 * Shows short toasts pinned to the top of the screen with a custom layout, in a notice and an
 * error variant, each widened to the full screen width. showNoticeRes resolves its text through
 * the current activity's resources and then shows it as a notice.
 */
package com.honeywell.hch.swdinstaller.framework.helper;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.honeywell.hch.swdinstaller.R;
import com.honeywell.mobile.platform.base.LibApplication;
import com.honeywell.mobile.platform.base.manager.AppActivityLifecycle;
import com.honeywell.mobile.platform.base.util.DisplayUtils;

public class ToastHelper
{
    public static void showNotice(String message)
    {
        Toast toast = new Toast(LibApplication.getContext());
        toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.TOP, 0, 0);
        View root = LayoutInflater.from(LibApplication.getContext()).inflate(R.layout.layout_notice, null);
        toast.setView(root);
        toast.setDuration(Toast.LENGTH_SHORT);
        ((TextView) toast.getView().findViewById(R.id.tv_message)).setText(message);
        // The width goes into ll_content's existing layout params; the layout is inflated without
        // a parent, so ll_content must be a child inside it, not its root.
        root.findViewById(R.id.ll_content).getLayoutParams().width = DisplayUtils.getScreenWidth();
        toast.show();
    }

    public static void showNoticeRes(int stringId)
    {
        // Needs a current activity, since that activity's getString supplies the text.
        showNotice(AppActivityLifecycle.getCurrentActivity().getString(stringId));

    }


    public static void showError(String errorMessage)
    {
        Toast toast = new Toast(LibApplication.getContext());
        toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.TOP, 0, 0);
        View root = LayoutInflater.from(LibApplication.getContext()).inflate(R.layout.layout_error_toast, null);
        toast.setView(root);
        toast.setDuration(Toast.LENGTH_SHORT);
        ((TextView) toast.getView().findViewById(R.id.tv_message)).setText(errorMessage);
        root.findViewById(R.id.ll_content).getLayoutParams().width = DisplayUtils.getScreenWidth();
        toast.show();
    }

}
