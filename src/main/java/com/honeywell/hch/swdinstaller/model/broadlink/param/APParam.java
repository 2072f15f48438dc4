/*
 * Holds a timeout and turns itself into JSON with a Gson instance that the caller passes in; the
 * printable form is the same string as the request.
 */
package com.honeywell.hch.swdinstaller.model.broadlink.param;

import com.google.gson.Gson;

import java.io.Serializable;

public class APParam implements Serializable {



    int timeout;
    public void setTimeout(int timeout){
        this.timeout = timeout;
    }


    public String getRequest(Gson gson) {
        return gson.toJson(this);
    }

    public String getPrintableRequest(Gson gson) {
        return getRequest(gson);
    }
}
