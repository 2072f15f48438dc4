package broadlink;

import cn.com.broadlink.smarthome.BLSmartHomeAPI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.security.SecureRandom;

/**
 * Stand-in for the Broadlink device SDK's native library (libBLSmartHomeAPI), a device SDK that
 * cannot be had here: a Robolectric shadow of BLSmartHomeAPI that skips loading the library and
 * answers its seven natives as one Broadlink device would, with the JSON that the Java side
 * parses. The device sees the networks in NETWORKS. Given one of them with its password and
 * security type (by AP config or smart config) it joins it, and a LAN probe then finds it until it
 * is paired; an SSID that it does not see is refused, and a wrong password or type is taken but
 * the device never joins, so no probe finds it. Registered in src/test/resources/robolectric.properties,
 * so the tests and the start command use it.
 */
@Implements(BLSmartHomeAPI.class)
public class ShadowBLSmartHomeAPI {

    /** The networks around the device: SSID, security type code (0 open ... 4 WPA2 mixed), password. */
    static final String[][] NETWORKS = {
            {"HomeNet", "4", "home1234"},
            {"Office-2G", "3", "office5678"},
            {"Cafe", "0", ""},
    };

    /** The device's MAC and type; its did and pid are built from them as the SDK lays them out. */
    private static final String MAC = "b4:43:0d:5a:21:7c";
    private static final String TYPE_LE = "3727";
    private static final String DID = "0000" + TYPE_LE + MAC.replace(":", "") + "000000000000";
    private static final String PID = "000000000000000000000000" + TYPE_LE + "0000";
    private static final String LAN_ADDR = "192.168.1.124";

    private static volatile String joinedSsid;
    private static volatile boolean newConfig;
    private static volatile boolean easyConfigCancelled;
    private static int nextTerminalId = 1;
    /** Set by tests: the device gives no reply to AP config or pairing, so those natives return "". */
    public static volatile boolean silent;

    @Resetter
    public static void reset() {
        joinedSsid = null;
        newConfig = false;
        easyConfigCancelled = false;
        nextTerminalId = 1;
        silent = false;
    }

    /** There is no native library to load. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    /** The phone's installation id and model: the device needs neither. */
    @Implementation
    protected static void sdk_variable_init(String args, String productModel) {
    }

    /** Smart config: the device listens for the network's SSID and password until the timeout (s). */
    @Implementation
    protected String bl_easyconfig(String args) throws JSONException, InterruptedException {
        JSONObject param = new JSONObject(args);
        easyConfigCancelled = false;
        String[] network = find(param.optString("ssid"));
        if (network != null && join(network, network[1], param.optString("password"))) {
            return reply(0, "success").put("devaddr", LAN_ADDR).toString();
        }
        long end = System.currentTimeMillis() + param.optInt("timeout", 60) * 1000L;
        while (!easyConfigCancelled && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        return reply(easyConfigCancelled ? -2 : -1, easyConfigCancelled ? "cancelled" : "timeout").toString();
    }

    @Implementation
    protected String bl_easyconfig_cancel(String args) throws JSONException {
        easyConfigCancelled = true;
        return reply(0, "success").toString();
    }

    /** The networks that the device in AP mode sees. */
    @Implementation
    protected String bl_apconfig_query(String args) throws JSONException {
        JSONArray list = new JSONArray();
        for (String[] network : NETWORKS) {
            list.put(new JSONObject().put("ssid", network[0]).put("type", Integer.parseInt(network[1])));
        }
        return reply(0, "success").put("list", list).toString();
    }

    /** AP config with the APInfo object: ssid, password, type. */
    @Implementation
    protected String bl_apconfig(String args) throws JSONException {
        if (silent) {
            return "";
        }
        JSONObject info = new JSONObject(args);
        String[] network = find(info.optString("ssid"));
        if (network == null) {
            return reply(-3, "ssid not found").toString();
        }
        join(network, String.valueOf(info.optInt("type")), info.optString("password"));
        JSONObject device = new JSONObject().put("did", DID).put("pid", PID).put("mac", MAC);
        return reply(0, "success").put("devicePairedInfo", device).toString();
    }

    /** The device is on the LAN once it has joined a network. */
    @Implementation
    protected String bl_device_probe(String args) throws JSONException {
        JSONArray list = new JSONArray();
        if (joinedSsid != null) {
            list.put(new JSONObject().put("did", DID).put("pid", PID).put("mac", MAC)
                    .put("lanaddr", LAN_ADDR + "@80").put("newconfig", newConfig));
        }
        return reply(0, "success").put("list", list).toString();
    }

    /** Pairs with the device on the LAN: a terminal id and a fresh 16-byte key. */
    @Implementation
    protected String bl_device_pair(String args, String timeoutinfo) throws JSONException {
        if (silent) {
            return "";
        }
        JSONObject device = new JSONObject(args);
        if (joinedSsid == null || !DID.equals(device.optString("did"))) {
            return reply(-4, "device not found").toString();
        }
        byte[] key = new byte[16];
        new SecureRandom().nextBytes(key);
        StringBuilder hex = new StringBuilder();
        for (byte b : key) {
            hex.append(String.format("%02x", b));
        }
        newConfig = false;
        return reply(0, "success").put("id", nextTerminalId++).put("key", hex.toString()).toString();
    }

    private static String[] find(String ssid) {
        for (String[] network : NETWORKS) {
            if (network[0].equals(ssid)) {
                return network;
            }
        }
        return null;
    }

    /** The router lets the device in only with its security type and, unless open, its password. */
    private static boolean join(String[] network, String type, String password) {
        boolean ok = network[1].equals(type) && ("0".equals(type) || network[2].equals(password));
        joinedSsid = ok ? network[0] : null;
        newConfig = ok;
        return ok;
    }

    private static JSONObject reply(int status, String msg) throws JSONException {
        return new JSONObject().put("status", status).put("msg", msg);
    }
}
