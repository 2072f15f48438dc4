/*
 * Process-wide singleton holding the state of the device being enrolled: SKU, device type, MAC,
 * the enroll types it supports and the one chosen. Setting the device type through setDeviceType
 * or setDeviceInfo rebuilds a cached ProductInfoProvider from DeviceType. Feature name, supported
 * types, SSID and the device-type models are all read through that provider. selectEnrollType
 * picks one of the enroll types using the phone's Wi-Fi frequency, and EnrollPresenterFactory
 * reads that choice to decide which presenters to build.
 */
package com.honeywell.hch.swdinstaller.ui.enroll.manager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.honeywell.hch.swdinstaller.model.config.DeviceConfigManager;
import com.honeywell.hch.swdinstaller.model.config.ProductConfig;
import com.honeywell.hch.swdinstaller.model.device.DeviceType;
import com.honeywell.hch.swdinstaller.model.enroll.EnrollDeviceTypeModel;
import com.honeywell.hch.swdinstaller.ui.enroll.manager.presenter.callback.ProductInfoProvider;
import com.honeywell.mobile.platform.base.LibApplication;
import com.honeywell.mobile.platform.base.util.NetworkUtils;
import com.honeywell.mobile.platform.base.util.ResourceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EnrollScanEntity {

    public static int TYPE_NONE = 0;

    public static int TYPE_FIRST = 1;
    public static int TYPE_SECOND = 2;
    public static int TYPE_THIRD = 3;

    /**
     * Created on the first getInstance call and shared after that.
     */
    private static EnrollScanEntity instance;
    private String productUUID;
    private String[] enrollTypes;
    private String selectedEnrollType;

    private final String defaultVersion = "2";
    private String mMacID = "";
    private String mSku = "";
    private String country;

    /**
     * Replaced by a new list on every getDeviceTypeModels call.
     */
    private List<EnrollDeviceTypeModel> deviceTypeModels;
    /**
     * Cached provider, rebuilt when the device type is set and built lazily by getEnrollFeature
     * otherwise. setSku alone does not rebuild it, even though the provider depends on the SKU.
     */
    private ProductInfoProvider productFeature;

    private String deviceName;
    private boolean isFromTimeout = false;
    private boolean isSecondaryFlow;
    private boolean isEnrolling;
    private boolean isCancelRequested = false;
    private boolean isFromChoiceList;

    private String pendingMessage = "";
    private String deviceType = "";
    private String pendingSsid = "";
    private int enrollStep = 0;

    public String getMacId() {
        return mMacID;
    }

    public void setMacId(String macId) {
        this.mMacID = macId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    /**
     * Reads both deviceType and mSku, so the SKU must already be set when this runs.
     */
    private ProductInfoProvider createEnrollFeature() {
        return DeviceType.getEnrollFeatureByDeviceType(deviceType, mSku);
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
        productFeature = createEnrollFeature();
    }


    public void setSku(String sku) {
        this.mSku = sku;
    }


    // When no entry matches, the last listed enroll type is kept.
    public void selectEnrollType(boolean is20Connect) {
        // With enrollTypes {"8","5"}: when is20Connect is true, "8" does not match and "5" breaks
        // the loop, giving "5". When it is false and the frequency string is "2437", "8" breaks at
        // once, giving "8". For a frequency string such as "5180", the result is "5". A null array
        // leaves "", which the factory treats as Wi-Fi 2.0.
        String enrollType = "";
        String wifiFrequency = NetworkUtils.getWifiFrequency(LibApplication.getContext());
        if (enrollTypes != null) {
            if (is20Connect) {
                for (String enroll : enrollTypes) {
                    enrollType = enroll;
                    if (enroll.equals("0") || enroll.equals("5")) {
                        break;
                    }
                }
            } else {
                // A frequency string starting with "2" prefers the first type other than "0" or
                // "5"; any other frequency prefers "0" or "5".
                if (wifiFrequency.startsWith("2")) {
                    for (String enroll : enrollTypes) {
                        enrollType = enroll;
                        if (!enroll.equals("0") && !enroll.equals("5")) {
                            break;
                        }
                    }
                } else {
                    for (String enroll : enrollTypes) {
                        enrollType = enroll;
                        if (enroll.equals("0") || enroll.equals("5")) {
                            break;
                        }
                    }
                }
            }

        }
        selectedEnrollType = enrollType;
    }

    public String getSelectedEnrollType() {
        return selectedEnrollType;
    }

    public void setSelectedEnrollType(String selectedEnrollType) {
        this.selectedEnrollType = selectedEnrollType;
    }


    public void setEnrollTypes(String[] enrollTypes) {
        this.enrollTypes = enrollTypes;
    }

    /**
     * Clears only the per-device identifiers and flags. deviceType, selectedEnrollType, the cached
     * provider, isSecondaryFlow and isFromChoiceList keep their values.
     */
    public void reset() {
        productUUID = "";
        mMacID = "";
        mSku = "";
        enrollTypes = null;
        country = "";
        deviceName = "";
        isFromTimeout = false;
        isEnrolling = false;
        pendingSsid = "";
    }

    public static EnrollScanEntity getInstance() {
        if (instance == null) {
            instance = new EnrollScanEntity();
        }

        return instance;
    }

    @Override
    public String toString() {
        return "EnrollScanEntity{" +
                "mProductUUID='" + productUUID + '\'' +
                ", mMacID='" + mMacID + '\'' +
                ", mSku='" + mSku + '\'' +
                ", mEnrollType=" + Arrays.toString(enrollTypes) +
                ", mCountry='" + country + '\'' +
                ", isFromTimeout=" + isFromTimeout +
                '}';
    }

    /**
     * May build the provider on first use; returns "" when DeviceType supplies none.
     */
    public String getFeatureName() {
        if (getEnrollFeature() != null) {
            return getEnrollFeature().getFeatureName();
        } else {
            return "";
        }

    }

    /**
     * Unlike getFeatureName, this calls the provider without checking for null.
     */
    public List<Integer> getSupportedTypes() {
        return getEnrollFeature().getSupportedTypes();
    }

    public String getSsid() {
        // Returns "" when the product has no AP config.
        ProductConfig.APConfig apConfig = getEnrollFeature().getApConfig();
        if (apConfig != null) {
            return apConfig.getSsid();
        } else {
            return "";
        }
    }

    public ProductInfoProvider getEnrollFeature() {
        if (productFeature == null) {
            productFeature = createEnrollFeature();
        }
        return productFeature;
    }


    public void setSecondaryFlow(boolean flow) {
        isSecondaryFlow = flow;
    }


    /**
     * One model per enroll type of the current device, in config order.
     */
    public List<EnrollDeviceTypeModel> getDeviceTypeModels() {
        // One model is built per type string, in the order the provider lists them.
        deviceTypeModels = new ArrayList<>();
        for (String type : getEnrollFeature().getEnrollTypes()) {
            deviceTypeModels.add(new EnrollDeviceTypeModel(type));
        }
        return deviceTypeModels;
    }

    /**
     * The first enroll type that the device's config lists.
     */
    public EnrollDeviceTypeModel getDefaultEnroll() {
        // get(0) throws IndexOutOfBoundsException when the provider lists no enroll types.
        return getDeviceTypeModels().get(0);
    }

    public String getDeviceSku() {
        return mSku;
    }

    public void setFromChoiceList(boolean fromChoiceList) {
        isFromChoiceList = fromChoiceList;
    }

    /**
     * Drawable ids of the pictures that the SKU's "enroll_guide" names in DeviceConfig.json; empty
     * when the SKU has none.
     */
    public List<Integer> getDeviceImages() {
        List<Integer> images = new ArrayList<>();
        // A null SKU config, or one without the guide key, yields an empty list.
        JsonObject skuConfig = DeviceConfigManager.getInstance().getSKUConfig(mSku);
        if (skuConfig != null && skuConfig.has(ProductConfig.ENROLL_GUIDE)) {
            for (JsonElement image : skuConfig.getAsJsonArray(ProductConfig.ENROLL_GUIDE)) {
                // Each image name in the array is turned into a drawable resource id.
                images.add(ResourceUtils.getDrawableId(LibApplication.getContext(), image.getAsString()));
            }
        }
        return images;
    }

    /**
     * Both fields are assigned before the provider is rebuilt, so the new provider sees the new
     * SKU and type together.
     */
    public void setDeviceInfo(String sku, String deviceType) {
        this.mSku = sku;
        this.deviceType = deviceType;
        productFeature = createEnrollFeature();

    }
}
