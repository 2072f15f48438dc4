/*
 * Offers two actions on one screen. The first button clears the current project and template
 * state, finishes every tracked activity and routes to "configure". The second shows a loading
 * dialog and asks the device manager to check the device. Through TemplateCallback, that check
 * either shows an error dialog or routes to "template-select", dismissing the loading dialog in
 * both cases.
 */
package com.honeywell.hch.swdinstaller.ui.enroll.ui.controller.ap;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.honeywell.hch.swdinstaller.InstallerApplication;
import com.honeywell.hch.swdinstaller.R;
import com.honeywell.hch.swdinstaller.framework.helper.ActivityStack;
import com.honeywell.hch.swdinstaller.framework.helper.TemplateHelper;
import com.honeywell.hch.swdinstaller.framework.view.DialogHelper;
import com.honeywell.hch.swdinstaller.framework.view.LoadingProgressDialog;
import com.honeywell.hch.swdinstaller.ui.enroll.ui.controller.common.EnrollBaseActivity;
import com.honeywell.platform.core.Wifi20DeviceManager;
import com.honeywell.platform.router.RouterManager;

import org.json.JSONObject;

public class ApConnectResultActivity extends EnrollBaseActivity {
    TextView mTitleTextView;
    Button mBtStartConfig;
    Button mBtChooseTmp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init() and initTitle() run, because both look up views
        // with findViewById and would get null otherwise.
        setContentView(R.layout.activity_ap_connect_result);
        init();
        initStatusBar();
        initTitle();
    }

    private void initTitle() {
        mTitleTextView = (TextView) findViewById(R.id.title_textview_id);
        mTitleTextView.setText(R.string.enroll_title_enrollment);
        initTitleBackLayout(false);
    }

    protected void init() {
        mBtStartConfig = (Button) findViewById(R.id.bt_start_config);
        mBtChooseTmp = (Button) findViewById(R.id.bt_choose_tmp);

        mBtStartConfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Project and template state are reset before the activity stack is cleared and
                // routing happens, so the "configure" flow starts without leftover selections.
                InstallerApplication.getCurrentProject().reset();
                TemplateHelper.reset();
                ActivityStack.finishAll();
                RouterManager.getInstance().navigate("configure", (JSONObject) null,
                        false);
            }
        });

        mBtChooseTmp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoadingDialog();
                // The loading dialog stays up until the device manager answers through one of the
                // two callback methods, each of which dismisses it.
                Wifi20DeviceManager.getInstance().checkDeviceAvailable(new TemplateCallback() {
                    @Override
                    public void onTemplateNotValid() {
                        DialogHelper.showOneButtonDialog(ApConnectResultActivity.this,
                                "", getString(R.string.template_notvalidfortemplate), getString(R.string.common_ok), null);
                        disMissDialog();
                    }

                    @Override
                    public void onTemplateSelected() {
                        disMissDialog();
                        RouterManager.getInstance().navigate("template-select", (JSONObject) null);
                    }
                });
            }
        });
    }

    private void showLoadingDialog() {
        // The dialog is created on the first tap and the same instance is shown again on later
        // taps.
        if (mDialog == null) {
            mDialog = LoadingProgressDialog.show(mContext);
        } else {
            mDialog.show();
        }
    }

    /**
     * Result of checking whether a template can be chosen.
     */
    public interface TemplateCallback {
        /**
         * Called when a template may be chosen, which leads to the template selection route.
         */
        void onTemplateSelected();

        /**
         * Called when no template is valid, which leads to a one-button error dialog.
         */
        void onTemplateNotValid();
    }
}
