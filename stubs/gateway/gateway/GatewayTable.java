package gateway;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Part of the gateway stand-in (see Gateway): the gateway's table of paired devices (their rooms,
 * names, switch states and per-scene actions), scenes and LED settings, and its answers to the hex
 * command frames that Wifi20DeviceManager and TemplateHelper send once the app is verified. Each
 * request is applied to the table and the replies are built from it.
 * <p>
 * handle gets a frame's payload without the outer "\r\n\r\n" + length: 7C 000000BC614E 00, a
 * 6-byte serial field (the device serial in ASCII, or zeros), the 2-byte command, its content. It
 * returns the payloads to send back, in order: the answer, then any report the gateway pushes (a
 * newly paired device, a device's new states). A reply payload is a 17-byte header, the command
 * and its data, so the app sees the command at bytes 23-24 and the data from byte 25. A request
 * naming a device or scene the gateway does not have is left unanswered.
 */
public class GatewayTable {

    /** One paired device, as the gateway keeps it. */
    public static class Device {
        public final String sn;
        public final int sku;
        public int roomType, roomIndex, nameType, nameIndex, openCloseTime, curtainStatus, curtainValue;
        public boolean online = true;
        public final boolean[] on = new boolean[4];
        /** Scene id to the 5 action bytes of this device in that scene. */
        public final Map<Integer, byte[]> actions = new TreeMap<>();
        /** Scene panel keys: key index to scene id. */
        public final Map<Integer, Integer> keys = new TreeMap<>();

        public Device(String sn, int sku) {
            this.sn = sn;
            this.sku = sku;
        }

        boolean isPanel() {
            return sku >= 0x0111 && sku <= 0x0115;
        }

        boolean isCurtain() {
            return sku == 0x0105;
        }

        /** Channels of a switch: SKU codes 0102, 0103 and 0104 have 1, 2 and 3. */
        int channels() {
            return sku >= 0x0102 && sku <= 0x0104 ? sku - 0x0101 : 0;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(String.format("%s sku %04x room %d/%d name %d/%d", sn, sku, roomType, roomIndex, nameType, nameIndex));
            if (channels() > 0) {
                sb.append(" on ").append(Arrays.toString(Arrays.copyOf(on, channels())));
            }
            if (isCurtain()) {
                sb.append(String.format(" curtain %d/%d time %d", curtainStatus, curtainValue, openCloseTime));
            }
            if (isPanel()) {
                sb.append(" keys ").append(keys);
            }
            for (Map.Entry<Integer, byte[]> e : actions.entrySet()) {
                sb.append(" scene ").append(e.getKey()).append('=').append(Gateway.hex(e.getValue()));
            }
            return sb.toString();
        }
    }

    /** One scene's header fields, as the 020A frame sets them. */
    public static class Scene {
        public int version, sceneType, nameType, nameIndex, roomType, roomIndex;
    }

    public final Map<String, Device> devices = new LinkedHashMap<>();
    /** Devices in pairing mode nearby: the next discovery pairs the first of them. */
    public final List<Device> unpaired = new ArrayList<>();
    public final Map<Integer, Scene> scenes = new TreeMap<>();
    public boolean discovering;
    public int switchLed, panelLed;
    private int seq;

    /**
     * A fresh gateway: a 2-gang switch, a curtain and a 4-key scene panel paired (in room 0, in no
     * scene), a 1-gang switch waiting to pair, and its two built-in scenes 1 and 2, which the app
     * leaves out of templates and so gives new scenes ids from 3.
     */
    public GatewayTable() {
        for (Device d : new Device[]{new Device("000101", 0x0103), new Device("000102", 0x0105), new Device("000103", 0x0111)}) {
            devices.put(d.sn, d);
        }
        unpaired.add(new Device("000104", 0x0102));
        for (int id = 1; id <= 2; id++) {
            Scene scene = new Scene();
            scene.version = 1;
            scene.nameIndex = id;
            scenes.put(id, scene);
        }
    }

    /**
     * Applies one request payload and returns the reply payloads, in the order the gateway sends
     * them (its answer first, then any report it pushes); an empty list leaves it unanswered.
     */
    public synchronized List<byte[]> handle(byte[] p) {
        List<byte[]> out = new ArrayList<>();
        if (p.length < 16 || (p[0] & 0xff) != 0x7C) {
            return out;
        }
        String target = allZero(p, 8, 6) ? null : ascii(p, 8);
        Device dev = target == null ? null : devices.get(target);
        int cmd = u16(p, 14);
        byte[] c = Arrays.copyOfRange(p, 16, p.length);
        if (target != null && dev == null) {
            log(cmd, "unknown device " + target + ", no answer");
            return out;
        }
        switch (cmd) {
            case 0x0103: // discovery on (01) / off (00)
                discovering = c.length > 0 && c[0] == 1;
                out.add(ack(cmd));
                if (discovering && !unpaired.isEmpty()) {
                    Device d = unpaired.remove(0);
                    devices.put(d.sn, d);
                    log(cmd, "paired " + d);
                    out.add(report(d));
                }
                break;
            case 0x010A: // paired list: an answer, then one page per device
                out.add(ack(cmd));
                int i = 0;
                for (Device d : devices.values()) {
                    out.add(listPage(d, devices.size(), ++i));
                }
                if (devices.isEmpty()) {
                    out.add(frame(0x010B, 0, 1, 0));
                }
                break;
            case 0x0102: // unbind: the device is reset and waits to pair again
                dev = contentDevice(c, 0);
                if (dev == null) {
                    return out;
                }
                devices.remove(dev.sn);
                dev.actions.clear();
                dev.keys.clear();
                dev.roomType = dev.roomIndex = dev.nameType = dev.nameIndex = 0;
                unpaired.add(dev);
                out.add(ack(cmd));
                break;
            case 0x0201: // blink test
                if (contentDevice(c, 0) == null) {
                    return out;
                }
                out.add(ack(cmd));
                break;
            case 0x0226: // status check: answers whether the device is online
                out.add(frame(cmd, dev.online ? 1 : 0));
                break;
            case 0x0220:
            case 0x0221:
            case 0x0222:
            case 0x0224: // on/off of channel 1 to 4, then the device reports its states
                dev.on[cmd == 0x0224 ? 3 : cmd - 0x0220] = c[0] == 1;
                out.add(ack(cmd));
                out.add(switchStates(dev));
                break;
            case 0x0234:
            case 0x0235: // curtain: status 1 (0234) or other (0235) with a value, then its report
                dev.curtainStatus = cmd == 0x0234 ? 1 : 0;
                dev.curtainValue = c[0] & 0xff;
                out.add(ack(cmd));
                out.add(frame(0x0257, 2, dev.curtainStatus, dev.curtainValue, dev.openCloseTime));
                break;
            case 0x0231:
                dev.openCloseTime = c[0] & 0xff;
                out.add(ack(cmd));
                break;
            case 0x0266: // name type and index
                dev.nameType = c[0] & 0xff;
                dev.nameIndex = c[1] & 0xff;
                out.add(ack(cmd));
                break;
            case 0x0260: // scene panel keys: a count, then key and scene pairs
                dev.keys.clear();
                for (int k = 0; k < (c[0] & 0xff); k++) {
                    dev.keys.put(c[1 + 2 * k] & 0xff, c[2 + 2 * k] & 0xff);
                }
                out.add(ack(cmd));
                break;
            case 0x0264:
            case 0x0265: // LED of the switches (0264) or the scene panels (0265)
                if (cmd == 0x0264) {
                    switchLed = c[0] & 0xff;
                } else {
                    panelLed = c[0] & 0xff;
                }
                out.add(ack(cmd));
                break;
            case 0x0267:
            case 0x0268:
                out.add(frame(cmd, 1, cmd == 0x0267 ? switchLed : panelLed));
                break;
            case 0x0208:
            case 0x0205: // device into room (type, index, total, position, serial) or back to room 0
                dev = contentDevice(c, 4);
                if (dev == null) {
                    return out;
                }
                dev.roomType = cmd == 0x0208 ? c[0] & 0xff : 0;
                dev.roomIndex = cmd == 0x0208 ? c[1] & 0xff : 0;
                out.add(ack(cmd));
                break;
            case 0x0207: // room deleted: its devices go back to room 0
                for (Device d : devices.values()) {
                    if (d.roomType == (c[0] & 0xff) && d.roomIndex == (c[1] & 0xff)) {
                        d.roomType = d.roomIndex = 0;
                    }
                }
                out.add(ack(cmd));
                break;
            case 0x020A: // scene add: 7 header bytes, total, position, serial, 5 action bytes
            case 0x020D: // scene edit: 5 header bytes (no room), total, position, serial, actions
            case 0x020F: { // device out of scene: as 020D, actions optional
                int head = cmd == 0x020A ? 7 : 5;
                dev = contentDevice(c, head + 2);
                if (dev == null) {
                    return out;
                }
                int id = c[0] & 0xff;
                Scene scene = scenes.get(id);
                if (cmd != 0x020A && scene == null) {
                    log(cmd, "unknown scene " + id + ", refused");
                    out.add(frame(cmd, 0));
                    return out;
                }
                if (scene == null) {
                    scene = new Scene();
                    scenes.put(id, scene);
                }
                scene.version = c[1] & 0xff;
                scene.sceneType = c[2] & 0xff;
                scene.nameType = c[3] & 0xff;
                scene.nameIndex = c[4] & 0xff;
                if (cmd == 0x020A) {
                    scene.roomType = c[5] & 0xff;
                    scene.roomIndex = c[6] & 0xff;
                }
                if (cmd == 0x020F) {
                    dev.actions.remove(id);
                } else {
                    dev.actions.put(id, Arrays.copyOfRange(c, head + 8, head + 13));
                }
                out.add(frame(cmd, 1));
                break;
            }
            case 0x020B: // scene deleted, with every device's action for it
            case 0x020C: { // scene run: each device applies its action
                int id = c[0] & 0xff;
                if (!scenes.containsKey(id)) {
                    log(cmd, "unknown scene " + id + ", no answer");
                    return out;
                }
                if (cmd == 0x020B) {
                    scenes.remove(id);
                }
                for (Device d : devices.values()) {
                    byte[] a = cmd == 0x020B ? d.actions.remove(id) : d.actions.get(id);
                    if (a != null && cmd == 0x020C) {
                        run(d, a);
                        log(cmd, "scene " + id + " ran on " + d);
                    }
                }
                out.add(ack(cmd));
                break;
            }
            case 0x0240: // scene list: an answer, then one page per scene
                out.add(ack(cmd));
                int n = 0;
                for (Map.Entry<Integer, Scene> e : scenes.entrySet()) {
                    Scene s = e.getValue();
                    out.add(frame(0x020A, e.getKey(), s.version, s.sceneType, s.nameType, s.nameIndex, s.roomType, s.roomIndex, scenes.size(), ++n));
                }
                if (scenes.isEmpty()) {
                    out.add(frame(0x020A, 0, 0, 0, 0, 0, 0, 0, 0, 0));
                }
                break;
            default:
                log(cmd, "unknown command, no answer");
                return out;
        }
        log(cmd, dev != null ? dev.toString() : Gateway.hex(c));
        return out;
    }

    /** Runs a scene action on a device: the first byte says which channels it sets, the second to what. */
    private static void run(Device d, byte[] a) {
        for (int ch = 0; ch < 4; ch++) {
            int bit = 0x02 << ch;
            if ((a[0] & bit) != 0) {
                if (d.isCurtain()) {
                    d.curtainStatus = (a[1] & bit) != 0 ? 1 : 0;
                } else {
                    d.on[ch] = (a[1] & bit) != 0;
                }
            }
        }
    }

    /** The device whose 6-byte serial stands at this content offset, or null if it is not paired. */
    private Device contentDevice(byte[] c, int offset) {
        Device d = c.length >= offset + 6 ? devices.get(ascii(c, offset)) : null;
        if (d == null) {
            log(0, "no paired device in " + Gateway.hex(c) + ", no answer");
        }
        return d;
    }

    /** Paired list page: total, 01, position, serial, SKU, room, online, name, record count, records. */
    private byte[] listPage(Device d, int total, int position) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.writeBytes(new byte[]{(byte) total, 1, (byte) position});
        b.writeBytes(d.sn.getBytes(StandardCharsets.US_ASCII));
        b.writeBytes(new byte[]{(byte) (d.sku >> 8), (byte) d.sku, (byte) d.roomType, (byte) d.roomIndex,
                (byte) (d.online ? 1 : 0), (byte) d.nameType, (byte) d.nameIndex});
        records(b, d, 0);
        return frame(0x010B, b.toByteArray());
    }

    /** Report of a newly paired device: serial, SKU, two spare bytes, room, online, name, records. */
    private byte[] report(Device d) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.writeBytes(d.sn.getBytes(StandardCharsets.US_ASCII));
        b.writeBytes(new byte[]{(byte) (d.sku >> 8), (byte) d.sku, 0, 0, (byte) d.roomType, (byte) d.roomIndex,
                (byte) (d.online ? 1 : 0), (byte) d.nameType, (byte) d.nameIndex});
        records(b, d, 5);
        return frame(0x0101, b.toByteArray());
    }

    /** A count, then a panel's key and scene pairs, or each scene id with its actions after {@code gap} spare bytes. */
    private static void records(ByteArrayOutputStream b, Device d, int gap) {
        b.write(d.isPanel() ? d.keys.size() : d.actions.size());
        if (d.isPanel()) {
            for (Map.Entry<Integer, Integer> e : d.keys.entrySet()) {
                b.writeBytes(new byte[]{e.getKey().byteValue(), e.getValue().byteValue()});
            }
            return;
        }
        for (Map.Entry<Integer, byte[]> e : d.actions.entrySet()) {
            b.write(e.getKey());
            b.writeBytes(new byte[gap]);
            b.writeBytes(e.getValue());
        }
    }

    /** A switch's report of its channel states: a count, then one byte each. */
    private byte[] switchStates(Device d) {
        int n = Math.max(1, d.channels());
        byte[] data = new byte[n + 1];
        data[0] = (byte) n;
        for (int i = 0; i < n; i++) {
            data[i + 1] = (byte) (d.on[i] ? 1 : 0);
        }
        return frame(0x0250, data);
    }

    private byte[] ack(int cmd) {
        return frame(cmd, 1);
    }

    private byte[] frame(int cmd, int... data) {
        byte[] b = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            b[i] = (byte) data[i];
        }
        return frame(cmd, b);
    }

    /** Header: 7C, version 01, direction 01, sequence, 0000, message id BC614E00, 00, gateway MAC. */
    private byte[] frame(int cmd, byte[] data) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.writeBytes(new byte[]{0x7C, 1, 1, (byte) ++seq, 0, 0, (byte) 0xBC, 0x61, 0x4E, 0, 0});
        b.writeBytes(fromHex(Gateway.MAC));
        b.writeBytes(new byte[]{(byte) (cmd >> 8), (byte) cmd});
        b.writeBytes(data);
        return b.toByteArray();
    }

    private static void log(int cmd, String what) {
        System.out.println(String.format("[gateway] %04x %s", cmd, what));
    }

    private static boolean allZero(byte[] b, int from, int n) {
        for (int i = from; i < from + n; i++) {
            if (b[i] != 0) {
                return false;
            }
        }
        return true;
    }

    private static String ascii(byte[] b, int from) {
        return new String(b, from, 6, StandardCharsets.US_ASCII);
    }

    private static int u16(byte[] b, int at) {
        return (b[at] & 0xff) << 8 | (b[at + 1] & 0xff);
    }

    private static byte[] fromHex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }
}
