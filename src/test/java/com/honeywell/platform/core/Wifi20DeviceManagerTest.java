/*
 * Drives the device, room and scene commands end to end under Robolectric. Each test sends a
 * command name and a JSON body through a PageSession, then checks the answer and the table that
 * Gateway.table() returns. The gateway's devices map, keyed by serial, shows whether a command
 * reached the gateway. InstallerApplication.getCurrentProject() shows what the app side kept.
 * Every test except the discovery one starts with pairedList(), so the devices are loaded before
 * any command looks one up.
 */
package com.honeywell.platform.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.honeywell.hch.swdinstaller.InstallerApplication;
import com.honeywell.hch.swdinstaller.framework.http.ResponseMessage;
import com.honeywell.mobile.platform.base.event.ActivityLifecycleHelper;
import com.honeywell.mobile.platform.base.event.PlatformEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gateway.Gateway;
import gateway.GatewayTable;

@RunWith(RobolectricTestRunner.class)
public class Wifi20DeviceManagerTest {

    /**
     * Serials of the switch, the curtain and the scene panel, used both as device_sn/deviceSN in
     * requests and as keys into gateway.devices; discovery reports a fourth, 000104.
     */
    private static final String SWITCH = "000101", CURTAIN = "000102", PANEL = "000103";
    /**
     * Scene JSON cut off before its device list: callers append "[...]}" to close it. Its sceneId
     * 3 is the id that cmd_scene_getValidSceneId returns, and roomId 201 is the id the first
     * cmd_room_add of type 2 gets.
     */
    private static final String SCENE = "{\"version\":1,\"nameType\":2,\"nameIndex\":1,\"sceneId\":3,\"sceneType\":1,\"roomId\":201,\"deviceList\":";

