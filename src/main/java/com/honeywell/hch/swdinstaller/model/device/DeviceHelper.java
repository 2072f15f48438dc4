/*
 * Maps short SKU codes to full device SKU strings, and tests a full SKU as scene panel, switch or
 * curtain. buildDeviceSku runs first, as DeviceModel's short-code constructors do, and the
 * predicates then compare its result with the same constants. For example "0103" becomes
 * CHINA_SWD_SWITCH2M_TYPE, and isSwitch returns true for it.
 */
package com.honeywell.hch.swdinstaller.model.device;

import com.honeywell.mobile.platform.base.util.AppLogger;

/**
 * 设备辅助类
 */
public class DeviceHelper {
    public static final String CHINA_SWD_SWITCH1M_TYPE = "1800811101";    // SWD CHINA版本，单开关一路
    public static final String CHINA_SWD_SWITCH2M_TYPE = "1800811102";    // SWD CHINA版本，单开关两路
    public static final String CHINA_SWD_SWITCH3M_TYPE = "1800811103";    // SWD CHINA版本，单开关三路
    public static final String CHINA_SWD_CURTAIN_TYPE = "1800811104";     // SWD CHINA版本，窗帘
    public static final String CHINA_SWD_SCENEPANEL4G_TYPE = "1800811105";    // SWD CHINA版本， 4G sku
    public static final String CHINA_SWD_SCENEPANEL8G_TYPE = "1800811106";    // SWD CHINA版本， 8G sku
    public static final String CHINA_SWD_SCENEPANEL1G_TYPE = "1800811109";    // SWD CHINA版本，场景面板1G sku
    public static final String CHINA_SWD_SCENEPANEL2G_TYPE = "1800811110";    // SWD CHINA版本，场景面板2G sku
    public static final String CHINA_SWD_SCENEPANEL3G_TYPE = "1800811111";    // SWD CHINA版本，场景面板3G sku

    /**
     * 通过设备的sku code构造出设备的sku
     * @param skuCode 设备的sku code
     * @return 设备的sku，未知的sku code返回空字符串
     */
    public static String buildDeviceSku(String skuCode) {

        // Logged at ERROR level on every call, whatever the code, so each conversion appears in
        // the log.
        AppLogger.log(AppLogger.LogLevel.ERROR, "DeviceHelper", "skuCode:" + skuCode);
        // A switch on a String calls skuCode.hashCode(), so a null code throws
        // NullPointerException rather than reaching default.
        switch (skuCode) {
            // This and the "02xx" results are literals that equal none of the constants above, so
            // isScenePanel, isSwitch and isCurtain all return false for them.
            case "0101":
                return "1800811107";

            case "0102":
                return DeviceHelper.CHINA_SWD_SWITCH1M_TYPE;
            case "0103":
                return DeviceHelper.CHINA_SWD_SWITCH2M_TYPE;
            case "0104":
                return DeviceHelper.CHINA_SWD_SWITCH3M_TYPE;
            case "0105":
                return DeviceHelper.CHINA_SWD_CURTAIN_TYPE;
            case "0111":
                return DeviceHelper.CHINA_SWD_SCENEPANEL4G_TYPE;
            case "0112":
                return DeviceHelper.CHINA_SWD_SCENEPANEL8G_TYPE;
            case "0113":
                return DeviceHelper.CHINA_SWD_SCENEPANEL1G_TYPE;
            case "0114":
                return DeviceHelper.CHINA_SWD_SCENEPANEL2G_TYPE;
            case "0115":
                return DeviceHelper.CHINA_SWD_SCENEPANEL3G_TYPE;

            case "0201":
                return "1800811113";
            case "0202":
                return "1800811114";
            case "0203":
                return "1800811115";
            case "0204":
                return "1800811116";
            case "0205":
                return "1800811118";
            // Unknown codes give an empty string, not null, so the predicates below return false
            // for them rather than throwing.
            default:
                return "";
        }
    }

    /**
     * 判断是否为场景面板
     * @return boolean
     */

    public static boolean isScenePanel(String deviceSKU) {
        // Matches the five scene panel SKUs (1G, 2G, 3G, 4G, 8G). deviceSKU must be the full SKU
        // that buildDeviceSku returns, not the short code, and a null argument throws
        // NullPointerException from equals.
        return deviceSKU.equals(DeviceHelper.CHINA_SWD_SCENEPANEL1G_TYPE)
                || deviceSKU.equals(DeviceHelper.CHINA_SWD_SCENEPANEL2G_TYPE)
                || deviceSKU.equals(DeviceHelper.CHINA_SWD_SCENEPANEL3G_TYPE)
                || deviceSKU.equals(DeviceHelper.CHINA_SWD_SCENEPANEL4G_TYPE)
                || deviceSKU.equals(DeviceHelper.CHINA_SWD_SCENEPANEL8G_TYPE);
    }

    /**
     * 判断是否为开关
     * @return boolean
     */
    public static boolean isSwitch(String deviceSKU) {
        // Covers only the one-, two- and three-way switch SKUs; the same full-SKU and non-null
        // rules as isScenePanel apply.
        return deviceSKU.equals(DeviceHelper.CHINA_SWD_SWITCH1M_TYPE)
                || deviceSKU.equals(DeviceHelper.CHINA_SWD_SWITCH2M_TYPE)
                || deviceSKU.equals(DeviceHelper.CHINA_SWD_SWITCH3M_TYPE);  // 开关类型
    }

    /**
     * 判断是否为窗帘
     * @return boolean
     */
    public static boolean isCurtain(String deviceSKU) {
        // True only for the single curtain SKU, which code "0105" maps to.
        return deviceSKU.equals(DeviceHelper.CHINA_SWD_CURTAIN_TYPE);
    }
}
