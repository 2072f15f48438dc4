/*
 * Stores installer projects as JSON template files under the app's files directory and replays a
 * loaded template onto real devices. loadTemplate parses a file into the static currentProject and
 * appends its rooms, scenes and devices to the app's current project, so both projects hold the
 * same element objects. replaceDevice maps one template device onto a real one: it records the
 * pair in snMap, queues device commands and runs them through the single shared instance. That
 * instance sends one command at a time over EnrollmentWifi20Client and applies each command's
 * model change when its reply arrives. isTemplateMatched and hasUnsavedChanges compare the
 * template with the app project, and reset clears the static state.
 */
package com.honeywell.hch.swdinstaller.framework.helper;

import com.annimon.stream.Stream;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.honeywell.hch.swdinstaller.InstallerApplication;
import com.honeywell.hch.swdinstaller.model.device.DeviceHelper;
import com.honeywell.hch.swdinstaller.model.device.DeviceModel;
import com.honeywell.hch.swdinstaller.model.device.DeviceType;
import com.honeywell.hch.swdinstaller.model.device.ProjectModel;
import com.honeywell.hch.swdinstaller.model.device.RoomModel;
import com.honeywell.hch.swdinstaller.model.device.SceneConfigModel;
import com.honeywell.hch.swdinstaller.model.device.SceneHelper;
import com.honeywell.hch.swdinstaller.model.device.ScenesModel;
import com.honeywell.hch.swdinstaller.model.template.TemplateCmdOperater;
import com.honeywell.hch.swdinstaller.ui.enroll.manager.ap.EnrollmentWifi20Client;
import com.honeywell.hch.swdinstaller.ui.enroll.manager.presenter.callback.ResultListener;
import com.honeywell.hch.swdinstaller.ui.main.TemplateFragment;
import com.honeywell.mobile.platform.base.LibApplication;
import com.honeywell.mobile.platform.base.event.ActivityLifecycleHelper;
import com.honeywell.mobile.platform.base.util.AppLogger;
import com.honeywell.mobile.platform.base.util.FileUtils;
import com.honeywell.mobile.platform.base.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class TemplateHelper
{
    /**
     * Set by startQueue from EnrollmentWifi20Client.getInstance() and used by sendCommand for
     * every request.
     */
    private EnrollmentWifi20Client client;

    /**
     * Callback of the queue run in progress; each startQueue call replaces it.
     */
    private TemplateCallback callback;

    /**
     * Result of a replaceDevice run: onSuccess after every queued command has been answered (or at
     * once in debug mode), onFailure on the first failed or timed-out command.
     */
    public interface TemplateCallback
    {
        void onSuccess();

        void onFailure();
    }

    /**
     * Commands not yet sent; sendCommand takes the next head after each reply. The shared instance
     * holds only one queue, so a new startQueue before the previous run ends replaces that run's
     * queue and callback.
     */
    LinkedList<TemplateCmdOperater> cmdQueue;

    /**
     * Template loaded last by loadTemplate; renameTemplate, removeDeviceFromTemplate,
     * isTemplateMatched and hasUnsavedChanges read it, and reset clears it. Its lists are separate
     * objects from the app project's lists, but the merged elements are shared.
     */
    private static ProjectModel currentProject;

    /**
     * Template SN mapped to the real SN that replaced it. replaceDevice fills it even when the
     * commands later fail, and removeDeviceFromTemplate removes entries; isTemplateMatched needs
     * one entry per template device.
     */
    private static HashMap<String,String> snMap;

    /**
     * The one instance that runs command queues; replaceDevice reaches startQueue through it.
     */
    private final static TemplateHelper instance = new TemplateHelper();

    /**
     * Rewrites the given project in place into template form, then writes it as JSON. Non-template
     * devices take their list index (or the next free one) as SN, scenes with id 1 and 2 are
     * dropped, and devices that no kept scene or typed room refers to are dropped.
     */
    public static void saveTemplate(String fileName, ProjectModel project)
    {
        File parent = new File(LibApplication.getContext().getFilesDir(), "template");
        // Templates live as files under filesDir/template; mkdirs creates the folder on the first
        // save.
        if (!parent.exists())
        {
            parent.mkdirs();
        }
        // The stored project name equals the file name, which renameTemplate relies on to locate
        // the file again.
        project.setProjectName(fileName);
        for (int i = 0; i < project.getDeviceList().size(); i++)
        {
            DeviceModel device = project.getDeviceList().get(i);
            // Devices already in template form keep their SN, and those SNs are what the index
            // probe below must avoid.
            if (device.isTemplate())
            {
                continue;
            }
            // A kept template device may already hold this index as its SN; the next free index
            // is taken instead.
            int index = i;
            // E.g. a device at position 1 while a template device already has SN "1":
            // getDevice("1") finds it, index becomes 2, and if "2" is free the device takes SN
            // "2".
            while (project.getDevice("" + index) != null)
            {
                index++;
            }
            device.setTemplate(true);
            device.setOnline(true);
            // A missing name is rebuilt from the device's name type and name index.
            if (device.getDeviceName() == null)
            {
                device.setDeviceName(DeviceType.getDeviceNameByType(device.getNameType(), device.getNameIndex()));
            }
            // The device's own scene info is emptied; scene membership is kept only in the scene
            // lists below.
            device.setDeviceSceneInfoList(new ArrayList<>());
            for (ScenesModel sceneModel : project.getSceneList())
            {
                for (JsonObject sceneDevice : sceneModel.getDeviceList())
                {
                    // Matching uses the device's old SN, so this must run before setDeviceSN at
                    // the end of the loop.
                    if (sceneDevice.get("deviceSN").getAsString().equals(device.getDeviceSN()))
                    {

                        sceneDevice.remove("deviceSN");
                        // Stored as a JSON number; getAsString later yields the same digits, e.g.
                        // 2 gives "2", so the SN set built below matches the string SN "2".
                        sceneDevice.addProperty("deviceSN", Integer.valueOf(index));
                    }
                }
            }

            // Rooms are keyed by type * 100 + index, e.g. type 1 index 3 is room 103, the same id
            // written to every room further down. The device's room must exist; its SN list swaps
            // the old SN for the new index.
            RoomModel roomModel = project.getRoom(device.getRoomIndex() + device.getRoomType() * 100);
            roomModel.getDeviceSN().remove(device.getDeviceSN());
            roomModel.getDeviceSN().add("" + (index));
            device.setDeviceSN("" + (index));
        }
        // Only scenes with id above 2 survive; hasUnsavedChanges uses the same threshold.
        project.setSceneList((ArrayList<ScenesModel>) Stream.of(project.getSceneList()).filter(scenesModel -> scenesModel.getSceneId() > 2).toList());

        // SNs still referenced after the rewrite: members of kept scenes plus members of
        // non-default rooms.
        HashSet<String> deviceSN = new HashSet<>();
        for (ScenesModel sceneModel : project.getSceneList())
        {
            for (JsonObject sceneDevice : sceneModel.getDeviceList())
            {
                deviceSN.add(sceneDevice.get("deviceSN").getAsString());
            }
        }

        for (RoomModel roomModel : project.getRoomList())
        {
            // Default-type rooms add no SNs, so a device referenced only by such a room is
            // dropped.
            if (roomModel.getRoomType() == RoomModel.ROOM_TYPE_DEFAULT)
            {
                continue;
            }
            deviceSN.addAll(roomModel.getDeviceSN());
        }

        project.setDeviceList((ArrayList<DeviceModel>) Stream.of(project.getDeviceList()).filter(deviceModel -> deviceSN.contains(deviceModel.getDeviceSN())).toList());

        for (RoomModel roomModel : project.getRoomList())
        {
            // Each room keeps only SNs in the set, so default rooms lose the members whose devices
            // were dropped above.
            roomModel.setDeviceSN((ArrayList<String>) Stream.of(roomModel.getDeviceSN()).filter(SetContainsPredicate.forSet(deviceSN)).toList());
            // Room id is rebuilt from type and index, e.g. type 2 index 5 gives 205.
            roomModel.setRoomId(roomModel.getRoomType() * 100 + roomModel.getRoomIndex());
            roomModel.setRoomName(RoomModel.buildRoomName(roomModel.getRoomType(), roomModel.getRoomIndex()));
            // replaceDevice clears this local flag on the rooms and scenes it sends, and
            // hasUnsavedChanges counts only rooms and scenes with it cleared.
            roomModel.setIsLocal(true);
        }

        for (ScenesModel scenesModel : project.getSceneList())
        {
            scenesModel.setLocal(true);
        }

        // The whole rewritten project is serialized with Gson into a file named after the
        // template, replacing any template of the same name.
        FileUtils.writeString(new File(parent, fileName), new Gson().toJson(project));


        ActivityLifecycleHelper.post(new TemplateFragment.DeleteTemplateEvent());
    }


    public static void deleteTemplate(String filename)
    {
        File parent = new File(LibApplication.getContext().getFilesDir(), "template");
        // File.delete reports failure, e.g. a missing file, only through its ignored return value,
        // so nothing is thrown.
        new File(parent, filename).delete();
    }

    /**
     * Writes the new name into the old file first, then renames the file so that the stored name
     * matches the file name. The app's project takes the name too, so cmd_template_delete finds the
     * renamed file.
     */
    public static void renameTemplate(String newName)
    {
        File parent = new File(LibApplication.getContext().getFilesDir(), "template");
        // Needs a template loaded by loadTemplate. The old path is resolved before the name
        // changes, because it is built from the current name.
        File oldFile = new File(parent, currentProject.getProjectName());
        currentProject.setProjectName(newName);
        InstallerApplication.getCurrentProject().setProjectName(newName);

        FileUtils.writeString(oldFile, new Gson().toJson(currentProject));

        FileUtils.rename(oldFile, newName);

    }

    /**
     * Parses the named file into currentProject, appends its content to the app's current project
     * and returns the parsed object; loading again appends again rather than replacing.
     */
    public static ProjectModel loadTemplate(String filename)
    {
        File parent = new File(LibApplication.getContext().getFilesDir(), "template");
        String content = FileUtils.readTextFile(new File(parent, filename));
        currentProject = new Gson().fromJson(content, ProjectModel.class);

        mergeTemplate();

        return currentProject;
    }

    public static List<File> listTemplates()
    {
        // One file per saved template; the listing comes from FileUtils.listFiles on the template
        // folder.
        return FileUtils.listFiles(new File(LibApplication.getContext().getFilesDir(), "template"));
    }

    /**
     * Moves template device oldSN onto real device newSN, both looked up in the app's current
     * project. Commands are queued as rename, room, scenes, then curtain time or scene panel
     * config; the rename is always queued, so the queue is never empty.
     */
    public static void replaceDevice(String oldSN, String newSN,TemplateCallback callback)
    {
        LinkedList<TemplateCmdOperater> cmdQueue = new LinkedList<>();

        if (snMap == null)
        {
            snMap = new HashMap<>();
        }
        // Recorded before any command runs, so the pair stays even if the queue later fails.
        snMap.put(oldSN, newSN);

        DeviceModel oldDevice = null;
        DeviceModel newDevice = null;

        // One pass over the app project's devices finds both devices by SN.
        for (DeviceModel deviceModel : InstallerApplication.getCurrentProject().getDeviceList())
        {
            if (deviceModel.getDeviceSN().equals(oldSN))
            {
                oldDevice = deviceModel;
            } else if (deviceModel.getDeviceSN().equals(newSN))
            {
                newDevice = deviceModel;
            }
        }


        //rename
        String renameHex = StringUtils.toHex(new byte[]{(byte) (oldDevice.getNameType() & 0xff), (byte) (oldDevice.getNameIndex() & 0xff)});
        // The old device's name type and index are masked to one byte each, e.g. 259 & 0xff = 3,
        // and sent to newSN so the real device takes the template name.
        String renameCmd = buildCmd(newSN, "0266", renameHex);

        AppLogger.logErrorMessage("TemplateHelper", "template : add rename cmd", null);

        // Copies the anonymous command classes can capture; oldDevice and newDevice are reassigned
        // in the loop above and so are not effectively final.
        DeviceModel finalNewDevice = newDevice;
        DeviceModel finalOldDevice = oldDevice;
        cmdQueue.add(new TemplateCmdOperater(renameCmd)
        {
            @Override
            public void doAfterComplete()
            {
                // Model changes wait until the device has replied to the rename.
                finalNewDevice.setNameIndex(finalOldDevice.getNameIndex());
                finalNewDevice.setNameType(finalOldDevice.getNameType());
            }
        });


        //set room
        for (RoomModel roomModel : InstallerApplication.getCurrentProject().getRoomList())
        {
            // Only rooms that list the old SN get a room command.
            if (!roomModel.getDeviceSN().contains(oldSN))
            {
                continue;
            }

            int roomType = roomModel.getRoomType();
            int roomIndex = roomModel.getRoomIndex();
            int deviceCount = 1;

            int cur = 1;

            String snHex = StringUtils.toHex(newSN.getBytes());

            // Cleared when the command is queued, not when it succeeds, so hasUnsavedChanges
            // counts this room as sent even if the command fails.
            roomModel.setIsLocal(false);
            // Payload is room type, room index, a count of 1 and a position of 1 as one byte each,
            // then the new SN's bytes in hex; e.g. type 1, index 3 gives 01030101 followed by the
            // SN hex. With no target SN, buildCmd fills zeros.
            String setRoomCmd = buildCmd(null, "0208", String.format("%02x%02x%02x%02x%s", roomType, roomIndex, deviceCount, cur, snHex));

            // Debug runs send nothing, so the SN swap is applied here at once.
            if(InstallerApplication.isDebug)
            {
                roomModel.getDeviceSN().remove(oldSN);
                roomModel.getDeviceSN().add(newSN);
            }

            AppLogger.logErrorMessage("TemplateHelper", "template : add set room cmd", null);

            cmdQueue.add(new TemplateCmdOperater(setRoomCmd)
            {
                @Override
                public void doAfterComplete()
                {
                    AppLogger.logInfo("TemplateHelper", "template: set room and name success", null);
                    roomModel.getDeviceSN().remove(oldSN);
                    roomModel.getDeviceSN().add(newSN);

                    finalNewDevice.setRoomType(finalOldDevice.getRoomType());
                    finalNewDevice.setRoomIndex(finalOldDevice.getRoomIndex());

                    // The new device also leaves the room with id 0 once it is placed in its
                    // template room.
                    InstallerApplication.getCurrentProject().getRoom(0).getDeviceSN().remove(newSN);
                }
            });
            // Only the first room holding oldSN gets a command.
            break;
        }

        for (ScenesModel sceneModel : InstallerApplication.getCurrentProject().getSceneList())
        {
            for (JsonObject sceneDevice : sceneModel.getDeviceList())
            {
                // Scenes are matched on the old device's SN; each scene yields commands for its
                // first matching member only, because both branches end with break.
                if (!sceneDevice.get("deviceSN").getAsString().equals(oldDevice.getDeviceSN()))
                {
                    continue;
                }
                int nameType = sceneModel.getNameType();
                int nameIndex = sceneModel.getNameIndex();
                int sceneNumber = sceneModel.getSceneId();
                int sceneType = sceneModel.getSceneType();
                int roomType = sceneModel.getRoomType();
                int roomIndex = sceneModel.getRoomIndex();

                // A local scene is sent whole with command 020A and marked sent; a scene already
                // sent is resent member by member with 020D.
                if (sceneModel.isLocal())
                {
                    int deviceCount = 1;
                    String snHex = StringUtils.toHex(newSN.getBytes());
                    int cur = 1;

                    // Seven one-byte fields; e.g. scene 5, type 1, name type 2, name index 1, room
                    // type 1, room index 3 give 05010102010103.
                    String baseHex = String.format("%02x%02x%02x%02x%02x%02x%02x", sceneNumber, deviceCount, sceneType, nameType, nameIndex, roomType, roomIndex);

                    sceneModel.setLocal(false);

                    // Finds the member holding oldSN again; this is skipped when newSN matched no
                    // device.
                    for (JsonObject sceneDeviceChild : sceneModel.getDeviceList())
                    {
                        if (finalNewDevice != null && sceneDeviceChild.get("deviceSN").getAsString().equals(oldSN))
                        {
                            String deviceJson = "";
                            // SceneHelper builds the per-device part with its switch or curtain
                            // builder, chosen by the new device's SKU.
                            if (DeviceHelper.isSwitch(finalNewDevice.getDeviceSKU()))
                            {
                                deviceJson = SceneHelper.buildSwitchCmd(sceneDeviceChild);
                            } else
                            {
                                deviceJson = SceneHelper.buildCurtainCmd(sceneDeviceChild);
                            }

                            // The member SN is rewritten as soon as the command is queued, and
                            // again when it completes.
                            sceneDeviceChild.addProperty("deviceSN", newSN);

                            // Count and position follow the base, then the new SN in hex and the
                            // device part: base + 0101 + SN hex + device part.
                            String hex = String.format("%s%02x%02x%s%s", baseHex, deviceCount, cur, snHex, deviceJson);
                            String cmd = buildCmd(null, "020A", hex);

                            AppLogger.logErrorMessage("TemplateHelper", "template : add create scene cmd", null);
                            AppLogger.logErrorMessage("TemplateHelper", "scene detail : " + new Gson().toJson(sceneModel), null);


                            cmdQueue.add(new TemplateCmdOperater(cmd)
                            {
                                @Override
                                public void doAfterComplete()
                                {
                                    sceneDeviceChild.addProperty("deviceSN", newSN);
                                    AppLogger.logInfo("TemplateHelper", "template: set scene " + sceneModel.getSceneId() + " success", null);
                                    AppLogger.logInfo("TemplateHelper", "scene detail: " + new Gson().toJson(sceneModel), null);
                                }
                            });
                            break;
                        }
                    }
                    // Leaves the member loop after the first match, so each scene is handled once.
                    break;
                } else
                {
                    int deviceCount = 1;
                    String baseHex = String.format("%02x%02x%02x%02x%02x", sceneNumber, deviceCount, sceneType, nameType, nameIndex);
                    // scene members that are already real (non-template) devices of the project
                    List<JsonObject> existingDevices = Stream.of(sceneModel.getDeviceList()).filter(member -> {
                        for (DeviceModel deviceModel : InstallerApplication.getCurrentProject().getDeviceList())
                        {
                            if (deviceModel.isTemplate())
                            {
                                continue;
                            }
                            if (deviceModel.getDeviceSN().equals(member.get("deviceSN").getAsString()))
                            {
                                return true;
                            }
                        }
                        return false;
                    }).toList();
                    // The total is the number of real members plus one for the new device; e.g.
                    // two real members give a total of 3.
                    deviceCount = existingDevices.size();

                    deviceCount = deviceCount + 1;

                    for (JsonObject sceneDeviceChild : sceneModel.getDeviceList())
                    {
                        // Only the member holding oldSN is sent here, and only when newSN matched
                        // a device.
                        if (finalNewDevice == null || !sceneDeviceChild.get("deviceSN").getAsString().equals(oldSN))
                            continue;

                        int cur = 1;

                        String deviceJson = "";
                        if (DeviceHelper.isSwitch(finalNewDevice.getDeviceSKU()))
                        {
                            deviceJson = SceneHelper.buildSwitchCmd(sceneDeviceChild);
                        } else
                        {
                            deviceJson = SceneHelper.buildCurtainCmd(sceneDeviceChild);
                        }

                        // The new device is always position 1 of that total; this base has five
                        // bytes and no room fields.
                        String hex = String.format("%s%02x%02x%s%s", baseHex, deviceCount, cur, StringUtils.toHex(newSN.getBytes()), deviceJson);
                        // Debug runs send nothing, so the member SN is rewritten at once.
                        if(InstallerApplication.isDebug)
                        {
                            sceneDeviceChild.addProperty("deviceSN", newSN);
                        }
                        String cmd = buildCmd(null, "020D", hex);

                        AppLogger.logErrorMessage("TemplateHelper", "template : add set scene cmd, total " + deviceCount + ", cur " + cur + ", device sn " + newSN, null);
                        AppLogger.logErrorMessage("TemplateHelper", "scene detail : " + new Gson().toJson(sceneModel), null);

                        cmdQueue.add(new TemplateCmdOperater(cmd)
                        {
                            @Override
                            public void doAfterComplete()
                            {
                                sceneDeviceChild.addProperty("deviceSN", newSN);
                                AppLogger.logInfo("TemplateHelper", "template: set scene " + sceneModel.getSceneId() + " success", null);
                                AppLogger.logInfo("TemplateHelper", "scene detail: " + new Gson().toJson(sceneModel), null);

                            }
                        });
                        break;
                    }

                    // Real members follow as positions 2 up to the total, e.g. with a total of 3
                    // they are sent as 2 and 3, each in its own 020D command.
                    int cur = 2;
                    for (JsonObject sceneDeviceChild : existingDevices)
                    {
                        // The filter above found a non-template device with this SN in the same
                        // project list.
                        DeviceModel deviceModel = InstallerApplication.getCurrentProject().getDevice(sceneDeviceChild.get("deviceSN").getAsString());
                        String deviceJson = "";
                        if (DeviceHelper.isSwitch(deviceModel.getDeviceSKU()))
                        {
                            deviceJson = SceneHelper.buildSwitchCmd(sceneDeviceChild);
                        } else
                        {
                            deviceJson = SceneHelper.buildCurtainCmd(sceneDeviceChild);
                        }
                        String hex = String.format("%s%02x%02x%s%s", baseHex, deviceCount, cur, StringUtils.toHex(deviceModel.getDeviceSN().getBytes()), deviceJson);

                        AppLogger.logErrorMessage("TemplateHelper", "template : add set scene cmd, total " + deviceCount + ", cur " + cur + ", device sn " + deviceModel.getDeviceSN(), null);
                        AppLogger.logErrorMessage("TemplateHelper", "scene detail : " + new Gson().toJson(sceneModel), null);

                        // Raised only after this member's payload is built, so the first real
                        // member is position 2.
                        cur = cur + 1;

                        String setSceneCmd = buildCmd(null, "020D", hex);

                        cmdQueue.add(new TemplateCmdOperater(setSceneCmd)
                        {
                            // Real members already hold their SN, so the model has nothing to
                            // update.
                            @Override
                            public void doAfterComplete()
                            {
                            }
                        });

                    }
                    break;
                }
            }

        }

        // At most one of these follows, chosen by the new device's SKU; each is skipped when the
        // old device has nothing to copy.
        if (newDevice != null && DeviceHelper.isCurtain(newDevice.getDeviceSKU()))
        {
            if (oldDevice.getOpenCloseTime() != 0)
            {
                // Open-close time is sent as one hex byte, e.g. 30 gives 1e; values above 255
                // produce more digits, e.g. 300 gives 12c.
                String openClose = buildCmd(newSN, "0231", String.format("%02x", oldDevice.getOpenCloseTime()));

                if(InstallerApplication.isDebug)
                {
                    newDevice.setOpenCloseTime(oldDevice.getOpenCloseTime());
                }

                cmdQueue.add(new TemplateCmdOperater(openClose)
                {
                    @Override
                    public void doAfterComplete()
                    {
                        AppLogger.logInfo("TemplateHelper", "template: set curtain open close time "+finalOldDevice.getOpenCloseTime()+" success", null);
                        finalNewDevice.setOpenCloseTime(finalOldDevice.getOpenCloseTime());
                    }
                });
            }
        } else if (newDevice != null && DeviceHelper.isScenePanel(newDevice.getDeviceSKU()))
        {
            if (oldDevice.getSceneConfigList().size() > 0)
            {
                String panelCmd = "";
                // Count of configs first, then an index and scene id byte pair for each; e.g.
                // configs (1,5) and (2,7) give 0201050207.
                panelCmd = panelCmd + String.format("%02x", oldDevice.getSceneConfigList().size());
                for (SceneConfigModel config : oldDevice.getSceneConfigList())
                {
                    panelCmd = panelCmd + String.format("%02x%02x", config.getIndex(), config.getSceneId());
                }
                String newPanelCmd = buildCmd(newSN, "0260", panelCmd);

                if(InstallerApplication.isDebug)
                {
                    newDevice.setSceneConfigList(oldDevice.getSceneConfigList());
                }

                cmdQueue.add(new TemplateCmdOperater(newPanelCmd)
                {
                    @Override
                    public void doAfterComplete()
                    {
                        finalNewDevice.setSceneConfigList(finalOldDevice.getSceneConfigList());
                        AppLogger.logInfo("TemplateHelper", "template: set scene panel action success", null);
                    }
                });
            }
        }

        // In debug mode nothing is sent: the old device is removed and success is reported at
        // once.
        if(InstallerApplication.isDebug)
        {
            InstallerApplication.getCurrentProject().getDeviceList().remove(oldDevice);
            callback.onSuccess();
            return;
        }

        // The shared instance runs the queue; a second call before this callback fires would
        // replace the running queue, so callers must wait for the result.
        instance.startQueue(cmdQueue, new TemplateCallback()
        {
            @Override
            public void onSuccess()
            {
                // The old device leaves the app project only after every command has been
                // answered; on failure it stays, while the model changes of commands already
                // answered remain.
                InstallerApplication.getCurrentProject().getDeviceList().remove(finalOldDevice);
                callback.onSuccess();
            }

            @Override
            public void onFailure()
            {
                callback.onFailure();
            }
        });
    }


    /**
     * Forgets the loaded template and the SN pairs; afterwards isTemplateMatched returns true and
     * hasUnsavedChanges reports true whenever any room with nonzero id or any scene above 2
     * exists.
     */
    public static void reset()
    {
        currentProject = null;
        snMap = null;
    }

    /**
     * Needs at least one command, since getFirst throws on an empty list. The head is sent and
     * removed, and the replies drive the rest through sendCommand.
     */
    public void startQueue(LinkedList<TemplateCmdOperater> cmdQueue,final TemplateCallback templateCallback)
    {
        this.cmdQueue = cmdQueue;
        this.client=EnrollmentWifi20Client.getInstance();
        this.callback=templateCallback;

        sendCommand(cmdQueue.getFirst());
        cmdQueue.pop();
    }


    /**
     * Sends one command and, on its reply, applies that command's model change and sends the next
     * head, so commands run strictly one after another. A failure or timeout ends the run through
     * onFailure; the unsent commands stay in cmdQueue and are not retried.
     */
    private void sendCommand(TemplateCmdOperater templateCmdOperater)
    {
        client.commonRequest(templateCmdOperater.getCmd(), new ResultListener()
        {
            @Override
            public void onReceive(String result)
            {
                // Any reply that reaches onReceive counts as done; result is not read.
                templateCmdOperater.doAfterComplete();
                if(cmdQueue.size()>0)
                {
                    sendCommand(cmdQueue.getFirst());
                    cmdQueue.pop();
                }else
                {
                    // The queue is drained, so the run's callback reports success.
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailed(String errorCode)
            {
                callback.onFailure();
            }

            @Override
            public void onTimeOut()
            {
                callback.onFailure();
            }
        });
    }

    // fixed header, target SN as hex (zeros when there is no target), command code, payload
    private static String buildCmd(String sn, String cmd, String body)
    {
        String target;
        // The target is the SN's bytes in hex, using the platform default charset of getBytes();
        // e.g. buildCmd(null, "0208", body) gives the header, twelve zeros, 0208 and then the
        // body.
        if (sn == null)
        {
            target = "000000000000";
        } else
        {
            target = StringUtils.toHex(sn.getBytes());
        }

        return "7C000000BC614E00" + target + cmd + body;
    }

    /**
     * Appends the template's rooms, scenes and devices to the app project and gives it the
     * template's name. addAll copies references, so each element is the same object in both
     * projects while the lists stay separate: edits to an element show in both projects, but a
     * removal from one list does not.
     */
    private static void mergeTemplate()
    {
        // Nothing is merged before a template has been loaded.
        if (currentProject == null)
        {
            return;
        }

        ProjectModel project = InstallerApplication.getCurrentProject();
        project.setProjectName(currentProject.getProjectName());
        project.getRoomList().addAll(currentProject.getRoomList());
        project.getSceneList().addAll(currentProject.getSceneList());
        project.getDeviceList().addAll(currentProject.getDeviceList());
    }

    /**
     * Drops one device from both projects, along with its snMap pair and its scene memberships;
     * needs a loaded template, because currentProject is used directly.
     */
    public static void removeDeviceFromTemplate(String sn)
    {
        currentProject.deleteDevice(sn);
        InstallerApplication.getCurrentProject().deleteDevice(sn);
        if (snMap != null && !snMap.isEmpty())
        {
            snMap.remove(sn);
        }

        // Iterator.remove lets whole scenes be dropped while the list is being walked.
        Iterator<ScenesModel> iterator = currentProject.getSceneList().iterator();
        while (iterator.hasNext())
        {
            ScenesModel scenesModel = iterator.next();
            // A scene whose only member is this device is removed entirely; larger scenes just
            // lose that member.
            if (scenesModel.getDeviceList().size() == 1)
            {
                JsonObject jsonObject = scenesModel.getDeviceList().get(0);
                if (jsonObject.get("deviceSN").getAsString().equals(sn))
                {
                    iterator.remove();
                }
            } else
            {
                for (JsonObject jsonObject : scenesModel.getDeviceList())
                {
                    if (jsonObject.get("deviceSN").getAsString().equals(sn))
                    {
                        scenesModel.getDeviceList().remove(jsonObject);
                        // break ends the for-each right after the removal, so the loop does not go
                        // on over a list it has just changed.
                        break;
                    }
                }
            }
        }
        // The app project is walked too. Shared scenes already edited above are seen in their new
        // state, e.g. a two-member scene cut to one member there no longer matches here.
        iterator = InstallerApplication.getCurrentProject().getSceneList().iterator();
        while (iterator.hasNext())
        {
            ScenesModel scenesModel = iterator.next();
            if (scenesModel.getDeviceList().size() == 1)
            {
                JsonObject jsonObject = scenesModel.getDeviceList().get(0);
                if (jsonObject.get("deviceSN").getAsString().equals(sn))
                {
                    iterator.remove();
                }
            } else
            {
                for (JsonObject jsonObject : scenesModel.getDeviceList())
                {
                    if (jsonObject.get("deviceSN").getAsString().equals(sn))
                    {

                        scenesModel.getDeviceList().remove(jsonObject);
                        break;

                    }
                }
            }
        }

    }

    public static boolean isTemplateMatched()
    {
        // With no template, or a template without devices, there is nothing to match.
        if (currentProject == null || currentProject.getDeviceList().isEmpty())
        {
            return true;
        }

        // Every template device needs a pair; e.g. a template of 3 devices with 2 replaced gives 3
        // != 2, so the result is false.
        if (snMap == null || currentProject.getDeviceList().size() != snMap.size())
        {
            return false;
        }

        for (Map.Entry<String, String> entry : snMap.entrySet())
        {
            String oldSN = entry.getKey();
            String newSN = entry.getValue();
            // The new device comes from the app project and the old one from the template, which
            // still holds it after replaceDevice removed it from the app project's separate list.
            DeviceModel newDevice = InstallerApplication.getCurrentProject().getDevice(newSN);
            DeviceModel oldDevice = currentProject.getDevice(oldSN);
            if (newDevice.getOpenCloseTime() != oldDevice.getOpenCloseTime())
            {
                return false;
            }
            if (newDevice.getSceneConfigList().size() != oldDevice.getSceneConfigList().size())
            {
                return false;
            }
            // The new device must list exactly two more scene infos than the old one, e.g. 1 old
            // entry requires 3.
            if (newDevice.getDeviceSceneInfoList().size() != oldDevice.getDeviceSceneInfoList().size() + 2)
            {
                return false;
            }
        }
        return true;
    }

    public static boolean hasUnsavedChanges()
    {
        // Rooms with id 0 and scenes 1 and 2 are ignored; if nothing else remains, there is
        // nothing to save.
        long roomCount = Stream.of(InstallerApplication.getCurrentProject().getRoomList()).filter(roomModel -> roomModel.getRoomId() != 0).count();
        long sceneCount = Stream.of(InstallerApplication.getCurrentProject().getSceneList()).filter(scenesModel -> scenesModel.getSceneId() > 2).count();

        if (roomCount == 0 && sceneCount == 0)
        {
            return false;
        }

        // Rooms or scenes without a loaded template always count as unsaved.
        if (currentProject == null)
        {
            return true;
        }

        // Unsaved while the number of sent (non-local) rooms differs from the template's room
        // count; e.g. 2 template rooms against 1 non-local room in the app project gives true.
        if (Stream.of(InstallerApplication.getCurrentProject().getRoomList()).filter(roomModel -> roomModel.isLocal() == false).count() != currentProject.getRoomList().size())
        {
            return true;
        }
        // The same count check for scenes above 2.
        if (Stream.of(InstallerApplication.getCurrentProject().getSceneList()).filter(scenesModel -> scenesModel.isLocal() == false && scenesModel.getSceneId() > 2).count() != currentProject.getSceneList().size())
        {
            return true;
        }
        return false;
    }

}
