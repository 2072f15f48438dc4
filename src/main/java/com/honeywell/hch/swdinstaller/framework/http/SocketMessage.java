package com.honeywell.hch.swdinstaller.framework.http;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A web page's gateway command (msgType and its JSON msgData) handed to a PlatformBase; the
 * request-side twin of ResponseMessage.
 */
public class SocketMessage implements Serializable {

    @SerializedName("msgType")
    private String msgType;

    @SerializedName("msgData")
    private JsonElement msgData;

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public JsonElement getMsgData() {
        return msgData;
    }

    public void setMsgData(JsonElement msgData) {
        this.msgData = msgData;
    }
}
