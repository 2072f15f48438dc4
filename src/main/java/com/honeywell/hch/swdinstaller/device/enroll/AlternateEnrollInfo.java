package com.honeywell.hch.swdinstaller.device.enroll;

/**
 * Enroll information of the Wi-Fi 2.0 devices (SWD 4000001 and gateway 6000001), which
 * DeviceType keeps apart from the others. Their config is read the same way.
 */
public class AlternateEnrollInfo extends DefaultEnrollInfo {

    public AlternateEnrollInfo(String sku, String deviceType) {
        super(sku, deviceType);
    }
}
