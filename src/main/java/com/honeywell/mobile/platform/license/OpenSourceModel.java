/*
 * Holds one open source entry as Gson fills it from the license JSON, read only through its
 * getters.
 */
package com.honeywell.mobile.platform.license;

import com.google.gson.annotations.SerializedName;

public class OpenSourceModel {
    private String projectName;
    private String projectAddress;
    private boolean modified;
    /**
     * Filled from the JSON key "license"; the other fields use their own names as keys.
     */
    @SerializedName("license")
    private String licenseName;
    private String licenseAddress;
    private String downloadAddress;

    public String getProjectName() {
        return projectName;
    }

    public String getProjectAddress() {
        return projectAddress;
    }

    public boolean isModified() {
        return modified;
    }

    public String getLicenseName() {
        return licenseName;
    }

    public String getLicenseAddress() {
        return licenseAddress;
    }

    public String getDownloadAddress() {
        return downloadAddress;
    }
}
