/*
 * Main screen with three tabs. A radio group switches a single content frame among the configure,
 * template and about fragments, which are created once and then hidden or shown rather than
 * recreated. It starts on the configure tab and switches to the template tab when a
 * template-deletion event arrives. It handles platform start-activity events on the main thread,
 * and a second back press within two seconds exits the app.
 */
package com.honeywell.hch.swdinstaller.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Bind;

import com.honeywell.hch.swdinstaller.InstallerApplication;
import com.honeywell.hch.swdinstaller.R;
import com.honeywell.hch.swdinstaller.framework.helper.StatusBarUtil;
import com.honeywell.hch.swdinstaller.ui.main.AboutFragment;
import com.honeywell.hch.swdinstaller.ui.main.ConfigureFragment;
import com.honeywell.hch.swdinstaller.ui.main.TemplateFragment;
import com.honeywell.mobile.platform.base.event.ActivityLifecycleHelper;
import com.honeywell.mobile.platform.base.event.PlatformEvent;
import com.honeywell.mobile.platform.base.util.AppLogger;
import com.honeywell.platform.router.RouterManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends SimpleActivity  {

    @Bind(R.id.fl_content)
    FrameLayout mFlContent;
    @Bind(R.id.rb_configure)
    RadioButton mRbConfigure;
    @Bind(R.id.rb_template)
    RadioButton mRbTemplate;
    @Bind(R.id.rb_mine)
    RadioButton mRbAbout;
    @Bind(R.id.rg)
    RadioGroup mRg;

    private ConfigureFragment mConfigureFragment;
    private TemplateFragment mTemplateFragment;
    private AboutFragment mAboutFragment;
    private Fragment currentFragment;
    private long mLastBackPressedTime;
    private final String TAG = MainActivity.class.getSimpleName();

    /**
     * The fragments must exist before any changeFragment call. The listener is attached before the
     * first switch, and checked ids not listed in the switch are ignored.
     */
    @Override
    protected void initView() {
        initStatusBar();
        initFragment();
        RouterManager.getInstance().addPageToStack("dashboard", "", false);

        mRg.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId){
                case R.id.rb_configure:
                    changeFragment(mConfigureFragment);
                    break;
                case R.id.rb_template:
                    changeFragment(mTemplateFragment);
                    break;
                case R.id.rb_mine:
                    changeFragment(mAboutFragment);
                    break;
            }
        });
        ActivityLifecycleHelper.register(MainActivity.this);
        changeFragment(mConfigureFragment);
        initIntent(getIntent());
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_main;
    }

    /**
     * RadioButton.toggle only checks a button and never unchecks it, so this selects the template
     * tab if it is not already selected; the group listener then shows the template fragment.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteTemplateEvent(TemplateFragment.DeleteTemplateEvent event) {
        mRbTemplate.toggle();
    }

    private void initFragment() {
        mConfigureFragment = new ConfigureFragment();
        mTemplateFragment = new TemplateFragment();
        mAboutFragment = new AboutFragment();
    }

    /**
     * method: changeFragment
     * description: change fragment
     */
    private void changeFragment(Fragment fragment) {
        // Reselecting the fragment already shown does nothing. Otherwise the current fragment is
        // hidden, and the target is added to fl_content on first use or shown on later uses, so
        // each fragment keeps its state across tab switches. commitAllowingStateLoss lets the
        // switch run even after state has been saved, at the cost of that change being lost on
        // restore.
        if (currentFragment != null && currentFragment == fragment) { return; }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
        if (!fragment.isAdded()) {
            transaction.add(R.id.fl_content, fragment);
        } else {
            transaction.show(fragment);
        }
        currentFragment = fragment;
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Unlike the base version, this skips the action bar padding and only requests dark status bar
     * icons.
     */
    @Override
    protected void initStatusBar() {
        StatusBarUtil.setLightStatusBar(findViewById(R.id.root_view_id), Build.VERSION.SDK_INT >= Build.VERSION_CODES.M?View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR:8192,this);
    }

    @Override
    public void onBackPressed() {
        // mLastBackPressedTime starts at 0, so the first press always shows the warning. Example:
        // a press at 10000 ms records the time and shows tips_exit; a press at 11500 ms, 1500 ms
        // later, exits the app; a press at 12500 ms would instead record a new time and warn
        // again.
        if ((System.currentTimeMillis() - mLastBackPressedTime) > 2000) {
            mLastBackPressedTime = System.currentTimeMillis();
            showError(R.string.tips_exit);
        } else {
            InstallerApplication.getInstance().exit();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initIntent(intent);
    }

    /**
     * Overrides the base handler, runs on the main thread, and only handles start_activity_event,
     * so finish_activity_event is ignored here. Page matching and intent building mirror the base
     * class, but exceptions are logged rather than swallowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void handleEvent(PlatformEvent event) {
        if (null != event) {
            try {
                AppLogger.log(AppLogger.LogLevel.INFO, TAG, "event: " + event.getEventName());
                switch (event.getEventName()) {
                    case "start_activity_event":
                        if (event.getBundle().getString("current_page_class").equals(((Activity) mContext).getComponentName().getClassName())) {
                            Intent intent = new Intent();
                            intent.setClass(mContext, Class.forName(event.getBundle().getString("next_page_class")));
                            intent.putExtra("param", event.getBundle().getString("param"));
                            intent.putExtra("sub_page", event.getBundle().getString("sub_page"));
                            mContext.startActivity(intent);
                            if (event.getBundle().getBoolean("isback")) {
                                ((Activity) mContext).overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                            } else {
                                ((Activity) mContext).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                            }
                        }
                        break;
                }
            } catch (Exception e) {
                AppLogger.logErrorMessage(TAG, "handleEvent", e);
            }
        }
    }

    private void initIntent(Intent intent) {
    }
}
