/*
 * Holds one device as exchanged with the server: Gson reads and writes its fields under the
 * @SerializedName keys, and getRequest produces that JSON. The short-code constructors convert
 * their SKU argument through DeviceHelper.buildDeviceSku, while setDeviceSKU and the ID
 * constructor store it as given. Room name is rebuilt by RoomModel from room type and index on
 * each read. Device name is filled once from DeviceType.getDeviceNameByType and then kept.
 */
package com.honeywell.hch.swdinstaller.model.device;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 服务器设备模型
 */
public class DeviceModel implements Serializable {
    /**
     * 序列化id
     */
    private static final long serialVersionUID = 1L;

    /**
     * 设备ID
     */
    @SerializedName("deviceId")
    Long deviceId;

    /**
     * 设备序列号
     */
    @SerializedName("deviceSN")
    protected String mDeviceSN;

    /**
     * 设备SKU
     */
    @SerializedName("deviceSKU")
    protected String mDeviceSKU;

    /**
     * 设备名字类型
     */
    @SerializedName("nameType")
    protected int mNameType;

    /**
     * 设备名字序号
     */
    @SerializedName("nameIndex")
    protected int mNameIndex;

    /**
     * 设备名字
     */
    @SerializedName("deviceName")
    protected String mDeviceName;

    /**
     * 设备所在房间名字
     */
    @SerializedName("roomName")
    protected String mRoomName;

    /**
     * 设备所在房间类型
     */
    @SerializedName("roomType")
    protected int mRoomType;

    /**
     * 设备所在房间号
     */
    @SerializedName("roomIndex")
    protected int mRoomIndex = RoomModel.ROOM_INDEX_DEFAULT; // Default to 1.

    /**
     * 设备是否在线
     */
    @SerializedName("online")
    protected boolean mOnline = false;

    /**
     * 开关时间
     */
    @SerializedName("openCloseTime")
    private int mOpenCloseTime;

    /**
     * 是否是模板
     */
    @SerializedName("isTemplate")
    private boolean isTemplate = false;

    /**
     * 设备信息列表 抽象数据
     */
    @SerializedName("deviceSceneInfoList")
    ArrayList<DeviceSceneInfo> mDeviceSceneInfoList = new ArrayList<DeviceSceneInfo>();

    /**
     * 场景配置表
     */
    @SerializedName("sceneConfigList")
    ArrayList<SceneConfigModel> mSceneConfigList = new ArrayList<SceneConfigModel>();

    /**
     * 模板标志位
     */
    public boolean isTemplate() {
        return isTemplate;
    }

    public void setTemplate(boolean isTemplate) {
        this.isTemplate = isTemplate;
    }

    /**
     * Gson can build objects with this no-argument constructor, so field initialisers still apply
     * to parsed objects: room index starts at RoomModel.ROOM_INDEX_DEFAULT, online and template
     * start at false, and both lists start empty unless the JSON supplies them.
     */
    public DeviceModel() {
    }

    /**
     * Stores the SKU exactly as passed, unlike the two short-code constructors, so it expects a
     * full SKU; room name and device name stay null until their getters compute them.
     */
    public DeviceModel(Long deviceId, String deviceSN, String deviceSKU, int roomType, int roomIndex) {
        this.deviceId = deviceId;
        this.mDeviceSN = deviceSN;
        this.mDeviceSKU = deviceSKU;
        this.mRoomType = roomType;
        this.mRoomIndex = roomIndex;
    }

    /**
     * Here deviceSKU is a short code and is replaced by buildDeviceSku's result: "0102" is stored
     * as CHINA_SWD_SWITCH1M_TYPE, and an unknown code as an empty string.
     */
    public DeviceModel(String deviceSN, String deviceSKU) {
        this.mDeviceSN = deviceSN;
        this.mDeviceSKU = deviceSKU;
        this.mDeviceSKU = DeviceHelper.buildDeviceSku(mDeviceSKU);
    }

    public DeviceModel(String deviceSN, String deviceSKU, int roomType, int roomIndex,
                       int nameType, int nameIndex, boolean isOnline) {
        this.mDeviceSN = deviceSN;
        this.mRoomType = roomType;
        this.mRoomIndex = roomIndex;
        this.mDeviceSKU = deviceSKU;
        // The raw argument is stored first and then overwritten by its converted form; a null code
        // throws NullPointerException inside buildDeviceSku.
        this.mDeviceSKU = DeviceHelper.buildDeviceSku(mDeviceSKU);
        this.mRoomName = RoomModel.buildRoomName(roomType, roomIndex);
        this.mOnline = isOnline;
        this.mNameType = nameType;
        this.mNameIndex = nameIndex;
    }

    //  方法：[设备SN] Getter & Setter
    public String getDeviceSN() {
        return mDeviceSN;
    }

    public void setDeviceSN(String deviceSN) {
        this.mDeviceSN = deviceSN;
    }

    //  方法：[设备SKU] Getter & Setter
    public String getDeviceSKU() {
        return mDeviceSKU;
    }

