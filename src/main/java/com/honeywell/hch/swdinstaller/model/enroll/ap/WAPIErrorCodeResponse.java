package com.honeywell.hch.swdinstaller.model.enroll.ap;

import com.google.a.a.c_2;

public class WAPIErrorCodeResponse {

    /**
     * Holds 0 until a value is set from "error".
     */
    @c_2(a = "error") private int mError;

    public int getError() {
        return mError;
    }

    public void setError(int error) {
        mError = error;
    }
}
