package com.honeywell.hch.swdinstaller.model.broadlink.param;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * The SDK's "APConfig" request: the home network that the device in AP mode is to join. The SDK
 * hands only the APInfo object on to the device.
 */
public class APConfig {

    @SerializedName("APInfo")
    private APConfigInfo apInfo;

    public void setAPInfo(APConfigInfo apInfo) {
        this.apInfo = apInfo;
    }

    public String getRequest(Gson gson) {
        return gson.toJson(this);
    }

    /**
     * SSID, password and the security type code of BroadlinkApListPresenter.securityToCode.
     */
    public static class APConfigInfo {
        private String ssid;
        private String password;
        private int type;

        public void setSsid(String ssid) {
            this.ssid = ssid;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
