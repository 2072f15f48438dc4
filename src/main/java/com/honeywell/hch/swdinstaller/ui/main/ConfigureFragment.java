/*
 * Offers two routes out of this screen, both of which reset shared application state before
 * navigating. Tapping the configuration view starts a normal enrollment with fixed device info and
 * goes to the device-info route. The debug button switches the application into debug mode and
 * goes straight to the enroll-ap-result route. Both routes clear the current project and reset
 * TemplateHelper first, so no earlier template or project carries over.
 */
package com.honeywell.hch.swdinstaller.ui.main;

import android.view.View;

import butterknife.Bind;
import butterknife.OnClick;

import com.honeywell.hch.swdinstaller.InstallerApplication;
import com.honeywell.hch.swdinstaller.R;
import com.honeywell.hch.swdinstaller.framework.helper.TemplateHelper;
import com.honeywell.hch.swdinstaller.ui.SimpleFragment;
import com.honeywell.hch.swdinstaller.ui.enroll.manager.EnrollScanEntity;
import com.honeywell.platform.router.RouterManager;

import org.json.JSONObject;

public class ConfigureFragment extends SimpleFragment {

    @Bind(R.id.enroll_scan_view)
    View mConfigView;

    @Override
    protected int getLayout() {
        return R.layout.activity_enrollchoice;
    }


    @Override
    protected void initEventAndData() {
        mConfigView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The resets come first so that leftovers from a template or a debug session
                // cannot leak into this enrollment; isDebug is turned off explicitly because
                // templateDebug leaves it on.
                InstallerApplication.setCurrentProject(null);
                TemplateHelper.reset();
                InstallerApplication.isDebug = false;
                EnrollScanEntity.getInstance().reset();
                // The entity is reset before fixed device info is written. The enroll types are
                // then read from the entity's own enroll feature and written back, followed by a
                // type selection, all on the same shared instance.
                EnrollScanEntity.getInstance().setDeviceInfo("HAGGWA-433", "6000001");
                EnrollScanEntity.getInstance().setEnrollTypes(
                        EnrollScanEntity.getInstance().getEnrollFeature().getEnrollTypes());
                EnrollScanEntity.getInstance().selectEnrollType(true);
                RouterManager.getInstance().navigate("device-info", (JSONObject) null);
            }
        });
    }

    @OnClick(R.id.btn_debug)
    public void templateDebug() {
        // Sets the global debug flag that the configuration path turns off; unlike that path, it
        // leaves EnrollScanEntity as it is.
        InstallerApplication.isDebug = true;
        InstallerApplication.setCurrentProject(null);
        TemplateHelper.reset();
        RouterManager.getInstance().navigate("enroll-ap-result", (JSONObject) null);
    }
}
