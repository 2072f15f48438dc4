/*
 * Bean holding a single script file name behind a plain setter and getter.
 */
package com.honeywell.hch.swdinstaller.model.broadlink.param;

public class ProfileDescParam {
    private String scriptfile;


    public String getScriptfile() {
        return scriptfile;
    }

    public void setScriptfile(String scriptfile) {
        this.scriptfile = scriptfile;
    }
}
