package com.honeywell.hch.swdinstaller.model.enroll;

/**
 * One way to enroll the current device: an enroll type of its config, such as "5" (Wi-Fi 2.0 AP)
 * or "8" (Broadlink AP).
 */
public class EnrollDeviceTypeModel {
    private String mType;

    public EnrollDeviceTypeModel(String type) {
        mType = type;
    }

    public String getType() {
        return mType;
    }
}
