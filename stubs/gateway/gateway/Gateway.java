package gateway;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Stand-in for the Wi-Fi 2.0 gateway (a device) that EnrollmentWifi20Client reaches at
 * 10.10.10.1:8883: a TLS server on 127.0.0.1 at a free port. start() points the app's settings
 * "gateway.host" / "gateway.port" at it.
 * <p>
 * It speaks the app's framing ("\r\n\r\n", a 2-byte big-endian length, the payload) and answers
 * the enrollment messages: a random challenge after the handshake, "response" checked against
 * SHA-256(random[0..15] + MAC + random[16..31]) with "verify" success or fail, "getsku" with
 * "putsku", "getssid" with pages of the routers the gateway sees (the phone's Wi-Fi scan, as both
 * are in the same room). Any other payload (the hex command frames) goes to GatewayTable, and
 * nothing is answered before the challenge is met. Like the real gateway, it is reachable only
 * while the phone is on its network, SWDGW1.
 * <p>
 * Key material (gateway.p12, password "gateway"): alias "device" holds CN=device_d0c5d3a41b2e
 * signed by the CA the app ships as assets/HoneywellProductPKI.PEM (a second CA is
 * HoneywellQAProductPKI.PEM); alias "rogue" is a self-signed certificate with the same CN. Made
 * with openssl req -x509 -newkey ec (P-256) for the CAs and the rogue, openssl x509 -req for the
 * device, and keytool -importkeystore.
 */
public final class Gateway {

    public static final String SSID = "SWDGW1";
    public static final String MAC = "d0c5d3a41b2e";
    public static final String SKU = "HAGGWA-433";
    static final int ROUTERS_PER_PAGE = 8;

    private static final char[] PASSWORD = "gateway".toCharArray();
    private static ServerSocket server;
    private static GatewayTable table;
    private static final List<Socket> connections = new ArrayList<>();
    private static volatile OutputStream current;
    /**
     * Set by tests: the payload the gateway answers the challenge response with in place of
     * "verify"; an empty one makes it close the connection instead. start() clears it.
     */
    public static volatile byte[] challengeAnswer;

    private Gateway() {
    }

    /**
     * Starts the gateway with its genuine certificate; returns the port.
     */
    public static int start() throws Exception {
        return start("device");
    }

