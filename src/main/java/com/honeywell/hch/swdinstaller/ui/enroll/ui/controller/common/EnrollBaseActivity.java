package com.honeywell.hch.swdinstaller.ui.enroll.ui.controller.common;

import android.view.View;

import com.honeywell.hch.swdinstaller.R;
import com.honeywell.hch.swdinstaller.ui.BaseActivity;

/**
 * Base of the enrollment screens. Their layouts name doClick as the android:onClick handler of
 * the title bar's back button and other tappable rows.
 */
public class EnrollBaseActivity extends BaseActivity {

    /**
     * Shows or hides the title bar's back button (enroll_back_layout).
     */
    protected void initTitleBackLayout(boolean showBack) {
        findViewById(R.id.enroll_back_layout).setVisibility(showBack ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Click handler of the enrollment layouts; each screen handles the ids it owns.
     */
    public void doClick(View v) {
    }
}
