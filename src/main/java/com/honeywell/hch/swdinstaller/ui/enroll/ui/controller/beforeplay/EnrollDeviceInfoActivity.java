/*
 * Shows a device-check page before enrollment. It displays an image and one or two tips from the
 * product's enroll config for the selected enroll type, plus a checkbox that gates the Next
 * button. initIntent reads an optional "param" extra for a wifi-update flow, then may remap the
 * selected enroll type for SKUs in DeviceSkuStore. onResume redraws from the EnrollScanEntity
 * singleton and unticks the checkbox, so each return to the page needs a fresh confirmation. Next
 * routes to "enroll-ap-2-device", and back goes through RouterManager.
 */
package com.honeywell.hch.swdinstaller.ui.enroll.ui.controller.beforeplay;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.honeywell.hch.swdinstaller.R;
import com.honeywell.hch.swdinstaller.framework.helper.DeviceSkuStore;
import com.honeywell.hch.swdinstaller.model.config.DIYInstallationState;
import com.honeywell.hch.swdinstaller.model.config.DeviceConfigManager;
import com.honeywell.hch.swdinstaller.model.config.ProductConfig;
import com.honeywell.hch.swdinstaller.ui.enroll.manager.EnrollScanEntity;
import com.honeywell.hch.swdinstaller.ui.enroll.ui.controller.common.EnrollBaseActivity;
import com.honeywell.hch.swdinstaller.ui.enroll.ui.view.EnrollLoadingButton;
import com.honeywell.mobile.platform.base.LibApplication;
import com.honeywell.mobile.platform.base.util.NetworkUtils;
import com.honeywell.mobile.platform.base.util.ResourceUtils;
import com.honeywell.platform.router.RouterManager;

import org.json.JSONObject;

public class EnrollDeviceInfoActivity extends EnrollBaseActivity
{
    private String       TAG                = EnrollDeviceInfoActivity.class.getSimpleName();
    
    private TextView     mTitleTv;
    
    private ImageView    mDeviceInfoIv;
    
    private TextView     mTip1TextView;
    
    private TextView     mTip2TextView;
    
    private View         mTip2LayoutView;
    
    private View         mCheckBoxLayout;
    
    private CheckBox     mCheckBox;
    
    private TextView     mTipTitleTv;
    
    private EnrollLoadingButton mNextButton;
    
    private EnrollScanEntity    mEnrollScanEntity;

    private final String wifi2Hz    = "2";

    private final long   delayShortTime = 3800L;

    private final long   delayLongTime = 11000L;

    private long         delayTime = delayShortTime;

