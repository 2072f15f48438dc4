/*
 * A Gson-mapped message with an untyped msgData payload, a msgType and an errorCode. getRequest
 * serialises it back to JSON. Because msgData arrives as whatever generic value Gson built, the
 * parseData methods re-serialise it and read it again as a concrete class or a list.
 */
package com.honeywell.hch.swdinstaller.framework.http;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.honeywell.mobile.platform.base.util.AppLogger;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class ResponseMessage implements Serializable{

    @SerializedName("msgData")
    private Object mData;

    @SerializedName("msgType")
    private String msgType;

    @SerializedName("errorCode")
    private int errorCode;

    public Object getData() {
        return mData;
    }

    public void setData(Object data) {
        this.mData = data;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getRequest(Gson gson) {
        return gson.toJson(this);
    }

    /**
     * Returns the same JSON as getRequest, payload included.
     */
    public String getPrintableRequest(Gson gson) {
        return getRequest(gson);
    }

    /**
     * the request msgData type may be JsonObject/JsonArray/String. We must return data match
     * those type.
     * @param clazz class - class of the request would return data.
     * @return object match the request msgData type.
     */
    public Object parseData(Class clazz) {
        // The round trip through JSON turns a generic tree into an instance of clazz. If msgData
        // holds a string such as {"a":1}, toJson makes a quoted string that cannot map to clazz.
        // The fallback then parses the raw text instead.
        try {
            String jsonValue = new Gson().toJson(mData);
            return new Gson().fromJson(jsonValue, clazz);
        } catch (Exception e) {
            AppLogger.log(AppLogger.LogLevel.ERROR, "MessageData", "content format type is "
                    + "string");
            return new Gson().fromJson(mData.toString(), clazz);
        }

    }

    public ArrayList parseData() {
        Type type = new TypeToken<ArrayList>() {}.getType();
        // msgData must serialise to a JSON array, or getAsJsonArray throws. Elements come back as
        // Gson's default types, not a caller-chosen class.
        JsonArray jsonArray = new Gson().toJsonTree(mData).getAsJsonArray();
        return new Gson().fromJson(jsonArray, type);
    }
}
