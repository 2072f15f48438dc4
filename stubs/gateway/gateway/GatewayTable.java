package gateway;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the gateway stand-in (see Gateway): the gateway's table of devices, rooms and scenes,
 * and its answers to the hex command frames (0103, 010A/010B, 0101, 02xx ...) that
 * Wifi20DeviceManager and TemplateHelper send once the app is verified.
 * <p>
 * For the "devices" helper to fill: handle gets a frame's payload without the outer
 * "\r\n\r\n" + length (7C 000000BC614E 00, the 6-byte serial, the 2-byte command, its content)
 * and returns the payloads to send back, in order; Gateway adds the outer header to each, so the
 * app sees a reply's command at bytes 23-24 when the payload carries it at bytes 17-18.
 * Reports the gateway sends on its own go out through Gateway.send(payload). As it stands the
 * table is empty and answers nothing.
 */
public class GatewayTable {

    public List<byte[]> handle(byte[] payload) {
        return new ArrayList<>();
    }
}
