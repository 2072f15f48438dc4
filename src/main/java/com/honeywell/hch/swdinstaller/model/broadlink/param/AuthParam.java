/*
 * Bean holding one license string, written through the setter and read back through the getter.
 */
package com.honeywell.hch.swdinstaller.model.broadlink.param;

public class AuthParam {
    private String license;

    public void setLicense(String license) {
        this.license = license;
    }

    public String getLicense() {
        return license;
    }
}
