/*
 * Carries the integer under JSON key "error"; when that key is absent it stays 0.
 */
package com.honeywell.hch.swdinstaller.model.enroll.ap;

import com.google.gson.annotations.SerializedName;

public class WAPIErrorCodeResponse {

    @SerializedName("error") private int mError;

    public int getError() {
        return mError;
    }

    public void setError(int error) {
        mError = error;
    }
}
