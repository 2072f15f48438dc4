/*
 * Tests the template flow around TemplateHelper. setUp saves a three-device project as "Bedroom",
 * clears the current project, and loads the template back so it becomes current. Tests then send
 * cmd_template_* commands through a PageSession. They check the current project alongside the
 * gateway table from Gateway.table(), which is where successful replaces write.
 */
package com.honeywell.hch.swdinstaller.framework.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.annimon.stream.Stream;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.honeywell.hch.swdinstaller.InstallerApplication;
import com.honeywell.hch.swdinstaller.model.device.DeviceModel;
import com.honeywell.hch.swdinstaller.model.device.ProjectModel;
import com.honeywell.hch.swdinstaller.model.device.SceneConfigModel;
import com.honeywell.hch.swdinstaller.model.device.ScenesModel;
import com.honeywell.hch.swdinstaller.ui.enroll.manager.ap.EnrollmentWifi20Client;
import com.honeywell.mobile.platform.base.util.FileUtils;
import com.honeywell.platform.core.PageSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import gateway.Gateway;
import gateway.GatewayTable;

@RunWith(RobolectricTestRunner.class)
public class TemplateHelperTest {

    /**
     * Carries every command; closed in tearDown.
     */
    private PageSession page;
    /**
     * Looked up by real SN to see what a replace wrote.
     */
    private GatewayTable gateway;

    @Before
    public void setUp() throws Exception {
        page = new PageSession();
        gateway = Gateway.table();
        // a bedroom with a 2-gang switch, a curtain and a scene panel, and scene 3 with the first two
        ProjectModel project = new ProjectModel();
        DeviceModel curtain = new DeviceModel("a2", "0105", 2, 1, 20, 0, true);
        curtain.setOpenCloseTime(30);
        DeviceModel panel = new DeviceModel("a3", "0111", 2, 1, 0, 0, true);
        panel.getSceneConfigList().add(new SceneConfigModel(1, 3));
        // After loading, these devices are addressed as "0", "1" and "2" in the order added, as
        // the replace calls and the scene member check below show.
        project.addDevice(new DeviceModel("a1", "0103", 2, 1, 3, 1, true));
        project.addDevice(curtain);
        project.addDevice(panel);
        ScenesModel scene = new ScenesModel(1, 2, 1, 1, 1, 3, 1);
        scene.getDeviceList().add(member("a1", "[{\"on\":true},{\"on2\":true}]"));
        scene.getDeviceList().add(member("a2", "[{\"status1\":\"open\"}]"));
        project.addScene(scene);
        TemplateHelper.saveTemplate("Bedroom", project);
        // Cleared so that loadTemplate alone sets the current project.
        InstallerApplication.setCurrentProject(null);
        TemplateHelper.loadTemplate("Bedroom");
        page.data("cmd_device_getPairedList", "{}");
    }

    @After
    public void tearDown() throws Exception {
        page.close();
    }

    private static JsonObject member(String sn, String commands) {
        JsonObject member = new JsonObject();
        member.addProperty("deviceSN", sn);
        member.add("commands", new JsonParser().parse(commands));
        return member;
    }

    private int replace(String templateSn, String realSn) throws Exception {
        // Returns the reply's "code"; 0 means success.
        return page.send("cmd_template_replace", "{\"templateDeviceSN\":\"" + templateSn + "\",\"realDeviceSN\":\"" + realSn + "\"}").getInt("code");
    }

