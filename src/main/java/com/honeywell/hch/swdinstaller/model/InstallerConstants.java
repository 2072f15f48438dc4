/*
 * String constants for the installer: SKU names, device type codes and an empty string. They are
 * all strings, so callers must compare them with equals rather than ==.
 */
package com.honeywell.hch.swdinstaller.model;

public class InstallerConstants {

    public static final String SWD_SKU = "SWD";
    public static final String BR_IR_SKU = "BroadLink_RM_Mini3";

    /**
     * Most type codes are seven-digit numeric strings, but the two 1CGA0000 codes are
     * alphanumeric, so these values cannot all be treated as integers.
     */
    public static final String SWD_TYPE = "4000001";
    public static final String SWD_SWITCH_TYPE = "4000002";
    public static final String SWD_SWITCH2M_TYPE = "4000003";
    public static final String SWD_SWITCH3M_TYPE = "4000004";
    public static final String SWD_DIMMER_TYPE = "4000005";
    public static final String SWD_CURTAIN_TYPE = "4000006";
    public static final String SWD_FAN_TYPE = "4000007";
    public static final String SWD_BLIND_TYPE = "4000008";
    public static final String SWD_SWITCH4M_TYPE = "4000010";
    public static final String BR_IR_TYPE = "5000001";
    public static final String SWD_1CGA0000W_TYPE = "1CGA0000W";
    public static final String SWD_1CGA0000G_TYPE = "1CGA0000G";
    public static final String CHINA_SWD_TYPE = "6000001";

    public static final String EMPTY = "";
}
