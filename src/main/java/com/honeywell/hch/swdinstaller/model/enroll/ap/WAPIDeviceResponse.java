/*
 * Holds a MAC and a CRC string, read from and written to the JSON keys "MAC" and "CRC" by Gson,
 * with plain accessors.
 */
package com.honeywell.hch.swdinstaller.model.enroll.ap;

import com.google.gson.annotations.SerializedName;

/**
 * 设置 MAC 和CRC 码的
 */
public class WAPIDeviceResponse {

    @SerializedName("MAC") private String mMacID;

    @SerializedName("CRC") private String mCrcID;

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