    /** J17: each replace renames a paired device and fills its room, scene, curtain time and panel keys. */
    @Test
    public void replaceAppliesTheTemplateToTheGateway() throws Exception {
        assertEquals(0, replace("0", "000101"));
        // -1 while "1" and "2" are still unreplaced.
        assertEquals(-1, page.send("cmd_template_check_complete", "{}").getInt("code"));
        assertEquals(0, replace("1", "000102"));
        assertEquals(0, replace("2", "000103"));

        GatewayTable.Device light = gateway.devices.get("000101");
        assertEquals(3, light.nameType);
        assertEquals(2, light.roomType);
        // Scene 3's action for the device, compared byte for byte as stored.
        assertArrayEquals(new byte[]{7, 6, 0, 0, 0}, light.actions.get(3));
        assertArrayEquals(new byte[]{3, 2, 0, 0, 0}, gateway.devices.get("000102").actions.get(3));
        assertEquals(30, gateway.devices.get("000102").openCloseTime);
        assertEquals(Integer.valueOf(3), gateway.devices.get("000103").keys.get(1));
        assertEquals(1, gateway.scenes.get(3).roomIndex);
        ProjectModel project = InstallerApplication.getCurrentProject();
        assertEquals(3, project.getDeviceList().size());
        // Room 201 holds all three devices under their real SNs.
        assertEquals(3, project.getRoom(201).getDeviceSN().size());
        // Scene member 1 was "1" in the template and now names its real device.
        assertEquals("000102", project.getScene(3).getDeviceList().get(1).get("deviceSN").getAsString());
    }

    /** Nothing replaced yet: not matched. A replace that fails leaves the scene member for the retry. */
    @Test
    public void unfinishedOrFailedReplaceKeepsTheTemplate() throws Exception {
        assertFalse(TemplateHelper.isTemplateMatched());
        // With the scene marked not local and the enrollment client disconnected, the replace
        // reports a non-zero code.
        InstallerApplication.getCurrentProject().getScene(3).setLocal(false);
        EnrollmentWifi20Client.getInstance().disconnect();
        assertNotEquals(0, replace("0", "000101"));
        // The first scene member still names template SN "0", so the replace can be retried.
        assertEquals("0", InstallerApplication.getCurrentProject().getScene(3).getDeviceList().get(0).get("deviceSN").getAsString());
    }

    /** A paired device saved beside kept template devices gets an SN that none of them holds. */
    @Test
    public void savedDevicesKeepDistinctSerials() throws Exception {
        assertEquals(0, replace("0", "000101"));
        ProjectModel project = InstallerApplication.getCurrentProject();
        TemplateHelper.saveTemplate("Bedroom 2", project);
        // The number of distinct SNs equals the device count only if no two devices share one.
        assertEquals(project.getDeviceList().size(), Stream.of(project.getDeviceList()).map(DeviceModel::getDeviceSN).distinct().count());
    }

    /** The dry run replaces in the project only: no frame reaches the gateway. */
    @Test
    public void dryRunReplacesWithoutFrames() throws Exception {
        InstallerApplication.isDebug = true;
        assertEquals(0, replace("0", "000101"));
        assertTrue(InstallerApplication.getCurrentProject().getRoom(201).getDeviceSN().contains("000101"));
        assertNull(InstallerApplication.getCurrentProject().getDevice("0"));
        // The gateway is untouched: no room is set and scene 3 is not created.
        assertEquals(0, gateway.devices.get("000101").roomType);
        assertFalse(gateway.scenes.containsKey(3));
    }

    /** J17: a template device is dropped, the file renamed, then deleted. */
    @Test
    public void renameThenDeleteChangeTheFiles() throws Exception {
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "template");
        page.send("cmd_template_delete_device", "{\"deviceSN\":\"2\"}");
        assertNull(InstallerApplication.getCurrentProject().getDevice("2"));
        page.send("cmd_template_rename", "{\"templateName\":\"Bedroom B\"}");
        assertFalse(new File(folder, "Bedroom").exists());
        // The renamed file also carries the new projectName inside.
        assertTrue(FileUtils.readTextFile(new File(folder, "Bedroom B")).contains("\"projectName\":\"Bedroom B\""));
        page.send("cmd_template_delete", "{}");
        // "Bedroom" was the only template, so nothing is left after the delete.
        assertEquals(0, TemplateHelper.listTemplates().size());
    }
}
