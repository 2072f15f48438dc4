/*
 * Describes one room: a type from the ROOM_TYPE constants, an index among rooms of that type, an
 * id derived as type * 100 + index, and the serials of the devices placed in it. Its display name
 * is a localized type name plus the index. The constructors and setRoomIndex keep id and name in
 * step with type and index. ProjectModel owns the room list and edits each room's serial list in
 * place, and Gson serializes the room under the SerializedName keys for requests.
 */
package com.honeywell.hch.swdinstaller.model.device;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.honeywell.hch.swdinstaller.InstallerApplication;
import com.honeywell.hch.swdinstaller.R;
import com.honeywell.mobile.platform.base.util.AppLogger;
import com.honeywell.mobile.platform.base.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RoomModel implements Serializable, Cloneable {

    /**
     * Default room type
     */
    public static final int ROOM_TYPE_DEFAULT = 0;

    /**
     * Living room type
     */
    public static final int ROOM_TYPE_LIVING = 1;

    /**
     * Bedroom type
     */
    public static final int ROOM_TYPE_BED = 2;

    /**
     * Kitchen type
     */
    public static final int ROOM_TYPE_KITCHEN = 3;

    /**
     * Dinning room type
     */
    public static final int ROOM_TYPE_DINNING = 4;

    /**
     * Kids room type
     */
    public static final int ROOM_TYPE_KIDS = 5;

    /**
     * Bath room type
     */
    public static final int ROOM_TYPE_BATH = 6;

    /**
     * Study room type
     */
    public static final int ROOM_TYPE_STUDY = 7;

    /**
     * Store room type
     */
    public static final int ROOM_TYPE_STORE = 8;

    /**
     * Balcony room type
     */
    public static final int ROOM_TYPE_BALCONY = 9;

    /**
     * Corridor room type
     */
    public static final int ROOM_TYPE_CORRIDOR = 10;

    /**
     * Foyer room type
     */
    public static final int ROOM_TYPE_FOYER = 11;

    /**
     * Portico room type
     */
    public static final int ROOM_TYPE_PORTICO = 12;

    /**
     * Prayer room type
     */
    public static final int ROOM_TYPE_PRAYER = 13;

    /**
     * Global room type
     */
    public static final int ROOM_TYPE_GLOBAL = 14;

    /**
     * Master Bedroom room type
     */
    public static final int ROOM_TYPE_MASTER_BEDROOM = 15;

    /**
     * SecondaryBedroom room type
     */
    public static final int ROOM_TYPE_SECONDARY_BEDROOM = 16;

    /**
     * Porch room type
     */
    public static final int ROOM_TYPE_PORCH = 17;

    /**
     * Play room type
     */
    public static final int ROOM_TYPE_PLAY = 18;

    /**
     * Movie room type
     */
    public static final int ROOM_TYPE_MOVIE = 19;

    /**
     * Gym room type
     */
    public static final int ROOM_TYPE_GYM = 20;

    /**
     * Equipment room type
     */
    public static final int ROOM_TYPE_EQUIPMENT = 21;

    /**
     * Guest Room type
     */
    public static final int ROOM_TYPE_GUEST = 22;

    /**
     * Elder Room type
     */
    public static final int ROOM_TYPE_ELDER = 23;

    /**
     * Maid Room type
     */
    public static final int ROOM_TYPE_MAID = 24;

    /**
     * Default room index
     */
    public static final int ROOM_INDEX_DEFAULT = 1;

    /**
     * Room name
     */
    @SerializedName("name")
    private String mRoomName;

    /**
     * Room type
     */
    @SerializedName("type")
    private int mRoomType;

    /**
     * Room index
     */
    @SerializedName("index")
    private int mRoomIndex = ROOM_INDEX_DEFAULT;

    /**
     * Room id
     */
    @SerializedName("id")
    private int roomId;

    /**
     * Icon name
     */
    @SerializedName("icon")
    private String mIcon = "";

    /**
     * Is local
     */
    @SerializedName("isLocal")
    private boolean mIsLocal = false;


    /**
     * Returned live by getDeviceSN, so ProjectModel adds and removes serials directly in this
     * list.
     */
    @SerializedName("deviceSNList")
    ArrayList<String> deviceSN = new ArrayList<>();


    /**
     * Not maintained here; ProjectModel.getRoomListWithRoomScene fills it with the scenes whose
     * room type and index match this room.
     */
    @SerializedName("roomSceneList")
    private ArrayList<ScenesModel> sceneList = new ArrayList<>();

    /**
     * Keeps the default index 1, so the id is type * 100 + 1 (type 2 gives 201), and marks the
     * room local.
     */
    public RoomModel(int roomType) {
        mRoomType = roomType;
        mIsLocal = true;
        roomId = mRoomType * 100 + mRoomIndex;
        buildRoomName();
    }

    /**
     * Leaves the room not local. Type 0 with index 0 gives id 0, the default room that
     * ProjectModel.getRoom creates.
     */
    public RoomModel(int roomType, int roomIndex) {
        mRoomType = roomType;
        mRoomIndex = roomIndex;
        roomId = mRoomType * 100 + mRoomIndex;
        buildRoomName();
    }

    /**
     * Falls back to the generated name whenever the stored one is empty, for example after
     * setRoomName with an empty string.
     */
    public String getRoomName() {
        if (StringUtils.isEmpty(mRoomName)) {
            buildRoomName();
        }
        return mRoomName;
    }

    public void setRoomName(String roomName) {
        mRoomName = roomName;
    }

    public int getRoomType() {
        return mRoomType;
    }

    /**
     * Changes only the type. roomId and the name keep values from the old type until setRoomIndex
     * recomputes them.
     */
    public void setRoomType(int mRoomType) {
        this.mRoomType = mRoomType;
    }

    public int getRoomIndex() {
        return mRoomIndex;
    }

    /**
     * Recomputes id and name from the current type, so set the type first when changing both; type
     * 3 with index 2 gives id 302.
     */
    public void setRoomIndex(int roomIndex) {
        mRoomIndex = roomIndex;
        roomId = mRoomType * 100 + mRoomIndex;
        buildRoomName();
    }

    public void setDeviceSN(ArrayList<String> deviceSN) {
        this.deviceSN = deviceSN;
    }

    public void setSceneList(ArrayList<ScenesModel> sceneList) {
        this.sceneList = sceneList;
    }

    /**
     * True for rooms from the one-argument constructor, as ProjectModel.createRoom builds, and for
     * rooms ProjectModel.deleteDevice leaves without serials.
     */
    public boolean isLocal() {
        return mIsLocal;
    }

    public void setIsLocal(boolean isLocal) {
        mIsLocal = isLocal;
    }

    /**
     * Index 0 or 1 gives the bare type name, and higher indexes append a space and the number.
     * Type 2 with index 3 gives the bedroom string followed by " 3".
     */
    public static String buildRoomName(int roomType, int roomIndex) {
        AppLogger.log(AppLogger.LogLevel.ERROR, "RoomModel", "roomType:" + roomType + " roomIndex:" + roomIndex);
        String roomName;
        if (roomIndex > 1) {
            roomName = getRoomTypeName(roomType) + " " + roomIndex;
        } else {
            roomName = getRoomTypeName(roomType);
        }
        return roomName;
    }

    private void buildRoomName() {
        mRoomName = buildRoomName(mRoomType, mRoomIndex);
    }

    /**
     * Reads the string resource for each type constant through the application context. Type 0
     * uses common_other, and any value outside 0 to 24 falls to room_default.
     */
    public static String getRoomTypeName(int roomType) {
        String roomName;
        switch (roomType) {
            case ROOM_TYPE_LIVING:
                roomName = InstallerApplication.getContext().getString(R.string.room_living);
                break;
            case ROOM_TYPE_BED:
                roomName = InstallerApplication.getContext().getString(R.string.room_bedroom);
                break;
            case ROOM_TYPE_KITCHEN:
                roomName = InstallerApplication.getContext().getString(R.string.room_kitchen);
                break;
            case ROOM_TYPE_DINNING:
                roomName = InstallerApplication.getContext().getString(R.string.room_dinning);
                break;
            case ROOM_TYPE_KIDS:
                roomName = InstallerApplication.getContext().getString(R.string.room_kid);
                break;
            case ROOM_TYPE_BATH:
                roomName = InstallerApplication.getContext().getString(R.string.room_bath);
                break;
            case ROOM_TYPE_STUDY:
                roomName = InstallerApplication.getContext().getString(R.string.room_study);
                break;
            case ROOM_TYPE_STORE:
                roomName = InstallerApplication.getContext().getString(R.string.room_store);
                break;
            case ROOM_TYPE_BALCONY:
                roomName = InstallerApplication.getContext().getString(R.string.room_balcony);
                break;
            case ROOM_TYPE_CORRIDOR:
                roomName = InstallerApplication.getContext().getString(R.string.room_corridor);
                break;
            case ROOM_TYPE_FOYER:
                roomName = InstallerApplication.getContext().getString(R.string.room_foyer);
                break;
            case ROOM_TYPE_PORTICO:
                roomName = InstallerApplication.getContext().getString(R.string.room_portico);
                break;
            case ROOM_TYPE_PRAYER:
                roomName = InstallerApplication.getContext().getString(R.string.room_prayer);
                break;
            case ROOM_TYPE_GLOBAL:
                roomName = InstallerApplication.getContext().getString(R.string.room_global);
                break;
            case ROOM_TYPE_MASTER_BEDROOM:
                roomName = InstallerApplication.getContext().getString(R.string.room_master_bedroom);
                break;
            case ROOM_TYPE_SECONDARY_BEDROOM:
                roomName = InstallerApplication.getContext().getString(R.string.room_secondary_bedroom);
                break;
            case ROOM_TYPE_PORCH:
                roomName = InstallerApplication.getContext().getString(R.string.room_porch);
                break;
            case ROOM_TYPE_PLAY:
                roomName = InstallerApplication.getContext().getString(R.string.room_play);
                break;
            case ROOM_TYPE_MOVIE:
                roomName = InstallerApplication.getContext().getString(R.string.room_movie);
                break;
            case ROOM_TYPE_GYM:
                roomName = InstallerApplication.getContext().getString(R.string.room_gym);
                break;
            case ROOM_TYPE_EQUIPMENT:
                roomName = InstallerApplication.getContext().getString(R.string.room_equipment);
                break;
            case ROOM_TYPE_GUEST:
                roomName = InstallerApplication.getContext().getString(R.string.room_guest);
                break;
            case ROOM_TYPE_ELDER:
                roomName = InstallerApplication.getContext().getString(R.string.room_elder);
                break;
            case ROOM_TYPE_MAID:
                roomName = InstallerApplication.getContext().getString(R.string.room_maid);
                break;
            case ROOM_TYPE_DEFAULT:
                roomName = InstallerApplication.getContext().getString(R.string.common_other);
                break;
            default:
                roomName = InstallerApplication.getContext().getString(R.string.room_default);
                break;
        }
        return roomName;
    }

    /**
     * Object.clone is shallow, so a clone shares the serial and scene lists with the original.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public int getRoomId() {
        return roomId;
    }

    /**
     * Overwrites the id alone, so it can stop matching type * 100 + index, which ProjectModel
     * decodes when matching scenes.
     */
    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public List<String> getDeviceSN() {
        return deviceSN;
    }

    public List<ScenesModel> getSceneList() {
        return sceneList;
    }

    /**
     * Serializes the instance fields under their SerializedName keys, including the serial and
     * scene lists; getPrintableRequest returns the same text.
     */
    public String getRequest(Gson gson) {
        return gson.toJson(this);
    }

    public String getPrintableRequest(Gson gson) {
        return getRequest(gson);
    }

    @Override
    public String toString() {
        // Wraps name and icon in single quotes and omits isLocal and the scene list, so this text
        // differs from the getRequest output.
        return "{\"name\":'" + mRoomName + '\'' +
                ", \"type\":" + mRoomType +
                ", \"index\":" + mRoomIndex +
                ", \"id\":" + roomId +
                ", \"icon\":'" + mIcon + '\'' +
                ", \"deviceSNList\":" + deviceSN +
                '}';
    }
}
