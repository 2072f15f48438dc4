/*
 * Holds an RSA public key's modulus and exponent as strings, mapped by Gson from the JSON keys
 * "Modulus" and "Exponent", with plain accessors.
 */
package com.honeywell.hch.swdinstaller.model.enroll.ap;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * RSA 公钥响应体（Modulus 和 Exponent）
 */
public class WAPIKeyResponse implements Serializable {

    /**
     * A fixed serialVersionUID keeps Java-serialized instances readable by the same class.
     */
    private static final long serialVersionUID = 2360989918177959925L;

    @SerializedName("Modulus") private String mModulus;

    @SerializedName("Exponent") private String mExponent;

    public String getModulus() {
        return mModulus;
    }

    public void setModulus(String modulus) {
        mModulus = modulus;
    }

    public String getExponent() {
        return mExponent;
    }

    public void setExponent(String exponent) {
        mExponent = exponent;
    }
}
