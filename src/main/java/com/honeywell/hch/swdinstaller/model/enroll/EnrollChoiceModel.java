package com.honeywell.hch.swdinstaller.model.enroll;

/**
 * One cell of the device choice screens: a drawable name, a label (a string resource name in the
 * category grid, the series name in the series list), and the device type and SKU it stands for.
 */
public class EnrollChoiceModel {
    private String mDeviceImage;
    private String mDeviceCategory;
    private String mDeviceType;
    private String mDeviceSku;
    private float mAlpha = 1f;

    public EnrollChoiceModel(String deviceImage, String deviceCategory, String deviceType, String deviceSku) {
        mDeviceImage = deviceImage;
        mDeviceCategory = deviceCategory;
        mDeviceType = deviceType;
        mDeviceSku = deviceSku;
    }

    public String getDeviceImage() {
        return mDeviceImage;
    }

    public String getDeviceCategory() {
        return mDeviceCategory;
    }

    public String getDeviceType() {
        return mDeviceType;
    }

    public String getDeviceSku() {
        return mDeviceSku;
    }

    public float getAlpha() {
        return mAlpha;
    }
}
