package com.honeywell.hch.swdinstaller.model.enroll.ap;

import com.google.a.a.c_2;

/**
 * 设置 MAC 和CRC 码的
 */
public class WAPIDeviceResponse {

    /**
     * Both values are kept as strings, as given under "MAC" and "CRC"; null until set.
     */
    @c_2(a = "MAC") private String mMacID;

    @c_2(a = "CRC") private String mCrcID;

    public String getMacID() {
        return mMacID;
    }

    public void setMacID(String macID) {
        mMacID = macID;
    }

    public String getCrcID() {
        return mCrcID;
    }

    public void setCrcID(String crcID) {
        mCrcID = crcID;
    }
}