    private boolean startEnroll = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enroll_before_play_device_info);

        mEnrollScanEntity = EnrollScanEntity.getInstance();
        initStatusBar();
        // initIntent reads mEnrollScanEntity for its SKU remapping, so it must follow the
        // assignment above; tip and image drawing is left to onResume.
        initIntent(getIntent());
        initView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent, so the re-parse sees the new extras;
        // onResume follows and redraws the tips for any remapped enroll type.
        setIntent(intent);
        initIntent(getIntent());
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (startEnroll) {
            startEnroll = false;
        }
        // Unticking and disabling on every resume means coming back from a later page, or
        // receiving a new intent, always requires the user to confirm again.
        mCheckBox.setChecked(false);
        disableComponent();
        initTextAndImage();
    }

    private void initView()
    {
        mTitleTv = (TextView) findViewById(R.id.title_textview_id);
        mTitleTv.setText(getString(R.string.enroll_title_checkdevicestatus));
        mDeviceInfoIv = (ImageView) findViewById(R.id.enroll_device_iv);

        mTip1TextView = (TextView) findViewById(R.id.enroll_tip_1);
        mTip2TextView = (TextView) findViewById(R.id.enroll_tip_2);
        mTip2LayoutView = findViewById(R.id.enroll_tip_layout_2);
        mCheckBoxLayout = findViewById(R.id.checkbox_layout);
        mCheckBox = (CheckBox) findViewById(R.id.checkbox);
        mTipTitleTv = (TextView) findViewById(R.id.enroll_tip_title);
        mNextButton = (EnrollLoadingButton) findViewById(R.id.nextBtn_id);
        mNextButton.initLoadingText(getString(R.string.common_next), getString(R.string.common_next));
        mNextButton.getmRootRl().setOnClickListener(onNextClick);
    }
    
    private void initTextAndImage()
    {
        // Only the first device image is shown. An empty list hides the view so an image from an
        // earlier render is not left showing.
        if (mEnrollScanEntity.getDeviceImages().size() > 0)
        {
            mDeviceInfoIv.setImageResource(mEnrollScanEntity.getDeviceImages().get(0));
            resizeImageView(mDeviceInfoIv, mEnrollScanEntity.getDeviceImages().get(0));
            mDeviceInfoIv.setVisibility(View.VISIBLE);
        }
        else
        {
            mDeviceInfoIv.setVisibility(View.GONE);
        }
        // Type strings 0, 5 and 8 read the AP config, 1, 3 and 7 the Easylink config, and any
        // other value the guide config. Each branch reads tip 0 unconditionally, so the chosen
        // config needs at least one tip.
        if ("0".equals(EnrollScanEntity.getInstance().getSelectedEnrollType()) || "5".equals(EnrollScanEntity.getInstance().getSelectedEnrollType())
            || "8".equals(EnrollScanEntity.getInstance().getSelectedEnrollType()))
        {
            ProductConfig.APConfig apConfig = DeviceConfigManager.getInstance().getEnrollConfig(EnrollScanEntity.getInstance().getDeviceType()).getAP();
            // 显示提示标题
            if (TextUtils.isEmpty(apConfig.getTipTitle()))
            {
                mTipTitleTv.setVisibility(View.GONE);
            }
            else
            {
                mTipTitleTv.setVisibility(View.VISIBLE);
                mTipTitleTv.setText(ResourceUtils.getHtmlString(LibApplication.getContext(), apConfig.getTipTitle()));
            }
            
            mTip1TextView.setText(ResourceUtils.getHtmlString(LibApplication.getContext(), apConfig.getTips().get(0)));
            // A second tip fills the second row; otherwise the row is hidden so text from an
            // earlier render does not remain visible.
            if (apConfig.getTips().size() > 1)
            {
                mTip2TextView.setText(ResourceUtils.getHtmlString(LibApplication.getContext(), apConfig.getTips().get(1)));
                mTip2LayoutView.setVisibility(View.VISIBLE);
            }
            else
            {
                mTip2LayoutView.setVisibility(View.GONE);
            }
        }
        else if ("1".equals(EnrollScanEntity.getInstance().getSelectedEnrollType()) || "3".equals(EnrollScanEntity.getInstance().getSelectedEnrollType())
            || "7".equals(EnrollScanEntity.getInstance().getSelectedEnrollType()))
        {
            ProductConfig.EnrollConfig enrollConfig = DeviceConfigManager.getInstance().getEnrollConfig(EnrollScanEntity.getInstance().getDeviceType());
            ProductConfig.EaseLinkConfig easyLinkConfig = enrollConfig.getEasylink();
            // 显示提示标题
            if (TextUtils.isEmpty(easyLinkConfig.getTipTitle()))
            {
                mTipTitleTv.setVisibility(View.GONE);
            }
            else
            {
                mTipTitleTv.setVisibility(View.VISIBLE);
                mTipTitleTv.setText(ResourceUtils.getHtmlString(LibApplication.getContext(), easyLinkConfig.getTipTitle()));
            }
            
            mTip1TextView.setText(ResourceUtils.getHtmlString(LibApplication.getContext(), easyLinkConfig.getTips().get(0)));
            if (easyLinkConfig.getTips().size() > 1)
            {
                mTip2TextView.setText(ResourceUtils.getHtmlString(LibApplication.getContext(), easyLinkConfig.getTips().get(1)));
                mTip2LayoutView.setVisibility(View.VISIBLE);
            }
            else
            {
                mTip2LayoutView.setVisibility(View.GONE);
            }
        }

        else
        {
            ProductConfig.EnrollConfig enrollConfig = DeviceConfigManager.getInstance().getEnrollConfig(EnrollScanEntity.getInstance().getDeviceType());
            // The guide has no tip title.
            mTipTitleTv.setVisibility(View.GONE);
            mTip1TextView.setText(ResourceUtils.getHtmlString(LibApplication.getContext(), enrollConfig.getGuide().getTips().get(0)));
            if (enrollConfig.getGuide().getTips().size() > 1)
            {
                mTip2TextView.setText(ResourceUtils.getHtmlString(LibApplication.getContext(), enrollConfig.getGuide().getTips().get(1)));
                mTip2LayoutView.setVisibility(View.VISIBLE);
            }
            else
            {
                mTip2LayoutView.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * 修改图片大小
     * 
     * @param avatar
     * @param resId
     */
    private void resizeImageView(ImageView avatar, int resId)
    {
        BitmapFactory.Options deviceUpBmOptions = new BitmapFactory.Options();
        // The resource is decoded only to read its pixel size and is recycled at the end; the
        // ImageView shows the drawable from setImageResource, not this bitmap.
        Bitmap deviceUpBm = BitmapFactory.decodeResource(getResources(), resId, deviceUpBmOptions);
        int deviceScreenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        ViewGroup.LayoutParams para;
        para = avatar.getLayoutParams();
        para.width = deviceScreenWidth;
        // The height keeps the bitmap's aspect ratio at full screen width. With a 1080-pixel
        // screen and a 540x400 bitmap, 1080/540 = 2.0, so the height becomes 800. Float division
        // keeps the ratio exact, and the final cast truncates.
        para.height = (int)(((float)deviceScreenWidth / deviceUpBm.getWidth()) * deviceUpBm.getHeight());
        avatar.setLayoutParams(para);
        avatar.setMaxWidth(deviceScreenWidth);
        avatar.setMaxHeight(deviceScreenWidth);
        deviceUpBm.recycle();// 后初始化回收
    }

    private void initIntent(Intent intent)
    {
        Bundle bundle = intent.getExtras();
        if (null != bundle)
        {
            NetworkUtils.getWifiFrequency(mContext);
            String budleData = bundle.getString("param");
            JsonObject jsonObject = (JsonObject) new JsonParser().parse(budleData);
            // startUpdatePageName marks a wifi-update flow and is stored as the page it came from;
            // without it the update flags are left as they were.
            JsonElement element = jsonObject.get("startUpdatePageName");
            if (element != null)
            {
                DIYInstallationState.setIsUpdateWifi(true);
                DIYInstallationState.setFromPage(element.getAsString());
                JsonElement deviceIdElement = jsonObject.get("deviceId");
                if ( deviceIdElement != null)
                {
                    // A deviceId that is not an integer string makes parseInt throw
                    // NumberFormatException here.
                    Integer.parseInt(deviceIdElement.getAsString());
                }
                else
                {
                    // Without a deviceId, the update flag set just above is cleared again and the
                    // device is marked as not yet enrolled.
                    DIYInstallationState.setIsUpdateWifi(false);
                    DIYInstallationState.setIsDeviceAlreadyEnrolled(false);
                }
            }
        }
        // This remapping runs even when there are no extras, and only for SKUs listed in
        // DeviceSkuStore. Type 1 becomes 0 and type 3 becomes 5, which moves the page from the
        // Easylink branch to the AP branch in initTextAndImage.
        if (DeviceSkuStore.getSkuList(LibApplication.getContext()).contains(EnrollScanEntity.getInstance().getDeviceSku()))
        {
            if ("1".equals(mEnrollScanEntity.getSelectedEnrollType()))
            {
                EnrollScanEntity.getInstance().setSelectedEnrollType("0");
            }
            else if ("3".equals(mEnrollScanEntity.getSelectedEnrollType()))
            {
                EnrollScanEntity.getInstance().setSelectedEnrollType("5");
            }
        }
    }
    
    /**
     * next button click event</br>
     */
    View.OnClickListener onNextClick = new View.OnClickListener()
                                     {
                                                 @Override
                                                 public void onClick(View v)
                                                 {
                                                     // Set on each Next click and cleared by onResume
                                                     // when the page shows again.
                                                     startEnroll = true;
                                                     RouterManager.getInstance().navigate("enroll-ap-2-device", (JSONObject) null);
                                                 }
                                             };

    @Override
    public void doClick(View v)
    {
        if (v.getId() == R.id.enroll_back_layout)
        {
            RouterManager.getInstance().back(-1, "");
        }

        if (v.getId() == R.id.checkbox_layout)
        {
            // A click on the surrounding layout toggles the checkbox by hand and keeps Next in
            // step with it: ticking enables the button and unticking disables it again.
            if (mCheckBox.isChecked())
            {
                mCheckBox.setChecked(false);
                disableComponent();
            }
            else
            {
                mCheckBox.setChecked(true);
                enableComponent();
            }
        }
    }
    
    @Override
    public void onBackPressed()
    {
        // Back is routed through RouterManager, the same way as the back layout in doClick,
        // instead of the default finish.
        RouterManager.getInstance().back(-1, "");
    }

    /**
     * disable component and change next button status to unclick</br>
     */
    private void disableComponent()
    {
        mNextButton.setButtonStatus(false, false);
    }

    /**
     * enable component and change next button status to click</br>
     */
    private void enableComponent()
    {
        mNextButton.setButtonStatus(true, false);
    }
}