    /**
     * Stores the value unconverted, so DeviceHelper's predicates only match it if it is a full SKU
     * rather than a short code.
     */
    public void setDeviceSKU(String deviceSKU) {
        this.mDeviceSKU = deviceSKU;
    }

    //  方法：[设备所在房间类型] Getter & Setter
    public int getRoomType() {
        return mRoomType;
    }

    public void setRoomType(int roomType) {
        this.mRoomType = roomType;
    }

    //  方法：[设备所在房间号] Getter & Setter
    public int getRoomIndex() {
        return mRoomIndex;
    }

    public void setRoomIndex(int roomIndex) {
        this.mRoomIndex = roomIndex;
    }

    //  方法：[设备所在房间名字] Getter
    public String getRoomName() {
        // Rebuilt from the current type and index on every call, so a later setRoomType or
        // setRoomIndex shows here; toString prints only whatever this field last held.
        mRoomName = RoomModel.buildRoomName(mRoomType, mRoomIndex);
        return mRoomName;
    }

    //  方法：[设备名字] Getter
    public String getDeviceName() {

        // Once a name is stored, by setDeviceName or an earlier call, it is returned as is; later
        // changes to name type or index do not change it unless the name is first set back to
        // null.
        if (mDeviceName != null) {
            return mDeviceName;
        }
        // For example, name type 1 with index 2 gives "主灯 3".
        mDeviceName = DeviceType.getDeviceNameByType(mNameType, mNameIndex);
        return mDeviceName;
    }

    //  方法：[设备名字类型] Getter & Setter
    public int getNameType() {
        return mNameType;
    }

    public void setNameType(int mNameType) {
        this.mNameType = mNameType;
    }

    //  方法：[设备名字序号] Getter & Setter
    public int getNameIndex() {
        return mNameIndex;
    }

    public void setNameIndex(int mNameIndex) {
        this.mNameIndex = mNameIndex;
    }

    //  方法：[设备名字] Setter
    public void setDeviceName(String deviceName) {
        this.mDeviceName = deviceName;
    }

    //  方法[设备ID] Getter & Setter
    public Long getDeviceId() {
        return deviceId;
    }

    public DeviceModel setDeviceId(Long deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    //  方法：[设备是否在线] Getter & Setter
    public boolean isOnline() {
        return mOnline;
    }

    //  方法：[场景配置列表] Getter & Setter
    public ArrayList<SceneConfigModel> getSceneConfigList() {
        return mSceneConfigList;
    }

    public void setSceneConfigList(ArrayList<SceneConfigModel> list) {
        this.mSceneConfigList = list;
    }

    //  方法：[设备信息列表] Getter & Setter
    public ArrayList<DeviceSceneInfo> getDeviceSceneInfoList() {
        return mDeviceSceneInfoList;
    }

    public void setDeviceSceneInfoList(ArrayList<DeviceSceneInfo> deviceSceneInfoList) {
        this.mDeviceSceneInfoList = deviceSceneInfoList;
    }

    public DeviceSceneInfo getDeviceSceneInfo(int sceneId) {
        // Linear scan that returns the first entry with a matching id, or null if none matches;
        // entries after the first with the same id are never returned.
        for (DeviceSceneInfo deviceSceneInfo : mDeviceSceneInfoList) {

            if (deviceSceneInfo.getSceneId() == sceneId) {
                return deviceSceneInfo;
            }
        }
        return null;
    }

    public void setOnline(boolean isOnline) {
        this.mOnline = isOnline;
    }

    public int getOpenCloseTime() {
        return mOpenCloseTime;
    }

    public void setOpenCloseTime(int time) {
        mOpenCloseTime = time;
    }

    public String getRequest(Gson gson) {
        // Gson writes the instance fields under their @SerializedName keys and leaves out the
        // static serialVersionUID.
        return gson.toJson(this);
    }

    //  将设备参数生成Json字符串
    public String getPrintableRequest(Gson gson) {
        return getRequest(gson);
    }

    @Override
    public String toString() {
        // Hand-built text for logs: string values are wrapped in single quotes and the lists print
        // through their elements' toString, so the output differs from getRequest's Gson JSON.
        return "{" +
                "\"deviceId\":" + deviceId +
                ", \"nameType\":" + mNameType +
                ", \"nameIndex\":" + mNameIndex +
                ", \"deviceName\":" + '\'' + mDeviceName + '\'' +
                ", \"deviceSN\":" + '\'' + mDeviceSN + '\'' +
                ", \"deviceSKU\":" + '\'' + mDeviceSKU + '\'' +
                ", \"roomName\":" + '\'' + mRoomName + '\'' +
                ", \"roomType\":" + mRoomType +
                ", \"roomIndex\":" + mRoomIndex +
                ", \"online\":" + mOnline +
                ", \"isTemplate\":" + isTemplate +
                ", \"deviceSceneInfoList\":" + mDeviceSceneInfoList +
                ", \"sceneConfigList\":" + mSceneConfigList +
                '}';
    }
}
