/*
 * Holds one installation project in memory: its devices, rooms and scenes in three lists, plus the
 * SKU, gateway MAC and a template flag. Rooms and devices are linked both ways. A room keeps a
 * list of device serials, while each device carries its own room type and index, and addDevice,
 * deleteRoom and deleteDevice update both sides. Room 0 is a catch-all default room that getRoom
 * creates on demand and deleteRoom relies on. Scene panel devices refer to scenes by id, and
 * deleteDevice prunes those references after it drops emptied scenes.
 */
package com.honeywell.hch.swdinstaller.model.device;

import com.annimon.stream.Stream;
import com.annimon.stream.function.Predicate;
import com.google.gson.JsonObject;
import com.honeywell.hch.swdinstaller.InstallerApplication;
import com.honeywell.mobile.platform.base.util.AppLogger;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class ProjectModel implements Cloneable {

    public static final int MAX_DEVICE_SIZE = 32;

    String projectName;

    String sku;

    String gatewayMac;

    boolean isTemplate = false;

    List<RoomModel> roomList = new ArrayList<>();

    /**
     * deleteDevice replaces this reference with a new filtered list, so a list obtained earlier
     * from getSceneList no longer tracks later changes.
     */
    List<ScenesModel> sceneList = new ArrayList<>();

    List<DeviceModel> deviceList = new ArrayList<>();

    public ProjectModel() {
    }

    public ProjectModel(String sku, String mac) {
        this.sku = sku;
        this.gatewayMac = mac;
    }

    public DeviceModel getDevice(int deviceIndex) {
        if (deviceIndex < deviceList.size()) {
            return deviceList.get(deviceIndex);
        } else {
            return null;
        }
    }

    /**
     * Devices come out in the order their serials appear in the room's serial list. A serial with
     * no matching device adds nothing, and a serial listed twice adds its device twice.
     */
    public ArrayList<DeviceModel> getDeviceListByRoomId(int roomID) {
        ArrayList<DeviceModel> deviceModels = new ArrayList<>();
        for (RoomModel room : roomList) {
            if (room.getRoomId() == roomID) {
                for (String deviceSN : room.getDeviceSN()) {
                    for (DeviceModel device : deviceList) {
                        if (device.getDeviceSN().equals(deviceSN)) {
                            String roomName = device.getRoomName();
                            deviceModels.add(device);
                        }
                    }
                }
            }
        }
        return deviceModels;
    }

    public void setDeviceList(ArrayList<DeviceModel> deviceList) {
        this.deviceList = deviceList;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getGatewayMac() {
        return gatewayMac;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public boolean isTemplate() {
        return isTemplate;
    }

    public void setTemplate(boolean template) {
        isTemplate = template;
    }

    public void setRoomList(ArrayList<RoomModel> roomList) {
        this.roomList = roomList;
    }

    /**
     * Re-sorts the whole list after each insert, by name type and then by name index; scenes with
     * (type, index) (2,1), (1,3), (1,1) end up as (1,1), (1,3), (2,1).
     */
    public void addScene(ScenesModel scene) {
        sceneList.add(scene);
        Collections.sort(sceneList, new Comparator<ScenesModel>() {

            @Override
            public int compare(ScenesModel o1, ScenesModel o2) {
                Collator collator = Collator.getInstance();
                if (o1.getNameType() != o2.getNameType()) {
                    return o1.getNameType() - o2.getNameType();
                }
                return o1.getNameIndex() - o2.getNameIndex();
            }
        });
    }

    /**
     * Returns the lowest index from 1 upward that no other scene of nameType uses. The scene with
     * currentSceneId is ignored, so an edited scene can keep its own index. Scenes are read from
     * InstallerApplication.getCurrentProject(), not from this instance's list.
     */
    public int getAvailableSceneNameIndex(int nameType, int currentSceneId) {

        List<ScenesModel> sameTypeSceneList = Stream.of(InstallerApplication.getCurrentProject().getSceneList()).filter
                (new Predicate<ScenesModel>() {
                    @Override
                    public boolean test(ScenesModel scenesModel) {
                        return scenesModel.getNameType() == nameType;
                    }
                }).toList();

        // lowest index not taken by another scene of the same type
        int nameIndex = 1;
        // Trying 1 through size + 1 always finds a free value, because n scenes occupy at most n
        // of the n + 1 candidates. Taken indexes 1, 2 and 4 give 3; taken 1, 2 and 3 give 4.
        for (int i = 1; i <= (sameTypeSceneList.size() + 1); i++) {
            boolean usedFlag = false;
            for (ScenesModel scenesModel : sameTypeSceneList) {
                if (scenesModel.getNameIndex() == i) {
                    if (scenesModel.getSceneId() == currentSceneId) {
                        continue;
                    }
                    usedFlag = true;
                    break;
                }
            }
            if (!usedFlag) {
                nameIndex = i;
                break;
            }
        }
        return nameIndex;
    }


    /**
     * Returns one more than the highest id, so gaps left by deleted scenes are not reused. Ids 3
     * and 7 give 8, an empty list gives 1, and a list whose ids are all 1 or below gives 2.
     */
    public int getAvailableSceneId() {
        int maxId = 1;
        for (ScenesModel scenesModel : sceneList) {
            AppLogger.log(AppLogger.LogLevel.ERROR, "getAvailableSceneId", "used id:" + scenesModel.getSceneId());
            if (scenesModel.getSceneId() > maxId) {
                maxId = scenesModel.getSceneId();
            }
        }
        if (sceneList.size() != 0) {
            maxId++;
        }
        AppLogger.log(AppLogger.LogLevel.ERROR, "getAvailableSceneId", "usable id:" + maxId);
        return maxId;
    }

    public ScenesModel getScene(int sceneId) {
        for (ScenesModel scenesModel : sceneList) {
            if (sceneId == scenesModel.getSceneId()) {
                return scenesModel;
            }
        }
        return null;
    }

    public void deleteScene(int sceneId) {
        Iterator<ScenesModel> iterator = sceneList.iterator();
        while (iterator.hasNext()) {
            ScenesModel scenesModel = iterator.next();
            if (scenesModel.getSceneId() == sceneId) {
                iterator.remove();
                break;
            }
        }
    }


    public void editScene(ScenesModel scene) {
        for (ScenesModel scenesModel : sceneList) {
            if (scene.getSceneId() == scenesModel.getSceneId()) {
                scenesModel.updateScene(scene);
                break;
            }
        }
    }


    public List<ScenesModel> getSceneList() {
        return sceneList;
    }


    public void setSceneList(ArrayList<ScenesModel> sceneList) {
        this.sceneList = sceneList;
    }


    /**
     * Removes the room with the same id and moves its device serials into default room 0. Devices
     * that pointed at it are reset to ROOM_TYPE_DEFAULT, index 0, so both sides of the link agree
     * afterwards.
     */
    public void deleteRoom(RoomModel room) {

        Iterator<RoomModel> iterator = roomList.iterator();
        while (iterator.hasNext()) {
            RoomModel roomModel = iterator.next();
            if (roomModel.getRoomId() == room.getRoomId()) {
                iterator.remove();
                break;
            }
        }

        // Looked up after the removal, so deleting room 0 itself makes getRoom create a fresh
        // empty room 0 that receives the serials.
        RoomModel othersRoom = getRoom(0);
        List<String> deviceSNList = room.getDeviceSN();
        for (String deviceSN : deviceSNList) {
            if (deviceSN.length() < 3) {
                continue;
            }
            othersRoom.getDeviceSN().add(deviceSN);
        }

        for (DeviceModel device : deviceList) {
            // Devices are matched by type and index, not by the room's serial list, so a device
            // missing from that list is still reset.
            if (device.getRoomType() == room.getRoomType() && (device.getRoomIndex() == room.getRoomIndex())) {
                device.setRoomType(RoomModel.ROOM_TYPE_DEFAULT);
                device.setRoomIndex(0);
            }
        }
    }


    /**
     * Gives the new room the lowest unused index of its type, which also sets its id and name.
     * With bedrooms at indexes 1 and 3, a new bedroom gets index 2, id 202 and a name ending in "
     * 2". The one-argument constructor marks it local.
     */
    public RoomModel createRoom(int roomType) {
        RoomModel roomModel = new RoomModel(roomType);
        List<RoomModel> sameTypeRoomList = Stream.of(roomList).filter(new Predicate<RoomModel>() {
            @Override
            public boolean test(RoomModel room) {
                return room.getRoomType() == roomType;
            }
        }).toList();
        int roomIndex = 1;
        for (int i = 1; i <= (sameTypeRoomList.size() + 1); i++) {
            boolean usedFlag = false;
            for (RoomModel roomIter : sameTypeRoomList) {
                if (roomIter.getRoomIndex() == i) {
                    usedFlag = true;
                    break;
                }
            }
            if (!usedFlag) {
                roomIndex = i;
                break;
            }
        }
        roomModel.setRoomIndex(roomIndex);
        roomList.add(roomModel);
        Collections.sort(roomList, new Comparator<RoomModel>() {
            @Override
            public int compare(RoomModel lhs, RoomModel rhs) {
                Collator collator = Collator.getInstance();
                return collator.getCollationKey(lhs.getRoomName()).compareTo(collator.getCollationKey(rhs.getRoomName()));
            }
        });

        return roomModel;
    }

    /**
     * Id 0 is the only id for which a missing room is built, as type ROOM_TYPE_DEFAULT, index 0,
     * and appended unsorted. Other missing ids give null.
     */
    public RoomModel getRoom(int roomId) {
        for (RoomModel room : roomList) {
            if (room.getRoomId() == roomId) {
                return room;
            }
        }
        if (roomId == 0) {
            RoomModel defaultRoom = new RoomModel(RoomModel.ROOM_TYPE_DEFAULT, 0);
            roomList.add(defaultRoom);
            return defaultRoom;
        }
        return null;
    }


    public DeviceModel getDevice(String deviceSN) {
        for (DeviceModel device : deviceList) {
            if (device.getDeviceSN().equals(deviceSN)) {
                return device;
            }
        }
        return null;
    }

    /**
     * A serial already present is logged and ignored, leaving rooms untouched. Otherwise the
     * serial joins the first room with the same type and index. If there is none, a new room of
     * that type and index is built, not marked local, and the list is re-sorted by localized name.
     */
    public void addDevice(DeviceModel device) {
        for (DeviceModel deviceItem : deviceList) {
            if (deviceItem.getDeviceSN().equals(device.getDeviceSN())) {
                AppLogger.log(AppLogger.LogLevel.ERROR, "ProjectModel", "addDevice " + device.getDeviceSN() + " exist");
                return;
            }
        }
        deviceList.add(device);
        for (RoomModel room : roomList) {
            if ((room.getRoomType() == device.getRoomType()) && (room.getRoomIndex() == device.getRoomIndex())) {
                room.getDeviceSN().add(device.getDeviceSN());
                return;
            }
        }

        RoomModel newRoom = new RoomModel(device.getRoomType(), device.getRoomIndex());
        newRoom.getDeviceSN().add(device.getDeviceSN());
        roomList.add(newRoom);
        Collections.sort(roomList, new Comparator<RoomModel>() {
            @Override
            public int compare(RoomModel lhs, RoomModel rhs) {
                Collator collator = Collator.getInstance();
                return collator.getCollationKey(lhs.getRoomName()).compareTo(collator.getCollationKey(rhs.getRoomName()));
            }
        });
    }

    /**
     * Removes every device with the serial and then the serial from every room. Next it removes
     * the device's entry from each scene and drops scenes left empty. Last, scene panels lose
     * config entries for scenes that are gone.
     */
    public void deleteDevice(String deviceSN) {
        Iterator<DeviceModel> iterator = deviceList.iterator();
        while (iterator.hasNext()) {
            DeviceModel deviceModel = iterator.next();
            if (deviceModel.getDeviceSN().equals(deviceSN)) {
                iterator.remove();
            }
        }

        for (RoomModel roomModel : roomList) {
            Iterator<String> snIterator = roomModel.getDeviceSN().iterator();
            while (snIterator.hasNext()) {
                String deviceSNIter = snIterator.next();
                if (deviceSN.equals(deviceSNIter)) {
                    snIterator.remove();
                }
            }
            if (roomModel.getDeviceSN().isEmpty()) {
                roomModel.setIsLocal(true);
            }
        }

        for (ScenesModel scenesModel : sceneList) {
            for (JsonObject SDeviceJson : scenesModel.getDeviceList()) {
                if (SDeviceJson.get("deviceSN").getAsString().equals(deviceSN)) {
                    // The loop stops right after the removal, because continuing a for-each loop
                    // over a list just modified fails with ConcurrentModificationException. Only
                    // the first matching entry per scene is removed.
                    scenesModel.getDeviceList().remove(SDeviceJson);
                    break;
                }
            }
        }
        //delete empty scene
        sceneList = Stream.of(sceneList).filter(new Predicate<ScenesModel>() {
            @Override
            public boolean test(ScenesModel scenesModel) {
                return !scenesModel.getDeviceList().isEmpty();
            }
        }).toList();

        // Runs after empty scenes are removed, so getScene returns null for them and their config
        // entries are filtered out.
        for (DeviceModel deviceItem : deviceList) {
            if (DeviceHelper.isScenePanel(deviceItem.getDeviceSKU())) {
                ArrayList<SceneConfigModel> sceneConfigModelMdodeList = deviceItem.getSceneConfigList();
                ArrayList<SceneConfigModel> updatedSceneConfigModelMdodeList = (ArrayList<SceneConfigModel>) Stream.of((sceneConfigModelMdodeList)).filter(new Predicate<SceneConfigModel>() {
                    @Override
                    public boolean test(SceneConfigModel sceneConfigModel) {
                        return getScene(sceneConfigModel.getSceneId()) != null;
                    }
                }).toList();
                deviceItem.setSceneConfigList(updatedSceneConfigModelMdodeList);
            }
        }
    }

    /**
     * Decodes roomId with /100 and %100, so id 203 matches scenes with room type 2 and room index
     * 3. This holds while room indexes stay below 100.
     */
    public ArrayList<ScenesModel> getRoomSceneListById(int roomId) {
        ArrayList<ScenesModel> sceneModelList = (ArrayList<ScenesModel>) Stream.of(sceneList).filter(new Predicate<ScenesModel>() {
            @Override
            public boolean test(ScenesModel scenesModel) {
                return ((scenesModel.getRoomType() == (roomId / 100)) && (scenesModel.getRoomIndex() == (roomId % 100)));
            }
        }).toList();
        return sceneModelList;
    }


    public List<RoomModel> getRoomList() {
        return roomList;
    }

    /**
     * Writes each room's matching scenes into the stored room objects and returns the live room
     * list.
     */
    public List<RoomModel> getRoomListWithRoomScene() {
        for (RoomModel roomModel : roomList) {
            ArrayList<ScenesModel> scenesModelList = getRoomSceneListById(roomModel.getRoomId());
            roomModel.setSceneList(scenesModelList);
        }
        return roomList;
    }

    public List<DeviceModel> getDeviceList() {
        return deviceList;
    }

    /**
     * Clears the three lists in place, so lists obtained from the getters become empty too. Name,
     * SKU, MAC and the template flag are kept.
     */
    public void reset() {
        deviceList.clear();
        roomList.clear();
        sceneList.clear();
    }
}
