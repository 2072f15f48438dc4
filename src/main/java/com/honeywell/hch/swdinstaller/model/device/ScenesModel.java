/*
 * Holds one scene's room, name and type settings plus a list of device JSON objects, mapped to
 * JSON keys by Gson's @SerializedName so that getRequest can serialize it with a caller-supplied
 * Gson. Each constructor sets a different subset of fields, and the field initializers supply the
 * rest. updateScene overwrites most fields from another instance. toString builds a similar
 * JSON-style string by hand, without Gson.
 */
package com.honeywell.hch.swdinstaller.model.device;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ScenesModel implements Serializable {

    /** 场景房间下的索引 */
    public static final int SCENE_NAME_DEFAULT_INDEX = 1;

    /**
     * Starting sceneId when a constructor does not set one; only the three-argument constructor
     * relies on it.
     */
    public static final int SCENE_DEFAULT_ID = 1;

    /** 场景Id */
    @SerializedName("sceneId") private int sceneId = SCENE_DEFAULT_ID;

    /** 版本，默认为1 */
    @SerializedName("version") private int version = 1;

    /** 房间类型 */
    @SerializedName("roomType") private int roomType = 0;     // 0 for Default

    /** 房间索引 */
    @SerializedName("roomIndex") private int roomIndex = 0;    //Start From 0

    /** 场景名称枚举值 */
    @SerializedName("nameType") private int nameType;

    /** 场景名称ID */
    @SerializedName("nameIndex") private int nameIndex = 1;    //start from 1

    /** 场景类型枚举值 */
    @SerializedName("sceneType") private int sceneType;

    /** 判断是否是本地数据 */
    @SerializedName("isLocal") private boolean isLocal = false;

    /**
     * Package-private and starts empty rather than null. setDeviceList and updateScene store the
     * given list reference, so later changes to that list show up in this model too.
     */
    @SerializedName("deviceList") ArrayList<JsonObject> deviceList = new ArrayList<JsonObject>();

    /**
     * Only the name and scene type are set, so sceneId and version stay 1, roomType and roomIndex
     * stay 0, and isLocal stays false.
     */
    public ScenesModel(int nameType, int nameIndex, int sceneType){
        this.nameType = nameType;
        this.nameIndex = nameIndex;
        this.sceneType = sceneType;
    }


    /**
     * The room fields keep their initial 0 values, meaning the default room type and the first
     * room.
     */
    public ScenesModel(int version, int nameType, int nameIndex, int sceneId, int sceneType){
        this.version = version;
        this.nameType = nameType;
        this.nameIndex = nameIndex;
        this.sceneId = sceneId;
        this.sceneType = sceneType;
    }

    public ScenesModel(int version, int roomType, int roomIndex,
                        int nameType, int nameIndex, int sceneId, int sceneType){
        this.version = version;
        this.roomType = roomType;
        this.roomIndex = roomIndex;
        this.nameType  = nameType;
        this.nameIndex = nameIndex;
        this.sceneType = sceneType;
        this.sceneId   = sceneId;
    }

    /**
     * Copies every field except version and isLocal, which keep this instance's values. The device
     * list is shared with the source, not duplicated, and a null scene throws
     * NullPointerException.
     */
    public void updateScene(ScenesModel scene){
        this.nameType = scene.nameType;
        this.nameIndex = scene.nameIndex;
        this.sceneId = scene.sceneId;
        this.sceneType = scene.sceneType;
        this.deviceList = scene.deviceList;
        this.roomType = scene.roomType;
        this.roomIndex = scene.roomIndex;
    }

    public int getSceneId() {
        return sceneId;
    }

    public void setSceneId(int sceneId) {
        this.sceneId = sceneId;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getRoomType() {
        return roomType;
    }

    public void setRoomType(int roomType) {
        this.roomType = roomType;
    }

    public int getRoomIndex() {
        return roomIndex;
    }

    public void setRoomIndex(int roomIndex) {
        this.roomIndex = roomIndex;
    }

    public int getNameType() {
        return nameType;
    }

    public void setNameType(int nameType) {
        this.nameType = nameType;
    }

    public int getNameIndex() {
        return nameIndex;
    }

    public void setNameIndex(int nameIndex) {
        this.nameIndex = nameIndex;
    }

    public int getSceneType() {
        return sceneType;
    }

    public void setSceneType(int sceneType) {
        this.sceneType = sceneType;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public void setLocal(boolean local) {
        isLocal = local;
    }

    public ArrayList<JsonObject> getDeviceList() {
        return deviceList;
    }

    public void setDeviceList(ArrayList<JsonObject> deviceList) {
        this.deviceList = deviceList;
    }

    public String getRequest(Gson gson) {
        return gson.toJson(this);
    }

    /**
     * Returns exactly the same string as getRequest.
     */
    public String getPrintableRequest(Gson gson) {
        return getRequest(gson);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // For example, new ScenesModel(2, 1, 3) prints {"sceneId":1, "version":1, "roomType":0,
        // "roomIndex":0, "nameType":2, "nameIndex":1, "sceneType":3, "isLocal":false,
        // "deviceList":[]}. Devices appear through ArrayList.toString, which calls each
        // JsonObject's toString.
        sb.append("{\"sceneId\":").append(sceneId).append(", \"version\":").append(version)
                .append(", \"roomType\":").append(roomType).append(", \"roomIndex\":").append(roomIndex)
                .append(", \"nameType\":").append(nameType).append(", \"nameIndex\":").append(nameIndex)
                .append(", \"sceneType\":").append(sceneType).append(", \"isLocal\":").append(isLocal)
                .append(", \"deviceList\":").append(deviceList).append('}');
        return sb.toString();
    }
}
