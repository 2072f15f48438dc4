package com.honeywell.hch.swdinstaller.framework.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.honeywell.hch.swdinstaller.R;

/**
 * Modal loading dialog with the app's spinning HwLoadingView. Callers dismiss it when their work
 * ends and may show the same instance again.
 */
public class LoadingProgressDialog extends Dialog {

    public LoadingProgressDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading_progress);
    }

    /**
     * Creates the dialog, shows it and returns it.
     */
    public static LoadingProgressDialog show(Context context) {
        LoadingProgressDialog dialog = new LoadingProgressDialog(context);
        dialog.show();
        return dialog;
    }
}
