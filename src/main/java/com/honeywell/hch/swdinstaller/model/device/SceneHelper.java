/*
 * Converts scene device commands between Gson JSON objects and hex strings for switch and curtain
 * devices. The build...Cmd methods pack a "commands" array into five hex bytes: byte 0 flags which
 * channels are present and byte 1 holds their states. The build...JsonCmd methods read such bytes
 * back into command objects. The ...ControlCmd pairs map one command object to a fixed code and a
 * data value. All methods are static and keep no state.
 */
package com.honeywell.hch.swdinstaller.model.device;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class SceneHelper {

    // first byte: mask of the channels in the command, second byte: their on/off states
    public static String buildSwitchCmd(JsonObject SDeviceJson) {
        // Bit 0x01 is always set in byte 0, and each channel adds its own bit. {"on":true} plus
        // {"on3":false} give 0x0b and 0x02, formatted as "0b02000000".
        byte cmdOp = 0x01;
        byte cmdSubOp = 0x00;
        JsonArray commands = SDeviceJson.getAsJsonArray("commands");
        for (int index = 0; index < commands.size(); index++) {
            // Only the first key found in each object counts, in the order on, on2, on3, on4;
            // objects with none of them are ignored.
            if (commands.get(index).getAsJsonObject().has("on")) {
                cmdOp |= 0x02;
                if (commands.get(index).getAsJsonObject().get("on").getAsBoolean())
                    cmdSubOp |= 0x02;
            } else if (commands.get(index).getAsJsonObject().has("on2")) {
                cmdOp |= 0x04;
                if (commands.get(index).getAsJsonObject().get("on2").getAsBoolean())
                    cmdSubOp |= 0x04;
            } else if (commands.get(index).getAsJsonObject().has("on3")) {
                cmdOp |= 0x08;
                if (commands.get(index).getAsJsonObject().get("on3").getAsBoolean())
                    cmdSubOp |= 0x08;
            } else if (commands.get(index).getAsJsonObject().has("on4")) {
                cmdOp |= 0x10;
                if (commands.get(index).getAsJsonObject().get("on4").getAsBoolean())
                    cmdSubOp |= 0x10;
            }
        }

        return String.format("%02x%02x%s%02x", cmdOp, cmdSubOp, "0000", 0);
    }

    public static String buildCurtainCmd(JsonObject SDeviceJson) {
        byte cmdOp = 0x01;
        byte cmdSubOp = 0x00;
        JsonArray commands = SDeviceJson.getAsJsonArray("commands");
        for (int index = 0; index < commands.size(); index++) {
            // Both status keys are checked in every object, and only "open" sets the state bit.
            // {"status2":"open"} gives "0504000000".
            if (commands.get(index).getAsJsonObject().has("status1")) {
                cmdOp |= 0x02;
                if (commands.get(index).getAsJsonObject().get("status1").getAsString().equals("open"))
                    cmdSubOp |= 0x02;
            }
            if (commands.get(index).getAsJsonObject().has("status2")) {
                cmdOp |= 0x04;
                if (commands.get(index).getAsJsonObject().get("status2").getAsString().equals("open"))
                    cmdSubOp |= 0x04;
            }
        }

        return String.format("%02x%02x000000", cmdOp, cmdSubOp);
    }

    public static JsonArray buildSwitchJsonCmd(byte[] cmdResp) {
        JsonArray SDeviceJsonCmd = new JsonArray();
        // Fewer than five bytes yields an empty array. Only bytes 0 and 1 are read, masked with
        // 0xFF, so "0b02000000" decodes to {"on":true} and {"on3":false}.
        if (cmdResp.length >= 5) {
            if (((cmdResp[0] & 0xFF) & 0x02) > 0) {
                int value = (cmdResp[1] & 0xFF) & 0x02;
                JsonObject json = new JsonObject();
                json.addProperty("on", (value > 0) ? true : false);
                SDeviceJsonCmd.add(json);
            }
            if (((cmdResp[0] & 0xFF) & 0x04) > 0) {
                int value = (cmdResp[1] & 0xFF) & 0x04;
                JsonObject json = new JsonObject();
                json.addProperty("on2", (value > 0) ? true : false);
                SDeviceJsonCmd.add(json);
            }
            if (((cmdResp[0] & 0xFF) & 0x08) > 0) {
                int value = (cmdResp[1] & 0xFF) & 0x08;
                JsonObject json = new JsonObject();
                json.addProperty("on3", (value > 0) ? true : false);
                SDeviceJsonCmd.add(json);
            }
            if (((cmdResp[0] & 0xFF) & 0x10) > 0) {
                int value = (cmdResp[1] & 0xFF) & 0x10;
                JsonObject json = new JsonObject();
                json.addProperty("on4", (value > 0) ? true : false);
                SDeviceJsonCmd.add(json);
            }
        }
        return SDeviceJsonCmd;
    }

    public static JsonArray buildCurtainJsonCmd(byte[] cmdResp) {
        JsonArray SDeviceJsonCmd = new JsonArray();
        if (cmdResp.length >= 5) {
            if (((cmdResp[0] & 0xFF) & 0x02) > 0) {
                JsonObject json = new JsonObject();
                // A flagged channel with its state bit clear decodes as "close", including one
                // encoded from any string other than "open".
                json.addProperty("status1", (((cmdResp[1] & 0xFF) & 0x02) > 0) ? "open" : "close");
                SDeviceJsonCmd.add(json);
            }
            if (((cmdResp[0] & 0xFF) & 0x04) > 0) {
                JsonObject json = new JsonObject();
                json.addProperty("status2", (((cmdResp[1] & 0xFF) & 0x04) > 0) ? "open" : "close");
                SDeviceJsonCmd.add(json);
            }
        }
        return SDeviceJsonCmd;
    }

    /**
     * Checks on, on2 and on3 in that order; an object with none of them gives an empty string.
     */
    public static String buildSwitchControlCmd(JsonObject commandJson) {
        String filterCmd = "";
        if (commandJson.has("on")) {
            filterCmd = "0220";
        } else if (commandJson.has("on2")) {
            filterCmd = "0221";
        } else if (commandJson.has("on3")) {
            filterCmd = "0222";
        }

        return filterCmd;
    }

    public static String buildSwitchControlCmdData(JsonObject commandJson) {
        String cmdVale = "";
        if (commandJson.has("on")) {
            cmdVale = commandJson.get("on").getAsBoolean() ? "01" : "00";
        } else if (commandJson.has("on2")) {
            cmdVale = commandJson.get("on2").getAsBoolean() ? "01" : "00";
        } else if (commandJson.has("on3")) {
            cmdVale = commandJson.get("on3").getAsBoolean() ? "01" : "00";
        }

        return cmdVale;
    }

    public static String buildCurtainControlCmd(JsonObject commandJson) {
        String filterCmd = "";
        if (commandJson.has("status1")) {
            filterCmd = "0234";
        } else if (commandJson.has("status2")) {
            filterCmd = "0235";
        }

        return filterCmd;
    }

    public static String buildCurtainControlCmdData(JsonObject commandJson) {
        String cmdVale = "";
        if (commandJson.has("status1")) {
            cmdVale = commandJson.get("status1").getAsString();
        } else if (commandJson.has("status2")) {
            cmdVale = commandJson.get("status2").getAsString();
        }

        // "open" gives "01", "close" gives "00", and any other value, including the empty string
        // when neither key is present, gives "02".
        return (cmdVale.equals("open")) ? "01" : ((cmdVale.equals("close")) ? "00" : "02");
    }
}
