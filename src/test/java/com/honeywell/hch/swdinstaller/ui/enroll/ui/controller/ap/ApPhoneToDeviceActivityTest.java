/*
 * Runs ApPhoneToDeviceActivity against the local Gateway server, with the phone's Wi-Fi,
 * connectivity and scan list faked through Robolectric shadows. enroll sets the connected SSID, an
 * active Wi-Fi network and WPA2 scan results, selects enroll type "5", pushes the page on
 * RouterManager's stack, builds the activity and taps Next once. The tests then poll the main
 * looper until the router list or a status code appears. Gateway.start variants and
 * Gateway.challengeAnswer choose the server's behaviour for each failure case. A separate test
 * feeds ByteUtils.readBytes a frame split across streams, and tearDown stops the server after each
 * test.
 */
package com.honeywell.hch.swdinstaller.ui.enroll.ui.controller.ap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.honeywell.hch.swdinstaller.R;
import com.honeywell.hch.swdinstaller.framework.helper.ByteUtils;
import com.honeywell.hch.swdinstaller.ui.enroll.manager.EnrollScanEntity;
import com.honeywell.hch.swdinstaller.ui.enroll.ui.view.EnrollLoadingButton;
import com.honeywell.platform.router.RouterManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import gateway.Gateway;

@RunWith(RobolectricTestRunner.class)
public class ApPhoneToDeviceActivityTest {

    @After
    public void tearDown() throws Exception {
        Gateway.stop();
    }

    /**
     * J5: on SWDGW1, Next verifies the gateway, reads its SKU and MAC, lists the routers it sees
     * (two pages) and goes on to the result screen.
     */
    @Test
    public void enrollsTheGatewayAndListsItsRouters() throws Exception {
        Gateway.start();
        // Eleven scan entries are set, SWDGW1 plus Home1 to Home10, and the asserts expect ten
        // list items starting with Home1.
        List<String> scan = new ArrayList<>();
        scan.add("SWDGW1");
        for (int i = 1; i <= 10; i++) {
            scan.add("Home" + i);
        }
        ApPhoneToDeviceActivity activity = enroll("SWDGW1", scan);
        ListView list = activity.findViewById(R.id.enroll_ap_router_list);
        // The adapter is not in place right after Next, so the test polls for it before reading
        // counts.
        waitFor(() -> list.getAdapter() != null);

        assertEquals(10, list.getAdapter().getCount());
        assertEquals("Home1", list.getAdapter().getItem(0));
        assertEquals(Gateway.MAC, EnrollScanEntity.getInstance().getMacId());
        // A second Next, made once the MAC is known, moves on to the result screen.
        next(activity);
        assertEquals(ApConnectResultActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Failures give the code of the network the phone is on: 999003 off the gateway's network,
     * 999005 on it (the gateway's certificate does not chain to the shipped CA, its answer to the
     * challenge response lacks the data, or it closes the connection instead of answering).
     */
    @Test
    public void failuresReportTheCodeOfThePhonesNetwork() throws Exception {
        Gateway.start();
        assertTrue(status(enroll("HomeNet", new ArrayList<>())).contains("999003"));
        Gateway.start("rogue");
        assertTrue(status(enroll("SWDGW1", new ArrayList<>())).contains("999005"));
        Gateway.start();
        // The gateway's answer is replaced with a verify message that carries no other fields.
        Gateway.challengeAnswer = "{\"msgType\":\"verify\"}".getBytes(StandardCharsets.UTF_8);
        assertTrue(status(enroll("SWDGW1", new ArrayList<>())).contains("999005"));
        Gateway.start();
        // This time the gateway's answer is empty.
        Gateway.challengeAnswer = new byte[0];
        assertTrue(status(enroll("SWDGW1", new ArrayList<>())).contains("999005"));
    }

    /**
     * A reply is read as one whole frame (head, 2-byte length, payload), even when it is longer
     * than 1024 bytes or the stream hands it over in pieces; the next frame stays for the next read.
     */
    @Test
    public void readsOneWholeFrame() throws Exception {
        byte[] payload = new byte[1500];
        Arrays.fill(payload, (byte) 'a');
        // The length bytes 0x05 0xdc read big-endian as 5*256 + 220 = 1500, the payload size, so
        // the whole frame is 4 + 2 + 1500 = 1506 bytes.
        byte[] frame = ByteUtils.concat("\r\n\r\n".getBytes(), new byte[]{0x05, (byte) 0xdc}, payload);
        // The following frame declares length 0x0001 and carries the single byte 'b', seven bytes
        // in all.
        byte[] next = {'\r', '\n', '\r', '\n', 0, 1, 'b'};
        // Only 3 bytes come from the first stream, fewer than the 4-byte head, and
        // SequenceInputStream's read stops at the end of each stream, so readBytes must keep
        // reading until the frame is whole.
        InputStream in = new SequenceInputStream(new ByteArrayInputStream(frame, 0, 3),
                new ByteArrayInputStream(ByteUtils.concat(Arrays.copyOfRange(frame, 3, frame.length), next)));
        // The first read must return exactly the 1506 frame bytes and leave the 7 bytes of the
        // next frame in the stream for the second call.
        assertArrayEquals(frame, ByteUtils.readBytes(in));
        assertArrayEquals(next, ByteUtils.readBytes(in));
    }

    private ApPhoneToDeviceActivity enroll(String ssid, List<String> scan) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifiManager).setConnectionInfo(info);
        // A connected Wi-Fi network is also reported as active, so code that checks the active
        // network, and not just the SSID, sees the phone online over Wi-Fi.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        List<ScanResult> results = new ArrayList<>();
        for (String name : scan) {
            ScanResult result = new ScanResult();
            result.SSID = name;
            result.capabilities = "[WPA2-PSK-CCMP][ESS]";
            results.add(result);
        }
        shadowOf(wifiManager).setScanResults(results);
        // The enroll type and the pushed page are set before setupActivity, so they are in place
        // when the screen is created.
        EnrollScanEntity.getInstance().setSelectedEnrollType("5");
        RouterManager.getInstance().addPageToStack("enroll-ap-2-device", null, false);
        ApPhoneToDeviceActivity activity = Robolectric.setupActivity(ApPhoneToDeviceActivity.class);
        // Next is tapped once here, and callers tap it again when they need the following step.
        next(activity);
        return activity;
    }

    private static void next(ApPhoneToDeviceActivity activity) {
        ((EnrollLoadingButton) activity.findViewById(R.id.enroll_ap_next)).getmRootRl().performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String status(ApPhoneToDeviceActivity activity) throws InterruptedException {
        TextView status = activity.findViewById(R.id.enroll_ap_status);
        // Waits for the status text to contain "code", which appears with the numeric code that
        // the callers then look for.
        waitFor(() -> status.getText().toString().contains("code"));
        return status.getText().toString();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 rounds of 20 ms, about ten seconds, then returns without failing, so the
        // caller's asserts report a timeout.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