    /**
     * Starts the gateway with the certificate of the given alias of gateway.p12 ("device" or
     * "rogue"), stopping one that runs; returns the port.
     */
    public static synchronized int start(String alias) throws Exception {
        stop();
        challengeAnswer = null;
        KeyStore all = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/gateway/gateway.p12")) {
            all.load(in, PASSWORD);
        }
        KeyStore one = KeyStore.getInstance("PKCS12");
        one.load(null, null);
        one.setKeyEntry(alias, all.getKey(alias, PASSWORD), PASSWORD, all.getCertificateChain(alias));
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(one, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        final ServerSocket socket = context.getServerSocketFactory().createServerSocket(0, 10, InetAddress.getLoopbackAddress());
        server = socket;
        table = new GatewayTable();
        System.setProperty("gateway.host", "127.0.0.1");
        System.setProperty("gateway.port", String.valueOf(socket.getLocalPort()));
        Thread acceptor = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    final Socket client = socket.accept();
                    synchronized (connections) {
                        connections.add(client);
                    }
                    new Thread(() -> serve((SSLSocket) client), "gateway-connection").start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "gateway");
        acceptor.setDaemon(true);
        acceptor.start();
        return socket.getLocalPort();
    }

    public static int port() {
        return server == null ? -1 : server.getLocalPort();
    }

    /**
     * Stops the gateway and ends its connections.
     */
    public static synchronized void stop() throws IOException {
        if (server != null) {
            server.close();
            server = null;
        }
        synchronized (connections) {
            for (Socket connection : connections) {
                connection.close();
            }
            connections.clear();
        }
    }

    /**
     * The device, room and scene table of the running gateway.
     */
    public static GatewayTable table() {
        return table;
    }

    /**
     * Sends a payload on the gateway's own initiative (a report) to the app's latest connection.
     */
    public static void send(byte[] payload) throws IOException {
        OutputStream out = current;
        if (out != null) {
            write(out, payload);
        }
    }

    private static void serve(SSLSocket socket) {
        try (Socket s = socket) {
            if (!phoneOnGatewayNetwork()) {
                return;
            }
            socket.startHandshake();
            OutputStream out = socket.getOutputStream();
            current = out;
            byte[] random = new byte[32];
            new SecureRandom().nextBytes(random);
            write(out, json("random", hex(random)));
            boolean verified = false;
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                byte[] head = new byte[4];
                in.readFully(head);
                if (!"\r\n\r\n".equals(new String(head, StandardCharsets.US_ASCII))) {
                    return;
                }
                byte[] payload = new byte[in.readUnsignedShort()];
                in.readFully(payload);
                if (payload.length > 0 && payload[0] == '{') {
                    JSONObject request = new JSONObject(new String(payload, StandardCharsets.UTF_8));
                    String type = request.getString("msgType");
                    if ("response".equals(type)) {
                        verified = expectedResponse(random).equals(request.getString("data"));
                        byte[] answer = challengeAnswer;
                        if (answer != null && answer.length == 0) {
                            return;
                        }
                        write(out, answer != null ? answer : json("verify", verified ? "success" : "fail"));
                    } else if (!verified) {
                        write(out, json("verify", "fail"));
                    } else if ("getsku".equals(type)) {
                        write(out, new JSONObject().put("msgType", "putsku").put("sku", SKU).toString().getBytes(StandardCharsets.UTF_8));
                    } else if ("getssid".equals(type)) {
                        for (byte[] page : routerPages()) {
                            write(out, page);
                        }
                    }
                } else if (verified) {
                    for (byte[] reply : table.handle(payload)) {
                        write(out, reply);
                    }
                }
            }
        } catch (Exception e) {
            // the app closed the connection
        }
    }

    /**
     * The app reaches 10.10.10.1 only through the gateway's own network.
     */
    private static boolean phoneOnGatewayNetwork() {
        WifiInfo info = wifiManager().getConnectionInfo();
        return info != null && String.valueOf(info.getSSID()).contains(SSID);
    }

    private static WifiManager wifiManager() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    static String expectedResponse(byte[] random) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(random, 0, 16);
        digest.update(MAC.getBytes(StandardCharsets.US_ASCII));
        digest.update(random, 16, 16);
        return hex(digest.digest());
    }

    /**
     * The routers in reach (all scanned networks but the gateway's own), ROUTERS_PER_PAGE a page:
     * {"msgType":"putssid","data":{"total_group_num":n,"part_group_num":k,"list":[{"ssid","scrty_type"}]}}.
     */
    private static List<byte[]> routerPages() throws Exception {
        JSONArray routers = new JSONArray();
        for (ScanResult scan : wifiManager().getScanResults()) {
            if (!SSID.equals(scan.SSID)) {
                routers.put(new JSONObject().put("ssid", scan.SSID).put("scrty_type", securityType(scan.capabilities)));
            }
        }
        int total = Math.max(1, (routers.length() + ROUTERS_PER_PAGE - 1) / ROUTERS_PER_PAGE);
        List<byte[]> pages = new ArrayList<>();
        for (int part = 1; part <= total; part++) {
            JSONArray list = new JSONArray();
            for (int i = (part - 1) * ROUTERS_PER_PAGE; i < Math.min(routers.length(), part * ROUTERS_PER_PAGE); i++) {
                list.put(routers.get(i));
            }
            JSONObject data = new JSONObject().put("total_group_num", total).put("part_group_num", part).put("list", list);
            pages.add(new JSONObject().put("msgType", "putssid").put("data", data).toString().getBytes(StandardCharsets.UTF_8));
        }
        return pages;
    }

    /**
     * The app's security codes: 0 none, 1 WEP, 2/3 WPA TKIP/AES, 4/5 WPA2 TKIP/AES, 6 WPA2 mixed.
     */
    private static int securityType(String capabilities) {
        String c = capabilities == null ? "" : capabilities;
        if (c.contains("WEP")) {
            return 1;
        } else if (c.contains("WPA2") && c.contains("CCMP") && c.contains("TKIP")) {
            return 6;
        } else if (c.contains("WPA2")) {
            return c.contains("TKIP") ? 4 : 5;
        } else if (c.contains("WPA")) {
            return c.contains("TKIP") ? 2 : 3;
        }
        return 0;
    }

    private static byte[] json(String msgType, String data) throws Exception {
        return new JSONObject().put("msgType", msgType).put("data", data).toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * One frame in one write, so that the app reads it in one go.
     */
    private static void write(OutputStream out, byte[] payload) throws IOException {
        byte[] frame = new byte[6 + payload.length];
        System.arraycopy("\r\n\r\n".getBytes(StandardCharsets.US_ASCII), 0, frame, 0, 4);
        frame[4] = (byte) (payload.length >> 8);
        frame[5] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, 6, payload.length);
        synchronized (out) {
            out.write(frame);
            out.flush();
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