    private PageSession page;
    private GatewayTable gateway;
    /**
     * Message types of socket responses, in arrival order; it only fills while the test is
     * registered for events.
     */
    private final List<String> answered = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // A new session for each test, closed again in tearDown.
        page = new PageSession();
        // The table the assertions read: discovery flag, devices by serial, scenes by id.
        gateway = Gateway.table();
    }

    @After
    public void tearDown() throws Exception {
        // Drops the event subscription that sceneAddAndEditAreAnsweredOnce registers, so a
        // finished test instance does not keep receiving events.
        ActivityLifecycleHelper.unregister(this);
        page.close();
    }

    @Subscribe
    public void onEvent(PlatformEvent event) {
        if ("socket_response".equals(event.getEventName())) {
            // Every other event is ignored. Each socket response adds its message type, so a scene
            // add followed by an edit gives [cmd_scene_add, cmd_scene_edit].
            answered.add(((ResponseMessage) event.getBundle().get("socket_parameters")).getMsgType());
        }
    }

    private JSONArray pairedList() throws Exception {
        // Returns device_list.values from the paired-list answer. Tests call it first so the
        // project holds the paired devices; sceneListFromTheGateway calls it again to rebuild a
        // cleared project.
        return page.data("cmd_device_getPairedList", "{}").getJSONObject("device_list").getJSONArray("values");
    }

    /** J15: discovery, a newly paired device reported, then the paired list (also from the project's cache). */
    @Test
    public void discoveryReportsANewDeviceThenThePairedListHasIt() throws Exception {
        // A code of 0 is success in every send below; refusedAndUnansweredRequestsFail shows -1
        // and -1001.
        assertEquals(0, page.send("cmd_device_startDiscovery", "{}").getInt("code"));
        assertTrue(gateway.discovering);
        // The reported device is 000104, none of the three serials already paired.
        JSONObject reported = page.data("cmd_device_getReportPairedDevice", "{}").getJSONObject("device_list").getJSONArray("values").getJSONObject(0);
        assertEquals("000104", reported.getString("deviceSN"));
        assertEquals("1800811101", reported.getString("deviceSKU"));
        assertEquals(0, page.send("cmd_device_stopDiscovery", "{}").getInt("code"));
        assertFalse(gateway.discovering);

        JSONArray devices = pairedList();
        // After discovery the list has four entries, with SWITCH first.
        assertEquals(4, devices.length());
        assertEquals(SWITCH, devices.getJSONObject(0).getString("deviceSN"));
        assertEquals("1800811105", devices.getJSONObject(2).getString("deviceSKU"));
        // Asking with "cache":true gives the same count as the live list.
        assertEquals(4, page.data("cmd_device_getPairedList", "{\"cache\":true}").getJSONObject("device_list").getJSONArray("values").length());
        assertEquals(4, page.data("cmd_device_getList", "{}").getJSONArray("deviceList").length());
    }

    /** J15: on/off by channel and the curtain change the gateway's devices, whose reports are read back. */
    @Test
    public void switchAndCurtainChangeTheGatewayState() throws Exception {
        pairedList();
        // Channels count from 1: channel 2 sets index 1 of the device's on array.
        page.send("cmd_device_on_off", "{\"device_sn\":\"" + SWITCH + "\",\"onOff\":true,\"channel\":2}");
        assertTrue(gateway.devices.get(SWITCH).on[1]);
        JSONObject cov = page.data("cmd_device_get_cov", "{}");
        // cov reports channel 1 as on and channel 2 as on2. Only channel 2 was switched, so on
        // stays 0 and on2 is 1.
        assertEquals(0, cov.getInt("on"));
        assertEquals(1, cov.getInt("on2"));
        page.send("cmd_device_on_off", "{\"device_sn\":\"" + SWITCH + "\",\"onOff\":false,\"channel\":2}");
        assertEquals(0, page.data("cmd_device_get_cov", "{}").getInt("on2"));
        assertFalse(gateway.devices.get(SWITCH).on[1]);

        // The open/close time is checked on the project's device, and later through get_cov,
        // rather than on the gateway.
        page.send("cmd_device_config_openCloseTime", "{\"device_sn\":\"" + CURTAIN + "\",\"openCloseTime\":30}");
        assertEquals(30, InstallerApplication.getCurrentProject().getDevice(CURTAIN).getOpenCloseTime());
        // The curtain command spells its key deviceSN while on/off uses device_sn. Value 60 lands
        // as the gateway device's curtainValue.
        assertEquals(0, page.send("cmd_device_curtainControl", "{\"deviceSN\":\"" + CURTAIN + "\",\"status\":1,\"value\":60}").getInt("code"));
        assertEquals(60, gateway.devices.get(CURTAIN).curtainValue);
        assertEquals(30, page.data("cmd_device_get_cov", "{}").getInt("openCloseTime"));
    }

    /** J15: name, LEDs, scene panel keys, status, blink and unbind, each read back. */
    @Test
    public void deviceSettingsAreKeptByTheGateway() throws Exception {
        pairedList();
        page.send("cmd_device_set_name", "{\"deviceSN\":\"" + SWITCH + "\",\"nameType\":3}");
        assertEquals(3, gateway.devices.get(SWITCH).nameType);
        assertEquals(3, page.data("cmd_device_getInfo", "{\"device_sn\":\"" + SWITCH + "\"}").getJSONObject("deviceInfo").getInt("nameType"));

        // LED status is kept per type: setting scenepanel to 2 leaves switch at 0.
        page.send("cmd_device_setLedStatus", "{\"type\":\"scenepanel\",\"status\":2}");
        assertEquals(2, page.data("cmd_device_getLedStatus", "{\"type\":\"scenepanel\"}").getInt("status"));
        assertEquals(0, page.data("cmd_device_getLedStatus", "{\"type\":\"switch\"}").getInt("status"));

        // Each deviceIdList entry maps a key to a scene: keyIndex 1 becomes keys.get(1) == 3.
        page.send("cmd_device_setScenePanel", "{\"device_sn\":\"" + PANEL + "\",\"deviceIdList\":[{\"keyIndex\":1,\"sceneId\":3}]}");
        assertEquals(Integer.valueOf(3), gateway.devices.get(PANEL).keys.get(1));
        assertEquals(3, page.data("cmd_device_getScenePanel", "{\"device_sn\":\"" + PANEL + "\"}").getJSONArray("deviceIdList").getJSONObject(0).getInt("sceneId"));

        assertEquals(0, page.send("cmd_device_check_status", "{\"device_sn\":\"" + SWITCH + "\"}").getInt("code"));
        assertEquals(0, page.send("cmd_device_singleBlinkTest", "{\"device_sn\":\"" + SWITCH + "\"}").getInt("code"));
        // Unbinding removes the curtain from both the gateway table and the current project.
        assertEquals(0, page.send("cmd_device_unbind", "{\"deviceSN\":\"" + CURTAIN + "\"}").getInt("code"));
        assertNull(gateway.devices.get(CURTAIN));
        assertNull(InstallerApplication.getCurrentProject().getDevice(CURTAIN));
    }

    /** J16: a room is added, a device moved into it and out, and the room deleted. */
    @Test
    public void roomAddMoveAndDelete() throws Exception {
        pairedList();
        // Room ids here follow the type: roomType 2 gives 201, and roomType 3 below gives 301.
        JSONObject room = page.data("cmd_room_add", "{\"roomType\":2}").getJSONObject("roomInfo");
        assertEquals(201, room.getInt("id"));
        assertTrue(room.getBoolean("isLocal"));
        // total and cur number the devices of one edit batch: here device 1 of 2, then device 2 of
        // 2.
        page.send("cmd_room_edit", "{\"isAdd\":true,\"total\":2,\"cur\":1,\"roomId\":201,\"deviceSN\":\"" + SWITCH + "\"}");
        page.send("cmd_room_edit", "{\"isAdd\":true,\"total\":2,\"cur\":2,\"roomId\":201,\"deviceSN\":\"" + CURTAIN + "\"}");
        // A device in room 201 takes roomType 2 and roomIndex 1.
        assertEquals(2, gateway.devices.get(SWITCH).roomType);
        assertEquals(1, gateway.devices.get(CURTAIN).roomIndex);
        assertEquals(2, page.data("cmd_room_getDeviceList", "{\"roomIds\":[201]}").getJSONArray("deviceList").length());

        // Taking a device out resets its roomType to 0 on the gateway.
        page.send("cmd_room_edit", "{\"isAdd\":false,\"total\":1,\"cur\":1,\"roomId\":201,\"deviceSN\":\"" + CURTAIN + "\"}");
        assertEquals(0, gateway.devices.get(CURTAIN).roomType);
        assertEquals(1, page.data("cmd_room_getInfo", "{\"room_id\":201}").getJSONObject("roomInfo").getJSONArray("deviceSNList").length());

        // Deleting the room also frees the switch still in it, so its roomType returns to 0.
        assertEquals(0, page.send("cmd_room_delete", "{\"roomId\":201}").getInt("code"));
        assertEquals(0, gateway.devices.get(SWITCH).roomType);
        assertEquals(1, page.data("cmd_room_getList", "{}").getJSONArray("room_list").length());
        // a room with no device is local: it goes without a frame
        page.data("cmd_room_add", "{\"roomType\":3}");
        assertEquals(0, page.send("cmd_room_delete", "{\"roomId\":301}").getInt("code"));
        assertEquals(1, page.data("cmd_room_getList", "{}").getJSONArray("room_list").length());
    }

    /** J16: a scene is added, edited, run and deleted; each answer is read back from the project and the gateway. */
    @Test
    public void sceneAddEditExecuteAndDelete() throws Exception {
        pairedList();
        // The gateway starts with two scenes, so the next free scene id is 3.
        assertEquals(2, page.data("cmd_scene_getList", "{\"local\":false}").getJSONArray("sceneList").length());
        assertEquals(3, page.data("cmd_scene_getValidSceneId", "{}").getInt("sceneId"));
        assertEquals(0, page.send("cmd_scene_add", SCENE + "[{\"deviceSN\":\"" + SWITCH + "\",\"commands\":[{\"on\":true}]}]}").getInt("code"));
        // The switch now holds an action stored under scene id 3.
        assertArrayEquals(new byte[]{3, 2, 0, 0, 0}, gateway.devices.get(SWITCH).actions.get(3));
        assertEquals(2, gateway.scenes.get(3).roomType);
        // nameIndex 1 of nameType 2 is taken by the new scene, so the next one offered is 2.
        assertEquals(2, page.data("cmd_scene_getNameIndex", "{\"nameType\":2}").getInt("nameIndex"));

        // An edit replaces the whole device list: the switch's action for scene 3 goes, and the
        // curtain gets one.
        assertEquals(0, page.send("cmd_scene_edit", SCENE + "[{\"deviceSN\":\"" + CURTAIN + "\",\"commands\":[{\"status1\":\"open\"}]}]}").getInt("code"));
        assertNull(gateway.devices.get(SWITCH).actions.get(3));
        assertNotNull(gateway.devices.get(CURTAIN).actions.get(3));
        JSONObject scene = page.data("cmd_scene_getScene", "{\"sceneId\":3}").getJSONObject("scene");
        assertEquals(CURTAIN, scene.getJSONArray("deviceList").getJSONObject(0).getString("deviceSN"));

        assertEquals(0, page.send("cmd_scene_execute", "{\"sceneId\":3}").getInt("code"));
        // Running scene 3 applies the curtain's "open" command, leaving curtainStatus 1.
        assertEquals(1, gateway.devices.get(CURTAIN).curtainStatus);
        assertEquals(1, page.data("cmd_room_getSceneList", "{\"roomId\":201}").getJSONArray("sceneList").length());

        assertEquals(0, page.send("cmd_scene_delete", "{\"sceneId\":3}").getInt("code"));
        assertFalse(gateway.scenes.containsKey(3));
        // For a deleted scene the answer carries no "scene" key at all.
        assertFalse(page.data("cmd_scene_getScene", "{\"sceneId\":3}").has("scene"));
    }

    /**
     * A device moved out of a room leaves the room's scenes (checkRoomScene); deleting the room
     * deletes its scenes and clears the panel keys pointing at them.
     */
    @Test
    public void roomChangesCarryOverToItsScenes() throws Exception {
        pairedList();
        page.data("cmd_room_add", "{\"roomType\":2}");
        // Each device goes in its own one-device batch (total 1, cur 1).
        page.send("cmd_room_edit", "{\"isAdd\":true,\"total\":1,\"cur\":1,\"roomId\":201,\"deviceSN\":\"" + SWITCH + "\"}");
        page.send("cmd_room_edit", "{\"isAdd\":true,\"total\":1,\"cur\":1,\"roomId\":201,\"deviceSN\":\"" + CURTAIN + "\"}");
        page.send("cmd_scene_add", SCENE + "[{\"deviceSN\":\"" + SWITCH + "\",\"commands\":[{\"on\":true}]},{\"deviceSN\":\"" + CURTAIN + "\",\"commands\":[{\"status1\":\"close\"}]}]}");
        page.send("cmd_device_setScenePanel", "{\"device_sn\":\"" + PANEL + "\",\"deviceIdList\":[{\"keyIndex\":1,\"sceneId\":3}]}");

        // The curtain leaves room 201 while scene 3 still lists it. checkRoomScene then drops the
        // curtain's action but keeps the switch's.
        page.send("cmd_room_edit", "{\"isAdd\":false,\"total\":1,\"cur\":1,\"roomId\":201,\"deviceSN\":\"" + CURTAIN + "\"}");
        assertEquals(0, page.send("cmd_scene_checkRoomScene", "{\"roomId\":201}").getInt("code"));
        assertNull(gateway.devices.get(CURTAIN).actions.get(3));
        assertNotNull(gateway.devices.get(SWITCH).actions.get(3));

        // Deleting the room deletes its scene 3 and sets panel key 1, which pointed at it, back to
        // 0.
        assertEquals(0, page.send("cmd_room_delete", "{\"roomId\":201}").getInt("code"));
        assertFalse(gateway.scenes.containsKey(3));
        assertEquals(Integer.valueOf(0), gateway.devices.get(PANEL).keys.get(1));
        // No local scenes remain once room 201 and its scene are gone.
        assertEquals(0, page.data("cmd_scene_getList", "{\"local\":true}").getJSONArray("sceneList").length());
    }

    /** The scene list from the gateway rebuilds each scene's devices and commands in a new project. */
    @Test
    public void sceneListFromTheGatewayRebuildsItsDevices() throws Exception {
        pairedList();
        page.send("cmd_scene_add", SCENE + "[{\"deviceSN\":\"" + SWITCH + "\",\"commands\":[{\"on\":true},{\"on2\":false}]}]}");
        // Clearing the project makes the next pairedList build a new one, so the scene list below
        // must come from the gateway.
        InstallerApplication.setCurrentProject(null);
        pairedList();
        JSONArray scenes = page.data("cmd_scene_getList", "{\"local\":false}").getJSONArray("sceneList");
        // Index 2 is the added scene, after the two the gateway already held. Its commands come
        // back in their sent order.
        JSONObject device = scenes.getJSONObject(2).getJSONArray("deviceList").getJSONObject(0);
        assertEquals(SWITCH, device.getString("deviceSN"));
        assertEquals("[{\"on\":true},{\"on2\":false}]", device.getJSONArray("commands").toString());
    }

    /** A scene add, and an edit that takes a device out, are each answered once, under their own type. */
    @Test
    public void sceneAddAndEditAreAnsweredOnce() throws Exception {
        pairedList();
        // The test registers only here, so answered holds this test's responses alone.
        ActivityLifecycleHelper.register(this);
        page.send("cmd_scene_add", SCENE + "[{\"deviceSN\":\"" + SWITCH + "\",\"commands\":[{\"on\":true}]}]}");
        page.send("cmd_scene_edit", SCENE + "[{\"deviceSN\":\"" + CURTAIN + "\",\"commands\":[{\"status1\":\"open\"}]}]}");
        // Exactly two entries, in send order: neither request is answered twice or under the
        // other's type.
        assertEquals("[cmd_scene_add, cmd_scene_edit]", answered.toString());
    }

    /** A scene edit the gateway refuses fails as an edit (-1); a request it leaves unanswered times out (-1001). */
    @Test
    public void refusedAndUnansweredRequestsFail() throws Exception {
        pairedList();
        page.send("cmd_scene_add", SCENE + "[{\"deviceSN\":\"" + SWITCH + "\",\"commands\":[{\"on\":true}]}]}");
        // Removing scene 3 from the gateway makes it refuse the edit, which then fails with -1.
        gateway.scenes.remove(3);
        assertEquals(-1, page.send("cmd_scene_edit", SCENE + "[{\"deviceSN\":\"" + SWITCH + "\",\"commands\":[{\"on\":false}]}]}").getInt("code"));
        // No paired device has serial FFFFFF, so the request gets no reply and times out with
        // -1001.
        assertEquals(-1001, page.send("cmd_device_on_off", "{\"device_sn\":\"FFFFFF\",\"onOff\":true,\"channel\":1}").getInt("code"));
    }

    /** The dry run answers without frames, and its curtain control leaves the device in place. */
    @Test
    public void dryRunSendsNoFrame() throws Exception {
        pairedList();
        // With isDebug set, the command still answers 0.
        InstallerApplication.isDebug = true;
        assertEquals(0, page.send("cmd_device_curtainControl", "{\"deviceSN\":\"" + CURTAIN + "\",\"status\":1,\"value\":60}").getInt("code"));
        assertNotNull(InstallerApplication.getCurrentProject().getDevice(CURTAIN));
        // curtainValue stays 0, so the gateway never saw the curtain command.
        assertEquals(0, gateway.devices.get(CURTAIN).curtainValue);
    }
}
