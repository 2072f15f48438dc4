/*
 * Models one product entry of the device configuration JSON as Gson fills it. Each @SerializedName
 * ties a JSON key to a field, and the nested static classes mirror the nested enroll, guides, ap,
 * easylink and control objects. Only getters are exposed, so an instance keeps what was parsed.
 * The sku map and the series list stay raw JsonObjects because their keys are data, and
 * DeviceConfigManager interprets them. Missing keys leave objects null and primitives at 0 or
 * false.
 */
package com.honeywell.hch.swdinstaller.model.config;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ProductConfig implements Serializable {

    /**
     * An int, so a missing productClass key reads as 0.
     */
    @SerializedName(value = "productClass")
    private int mProductClass;
    /**
     * DeviceConfigManager matches a model against this list by exact string equality.
     */
    @SerializedName(value = "productModel")
    private List<String> mProductModels;
    @SerializedName(value = "deviceCategoryString")
    private String mDeviceCategoryString;
    /**
     * Both booleans default to false when their key is absent from the JSON.
     */
    @SerializedName(value = "onlineAsParent")
    private boolean mOnlineAsParent;
    @SerializedName(value = "powerAsParent")
    private boolean mPowerAsParent;
    /**
     * Kept as a raw JsonObject because its keys are SKU names taken from the data;
     * DeviceConfigManager reads each value as an object.
     */
    @SerializedName(value = "sku")
    private JsonObject mSKUs;
    @SerializedName(value = "renamePlaceholder")
    private String mRenamePlaceholder;
    /**
     * Some products have no enroll block; DeviceConfigManager skips or guards configs whose enroll
     * is null.
     */
    @SerializedName(value = "enroll")
    private EnrollConfig mEnroll;
    @SerializedName(value = "control")
    private ControlConfig mControl;


    public List<String> getProductModels() {
        return mProductModels;
    }

    public EnrollConfig getEnroll() {
        return mEnroll;
    }

    public String getRenamePlaceholder() {
        return mRenamePlaceholder;
    }

    public int getProductClass() {
        return mProductClass;
    }

    public String getDeviceCategoryString() {
        return mDeviceCategoryString;
    }

    public boolean isOnlineAsParent() {
        return mOnlineAsParent;
    }

    public boolean isPowerAsParent() {
        return mPowerAsParent;
    }

    public JsonObject getSKUs() {
        return mSKUs;
    }

    public ControlConfig getControl() {
        return mControl;
    }

    /**
     * Holds only the name of the product's control page.
     */
    public static class ControlConfig implements Serializable {
        @SerializedName(value = "controlPage")
        private String mControlPage;

        public String getControlPage() {
            return mControlPage;
        }

        public String getRequest(Gson gson) {
            return null;
        }

        public String getPrintableRequest(Gson gson) {
            return null;
        }
    }

    public static class EnrollConfig implements Serializable {
        @SerializedName(value = "enrollCategory")
        private String mEnrollCategory;
        @SerializedName(value = "enrollCategoryIcon")
        private String mEnrollCategoryIcon;
        @SerializedName(value = "enrollType")
        private List<String> mEnrollType;
        @SerializedName(value = "deviceWifiIcon")
        private String mDeviceWifiIcon;
        @SerializedName(value = "namePlaceholder")
        private String mNamePlaceholder;
        /**
         * The JSON key is guides, plural, while the getter is getGuide.
         */
        @SerializedName(value = "guides")
        private GuideConfig mGuides;
        @SerializedName(value = "ap")
        private APConfig mAP;
        @SerializedName(value = "easylink")
        private EaseLinkConfig mEasylink;
        /**
         * Each object maps a device model key to an SKU key of the parent's sku object; for
         * example, {"A1":"S1"} leads getSKUConfig from A1 to sku.S1.
         */
        @SerializedName(value = "series")
        private List<JsonObject> mSeries;

        public String getEnrollCategory() {
            return mEnrollCategory;
        }

        public String getEnrollCategoryIcon() {
            return mEnrollCategoryIcon;
        }

        public List<String> getEnrollType() {
            return mEnrollType;
        }

        public String getDeviceWifiIcon() {
            return mDeviceWifiIcon;
        }

        public String getNamePlaceholder() {
            return mNamePlaceholder;
        }

        public GuideConfig getGuide() {
            return mGuides;
        }

        public APConfig getAP() {
            return mAP;
        }

        public EaseLinkConfig getEasylink() {
            return mEasylink;
        }

        public List<JsonObject> getSeries(){
            return mSeries;
        }

        public String getRequest(Gson gson) {
            return null;
        }

        public String getPrintableRequest(Gson gson) {
            return null;
        }
    }

    public static class GuideConfig implements Serializable {

        /**
         * An int, so a missing duration reads as 0.
         */
        @SerializedName(value = "duration")
        private int mDuration;
        @SerializedName(value = "tips")
        private List<String> mTips;

        public int getDuration() {
            return mDuration;
        }

        public List<String> getTips() {
            return mTips;
        }

        public String getRequest(Gson gson) {
            return null;
        }

        public String getPrintableRequest(Gson gson) {
            return null;
        }
    }

    /**
     * Settings for AP-mode pairing. Press seconds and chime count are strings and timeout is a
     * list of strings, so callers must convert them before doing arithmetic.
     */
    public static class APConfig implements Serializable {

        @SerializedName(value = "ssid")
        private String mSsid;
        /**
         * The JSON key must keep the spelling pressSconds for the value to be read.
         */
        @SerializedName(value = "pressSconds")
        private String mPressSconds;
        @SerializedName(value = "chimeCount")
        private String mChimeCount;
        @SerializedName(value = "timeout")
        private List<String> mTimeout;
        @SerializedName(value = "tips")
        private List<String> mTips;
        /**
         * Maps tips_title to a field without the m prefix the other fields use; the getter is
         * getTipTitle.
         */
        @SerializedName(value = "tips_title")
        private String tipTitle;


        public String getTipTitle(){
            return tipTitle;
        }

        public String getSsid() {
            return mSsid;
        }

        public String getPressSconds() {
            return mPressSconds;
        }

        public String getChimeCount() {
            return mChimeCount;
        }

        public List<String> getTimeout() {
            return mTimeout;
        }

        public List<String> getTips() {
            return mTips;
        }

        public String getRequest(Gson gson) {
            return null;
        }

        public String getPrintableRequest(Gson gson) {
            return null;
        }
    }

    /**
     * Same shape as APConfig minus ssid, read from the easylink key; its keys, including
     * pressSconds and tips_title, must match the JSON spelling exactly.
     */
    public static class EaseLinkConfig implements Serializable {
        @SerializedName(value = "timeout")
        private List<String> mTimeout;
        @SerializedName(value = "pressSconds")
        private String mPressSconds;
        @SerializedName(value = "tips")
        private List<String> mTips;
        @SerializedName(value = "chimeCount")
        private String mChimeCount;
        @SerializedName(value = "tips_title")
        private String tipTitle;


        public String getTipTitle(){
            return tipTitle;
        }

        public String getPressSconds() {
            return mPressSconds;
        }

        public String getChimeCount() {
            return mChimeCount;
        }

        public List<String> getTimeout() {
            return mTimeout;
        }

        public List<String> getTips() {
            return mTips;
        }

        public String getRequest(Gson gson) {
            return null;
        }

        public String getPrintableRequest(Gson gson) {
            return null;
        }
    }


    public static final String DEFAULT_ICON = "defaultIcon";
    public static final String SMALL_ICON = "small_icon";
    public static final String ENROLL_GUIDE = "enroll_guide";

    public String getRequest(Gson gson) {
        return null;
    }

    public String getPrintableRequest(Gson gson) {
        return null;
    }

}
