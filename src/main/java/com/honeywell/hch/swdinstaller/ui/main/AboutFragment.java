/*
 * Shows the app's version name and opens either the open-source notices or the legal-terms screen,
 * depending on which entry is tapped. initEventAndData only calls initView, which reads the
 * installed package's version. Taps on the two entries reach onViewClicked through the bound click
 * listeners.
 */
package com.honeywell.hch.swdinstaller.ui.main;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.honeywell.hch.swdinstaller.R;
import com.honeywell.hch.swdinstaller.ui.SimpleFragment;
import com.honeywell.hch.swdinstaller.ui.help.ManualActivity;
import com.honeywell.hch.swdinstaller.ui.opensource.OpenSourceActivity;
import com.honeywell.mobile.platform.base.LibApplication;

public class AboutFragment extends SimpleFragment {

    @Bind(R.id.version)
    TextView mTvVersion;
    private int count = 0;

    @Override
    protected int getLayout() {
        return R.layout.activity_about;
    }

    @Override
    protected void initEventAndData() {
        initView();
    }

    protected void initView() {

        try {
            // Looks up the app's own package by name with no extra flags; only versionName is read
            // from the result.
            PackageInfo pi = LibApplication.getContext().getPackageManager()
                    .getPackageInfo(LibApplication.getContext().getPackageName(), 0);
            mTvVersion.setText(pi.versionName);

        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the version text is blanked rather than left at its
            // layout default.
            mTvVersion.setText("");
        }
    }

    @OnClick({R.id.tv_osl, R.id.team_conditions})
    public void onViewClicked(View view) {
        // Ids other than these two are ignored, so a new clickable entry needs both a case here
        // and an id in the @OnClick list.
        switch (view.getId()) {
            case R.id.tv_osl:

                startActivity(new Intent(getContext(), OpenSourceActivity.class));
                break;
            case R.id.team_conditions:
                startActivity(ManualActivity.buildIntent(getContext()));
                break;
        }

    }
}
