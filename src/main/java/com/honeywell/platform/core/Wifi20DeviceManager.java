/*
 * Serves a socket message channel for the installer by dispatching each incoming message type to a
 * handler. A handler either answers straight from the current project's devices, rooms and scenes,
 * or builds a hex command frame, sends it through the shared Wi-Fi 2.0 enrollment client and
 * decodes the reply at fixed byte offsets. Every frame is built by buildCommand, and every answer
 * leaves through sendResponse, which posts a socket_response event with code 0, -1 for failure or
 * -1001 for timeout. Several handlers change the project model only in the reply callback, so the
 * model moves when the device answers; cmd_scene_checkRoomScene instead edits the model before its
 * commands go out. Multi-frame scene writes keep their progress in instance counters that callers
 * reset first, and room or scene cleanup sends its commands one after another, each only after the
 * previous reply.
 */
package com.honeywell.platform.core;

import android.os.Bundle;

import com.annimon.stream.Stream;
import com.annimon.stream.function.Function;
import com.annimon.stream.function.Predicate;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.honeywell.hch.swdinstaller.InstallerApplication;
import com.honeywell.hch.swdinstaller.framework.helper.ByteUtils;
import com.honeywell.hch.swdinstaller.framework.helper.TemplateHelper;
import com.honeywell.hch.swdinstaller.framework.http.ResponseMessage;
import com.honeywell.hch.swdinstaller.framework.http.SocketMessage;
import com.honeywell.hch.swdinstaller.model.device.DeviceHelper;
import com.honeywell.hch.swdinstaller.model.device.DeviceModel;
import com.honeywell.hch.swdinstaller.model.device.DeviceSceneInfo;
import com.honeywell.hch.swdinstaller.model.device.RoomModel;
import com.honeywell.hch.swdinstaller.model.device.SceneConfigModel;
import com.honeywell.hch.swdinstaller.model.device.SceneHelper;
import com.honeywell.hch.swdinstaller.model.device.ScenesModel;
import com.honeywell.hch.swdinstaller.ui.enroll.manager.ap.EnrollmentWifi20Client;
import com.honeywell.hch.swdinstaller.ui.enroll.manager.presenter.callback.ResultListener;
import com.honeywell.hch.swdinstaller.ui.enroll.manager.presenter.callback.StringCallback;
import com.honeywell.hch.swdinstaller.ui.enroll.ui.controller.ap.ApConnectResultActivity;
import com.honeywell.hch.swdinstaller.ui.main.TemplateFragment;
import com.honeywell.mobile.platform.base.event.ActivityLifecycleHelper;
import com.honeywell.mobile.platform.base.util.AppLogger;
import com.honeywell.mobile.platform.base.util.HexCodec;
import com.honeywell.mobile.platform.base.util.StringUtils;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Wifi20DeviceManager extends PlatformBase {
    /**
     * Progress of the scene write sequence in flight. sceneCommandCount is the number of frames
     * the sequence will send, sentCount is how many the device has acknowledged, and
     * sceneDeviceIndex is the position in the device array of the next frame. handleMessage resets
     * them before a scene add, edit or execute, and sendSceneDeviceCommands advances them. They
     * can describe only one sequence at a time, because starting another resets them.
     */
    private int sceneCommandCount = 0,sentCount = 0,sceneDeviceIndex = 0,sceneOffset=0;
    /**
     * Set on the first getInstance call and returned on every later one.
     */
    private static volatile Wifi20DeviceManager instance = null;
    /**
     * Transport for every command frame. All handlers send through this one client, which is taken
     * from the client's own singleton accessor when the manager is built.
     */
    EnrollmentWifi20Client client = EnrollmentWifi20Client.getInstance();

    /**
     * Private, so instances come only from getInstance.
     */
    private Wifi20DeviceManager() {

    }

    /**
     * Returns the shared manager, creating it on first use.
     */
    public static Wifi20DeviceManager getInstance() {
        if (instance == null) {
            instance = new Wifi20DeviceManager();
        }
        return instance;
    }

    /**
     * Dispatches on the message type string. Request data arrives as an arbitrary object, so each
     * case that needs fields serialises it with Gson and reparses it as an org.json JSONObject. A
     * missing or mistyped key then throws JSONException, which the outer catch turns into a logged
     * error and a -1 response of the same type. Asynchronous cases return at once and answer later
     * from a client callback.
     */
    @Override
    public void handleMessage(final SocketMessage msg) {
        AppLogger.log(AppLogger.LogLevel.ERROR, "Wifi20EnrollDeviceManager", "msg type:" + msg.getMsgType());
        // Everything in the switch runs inside this try, including the model updates that need no
        // callback. Exceptions thrown later inside client callbacks happen after this method has
        // returned, so they are outside it.
        try {
            switch (msg.getMsgType()) {

                // Discovery on and discovery off share command 0103 and differ only in the value
                // byte, 01 or 00.
                case "cmd_device_startDiscovery":
                    startDiscovery();
                    break;
                case "cmd_device_stopDiscovery":
                    stopDiscovery();
                    break;

                case "cmd_device_getPairedList":
                    JSONObject msgData = new JSONObject(new Gson().toJson(msg.getMsgData()));
                    boolean cache = false;
                    try {
                        cache = msgData.getBoolean("cache");
                    } catch (Exception e) {
                        // "cache" is optional
                    }
                    // With cache set, the list is built from the project with template devices
                    // left out, and nothing is sent to the device. Otherwise
                    // requestPairedDeviceList queries the device and also adds every decoded
                    // device to the project.
                    if (cache) {
                        JSONArray deviceArray= new JSONArray();
                        JSONObject jsonObject = new JSONObject();
                        for (DeviceModel deviceModel : InstallerApplication.getCurrentProject().getDeviceList()) {
                            if (!deviceModel.isTemplate()) {
                                deviceArray.put(deviceModel);
                            }
                        }
                        jsonObject.put("device_list", deviceArray);
                        sendResponse("cmd_device_getPairedList", jsonObject, 0);
                    } else {
                        requestPairedDeviceList();
                    }
                    break;
                // reportPairedDevice decodes a single device from the client's pairing report.
                case "cmd_device_getReportPairedDevice":
                    reportPairedDevice();
                    break;
                // The incoming message type is passed through, so the reply is answered under the
                // same type the request came in with.
                case "cmd_device_get_cov":
                    requestCovStatus(msg.getMsgType());
                    break;
                // Answers from the project model only; no frame is sent.
                case "cmd_device_getInfo":
                    JSONObject deviceObject = new JSONObject();
                    msgData = new JSONObject(new Gson().toJson(msg.getMsgData()));
                    String sn = msgData.getString("device_sn");
                    deviceObject.put("deviceInfo", InstallerApplication.getCurrentProject().getDevice(sn));
                    sendResponse(msg.getMsgType(), deviceObject, 0);
                    break;
                // Both cases address one device, but in different ways. The blink test sends no
                // serial in the header and carries the serial's hex plus 01 in the value. The
                // status check puts the serial in the header and sends 0226 with value 01. Both
                // answer with code 0 as soon as the device replies, without reading the reply.
                case "cmd_device_check_status":
                case "cmd_device_singleBlinkTest":
                    msgData = new JSONObject(new Gson().toJson(msg.getMsgData()));
                    sn = msgData.getString("device_sn");
                    String cmd;
                    if (msg.getMsgType().equals("cmd_device_singleBlinkTest")) {
                        String snHex = StringUtils.toHex(sn.getBytes());
                        sendCommand(msg.getMsgType(), null, "0201", snHex + "01");
                    }else if(msg.getMsgType().equals("cmd_device_check_status")){
                        sendCommand(msg.getMsgType(),sn,"0226","01");
                    }
                    break;
                // controlOnOff maps the channel onto a command code and sends 01 or 00. A missing
                // onOff or channel key throws and ends in the outer catch.
                case "cmd_device_on_off":
                    msgData = new JSONObject(new Gson().toJson(msg.getMsgData()));
                    if (msgData != null) {
                        sn = msgData.getString("device_sn");
                        boolean isOn = msgData.getBoolean("onOff");
                        int channel = msgData.getInt("channel");
                        controlOnOff(sn, channel, isOn);
                    }
                    break;
                // Sends the open/close time as one byte of hex to command 0231 and stores it on
                // the device only once the device replies. %02x pads to at least two digits, so 30
                // becomes 1e, while a value of 256 or more yields three digits.
                case "cmd_device_config_openCloseTime":
                    msgData = new JSONObject(new Gson().toJson(msg.getMsgData()));
                    if (msgData != null) {
                        final String openCloseSn = msgData.getString("device_sn");
                        final int openCloseTime = msgData.getInt("openCloseTime");
                        String timeHex = String.format("%02x", openCloseTime);
                        sendCommandWithCallback(msg.getMsgType(), openCloseSn, "0231", timeHex, new StringCallback() {
                            @Override
                            public void onResult(String s) {
                                // getDevice is called again inside the callback, so the time lands
                                // on whichever model holds that serial when the reply arrives.
                                InstallerApplication.getCurrentProject().getDevice(openCloseSn).setOpenCloseTime(openCloseTime);
                                sendResponse(msg.getMsgType(), null, 0);
                            }
                        });
                    }
                    break;
                // Debug mode answers success at once without touching the device.
                case "cmd_device_setLedStatus":
                    if(InstallerApplication.isDebug){
                        sendResponse(msg.getMsgType(), null, 0);
                        return;
                    }
                    msgData = new JSONObject(new Gson().toJson(msg.getMsgData()));
                    if (msgData != null) {
                        // 0264 is the default LED command for any type, and only the exact type
                        // string scenepanel switches it to 0265. The status integer is sent as two
                        // hex digits, so status 1 goes out as 01.
                        cmd = "0264";
                        String type = msgData.getString("type");
                        int status = msgData.getInt("status");
                        if(type.equals("scenepanel")){
                            cmd = "0265";
                        }
                        String statusHex = String.format("%02x",status);
                        sendCommand(msg.getMsgType(),null,cmd,statusHex);
                    }
                    break;
                // Reads the LED state with an empty value field. The command is 0267 for any type
                // except scenepanel, which uses 0268.
                case "cmd_device_getLedStatus":
                    final JSONObject ledObject = new JSONObject();
                    msgData = new JSONObject(new Gson().toJson(msg.getMsgData()));
                    if (msgData != null) {
                        cmd = "0267";
                        String type = msgData.getString("type");
                        if(type.equals("scenepanel")){
                            cmd = "0268";
                        }
                        sendCommandWithCallback(msg.getMsgType(),null,cmd,"", new StringCallback() {
                            @Override
                            public void onResult(String s) {
                                // The reply arrives as hex text that may contain spaces, so the
                                // spaces are stripped before converting it to bytes.
                                s = s.replaceAll(" ", "");
                                byte[] payload = StringUtils.fromHex(s);
                                // Byte 25 decides success, and only the value 1 gives a code 0
                                // response. The value placed under status in the answer is byte
                                // 26, not byte 25.
                                byte status = HexCodec.bytesToByte(payload,25);
                                byte sceneType = HexCodec.bytesToByte(payload, 26);
                                try {
                                    ledObject.put("type",type);
                                    ledObject.put("status",sceneType);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if(status==1){
                                    sendResponse(msg.getMsgType(), ledObject, 0);
                                }else {
                                    reportFailure(msg.getMsgType());
                                }
                            }
                        });
                    }
                    break;
                // Answers from the model with the panel's key-to-scene list. An unknown serial
                // gives an empty object with code 0.
                case "cmd_device_getScenePanel":
                    JSONObject scenePanelObject = new JSONObject();
                    msgData = new JSONObject(new Gson().toJson(msg.getMsgData()));
                    if (msgData != null) {
                        sn = msgData.getString("device_sn");
                        DeviceModel deviceModel = InstallerApplication.getCurrentProject().getDevice(sn);
                        if(deviceModel !=null){
                            scenePanelObject.put("deviceIdList", deviceModel.getSceneConfigList());
                        }
                        AppLogger.log(AppLogger.LogLevel.DEBUG,"wifi20DeviceManager",scenePanelObject.toString());
                        sendResponse(msg.getMsgType(), scenePanelObject, 0);
                    }
                    break;
                // Builds the 0260 payload: a count byte, then one keyIndex/sceneId byte pair per
                // entry, each written as two hex digits. For entries {keyIndex 1, sceneId 5} and
                // {keyIndex 2, sceneId 12} the value is 02, 0105, 020c, i.e. 020105020c. The same
                // pairs are kept in keyList and written to the panel model only after the device
                // replies.
                case "cmd_device_setScenePanel":
                    msgData = new JSONObject(new Gson().toJson(msg.getMsgData()));
                    if (msgData != null) {
                        String setScene = "";
                        int keyIndex;
                        int sceneId;
                        final ArrayList<SceneConfigModel> keyList = new ArrayList<>();
                        final String scenePanelSn = msgData.getString("device_sn");
                        JSONArray deviceIdList = msgData.getJSONArray("deviceIdList");
                        JsonElement element = new JsonParser().parse(deviceIdList.toString());
                        if(element.isJsonArray()){
                            JsonArray deviceArray = (JsonArray) element;
                            String countStr = String.format("%02x",deviceArray.size());
                            setScene+=countStr;
                            for(int i = 0;i<deviceArray.size();i++){
                                keyIndex = deviceArray.get(i).getAsJsonObject().get("keyIndex").getAsInt();
                                sceneId = deviceArray.get(i).getAsJsonObject().get("sceneId").getAsInt();
                                setScene += String.format("%02x%02x",keyIndex,sceneId);
                                keyList.add(new SceneConfigModel(keyIndex,sceneId));
                            }
                        }
                        AppLogger.log(AppLogger.LogLevel.INFO, "Wifi20EnrollDeviceManager", "cmd_device_setScenePanel,send_command :  " + setScene);
                        sendCommandWithCallback(msg.getMsgType(),scenePanelSn,"0260",setScene,new StringCallback() {
                            @Override
                            public void onResult(String s) {
                                // The panel's stored list is replaced as a whole, not merged, so
                                // keys left out of the request are dropped from the model.
                                InstallerApplication.getCurrentProject().getDevice(scenePanelSn).setSceneConfigList(keyList);
                                sendResponse(msg.getMsgType(), null, 0);
                            }
                        });

                    }
                    break;

                // Answers from the model with the room and the scenes tied to that room id; no
                // frame is sent.
                case "cmd_room_getInfo":
                    JSONObject roomObject = new JSONObject();
                    msgData = new JSONObject(new Gson().toJson(msg.getMsgData()));
                    if (msgData != null) {
                        int roomId = msgData.getInt("room_id");
                        roomObject.put("roomInfo", InstallerApplication.getCurrentProject().getRoom(roomId));
                        roomObject.put("sceneInfo", InstallerApplication.getCurrentProject().getRoomSceneListById(roomId));
                        sendResponse(msg.getMsgType(), roomObject, 0);
                    }
                    break;
                // Returns every project device, including template devices, unlike the cached
                // branch of cmd_device_getPairedList.
                case "cmd_device_getList":
                    JSONObject deviceListObject = new JSONObject();
                    deviceListObject.put("deviceList", InstallerApplication.getCurrentProject().getDeviceList());
                    sendResponse(msg.getMsgType(), deviceListObject, 0);
                    break;
                // Only the model changes; no frame is sent.
                case "cmd_device_updateOnlineStatus":
                    msgData = new JSONObject(new Gson().toJson(msg.getMsgData()));
                    if (msgData != null) {
                        sn = msgData.getString("device_sn");
                        boolean isOnline = msgData.getBoolean("online");
                        InstallerApplication.getCurrentProject().getDevice(sn).setOnline(isOnline);
                        sendResponse(msg.getMsgType(), null, 0);
                    }
                    break;
                // Collects the devices of each listed room in request order. toIntArray returns
                // null for an empty roomIds array, so the loop throws and the outer catch answers
                // -1.
                case "cmd_room_getDeviceList":
                    JSONObject deviceRoomIdObject = new JSONObject();
                    msgData = new JSONObject(new Gson().toJson(msg.getMsgData()));
                    if (msgData != null) {
                        ArrayList<DeviceModel> deviceModels = new ArrayList<>();
                        JSONArray jsonArray = msgData.getJSONArray("roomIds");
                        int[] ids = toIntArray(jsonArray);
                        for (int roomId : ids) {
                            deviceModels.addAll(InstallerApplication.getCurrentProject().getDeviceListByRoomId(roomId));
                        }
                        deviceRoomIdObject.put("deviceList", deviceModels);
                        sendResponse(msg.getMsgType(), deviceRoomIdObject, 0);
                    }
                    break;
                // Answers from the model only.
                case "cmd_room_getList":
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("room_list", InstallerApplication.getCurrentProject().getRoomList());
                    sendResponse(msg.getMsgType(), jsonObject, 0);
                    break;
                // The new room is created in the model only. cmd_room_edit later clears its local
                // flag when a device is added, and after that cmd_room_delete has to tell the
                // device.
                case "cmd_room_add":
                    JSONObject roomObject1 = new JSONObject();
                    msgData = new JSONObject(new Gson().toJson(msg.getMsgData()));
                    if (msgData != null) {
                        int roomType = msgData.getInt("roomType");
                        RoomModel roomModel = InstallerApplication.getCurrentProject().createRoom(roomType);
                        roomObject1.put("roomInfo", roomModel);
                        sendResponse(msg.getMsgType(), roomObject1, 0);
                    }
                    break;
                // Answers from the model only, keyed by the roomId field.
                case "cmd_room_getSceneList":
                    msgData = new JSONObject(new Gson().toJson(msg.getMsgData()));
                    int roomId = msgData.getInt("roomId");
                    ArrayList<ScenesModel> sceneList = InstallerApplication.getCurrentProject().getRoomSceneListById(roomId);
                    JSONObject sceneListObject = new JSONObject();
                    sceneListObject.put("sceneList",sceneList);

                    sendResponse(msg.getMsgType(), sceneListObject, 0);
                    break;

                case "cmd_room_getListWithScene":
                    jsonObject = new JSONObject();
                    jsonObject.put("room_list",  InstallerApplication.getCurrentProject().getRoomListWithRoomScene());
                    sendResponse(msg.getMsgType(), jsonObject, 0);
                    break;

                // A room id packs type and index in decimal: type is id/100 and index is id%100,
                // so room 203 is type 2, index 3. Both add (0208) and remove (0205) send type,
                // index, total and cur as single bytes followed by the device serial in hex, with
                // no serial in the frame header.
                case "cmd_room_edit":
                    msgData = new JSONObject(new Gson().toJson(msg.getMsgData()));
                    if (msgData != null) {
                        boolean isAdd = msgData.getBoolean("isAdd");
                        final int roomSize = msgData.getInt("total");
                        final int roomIndex = msgData.getInt("cur");
                        final int roomIdTemp = msgData.getInt("roomId");
                        final int type = roomIdTemp/100;
                        final int index = roomIdTemp%100;
                        final String roomDeviceSn = msgData.getString("deviceSN");
                        String snHex;
                        if (isAdd) {
                            snHex = StringUtils.toHex(roomDeviceSn.getBytes());
                            // For room 203 with total 4 and cur 1, the prefix is 02030401,
                            // followed by the serial's hex.
                            String contentAdd = String.format("%02x%02x%02x%02x%s", type,index,roomSize, roomIndex, snHex);
                            sendCommandWithCallback(msg.getMsgType(), null, "0208", contentAdd, new StringCallback() {
                                @Override
                                public void onResult(String s) {
                                    // These steps run only after the device confirms. The room
                                    // loses its local flag, the serial is appended to the room's
                                    // list, and the device's room fields are set to the unpacked
                                    // type and index. Finally the serial is taken out of the
                                    // default room 0 if it is there.
                                    RoomModel roomModel = InstallerApplication.getCurrentProject().getRoom(roomIdTemp);
                                    roomModel.setIsLocal(false);
                                    roomModel.getDeviceSN().add(roomDeviceSn);

                                    DeviceModel deviceModel = InstallerApplication.getCurrentProject().getDevice(roomDeviceSn);
                                    if (deviceModel != null) {
                                        deviceModel.setRoomType(type);
                                        deviceModel.setRoomIndex(index);
                                        deviceModel.getRoomName();
                                    }

                                    RoomModel defaultRoom = InstallerApplication.getCurrentProject().getRoom(0);
                                    if (defaultRoom != null) {
                                        if (defaultRoom.getDeviceSN().contains(roomDeviceSn)) {
                                            defaultRoom.getDeviceSN().remove(roomDeviceSn);
                                        }
                                    }
                                    sendResponse(msg.getMsgType(), null, 0);
                                }
                            });
                        } else {
                            snHex = StringUtils.toHex(roomDeviceSn.getBytes());
                            String contentDelete = String.format("%02x%02x%02x%02x%s", type,index,roomSize, roomIndex, snHex);
                            sendCommandWithCallback(msg.getMsgType(), null, "0205", contentDelete, new StringCallback() {
                                @Override
                                public void onResult(String s) {
                                    // On removal the serial leaves the room and the device falls
                                    // back to the default room type with index 0. The serial is
                                    // added to room 0 only if it is not already there, so repeated
                                    // removals do not duplicate it.
                                    InstallerApplication.getCurrentProject().getRoom(roomIdTemp).getDeviceSN().remove(roomDeviceSn);

                                    DeviceModel deviceModel = InstallerApplication.getCurrentProject().getDevice(roomDeviceSn);
                                    if (deviceModel != null) {
                                        deviceModel.setRoomType(RoomModel.ROOM_TYPE_DEFAULT);
                                        deviceModel.setRoomIndex(0);
                                        deviceModel.getRoomName();
                                    }

                                    RoomModel defaultRoom = InstallerApplication.getCurrentProject().getRoom(0);
                                    if (defaultRoom != null) {
                                        if (!defaultRoom.getDeviceSN().contains(roomDeviceSn)) {
                                            defaultRoom.getDeviceSN().add(roomDeviceSn);
                                        }
                                    }

                                    sendResponse(msg.getMsgType(), null, 0);
                                }
                            });
                        }
                    }
                    break;

                // Drops from each of the room's scenes every device no longer assigned to the
                // room, then brings the device in line. A scene left with no devices is deleted
                // with 020B, and any scene panel key bound to it is reset to scene 0. A scene that
                // still has devices gets one 020F frame per removed device. Panels whose keys were
                // reset are resent their full key list with 0260, and all commands then go out one
                // at a time.
                case "cmd_scene_checkRoomScene":
                    msgData = new JSONObject(new Gson().toJson(msg.getMsgData()));
                    roomId = msgData.getInt("roomId");
                    RoomModel roomModel = InstallerApplication.getCurrentProject().getRoom(roomId);
                    ArrayList<ScenesModel> roomSceneList = InstallerApplication.getCurrentProject().getRoomSceneListById(roomId);
                    /*
                    * delete invalid scene
                    * */

                    ArrayList<String> sCommand = new ArrayList<>();
                    HashSet<String> panelList = new HashSet<>();
                    ArrayList<String> invalidDevice;
                    Iterator<JsonObject> deviceIterator;
                    // The iterator's remove edits the scene's device list in place while it is
                    // being walked. Removing through the list directly would throw
                    // ConcurrentModificationException.
                    for (ScenesModel sceneModel : roomSceneList) {
                        invalidDevice = new ArrayList<>();
                        deviceIterator = sceneModel.getDeviceList().iterator();
                        while (deviceIterator.hasNext()) {
                            JsonObject sceneDevice = deviceIterator.next();
                            if(!roomModel.getDeviceSN().contains(sceneDevice.get("deviceSN").getAsString())){
                                invalidDevice.add(sceneDevice.get("deviceSN").getAsString());
                                deviceIterator.remove();
                            }
                        }

                        // Scenes that lost no device produce no frames.
                        if(invalidDevice.size() == 0){
                            continue;
                        }
                        // The delete frame carries only the scene id as two hex digits, so scene
                        // 12 is sent as 0c.
                        if(sceneModel.getDeviceList().size() == 0){
                            sCommand.add(buildCommand(null, "020B", String.format("%02x", sceneModel.getSceneId())));
                            List<DeviceModel> deviceList = InstallerApplication.getCurrentProject().getDeviceList();
                            // Every scene panel in the project is scanned, not just those in the
                            // room. A key bound to the deleted scene is set to 0, and the panel's
                            // serial goes into a set, so the panel is rewritten once even if
                            // several of its keys matched.
                            for (DeviceModel deviceModel : deviceList) {
                                if(DeviceHelper.isScenePanel(deviceModel.getDeviceSKU())){
                                    List<SceneConfigModel> deviceIdList = deviceModel.getSceneConfigList();
                                    for (SceneConfigModel sceneConfigModel : deviceIdList) {
                                        if(sceneConfigModel.getSceneId() == sceneModel.getSceneId()){
                                            sceneConfigModel.setSceneId(0);
                                            panelList.add(deviceModel.getDeviceSN());
                                        }
                                    }
                                }
                            }
                        } else {
                            // Each removed device gets its own frame. The header repeats the
                            // scene's fields with 1 as the second byte, followed by the number of
                            // removed devices and this device's 1-based position. For a scene with
                            // two removed devices, those two bytes are 0201 in the first frame and
                            // 0202 in the second.
                            for (int j = 0; j < invalidDevice.size(); j++) {
                                String snHex = StringUtils.toHex(invalidDevice.get(j).getBytes());
                                String cmdScene = String.format("%02x%02x%02x%02x%02x%02x%02x%s", sceneModel.getSceneId(), 1, sceneModel.getSceneType(), sceneModel.getNameType(), sceneModel.getNameIndex(), invalidDevice.size(), j + 1, snHex);

                                sCommand.add(buildCommand(null, "020F", cmdScene));
                            }
                        }
                    }

                    // Panel frames are appended after all scene frames, so they reach the device
                    // last. Each carries the panel's serial in the header and its whole key list
                    // in the same count-then-pairs layout as cmd_device_setScenePanel, including
                    // keys now set to 00.
                    if(panelList.size()>0){
                        for (String panelSn : panelList) {
                            DeviceModel deviceModel = InstallerApplication.getCurrentProject().getDevice(panelSn);
                            String setScene = "";
                            int keyIndex;
                            int sceneId;
                            String countStr = String.format("%02x",deviceModel.getSceneConfigList().size());
                            setScene+=countStr;
                            for(int i = 0;i<deviceModel.getSceneConfigList().size();i++){
                                keyIndex = deviceModel.getSceneConfigList().get(i).getIndex();
                                sceneId = deviceModel.getSceneConfigList().get(i).getSceneId();
                                setScene += String.format("%02x%02x",keyIndex,sceneId);
                            }
                            sCommand.add(buildCommand(StringUtils.toHex(panelSn.getBytes()), "0260", setScene));
                        }
                    }

                    // The model's scene list is pruned of empty scenes before any frame is sent,
                    // so the model no longer holds them even if a later frame fails.
                    if (sCommand.size() > 0 ) {
                        // remove empty scene
                        InstallerApplication.getCurrentProject().setSceneList((ArrayList) Stream.of(InstallerApplication.getCurrentProject().getSceneList()).filter(new Predicate<ScenesModel>() {
                            @Override
                            public boolean test(ScenesModel scene) {

                                return scene.getDeviceList() != null && scene.getDeviceList().size() != 0;
                            }
                        }).toList());


                        // The chain answers code 0 only after the last command's reply. A failure
                        // or timeout at any step answers -1 for this message type, and the
                        // remaining commands are not sent.
                        sendCommandChainScene(sCommand, new StringCallback() {
                            @Override
                            public void onResult(String s) {
                                sendResponse(msg.getMsgType(), null, 0);
                            }
                        });
                    } else {
                        sendResponse(msg.getMsgType(), null, 0);
                    }

                    break;

                // Rooms still marked local exist only in the model and are deleted without device
                // traffic. Otherwise 0207 is sent first with the room's type and index bytes, so
                // room 203 sends 0203.
                case "cmd_room_delete":
                    msgData = new JSONObject(new Gson().toJson(msg.getMsgData()));
                    if (msgData != null) {
                        final int roomIdToDelete = msgData.getInt("roomId");
                        final Integer tempType = roomIdToDelete/100;
                        final Integer tempIndex = roomIdToDelete%100;
                        final RoomModel roomToDelete = InstallerApplication.getCurrentProject().getRoom(roomIdToDelete);
                        if (roomToDelete.isLocal()) {
                            InstallerApplication.getCurrentProject().deleteRoom(roomToDelete);
                            sendResponse(msg.getMsgType(), null, 0);
                        } else {
                            String sceneHeader = String.format("%02x%02x", tempType,tempIndex);
                            sendCommandWithCallback(msg.getMsgType(), null, "0207", sceneHeader, new StringCallback() {
                                @Override
                                public void onResult(String result) {
                                    // Once the device confirms, the room is removed from the
                                    // model, and every scene whose room type and index match the
                                    // deleted room is collected by id.
                                    InstallerApplication.getCurrentProject().deleteRoom(roomToDelete);

                                    /**
                                     * delete room Scene in scene list
                                     */
                                    List<Integer> roomSceneList = Stream.of(InstallerApplication.getCurrentProject().getSceneList()).filter(new Predicate<ScenesModel>() {
                                        @Override
                                        public boolean test(ScenesModel scene) {

                                            return scene.getRoomIndex() == roomToDelete.getRoomIndex() && scene.getRoomType() == roomToDelete.getRoomType();
                                        }
                                    }).map(new Function<ScenesModel, Integer>() {
                                        @Override
                                        public Integer apply(ScenesModel scene) {
                                            return scene.getSceneId();
                                        }
                                    }).toList();
                                    // Each of the room's scenes is deleted with its own 020B
                                    // frame. Panel keys bound to those scenes are reset to 0 and
                                    // the affected panels are resent with 0260, as in
                                    // cmd_scene_checkRoomScene. When the room has no scenes, the
                                    // reply is sent at once.
                                    ArrayList<String> sCommand = new ArrayList<>();
                                    HashSet<String> panelList = new HashSet<>();
                                    String indexScene;
                                    if (roomSceneList.size() > 0) {
                                        for (Integer id : roomSceneList) {
                                            indexScene = String.format("%02x", id);
                                            sCommand.add(buildCommand(null, "020B", indexScene));

                                            List<DeviceModel> deviceList = InstallerApplication.getCurrentProject().getDeviceList();
                                            for (DeviceModel deviceModel : deviceList) {
                                                if(DeviceHelper.isScenePanel(deviceModel.getDeviceSKU())){
                                                    List<SceneConfigModel> deviceIdList = deviceModel.getSceneConfigList();
                                                    for (SceneConfigModel sceneConfigModel : deviceIdList) {
                                                        if(sceneConfigModel.getSceneId() == id){
                                                            sceneConfigModel.setSceneId(0);
                                                            panelList.add(deviceModel.getDeviceSN());
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        if(panelList.size()>0){
                                            for (String panelSn : panelList) {
                                                DeviceModel deviceModel = InstallerApplication.getCurrentProject().getDevice(panelSn);
                                                String setScene = "";
                                                int keyIndex;
                                                int sceneId;
                                                String countStr = String.format("%02x",deviceModel.getSceneConfigList().size());
                                                setScene+=countStr;
                                                for(int i = 0;i<deviceModel.getSceneConfigList().size();i++){
                                                    keyIndex = deviceModel.getSceneConfigList().get(i).getIndex();
                                                    sceneId = deviceModel.getSceneConfigList().get(i).getSceneId();
                                                    setScene += String.format("%02x%02x",keyIndex,sceneId);
                                                }
                                                sCommand.add(buildCommand(StringUtils.toHex(panelSn.getBytes()), "0260", setScene));
                                            }
                                        }

                                        // remove empty scenes and the room's scenes, deleted above
                                        InstallerApplication.getCurrentProject().setSceneList((ArrayList) Stream.of(InstallerApplication.getCurrentProject().getSceneList()).filter(new Predicate<ScenesModel>() {
                                            @Override
                                            public boolean test(ScenesModel scene) {

                                                return scene.getDeviceList() != null && scene.getDeviceList().size() != 0 && !roomSceneList.contains(scene.getSceneId());
                                            }
                                        }).toList());


                                        // sendCommandChainRoom reports failures under
                                        // cmd_room_delete, which matches this message type.
                                        sendCommandChainRoom(sCommand, new StringCallback() {
                                            @Override
                                            public void onResult(String s) {
                                                sendResponse(msg.getMsgType(), null, 0);
                                            }
                                        });
                                    } else {
                                        sendResponse(msg.getMsgType(), null, 0);
                                    }
                                }
                            });
                        }
                    }
                    break;
                // With local true the handler answers from the model. Otherwise 0240 is sent
                // first, and its reply only triggers requestSceneList, which fetches and decodes
                // the device's scenes; debug mode skips the 0240 step.
                case "cmd_scene_getList":
                    JSONObject scenesObject = new JSONObject();
                    msgData = new JSONObject(new Gson().toJson(msg.getMsgData()));
                    if (msgData != null) {
                        boolean isLocal = msgData.getBoolean("local");
                        if (isLocal) {
                            scenesObject.put("sceneList", InstallerApplication.getCurrentProject().getSceneList());
                            sendResponse(msg.getMsgType(), scenesObject, 0);
                        } else {
                            if (InstallerApplication.isDebug) {
                                requestSceneList();
                            } else {
                                sendCommandWithCallback(msg.getMsgType(), null, "0240", "", new StringCallback() {
                                    @Override
                                    public void onResult(String s) {
                                        requestSceneList();
                                    }
                                });
                            }
                        }
                    }
                    break;
                // The counters are reset, and sceneCommandCount is summed from each scene device's
                // commands array. executeScene then sends a single 020C frame with the scene id.
                case "cmd_scene_execute":
                    msgData = new JSONObject(new Gson().toJson(msg.getMsgData()));
                    if (msgData != null) {
                        sentCount = 0;
                        sceneDeviceIndex = 0;
                        sceneOffset = 0;
                        sceneCommandCount = 0;
                        int sceneId = msgData.getInt("sceneId");
                        ArrayList<JsonObject> sceneDevices = InstallerApplication.getCurrentProject().getScene(sceneId).getDeviceList();
                       for(int i =0;i<sceneDevices.size();i++){
                          sceneCommandCount+=sceneDevices.get(i).getAsJsonObject().getAsJsonArray("commands").size();
                       }

                        executeScene(sceneId);
                    }
                    break;
                // Scene add collects the scene's fields, counts one frame per switch or curtain
                // device, and sends the device frames as a type 1 sequence. The scene is added to
                // the model only after the last frame is acknowledged.
                case "cmd_scene_add":
                    msgData = new JSONObject(new Gson().toJson(msg.getMsgData()));
                    if (msgData != null) {
                        sentCount = 0;
                        sceneDeviceIndex = 0;
                        sceneOffset = 0;
                        sceneCommandCount = 0;
                        int version = msgData.getInt("version");
                        int nameType = msgData.getInt("nameType");
                        int nameIndex = msgData.getInt("nameIndex");
                        int sceneId = msgData.getInt("sceneId");
                        int sceneType = msgData.getInt("sceneType");
                        // roomId is optional; without it, room type and index stay 0. With roomId
                        // 203 they are 2 and 3.
                        int sceneRoomType = 0,sceneRoomIndex = 0;
                        if(msgData.has("roomId")){
                            int sceneRoomId = msgData.getInt("roomId");
                            sceneRoomType = sceneRoomId/100;
                            sceneRoomIndex = sceneRoomId%100;
                        }
                        JSONArray deviceList = msgData.getJSONArray("deviceList");
                        final ScenesModel scene = new ScenesModel(version,sceneRoomType,sceneRoomIndex,nameType, nameIndex, sceneId, sceneType);

                        JsonElement element = new JsonParser().parse(deviceList.toString());

                        if(element.isJsonArray()){
                            JsonArray deviceArray = (JsonArray) element;
                            for (int i = 0;i<deviceArray.size();i++) {

                                String deviceSn = deviceArray.get(i).getAsJsonObject().get("deviceSN").getAsString();
                                DeviceModel model = InstallerApplication.getCurrentProject().getDevice(deviceSn);
                                // Only switches and curtains raise sceneCommandCount, which is the
                                // number of frames sendSceneDeviceCommands sends before finishing.
                                // Every listed device is still added to the model's scene.
                                if(DeviceHelper.isSwitch(model.getDeviceSKU())){
                                    sceneCommandCount++;
                                } else if(DeviceHelper.isCurtain(model.getDeviceSKU())){
                                    sceneCommandCount++;
                                }
                                scene.getDeviceList().add((JsonObject) deviceArray.get(i));
                            }

                            // The add header is seven bytes: sceneId, version, sceneType,
                            // nameType, nameIndex, room type and room index. Scene 3, version 1,
                            // type 2, name type 0 and name index 4 in room 203 give
                            // 03010200040203. The edit header has only the first five of these.
                            String sceneHead = String.format("%02x%02x%02x%02x%02x%02x%02x",sceneId,version,sceneType,nameType,nameIndex,sceneRoomType,sceneRoomIndex);
                            // The response is posted before the scene is added to the model, and
                            // the device path below keeps the same order after its last frame.
                            if (InstallerApplication.isDebug) {
                                sendResponse(msg.getMsgType(), null, 0);
                                InstallerApplication.getCurrentProject().addScene(scene);
                            } else {
                                sendSceneDeviceCommands(deviceArray,sceneHead,1, new StringCallback() {
                                    @Override
                                    public void onResult(String result) {
                                        sendResponse(msg.getMsgType(), null, 0);
                                        InstallerApplication.getCurrentProject().addScene(scene);
                                    }
                                });
                            }
                        }
                    }
                    break;
                // Scene edit compares the stored scene's devices with the new list by serial.
                // Devices in the stored scene but not in the new list are removed first with a
                // type 3 sequence, then the new list is written with a type 2 sequence. The
                // model's scene is replaced with editScene only after the last frame.
                case "cmd_scene_edit":
                    msgData = new JSONObject(new Gson().toJson(msg.getMsgData()));
                    if (msgData != null) {
                        sentCount = 0;
                        sceneDeviceIndex = 0;
                        sceneCommandCount = 0;
                        int version = msgData.getInt("version");
                        int nameType = msgData.getInt("nameType");
                        int nameIndex = msgData.getInt("nameIndex");
                        int sceneId = msgData.getInt("sceneId");
                        int sceneType = msgData.getInt("sceneType");
                        int sceneRoomType = 0,sceneRoomIndex = 0;
                        if(msgData.has("roomId")){
                            int sceneRoomId = msgData.getInt("roomId");
                            sceneRoomType = sceneRoomId/100;
                            sceneRoomIndex = sceneRoomId%100;
                        }
                        JSONArray deviceList = msgData.getJSONArray("deviceList");

                        final ScenesModel scene = new ScenesModel(version,sceneRoomType,sceneRoomIndex,nameType, nameIndex, sceneId, sceneType);

                        JsonElement element = new JsonParser().parse(deviceList.toString());

                        if(element.isJsonArray()){
                            JsonArray deviceArray = (JsonArray) element;
                            // delete device from scene

                            ScenesModel beforeScene = InstallerApplication.getCurrentProject().getScene(sceneId);
                            // The stored scene's device list is the baseline. Each of its devices
                            // is searched for by serial in the new list, which makes the scan old
                            // size times new size.
                            ArrayList<JsonObject> beforeDeviceList = beforeScene.getDeviceList();
                            JsonArray deleteDeviceSN = new JsonArray();
                            for(JsonObject beforeDevice:beforeDeviceList){
                                boolean isContain = false;
                                Iterator<JsonElement> newDeviceIterator = deviceArray.iterator();
                                while(newDeviceIterator.hasNext()){
                                    JsonElement next = newDeviceIterator.next();
                                    if(next.getAsJsonObject().get("deviceSN").getAsString().equals(beforeDevice.get("deviceSN").getAsString())){
                                        isContain = true;
                                        break;
                                    }
                                }
                                if (!isContain) {
                                    deleteDeviceSN.add(beforeDevice);
                                }
                            }
                            // The delete sequence sends one frame per removed device, so
                            // sceneCommandCount is set to their number rather than counted by
                            // device kind.
                            if(deleteDeviceSN.size()>0){
                                AppLogger.logErrorMessage("Wifi20EnrollDeviceManager","send delete scene device cmd, size : "+deleteDeviceSN.size(), null);
                                // send delete command
                                String sceneHead = String.format("%02x%02x%02x%02x%02x",sceneId,version,sceneType,nameType,nameIndex);
                                sceneCommandCount = deleteDeviceSN.size();
                                sendSceneDeviceCommands(deleteDeviceSN, sceneHead, 3, new StringCallback() {
                                    @Override
                                    public void onResult(String s) {
                                        AppLogger.logErrorMessage("Wifi20EnrollDeviceManager","delete scene device completed", null);
                                        // The counters are reset between the two sequences because
                                        // sendSceneDeviceCommands uses sceneDeviceIndex as an
                                        // index into whichever array it is walking. Without the
                                        // reset, the second sequence would start past the
                                        // beginning of deviceArray.
                                        sentCount = 0;
                                        sceneDeviceIndex = 0;
                                        sceneCommandCount = 0;
                                        for(int i = 0;i<deviceArray.size();i++){
                                            String sn = deviceArray.get(i).getAsJsonObject().get("deviceSN").getAsString();
                                            DeviceModel model = InstallerApplication.getCurrentProject().getDevice(sn);
                                            if(DeviceHelper.isSwitch(model.getDeviceSKU())){
                                                sceneCommandCount++;
                                            } else if(DeviceHelper.isCurtain(model.getDeviceSKU())){
                                                sceneCommandCount++;
                                            }
                                            scene.getDeviceList().add((JsonObject) deviceArray.get(i));
                                        }
                                        String sceneHead = String.format("%02x%02x%02x%02x%02x",sceneId,version,sceneType,nameType,nameIndex);
                                        // Second sequence of the edit: type 2 (020D) over the full
                                        // new list.
                                        sendSceneDeviceCommands(deviceArray,sceneHead,2, new StringCallback() {
                                            @Override
                                            public void onResult(String result) {
                                                sendResponse(msg.getMsgType(), null, 0);
                                                InstallerApplication.getCurrentProject().editScene(scene);
                                            }
                                        });
                                    }
                                });
                            }else {
                                // Without removals, the new list is written directly as a type 2
                                // sequence. Debug mode is checked only on this path, and it stores
                                // the scene with no frames.
                                for(int i = 0;i<deviceArray.size();i++){
                                    String deviceSn = deviceArray.get(i).getAsJsonObject().get("deviceSN").getAsString();
                                    DeviceModel model = InstallerApplication.getCurrentProject().getDevice(deviceSn);
                                    if(DeviceHelper.isSwitch(model.getDeviceSKU())){
                                        sceneCommandCount++;
                                    } else if(DeviceHelper.isCurtain(model.getDeviceSKU())){
                                        sceneCommandCount++;
                                    }
                                    scene.getDeviceList().add((JsonObject) deviceArray.get(i));
                                }


                                if (InstallerApplication.isDebug) {
                                    sendResponse(msg.getMsgType(), null, 0);
                                    InstallerApplication.getCurrentProject().editScene(scene);
                                } else {
                                    String sceneHead = String.format("%02x%02x%02x%02x%02x",sceneId,version,sceneType,nameType,nameIndex);
                                    sendSceneDeviceCommands(deviceArray,sceneHead,2, new StringCallback() {
                                        @Override
                                        public void onResult(String result) {
                                            sendResponse(msg.getMsgType(), null, 0);
                                            InstallerApplication.getCurrentProject().editScene(scene);
                                        }
                                    });
                                }
                            }


                        }
                    }
                    break;
                // sceneId is optional and defaults to 0. It is passed with nameType to
                // getAvailableSceneNameIndex, whose result is returned as nameIndex.
                case "cmd_scene_getNameIndex":
                    scenesObject = new JSONObject();
                    msgData = new JSONObject(new Gson().toJson(msg.getMsgData()));
                    if (msgData != null) {
                        int nameType = msgData.getInt("nameType");
                        int sceneId = 0;
                        if(msgData.has("sceneId")){
                            sceneId = msgData.getInt("sceneId");
                        }
                        int nameIndex = InstallerApplication.getCurrentProject().getAvailableSceneNameIndex(nameType,sceneId);
                        scenesObject.put("nameIndex", nameIndex);
                        sendResponse(msg.getMsgType(), scenesObject, 0);
                    }
                    break;
                // Answers from the model; no frame is sent.
                case "cmd_scene_getValidSceneId":
                    scenesObject = new JSONObject();
                    int sceneId = InstallerApplication.getCurrentProject().getAvailableSceneId();
                    scenesObject.put("sceneId", sceneId);
                    sendResponse(msg.getMsgType(), scenesObject, 0);
                    break;
                case "cmd_scene_getScene":
                    scenesObject = new JSONObject();
                    msgData = new JSONObject(new Gson().toJson(msg.getMsgData()));
                    if (msgData != null) {
                        int sceneId1 = msgData.getInt("sceneId");
                        ScenesModel scenesModel = InstallerApplication.getCurrentProject().getScene(sceneId1);
                        scenesObject.put("scene", scenesModel);
                        sendResponse(msg.getMsgType(), scenesObject, 0);
                    }
                    break;
                // Delete sends 020B with the scene id as two hex digits. The model drops the scene
                // only after the device answers, and the response is posted before that.
                case "cmd_scene_delete":
                    msgData = new JSONObject(new Gson().toJson(msg.getMsgData()));
                    if (msgData != null) {
                        final int sceneId1 = msgData.getInt("sceneId");
                        if (InstallerApplication.isDebug) {
                            InstallerApplication.getCurrentProject().deleteScene(sceneId1);
                            sendResponse(msg.getMsgType(), null, 0);
                        } else {
                            String sceneIdHex = String.format("%02x", sceneId1);
                            sendCommandWithCallback(msg.getMsgType(), null, "020B", sceneIdHex, new StringCallback() {
                                @Override
                                public void onResult(String s) {
                                    sendResponse(msg.getMsgType(), null, 0);
                                    InstallerApplication.getCurrentProject().deleteScene(sceneId1);
                                }
                            });
                        }
                    }
                    break;
                // Unbind sends 0102 with the serial's hex as the value and no serial in the
                // header. The device leaves the model only after the reply, and the response
                // follows the model change.
                case "cmd_device_unbind":
                        msgData = new JSONObject(new Gson().toJson(msg.getMsgData()));
                        final String unBindSn = msgData.getString("deviceSN");
                        String snHex = StringUtils.toHex(unBindSn.getBytes());
                        if (InstallerApplication.isDebug) {
                            sendResponse(msg.getMsgType(), null, 0);
                            InstallerApplication.getCurrentProject().deleteDevice(unBindSn);
                        } else {
                            sendCommandWithCallback(msg.getMsgType(), null, "0102", snHex, new StringCallback() {
                                @Override
                                public void onResult(String s) {
                                    InstallerApplication.getCurrentProject().deleteDevice(unBindSn);
                                    sendResponse(msg.getMsgType(), null, 0);
                                }
                            });
                        }
                    break;
                // controlCurtain sends 0234 when status is 1 and 0235 otherwise, with value as two
                // hex digits. Debug mode answers success without a frame.
                case "cmd_device_curtainControl":
                    msgData = new JSONObject(new Gson().toJson(msg.getMsgData()));
                    final String curtainSNtemp = msgData.getString("deviceSN");
                    int curtainStatus = msgData.getInt("status");
                    int curtainProgress = msgData.getInt("value");
                    if (InstallerApplication.isDebug) {
                        sendResponse(msg.getMsgType(), null, 0);
                    } else {
                        controlCurtain(curtainSNtemp,curtainStatus,curtainProgress);
                    }
                    break;
                // Picks the lowest name index not held by another device of the requested name
                // type. It then sends the name type and index as two bytes to command 0266 on that
                // device and updates the model after the reply.
                case "cmd_device_set_name":
                    msgData = new JSONObject(new Gson().toJson(msg.getMsgData()));

                    final int nameType = msgData.getInt("nameType");

                    final String tempDeviceSN = msgData.getString("deviceSN");

                    List<DeviceModel> deviceModels = Stream.of(InstallerApplication.getCurrentProject().getDeviceList()).filter(new Predicate<DeviceModel>() {
                        @Override
                        public boolean test(DeviceModel deviceModel) {

                            return deviceModel.getNameType() == nameType;
                        }
                    }).toList();
                    // first name index not used by another device of this name type
                    int index = 0;
                    // The loop runs up to and including the number of matching devices. Since n
                    // devices can hold at most n indices, one of the n+1 candidates is free. With
                    // other devices of this type at indices 0 and 1, candidate 2 is chosen; if the
                    // renamed device itself holds index 0, index 0 is kept.
                    for (int i = 0; i <= deviceModels.size(); i++) {
                        boolean isContain = false;
                        for (DeviceModel deviceModel : deviceModels) {
                            if (deviceModel.getNameIndex() == i) {
                                if (deviceModel.getDeviceSN().equals(tempDeviceSN)) {

                                } else {
                                    isContain = true;
                                    break;
                                }
                            }
                        }
                        if (!isContain) {
                            index = i;
                            break;
                        }
                    }

                    if (InstallerApplication.isDebug) {

                        sendResponse("cmd_device_set_name", null, 0);
                        DeviceModel deviceModel = InstallerApplication.getCurrentProject().getDevice(tempDeviceSN);
                        deviceModel.setNameType(nameType);
                        deviceModel.setNameIndex(index);
                    } else {

                        final int tempIndex = index;
                        // Both values are masked to one byte each, so name type 3 and index 2
                        // become the bytes 03 and 02.
                        byte[] bytes = {(byte)(nameType&0xff),(byte)(index&0xff)};
                        sendCommandWithCallback(msg.getMsgType(), tempDeviceSN, "0266", StringUtils.toHex(bytes), new StringCallback() {
                            @Override
                            public void onResult(String s) {
                                sendResponse("cmd_device_set_name", null, 0);
                                DeviceModel deviceModel = InstallerApplication.getCurrentProject().getDevice(tempDeviceSN);
                                deviceModel.setNameType(nameType);
                                deviceModel.setNameIndex(tempIndex);
                            }
                        });
                    }



                    break;
                // TemplateHelper decides success, and its callbacks answer 0 or -1 under this
                // message type.
                case "cmd_template_replace":
                    msgData = new JSONObject(new Gson().toJson(msg.getMsgData()));
                    final String realDeviceSN = msgData.getString("realDeviceSN");
                    String templateDeviceSN = msgData.getString("templateDeviceSN");

                    TemplateHelper.replaceDevice(templateDeviceSN, realDeviceSN, new TemplateHelper.TemplateCallback() {
                        @Override
                        public void onSuccess() {
                            sendResponse(msg.getMsgType(), null, 0);
                        }

                        @Override
                        public void onFailure() {
                            reportFailure(msg.getMsgType());
                        }
                    });
                    break;

                // Answers code 0 with saveTemplate true or false when the template matches;
                // otherwise it answers -1 with no data.
                case "cmd_template_check_complete":
                    if (TemplateHelper.isTemplateMatched()) {
                        JSONObject templateObject = new JSONObject();
                        if (TemplateHelper.hasUnsavedChanges()) {
                            templateObject.put("saveTemplate", true);
                        } else {
                            templateObject.put("saveTemplate", false);
                        }
                        sendResponse(msg.getMsgType(), templateObject, 0);
                    } else {
                        sendResponse(msg.getMsgType(), null, -1);
                    }
                    break;
                // Rename and delete both post TemplateFragment.DeleteTemplateEvent before
                // answering 0.
                case "cmd_template_rename":
                    msgData = new JSONObject(new Gson().toJson(msg.getMsgData()));
                    String templateName = msgData.getString("templateName");
                    TemplateHelper.renameTemplate(templateName);
                    ActivityLifecycleHelper.post(new TemplateFragment.DeleteTemplateEvent());
                    sendResponse(msg.getMsgType(), null, 0);
                    break;
                // Deletes the template named after the current project.
                case "cmd_template_delete":
                    TemplateHelper.deleteTemplate(InstallerApplication.getCurrentProject().getProjectName());
                    ActivityLifecycleHelper.post(new TemplateFragment.DeleteTemplateEvent());
                    sendResponse(msg.getMsgType(), null, 0);
                    break;
                case "cmd_template_delete_device":
                    msgData = new JSONObject(new Gson().toJson(msg.getMsgData()));
                    final String deleteDeviceSn = msgData.getString("deviceSN");
                    TemplateHelper.removeDeviceFromTemplate(deleteDeviceSn);
                    sendResponse(msg.getMsgType(), null, 0);
                    break;
                // Unknown message types are answered with -1.
                default:
                    reportFailure(msg.getMsgType());
                    break;
            }
        } catch (Exception e) {
            // Logs the error and answers -1 under the same message type, so a request that throws
            // before returning still gets a reply.
            AppLogger.logError("Wifi20EnrollDeviceManager", e);
            reportFailure(msg.getMsgType());
        }
    }

    /**
     * Sends the list's commands strictly one after another. The head is handed to the client and
     * removed from the list right after. Each reply either recurses on what is left or, once the
     * list is empty, runs callback. The list is consumed, and an empty list throws on get(0).
     * Failures and timeouts both answer -1 under cmd_room_delete.
     */
    private void sendCommandChainRoom(final ArrayList<String> commands, final StringCallback callback) {
        client.commonRequest(commands.get(0), new ResultListener() {
            @Override
            public void onReceive(String s) {
                if (commands.size() > 0) {
                    sendCommandChainRoom(commands, callback);
                } else {
                    callback.onResult("");
                }
            }

            @Override
            public void onFailed(String s) {
                reportFailure("cmd_room_delete");
            }

            @Override
            public void onTimeOut() {
                reportFailure("cmd_room_delete");
            }
        });
        // Because the head is removed after the request call, the list holds only the unsent
        // commands when onReceive checks its size, provided the reply arrives after this line
        // runs.
        commands.remove(0);
    }

    /**
     * Same chain as sendCommandChainRoom, but it reports failures under cmd_scene_checkRoomScene.
     */
    private void sendCommandChainScene(final ArrayList<String> commands, final StringCallback callback) {
        client.commonRequest(commands.get(0), new ResultListener() {
            @Override
            public void onReceive(String s) {
                if (commands.size() > 0) {
                    sendCommandChainScene(commands, callback);
                } else {
                    callback.onResult("");
                }
            }

            @Override
            public void onFailed(String s) {
                reportFailure("cmd_scene_checkRoomScene");
            }

            @Override
            public void onTimeOut() {
                reportFailure("cmd_scene_checkRoomScene");
            }
        });
        commands.remove(0);
    }




    /**
     * Discovery start sends 0103 with value 01 and no serial. Any reply is logged and answered
     * with code 0, and the reply's content is not checked.
     */
    private void startDiscovery() {
        String cmd = buildCommand(null, "0103", "01");
        client.discoverRouters(cmd, new ResultListener() {
            @Override
            public void onReceive(String s) {
                AppLogger.log(AppLogger.LogLevel.DEBUG, "Wifi20EnrollDeviceManager", s);
                sendResponse("cmd_device_startDiscovery", null, 0);
            }

            @Override
            public void onFailed(String s) {
                AppLogger.log(AppLogger.LogLevel.DEBUG, "Wifi20EnrollDeviceManager", "onFailed:" + s);
                reportFailure("cmd_device_startDiscovery");
            }

            @Override
            public void onTimeOut() {
                AppLogger.log(AppLogger.LogLevel.DEBUG, "Wifi20EnrollDeviceManager", "onTimeOut");
                // Timeouts here use reportTimeout (-1001), unlike the command chains, which answer
                // -1 for both failure and timeout.
                reportTimeout("cmd_device_startDiscovery");
            }
        });
    }

    /**
     * The stop counterpart sends value 00 through undiscoverRouters.
     */
    private void stopDiscovery() {
        String cmd = buildCommand(null, "0103", "00");
        client.undiscoverRouters(cmd, new ResultListener() {
            @Override
            public void onReceive(String s) {
                sendResponse("cmd_device_stopDiscovery", null, 0);
            }

            @Override
            public void onFailed(String s) {
                reportFailure("cmd_device_stopDiscovery");
            }

            @Override
            public void onTimeOut() {
                reportTimeout("cmd_device_stopDiscovery");
            }
        });
    }

    /**
     * Fetches the device's scene list as a JSON array of hex frames, one scene per frame. For each
     * scene, the model's scene with that id is deleted and rebuilt. Its device list is then filled
     * from the project devices' stored per-scene action data.
     */
    private void requestSceneList() {
        client.getSceneList(new ResultListener() {
            @Override
            public void onReceive(String s) {
                // Debug mode replaces the reply with a fixed array of frames, so the decoding path
                // runs without a device.
                if (InstallerApplication.isDebug) {
                    s = "[\"0d0a0d0a001c7c0101550000b32a574900314347413030020a010100010100000801\",\"0d0a0d0a001c7c0101560000dcbfcbae00314347413030020a020100020100000802\",\"0d0a0d0a001c7c0101570000e9484d4700314347413030020a030100040100000803\",\"0d0a0d0a001c7c010159000075c5032400314347413030020a040100050100000804\",\"0d0a0d0a001c7c01015a00004961847400314347413030020a050100060100000805\",\"0d0a0d0a001c7c01015b0000eb359c4f00314347413030020a060100060200000806\",\"0d0a0d0a001c7c01015c0000ce5d3b9c00314347413030020a070100030100000807\",\"0d0a0d0a001c7c01015d000032cf357200314347413030020a080100070100000808\"]";
                }
                AppLogger.log(AppLogger.LogLevel.ERROR, "Wifi20EnrollDeviceManager", "getSceneList:" + s);
                JSONArray scenesArray = new JSONArray();
                JSONObject jsonObject = new JSONObject();
                try {
                    // A reply that fails to parse as a JSON array throws JSONException, which is
                    // only logged. An empty object is then answered with code 0, while scenes
                    // decoded before the failure stay in the model.
                    JSONArray array = new JSONArray(s);
                    for (int i =0;i<array.length();i++) {
                        byte[] payload = StringUtils.fromHex((String) array.get(i));
                        // Offsets are fixed: scene id at 25, then version, scene type, name type,
                        // name id, room type, room index, device count and extend count in bytes
                        // 26 to 33. The scene's devices are taken from the project's devices, not
                        // from the frame.
                        byte sceneId = HexCodec.bytesToByte(payload,25);
                        byte version = HexCodec.bytesToByte(payload, 26);
                        byte sceneType = HexCodec.bytesToByte(payload, 27);
                        byte nameType = HexCodec.bytesToByte(payload, 28);
                        byte nameId = HexCodec.bytesToByte(payload, 29);
                        byte sceneRoomType = HexCodec.bytesToByte(payload, 30);
                        byte sceneRoomIndex = HexCodec.bytesToByte(payload, 31);
                        byte deviceCount = HexCodec.bytesToByte(payload, 32);
                        byte extendCount = HexCodec.bytesToByte(payload, 33);


                        // Deleting first keeps a single model entry per scene id when the list is
                        // fetched again.
                        InstallerApplication.getCurrentProject().deleteScene(sceneId);

                        ScenesModel scenesModel = new ScenesModel(version, sceneRoomType, sceneRoomIndex, nameType, nameId, sceneId, sceneType);
                        InstallerApplication.getCurrentProject().addScene(scenesModel);

                        // Devices are visited by position, and the loop stops at the first
                        // position where getDevice returns null.
                        int size = InstallerApplication.getCurrentProject().getDeviceList().size();
                        for (int k = 0; k < size; k++) {
                           DeviceModel deviceModel  = InstallerApplication.getCurrentProject().getDevice(k);
                            if (deviceModel == null) {
                                break;
                            }
                            // Only devices holding action data for this scene id join the scene.
                            // SceneHelper turns switch and curtain data into a commands array, and
                            // devices of other kinds are skipped.
                            DeviceSceneInfo sceneInfo = deviceModel.getDeviceSceneInfo(sceneId);
                            if (sceneInfo != null) {
                                String tempSn = deviceModel.getDeviceSN();
                                if (DeviceHelper.isSwitch(deviceModel.getDeviceSKU())) {
                                    JsonObject sceneDevice = new JsonObject();
                                    sceneDevice.addProperty("deviceSN", tempSn);
                                    sceneDevice.add("commands", SceneHelper.buildSwitchJsonCmd(sceneInfo.getActionData()));
                                    scenesModel.getDeviceList().add(sceneDevice);
                                }else if(DeviceHelper.isCurtain(deviceModel.getDeviceSKU())){
                                    JsonObject sceneDevice = new JsonObject();
                                    sceneDevice.addProperty("deviceSN", tempSn);
                                    sceneDevice.add("commands", SceneHelper.buildCurtainJsonCmd(sceneInfo.getActionData()));
                                    scenesModel.getDeviceList().add(sceneDevice);

                                }
                            }
                        }
                        scenesArray.put(scenesModel);
                    }
                   // The answer carries the model's whole scene list after the merge, not just the
                   // scenes in this reply.
                   jsonObject.put("sceneList",InstallerApplication.getCurrentProject().getSceneList());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AppLogger.logErrorMessage("Wifi20EnrollDeviceManager","scene info:" + jsonObject.toString(), null);
                sendResponse("cmd_scene_getList", jsonObject, 0);
            }

            @Override
            public void onFailed(String s) {
                reportFailure("cmd_scene_getList");
            }

            @Override
            public void onTimeOut() {
                reportTimeout("cmd_scene_getList");
            }
        });
    }

    /**
     * Sends 010A with an empty value and no serial; the reply is a JSON array of hex frames, one
     * per paired device. Each decoded device is added to the project and returned under
     * device_list.
     */
    private void requestPairedDeviceList() {
        String cmd = buildCommand(null, "010A", "");
        client.requestPairedRouters(cmd, new ResultListener() {
            @Override
            public void onReceive(String s) {
                // Debug mode replaces the reply with a fixed set of frames.
                if (InstallerApplication.isDebug) {
                    s = "[\"0d0a0d0a00247c0101700000da82c93100314347413030010b0301013030303036370105010101000000\",\"0d0a0d0a00247c0101710000f689c02900314347413030010b0301023030333044430103000001000000\",\"0d0a0d0a00247c0101720000bd3d641400314347413030010b0301033030303142410111000001000000\"]";
                }
                AppLogger.log(AppLogger.LogLevel.ERROR, "Wifi20EnrollDeviceManager", "requestPairedDeviceList:" + s);
                JSONArray deviceListArray = new JSONArray();
                JSONObject jsonObject = new JSONObject();
                try {
                    JSONArray array = new JSONArray(s);
                    for (int i =0;i<array.length();i++) {
                        byte[] payload = StringUtils.fromHex((String) array.get(i));
                        // Fields are read at fixed offsets: the device name from byte 28 and the
                        // two-byte serial from 34. Single bytes 36 to 41 then hold product type,
                        // product id, online flag, room type, room index and scene count.
                        byte[] routerName = ByteUtils.copyOfRange(payload, 28, 6);
                        byte[] routerHexSN = ByteUtils.copyOfRange(payload, 34, 2);
                        byte productType = HexCodec.bytesToByte(payload, 36);
                        byte productId = HexCodec.bytesToByte(payload, 37);
                        // The device counts as online only when this byte equals 1.
                        Byte isOnline = HexCodec.bytesToByte(payload, 38);
                        byte sceneRoomType = HexCodec.bytesToByte(payload, 39);
                        byte sceneRoomIndex = HexCodec.bytesToByte(payload, 40);
                        byte deviceCount = HexCodec.bytesToByte(payload, 41);

                        // scene_count is overwritten for each device, so the answer keeps the last
                        // device's count.
                        jsonObject.put("scene_count",deviceCount);

                        String deviceName = HexCodec.bytesToString(routerName, Charset.forName("UTF-8"));
                        String deviceSN = StringUtils.toHex(routerHexSN);
                        DeviceModel deviceModel;
                        deviceModel = new DeviceModel(deviceName, deviceSN, productType, productId, sceneRoomType, sceneRoomIndex, isOnline == 1 ? true : false);

                        AppLogger.log(AppLogger.LogLevel.ERROR, "Wifi20EnrollDeviceManager", deviceName + " online:" + isOnline);
                        AppLogger.log(AppLogger.LogLevel.ERROR, "Wifi20EnrollDeviceManager", "scene count：" + deviceCount);

                        // Scene panels list key bindings as byte pairs from byte 42, key index
                        // first and scene id second, so entry 2 sits at bytes 46 and 47. Other
                        // devices list six-byte records from byte 42: a scene id and five bytes of
                        // action data, so entry 1 has its id at byte 48 and its data at bytes 49
                        // to 53.
                        if(DeviceHelper.isScenePanel(deviceModel.getDeviceSKU())){

                            // The count is a signed byte, so a count of 128 or more reads as
                            // negative and the loop does not run.
                            for(int j = 0;j<deviceCount;j++){
                                byte keyIndex = HexCodec.bytesToByte(payload, 42 + 2 * j);
                                byte sceneId = HexCodec.bytesToByte(payload, 43 + 2 * j);
                                SceneConfigModel sceneConfigModel = new SceneConfigModel(keyIndex,sceneId);
                                deviceModel.getSceneConfigList().add(sceneConfigModel);
                            }
                        }else {

                            for(int j = 0;j<deviceCount;j++){
                                byte sceneId = HexCodec.bytesToByte(payload, 42 + 6 * j);
                                byte[] sceneInfo = HexCodec.copyBytes(payload, 43 + 6 * j, 5);

                                DeviceSceneInfo deviceSceneInfo = new DeviceSceneInfo(sceneId, sceneInfo);

                                deviceModel.getDeviceSceneInfoList().add(deviceSceneInfo);

                                AppLogger.log(AppLogger.LogLevel.ERROR, "Wifi20EnrollDeviceManager", "sceneId：" + sceneId);
                            }
                        }

                        deviceListArray.put(deviceModel);

                        // Each device is added to the project as it is decoded, before the
                        // response goes out.
                        InstallerApplication.getCurrentProject().addDevice(deviceModel);
                    }
                    jsonObject.put("device_list", deviceListArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The response is sent with code 0 even when decoding stopped on a JSONException,
                // in which case the object lacks device_list.
                sendResponse("cmd_device_getPairedList", jsonObject, 0);
            }

            @Override
            public void onFailed(String s) {
                reportFailure("cmd_device_getPairedList");
            }

            @Override
            public void onTimeOut() {
                reportTimeout("cmd_device_getPairedList");
            }
        });

    }

    /**
     * Decodes a single device-reported pairing from one hex frame. The layout is shifted from the
     * paired-list frames: name from byte 25 and serial from byte 31, then product type at 35, so
     * bytes 33 and 34 are not read. Scene records start at byte 41.
     */
    private void reportPairedDevice() {
        client.getReportPairedDevices(new ResultListener() {
            @Override
            public void onReceive(String s) {
                AppLogger.log(AppLogger.LogLevel.ERROR, "Wifi20EnrollDeviceManager", "response:" + s);

                // A null or empty reply answers -1 with no data.
                if(s==null||s.isEmpty()){
                    sendResponse("cmd_device_getReportPairedDevice", null, -1);
                    return;
                }
                JSONArray deviceArray = new JSONArray();
                JSONObject deviceListObject = new JSONObject();
                try {
                        byte[] payload = StringUtils.fromHex(s);
                        byte[] routerName = ByteUtils.copyOfRange(payload, 25, 6);
                        byte[] routerHexSN = ByteUtils.copyOfRange(payload, 31, 2);
                        String deviceName = HexCodec.bytesToString(routerName, Charset.forName("UTF-8"));
                        String deviceSN = StringUtils.toHex(routerHexSN);
                        byte productType = HexCodec.bytesToByte(payload, 35);
                        byte productId = HexCodec.bytesToByte(payload, 36);
                        Byte isOnline = HexCodec.bytesToByte(payload, 37);
                        byte sceneRoomType = HexCodec.bytesToByte(payload, 38);
                        byte sceneRoomIndex = HexCodec.bytesToByte(payload, 39);
                        byte deviceCount = HexCodec.bytesToByte(payload, 40);

                        // The model's device is marked online regardless of byte 37.
                        DeviceModel deviceModel = new DeviceModel(deviceName, deviceSN, productType, productId, sceneRoomType, sceneRoomIndex, true);
                        if (DeviceHelper.isScenePanel(deviceModel.getDeviceSKU())) {

                            // Panel bindings are byte pairs from byte 41: key index at 41+2j and
                            // scene id at 42+2j.
                            for (int j = 0; j < deviceCount; j++) {
                                byte keyIndex = HexCodec.bytesToByte(payload, 41 + 2 * j);
                                byte sceneId = HexCodec.bytesToByte(payload, 42 + 2 * j);
                                SceneConfigModel sceneConfigModel = new SceneConfigModel(keyIndex, sceneId);
                                deviceModel.getSceneConfigList().add(sceneConfigModel);
                            }
                        } else {

                            // Non-panel records here are eleven bytes. The scene id is at 41+11j
                            // and five bytes of action data are copied from 47+11j. The first
                            // record therefore uses byte 41 and bytes 47 to 51, and bytes 42 to 46
                            // are not read.
                            for (int j = 0; j < deviceCount; j++) {
                                byte sceneId = HexCodec.bytesToByte(payload, 41 + 11 * j);
                                byte[] sceneInfo = HexCodec.copyBytes(payload, 42 + 11 * j + 5, 5);

                                DeviceSceneInfo deviceSceneInfo = new DeviceSceneInfo(sceneId, sceneInfo);
                                deviceModel.getDeviceSceneInfoList().add(deviceSceneInfo);

                                AppLogger.log(AppLogger.LogLevel.ERROR, "Wifi20EnrollDeviceManager", "sceneId：" + sceneId);
                            }
                        }

                        deviceArray.put(deviceModel);

                        InstallerApplication.getCurrentProject().addDevice(deviceModel);
                    deviceListObject.put("device_list", deviceArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                sendResponse("cmd_device_getReportPairedDevice", deviceListObject, 0);
            }

            @Override
            public void onFailed(String s) {
                reportFailure("cmd_device_getReportPairedDevice");
            }

            @Override
            public void onTimeOut() {
                reportTimeout("cmd_device_getReportPairedDevice");
            }
        });
    }

    /**
     * Curtain command: 0234 when status is 1 and 0235 for any other status, with value as two hex
     * digits, so 50 is sent as 32. A null serial answers -1 without a frame.
     */
    private void controlCurtain(String sn, int status, int value) {

        if (sn != null) {

            String cmd = "0234";
            if (status == 1) {
                cmd = "0234";
            }else {
                cmd="0235";
            }
            String hexSN = StringUtils.toHex(sn.getBytes());
            String valueHex = String.format("%02x", value);
            String content = buildCommand(hexSN, cmd, valueHex);
            client.commonRequest(content, new ResultListener() {
                @Override
                public void onReceive(String s) {
                    sendResponse("cmd_device_curtainControl", null, 0);
                }

                @Override
                public void onFailed(String s) {
                    reportFailure("cmd_device_curtainControl");
                }

                @Override
                public void onTimeOut() {
                    reportTimeout("cmd_device_curtainControl");
                }
            });
        } else {
            reportFailure("cmd_device_curtainControl");
        }
    }

    /**
     * Channels 1 to 3 map to 0220, 0221 and 0222, channel 4 maps to 0224, and any other channel
     * falls back to 0220. The value is 01 for on and 00 for off, and a null serial answers -1
     * without a frame.
     */
    private void controlOnOff(String sn, int channel, boolean isOn) {
        if (sn != null) {
            String cmd = "0220";
            if (channel == 1) {
                cmd = "0220";
            } else if (channel == 2) {
                cmd = "0221";
            } else if (channel == 3) {
                cmd = "0222";
            } else if(channel == 4){
                cmd="0224";
            }

            String hexSN = StringUtils.toHex(sn.getBytes());
            String valueHex = isOn ? "01" : "00";
            String content = buildCommand(hexSN, cmd, valueHex);
            client.commonRequest(content, new ResultListener() {
                @Override
                public void onReceive(String s) {
                    sendResponse("cmd_device_on_off", null, 0);
                }

                @Override
                public void onFailed(String s) {
                    reportFailure("cmd_device_on_off");
                }

                @Override
                public void onTimeOut() {
                    reportTimeout("cmd_device_on_off");
                }
            });
        } else {
            reportFailure("cmd_device_on_off");
        }
    }

    /**
     * Sends 0250 through commonResponse and decodes the reply by the command code it carries in
     * bytes 23 and 24. Code 0250 lists channel states and code 0257 carries the open/close time;
     * any other code answers -1.
     */
    private void requestCovStatus(final String msgType) {
        String cmd = "0250";
        client.commonResponse(cmd, new ResultListener() {
            @Override
            public void onReceive(String s) {
                AppLogger.log(AppLogger.LogLevel.ERROR, "Wifi20EnrollDeviceManager", "getCOV:" + s);
                JSONObject jsonObject = new JSONObject();
                try {

                    // With spaces removed there are two hex characters per byte, so characters 46
                    // to 49 are bytes 23 and 24. A reply shorter than 50 characters throws
                    // StringIndexOutOfBoundsException, which the JSONException catch does not
                    // take.
                    String cmd = s.replaceAll(" ","").substring(46,50);
                    if(cmd.equals("0250")){
                        byte[] payload = StringUtils.fromHex(s.replaceAll(" ",""));
                        byte length = HexCodec.bytesToByte(payload, 25);
                        // Byte 25 is the channel count L, and bytes 26 to 25+L are the channel
                        // states, named on, on2, on3 and so on. With L = 2, on is byte 26 and on2
                        // is byte 27.
                        for (int i = 1; i <= length; i++) {
                            byte covStatus = HexCodec.bytesToByte(payload, 25 + i);
                            if(i==1){
                                jsonObject.put("on",covStatus);
                            } else {
                                jsonObject.put("on"+i,covStatus);
                            }

                        }
                    }else if(cmd.equals("0257")){
                        byte[] payload = StringUtils.fromHex(s.replaceAll(" ",""));
                        byte length = HexCodec.bytesToByte(payload, 25);
                        // The open/close time follows the L channel bytes at byte 26+L, so with L
                        // = 2 it is byte 28.
                        byte openCloseTime = HexCodec.bytesToByte(payload, 25 + 1 + length);
                        jsonObject.put("openCloseTime", openCloseTime);
                    }else {
                        reportFailure(msgType);
                        return;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                sendResponse(msgType, jsonObject, 0);
            }

            @Override
            public void onFailed(String s) {
                reportFailure(msgType);
            }

            @Override
            public void onTimeOut() {
                reportTimeout(msgType);
            }
        });
    }

    /**
     * 每次发送 deviceArray 中第 sceneDeviceIndex 个 device 的 command，
     * 已发送命令数 sentCount 小于命令总数 sceneCommandCount 时递归发送下一个。
     */

    private void sendSceneDeviceCommands(final JsonArray deviceArray, final String sceneHeader, final int type, final StringCallback callback) {
        // Each frame's value joins the scene header, sceneCommandCount, the 1-based sequence
        // number sentCount+1, the device serial in hex and the device's data frame from
        // SceneHelper. Type 1 uses 020A, type 2 uses 020D and any other type uses 020F. Callers
        // reset sentCount and sceneDeviceIndex and set sceneCommandCount first, since both the
        // frame and the stop test read them. Failures report under cmd_scene_add for type 1 and
        // cmd_scene_edit otherwise.
        AppLogger.log(AppLogger.LogLevel.ERROR, "Wifi20EnrollDeviceManager", "sceneHeader:" + sceneHeader);
        String sn = deviceArray.get(sceneDeviceIndex).getAsJsonObject().get("deviceSN").getAsString();

        String dataFrame;
        DeviceModel deviceModel = InstallerApplication.getCurrentProject().getDevice(sn);
        // Switches get a switch frame; every other device, curtain or not, gets a curtain frame.
        if(DeviceHelper.isSwitch(deviceModel.getDeviceSKU())){
            dataFrame = SceneHelper.buildSwitchCmd(deviceArray.get(sceneDeviceIndex).getAsJsonObject());
        } else {
            dataFrame = SceneHelper.buildCurtainCmd(deviceArray.get(sceneDeviceIndex).getAsJsonObject());
        }
        String snHex = StringUtils.toHex(sn.getBytes());
        // With header 0301020004, three commands and this frame the second, the value starts
        // 03010200040302, followed by the serial hex and the data frame.
        String contentAdd = String.format("%s%02x%02x%s%s", sceneHeader, sceneCommandCount, sentCount + 1, snHex, dataFrame);
        String cmd = "020F";
        if(type == 1){
            cmd = "020A";
        }else if(type == 2){
            cmd = "020D";
        }

        sendCommandWithCallback(type== 1 ? "cmd_scene_add" : "cmd_scene_edit", null, cmd, contentAdd, new StringCallback() {
                @Override
                public void onResult(String s) {
                    // Both counters advance before the status is checked, so after a rejected
                    // frame they already point past it.
                    sentCount++;
                    sceneDeviceIndex++;
                    byte[] payload = StringUtils.fromHex(s.replaceAll(" ",""));
                    byte status = HexCodec.bytesToByte(payload, 25);
                    // Byte 25 of the reply must be 1 to go on. Any other value ends the sequence
                    // with a failure of the same message type, and the callback never runs.
                    if (status == 1) {

                        if (sentCount < sceneCommandCount) {

                            sendSceneDeviceCommands(deviceArray, sceneHeader, type, callback);

                        } else {
                            // The last reply goes to the callback, which posts the response and
                            // updates the model.
                            callback.onResult(s);
                        }
                    } else {
                        reportFailure(type == 1 ? "cmd_scene_add" : "cmd_scene_edit");
                    }
                }
            });
    }

    /**
     * Sends 020C with the scene id as two hex digits and answers 0 on any reply. Failures and
     * timeouts are answered under cmd_scene_execute.
     */
    private void executeScene(int sceneId) {
        String cmd = buildCommand(null, "020C", sceneId + "");
        sendCommandWithCallback("cmd_scene_execute", null, "020C", String.format("%02x", sceneId), new StringCallback() {
            @Override
            public void onResult(String s) {
                sendResponse("cmd_scene_execute", null, 0);
            }
        });
    }

    /**
     * Common send path. A given serial is turned into hex for the frame header, and a null serial
     * leaves the header's serial field as zeros. The reply text goes to the callback without any
     * check of its content, while failure answers -1 and timeout -1001 under msgType. With a null
     * callback, no response is posted for a received reply.
     */
    private void sendCommandWithCallback(final String msgType, final String sn, String cmd, String value, final StringCallback callback) {
        String hexSN = sn != null ? StringUtils.toHex(sn.getBytes()) : sn;
        String content = buildCommand(hexSN, cmd, value);
        client.commonRequest(content, new ResultListener() {
            @Override
            public void onReceive(String s) {
                if(callback !=null)
                    callback.onResult(s);
            }

            @Override
            public void onFailed(String s) {
                reportFailure(msgType);
            }

            @Override
            public void onTimeOut() {
                reportTimeout(msgType);
            }
        });
    }

    /**
     * Like sendCommandWithCallback, but answers code 0 as soon as any reply arrives.
     */
    private void sendCommand(final String msgType, final String sn, final String cmd, final String value) {
        String hexSN = sn != null ? StringUtils.toHex(sn.getBytes()) : sn;
        String content = buildCommand(hexSN, cmd, value);
        client.commonRequest(content, new ResultListener() {
            @Override
            public void onReceive(String s) {
                sendResponse(msgType, null, 0);
            }

            @Override
            public void onFailed(String s) {
                reportFailure(msgType);
            }

            @Override
            public void onTimeOut() {
                reportTimeout(msgType);
            }
        });
    }

    /**
     * Every frame is a fixed prefix, then the serial hex or twelve zeros when there is no serial,
     * then the command code and value, all as hex text. With no serial, command 020B and value 0c,
     * it is the prefix, 000000000000, 020B and 0c joined.
     */
    private String buildCommand(String hexSN, String cmd, String value) {
        return "7C000000BC614E00" + (hexSN == null ? "000000000000" : hexSN) + cmd + value;
    }

    /**
     * -1 marks a failure, where 0 marks success.
     */
    private void reportFailure(String msgType) {
        sendResponse(msgType, null, -1);
    }

    /**
     * -1001 marks a timeout, distinct from the -1 failure code.
     */
    private void reportTimeout(String msgType) {
        sendResponse(msgType, null, -1001);
    }

    /**
     * Wraps the type, code and optional data in a ResponseMessage, stores it under
     * socket_parameters in a Bundle and posts it as a socket_response event. Null data leaves the
     * message's data unset.
     */
    private void sendResponse(String msgType, JSONObject jsonObject, int code) {

        ResponseMessage responseMessage = new ResponseMessage();
        responseMessage.setErrorCode(code);
        responseMessage.setMsgType(msgType);
        if (jsonObject != null)
            responseMessage.setData(jsonObject);
        Bundle bundle = new Bundle();
        bundle.putSerializable("socket_parameters", responseMessage);
        ActivityLifecycleHelper.postMessage("socket_response", bundle);
    }


    /**
     * Converts a JSON array of room ids to ints. An empty array gives null rather than a
     * zero-length array.
     */
    private static int[] toIntArray(JSONArray jsonArray) {
        if (jsonArray.length() == 0) {
            return null;
        }
        int[] ret = new int[jsonArray.length()];
        for (int i = 0; i < ret.length; i++) {
            try {
                ret[i] = jsonArray.getInt(i);
            } catch (JSONException e) {
                // a non-integer entry stays 0
            }
        }
        return ret;
    }

    /**
     * Asks for the paired list with 010A and decodes each frame at the same offsets as
     * requestPairedDeviceList, without touching the project. Any entry whose product type is not
     * 0, or that reports one or more scenes, makes the check fail, and failure and timeout fail it
     * too. onTemplateSelected is called only when every entry passes or the array is empty.
     */
    public void checkDeviceAvailable(final ApConnectResultActivity.TemplateCallback callback) {
        String cmd = buildCommand(null, "010A", "");
        client.requestPairedRouters(cmd, new ResultListener() {
            @Override
            public void onReceive(String s) {
                AppLogger.log(AppLogger.LogLevel.ERROR, "Wifi20EnrollDeviceManager", "requestPairedDeviceList:" + s);
                try {
                    JSONArray array = new JSONArray(s);
                    for (int i =0;i<array.length();i++) {
                        byte[] payload = StringUtils.fromHex((String) array.get(i));
                        byte[] routerName = ByteUtils.copyOfRange(payload, 28, 6);
                        byte[] routerHexSN = ByteUtils.copyOfRange(payload, 34, 2);
                        byte productType = HexCodec.bytesToByte(payload, 36);
                        byte productId = HexCodec.bytesToByte(payload, 37);
                        Byte isOnline = HexCodec.bytesToByte(payload, 38);
                        byte sceneRoomType = HexCodec.bytesToByte(payload, 39);
                        byte sceneRoomIndex = HexCodec.bytesToByte(payload, 40);
                        byte deviceCount = HexCodec.bytesToByte(payload, 41);

                        // The first entry that fails ends the scan, so the callback is called
                        // once.
                        if (productType != 0x00) {
                            // invalid
                            callback.onTemplateNotValid();
                            return;
                        }

                        String deviceName = HexCodec.bytesToString(routerName, Charset.forName("UTF-8"));
                        String deviceSN = StringUtils.toHex(routerHexSN);
                        DeviceModel deviceModel = new DeviceModel(deviceName, deviceSN, productType, productId, sceneRoomType, sceneRoomIndex, isOnline == 1 ? true : false);

                        AppLogger.log(AppLogger.LogLevel.ERROR, "Wifi20EnrollDeviceManager", deviceName + " online:" + isOnline);
                        AppLogger.log(AppLogger.LogLevel.ERROR, "Wifi20EnrollDeviceManager", "count：" + deviceCount);

                        if (deviceCount > 0) {
                            callback.onTemplateNotValid();
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A reply that fails to parse is only logged, and it still reaches
                // onTemplateSelected.
                callback.onTemplateSelected();
            }

            @Override
            public void onFailed(String s) {
                callback.onTemplateNotValid();
            }

            @Override
            public void onTimeOut() {
                callback.onTemplateNotValid();
            }
        });
    }
}
