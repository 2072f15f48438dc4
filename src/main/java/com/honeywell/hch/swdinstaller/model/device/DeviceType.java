/*
 * Classifies device type strings and turns a name type and index into a display name.
 * getEnrollFeatureByDeviceType picks the enrollment info provider: both SWD type constants get
 * AlternateEnrollInfo, and every other type gets DefaultEnrollInfo, each built from the same sku
 * and type. DeviceModel.getDeviceName calls getDeviceNameByType when no name has been set.
 */
package com.honeywell.hch.swdinstaller.model.device;

import com.honeywell.hch.swdinstaller.device.enroll.DefaultEnrollInfo;
import com.honeywell.hch.swdinstaller.device.enroll.AlternateEnrollInfo;
import com.honeywell.hch.swdinstaller.model.InstallerConstants;
import com.honeywell.hch.swdinstaller.ui.enroll.manager.presenter.callback.ProductInfoProvider;

public class DeviceType {
    public static boolean isSWD(String deviceType) {
        // Switching on a String throws NullPointerException for null. Only SWD_TYPE returns true,
        // so CHINA_SWD_TYPE, a separate case label below, counts as not SWD here.
        switch (deviceType) {
            case InstallerConstants.SWD_TYPE:
                return true;
            default:
        }

        return false;
    }

    public static boolean isBroadlinkIR(String deviceType) {
        // True only for BR_IR_TYPE; null throws NullPointerException.
        switch (deviceType) {
            case InstallerConstants.BR_IR_TYPE:
                return true;
            default:
        }

        return false;
    }

    public static ProductInfoProvider getEnrollFeatureByDeviceType(String deviceType, String sku) {
        switch (deviceType) {
            case InstallerConstants.SWD_TYPE:
            case InstallerConstants.CHINA_SWD_TYPE:
                return new AlternateEnrollInfo(sku, deviceType);
            default:
        }

        return new DefaultEnrollInfo(sku, deviceType);
    }

    public static String getDeviceNameByType(int nameType, int index) {

        String deviceNamePrefix = "";

        // Types 1 to 20 each give a prefix, with 6 and 7 sharing one; any other type leaves the
        // prefix empty.
        switch (nameType) {

            case 1: {
                deviceNamePrefix = "主灯";
                break;
            }

            case 2: {
                deviceNamePrefix = "副灯";
                break;
            }

            case 3: {
                deviceNamePrefix = "床头灯";
                break;
            }

            case 4: {
                deviceNamePrefix = "阅读灯";
                break;
            }

            case 5: {
                deviceNamePrefix = "氛围灯";
                break;
            }

            case 6:
            case 7: {
                deviceNamePrefix = "射灯";
                break;
            }

            case 8: {
                deviceNamePrefix = "夜灯";
                break;
            }

            case 9: {
                deviceNamePrefix = "阳台灯";
                break;
            }

            case 10: {
                deviceNamePrefix = "背景灯";
                break;
            }

            case 11: {
                deviceNamePrefix = "展示灯";
                break;
            }

            case 12: {
                deviceNamePrefix = "顶灯";
                break;
            }

            case 13: {
                deviceNamePrefix = "环境灯";
                break;
            }

            case 14: {
                deviceNamePrefix = "筒灯";
                break;
            }

            case 15: {
                deviceNamePrefix = "门厅灯";
                break;
            }

            case 16: {
                deviceNamePrefix = "走廊灯";
                break;
            }

            case 17: {
                deviceNamePrefix = "镜前灯";
                break;
            }

            case 18: {
                deviceNamePrefix = "排风扇";
                break;
            }

            case 19: {
                deviceNamePrefix = "纱帘";
                break;
            }

            case 20: {
                deviceNamePrefix = "窗帘";
                break;
            }

            default: {
                deviceNamePrefix = "";
            }
        }

        // The number shown is one more than the index, and only a positive index adds it: type 3
        // with index 1 gives "床头灯 2", index 0 or below gives the bare prefix, and an unknown type
        // with index 2 gives " 3" with a leading space.
        if (index > 0) {
            return deviceNamePrefix + " " + (index + 1);
        } else {
            return deviceNamePrefix;
        }
    }
}
