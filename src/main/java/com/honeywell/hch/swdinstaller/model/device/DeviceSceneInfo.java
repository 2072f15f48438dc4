/*
 * Holds one scene entry for a device, a scene id with a fixed five-byte action block, which Gson
 * serialises through getRequest and toString prints. DeviceModel keeps a list of these and finds
 * one by id.
 */
package com.honeywell.hch.swdinstaller.model.device;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 设备模式信息设置类
 */
public class DeviceSceneInfo implements Serializable {
    /**
     * 序列化id
     */
    private static final long serialVersionUID = 1L;
    private final static int CMD_SIZE = 5;

    /**
     * 场景序号
     */
    private int sceneId;

    /**
     * 场景动作数据
     */
    private byte[] actionData = new byte[CMD_SIZE];

    public DeviceSceneInfo(int sceneId, byte[] actionData) {
        this.sceneId = sceneId;
        // Copies exactly CMD_SIZE bytes: a longer array is cut to its first five, a shorter one
        // throws IndexOutOfBoundsException, and null throws NullPointerException.
        System.arraycopy(actionData, 0, this.actionData, 0, CMD_SIZE);
    }

    //  Getters & Setters

    public int getSceneId() {
        return sceneId;
    }

    public void setSceneId(int sceneId) {
        this.sceneId = sceneId;
    }

    /**
     * Returns the stored array itself, so changes made by the caller change this entry.
     */
    public byte[] getActionData() {
        return actionData;
    }

    /**
     * Stores the reference without copying it or checking its length, so afterwards the array may
     * hold a number of bytes other than five.
     */
    public void setActionData(byte[] actionData) {
        this.actionData = actionData;
    }

    public String getRequest(Gson gson) {
        return gson.toJson(this);
    }

    public String getPrintableRequest(Gson gson) {
        return getRequest(gson);
    }

    @Override
    public String toString() {
        return "{" +
                "\"sceneId\":" + sceneId +
                ", \"actionData\":" + Arrays.toString(actionData) +
                '}';
    }
}
