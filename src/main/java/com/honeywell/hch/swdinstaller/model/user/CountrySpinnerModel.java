/*
 * Mutable data holder that pairs a country name with an integer image id; both can be changed
 * after construction.
 */
package com.honeywell.hch.swdinstaller.model.user;

public class CountrySpinnerModel {
    private String countryName;
    /**
     * Starts at zero, but the constructor always overwrites it with the supplied id.
     */
    private int mLeftImageId = 0;

    public CountrySpinnerModel(String countryName, int leftImageId) {
        this.countryName = countryName;
        mLeftImageId = leftImageId;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public int getLeftImageId() {
        return mLeftImageId;
    }

    public void setLeftImageId(int mLeftImageId) {
        this.mLeftImageId = mLeftImageId;
    }
}
